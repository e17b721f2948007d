/*
 * Shows the shared settings list layout under a titled header whose back action closes the page,
 * and sets up no further content.
 */
package com.galrero.pbmobile.settings;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

/** Price change display setting page (opened from the quote menus). */
public class PbZhangdieChangeSettingActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "涨跌设置");
    }
}
