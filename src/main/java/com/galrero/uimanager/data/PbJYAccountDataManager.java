/*
 * Remembers previously used trade accounts per mode. initHistoryAccountData loads the JSON list
 * for a mode from the preferences, and getAccountListByLoginType filters that list in its stored
 * order. addAccount moves an account to the front and rewrites the whole list under the same mode.
 * initHistoryAccountData should run first; until then, saves go under the empty mode.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;

/**
 * Trade accounts that have logged in before, kept per resource/address mode in the preferences
 * (file "PbTradeAccount_<mode>", key "accounts": [{"loginType","account","nodeName","nodeId"}]),
 * newest first.
 */
public class PbJYAccountDataManager {

    private static final String PREF_PREFIX = "PbTradeAccount_";
    private static final String KEY_ACCOUNTS = "accounts";

    private static PbJYAccountDataManager sInstance;

    /**
     * Mode set by the last initHistoryAccountData; the preference file is PREF_PREFIX plus it, so
     * mode "A" reads and writes "PbTradeAccount_A".
     */
    private String mMode = "";
    private final ArrayList<PbUser> mAccounts = new ArrayList<>();

    public static synchronized PbJYAccountDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbJYAccountDataManager();
        }
        return sInstance;
    }

    /** Loads the accounts saved for a mode (the mode later saves go to). */
    public synchronized void initHistoryAccountData(Context context, String mode) {
        mMode = mode == null ? "" : mode;
        mAccounts.clear();
        String text = PbPreferenceEngine.getInstance().getString(PREF_PREFIX + mMode, KEY_ACCOUNTS, "");
        // Empty text, or anything that does not parse to a JSON array, leaves the list empty.
        Object parsed = TextUtils.isEmpty(text) ? null : JSONValue.parse(text);
        if (!(parsed instanceof JSONArray)) {
            return;
        }
        for (Object o : (JSONArray) parsed) {
            JSONObject jo = (JSONObject) o;
            mAccounts.add(new PbUser(jo.getAsString("loginType"), jo.getAsString("account"), "",
                    jo.getAsString("nodeName"), jo.getAsString("nodeId")));
        }
    }

    public synchronized ArrayList<PbUser> getAccountListByLoginType(String loginType) {
        ArrayList<PbUser> ret = new ArrayList<>();
        for (PbUser user : mAccounts) {
            if (TextUtils.equals(loginType, user.getLoginType())) {
                ret.add(user);
            }
        }
        return ret;
    }

    /** Puts an account that logged in first in the history and saves it (no password is kept). */
    public synchronized void addAccount(PbUser user) {
        // Runs backwards so removing an entry does not shift the entries still to be checked;
        // every earlier entry with the same login type and account is removed, so no duplicates
        // remain.
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            PbUser old = mAccounts.get(i);
            if (TextUtils.equals(old.getLoginType(), user.getLoginType()) && TextUtils.equals(old.getAccount(), user.getAccount())) {
                mAccounts.remove(i);
            }
        }
        mAccounts.add(0, new PbUser(user.getLoginType(), user.getAccount(), "", user.getTradeServerName(), user.getNodeId()));
        // The whole list is serialized and saved on each call, newest first, under the current
        // mode.
        JSONArray arr = new JSONArray();
        for (PbUser u : mAccounts) {
            JSONObject jo = new JSONObject();
            jo.put("loginType", u.getLoginType());
            jo.put("account", u.getAccount());
            jo.put("nodeName", u.getTradeServerName());
            jo.put("nodeId", u.getNodeId());
            arr.add(jo);
        }
        PbPreferenceEngine.getInstance().saveString(PREF_PREFIX + mMode, KEY_ACCOUNTS, arr.toJSONString());
    }
}
