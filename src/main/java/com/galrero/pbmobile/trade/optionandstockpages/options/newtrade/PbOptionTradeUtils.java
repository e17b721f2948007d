/*
 * Static helpers for option trading screens. They read position records, which are JSON objects
 * keyed by numeric field strings, sort those records, build split-order hint text, and handle
 * stop-loss/take-profit entries (止损止盈, as the dialog text calls them). The stop-loss map on the
 * current PbTradeData is shared state. mapOptionZSZY rebuilds it from mZSZYArray, and processZSZY
 * looks records up in it, so the map must be built first; until then processZSZY returns without
 * doing anything. Most helpers read global singletons (current activity, trade data, preferences,
 * UI manager) when called instead of taking them as arguments.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Comparator;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbOptionTradeUtils {
    /**
     * Price-mode codes 0 to 2 shared by callers that pick how an order price is filled.
     */
    public static final int PRICE_MODE_DSJ = 0;
    public static final int PRICE_MODE_ZXJ = 1;
    public static final int PRICE_MODE_GDJ = 2;


    /**
     * Order-button identifiers, numbered 100 to 106.
     */
    public static final int Btn_WT_BuyOpen = 100;
    public static final int Btn_WT_SellClose = 101;
    public static final int Btn_WT_SellOpen = 102;
    public static final int Btn_WT_BuyClose = 103;
    public static final int Btn_WT_Buy2Open = 104;
    public static final int Btn_WT_Sell2Ping = 105;
    public static final int Btn_WT_All = 106;//买卖都进行委托


    /**
     * Builds a bare TextView with fixed 500x500 pixel layout params, showing the given text.
     */
    public static TextView getTestFragmnet(final Context context, String TextViewString)
    {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(500, 500));
        textView.setText(TextViewString);
        return textView;
    }

    /**
     * Returns the Handler of the UI listener registered for the page currently on top, or null
     * when that page has no listener.
     */
    @Nullable
    public static Handler getTopHandler()
    {
        int topPageId = PbUIManager.getInstance().getTopPageId();
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(topPageId);
        return (uiListener != null) ? uiListener.getHandler() : null;
    }

    /**
     * Resolves a color from the current theme by its string id.
     */
    public static int getColor(String id)
    {
        return PbThemeManager.getInstance().getColorById(id);
    }

    /**
     * Returns the first index of arg0 in arg1, or -1. The search runs only when arg0 is smaller
     * than the array length, so arg0 = 5 in a 3-element array gives -1 even if 5 is present; a
     * null array also gives -1.
     */
    public static int indexOfArr(int arg0,int[] arg1)
    {
        if(arg1 == null)
        {
            return -1 ;
        }
        else if(arg0 < arg1.length)
        {
            for (int i = 0; i < arg1.length; i++)
            {
                if (arg0 == arg1[i])
                {
                    return i;
                }
            }
        }
        return -1 ;
    }
    /**
     * Scans the "data" array of a position reply for an entry whose code (field "63") equals
     * psr.ContractID, ignoring case, and whose market, mapped through GetHQMarketFromTradeMarket,
     * equals psr.HQRecord.MarketID. It returns true at the first such entry whose field "125"
     * starts with '1'. A null reply or record gives false.
     */
    public static boolean isOptionHaveBDInHold(JSONObject jsonObj,PbStockRecord psr)
    {
        if(jsonObj == null || psr == null)
        {
            return false;
        }
        JSONArray arr = (JSONArray) jsonObj.get("data");
        for(int i = 0; i < arr.size(); i++)
        {
            JSONObject position = (JSONObject) arr.get(i);
            String ccCode = position.getAsString("63");
            int ccMarket = PbTradeData.GetHQMarketFromTradeMarket(
                    position.getAsString("54"), ccCode);
            if(psr.ContractID.equalsIgnoreCase(ccCode)
                    && psr.HQRecord.MarketID == ccMarket)
            {

                String skZhiSunStr = position.getAsString("125");
                // An empty or missing field "125" is treated as '0', so it never counts as a
                // match.
                char skZhiSun = TextUtils.isEmpty(skZhiSunStr)?'0':skZhiSunStr.charAt(0);
                boolean sk = false;
                sk = skZhiSun== '1';

                if(sk)
                    return true;
            }
        }
        return false;
    }

    /**
     * 获取可用数量
     */
    public static String getChicangKeyongNum(JSONObject jsonObject){
        if (jsonObject==null){
            return "0";
        }
        // Field "137" is returned as is unless it holds the string "-99999999", which triggers a
        // local calculation. A null jsonObject yields "0".
        String ckNum = jsonObject.getAsString("137");//可用手数
        if(ckNum.equalsIgnoreCase("-99999999"))
        {
            String code = jsonObject.getAsString("63");
            String mark = jsonObject.getAsString("54");
            // isJinNei is true only when field "112" parses to 0; it selects which frozen count
            // GetPingDJSL returns.
            boolean isJinNei = (PbSTD.StringToValue(jsonObject.getAsString("112")) == 0.0f)?true:false;
            int pingDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetPingDJSL(code, mark, isJinNei);
            int xingquanDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetXQ_DJSL(code, mark);
            int totalNum = (int) PbSTD.StringToValue(jsonObject.getAsString("135"));
            // Example: total 10, ping-frozen 3, exercise-frozen 2 gives 5; total 2 with
            // ping-frozen 3 gives -1, which is clamped to 0 on the next line.
            int availableNum = totalNum - pingDJSL - xingquanDJSL;
            availableNum = availableNum < 0 ? 0 : availableNum;
            ckNum = PbSTD.IntToString(availableNum);
        }
        return ckNum;
    }

    /**
     * Acts only when the top page has a Handler. It shows a timeout toast and then asks the
     * reconnect manager to reconnect the current connection id.
     */
    public static void sendWTTimeoutMsg()
    {
        Handler handler = PbOptionTradeUtils.getTopHandler();
        if(null != handler)
        {
            showToast("交易请求超时");
            PbTradeReconnectManager.getInstance().jyReconnectWithPPFInfo(PbJYDataManager.getInstance().getCurrentCid());
        }
    }

    /**
     * Falls back to a reconnect-failed message when given empty text, and shows the toast on
     * whichever activity is current in PbActivityStack.
     */
    private static void showToast(String toastStr)
    {
        if(TextUtils.isEmpty(toastStr)) {
            toastStr = "交易重连失败";
        }
        Activity activity = PbActivityStack.getInstance().currentActivity();
        PbSingleToast.makeText(activity, toastStr, Toast.LENGTH_SHORT).show();
    }

    /**
     * Orders records by field "1001" as ascending strings. If either record lacks that field, it
     * falls back to compareTradeCode on field "63". Ties go to getSameCodeComparedRet.
     */
    public static Comparator<JSONObject> getDefaultComparator(){
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                return compareOptionRecords(o1,o2);
            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }

            public int compareOptionRecords(JSONObject r1, JSONObject r2) {
                int result = -1;
                // A null record yields -1 whichever side it is on, so the ordering is not
                // symmetric for nulls.
                if (r1 == null || r2 == null) {
                    return result;
                }
                String key1 = r1.getAsString("1001");
                String key2 = r2.getAsString("1001");
                if (key1 == null || key2 == null) {
                    return compareTradeCode(r1, r2);
                }
                // 按代码升序排序
                result = key1.compareTo(key2);
                if (result == 0) {
                    return getSameCodeComparedRet(r1, r2);
                }
                return result;
            }

        };
    }

    /**
     * Tie-breaker for records with the same code. Field "112" sorts descending because it uses r2
     * minus r1, and field "125" then sorts ascending. Float differences are cast to int, so values
     * 1.0 and 0.0 give -1 (r1 first), while 0.4 and 0.0 truncate to 0 and fall through to the next
     * field.
     */
    public static int getSameCodeComparedRet(final JSONObject r1, final JSONObject r2) {
        float sValue1 = PbSTD.StringToValue(r1.getAsString("112"));
        float sValue2 = PbSTD.StringToValue(r2.getAsString("112"));
        float result = 0.0f;
        result = sValue2 - sValue1;
        if (result != 0) {
            return (int) result;
        }
        sValue1 = PbSTD.StringToValue(r1.getAsString("125"));
        sValue2 = PbSTD.StringToValue(r2.getAsString("125"));
        result = sValue1 - sValue2;
        if (result == 0) {
            return 0;
        }
        return (int) result;
    }

    /**
     * Plain string comparison of field "63"; a record missing that field throws
     * NullPointerException from compareTo.
     */
    public static int compareTradeCode(JSONObject op1, JSONObject op2) {
        String key1 = op1.getAsString("63");
        String key2 = op2.getAsString("63");
        int result = key1.compareTo(key2);
        if (result == 0) {
            return getSameCodeComparedRet(op1, op2);
        }
        return result;
    }

    /**
     * Reads the configured split size from MySettingConfig: the XJ key when lbKey is '0', the SJ
     * key for any other character. Both default to 0, meaning no split.
     */
    public static int getCdNum(char lbKey) {
        int cdnum = 0;
        if (lbKey == '0') {
            cdnum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ_XJ", 0);
        } else {
            cdnum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ_SJ", 0);
        }
        return cdnum;
    }

    /**
     * Returns null when the split size is 0; otherwise it returns the hint text. Example with
     * split size 10: "25" gives 2 orders of 10 plus a last order of 5; "20" gives 2 orders of 10;
     * "5" sets cdqian to 1 and cd to 5, giving one order of 5.
     */
    public static String getWTChaiDanHintMsg(String wtShouStr, char opMode) {
        String sts = null;
        int cd = getCdNum(opMode);
        if (cd != 0) {
            int sl = PbSTD.StringToInt(wtShouStr);
            int cdqian = sl / cd;
            int cdhou = sl % cd;
            // This branch covers an even division and a quantity below the split size; only a real
            // remainder reaches the else branch.
            if (cdhou == 0 || cdqian == 0) {
                if (cdqian == 0) {
                    cdqian++;
                    cd = sl;
                }
                sts = String.format("将分成%d笔委托,每笔%d张", cdqian, cd);
            } else {
                sts = "将分成" + (cdqian + 1) + "笔委托,前" + cdqian + "笔每笔" + cd + "张,最后一笔" + cdhou + "张";
            }
        }
        return sts;
    }

    /**
     * Opens the stop-loss/take-profit flow for one position record. It needs a current activity,
     * current trade data and a built mZSZYMap, and returns silently if any is null.
     */
    public static void processZSZY(final JSONObject jsonObject) {

        final Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null){
            return;
        }
        final PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (pbTradeData == null){
            return;
        }
        if(pbTradeData.mZSZYMap == null){
            return;
        }
        // The lookup key must match the keys mapOptionZSZY builds, so both sides have to
        // concatenate the same four values in the same order.
        String key = getOptionMapKey(jsonObject);
        String contractSym = jsonObject.getAsString("125");
        if(!pbTradeData.mZSZYMap.containsKey(key)){
            //没有止损止盈
            String marketCode = jsonObject.getAsString("63");
            String tradeMarket = jsonObject.getAsString("54");
            StringBuffer realCodeBuffer = new StringBuffer();
            StringBuffer realMarketBuffer = new StringBuffer();
            // The returned HQ market id becomes marketID; the call also fills realCodeBuffer with
            // the code passed to the page.
            String marketID = String.valueOf(PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, marketCode, realCodeBuffer, realMarketBuffer));
            String price = jsonObject.getAsString("112");
            String tag503 = jsonObject.getAsString("503");
            // A missing field "503" defaults to "2" in both branches.
            if (tag503 == null){
                tag503 = "2";
            }
            PbYTZUtils.startZXZYTransactionActivity(activity, true, marketID, realCodeBuffer.toString(), "web0/modules/stopProfit/index.html#/slAdd?", price, tag503, null,contractSym);
        }else {
            //存在止损止盈
            String marketCode = jsonObject.getAsString("63");
            String tradeMarket = jsonObject.getAsString("54");
            StringBuffer realCodeBuffer = new StringBuffer();
            StringBuffer realMarketBuffer = new StringBuffer();
            String marketID = String.valueOf(PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, marketCode, realCodeBuffer, realMarketBuffer));
            String price = jsonObject.getAsString("112");
            String tag503Value = jsonObject.getAsString("503");
            final String tag503 = tag503Value != null ? tag503Value : "2";
            // When an entry already exists, the dialog offers to add another entry (same page as
            // above), to open the existing list for this contract, or to cancel; the cancel
            // handler does nothing beyond the dialog's own dismissal.
            new PbAlertDialog(activity).builder()
                    .setMsg("该合约已存在止损止盈")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setButton1("新增", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PbYTZUtils.startZXZYTransactionActivity(activity, true, marketID, realCodeBuffer.toString(), "web0/modules/stopProfit/index.html#/slAdd?", price, tag503, null,contractSym);
                        }
                    })
                    .setButton2("修改", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PbYTZUtils.startZSZYListPage(activity,"web0/modules/stopProfit/index.html#/mobileList/1",contractSym);

                        }
                    })
                    .setButton3("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }

    }

    /**
     * Rebuilds mZSZYMap from mZSZYArray, reusing and clearing the existing map when there is one.
     * Each item's "conditionValue" string is parsed as JSON, and its first "AttachObject" gives
     * ExchangeCode+ContractCode+Direction+CoveredOption as a key mapped to an empty JSONArray. It
     * returns null on every path; callers use the side effect.
     */
    public static HashMap<String,JSONArray> mapOptionZSZY() {
        PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        if (pbTradeData == null){
            return null;
        }
        if(pbTradeData.mZSZYMap == null){
            pbTradeData.mZSZYMap = new HashMap<>();
        }else {
            pbTradeData.mZSZYMap.clear();
        }
        JSONArray list = pbTradeData.mZSZYArray;
        JSONArray gqzsList = new JSONArray();
        // The map is already cleared at this point, so a null source list leaves it empty rather
        // than stale.
        if(list == null) {
            return null;
        }
        int length = list.size();
        for(int i = 0; i < length; i++) {
            JSONObject conditionItem;
            JSONObject conditionValue;
            JSONArray objectList = null;
            JSONObject attachObject = null;
            JSONObject contract = null;
            conditionItem = (JSONObject) list.get(i);
            if(conditionItem != null) {
                conditionValue = null;
                String conditionValueString = conditionItem.getAsString("conditionValue");
                if(conditionValueString != null && !conditionValueString.isEmpty()) {
                    // A conditionValue that is unparsable or not a JSON object is skipped instead
                    // of aborting the loop.
                    try {
                        conditionValue = (JSONObject) JSONValue.parse(conditionValueString);
                    } catch (Exception e) {
                        conditionValue = null;
                    }
                }

                if(conditionValue != null) {
                    objectList = (JSONArray) conditionValue.get("AttachObject");
                }

                if(objectList != null && !objectList.isEmpty()) {
                    attachObject = (JSONObject) objectList.get(0);
                    if(attachObject != null) {
                        contract = (JSONObject) attachObject.get("Contract");
                        // A missing Contract leaves the exchange and contract parts as empty
                        // strings, so the key is made of Direction and CoveredOption alone.
                        String exchangeCode = "";
                        String instrumentIDString = "";
                        if(contract != null) {
                            exchangeCode = contract.getAsString("ExchangeCode");
                            instrumentIDString = contract.getAsString("ContractCode");

                        }
                        String direction = attachObject.getAsString("Direction");
                        String tag503 = attachObject.getAsString("CoveredOption");
                        String mapKey = exchangeCode.concat(instrumentIDString).concat(direction).concat(tag503);
                        pbTradeData.mZSZYMap.put(mapKey,new JSONArray());
                    }
                }
            }
        }
        return null;
    }


    /**
     * Joins fields "54", "63", "112" and "125" with no separator. Example: "X", "123", "0", "1"
     * gives "X12301". Different splits can therefore produce the same key, and a missing field
     * "54" throws NullPointerException on concat.
     */
    public static String getOptionMapKey(JSONObject positionRecord){
        String MarketID = positionRecord.getAsString("54");
        String TradeCode = positionRecord.getAsString("63");
        String Direction = positionRecord.getAsString("112");
        String Cove = positionRecord.getAsString("125");
        String key = MarketID.concat(TradeCode).concat(Direction).concat(Cove);
        return key;
    }

    /**
     * True only for a parsed push whose msgTypeInt is 6 and whose msgStatus is "24"; an unparsable
     * push gives false.
     */
    public static boolean needUpdateZXZY(JSONObject jsonObject) {
        PbNotificationBean bean = PbYTZUtils.pareseOnlinePush(jsonObject);
        if (bean == null){
            return false;
        }
        if (bean.msgTypeInt == 6 && "24".equals(bean.msgStatus) ){
            return true;
        }
        return false;
    }
}
