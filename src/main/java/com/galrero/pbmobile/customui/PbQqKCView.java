/*
 * Shows the open orders taken from the current trade data and turns user actions into messages for
 * the page handler. updateData replaces the order array, trims a stale selection and refreshes the
 * list. A row tap stores the row and the order's field "63", redraws the highlight and sends the
 * row index. Each button counts, at click time, the orders it concerns and sends that count. The
 * adapter reads the same orders array and the selected row on every bind.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Cancellable-orders tab of the option order page: the open orders of the current account
 * (name, side, price, remaining volume, status) and the buttons cancel all / buys / sells. A row
 * tap selects the order and asks the page (message 100011, arg1 = row) to confirm its cancel; the
 * buttons send 100015 / 100013 / 100014 with the number of orders concerned.
 */
public class PbQqKCView extends LinearLayout {

    /**
     * Message what codes received by the page handler; arg1 carries a row index or an order count.
     */
    private static final int MSG_CANCEL_ONE = 100011;
    private static final int MSG_CANCEL_BUY = 100013;
    private static final int MSG_CANCEL_SELL = 100014;
    private static final int MSG_CANCEL_ALL = 100015;

    private final Handler handler;
    private final PbOverScrollListView listView;
    private final OrderAdapter adapter = new OrderAdapter();
    /**
     * Cancel-all, cancel-buys and cancel-sells buttons, in the order of labels and modes below.
     */
    private final Button[] buttons = new Button[3];
    /**
     * Never null: it starts empty and updateData substitutes an empty array when no data is
     * available.
     */
    private JSONArray orders = new JSONArray();
    private String selectedTradeCode;
    /**
     * Index of the highlighted row, or -1 for none.
     */
    private int selectedPosition = -1;

    public PbQqKCView(Activity activity, Handler handler) {
        super(activity);
        this.handler = handler;
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        String[] labels = {"全撤", "撤买", "撤卖"};
        // Paired with labels by index, so reordering one array without the other changes which
        // message a button sends.
        final int[] modes = {MSG_CANCEL_ALL, MSG_CANCEL_BUY, MSG_CANCEL_SELL};
        for (int i = 0; i < 3; i++) {
            final int mode = modes[i];
            buttons[i] = new Button(activity);
            buttons[i].setText(labels[i]);
            // The count is computed when the button is clicked, so it reflects the orders of the
            // last updateData.
            buttons[i].setOnClickListener(v -> send(mode, countOrders(mode)));
            bar.addView(buttons[i], new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(bar);
        listView = new PbOverScrollListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectedPosition = position;
            // Keeps the tapped order's field "63", so getCurrentSelectOptionTradeCode still
            // answers after the list is reloaded.
            selectedTradeCode = ((JSONObject) orders.get(position)).getAsString("63");
            adapter.notifyDataSetChanged();
            send(MSG_CANCEL_ONE, position);
        });
        // Zero height with weight 1 makes the list take all height left below the button bar.
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        initViewColors();
    }

    private void send(int what, int arg1) {
        // With no handler the action does nothing.
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.arg1 = arg1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Cancel-all counts every order. Any other mode compares field "112" with "0" for buys and
     * with "1" otherwise. Example: side values "0","1","0" give 2 buys, 1 sell and 3 in all.
     */
    private int countOrders(int mode) {
        if (mode == MSG_CANCEL_ALL) {
            return orders.size();
        }
        String side = mode == MSG_CANCEL_BUY ? "0" : "1";
        int count = 0;
        for (Object o : orders) {
            if (side.equals(((JSONObject) o).getAsString("112"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reloads the open orders; returns their number.
     */
    public int updateData() {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONArray list = data == null ? null : data.GetDRWT_CD();
        orders = list == null ? new JSONArray() : list;
        // A selected row past the new end is dropped. Example: row 4 selected and 3 orders left
        // gives -1. The stored trade code is kept, though.
        if (selectedPosition >= orders.size()) {
            selectedPosition = -1;
        }
        adapter.notifyDataSetChanged();
        return orders.size();
    }

    public PbOverScrollListView getOverScrollListView() {
        return listView;
    }

    public String getCurrentSelectOptionTradeCode() {
        return selectedTradeCode;
    }

    public void resetSelectOption() {
        // Clearing both the code and the row, then only redrawing, keeps the current orders.
        selectedTradeCode = null;
        selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }

    public void resetSelectOptionAndRefresh() {
        selectedTradeCode = null;
        selectedPosition = -1;
        // Same reset but also reloads the orders before redrawing.
        updateData();
    }

    public void initViewColors() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        // Rows read their colours from the theme in getView, so redrawing them applies a new
        // theme.
        adapter.notifyDataSetChanged();
    }

    private class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView[] cells;
            // Row cells are built once per recycled view and kept in its tag, so later binds only
            // reset their text and colours.
            if (convertView == null) {
                LinearLayout row = new LinearLayout(getContext());
                // 10 dp converted to pixels by the screen density.
                int pad = (int) (10 * getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                cells = new TextView[4];
                for (int i = 0; i < 4; i++) {
                    cells[i] = new TextView(getContext());
                    cells[i].setGravity(i == 0 ? Gravity.LEFT : Gravity.CENTER);
                    // Weights 2:1:1:1 give the name column twice the width of each other column.
                    row.addView(cells[i], new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 2 : 1));
                }
                row.setTag(cells);
                convertView = row;
            } else {
                cells = (TextView[]) convertView.getTag();
            }
            JSONObject order = (JSONObject) orders.get(position);
            // Field "112" equal to "0" marks a buy; every other value is shown as a sell.
            boolean buy = "0".equals(order.getAsString("112"));
            // Difference of fields "130" and "113", truncated to int. Example: 10 and 3 give 7.
            int left = (int) (PbSTD.StringToValue(order.getAsString("130")) - PbSTD.StringToValue(order.getAsString("113")));
            PbThemeManager tm = PbThemeManager.getInstance();
            cells[0].setText(PbDataTools.getOptionNameForTrade(order));
            cells[1].setText(buy ? "买" : "卖");
            // Price and that difference on two lines of one cell.
            cells[2].setText(order.getAsString("129") + "\n" + left);
            String status = order.getAsString("157");
            cells[3].setText(status == null ? "" : status);
            int text = tm.getColorById("c_1_6");
            cells[0].setTextColor(text);
            cells[1].setTextColor(buy ? tm.getUpColor() : tm.getDownColor());
            cells[2].setTextColor(text);
            cells[3].setTextColor(text);
            // Colour 0 clears the highlight; it must be set on every bind because a recycled row
            // may have been the selected one.
            convertView.setBackgroundColor(position == selectedPosition ? tm.getColorById("c_4_12") : 0);
            return convertView;
        }
    }
}
