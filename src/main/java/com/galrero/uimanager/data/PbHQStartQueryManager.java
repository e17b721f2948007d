/*
 * Sends a batch of startup market-data requests through a service module and tracks each one until
 * its reply arrives. Each request is kept in a shared list as an entry, keyed by its function
 * number and holding the code the send call returned. Call setModule before startQuery. startQuery
 * clears the list and, depending on global support flags and the configured market lists, sends
 * base data, quotation, general data and config-file requests. onDataAllReturn matches replies to
 * entries by code and function number, re-sends the quotation after base data returns, and saves
 * config-file replies to preferences. Once no base-data or quotation entry is pending, it posts
 * MSG_KEY to the top page's handler; failed or timed-out config-file requests are retried on a
 * timer.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.uicontroll.PbDataCommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * All state lives on the single INSTANCE, so successive startup rounds share the entry list, the
 * retry counters and the zlhyUpdated flag.
 */
public class PbHQStartQueryManager {
    private static final String TAG = PbHQStartQueryManager.class.getName();
    public static final String APP_PREFERENCE = "com.galrero.preference.application";
    public static final String PREF_KEY_HQ_ZLHY = "hq_zlhy_preference";
    public static final int MSG_KEY = 996;
    public static final String MSG_OBJ_ALL_RETURN = "MSG_OBJ_ALL_RETURN";
    private static final PbHQStartQueryManager INSTANCE = new PbHQStartQueryManager();
    /**
     * The context is held weakly; if it has been collected, queryConfigFile returns -1 without
     * sending.
     */
    private WeakReference<Context> contextRef;
    /**
     * queryOptionInfo creates this object and loads the "PbModuleHQ" module into it when
     * mModuleObj is null; the other send methods cast mModuleObj to PbHQService as it stands.
     */
    PbModuleObject moduleObject;
    /**
     * sendConfigFileRequest passes this value as both the request number and the out-of-band
     * session number.
     */
    private int requestSessionNo;
    /**
     * Updated only when startQuery gets through every send without a negative result.
     */
    public long mRequestTime;
    // Replies are matched on the data loop thread while requests are recorded on the UI thread.
    private List<DataQueryEntry> queryEntries;

    public static final synchronized PbHQStartQueryManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must be called before startQuery, because queryConfigFile dereferences contextRef and the
     * config-file request uses requestSessionNo.
     */
    public void setModule(Context context, PbModuleObject moduleObject, int requestSessionNo) {
        this.contextRef = new WeakReference<Context>(context);
        this.moduleObject = moduleObject;
        this.requestSessionNo = requestSessionNo;
    }

    /**
     * Returns false at the first negative send result, and the remaining requests are not sent.
     * For example, if queryQuotation returns -3, the general data and config-file requests are
     * skipped and mRequestTime keeps its old value.
     */
    public boolean startQuery() {
        // Clearing first stops entries from an earlier round from counting toward checkAllReturn
        // in this round.
        resetQueryStatus();

        // The first group is sent when isHQSupport("6") holds or the QHQQHQ market list from the
        // main config is non-empty.
        if (PbGlobalData.getInstance().isHQSupport("6") ||
                PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg().size() > 0) {
            if (queryOptionInfo() < 0) {
                return false;
            }

            if (queryQuotation() < 0) {
                return false;
            }
            if (queryGeneralData() < 0) {
                return false;
            }
        }

        // The config-file request is sent only when flag "8" or flag "0" is supported;
        // queryConfigFile then picks the block from those same flags.
        if (PbGlobalData.getInstance().isHQSupport("8")
                || PbGlobalData.getInstance().isHQSupport("0")) {
            if (queryConfigFile() < 0) {
                return false;
            }
        }

        this.mRequestTime = System.currentTimeMillis();
        return true;
    }

    /**
     * These numbers are stored as DataQueryEntry.requestOrder and compared with reply function
     * numbers. BASEDATA, QUOTATION and GENERALDATA equal the dataType or requestFuncId values used
     * by their send methods.
     */
    public interface HQ_QUERY_FUNCTION_NO {
        int BASEDATA = 5;
        int QUOTATION = 10;
        int CONFIGFILE = 11927552;
        int GENERALDATA = 999;
    }

