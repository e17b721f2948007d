/*
 * Registers page 802152 and sets its title on top of the base activity's setup.
 */
package com.galrero.pbmobile.hq;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * Page 802152 (正逆回购), registered in PbGlobal; the page itself has no content in this client.
 */
public class PbBondsReverseRepoActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // Assigned after super.onPreCreated, so this value replaces any page id the base set
        // during that call.
        mPagerId = 802152;
        setTitle("正逆回购");
    }
}
