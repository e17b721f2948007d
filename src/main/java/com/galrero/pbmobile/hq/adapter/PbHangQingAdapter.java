/*
 * Shows name-table items as quote rows, reading each contract's current record from the
 * getHQData_Other quote cache each time a row is bound. quoteRow builds the row used here and by
 * PbGPListViewAdapter: a left-aligned name cell and two right-aligned value cells. The row keeps
 * its TextView array in the view tag for getView to fill.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Quote rows of a contract list: name and code, last price and change percent from the quote
 * cache.
 */
public class PbHangQingAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * This list is used as passed, with no copy, and a null list counts as empty.
     */
    private final ArrayList<PbNameTableItem> items;

    public PbHangQingAdapter(Activity activity, ArrayList<PbNameTableItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        convertView = quoteRow(activity, convertView);
        TextView[] cells = (TextView[]) convertView.getTag();
        PbNameTableItem item = items.get(position);
        // A new record is filled from the cache on every bind, so a row shows the cached quote as
        // of its latest getView.
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_Other().getData(record, item.MarketID, item.ContractID, false);
        cells[0].setText(item.ContractName + "\n" + item.ContractID);
        PbThemeManager.getInstance().setTextColor(cells[0], "c_1_6");
        // Cells 1 and 2 take fields 5 and 24, the same ids as the first and third columns of the
        // option lists, with their text and colours from PbViewTools.
        cells[1].setText(PbViewTools.getStringByFieldID(record, 5));
        cells[1].setTextColor(PbViewTools.getColorByFieldID(record, 5));
        cells[2].setText(PbViewTools.getStringByFieldID(record, 24));
        cells[2].setTextColor(PbViewTools.getColorByFieldID(record, 24));
        return convertView;
    }

    /** The row of a quote list (name, price, change), three cells kept in its tag; built when not recycled. */
    static View quoteRow(Context context, View convertView) {
        // Any non-null view is returned as it is, so convertView must come from a list whose rows
        // were all built here, or the TextView[] cast in getView fails.
        if (convertView != null) {
            return convertView;
        }
        LinearLayout row = new LinearLayout(context);
        // The padding is 10 dp converted to pixels. For example, density 3 gives 30 px on every
        // side.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        TextView[] cells = new TextView[3];
        for (int i = 0; i < 3; i++) {
            cells[i] = new TextView(context);
            cells[i].setTextSize(15);
            // Only the name cell is left-aligned; the two value cells are right-aligned.
            cells[i].setGravity(i == 0 ? Gravity.LEFT : Gravity.RIGHT);
            // Width 0 with weight 1 gives each of the three cells an equal third of the row.
            row.addView(cells[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        row.setTag(cells);
        return row;
    }
}
