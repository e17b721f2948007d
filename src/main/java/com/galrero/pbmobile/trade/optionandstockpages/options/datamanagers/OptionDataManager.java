/*
 * Singleton that prepares option position rows for display and subscribes to market data for held
 * and cancellable contracts. Callers chain setOwnerAndReceiver and setHandler after getInstance,
 * and the owner and receiver IDs go into every trade and market request. requestMoneyAndStock
 * queues the funds and position requests on a shared executor. refreshPositionData adds display
 * keys, prices, floating gain and market value to each cached position row, and sorts the rows if
 * a comparator is given. calFloatingGain sums those per-row values, and requestPositionHQPushData
 * subscribes to each held or cancellable contract only once.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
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

/**
 * 期权数据处理
 */

public class OptionDataManager {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile OptionDataManager instance = null;
    private Handler handler;
    /**
     * Both stay 0 until setOwnerAndReceiver is called, and the trade requests and the subscription
     * use them.
     */
    private int ownerId, receiverId;
    /**
     * Assigned inside the executor task, so they hold the new request results only after that task
     * has run; until then they keep their previous values, 0 at first.
     */
    public int requestMoney, requestPosition;//请求资金、持仓

    private ExecutorService executor = PbPublicExecutorServices.getPubService();

    /**
     * Looked up once when the singleton is built. If it is null, requestPositionHQPushData returns
     * -9 without subscribing.
     */
    private final PbHQService hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");

    private OptionDataManager() {
    }


    /**
     * Returns this so the call can be chained with setHandler.
     */
    public OptionDataManager setOwnerAndReceiver(int owner, int receiver) {
        this.ownerId = owner;
        receiverId = receiver;
        return this;
    }

