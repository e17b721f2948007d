/*
 * Serializable bean of an option's terms, with copyData to overwrite one record from another.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * Terms of an option contract: its underlying (StockMarket/StockCode), strike (scaled like prices), call (0) or
 * put (1), contract unit and expiry date yyyymmdd (StrikeDateNoDay = yyyymm).
 */
public class PbOptionRecord implements Serializable {
    /**
     * Fixed value, so serialized records stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    public short MarketID;
    public String ContractID = "";
    public short StockMarket;
    public String StockCode = "";
    public float StrikePrice;
    public int OptionCP;
    public int StrikeUnit;
    public int StrikeDate;
    public String StrikeDateNoDay = "";

    /**
     * Copies every field; the strings are shared rather than duplicated, which is harmless because
     * Java strings are immutable.
     */
    public void copyData(PbOptionRecord src) {
        MarketID = src.MarketID;
        ContractID = src.ContractID;
        StockMarket = src.StockMarket;
        StockCode = src.StockCode;
        StrikePrice = src.StrikePrice;
        OptionCP = src.OptionCP;
        StrikeUnit = src.StrikeUnit;
        StrikeDate = src.StrikeDate;
        StrikeDateNoDay = src.StrikeDateNoDay;
    }
}
