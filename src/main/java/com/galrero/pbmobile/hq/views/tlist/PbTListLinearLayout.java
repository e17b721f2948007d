/*
 * Hosts five linked lists (a center list plus four side lists) and two body horizontal scroll
 * views, and takes two head scroll views from setRelateHead. Each layout pass finds the children
 * by id, links the lists to one another and builds a PbTListScrollHelper over them. Every touch
 * then passes through that helper before normal dispatch, and computeScroll drives its fling.
 * switchViewType shows both sides or one, resetHorizontalScrollViewToDefaultPos returns all four
 * scroll views to their defaults, and both report to the PbTListScrollListener.
 */
package com.galrero.pbmobile.hq.views.tlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTXBJTListView;
import com.galrero.pbmobile.hq.PbQiQuanFragment;

import io.reactivex.annotations.NonNull;

public class PbTListLinearLayout extends LinearLayout {
    private PbRTLNoTouchHorizontalScrollView leftScrollView;
    private PbRTLNoTouchHorizontalScrollView relateHeadRtlScrollView;
    private PbNoTouchHorizontalScrollView rightScrollView;
    private PbNoTouchHorizontalScrollView relateHeadScrollView;
    private PbTXBJTListView centerListView;
    public PbTXBJTListView mListViewLeft;
    public PbTXBJTListView mListViewRight;
    private PbTXBJTListView chicangLeftListView;
    private PbTXBJTListView chicangRightListView;
    private OnLayoutChangeListener layoutChangeListener;
    private PbTListScrollHelper scrollHelper;
    private PbTListScrollListener partRefreshListener;

    public PbTListLinearLayout(Context context) {
        this(context, null);
    }

