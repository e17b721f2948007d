/*
 * Shows the alert detail screen for one alert type: a vibration toggle and a row with the chosen
 * ring that opens the ring selection screen. The intent supplies the preference keys for the ring
 * and vibration flags, the alert type and an optional title. onPreCreated binds views and
 * listeners, then applies theme colors, then fills the toggle and ring label from the
 * "MySettingConfig" preferences, and this same refresh runs again whenever the selection screen
 * returns.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.OneTimeClickListener;
import com.galrero.pbmobile.customui.PbCustomToggleButton;
import com.galrero.pbmobile.utils.PbRingUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbAlertRingVibSettingActivity extends PbBaseActivity{
    private ImageView backButton;
    private TextView titleView;
    PbCustomToggleButton vibToggle;
    RelativeLayout ringRow;
    TextView ringTypeField;
    TextView ringTypeName;
    private String ringFromKey;
    private String vibFromKey;
    /**
     * Request code used to open the ring selection screen; onActivityResult does not check it.
     */
    public  static int RING_SELECTION = 1526;
    private int settingType;
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_alert_ring_vib_activity);

        resetResourceConfig();
        registerNetworkChangeReceiver();
        registerHQBroadCast();
    }


    private void resetResourceConfig() {
        backButton = (ImageView) this.findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        titleView  = (TextView) this.findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_Alert_setting_detail);
        titleView.setVisibility(View.VISIBLE);
        vibToggle = findViewByIdAutoCast(R.id.pb_alert_vib_setting);
        ringTypeField = findViewByIdAutoCast(R.id.alert_ring_type_field);
        ringTypeName = findViewByIdAutoCast(R.id.alert_ring_type_name);
        String title = getIntent().getStringExtra(PbAlertSettingActivity.PB_ALERT_VIB_TITLE);
        // A title from the intent replaces the default title string.
        if(title != null) {
            titleView.setText(title);
        }
        ringFromKey = getIntent().getStringExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM);
        vibFromKey = getIntent().getStringExtra(PbAlertSettingActivity.PB_ALERT_VIB_FROM);
        // Defaults to 1205 when absent and is passed on unchanged to the selection screen.
        settingType = getIntent().getIntExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE,1205);
        // Without a vibration key the toggle gets no listener, so its changes are not saved.
        if (vibFromKey != null) {
            vibToggle.setOnToggleChanged((view, isChecked) -> {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", vibFromKey, isChecked);
            });
        }
        ringRow = findViewByIdAutoCast(R.id.alert_ring_vib_rl);
        ringRow.setOnClickListener(new OneTimeClickListener(view -> {
            Intent intent = new Intent(PbAlertRingVibSettingActivity.this, PbAlertRingSelectionActivity.class);
            // Passes the same ring key and alert type, so the selection screen reads and writes
            // the same preferences.
            intent.putExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM, ringFromKey);
            intent.putExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE,settingType);
            startActivityForResult(intent, RING_SELECTION);
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on any return, whatever the request or result code, so a ring picked there
        // shows here.
        registerHQBroadCast();
    }


    private void registerNetworkChangeReceiver() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ind_alert_ring_vib_ll, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ind_alert_ring_vib_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.alert_ring_vib_rl, "c_4_15");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.pb_alert_vib_setting_rl, "c_4_15");
        PbThemeManager.getInstance().setTextColor(ringTypeField, "c_1_6");
        PbThemeManager.getInstance().setTextColor(ringTypeName, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.alert_ring_item_line, "c_4_14");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.pb_alert_vib_setting_tv, "c_1_6");
    }

    private void registerHQBroadCast() {
        // The toggle mirrors the saved vibration flag, which counts as off when never saved.
        boolean isShow = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", vibFromKey, false);
        vibToggle.setChecked(isShow);
        // The label shows the stored ring's display name only while ringing is on; otherwise it
        // shows the ring-off text.
        if(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",ringFromKey,false)){
            String ringPrefKey = PbRingUtils.getPrefRingSettingType(settingType);
            String name = PbPreferenceEngine.getInstance()
                    .getString("MySettingConfig", ringPrefKey, "");
            ringTypeName.setText(PbRingUtils.getInstance().getShowName(name));
        }else{
            ringTypeName.setText(getText(R.string.IDS_Alert_ring_off));
        }
    }
}
