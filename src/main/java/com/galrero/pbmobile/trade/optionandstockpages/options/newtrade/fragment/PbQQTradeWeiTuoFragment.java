/*
 * Shows the current account's entrust list and keeps it in step with trade replies and pushes. The
 * view holder supplies the list view and the sort comparator. Rows always come from the "data"
 * array of GetDRWT() on the current trade data. When message 90002 carries errcode 56004 (with
 * field "223" equal to 1), 56005 or 6020, the list is redrawn through a delayed task. Message
 * 90000 calls predictWtStatusChangedWithHQPush. A 1000111 message sends requestWtCD, and its id
 * lets a later 6022 reply close the circle progress.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters.OptionEntrustAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionEntrustViewHolder;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

import java.util.Comparator;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 委托
 */
public class PbQQTradeWeiTuoFragment extends PbQQTradeBaseFragment<OptionEntrustViewHolder<Activity>> implements PbOnThemeChangedListener{

    private OptionEntrustAdapter adapter;
    /**
     * Raw comparator handed to every adapter.setResultData call, so each redraw keeps the order
     * last chosen in the view holder.
     */
    private Comparator comparator;

    private Timer refreshTimer = null;

    /**
     * Id returned by the latest requestWtCD. A 90002 reply with errcode 6022 closes the circle
     * progress only when its requestId equals this value.
     */
    private int wtCDRequestId;

    @Override
    public OptionEntrustViewHolder getViewHolder() {
        return new OptionEntrustViewHolder(getActivity());
    }

