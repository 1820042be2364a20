/*
 * Stand-in for jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieType (Adfurikun reward-video ad
 * SDK, not served by any registry): the ad kinds addAppId takes.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieType {
    public enum AdType {
        REWARD
    }
}
