/*
 * Holds one search result: the market, the HQ and exchange codes, the name and the market-group
 * placement.
 */
package com.galrero.uimanager.data;

/**
 * One row of the stock search list.
 */
public class PbStockSearchDataItem {
    public short market;
    public String code = "";
    public String extcode = "";
    public String name = "";
    public short groupFlag;
    public short groupOffset;
}
