/*
 * Holds one bar of a price series as plain public fields, with a field-by-field copy so that an
 * existing record can be overwritten in place from another.
 */
package com.galrero.uimanager.data;

/**
 * One K-line bar: date yyyymmdd, time hhmmss (minute bars), scaled prices, volume/amount, open interest (ccl),
 * settlement price, and for indexes the rising/falling counts.
 */
public class PbKLineRecord {
    public int date;
    public int time;
    public int open;
    public int high;
    public int low;
    public int close;
    public int clearPrice;
    public double volume;
    public double amount;
    public double volSell;
    public double ccl;
    public int raiseNum;
    public int fallNum;

    /**
     * Overwrites every field with the source's values, and src must not be null. Reusing the
     * record this way keeps existing references to it pointing at the new data.
     */
    public void Copy(PbKLineRecord src) {
        date = src.date;
        time = src.time;
        open = src.open;
        high = src.high;
        low = src.low;
        close = src.close;
        clearPrice = src.clearPrice;
        volume = src.volume;
        amount = src.amount;
        volSell = src.volSell;
        ccl = src.ccl;
        raiseNum = src.raiseNum;
        fallNum = src.fallNum;
    }
}
