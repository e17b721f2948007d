/*
 * Holds one row of a rank reply: the contract, the value it was sorted by and its latest, close
 * and clear prices.
 */
package com.galrero.uimanager.data;

/**
 * One row of a contract rank reply: rank range and sort field, the contract and its sort value and prices.
 */
public class PbTopRankData {
    public short range;
    public short sortField;
    public short market;
    public String code = "";
    public float fSortValue;
    public int nLastPrice;
    public int nLastClose;
    public int nLastClear;
}
