/*
 * Builds the system settings page: the settings-list layout it shares with the user centre, under
 * its own title.
 */
package com.galrero.pbmobile.settings;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

/** Page 805007, system settings. */
public class PbSystemSettingActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "系统设置");
    }
}
