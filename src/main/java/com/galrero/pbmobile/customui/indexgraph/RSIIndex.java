/*
 * Computes one relative strength line per parameter from close-to-close changes: smoothed gains
 * over smoothed absolute moves, in percent, with the range fixed from 0 to 100.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * RSI(N...): SMA(max(close - close', 0), N, 1) / SMA(|close - close'|, N, 1) * 100, one line per
 * period parameter.
 */
public class RSIIndex extends BaseIndex {

    public RSIIndex(PbIndexBean bean) {
        super(bean);
    }

    @Override
    protected boolean isPriceValue() {
        return false;
    }

    @Override
    protected String[] seriesNames() {
        String[] names = new String[bean.Params.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = "RSI" + bean.Params[i];
        }
        return names;
    }

    @Override
    protected double[][] calculate(ArrayList<PbKLineRecord> kLines) {
        int size = kLines.size();
        double[] up = IndexCaculator.nanArray(size);
        double[] abs = IndexCaculator.nanArray(size);
        // Bar 0 has no previous close, so both inputs stay NaN there and sma starts at bar 1.
        for (int i = 1; i < size; i++) {
            double diff = kLines.get(i).close - kLines.get(i - 1).close;
            up[i] = Math.max(diff, 0);
            abs[i] = Math.abs(diff);
        }
        double[][] r = new double[bean.Params.length][];
        for (int p = 0; p < r.length; p++) {
            int n = bean.Params[p];
            double[] a = IndexCaculator.sma(up, n, 1);
            double[] b = IndexCaculator.sma(abs, n, 1);
            r[p] = IndexCaculator.nanArray(size);
            // The first n bars stay NaN while the smoothing settles. A zero average move, as on a
            // flat run, gives 50; otherwise, e.g., averages 3 and 4 give 75.
            for (int i = n; i < size; i++) {
                r[p][i] = b[i] == 0 ? 50 : a[i] / b[i] * 100;
            }
        }
        return r;
    }

    @Override
    public int[] getPeriodParams(int seriesCount) {
        int[] p = new int[seriesCount];
        for (int i = 0; i < seriesCount; i++) {
            // One bar more than the period, because the first change needs two closes.
            p[i] = param(i, 1) + 1;
        }
        return p;
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        return new Pair<>(new Pair<>(100.0, 0.0), 100.0);
    }
}
