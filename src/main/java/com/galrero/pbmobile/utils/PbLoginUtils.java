/*
 * Looks up the device's public IPv4 and IPv6 addresses by sending asynchronous GET requests to
 * every lookup URL in the IpServiceSearch section of PbTradeConfig.ini, then reports the first
 * non-empty answer for each family to one registered listener. All state lives in static fields
 * shared by two methods: RequestHttpUtil reads the config, resets the counters and starts the
 * requests, and checkRequestIPResult is called from every success and failure handler to count
 * completions and record results. Register the listener with setIPLoginListener before calling
 * RequestHttpUtil, because it is set to null after its single callback.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;

public class PbLoginUtils {
    /**
     * Created on the first RequestHttpUtil call and reused by later calls, so the config file
     * location is set only once.
     */
    public static PbIniFile mPbTradeCfgIni;
    /**
     * The lookup is complete when completeNumber reaches ipAllNumber; both are reset at the start
     * of each lookup.
     */
    public static int ipAllNumber;//所有 V4 V6 请求的数量
    public static int completeNumber;//已完成的请求数量
    public static String[] v4All;//v4地址 数组
    public static String[] v6All;//v6地址 数组
    /**
     * Hold the first non-empty, whitespace-stripped response body for each address family; emptied
     * again before each lookup.
     */
    public static String ipV4="",ipV6="";//请求返回的 v4 v6 结果
    public static String CONF_PATH = "pbres/native";
    /**
     * One-shot callback: it is nulled right after it fires, so responses that arrive later in the
     * same lookup reach no one.
     */
    public static PbLoginListener listener;//登录接口
    public static final String REQUEST_V4IP_TYPE = "V4IP_TYPE";//v4
    public static final String REQUEST_V6IP_TYPE = "V6IP_TYPE";//v6
    public static final String EMPTY_CONFIG = "EMPTY_CONFIG";//配置为空错误

    /**
     * When both address lists are empty and a listener is set, the listener gets EMPTY_CONFIG for
     * both values and no request is sent. A timeout value that is not numeric makes
     * Integer.parseInt throw before any request starts.
     */
    public static void RequestHttpUtil(Context activity) {
        if(mPbTradeCfgIni==null) {
            mPbTradeCfgIni = new PbIniFile();
            String configPath = getPbresConfPathWithFileName("PbTradeConfig.ini");
            mPbTradeCfgIni.setFilePathAndName(activity,configPath);
        }
        //获取 v4 v6 超时时间
        String v4 = mPbTradeCfgIni.ReadString("IpServiceSearch", "ipv4", "");
        String v6 = mPbTradeCfgIni.ReadString("IpServiceSearch", "ipv6", "");
        String timeout = mPbTradeCfgIni.ReadString("IpServiceSearch", "timeout", "3");
        if(TextUtils.isEmpty(v4)&&TextUtils.isEmpty(v6)&&listener!=null){
            //配置文件有问题或者为空
            listener.onGetIPResult(EMPTY_CONFIG,EMPTY_CONFIG);
            listener = null;
            return;
        }
        PbAsyncHttpClient pbAsyncHttpClient = new PbAsyncHttpClient();
        // The config value is in seconds and the client expects milliseconds; the default "3"
        // gives 3000.
        pbAsyncHttpClient.setTimeout(Integer.parseInt(timeout)*1000);
        // The backslashes are needed because split takes a regex and a bare "|" would match
        // everywhere; "a|b" becomes two URLs.
        if(!TextUtils.isEmpty(v4))
            v4All = v4.split("\\|");
        if(!TextUtils.isEmpty(v6))
            v6All = v6.split("\\|");

        // The total is fixed before any request is sent, so the completion check always compares
        // against the full count. Example: ipv4 = "a|b" and ipv6 = "c" gives 3.
        ipAllNumber = (v4All == null ? 0 : v4All.length) + (v6All == null ? 0 : v6All.length);//计算v4 v6总数
        completeNumber = 0;
        ipV4 = "";
        ipV6 = "";


        if(v4All!=null&&v4All.length>0) {
            for (String v4_ : v4All) {
                Log.d("PbLoginUtils", "   V4::   " + v4_);
                // A failed request is reported as an empty result so that it still counts toward
                // completion.
                pbAsyncHttpClient.get(v4_,new PbAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.d("PbLoginUtils", "  V4 onSuccess result  " + content);
                        checkRequestIPResult(REQUEST_V4IP_TYPE, content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Log.d("PbLoginUtils", "  V4 onFailure result  " + content);
                        checkRequestIPResult(REQUEST_V4IP_TYPE,"");
                    }
                });
            }
        }
        if(v6All!=null&&v6All.length>0) {
            for (String v6_ : v6All) {
                Log.d("PbLoginUtils", "   v6::   " + v6_);
                pbAsyncHttpClient.get(v6_,new PbAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.d("PbLoginUtils", "  V6 onSuccess result  " + content);
                        checkRequestIPResult(REQUEST_V6IP_TYPE, content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Log.d("PbLoginUtils", "  V6 onFailure result  " + content);
                        checkRequestIPResult(REQUEST_V6IP_TYPE,"");
                    }
                });
            }
        }
    }

    public static void checkRequestIPResult(String type,String result){
        completeNumber++;
        if(REQUEST_V4IP_TYPE.equals(type)){
            //除了第一次赋值 其余的返回都不接收
            if (TextUtils.isEmpty(ipV4))
                ipV4 = result.replaceAll(" ","").replaceAll("\n","");
        }else{
            if (TextUtils.isEmpty(ipV6))
                ipV6 = result.replaceAll(" ","").replaceAll("\n","");
        }
        if(completeNumber == ipAllNumber){//所有请求都完成 回调结果
            if(listener!=null){
                listener.onGetIPResult(ipV4,ipV6);
                listener = null;
            }
        }else{
            //v4 v6 都已返回就回调一次
            if(!(TextUtils.isEmpty(ipV4)||TextUtils.isEmpty(ipV6))){
                if(listener!=null){
                    listener.onGetIPResult(ipV4,ipV6);
                    listener = null;
                }
            }
        }

    }


    public static void setIPLoginListener(PbLoginListener listener_) {
        PbLoginUtils.listener = listener_;
    }

    /**
     * Config names resolve under CONF_PATH, e.g. "PbTradeConfig.ini" becomes
     * "pbres/native/PbTradeConfig.ini".
     */
    public static String getPbresConfPathWithFileName(String fileName) {
        return CONF_PATH + "/" + fileName;
    }
}
