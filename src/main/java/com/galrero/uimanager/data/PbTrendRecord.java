/*
 * Holds one trend-line minute with prices as scaled integers and volume, amount and open interest
 * as doubles.
 */
package com.galrero.uimanager.data;

/**
 * One minute of the trend line: date yyyymmdd, time hhmmss, scaled prices, average price, the minute's volume
 * and amount, open interest, the previous close of its day.
 */
public class PbTrendRecord {
    public int date;
    public int time;
    public int now;
    public int open;
    public int high;
    public int low;
    public int average;
    public double volume;
    public double amount;
    public double ccl;
    public int preClose;

    /**
     * Copies every field from src; src must not be null. All fields are primitives, so nothing is
     * shared afterwards.
     */
    public void Copy(PbTrendRecord src) {
        date = src.date;
        time = src.time;
        now = src.now;
        open = src.open;
        high = src.high;
        low = src.low;
        average = src.average;
        volume = src.volume;
        amount = src.amount;
        ccl = src.ccl;
        preClose = src.preClose;
    }
}
