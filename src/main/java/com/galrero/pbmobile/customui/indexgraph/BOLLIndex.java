/*
 * Computes the three Bollinger band series from closing prices. The middle line comes from the
 * shared moving average, and the bands are built bar by bar from the population standard deviation
 * of the same window.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * BOLL(N, P): MID = MA(close, N), UPPER/LOWER = MID +/- P * standard deviation of the close.
 */
public class BOLLIndex extends BaseIndex {

    public BOLLIndex(PbIndexBean bean) {
        super(bean);
    }

    @Override
    protected String[] seriesNames() {
        return new String[]{"MID", "UPPER", "LOWER"};
    }

    @Override
    protected double[][] calculate(ArrayList<PbKLineRecord> kLines) {
        int n = param(0, 20);
        int p = param(1, 2);
        double[] close = IndexCaculator.close(kLines);
        double[] mid = IndexCaculator.ma(close, n);
        double[] up = IndexCaculator.nanArray(close.length);
        double[] low = IndexCaculator.nanArray(close.length);
        // Bars before index n-1 keep NaN, as do bars whose window held a NaN close. E.g. n = 20, p
        // = 2, mid 10.0 and sd 0.5 give upper 11.0 and lower 9.0.
        for (int i = n - 1; i < close.length; i++) {
            if (IndexCaculator.isNaN(mid[i])) {
                continue;
            }
            double var = 0;
            for (int k = i - n + 1; k <= i; k++) {
                var += (close[k] - mid[i]) * (close[k] - mid[i]);
            }
            // Dividing by n, not n-1, gives the population deviation.
            double sd = Math.sqrt(var / n);
            up[i] = mid[i] + p * sd;
            low[i] = mid[i] - p * sd;
        }
        return new double[][]{mid, up, low};
    }

    @Override
    public int[] getPeriodParams(int seriesCount) {
        int[] r = new int[seriesCount];
        // Every series waits for the same n bars before its first value.
        java.util.Arrays.fill(r, param(0, 20));
        return r;
    }
}
