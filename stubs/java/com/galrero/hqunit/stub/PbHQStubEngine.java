// Stand-in for the native market-data engine and its server: answers PbHQService from stubs/hq_market.json, computing every reply from the day's ticks and bars.
package com.galrero.hqunit.stub;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.settings.address.PbAddressUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The market of the data file is replayed from its "replayFrom" time: every pushIntervalMs the clock moves
 * one minute on, up to the close, and the subscribed contracts whose quote changed are pushed (fn 16).
 * Requests return a request number at once and are answered on the engine's own thread. The server is one
 * of the "sites" of the data file; a chosen site the data doesn't name fails (status 21) and the engine
 * connects to a site of its own choice.
 */
public class PbHQStubEngine {
    public static final int MODULE_ID = 90000;
    private static final int CLOSE = 150000;
    /** Group flag of stocks in the markets of the data file (1 = indexes). */
    private static final int STOCK_FLAG = 2;
    private static final int VIX_MARKET = 1010;

    private final PbModuleCallbackInterface mCallback;
    private final ScheduledExecutorService mExecutor;
    private ScheduledFuture<?> mClockTask;
    private int mNextReqNo = 1;
    private boolean mConnected;
    private String mAccount = "";
    private String mPassword = "";
    private int mServer = -1;
    private String mServerAddress;
    private int mClock;

    private int mTradeDate;
    private int mReplayFrom;
    private int mPushInterval;
    private final JSONArray mAccounts;
    private final JSONArray mMarkets;
    private final JSONObject mGeneral;
    private final JSONArray mBaseInfo;
    private final JSONArray mSites;
    private final JSONObject mRankRanges;
    private final LinkedHashMap<String, Contract> mContracts = new LinkedHashMap<String, Contract>();
    private final HashMap<Integer, Set<String>> mSubscriptions = new HashMap<Integer, Set<String>>();
    private final HashMap<String, Integer> mPushedTickCount = new HashMap<String, Integer>();

    static class Contract {
        JSONObject info;
        short market;
        String code;
        int group;
        int rate;
        int multiplier;
        int preClose;
        int preSettle;
        JSONObject option;
        final ArrayList<int[]> ticks = new ArrayList<int[]>();   // time hhmmss, price, volume, oi, direction
        final ArrayList<long[]> days = new ArrayList<long[]>();  // date, open, high, low, close, volume, amount, oi
        final TreeMap<Integer, ArrayList<int[]>> dayTicks = new TreeMap<Integer, ArrayList<int[]>>(); // earlier days' ticks
    }

    /** The running engine: the exchange whose prices the trade stand-in fills orders at. */
    private static volatile PbHQStubEngine sRunning;

    /** Last price of a contract (any market) at the replay clock; 0 when no engine runs or the code is unknown. */
    public static double lastPrice(String code) {
        PbHQStubEngine e = sRunning;
        if (e == null) {
            return 0;
        }
        synchronized (e) {
            for (Contract c : e.mContracts.values()) {
                if (c.code.equals(code)) {
                    return (double) e.last(c) / c.rate;
                }
            }
        }
        return 0;
    }

