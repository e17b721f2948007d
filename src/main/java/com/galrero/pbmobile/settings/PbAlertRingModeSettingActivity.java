/*
 * Lets the user choose how an alert rings: continuously, or repeatedly at an interval picked with
 * a seek bar. onPreCreated calls resetResourceConfig to find views and attach listeners, then
 * registerNetworkChangeReceiver to apply theme colours and drawables, then registerHQBroadCast to
 * load the saved mode and interval. This order matters because the later steps use views found by
 * the first. Both listeners write every change straight into the "MySettingConfig" preferences, so
 * there is no separate save step, and the seek bar is disabled and greyed while continuous mode is
 * selected.
 */
package com.galrero.pbmobile.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.constants.PbAppConstants;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbAlertRingModeSettingActivity extends PbBaseActivity {

    private TextView titleText;
    private ImageView backButton;
    private SeekBar intervalSeekBar;        //提醒间隔条
    private TextView progressText;          //当前间隔时间
    RadioGroup ringModeGroup;             //选择提醒模式
    RadioButton continuousRadio;
    RadioButton intervalRadio;
    private TextView ringModeLabel;
    /**
     * Follows the checked radio button and is saved under "alert_setting_ring_mode". When true,
     * the interval seek bar is disabled.
     */
    boolean continuousMode = false;

    /**
     * Seek bar progress is an offset from this minimum, so seconds = progress + 10. Progress 0
     * means 10 s and progress 20 means 30 s.
     */
    private static final int MIN_INTERVAL_SECONDS = 10;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_alert_ring_mode_activity);
        resetResourceConfig();
        registerNetworkChangeReceiver();
        registerHQBroadCast();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void resetResourceConfig() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_Alert_Setting_mode);
        titleText.setVisibility(View.VISIBLE);
        ringModeLabel = findViewByIdAutoCast(R.id.alert_ring_mode_field);
        intervalSeekBar = findViewByIdAutoCast(R.id.seekbar_time);
        progressText = findViewByIdAutoCast(R.id.seekbar_progress);
        ringModeGroup = findViewByIdAutoCast(R.id.rgroup_ring_mode_setting);
        continuousRadio = findViewByIdAutoCast(R.id.rb_continuous_alert);
        intervalRadio = findViewByIdAutoCast(R.id.rb_interval_alert);
        ringModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The selected option gets colour "c_1_5" and the other gets "c_1_7". The mode is
                // saved on every change, including changes that registerHQBroadCast causes when it
                // checks the stored option.
                if (checkedId == R.id.rb_continuous_alert) {
                    continuousRadio.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
                    intervalRadio.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
                    continuousMode = true;
                    setIntervalEnabled(false);
                } else {
                    intervalRadio.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
                    continuousRadio.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
                    continuousMode = false;
                    setIntervalEnabled(true);
                }
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "alert_setting_ring_mode", continuousMode);
            }
        });
        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 35 shows "45秒" and saves 45. The value is saved on every
                // progress change, including setProgress calls made by code.
                int second = progress + MIN_INTERVAL_SECONDS;
                progressText.setText(String.format("%s秒", String.valueOf(second)));
                PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "alert_setting_ring_interval_value", second);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void registerNetworkChangeReceiver() {
        // Applies theme colours only. It must run after resetResourceConfig because it styles
        // ringModeLabel, progressText and intervalSeekBar. setIntervalEnabled later replaces the
        // seek bar drawables set here.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_ring_mode_ll, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_ring_mode_head, "c_2_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_ring_mode_setting_ll, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColor(ringModeLabel, "c_1_6");
        PbThemeManager.getInstance().setTextColor(progressText, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_ring_mode_line_up, "c_4_14");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_ring_mode_line_down, "c_4_14");
        if (PbThemeManager.getInstance().isBlackTheme()) {
            intervalSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_progress_theme2));
            intervalSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_thumb_theme2));
        }
    }

    /**
     * Enabled uses the normal drawables and text colour "c_1_6"; disabled uses the disable
     * drawables and "c_1_9". In both states, theme2 drawables are chosen under the black theme and
     * theme1 drawables otherwise.
     */
    private void setIntervalEnabled(boolean enabled){
        if (enabled) {
            intervalSeekBar.setEnabled(true);
            PbThemeManager.getInstance().setTextColor(progressText, "c_1_6");
            if (PbThemeManager.getInstance().isBlackTheme()) {
                intervalSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_progress_theme2));
                intervalSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_thumb_theme2));
            } else {
                intervalSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_progress_theme1));
                intervalSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_thumb_theme1));
            }
        } else {
            intervalSeekBar.setEnabled(false);
            PbThemeManager.getInstance().setTextColor(progressText, "c_1_9");
            if (PbThemeManager.getInstance().isBlackTheme()) {
                intervalSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_disable_progress_theme2));
                intervalSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_disable_thumb_theme2));
            } else {
                intervalSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.pb_alert_seekbar_disable_progress_theme1));
                intervalSeekBar.setThumb(getResources().getDrawable(R.drawable.pb_alert_seekbar_disable_thumb_theme1));
            }
        }
    }

    private void registerHQBroadCast() {
        // Defaults to continuous mode when nothing is stored. setIntervalEnabled is called
        // directly, so the seek bar state is right even if checking the button does not change the
        // group's selection.
        continuousMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_ring_mode", true);
        if (continuousMode) {
            continuousRadio.setChecked(true);
            setIntervalEnabled(false);
        } else {
            intervalRadio.setChecked(true);
            setIntervalEnabled(true);
        }
        // The text is set here because setProgress reports no change when the bar already has that
        // progress. A stored 45 gives progress 35, and a stored 10 gives progress 0.
        int second = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "alert_setting_ring_interval_value", PbAppConstants.DEFAULT_ALERT_INTERVAL);
        progressText.setText(String.format("%s秒", String.valueOf(second)));
        intervalSeekBar.setProgress(second - MIN_INTERVAL_SECONDS);
    }

}
