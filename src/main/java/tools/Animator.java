/*
 * Holds the position, size, rotation, scale and alpha of one sprite and animates one of these at a
 * time over a duration given in seconds. animation() starts a run; update() is called every frame
 * with the elapsed milliseconds, moves the value in a straight line and invalidates the parent
 * view. getRect() gives the bounds, grown or shrunk about the centre by the current scale. When a
 * one-shot run ends and a listener is set, completion waits for an optional after-delay over later
 * updates and then calls the listener. BLINK and SCALEUP_DOWN instead bounce between their
 * endpoints until clear().
 */
package tools;

import android.graphics.Rect;
import android.view.View;

public class Animator {

    /**
     * Unscaled top-left corner and size; scale is applied only in getRect.
     */
    float x;
    float y;
    float width;
    float height;
    int rotate;
    /**
     * Called once a one-shot run has finished and any after-delay has passed; when it is null the
     * run just stops with no callback.
     */
    CanvasSprite.AnimatorListener listener = null;
    private float from;
    private float to;
    /**
     * Running value, advanced by every update and copied into the animated property; as a float it
     * keeps fractions that the int properties drop.
     */
    private float value;
    /**
     * Run length in seconds; total_time counts down from it, and the run ends at or below zero.
     */
    private float duration;
    private float total_time;
    private float alpha = 1.0f;
    boolean is_anime = false;
    private AnimType anim_type = AnimType.BLANK;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * is_completion marks a finished run still waiting to notify the listener; delay_time is the
     * wait in milliseconds and after_delay is how much has passed so far.
     */
    private boolean is_completion = false;
    private long delay_time = 0;
    private long after_delay = 0;

    Rect getRect(){
        Rect rect;
        float end_x = x + width;
        float end_y = y + height;
        // Half the extra size from scaling goes on each side. Example: x=10, width=100, scaleX=1.5
        // gives 25, so the left edge is -15 and the right edge is 135.
        float append_scale_w = (width * (scaleX - 1.0f)) * 0.5f;
        float append_scale_h = (height * (scaleY - 1.0f)) * 0.5f;
        rect = new Rect((int)(x - append_scale_w), (int)(y - append_scale_h), (int)(end_x + append_scale_w), (int)(end_y + append_scale_h));
        return rect;
    }

    void setRect(float set_x, float set_y, float set_width, float set_height)
    {
        x = set_x;
        y = set_y;
        width = set_width;
        height = set_height;
    }

    float getAlpha(){
        return alpha;
    }

    void setAlpha(float set_alpha){
        alpha = set_alpha;
    }

    //アニメーション
    void animation(AnimType type, float from, float to, float duration)
    {
        anim_type = type;
        this.from = from;
        this.to = to;
        this.duration = duration;
        total_time = duration;
        value = from;
        is_anime = true;
        after_delay = 0;
        delay_time = 0;
    }
    /**
     * Stops the current run and leaves every property at its current value.
     */
    void clear()
    {
        anim_type = AnimType.BLANK;
        is_anime = false;
    }

