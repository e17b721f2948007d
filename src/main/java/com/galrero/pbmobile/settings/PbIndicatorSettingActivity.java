package com.galrero.pbmobile.settings;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

/** Chart indicator setting page (opened from the quote menus for request 100). */
public class PbIndicatorSettingActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "指标设置");
    }
}
