/*
 * Reuses the titled web activity and changes only two things: the default page id is 900005, and
 * the title bar is hidden.
 */
package com.galrero.pbmobile.home;

/** Web page 900005 (and 800001): the page of extra "url" without the app's title bar. */
public class PbWebViewNoNativeTitleActivity extends PbWebViewWithNativeTitleActivity {
    @Override
    protected int getDefaultPageId() {
        return 900005;
    }

    @Override
    protected boolean hasNativeTitle() {
        // Returning false makes the base hide the title bar and ignore the titles that pages
        // report.
        return false;
    }
}
