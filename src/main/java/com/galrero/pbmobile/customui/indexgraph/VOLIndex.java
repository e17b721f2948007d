/*
 * Computes the volume series itself plus one moving average of volume per parameter. The values
 * are shown as whole numbers, and the range is given as a fixed pair instead of following the
 * data.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * VOL: the volume bars, with moving averages of the volume (params, e.g. 5 and 10).
 */
public class VOLIndex extends BaseIndex {

    public VOLIndex(PbIndexBean bean) {
        super(bean);
    }

    @Override
    protected boolean isPriceValue() {
        return false;
    }

    @Override
    protected String format(double value, com.galrero.uimanager.data.PbStockRecord record) {
        // Rounds to a whole count with no price scaling; NaN or infinity shows "--".
        return IndexCaculator.isNaN(value) ? "--" : String.valueOf(Math.round(value));
    }

    @Override
    protected String[] seriesNames() {
        // Row 0 is the raw volume, named VOL; the rows after it follow the parameters, e.g. 5 and
        // 10 give MA5 and MA10.
        String[] names = new String[1 + bean.Params.length];
        names[0] = "VOL";
        for (int i = 0; i < bean.Params.length; i++) {
            names[i + 1] = "MA" + bean.Params[i];
        }
        return names;
    }

    @Override
    protected double[][] calculate(ArrayList<PbKLineRecord> kLines) {
        double[] vol = new double[kLines.size()];
        for (int i = 0; i < vol.length; i++) {
            vol[i] = kLines.get(i).volume;
        }
        double[][] r = new double[1 + bean.Params.length][];
        r[0] = vol;
        for (int i = 0; i < bean.Params.length; i++) {
            r[i + 1] = IndexCaculator.ma(vol, bean.Params[i]);
        }
        return r;
    }

    @Override
    public int[] getPeriodParams(int seriesCount) {
        int[] p = new int[seriesCount];
        for (int i = 0; i < seriesCount; i++) {
            // Raw volume is there from the first bar; each average waits for its own period, with
            // the parameter index shifted by one for the volume row.
            p[i] = i == 0 ? 1 : param(i - 1, 1);
        }
        return p;
    }

    /**
     * Volume bars start at zero.
     */
    @Override
    public android.util.Pair<android.util.Pair<Double, Double>, Double> getRangeValue() {
        return new android.util.Pair<>(new android.util.Pair<>(0.0, 0.0), 0.0);
    }
}
