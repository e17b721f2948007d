/*
 * Shared base of the indicators: subclasses supply the series names and the calculation, and this
 * class turns the computed arrays into titles and axis labels. getIndexData hands the whole K-line
 * list to calculate and ignores start, klineNum and showNum, so each series is as long as the
 * list. Values are formatted as prices, divided by the stock's price rate and shown with its
 * decimal count, unless a subclass says they are not prices.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the indicators: keeps the bean (id, parameters), builds the titles
 * "<name>:<value>" and the axis labels. Prices are raw ints scaled by PbStockRecord.PriceRate.
 */
public abstract class BaseIndex implements IndexInterface {

    protected final PbIndexBean bean;

    protected BaseIndex(PbIndexBean bean) {
        this.bean = bean;
    }

    /**
     * Returns the i-th parameter of the bean, or def when the parameters are missing or too few;
     * e.g. Params {20} gives param(1, 2) = 2.
     */
    protected int param(int i, int def) {
        return bean.Params != null && i < bean.Params.length ? bean.Params[i] : def;
    }

    /**
     * Names of the series, in the order of getIndexData.
     */
    protected abstract String[] seriesNames();

    /**
     * True when the values are prices (shown divided by the price rate).
     */
    protected boolean isPriceValue() {
        return true;
    }

    protected String format(double value, PbStockRecord record) {
        if (IndexCaculator.isNaN(value)) {
            return "--";
        }
        if (isPriceValue() && record != null) {
            // A rate of zero or below counts as 1, which leaves the value unscaled. E.g. value
            // 34560, rate 10000 and 3 decimals give "3.456".
            int rate = record.PriceRate <= 0 ? 1 : record.PriceRate;
            return String.format("%." + Math.max(0, (int) record.PriceDecimal) + "f", value / rate);
        }
        return String.format("%.2f", value);
    }

    @Override
    public List<String> getTitles(double[][] data, int pos, PbStockRecord record) {
        List<String> titles = new ArrayList<>();
        String[] names = seriesNames();
        // Stops at the shorter of data and names, so extra series get no title.
        for (int i = 0; i < data.length && i < names.length; i++) {
            // A position outside the series shows "--" rather than throwing.
            double v = pos >= 0 && pos < data[i].length ? data[i][pos] : Double.NaN;
            titles.add(names[i] + ":" + format(v, record));
        }
        return titles;
    }

    @Override
    public String[] getYCoordinates(double max, double min, PbStockRecord record) {
        return new String[]{format(max, record), format(min, record)};
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        // Null by default: the sub chart range follows the data.
        return null;
    }

    @Override
    public boolean drawZeroLine() {
        return false;
    }

    @Override
    public double[][] getIndexData(int start, int klineNum, ArrayList<PbKLineRecord> kLines, int showNum) {
        if (kLines == null || kLines.isEmpty()) {
            // No K-lines gives no series at all, so calculate never sees an empty list.
            return new double[0][];
        }
        return calculate(kLines);
    }

    protected abstract double[][] calculate(ArrayList<PbKLineRecord> kLines);
}
