package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.PbKJFSManager;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionFragmentBridgeInter;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, ReferenceHandlerInterface, ProfitCheckManager.AfterCheck, PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge, PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {

    private static final int                            CHECK_MODE_QUERY        = 3;

    View                                                headerView;
    View                                                contentView;

    private EditText                                    priceEdit;

    private View                                        bdRowFirst;
    private View                                        bdRowSecond;
    private View                                        batchButton;
    private View                                        bdRowFourth;
    private View                                        bdRowFifth;
    private View                                        bdRowSixth;
    private View                                        bdRowSeventh;
    private View                                        bdRowEighth;
    private View                                        bdRowNinth;

    private PbAutoScaleTextView                         autoScaleText;
    private TextView                                    downMinText;
    private TextView                                    behindOptionText;

    // 当前股票
    private PbStockRecord                               currentStockRecord      = null;

    public PbTradeLocalRecord                           mTradeRecord_PC;
    public PbTradeLocalRecord                           mTradeRecord_KC;

    private boolean                                     bdFlag                  = false;

    private PbAlertDialog                               confirmDialog;

    private int                                         countStep;
    private int                                         initialPageId;

    private Timer                                       hqRefreshTimer          = null;
    private Timer                                       countdownTimer          = null;

    private float                                       currentPrice;
    private float                                       priceStep               = 0.0001f;

    private int                                         bdCode                  = 106;

    private int                                         selectedPriceIndex      = -1;
    private boolean                                     chaoYiFlag              = false;

    int                                                 selectedTabIndex        = 0;

    /**
     * 根据持仓数据填充快捷反手的平仓、开仓委托记录，并发起价格检查
     * @param checkResult
     */
    private void fillTradeRecords(JSONObject checkResult) {
        // Stop before touching either record when the trade channel is down, so no half-filled
        // close/open pair is left behind.
        if(!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false))
        {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reset to the default mode and re-enable every order row unless the bdFlag is set and
        // bdCode is already 102; in that case the rows keep their current enabled state and the
        // totals are not recomputed.
        if (!(this.bdFlag && this.bdCode == 102)) {
            this.bdCode = 106;
            this.bdRowFirst.setEnabled(true);
            this.bdRowFourth.setEnabled(true);
            this.batchButton.setEnabled(true);
            this.bdRowSecond.setEnabled(true);
            this.bdRowFifth.setEnabled(true);
            this.bdRowSixth.setEnabled(true);
            this.bdRowSeventh.setEnabled(true);
            this.bdRowEighth.setEnabled(true);
            this.bdRowNinth.setEnabled(true);
            this.updateTotals();
        }

        // A null checkResult only refreshes the rows; both trade records keep their previous
        // contents and no price check starts.
        if (checkResult != null) {
            // Both records are cleared first so no field from an earlier reversal carries into
            // this pair.
            this.mTradeRecord_PC.clear();
            this.mTradeRecord_KC.clear();

            String afterTriggerMarkStr = checkResult.getAsString("125");
            // A missing or empty field 125 counts as '0', so mBDFlag is 0 unless the field's first
            // character is exactly '1'.
            char afterTriggerMarkChar = (TextUtils.isEmpty(afterTriggerMarkStr) ? '0' : afterTriggerMarkStr.charAt(0));
            boolean bAfterTrigger = (afterTriggerMarkChar == '1') ? true : false;
            if (bAfterTrigger) {
                mTradeRecord_PC.mBDFlag = 1;
            } else {
                mTradeRecord_PC.mBDFlag = 0;
            }

            // 交易数据
            String exchangeContractName = checkResult.getAsString("64");
            String exchangeContractID = checkResult.getAsString("63");
            String jyMarketCode = checkResult.getAsString("54");
            String volume = getAvailableVolume(checkResult);
            String jyHyDm = checkResult.getAsString("63");
            String jyMarketCode2 = checkResult.getAsString("54");

            this.mTradeRecord_KC.mMarketCode = jyMarketCode;
            this.mTradeRecord_PC.mMarketCode = jyMarketCode;
            this.mTradeRecord_KC.mStockCode = exchangeContractID;
            this.mTradeRecord_PC.mStockCode = exchangeContractID;

            //平仓买卖类别取反操作
            if (checkResult.getAsString("112").charAt(0) == '0') {
                this.mTradeRecord_PC.mMMLB = '1';
            } else {
                this.mTradeRecord_PC.mMMLB = '0';
            }
            // The open side always equals the close side; since mMMLB was just set to '0' or '1',
            // exactly one branch applies.
            if (this.mTradeRecord_PC.mMMLB =='0')
            {
                this.mTradeRecord_KC.mMMLB = '0';
            }
            else if(this.mTradeRecord_PC.mMMLB =='1')
            {
                this.mTradeRecord_KC.mMMLB = '1';
            }

            // The HQ market is derived from the trade market and contract code, so stockRecord2 is
            // quoted for the same contract the records name.
            int hqMarket = PbTradeData.GetHQMarketFromTradeMarket(jyMarketCode2, jyHyDm);
            PbStockRecord stockRecord2 = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord2, (short) hqMarket, jyHyDm, false);

            // Both prices use the same default reversal price mode, with isQuanPing false, so the
            // reversal's own over-price setting applies.
            int defaultKJFSMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QQ", 0);
            String WTPC = getOrderPriceByMode(defaultKJFSMode, stockRecord2, mTradeRecord_PC.mMMLB, false);
            String WTKC = getOrderPriceByMode(defaultKJFSMode, stockRecord2, mTradeRecord_KC.mMMLB, false);
            mTradeRecord_PC.mWTPrice = WTPC;
            mTradeRecord_KC.mWTPrice = WTKC;
            // Close and open use the same available volume, so the position is flattened and then
            // opened the same size in the opposite direction.
            mTradeRecord_PC.mWTSL = volume; //委托数量
            mTradeRecord_KC.mWTSL = volume; //委托数量
            // mKPBZ '1' marks the close leg and '0' the open leg.
            mTradeRecord_PC.mKPBZ = '1';
            mTradeRecord_KC.mKPBZ = '0';

            String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(jyMarketCode2, "");
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(jyMarketCode2);

            //平仓
            mTradeRecord_PC.mGDZH = gdzh; //股东账号
            mTradeRecord_PC.mXWH = xwh;
            mTradeRecord_PC.mSJType = '0';
            mTradeRecord_PC.contractName = exchangeContractName;

            //开仓
            mTradeRecord_KC.mGDZH = gdzh;
            mTradeRecord_KC.mXWH = xwh;
            mTradeRecord_KC.mSJType = '0';
            mTradeRecord_KC.contractName = exchangeContractName;

            // Only the close leg is sent to the profit check; the open leg is ordered later
            // together with it.
            ProfitCheckManager.PbTradeInfo wtInfo = ProfitCheckManager.getInstance().createTradeInfo();
            wtInfo.wtVolume = mTradeRecord_PC.mWTSL;
            wtInfo.averagePrice = this.getAveragePriceText();
            wtInfo.wtPrice = mTradeRecord_PC.mWTPrice;
            wtInfo.BDFlag = mTradeRecord_PC.mBDFlag;
            wtInfo.KPBZ = mTradeRecord_PC.mKPBZ;
            wtInfo.MMLB = mTradeRecord_PC.mMMLB;
            wtInfo.sjType = mTradeRecord_PC.mSJType;

            // Set before the check starts, so the callback sees tab index 2.
            this.selectedTabIndex = 2;

            startPriceCheck2(wtInfo);
        }
    }

    /**
     * 功能描述：弹出快捷反手提示框
     */
    private void showKjfsConfirmDialog(){
        String contractName;
        if (mTradeRecord_PC.contractName != null) {
            contractName = mTradeRecord_PC.contractName;
        } else {
            contractName = mTradeRecord_PC.mStockCode;
        }
        // The result of this lookup is not used; the colour is chosen by the branches below.
        PbThemeManager.getInstance().getColorById("c_1_6");
        String priceText;
        int color;
        if (mTradeRecord_PC.mMMLB == '1') {
            priceText = "卖出平仓";
            color = PbThemeManager.getInstance().getColorById("c_1_3");
        } else {
            priceText = "买入平仓";
            color = PbThemeManager.getInstance().getColorById("c_1_2");
        }

        String priceTextKC = "";

        // The open leg's branch runs last, so when it matches it replaces the close leg's colour;
        // both labels end up in the open side's colour.
        if (mTradeRecord_KC.mMMLB == '0') {
            priceTextKC = "买入开仓";
            color = PbThemeManager.getInstance().getColorById("c_1_2");
        } else if (mTradeRecord_KC.mMMLB == '1') {
            priceTextKC = "卖出开仓";
            color = PbThemeManager.getInstance().getColorById("c_1_3");
        }

        // One dialog instance is reused: an existing one is dismissed and cleared rather than
        // rebuilt.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }

        confirmDialog.clear();

        int cid = PbJYDataManager.getInstance().getCurrentCid();

        // Setting true (the default) shows the confirmation first; false sends both legs right
        // away.
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            // 直接下单
            PbKJFSManager.getInstance().startKjFs(countStep, initialPageId,
            mTradeRecord_PC,  mTradeRecord_KC,
            cid, mBaseHandler);
        } else {
            // 展示确认框
            int pinshu = PbOptionTradeUtils.getCdNum(this.getPriceModeChar());
            String message = null;
            // pinshu is the per-order split size for the price mode; 0 means no split and leaves
            // the hint null.
            if (0 != pinshu) {
                int number = PbSTD.StringToInt(mTradeRecord_PC.mWTSL);
                int quotient = 0;
                int remainder = 0;
                // Split example: 25 lots with pinshu 10 gives quotient 2 and remainder 5, so 3
                // orders: two of 10 and one of 5.
                quotient = number / pinshu;
                remainder = number % pinshu;
                if (0 != remainder && 0 != quotient) {
                    message = String.format("平仓和开仓将各拆分为%d笔委托,前%d笔每笔%d张,最后一笔%d张", (quotient+1), quotient, pinshu, remainder);
                } else {
                    // Fewer lots than one split size become a single order of all of them. When
                    // remainder is 0 the message reports quotient orders of pinshu lots each; for
                    // example 20 with 10 gives 2 orders of 10.
                    if (0 == quotient) {
                        pinshu = number; //不够一笔,全部一次委托
                        quotient = 1;
                    }
                    message = String.format("平仓和开仓将各拆分为%d笔委托,每笔%d张", quotient, pinshu);
                }
            }
            confirmDialog.setTitle("委托确认").setCDHint(message)
                    .setOptionInfo(contractName,
                            mTradeRecord_PC.mStockCode, mTradeRecord_PC.mWTPrice,
                            mTradeRecord_PC.mWTSL,null)
                    .setOptionJYLX(priceText, color)
                    .setKJFS()
                    .setOptionInfo_fs(contractName,
                            mTradeRecord_KC.mStockCode,mTradeRecord_KC.mWTPrice,
                            mTradeRecord_KC.mWTSL)
                    .setOptionJYLX_fs(priceTextKC, color)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认快捷反手", v -> PbKJFSManager.getInstance().startKjFs(countStep, initialPageId,
                            mTradeRecord_PC,  mTradeRecord_KC,
                            cid, mBaseHandler))
                    .setNegativeButton("取消", v -> {
                    }).show();
        }
    }

    private void cancelCountdownTimer()
    {
        if(countdownTimer != null)
        {
            countdownTimer.cancel();
        }
        // Nulling the field after cancel lets a new timer be created later and makes repeated
        // calls harmless.
        countdownTimer = null;
    }

    private void cancelRefreshTimer()
    {
        if(hqRefreshTimer != null)
        {
            hqRefreshTimer.cancel();
        }
        // Same pattern as the countdown timer: cancel if present, then drop the reference.
        hqRefreshTimer = null;
    }

    /**
     * Maps a price mode to a quote field: mode 0 follows the side (72 for MMLB '1', otherwise 73)
     * and may add one over-price step, mode 1 uses field 5, mode 2 takes the sides swapped from
     * mode 0, and modes 3 and 4 use fields 70 and 71. Any other mode returns an empty string.
     */
    private String getOrderPriceByMode(int mode, PbStockRecord stockRecord2,char MMLB ,boolean isQuanPing) {
        String buyText = "";
        switch (mode) {
            case 0:
            {
                boolean isChaoYi;
                if(isQuanPing)
                {
                    // Full-close and reversal each have their own over-price setting; both default
                    // to off.
                    isChaoYi =PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QQ", false);
                }
                else {
                    isChaoYi =PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QQ", false);
                }
                if (MMLB == '1') {
                    buyText = PbViewTools.getStringByFieldID(stockRecord2, 72);
                    if(isChaoYi)
                    {
                        // The step moves the price in the direction given by the boolean flag,
                        // using this.priceStep and the current decimal count.
                        buyText =PbViewTools.getPriceByStep(buyText,this.priceStep ,false,getPriceDecimal()) ;
                    }
                } else {
                    buyText = PbViewTools.getStringByFieldID(stockRecord2, 73);
                    if(isChaoYi)
                    {
                        buyText =PbViewTools.getPriceByStep(buyText, this.priceStep ,true,getPriceDecimal()) ;
                    }
                }
                break;
            }
            case 1:
                buyText = PbViewTools.getStringByFieldID(stockRecord2, 5);
                break;
            case 2:
                if (MMLB == '1') {
                    buyText = PbViewTools.getStringByFieldID(stockRecord2, 73);
                } else {
                    buyText = PbViewTools.getStringByFieldID(stockRecord2, 72);
                }
                break;
            case 3:
                buyText = PbViewTools.getStringByFieldID(stockRecord2, 70);
                break;
            case 4:
                buyText = PbViewTools.getStringByFieldID(stockRecord2, 71);
                break;
            default:
                break;
        }
        return buyText;
    }

    private String getStepPrice(char ischaoyi,Boolean MMLB) {

        String price = "";
        if(currentStockRecord == null)
        {
            return "";
        }
        // Three paths: with a preset price chosen and no over-price, the quote is read directly;
        // with over-price on, the quote is moved one step; otherwise the typed price is used.
        if(this.selectedPriceIndex!=-1&&(!chaoYiFlag))
        {
            int index = this.selectedPriceIndex;
            switch (index)
            {
                case 0:
                case 2:
                    // The result of this read is discarded.
                    this.priceEdit.getText().toString();
                    if(MMLB)
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        // If the chosen side's quote is empty, fall back to the other side so that
                        // a one-sided book still yields a price.
                        if(price.isEmpty())
                        {
                            price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        }
                        break;
                    }
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                    if(price.isEmpty())
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    }
                    break;
                case 1:
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                    if(price.isEmpty())
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    }
                    break;
                case 3:
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 70);
                    break;
                case 4:
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 71);
                    break;
                // Indexes 5 to 7 leave price empty.
                case 5:
                case 6:
                case 7:
                    break;
                default:
                    break;
            }
        }else if(chaoYiFlag)
        {
            // Under over-price, indexes other than 0, 1 and 2 leave price empty.
            if(this.selectedPriceIndex != 0 && this.selectedPriceIndex != 2)
            {
                if(this.selectedPriceIndex == 1)
                {
                    String nowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                    if(nowPrice.isEmpty())
                    {
                        nowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    }
                    if(MMLB)
                    {
                        price =PbViewTools.getPriceByStep(nowPrice, this.priceStep ,true,getPriceDecimal()) ;
                    }else {
                        price =PbViewTools.getPriceByStep(nowPrice, this.priceStep ,false,getPriceDecimal()) ;
                    }
                }
            }else if(MMLB)
            {
                String basePrice = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                price =PbViewTools.getPriceByStep(basePrice.isEmpty() ? PbViewTools.getStringByFieldID(currentStockRecord, 72)
                        : basePrice, this.priceStep ,true,getPriceDecimal()) ;
            }else {
                String basePrice = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                price =PbViewTools.getPriceByStep(basePrice.isEmpty() ? PbViewTools.getStringByFieldID(currentStockRecord, 73)
                        : basePrice, this.priceStep ,false,getPriceDecimal()) ;
            }
        }
        else {
            //本地更新 price
            price = this.priceEdit.getText().toString();
        }

        return price;
    }

    private String getOrderPrice(char ischaoyi) {
        String price = "";
        if(currentStockRecord == null)
        {
            return "";
        }
        // Index -1 means no preset is chosen; without over-price the typed price is returned as
        // is.
        if(selectedPriceIndex == -1 || chaoYiFlag)
        {
            if(chaoYiFlag)
            {
                if(selectedPriceIndex == 0)
                {
                    if(ischaoyi == '1')
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        // A missing quote returns "----" before stepping, so the step is never
                        // applied to a placeholder.
                        if(price == null || price.isEmpty() || price.equalsIgnoreCase("----"))
                        {
                            return "----";
                        }
                        price =PbViewTools.getPriceByStep(price, this.priceStep ,false,getPriceDecimal()) ;
                    }else {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        if(price == null || price.isEmpty() || price.equalsIgnoreCase("----"))
                        {
                            return "----";
                        }
                        price =PbViewTools.getPriceByStep(price, this.priceStep ,true,getPriceDecimal()) ;
                    }
                }else if(selectedPriceIndex == 1)
                {
                    if(ischaoyi == '1')
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                        if(price == null || price.isEmpty()|| price.equalsIgnoreCase("----"))
                        {
                            return "----";
                        }
                        price =PbViewTools.getPriceByStep(price, this.priceStep ,false,getPriceDecimal()) ;
                    }else {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                        if(price == null || price.isEmpty() || price.equalsIgnoreCase("----"))
                        {
                            return "----";
                        }
                        price =PbViewTools.getPriceByStep(price, this.priceStep ,true,getPriceDecimal()) ;
                    }
                }else if(selectedPriceIndex == 2)
                {
                    if(ischaoyi == '1')
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        if(price == null  || price.isEmpty() || price.equalsIgnoreCase("----"))
                        {
                            return "----";
                        }
                        price =PbViewTools.getPriceByStep(price, this.priceStep ,false,getPriceDecimal()) ;
                    }else {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        if(price == null  || price.isEmpty() || price.equalsIgnoreCase("----"))
                        {
                            return "----";
                        }
                        price =PbViewTools.getPriceByStep(price, this.priceStep ,true,getPriceDecimal()) ;
                    }
                }
            }else {
                price = priceEdit.getText().toString();
            }

        }else {
            // Without over-price, a preset returns the raw quote, and any index outside 0 to 4
            // returns the market-price label string.
            switch (selectedPriceIndex)
            {
                case 0:
                    if(ischaoyi == '1')
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                    }else {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    }
                    break;
                case 1:
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                    break;
                case 2:
                    if(ischaoyi == '1')
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    }else {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                    }
                    break;
                case 3:
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 70);
                    break;
                case 4:
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 71);
                    break;
                default:
                    price=  mActivity.getApplicationContext().getResources().getString(R.string.IDS_QQ_ShiJia);
                    break;
            }
        }
        return price;
    }

    private void refreshPriceLimitAndStep()
    {
        // Price and step are reset before the lookup, so a missing record, missing list or no
        // match leaves them at 0 and 0.0001.
        this.currentPrice = 0;
        this.priceStep = 0.0001f;
        if (this.currentStockRecord == null) {
            return;
        }
        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(this.currentStockRecord.MarketID, currentStockRecord.GroupFlag);
        // The step list's "data" entry is cast to a JSONArray; if it is present with another type,
        // this cast throws.
        JSONArray dataArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        if (dataArray == null || this.currentStockRecord.HQRecord == null) {
            return;
        }
        int len = dataArray.size();
        for (int i = 0; i < len; i++) {
            JSONObject infoByCode = (JSONObject) dataArray.get(i);
            String scdm = infoByCode.getAsString("54");
            String hydm = infoByCode.getAsString("63");
            // A row matches on its 1001 field against the quote contract ID, or its 63 field
            // against the exchange contract ID, and in both cases its 54 field must equal the
            // trade market. These fields are dereferenced without null checks, so a row lacking
            // 1001, 63 or 54 throws.
            if ((infoByCode.getAsString("1001").equalsIgnoreCase(this.currentStockRecord.HQRecord.ContractID)
                    || hydm.equalsIgnoreCase(this.currentStockRecord.ExchContractID))
                    && scdm.equalsIgnoreCase(marketCode)) {
                this.currentPrice = PbSTD.StringToValue(infoByCode.getAsString("280"));
                this.priceStep = PbSTD.StringToValue(infoByCode.getAsString("245"));
                // Builds a format such as "%.4f" from the decimal count, so with 4 decimals a step
                // of 0.0001 shows as "0.0001".
                String def = String.format("%%.%df", getPriceDecimal());
                this.downMinText.setText(String.format(def, priceStep));
                this.behindOptionText.setText(String.format(def, priceStep));
                // Only the first matching row is used.
                return;
            }
        }
    }

    /**
     * Same lookup as refreshPriceLimitAndStep, but only the step is refreshed and currentPrice is
     * left untouched.
     */
    private void refreshStepFromDealedList()
    {
        this.priceStep = 0.0001f;
        if (this.currentStockRecord == null) {
            return;
        }
        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(this.currentStockRecord.MarketID, currentStockRecord.GroupFlag);
        JSONArray dataArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        if (dataArray == null || this.currentStockRecord.HQRecord == null) {
            return;
        }
        int len = dataArray.size();
        for (int i = 0; i < len; i++) {
            JSONObject infoByCode = (JSONObject) dataArray.get(i);
            String scdm = infoByCode.getAsString("54");
            String hydm = infoByCode.getAsString("63");
            if ((infoByCode.getAsString("1001").equalsIgnoreCase(this.currentStockRecord.HQRecord.ContractID)
                    || hydm.equalsIgnoreCase(this.currentStockRecord.ExchContractID))
                    && scdm.equalsIgnoreCase(marketCode)) {
                this.priceStep = PbSTD.StringToValue(infoByCode.getAsString("245"));
                String def = String.format("%%.%df", getPriceDecimal());
                this.downMinText.setText(String.format(def, priceStep));
                this.behindOptionText.setText(String.format(def, priceStep));
                return;
            }
        }
    }
}
