/*
 * Drains three command queues on three worker threads and turns each command into data updates
 * plus a message to the Handler. Each thread loops on its own queue's getCommand and hands the
 * result to dispatchCommand, which picks a handler by command type: module returns, progress,
 * pushes, start-up timeouts and connection status changes. Those handlers first update shared
 * singletons (quote, trade and self-stock managers, the start-query manager, global data) and may
 * pull name tables or market info from the HQ service. They then post a Bundle of the command's
 * ids under a what code per type. The three threads share the running flag, the handler and the
 * lazily filled HQ module holder.
 */
package com.galrero.uimanager.uicontroll;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.ArrayList;
import java.util.Iterator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 处理消息队列中的消息
 * 对消息进行二次响应处理后，通过Handle将消息通知给主线程
 */
public class PbDataLoopThread {
    /**
     * Log tag used by the reconnect and token-expiry paths of processStatusChange.
     */
    private static final String TAG = "==>PbDataLoopThread";

    /**
     * Each queue is read by its own worker thread, created in start.
     */
    PbDataLoopQueue firstQueue;
    PbDataLoopQueue secondQueue;
    PbDataLoopQueue thirdQueue;

    /**
     * References to the worker threads; stop only clears the flag and never joins or interrupts
     * them.
     */
    Thread queueThreadA;
    Thread queueThreadB;
    Thread queueThreadC;
    /**
     * Target of every notification; the null checks below let data updates run even when no
     * handler was supplied.
     */
    private Handler handler;
    /**
     * Filled on the first getHQService call by asking the platform controller for the HQ module.
     */
    private PbModuleObject hqModuleObject = null;
    private PbModuleObject jyModuleObject = null;
    /**
     * Set by start and cleared by stop; each loop tests it before fetching the next command, so
     * stop takes effect only after the current dispatch returns.
     */
    private boolean running = false;

    /**
     * Only stores the queues and handler and creates the module holders; no thread runs until
     * start is called.
     */
    public PbDataLoopThread(PbDataLoopQueue firstQueue, PbDataLoopQueue secondQueue, PbDataLoopQueue thirdQueue, Handler handler) {
        this.firstQueue = firstQueue;
        this.secondQueue = secondQueue;
        this.thirdQueue = thirdQueue;
        this.handler = handler;
        hqModuleObject = new PbModuleObject();
        jyModuleObject = new PbModuleObject();
    }