    @Override
    public void initData() {
        super.initData();

        adapter = new OptionEntrustAdapter(getContext(), getBaseHandler());
        mViewHolder.setAdapter(adapter);

        // The first comparator is whatever the view holder reports at setup. Later values arrive
        // through the listener below.
        comparator = mViewHolder.getComparator();

        mViewHolder.setComparatorChangedListener(comparatorKey -> {
            // The listener's key is cast straight to Comparator, so the view holder must pass a
            // Comparator here.
            comparator = (Comparator) comparatorKey;

            // Re-sorting reads the shared trade data again rather than the adapter's rows. With no
            // current trade data, or a null or empty array, the adapter is left as it was.
            PbTradeData frameData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (frameData != null) {
                JSONArray resultData = (JSONArray) frameData.GetDRWT().get("data");
                if (resultData != null && resultData.size() != 0) {    //数据不为空 才排序
                    adapter.setResultData(resultData, comparator);
                }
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
            // Each time the fragment becomes visible, this points the data manager's handler back
            // at this fragment, so replies and pushes reach this fragment's callbacks.
            PbJYDataManager.getInstance().setHandler(getBaseHandler());

            // requestHqWithCDList runs for any flag other than exactly "0", including a null flag,
            // because "0".equals(null) is false.
            if (!"0".equals(PbJYDataManager.getInstance().getCurrentUser().getIncreQueryFlag())) {
                requestHqWithCDList();
            }

            refreshResultList(true);
            mRequestUtils.wtSynFlashAtDelay();
        } else {
            ((PbTradeDetailActivity) getActivity()).stopUpdateAnimation();
        }
    }

    /**
     * Non-empty data always goes to the adapter with the current comparator. With null or empty
     * data and updateNoDataHint true, only the no-data hint is shown and the adapter keeps its old
     * rows. With false, the empty data itself is passed on. This method never hides the hint.
     */
    private void refreshResultList(boolean updateNoDataHint) {
        if (adapter != null) {
            PbTradeData frameData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (frameData != null) {
                JSONArray resultData = (JSONArray) frameData.GetDRWT().get("data");
                if (resultData == null || resultData.size() == 0) {
                    if (updateNoDataHint) {
                        setNoResultHintView(View.VISIBLE);
                    } else {
                        adapter.setResultData(resultData, comparator);
                    }
                } else {
                    adapter.setResultData(resultData, comparator);
                }
            }
        }
    }

    @Override
    public void onDataAllReturn(int msgId, int requestId, int errcode, long result, int item, JSONObject jData) {
        // Only 90002 and 90000 are handled. Any other msgId is ignored.
        if (msgId == 90002) {
            boolean isNeedUpdateResultList = false;
            if (errcode == 56004) {
                if (jData != null) {
                    // The flag is read as text and converted with PbSTD.StringToInt. Only the
                    // value 1 marks the list for a redraw.
                    int queryFlag = PbSTD.StringToInt(jData.getAsString("223"));
                    if (1 == queryFlag) {
                        isNeedUpdateResultList = true;
                    }
                }
            } else if(errcode == 56005 || errcode == 6020){
                isNeedUpdateResultList = true;
            }else if(errcode == 6022) {
                // Errcode 6022 never redraws the list. It only closes the circle progress, and
                // only for the reply to the latest requestWtCD.
                if (requestId == wtCDRequestId) {
                    mRequestUtils.dismissCircleProgress();
                }
            }

            if (isNeedUpdateResultList) {
                dissmissProgress();
                // 定时器
                PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle(new PbFrequencyControlUtils.MyTask(7, () -> {
                            JSONObject resultJData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                            if (resultJData != null) {
                                JSONArray resultData = (JSONArray) resultJData.get("data");
                                if (resultData == null || resultData.size() == 0) {     // 数据为空 设计图为此时显示暂无数据提示
                                    setNoResultHintView(View.VISIBLE);
                                } else {
                                    adapter.setResultData(resultData, comparator);
                                }
                            }
                        }, 400),
                        PbQQTradeWeiTuoFragment.this);
            }
        } else if (msgId == 90000) {
            predictWtStatusChangedWithHQPush();
        }
    }


    @Override
    public void onDataPush(int msgId, int requestId, int errcode, long result, int item, JSONObject jData) {
        // The same tests as onDataAllReturn, except that errcode 6022 is not handled on the push
        // path.
        if (msgId == 90002) {     // 交易推送
            boolean isNeedUpdateResultList = false;
            if (errcode == 56004) {
                if (jData != null) {
                    int queryFlag = PbSTD.StringToInt(jData.getAsString("223"));
                    if (1 == queryFlag) {
                        isNeedUpdateResultList = true;
                    }
                }
            } else if(errcode == 56005 || errcode == 6020){
                isNeedUpdateResultList = true;
            }

            if (isNeedUpdateResultList) {
                dissmissProgress();
                // 交易记录刷新
                // 定时器
                PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle(new PbFrequencyControlUtils.MyTask(7, () -> {
                            JSONObject resultJData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                            if (resultJData != null) {
                                JSONArray resultData = (JSONArray) resultJData.get("data");
                                if (resultData == null || resultData.size() == 0) {     // 数据为空 设计图为此时显示暂无数据提示
                                    setNoResultHintView(View.VISIBLE);
                                } else {
                                    // The no-data hint is hidden before rows are filled, so it
                                    // does not stay over a list that has become non-empty.
                                    setNoResultHintView(View.GONE);
                                    adapter.setResultData(resultData, comparator);
                                }
                            }
                        }, 400),
                        PbQQTradeWeiTuoFragment.this);
            }
        } else if (msgId == 90000) {
            predictWtStatusChangedWithHQPush();
        }
    }

    @Override
    public void onDataCurStatus(int msgId, int requestId, int errcode, long result, int item, JSONObject jData) {
    }

    @Override
    public void onOtherMessage(int type, Bundle data) {
        if (1003 == type) {  // 请求超时
            JSONObject jData = (JSONObject) data.getSerializable("jData");
            String hintMsg = null;
            if (null != jData) {
                // The alert text is field "2" of jData. The fixed timeout text is used when jData
                // or that field is absent.
                hintMsg = jData.getAsString("2");
            }
            if (hintMsg == null) {
                hintMsg = "发送数据超时";
            }
            // The progress is closed before the alert opens. The alert has one button and cannot
            // be dismissed by tapping outside.
            dissmissProgress();
            PbAlertDialog alert = new PbAlertDialog(mActivity).builder();
            alert.setTitle("提示").setMsg(hintMsg).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", v -> {
            });
            alert.show();
        }
    }

    @Override
    public void onOriginalMsg(Message msg) {
        // Only what 1000111 carrying a JSONObject sends a request. A different obj type is dropped
        // without a reply.
        if (msg != null && msg.what == 1000111) {
            if (msg.obj instanceof JSONObject) {
                wtCDRequestId = mRequestUtils.requestWtCD((JSONObject) msg.obj);
            }
        }
    }

    // 刷新委托
    public void selfUpdate() {
        // When the trade channel check fails, a toast is shown and no progress or request follows.
        if(!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
            Toast.makeText(getActivity(),"交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgress();
        // The progress shown above is closed later by dissmissProgress in onDataAllReturn or
        // onDataPush, once a 90002 message passes their tests.
        mRequestUtils.wtSynFlashAtDelay();
    }

    @Override
    public void onThemeChanged() {
        mViewHolder.initViewColors();
        // The adapter field is replaced, so later setResultData calls fill the new adapter, which
        // is built after the colours are reset.
        adapter = new OptionEntrustAdapter(getContext(), getBaseHandler());
        mViewHolder.setAdapter(adapter);
    }
}
