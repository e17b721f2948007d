/*
 * Serializable holder of one stock's market, code, name and group flag, so a list of them can be
 * passed to the multi-column page.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import java.io.Serializable;

/**
 * One self stock of the multi-column page.
 */
public class BasicInfoBean implements Serializable {
    public short marketId;
    public String contractId;
    public String contractName;
    public short GroupFlag;

    public BasicInfoBean(short marketId, String contractId, String contractName, short groupFlag) {
        this.marketId = marketId;
        this.contractId = contractId;
        this.contractName = contractName;
        this.GroupFlag = groupFlag;
    }
}
