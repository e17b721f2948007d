/*
 * Builds a quote-detail side-drawer menu for the inherited mStockRecord. Each handler calls
 * closeDrawer and then opens a settings screen, reacts to a toggle, switches theme or calls the
 * host PbMarketDetailActivity. Visibility comes from three PbGlobalData checks: isTradeSupport for
 * the quick-trade items, checkAlertTradeSupport for the alert item, and checkCloudTradeSupport for
 * the condition list, zszy and draw-line price items. The kmkm price and draw-line price labels
 * are read in initView and re-read by updateMenuData. The cycle and style handlers cast mContext
 * to PbMarketDetailActivity, so the holder needs that activity as its context.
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
import com.galrero.pbmobile.settings.PbChoiceSettingActivity;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.settings.PbQhKmkmPriceSettingActivity;
import com.galrero.pbmobile.settings.PbZhangdieChangeSettingActivity;
import com.galrero.pbmobile.stockdetail.PbDetailDrawLineSettingActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbMenuViewHolderQH extends PbBaseMenuViewHolder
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
    // 快速交易界面风格切换
    private PbHqDrawerMenuItemSwitch kmkmUiStyleSwitch;
    // 开平块快速交易默认报价设置
    private PbHqDrawerMenuItemText kmkmPriceItem;
    // 画线交易默认报价设置
    private PbHqDrawerMenuItemText drawLinePriceItem;
    // 警告条件设置
    private PbHqDrawerMenuItemText alertItem;
    // 条件单列表
    private PbHqDrawerMenuItemText conditionTradeListItem;
    // 止损止盈列表
    private PbHqDrawerMenuItemText zszyItem;
    // 终端皮肤切换
    private PbHqDrawerMenuItemSwitch themeSwitch;
    // 提示通知设置
    private PbHqDrawerMenuItemText noticeTypeItem;

    /**
     * Protected rather than private, so subclasses can reach the cycle setting item.
     */
    protected PbHqDrawerMenuItemText menu_figure_tab_setting;

    public PbMenuViewHolderQH(Context context, PbStockRecord stockRecord)
    {
        super(context, stockRecord);
    }

    @Override
    protected void initView()
    {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.pb_detail_drawer_menu_qh, null);
        // 指标设置
        indicatorSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_indicator_setting);
        // Request code 100 sends the result to the host activity's onActivityResult. A context
        // that is not an Activity throws ClassCastException on click.
        indicatorSettingItem.setOnClickListener((View v) -> {
            closeDrawer();
            ((Activity) mContext).startActivityForResult(new Intent(mContext, PbIndicatorSettingActivity.class), 100);
        });

        // 十字线跟随K线移动
        crosslineFollowToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_crossline_attach_kline);
        crosslineFollowToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        crosslineFollowToggle.setOnCheckedListener((boolean isChecked) -> {
            closeDrawer();
        });

        // 划线设置
        drawLineSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_figure_draw_line_setting);
        drawLineSettingItem.setOnClickListener((View v) -> {
            closeDrawer();
            Intent intent = new Intent(mContext, PbDetailDrawLineSettingActivity.class);
            // Cloud support is worked out at click time from the record's MarketID and GroupFlag
            // and passed as the cloud_trade_support extra. This is the same check that later
            // decides whether the cloud items are visible.
            intent.putExtra("cloud_trade_support", PbGlobalData.getInstance().checkCloudTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag));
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

        // 周期设置
        menu_figure_tab_setting = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_figure_tab_setting);
        // This cast needs PbMarketDetailActivity, a narrower type than the Activity cast above.
        // Request code 1221 tells this result apart from the indicator screen's 100.
        menu_figure_tab_setting.setOnClickListener((View v) -> {
            closeDrawer();
            ((PbMarketDetailActivity) mContext).startActivityForResult(new Intent(mContext, PbQhCycleSettingActivity.class), 1221);
        });

        // 快速交易界面风格切换
        kmkmUiStyleSwitch = (PbHqDrawerMenuItemSwitch) mRootView.findViewById(R.id.menu_kmkm_ui_style);
        kmkmUiStyleSwitch.setButtonText(mContext.getString(R.string.IDS_ChuanTong), mContext.getString(R.string.IDS_SanJian));
        // Binds the switch to key ISQHQuickTradeStyle in MySettingConfig. The two button texts set
        // just above are the choices it offers.
        kmkmUiStyleSwitch.setPrefAttrs("MySettingConfig", "ISQHQuickTradeStyle", 0, 1, 0);
        // The selection value is not used: the drawer closes first, then the host activity is told
        // to update its quick-trade UI style.
        kmkmUiStyleSwitch.setOnRadioButtonCheckedListener((int selection) -> {
            closeDrawer();
            ((PbMarketDetailActivity) mContext).updateQuickTradeUiStyle();
        });

        // 开平块设置
        kmkmPriceItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_kmkm_price);
        kmkmPriceItem.setOnClickListener((View v) -> {
            closeDrawer();
            mContext.startActivity(new Intent(mContext, PbQhKmkmPriceSettingActivity.class));
        });
        // Same lookup that updateMenuData repeats: index 0 shows sKmkmPriceTypesQH[0]. An
        // out-of-range index throws ArrayIndexOutOfBoundsException during initView.
        kmkmPriceItem.setOptionText(PbSettingDataManager.sKmkmPriceTypesQH[PbSettingDataManager.getQhKmkmPriceIndex()]);

        // 开平块报价设置隐藏逻辑
        PbThemeView PbThemeViewSepLine = (PbThemeView) mRootView.findViewById(R.id.sep_line);
        // One trade-support result hides or shows three views together: the style switch, the
        // price item and the separator. The price label above is set either way.
        if (PbGlobalData.getInstance().isTradeSupport("8"))
        {
            kmkmUiStyleSwitch.setVisibility(View.VISIBLE);
            kmkmPriceItem.setVisibility(View.VISIBLE);
            PbThemeViewSepLine.setVisibility(View.VISIBLE);
        }
        else
        {
            kmkmUiStyleSwitch.setVisibility(View.GONE);
            kmkmPriceItem.setVisibility(View.GONE);
            PbThemeViewSepLine.setVisibility(View.GONE);
        }

        // 画线交易默认报价设置
        drawLinePriceItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_drawline_price_setting);
        // The label is filled before the cloud check below, so it holds text even when that check
        // ends up hiding the item.
        drawLinePriceItem.setOptionText(PbContractDetailUtil.getLineTradePrice());
        drawLinePriceItem.setOnClickListener((View v) -> {
            closeDrawer();
            mContext.startActivity(new Intent(mContext, PbChoiceSettingActivity.class));
        });
        // 警告条件设置
        alertItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_alert);
        alertItem.setOnClickListener((View v) -> {
            closeDrawer();
            onAlertClick();
        });
        // Whether the alert item appears depends on this record's MarketID and GroupFlag. When
        // support is missing the item is GONE and cannot be clicked.
        if (PbGlobalData.getInstance().checkAlertTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag) == false)
        {
            alertItem.setVisibility(View.GONE);
        }
        else
        {
            alertItem.setVisibility(View.VISIBLE);
        }

        // 条件单列表
        conditionTradeListItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_condition_trade_list);
        conditionTradeListItem.setOnClickListener((View v) -> {
            closeDrawer();
            onConditionListClick();
        });
        // 止损止盈列表
        zszyItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_zszy);
        zszyItem.setOnClickListener((View v) -> {
            closeDrawer();
            onZSZYListClick();
        });

        // The same cloud check used for the draw-line extra hides the condition list, zszy and
        // draw-line price items together. The draw-line settings item stays visible either way.
        if (PbGlobalData.getInstance().checkCloudTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag) == false)
        {
            conditionTradeListItem.setVisibility(View.GONE);
            zszyItem.setVisibility(View.GONE);
            drawLinePriceItem.setVisibility(View.GONE);
        }
        else
        {
            conditionTradeListItem.setVisibility(View.VISIBLE);
            zszyItem.setVisibility(View.VISIBLE);
            drawLinePriceItem.setVisibility(View.VISIBLE);
        }
        // 皮肤切换
        themeSwitch = (PbHqDrawerMenuItemSwitch) mRootView.findViewById(R.id.menu_ui_theme);
        themeSwitch.setButtonText(mContext.getString(R.string.IDS_Theme_White), mContext.getString(R.string.IDS_Theme_Black));
        // The guard calls changeTheme only when the current id, compared ignoring case, differs
        // from the chosen theme.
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
        // Exact match only: any other id, including null or a differently cased one, selects
        // button 1.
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
        // Both fields are null until initView runs, so each check turns an early call into a
        // no-op. Each label is recomputed the same way initView computes it, so a changed kmkm
        // index or line trade price shows here.
        if (null != kmkmPriceItem)
        {
            kmkmPriceItem.setOptionText(PbSettingDataManager.sKmkmPriceTypesQH[PbSettingDataManager.getQhKmkmPriceIndex()]);
        }
        if (null != drawLinePriceItem)
        {
            drawLinePriceItem.setOptionText(PbContractDetailUtil.getLineTradePrice());
        }
    }

}
