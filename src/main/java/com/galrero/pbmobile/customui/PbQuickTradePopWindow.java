/*
 * Holds the quick-trade settings of the detail page without building any content. The style is
 * read from preferences at construction and again on each onUIStyleChanged call. getUIStyle
 * returns that cached value, so a preference change is seen only after the refresh call. dataFrom
 * stays null until setDataFrom is called.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.trade.quick.TradeDataFrom;

/**
 * Futures quick-trade window of the detail page. It keeps the page that supplies the contract and
 * the quick-trade style chosen in the drawer ("MySettingConfig"/ISQHQuickTradeStyle, 0 or 1); no
 * caller shows it in this client.
 */
public class PbQuickTradePopWindow extends PopupWindow {

    private final Activity activity;
    private final View parent;
    private TradeDataFrom dataFrom;
    private int uiStyle;

    public PbQuickTradePopWindow(Activity activity, View parent) {
        super(activity);
        this.activity = activity;
        this.parent = parent;
        onUIStyleChanged();
    }

    public void onUIStyleChanged() {
        // 0 is returned when the key has never been stored.
        uiStyle = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "ISQHQuickTradeStyle", 0);
    }

    public int getUIStyle() {
        return uiStyle;
    }

    public void setDataFrom(TradeDataFrom dataFrom) {
        this.dataFrom = dataFrom;
    }

    public TradeDataFrom getDataFrom() {
        return dataFrom;
    }
}
