package com.galrero.pbmobile.settings;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

/** Band high/low price setting page (opened from the quote menus). */
public class PbBandHighLowPriceSettingActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "波段高低价设置");
    }
}
