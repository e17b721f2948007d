/*
 * Singleton between the engine threads and the pages' handlers. Engine callbacks only build a
 * PbDataCommand and enqueue it, so they return without touching any page. The loop thread started
 * by startLoop is given the three queues and a RouteHandler whose handleMessage runs on the main
 * looper and forwards a copy of each message to the handler chosen by targetOf. Two concurrent
 * maps keyed by page id hold the activity classes used by execUICommand and the listeners used for
 * routing, with the top page id as fallback target. Nothing drains the queues until startLoop has
 * run.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Page registry and message router. Pages register their id with the class that shows them and a
 * listener holding their handler; execUICommand opens a page by id. As the engines' callback it
 * turns every answer into a PbDataCommand on one of three queues (market data, trade, the rest),
 * which PbDataLoopThread drains; the loop's messages come back here on the main thread and go on to
 * the page they are meant for.
 */
public class PbUIManager implements PbModuleCallbackInterface {
    private static final String TAG = "PbUIManager";
    private static final int MODULE_HQ = 90000;
    private static final int MODULE_TRADE = 90002;

    /**
     * Created lazily under getInstance's lock and never reset.
     */
    private static PbUIManager instance;

    private final Map<Integer, PbUIListener> mListeners = new ConcurrentHashMap<>();
    private final Map<Integer, Class<?>> mPageClasses = new ConcurrentHashMap<>();
    private final PbUIListener mDefaultListener = new PbUIListener();
    /**
     * Volatile so a registerTop from any thread is seen by targetOf on the main thread; 0 until
     * some page registers itself as top.
     */
    private volatile int mTopPageId;

    private final PbDataLoopQueue mHQQueue = new PbDataLoopQueue();
    private final PbDataLoopQueue mTradeQueue = new PbDataLoopQueue();
    private final PbDataLoopQueue mOtherQueue = new PbDataLoopQueue();
    /**
     * Guarded by startLoop's lock; non-null once the loop has started.
     */
    private PbDataLoopThread mLoopThread;

    private PbUIManager() {
    }

    public static synchronized PbUIManager getInstance() {
        if (instance == null) {
            instance = new PbUIManager();
        }
        return instance;
    }

    /** Starts the loop thread over the three queues; later calls do nothing. */
    public synchronized void startLoop() {
        if (mLoopThread != null) {
            return;
        }
        mLoopThread = new PbDataLoopThread(mHQQueue, mTradeQueue, mOtherQueue, new RouteHandler());
        mLoopThread.start();
    }

    public void regUIListener(int pageId, Class pageClass, PbUIListener listener) {
        // ConcurrentHashMap rejects null values, so a null argument is skipped and only the other
        // map is updated; registering the same id again replaces the earlier class or listener.
        if (pageClass != null) {
            mPageClasses.put(pageId, pageClass);
        }
        if (listener != null) {
            mListeners.put(pageId, listener);
        }
    }

    public PbUIListener getUIListener(int pageId) {
        return mListeners.get(pageId);
    }

    public PbUIListener getDefaultListner() {
        return mDefaultListener;
    }

    public void registerTop(int pageId) {
        // Last caller wins; nothing clears it, so messages fall through to the default listener
        // only when that page's handler is unregistered.
        mTopPageId = pageId;
    }

    public int getTopPageId() {
        return mTopPageId;
    }

