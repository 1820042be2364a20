/*
 * Stand-in for jp.tjkapp.adfurikunsdk.moviereward.MovieData (Adfurikun reward-video ad SDK, not
 * served by any registry): which ad network played the video, as MovieView logs it.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieData {

    private final String adnetworkKey;
    private final String adnetworkName;

    public MovieData(String adnetworkKey, String adnetworkName) {
        this.adnetworkKey = adnetworkKey;
        this.adnetworkName = adnetworkName;
    }

    public String getAdnetworkKey() {
        return adnetworkKey;
    }

    public String getAdnetworkName() {
        return adnetworkName;
    }
}
