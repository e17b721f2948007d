/*
 * Overrides only onPreCreated: it runs the base step, then sets mPagerId to this page's number.
 */
package com.galrero.pbmobile.customui;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * Page 802400 (quick-trade dialog page), registered in PbGlobal; it has no content in this client.
 */
public class PbQuickTradeDialog extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = 802400;
    }
}
