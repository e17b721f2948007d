/*
 * Shows one text row per string for the middle price column of the option list. The row at the
 * stored position is highlighted with 2 px of padding and a c_4_16 background that shows around
 * the text view's own c_4_11 background. Colours come from the theme manager on every bind.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * 期权——对应详情页列表——中间价格
 */
public class PbTOfferMiddleListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> items;
    /**
     * Row drawn highlighted; setPosition does not refresh, so callers must call
     * notifyDataSetChanged.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public PbTOfferMiddleListAdapter(Context context, ArrayList<String> Datas) {
        inflater = LayoutInflater.from(context);
        // Keeps the caller's list by reference, so later changes to it show up after a notify.
        items = Datas;

    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_hq_qq_t_our_listview_middle, null);
                // 初始化ViewHolder开始
                holder.textView = (TextView) convertView.findViewById(R.id.leftTv1);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int size = items.size();
        // Positions outside the list leave the recycled view unchanged.
        if (position >= 0 && position < size) {

            if (position == this.position){
                convertView.setPadding(2,2,2,2);
                convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_16"));
            }else {
                // Padding and background are reset on each bind because recycled views may come
                // from the highlighted row.
                convertView.setPadding(0,0,0,0);
                convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_11"));
            }
            // The layout params are replaced on every bind, so each row fills its parent in both
            // directions.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            convertView.setLayoutParams(layoutParams);
            holder.textView.setText(items.get(position));
            holder.textView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            holder.textView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_11"));
        }
        return convertView;
    }
}
