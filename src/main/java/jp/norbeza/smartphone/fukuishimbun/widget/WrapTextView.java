/*
 * A TextView that puts a WordWrapFilter on every constructor path. It keeps its own copy of the
 * last text and buffer type passed to setText. getText and length report that stored copy, and
 * each layout pass sets it again.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public class WrapTextView extends TextView {

    /**
     * Not initialized here: the super constructor sets these through setText, and field
     * initializers would run afterwards and overwrite them. Null until the first setText.
     */
    private CharSequence text;
    private BufferType bufferType;

    public WrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[] { new WordWrapFilter(this) });
    }

    public WrapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFilters(new InputFilter[] { new WordWrapFilter(this) });
    }

    public WrapTextView(Context context) {
        super(context);
        setFilters(new InputFilter[] { new WordWrapFilter(this) });
    }

    @Override
    public CharSequence getText() {
        // Returns the text as passed to setText, before the input filters changed what is shown.
        // Before the first setText it returns an empty string.
        return this.text == null ? "" : this.text;
    }

    @Override
    public int length() {
        return this.text == null ? 0 : this.text.length();
    }

    /**
     * Setting the stored text on every layout passes it through the filters again once the view
     * has been laid out.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // レイアウト時に保持しているテキストを再設定する
        this.setText(this.text, this.bufferType);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        this.bufferType = type;
        super.setText(text, type);
    }
}
