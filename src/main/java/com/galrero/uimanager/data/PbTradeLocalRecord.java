/*
 * Holds one order as the trade pages prepare it for entry or pick it for a cancel. The constructor
 * calls clear, so no string is ever null. clear can also reset a reused record before the next
 * order.
 */
package com.galrero.uimanager.data;

/**
 * One order as the trade pages prepare it (order entry) or pick it for a cancel:
 * market/code, direction (MMLB '0' buy, '1' sell), open/close flag (KPBZ), quantity, price,
 * shareholder account, seat, and the cancel keys (order no., order date, XDXW, KZZD).
 */
public class PbTradeLocalRecord {
    public String mMarketCode;
    public String mStockCode;
    public String mStockMC;
    public String contractName;
    public char mMMLB;
    public char mKPBZ;
    public String mWTSL;
    public String mWTPrice;
    public String mGDZH;
    public String mXWH;
    public int mBDFlag;
    public char mSJType;
    public String mWTBH;
    public String mWTSHJ;
    public String mXDXW;
    public String mKZZD;
    public String mWTZT;
    public String mWTZTMC;
    public String mBiaodiCode;
    public String mBiaodiMC;

    public PbTradeLocalRecord() {
        clear();
    }

    /**
     * Resets every field to its default: "" for strings, '0' for the direction, open/close and
     * price-type flags, and 0 for mBDFlag.
     */
    public void clear() {
        mMarketCode = "";
        mStockCode = "";
        mStockMC = "";
        contractName = "";
        mMMLB = '0';
        mKPBZ = '0';
        mWTSL = "";
        mWTPrice = "";
        mGDZH = "";
        mXWH = "";
        mBDFlag = 0;
        mSJType = '0';
        mWTBH = "";
        mWTSHJ = "";
        mXDXW = "";
        mKZZD = "";
        mWTZT = "";
        mWTZTMC = "";
        mBiaodiCode = "";
        mBiaodiMC = "";
    }
}
