/*
 * Builds a quote-detail side-drawer menu for a screen driven by a PbQiQuanDetailFragment. initView
 * inflates the layout into the inherited mRootView and finds each item. It gives each item a
 * handler that calls closeDrawer and then opens a settings activity, reacts to a toggle, switches
 * theme or asks the fragment to redraw. Item visibility and the kmkm price label are worked out in
 * initView from PbGlobalData and PbSettingDataManager. updateMenuData re-reads only that label, so
 * it has no effect until initView has run.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbBandHighLowPriceSettingActivity;
import com.galrero.pbmobile.settings.PbGPQQKmkmPriceSettingActivity;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.settings.PbZhangdieChangeSettingActivity;
import com.galrero.pbmobile.stockdetail.PbDetailDrawLineSettingActivity;
import com.galrero.pbmobile.stockdetail.option.PbQiQuanDetailFragment;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbMenuViewHolderGPQQ extends PbBaseMenuViewHolder
{
    // 指标设置
    private PbHqDrawerMenuItemText indicatorSettingItem;
    // 十字线跟随K线移动
    private PbHqDrawerMenuItemToggle crosslineFollowToggle;
    // 划线设置
    private PbHqDrawerMenuItemText drawLineSettingItem;
    // 涨跌计算设置
    private PbHqDrawerMenuItemText zdCalcSettingItem;
    // 涨跌波段设置
    private PbHqDrawerMenuItemText bandPriceItem;
    // 单击切换指标
    private PbHqDrawerMenuItemToggle singleTapSwitchToggle;
    // 开平块设置
    private PbHqDrawerMenuItemText kmkmPriceItem;
    // 终端皮肤切换
    private PbHqDrawerMenuItemSwitch themeSwitch;
    // 提示通知设置
    private PbHqDrawerMenuItemText noticeTypeItem;

    // 走势图中BD显示开关
    public PbHqDrawerMenuItemToggle menu_if_bd_trend;

    /**
     * Host fragment passed to the constructor. Only the BD trend toggle uses it, so it must be
     * non-null before that toggle changes, or the handler throws NullPointerException.
     */
    private PbQiQuanDetailFragment detailFragment;

    public PbMenuViewHolderGPQQ(Context context, PbStockRecord stockRecord, PbQiQuanDetailFragment fragment)
    {
        super(context, stockRecord);
        detailFragment = fragment;
    }

    @Override
    protected void initView()
    {
        // Every findViewById below depends on this assignment. With a null parent, the layout
        // root's own layout_ attributes are not applied at inflation time.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.pb_detail_drawer_menu_gpqq, null);

        // 指标设置
        indicatorSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_indicator_setting);
        // The Activity cast lets the indicator screen report back through the host's
        // onActivityResult with request code 100. A context that is not an Activity throws
        // ClassCastException on click.
        indicatorSettingItem.setOnClickListener((View v) -> {
            closeDrawer();
            ((Activity) mContext).startActivityForResult(new Intent(mContext, PbIndicatorSettingActivity.class), 100);
        });

        // 十字线跟随K线移动
        crosslineFollowToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_crossline_attach_kline);
        // Bound to a key in the MySettingConfig store. The last argument is false here but true
        // for the single-tap and BD toggles.
        crosslineFollowToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        // The checked value is ignored here, so any effect of this toggle rests on other code
        // reading the bound key.
        crosslineFollowToggle.setOnCheckedListener((boolean isChecked) -> {
            closeDrawer();
        });

        // 划线设置
        drawLineSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_figure_draw_line_setting);
        drawLineSettingItem.setOnClickListener((View v) -> {
            closeDrawer();
            Intent intent = new Intent(mContext, PbDetailDrawLineSettingActivity.class);
            mContext.startActivity(intent);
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

        // The field is public, unlike the other items, so code outside this holder can reach the
        // BD trend toggle directly.
        menu_if_bd_trend = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_singletap_switch_indicator_1);
        menu_if_bd_trend.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_BD_TREND_SHOW", true);
        menu_if_bd_trend.setOnCheckedListener(isChecked -> {
            closeDrawer();
            // This is the only GPQQ item that calls back into the fragment, asking it to refresh
            // its trend line after each change.
            detailFragment.refreshBDInTrendLine();
        });

        // 开平块设置
        kmkmPriceItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_kmkm_price);
        kmkmPriceItem.setOnClickListener((View v) -> {
            closeDrawer();
            mContext.startActivity(new Intent(mContext, PbGPQQKmkmPriceSettingActivity.class));
        });
        // The label is the array entry at the stored index, so index 1 shows
        // sKmkmPriceTypesGPQQ[1]. An index outside the array throws ArrayIndexOutOfBoundsException
        // during initView.
        kmkmPriceItem.setOptionText(PbSettingDataManager.sKmkmPriceTypesGPQQ[PbSettingDataManager.getGPQQKmkmPriceIndex()]);

        // 开平块设置隐藏逻辑
        PbThemeView PbThemeViewSepLine = (PbThemeView) mRootView.findViewById(R.id.sep_line);
        // The kmkm item and its separator line follow one isTradeSupport result, so they are
        // always shown or hidden together. The label above is set either way.
        if (PbGlobalData.getInstance().isTradeSupport("6"))
        {
            kmkmPriceItem.setVisibility(View.VISIBLE);
            PbThemeViewSepLine.setVisibility(View.VISIBLE);
        }
        else
        {
            kmkmPriceItem.setVisibility(View.GONE);
            PbThemeViewSepLine.setVisibility(View.GONE);
        }

        // 皮肤切换
        themeSwitch = (PbHqDrawerMenuItemSwitch) mRootView.findViewById(R.id.menu_ui_theme);
        themeSwitch.setButtonText(mContext.getString(R.string.IDS_Theme_White), mContext.getString(R.string.IDS_Theme_Black));
        // Selection 0 picks the white theme and any other value the black one. Because the id
        // check ignores case, changeTheme runs only when the current id names a different theme.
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
        // The initial selection uses an exact, case-sensitive match. Only the id Theme_White
        // selects button 0; any other id, null included, selects button 1.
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

    @Override
    public void updateMenuData()
    {
        // kmkmPriceItem stays null until initView runs, so an earlier call does nothing instead of
        // crashing. The label is recomputed exactly as initView computes it.
        if (null != kmkmPriceItem)
        {
            kmkmPriceItem.setOptionText(PbSettingDataManager.sKmkmPriceTypesGPQQ[PbSettingDataManager.getGPQQKmkmPriceIndex()]);
        }
    }
}
