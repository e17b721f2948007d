/*
 * Extends HorizontalScrollView to pass each scroll change, with new and old offsets, to a single
 * optional listener after the base class has handled it.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll offsets to one listener.
 */
public class PbHorizontalScrollView extends HorizontalScrollView {

    public interface onScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Only one listener is held: setting another replaces it, and null turns reporting off.
     */
    private onScrollChangedListener listener;

    public PbHorizontalScrollView(Context context) {
        super(context);
    }

    public PbHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(onScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first so the view's own state is updated before the listener sees
        // the offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
