package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionFragmentBridgeInter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;

public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener,
        ReferenceHandlerInterface,
        ProfitCheckManager.AfterCheck,
        PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge,
        PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {

    private static final int KEY_STYLE_ONE = 1;
    private static final int STAGE_SELL_CHECK = 2;
    private static final int CHECK_MODE_QUERY = 3;

    View mRootView, mContentView, mHeadView;

    private TextView mPrice, mAll;
    private View mPriceTypeLayout;
    private EditText mPriceTxt, mCountTxt;                        //价格    数量
    private View keyBtn1, keyBtn2;
    private CheckBox mBDStatus;

    // 下单按钮
    private View mOrderBtn1, mOrderBtn2, mOrderBtn3, mOrderBtn4;
    private View mBuy2OpenBtn, mSell2PingBtn, mBuy3OpenBtn, mSell3OpenBtn, mPing3Btn;

    private TextView mPriceTypeEtxt;

    private PbQQCodePriceKeyBoard mPriceKeyBoard;      //键盘

    private View mBSFlagBtn;
    private View mRightNextLayout;
    private ImageView mRightArrowBtn, mLeftArrowBtn;
    private char mOrderBuySell;

    private TextView mBuy1, mBuy2,
            mBuy3, mBuy4,
            mSell4, mSell5, mLastTxt1,
            mLastTxt2, mLastTxt3;

    private char mLastBuySell;
    private char mLastOpenClose2;

    private PbQqSJPopWindow mPriceTypePopUp;       //价格窗口

    private PbOptionRequestUtils mRequestUtils;
    private String mCurCodeStr;
    private ArrayList<PbCodeInfo> mOptionList;
    private PbAutoScaleTextView mInstrumentExText;

    private boolean autoSetInitPrice = true;
    private boolean mAutoRefresh = true;

    private PbCodeInfo mCurOptionInfo = null;
    private PbStockRecord mMyOptionRecord = null;
    private PbStockRecord mOptionBaseRecord = null;

    public boolean mbFok = false;    //是否是fok类型
    private boolean mBDChecked = false;
    private float mFStep = 0.0001F;       //股票的价格步长
    private int mAddSubStep = 1;     // 加减数量步长
    // 2:上海市场, 3:深圳市场
    private int mDecimal = 2;
    private int mCurOptionIndex = 0;
    private PbStockRecord mFirstSubRecord = null;
    private PbStockRecord mSecondSubRecord = null;
    private int mORTradeCode = 106;
    /** 委托价格类型*/
    private int mKjbjModeSH = -1;
    private boolean mChaoYiFlag = false; // 超出标志，为YES则价格输入框末尾加超,为NO则末尾去掉超
    private int[] mOrderButtonCodes = {100, 101, 102, 103};
    private int[] mOrderMode = null;
    private String mHqSubscribeType = "2";

    /**
     * 订单参数DefaultOrderCount_QQ，DefaultOrderCount_AddNum_QQ
     * DefaultOrderMode_QQ,DefaultOrderMode_CHAOYI_QQ
     */
    public void setInitPriceAndVolume() {
        mKjbjModeSH = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderMode_QQ", 0);
        mChaoYiFlag = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);

        mPrice.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1)));
        mAll.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1)));
        // The saved mode is used directly as an index into sKjbjTypesSH, so a stored value outside
        // that array's range throws here; the default 0 selects its first entry.
        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[mKjbjModeSH]);
        updateOrderPriceBtn();

        int count = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderCount_QQ", 1);
        mCountTxt.setText(String.valueOf(count));
    }

    /**
     * Steps the current option within mOptionList; bBack moves toward index 0. At either end
     * nothing changes, so no state is reset and no subscription is sent.
     */
    private void moveOption(boolean bBack) {
        boolean moved = false;
        if (bBack) {
            if (mCurOptionIndex > 0) {
                mCurOptionIndex--;
                moved = true;
            }
        } else {
            if (mCurOptionIndex < 0 || mCurOptionIndex >= mOptionList.size() - 1)
                return;
            mCurOptionIndex++;
            moved = true;
        }

        // A move resets per-contract trading state before reloading data: trade code back to 106,
        // all order buttons enabled except the closing one, and auto price filling turned back on.
        // updateOptionData must run before subscribeHq so the subscription uses the new contract
        // and its underlying record.
        if (moved) {
            PbCodeInfo info = mOptionList.get(mCurOptionIndex);
            PbGlobalData.getInstance().setCurrentOption(info);
            mORTradeCode = 106;
            mOrderBtn1.setEnabled(true);
            mOrderBtn4.setEnabled(true);
            mOrderBtn3.setEnabled(true);
            mOrderBtn2.setEnabled(true);
            mBuy2OpenBtn.setEnabled(true);
            mSell2PingBtn.setEnabled(true);
            mBuy3OpenBtn.setEnabled(true);
            mSell3OpenBtn.setEnabled(true);
            mPing3Btn.setEnabled(false);
            autoSetInitPrice = true;
            mLastOpenClose2 = 'V';

            mCurCodeStr = "";
            mAutoRefresh = true;
            mBDChecked = false;

            updateOptionData(false);
            // 设置买卖flag
            updateOrderDirection();
            updateHQView("", true, false);

            subscribeHq();
            onCurrentOptionChanged();
        }
    }

    /**
     * 订阅行情
     */
    private void subscribeHq() {
        if (mRequestUtils != null) {
            mRequestUtils.hqSubscribe(mCurOptionInfo, mFirstSubRecord,
                    mSecondSubRecord, mOptionBaseRecord, mHqSubscribeType);
        }
    }

    /**
     * 订阅表格行情
     */
    private void subscribeHqList(ArrayList<PbStockRecord> list) {
        if (mRequestUtils != null) {
            mRequestUtils.hqSubscribe(list, 1);
        }
    }


    /**
     * Rounds to the nearest pixel, e.g. 10dp at density 1.5 gives 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rounds to the nearest dp, e.g. 16px at density 1.5 gives 11.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Takes a one-shot code set for the option page in preference to the global current option,
     * then clears it so it is used only once. The option record is replaced only when quote data
     * exists, and the underlying record only when the option carries OptionRecord; otherwise the
     * previous records stay in place.
     */
    public void updateOptionData(boolean isXTLOpt) {
        mCurOptionInfo = PbGlobalData.getInstance()
                .getCurrentCodeinfoForOption();
        if (mCurOptionInfo == null) {
            mCurOptionInfo = PbGlobalData.getInstance().getCurrentOption();
        } else {
            PbGlobalData.getInstance().setCurrentCodeinfoForOption(null);
        }
        if (mCurOptionInfo != null) {
            PbStockRecord myOption = new PbStockRecord();

            if (PbHQDataManager
                    .getInstance()
                    .getHQData_QQ()
                    .getData(myOption, mCurOptionInfo.MarketID,
                            mCurOptionInfo.ContractID, false)) {
                mMyOptionRecord = myOption;
                PbStockRecord optionBase = new PbStockRecord();
                if (mMyOptionRecord.OptionRecord != null) {
                    if (PbHQDataManager
                            .getInstance()
                            .getHQData_Other()
                            .getData(optionBase,
                                    mMyOptionRecord.OptionRecord.StockMarket,
                                    mMyOptionRecord.OptionRecord.StockCode,
                                    true)) {
                        mOptionBaseRecord = optionBase;
                    }
                }
            }
        }

        // isXTLOpt skips the list reload, view reset, delayed request and order state reset,
        // leaving only the records refreshed.
        if (!isXTLOpt) {
            reloadOptionList();
            resetOptionViews();

            scheduleKmslRequest(100);
            mBDChecked = false;
            mBDStatus.setChecked(false);
            mORTradeCode = 106;
        }
    }


    public void setPriceEditContent(String content) {
        if (null != mMyOptionRecord) {
            // Markets 1021 and 1091 use the SZ label and mode tables (mDecimal 3); every other
            // market uses the SH tables (mDecimal 2). With no record loaded the previous mDecimal
            // is kept.
            if (mMyOptionRecord.MarketID == 1021
                    || mMyOptionRecord.MarketID == 1091) {
                mDecimal = 3;
            } else {
                mDecimal = 2;
            }
        }
        // 是否是报价类型 非委托价格类型
        if (mDecimal == 3) {
            int iResult = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, content);
            // Text not found in the label table, or empty text, means a typed limit price,
            // recorded as mode -1.
            if (content.isEmpty() || iResult < 0) {
                mKjbjModeSH = -1;
            } else {
                mKjbjModeSH = PbQqSJPopWindow.sKjbjModeSZ[iResult];
            }
        } else {
            int iResult = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, content);
            if (content.isEmpty() || iResult < 0) {
                mKjbjModeSH = -1;
            } else {
                mKjbjModeSH = PbQqSJPopWindow.sKjbjModeSH[iResult];
            }
        }
        // With the over-limit flag on, the price text is rebuilt from the current mode's label:
        // its last character is dropped and the IDS_ChaoYi suffix appended. This indexes
        // sKjbjTypesSH by mKjbjModeSH, so a mode of -1 here throws.
        if (mChaoYiFlag) {
            String sPrice = PbQqSJPopWindow.sKjbjTypesSH[mKjbjModeSH];
            content = sPrice.substring(0, sPrice.length() - 1)+ getResources().getString(R.string.IDS_ChaoYi);
        }
        mPriceTxt.setText(content);
        // Modes -1, 0, 1 and 2, or any over-limit price, count as limit-type prices and keep FOK
        // and the step buttons enabled; any other mode is a market-type price, which forces FOK
        // off and disables the step buttons.
        if (mKjbjModeSH == -1 || mKjbjModeSH == 0 || mKjbjModeSH == 1
                || mKjbjModeSH == 2 || mChaoYiFlag) {
            mPriceTypeEtxt.setText(mActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
            if (mPriceTypePopUp != null) {
                mPriceTypePopUp.setCurrentSelected(0);
                if (mPriceTypePopUp.isShowing()) {
                    mPriceTypePopUp.dismiss();
                }
            }
            if (mPriceKeyBoard != null) {
                mPriceKeyBoard.setFoKEnabled(true);
            }
            keyBtn1.setEnabled(true);
            keyBtn2.setEnabled(true);
        } else {
            mPriceTypeEtxt.setText(mActivity.getResources().getString(R.string.IDS_QQ_ShiJia));
            mbFok = false;
            setFokVisible(mbFok);
            if (mPriceKeyBoard != null) {
                mPriceKeyBoard.setFoKEnabled(false);
            }

            keyBtn1.setEnabled(false);
            keyBtn2.setEnabled(false);

        }
    }


    /**
     * Fills every order button's price label for the current price mode. Mode 0 puts the ask price
     * (field 73) on buy-side buttons and the bid (field 72) on sell-side ones; mode 2 swaps them;
     * mode 1 shows the last price (field 5) everywhere; any other mode shows getOrderPrice's
     * result.
     */
    public void updateOrderPriceBtn() {
        if (mMyOptionRecord != null) {
            String price = getOrderPrice(mOrderBuySell);
            PbStockRecord updateOption = mMyOptionRecord;
            if (mKjbjModeSH == 0 && !mChaoYiFlag) {
                String buy1 = PbViewTools.getStringByFieldID(updateOption, 72);
                String sell1 = PbViewTools.getStringByFieldID(updateOption, 73);

                mBuy1.setText(sell1);
                mBuy2.setText(buy1);
                mBuy3.setText(buy1);
                mBuy4.setText(sell1);

                mSell4.setText(sell1);
                mSell5.setText(buy1);

                mLastTxt1.setText(sell1);
                mLastTxt2.setText(buy1);

                // The closing button price shows "--" while position status is 2 and auto filling
                // is on; when mLastBuySell is neither '0' nor '1' its text is left unchanged.
                if (autoSetInitPrice) {
                    if (getPositionStatus() == 2) {
                        mLastTxt3.setText("--");
                    } else if (mLastBuySell == '0') {
                        mLastTxt3.setText(sell1);
                    } else if (mLastBuySell == '1') {
                        mLastTxt3.setText(buy1);
                    }
                } else {
                    if (mLastBuySell == '0') {
                        mLastTxt3.setText(sell1);
                    } else if (mLastBuySell == '1') {
                        mLastTxt3.setText(buy1);
                    }
                }
            } else if (mKjbjModeSH == 1 && !mChaoYiFlag) {
                String current = PbViewTools.getStringByFieldID(
                        updateOption, 5);
                String current1 = PbViewTools.getStringByFieldID(
                        updateOption, 5);
                mBuy1.setText(current);
                mBuy2.setText(current1);
                mBuy3.setText(current1);
                mBuy4.setText(current);

                mSell4.setText(current);
                mSell5.setText(current1);

                mLastTxt1.setText(current);
                mLastTxt2.setText(current1);

                if (autoSetInitPrice) {
                    if (getPositionStatus() == 2) {
                        mLastTxt3.setText("--");
                    } else if (mLastBuySell == '0') {
                        mLastTxt3.setText(current1);
                    } else if (mLastBuySell == '1') {
                        mLastTxt3.setText(current);
                    }
                } else {
                    if (mLastBuySell == '0') {
                        mLastTxt3.setText(current1);
                    } else if (mLastBuySell == '1') {
                        mLastTxt3.setText(current);
                    }
                }
            } else if (mKjbjModeSH == 2 && !mChaoYiFlag) {
                String buy1 = PbViewTools.getStringByFieldID(updateOption, 72);
                String sell1 = PbViewTools.getStringByFieldID(updateOption, 73);

                mBuy1.setText(buy1);
                mBuy2.setText(sell1);
                mBuy3.setText(sell1);
                mBuy4.setText(buy1);

                mSell4.setText(buy1);
                mSell5.setText(sell1);

                mLastTxt1.setText(buy1);
                mLastTxt2.setText(sell1);
                if (autoSetInitPrice) {
                    if (getPositionStatus() == 2) {
                        mLastTxt3.setText("--");
                    } else if (mLastBuySell == '0') {
                        mLastTxt3.setText(buy1);
                    } else if (mLastBuySell == '1') {
                        mLastTxt3.setText(sell1);
                    }
                } else {
                    if (mLastBuySell == '0') {
                        mLastTxt3.setText(buy1);
                    } else if (mLastBuySell == '1') {
                        mLastTxt3.setText(sell1);
                    }
                }

            } else if (mChaoYiFlag) {
                String mCurrent = "", mCurrent2 = "";
                if (mKjbjModeSH == 0) {
                    mCurrent = PbViewTools.getStringByFieldID(
                            updateOption, 73);
                    mCurrent2 = PbViewTools.getStringByFieldID(
                            updateOption, 72);

                } else if (mKjbjModeSH == 1) {
                    mCurrent = PbViewTools.getStringByFieldID(
                            updateOption, 5);
                    mCurrent2 = PbViewTools.getStringByFieldID(
                            updateOption, 5);
                } else if (mKjbjModeSH == 2) {
                    mCurrent = PbViewTools.getStringByFieldID(
                            updateOption, 72);
                    mCurrent2 = PbViewTools.getStringByFieldID(
                            updateOption, 73);
                }
                if (mCurrent.isEmpty())
                    mCurrent = "--";
                else if (!mCurrent.equalsIgnoreCase("----"))
                    mCurrent = PbViewTools.getPriceByStep(mCurrent, mFStep, true, getPriceDecimal());
                if (mCurrent2.isEmpty())
                    mCurrent2 = "--";
                else if (!mCurrent2.equalsIgnoreCase("----"))
                    mCurrent2 = PbViewTools.getPriceByStep(mCurrent2, mFStep, false, getPriceDecimal());

                mBuy1.setText(mCurrent);
                mBuy2.setText(mCurrent2);
                mBuy3.setText(mCurrent2);
                mBuy4.setText(mCurrent);

                mSell4.setText(mCurrent);
                mSell5.setText(mCurrent2);

                mLastTxt1.setText(mCurrent);
                mLastTxt2.setText(mCurrent2);

                if (autoSetInitPrice) {
                    if (getPositionStatus() == 2) {
                        mLastTxt3.setText("--");
                    } else if (mLastBuySell == '0') {
                        mLastTxt3.setText(mCurrent);
                    } else if (mLastBuySell == '1') {
                        mLastTxt3.setText(mCurrent2);
                    }
                } else {
                    if (mLastBuySell == '0') {
                        mLastTxt3.setText(mCurrent);
                    } else if (mLastBuySell == '1') {
                        mLastTxt3.setText(mCurrent2);
                    }
                }

            } else {
                if (price.isEmpty()) {
                    price = "--";
                    updateOption = mMyOptionRecord;
                }
                mBuy1.setText(price);
                mBuy2.setText(price);
                mBuy3.setText(price);
                mBuy4.setText(price);

                mSell4.setText(price);
                mSell5.setText(price);

                mLastTxt1.setText(price);
                mLastTxt2.setText(price);

                if (autoSetInitPrice) {
                    if (getPositionStatus() == 2) {
                        mLastTxt3.setText("--");
                    } else {
                        mLastTxt3.setText(price);
                    }
                } else {
                    mLastTxt3.setText(price);
                }
            }
            // The price type label follows the mode: any mode outside -1..2 with non-empty price
            // text is a market-type price.
            if (mKjbjModeSH != 0 && mKjbjModeSH != 1 && mKjbjModeSH != 2
                    && mKjbjModeSH != -1 && !TextUtils.isEmpty(mPriceTxt.getText())) {
                if (mPriceTypeEtxt != null)
                    mPriceTypeEtxt.setText(mActivity.getResources().getString(R.string.IDS_QQ_ShiJia));

            } else {
                if (mPriceTypeEtxt != null)
                    mPriceTypeEtxt.setText(mActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
                if (mPriceTypePopUp != null)
                    mPriceTypePopUp.setCurrentSelected(0);
            }
        } else {
            mBuy1.setText("--");
            mBuy2.setText("--");
            mBuy3.setText("--");
            mBuy4.setText("--");

            mSell4.setText("--");
            mSell5.setText("--");
            mLastTxt1.setText("--");
            mLastTxt2.setText("--");

            mLastTxt3.setText("--");
        }
    }

    /**
     * Four decimals are used when no option record is loaded.
     */
    private short getPriceDecimal() {
        if (mMyOptionRecord == null) {
            return 4;
        } else {
            return mMyOptionRecord.PriceDecimal;
        }
    }

    /**
     * Maps the market price modes to the order's price mode character; FOK applies only when none
     * of those modes is selected, and '0' is a plain limit order.
     */
    private char getPriceModeChar() {
        if (mKjbjModeSH == 5) {
            return 'o';
        } else if (mKjbjModeSH == 6) {
            return 'p';
        } else if (mKjbjModeSH == 7) {
            return 'r';
        } else if (mKjbjModeSH == 15) {
            return 's';
        } else if (mKjbjModeSH == 16) {
            return 't';
        } else if (mKjbjModeSH == 17) {
            return 'u';
        } else if (mKjbjModeSH == 18) {
            return 'v';
        } else if (mKjbjModeSH == 19) {
            return 'w';
        } else if (mbFok) {
            return 'q';
        }
        return '0';
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_back_relativelayout) {
            // At the first contract the left tap only disables controls, so moveOption is not
            // called.
            if (mCurOptionIndex <= 0) { // 已经是第一个只可以单击右边箭头
                mBSFlagBtn.setEnabled(false);
                mBSFlagBtn.setClickable(false);
                mRightArrowBtn.setEnabled(false);
            } else {
                mBSFlagBtn.setEnabled(true);
                mBSFlagBtn.setClickable(true);
                mRightNextLayout.setEnabled(true);
                mRightNextLayout.setClickable(true);
                mRightArrowBtn.setEnabled(true);
                mLeftArrowBtn.setEnabled(true);
                moveOption(true);
            }
        } else if (id == R.id.right_next_relativelayout) {
            if (mCurOptionIndex >= mOptionList.size() - 1) { // 已经是最后一个只可以单击左边箭头
                mRightNextLayout.setEnabled(false);
                mRightNextLayout.setClickable(false);
                mLeftArrowBtn.setEnabled(false);
            } else {
                mBSFlagBtn.setEnabled(true);
                mBSFlagBtn.setClickable(true);
                mRightNextLayout.setEnabled(true);
                mRightNextLayout.setClickable(true);
                mRightArrowBtn.setEnabled(true);
                mLeftArrowBtn.setEnabled(true);
                moveOption(false);
            }
        } else if (id == R.id.qq_jy_option_choose) {//期权选择
            Intent serviceIntent = new Intent();
            PbUICommand command = new PbUICommand(
                    802207, mActivity,
                    serviceIntent, false);
            PbUIManager.getInstance().execUICommand(command);

        } else if (id == R.id.pb_jy_qq_price_type) {//价格选择

            if (mPriceTypePopUp == null) {
                short marketId = (short) 1020;
                if (mMyOptionRecord != null) {
                    marketId = mMyOptionRecord.MarketID;
                }
                mPriceTypePopUp = new PbQqSJPopWindow(mActivity, this,
                        marketId, mBaseHandler, true);
            }
            mPriceTypePopUp.setOutsideTouchable(true);
            mPriceTypePopUp.setFocusable(false);


            String currentCodeStr = mPriceTxt.getText().toString();
            if (mMyOptionRecord != null) {
                mPriceTypePopUp.resetMarket(mMyOptionRecord.MarketID);
            } else {
                mPriceTypePopUp.resetMarket(0);
            }

            mPriceTypePopUp.showAsDropDown(mPriceTypeLayout, 0, 0);
        } else if (id == R.id.qq_reduceprice) {//价格减小

            if (mMyOptionRecord == null) {
                return;
            }
            String priceStr;

            // With a quoted or over-limit price mode selected, the step starts from the quote
            // rather than the text box; an empty quote aborts with a message. Any step then
            // switches to a typed limit price (mode -1) with over-limit cleared.
            if (mKjbjModeSH != -1 || mChaoYiFlag) {
                priceStr = getStepPrice('0', false);
                if (priceStr.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                priceStr = mPriceTxt.getText().toString();
            }
            String mMINUSText = PbViewTools.getPriceByStep(priceStr,
                    mFStep, false, getPriceDecimal());
            mPriceTxt.setText(mMINUSText);

            mKjbjModeSH = -1;
            setChaoYiIndex(-1);
            updateOrderPriceBtn();
            scheduleKmslRequest(100);
        } else if (id == R.id.qq_addprice) {//价格增加

            if (mMyOptionRecord == null) {
                return;
            }

            String pricestr;

            if (mKjbjModeSH != -1 || mChaoYiFlag) {
                pricestr = getStepPrice('1', true);
                if (pricestr.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                pricestr = mPriceTxt.getText().toString();
            }
            String mPLUSText = PbViewTools.getPriceByStep(pricestr, mFStep,
                    true, getPriceDecimal());
            mPriceTxt.setText(mPLUSText);
            mKjbjModeSH = -1;
            setChaoYiIndex(-1);
            updateOrderPriceBtn();
            scheduleKmslRequest(100);
        } else if (id == R.id.qq_reduceamount) {//数量减小

            if (mMyOptionRecord == null) {
                return;
            }
            String minus2 = mCountTxt.getText().toString();
            // Counts may be typed with a fraction; the Double fallback truncates it, e.g. "3.7"
            // becomes 3. Text that neither parse accepts throws. Negative counts become 0 instead
            // of stepping.
            if (minus2.length() > 0) {
                int mCurMinus;
                try {
                    mCurMinus = Integer.parseInt(minus2);
                } catch (Exception e) {
                    mCurMinus = (int) Double.parseDouble(minus2);
                }
                if (mCurMinus < 0) {
                    mCountTxt.setText("0");
                    return;
                }

                mCurMinus -= mAddSubStep;
                if (mCurMinus < 0)
                    mCurMinus = 0;

                mCountTxt.setText(String.valueOf(mCurMinus));
            }
        } else if (id == R.id.qq_addamount) {// 数量增加

            if (mMyOptionRecord == null) {
                return;
            }
            String plus2 = mCountTxt.getText().toString();
            if (plus2.length() > 0) {
                int mCurPlus;
                try {
                    mCurPlus = Integer.parseInt(plus2);
                } catch (Exception e) {
                    mCurPlus = (int) Double.parseDouble(plus2);
                }

                // 超出整型范围时归零
                if (Integer.MAX_VALUE - mAddSubStep > mCurPlus) {
                    mCurPlus += mAddSubStep;
                } else {
                    mCurPlus = 0;
                }

                mCountTxt.setText(String.valueOf(mCurPlus));
            }
        } else if (id == R.id.qq_order_1) {
            // mOrderMode holds 1-based positions into mOrderButtonCodes, e.g. a value of 2 sends
            // code 101.
            submitOrder(mOrderButtonCodes[mOrderMode[0] - 1]);
        } else if (id == R.id.qq_order_2) {
            submitOrder(mOrderButtonCodes[mOrderMode[1] - 1]);
        } else if (id == R.id.qq_order_3) {
            submitOrder(mOrderButtonCodes[mOrderMode[2] - 1]);
        } else if (id == R.id.qq_order_4) {
            submitOrder(mOrderButtonCodes[mOrderMode[3] - 1]);
        } else if (id == R.id.order_buy_2open) {
            submitOrder(104);
        } else if (id == R.id.order_sell_2ping) {
            submitOrder(105);
        } else if (id == R.id.order_buy_3open) {
            submitOrder(107);
        } else if (id == R.id.order_sell_3open) {
            submitOrder(108);
        } else if (id == R.id.order_3ping && mMyOptionRecord != null) {
            // "--" on the closing button means there is no position price to close against, so no
            // order is sent; the closing direction follows mLastBuySell.
            if (TextUtils.equals("--", mLastTxt3.getText().toString())) {
                showErrorDialog("请在持仓中选择合约后平仓");
            } else if (mLastBuySell == '0') {
                submitOrder(109);
            } else if (mLastBuySell == '1') {
                submitOrder(1010);
            }
        }
    }


    public void updateTradeOrderOptionData(String curCodeString, boolean isPush) {
        updateOptionData(false);
        updateHQView(curCodeString, true, isPush);
    }

}
