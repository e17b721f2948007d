/*
 * Coordinates trade sessions: each connection id maps to a PbUser and a PbTradeData, which
 * addUserAndTradeData adds together while also starting a periodic client-verify request for that
 * connection. Request_* methods build JSON parameter sets keyed by the engine's field numbers and
 * hand them to send. send resolves cid -1 to the current connection, looks up the trade module,
 * restarts the online timer, and returns the request number or -1. Replies and pushes come back
 * through parseJYData and parseJYPushData and are stored in the connection's PbTradeData by
 * function number. Logging out only flags and remembers a connection; clearHistoryConnData later
 * drops it, and the online timer logs every account out after a quiet period.
 */
package com.galrero.uimanager.data;

import android.os.Handler;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The trade session store: the logged-in accounts (PbUser) and their data (PbTradeData) by
 * connection id (cid), the current cid, every trade request the pages send (Request_*: parameters
 * as JSON, sent through PbTradeRequestService; a cid of -1 means the current one; the result is
 * the request number or -1), and the parsing of the engine's replies and pushes into PbTradeData.
 * It also runs the online timer (what 504 to the handler set by the page when the login expires)
 * and the client-verify timer of each connection.
 */
public class PbJYDataManager {

    public static final int FN_LOGIN = 6011;
    public static final int FN_MONEY = 6012;
    public static final int FN_HOLDSTOCK = 6014;
    public static final int FN_DRCJ = 6016;
    public static final int FN_HYLB = 6018;
    public static final int FN_DRWT = 6019;
    public static final int FN_KCWT = 6020;
    public static final int FN_WT = 6021;
    public static final int FN_WTCD = 6022;
    public static final int FN_BANK = 6030;
    public static final int FN_BCMONEY = 6031;
    public static final int FN_GDZH = 6040;
    public static final int FN_KMSL = 6044;
    public static final int FN_CONFIRM_JSD = 6054;
    public static final int FN_QXLB = 6058;
    public static final int FN_STOCK_WARNING = 6070;
    public static final int FN_FXTZ = 6092;
    public static final int FN_CHECK_VERIFY = 6095;
    public static final int FN_LOGIN_OVER_BAT = 6096;
    public static final int FN_CLIENT_VERIFY = 6099;
    public static final int FN_FJYWT = 6103;
    public static final int FN_XQZP = 6108;
    public static final int FN_ZHCL = 9004;
    public static final int PUSH_TRADE_UPDATE = 56004;

    /** Seconds between two client-verify requests of a connection. */
    private static final int CLIENT_VERIFY_SECONDS = 60;

    private static PbJYDataManager sInstance;

    /**
     * Linked maps keep insertion order, so "first" in getOptionTradeData and the order of the cid
     * lists is the order in which connections were added.
     */
    public final HashMap<Integer, PbTradeData> mTradeDataMap = new LinkedHashMap<>();
    private final HashMap<Integer, PbUser> mUserMap = new LinkedHashMap<>();
    /**
     * Connections logged out but not yet removed; clearHistoryConnData drops them, and
     * addUserAndTradeData or resetNeedClearConnData takes a cid back off this list.
     */
    private final ArrayList<Integer> mHistoryCids = new ArrayList<>();
    /**
     * One verify thread per cid; starting a new one for a cid stops the old one first.
     */
    private final HashMap<Integer, PbClientVerifyThread> mVerifyThreads = new HashMap<>();

    public boolean mIsNeedLoginRefresh;
    /**
     * -1 means none is selected; requests asked for the current connection then return -1 without
     * sending.
     */
    private int mCurrentCid = -1;
    private String mCurrentLoginingType = "";
    private Handler mHandler;

    /**
     * Recreated on every reschedule, because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer mOnlineTimer;
    /**
     * Owner and receiver passed to logoutAllAccount on timeout; mOnlineMillis is the quiet period
     * in milliseconds.
     */
    private int mOnlineOwner;
    private int mOnlineRecv;
    private long mOnlineMillis;

