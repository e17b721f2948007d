/*
 * Registers page 801107 and sets its title on top of the base activity's setup.
 */
package com.galrero.pbmobile.hq;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * Page 801107 (排序), registered in PbGlobal; the page itself has no content in this client.
 */
public class PbHQPaiXuActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // Assigned after super.onPreCreated, so this value replaces any page id the base set
        // during that call.
        mPagerId = 801107;
        setTitle("排序");
    }
}
