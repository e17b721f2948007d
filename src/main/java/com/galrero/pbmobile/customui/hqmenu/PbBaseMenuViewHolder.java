/*
 * Base for the drawer menus of the market detail page. A holder keeps the context and the stock
 * record, builds its view lazily through the subclass's initView on the first getRootView, and
 * re-themes that view on demand. Click helpers pass menu actions to the hosting detail activity
 * when the context is one, and otherwise do nothing. The alert entry opens the registration page
 * instead when alerts are not enabled.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Drawer menu of a detail page. Subclasses inflate mRootView in initView, which runs the first time
 * the view is asked for.
 */
public abstract class PbBaseMenuViewHolder {

    protected Context mContext;
    protected PbStockRecord mStockRecord;
    protected View mRootView;

    public PbBaseMenuViewHolder(Context context, PbStockRecord stockRecord) {
        mContext = context;
        mStockRecord = stockRecord;
    }

    protected abstract void initView();

    /**
     * initView must assign mRootView; if it does not, every call runs initView again and returns
     * null.
     */
    public View getRootView() {
        if (mRootView == null) {
            initView();
        }
        return mRootView;
    }

    /**
     * Before the first getRootView this does nothing, since mRootView is still null.
     */
    public void onThemeChanged() {
        if (mRootView instanceof PbOnThemeChangedListener) { // the themed background of the menu itself
            ((PbOnThemeChangedListener) mRootView).onThemeChanged();
        }
        if (mRootView instanceof ViewGroup) {
            // Themes every child view of the menu, after the root itself.
            PbViewTools.traversalViewTheme((ViewGroup) mRootView);
        }
    }

    /**
     * Empty hook that subclasses override to refresh the values they show.
     */
    public void updateMenuData() {
    }

    protected void closeDrawer() {
        if (mContext instanceof PbMarketDetailActivity) {
            ((PbMarketDetailActivity) mContext).closeSettingMenu();
        }
    }

    protected void onAlertClick() {
        if (!PbYTZUtils.isAlertEnable()) {
            PbRegisterManager.getInstance().showRegisterPage(false);
            return;
        }
        PbYTZUtils.startAlertSettingActivity(mContext, 0, "");
    }

    protected void onConditionListClick() {
        if (mContext instanceof PbMarketDetailActivity) {
            ((PbMarketDetailActivity) mContext).onClickConditionList();
        }
    }

    protected void onZSZYListClick() {
        if (mContext instanceof PbMarketDetailActivity) {
            ((PbMarketDetailActivity) mContext).onClickZSZYList();
        }
    }
}
