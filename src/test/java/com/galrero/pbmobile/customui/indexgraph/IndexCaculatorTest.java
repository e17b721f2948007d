/*
 * Checks the K-line indicator classes on tiny hand-made bar series against hand-worked values.
 * calc builds the chosen indicator from a bean with the given parameters and returns its table,
 * where the first index picks the line and the second picks the bar. NaN marks bars where a line
 * has too little history. The last test checks that getTitles formats a line's value by the
 * contract's price rate and decimals.
 */
package com.galrero.pbmobile.customui.indexgraph;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.*;

/** The K-line indicators on a few known bars, against values worked out by hand from their formulas. */
public class IndexCaculatorTest {

    /**
     * Tolerance for comparing doubles against the fractions worked out by hand.
     */
    private static final double E = 1e-6;

    /** Bars of {high, low, close, volume}. */
    private static ArrayList<PbKLineRecord> bars(int[][] hlcv) {
        ArrayList<PbKLineRecord> list = new ArrayList<>();
        for (int[] b : hlcv) {
            PbKLineRecord k = new PbKLineRecord();
            k.high = b[0];
            k.low = b[1];
            k.close = b[2];
            // Open is set to close, so each bar is flat and only high, low, close and volume
            // matter.
            k.open = b[2];
            k.volume = b[3];
            list.add(k);
        }
        return list;
    }

    private static double[][] calc(String id, int[] params, ArrayList<PbKLineRecord> k) {
        PbIndexBean bean = new PbIndexBean(id, id, false, params, new String[0], null);
        IndexInterface index;
        switch (id) {
            case "MA": index = new MAIndex(bean); break;
            case "BOLL": index = new BOLLIndex(bean); break;
            case "MACD": index = new MACDIndex(bean); break;
            case "KDJ": index = new KDJIndex(bean); break;
            case "RSI": index = new RSIIndex(bean); break;
            // Any other id, "VOL" included, falls through to VOLIndex.
            default: index = new VOLIndex(bean); break;
        }
        return index.getIndexData(0, k.size(), k, k.size());
    }

    @Test
    public void movingAveragesAndBollinger() {
        ArrayList<PbKLineRecord> k = bars(new int[][]{{0, 0, 10, 100}, {0, 0, 11, 200}, {0, 0, 12, 300}, {0, 0, 13, 400}, {0, 0, 15, 500}});
        double[][] ma = calc("MA", new int[]{3, 5}, k);
        // MA3 needs three bars, so bar 1 has none. On closes 10, 11, 12, 13, 15 it gives 11, 12
        // and then (12+13+15)/3 = 40/3.
        assertTrue(Double.isNaN(ma[0][1]));
        assertEquals(11, ma[0][2], E);
        assertEquals(12, ma[0][3], E);
        assertEquals(40 / 3.0, ma[0][4], E);
        assertTrue(Double.isNaN(ma[1][3]));
        // MA5 appears only on bar 4: (10+11+12+13+15)/5 = 61/5 = 12.2.
        assertEquals(12.2, ma[1][4], E);

        double[][] vol = calc("VOL", new int[]{2}, k);
        assertEquals(500, vol[0][4], E);
        assertEquals(450, vol[1][4], E);

        double[][] boll = calc("BOLL", new int[]{3, 2}, k);
        // Population deviation of 10, 11, 12 about 11: sqrt((1+0+1)/3).
        double sd = Math.sqrt(2 / 3.0);
        assertEquals(11, boll[0][2], E);
        assertEquals(11 + 2 * sd, boll[1][2], E);
        assertEquals(11 - 2 * sd, boll[2][2], E);
        assertTrue(Double.isNaN(boll[1][1]));
    }

    @Test
    public void macdKdjRsi() {
        // MACD(2,3,2) on closes 10, 12: EMA2 = 10, 34/3; EMA3 = 10, 11
        double[][] macd = calc("MACD", new int[]{2, 3, 2}, bars(new int[][]{{0, 0, 10, 0}, {0, 0, 12, 0}}));
        assertEquals(0, macd[0][0], E);
        assertEquals(1 / 3.0, macd[0][1], E);
        assertEquals(2 / 9.0, macd[1][1], E);
        assertEquals(2 * (1 / 3.0 - 2 / 9.0), macd[2][1], E);

        // KDJ(3,3,3): RSV = 50 on bar 2 (low 8..high 14, close 11), 100 on bar 3 (9..15, close 15)
        double[][] kdj = calc("KDJ", new int[]{3, 3, 3}, bars(new int[][]{{12, 8, 10, 0}, {13, 9, 12, 0}, {14, 10, 11, 0}, {15, 11, 15, 0}}));
        assertTrue(Double.isNaN(kdj[0][1]));
        assertEquals(50, kdj[0][2], E);
        assertEquals(200 / 3.0, kdj[0][3], E);
        assertEquals(500 / 9.0, kdj[1][3], E);
        // J = 3K - 2D, with K = 200/3 and D = (2*50 + 200/3)/3 = 500/9. K is seeded with the first
        // RSV of 50 and then moves as (2*50 + 100)/3.
        assertEquals(3 * 200 / 3.0 - 2 * 500 / 9.0, kdj[2][3], E);

        // RSI(2) on closes 10, 12, 11, 14: SMA(up) 2, 1, 2; SMA(|d|) 2, 1.5, 2.25
        double[][] rsi = calc("RSI", new int[]{2}, bars(new int[][]{{0, 0, 10, 0}, {0, 0, 12, 0}, {0, 0, 11, 0}, {0, 0, 14, 0}}));
        // The test expects no RSI on bar 1, where the first change of +2 only seeds both averages
        // at 2.
        assertTrue(Double.isNaN(rsi[0][1]));
        assertEquals(100 / 1.5, rsi[0][2], E);
        assertEquals(200 / 2.25, rsi[0][3], E);
    }

    @Test
    public void titlesShowPricesByTheContractsRate() {
        ArrayList<PbKLineRecord> k = bars(new int[][]{{0, 0, 2934, 0}, {0, 0, 2936, 0}});
        PbIndexBean bean = new PbIndexBean("MA", "MA", true, new int[]{2, 5}, new String[]{"L", "L"}, null);
        MAIndex ma = new MAIndex(bean);
        PbStockRecord rec = new PbStockRecord();
        rec.PriceRate = 1000;
        rec.PriceDecimal = 3;
        // MA2 on bar 1 is (2934+2936)/2 = 2935, and 2935 / 1000 = 2.935 shown with three decimals.
        // MA5 has too few bars and shows "--".
        assertEquals(java.util.Arrays.asList("MA2:2.935", "MA5:--"), ma.getTitles(ma.getIndexData(0, 2, k, 2), 1, rec));
    }
}
