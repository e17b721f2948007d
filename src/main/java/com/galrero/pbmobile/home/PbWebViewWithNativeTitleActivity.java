/*
 * Builds a web page activity in onPreCreated. It reads the page id, sets up the title bar, and
 * creates a PbEngine and PbWebView bridged as "pbE". It then calls loadContent, which subclasses
 * override to choose what to show. The engine's messages come back through handleMessage, which
 * finishes the page after an H5 sign-in or visitor answer. The back key first walks back through
 * the WebView's history before leaving the page.
 */
package com.galrero.pbmobile.home;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Web page 900004: the page of extra "url" (absolute, or relative to the H5 modules) under the
 * app's title bar (extra "title", else the page's own title). App links ("pobo:") open app pages.
 */
public class PbWebViewWithNativeTitleActivity extends PbHybridBaseActivity {
    /**
     * Hidden when hasNativeTitle() returns false; the reference is kept so the visibility can be
     * set.
     */
    protected View mTitleBar;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The page id comes from the "pageId" extra, falling back to the subclass default. It must
        // be set before the engine is built, because the engine takes it as its ids. The same
        // value is used for mOwner and mReceiver.
        mPagerId = getIntent().getIntExtra("pageId", getDefaultPageId());
        mOwner = mPagerId;
        mReceiver = mPagerId;
        setContentView(R.layout.pb_webview_activity);
        mTitleBar = findViewById(R.id.rl_webview_head);
        // Sets up the title bar with the "title" extra and a back action that calls onBackPressed.
        processTitle(v -> onBackPressed(), getIntent().getStringExtra("title"));
        mTitleBar.setVisibility(hasNativeTitle() ? View.VISIBLE : View.GONE);

        // The engine gets the activity's handler, which is how its notifications reach
        // handleMessage.
        mPbEngine = new PbEngine(mPagerId, mPagerId, mHandler, this);
        mPbWebView = new PbWebView(this);
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("pobo:")) {
                    processUrl(PbWebViewWithNativeTitleActivity.this, url);
                    return true;
                }
                return false;
            }
        });
        mPbWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page-reported title is used only when no "title" extra was given and the title
                // bar is shown, so an explicit title is never overwritten.
                if (TextUtils.isEmpty(getIntent().getStringExtra("title")) && hasNativeTitle()) {
                    setTitleText(title);
                }
            }
        });
        ((FrameLayout) findViewById(R.id.fl_webview_container)).addView(mPbWebView);
        // Runs last, once the engine exists and the WebView is in its container, because subclass
        // versions load into mPbWebView.
        loadContent();
    }

    protected int getDefaultPageId() {
        return 900004;
    }

    protected boolean hasNativeTitle() {
        return true;
    }

    protected void setTitleText(String title) {
        // Sets up the title again with the same back action, so changing only the text keeps back
        // navigation working.
        processTitle(v -> onBackPressed(), title);
    }

    /** Loads the page of extra "url". */
    protected void loadContent() {
        String url = getIntent().getStringExtra("url");
        // With a missing or empty "url", nothing is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            mPbWebView.loadUrl(mPbEngine.parseUrl(url));
        }
    }

    /** Answers of the H5 sign-in page: auth data signs in with the token, visitor goes on as is. */
    @Override
    public void handleMessage(Message msg) {
        // Ignores every message except H5 notifications.
        if (msg.what != PbEngine.MSG_H5_NOTIFY) {
            return;
        }
        Bundle data = msg.getData();
        String authData = data.getString("PbKey_H5_Home_Auth_Data");
        if (!TextUtils.isEmpty(authData)) {
            Object json = JSONValue.parse(authData);
            // Auth data that does not parse to a JSON object is dropped. The return below still
            // skips the visitor check, and the page stays open.
            if (json instanceof JSONObject) {
                PbGlobalData.getInstance().setCloudCertifyTokenInfo((JSONObject) json);
                // The token is stored before doLogin is called, which lets the login use it; the
                // page then closes.
                PbRegisterManager.getInstance().doLogin(true, true);
                finish();
            }
            return;
        }
        // Converts the visitor flag with PbSTD.StringToInt, and only a value of 1 closes the page.
        if (PbSTD.StringToInt(data.getString("PbKey_H5_Home_Visitor_Login")) == 1) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Goes back in the WebView while it has history; once none remains, the key falls through
        // to the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPbWebView != null && mPbWebView.canGoBack()) {
            mPbWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
