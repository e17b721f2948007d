/*
 * Singleton that fetches outstanding cloud condition orders through PbBindAccountManager, keeps
 * them in two JSON arrays, and filters the stop-loss and stop-profit array for a given position.
 * getInstance creates it once, using the application context and the cloud trade URL read at that
 * moment. Every non-null handler it receives replaces the static UI handler. When an asynchronous
 * query completes, queryYunConditions stores the result by type, then posts message 5001 to that
 * handler. The lookup methods parse each entry's conditionValue string again on every call.
 */
package com.galrero.pbmobile.trade.yun;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 功 能: 云及交易接口，主要封装了相关接口调用。
 */

public class PbYunJYManager {

    private static final String TAG = "PbYunJYManager";

    private String cloudTradeUrl;
    private static PbYunJYManager instance = null;
    private static Handler uiHandler = null;

    private Context context;

    /**
     * The URL is read only at first creation, so later changes in PbGlobalData are not seen. The
     * UI handler is static and shared: the last non-null handler passed wins, and null leaves the
     * previous one in place.
     */
    public static synchronized PbYunJYManager getInstance(Handler handler) {
        if (instance == null) {
            instance = new PbYunJYManager();
            instance.context = PbMobileApplication.getInstance().getApplicationContext();
            instance.cloudTradeUrl = PbGlobalData.getInstance().getCloudTradeUrl();
        }
        if (null != handler) {
            uiHandler = handler;
        }
        return instance;
    }

    /**
     * Both arrays start empty, so counts are 0 and lookups return empty arrays until a query has
     * completed.
     */
    private PbYunJYManager() {
        zszyArray = new JSONArray();
        tjdArray = new JSONArray();
    }

    public boolean isCloudTradeSupport() {
        return !TextUtils.isEmpty(cloudTradeUrl);
    }

    private JSONArray zszyArray;
    private JSONArray tjdArray;

    // 返回某个具体持仓对应的止损止盈信息列表
    public JSONArray getYunTradeZSZYJArrayWithCC(String marketCode, String contractCode, String fx, String bdbz) {
        // Each entry's conditionValue string is parsed, its first AttachObject is taken, and that
        // object's ExchangeCode, ContractCode and Direction are compared with the arguments.
        // Matching entries are added as the original condition items, not as the parsed copies.
        JSONArray retJsonArray = new JSONArray();
        if (zszyArray == null)
            return null;

        int count = zszyArray.size();
        for (int i = 0; i < count; i++) {
            JSONObject conditionItem = (JSONObject) (zszyArray.get(i));
            if (conditionItem == null)
                continue;

            String conditionValue = conditionItem.getAsString(PbYunJYDef.YunTrade_ConditionValue);
            JSONObject conditionValueObj = null;

            if (conditionValue != null && !conditionValue.isEmpty()) {
                try {
                    // The catch covers both parse failures and ClassCastException when the value
                    // is valid JSON but not an object, such as an array. Either way the entry is
                    // skipped.
                    Object jsonObj = JSONValue.parse(conditionValue);
                    conditionValueObj = (JSONObject) jsonObj;
                } catch (Exception excp) {
                    conditionValueObj = null;
                }
            }

            JSONArray attachObjectArray = null;
            if (conditionValueObj != null)
                attachObjectArray = (JSONArray) conditionValueObj.get(PbYunJYDef.YunTrade_AttachObject);

            if (attachObjectArray == null || attachObjectArray.isEmpty())
                continue;

            // Only the first attached object is examined. Any further objects in AttachObject
            // never affect the match.
            JSONObject attachObject = (JSONObject) attachObjectArray.get(0);
            if (attachObject == null)
                continue;

            JSONObject contract = (JSONObject) attachObject.get(PbYunJYDef.YunTrade_Contract);
            String yunMarket = "";
            String yunCode = "";
            if (contract != null) {
                yunMarket = contract.getAsString(PbYunJYDef.YunTrade_Market);
                yunCode = contract.getAsString(PbYunJYDef.YunTrade_Code);
            }

            String yunFX = attachObject.getAsString(PbYunJYDef.YunTrade_FX);
            String yunJZCBZ = attachObject.getAsString(PbYunJYDef.YunTrade_JZCBZ);

            // getAsString returns null for a missing key, so each field is null-checked before
            // equals is called on it.
            if (yunMarket == null)
                continue;

            if (yunMarket.equals(marketCode) == false)
                continue;

            if (yunCode == null)
                continue;

            if (yunCode.equals(contractCode) == false)
                continue;

            if (yunFX == null)
                continue;

            if (yunFX.equals(fx) == false)
                continue;

            retJsonArray.add(conditionItem);
        }

        return retJsonArray;

    }


