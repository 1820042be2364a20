/*
 * Shrinks the text after each layout until it fits on one line within the width minus padding. The
 * size drops one pixel at a time and is clamped to a 10px floor.
 */
package jp.welnotec.situationalarm;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView{

	//変化しうる最小のフォントサイズ
	private static final float MIN_TEXT_SIZE = 10f;
	/**
	 * コンストラクター
	 * @param context
	 * @param attrs
	 */
	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public FontFitTextView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean c, int l, int t, int r, int b){
		super.onLayout(c, l, t, r, b);
	    resize();
	}

	/**
	 * フォントサイズ変更
	 */
	public void resize(){
        Paint tempP = new Paint();
        final int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        
        // getTextSize is in pixels, which is why the result is set with COMPLEX_UNIT_PX.
        float currentSize = this.getTextSize();
        tempP.setTextSize(currentSize);
        float measuredWidth = tempP.measureText(this.getText().toString());
        
        // Starting at 10.5px, the loop stops at 9.5 once 10 < size fails; if the text still
        // overflows, the clamp below raises it to 10.
        while(width < measuredWidth && MIN_TEXT_SIZE < currentSize){
            currentSize--;
            tempP.setTextSize(currentSize);
            measuredWidth = tempP.measureText(this.getText().toString());
        }
        //収まらないまま最小サイズを下回った場合は最小サイズにする
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX,width < measuredWidth && currentSize < MIN_TEXT_SIZE ? MIN_TEXT_SIZE : currentSize);
	}
}
