/*
 * Prepares option holding rows for display and subscribes to quotes for the held contracts, all
 * through one shared instance. Callers set owner and receiver first, and may set a Handler,
 * because every trade and quote request passes those two ids. refreshPositionData runs off the
 * main thread and fills each holding row from the trade data with a quote-side code and market, a
 * price, gain, market value, icons and days to expiry. calFloatingGain then totals the "141" and
 * "518" values written there, and requestPositionHQPushData reads the "1001"/"10011" keys written
 * there to build its subscription list. The two synchronized methods share this one object's lock,
 * so they never overlap.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionDataManager {

    private ExecutorService executor;
    private Handler handler;
    /**
     * Ids passed to every trade request and to HQSubscribe. They stay 0 until setOwnerAndReceiver
     * is called, and because the instance is shared, the last caller's values apply to everyone.
     */
    private int owner;
    private int receiver;
    private final PbHQService hqService;

    /**
     * Hold the values returned by Request_Money and Request_HoldStock. They are assigned on the
     * executor thread, so right after requestMoneyAndStock returns they may still hold the
     * previous results.
     */
    public int requestMoney;
    public int requestPosition;

    /**
     * volatile so that a thread reading a non-null reference in getInstance's unlocked check also
     * sees the fully constructed object.
     */
    private static volatile OptionDataManager instance;

    private OptionDataManager(){
        executor = PbPublicExecutorServices.getPubService();
        // May be null when no module is registered under this name; requestPositionHQPushData then
        // returns -9 without subscribing.
        hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
    }

    /**
     * Returns this so calls chain, as in getInstance().setOwnerAndReceiver(a, b).setHandler(h).
     */
    public OptionDataManager setOwnerAndReceiver(int owner, int receiver) {
        this.owner = owner;
        this.receiver = receiver;
        return this;
    }

    public OptionDataManager setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * inner check stops two racing threads from each creating one.
     */
    public static OptionDataManager getInstance(){
        if (instance == null){
            synchronized (OptionDataManager.class){
                if (instance == null){
                    instance = new OptionDataManager();
                }
            }
        }

        return instance;
    }

    @WorkerThread
    public void requestMoneyAndStock() {
        // Queues both requests as one task on the shared executor and returns at once; money is
        // always requested before holdings.
        executor.execute(() -> {
            //请求资金
            requestMoney = PbJYDataManager.getInstance().Request_Money(-1, owner, receiver);
            requestPosition = PbJYDataManager.getInstance().Request_HoldStock(-1, owner, receiver, "", "");
        });
    }

    /**
     * Totals field "141" over all rows and, when needMV is true, field "518", returning {gain,
     * marketValue}; with needMV false the second entry is "0". The check below rejects calls from
     * the main thread.
     */
    public synchronized String[] calFloatingGain(JSONArray position, boolean needMV) {
        OptionStockUtils.checkIfMainThread("calFloatingGain invoked in main thread");

        // Null or empty input yields placeholder dashes for both entries rather than zeros.
        if (OptionStockUtils.isEmpty(position)) {
            return new String[]{"----", "----"};
        }

        BigDecimal marketValue = BigDecimal.ZERO;
        BigDecimal floatingGain = BigDecimal.ZERO;

        for (JSONObject item : (Iterable<JSONObject>) (Iterable) position) {
            // BigDecimal keeps the sum exact, so "12.5" plus "-3.25" gives "9.25". Every value
            // must parse as a decimal, otherwise a NumberFormatException leaves this method.
            floatingGain = floatingGain.add(new BigDecimal(item.getAsString("141")));
            if (needMV) {
                marketValue = marketValue.add(new BigDecimal(item.getAsString("518")));
            }
        }

        // toPlainString avoids exponent forms such as 1E+3 in the displayed totals.
        return new String[]{floatingGain.toPlainString(), marketValue.toPlainString()};
    }

    @WorkerThread
    public synchronized JSONArray refreshPositionData(Comparator comparator, boolean hideZero) {
        OptionStockUtils.checkIfMainThread("refreshPositionData invoked in main thread");

        JSONObject jsonData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (jsonData == null) {
            return null;
        }
        // A row is dropped only when this setting (default true) and hideZero are both on, and
        // only when field "135" is exactly the string "0".
        boolean bUsedForTrade = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "QQ_Contract_Filter", true);

        JSONArray array = (JSONArray) jsonData.get("data");
        // Walks from the end so that array.remove(i) only shifts rows that were already visited.
        for (int i = array.size() - 1; -1 < i; i--) {
            JSONObject item = (JSONObject) array.get(i);
            String okye = item.getAsString("135");
            if (bUsedForTrade && hideZero &&  TextUtils.equals(okye,"0"))
            {
                array.remove(i);
                continue;
            }

            // Integer copy of the holding: the int cast drops any fraction, so "10.0" becomes
            // "10".
            item.put("currentNum", PbSTD.IntToString((int)PbSTD.StringToValue(okye)));

            // bd is 1 only when field "125" equals 1, and direction is 1 only when field "112"
            // equals 0. Both choose the icons, the gain formulas and the expiry text below.
            int bd = (PbSTD.StringToValue(item.getAsString("125")) == 1 ? 1 : 0);
            item.put("bdbz", bd != 0 ? PbContractDetailUtil.getBeiIconResId() : PbContractDetailUtil.getBaoIconResId());
            int direction = (PbSTD.StringToValue(item.getAsString("112")) == 0 ? 1 : 0);
            // bd takes precedence, so a bd row gets pb_position_beidui whatever its direction.
            int mmbz = (bd != 0 ? R.drawable.pb_position_beidui : (direction != 0 ? R.drawable.pb_position_quanli : R.drawable.pb_position_yiwu));
            item.put("mmbz", mmbz);

            PbStockRecord record = new PbStockRecord();
            String contractCode = item.getAsString("63");
            String marketID = item.getAsString("54");
            StringBuffer sCodeBuf = new StringBuffer();
            StringBuffer sName = new StringBuffer();
            // Maps the trade market and code to the quote side, filling sCodeBuf and sName. A zero
            // market or an empty code sends the row to the trade-side values below.
            int nHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketID, contractCode, sCodeBuf, sName);
            String sCode = sCodeBuf.toString();
            String contractName = sName.toString();

            // Fall back to the trade-side code and market when no quote mapping exists. "10011" is
            // then the market string rather than a number, which requestPositionHQPushData reads
            // with item.getAsNumber().
            if (nHQMarket != 0 && !sCode.isEmpty()) {
                item.put("1001", sCode);
                item.put("10011", nHQMarket);
            } else {
                item.put("1001", contractCode);
                item.put("10011", marketID);
            }

            // Name source order: the quote-side name, then field "64", then field "63".
            if (TextUtils.isEmpty(contractName)) {
                contractName = item.getAsString("64");
            }
            if (TextUtils.isEmpty(contractName)) {
                contractName = item.getAsString("63");
            }
            ArrayList<String> orgArray = new ArrayList<>();
            // When the splitter finds two parts, they are put on two lines for display.
            if (PbDataTools.separateStringByGouGuorCP(contractName, orgArray)) {
                contractName = new StringBuffer().append(orgArray.get(0)).append("\n").append(orgArray.get(1)).toString();
            }
            item.put("64", contractName.toString().trim());

            // Looked up with the quote-side nHQMarket and sCode even when the fallback branch
            // stored the trade-side pair under "1001"/"10011".
            PbHQDataManager.getInstance().getHQData_QQ().getData(record, (short) nHQMarket, sCode, false);
            item.put("reservedDecimal", record.PriceDecimal);
            //现价
            float price = PbViewTools.getPriceByFieldNo(5, record);
            // Decimal places follow the record, so PriceDecimal 3 and price 1.5 give "1.500".
            item.put("138", String.format("%." + (int) record.PriceDecimal + "f", price));

            String currentPrice = String.valueOf(price);
            String openPrise = "0";
            String shiZhi;
            String floatingGainPercent = "-";

            if (!PbTradeDetailUtils.isNumeric(currentPrice))
            {
                currentPrice = String.valueOf(PbViewTools.getPriceByFieldNo(5, record));
            }

            if (record.OptionRecord != null) {
                // Field "141" stays "0" unless the record has option data; otherwise it is
                // computed from field "136", StrikeUnit and the holding in "135".
                openPrise = PbTradeDetailUtils.calFloatingGain(direction != 0, currentPrice, item.getAsString("136"), record.OptionRecord.StrikeUnit, okye);
            }

            item.put("141", openPrise);

            shiZhi = PbTradeDetailUtils.calShiZhi(direction != 0, currentPrice, record.Multiplier, okye);

            // A percentage is computed only for direction 1 with option data and a nonzero "136";
            // in every other case "1010" stays "-".
            if (record.OptionRecord != null && direction != 0) {
                String sValue = item.getAsString("136");
                if (PbSTD.StringToValue(sValue) != 0.0f) {
                    floatingGainPercent = PbTradeDetailUtils.calFloatingGainPercent(direction != 0, currentPrice, sValue);
                }
            }

            item.put("1010", floatingGainPercent);
            item.put("518", shiZhi);

            int badge = PbContractDetailUtil.getQiIconResId();
            item.put("optionType", badge);
            // Field 308 of the record is used when option data exists; otherwise the text is
            // "0000-00-00".
            item.put("dueDate", record.OptionRecord != null ? PbViewTools.getStringByFieldID(record, 308) : "0000-00-00");

            String availableAmount = item.getAsString("137");
            // -99999999 marks an available amount that must be derived: the holding minus both
            // frozen counts, floored at zero. For example, holding 10 with frozen counts 3 and 2
            // gives 5, and holding 10 with 12 and 0 gives 0.
            if (availableAmount.equalsIgnoreCase("-99999999"))
            {
                int fk = Integer.valueOf(item.getAsString("125"));
                int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(contractCode, marketID, direction == 1, fk);;
                int xqDJ = PbJYDataManager.getInstance().getCurrentTradeData().GetXQ_DJSL(contractCode, marketID);
                int sl = (int) PbSTD.StringToValue(item.getAsString("135"));
                sl = sl - djsl - xqDJ;
                if ( sl < 0)
                    sl  = 0;

                availableAmount = PbSTD.IntToString(sl);
            }
            item.put("137", availableAmount);

            String backNote = item.getAsString("152");
            // -1 when the record has no option data, which falls into the empty-text branch below.
            int daysLeft = record.OptionRecord != null
                    ? PbViewTools.getDaysDruationFromToday(record.OptionRecord.StrikeDate)
                    : -1;

            item.put("daysLeft", daysLeft);
            if (daysLeft > 0) {
                item.put("daysExpression", String.format("剩余%d天", daysLeft));
            } else if (daysLeft == 0) {
                // On expiry day, direction 1 rows show a zero count and all other rows show the
                // waiting text.
                item.put("daysExpression", direction != 0 ? "剩余0天" : "等待权利方行权");
            } else {
                item.put("daysExpression", "");
            }

            // Field "152" is blanked for bd rows and kept as is for the rest.
            if (bd != 0) {
                backNote = "";
            }

            item.put("152", backNote);

        }

        // Sorting runs only after every row is filled in, so the comparator can use any key
        // written above.
        if (comparator != null) {
            Collections.sort(array, comparator);
        }

        return array;
    }

    /**
     * Posts to the handler given to setHandler, and does nothing when none was set.
     */
    private void sendMessage(int what, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    @WorkerThread
    public int requestPositionHQPushData(boolean isAppendDueContract, JSONArray openDataArray) {
        OptionStockUtils.checkIfMainThread("requestPositionHQPushData can not be called from main thread");

        if (hqService == null){
            return -9;
        }

        ArrayList<PbCodeInfo> codeInfos = new ArrayList<>();

        if (openDataArray != null) {
            for (int i = 0; i < openDataArray.size(); i++) {
                JSONObject item = (JSONObject) openDataArray.get(i);
                String code = item.getAsString("1001");
                Number market = item.getAsNumber("10011");

                boolean bExist = false;
                short marketId = market.shortValue();
                int count = codeInfos.size();
                for (int j = 0; j < count; j++) {
                    // Markets must match exactly and codes match ignoring case, so "ab1" and "AB1"
                    // in one market are subscribed once.
                    if (code != null && market != null && marketId == ((PbCodeInfo) codeInfos.get(j)).MarketID && code.equalsIgnoreCase(((PbCodeInfo) codeInfos.get(j)).ContractID)) {
                        bExist = true;
                        break;
                    }
                }

                if (!bExist) {
                    codeInfos.add(new PbCodeInfo(marketId, code));
                }
            }
        }


        if (isAppendDueContract) {
            PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (pbTradeData != null) {
                JSONArray jsArray = pbTradeData.GetDRWT_CD();
                if (jsArray != null && jsArray.size() > 0) {
                    PbLog.d("根据行情判断可能成交" + "==>持仓页订阅" + jsArray.size() + "条可撤委托的合约的行情..");

                    for (int i = 0; i < jsArray.size(); i++) {
                        JSONObject item = (JSONObject) jsArray.get(i);
                        String sMarket = item.getAsString("54");
                        String sCode = item.getAsString("63");

                        StringBuffer sCodeBuf = new StringBuffer();
                        // Only the quote-side pair is used here, and the name buffer is passed as
                        // null.
                        int nHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(sMarket, sCode, sCodeBuf, null);

                        // The duplicate check covers both sources, so a contract that appears in
                        // both lists is subscribed once.
                        boolean bExist = false;
                        int count = codeInfos.size();
                        for (int j = 0; j < count; j++) {
                            if (nHQMarket == ((PbCodeInfo) codeInfos.get(j)).MarketID && sCodeBuf.toString().equalsIgnoreCase(((PbCodeInfo) codeInfos.get(j)).ContractID)) {
                                bExist = true;
                                break;
                            }
                        }

                        if (!bExist) {
                            codeInfos.add(new PbCodeInfo((short) nHQMarket, sCodeBuf.toString()));
                        }
                    }
                }
            }
        }

        // Builds an object whose "1" entry is a list of items, each carrying the market under "2"
        // and the contract under "3".
        PbJSONArray codeList = new PbJSONArray();
        for (int i = 0; i < codeInfos.size(); i++) {
            PbCodeInfo codeInfo = (PbCodeInfo) codeInfos.get(i);
            PbJSONObject codeItemListObj = new PbJSONObject();
            codeItemListObj.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            codeItemListObj.put("3", codeInfo.ContractID, false);
            codeList.add(codeItemListObj.getString());
        }

        PbJSONObject codeRootObj = new PbJSONObject();
        codeRootObj.put("1", codeList.getString(), true);

        String json = codeRootObj.toJSONString();
        int requestId = hqService.HQSubscribe(owner, receiver, 0, json);

        return requestId;
    }

}
