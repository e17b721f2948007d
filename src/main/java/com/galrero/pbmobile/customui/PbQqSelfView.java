/*
 * Lists the watch-list entries whose market is an option market and forwards taps to the page
 * handler. updateAllData rebuilds the filtered list from the self-stock manager and refreshes the
 * list view. Each bind looks up the option's current quote record, so notifyDataSetChanged alone
 * redraws prices without reloading the list. The handler receives only a position; it must resolve
 * it against the same filtered order.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Watch-list tab of the option order page: the options among the self stocks with last price and
 * change percent. A tap asks the page (message 100020, arg1 = index among these options) to take
 * the option into the order form.
 */
public class PbQqSelfView extends LinearLayout {

    private static final int MSG_SELECT_SELF_OPTION = 100020;

    private final Handler handler;
    private final PbOverScrollListView listView;
    /**
     * Only the option entries of the self-stock list, in its order; tap positions index into this
     * list.
     */
    private final ArrayList<PbCodeInfo> options = new ArrayList<>();
    private final SelfAdapter adapter = new SelfAdapter();

    public PbQqSelfView(Activity activity, Handler handler) {
        super(activity);
        this.handler = handler;
        setOrientation(VERTICAL);
        listView = new PbOverScrollListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // With no handler a tap does nothing.
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage(MSG_SELECT_SELF_OPTION);
                // Index within the filtered options, not within the whole self-stock list.
                msg.arg1 = position;
                this.handler.sendMessage(msg);
            }
        });
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViewColors();
    }

    /**
     * Reloads the option self stocks; returns their number.
     */
    public int updateAllData() {
        // Cleared first so repeated calls do not duplicate entries.
        options.clear();
        for (PbCodeInfo code : PbSelfStockManager.getInstance().getSelfStockList()) {
            // Only codes whose MarketID passes isStockQiQuan are kept.
            if (PbDataTools.isStockQiQuan(code.MarketID)) {
                options.add(code);
            }
        }
        adapter.notifyDataSetChanged();
        // Returns 0 when the watch list holds no options.
        return options.size();
    }

    public PbOverScrollListView getSelfListView() {
        return listView;
    }

    public void notifyDataSetChanged() {
        // Rebinds the visible rows, which re-reads each option's quote record.
        adapter.notifyDataSetChanged();
    }

    public void initViewColors() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        adapter.notifyDataSetChanged();
    }

    private class SelfAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView[] cells;
            // Cells are created once per recycled row and kept in its tag.
            if (convertView == null) {
                LinearLayout row = new LinearLayout(getContext());
                int pad = (int) (10 * getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                cells = new TextView[3];
                for (int i = 0; i < 3; i++) {
                    cells[i] = new TextView(getContext());
                    // The name is left-aligned; the two quote columns are right-aligned.
                    cells[i].setGravity(i == 0 ? Gravity.LEFT : Gravity.RIGHT);
                    row.addView(cells[i], new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 2 : 1));
                }
                row.setTag(cells);
                convertView = row;
            } else {
                cells = (TextView[]) convertView.getTag();
            }
            PbCodeInfo code = options.get(position);
            // A fresh record per bind, filled from the option quote data for this market and
            // contract.
            PbStockRecord record = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_QQ().getData(record, code.MarketID, code.ContractID, false);
            cells[0].setText(code.ContractName);
            cells[0].setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            // Field ids 5 and 24 give both the text and the colour of the two quote columns.
            cells[1].setText(PbViewTools.getStringByFieldID(record, 5));
            cells[1].setTextColor(PbViewTools.getColorByFieldID(record, 5));
            cells[2].setText(PbViewTools.getStringByFieldID(record, 24));
            cells[2].setTextColor(PbViewTools.getColorByFieldID(record, 24));
            return convertView;
        }
    }
}
