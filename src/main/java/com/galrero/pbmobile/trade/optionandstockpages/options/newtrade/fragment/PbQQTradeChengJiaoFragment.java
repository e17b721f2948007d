/*
 * Shows the "data" array of the current trade data's GetDRCJ_ORIGNAL in a list, sorted by the view
 * holder's comparator, and shows the no-result hint when the array is empty. The list is rebuilt
 * when the page becomes visible, when the comparator changes, and on matching trade pushes, which
 * are rate-limited. Some push, status and message callbacks also dismiss the progress dialog
 * started by the base class.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters.OptionDealingsAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionDealingsViewholder;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

import java.util.Comparator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeChengJiaoFragment extends PbQQTradeBaseFragment<OptionDealingsViewholder> implements PbOnThemeChangedListener {
    /**
     * Replaced whenever the view holder reports a new sort order, and reused by every refresh
     * path.
     */
    private Comparator comparator;
    private OptionDealingsAdapter adapter;

    @Override
    public OptionDealingsViewholder getViewHolder() {
        // Each call builds a new holder.
        OptionDealingsViewholder viewHolder = new OptionDealingsViewholder(getActivity());
        return viewHolder;
    }

    @Override
    public void initData() {
        super.initData();
        // The adapter is created after super.initData, and recreated in onThemeChanged.
        adapter = new OptionDealingsAdapter(getContext());
        mViewHolder.setAdapter(adapter);

        comparator = mViewHolder.getComparator();
        // A sort change stores the new comparator and re-sorts the current data, without touching
        // the no-result hint.
        mViewHolder.setComparatorChangedListener(comparator1 -> {
            comparator = (Comparator) comparator1;
            PbTradeData currentTradeData = getCurrentTradeData();
            if (adapter != null && currentTradeData != null) {
                // Assumes GetDRCJ_ORIGNAL is non-null here, unlike the push path, which checks it.
                JSONArray drcj_ORIGNAL1 = (JSONArray) currentTradeData.GetDRCJ_ORIGNAL().get("data");
                adapter.setResultData(drcj_ORIGNAL1, comparator);
            }
        });
    }

    @Override
    public PbOverScrollListView getOverScrollListView() {
        return mViewHolder.getContentList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Sends trade-data callbacks to the parent's handler while this page is visible.
            PbJYDataManager.getInstance().setHandler(getBaseHandler());
            String flag = PbJYDataManager.getInstance().getCurrentUser().getIncreQueryFlag();
            // Quotes for cancellable orders are subscribed unless the user's incremental-query
            // flag is "0".
            if (!"0".equals(flag)) {
                // 请求相关行情
                requestHqWithCDList();
            }
            // Cached data is shown first; the delayed sync that follows brings fresh data through
            // the push callbacks.
            refreshResultData();

            mRequestUtils.wtSynFlashAtDelay();
        } else {
            ((PbTradeDetailActivity) getActivity()).stopUpdateAnimation();
        }
    }

    private void refreshResultData() {
        if (adapter != null) {
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData != null) {
                JSONArray drcj_ORIGNAL = (JSONArray) currentTradeData.GetDRCJ_ORIGNAL().get("data");
                // When the array is empty, only the hint is shown and the adapter keeps its
                // earlier rows.
                if (drcj_ORIGNAL == null || drcj_ORIGNAL.size() == 0) {
                    setNoResultHintView(View.VISIBLE);
                } else {
                    setNoResultHintView(View.GONE);
                    adapter.setResultData(drcj_ORIGNAL, comparator);
                }
            }
        }
    }

    /**
     * 主动刷新
     */
    public void selfUpdate() {
        // When the trade link is down, a toast is shown and no sync is requested.
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }
        PbJYDataManager.getInstance().wtSynFlash();
    }


    protected PbTradeData getCurrentTradeData() {
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }

    @Override
    public void onThemeChanged() {
        mViewHolder.initViewColors();
        // The new adapter starts empty until the next refresh supplies data.
        adapter = new OptionDealingsAdapter(getContext());
        mViewHolder.setAdapter(adapter);
    }

    @Override
    public void onDataPush(int market, int contractIndex, int ErrorNo, long wantID, int type, JSONObject jsonObject) {
        // Market 90002 refreshes the list only for selected results. With error 56004, field "223"
        // must parse to 3; otherwise the error must be 56006 or 6016.
        switch (market) {
            case 90002:
                boolean needAction;
                if (ErrorNo == 56004) {
                    needAction = PbSTD.StringToInt(jsonObject.getAsString("223")) == 3;
                } else {
                    needAction = ErrorNo == 56006 || ErrorNo == 6016;
                }
                if (needAction) {
                    // The dialog is dismissed right away; the list update then runs as task 13
                    // through the frequency controller, at a 400 interval tied to this fragment's
                    // lifecycle.
                    dissmissProgress();
                    // 刷新界面
                    PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle(
                            new PbFrequencyControlUtils.MyTask(13, () -> {
                                PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                                if (currentTradeData != null) {
                                    JSONObject drcj_ORIGNAL = currentTradeData.GetDRCJ_ORIGNAL();
                                    if (drcj_ORIGNAL != null) {
                                        JSONArray array = (JSONArray) drcj_ORIGNAL.get("data");
                                        if (array == null || array.size() == 0) {
                                            setNoResultHintView(View.VISIBLE);
                                        } else {
                                            setNoResultHintView(View.GONE);
                                            adapter.setResultData(array, comparator);
                                        }
                                    }
                                }
                            }, 400), this);
                }
                break;
            case 90000:
                // Quote pushes for market 90000 are handed to predictWtStatusChangedWithHQPush.
                predictWtStatusChangedWithHQPush();
                break;
        }
    }

    @Override
    public void onDataAllReturn(int market, int contractIndex, int ErrorNo, long wantID, int dataType, JSONObject jsonObject) {

    }

    @Override
    public void onDataCurStatus(int pushType, int errorNo, int status, long wantID, int dataType, JSONObject datum) {
        // A negative dataType ends the progress dialog.
        if (dataType < 0)
            dissmissProgress();
    }

    @Override
    public void onOtherMessage(int message, Bundle bundle) {
        // Message 1003 also ends the progress dialog.
        if (message == 1003) {
            dissmissProgress();
        }
    }

}
