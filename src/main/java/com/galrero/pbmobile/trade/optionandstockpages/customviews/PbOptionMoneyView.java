/*
 * Shows two account fund figures, available funds and risk, each as a label and an amount. At
 * construction it fills zjRecords with record definitions (a title plus up to two field keys)
 * taken from the current trade data's m_ZJDataList. If that shared list is empty, it first fills
 * it from the money_wt section of the trade config ini, or from two built-in defaults.
 * updateZJView then reads the latest money JSON from the trade data and writes each record's title
 * and looked-up value into the matching label and amount views.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 资金信息视图
 */
public class PbOptionMoneyView extends FrameLayout {
    private Context context;
    /**
     * Holds its own references to the records gathered at construction, so records added to
     * m_ZJDataList afterwards do not reach this view.
     */
    private ArrayList<PbTradeZJRecord> zjRecords = new ArrayList<>();
    private TextView availableFundsLabel;
    private TextView availableFundsAmount;
    private TextView riskLabel;
    private TextView riskAmount;

    /**
     * labelViews[i] and amountViews[i] pair with zjRecords[i]: index 0 is available funds and
     * index 1 is risk.
     */
    private TextView[] labelViews;
    private TextView[] amountViews;

    public PbOptionMoneyView(@NonNull Context context) {
        this(context, null);
    }

    public PbOptionMoneyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PbOptionMoneyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View view = View.inflate(context, R.layout.pb_option_trade_money_view, null);
        addView(view);
        initViews();
    }

    private void initViews() {
        availableFundsLabel = findViewById(R.id.pb_jy_qq_kyzj);
        availableFundsAmount = findViewById(R.id.pb_jy_qq_kyzj_amount);
        riskLabel = findViewById(R.id.pb_jy_qq_fxd);
        riskAmount = findViewById(R.id.pb_jy_qq_fxd_amount);

        labelViews = new TextView[]{availableFundsLabel, riskLabel};
        amountViews = new TextView[]{availableFundsAmount, riskAmount};

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // With no current trade data, zjRecords stays empty, so later updates write no labels or
        // amounts.
        if (tradeData == null) {
            return;
        }
        // A list that is already filled is reused as is, so the config is parsed only while the
        // shared list is empty.
        if (tradeData.m_ZJDataList != null && tradeData.m_ZJDataList.size() > 0) {
            zjRecords.addAll(tradeData.m_ZJDataList);
            return;
        }

        // 资金查询配置
        PbIniFile tradeIni = PbGlobalData.getInstance().getTradeCfgIni();
        String item = "";
        String title = "";
        // Reads keys item1 to itemN of money_wt, where N comes from icount; the default of 0 skips
        // the loop.
        int icount = tradeIni.ReadInt("money_wt", "icount", 0);

        for (int i = 0; i < icount; i++) {
            item = tradeIni.ReadString("money_wt", String.format("item%d", i + 1), "");
            if (item.isEmpty())
                continue;

            // Each item is a comma-separated line. Field 1 is the title and fields 2 and 3 are the
            // two keys; for example, an item with fields X,93 gives title X with only
            // mStepVaules[0] set to 93.
            title = PbSTD.GetValue(item, 1, ','); //字段名
            if (title.isEmpty())
                continue;

            PbTradeZJRecord record = new PbTradeZJRecord();
            record.mTitle = title;

            String key = PbSTD.GetValue(item, 2, ',');
            // A record with no keys is still kept so its title can show; its step values stay as
            // the new record left them.
            if (key.isEmpty()) {
                tradeData.m_ZJDataList.add(record);
                continue;
            }
            record.mStepVaules[0] = PbSTD.StringToInt(key);

            key = PbSTD.GetValue(item, 3, ',');
            if (key.isEmpty()) {
                tradeData.m_ZJDataList.add(record);
                continue;
            }
            record.mStepVaules[1] = PbSTD.StringToInt(key);

            tradeData.m_ZJDataList.add(record);
        }

        // If the config gave nothing usable, two built-in records are used: available funds with
        // keys 93 and -1, and risk with keys 345 and 107.
        if (tradeData.m_ZJDataList.size() <= 0) {
            String titles[] = {"可用资金", "风险度"};
            int keys1[] = {93, 345};
            int keys2[] = {-1, 107};
            for (int i = 0; i < titles.length; i++) {
                PbTradeZJRecord record = new PbTradeZJRecord();
                record.mTitle = titles[i];
                record.mStepVaules[0] = keys1[i];
                record.mStepVaules[1] = keys2[i];

                tradeData.m_ZJDataList.add(record);
            }
        }

        // Same step as the early return above: the view keeps its own list of what the shared list
        // now holds.
        zjRecords.addAll(tradeData.m_ZJDataList);

    }

    /**
     * Refreshes the labels and amounts from the trade data's money reply. There must be current
     * trade data when this is called. For each entry in the reply's data array it rewrites every
     * shown record, so with several entries the last one decides what stays on screen.
     */
    public void updateZJView() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject moneyObj = tradeData.GetMoney_ORI();
        // With no money reply yet, the views keep whatever they showed before.
        if (moneyObj == null) {
            return;
        }

        JSONArray datas = (JSONArray) moneyObj.get("data");
        if (datas != null) {
            int count = datas.size();
            for (int i = 0; i < count; i++) {
                JSONObject obj = (JSONObject) datas.get(i);

                // With only one record, the risk label and amount are left untouched.
                for (int j = 0; j < zjRecords.size() && j < labelViews.length; j++) {
                    PbTradeZJRecord record = zjRecords.get(j);
                    // The index j goes into two-element arrays, so records past the second are
                    // not shown.
                    TextView labelView = labelViews[j];
                    labelView.setText(record.mTitle + ":");
                    TextView amountView = amountViews[j];
                    // Looks the value up in this entry using both of the record's keys; a null
                    // result shows as --.
                    String element = PbTradeData.GetFieldValueStringWithBackup(record.mStepVaules[0], record.mStepVaules[1], obj);
                    if (element != null) {
                        amountView.setText(element);
                    } else {
                        amountView.setText("--");
                    }
                }
            }
        } else {
            // With no data array, both amounts show --, and the labels are not changed here.
            availableFundsAmount.setText("--");
            riskAmount.setText("--");
        }
    }
}
