/*
 * Declares what a quote-list host offers its pages. Pages register their horizontal scroll rows,
 * with or without their list, so the host can clear them or reset their position together. Pages
 * can also read and switch the current HQ page.
 */
package com.galrero.pbmobile.home;

import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;

/** Host of the quote-list pages: keeps their horizontal scroll rows together, switches HQ pages. */
public interface PbOnHQFragmentListener {
    void addHScrollView(PbCHScrollView hScrollView);

    void clearHScrollView();

    void resetToPos();

    void switchHQFragment(int hqPage);

    int getHQPage();

    void addHViews(PbCHScrollView hScrollView, ListView listView);
}
