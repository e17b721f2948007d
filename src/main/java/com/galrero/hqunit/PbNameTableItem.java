package com.galrero.hqunit;

import java.io.Serializable;

/**
 * One contract of a market's name table.
 */
public class PbNameTableItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public short MarketID;
    public String ContractID = "";
    public String ContractName = "";
    public String ExchContractID = "";
    public String GroupCode = "";
    public short GroupFlag;
    public short GroupOffset;
    public short PriceDecimal;
    public int PriceRate = 1;
    public int VolUnit;
    public int Multiplier;

    public void copyData(PbNameTableItem src) {
        MarketID = src.MarketID;
        ContractID = src.ContractID;
        ContractName = src.ContractName;
        ExchContractID = src.ExchContractID;
        GroupCode = src.GroupCode;
        GroupFlag = src.GroupFlag;
        GroupOffset = src.GroupOffset;
        PriceDecimal = src.PriceDecimal;
        PriceRate = src.PriceRate;
        VolUnit = src.VolUnit;
        Multiplier = src.Multiplier;
    }
}
