/*
 * Holds one contract as the pages use it: name-table terms, trading sessions, a quote and, for
 * options only, option terms. copyData makes a deep copy, so a page can keep a snapshot that later
 * quote updates to the source cannot change. The invariant kept across construction and copying is
 * that HQRecord is never null, while OptionRecord is null exactly when the contract has no option
 * terms.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * One contract as the pages show it: name-table terms, market-group sessions (Start/End, hhmm), its quote
 * (HQRecord, never null) and, for options, its option terms (OptionRecord, else null).
 */
public class PbStockRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public short MarketID;
    public String ContractID = "";
    public String ContractName = "";
    public String ExchContractID = "";
    public String MarketCode = "";
    public String GroupCode = "";
    public short GroupFlag;
    public short GroupOffset;
    public short PriceDecimal;
    /**
     * Starts at 1 rather than 0, so a record that was never filled still has a usable scale.
     */
    public int PriceRate = 1;
    public int Multiplier;
    public int VolUnit;
    public byte TradeFields;
    /**
     * Up to four sessions; Start[i] and End[i] belong together.
     */
    public int[] Start = new int[4];
    public int[] End = new int[4];
    public float fShuiLv;
    public PbHQRecord HQRecord = new PbHQRecord();
    public PbOptionRecord OptionRecord;

    public void copyData(PbStockRecord src) {
        // A null source, or copying a record onto itself, leaves the record unchanged.
        if (src == null || src == this) {
            return;
        }
        MarketID = src.MarketID;
        ContractID = src.ContractID;
        ContractName = src.ContractName;
        ExchContractID = src.ExchContractID;
        MarketCode = src.MarketCode;
        GroupCode = src.GroupCode;
        GroupFlag = src.GroupFlag;
        GroupOffset = src.GroupOffset;
        PriceDecimal = src.PriceDecimal;
        PriceRate = src.PriceRate;
        Multiplier = src.Multiplier;
        VolUnit = src.VolUnit;
        TradeFields = src.TradeFields;
        // The arrays are cloned so that changing the session times of one record does not change
        // the other.
        Start = src.Start.clone();
        End = src.End.clone();
        fShuiLv = src.fShuiLv;
        // A fresh quote is always created, even when src has none, so HQRecord stays non-null and
        // never refers to the source's object.
        HQRecord = new PbHQRecord();
        if (src.HQRecord != null) {
            HQRecord.copyData(src.HQRecord);
        }
        // The option terms are deep-copied when present; otherwise they are set to null, so a
        // stale OptionRecord from an earlier contract does not survive.
        if (src.OptionRecord != null) {
            OptionRecord = new PbOptionRecord();
            OptionRecord.copyData(src.OptionRecord);
        } else {
            OptionRecord = null;
        }
    }
}
