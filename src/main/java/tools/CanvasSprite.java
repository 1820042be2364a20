package tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * One picture or text drawn by {@link BaseView} on its 640-wide canvas. Place, size, scale,
 * rotation and alpha are kept in an {@link Animator}.
 */
public class CanvasSprite {

    /** Called by {@link Animator} when an animation with a listener has ended. */
    public interface AnimatorListener {
        void complete();
    }

    /** Takes touches when true (only for {@link CanvasSpriteType#Button}). */
    public boolean intractive = false;
    public boolean visible = true;
    /** Free number the views use to tell their sprites apart in Touched/TouchedUp. */
    public int tag_index = 0;

    final Animator animator = new Animator();
    private CanvasSpriteType type;
    private final Resources resources;

    // 画像
    private Bitmap bitmap;
    /** The sprite takes the picture's own size (no size given), also after SetImage. */
    private boolean natural_size;

    // テキスト
    /** The text shown (text sprites). */
    String text;
    private float text_size;
    private int text_color;
    private int layout_width;
    private Layout.Alignment alignment;
    private StaticLayout layout;

    /** A picture sprite. Width or height below 0 means the picture's own size. */
    CanvasSprite(Resources resources, int res, float x, float y, float width, float height) {
        this.resources = resources;
        type = CanvasSpriteType.Image;
        natural_size = width < 0 || height < 0;
        bitmap = load(res);
        if (natural_size) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        animator.setRect(x, y, width, height);
    }

    /**
     * A text sprite. With a layout, its width and alignment are kept; without one, the text is
     * one left-aligned block as wide as the text.
     */
    CanvasSprite(Resources resources, String text, float size, int color, float x, float y,
                 StaticLayout layout) {
        this.resources = resources;
        type = CanvasSpriteType.Text;
        text_size = size;
        text_color = color;
        if (layout != null) {
            layout_width = layout.getWidth();
            alignment = layout.getAlignment();
        } else {
            layout_width = -1;
            alignment = Layout.Alignment.ALIGN_NORMAL;
        }
        animator.setRect(x, y, 0, 0);
        SetText(text);
    }

    private Bitmap load(int res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 640 幅のキャンバス上の大きさは画像のピクセル数そのまま
        options.inScaled = false;
        return BitmapFactory.decodeResource(resources, res, options);
    }

    public void SetType(CanvasSpriteType type) {
        this.type = type;
    }

    CanvasSpriteType getType() {
        return type;
    }

    public void SetAlpha(float alpha) {
        animator.setAlpha(alpha);
    }

    /** Replaces the text, keeping size, colour, width and alignment. */
    public void SetText(String text) {
        this.text = text;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(text_size);
        paint.setColor(text_color);
        int width = layout_width;
        if (width < 0) width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        layout = new StaticLayout(text, paint, width, alignment, 1.0f, 0.0f, true);
        animator.width = layout.getWidth();
        animator.height = layout.getHeight();
    }

    /** Replaces the picture at the same place. */
    public void SetImage(int res) {
        bitmap = load(res);
        if (natural_size) {
            animator.width = bitmap.getWidth();
            animator.height = bitmap.getHeight();
        }
    }

    Rect getRect() {
        return animator.getRect();
    }

    void draw(Canvas canvas, Paint paint) {
        int alpha = Math.round(animator.getAlpha() * 255);
        Rect rect = animator.getRect();
        canvas.save();
        if (animator.rotate != 0) canvas.rotate(animator.rotate, rect.exactCenterX(), rect.exactCenterY());
        if (bitmap != null) {
            paint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, null, rect, paint);
        } else if (layout != null) {
            layout.getPaint().setColor(text_color);
            layout.getPaint().setAlpha(Math.round(Color.alpha(text_color) * animator.getAlpha()));
            canvas.translate(rect.left, rect.top);
            layout.draw(canvas);
        }
        canvas.restore();
    }
}
