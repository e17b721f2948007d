package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbMyOverScrollFrame;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOptionTradeDataStusBar;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOptionTradeViewPager;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionFragmentBridgeInter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;
import net.minidev.json.JSONObject;

public class PbQQTradeOrderFragment extends PbBaseFragment
        implements View.OnClickListener , View.OnTouchListener,ReferenceHandlerInterface, ProfitCheckManager.AfterCheck, PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge,PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener
{
    private static final int KEY_STYLE_ONE = 1;
    private static final int KEY_STYLE_THREE = 3;

    private PbStockRecord StockNew = null;
    private PbStockRecord StockBasic = null;
    private PbStockRecord StockFront = null;
    private PbStockRecord StockBehind = null;

    // Order button layouts for the 2-, 3- and 4-key styles
    View twoKeyLayout;
    View threeKeyLayout;
    View fourKeyLayout;

    public TextView mLeftOptionName, mLeftOptionPrice, mRightOptionName, mRightOptionPrice;

    private PbAutoScaleTextView optionChooseText, lastPriceText, sellPriceText, buyPriceText;
    private TextView lastPriceLabel, sellPriceLabel, buyPriceLabel;
    private TextView currentPriceText, changeRateText, limitUpText, limitDownText;
    private TextView priceTypeText, downMinText, upMinText;
    private TextView maxBuyAmountText, maxSellAmountText, maxBuyPingAmountText, maxSellPingAmountText;
    private RelativeLayout maxBuyPingLayout, maxSellOpenLayout;
    private TextView upMinText2, downMinText2;
    private View priceTypeView;
    private EditText priceEdit, countEdit;
    private View reducePriceButton, addPriceButton, addAmountButton, reduceAmountButton;
    private View coveredBorderView;
    private CheckBox coveredCheckBox;
    private View orderButton1, orderButton2, orderButton3, orderButton4;
    private View buy2OpenButton, sell2PingButton, buy3OpenButton, sell3OpenButton, ping3Button;
    private TextView orderText1, orderText2, orderText3, orderText4;
    private TextView orderTxText1, orderTxText2, orderTxText3, orderTxText4;
    private TextView buy2OpenText, sell2PingText, buy3OpenText, sell3OpenText, order3PingText, ping3Text;
    private TextView[] countTextArray;
    private ImageView fokImage;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbQHOrderCountKeyBoard countKeyBoard;
    private View leftBackLayout, rightNextLayout;
    private ImageView leftBackImage, rightNextImage;

    private PbOptionRequestUtils requestUtils;
    private TabLayout tabLayout;
    private LinearLayout moneyInfoLayout;
    private CheckBox fastOrderCheckBox;
    private PbOptionTradeViewPager tradeViewPager;
    private View moneyView;
    private PbMyOverScrollFrame overScrollFrame;
    private View expandMarkerView;
    private View dividerView;
    private PbOptionTradeDataStusBar dataStatusBar;
    public View mView;

    private String activeKeyMode = "3key";
    private int selectedPriceIndex = -1;
    private boolean chaoYiFlag = false;
    private int[] orderIdsA = {1, 2, 3, 4};
    private int[] orderIdsB = {1, 3, 2, 4};
    private int[] currentOrderIds = null;
    int fullScale = 100;
    int selectedTabIndex = 0;

    // Keeps the cursor at the end and clears the linked text when the input is emptied
    class TradeTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView linkedText;

        public TradeTextWatcher(EditText editText, TextView linkedText) {
            this.editText = editText;
            this.linkedText = linkedText;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int length = editText.getText().length();
            // The cursor moves to the end after every change, so custom keyboard input always
            // appends.
            editText.setSelection(length);
            // The linked view is cleared only when the text becomes empty; both watchers here pass
            // null, so this part does nothing for them.
            if (length == 0 && linkedText != null) {
                linkedText.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    }

    @Override
    public View initView() {
        mView = mActivity.getLayoutInflater().inflate(R.layout.pb_jy_qq_trade_frag, null);
        moneyInfoLayout = (LinearLayout) mView.findViewById(R.id.ll_qq_money);

        optionChooseText = (PbAutoScaleTextView) mView.findViewById(R.id.qq_jy_option_choose);
        optionChooseText.setOnClickListener(this);

        leftBackLayout = mView.findViewById(R.id.left_back_relativelayout);
        leftBackLayout.setOnClickListener(this);
        rightNextLayout = mView.findViewById(R.id.right_next_relativelayout);
        rightNextLayout.setOnClickListener(this);
        mLeftOptionName = (TextView) mView.findViewById(R.id.front_option_name);
        mLeftOptionPrice = (TextView) mView.findViewById(R.id.front_option_price);
        mRightOptionName = (TextView) mView.findViewById(R.id.behind_option_name);
        mRightOptionPrice = (TextView) mView.findViewById(R.id.behind_option_price);
        fourKeyLayout = mView.findViewById(R.id.jy_lay4);
        twoKeyLayout = mView.findViewById(R.id.jy_lay5);
        threeKeyLayout = mView.findViewById(R.id.jy_lay6);
        leftBackImage = (ImageView) mView.findViewById(R.id.left_back_front);
        rightNextImage = (ImageView) mView.findViewById(R.id.right_go_next);

        lastPriceLabel = (TextView) mView.findViewById(R.id.qq_jy_tv_last_new_price_text);
        sellPriceLabel = (TextView) mView.findViewById(R.id.qq_jy_tv_sellpricetext);
        buyPriceLabel = (TextView) mView.findViewById(R.id.qq_jy_tv_buypricetext);
        sellPriceText = (PbAutoScaleTextView) mView.findViewById(R.id.qq_jy_tv_sellprice);
        buyPriceText = (PbAutoScaleTextView) mView.findViewById(R.id.qq_jy_tv_buyprice);
        lastPriceText = (PbAutoScaleTextView) mView.findViewById(R.id.qq_jy_tv_last_price);
        currentPriceText = (TextView) mView.findViewById(R.id.pb_jy_qq_xj_amount);
        changeRateText = (TextView) mView.findViewById(R.id.pb_jy_qq_zdf_amount);
        limitUpText = (TextView) mView.findViewById(R.id.pb_jy_qq_zt_amount);
        limitDownText = (TextView) mView.findViewById(R.id.pb_jy_qq_dt_amount);

        reducePriceButton = mView.findViewById(R.id.qq_reduceprice);
        reducePriceButton.setOnClickListener(this);
        addPriceButton = mView.findViewById(R.id.qq_addprice);
        addPriceButton.setOnClickListener(this);
        addAmountButton = mView.findViewById(R.id.qq_addamount);
        addAmountButton.setOnClickListener(this);
        reduceAmountButton = mView.findViewById(R.id.qq_reduceamount);
        reduceAmountButton.setOnClickListener(this);
        upMinText2 = (TextView) mView.findViewById(R.id.zqupmin2);
        downMinText2 = (TextView) mView.findViewById(R.id.zqdownmin2);
        downMinText = (TextView) mView.findViewById(R.id.zqdownmin);
        upMinText = (TextView) mView.findViewById(R.id.zqupmin);
        priceTypeText = (TextView) mView.findViewById(R.id.tv_pb_jy_type_choose);
        priceEdit = (EditText) mView.findViewById(R.id.pb_qq_price);
        countEdit = (EditText) mView.findViewById(R.id.pb_qq_amount);
        maxBuyAmountText = (TextView) mView.findViewById(R.id.jy_max_buy_amount);
        maxSellAmountText = (TextView) mView.findViewById(R.id.jy_max_sell_amount);
        maxBuyPingAmountText = (TextView) mView.findViewById(R.id.jy_max_buyping_amount);
        maxSellPingAmountText = (TextView) mView.findViewById(R.id.jy_max_sellping_amount);
        maxBuyPingLayout = (RelativeLayout) mView.findViewById(R.id.jy_rlayout_max_buyping);
        maxSellOpenLayout = (RelativeLayout) mView.findViewById(R.id.jy_rlayout_max_sell_open);

        // 0 picks order layout A (1,2,3,4); any other value picks B (1,3,2,4), which swaps the
        // slots of order ids 2 and 3.
        int nUIStyle = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "GaoJiButtonUiMode", 0);
        if (nUIStyle == 0) {
            currentOrderIds = getOrderIdArray(1);
        } else {
            currentOrderIds = getOrderIdArray(2);
        }

        Resources res = mActivity.getResources();

        // Each order button is looked up by resource name, so with layout B orderButton2 is bound
        // to the view named qq_order_3, and orderButton3 to qq_order_2.
        orderButton1 = mView.findViewById(res.getIdentifier(getOrderButtonId(currentOrderIds, 1), "id", mActivity.getPackageName()));
        orderButton1.setOnClickListener(this);
        orderButton2 = mView.findViewById(res.getIdentifier(getOrderButtonId(currentOrderIds, 2), "id", mActivity.getPackageName()));
        orderButton2.setOnClickListener(this);
        orderButton3 = mView.findViewById(res.getIdentifier(getOrderButtonId(currentOrderIds, 3), "id", mActivity.getPackageName()));
        orderButton3.setOnClickListener(this);
        orderButton4 = mView.findViewById(res.getIdentifier(getOrderButtonId(currentOrderIds, 4), "id", mActivity.getPackageName()));
        orderButton4.setOnClickListener(this);

        buy2OpenButton = mView.findViewById(R.id.order_buy_2open);
        buy2OpenButton.setOnClickListener(this);
        sell2PingButton = mView.findViewById(R.id.order_sell_2ping);
        sell2PingButton.setOnClickListener(this);
        buy3OpenButton = mView.findViewById(R.id.order_buy_3open);
        buy3OpenButton.setOnClickListener(this);
        sell3OpenButton = mView.findViewById(R.id.order_sell_3open);
        sell3OpenButton.setOnClickListener(this);
        ping3Button = mView.findViewById(R.id.order_3ping);
        ping3Button.setOnClickListener(this);


        // The text views use the same slot mapping as the buttons, so each label stays on its own
        // button when layout B swaps slots.
        orderText1 = (TextView) mView.findViewById(res.getIdentifier(getOrderTextId(1), "id", mActivity.getPackageName()));
        orderText2 = (TextView) mView.findViewById(res.getIdentifier(getOrderTextId(2), "id", mActivity.getPackageName()));
        orderText3 = (TextView) mView.findViewById(res.getIdentifier(getOrderTextId(3), "id", mActivity.getPackageName()));
        orderText4 = (TextView) mView.findViewById(res.getIdentifier(getOrderTextId(4), "id", mActivity.getPackageName()));
        orderTxText1 = (TextView) mView.findViewById(res.getIdentifier(getOrderTxTextId(1), "id", mActivity.getPackageName()));
        orderTxText2 = (TextView) mView.findViewById(res.getIdentifier(getOrderTxTextId(2), "id", mActivity.getPackageName()));
        orderTxText3 = (TextView) mView.findViewById(res.getIdentifier(getOrderTxTextId(3), "id", mActivity.getPackageName()));
        orderTxText4 = (TextView) mView.findViewById(res.getIdentifier(getOrderTxTextId(4), "id", mActivity.getPackageName()));
        // Labels are set by order id, not slot: 1 is buy-open, 2 sell-ping, 3 sell-open, 4
        // buy-ping.
        orderTxText1.setText(R.string.IDS_QQ_BuyOpen);
        orderTxText2.setText(R.string.IDS_QQ_SellPing);
        orderTxText3.setText(R.string.IDS_QQ_SellOpen);
        orderTxText4.setText(R.string.IDS_QQ_BuyPing);
        buy2OpenText = (TextView) mView.findViewById(R.id.tv_order_buy_2open);
        sell2PingText = (TextView) mView.findViewById(R.id.tv_order_sell_2ping);
        buy3OpenText = (TextView) mView.findViewById(R.id.tv_order_buy_3open);
        sell3OpenText = (TextView) mView.findViewById(R.id.tv_order_sell_3open);
        order3PingText = (TextView) mView.findViewById(R.id.tv_order_3ping);
        ping3Text = (TextView) mView.findViewById(R.id.tv_3ping);
        coveredCheckBox = (CheckBox) mView.findViewById(R.id.qq_bd_check);
        coveredCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        fokImage = (ImageView) mView.findViewById(R.id.pb_order_fok);
        priceTypeView = mView.findViewById(R.id.pb_jy_qq_price_type);
        priceTypeView.setOnClickListener(this);

        coveredBorderView = mView.findViewById(R.id.rl_qq_beidui_border);

        // 3 means four keys and 1 means three keys; any other stored value falls back to two keys.
        int keyMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QQOrderUiStyle", 1);
        if (keyMode == 3) {
            activeKeyMode = "4key";
        } else if (keyMode == 1) {
            activeKeyMode = "3key";
        } else {
            activeKeyMode = "2key";
        }

        if (TextUtils.equals(activeKeyMode, "4key")) {
            fourKeyLayout.setVisibility(View.VISIBLE);
            threeKeyLayout.setVisibility(View.GONE);
            twoKeyLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals(activeKeyMode, "2key")) {
            twoKeyLayout.setVisibility(View.VISIBLE);
            fourKeyLayout.setVisibility(View.GONE);
            threeKeyLayout.setVisibility(View.GONE);
            // The two-key style also hides the max buy-ping and max sell-open rows and the covered
            // border.
            maxBuyPingLayout.setVisibility(View.GONE);
            maxSellOpenLayout.setVisibility(View.GONE);
            coveredBorderView.setVisibility(View.GONE);
        } else if (TextUtils.equals(activeKeyMode, "3key")) {
            threeKeyLayout.setVisibility(View.VISIBLE);
            fourKeyLayout.setVisibility(View.GONE);
            twoKeyLayout.setVisibility(View.GONE);
        }

        applyKeyLayoutVisibility();
        onNoOpPlaceholder();
        setupInputListeners();
        setInitPriceAndVolume();

        tabLayout = (TabLayout) mView.findViewById(R.id.pb_option_trade_radio_btn);
        tradeViewPager = (PbOptionTradeViewPager) mView.findViewById(R.id.pb_option_trade_viewpager);
        tradeViewPager.setupWith(this, TITLES);
        tabLayout.setupWithViewPager(tradeViewPager);

        // This cast holds only while the fragment is hosted in PbTradeDetailActivity.
        mConnectStateLayout = ((PbTradeDetailActivity)getActivity()).getJYStatusView();
        mConnectStateText = (TextView) mConnectStateLayout.findViewById(R.id.tv_hq_connect_state);
        setOrderButtonBackgrounds();

        moneyView = mView.findViewById(R.id.ll_qq_money);
        overScrollFrame = (PbMyOverScrollFrame) mView.findViewById(R.id.pb_fl_scroll);
        overScrollFrame.setOverscrollHelper(getOverScrollHelper());
        expandMarkerView = mView.findViewById(R.id.pb_option_trade_switch_scroll_view);
        dividerView = mView.findViewById(R.id.divider);
        dataStatusBar = (PbOptionTradeDataStusBar) mView.findViewById(R.id.pb_option_trade_order_status);
        applyThemeToViews();
        // Replies go first to the view pager, then to this fragment as an extra handler.
        requestUtils = PbOptionRequestUtils.createWith(getActivity()).setChildMsgHandler(tradeViewPager).addExtraHandler(this);
        // The handler is built around requestUtils, so requestUtils must exist first.
        mBaseHandler = new ReferencePbHandler(requestUtils);
        // This must run after mBaseHandler is set, because the listener posts to it.
        initMoneyCheckBox();
        return mView;
    }

    private void initMoneyCheckBox() {
        int config = PbGlobalData.getInstance().getOptionInfoConfig();
        // With config -1 the checkbox stays hidden and its listener is never set.
        if (config != -1) {
            fastOrderCheckBox = (CheckBox) mView.findViewById(R.id.pb_trade_order_cb);
            fastOrderCheckBox.setVisibility(View.VISIBLE);
            // -1 means the user never chose; the default then comes from the global config.
            int nooShow = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "pref_key_option_money_show", -1);
            if (-1 != nooShow) {
                fastOrderCheckBox.setChecked(nooShow == 1);
            } else {
                fastOrderCheckBox.setChecked(config == 1);
            }
            // Masking follows only the saved preference: with nothing saved (-1) the values stay
            // masked even when config == 1 checks the box.
            setMoneyVisibility(nooShow == 1);
            fastOrderCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // The choice is saved as 1 or 0, so the -1 default is never written back.
                PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "pref_key_option_money_show", isChecked ? 1 : 0);
                setMoneyVisibility(isChecked);
                if (mBaseHandler != null) {
                    Message msg = mBaseHandler.obtainMessage();
                    // The new checked state also travels as msg.obj to the handler set up in
                    // initView, which forwards it to requestUtils.
                    msg.what = 64091;
                    msg.obj = isChecked;
                    mBaseHandler.sendMessage(msg);
                }
            });
        }
    }

    // Shows the stored values (kept in each view's tag) or masks them
    private void setMoneyVisibility(boolean b) {
        if (b) {
            for (TextView textView : countTextArray) {
                Object obj = textView.getTag();
                if (obj != null)
                    textView.setText(String.valueOf(obj));
                else
                    textView.setText("---");
            }
        } else {
            for (TextView textView : countTextArray) {
                textView.setText("****");
            }
        }
    }

    private void setOrderButtonBackgrounds() {
        orderButton1.setBackground(createOrderButtonDrawable());
        orderButton2.setBackground(createSellButtonDrawable());
        orderButton3.setBackground(createSecondButtonDrawable());
        orderButton4.setBackground(createBuyButtonDrawable());

        buy2OpenButton.setBackground(createOrderButtonDrawable());
        sell2PingButton.setBackground(createSellButtonDrawable());

        buy3OpenButton.setBackground(createOrderButtonDrawable());
        sell3OpenButton.setBackground(createSecondButtonDrawable());
        ping3Button.setBackground(createActionButtonDrawable());
    }

    // Resource name of the button slot holding the given order id; falls back to the first slot
    private String getOrderButtonId(int[] orderIds, int idx) {
        // If idx is not found, item stays 0 and the first slot is used.
        int item = 0;
        for (int i = 0; i < orderIds.length; i++) {
            if (orderIds[i] == idx) {
                item = i;
                break;
            }
        }
        return String.format("qq_order_%d", (item + 1));
    }

    private String getOrderTextId(int idx) {
        int item = 0;
        for (int i = 0; i < currentOrderIds.length; i++) {
            if (currentOrderIds[i] == idx) {
                item = i;
                break;
            }
        }
        return String.format("tv_order_%d", (item + 1));
    }

    private String getOrderTxTextId(int idx) {
        int item = 0;
        for (int i = 0; i < currentOrderIds.length; i++) {
            if (currentOrderIds[i] == idx) {
                item = i;
                break;
            }
        }
        return String.format("tv_order_tx_%d", (item + 1));
    }

    private int[] getOrderIdArray(int nUIStyle) {
        switch (nUIStyle) {
            case 1:
                return orderIdsA;
            case 2:
                return orderIdsB;
            default:
                return null;
        }
    }

    public void hideSoftInputMethod(EditText ed) {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive only says the input method is in use for some view; the hide call is skipped
        // when it is not.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(ed.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void setupInputListeners() {
        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));

        // Only one price keyboard is ever built; setFokVisible relies on it and skips the call
        // while it is still null.
        if (priceKeyBoard == null) {
            priceKeyBoard = new PbQQCodePriceKeyBoard(mActivity, false, clickListener, priceEdit);
        }
        priceEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // TYPE_NULL stops the system keyboard from opening, so only the custom price
                // keyboard takes input.
                priceEdit.setInputType(InputType.TYPE_NULL);
                hideSoftInputMethod(priceEdit);
                priceKeyBoard.ResetKeyboard(priceEdit);
                // Only indexes 0 to 2 are reapplied; any other value, including the initial -1,
                // leaves the price untouched.
                if (selectedPriceIndex >= 0 && selectedPriceIndex <= 2) {
                    // setChaoYiIndex can change chaoYiFlag, so the flag is saved first and
                    // restored afterwards, so reopening the keyboard never toggles it.
                    boolean tmpFlag = chaoYiFlag;
                    setChaoYiIndex(selectedPriceIndex);
                    chaoYiFlag = tmpFlag;
                }
                priceKeyBoard.setOutsideTouchable(true);
                priceKeyBoard.setFocusable(false);
                priceKeyBoard.showAtLocation(
                        mView.findViewById(R.id.qq_jy_frame),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
            // Returning false lets the EditText still handle the touch itself, so focus and cursor
            // placement keep working.
            return false;
        });

        countEdit.addTextChangedListener(new TradeTextWatcher(countEdit, null));
        countEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                countEdit.setInputType(InputType.TYPE_NULL);
                hideSoftInputMethod(countEdit);
                // The count keyboard is built lazily on the first tap; later taps only rebind it
                // to countEdit.
                if (countKeyBoard == null) {
                    countKeyBoard = new PbQHOrderCountKeyBoard("6",
                            mActivity, clickListener, countEdit);
                } else {
                    countKeyBoard.ResetKeyboard(countEdit);
                }
                countKeyBoard.setOutsideTouchable(true);
                countKeyBoard.setFocusable(false);
                countKeyBoard.showAtLocation(
                        mView.findViewById(R.id.qq_jy_frame),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return false;
        });
    }

    private void refreshPriceDisplay() {
        if (StockNew != null) {
            String LastPrice = PbViewTools.getStringByFieldID(StockNew, 5);
            String Increase = PbViewTools.getStringByFieldID(StockNew, 24);
            currentPriceText.setText(LastPrice);
            changeRateText.setText(Increase);
            // The change-rate color comes from field 5, the same field shown in currentPriceText.
            changeRateText.setTextColor(PbViewTools.getColorByFieldID(StockNew, 5));
            // Limit-up and limit-down are formatted against StockBasic, so a null StockBasic is
            // passed on as it is.
            limitUpText.setText(PbViewTools.getStringByFieldID(StockNew, 70, StockBasic));
            limitUpText.setTextColor(PbViewTools.getColorByFieldID(StockNew, 70));
            limitDownText.setText(PbViewTools.getStringByFieldID(StockNew, 71, StockBasic));
            limitDownText.setTextColor(PbViewTools.getColorByFieldID(StockNew, 71));
        }
        if (mLeftOptionPrice != null && StockFront != null) {
            // The neighbour contracts are refreshed from cached quote data before their last price
            // is shown.
            PbHQDataManager.getInstance().getHQData_QQ().getData(StockFront, StockFront.MarketID, StockFront.ContractID, false);
            mLeftOptionPrice.setText(PbViewTools.getStringByFieldID(StockFront, 5));
        }
        if (mRightOptionPrice != null && StockBehind != null) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(StockBehind, StockBehind.MarketID, StockBehind.ContractID, false);
            mRightOptionPrice.setText(PbViewTools.getStringByFieldID(StockBehind, 5));
        }
    }

    private void setFokVisible(boolean visible) {
        if (null != fokImage) {
            if (visible) {
                fokImage.setVisibility(View.VISIBLE);
            } else
                fokImage.setVisibility(View.GONE);
        }
        // This keeps the price keyboard's FOK state in step with the FOK marker image.
        if (null != priceKeyBoard) {
            priceKeyBoard.setFokSelected(visible);
        }
    }

    private JSONObject getHoldStockObject() {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        if (data != null) {
            return data.getHoldStock_Original();
        }
        // With no current trade data an empty JSONObject is returned, so callers never receive
        // null.
        return new JSONObject();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
