/*
 * Computes DIF, DEA and the MACD histogram from closes with three exponential averages. The values
 * are formatted as prices, and the sub chart draws a zero line.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * MACD(SHORT, LONG, M): DIF = EMA(close, SHORT) - EMA(close, LONG), DEA = EMA(DIF, M),
 * MACD = 2 * (DIF - DEA) drawn as coloured sticks around the zero line.
 */
public class MACDIndex extends BaseIndex {

    public MACDIndex(PbIndexBean bean) {
        super(bean);
    }

    @Override
    protected String[] seriesNames() {
        return new String[]{"DIF", "DEA", "MACD"};
    }

    @Override
    protected double[][] calculate(ArrayList<PbKLineRecord> kLines) {
        double[] close = IndexCaculator.close(kLines);
        // Both EMAs are seeded with the first close, so DIF starts at 0 rather than waiting for
        // LONG bars.
        double[] s = IndexCaculator.ema(close, param(0, 12));
        double[] l = IndexCaculator.ema(close, param(1, 26));
        double[] dif = new double[close.length];
        for (int i = 0; i < dif.length; i++) {
            dif[i] = s[i] - l[i];
        }
        double[] dea = IndexCaculator.ema(dif, param(2, 9));
        double[] macd = new double[close.length];
        for (int i = 0; i < macd.length; i++) {
            // E.g. DIF 0.5 and DEA 0.3 give a bar of 0.4; positive bars sit above zero.
            macd[i] = 2 * (dif[i] - dea[i]);
        }
        return new double[][]{dif, dea, macd};
    }

    @Override
    public int[] getPeriodParams(int seriesCount) {
        int[] p = new int[seriesCount];
        for (int i = 0; i < seriesCount; i++) {
            // The EMAs have a value from the first bar on, so each series needs only one bar.
            p[i] = 1;
        }
        return p;
    }

    @Override
    public boolean drawZeroLine() {
        return true;
    }
}
