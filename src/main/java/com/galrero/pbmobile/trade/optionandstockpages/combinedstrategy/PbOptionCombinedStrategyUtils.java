/*
 * Static helpers shared by the combined-strategy pages, with no state beyond a fixed map of
 * strategy names. Requests go through the trade module, which is looked up from the platform
 * controller on every call. The filters take reply arrays and return new arrays: rows of the
 * page's exchange, closing orders, combinations with a quantity, and holdings fitted to a
 * strategy's legs. For that last filter each holding is copied and given its quote name,
 * underlying, expiry, call/put kind and strike. Leg lookups turn a combination's contract codes
 * into quote records and names through the option quote cache.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Helpers of the combined-strategy margin pages (802212 Shanghai, 802213 Shenzhen): requests,
 * market filters, leg lookups and text styling. A combination row names its legs by contract code
 * in fields 786 (first) and 787 (second); leg types 766/770 are "0" long, "1" short.
 */
public class PbOptionCombinedStrategyUtils {
    /**
     * Keys this class adds to the rows it builds: MYKEY0 and MYKEY1 hold the two legs of a pair,
     * and HQNAME holds a holding's display name.
     */
    public static final String MYKEY0 = "MYKEY0";
    public static final String MYKEY1 = "MYKEY1";
    public static final String HQNAME = "HQNAME";

    public static final int FUNC_BUILD = 9006;
    public static final int FUNC_UNWIND = 9007;
    public static final int FUNC_COVERED_SWITCH = 9008;

    /**
     * Indexed by leg number, so leg 0 reads 786 and leg 1 reads 787.
     */
    private static final String[] LEG_CODE_KEYS = {"786", "787"};
    /**
     * Filled once in the static block and only read afterwards, by mapCLName.
     */
    private static final HashMap<String, String> STRATEGY_NAMES = new HashMap<>();

    static {
        STRATEGY_NAMES.put("CNSJC", "认购牛市价差策略");
        STRATEGY_NAMES.put("CXSJC", "认购熊市价差策略");
        STRATEGY_NAMES.put("PNSJC", "认沽牛市价差策略");
        STRATEGY_NAMES.put("PXSJC", "认沽熊市价差策略");
        STRATEGY_NAMES.put("KS", "跨式空头策略");
        STRATEGY_NAMES.put("KKS", "宽跨式空头策略");
        STRATEGY_NAMES.put("ZBD", "普通转备兑");
        STRATEGY_NAMES.put("ZXJ", "备兑转普通");
    }

    /**
     * Resolved through the theme manager on each call, so the current theme's color is used.
     */
    private static int color(String colorId) {
        return PbThemeManager.getInstance().getColorById(colorId);
    }

