/*
 * Turns the quote records' scaled int prices, volumes and option data into display texts and theme
 * colours, and adds small drawing and size helpers for the quote views. Prices pass through
 * real(), which divides by PriceRate in BigDecimal, and fmt(), which rounds half up to the shown
 * decimals. A zero value means no value and shows as the empty-price text. getCustomZDPrice picks
 * the reference that the change, change percent, colours and limit prices all build on. Option
 * fields use the underlying given by the caller or looked up in PbHQDataManager, and the Greeks
 * come from an OptionModel built afresh on each call.
 */
package com.galrero.uimanager.data.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbOptionRecord;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Display helpers of the quote pages. Prices are scaled ints: value / PriceRate shown with PriceDecimal decimals.
 * <p>
 * Quote field ids of getStringByFieldID / getColorByFieldID: 1 previous close, 2 open, 3 high, 4 low, 5 last,
 * 6 volume, 7 amount, 8 last deal volume, 10 code, 15 turnover rate, 16 P/E, 17/32 change, 18 average price,
 * 19 previous settlement, 22 name, 23/24 change percent, 25 amplitude, 26 P/B, 40 order imbalance (%), 41 order
 * difference, 42/43/44 rising/flat/falling stocks (indexes), 70 limit up, 71 limit down, 72 bid 1, 73 ask 1.
 * Options (the underlying as third argument): 300 intrinsic value, 301 premium (%), 303 time value, 304 leverage,
 * 305 open interest, 306 open interest change since the previous close, 307 strike, 308 expiry date, 314 delta,
 * 315 gamma, 316/3201 theta (per day), 317 rho, 318 vega, 319 effective leverage, 320 implied volatility (%).
 * Greeks come from Black-Scholes on the implied volatility of the last price.
 */
public class PbViewTools {

    /**
     * It is public and non-final, so other code can reassign it. Every "no value" result here
     * reads it at call time.
     */
    public static String VIEW_DEFAULT_EMPTY_PRICE = "----";

    /** Annual risk-free rate of the option model. */
    private static final double RISK_FREE_RATE = 0.02;

    // ---------------------------------------------------------------- numbers

    private static BigDecimal real(double scaled, int rate) {
        // A rate of 0 or below counts as 1 so the division cannot fail, and ten decimals keep
        // precision until fmt rounds. For example, 12345 at rate 1000 gives 12.345.
        return BigDecimal.valueOf(scaled).divide(BigDecimal.valueOf(rate <= 0 ? 1 : rate), 10, RoundingMode.HALF_UP);
    }

    private static String fmt(BigDecimal value, int decimal) {
        // Negative decimals count as 0, and toPlainString avoids exponent forms such as 1E+3.
        return value.setScale(Math.max(decimal, 0), RoundingMode.HALF_UP).toPlainString();
    }

    private static String fmt(double value, int decimal) {
        // NaN and infinities, which a zero price can produce in the option fields, become the
        // empty-price text, because BigDecimal.valueOf would throw on them.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        return fmt(BigDecimal.valueOf(value), decimal);
    }

    private static String signed(String s, boolean positive) {
        // Only "+" is added, since a negative text already carries its "-".
        return positive ? "+" + s : s;
    }

    /** Price text of a scaled price; "----" when both price and base are 0 (no quote). */
    public static String getStringByPrice(int price, int base, int decimal, int rate) {
        // A zero price with a non-zero base still prints zero at the given decimals. Only both
        // being zero counts as no quote.
        if (price == 0 && base == 0) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        return fmt(real(price, rate), decimal);
    }

