/*
 * Horizontal scroll view that never consumes touches: onTouchEvent returns false, so it moves only
 * when code calls scrollTo or scrollBy.
 */
package com.galrero.pbmobile.hq.views.tlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class PbNoTouchHorizontalScrollView extends HorizontalScrollView {
    public PbNoTouchHorizontalScrollView(Context context) {
        this(context, null);
    }

    public PbNoTouchHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PbNoTouchHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }


    /**
     * The default position is the left edge; the RTL subclass overrides this.
     */
    public void resetToDefaultPos() {
        scrollTo(0, 0);
    }
}
