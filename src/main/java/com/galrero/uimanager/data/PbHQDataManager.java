/*
 * Keeps one shared store of quote data: a name table per market, the trading-session info of each
 * market, the last trade date seen per market, general parameters, and three PbHQData caches
 * (options of the markets the main config lists, other options, and everything else). Name tables
 * and market info should be loaded before base data and quotes, because buildRecord copies names,
 * price scale and sessions from them into every new record. The parse methods turn the engine's
 * "Data" rows into records through the rows/str/num/dbl helpers. Base data creates records, and
 * quotes update them in place. Trend, K-line and deal replies return fresh lists, which dealRows
 * later turns into display rows.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Market data of the HQ engine (module 90000): name tables, market info and the quote caches (options,
 * futures options, other contracts), filled by the parse* methods from the engine's replies and pushes.
 * <p>
 * Reply rows ("Data" arrays), keys shared with the engine: "10" code, "11" market, "20" date yyyymmdd,
 * "21" time (hhmm for trend minutes, hhmmss for bars and deals), "22" update time hhmmssmmm, "23" previous
 * close, "24" previous settlement, "25" open, "26" high, "27" low, "28" settlement, "29" last/close,
 * "30" average, "31" volume, "32" amount, "33" open interest, "34" last deal volume, "35" deal direction
 * (1 buy, 0 sell), "36" running volume of a deal, "37" trading status, "38" previous open interest, "40"-"44"
 * bid prices, "45"-"49" bid sizes, "50"-"54" ask prices, "55"-"59" ask sizes, "80"/"81"/"82" rising/flat/falling
 * stocks (indexes); option terms "60" underlying code, "61" underlying
 * market, "62" strike, "63" 0 call / 1 put, "64" contract unit, "65" expiry yyyymmdd. Prices are scaled
 * integers (divide by PriceRate).
 */
public class PbHQDataManager {
    /**
     * Created lazily by getInstance; the synchronized methods all lock on this one instance when
     * they touch the shared maps.
     */
    private static PbHQDataManager sInstance;

    /**
     * Option contracts of markets missing from the main config's list, plus their underlyings,
     * filled by parseOptionInfoData.
     */
    private final PbHQData mQQ = new PbHQData();
    /**
     * Option contracts of the markets getQHQQHQMarketFromMainCfg lists, plus their underlyings.
     */
    private final PbHQData mQHQQ = new PbHQData();
    /**
     * Contracts outside both options caches: quotes for codes no options cache holds land here,
     * and stock fundamentals go here too.
     */
    private final PbHQData mOther = new PbHQData();
    private final PbMarketBasicInfo mMarketInfo = new PbMarketBasicInfo();
    /**
     * One table per market id, replaced whole on each load; parseMarketStatusData treats a missing
     * key as a market whose table must be requested.
     */
    private final HashMap<Short, PbNameTable> mNameTables = new HashMap<Short, PbNameTable>();
    /**
     * Keyed by the market exactly as the status reply's string carries it, so a changed date can
     * be spotted on the next reply.
     */
    private final HashMap<String, Integer> mMarketDates = new HashMap<String, Integer>();
    /**
     * Flat map filled from fn 999; a later row with the same name overwrites the earlier value.
     */
    private final HashMap<String, String> mGlobalParams = new HashMap<String, String>();
    /**
     * Separate copy of the first minute of the latest trend reply, so it stays apart from the list
     * handed to the caller.
     */
    private PbTrendRecord mOriginalFirstTrend;

