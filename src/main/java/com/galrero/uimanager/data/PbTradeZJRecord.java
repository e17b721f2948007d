/*
 * Holds one money-panel row: a title and two money field ids.
 */
package com.galrero.uimanager.data;

/**
 * One row of the money panel: its title and the two money field ids it shows
 * (the first, then the backup when the first is absent).
 */
public class PbTradeZJRecord {
    public String mTitle = "";
    public int[] mStepVaules = new int[2];
}
