/*
 * Plain mutable holder with public fields and no behaviour; callers fill and read the fields
 * directly.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * An order placed from a detail page: its order number, the time it has waited in the auto-cancel
 * queue and the trade login type it was placed under.
 */
public class PbEntrustNum {
    public String wtbh;
    public int time;
    public String loginType;
}
