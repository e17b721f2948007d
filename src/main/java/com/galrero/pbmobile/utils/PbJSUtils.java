/*
 * Sends native data to the H5 web view and reads a local position config. Bundles become JSON
 * objects, with "jData" values and strings carrying the "___jsonObject:" prefix embedded as nested
 * objects. The JSON text then has backslash sequences turned into HTML entities and is escaped for
 * a single-quoted JavaScript string. Finally it is passed to a page function by a script posted
 * 500 ms later. A separate reader turns a JSON array file into PackagePbPositionDetail objects.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbApiVersionUtil;
import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbJSUtils {

    private static final String TAG = "CloudRoom PbJSUtils";

    private PbJSUtils() {
    }

    /**
     * Replaces backslash sequences written as text, not control characters. Order matters: the
     * longer quote form goes before backslash-quote, or a stray pair of backslashes would be left.
     * The backslash-r-backslash-n pair goes before its halves, so it gives one <br>, not two.
     * Example: a\"b becomes a&quot;b.
     */
    public static String replaceCharacterForH5(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }

        String SC_QUOTE1 = "\\\\\\\"";
        String HTML_QUOTE1 = "&quot;";

        String SC_QUOTE2 = "\\\"";
        String HTML_QUOTE2 = "&quot;";

        String SC_EOL1 = "\\r\\n";
        String HTML_EOL1 = "<br>";

        String SC_EOL2 = "\\r";
        String HTML_EOL2 = "<br>";

        String SC_EOL3 = "\\n";
        String HTML_EOL3 = "<br>";

        String SC_TAB = "\\t";
        String HTML_TAB = "&nbsp;&nbsp;&nbsp;&nbsp;";

        str = str.replace(SC_QUOTE1, HTML_QUOTE1);
        str = str.replace(SC_QUOTE2, HTML_QUOTE2);
        str = str.replace(SC_EOL1, HTML_EOL1);
        str = str.replace(SC_EOL2, HTML_EOL2);
        str = str.replace(SC_EOL3, HTML_EOL3);
        str = str.replace(SC_TAB, HTML_TAB);

        return str;
    }

    public static String getBundleString(Bundle bundle) {

        if (bundle == null) {
            // Returns a message, not JSON, so the result reads as debug text.
            return " bundle is null";
        }
        JSONObject callbackObj = new JSONObject();
        for (String key : bundle.keySet()) {
            if ("jData".equals(key)) {

                if(bundle.get(key)!=null) {
                    // A "jData" value must be a JSONObject or the cast throws; a null jData is
                    // left out of the output.
                    callbackObj.put(key, (JSONObject) bundle.get(key));
                }
                continue;
            }
            callbackObj.put(key, bundle.get(key));
        }

        return callbackObj.toJSONString();
    }

    public static void setCallbackDataToJs(Bundle reslut, PbWebView webView) {

        if (reslut == null || webView == null) {

            return;
        }

        JSONObject callbackObj = new JSONObject();
        for (String key : reslut.keySet()) {
            Object value = reslut.get(key);
            // Null values are left out; other types go into the JSON object as they are unless a
            // case below applies.
            if (value == null){
                continue;
            }

            if ("jData".equals(key)) {
                callbackObj.put(key, (JSONObject) value);
            }else if (value.toString().startsWith("___jsonObject:")) {
                // The text after the prefix must parse to a JSON object. Example:
                // "___jsonObject:{"a":1}" is embedded as the nested object {"a":1}.
                callbackObj.put(key, (JSONObject) JSONValue.parse(value.toString().substring("___jsonObject:".length(), value.toString().length())));
            } else {

                callbackObj.put(key, value);
            }
        }
        String jsonData = callbackObj.toJSONString();
        PbLog.d(TAG, "setCallbackDataToJs: " + jsonData);
        // The data always goes to the page function named callback.
        String functionName = "callback";

        PbJSUtils.callJsOnUiThread(webView, functionName, jsonData);

    }


    public static void callJsOnUiThread(PbWebView webView, String functionName, String params) {

        // A null params gives fn('') because replaceCharacterForH5 maps null to "". The entity
        // replacement runs before escaping, so the escaping sees the final text.
        final String script = "javascript:" + functionName + "('" + escapeJsString(PbJSUtils.replaceCharacterForH5(params)) + "')";
        // Runs on the view's thread after 500 ms. KitKat and later use evaluateJavascript and
        // ignore the result; older versions load the script as a javascript: URL.
        webView.postDelayed(() -> {
            if (PbApiVersionUtil.hasKitKat()) {
                webView.evaluateJavascript(script, value -> {
                });
            } else {
                webView.loadUrl(script);
            }
        }, 500);


    }

    /**
     * Makes the text safe inside a single-quoted JS literal: backslash, both quotes, CR and LF,
     * and U+2028/U+2029, which JavaScript treats as line terminators. % becomes \x25 so loadUrl
     * does not percent-decode the text.
     */
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == (char) 0x2028) {
                sb.append("\\u2028");
            } else if (c == (char) 0x2029) {
                sb.append("\\u2029");
            } else if (c == '%') {
                sb.append("\\x25");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The file must hold a JSON array of objects with string values. Each item gives one entry,
     * and a missing or empty field keeps its "" default. A missing or empty file gives an empty
     * list.
     */
    public static ArrayList<PackagePbPositionDetail> getLocalOpsitionDetailList(Context context) {
        ArrayList<PackagePbPositionDetail> list = new ArrayList<PackagePbPositionDetail>();

        String filePath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbQQPositionDetailConfig.json");
        PbFileService pbFileService = new PbFileService(PbGlobalData.getInstance().getContext());
        String obj = (String) pbFileService.readFileWithPath(filePath);

        if (obj == null || obj.isEmpty()) {
            return  list;
        }
        JSONArray jsonarray = (JSONArray) JSONValue.parse(obj);

        // A null parse result also leaves the list empty.
        if (jsonarray != null) {

           for (Object item:jsonarray) {

                JSONObject json = (JSONObject) item;

                PackagePbPositionDetail p = new PackagePbPositionDetail();

                String tag = (String) json.get("tag");
                String name = (String) json.get("name");
                String key = (String) json.get("key");
                String type = (String) json.get("type");


                if (!TextUtils.isEmpty(tag)) {
                    p.setTag(tag);
                }
                if (!TextUtils.isEmpty(name)) {
                    p.setName(name);
                }
                if (!TextUtils.isEmpty(key)) {
                    p.setKey(key);
                }
                if (!TextUtils.isEmpty(type)) {
                    p.setType(type);
                }

                list.add(p);
            }
        }

        return list;
    }
}
