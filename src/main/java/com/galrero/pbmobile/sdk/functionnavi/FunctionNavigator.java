/*
 * Opens SDK pages by numeric pageId, either from a JavaScript call (jumpTo) or from native code
 * (jumpNavItemByPageId). jumpTo parses an "a=b&pageId=N" string into a Bundle and handles a few
 * account pageIds itself. Any pageId outside the built-in set is sent through page 900005 with a
 * URL looked up in PbPageIdH5ModuleContrast.cfg. Every route ends in a PbUICommand run by
 * PbUIManager.
 */
package com.galrero.pbmobile.sdk.functionnavi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbmobile.home.PbMainNavgatorManager;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.sdk.OnNavItemClickListener;
import com.galrero.pbmobile.sdk.PbSDKConst;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 以pageId打开功能界面。
 *
 * 该版本定义了一些SDK支持的pageid，不在此列的将使用PbH5Module模式打开
 */
public class FunctionNavigator {

    private FragmentActivity activity;
    private PbWebView webView;
    private PbWebViewTool webViewTool;
    private PbEngine engine;
    private Handler handler;

    /**
     * jumpTo throws this when an unsupported pageId has no mapped URL, and its own catch prints
     * it, so callers never see it.
     */
    static class NoPageIdFoundException extends Exception{
        NoPageIdFoundException(){
            super("No pageId Found");
        }
    }

    /**
     * Holds the pageIds that are opened directly; any other pageId needs an entry in the mapping
     * file. The static block fills it once.
     */
    private static final Set<Integer> pageIds = new HashSet<>();

    public FunctionNavigator(FragmentActivity activity){
        this.activity = activity;
    }


    static {
        pageIds.addAll(Arrays.asList(801301, 801302, 801303, 801304, 801305, 801308, 801700, 805006, 805007,
                805009, 801003, 800018, 805001, 801000, 804000, 804002, 801201, 802002, 802201, 902203, 902202,
                902206, 902205, 802204, 802208, 802212, 802213, 802214, 902307
        ));
    }


    /**
     * Every failure, including a bad parameter string or an unmapped pageId, is printed and
     * swallowed, so the calling page gets no error back.
     */
    @JavascriptInterface// Sdk jump to native page
    public void jumpTo(String params) {
        Bundle bundle = new Bundle();
        try {
            parseParams(params, bundle);
            // A missing or non-numeric pageId reads as 0, which is not in pageIds, so it is then
            // looked up as "0" in the mapping.
            int pageId = bundle.getInt("pageId");

            if (pageId == 800006){
                PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<>(this.activity));
                return;
            }

            if (pageId == 800011) {
                PbRegisterManager.getInstance().logoutRegister();//注销登录
                return;
            }

            // 800018 is in pageIds, but it is handled here first, so it never reaches PbUIManager.
            if (pageId == 800018) {
                String yyb = bundle.getString("yyb");
                String qdh = bundle.getString("qdh");
                String phoneNum = bundle.getString("phoneNum");
                PbOpenAccountUtil.procFutureOpenAccountWithParams(this.activity, yyb, qdh, phoneNum);
                return;
            }

            // 不是SDK支持的页面，以PbH5Module&&URL方式打开
            if (!pageIds.contains(pageId)) {
                String url = getUrlbyPageid(PbSTD.IntToString(pageId));
                if (url == null || url.isEmpty()) {
                    throw new NoPageIdFoundException();
                }
                bundle.putInt("pageId", 900005);
                bundle.putString("url", url);

                // The local pageId is changed too, because PbUICommand takes the id directly and
                // not from the bundle.
                pageId = 900005;
            }
            Intent intent = new Intent();
            intent.putExtras(bundle);
            PbUICommand uiCommand = new PbUICommand(pageId, this.activity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 从pageId与H5模块的映射配置文件中查找对应的url
    public String getUrlbyPageid(String pageStr) {
        // The file is read on every call and parsed as a JSON object keyed by pageId strings; an
        // empty file, a value that is not an object, or a parse failure all give null.
        PbFileService pbFileService = new PbFileService(activity.getApplicationContext());
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbPageIdH5ModuleContrast.cfg");
        String mapInfo = pbFileService.readFileWithPath(path);
        if (mapInfo == null || mapInfo.isEmpty()) {
            return null;
        }
        try {
            JSONObject jsonObject = (JSONObject) JSONValue.parse(mapInfo);
            if (jsonObject.containsKey(pageStr)) {
                return jsonObject.getAsString(pageStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }




    //解析 "key1=value1&pageId=XXX&key3=value3"
    private void parseParams(String params, Bundle outBundle) {
        if (null == outBundle)
            return;

        if (TextUtils.isEmpty(params))
            return;

        // This is recursive: a string containing "&" is split and each piece is parsed again, and
        // a piece without "&" must be exactly key=value.
        if (params.contains("&")) {
            String[] kvs = params.split("&");
            // A string made only of separators, such as "&", splits into no pieces and throws;
            // unlike errors in a single pair, this exception reaches jumpTo's catch.
            if (kvs.length < 1) {
                throw new RuntimeException("illegal parameter format");
            }

            for (String kv : kvs) {
                parseParams(kv, outBundle);
            }
        } else {
            // "a=b=c" splits into three parts and "key=" into one, because the trailing empty part
            // is dropped; both are printed and skipped while the other pairs still parse.
            String[] pair = params.split("=");//pair:size=2;pair[0]:pageId；pair[1]:710400
            try {
                if (pair.length != 2) {
                    throw new RuntimeException("illegal parameter format");
                }

                String key = pair[0];
                String val = pair[1];
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                    throw new RuntimeException("illegal parameter format: key value pair");
                }
                // A non-numeric pageId throws NumberFormatException, which is caught below, so
                // pageId stays unset.
                if ("pageId".equals(key)) {//确保pageid为整型
                    outBundle.putInt(key, Integer.valueOf(val));
                } else {
                    outBundle.putString(key, val);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnNavItemClickListener(OnNavItemClickListener listener) {
        PbMainNavgatorManager.getInstance().setOnNavItemClickListener(listener);
    }

    public void jumpNavItemByPageId(int pageId, Activity activity) {
        if (-1 == pageId)
            return;

        if (activity == null) {
            return;
        }

        // Unlike jumpTo, no mapping lookup is done: the pageId goes straight to PbUIManager with
        // getJumpIntent's extras.
        PbUICommand uiCommand = new PbUICommand(pageId, activity, getJumpIntent(pageId, new Intent()), false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    /**
     * Changes and returns the intent it is given: two pageIds get a fixed H5 url, 801201 gets
     * fromWebView=true, and every pageId, -1 included, gets the modular value "true" that
     * PbSDKModular.saveModularIntent reads.
     */
    public static Intent getJumpIntent(int pageId, Intent intent) {
        if (pageId == 902307) {
            intent.putExtra("url", "web0/modules/option/view/option-tr.html");
        } else if (pageId == 902205) {
            intent.putExtra("url", "web0/modules/option/view/option-more.html");
        }
        if(pageId == 801201)
        {
            intent.putExtra("fromWebView", true);
        }

        intent.putExtra(PbSDKConst.KEY_MODULAR, "true");
        intent.putExtra("pageId", pageId);
        return intent;
    }
}