    /**
     * Each call creates and starts three new threads, one per queue, all feeding dispatchCommand.
     */
    public void start() {
        running = true;

        this.queueThreadA = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand command = firstQueue.getCommand();
                    // A null command is ignored by dispatchCommand, so the loop simply fetches
                    // again.
                    dispatchCommand(command);
                }
            }
        });
        this.queueThreadA.start();

        this.queueThreadB = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand command = secondQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        this.queueThreadB.start();

        this.queueThreadC = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand command = thirdQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        this.queueThreadC.start();
    }

    public void stop() {
        running = false;
    }

    /**
     * Routes by command type 0 to 4; null commands and any other type are dropped without a
     * message. For example, type 2 goes to sendPushMessage and ends as a what 1002 message.
     */
    private void dispatchCommand(PbDataCommand mCommand) {
        if (mCommand == null) {
            return;
        }
        switch (mCommand.mCommandType) {
            case 0:
                //只有网络返回，需要处理业务数据，其他都进行通知
                dispatchReturn(mCommand);
                break;
            case 1:
                sendProgressMessage(mCommand);
                break;
            case 2:
                sendPushMessage(mCommand);
                break;
            case 3:
                sendStartupTimeout(mCommand);
                break;
            case 4:
                processStatusChange(mCommand);
                break;
            default:
                break;
        }
    }

    /**
     * 模块返回数据
     */
    private void dispatchReturn(PbDataCommand mCommand) {
        int moduleId = mCommand.mModuleID;
        int functionId = mCommand.mFunctionNo;
        JSONObject jData = mCommand.mJsonData;
        // Cleared for start-up query replies and for status replies whose parsed market list is
        // empty; the message below is still posted in every case.
        boolean needSendMessage = true;
        switch (moduleId) {
            case 90000://行情
                switch (functionId) {
                    case 2://股票基础信息返回数据协议号
                        PbHQDataManager.getInstance().parseStockInfoData(jData);
                        // 处理基础信息，发送下一条返回数据的查询
                        PbHQStartQueryManager.getInstance().onDataAllReturn(mCommand);
                        needSendMessage = false;
                        break;
                    case 5://期权信息返回请求
                        PbLog.d("期权基础信息返回...==>");
                        PbHQDataManager.getInstance().parseOptionInfoData(jData);
                        // 处理基础信息，发送下一条返回数据的查询
                        PbHQStartQueryManager.getInstance().onDataAllReturn(mCommand);
                        needSendMessage = false;
                        break;
                    case 10://实时行情返回请求
                        // 进行行情数据的更新
                        PbHQDataManager.getInstance().parseHQQuotationData(jData, functionId);
                        // 处理基础信息，发送下一条返回数据的查询
                        PbHQStartQueryManager.getInstance().onDataAllReturn(mCommand);
                        needSendMessage = false;
                        break;
                    case 999://global param 请求协议号
                        PbHQDataManager.getInstance().parseGlobalParamInfoData(jData);
                        // 处理基础信息，发送下一条返回数据的查询
                        PbHQStartQueryManager.getInstance().onDataAllReturn(mCommand);
                        needSendMessage = false;
                        break;
                    // For a name-table reply each Data entry's field "11" is taken as a market id,
                    // that market's table is loaded from native with requestByApp true, and a
                    // broadcast follows only if some id is special. Example: Data
                    // [{"11":"1020"},{"11":"1"}] gives changedMarkets [1020, 1]; 1020 is special,
                    // so notifyNameTableChanged receives [1020, 1].
                    case 15://市场码表
                        if (jData != null) {
                            PbLog.d("==>nametable request return", jData.toJSONString());
                            JSONArray mData = (JSONArray) jData.get("Data");
                            ArrayList<Integer> changedMarkets = new ArrayList<>();
                            if (mData != null && mData.size() > 0) {

                                for (Object object : mData) {
                                    if (object instanceof JSONObject) {

                                        JSONObject obj = (JSONObject) object;
                                        // The short cast wraps ids above 32767, e.g. 70000 becomes
                                        // 4464, and the list then holds the wrapped value.
                                        short marketid = (short) PbSTD.StringToInt(obj.getAsString("11"));

                                        changedMarkets.add((int) marketid);

                                        loadNameTable(marketid, true);
                                    }
                                }
                                boolean isNeedBroadcast = false;
                                for (Integer marketid : changedMarkets) {
                                    if (isSpecialMarketId(marketid)) {
                                        isNeedBroadcast = true;
                                        break;
                                    }
                                }
                                if (isNeedBroadcast) {
                                    //广播码表变化
                                    notifyNameTableChanged(changedMarkets);
                                }
                            }
                        }
                        break;
                    // Both codes fall through to default, which only breaks; needSendMessage ends
                    // true only when the parsed market status list is non-empty, and each listed
                    // market gets a name-table query.
                    case 17://市场状态 || 自定义主推函数
                    case 25://轮询查询 函数
                        PbLog.d("==>all return", "HQFN_MKSTATUS 市场状态改变!");
                        needSendMessage = queryNameTablesForMarkets(jData);
                    default:
                        break;
                }
                break;
            case 90002://交易
                // Function number 0 is not parsed for the trade module, but the message below is
                // still posted.
                if (functionId != 0) {
                    PbJYDataManager.getInstance().parseJYData(jData, functionId, mCommand.mErrorcode, mCommand.mhOwner, mCommand.mhRecv, mCommand.mReservid, mCommand.mReqNo);
                }
                break;
            case 90005:
                PbSelfStockManager.getInstance().parseSelfStock(jData);
                break;
            default:
                break;
        }

        // what 1000 carries every id of the command, the error code, the last-packet flag and the
        // data size, so receivers can match the reply to its request.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 1000;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", moduleId);
            bundle.putInt("reservId", mCommand.mReservid);
            bundle.putInt("owner", mCommand.mhOwner);
            bundle.putInt("recver", mCommand.mhRecv);
            bundle.putInt("requestNO", mCommand.mReqNo);
            bundle.putInt("functionNO", functionId);
            bundle.putLong("errorCode", mCommand.mErrorcode);
            bundle.putInt("isLastPack", mCommand.mIsLastPack);
            bundle.putInt("size", mCommand.mJsonDataSize);
            bundle.putSerializable("jData", mCommand.mJsonData);
            if (needSendMessage) {
                bundle.putSerializable("jData", mCommand.mJsonData);
            }
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Posts what 1001 with the frame counters and data; no data manager is touched for progress
     * commands.
     */
    private void sendProgressMessage(PbDataCommand mCommand) {

        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 1001;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", mCommand.mModuleID);
            bundle.putInt("reservId", mCommand.mReservid);
            bundle.putInt("owner", mCommand.mhOwner);
            bundle.putInt("recver", mCommand.mhRecv);
            bundle.putInt("requestNO", mCommand.mReqNo);
            bundle.putInt("functionNO", mCommand.mFunctionNo);
            bundle.putInt("allFrame", mCommand.mAllFrame);
            bundle.putInt("currentFrame", mCommand.mCurFrame);
            bundle.putInt("size", mCommand.mJsonDataSize);
            bundle.putSerializable("jData", mCommand.mJsonData);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Pushes update data managers first, so the posted message arrives after the parsed data is
     * stored.
     */
    private void sendPushMessage(PbDataCommand mCommand) {
        int moduleId = mCommand.mModuleID;
        int functionNo = mCommand.mFunctionNo;
        JSONObject jData = mCommand.mJsonData;

        boolean needSendMessage = true;
        // 是否在消息中附带数据
        boolean includeData = true;
        switch (moduleId) {
            case 90000: {
                // Function 0 from module 90000 is dropped: no parsing and no message.
                if (functionNo == 0) {
                    needSendMessage = false;
                    break;
                }

                switch (functionNo) {
                    // Quote pushes (10 and 16) refresh quotation data and are then posted with
                    // their data.
                    case 10:
                    case 16://实时行情数据主推请求
                        PbHQDataManager.getInstance().parseHQQuotationData(jData, functionNo);
                        break;
                    // Status pushes trigger name-table queries; the message is posted without data
                    // and only when at least one market was listed.
                    case 17:
                    case 25:
                        PbLog.d("==>push", "HQFN_MKSTATUS 市场状态改变!");
                        needSendMessage = queryNameTablesForMarkets(jData);
                        includeData = false;
                        break;
                    // This function code is only logged and never posted.
                    case 268435456:
                        PbLog.d("hq==>" + jData);
                        needSendMessage = false;
                        break;
                    default:
                        break;
                }

                break;
            }
            // Trade pushes are parsed with the error code and reservation id, then posted as
            // usual.
            case 90002: {
                PbJYDataManager.getInstance().parseJYPushData(jData, functionNo, mCommand.mErrorcode, mCommand.mReservid);
                break;
            }
            default: {
                break;
            }

        }
        // what 1002 carries fewer ids than a return: no owner, receiver or request number.
        if (handler != null && needSendMessage) {
            Message message = handler.obtainMessage();
            message.what = 1002;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", mCommand.mModuleID);
            bundle.putInt("reservId", mCommand.mReservid);
            bundle.putInt("functionNO", mCommand.mFunctionNo);
            bundle.putInt("size", mCommand.mJsonDataSize);
            if (includeData) {
                bundle.putSerializable("jData", mCommand.mJsonData);
            }
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Parses market status data, issues an asynchronous name-table query for each listed market
     * object using field "11" as id, and returns true only when the parsed list is non-empty.
     * Entries that are not JSON objects are skipped but still count toward that result.
     */
    private boolean queryNameTablesForMarkets(JSONObject jData) {
        JSONArray marketArray = PbHQDataManager.getInstance().parseMarketStatusData(jData);
        boolean needSendMessage = false;
        if (marketArray != null && marketArray.size() > 0) {
            needSendMessage = true;
        }
        if (marketArray != null && marketArray.size() > 0) {

            for (Object o : marketArray) {
                if (o instanceof JSONObject) {
                    JSONObject mk = (JSONObject) o;
                    PbLog.d("==>请求码表", mk.toJSONString());
                    short marketId = (short) PbSTD.StringToInt(mk.getAsString("11"));
                    // The query's return value is not checked; the tables themselves are read
                    // later by loadNameTable.
                    getHQService().HQQueryNameTable(0, 0, marketId, false, "");
                }
            }
        }
        return needSendMessage;
    }

    /**
     * The start-query manager handles the timeout first; for module 90000 a reconnect check also
     * runs before what 1003 is posted with the command's ids.
     */
    private void sendStartupTimeout(PbDataCommand mCommand) {
        // 处理超时
        PbHQStartQueryManager.getInstance().processHQStartupQueryTimeout(mCommand);
        if (mCommand.mModuleID == 90000) {
            PbGlobalData.getInstance().hqReconnectCheck();
        }

        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 1003;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", mCommand.mModuleID);
            bundle.putInt("reservId", mCommand.mReservid);
            bundle.putInt("owner", mCommand.mhOwner);
            bundle.putInt("recver", mCommand.mhRecv);
            bundle.putInt("requestNO", mCommand.mReqNo);
            bundle.putInt("functionNO", mCommand.mFunctionNo);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Applies connection status changes for module 90000, broadcasting and reconnecting as needed,
     * then always posts what 1004; the data is attached only when needSendMessage remains true.
     */
    private void processStatusChange(PbDataCommand mCommand) {
        PbLog.e("SKYTEST","processStatusChange start");
        int moduleId = mCommand.mModuleID;
        int status = mCommand.mStatus;
        JSONObject jData = mCommand.mJsonData;
        boolean needSendMessage = true;
        switch (moduleId) {
            case 90000://行情模块
            {
                switch (status) {
                    // Status 20 requests market status and broadcasts; its message keeps the data.
                    case 20:
                        PbGlobalData.getInstance().requestMarketStatus();
                        broadcastConnectStatus(status);
                        break;
                    // Status 2 is broadcast, and its message is posted without data.
                    case 2://正在连接
                        broadcastConnectStatus(status);
                        PbLog.d("HQREconnect connecting");
                        needSendMessage = false;
                        break;
                    case 3://连接成功
                        needSendMessage = false;
                        break;
                    // Status 1 is always broadcast; the remaining steps decide between a silent
                    // reconnect and a message with data.
                    case 1://连接断开	1：数据重连
                        needSendMessage = true;

                        broadcastConnectStatus(status);

                        // A disconnect status with no data leaves ErrID null.
                        String ErrID = jData != null ? jData.getAsString("ErrID") : null;
                        boolean needReconnect = true;
                        // ErrID "-1112" blocks the reconnect and sends a limit broadcast instead;
                        // the message then keeps its data.
                        if (TextUtils.equals(ErrID, "-1112")) {
                            // 错误码-1112时不进行行情重连，改为广播通知
                            needReconnect = false;

                            broadcastLimitReconnect();
                        }


                        if (ErrID != null && !ErrID.isEmpty()) {
                            int errorId = PbSTD.StringToInt(ErrID);
                            if (errorId <= -1000) {
                                String szDisconnectReason = jData.getAsString("Error");
                            }
                        }

                        // Reconnects only when the cloud token is still valid and the top page is
                        // neither 805024 nor 800000; then the message is sent without data.
                        // Otherwise a what 2000 token-expired message is sent as well, and the
                        // status message keeps its data. With no HQ service, neither path runs.
                        if (needReconnect) {

                            PbHQService hqInstance = getHQService();
                            if (hqInstance != null) {
                                if (!PbGlobalData.getInstance().isCloudCertifyTokenExpired()
                                    && PbUIManager.getInstance().getTopPageId() != 805024
                                    && PbUIManager.getInstance().getTopPageId() != 800000) {
                                    hqInstance.HQReConnect(-1);
                                    PbLog.d(TAG, "HQS_COM_DISCONNET -- >HQReconnect");
                                    needSendMessage = false;
                                } else {
                                    sendTokenExpired();
                                    PbLog.d(TAG, "CloudCertifyTokenExpired");
                                }

                            }
                        }
                        break;
                    // Status 4 loads market info for each listed market not yet known, reusing one
                    // 6 KB buffer; the loop ends early if the HQ service is missing.
                    case 4: {
                        needSendMessage = false;

                        if (jData != null) {
                            JSONArray jMarkets = (JSONArray) jData.get("Markets");
                            if (jMarkets != null) {
                                int marketNum = jMarkets.size();

                                //更新股票信息数据包
                                byte[] stockInfo = new byte[1024 * 6];

                                PbHQService hqInstance = getHQService();

                                for (int j = 0; hqInstance != null && j < marketNum; j++) {
                                    int iMarketId = PbSTD.StringToInt(jMarkets.get(j).toString());

                                    // Market info is read only when the data manager lacks it and
                                    // the native call reports a positive length.
                                    if (!PbHQDataManager.getInstance().isMarketInfoExist(iMarketId) &&
                                            hqInstance.HQGetMarketInfo(stockInfo, stockInfo.length, (short) iMarketId) > 0) {
                                        // 反序列化市场信息
                                        JSONObject mData = null;
                                        try {
                                            // On a parse failure mData stays null and is still
                                            // handed to parseMarketInfoData.
                                            mData = (JSONObject) JSONValue.parse(stockInfo);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        PbHQDataManager.getInstance().parseMarketInfoData(mData, iMarketId);
                                    }
                                }
                            }
                        }

                        break;
                    }

                    // Status 5 reloads name tables for the listed markets with requestByApp false,
                    // so it is marked as not requested by the app.
                    case 5:
                        needSendMessage = false;

                        if (jData != null) {
                            JSONArray jMarkets = (JSONArray) jData.get("Markets");
                            if (jMarkets != null) {
                                loadNameTables(jMarkets, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            break;
            // Other modules still post what 1004, but without data.
            default:
                needSendMessage = false;
                break;
        }//switch (moduleId)
        PbLog.e("SKYTEST","processStatusChange before send");
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 1004;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", mCommand.mModuleID);
            bundle.putInt("reservId", mCommand.mReservid);
            bundle.putInt("status", mCommand.mStatus);
            bundle.putInt("size", mCommand.mJsonDataSize);
            if (needSendMessage) {
                bundle.putSerializable("jData", mCommand.mJsonData);
            }
            message.setData(bundle);
            handler.sendMessage(message);
            PbLog.e("SKYTEST","processStatusChange end send");
        }
    }


    /**
     * Converts every id to short first and then loads the tables in the same order; an empty array
     * loads nothing.
     */
    private void loadNameTables(JSONArray marksts, boolean requestByApp) {
        int iMarNum = marksts.size();

        short[] ids = new short[iMarNum];
        for (int i = 0; i < iMarNum; i++) {
            ids[i] = (short) PbSTD.StringToInt(marksts.get(i).toString());
        }
        for (int i = 0; i < iMarNum; i++) {
            loadNameTable(ids[i], requestByApp);
        }
    }

    /**
     * Fills a PbNameTable from the native binary call; only a positive return value reaches the
     * data manager, with requestByApp passed along unchanged.
     */
    private void loadNameTable(short marketId, boolean requestByApp) {
        PbHQService hqInstance = getHQService();
        if (hqInstance != null) {
            PbNameTable mItem = new PbNameTable();
            int nRet = hqInstance.HQGetNameTableBinary(mItem, marketId);
            if (nRet > 0) {
                PbHQDataManager.getInstance().setCodeTableDataFromNative(mItem, marketId, requestByApp);
            }
        }
    }

    /**
     * Posts what 2000 for module 90000 with a fixed payload: the expiry text and err 0.
     */
    private void sendTokenExpired() {
        final Message msg = handler.obtainMessage();
        msg.what = 2000;
        Bundle bundle = new Bundle();

        JSONObject jData = new JSONObject();
        jData.put("data", "认证过期");
        jData.put("err", 0);

        bundle.putSerializable("moduleId", 90000);
        bundle.putSerializable("jData", jData);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Asks the platform for the HQ module only while the holder is empty, so a failed lookup is
     * retried on the next call; the result can be null.
     */
    private PbHQService getHQService() {
        if (hqModuleObject != null && hqModuleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModuleObject);
        }
        return (PbHQService) hqModuleObject.mModuleObj;
    }

    /**
     * The same intent goes out both through the context and through the local broadcast manager,
     * so receivers registered either way get it.
     */
    private void broadcastConnectStatus(int status) {
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
        Intent mIntent = new Intent();
        mIntent.setAction("hqConnectStatusChange");
        mIntent.putExtra("hqConnectStatus", status);
        PbGlobalData.getInstance().getContext().sendBroadcast(mIntent);
        mLocalBroadcastManager.sendBroadcast(mIntent);
    }

    /**
     * Marks the option page for reload and the base data for another request, restarts the
     * start-up queries, then broadcasts the changed market ids locally.
     */
    private void notifyNameTableChanged(ArrayList<Integer> changedMarkets) {
        PbGlobalData.neeedReloadqiQuanFragment = true;
        PbHQStartQueryManager.getInstance().setBaseDataNeedRequestAgain();

        PbHQStartQueryManager.getInstance().startQuery();

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
        Intent mIntent = new Intent();
        mIntent.setAction("HQ_NAME_TABLE_CHANGED");
        mIntent.putIntegerArrayListExtra("HQ_NAME_TABLE_CHANGED_MARKETS", changedMarkets);
        mLocalBroadcastManager.sendBroadcast(mIntent);
    }

    /**
     * Sends a local broadcast with no extras; only its action signals the event.
     */
    private void broadcastLimitReconnect() {
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
        Intent mIntent = new Intent();
        mIntent.setAction("hqLimitReConnect");
        mLocalBroadcastManager.sendBroadcast(mIntent);
    }

    /**
     * The Integer is unboxed for each comparison; true only for the four listed ids.
     */
    private boolean isSpecialMarketId(Integer marketid) {
        return marketid == 1021 || marketid == 1020 || marketid == 1090 || marketid == 1091;
    }
}
