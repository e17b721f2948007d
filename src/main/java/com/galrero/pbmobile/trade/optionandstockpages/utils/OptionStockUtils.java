/*
 * Stateless static helpers for the trade lists: emptiness of JSON values, cell gravity from config
 * text, a guard against main-thread data work, and an order's rounded price.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import android.os.Looper;
import android.view.Gravity;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import java.util.Collection;
import java.util.Map;

import net.minidev.json.JSONObject;

/**
 * Small helpers of the option/stock trade lists.
 */
public class OptionStockUtils {

    /** null, an empty JSON array or an empty JSON object. */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof Collection) {
            return ((Collection) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        }
        // Anything else counts as non-empty, so an empty string gives false.
        return false;
    }

    /** "left", "middle" or "right" of a list config cell. */
    public static int getGravity(String pos) {
        if ("left".equalsIgnoreCase(pos)) {
            return Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else if ("right".equalsIgnoreCase(pos)) {
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        // Matching ignores case. Null or any other text, "middle" included, centers both ways.
        return Gravity.CENTER;
    }

    /** The data work named in msg must not run on the main thread. */
    public static void checkIfMainThread(String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Throws only when the caller runs on the main looper's thread; elsewhere it returns
            // without effect.
            throw new IllegalStateException(msg);
        }
    }

    /** The order price (field 129) of an order row, rounded to its market's decimals. */
    public static Double getPrice(JSONObject row) {
        if (row == null) {
            // A null row gives 0.0, not null.
            return 0d;
        }
        StringBuffer digits = new StringBuffer();
        StringBuffer market = new StringBuffer();
        // Java evaluates arguments left to right, so getMarketInfoFromTradeInfo runs before
        // digits.toString() reads the buffer it was given.
        int decimals = PbTradeDetailUtils.getMarketReservedDecimal(
                PbTradeDetailUtils.getMarketInfoFromTradeInfo(row, digits, market), digits.toString());
        return Double.valueOf(PbTradeDetailUtils.formatWithDigits(String.valueOf(PbSTD.StringToDouble(row.getAsString("129"))), decimals));
    }
}
