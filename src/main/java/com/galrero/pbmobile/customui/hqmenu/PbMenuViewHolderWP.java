/*
 * Builds a quote-detail side-drawer menu that has no draw-line or kmkm items. Each handler calls
 * closeDrawer and then opens a settings screen, reacts to a toggle or switches theme. The alert
 * item is hidden when checkAlertTradeSupport fails for the inherited record's MarketID and
 * GroupFlag. The time-zone toggle is the only item whose change leaves the class, forwarded to an
 * optional OnWPZoneTimeToggleChangedListener.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbBandHighLowPriceSettingActivity;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.settings.PbZhangdieChangeSettingActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbMenuViewHolderWP extends PbBaseMenuViewHolder
{
    // 指标设置
    private PbHqDrawerMenuItemText indicatorSettingItem;
    // 十字线跟随K线移动
    private PbHqDrawerMenuItemToggle crosslineFollowToggle;
    // 涨跌计算设置
    private PbHqDrawerMenuItemText zdCalcSettingItem;
    // 涨跌波段设置
    private PbHqDrawerMenuItemText bandPriceItem;
    // 单击切换指标
    private PbHqDrawerMenuItemToggle singleTapSwitchToggle;
    // 外盘时区
    private PbHqDrawerMenuItemToggle waipanTimeZoneToggle;
    // 警告条件设置
    private PbHqDrawerMenuItemText alertItem;
    // 终端皮肤切换
    private PbHqDrawerMenuItemSwitch themeSwitch;
    // 提示通知设置
    private PbHqDrawerMenuItemText noticeTypeItem;

    /**
     * Read when the time-zone toggle fires, not during initView, so it can be set before or after
     * the menu is built. While it is null the callback is skipped.
     */
    private OnWPZoneTimeToggleChangedListener zoneTimeListener;

    public PbMenuViewHolderWP(Context context, PbStockRecord stockRecord)
    {
        super(context, stockRecord);
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setZoneTimeToggleChangedListener(OnWPZoneTimeToggleChangedListener zoneTimeListener)
    {
        this.zoneTimeListener = zoneTimeListener;
    }

    @Override
    protected void initView()
    {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.pb_detail_drawer_menu_wp, null);
        // 指标设置
        indicatorSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_indicator_setting);
        // Request code 100 returns the result to the host's onActivityResult. A context that is
        // not an Activity throws ClassCastException on click.
        indicatorSettingItem.setOnClickListener((View v) -> {
            closeDrawer();
            ((Activity) mContext).startActivityForResult(new Intent(mContext, PbIndicatorSettingActivity.class), 100);
        });

        // 十字线跟随K线移动
        crosslineFollowToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_crossline_attach_kline);
        // Bound to a key in the MySettingConfig store with false as the last argument, unlike the
        // single-tap toggle below.
        crosslineFollowToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        crosslineFollowToggle.setOnCheckedListener((boolean isChecked) -> {
            closeDrawer();
        });

        // 涨跌计算设置
        zdCalcSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_zd_calc_setting);
        zdCalcSettingItem.setOnClickListener((View v) -> {
            closeDrawer();
            mContext.startActivity(new Intent(mContext, PbZhangdieChangeSettingActivity.class));
        });

        // 涨跌波段设置
        bandPriceItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_band_price);
        bandPriceItem.setOnClickListener((View v) -> {
            closeDrawer();
            mContext.startActivity(new Intent(mContext, PbBandHighLowPriceSettingActivity.class));
        });

        // 单击切换指标
        singleTapSwitchToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_singletap_switch_indicator);
        singleTapSwitchToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", true);
        singleTapSwitchToggle.setOnCheckedListener((boolean isChecked) -> {
            closeDrawer();
        });

        // 外盘时区
        waipanTimeZoneToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_wp_time_zone);
        // Unlike the other toggles, this one uses the "com.galrero.preference.uimanager"
        // preferences file and defaults to on.
        waipanTimeZoneToggle.setPrefAttrs("com.galrero.preference.uimanager", "PbKey_WaiPan_Time_Zone", true);
        // Closes the drawer, then hands the new checked state to the listener if one is set. The
        // null check is needed because setting a listener is optional.
        waipanTimeZoneToggle.setOnCheckedListener((boolean isChecked) -> {
            closeDrawer();
            if (zoneTimeListener != null)
            {
                zoneTimeListener.isChecked(isChecked);
            }
        });

        // 警告条件设置
        alertItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_alert);
        alertItem.setOnClickListener((View v) -> {
            closeDrawer();
            onAlertClick();
        });
        // The alert item is visible only when alert trade is supported for this record's MarketID
        // and GroupFlag.
        if (PbGlobalData.getInstance().checkAlertTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag) == false)
        {
            alertItem.setVisibility(View.GONE);
        }
        else
        {
            alertItem.setVisibility(View.VISIBLE);
        }

        // 皮肤切换
        themeSwitch = (PbHqDrawerMenuItemSwitch) mRootView.findViewById(R.id.menu_ui_theme);
        themeSwitch.setButtonText(mContext.getString(R.string.IDS_Theme_White), mContext.getString(R.string.IDS_Theme_Black));
        // Selection 0 means white and anything else black. changeTheme runs only when the current
        // id, compared ignoring case, names a different theme.
        themeSwitch.setOnRadioButtonCheckedListener((int selection) -> {
            String themeId = PbThemeManager.getInstance().getCurrentThemeId();
            if (selection == 0)
            {
                if ("Theme_White".equalsIgnoreCase(themeId) == false)
                {
                    PbThemeManager.getInstance().changeTheme("Theme_White");
                }
            }
            else
            {
                if ("Theme_Black".equalsIgnoreCase(themeId) == false)
                {
                    PbThemeManager.getInstance().changeTheme("Theme_Black");
                }
            }
            closeDrawer();
        });
        // Case-sensitive match: only the exact id Theme_White selects button 0. Any other id, null
        // included, selects 1.
        if ("Theme_White".equals(PbThemeManager.getInstance().getCurrentThemeId()))
        {
            themeSwitch.setSelection(0);
        }
        else
        {
            themeSwitch.setSelection(1);
        }

        // 提示通知设置
        noticeTypeItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_notice_type_setting);
        noticeTypeItem.setOnClickListener((View v) -> {
            closeDrawer();
            mContext.startActivity(new Intent(mContext, PbAlertSettingActivity.class));
        });
    }

    /**
     * Callback for the time-zone toggle; isChecked receives the toggle's new state rather than
     * returning one.
     */
    public interface OnWPZoneTimeToggleChangedListener
    {
        void isChecked(boolean isChecked);
    }
}
