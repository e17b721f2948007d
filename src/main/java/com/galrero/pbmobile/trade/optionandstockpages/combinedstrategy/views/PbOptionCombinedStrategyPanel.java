/*
 * Base of the strategy panels. getView builds a vertical card once (info text, numeric quantity
 * field, action button) and caches it. setViewsWithJData fills it from a row, and the button's
 * submit checks the quantity and sends the subclass's request. getView must run before
 * setViewsWithJData, because filling is skipped while the views are missing and getView does not
 * fill them later.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

/**
 * A combined-strategy action panel shown over the page: what the action applies to, the quantity
 * (at most the available one) and the button that sends the action; mRequestCode is the number of
 * the request sent.
 */
abstract class PbOptionCombinedStrategyPanel {
    /**
     * -1 until a send, then whatever requestWT returned; each setViewsWithJData resets it, so a
     * code from an earlier row does not survive.
     */
    public int mRequestCode = -1;
    protected JSONObject jData;
    private View rootView;
    private TextView infoView;
    private EditText volumeEdit;
    private Button confirmButton;

    /** Lines describing jData. */
    protected abstract String describe(JSONObject data);

    /** The quantity that can be acted on. */
    protected abstract int availableVolume(JSONObject data);

    protected abstract String actionText();

    protected abstract int functionNo();

    /** Request fields besides the quantity ("130") and the shareholder account ("52"). */
    protected abstract JSONObject buildRequest(JSONObject data);

    public View getView(Context context) {
        if (rootView == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Twelve density-independent pixels: at a density of 3.0 this is 36 pixels.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
            infoView = new TextView(context);
            infoView.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
            layout.addView(infoView);
            volumeEdit = new EditText(context);
            volumeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            volumeEdit.setHint("数量");
            layout.addView(volumeEdit);
            confirmButton = new Button(context);
            confirmButton.setText(actionText());
            // The card is built once, so actionText is read a single time and a later change to it
            // is never shown.
            confirmButton.setOnClickListener(v -> submit(v.getContext()));
            layout.addView(confirmButton);
            rootView = layout;
        }
        return rootView;
    }

    public void setViewsWithJData(JSONObject data) {
        jData = data;
        mRequestCode = -1;
        if (infoView == null || data == null) {
            return;
        }
        infoView.setText(describe(data));
        // The quantity starts at the full available amount. Re-enabling the button undoes the
        // disable left by a previous successful send.
        volumeEdit.setText(String.valueOf(availableVolume(data)));
        confirmButton.setEnabled(true);
    }

    private void submit(Context context) {
        if (jData == null) {
            Toast.makeText(context, "参数有误", Toast.LENGTH_SHORT).show();
            return;
        }
        int volume = PbSTD.StringToInt(volumeEdit.getText().toString());
        // The quantity must be from 1 to the available amount: with 10 available, 0 or 12 is
        // rejected with "数量须在1到10之间" and nothing is sent.
        if (volume <= 0 || volume > availableVolume(jData)) {
            Toast.makeText(context, "数量须在1到" + availableVolume(jData) + "之间", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject request = buildRequest(jData);
        // The quantity is added after buildRequest, so it overwrites any "130" the subclass set.
        request.put("130", String.valueOf(volume));
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        String market = request.getAsString("54");
        // The account is added only when a trade session exists and the request carries a market
        // under "54"; otherwise the request goes out without "52".
        if (tradeData != null && !TextUtils.isEmpty(market)) {
            request.put("52", tradeData.GetGDZHFromMarket(market, ""));
        }
        mRequestCode = PbOptionCombinedStrategyUtils.requestWT(functionNo(), request);
        // A negative code means nothing went out, so the button stays enabled for a retry. A
        // success disables it to block a second send of the same request.
        if (mRequestCode < 0) {
            PbOptionCombinedStrategyUtils.showErrorDialog("交易通道断开，请稍后再试!");
        } else {
            confirmButton.setEnabled(false);
        }
    }

    protected static String strategyName(JSONObject data) {
        String name = PbOptionCombinedStrategyUtils.mapCLName(data.getAsString("757"), data.getAsString("758"));
        // Falls back to the list lookup keyed by "758" when mapCLName gives no name.
        return TextUtils.isEmpty(name) ? PbOptionCombinedStrategyUtils.getEmptyStepFromQDList("758", data.getAsString("757")) : name;
    }
}
