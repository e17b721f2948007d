/*
 * Builds request URLs and JSON bodies for a cloud trade service that handles device registration,
 * trading-account binding and price conditions. Each endpoint method appends its path, and any
 * query string, to buildBaseUrl, which joins the cached service URL, "android/" and the JGID. The
 * full URL then goes to getRegHttpConn, which gets a builder from PbHttpUtils and attaches uid and
 * sid headers from PbGlobalData's cloud-certify state. The matching get...Param methods return the
 * JSON text for the request body, so a caller pairs an endpoint builder with its param method. The
 * only shared state is the cached base URL.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

import net.minidev.json.JSONObject;

public class CloudTradeInterface {

    /**
     * Condition type codes written into the type field; within this class only TYPE_CONDI is ever
     * sent, by the new, revise and status bodies.
     */
    public static final String TYPE_CONDI = "1";
    public static final String TYPE_ZSZY = "2";
    public static final String TYPE_ALERT = "3";

    /**
     * Sub-type written next to TYPE_CONDI in new and revised condition bodies.
     */
    public static final String SUB_TYPE_LINE = "a";
    /**
     * Cached base URL, filled lazily by buildBaseUrl from PbGlobalData on first use and reused
     * afterwards.
     */
    static      String       cloudTradeUrl;

    static final String PLATFORM_ANDROID = "android";

    static final String CLIENT_MOBILE = "mobile";

    /**
     * Keys shared by the builders below: UID and SID become request headers in getRegHttpConn,
     * while the rest are JSON body field names.
     */
    static final String ACCOUNT = "account";

    static final String ACCOUNT_TYPE = "accountType";

    static final String LOGIN_TYPE = "loginType";

    static final String PWD = "pwd";

    static final String SEAT_NUM = "seatNum";

    static final String UID = "uid";

    static final String SID = "sid";

    static final String CONDITION_VALUE = "conditionValue";

    static final String TYPE = "type";

    static final String SUB_TYPE = "subType";

    static final String CONTRACT_NAME = "contractName";

    static final String BIND_ID = "bindID";

    static final String NAME = "name";

    static final String STATUS = "status";

    static final String CONDITION_ID = "conditionID";

    static final String COMMAND = "command";

    static final String CLIENT_INFO = "clientInfo";
    static final String TRADE_TOKEN = "tradeToken";

    /**
     * 注册
     * {base_url}/registration/detail
     */
    public static BaseHttpBuilder postRegistration() {
        // With base B and JGID J this yields B + "android/J/registration/detail".
        return getRegHttpConn(buildBaseUrl().append("registration/detail").toString());
    }


    /**
     * The body carries only the phone number held in PbGlobalData, under the key "mobile".
     */
    public static String getRegistrationParam() {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(CLIENT_MOBILE, PbGlobalData.getInstance().getPhoneNum());
        return jsonObject.toJSONString();
    }


    //{base_url}/binding/detail
    public static BaseHttpBuilder postBinding() {
        return getRegHttpConn(buildBaseUrl().append("binding/detail").toString());
    }


    /**
     * 绑定账号
     */
    public static String getBindingParam(PbBindAccountManager.BasicUserInfo basicUserInfo) {
        // Sends the account, its type, login type, password and seat number together with the
        // device JSON from PbLocalDataAccess.
        JSONObject jo = new JSONObject();
        jo.put(ACCOUNT, basicUserInfo.tradeAccount);
        jo.put(ACCOUNT_TYPE, basicUserInfo.type);
        jo.put(LOGIN_TYPE, basicUserInfo.loginType);
        jo.put(PWD, basicUserInfo.pwd);
        jo.put(SEAT_NUM, basicUserInfo.seatNumber);
        jo.put(CLIENT_INFO, PbLocalDataAccess.getInstance().getDeviceJsonInfo());
        PbUser pbUser = PbJYDataManager.getInstance().getCurrentUser();
        // tradeToken is written only when a current user exists; without one the field is absent
        // from the body rather than null.
        if (pbUser != null) {
            jo.put(TRADE_TOKEN, pbUser.regToken);
        }
        return jo.toJSONString();
    }


    /**
     * 新建条件
     */
    public static BaseHttpBuilder postNewCondition() {
        return getRegHttpConn(buildBaseUrl().append("condition/detail").toString());

    }


    /**
     * 修改条件
     */

    public static BaseHttpBuilder putReviseCondition(String conditionId) {
        // The condition id becomes the last path segment, e.g. id 42 gives
        // .../condition/detail/42.
        return getRegHttpConn(buildBaseUrl().append("condition/detail/").append(conditionId).toString());

    }


    /**
     * "conditionValue":"IF2006  IF2005  & cs13 3900 ","type":"1","subType":"a",
     * "contractName":"cs",  // 合约名称
     * "bindID ":"xxx",  // 绑定的交易账号唯一标识
     * "name":"xxxx"  // 条件名称
     */
    public static String getNewConditionParam(String conditionValue, String contractName, String bindID, String
            name) {
        // type and subType are fixed to TYPE_CONDI and SUB_TYPE_LINE whatever the caller passes;
        // only value, contract, binding and name vary.
        JSONObject jo = new JSONObject();
        jo.put(CONDITION_VALUE, conditionValue);
        jo.put(TYPE, TYPE_CONDI);
        jo.put(SUB_TYPE, SUB_TYPE_LINE);
        jo.put(CONTRACT_NAME, contractName);
        jo.put(BIND_ID, bindID);
        jo.put(NAME, name);
        return jo.toJSONString();
    }

    /**
     * 点击修改按钮回报的Json
     * ex:{"conditionValue":"IF2006  IF2005  & cs13 3900 ", // 条件,,
     * "type":"1",  // 1:条件 2:止损止盈 3:提示
     * "bindID":"xxx",  // 绑定的交易账号唯一标识
     * "contractName":"cs", // 合约名称
     * "name":"xxxx",  // 条件名称
     * "status":"xx"  // 条件状态
     * }
     */
    public static String getReviseConditionParam(String conditionValue, String contractName, String bindID,
                                                 String name, String status) {
        JSONObject jo = new JSONObject();
        jo.put(CONDITION_VALUE, conditionValue);
        jo.put(TYPE, TYPE_CONDI);
        jo.put(SUB_TYPE, SUB_TYPE_LINE);
        jo.put(BIND_ID, bindID);
        jo.put(CONTRACT_NAME, contractName);
        jo.put(NAME, name);
        // Same fields as a new condition, plus the condition's current status.
        jo.put(STATUS, status);
        return jo.toJSONString();
    }


    public static BaseHttpBuilder startCondition( String conditionId) {
        // Produces .../condition/status/{conditionId}; its body comes from postConditonStatus.
        return getRegHttpConn(buildBaseUrl().append("condition/").append("status").append("/").append(conditionId).toString());

    }

    public static String postConditonStatus(String command) {
        // Body pairs the command with the fixed condition type "1".
        JSONObject jo = new JSONObject();
        jo.put(COMMAND, command);
        jo.put(TYPE, TYPE_CONDI);
        return jo.toJSONString();
    }


    /**
     * 修改绑定的账号
     */
    public static BaseHttpBuilder putBindingModification(String bindingID) {
        return getRegHttpConn(buildBaseUrl().append("binding/detail").append('/').append(bindingID).toString());
    }

    public static String getBindingModificationParam(PbBindAccountManager.BasicUserInfo basicUserInfo) {

        // This overload sends only password and seat number, without the clientInfo that the
        // String overload adds.
        JSONObject jo = new JSONObject();
        jo.put(PWD, basicUserInfo.pwd);
        jo.put(SEAT_NUM, basicUserInfo.seatNumber);

        return jo.toJSONString();
    }

    public static String getBindingModificationParam(String pwd, String seatNum) {

        JSONObject jo = new JSONObject();
        jo.put(PWD, pwd);
        jo.put(SEAT_NUM, seatNum);
        // Unlike the BasicUserInfo overload, device info is attached here as well.
        jo.put(CLIENT_INFO, PbLocalDataAccess.getInstance().getDeviceJsonInfo());

        return jo.toJSONString();
    }


    /**
     * 解绑{base_url}/binding/detail/{bindID}
     */
    public static BaseHttpBuilder deleteBinding( String bindingId) {
        // Builds the same URL as putBindingModification for the same id.
        return getRegHttpConn(buildBaseUrl().append("binding/detail").append('/').append(bindingId).toString());
    }

    /**
     * [/binding/]获取绑定状态
     * 根据：accountType  loginType  seatNum  account
     */
    public static BaseHttpBuilder getBindingQuery(PbBindAccountManager.BasicUserInfo basicUserInfo) {
        // Values are appended as given, in fixed order; e.g. type 0, login 1, seat 8, account 123
        // gives .../binding/list?accountType=0&loginType=1&seatNum=8&account=123.
        StringBuilder stringBuilder = buildBaseUrl();
        stringBuilder.append("binding/");
        stringBuilder.append("list?");
        stringBuilder.append("accountType=");
        stringBuilder.append(basicUserInfo.type);
        stringBuilder.append("&");
        stringBuilder.append("loginType=");
        stringBuilder.append(basicUserInfo.loginType);
        stringBuilder.append("&");
        stringBuilder.append("seatNum=");
        stringBuilder.append(basicUserInfo.seatNumber);
        stringBuilder.append("&");
        stringBuilder.append("account=");
        stringBuilder.append(basicUserInfo.tradeAccount);
        PbLog.d("==>request bind status ==" + stringBuilder.toString());
        return getRegHttpConn(stringBuilder.toString());
    }


    /**
     * [/binding/]获取绑定状态
     * 根据：accountType  loginType
     */
    public static BaseHttpBuilder getBindingQuery(String accountType, String loginType) {
        // Filters only by account and login type, so every binding of that kind is listed.
        StringBuilder stringBuilder = buildBaseUrl();
        stringBuilder.append("binding/");
        stringBuilder.append("list?");
        stringBuilder.append("accountType=");
        stringBuilder.append(accountType);
        stringBuilder.append("&");
        stringBuilder.append("loginType=");
        stringBuilder.append(loginType);
        return getRegHttpConn(stringBuilder.toString());
    }

    //--------------------  查询 ----------------------------

    /**
     * 查询未完成条件
     * [/condition/]获取未完成条件
     */
    public static BaseHttpBuilder getUnDoneList(int start, int maxRecordNum, String type, String bindID) {
        // bindId is appended only when non-empty, and TextUtils.isEmpty also treats null as empty;
        // e.g. type "1" with null bindID gives .../condition/undonelist?type=1.
        StringBuilder stringBuilder = buildBaseUrl();
        stringBuilder.append("condition/");
        stringBuilder.append("undonelist?");
        stringBuilder.append("type=");
        stringBuilder.append(type);
        if (!TextUtils.isEmpty(bindID)) {
            stringBuilder.append("&");
            stringBuilder.append("bindId=");
            stringBuilder.append(bindID);
        }
        return getRegHttpConn(stringBuilder.toString());
    }

    /**
     * [/condition/]获取已完成条件
     */
    public static BaseHttpBuilder getDoneList(int start, int maxRecordNum, String type, String bindID) {
        StringBuilder stringBuilder = buildBaseUrl();
        stringBuilder.append("condition/");
        stringBuilder.append("donelist?");
        stringBuilder.append("type=");
        stringBuilder.append(type);
        // Same rule as the undone list: a null or empty bindID leaves the filter off.
        if (!TextUtils.isEmpty(bindID)) {
            stringBuilder.append("&");
            stringBuilder.append("bindId=");
            stringBuilder.append(bindID);
        }
        return getRegHttpConn(stringBuilder.toString());
    }

    /**
     * 未完成条件类型 | 1:条件 2:止损止盈 3:提醒,-1（所有的）
     */
    public static BaseHttpBuilder getAllUnDoneList(String type, String bindID) {
        return getUnDoneList(1, -1, type, bindID);
    }

    /**
     * 获取完成条件类型 | 1:条件 2:止损止盈 3:提醒,-1（所有的）
     */
    public static BaseHttpBuilder getAllDoneList(String type, String bindID) {
        return getDoneList(1, -1, type, bindID);
    }


    /**
     * [/condition/]获取某合约的未完成条件
     */
    public static BaseHttpBuilder getContractUnDoneList(String type, String subType, String bindID, String contractCode) {
        // type, subType and contractCode are always present; bindId is added last and only when
        // non-empty.
        StringBuilder stringBuilder = buildBaseUrl();
        stringBuilder.append("condition/");
        stringBuilder.append("undonelist?");
        stringBuilder.append("type=");
        stringBuilder.append(type);
        stringBuilder.append("&");
        stringBuilder.append("subType=");
        stringBuilder.append(subType);
        stringBuilder.append("&");
        stringBuilder.append("contractCode=");
        stringBuilder.append(contractCode);
        if (!TextUtils.isEmpty(bindID)) {
            stringBuilder.append("&");
            stringBuilder.append("bindId=");
            stringBuilder.append(bindID);
        }
        return getRegHttpConn(stringBuilder.toString());
    }


    private void setCloudTradeUrl(String url) {
        cloudTradeUrl = url;
    }

    private static StringBuilder buildBaseUrl() {
        // The global URL is read only while the cache is null, so once cached a later change in
        // PbGlobalData is not picked up.
        if (cloudTradeUrl == null) {
            cloudTradeUrl = PbGlobalData.getInstance().getCloudTradeUrl();
        }

        // No separator is inserted after the stored URL, so it must already end in one; base B and
        // JGID J give B + "android/J/". The JGID is read again on every call.
        return new StringBuilder(cloudTradeUrl).append(PLATFORM_ANDROID).append('/').append(PbGlobalData.getInstance()
                .getJGID()).append('/');

    }

    /**
     * Returns null when PbHttpUtils yields no builder, so every endpoint method above can return
     * null and callers must check.
     */
    public static BaseHttpBuilder getRegHttpConn(String httpConnE) {
        BaseHttpBuilder httpConn = PbHttpUtils.getHttpConn(httpConnE);
        if (httpConn == null) return null;
        // The numeric user id is turned into text with PbSTD, and the token goes out as sid on
        // every request.
        httpConn.setRequestProperty(UID, PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId()));
        httpConn.setRequestProperty(SID, PbGlobalData.getInstance().getCloudCertifyToken());
        return httpConn;
    }

}
