package com.galrero.h5browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrero.h5browser.engine.impl.PbEngine;

/** WebView of the H5 modules: scripts and storage on, pages open inside the view. */
public class PbWebView extends WebView {
    public PbWebView(Context context) {
        super(context);
        setUp();
    }

    /** Inflated from a layout (the combined-strategy explain page). */
    public PbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUp() {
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
