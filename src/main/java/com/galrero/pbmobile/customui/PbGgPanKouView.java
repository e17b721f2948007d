/*
 * The whole grid is built once in the constructor, from one of two parallel pairs of id and label
 * arrays chosen by isOption. updateData fills only the value cells. The four capital views exist
 * only when isOption is false, where they form one extra row. initViewColors themes the labels and
 * those capital cells. The other value cells get their colour per field on every update.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Full quote panel ("盘口") of a contract: label/value pairs two per row. A stock shows its price,
 * volume and base-info fields (turnover, P/E, P/B, capital); an option shows its price fields, open
 * interest, strike, expiry and the values computed against its underlying (intrinsic and time
 * value, premium, leverage, implied volatility and the Greeks).
 */
public class PbGgPanKouView extends ScrollView {

    /**
     * Each id pairs with the label at the same index, so the id and label arrays must keep the
     * same length and order; with 19 stock fields, the last row holds one pair.
     */
    private static final int[] STOCK_FIELDS = {5, 17, 24, 2, 1, 3, 4, 18, 25, 6, 7, 8, 70, 71, 40, 41, 15, 16, 26};
    private static final String[] STOCK_LABELS = {"最新", "涨跌", "涨幅", "今开", "昨收", "最高", "最低", "均价", "振幅",
            "成交量", "成交额", "现手", "涨停", "跌停", "委比", "委差", "换手率", "市盈率", "市净率"};
    private static final int[] OPTION_FIELDS = {5, 17, 24, 2, 19, 3, 4, 6, 305, 307, 308, 300, 303, 301, 304, 319, 320, 314, 315, 316, 318, 317};
    private static final String[] OPTION_LABELS = {"最新", "涨跌", "涨幅", "今开", "昨结", "最高", "最低", "成交量", "持仓量",
            "行权价", "到期日", "内在价值", "时间价值", "溢价率", "杠杆比率", "实际杠杆", "隐含波动率", "Delta", "Gamma", "Theta", "Vega", "Rho"};

    private final boolean isOption;
    private final int[] fields;
    private final TextView[] labels;
    private final TextView[] values;
    private TextView capitalLabel, capitalValue, flowLabel, flowValue;

    public PbGgPanKouView(Context context, boolean isOption) {
        super(context);
        this.isOption = isOption;
        fields = isOption ? OPTION_FIELDS : STOCK_FIELDS;
        String[] names = isOption ? OPTION_LABELS : STOCK_LABELS;
        labels = new TextView[fields.length];
        values = new TextView[fields.length];
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        column.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout row = null;
        for (int i = 0; i < fields.length; i++) {
            // A new row starts at every even index, so pairs 0 and 1 share a row, 2 and 3 the
            // next, and so on; row is set before the first cell because i starts at 0.
            if (i % 2 == 0) {
                row = newRow(column);
            }
            labels[i] = cell(row, names[i], Gravity.LEFT);
            values[i] = cell(row, "--", Gravity.RIGHT);
        }
        if (!isOption) {
            row = newRow(column);
            capitalLabel = cell(row, "总股本", Gravity.LEFT);
            capitalValue = cell(row, "--", Gravity.RIGHT);
            flowLabel = cell(row, "流通股", Gravity.LEFT);
            flowValue = cell(row, "--", Gravity.RIGHT);
        }
        addView(column);
        initViewColors();
    }

    private LinearLayout newRow(LinearLayout column) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        row.setPadding(0, pad, 0, pad);
        column.addView(row);
        return row;
    }

    private TextView cell(LinearLayout row, String text, int gravity) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(gravity);
        // The 8 px side padding is in raw pixels and is not scaled by density.
        tv.setPadding(8, 0, 8, 0);
        row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    public void initViewColors() {
        PbThemeManager tm = PbThemeManager.getInstance();
        setBackgroundColor(tm.getColorById("c_4_1"));
        // Only labels and the capital cells are themed here; the other value colours depend on
        // each field and change only in updateData.
        for (TextView tv : labels) {
            tv.setTextColor(tm.getColorById("c_1_7"));
        }
        if (!isOption) {
            capitalLabel.setTextColor(tm.getColorById("c_1_7"));
            flowLabel.setTextColor(tm.getColorById("c_1_7"));
            capitalValue.setTextColor(tm.getColorById("c_1_6"));
            flowValue.setTextColor(tm.getColorById("c_1_6"));
        }
    }

    /**
     * @param record     the contract
     * @param underlying the option's underlying (null for stocks)
     * @param baseInfo   the stock's base info (null for options)
     */
    public void updateData(PbStockRecord record, PbStockRecord underlying, PbStockBaseInfoRecord baseInfo) {
        // A null record leaves every value as it was, so the panel keeps the last data shown.
        if (record == null) {
            return;
        }
        for (int i = 0; i < fields.length; i++) {
            int id = fields[i];
            String text;
            // Ids 15, 16 and 26 are read with the base info record and all other ids with the
            // underlying; in the stock list they pair with the last three labels.
            if (id == 15 || id == 16 || id == 26) {
                text = PbViewTools.getStringByFieldID(record, baseInfo, id);
            } else {
                text = PbViewTools.getStringByFieldID(record, id, underlying);
            }
            values[i].setText(text);
            // The value colour always comes from the record, even for the fields read with the
            // base info.
            values[i].setTextColor(PbViewTools.getColorByFieldID(record, id));
        }
        if (!isOption) {
            // With no base info, both capital cells show "--".
            capitalValue.setText(baseInfo == null ? "--" : volumeText(baseInfo.TotalCapital));
            flowValue.setText(baseInfo == null ? "--" : volumeText(baseInfo.FlowCapital));
        }
    }

    /**
     * A count is scaled to 亿 (1e8) or 万 (1e4) with two decimals; e.g. 123456789 gives "1.23亿",
     * 56789 gives "5.68万", 999 gives "999", and 0 or less gives "--".
     */
    private static String volumeText(double v) {
        if (v <= 0) {
            return "--";
        }
        if (v >= 1e8) {
            return String.format("%.2f亿", v / 1e8);
        }
        if (v >= 1e4) {
            return String.format("%.2f万", v / 1e4);
        }
        return String.format("%.0f", v);
    }
}
