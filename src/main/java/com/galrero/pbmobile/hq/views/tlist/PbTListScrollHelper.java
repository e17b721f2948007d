/*
 * Keeps four horizontal scroll views in step for a split list: an RTL pair and an LTR pair that
 * shift in opposite directions. The owning layout passes every touch event to handleTouchEvent. It
 * classifies each move as vertical or as a horizontal drag on the left or right side, and a
 * horizontal drag scrolls all four at once. On release a mainly horizontal swipe starts an
 * OverScroller fling, which updateFling, called from the layout's computeScroll, applies each
 * frame. Start and stop of horizontal moves, and of vertical scrolling in a parent PbScrollView,
 * are reported to the PbTListScrollListener.
 */
package com.galrero.pbmobile.hq.views.tlist;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;

import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTXBJTListView;

public class PbTListScrollHelper {

    private OverScroller scroller;
    private FLING_TYPE flingType;
    /**
     * Is 0 after ACTION_DOWN until a move classifies the gesture, then holds TOUCH_LEFT_PART,
     * TOUCH_RIGHT_PART or TOUCH_MIDDLE_PART (vertical).
     */
    private int scrollDirection;
    private ListView leftListView;
    private ListView rightListView;
    private ListView centerListView;
    private float lastX;
    private float lastY;
    private float touchStartX;
    private float touchStartY;
    private int touchSlop;
    private int horizontalDelta;
    private int verticalDelta;
    /**
     * Makes onHorizontalStartScroll fire at most once per gesture; it is reset on ACTION_DOWN.
     */
    boolean horizontalScrollStarted = false;
    /**
     * Is set while updateFling applies a horizontal fling, so the stop callback is sent once when
     * the scroller finishes.
     */
    private boolean horizontalFlinging = false;
    private ViewGroup container;
    private PbRTLNoTouchHorizontalScrollView rtlHeadScrollView;
    private HorizontalScrollView headScrollView;
    private HorizontalScrollView leftScrollView;
    private HorizontalScrollView rightScrollView;
    public static final int TOUCH_LEFT_PART = 0X01;
    public static final int TOUCH_RIGHT_PART = 0x02;
    public static final int TOUCH_MIDDLE_PART = 0x03;
    private PbTListScrollListener scrollListener;
    private VelocityTracker velocityTracker = VelocityTracker.obtain();

    public PbTListScrollHelper(Context context, PbTListLinearLayout container, ListView leftListView, ListView rightListView, PbTXBJTListView centerListView, PbRTLNoTouchHorizontalScrollView rtlHeadScrollView, HorizontalScrollView headScrollView, HorizontalScrollView leftScrollView, HorizontalScrollView rightScrollView) {
        scroller = new OverScroller(context);
        this.leftListView = leftListView;
        this.rightListView = rightListView;
        this.centerListView = centerListView;
        this.container = container;
        this.rtlHeadScrollView = rtlHeadScrollView;
        this.headScrollView = headScrollView;
        this.leftScrollView = leftScrollView;
        this.rightScrollView = rightScrollView;
        // Vertical scroll start and stop reach the listener only when the container's direct
        // parent is a PbScrollView.
        ViewParent parent = container.getParent();
        if (parent instanceof PbScrollView) {
            ((PbScrollView) parent).setOnScrollStateChangedListener(new PbScrollView.PbOnScrollStateChanged() {
                @Override
                public void onScrollStop() {
                    if (scrollListener != null) {
                        scrollListener.onVerticalScrollStop(PbTListScrollHelper.this.leftListView, PbTListScrollHelper.this.centerListView, PbTListScrollHelper.this.rightListView);
                    }
                }

                @Override
                public void onScrollStart() {
                    if (scrollListener != null) {
                        scrollListener.onVerticalStartScroll(PbTListScrollHelper.this.leftListView, PbTListScrollHelper.this.centerListView, PbTListScrollHelper.this.rightListView);
                    }
                }
            });
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void handleTouchEvent(ViewGroup container, MotionEvent ev) {
        this.container = container;
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                scrollDirection = 0;
                horizontalScrollStarted = false;
                // A new touch halts any running fling; the next updateFling then finds the
                // scroller finished and reports the horizontal stop.
                stopFling();
                lastX = ev.getX();
                lastY = ev.getY();
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                stopFling();
                float currentX = ev.getX();
                float currentY = ev.getY();
                // These deltas are per event, measured from lastX/lastY and truncated to int,
                // while the slop test below uses travel since touch-down.
                verticalDelta = (int) (currentY - lastY);
                horizontalDelta = (int) (currentX - lastX);
                LinearLayout clickAnalysisListView = (LinearLayout) centerListView.getParent();
                // A move that is more vertical than horizontal marks the gesture as vertical and
                // scrolls nothing; equal deltas count as horizontal.
                if (Math.abs(horizontalDelta) < Math.abs(verticalDelta)) {
                    scrollDirection = TOUCH_MIDDLE_PART;
                } else {
                    // Horizontal scrolling begins only once total travel exceeds the slop. With a
                    // slop of 16, moves up to 16 px from the start scroll nothing and the one
                    // reaching 17 px does.
                    if (Math.abs(currentX - touchStartX) > touchSlop){
                        // The side comes from the finger's x against the edges of the center
                        // list's parent. With edges 300 and 500, x=120 scrolls as the left part
                        // and x=620 as the right part. Inside the column nothing scrolls, but the
                        // direction keeps its last value.
                        if (clickAnalysisListView.getLeft() > currentX) {
                            scrollDirection = TOUCH_LEFT_PART;
                            // On the left part, a finger moving right by 8 scrolls the RTL views
                            // by -8 and the LTR views by +8.
                            scrollAllBy(-horizontalDelta);
                        } else if (clickAnalysisListView.getRight() < currentX) {
                            scrollDirection = TOUCH_RIGHT_PART;
                            scrollAllBy(horizontalDelta);
                        }
                        if (!horizontalScrollStarted&&scrollListener!=null){
                            horizontalScrollStarted = true;
                            scrollListener.onHorizontalStartScroll(rtlHeadScrollView, headScrollView);
                        }
                    }
                }
                lastX = currentX;
                lastY = currentY;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Gives velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                flingOnRelease(velocityTracker.getYVelocity(), velocityTracker.getXVelocity(), (int) ev.getX(), (int) ev.getY());
                break;
            }
        }
    }

