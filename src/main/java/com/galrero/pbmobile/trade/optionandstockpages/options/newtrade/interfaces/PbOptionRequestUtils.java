/*
 * Keeps one request helper per activity class that sends quote and trade requests for the option
 * trading pages and relays every reply to the page's current fragment and to any extra handlers.
 * Most outgoing requests are deferred through the frequency-control queue, so callers get a
 * locally generated id at once, and the static requestIdMap later links the module's real request
 * id to it. Reply callbacks translate ids back through that map before forwarding. A single
 * refreshTimer is shared by the refresh-button animation and the sending-progress dialog, so
 * starting either one cancels the other's pending timeout. The cached helper is removed from mMap
 * when its activity stops, and the id map is cleared once no helper is left.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.pbmobile.utils.PbInterfaceActivityLifeChanged;
import com.galrero.pbmobile.utils.PbLifecycleFragment;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as the ReferenceHandlerInterface for its page, but only forwards callbacks, apart from the
 * push error and timeout cases handled in onDataPush and onDataCurStatus.
 */
public class PbOptionRequestUtils implements ReferenceHandlerInterface {
    /**
     * Keyed by activity class, not instance, so two live activities of the same class share one
     * helper and its handlers; createWith adds entries and the lifecycle fragment's stop callback
     * removes them.
     */
    public static HashMap<Class, PbOptionRequestUtils> mMap = new HashMap<>();
    private PbReferenceHandlerInterfaceOwner childMsgHandler;
    /**
     * Replaced as a whole on each addExtraHandler call; while it is null, only the child handler
     * receives callbacks.
     */
    private ReferenceHandlerInterface[] extraHandlers;
    /**
     * Static, so shared by every helper: maps the request id a module returned to the id handed to
     * the caller earlier. Ids not found here pass through unchanged in resolveRequestId.
     */
    private static HashMap<Integer, Integer> requestIdMap = new HashMap<>();
    /**
     * One timer slot reused by startRefreshBtnAnimation and showCircleProgress; each cancels the
     * previous timer before scheduling, and a cancel from onDataCurStatus, stopRefreshBtnAnimation
     * or dismissCircleProgress stops whichever timeout is pending.
     */
    private Timer refreshTimer;
    private Dialog circleProgressDialog;
    private PbModuleObject tradeModuleObject;
    private PbModuleObject hqModuleObject;
    /**
     * Captured once at construction and passed as owner and receiver on every request, so all
     * requests are tagged with the page that was on top when this helper was first created for the
     * activity class.
     */
    private int topPageId;

    private PbOptionRequestUtils() {
        topPageId = PbUIManager.getInstance().getTopPageId();
        initModules();
    }