    void update(View parent, long deltaMS){
        // A finished run waits here, without moving or redrawing, until set_completion calls the
        // listener.
        if ( is_completion ) {
            set_completion(deltaMS);
            return;
        }
        if ( is_anime == false) return;
        float deltaTime = (float)deltaMS;

        float diff = to - from;
        // Linear step per frame. Example: from 0 to 100 over 2 s with a 16 ms frame gives
        // 100*16/2000 = 0.8, and total_time drops by 0.016.
        float setValue = (diff * deltaTime) / (1000.0f * duration);
        value += setValue;
        total_time -= deltaTime / 1000.0f;
        switch ( anim_type ){
            case BLANK: break;

            case TRANSLATE_X:
                // Truncated to int each frame, while value keeps its fraction.
                x = (int)value;
                // At the end the value snaps exactly to "to", removing rounding left by the frame
                // steps; with a listener the completion phase starts, otherwise the run stops.
                if (total_time <= 0.0f) {
                    total_time = 0.0f;
                    duration = 0.0f;
                    x = (int)to;
                    if (listener != null) {
                        is_completion = true;
                    } else {
                        is_anime = false;
                    }
                }
                break;
            case TRANSLATE_Y:
                y = (int)value;
                if (total_time <= 0.0f) {
                    total_time = 0.0f;
                    duration = 0.0f;
                    y = (int)to;
                    if (listener != null) {
                        is_completion = true;
                    } else {
                        is_anime = false;
                    }
                }
                break;
            case ALPHA:
                // Alpha is clamped to 0..1, and value itself is clamped too, so later steps start
                // from inside that range.
                if (value > 1.0f) value = 1.0f;
                else if (value < 0.0f) value = 0.0f;
                alpha = value;
                if (total_time <= 0.0f) {
                    total_time = 0.0f;
                    duration = 0.0f;
                    alpha = to;
                    if (listener != null) {
                        is_completion = true;
                    } else {
                        is_anime = false;
                    }
                }
                break;
            case ROTATE:
                rotate = (int)value;
                if (total_time <= 0.0f) {
                    total_time = 0.0f;
                    duration = 0.0f;
                    rotate = (int)to;
                    if (listener != null) {
                        is_completion = true;
                    } else {
                        is_anime = false;
                    }
                }
                break;
            case SCALE:
                scaleX = value;
                scaleY = value;
                if (total_time <= 0.0f) {
                    total_time = 0.0f;
                    duration = 0.0f;
                    scaleX = to;
                    scaleY = to;
                    if (listener != null) {
                        is_completion = true;
                    } else {
                        is_anime = false;
                    }
                }
                break;
            case SCALE_X:
                scaleX = value;
                if (total_time <= 0.0f) {
                    total_time = 0.0f;
                    duration = 0.0f;
                    scaleX = to;
                    if (listener != null) {
                        is_completion = true;
                    } else {
                        is_anime = false;
                    }
                }
                break;
            case SCALE_Y:
                scaleY = value;
                if (total_time <= 0.0f) {
                    total_time = 0.0f;
                    duration = 0.0f;
                    scaleY = to;
                    if (listener != null) {
                        is_completion = true;
                    } else {
                        is_anime = false;
                    }
                }
                break;
            case BLINK:
                if (value > 1.0f) value = 1.0f;
                else if (value < 0.0f) value = 0.0f;
                alpha = value;
                // Instead of stopping, the endpoints swap and the timer restarts, so BLINK fades
                // back and forth until clear() and never calls the listener.
                if (total_time <= 0.0f) {
                    total_time = 0.0f;
                    value = alpha;
                    alpha = to;
                    is_anime = false;
                    //繰り返し処理
                    float swap = from;
                    from = to;
                    to = swap;

                    //パラメータリセット
                    is_anime = true;
                    total_time = duration;
                }
                break;
            // The same bounce as BLINK, applied to both scales, so the scale is also held within
            // 0..1.
            case SCALEUP_DOWN:
                if (value > 1.0f) value = 1.0f;
                else if (value < 0.0f) value = 0.0f;
                scaleX = value;
                scaleY = value;
                if (total_time <= 0.0f) {
                    total_time = 0.0f;
                    value = scaleX;
                    scaleX = to;
                    scaleY = to;
                    is_anime = false;
                    //繰り返し処理
                    float swap = from;
                    from = to;
                    to = swap;

                    //パラメータリセット
                    is_anime = true;
                    total_time = duration;
                }
                break;
        }
        // A redraw is requested on every active frame, including BLANK.
        parent.invalidate();
    }

    /**
     * Milliseconds to wait after a run ends before the listener fires; only used when a listener
     * is set.
     */
    void setAfterDelay(long deley_time){
        delay_time = deley_time;
    }

    private void set_completion(long deltaMS){
        //Delayが残っているなら時間を足して終了
        if (delay_time > 0 && after_delay < delay_time){
            // Each call adds one frame's time. Example: with a 100 ms delay and 16 ms frames, the
            // listener fires on the eighth call after the end.
            after_delay += deltaMS;
            return;
        }
        // The flags are cleared before the callback, so complete() can start a new animation.
        is_anime = false;
        is_completion = false;
        listener.complete();
    }
}
