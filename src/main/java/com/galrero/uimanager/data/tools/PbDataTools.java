/*
 * Sorts quote-engine market ids and group flags into instrument families, maps a family to its
 * trade login type, and offers small helpers for option names and for trade rows held as JSON
 * objects. The family checks build on one another: the two-argument securities check reuses the
 * one-argument one, precious metals reuse the Shanghai Gold spot check, and getTradeLoginType
 * tests the families in a fixed order so the first match wins. Reference prices are handed to
 * PbViewTools, and order-status tests to PbTradeData constants. Row comparisons reduce date and
 * time texts to their digits, so rows sort as numbers rather than as text.
 */
package com.galrero.uimanager.data.tools;

import android.text.TextUtils;

import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTrendRecord;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Market-type predicates and trade-record helpers.
 * <p>
 * HQ market ids (the engine's numbering; the code itself names 1000/1001 stock and 1020/1021/1090/1091 option
 * markets):
 * <ul>
 * <li>1000 Shanghai, 1001 Shenzhen securities. Their groups (GroupFlag): 1 index, 2 A-shares, 3 funds/ETFs,
 * 4 bonds, 5 sector (board) indexes.</li>
 * <li>1010 volatility (VIX) index market.</li>
 * <li>1020, 1021, 1090, 1091 stock and ETF options.</li>
 * <li>1100..1199 domestic futures; 1200..1299 futures options.</li>
 * <li>1300 Shanghai Gold Exchange (GroupFlag 1 spot, 2 deferred T+D); 1310..1319 other precious-metal spot
 * markets; 1320..1324 commodity spot markets of the futures side; 1325..1329 spot markets of the stock side.</li>
 * <li>2000..2899 foreign (outer-disc) futures markets; 2900..2999 global indexes.</li>
 * </ul>
 */
public class PbDataTools {

    /**
     * GroupFlag values that mark index rows in markets 1000/1001. The two-argument isStockZQ
     * rejects both, and isStockIndex accepts both.
     */
    public static final short GROUP_INDEX = 1;
    public static final short GROUP_BOARD_INDEX = 5;
    /**
     * Spot (XH) and deferred (TD) share market 1300, so only the group flag tells them apart. Any
     * other group flag of 1300 matches neither.
     */
    public static final short SHGOLD_MARKET = 1300;
    public static final short SHGOLD_GROUP_XH = 1;
    public static final short SHGOLD_GROUP_TD = 2;
    public static final short VIX_MARKET = 1010;

    /**
     * Inclusive on both ends, so in(m, 1100, 1199) accepts 1100 and 1199. Short ids widen to int
     * before the test.
     */
    private static boolean in(int market, int from, int to) {
        return market >= from && market <= to;
    }

    /** Stock/ETF option market. */
    public static boolean isStockQiQuan(short market) {
        return market == 1020 || market == 1021 || market == 1090 || market == 1091;
    }

    /** Securities (stock exchange) market. */
    public static boolean isStockZQ(short market) {
        return market == 1000 || market == 1001;
    }

    /** A security of a stock exchange that is traded (not an index). */
    public static boolean isStockZQ(short market, short groupFlag) {
        // Every group flag other than 1 and 5 counts as tradable, 0 included. For example, market
        // 1000 with group 2 gives true, and with group 5 gives false.
        return isStockZQ(market) && groupFlag != GROUP_INDEX && groupFlag != GROUP_BOARD_INDEX;
    }

    public static boolean isStockIndex(short market, short groupFlag) {
        // Global-index and VIX markets count as indexes whatever their group flag. For 1000/1001,
        // only groups 1 and 5 count.
        return (isStockZQ(market) && (groupFlag == GROUP_INDEX || groupFlag == GROUP_BOARD_INDEX))
                || isGlobalIndex(market) || isVIXIndex(market);
    }

    public static boolean isStockBKIndex(short market, short groupFlag) {
        return isStockZQ(market) && groupFlag == GROUP_BOARD_INDEX;
    }

    public static boolean isGlobalIndex(short market) {
        return in(market, 2900, 2999);
    }

    public static boolean isVIXIndex(short market) {
        return market == VIX_MARKET;
    }

    public static boolean isWPMarket(short market) {
        // Ends at 2899, so global indexes (2900 and up) are never WP markets and the two ranges
        // never overlap.
        return in(market, 2000, 2899);
    }

