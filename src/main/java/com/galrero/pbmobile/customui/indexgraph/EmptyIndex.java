/*
 * The "no indicator" choice: it computes and names no series, so only the candles are drawn, and
 * getPeriodParams returns zeros of the requested length.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * EMPTY: no series (candles only).
 */
public class EmptyIndex extends BaseIndex {

    public EmptyIndex(PbIndexBean bean) {
        super(bean);
    }

    @Override
    protected String[] seriesNames() {
        return new String[0];
    }

    @Override
    protected double[][] calculate(ArrayList<PbKLineRecord> kLines) {
        return new double[0][];
    }

    @Override
    public int[] getPeriodParams(int seriesCount) {
        return new int[seriesCount];
    }
}
