/*
 * Contract between an indicator and the chart. The chart asks it for the data arrays, the series
 * titles at a bar, the axis labels, an optional fixed range, the warm-up length of each series and
 * whether to draw a zero line.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * One K-line indicator. Its data is one array per output series, indexed like the K-line list;
 * NaN marks bars without a value.
 */
public interface IndexInterface {

    double[][] getIndexData(int start, int klineNum, ArrayList<PbKLineRecord> kLines, int showNum);

    /**
     * Title of every series at bar pos, e.g. "MA5:3.456".
     */
    List<String> getTitles(double[][] data, int pos, PbStockRecord record);

    /**
     * Labels of the top and bottom of the sub chart.
     */
    String[] getYCoordinates(double max, double min, PbStockRecord record);

    /**
     * Fixed value range ((max, min), least span) or null when the range follows the data.
     */
    Pair<Pair<Double, Double>, Double> getRangeValue();

    /**
     * Number of bars each series needs before its first value.
     */
    int[] getPeriodParams(int seriesCount);

    /**
     * True when the sub chart needs a line at zero, as for values that swing around it.
     */
    boolean drawZeroLine();
}
