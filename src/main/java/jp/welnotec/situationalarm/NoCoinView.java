/*
 * Draws a not-enough-coins overlay on the sprite canvas. init must run first: it adds a dimmed
 * full-height background, the message image, a close button and two right-aligned numbers for the
 * coins needed and the coins owned. setCoin later rewrites the first number, and touching the
 * close sprite removes this view from its parent.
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

import tools.BaseView;
import tools.CanvasSprite;
import tools.CanvasSpriteType;

public class NoCoinView extends BaseView {

	public NoCoinView(Context context) {
		super(context);
	}
	
	public NoCoinView(Context context, AttributeSet atts) {
		super(context, atts);
	}
	
	public NoCoinView(Context context, AttributeSet atts, int defStyle){
		super(context, atts, defStyle);
	}

    /**
     * Set by init and reused by setCoin, so setCoin must not be called before init.
     */
    CanvasSprite coin_text;

	public void init(Activity activity, int pay_count){
		SetActivity(activity);
		
		// 背景を設定する
		CanvasSprite background = Sprite(R.drawable.blackcolor, 0, 0, 640, A_Util.getDisplaySize(activity).y );
		background.SetAlpha(0.5f);
		sprites.add(background);
        
		// 「コインが足りません」画像を設定する
    	CanvasSprite image = Sprite(R.drawable.shop_not_coin, 20, 314);
    	sprites.add(image);
    	
        // 閉じるボタンを設定する
    	CanvasSprite close_button = Sprite(R.drawable.get_close, 20, 642);
    	close_button.intractive = true;
    	// Tag 999 is the value Touched checks to close the overlay.
    	close_button.tag_index = 999;
        close_button.SetType(CanvasSpriteType.Button);
        sprites.add( close_button );
        
    	// 消費予定のcoin数と所持しているcoin数を表示する
    	TextPaint pay_paint = new TextPaint();
    	// Each number is right-aligned inside a StaticLayout 50 pixels wide; the cost sits at y
    	// 480 and the owned count from the global coins value sits 32 pixels lower.
    	StaticLayout layout =new StaticLayout("" +pay_count , pay_paint, 50, Layout.Alignment.ALIGN_OPPOSITE, 1, 0, true);
		coin_text = Text("" +pay_count, 22, Color.BLACK, 360.0f, 480.0f, layout);
		sprites.add( coin_text );

    	int owned_count = A_Data.loadIntGData(this.activity, "coins", 0);
    	TextPaint owned_paint = new TextPaint();
    	layout =new StaticLayout("" +owned_count , owned_paint, 50, Layout.Alignment.ALIGN_OPPOSITE, 1, 0, true);
		CanvasSprite  owned_text = Text("" +owned_count, 22, Color.BLACK, 360.0f, 512.0f, layout);
		sprites.add( owned_text );
    	
        invalidate();
	}


	/**
	 * coinを表示する
	 * 
	 * @param coins 表示するcoinの量
	 */
	public void setCoin( int coins ){
    	coin_text.SetText("" +coins);
        invalidate();
	}
	
	/**
	* 画面がタッチされた際に呼ばれる
	*/ 
	@Override
	protected void Touched(CanvasSprite sprite) {

		// 閉じるボタンが押された時の処理
		if( sprite.tag_index == 999 ){
			ViewGroup vg = (ViewGroup)this.getParent();
			vg.removeView(this);
		}
	}
}
