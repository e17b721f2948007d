/*
 * Holds one trade account's state: its login facts plus the last reply of each trade query, from
 * which it derives what the pages show. Replies come in through setData, which stores each one
 * either in a slot of its own or in mOtherReplies; storing positions also rebuilds mChiCangMap.
 * Getters read the stored replies through getRows, which copes with a missing or malformed "data"
 * member. Several getters return filtered or sorted copies, so the stored reply stays as it was
 * received. The static helpers map between HQ markets and codes and trade markets and codes
 * through the HQ name table, and sort order rows newest first.
 */
package com.galrero.uimanager.data;

import android.text.TextUtils;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * One logged-in trade account: the login facts and the last reply of each query, kept as the
 * engine sent it ({"1":code,"2":msg,"data":[rows]}), filled by PbJYDataManager.parseJYData and
 * parseJYPushData. Row keys: 54 trade market, 63 trade code, 64 name, 65 order no., 112 buy(0)/sell(1),
 * 117 open(0)/close(1), 125 covered, 129/130 order price/qty, 113 deal qty, 135/137 position/available,
 * 156 order status, 52 shareholder account, 161 seat.
 */
public class PbTradeData {

    /** Order status codes ("156") of the trade engine: reported, partly filled, filled, cancelled, rejected. */
    public static final String WTZT_REPORTED = "1";
    public static final String WTZT_PART_FILLED = "2";
    public static final String WTZT_FILLED = "3";
    public static final String WTZT_CANCELLED = "4";
    public static final String WTZT_REJECTED = "5";

    public static final String TRADE_MARKET_SH = "SHQQ-A";
    public static final String TRADE_MARKET_SZ = "SZQQ-A";

    /**
     * Connection id of the account; -1 until it is assigned.
     */
    public int cid = -1;
    public boolean mTradeLoginFlag;
    public boolean mReconnected;
    public int mCurrentConnectState;
    public String zjzh;
    public String session;
    public String trade_date;
    public String last_trade_date;
    public String mJYGT;
    public String tradeNodeUniqNo;
    public boolean unwindPermission;

    public String mKhmc;
    public int mZTMS;
    public String mRiskWarningVersion;

    /** Money panel rows as the order page configured them (cached for the account). */
    public ArrayList<PbTradeZJRecord> m_ZJDataList = new ArrayList<>();
    /** Order numbers of orders placed from this client (self-trade check). */
    public ArrayList<String> mLocalWTBH = new ArrayList<>();
    /** Cloud stop-loss/take-profit conditions, and the same by position key. */
    public JSONArray mZSZYArray;
    public HashMap<String, JSONArray> mZSZYMap = new HashMap<>();
    /** Position quantity by HQ contract id + HQ market id. */
    public HashMap<String, Integer> mChiCangMap = new HashMap<>();

    private final PbModuleObject mModuleObj;

    /**
     * Most reply slots start as empty objects, so their getters return an empty reply before the
     * first query. mKCWT and mZHBZJCLQD start as null instead, because null is how their readers
     * tell that no query has been made yet.
     */
    private JSONObject mMoney = new JSONObject();
    private JSONObject mHoldStock = new JSONObject();
    private JSONObject mDRWT = new JSONObject();
    private JSONObject mDRCJ = new JSONObject();
    private JSONObject mKCWT = null;
    private JSONObject mHYLB = new JSONObject();
    private JSONObject mGDZH = new JSONObject();
    private JSONObject mFJYWT = new JSONObject();
    private JSONObject mZHBZJCLQD = null;
    /**
     * Replies of every function that setData has no slot for, keyed by function number; a newer
     * reply of the same function replaces the older one.
     */
    private final HashMap<Integer, JSONObject> mOtherReplies = new HashMap<>();

    public PbTradeData(PbModuleObject moduleObj) {
        mModuleObj = moduleObj;
    }

    public void setKhmc(String khmc) {
        mKhmc = khmc;
    }

    public void setZTMS(int ztms) {
        mZTMS = ztms;
    }

    public void setRiskWarningVersion(String version) {
        mRiskWarningVersion = version;
    }

