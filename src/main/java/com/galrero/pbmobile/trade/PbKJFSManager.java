/*
 * Sends a quick reverse on one background thread: every split order of the close record first,
 * then every split order of the open record. The open side is sent only after the whole close side
 * went out, and a toast then reports both counts, or failure, on the handler's thread. Split size
 * comes from the record's price type. Orders within one side are spaced 200 ms apart.
 */
package com.galrero.pbmobile.trade;

import android.os.Handler;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeLocalRecord;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Quick reverse (快捷反手): the close order of a holding, then the open order of the other side,
 * each with the same volume and price, split into orders of the price mode's split size.
 */
public class PbKJFSManager {
    /**
     * Pause in milliseconds between two orders of the same side; it is not applied after the last
     * order.
     */
    private static final long SPLIT_INTERVAL = 200;

    private static PbKJFSManager sInstance;
    /**
     * With a single thread, two quick-reverse requests never interleave; the second starts after
     * the first has finished.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized PbKJFSManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbKJFSManager();
        }
        return sInstance;
    }

    public void startKjFs(int owner, int receiver, PbTradeLocalRecord closeRecord, PbTradeLocalRecord openRecord, int cid, Handler handler) {
        // With a record missing, nothing is queued and no toast appears.
        if (closeRecord == null || openRecord == null) {
            return;
        }
        worker.execute(() -> {
            int closeSent = sendSplit(owner, receiver, closeRecord, cid);
            // Opening needs every close order sent. Example: close volume 25 with split 10 needs 3
            // orders; if only 2 go out, the open side is skipped and the failure text is shown.
            int openSent = closeSent > 0 && closeSent == splitCount(closeRecord) ? sendSplit(owner, receiver, openRecord, cid) : 0;
            if (handler != null) {
                final String text = closeSent > 0 && openSent > 0
                        ? String.format("快捷反手已发送：平仓%d笔，开仓%d笔", closeSent, openSent)
                        : "快捷反手委托发送失败";
                // The toast is posted to the handler, off the worker thread, and is dropped when
                // no activity is current at that moment.
                handler.post(() -> {
                    if (PbActivityStack.getInstance().currentActivity() != null) {
                        Toast.makeText(PbActivityStack.getInstance().currentActivity(), text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /** Sends record in orders of the split size; the number of orders sent. */
    private int sendSplit(int owner, int receiver, PbTradeLocalRecord record, int cid) {
        // A volume that parses to 0 or less skips the loop, so the method returns 0.
        int total = PbSTD.StringToInt(record.mWTSL);
        int slice = sliceOf(record, total);
        int sent = 0;
        int left = total;
        while (left > 0) {
            // Example: total 25, slice 10 sends 10, 10, then 5.
            int volume = Math.min(slice, left);
            int requestNo = PbJYDataManager.getInstance().Request_WT(cid, owner, receiver, record.mMarketCode,
                    record.mStockCode, record.mMMLB, record.mKPBZ, String.valueOf(volume), record.mWTPrice,
                    record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, "");
            // A negative request number stops the remaining orders; the orders counted so far are
            // still returned.
            if (requestNo < 0) {
                break;
            }
            sent++;
            left -= volume;
            if (left > 0) {
                try {
                    Thread.sleep(SPLIT_INTERVAL);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return sent;
    }

    /** The number of orders sendSplit needs for the whole volume of record. */
    private int splitCount(PbTradeLocalRecord record) {
        int total = PbSTD.StringToInt(record.mWTSL);
        if (total <= 0) {
            return 0;
        }
        int slice = sliceOf(record, total);
        // Ceiling division: total 25 and slice 10 give (25 + 9) / 10 = 3, matching the orders
        // sendSplit makes.
        return (total + slice - 1) / slice;
    }

    /** The volume of each order: the split size of the price type, or the whole total when that is none or larger. */
    private int sliceOf(PbTradeLocalRecord record, int total) {
        int slice = PbOptionTradeUtils.getCdNum(record.mSJType);
        // A split size of 0 or below, or one not smaller than the total, sends the whole volume as
        // a single order.
        return slice <= 0 || slice >= total ? total : slice;
    }
}