    public PbTListLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PbTListLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        super.onLayout(change, l, t, r, b);
        // Runs on every layout pass, so these ids must exist inside this view's own hierarchy each
        // time.
        bindViews(getContext());
        // A new helper is built on every layout, so fling and gesture state held by the previous
        // one is dropped. The head views come from setRelateHead, which must therefore be called
        // before layout or the helper receives nulls.
        scrollHelper = new PbTListScrollHelper(getContext(), this, mListViewLeft, mListViewRight, centerListView, leftScrollView, rightScrollView, relateHeadRtlScrollView, relateHeadScrollView);
        // A listener set after this layout reaches the helper only on the next layout pass.
        scrollHelper.setOnPartRefreshListener(partRefreshListener);
    }

    private void bindViews(Context context) {
        leftScrollView = (PbRTLNoTouchHorizontalScrollView) findViewById(R.id.hscrollview_left);
        rightScrollView = (PbNoTouchHorizontalScrollView) findViewById(R.id.hscrollview_right);
        rightScrollView.setOverScrollMode(OVER_SCROLL_ALWAYS);
        leftScrollView.setOverScrollMode(OVER_SCROLL_ALWAYS);
        mListViewLeft = (PbTXBJTListView) findViewById(R.id.listView_left);
        centerListView = (PbTXBJTListView) findViewById(R.id.listView_center);
        mListViewRight = (PbTXBJTListView) findViewById(R.id.listView_right);
        chicangLeftListView = (PbTXBJTListView) findViewById(R.id.pb_t_list_chicang_list_left);
        chicangRightListView = (PbTXBJTListView) findViewById(R.id.pb_t_list_chicang_list_right);

        relateListViews();
        setupLayoutListener();
    }

    private void setupLayoutListener() {
        // Fires on the next layout change of the scroll view that switchViewType registered it on
        // and reports the current body pair to the listener. It then unregisters itself from both
        // views, so it runs once per switch.
        layoutChangeListener = (v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            if (partRefreshListener != null) {
                partRefreshListener.onLayoutChanged(leftScrollView, rightScrollView);
            }
            leftScrollView.removeOnLayoutChangeListener(layoutChangeListener);
            rightScrollView.removeOnLayoutChangeListener(layoutChangeListener);
        };
    }

    /**
     * Links each of the five lists to the other four, twenty links in all; this runs again on
     * every layout pass.
     */
    private void relateListViews() {
        mListViewLeft.addRelatedListView(centerListView);
        mListViewLeft.addRelatedListView(mListViewRight);
        mListViewLeft.addRelatedListView(chicangLeftListView);
        mListViewLeft.addRelatedListView(chicangRightListView);

        mListViewRight.addRelatedListView(centerListView);
        mListViewRight.addRelatedListView(mListViewLeft);
        mListViewRight.addRelatedListView(chicangLeftListView);
        mListViewRight.addRelatedListView(chicangRightListView);

        centerListView.addRelatedListView(mListViewLeft);
        centerListView.addRelatedListView(mListViewRight);
        centerListView.addRelatedListView(chicangLeftListView);
        centerListView.addRelatedListView(chicangRightListView);

        chicangLeftListView.addRelatedListView(mListViewLeft);
        chicangLeftListView.addRelatedListView(mListViewRight);
        chicangLeftListView.addRelatedListView(centerListView);
        chicangLeftListView.addRelatedListView(chicangRightListView);

        chicangRightListView.addRelatedListView(mListViewLeft);
        chicangRightListView.addRelatedListView(mListViewRight);
        chicangRightListView.addRelatedListView(centerListView);
        chicangRightListView.addRelatedListView(chicangLeftListView);
    }


    public void resetHorizontalScrollViewToDefaultPos() {
        // Only the body views are checked, so before the first layout this does nothing. After it,
        // the head views from setRelateHead must be non-null.
        if (leftScrollView != null && rightScrollView != null) {
            leftScrollView.resetToDefaultPos();
            rightScrollView.resetToDefaultPos();

            relateHeadRtlScrollView.resetToDefaultPos();
            relateHeadScrollView.resetToDefaultPos();

            // After the reset, reports the pair to the listener just as the one-shot layout
            // callback does.
            if (partRefreshListener != null) {
                partRefreshListener.onLayoutChanged(leftScrollView, rightScrollView);
            }

        }
    }

    /**
     * These head views are passed into each new scroll helper, which moves them in step with the
     * body views.
     */
    public void setRelateHead(@NonNull PbRTLNoTouchHorizontalScrollView left, @NonNull PbNoTouchHorizontalScrollView right) {
        relateHeadRtlScrollView = left;
        relateHeadScrollView = right;
    }

    /**
     * T shows both sides, GOU only the left side and GU only the right; any other type changes
     * nothing. The one-shot layout listener is added to a side that stays visible. Exceptions,
     * such as null fields before the first layout, are printed and swallowed.
     */
    public void switchViewType(PbQiQuanFragment.ViewType viewType) {
        try {
            if (viewType == PbQiQuanFragment.ViewType.QIQUAN_OFFER_TYPE_T) {
                leftScrollView.setVisibility(VISIBLE);
                rightScrollView.setVisibility(VISIBLE);

                relateHeadRtlScrollView.setVisibility(VISIBLE);
                relateHeadScrollView.setVisibility(VISIBLE);

                chicangLeftListView.setVisibility(VISIBLE);
                chicangRightListView.setVisibility(VISIBLE);
                leftScrollView.addOnLayoutChangeListener(layoutChangeListener);

            } else if (viewType == PbQiQuanFragment.ViewType.QIQUAN_OFFER_TYPE_GOU) {
                leftScrollView.setVisibility(VISIBLE);
                rightScrollView.setVisibility(GONE);
                relateHeadRtlScrollView.setVisibility(VISIBLE);
                relateHeadScrollView.setVisibility(GONE);
                chicangLeftListView.setVisibility(VISIBLE);
                chicangRightListView.setVisibility(GONE);
                leftScrollView.addOnLayoutChangeListener(layoutChangeListener);
            } else if (viewType == PbQiQuanFragment.ViewType.QIQUAN_OFFER_TYPE_GU) {
                leftScrollView.setVisibility(GONE);
                rightScrollView.setVisibility(VISIBLE);

                relateHeadRtlScrollView.setVisibility(GONE);
                relateHeadScrollView.setVisibility(VISIBLE);
                chicangLeftListView.setVisibility(GONE);
                chicangRightListView.setVisibility(VISIBLE);
                rightScrollView.addOnLayoutChangeListener(layoutChangeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper only observes each event, including events bound for children, and returns
        // nothing, so normal dispatch always follows.
        scrollHelper.handleTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void computeScroll() {
        // Called while drawing. The helper calls postInvalidateOnAnimation while a fling is
        // running, which keeps this firing each frame until the fling ends.
        scrollHelper.updateFling();
    }

    public void setOnPartRefreshListener(PbTListScrollListener partRefreshListener) {
        this.partRefreshListener = partRefreshListener;
    }
}
