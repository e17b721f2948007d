/*
 * Plain holder of an indicator definition, filled once by the constructor and read through its
 * public fields by the manager and the calculators.
 */
package com.galrero.pbmobile.customui.indexgraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Definition of an indicator: id, name, whether it is drawn in the main chart, its parameters,
 * the output type of each series ("L" line, "COLORSTICK", "VOLSTICK", "CIRCLEDOT") and the
 * horizontal reference lines of the sub chart.
 */
public class PbIndexBean {

    public String IndexId;
    public String IndexName;
    public boolean IsMain;
    public int[] Params;
    public List<String> OutputType;
    public double[] HorizontalLines;

    public PbIndexBean(String id, String name, boolean isMain, int[] params, String[] outputTypes, double[] lines) {
        IndexId = id;
        IndexName = name;
        IsMain = isMain;
        Params = params;
        // The output types are copied into a new list, so later changes to the passed array do not
        // show here.
        OutputType = new ArrayList<>(Arrays.asList(outputTypes));
        HorizontalLines = lines;
    }

    public String getIndexId() {
        return IndexId;
    }

    public double[] getHorizontalLinesArray() {
        // Null lines give an empty array, so callers can loop without a check.
        return HorizontalLines == null ? new double[0] : HorizontalLines;
    }
}