    public void setOnPartRefreshListener(PbTListScrollListener listener) {
        scrollListener = listener;
    }

    private enum FLING_TYPE {
        HORIZONTAL, VERTICAL
    }

    private void flingOnRelease(float ya, float xa, int x, int y) {
        // A release does nothing unless both head scroll views have a child.
        if (rtlHeadScrollView.getChildCount() != 0 && headScrollView.getChildCount() != 0) {
            float abx = Math.abs(xa);
            float aby = Math.abs(ya);
            // A fling is horizontal when |vx| > |vy|, and its velocity is negated because scrollX
            // moves against the finger. It starts from the RTL head's scrollX for left-part
            // gestures and from the LTR head's otherwise, bounded to 0..getMaxScrollX().
            // updateFling applies it only for left or right gestures.
            if (abx > aby) {
                //横向滑动处理
                flingType = FLING_TYPE.HORIZONTAL;
                if (scrollDirection == TOUCH_LEFT_PART) {
                    scroller.fling(rtlHeadScrollView.getScrollX(), 0, (int) -xa, 0, 0, getMaxScrollX(), 0, 0);
                } else {
                    scroller.fling(headScrollView.getScrollX(), 0, (int) -xa, 0, 0, getMaxScrollX(), 0, 0);
                }
                container.postInvalidateOnAnimation();
            } else if (scrollDirection != 0) {
                if (scrollListener != null) {
                    scrollListener.onHorizontalScrollStop(rtlHeadScrollView, headScrollView);
                }
            } else {
                if (abx < (aby)) {
                } else if (abx == 0) {
                    if (aby == 0) {
                    } else {
                    }
                }
            }
        }
    }

    void updateFling() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (flingType == FLING_TYPE.HORIZONTAL) {
                horizontalFlinging = true;
                // The touched side takes the scroller's x and the other side its mirror, max - x.
                // With max 400 and x 150 on the right part, the LTR views go to 150 and the RTL
                // views to 250, so each pair still sums to max.
                if (scrollDirection == TOUCH_RIGHT_PART) {
                    rtlHeadScrollView.scrollTo(getMaxScrollX() - x, 0);
                    leftScrollView.scrollTo(getMaxScrollX() - x, 0);
                    headScrollView.scrollTo(x, 0);
                    rightScrollView.scrollTo(x, 0);
                } else if (scrollDirection == TOUCH_LEFT_PART) {
                    rtlHeadScrollView.scrollTo(x, 0);
                    leftScrollView.scrollTo(x, 0);
                    headScrollView.scrollTo(getMaxScrollX() - x, 0);
                    rightScrollView.scrollTo(getMaxScrollX() - x, 0);
                }
                container.postInvalidateOnAnimation();
            } else if (flingType == FLING_TYPE.VERTICAL) {

            }
        }else{
            // Reports the stop once, after a horizontal fling has been applied and the scroller
            // has finished, including a fling ended by stopFling.
            if (scroller.isFinished()&&horizontalFlinging){
                horizontalFlinging = false;
                if (scrollListener!=null){
                    scrollListener.onHorizontalScrollStop(rtlHeadScrollView,headScrollView);
                }
            }
        }
    }

    /**
     * Moves the RTL pair by the delta and the LTR pair by its negation, so an RTL scrollX plus an
     * LTR scrollX stays constant.
     */
    private void scrollAllBy(int scrollXDelta) {
        rtlHeadScrollView.scrollBy(scrollXDelta, 0);
        leftScrollView.scrollBy(scrollXDelta, 0);
        headScrollView.scrollBy(-scrollXDelta, 0);
        rightScrollView.scrollBy(-scrollXDelta, 0);
    }

    private void stopFling() {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    /**
     * The range is the width of the left list's first visible row minus the RTL head's width,
     * never below 0. A row of 1000 and a view of 600 give 400; an empty list gives 0.
     */
    private int getMaxScrollX() {
        if (leftListView.getChildCount() > 0) {
            return Math.max(0, leftListView.getChildAt(0).getWidth() - rtlHeadScrollView.getWidth());
        }
        return 0;
    }

}
