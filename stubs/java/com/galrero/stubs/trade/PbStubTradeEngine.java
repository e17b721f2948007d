// Stand-in for the native trade engine and its server: one option account from stubs/trade_account.json, answered through PbModuleCallbackInterface on its own thread.
package com.galrero.stubs.trade;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqunit.stub.PbHQStubEngine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The account keeps cash, positions, orders, fills, the underlying held for covered calls and the
 * non-trade (lock/unlock) orders. An order first trades with the account's own resting opposite orders
 * of the contract that its price reaches (both sides get one deal number "650"); the rest fills at once
 * when its price reaches the contract's current price (the HQ stand-in's last price), else it stays reported (status "1",
 * "2" when partly filled) until cancelled. Every reply is
 * {"1":code,"2":message,"data":[rows]} computed from that state; each change is pushed as 56004
 * ("223": 1 orders, 3 fills, 5 positions) with the new list, and the money (6012).
 */
public class PbStubTradeEngine {

    public static final int MODULE_ID = 90002;
    public static final int MODULE_VERIFY = 90003;

    private static final String ST_REPORTED = "1";
    private static final String ST_PART = "2";
    private static final String ST_FILLED = "3";
    private static final String ST_CANCELLED = "4";

    /** Where a session's server address comes from (the trade-speed module's current node). */
    public interface ServerLocator {
        /** "ip:port" of the current node of a login type, or null. */
        String currentServer(String loginType);
    }

