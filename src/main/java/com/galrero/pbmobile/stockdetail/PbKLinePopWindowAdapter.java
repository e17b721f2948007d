/*
 * Adapter whose count and items come straight from the label array. Each row is a centred
 * TextView, reused when the list offers one.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Rows of the minute K-line cycle popup: one text row per cycle label.
 */
public class PbKLinePopWindowAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mLabels;

    public PbKLinePopWindowAdapter(Context context, String[] labels) {
        mContext = context;
        // A null array becomes an empty one, so the list shows no rows instead of failing in
        // getCount.
        mLabels = labels == null ? new String[0] : labels;
    }

    @Override
    public int getCount() {
        return mLabels.length;
    }

    @Override
    public Object getItem(int position) {
        return mLabels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Only a recycled TextView can be reused; any other recycled view is ignored and a new row
        // is built.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            // AbsListView params are used because the row sits in a list; getDimension returns
            // pixels, which are truncated to int here.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) mContext.getResources().getDimension(R.dimen.pb_detail_textviews_height)));
        }
        textView.setText(mLabels[position]);
        // The colour is set on every bind, not only at creation, so a reused row picks up the
        // current theme.
        textView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        return textView;
    }
}
