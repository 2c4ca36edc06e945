/*
 * Rewrites incoming text so it breaks onto a new line wherever its width, measured with the
 * TextView's paint, would exceed the view's width inside its compound padding. Only the incoming
 * range is measured, not the text already before it.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

public class WordWrapFilter implements InputFilter {
    private final TextView textView;

    public WordWrapFilter(TextView textView) {
        super();
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd,
                               Spanned dest, int destStart, int destEnd) {
        TextPaint paint = textView.getPaint();
        int width = textView.getWidth() - textView.getCompoundPaddingLeft()
                - textView.getCompoundPaddingRight();

        SpannableStringBuilder sb = new SpannableStringBuilder();

        // insert a line break wherever the text would exceed the available width
        int lastPoint = sourceStart;
        for (int i = sourceStart; i < sourceEnd; i++) {
            // Example: a width of 100 and characters 30 wide break before the fourth character; a
            // zero width before layout puts a break before every character with visible width.
            if (Layout.getDesiredWidth(source, lastPoint, i + 1, paint) > width) {
                sb.append(source.subSequence(lastPoint, i));
                sb.append("\n");
                lastPoint = i;
            } else if (source.charAt(i) == '\n') {
                sb.append(source.subSequence(lastPoint, i));
                lastPoint = i;
            }
        }
        if (lastPoint < sourceEnd) {
            sb.append(source.subSequence(lastPoint, sourceEnd));
        }
        return sb;
    }

}