    public static boolean isStockWP(short market, short groupFlag) {
        // The group flag plays no part; the result is always that of isWPMarket.
        return isWPMarket(market);
    }

    /** Futures (domestic or foreign). */
    public static boolean isStockQH(short market, short groupFlag) {
        // Foreign futures are included, so a market in 2000..2899 is both WP and futures. The
        // group flag is not read.
        return in(market, 1100, 1199) || isWPMarket(market);
    }

    public static boolean isStockQHQiQuan(short market, short groupFlag) {
        return in(market, 1200, 1299);
    }

    public static boolean isStockSHGoldXH(short market, short groupFlag) {
        return market == SHGOLD_MARKET && groupFlag == SHGOLD_GROUP_XH;
    }

    public static boolean isStockSHGoldTD(short market, short groupFlag) {
        return market == SHGOLD_MARKET && groupFlag == SHGOLD_GROUP_TD;
    }

    /** Precious-metal spot. */
    public static boolean isStockGJSXH(short market, short groupFlag) {
        // Shanghai Gold deferred (group 2) is not included. getTradeLoginType tests
        // isStockSHGoldTD separately so that it also maps to "7".
        return in(market, 1310, 1319) || isStockSHGoldXH(market, groupFlag);
    }

    public static boolean isStockCash_QH(short market, short groupFlag) {
        return in(market, 1320, 1324);
    }

    public static boolean isStockCash_GuPiao(short market) {
        return in(market, 1325, 1329);
    }

    /** Commodity spot. */
    public static boolean isStockXH(short market, short groupFlag) {
        // Spans both cash ranges at once, so it equals isStockCash_QH or isStockCash_GuPiao.
        return in(market, 1320, 1329);
    }

    /** Trade login type of the contract's market: "6" options, "0" securities, "10" spot, "7" precious metals, "8" futures. */
    public static String getTradeLoginType(short market, short groupFlag) {
        // Order matters: options, then tradable stock-exchange securities, then spot, then
        // precious metals, then futures. Indexes fall through every branch. For example, market
        // 1000 with group 1 fails the securities test and no later range holds 1000, so the result
        // is "". Market 1300 gives "7" for group 1 or 2 and "" for any other group.
        if (isStockQiQuan(market)) {
            return "6";
        } else if (isStockZQ(market, groupFlag)) {
            return "0";
        } else if (isStockXH(market, groupFlag)) {
            return "10";
        } else if (isStockGJSXH(market, groupFlag) || isStockSHGoldTD(market, groupFlag)) {
            return "7";
        } else if (isStockQH(market, groupFlag) || isStockQHQiQuan(market, groupFlag)) {
            return "8";
        }
        // The empty text covers indexes, the VIX market, Shanghai Gold with other group flags, and
        // any unknown id.
        return "";
    }

    /** Reference price of the day's change: previous settlement for options and futures, else previous close. */
    public static int getLastBasePrice(PbStockRecord record) {
        // getCustomZDPrice returns 0 for a null record or a record without quote data, so 0 here
        // means no reference.
        return PbViewTools.getCustomZDPrice(record);
    }

    public static int getLastBasePriceForTrend(PbStockRecord record, PbTrendRecord trendRecord) {
        // Falls back to the same reference as getLastBasePrice when the trend point is missing,
        // from today, or has no previous close.
        return PbViewTools.getCustomZDComparePriceForTrend(record, trendRecord);
    }

    /**
     * Splits an option name at its call/put mark ("购"/"沽", or "C"/"P" after the underlying code): the part up to
     * and including the mark, then the rest. True when both parts are non-empty.
     */
    public static boolean separateStringByGouGuorCP(String name, ArrayList<String> out) {
        // A null or empty name gives false and leaves out untouched.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // '购' is searched before '沽', so a name holding both splits at the '购' wherever it stands.
        int pos = name.indexOf('购');
        if (pos < 0) {
            pos = name.indexOf('沽');
        }
        if (pos < 0) {
            // The letter scan runs only when neither Chinese mark is found. The bounds 1..length-2
            // keep charAt(i - 1) and charAt(i + 1) inside the string, and the first C or P between
            // two digits wins. For example, "510050C2012M03000" splits after the C at index 6 into
            // "510050C" and "2012M03000".
            for (int i = 1; i < name.length() - 1; i++) {
                char c = name.charAt(i);
                if ((c == 'C' || c == 'P') && Character.isDigit(name.charAt(i - 1)) && Character.isDigit(name.charAt(i + 1))) {
                    pos = i;
                    break;
                }
            }
        }
        // A mark in the last position would leave an empty second part, so it is refused. On any
        // false result, nothing has been added to out.
        if (pos < 0 || pos >= name.length() - 1) {
            return false;
        }
        // out is appended to, not cleared, so anything already in it stays before the two new
        // parts.
        out.add(name.substring(0, pos + 1));
        out.add(name.substring(pos + 1));
        return true;
    }

