/*
 * Computes one simple moving average of the close per bean parameter and names each after its
 * period, so the parameters 5, 10 and 20 give MA5, MA10 and MA20.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * MA: simple moving averages of the close, one line per period parameter.
 */
public class MAIndex extends BaseIndex {

    public MAIndex(PbIndexBean bean) {
        super(bean);
    }

    @Override
    protected String[] seriesNames() {
        String[] names = new String[bean.Params.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = "MA" + bean.Params[i];
        }
        return names;
    }

    @Override
    protected double[][] calculate(ArrayList<PbKLineRecord> kLines) {
        double[] close = IndexCaculator.close(kLines);
        double[][] r = new double[bean.Params.length][];
        for (int i = 0; i < r.length; i++) {
            // Each series stays NaN until its period is filled; ma gives all NaN for a period of 0
            // or below.
            r[i] = IndexCaculator.ma(close, bean.Params[i]);
        }
        return r;
    }

    @Override
    public int[] getPeriodParams(int seriesCount) {
        int[] p = new int[seriesCount];
        for (int i = 0; i < seriesCount; i++) {
            // Each series waits for its own period; missing parameters default to 1.
            p[i] = param(i, 1);
        }
        return p;
    }
}
