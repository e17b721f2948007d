/*
 * Copies each page title the web view reports onto the activity given at construction.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of in-page web views: shows the page title on the hosting activity.
 */
public class PbWebChromeClient extends WebChromeClient {

    private final Activity activity;

    public PbWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Skipped for a null title or a finishing activity.
        if (activity != null && title != null && !activity.isFinishing()) {
            activity.setTitle(title);
        }
    }
}
