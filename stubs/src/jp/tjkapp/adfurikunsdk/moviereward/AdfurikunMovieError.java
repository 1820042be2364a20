/*
 * Stand-in for jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError (Adfurikun reward-video ad
 * SDK, not served by any registry): the error passed to onPrepareFailure. The stand-in never
 * fails, so it is never made.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieError {
}
