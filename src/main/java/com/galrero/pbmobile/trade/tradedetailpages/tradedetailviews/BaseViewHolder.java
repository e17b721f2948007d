/*
 * The constructor runs the steps in a fixed order: it inflates getViewResId, tags the root view
 * with the holder, then calls assignViews and onFinishInstantiate. Because these run inside the
 * base constructor, subclass overrides execute before the subclass's own field initialisers.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A piece of a trade page built from one layout: the constructor inflates it, lets the subclass
 * find its views, then tells it the holder is ready.
 */
public abstract class BaseViewHolder<T extends Context> {
    protected T mActivity;
    public View rootView;

    public BaseViewHolder(T activity) {
        mActivity = activity;
        // Inflated without a parent, so the root layout parameters from the XML take effect only
        // once the view is added to a parent.
        rootView = LayoutInflater.from(activity).inflate(getViewResId(), null);
        // The tag is what lets BaseTradeAdapter find and reuse the holder from a recycled view.
        rootView.setTag(this);
        assignViews(rootView);
        onFinishInstantiate();
    }

    protected abstract int getViewResId();

    protected abstract void assignViews(View view);

    protected void onFinishInstantiate() {
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public T getActivity() {
        return mActivity;
    }

    public void setViewOnClickListener(View view, View.OnClickListener listener) {
        // A null view is ignored, so callers may pass views that the layout lacks.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
