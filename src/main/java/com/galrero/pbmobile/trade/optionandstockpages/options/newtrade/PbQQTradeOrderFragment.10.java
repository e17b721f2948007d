package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbMyOverScrollFrame;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOptionTradeDataStusBar;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOptionTradeViewPager;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollViewHelper;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeBaseFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionFragmentBridgeInter;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import net.minidev.json.JSONObject;

/**
 * Order-entry screen for an option. It holds the current option plus neighbouring records for the
 * prev/next selectors, styles the order buttons from the theme, and forwards refresh and
 * option-change events to the page currently shown in the trade pager.
 */
public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, ReferenceHandlerInterface, ProfitCheckManager.AfterCheck, PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge, PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {

    private PbCodeInfo currentCodeInfo = null; // 当前期权
    private PbStockRecord currentStockRecord = null; // 期权的当前行情数据
    private PbStockRecord compareRecord = null;
    private PbStockRecord firstStockRecord = null;
    private PbStockRecord latestStockRecord = null;
    private boolean autoSetInitPrice = true;
    private char lastBuyFlagChar; // 买卖标志位
    private int selectedPriceIndex = -1;
    View rootView;
    View headerView;
    View contentView;

    private TextView availableText;

    public View mView;
    private TextView priceTypeLabel;
    private TextView dtAmountText;

    private TextView askPriceText;
    private TextView bidPriceText;
    private TextView bidVolumeText;
    private TextView downMinText;
    private TextView behindOptionText;
    private View dividerView;

    private TabLayout tabLayout;
    private PbOptionTradeViewPager tradeViewPager;
    private PbMyOverScrollFrame overScrollFrame;
    private PbAutoScaleTextView autoScaleText;
    private PbOverScrollViewHelper overScrollHelper;
    private PbOptionTradeDataStusBar dataStatusBar;

    private View bdRowNinth;

    private View expandMarkerView;
    private LinearLayout moneyInfoLayout;
    private View moneyView;

    /**
     * Reapplies theme colours and backgrounds to every styled view under mView. It assumes mView
     * is inflated and that every looked-up id exists in it, because the findViewById results are
     * used without checks.
     */
    private void applyThemeToViews() {
        PbThemeManager themeManager = PbThemeManager.getInstance();
        themeManager.setBackgroundColorByResIdWithPbColorId(mView, R.id.qq_jy_frame, "c_6_4");
        mView.findViewById(R.id.qq_jy_option_choose).setBackground(themeManager.createBackgroundRoundRectShape("c_6_4","c_1_7"));//RoundRectShape
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.qq_jy_option_choose, "c_1_15");
        mView.findViewById(R.id.left_back_relativelayout).setBackground(themeManager.createBackgroundRoundRectShape("c_6_4","c_1_7"));
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.front_option_name, "c_1_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.front_option_price, "c_1_7");
        mView.findViewById(R.id.right_next_relativelayout).setBackground(themeManager.createBackgroundRoundRectShape("c_6_4","c_1_7"));
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.behind_option_name, "c_1_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.behind_option_price, "c_1_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.qq_jy_tv_sellpricetext, "c_1_3");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.qq_jy_tv_sellprice, "c_1_3");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.front_option_name, "c_1_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.front_option_price, "c_1_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.behind_option_name, "c_1_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.behind_option_price, "c_1_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.qq_jy_tv_buypricetext, "c_1_2");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.qq_jy_tv_buyprice, "c_1_2");
        mView.findViewById(R.id.pb_jy_qq_price_type).setBackground(themeManager.createBackgroundRectShape(3, "c_4_13",  "c_4_13"));
        themeManager.setTextColorByResIdWithPbColorId(mView,R.id.tv_pb_jy_type_choose, "c_1_6");
        TextView bt_gudong2 = (TextView) mView.findViewById(R.id.zq_chose_gudong2);
        bt_gudong2.setBackground(themeManager.createBackgroundRectShape(3, "c_4_13", "c_4_13"));
        bt_gudong2.setTextColor(themeManager.getColorById("c_1_6"));
        mView.findViewById(R.id.ll_qq_price_operate_scope).setBackground(themeManager.createBackgroundRectShape(3, "c_6_4",  "c_4_13"));
        mView.findViewById(R.id.ll_qq_amount_operate_scope).setBackground(themeManager.createBackgroundRectShape(3, "c_6_4", "c_4_13"));
        mView.findViewById(R.id.qq_reduceprice).setBackground(themeManager.createBackgroundRectShape(3, "c_4_13","c_4_13"));
        mView.findViewById(R.id.qq_addprice).setBackground(themeManager.createBackgroundRectShape(3, "c_4_13", "c_4_13"));
        mView.findViewById(R.id.qq_reduceamount).setBackground(themeManager.createBackgroundRectShape(3, "c_4_13", "c_4_13"));
        mView.findViewById(R.id.qq_addamount).setBackground(themeManager.createBackgroundRectShape(3, "c_4_13", "c_4_13"));
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.zqdownmin, "c_1_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.zqupmin, "c_1_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.zqupmin2, "c_1_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.zqdownmin2, "c_1_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.pb_qq_price, "c_1_6");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.pb_qq_amount, "c_1_6");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.jy_max_buy, "c_1_2");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.jy_max_buy_amount, "c_1_2");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.jy_max_buyping, "c_1_6");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.jy_max_buyping_amount, "c_1_6");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.jy_max_sell, "c_1_3");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.jy_max_sell_amount, "c_1_3");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.jy_max_sellping, "c_1_6");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.jy_max_sellping_amount, "c_1_6");

        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.qq_bd_check, "c_1_6");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.tv_order_1, "c_1_5");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.tv_order_tx_1, "c_1_5");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.tv_order_2, "c_1_5");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.tv_order_tx_2, "c_1_5");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.tv_order_3, "c_1_5");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.tv_order_tx_3, "c_1_5");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.tv_order_4, "c_1_5");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.tv_order_tx_4, "c_1_5");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.tv_order_buy_2open, "c_1_5");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.tv_buy_2open, "c_1_5");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.tv_order_sell_2ping, "c_1_5");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.tv_sell_2ping, "c_1_5");

        mView.findViewById(R.id.rl_qq_beidui_border).setBackground(themeManager.createBackgroundRoundRectShape("c_6_4", "c_4_13"));
        // moneyInfoLayout must already be bound here, since it is dereferenced without a check. It
        // takes a separate drawable for the black theme instead of a theme colour id.
        if (PbThemeManager.getInstance().isBlackTheme()) {
            moneyInfoLayout.setBackground(getResources().getDrawable(R.drawable.pb_qq_money_black_bg));
        } else {
            moneyInfoLayout.setBackground(getResources().getDrawable(R.drawable.pb_qq_money_bg));
        }
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.pb_jy_qq_kyzj, "c_21_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.pb_jy_qq_kyzj_amount, "c_21_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.pb_jy_qq_fxd, "c_21_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.pb_jy_qq_fxd_amount, "c_21_7");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.qq_jy_tv_last_new_price_text, "c_1_6");

        // These run after the earlier c_1_3 and c_1_2 colours for the same two labels, so c_1_6 is
        // what ends up applied. Moving these lines up would bring the earlier colours back.
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.qq_jy_tv_sellpricetext, "c_1_6");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.qq_jy_tv_buypricetext, "c_1_6");

        // The tab strip, status bar and pager may not exist yet when the theme is applied, so each
        // one is restyled only when present.
        if (tabLayout != null){
            tabLayout.setSelectedTabIndicatorColor(PbOptionTradeUtils.getColor("c_1_1"));
            tabLayout.setTabTextColors(PbOptionTradeUtils.getColor("c_1_6"), PbOptionTradeUtils.getColor("c_1_1"));
            tabLayout.setBackgroundColor(PbOptionTradeUtils.getColor("c_3_1"));
        }
        if (dataStatusBar != null){
            dataStatusBar.resetTextColor();
        }

        if (tradeViewPager != null){
            tradeViewPager.setBackgroundColor(PbOptionTradeUtils.getColor("c_4_1"));
        }


    }
    /**
     * StateListDrawable returns the first state set that matches. Enabled and not-enabled together
     * cover every state, so the button always has a background.
     */
    private StateListDrawable createOrderButtonDrawable() {
        PbThemeManager themeManager = PbThemeManager.getInstance();
        StateListDrawable drawable = new StateListDrawable();

        ShapeDrawable enabledDrawable = themeManager.createBackgroundRoundRectShape("c_6_1", "c_6_1");
        ShapeDrawable disabledDrawable = themeManager.createBackgroundRoundRectShape("c_1_9", "c_1_9");

        drawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);

        return drawable;
    }

    /**
     * Same two-state layout as the order button, with c_6_2 in place of c_6_1 when enabled.
     */
    private StateListDrawable createSecondButtonDrawable() {
        PbThemeManager themeManager = PbThemeManager.getInstance();
        StateListDrawable drawable = new StateListDrawable();

        ShapeDrawable enabledDrawable = themeManager.createBackgroundRoundRectShape("c_6_2", "c_6_2");
        ShapeDrawable disabledDrawable = themeManager.createBackgroundRoundRectShape("c_1_9", "c_1_9");

        drawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);

        return drawable;
    }

    /**
     * Buy and sell buttons share the c_4_18 disabled look and differ only in their enabled colour.
     */
    private StateListDrawable createBuyButtonDrawable() {
        PbThemeManager themeManager = PbThemeManager.getInstance();
        StateListDrawable drawable = new StateListDrawable();
        ShapeDrawable enabledDrawable = themeManager.createBackgroundRoundRectShape("c_29_5", "c_29_5");
        ShapeDrawable disabledDrawable = themeManager.createBackgroundRoundRectShape("c_4_18", "c_4_18");

        drawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        return drawable;
    }

    private StateListDrawable createSellButtonDrawable() {
        PbThemeManager themeManager = PbThemeManager.getInstance();
        StateListDrawable drawable = new StateListDrawable();

        ShapeDrawable enabledDrawable = themeManager.createBackgroundRoundRectShape("c_29_4", "c_29_4");
        ShapeDrawable disabledDrawable = themeManager.createBackgroundRoundRectShape("c_4_18", "c_4_18");

        drawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        return drawable;
    }

    /**
     * Builds the close-position background from the current position status and buy/sell flag. All
     * disabled states use c_4_18, like the buy and sell buttons.
     */
    private StateListDrawable createActionButtonDrawable() {
        PbThemeManager themeManager = PbThemeManager.getInstance();
        StateListDrawable drawable = new StateListDrawable();

        ShapeDrawable enabledDrawable;

        // Branch order matters. While autoSetInitPrice is set and getPositionStatus() is 2, the
        // two-way close style wins whatever lastBuyFlagChar holds. Otherwise '1' and '0' pick the
        // sell and buy colours, and any other value falls back to the generic close look.
        if (autoSetInitPrice && getPositionStatus() == 2) {
            // This builder also rewrites availableText as a side effect, so every rebuild of the
            // drawable also relabels the close button.
            availableText.setText("双向可平"); // 双向可平
            enabledDrawable = themeManager.createBackgroundRoundRectShape("c_29_7", "c_29_7");
        } else if (lastBuyFlagChar == '1') {
            // Flag '1' reuses c_29_4, the same colour as the sell button, so a sell close looks
            // like a sell.
            enabledDrawable = themeManager.createBackgroundRoundRectShape("c_29_4", "c_29_4");
            availableText.setText("卖平"); // 卖平
        } else if (lastBuyFlagChar == '0') {
            // Flag '0' reuses c_29_5, the colour of the buy button.
            enabledDrawable = themeManager.createBackgroundRoundRectShape("c_29_5", "c_29_5");
            availableText.setText("买平"); // 买平
        } else {
            enabledDrawable = themeManager.createBackgroundRoundRectShape("c_29_7", "c_29_7");
            availableText.setText("平仓"); // 平仓
        }

        ShapeDrawable disabledDrawable = themeManager.createBackgroundRoundRectShape("c_4_18", "c_4_18");

        drawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);

        return drawable;
    }

    // Rebuilds the close-position button background from the current buy/sell flag
    private void refreshActionButtonBackground() {
        // Both views are needed. createActionButtonDrawable writes to availableText, and the
        // result is set on bdRowNinth, so calling this before both are bound does nothing instead
        // of throwing.
        if (availableText != null && bdRowNinth != null) {
            bdRowNinth.setBackground(createActionButtonDrawable());
        }
    }


    @Override
    public PbStockRecord getCurrentOptiondata() {
        return currentStockRecord;
    }


    @Override
    public PbCodeInfo getCurrentOptionCodeInfo() {
        return currentCodeInfo;
    }

    @Override
    public PbStockRecord getCurrentStockdata() {
        return compareRecord;
    }

    @Override
    public PbStockRecord getPreOptionData() {
        return firstStockRecord;
    }

    @Override
    public PbStockRecord getNextOptionData() {
        return latestStockRecord;
    }

    @Override
    public void onCurrentOptionChanged() {
        if (tradeViewPager != null){
            // The code info is refreshed before forwarding, so a page that calls
            // getCurrentOptionCodeInfo() from its own handler already sees the new option.
            currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();
            Fragment fragment = tradeViewPager.getCurrentHandler();
            // Only pages that implement the bridge interface are told about the change. Any other
            // fragment, or none, is silently skipped.
            if (fragment instanceof PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge){
                PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge handler = (PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge) fragment;
                handler.onCurrentOptionChanged();
            }

        }
    }

    @Override
    public void setNoResultHintView(int visibility, PbQQTradeBaseFragment fragment) {
        if (dataStatusBar != null){
            if (visibility == View.VISIBLE){
                // Showing the hint is honoured only for the fragment on the current page, so a
                // background page cannot cover the visible one. Hiding is accepted from any
                // fragment.
                if (fragment == tradeViewPager.getCurrentHandler()){
                    dataStatusBar.setVisibility(visibility);
                    dataStatusBar.setNoResultHintView(visibility);
                }
            }else {
                dataStatusBar.setVisibility(visibility);
                dataStatusBar.setNoResultHintView(visibility);
            }
        }
    }

    @Override
    public void setProgressBar(int visibility) {
        if (dataStatusBar != null){
            dataStatusBar.setVisibility(visibility);
        }
    }

    /**
     * Intentionally empty. Status and other messages reaching this fragment are dropped.
     */
    @Override
    public void onDataCurStatus(int MsgType, int Market, int Type, long ReqID, int nCurrent, JSONObject obMsgObj) {
    }

    @Override
    public void onOtherMessage(int MsgID, Bundle bundle) {
    }

    @Override
    public boolean isExpanded() {
        if (expandMarkerView != null) {
            // True only when the tag is this very String instance, because == compares references.
            // A literal "321" set elsewhere in the same app is interned and matches, but an equal
            // string built at runtime gives false.
            return (expandMarkerView.getTag() == "321");
        } else {
            return false;
        }
    }

    @Override
    public void onRefreshBtnClicked() {
        if (tradeViewPager != null){
            Fragment fragment = tradeViewPager.getCurrentHandler();
            if (fragment instanceof PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge){
                PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge handler = (PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge) fragment;
                handler.onRefreshBtnClicked();
            }
        }
    }

    @Override
    public Handler getBaseHandler() {
        return mBaseHandler;
    }


    /**
     * Watcher for a trade input field. It pins the cursor to the end and clears the paired hint
     * text once the field is empty.
     */
    class TradeTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView hiddenText;

        public TradeTextWatcher(EditText editText, TextView hiddenText) {
            this.editText = editText;
            this.hiddenText = hiddenText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the cursor at the end after every edit. setSelection leaves the text
            // unchanged, so it does not fire this watcher again.
            int length = editText.getText().length();
            editText.setSelection(length);
            // An emptied field also clears its paired hint text. A null hiddenText means there is
            // nothing to clear.
            if (length == 0 && hiddenText != null) {
                hiddenText.setText("");
            }
        }
    }


    public void onWudangPriceChosed(String price) {
        // An empty or null price from the quote list is ignored, so the current price entry stays
        // as it is.
        if(TextUtils.isEmpty(price)) {
            return;
        }

        // A price picked from the quote list replaces any selected price type. Both indexes go to
        // -1 before the price is written, so the typed price is the one shown.
        selectedPriceIndex = -1;
        setChaoYiIndex(-1);
        setPriceEditContent(price);
        updateOrderPriceBtn();
        // The follow-up request is delayed by 100 ms rather than sent inline.
        scheduleKmslRequest(100L);
    }

    public View[] getOverScrollListViewAssociateViews() {
        // The array order is fixed as money view, over-scroll frame, expand marker, divider.
        // Callers that index into it depend on this order.
        return new View[] { moneyView, overScrollFrame, expandMarkerView, dividerView };
    }

    public PbOverScrollViewHelper getOverScrollHelper() {
        // Created lazily on first use and then reused. This is not synchronized, so it should only
        // be called from the UI thread.
        if (overScrollHelper == null) {
            overScrollHelper = new PbOverScrollViewHelper();
        }
        return overScrollHelper;
    }

    private void onNoOpPlaceholder() {
        return;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