    /**
     * Keeps at most one entry per requestOrder. Sending the same kind again, such as a retry or
     * the quotation re-sent after base data, overwrites the code and puts the entry back to
     * QUERYING. The code is stored even when it is a negative error.
     */
    private void markQuerying(int requestOrder, int requestCode) {
        if (queryEntries == null) {
            // A CopyOnWriteArrayList lets the for-each loops elsewhere keep iterating a snapshot
            // while another thread adds or clears entries, without a
            // ConcurrentModificationException.
            queryEntries = new CopyOnWriteArrayList<>();
        }

        for (DataQueryEntry entry : queryEntries) {
            if (entry.requestOrder == requestOrder) {
                entry.requestCode = requestCode;
                entry.status = REQUEST_STATUS.QUERYING;
                return;
            }
        }

        DataQueryEntry newEntry = new DataQueryEntry();
        newEntry.requestOrder = requestOrder;
        newEntry.requestCode = requestCode;
        newEntry.status = REQUEST_STATUS.QUERYING;

        queryEntries.add(newEntry);

        PbLog.d("zlhy", " sent data request. order:" + requestOrder + " request code:" + requestCode);
    }

    /**
     * requestCode is the value returned by the send call; a reply is matched to its entry when its
     * mReqNo equals this code.
     */
    public class DataQueryEntry {
        public int requestOrder;
        public int requestCode;
        public REQUEST_STATUS status;

        @Override
        public String toString() {
            return "DataQueryEntry{" +
                    "requestOrder=" + requestOrder +
                    ", requestCode=" + requestCode +
                    ", status=" + status +
                    '}';
        }
    }

    /**
     * NONE means no entry exists or setBaseDataNeedRequestAgain reset it; QUERYING means sent and
     * awaiting a reply.
     */
    public enum REQUEST_STATUS {
        NONE,
        QUERYING,
        SUCCESS;
    }

    /**
     * Each market number becomes an object with key "3", all of them collected into one array
     * placed under key "2". For example, two QQHQ markets and one QHQQHQ market give a
     * three-element array.
     */
    public int queryOptionInfo() {
        PbLog.d("==>...start query basedata...");

        PbJSONObject paramSTR = new PbJSONObject();
        PbJSONArray markets = new PbJSONArray();

        ArrayList<String> qqhqMarketNumbers = PbGlobalData.getInstance().getQQHQMarketFromMainCfg();
        if (qqhqMarketNumbers != null) {
            for (String marketNumber : qqhqMarketNumbers) {
                PbJSONObject marketJson = new PbJSONObject();
                marketJson.put("3", marketNumber, false);
                String marketStr = marketJson.getString();
                markets.add(marketStr);
            }
        }

        ArrayList<String> qhqqhqMarketNumber = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
        if (qhqqhqMarketNumber != null) {
            for (String marketNumber : qhqqhqMarketNumber) {
                PbJSONObject marketJson = new PbJSONObject();
                marketJson.put("3", marketNumber, false);
                String marketStr = marketJson.getString();
                markets.add(marketStr);
            }
        }

        // With both lists empty, nothing is sent and no BASEDATA entry is recorded, yet 0 counts
        // as success in startQuery.
        if (qqhqMarketNumbers.size() == 0 && qhqqhqMarketNumber.size() == 0) {
            return 0;
        }

        paramSTR.put("2", markets.getString(), true);

        String strJson = paramSTR.toJSONString();
        if (this.moduleObject == null) {
            this.moduleObject = new PbModuleObject();
        }
        if (this.moduleObject.mModuleObj == null) {
            // The module is looked up only once and then reused by the later send methods through
            // the same moduleObject.
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, this.moduleObject);
        }

        int nReqNo = 0;
        int dataType = 5;
        // A non-negative result is the request code that the reply will carry; a negative one is
        // an error code.
        int nRet = ((PbHQService) this.moduleObject.mModuleObj).HQQueryBaseData(nReqNo, 0, dataType, strJson);
        if (nRet < 0) {
            PbLog.e(TAG, "HQQueryBaseData Errorcode=" + nRet);
        }

