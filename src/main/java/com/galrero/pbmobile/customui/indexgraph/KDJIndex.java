/*
 * Computes the stochastic K, D and J lines in percent from each bar's high, low and close. The
 * values are plain numbers rather than prices, and the sub chart range is fixed from 0 to 100.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * KDJ(N, M1, M2): RSV = (close - lowest low of N) / (highest high of N - lowest low of N) * 100,
 * K = SMA(RSV, M1, 1), D = SMA(K, M2, 1), J = 3K - 2D.
 */
public class KDJIndex extends BaseIndex {

    public KDJIndex(PbIndexBean bean) {
        super(bean);
    }

    @Override
    protected boolean isPriceValue() {
        return false;
    }

    @Override
    protected String[] seriesNames() {
        return new String[]{"K", "D", "J"};
    }

    @Override
    protected double[][] calculate(ArrayList<PbKLineRecord> kLines) {
        int n = param(0, 9);
        int size = kLines.size();
        double[] rsv = IndexCaculator.nanArray(size);
        // Bars before index n-1 keep a NaN RSV, which sma skips, so K and D start at the first
        // full window.
        for (int i = n - 1; i < size; i++) {
            int hh = Integer.MIN_VALUE, ll = Integer.MAX_VALUE;
            for (int k = i - n + 1; k <= i; k++) {
                hh = Math.max(hh, kLines.get(k).high);
                ll = Math.min(ll, kLines.get(k).low);
            }
            // A flat window gives 50 instead of dividing by zero. E.g. high 120, low 100 and close
            // 115 give 75.
            rsv[i] = hh == ll ? 50 : (kLines.get(i).close - ll) * 100.0 / (hh - ll);
        }
        double[] k = IndexCaculator.sma(rsv, param(1, 3), 1);
        double[] d = IndexCaculator.sma(k, param(2, 3), 1);
        double[] j = new double[size];
        for (int i = 0; i < size; i++) {
            // A NaN in K or D carries into J, so J starts where they do.
            j[i] = 3 * k[i] - 2 * d[i];
        }
        return new double[][]{k, d, j};
    }

    @Override
    public int[] getPeriodParams(int seriesCount) {
        int[] p = new int[seriesCount];
        java.util.Arrays.fill(p, param(0, 9));
        return p;
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        // Top 100, bottom 0, least span 100.
        return new Pair<>(new Pair<>(100.0, 0.0), 100.0);
    }
}