    // ---------------------------------------------------------------- store (PbJYDataManager)

    /** Keeps a reply of a query function; returns false for functions this store does not keep. */
    public boolean setData(int functionNo, JSONObject data) {
        // A null reply is ignored and leaves the previous reply in place.
        if (data == null) {
            return false;
        }
        switch (functionNo) {
            case PbJYDataManager.FN_MONEY:
                mMoney = data;
                break;
            case PbJYDataManager.FN_HOLDSTOCK:
                mHoldStock = data;
                // Rebuilt here so that the position map always follows the latest position reply.
                refreshChicangMap();
                break;
            case PbJYDataManager.FN_DRWT:
                mDRWT = data;
                break;
            case PbJYDataManager.FN_DRCJ:
                mDRCJ = data;
                break;
            case PbJYDataManager.FN_KCWT:
                mKCWT = data;
                break;
            case PbJYDataManager.FN_HYLB:
                mHYLB = data;
                break;
            case PbJYDataManager.FN_GDZH:
                mGDZH = data;
                break;
            case PbJYDataManager.FN_FJYWT:
                mFJYWT = data;
                break;
            case PbJYDataManager.FN_ZHCL:
                mZHBZJCLQD = data;
                // Unwinding is allowed only while the combined-strategy list has at least one row.
                unwindPermission = getRows(data).size() > 0;
                break;
            default:
                // These replies are still kept, in mOtherReplies. The false return only tells the
                // caller that there is no dedicated slot; it does not mean the reply was dropped.
                mOtherReplies.put(functionNo, data);
                return false;
        }
        return true;
    }

    /** Last reply of a function this store has no getter for (e.g. 6044, 6106), or null. */
    public JSONObject getReply(int functionNo) {
        return mOtherReplies.get(functionNo);
    }

    /**
     * Returns a new empty array when the reply is null or its "data" member is missing or not an
     * array, so callers can loop without null checks. Adding to that empty array does not change
     * the reply.
     */
    private static JSONArray getRows(JSONObject reply) {
        Object rows = reply == null ? null : reply.get("data");
        return rows instanceof JSONArray ? (JSONArray) rows : new JSONArray();
    }

    // ---------------------------------------------------------------- getters

    public JSONObject GetMoney() {
        return mMoney;
    }

    public JSONObject GetMoney_ORI() {
        return mMoney;
    }

    /** Positions with a quantity left (rows of zero quantity are dropped). */
    public JSONObject GetHoldStock() {
        JSONObject ret = new JSONObject();
        // This is a shallow copy: the reply's other members are shared and only "data" is replaced
        // by the filtered rows, so the stored reply keeps every row.
        ret.putAll(mHoldStock);
        JSONArray rows = new JSONArray();
        for (Object o : getRows(mHoldStock)) {
            // Example: rows with "135" of "0" and "5" give a result that holds only the second
            // row.
            if (PbSTD.StringToInt(((JSONObject) o).getAsString("135")) > 0) {
                rows.add(o);
            }
        }
        ret.put("data", rows);
        return ret;
    }

    public JSONObject getHoldStock_Original() {
        return mHoldStock;
    }

    /** Today's orders, newest first. */
    public JSONObject GetDRWT() {
        JSONObject ret = new JSONObject();
        ret.putAll(mDRWT);
        JSONArray rows = new JSONArray();
        // The rows are copied into a new array before sorting, so the stored reply keeps the
        // engine's order.
        rows.addAll(getRows(mDRWT));
        sortByTime(rows);
        ret.put("data", rows);
        return ret;
    }

    /** Today's fills as the engine sent them. */
    public JSONObject GetDRCJ_ORIGNAL() {
        return mDRCJ;
    }

    /** Cancellable orders as the engine listed them (6020), else the cancellable ones of today's orders. */
    public JSONArray GetDRWT_CD_ORIGNAL_DATA() {
        // Once a cancellable-order reply has been stored, it is used as it is. Until then the list
        // is derived from today's orders by status.
        if (mKCWT != null) {
            return getRows(mKCWT);
        }
        JSONArray rows = new JSONArray();
        for (Object o : getRows(mDRWT)) {
            // Example: rows with status "1" or "2" are kept; rows with "3", "4" or "5" are not.
            if (isCancellable(((JSONObject) o).getAsString("156"))) {
                rows.add(o);
            }
        }
        return rows;
    }

