/*
 * Holds one combined-strategy order or cancel as a flat set of trade fields. Every string starts
 * as "" and every char as '0', so no field is null before it is filled.
 */
package com.galrero.uimanager.data;

/**
 * One combined-strategy order (or its cancel): the fields of PbTradeLocalRecord plus the
 * hedge flag (TBBZ) and the combination number (ZHBH).
 */
public class PbTradeDBPCRecord {
    public String mMarketCode = "";
    public String mStockCode = "";
    public String mStockMC = "";
    public char mMMLB = '0';
    public char mKPBZ = '0';
    public String mWTSL = "";
    public String mWTPrice = "";
    public String mGDZH = "";
    public String mXWH = "";
    public int mBDFlag;
    public char mSJType = '0';
    /**
     * Hedge flag, sent together with the combination number ZHBH.
     */
    public String mTBBZ = "";
    public String ZHBH = "";
    public String mWTBH = "";
    public String mWTSHJ = "";
    public String mXDXW = "";
    public String mKZZD = "";
    public String mWTZT = "";
    public String mWTZTMC = "";
    public String mBiaodiCode = "";
    public String mBiaodiMC = "";
}
