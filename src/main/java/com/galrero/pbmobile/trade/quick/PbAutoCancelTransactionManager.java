/*
 * Schedules automatic cancellation of quick orders. emmitToCancelQueue adds an order with a
 * non-empty order number to a shared queue and restarts a one-second tick on the main looper. Each
 * tick ages every queued order by one and, once an order's count reaches the configured limit,
 * removes it and sends a cancel request if the GetDRWT order list still shows it as cancellable.
 * setOwnerAndReceiver is meant to be called first, since the cancel request is addressed with the
 * stored ids. The tick reschedules itself only while the queue is non-empty.
 */
package com.galrero.pbmobile.trade.quick;

import android.os.Handler;
import android.os.Looper;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.Iterator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Quick orders left unfilled are cancelled after the auto-cancel time (pref KJFS_ZDCD_TIME_QQ,
 * seconds; 0 keeps them): each queued order is checked once a second, and one still cancellable
 * at the end of its time is cancelled (6022).
 */
public class PbAutoCancelTransactionManager {
    private static PbAutoCancelTransactionManager sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<PbEntrustNum> queue = new ArrayList<>();
    /**
     * Passed to Request_WTCD right after the -1; both stay 0 until setOwnerAndReceiver is called.
     */
    private int owner;
    private int receiver;
    /**
     * A single Runnable instance, so removeCallbacks can find and drop a tick that is already
     * scheduled.
     */
    private final Runnable tick = this::checkQueue;

    public static synchronized PbAutoCancelTransactionManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbAutoCancelTransactionManager();
        }
        return sInstance;
    }

    public PbAutoCancelTransactionManager setOwnerAndReceiver(int owner, int receiver) {
        this.owner = owner;
        this.receiver = receiver;
        return this;
    }

    public void emmitToCancelQueue(PbEntrustNum entrust) {
        // Nothing is queued when the limit is 0 or negative, so orders are kept; an order without
        // an order number could never be matched against the order list.
        if (entrust == null || entrust.wtbh == null || entrust.wtbh.isEmpty() || cancelSeconds() <= 0) {
            return;
        }
        synchronized (queue) {
            queue.add(entrust);
        }
        // Removing before posting keeps exactly one pending tick: a new order restarts the wait at
        // one second instead of adding a second concurrent tick, and queued orders keep their
        // counts.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    private static int cancelSeconds() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", 10);
    }

    private void checkQueue() {
        // Read on every tick, so a changed setting also applies to orders already queued. Example:
        // with limit 10 and an order whose time starts at 0, the tenth tick raises it to 10 and
        // the order is cancelled about ten seconds after queuing.
        int limit = cancelSeconds();
        synchronized (queue) {
            Iterator<PbEntrustNum> iterator = queue.iterator();
            while (iterator.hasNext()) {
                PbEntrustNum entrust = iterator.next();
                // The count is kept on the caller's PbEntrustNum object itself, one step per tick
                // it has waited.
                entrust.time++;
                if (entrust.time < limit) {
                    continue;
                }
                // Removed before the cancel attempt, so an order gets at most one attempt, whether
                // or not it is still open.
                iterator.remove();
                cancelIfOpen(entrust);
            }
            // Once the queue empties, the tick stops; the next emmitToCancelQueue starts it again.
            if (!queue.isEmpty()) {
                handler.postDelayed(tick, 1000);
            }
        }
    }

    private void cancelIfOpen(PbEntrustNum entrust) {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        // A missing level (no account data, no order list, no data array) skips the cancel
        // silently, and since the order is already off the queue it is never retried.
        JSONObject orders = data == null ? null : data.GetDRWT();
        Object rows = orders == null ? null : orders.get("data");
        if (!(rows instanceof JSONArray)) {
            return;
        }
        for (Object item : (JSONArray) rows) {
            JSONObject order = (JSONObject) item;
            // A row whose field 65 matches but whose field 156 fails isCDStatusEnabled is skipped
            // and the search goes on; the first row passing both tests is the one cancelled.
            if (entrust.wtbh.equals(order.getAsString("65")) && PbDataTools.isCDStatusEnabled(order.getAsString("156"))) {
                // The matched row's fields are passed through as the cancel arguments; the
                // returned request number is not kept.
                PbJYDataManager.getInstance().Request_WTCD(-1, owner, receiver, order.getAsString("65"),
                        order.getAsString("160"), order.getAsString("52"), order.getAsString("54"),
                        order.getAsString("63"), order.getAsString("161"), order.getAsString("162"),
                        order.getAsString("44"));
                return;
            }
        }
    }
}
