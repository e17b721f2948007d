/*
 * Popup list of price types for option orders. resetMarket picks the market's label array,
 * optionally drops the first three entries, and rebuilds the single-choice list. A row tap records
 * the row, sends the label to the page handler and closes the popup. currentSelected is a row
 * index in the shown list, so it survives a market switch only while it is still in range.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Price-type chooser of option orders. The list depends on the market (Shenzhen options 1021/1091
 * have their own market-order types); choosing a row sends message 100010 with the label under
 * "sjlx" to the page handler. The first three types (对手价, 最新价, 挂单价) are quote-based limit
 * prices and their mode equals their index.
 */
public class PbQqSJPopWindow extends PopupWindow {

    public static final int MSG_PRICE_TYPE_SELECTED = 100010;

    /**
     * The label arrays and mode arrays are paired by index, so the two arrays of a market must
     * keep equal length and order.
     */
    public static String[] sKjbjTypesSH = {"对手价", "最新价", "挂单价", "市价剩余转限价", "市价剩余撤销", "全额成交或撤销"};
    public static int[] sKjbjModeSH = {0, 1, 2, 5, 6, 7};
    public static String[] sKjbjTypesSZ = {"对手价", "最新价", "挂单价", "对手方最优价", "本方最优价",
            "即时成交剩余撤销", "五档即成剩撤", "全额成交或撤销"};
    public static int[] sKjbjModeSZ = {0, 1, 2, 15, 16, 17, 18, 19};

    private final Activity activity;
    private final Handler handler;
    private final ListView listView;
    /**
     * When false, shown row n corresponds to entry n + 3 of the full arrays.
     */
    private final boolean showQuoteTypes;
    private String[] types;
    /**
     * Row index in the shown list, not a mode value.
     */
    private int currentSelected = 0;

    /**
     * @param showQuoteTypes false leaves out the three quote-based types (only market types)
     */
    public PbQqSJPopWindow(Activity activity, View.OnClickListener caller, int marketId, Handler handler, boolean showQuoteTypes) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
        this.showQuoteTypes = showQuoteTypes;
        listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            currentSelected = position;
            // The message carries the label text under "sjlx", not a mode. It is sent only if a
            // handler exists; the popup closes either way.
            Message msg = Message.obtain(handler, MSG_PRICE_TYPE_SELECTED);
            Bundle bundle = new Bundle();
            bundle.putString("sjlx", types[position]);
            msg.setData(bundle);
            if (handler != null) {
                handler.sendMessage(msg);
            }
            dismiss();
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        resetMarket(marketId);
    }

    /**
     * Shows the types of the given market.
     */
    public void resetMarket(int marketId) {
        String[] all = (marketId == 1021 || marketId == 1091) ? sKjbjTypesSZ : sKjbjTypesSH;
        if (showQuoteTypes) {
            types = all;
        } else {
            // Example: the SZ list of 8 entries becomes 5, starting at 对手方最优价.
            types = new String[all.length - 3];
            System.arraycopy(all, 3, types, 0, types.length);
        }
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, types));
        // A selection still in range is kept. Example: row 6 of the SZ list on switching to SH
        // with 6 rows falls back to row 0.
        setCurrentSelected(currentSelected < types.length ? currentSelected : 0);
    }

    public void setCurrentSelected(int index) {
        currentSelected = index;
        // An out-of-range index is stored but no row is checked.
        if (index >= 0 && index < types.length) {
            listView.setItemChecked(index, true);
        }
    }

    public void initSelected() {
        setCurrentSelected(0);
    }
}