        markQuerying(dataType, nRet);
        PbLog.d(TAG, "请求" + dataType + "==> BASEDATA" + strJson);
        return nRet;
    }

    /**
     * 请求通用数据
     */
    private int queryGeneralData() {
        // The parameter is fixed: key "2" holds "999", the same value as GENERALDATA.
        PbJSONObject paramSTR = new PbJSONObject();
        paramSTR.put("2", "999", false);

        String strJson = paramSTR.toJSONString();
        int nReqNo = 0;
        int dataType = 999;
        int nRet = ((PbHQService) this.moduleObject.mModuleObj).HQQueryGeneralData(nReqNo, 0, dataType, strJson);
        if (nRet < 0) {
            PbLog.e(TAG, "HQQueryGeneralData Errorcode=" + nRet);
        }
        PbLog.d(TAG, "请求999==> GENERALDATA");

        markQuerying(dataType, nRet);
        return nRet;
    }

    /**
     * Also runs on a Timer thread when scheduleRetry fires, so it reads the context and
     * preferences again on each attempt.
     */
    private int queryConfigFile() {
        Context context = this.contextRef.get();
        if (context == null) return -1;
        //config file request
        int ret = 0;
        // The stored value is the last successful config-file reply, which onDataAllReturn saves
        // under this key.
        String userFileInfoStr = PbPreferenceEngine.getInstance().getString(APP_PREFERENCE, PREF_KEY_HQ_ZLHY, "");

        net.minidev.json.JSONObject userFileInfo = null;
        try {
            // A parse failure, or a result that is not a JSONObject (ClassCastException), is
            // swallowed and leaves userFileInfo null, so the all-zero request below is sent.
            userFileInfo = (net.minidev.json.JSONObject) JSONValue.parse(userFileInfoStr);
        } catch (Exception e) {

        }

        String filesize = null;
        String filedate = null;
        String filetime = null;

        if (userFileInfo != null) {
            filesize = (String) userFileInfo.get("FileSize");
            filedate = (String) userFileInfo.get("FileDate");
            filetime = (String) userFileInfo.get("FileTime");
        }

        String strJson = null;
        // If any of FileSize, FileDate or FileTime is missing or empty, all three are sent as "0"
        // instead of the stored values.
        if (filesize == null || filesize.isEmpty() ||
                filedate == null || filedate.isEmpty() ||
                filetime == null || filetime.isEmpty()) {
            strJson = "{\"2\":\"0\",\"3\":\"0\",\"4\":\"0\"}";
        } else {
            PbJSONObject objJson = new PbJSONObject();
            objJson.put("2", filesize, true);
            objJson.put("3", filedate, true);
            objJson.put("4", filetime, true);

            strJson = objJson.toJSONString();
        }

        // Flag "0" takes precedence and asks for every .ini block; flag "8" alone asks for
        // 1000.ini. If neither holds, nothing is sent, no entry is made and 0 is returned.
        if (PbGlobalData.getInstance().isHQSupport("0")) {
            ret = sendConfigFileRequest(context, strJson, "..\\block\\*.ini");
            markQuerying(HQ_QUERY_FUNCTION_NO.CONFIGFILE, ret);
        } else if (PbGlobalData.getInstance().isHQSupport("8")) {
            ret = sendConfigFileRequest(context, strJson, "..\\block\\1000.ini");
            markQuerying(HQ_QUERY_FUNCTION_NO.CONFIGFILE, ret);
        }

        PbLog.d(TAG, "请求 " + HQ_QUERY_FUNCTION_NO.CONFIGFILE + "==> CONFIGFILE");
        return ret;
    }

    /**
     * Builds one array under key "2" that mixes whole-market objects (key "3") with
     * single-contract objects (key "3" market id, key "4" contract id), taken from the BiaoDi
     * lists of both data sets.
     */
    private int queryQuotation() {
        ArrayList<String> fullSubscribeMarkets = PbGlobalData.getInstance().getQQHQMarketFromMainCfg();
        PbJSONArray marketIdJsonArr = new PbJSONArray();
        if (fullSubscribeMarkets != null) {
            for (String marketId : fullSubscribeMarkets) {
                PbJSONObject marketJson = new PbJSONObject();
                marketJson.put("3", marketId, false);
                String marketStr = marketJson.getString();
                marketIdJsonArr.add(marketStr);
            }
        }

        // onDataAllReturn calls this method again after base data returns, so these lists are read
        // again at that point.
        ArrayList<PbStockRecord> biaodiList = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiList();
        if (biaodiList != null) {
            for (int i = 0, length = biaodiList.size(); i < length; i++) {
                PbStockRecord record = biaodiList.get(i);
                PbJSONObject contractJson = new PbJSONObject();
                contractJson.put("3", PbSTD.IntToString(record.MarketID), false);
                contractJson.put("4", record.ContractID, false);
                String codeInfoJsonStr = contractJson.getString();
                marketIdJsonArr.add(codeInfoJsonStr);
            }
        }


        ArrayList<String> qhqMarkets = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
        if (qhqMarkets != null) {
            for (String marketId : qhqMarkets) {
                PbJSONObject marketJson = new PbJSONObject();
                marketJson.put("3", marketId, false);
                String marketStr = marketJson.getString();
                marketIdJsonArr.add(marketStr);
            }
        }
        ArrayList<PbStockRecord> biaodiList1 = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiList();
        if (biaodiList1 != null) {
            for (int i = 0, length = biaodiList1.size(); i < length; i++) {
                PbStockRecord record = biaodiList1.get(i);
                PbJSONObject contractJson = new PbJSONObject();
                contractJson.put("3", PbSTD.IntToString(record.MarketID), false);
                contractJson.put("4", record.ContractID, false);
                String codeInfoJsonStr = contractJson.getString();
                marketIdJsonArr.add(codeInfoJsonStr);
            }
        }

        if (PbPreferenceEngine.getInstance().getBoolean(PbGlobalData.getInstance().getAppPreferenceName(), "app_style_bocai", false)) {
            PbJSONArray paramSTRArray = new PbJSONArray();
            PbJSONObject contractCodeJson = new PbJSONObject();
            contractCodeJson.put("7", "29", false);
            paramSTRArray.add(contractCodeJson.getString());
        }


        PbJSONObject paramSTR = new PbJSONObject();
        paramSTR.put("2", marketIdJsonArr.getString(), true);
        String strJson = paramSTR.toJSONString();

        int nReqNo = 0;
        int requestFuncId = 10;
        // Unlike the base-data call, no data type is passed; requestFuncId serves only as the
        // entry key.
        int nRet = ((PbHQService) moduleObject.mModuleObj).HQQueryQuotation(nReqNo, 0, strJson);
        if (nRet < 0) {
            PbLog.e(TAG, "HQQueryQuotation Errorcode=" + nRet);
        }
        PbLog.d(TAG, "请求10==> queryOptionAndBiaoDiHQData");

        markQuerying(requestFuncId, nRet);
        return nRet;
    }

    private int sendConfigFileRequest(Context context, String strJson, String sBlock) {
        int nRequestSessionNo = this.requestSessionNo; //带外请求号
        int nReqNo = this.requestSessionNo; //发送请求号
        // The files directory path plus a trailing separator is passed as the destination
        // directory for the requested block.
        int nRet = ((PbHQService) this.moduleObject.mModuleObj).HQQueryConfigFile(nReqNo,
                nRequestSessionNo, sBlock, context.getFilesDir().getPath() + File.separator, strJson);
        PbLog.d("zlhy", " trade future. zlhy request sent:" + strJson + " block:" + sBlock);
        return nRet;
    }

    /**
     * Only config-file timeouts are handled. The matching entry is marked SUCCESS so it no longer
     * blocks checkAllReturn, and a retry is scheduled while retries remain.
     */
    public void processHQStartupQueryTimeout(PbDataCommand dataCommand) {
        if (checkAllReturn()) {
            return;
        }

        if (dataCommand.mFunctionNo == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {
            int nRequestCode = dataCommand.mReqNo;
            for (DataQueryEntry entry : queryEntries) {
                if (entry.requestCode == nRequestCode &&
                        entry.requestOrder == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {
                    entry.status = REQUEST_STATUS.SUCCESS;
                    scheduleRetry();
                    PbLog.d("zlhy", " !!! zlhy is updated from server failed !!!!. timeout");
                }
            }
        }
    }

    public void onDataAllReturn(PbDataCommand dataCommand) {
        // Once every entry has succeeded, further replies in this round are ignored.
        if (checkAllReturn()) return;

        int nRequestCode = dataCommand.mReqNo;
        int nFuncNo = dataCommand.mFunctionNo;//请求功能号

        JSONObject objJson = dataCommand.mJsonData;

        boolean needReponseBaseData = false;

        // Both the code and the function number must match, so a reply whose code matches an entry
        // of a different kind changes nothing.
        for (DataQueryEntry entry : queryEntries) {
            if (entry.requestCode == nRequestCode &&
                    entry.requestOrder == HQ_QUERY_FUNCTION_NO.BASEDATA) {
                entry.status = REQUEST_STATUS.SUCCESS;
                needReponseBaseData = true;

                PbLog.d(TAG, "==> 基础数据 request returned. order:" + entry.requestOrder + " code:" + nRequestCode + "  function no:" + nFuncNo);
            } else if (entry.requestCode == nRequestCode &&
                    entry.requestOrder == HQ_QUERY_FUNCTION_NO.QUOTATION) {
                PbHQDataManager.getInstance().getHQData_QQ().sort();
                PbHQDataManager.getInstance().getHQData_QHQQ().sort();

                PbLog.d(TAG, "==> 快照 request returned. order:" + entry.requestOrder + " code:" + nRequestCode + "  function no:" + nFuncNo);

                entry.status = REQUEST_STATUS.SUCCESS;
            } else if (entry.requestCode == nRequestCode &&
                    entry.requestOrder == HQ_QUERY_FUNCTION_NO.CONFIGFILE) {

                PbLog.d(TAG, "==> 期货配置 request returned. order:" + entry.requestOrder + " code:" + nRequestCode + "  function no:" + nFuncNo);

                // On failure the entry stays QUERYING and a retry is scheduled, so checkAllReturn
                // stays false until a retry succeeds or times out.
                if (dataCommand.mErrorcode < 0) {
                    scheduleRetry();

                    PbLog.d(TAG, " !!! zlhy is updated from server failed !!!!");
                } else {
                    // The saved reply is what queryConfigFile reads back on later attempts to fill
                    // in FileSize, FileDate and FileTime.
                    PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE, PREF_KEY_HQ_ZLHY, objJson.toString());
                    //初始化合约列表
                    PbGlobalData.getInstance().initZLHY();
                    zlhyUpdated = true;
                    entry.status = REQUEST_STATUS.SUCCESS;

                    PbLog.d(TAG, " zlhy is updated from server success");
                }
            } else if (entry.requestCode == nRequestCode &&
                    entry.requestOrder == HQ_QUERY_FUNCTION_NO.GENERALDATA) {
                entry.status = REQUEST_STATUS.SUCCESS;

                PbLog.d(TAG, "==> 通用数据 request returned. order:" + entry.requestOrder + " code:" + nRequestCode + "  function no:" + nFuncNo);
            }

        }

        // The quotation is re-sent after the loop, which puts its entry back to QUERYING; the
        // notification below is therefore not sent on this same reply.
        if (needReponseBaseData) {
            queryQuotation();
        }

        // Only base-data and quotation entries gate the notification. Once both have succeeded,
        // each later reply in the round, for example general data while the config file is still
        // pending, posts the message again.
        if (getOptionDataNotResponse() == null) {
            int topPageId = PbUIManager.getInstance().getTopPageId();
            PbUIListener listener = PbUIManager.getInstance().getUIListener(topPageId);
            if (listener != null) {
                Handler handler = listener.getHandler();
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_KEY;
                    msg.obj = MSG_OBJ_ALL_RETURN;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Shared across rounds and not reset by resetQueryStatus. Worked example: the first retry runs
     * after 3000 ms, the second after 10000 ms, and after that no more are scheduled.
     */
    int retryCount = 2;
    long retryDelay = 3000;

    private void scheduleRetry() {
        if (retryCount > 0) {
            // Each retry gets its own Timer, so queryConfigFile and markQuerying run on that
            // timer's thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    queryConfigFile();
                }
            }, retryDelay);
            PbLog.d("zlhy", " try download zlhy again from server in delay:" + retryDelay);
            retryDelay = retryDelay + 7000;
            retryCount--;
        }
    }

    /**
     * Set only by a successful config-file reply; it stays true until resetZLHYState is called.
     */
    boolean zlhyUpdated = false;

    public boolean isZLHYUpdated() {
        return zlhyUpdated;
    }

    public void resetZLHYState() {
        zlhyUpdated = false;
    }

    /**
     * 检查是否所有请求都返回
     */
    public boolean checkAllReturn() {
        // An empty or missing list reports false, so a round where nothing was recorded never
        // counts as all returned.
        if (queryEntries == null || queryEntries.size() == 0) {
            return false;
        }

        for (DataQueryEntry entry : queryEntries) {
            if (entry.status != REQUEST_STATUS.SUCCESS) {
                return false;
            }
        }

        return true;
    }

    public void resetQueryStatus() {
        if (queryEntries != null) {
            queryEntries.clear();
        }
    }

    /**
     * Returns null rather than an empty list when no base-data or quotation entry is pending, and
     * also when no entries exist; onDataAllReturn tests for null.
     */
    public ArrayList<DataQueryEntry> getOptionDataNotResponse() {
        if (queryEntries == null) {
            return null;
        }
        ArrayList<DataQueryEntry> entriesNotReturn = null;

        for (DataQueryEntry entry : queryEntries) {
            if (entry.requestOrder == HQ_QUERY_FUNCTION_NO.BASEDATA &&
                    entry.status != REQUEST_STATUS.SUCCESS) {
                if (entriesNotReturn == null) {
                    entriesNotReturn = new ArrayList<>();
                }
                entriesNotReturn.add(entry);

                PbLog.d("==>期权基础数据没有返回");
            }

            if (entry.requestOrder == HQ_QUERY_FUNCTION_NO.QUOTATION &&
                    entry.status != REQUEST_STATUS.SUCCESS) {
                if (entriesNotReturn == null) {
                    entriesNotReturn = new ArrayList<>();
                }
                entriesNotReturn.add(entry);
                PbLog.d("==>期权快照没有返回");
            }
        }

        return entriesNotReturn;
    }

    /**
     * NONE covers both "never sent" and "reset for a new request"; the lookup uses the first entry
     * whose requestOrder matches.
     */
    public REQUEST_STATUS getRequestStatus(int order) {
        if (queryEntries == null) {
            PbLog.d("==>没有发请求");
            return REQUEST_STATUS.NONE;
        }

        for (DataQueryEntry entry : queryEntries) {
            if (entry.requestOrder == order) {
                return entry.status;
            }
        }

        PbLog.d("==>期权基础数据没有返回");
        return REQUEST_STATUS.NONE;
    }

    /**
     * Returns -1 when no base-data entry exists; otherwise returns the stored code, which may
     * itself be a negative error code.
     */
    public int getOptionBaseDataRequestCode() {
        for (DataQueryEntry entry : queryEntries) {
            if (entry.requestOrder == HQ_QUERY_FUNCTION_NO.BASEDATA) {
                return entry.requestCode;
            }
        }

        return -1;
    }

    /**
     * Only resets the status to NONE and sends nothing. This makes checkAllReturn false and makes
     * getOptionDataNotResponse report the entry until a new request overwrites it.
     */
    public void setBaseDataNeedRequestAgain() {
        if (queryEntries == null) {
            return;
        }

        for (DataQueryEntry entry : queryEntries) {
            if (entry.requestOrder == HQ_QUERY_FUNCTION_NO.BASEDATA) {
                entry.status = REQUEST_STATUS.NONE;
            }
        }
    }
}