    /**
     * Starts the activity registered for the command's page id with the command's extras plus
     * "pageId", then finishes the calling activity when the command asks for it.
     */
    public void execUICommand(PbUICommand command) {
        if (command == null) {
            return;
        }
        Class<?> pageClass = mPageClasses.get(command.mPageId);
        if (pageClass == null) {
            PbLog.e(TAG, "no page registered for id " + command.mPageId);
            return;
        }
        Activity from = command.mFrom;
        Context context = from != null ? from : PbGlobalData.getInstance().getContext();
        // Copying keeps the caller's intent unchanged when the class and extra are added.
        Intent intent = command.mIntent != null ? new Intent(command.mIntent) : new Intent();
        intent.setClass(context, pageClass);
        // Overwrites any "pageId" extra already in the intent.
        intent.putExtra("pageId", command.mPageId);
        if (from == null) {
            // Android requires a new task when an activity is started from a non-activity context,
            // otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Finishing only after startActivity keeps the caller alive until the new page has been
        // requested.
        if (command.mFinishFrom && from != null) {
            from.finish();
        }
    }

    // ---- engine callback: each answer becomes a command on its module's queue ----

    @Override
    public void DataAllReturn(int moduleId, int reservId, int owner, int recv, int reqNo, int functionNo, long errorCode, int isLastPack, String json) {
        // Type 0 carries every reply field, including the error code and the last-pack flag.
        PbDataCommand command = newCommand(0, moduleId, reservId, json);
        command.mhOwner = owner;
        command.mhRecv = recv;
        command.mReqNo = reqNo;
        command.mFunctionNo = functionNo;
        command.mErrorcode = errorCode;
        command.mIsLastPack = isLastPack;
        queueOf(moduleId).addCommand(command);
    }

    @Override
    public void DataProgress(int moduleId, int reservId, int owner, int recv, int reqNo, int functionNo, int allFrame, int curFrame, String json) {
        // Type 1 adds the frame counters; no error code is kept for progress.
        PbDataCommand command = newCommand(1, moduleId, reservId, json);
        command.mhOwner = owner;
        command.mhRecv = recv;
        command.mReqNo = reqNo;
        command.mFunctionNo = functionNo;
        command.mAllFrame = allFrame;
        command.mCurFrame = curFrame;
        queueOf(moduleId).addCommand(command);
    }

    @Override
    public void DataPush(int moduleId, int reservId, int functionNo, long errorCode, String json) {
        // Pushes have no owner, receiver or request number, so those fields stay 0.
        PbDataCommand command = newCommand(2, moduleId, reservId, json);
        command.mFunctionNo = functionNo;
        command.mErrorcode = errorCode;
        queueOf(moduleId).addCommand(command);
    }

    @Override
    public void DataTimeOut(int moduleId, int reservId, int owner, int recv, int reqNo, int functionNo) {
        // Timeouts carry no text, so mJsonData stays null and mJsonDataSize 0.
        PbDataCommand command = newCommand(3, moduleId, reservId, null);
        command.mhOwner = owner;
        command.mhRecv = recv;
        command.mReqNo = reqNo;
        command.mFunctionNo = functionNo;
        queueOf(moduleId).addCommand(command);
    }

    @Override
    public void ModuleStatus(int moduleId, int reservId, int status, String json) {
        // Type 4 keeps only the status next to module and reserve id.
        PbDataCommand command = newCommand(4, moduleId, reservId, json);
        command.mStatus = status;
        queueOf(moduleId).addCommand(command);
    }

    private PbDataCommand newCommand(int type, int moduleId, int reservId, String json) {
        PbDataCommand command = new PbDataCommand();
        command.mCommandType = type;
        command.mModuleID = moduleId;
        command.mReservid = reservId;
        // Null and empty text both leave the data null and the size 0.
        if (json != null && !json.isEmpty()) {
            command.mJsonDataSize = json.length();
            Object parsed = JSONValue.parse(json);
            // Anything but a JSON object, such as "[1,2]", is logged and leaves mJsonData null
            // while mJsonDataSize still reads 5.
            if (parsed instanceof JSONObject) {
                command.mJsonData = (JSONObject) parsed;
            } else {
                PbLog.e(TAG, "module " + moduleId + " sent data that is not a JSON object");
            }
        }
        return command;
    }

    private PbDataLoopQueue queueOf(int moduleId) {
        // Any id other than the two named modules shares mOtherQueue.
        if (moduleId == MODULE_HQ) {
            return mHQQueue;
        }
        if (moduleId == MODULE_TRADE) {
            return mTradeQueue;
        }
        return mOtherQueue;
    }

    // ---- routing of the loop thread's messages ----

    private Handler handlerOfPage(int pageId) {
        PbUIListener listener = mListeners.get(pageId);
        // A listener registered without a handler, or paused, counts as no target.
        return listener != null ? listener.getHandler() : null;
    }

    /**
     * Replies, progress and timeouts (1000, 1001, 1003) go to the page that receives them, else to
     * the page that asked, else to the top page; pushes, statuses and the rest (1002, 1004, 2000,
     * 996) go to the top page. Without a handler there, the default listener takes the message.
     */
    Handler targetOf(Message msg) {
        Handler target = null;
        if (msg.what == 1000 || msg.what == 1001 || msg.what == 1003) {
            // peekData gives null rather than creating a bundle when the message has none; a
            // missing key reads as 0, so page id 0 is looked up.
            Bundle data = msg.peekData();
            if (data != null) {
                // E.g. a reply with recver 5 and owner 3: if page 5 has no handler, page 3 gets
                // it; if neither has one, the top page, then the default listener.
                target = handlerOfPage(data.getInt("recver"));
                if (target == null) {
                    target = handlerOfPage(data.getInt("owner"));
                }
            }
        }
        if (target == null) {
            target = handlerOfPage(mTopPageId);
        }
        if (target == null) {
            target = mDefaultListener.getHandler();
        }
        // Still null when the default listener has no handler; handleMessage then drops the
        // message.
        return target;
    }

    private final class RouteHandler extends Handler {
        RouteHandler() {
            // Bound to the main looper, so routing and delivery start on the main thread whatever
            // thread sends to this handler.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // a trade link status (1706-1710) is kept and told to the pages before the top page gets it
            if (msg.what == 1004 && msg.peekData() != null && msg.peekData().getInt("moduleId") == MODULE_TRADE) {
                PbTradeReconnectManager.getInstance().onConnectStatus(msg.peekData().getInt("reservId"), msg.peekData().getInt("status"));
            }
            Handler target = targetOf(msg);
            if (target != null) {
                // The looper recycles msg after handleMessage returns and a message in use cannot
                // be sent again, so a copy with the same fields and a copy of its bundle is
                // forwarded.
                target.sendMessage(Message.obtain(msg));
            }
        }
    }
}
