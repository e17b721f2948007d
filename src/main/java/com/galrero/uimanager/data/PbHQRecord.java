/*
 * Holds the latest quote of one contract; PbHQDataManager's updateQuote fills it field by field,
 * and copyData makes a copy whose depth arrays are not shared with the source.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * Quote snapshot of one contract. Prices are scaled ints (divide by the contract's PriceRate, show with its
 * PriceDecimal decimals); dates yyyymmdd, times hhmmss.
 */
public class PbHQRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public short MarketID;
    public String ContractID = "";
    public int nTradeDate;
    public int nUpdateDate;
    public int nUpdateTime;
    /**
     * First character of the engine's status field; a quote that carries no status leaves it
     * unchanged.
     */
    public char TradingStatus;
    public int nLastClose;
    /**
     * Previous settlement price, filled from field "24".
     */
    public int nLastClear;
    public int nOpenPrice;
    public int nHighPrice;
    public int nLowPrice;
    public int nLastPrice;
    public int nAveragePrice;
    public double volume;
    public double amount;
    public double dOpenInterest;
    /** Open interest at the previous close (options, futures). */
    public double dPreOpenInterest;
    /**
     * Volume of the latest deal; currentCJAveragePrice is derived from the last price, PriceRate
     * and Multiplier, not from this field.
     */
    public double currentCJ;
    public double currentCJAveragePrice;
    public int nTradeDirect;
    /**
     * Five depth levels with index 0 as the best; buy and sell levels share the same index.
     */
    public int[] buyPrice = new int[5];
    public int[] buyVolume = new int[5];
    public int[] sellPrice = new int[5];
    public int[] sellVolume = new int[5];
    /**
     * Set on each quote update when it changed the last price or the total volume; every update
     * also sets bNewUpdated to true.
     */
    public boolean bPriceOrVolumeUpdated;
    public boolean bNewUpdated;
    /** Indexes: the stocks of the index's market that rise, stay flat and fall against their previous close. */
    public int nRiseCount, nFlatCount, nFallCount;

    public int getnLastClose() {
        return nLastClose;
    }

    public int getnLastClear() {
        return nLastClear;
    }

    public int getnLastPrice() {
        return nLastPrice;
    }

    public boolean isbNewUpdated() {
        return bNewUpdated;
    }

    public void copyData(PbHQRecord src) {
        MarketID = src.MarketID;
        ContractID = src.ContractID;
        nTradeDate = src.nTradeDate;
        nUpdateDate = src.nUpdateDate;
        nUpdateTime = src.nUpdateTime;
        TradingStatus = src.TradingStatus;
        nLastClose = src.nLastClose;
        nLastClear = src.nLastClear;
        nOpenPrice = src.nOpenPrice;
        nHighPrice = src.nHighPrice;
        nLowPrice = src.nLowPrice;
        nLastPrice = src.nLastPrice;
        nAveragePrice = src.nAveragePrice;
        volume = src.volume;
        amount = src.amount;
        dOpenInterest = src.dOpenInterest;
        dPreOpenInterest = src.dPreOpenInterest;
        currentCJ = src.currentCJ;
        currentCJAveragePrice = src.currentCJAveragePrice;
        nTradeDirect = src.nTradeDirect;
        // clone gives the copy its own arrays, so later depth updates on either record do not show
        // through the other.
        buyPrice = src.buyPrice.clone();
        buyVolume = src.buyVolume.clone();
        sellPrice = src.sellPrice.clone();
        sellVolume = src.sellVolume.clone();
        bPriceOrVolumeUpdated = src.bPriceOrVolumeUpdated;
        bNewUpdated = src.bNewUpdated;
        nRiseCount = src.nRiseCount;
        nFlatCount = src.nFlatCount;
        nFallCount = src.nFallCount;
    }
}
