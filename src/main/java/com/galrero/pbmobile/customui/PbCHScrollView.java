/*
 * Scrollers in one PbBaseActivity share a single field, mTouchView, which holds the scroller last
 * touched. Only the scroller in that field passes its scroll changes to the activity's
 * onScrollChanged. A scroller whose context is not a PbBaseActivity acts as a plain
 * HorizontalScrollView.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * Row/header scroller of a multi-column list. The one the user touches becomes the activity's
 * mTouchView; its scrolls are passed to the activity, which moves all the other registered ones.
 */
public class PbCHScrollView extends HorizontalScrollView {

    public PbCHScrollView(Context context) {
        super(context);
    }

    public PbCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbCHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getContext() instanceof PbBaseActivity) {
            ((PbBaseActivity) getContext()).mTouchView = this;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The scroller is also recorded on ACTION_DOWN while intercepting, because a child that
        // takes the touch keeps events from reaching onTouchEvent of this view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getContext() instanceof PbBaseActivity) {
            ((PbBaseActivity) getContext()).mTouchView = this;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getContext() instanceof PbBaseActivity) {
            PbBaseActivity activity = (PbBaseActivity) getContext();
            // Scrolls on any scroller other than mTouchView fail this test, for example ones moved
            // from code, so they are not forwarded a second time.
            if (activity.mTouchView == this) {
                activity.onScrollChanged(l, t, oldl, oldt);
            }
        }
    }
}
