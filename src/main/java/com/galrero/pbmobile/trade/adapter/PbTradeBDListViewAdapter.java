/*
 * Shows one row per JSON record, either underlying holdings or lock and unlock orders, picking the
 * column tags by mode. Cells are equal-width centred text. A missing value shows "--", and the
 * order type code is turned into text. Rows are rebuilt when the reused view has a different
 * column count.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * Rows of the covered lock/unlock page: underlying holdings (63 code, 64 name, 267 lockable, 268
 * unlockable) or lock/unlock orders (159 time, 63 code, 261 type, 130 quantity, 157 status).
 */
public class PbTradeBDListViewAdapter extends BaseAdapter {
    /**
     * Tag order is column order; the header on the page must use the same order.
     */
    private static final String[] HOLDING_FIELDS = {"63", "64", "267", "268"};
    private static final String[] ORDER_FIELDS = {"159", "63", "261", "130", "157"};

    private final Context context;
    /**
     * Kept by reference; changes need notifyDataSetChanged, and null counts as empty.
     */
    private final ArrayList<JSONObject> rows;
    private final boolean isHoldings;

    public PbTradeBDListViewAdapter(Context context, ArrayList<JSONObject> rows, boolean isHoldings) {
        this.context = context;
        this.rows = rows;
        this.isHoldings = isHoldings;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * "3" becomes 锁定 and "4" becomes 解锁; any other code is shown as it is. A missing type becomes
     * an empty string, so that cell shows blank rather than "--".
     */
    private static String typeText(String type) {
        if ("3".equals(type)) {
            return "锁定";
        } else if ("4".equals(type)) {
            return "解锁";
        }
        return type == null ? "" : type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String[] fields = isHoldings ? HOLDING_FIELDS : ORDER_FIELDS;
        LinearLayout row;
        // The two modes have 4 and 5 columns, so a reused row is kept only when its child count
        // matches; otherwise a new row is built.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == fields.length) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
            row.setMinimumHeight(height);
            for (int i = 0; i < fields.length; i++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                // Width 0 with weight 1 splits the row evenly among the columns.
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        JSONObject item = getItem(position);
        for (int i = 0; i < fields.length; i++) {
            TextView cell = (TextView) row.getChildAt(i);
            // A missing tag gives null, which is shown as "--" below.
            String value = item.getAsString(fields[i]);
            // Only the order list's type column is translated; holdings have no such column.
            if (!isHoldings && "261".equals(fields[i])) {
                value = typeText(value);
            }
            cell.setText(value == null ? "--" : value);
            cell.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        }
        return row;
    }
}