    /** Cancellable orders still in a cancellable state, newest first. */
    public JSONArray GetDRWT_CD() {
        JSONArray rows = new JSONArray();
        // The rows are filtered by status again, because the engine's cancellable list is returned
        // unfiltered. The new array also lets sortByTime run without reordering the stored rows.
        for (Object o : GetDRWT_CD_ORIGNAL_DATA()) {
            if (isCancellable(((JSONObject) o).getAsString("156"))) {
                rows.add(o);
            }
        }
        sortByTime(rows);
        return rows;
    }

    /**
     * Only reported and partly filled orders can still be cancelled; a null status is not
     * cancellable.
     */
    public static boolean isCancellable(String status) {
        return WTZT_REPORTED.equals(status) || WTZT_PART_FILLED.equals(status);
    }

    /** Non-trade orders (lock/unlock of the underlying, 6106). */
    public JSONArray GetFJYWT() {
        return getRows(mFJYWT);
    }

    /** Contract list (6018): 54, 63, 64, 1001 HQ code, 244 multiplier, 245 price step, 280 sell-open margin per contract. */
    public JSONObject GetStepOptionDealedList() {
        return mHYLB;
    }

    /** Combined-strategy list (9004), null until queried. */
    public JSONObject getM_ZHBZJCLQD() {
        return mZHBZJCLQD;
    }

    /**
     * Scans the shareholder accounts of one trade market. It returns the row whose "52" equals
     * gdzh, or the first row of the market when gdzh is empty or matches none; it returns null
     * when the market has no row. Example: with rows A1 and A2 of "SHQQ-A", gdzh A2 gives A2 and
     * gdzh X gives A1.
     */
    private JSONObject findGDZHRow(String market, String gdzh) {
        JSONObject first = null;
        for (Object o : getRows(mGDZH)) {
            JSONObject row = (JSONObject) o;
            if (!TextUtils.equals(market, row.getAsString("54"))) {
                continue;
            }
            if (TextUtils.isEmpty(gdzh) || gdzh.equals(row.getAsString("52"))) {
                return row;
            }
            if (first == null) {
                first = row;
            }
        }
        return first;
    }

    /** Shareholder account of a trade market (a given account is preferred when it is one of them). */
    public String GetGDZHFromMarket(String market, String gdzh) {
        JSONObject row = findGDZHRow(market, gdzh);
        // Returns "" when the market has no shareholder account.
        return row == null ? "" : row.getAsString("52");
    }

    /** Seat number of a trade market's shareholder account. */
    public String GetXWHFromMarket(String market) {
        // No account is preferred, so the seat comes from the market's first row; a missing "161"
        // gives "".
        JSONObject row = findGDZHRow(market, null);
        String xwh = row == null ? null : row.getAsString("161");
        return xwh == null ? "" : xwh;
    }

    /** Trade code of an HQ contract: the contract list maps HQ code (1001) to trade code (63). */
    public String GetTradeCodeFromHQCode(String hqCode, short hqMarket) {
        // Only the trade market of hqMarket is searched. Example: HQ market 1020 gives "SHQQ-A",
        // so only contract-list rows of that trade market can match.
        String market = GetTradeMarketFromHQMarket(hqMarket, (short) 0);
        for (Object o : getRows(mHYLB)) {
            JSONObject row = (JSONObject) o;
            if (TextUtils.equals(hqCode, row.getAsString("1001")) && TextUtils.equals(market, row.getAsString("54"))) {
                return row.getAsString("63");
            }
        }
        // When no row matches, the HQ code itself is used as the trade code.
        return hqCode;
    }