    /** Text split at "/": the part before in colorLeft (unchanged when null), the rest in colorRight. */
    public static CharSequence convertStringStyle(String text, String colorLeft, String colorRight) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        int slash = text.indexOf('/');
        // With no slash the whole text is the left part, e.g. "ABC" is all colorLeft. With "A/B"
        // the left part covers "A" and the right part covers "/B", slash included.
        int split = slash < 0 ? text.length() : slash;
        // split > 0 skips an empty left part, as in text that starts with "/".
        if (colorLeft != null && split > 0) {
            span.setSpan(new ForegroundColorSpan(color(colorLeft)), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (colorRight != null && split < text.length()) {
            span.setSpan(new ForegroundColorSpan(color(colorRight)), split, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static CharSequence setDBStringStyle(String text, String colorId) {
        // Colors the whole text; null counts as empty.
        SpannableString span = new SpannableString(text == null ? "" : text);
        span.setSpan(new ForegroundColorSpan(color(colorId)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** Sends trade function func (9004 strategies, 9005 combinations, 9009 combination orders, ...) for the current account; the request number or -1. */
    public static int requestWT(int func, JSONObject params) {
        PbModuleObject moduleObject = new PbModuleObject();
        // If the module is absent or is not a PbTradeRequestService, or the current cid is
        // negative, the result is -1 and nothing is sent.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        if (!(moduleObject.mModuleObj instanceof PbTradeRequestService) || cid < 0) {
            return -1;
        }
        // The top page id is passed for both page arguments of WTRequest, and null params are sent
        // as null rather than as "{}".
        int page = PbUIManager.getInstance().getTopPageId();
        return ((PbTradeRequestService) moduleObject.mModuleObj).WTRequest(page, page, cid, func,
                params == null ? null : params.toJSONString());
    }

    public static void showErrorDialog(String msg) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        // With no foreground activity, or one that is finishing, the message is dropped without a
        // dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // An empty or null message falls back to a generic failure text.
        new PbAlertDialog(activity).builder()
                .setMsg(TextUtils.isEmpty(msg) ? "委托失败" : msg)
                .setCancelable(false)
                .setPositiveButton("确定", v -> {
                })
                .show();
    }

    /** The answer text of an accepted request: its order number when there is one. */
    public static String getWtResponseMsg(JSONObject reply) {
        if (reply == null) {
            return "委托已发送";
        }
        Object data = reply.get("data");
        // Only the first data row is checked for an order number, and it must be a JSON object.
        if (data instanceof JSONArray && ((JSONArray) data).size() > 0) {
            String number = ((JSONObject) ((JSONArray) data).get(0)).getAsString("65");
            if (!TextUtils.isEmpty(number)) {
                return "委托成功，委托编号：" + number;
            }
        }
        // Without an order number, the reply's own message in field 2 is used, and then a generic
        // "sent" text.
        String msg = reply.getAsString("2");
        return TextUtils.isEmpty(msg) ? "委托已发送" : msg;
    }

    /** The strategy explanation page of the pbres tree. */
    public static String getStrategyExplainUrl() {
        Context context = PbGlobalData.getInstance().getContext();
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("zhcl_explain.html");
        // The conf path is resolved under the app's files directory; with no context the result is
        // an empty string.
        return context == null ? "" : "file://" + new File(context.getFilesDir(), path).getAbsolutePath();
    }

    private static String pageTradeMarket() {
        int page = PbUIManager.getInstance().getTopPageId();
        // Only page 802213 maps to Shenzhen; any other top page counts as Shanghai.
        return page == 802213 ? PbTradeData.TRADE_MARKET_SZ : PbTradeData.TRADE_MARKET_SH;
    }

    /** Rows of this page's exchange; rows that name no market apply to every exchange. */
    public static JSONArray filterMarketDatas(JSONArray rows) {
        JSONArray result = new JSONArray();
        if (rows == null) {
            return result;
        }
        String market = pageTradeMarket();
        for (Object row : rows) {
            String rowMarket = ((JSONObject) row).getAsString("54");
            // E.g. on the Shenzhen page, rows marked Shenzhen or with no market pass, and Shanghai
            // rows are dropped.
            if (TextUtils.isEmpty(rowMarket) || market.equals(rowMarket)) {
                result.add(row);
            }
        }
        return result;
    }

    /** Orders of this exchange that close one leg of a combination, marked with "dbzdy". */
    public static JSONArray filterMarketDBPCDatas(JSONArray orders) {
        JSONArray result = new JSONArray();
        // A null orders array gives an empty result through filterMarketDatas.
        for (Object item : filterMarketDatas(orders)) {
            JSONObject order = (JSONObject) item;
            // The flag is written into the caller's order object itself, so rows of the input
            // array also carry dbzdy afterwards.
            if ("1".equals(order.getAsString("264")) || !TextUtils.isEmpty(order.getAsString("781"))) {
                order.put("dbzdy", "1");
                result.add(order);
            }
        }
        return result;
    }

    /** Combinations that still hold a quantity. */
    public static JSONArray filterCCWithNum(JSONArray rows) {
        JSONArray result = new JSONArray();
        if (rows == null) {
            return result;
        }
        for (Object row : rows) {
            // Only counts above zero pass.
            if (PbSTD.StringToInt(((JSONObject) row).getAsString("135")) > 0) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Works on a shallow copy so the input holding is left unchanged. Quote fields are added only
     * when the option quote cache has the contract; otherwise the name falls back to 64, and then
     * to the code in 63.
     */
    private static JSONObject withName(JSONObject hold) {
        JSONObject row = new JSONObject();
        row.putAll(hold);
        StringBuffer code = new StringBuffer();
        // Converts the trade market and code into the quote market, and writes the quote code into
        // code.
        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(hold.getAsString("54"), hold.getAsString("63"), code, null);
        PbStockRecord record = new PbStockRecord();
        String name = hold.getAsString("64");
        if (PbHQDataManager.getInstance().getHQData_QQ().getData(record, (short) market, code.toString(), false)) {
            name = record.ContractName;
            row.put("underlying", record.OptionRecord != null ? record.OptionRecord.StockCode : "");
            row.put("expiry", record.OptionRecord != null ? String.valueOf(record.OptionRecord.StrikeDateNoDay) : "");
            // OptionCP 0 maps to C and any other value to P; when the record has no option data,
            // underlying, expiry and kind are empty and the strike is 0.
            row.put("cp", record.OptionRecord == null ? "" : record.OptionRecord.OptionCP == 0 ? "C" : "P");
            // Stored as a number; legsMatch reads it back through its string form.
            row.put("strike", record.OptionRecord == null ? 0f : record.OptionRecord.StrikePrice);
        }
        row.put(HQNAME, name == null ? hold.getAsString("63") : name);
        return row;
    }

    private static boolean sideMatches(JSONObject hold, String legType) {
        // A covered holding (125 is "1") matches only leg type "1", whatever its 112 side is.
        boolean covered = "1".equals(hold.getAsString("125"));
        // An empty leg type matches nothing.
        if (TextUtils.isEmpty(legType)) {
            return false;
        }
        if (covered) {
            return "1".equals(legType);
        }
        // Otherwise a 112 value of 0 needs leg "0", and any non-zero value needs "1".
        return legType.equals(PbSTD.StringToValue(hold.getAsString("112")) == 0 ? "0" : "1");
    }

    /**
     * Whether a pair fits the legs a two-leg strategy states: "legs" the call/put kinds of leg 1 and
     * 2 (e.g. "PP"), "strikes" how leg 1's strike compares with leg 2's ("<", ">" or "="). A rule the
     * strategy does not state is not checked.
     */
    private static boolean legsMatch(JSONObject strategy, JSONObject first, JSONObject second) {
        String legs = strategy.getAsString("legs");
        String strikes = strategy.getAsString("strikes");
        if (!TextUtils.isEmpty(legs) && !legs.equals(first.getAsString("cp") + second.getAsString("cp"))) {
            return false;
        }
        // Compared as floats, e.g. strikes 2.5 and 2.6 give c < 0, which fits "<".
        int c = Float.compare(PbSTD.StringToValue(first.getAsString("strike")), PbSTD.StringToValue(second.getAsString("strike")));
        // Any strikes symbol other than "<" or ">" requires equal strikes.
        return TextUtils.isEmpty(strikes) || ("<".equals(strikes) ? c < 0 : ">".equals(strikes) ? c > 0 : c == 0);
    }

    /**
     * Holdings that fit strategy: one row per holding for a one-leg strategy (766 only), or pair
     * rows {MYKEY0 first leg, MYKEY1 second leg} of two different contracts on the same underlying
     * and expiry month whose kinds and strikes fit the strategy's legs.
     */
    public static JSONArray filterOptionsWithStrategy(JSONObject strategy, JSONArray holds) {
        JSONArray result = new JSONArray();
        if (strategy == null || holds == null) {
            return result;
        }
        String leg1 = strategy.getAsString("766");
        String leg2 = strategy.getAsString("770");
        String code = strategy.getAsString("757");
        String name = strategy.getAsString("758");
        ArrayList<JSONObject> rows = new ArrayList<>();
        for (Object hold : holds) {
            // Only holdings with a positive count in 137 are candidates, and each is copied by
            // withName before use.
            if (PbSTD.StringToInt(((JSONObject) hold).getAsString("137")) > 0) {
                rows.add(withName((JSONObject) hold));
            }
        }
        // With no second leg type the strategy has one leg, and each fitting copied holding gets
        // the strategy code and name directly.
        if (TextUtils.isEmpty(leg2)) {
            for (JSONObject row : rows) {
                if (sideMatches(row, leg1)) {
                    row.put("757", code);
                    row.put("758", name);
                    result.add(row);
                }
            }
            return result;
        }
        // Every ordered pair is tried, so when the strategy's rules allow both orders, two
        // holdings A and B yield both A/B and B/A.
        for (JSONObject first : rows) {
            if (!sideMatches(first, leg1)) {
                continue;
            }
            for (JSONObject second : rows) {
                // A pair is ruled out when both sides are the same object or have the same
                // contract code in 63, or when the underlying or expiry month differs.
                if (first == second || !sideMatches(second, leg2)
                        || TextUtils.equals(first.getAsString("63"), second.getAsString("63"))
                        || !TextUtils.equals(first.getAsString("underlying"), second.getAsString("underlying"))
                        || !TextUtils.equals(first.getAsString("expiry"), second.getAsString("expiry"))
                        || !legsMatch(strategy, first, second)) {
                    continue;
                }
                // The pair holds the enriched copies, not the input holdings.
                JSONObject pair = new JSONObject();
                pair.put(MYKEY0, first);
                pair.put(MYKEY1, second);
                pair.put("757", code);
                pair.put("758", name);
                result.add(pair);
            }
        }
        return result;
    }

    /** The quote record of leg (0 or 1) of a combination row; an empty record when not found. */
    public static PbStockRecord getHYStockRecord(JSONObject combination, int leg) {
        PbStockRecord record = new PbStockRecord();
        // Invalid input returns an empty record rather than null, so callers can read its fields
        // without a check.
        if (combination == null || leg < 0 || leg > 1) {
            return record;
        }
        StringBuffer code = new StringBuffer();
        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(combination.getAsString("54"),
                combination.getAsString(LEG_CODE_KEYS[leg]), code, null);
        // The lookup's boolean result is ignored, so callers can spot a miss only by empty record
        // fields such as ContractName.
        PbHQDataManager.getInstance().getHQData_QQ().getData(record, (short) market, code.toString(), false);
        return record;
    }

    /** The contract name of leg (0 or 1), also added to names; "" when the leg is absent. */
    public static String getHYName(JSONObject combination, int leg, ArrayList<String> names) {
        // An empty leg code returns "" before any lookup and adds nothing to names.
        if (combination == null || leg < 0 || leg > 1 || TextUtils.isEmpty(combination.getAsString(LEG_CODE_KEYS[leg]))) {
            return "";
        }
        PbStockRecord record = getHYStockRecord(combination, leg);
        // Falls back to the raw contract code when the quote has no name.
        String name = TextUtils.isEmpty(record.ContractName) ? combination.getAsString(LEG_CODE_KEYS[leg]) : record.ContractName;
        // names collects distinct leg names across calls; duplicates are skipped.
        if (names != null && !names.contains(name)) {
            names.add(name);
        }
        return name;
    }

    /** Field key of strategy 757 in the strategy list (9004); "" when unknown. */
    public static String getEmptyStepFromQDList(String key, String strategy) {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        // The strategy list reply of the current account; missing trade data, list or data array
        // all give "".
        JSONObject list = data == null ? null : data.getM_ZHBZJCLQD();
        Object rows = list == null ? null : list.get("data");
        if (rows instanceof JSONArray && strategy != null) {
            for (Object row : (JSONArray) rows) {
                JSONObject item = (JSONObject) row;
                // The first row whose 757 equals strategy wins; a missing key in that row gives
                // "".
                if (strategy.equals(item.getAsString("757"))) {
                    String value = item.getAsString(key);
                    return value == null ? "" : value;
                }
            }
        }
        return "";
    }

    /** The name of a strategy: its own 758 when given, else the exchange name of its code; "" when unknown. */
    public static String mapCLName(String strategy, String name) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        // The code is trimmed before lookup, so " KS " maps the same as "KS"; codes outside the
        // map give "".
        String known = strategy == null ? null : STRATEGY_NAMES.get(strategy.trim());
        return known == null ? "" : known;
    }
}
