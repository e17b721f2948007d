/*
 * Holds one contract's fundamentals from the base-data reply, as a flat record of market, code,
 * suspension flag and balance-sheet and profit figures.
 */
package com.galrero.uimanager.data;

/**
 * Stock fundamentals (base-data reply fn 2, keys 1002..1017).
 */
public class PbStockBaseInfoRecord {
    public short MarketID;
    public String ContractID = "";
    public byte StopFlag;
    public double Avg5Volume;
    public double TotalCapital;
    public double FlowCapital;
    public double AvgNetAssets;
    public double LastAvgProfit;
    public double ForecastAvgProfit;
    public double NetProfit;
    public double TotalAssets;
    public double TotalDebt;

    /**
     * Copies every field of src into this record; src must not be null. All fields are primitives
     * or strings, so after the copy the two records share no state that either can change.
     */
    public void copyData(PbStockBaseInfoRecord src) {
        MarketID = src.MarketID;
        ContractID = src.ContractID;
        StopFlag = src.StopFlag;
        Avg5Volume = src.Avg5Volume;
        TotalCapital = src.TotalCapital;
        FlowCapital = src.FlowCapital;
        AvgNetAssets = src.AvgNetAssets;
        LastAvgProfit = src.LastAvgProfit;
        ForecastAvgProfit = src.ForecastAvgProfit;
        NetProfit = src.NetProfit;
        TotalAssets = src.TotalAssets;
        TotalDebt = src.TotalDebt;
    }
}
