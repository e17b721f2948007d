/*
 * Shows the strategy explanation page in a PbWebView and covers it with a placeholder while the
 * page loads. Its JavaScript bridge "pbE" is a PbEngine tied to the top page and its handler.
 * Messages that reach onOriginalMsg are passed on to the page's JavaScript.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class PbOptionCombinedStrategyExplainFragment extends PbMyBaseFragment implements
        ReferenceHandlerInterface {

    private PbWebView webView;

    @Override
    public View onCreateViewPrepare(Context ctx) {
        View root = View
                .inflate(getActivity(), R.layout.pb_option_strategy_explain_fragment_layout, null);
        webView = (PbWebView) root.findViewById(R.id.pb_zhcl_webview);

        root.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
        final View occupyView = root.findViewById(R.id.pb_zhcl_occupy);
        occupyView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));

        // The engine uses the top page's id for both of its id arguments, and sends through that
        // page's UI handler.
        int pageId = PbUIManager.getInstance().getTopPageId();
        Handler mHandler = PbUIManager.getInstance().getUIListener(pageId).getHandler();
        PbEngine mGalreroEngine = new PbEngine(pageId, pageId, mHandler, getActivity());
        webView.addJsBridge(mGalreroEngine, "pbE");

        //设置WebChromeClient
        PbWebChromeClient webChromeClient = new PbWebChromeClient(getActivity());
        webView.setWebChromeClient(webChromeClient);
        //WebViewClient
        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                occupyView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                occupyView.setVisibility(View.GONE);
            }
        };
        webView.setWebViewClient(webViewClient);

        String useUrl = PbOptionCombinedStrategyUtils.getStrategyExplainUrl();
        // The page loads only when the address contains "html". Otherwise the WebView stays empty.
        if (useUrl.contains("html")) {
            webView.loadUrl(mGalreroEngine.parseUrl(useUrl));
        }
        return root;
    }

    @Override
    public void onOriginalMsg(Message message) {
        // The message's data bundle is handed to the page through PbJSUtils.
        PbJSUtils.setCallbackDataToJs(message.getData(), webView);
    }

}
