/*
 * Lists option contracts for choosing, one two-line row per contract. Each row is filled from the
 * live option quote when one is found, and from the code info when not. The second line joins the
 * code and the latest price as the two flags ask, and is hidden when empty. Rows are rebuilt in
 * code or reused from convertView.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Options to choose from: the contract name, and with showCode its code; with showLastPrice the
 * latest price from the quotes.
 */
public class PbQQTradeSearchOptionListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference, not copied, so the owner must call notifyDataSetChanged after changing
     * it; null gives an empty list.
     */
    private final ArrayList<PbCodeInfo> options;
    private final boolean showLastPrice;
    private final boolean showCode;

    public PbQQTradeSearchOptionListAdapter(Context context, ArrayList<PbCodeInfo> options, boolean showLastPrice, boolean showCode) {
        this.context = context;
        this.options = options;
        this.showLastPrice = showLastPrice;
        this.showCode = showCode;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public PbCodeInfo getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView nameView;
        TextView codeView;
        // Reuse depends on the child order built below: name at 0, code line at 1.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            nameView = (TextView) row.getChildAt(0);
            codeView = (TextView) row.getChildAt(1);
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            codeView = new TextView(context);
            codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(nameView);
            row.addView(codeView);
        }
        PbCodeInfo info = getItem(position);
        PbStockRecord record = new PbStockRecord();
        // A fresh record is filled from the option quotes; false means no quote, and then no price
        // is shown.
        boolean found = PbHQDataManager.getInstance().getHQData_QQ().getData(record, info.MarketID, info.ContractID, false);
        // A quote name that is null or empty falls back to the code info's name. If both are null,
        // the contract id is shown.
        String name = found && record.ContractName != null && !record.ContractName.isEmpty() ? record.ContractName : info.ContractName;
        nameView.setText(name == null ? info.ContractID : name);
        nameView.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        StringBuilder second = new StringBuilder();
        if (showCode) {
            second.append(info.ContractID);
        }
        // The price is added only when a quote was found, separated by two spaces when the code is
        // already there.
        if (showLastPrice && found) {
            second.append(second.length() > 0 ? "  " : "").append(com.galrero.uimanager.data.tools.PbViewTools.getStringByFieldID(record, 5));
        }
        codeView.setText(second);
        // With both flags off, or with the price alone and no quote, the second line is removed
        // from the layout.
        codeView.setVisibility(second.length() > 0 ? View.VISIBLE : View.GONE);
        codeView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        return row;
    }
}
