/*
 * A plain serializable value holding one contract's market, code, name and group fields, which
 * callers read and write directly. The constructors chain, each longer form setting one more field
 * on top of a shorter one.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * A contract reference: market, code, group offset/flag and name.
 */
public class PbCodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public short MarketID;
    public String ContractID = "";
    public String ContractName = "";
    public short GroupFlag;
    public short GroupOffset;

    public PbCodeInfo() {
    }

    public PbCodeInfo(short market, String code) {
        MarketID = market;
        ContractID = code;
    }

    public PbCodeInfo(short market, String code, short groupFlag) {
        this(market, code);
        GroupFlag = groupFlag;
    }

    public PbCodeInfo(short market, String code, short groupFlag, String name) {
        this(market, code, groupFlag);
        ContractName = name;
    }

    /**
     * Here the group offset is the third argument and the flag the last, unlike the four-argument
     * form, where the third argument is the flag.
     */
    public PbCodeInfo(short market, String code, short groupOffset, String name, short groupFlag) {
        this(market, code, groupFlag, name);
        GroupOffset = groupOffset;
    }
}
