/*
 * Caches quote data in three stores: the contracts keyed by market and code in insertion order, a
 * list of underlyings, and fundamentals keyed the same way. Package-private put and add methods
 * fill the stores. The public getters copy a cached record into the caller's object and then clear
 * its update flags on the cached record, so each flag reaches one reader. The option lists are
 * built by scanning the contracts for each underlying and filtering by expiry month, side, strike,
 * multiplier or screener terms. Every method locks the instance, so readers and fillers never see
 * the stores half changed.
 */
package com.galrero.uimanager.data;


import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * One quote cache of PbHQDataManager (options, futures options or the other contracts): the contracts with
 * their latest quote, the option underlyings (biao di) and the stock fundamentals. Getters copy into the
 * caller's record and return whether the contract was found.
 */
public class PbHQData {
    /**
     * A LinkedHashMap keeps insertion order, so sort() can rebuild it to set the order in which
     * options(), optionsOf() and every list built from them iterate.
     */
    private final LinkedHashMap<String, PbStockRecord> mRecords = new LinkedHashMap<String, PbStockRecord>();
    /**
     * A list rather than a map, so underlying lookups are linear scans; addBiaoDi keeps market and
     * code unique in it.
     */
    private final ArrayList<PbStockRecord> mBiaoDiList = new ArrayList<PbStockRecord>();
    /**
     * Fundamentals use the same key as the contracts, and a later put for the same contract
     * replaces the earlier one.
     */
    private final LinkedHashMap<String, PbStockBaseInfoRecord> mBaseInfo = new LinkedHashMap<String, PbStockBaseInfoRecord>();

    /**
     * Joins the market number and code with "|", so market 1 and code "510050" give "1|510050".
     * The separator keeps market 1 with code "10" apart from market 11 with code "0". Keys compare
     * as text, so in sort() market 10 comes before market 9.
     */
    static String key(short market, String code) {
        return market + "|" + code;
    }

    // ------------------------------------------------------------------ filling (PbHQDataManager)

    /** The cached record of the contract (not a copy), null when absent. */
    synchronized PbStockRecord find(short market, String code) {
        // The contracts map is searched first and the underlying list only as a fallback, so a
        // contract held in both resolves to the map entry.
        PbStockRecord r = mRecords.get(key(market, code));
        return r != null ? r : findBiaoDi(market, code);
    }

    synchronized PbStockRecord findBiaoDi(short market, String code) {
        for (PbStockRecord r : mBiaoDiList) {
            // A null code never matches, because equals is called on the stored ContractID.
            if (r.MarketID == market && r.ContractID.equals(code)) {
                return r;
            }
        }
        return null;
    }

    synchronized void putRecord(PbStockRecord record) {
        // Stores the given object itself, not a copy; a record with an existing key replaces the
        // old one and keeps the old one's position in the map order.
        mRecords.put(key(record.MarketID, record.ContractID), record);
    }

    synchronized void addBiaoDi(PbStockRecord record) {
        // A duplicate underlying is dropped, so the first record added for a market and code is
        // kept even if a later one is newer.
        if (findBiaoDi(record.MarketID, record.ContractID) == null) {
            mBiaoDiList.add(record);
        }
    }

    synchronized void putBaseInfo(PbStockBaseInfoRecord info) {
        mBaseInfo.put(key(info.MarketID, info.ContractID), info);
    }

