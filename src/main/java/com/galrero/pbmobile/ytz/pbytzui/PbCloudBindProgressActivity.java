/*
 * Web page activity whose only change is the default page id it reports, 802341.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;

/** Page 802341: progress of binding trade accounts to the cloud account (its module page). */
public class PbCloudBindProgressActivity extends PbWebViewWithNativeTitleActivity {
    @Override
    protected int getDefaultPageId() {
        return 802341;
    }
}
