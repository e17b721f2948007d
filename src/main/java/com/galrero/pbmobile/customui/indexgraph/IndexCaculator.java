/*
 * Static helpers that the indicators combine: extracting closes, filling NaN arrays, the simple,
 * exponential and smoothed moving averages, and band highs and lows for marking turning points.
 * Every output array has the input's length and starts as NaN, so positions without enough data
 * stay NaN for the caller to skip.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Series arithmetic of the indicators. Arrays are indexed like the K-line list, NaN = no value.
 */
public class IndexCaculator {

    /**
     * Infinity also counts as no value, so a division by zero upstream is skipped like a gap.
     */
    public static boolean isNaN(double value) {
        return Double.isNaN(value) || Double.isInfinite(value);
    }

    public static double[] nanArray(int n) {
        double[] r = new double[n];
        Arrays.fill(r, Double.NaN);
        return r;
    }

    public static double[] close(ArrayList<PbKLineRecord> kLines) {
        double[] r = new double[kLines.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = kLines.get(i).close;
        }
        return r;
    }

    /**
     * Simple moving average over n values; NaN inputs are not allowed inside a window.
     */
    public static double[] ma(double[] src, int n) {
        // A period of zero or below gives an all-NaN result.
        double[] r = nanArray(src.length);
        if (n <= 0) {
            return r;
        }
        double sum = 0;
        int valid = 0;
        // A running sum over the last n valid values; a NaN restarts the window, so no average
        // spans a gap. E.g. n = 3 over 1, 2, 3, 4 gives NaN, NaN, 2, 3.
        for (int i = 0; i < src.length; i++) {
            if (isNaN(src[i])) {
                sum = 0;
                valid = 0;
                continue;
            }
            sum += src[i];
            valid++;
            // Once the window is full, the value n places back leaves the sum. Because a reset
            // starts valid from 0 again, that value always lies inside the current run of valid
            // inputs.
            if (valid > n) {
                sum -= src[i - n];
                valid = n;
            }
            if (valid == n) {
                r[i] = sum / n;
            }
        }
        return r;
    }

    /**
     * Exponential moving average, seeded with the first valid value.
     */
    public static double[] ema(double[] src, int n) {
        double[] r = nanArray(src.length);
        double prev = Double.NaN;
        for (int i = 0; i < src.length; i++) {
            if (isNaN(src[i])) {
                continue;
            }
            // Weights the new value 2/(n+1); e.g. n = 3, previous 10 and new 14 give (28 + 20) / 4
            // = 12. NaN inputs are skipped and leave prev unchanged, so the average carries across
            // gaps.
            prev = isNaN(prev) ? src[i] : (2 * src[i] + (n - 1) * prev) / (n + 1);
            r[i] = prev;
        }
        return r;
    }

    /**
     * Wilder-style smoothing SMA(X, n, m): Y = (m*X + (n-m)*Y') / n.
     */
    public static double[] sma(double[] src, int n, int m) {
        double[] r = nanArray(src.length);
        double prev = Double.NaN;
        for (int i = 0; i < src.length; i++) {
            if (isNaN(src[i])) {
                continue;
            }
            // The first valid input seeds the average. With n = 3 and m = 1, previous 30 and new
            // 60 give (60 + 60) / 3 = 40.
            prev = isNaN(prev) ? src[i] : (m * src[i] + (n - m) * prev) / n;
            r[i] = prev;
        }
        return r;
    }

    /**
     * Band high/low prices: a bar whose high (low) is the highest (lowest) of the bars around it,
     * within a tenth of a screen on either side. Row 0 holds band highs, row 1 band lows, 0 elsewhere.
     */
    public static double[][] getBandPrices(int start, int num, ArrayList<PbKLineRecord> kLines, int screenNum) {
        // A null list is treated as empty and yields two zero-length rows.
        int size = kLines == null ? 0 : kLines.size();
        double[][] r = new double[2][size];
        // At least 3 bars on each side; e.g. 120 bars on screen give a radius of 12.
        int radius = Math.max(3, screenNum / 10);
        // Only the first num bars are examined, and no window reaches past them.
        int end = Math.min(num, size);
        for (int j = 0; j < end; j++) {
            int from = Math.max(0, j - radius);
            int to = Math.min(end - 1, j + radius);
            boolean isHigh = true, isLow = true;
            PbKLineRecord cur = kLines.get(j);
            // The scan stops early once the bar can be neither a high nor a low.
            for (int k = from; k <= to && (isHigh || isLow); k++) {
                if (k == j) {
                    continue;
                }
                PbKLineRecord o = kLines.get(k);
                // ties go to the earlier bar
                if (o.high > cur.high || (o.high == cur.high && k < j)) {
                    isHigh = false;
                }
                if (o.low < cur.low || (o.low == cur.low && k < j)) {
                    isLow = false;
                }
            }
            // A bar is marked only with a full radius on both sides, so bars near either end of
            // the range are never marked.
            if (isHigh && j - from == radius && to - j == radius) {
                r[0][j] = cur.high;
            }
            if (isLow && j - from == radius && to - j == radius) {
                r[1][j] = cur.low;
            }
        }
        return r;
    }
}
