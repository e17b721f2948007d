/*
 * Shows the shared settings list layout under a titled header whose back action closes the page,
 * and sets up nothing else.
 */
package com.galrero.pbmobile.settings;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

/** Page 905010, password change. */
public class PbMimaModifyActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "修改密码");
    }
}
