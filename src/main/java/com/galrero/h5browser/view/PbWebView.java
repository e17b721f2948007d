package com.galrero.h5browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrero.h5browser.engine.impl.PbEngine;

/** WebView of the H5 modules: scripts and storage on, pages open inside the view. */
public class PbWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public PbWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        setWebViewClient(new WebViewClient());
    }

    @SuppressLint("JavascriptInterface")
    public void addJsBridge(PbEngine engine, String name) {
        addJavascriptInterface(engine, name);
    }
}
