/*
 * Callbacks a self-stock fragment uses to register its header and row horizontal scrollers with
 * the host activity, which keeps them scrolled together.
 */
package com.galrero.pbmobile.selfstock;

import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;

/**
 * Host of a self-stock list: keeps the header and row scrollers moving together.
 */
public interface PbOnSelfFragmentListener {

    void clearSelfHScrollView();

    void addSelfHScrollView(PbCHScrollView view);

    void addSelfHViews(PbCHScrollView view, ListView listView);

    void resetToPosSelf();
}
