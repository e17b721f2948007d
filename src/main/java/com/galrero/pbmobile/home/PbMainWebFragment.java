/*
 * Builds a tab that holds only a PbWebView showing the url passed to newInstance. The url is
 * resolved through a PbEngine, and the same engine is bridged to page script as "pbE". Links with
 * the "pobo:" scheme are handed to the app's URL processing, and all other links load inside the
 * view. The fragment must be created through newInstance, because onCreateView reads the url
 * argument without a null check.
 */
package com.galrero.pbmobile.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;

/** A main-screen tab whose page is an H5 module. */
public class PbMainWebFragment extends Fragment {
    private static final String ARG_URL = "url";

    /**
     * Stores the url in the arguments bundle, which onCreateView reads when the view is built.
     */
    public static PbMainWebFragment newInstance(String url) {
        PbMainWebFragment fragment = new PbMainWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PbWebView webView = new PbWebView(getActivity());
        // The engine gets page ids 0 and a null handler. The web activities instead pass their own
        // page id and handler here.
        PbEngine engine = new PbEngine(0, 0, null, getActivity());
        webView.addJsBridge(engine, "pbE");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the app link itself. Returning
                // false for any other url lets the view load it normally.
                if (url.startsWith("pobo:")) {
                    PbHybridBaseActivity.processUrl(getActivity(), url);
                    return true;
                }
                return false;
            }
        });
        // Converts the stored url with parseUrl before loading it. This throws if the fragment was
        // built without newInstance, since getArguments() would then be null.
        webView.loadUrl(engine.parseUrl(getArguments().getString(ARG_URL)));
        return webView;
    }
}
