/*
 * Passes each touch event that goes through this RelativeLayout to an optional
 * PbOverScrollViewHelper before the layout dispatches it to its children in the normal way. The
 * helper is attached with setOverscrollHelper. While it is null the frame acts like a plain
 * RelativeLayout, and its overScrollBy and onTouchEvent overrides only hand the call on to the
 * superclass.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PbMyOverScrollFrame extends RelativeLayout {
    private PbOverScrollViewHelper overScrollHelper;

    public PbMyOverScrollFrame(Context context) {
        this(context, null);
    }

    public PbMyOverScrollFrame(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PbMyOverScrollFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper is called before super.dispatchTouchEvent, so it sees every event, including
        // ones a child later consumes; its work does not change the value returned.
        if (overScrollHelper != null) {
            overScrollHelper.onParentMove(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean b = super.onTouchEvent(ev);
        return b;
    }

    public void setOverscrollHelper(PbOverScrollViewHelper overscrollHelper) {
        overScrollHelper = overscrollHelper;
    }
}