    /**
     * Synchronized so two threads calling it first cannot create two instances.
     */
    public static synchronized PbHQDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbHQDataManager();
        }
        return sInstance;
    }

    public PbHQData getHQData_QQ() {
        return mQQ;
    }

    public PbHQData getHQData_QHQQ() {
        return mQHQQ;
    }

    public PbHQData getHQData_Other() {
        return mOther;
    }

    // ------------------------------------------------------------------ name tables and market info

    public synchronized void setCodeTableDataFromNative(PbNameTable table, short market, boolean requestByApp) {
        // Replaces any table held for the market; later buildRecord and getNameTableItem calls
        // read from the new one.
        mNameTables.put(market, table);
    }

    public synchronized PbNameTable getNameTable(short market) {
        return mNameTables.get(market);
    }

    public synchronized PbNameTableItem getNameTableItem(short market, String code) {
        // A fresh item is filled by getItemData on each call.
        PbNameTable table = mNameTables.get(market);
        PbNameTableItem item = new PbNameTableItem();
        // Null when the market has no table or the table does not know the code, so a null check
        // tells whether a contract is known.
        return table != null && table.getItemData(item, market, code) ? item : null;
    }

    public PbMarketBasicInfo getMarketInfo() {
        return mMarketInfo;
    }

    public synchronized boolean isMarketInfoExist(int market) {
        // The int market is narrowed to short, the key type the market info uses.
        return mMarketInfo.getItemByMarket((short) market) != null;
    }

    /** {"Code","Name","Groups":[{"Offset","Flag","Code","Name","TradeFields","Start":[hhmm],"End":[hhmm]}]} */
    public synchronized void parseMarketInfoData(JSONObject json, int market) {
        if (json == null) {
            return;
        }
        // The whole item is built first and handed to setItem only at the end, so a reply that
        // fails midway leaves mMarketInfo unchanged.
        PbMarketBasicInfo item = new PbMarketBasicInfo();
        item.MarketID = (short) market;
        item.Code = str(json.get("Code"));
        item.Name = str(json.get("Name"));
        JSONArray groups = (JSONArray) json.get("Groups");
        for (int i = 0; groups != null && i < groups.size(); i++) {
            JSONObject g = (JSONObject) groups.get(i);
            PbMarketBasicInfo.PbMarketGroupInfo group = new PbMarketBasicInfo.PbMarketGroupInfo();
            group.Offset = (short) num(g.get("Offset"));
            group.Flag = (short) num(g.get("Flag"));
            group.Code = str(g.get("Code"));
            group.Name = str(g.get("Name"));
            group.TradeFields = (byte) num(g.get("TradeFields"));
            JSONArray start = (JSONArray) g.get("Start");
            JSONArray end = (JSONArray) g.get("End");
            // The session count follows the "Start" array, capped at the four slots Start/End
            // hold; End is read at the same index, so it must be at least as long as Start.
            for (int k = 0; k < 4 && start != null && k < start.size(); k++) {
                group.Start[k] = num(start.get(k));
                group.End[k] = num(end.get(k));
            }
            item.mGroupList.add(group);
        }
        mMarketInfo.setItem(item);
    }

    /**
     * Market status reply {"Data":[{"11":market,"20":trade date}]}: the markets, as [{"11":market}], whose name
     * table must be loaded again (the trade date moved on, or none is held).
     */
    public synchronized JSONArray parseMarketStatusData(JSONObject json) {
        // Markets are listed in reply order; a market seen for the first time whose table is
        // already held is not listed.
        JSONArray out = new JSONArray();
        for (JSONObject row : rows(json)) {
            String market = str(row.get("11"));
            int date = num(row.get("20"));
            // put stores the new date and returns the previous one in one step, so the next status
            // reply compares against this one.
            Integer known = mMarketDates.put(market, date);
            // Listed when a held date differs from the new one, or when no table exists for the
            // market whatever the date; the same date with a table held is skipped. The market
            // string is parsed and narrowed to short to match mNameTables keys.
            if ((known != null && known != date) || !mNameTables.containsKey((short) num(market))) {
                JSONObject m = new JSONObject();
                m.put("11", market);
                out.add(m);
            }
        }
        return out;
    }

    /** A record of the contract built from its name table and market group, with an empty quote. */
    private synchronized PbStockRecord buildRecord(short market, String code) {
        // The code doubles as the name until the name table supplies one.
        PbStockRecord r = new PbStockRecord();
        r.MarketID = market;
        r.ContractID = code;
        r.ContractName = code;
        PbNameTableItem item = getNameTableItem(market, code);
        if (item != null) {
            r.ContractName = item.ContractName;
            r.ExchContractID = item.ExchContractID;
            r.GroupCode = item.GroupCode;
            r.GroupFlag = item.GroupFlag;
            r.GroupOffset = item.GroupOffset;
            r.PriceDecimal = item.PriceDecimal;
            r.PriceRate = item.PriceRate;
            r.VolUnit = item.VolUnit;
            r.Multiplier = item.Multiplier;
        }
        PbMarketBasicInfo marketItem = mMarketInfo.getItemByMarket(market);
        if (marketItem != null) {
            r.MarketCode = marketItem.Code;
        }
        // The group is looked up by the offset copied above; when found, its flag overrides the
        // name table's, and its four session slots are copied into the record.
        PbMarketBasicInfo.PbMarketGroupInfo group = mMarketInfo.searchMarketGroupInfo(market, null, r.GroupOffset);
        if (group != null) {
            r.GroupFlag = group.Flag;
            r.TradeFields = group.TradeFields;
            PbSTD.memcpy(r.Start, group.Start, 4);
            PbSTD.memcpy(r.End, group.End, 4);
        }
        // The quote part carries the same market and code as the record itself.
        r.HQRecord.MarketID = market;
        r.HQRecord.ContractID = code;
        return r;
    }

    // ------------------------------------------------------------------ base data

    /** Option base data (fn 5): each option with its terms goes to the options cache of its market family. */
    public void parseOptionInfoData(JSONObject json) {
        // Markets in this list route their options to mQHQQ, all others to mQQ.
        ArrayList<String> qhqqMarkets = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
        for (JSONObject row : rows(json)) {
            String market = str(row.get("11"));
            PbHQData cache = qhqqMarkets.contains(market) ? mQHQQ : mQQ;
            short m = (short) num(market);
            String code = str(row.get("10"));
            // An option already cached keeps its record and only gets a new OptionRecord.
            PbStockRecord r = cache.find(m, code);
            if (r == null) {
                r = buildRecord(m, code);
                cache.putRecord(r);
            }
            PbOptionRecord o = new PbOptionRecord();
            o.MarketID = m;
            o.ContractID = code;
            o.StockCode = str(row.get("60"));
            o.StockMarket = (short) num(row.get("61"));
            // The strike is converted from text by PbSTD.StringToValue, unlike the other fields,
            // which go through num.
            o.StrikePrice = PbSTD.StringToValue(str(row.get("62")));
            o.OptionCP = num(row.get("63"));
            o.StrikeUnit = num(row.get("64"));
            o.StrikeDate = num(row.get("65"));
            // Integer division by 100 drops the two day digits, so a yyyymmdd expiry becomes a
            // yyyymm string.
            o.StrikeDateNoDay = String.valueOf(o.StrikeDate / 100);
            r.OptionRecord = o;
            // Each underlying is added once per cache, the first time one of its options appears.
            if (cache.findBiaoDi(o.StockMarket, o.StockCode) == null) {
                cache.addBiaoDi(buildRecord(o.StockMarket, o.StockCode));
            }
        }
        // Both caches are sorted once after the whole reply, whichever cache the rows went to.
        mQQ.sort();
        mQHQQ.sort();
    }

    /** Stock fundamentals (fn 2). */
    public void parseStockInfoData(JSONObject json) {
        // Every row yields a new record handed to mOther.putBaseInfo; nothing here links it to a
        // quote record.
        for (JSONObject row : rows(json)) {
            PbStockBaseInfoRecord info = new PbStockBaseInfoRecord();
            info.ContractID = str(row.get("10"));
            info.MarketID = (short) num(row.get("11"));
            info.StopFlag = (byte) num(row.get("1002"));
            info.Avg5Volume = dbl(row.get("1003"));
            info.TotalCapital = dbl(row.get("1010"));
            info.FlowCapital = dbl(row.get("1011"));
            info.AvgNetAssets = dbl(row.get("1012"));
            info.LastAvgProfit = dbl(row.get("1013"));
            info.ForecastAvgProfit = dbl(row.get("1014"));
            info.NetProfit = dbl(row.get("1015"));
            info.TotalAssets = dbl(row.get("1016"));
            info.TotalDebt = dbl(row.get("1017"));
            mOther.putBaseInfo(info);
        }
    }

    /** General parameters (fn 999): name → value. */
    public synchronized void parseGlobalParamInfoData(JSONObject json) {
        for (JSONObject row : rows(json)) {
            // Every key of every row is stored, so a row may carry one parameter or many; values
            // are kept as strings.
            for (String k : row.keySet()) {
                mGlobalParams.put(k, str(row.get(k)));
            }
        }
    }

    public synchronized String getGlobalParam(String name) {
        return mGlobalParams.get(name);
    }

    // ------------------------------------------------------------------ quotes

    /** Quotes (reply 10, pushes 10/16) into every cache holding the contract, and into the other cache unless an option. */
    public void parseHQQuotationData(JSONObject json, int functionNo) {
        for (JSONObject row : rows(json)) {
            short market = (short) num(row.get("11"));
            String code = str(row.get("10"));
            // found stays false when no cache holds the contract, or when a cache holds it only as
            // the underlying of its options (the r != findBiaoDi test); in both cases a record is
            // created in mOther below.
            boolean found = false;
            // Each cache is locked on its own while it is searched and updated, so a contract held
            // by several caches gets the quote written into each.
            for (PbHQData cache : new PbHQData[]{mQQ, mQHQQ, mOther}) {
                synchronized (cache) {
                    PbStockRecord r = cache.find(market, code);
                    if (r != null) {
                        updateQuote(r, row);
                        // an options cache's underlying is a contract of the other cache too
                        found |= r != cache.findBiaoDi(market, code);
                    }
                }
            }
            // A contract no cache holds gets a new mOther record only when its market's name table
            // knows the code; quotes for unknown codes are dropped.
            if (!found && getNameTableItem(market, code) != null) {
                PbStockRecord r = buildRecord(market, code);
                updateQuote(r, row);
                mOther.putRecord(r);
            }
        }
    }

    /**
     * Overwrites only the fields whose keys the row holds, so a push carrying a few fields leaves
     * the rest of the snapshot as it was.
     */
    private static void updateQuote(PbStockRecord r, JSONObject q) {
        PbHQRecord h = r.HQRecord;
        // Last price and volume before the update, compared at the end to set
        // bPriceOrVolumeUpdated.
        int oldPrice = h.nLastPrice;
        double oldVolume = h.volume;
        h.MarketID = r.MarketID;
        h.ContractID = r.ContractID;
        if (q.containsKey("20")) {
            h.nTradeDate = num(q.get("20"));
            h.nUpdateDate = h.nTradeDate;
        }
        if (q.containsKey("22")) h.nUpdateTime = num(q.get("22"));
        if (q.containsKey("23")) h.nLastClose = num(q.get("23"));
        if (q.containsKey("24")) h.nLastClear = num(q.get("24"));
        if (q.containsKey("25")) h.nOpenPrice = num(q.get("25"));
        if (q.containsKey("26")) h.nHighPrice = num(q.get("26"));
        if (q.containsKey("27")) h.nLowPrice = num(q.get("27"));
        if (q.containsKey("29")) h.nLastPrice = num(q.get("29"));
        if (q.containsKey("30")) h.nAveragePrice = num(q.get("30"));
        if (q.containsKey("31")) h.volume = dbl(q.get("31"));
        if (q.containsKey("32")) h.amount = dbl(q.get("32"));
        if (q.containsKey("33")) h.dOpenInterest = dbl(q.get("33"));
        if (q.containsKey("34")) h.currentCJ = dbl(q.get("34"));
        if (q.containsKey("35")) h.nTradeDirect = num(q.get("35"));
        if (q.containsKey("38")) h.dPreOpenInterest = dbl(q.get("38"));
        // Key "80" alone gates all three counts; "81" and "82" are read whenever it is present.
        if (q.containsKey("80")) {
            h.nRiseCount = num(q.get("80"));
            h.nFlatCount = num(q.get("81"));
            h.nFallCount = num(q.get("82"));
        }
        // Only the first character of "37" is kept; a missing or empty status leaves TradingStatus
        // unchanged.
        String status = str(q.get("37"));
        if (!status.isEmpty()) h.TradingStatus = status.charAt(0);
        for (int i = 0; i < 5; i++) {
            // The bid-price key of a level gates all four values of that level: its bid size, ask
            // price and ask size are read whenever the bid price is present.
            if (q.containsKey(String.valueOf(40 + i))) {
                h.buyPrice[i] = num(q.get(String.valueOf(40 + i)));
                h.buyVolume[i] = num(q.get(String.valueOf(45 + i)));
                h.sellPrice[i] = num(q.get(String.valueOf(50 + i)));
                h.sellVolume[i] = num(q.get(String.valueOf(55 + i)));
            }
        }
        // amount of one unit of the last deal: price times contract multiplier
        h.currentCJAveragePrice = r.PriceRate == 0 ? 0 : (double) h.nLastPrice / r.PriceRate * Math.max(1, r.Multiplier);
        // True only when this row changed the last price or the total volume.
        h.bPriceOrVolumeUpdated = oldPrice != h.nLastPrice || oldVolume != h.volume;
        h.bNewUpdated = true;
    }

    // ------------------------------------------------------------------ trend, K-lines, deals

    /** Minute trend (fn 11), one record a minute; null when the reply holds none. */
    public ArrayList<PbTrendRecord> parseHQTrendData(JSONObject json, PbStockRecord record) {
        // rows returns an empty list for a missing or non-array "Data", so those replies also give
        // null.
        ArrayList<JSONObject> rows = rows(json);
        if (rows.isEmpty()) {
            return null;
        }
        ArrayList<PbTrendRecord> list = new ArrayList<PbTrendRecord>();
        for (JSONObject t : rows) {
            PbTrendRecord r = new PbTrendRecord();
            r.date = num(t.get("20"));
            r.time = num(t.get("21"));
            r.open = num(t.get("25"));
            r.high = num(t.get("26"));
            r.low = num(t.get("27"));
            r.now = num(t.get("29"));
            r.average = num(t.get("30"));
            r.volume = dbl(t.get("31"));
            r.amount = dbl(t.get("32"));
            r.ccl = dbl(t.get("33"));
            r.preClose = num(t.get("23"));
            list.add(r);
        }
        // Written under the same lock getOriginalFirstTrend reads with, into a new record filled
        // by Copy, so the snapshot and the returned list's first element are distinct objects.
        synchronized (this) {
            mOriginalFirstTrend = new PbTrendRecord();
            mOriginalFirstTrend.Copy(list.get(0));
        }
        return list;
    }

    /** The first minute of the last trend parsed, as the engine sent it. */
    public synchronized PbTrendRecord getOriginalFirstTrend() {
        return mOriginalFirstTrend;
    }

    /** True when the engine holds no earlier day for a trend query. */
    public boolean bNoMoreDateTrend(JSONObject json) {
        // A numeric 1 matches as well, since str turns it into "1".
        return json != null && "1".equals(str(json.get("NoMoreData")));
    }

    /** K-line bars (fn 13), oldest first. */
    public ArrayList<PbKLineRecord> parseHQKLineData(JSONObject json) {
        // Unlike parseHQTrendData, a reply without rows gives an empty list, not null; prices stay
        // scaled integers.
        ArrayList<PbKLineRecord> list = new ArrayList<PbKLineRecord>();
        for (JSONObject k : rows(json)) {
            PbKLineRecord r = new PbKLineRecord();
            r.date = num(k.get("20"));
            r.time = num(k.get("21"));
            r.open = num(k.get("25"));
            r.high = num(k.get("26"));
            r.low = num(k.get("27"));
            r.close = num(k.get("29"));
            r.clearPrice = num(k.get("28"));
            r.volume = dbl(k.get("31"));
            r.amount = dbl(k.get("32"));
            r.ccl = dbl(k.get("33"));
            list.add(r);
        }
        return list;
    }

    /** Deals (fn 12), oldest first. */
    public ArrayList<PbDealRecord> parseHQDetailData(JSONObject json) {
        ArrayList<PbDealRecord> list = new ArrayList<PbDealRecord>();
        for (JSONObject d : rows(json)) {
            // Time, price, deal volume and direction come from "21", "29", "31" and "35", with the
            // direction narrowed to a byte.
            PbDealRecord r = new PbDealRecord(num(d.get("21")), num(d.get("29")), num(d.get("31")),
                    (byte) num(d.get("35")));
            r.totalVolume = dbl(d.get("36"));
            r.ccl = dbl(d.get("33"));
            list.add(r);
        }
        return list;
    }

    /** The latest count deals as option deal rows, latest first, with the open/close kind from the open interest. */
    public ArrayList<PbCJListData> getFilterDealList(PbStockRecord record, ArrayList<PbDealRecord> deals, int count) {
        return dealRows(record, deals, count, false);
    }

    /** The latest count deals as stock deal rows ("买"/"卖" by the deal direction), latest first. */
    public ArrayList<PbCJListData> getGeguDealList(PbStockRecord record, ArrayList<PbDealRecord> deals, int count) {
        return dealRows(record, deals, count, true);
    }

    /**
     * Walks the deals from the newest (last index) backwards and stops after count rows, so count
     * 0 gives an empty list and a count above the total gives every deal; each row is compared
     * with the deal just older than it, at index i-1.
     */
    private ArrayList<PbCJListData> dealRows(PbStockRecord record, ArrayList<PbDealRecord> deals, int count, boolean stock) {
        if (record == null || deals == null) {
            return null;
        }
        ArrayList<PbCJListData> out = new ArrayList<PbCJListData>();
        // Prices above this base take the up colour, prices below it the down colour, and equal
        // ones colour 0.
        int base = PbDataTools.getLastBasePrice(record);
        int upColor = PbThemeManager.getInstance().getUpColor();
        int downColor = PbThemeManager.getInstance().getDownColor();
        for (int i = deals.size() - 1; i >= 0 && out.size() < count; i--) {
            PbDealRecord d = deals.get(i);
            PbDealRecord prev = i > 0 ? deals.get(i - 1) : null;
            PbCJListData row = new PbCJListData();
            row.date = d.date;
            row.time = d.time;
            row.now = PbViewTools.getStringByPrice(d.now, 0, record.PriceDecimal, record.PriceRate);
            row.xianshou = (int) d.volume;
            row.color = d.now > base ? upColor : (d.now < base ? downColor : 0);
            // 0 for the oldest deal or an unchanged price, 1 when higher than the older deal, 3
            // when lower.
            row.priceDirection = prev == null || d.now == prev.now ? 0 : (d.now > prev.now ? 1 : 3);
            boolean buy = d.inoutflag > 0;
            if (stock) {
                row.kaiping = buy ? "买" : "卖";
            } else {
                // Change in open interest since the older deal; the oldest deal in the list always
                // gets 0.
                row.zengcang = prev == null ? 0 : (int) (d.ccl - prev.ccl);
                row.kaiping = openClose(row.zengcang, row.xianshou, buy);
                row.tradeDirectColor = buy ? upColor : downColor;
            }
            out.add(row);
        }
        return out;
    }

    /** Open/close kind of an option deal from its open-interest change and direction. */
    private static String openClose(int change, int volume, boolean buy) {
        // Example: volume 10 with change +10 gives 双开 and change -10 gives 双平; change +4 on a buy
        // gives 多开, -4 on a buy gives 空平, and 0 on a sell gives 空换. The two equality checks come
        // first, so a change equal to the volume never reaches the plain open and close cases.
        if (volume > 0 && change == volume) {
            return "双开";
        }
        if (volume > 0 && change == -volume) {
            return "双平";
        }
        if (change > 0) {
            return buy ? "多开" : "空开";
        }
        if (change < 0) {
            return buy ? "空平" : "多平";
        }
        return buy ? "多换" : "空换";
    }

    // ------------------------------------------------------------------ helpers

    private static ArrayList<JSONObject> rows(JSONObject json) {
        // A null json, a "Data" that is not an array, and elements that are not objects are all
        // skipped, so callers always get a list, possibly empty.
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        Object data = json == null ? null : json.get("Data");
        if (data instanceof JSONArray) {
            for (Object o : (JSONArray) data) {
                if (o instanceof JSONObject) {
                    list.add((JSONObject) o);
                }
            }
        }
        return list;
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static int num(Object o) {
        // Numbers are truncated to int (a Double 2.9 becomes 2); anything else goes through
        // PbSTD.StringToInt on its string form.
        return o instanceof Number ? ((Number) o).intValue() : PbSTD.StringToInt(str(o));
    }

    private static double dbl(Object o) {
        // Same shape as num, but the fraction is kept.
        return o instanceof Number ? ((Number) o).doubleValue() : PbSTD.StringToDouble(str(o));
    }
}
