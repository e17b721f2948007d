/*
 * Formats ranking rows of PbTopRankData into the three-cell quote row built by
 * PbHangQingAdapter.quoteRow. For each row it looks the contract up in its market's name table to
 * get the name, decimals and price rate. It then scales the raw integer price and compares it with
 * the last close, or with the last clear when the close is 0, to get the change and its colour.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Rows of a stock ranking (top risers/fallers): name and code from the name table, last price and
 * change percent against the last close, coloured up/down.
 */
public class PbGPListViewAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<PbTopRankData> rows;

    public PbGPListViewAdapter(Context context, ArrayList<PbTopRankData> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // quoteRow reuses any recycled view and builds a new one only for null; its tag is the
        // TextView[3] cast below.
        convertView = PbHangQingAdapter.quoteRow(context, convertView);
        TextView[] cells = (TextView[]) convertView.getTag();
        PbTopRankData data = rows.get(position);
        PbNameTableItem item = new PbNameTableItem();
        PbNameTable table = PbHQDataManager.getInstance().getNameTable(data.market);
        // These are the defaults when the name table lacks the contract: the code as the name, 2
        // decimals and a rate of 1000. With them a raw nLastPrice of 12340 shows as 12.34.
        String name = data.code;
        int decimal = 2;
        int rate = 1000;
        if (table != null && table.getItemData(item, data.market, data.code)) {
            name = item.ContractName;
            decimal = item.PriceDecimal;
            // A rate of 0 or less from the table becomes 1, so the price division never divides by
            // zero and shows the raw value.
            rate = item.PriceRate <= 0 ? 1 : item.PriceRate;
        }
        PbThemeManager tm = PbThemeManager.getInstance();
        cells[0].setText(name + "\n" + data.code);
        tm.setTextColor(cells[0], "c_1_6");
        int base = data.nLastClose != 0 ? data.nLastClose : data.nLastClear;
        // With no last price, both quote cells show -- in the neutral colour and no percent is
        // computed.
        if (data.nLastPrice == 0) {
            cells[1].setText("--");
            cells[2].setText("--");
            cells[1].setTextColor(tm.getColorById("c_1_6"));
            cells[2].setTextColor(tm.getColorById("c_1_6"));
            return convertView;
        }
        cells[1].setText(String.format("%." + decimal + "f", data.nLastPrice / (double) rate));
        // The percent uses the raw integers, so the rate cancels out. For example, last 10500 over
        // base 10000 gives 500*100.0/10000 = 5.00%.
        cells[2].setText(base == 0 ? "--" : String.format("%.2f%%", (data.nLastPrice - base) * 100.0 / base));
        // When the base is 0, any positive last price is coloured as up.
        int color = data.nLastPrice > base ? tm.getUpColor() : data.nLastPrice < base ? tm.getDownColor() : tm.getColorById("c_1_6");
        cells[1].setTextColor(color);
        cells[2].setTextColor(color);
        return convertView;
    }
}
