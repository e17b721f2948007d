/*
 * Callback contract for the T quote board. The vertical events pass all three lists, and the
 * horizontal and layout events pass both side scrollers, so one listener can keep them in step.
 */
package com.galrero.pbmobile.hq.views.tlist;

import android.widget.HorizontalScrollView;
import android.widget.ListView;

/**
 * Scroll events of the T quote board (the three lists and the two side scrollers).
 */
public interface PbTListScrollListener {

    void onVerticalStartScroll(ListView left, ListView center, ListView right);

    void onVerticalScrollStop(ListView left, ListView center, ListView right);

    void onLayoutChanged(HorizontalScrollView left, HorizontalScrollView right);

    void onHorizontalStartScroll(HorizontalScrollView left, HorizontalScrollView right);

    void onHorizontalScrollStop(HorizontalScrollView left, HorizontalScrollView right);
}