    public PbHQStubEngine(PbModuleCallbackInterface callback) {
        sRunning = this;
        mCallback = callback;
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "PbHQStubEngine");
            t.setDaemon(true);
            return t;
        });
        mExecutor = executor;
        JSONObject data = load();
        mTradeDate = toInt(data.get("tradeDate"));
        mReplayFrom = toInt(data.get("replayFrom"));
        mPushInterval = toInt(data.get("pushIntervalMs"));
        mAccounts = (JSONArray) data.get("accounts");
        mMarkets = (JSONArray) data.get("markets");
        mGeneral = (JSONObject) data.get("general");
        mBaseInfo = (JSONArray) data.get("baseInfo");
        mSites = (JSONArray) data.get("sites");
        mRankRanges = (JSONObject) data.get("rankRanges");
        for (Object o : (JSONArray) data.get("contracts")) {
            JSONObject c = (JSONObject) o;
            Contract ct = new Contract();
            ct.info = c;
            ct.market = (short) toInt(c.get("market"));
            ct.code = c.getAsString("code");
            ct.group = toInt(c.get("group"));
            ct.rate = toInt(c.get("rate"));
            ct.multiplier = toInt(c.get("multiplier"));
            ct.preClose = toInt(c.get("preClose"));
            ct.preSettle = toInt(c.get("preSettle"));
            ct.option = (JSONObject) c.get("option");
            readTicks((JSONArray) c.get("ticks"), ct.ticks);
            JSONObject dayTicks = (JSONObject) c.get("dayTicks");
            if (dayTicks != null) {
                for (Map.Entry<String, Object> e : dayTicks.entrySet()) {
                    ArrayList<int[]> list = new ArrayList<int[]>();
                    readTicks((JSONArray) e.getValue(), list);
                    ct.dayTicks.put(Integer.parseInt(e.getKey()), list);
                }
            }
            for (Object d : (JSONArray) c.get("days")) {
                String[] f = d.toString().split(",");
                long[] bar = new long[8];
                for (int i = 0; i < 8; i++) {
                    bar[i] = Long.parseLong(f[i]);
                }
                ct.days.add(bar);
            }
            mContracts.put(key(ct.market, ct.code), ct);
        }
    }

    private static void readTicks(JSONArray src, ArrayList<int[]> out) {
        for (Object t : src) {
            String[] f = t.toString().split(",");
            out.add(new int[]{Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                    Integer.parseInt(f[3]), Integer.parseInt(f[4])});
        }
    }

    private JSONObject load() {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("stubs/hq_market.json")) {
            return (JSONObject) JSONValue.parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in HQ data missing", e);
        }
    }

    // ---------------------------------------------------------------- connection

    /** Logs in (empty account = anonymous) and reports statuses 2, 3, 4, 5, 20, or 1 when refused. */
    public synchronized int login(String account, String password) {
        mAccount = account == null ? "" : account;
        mPassword = password == null ? "" : password;
        connect();
        return 0;
    }

    public synchronized int reconnect() {
        connect();
        return 0;
    }

    /** index: position in the app's HQ site list (the configured sites, then the ones added by hand), -1 automatic. */
    public synchronized void setServer(int index) {
        mServer = index;
        ArrayList<String> sites = PbAddressUtils.getHqServerAddresses();
        mServerAddress = index >= 0 && index < sites.size() ? sites.get(index) : null;
    }

    public synchronized int disconnect() {
        if (mConnected) {
            mConnected = false;
            stopClock();
            final JSONObject err = new JSONObject();
            err.put("ErrID", "0");
            err.put("Error", "行情连接已断开");
            mExecutor.execute(() -> mCallback.ModuleStatus(MODULE_ID, 0, 1, err.toJSONString()));
        }
        return 0;
    }

    public synchronized int checkActive() {
        return mConnected ? Math.max(mServer, 0) : -1;
    }

    /** Each connection replays the day again from "replayFrom". */
    private void connect() {
        stopClock();
        mConnected = false;
        mClock = mReplayFrom;
        final boolean siteFails = mServer >= 0 && (mServerAddress == null || !mSites.contains(mServerAddress));
        if (siteFails) {
            mServer = -1;
        }
        mExecutor.execute(() -> {
            mCallback.ModuleStatus(MODULE_ID, 0, 2, null);
            if (siteFails) {
                mCallback.ModuleStatus(MODULE_ID, 0, 21, null);
            }
            String error = checkAccount();
            if (error != null) {
                JSONObject err = new JSONObject();
                err.put("ErrID", error.substring(0, 5));
                err.put("Error", error.substring(6));
                mCallback.ModuleStatus(MODULE_ID, 0, 1, err.toJSONString());
                return;
            }
            synchronized (PbHQStubEngine.this) {
                mConnected = true;
            }
            JSONObject markets = new JSONObject();
            JSONArray ids = new JSONArray();
            for (Object m : mMarkets) {
                ids.add(toInt(((JSONObject) m).get("id")));
            }
            markets.put("Markets", ids);
            mCallback.ModuleStatus(MODULE_ID, 0, 3, null);
            mCallback.ModuleStatus(MODULE_ID, 0, 4, markets.toJSONString());
            mCallback.ModuleStatus(MODULE_ID, 0, 5, markets.toJSONString());
            mCallback.ModuleStatus(MODULE_ID, 0, 20, markets.toJSONString());
            startClock();
        });
    }

    /** null when the account may log in, else "ErrID|text". */
    private String checkAccount() {
        if (mAccount.isEmpty()) {
            return null;
        }
        for (Object o : mAccounts) {
            JSONObject a = (JSONObject) o;
            if (mAccount.equals(a.getAsString("account"))) {
                if (!mPassword.equals(a.getAsString("password"))) {
                    return "-1101|密码不正确";
                }
                return Boolean.TRUE.equals(a.get("expired")) ? "-1103|用户已到期" : null;
            }
        }
        return "-1100|用户不存在";
    }

    private void startClock() {
        if (mPushInterval > 0 && mClock < CLOSE) {
            mClockTask = mExecutor.scheduleAtFixedRate(this::advanceClock, mPushInterval, mPushInterval,
                    TimeUnit.MILLISECONDS);
        }
    }

    private void stopClock() {
        if (mClockTask != null) {
            mClockTask.cancel(false);
            mClockTask = null;
        }
    }

    /** One minute of the day passes: subscribed contracts with new ticks are pushed. */
    private void advanceClock() {
        JSONArray quotes = new JSONArray();
        synchronized (this) {
            if (!mConnected) {
                return;
            }
            int s = toSeconds(mClock) + 60;
            mClock = Math.min(CLOSE, (s / 3600) * 10000 + (s / 60 % 60) * 100 + s % 60);
            Set<String> all = new LinkedHashSet<String>();
            for (Set<String> set : mSubscriptions.values()) {
                all.addAll(set);
            }
            for (String k : all) {
                Contract c = mContracts.get(k);
                int n = tickCount(c);
                Integer pushed = mPushedTickCount.get(k);
                if (pushed == null || pushed != n) {
                    mPushedTickCount.put(k, n);
                    quotes.add(quote(c));
                }
            }
            if (mClock >= CLOSE) {
                stopClock();
            }
        }
        if (!quotes.isEmpty()) {
            JSONObject push = new JSONObject();
            push.put("Data", quotes);
            mCallback.DataPush(MODULE_ID, 0, 16, 0, push.toJSONString());
        }
    }

    // ---------------------------------------------------------------- requests

    interface Reply {
        JSONObject make();
    }

    /** A server's round trip: the app records a request's number only after sending it. */
    private static final int LATENCY_MS = 30;

    /** Answers fn with the reply made on the engine thread after a round trip; -1 when not connected. */
    private synchronized int request(final int owner, final int recv, final int fn, final Reply reply) {
        if (!mConnected) {
            return -1;
        }
        final int reqNo = mNextReqNo++;
        mExecutor.schedule(() -> {
            JSONObject json;
            synchronized (PbHQStubEngine.this) {
                json = reply.make();
            }
            long err = 0;
            if (json.containsKey("ErrID")) {
                err = toInt(json.get("ErrID"));
            }
            mCallback.DataAllReturn(MODULE_ID, 0, owner, recv, reqNo, fn, err, 1, json.toJSONString());
        }, LATENCY_MS, TimeUnit.MILLISECONDS);
        return reqNo;
    }

    public synchronized int subscribe(int owner, String param) {
        if (!mConnected) {
            return -1;
        }
        Set<String> set = new LinkedHashSet<String>();
        JSONArray quotes = new JSONArray();
        for (Object o : array(obj(param).get("1"))) {
            JSONObject item = (JSONObject) o;
            String k = key((short) toInt(item.get("2")), item.getAsString("3"));
            Contract c = mContracts.get(k);
            if (c != null) {
                set.add(k);
                mPushedTickCount.put(k, tickCount(c));
                quotes.add(quote(c));
            }
        }
        mSubscriptions.put(owner, set);
        final JSONObject push = new JSONObject();
        push.put("Data", quotes);
        int reqNo = mNextReqNo++;
        if (!quotes.isEmpty()) {
            mExecutor.execute(() -> mCallback.DataPush(MODULE_ID, 0, 10, 0, push.toJSONString()));
        }
        return reqNo;
    }

    public synchronized int unsubscribe(int owner) {
        mSubscriptions.remove(owner);
        return 0;
    }

    public int queryQuotation(int owner, int recv, final String param) {
        return request(owner, recv, 10, () -> {
            JSONArray quotes = new JSONArray();
            for (Object o : array(obj(param).get("2"))) {
                JSONObject item = (JSONObject) o;
                short market = (short) toInt(item.get("3"));
                String code = item.getAsString("4");
                for (Contract c : mContracts.values()) {
                    if (c.market == market && (code == null || code.equals(c.code))) {
                        quotes.add(quote(c));
                    }
                }
            }
            return data(quotes);
        });
    }

    /** type 2: stock fundamentals of the listed contracts; type 5: option terms of the listed markets. */
    public int queryBaseData(int owner, int recv, final int type, final String param) {
        return request(owner, recv, type, () -> {
            JSONArray out = new JSONArray();
            for (Object o : array(obj(param).get("2"))) {
                JSONObject item = (JSONObject) o;
                String market = item.getAsString("3");
                String code = item.getAsString("4");
                if (type == 2) {
                    for (Object b : mBaseInfo) {
                        JSONObject info = (JSONObject) b;
                        if (info.getAsString("10").equals(code) && info.getAsString("11").equals(market)) {
                            out.add(info);
                        }
                    }
                } else if (type == 5) {
                    for (Contract c : mContracts.values()) {
                        if (c.option != null && c.market == toInt(market)) {
                            JSONObject r = new JSONObject();
                            r.put("10", c.code);
                            r.put("11", String.valueOf(c.market));
                            r.put("60", c.option.getAsString("underCode"));
                            r.put("61", c.option.getAsString("underMarket"));
                            r.put("62", c.option.getAsString("strike"));
                            r.put("63", c.option.getAsString("cp"));
                            r.put("64", c.option.getAsString("unit"));
                            r.put("65", c.option.getAsString("expiry"));
                            out.add(r);
                        }
                    }
                }
            }
            return data(out);
        });
    }

    /** type 17: each market's trade date and status; any other type (999): the general parameters. */
    public int queryGeneralData(int owner, int recv, final int type, String param) {
        return request(owner, recv, type, () -> {
            JSONArray out = new JSONArray();
            if (type == 17) {
                for (Object o : mMarkets) {
                    JSONObject m = new JSONObject();
                    m.put("11", String.valueOf(toInt(((JSONObject) o).get("id"))));
                    m.put("20", String.valueOf(mTradeDate));
                    m.put("37", mClock >= CLOSE ? "E" : "T");
                    out.add(m);
                }
            } else {
                out.add(mGeneral);
            }
            return data(out);
        });
    }

    /** The data file has no block files to hand out: answered as an error. */
    public int queryConfigFile(int owner, int recv, final String block) {
        return request(owner, recv, 11927552, () -> {
            JSONObject r = new JSONObject();
            r.put("ErrID", "-1");
            r.put("Error", "no config file " + block);
            return r;
        });
    }

    public int queryNameTable(int owner, int recv, final short market) {
        return request(owner, recv, 15, () -> {
            JSONArray out = new JSONArray();
            JSONObject m = new JSONObject();
            m.put("11", String.valueOf(market));
            out.add(m);
            return data(out);
        });
    }

    /**
     * Trend of today up to the clock (see minuteIndex), or with "5" "1" the day "8" trade days before the day
     * "4" ("0" = today): today's or one of the earlier days of the data, each point with its day's previous close
     * ("23"); "NoMoreData" when the data holds none.
     */
    public int queryTrend(int owner, int recv, final short market, final String code, final String param) {
        return request(owner, recv, 11, () -> {
            Contract c = mContracts.get(key(market, code));
            JSONObject p = obj(param);
            JSONObject r = new JSONObject();
            int date = mTradeDate;
            if (c != null && "1".equals(p.getAsString("5"))) {
                ArrayList<Integer> dates = new ArrayList<Integer>(c.dayTicks.keySet());
                dates.add(mTradeDate);
                int from = dates.indexOf(toInt(p.get("4")) == 0 ? mTradeDate : toInt(p.get("4")));
                int at = from - toInt(p.get("8"));
                date = from >= 0 && at >= 0 && at < dates.size() ? dates.get(at) : 0;
            }
            if (c == null || date == 0) {
                r.put("Data", new JSONArray());
                r.put("NoMoreData", "1");
                return r;
            }
            JSONArray out = new JSONArray();
            long preClose = date == mTradeDate ? c.preClose : preClose(c, date);
            for (long[] m : date == mTradeDate ? minutes(c) : dayMinutes(c, date)) {
                JSONObject t = new JSONObject();
                t.put("20", String.valueOf(date));
                t.put("23", String.valueOf(preClose));
                t.put("21", String.valueOf(m[0]));
                t.put("25", String.valueOf(m[1]));
                t.put("26", String.valueOf(m[2]));
                t.put("27", String.valueOf(m[3]));
                t.put("29", String.valueOf(m[4]));
                t.put("31", String.valueOf(m[5]));
                t.put("32", String.valueOf(m[6]));
                t.put("33", String.valueOf(m[7]));
                t.put("30", String.valueOf(m[8]));
                out.add(t);
            }
            r.put("10", c.code);
            r.put("11", String.valueOf(c.market));
            r.put("Data", out);
            return r;
        });
    }

    /** freq 0 day, 5 week, 6 month (from the file's days plus today), 1/2/3 = 1/5/60-minute bars of the days before today. */
    public int queryHistory(int owner, int recv, final short market, final String code, final int freq, final String param) {
        android.util.Log.d("PbHQStubEngine", "history " + market + "/" + code + " freq " + freq + " " + param);
        return request(owner, recv, 13, () -> {
            Contract c = mContracts.get(key(market, code));
            JSONObject p = obj(param);
            int beforeDate = toInt(p.get("7"));
            int beforeTime = toInt(p.get("8"));
            int count = toInt(p.get("9"));
            List<long[]> bars = c == null ? new ArrayList<long[]>() : bars(c, freq);
            JSONArray out = new JSONArray();
            int end = bars.size();
            if (beforeDate > 0) {
                end = 0;
                while (end < bars.size() && (bars.get(end)[0] < beforeDate
                        || (bars.get(end)[0] == beforeDate && freq >= 1 && freq <= 3 && bars.get(end)[1] < beforeTime))) {
                    end++;
                }
            }
            for (int i = Math.max(0, end - (count > 0 ? count : end)); i < end; i++) {
                long[] b = bars.get(i);
                JSONObject k = new JSONObject();
                k.put("20", String.valueOf(b[0]));
                k.put("21", String.valueOf(b[1]));
                k.put("25", String.valueOf(b[2]));
                k.put("26", String.valueOf(b[3]));
                k.put("27", String.valueOf(b[4]));
                k.put("29", String.valueOf(b[5]));
                k.put("31", String.valueOf(b[6]));
                k.put("32", String.valueOf(b[7]));
                k.put("33", String.valueOf(b[8]));
                k.put("28", String.valueOf(b[5]));
                out.add(k);
            }
            JSONObject r = data(out);
            r.put("10", code);
            r.put("11", String.valueOf(market));
            return r;
        });
    }

    /** The day's ticks up to the clock, oldest first ("4" -1 = from the latest, "5" = count). */
    public int queryTick(int owner, int recv, final short market, final String code, final String param) {
        return request(owner, recv, 12, () -> {
            Contract c = mContracts.get(key(market, code));
            int count = toInt(obj(param).get("5"));
            JSONArray out = new JSONArray();
            if (c != null) {
                int n = tickCount(c);
                long total = 0;
                int first = count > 0 ? Math.max(0, n - count) : 0;
                for (int i = 0; i < n; i++) {
                    int[] t = c.ticks.get(i);
                    total += t[2];
                    if (i >= first) {
                        JSONObject d = new JSONObject();
                        d.put("21", String.valueOf(t[0]));
                        d.put("29", String.valueOf(t[1]));
                        d.put("31", String.valueOf(t[2]));
                        d.put("33", String.valueOf(t[3]));
                        d.put("35", String.valueOf(t[4]));
                        d.put("36", String.valueOf(total));
                        out.add(d);
                    }
                }
            }
            JSONObject r = data(out);
            r.put("10", code);
            r.put("11", String.valueOf(market));
            return r;
        });
    }

    /**
     * Stocks of the rank range's market ("rankRanges" of the data file) ranked by change (sortType 0 rising first,
     * else falling first).
     */
    public int queryContractRank(int owner, int recv, final int rankMarket, final int sortType, final String param) {
        return request(owner, recv, 22, () -> {
            int count = toInt(obj(param).get("5"));
            int market = toInt(mRankRanges.get(String.valueOf(rankMarket)));
            ArrayList<Contract> stocks = new ArrayList<Contract>();
            for (Contract c : mContracts.values()) {
                if (c.market == market && groupFlag(c.market, c.group) == STOCK_FLAG) {
                    stocks.add(c);
                }
            }
            final HashMap<Contract, Float> change = new HashMap<Contract, Float>();
            for (Contract c : stocks) {
                change.put(c, c.preClose == 0 ? 0f : (last(c) - c.preClose) * 100f / c.preClose);
            }
            Collections.sort(stocks, (a, b) -> sortType == 0 ? Float.compare(change.get(b), change.get(a))
                    : Float.compare(change.get(a), change.get(b)));
            JSONArray rows = new JSONArray();
            for (int i = 0; i < stocks.size() && (count <= 0 || i < count); i++) {
                Contract c = stocks.get(i);
                JSONObject row = new JSONObject();
                row.put("10", c.code);
                row.put("11", String.valueOf(c.market));
                row.put("802", String.format("%.2f", change.get(c)));
                row.put("29", String.valueOf(last(c)));
                row.put("24", String.valueOf(c.preSettle));
                row.put("23", String.valueOf(c.preClose));
                rows.add(row);
            }
            JSONObject item = new JSONObject();
            item.put("800", String.valueOf(rankMarket));
            item.put("801", String.valueOf(sortType));
            item.put("RankSize", rows);
            JSONArray out = new JSONArray();
            out.add(item);
            return data(out);
        });
    }

    /** Market info JSON written into buf as UTF-8; the number of bytes, or -1 for an unknown market. */
    public synchronized int getMarketInfo(byte[] buf, int len, short market) {
        for (Object o : mMarkets) {
            JSONObject m = (JSONObject) o;
            if (toInt(m.get("id")) == market) {
                JSONObject info = new JSONObject();
                info.put("11", String.valueOf(market));
                info.put("Code", m.getAsString("code"));
                info.put("Name", m.getAsString("name"));
                JSONArray groups = new JSONArray();
                for (Object g : (JSONArray) m.get("groups")) {
                    JSONObject src = (JSONObject) g;
                    JSONObject grp = new JSONObject();
                    grp.put("Offset", src.get("offset"));
                    grp.put("Flag", src.get("flag"));
                    grp.put("Code", src.get("code"));
                    grp.put("Name", src.get("name"));
                    grp.put("TradeFields", src.get("tradeFields"));
                    grp.put("Start", src.get("start"));
                    grp.put("End", src.get("end"));
                    groups.add(grp);
                }
                info.put("Groups", groups);
                byte[] bytes = info.toJSONString().getBytes(StandardCharsets.UTF_8);
                if (bytes.length > len) {
                    return -1;
                }
                System.arraycopy(bytes, 0, buf, 0, bytes.length);
                return bytes.length;
            }
        }
        return -1;
    }

    /** Fills the table with the market's contracts; their number. */
    public synchronized int getNameTable(PbNameTable table, short market) {
        table.clear();
        table.MarketID = market;
        for (Contract c : mContracts.values()) {
            if (c.market != market) {
                continue;
            }
            PbNameTableItem item = new PbNameTableItem();
            item.MarketID = c.market;
            item.ContractID = c.code;
            item.ContractName = c.info.getAsString("name");
            item.ExchContractID = c.info.getAsString("exch");
            item.GroupOffset = (short) c.group;
            item.GroupFlag = (short) groupFlag(market, c.group);
            item.GroupCode = groupCode(market, c.group);
            item.PriceDecimal = (short) toInt(c.info.get("decimal"));
            item.PriceRate = c.rate;
            item.VolUnit = toInt(c.info.get("volUnit"));
            item.Multiplier = c.multiplier;
            table.addItem(item);
        }
        return table.size();
    }

    // ---------------------------------------------------------------- computing

    private JSONObject group(short market, int offset) {
        for (Object o : mMarkets) {
            JSONObject m = (JSONObject) o;
            if (toInt(m.get("id")) == market) {
                for (Object g : (JSONArray) m.get("groups")) {
                    if (toInt(((JSONObject) g).get("offset")) == offset) {
                        return (JSONObject) g;
                    }
                }
            }
        }
        return null;
    }

    private int groupFlag(short market, int offset) {
        JSONObject g = group(market, offset);
        return g == null ? 0 : toInt(g.get("flag"));
    }

    private String groupCode(short market, int offset) {
        JSONObject g = group(market, offset);
        return g == null ? "" : g.getAsString("code");
    }

    private int tickCount(Contract c) {
        int n = 0;
        while (n < c.ticks.size() && c.ticks.get(n)[0] <= mClock) {
            n++;
        }
        return n;
    }

    private int last(Contract c) {
        int n = tickCount(c);
        return n == 0 ? c.preClose : c.ticks.get(n - 1)[1];
    }

    /** Quote of the contract at the clock, from its ticks. */
    private JSONObject quote(Contract c) {
        int n = tickCount(c);
        int open = 0, high = 0, low = 0, lastPrice = c.preClose, lastVol = 0, dir = 0, time = 0;
        long volume = 0, oi = 0;
        double amount = 0, priceVol = 0;
        for (int i = 0; i < n; i++) {
            int[] t = c.ticks.get(i);
            if (i == 0) {
                open = high = low = t[1];
            }
            high = Math.max(high, t[1]);
            low = Math.min(low, t[1]);
            lastPrice = t[1];
            lastVol = t[2];
            oi = t[3];
            dir = t[4];
            time = t[0];
            volume += t[2];
            priceVol += (double) t[1] * t[2];
            amount += (double) t[1] / c.rate * t[2] * Math.max(1, c.multiplier);
        }
        // indexes (group flag 1 of the stock and volatility markets) have no book
        boolean index = groupFlag(c.market, c.group) == 1 && (c.market == 1000 || c.market == 1001 || c.market == VIX_MARKET);
        JSONObject q = new JSONObject();
        q.put("10", c.code);
        q.put("11", String.valueOf(c.market));
        q.put("20", String.valueOf(mTradeDate));
        q.put("22", String.valueOf(time * 1000L));
        q.put("23", String.valueOf(c.preClose));
        q.put("24", String.valueOf(c.preSettle));
        q.put("25", String.valueOf(open));
        q.put("26", String.valueOf(high));
        q.put("27", String.valueOf(low));
        q.put("29", String.valueOf(lastPrice));
        q.put("30", String.valueOf(volume == 0 ? 0 : Math.round(priceVol / volume)));
        q.put("31", String.valueOf(volume));
        q.put("32", String.valueOf(Math.round(amount)));
        q.put("33", String.valueOf(oi));
        q.put("34", String.valueOf(lastVol));
        q.put("35", String.valueOf(dir));
        q.put("37", n == 0 ? "0" : (time >= CLOSE ? "E" : "T"));
        if (!c.days.isEmpty()) {
            q.put("38", String.valueOf(c.days.get(c.days.size() - 1)[7]));
        }
        if (index && c.market != VIX_MARKET) {
            // an index: its market's stocks rising, flat and falling against their previous close
            int[] counts = new int[3];
            for (Contract s : mContracts.values()) {
                if (s.market == c.market && groupFlag(s.market, s.group) == STOCK_FLAG) {
                    counts[Integer.signum(s.preClose - last(s)) + 1]++;
                }
            }
            q.put("80", String.valueOf(counts[0]));
            q.put("81", String.valueOf(counts[1]));
            q.put("82", String.valueOf(counts[2]));
        }
        if (!index) {
            // the book around the last deal, one price step apart, sizes from the latest ticks
            int bid = dir == 1 ? lastPrice - 1 : lastPrice;
            int ask = bid + 1;
            for (int i = 0; i < 5; i++) {
                int size = n == 0 ? 0 : c.ticks.get(Math.max(0, n - 1 - i))[2] / (i + 1) + 1;
                q.put(String.valueOf(40 + i), String.valueOf(n == 0 ? 0 : Math.max(0, bid - i)));
                q.put(String.valueOf(45 + i), String.valueOf(size));
                q.put(String.valueOf(50 + i), String.valueOf(n == 0 ? 0 : ask + i));
                q.put(String.valueOf(55 + i), String.valueOf(size + i));
            }
        }
        return q;
    }

    /**
     * Trend point of a tick time (hhmmss): 0 = the opening auction (up to 09:30:00), then the 240 trade minutes
     * by the minute they end (1 = 09:31 ... 120 = 11:30, 121 = 13:01 ... 240 = 15:00).
     */
    static int minuteIndex(int time) {
        int s = toSeconds(time);
        int morning = toSeconds(93000), noon = toSeconds(113000), afternoon = toSeconds(130000);
        if (s <= morning) {
            return 0;
        }
        if (s <= noon) {
            return (s - morning + 59) / 60;
        }
        if (s <= afternoon) {
            return 121;
        }
        return Math.min(240, 120 + (s - afternoon + 59) / 60);
    }

    /** hhmm at which trend point index ends (0 = 09:30). */
    static int minuteLabel(int index) {
        int m = index <= 120 ? 9 * 60 + 30 + index : 13 * 60 + index - 120;
        return m / 60 * 100 + m % 60;
    }

    private static int toSeconds(int hhmmss) {
        return hhmmss / 10000 * 3600 + hhmmss / 100 % 100 * 60 + hhmmss % 100;
    }

    /** Today's trend points up to the clock: time hhmm (end of the minute), open, high, low, close, volume, amount, oi, average. */
    private ArrayList<long[]> minutes(Contract c) {
        return minutes(c, c.ticks, tickCount(c), minuteIndex(mClock), c.preClose);
    }

    /** The whole of an earlier day of the data, from the close of the day before. */
    private ArrayList<long[]> dayMinutes(Contract c, int date) {
        ArrayList<int[]> ticks = c.dayTicks.get(date);
        return minutes(c, ticks, ticks.size(), 240, (int) preClose(c, date));
    }

    /** The close of the data's day before an earlier day. */
    private static long preClose(Contract c, int date) {
        long preClose = c.preClose;
        for (long[] d : c.days) {
            if (d[0] < date) {
                preClose = d[4];
            }
        }
        return preClose;
    }

    private static ArrayList<long[]> minutes(Contract c, List<int[]> ticks, int n, int lastIndex, int preClose) {
        ArrayList<long[]> out = new ArrayList<long[]>();
        long price = preClose, oi = 0, totalVol = 0;
        double priceVol = 0;
        int ti = 0;
        for (int i = 0; i <= lastIndex; i++) {
            long open = -1, high = 0, low = 0, vol = 0;
            double amount = 0;
            while (ti < n && minuteIndex(ticks.get(ti)[0]) == i) {
                int[] t = ticks.get(ti++);
                if (open < 0) {
                    open = high = low = t[1];
                }
                high = Math.max(high, t[1]);
                low = Math.min(low, t[1]);
                price = t[1];
                vol += t[2];
                oi = t[3];
                amount += (double) t[1] / c.rate * t[2] * Math.max(1, c.multiplier);
                priceVol += (double) t[1] * t[2];
                totalVol += t[2];
            }
            if (open < 0) {
                open = high = low = price;
            }
            long average = totalVol == 0 ? price : Math.round(priceVol / totalVol);
            out.add(new long[]{minuteLabel(i), open, high, low, price, vol, Math.round(amount), oi, average});
        }
        return out;
    }

    /** Bars oldest first: date, time hhmmss, open, high, low, close, volume, amount, oi. */
    private List<long[]> bars(Contract c, int freq) {
        ArrayList<long[]> out = new ArrayList<long[]>();
        if (freq >= 1 && freq <= 3) {
            // the earlier days' slots of 1, 5 or 60 trade minutes, stamped with the end of the slot; the auction
            // joins the first (the app builds today's bars from the trend)
            int size = freq == 1 ? 1 : (freq == 2 ? 5 : 60);
            for (int date : c.dayTicks.keySet()) {
                ArrayList<long[]> mins = dayMinutes(c, date);
                for (int j = 0; 1 + j * size <= 240; j++) {
                    long[] bar = merge(mins.subList(j == 0 ? 0 : 1 + j * size, (j + 1) * size + 1));
                    bar[0] = date;
                    bar[1] = minuteLabel((j + 1) * size) * 100L;
                    out.add(bar);
                }
            }
            return out;
        }
        ArrayList<long[]> days = new ArrayList<long[]>();
        for (long[] d : c.days) {
            days.add(new long[]{d[0], 0, d[1], d[2], d[3], d[4], d[5], d[6], d[7]});
        }
        if (tickCount(c) > 0) {
            long[] today = merge(minutes(c));
            today[0] = mTradeDate;
            today[1] = 0;
            days.add(today);
        }
        if (freq != 5 && freq != 6) {
            return days;
        }
        ArrayList<long[]> group = new ArrayList<long[]>();
        long period = -1;
        for (long[] d : days) {
            long p = freq == 6 ? d[0] / 100 : weekOf((int) d[0]);
            if (p != period && !group.isEmpty()) {
                out.add(merge(group));
                group.clear();
            }
            period = p;
            group.add(d);
        }
        if (!group.isEmpty()) {
            out.add(merge(group));
        }
        return out;
    }

    /** Rows (date-or-time, time, open, high, low, close, volume, amount, oi) merged into one bar dated by the last. */
    private static long[] merge(List<long[]> rows) {
        boolean minute = rows.get(0).length == 9 && rows.get(0)[0] < 10000;
        long[] bar = new long[9];
        for (int i = 0; i < rows.size(); i++) {
            long[] r = rows.get(i);
            long open = minute ? r[1] : r[2], high = minute ? r[2] : r[3], low = minute ? r[3] : r[4];
            long close = minute ? r[4] : r[5], vol = minute ? r[5] : r[6], amt = minute ? r[6] : r[7];
            long oi = minute ? r[7] : r[8];
            if (i == 0) {
                bar[2] = open;
                bar[3] = high;
                bar[4] = low;
            }
            bar[3] = Math.max(bar[3], high);
            bar[4] = Math.min(bar[4], low);
            bar[5] = close;
            bar[6] += vol;
            bar[7] += amt;
            bar[8] = oi;
            bar[0] = minute ? 0 : r[0];
        }
        return bar;
    }

    private static long weekOf(int date) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(date / 10000, date / 100 % 100 - 1, date % 100);
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return cal.get(Calendar.YEAR) * 10000L + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    // ---------------------------------------------------------------- helpers

    private static String key(short market, String code) {
        return market + "|" + code;
    }

    private static JSONObject data(JSONArray rows) {
        JSONObject r = new JSONObject();
        r.put("Data", rows);
        return r;
    }

    private static JSONObject obj(String json) {
        Object o = json == null || json.isEmpty() ? null : JSONValue.parse(json);
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    private static JSONArray array(Object o) {
        if (o instanceof String) {
            o = JSONValue.parse((String) o);
        }
        return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
    }

    static int toInt(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return o == null ? 0 : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
