/*
 * Detail-page tab bar built on TabLayout; both constructors end in the two-argument one, which
 * calls setupTabs after the TabLayout has been constructed.
 */
package com.galrero.pbmobile.stockdetail.common.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * 详情页面的tabs
 */

public class PbHqDetailTab extends TabLayout {

    private String[] tabTitles;
    private String[][] tabSubtitles;

    public PbHqDetailTab(Context context) {
        this(context,null);
    }

    public PbHqDetailTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTabs();
    }

    /**
     * Runs after super(context, attrs), so the TabLayout is already built when this method runs.
     */
    private void setupTabs(){
    }
}