    /**
     * Sums the still-open quantity (order quantity "130" minus dealt quantity "113") of the
     * cancellable orders of one contract and trade market. A null filter (mmlb, kpbz or covered)
     * accepts any value. Example: an order of 10 with 3 dealt adds 7.
     */
    private int sumOpenOrders(String code, String market, String mmlb, String kpbz, String covered) {
        int total = 0;
        for (Object o : getRows(mDRWT)) {
            JSONObject row = (JSONObject) o;
            if (!TextUtils.equals(code, row.getAsString("63")) || !TextUtils.equals(market, row.getAsString("54"))
                    || !isCancellable(row.getAsString("156"))) {
                continue;
            }
            if (mmlb != null && !mmlb.equals(row.getAsString("112"))) {
                continue;
            }
            if (kpbz != null && !kpbz.equals(row.getAsString("117"))) {
                continue;
            }
            // A missing or empty "125" counts as "0" here, so a covered filter of "0" also matches
            // rows that lack the field.
            if (covered != null && !covered.equals(nz(row.getAsString("125")))) {
                continue;
            }
            total += PbSTD.StringToInt(row.getAsString("130")) - PbSTD.StringToInt(row.getAsString("113"));
        }
        return total;
    }

    private static String nz(String s) {
        return TextUtils.isEmpty(s) ? "0" : s;
    }

    /**
     * Quantity of a position frozen by pending close orders: a long (right) position is closed by
     * selling, a short (obligation) one by buying.
     */
    public int GetPingDJSL(String code, String market, boolean isLong) {
        // A long position is closed by selling ("112" = "1") and a short one by buying ("0"). The
        // "117" = "1" filter limits the sum to close orders.
        return sumOpenOrders(code, market, isLong ? "1" : "0", "1", null);
    }

    /** As GetPingDJSL, for the covered ("125" = 1) or plain short position when coveredFlag is given. */
    public int GetDJSL(String code, String market, boolean isLong, int coveredFlag) {
        // The covered filter applies only to short positions; for a long position every closing
        // sell counts, as in GetPingDJSL.
        return sumOpenOrders(code, market, isLong ? "1" : "0", "1", isLong ? null : String.valueOf(coveredFlag));
    }

    /** Quantity frozen by pending exercise orders (exercise is kept as order rows with "261" = "X"). */
    public int GetXQ_DJSL(String code, String market) {
        int total = 0;
        for (Object o : getRows(mFJYWT)) {
            JSONObject row = (JSONObject) o;
            if ("X".equals(row.getAsString("261")) && TextUtils.equals(code, row.getAsString("63"))
                    && TextUtils.equals(market, row.getAsString("54")) && isCancellable(row.getAsString("156"))) {
                // Counts the whole order quantity, without subtracting a dealt quantity as
                // sumOpenOrders does.
                total += PbSTD.StringToInt(row.getAsString("130"));
            }
        }
        return total;
    }

    /** Rebuilds mChiCangMap (position per HQ contract + HQ market) from the positions. */
    public HashMap<String, Integer> refreshChicangMap() {
        // Builds a new map and swaps it in at the end, so a reader holding the old map keeps a
        // consistent snapshot.
        HashMap<String, Integer> map = new HashMap<>();
        for (Object o : getRows(mHoldStock)) {
            JSONObject row = (JSONObject) o;
            StringBuffer hqCode = new StringBuffer();
            int hqMarket = GetHQMarketAndCodeFromTradeMarketAndCode(row.getAsString("54"), row.getAsString("63"), hqCode, null);
            // The key is the HQ code followed by the HQ market; for example, code "10001234" on
            // market 1020 gives "100012341020". When the market is unknown, the code buffer stays
            // empty and the key is "0".
            String key = hqCode.toString() + hqMarket;
            Integer old = map.get(key);
            int qty = PbSTD.StringToInt(row.getAsString("135"));
            // Rows that map to the same key are added together.
            map.put(key, old == null ? qty : old + qty);
        }
        mChiCangMap = map;
        return map;
    }

    // ---------------------------------------------------------------- statics

    /** Value of field first, or of backup when first is empty ("" when both are). */
    public static String GetFieldValueStringWithBackup(int first, int backup, JSONObject item) {
        if (item == null) {
            return "";
        }
        String v = item.getAsString(String.valueOf(first));
        // A negative backup turns the fallback off. Example: an empty first field with backup
        // field holding "5" gives "5"; with backup -1 the same item gives "".
        if (TextUtils.isEmpty(v) && backup >= 0) {
            v = item.getAsString(String.valueOf(backup));
        }
        return v == null ? "" : v;
    }

