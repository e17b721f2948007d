/*
 * Shows the shared settings list layout under a titled header whose back action closes the page,
 * with no list content.
 */
package com.galrero.pbmobile.settings;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

/** Page 905003, message centre. */
public class PbMsgCenterActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "消息中心");
    }
}
