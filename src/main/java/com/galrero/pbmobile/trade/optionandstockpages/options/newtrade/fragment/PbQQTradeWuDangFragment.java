/*
 * Shows the five-level quote panel for the current option and passes a tapped price to the parent
 * order fragment. Refreshes run when the fragment becomes visible, when the current option
 * changes, and on each 90000 push. Every refresh goes through refreshFiveLevelData, which posts a
 * paced task that reads the option quote into the panel. The panel height follows the over-scroll
 * helper's expanded state.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.PbQqTrendFiveView;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.PbHQDataManager;

import net.minidev.json.JSONObject;

public class PbQQTradeWuDangFragment extends PbQQTradeBaseFragment {

    private PbQqTrendFiveView trendFiveView;

    @Override
    public View getLayoutView() {
        // The parent is checked at tap time. A tap is dropped unless the parent is a
        // PbQQTradeOrderFragment, and params is cast to String.
        trendFiveView = new PbQqTrendFiveView(getActivity(),
                params -> {
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment != null && parentFragment instanceof PbQQTradeOrderFragment) {
                        PbQQTradeOrderFragment orderFragment = (PbQQTradeOrderFragment) parentFragment;
                        orderFragment.onWudangPriceChosed((String) params);
                    }
                });
        return trendFiveView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Height is set before the reset and the data request, so values appear at the size
            // that matches the current expanded state.
            updateFiveLevelHeight();
            if (trendFiveView != null) {
                trendFiveView.resetViewsToDefaultValue();
            }
            refreshFiveLevelData();
        }
    }

    @Override
    protected void onThemeChanged() {
        trendFiveView.initViewColors();
    }

    @Override
    public void onDataAllReturn(int msgId, int requestId, int errcode, long result, int item, JSONObject jData) {

    }


    @Override
    public void onDataPush(int msgId, int requestId, int errcode, long result, int item, JSONObject jData) {
        if (msgId == 90000) {
            refreshFiveLevelData();
        }
    }

    @Override
    public void onOtherMessage(int type, Bundle data) {

    }

    @Override
    public void onDataCurStatus(int msgId, int requestId, int errcode, long result, int item, JSONObject jData) {

    }

    @Override
    public void onCurrentOptionChanged() {
        super.onCurrentOptionChanged();

        trendFiveView.resetViewsToDefaultValue();
        // refreshFiveLevelData also returns early when the market id is zero or below, so both
        // checks guard the request.
        if (getCurrentOptionCodeInfo().MarketID != 0) {
            refreshFiveLevelData();
        }
    }

    private void refreshFiveLevelData() {
        if (getCurrentOptiondata().MarketID <= 0) {
            return;
        }

        // The panel changes only when getData reports success. On failure the reset values shown
        // earlier stay in place.
        Runnable fiveLevelRefreshRunable = () -> {
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(getCurrentOptiondata(), getCurrentOptiondata().MarketID, getCurrentOptiondata().ContractID, false)) {
                trendFiveView.updateData(getCurrentOptiondata());
                PbLog.d("==>刷新五档");
            }
        };
        // Posted under id 27 with a 500 ms interval.
        PbOptionRequestUtils.postTaskAtInterval(27, fiveLevelRefreshRunable, 500, true);
    }

    @Override
    public void onExpanded() {
        super.onExpanded();
        updateFiveLevelHeight();
    }

    @Override
    public void onCollapsed() {
        super.onCollapsed();
        updateFiveLevelHeight();
    }

    // 更新五档的高度
    private void updateFiveLevelHeight() {
        if (trendFiveView != null) {
            float initHeight = mPbOverScrollViewHelper.getInitHeight();
            // When expanded with a non-zero initial height, that height is used. When collapsed,
            // -1.0f is set. When expanded with an initial height of 0, the height is left as it
            // was.
            if (0 != initHeight && mPbOverScrollViewHelper.isExpanded()) {
                trendFiveView.setHeight(initHeight);
            } else if (!mPbOverScrollViewHelper.isExpanded()) {
                trendFiveView.setHeight(-1.0f);
            }
        }
    }

    @Override
    public PbOverScrollListView getOverScrollListView() {
        // The content is the panel built in getLayoutView, so no list view and no view holder are
        // supplied.
        return null;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return null;
    }

}
