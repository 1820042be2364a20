package jp.welnotec.situationalarm;

/**
 * Told by A_CustomPlayer when a sound has finished, after its delay, with the player's tag.
 */
public interface A_OnCompletionListener {
    void onCustomCompletion(int tag);
}
