/*
 * Drives a trading login from request to completion and reports the outcome to a
 * PbProcResultCallback. loginOptionTrade or loginTrade first resolves the client IP through
 * PbLoginUtils. The IP listener then builds device info, and a background thread creates a PbUser
 * and calls WTUserLogin, keeping the returned cid in currentCid. Replies, pushes, timeouts and
 * send failures reach the PbHandler and are dispatched by handleMessages. handleMessages sets
 * readiness flags, and checkLoginComplete posts LOGIN_DATA_OK once the flags required for the
 * login type are set, which runs onLoginSuccess. Every failure goes through notifyLoginFailure,
 * which resets the shared flags. onPageShow registers the handler for TRADE_LOGIN_PAGE_ID and
 * onPageHide unregisters it.
 */
package com.galrero.pbmobile.sdk.option;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbEditDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.sdk.PbSDK;
import com.galrero.pbmobile.sdk.minihq.PbHQandTrade;
import com.galrero.pbmobile.settings.address.PbAddressUtils;
import com.galrero.pbmobile.trade.PbTradeLoginFragment;
import com.galrero.pbmobile.utils.PbLoginListener;
import com.galrero.pbmobile.utils.PbLoginUtils;
import com.galrero.pbmobile.utils.PbMessageAlert;
import com.galrero.pbmobile.utils.PbStampUtil;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Holds the state of one login attempt at a time: a single currentCid plus readiness flags, all
 * cleared together by resetFlags.
 */
public class PbTradeLoginDelegate {

    /**
     * Message code that checkLoginComplete sends to this delegate's own handler; handleMessages
     * answers it with onLoginSuccess, so it must differ from the 1000–1004 codes handled in the
     * same switch.
     */
    public static final int LOGIN_DATA_OK = 6666;

    private Context context;
    /**
     * Filled by queryModule in the constructor; its mModuleObj is cast to PbTradeRequestService
     * for WTUserLogin, WTDecrypt and the login-batch requests.
     */
    private PbModuleObject tradeModuleObj;
    /**
     * Also filled in the constructor; its mModuleObj is cast to PbTradeSpeedService to pick the
     * current node and to read the server config file.
     */
    private PbModuleObject tradeSpeedModuleObj;

    /**
     * Set on each loginTrade call. When true and the login type is not "6", checkLoginComplete
     * also waits for positionReady and gdzhReady. When false, markPositionReady and markGdzhReady
     * do nothing.
     */
    private boolean needExtraData;

    /**
     * JSON settings of the chosen node, taken from the loginTrade argument or from loadNodeConfig.
     * If it is still null after createLoginUser, the login thread returns without calling
     * WTUserLogin.
     */
    private JSONObject nodeConfig;

    /**
     * Read once from PbCommConfig.ini in the constructor; selects which TSP_SetCurrentNode
     * overload loginTrade uses.
     */
    private boolean selectServByAcc;


