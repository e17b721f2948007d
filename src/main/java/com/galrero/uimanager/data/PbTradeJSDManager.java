/*
 * Decides whether the settlement statement of the current trade date still needs confirming, and
 * records a confirmation in the preferences. The separate-confirmation code from the login reply
 * is held in one shared field, so processSeperateJYSJD must be called for a login before
 * isConfirmed. saveLoginTradeDate then stores the date and clears that code.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * Settlement statement (结算单) confirmation: the statement of a trade date is confirmed once; the
 * last confirmed trade date of each fund account is kept in the preferences. A login whose reply
 * asks for a separate confirmation (7027 not 0) confirms again even on the same date.
 */
public class PbTradeJSDManager {

    private static final String PREF_FILE = "PbTradeJSD";

    private static PbTradeJSDManager sInstance;

    /**
     * Shared by all accounts; 0 means that no separate confirmation is asked for.
     */
    private int mSeparateCode;

    public static synchronized PbTradeJSDManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbTradeJSDManager();
        }
        return sInstance;
    }

    /** Code 7027 of the login reply: not 0 means the statement must be confirmed separately. */
    public void processSeperateJYSJD(int code) {
        mSeparateCode = code;
    }

    public boolean isConfirmed(PbTradeData data) {
        // A pending separate confirmation, or an unknown trade date, always counts as unconfirmed.
        if (mSeparateCode != 0 || data.trade_date == null) {
            return false;
        }
        String saved = PbPreferenceEngine.getInstance().getString(PREF_FILE, key(data), "");
        // The statement counts as confirmed only when the saved date equals the current trade
        // date, so a new trade date makes it unconfirmed again.
        return data.trade_date.equals(saved);
    }

    private static String key(PbTradeData data) {
        // One preference entry per fund account, so each account confirms its own statement.
        return "confirmed_" + data.zjzh;
    }

    /** Saves the current account's trade date as confirmed. */
    public void saveLoginTradeDate() {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        if (data == null || data.trade_date == null) {
            return;
        }
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, key(data), data.trade_date);
        // Cleared so that isConfirmed returns true for the same date from now on.
        mSeparateCode = 0;
    }
}
