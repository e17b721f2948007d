/*
 * Horizontal scroll view whose default position is its right end. After each layout it records its
 * own width and its first child's width. When that child width changes or the layout changed, it
 * scrolls back to the default; zero sizes or no child skip this.
 */
package com.galrero.pbmobile.hq.views.tlist;

import android.content.Context;
import android.util.AttributeSet;

import com.galrero.pbmobile.customui.PbScrollView;

public class PbRTLNoTouchHorizontalScrollView extends PbNoTouchHorizontalScrollView {
    private PbScrollView.onScrollchangedListener scrollListener;
    private int childWidth;
    private int viewWidth;
    private int offset;
    private int scrollRange;

    public PbRTLNoTouchHorizontalScrollView(Context context) {
        super(context);
    }

    public PbRTLNoTouchHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbRTLNoTouchHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewWidth = r - l;
        if (viewWidth == 0) {
            return;
        }
        if (getChildCount() == 0) {
            return;
        }
        int cw = getChildAt(0).getWidth();
        if (cw == 0)
            return;
        if (cw != childWidth || changed) {
            childWidth = cw;
            scrollRange = childWidth - viewWidth;
            resetToDefaultPos();
        }
    }


    @Override
    public void resetToDefaultPos() {
        // The target is childWidth - viewWidth. A child of 900 and a view of 600 give scrollX 300,
        // which shows the rightmost 600 px; HorizontalScrollView clamps a negative target to 0.
        scrollTo(-(viewWidth - childWidth), 0);
    }


}
