/*
 * One candle's open, high, low and close as screen y coordinates.
 */
package com.galrero.pbmobile.customui.indexgraph;

/**
 * Screen y of one candle's open, high, low and close.
 */
public class PbYCandle {
    public int open;
    public int high;
    public int low;
    public int close;
}
