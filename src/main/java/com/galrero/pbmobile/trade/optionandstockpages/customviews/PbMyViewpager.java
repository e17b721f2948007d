/*
 * A plain ViewPager subclass that adds no behavior; the AttributeSet constructor lets layouts
 * inflate it by class name.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of the analysis pages. */
public class PbMyViewpager extends ViewPager {
    public PbMyViewpager(Context context) {
        super(context);
    }

    public PbMyViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