    synchronized ArrayList<PbStockRecord> options() {
        ArrayList<PbStockRecord> list = new ArrayList<PbStockRecord>();
        // Returns a new list, but it holds the cached records themselves, so callers such as
        // getHotOptionList must copy before handing them out.
        for (PbStockRecord r : mRecords.values()) {
            if (r.OptionRecord != null) {
                list.add(r);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ records

    /**
     * Copies the contract into out; the price/volume change mark is handed out once, and with clearNewFlag the
     * cache's "newly updated" mark is taken off too.
     */
    public synchronized boolean getData(PbStockRecord out, short market, String code, boolean clearNewFlag) {
        PbStockRecord r = find(market, code);
        if (r == null || out == null) {
            return false;
        }
        // The copy is taken before the flags are cleared, so out still carries the flags as they
        // were.
        out.copyData(r);
        // This is cleared on the cached record, so the next reader sees false until the cache sets
        // it again.
        r.HQRecord.bPriceOrVolumeUpdated = false;
        if (clearNewFlag) {
            r.HQRecord.bNewUpdated = false;
        }
        return true;
    }

    public synchronized boolean search(PbStockRecord out, short market, String code) {
        // A search never clears the newly-updated mark, unlike getData with clearNewFlag set.
        return getData(out, market, code, false);
    }

    public synchronized boolean searchBiaoDi(PbStockRecord out, short market, String code) {
        return getBiaoDiData(out, market, code, false);
    }

    public synchronized boolean getBiaoDiData(PbStockRecord out, short market, String code, boolean clearNewFlag) {
        // Only the underlying list is searched here, never the contracts map.
        PbStockRecord r = findBiaoDi(market, code);
        if (r == null || out == null) {
            return false;
        }
        out.copyData(r);
        r.HQRecord.bPriceOrVolumeUpdated = false;
        if (clearNewFlag) {
            r.HQRecord.bNewUpdated = false;
        }
        return true;
    }

    /** Adds a copy of the record; an existing one is replaced only when replace is set. */
    public synchronized void addRecord(PbStockRecord record, boolean replace) {
        // Because find() falls back to the underlying list, a code held only as an underlying also
        // blocks the add when replace is false.
        if (record == null || (!replace && find(record.MarketID, record.ContractID) != null)) {
            return;
        }
        // The cache stores a copy, so later changes the caller makes to its record do not reach
        // the cache.
        PbStockRecord copy = new PbStockRecord();
        copy.copyData(record);
        putRecord(copy);
    }

    public synchronized boolean getStockBaseInfo(PbStockBaseInfoRecord out, short market, String code) {
        // Fundamentals have no fallback lookup, so an absent key returns false and leaves out
        // untouched.
        PbStockBaseInfoRecord info = mBaseInfo.get(key(market, code));
        if (info == null || out == null) {
            return false;
        }
        out.copyData(info);
        return true;
    }

    /** Options by underlying, expiry, call before put and strike; underlyings by market and code. */
    public synchronized void sort() {
        ArrayList<PbStockRecord> all = new ArrayList<PbStockRecord>(mRecords.values());
        Collections.sort(all, new Comparator<PbStockRecord>() {
            @Override
            public int compare(PbStockRecord a, PbStockRecord b) {
                // Options sort before all other contracts.
                if ((a.OptionRecord == null) != (b.OptionRecord == null)) {
                    return a.OptionRecord == null ? 1 : -1;
                }
                if (a.OptionRecord == null) {
                    // Other contracts are ordered by their key text, which is market then code.
                    return key(a.MarketID, a.ContractID).compareTo(key(b.MarketID, b.ContractID));
                }
                PbOptionRecord x = a.OptionRecord, y = b.OptionRecord;
                // Options are ordered by underlying key, then full expiry date, then OptionCP
                // ascending, then strike. ContractID breaks any remaining tie, which makes the
                // order total.
                int c = key(x.StockMarket, x.StockCode).compareTo(key(y.StockMarket, y.StockCode));
                if (c == 0) c = Integer.compare(x.StrikeDate, y.StrikeDate);
                if (c == 0) c = Integer.compare(x.OptionCP, y.OptionCP);
                if (c == 0) c = Float.compare(x.StrikePrice, y.StrikePrice);
                return c != 0 ? c : a.ContractID.compareTo(b.ContractID);
            }
        });
        // A LinkedHashMap cannot be reordered in place, so it is emptied and refilled from the
        // sorted list to make iteration follow the new order.
        mRecords.clear();
        for (PbStockRecord r : all) {
            putRecord(r);
        }
        Collections.sort(mBiaoDiList, new Comparator<PbStockRecord>() {
            @Override
            public int compare(PbStockRecord a, PbStockRecord b) {
                // The short market IDs are widened to int before subtracting, so the difference
                // cannot overflow.
                return a.MarketID != b.MarketID ? a.MarketID - b.MarketID : a.ContractID.compareTo(b.ContractID);
            }
        });
    }

    // ------------------------------------------------------------------ underlyings and months

    public synchronized ArrayList<PbStockRecord> getBiaoDiList() {
        ArrayList<PbStockRecord> list = new ArrayList<PbStockRecord>();
        for (PbStockRecord r : mBiaoDiList) {
            // Each entry is a copy, so callers cannot change the cached underlyings.
            PbStockRecord copy = new PbStockRecord();
            copy.copyData(r);
            list.add(copy);
        }
        return list;
    }

    /** The underlyings that have options in this cache. */
    public synchronized ArrayList<PbCodeInfo> getBiaoDiListWithDeal() {
        ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();
        for (PbStockRecord r : mBiaoDiList) {
            // optionsOf scans every contract for each underlying, so the cost grows with
            // underlyings times contracts.
            if (!optionsOf(r.ContractID, r.MarketID).isEmpty()) {
                list.add(codeInfo(r));
            }
        }
        return list;
    }

    /** The underlyings of the options in the list that the list does not hold yet, each once. */
    public synchronized ArrayList<PbCodeInfo> getStockListByOptionList(ArrayList<PbCodeInfo> optionList) {
        ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();
        ArrayList<String> seen = new ArrayList<String>();
        // The input's own codes are marked as seen first, so an underlying already in the list is
        // never added again.
        for (PbCodeInfo info : optionList) {
            seen.add(key(info.MarketID, info.ContractID));
        }
        for (PbCodeInfo info : optionList) {
            // Only the contracts map is consulted, so codes that are not cached or are not options
            // are skipped.
            PbStockRecord r = mRecords.get(key(info.MarketID, info.ContractID));
            if (r == null || r.OptionRecord == null) {
                continue;
            }
            String k = key(r.OptionRecord.StockMarket, r.OptionRecord.StockCode);
            if (!seen.contains(k)) {
                seen.add(k);
                PbStockRecord u = findBiaoDi(r.OptionRecord.StockMarket, r.OptionRecord.StockCode);
                // When the underlying is not in the underlying list, the entry carries only its
                // market and code.
                list.add(u != null ? codeInfo(u) : new PbCodeInfo(r.OptionRecord.StockMarket, r.OptionRecord.StockCode));
            }
        }
        return list;
    }

    /** Expiry months ("yyyyMM") of the underlying's options, earliest first. */
    public synchronized ArrayList<String> getDateArray(String code, short market) {
        // TreeMap keys are sorted as text, and "yyyyMM" strings of equal length sort
        // chronologically.
        return new ArrayList<String>(expiries(code, market).keySet());
    }

    /** The expiry dates (yyyymmdd) of the months of getDateArray, in the same order. */
    public synchronized ArrayList<String> getDateArrayWithDay(String code, short market) {
        ArrayList<String> list = new ArrayList<String>();
        // The values come back in key order, so index i here matches index i of getDateArray.
        for (Integer date : expiries(code, market).values()) {
            list.add(String.valueOf(date));
        }
        return list;
    }

    private TreeMap<String, Integer> expiries(String code, short market) {
        TreeMap<String, Integer> months = new TreeMap<String, Integer>();
        for (PbStockRecord r : optionsOf(code, market)) {
            Integer date = months.get(r.OptionRecord.StrikeDateNoDay);
            // The earliest date in a month is kept: with 20240626 and 20240619 under "202406", the
            // month maps to 20240619.
            if (date == null || r.OptionRecord.StrikeDate < date) {
                months.put(r.OptionRecord.StrikeDateNoDay, r.OptionRecord.StrikeDate);
            }
        }
        return months;
    }

    /** Options of the underlying (all underlyings when code is null or market 0). */
    private ArrayList<PbStockRecord> optionsOf(String code, short market) {
        ArrayList<PbStockRecord> list = new ArrayList<PbStockRecord>();
        boolean all = code == null || market == 0;
        for (PbStockRecord r : mRecords.values()) {
            if (r.OptionRecord != null
                    && (all || (r.OptionRecord.StockMarket == market && code.equals(r.OptionRecord.StockCode)))) {
                list.add(r);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ option lists

    /**
     * Calls (cp 0) or puts (1) of the underlying (all when code is null or market 0) expiring in month
     * yyyyMM (all months when 0), by strike.
     */
    public synchronized ArrayList<PbCodeInfo> getOptionList(String code, short market, int month, byte cp) {
        ArrayList<PbStockRecord> list = new ArrayList<PbStockRecord>();
        for (PbStockRecord r : optionsOf(code, market)) {
            // Dividing the date by 100 drops the day, so 20240626 becomes 202406 and is compared
            // with month.
            if (r.OptionRecord.OptionCP == cp && (month == 0 || r.OptionRecord.StrikeDate / 100 == month)) {
                list.add(r);
            }
        }
        return byStrike(list);
    }

    /** Options of the same underlying, month (yyyyMM), side and contract multiplier, by strike. */
    public synchronized ArrayList<PbCodeInfo> getOptionListFormMultiplier(String code, short market, String month,
                                                                       int cp, int multiplier) {
        ArrayList<PbStockRecord> list = new ArrayList<PbStockRecord>();
        for (PbStockRecord r : optionsOf(code, market)) {
            // Here month must equal StrikeDateNoDay exactly as text, and cp is compared as an int
            // against OptionCP.
            if (r.OptionRecord.OptionCP == cp && r.Multiplier == multiplier
                    && r.OptionRecord.StrikeDateNoDay.equals(month)) {
                list.add(r);
            }
        }
        return byStrike(list);
    }

    private ArrayList<PbCodeInfo> byStrike(ArrayList<PbStockRecord> list) {
        // Sorts the given list in place; every caller passes a freshly built list.
        Collections.sort(list, new Comparator<PbStockRecord>() {
            @Override
            public int compare(PbStockRecord a, PbStockRecord b) {
                int c = Integer.compare(a.OptionRecord.StrikeDate, b.OptionRecord.StrikeDate);
                return c != 0 ? c : Float.compare(a.OptionRecord.StrikePrice, b.OptionRecord.StrikePrice);
            }
        });
        ArrayList<PbCodeInfo> out = new ArrayList<PbCodeInfo>();
        for (PbStockRecord r : list) {
            out.add(codeInfo(r));
        }
        return out;
    }

    /** The n options with the largest volume today (copies), largest first. */
    public synchronized ArrayList<PbStockRecord> getHotOptionList(int n) {
        ArrayList<PbStockRecord> list = options();
        Collections.sort(list, new Comparator<PbStockRecord>() {
            @Override
            public int compare(PbStockRecord a, PbStockRecord b) {
                // Arguments are reversed to give descending volume, and equal volumes are ordered
                // by turnover amount, also descending.
                int c = Double.compare(b.HQRecord.volume, a.HQRecord.volume);
                return c != 0 ? c : Double.compare(b.HQRecord.amount, a.HQRecord.amount);
            }
        });
        ArrayList<PbStockRecord> out = new ArrayList<PbStockRecord>();
        // An n of zero or less returns an empty list.
        for (int i = 0; i < list.size() && i < n; i++) {
            PbStockRecord copy = new PbStockRecord();
            copy.copyData(list.get(i));
            out.add(copy);
        }
        return out;
    }

    /**
     * Option screener: the options of the chosen underlying(s) ("All" = every one) on the side of the expected
     * move (periods 0-2 rise, 3-5 fall; short, middle, long term = nearest, second, last expiry month) that
     * gain at expiry if the underlying moves by ZDF, within the leverage band (underlying price / option
     * price: 0 below 10, 1 10 to 20, 2 above 20, 3 any) and, for vitality 1, traded today; best gain first.
     */
    public synchronized ArrayList<PbCodeInfo> getOptionList(PbOptionFilterCondition condition) {
        final ArrayList<PbStockRecord> picked = new ArrayList<PbStockRecord>();
        final LinkedHashMap<PbStockRecord, Float> gain = new LinkedHashMap<PbStockRecord, Float>();
        // Periods 0 to 5 split into direction and term: period 4 gives rise false and term 1, the
        // middle term of a fall.
        boolean rise = condition.getFilterPeriod() < 3;
        int term = condition.getFilterPeriod() % 3;
        for (PbStockRecord u : mBiaoDiList) {
            if (!"All".equals(condition.getContractID())
                    && !(u.ContractID.equals(condition.getContractID()) && u.MarketID == condition.getMarketID())) {
                continue;
            }
            ArrayList<String> months = new ArrayList<String>(expiries(u.ContractID, u.MarketID).keySet());
            if (months.isEmpty()) {
                continue;
            }
            // With only one expiry month, the middle term falls back to index 0. With months
            // [202406, 202409], term 1 picks 202409, and term 2 always picks the last month.
            String month = months.get(term == 0 ? 0 : (term == 1 ? Math.min(1, months.size() - 1) : months.size() - 1));
            float s = price(u);
            // ZDF is a fraction: for s = 2.5 and a rise with ZDF 0.1, the target is 2.75.
            float target = s * (1 + (rise ? condition.getZDF() : -condition.getZDF()));
            for (PbStockRecord r : optionsOf(u.ContractID, u.MarketID)) {
                PbOptionRecord o = r.OptionRecord;
                float p = price(r);
                // Calls are kept for a rise and puts for a fall. Skipping p <= 0 also keeps the
                // leverage division below from dividing by zero.
                if (o.OptionCP != (rise ? 0 : 1) || !o.StrikeDateNoDay.equals(month) || p <= 0) {
                    continue;
                }
                // The payoff is the intrinsic value at the target, so a call with strike 2.6
                // against a target of 2.75 pays 0.15.
                float payoff = rise ? target - o.StrikePrice : o.StrikePrice - target;
                float lever = s / p;
                int leverId = condition.getLeverId();
                // An option is kept only when its payoff exceeds its price. Band 0 needs leverage
                // under 10, band 1 needs 10 to 20 inclusive, band 2 needs over 20, and any other
                // id accepts all.
                if (payoff <= p || (leverId == 0 && lever >= 10) || (leverId == 1 && (lever < 10 || lever > 20))
                        || (leverId == 2 && lever <= 20)
                        || (condition.getVitality() == 1 && r.HQRecord.volume <= 0)) {
                    continue;
                }
                picked.add(r);
                // The return per unit paid: payoff 0.15 at price 0.05 gives (0.15 - 0.05) / 0.05 =
                // 2.0.
                gain.put(r, (payoff - p) / p);
            }
        }
        Collections.sort(picked, new Comparator<PbStockRecord>() {
            @Override
            public int compare(PbStockRecord a, PbStockRecord b) {
                // Reversed arguments put the highest gain first.
                return Float.compare(gain.get(b), gain.get(a));
            }
        });
        ArrayList<PbCodeInfo> out = new ArrayList<PbCodeInfo>();
        for (PbStockRecord r : picked) {
            out.add(codeInfo(r));
        }
        return out;
    }

    /** Latest price (settlement or close before the first deal) in real units. */
    private static float price(PbStockRecord r) {
        // Prices are integers scaled by PriceRate. When there is no last price, settlement is
        // used, then the previous close: nLastClear 25000 with PriceRate 10000 gives 2.5.
        int p = r.HQRecord.nLastPrice;
        if (p == 0) {
            p = r.HQRecord.nLastClear != 0 ? r.HQRecord.nLastClear : r.HQRecord.nLastClose;
        }
        // A PriceRate of 0 returns the raw integer unscaled.
        return r.PriceRate == 0 ? p : (float) p / r.PriceRate;
    }

    /**
     * The underlyings whose trade market is the given one, as rows for the lock/unlock picker: "63" code,
     * "64" name, "54" trade market, "market" (number), "exchcontractID", "groupOffset".
     */
    public synchronized ArrayList<JSONObject> getJsonObjectQQBiaodiDialogList(String tradeMarket) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        for (PbStockRecord u : mBiaoDiList) {
            // The trade market is derived from each underlying's quote market and GroupFlag and
            // compared as text.
            if (!tradeMarket.equals(PbTradeData.GetTradeMarketFromHQMarket(u.MarketID, u.GroupFlag))) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("63", u.ContractID);
            row.put("64", u.ContractName);
            row.put("54", tradeMarket);
            row.put("market", u.MarketID);
            row.put("exchcontractID", u.ExchContractID);
            // groupOffset is stored as a string, while market stays a number.
            row.put("groupOffset", String.valueOf(u.GroupOffset));
            list.add(row);
        }
        return list;
    }

    static PbCodeInfo codeInfo(PbStockRecord r) {
        // Builds the five-field code info that all the code lists return, from the record's
        // market, code, group offset, name and group flag.
        return new PbCodeInfo(r.MarketID, r.ContractID, r.GroupOffset, r.ContractName, r.GroupFlag);
    }
}
