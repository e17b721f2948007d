/*
 * Uniform auto-sizing gets its range from two places: the constructor sets 6sp to 112sp in 1sp
 * steps, and every setTextSize call replaces that range with one whose top is the size asked for.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Text cell that shrinks its text to fit its box (uniform auto-size); it shows the lines its text
 * holds unless a caller limits them.
 */
public class PbAutoScaleTextView extends AppCompatTextView {

    public PbAutoScaleTextView(Context context) {
        this(context, null);
    }

    public PbAutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public PbAutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // the defaults (12sp to 112sp) but down to 6sp, as for a size set in code: a long value shrinks to its box
        setAutoSizeTextTypeUniformWithConfiguration(6, 112, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    /** A size set in code is the largest the text takes; text too big for the box shrinks from it. */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        int max = Math.round(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        // The floor is 6sp in pixels, kept one below max so the range stays valid; e.g. max 10 px
        // at density 3 gives min(18, 9) = 9.
        int min = Math.min(Math.round(6 * getResources().getDisplayMetrics().density), max - 1);
        // The clamps keep min at least 1 px and max at least 2 px, so a size of 0 still gives min
        // 1 and max 2 rather than an empty range.
        setAutoSizeTextTypeUniformWithConfiguration(Math.max(1, min), Math.max(2, max), 1, TypedValue.COMPLEX_UNIT_PX);
    }
}
