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

        CanvasSprite background = Sprite(R.drawable.blackcolor, 0, 0, 640, A_Util.getDisplaySize(activity).y);
        background.SetAlpha(0.5f);
        sprites.add(background);

        CanvasSprite surface1 = Sprite(R.drawable.get_dialog, 20, 100,
                600, 771);
        sprites.add(surface1);

        CanvasSprite surface2 = Sprite(R.drawable.get_coin, 214, 202);
        sprites.add(surface2);

        CanvasSprite pack = Sprite(R.drawable.get_close, 20, 800, 600, 71);
        pack.intractive = true;
        pack.tag_index = 999;
        pack.SetType(CanvasSpriteType.Button);
        sprites.add(pack);

        // ★コインの枚数
        int coins = A_Data.loadIntGData(activity, "coins", 0);
        TextPaint paint3 = new TextPaint(); // 保有コイン
        StaticLayout layout3 = new StaticLayout(String.format(
                activity.getString(R.string.mycoin), coins), paint3,
                256, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        all_coin_text = Text(String.format(activity.getString(R.string.mycoin),
                coins), 22, Color.BLACK, 193, 622, layout3);
        sprites.add(all_coin_text);

        invalidate();

        play_se(R.raw.button84);
    }

    @Override
    protected void TouchedUp(final CanvasSprite touch_sprite) {
        if (touch_sprite.tag_index == 999) { // 閉じるボタン
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }
    }

    public void setCoin(final int num) {
        TextPaint paint5 = new TextPaint(); // コインの枚数
        StaticLayout layout5 = new StaticLayout(String.format(Locale.US,
                "%3d", num), paint5,
                280, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        coin_text = Text(String.format(Locale.US, "%03d", num), 92, Color.BLACK,
                284, 220, layout5);
        sprites.add(coin_text);

        invalidate();
    }
}
