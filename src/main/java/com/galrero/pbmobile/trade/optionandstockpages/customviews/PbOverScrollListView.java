/*
 * Reports each over-scroll step, as the current scrollY and deltaY, to an optional
 * PbOverScrollViewHelper, and lets the list itself over-scroll only horizontally. The helper is
 * attached with setPbOverScrollViewHelper.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PbOverScrollListView extends ListView {
    private PbOverScrollViewHelper overScrollHelper;

    public PbOverScrollListView(Context context) {
        this(context, null);
    }

    public PbOverScrollListView(Context context, AttributeSet attrs) {
        // listViewStyle keeps the platform's default ListView styling, unlike the -1 used by the
        // other views here.
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PbOverScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (overScrollHelper != null) {
            overScrollHelper.overScrollBy(scrollY, deltaY);
        }
        // Passing 0 as maxOverScrollY stops the list's content from moving past its ends
        // vertically, so the helper call above is the only reaction to a vertical pull past the
        // edge.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, 0, isTouchEvent);
    }

    public void setPbOverScrollViewHelper(PbOverScrollViewHelper overScrollViewHelper) {
        this.overScrollHelper = overScrollViewHelper;
    }
}
