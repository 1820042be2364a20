/*
 * Draws one line of text that scrolls left from a start offset until it is fully past the left
 * edge, then jumps back and repeats. init sets the text, size, colour and timing, then starts a
 * TimeAnimator whose ticks move the x position in a straight line and invalidate the view; onDraw
 * paints the text at that x. The timer stops when the view is detached from its window.
 */
package tools;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class AutoScrollView extends View{

    String value = "";
    float position_x = 0;
    /**
     * from and to are density-scaled x positions; duration and total_time are in milliseconds, and
     * total_time counts down within each cycle.
     */
    float from = 0;
    float to = 0;
    long total_time = 0;
    long duration = 0;
    int fontsize = 10;
    Paint mPaint = new Paint();
    TimeAnimator mTimer = null;
    DisplayMetrics metrics;

    public AutoScrollView(Context context) {
        super(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(String setValue, float setDuration, int setFontsize ,int set_color , int offset_x){
        // Has to run before the first draw, since onDraw reads metrics, which is set only here.
        metrics = getResources().getDisplayMetrics();
        fontsize = setFontsize;
        //横幅をなんとかして取得する
        Paint paint = new Paint();
        paint.setTextSize(fontsize);
        // The width is measured at the unscaled font size and then scaled by density below, so the
        // end position sits one text-width left of zero.
        int width = (int)paint.measureText(setValue);

        duration = (long)(setDuration * 1000.0f);
        value = setValue;
        from = ((float)offset_x) * metrics.density;
        to = -((float)width) * metrics.density;
        position_x = ((float)offset_x) * metrics.density;

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextSize(fontsize * metrics.density);
        mPaint.setColor(set_color);

        StartTimer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        canvas.drawColor(Color.TRANSPARENT);
        // The baseline is at the font size minus one, scaled by density, so the text sits near the
        // top of the view.
        canvas.drawText(value,position_x, (float)(fontsize - 1) * metrics.density ,mPaint);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        StopTimer();
        super.onDetachedFromWindow();
    }

    protected void StartTimer() {
        // Cancels any earlier timer, so calling init again does not leave two timers running.
        if(mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new TimeAnimator();
        mTimer.setTimeListener(new TimeAnimator.TimeListener() {
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                // このメソッドは一定の間隔でループ処理されます。
                // この中で文字列の更新処理を行います。
                if (deltaTime > 0) {
                    total_time -= deltaTime;
                    // total_time starts at 0, so the first tick resets to from and begins a full
                    // cycle.
                    if (total_time <= 0) {
                        total_time = duration;
                        position_x = from;
                    } else {
                        //経過時間に応じた座標を算出する処理を書く
                        float diff = to - from;
                        float time = (float)deltaTime;
                        // Example: from 300 to -200 over 5000 ms with a 16 ms tick gives
                        // -500*16/5000 = -1.6 per tick.
                        float setValue = (diff * time) / (float)duration;
                        position_x += setValue;
                    }
                    invalidate();
                }
            }
        });
        mTimer.start();
    }

    protected void StopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
