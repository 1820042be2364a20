/*
 * Stand-in for jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk (the Adfurikun reward-video ad SDK,
 * not served by any registry). It shows no ad and contacts no server: load() makes the ad ready
 * and reports it prepared (on the main thread, after the call returns, as the SDK does); play()
 * reports started, finished and closed at once, as if the video had been watched to the end.
 * Only the members MovieView calls.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AdfurikunSdk {

    private static final Set<String> prepared = new HashSet<String>();
    private static AdfurikunMovieListener listener = null;

    public static void init(Activity activity) {
    }

    public static void addAppId(String appId, AdfurikunMovieType.AdType type) {
    }

    public static void setAdfurikunMovieListener(AdfurikunMovieListener movieListener) {
        listener = movieListener;
    }

    public static void load(final String appId) {
        prepared.add(appId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && prepared.contains(appId)) listener.onPrepareSuccess(appId);
            }
        });
    }

    public static boolean isPrepared(String appId) {
        return prepared.contains(appId);
    }

    /** Plays the prepared video: started, finished and closed are reported at once. */
    public static void play(String appId) {
        if (!prepared.remove(appId)) return;
        MovieData data = new MovieData(appId, "stand-in");
        if (listener != null) {
            listener.onStartPlaying(data);
            listener.onFinishedPlaying(data);
            listener.onAdClose(data);
        }
    }

    public static void startLoading() {
    }

    public static void stopLoading() {
    }
}