    /** A number text shown with the given decimals; other text comes back unchanged. */
    public static String getFromatDotlenPrice(String value, int decimal) {
        if (value == null) {
            return null;
        }
        try {
            // "3.14159" with 2 decimals gives "3.14", while "abc" comes back as "abc".
            return fmt(new BigDecimal(value.trim()), decimal);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** price moved one step up or down (not below 0), with the given decimals. */
    public static String getPriceByStep(String price, float step, boolean up, int decimal) {
        BigDecimal value;
        try {
            // Null or unparsable text starts from 0.
            value = new BigDecimal(price == null ? "0" : price.trim());
        } catch (NumberFormatException e) {
            value = BigDecimal.ZERO;
        }
        // The float goes through its String form, so 0.01f steps by exactly 0.01 rather than by
        // its binary expansion.
        BigDecimal delta = new BigDecimal(String.valueOf(step));
        value = up ? value.add(delta) : value.subtract(delta);
        // Clamped at zero, so "0.005" stepped down by 0.01 gives 0 shown with the given decimals.
        if (value.signum() < 0) {
            value = BigDecimal.ZERO;
        }
        return fmt(value, decimal);
    }

    private static String withUnit(double value, int maxLen, boolean sign, boolean forceUnit, int decimalPlain) {
        double abs = Math.abs(value);
        String plain = fmt(value, decimalPlain);
        String text;
        // A unit is used only from 10000 upward, and only when forced or when the plain digits
        // (sign ignored) exceed maxLen. With maxLen 6, 1234567 gives "123.46万", 123456 stays
        // plain, and 250000000 gives "2.50亿".
        if (abs >= 1e8 && (forceUnit || plain.replace("-", "").length() > maxLen)) {
            text = fmt(value / 1e8, 2) + "亿";
        } else if (abs >= 1e4 && (forceUnit || plain.replace("-", "").length() > maxLen)) {
            text = fmt(value / 1e4, 2) + "万";
        } else {
            text = plain;
        }
        // Zero and negative values never get "+".
        return signed(text, sign && value > 0);
    }

    /**
     * Volume in units of volUnit (e.g. lots of 100 shares): plain while it fits maxLen digits, else in 万/亿
     * (always when forceUnit and at least 10000); "+" for a positive value when sign.
     */
    public static String getStringByVolume(double volume, int market, int volUnit, int maxLen, boolean sign, boolean forceUnit) {
        // A volUnit of 0 or below counts as 1. For example, 123400 shares with volUnit 100 give
        // 1234, shown plain.
        return withUnit(volume / (volUnit <= 0 ? 1 : volUnit), maxLen, sign, forceUnit, 0);
    }

    /** Money amount (divided by unit), as getStringByVolume. */
    public static String getStringByAmount(double amount, int market, int unit, int maxLen, boolean sign, boolean forceUnit) {
        // A unit of 0 or below counts as 1, as for volume.
        return withUnit(amount / (unit <= 0 ? 1 : unit), maxLen, sign, forceUnit, 0);
    }

    /**
     * Change percent of delta against base, two decimals, "-" for a fall (no "+"); "----" when base or now
     * (the current price, 0 = no trade) is 0.
     */
    public static String getZDF(int delta, int base, int now, boolean percentSign, boolean keepMinus) {
        if (base == 0 || now == 0) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        // Delta 50 against base 1000 gives 5.00. With keepMinus false, a fall of -50 also shows
        // 5.00.
        double pct = delta * 100.0 / base;
        if (!keepMinus) {
            pct = Math.abs(pct);
        }
        return fmt(pct, 2) + (percentSign ? "%" : "");
    }

    /** Turnover rate: volume / flowing capital, in percent. */
    public static String getHSL(double volume, double flowCapital, boolean percentSign) {
        // A zero or negative capital gives the empty-price text instead of dividing by it.
        if (flowCapital <= 0) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        return fmt(volume * 100.0 / flowCapital, 2) + (percentSign ? "%" : "");
    }

    /** Days from today to yyyymmdd (negative when it is past). */
    public static int getDaysDruationFromToday(int date) {
        // Both calendars are cleared to midnight, so the time of day does not count. Rounding
        // absorbs the hour lost or gained across a daylight-saving change, so tomorrow gives 1 and
        // yesterday gives -1.
        Calendar target = Calendar.getInstance();
        target.clear();
        target.set(date / 10000, date / 100 % 100 - 1, date % 100);
        Calendar now = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        today.clear();
        today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        long ms = target.getTimeInMillis() - today.getTimeInMillis();
        return (int) Math.round(ms / 86400000.0);
    }

    // ---------------------------------------------------------------- reference prices

    private static boolean clearBased(PbStockRecord rec) {
        // Stock options, futures options and futures, domestic or foreign, are measured against
        // settlement.
        return PbDataTools.isStockQiQuan(rec.MarketID) || PbDataTools.isStockQHQiQuan(rec.MarketID, rec.GroupFlag)
                || PbDataTools.isStockQH(rec.MarketID, rec.GroupFlag);
    }

    /** Price the day's change is measured against: previous settlement for options and futures, else previous close. */
    public static int getCustomZDPrice(PbStockRecord rec) {
        if (rec == null || rec.HQRecord == null) {
            return 0;
        }
        PbHQRecord hq = rec.HQRecord;
        if (clearBased(rec)) {
            // Each side falls back to the other when its price is 0, so a contract with only one
            // of the two still gets a reference. The result is 0 only when neither is known.
            return hq.nLastClear != 0 ? hq.nLastClear : hq.nLastClose;
        }
        return hq.nLastClose != 0 ? hq.nLastClose : hq.nLastClear;
    }

    /** Compare price of a trend point: the day's reference for the current trade day, else its day's previous close. */
    public static int getCustomZDComparePriceForTrend(PbStockRecord rec, PbTrendRecord record) {
        // A missing trend record, a point from the current trade day, and a point without date or
        // previous close all use the record's reference. rec must be non-null whenever record is.
        if (record == null || rec.HQRecord == null || record.date == 0 || record.date == rec.HQRecord.nTradeDate
                || record.preClose == 0) {
            return getCustomZDPrice(rec);
        }
        return record.preClose;
    }

    /** Compare price of a K-line bar: the previous bar's close (settlement for options/futures), else the reference. */
    public static int getCustomZDComparePriceForKLine(PbStockRecord rec, PbKLineRecord prev, PbKLineRecord cur) {
        if (prev != null) {
            // With a previous bar, clearing-based contracts use its settlement when it is set;
            // otherwise its close is used.
            return clearBased(rec) && prev.clearPrice != 0 ? prev.clearPrice : prev.close;
        }
        // For the first bar, a bar from today or a bar without an open compares with the
        // reference. An older first bar compares with its own open.
        if (cur == null || rec.HQRecord == null || cur.date == rec.HQRecord.nTradeDate || cur.open == 0) {
            return getCustomZDPrice(rec);
        }
        return cur.open;
    }

    /** In the call auction there is no last price yet: the matched price (bid 1 = ask 1) if any, else ref. */
    public static int checkIfJHJJ(PbStockRecord rec, int ref) {
        PbHQRecord hq = rec.HQRecord;
        // For example, bid 1 and ask 1 both at 10230 give 10230. A bid of 10230 against an ask of
        // 10240 returns ref unchanged.
        if (hq != null && hq.buyPrice[0] != 0 && hq.buyPrice[0] == hq.sellPrice[0]) {
            return hq.buyPrice[0];
        }
        return ref;
    }

    private static int lastOrZero(PbStockRecord rec) {
        return rec == null || rec.HQRecord == null ? 0 : rec.HQRecord.nLastPrice;
    }

    // ---------------------------------------------------------------- limits

    /** Tick of a contract in scaled units. */
    private static int tick(PbStockRecord rec) {
        // The tick is PriceRate / 10^PriceDecimal, at least 1. Rate 1000 with 2 decimals gives 10,
        // so prices step by 0.01.
        int tick = (int) Math.round(Math.max(rec.PriceRate, 1) / Math.pow(10, rec.PriceDecimal));
        return Math.max(tick, 1);
    }

    private static int roundToTick(double scaled, PbStockRecord rec) {
        int tick = tick(rec);
        // Rounds half up to the nearest tick multiple, so 10455 with tick 10 gives 10460.
        return (int) (Math.round(scaled / tick) * tick);
    }

    private static PbStockRecord underlyingOf(PbStockRecord rec, PbStockRecord given) {
        // A caller-given underlying always wins. Without one and without option data, the result
        // is null. Otherwise a new record is filled from PbHQDataManager's other-quote store by
        // the option's StockMarket and StockCode, and null comes back when getData returns false.
        if (given != null || rec.OptionRecord == null) {
            return given;
        }
        PbStockRecord under = new PbStockRecord();
        if (PbHQDataManager.getInstance().getHQData_Other().getData(under, rec.OptionRecord.StockMarket,
                rec.OptionRecord.StockCode, false)) {
            return under;
        }
        return null;
    }

    /** Limit-up (up) or limit-down price, scaled; 0 when the market has no such rule or data is missing. */
    private static int limitPrice(PbStockRecord rec, PbStockRecord underlying, boolean up) {
        int ref = getCustomZDPrice(rec);
        // No limit can be derived without a reference price.
        if (ref == 0) {
            return 0;
        }
        if (PbDataTools.isStockQiQuan(rec.MarketID) && rec.OptionRecord != null) {
            PbStockRecord under = underlyingOf(rec, underlying);
            if (under == null || getCustomZDPrice(under) == 0) {
                return 0;
            }
            // s is the underlying's reference as a real price, k is the strike, already a real
            // price, and settle is the option's own reference.
            double s = real(getCustomZDPrice(under), under.PriceRate).doubleValue();
            double k = rec.OptionRecord.StrikePrice;
            double settle = real(ref, rec.PriceRate).doubleValue();
            double price;
            if (up) {
                // A call uses max(0.5% of s, min(2s - k, s) * 10%), and a put uses max(0.5% of k,
                // min(2k - s, s) * 10%). For a call with s 3.000, k 2.850 and settle 0.200,
                // min(3.150, 3.000) * 0.1 = 0.300 beats 0.015, so the up limit is 0.500.
                double range = rec.OptionRecord.OptionCP == 0
                        ? Math.max(0.005 * s, Math.min(2 * s - k, s) * 0.1)
                        : Math.max(0.005 * k, Math.min(2 * k - s, s) * 0.1);
                price = settle + range;
            } else {
                // The down limit moves by 10% of s for calls and puts alike.
                price = settle - 0.1 * s;
            }
            int scaled = roundToTick(price * rec.PriceRate, rec);
            // Never below one tick. With settle 0.200 and s 3.000, 0.200 - 0.300 is negative, so
            // the limit becomes one tick.
            return Math.max(scaled, tick(rec));
        }
        if (PbDataTools.isStockZQ(rec.MarketID, rec.GroupFlag)) {
            // Securities use ref ±10% rounded to the tick. With ref 10230 at rate 1000 and 2
            // decimals, 11253 rounds to 11250 for up and 9207 to 9210 for down.
            return roundToTick(ref * (up ? 1.1 : 0.9), rec);
        }
        // Futures, spot, indexes and other markets get 0, which shows as the empty-price text.
        return 0;
    }

    // ---------------------------------------------------------------- option model

    private static double normCdf(double x) {
        // Abramowitz-Stegun 26.2.17
        double t = 1.0 / (1.0 + 0.2316419 * Math.abs(x));
        // The polynomial times the normal density approximates the upper-tail area for |x|.
        double poly = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        double p = 1.0 - normPdf(x) * poly;
        // Symmetry N(-x) = 1 - N(x) covers negative x.
        return x >= 0 ? p : 1.0 - p;
    }

    private static double normPdf(double x) {
        return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
    }

    /** Black-Scholes inputs and results of one option. */
    private static class OptionModel {
        /**
         * s, k and p are the underlying price, strike and option price as real numbers, and t is
         * years to expiry. build sets them before sigma, and sets sigma before d1 and d2.
         */
        double s, k, p, t, sigma;
        boolean call;
        double d1, d2;

        boolean build(PbStockRecord rec, PbStockRecord under) {
            if (rec == null || rec.OptionRecord == null || under == null) {
                return false;
            }
            PbOptionRecord opt = rec.OptionRecord;
            // Without trades the last prices fall back to the references; if either is still 0,
            // the build fails.
            int last = lastOrZero(under) != 0 ? lastOrZero(under) : getCustomZDPrice(under);
            int price = lastOrZero(rec) != 0 ? lastOrZero(rec) : getCustomZDPrice(rec);
            if (last == 0 || price == 0 || opt.StrikePrice <= 0) {
                return false;
            }
            s = real(last, under.PriceRate).doubleValue();
            p = real(price, rec.PriceRate).doubleValue();
            k = opt.StrikePrice;
            call = opt.OptionCP == 0;
            // At least one day, so on or after the expiry date t is 1/365 instead of zero or
            // negative, which would break sqrt(t) and the divisions.
            t = Math.max(getDaysDruationFromToday(opt.StrikeDate), 1) / 365.0;
            // impliedVolatility reads s, p, k, call and t through value(), so these must be set
            // first.
            sigma = impliedVolatility();
            // The -1 returned when the price lies outside the searched range fails the build, and
            // the caller then shows the empty-price text.
            if (sigma <= 0) {
                return false;
            }
            d1 = (Math.log(s / k) + (RISK_FREE_RATE + sigma * sigma / 2) * t) / (sigma * Math.sqrt(t));
            d2 = d1 - sigma * Math.sqrt(t);
            return true;
        }

        double value(double vol) {
            // Uses the same d1 and d2 formulas as build, but for a trial volatility and without
            // touching the fields.
            double a = (Math.log(s / k) + (RISK_FREE_RATE + vol * vol / 2) * t) / (vol * Math.sqrt(t));
            double b = a - vol * Math.sqrt(t);
            double disc = k * Math.exp(-RISK_FREE_RATE * t);
            return call ? s * normCdf(a) - disc * normCdf(b) : disc * normCdf(-b) - s * normCdf(-a);
        }

        double impliedVolatility() {
            double lo = 0.0001;
            double hi = 5.0;
            // The option value rises with volatility, so a price outside the values at 0.01% and
            // 500% has no root in the range.
            if (value(lo) > p || value(hi) < p) {
                return -1;
            }
            // Bisection: 100 halvings shrink the 5.0 band far below double precision, so the loop
            // ends at the root within floating-point error.
            for (int i = 0; i < 100; i++) {
                double mid = (lo + hi) / 2;
                if (value(mid) < p) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
            return (lo + hi) / 2;
        }

        double delta() {
            return call ? normCdf(d1) : normCdf(d1) - 1;
        }

        double gamma() {
            return normPdf(d1) / (s * sigma * Math.sqrt(t));
        }

        double thetaPerDay() {
            double disc = RISK_FREE_RATE * k * Math.exp(-RISK_FREE_RATE * t);
            double first = -s * normPdf(d1) * sigma / (2 * Math.sqrt(t));
            // Annual theta divided by 365 gives the value per day.
            return (call ? first - disc * normCdf(d2) : first + disc * normCdf(-d2)) / 365.0;
        }

        double vegaPerPercent() {
            // Dividing by 100 gives the change for one percentage point of volatility;
            // rhoPerPercent does the same for the rate.
            return s * normPdf(d1) * Math.sqrt(t) / 100.0;
        }

        double rhoPerPercent() {
            double disc = k * t * Math.exp(-RISK_FREE_RATE * t);
            return (call ? disc * normCdf(d2) : -disc * normCdf(-d2)) / 100.0;
        }
    }

    private static double intrinsic(PbOptionRecord opt, double s) {
        // For a put the value is strike minus underlying; both sides are floored at 0. A call with
        // k 2.85 and s 3.00 gives 0.15.
        return Math.max(opt.OptionCP == 0 ? s - opt.StrikePrice : opt.StrikePrice - s, 0);
    }

    private static String optionField(PbStockRecord rec, int fieldId, PbStockRecord given) {
        if (rec.OptionRecord == null) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        PbOptionRecord opt = rec.OptionRecord;
        switch (fieldId) {
            case 305:
                // Open-interest fields need no underlying. HQRecord is non-null here because
                // getStringByFieldID checks it before calling.
                return String.valueOf((long) rec.HQRecord.dOpenInterest);
            case 306:
                return String.valueOf((long) (rec.HQRecord.dOpenInterest - rec.HQRecord.dPreOpenInterest));
            case 307: {
                // Strike decimals follow the given underlying, or 3 without one.
                int decimal = given != null ? given.PriceDecimal : 3;
                return fmt(BigDecimal.valueOf(opt.StrikePrice), decimal);
            }
            case 308:
                // A yyyymmdd int is printed as yyyy-mm-dd; 0 or below gives the empty-price text.
                return opt.StrikeDate > 0 ? String.format("%04d-%02d-%02d", opt.StrikeDate / 10000,
                        opt.StrikeDate / 100 % 100, opt.StrikeDate % 100) : VIEW_DEFAULT_EMPTY_PRICE;
            default:
                break;
        }
        PbStockRecord under = underlyingOf(rec, given);
        if (under == null) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        int underLast = lastOrZero(under) != 0 ? lastOrZero(under) : getCustomZDPrice(under);
        int last = lastOrZero(rec) != 0 ? lastOrZero(rec) : getCustomZDPrice(rec);
        if (underLast == 0 || last == 0) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        double s = real(underLast, under.PriceRate).doubleValue();
        double p = real(last, rec.PriceRate).doubleValue();
        switch (fieldId) {
            case 300:
                return fmt(intrinsic(opt, s), rec.PriceDecimal);
            case 301: {
                // The premium is how far the underlying must move to break even, in percent of s.
                // A call with k 2.85, p 0.20 and s 3.00 breaks even at 3.05, so the premium is
                // 0.05 / 3.00 = 1.67%.
                double breakEven = opt.OptionCP == 0 ? opt.StrikePrice + p : opt.StrikePrice - p;
                double premium = opt.OptionCP == 0 ? (breakEven - s) / s : (s - breakEven) / s;
                return fmt(premium * 100, 2);
            }
            case 303:
                // Time value is price minus intrinsic value, so 0.20 - 0.15 = 0.05 in the same
                // example.
                return fmt(p - intrinsic(opt, s), rec.PriceDecimal);
            case 304:
                // Leverage is s / p, so 3.00 / 0.20 = 15.00.
                return fmt(s / p, 2);
            default:
                break;
        }
        // The model, including its implied-volatility search, is built only for Greek and
        // volatility fields, and afresh on every call.
        OptionModel model = new OptionModel();
        if (!model.build(rec, under)) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        switch (fieldId) {
            case 314:
                return fmt(model.delta(), 4);
            case 315:
                return fmt(model.gamma(), 4);
            case 316:
            case 3201:
                return fmt(model.thetaPerDay(), 4);
            case 317:
                return fmt(model.rhoPerPercent(), 4);
            case 318:
                return fmt(model.vegaPerPercent(), 4);
            case 319:
                // Effective leverage is plain leverage scaled by |delta|.
                return fmt(Math.abs(model.delta()) * s / p, 2);
            case 320:
                return fmt(model.sigma * 100, 2);
            default:
                return VIEW_DEFAULT_EMPTY_PRICE;
        }
    }

    // ---------------------------------------------------------------- field texts

    public static String getStringByFieldID(PbStockRecord rec, int fieldId) {
        // Without a reference, option and limit fields look the underlying up themselves.
        return getStringByFieldID(rec, fieldId, null, false);
    }

    public static String getStringByFieldID(PbStockRecord rec, int fieldId, PbStockRecord reference) {
        return getStringByFieldID(rec, fieldId, reference, false);
    }

    /** Fields that need the stock's fundamentals: 15 turnover rate, 16 P/E, 26 P/B; others as the two-argument form. */
    public static String getStringByFieldID(PbStockRecord rec, PbStockBaseInfoRecord baseInfo, int fieldId) {
        if (rec == null || rec.HQRecord == null) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        if (fieldId != 15 && fieldId != 16 && fieldId != 26) {
            return getStringByFieldID(rec, fieldId);
        }
        if (baseInfo == null) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        if (fieldId == 15) {
            return getHSL(rec.HQRecord.volume, baseInfo.FlowCapital, true);
        }
        // P/E and P/B take the last price, or the reference before the first trade, and divide it
        // by the per-share profit or net assets. For example, 12.30 / 0.82 = 15.00. A per-share
        // value of 0 or below gives the empty-price text.
        int last = rec.HQRecord.nLastPrice != 0 ? rec.HQRecord.nLastPrice : getCustomZDPrice(rec);
        double per = fieldId == 16 ? baseInfo.LastAvgProfit : baseInfo.AvgNetAssets;
        if (last == 0 || per <= 0) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        return fmt(real(last, rec.PriceRate).doubleValue() / per, 2);
    }

    /**
     * Text of a quote field (ids in the class comment). reference: the option's underlying for option fields
     * and limits. forceUnit: volume (6) always in 万/亿 once it reaches 10000.
     */
    public static String getStringByFieldID(PbStockRecord rec, int fieldId, PbStockRecord reference, boolean forceUnit) {
        if (rec == null || rec.HQRecord == null) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        PbHQRecord hq = rec.HQRecord;
        int decimal = rec.PriceDecimal;
        int rate = rec.PriceRate;
        // ref is computed once and shared by change, change percent and amplitude.
        int ref = getCustomZDPrice(rec);
        switch (fieldId) {
            case 1:
                return getStringByPrice(hq.nLastClose, 0, decimal, rate);
            case 2:
                return getStringByPrice(hq.nOpenPrice, 0, decimal, rate);
            case 3:
                return getStringByPrice(hq.nHighPrice, 0, decimal, rate);
            case 4:
                return getStringByPrice(hq.nLowPrice, 0, decimal, rate);
            case 5:
                return getStringByPrice(hq.nLastPrice, 0, decimal, rate);
            case 6:
                // Volume and deal volume use the contract's VolUnit and a 6-digit limit, while
                // amount always switches to 万/亿 from 10000.
                return getStringByVolume(hq.volume, rec.MarketID, rec.VolUnit, 6, false, forceUnit);
            case 7:
                return getStringByAmount(hq.amount, rec.MarketID, 1, 6, false, true);
            case 8:
                return getStringByVolume(hq.currentCJ, rec.MarketID, rec.VolUnit, 6, false, false);
            case 10:
                return rec.ContractID;
            case 17:
            case 32:
                if (hq.nLastPrice == 0 || ref == 0) {
                    return VIEW_DEFAULT_EMPTY_PRICE;
                }
                // Last 10350 against ref 10230, at rate 1000 and 2 decimals, gives "+0.12".
                return signed(fmt(real(hq.nLastPrice - ref, rate), decimal), hq.nLastPrice > ref);
            case 18:
                return getStringByPrice(hq.nAveragePrice, 0, decimal, rate);
            case 22:
                return rec.ContractName;
            case 23:
            case 24:
                // getZDF already prints "-" for a fall, so "+" is added only for a rise against a
                // known reference.
                return signed(getZDF(hq.nLastPrice - ref, ref, hq.nLastPrice, true, true), hq.nLastPrice > ref && ref != 0);
            case 25:
                if (hq.nHighPrice == 0 || ref == 0) {
                    return VIEW_DEFAULT_EMPTY_PRICE;
                }
                // Amplitude is (high - low) against the reference. High 10500, low 10100 and ref
                // 10230 give 3.91%.
                return getZDF(hq.nHighPrice - hq.nLowPrice, ref, hq.nHighPrice, true, true);
            case 40: {
                long buy = 0;
                long sell = 0;
                // Sums five book levels on each side, so both volume arrays must hold at least
                // five entries.
                for (int i = 0; i < 5; i++) {
                    buy += hq.buyVolume[i];
                    sell += hq.sellVolume[i];
                }
                if (buy + sell == 0) {
                    return VIEW_DEFAULT_EMPTY_PRICE;
                }
                // Imbalance is (buy - sell) / (buy + sell) in percent, so 300 against 100 gives
                // "+50.00%".
                return signed(fmt((buy - sell) * 100.0 / (buy + sell), 2), buy > sell) + "%";
            }
            case 41: {
                long diff = 0;
                for (int i = 0; i < 5; i++) {
                    diff += hq.buyVolume[i] - hq.sellVolume[i];
                }
                // Unit 1 keeps the raw volume units, and sign true prints "+" when buyers lead.
                return getStringByVolume(diff, rec.MarketID, 1, 6, true, false);
            }
            case 70:
                return getStringByPrice(limitPrice(rec, reference, true), 0, decimal, rate);
            case 19:
                return getStringByPrice(hq.nLastClear, 0, decimal, rate);
            case 42:
                return String.valueOf(hq.nRiseCount);
            case 43:
                return String.valueOf(hq.nFlatCount);
            case 44:
                return String.valueOf(hq.nFallCount);
            case 71:
                return getStringByPrice(limitPrice(rec, reference, false), 0, decimal, rate);
            case 72:
                return getStringByPrice(hq.buyPrice[0], 0, decimal, rate);
            case 73:
                return getStringByPrice(hq.sellPrice[0], 0, decimal, rate);
            case 300:
            case 301:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 314:
            case 315:
            case 316:
            case 317:
            case 318:
            case 319:
            case 320:
            case 3201:
                // Every option-derived field goes through optionField with the caller's
                // underlying.
                return optionField(rec, fieldId, reference);
            default:
                return VIEW_DEFAULT_EMPTY_PRICE;
        }
    }

    /** Scaled price of a field (5 last, else the reference; 2/3/4; 70/71 limits; 72/73 bid/ask 1) as a real number. */
    public static float getPriceByFieldNo(int fieldNo, PbStockRecord rec) {
        int scaled = scaledPrice(fieldNo, rec);
        // Only for the last price, a value of 0 before the first trade falls back to the
        // reference; other fields stay 0.
        if (fieldNo == 5 && scaled == 0) {
            scaled = getCustomZDPrice(rec);
        }
        return real(scaled, rec.PriceRate).floatValue();
    }

    /** Price text of a field; "----" when it has no value. */
    public static String getStrPriceByFieldNo(int fieldNo, PbStockRecord rec) {
        // There is no fallback here: base is passed as 0, so a zero price gives the empty-price
        // text.
        return getStringByPrice(scaledPrice(fieldNo, rec), 0, rec.PriceDecimal, rec.PriceRate);
    }

    private static int scaledPrice(int fieldNo, PbStockRecord rec) {
        if (rec == null || rec.HQRecord == null) {
            return 0;
        }
        PbHQRecord hq = rec.HQRecord;
        switch (fieldNo) {
            case 2:
                return hq.nOpenPrice;
            case 3:
                return hq.nHighPrice;
            case 4:
                return hq.nLowPrice;
            case 5:
                return hq.nLastPrice;
            case 70:
                // No reference record is passed, so limits here always look the underlying up.
                return limitPrice(rec, null, true);
            case 71:
                return limitPrice(rec, null, false);
            case 72:
                return hq.buyPrice[0];
            case 73:
                return hq.sellPrice[0];
            default:
                return 0;
        }
    }

    /** Subscription field list of the given column ids, as a JSON array text. */
    public static String getHQSubscribeFieldNoArray(ArrayList<String> ids) {
        StringBuilder sb = new StringBuilder("[");
        ArrayList<String> seen = new ArrayList<String>();
        if (ids != null) {
            for (String id : ids) {
                // Ids are trimmed before comparison, and blank or repeated ids are skipped in
                // first-seen order. For example, "5", " 5", "" and "6" give ["5","6"].
                if (id == null || id.trim().isEmpty() || seen.contains(id.trim())) {
                    continue;
                }
                seen.add(id.trim());
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append('"').append(id.trim()).append('"');
            }
        }
        return sb.append(']').toString();
    }

    /** Name of an order status code ("156"). */
    public static String getWtztName(String status) {
        if (PbTradeData.WTZT_REPORTED.equals(status)) {
            return "已报";
        } else if (PbTradeData.WTZT_PART_FILLED.equals(status)) {
            return "部成";
        } else if (PbTradeData.WTZT_FILLED.equals(status)) {
            return "已成";
        } else if (PbTradeData.WTZT_CANCELLED.equals(status)) {
            return "已撤";
        } else if (PbTradeData.WTZT_REJECTED.equals(status)) {
            return "废单";
        }
        // An unknown or null status gives an empty name.
        return "";
    }

    public static boolean isTrendViewType(int viewType) {
        return viewType == 2 || viewType == 20 || viewType == 21;
    }

    public static boolean isKLineViewType(int viewType) {
        // View types 3..15 inclusive are K-line views.
        return viewType >= 3 && viewType <= 15;
    }

    // ---------------------------------------------------------------- colours

    /** Up colour when value is above base, down colour below it, equal colour otherwise. */
    public static int getColor(int value, int base) {
        PbThemeManager theme = PbThemeManager.getInstance();
        // Only the sign of value - base matters, so getColor(0, 0) asks for the equal colour.
        if (value > base) {
            return theme.getUpColor();
        } else if (value < base) {
            return theme.getDownColor();
        }
        return theme.getEqualColor();
    }

    /** Colour of a value in the touch pop-up, as getColor. */
    public static int getPopColor(int value, int base) {
        return getColor(value, base);
    }

    /** Rise/fall colour of a quote field (ids in the class comment); other fields get the general text colour. */
    public static int getColorByFieldID(PbStockRecord rec, int fieldId) {
        if (rec == null || rec.HQRecord == null) {
            return PbThemeManager.getInstance().getEqualColor();
        }
        PbHQRecord hq = rec.HQRecord;
        int ref = getCustomZDPrice(rec);
        switch (fieldId) {
            case 2:
                // A zero price means no value yet and gets the equal colour, instead of the down
                // colour that a comparison with ref would give.
                return hq.nOpenPrice == 0 ? getColor(0, 0) : getColor(hq.nOpenPrice, ref);
            case 3:
                return hq.nHighPrice == 0 ? getColor(0, 0) : getColor(hq.nHighPrice, ref);
            case 4:
                return hq.nLowPrice == 0 ? getColor(0, 0) : getColor(hq.nLowPrice, ref);
            case 5:
                return getColor(hq.nLastPrice == 0 ? ref : hq.nLastPrice, ref);
            case 17:
            case 23:
            case 24:
            case 32:
                // Before the first trade, the call-auction price sets the colour when there is
                // one. Without it, the value equals ref and gets the equal colour.
                return getColor(hq.nLastPrice == 0 ? checkIfJHJJ(rec, ref) : hq.nLastPrice, ref);
            case 18:
                return hq.nAveragePrice == 0 ? getColor(0, 0) : getColor(hq.nAveragePrice, ref);
            case 40:
            case 41: {
                long diff = 0;
                for (int i = 0; i < 5; i++) {
                    diff += hq.buyVolume[i] - hq.sellVolume[i];
                }
                // Only the sign of the summed bid-ask volume difference matters.
                return getColor(Long.signum(diff), 0);
            }
            case 42:
            case 70:
                // The rising count and the limit up are always up-coloured, and the falling count
                // and the limit down always down-coloured.
                return getColor(1, 0);
            case 44:
            case 71:
                return getColor(-1, 0);
            case 72:
                return hq.buyPrice[0] == 0 ? getColor(0, 0) : getColor(hq.buyPrice[0], ref);
            case 73:
                return hq.sellPrice[0] == 0 ? getColor(0, 0) : getColor(hq.sellPrice[0], ref);
            default:
                return PbThemeManager.getInstance().getGeneralTextColor();
        }
    }

    /**
     * Background of a T-board row by moneyness against the at-the-money strike: in-the-money rows (calls below,
     * puts above it; reverse = the call side) get their side's tint, the others the list background.
     */
    public static void setColoView(float strike, float atmStrike, View view, boolean reverse) {
        PbThemeManager theme = PbThemeManager.getInstance();
        // A negative strike or an at-the-money strike of 0 or below leaves the row untinted. With
        // an at-the-money strike of 3.0, reverse tints a 2.9 row, and without reverse a 3.1 row is
        // tinted.
        boolean inTheMoney = strike >= 0 && atmStrike > 0 && (reverse ? strike < atmStrike : strike > atmStrike);
        if (inTheMoney) {
            view.setBackgroundColor(theme.getColorById(reverse ? "c_4_6" : "c_4_7"));
        } else {
            view.setBackgroundColor(theme.getColorById("c_4_1"));
        }
    }

    /**
     * Gives every descendant view coloured by a theme id (PbThemeManager.setTextColor / setBackgroundColor) that
     * id's colour of the current theme and tells every descendant that listens for theme changes.
     */
    public static void traversalViewTheme(View root) {
        // A root that is not a ViewGroup is left as it is; only descendants of a ViewGroup are
        // visited.
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        PbThemeManager theme = PbThemeManager.getInstance();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The text-colour tag applies only to TextViews, and both tags must hold Strings or
            // the cast throws.
            if (child.getTag(R.id.pb_theme_text_color) != null && child instanceof TextView) {
                theme.setTextColor((TextView) child, (String) child.getTag(R.id.pb_theme_text_color));
            }
            if (child.getTag(R.id.pb_theme_bg_color) != null) {
                theme.setBackgroundColor(child, (String) child.getTag(R.id.pb_theme_bg_color));
            }
            if (child instanceof PbOnThemeChangedListener) {
                ((PbOnThemeChangedListener) child).onThemeChanged();
            }
            // Recursion reaches every depth. A view can both take its tagged colours and be told
            // through onThemeChanged.
            traversalViewTheme(child);
        }
    }

    // ---------------------------------------------------------------- drawing and sizes

    /**
     * Draws text inside the box: horizontally by the paint's alignment, vertically centred. A bottom
     * not below top (the callers pass 0) gives a text line whose top is at top.
     */
    public static void DrawText(Canvas canvas, String text, int left, int right, int top, int bottom, Paint paint) {
        if (text == null) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centring subtracts the midpoint of ascent and descent, where ascent is negative. With
        // top 0, bottom 40, ascent -28 and descent 8, the baseline is 20 + 10 = 30.
        float baseline = bottom > top ? (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f : top - fm.ascent;
        float x;
        Paint.Align align = paint.getTextAlign();
        if (align == Paint.Align.CENTER) {
            x = (left + right) / 2f;
        } else if (align == Paint.Align.RIGHT) {
            x = right;
        } else {
            x = left;
        }
        canvas.drawText(text, x, baseline, paint);
    }

    /** Draws a chart axis price (getStringByPrice(price, base, ...)) with its top at y, aligned by the paint. */
    public static void DrawPrice_ZQ(Canvas canvas, int x, int y, int price, int now, int base, int decimal, int rate,
                                    Paint paint, boolean withinTop) {
        // A zero base is replaced by now, so the text is "----" only when price is 0 and base and
        // now are both 0.
        String text = getStringByPrice(price, base == 0 ? now : base, decimal, rate);
        canvas.drawText(text, x, y - paint.getFontMetrics().ascent, paint);
    }

    /** Draws a chart axis change percent (getZDF(delta, base, now, ...)) with its top at y and its end at x. */
    public static void DrawZDF_ZQ(Canvas canvas, int x, int y, int delta, int now, int base, boolean percentSign,
                                  boolean keepMinus, Paint paint, boolean withinTop) {
        String text = getZDF(delta, base, now, percentSign, keepMinus);
        // The measured width is subtracted from x, so under left alignment the text ends at x.
        canvas.drawText(text, x - paint.measureText(text), y - paint.getFontMetrics().ascent, paint);
    }

    public static int getFontHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full line height, rounded up to whole
        // pixels.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel, so 10 dp at density 2.75 gives
        // 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // Same rounding the other way: 28 px at density 2.75 gives 10 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getScreenSize(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float getDistanceOf2p(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
