/*
 * Opens the cloud condition and stop-loss pages and guards them behind login checks. Trade pages
 * call checkTradeLogin first, which either passes or starts account binding and stops the caller;
 * sign-in checks go through PbRegisterManager. Every page open goes through openWebPage, which
 * passes a url to the UI manager as page 900004. Notices arrive through pareseOnlinePush.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

/**
 * Cloud conditions and stop-loss/take-profit (ZSZY): they need a logged-in trade account bound
 * to the cloud account; their pages are the H5 modules shown in the web page 900004.
 */
public class PbYTZUtils {
    /**
     * Relative module paths; the part after the hash selects the route inside the web module.
     */
    static final String CONDITION_URL = "web0/modules/condition/index.html";
    static final String ZSZY_LIST_URL = "web0/modules/stopProfit/index.html#/mobileList/1";

    /** True when a trade account is logged in; otherwise the cloud binding starts. */
    public static boolean checkTradeLogin(Activity activity, PbStockRecord record, int requestCode) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // All three must hold: a positive current cid, trade data present and its login flag set.
        if (PbJYDataManager.getInstance().getCurrentCid() > 0 && tradeData != null && tradeData.mTradeLoginFlag) {
            return true;
        }
        // Only a PbBaseActivity supplies a progress object; binding from other activities gets
        // null.
        PbBindAccountManager.BindingProgress progress = activity instanceof PbBaseActivity
                ? ((PbBaseActivity) activity).getBindingProgress(null) : null;
        PbBindAccountManager.getInstance().startBindingAccount(progress);
        return false;
    }

    /**
     * Runs the action directly with no login check; null is ignored.
     */
    public static void onClickLineTrade(Runnable onLoggedIn) {
        if (onLoggedIn != null) {
            onLoggedIn.run();
        }
    }

    /** The new-condition page for the contract. */
    public static void onLoginConditionDetail(Activity activity, PbStockRecord record, int requestCode) {
        if (!checkTradeLogin(activity, record, requestCode)) {
            return;
        }
        // Example: market 5 and contract "ab 1" give
        // "web0/modules/condition/index.html#/add?market=5&code=ab%201"; record must not be null.
        String url = CONDITION_URL + "#/add?market=" + record.MarketID + "&code=" + Uri.encode(record.ContractID);
        openWebPage(activity, url);
    }

    public static void onClickCondition() {
        // Opens from the activity at the top of the app's stack rather than from a passed
        // activity.
        openWebPage(PbActivityStack.getInstance().currentActivity(), CONDITION_URL + "#/mobileList/1");
    }

    public static void onClickZSZY() {
        openWebPage(PbActivityStack.getInstance().currentActivity(), ZSZY_LIST_URL);
    }

    public static void startZXZYTransactionActivity(Activity activity, boolean isOption, String marketId, String code,
                                                    String url, String price, String tag503, String extra,
                                                    String contractSym) {
        StringBuilder full = new StringBuilder(url);
        // A url ending in "?" gets no separator, one that already has a query gets "&", and any
        // other gets "?": "p?x=1" becomes "p?x=1&market=...".
        full.append(url.endsWith("?") ? "" : (url.contains("?") ? "&" : "?"));
        full.append("market=").append(marketId).append("&code=").append(Uri.encode(code));
        // A null price or tag becomes an empty value, so every key is always present.
        full.append("&price=").append(price == null ? "" : price);
        full.append("&503=").append(tag503 == null ? "" : tag503);
        full.append("&option=").append(isOption ? "1" : "0");
        if (!TextUtils.isEmpty(extra)) {
            // extra is appended without encoding, so it must already be an encoded "k=v" string.
            full.append('&').append(extra);
        }
        // sym always comes last, after any extra.
        full.append("&sym=").append(Uri.encode(contractSym == null ? "" : contractSym));
        openWebPage(activity, full.toString());
    }

    public static void startZSZYListPage(Activity activity, String url, String contractSym) {
        // Example: "list" with symbol "A B" gives "list?sym=A%20B"; a null symbol gives "sym=".
        openWebPage(activity, url + (url.contains("?") ? "&" : "?") + "sym=" + Uri.encode(contractSym == null ? "" : contractSym));
    }

    /** An online push (module 90007): {"msgType":n,"msgStatus":s,"title":..,"content":..}. */
    public static PbNotificationBean pareseOnlinePush(JSONObject json) {
        // Returns null, not an empty bean, when msgType is absent, so messages without a type
        // yield no notice.
        if (json == null || !json.containsKey("msgType")) {
            return null;
        }
        PbNotificationBean bean = new PbNotificationBean();
        // msgType is read as text and then converted, so a numeric JSON value goes through its
        // string form.
        bean.msgTypeInt = PbSTD.StringToInt(json.getAsString("msgType"));
        bean.msgStatus = json.getAsString("msgStatus");
        bean.msgTitle = json.getAsString("title");
        bean.msgContent = json.getAsString("content");
        return bean;
    }

    /** Conditions need the cloud account: the action runs when signed in, else the sign-in page opens. */
    public static void checkCondition(String loginType, Runnable action) {
        // A visitor with no token is shown the register page, and the action is dropped, not
        // queued.
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
            PbRegisterManager.getInstance().showRegisterPage(false);
            return;
        }
        if (action != null) {
            action.run();
        }
    }

    /** Price alerts are a cloud service: on for a signed-in cloud account. */
    public static boolean isAlertEnable() {
        // The same visitor test as checkCondition, inverted.
        return !PbRegisterManager.getInstance().isVisitorWithoutToken();
    }

    public static void startAlertSettingActivity(Context context, int type, String code) {
        Intent intent = new Intent(context, PbAlertSettingActivity.class);
        // The type is added only when positive; 0 or a negative value leaves that extra unset.
        if (type > 0) {
            intent.putExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE, type);
        }
        intent.putExtra("code", code);
        if (!(context instanceof Activity)) {
            // Starting from a non-activity context needs the new-task flag, or startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void openWebPage(Activity activity, String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        PbUIManager.getInstance().execUICommand(new PbUICommand(900004, activity, intent, false));
    }
}