    public static synchronized PbJYDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbJYDataManager();
        }
        return sInstance;
    }

    // ------------------------------------------------------------------ accounts

    public void setHandler(Handler handler) {
        // Read once per timeout, so a handler set later only receives later timeouts.
        mHandler = handler;
    }

    public synchronized void addUserAndTradeData(PbUser user, PbTradeData data, int cid) {
        // Re-adding a cid replaces its user and data, takes the cid off the history list so
        // clearHistoryConnData keeps it, and restarts its verify timer.
        mUserMap.put(cid, user);
        mTradeDataMap.put(cid, data);
        mHistoryCids.remove(Integer.valueOf(cid));
        startClientVerifyTimer(cid);
    }

    public synchronized int getCurrentCid() {
        return mCurrentCid;
    }

    public synchronized void setCurrentCid(int cid) {
        mCurrentCid = cid;
    }

    public synchronized void clearCurrentCid() {
        mCurrentCid = -1;
    }

    public String getCurrentLoginingType() {
        return mCurrentLoginingType;
    }

    public void setCurrentLoginingLoginType(String loginType) {
        mCurrentLoginingType = loginType == null ? "" : loginType;
    }

    public synchronized PbTradeData getCurrentTradeData() {
        return mTradeDataMap.get(mCurrentCid);
    }

    public synchronized PbTradeData getCurrentTradeData(int cid) {
        return mTradeDataMap.get(cid);
    }

    public synchronized PbUser getCurrentUser() {
        return mUserMap.get(mCurrentCid);
    }

    public synchronized PbUser getUserByCid(int cid) {
        return mUserMap.get(cid);
    }

    /** Trade data of the first logged-in option account (login type "6"), or null. */
    public synchronized PbTradeData getOptionTradeData() {
        ArrayList<Integer> cids = getOnlineCidArrayFromLoginType("6");
        // The first cid, in insertion order, among online accounts of type "6".
        return cids.isEmpty() ? null : mTradeDataMap.get(cids.get(0));
    }

    /** All connections of a login type, logged in or not. */
    public synchronized ArrayList<Integer> getCidArrayFromLoginType(String loginType) {
        ArrayList<Integer> ret = new ArrayList<>();
        for (Map.Entry<Integer, PbUser> e : mUserMap.entrySet()) {
            if (TextUtils.equals(loginType, e.getValue().getLoginType())) {
                ret.add(e.getKey());
            }
        }
        return ret;
    }

    /** Connections of a login type whose login has completed. */
    public synchronized ArrayList<Integer> getOnlineCidArrayFromLoginType(String loginType) {
        ArrayList<Integer> ret = new ArrayList<>();
        for (Integer cid : getCidArrayFromLoginType(loginType)) {
            // Online means the connection's PbTradeData has mTradeLoginFlag set; a user without
            // trade data counts as offline.
            if (isTradeConnected(cid)) {
                ret.add(cid);
            }
        }
        return ret;
    }

    public synchronized ArrayList<PbUser> getAlreadyLoginUserArrayFromLoginType(String loginType) {
        ArrayList<PbUser> ret = new ArrayList<>();
        for (Integer cid : getOnlineCidArrayFromLoginType(loginType)) {
            ret.add(mUserMap.get(cid));
        }
        return ret;
    }

    public synchronized boolean isTradeConnected(int cid) {
        PbTradeData data = mTradeDataMap.get(cid);
        return data != null && data.mTradeLoginFlag;
    }

    public synchronized String getLoginedTypeByCid(int cid) {
        PbUser user = isTradeConnected(cid) ? mUserMap.get(cid) : null;
        return user == null ? "" : user.getLoginType();
    }

    /** The engine's list of connections: {"Count":n,"Accinfo":[{"CID","ServiceIP","Port"}]}. */
    public String getLoginList() {
        PbTradeRequestService service = getService();
        return service == null ? "" : service.WTGetLoginList();
    }

    /**
     * After a login completed: other online accounts of the same login type are logged out (one
     * account per type) and the account is remembered in the history of accounts.
     */
    public void checkLoginTypeAccounts(int owner, int recv, String loginType, int cid) {
        // Every other online connection of this type is logged out, so after the call at most this
        // cid stays online for the type.
        for (Integer other : getOnlineCidArrayFromLoginType(loginType)) {
            if (other != cid) {
                logoutAccount(other);
            }
        }
        PbUser user = getUserByCid(cid);
        if (user != null) {
            // The account becomes the newest entry in the saved history of its mode.
            PbJYAccountDataManager.getInstance().addAccount(user);
        }
    }

    /** The current connection is live again: it is no longer kept for clearing. */
    public synchronized void resetNeedClearConnData() {
        // Only the current cid is affected; with no current cid (-1), nothing matches.
        mHistoryCids.remove(Integer.valueOf(mCurrentCid));
    }

    /** Drops the users and data of logged-out connections and of logins that never completed. */
    public synchronized void clearHistoryConnData(int owner, int recv) {
        Iterator<Map.Entry<Integer, PbTradeData>> it = mTradeDataMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, PbTradeData> e = it.next();
            // A connection is removed when it is on the history list or its login flag is clear,
            // which also covers logins that never completed; its user and verify thread go with
            // it, and Iterator.remove keeps the loop valid while deleting.
            if (mHistoryCids.contains(e.getKey()) || !e.getValue().mTradeLoginFlag) {
                mUserMap.remove(e.getKey());
                stopClientVerifyTimer(e.getKey());
                it.remove();
            }
        }
        // Cleared only after the sweep has used it.
        mHistoryCids.clear();
    }

    /** Logs a connection out: the engine closes it; its user and data stay until clearHistoryConnData. */
    public void logoutAccount(int cid) {
        // The engine call runs outside the manager's lock; the flags are changed under the lock
        // below.
        PbTradeRequestService service = getService();
        if (service != null) {
            service.WTLogout(cid);
        }
        stopClientVerifyTimer(cid);
        synchronized (this) {
            PbTradeData data = mTradeDataMap.get(cid);
            if (data != null) {
                // The data stays in the maps with its flag cleared and connect state 0, so the
                // account reads as offline until clearHistoryConnData removes it.
                data.mTradeLoginFlag = false;
                data.mCurrentConnectState = 0;
                if (!mHistoryCids.contains(cid)) {
                    mHistoryCids.add(cid);
                }
            }
            // The online timer stops once no connection is left online.
            if (mTradeDataMap.isEmpty() || getOnlineCids().isEmpty()) {
                stopTradeOnlineTimer();
            }
        }
    }

    /**
     * Not synchronized itself; it is called from logoutAccount's synchronized block, and the lock
     * isTradeConnected takes is reentrant.
     */
    private ArrayList<Integer> getOnlineCids() {
        ArrayList<Integer> ret = new ArrayList<>();
        for (Integer cid : mTradeDataMap.keySet()) {
            if (isTradeConnected(cid)) {
                ret.add(cid);
            }
        }
        return ret;
    }

    public void logoutAllAccount(int owner, int recv) {
        ArrayList<Integer> cids;
        synchronized (this) {
            // Keys are copied under the lock, so the loop runs on a snapshot and each
            // logoutAccount call, which locks on its own and calls the engine, runs without the
            // lock held across the loop.
            cids = new ArrayList<>(mTradeDataMap.keySet());
        }
        for (Integer cid : cids) {
            logoutAccount(cid);
        }
        // Afterwards the current selection is cleared and every connection, now all offline, is
        // dropped.
        clearCurrentCid();
        clearHistoryConnData(owner, recv);
    }

    // ------------------------------------------------------------------ timers

    /**
     * Starts the online timer: when no trade request was sent for `minutes` minutes, every
     * account is logged out and what 504 goes to the handler. 0 or less: no limit.
     */
    public synchronized void startTradeOnlineTimer(int owner, int recv, int minutes) {
        // Any running timer is stopped first, so a second start replaces the first and minutes ≤ 0
        // leaves no timer at all.
        stopTradeOnlineTimer();
        if (minutes <= 0) {
            return;
        }
        mOnlineOwner = owner;
        mOnlineRecv = recv;
        // Long arithmetic: 30 minutes gives 1,800,000 ms, and large minute counts cannot overflow
        // int.
        mOnlineMillis = minutes * 60000L;
        scheduleOnlineTimer();
    }

    private void scheduleOnlineTimer() {
        // Daemon thread, so a pending timer does not keep the process alive; the task runs once,
        // mOnlineMillis after scheduling.
        mOnlineTimer = new Timer("PbTradeOnlineTimer", true);
        mOnlineTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onOnlineTimeout();
            }
        }, mOnlineMillis);
    }

    private synchronized void stopTradeOnlineTimer() {
        if (mOnlineTimer != null) {
            mOnlineTimer.cancel();
            mOnlineTimer = null;
        }
    }

    /** A request was sent: the online time starts again. */
    private synchronized void touchOnline() {
        // Only a running timer is restarted; when none was started, or it was stopped, sending
        // requests starts nothing.
        if (mOnlineTimer != null) {
            mOnlineTimer.cancel();
            scheduleOnlineTimer();
        }
    }

    private void onOnlineTimeout() {
        PbLog.d("PbJYDataManager", "trade online time out");
        // Runs on the timer's thread; logoutAllAccount stops this timer through logoutAccount, and
        // the message is sent after the logout.
        logoutAllAccount(mOnlineOwner, mOnlineRecv);
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(504);
        }
    }

    private synchronized void startClientVerifyTimer(final int cid) {
        // Stopping first guarantees a cid never has two verify threads.
        stopClientVerifyTimer(cid);
        PbClientVerifyThread thread = new PbClientVerifyThread();
        mVerifyThreads.put(cid, thread);
        thread.startThread(new Runnable() {
            @Override
            public void run() {
                PbTradeRequestService service = getService();
                if (service != null) {
                    // Sent with owner and receiver 0 and no parameters, every
                    // CLIENT_VERIFY_SECONDS × 1000 = 60000 ms.
                    service.WTRequest(0, 0, cid, FN_CLIENT_VERIFY, null);
                }
            }
        }, CLIENT_VERIFY_SECONDS * 1000);
    }

    public synchronized void stopClientVerifyTimer(int cid) {
        PbClientVerifyThread thread = mVerifyThreads.remove(cid);
        if (thread != null) {
            thread.stopThread();
        }
    }

    // ------------------------------------------------------------------ engine answers

    /** A reply of the trade module: kept in the connection's PbTradeData. */
    public void parseJYData(JSONObject jData, int functionNo, long errorCode, int owner, int recv, int cid, int reqNo) {
        // A reply whose field "1" parses below zero, or whose cid has no PbTradeData, is dropped.
        if (jData == null || PbSTD.StringToInt(jData.getAsString("1")) < 0) {
            return;
        }
        PbTradeData data = getCurrentTradeData(cid);
        if (data == null) {
            return;
        }
        // An order reply is not stored: only the order number in its first data row's "65" is
        // added to mLocalWTBH, and a missing or empty number is skipped.
        if (functionNo == FN_WT) {
            Object rows = jData.get("data");
            if (rows instanceof net.minidev.json.JSONArray && !((net.minidev.json.JSONArray) rows).isEmpty()) {
                String wtbh = ((JSONObject) ((net.minidev.json.JSONArray) rows).get(0)).getAsString("65");
                if (!TextUtils.isEmpty(wtbh)) {
                    data.mLocalWTBH.add(wtbh);
                }
            }
            return;
        }
        data.setData(functionNo, jData);
    }

    /** A push of the trade module: 56004 carries the new orders (1), fills (3) or positions (5). */
    public void parseJYPushData(JSONObject jData, int functionNo, long errorCode, int cid) {
        if (jData == null || PbSTD.StringToInt(jData.getAsString("1")) < 0) {
            return;
        }
        PbTradeData data = getCurrentTradeData(cid);
        if (data == null) {
            return;
        }
        if (functionNo == PUSH_TRADE_UPDATE) {
            // Field "223" picks the list the push updates: 1 orders (6019), 3 fills (6016), 5
            // positions (6014); any other value is ignored.
            switch (PbSTD.StringToInt(jData.getAsString("223"))) {
                case 1:
                    data.setData(FN_DRWT, jData);
                    break;
                case 3:
                    data.setData(FN_DRCJ, jData);
                    break;
                case 5:
                    data.setData(FN_HOLDSTOCK, jData);
                    break;
                default:
                    break;
            }
        } else {
            // Any other push is stored under its own function number, the same way as a reply.
            data.setData(functionNo, jData);
        }
    }

    // ------------------------------------------------------------------ requests

    private PbTradeRequestService getService() {
        // The trade module is looked up on every call; the result is null when the platform does
        // not return a PbTradeRequestService.
        PbModuleObject obj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, obj);
        return obj.mModuleObj instanceof PbTradeRequestService ? (PbTradeRequestService) obj.mModuleObj : null;
    }

    private int send(int owner, int recv, int cid, int fn, JSONObject params) {
        // Example: cid -1 with current cid 3 sends on 3; cid -1 with no current cid (-1) returns
        // -1 without sending.
        int c = cid < 0 ? getCurrentCid() : cid;
        PbTradeRequestService service = getService();
        if (service == null || c < 0) {
            return -1;
        }
        // Only a request that is actually sent restarts the online timer.
        touchOnline();
        return service.WTRequest(owner, recv, c, fn, params == null ? null : params.toJSONString());
    }

    private static int topPage() {
        return PbUIManager.getInstance().getTopPageId();
    }

    /**
     * Parameters shared by orders and max-quantity queries; chars and ints are sent as strings, so
     * mmlb '0' becomes "0" and bdFlag 1 becomes "1".
     */
    private static JSONObject order(String market, String code, char mmlb, char kpbz, String qty, String price,
                                    String gdzh, String xwh, int bdFlag, char sjType) {
        JSONObject p = new JSONObject();
        p.put("54", market);
        p.put("63", code);
        p.put("112", String.valueOf(mmlb));
        p.put("117", String.valueOf(kpbz));
        p.put("130", qty);
        p.put("129", price);
        p.put("52", gdzh);
        p.put("161", xwh);
        p.put("125", String.valueOf(bdFlag));
        p.put("40", String.valueOf(sjType));
        return p;
    }

    /**
     * Parameter set shared by both cancel requests; Request_WTDBPCCD adds the combination number
     * on top of it.
     */
    private static JSONObject cancel(String wtbh, String wtshj, String gdzh, String market, String code,
                                     String xwh, String xdxw, String kzzd) {
        JSONObject p = new JSONObject();
        p.put("65", wtbh);
        p.put("160", wtshj);
        p.put("52", gdzh);
        p.put("54", market);
        p.put("63", code);
        p.put("161", xwh);
        p.put("162", xdxw);
        p.put("44", kzzd);
        return p;
    }

    /** Order (6021); the reply's data[0]."65" is the order number. extra goes as "263". */
    public int Request_WT(int cid, int owner, int recv, String market, String code, char mmlb, char kpbz, String qty,
                          String price, String gdzh, String xwh, int bdFlag, char sjType, String extra) {
        JSONObject p = order(market, code, mmlb, kpbz, qty, price, gdzh, xwh, bdFlag, sjType);
        p.put("263", extra);
        return send(owner, recv, cid, FN_WT, p);
    }

    /** Single-leg close (6021) of combination zhbh (its "781"), with hedge flag and leg flag. */
    public int Request_WTDBPC(int cid, int owner, int recv, String market, String code, char mmlb, char kpbz, String qty,
                              String price, String gdzh, String xwh, int bdFlag, char sjType, String tbbz, String legFlag,
                              String zhbh) {
        JSONObject p = order(market, code, mmlb, kpbz, qty, price, gdzh, xwh, bdFlag, sjType);
        // The hedge flag takes the "263" slot that Request_WT uses for extra.
        p.put("263", tbbz);
        p.put("264", legFlag);
        p.put("781", zhbh);
        return send(owner, recv, cid, FN_WT, p);
    }

    /** Cancel (6022) of order wtbh. */
    public int Request_WTCD(int cid, int owner, int recv, String wtbh, String wtshj, String gdzh, String market,
                            String code, String xwh, String xdxw, String kzzd) {
        return send(owner, recv, cid, FN_WTCD, cancel(wtbh, wtshj, gdzh, market, code, xwh, xdxw, kzzd));
    }

    /** Cancel (6022) of a combined-strategy order of combination zhbh. */
    public int Request_WTDBPCCD(int cid, int owner, int recv, String wtbh, String wtshj, String gdzh, String market,
                                String code, String xwh, String xdxw, String kzzd, String zhbh) {
        JSONObject p = cancel(wtbh, wtshj, gdzh, market, code, xwh, xdxw, kzzd);
        p.put("781", zhbh);
        return send(owner, recv, cid, FN_WTCD, p);
    }

    /** Max quantity (6044) of an order at price; reply data[0]."250". */
    public int Request_KMSL(int cid, int owner, int recv, String market, String code, char mmlb, char kpbz,
                            String price, String gdzh, String xwh, int bdFlag, char sjType) {
        // The quantity is sent empty because it is the value the query asks for.
        return send(owner, recv, cid, FN_KMSL, order(market, code, mmlb, kpbz, "", price, gdzh, xwh, bdFlag, sjType));
    }

    /** Lockable ('3') or unlockable ('4') quantity of the underlying (function fn, 6104); data[0]."250". */
    public int Request_BDSL(int cid, int owner, int recv, String market, String code, String price, char type,
                            String gdzh, String xwh, int fn) {
        JSONObject p = new JSONObject();
        p.put("54", market);
        p.put("63", code);
        p.put("129", price);
        p.put("252", String.valueOf(type));
        p.put("52", gdzh);
        p.put("161", xwh);
        // The function number comes from the caller rather than a constant, so the same parameters
        // serve either query.
        return send(owner, recv, cid, fn, p);
    }

    public int Request_Money(int cid, int owner, int recv) {
        return send(owner, recv, cid, FN_MONEY, null);
    }

    /** Positions (6014), optionally of one market/code. */
    public int Request_HoldStock(int cid, int owner, int recv, String market, String code) {
        JSONObject p = new JSONObject();
        // Market and code are added only when non-empty; passing neither queries all positions.
        if (!TextUtils.isEmpty(market)) {
            p.put("54", market);
        }
        if (!TextUtils.isEmpty(code)) {
            p.put("63", code);
        }
        return send(owner, recv, cid, FN_HOLDSTOCK, p);
    }

    public int Request_DRWT(int cid, int owner, int recv) {
        return send(owner, recv, cid, FN_DRWT, null);
    }

    /** A list query of function fn (6040 shareholder accounts, 6103 non-trade orders, ...). */
    public int Request_ListQuery(int fn, int owner, int recv, int cid, String param) {
        JSONObject p = new JSONObject();
        // "3" is set only for a non-empty param; otherwise an empty object is sent.
        if (!TextUtils.isEmpty(param)) {
            p.put("3", param);
        }
        return send(owner, recv, cid, fn, p);
    }

    /** Contract list (6018). */
    public int Request_HYLB(int owner, int recv, int cid) {
        return send(owner, recv, cid, FN_HYLB, null);
    }

    /** Permissions (6058) of a kind. */
    public int Request_QXLB(int owner, int recv, int cid, String kind) {
        JSONObject p = new JSONObject();
        p.put("3", kind);
        return send(owner, recv, cid, FN_QXLB, p);
    }

    /** Bank accounts of the fund account (6030). */
    public int Request_Bank(int cid) {
        // Owner and receiver are both the top page id at the time of the call.
        int page = topPage();
        return send(page, page, cid, FN_BANK, null);
    }

    /** Confirms today's settlement statement (6054), once per trade date (PbTradeJSDManager). */
    public int Request_Confirm_JSD(int owner, int recv, int cid) {
        // The cid is resolved here for the lookup and again in send, and both resolve to the same
        // connection.
        PbTradeData data = getCurrentTradeData(cid < 0 ? getCurrentCid() : cid);
        // Returns -1 without sending when the connection has no data or PbTradeJSDManager reports
        // its date as already confirmed.
        if (data == null || PbTradeJSDManager.getInstance().isConfirmed(data)) {
            return -1;
        }
        JSONObject p = new JSONObject();
        p.put("75", data.trade_date);
        return send(owner, recv, cid, FN_CONFIRM_JSD, p);
    }

    public int Request_StockWarningList(int cid, int owner, int recv, String loginType) {
        JSONObject p = new JSONObject();
        p.put("3", loginType);
        return send(owner, recv, cid, FN_STOCK_WARNING, p);
    }

    /** Exercise assignments (6108); showAlert: the answer is for the top page. */
    public int Request_XQZP(int cid, boolean showAlert) {
        // With showAlert false, owner and receiver are both 0.
        int page = showAlert ? topPage() : 0;
        return send(page, page, cid, FN_XQZP, null);
    }

    /** Risk notices (6092). */
    public int Request_FXTZ(int cid, int owner, int recv) {
        return send(owner, recv, cid, FN_FXTZ, null);
    }

    public int Request_BCMoney(int owner, int recv, int cid) {
        return send(owner, recv, cid, FN_BCMONEY, null);
    }

    /** Sends the login verify code (answer 6095, like a login reply). */
    public int Request_CheckVerifyCode(int cid, int owner, int recv, String code, String extra) {
        JSONObject p = new JSONObject();
        p.put("281", code);
        p.put("358", extra);
        return send(owner, recv, cid, FN_CHECK_VERIFY, p);
    }

    public int Request_LoginOverBat(int cid, int flag, String param) {
        JSONObject p = new JSONObject();
        p.put("3", param);
        // flag goes as its decimal string under "4", next to param under "3".
        p.put("4", String.valueOf(flag));
        int page = topPage();
        return send(page, page, cid, FN_LOGIN_OVER_BAT, p);
    }

    /** Full resync of the current account; the lists come back as pushes. */
    public int wtSynFlash() {
        int cid = getCurrentCid();
        PbTradeRequestService service = getService();
        if (service == null || cid < 0) {
            return -1;
        }
        // Restarts the online timer, as send does.
        touchOnline();
        return service.WTSynFlash(cid);
    }

    /** Incremental query of the current account, e.g. {"3":6020}. */
    public int tradeIncreaseQuery(String json) {
        int cid = getCurrentCid();
        PbTradeRequestService service = getService();
        if (service == null || cid < 0) {
            return -1;
        }
        // Unlike send and wtSynFlash, this does not restart the online timer.
        return service.WTIncreQuery(cid, json);
    }
}
