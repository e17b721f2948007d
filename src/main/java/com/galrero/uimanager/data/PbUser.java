/*
 * Holds what one trade login sends and what its reply returns. The constructor fixes the login
 * type, account, password and node. Setters fill the node's display settings and the reply's
 * values afterwards, and some getters supply defaults when a value was never set. The navigation
 * colour is kept as text and parsed on every read.
 */
package com.galrero.uimanager.data;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * One trade login: login type, account and password, the node it logged in on (name, id and the
 * node's display settings from the trade-server file), and what the login reply gave (cid, fund
 * account, client number, server address, tokens).
 */
public class PbUser {
    public String mAccountGroup = "0";
    public String regToken;
    public String passwordToken;

    private String mLoginType;
    private String mAccount;
    private String mPassword;
    private String mNodeName;
    private String mNodeId;
    private String mNodeNavTitle;
    private String mNodeNavColor;
    private String mNodeLoginInfo;
    private String mNodeSystemType;
    private String mXwlb;
    private String mZJZH;
    private String mKHH;
    private String mIncreQueryFlag;
    private String mTradeServerIP;
    private String mPPFType;
    /**
     * -1 until the login reply sets it.
     */
    private int mCid = -1;

    public PbUser(String loginType, String account, String pwd, String nodeName, String nodeId) {
        mLoginType = loginType;
        mAccount = account;
        mPassword = pwd;
        mNodeName = nodeName;
        mNodeId = nodeId;
    }

    public String getLoginType() {
        return mLoginType;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getNodeId() {
        return mNodeId;
    }

    public int getCid() {
        return mCid;
    }

    public void setCid(int cid) {
        mCid = cid;
    }

    /** The node name the account logs in on (shown as the trade server's name). */
    public String getTradeServerName() {
        return mNodeName;
    }

    public String getTradeServerIP() {
        return mTradeServerIP;
    }

    public void setTradeServerIP(String ipAndPort) {
        mTradeServerIP = ipAndPort;
    }

    public void setNodeNavTitle(String title) {
        mNodeNavTitle = title;
    }


    public void setNodeNavColor(String color) {
        mNodeNavColor = color;
    }

    /** The node asks for its own navigation colour when it gives one that parses. */
    public boolean needChangeNavColor() {
        // True only when a colour string is present and parseColor accepts it.
        return !TextUtils.isEmpty(mNodeNavColor) && parseColor(mNodeNavColor) != null;
    }

    public int getNodeNavColor() {
        Integer c = parseColor(mNodeNavColor);
        // Returns 0 when no colour is set or it fails to parse, so callers check
        // needChangeNavColor first.
        return c == null ? 0 : c;
    }

    /**
     * Brings the text into the "#" form that Color.parseColor accepts: "0xFF0000" and "FF0000"
     * both become "#FF0000". A value it cannot parse gives null instead of throwing.
     */
    private static Integer parseColor(String s) {
        if (s == null) {
            return null;
        }
        String v = s.trim();
        if (v.startsWith("0x") || v.startsWith("0X")) {
            v = "#" + v.substring(2);
        } else if (!v.startsWith("#")) {
            v = "#" + v;
        }
        try {
            return Color.parseColor(v);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Login notice of the node: its first character is the kind (1 text, 2 file), the text starts at the third. */
    public void setNodeLoginInfo(String info) {
        mNodeLoginInfo = info;
    }

    public String getNodeLoginInfo() {
        return mNodeLoginInfo;
    }

    public String getNodeLoginInfoType() {
        if (TextUtils.isEmpty(mNodeLoginInfo)) {
            return "";
        }
        // Takes the first character only; returns "" when no notice is set.
        return mNodeLoginInfo.substring(0, 1);
    }

    public void setNodeSystemType(String type) {
        mNodeSystemType = type;
    }

    public String getNodeSystemType() {
        // Never returns null.
        return mNodeSystemType == null ? "" : mNodeSystemType;
    }

    public void setXwlb(String xwlb) {
        mXwlb = xwlb;
    }


    public void setZJZH(String zjzh) {
        mZJZH = zjzh;
    }


    public void setKHH(String khh) {
        mKHH = khh;
    }


    /** "0" full queries only, "1"/"2" incremental queries after pushes. */
    public void setIncreQueryFlag(String flag) {
        mIncreQueryFlag = flag;
    }

    public String getIncreQueryFlag() {
        // Defaults to "0" when the login reply gave no flag.
        return mIncreQueryFlag == null ? "0" : mIncreQueryFlag;
    }

    public void setPPFType(String type) {
        mPPFType = type;
    }


    @Override
    public String toString() {
        // The password and the tokens are left out of the text.
        return "PbUser{type=" + mLoginType + ", account=" + mAccount + ", node=" + mNodeName + ", cid=" + mCid + "}";
    }
}
