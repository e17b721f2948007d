/*
 * Moves a scroll view between a collapsed position under one anchor view and an expanded position
 * under another. Touch events that the host list and its parent forward in drive the movement.
 * List touches flip the state once a vertical drag passes a threshold. Parent moves drag the view
 * with growing resistance, then either finish the flip or snap back on release. Rest positions and
 * heights are read from the anchor views on global layout, the current side lives in a static
 * location field, and the switch view's tag records whether the panel is expanded.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOnOverScrollStateChangedListener;

/**
 * 滚动视图上拉展开、下拉收起的辅助类
 */
public class PbOverScrollViewHelper {
    private final static int ANIMATION_DURATION = 300;
    public static final int RATIO_INIT = 1;

    /**
     * Clickable toggle whose tag and alpha follow the panel state; isExpanded reads its tag, so
     * with no switch view the panel always reports collapsed.
     */
    View switchView;
    public static final int MAX_OVER_SCROLL_Y = 100;
    /**
     * Tag markers stored on the switch view; isExpanded compares the tag by reference with
     * TAG_EXPANDED, so only these constants should be set as tags.
     */
    public static final String TAG_EXPANDED = "321";
    public static final String TAG_COLLAPSED = "123";
    /**
     * Pixels of vertical travel that commit a flip during a drag, and also the span over which the
     * switch alpha fades.
     */
    private static final int DRAG_THRESHOLD = 50;

    private PbOnOverScrollStateChangedListener listener;
    /**
     * Static, so every helper instance shares the side the panel is on; BOTTOM means collapsed and
     * the next gesture may expand, TOP means expanded and the next gesture may collapse.
     */
    private static LOCATION location = LOCATION.BOTTOM;
    private enum LOCATION {TOP, BOTTOM}

    private boolean animating;
    private ListView listView;
    private View topBelowView, bottomBelowView;
    private View scrollView;
    /**
     * Drag anchors; zero means not yet set, so the first move after a reset only records a
     * position.
     */
    private float touchStartY, touchStartX;
    /**
     * Divisor applied to each drag step; it grows by dragFactor on every move so the view follows
     * the finger less and less, and it returns to RATIO_INIT on touch down and after each finished
     * animation.
     */
    private int dragDivisor = RATIO_INIT;
    private int dragFactor = 6;
    public boolean mListViewOverScrolling;
    private boolean supportScroll = false;
    /**
     * Rest positions measured on layout: expandedY is the bottom edge of topBelowView and
     * collapsedY the bottom edge of bottomBelowView; zero means not yet measured.
     */
    private float expandedY = 0, collapsedY = 0;
    private float initHeight = 0, expandedHeight = 0;

    public void setOnOverScrollStateChangedListener(PbOnOverScrollStateChangedListener l) {
        this.listener = l;
    }

    public void setOverScrollListView(PbOverScrollListView lv) {
        this.listView = lv;
    }

    /**
     * Receives over-scroll deltas from the list. A deltaX of at least MAX_OVER_SCROLL_Y in size
     * picks the side, negative for TOP and positive for BOTTOM. The anchors are cleared only when
     * the side actually changes, so an ongoing gesture keeps its anchor. A purely vertical delta
     * marks the list as over-scrolling, which lets onParentMove drag the view.
     */
    public void overScrollBy(int deltaX, int deltaY) {
        if (deltaX <= -MAX_OVER_SCROLL_Y) {
            if (location != LOCATION.TOP) {
                touchStartY = 0;
                touchStartX = 0;
                location = LOCATION.TOP;
            }
        } else if (deltaX >= MAX_OVER_SCROLL_Y) {
            if (location != LOCATION.BOTTOM) {
                touchStartY = 0;
                touchStartX = 0;
                location = LOCATION.BOTTOM;
            }
        }
        if (deltaY != 0 && deltaX == 0) {
            mListViewOverScrolling = true;
        }
    }

