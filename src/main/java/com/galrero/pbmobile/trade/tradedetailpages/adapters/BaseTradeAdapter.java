/*
 * A generic BaseAdapter over a JSONArray. getView reuses the holder tagged on a recycled row view,
 * or asks the subclass for a new one, and then hands the row data to the subclass to fill.
 * Subclasses supply getItemViewHolder and set dataSets; null data gives an empty list.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import net.minidev.json.JSONArray;

/**
 * List/grid adapter over a JSON array whose rows are drawn by view holders: a row view is reused
 * with its holder, or a new holder is made for it.
 */
public abstract class BaseTradeAdapter<T, VH extends BaseViewHolder, C extends Context> extends BaseAdapter {
    protected Context mContext;
    /**
     * Never assigned in this class; a null value counts as an empty list.
     */
    protected JSONArray dataSets;

    public BaseTradeAdapter(Context context) {
        mContext = context;
    }

    protected abstract VH getItemViewHolder(Context context);

    /** Runs once on each new holder. */
    protected void otherInitOptionForView(VH viewHolder) {
    }

    /** Fills the holder with the row at position. */
    protected void onGetViewFinishedConvertingView(VH viewHolder, Object row, int position, View convertView, ViewGroup parent) {
    }

    @Override
    public int getCount() {
        return dataSets == null ? 0 : dataSets.size();
    }

    @Override
    public Object getItem(int position) {
        // Null data or an out-of-range position gives null, and that null is what the fill hook
        // receives.
        if (dataSets == null || position < 0 || position >= dataSets.size()) {
            return null;
        }
        return dataSets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        // The tag test works because BaseViewHolder tags its root view with itself; a view without
        // such a tag gets a fresh holder.
        if (convertView != null && convertView.getTag() instanceof BaseViewHolder) {
            holder = (VH) convertView.getTag();
        } else {
            holder = getItemViewHolder(mContext);
            otherInitOptionForView(holder);
        }
        // holder.rootView is passed as convertView and is the view returned, so each row always
        // shows the holder's own view.
        onGetViewFinishedConvertingView(holder, getItem(position), position, holder.rootView, parent);
        return holder.rootView;
    }
}
