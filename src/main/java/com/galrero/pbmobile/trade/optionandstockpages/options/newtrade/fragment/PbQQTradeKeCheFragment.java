/*
 * Hosts a PbQqKCView that builds and owns its own list, so this fragment only forwards lifecycle,
 * push and theme events to it. Pushes with results 6020, 56004 or 56005 queue a delayed task that
 * updates the view and shows the no-result hint when the update returns 0. When shown again, or
 * when the current option changes, the view's selection is reset if its selected trade code no
 * longer matches.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.os.Bundle;
import android.view.View;

import com.galrero.pbmobile.customui.PbQqKCView;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;

import net.minidev.json.JSONObject;

public class PbQQTradeKeCheFragment extends PbQQTradeBaseFragment {
    /**
     * Created in getLayoutView, so any method reading it before that sees null.
     */
    private PbQqKCView kcView;

    @Override
    public View getLayoutView() {
        kcView = new PbQqKCView(getActivity(), getBaseHandler());
        return kcView;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        // No view holder is used; the layout comes from getLayoutView instead.
        return null;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public PbOverScrollListView getOverScrollListView() {
        if (kcView != null) {
            return kcView.getOverScrollListView();
        }
        return null;
    }

    @Override
    public void onDataAllReturn(int dataType, int nRequestID, int nRet, long nSerID, int nErrNo, JSONObject jsonObject) {

    }

    @Override
    public void onDataPush(int dataType, int nRequestID, int nRet, long nSerID, int nErrNo, JSONObject jsonObject) {
        switch (nRet) {
            case 6020:
            case 56004:
            case 56005:
                scheduleNoResultHintUpdate();
                break;
        }
    }

    @Override
    public void onDataCurStatus(int dataType, int nRequestID, int nRet, long nSerID, int nErrNo, JSONObject jsonObject) {

    }

    @Override
    public void onOtherMessage(int what, Bundle data) {

    }


    @Override
    public void onCurrentOptionChanged() {
        super.onCurrentOptionChanged();
        if (kcView != null && checkCurrentOptionChaneged(kcView.getCurrentSelectOptionTradeCode())) {
            kcView.resetSelectOptionAndRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // updateData returns a count; 0 shows the no-result hint, and a nonzero count leaves
            // the hint as it was.
            if (kcView.updateData() == 0) {
                setNoResultHintView(View.VISIBLE);
            }
            //判断上次缓存视图中的合约是否变化
            if (kcView != null && checkCurrentOptionChaneged(kcView.getCurrentSelectOptionTradeCode())) {
                // Unlike onCurrentOptionChanged, this resets the selection without asking the view
                // to refresh.
                kcView.resetSelectOption();
            }
            mRequestUtils.wtSynFlashAtDelay();
        }
    }

    @Override
    protected void onThemeChanged() {
        if (kcView != null) {
            kcView.initViewColors();
        }
    }

    private void scheduleNoResultHintUpdate() {
        // Task type 6 with interval 800; addTaskAndReplaceLastOne receives each new task, and the
        // hint is shown or hidden from the count at the time it runs.
        int taskType = 6;
        int interval = 800;
        PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(new PbFrequencyControlUtils.MyTask(taskType, () -> {
            setNoResultHintView(kcView.updateData() == 0 ? View.VISIBLE : View.GONE);
        }, interval));
    }

}