    public OptionDataManager setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }


    /**
     * The outer check avoids locking once the instance exists. The inner check, made under the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static OptionDataManager getInstance() {
        if (instance == null) {
            synchronized (OptionDataManager.class) {
                if (instance == null) {
                    instance = new OptionDataManager();
                }
            }
        }
        return instance;
    }


    /**
     * 在子线程发送资金和持仓请求
     */
    @WorkerThread
    public void requestMoneyAndStock() {
        // Both requests run in one task, funds first and then positions, while the caller returns
        // at once.
        executor.execute(() -> {
            requestMoney = PbJYDataManager.getInstance().Request_Money(-1, ownerId, receiverId);
            requestPosition = PbJYDataManager.getInstance().Request_HoldStock(-1, ownerId, receiverId, "", "");
        });
    }

    /**
     * 计算浮动盈亏
     *
     * @param jsonArray       持仓列表
     * @param isCalculateZSZH 是否计算"市值"
     * @return [0]:浮动盈亏 [1]:市值
     */
    public synchronized String[] calFloatingGain(JSONArray jsonArray, boolean isCalculateZSZH) {
        OptionStockUtils.checkIfMainThread("calFloatingGain invoked in main thread");

        // Input that isEmpty rejects gives "----" for both values instead of zeros.
        if (OptionStockUtils.isEmpty(jsonArray)) return new String[]{"----", "----"};
        BigDecimal zsDecimal = BigDecimal.ZERO, fdykDecimal = BigDecimal.ZERO;
        // Sums with BigDecimal so that decimal strings add exactly, e.g. "12.5" plus "-3.25" gives
        // "9.25". A missing or non-numeric value makes the BigDecimal constructor throw.
        for (Object o : jsonArray) {
            JSONObject obj = (JSONObject) o;
            //浮动盈亏
            fdykDecimal = fdykDecimal.add(new BigDecimal(obj.getAsString("141")));
            //市值
            if (isCalculateZSZH)
                zsDecimal = zsDecimal.add(new BigDecimal(obj.getAsString("518")));
        }
        // When isCalculateZSZH is false the second entry is "0". toPlainString keeps exponent
        // notation out of the result.
        return new String[]{fdykDecimal.toPlainString(), zsDecimal.toPlainString()};
    }


    /**
     * 刷新持仓列表数据
     * 1、获取当前持仓本地数据
     * 2、更新字段
     * 3、排序
     */

    @WorkerThread
    public synchronized JSONArray refreshPositionData(Comparator comparator) {
        OptionStockUtils.checkIfMainThread("refreshPositionData invoked in main thread");
        //获取持仓数据
        JSONObject data = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();

        // With no cached holdings the result is null rather than an empty array, so callers must
        // check for null.
        if (null == data) {
            return null;
        }

        // Rows are changed in place, and the array returned is the one read from the holdings
        // object.
        JSONArray dataArray = (JSONArray) data.get("data");
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject jsonObject = (JSONObject) dataArray.get(i);

            //持仓类型
            boolean isBeiChiCang = PbSTD.StringToValue(jsonObject.getAsString("125")) == 1;
            //备兑抱单标记
            jsonObject.put("bdbz", isBeiChiCang ? PbContractDetailUtil.getBeiIconResId() : PbContractDetailUtil.getBaoIconResId());
            //买卖标记
            boolean quanli = PbSTD.StringToValue(jsonObject.getAsString("112")) == 0;
            // Covered positions get the covered icon whichever side they hold. Other rows get
            // pb_position_quanli when "112" is 0 and pb_position_yiwu otherwise.
            jsonObject.put("mmbz", isBeiChiCang ? R.drawable.pb_position_beidui : quanli ? R.drawable.pb_position_quanli : R.drawable.pb_position_yiwu);

            String positionQuantity = jsonObject.getAsString("135");
            // The (int) cast drops any fraction, e.g. a value of 10.0 becomes 10 before it is
            // turned into text.
            jsonObject.put("currentNum", PbSTD.IntToString((int) PbSTD.StringToValue(positionQuantity)));


            final PbStockRecord stockRecord = new PbStockRecord();

            String tradeCode = jsonObject.getAsString("63");
            String tradeMarket = jsonObject.getAsString("54");
            StringBuffer marketBuffer = new StringBuffer();
            StringBuffer contractID = new StringBuffer();
            // Fills marketBuffer and contractID from the trade market and code, and the returned
            // int serves as the numeric market ID.
            int hqCode = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode,
                    marketBuffer, contractID);
            String hqMarket = marketBuffer.toString();
            String hqInstID = contractID.toString();
            // When the conversion yields 0 or an empty market, "1001" and "10011" fall back to the
            // trade code and market, so "10011" then holds a string instead of an int.
            if (hqCode == 0 || hqMarket.isEmpty()) {
                jsonObject.put("1001", tradeCode);
                jsonObject.put("10011", tradeMarket);
            } else {
                jsonObject.put("1001", hqMarket);
                jsonObject.put("10011", hqCode);
            }

            // The display ID falls back from the converted contract to "64" and then to "63", and
            // the first non-empty one is kept.
            if (TextUtils.isEmpty(hqInstID)) {
                hqInstID = jsonObject.getAsString("64");
            }

            if (TextUtils.isEmpty(hqInstID)) {
                hqInstID = jsonObject.getAsString("63");
            }

            ArrayList<String> strings = new ArrayList<>();
            // When the ID splits into two parts, they are joined with a newline so the name spans
            // two lines.
            if (PbDataTools.separateStringByGouGuorCP(hqInstID, strings)) {
                StringBuffer sb = new StringBuffer();
                sb.append(strings.get(0));
                sb.append("\n");
                sb.append(strings.get(1));
                hqInstID = sb.toString();
            }

            jsonObject.put("64", hqInstID.toString().trim());

            int iHQMarket = hqCode;
            // Fills stockRecord from the option quote cache, and the price decimals, last price
            // and option data used below come from it.
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, (short) iHQMarket, hqMarket, false);
            jsonObject.put("reservedDecimal", stockRecord.PriceDecimal);  //保存价格小数位
            // The price is formatted with PriceDecimal digits, e.g. 2 digits turn 0.1234 into
            // "0.12".
            float lastPrice = PbViewTools.getPriceByFieldNo(5, stockRecord);
            //当前价
            jsonObject.put("138", String.format("%." + (int) stockRecord.PriceDecimal + "f", lastPrice));

            String windowPrice = String.valueOf(lastPrice);//当前行情价，用于计算
            if (!PbTradeDetailUtils.isNumeric(windowPrice)) {
                windowPrice = String.valueOf(PbViewTools.getPriceByFieldNo(5, stockRecord));
            }
            //浮动盈亏
            String fdykValue = stockRecord.OptionRecord == null ? "0" :
                    PbTradeDetailUtils.calFloatingGain(
                            quanli,
                            windowPrice,
                            jsonObject.getAsString("136"),
                            stockRecord.OptionRecord.StrikeUnit,
                            positionQuantity
                    );
            // "141" is "0" when the quote has no option data. Otherwise it is computed from the
            // side, the current price, the "136" cost, StrikeUnit and the held quantity.
            jsonObject.put("141", fdykValue);

            //市值
            jsonObject.put("518", PbTradeDetailUtils.calShiZhi(quanli, windowPrice, stockRecord.Multiplier, positionQuantity));

            //成本现价涨幅
            String costNowPriceGainValue = "-";
            // Only rows where quanli is true, with option data and a nonzero "136" cost, get a
            // percentage; all other rows keep "-".
            if (stockRecord.OptionRecord != null && quanli) {
                String cb = jsonObject.getAsString("136");
                if (PbSTD.StringToValue(cb) != 0) {
                    costNowPriceGainValue = PbTradeDetailUtils.calFloatingGainPercent(quanli, windowPrice, cb);
                }
            }
            jsonObject.put("1010", costNowPriceGainValue);

            //期权图标
            jsonObject.put("optionType", PbContractDetailUtil.getQiIconResId());

            // Without option data the due date is the placeholder "0000-00-00".
            String deadline = stockRecord.OptionRecord != null ? PbViewTools.getStringByFieldID(stockRecord, 308) : "0000-00-00";
            jsonObject.put("dueDate", deadline);

            String availableQuantity = jsonObject.getAsString("137");//可平仓数量

            // "-99999999" marks an unusable value. The quantity is then recomputed as "135" minus
            // the frozen and exercise-frozen amounts and floored at 0, e.g. 10 held, 3 frozen and
            // 8 exercise-frozen gives 0, not -1.
            if (availableQuantity.equalsIgnoreCase("-99999999")) {
                //可平数量无效时，用持仓数量减去冻结数量和行权冻结数量计算
                int iPosDir = Integer.valueOf(jsonObject.getAsString("125"));//持仓类型
                int iPrivateDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(tradeCode, tradeMarket, quanli, iPosDir);
                int iXQDJSQ = PbJYDataManager.getInstance().getCurrentTradeData().GetXQ_DJSL(tradeCode, tradeMarket);

                int iAmount = (int)PbSTD.StringToValue(jsonObject.getAsString("135")) - iPrivateDJSL - iXQDJSQ;
                if (iAmount < 0)
                    iAmount = 0;
                availableQuantity = PbSTD.IntToString(iAmount);
            }

            //可平仓数
            jsonObject.put("137", availableQuantity);

            // The original "152" value is written back for uncovered rows, while covered rows get
            // it cleared below.
            String daysLeft = jsonObject.getAsString("152");


            // Stays -1 without option data, which leaves "daysExpression" empty.
            int dayCount = -1;
            if (stockRecord.OptionRecord != null) {
                dayCount = PbViewTools.getDaysDruationFromToday(stockRecord.OptionRecord.StrikeDate);
            }
            jsonObject.put("daysLeft", dayCount);
            // A positive count shows the days remaining. On day 0, rows where quanli is true show
            // zero days left and the other side shows the waiting text.
            if (dayCount > 0) {
                jsonObject.put("daysExpression", String.format("剩余%d天", dayCount));
            } else if (dayCount == 0) {
                jsonObject.put("daysExpression", quanli ? "剩余0天" : "等待权利方行权");
            } else {
                jsonObject.put("daysExpression", "");
            }

            //备兑持仓时该字段传空
            daysLeft = isBeiChiCang ? "" : daysLeft;
            jsonObject.put("152", daysLeft);
        }
        // With a null comparator the rows keep their cached order.
        if (null != comparator) {
            Collections.sort(dataArray, comparator);
        }
        return dataArray;
    }


    private void sendMessage(int what, Object obj) {
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }


    /**
     * 订阅持仓合约及可撤委托合约的行情
     *
     * @param isCanRevoke    是否包含可撤列表
     * @param mPositionArray 持仓列表
     */
    @WorkerThread
    public int requestPositionHQPushData(boolean isCanRevoke, JSONArray mPositionArray) {
        OptionStockUtils.checkIfMainThread("requestPositionHQPushData can not be called from main thread");
        // -9 is returned only when hqService is null; otherwise the result comes from HQSubscribe.
        int errorCode = -9;
        if (hqService == null) {
            return errorCode;
        }

        //将持仓与可撤委托的合约合并，防止重复订阅
        ArrayList<PbCodeInfo> tempList = new ArrayList<>();
        //持仓列表数据
        if (null != mPositionArray) {
            // Position rows supply the market from "10011" and the contract from "1001", the keys
            // that refreshPositionData fills. A pair already in tempList, matched on market and
            // case-insensitive contract, is skipped.
            for (int i = 0; i < mPositionArray.size(); i++) {
                JSONObject informationItem = (JSONObject) mPositionArray.get(i);
                String contractID = informationItem.getAsString("1001");
                Number marketId = informationItem.getAsNumber("10011");
                short marketID = marketId.shortValue();
                boolean isHaveSameCode = false;
                //判断是否重复订阅
                for (int j = 0; j < tempList.size(); j++) {
                    if (contractID != null && marketId != null
                            && marketID == tempList.get(j).MarketID
                            && contractID.equalsIgnoreCase(tempList.get(j).ContractID)) {
                        isHaveSameCode = true;
                        break;
                    }
                }
                if (!isHaveSameCode) {
                    PbCodeInfo codeInfo = new PbCodeInfo(marketID, contractID);
                    tempList.add(codeInfo);
                }
            }
        }

        // Cancellable orders are added only when asked for, and they are checked against positions
        // and earlier orders, so each contract is subscribed once.
        if (isCanRevoke) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                JSONArray canRevokeArray = tradeData.GetDRWT_CD();
                if (canRevokeArray != null && canRevokeArray.size() > 0) {
                    PbLog.d("根据行情判断可能成交==>持仓页订阅" + canRevokeArray.size() + "条可撤委托的合约的行情..");
                    for (int i = 0; i < canRevokeArray.size(); i++) {
                        JSONObject informationItem = (JSONObject) canRevokeArray.get(i);
                        String tradeMarket = informationItem.getAsString("54");
                        String tradeContract = informationItem.getAsString("63");
                        StringBuffer codeBuffer = new StringBuffer();
                        // The text written into codeBuffer becomes the contract ID, and the
                        // returned int becomes the market ID.
                        int iHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeContract, codeBuffer, null);
                        boolean isHaveSameCode = false;
                        for (int j = 0; j < tempList.size(); j++) {
                            if (iHQMarket == tempList.get(j).MarketID
                                    && codeBuffer.toString().equalsIgnoreCase(tempList.get(j).ContractID)) {
                                isHaveSameCode = true;
                                break;
                            }
                        }
                        if (!isHaveSameCode) {
                            PbCodeInfo codeInfo = new PbCodeInfo((short) iHQMarket, codeBuffer.toString());
                            tempList.add(codeInfo);
                        }
                    }
                }
            }
        }

        // Each contract becomes an entry with the market ID under "2" and the contract under "3",
        // and the whole array is wrapped under "1" as the subscription content.
        PbJSONArray RequestItems = new PbJSONArray();
        for (int i = 0; i < tempList.size(); i++) {
            PbCodeInfo codeInfo = tempList.get(i);
            PbJSONObject obj = new PbJSONObject();
            obj.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            obj.put("3", codeInfo.ContractID, false);
            RequestItems.add(obj.getString());
        }

        PbJSONObject obj = new PbJSONObject();
        obj.put("1", RequestItems.getString(), true);
        String content = obj.toJSONString();
        // The subscription always uses uiid 0, along with the owner and receiver IDs set through
        // setOwnerAndReceiver.
        int uiid = 0;
        errorCode = hqService.HQSubscribe(ownerId, receiverId, uiid, content);
        return errorCode;
    }
}
