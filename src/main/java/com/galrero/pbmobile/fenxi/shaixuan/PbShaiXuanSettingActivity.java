/*
 * Builds a form of five labeled spinners in code, fills it from the stored condition string and
 * writes it back on save. The underlying spinner lists 全部标的 first and then each underlying from
 * the option quote data, so spinner position i + 1 maps to index i of underlyings. load reads the
 * '|' fields by position and clamps or matches each to a spinner position, and save joins the
 * current selections back in the same field order before storing them, setting the result and
 * finishing.
 */
package com.galrero.pbmobile.fenxi.shaixuan;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;

import java.util.ArrayList;

/**
 * Condition of the option screener: underlying, expiry period, expected change of the underlying,
 * leverage and activity. "Save" writes the condition as the seven '|' fields the screener reads
 * (pref "hq_query_condition") and returns result 1234 so the screener reloads.
 */
public class PbShaiXuanSettingActivity extends PbBaseActivity {

    private static final String KEY = "hq_query_condition";
    /** Period as the screener reads it: 0-2 a rise, 3-5 a fall, each over the near, next and far month. */
    private static final String[] PERIODS = {"看涨·近月", "看涨·次月", "看涨·远月", "看跌·近月", "看跌·次月", "看跌·远月"};
    /**
     * Stored change amounts, aligned by index with ZDF_NAMES: position 1 saves 0.1 and shows 10%.
     */
    private static final float[] ZDFS = {0.05f, 0.1f, 0.2f};
    private static final String[] ZDF_NAMES = {"5%", "10%", "20%"};
    /**
     * Position 3, 不限, is the default when nothing is saved.
     */
    private static final String[] LEVERS = {"低杠杆", "中杠杆", "高杠杆", "不限"};
    private static final String[] VITALITIES = {"不限", "活跃"};

    /**
     * Holds only real underlyings, without the 全部标的 entry, hence the offset of one from the
     * spinner.
     */
    private final ArrayList<PbCodeInfo> underlyings = new ArrayList<>();
    private Spinner underlyingSpinner, periodSpinner, zdfSpinner, leverSpinner, vitalitySpinner;

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        ArrayList<String> names = new ArrayList<>();
        names.add("全部标的");
        ArrayList<PbCodeInfo> list = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal();
        // Without quote data only 全部标的 is offered, and a saved underlying cannot be reselected.
        if (list != null) {
            for (PbCodeInfo code : list) {
                underlyings.add(code);
                names.add(code.ContractName);
            }
        }
        underlyingSpinner = addRow(root, "标的", names.toArray(new String[0]));
        periodSpinner = addRow(root, "预期方向", PERIODS);
        zdfSpinner = addRow(root, "预期幅度", ZDF_NAMES);
        leverSpinner = addRow(root, "杠杆", LEVERS);
        vitalitySpinner = addRow(root, "活跃度", VITALITIES);
        Button save = new Button(this);
        save.setText("确定");
        save.setOnClickListener(v -> save());
        root.addView(save);
        setContentView(root);
        // Runs after all spinners exist, since it sets their selections.
        load();
    }

    private Spinner addRow(LinearLayout root, String label, String[] items) {
        LinearLayout row = new LinearLayout(this);
        TextView tv = new TextView(this);
        tv.setText(label);
        row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Spinner spinner = new Spinner(this);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items));
        // Weights 1 and 2 give the label one third of the row and the spinner two thirds.
        row.addView(spinner, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        root.addView(row);
        return spinner;
    }

    private void load() {
        String saved = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), KEY, "");
        // With nothing saved every spinner stays at position 0 except leverage, which starts at
        // 不限.
        if (saved.isEmpty()) {
            leverSpinner.setSelection(3);
            return;
        }
        // Fields are read by their 1-based position: 1 code, 2 market, 4 period, 5 change, 6
        // leverage, 7 activity; field 3, the name, is ignored on load.
        String id = PbSTD.GetValue(saved, 1, '|');
        int market = PbSTD.StringToInt(PbSTD.GetValue(saved, 2, '|'));
        for (int i = 0; i < underlyings.size(); i++) {
            // Both code and market must match; if none does, the spinner stays on 全部标的.
            if (underlyings.get(i).ContractID.equals(id) && underlyings.get(i).MarketID == market) {
                underlyingSpinner.setSelection(i + 1);
            }
        }
        // The period is clamped into 0 to 5, e.g. a stored 9 selects 看跌·远月 and -1 selects 看涨·近月.
        periodSpinner.setSelection(Math.min(Math.max(PbSTD.StringToInt(PbSTD.GetValue(saved, 4, '|')), 0), PERIODS.length - 1));
        float zdf = PbSTD.StringToValue(PbSTD.GetValue(saved, 5, '|'));
        for (int i = 0; i < ZDFS.length; i++) {
            // Compared with a tolerance because the value comes back from text as a float; an
            // unmatched value leaves the spinner on 5%.
            if (Math.abs(ZDFS[i] - zdf) < 1e-6) {
                zdfSpinner.setSelection(i);
            }
        }
        leverSpinner.setSelection(Math.min(Math.max(PbSTD.StringToInt(PbSTD.GetValue(saved, 6, '|')), 0), LEVERS.length - 1));
        vitalitySpinner.setSelection(Math.min(Math.max(PbSTD.StringToInt(PbSTD.GetValue(saved, 7, '|')), 0), VITALITIES.length - 1));
    }

    private void save() {
        int u = underlyingSpinner.getSelectedItemPosition();
        String id = "All", name = "全部标的";
        // With 全部标的 chosen, the id All and market 0 are written.
        short market = 0;
        if (u > 0) {
            PbCodeInfo code = underlyings.get(u - 1);
            id = code.ContractID;
            name = code.ContractName;
            market = code.MarketID;
        }
        // Example: all underlyings, 看跌·近月, 10%, 不限 and 活跃 give All|0|全部标的|3|0.1|3|1.
        String value = id + "|" + market + "|" + name + "|" + periodSpinner.getSelectedItemPosition() + "|"
                + ZDFS[zdfSpinner.getSelectedItemPosition()] + "|" + leverSpinner.getSelectedItemPosition() + "|"
                + vitalitySpinner.getSelectedItemPosition();
        PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), KEY, value);
        setResult(PbShaixuanFragment.REQUEST_CODE);
        finish();
    }
}
