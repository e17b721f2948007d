package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOptionTradeViewPager;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionFragmentBridgeInter;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,ReferenceHandlerInterface, ProfitCheckManager.AfterCheck,
        PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge, PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {

    private static final int CHECK_MODE_QUERY = 3;
    private static final int CHECK_MODE_SUBMIT = 4;

    private PbCodeInfo currentCodeInfo = null;
    private PbStockRecord currentStockRecord = null;
    private PbStockRecord compareRecord = null;

    private JSONObject moneyData;
    public PbTradeLocalRecord mTradeRecord_KC;
    public PbTradeLocalRecord mTradeRecord_PC;
    public ArrayList<String> mTradeWTBHArray;
    private int[] mKmslValues;

    private TextView buyLabel;

    private TextView bidPriceText;
    private TextView askPriceText;
    private TextView bidVolumeText;
    private TextView askVolumeText;
    private TextView availableCountView;

    private PbAutoScaleTextView priceScaleView;
    private PbAutoScaleTextView volumeScaleView;

    private boolean isPriceLinked = true;
    private boolean chaoYiFlag = false;
    private int selectedPriceIndex = -1;

    private boolean isHqPushEnabled = true;
    int selectedTabIndex = 0;

    public int mViewSwitcherIndex = 0;

    View headerView;
    View contentView;
    View footerView;
    private PbOptionTradeViewPager tradeViewPager;

    private int initialPageId;
    private int countStep ;
    private int[] countOptions;
    private int drwtRequestCode;
    public ArrayList<Integer> mWTRequestCodeArray;
    public ArrayList<Integer> mKJFSRequestCodeArray;
    private ArrayList<PbCodeInfo> codeInfoList;
    private PbAlertDialog confirmDialog2;
    private int addNumStep = 1;

    ArrayList<Integer> requestCodeList = new ArrayList<>();

    private String currentTradeTypeStr = "2";

    @Override
    public void onDataAllReturn(int moduleId, int nChdID, int requestID, long nError, int nIndex, JSONObject rspJson) {
        // Replies without a body are dropped before any request-specific handling, including
        // progress dismissal.
        if (rspJson == null) {
            return;
        }

        if (requestID == 6012) {
            refreshPositionList();
            return;
        }

        if (requestID == 6044) {
            JSONArray pblistFund = (JSONArray) rspJson.get("data");
            if (pblistFund != null) {
                if (pblistFund.size() > 0) {
                    JSONObject pbFundField = (JSONObject) pblistFund.get(0);
                    // The child id tells which side was asked. Slot 6 of countOptions is buy and
                    // fills slot 0 of mKmslValues; slot 8 is sell and fills slot 2. Other ids
                    // leave the values unchanged but still redraw.
                    if (countOptions[6] == nChdID) {// 买
                        mKmslValues[0] = pbFundField.getAsNumber("250").intValue();
                    } else if (countOptions[8] == nChdID) {// 卖
                        mKmslValues[2] = pbFundField.getAsNumber("250").intValue();
                    }
                    updateKMSLView(mKmslValues);
                } else {
                    updateTotals();
                }
            }
            return;
        }

        // Order replies whose child id matches slots 5, 10 or 11 of countOptions take this path;
        // every other 6021 reply falls to the tracked-order branch below.
        if (requestID == 6021 && (nChdID == countOptions[5] || nChdID == countOptions[10] || nChdID == countOptions[11])) {
            isHqPushEnabled = true;
            dissmissProgress();
            // On a negative error the message comes from field "2" of the reply and is shown in
            // the shared error dialog.
            if (nError < 0) {
                String strMsg = rspJson.getAsString("2");
                showErrorDialog(strMsg);
            } else {
                JSONArray pblistOrderData = (JSONArray) rspJson.get("data");
                // currentTradeTypeStr "1" selects an incremental query and "2" selects a full
                // query. It starts as "2"; any other value skips the refresh.
                if ("1".equals(currentTradeTypeStr)) { // 如果是增量查询
                    wtIncreQuery();
                } else if("2".equals(currentTradeTypeStr)){//如果是全量查询
                    // The full sync is delayed 600 ms under task id 23, so back-to-back replies
                    // produce one sync.
                    PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(
                            new PbFrequencyControlUtils.MyTask(23, () -> wtsynflash(), 600));
                }

                // Stays empty when the reply has no rows, and the toast still shows, with an empty
                // number.
                String orderRef = "";
                if (pblistOrderData != null) {
                    if (pblistOrderData.size() > 0) {
                        JSONObject pbOrderField = (JSONObject) pblistOrderData.get(0);
                        if (pbOrderField != null) {
                            orderRef = pbOrderField.getAsString("65");
                        }
                    }
                }
                String toastMsg = String.format("委托编号：%s", orderRef);
                Toast.makeText(mActivity, toastMsg, Toast.LENGTH_SHORT).show();
            }
        } else if (requestID == 6021) {
            // Removes by Integer.valueOf so the request code is removed as a value; passing the
            // int directly would call remove(index) and could drop the wrong entry or throw.
            boolean remove = mWTRequestCodeArray.remove(Integer.valueOf(nChdID));
            // The removal result is captured now and handed to handleCdRequestReturn after a 600
            // ms delay through the frequency control under task id 16, so one handler runs for a
            // burst of order replies.
            PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(new PbFrequencyControlUtils.MyTask(16,
                    () -> handleCdRequestReturn(remove, nChdID, nError), 600));
            // Only this branch falls back to a default text when the reply message is null or
            // empty.
            if  (nError < 0) {
                String strMsg = rspJson.getAsString("2");
                if (strMsg == null || strMsg.isEmpty()) {
                    strMsg = "委托失败";
                }
                isHqPushEnabled = true;
                // After a failed order, the price stops following the quote until set again.
                isPriceLinked = false;
                dissmissProgress();
                showErrorDialog(strMsg);
            }
        } else if (requestID == 6019) { // drwt
            isHqPushEnabled = true;
            // Only the reply matching drwtRequestCode closes the progress dialog; other replies
            // with the same request id still refresh the lists.
            if (nChdID == drwtRequestCode) {
                dissmissProgress();
            }

            handleTodayOrderReturn();
            wtsynflash();
            PbLog.d("CDLOG", " drwt return. reqNo:" + nChdID);
        } else if (requestID == 6022) {
            if (nChdID == countOptions[12]) {// 撤单
                dissmissProgress();
            }
            // Same value-removal rule as the order list: the code is boxed so the object is
            // removed, not an index.
            boolean remove = requestCodeList.remove(Integer.valueOf(nChdID));

            // Cancel replies are collapsed into one task id 15 with a 1000 ms delay, so several
            // cancels answered together trigger a single list refresh.
            PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(new PbFrequencyControlUtils.MyTask(15, () -> {
                if (mActivity != null) {
                    // The task may run off the UI thread, so dismissal is posted to the UI thread
                    // and skipped once the fragment has no activity.
                    mActivity.runOnUiThread(() -> {
                        dissmissProgress();
                    });
                }
                // Quote push resumes only after the last outstanding cancel has answered and this
                // reply was tracked. A stray reply cannot re-enable it early.
                if (requestCodeList.size() == 0 && remove) {
                    isHqPushEnabled = true;
                    PbLog.d("撤单全部响应...");
                }
                if ("2".equals(currentTradeTypeStr)) {
                    wtsynflash();
                } else if ("1".equals(currentTradeTypeStr)) {
                    wtIncreQuery();
                }
            }, 1000, false));

            String strMsg = rspJson.getAsString("2");
            if (nError < 0) {
                ToastUtils.showToast(strMsg);
            } else {
                ToastUtils.showToast("撤单请求已发送成功");
            }
        } else if (requestID == 9012) {
            dissmissProgress();
            JSONArray pblistOrderData = (JSONArray) rspJson.get("data");
            if (pblistOrderData != null && pblistOrderData.size() > 0) {
                JSONObject pbZoneField = (JSONObject) pblistOrderData.get(0);
                // A value of 1 asks the user to confirm before ordering; any other value, or no
                // rows at all, goes straight on to onCheckFinished. Cancel leaves the order
                // unsent.
                int checkResult = pbZoneField.getAsNumber("480").intValue();
                if (1 == checkResult) {
                    Activity activity = PbActivityStack.getInstance().currentActivity();
                    PbAlertDialog builder = new PbAlertDialog(activity).builder();
                    builder.setMsg("该笔交易将无法覆盖交易成本，确定下单吗？")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onCheckFinished();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                } else {
                    onCheckFinished();
                }
            } else {
                onCheckFinished();
            }
        }

    }

    final void handleCdRequestReturn(boolean remove, int nChdID, long nError) {
        // Acts only when every tracked order request has been answered and this reply's code was
        // one of them. Replies whose codes were never tracked, or that arrive while others are
        // still pending, do nothing here.
        if (mWTRequestCodeArray.size() == 0 && remove) {
            PbLog.d("CDLOG", " cd request return. nReqNO:" + nChdID);
            if (mWTRequestCodeArray.size() == 0) {
                isHqPushEnabled = true;
                ToastUtils.showToast("委托已发送");
                dissmissProgress();
                if (nError >= 0) {
                    if ("1".equals(currentTradeTypeStr)) {// 如果是增量查询
                        wtIncreQuery();
                    } else if ("2".equals(currentTradeTypeStr)) {// 如果是全量查询
                        // A full query waits 600 ms before syncing; an incremental query runs at
                        // once.
                        mBaseHandler.postDelayed(() -> wtsynflash(), 600L);
                    }
                }
            }
        }
    }

    @Override
    public void onDataPush(int moduleId, int nChdID, int requestID, long nError, int nIndex, JSONObject rspJson) {

        // Every push is ignored while no trade account data is loaded.
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }

        if (moduleId == 90000) {
            // The quote is read into a new record and replaces currentStockRecord only when the
            // read succeeds, so a failed read keeps the last good quote on screen.
            PbStockRecord newRecord = new PbStockRecord();
            if (currentCodeInfo != null) {
                boolean ret = PbHQDataManager.getInstance().getHQData_QQ().getData(newRecord, currentCodeInfo.MarketID,
                                                                                   currentCodeInfo.ContractID, false);
                if (ret) {
                    currentStockRecord = newRecord;
                    refreshPriceDisplay();
                    scheduleKmslRequest(0);
                    updateHQView("", false, false);
                }
                // The underlying quote is read only for option records and replaces compareRecord
                // only on success.
                if (newRecord.OptionRecord != null) {
                    PbStockRecord newBiaoDiRecord = new PbStockRecord();
                    ret = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(newBiaoDiRecord, newRecord.OptionRecord.StockMarket,
                                                                                     newRecord.OptionRecord.StockCode, false);

                    if (ret) {
                        compareRecord = newBiaoDiRecord;
                    }
                }
            }
            // Runs on every 90000 push, even when no contract is selected.
            predictWtStatusChangedWithHQPush();
        } else if (moduleId == 90002) {
            switch (requestID) {
                case 6012:
                    refreshPositionList();
                    break;
                case 6016:
                    scheduleQuickRefresh();
                    break;
                case 6020:
                    scheduleDelayedRefresh();
                    break;
                case 56004:
                    // Status 1 refreshes after a delay and resubscribes quotes unless the trade
                    // type is "0". Status 3 refreshes quickly. Status 5 refreshes positions after
                    // 400 ms, resubscribes, and asks for the available quantity after 2000 ms.
                    // Other values are ignored.
                    int nStatus = PbSTD.StringToInt(rspJson.getAsString("223"));
                    if (nStatus == 1) {
                        scheduleDelayedRefresh();
                        if (!"0".equals(currentTradeTypeStr)) {
                            subscribeHq();
                        }
                    } else if (nStatus == 3) {
                        scheduleQuickRefresh();
                    } else if (nStatus == 5) {
                        PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(
                                new PbFrequencyControlUtils.MyTask(14, () -> {
                                    refreshPositionList();
                                }, 400));
                        subscribeHq();
                        PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(
                                new PbFrequencyControlUtils.MyTask(24, () -> {
                                    scheduleKmslRequest(0);
                                    PbLog.d("持仓更新..请求可买数量");
                                }, 2000));
                    }

                    break;
                case 56006:
                    PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(
                            new PbFrequencyControlUtils.MyTask(14, () -> {
                                updateOrderPriceBtn();
                                scheduleKmslRequest(100);
                                refreshPositionList();
                            }, 400));
                    break;
                case 56014:
                    // Unlike the replace-last tasks, this variant is bound to the fragment's
                    // lifecycle.
                    PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle(new PbFrequencyControlUtils.MyTask(14, () -> {
                        updateOrderPriceBtn();
                        scheduleKmslRequest(100);
                        refreshPositionList();
                    }, 400), this);
                    break;
                case 56019:
                    PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(
                            new PbFrequencyControlUtils.MyTask(14, () -> {
                                updateOrderPriceBtn();
                                refreshPositionList();
                            }, 400));

                    break;
            }
        } else if (moduleId == 90007) {
            // The order list is synced only when the push says it is needed.
            if (PbOptionTradeUtils.needUpdateZXZY(rspJson)) {
                wtsynflash();
            }
        }
    }

    @Override
    public void onOriginalMsg(Message message) {
        if (null == message)
            return;

        Bundle bundle = message.getData();
        int nModuleID = bundle.getInt("moduleId");

        switch (message.what) {
            case 1003: {
                dissmissProgress();
                break;
            }
            case 1004: {
                // The hint progress is dismissed only for module 90002 messages that pass the
                // check on the bundle.
                if (nModuleID == 90002 && checkIfNeedDismissProgress(bundle)) {
                    dissmissProgressIfShowingHint();
                }
                break;
            }
            case 100000: {
                JSONObject codeObject = (JSONObject) message.obj;
                refreshOptionInfo(codeObject);
                break;

            }
            case 100020: {
                int index = message.arg1;
                selectSelfStockOption(index);
                break;
            }
            case 100002: {
                JSONObject contract = (JSONObject)message.obj;
                fillTradeRecords(contract);
                break;
            }
            case 100001: {
                JSONObject contract = (JSONObject)message.obj;
                submitQuickClose(contract);
                break;
            }
            case 1000023: {
                JSONObject contract = (JSONObject)message.obj;
                showPositionDetailDialog(contract);
                break;
            }
            case 10000011: {
                resetOrderState();
                break;
            }
            case 504: {
                //在线时间超时, 弹窗提示一下
                PbAlertDialog builder = new PbAlertDialog(mActivity).builder();
                builder.setTitle("提示")
                        .setMsg("在线时间超时，请重新登录")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("pageId", 802002);
                                PbUICommand command = new PbUICommand(802002, mActivity, intent, true);
                                PbUIManager.getInstance().execUICommand(command);
                            }
                        }).show();
                break;
            }
            case 100010: {
                // The over-price index is cleared before the price text is set, so the new price
                // mode does not keep the previous offset.
                setChaoYiIndex(-1);
                String value = message.getData().getString("sjlx");
                if (value != null && !value.isEmpty()) {
                    setPriceEditContent(value);
                } else {
                    // The stored index is used directly on sKjbjTypesSH, so a saved value outside
                    // that array's range would throw here.
                    selectedPriceIndex = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
                    chaoYiFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
                    setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[selectedPriceIndex]);
                }
                updateOrderPriceBtn();
                resetOptionViews();
                scheduleKmslRequest(100);
                break;
            }
            case 100011: {
                int arg1 = message.arg1;
                showCancelSingleConfirm(arg1);
                break;
            }
            case 100015:
            case 100013:
            case 100014: {
                showCancelOrderConfirm(message.what, message.arg1);
                break;
            }
        }

    }

    private void scheduleQuickRefresh() {
        PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle(new PbFrequencyControlUtils.MyTask(14, () -> {
            refreshPositionList();
        }, 400), this);
    }

    private void scheduleDelayedRefresh() {
        PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle
                (new PbFrequencyControlUtils.MyTask(10, () -> {
                    refreshPositionList();
                }, 1000), this);
    }

    private void showErrorDialog(String strMsg) {
        // One dialog is reused. If it is already showing, only its text is replaced, so repeated
        // errors never stack dialogs.
        if (confirmDialog2 == null) {
            confirmDialog2 = new PbAlertDialog(mActivity).builder();
        }
        if (confirmDialog2.isShowing()) {
            confirmDialog2.setMsg(strMsg);
            return;
        }
        confirmDialog2.setMsg(strMsg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dissmissProgress();

                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PbCodeInfo currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();
        // Both branches set index 0, so the selected option has no effect on the start view.
        if (currentCodeInfo != null && currentCodeInfo.ContractID != null && !currentCodeInfo.ContractID.isEmpty()) {
            mViewSwitcherIndex = 0;
        } else {
            mViewSwitcherIndex = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            PbCodeInfo codeInfo = new PbCodeInfo();
            String codeStr = bundle.getString("STOCK_CODE");
            short marketIdShort = bundle.getShort("STOCK_MARKET");
            // The code and market are copied only when the code exists and the market is positive.
            // Otherwise an empty PbCodeInfo is still stored as the current option.
            if (codeStr != null && marketIdShort > 0) {
                codeInfo.MarketID = bundle.getShort("STOCK_MARKET");
                codeInfo.ContractID = bundle.getString("STOCK_CODE");
            }

            int nPageId = bundle.getInt("PageId");
            // tradeViewPager must already be set up before initData runs, or this line throws.
            tradeViewPager.showFragment(getTitleIndexByPageId(nPageId));

            PbGlobalData.getInstance().setCurrentOption(codeInfo);
        }

        // countOptions needs at least 13 slots, because the reply handlers read indices up to 12.
        // mKmslValues holds four quantities, with slots 0 and 2 written per side.
        countOptions = new int[20];
        mWTRequestCodeArray = new ArrayList<Integer>();
        mKJFSRequestCodeArray = new ArrayList<Integer>();
        mKmslValues = new int[4];
        moneyData = new JSONObject();
        // The start page id, the step value and mPagerId all begin at 802201.
        initialPageId = countStep = 802201;
        mPagerId = 802201;
        // Existing local records are kept across repeated initData calls; only missing ones are
        // created.
        if (mTradeRecord_PC == null) {
            mTradeRecord_PC = new PbTradeLocalRecord();
        }
        if (mTradeRecord_KC == null) {
            mTradeRecord_KC = new PbTradeLocalRecord();
        }
        mTradeWTBHArray = new ArrayList<String>();

        codeInfoList = new ArrayList<PbCodeInfo>();

        // Falls back to a step of 1 when no preference is saved.
        addNumStep = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1);


        tradeViewPager.measure(0, 0);
        super.initData();

    }

    /**
     * Both 902206 and 802201 map to the position tab. Unknown page ids, or titles not found in
     * TITLES, fall back to tab 0.
     */
    private int getTitleIndexByPageId(int nPageId) {
        String itemTitle = "";
        if (902206 == nPageId) {
            itemTitle = "持仓";
        } else if (802201 == nPageId) {
            itemTitle = "持仓";
        } else if (902202 == nPageId) {
            itemTitle = "成交";
        } else if (902203 == nPageId) {
            itemTitle = "委托";
        }

        for (int i = 0; i < TITLES.length; i++) {
            if (TITLES[i][0].equals(itemTitle))
                return i;
        }

        return 0;
    }

    public void clearOptionViews() {
        resetOptionViews();
    }

    private void resetOptionViews() {
        // mKmslValues is null until initData runs, so the check allows a reset before that. The
        // four text views must already be bound.
        if (mKmslValues != null) {
            mKmslValues[0] = 0;
            mKmslValues[1] = 0;
            mKmslValues[2] = 0;
            mKmslValues[3] = 0;
        }

        bidPriceText.setText("----");
        askPriceText.setText("----");
        bidVolumeText.setText("----");
        askVolumeText.setText("----");
    }

}
