/*
 * Reports scroll phases of a horizontal scroller to one listener and detects the end of a scroll
 * by polling the scroll position on the main thread. A touch move cancels any pending check.
 * Lifting or cancelling the touch, or a scroll change while idle, starts a check every 50 ms. When
 * two successive reads of getScrollX agree, the view becomes IDLE and the listener is told that
 * scrolling stopped, then which edge it rests at. The handler, lastScrollX and scrollType are
 * shared by the touch path, the scroll-change path and the runnable.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * PbCHScrollView that tells a listener when scrolling stops and whether it rests at the left edge,
 * the right edge or in between.
 */
public class PbObserverCHScrollView extends PbCHScrollView {

    public enum ScrollType {
        IDLE,
        TOUCH_SCROLL,
        FLING
    }

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);

        void onScrollStoped();

        void onScrollToLeftEdge();

        void onScrollToRightEdge();

        void onScrollToMiddle();
    }

    /**
     * Polling interval in milliseconds between two reads of the scroll position.
     */
    private static final int CHECK_DELAY = 50;
    private ScrollViewListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Position seen at the previous check; the runnable compares against it to decide whether
     * scrolling has settled.
     */
    private int lastScrollX = -1;
    /**
     * Set to TOUCH_SCROLL or FLING by the touch path and back to IDLE by the stop check;
     * onScrollChanged reacts only while it is IDLE.
     */
    private ScrollType scrollType = ScrollType.IDLE;

    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            // Equal positions 50 ms apart count as stopped. Otherwise the new position is stored
            // and the check runs again, so a fling keeps re-posting until it settles.
            if (getScrollX() == lastScrollX) {
                // IDLE is set even with no listener, so later scroll changes are again treated as
                // external.
                scrollType = ScrollType.IDLE;
                if (listener != null) {
                    listener.onScrollChanged(scrollType);
                    listener.onScrollStoped();
                    notifyEdge();
                }
            } else {
                lastScrollX = getScrollX();
                handler.postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public PbObserverCHScrollView(Context context) {
        super(context);
    }

    public PbObserverCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbObserverCHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollStopListner(ScrollViewListener listener) {
        this.listener = listener;
    }

    private void notifyEdge() {
        // Farthest scroll offset is the first child's width minus this view's width; with no child
        // it is 0. Example: child 1200 px wide and view 400 px wide gives 800.
        int max = getChildCount() > 0 ? getChildAt(0).getWidth() - getWidth() : 0;
        // Left is tested first, so content no wider than the view (max 0 or negative) always
        // reports the left edge.
        if (getScrollX() <= 0) {
            listener.onScrollToLeftEdge();
        } else if (getScrollX() >= max) {
            listener.onScrollToRightEdge();
        } else {
            listener.onScrollToMiddle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            scrollType = ScrollType.TOUCH_SCROLL;
            if (listener != null) {
                listener.onScrollChanged(scrollType);
            }
            // While the finger moves, a pending stop check from an earlier fling is dropped so no
            // stop is reported mid-drag.
            handler.removeCallbacks(stopCheck);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scrollType = ScrollType.FLING;
            if (listener != null) {
                listener.onScrollChanged(scrollType);
            }
            // Seeding with the current position lets the first check, 50 ms later, report a stop
            // if no fling followed the lift.
            lastScrollX = getScrollX();
            handler.postDelayed(stopCheck, CHECK_DELAY);
        }
        // Scrolling itself is still left to the superclass; the result only tracks it.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollType == ScrollType.IDLE && listener != null) {
            // moved from outside (synchronised with another scroller)
            handler.removeCallbacks(stopCheck);
            // -1 differs from any real non-negative offset, so the first run only records the
            // position and a stop needs a second matching read. Each new change restarts this, so
            // a stop comes at least about 100 ms after the last movement.
            lastScrollX = -1;
            handler.postDelayed(stopCheck, CHECK_DELAY);
        }
    }
}
