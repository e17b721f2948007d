/*
 * The view keeps its own copy of the deal list. updateData refills that copy and refreshes the
 * rows. Each row is built once in code, with four weighted cells kept in the row's tag and
 * refilled when the row is reused. Colours are read from the theme each time a row is bound, so
 * initViewColors only sets the background and rebinds the rows.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Full deal list ("明细"): time, price, volume and open/close flag of each deal, coloured like the
 * five-level deal rows (a row colour of 0 uses the theme's text colour).
 */
public class PbGgMxView extends ListView {

    private final ArrayList<PbCJListData> deals = new ArrayList<>();
    private final DealAdapter adapter = new DealAdapter();

    public PbGgMxView(Context context) {
        super(context);
        setAdapter(adapter);
        setDivider(null);
        initViewColors();
    }

    /**
     * The caller's list is copied, so later changes to it appear only after another updateData;
     * null empties the view.
     */
    public void updateData(ArrayList<PbCJListData> list) {
        deals.clear();
        if (list != null) {
            deals.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinds the rows from the deals already copied in; no new data is read.
     */
    public void notifydatasetchanged() {
        adapter.notifyDataSetChanged();
    }

    public void initViewColors() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        adapter.notifyDataSetChanged();
    }

    private class DealAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return deals.size();
        }

        @Override
        public Object getItem(int position) {
            return deals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView[] cells;
            if (convertView == null) {
                LinearLayout row = new LinearLayout(getContext());
                int pad = (int) (6 * getResources().getDisplayMetrics().density);
                row.setPadding(pad * 2, pad, pad * 2, pad);
                cells = new TextView[4];
                for (int i = 0; i < 4; i++) {
                    cells[i] = new TextView(getContext());
                    cells[i].setGravity(i == 0 ? Gravity.LEFT : i == 3 ? Gravity.RIGHT : Gravity.CENTER);
                    row.addView(cells[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                // The cell array is kept in the row's tag, so a recycled row is refilled without
                // creating its views again.
                row.setTag(cells);
                convertView = row;
            } else {
                cells = (TextView[]) convertView.getTag();
            }
            PbCJListData deal = deals.get(position);
            int t = deal.time;
            // time is read as HHMMSS digits; e.g. 93015 gives 09:30:15.
            cells[0].setText(String.format("%02d:%02d:%02d", t / 10000, t / 100 % 100, t % 100));
            cells[1].setText(deal.now);
            // A negative volume shows "--", and a null open/close flag shows an empty cell.
            cells[2].setText(deal.xianshou < 0 ? "--" : String.valueOf(deal.xianshou));
            cells[3].setText(deal.kaiping == null ? "" : deal.kaiping);
            int text = PbThemeManager.getInstance().getColorById("c_1_6");
            cells[0].setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            // The time cell always takes c_1_7; price uses the deal's color, while the volume and
            // flag cells share tradeDirectColor.
            cells[1].setTextColor(deal.color != 0 ? deal.color : text);
            cells[2].setTextColor(deal.tradeDirectColor != 0 ? deal.tradeDirectColor : text);
            cells[3].setTextColor(deal.tradeDirectColor != 0 ? deal.tradeDirectColor : text);
            return convertView;
        }
    }
}
