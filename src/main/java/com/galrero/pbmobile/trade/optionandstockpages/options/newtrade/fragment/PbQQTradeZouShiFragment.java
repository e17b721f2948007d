/*
 * Draws intraday trend lines for the current option and its underlying stock, with a small loading
 * spinner over them. Loading happens in two steps: checkThemeChanged requests the option trend,
 * and the option reply in onDataAllReturn triggers requestStockTrend. Each reply replaces its
 * record list, stores a volume baseline and schedules a redraw, and the stock reply hides the
 * spinner. After that, 90000 pushes add or merge one point per list whenever the quoted volume
 * differs from its baseline, and then schedule a paced redraw.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.os.Bundle;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.stockdetail.common.trendline.PbTrendLineFrame;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbMyCircleProgressBar;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbQQTradeZouShiFragment extends PbQQTradeBaseFragment {

    private PbTrendLineFrame trendLineFrame;
    /**
     * Record lists for the option and the stock, taken from PbGlobalData when the layout is built,
     * and drawn by trendLineFrame.
     */
    private ArrayList<PbTrendRecord> optionTrendRecords;
    private ArrayList<PbTrendRecord> stockTrendRecords;
    /**
     * Volume baselines. A push adds a point only when HQRecord.volume differs from the stored
     * value, and the push then becomes the new baseline.
     */
    private double lastStockVolume, lastOptionVolume;

    /**
     * Ids of the latest option and stock trend requests. A reply matching neither id is ignored,
     * including replies to earlier requests.
     */
    private int optionTrendRequestId, stockTrendRequestId;

    private PbMyCircleProgressBar loadingProgressBar; // 加载动画

    @Override
    public View getLayoutView() {
        trendLineFrame = new PbTrendLineFrame(mActivity, false, true, true, false);
        optionTrendRecords = PbGlobalData.getInstance().getTrendDataArray();
        stockTrendRecords = PbGlobalData.getInstance().getTrendStockDataArray();

        RelativeLayout trendLineLayout = new RelativeLayout(getActivity());
        trendLineLayout.addView(trendLineFrame);
        trendLineFrame.setParams(false, true);

        // 加载动画
        loadingProgressBar = new PbMyCircleProgressBar(getActivity());
        // A 50 by 50 pixel spinner at the top end corner, 10 pixels from the top and end edges.
        RelativeLayout.LayoutParams circleProgressParams = new RelativeLayout.LayoutParams(50, 50);
        circleProgressParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        circleProgressParams.setMargins(0, 10, 10, 0);
        trendLineLayout.addView(loadingProgressBar, circleProgressParams);
        loadingProgressBar.setVisibility(View.GONE);

        return trendLineLayout;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A reload starts only for a non-zero market id. The spinner stays visible until a
            // stock trend reply hides it.
            if (getCurrentOptionCodeInfo().MarketID != 0) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                // 合约详情在隐藏的情况下切换合约，显示时。统一作处理
                checkThemeChanged();
            }
        }
    }

    @Override
    public void onCurrentOptionChanged() {
        super.onCurrentOptionChanged();

        if (getCurrentOptionCodeInfo().MarketID != 0) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            // The frame stays hidden until the option reply makes it visible again.
            trendLineFrame.setVisibility(View.GONE);
            checkThemeChanged();
        } else {
            // With a market id of 0, both lists are emptied and the frame is redrawn with null
            // records.
            stockTrendRecords.clear();
            optionTrendRecords.clear();
            trendLineFrame.updateData(null, null);
            trendLineFrame.updateAllView();

        }
    }

    @Override
    public void onRefreshBtnClicked() {
        super.onRefreshBtnClicked();
        if (getCurrentOptionCodeInfo().MarketID != 0) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            checkThemeChanged();
        }
    }

    @Override
    protected void onThemeChanged() {
        if (null != trendLineFrame) {
            trendLineFrame.refreshBDInTrendLine();
        }
        if (trendLineFrame != null) {
            trendLineFrame.initViewColors();
            trendLineFrame.invalidate();
        }
    }

    @Override
    public void onDataAllReturn(int msgId, int requestId, int errcode, long result, int item, JSONObject jData) {
        // Only errcode 11 is handled. Any other reply leaves the lines and the spinner as they
        // are.
        if (errcode == 11) {

            // 期权走势
            if (optionTrendRequestId == requestId) {
                // requestStockTrend is called only from this branch, so the stock trend loads only
                // after an option trend reply has arrived.
                ArrayList<PbTrendRecord> recordArray = PbHQDataManager.getInstance().parseHQTrendData(jData, getCurrentOptiondata());

                // 请求标的走势行情
                requestStockTrend();

                if (null != recordArray) {
                    optionTrendRecords.clear();
                    optionTrendRecords.addAll(recordArray);
                    // The reply holds the day's deals so far; a push adds only a deal after them.
                    lastOptionVolume = PbContractDetailUtil.getTrendVolume(recordArray);

                }
                if (null != trendLineFrame) {
                    // scheduleTrendRefresh returns early unless both current records already hold
                    // an HQRecord.
                    scheduleTrendRefresh(getCurrentStockdata(), getCurrentOptiondata());
                }
                // The frame is made visible even when parsing returned null, in which case the old
                // option points are shown.
                trendLineFrame.setVisibility(View.VISIBLE);
                PbLog.d("==>", "期权走势回来");
            } else if (stockTrendRequestId == requestId) {     // 标的走势
                ArrayList<PbTrendRecord> recordArray = PbHQDataManager.getInstance().parseHQTrendData(jData, getCurrentStockdata());
                if (null != recordArray) {
                    stockTrendRecords.clear();
                    stockTrendRecords.addAll(recordArray);
                    lastStockVolume = PbContractDetailUtil.getTrendVolume(recordArray);
                }
                if (null != trendLineFrame) {
                    scheduleTrendRefresh(getCurrentStockdata(), getCurrentOptiondata());
                }
                // 隐藏进度动画
                loadingProgressBar.setVisibility(View.GONE);
                PbLog.d("==>", "标的走势回来");
            }
        }
    }

    @Override
    public void onDataPush(int msgId, int requestId, int errcode, long result, int item, JSONObject jData) {
        if (msgId == 90000) {
            // Fresh records are filled from the quote store. The redraw below uses these records,
            // not the current ones from getCurrentStockdata.
            PbStockRecord stockRecord = new PbStockRecord();
            PbStockRecord optionRecord = new PbStockRecord();
            boolean stockHqSuc = false, optionHqSuc = false;
            PbCodeInfo codeInfo = getCurrentOptionCodeInfo();
            PbStockRecord stockRecord1 = getCurrentStockdata();
            if (stockRecord1 != null) {     // 标的行情数据
                stockHqSuc = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(stockRecord, stockRecord1.MarketID, stockRecord1.ContractID, false);
                // An exact double comparison. An unchanged volume adds no point, but a redraw can
                // still follow if either fetch succeeded.
                if (stockRecord.HQRecord != null && stockRecord.HQRecord.volume != lastStockVolume) {
                    lastStockVolume = stockRecord.HQRecord.volume;
                    setStockDataForTLine(stockRecord, true);
                }
            }
            if (codeInfo != null) {     // 期权行情数据
                optionHqSuc = PbHQDataManager.getInstance().getHQData_QQ().getData(optionRecord, codeInfo.MarketID, codeInfo.ContractID, false);
                if (optionRecord.HQRecord != null && optionRecord.HQRecord.volume != lastOptionVolume) {
                    lastOptionVolume = optionRecord.HQRecord.volume;
                    setOptionDataForTLine(optionRecord, true);
                }
            }

            // Either fetch succeeding schedules a redraw. scheduleTrendRefresh still requires both
            // records to hold an HQRecord.
            if (stockHqSuc || optionHqSuc) {
                scheduleTrendRefresh(stockRecord, optionRecord);
            }
        }
    }

    private void scheduleTrendRefresh(PbStockRecord stockRecord, PbStockRecord optionRecord) {
        if (mRequestUtils == null || stockRecord.HQRecord == null || optionRecord.HQRecord == null) {
            return;
        }
        Runnable fiveRefreshRunable = () -> {
            trendLineFrame.updateData(optionRecord, stockRecord);
            trendLineFrame.updateAllView();
            trendLineFrame.refreshBDInTrendLine();
        };
        // Posted under id 261 with a 500 ms interval.
        PbOptionRequestUtils.postTaskAtInterval(261, fiveRefreshRunable, 500, true);
    }

    /**
     * Returns at once when isOpenThread is false. The only caller in onDataPush passes true.
     */
    public void setOptionDataForTLine(PbStockRecord optionRecord, boolean isOpenThread) {
        if (!isOpenThread) {
            return;
        }

        if (optionRecord == null || optionRecord.HQRecord == null) {
            return;
        }

        PbTrendRecord tRecord = new PbTrendRecord();
        // Integer division groups update times. For example, 12300000 and 12399999 both give 123,
        // so they fall into one point.
        tRecord.time = optionRecord.HQRecord.nUpdateTime / 100000;
        tRecord.volume = optionRecord.HQRecord.currentCJ;
        tRecord.now = optionRecord.HQRecord.nLastPrice;

        int size = optionTrendRecords.size();

        // A point older than the last record is dropped. An empty list always takes the new point.
        if (size == 0 || tRecord.time >= optionTrendRecords.get(optionTrendRecords.size() - 1).time) {

            // A point with the same time merges into the last record: volume is added and the
            // price is replaced. For example, a volume of 10 plus a currentCJ of 3 gives 13.
            if (size != 0 && tRecord.time <= optionTrendRecords.get(optionTrendRecords.size() - 1).time) {

                // 同一时间点，合并到最后一条记录
                PbTrendRecord mTrendRecord = optionTrendRecords.get(optionTrendRecords.size() - 1);

                mTrendRecord.volume += tRecord.volume;
                mTrendRecord.time = tRecord.time;
                mTrendRecord.now = tRecord.now;

            } else {

                // Once the list holds more than 1500 records, new time points are dropped, while
                // merges into the last record continue.
                if (size > 1500) {
                    return;
                }

                optionTrendRecords.add(tRecord);
            }
        }
    }


    public void setStockDataForTLine(PbStockRecord stockRecord, boolean isOpenThread) {
        if (!isOpenThread) {
            return;
        }

        if (stockRecord == null || stockRecord.HQRecord == null) {
            return;
        }

        PbTrendRecord tRecord = new PbTrendRecord();
        tRecord.time = stockRecord.HQRecord.nUpdateTime / 100000;
        tRecord.volume = stockRecord.HQRecord.currentCJ;
        tRecord.now = stockRecord.HQRecord.nLastPrice;

        if (stockTrendRecords.size() == 0 || stockTrendRecords.size() == 0) {
            ArrayList<PbTrendRecord> trendRecords = new ArrayList<PbTrendRecord>();
            trendRecords.add(tRecord);

            stockTrendRecords.add(tRecord);
            return;
        }

        PbTrendRecord lastRecord = stockTrendRecords.get(stockTrendRecords.size() - 1);

        // Unlike the option list, an earlier or equal time merges into the last record, and this
        // list has no size cap.
        if (tRecord.time > lastRecord.time) {
            stockTrendRecords.add(tRecord);
        } else {

            PbTrendRecord mStockTrendRecord = stockTrendRecords.get(stockTrendRecords.size() - 1);

            mStockTrendRecord.volume += tRecord.volume;
            mStockTrendRecord.time = tRecord.time;
            mStockTrendRecord.now = tRecord.now;
        }
    }

    @Override
    public void onDataCurStatus(int msgId, int requestId, int errcode, long result, int item, JSONObject jData) {

    }

    @Override
    public void onOtherMessage(int type, Bundle data) {

    }

    // 获取期权数据
    private void checkThemeChanged() {
        // Requests the option trend and keeps the returned id. Nothing is sent while
        // mParentFragment or mRequestUtils is null, so the spinner stays up.
        if (mParentFragment != null) {
            if (mRequestUtils != null) {
                optionTrendRequestId = mRequestUtils.requestTrendLineAtInterval(getCurrentOptiondata().MarketID, getCurrentOptiondata().ContractID);
                PbLog.d("==>", "请求期权走势数据");
            }
        }
    }

    private void requestStockTrend() {
        if (mParentFragment != null) {
            // The new id replaces stockTrendRequestId, so a reply to an earlier stock request no
            // longer matches.
            stockTrendRequestId = mRequestUtils.requestTrendLineAtInterval(getCurrentStockdata().MarketID, getCurrentStockdata().ContractID);
            PbLog.d("==>", "请求标的走势数据" + getCurrentStockdata().toString());
        }
        if (trendLineFrame != null) {
            // The frame's refreshBDInTrendLine is called even when no request was sent.
            trendLineFrame.refreshBDInTrendLine();
        }
    }

    @Override
    public PbOverScrollListView getOverScrollListView() {
        return null;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return null;
    }
}
