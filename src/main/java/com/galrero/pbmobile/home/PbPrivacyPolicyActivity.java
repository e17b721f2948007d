/*
 * Chooses which config-center strings to use from the page id. It sets the title when one is
 * configured, loads the configured url if there is one, and otherwise falls back to rendering the
 * configured message as HTML.
 */
package com.galrero.pbmobile.home;

import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * The user agreement (805021) or privacy policy (805022) of the config center: its page when a
 * url is set, else its text.
 */
public class PbPrivacyPolicyActivity extends PbWebViewWithNativeTitleActivity {
    @Override
    protected int getDefaultPageId() {
        // Used when the starting intent has no "pageId" extra, so the privacy policy is shown by
        // default.
        return 805022;
    }

    @Override
    protected void loadContent() {
        // Only 805021 picks the agreement fields; any other page id reads the privacy-policy
        // fields.
        boolean agreement = mPagerId == 805021;
        PbGlobalData globalData = PbGlobalData.getInstance();
        String title = globalData.readFieldFromPrivacy(agreement ? "userAgreementUrlTitle" : "privacyPolicyUrlTitle");
        // An empty title leaves the title bar as the base set it.
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        String url = globalData.readFieldFromPrivacy(agreement ? "userAgreementUrl" : "privacyPolicyUrl");
        // A url takes priority, and the message text is never read when one is set.
        if (!TextUtils.isEmpty(url)) {
            mPbWebView.loadUrl(mPbEngine.parseUrl(url));
            return;
        }
        String text = globalData.readFieldFromPrivacy(agreement ? "userAgreementMsg" : "privacyPolicyMsg");
        // A null message renders an empty page instead of passing null to the WebView.
        mPbWebView.loadDataWithBaseURL(null, text == null ? "" : text, "text/html", "utf-8", null);
    }
}
