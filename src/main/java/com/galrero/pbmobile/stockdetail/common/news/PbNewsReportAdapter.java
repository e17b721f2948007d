/*
 * Keeps the caller's list itself, not a copy, so changes the owner makes to it appear at the next
 * count or bind. Each row is a padded TextView showing one item's title.
 */
package com.galrero.pbmobile.stockdetail.common.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * News list rows: one title per item of the list it is given (the list is refilled in place by
 * its owner).
 */
public class PbNewsReportAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PbNews> mNewsList;

    public PbNewsReportAdapter(Context context, ArrayList<PbNews> newsList) {
        mContext = context;
        mNewsList = newsList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never asked for a position and
        // never touch the null list.
        return mNewsList == null ? 0 : mNewsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled TextView is reused; other views are replaced with a new one.
        TextView titleView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // 10 dp in pixels; for example, 30 px at density 3.0.
        int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(mNewsList.get(position).Title);
        // The theme colour is applied on every bind, so reused rows follow the current theme.
        titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        return titleView;
    }
}
