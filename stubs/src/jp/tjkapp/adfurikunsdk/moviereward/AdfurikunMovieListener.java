/*
 * Stand-in for jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieListener (Adfurikun reward-video
 * ad SDK, not served by any registry): the callbacks MovieView implements.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieListener {
    void onPrepareSuccess(String appId);

    void onPrepareFailure(String appId, AdfurikunMovieError error);

    void onStartPlaying(MovieData movieData);

    void onFinishedPlaying(MovieData movieData);

    void onFailedPlaying(MovieData movieData);

    void onAdClose(MovieData movieData);
}
