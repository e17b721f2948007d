/*
 * Static helpers that turn trade row strings into P/L, market value and percentage text with
 * BigDecimal, so no binary rounding enters the sums. They also pick how many decimals a row should
 * show. Every calculation first passes its inputs through isNumeric and returns a fixed
 * placeholder instead of throwing. getMarketInfoFromTradeInfo fills a digits buffer that
 * getMarketReservedDecimal then reads, and that method falls back to a per-market default when the
 * quote is unknown.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.minidev.json.JSONObject;

/**
 * Sums and formats of the trade detail lists: floating P/L, market value, direction text and the
 * decimals of a trade row's market.
 */
public class PbTradeDetailUtils {

    /**
     * True for text that Double.parseDouble reads as a finite value; null, empty, NaN, infinity
     * and unparsable text all give false.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            double value = Double.parseDouble(str);
            return !Double.isNaN(value) && !Double.isInfinite(value);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Floating P/L: (price - open average) x multiplier x quantity for a long holding, the opposite for a short one. */
    public static String calFloatingGain(boolean isLong, String price, String openAverage, int multiplier, String quantity) {
        // Any input that is not a number yields "0" rather than an exception. Example: long, price
        // 10.5, open 10, multiplier 100, quantity 3 gives 0.5 x 100 x 3 = "150.0", and the short
        // side gives "-150.0".
        if (!isNumeric(price) || !isNumeric(openAverage) || !isNumeric(quantity)) {
            return "0";
        }
        BigDecimal diff = new BigDecimal(price).subtract(new BigDecimal(openAverage));
        if (!isLong) {
            diff = diff.negate();
        }
        return diff.multiply(BigDecimal.valueOf(multiplier)).multiply(new BigDecimal(quantity)).toPlainString();
    }

    /** Market value: price x multiplier x quantity, negative for a short holding. */
    public static String calShiZhi(boolean isLong, String price, int multiplier, String quantity) {
        if (!isNumeric(price) || !isNumeric(quantity)) {
            return "0";
        }
        // The sign is applied after the product, so a short holding of 2 at 3.5 with multiplier 10
        // gives "-70.0".
        BigDecimal value = new BigDecimal(price).multiply(BigDecimal.valueOf(multiplier)).multiply(new BigDecimal(quantity));
        return (isLong ? value : value.negate()).toPlainString();
    }

    /** P/L in percent of the open average: (price - open) / open x 100, the opposite for a short holding. */
    public static String calFloatingGainPercent(boolean isLong, String price, String openAverage) {
        // The zero check keeps divide from throwing on a zero divisor; "-" marks a percentage that
        // cannot be computed.
        if (!isNumeric(price) || !isNumeric(openAverage) || PbSTD.StringToDouble(openAverage) == 0) {
            return "-";
        }
        BigDecimal open = new BigDecimal(openAverage);
        // Scale 4 fixes the decimals: price 11 against open 10 gives 100 / 10 = "10.0000".
        BigDecimal percent = new BigDecimal(price).subtract(open).multiply(BigDecimal.valueOf(100))
                .divide(open, 4, RoundingMode.HALF_UP);
        return (isLong ? percent : percent.negate()).toPlainString();
    }

    /** The number rounded half-up to digits decimals; text that is no number is returned as is. */
    public static String formatWithDigits(String value, int digits) {
        if (!isNumeric(value)) {
            return value;
        }
        // Negative digits are clamped to 0; "2.345" with 2 digits rounds half-up to "2.35".
        return new BigDecimal(value).setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatWithDigits(double value, int digits) {
        // Goes through String.valueOf, so a small value printed as "1.0E-5" is still parsed,
        // because BigDecimal reads exponent form.
        return formatWithDigits(String.valueOf(value), digits);
    }

    /**
     * The quote market of a trade row (fields 54/63); its price decimals go into digitsOut and the
     * market id into marketOut.
     */
    public static int getMarketInfoFromTradeInfo(JSONObject row, StringBuffer digitsOut, StringBuffer marketOut) {
        // A null row returns 0 and leaves both buffers untouched.
        if (row == null) {
            return 0;
        }
        StringBuffer hqCode = new StringBuffer();
        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(row.getAsString("54"), row.getAsString("63"), hqCode, null);
        PbStockRecord record = new PbStockRecord();
        // Buffers are appended to, not reset, so callers pass empty ones. digitsOut stays empty
        // when the market is not positive or the quote lookup fails, and getMarketReservedDecimal
        // treats that as unknown.
        if (market > 0 && PbHQDataManager.getInstance().getHQData_QQ().getData(record, (short) market, hqCode.toString(), false)) {
            digitsOut.append(record.PriceDecimal);
        }
        // The market is appended even when it is 0 or negative.
        marketOut.append(market);
        return market;
    }

    /** Decimals to show for a market: the quote's own when known, else 4 for options and 2 otherwise. */
    public static int getMarketReservedDecimal(int market, String digits) {
        // Digits count only when positive: "" or "0" gives 4 for an option market and 2 for any
        // other.
        if (isNumeric(digits) && PbSTD.StringToInt(digits) > 0) {
            return PbSTD.StringToInt(digits);
        }
        return PbDataTools.isStockQiQuan((short) market) ? 4 : 2;
    }

    /** Direction text of an order or fill row: 112 buy (0) / sell, 117 open (0) / close, 125 covered. */
    public static String getTradeDirection(JSONObject row) {
        if (row == null) {
            return "";
        }
        // Any value other than 0 in field 112 or 117 reads as sell or close, so 112=1 with 117=0
        // gives 卖开.
        boolean buy = PbSTD.StringToValue(row.getAsString("112")) == 0;
        boolean open = PbSTD.StringToValue(row.getAsString("117")) == 0;
        String text = (buy ? "买" : "卖") + (open ? "开" : "平");
        // Only exactly 1 in field 125 adds the covered suffix.
        if (PbSTD.StringToValue(row.getAsString("125")) == 1) {
            text += "(备兑)";
        }
        return text;
    }
}
