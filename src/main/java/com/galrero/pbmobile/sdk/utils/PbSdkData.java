/*
 * Holds process-wide SDK settings in a lazily created singleton: three "back" flags, a
 * loading-indicator flag, an SDK type string, and a page-jump callback stored together with a
 * custom-login-page flag. Only getInstance is synchronized; the fields are plain, so every caller
 * reads and writes one shared copy until the process ends.
 */
package com.galrero.pbmobile.sdk.utils;

import com.galrero.pbmobile.sdk.option.PbPageJumpInter;

public class PbSdkData {

    private boolean sdkTBack = false;
    private boolean vixBack = false;
    private boolean seetingBack = false;
    /**
     * Loading defaults to shown; the three back flags start false.
     */
    private boolean showLoading = true;


    private static PbSdkData instance;
    private PbPageJumpInter pageJumpCallback;
    private boolean useCustomLoginPage;

    /**
     * Starts as an empty string rather than null; setSdkType stores whatever it is given, null
     * included.
     */
    private String sdkType = "";

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static final synchronized PbSdkData getInstance() {
        if (instance == null) {
            instance = new PbSdkData();
        }
        return instance;
    }

    public void setSdkTBack(boolean boo) {
        sdkTBack = boo;
    }

    public boolean getSdkTBack() {
        return sdkTBack;
    }

    public boolean getVixBack() {
        return vixBack;
    }

    public void setVixBack(boolean vixBack) {
        this.vixBack = vixBack;
    }

    public boolean getSeetingBack() {
        return seetingBack;
    }

    public void setSeetingBack(boolean seetingBack) {
        this.seetingBack = seetingBack;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String type) {
        sdkType = type;
    }

    /**
     * The callback and the flag are always written together, so clearing the callback with null
     * still overwrites useCustomLoginPage.
     */
    public void setPageJumpCallback(PbPageJumpInter callback, boolean useCustomLoginPage) {
        this.pageJumpCallback = callback;
        this.useCustomLoginPage = useCustomLoginPage;
    }

    public boolean isUseCustomLoginPage() {
        return useCustomLoginPage;
    }

    public PbPageJumpInter getPbPageJumpInter() {
        return pageJumpCallback;
    }

    public boolean isShowLoading(){
        return showLoading;
    }

    public void setShowLoading(boolean showLoading){
        this.showLoading = showLoading;
    }
}
