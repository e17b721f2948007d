/*
 * Passes every scroll offset change of this horizontal scroll view on to the listeners held in a
 * ScrollViewObserver. onScrollChanged hands the new and old offsets over only after the base class
 * has handled them.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * HorizontalScrollView that tells its observers of every scroll change.
 */
public class PbHScrollView extends HorizontalScrollView {

    protected ScrollViewObserver scrollViewObserver = new ScrollViewObserver();

    public PbHScrollView(Context context, AttributeSet attrs, int defStyle) {
        // A negative defStyle selects the platform's horizontal scroll view style attribute. Zero
        // or positive values are passed through unchanged.
        super(context, attrs, defStyle < 0 ? android.R.attr.horizontalScrollViewStyle : defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollViewObserver.notifyOnScrollChanged(l, t, oldl, oldt);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollViewObserver.addOnScrollChangedListener(listener);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public static class ScrollViewObserver {
        private final List<OnScrollChangedListener> listeners = new ArrayList<>();

        public void addOnScrollChangedListener(OnScrollChangedListener listener) {
            // Null listeners and listeners already in the list are ignored, so each listener is
            // called once per change. Whether a listener is already registered is decided by its
            // equals.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void notifyOnScrollChanged(int l, int t, int oldl, int oldt) {
            for (OnScrollChangedListener listener : listeners) {
                listener.onScrollChanged(l, t, oldl, oldt);
            }
        }
    }
}
