/*
 * Wraps text typed or pasted into a TextView by putting newlines wherever the running pixel width
 * would pass the view's inner width. The framework calls filter with the replacement range of
 * source and the target range in dest, and the text it returns replaces that range.
 */
package jp.welnotec.situationalarm;

import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

public class TextFilter implements InputFilter {
    private final TextView view;

    public TextFilter(TextView view) {
        super();
        this.view = view;
    }

    @Override
    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
        final TextPaint paint = view.getPaint();
        final int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        // Not laid out yet: nothing to wrap against, so the text is kept as it is.
        if (width <= 0) return null;
        // The text already on dest's line before the insertion point counts toward the first run.
        float lineWidth = Layout.getDesiredWidth(dest, TextUtils.lastIndexOf(dest, '\n', dstart - 1) + 1, dstart, paint);

        final SpannableStringBuilder buf = new SpannableStringBuilder();
        int workBeg = start;
        for (int i = start; i < end; i++) {
            // The run from workBeg through char i is measured, so char i is tested too. E.g. width
            // 100, prefix 30, run 75: the break goes before char i, which starts the new line.
            if(lineWidth + Layout.getDesiredWidth(source, workBeg, i+1, paint) > width){
                buf.append(source.subSequence(workBeg, i));
                buf.append("\n");
                workBeg = i;
                lineWidth = 0;
            } else if (source.charAt(i) == '\n') {
                buf.append(source.subSequence(workBeg, i));
                workBeg = i;
                lineWidth = 0;
            }

        }
        if (workBeg < end) {
            buf.append(source.subSequence(workBeg, end));
        }

        return buf;

    }
}