    /**
     * The ini flag is loaded here, so a change to the file only takes effect for a newly created
     * delegate.
     */
    public PbTradeLoginDelegate(Context ctx){
        this.context = ctx;
        tradeModuleObj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModuleObj);
        tradeSpeedModuleObj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeSpeedModuleObj);

        //load SelectServ Flag
        loadSelectServConfig();
    }

    /**
     * May be null; notifyLoginFailure and onLoginSuccess both check it before calling.
     */
    private PbProcResultCallback loginCallback;

    /**
     * Cid of the pending login, or -1 when there is none. It is written by the login thread once
     * WTUserLogin returns a non-negative value, and replies are accepted only when their reservId
     * equals it.
     */
    private int currentCid;

    /**
     * Created by createLoginUser, filled by processLoginData, passed to addUserAndTradeData and
     * then set back to null.
     */
    private PbUser loginUser;
    /**
     * Set by processLoginData after the account has been registered; required for every completion
     * case.
     */
    private boolean accountReady;
    /**
     * Set by a 6018 reply or push for the current cid. processLoginData sets it directly for login
     * types "0", "5" and "7".
     */
    private boolean queryReady;

    /**
     * Set by a 6014 reply or by a 56004 push whose direction is 5; needed only when needExtraData
     * is true and the login type is not "6".
     */
    private boolean positionReady;
    /**
     * Set by a 6040 reply or push; required under the same condition as positionReady.
     */
    private boolean gdzhReady;

    private String pwdHint;
    /**
     * Created only for verify-code type 1. It is dismissed when login function 3 or 6011 fails, or
     * when a 6095 reply arrives.
     */
    private PbEditDialog verifyDialog = null;
    /**
     * Taken from key "7027" of the login reply, passed to processSeperateJYSJD on success, and
     * cleared to 0 by resetFlags.
     */
    private int separateJsdCode = 0;

    private PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // preHandleMessage is skipped while page 802002 is on top, but handleMessages still
            // receives every message.
            if (PbUIManager.getInstance().getTopPageId() != 802002) {
                preHandleMessage(msg);
            }
            PbTradeLoginDelegate.this.handleMessages(msg);
        }
    };

    /**
     * Page ID under which this delegate's UI listener is registered; also passed as the page pair
     * of several follow-up requests.
     */
    private static final int TRADE_LOGIN_PAGE_ID = 820111;

    /**
     * Reads jData, moduleId, functionNO, reservId and status from the message bundle and
     * dispatches on msg.what. Every path returns false.
     */
    public boolean handleMessages(Message msg) {
        Bundle data = msg.getData();
        JSONObject object = (JSONObject) data.get("jData");
        int moduleId = data.getInt("moduleId");
        int functionNo = data.getInt("functionNO");
        int reservId = data.getInt("reservId");//Service返回的原值
        int status = data.getInt("status");

        switch (msg.what) {
            // Request replies. A negative error code counts as a login failure only for functions
            // 3 and 6011, and other failing replies are ignored. Successful replies are used only
            // when reservId is the pending cid, so replies from an earlier attempt are dropped.
            case 1000:
                // 交易网络请求回调
                if (object != null) {
                    //判断返回码
                    int nErrorCode = PbSTD.StringToInt(object.getAsString("1"));

                    if (nErrorCode < 0) {
                        if (functionNo == 3 || functionNo == 6011) {
                            // Must run before notifyLoginFailure, which sets currentCid to -1. For
                            // example, with currentCid 12 and reservId 12 this logs out cid 12; in
                            // the reverse order 12 would no longer match and no logout would
                            // happen.
                            procCancelLogin(reservId);
                            String errMsg = (String) object.get("2");
                            // Falls back to a fixed text when key "2" is missing or empty, so the
                            // callback always receives a message.
                            if (errMsg == null || errMsg.isEmpty()) {
                                errMsg = "服务器异常";
                            }
                            notifyLoginFailure(reservId, data, errMsg);
                            if (verifyDialog != null) {
                                if (verifyDialog.isShowing()) {
                                    verifyDialog.dismiss();
                                }
                            }
                        }
                    } else if (currentCid == reservId) {
                        if (functionNo == 6011) {
                            // For login type "9", the 6011 reply carries a verification challenge
                            // rather than account data.
                            if ("9".equals(PbJYDataManager.getInstance().getCurrentLoginingType())) {
                                handleVerifyRequest(object, reservId);
                            } else {
                                processLoginData(data, reservId);
                            }
                        } else if (functionNo == 6018) {
                            markQueryReady(reservId);
                            PbStampUtil.getInstance().stampTime(" Data return: HYLB:" + functionNo);
                        } else if (functionNo == 6014) {
                            PbStampUtil.getInstance().stampTime(" Data return: HODLSTOCK:" + functionNo);
                            markPositionReady(reservId);
                        } else if (functionNo == 6040) {
                            PbStampUtil.getInstance().stampTime(" Data return:GDZH code:" + functionNo);
                            markGdzhReady(reservId);
                        } else if (functionNo == 6095) {
                            // 6095 follows a verification step: the code dialog is closed and the
                            // reply is then treated as login data.
                            if (verifyDialog != null) {
                                if (verifyDialog.isShowing()) {
                                    verifyDialog.dismiss();
                                }
                            }
                            processLoginData(data, reservId);
                        }
                    }
                }
                break;
            // Pushes. Only module 90002 is handled, and a push with a negative code in key "1" is
            // dropped.
            case 1002:
                // 交易PUSH数据回调
                if (moduleId == 90002) {
                    if (object == null) {
                        return false;
                    }
                    int nErrCode = PbSTD.StringToInt(object.getAsString("1"));
                    if (nErrCode < 0) {
                        return false;
                    }
                    if (functionNo == 6018) {
                        markQueryReady(reservId);
                    } else if (functionNo == 56003 || functionNo == 6091) {
                        PbMessageAlert.processPushNoticeDialog(object);
                    } else if (functionNo == 56004) {
                        PbStampUtil.getInstance().stampTime(" Data PUSH: JYGX:" + functionNo);
                        // 56004 counts toward positionReady only when its direction field equals
                        // 5.
                        handlePositionPush(object, reservId);
                    } else if (functionNo == 6040) {
                        PbStampUtil.getInstance().stampTime(" Data PUHS: GDZH:" + functionNo);
                        markGdzhReady(reservId);
                    }
                }
                break;
            // Timeout: the client verify timer for currentCid is stopped before procCancelLogin
            // can set currentCid to -1. Failure is reported only if the timeout belongs to the
            // pending login or reservId is -1.
            case 1003:
                // 超时回调
                if (moduleId == 90002 || moduleId == 90003) {
                    PbJYDataManager.getInstance().stopClientVerifyTimer(currentCid);
                    if (procCancelLogin(reservId)) {
                        notifyLoginFailure(reservId, data, "网络请求超时!");
                    }
                }
                break;
            // Send failure: on module 90002 with a negative status it ends the login as a failure;
            // on module 90003 it only stops the verify timer.
            case 1004:
                // 发送失败
                if (moduleId == 90002 && status < 0) {
                    if (procCancelLogin(reservId)) {
                        notifyLoginFailure(reservId, data, "网络异常，请重试");
                    }
                } else if (moduleId == 90003) {
                    PbJYDataManager.getInstance().stopClientVerifyTimer(currentCid);
                }
                break;
            case LOGIN_DATA_OK:
                onLoginSuccess();
                break;
        }
        return false;
    }

    /**
     * Returns this so the setter can be chained right after the constructor.
     */
    public PbTradeLoginDelegate setLoginCallback(PbProcResultCallback callback){
        loginCallback = callback;
        return this;
    }

    /**
     * Registers an empty listener for TRADE_LOGIN_PAGE_ID if none exists, then attaches this
     * delegate's handler to it and makes that page the top page.
     */
    public void onPageShow() {
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(TRADE_LOGIN_PAGE_ID);
        if (uiListener == null) {
            uiListener = new PbUIListener() {
            };
            PbUIManager.getInstance().regUIListener(TRADE_LOGIN_PAGE_ID, PbHQandTrade.class, uiListener);
        }
        uiListener.regHandler(handler);
        PbUIManager.getInstance().registerTop(TRADE_LOGIN_PAGE_ID);
    }

    /**
     * Only detaches the handler; the listener itself stays registered. Does nothing when no
     * listener exists.
     */
    public void onPageHide(){
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(TRADE_LOGIN_PAGE_ID);
        if (uiListener == null) {
            return;
        }
        uiListener.unRegHandler();
    }

    @RequiresPermission(value = "android.permission.READ_PHONE_STATE")
    public void loginOptionTrade(CharSequence nodename, CharSequence password, CharSequence verifyCode, Bundle extra) {
        Context appCtx = context.getApplicationContext();
        PbJYAccountDataManager.getInstance().initHistoryAccountData(appCtx, PbSDK.getResManager().getCurrentResType(context));

        // The saved node ID is 1-based and is converted to a 0-based index clamped at 0. For
        // example, "3" gives 2, "0" gives -1 and then 0, and an empty value gives 0.
        String nodeId = PbAddressUtils.getTradeSelectNodeId("6");
        int nodeAt=0;
        if(!TextUtils.isEmpty(nodeId)){
            nodeAt = PbSTD.StringToInt(nodeId) - 1;
            if (nodeAt < 0) {
                nodeAt = 0;
            }
        }

        HashMap<String, String> deviceInfo = new HashMap<>();
        if(extra!=null){
            // Each extra is copied with getString, so a value stored under a key with a non-String
            // type ends up as null in the map.
            for(String key:extra.keySet()){
                deviceInfo.put(key,extra.getString(key));
            }
        }

        // Converts back to 1-based, so an index of 2 reads entry "Node3".
        loadNodeConfig(nodeAt+1);
        loginTrade("6", nodeAt, nodeConfig, deviceInfo, null,
                String.valueOf(nodename), String.valueOf(password), String.valueOf(password), false, String.valueOf(verifyCode));
    }

    /**
     * Stores needExtraData and nodeConfig, selects the speed node (index + 1), sets the IP
     * listener and then starts the IP lookup. The login itself is sent from inside the listener
     * callback, after the IP is known.
     */
    public void loginTrade(String loginType, int nodeAt, JSONObject config, HashMap<String, String> deviceInfo, String authCode,
                           String acc, String pwd, String tradePwd, boolean needExtraData, String phoneNum) {
        this.needExtraData = needExtraData;

        nodeConfig = config;

        // With account-based server selection, the overload with the extra true argument is used.
        if (selectServByAcc) {
            ((PbTradeSpeedService) (tradeSpeedModuleObj.mModuleObj)).TSP_SetCurrentNode(loginType, nodeAt + 1, true);
        } else {
            ((PbTradeSpeedService) (tradeSpeedModuleObj.mModuleObj)).TSP_SetCurrentNode(loginType, nodeAt + 1);
        }

        PbLoginUtils.setIPLoginListener(new PbLoginListener() {

            @Override
            public void onGetIPResult(String ip, String province) {

                Log.d("PbLoginUtils", "     onGetIPResult result    "  + ip + "  "+province);
                if (!TextUtils.equals(ip, "EMPTY_CONFIG") || !TextUtils.equals(ip, "EMPTY_CONFIG")) {
                    // Key "7099" gets "ip,province" when both are present, or whichever one is
                    // non-empty. For example, ip "a" and province "b" give "a,b", and two empty
                    // values add nothing.
                    if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(province)) {
                        deviceInfo.put("7099", ip + "," + province);
                    } else if (TextUtils.isEmpty(ip) && !TextUtils.isEmpty(province)) {
                        deviceInfo.put("7099", province);
                    } else if (!TextUtils.isEmpty(ip) && TextUtils.isEmpty(province)) {
                        deviceInfo.put("7099", ip);
                    }

                }

                String smsValidPhoneNum;
                // An explicit phoneNum wins. Otherwise the global phone number is used, replaced
                // by the processed SmsVerifyPhoneNum preference when that preference is non-empty.
                if(phoneNum!=null){
                    smsValidPhoneNum = phoneNum;
                }else{
                    smsValidPhoneNum = PbGlobalData.getInstance().getPhoneNum();
                    String smsVerification = PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
                    if (!TextUtils.isEmpty(smsVerification)) {
                        smsValidPhoneNum = PbGlobalData.getInstance().dealPhoneNumber(smsVerification, "tradeLoginConfig", "SmsVerifyPhoneNum");
                    }
                }

                String jsonDeviceInfo = PbGlobalData.getInstance().getDeviceJsonInfo(loginType, smsValidPhoneNum, deviceInfo, authCode);
                PbLog.d("==>device info:" + jsonDeviceInfo);

                PbTradeRequestService tradeService = (PbTradeRequestService) tradeModuleObj.mModuleObj;
                // The top page is read before the thread starts and is used as both page IDs of
                // WTUserLogin.
                int pageId = PbUIManager.getInstance().getTopPageId();
                // The login call runs off the callback thread. createLoginUser may load the node
                // config and report failure itself, in which case the thread returns here.
                new Thread(() -> {
                    createLoginUser(loginType, acc, pwd, config, nodeAt);
                    if (nodeConfig == null) {
                        return;
                    }

                    // Receives the error JSON when WTUserLogin returns a negative cid.
                    byte[] loginerrorbyte = new byte[4096];
                    int cid = tradeService.WTUserLogin(pageId, pageId, loginType.getBytes(), acc.getBytes(), pwd.getBytes(), tradePwd.getBytes(),
                            1,
                            jsonDeviceInfo, loginerrorbyte, 4096);

                    // Recorded whatever the result; handleMessages and checkLoginComplete read it
                    // back through getCurrentLoginingType.
                    PbJYDataManager.getInstance().setCurrentLoginingLoginType(loginType);
                    PbLog.d("delegate request login ..");
                    // A negative cid means the request was refused locally. The error text comes
                    // from key "2" of the buffer, with a default when empty, and the failure is
                    // posted to the handler so the callback runs there.
                    if(cid<0){
                        byte[] data = loginerrorbyte;
                        JSONObject userObj = (JSONObject) JSONValue.parse(PbH5Utils.getValidStr(data));
                        String errMsg = userObj.getAsString("2");
                        if(TextUtils.isEmpty(errMsg)){
                            errMsg = "连接失败，请检查网络!";
                        }
                        final String showErr = errMsg;
                        handler.post(()->notifyLoginFailure(cid, null, showErr));
                    }else if (cid>= 0) {
                        // Replies whose reservId equals this value are now accepted by
                        // handleMessages.
                        currentCid = cid;
                    }
                }).start();

            }
        });

        PbLoginUtils.RequestHttpUtil(context);
    }


    /**
     * Loads the node config only when neither the argument nor the field holds one. The user is
     * built from NodeName and NodeId. Navigation title, color, LoginInfo and SystemType are copied
     * only when both title and color are non-empty.
     */
    private void createLoginUser(String loginType, String username, String psw, JSONObject config, int at) {

        if (config == null && nodeConfig == null) {
            loadNodeConfig(at + 1);
        }
        if (nodeConfig == null) {
            // Reported with cid 0 because no login request exists yet.
            notifyLoginFailure(0, null, "fail to read tradeserver json!");
            return;
        }

        loginUser = new PbUser(loginType, username, String.valueOf(psw),
                nodeConfig.getAsString("NodeName"), nodeConfig.getAsString("NodeId"));
        String nodeNavTitle = nodeConfig.getAsString("TradeNavigationTitle");//节点navigation中title
        String nodeNavBackgroundColor = nodeConfig.getAsString("TradeNavTitleBackColor");//节点navigation背景色
        if (!TextUtils.isEmpty(nodeNavTitle) && !TextUtils.isEmpty(nodeNavBackgroundColor)) {
            loginUser.setNodeNavTitle(nodeNavTitle);
            loginUser.setNodeNavColor(nodeNavBackgroundColor);
            loginUser.setNodeLoginInfo(nodeConfig.getAsString("LoginInfo"));
            loginUser.setNodeSystemType(nodeConfig.getAsString("SystemType"));
        }
    }


    /**
     * Clears the attempt state first, then calls both onFailure overloads. The Bundle always
     * carries a jData object with the message under "2", added when missing. For example, the null
     * data from a refused WTUserLogin becomes {"jData": {"2": msg}}.
     */
    private void notifyLoginFailure(int cid, Bundle data, String msg) {
        resetFlags();

        if (loginCallback != null) {
            loginCallback.onFailure(msg);
            if (data == null) {
                data = new Bundle();
            }
            if (!(data.get("jData") instanceof JSONObject)) {
                JSONObject vJsonObj = new JSONObject();
                vJsonObj.put("2", msg);
                data.putSerializable("jData", vJsonObj);
            }
            loginCallback.onFailure(data);
        }
    }


    /**
     * Acts only if addUserAndTradeData registered trade data for currentCid; otherwise nothing
     * happens and the flags stay set. It marks the session logged in, makes it current, starts the
     * online timer and follow-up queries, notifies the callback, and then resets the attempt
     * state.
     */
    private void onLoginSuccess() {
        //登录成功，启动在线心跳保持与查询

        PbTradeData zjdata = PbJYDataManager.getInstance().mTradeDataMap.get(currentCid);
        if (zjdata != null) {
            zjdata.mTradeLoginFlag = true;
            zjdata.mCurrentConnectState = 1709;

            String loginType = PbJYDataManager.getInstance().getCurrentLoginingType();
            PbJYDataManager.getInstance().setCurrentCid(this.currentCid);
            PbJYDataManager.getInstance().resetNeedClearConnData();
            PbJYDataManager.getInstance().checkLoginTypeAccounts(TRADE_LOGIN_PAGE_ID, TRADE_LOGIN_PAGE_ID, loginType, currentCid);
            PbJYDataManager.getInstance().clearHistoryConnData(TRADE_LOGIN_PAGE_ID, TRADE_LOGIN_PAGE_ID);

            int[] mTraderOnline = PbTradeLoginFragment.TRADE_ONLINE_TIME_ARRAY;
            // Passes the last entry of TRADE_ONLINE_TIME_ARRAY to the online timer.
            PbJYDataManager.getInstance().startTradeOnlineTimer(802002, 802002, mTraderOnline[mTraderOnline.length - 1]);

            int topPageId = PbUIManager.getInstance().getTopPageId();
            // Uses the code stored by processLoginData before resetFlags at the end clears it to
            // 0.
            PbTradeJSDManager.getInstance().processSeperateJYSJD(separateJsdCode);
            if ("6".equals(loginType)) {
                PbStampUtil.getInstance().stampTime(" request confirm JSD.");
                // Only login type "6" confirms the JSD and saves the login trade date.
                PbJYDataManager.getInstance().Request_Confirm_JSD(topPageId, topPageId, currentCid);
                PbTradeJSDManager.getInstance().saveLoginTradeDate();
            }

            PbJYDataManager.getInstance().Request_Bank(currentCid);
            PbJYDataManager.getInstance().Request_QXLB(TRADE_LOGIN_PAGE_ID, TRADE_LOGIN_PAGE_ID, currentCid, "2");

            // The stock warning list is requested only for login types "0" and "5".
            if ("0".equals(loginType)
                    || "5".equals(loginType)) {
                int cid = PbJYDataManager.getInstance().getCurrentCid();
                PbJYDataManager.getInstance().Request_StockWarningList(cid, topPageId, topPageId, loginType);
            }

            if (loginCallback != null) {
                loginCallback.onSuccess();
            }

            final int pageId = topPageId;
            // resetFlags() below clears currentCid before the timer fires
            final int loginCid = currentCid;
            // A new Timer is created on each success and fires once after 1000 ms.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    PbJYDataManager.getInstance().Request_XQZP(loginCid, true);
                    PbJYDataManager.getInstance().Request_FXTZ(loginCid, pageId, pageId);
                }
            }, 1000);

            // With currentCid back at -1, later replies for this session no longer match in the
            // reply branch of handleMessages.
            resetFlags();
        }
    }

    private void markQueryReady(int cidReturned) {
        // Ignores readiness for any cid other than the pending one.
        if (currentCid != cidReturned) return;
        queryReady = true;
        checkLoginComplete();
    }

    /**
     * Uses the first entry of the reply's "data" array as the account. A weak password ends the
     * login as a failure. Otherwise the method fills PbTradeData and the pending PbUser, registers
     * them, and then sends the follow-up requests for the login type. Nothing happens when jData
     * or the array is empty.
     */
    private void processLoginData(Bundle data, int cidReturned) {
        JSONObject object = (JSONObject) data.get("jData");
        if (object == null) {
            return;
        }

        int pageId = PbUIManager.getInstance().getTopPageId();
        PbStampUtil.getInstance().stampTime("process Login");
        JSONArray accuArray = (JSONArray) object.get("data");
        if (accuArray != null && !accuArray.isEmpty()) {
            JSONObject accountObj = (JSONObject) accuArray.get(0);

            //判断是否为弱密码
            if (isWeakPassword(accountObj)) {
                notifyLoginFailure(cidReturned, data, "密码为弱密码需要修改密码");
                return;
            }
            String loginType = null;
            PbTradeData zjdata = new PbTradeData(tradeModuleObj);
            zjdata.mReconnected = false;
            zjdata.zjzh = accountObj.getAsString("51");
            zjdata.session = accountObj.getAsString("4");
            zjdata.last_trade_date = accountObj.getAsString("76");
            zjdata.trade_date = accountObj.getAsString("75");
            // Kept in a field because it is consumed later by onLoginSuccess.
            separateJsdCode = PbSTD.StringToInt(accountObj.getAsString("7027"));
            zjdata.cid = cidReturned;
            zjdata.setKhmc(accountObj.getAsString("74"));
            zjdata.setZTMS(PbSTD.StringToInt(accountObj.getAsString("688")));
            zjdata.mJYGT = nodeConfig.getAsString("PPFType");
            zjdata.tradeNodeUniqNo = nodeConfig.getAsString("AuthenticationCode");
            String riskVersion = accountObj.getAsString("89");
            zjdata.setRiskWarningVersion(riskVersion);

            loginUser.setCid(cidReturned);
            loginUser.setXwlb(nodeConfig.getAsString("XWLB"));
            loginUser.setZJZH(accountObj.getAsString("51"));
            loginUser.setKHH(accountObj.getAsString("50"));
            String lastLoginTime = accountObj.getAsString("58");
            String pushTokenGroupId = accountObj.getAsString("7043");
            if (!TextUtils.isEmpty(pushTokenGroupId)) {
                // The encrypted field "7043" is decrypted by WTDecrypt into a 2048-byte buffer,
                // which becomes the user's regToken.
                int pushTokenLen = 2048;
                byte[] pushTokenBytes = new byte[pushTokenLen];
                ((PbTradeRequestService) tradeModuleObj.mModuleObj).WTDecrypt(cidReturned, pushTokenGroupId.getBytes(), pushTokenGroupId.length(),
                        pushTokenBytes, pushTokenLen);
                String pushToken = PbSTD.getStringFromBytes(pushTokenBytes, 0, pushTokenBytes.length);
                loginUser.regToken = pushToken;
            }

            // Field "2062" is decrypted the same way and stored as passwordToken.
            String passwordModExpExpireDate = accountObj.getAsString("2062");
            if (!TextUtils.isEmpty(passwordModExpExpireDate)) {
                int passwordModExpExpireDateLen = 2048;
                byte[] passwordModExpExpireDateBytes = new byte[passwordModExpExpireDateLen];
                ((PbTradeRequestService) tradeModuleObj.mModuleObj).WTDecrypt(cidReturned, passwordModExpExpireDate.getBytes(), passwordModExpExpireDate.length(),
                        passwordModExpExpireDateBytes, passwordModExpExpireDateLen);
                String pushToken1 = PbSTD.getStringFromBytes(passwordModExpExpireDateBytes, 0, passwordModExpExpireDateBytes.length);
                loginUser.passwordToken = pushToken1;
            }

            if (nodeConfig != null) {
                String increQueryFlag = nodeConfig.getAsString("IncreQueryFlag");
                loginUser.setIncreQueryFlag(increQueryFlag);
            }


            PbLog.d("PbTradeLogin", " set login data. loginUser:" + loginUser);
            // Looks up the entry with the matching CID in the login list and stores
            // "ServiceIP:Port"; for example, ServiceIP "h" and Port "p" give "h:p". A Count of 0
            // or less returns from the whole method, so the user is not registered and
            // accountReady stays false.
            String data1 = PbJYDataManager.getInstance().getLoginList();
            if (!data1.isEmpty()) {
                try {
                    JSONObject obj = (JSONObject) JSONValue.parse(data1);
                    if (obj != null) {
                        int accLists = obj.getAsNumber("Count").intValue();
                        if (accLists <= 0) {
                            return;
                        }

                        JSONArray accinfo = (JSONArray) obj.get("Accinfo");
                        if (accinfo != null && !accinfo.isEmpty()) {
                            for (int j = 0; j < accinfo.size(); j++) {
                                JSONObject keyOBJ = (JSONObject) accinfo.get(j);
                                int oneCid = keyOBJ.getAsNumber("CID").intValue();
                                if (oneCid == cidReturned) {
                                    String tradeServerIP = keyOBJ.getAsString("ServiceIP");
                                    tradeServerIP += ":";
                                    String port = keyOBJ.getAsString("Port");
                                    tradeServerIP += port;

                                    loginUser.setTradeServerIP(tradeServerIP);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            loginUser.setPPFType(zjdata.mJYGT);
            loginUser.mAccountGroup = nodeConfig.getAsString("AccountGroup");
            if (TextUtils.isEmpty(loginUser.mAccountGroup)) {
                //没有账户分组时默认为"0"
                loginUser.mAccountGroup = "0";
            }
            // This makes onLoginSuccess find the trade data for this cid later.
            PbJYDataManager.getInstance().addUserAndTradeData(loginUser, zjdata, cidReturned);
            // A non-empty message under "81" is shown in a dialog that cannot be cancelled; its
            // confirm handler is empty.
            String msg = accountObj.getAsString("81");
            if (msg != null && !msg.isEmpty()) {
                PbAlertDialog dialog =
                        new PbAlertDialog(context).builder().setTitle("提示").setMsg(msg)
                                .setCancelable(false).setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });
                dialog.show();
            }
            accountReady = true;

            // HYLB is requested here for every login type; type "6" requests it again below.
            PbJYDataManager.getInstance().Request_HYLB(TRADE_LOGIN_PAGE_ID, TRADE_LOGIN_PAGE_ID, currentCid);
            loginType = loginUser.getLoginType();
            // Follow-up requests by login type: "8" sends 6018 and proceeds the login, "6" asks
            // for HYLB, bank and QXLB, and "9" and "10" send the login-over batch ("9" also
            // BCMoney). For "0", "5" and "7", queryReady is set right away and list query 6040,
            // HYLB and hold stock are requested; "0" also asks for the bank.
            if (loginType.equalsIgnoreCase("8")) {
                PbStampUtil.getInstance().stampTime(" request login over batch.");
                ((PbTradeRequestService) (tradeModuleObj.mModuleObj)).WTRequest6018(cidReturned, 0, "");
                ((PbTradeRequestService) (tradeModuleObj.mModuleObj)).WTProceedLogin(cidReturned, 0, "");
            } else if (loginType.equalsIgnoreCase("6")) {
                PbJYDataManager.getInstance().Request_HYLB(pageId, pageId, cidReturned);
                PbJYDataManager.getInstance().Request_Bank(cidReturned);
                PbJYDataManager.getInstance().Request_QXLB(pageId, pageId, cidReturned, "2");
            } else if (loginType.equalsIgnoreCase("0")
                    || loginType.equalsIgnoreCase("5")
                    || loginType.equalsIgnoreCase("7")) {
                if (loginType.equalsIgnoreCase("0")) {
                    PbJYDataManager.getInstance().Request_Bank(cidReturned);
                }
                queryReady = true;
                PbStampUtil.getInstance().stampTime(" request list query.");
                PbJYDataManager.getInstance().Request_ListQuery(6040, pageId, pageId, cidReturned, "");
                PbJYDataManager.getInstance().Request_HYLB(pageId, pageId, cidReturned);
                PbStampUtil.getInstance().stampTime(" request hold stock.");
                PbJYDataManager.getInstance().Request_HoldStock(cidReturned, pageId, pageId, null, null);
            } else if (loginType.equalsIgnoreCase("10")) {
                PbStampUtil.getInstance().stampTime(" request login over batch.");
                PbJYDataManager.getInstance().Request_LoginOverBat(cidReturned, 0, "");
            } else if (loginType.equalsIgnoreCase("9")) {
                PbStampUtil.getInstance().stampTime(" request login over batch.");
                PbJYDataManager.getInstance().Request_LoginOverBat(cidReturned, 0, "");
                PbStampUtil.getInstance().stampTime(" request BCMoney.");
                PbJYDataManager.getInstance().Request_BCMoney(pageId, pageId, cidReturned);
            }


            // The user object is now owned by PbJYDataManager. checkLoginComplete may already post
            // LOGIN_DATA_OK, for example for type "0" without extra data.
            loginUser = null;
            checkLoginComplete();
        }
    }

    /**
     * Only a push whose field "223" parses to 5 marks positions ready; other directions are
     * ignored.
     */
    private void handlePositionPush(JSONObject object, int cidReturned) {
        int direction = PbSTD.StringToInt(object.getAsString("223"));
        if (direction == 5) {
            markPositionReady(cidReturned);
        }
    }

    private void markPositionReady(int cidReturned) {
        // Unlike markQueryReady, this does not compare the cid.
        if (!needExtraData) return;
        positionReady = true;
        PbStampUtil.getInstance().stampTime("Position OK");
        checkLoginComplete();
    }

    private void markGdzhReady(int cidReturned) {
        if (!needExtraData) return;
        gdzhReady = true;
        PbStampUtil.getInstance().stampTime("GDZH ok");
        checkLoginComplete();
    }

    /**
     * Type "6", or any login without extra data, needs accountReady and queryReady. Other types
     * with needExtraData also need positionReady and gdzhReady. For example, type "0" with extra
     * data waits for a 6014 reply or 56004 push and for a 6040 reply or push after the account is
     * ready.
     */
    private void checkLoginComplete() {
        if (needExtraData) {
            if ("6".equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentLoginingType())) {
                if (accountReady && queryReady) {
                    handler.sendEmptyMessage(LOGIN_DATA_OK);
                }
            } else if (accountReady && queryReady && positionReady && gdzhReady) {
                handler.sendEmptyMessage(LOGIN_DATA_OK);
            }
        } else {
            if (accountReady && queryReady) {
                handler.sendEmptyMessage(LOGIN_DATA_OK);
            }
        }
    }


    /**
     * The first call with 1024 bytes returns the file length; a positive length is read again into
     * a buffer one byte larger. For a length of 0 or less, the 1024-byte buffer is kept. The node
     * is always taken from the "LoginType_6" group, so a missing "Node" key sets nodeConfig to
     * null.
     */
    private void loadNodeConfig(int at) {
        byte[] configMessage = new byte[1024];
        int configLength = ((PbTradeSpeedService) tradeSpeedModuleObj.mModuleObj).TSP_GetServerFromFile(configMessage.length, configMessage);
        if (configLength > 0) {
            configLength += 1;
            configMessage = new byte[configLength];
            ((PbTradeSpeedService) tradeSpeedModuleObj.mModuleObj).TSP_GetServerFromFile(configLength, configMessage);
        }
        if(configMessage==null || configMessage.length==0) return;

        // 全为0时仍取第一个字节
        int validLen=1;
        // Trims trailing zero bytes; for example, {'{', '}', 0, 0} gives a valid length of 2.
        for(int i=configMessage.length-1;i>=0;i--){
            if (configMessage[i] != 0) {
                validLen=i+1;
                break;
            }
        }
        String str = new String(configMessage, 0, validLen);
        if (str == null || str.isEmpty()) {
            return;
        }

        JSONObject json = (JSONObject) JSONValue.parse(str);
        if (json == null) {
            // A file that does not parse leaves nodeConfig unchanged and shows a short toast.
            Toast.makeText(context, "配置文件有误", Toast.LENGTH_SHORT).show();
            return;
        }

        String key = "Node" + at;
        JSONObject loginTypeJson = (JSONObject) json.get("LoginType_6");
        nodeConfig = (JSONObject) loginTypeJson.get(key);
    }

    //读取按账号选择服务器的配置
    private void loadSelectServConfig() {
        // An integer SelectServByAcc greater than 0 in the config file enables account-based
        // server selection; a missing value defaults to 0, which disables it.
        PbIniFile mInitFile = new PbIniFile();
        String configFileName = "PbCommConfig.ini";
        String configFilePath = PbGlobalData.getInstance().getPbresConfPathWithFileName(configFileName);
        mInitFile.setFilePathAndName(context.getApplicationContext(),configFilePath);
        if (null != mInitFile) {
            int nSelectServByAcc = mInitFile.ReadInt("SelectServByAcc", "SelectServByAcc", 0);
            if (nSelectServByAcc > 0) {
                selectServByAcc = true;
            } else {
                selectServByAcc = false;
            }
        }
    }


    /**
     * Matches -1, meaning whatever is pending, or the pending cid. A positive matching cid is
     * logged out, while -1 logs out currentCid if that is positive. A match always sets currentCid
     * to -1 and returns true; any other cid changes nothing and returns false.
     */
    public boolean procCancelLogin(int cid) {
        if (cid == -1 || cid == currentCid) {
            if (cid > 0) {
                PbJYDataManager.getInstance().logoutAccount(cid);
            } else if (cid == -1 && currentCid > 0) {
                PbJYDataManager.getInstance().logoutAccount(currentCid);
            }
            currentCid = -1;
            return true;
        }
        return false;
    }

    /**
     * Reads the verify-code type from "358" and its description from "281". Type 1 opens an edit
     * dialog bound to the cid and top page. Type 2 sends Request_CheckVerifyCode with the
     * description. A missing type stays -1 and does nothing.
     */
    private void handleVerifyRequest(JSONObject object, int cidReturned) {
        if (object == null) {
            return;
        }
        JSONArray array = (JSONArray) object.get("data");
        JSONObject verifyCodeObj = null;
        int verifyCodeType = -1;
        String verifyCodeDescribe = null;
        if (array != null && !array.isEmpty()) {
            verifyCodeObj = (JSONObject) array.get(0);
            if (verifyCodeObj == null) {
                return;
            }
            //校验码类型
            String codeType = verifyCodeObj.getAsString("358");
            //校验码描述
            verifyCodeDescribe = verifyCodeObj.getAsString("281");
            if (codeType != null && !codeType.isEmpty()) {
                verifyCodeType = PbSTD.StringToInt(codeType);
            }
        }
        int pageId = PbUIManager.getInstance().getTopPageId();

        if (1 == verifyCodeType) {
            verifyDialog = new PbEditDialog(context, cidReturned, pageId, pageId, verifyCodeDescribe).builder()
                    .setCanceledOnTouchOutside(false);
            verifyDialog.show();
        } else if (2 == verifyCodeType) {

            PbJYDataManager.getInstance().Request_CheckVerifyCode(cidReturned, pageId, pageId, verifyCodeDescribe, "");

        }
    }


    //弱密码逻辑
    private boolean isWeakPassword(JSONObject object) {

        // Flag "86" equal to 2 or 3 marks a weak password. The hint from "87" is kept in pwdHint,
        // as an empty string when absent, and a missing flag counts as not weak.
        String passwordFlag = object.getAsString("86");
        if (passwordFlag != null) {
            int passwordF = PbSTD.StringToInt(passwordFlag);
            pwdHint = object.getAsString("87");
            if (TextUtils.isEmpty(pwdHint)) {
                pwdHint = "";
            }
            if (2 == passwordF ||
                    3 == passwordF) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns to the idle state: no pending cid, all four readiness flags false and the JSD code
     * at 0. needExtraData, nodeConfig, loginUser and verifyDialog are left as they are.
     */
    public void resetFlags(){
        currentCid = -1;

        accountReady = false;
        queryReady = false;

        positionReady = false;
        gdzhReady = false;

        separateJsdCode = 0;
    }
}