    /**
     * Reads symbol, market, direction and bdbz from the position object under numeric keys.
     * Returns null when any of the first three is empty. Unlike the method above, an entry matches
     * only when all four values match, with bdbz compared against CoveredOption.
     */
    public JSONArray getOptionPositionZSZY(JSONObject cc) {
        String symbol = cc.getAsString("63");
        String market = cc.getAsString("54");
        String fx = cc.getAsString("112");
        String bdbz = cc.getAsString("125");
        if (TextUtils.isEmpty(market) || TextUtils.isEmpty(symbol)
                || TextUtils.isEmpty(fx)) {
            return null;
        }

        // A missing bdbz becomes an empty string so bdbz.equals can run. The position values sit
        // on the left of each equals, so a null value from the cloud entry simply fails the match.
        if (bdbz == null)
            bdbz = "";

        if (zszyArray == null)
            return null;

        int count = zszyArray.size();

        JSONArray retJsonArray = new JSONArray();

        for (int i = 0; i < count; i++) {
            JSONObject conditionItem = (JSONObject) (zszyArray.get(i));
            if (conditionItem == null)
                continue;

            String conditionValue = conditionItem.getAsString(PbYunJYDef.YunTrade_ConditionValue);
            JSONObject conditionValueObj = null;

            if (conditionValue != null && !conditionValue.isEmpty()) {
                try {
                    Object jsonObj = JSONValue.parse(conditionValue);
                    conditionValueObj = (JSONObject) jsonObj;
                } catch (Exception excp) {
                    conditionValueObj = null;
                }
            }

            JSONArray attachObjectArray = null;
            if (conditionValueObj != null)
                attachObjectArray = (JSONArray) conditionValueObj.get(PbYunJYDef.YunTrade_AttachObject);

            if (attachObjectArray == null || attachObjectArray.isEmpty())
                continue;

            JSONObject attachObject = (JSONObject) attachObjectArray.get(0);
            if (attachObject == null)
                continue;

            JSONObject contract = (JSONObject) attachObject.get(PbYunJYDef.YunTrade_Contract);
            String yunMarket = "";
            String yunCode = "";
            if (contract != null) {
                yunMarket = contract.getAsString(PbYunJYDef.YunTrade_Market);
                yunCode = contract.getAsString(PbYunJYDef.YunTrade_Code);
            }

            String yunFX = attachObject.getAsString(PbYunJYDef.YunTrade_FX);
            String yunBDBZ = attachObject.getAsString(PbYunJYDef.YunTrade_BDBZ);

            if (market.equals(yunMarket) == false)
                continue;

            if (symbol.equals(yunCode) == false)
                continue;

            if (fx.equals(yunFX) == false)
                continue;

            if (bdbz.equals(yunBDBZ) == false)
                continue;

            retJsonArray.add(conditionItem);

        }

        return retJsonArray;
    }



    public int getYunTradeTjdNum() {
        if (tjdArray == null)
            return 0;
        else
            return tjdArray.size();
    }

    public int getYunTradeZszyNum() {
        if (zszyArray == null)
            return 0;
        else
            return zszyArray.size();
    }

    public synchronized void setUIHandler(Handler UIHandler) {
        uiHandler = UIHandler;
    }

    //查询云条件单
    public void queryYunConditions(final int type) {
        PbLog.d("==>", "查询云条件单..");
        // This returns quietly if no cloud trade URL was configured;
        // isCloudTradeSupport checks the same value without throwing.
        if (TextUtils.isEmpty(cloudTradeUrl)) {
            return;
        }

        // TJD_TYPE_TJD is sent as "1", and both other types are sent as "2".
        String typeStr = type == PbYunJYDef.TJD_TYPE_TJD ? "1" : "2";


        PbLog.d("==> request yun trade");
        PbBindAccountManager.getInstance().queryUnDoneZSZY(new PbBindAccountManager.OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> list) {
                if (type == PbYunJYDef.TJD_TYPE_TJD) {
                    // The delivered list is cast to JSONArray, so any other List implementation
                    // would throw here.
                    tjdArray = (JSONArray) list;
                } else if (type == PbYunJYDef.TJD_TYPE_ZSZY) {
                    zszyArray = (JSONArray) list;

                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    if (tradeData != null) {
                        // The trade data receives the same array reference, not a copy, so both
                        // places see the latest query result.
                        tradeData.mZSZYArray  = zszyArray;
                    }
                }

                // Runs for every type, including TJD_TYPE_YJ, which stores nothing. The message
                // carries 5001 as what, the query type in arg1, and the numeric function number in
                // the bundle.
                sendUiMessage(5001, PbSTD.StringToInt(PbYunJYDef.PB_YUNJY_FUNC_QUERY_UNIMPL), null, type);

            }

            @Override
            public void onQueryError(Throwable e) {
                // Errors are only logged. No UI message is sent, and both arrays keep their
                // previous contents.
                if (e.getMessage() != null) {
                    PbLog.e(e.getMessage());
                }

            }
        }, typeStr);
    }

    /**
     * The arg1 parameter goes into the bundle as "functionNO", while msg.arg1 carries the yun
     * trade type. If no handler has been set, the message is dropped without notice.
     */
    private void sendUiMessage(int pbMessageId, int arg1, JSONObject jData, int yunTradeType) {
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
            msg.what = pbMessageId;
            msg.arg1 = yunTradeType;

            Bundle data = new Bundle();
            data.putInt("functionNO", arg1);
            if (null != jData)
                data.putSerializable("jData", jData);
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }
    }

}