    private final PbModuleCallbackInterface mCallback;
    private final ServerLocator mLocator;
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "PbStubTradeEngine");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger mReqNo = new AtomicInteger(0);
    private int mNextCid = 1;
    private final Map<Integer, String> mSessions = new LinkedHashMap<>();
    /** Sessions whose link is closed (closeConnection) until they reconnect. */
    private final java.util.Set<Integer> mClosed = new java.util.HashSet<>();
    /** Notices waiting for the account ("notices" of the data file): pushed (56003) once, after its next login. */
    private JSONArray mPendingNotices;

    // account state (engine thread and login thread; guarded by this)
    private JSONObject mAccount;
    private String mTradeDate;
    private String mLastTradeDate;
    private JSONArray mGdzh;
    private JSONArray mBanks;
    private JSONArray mPermissions;
    private String mJsdConfirmedDate;
    private double mRiskWarnRate;
    private double mBalance;
    private final Map<String, JSONObject> mContracts = new LinkedHashMap<>();
    private final Map<String, JSONObject> mUnderlyings = new LinkedHashMap<>();
    private final List<JSONObject> mPositions = new ArrayList<>();
    private final List<JSONObject> mOrders = new ArrayList<>();
    private final List<JSONObject> mFills = new ArrayList<>();
    private final List<JSONObject> mNonTradeOrders = new ArrayList<>();
    private long mNextOrderNo = 1;
    private long mNextFillNo = 1;

    public PbStubTradeEngine(PbModuleCallbackInterface callback, ServerLocator locator) {
        mCallback = callback;
        mLocator = locator;
        load();
    }

    // ------------------------------------------------------------------ data file

    private static JSONObject readJson(String name) {
        try (InputStream in = PbStubTradeEngine.class.getClassLoader().getResourceAsStream("stubs/" + name)) {
            if (in == null) {
                throw new IllegalStateException("missing stubs/" + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return (JSONObject) JSONValue.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void load() {
        JSONObject file = readJson("trade_account.json");
        mAccount = (JSONObject) file.get("account");
        mTradeDate = file.getAsString("tradeDate");
        mLastTradeDate = file.getAsString("lastTradeDate");
        mGdzh = (JSONArray) file.get("gdzh");
        mBanks = (JSONArray) file.get("banks");
        mPendingNotices = (JSONArray) file.get("notices");
        mPermissions = (JSONArray) file.get("permissions");
        mRiskWarnRate = d(mAccount.getAsString("riskWarnRate"));
        mBalance = d(file.getAsString("balance"));
        for (Object o : (JSONArray) file.get("underlyings")) {
            JSONObject u = (JSONObject) o;
            mUnderlyings.put(u.getAsString("63"), u);
        }
        String market = ((JSONObject) mGdzh.get(0)).getAsString("54");
        for (Object o : (JSONArray) file.get("contracts")) {
            JSONObject c = (JSONObject) o;
            if (c.getAsString("54") == null) {
                c.put("54", market);
            }
            c.put("1001", c.getAsString("63"));
            c.put("244", mAccount.getAsString("multiplier"));
            c.put("245", mAccount.getAsString("priceStep"));
            JSONObject u = mUnderlyings.get(c.getAsString("121"));
            c.put("122", u == null ? "" : u.getAsString("64"));
            mContracts.put(c.getAsString("63"), c);
        }
        for (Object o : (JSONArray) file.get("positions")) {
            JSONObject p = (JSONObject) o;
            p.put("54", market);
            p.put("143", "0.00");
            mPositions.add(p);
        }
        for (Object o : (JSONArray) file.get("orders")) {
            JSONObject w = (JSONObject) o;
            w.put("54", market);
            mOrders.add(w);
            mNextOrderNo = Math.max(mNextOrderNo, Long.parseLong(w.getAsString("65")) + 1);
        }
        for (Object o : (JSONArray) file.get("fills")) {
            JSONObject f = (JSONObject) o;
            f.put("54", market);
            mFills.add(f);
            mNextFillNo = Math.max(mNextFillNo, Long.parseLong(f.getAsString("650")) + 1);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static double d(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int i(String s) {
        return (int) Math.round(d(s));
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String price(double v) {
        return String.format(Locale.US, "%.4f", v);
    }

    private static String now() {
        return new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
    }

    private static String reply(String code, String msg, JSONArray data) {
        JSONObject jo = new JSONObject();
        jo.put("1", code);
        jo.put("2", msg);
        jo.put("data", data == null ? new JSONArray() : data);
        return jo.toJSONString();
    }

    private static String error(String msg) {
        return reply("-1", msg, null);
    }

    private static JSONArray rows(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) {
            JSONObject copy = new JSONObject();
            copy.putAll(o);
            a.add(copy);
        }
        return a;
    }

    private int multiplier() {
        return i(mAccount.getAsString("multiplier"));
    }

    private double fee(int qty) {
        return d(mAccount.getAsString("fee")) * qty;
    }

    private double underlyingPrice(JSONObject contract) {
        JSONObject u = mUnderlyings.get(contract.getAsString("121"));
        return u == null ? PbHQStubEngine.lastPrice(contract.getAsString("121")) : d(u.getAsString("price"));
    }

    /** The contract's current price: the market's last price (HQ stand-in), else the data file's "280". */
    private double lastPrice(JSONObject c) {
        double p = PbHQStubEngine.lastPrice(c.getAsString("63"));
        return p > 0 ? p : d(c.getAsString("280"));
    }

    /** Margin of one short contract from the day's settlement price ("280" of the data file). */
    private double marginPerContract(JSONObject c) {
        double p = d(c.getAsString("280"));
        double u = underlyingPrice(c);
        double k = d(c.getAsString("strike"));
        double rate = d(mAccount.getAsString("marginRate"));
        double minRate = d(mAccount.getAsString("minMarginRate"));
        double m;
        if ("C".equals(c.getAsString("cp"))) {
            double otm = Math.max(k - u, 0);
            m = p + Math.max(rate * u - otm, minRate * u);
        } else {
            double otm = Math.max(u - k, 0);
            m = Math.min(p + Math.max(rate * u - otm, minRate * k), k);
        }
        return m * multiplier();
    }

    private JSONObject findPosition(String code, String dir, String covered) {
        for (JSONObject p : mPositions) {
            if (code.equals(p.getAsString("63")) && dir.equals(p.getAsString("112")) && covered.equals(p.getAsString("125"))) {
                return p;
            }
        }
        return null;
    }

    private int pendingQty(JSONObject w) {
        return i(w.getAsString("130")) - i(w.getAsString("113"));
    }

    private boolean isOpen(JSONObject w) {
        String st = w.getAsString("156");
        return ST_REPORTED.equals(st) || ST_PART.equals(st);
    }

    /** Cash frozen by pending orders: premium + fee of buy-opens and buy-closes, margin of sell-opens. */
    private double frozen() {
        double f = 0;
        for (JSONObject w : mOrders) {
            if (!isOpen(w)) {
                continue;
            }
            int q = pendingQty(w);
            JSONObject c = mContracts.get(w.getAsString("63"));
            if ("0".equals(w.getAsString("112"))) {
                f += d(w.getAsString("129")) * q * multiplier() + fee(q);
            } else if ("0".equals(w.getAsString("117")) && !"1".equals(w.getAsString("125")) && c != null) {
                f += marginPerContract(c) * q + fee(q);
            }
        }
        return f;
    }

    private double margin() {
        double m = 0;
        for (JSONObject p : mPositions) {
            JSONObject c = mContracts.get(p.getAsString("63"));
            if ("1".equals(p.getAsString("112")) && !"1".equals(p.getAsString("125")) && c != null) {
                m += marginPerContract(c) * (i(p.getAsString("135")) - comboQty(p));
            }
        }
        return m + comboMargin();
    }

    private double available() {
        return mBalance - frozen() - margin();
    }

    /** Quantity of a position held back by pending close orders and by combinations (9006). */
    private int closeFrozen(JSONObject p) {
        int q = 0;
        String closeSide = "0".equals(p.getAsString("112")) ? "1" : "0";
        for (JSONObject w : mOrders) {
            if (isOpen(w) && "1".equals(w.getAsString("117")) && closeSide.equals(w.getAsString("112"))
                    && p.getAsString("63").equals(w.getAsString("63")) && p.getAsString("125").equals(w.getAsString("125"))) {
                q += pendingQty(w);
            }
        }
        return q + comboQty(p);
    }

    // ------------------------------------------------------------------ views of the state

    private synchronized JSONArray moneyRows() {
        double frozen = frozen();
        double margin = margin();
        double marketValue = 0;
        for (JSONObject p : mPositions) {
            JSONObject c = mContracts.get(p.getAsString("63"));
            double v = c == null ? 0 : lastPrice(c) * i(p.getAsString("135")) * multiplier();
            marketValue += "0".equals(p.getAsString("112")) ? v : -v;
        }
        double equity = mBalance + marketValue;
        JSONObject m = new JSONObject();
        m.put("97", money(mBalance));
        m.put("93", money(mBalance - frozen - margin));
        m.put("98", money(mBalance - frozen - margin));
        m.put("101", money(frozen));
        m.put("111", money(margin));
        m.put("107", equity == 0 ? "0.00%" : String.format(Locale.US, "%.2f%%", margin * 100 / equity));
        m.put("1106", money(equity));
        m.put("1003", money(marketValue));
        JSONArray a = new JSONArray();
        a.add(m);
        return a;
    }

    /** One notice when margin in use passes the warning share of the equity. */
    private synchronized JSONArray riskNotices() {
        JSONArray a = new JSONArray();
        JSONObject m = (JSONObject) moneyRows().get(0);
        double equity = d(m.getAsString("1106"));
        double margin = d(m.getAsString("111"));
        if (equity > 0 && margin / equity >= mRiskWarnRate) {
            JSONObject n = new JSONObject();
            n.put("107", m.getAsString("107"));
            n.put("81", "您的账户风险度已达" + m.getAsString("107") + "，请注意控制风险");
            a.add(n);
        }
        return a;
    }

    private synchronized JSONArray positionRows() {
        JSONArray a = new JSONArray();
        for (JSONObject p : mPositions) {
            JSONObject c = mContracts.get(p.getAsString("63"));
            if (c == null) {
                continue;
            }
            int q = i(p.getAsString("135"));
            double now = lastPrice(c);
            double avg = d(p.getAsString("136"));
            boolean isLong = "0".equals(p.getAsString("112"));
            JSONObject r = new JSONObject();
            r.putAll(p);
            r.put("64", c.getAsString("64"));
            r.put("121", c.getAsString("121"));
            r.put("122", c.getAsString("122"));
            r.put("137", String.valueOf(Math.max(q - closeFrozen(p), 0)));
            r.put("280", price(now));
            r.put("518", money(now * q * multiplier()));
            r.put("141", money((isLong ? now - avg : avg - now) * q * multiplier()));
            r.put("152", money(!isLong && !"1".equals(p.getAsString("125")) ? marginPerContract(c) * (q - comboQty(p)) : 0));
            r.put("244", c.getAsString("244"));
            a.add(r);
        }
        return a;
    }

    private synchronized JSONArray orderRows(boolean cancellableOnly) {
        JSONArray a = new JSONArray();
        for (JSONObject w : mOrders) {
            if (cancellableOnly && !isOpen(w)) {
                continue;
            }
            a.add(orderRow(w));
        }
        return a;
    }

    private synchronized JSONObject orderRow(JSONObject w) {
        JSONObject r = new JSONObject();
        r.putAll(w);
        JSONObject c = mContracts.get(w.getAsString("63"));
        r.put("64", c == null ? "" : c.getAsString("64"));
        r.put("121", c == null ? "" : c.getAsString("121"));
        r.put("122", c == null ? "" : c.getAsString("122"));
        r.put("157", statusText(w.getAsString("156")));
        for (Object g : mGdzh) {
            if (((JSONObject) g).getAsString("54").equals(w.getAsString("54"))) {
                r.put("52", ((JSONObject) g).getAsString("52"));
            }
        }
        return r;
    }

    /** Order state push (56005): the rows of the orders whose state just changed. */
    private void push56005(int cid, List<JSONObject> changed) {
        JSONArray a = new JSONArray();
        for (JSONObject w : changed) {
            a.add(orderRow(w));
        }
        push(cid, 56005, reply("0", "", a));
    }

    private static String statusText(String st) {
        switch (st) {
            case ST_REPORTED:
                return "已报";
            case ST_PART:
                return "部分成交";
            case ST_FILLED:
                return "已成";
            case ST_CANCELLED:
                return "已撤";
            default:
                return "废单";
        }
    }

    private synchronized JSONArray fillRows() {
        JSONArray a = new JSONArray();
        for (JSONObject f : mFills) {
            JSONObject r = new JSONObject();
            r.putAll(f);
            JSONObject c = mContracts.get(f.getAsString("63"));
            r.put("64", c == null ? "" : c.getAsString("64"));
            r.put("115", money(d(f.getAsString("114")) * i(f.getAsString("113")) * multiplier()));
            a.add(r);
        }
        return a;
    }

    private synchronized JSONArray underlyingRows() {
        JSONArray a = new JSONArray();
        for (JSONObject u : mUnderlyings.values()) {
            JSONObject r = new JSONObject();
            r.put("54", u.getAsString("54"));
            r.put("63", u.getAsString("63"));
            r.put("64", u.getAsString("64"));
            r.put("135", u.getAsString("qty"));
            r.put("267", String.valueOf(i(u.getAsString("qty")) - i(u.getAsString("locked"))));
            r.put("268", String.valueOf(unlockable(u)));
            a.add(r);
        }
        return a;
    }

    /** Locked shares not backing a covered short position. */
    private int unlockable(JSONObject u) {
        int used = 0;
        for (JSONObject p : mPositions) {
            JSONObject c = mContracts.get(p.getAsString("63"));
            if ("1".equals(p.getAsString("125")) && c != null && u.getAsString("63").equals(c.getAsString("121"))) {
                used += i(p.getAsString("135")) * multiplier();
            }
        }
        return Math.max(i(u.getAsString("locked")) - used, 0);
    }

    /** The contract list (6018); its "280" is the margin one sell-open contract freezes, as the order page reads it. */
    private synchronized JSONArray contractRows() {
        JSONArray a = new JSONArray();
        for (JSONObject c : mContracts.values()) {
            JSONObject r = new JSONObject();
            r.putAll(c);
            r.put("280", money(marginPerContract(c)));
            a.add(r);
        }
        return a;
    }

    // ------------------------------------------------------------------ login

    /**
     * Checks account and password at once (a wrong one returns -1 with {"2":message} in errBuf);
     * on success returns the new cid and answers 6011 from the engine thread.
     */
    public synchronized int login(int owner, int recv, String loginType, String account, String pwd, byte[] errBuf, int errLen) {
        String msg = null;
        if (!mAccount.getAsString("loginType").equals(loginType)) {
            msg = "不支持的交易类型";
        } else if (!mAccount.getAsString("account").equals(account)) {
            msg = "资金账号不存在";
        } else if (!mAccount.getAsString("password").equals(pwd)) {
            msg = "交易密码错误";
        }
        if (msg != null) {
            JSONObject err = new JSONObject();
            err.put("1", "-1");
            err.put("2", msg);
            byte[] b = err.toJSONString().getBytes(StandardCharsets.UTF_8);
            if (errBuf != null) {
                System.arraycopy(b, 0, errBuf, 0, Math.min(b.length, Math.min(errLen, errBuf.length) - 1));
            }
            return -1;
        }
        final int cid = mNextCid++;
        String server = mLocator == null ? null : mLocator.currentServer(loginType);
        mSessions.put(cid, server == null ? "" : server);
        final int reqNo = mReqNo.incrementAndGet();
        JSONObject a = new JSONObject();
        a.put("51", mAccount.getAsString("account"));
        a.put("50", mAccount.getAsString("khh"));
        a.put("74", mAccount.getAsString("name"));
        a.put("4", mAccount.getAsString("session"));
        a.put("75", mTradeDate);
        a.put("76", mLastTradeDate);
        a.put("688", "0");
        a.put("89", mAccount.getAsString("riskVersion"));
        a.put("58", mAccount.getAsString("lastLogin"));
        a.put("7027", "0");
        a.put("7043", java.util.Base64.getEncoder().encodeToString(mAccount.getAsString("pushToken").getBytes(StandardCharsets.UTF_8)));
        JSONArray data = new JSONArray();
        data.add(a);
        final String json = reply("0", "登录成功", data);
        // the server answers after the login call has returned its cid
        final JSONArray notices = mPendingNotices;
        mPendingNotices = null;
        mExecutor.schedule(() -> {
            mCallback.DataAllReturn(MODULE_ID, cid, owner, recv, reqNo, 6011, 0, 1, json);
            if (notices != null && !notices.isEmpty()) {
                push(cid, 56003, reply("0", "", notices));
            }
        }, 30, TimeUnit.MILLISECONDS);
        return cid;
    }

    public synchronized void logout(int cid) {
        mSessions.remove(cid);
        mClosed.remove(cid);
    }

    /** The link of session cid closes: status 1707 (trade link off) is reported and its requests fail until it reconnects. */
    public synchronized void closeConnection(int cid) {
        if (mSessions.containsKey(cid) && mClosed.add(cid)) {
            mExecutor.execute(() -> mCallback.ModuleStatus(MODULE_ID, cid, 1707, error("交易连接已断开")));
        }
    }

    /** Reconnects the closed link of session cid, reported as 1708 (connecting) then 1709 (connected); -1 when it is not closed. */
    public synchronized int reconnect(int cid) {
        if (!mClosed.remove(cid)) {
            return -1;
        }
        mExecutor.execute(() -> {
            mCallback.ModuleStatus(MODULE_ID, cid, 1708, null);
            mCallback.ModuleStatus(MODULE_ID, cid, 1709, null);
        });
        return 0;
    }

    /** {"Count":n,"Accinfo":[{"CID","ServiceIP","Port"}]} of the sessions. */
    public synchronized String loginList() {
        JSONArray arr = new JSONArray();
        for (Map.Entry<Integer, String> e : mSessions.entrySet()) {
            JSONObject o = new JSONObject();
            o.put("CID", e.getKey());
            String s = e.getValue();
            int colon = s.lastIndexOf(':');
            o.put("ServiceIP", colon < 0 ? s : s.substring(0, colon));
            o.put("Port", colon < 0 ? "" : s.substring(colon + 1));
            arr.add(o);
        }
        JSONObject jo = new JSONObject();
        jo.put("Count", arr.size());
        jo.put("Accinfo", arr);
        return jo.toJSONString();
    }

    /** The engine's encrypted login fields (7043, 2062) are Base64 text. */
    public int decrypt(byte[] in, int inLen, byte[] out, int outLen) {
        try {
            byte[] plain = java.util.Base64.getDecoder().decode(new String(in, 0, inLen, StandardCharsets.UTF_8));
            int n = Math.min(plain.length, outLen - 1);
            System.arraycopy(plain, 0, out, 0, n);
            return n;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ requests

    /** Queues a request; the reply (same function number) comes from the engine thread. */
    public int request(int owner, int recv, int cid, int fn, String json) {
        final int reqNo = mReqNo.incrementAndGet();
        mExecutor.execute(() -> {
            JSONObject p = json == null || json.isEmpty() ? new JSONObject() : (JSONObject) JSONValue.parse(json);
            if (p == null) {
                p = new JSONObject();
            }
            if (!isSession(cid)) {
                mCallback.DataAllReturn(MODULE_ID, cid, owner, recv, reqNo, fn, -1, 1, error("未登录或连接已断开"));
                return;
            }
            handle(owner, recv, cid, reqNo, fn, p);
        });
        return reqNo;
    }

    private void answer(int owner, int recv, int cid, int reqNo, int fn, String json) {
        JSONObject jo = (JSONObject) JSONValue.parse(json);
        long err = Long.parseLong(jo.getAsString("1"));
        mCallback.DataAllReturn(fn == PbStubTradeEngine.FN_VERIFY ? MODULE_VERIFY : MODULE_ID, cid, owner, recv, reqNo, fn, err, 1, json);
    }

    private void push(int cid, int fn, String json) {
        mCallback.DataPush(MODULE_ID, cid, fn, 0, json);
    }

    private void push56004(int cid, String kind, JSONArray data) {
        JSONObject jo = new JSONObject();
        jo.put("1", "0");
        jo.put("2", "");
        jo.put("223", kind);
        jo.put("data", data);
        push(cid, 56004, jo.toJSONString());
    }

    /** Pushes everything that may have changed: money, non-trade orders, orders, fills, positions. */
    private void pushAll(int cid, boolean fillsChanged) {
        push(cid, 6012, reply("0", "", moneyRows()));
        push(cid, 6103, reply("0", "", rows(mNonTradeOrders)));
        push(cid, 6020, reply("0", "", orderRows(true)));
        push56004(cid, "1", orderRows(false));
        if (fillsChanged) {
            push56004(cid, "3", fillRows());
            push56004(cid, "5", positionRows());
        }
    }

    public static final int FN_VERIFY = 6099;

    private void handle(int owner, int recv, int cid, int reqNo, int fn, JSONObject p) {
        String out;
        switch (fn) {
            case 6012:
                out = reply("0", "", moneyRows());
                break;
            case 6014:
                out = reply("0", "", positionRows());
                break;
            case 6016:
                out = reply("0", "", fillRows());
                break;
            case 6018:
                out = reply("0", "", contractRows());
                break;
            case 6019:
                out = reply("0", "", orderRows(false));
                break;
            case 6020:
                out = reply("0", "", orderRows(true));
                break;
            case 6040:
                out = reply("0", "", rows(toList(mGdzh)));
                break;
            case 6103:
                synchronized (this) {
                    out = reply("0", "", rows(mNonTradeOrders));
                }
                break;
            case 6106:
                out = reply("0", "", underlyingRows());
                break;
            case 6021:
                answerOrder(owner, recv, cid, reqNo, p);
                return;
            case 6022:
                answerCancel(owner, recv, cid, reqNo, p);
                return;
            case 6044:
                out = maxQuantity(p);
                break;
            case 6104:
                out = lockableQuantity(p);
                break;
            case 6105:
                answerLock(owner, recv, cid, reqNo, p);
                return;
            case 6030:
                out = reply("0", "", rows(toList(mBanks)));
                break;
            case 6058:
                out = reply("0", "", rows(toList(mPermissions)));
                break;
            case 6054:
            {
                // settlement statement of the trade date confirmed (once)
                boolean again;
                synchronized (this) {
                    again = mTradeDate.equals(mJsdConfirmedDate);
                    mJsdConfirmedDate = mTradeDate;
                }
                JSONObject r = new JSONObject();
                r.put("75", mTradeDate);
                JSONArray a = new JSONArray();
                a.add(r);
                out = reply("0", again ? "结算单此前已确认" : "结算单已确认", a);
                break;
            }
            case 6108:
                // exercise assignments: the account has no exercise, so none is assigned
                out = reply("0", "", null);
                break;
            case 6092:
                out = reply("0", "", riskNotices());
                break;
            case FN_VERIFY: {
                JSONObject t = new JSONObject();
                t.put("75", mTradeDate);
                t.put("159", now());
                JSONArray a = new JSONArray();
                a.add(t);
                out = reply("0", "", a);
                break;
            }
            case 9004:
                out = reply("0", "", rows(toList(strategies())));
                break;
            case 9005:
                out = reply("0", "", comboRows());
                break;
            case 9009:
                out = reply("0", "", comboOrderRows());
                break;
            case 9006:
            case 9007:
            case 9008:
                answerCombo(owner, recv, cid, reqNo, fn, p);
                return;
            default:
                out = error("功能" + fn + "不支持");
                break;
        }
        answer(owner, recv, cid, reqNo, fn, out);
    }

    private static List<JSONObject> toList(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : a) {
            l.add((JSONObject) o);
        }
        return l;
    }

    // ------------------------------------------------------------------ orders

    private String checkOrder(JSONObject c, String mmlb, String kpbz, String covered, int qty, double prc, boolean market) {
        if (c == null) {
            return "合约不存在";
        }
        if (qty <= 0) {
            return "委托数量错误";
        }
        if (!market && prc <= 0) {
            return "委托价格错误";
        }
        double use = market ? lastPrice(c) : prc;
        if ("0".equals(kpbz)) {
            if ("0".equals(mmlb)) {
                if (use * qty * multiplier() + fee(qty) > available()) {
                    return "可用资金不足";
                }
            } else if ("1".equals(covered)) {
                JSONObject u = mUnderlyings.get(c.getAsString("121"));
                if (u == null || unlockable(u) < qty * multiplier()) {
                    return "备兑锁定证券不足";
                }
            } else if (marginPerContract(c) * qty + fee(qty) > available()) {
                return "可用保证金不足";
            }
        } else {
            JSONObject pos = findPosition(c.getAsString("63"), "1".equals(mmlb) ? "0" : "1", covered);
            if (pos == null || i(pos.getAsString("135")) - closeFrozen(pos) < qty) {
                return "可平仓数量不足";
            }
            if ("0".equals(mmlb) && use * qty * multiplier() + fee(qty) > available() + margin()) {
                return "可用资金不足";
            }
        }
        return null;
    }

    private void answerOrder(int owner, int recv, int cid, int reqNo, JSONObject p) {
        boolean filled;
        String orderNo;
        List<JSONObject> changed = new ArrayList<>();
        synchronized (this) {
            JSONObject c = mContracts.get(p.getAsString("63"));
            String mmlb = p.getAsString("112");
            String kpbz = p.getAsString("117");
            String covered = "1".equals(p.getAsString("125")) ? "1" : "0";
            String sjType = p.getAsString("40") == null ? "0" : p.getAsString("40");
            boolean market = !"0".equals(sjType);
            int qty = i(p.getAsString("130"));
            double prc = d(p.getAsString("129"));
            // single-leg close (Request_WTDBPC, "264" = "1"): the quantity leaves combination "781" first
            JSONObject z = null;
            for (JSONObject o : mCombos) {
                z = o.getAsString("781").equals(p.getAsString("781")) ? o : z;
            }
            String err = null;
            if ("1".equals(p.getAsString("264"))) {
                boolean shortLeg = z != null && c != null && "0".equals(mmlb) && "1".equals(kpbz)
                        && (c.getAsString("63").equals(z.getAsString("786")) && "1".equals(z.getAsString("766"))
                        || c.getAsString("63").equals(z.getAsString("787")) && "1".equals(z.getAsString("770")));
                err = z == null ? "组合不存在" : !shortLeg ? "合约不是组合的义务仓" : qty > i(z.getAsString("135")) ? "组合可用数量不足" : null;
                if (err == null) {
                    z.put("135", String.valueOf(i(z.getAsString("135")) - qty));
                    err = checkOrder(c, mmlb, kpbz, covered, qty, prc, market);
                    if (err != null) {
                        z.put("135", String.valueOf(i(z.getAsString("135")) + qty));
                    }
                }
            } else {
                err = checkOrder(c, mmlb, kpbz, covered, qty, prc, market);
            }
            if (err != null) {
                answer(owner, recv, cid, reqNo, 6021, error(err));
                return;
            }
            double now = lastPrice(c);
            JSONObject w = new JSONObject();
            orderNo = String.valueOf(mNextOrderNo++);
            w.put("65", orderNo);
            w.put("54", c.getAsString("54"));
            w.put("63", c.getAsString("63"));
            w.put("112", mmlb);
            w.put("117", kpbz);
            w.put("125", covered);
            w.put("40", sjType);
            w.put("129", price(market ? now : prc));
            w.put("130", String.valueOf(qty));
            w.put("113", "0");
            w.put("156", ST_REPORTED);
            w.put("159", now());
            w.put("160", mTradeDate);
            w.put("162", p.getAsString("162") == null ? "" : p.getAsString("162"));
            w.put("44", p.getAsString("44") == null ? "" : p.getAsString("44"));
            if ("1".equals(p.getAsString("264"))) {
                JSONObject s = strategy(z.getAsString("757"));
                w.put("264", "1");
                w.put("781", z.getAsString("781"));
                w.put("757", z.getAsString("757"));
                w.put("758", s == null ? "" : s.getAsString("758"));
            }
            mOrders.add(w);
            changed.add(w);
            int fills = mFills.size();
            // a resting opposite order of the account that the new one reaches trades with it first, at its price
            for (JSONObject o; pendingQty(w) > 0 && (o = restingMatch(w, market, prc)) != null; ) {
                int q = Math.min(pendingQty(w), pendingQty(o));
                String dealNo = String.valueOf(mNextFillNo++);
                changed.add(o);
                fill(o, c, d(o.getAsString("129")), q, dealNo);
                fill(w, c, d(o.getAsString("129")), q, dealNo);
            }
            if (pendingQty(w) > 0 && (market || ("0".equals(mmlb) ? prc >= now : prc <= now))) {
                fill(w, c, now, pendingQty(w), String.valueOf(mNextFillNo++));
            }
            filled = mFills.size() > fills;
        }
        JSONObject r = new JSONObject();
        r.put("65", orderNo);
        JSONArray data = new JSONArray();
        data.add(r);
        answer(owner, recv, cid, reqNo, 6021, reply("0", "委托已提交", data));
        pushAll(cid, filled);
        push56005(cid, changed);
    }

    /** The account's open order on the other side of w's contract that w's price reaches: best price, then oldest. */
    private JSONObject restingMatch(JSONObject w, boolean market, double prc) {
        boolean buy = "0".equals(w.getAsString("112"));
        JSONObject best = null;
        for (JSONObject o : mOrders) {
            double at = d(o.getAsString("129"));
            if (o != w && isOpen(o) && o.getAsString("63").equals(w.getAsString("63")) && buy != "0".equals(o.getAsString("112"))
                    && (market || (buy ? at <= prc : at >= prc))
                    && (best == null || (buy ? at < d(best.getAsString("129")) : at > d(best.getAsString("129"))))) {
                best = o;
            }
        }
        return best;
    }

    /** Fills q of an order at price under a deal number and books cash, position and fill. */
    private void fill(JSONObject w, JSONObject c, double prc, int q, String dealNo) {
        String mmlb = w.getAsString("112");
        String kpbz = w.getAsString("117");
        String covered = w.getAsString("125");
        double amount = prc * q * multiplier();
        mBalance += ("0".equals(mmlb) ? -amount : amount) - fee(q);
        if ("0".equals(kpbz)) {
            String dir = "0".equals(mmlb) ? "0" : "1";
            JSONObject pos = findPosition(c.getAsString("63"), dir, covered);
            if (pos == null) {
                pos = new JSONObject();
                pos.put("54", c.getAsString("54"));
                pos.put("63", c.getAsString("63"));
                pos.put("112", dir);
                pos.put("125", covered);
                pos.put("135", "0");
                pos.put("136", "0");
                pos.put("143", "0.00");
                mPositions.add(pos);
            }
            int old = i(pos.getAsString("135"));
            double avg = (d(pos.getAsString("136")) * old + prc * q) / (old + q);
            pos.put("135", String.valueOf(old + q));
            pos.put("136", price(avg));
        } else {
            JSONObject pos = findPosition(c.getAsString("63"), "1".equals(mmlb) ? "0" : "1", covered);
            int left = i(pos.getAsString("135")) - q;
            double avg = d(pos.getAsString("136"));
            double pl = ("1".equals(mmlb) ? prc - avg : avg - prc) * q * multiplier();
            pos.put("143", money(d(pos.getAsString("143")) + pl));
            pos.put("135", String.valueOf(left));
            if (left <= 0) {
                mPositions.remove(pos);
            }
        }
        w.put("113", String.valueOf(i(w.getAsString("113")) + q));
        w.put("156", pendingQty(w) > 0 ? ST_PART : ST_FILLED);
        JSONObject f = new JSONObject();
        f.put("650", dealNo);
        f.put("65", w.getAsString("65"));
        f.put("54", w.getAsString("54"));
        f.put("63", w.getAsString("63"));
        f.put("112", mmlb);
        f.put("117", kpbz);
        f.put("125", covered);
        f.put("113", String.valueOf(q));
        f.put("114", price(prc));
        f.put("116", now());
        mFills.add(f);
    }

    private void answerCancel(int owner, int recv, int cid, int reqNo, JSONObject p) {
        String msg = null;
        JSONObject w = null;
        synchronized (this) {
            for (JSONObject o : mOrders) {
                if (o.getAsString("65").equals(p.getAsString("65"))) {
                    w = o;
                }
            }
            if (w == null) {
                msg = "委托不存在";
            } else if (!isOpen(w)) {
                msg = "该委托" + statusText(w.getAsString("156")) + "，不能撤单";
            } else {
                w.put("156", ST_CANCELLED);
                // a single-leg close gives its unfilled quantity back to its combination
                for (JSONObject z : mCombos) {
                    if (z.getAsString("781").equals(w.getAsString("781"))) {
                        z.put("135", String.valueOf(i(z.getAsString("135")) + pendingQty(w)));
                    }
                }
            }
        }
        if (msg != null) {
            answer(owner, recv, cid, reqNo, 6022, error(msg));
            return;
        }
        JSONObject r = new JSONObject();
        r.put("65", p.getAsString("65"));
        JSONArray data = new JSONArray();
        data.add(r);
        answer(owner, recv, cid, reqNo, 6022, reply("0", "撤单已提交", data));
        pushAll(cid, false);
        push56005(cid, Collections.singletonList(w));
    }

    private synchronized String maxQuantity(JSONObject p) {
        JSONObject c = mContracts.get(p.getAsString("63"));
        if (c == null) {
            return error("合约不存在");
        }
        String mmlb = p.getAsString("112");
        String kpbz = p.getAsString("117");
        String covered = "1".equals(p.getAsString("125")) ? "1" : "0";
        boolean market = p.getAsString("40") != null && !"0".equals(p.getAsString("40"));
        double prc = market ? lastPrice(c) : d(p.getAsString("129"));
        int max;
        if ("1".equals(kpbz)) {
            JSONObject pos = findPosition(c.getAsString("63"), "1".equals(mmlb) ? "0" : "1", covered);
            max = pos == null ? 0 : Math.max(i(pos.getAsString("135")) - closeFrozen(pos), 0);
        } else if ("0".equals(mmlb)) {
            double per = prc * multiplier() + fee(1);
            max = per <= 0 ? 0 : (int) Math.floor(available() / per);
        } else if ("1".equals(covered)) {
            JSONObject u = mUnderlyings.get(c.getAsString("121"));
            max = u == null ? 0 : unlockable(u) / multiplier();
        } else {
            double per = marginPerContract(c) + fee(1);
            max = (int) Math.floor(available() / per);
        }
        JSONObject r = new JSONObject();
        r.put("250", String.valueOf(Math.max(max, 0)));
        JSONArray a = new JSONArray();
        a.add(r);
        return reply("0", "", a);
    }

    private synchronized String lockableQuantity(JSONObject p) {
        JSONObject u = mUnderlyings.get(p.getAsString("63"));
        if (u == null) {
            return error("证券不存在");
        }
        int n = "3".equals(p.getAsString("252")) ? i(u.getAsString("qty")) - i(u.getAsString("locked")) : unlockable(u);
        JSONObject r = new JSONObject();
        r.put("250", String.valueOf(n));
        JSONArray a = new JSONArray();
        a.add(r);
        return reply("0", "", a);
    }

    /** Lock ("252" = 3) or unlock (4) underlying shares for covered calls; done at once. */
    private void answerLock(int owner, int recv, int cid, int reqNo, JSONObject p) {
        String err = null;
        String orderNo = null;
        synchronized (this) {
            JSONObject u = mUnderlyings.get(p.getAsString("63"));
            int q = i(p.getAsString("130"));
            String kind = p.getAsString("252");
            if (u == null) {
                err = "证券不存在";
            } else if (q <= 0) {
                err = "委托数量错误";
            } else if ("3".equals(kind) && q > i(u.getAsString("qty")) - i(u.getAsString("locked"))) {
                err = "可锁定数量不足";
            } else if ("4".equals(kind) && q > unlockable(u)) {
                err = "可解锁数量不足";
            } else if (!"3".equals(kind) && !"4".equals(kind)) {
                err = "委托类别错误";
            } else {
                u.put("locked", String.valueOf(i(u.getAsString("locked")) + ("3".equals(kind) ? q : -q)));
                orderNo = String.valueOf(mNextOrderNo++);
                JSONObject w = new JSONObject();
                w.put("65", orderNo);
                w.put("54", u.getAsString("54"));
                w.put("63", u.getAsString("63"));
                w.put("64", u.getAsString("64"));
                w.put("261", kind);
                w.put("130", String.valueOf(q));
                w.put("113", String.valueOf(q));
                w.put("156", ST_FILLED);
                w.put("157", statusText(ST_FILLED));
                // the lock/unlock order list reads its time as hh:mm:ss
                w.put("159", new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()));
                w.put("160", mTradeDate);
                mNonTradeOrders.add(w);
            }
        }
        if (err != null) {
            answer(owner, recv, cid, reqNo, 6105, error(err));
            return;
        }
        JSONObject r = new JSONObject();
        r.put("65", orderNo);
        JSONArray a = new JSONArray();
        a.add(r);
        answer(owner, recv, cid, reqNo, 6105, reply("0", "", a));
        push(cid, 6103, reply("0", "", rows(mNonTradeOrders)));
        push56004(cid, "3", fillRows());
    }

    // ------------------------------------------------------------------ combined strategies (9004-9009)

    // combinations built (9006): 781 id, 54, 757, legs 786/787 with types 766/770, 135 quantity
    private final List<JSONObject> mCombos = new ArrayList<>();
    // combination requests done today (9009): builds, unwinds and covered switches
    private final List<JSONObject> mComboOrders = new ArrayList<>();
    private int mNextComboNo = 1;
    private JSONArray mStrategies;

    /**
     * The strategy list of the data file (9004). Besides the app's fields (757, 758, 766/770 leg types
     * "0" long "1" short) a two-leg row gives its rule, which the engine checks and the app's pair
     * filter reads: "legs" the call/put kinds of leg 1 and 2, "strikes" how leg 1's strike compares
     * with leg 2's; and "margin" the engine's margin rule.
     */
    private synchronized JSONArray strategies() {
        if (mStrategies == null) {
            mStrategies = (JSONArray) readJson("trade_account.json").get("strategies");
        }
        return mStrategies;
    }

    private JSONObject strategy(String code) {
        for (Object o : strategies()) {
            if (((JSONObject) o).getAsString("757").equals(code)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Quantity of a (non-covered) position that is a leg of combinations. */
    private int comboQty(JSONObject p) {
        int q = 0;
        for (JSONObject z : mCombos) {
            for (int leg = 0; leg < 2; leg++) {
                if (p.getAsString("63").equals(z.getAsString(leg == 0 ? "786" : "787")) && "0".equals(p.getAsString("125"))
                        && p.getAsString("112").equals(z.getAsString(leg == 0 ? "766" : "770"))) {
                    q += i(z.getAsString("135"));
                }
            }
        }
        return q;
    }

    /**
     * Margin of one unit of a combination, in place of the legs' own margin (the legs' short margin
     * is no longer charged): "spread" (credit spreads: bull put, bear call) charges the strike
     * difference x multiplier, the most the spread can lose; "short" (short straddle / strangle)
     * charges the higher of the two short legs' margins plus the other leg's price x multiplier;
     * "0" (debit spreads: bull call, bear put) charges nothing, the long leg covers the short one.
     */
    private double comboUnitMargin(JSONObject z) {
        JSONObject s = strategy(z.getAsString("757"));
        JSONObject c1 = mContracts.get(z.getAsString("786"));
        JSONObject c2 = mContracts.get(z.getAsString("787"));
        String rule = s == null ? "" : s.getAsString("margin");
        if ("spread".equals(rule)) {
            return Math.abs(d(c1.getAsString("strike")) - d(c2.getAsString("strike"))) * multiplier();
        }
        if ("short".equals(rule)) {
            double m1 = marginPerContract(c1);
            double m2 = marginPerContract(c2);
            return m1 >= m2 ? m1 + d(c2.getAsString("280")) * multiplier() : m2 + d(c1.getAsString("280")) * multiplier();
        }
        return 0;
    }

    private double comboMargin() {
        double m = 0;
        for (JSONObject z : mCombos) {
            m += comboUnitMargin(z) * i(z.getAsString("135"));
        }
        return m;
    }

    private synchronized JSONArray comboRows() {
        JSONArray a = new JSONArray();
        for (JSONObject z : mCombos) {
            JSONObject r = new JSONObject();
            r.putAll(z);
            JSONObject s = strategy(z.getAsString("757"));
            r.put("758", s == null ? "" : s.getAsString("758"));
            r.put("137", z.getAsString("135"));
            r.put("125", "0");
            r.put("783", money(comboUnitMargin(z) * i(z.getAsString("135"))));
            a.add(r);
        }
        return a;
    }

    private synchronized JSONArray comboOrderRows() {
        JSONArray a = rows(mComboOrders);
        for (Object o : a) {
            ((JSONObject) o).put("157", statusText(((JSONObject) o).getAsString("156")));
        }
        return a;
    }

    /** Whether two contracts fit a two-leg strategy's rule ("legs" kinds, "strikes" order). */
    private static boolean fitsRule(JSONObject s, JSONObject c1, JSONObject c2) {
        String legs = s.getAsString("legs");
        String cmp = s.getAsString("strikes");
        if (c1 == null || c2 == null || c1 == c2 || legs == null || cmp == null
                || !c1.getAsString("121").equals(c2.getAsString("121")) || !c1.getAsString("expiry").equals(c2.getAsString("expiry"))
                || !legs.equals(c1.getAsString("cp") + c2.getAsString("cp"))) {
            return false;
        }
        int c = Double.compare(d(c1.getAsString("strike")), d(c2.getAsString("strike")));
        return "<".equals(cmp) ? c < 0 : ">".equals(cmp) ? c > 0 : c == 0;
    }

    /** Free quantity of a position: held minus pending closes and combinations. */
    private int free(JSONObject p) {
        return p == null ? 0 : i(p.getAsString("135")) - closeFrozen(p);
    }

    /** Moves qty of a short position p to its covered (to "1") or ordinary (to "0") form. */
    private void switchCovered(JSONObject p, String to, int qty) {
        JSONObject t = findPosition(p.getAsString("63"), "1", to);
        if (t == null) {
            t = new JSONObject();
            t.putAll(p);
            t.put("125", to);
            t.put("135", "0");
            t.put("143", "0.00");
            mPositions.add(t);
        }
        t.put("135", String.valueOf(i(t.getAsString("135")) + qty));
        p.put("135", String.valueOf(i(p.getAsString("135")) - qty));
        if (i(p.getAsString("135")) <= 0) {
            mPositions.remove(p);
        }
    }

    /** Build (9006), unwind (9007) or covered switch (9008); done at once and listed in 9009. */
    private void answerCombo(int owner, int recv, int cid, int reqNo, int fn, JSONObject p) {
        String err = null;
        JSONObject done = new JSONObject();
        synchronized (this) {
            int qty = i(p.getAsString("130"));
            String code = p.getAsString("757") == null ? "" : p.getAsString("757");
            JSONObject s = strategy(code);
            JSONObject z = null;
            if (fn == 9007) {
                for (JSONObject o : mCombos) {
                    z = o.getAsString("781").equals(p.getAsString("781")) ? o : z;
                }
            }
            if (s == null && fn != 9007) {
                err = "组合策略不存在";
            } else if (qty <= 0) {
                err = "委托数量错误";
            } else if (fn == 9006) {
                boolean fits = fitsRule(s, mContracts.get(p.getAsString("786")), mContracts.get(p.getAsString("787")));
                JSONObject p1 = fits ? findPosition(p.getAsString("786"), s.getAsString("766"), "0") : null;
                JSONObject p2 = fits ? findPosition(p.getAsString("787"), s.getAsString("770"), "0") : null;
                if (!fits) {
                    err = "成分合约不符合" + s.getAsString("758") + "的规则";
                } else if (free(p1) < qty || free(p2) < qty) {
                    err = "成分合约可用数量不足";
                } else {
                    z = new JSONObject();
                    z.put("781", String.format(Locale.US, "ZH%04d", mNextComboNo++));
                    z.put("54", p1.getAsString("54"));
                    z.put("757", code);
                    z.put("786", p1.getAsString("63"));
                    z.put("787", p2.getAsString("63"));
                    z.put("766", s.getAsString("766"));
                    z.put("770", s.getAsString("770"));
                    z.put("135", String.valueOf(qty));
                    mCombos.add(z);
                }
            } else if (fn == 9007) {
                if (z == null) {
                    err = "组合不存在";
                } else if (qty > i(z.getAsString("135"))) {
                    err = "组合可用数量不足";
                } else {
                    z.put("135", String.valueOf(i(z.getAsString("135")) - qty));
                    if (i(z.getAsString("135")) <= 0) {
                        mCombos.remove(z);
                    }
                }
            } else {
                // ZBD ordinary short call -> covered (locked underlying needed); ZXJ back (margin needed)
                boolean toCovered = "ZBD".equals(code);
                JSONObject pos = findPosition(String.valueOf(p.getAsString("786")), "1", toCovered ? "0" : "1");
                JSONObject c = pos == null ? null : mContracts.get(pos.getAsString("63"));
                JSONObject u = c == null ? null : mUnderlyings.get(c.getAsString("121"));
                if (!"ZBD".equals(code) && !"ZXJ".equals(code)) {
                    err = "组合策略不存在";
                } else if (free(pos) < qty || !"C".equals(c.getAsString("cp"))) {
                    err = "可转换数量不足";
                } else if (toCovered && (u == null || unlockable(u) < qty * multiplier())) {
                    err = "备兑锁定证券不足";
                } else if (!toCovered && marginPerContract(c) * qty > available()) {
                    err = "可用保证金不足";
                } else {
                    switchCovered(pos, toCovered ? "1" : "0", qty);
                    z = new JSONObject();
                    z.put("54", pos.getAsString("54"));
                    z.put("757", code);
                    z.put("786", pos.getAsString("63"));
                    z.put("766", "1");
                }
            }
            if (err == null) {
                done.put("65", String.valueOf(mNextOrderNo++));
                done.put("54", z.getAsString("54"));
                done.put("757", z.getAsString("757"));
                done.put("758", s == null ? "" : s.getAsString("758"));
                done.put("781", z.getAsString("781") == null ? "" : z.getAsString("781"));
                done.put("784", fn == 9007 ? "1" : "0");
                for (String k : new String[]{"786", "787", "766", "770"}) {
                    done.put(k, z.getAsString(k) == null ? "" : z.getAsString(k));
                }
                done.put("130", String.valueOf(qty));
                done.put("156", ST_FILLED);
                done.put("159", now());
                done.put("160", mTradeDate);
                mComboOrders.add(done);
            }
        }
        if (err != null) {
            answer(owner, recv, cid, reqNo, fn, error(err));
            return;
        }
        JSONArray a = new JSONArray();
        a.add(done);
        answer(owner, recv, cid, reqNo, fn, reply("0", "委托已提交", a));
        pushAll(cid, true);
    }

    /** Full resync: every list is pushed again (request number returned, no reply). */
    public int sync(int cid) {
        int reqNo = mReqNo.incrementAndGet();
        mExecutor.execute(() -> {
            if (isSession(cid)) {
                pushAll(cid, true);
            }
        });
        return reqNo;
    }

    /** Incremental query of one list ({"3":function}): 6020 or 6016 pushed again, else everything. */
    public int increQuery(int cid, String json) {
        int reqNo = mReqNo.incrementAndGet();
        JSONObject p = (JSONObject) JSONValue.parse(json == null ? "{}" : json);
        final int which = p == null ? 0 : i(p.getAsString("3"));
        mExecutor.execute(() -> {
            if (!isSession(cid)) {
                return;
            }
            if (which == 6020) {
                push(cid, 6020, reply("0", "", orderRows(true)));
            } else if (which == 6016) {
                push(cid, 6016, reply("0", "", fillRows()));
            } else {
                pushAll(cid, true);
            }
        });
        return reqNo;
    }

    /** Contract list asked by the login of type 8, answered as push 6018. */
    public int pushContracts(int cid) {
        int reqNo = mReqNo.incrementAndGet();
        mExecutor.execute(() -> {
            if (isSession(cid)) {
                push(cid, 6018, reply("0", "", contractRows()));
            }
        });
        return reqNo;
    }

    private synchronized boolean isSession(int cid) {
        return mSessions.containsKey(cid) && !mClosed.contains(cid);
    }
}