    /** Newest first by date ("160") and time ("159"), then by order number ("65"). */
    public static void sortByTime(JSONArray rows) {
        if (rows == null) {
            return;
        }
        // Each comparison puts b before a, so larger values come first.
        Collections.sort(rows, new Comparator<Object>() {
            @Override
            public int compare(Object l, Object r) {
                JSONObject a = (JSONObject) l;
                JSONObject b = (JSONObject) r;
                // A later "160" sorts first; equal dates fall back to time, and then to the order
                // number, which is compared as a long.
                int c = Integer.compare(PbSTD.StringToInt(b.getAsString("160")), PbSTD.StringToInt(a.getAsString("160")));
                if (c == 0) {
                    c = Integer.compare(PbSTD.StringToInt(b.getAsString("159")), PbSTD.StringToInt(a.getAsString("159")));
                }
                if (c == 0) {
                    c = Long.compare(PbSTD.StringToLong(b.getAsString("65")), PbSTD.StringToLong(a.getAsString("65")));
                }
                return c;
            }
        });
    }

    /**
     * Trade market of an HQ market: Shanghai stock/option markets trade on "SHQQ-A", Shenzhen ones on
     * "SZQQ-A"; "" for markets without option trading.
     */
    public static String GetTradeMarketFromHQMarket(short hqMarket, short groupFlag) {
        // Only four HQ markets map to a trade market. Every other market gives "", which
        // GetHQMarketFromTradeMarket maps back to 0.
        switch (hqMarket) {
            case 1000:
            case 1020:
                return TRADE_MARKET_SH;
            case 1001:
            case 1021:
                return TRADE_MARKET_SZ;
            default:
                return "";
        }
    }

    /**
     * HQ market of a trade contract: the option market when the HQ name table has the code there,
     * else the stock market when it has it there, else judged by the code (8-digit codes are options).
     */
    public static int GetHQMarketFromTradeMarket(String tradeMarket, String tradeCode) {
        short optionMarket;
        short stockMarket;
        if (TRADE_MARKET_SH.equals(tradeMarket)) {
            optionMarket = 1020;
            stockMarket = 1000;
        } else if (TRADE_MARKET_SZ.equals(tradeMarket)) {
            optionMarket = 1021;
            stockMarket = 1001;
        } else {
            // Any trade market other than the two option markets gives 0, and so does a null code.
            return 0;
        }
        if (tradeCode == null) {
            return 0;
        }
        PbHQDataManager hq = PbHQDataManager.getInstance();
        // The option market is tried first, so a code listed in both name tables is taken as an
        // option.
        if (hq.getNameTableItem(optionMarket, tradeCode) != null) {
            return optionMarket;
        }
        if (hq.getNameTableItem(stockMarket, tradeCode) != null) {
            return stockMarket;
        }
        // Example: an unlisted "10001234" (8 characters) goes to the option market, and an
        // unlisted "600000" goes to the stock market.
        return tradeCode.length() == 8 ? optionMarket : stockMarket;
    }

    /**
     * HQ market of a trade contract (0 when unknown); outHqCode gets the HQ code and outName the
     * contract name from the HQ name table (either buffer may be null).
     */
    public static int GetHQMarketAndCodeFromTradeMarketAndCode(String tradeMarket, String tradeCode, StringBuffer outHqCode, StringBuffer outName) {
        int market = GetHQMarketFromTradeMarket(tradeMarket, tradeCode);
        // The output buffers are left untouched when the market is unknown.
        if (market == 0) {
            return 0;
        }
        if (outHqCode != null) {
            outHqCode.setLength(0);
            // The HQ code is the trade code unchanged.
            outHqCode.append(tradeCode);
        }
        if (outName != null) {
            outName.setLength(0);
            PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem((short) market, tradeCode);
            // outName stays empty when the name table has no item or the item has no name.
            if (item != null && item.ContractName != null) {
                outName.append(item.ContractName);
            }
        }
        return market;
    }
}
