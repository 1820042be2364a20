/*
 * Draws an overlay with BaseView sprites: a half-transparent black backdrop, a dialog image, a
 * coin image, a close button and a line showing the user's stored coin total. init must run first,
 * as it sets the activity and builds the base sprites. setCoin then adds a large three-digit
 * count. Releasing a touch on the close button removes the view from its parent.
 */
package jp.welnotec.situationalarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.Locale;

import tools.BaseView;
import tools.CanvasSprite;
import tools.CanvasSpriteType;

public class MovieGetView extends BaseView {

    CanvasSprite coin_text;
    CanvasSprite all_coin_text;

    public MovieGetView(final Context context) {
        super(context);
    }

    public MovieGetView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieGetView(final Context context, final AttributeSet attrs,
                        final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(final Activity activity) {
        SetActivity(activity);

        // Backdrop is 640 wide and as tall as the display, at alpha 0.5.
        CanvasSprite background = Sprite(R.drawable.blackcolor, 0, 0, 640, A_Util.getDisplaySize(activity).y);
        background.SetAlpha(0.5f);
        sprites.add(background);

        CanvasSprite dialog_sprite = Sprite(R.drawable.get_dialog, 20, 100,
                600, 771);
        sprites.add(dialog_sprite);

        CanvasSprite coin_sprite = Sprite(R.drawable.get_coin, 214, 202);
        sprites.add(coin_sprite);

        // tag_index 999 is what TouchedUp checks to find this button; intractive and the Button
        // type let it receive touches.
        CanvasSprite close_button = Sprite(R.drawable.get_close, 20, 800, 600, 71);
        close_button.intractive = true;
        close_button.tag_index = 999;
        close_button.SetType(CanvasSpriteType.Button);
        sprites.add(close_button);

        // ★コインの枚数
        int coins = A_Data.loadIntGData(activity, "coins", 0);
        TextPaint all_coin_paint = new TextPaint(); // 保有コイン
        StaticLayout all_coin_layout = new StaticLayout(String.format(
                activity.getString(R.string.mycoin), coins), all_coin_paint,
                256, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        all_coin_text = Text(String.format(activity.getString(R.string.mycoin),
                coins), 22, Color.BLACK, 193, 622, all_coin_layout);
        sprites.add(all_coin_text);

        invalidate();

        play_se(R.raw.button84);
    }

    @Override
    protected void TouchedUp(final CanvasSprite touch_sprite) {
        // Only the close button's tag reacts; any other touched sprite is ignored.
        if (touch_sprite.tag_index == 999) { // 閉じるボタン
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }
    }

    public void setCoin(final int num) {
        TextPaint coin_paint = new TextPaint(); // コインの枚数
        StaticLayout coin_layout = new StaticLayout(String.format(Locale.US,
                "%3d", num), coin_paint,
                280, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // "%03d" pads with zeros, e.g. 7 becomes "007". Each call adds a new sprite, so earlier
        // counts stay in sprites while coin_text refers only to the newest one.
        coin_text = Text(String.format(Locale.US, "%03d", num), 92, Color.BLACK,
                284, 220, coin_layout);
        sprites.add(coin_text);

        invalidate();
    }
}
