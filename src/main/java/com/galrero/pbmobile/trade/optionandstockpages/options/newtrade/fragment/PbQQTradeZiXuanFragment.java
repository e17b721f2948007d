/*
 * Shows the user's own quote list in a PbQqSelfView built with the base handler. Each time the
 * fragment becomes visible it reloads all rows and keeps the returned count. That count drives the
 * no-data hint and decides whether a 90000 push redraws the list.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.os.Bundle;
import android.view.View;

import com.galrero.pbmobile.customui.PbQqSelfView;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import net.minidev.json.JSONObject;

/**
 * 自选
 */

public class PbQQTradeZiXuanFragment extends PbQQTradeBaseFragment {

    private PbQqSelfView selfStockView;

    /**
     * Starts at 0, so pushes that arrive before the first time the fragment is shown cause no
     * redraw.
     */
    private int selfDataCount;

    @Override
    public View getLayoutView() {
        selfStockView = new PbQqSelfView(mActivity, getBaseHandler());
        return selfStockView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            selfDataCount = selfStockView.updateAllData();

            // 更改无数据提示
            if (selfDataCount >= 0) {
                // A negative count leaves the hint unchanged. A count of 0 shows the hint, and a
                // count of 1 or more hides it.
                if (selfDataCount < 1) {
                    setNoResultHintView(View.VISIBLE);
                } else {
                    setNoResultHintView(View.GONE);
                }
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public PbOverScrollListView getOverScrollListView() {
        return selfStockView.getSelfListView();
    }

    @Override
    protected void onThemeChanged() {
        selfStockView.initViewColors();
    }

    @Override
    public void onDataAllReturn(int msgId, int requestId, int errcode, long result, int item, JSONObject jData) {

    }

    @Override
    public void onDataPush(int msgId, int requestId, int errcode, long result, int item, JSONObject jData) {
        if (msgId == 90000) {
            // Rows are redrawn on a push only when the last reload found at least one row.
            if (selfDataCount > 0) {
                selfStockView.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDataCurStatus(int msgId, int requestId, int errcode, long result, int item, JSONObject jData) {

    }

    @Override
    public void onOtherMessage(int type, Bundle data) {

    }

    @Override
    public BaseViewHolder getViewHolder() {
        return null;
    }
}
