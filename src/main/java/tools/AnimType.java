package tools;

/**
 * Kinds of animation that {@link Animator} runs on a sprite.
 */
public enum AnimType {
    BLANK,
    TRANSLATE_X,
    TRANSLATE_Y,
    ALPHA,
    ROTATE,
    SCALE,
    SCALE_X,
    SCALE_Y,
    BLINK,
    SCALEUP_DOWN
}
