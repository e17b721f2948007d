package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionFragmentBridgeInter;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbDataTools;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeOrderFragment extends PbBaseFragment
        implements View.OnClickListener, View.OnTouchListener, ReferenceHandlerInterface, ProfitCheckManager.AfterCheck,
        PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge, PbAutoRefreshHqWithNetworkInter,PbOnThemeChangedListener {
    private static final int CHECK_MODE_QUERY = 3;
    View rootView;

    private TextView profitText;
    private TextView totalFeeText;
    private TextView marginUsedText;
    private TextView equityText;

    private ArrayList<PbTradeZJRecord> fundRecordList;
    private TextView[] priceTextArray;
    private TextView[] countTextArray;

    private CheckBox fastOrderCheckBox;

    private int[] countOptions;
    private EditText countEdit;
    private View batchButton;
    private PbQQCodePriceKeyBoard priceKeyBoard;

    private CheckBox bdStatusCheckBox;
    private View bdRowFirst;
    private View bdRowSecond;
    private View bdRowFourth;
    private View bdRowFifth;
    private View bdRowSixth;
    private View bdRowSeventh;
    private View bdRowEighth;
    private View bdRowNinth;

    private TextView buyPriceLabel;
    private TextView availableFundsText;
    private TextView availableCountView;
    private TextView maxBuyText;
    private TextView feeText;

    private PbAutoScaleTextView autoScaleTextView;

    private PbStockRecord currentStockRecord = null;
    private TextView hasBDInProgress;
    private boolean bdFlag = false;

    private JSONObject moneyData;

    private char buyFlagChar;
    private String orderPrice;
    private char openCloseChar;

    private Dialog loadingDialog;

    ArrayList<Integer> requestCodeList = new ArrayList<>();

    private Timer splitOrderTimer = null;

    private int initialPageId;
    private int countStep;

    private int bdCode = 106;

    private int selectedPriceIndex = -1;
    private boolean chaoYiFlag = false;
    public View mView;

    private boolean isHqPushEnabled = true;

    private boolean isPriceLinked = true;
    int orderTypeCode = 100;

    /**
     * @param isBatchSale true: 请求码记录到 mWTRequestCodeArray, false: 请求码记录到 mKJFSRequestCodeArray
     */
    public void requestWTWithFlag(PbTradeLocalRecord record, boolean isBatchSale) {
        if (record == null) {
            return;
        }
        int singleMaxVol = PbOptionTradeUtils.getCdNum(getPriceModeChar());
        int totalVolume = PbSTD.StringToInt(record.mWTSL);
        // Splitting happens only when a positive per-order cap exists and the volume exceeds it.
        // For example, a cap of 10 and a volume of 25 sends 10, 10 and 5; a cap of 0 always sends
        // one order.
        if (singleMaxVol > 0 && singleMaxVol < totalVolume) {
            if (isBatchSale) {
                // The list is cleared before sending, so it only ever holds request codes from the
                // current split batch.
                if (mWTRequestCodeArray == null) {
                    mWTRequestCodeArray = new ArrayList<>();
                }
                mWTRequestCodeArray.clear();
                sendBatchedWTRequests(mWTRequestCodeArray, totalVolume, singleMaxVol, record);
            } else {
                if (mKJFSRequestCodeArray == null) {
                    mKJFSRequestCodeArray = new ArrayList<>();
                }
                mKJFSRequestCodeArray.clear();
                sendBatchedWTRequests(mKJFSRequestCodeArray, totalVolume, singleMaxVol, record);
            }
            // The progress timeout is stretched by 200 ms per slice to match the worker's sleep.
            // Integer division gives 2 for 25/10, so the last partial slice adds no extra time.
            showProgress(totalVolume / singleMaxVol, false);
        } else {
            if (isBatchSale) {
                // Slot 10 of countOptions holds the request code of a single unsplit batch-sale
                // order, and slot 11 holds the other path's code. A later response is matched
                // against these slots.
                countOptions[10] = PbJYDataManager.getInstance().Request_WT(
                -1, countStep, initialPageId, record.mMarketCode, record.mStockCode, record.mMMLB,
                        record.mKPBZ, record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, "1");
            } else {
                countOptions[11] = PbJYDataManager.getInstance().Request_WT(
                        -1, countStep, initialPageId, record.mMarketCode, record.mStockCode, record.mMMLB,
                        record.mKPBZ, record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, "1");
            }
            // Zero slices gives the plain timeout for a single request.
            showProgress(0, false);
        }
    }


    // 分拆委托队列
    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();

    private void sendBatchedWTRequests(final ArrayList<Integer> list, final int count, final int sliceSize, final PbTradeLocalRecord tempRecord) {
        // This is reset before each batch. Clearing isPriceLinked elsewhere stops the remaining
        // slices, but slices already sent are not recalled.
        isPriceLinked = true;
        workerThread.execute(() -> {
            int tempCount = count;
            while (tempCount > 0) {
                if (!isPriceLinked) {
                    return;
                }
                // Each slice is the smaller of the remaining volume and sliceSize. The loop ends
                // when the remaining volume reaches zero, so a non-positive count sends nothing.
                int tmpCount = tempCount;
                if (tempCount > sliceSize) {
                    tmpCount = sliceSize;
                }

                tempCount = tempCount - tmpCount;

                String tmpCountStr = PbSTD.IntToString(tmpCount);
                Integer code = PbJYDataManager.getInstance().Request_WT(
                        -1, countStep, initialPageId,
                        tempRecord.mMarketCode, tempRecord.mStockCode, tempRecord.mMMLB,
                        tempRecord.mKPBZ,
                        tmpCountStr, tempRecord.mWTPrice,
                        tempRecord.mGDZH, tempRecord.mXWH,
                        tempRecord.mBDFlag, tempRecord.mSJType, "1");
                // Request codes are added from the worker thread while the UI thread may read or
                // clear the same list.
                list.add(code);
                try {
                    // Requests are spaced 200 ms apart, matching the 200 ms per slice that
                    // showProgress adds to its timeout.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt only skips the pause; the loop carries on sending the remaining
                    // slices.
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitCountOrder() {
        //transfer market to trade market
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID,
                currentStockRecord.GroupFlag);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket, "");
        String xdlb = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);
        int tempBDFlag = bdFlag ? 1 : 0;

        int singleMaxVol = PbOptionTradeUtils.getCdNum(getPriceModeChar());
        // A non-numeric entry makes StringToInt return a value that is not above the cap, so the
        // order goes out unsplit with the raw text.
        int totalVolume = PbSTD.StringToInt(countEdit.getText().toString());

        if (singleMaxVol > 0 && singleMaxVol < totalVolume) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            mWTRequestCodeArray.clear();
            PbTradeLocalRecord tempRecord = new PbTradeLocalRecord();
            tempRecord.mMarketCode = tradeMarket;
            tempRecord.mStockCode = currentStockRecord.ContractID;
            tempRecord.mMMLB = buyFlagChar;
            tempRecord.mKPBZ = openCloseChar;
            tempRecord.mWTPrice = orderPrice;
            tempRecord.mGDZH = gdzh;
            tempRecord.mXWH = xdlb;
            tempRecord.mBDFlag = tempBDFlag;
            tempRecord.mSJType = getPriceModeChar();

            // Here the progress dialog is shown before splitting starts, while requestWTWithFlag
            // shows it after queuing. Either way the timer covers all slices.
            showProgress(totalVolume / singleMaxVol, false);
            sendBatchedWTRequests(mWTRequestCodeArray, totalVolume, singleMaxVol, tempRecord);
        } else {
            countOptions[5] = PbJYDataManager.getInstance().Request_WT(
                    -1, countStep, initialPageId,
                    tradeMarket, currentStockRecord.ContractID, buyFlagChar,
                    openCloseChar, countEdit.getText().toString(), orderPrice,
                    gdzh, xdlb,
                    tempBDFlag, getPriceModeChar(), "");
            showProgress(0, false);
        }
    }


    public void requestWTCD(PbTradeLocalRecord tempRecord, String wtbh) {
        PbTradeReconnectManager reconnectManager = PbTradeReconnectManager.getInstance();
        // A disconnected trade channel stops the cancel request before any lookup, and the user is
        // shown a toast.
        if (!reconnectManager.wtPrehandleTradeConnected(false)) {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONArray dataArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data");
        // The scan goes through today's orders to find the one whose field 65 equals wtbh,
        // ignoring case. If none matches, no cancel request is sent.
        for (int i = 0; i < dataArray.size(); ++i) {
            JSONObject item = (JSONObject) dataArray.get(i);
            String itemWTBH = item.getAsString("65");
            // mStockCode is overwritten on every item scanned, so after a miss it holds the last
            // item's code.
            tempRecord.mStockCode = item.getAsString("63");
            if (itemWTBH.equalsIgnoreCase(wtbh)) {
                // If the matching order's status does not allow cancelling, the method returns
                // silently without sending anything.
                if (!PbDataTools.isCDStatusEnabled(item.getAsString("156"))) {
                    return;
                }
                tempRecord.mWTBH = item.getAsString("65");
                tempRecord.mWTSHJ = item.getAsString("160");
                // The account and seat fields keep the caller's values; they are not read from the
                // order item.
                tempRecord.mGDZH = tempRecord.mGDZH;
                tempRecord.mMarketCode = item.getAsString("54");
                tempRecord.mXWH = tempRecord.mXWH;
                tempRecord.mXDXW = item.getAsString("162");
                tempRecord.mWTZT = item.getAsString("156");
                tempRecord.mWTZTMC = item.getAsString("157");
                tempRecord.mBiaodiCode = item.getAsString("121");
                tempRecord.mBiaodiMC = item.getAsString("122");
                tempRecord.mWTPrice = item.getAsString("129");
                tempRecord.mWTSL = item.getAsString("130");
                tempRecord.mKZZD = item.getAsString("44");

                // Slot 12 of countOptions holds the cancel request code.
                countOptions[12] = PbJYDataManager.getInstance().Request_WTCD(
                        -1, countStep, initialPageId,
                        tempRecord.mWTBH, tempRecord.mWTSHJ,
                        tempRecord.mGDZH, tempRecord.mMarketCode,
                        tempRecord.mStockCode, tempRecord.mXWH,
                        tempRecord.mXDXW, tempRecord.mKZZD);
                // Only the first match is cancelled.
                break;
            }
        }
    }

    public void requestKMSL(PbStockRecord stockRecord, char charBSFlag) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null || !tradeData.mTradeLoginFlag) {
            return;
        }

        //transfer market to trade market
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID,
                stockRecord.GroupFlag);
        PbTradeData currentData = tradeData;
        String gdzh = currentData.GetGDZHFromMarket(tradeMarket, "");
        String xdlb = currentData.GetXWHFromMarket(tradeMarket);
        String openPriceStr = getOrderPrice('0');
        String closePriceStr = getOrderPrice('1');

        //option extra
        int tempBDFlag = bdFlag ? 1 : 0;

        // The open-side quantity (slot 6) is skipped when the covered flag is set. The close-side
        // quantity (slot 8) is always requested.
        if (!bdFlag) {
            countOptions[6] = PbJYDataManager.getInstance().Request_KMSL(
                    -1, countStep, initialPageId, tradeMarket, stockRecord.ContractID,
                    '0', '0',
                    openPriceStr, gdzh, xdlb, tempBDFlag, charBSFlag);
        }

        countOptions[8] = PbJYDataManager.getInstance().Request_KMSL(
                -1, countStep, initialPageId, tradeMarket, stockRecord.ContractID,
                '1', '0',
                closePriceStr, gdzh, xdlb, tempBDFlag, charBSFlag);
    }

    public void wtsynflash() {
        PbFrequencyControlUtils.MyTask task = new PbFrequencyControlUtils.MyTask(
                18, () -> {
            PbJYDataManager.getInstance().wtSynFlash();
            PbLog.d("调用全量查询", " wtsynflash");
                }, 400);

        PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(task);

    }

    public void wtIncreQuery() {
        final JSONObject theParamsJson = new JSONObject();
        // Key "3" carries the function number 6020 for the incremental query.
        theParamsJson.put("3", 6020);
        PbJYDataManager.getInstance().tradeIncreaseQuery(theParamsJson.toJSONString());
        PbLog.d("调用增量查询==");
    }

    @Deprecated
    private void requestListQuery() {
        PbJYDataManager.getInstance().Request_ListQuery(6103, countStep, initialPageId, -1, null);
    }

    public void selfUpdate() {
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }

        wtsynflash();
        onRefreshBtnClicked();
    }

    private void loadFundRecords() {
        totalFeeText = (TextView) mView.findViewById(R.id.pb_jy_qq_kyzj);
        profitText = (TextView) mView.findViewById(R.id.pb_jy_qq_kyzj_amount);
        marginUsedText = (TextView) mView.findViewById(R.id.pb_jy_qq_fxd);
        equityText = (TextView) mView.findViewById(R.id.pb_jy_qq_fxd_amount);

        priceTextArray = new TextView[]{totalFeeText, marginUsedText,};
        countTextArray = new TextView[]{profitText, equityText,};

        fundRecordList = new ArrayList<>();

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        // Fund rows come from the money_wt section of the trade config only when the shared list
        // is empty. Each itemN entry is "title,field,backupField"; entries missing a title are
        // skipped, and a missing field leaves that value at its default.
        if (tradeData.m_ZJDataList == null || tradeData.m_ZJDataList.size() <= 0) {
            PbIniFile ini = PbGlobalData.getInstance().getTradeCfgIni();

            int zjCount = ini.ReadInt("money_wt", "icount", 0);
            for (int i = 0; i < zjCount; i++) {
                String itemName = String.format("item%d", i + 1);
                String zjData = ini.ReadString("money_wt", itemName, "");
                if (zjData.isEmpty()) {
                    continue;
                }
                String mTitle = PbSTD.GetValue(zjData, 1, ',');
                if (mTitle.isEmpty()) {
                    continue;
                }
                PbTradeZJRecord record = new PbTradeZJRecord();
                record.mTitle = mTitle;
                String back = PbSTD.GetValue(zjData, 2, ',');
                if (back.isEmpty()) {
                    // This adds to the list held in tradeData, so the loaded rows are cached for
                    // later fragments.
                    tradeData.m_ZJDataList.add(record);
                    continue;
                }
                record.mStepVaules[0] = PbSTD.StringToInt(back);

                String update = PbSTD.GetValue(zjData, 3, ',');
                if (update.isEmpty()) {
                    tradeData.m_ZJDataList.add(record);
                    continue;
                }
                record.mStepVaules[1] = PbSTD.StringToInt(update);
                tradeData.m_ZJDataList.add(record);
            }
            // If the config yields no rows, two default rows are added, with -1 meaning no backup
            // field.
            if (tradeData.m_ZJDataList.size() <= 0) {
                String[] defTitle = new String[]{"可用资金", "风险度"};
                int[] backID = new int[]{93, 345};
                int[] updateID = new int[]{-1, 107};
                for (int i = 0; i < 2; i++) {
                    PbTradeZJRecord record = new PbTradeZJRecord();
                    record.mTitle = defTitle[i];
                    record.mStepVaules[0] = backID[i];
                    record.mStepVaules[1] = updateID[i];
                    tradeData.m_ZJDataList.add(record);
                }
            }
        }
        // Only two label/value view pairs exist, so refreshMoneyViews relies on this list having
        // at most two entries.
        fundRecordList.addAll(tradeData.m_ZJDataList);
    }

    private void requestMoney() {
        PbJYDataManager.getInstance().Request_Money(-1, countStep, initialPageId);
    }

    private void refreshMoneyViews() {
        if (moneyData == null) {
            moneyData = new JSONObject();
        }
        // The preceding allocation is always overwritten here. A null money record leaves the
        // views unchanged.
        moneyData = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
        if (moneyData == null) {
            return;
        }

        JSONArray dataArray = (JSONArray) moneyData.get("data");
        if (dataArray == null) {
            profitText.setTag("--");
            // Values are written to the view only when there is no fast-order checkbox or it is
            // checked. The tag always keeps the latest value so it can be shown later.
            if (null == fastOrderCheckBox || (null != fastOrderCheckBox && fastOrderCheckBox.isChecked())) {
                equityText.setText("--");
            }
            return;
        }

        int dataCount = dataArray.size();
        // With several data items, each pass overwrites the same views, so the last item wins.
        for (int i = 0; i < dataCount; i++) {
            JSONObject item = (JSONObject) dataArray.get(i);
            for (int j = 0; j < fundRecordList.size(); j++) {
                PbTradeZJRecord record = fundRecordList.get(j);
                // An index beyond the two-element view arrays would throw if more than two fund
                // rows were configured.
                priceTextArray[j].setText(record.mTitle + ":");
                String value = PbTradeData.GetFieldValueStringWithBackup(record.mStepVaules[0],
                        record.mStepVaules[1], item);
                if (value == null) {
                    countTextArray[j].setTag("--");
                    if (null == fastOrderCheckBox || (null != fastOrderCheckBox && fastOrderCheckBox.isChecked())) {
                        countTextArray[j].setText("--");
                    }
                } else {
                    countTextArray[j].setTag(value);
                    if (null == fastOrderCheckBox || (null != fastOrderCheckBox && fastOrderCheckBox.isChecked())) {
                        countTextArray[j].setText(value);
                    }
                }
            }
        }
    }

    /**
     * This only acts when the covered flag is on: it re-enables the rows, unchecks the box and
     * clears the flag.
     */
    public void setInitBDStatus() {
        if (bdFlag) {
            bdCode = 106;
            bdRowFirst.setEnabled(true);
            bdRowFourth.setEnabled(true);
            batchButton.setEnabled(true);
            bdRowSecond.setEnabled(true);
            bdStatusCheckBox.setChecked(false);

            bdRowFifth.setEnabled(true);
            bdRowSixth.setEnabled(true);
            bdRowSeventh.setEnabled(true);
            bdRowEighth.setEnabled(true);
            bdRowNinth.setEnabled(true);
            bdFlag = false;
        }
    }

    private void setChaoYiIndex(int modeIndex) {
        switch (modeIndex) {
            case 0:
            case 1:
            case 2:
                // Modes 0 to 2 enable the keyboard's ChaoYi option. Every other mode, including -1
                // and 3, disables it. The flag is reset in all cases.
                selectedPriceIndex = modeIndex;
                if (priceKeyBoard != null) {
                    priceKeyBoard.setChaoYiEnable(true);
                }
                break;
            case -1:
            case 3:
            default:
                selectedPriceIndex = modeIndex;
                if (priceKeyBoard != null) {
                    priceKeyBoard.setChaoYiEnable(false);
                }
                break;
        }
        chaoYiFlag = false;
    }
    private boolean checkBdInProgress() {
        if (currentStockRecord == null) {
            return false;
        }
        JSONObject bdJson = getHoldStockObject();
        // The method assumes the hold object and its "data" array are non-null.
        JSONArray bdArray = (JSONArray) bdJson.get("data");
        for (int i = 0; i < bdArray.size(); i++) {
            JSONObject arrayObject = (JSONObject) bdArray.get(i);
            String arrayStockCode = arrayObject.getAsString("63");
            String arrayTradeMarket = arrayObject.getAsString("54");
            // A match needs the same contract code and the same quote market derived from the
            // trade market. A position counts only if the first character of field 125 is '1'; an
            // empty field counts as not '1'.
            int arrayMarket = PbTradeData.GetHQMarketFromTradeMarket(arrayTradeMarket, arrayStockCode);
            if (currentStockRecord.ContractID.equalsIgnoreCase(arrayStockCode)) {
                if (currentStockRecord.HQRecord.MarketID == arrayMarket) {
                    String arrayCDMark = arrayObject.getAsString("125");
                    boolean isBDKE = (TextUtils.isEmpty(arrayCDMark) ? '0' : arrayCDMark.charAt(0)) == '1';
                    if (isBDKE) {
                        return isBDKE;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Show sending CD progress.
     */
    protected void showBatchCDProgress() {
        // The old dialog and timer are closed first so only one progress dialog and one timeout
        // exist at a time.
        dissmissProgress();
        if (loadingDialog == null) {
            // The dialog is only created when absent. Since dissmissProgress nulls a showing
            // dialog, a dialog that was never shown keeps its first layout.
            loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (splitOrderTimer != null) {
            splitOrderTimer.cancel();
        }
        splitOrderTimer = null;
        splitOrderTimer = new Timer();
        // After the configured timeout in seconds plus 500 ms, the dialog is dismissed, and the
        // timeout message is sent only if cancel codes are still pending.
        splitOrderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mBaseHandler != null) {
                    mBaseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The posted runnable may run after the activity is gone, so it skips
                            // all work then.
                            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                                return;
                            }
                            dissmissProgress();
                            if (requestCodeList.size() > 0) {
                                requestCodeList.clear();
                                PbOptionTradeUtils.sendWTTimeoutMsg();
                                PbOptionTradeUtils.sendWTTimeoutMsg();
                            }
                        }
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }
    
    
    protected void showProfitCheckProgress() {
        dissmissProgress();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_cost_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (splitOrderTimer != null) {
            splitOrderTimer.cancel();
        }
        splitOrderTimer = null;
        splitOrderTimer = new Timer();
        splitOrderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mBaseHandler != null) {
                    mBaseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                                return;
                            }
                            dissmissProgress();
                            PbOptionTradeUtils.sendWTTimeoutMsg();
                        }
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * Show sending progress.
     */
    protected void showProgress(int splitCount, boolean CDFlag) {
        dissmissProgress();
        // Cleared here and expected to be set again when a response arrives. If it is still false
        // at timeout, the timeout message is sent.
        isHqPushEnabled = false;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            if (CDFlag) {
                loadingDialog.setContentView(R.layout.pb_sending_request);
            } else {
                loadingDialog.setContentView(R.layout.pb_send_loading);
            }
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (splitOrderTimer != null) {
            splitOrderTimer.cancel();
        }
        splitOrderTimer = null;
        splitOrderTimer = new Timer();
        splitOrderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mBaseHandler != null) {
                    mBaseHandler.postDelayed(() -> {
                        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                            return;
                        }
                        dissmissProgress();
                        if (!isHqPushEnabled) {
                            PbOptionTradeUtils.sendWTTimeoutMsg();
                        }
                    } , 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000 + 200 * splitCount);
    }

    /**
     * Dismiss sending progress.
     */
    protected void dissmissProgress() {
        if (splitOrderTimer != null) {
            splitOrderTimer.cancel();
        }
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                // The dialog is nulled only if it was showing, so an unshown dialog is reused with
                // its earlier layout.
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Dismiss sending progress & Toast Hint after timeouting.
     */
    protected void dissmissProgressIfShowingHint() {
        if (splitOrderTimer != null) {
            splitOrderTimer.cancel();
        }
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
                // The hint appears only when a dialog was actually visible, meaning no response
                // had closed it.
                ToastUtils.showToast("委托响应超时，请稍后查看委托");
            }
        }
    }

    private int drwtRequestCode;
    public ArrayList<Integer> mWTRequestCodeArray;
    public ArrayList<Integer> mKJFSRequestCodeArray;

    public void requestDRWT() {
        drwtRequestCode = PbJYDataManager.getInstance().Request_DRWT(-1, countStep, initialPageId);
        PbLog.d("CDLOG", " request drwt");
    }
}
