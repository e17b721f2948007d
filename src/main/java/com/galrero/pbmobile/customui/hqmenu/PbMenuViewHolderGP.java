/*
 * Builds the settings drawer menu for a stock detail screen by inflating its layout into mRootView
 * and wiring each item. Every handler closes the drawer before acting. Text items open the
 * indicator, change-calculation, band-price and notice settings screens. Two toggle rows persist
 * their own flags in the MySettingConfig preference file. A theme switch changes between
 * Theme_White and Theme_Black and is preselected from the current theme id.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbBandHighLowPriceSettingActivity;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.settings.PbZhangdieChangeSettingActivity;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbMenuViewHolderGP extends PbBaseMenuViewHolder {

    private PbHqDrawerMenuItemText indicatorSetting;
    private PbHqDrawerMenuItemToggle crosslineToggle;
    private PbHqDrawerMenuItemText zdCalcSetting;
    private PbHqDrawerMenuItemToggle singletapToggle;
    private PbHqDrawerMenuItemText bandPriceSetting;
    private PbHqDrawerMenuItemSwitch themeSwitch;
    private PbHqDrawerMenuItemText noticeTypeSetting;

    public PbMenuViewHolderGP(Context context, PbStockRecord stockRecord) {
        super(context, stockRecord);
    }

    @Override
    protected void initView() {
        // Inflated with no parent, so the layout is not attached here. The root view's XML layout
        // params are not applied until a parent adds it.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.pb_detail_drawer_menu_gp, null);

        indicatorSetting = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_indicator_setting);
        indicatorSetting.setOnClickListener(v -> {
            closeDrawer();
            ((Activity)mContext).startActivityForResult(new Intent(mContext, PbIndicatorSettingActivity.class), 100);
        });

        crosslineToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_crossline_attach_kline);
        // The toggle itself saves the flag under this key, with false as the first-run state. This
        // listener only closes the drawer.
        crosslineToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        crosslineToggle.setOnCheckedListener(checked -> closeDrawer());

        zdCalcSetting = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_zd_calc_setting);
        zdCalcSetting.setOnClickListener(v -> {
            closeDrawer();
            mContext.startActivity(new Intent(mContext, PbZhangdieChangeSettingActivity.class));
        });

        bandPriceSetting = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_band_price);
        bandPriceSetting.setOnClickListener(v -> {
            closeDrawer();
            mContext.startActivity(new Intent(mContext, PbBandHighLowPriceSettingActivity.class));
        });

        singletapToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_singletap_switch_indicator);
        // Same pattern as the crossline toggle, but the first-run state is on.
        singletapToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", true);
        singletapToggle.setOnCheckedListener(checked -> closeDrawer());

        themeSwitch = (PbHqDrawerMenuItemSwitch) mRootView.findViewById(R.id.menu_ui_theme);
        themeSwitch.setButtonText(mContext.getString(R.string.IDS_Theme_White), mContext.getString(R.string.IDS_Theme_Black));
        // Index 0 means white, anything else black. changeTheme is called only when the id
        // differs, ignoring case.
        themeSwitch.setOnRadioButtonCheckedListener(index -> {
            String currentId = PbThemeManager.getInstance().getCurrentThemeId();
            if (index == 0) {
                if (!"Theme_White".equalsIgnoreCase(currentId))
                    PbThemeManager.getInstance().changeTheme("Theme_White");
            } else {
                if (!"Theme_Black".equalsIgnoreCase(currentId))
                    PbThemeManager.getInstance().changeTheme("Theme_Black");
            }
            closeDrawer();
        });
        // The preselection happens after the listener is set. When it changes the checked button,
        // the listener runs and closes the drawer while leaving the theme unchanged. Any id other
        // than exactly Theme_White selects black.
        String currentThemeId = PbThemeManager.getInstance().getCurrentThemeId();
        if ("Theme_White".equals(currentThemeId)) {
            themeSwitch.setSelection(0);
        } else {
            themeSwitch.setSelection(1);
        }

        noticeTypeSetting = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_notice_type_setting);
        noticeTypeSetting.setOnClickListener(v -> {
            closeDrawer();
            mContext.startActivity(new Intent(mContext, PbAlertSettingActivity.class));
        });

    }

}
