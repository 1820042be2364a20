// Stand-in for the Zucks ad SDK's banner (outside ad service, not rebuilt): a grey box labelled
// "AD"; load() fetches nothing.
package net.zucks.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdBanner extends TextView {

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
    }

    public AdBanner(Context context, String frameId) {
        this(context, (AttributeSet) null);
    }

    public void load() {
    }
}