    /**
     * The letter that marks an adjusted (non-standard) contract at the end of an option name, e.g. "A" of
     * "50ETF购12月2850A"; "" for a standard contract.
     */
    public static String distinguishStockName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int end = name.length();
        int start = end;
        // The scan walks back over ASCII letters only (char below 128), so a Chinese character
        // ends the suffix.
        while (start > 0 && Character.isLetter(name.charAt(start - 1)) && name.charAt(start - 1) < 128) {
            start--;
        }
        // A letter suffix counts only when a digit comes right before it. "50ETF购12月2850A" gives
        // "A". A name ending in a digit gives "" (start == end), a name of letters only gives ""
        // (start == 0), and "沽ABC" gives "" because '沽' is not a digit.
        if (start == end || start == 0 || !Character.isDigit(name.charAt(start - 1))) {
            return "";
        }
        return name.substring(start);
    }

    /** Option name of a trade row: its name "64", else its code "63". */
    public static String getOptionNameForTrade(JSONObject row) {
        // A missing or empty name field falls back to the code field. The trimmed result is never
        // null.
        String name = row.getAsString("64");
        if (TextUtils.isEmpty(name)) {
            name = row.getAsString("63");
        }
        return name == null ? "" : name.trim();
    }

    /** Whether an order in status "156" can still be cancelled (reported or partly filled). */
    public static boolean isCDStatusEnabled(String status) {
        return PbTradeData.isCancellable(status);
    }

    public static boolean isTradeSucceed(String status) {
        return PbTradeData.WTZT_FILLED.equals(status);
    }

    /** Non-trade order type "261" of locking (3) or unlocking (4) underlying shares. */
    public static boolean isFJYWTSDJS(String type) {
        // Any other type, null included, gives false; calling equals on the literal never
        // dereferences a null type.
        return "3".equals(type) || "4".equals(type);
    }

    /** Display name of a trade market code ("54"). */
    public static String getMarkName(String market) {
        // A code matching none of the four names is returned unchanged.
        if (PbTradeData.TRADE_MARKET_SH.equals(market)) {
            return "上海期权";
        } else if (PbTradeData.TRADE_MARKET_SZ.equals(market)) {
            return "深圳期权";
        } else if ("SHA".equals(market)) {
            return "上海A股";
        } else if ("SZA".equals(market)) {
            return "深圳A股";
        }
        return market;
    }

    /**
     * Keeps only the digits, so "09:30:15" becomes 93015. Null, text without digits, and digit
     * runs too long for a long all give 0.
     */
    private static long numeric(String value) {
        if (value == null) {
            return 0;
        }
        String digits = value.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Compares two rows by the date/time field key (digits only), then, when equal and key2 is given, by key2. */
    public static int comparedToWithKey(String key, String key2, JSONObject left, JSONObject right) {
        // Missing or non-numeric fields count as 0 and sort first in ascending order. For example,
        // "09:31:00" and "10:05:00" become 93100 and 100500, so the first row sorts earlier.
        int diff = Long.compare(numeric(left.getAsString(key)), numeric(right.getAsString(key)));
        // key2 only breaks ties. With key2 null, equal first keys compare as 0.
        if (diff == 0 && key2 != null) {
            diff = Long.compare(numeric(left.getAsString(key2)), numeric(right.getAsString(key2)));
        }
        return diff;
    }

    public static Comparator<JSONObject> getDateComparator(final String key, final String key2) {
        // The anonymous comparator captures both keys and sorts ascending, so the oldest date or
        // time comes first.
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject left, JSONObject right) {
                return comparedToWithKey(key, key2, left, right);
            }
        };
    }
}
