/*
 * Feeds a list of plain strings to a sheet dialog. Each row is a centred TextView 48 dp high. A
 * row is coloured as selected when its text equals the selected value compared as strings.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Rows of a bottom choice sheet: one text per row, the current choice highlighted.
 */
public class PbSheetDialogSelectAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> items;
    /**
     * Compared through toString, so any CharSequence with the same characters as an item marks it.
     */
    private final CharSequence selected;

    public PbSheetDialogSelectAdapter(Context context, ArrayList<String> items, CharSequence selected) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.items = items == null ? new ArrayList<String>() : items;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, which holds because this adapter only
        // creates TextViews.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            // 48 dp converted to pixels by the screen density.
            int height = (int) (48 * context.getResources().getDisplayMetrics().density);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        String text = items.get(position);
        tv.setText(text);
        // Every row equal to the selection is highlighted, so duplicate items all light up; a null
        // selection highlights none.
        boolean isSelected = selected != null && TextUtils.equals(text, selected.toString());
        tv.setTextColor(PbThemeManager.getInstance().getColorById(isSelected ? "c_1_2" : "c_1_6"));
        return tv;
    }
}
