/*
 * A TextView whose showWithText sets the text and then makes it visible; nothing here hides it
 * again, so the owner does that.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A hint text that shows itself when given its text. */
public class PbAutoShowTextView extends TextView {
    public PbAutoShowTextView(Context context) {
        super(context);
    }

    public PbAutoShowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithText(String text) {
        setText(text);
        setVisibility(VISIBLE);
    }
}