    /**
     * Fills both module holders through the platform controller; the quote holder's mModuleObj is
     * later cast to PbHQService for trend and subscription calls.
     */
    private void initModules() {
        hqModuleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModuleObject);
        tradeModuleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModuleObject);
    }

    /**
     * Returns the cached helper for the activity's class or creates one, then attaches a fresh
     * headless lifecycle fragment whose stop callback evicts the cache entry. Each call adds
     * another fragment and listener. Exceptions are printed and swallowed; with a null activity
     * the result is null.
     */
    public static PbOptionRequestUtils createWith(final Activity activity) {
        PbOptionRequestUtils utils = null;
        try {
            if (activity != null) {
                utils = mMap.get(activity.getClass());
                if (utils == null) {
                    utils = new PbOptionRequestUtils();
                    mMap.put(activity.getClass(), utils);
                }
            }
            // The fragment has no UI; it only reports the activity's lifecycle to the listener set
            // below.
            PbLifecycleFragment fragment = new PbLifecycleFragment();
            activity.getFragmentManager().beginTransaction().add(fragment, "empty").commit();
            fragment.setActivityLifeChangedListener(new PbInterfaceActivityLifeChanged() {
                @Override
                public void onActivityResume(Activity activity) {

                }

                @Override
                public void onActivityStop(Activity activity) {
                    // The shared static id map is cleared only once no instance remains, so other
                    // instances' replies still in flight keep their mapped ids.
                    mMap.remove(activity.getClass());
                    if (mMap.isEmpty()) {
                        requestIdMap.clear();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return utils;
    }

    public PbOptionRequestUtils setChildMsgHandler(PbReferenceHandlerInterfaceOwner handler) {
        this.childMsgHandler = handler;
        return this;
    }

    public PbOptionRequestUtils addExtraHandler(ReferenceHandlerInterface... handlers) {
        this.extraHandlers = handlers;
        return this;
    }

    /**
     * Sends the reply to the child handler's current fragment only if it implements
     * ReferenceHandlerInterface, then to every extra handler in array order, each time with the id
     * translated through resolveRequestId.
     */
    @Override
    public void onDataAllReturn(int Category, int mReqID, int ErrorNo, long nSequence, int nPacketNo, JSONObject jsonObj) {
        if (childMsgHandler != null) {
            Fragment fragment = childMsgHandler.getCurrentHandler();
            if (fragment != null && fragment instanceof ReferenceHandlerInterface) {
                ((ReferenceHandlerInterface) fragment).onDataAllReturn(Category, resolveRequestId(mReqID), ErrorNo, nSequence, nPacketNo, jsonObj);
            }
        }
        if (extraHandlers != null) {
            for (int i = 0; i < extraHandlers.length; i++) {
                extraHandlers[i].onDataAllReturn(Category, resolveRequestId(mReqID), ErrorNo, nSequence, nPacketNo, jsonObj);
            }
        }
    }

    @Override
    public void onDataPush(int Category, int mReqID, int ErrorNo, long nSequence, int nPacketNo, JSONObject jsonObj) {
        // A push carrying error 56004 stops the trade detail page's update animation before the
        // push is forwarded; on other pages it has no extra effect.
        if (ErrorNo == 56004) {
            Activity activity = getCurrentActivity();
            if (activity != null && activity instanceof PbTradeDetailActivity) {
                ((PbTradeDetailActivity) activity).stopUpdateAnimation();
            }
        }
        if (childMsgHandler != null) {
            Fragment fragment = childMsgHandler.getCurrentHandler();
            if (fragment != null && fragment instanceof ReferenceHandlerInterface) {
                ((ReferenceHandlerInterface) fragment).onDataPush(Category, resolveRequestId(mReqID), ErrorNo, nSequence, nPacketNo, jsonObj);
            }
        }
        if (extraHandlers != null) {
            for (int i = 0; i < extraHandlers.length; i++) {
                extraHandlers[i].onDataPush(Category, resolveRequestId(mReqID), ErrorNo, nSequence, nPacketNo, jsonObj);
            }
        }
    }

    @Override
    public void onDataCurStatus(int Category, int mReqID, int ErrorNo, long nSequence, int nPacketNo, JSONObject jsonObj) {
        if (childMsgHandler != null) {
            Fragment fragment = childMsgHandler.getCurrentHandler();
            if (fragment != null && fragment instanceof ReferenceHandlerInterface) {
                ((ReferenceHandlerInterface) fragment).onDataCurStatus(Category, resolveRequestId(mReqID), ErrorNo, nSequence, nPacketNo, jsonObj);
            }
        }
        if (extraHandlers != null) {
            for (int i = 0; i < extraHandlers.length; i++) {
                extraHandlers[i].onDataCurStatus(Category, resolveRequestId(mReqID), ErrorNo, nSequence, nPacketNo, jsonObj);
            }
        }
        // Category 90002 is handled after forwarding. Cancelling refreshTimer here stops both the
        // refresh and progress-dialog timeouts; the toast shows in every such case, but the
        // animation is stopped only when nPacketNo is negative.
        if (Category == 90002) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            ToastUtils.showToast("委托响应超时，请稍后查看委托");
            if (nPacketNo < 0) {
                stopRefreshBtnAnimation();
            }
        }
    }

    /**
     * Example: if hqSubscribe stored module id 12 against local id -5581, a reply with 12 is
     * forwarded as -5581, while an unmapped id such as 40 is forwarded as 40. Lookups do not
     * remove entries, so repeated pushes for one request keep resolving.
     */
    private Integer resolveRequestId(int id) {
        Integer integer = requestIdMap.get(id);
        if (integer == null) {
            integer = id;
        }

        return integer;
    }

    /**
     * Forwarded in the same child-then-extras order, but with no id translation since these
     * messages carry no request id.
     */
    @Override
    public void onOtherMessage(int uMsgId, Bundle data) {
        if (childMsgHandler != null) {
            Fragment fragment = childMsgHandler.getCurrentHandler();
            if (fragment != null && fragment instanceof ReferenceHandlerInterface) {
                ((ReferenceHandlerInterface) fragment).onOtherMessage(uMsgId, data);
            }
        }
        if (extraHandlers != null) {
            for (int i = 0; i < extraHandlers.length; i++) {
                extraHandlers[i].onOtherMessage(uMsgId, data);
            }
        }
    }

    @Override
    public void onOriginalMsg(Message msg) {
        if (childMsgHandler != null) {
            Fragment fragment = childMsgHandler.getCurrentHandler();
            if (fragment != null && fragment instanceof ReferenceHandlerInterface) {
                ((ReferenceHandlerInterface) fragment).onOriginalMsg(msg);
            }
        }
        if (extraHandlers != null) {
            for (int i = 0; i < extraHandlers.length; i++) {
                extraHandlers[i].onOriginalMsg(msg);
            }
        }
    }

    /**
     * Returns a local id at once, or -1 when the market id is not positive or the contract id is
     * empty. The trend query itself runs later as task 26 with a 500 ms interval; if a later call
     * replaces the pending task, the id returned earlier is never mapped.
     */
    public int requestTrendLineAtInterval(final short MarketID, final String ContractID) {
        if (MarketID > 0 && !TextUtils.isEmpty(ContractID)) {
            final int requestId = generateRequestId();
            postTaskReplaceLastOne(26, () -> {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("4", 0);
                jsonObj.put("5", 0);
                jsonObj.put("6", 0);
                jsonObj.put("7", 0);
                String jsonData = jsonObj.toJSONString();

                int reqId = ((PbHQService) hqModuleObject.mModuleObj).HQQueryTrend(topPageId, topPageId, MarketID, ContractID, jsonData);
                // Links the module's id to the one already returned to the caller, so the reply
                // callbacks can translate it back.
                requestIdMap.put(reqId, requestId);
            }, 500, false);
            return requestId;
        } else {
            return -1;
        }

    }


    // 推送任务并丢弃前面间隔时间内的重复项
    public static void postTaskReplaceLastOne(int taskId, Runnable task, int intervalTime, boolean startTiming) {
        PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(new PbFrequencyControlUtils.MyTask(taskId, task, intervalTime, startTiming));
    }

    // 每隔指定的时间间隔调用指定的任务接口
    public static void postTaskAtInterval(int taskId, Runnable task, int intervalTime, boolean startTiming) {
        PbFrequencyControlUtils.getInstance().addTaskAtIntervals(new PbFrequencyControlUtils.MyTask(taskId, task, intervalTime, startTiming));
    }

    /**
     * Hash of a random UUID string; the value spans the whole int range, negative values included.
     */
    private int generateRequestId() {
        return UUID.randomUUID().toString().hashCode();
    }

    /**
     * Does nothing unless the trade connection check passes. Otherwise it registers task 8899 to
     * run every 5000 ms with startTiming set. Each run restarts the trade detail page's update
     * animation, resyncs order data and queries cloud conditions of type 2.
     */
    public void wtSynFlashAtDelay() {
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) return;

        postTaskAtInterval(8899, () -> {
            Activity activity = getCurrentActivity();
            if (activity != null && activity instanceof PbTradeDetailActivity) {
                ((PbTradeDetailActivity) activity).startUpdateAnimation(-1);
            }

            PbJYDataManager.getInstance().wtSynFlash();
            PbYunJYManager.getInstance(PbOptionTradeUtils.getTopHandler()).queryYunConditions(2);
        }, 5000, true);
    }

    /**
     * Cancels the order described by wtTask. Returns -1 for a null task, or with a toast when the
     * trade connection check fails; otherwise the return depends on the confirmation setting read
     * below.
     */
    public int requestWtCD(JSONObject wtTask) {
        if (wtTask == null) return -1;
        Activity activity = getCurrentActivity();
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
            Toast.makeText(activity, "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return -1;
        }

        // The local record copies the order's JSON fields so the cancel request and the
        // confirmation dialog use the same values.
        PbTradeLocalRecord cdrecode = new PbTradeLocalRecord();
        wtTask.getAsString("65");
        cdrecode.mStockCode = wtTask.getAsString("63");
        cdrecode.mMarketCode = wtTask.getAsString("54");
        StringBuffer contractId = new StringBuffer();
        StringBuffer stockName = new StringBuffer();
        // Looks up the quote-side name for the trade market and code; when it comes back empty,
        // the order's own field 64 is used, and a missing one becomes an empty string so the
        // dialog never shows null.
        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(cdrecode.mMarketCode, cdrecode.mStockCode, contractId, stockName);
        if (!stockName.toString().isEmpty()) {
            cdrecode.mStockMC = stockName.toString();
        } else {
            cdrecode.mStockMC = wtTask.getAsString("64");
            if (cdrecode.mStockMC == null) {
                cdrecode.mStockMC = "";
            }

        }
        cdrecode.mWTBH = wtTask.getAsString("65");
        cdrecode.mWTSHJ = wtTask.getAsString("160");
        String gdzh = wtTask.getAsString("52");
        // The order's field 52 is used when present; otherwise it is taken from the current trade
        // data for this market, and it stays null when there is no current trade data.
        if (gdzh == null) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                gdzh = tradeData.GetGDZHFromMarket(cdrecode.mMarketCode, "");
            }
        }
        cdrecode.mGDZH = gdzh;
        cdrecode.mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(cdrecode.mMarketCode);
        cdrecode.mXDXW = wtTask.getAsString("162");
        cdrecode.mWTZT = wtTask.getAsString("156");
        cdrecode.mWTZTMC = wtTask.getAsString("157");
        cdrecode.mBiaodiCode = wtTask.getAsString("121");
        cdrecode.mBiaodiMC = wtTask.getAsString("122");
        cdrecode.mWTPrice = String.valueOf(OptionStockUtils.getPrice(wtTask));
        cdrecode.mKZZD = wtTask.getAsString("44");

        String szWTSL = wtTask.getAsString("130");
        String szCJSL = wtTask.getAsString("113");

        // Remaining quantity is ordered (130) minus filled (113), with a missing or empty field
        // counted as zero. Example: 130 = "10" and 113 = "3" give "7"; 130 = "5" with 113 absent
        // gives "5".
        int wtSl = 0;
        if (szWTSL != null) {
            wtSl = (int) PbSTD.StringToValue(szWTSL.length() == 0 ? "0" : szWTSL);
        }
        int cjSl = 0;
        if (szCJSL != null) {
            cjSl = (int) PbSTD.StringToValue(szCJSL.length() == 0 ? "0" : szCJSL);
        }
        cdrecode.mWTSL = String.valueOf(wtSl - cjSl);

        // Defaults to true when never stored, so the confirmation dialog is the default path.
        boolean xdszxys = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);

        // Direct path: the request goes out immediately and the module's id is returned without an
        // entry in requestIdMap, so replies carry that same id.
        if (!xdszxys) {
            int reqid = PbJYDataManager.getInstance().Request_WTCD(-1, topPageId, topPageId,
                    cdrecode.mWTBH, cdrecode.mWTSHJ, cdrecode.mGDZH,
                    cdrecode.mMarketCode, cdrecode.mStockCode, cdrecode.mXWH,
                    cdrecode.mXDXW, cdrecode.mKZZD);
            // Position 0 means the progress timeout is exactly the configured order timeout, with
            // no stagger.
            showCircleProgress(0, true);

            return reqid;
        } else {
            // Entries alternate label and value for the dialog; the order date value is left
            // blank.
            ArrayList<String> items = new ArrayList<>();
            items.add("委托编号:");
            items.add(cdrecode.mWTBH);
            items.add("委托日期:");
            items.add("");
            items.add("委托状态:");
            items.add(cdrecode.mWTZTMC);
            items.add("合约名称:");
            items.add(cdrecode.mStockMC);
            items.add("委托价格:");
            items.add(cdrecode.mWTPrice);
            items.add("撤单数量:");
            items.add(cdrecode.mWTSL);
            // Generated before the dialog shows so it can be returned now. It is mapped to the
            // module's id only when the user confirms; cancelling sends nothing, so the id then
            // gets no reply.
            int requestID = generateRequestId();
            new PbAlertDialog(activity)
                    .builder()
                    .setTitle("撤单确认")
                    .setSelfDefinedTenTxt(items)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v -> {
                        int reqid = PbJYDataManager.getInstance().Request_WTCD(-1, topPageId, topPageId,
                                cdrecode.mWTBH, cdrecode.mWTSHJ, cdrecode.mGDZH,
                                cdrecode.mMarketCode, cdrecode.mStockCode, cdrecode.mXWH,
                                cdrecode.mXDXW, cdrecode.mKZZD);

                        requestIdMap.put(reqid, requestID);
                        showCircleProgress(0, true);
                    })
                    .setNegativeButton("取消", v -> {
                    })
                    .show();

            return requestID;

        }
    }

    /**
     * Restarts the refresh timeout. After getWtTimeout() seconds (10 gives 10000 ms), it stops the
     * animation on the UI thread and posts result code -2000 to the top page with the current
     * trade data's cid. Without a current activity it only shows a toast and schedules nothing.
     */
    protected void startRefreshBtnAnimation() {
        stopRefreshBtnAnimation();
        Activity activity = getCurrentActivity();
        if (activity == null) {
            ToastUtils.showToast("activity为空!");
            return;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on the timer's own thread, so the activity is checked for
                // finishing or destroyed before work is posted to its UI thread.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
                activity.runOnUiThread(() -> {
                    stopRefreshBtnAnimation();
                    sendResultMessage(-2000,
                            topPageId,
                            topPageId,
                            PbJYDataManager.getInstance().getCurrentTradeData().cid);
                });
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * Cancelling the shared timer also drops a pending progress-dialog timeout. The animation is
     * stopped only when the top activity is the trade detail page.
     */
    public void stopRefreshBtnAnimation() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (getCurrentActivity() instanceof PbTradeDetailActivity &&
                getCurrentActivity() != null) {
            ((PbTradeDetailActivity) getCurrentActivity()).stopUpdateAnimation();
        }
    }

    /**
     * Posts message 2001 to the current top page's handler, with an empty data string and the
     * error, owner, receiver and reserved ids stored under the bundle keys below.
     */
    private void sendResultMessage(int err, int owner, int recver, int reservedId) {
        Handler handler = getTopPageHandler();
        Message msg = handler.obtainMessage();
        msg.what = 2001;
        Bundle data = new Bundle();
        data.putString("data", "");
        data.putInt("err", err);
        data.putInt("owner", owner);
        data.putInt("recver", recver);
        data.putInt("reservId", reservedId);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    //获取当前页面的handler
    private Handler getTopPageHandler() {
        int curPageId = PbUIManager.getInstance().getTopPageId();
        PbUIListener listener = PbUIManager.getInstance().getUIListener(curPageId);
        if (listener != null) {
            return listener.getHandler();
        }
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Replaces any open dialog with a non-cancelable one on the current activity, using the
     * sending layout when isSending is true. The timeout fires after getWtTimeout() seconds plus
     * 200 ms per pos: 15 seconds and pos 3 give 15600 ms, then another 500 ms on the page handler
     * before the dialog is dismissed and the order timeout message is sent.
     */
    public void showCircleProgress(int pos, boolean isSending) {
        dismissCircleProgress();
        circleProgressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
        if (isSending) {
            circleProgressDialog.setContentView(R.layout.pb_sending_request);
        } else {
            circleProgressDialog.setContentView(R.layout.pb_send_loading);
        }
        circleProgressDialog.setCancelable(false);
        circleProgressDialog.show();

        // Cancelling here discards any pending refresh-button timeout, since both use this slot.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so the dismissal is handed to the top page's handler;
                // the activity check there skips it once the page is finishing or destroyed.
                Handler handler = getTopPageHandler();
                if (handler != null) {
                    handler.postDelayed(() -> {
                        Activity activity = getCurrentActivity();
                        if (activity == null || activity.isFinishing() || activity.isDestroyed())
                            return;

                        dismissCircleProgress();
                        PbOptionTradeUtils.sendWTTimeoutMsg();
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000 + pos * 200);
    }

    /**
     * Also cancels the shared timer, so dismissing stops the pending timeout. The field is cleared
     * only when the dialog is showing; a hidden dialog stays referenced until the next
     * showCircleProgress replaces it.
     */
    public void dismissCircleProgress() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (circleProgressDialog != null && circleProgressDialog.isShowing()) {
            circleProgressDialog.cancel();
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
        }
    }

    private Activity getCurrentActivity() {
        return PbActivityStack.getInstance().currentActivity();
    }

    /**
     * Builds one subscription list, sends it from task 87654321 with a 1000 ms replace-last
     * interval, and returns a local id immediately. Order: codeInfo and the call, put and
     * underlying records as given, then positions, then watched options, then cancelable orders;
     * from positions on, an entry is added only if its market id and contract id pair
     * (case-insensitive) is not already present.
     */
    public int hqSubscribe(final PbCodeInfo codeInfo, final PbStockRecord pCallPosInfo,
                           final PbStockRecord pPutPosInfo, final PbStockRecord pUnderPosInfo, final String subPos) {
        //查询在自选列表中并且在持仓期权合约列表中的合约，加入到订阅列表
        final int requestId = generateRequestId();
        postTaskReplaceLastOne(87654321, () -> {
            PbLog.d("==>订阅持仓行情");
            ArrayList<PbCodeInfo> subList = new ArrayList<PbCodeInfo>();

            if (codeInfo != null) {
                subList.add(codeInfo);
            }

            if (pCallPosInfo != null) {
                subList.add(new PbCodeInfo(pCallPosInfo.MarketID, pCallPosInfo.ContractID));
            }

            if (pPutPosInfo != null) {
                subList.add(new PbCodeInfo(pPutPosInfo.MarketID, pPutPosInfo.ContractID));
            }

            if (pUnderPosInfo != null) {
                subList.add(new PbCodeInfo(pUnderPosInfo.MarketID, pUnderPosInfo.ContractID));
            }

            JSONObject holdDatas = PbJYDataManager.getInstance().getCurrentTradeData().getHoldStock_Original();
            if (holdDatas != null) {
                JSONArray array = (JSONArray) holdDatas.get("data");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject current = (JSONObject) array.get(i);

                        // Position rows carry trade market and code, which are converted to quote
                        // market id and contract id before the comparison.
                        String szMarketCode = current.getAsString("54");
                        String szStockCode = current.getAsString("63");
                        StringBuffer wtContractID = new StringBuffer();
                        int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szMarketCode, szStockCode, wtContractID, null);
                        boolean insertStockList = true;
                        for (int j = 0; j < subList.size(); j++) {
                            if (marketID == subList.get(j).MarketID && wtContractID.toString().equalsIgnoreCase(subList.get(j).ContractID)) {
                                insertStockList = false;
                                break;
                            }
                        }

                        if (insertStockList) {
                            //从持仓里取出的合约，加入订阅列表
                            PbCodeInfo tem = new PbCodeInfo((short) marketID, wtContractID.toString());
                            subList.add(tem);
                        }
                    }
                }
            }
            ArrayList<PbCodeInfo> selfList = PbSelfStockManager.getInstance().getSelfStockList();
            if (selfList != null) {
                for (int i = 0; i < selfList.size(); i++) {
                    PbCodeInfo info = selfList.get(i);
                    String contractID = info.ContractID;
                    short marketId = info.MarketID;
                    // Only option contracts from the watch list are subscribed; other watched
                    // securities are skipped.
                    boolean isOption = PbDataTools.isStockQiQuan(marketId);
                    if (isOption) {
                        boolean isExist = false;
                        for (int k = 0; k < subList.size(); k++) {
                            if (marketId == subList.get(k).MarketID && contractID.equalsIgnoreCase(subList.get(k).ContractID)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            subList.add(info);
                        }
                    }
                }
            }
            // Any value other than "0", null included, also subscribes the contracts of cancelable
            // orders.
            if (!"0".equals(subPos)) {
                //同时订阅可撤委托对应合约的行情
                JSONArray chengjiaoDatas = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD_ORIGNAL_DATA();
                if (chengjiaoDatas != null && chengjiaoDatas.size() > 0) {
                    PbLog.d("根据行情判断可能成交==>下单页订阅" + chengjiaoDatas.size() + "条可撤委托的合约的行情..");
                    for (int i = 0; i < chengjiaoDatas.size(); i++) {
                        JSONObject item = (JSONObject) chengjiaoDatas.get(i);

                        String wtMarketCode = item.getAsString("54");
                        String wtStockCode = item.getAsString("63");
                        StringBuffer wtContractID = new StringBuffer();
                        int wtMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(wtMarketCode, wtStockCode, wtContractID, null);

                        boolean isExist = false;
                        for (PbCodeInfo code : subList) {
                            if (code == null) continue;
                            if (code.MarketID == wtMarketID && code.ContractID.equalsIgnoreCase(wtContractID.toString())) {
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            PbCodeInfo code = new PbCodeInfo((short) wtMarketID, wtContractID.toString());
                            subList.add(code);
                        }
                    }
                }
            }

            // Each contract becomes an object with its market id as text under key 2 and its
            // contract id under key 3; the array's string is then put under key 1.
            PbJSONArray jsonArray = new PbJSONArray();
            for (int i = 0; i < subList.size(); i++) {
                PbCodeInfo info = subList.get(i);
                PbJSONObject jsonObj = new PbJSONObject();
                jsonObj.put("2", PbSTD.IntToString(info.MarketID), false);
                jsonObj.put("3", info.ContractID, false);

                jsonArray.add(jsonObj.getString());
            }
            PbJSONObject jsonObj = new PbJSONObject();
            jsonObj.put("1", jsonArray.getString(), true);
            String szData = jsonObj.toJSONString();
            // Sending and mapping are skipped when the quote module was not found, and the
            // returned id then never receives a reply.
            if (hqModuleObject.mModuleObj != null) {
                int reqid = ((PbHQService) hqModuleObject.mModuleObj).HQSubscribe(topPageId,
                        802201, 0, szData);
                requestIdMap.put(reqid, requestId);
                PbLog.d("HQSubscribe...");
            }
        }, 1000, false);
        return requestId;
    }

    /**
     * Sends exactly the given records from task 87654322 with no interval, using subscription type
     * subType. A null or empty list sends nothing, and no id is recorded, so replies keep the
     * module's id.
     */
    public void hqSubscribe(final ArrayList<PbStockRecord> subListRes, final int subType) {
        postTaskReplaceLastOne(87654322, () -> {
            if (subListRes != null && subListRes.size() > 0) {
                PbJSONArray jsonArray = new PbJSONArray();
                for (int i = 0; i < subListRes.size(); i++) {
                    PbStockRecord info = subListRes.get(i);
                    PbJSONObject jsonObj = new PbJSONObject();
                    jsonObj.put("2", PbSTD.IntToString(info.MarketID), false);
                    jsonObj.put("3", info.ContractID, false);

                    jsonArray.add(jsonObj.getString());
                }
                PbJSONObject jsonObj = new PbJSONObject();
                jsonObj.put("1", jsonArray.getString(), true);
                String szData = jsonObj.toJSONString();
                if (hqModuleObject == null) {
                    hqModuleObject = new PbModuleObject();
                    PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModuleObject);
                }
                ((PbHQService) hqModuleObject.mModuleObj).HQSubscribe(topPageId, 802201, subType, szData);
            }
        }, 0, false);
    }

    /**
     * Passes an already built payload straight to the subscription call. It shares task id
     * 87654321 with the list-building overload but is queued with postTaskAtInterval and a zero
     * interval.
     */
    public void hqSubscribe(final String subList) {
        postTaskAtInterval(87654321, () -> {
            if (hqModuleObject == null) {
                hqModuleObject = new PbModuleObject();
                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModuleObject);
            }
            ((PbHQService) hqModuleObject.mModuleObj).HQSubscribe(topPageId,
                    802201, 0, subList);
        }, 0, false);
    }

    /**
     * Single-record form of the same payload, sent with the caller's subscription type; a null
     * record sends nothing.
     */
    public void hqSubscribe(final PbStockRecord record, final int subType) {
        postTaskAtInterval(87654321, () -> {
            if (record != null) {
                PbJSONArray jsonArray = new PbJSONArray();
                PbJSONObject jsonObj = new PbJSONObject();
                jsonObj.put("2", PbSTD.IntToString(record.MarketID), false);
                jsonObj.put("3", record.ContractID, false);

                jsonArray.add(jsonObj.getString());

                PbJSONObject jsonObj1 = new PbJSONObject();
                jsonObj1.put("1", jsonArray.getString(), true);
                String szData = jsonObj1.toJSONString();
                if (hqModuleObject == null) {
                    hqModuleObject = new PbModuleObject();
                    PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModuleObject);
                }
                ((PbHQService) hqModuleObject.mModuleObj).HQSubscribe(topPageId,
                        802201, subType, szData);
            }
        }, 0, false);
    }

    /**
     * Posts only when cloud trading is supported and a cloud token is present: it registers task
     * 1234135 to query cloud conditions of type 2 every 500 ms. Otherwise nothing is posted.
     */
    public void requestZSZY() {
        boolean isCloudTradeSupport = PbYunJYManager.getInstance(null).isCloudTradeSupport();
        if (isCloudTradeSupport) {
            String zszyToken = PbGlobalData.getInstance().getCloudCertifyToken();
            if (!TextUtils.isEmpty(zszyToken)) {
                postTaskAtInterval(1234135, () ->
                        PbYunJYManager.getInstance(PbOptionTradeUtils.getTopHandler()).queryYunConditions(2), 500, false);
            }
        }
    }
}
