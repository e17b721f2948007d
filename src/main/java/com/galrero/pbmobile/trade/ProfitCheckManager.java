/*
 * Builds a function 9012 request from a closing order and its open average price, and sends it
 * through the trade module for the current account. The caller's AfterCheck hears onProfitChecking
 * just before sending. It hears onCheckFinished at once whenever nothing is sent: an opening
 * order, no average price, no trade module, no account, or a failed send. The request number of
 * each check sent is kept by contract code until logout clears it.
 */
package com.galrero.pbmobile.trade;

import android.text.TextUtils;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;

import java.util.HashMap;

import net.minidev.json.JSONObject;

/**
 * Cost check before an order: a closing order that carries the holding's open average is sent to
 * the trade server as function 9012, whose reply (field 480 = 1: the order does not cover its
 * costs) the ordering page handles before it confirms. Orders with nothing to compare go straight
 * to confirmation.
 */
public class ProfitCheckManager {
    /**
     * Function number passed to WTRequest for the check.
     */
    public static final int FUNC_PROFIT_CHECK = 9012;

    private static ProfitCheckManager sInstance;

    /** Contract code to the number of the last check sent for it; emptied on logout. */
    private final HashMap<String, Integer> contractMap = new HashMap<>();

    /**
     * When a check is sent, onCheckFinished is never called here; the caller learns the outcome
     * from the reply to the request number, which this class does not handle.
     */
    public interface AfterCheck {
        void onCheckFinished();

        void onProfitChecking();
    }

    /**
     * Filled by the caller; each field becomes one request tag in startPriceCheck, with the chars
     * and BDFlag converted to strings.
     */
    public static class PbTradeInfo {
        public String wtVolume;
        public String averagePrice;
        public String wtPrice;
        public int BDFlag;
        public char KPBZ;
        public char MMLB;
        public char sjType;
    }

    public static synchronized ProfitCheckManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProfitCheckManager();
        }
        return sInstance;
    }

    public PbTradeInfo createTradeInfo() {
        return new PbTradeInfo();
    }

    /**
     * pageId is passed as both page arguments of WTRequest, so the reply goes to that page.
     */
    public void startPriceCheck(int pageId, AfterCheck callback, PbStockRecord option, PbStockRecord underlying, PbTradeInfo info) {
        // Without a callback nothing is sent, because the caller could never be told to continue.
        if (callback == null) {
            return;
        }
        // Only KPBZ '1' is treated as closing; every other value skips the check.
        boolean closing = info != null && info.KPBZ == '1';
        if (!closing || option == null || TextUtils.isEmpty(info.averagePrice)) {
            callback.onCheckFinished();
            return;
        }
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        // A cid below 0 means no current trade account.
        if (!(moduleObject.mModuleObj instanceof PbTradeRequestService) || cid < 0) {
            callback.onCheckFinished();
            return;
        }
        JSONObject request = new JSONObject();
        // The quote market and group flag are converted to the trade market code the server
        // expects.
        request.put("54", PbTradeData.GetTradeMarketFromHQMarket(option.MarketID, option.GroupFlag));
        request.put("63", option.ContractID);
        request.put("112", String.valueOf(info.MMLB));
        request.put("117", String.valueOf(info.KPBZ));
        request.put("130", info.wtVolume);
        request.put("129", info.wtPrice);
        request.put("136", info.averagePrice);
        request.put("125", String.valueOf(info.BDFlag));
        request.put("40", String.valueOf(info.sjType));
        // Tag 5 is added only when an underlying is known; otherwise it is left out.
        if (underlying != null) {
            request.put("5", underlying.ContractID);
        }
        // Called before the send, so a failed send is followed by onCheckFinished in the same
        // call.
        callback.onProfitChecking();
        int requestNo = ((PbTradeRequestService) moduleObject.mModuleObj).WTRequest(pageId, pageId, cid,
                FUNC_PROFIT_CHECK, request.toJSONString());
        if (requestNo < 0) {
            callback.onCheckFinished();
            return;
        }
        synchronized (contractMap) {
            // A newer check on the same contract replaces the earlier number.
            contractMap.put(option.ContractID, requestNo);
        }
    }

    public void clearContractMap() {
        synchronized (contractMap) {
            contractMap.clear();
        }
    }
}
