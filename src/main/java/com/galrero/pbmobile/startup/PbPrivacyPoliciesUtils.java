/*
 * Reads the privacy-policy and user-agreement configuration from PbGlobalData and turns it into
 * clickable rich text for the consent dialog and for a trade-login agree button. It decides
 * whether the consent text must be shown by comparing the configured version with the one saved in
 * preferences, where a refusal is stored as the negated version. It also writes that saved version
 * back. sendHttpRequest posts a consent record with device details to a server and runs a callback
 * only on a success code. initConfig runs in the constructor and again at the start of each
 * need-read check, so those checks use the latest configuration.
 */
package com.galrero.pbmobile.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.nio.charset.UnsupportedCharsetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import cz.msebera.android.httpclient.entity.StringEntity;

public class PbPrivacyPoliciesUtils {
    /**
     * Configuration strings loaded by initConfig: each Msg is plain lead-in text, each UrlTitle is
     * the linked text shown after it, and each Url is what that link opens.
     */
    String privacyPolicyMsg;
    String privacyPolicyUrl;
    String privacyPolicyUrlTitle;
    String userAgreementMsg;
    String userAgreementUrl;
    String userAgreementUrlTitle;
    String rejectButtonTitle;
    String acceptButtonTitle;

    public PbPrivacyPoliciesUtils() {
        initConfig();
    }

    public void initConfig() {
        privacyPolicyMsg = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyMsg");
        privacyPolicyUrl = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrl");
        privacyPolicyUrlTitle = PbGlobalData.getInstance().readFieldFromPrivacy("privacyPolicyUrlTitle");

        userAgreementMsg = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementMsg");
        userAgreementUrl = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrl");
        userAgreementUrlTitle = PbGlobalData.getInstance().readFieldFromPrivacy("userAgreementUrlTitle");

        rejectButtonTitle = PbGlobalData.getInstance().readFieldFromPrivacy("rejectButtonTitle");
        acceptButtonTitle = PbGlobalData.getInstance().readFieldFromPrivacy("acceptButtonTitle");
    }

    public String getLeftBtnName() {
        return rejectButtonTitle;
    }

    public String getRightBtnName() {
        return acceptButtonTitle;
    }

    public SpannableStringBuilder getPrivacyContent() {
        SpannableStringBuilder sbContent = new SpannableStringBuilder();
        // Each block is added only when its message is non-empty. Its title follows the message
        // and carries both a theme color span and a click span covering the title alone. E.g.
        // message "请阅读" (3 chars) and title "《隐私政策》" (6 chars) give spans from 3 to 9.
        if (!TextUtils.isEmpty(privacyPolicyMsg)) {
            sbContent.append(privacyPolicyMsg);
            int end = sbContent.length();
            sbContent.append(privacyPolicyUrlTitle);
            int viewLen = sbContent.length();
            ForegroundColorSpan span = new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1"));
            sbContent.setSpan(span, end, viewLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The click reads privacyPolicyUrl at tap time, so a later initConfig changes where
            // the link goes.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openUrl(privacyPolicyUrl);
                }
            };
            sbContent.setSpan(clickableSpan, end, viewLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(userAgreementMsg)) {
            sbContent.append(userAgreementMsg);
            int end = sbContent.length();
            sbContent.append(userAgreementUrlTitle);
            int viewLen = sbContent.length();
            ForegroundColorSpan span = new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1"));
            sbContent.setSpan(span, end, viewLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openUrl(userAgreementUrl);
                }
            };
            sbContent.setSpan(clickableSpan, end, viewLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Only the agreement block ends with a newline; when both blocks are present, the
            // agreement message follows the policy title directly on the same line.
            sbContent.append("\n");
        }

        return sbContent;
    }

