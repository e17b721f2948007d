package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQQJYDetailAlertDialog;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionFragmentBridgeInter;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PackagePbPositionDetail;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.pbmobile.utils.PbRingUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbQQContractDetailInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, ReferenceHandlerInterface, ProfitCheckManager.AfterCheck, PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge, PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {

    private final static int CHECK_MODE_QUERY = 3;


    View rootView;

    View headerView;


    private PbAutoScaleTextView buyLabel;

    private PbAutoScaleTextView buyPriceText2;

    private int countStep;

    private int initialPageId;

    private int[] countOptions;

    /*************************持仓详情*****************************/
    private PbQQJYDetailAlertDialog mPositionDetailDialog;

    private PbAlertDialog confirmDialog;
    /**************************************************************/

    private char lastOpenCloseChar;

    private boolean autoSetInitPrice = true;//自动设置默认价格 false表示不自动赋默认价格

    private boolean isAutoRefresh = true;

    private PbCodeInfo currentCodeInfo = null;//记录代码变化用
    private PbStockRecord currentStockRecord = null;
    private PbStockRecord compareRecord = null;

    private String currentCodeStr;//当前合约代码

    public PbTradeLocalRecord mTradeRecord_PC;

    private boolean bdFlag = false;


    ArrayList<Integer> requestCodeList = new ArrayList<>();

    int defaultCount = 100;


    /**
     * Opens a read-only dialog listing the detail rows for one position record. Does nothing when
     * the record is null or the trade channel is down; the confirm button only closes the dialog.
     */
    private void showPositionDetailDialog(JSONObject record) {
        if (record == null)
            return;
        // 判断有没委托连接，没有提示重连
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (record != null) {
            List<PbQQContractDetailInfo> itemList = new ArrayList<>();

            // The ring list is loaded before the detail rows are built, but its result is not used
            // here.
            PbRingUtils.getLocalRingList(getActivity());
            ArrayList<PackagePbPositionDetail> packagePbPositionDetails = PbJSUtils.getLocalOpsitionDetailList(getActivity());
            // With no configured detail rows, the dialog still opens, with an empty list.
            if (packagePbPositionDetails != null && packagePbPositionDetails.size() != 0) {
                for (int index = 0; index < packagePbPositionDetails.size(); index++) {
                    PbQQContractDetailInfo ContractDetailInfo = buildPositionDetailInfo(record, packagePbPositionDetails.get(index));
                    itemList.add(ContractDetailInfo);
                }
            }
            mPositionDetailDialog = new PbQQJYDetailAlertDialog(getActivity()).builder();
            mPositionDetailDialog.setCanceledOnTouchOutside(false)
                    .setTitle("持仓详情")
                    .setData(PbDataTools.getOptionNameForTrade(record))
                    .setAdapter(itemList)
                    .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                }
                            })
                    .show();
        }
    }

    /**
     * Builds one detail row from a position record and a row config. Type "0" reads the record
     * field named by the key, "1" and "2" read a quote field whose id is the key, and any other
     * type is handled by the tag. Empty values show as "--".
     */
    private PbQQContractDetailInfo buildPositionDetailInfo(JSONObject jsonObject, PackagePbPositionDetail packagePbPositionDetail) {
        PbQQContractDetailInfo contractDetailInfo = new PbQQContractDetailInfo();
        contractDetailInfo.tittle = packagePbPositionDetail.getName() + ":";
        contractDetailInfo.tag = packagePbPositionDetail.getTag();
        contractDetailInfo.color = "0";
        String key = packagePbPositionDetail.getKey();
        String type = packagePbPositionDetail.getType();
        // A row with no key keeps only its title, tag and default color and gets no value.
        if (TextUtils.isEmpty(key)) {
            return contractDetailInfo;
        }
        if (TextUtils.equals(type, "0")) {

            if (TextUtils.isEmpty(jsonObject.getAsString(key))) {
                contractDetailInfo.value = "--";
            } else {
                contractDetailInfo.value = jsonObject.getAsString(key);
            }

        } else if (TextUtils.equals(type, "1")) {

            // Both quote records must be present, even though type "1" reads only the current one.
            // Without them the row shows "--".
            if (currentStockRecord == null || compareRecord == null) {
                contractDetailInfo.value = "--";
            } else {

                // The key must parse as an integer here, or parseInt throws NumberFormatException.
                contractDetailInfo.value = PbViewTools.getStringByFieldID(currentStockRecord, Integer.parseInt(key));

            }

        } else if (TextUtils.equals(type, "2")) {

            if (currentStockRecord == null || compareRecord == null) {
                contractDetailInfo.value = "--";
            } else {
                contractDetailInfo.value = PbViewTools.getStringByFieldID(currentStockRecord, Integer.parseInt(key), compareRecord);
            }

        } else {
            //判断类型
            switch (packagePbPositionDetail.getTag()) {
                case "position_mark":
                    if (TextUtils.isEmpty(jsonObject.getAsString("54"))) {
                        contractDetailInfo.value = "--";
                    } else {
                        contractDetailInfo.value = PbDataTools.getMarkName(jsonObject.getAsString("54"));
                    }
                    break;
                case "position_type":

                    // Both the side field ("112") and the covered flag ("125") must be present.
                    // Side 0 is the rights position, colored "1". Any other side is the obligation
                    // position, colored "2".
                    if (TextUtils.isEmpty(jsonObject.getAsString("112")) || TextUtils.isEmpty(jsonObject.getAsString("125"))) {
                        contractDetailInfo.value = "--";
                    } else {
                        boolean t_isBD_Flag = false;//判断备兑状态，默认false 若为1，则为 true

                        if (PbSTD.StringToValue(jsonObject.getAsString("125")) == 1)
                            t_isBD_Flag = true;
                        String t_str = "";
                        if (PbSTD.StringToValue(jsonObject.getAsString("112")) == 0) {
                            if (t_isBD_Flag)
                                t_str = "权利仓(备兑)";
                            else
                                t_str = "权利仓";
                            contractDetailInfo.color = "1";
                        } else {
                            if (t_isBD_Flag)
                                t_str = "义务仓(备兑)";
                            else
                                t_str = "义务仓";
                            contractDetailInfo.color = "2";
                        }
                        contractDetailInfo.value = t_str;
                    }
                    break;
                case "position_float_yk":

                    if (TextUtils.isEmpty(jsonObject.getAsString("141"))) {
                        contractDetailInfo.value = "--";
                    } else {
                        // Rounds half up to two decimals. For example, "12.345" becomes "12.35"
                        // and "-0.004" becomes "0.00". The color uses the rounded value, so
                        // anything that rounds to zero gets color "2".
                        contractDetailInfo.value = new BigDecimal("0").add(new BigDecimal(jsonObject.getAsString("141")).setScale(2, BigDecimal.ROUND_HALF_UP)).toPlainString();
                        // Only a strictly positive value gets color "1". Zero and negative values
                        // get "2".
                        if (PbSTD.StringToValue(contractDetailInfo.value) > 0) {
                            contractDetailInfo.color = "1";
                        } else {
                            contractDetailInfo.color = "2";
                        }
                    }

                    break;
                case "position_pc_yk":

                    if (TextUtils.isEmpty(jsonObject.getAsString("143"))) {
                        contractDetailInfo.value = "--";
                    } else {
                        //字符串A精确计算加上字符串B
                        contractDetailInfo.value = new BigDecimal("0").add(new BigDecimal(jsonObject.getAsString("143")).setScale(2, BigDecimal.ROUND_HALF_UP)).toPlainString();
                        if (PbSTD.StringToValue(contractDetailInfo.value) > 0) {
                            contractDetailInfo.color = "1";
                        } else {
                            contractDetailInfo.color = "2";
                        }
                    }

                    break;
                case "position_sz":

                    if (TextUtils.isEmpty(jsonObject.getAsString("518"))) {
                        contractDetailInfo.value = "--";
                    } else {
                        //字符串A精确计算加上字符串B
                        contractDetailInfo.value = new BigDecimal("0").add(new BigDecimal(jsonObject.getAsString("518"))).toPlainString();
                    }

                    break;
                case "position_delta":

                    if (currentStockRecord == null || compareRecord == null) {
                        contractDetailInfo.value = "--";
                    } else {
                        // Each Greek row multiplies the per-contract quote value by the position
                        // quantity ("135"). The sign follows the position side, as done in
                        // calcPositionGreekValue.
                        contractDetailInfo.value = calcPositionGreekValue(PbViewTools.getStringByFieldID(currentStockRecord, 314, compareRecord), jsonObject.getAsString("135"), jsonObject);
                    }
                    break;
                case "position_gamma":

                    if (currentStockRecord == null || compareRecord == null) {
                        contractDetailInfo.value = "--";
                    } else {
                        contractDetailInfo.value = calcPositionGreekValue(PbViewTools.getStringByFieldID(currentStockRecord, 315, compareRecord), jsonObject.getAsString("135"), jsonObject);
                    }
                    break;
                case "position_vega":

                    if (currentStockRecord == null || compareRecord == null) {
                        contractDetailInfo.value = "--";
                    } else {
                        contractDetailInfo.value = calcPositionGreekValue(PbViewTools.getStringByFieldID(currentStockRecord, 318, compareRecord), jsonObject.getAsString("135"), jsonObject);
                    }
                    break;
                case "position_theta":

                    if (currentStockRecord == null || compareRecord == null) {
                        contractDetailInfo.value = "--";
                    } else {
                        contractDetailInfo.value = calcPositionGreekValue(PbViewTools.getStringByFieldID(currentStockRecord, 316, compareRecord), jsonObject.getAsString("135"), jsonObject);
                    }
                    break;
                case "position_rho":

                    if (currentStockRecord == null || compareRecord == null) {
                        contractDetailInfo.value = "--";
                    } else {
                        contractDetailInfo.value = calcPositionGreekValue(PbViewTools.getStringByFieldID(currentStockRecord, 317, compareRecord), jsonObject.getAsString("135"), jsonObject);
                    }
                    break;
                case "position_time_value":

                    if (currentStockRecord == null || compareRecord == null) {
                        contractDetailInfo.value = "--";
                    } else {
                        contractDetailInfo.value = calcPositionGreekValue(PbViewTools.getStringByFieldID(currentStockRecord, 303, compareRecord), jsonObject.getAsString("135"), jsonObject);
                    }
                    break;
            }
        }
        return contractDetailInfo;
    }

    /**
     * Scales a per-contract quote value by the quantity string cc. The sign is flipped when the
     * side field is non-zero. For example, delta 0.5 with quantity 3 gives "1.5" on side 0 and
     * "-1.5" otherwise. Returns "--" when the quantity or side is empty, or when the quote shows
     * "----".
     */
    private String calcPositionGreekValue(String greekStr, String cc, JSONObject record) {
        if (TextUtils.isEmpty(cc) || TextUtils.equals("----", greekStr)) {
            return "--";
        }

        String mmlbStr = record.getAsString("112");
        if (TextUtils.isEmpty(mmlbStr)) {
            return "--";
        }
        int t_mmld = PbSTD.StringToValue(mmlbStr) == 0 ? 0 : 1;

        // Any other non-numeric greekStr makes the BigDecimal constructor throw
        // NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(greekStr);
        BigDecimal value = new BigDecimal(cc);
        if (t_mmld != 0) {
            return bigDecimal.multiply(value).negate().toString();
        } else {
            return bigDecimal.multiply(value).toString();
        }
    }

    /**
     * Reapplies the current global option. The default price is auto-filled only when the contract
     * has changed or none was recorded yet, so re-entering the same contract keeps what the user
     * typed.
     */
    private void resetOrderState() {
        PbCodeInfo target = PbGlobalData.getInstance().getCurrentOption();

        if (currentCodeInfo != null) {
            // target is dereferenced without a check, so getCurrentOption must not return null
            // here.
            if (TextUtils.equals(currentCodeInfo.ContractID, target.ContractID)) {
                autoSetInitPrice = false;
            } else {
                autoSetInitPrice = true;
            }
        } else {
            autoSetInitPrice = true;
        }

        // This flag must be set before onCurrentSelectOptionChanged, which runs the initial price
        // fill.
        if (autoSetInitPrice) {
            //标记位，赋初始值时使用
            PbGlobalData.getInstance().setSelectRecordFormKC(true);
        }

        // Resets the open/close marker, the code and the covered flag before the change is
        // applied, so no state from the old contract carries over.
        lastOpenCloseChar = 'V';
        currentCodeStr = "";

        bdFlag = false;
        isAutoRefresh = true;
        onCurrentSelectOptionChanged(target, isAutoRefresh);
        // Direction and price buttons are refreshed only when a default price was applied. On the
        // same contract, the user's choices stay.
        if (autoSetInitPrice) {
            updateOrderDirection();
            updateOrderPriceBtn();
        }
    }

    /**
     * Closes the position in mTradeRecord_PC. When the confirm-before-order setting is off, the
     * order is sent at once. Otherwise a confirm dialog is shown first. mTradeRecord_PC must be
     * set before this is called.
     */
    private void showClosePositionConfirm() {
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            requestWTWithFlag(mTradeRecord_PC, true);
        } else {
            String t_str;
            String t_wtjg = "";

            String optionName = "";
            String optionCode = "";

            char t_MMLB = '0';
            int t_bdFlag = 0;

            t_wtjg = mTradeRecord_PC.mWTPrice;

            if (mTradeRecord_PC.contractName != null)
                optionName = mTradeRecord_PC.contractName;
            else
                optionName = mTradeRecord_PC.mStockCode;

            optionCode = mTradeRecord_PC.mStockCode;

            t_MMLB = mTradeRecord_PC.mMMLB;
            t_bdFlag = mTradeRecord_PC.mBDFlag;


            // Side '1' is labeled as a sell to close. Any other value, including the default '0',
            // is labeled as a buy to close.
            if (t_MMLB == '1') {
                t_str = "卖出平仓";
            } else {
                t_str = "买入平仓";
            }

            if (t_bdFlag == 1) {
                t_str += "(备兑)";
            }

            // One dialog instance is reused. An open one is dismissed and cleared before it is
            // filled again, so content from an earlier prompt does not show through.
            if (confirmDialog != null)
                confirmDialog.dismiss();
            else
                confirmDialog = new PbAlertDialog(getActivity()).builder();

            confirmDialog.clear();
            confirmDialog.setTitle("委托确认")
                    .setCDHint(PbOptionTradeUtils.getWTChaiDanHintMsg(mTradeRecord_PC.mWTSL, getPriceModeChar()))
                    .setOptionInfo(optionName, optionCode, t_wtjg, mTradeRecord_PC.mWTSL, null)
                    .setOptionJYLX(t_str)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认全部平仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            requestWTWithFlag(mTradeRecord_PC, true);
                            // 每次下单，清空备兑选项
                            setInitBDStatus();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                        }
                    }).show();
        }


    }

    /************************撤单**********************************/
    private void showCancelOrderConfirm(int mode, int count) {
        if (count == 0)
            return;

        // 判断有没委托连接，没有提示重连
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String msg = "";
        if (confirmDialog != null)
            confirmDialog.dismiss();
        else
            confirmDialog = new PbAlertDialog(getActivity()).builder();

        confirmDialog.clear();
        msg = String.format("您确认撤销这%s笔委托吗？\n", count);

        confirmDialog.setTitle("撤单确认")
                .setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestBatchCancel(mode);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                })
                .show();
    }

    /**
     * Queues a batch cancel under task id 8888 with a 200 ms delay. A later batch replaces one
     * still waiting in the queue. Mode 100015 cancels all, 100013 only side 0 and 100014 only side
     * 1, all taken from the current cancellable list.
     */
    private void requestBatchCancel(int mode) {
        PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(new PbFrequencyControlUtils.MyTask(8888, () -> {

            JSONArray array = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
            //批量撤单时候需要，将请求序号记录并保存
            if (null == requestCodeList) {
                requestCodeList = new ArrayList<>();
            }
            // The request ids of this batch are kept so that their replies can be matched. The
            // list is cleared first, so ids from an earlier batch never mix in.
            requestCodeList.clear();
            boolean isFinish = true;
            //先从preference获取时间
            long mKJFS_ZDCD_time = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", 10);
            // The pause between requests is the saved setting, defaulting to 10 ms and never below
            // 10, so the requests are spaced out.
            if (mKJFS_ZDCD_time < 10) {
                mKJFS_ZDCD_time = 10;
            }

            if (null != mActivity) {
                mActivity.runOnUiThread(() -> {
                    showBatchCDProgress();
                });
            }

            // The pause runs after every non-null entry, even ones the mode skips. A list of n
            // entries therefore takes at least n×10 ms.
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                if (jsonObject != null) {
                    PbTradeLocalRecord record = buildTradeRecord(jsonObject);
                    // getAsNumber fails when field "112" is missing or not a number.
                    int bsFlag = jsonObject.getAsNumber("112").intValue();
                    int cacerIndex;
                    if (mode == 100015) {
                        // 全部撤单
                        cacerIndex = PbJYDataManager.getInstance().Request_WTCD(-1, countStep, initialPageId, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);
                        requestCodeList.add(cacerIndex);
                        isFinish = false;
                        PbLog.d("PbQQTradeOrderFragment", "send all batch cd request:" + cacerIndex);

                    } else if (mode == 100013) {
                        // 撤买单
                        if (bsFlag == 0) {
                            cacerIndex = PbJYDataManager.getInstance().Request_WTCD(-1, countStep, initialPageId, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);
                            requestCodeList.add(cacerIndex);
                            isFinish = false;
                            PbLog.d("PbQQTradeOrderFragment", "send buy batch cd request:" + cacerIndex);
                        }
                    } else if (mode == 100014) {
                        // 撤卖单
                        if (bsFlag == 1) {
                            cacerIndex = PbJYDataManager.getInstance().Request_WTCD(-1, countStep, initialPageId, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);
                            requestCodeList.add(cacerIndex);
                            isFinish = false;
                            PbLog.d("PbQQTradeOrderFragment", "send sell batch cd request:" + cacerIndex);
                        }
                    }
                    try {
                        Thread.sleep(mKJFS_ZDCD_time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The progress dialog is closed here only when nothing was sent. Once any request goes
            // out, isFinish stays false and the progress stays open.
            if (isFinish) {
                if (null != mActivity) {
                    mActivity.runOnUiThread(() -> {
                        dissmissProgress();
                    });
                }
            }
        }, 200, false));
    }

    /**
     * Maps a cancellable order record to the fields Request_WTCD needs. The quantity left is the
     * ordered amount minus the filled amount.
     */
    private PbTradeLocalRecord buildTradeRecord(JSONObject jsonObject) {

        PbTradeLocalRecord record = new PbTradeLocalRecord();

        jsonObject.getAsString("65");
        record.mStockCode = jsonObject.getAsString("63");
        record.mMarketCode = jsonObject.getAsString("54");
        StringBuffer pMarket = new StringBuffer();
        StringBuffer pCode = new StringBuffer();

        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(record.mMarketCode, record.mStockCode, pMarket, pCode);
        String t_code = pCode.toString();
        // The name shows the quote-side code when one can be mapped. Otherwise it falls back to
        // field "64", or to "".
        if (!t_code.isEmpty())
        {
            record.mStockMC = t_code;
        } else {
            t_code = jsonObject.getAsString("64");
            if (TextUtils.isEmpty(t_code))
                record.mStockMC = "";
            else
                record.mStockMC = t_code;
        }

        record.mWTBH = jsonObject.getAsString("65");
        record.mWTSHJ = jsonObject.getAsString("160");
        record.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(record.mMarketCode, "");
        record.mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(record.mMarketCode);
        record.mXDXW = jsonObject.getAsString("162");

        record.mWTZT = jsonObject.getAsString("156");
        record.mWTZTMC = jsonObject.getAsString("157");
        record.mBiaodiCode = jsonObject.getAsString("121");
        record.mBiaodiMC = jsonObject.getAsString("122");
        record.mWTPrice = String.valueOf(OptionStockUtils.getPrice(jsonObject));
        record.mKZZD = jsonObject.getAsString("44");

        String t_totalsl = jsonObject.getAsString("130");
        String t_chengjiaosl = jsonObject.getAsString("113");

        // A missing or empty quantity counts as 0. For example, 10 ordered with 3 filled gives a
        // remaining quantity of 7.
        if (t_totalsl == null)
            t_totalsl = "0";
        else {
            if (t_totalsl.length() == 0)
                t_totalsl = "0";
        }
        if (t_chengjiaosl == null)
            t_chengjiaosl = "0";
        else {
            if (t_chengjiaosl.length() == 0)
                t_chengjiaosl = "0";
        }

        int t_ksl = (int) PbSTD.StringToValue(t_totalsl);
        int t_kcjsl = (int) PbSTD.StringToValue(t_chengjiaosl);
        int t_wtsl = t_ksl - t_kcjsl;
        record.mWTSL = String.valueOf(t_wtsl);
        return record;
    }

    /**
     * Cancels one order by its index in the cancellable list. An index past the end or a null
     * entry is ignored. The request id is stored in countOptions[12].
     */
    private void showCancelSingleConfirm(int position) {

        // 判断有没委托连接，没有提示重连
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONArray array = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (position >= array.size())
            return;
        JSONObject jsonObject = (JSONObject) array.get(position);
        if (jsonObject == null)
            return;
        PbTradeLocalRecord record = buildTradeRecord(jsonObject);

        if (confirmDialog != null)
            confirmDialog.dismiss();
        else
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        confirmDialog.clear();
        //判断直接撤单还是弹出确认再撤单
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            //不弹出确认框直接撤单
            countOptions[12] = PbJYDataManager.getInstance().Request_WTCD(-1, countStep, initialPageId, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);
            showProgress(0, false);
        } else {

            ArrayList<String> itemList = new ArrayList<>();
            itemList.add("委托编号:");
            itemList.add(record.mWTBH);
            itemList.add("委托日期:");
            // The order date row is always left blank.
            itemList.add("");
            itemList.add("委托状态:");
            itemList.add(record.mWTZTMC);
            itemList.add("合约名称:");
            itemList.add(record.mStockMC);
            itemList.add("委托价格:");
            itemList.add(record.mWTPrice);
            itemList.add("撤单数量:");
            itemList.add(record.mWTSL);

            confirmDialog.setTitle("撤单确认")
                    .setSelfDefinedTenTxt(itemList)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", (v) -> {
                        countOptions[12] = PbJYDataManager.getInstance().Request_WTCD(-1, countStep, initialPageId, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, record.mKZZD);
                        // The custom text is reset after the request is sent, so the reused dialog
                        // starts clean the next time it is filled.
                        confirmDialog.reSetSelfDefinedTenTxt();
                        showProgress(0, false);
                    })
                    .setNegativeButton("取消", (v) -> {


                    }).show();


        }
    }

}
