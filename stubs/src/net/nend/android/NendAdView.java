// Stand-in for the nend ad SDK's banner view (outside ad service, not rebuilt): a grey box
// labelled "AD" that layouts can hold and the app can show or hide.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdView extends TextView {

    public NendAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
    }
}