    //交易登录同意按钮显示名称富文本
    public SpannableStringBuilder getTradeLoginPrivacyBtnName(final View.OnClickListener listener) {
        SpannableStringBuilder btnContent = new SpannableStringBuilder();
        btnContent.append("同意");

        if (!TextUtils.isEmpty(privacyPolicyUrlTitle)) {
            int end = btnContent.length();
            btnContent.append(extractBookTitle(privacyPolicyUrlTitle));
            int viewLen = btnContent.length();
            ForegroundColorSpan span = new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1"));
            btnContent.setSpan(span, end, viewLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };
            btnContent.setSpan(clickableSpan, end, viewLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(userAgreementUrlTitle)) {
            // The separator is added whenever the agreement title is present, whether or not a
            // policy title came before it.
            btnContent.append("、");
            int end = btnContent.length();
            btnContent.append(extractBookTitle(userAgreementUrlTitle));
            int viewLen = btnContent.length();
            ForegroundColorSpan span = new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1"));
            btnContent.setSpan(span, end, viewLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };
            btnContent.setSpan(clickableSpan, end, viewLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return btnContent;
    }

    //提取《》中的内容
    private String extractBookTitle(String title) {
        // Greedy match from the first 《 to the last 》 inclusive, so "《A》和《B》" is returned whole; a
        // title without a match is returned unchanged.
        String regex = "《.*》";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(title);
        if (m.find()) {
            return m.group();
        }
        return title;
    }


    /**
     * 隐私条款留痕 http请求
     */
    public static void sendHttpRequest(String url, final Runnable callback) {
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        // Ten-second timeout; the body merges the configured consent steps with device and version
        // fields.
        client.setTimeout(10 * 1000);
        JSONObject jo = new JSONObject();
        JSONObject jsonObject = PbGlobalData.getInstance().getPrivacyPoliciesSteps();
        // Keys from the consent steps are copied first, so any step named like one of the fields
        // put below is overwritten.
        jo.putAll(jsonObject);
        String[] allowedTypes = new String[]{"application/json;charset=UTF-8"};
        Activity act = PbActivityStack.getInstance().currentActivity();
        jo.put("uuid", PbActivityUtils.getHardInfo(act, true));
        jo.put("phoneBrand", android.os.Build.BRAND);
        jo.put("phoneModel", android.os.Build.MODEL);
        jo.put("clientVer", PbGlobalData.getInstance().getAppVersion());
        jo.put("internalVer", "6.3.0.0");
        jo.put("agreementTextVer", PbGlobalData.getInstance().getPrivacyPoliciesVersion());//版本号

        PbLog.d("隐私政策留痕字段:", jo.toJSONString());
        try {
            StringEntity stringEntity = new StringEntity(jo.toJSONString(), "utf-8");
            stringEntity.setContentType("application/json");
            stringEntity.setContentEncoding("UTF-8");
            client.post(act, url, stringEntity, "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {

                @Override
                protected void handleMessage(Message msg) {
                    // Exceptions thrown while dispatching a response are printed and swallowed, so
                    // they go no further than this handler.
                    try {
                        super.handleMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int statusCode, byte[] responseBody) {
                    super.onSuccess(statusCode, responseBody);

                    String responseStr = new String(responseBody);
                    JSONObject responseJO = (JSONObject) JSONValue.parse(responseStr);
                    PbLog.d("==>隐私条款留痕返回" + responseStr);
                    if (responseJO == null) {
                        return;
                    }

                    // Only code "0" counts as success. Other codes, a body that parses to null,
                    // and network failures all leave the callback unrun, so the dialog's agree
                    // path then saves no version.
                    if ("0".equals(responseJO.getAsString("code"))) {
                        if (callback != null) {
                            callback.run();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, String responseBody) {
                    super.onFailure(e, responseBody);
                    PbLog.d("隐私条款留痕失败onFailure");
                    // Failure only logs and shows a toast; there is no retry.
                    Toast.makeText(PbActivityStack.getInstance().currentActivity(), "隐私政策留痕失败!", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开url
     */
    private void openUrl(String url) {
        // Empty URLs are ignored; otherwise the URL is handed to the UI manager as the "url"
        // extra, with the current activity attached.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("url", url);
        PbUIManager.getInstance().execUICommand(new PbUICommand(900004,
                PbActivityStack.getInstance().currentActivity(), intent, false));
    }

    /**
     * app启动是否需要阅读隐私条款
     */
    public boolean needReadPrivacyPolicyForStartUp() {
        initConfig();
        // With neither message configured there is nothing to read, so both checks return false.
        if (TextUtils.isEmpty(privacyPolicyMsg) && TextUtils.isEmpty(userAgreementMsg)) {
            return false;
        }
        String versionLocal = getLocalPrivacyPolicyVersion();
        String version = PbGlobalData.getInstance().readFieldFromPrivacy("version");
        double newVersion = PbSTD.StringToDouble(version);
        double localVersion = PbSTD.StringToDouble(versionLocal);
        // The absolute value makes a refused version count as read at startup. With configured
        // version "3", a stored "3" or "-3" gives 3 > 3, which is false, while a stored "2" gives
        // true. The default "0" makes any positive configured version show on first run.
        return newVersion > Math.abs(localVersion);//兼容拒绝
    }

    /**
     * 交易登录是否需要隐私条款
     */
    public boolean needReadPrivacyPolicyForTrade() {
        initConfig();
        if (TextUtils.isEmpty(privacyPolicyMsg) && TextUtils.isEmpty(userAgreementMsg)) {
            return false;
        }
        String versionLocal = getLocalPrivacyPolicyVersion();
        String version = PbGlobalData.getInstance().readFieldFromPrivacy("version");
        double newVersion = PbSTD.StringToDouble(version);
        double localVersion = PbSTD.StringToDouble(versionLocal);
        // Exact equality, so a refusal stored as "-3" against version 3 returns true and the text
        // is asked again at trade login; a stored version differing in either direction also
        // returns true.
        return !(localVersion == newVersion);
    }

    public String getLocalPrivacyPolicyVersion() {
        // Returns "0" when nothing has been saved yet.
        return PbPreferenceEngine.getInstance().getString("MySettingConfig", "PrivacyPolicyVersion", "0");
    }

    public void setLocalPrivacyPolicyVersion(String version) {
        PbPreferenceEngine.getInstance().saveString("MySettingConfig", "PrivacyPolicyVersion", version);
    }

    /**
     * Stores the refused form of the current version, the same value the dialog's refuse button
     * writes.
     */
    public void setLocalPrivacyPolicyVersion() {
        String version = PbGlobalData.getInstance().readFieldFromPrivacy("version");
        //兼容拒绝
        PbPreferenceEngine.getInstance().saveString("MySettingConfig", "PrivacyPolicyVersion", "-".concat(version));
    }

}
