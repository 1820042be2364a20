package tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A View that draws its {@link CanvasSprite}s, in list order, on a 640-wide canvas scaled to the
 * view's width. A touch goes to the topmost visible, interactive button sprite under it:
 * {@link #Touched} on the press, {@link #TouchedUp} when the press is let go on that sprite.
 */
public class BaseView extends View {

    /** 基準となるキャンバスの幅 */
    static final float CANVAS_WIDTH = 640.0f;

    public Activity activity;
    /** Drawn in this order, so later sprites lie on top. */
    public List<CanvasSprite> sprites = new ArrayList<CanvasSprite>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private CanvasSprite pressed_sprite = null;

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void SetActivity(Activity activity) {
        this.activity = activity;
    }

    /** A picture at (x, y) in its own size. Not yet in {@link #sprites}. */
    public CanvasSprite Sprite(int res, float x, float y) {
        return new CanvasSprite(getResources(), res, x, y, -1, -1);
    }

    /** A picture stretched to the given rectangle. Not yet in {@link #sprites}. */
    public CanvasSprite Sprite(int res, float x, float y, float width, float height) {
        return new CanvasSprite(getResources(), res, x, y, width, height);
    }

    /**
     * A text whose top left is (x, y), size in canvas units. With a layout, its width and
     * alignment are used. Not yet in {@link #sprites}.
     */
    public CanvasSprite Text(String text, float size, int color, float x, float y, StaticLayout layout) {
        return new CanvasSprite(getResources(), text, size, color, x, y, layout);
    }

    private float scale() {
        return getWidth() / CANVAS_WIDTH;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.scale(scale(), scale());
        for (CanvasSprite sprite : new ArrayList<CanvasSprite>(sprites)) {
            if (sprite.visible) sprite.draw(canvas, paint);
        }
        canvas.restore();
    }

    /** The topmost visible, interactive button sprite at the canvas point, or null. */
    private CanvasSprite hit(float x, float y) {
        for (int i = sprites.size() - 1; i >= 0; i--) {
            CanvasSprite sprite = sprites.get(i);
            if (sprite.getType() == CanvasSpriteType.Button && sprite.intractive && sprite.visible
                    && sprite.getRect().contains((int) x, (int) y)) {
                return sprite;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float s = scale();
        if (s <= 0) return true;
        float x = event.getX() / s;
        float y = event.getY() / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed_sprite = hit(x, y);
                if (pressed_sprite != null) Touched(pressed_sprite);
                break;
            case MotionEvent.ACTION_UP:
                CanvasSprite sprite = pressed_sprite;
                pressed_sprite = null;
                if (sprite != null && hit(x, y) == sprite) TouchedUp(sprite);
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed_sprite = null;
                break;
        }
        // 下の画面にタッチを通さない
        return true;
    }

    /** A button sprite was pressed. */
    protected void Touched(CanvasSprite sprite) {
    }

    /** A press on a button sprite was let go on it. */
    protected void TouchedUp(CanvasSprite sprite) {
    }

    /** Reports an event of this view (logged; no screen listens for one). */
    public void Notify(String message, boolean value) {
        Log.v("BaseView", "Notify " + message + " " + value);
    }

    /** Plays a short sound effect from res/raw once. */
    public void play_se(int raw) {
        MediaPlayer player = MediaPlayer.create(getContext(), raw);
        if (player == null) return;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
