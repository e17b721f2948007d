/*
 * Drives one quick order at a time through a singleton. quickTrade and quickJumpTrade first need a
 * logged-in account; without one they store the request in the pending fields, open the login page
 * and let loginSuccess replay it. Once logged in, quickTrade builds the order from the record and
 * the settings, then shows a confirmation dialog whose confirm button sends the order and records
 * the request number so replies can be recognised through containsReq and removeReq. For a close
 * order it also keeps the market and code, so refreshPCRecordStatus can withdraw the dialog when
 * the holding shrinks. There is only one set of pending and dialog fields, so a later call
 * overwrites an earlier one.
 */
package com.galrero.pbmobile.trade.quick;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Quick trade from the quote pages: a confirmed one-tap order of the default quantity at the
 * opposite best price (buy opens; sell closes a long holding, else opens), or a jump to the order
 * page. Without a logged-in option account the login page opens first and the trade is offered
 * again once logged in.
 */
public class PbQuickTradeManager {
    /**
     * Passed to the login page and stamped on every recorded request; loginSuccess replays a
     * pending trade only when it is given this same value.
     */
    private static final String LOGIN_TYPE = "6";
    private static PbQuickTradeManager sInstance;

    /**
     * Request numbers of sent quick orders. The lambda's synchronized (this) uses the enclosing
     * manager, so it shares the lock of containsReq and removeReq.
     */
    private final HashMap<Integer, PbRequestItem> requests = new HashMap<>();
    /**
     * Set whenever the login page is opened from here; cleared only through setQuickTradeLogin.
     */
    private boolean quickTradeLogin;
    /**
     * Applies to the next confirmation dialog only, then is dropped.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private PbAlertDialog confirmDialog;

    /**
     * The trade waiting for login. A pendingJumpPage of 0 selects quickTrade on replay; any other
     * value is the page for quickJumpTrade.
     */
    private boolean pendingBuy;
    private PbStockRecord pendingRecord;
    private int pendingPage;
    private int pendingJumpPage;
    /**
     * Target of the latest confirmation dialog. closeCode stays null for an open order, which
     * makes refreshPCRecordStatus do nothing.
     */
    private String closeMarket;
    private String closeCode;

