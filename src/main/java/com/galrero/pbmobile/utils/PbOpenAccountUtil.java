/*
 * Builds the account-opening url and hands it to the UI manager for display. Both entry points end
 * in openPage, which looks the url up by page id, appends an optional query string and fires a UI
 * command. When no url is configured, a toast is shown and nothing opens.
 */
package com.galrero.pbmobile.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;

/**
 * Opens the account-opening web page: its url is the one PbPageIdH5ModuleContrast.cfg gives page
 * 800006, shown in the web page 900005.
 */
public class PbOpenAccountUtil {
    private static final String OPEN_ACCOUNT_PAGE = "800006";

    /**
     * Takes a weak reference so callers need not keep the activity alive; a null or cleared
     * reference does nothing.
     */
    public static void procFutureOpenAccount(WeakReference<FragmentActivity> activityRef) {
        FragmentActivity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            openPage(activity, null);
        }
    }

    public static void procFutureOpenAccountWithParams(FragmentActivity activity, String yyb, String qdh, String phone) {
        if (activity == null) {
            return;
        }
        // Null or empty values are skipped, so with no values the query stays empty and the page
        // opens with its bare url. Example: yyb "12" and phone "138" give "yyb=12&phoneNum=138".
        StringBuilder query = new StringBuilder();
        appendParam(query, "yyb", yyb);
        appendParam(query, "qdh", qdh);
        appendParam(query, "phoneNum", phone);
        openPage(activity, query.toString());
    }

    private static void appendParam(StringBuilder query, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        // Uri.encode escapes the value, so characters such as & or = in it cannot split the query.
        query.append(key).append('=').append(Uri.encode(value));
    }

    private static void openPage(FragmentActivity activity, String query) {
        String url = new FunctionNavigator(activity).getUrlbyPageid(OPEN_ACCOUNT_PAGE);
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast("开户页面未配置");
            return;
        }
        if (!TextUtils.isEmpty(query)) {
            // The separator depends on whether the configured url already has a query: "a?x=1"
            // plus "yyb=2" becomes "a?x=1&yyb=2", and "a" becomes "a?yyb=2".
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        Intent intent = new Intent();
        intent.putExtra("url", url);
        PbUIManager.getInstance().execUICommand(new PbUICommand(900005, activity, intent, false));
    }
}
