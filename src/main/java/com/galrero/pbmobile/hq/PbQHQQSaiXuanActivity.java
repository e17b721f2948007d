/*
 * Registers page 801311 and sets its title on top of the base activity's setup.
 */
package com.galrero.pbmobile.hq;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * Page 801311 (期货期权筛选), registered in PbGlobal; the page itself has no content in this client.
 */
public class PbQHQQSaiXuanActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // Assigned after super.onPreCreated, so this value replaces any page id the base set
        // during that call.
        mPagerId = 801311;
        setTitle("期货期权筛选");
    }
}
