/*
 * Reports RESULT_OK to its caller as soon as it is created, so any way of closing it counts as
 * success. It then shows the titled settings list layout.
 */
package com.galrero.pbmobile.settings;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

/** Futures chart cycle setting page; the detail page acts on its RESULT_OK (request 1221). */
public class PbQhCycleSettingActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setResult(RESULT_OK);
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "周期设置");
    }
}