    /**
     * Does nothing until both the scroll view and the top anchor are set. A down event clears the
     * Y anchor and the divisor so the following move starts a new measurement.
     */
    public void onListViewTouchEvent(MotionEvent event) {
        if (scrollView == null || topBelowView == null) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            handleTouchMove(event);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = 0;
            dragDivisor = RATIO_INIT;
        }
    }

    public void onParentMove(MotionEvent event) {
        if (scrollView == null) {
            return;
        }
        // Without a list, dragging depends only on supportScroll; with a list, the drag also waits
        // until the list is over-scrolling or shows all its rows.
        if (listView == null) {
            if (supportScroll) {
                dragScrollView(event);
            }
        } else {
            if ((mListViewOverScrolling
                    || !isListViewScrollable())
                    && supportScroll) {
                dragScrollView(event);
            }
        }
    }

    /**
     * Compares the visible row count with the adapter count: first 0 and last 9 give 10 rows, so
     * an adapter of 10 items is not scrollable and one of 25 is. A null adapter counts as not
     * scrollable.
     */
    private boolean isListViewScrollable() {
        int numListItems = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            return numListItems != adapter.getCount();
        }
        return false;
    }

    public void setSupportScroll(boolean supportScroll) {
        this.supportScroll = supportScroll;
    }

    public void setTopBelowView(View topBelowView) {
        this.topBelowView = topBelowView;
    }

    public void setBottomBelowView(View bottomBelowView) {
        this.bottomBelowView = bottomBelowView;
    }

    /**
     * The scroll view must be non-null here. The global layout listener calls measureLayoutBounds
     * on every layout pass, but each bound is filled only while it is still non-positive, so the
     * first positive measurement is kept.
     */
    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
        ViewTreeObserver vto = this.scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(() -> measureLayoutBounds());
    }

    public void setSwitchView(View switchView) {
        this.switchView = switchView;
        if (this.switchView != null) {
            // A click moves to the opposite rest position with pulling on, so the switch fades
            // back in during the animation; the click is ignored while an animation runs.
            this.switchView.setOnClickListener(view -> {
                if (!isExpanded()) {
                    animateExpand(collapsedY, expandedY, true);
                } else {
                    animateCollapse(expandedY, collapsedY, true);
                }
            });
        }
    }

    /**
     * Flips the state without moving the view by hand. The first move sets the anchor, and a later
     * move commits once the finger has travelled more than DRAG_THRESHOLD: upward to expand from
     * BOTTOM, downward to collapse from TOP. Moves in a state that is already reached are ignored.
     */
    private void handleTouchMove(MotionEvent event) {
        if (location == LOCATION.BOTTOM) {
            if (isExpanded()) {
                return;
            }
            if (touchStartY == 0) {
                touchStartY = event.getY();
            } else {
                float diffY = event.getY() - touchStartY;
                System.out.println(diffY);
                if (diffY < -DRAG_THRESHOLD) {
                    animateExpand(collapsedY, expandedY);
                }
            }
        } else if (location == LOCATION.TOP) {
            if (!isExpanded()) {
                return;
            }
            if (touchStartY == 0) {
                touchStartY = event.getY();
            } else {
                if (event.getY() - touchStartY > DRAG_THRESHOLD) {
                    animateCollapse(expandedY, collapsedY);
                }
            }
        }
    }

    private void dragScrollView(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchStartY == 0) {
                touchStartY = event.getY();
                touchStartX = event.getX();
            } else {
                float diffY = event.getY() - touchStartY;
                float diffX = event.getX() - touchStartX;
                // Mostly horizontal moves leave the view where it is.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    return;
                }
                // The step is measured from the anchor, not from the previous event, and shrinks
                // as the divisor grows: a 70 px offset moves the view 10 px at divisor 7 and 5 px
                // at divisor 13. The cast truncates diffY before the integer division, so 20.5 at
                // divisor 7 gives 2.
                dragDivisor += dragFactor;
                diffY = (int) diffY/dragDivisor;
                scrollView.setY(scrollView.getY() + diffY);
            }
            if (location == LOCATION.BOTTOM) {
                // Reaching DRAG_THRESHOLD or more above the collapsed rest commits the expand from
                // the current position. Below the rest nothing happens. In between, the switch
                // fades: 25 px above gives fraction 0.5 and alpha 0.5.
                float distance = scrollView.getY() - collapsedY;
                if (distance <= -DRAG_THRESHOLD) {
                    animateExpand(scrollView.getY(), expandedY, true);
                } else if (distance > 0) {
                } else {
                    float fraction = distance / (-DRAG_THRESHOLD);
                    setSwitchAlpha(fraction);
                }
            } else if (location == LOCATION.TOP) {
                // Mirror case for the expanded side: 50 px or more below expandedY commits the
                // collapse, above it nothing happens, and in between the switch fades with the
                // distance.
                float distance = scrollView.getY() - expandedY;
                if (distance >= DRAG_THRESHOLD) {
                    animateCollapse(scrollView.getY(), collapsedY, true);
                } else if (distance < 0) {
                } else {
                    float fraction = distance / DRAG_THRESHOLD;
                    setSwitchAlpha(fraction);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isAnimating()) {
                return;
            }
            if (location == LOCATION.BOTTOM) {
                float distance = scrollView.getY() - collapsedY;
                if (distance > -DRAG_THRESHOLD) {
                    animateCollapse(scrollView.getY(), collapsedY, distance < 0);
                }
            } else if (location == LOCATION.TOP) {
                float distance = scrollView.getY() - expandedY;
                if (distance < DRAG_THRESHOLD) {
                    animateExpand(scrollView.getY(), expandedY, distance > 0);
                }
            }
        }
    }

    private void setSwitchAlpha(float fraction) {
        //只处理非负的fraction
        if (switchView != null && fraction >= 0) {
            // Fraction 0 keeps the switch opaque and 1 hides it.
            switchView.setAlpha(1 - fraction);
        }
    }

    /**
     * True sets the collapse drawable, used while expanding; false sets the expand drawable, used
     * while collapsing.
     */
    private void setSwitchBackground(boolean fraction, float fraction1) {
        if (switchView == null) {
            return;
        }
        if (fraction) {
            switchView.setBackgroundResource(R.drawable.pb_future_collapse_list);
        } else {
            switchView.setBackgroundResource(R.drawable.pb_future_expand_list);
        }
    }

    private void animateExpand(float start, float end) {
        animateExpand(start, end, false);
    }

    /**
     * Ignored while another animation runs. Before animating, the view gets its expanded height
     * and is placed below topBelowView, so topBelowView must be set. Frames before the end set
     * animating and report onExpanding. The frame equal to expandedY resets the drag state, moves
     * to TOP, tags the switch as expanded and reports onExpanded. The overshoot curve can carry
     * values past the end before settling on it.
     */
    private void animateExpand(final float start, final float end, final boolean pulling) {
        if (animating || scrollView == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        //展开后的高度额外加10
        params.height = (int) expandedHeight + 10;
        params.addRule(RelativeLayout.BELOW, topBelowView.getId());

        scrollView.setLayoutParams(params);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (pulling) {
                // setSwitchAlpha receives 1 - fraction and sets alpha to fraction, so halfway
                // gives 0.5 and the end gives 1; overshoot frames with a fraction above 1 give a
                // negative argument, which is ignored.
                float fraction = (value - start) / (end - start);
                setSwitchAlpha(1 - fraction);
            }
            scrollView.setY(value);
            if (value == expandedY) {
                resetScrollState();
                location = LOCATION.TOP;
                switchView.setTag(TAG_EXPANDED);
                if (listener != null) {
                    listener.onExpanded();
                }
            } else {
                setSwitchBackground(true, 100);
                animating = true;
                if (listener != null) {
                    listener.onExpanding();
                }
            }
        });
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.start();
    }

    private void animateCollapse(float start, float end) {
        animateCollapse(start, end, false);
    }

    /**
     * Follows the same flow as animateExpand, moving towards collapsedY on a strongly decelerating
     * curve. Only the final frame restores initHeight, moves to BOTTOM and tags the switch as
     * collapsed, so the view keeps its expanded height while it slides back.
     */
    private void animateCollapse(final float start, final float end, final boolean pulling) {
        if (animating || scrollView == null) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            scrollView.setY(value);
            if (pulling) {
                float fraction = (value - start) / (end - start);
                float alpha = 1 - fraction;
                setSwitchAlpha(alpha);
                Log.d(TAG_COLLAPSED, "" + alpha);
            }
            if (value == collapsedY) {
                resetScrollState();
                location = LOCATION.BOTTOM;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                params.height = (int) initHeight;
                scrollView.setLayoutParams(params);
                switchView.setTag(TAG_COLLAPSED);
                if (listener != null) {
                    listener.onCollapsed();
                }
            } else {
                animating = true;
                setSwitchBackground(false, 100);
                if (listener != null) {
                    listener.onCollapsing();
                }
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator(10f));
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.start();
    }

    /**
     * Runs when an animation reaches its rest position, so the next gesture re-anchors and drags
     * at full speed.
     */
    private void resetScrollState() {
        animating = false;
        touchStartY = 0;
        touchStartX = 0;
        dragDivisor = RATIO_INIT;
        mListViewOverScrolling = false;
    }

    /**
     * Example: initHeight 400, collapsedY 900 and expandedY 200 give an expandedHeight of 1100, so
     * the view placed at 200 still reaches its old bottom edge at 1300.
     */
    private void measureLayoutBounds() {
        if (collapsedY <= 0 && bottomBelowView != null) {
            collapsedY = bottomBelowView.getY() + bottomBelowView.getHeight();
        }
        if (expandedY <= 0 && topBelowView != null) {
            expandedY = topBelowView.getY() + topBelowView.getHeight();
        }
        if (initHeight <= 0 && scrollView != null) {
            initHeight = scrollView.getHeight();
        }
        if (expandedHeight <= 0) {
            expandedHeight = initHeight + collapsedY - expandedY;
        }
    }

    /**
     * Reads the switch tag rather than location, so the panel counts as collapsed until an expand
     * animation's final frame sets the tag.
     */
    public boolean isExpanded() {
        if (switchView != null) {
            return switchView.getTag() == TAG_EXPANDED;
        }
        return false;
    }

    public boolean isAnimating() {
        return animating;
    }

    public float getInitHeight() {
        return initHeight;
    }

    private void setListLayoutAnimation() {
        if (listView != null && listView.getAdapter() != null) {
            listView.setLayoutAnimation(new LayoutAnimationController(AnimationUtils.loadAnimation(listView.getContext(), R.anim.option_trade_list_item)));
        }
    }
}