    public static synchronized PbQuickTradeManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbQuickTradeManager();
        }
        return sInstance;
    }

    private static boolean isLoggedIn() {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        // Looks only at the current account's login flag, not at whether its link is up.
        return data != null && data.mTradeLoginFlag;
    }

    public String getLoginType() {
        return LOGIN_TYPE;
    }

    public boolean getQuickTradeLogin() {
        return quickTradeLogin;
    }

    public void setQuickTradeLogin(boolean login) {
        quickTradeLogin = login;
    }

    public void setDialogOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public synchronized boolean containsReq(int requestNo) {
        return requests.containsKey(requestNo);
    }

    public synchronized PbRequestItem removeReq(int requestNo) {
        return requests.remove(requestNo);
    }

    private void openLogin(Activity activity) {
        quickTradeLogin = true;
        Intent intent = new Intent(activity, PbTradeLoginActivity.class);
        intent.putExtra("USE_LOGINTYPE", true);
        intent.putExtra("LOGINTYPE", LOGIN_TYPE);
        intent.putExtra("PB_START_FOR_LOGIN_RESULT", true);
        activity.startActivity(intent);
    }

    /** Back from the login page: the trade that asked for it is offered again if the account is online. */
    public void loginSuccess(String loginType) {
        // Another login type, an account still offline, or nothing pending all clear the pending
        // trade, so a later login never replays an old request.
        if (!LOGIN_TYPE.equals(loginType) || !isLoggedIn() || pendingRecord == null) {
            pendingRecord = null;
            return;
        }
        // Cleared before the replay, so that if the replay finds the account offline and stores a
        // new pending trade, that trade is not wiped afterwards.
        PbStockRecord record = pendingRecord;
        pendingRecord = null;
        if (pendingJumpPage != 0) {
            quickJumpTrade(pendingBuy, record, pendingJumpPage);
        } else {
            quickTrade(pendingBuy, record, pendingPage);
        }
    }

    /** Opens the order page targetPage (802201 options) on the record's contract. */
    public void quickJumpTrade(boolean buy, PbStockRecord record, int targetPage) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null || record == null) {
            return;
        }
        // Stored so that loginSuccess can repeat this call with the same record and page.
        if (!isLoggedIn()) {
            pendingBuy = buy;
            pendingRecord = record;
            pendingJumpPage = targetPage;
            openLogin(activity);
            return;
        }
        PbCodeInfo codeInfo = new PbCodeInfo(record.MarketID, record.ContractID);
        codeInfo.GroupFlag = record.GroupFlag;
        codeInfo.ContractName = record.ContractName;
        // The contract is set as the current option in PbGlobalData, with the list-selection flag
        // raised, and is also sent as intent extras.
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        PbGlobalData.getInstance().setSelectRecordFormLisyView(true);
        Intent intent = new Intent();
        intent.putExtra("STOCK_CODE", record.ContractID);
        intent.putExtra("STOCK_MARKET", record.MarketID);
        PbUIManager.getInstance().execUICommand(new PbUICommand(targetPage, activity, intent, false));
    }

    /** Available long quantity of the record's contract (sell closes it), 0 without one. */
    private int longAvailable(String tradeMarket, String code) {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject holds = data == null ? null : data.getHoldStock_Original();
        Object rows = holds == null ? null : holds.get("data");
        if (!(rows instanceof JSONArray)) {
            // No account data or no data array gives 0, so a sell then opens instead of closing.
            return 0;
        }
        for (Object item : (JSONArray) rows) {
            JSONObject hold = (JSONObject) item;
            // A row counts only if market (54) and code (63) match, field 112 parses to 0 and
            // field 125 is not "1"; field 137 of the first such row is returned, and later matches
            // are ignored.
            if (TextUtils.equals(tradeMarket, hold.getAsString("54")) && TextUtils.equals(code, hold.getAsString("63"))
                    && PbSTD.StringToValue(hold.getAsString("112")) == 0 && !"1".equals(hold.getAsString("125"))) {
                return PbSTD.StringToInt(hold.getAsString("137"));
            }
        }
        return 0;
    }

    /** Confirms and sends a quick order of the record; its reply is matched by containsReq/removeReq. */
    public void quickTrade(boolean buy, PbStockRecord record, int pageId) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null || record == null) {
            return;
        }
        if (!isLoggedIn()) {
            pendingBuy = buy;
            pendingRecord = record;
            pendingPage = pageId;
            pendingJumpPage = 0;
            openLogin(activity);
            return;
        }
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        // Quote market and code are converted to trade-side values; an empty trade code falls back
        // to the quote contract id. data is non-null here because isLoggedIn has just read a
        // non-null value from the same getter.
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupFlag);
        String code = data.GetTradeCodeFromHQCode(record.ContractID, record.MarketID);
        if (TextUtils.isEmpty(code)) {
            code = record.ContractID;
        }
        // The volume defaults to 1 when the setting is absent.
        int volume = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
        // Buy reads field 73 and sell reads field 72 of the record, as display strings used
        // unchanged as the order price.
        String price = PbViewTools.getStringByFieldID(record, buy ? 73 : 72);
        char openClose = '0';
        // A sell closes only if the available long quantity covers the whole volume. Example:
        // volume 3 with 2 available stays '0', so the dialog offers a sell-open.
        if (!buy && longAvailable(tradeMarket, code) >= volume) {
            openClose = '1';
        }
        // Recorded before the dialog shows. closeMarket is kept even for an open order, but a null
        // closeCode disables the refresh check.
        closeMarket = tradeMarket;
        closeCode = openClose == '1' ? code : null;
        // Copied into final locals because the confirm lambda needs effectively final values.
        final String orderCode = code;
        final char kpbz = openClose;
        String direction = (buy ? "买入" : "卖出") + (openClose == '0' ? "开仓" : "平仓");
        confirmDialog = new PbAlertDialog(activity).builder();
        confirmDialog.setTitle("快捷下单")
                .setOptionInfo(record.ContractName, record.ContractID, price, String.valueOf(volume), direction)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认" + direction, v -> {
                    // pageId fills both page arguments, and direction is '0' for buy or '1' for
                    // sell. Price and volume are the ones shown in the dialog, not fetched again
                    // at confirm time.
                    int requestNo = PbJYDataManager.getInstance().Request_WT(-1, pageId, pageId, tradeMarket, orderCode,
                            buy ? '0' : '1', kpbz, String.valueOf(volume), price,
                            data.GetGDZHFromMarket(tradeMarket, ""), data.GetXWHFromMarket(tradeMarket), 0, '0', "");
                    // A negative request number means nothing is recorded, so no reply for it will
                    // ever match containsReq.
                    if (requestNo >= 0) {
                        PbRequestItem item = new PbRequestItem();
                        item.mLoginType = LOGIN_TYPE;
                        synchronized (this) {
                            requests.put(requestNo, item);
                        }
                    }
                })
                .setNegativeButton("取消", v -> {
                });
        // A listener from setDialogOnDismissListener is attached to this one dialog and then
        // cleared, so it never reaches later dialogs.
        if (dismissListener != null) {
            confirmDialog.setOnDismissListener(dismissListener);
            dismissListener = null;
        }
        // confirmDialog replaces any earlier reference, so refreshPCRecordStatus only ever checks
        // the latest dialog.
        confirmDialog.show();
    }

    /**
     * Holdings changed (56005/56006): a shown close confirmation whose holding has nothing left to
     * close is withdrawn.
     */
    public void refreshPCRecordStatus() {
        // There is nothing to check unless the latest dialog is still showing and is a close
        // order.
        if (confirmDialog == null || !confirmDialog.isShowing() || closeCode == null) {
            return;
        }
        int volume = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
        // Uses the same volume rule as quickTrade. Example: volume 2 with only 1 now available
        // dismisses the dialog.
        if (longAvailable(closeMarket, closeCode) < volume) {
            confirmDialog.dismiss();
        }
    }
}
