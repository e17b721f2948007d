/*
 * Shows a list of combined-strategy orders that merges orders returned by a query with orders
 * pushed to or cached in the trade data manager, and lets the user cancel one. When the fragment
 * becomes visible it clears the list, loads cached pushed orders on that page, and sends a query
 * whose session ID is stored in requestIds[1]. Replies to that query refill wtDatas, while pushes
 * either replace dbpcDatas or queue a delayed refreshData. Both paths go through updateList, which
 * sorts and passes displayDatas to the adapter only when both load flags are true. Cancelling
 * builds a PbTradeDBPCRecord from the chosen row, may ask for confirmation, sends the request and
 * shows a loading dialog guarded by a timeout timer.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCallBack;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCombineStrategyWTAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeDBPCRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbOptionCombinedStrategyWTFragment extends PbMyBaseFragment implements ReferenceHandlerInterface {
    //超时计算中按请求序号追加的间隔(毫秒)
    public static final int CHAIDAN_INTERVAL = 200;
    /**
     * Cancel confirmation dialog, built on the first cancel and then dismissed and cleared before
     * each reuse.
     */
    private PbAlertDialog alertDialog;

    /**
     * Session IDs of outgoing requests: slot 1 holds the latest order query and slot 2 the latest
     * cancel. The array is created in onCreateViewPrepare, which must run before any request or
     * callback uses it.
     */
    private int[] requestIds;
    private PbCombineStrategyWTAdapter wtAdapter;
    //是否已加载得到数据
    private boolean dbpcLoaded = true;
    /**
     * Cleared when a query is sent and set again by its successful reply. While it is false,
     * updateList only collects rows without updating the adapter, and isShowProgress(false) leaves
     * the spinner shown.
     */
    private boolean wtLoaded = true;
    private ListView wtListView;
    private FrameLayout progressLayout;
    private int wtStateFlag;
    /**
     * True only when the top page ID at view creation equals 802213. It gates the loading of
     * cached pushed orders and all push handling.
     */
    private boolean isDbpcPage = false;
    /**
     * Ten-second timeout for the order query, cancelled when the reply arrives or when the
     * fragment is hidden.
     */
    private Timer wtTimer;
    private TimerTask wtTimerTask;
    //可显示的数据
    private JSONArray displayDatas = new JSONArray();
    //存放委托
    private JSONArray wtDatas = new JSONArray();
    //存放推送的DBPC委托
    private JSONArray dbpcDatas = new JSONArray();
    private int wtRequestType;
    private int wtRequestSubType;
    private Dialog loadingDialog;
    /**
     * Cleared by showProgress. The loading timeout sends its timeout message only while this is
     * false.
     */
    private boolean isRequestPending = true;
    /**
     * Drives the loading-dialog timeout. showProgress replaces it on each call and
     * dissmissProgress cancels it.
     */
    private Timer progressTimer2 = null;

    @Override
    public void onHiddenChanged(boolean hidden) {

        // Becoming visible starts from an empty list: cached pushed orders come first on that
        // page, then a new query whose reply appends the queried orders.
        if (!hidden) {
            displayDatas.clear();
            if (isDbpcPage) {
                requestDBPCWT();
            }
            requestWt();
        } else {
            // Hiding removes the spinner only if both loads have finished, and cancels the pending
            // query timeout so no timeout toast appears later.
            isShowProgress(false);
            stopWtTimer();
        }
    }

    @Override
    public void onDataAllReturn(int flag, int sessionID, int functionID, long errorNo, int errorInfo, JSONObject jsonObjRsp) {

        // Replies are matched by session ID first. Only the latest query's ID is kept, so replies
        // to earlier queries fall through to the function check.
        if (sessionID == requestIds[1]) {
            // On a negative error number the text under key "2" is shown in a dialog, while
            // wtLoaded stays false and the query timeout keeps running.
            if (errorNo < 0) {
                String errorMessage = jsonObjRsp.getAsString("2");
                PbOptionCombinedStrategyUtils.showErrorDialog(errorMessage);
            } else {
                wtLoaded = true;
                stopWtTimer();
                //返回委托数据
                JSONArray departments = (JSONArray) jsonObjRsp.get("data");
                // If filtering returns null, wtLoaded is already true and the timer is stopped,
                // but the stored rows and the spinner are left as they were.
                JSONArray datas = PbOptionCombinedStrategyUtils.filterMarketDatas(departments);
                if (null != datas) {
                    isShowProgress(false);
                    // A copy is kept in wtDatas so that a later push can rebuild the display from
                    // both sources.
                    wtDatas.clear();
                    wtDatas.addAll(datas);
                    updateList(datas, false);
                }
            }
        } else if (functionID == 6022) {
            // Every function 6022 reply shows its result as a toast, but the loading dialog closes
            // only for the session ID of the latest cancel request.
            if (sessionID == requestIds[2]) {
                dissmissProgress();
            }
            String errorMessage = jsonObjRsp.getAsString("2");
            if (errorNo < 0) {
                ToastUtils.showToast(errorMessage);
            } else {
                ToastUtils.showToast("撤单请求已发送成功");
            }
        }
    }

    /**
     * Shows a non-cancelable loading dialog and arms a timeout whose delay is the global timeout
     * in seconds times 1000 plus requestId * CHAIDAN_INTERVAL. For example, a 10 s timeout with
     * requestId 3 gives 10000 + 600 = 10600 ms, and requestId 0 gives exactly 10000 ms.
     */
    protected void showProgress(int requestId, final boolean needToastOverTime) {
        // Closing any earlier dialog and timer first keeps only one timeout armed at a time.
        dissmissProgress();
        isRequestPending = false;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(),
                    R.style.AlertDialogStyle);
            // The layout is chosen only when the dialog is created. Because dissmissProgress
            // discards a dialog that was showing, each call usually builds a new one.
            if (needToastOverTime) {
                loadingDialog.setContentView(R.layout.pb_sending_request);
            } else {
                loadingDialog.setContentView(R.layout.pb_send_loading);
            }
            loadingDialog.setCancelable(false);
        }

        loadingDialog.show();

        if (null != progressTimer2) {
            progressTimer2.cancel();
        }
        progressTimer2 = null;
        progressTimer2 = new Timer();
        progressTimer2.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so the dialog work is posted to the main
                // looper with an extra 500 ms delay.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Returns early when the fragment is detached or its activity is finishing
                        // or destroyed, so a late timeout does not touch a dead window.
                        if (null == getActivity() || getActivity().isFinishing() || getActivity().isDestroyed()) {
                            return;
                        }
                        dissmissProgress();
                        if (!isRequestPending) {
                            PbOptionTradeUtils.sendWTTimeoutMsg();
                        }
                    }
                }, 500);
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000 + requestId * CHAIDAN_INTERVAL);

    }

    /**
     * Cancels the timeout timer, and discards the dialog only if it is showing. A dialog that
     * exists but is not showing is kept for reuse.
     */
    protected void dissmissProgress() {

        if (null != progressTimer2) {
            progressTimer2.cancel();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDataPush(int flag, int sessionID, int functionID, long errorNo, int errorInfo, JSONObject jsonObjRsp) {

        // Pushes are ignored completely off the pushed-order page.
        if (isDbpcPage) {
            if (functionID == 56004) {
                // When the value under key "223" parses to 1, the push's filtered rows replace
                // dbpcDatas and the display is rebuilt. Any other value queues a refresh instead.
                int allDataFlag = PbSTD.StringToInt(jsonObjRsp.getAsString("223"));
                if (allDataFlag == 1) {
                    dbpcLoaded = true;
                    JSONArray departments = (JSONArray) jsonObjRsp.get("data");
                    JSONArray datas = PbOptionCombinedStrategyUtils.filterMarketDBPCDatas(departments);
                    // An empty filtered list is skipped, so a push cannot clear the pushed orders
                    // already shown.
                    if (null != datas && datas.size() > 0) {
                        isShowProgress(false);
                        dbpcDatas.clear();
                        dbpcDatas.addAll(datas);
                        updateList(datas, true);
                    }
                } else {//添加定时
                    // Queues refreshData through the frequency controller with a 1000 ms delay
                    // instead of refreshing at once.
                    PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(
                            new PbFrequencyControlUtils.MyTask(14, () -> refreshData(), 1000));
                }

            } else if (functionID == 56005 || functionID == 6020) {
                PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(
                        new PbFrequencyControlUtils.MyTask(14, () -> refreshData(), 1000));

            }
        }
    }

    /**
     * Rebuilds from scratch: cached pushed orders are appended right away, and queried orders are
     * appended later when the query reply arrives.
     */
    private void refreshData() {
        displayDatas.clear();
        requestDBPCWT();
        requestWt();
    }

    @Override
    public View onCreateViewPrepare(Context context) {

        // The page mode is fixed at view creation and is not read again when the fragment is shown
        // again.
        int homeId = PbUIManager.getInstance().getTopPageId();
        isDbpcPage = (homeId == 802213 ? true : false);

        View view = View.inflate(getActivity(), R.layout.pb_option_strategy_wt_fragment_layout, null);
        view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));

        TextView textView1 = view.findViewById(R.id.pb_tv_option_combine_strategy_direction);
        view.findViewById(R.id.ll).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
        textView1.setText(PbOptionCombinedStrategyUtils.convertStringStyle("策略/方向", null, "c_1_1"));

        wtListView = view.findViewById(R.id.pb_option_combine_wt_lv);
        progressLayout = view.findViewById(R.id.pb_rb_option_combine_wt_progressbar);

        // Has five slots, though only indices 1 and 2 are used here.
        requestIds = new int[5];

        // Casts the host to PbOptionCombinedStrategyActivity, so any other host activity throws
        // ClassCastException.
        wtAdapter = new PbCombineStrategyWTAdapter(((PbOptionCombinedStrategyActivity) getActivity()).getPageIdForChildFragment());
        wtListView.setAdapter(wtAdapter);
        wtListView.setOnItemClickListener((parent, view1, position, id) -> {
            wtAdapter.setItemSelected(position);
            // Tapping the last row also scrolls the list to that row.
            if (position == wtAdapter.getCount() - 1) {
                wtListView.setSelection(wtAdapter.getCount() - 1);
            }
        });

        wtAdapter.setCallBack(new PbCallBack.OptionStrategyWTCallback() {
            @Override
            public void onStrategyWTCancelWT(JSONObject scheduleData) {
                cancelWt(scheduleData);
            }
        });

        return view;
    }

    private void cancelWt(JSONObject scheduleData) {
        // The connection check runs before the null check, so a dropped channel shows the toast
        // even for a null row.
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (null == scheduleData) {
            return;
        }

        final PbTradeDBPCRecord dbpcRecord = buildRecord(scheduleData);

        // A single dialog is reused: an existing one is dismissed, a new one is built only the
        // first time, and its contents are cleared either way.
        if (alertDialog != null) {
            alertDialog.dismiss();
        } else {
            alertDialog = new PbAlertDialog(getActivity()).builder();
        }
        alertDialog.clear();

        //设置了撤单确认时先弹窗
        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            //委托编号
            String entrustCode = dbpcRecord.mWTBH;
            //委托时间
            String entrustTime = dbpcRecord.mWTSHJ;
            //委托状态
            String entrustStatus = dbpcRecord.mWTZTMC;
            //证券名称
            String stockName = dbpcRecord.mStockMC;
            //委托价格
            String entrustPrice = dbpcRecord.mWTPrice;
            //撤单数量
            String entrustVolume = dbpcRecord.mWTSL;
            // Labels and values alternate, giving twelve entries, six label-value pairs, for the
            // dialog's text layout.
            ArrayList<String> messList = new ArrayList<>();
            messList.add("委托编号:");
            messList.add(entrustCode);
            messList.add("委托日期:");
            messList.add(entrustTime);
            messList.add("委托状态:");
            messList.add(entrustStatus);
            messList.add("合约名称:");
            messList.add(stockName);
            messList.add("委托价格:");
            messList.add(entrustPrice);
            messList.add("撤单数量:");
            messList.add(entrustVolume);

            alertDialog.setTitle("撤单确认")
                    .setSelfDefinedTenTxt(messList)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v -> {
                        // The cancel is sent only on confirm. Its session ID in requestIds[2] lets
                        // onDataAllReturn close the loading dialog when the matching reply
                        // arrives.
                        requestIds[2] = PbJYDataManager.getInstance().Request_WTDBPCCD(-1, wtRequestType, wtRequestSubType, dbpcRecord.mWTBH,
                                dbpcRecord.mWTSHJ, dbpcRecord.mGDZH, dbpcRecord.mMarketCode, dbpcRecord.mStockCode,
                                dbpcRecord.mXWH, dbpcRecord.mXDXW, dbpcRecord.mKZZD, dbpcRecord.ZHBH);
                        alertDialog.reSetSelfDefinedTenTxt();
                        // A requestId of 0 makes the loading timeout exactly the global order
                        // timeout.
                        showProgress(0, false);
                    })
                    .setNegativeButton("取消", v->{

                    })
                    .show();
        } else {
            // Without the confirmation setting, the same cancel request is sent at once.
            requestIds[2] = PbJYDataManager.getInstance().Request_WTDBPCCD(-1, wtRequestType, wtRequestSubType, dbpcRecord.mWTBH,
                    dbpcRecord.mWTSHJ, dbpcRecord.mGDZH, dbpcRecord.mMarketCode, dbpcRecord.mStockCode,
                    dbpcRecord.mXWH, dbpcRecord.mXDXW, dbpcRecord.mKZZD, dbpcRecord.ZHBH);
            showProgress(0, false);
        }
    }

    /**
     * Copies the row's string fields into a cancel record. The account value under mGDZH and the
     * mXWH value come from the current trade data for the row's market, not from the row itself.
     */
    private PbTradeDBPCRecord buildRecord(JSONObject scheduleData) {
        PbTradeDBPCRecord dbpcRecord = new PbTradeDBPCRecord();
        scheduleData.getAsString("65");
        String stockCode = scheduleData.getAsString("63");

        dbpcRecord.mStockCode = stockCode;
        //交易所代码
        String marketCode = scheduleData.getAsString("54");
        dbpcRecord.mMarketCode = marketCode;
        //通过交易所代码,股票代码,去行情那边取股票名称
        StringBuffer hqMarketBuffer = new StringBuffer();
        StringBuffer UniqueIDBuffer = new StringBuffer();
        // Fills the two buffers from the trade market and code. A non-empty second buffer becomes
        // mStockMC; otherwise the row's value under key "64" is used, or "" if that is empty too.
        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode, hqMarketBuffer, UniqueIDBuffer);
        String uniqueId = UniqueIDBuffer.toString();
        if (!TextUtils.isEmpty(uniqueId)) {
            dbpcRecord.mStockMC = uniqueId;
        } else {
            //行情取不到名称时使用交易返回的名称
            String stockNameRef = scheduleData.getAsString("64");
            dbpcRecord.mStockMC = TextUtils.isEmpty(stockNameRef) ? "" : stockNameRef;
        }

        final String wtbh = scheduleData.getAsString("65");
        dbpcRecord.mWTBH = wtbh;

        final String wtrq = scheduleData.getAsString("160");
        dbpcRecord.mWTSHJ = wtrq;

        final String gddm = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode, "");
        dbpcRecord.mGDZH = gddm;

        final String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
        dbpcRecord.mXWH = xwh;

        final String xdxw = scheduleData.getAsString("162");
        dbpcRecord.mXDXW = xdxw;

        //委托状态
        final String wtzt = scheduleData.getAsString("156");
        dbpcRecord.mWTZT = wtzt;

        //委托状态名称
        final String wtzdmc = scheduleData.getAsString("157");
        dbpcRecord.mWTZTMC = wtzdmc;

        //标的证券代码
        final String bdzqdm = scheduleData.getAsString("121");
        //标的证券名称
        final String bdzqmc = scheduleData.getAsString("122");

        dbpcRecord.mBiaodiCode = bdzqdm;
        dbpcRecord.mBiaodiMC = bdzqmc;

        //委托价格
        double wtjg = OptionStockUtils.getPrice(scheduleData);
        // String.valueOf on a double always keeps a decimal part, so 2 becomes "2.0" and 0.5
        // becomes "0.5".
        dbpcRecord.mWTPrice = String.valueOf(wtjg);

        final String kzzd = scheduleData.getAsString("44");
        dbpcRecord.mKZZD = kzzd;

        final String zhbh = scheduleData.getAsString("781");
        dbpcRecord.ZHBH = zhbh;

        //报单数量
        String wtsl = scheduleData.getAsString("130");
        // A missing or empty quantity counts as zero before parsing.
        if (null == wtsl) {
            wtsl = "0";
        }
        if (wtsl.length() == 0) {
            wtsl = "0";
        }
        int mwtsl = (int) PbSTD.StringToValue(wtsl);
        //成交数量
        String cjsl = scheduleData.getAsString("113");
        if (TextUtils.isEmpty(cjsl)) {
            cjsl = "0";
        }
        int mcjsl = (int) PbSTD.StringToValue(cjsl);
        // Cancel quantity is entered minus filled, so 10 and 3 give 7, and a fully filled row
        // gives 0. The int casts drop any fractional part.
        int lTempValue = mwtsl - mcjsl;
        //撤单请求数量
        dbpcRecord.mWTSL = String.valueOf(lTempValue);
        return dbpcRecord;
    }

    /**
     * Cancels both the timer and the task but keeps the references; requestWt replaces them.
     */
    public void stopWtTimer() {
        if (wtTimer != null) {
            wtTimer.cancel();
        }

        if (wtTimerTask != null) {
            wtTimerTask.cancel();
        }
    }

    /**
     * Showing is unconditional, but hiding waits until dbpcLoaded and wtLoaded are both true.
     */
    public void isShowProgress(boolean showProgress) {
        if (showProgress) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            if (dbpcLoaded && wtLoaded) {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends no request: reads the cached list under "data" from current trade data, filters it and
     * appends it. While wtLoaded is false, the adapter is not updated until the query reply
     * arrives.
     */
    public void requestDBPCWT() {
        JSONArray datas = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data");
        JSONArray data = PbOptionCombinedStrategyUtils.filterMarketDBPCDatas(datas);
        if (null != data && data.size() > 0) {
            updateList(data, false);
        }
    }

    public void requestWt() {
        // Cancelling the old timer first keeps only one query timeout pending.
        if (null != wtTimer) {
            wtTimer.cancel();
        }
        wtLoaded = false;
        progressLayout.setVisibility(View.VISIBLE);
        // onDataAllReturn checks only this ID, so a new query supersedes replies to older ones.
        requestIds[1] = PbOptionCombinedStrategyUtils.requestWT(9009, null);

        wtTimer = new Timer();
        wtTimerTask = new TimerTask() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (null != activity) {
                    // Views can only be changed on the UI thread, so the timeout work runs there.
                    // The toast appears only while the host activity reports this fragment as
                    // visible.
                    activity.runOnUiThread(() -> {
                        progressLayout.setVisibility(View.GONE);
                        if (((PbOptionCombinedStrategyActivity) getActivity()).isVisiable(PbOptionCombinedStrategyWTFragment.this)) {
                            Toast.makeText(getActivity(), "委托超时", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        // This timeout is fixed at 10 seconds and does not depend on the global order timeout used
        // by showProgress.
        wtTimer.schedule(wtTimerTask, 10000);
    }

    /**
     * Has two modes. With needRefreshDBPC, the display is rebuilt as dbpcDatas followed by wtDatas
     * and dataList is ignored; otherwise dataList is appended to the rows already shown.
     */
    private void updateList(JSONArray dataList, boolean needRefreshDBPC) {

        if (needRefreshDBPC) {
            displayDatas.clear();
            displayDatas.addAll(dbpcDatas);
            if (null != wtDatas && wtDatas.size() > 0) {
                displayDatas.addAll(wtDatas);
            }
        } else {
            if (null != dataList && dataList.size() > 0) {
                displayDatas.addAll(dataList);
            }
        }

        // Sorting and the adapter update happen only once both sources are loaded; until then rows
        // only collect in displayDatas.
        if (dbpcLoaded && wtLoaded) {
            PbTradeData.sortByTime(displayDatas);
            wtAdapter.updateListWithDatas(displayDatas);
        }
    }

}
