/*
 * Carries the screener's chosen settings as private fields with plain getters and setters. Nothing
 * is checked or derived, so each value is whatever the caller last set, or 0 or null by default.
 */
package com.galrero.uimanager.data;

/**
 * Option screener condition: the underlying, the expiry period, the leverage level, the activity level and the
 * expected rise/fall of the underlying.
 */
public class PbOptionFilterCondition {
    /**
     * Market of the underlying; together with contractID it identifies the underlying contract.
     */
    private short marketID;
    private String contractID;
    private String contractName;
    private short filterPeriod;
    private short leverId;
    private short vitality;
    /**
     * Expected rise or fall of the underlying, held as a float; the getter and setter keep the
     * field's upper-case name.
     */
    private float ZDF;

    public short getMarketID() {
        return marketID;
    }

    public void setMarketID(short marketID) {
        this.marketID = marketID;
    }

    public String getContractID() {
        return contractID;
    }

    public void setContractID(String contractID) {
        this.contractID = contractID;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public short getFilterPeriod() {
        return filterPeriod;
    }

    public void setFilterPeriod(short filterPeriod) {
        this.filterPeriod = filterPeriod;
    }

    public short getLeverId() {
        return leverId;
    }

    public void setLeverId(short leverId) {
        this.leverId = leverId;
    }

    public short getVitality() {
        return vitality;
    }

    public void setVitality(short vitality) {
        this.vitality = vitality;
    }

    public float getZDF() {
        return ZDF;
    }

    public void setZDF(float ZDF) {
        this.ZDF = ZDF;
    }
}
