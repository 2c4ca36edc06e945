package jp.norbeza.smartphone.fukuishimbun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The font-size buttons of the detail toolbar: a RadioGroup of RadioButtons set side by side.
 */
public class SegmentedGroup extends RadioGroup {

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
