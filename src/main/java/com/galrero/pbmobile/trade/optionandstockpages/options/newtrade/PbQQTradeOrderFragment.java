/*
 * Runs an option order-entry page inside a PbTradeDetailActivity. The chosen contract lives in
 * currentCodeInfo and currentStockRecord, its underlying in compareRecord, and the contracts
 * before and after it in the list in firstStockRecord and latestStockRecord. Custom keypads and
 * stepper buttons fill the price and count. An order button calls submitOrder, ProfitCheckManager
 * calls back onCheckFinished, and that either sends one order or sends slices on workerThread.
 * Replies and pushes arrive on mBaseHandler through onDataAllReturn, onDataPush and onOriginalMsg.
 * These match request numbers kept in countOptions, mWTRequestCodeArray and requestCodeList, then
 * close the progress dialog and queue refresh queries.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQQJYDetailAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbMyOverScrollFrame;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOptionTradeDataStusBar;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOptionTradeViewPager;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollViewHelper;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeKeCheFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeWeiTuoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeWuDangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeZiXuanFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeZouShiFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionFragmentBridgeInter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import net.minidev.json.JSONObject;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.stockdetail.option.QQHqUtils;
import com.galrero.pbmobile.trade.PbKJFSManager;
import com.galrero.pbmobile.trade.fingerprint.PbUiFingerPrintController;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeBaseFragment;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PackagePbPositionDetail;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.pbmobile.utils.PbRingUtils;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbQQContractDetailInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.math.BigDecimal;
import java.util.List;
import java.util.TimerTask;
import net.minidev.json.JSONArray;

// Option order-entry screen: price and count keypads, order buttons and the lists below them.
/**
 * 期权交易下单界面
 * Order-entry screen for an option. It holds the current option plus neighbouring records for the
 * prev/next selectors, styles the order buttons from the theme, and forwards refresh and
 * option-change events to the page currently shown in the trade pager.
 */
public class PbQQTradeOrderFragment extends PbBaseFragment
        implements View.OnClickListener,View.OnTouchListener,
        ReferenceHandlerInterface,ProfitCheckManager.AfterCheck, PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge, PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {
    public static final String TAG = "PbQQTradeOrderFragment";
    /**
     * Tab titles for the lower pager. TITLES pairs each one with its page class, and
     * getTitleIndexByPageId finds titles with equals, so these strings must match the TITLES
     * entries exactly.
     */
    public static final String CC = "持仓";
    public static final String KC = "可撤";
    public static final String CJ = "成交";//成交
    public static final String ZS = "走势";//走势
    public static final String WD = "五档";//五档列表
    public static final String WT = "委托";//委托列表
    public static final String ZX = "自选";//自选列表
    /**
     * Placeholder shown where no price exists. getOrderPrice returns the same literal when a quote
     * field is empty in over-price mode, and refreshQuantityViews treats it like "0", as no usable
     * price.
     */
    public static final String DEFAULT_PRICE_STR = "----";

    private static final int KEY_STYLE_ONE = 1;

    private static final int CHECK_MODE_QUERY = 3;
    private static final int CHECK_MODE_SUBMIT = 4;

    /**
     * Message id that initMoneyCheckBox posts on mBaseHandler, with the new checked state as obj,
     * when the money switch toggles. That code writes the literal 64091 rather than this constant.
     */
    public static final int MSG_GOLDDATA_SHOW = 64091;
    /**
     * Quick price modes passed to setChaoYiIndex and used as indexes into
     * PbQqSJPopWindow.sKjbjTypesSH. In getOrderPrice, modes 0 and 2 read quote fields 72 and 73 in
     * opposite orders for the two sides, and mode 1 reads field 5 for both.
     */
    public static final int PRICE_MODE_DSJ = 0;
    public static final int PRICE_MODE_ZXJ = 1;
    public static final int PRICE_MODE_GDJ = 2;
    /**
     * Gap in milliseconds between sliced order requests. sendBatchedWTRequests sleeps the same 200
     * ms as a literal, and showProgress lengthens its timeout by 200 ms per slice.
     */
    public static final int CHAIDAN_INTERVAL = 200;//拆单间隔
    /**
     * Indexes for mViewSwitcherIndex. onCreate sets it to VIEW_CC in both of its branches.
     */
    public static final int VIEW_CC =   0;
    public static final int VIEW_KC =   1;
    public static final int VIEW_WD  =  2;
    public static final int VIEW_ZS =   3;
    public static final int VIEW_ZX =   4;

    /**
     * Order mode codes passed to submitOrder and showOrderConfirmDialog, which turn each one into
     * a buy/sell char and an open/close char. For example 100, 104 and 107 all give '0','0'. The
     * last code is 1010, not 110, and onClick passes that literal for the sell-side close.
     */
    public static final int Btn_WT_BuyOpen = 100;
    public static final int Btn_WT_SellClose = 101;
    public static final int Btn_WT_SellOpen = 102;
    public static final int Btn_WT_BuyClose = 103;
    public static final int Btn_WT_Buy2Open = 104;
    public static final int Btn_WT_Sell2Ping = 105;
    public static final int Btn_WT_All = 106;
    public static final int Btn_WT_Buy3Open = 107;
    public static final int Btn_WT_Sell3Open = 108;
    public static final int Btn_WT_Buy3Ping = 109;
    public static final int Btn_WT_Sell3Ping = 1010;

    private static final int STAGE_SELL_CHECK = 2;

    /**
     * Pager pages in tab order. initView hands this table to PbOptionTradeViewPager.setupWith, and
     * getTitleIndexByPageId returns a row index into it, so reordering the rows changes which page
     * a given page id opens.
     */
    public final Object[][] TITLES = new Object[][]{
            {CC, PbQQTradeChiCangFragment.class},
            {KC, PbQQTradeKeCheFragment.class},
            {CJ, PbQQTradeChengJiaoFragment.class},
            {ZS, PbQQTradeZouShiFragment.class},
            {WD, PbQQTradeWuDangFragment.class},
            {WT, PbQQTradeWeiTuoFragment.class},
            {ZX, PbQQTradeZiXuanFragment.class},
    };

    View upperView;
    View centerView;
    View lowerView;
    /**
     * Root view inflated by initView. Every findViewById and theme call goes through it, so no
     * view helper may run before initView.
     */
    public View mView;

    private PbAutoScaleTextView buyOpenPriceText;
    private PbAutoScaleTextView sellClosePriceText;
    private PbAutoScaleTextView sellOpenPriceText;
    private PbAutoScaleTextView buyClosePriceText;
    private TextView optionNameText;
    private TextView optionCodeText;
    private TextView latestPriceText;
    private TextView changeText;
    private TextView changeRateText;
    private TextView volumeText;
    private TextView openInterestText;
    private TextView priceTypeLabel;
    private TextView countTypeLabel;
    private TextView availableCountText;
    private TextView maxOpenText;
    private TextView maxCloseText;
    private TextView availableFundText;
    private TextView marginText;
    private RelativeLayout priceLayout;
    private RelativeLayout countLayout;
    private TextView priceHintText;
    private TextView countHintText;
    private View priceInputArea;
    private EditText priceEdit;
    private EditText countEdit;
    private View priceMinusView;
    private View pricePlusView;
    private View countMinusView;
    private View countPlusView;
    private View fokView;
    private CheckBox coveredCheckBox;
    private View bdRowFirst;
    private View bdRowSecond;
    private View batchButton;
    private View bdRowFourth;
    private View bdRowFifth;
    private View bdRowSixth;
    private View bdRowSeventh;
    private View bdRowEighth;
    private View bdRowNinth;

    public TextView mLeftOptionName;
    public TextView mLeftOptionPrice;
    public TextView mRightOptionName;
    public TextView mRightOptionPrice;

    private View switchClickArea;
    private View switchDotTip;
    private TextView[] buyDepthTexts;
    private TextView[] sellDepthTexts;
    private ImageView leftSwitchIcon;
    private ImageView rightSwitchIcon;
    private ImageView arrowImage;
    private char openCloseFlag;
    private char buySellFlag;
    private char savedOpenCloseFlag;
    private char savedBuySellFlag;
    private TextView coveredPositionText;
    private TextView longPositionText;
    private TextView shortPositionText;
    private TextView frozenCountText;

    private TextView positionTabText;
    private TextView cancelTabText;
    private TextView depthTabText;
    private TextView trendTabText;

    private PbQqSJPopWindow marketPricePopWindow;
    private JSONObject lastResultJson;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbQHOrderCountKeyBoard countKeyBoard;
    private ArrayList<PbTradeZJRecord> fundRecords;
    private String marketCode;
    private float inputPrice;
    private int selectedOrderIndex;
    private int orderCount;
    private int[] tabButtonCodes;
    private PbAlertDialog confirmDialog;
    private PbAlertDialog warningDialog;
    private Dialog progressDialog;
    private int panelHeight;
    private int keyboardHeight;
    private View overScrollContent;
    private PbMyOverScrollFrame overScrollFrame;
    private View topContainer;
    private View bottomContainer;
    private PbOptionTradeDataStusBar dataStatusBar;
    private PbOptionRequestUtils requestUtils;
    private PbOverScrollViewHelper overScrollHelper;
    private TabLayout tabLayout;
    private PbQQJYDetailAlertDialog tradeDetailDialog;
    private LinearLayout tabContainer;
    private BroadcastReceiver tradeReceiver;
    private CheckBox splitOrderCheckBox;
    private String accountId;
    private PbOptionTradeViewPager viewPager;

    /**
     * Request numbers of sliced orders still waiting for a reply. sendBatchedWTRequests appends to
     * it from the worker thread, the 6021 reply path removes entries, and the removal that empties
     * it ends the progress in handleCdRequestReturn.
     */
    public ArrayList<Integer> mWTRequestCodeArray;
    /**
     * requestWTWithFlag collects its slice request numbers here instead of in mWTRequestCodeArray
     * when isBatchSale is false.
     */
    public ArrayList<Integer> mKJFSRequestCodeArray;
    /**
     * True while the page chose the contract itself rather than from a hold row. While it is true,
     * updateOrderDirection skips covered rows and rows with nothing closable, and when both sides
     * are held the close button shows the both-way label and the '--' price.
     */
    private boolean autoSetInitPrice = true;
    /**
     * Passed to onCurrentSelectOptionChanged as resetSelect. True resets price and count to the
     * stored defaults; false keeps them and only redraws the price buttons. onPause clears it.
     */
    private boolean isAutoRefresh = true;

    private PbCodeInfo currentCodeInfo = null;
    // 当前股票
    private PbStockRecord currentStockRecord = null;
    /**
     * Quote record of the current option's underlying, read from OptionRecord.StockMarket and
     * StockCode. refreshPriceDisplay and the detail rows of types "1" and "2" need it together
     * with currentStockRecord, and show '--' without it.
     */
    private PbStockRecord compareRecord = null;
    /**
     * Toggled by the keypad FOK key. getPriceModeChar turns it into 'q' only when no market mode
     * (5 to 7 or 15 to 19) is selected, and setPriceEditContent forces it off whenever a
     * market-type price is chosen.
     */
    public boolean mbFok = false;
    /**
     * Covered-mode flag tied to coveredCheckBox. While it is true, updateTotals counts only
     * covered rows whose field 112 is nonzero, requestKMSL skips the slot-6 quantity request, and
     * checking the box sets bdCode to 102.
     */
    private boolean bdFlag = false;
    /**
     * Tick used by the price steppers and by the over-price offset. refreshPriceLimitAndStep and
     * refreshStepFromDealedList reset it to 0.0001, then replace it with field 245 of the matching
     * dealed-list row if one exists.
     */
    private float priceStep = 0.0001f;
    /**
     * Count increment for the count steppers. initData loads it from DefaultOrderCount_AddNum_QQ,
     * default 1.
     */
    private int addNumStep = 1;
    /**
     * Request numbers of batch cancels. requestBatchCancel refills it, each 6022 reply removes its
     * own number, and push handling is switched back on only by the reply that removes the last
     * one.
     */
    ArrayList<Integer> requestCodeList = new ArrayList<Integer>();
    // 2:上海市场, 3:深圳市场
    private int decimalPlaces = 2;

    /**
     * Close-side and open-side order records filled by submitQuickClose and fillTradeRecords. They
     * stay pending until the profit check returns and the confirm dialog sends them, so a second
     * fill in between overwrites the first.
     */
    public PbTradeLocalRecord mTradeRecord_PC;
    public PbTradeLocalRecord mTradeRecord_KC;
    public ArrayList<String> mTradeWTBHArray;
    public int mViewSwitcherIndex = VIEW_CC;
    private Timer hqRefreshTimer = null;
    private Timer countdownTimer = null;
    /**
     * Timeout timer for the progress dialog. Each show method cancels the old timer and schedules
     * a new one, and dissmissProgress cancels it.
     */
    private Timer splitOrderTimer = null;
    /**
     * Position of the current contract in codeInfoList. loadAdjacentOptions reads the entries at
     * this index minus one and plus one, and moveOption shifts it by one.
     */
    private int currentOptionIndex = 0;

    // 当前合约在列表中的前一个合约
    private PbStockRecord firstStockRecord = null;
    // 当前合约在列表中的后一个合约
    private PbStockRecord latestStockRecord = null;

    /**
     * 106 means every order button is usable and 102 means covered mode. Checking the covered box
     * sets 102; submitOrder, fillTradeRecords, moveOption and setInitBDStatus put it back to 106
     * and re-enable the buttons.
     */
    private int bdCode = Btn_WT_All;

    /**
     * Button layout name. initView sets it from QQOrderUiStyle: 3 gives "4key", 1 gives "3key",
     * and any other value gives "2key".
     */
    private String activeKeyMode = "3key";
    /** 委托价格类型*/
    private int selectedPriceIndex = -1;
    /**
     * Over-price flag. When set, a quick-mode price moves one priceStep past the quote, up on the
     * buy side and down on the sell side. setChaoYiIndex always clears it, so a caller that wants
     * to keep it saves it before that call and restores it after.
     */
    private boolean chaoYiFlag = false;

    /**
     * Two slot orders for the four main buttons, chosen by GaoJiButtonUiMode. The entry at slot i
     * is the action id shown in that slot, and orderButtonCodes[id - 1] is that action's mode.
     * With orderIdsB the second slot holds id 3, so the view qq_order_2 sends mode 102.
     */
    private int[] orderIdsA = new int[]{1, 2, 3, 4};
    private int[] orderIdsB = new int[]{1, 3, 2, 4};
    private int[] orderButtonCodes = new int[]{Btn_WT_BuyOpen, Btn_WT_SellClose, Btn_WT_SellOpen, Btn_WT_BuyClose};
    private int[] currentOrderIds = null;
    private int[] countValues = new int[4];
    /**
     * Cleared by showProgress while a request is in flight and set again by the reply paths. When
     * the progress times out, the timeout message is sent only if this is still false.
     */
    private boolean isHqPushEnabled = true;
    /**
     * Query mode taken from the user's getIncreQueryFlag. "1" refreshes orders with wtIncreQuery
     * and "2" with wtsynflash, and with "0" the 56004 status-1 push does not re-subscribe quotes.
     */
    private String currentTradeTypeStr = "2";
    /**
     * Checked by the slicing loop before each slice. A failed 6021 slice reply clears it so the
     * remaining slices are not sent, and sendBatchedWTRequests sets it again before a new batch.
     */
    private boolean isPriceLinked = true;
    /**
     * Mode of the last order button pressed. It is kept across the asynchronous profit check so
     * that onCheckFinished shows the matching confirm dialog.
     */
    int orderTypeCode = 100;

    private TextView buyOpenLabel;
    private TextView sellCloseLabel;
    private TextView sellOpenLabel;
    private TextView buyCloseLabel;
    private TextView buyOpenCountText;
    private TextView sellCloseCountText;
    private TextView sellOpenCountText;
    private TextView buyCloseCountText;

    private TextView floatingProfitText;
    private TextView totalAssetText;



    /**
     * Which action the pending profit check belongs to: 0 a form order, 1 a quick close from
     * submitQuickClose, 2 a reverse from fillTradeRecords. onCheckFinished picks its dialog by
     * this value.
     */
    int selectedTabIndex = 0;

    // 分拆委托队列
    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();
    /**
     * Cached quantities. Index 0 is filled by the reply to countOptions[6] and index 2 by the
     * reply to countOptions[8]. resetOptionViews zeroes all four entries, and refreshQuantityViews
     * shows indexes 0 and 2.
     */
    private int[] mKmslValues;
    /**
     * Contract list walked by the neighbour selectors. updateOptionList replaces the whole
     * instance on each contract change, so nothing should keep a reference to an old list.
     */
    private ArrayList<PbCodeInfo> codeInfoList;

    /**
     * Reapplies theme colours and rebuilds the order-button state drawables. The drawables are
     * built from theme colours when they are created, so they have to be recreated after a theme
     * switch.
     */
    @Override
    public void onThemeChanged() {
        applyThemeToViews();
        setOrderButtonBackgrounds();
    }

    /**
     * Covered checkbox handler. Checking it enters covered mode (bdCode 102): only the sell-open
     * buttons stay usable (orderButton3, sell3Open), plus buy-close orderButton4 when a covered
     * hold row exists for this contract. Unchecking restores every button when bdCode was 106 or
     * 102. Either way the quantity labels are cleared, quantities are requested again and the
     * closable totals are recounted.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked == true) {
                bdFlag = true;
                bdCode = 102;
                // checkBdInProgress is true only when the hold list has a row for this contract
                // with field 125 starting with '1'. The close button is disabled when there is no
                // such row, or under automatic selection.
                if (checkBdInProgress()) {
                    bdRowFourth.setEnabled(true);
                    batchButton.setEnabled(true);
                    bdRowEighth.setEnabled(true);
                    if (autoSetInitPrice == true) {
                        bdRowNinth.setEnabled(false);
                    }
                }else{
                    bdRowFourth.setEnabled(false);
                    batchButton.setEnabled(true);
                    bdRowEighth.setEnabled(true);
                    bdRowNinth.setEnabled(false);
                }
                // The buy-open and sell-close buttons of every layout are disabled in covered
                // mode. Through bindViewAliases these are orderButton1, orderButton2, buy2Open,
                // sell2Ping and buy3Open.
                bdRowFirst.setEnabled(false);
                bdRowSecond.setEnabled(false);
                bdRowFifth.setEnabled(false);
                bdRowSixth.setEnabled(false);
                bdRowSeventh.setEnabled(false);
            } else {
                bdFlag = false;
                if (bdCode == 106 || bdCode == 102) {
                    bdCode = 106;
                    bdRowFirst.setEnabled(true);
                    bdRowFourth.setEnabled(true);
                    batchButton.setEnabled(true);
                    bdRowSecond.setEnabled(true);
                    bdRowFifth.setEnabled(true);
                    bdRowSixth.setEnabled(true);
                    bdRowSeventh.setEnabled(true);
                    bdRowEighth.setEnabled(true);
                    bdRowNinth.setEnabled(true);
                }
            }
            // The quantity labels are cleared first so values from the other mode do not stay on
            // screen until the new replies arrive.
            resetOptionViews();
            requestKMSLDelayed(100);
            updateTotals();
        }
    };

    /**
     * Shared click handler for both custom keypads, which receive it in setupInputListeners. Any
     * typed price key drops the quick mode and the over-price flag and queues a new quantity
     * request, so the order price and the quantities shown always belong to what is in the field.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clickId = view.getId();
            if (clickId == R.id.btn_price_0 || clickId == R.id.btn_price_1 || clickId == R.id.btn_price_2
                    || clickId == R.id.btn_price_3 || clickId == R.id.btn_price_4 || clickId == R.id.btn_price_5
                    || clickId == R.id.btn_price_6 || clickId == R.id.btn_price_7 || clickId == R.id.btn_price_8
                    || clickId == R.id.btn_price_9) {
                String $PriceText = ((Button) view).getText().toString();
                // A non-negative selectedPriceIndex means the field holds a mode name rather than
                // digits, so a key press replaces the text. For example, pressing 5 after a quick
                // price gives "5", not the mode name followed by 5.
                if ((priceEdit.getText().length() == 0 || selectedPriceIndex != -1)) {
                    priceEdit.setText($PriceText);
                } else {
                    if ($PriceText != null) {
                        $PriceText = priceEdit.getText().toString() + $PriceText;
                        priceEdit.setText($PriceText);
                    }
                }
                // Typing makes the price a limit price: the mode is cleared, the label switches to
                // the limit text, and the market-price popup goes back to item 0 and closes.
                setChaoYiIndex(-1);
                selectedPriceIndex = -1;
                priceTypeLabel.setText(mActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
                if (marketPricePopWindow != null) {
                    marketPricePopWindow.setCurrentSelected(0);
                    if (marketPricePopWindow.isShowing()) {
                        marketPricePopWindow.dismiss();
                    }
                }
                priceMinusView.setEnabled(true);
                pricePlusView.setEnabled(true);
                updateOrderPriceBtn();
                requestKMSLDelayed(100);
            } else if (clickId == R.id.btn_price_clear) {
                priceEdit.setText("");
                setChaoYiIndex(-1);
                selectedPriceIndex = -1;
                updateOrderPriceBtn();
                requestKMSLDelayed(100);
            } else if (clickId == R.id.btn_price_del) {
                // When the field holds a mode name, delete clears it completely instead of
                // removing one character of the name.
                if (selectedPriceIndex != -1) {
                    priceEdit.setText("");
                } else {
                    if (priceEdit.getText().length() > 0) {
                        String priceTmp = priceEdit.getText().toString();
                        priceTmp = priceTmp.substring(0, priceTmp.length() - 1);
                        priceEdit.setText(priceTmp);
                    }
                }
                setChaoYiIndex(-1);
                selectedPriceIndex = -1;
                updateOrderPriceBtn();
                requestKMSLDelayed(100);
            } else if (clickId == R.id.btn_price_point) {
                String $PriceText = ((Button) view).getText().toString();
                if ((priceEdit.getText().length() == 0 || selectedPriceIndex != -1)) {
                    priceEdit.setText($PriceText);
                } else {
                    if ($PriceText != null) {
                        $PriceText = priceEdit.getText().toString() + $PriceText;
                        priceEdit.setText($PriceText);
                    }
                }
                setChaoYiIndex(-1);
                selectedPriceIndex = -1;
                updateOrderPriceBtn();
                requestKMSLDelayed(100);
            } else if (clickId == R.id.btn_price_wc) {
                priceKeyBoard.dismiss();
            } else if (clickId == R.id.btn_count_wc) {
                countKeyBoard.dismiss();
            } else if (clickId == R.id.btn_count_1 || clickId == R.id.btn_count_2 || clickId == R.id.btn_count_3
                    || clickId == R.id.btn_count_4 || clickId == R.id.btn_count_5 || clickId == R.id.btn_count_6
                    || clickId == R.id.btn_count_7 || clickId == R.id.btn_count_8 || clickId == R.id.btn_count_9
                    || clickId == R.id.btn_count_0 || clickId == R.id.btn_count_00) {
                // Count keys always append. The "00" key adds two zeros, so 3 followed by 00 gives
                // 300.
                String $CountText = ((Button) view).getText().toString();
                if ($CountText != null) {
                    $CountText = countEdit.getText().toString() + $CountText;
                    countEdit.setText($CountText);
                }
            } else if (clickId == R.id.btn_count_del) {
                if (countEdit.getText().length() > 0) {
                    String countTmp = countEdit.getText().toString();
                    countTmp = countTmp.substring(0, countTmp.length() - 1);
                    countEdit.setText(countTmp);
                }
            } else if (clickId == R.id.btn_count_clear) {
                countEdit.setText("");
            } else if (clickId == R.id.btn_count_first) {// 设置 第一个数量
                // The four preset keys replace the count with the user settings set_count1_qq to
                // set_count4_qq, which default to 5, 10, 15 and 20.
                String $CountText = String.valueOf(PbPreferenceEngine
                        .getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_qq",
                                5));
                if ($CountText != null) {
                    countEdit.setText($CountText);
                }
            } else if (clickId == R.id.btn_count_second) { // 设置 第二个数量
                String $CountText = String.valueOf(PbPreferenceEngine
                        .getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_qq",
                                10));
                if ($CountText != null) {
                    countEdit.setText($CountText);
                }
            } else if (clickId == R.id.btn_count_third) { // 设置 第三个数量
                String $CountText = String.valueOf(PbPreferenceEngine
                        .getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_qq",
                                15));
                if ($CountText != null) {
                    countEdit.setText($CountText);
                }
            } else if (clickId == R.id.btn_count_fourth) {// 设置 第四个数量
                String $CountText = String.valueOf(PbPreferenceEngine
                        .getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_qq",
                                20));
                if ($CountText != null) {
                    countEdit.setText($CountText);
                }
            } else if (clickId == R.id.btn_price_duishoujia) {
                // The quick price keys select mode 0, 1 or 2 and put that mode's name from the SH
                // table into the field. setPriceEditContent then derives selectedPriceIndex again
                // from that name.
                setChaoYiIndex(PRICE_MODE_DSJ);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[PRICE_MODE_DSJ]);
                updateOrderPriceBtn();
                requestKMSLDelayed(100);
            } else if (clickId == R.id.btn_price_zuixinjia) {
                setChaoYiIndex(PRICE_MODE_ZXJ);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[PRICE_MODE_ZXJ]);
                updateOrderPriceBtn();
                requestKMSLDelayed(100);
            } else if (clickId == R.id.btn_price_guadanjia) {
                setChaoYiIndex(PRICE_MODE_GDJ);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[PRICE_MODE_GDJ]);
                updateOrderPriceBtn();
                requestKMSLDelayed(100);
            } else if (clickId == R.id.btn_price_chaojia) {
                // The over-price key only acts while the keypad enables it, which setChaoYiIndex
                // does for modes 0 to 2 only, so selectedPriceIndex is a valid table index here.
                // setPriceEditContent then shows the mode name with its last character replaced by
                // the over-price suffix.
                if (priceKeyBoard.getChaoYiEnable() == true) {
                    if (chaoYiFlag == false) {
                        chaoYiFlag = true;
                    }
                    String str = PbQqSJPopWindow.sKjbjTypesSH[selectedPriceIndex];
                    setPriceEditContent(str);
                    updateOrderPriceBtn();
                    requestKMSLDelayed(100);
                }
            } else if (clickId == R.id.pb_key_fok) {
                // Toggles FOK. setFokVisible shows the marker and the keypad key state, and
                // setPriceEditContent forces FOK off again whenever a market-type price is chosen.
                if (mbFok == true) {
                    mbFok = false;
                } else {
                    mbFok = true;
                }
                setFokVisible(mbFok);
            }
        }
    };

    /**
     * Called through PbAutoRefreshHqWithNetworkInter. It subscribes quotes again for the current
     * contract, both neighbours and the underlying.
     */
    @Override
    public void requestHqPush() {
        subscribeHq();
    }




    /**
     * Latest money snapshot. refreshMoneyViews replaces it with GetMoney on every call.
     */
    private JSONObject moneyData;

    private TextView buyLabel;

    /**
     * bindViewAliases points these fields at views found in initView. bidPriceText and
     * askPriceText are the same views as buyTotalText and sellTotalText, the closable-total
     * labels.
     */
    private TextView bidPriceText;
    private TextView askPriceText;
    private TextView bidVolumeText;
    private TextView askVolumeText;
    private TextView availableCountView;

    private PbAutoScaleTextView priceScaleView;
    private PbAutoScaleTextView volumeScaleView;

    View headerView;
    View contentView;
    View footerView;
    private PbOptionTradeViewPager tradeViewPager;

    /**
     * initialPageId and countStep are both 802201 after initData, and every trade request passes
     * them as its page arguments.
     */
    private int initialPageId;
    private int countStep ;
    /**
     * Last request number of each kind, by slot: 5 a single form order, 6 and 8 the two quantity
     * queries, 10 and 11 the close orders from requestWTWithFlag, 12 a single cancel. Replies
     * compare nChdID with these slots to find what returned. The array must exist before any reply
     * arrives.
     */
    private int[] countOptions;
    private int drwtRequestCode;
    /**
     * Error dialog reused by showErrorDialog. It is separate from confirmDialog, so showing an
     * error leaves an open order confirmation untouched.
     */
    private PbAlertDialog confirmDialog2;

    /**
     * Dispatches request replies by requestID; a null rspJson is ignored. 6012 refreshes positions
     * and money, 6044 fills quantities, and 6021 is an order reply, split into single orders
     * (slots 5, 10 or 11) and batch slices. 6019 answers today's orders, 6022 is a cancel reply,
     * and 9012 carries the check result in field 480.
     */
    @Override
    public void onDataAllReturn(int moduleId, int nChdID, int requestID, long nError, int nIndex, JSONObject rspJson) {
        if (rspJson == null) {
            return;
        }

        if (requestID == 6012) {
            refreshPositionList();
            return;
        }

        if (requestID == 6044) {
            // Field 250 of the first row is the quantity. It goes to index 0 if nChdID matches
            // slot 6 and to index 2 if it matches slot 8; a reply matching neither stores nothing,
            // and the labels are redrawn either way.
            JSONArray pblistFund = (JSONArray) rspJson.get("data");
            if (pblistFund != null) {
                if (pblistFund.size() > 0) {
                    JSONObject pbFundField = (JSONObject) pblistFund.get(0);
                    if (countOptions[6] == nChdID) {// 买
                        mKmslValues[0] = pbFundField.getAsNumber("250").intValue();
                    } else if (countOptions[8] == nChdID) {// 卖
                        mKmslValues[2] = pbFundField.getAsNumber("250").intValue();
                    }
                    updateKMSLView(mKmslValues);
                } else {
                    // An empty data list leaves the cached quantities unchanged and only recounts
                    // the closable totals.
                    updateTotals();
                }
            }
            return;
        }

        if (requestID == 6021 && (nChdID == countOptions[5] || nChdID == countOptions[10] || nChdID == countOptions[11])) {
            // Single-order reply: push handling is switched back on and the progress closes. On
            // error the message in field "2" is shown; on success the orders are refreshed by the
            // query mode and the order number from field 65 of the first row is toasted, empty
            // when there are no rows.
            isHqPushEnabled = true;
            dissmissProgress();
            if (nError < 0) {
                String strMsg = rspJson.getAsString("2");
                showErrorDialog(strMsg);
            } else {
                JSONArray pblistOrderData = (JSONArray) rspJson.get("data");
                if ("1".equals(currentTradeTypeStr)) { // 如果是增量查询
                    wtIncreQuery();
                } else if("2".equals(currentTradeTypeStr)){//如果是全量查询
                    // The full query is queued on PbFrequencyControlUtils as task 23 with a 600 ms
                    // interval rather than run at once.
                    PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(
                            new PbFrequencyControlUtils.MyTask(23, () -> wtsynflash(), 600));
                }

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
            // Slice reply: its number is removed from mWTRequestCodeArray, and
            // handleCdRequestReturn is queued with whether the removal found it, so only the reply
            // that empties the list ends the progress.
            boolean remove = mWTRequestCodeArray.remove(Integer.valueOf(nChdID));
            PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(new PbFrequencyControlUtils.MyTask(16,
                    () -> handleCdRequestReturn(remove, nChdID, nError), 600));
            // Any failed slice clears isPriceLinked. The slicing loop checks that flag before each
            // send, so the remaining slices of the batch stop.
            if  (nError < 0) {
                String strMsg = rspJson.getAsString("2");
                if (strMsg == null || strMsg.isEmpty()) {
                    strMsg = "委托失败";
                }
                isHqPushEnabled = true;
                isPriceLinked = false;
                dissmissProgress();
                showErrorDialog(strMsg);
            }
        } else if (requestID == 6019) { // drwt
            // Today's-orders reply: push handling is switched back on, and only the reply to this
            // page's own request (drwtRequestCode) closes the progress. Every reply recounts the
            // totals and queues a full query.
            isHqPushEnabled = true;
            if (nChdID == drwtRequestCode) {
                dissmissProgress();
            }

            handleTodayOrderReturn();
            wtsynflash();
            PbLog.d("CDLOG", " drwt return. reqNo:" + nChdID);
        } else if (requestID == 6022) {
            // Slot 12 holds the single cancel, and its reply closes the progress at once. Batch
            // cancels are matched against requestCodeList instead.
            if (nChdID == countOptions[12]) {// 撤单
                dissmissProgress();
            }
            boolean remove = requestCodeList.remove(Integer.valueOf(nChdID));

            // Queued as task 15 with a 1000 ms interval. It closes the progress on the UI thread,
            // switches push handling back on once the last batch cancel has answered, and
            // refreshes orders by the query mode.
            PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(new PbFrequencyControlUtils.MyTask(15, () -> {
                if (mActivity != null) {
                    mActivity.runOnUiThread(() -> {
                        dissmissProgress();
                    });
                }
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

            // On failure the toast shows the server message from field "2"; otherwise it shows a
            // fixed sent text.
            String strMsg = rspJson.getAsString("2");
            if (nError < 0) {
                ToastUtils.showToast(strMsg);
            } else {
                ToastUtils.showToast("撤单请求已发送成功");
            }
        } else if (requestID == 9012) {
            // Check reply. Field 480 equal to 1 asks the user first: confirming continues with
            // onCheckFinished, and cancelling does nothing, so the order is not sent. Any other
            // value, or an empty list, continues at once.
            dissmissProgress();
            JSONArray pblistOrderData = (JSONArray) rspJson.get("data");
            if (pblistOrderData != null && pblistOrderData.size() > 0) {
                JSONObject pbZoneField = (JSONObject) pblistOrderData.get(0);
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

    /**
     * Runs after a slice reply. remove is true only when that reply's number was still awaited, so
     * a late or foreign reply arriving after the list emptied does nothing. When the last awaited
     * slice answers, push handling is switched back on, a sent toast shows and the progress
     * closes; if that slice succeeded the orders are refreshed, the full query being posted 600 ms
     * later.
     */
    final void handleCdRequestReturn(boolean remove, int nChdID, long nError) {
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
                        mBaseHandler.postDelayed(() -> wtsynflash(), 600L);
                    }
                }
            }
        }
    }

    /**
     * Handles pushes, ignored until a trade session exists. Module 90000 rereads quote data for
     * the current contract and its underlying; 90002 carries trade pushes that schedule position
     * and price refreshes; 90007 queues a full query when PbOptionTradeUtils.needUpdateZXZY says
     * one is needed.
     */
    @Override
    public void onDataPush(int moduleId, int nChdID, int requestID, long nError, int nIndex, JSONObject rspJson) {

        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }

        if (moduleId == 90000) {
            // A fresh record replaces currentStockRecord only when getData succeeds, so a failed
            // read keeps the previous quote on screen. On success the header, quantities and price
            // buttons are redrawn.
            PbStockRecord newRecord = new PbStockRecord();
            if (currentCodeInfo != null) {
                boolean ret = PbHQDataManager.getInstance().getHQData_QQ().getData(newRecord, currentCodeInfo.MarketID,
                                                                                   currentCodeInfo.ContractID, false);
                if (ret) {
                    currentStockRecord = newRecord;
                    refreshPriceDisplay();
                    requestKMSLDelayed(0);
                    updateHQView("", false, false);
                }
                // The underlying is read from the new record's OptionRecord even when the option
                // read failed, and compareRecord changes only when this read succeeds.
                if (newRecord.OptionRecord != null) {
                    PbStockRecord newBiaoDiRecord = new PbStockRecord();
                    ret = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(newBiaoDiRecord, newRecord.OptionRecord.StockMarket,
                                                                                     newRecord.OptionRecord.StockCode, false);

                    if (ret) {
                        compareRecord = newBiaoDiRecord;
                    }
                }
            }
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
                    // Field 223 is a status number. 1 schedules the delayed position refresh and
                    // re-subscribes quotes unless the query mode is "0"; 3 schedules the quick
                    // refresh; 5 refreshes positions after 400 ms, re-subscribes, and requests
                    // quantities 2 s later.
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
                                    requestKMSLDelayed(0);
                                    PbLog.d("持仓更新..请求可买数量");
                                }, 2000));
                    }

                    break;
                case 56006:
                    // 56006, 56014 and 56019 redraw the price buttons and refresh positions after
                    // 400 ms. 56014 goes through the variant that is given this fragment, and
                    // 56019 requests no quantities.
                    PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(
                            new PbFrequencyControlUtils.MyTask(14, () -> {
                                updateOrderPriceBtn();
                                requestKMSLDelayed(100);
                                refreshPositionList();
                            }, 400));
                    break;
                case 56014:
                    PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle(new PbFrequencyControlUtils.MyTask(14, () -> {
                        updateOrderPriceBtn();
                        requestKMSLDelayed(100);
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
                                // Confirming runs page 802002 as a UI command, with the same id
                                // also put in the intent as "pageId".
                                intent.putExtra("pageId", 802002);
                                PbUICommand command = new PbUICommand(802002, mActivity, intent, true);
                                PbUIManager.getInstance().execUICommand(command);
                            }
                        }).show();
                break;
            }
            case 100010: {
                setChaoYiIndex(-1);
                // A non-empty "sjlx" value is shown as given. Without one, the stored default mode
                // and over-price flag are restored; chaoYiFlag is set before setPriceEditContent
                // so that the over-price suffix is applied.
                String value = message.getData().getString("sjlx");
                if (value != null && !value.isEmpty()) {
                    setPriceEditContent(value);
                } else {
                    selectedPriceIndex = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
                    chaoYiFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
                    setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[selectedPriceIndex]);
                }
                updateOrderPriceBtn();
                resetOptionViews();
                requestKMSLDelayed(100);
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

    /**
     * Position and money refresh 400 ms out as task 14, the same id several push cases use, passed
     * with this fragment.
     */
    private void scheduleQuickRefresh() {
        PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle(new PbFrequencyControlUtils.MyTask(14, () -> {
            refreshPositionList();
        }, 400), this);
    }

    /**
     * The same refresh as task 10 with a 1000 ms interval.
     */
    private void scheduleDelayedRefresh() {
        PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle
                (new PbFrequencyControlUtils.MyTask(10, () -> {
                    refreshPositionList();
                }, 1000), this);
    }

    /**
     * Reuses one dialog. When it is already showing only the text changes, so a burst of errors
     * leaves one dialog with the latest message. Its OK button also closes any progress dialog.
     */
    private void showErrorDialog(String strMsg) {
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
            if (codeStr != null && marketIdShort > 0) {
                codeInfo.MarketID = bundle.getShort("STOCK_MARKET");
                codeInfo.ContractID = bundle.getString("STOCK_CODE");
            }

            int nPageId = bundle.getInt("PageId");
            tradeViewPager.showFragment(getTitleIndexByPageId(nPageId));

            PbGlobalData.getInstance().setCurrentOption(codeInfo);
        }

        // countOptions must exist before any reply arrives, because onDataAllReturn indexes it
        // directly.
        countOptions = new int[20];
        mWTRequestCodeArray = new ArrayList<Integer>();
        mKJFSRequestCodeArray = new ArrayList<Integer>();
        mKmslValues = new int[4];
        moneyData = new JSONObject();
        initialPageId = countStep = 802201;
        mPagerId = 802201;
        if (mTradeRecord_PC == null) {
            mTradeRecord_PC = new PbTradeLocalRecord();
        }
        if (mTradeRecord_KC == null) {
            mTradeRecord_KC = new PbTradeLocalRecord();
        }
        mTradeWTBHArray = new ArrayList<String>();

        codeInfoList = new ArrayList<PbCodeInfo>();

        addNumStep = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1);


        tradeViewPager.measure(0, 0);
        super.initData();

    }

    /**
     * Maps an entry page id to a row of TITLES. 902206 and 802201 give the CC title, 902202 the CJ
     * title and 902203 the WT title. Any other id, or a title absent from TITLES, gives 0. For
     * example 902203 gives WT, which is row 5.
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

    /**
     * Public entry for other classes to clear the cached quantities and their labels.
     */
    public void clearOptionViews() {
        resetOptionViews();
    }

    /**
     * Zeroes the four cached quantities and puts the placeholder in four labels: max buy, max sell
     * and the two closable totals, through the aliases from bindViewAliases. The null check allows
     * calls before initData has allocated the array.
     */
    private void resetOptionViews() {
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


    private static final int KEY_STYLE_THREE = 3;

    // Order button layouts for the 2-, 3- and 4-key styles
    View twoKeyLayout;
    View threeKeyLayout;
    View fourKeyLayout;

    private PbAutoScaleTextView optionChooseText, lastPriceText, sellPriceText, buyPriceText;
    private TextView lastPriceLabel, sellPriceLabel, buyPriceLabel;
    private TextView currentPriceText, limitUpText, limitDownText;
    private TextView priceTypeText, downMinText, upMinText;
    private TextView maxBuyAmountText, maxSellAmountText, maxBuyPingAmountText, maxSellPingAmountText;
    private RelativeLayout maxBuyPingLayout, maxSellOpenLayout;
    private TextView upMinText2, downMinText2;
    private View priceTypeView;
    private View reducePriceButton, addPriceButton, addAmountButton, reduceAmountButton;
    private View coveredBorderView;
    private View orderButton1, orderButton2, orderButton3, orderButton4;
    private View buy2OpenButton, sell2PingButton, buy3OpenButton, sell3OpenButton, ping3Button;
    private TextView orderText1, orderText2, orderText3, orderText4;
    private TextView orderTxText1, orderTxText2, orderTxText3, orderTxText4;
    private TextView buy2OpenText, sell2PingText, buy3OpenText, sell3OpenText, order3PingText, ping3Text;
    /**
     * The two money value views read by setMoneyVisibility and refreshMoneyViews. priceTextArray
     * holds their title views in the same order.
     */
    private TextView[] countTextArray;
    private ImageView fokImage;
    private View leftBackLayout, rightNextLayout;
    private ImageView leftBackImage, rightNextImage;
    private LinearLayout moneyInfoLayout;
    private CheckBox fastOrderCheckBox;
    private View moneyView;
    private View expandMarkerView;
    private View dividerView;
    int fullScale = 100;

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
            // The caret is moved to the end after every change, because the keypads append and
            // delete only at the end of the text.
            int length = editText.getText().length();
            editText.setSelection(length);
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

        // GaoJiButtonUiMode 0 picks orderIdsA; any other value picks orderIdsB.
        int nUIStyle = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "GaoJiButtonUiMode", 0);
        if (nUIStyle == 0) {
            currentOrderIds = getOrderIdArray(1);
        } else {
            currentOrderIds = getOrderIdArray(2);
        }

        Resources res = mActivity.getResources();

        // Slot buttons are found by resource name, so the order ids decide which layout slot each
        // field points to. See getOrderButtonId for an example.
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


        orderText1 = (TextView) mView.findViewById(res.getIdentifier(getOrderTextId(1), "id", mActivity.getPackageName()));
        orderText2 = (TextView) mView.findViewById(res.getIdentifier(getOrderTextId(2), "id", mActivity.getPackageName()));
        orderText3 = (TextView) mView.findViewById(res.getIdentifier(getOrderTextId(3), "id", mActivity.getPackageName()));
        orderText4 = (TextView) mView.findViewById(res.getIdentifier(getOrderTextId(4), "id", mActivity.getPackageName()));
        orderTxText1 = (TextView) mView.findViewById(res.getIdentifier(getOrderTxTextId(1), "id", mActivity.getPackageName()));
        orderTxText2 = (TextView) mView.findViewById(res.getIdentifier(getOrderTxTextId(2), "id", mActivity.getPackageName()));
        orderTxText3 = (TextView) mView.findViewById(res.getIdentifier(getOrderTxTextId(3), "id", mActivity.getPackageName()));
        orderTxText4 = (TextView) mView.findViewById(res.getIdentifier(getOrderTxTextId(4), "id", mActivity.getPackageName()));
        // The action labels are set on the ids found by getOrderTxTextId, so each label moves with
        // its action when the slot order changes.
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

        int keyMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QQOrderUiStyle", 1);
        if (keyMode == 3) {
            activeKeyMode = "4key";
        } else if (keyMode == 1) {
            activeKeyMode = "3key";
        } else {
            activeKeyMode = "2key";
        }

        // Only one layout is made visible. The 2-key style also hides the buy-close and sell-open
        // quantity rows and the covered checkbox border.
        if (TextUtils.equals(activeKeyMode, "4key")) {
            fourKeyLayout.setVisibility(View.VISIBLE);
            threeKeyLayout.setVisibility(View.GONE);
            twoKeyLayout.setVisibility(View.GONE);
        } else if (TextUtils.equals(activeKeyMode, "2key")) {
            twoKeyLayout.setVisibility(View.VISIBLE);
            fourKeyLayout.setVisibility(View.GONE);
            threeKeyLayout.setVisibility(View.GONE);
            maxBuyPingLayout.setVisibility(View.GONE);
            maxSellOpenLayout.setVisibility(View.GONE);
            coveredBorderView.setVisibility(View.GONE);
        } else if (TextUtils.equals(activeKeyMode, "3key")) {
            threeKeyLayout.setVisibility(View.VISIBLE);
            fourKeyLayout.setVisibility(View.GONE);
            twoKeyLayout.setVisibility(View.GONE);
        }

        // bindViewAliases must run before setupInputListeners and setInitPriceAndVolume, which use
        // alias fields such as mPriceTxt, mCountTxt and keyBtn1. mBaseHandler does not exist yet
        // at this point.
        bindViewAliases();
        applyKeyLayoutVisibility();
        onNoOpPlaceholder();
        setupInputListeners();
        setInitPriceAndVolume();

        tabLayout = (TabLayout) mView.findViewById(R.id.pb_option_trade_radio_btn);
        tradeViewPager = (PbOptionTradeViewPager) mView.findViewById(R.id.pb_option_trade_viewpager);
        // The pager receives this fragment and TITLES, and the tabs are then built from its pages.
        tradeViewPager.setupWith(this, TITLES);
        tabLayout.setupWithViewPager(tradeViewPager);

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
        // requestUtils is built with the pager as child handler and this fragment as extra
        // handler. mBaseHandler wraps it, and onResume gives that handler to PbJYDataManager.
        requestUtils = PbOptionRequestUtils.createWith(getActivity()).setChildMsgHandler(tradeViewPager).addExtraHandler(this);
        mBaseHandler = new ReferencePbHandler(requestUtils);
        loadFundRecords();
        initMoneyCheckBox();
        return mView;
    }

    /**
     * Shows the money switch only when getOptionInfoConfig is not -1. A saved preference wins over
     * the config value for the checked state; for example saved 0 with config 1 leaves the box
     * unchecked. Toggling saves 1 or 0, masks or shows the values, and posts message 64091
     * carrying the Boolean.
     */
    private void initMoneyCheckBox() {
        int config = PbGlobalData.getInstance().getOptionInfoConfig();
        if (config != -1) {
            fastOrderCheckBox = (CheckBox) mView.findViewById(R.id.pb_trade_order_cb);
            fastOrderCheckBox.setVisibility(View.VISIBLE);
            int nooShow = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "pref_key_option_money_show", -1);
            if (-1 != nooShow) {
                fastOrderCheckBox.setChecked(nooShow == 1);
            } else {
                fastOrderCheckBox.setChecked(config == 1);
            }
            setMoneyVisibility(nooShow == 1);
            fastOrderCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "pref_key_option_money_show", isChecked ? 1 : 0);
                setMoneyVisibility(isChecked);
                if (mBaseHandler != null) {
                    Message msg = mBaseHandler.obtainMessage();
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
            // Values are kept in the view tags by refreshMoneyViews, so unmasking restores them
            // without a new request. A view whose tag is still unset shows ---.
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

    /**
     * Gives each button a state drawable with one colour when enabled and another when disabled,
     * so setEnabled calls elsewhere change the look. The close button's colour depends on the
     * current close side through createActionButtonDrawable.
     */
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
        int item = 0;
        // For example, with orderIdsB {1, 3, 2, 4} and idx 2 the match is at position 2, giving
        // "qq_order_3". Clicking that view sends orderButtonCodes[orderIdsB[2] - 1], which is 101,
        // so orderButton2 sends mode 101 in both styles.
        for (int i = 0; i < orderIds.length; i++) {
            if (orderIds[i] == idx) {
                item = i;
                break;
            }
        }
        return String.format("qq_order_%d", (item + 1));
    }

    /**
     * Same lookup as getOrderButtonId against currentOrderIds; it gives the price-text id of the
     * slot that shows action idx.
     */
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

    /**
     * Same lookup; it gives the action-label id of the slot that shows action idx.
     */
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

    /**
     * Style 1 and style 2 return the stored arrays themselves, not copies; any other style returns
     * null.
     */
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

    /**
     * Hides the system keyboard for the window of ed when the input method reports itself active,
     * so it does not open under the custom keypad.
     */
    public void hideSoftInputMethod(EditText ed) {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(ed.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Both edit fields open a custom keypad popup on touch-up instead of the system keyboard. The
     * input type is set to TYPE_NULL, the system keyboard is hidden, and the popup is shown at the
     * bottom of qq_jy_frame. The price keypad is built once here and the count keypad on first
     * touch. Returning false lets the field still handle the touch itself.
     */
    private void setupInputListeners() {
        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));

        if (priceKeyBoard == null) {
            priceKeyBoard = new PbQQCodePriceKeyBoard(mActivity, false, clickListener, priceEdit);
        }
        priceEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                priceEdit.setInputType(InputType.TYPE_NULL);
                hideSoftInputMethod(priceEdit);
                priceKeyBoard.ResetKeyboard(priceEdit);
                // Marking the quick mode on the keypad goes through setChaoYiIndex, which clears
                // chaoYiFlag, so the flag is saved before the call and restored after it.
                if (selectedPriceIndex >= 0 && selectedPriceIndex <= 2) {
                    boolean tmpFlag = chaoYiFlag;
                    setChaoYiIndex(selectedPriceIndex);
                    chaoYiFlag = tmpFlag;
                }
                priceKeyBoard.setOutsideTouchable(true);
                priceKeyBoard.setFocusable(false);
                priceKeyBoard.showAtLocation(
                        (View) mView.findViewById(R.id.qq_jy_frame),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
            return false;
        });

        countEdit.addTextChangedListener(new TradeTextWatcher(countEdit, null));
        countEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                countEdit.setInputType(InputType.TYPE_NULL);
                hideSoftInputMethod(countEdit);
                if (countKeyBoard == null) {
                    countKeyBoard = new PbQHOrderCountKeyBoard("6",
                            mActivity, clickListener, countEdit);
                } else {
                    countKeyBoard.ResetKeyboard(countEdit);
                }
                countKeyBoard.setOutsideTouchable(true);
                countKeyBoard.setFocusable(false);
                countKeyBoard.showAtLocation(
                        (View) mView.findViewById(R.id.qq_jy_frame),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return false;
        });
    }

    /**
     * Writes the last price (field 5), the change rate (field 24, coloured by field 5) and fields
     * 70 and 71 against the underlying, each with its colour. The two neighbour records are reread
     * into the same objects before their field-5 prices are shown.
     */
    private void refreshPriceDisplay() {
        if (currentStockRecord != null) {
            String LastPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
            String Increase = PbViewTools.getStringByFieldID(currentStockRecord, 24);
            currentPriceText.setText(LastPrice);
            changeRateText.setText(Increase);
            changeRateText.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 5));
            limitUpText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 70, compareRecord));
            limitUpText.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 70));
            limitDownText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 71, compareRecord));
            limitDownText.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 71));
        }
        if (mLeftOptionPrice != null && firstStockRecord != null) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(firstStockRecord, firstStockRecord.MarketID, firstStockRecord.ContractID, false);
            mLeftOptionPrice.setText(PbViewTools.getStringByFieldID(firstStockRecord, 5));
        }
        if (mRightOptionPrice != null && latestStockRecord != null) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(latestStockRecord, latestStockRecord.MarketID, latestStockRecord.ContractID, false);
            mRightOptionPrice.setText(PbViewTools.getStringByFieldID(latestStockRecord, 5));
        }
    }

    private void setFokVisible(boolean visible) {
        if (null != fokImage) {
            if (visible) {
                fokImage.setVisibility(View.VISIBLE);
            } else
                fokImage.setVisibility(View.GONE);
        }
        if (null != priceKeyBoard) {
            priceKeyBoard.setFokSelected(visible);
        }
    }

    /**
     * Returns the hold list object as held by the trade data, or an empty object when there is no
     * session, so callers' get("data") yields null and they return early.
     */
    private JSONObject getHoldStockObject() {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        if (data != null) {
            return data.getHoldStock_Original();
        }
        return new JSONObject();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    private TextView buyTotalText;
    private TextView sellTotalText;
    private EditText pb_contract_input_price;
    private EditText pb_contract_input_amount;
    private CheckBox bdCheckBox;
    private View rlBDBTN2;
    private View rlBDBTN4;
    private View rlBDBTN6;
    private View rlBDBTN9;
    private PbAutoScaleTextView contractNameText;
    private PbAutoScaleTextView upDownText;
    private PbAutoScaleTextView upDownRateText;
    private PbQqSJPopWindow popWindow;
    private View leftOptionView;
    private View rightOptionView;
    private ImageView hq_num_left_arrow;
    private ImageView hq_num_right_arrow;

    private PbAlertDialog maDialog;
    private int[] KMSLInfo;
    View rootView;

  /**
   * '0' or '1' from the last hold row that set the close side. It decides the close button's
   * colour and label, which quote goes into its price text, and whether onClick sends mode 109 or
   * 1010.
   */
  private char lastBuyFlagChar;
    /**************************************************************/
  private char lastOpenCloseChar;
  /**
   * updateHQView reads this instead of activeKeyMode, and this class does not change it from
   * "3key".
   */
  private String orderKeyMode = "3key";
  int state = 0;
  /**
   * Receiver for name-table changes. onResume replaces it on every resume and onDestroy
   * unregisters it.
   */
  private BroadcastReceiver mNameTableReceiver;
  private String currentCodeStr;//记录当前可用委托信息的拼接字段。

    @Override
    public void onResume() {
    PbUiFingerPrintController.getInstance().noticeFingerPrintBinding();
    currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();
    if (PbGlobalData.getInstance().getSelectRecordFormLisyView()) {
            //期权
            onCurrentOptionChanged();
      autoSetInitPrice = true;
      currentCodeStr = "";
      lastOpenCloseChar = 'V';
      isAutoRefresh = true;
      PbGlobalData.getInstance().setSelectRecordFormLisyView(false);
    } else {
      isAutoRefresh = false;
    }
    if (currentCodeInfo != null) {
            PbStockRecord record = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(record,
                currentCodeInfo.MarketID, currentCodeInfo.ContractID, false)) {
                currentStockRecord = record;
            }
        }

    if (currentStockRecord != null && currentStockRecord.OptionRecord != null) {
            PbStockRecord record = new PbStockRecord();
      if (null != currentStockRecord && (null != currentStockRecord.OptionRecord) && PbHQDataManager.getInstance().getHQData_Other()
          .getData(record, currentStockRecord.OptionRecord.StockMarket,
              currentStockRecord.OptionRecord.StockCode, true)) {
                compareRecord = record;
            }
        }

    // The receiver of the previous resume is replaced by this one.
    QQHqUtils.unRegisterNametableChangedBroadcastReceiver(mNameTableReceiver, getContext());
    mNameTableReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        ArrayList<Integer> changedMarket = intent
            .getIntegerArrayListExtra("HQ_NAME_TABLE_CHANGED_MARKETS");
        // When a changed market is the current contract's, the contract is reloaded if it is still
        // in the name table; otherwise the global option is cleared and the page shows no option.
        // Changes in other markets are ignored, and only the first matching market is handled.
        if (currentStockRecord != null) {
          for (Integer market : changedMarket) {
            if (currentStockRecord.MarketID == market) {
              if (PbHQDataManager.getInstance()
                  .getNameTableItem(currentStockRecord.MarketID, currentStockRecord.ContractID) != null) {
                        //更新合约信息
                onCurrentSelectOptionChanged(PbGlobalData.getInstance().getCurrentOption(), isAutoRefresh);
              } else {
                PbGlobalData.getInstance().setCurrentOption(null);
                compareRecord = null;
                currentCodeInfo = null;
                compareRecord = null;
                onCurrentSelectOptionChanged(null, isAutoRefresh);
              }
              return;
            }
          }
        }
      }
    };
    QQHqUtils.registerNametableChangedBroadcastReceiver(getContext(), mNameTableReceiver);

    // A fresh selection clears covered mode and recomputes the close side from the hold list.
    if (autoSetInitPrice) {
            bdFlag = false;
            updateOrderDirection();
        }

        PbJYDataManager.getInstance().setHandler(mBaseHandler);

        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            currentTradeTypeStr = currentUser.getIncreQueryFlag();
        }

    if (maDialog == null || !maDialog.isShowing()) {
            onCurrentSelectOptionChanged(PbGlobalData.getInstance().getCurrentOption(), isAutoRefresh);
        }

        wtsynflash();

        super.onResume();

    }

    @Override
    public void onPause() {
    // With isAutoRefresh cleared, a name-table change that arrives after leaving the page keeps
    // the entered price and count.
    isAutoRefresh = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        dissmissProgress();
        super.onDestroy();
        cancelRefreshTimer();
        cancelCountdownTimer();
    QQHqUtils.unRegisterNametableChangedBroadcastReceiver(mNameTableReceiver, getContext());
    }

    /**
     * Queues a full query and redraws the quantities from the cached values.
     */
    public void updateAllView() {
        wtsynflash();
        updateKMSLView(mKmslValues);
    }

    public void updateKMSLView(int[] kmslInfo) {
      refreshQuantityViews(kmslInfo);
      updateTotals();
    }

  /**
   * Shows a side's quantity only when that side's order price is a real price; with the
   * placeholder or "0" it shows 0. In covered mode the buy quantity is also forced to 0, since
   * requestKMSL asks for no buy quantity then. Negative cached values leave the label unchanged.
   */
  private void refreshQuantityViews(int[] kmslInfo) {
    String buyPriceText = getOrderPrice('0');
    String sellPriceText = getOrderPrice('1');
    if (kmslInfo[0] >= 0) {
      String str = String.valueOf(kmslInfo[0]);
      if (!buyPriceText.equalsIgnoreCase("----") && !buyPriceText.equalsIgnoreCase("0")) {
        bidVolumeText.setText(str);
      } else {
        bidVolumeText.setText("0");
      }
      if (bdFlag) {
        bidVolumeText.setText("0");
      }
    }
    if (kmslInfo[2] >= 0) {
      String str = String.valueOf(kmslInfo[2]);
      if (!sellPriceText.equalsIgnoreCase("----") && !sellPriceText.equalsIgnoreCase("0")) {
        askVolumeText.setText(str);
      } else {
        askVolumeText.setText("0");
      }
    }
  }

    /**
     * 描述：更新开平
     */
    private void updateOrderDirection(){
        if ( currentStockRecord == null ){
            return;
        }

    // If the hold row remembered in currentCodeStr is no longer present, the page falls back to
    // automatic selection.
    if (!hasMatchingOrder()) {
      autoSetInitPrice = true;
      lastOpenCloseChar = 'V';
    }
        JSONArray t0Arr = (JSONArray) getHoldStockObject().get("data");
        if ( t0Arr == null ){
            return;
        }
        for ( int i = 0; i < t0Arr.size(); i++ ) {
            JSONObject jsobj = (JSONObject) t0Arr.get(i);
            // Rows whose field 135 is "0" are skipped. Under automatic selection, covered rows
            // (field 125 equal to 1) and rows with nothing closable are skipped too, so they
            // cannot set the side.
            if (TextUtils.equals(jsobj.getAsString("135"), "0")){
                continue;
      }
      if (autoSetInitPrice && PbSTD.StringToValue(jsobj.getAsString("125")) == 1) {
                continue;
            }
            String sztradeMarketID = jsobj.getAsString("54");
            String sztradeCode = jsobj.getAsString("63");
            StringBuffer retCodeInfo = new StringBuffer();
            // Trade market and code are converted to a quote market and code so they can be
            // compared with the current record's HQRecord.
            short marketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(sztradeMarketID, sztradeCode, retCodeInfo, null);
            String szCode = retCodeInfo.toString();
      if (currentStockRecord.HQRecord == null
          || !(currentStockRecord.HQRecord.MarketID == marketID && currentStockRecord.HQRecord.ContractID
          .equalsIgnoreCase(szCode))) {
                continue;
            }


      if (autoSetInitPrice) {
        int askVolume = PbSTD.StringToInt(getAvailableVolume(jsobj));
        if (askVolume <= 0) {
                    continue;
            }
      }
            // Field 112 equal to 0 gives close side '1'; any other value gives '0'. Every matching
            // row overwrites the side, so when several rows match, the last one wins.
            float orderPrice = PbSTD.StringToValue(jsobj.getAsString("112"));
            if (orderPrice == 0) {
                lastBuyFlagChar = '1';
            } else {
                lastBuyFlagChar = '0';
            }
            refreshActionButtonBackground();
        }
    }


    /**
     * 描述：更新汇总多头，汇总空头，快速平仓
     */
    private void updateTotals(){
        if ( currentStockRecord == null ){
            return;
        }
        JSONArray t0Arr = (JSONArray) getHoldStockObject().get("data");
        if ( t0Arr == null ){
            return;
        }
        int buyVolCount = 0;
        int askVolCount = 0;
        for ( int i = 0; i < t0Arr.size(); i++ ) {
            JSONObject jsobj = (JSONObject) t0Arr.get(i);
            String  sztradeMarketID	        = jsobj .getAsString("54");
            String  sztradeCode	            = jsobj .getAsString("63");
            StringBuffer retCodeInfo        = new StringBuffer();
            short marketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(sztradeMarketID, sztradeCode, retCodeInfo, null);
            String szCode = retCodeInfo.toString();
        if (currentStockRecord.HQRecord == null || !(currentStockRecord.HQRecord.MarketID == marketID && currentStockRecord.HQRecord.ContractID.equalsIgnoreCase(szCode))) {
                continue;
            }
      float orderPrice = PbSTD.StringToValue(jsobj.getAsString("112"));
      boolean isBuyOpen = (orderPrice == 0);
      boolean isCombinationOpen = (PbSTD.StringToValue(jsobj.getAsString("125")) == 1);

      String sellNumber = getAvailableVolume(jsobj);

      // In covered mode only covered rows with a nonzero field 112 count, all on the first total.
      // Otherwise covered rows are skipped, a nonzero field 112 adds to the first total and zero
      // to the second. For example, plain rows with 112=1 and 3 closable and 112=0 and 2 closable
      // give totals 3 and 2.
      if (bdFlag) {
        if (!isBuyOpen && isCombinationOpen) {
                    buyVolCount += PbSTD.StringToInt(sellNumber);
                }
            } else {
        if (!isCombinationOpen) {
                    if (!isBuyOpen) {
              buyVolCount += PbSTD.StringToInt(sellNumber);
                    } else {
              askVolCount += PbSTD.StringToInt(sellNumber);
                    }
                }
            }

        }
      // The totals go to the max-buy-close and max-sell-close labels and then decide which order
      // buttons are enabled.
      buyTotalText.setText("" + buyVolCount);
      sellTotalText.setText("" + askVolCount);

    updateButtonsEnabled(buyVolCount, askVolCount);
    }

    /**
     * 描述：0多，1空，2多空共有，3无
     * @return
     */
    private int getPositionStatus(){
        // -1 means there is no current record or no hold list.
        if ( currentStockRecord == null ){
            return -1;
        }
        JSONArray t0Arr = (JSONArray) getHoldStockObject().get("data");
        if ( t0Arr == null ){
            return -1;
        }
        int buyVolCount = 0;
        int askVolCount = 0;
        for ( int i = 0; i < t0Arr.size(); i++ ) {
            JSONObject jsobj = (JSONObject) t0Arr.get(i);
            String  sztradeMarketID	        = jsobj .getAsString("54");
            String  sztradeCode	            = jsobj .getAsString("63");
            StringBuffer retCodeInfo        = new StringBuffer();
            short marketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(sztradeMarketID, sztradeCode, retCodeInfo, null);
            String szCode = retCodeInfo.toString();
      if (currentStockRecord.HQRecord == null || !(currentStockRecord.HQRecord.MarketID == marketID
          && currentStockRecord.HQRecord.ContractID.equalsIgnoreCase(szCode))) {
                continue;
            }
      float orderPrice = PbSTD.StringToValue(jsobj.getAsString("112"));
      boolean isBuyOpen = (orderPrice == 0);
      boolean isCombinationOpen = (PbSTD.StringToValue(jsobj.getAsString("125")) == 1);

      String sellNumber = getAvailableVolume(jsobj);
      if (bdFlag) {
        if (!isBuyOpen && isCombinationOpen) {
                    buyVolCount += PbSTD.StringToInt(sellNumber);
                }
            } else {
        if (!isCombinationOpen) {
                    if (!isBuyOpen) {
              buyVolCount += PbSTD.StringToInt(sellNumber);
                    } else {
              askVolCount += PbSTD.StringToInt(sellNumber);
                    }
                }
            }

        }
        // Counts as updateTotals does. For example totals 3 and 0 give 0, 0 and 2 give 1, both
        // positive give 2, and both zero give 3.
        if (buyVolCount > 0 && askVolCount == 0){
            return 0;
        }
        if ( askVolCount > 0 && buyVolCount == 0 ){
            return 1;
        }
        if ( askVolCount > 0 && buyVolCount > 0 ){
            return 2;
        }
        if ( askVolCount == 0 && buyVolCount == 0 ){
            return 3;
        }
        return -1;
    }

    /**
     * 描述：更新按钮可用状态
     */
    private void updateButtonsEnabled( int buyVolCount,int askVolCount ){
        // The visible layout decides which buttons follow the totals. In the 4-key layout
        // buy-close orderButton4 needs the first total and sell-close orderButton2 the second; in
        // the 2-key layout sell2Ping needs the second; in the 3-key layout the single close button
        // is driven.
        if ( headerView.getVisibility() == View.VISIBLE ){
            rlBDBTN4.setEnabled(buyVolCount > 0);
            rlBDBTN2.setEnabled(askVolCount > 0);
        } else if ( rootView.getVisibility() == View.VISIBLE ){
            rlBDBTN6.setEnabled(askVolCount > 0);
        } else if ( contentView.getVisibility() == View.VISIBLE ){
            // The 3-key close button is disabled with no position at all, with covered mode under
            // automatic selection, and with covered mode when the side did not come from a covered
            // row.
            if ((buyVolCount < 1) && (askVolCount < 1)) {
                rlBDBTN9.setEnabled(false);
        } else if (autoSetInitPrice && bdFlag) {
                rlBDBTN9.setEnabled(false);
        } else if (lastOpenCloseChar != 'b' && bdFlag) {
          rlBDBTN9.setEnabled(false);
            } else {
        // Otherwise the side is recomputed when selection is automatic, or when one total is empty
        // and the remembered row is gone. Side '1' then needs a positive second total and side '0'
        // a positive first total; 'V' and 'b' leave the button enabled.
        if (autoSetInitPrice) {
          updateOrderDirection();
        } else if ((buyVolCount < 1 || askVolCount < 1) && !hasMatchingOrder()) {
          updateOrderDirection();
        }


        if (lastOpenCloseChar == '1' && askVolCount < 1) {
                    rlBDBTN9.setEnabled(false);
        } else if (lastOpenCloseChar == '0' && buyVolCount < 1) {
                    rlBDBTN9.setEnabled(false);
                } else {
                    rlBDBTN9.setEnabled(true);
                }
            }
        }
    }

    /**
     * 描述：持仓中是否有与记录的拼接字段相同的一条
     */
    private boolean hasMatchingOrder() {
        if (currentStockRecord != null && !TextUtils.isEmpty(currentCodeStr)) {
            JSONArray t0Arr = (JSONArray) getHoldStockObject().get("data");
            if ( t0Arr == null ){
                return false;
            }
            for ( int i = 0; i < t0Arr.size(); i++ ) {
                JSONObject jsobj = (JSONObject) t0Arr.get(i);
                if (!TextUtils.equals(jsobj.getAsString("135"), "0")) {
                    String sztradeMarketID = jsobj.getAsString("54");
                    String sztradeCode = jsobj.getAsString("63");
                    StringBuffer retCodeInfo = new StringBuffer();
                    short marketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(sztradeMarketID, sztradeCode, retCodeInfo, null);
                    String szCode = retCodeInfo.toString();
                    if (marketID != 0 && !szCode.isEmpty()) {
                        sztradeCode = szCode;
                    }
                    String field112 = jsobj.getAsString("112");
                    String field125 = jsobj.getAsString("125");
                    if (field112 == null) {
                        field112 = "";
                    }
                    if (field125 == null) {
                        field125 = "";
                    }
                    // The key is the quote code (or the trade code when conversion gives nothing)
                    // followed by fields 112 and 125, for example "ABC" with "1" and "0" gives
                    // "ABC10". refreshOptionInfo stores field 1001 in front of the same two
                    // fields.
                    String codeKey = sztradeCode.concat(field112).concat(field125);
                    if (TextUtils.equals(currentCodeStr, codeKey)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Posts a quantity request for the current contract as task 241 with a 500 ms interval, only
     * when the price field has text and a contract with a non-empty ContractID is set. The price
     * mode char is read when the task runs.
     */
    private void requestKMSLDelayed(long delay) {
        if (pb_contract_input_price.getText().length() > 0 && currentStockRecord != null
            && !currentStockRecord.ContractID.isEmpty()) {
            PbOptionRequestUtils.postTaskAtInterval(241,
                () -> requestKMSL(currentStockRecord, getPriceModeChar()), 500, false);
        }
    }

    /**
     * 描述：取同标的、同到期月、同类型、同乘数的期权列表，并定位当前合约
     */
    private void updateOptionList() {
        codeInfoList.clear();
        if (currentCodeInfo != null && currentStockRecord != null && currentStockRecord.OptionRecord != null) {
            codeInfoList = PbHQDataManager.getInstance().getHQData_QQ()
                .getOptionListFormMultiplier(currentStockRecord.OptionRecord.StockCode,
                    currentStockRecord.OptionRecord.StockMarket,
                    currentStockRecord.OptionRecord.StrikeDateNoDay,
                    currentStockRecord.OptionRecord.OptionCP, currentStockRecord.Multiplier);
            // Each match overwrites the index, so the last match wins. If nothing matches, the
            // previous index stays.
            for (int i = 0; i < codeInfoList.size(); i++) {
                if (currentCodeInfo.ContractID.equalsIgnoreCase(codeInfoList.get(i).ContractID)
                    && currentCodeInfo.MarketID == codeInfoList.get(i).MarketID) {
                    currentOptionIndex = i;
                }
            }
        } else {
            currentOptionIndex = 0;
        }
        loadAdjacentOptions();
    }

    /**
     * Fills firstStockRecord and latestStockRecord from the entries on either side of
     * currentOptionIndex, creating each on demand and setting it to null when its read fails. At a
     * list end the record on that side keeps its old value; updateAdjacentOptionViews checks the
     * index bounds before using it.
     */
    private void loadAdjacentOptions() {
        int size = codeInfoList.size();
        if (size > 0) {
            if (currentOptionIndex < size && currentOptionIndex >= 0) {
                if (currentOptionIndex > 0) {
                    if (firstStockRecord == null) {
                        firstStockRecord = new PbStockRecord();
                    }
                    if (!PbHQDataManager.getInstance().getHQData_QQ().getData(firstStockRecord,
                        codeInfoList.get(currentOptionIndex - 1).MarketID,
                        codeInfoList.get(currentOptionIndex - 1).ContractID, false)) {
                        firstStockRecord = null;
                    }
                }
                if (currentOptionIndex < size - 1) {
                    if (latestStockRecord == null) {
                        latestStockRecord = new PbStockRecord();
                    }
                    if (!PbHQDataManager.getInstance().getHQData_QQ().getData(latestStockRecord,
                        codeInfoList.get(currentOptionIndex + 1).MarketID,
                        codeInfoList.get(currentOptionIndex + 1).ContractID, false)) {
                        latestStockRecord = null;
                    }
                }
            }
        } else {
            firstStockRecord = null;
            latestStockRecord = null;
        }
    }

    /**
     * Shows each neighbour's name with everything up to and including its call or put character
     * removed (chosen by OptionCP 0 or 1), plus its last price; '--' appears when a neighbour is
     * absent or out of range. When the character is absent, indexOf gives -1 and the whole name
     * stays. The arrows are then enabled: at the first item right only, at the last left only, in
     * between both, and with no valid market neither.
     */
    private void updateAdjacentOptionViews() {
        if (firstStockRecord != null && currentOptionIndex - 1 >= 0
            && currentOptionIndex - 1 < codeInfoList.size() && firstStockRecord.OptionRecord != null) {
            String name = firstStockRecord.ContractName;
            // 名称只保留"购"/"沽"之后的部分
            if (firstStockRecord.OptionRecord.OptionCP == 0) {
                name = name.substring(name.indexOf("\u8d2d") + 1);
            } else if (firstStockRecord.OptionRecord.OptionCP == 1) {
                name = name.substring(name.indexOf("\u6cbd") + 1);
            }
            mLeftOptionName.setText(name);
            mLeftOptionPrice.setText(PbViewTools.getStringByFieldID(firstStockRecord, 5));
        } else {
            mLeftOptionName.setText("--");
            mLeftOptionPrice.setText("--");
        }
        if (latestStockRecord != null && currentOptionIndex + 1 > 0
            && currentOptionIndex + 1 < codeInfoList.size() && latestStockRecord.OptionRecord != null) {
            String name = latestStockRecord.ContractName;
            if (latestStockRecord.OptionRecord.OptionCP == 0) {
                name = name.substring(name.indexOf("\u8d2d") + 1);
            } else if (latestStockRecord.OptionRecord.OptionCP == 1) {
                name = name.substring(name.indexOf("\u6cbd") + 1);
            }
            mRightOptionName.setText(name);
            mRightOptionPrice.setText(PbViewTools.getStringByFieldID(latestStockRecord, 5));
        } else {
            mRightOptionName.setText("--");
            mRightOptionPrice.setText("--");
        }
        if (currentCodeInfo != null && currentCodeInfo.MarketID > 0) {
            if (currentOptionIndex <= 0) {
                leftOptionView.setEnabled(false);
                leftOptionView.setClickable(false);
                rightOptionView.setEnabled(true);
                rightOptionView.setClickable(true);
                hq_num_left_arrow.setVisibility(View.GONE);
                hq_num_right_arrow.setVisibility(View.VISIBLE);
            } else if (currentOptionIndex < codeInfoList.size() - 1) {
                leftOptionView.setEnabled(true);
                leftOptionView.setClickable(true);
                rightOptionView.setEnabled(true);
                rightOptionView.setClickable(true);
                hq_num_left_arrow.setVisibility(View.VISIBLE);
                hq_num_right_arrow.setVisibility(View.VISIBLE);
            } else {
                leftOptionView.setEnabled(true);
                leftOptionView.setClickable(true);
                rightOptionView.setEnabled(false);
                rightOptionView.setClickable(false);
                hq_num_left_arrow.setVisibility(View.VISIBLE);
                hq_num_right_arrow.setVisibility(View.GONE);
            }
        } else {
            leftOptionView.setEnabled(false);
            leftOptionView.setClickable(false);
            rightOptionView.setEnabled(false);
            rightOptionView.setClickable(false);
            hq_num_left_arrow.setVisibility(View.GONE);
            hq_num_right_arrow.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the header for the current record. The covered checkbox is usable only for OptionCP
     * 0, and even then not after a covered row was chosen in 3-key mode; OptionCP 1 forces covered
     * mode off. With initOrder, price and count are reset, the count being volume when
     * fromContract and QQ_Contract_Trade_Number are both true and DefaultOrderCount_QQ otherwise.
     * Without initOrder only the price buttons are redrawn.
     */
    public void updateHQView(String volume, boolean initOrder, boolean fromContract) {
        if (currentStockRecord != null) {
            contractNameText.setText(currentStockRecord.ContractName);
            if (popWindow != null) {
                popWindow.initSelected();
            }
            currentStockRecord.PriceDecimal = getPriceDecimal();
            if (currentStockRecord.OptionRecord != null) {
                if (currentStockRecord.OptionRecord.OptionCP == 0) {
                    if (lastOpenCloseChar == 'b' && TextUtils.equals(orderKeyMode, "3key") && bdFlag) {
                        bdCheckBox.setEnabled(false);
                    } else {
                        bdCheckBox.setEnabled(true);
                    }
                    bdCheckBox.setChecked(bdFlag);
                } else {
                    bdCheckBox.setEnabled(false);
                    bdCheckBox.setChecked(false);
                    bdFlag = false;
                }
            }
        } else {
            contractNameText.setText("\u9009\u62e9\u671f\u6743");
            bdCheckBox.setEnabled(false);
            bdCheckBox.setChecked(false);
            bdFlag = false;
        }
        if (currentStockRecord != null && initOrder) {
            setInitPriceAndVolume();
            mbFok = false;
            setFokVisible(mbFok);
            int defaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
            boolean useTradeNumber = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "QQ_Contract_Trade_Number", true);
            if (fromContract && useTradeNumber) {
                pb_contract_input_amount.setText(volume);
            } else {
                pb_contract_input_amount.setText(String.valueOf(defaultCount));
            }
        } else {
            updateOrderPriceBtn();
        }
        updatePriceViews();
        updateAdjacentOptionViews();
    }

    /**
     * Shows the last price from field 5 and fields 73 and 72 in the two price rows, each with its
     * colour. Without a record the placeholders use the theme's down colour, and the up colour for
     * the last row.
     */
    private void updatePriceViews() {
        if (currentStockRecord != null) {
            latestPriceText.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 5));
            latestPriceText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 5));
            upDownText.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 73));
            upDownText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 73));
            upDownRateText.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 72));
            upDownRateText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 72));
        } else {
            int downColor = PbThemeManager.getInstance().getDownColor();
            int upColor = PbThemeManager.getInstance().getUpColor();
            latestPriceText.setTextColor(downColor);
            latestPriceText.setText("----");
            upDownText.setTextColor(downColor);
            upDownText.setText("----");
            upDownRateText.setTextColor(upColor);
            upDownRateText.setText("----");
        }
    }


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

    private View mBSFlagBtn;
    private View mRightNextLayout;
    private ImageView mRightArrowBtn, mLeftArrowBtn;
    private char buyFlagChar;

    private TextView mBuy1, mBuy2,
            mBuy3, mBuy4,
            mSell4, mSell5, mLastTxt1,
            mLastTxt2, mLastTxt3;

    private PbQqSJPopWindow priceTypePopup;       //价格窗口
    private PbAutoScaleTextView mInstrumentExText;

    /**
     * 订单参数DefaultOrderCount_QQ，DefaultOrderCount_AddNum_QQ
     * DefaultOrderMode_QQ,DefaultOrderMode_CHAOYI_QQ
     */
    public void setInitPriceAndVolume() {
        selectedPriceIndex = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderMode_QQ", 0);
        chaoYiFlag = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);

        // mPrice and mAll are the two step labels zqdownmin2 and zqupmin2 from bindViewAliases,
        // and both show the count step.
        mPrice.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1)));
        mAll.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1)));
        // The stored mode must be a valid index into sKjbjTypesSH. setPriceEditContent then maps
        // the name back through the table of the current market.
        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[selectedPriceIndex]);
        updateOrderPriceBtn();

        int count = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderCount_QQ", 1);
        mCountTxt.setText(String.valueOf(count));
    }

    /**
     * Moves one place in codeInfoList (bBack true goes back) and makes that entry the current
     * option. It resets covered mode and the buttons, marks automatic selection, reloads option
     * and neighbour data, recomputes the close side, resets price and count, re-subscribes quotes
     * and tells the pager page. At either end of the list nothing happens.
     */
    private void moveOption(boolean bBack) {
        boolean moved = false;
        if (bBack) {
            if (currentOptionIndex > 0) {
                currentOptionIndex--;
                moved = true;
            }
        } else {
            if (currentOptionIndex < 0 || currentOptionIndex >= codeInfoList.size() - 1)
                return;
            currentOptionIndex++;
            moved = true;
        }

        if (moved) {
            PbCodeInfo info = codeInfoList.get(currentOptionIndex);
            PbGlobalData.getInstance().setCurrentOption(info);
            bdCode = 106;
            mOrderBtn1.setEnabled(true);
            mOrderBtn4.setEnabled(true);
            mOrderBtn3.setEnabled(true);
            mOrderBtn2.setEnabled(true);
            mBuy2OpenBtn.setEnabled(true);
            mSell2PingBtn.setEnabled(true);
            mBuy3OpenBtn.setEnabled(true);
            mSell3OpenBtn.setEnabled(true);
            // The close button starts disabled until the closable totals enable it.
            mPing3Btn.setEnabled(false);
            autoSetInitPrice = true;
            lastOpenCloseChar = 'V';

            currentCodeStr = "";
            isAutoRefresh = true;
            bdFlag = false;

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
        // Subscribes the current option, both neighbours and the underlying in one call, passing
        // the query mode along.
        if (requestUtils != null) {
            requestUtils.hqSubscribe(currentCodeInfo, firstStockRecord,
                    latestStockRecord, compareRecord, currentTradeTypeStr);
        }
    }

    /**
     * 订阅表格行情
     */
    private void subscribeHqList(ArrayList<PbStockRecord> list) {
        if (requestUtils != null) {
            requestUtils.hqSubscribe(list, 1);
        }
    }


    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which is 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse conversion with the same rounding: 28 px at density 2.75 gives 10.18 + 0.5, which is
     * 10 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * A one-shot option in getCurrentCodeinfoForOption takes precedence and is cleared after use;
     * otherwise the current option is used. The record and its underlying are replaced only when
     * their reads succeed. Unless isXTLOpt is true, the list, quantity labels and covered state
     * are also reset and quantities requested.
     */
    public void updateOptionData(boolean isXTLOpt) {
        currentCodeInfo = PbGlobalData.getInstance()
                .getCurrentCodeinfoForOption();
        if (currentCodeInfo == null) {
            currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();
        } else {
            PbGlobalData.getInstance().setCurrentCodeinfoForOption(null);
        }
        if (currentCodeInfo != null) {
            PbStockRecord myOption = new PbStockRecord();

            if (PbHQDataManager
                    .getInstance()
                    .getHQData_QQ()
                    .getData(myOption, currentCodeInfo.MarketID,
                            currentCodeInfo.ContractID, false)) {
                currentStockRecord = myOption;
                PbStockRecord optionBase = new PbStockRecord();
                if (currentStockRecord.OptionRecord != null) {
                    if (PbHQDataManager
                            .getInstance()
                            .getHQData_Other()
                            .getData(optionBase,
                                    currentStockRecord.OptionRecord.StockMarket,
                                    currentStockRecord.OptionRecord.StockCode,
                                    true)) {
                        compareRecord = optionBase;
                    }
                }
            }
        }

        if (!isXTLOpt) {
            updateOptionList();
            resetOptionViews();

            requestKMSLDelayed(100);
            bdFlag = false;
            mBDStatus.setChecked(false);
            bdCode = 106;
        }
    }


    /**
     * Sets the price field and price-type label from a typed price or a mode name. Markets 1021
     * and 1091 look the name up in the SZ table and others in SH; an unknown name, or empty
     * content, means a typed price (-1), so "0.1234" gives -1 and the limit label. Modes -1 to 2
     * and over-price count as limit prices and keep FOK and the steppers usable; any other mode is
     * a market price, which turns FOK off and disables the price steppers.
     */
    public void setPriceEditContent(String content) {
        if (null != currentStockRecord) {
            if (currentStockRecord.MarketID == 1021
                    || currentStockRecord.MarketID == 1091) {
                decimalPlaces = 3;
            } else {
                decimalPlaces = 2;
            }
        }
        // 是否是报价类型 非委托价格类型
        if (decimalPlaces == 3) {
            int iResult = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, content);
            if (content.isEmpty() || iResult < 0) {
                selectedPriceIndex = -1;
            } else {
                selectedPriceIndex = PbQqSJPopWindow.sKjbjModeSZ[iResult];
            }
        } else {
            int iResult = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, content);
            if (content.isEmpty() || iResult < 0) {
                selectedPriceIndex = -1;
            } else {
                selectedPriceIndex = PbQqSJPopWindow.sKjbjModeSH[iResult];
            }
        }
        // With over-price on, the text is the SH mode name with its last character replaced by the
        // over-price suffix, so selectedPriceIndex must be a valid SH index here.
        if (chaoYiFlag) {
            String sPrice = PbQqSJPopWindow.sKjbjTypesSH[selectedPriceIndex];
            content = sPrice.substring(0, sPrice.length() - 1)+ getResources().getString(R.string.IDS_ChaoYi);
        }
        mPriceTxt.setText(content);
        if (selectedPriceIndex == -1 || selectedPriceIndex == 0 || selectedPriceIndex == 1
                || selectedPriceIndex == 2 || chaoYiFlag) {
            mPriceTypeEtxt.setText(mActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
            if (priceTypePopup != null) {
                priceTypePopup.setCurrentSelected(0);
                if (priceTypePopup.isShowing()) {
                    priceTypePopup.dismiss();
                }
            }
            if (priceKeyBoard != null) {
                priceKeyBoard.setFoKEnabled(true);
            }
            keyBtn1.setEnabled(true);
            keyBtn2.setEnabled(true);
        } else {
            mPriceTypeEtxt.setText(mActivity.getResources().getString(R.string.IDS_QQ_ShiJia));
            mbFok = false;
            setFokVisible(mbFok);
            if (priceKeyBoard != null) {
                priceKeyBoard.setFoKEnabled(false);
            }

            keyBtn1.setEnabled(false);
            keyBtn2.setEnabled(false);

        }
    }


    /**
     * Writes the price each order button will use. Modes 0 and 2 read fields 73 and 72 in opposite
     * orders and mode 1 reads field 5. Over-price shifts the same fields one priceStep, up for buy
     * and down for sell. Any other mode shows getOrderPrice's value on every button. The label
     * then names the price as market or limit.
     */
    public void updateOrderPriceBtn() {
        if (currentStockRecord != null) {
            String price = getOrderPrice(buyFlagChar);
            PbStockRecord updateOption = currentStockRecord;
            if (selectedPriceIndex == 0 && !chaoYiFlag) {
                String buy1 = PbViewTools.getStringByFieldID(updateOption, 72);
                String sell1 = PbViewTools.getStringByFieldID(updateOption, 73);

                // Buy-side texts (mBuy1, mBuy4, mSell4, mLastTxt1) and sell-side texts (mBuy2,
                // mBuy3, mSell5, mLastTxt2) are grouped by the action each shows, through
                // bindViewAliases.
                mBuy1.setText(sell1);
                mBuy2.setText(buy1);
                mBuy3.setText(buy1);
                mBuy4.setText(sell1);

                mSell4.setText(sell1);
                mSell5.setText(buy1);

                mLastTxt1.setText(sell1);
                mLastTxt2.setText(buy1);

                // Close side '0' means closing by buying, so it takes the buy-side quote. When
                // both sides are held under automatic selection the text is '--', which onClick
                // treats as no position chosen.
                if (autoSetInitPrice) {
                    if (getPositionStatus() == 2) {
                        mLastTxt3.setText("--");
                    } else if (lastBuyFlagChar == '0') {
                        mLastTxt3.setText(sell1);
                    } else if (lastBuyFlagChar == '1') {
                        mLastTxt3.setText(buy1);
                    }
                } else {
                    if (lastBuyFlagChar == '0') {
                        mLastTxt3.setText(sell1);
                    } else if (lastBuyFlagChar == '1') {
                        mLastTxt3.setText(buy1);
                    }
                }
            } else if (selectedPriceIndex == 1 && !chaoYiFlag) {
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
                    } else if (lastBuyFlagChar == '0') {
                        mLastTxt3.setText(current1);
                    } else if (lastBuyFlagChar == '1') {
                        mLastTxt3.setText(current);
                    }
                } else {
                    if (lastBuyFlagChar == '0') {
                        mLastTxt3.setText(current1);
                    } else if (lastBuyFlagChar == '1') {
                        mLastTxt3.setText(current);
                    }
                }
            } else if (selectedPriceIndex == 2 && !chaoYiFlag) {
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
                    } else if (lastBuyFlagChar == '0') {
                        mLastTxt3.setText(buy1);
                    } else if (lastBuyFlagChar == '1') {
                        mLastTxt3.setText(sell1);
                    }
                } else {
                    if (lastBuyFlagChar == '0') {
                        mLastTxt3.setText(buy1);
                    } else if (lastBuyFlagChar == '1') {
                        mLastTxt3.setText(sell1);
                    }
                }

            } else if (chaoYiFlag) {
                String mCurrent = "", mCurrent2 = "";
                if (selectedPriceIndex == 0) {
                    mCurrent = PbViewTools.getStringByFieldID(
                            updateOption, 73);
                    mCurrent2 = PbViewTools.getStringByFieldID(
                            updateOption, 72);

                } else if (selectedPriceIndex == 1) {
                    mCurrent = PbViewTools.getStringByFieldID(
                            updateOption, 5);
                    mCurrent2 = PbViewTools.getStringByFieldID(
                            updateOption, 5);
                } else if (selectedPriceIndex == 2) {
                    mCurrent = PbViewTools.getStringByFieldID(
                            updateOption, 72);
                    mCurrent2 = PbViewTools.getStringByFieldID(
                            updateOption, 73);
                }
                // An empty quote shows '--' and the placeholder '----' is kept as is; any other
                // value moves one step. For example 0.1230 with step 0.0001 becomes 0.1231 on the
                // buy side and 0.1229 on the sell side.
                if (mCurrent.isEmpty())
                    mCurrent = "--";
                else if (!mCurrent.equalsIgnoreCase("----"))
                    mCurrent = PbViewTools.getPriceByStep(mCurrent, priceStep, true, getPriceDecimal());
                if (mCurrent2.isEmpty())
                    mCurrent2 = "--";
                else if (!mCurrent2.equalsIgnoreCase("----"))
                    mCurrent2 = PbViewTools.getPriceByStep(mCurrent2, priceStep, false, getPriceDecimal());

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
                    } else if (lastBuyFlagChar == '0') {
                        mLastTxt3.setText(mCurrent);
                    } else if (lastBuyFlagChar == '1') {
                        mLastTxt3.setText(mCurrent2);
                    }
                } else {
                    if (lastBuyFlagChar == '0') {
                        mLastTxt3.setText(mCurrent);
                    } else if (lastBuyFlagChar == '1') {
                        mLastTxt3.setText(mCurrent2);
                    }
                }

            } else {
                if (price.isEmpty()) {
                    price = "--";
                    updateOption = currentStockRecord;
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
            // Modes outside -1 to 2 with a non-empty field are labelled as market prices;
            // otherwise the label is the limit text and the popup goes back to item 0.
            if (selectedPriceIndex != 0 && selectedPriceIndex != 1 && selectedPriceIndex != 2
                    && selectedPriceIndex != -1 && !TextUtils.isEmpty(mPriceTxt.getText())) {
                if (mPriceTypeEtxt != null)
                    mPriceTypeEtxt.setText(mActivity.getResources().getString(R.string.IDS_QQ_ShiJia));

            } else {
                if (mPriceTypeEtxt != null)
                    mPriceTypeEtxt.setText(mActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
                if (priceTypePopup != null)
                    priceTypePopup.setCurrentSelected(0);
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
     * Without a record, prices use 4 decimals.
     */
    private short getPriceDecimal() {
        if (currentStockRecord == null) {
            return 4;
        } else {
            return currentStockRecord.PriceDecimal;
        }
    }

    /**
     * Market modes take precedence over FOK, so FOK only affects limit prices, and '0' is a plain
     * limit order. The char is sent with each order and also sets the slice size through
     * PbOptionTradeUtils.getCdNum.
     */
    private char getPriceModeChar() {
        if (selectedPriceIndex == 5) {
            return 'o';
        } else if (selectedPriceIndex == 6) {
            return 'p';
        } else if (selectedPriceIndex == 7) {
            return 'r';
        } else if (selectedPriceIndex == 15) {
            return 's';
        } else if (selectedPriceIndex == 16) {
            return 't';
        } else if (selectedPriceIndex == 17) {
            return 'u';
        } else if (selectedPriceIndex == 18) {
            return 'v';
        } else if (selectedPriceIndex == 19) {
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
            if (currentOptionIndex <= 0) { // 已经是第一个只可以单击右边箭头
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
            if (currentOptionIndex >= codeInfoList.size() - 1) { // 已经是最后一个只可以单击左边箭头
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

            // The popup is created once for the current market, 1020 when there is no record, and
            // the popWindow and marketPricePopWindow aliases share it. Each show resets it to the
            // current market.
            if (priceTypePopup == null) {
                short marketId = (short) 1020;
                if (currentStockRecord != null) {
                    marketId = currentStockRecord.MarketID;
                }
                priceTypePopup = new PbQqSJPopWindow(mActivity, this,
                        marketId, mBaseHandler, true);
                popWindow = marketPricePopWindow = priceTypePopup;
            }
            priceTypePopup.setOutsideTouchable(true);
            priceTypePopup.setFocusable(false);


            String currentCodeStr = mPriceTxt.getText().toString();
            if (currentStockRecord != null) {
                priceTypePopup.resetMarket(currentStockRecord.MarketID);
            } else {
                priceTypePopup.resetMarket(0);
            }

            priceTypePopup.showAsDropDown(mPriceTypeLayout, 0, 0);
        } else if (id == R.id.qq_reduceprice) {//价格减小

            if (currentStockRecord == null) {
                return;
            }
            String priceStr;

            // With a quick mode or over-price active, minus starts from the sell-side price and
            // plus from the buy side; for example mode 0 with field 72 at 0.1230 and step 0.0001
            // gives 0.1229. After stepping the price counts as typed, so the mode and over-price
            // are cleared.
            if (selectedPriceIndex != -1 || chaoYiFlag) {
                priceStr = getStepPrice('0', false);
                if (priceStr.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                priceStr = mPriceTxt.getText().toString();
            }
            String mMINUSText = PbViewTools.getPriceByStep(priceStr,
                    priceStep, false, getPriceDecimal());
            mPriceTxt.setText(mMINUSText);

            selectedPriceIndex = -1;
            setChaoYiIndex(-1);
            updateOrderPriceBtn();
            requestKMSLDelayed(100);
        } else if (id == R.id.qq_addprice) {//价格增加

            if (currentStockRecord == null) {
                return;
            }

            String pricestr;

            if (selectedPriceIndex != -1 || chaoYiFlag) {
                pricestr = getStepPrice('1', true);
                if (pricestr.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                pricestr = mPriceTxt.getText().toString();
            }
            String mPLUSText = PbViewTools.getPriceByStep(pricestr, priceStep,
                    true, getPriceDecimal());
            mPriceTxt.setText(mPLUSText);
            selectedPriceIndex = -1;
            setChaoYiIndex(-1);
            updateOrderPriceBtn();
            requestKMSLDelayed(100);
        } else if (id == R.id.qq_reduceamount) {//数量减小

            if (currentStockRecord == null) {
                return;
            }
            String minus2 = mCountTxt.getText().toString();
            if (minus2.length() > 0) {
                int mCurMinus;
                // A count that is not an integer is parsed as a double and truncated, so "12.7"
                // becomes 12; a result below zero is clamped to 0.
                try {
                    mCurMinus = Integer.parseInt(minus2);
                } catch (Exception e) {
                    mCurMinus = (int) Double.parseDouble(minus2);
                }
                if (mCurMinus < 0) {
                    mCountTxt.setText("0");
                    return;
                }

                mCurMinus -= addNumStep;
                if (mCurMinus < 0)
                    mCurMinus = 0;

                mCountTxt.setText(String.valueOf(mCurMinus));
            }
        } else if (id == R.id.qq_addamount) {// 数量增加

            if (currentStockRecord == null) {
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
                if (Integer.MAX_VALUE - addNumStep > mCurPlus) {
                    // With step 1, 2147483645 becomes 2147483646, but 2147483646 already fails the
                    // test above and becomes 0 instead of overflowing.
                    mCurPlus += addNumStep;
                } else {
                    mCurPlus = 0;
                }

                mCountTxt.setText(String.valueOf(mCurPlus));
            }
        } else if (id == R.id.qq_order_1) {
            // Slot buttons map through currentOrderIds to orderButtonCodes, so the mode follows
            // the action shown in the slot, not the slot's position.
            submitOrder(orderButtonCodes[currentOrderIds[0] - 1]);
        } else if (id == R.id.qq_order_2) {
            submitOrder(orderButtonCodes[currentOrderIds[1] - 1]);
        } else if (id == R.id.qq_order_3) {
            submitOrder(orderButtonCodes[currentOrderIds[2] - 1]);
        } else if (id == R.id.qq_order_4) {
            submitOrder(orderButtonCodes[currentOrderIds[3] - 1]);
        } else if (id == R.id.order_buy_2open) {
            submitOrder(104);
        } else if (id == R.id.order_sell_2ping) {
            submitOrder(105);
        } else if (id == R.id.order_buy_3open) {
            submitOrder(107);
        } else if (id == R.id.order_sell_3open) {
            submitOrder(108);
        } else if (id == R.id.order_3ping && currentStockRecord != null) {
            // '--' on the close button means no side is known, so the user is asked to pick a
            // position first. Side '0' sends buy-close 109 and side '1' sells with 1010.
            if (TextUtils.equals("--", mLastTxt3.getText().toString())) {
                showErrorDialog("请在持仓中选择合约后平仓");
            } else if (lastBuyFlagChar == '0') {
                submitOrder(109);
            } else if (lastBuyFlagChar == '1') {
                submitOrder(1010);
            }
        }
    }


    /**
     * Reloads the current option and resets the form. curCodeString becomes the count when isPush
     * is true, passed on as fromContract.
     */
    public void updateTradeOrderOptionData(String curCodeString, boolean isPush) {
        updateOptionData(false);
        updateHQView(curCodeString, true, isPush);
    }


    View bottomView;
    private char openCloseChar; // 开平标志 0-开仓 1-平仓
    /**
     * Price of the pending order. It is fixed when the button is pressed and again in
     * showOrderConfirmDialog, and submitCountOrder sends it.
     */
    private String orderPrice;
    private CheckBox bdStatusCheckBox;
    /**
     * Field 280 of the matching dealed-list row. showOrderConfirmDialog multiplies it by the count
     * to show the amount for an uncovered sell-open.
     */
    private float currentPrice;
    private PbAutoScaleTextView buyPriceText2;
    private TextView availableFundsText;

    /**
     * Checks and starts an order for mode. It returns when there is no record or no trade
     * connection. It re-enables all buttons unless covered mode (102) is active, and rejects
     * counts above DefaultOrderCount_Singel_Top_QQ (500 by default). It then sets the buy/sell and
     * open/close chars, fixes the price and starts the profit check with selectedTabIndex 0;
     * onCheckFinished continues from there.
     */
    private void submitOrder(int mode) {
        int defValue = 500;
        int i = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_Singel_Top_QQ", defValue);
        if (currentStockRecord == null) {
            return;
        }
        boolean isConnected = PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false);
        if (!isConnected){
            Toast.makeText(getActivity(),"交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!bdFlag || bdCode != 102) {
            bdCode = 106;
            bdRowFirst.setEnabled(true);
            bdRowFourth.setEnabled(true);
            batchButton.setEnabled(true);
            bdRowSecond.setEnabled(true);
            bdRowFifth.setEnabled(true);
            bdRowSixth.setEnabled(true);
            bdRowSeventh.setEnabled(true);
            bdRowEighth.setEnabled(true);
            bdRowNinth.setEnabled(true);
            updateTotals();
        }
        String priceText = priceEdit.getText().toString();
        boolean isPriceEmpty = priceText.isEmpty();
        String orderVolume = countEdit.getText().toString();
        // An empty count passes this check. With limit 500, a count of 600 shows the limit error
        // and nothing is sent.
        if (!TextUtils.isEmpty(orderVolume) && i < Integer.parseInt(orderVolume)) {
            showErrorDialog("单笔上限不能超过" + i + "张");
            return;
        }
        // Mode groups: 100/104/107 buy-open, 101/105/1010 sell-close, 102/108 sell-open, 103/109
        // buy-close. showOrderConfirmDialog repeats this mapping, so the two switches must change
        // together.
        switch (mode) {
            case 100:
            case 104:
            case 107:
                buyFlagChar = '0';
                openCloseChar = '0';
                break;
            case 101:
            case 105:
            case 1010:
                buyFlagChar = '1';
                openCloseChar = '1';
                break;
            case 102:
            case 108:
                buyFlagChar = '1';
                openCloseChar = '0';
                break;
            case 103:
            case 109:
                buyFlagChar = '0';
                openCloseChar = '1';
                break;
        }
        orderPrice = getOrderPrice(buyFlagChar);

        orderTypeCode = mode;

        ProfitCheckManager.PbTradeInfo tradeInfo = ProfitCheckManager.getInstance().createTradeInfo();
        tradeInfo.wtVolume = orderVolume;
        tradeInfo.averagePrice = getAveragePriceText();
        tradeInfo.wtPrice = orderPrice;
        tradeInfo.BDFlag = bdFlag?1:0;
        tradeInfo.KPBZ = openCloseChar;
        tradeInfo.MMLB = buyFlagChar;
        tradeInfo.sjType = getPriceModeChar();
        selectedTabIndex = 0;
        startPriceCheck2(tradeInfo);
    }

    private void startPriceCheck2(ProfitCheckManager.PbTradeInfo tradeInfo){
        // ProfitCheckManager receives this fragment as its AfterCheck, and the result comes back
        // through onCheckFinished.
        ProfitCheckManager.getInstance().startPriceCheck(mPagerId, this, currentStockRecord, compareRecord, tradeInfo);
    }

    //获取期权开仓均价
    private String getAveragePriceText() {
        // Returns field 136 of the first hold row for this contract whose field 112 is 0,
        // formatted to that contract's PriceDecimal; for example "1.5" with 4 decimals gives
        // "1.5000". It is empty when there is no such row and unformatted when PriceDecimal is 0.
        if (currentStockRecord == null){
            return "";
        }
        String averagePrice = "";
        JSONArray jsonArray = (JSONArray) getHoldStockObject().get("data");
        if (jsonArray == null)
            return averagePrice;
        for (int index = 0; index < jsonArray.size(); index++) {
            JSONObject object = ((JSONObject) jsonArray.get(index));
            String exchId = object.getAsString("54");
            String contractId = object.getAsString("63");
            StringBuffer hqContractId = new StringBuffer();
            short hqMarketId = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
                    exchId, contractId, hqContractId, null);

            String hqContractIdStr = hqContractId.toString();
            if (currentStockRecord.HQRecord != null
                    && currentStockRecord.HQRecord.MarketID == hqMarketId
                    && currentStockRecord.HQRecord.ContractID.equalsIgnoreCase(hqContractIdStr)) {
                String numberText = object.getAsString("112");
                float number = PbSTD.StringToValue(numberText);
                float bdedNumber = PbSTD.StringToValue(object.getAsString("125"));
                boolean bded = bdedNumber > 1.0f;
                boolean positionBD = number==0;
                if (positionBD ){//买入持仓
                    PbStockRecord stockRecord = new PbStockRecord();
                    int marketID = PbTradeData.GetHQMarketFromTradeMarket(exchId, contractId);
                    PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord,(short) marketID,contractId,false);

                    averagePrice = object.getAsString("136");
                    if (stockRecord.PriceDecimal != 0){
                        String format = String.format("%%.%df", stockRecord.PriceDecimal);
                        float price = PbSTD.StringToValue(averagePrice);
                        averagePrice = String.format(format, price);
                    }
                    break;
                }
            }
        }
        return averagePrice;
    }

    @Override
    public void onCheckFinished() {
        dissmissProgress();
        if (selectedTabIndex == 0) {
            int doMode = orderTypeCode;
            showOrderConfirmDialog(doMode);
        }else if(selectedTabIndex == 1){
            showClosePositionConfirm();
        }else if(selectedTabIndex == 2){
            showKjfsConfirmDialog();
        }
    }

    /**
     * Shows the cost-check progress while the profit check runs.
     */
    public void onProfitChecking() {
        showProfitCheckProgress();
    }
    /**
     * Builds the confirm dialog for mode i. It shows the action and direction with colour, '(备兑)'
     * in covered mode, the price or market-mode name with a FOK or market/limit suffix, and for an
     * uncovered sell-open the amount currentPrice times count. With Is_XDCDFS_Set_QQ off the order
     * is sent at once. Opening modes near expiry get an extra warning line.
     */
    private void showOrderConfirmDialog(int i) {
        String volume =  countEdit.getText().toString();

        if (volume.isEmpty()){

        }

        String action = "";
        String directionStr = "";
        int directionColor = PbThemeManager.getInstance().getColorById("c_1_6");

        switch (i) {
            case 100:
            case 104:
            case 107:
                action = "确认买入开仓";
                directionStr = "买入开仓";
                buyFlagChar = '0';
                openCloseChar = '0';
                directionColor = PbThemeManager.getInstance().getColorById("c_1_2");

                break;
            case 101:
            case 105:
            case 1010:
                action = "确认卖出平仓";
                directionStr = "卖出平仓";
                buyFlagChar = '1';
                openCloseChar = '1';
                directionColor = PbThemeManager.getInstance().getColorById("c_1_3");
                break;
            case 102:
            case 108://卖出开仓
                action = "确认卖出开仓";
                directionStr = "卖出开仓";
                buyFlagChar = '1';
                openCloseChar = '0';
                directionColor = PbThemeManager.getInstance().getColorById("c_1_3");
                break;
            case 103:
            case 109://买入平仓
                action = "确认买入平仓";
                directionStr = "买入平仓";
                buyFlagChar = '0';
                openCloseChar = '1';
                directionColor = PbThemeManager.getInstance().getColorById("c_1_2");
                break;
        }
        if (bdFlag){
            directionStr+="(备兑)";
        }
        String orderPrice = getOrderPrice(buyFlagChar);
        this.orderPrice = orderPrice;
        String pricemode = orderPrice;
        if (selectedPriceIndex == 5) {
            pricemode = "市价剩余转限价";
        }else if (selectedPriceIndex == 6) {
            pricemode = "市价剩余撤销";
        }else if (selectedPriceIndex == 7) {
            pricemode = "全额成交或撤销";
        }else if (selectedPriceIndex == 15){
            pricemode = "对手方最优";
        }else if (selectedPriceIndex == 16){
            pricemode = "本方最优";
        }else if (selectedPriceIndex == 17){
            pricemode = "即时成交剩余撤销";
        }else if (selectedPriceIndex == 18){
            pricemode = "最优五档即时成交剩余撤销";
        }else if (selectedPriceIndex == 19){
            pricemode = "全额成交或撤销";
        }else{
            if (mbFok) {
                pricemode = String.format("%s FOK", pricemode);
            }
        }
        // The suffix follows the label text, so a market mode gets the market suffix and a typed
        // price the limit one.
        if (TextUtils.equals(priceTypeLabel.getText(), mActivity.getResources().getString(R.string.IDS_QQ_ShiJia))){
            pricemode+="(市价)";
        }else{
            pricemode+="(限价)";
        }
        String countOccupyBZJ = null;
        if ((i == 102 || i == 108) && !bdFlag){
            refreshPriceLimitAndStep();
            // For example, currentPrice 1200.5 and count 3 give "3601.50".
            float doublePrice = currentPrice* PbSTD.StringToValue(volume);
            countOccupyBZJ = String.format("%.2f",doublePrice) ;//精度参数
        }
        boolean codeNeedConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ",
                true);
        if (!codeNeedConfirm){
            submitCountOrder();
        }else {
            int xiaoDuDays = PbViewTools.getDaysDruationFromToday(currentStockRecord.OptionRecord.StrikeDate);
            confirmDialog = new PbAlertDialog(getActivity()).builder();
            confirmDialog.clear();

            int xiaoDuJinDays = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "pref_key_qq_near_deadline", 7);
            String CDTS = PbOptionTradeUtils.getWTChaiDanHintMsg(volume,getPriceModeChar());
            // xiaoDuDays is the day distance to StrikeDate. A value from 0 up to
            // pref_key_qq_near_deadline (7 by default) adds the warning, but only for the opening
            // modes 100, 102, 104, 107 and 108.
            if (xiaoDuDays >= 0 && xiaoDuDays <= xiaoDuJinDays && (i == 100 || i == 102 || i == 104 || i == 107 || i == 108))//临近到期
            {
                confirmDialog.setTitle("委托确认").setCDHint(CDTS)
                        .setMsg1(String.format("该合约剩余%d天到期！", xiaoDuDays), 0xffd42626)
                        .setOptionInfo(currentStockRecord.ContractName,currentStockRecord.OptionRecord.ContractID,pricemode,volume,directionStr, directionColor)
                        .setOptionBZJ(countOccupyBZJ)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(action,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submitCountOrder();
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                        .show();
            } else {
                confirmDialog.setTitle("委托确认").setCDHint(CDTS)
                        .setOptionInfo(currentStockRecord.ContractName,currentStockRecord.OptionRecord.ContractID,pricemode,volume,directionStr, directionColor)
                        .setOptionBZJ(countOccupyBZJ)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(action,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submitCountOrder();
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                        .show();
            }
        }

    }

    /**
     * Loads a hold row as the order contract. The row's market and code become the current option
     * when a quote exists, the key of fields 1001, 112 and 125 goes into currentCodeStr, and the
     * count becomes field 137. The close side is opposite to field 112 ("0" gives '1', "1" gives
     * '0'), and a covered row (field 125 equal to 1) locks covered mode on with side 'b'. The step
     * is then reloaded and the pager page told.
     */
    private void refreshOptionInfo(JSONObject entity){
        if (null == entity) {
            return;
        }
        String exchid = entity.getAsString("54");
        String code = entity.getAsString("63");
        StringBuffer hqcode = new StringBuffer();
        short marketId = (short)PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(exchid, code, hqcode, null);
        String contractId = hqcode.toString();
        PbStockRecord stockRecord = new PbStockRecord();
        if (PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, marketId, contractId, false)){
            PbCodeInfo optionCode = new PbCodeInfo();
            optionCode.ContractID = stockRecord.ContractID;
            optionCode.MarketID = stockRecord.MarketID;
            optionCode.GroupFlag = stockRecord.GroupFlag;
            optionCode.ContractName = stockRecord.ContractName;
            PbGlobalData.getInstance().setCurrentOption(optionCode);
        }
        String optionName = entity.getAsString("1001");
        if (optionName == null){
            optionName = "";
        }
        String directionStr = entity.getAsString("112");
        if (directionStr == null){
            directionStr = "";
        }
        String bdtext = entity.getAsString("125");
        if (bdtext == null){
            bdtext = "";
        }
        String contractName = optionName + directionStr + bdtext;
        currentCodeStr = contractName;

        String yklx = entity.getAsString("137");
        // Manual selection, so the automatic filters in updateOrderDirection and the both-sides
        // display no longer apply.
        autoSetInitPrice = false;
        updateTradeOrderOptionData(yklx, true);

        ArrayList<PbStockRecord> recordlist = new ArrayList<PbStockRecord>();
        recordlist.add(latestStockRecord);
        recordlist.add(firstStockRecord);
        subscribeHqList(recordlist);

        if (TextUtils.equals(entity.getAsString("112"),"0")){
            lastBuyFlagChar = '1';
            lastOpenCloseChar = '1';
        }else if (TextUtils.equals(entity.getAsString("112"),"1")){
            lastBuyFlagChar = '0';
            lastOpenCloseChar = '0';
        }
        refreshActionButtonBackground();
        bdFlag = PbSTD.StringToValue(entity.getAsString("125")) == 1;
        bdStatusCheckBox.setChecked(bdFlag);
        if (bdFlag){
            bdStatusCheckBox.setEnabled(false);
            lastOpenCloseChar = 'b';
        }else{
            bdStatusCheckBox.setEnabled(true);
        }
        refreshStepFromDealedList();
        onCurrentOptionChanged();
    }

    /**
     * Picks the index-th entry among self-selected codes whose name-table market is an option
     * market, makes it current, fills the count with its closable volume (empty when 0),
     * subscribes quotes and selects tab 3. An index past the list does nothing; with no hold list
     * the option is set but the form is not refreshed.
     */
    private void selectSelfStockOption(int index) {
        ArrayList<PbCodeInfo> codeList = PbSelfStockManager.getInstance().getSelfStockList();
        ArrayList<PbCodeInfo> optionList = new ArrayList<>();
        for (int codeInfoIndex = 0; codeInfoIndex < codeList.size(); codeInfoIndex++) {
            PbCodeInfo codeInfo = codeList.get(codeInfoIndex);
            PbNameTable iNameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
            if(iNameTable != null){
                PbNameTableItem tableItem = new PbNameTableItem();
                iNameTable.getItemData(tableItem, codeInfo.MarketID, codeInfo.ContractID);

                if (tableItem != null)
                {
                    if (tableItem != null) {
                        boolean isOption = PbDataTools.isStockQiQuan(tableItem.MarketID);
                        if (isOption) {
                            optionList.add(codeInfo);
                        }
                    }
                }
            }
        }
        if (index < optionList.size()) {
            PbCodeInfo contractID = optionList.get(index);
            PbGlobalData.getInstance().setCurrentOption(contractID);
            currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();

            JSONArray data = (JSONArray) getHoldStockObject().get("data");
            if (data == null){
                return;
            }
            String yklx = getPositionVolume(data, contractID);
            yklx = yklx.equalsIgnoreCase("0") ? "" : yklx;

            updateTradeOrderOptionData(yklx, false);
            subscribeHq();
            onCurrentOptionChanged();
            TabLayout.Tab tabAt = tabLayout.getTabAt(3);
            tabAt.select();
        }
    }

    /**
     * Reloads the page for info. With quote data it becomes current: header, list, neighbours and
     * step are redrawn, price and count are reset or kept by resetSelect, quantities requested,
     * and the covered checkbox set by OptionCP. Without data, or with a null info, the page shows
     * no option, restores the default price and count and turns covered mode off; currentCodeInfo
     * and the global option stay as they were.
     */
    public void onCurrentSelectOptionChanged(PbCodeInfo info, boolean resetSelect) {
        PbStockRecord stockRecord = new PbStockRecord();
        boolean hasData = false;
        if (info != null){
            hasData = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, info.MarketID, info.ContractID, false);
        }
        if (hasData){
            currentStockRecord = stockRecord;
            currentCodeInfo = info;
            PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);
            buyPriceText2.setText(currentStockRecord.ContractName);
            updatePriceViews();
            updateOptionList();
            updateAdjacentOptionViews();
            if (priceTypePopup != null) {
                priceTypePopup.initSelected();
            }
            refreshPriceLimitAndStep();

            if (resetSelect) {
                setInitPriceAndVolume();
            }else{
                updateOrderPriceBtn();
            }
            resetOptionViews();

            requestKMSLDelayed(-1L);
            if (currentStockRecord.OptionRecord != null) {
                if (currentStockRecord.OptionRecord.OptionCP == 0) {
                    if (lastOpenCloseChar == 'b' && TextUtils.equals(activeKeyMode, "3key") && bdFlag){
                        bdStatusCheckBox.setEnabled(false);
                    }else{
                        bdStatusCheckBox.setEnabled(true);
                    }
                    bdStatusCheckBox.setChecked(bdFlag);
                }else{
                    bdStatusCheckBox.setEnabled(false);
                    bdStatusCheckBox.setChecked(false);
                    bdFlag = false;
                }
            }
            onCurrentOptionChanged();
        }else{
            buyPriceText2.setText("选择期权");
            updatePriceViews();
            updateOptionList();
            updateAdjacentOptionViews();
            if (priceTypePopup != null) {
                priceTypePopup.initSelected();
            }
            refreshPriceLimitAndStep();

            setInitPriceAndVolume();
            resetOptionViews();
            bdStatusCheckBox.setEnabled(false);
            bdStatusCheckBox.setChecked(false);
            bdFlag = false;
        }
    }


    private String getAvailableVolume(JSONObject obj) {//获取可平数量
        JSONObject entity = obj;
        if (entity == null)
            return "0";
        String availabelClose = entity.getAsString("137");
        // Field 137 holds the closable count unless it is "-99999999". Then the count is field 135
        // minus the close-frozen and exercise-frozen counts from the trade data, floored at 0; for
        // example 10 - 3 - 2 gives 5, and 2 - 3 - 0 gives 0.
        if (availabelClose.equalsIgnoreCase("-99999999")) {
            //如果是这个数就得自己算了
            String contractID = entity.getAsString("63");
            String exchangeID = entity.getAsString("54");
            boolean isBuy = PbSTD.StringToValue(entity.getAsString("112")) == 0;
            int closePosQty = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetPingDJSL(contractID, exchangeID, isBuy);//平仓冻结数量
            int pingDJSL = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetXQ_DJSL(contractID, exchangeID);//行权冻结数量
            int available = (int) PbSTD.StringToValue(entity.getAsString("135"))
                    - closePosQty - pingDJSL;

            available = available < 0 ? 0 : available;
            availabelClose = PbSTD.IntToString(available);
        }
        return availabelClose;
    }

    /**
     * Closable volume of the hold row that matches contractID by quote market and code; the last
     * match wins. It returns "0" when there is no match, when either argument is null, or when no
     * current option is set.
     */
    private String getPositionVolume(JSONArray data, PbCodeInfo contractID) {
        String volume = "0";
        if (data == null || contractID == null)
            return volume;
        JSONArray jsonArray =  data;
        if (currentCodeInfo == null){
            return volume;
        }
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int index = 0; index < jsonArray.size(); index++) {
                JSONObject object = ((JSONObject) jsonArray.get(index));
                String code = object.getAsString("63");
                String exchid = object.getAsString("54");
                StringBuffer hqcode = new StringBuffer();
                int market = PbTradeData.
                        GetHQMarketAndCodeFromTradeMarketAndCode(exchid, code, hqcode, null);
                String codeName = hqcode.toString();
                if (codeName.equalsIgnoreCase(contractID.ContractID) && market == contractID.MarketID){
                    volume = getAvailableVolume(object);
                }

            }
        }
        return volume;
    }

    /**
     * Prepares a full close of a hold row in mTradeRecord_PC. The side is the opposite of field
     * 112, the covered flag is read only for rows whose field 112 is not '0', the count is the
     * whole closable volume, and the price follows DefaultQuanPingMode_QQ. It needs a trade
     * connection, then starts the profit check with selectedTabIndex 1; showClosePositionConfirm
     * sends the order.
     */
    private void submitQuickClose(JSONObject obj) {
        JSONObject holdData = obj;
        if (holdData == null)
            return;

        boolean isConnected = PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false);
        if (!isConnected){
            Toast.makeText(getActivity(),"交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (holdData != null) {
            String contractName = PbDataTools.getOptionNameForTrade(holdData);
            String contractID = holdData.getAsString("63");
            String closePosQty = getAvailableVolume(holdData);
            mTradeRecord_PC.clear();
            // marketID holds field 63 and exchangeID field 54; they become the record's stock code
            // and market code respectively.
            String marketID =  holdData.getAsString("63");
            String exchangeID = holdData.getAsString("54");
            mTradeRecord_PC.mMarketCode = exchangeID;
            mTradeRecord_PC.mStockCode = marketID;
            if (holdData.getAsString("112").charAt(0) == '0'){
                //买
                mTradeRecord_PC.mMMLB = '1';
            }else{
                //卖
                mTradeRecord_PC.mMMLB = '0';
                String bduedSTR = holdData.getAsString("125");
                char bduedChar = TextUtils.isEmpty(bduedSTR) ? '0' : bduedSTR.charAt(0);
                boolean bdued = bduedChar == '1';
                if (bdued){
                    mTradeRecord_PC.mBDFlag = 1;
                } else {
                    mTradeRecord_PC.mBDFlag =  0;
                }
            }
            int marketId = PbTradeData.GetHQMarketFromTradeMarket(exchangeID, marketID);
            PbStockRecord  stockRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord,(short) marketId,contractID,false);
            int defaultMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QQ",
                    0);
            String price = getOrderPriceByMode(defaultMode, stockRecord, mTradeRecord_PC.mMMLB, true);
            mTradeRecord_PC.mWTPrice = price;
            mTradeRecord_PC.mWTSL  = closePosQty;
            mTradeRecord_PC.mKPBZ = '1';
            String stockholder = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(exchangeID, "");
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(exchangeID);
            mTradeRecord_PC.mGDZH = stockholder;
            mTradeRecord_PC.mXWH = xwh;

            mTradeRecord_PC.mSJType = '0';
            mTradeRecord_PC.contractName = contractName;
            ProfitCheckManager.PbTradeInfo  tradeInfo = ProfitCheckManager.getInstance().createTradeInfo();
            tradeInfo.wtVolume  = mTradeRecord_PC.mWTSL;
            tradeInfo.averagePrice = getAveragePriceText();

            tradeInfo.wtPrice = mTradeRecord_PC.mWTPrice;
            tradeInfo.BDFlag = mTradeRecord_PC.mBDFlag;
            tradeInfo.KPBZ = mTradeRecord_PC.mKPBZ;
            tradeInfo.MMLB = mTradeRecord_PC.mMMLB;

            tradeInfo.sjType = mTradeRecord_PC.mSJType;
            selectedTabIndex = 1;//平仓
            startPriceCheck2(tradeInfo);
        }
    }



    /*************************持仓详情*****************************/
    private PbQQJYDetailAlertDialog mPositionDetailDialog;

    int defaultCount = 100;


    /**
     * Builds one detail row per locally configured position field from
     * PbJSUtils.getLocalOpsitionDetailList and shows them for the row. A trade connection is
     * required, and the dialog is built anew on each call.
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

            PbRingUtils.getLocalRingList(getActivity());
            ArrayList<PackagePbPositionDetail> packagePbPositionDetails = PbJSUtils.getLocalOpsitionDetailList(getActivity());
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
     * Fills one detail row. Type "0" copies field key from the hold row, type "1" formats quote
     * field key of the current option, type "2" does the same against the underlying, and other
     * types are computed by tag. Colour "1" marks positive values or rows with field 112 equal to
     * 0, "2" the others, "0" neutral. Types "1" and "2" need both records, else '--'.
     */
    private PbQQContractDetailInfo buildPositionDetailInfo(JSONObject jsonObject, PackagePbPositionDetail packagePbPositionDetail) {
        PbQQContractDetailInfo contractDetailInfo = new PbQQContractDetailInfo();
        contractDetailInfo.tittle = packagePbPositionDetail.getName() + ":";
        contractDetailInfo.tag = packagePbPositionDetail.getTag();
        contractDetailInfo.color = "0";
        String key = packagePbPositionDetail.getKey();
        String type = packagePbPositionDetail.getType();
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

            if (currentStockRecord == null || compareRecord == null) {
                contractDetailInfo.value = "--";
            } else {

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
                        // BigDecimal keeps the text exact and rounds half-up to 2 places, so
                        // "12.345" gives "12.35". "-0.004" gives "0.00" with colour "2", since
                        // zero is not above zero.
                        contractDetailInfo.value = new BigDecimal("0").add(new BigDecimal(jsonObject.getAsString("141")).setScale(2, BigDecimal.ROUND_HALF_UP)).toPlainString();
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
                        // The delta to rho and time-value rows read quote fields 314, 315, 318,
                        // 316, 317 and 303 of the current option against the underlying, then
                        // scale them by the position count in field 135.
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
     * Multiplies the per-contract value by the position count, negated when field 112 is nonzero.
     * For example 0.52 and 3 give 1.56, or -1.56 when field 112 is nonzero. An empty count or a
     * '----' value gives '--'.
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

        BigDecimal bigDecimal = new BigDecimal(greekStr);
        BigDecimal value = new BigDecimal(cc);
        if (t_mmld != 0) {
            return bigDecimal.multiply(value).negate().toString();
        } else {
            return bigDecimal.multiply(value).toString();
        }
    }

    /**
     * Reloads the page for the global option after a change from outside. The same ContractID as
     * before keeps manual selection; a different or first contract switches to automatic selection
     * and sets setSelectRecordFormKC. The remembered row and covered mode are cleared before
     * reloading, and under automatic selection the close side and prices are recomputed.
     */
    private void resetOrderState() {
        PbCodeInfo target = PbGlobalData.getInstance().getCurrentOption();

        if (currentCodeInfo != null) {
            if (TextUtils.equals(currentCodeInfo.ContractID, target.ContractID)) {
                autoSetInitPrice = false;
            } else {
                autoSetInitPrice = true;
            }
        } else {
            autoSetInitPrice = true;
        }

        if (autoSetInitPrice) {
            //标记位，赋初始值时使用
            PbGlobalData.getInstance().setSelectRecordFormKC(true);
        }

        lastOpenCloseChar = 'V';
        currentCodeStr = "";

        bdFlag = false;
        isAutoRefresh = true;
        onCurrentSelectOptionChanged(target, isAutoRefresh);
        if (autoSetInitPrice) {
            updateOrderDirection();
            updateOrderPriceBtn();
        }
    }

    /**
     * Confirms the quick close held in mTradeRecord_PC, or sends it at once when Is_XDCDFS_Set_QQ
     * is off. The text names the closing side, adds '(备兑)' for covered rows and shows the slice
     * hint for the count. Confirming sends it through requestWTWithFlag with isBatchSale true and
     * then leaves covered mode.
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


            if (t_MMLB == '1') {
                t_str = "卖出平仓";
            } else {
                t_str = "买入平仓";
            }

            if (t_bdFlag == 1) {
                t_str += "(备兑)";
            }

            // confirmDialog is shared by the order, close, reverse and cancel confirmations; an
            // open one is dismissed and the same instance reused.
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
        // Asks whether to cancel count orders in a batch, where mode 100015 means all, 100013 buys
        // and 100014 sells, and starts requestBatchCancel on confirm. A count of 0, or no trade
        // connection, does nothing.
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
     * Runs as queued task 8888 after 200 ms; it posts its UI work with runOnUiThread and sleeps
     * between sends. It resets requestCodeList, shows the batch progress, and sends a cancel for
     * each cancellable order matching the mode, pausing KJFS_ZDCD_TIME_QQ ms (at least 10) after
     * each entry. If nothing was sent it closes the progress itself; otherwise the 6022 replies
     * do.
     */
    private void requestBatchCancel(int mode) {
        PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(new PbFrequencyControlUtils.MyTask(8888, () -> {

            JSONArray array = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
            //批量撤单时候需要，将请求序号记录并保存
            if (null == requestCodeList) {
                requestCodeList = new ArrayList<>();
            }
            requestCodeList.clear();
            boolean isFinish = true;
            //先从preference获取时间
            long mKJFS_ZDCD_time = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", 10);
            if (mKJFS_ZDCD_time < 10) {
                mKJFS_ZDCD_time = 10;
            }

            if (null != mActivity) {
                mActivity.runOnUiThread(() -> {
                    showBatchCDProgress();
                });
            }

            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                if (jsonObject != null) {
                    PbTradeLocalRecord record = buildTradeRecord(jsonObject);
                    // Field 112 as a number is 0 for the orders the 100013 branch cancels and 1
                    // for those the 100014 branch cancels.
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
                    // The pause follows every entry, including entries the mode skips, so 20
                    // orders at 10 ms take at least 200 ms.
                    try {
                        Thread.sleep(mKJFS_ZDCD_time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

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
     * Turns an order row into a cancel record. The name is the text written to pCode by the
     * conversion, or field 64 when that is empty; account and seat come from the trade data for
     * the row's market. The count is field 130 minus field 113, each read as 0 when empty, so 10
     * and 4 give "6".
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
     * Cancels row position of the cancellable list, after confirmation unless Is_XDCDFS_Set_QQ is
     * off. The request number goes to slot 12, so the 6022 reply closes the progress. A position
     * past the list, a null row or no trade connection does nothing.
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
            // The date line of the dialog is left empty.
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
                        confirmDialog.reSetSelfDefinedTenTxt();
                        showProgress(0, false);
                    })
                    .setNegativeButton("取消", (v) -> {


                    }).show();


        }
    }



    private PbAutoScaleTextView                         autoScaleText;
    private TextView                                    behindOptionText;

    /**
     * 根据持仓数据填充快捷反手的平仓、开仓委托记录，并发起价格检查
     * @param checkResult
     */
    private void fillTradeRecords(JSONObject checkResult) {
        if(!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false))
        {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Covered mode is kept only while active; otherwise every button is re-enabled and the
        // totals recounted, as in submitOrder.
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

        if (checkResult != null) {
            this.mTradeRecord_PC.clear();
            this.mTradeRecord_KC.clear();

            String afterTriggerMarkStr = checkResult.getAsString("125");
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
            // The open leg gets the same buy/sell char as the close leg, so field 112 '0' gives
            // '1' for both. Both legs carry the same count, market and contract.
            if (this.mTradeRecord_PC.mMMLB =='0')
            {
                this.mTradeRecord_KC.mMMLB = '0';
            }
            else if(this.mTradeRecord_PC.mMMLB =='1')
            {
                this.mTradeRecord_KC.mMMLB = '1';
            }

            int hqMarket = PbTradeData.GetHQMarketFromTradeMarket(jyMarketCode2, jyHyDm);
            PbStockRecord stockRecord2 = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord2, (short) hqMarket, jyHyDm, false);

            // Both legs are priced by DefaultKJFSMode_QQ from this row's contract quote, each for
            // its own side.
            int defaultKJFSMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QQ", 0);
            String WTPC = getOrderPriceByMode(defaultKJFSMode, stockRecord2, mTradeRecord_PC.mMMLB, false);
            String WTKC = getOrderPriceByMode(defaultKJFSMode, stockRecord2, mTradeRecord_KC.mMMLB, false);
            mTradeRecord_PC.mWTPrice = WTPC;
            mTradeRecord_KC.mWTPrice = WTKC;
            mTradeRecord_PC.mWTSL = volume; //委托数量
            mTradeRecord_KC.mWTSL = volume; //委托数量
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

            ProfitCheckManager.PbTradeInfo wtInfo = ProfitCheckManager.getInstance().createTradeInfo();
            wtInfo.wtVolume = mTradeRecord_PC.mWTSL;
            wtInfo.averagePrice = this.getAveragePriceText();
            wtInfo.wtPrice = mTradeRecord_PC.mWTPrice;
            wtInfo.BDFlag = mTradeRecord_PC.mBDFlag;
            wtInfo.KPBZ = mTradeRecord_PC.mKPBZ;
            wtInfo.MMLB = mTradeRecord_PC.mMMLB;
            wtInfo.sjType = mTradeRecord_PC.mSJType;

            // selectedTabIndex 2 makes onCheckFinished show the reverse dialog.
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

        if (mTradeRecord_KC.mMMLB == '0') {
            priceTextKC = "买入开仓";
            color = PbThemeManager.getInstance().getColorById("c_1_2");
        } else if (mTradeRecord_KC.mMMLB == '1') {
            priceTextKC = "卖出开仓";
            color = PbThemeManager.getInstance().getColorById("c_1_3");
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }

        confirmDialog.clear();

        int cid = PbJYDataManager.getInstance().getCurrentCid();

        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            // 直接下单
            PbKJFSManager.getInstance().startKjFs(countStep, initialPageId,
            mTradeRecord_PC,  mTradeRecord_KC,
            cid, mBaseHandler);
        } else {
            // 展示确认框
            int pinshu = PbOptionTradeUtils.getCdNum(this.getPriceModeChar());
            String message = null;
            if (0 != pinshu) {
                int number = PbSTD.StringToInt(mTradeRecord_PC.mWTSL);
                int quotient = 0;
                int remainder = 0;
                quotient = number / pinshu;
                remainder = number % pinshu;
                if (0 != remainder && 0 != quotient) {
                    message = String.format("平仓和开仓将各拆分为%d笔委托,前%d笔每笔%d张,最后一笔%d张", (quotient+1), quotient, pinshu, remainder);
                } else {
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

    /**
     * Cancels and clears countdownTimer; a null timer is skipped, so repeated calls do nothing
     * more.
     */
    private void cancelCountdownTimer()
    {
        if(countdownTimer != null)
        {
            countdownTimer.cancel();
        }
        countdownTimer = null;
    }

    /**
     * Same for hqRefreshTimer.
     */
    private void cancelRefreshTimer()
    {
        if(hqRefreshTimer != null)
        {
            hqRefreshTimer.cancel();
        }
        hqRefreshTimer = null;
    }

    /**
     * Prices an automatic order for side MMLB on stockRecord2. Mode 0 reads field 72 for '1' and
     * 73 otherwise, moved one step away when the matching CHAOYI setting is on; mode 1 reads field
     * 5; mode 2 reads the two fields the other way round; modes 3 and 4 read fields 70 and 71.
     * Other modes give an empty string. isQuanPing picks the quick-close setting over the reverse
     * one.
     */
    private String getOrderPriceByMode(int mode, PbStockRecord stockRecord2,char MMLB ,boolean isQuanPing) {
        String buyText = "";
        switch (mode) {
            case 0:
            {
                boolean isChaoYi;
                if(isQuanPing)
                {
                    isChaoYi =PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QQ", false);
                }
                else {
                    isChaoYi =PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QQ", false);
                }
                if (MMLB == '1') {
                    buyText = PbViewTools.getStringByFieldID(stockRecord2, 72);
                    if(isChaoYi)
                    {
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

    /**
     * Start price for the steppers when a quick mode or over-price is active; MMLB true means the
     * buy side. Modes 0 and 2 read field 73 then 72 for buy and 72 then 73 for sell, mode 1 field
     * 5 then 73, modes 3 and 4 fields 70 and 71, modes 5 to 7 nothing. Over-price moves its base
     * one step. With neither, the typed text is returned.
     */
    private String getStepPrice(char ischaoyi,Boolean MMLB) {

        String price = "";
        if(currentStockRecord == null)
        {
            return "";
        }
        if(this.selectedPriceIndex!=-1&&(!chaoYiFlag))
        {
            int index = this.selectedPriceIndex;
            switch (index)
            {
                case 0:
                case 2:
                    this.priceEdit.getText().toString();
                    if(MMLB)
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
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
                case 5:
                case 6:
                case 7:
                    break;
                default:
                    break;
            }
        }else if(chaoYiFlag)
        {
            // Over-price with a mode other than 0, 1 or 2 returns empty, which onClick reports as
            // no price.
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

    /**
     * Price the order carries for side ischaoyi, where '1' is sell and anything else buy. A typed
     * price is returned as text. Over-price moves the mode's quote one step (up for buy, down for
     * sell) and returns '----' when the quote is empty; for example mode 0, field 73 at 0.1230,
     * step 0.0001 and buy give 0.1231. Quick modes read fields directly; other modes return the
     * market label, which is then sent as the price.
     */
    private String getOrderPrice(char ischaoyi) {
        String price = "";
        if(currentStockRecord == null)
        {
            return "";
        }
        if(selectedPriceIndex == -1 || chaoYiFlag)
        {
            if(chaoYiFlag)
            {
                if(selectedPriceIndex == 0)
                {
                    if(ischaoyi == '1')
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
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

    /**
     * Resets currentPrice to 0 and priceStep to 0.0001, then takes fields 280 and 245 from the
     * first dealed-list row in the same trade market whose field 1001 matches the quote code or
     * whose field 63 matches the exchange code. The step is shown with the record's decimals, so
     * 0.001 with 4 decimals shows 0.0010. Without a match the reset values stay.
     */
    private void refreshPriceLimitAndStep()
    {
        this.currentPrice = 0;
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
                this.currentPrice = PbSTD.StringToValue(infoByCode.getAsString("280"));
                this.priceStep = PbSTD.StringToValue(infoByCode.getAsString("245"));
                String def = String.format("%%.%df", getPriceDecimal());
                this.downMinText.setText(String.format(def, priceStep));
                this.behindOptionText.setText(String.format(def, priceStep));
                return;
            }
        }
    }

    /**
     * Same lookup as refreshPriceLimitAndStep but reads only the step and leaves currentPrice
     * unchanged.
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


    private TextView profitText;
    private TextView totalFeeText;
    private TextView marginUsedText;
    private TextView equityText;

    private ArrayList<PbTradeZJRecord> fundRecordList;
    private TextView[] priceTextArray;
    private TextView maxBuyText;
    private TextView feeText;

    private PbAutoScaleTextView autoScaleTextView;
    private TextView hasBDInProgress;

    /**
     * Progress dialog shared by all the show methods. dissmissProgress drops it only while it is
     * showing, so an instance that is not showing keeps the layout it was built with.
     */
    private Dialog loadingDialog;

    /**
     * @param isBatchSale true: 请求码记录到 mWTRequestCodeArray, false: 请求码记录到 mKJFSRequestCodeArray
     */
    public void requestWTWithFlag(PbTradeLocalRecord record, boolean isBatchSale) {
        if (record == null) {
            return;
        }
        int singleMaxVol = PbOptionTradeUtils.getCdNum(getPriceModeChar());
        int totalVolume = PbSTD.StringToInt(record.mWTSL);
        // A count above the slice size for the price type is sent in slices on workerThread; 25
        // with size 10 sends 10, 10 and 5. Otherwise one request is sent and its number kept in
        // slot 10 or 11 for the reply handler.
        if (singleMaxVol > 0 && singleMaxVol < totalVolume) {
            if (isBatchSale) {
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
            // The progress timeout grows by 200 ms per full slice, so 25 / 10 = 2 adds 400 ms.
            showProgress(totalVolume / singleMaxVol, false);
        } else {
            if (isBatchSale) {
                countOptions[10] = PbJYDataManager.getInstance().Request_WT(
                -1, countStep, initialPageId, record.mMarketCode, record.mStockCode, record.mMMLB,
                        record.mKPBZ, record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, "1");
            } else {
                countOptions[11] = PbJYDataManager.getInstance().Request_WT(
                        -1, countStep, initialPageId, record.mMarketCode, record.mStockCode, record.mMMLB,
                        record.mKPBZ, record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType, "1");
            }
            showProgress(0, false);
        }
    }

    /**
     * Sends count in pieces of sliceSize, 200 ms apart, and adds each request number to list.
     * isPriceLinked is set first and checked before each piece, so a failed reply stops the rest
     * while pieces already sent stay sent. The single-thread executor runs batches one after
     * another, and list is filled from that thread while the reply handlers remove from it.
     */
    private void sendBatchedWTRequests(final ArrayList<Integer> list, final int count, final int sliceSize, final PbTradeLocalRecord tempRecord) {
        isPriceLinked = true;
        workerThread.execute(() -> {
            int tempCount = count;
            while (tempCount > 0) {
                if (!isPriceLinked) {
                    return;
                }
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
                list.add(code);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the confirmed form order: trade market, account and seat for the contract's market,
     * covered flag, the price fixed in orderPrice, and the count from the field. Counts above the
     * slice size go out as slices tracked in mWTRequestCodeArray; otherwise one request in slot 5.
     * Progress is shown either way, and currentStockRecord must be set.
     */
    private void submitCountOrder() {
        //transfer market to trade market
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID,
                currentStockRecord.GroupFlag);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket, "");
        String xdlb = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);
        int tempBDFlag = bdFlag ? 1 : 0;

        int singleMaxVol = PbOptionTradeUtils.getCdNum(getPriceModeChar());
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


    /**
     * Cancels the order numbered wtbh from today's order list when PbDataTools.isCDStatusEnabled
     * accepts its status field 156. Account and seat come from tempRecord as passed; the other
     * fields are copied from the row, and the request number goes to slot 12.
     */
    public void requestWTCD(PbTradeLocalRecord tempRecord, String wtbh) {
        PbTradeReconnectManager reconnectManager = PbTradeReconnectManager.getInstance();
        if (!reconnectManager.wtPrehandleTradeConnected(false)) {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONArray dataArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT().get("data");
        for (int i = 0; i < dataArray.size(); ++i) {
            JSONObject item = (JSONObject) dataArray.get(i);
            String itemWTBH = item.getAsString("65");
            tempRecord.mStockCode = item.getAsString("63");
            if (itemWTBH.equalsIgnoreCase(wtbh)) {
                if (!PbDataTools.isCDStatusEnabled(item.getAsString("156"))) {
                    return;
                }
                tempRecord.mWTBH = item.getAsString("65");
                tempRecord.mWTSHJ = item.getAsString("160");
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

                countOptions[12] = PbJYDataManager.getInstance().Request_WTCD(
                        -1, countStep, initialPageId,
                        tempRecord.mWTBH, tempRecord.mWTSHJ,
                        tempRecord.mGDZH, tempRecord.mMarketCode,
                        tempRecord.mStockCode, tempRecord.mXWH,
                        tempRecord.mXDXW, tempRecord.mKZZD);
                break;
            }
        }
    }

    /**
     * Asks for quantities at the current order prices, only within a logged-in session. One
     * request with '0','0' goes to slot 6 (skipped in covered mode) and one with '1','0' to slot
     * 8; their 6044 replies fill mKmslValues[0] and [2].
     */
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

    /**
     * Queues a full query as task 18 with a 400 ms interval, so repeated calls go through
     * PbFrequencyControlUtils rather than each calling wtSynFlash at once.
     */
    public void wtsynflash() {
        PbFrequencyControlUtils.MyTask task = new PbFrequencyControlUtils.MyTask(
                18, () -> {
            PbJYDataManager.getInstance().wtSynFlash();
            PbLog.d("调用全量查询", " wtsynflash");
                }, 400);

        PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(task);

    }

    /**
     * Sends the incremental query at once, with key "3" set to 6020. It is used when the query
     * mode is "1".
     */
    public void wtIncreQuery() {
        final JSONObject theParamsJson = new JSONObject();
        theParamsJson.put("3", 6020);
        PbJYDataManager.getInstance().tradeIncreaseQuery(theParamsJson.toJSONString());
        PbLog.d("调用增量查询==");
    }

    @Deprecated
    private void requestListQuery() {
        PbJYDataManager.getInstance().Request_ListQuery(6103, countStep, initialPageId, -1, null);
    }

    /**
     * Refresh entry for other classes. It needs a trade connection, then queues a full query and
     * refreshes the page shown in the pager.
     */
    public void selfUpdate() {
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }

        wtsynflash();
        onRefreshBtnClicked();
    }

    /**
     * Binds the two money rows and loads their definitions. When the trade data has none, they are
     * read from section money_wt of the trade ini: positions 1, 2 and 3 of each comma-separated
     * item are the title, the field and the backup field, and an entry stops early at the first
     * empty part. If still none, two built-in rows are used. The list is stored in the trade data,
     * so later calls reuse it.
     */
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
            // Built-in rows use fields 93 and 345, with backup fields -1 and 107.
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
        fundRecordList.addAll(tradeData.m_ZJDataList);
    }

    private void requestMoney() {
        PbJYDataManager.getInstance().Request_Money(-1, countStep, initialPageId);
    }

    /**
     * Redraws the money rows from GetMoney. For each data row, each of the first two definitions
     * writes its title and its field value with backup. The value always goes into the view's tag
     * but is shown only when there is no switch or it is checked, so masked rows keep '****'. With
     * several data rows the last one wins.
     */
    private void refreshMoneyViews() {
        if (moneyData == null) {
            moneyData = new JSONObject();
        }
        moneyData = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
        if (moneyData == null) {
            return;
        }

        JSONArray dataArray = (JSONArray) moneyData.get("data");
        if (dataArray == null) {
            profitText.setTag("--");
            if (null == fastOrderCheckBox || (null != fastOrderCheckBox && fastOrderCheckBox.isChecked())) {
                equityText.setText("--");
            }
            return;
        }

        int dataCount = dataArray.size();
        for (int i = 0; i < dataCount; i++) {
            JSONObject item = (JSONObject) dataArray.get(i);
            for (int j = 0; j < fundRecordList.size() && j < priceTextArray.length; j++) {
                PbTradeZJRecord record = fundRecordList.get(j);
                // The view arrays hold two elements, so fund rows past the second are not shown.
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
     * Leaves covered mode after a close order: when active, it re-enables every button, unchecks
     * the box and clears bdFlag. Unchecking also fires checkedChangeListener, which clears the
     * quantity labels and requests them again.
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

    /**
     * Sets selectedPriceIndex and always clears chaoYiFlag. The keypad's over-price key is enabled
     * only for modes 0 to 2, so a caller that needs the flag sets it after this call.
     */
    private void setChaoYiIndex(int modeIndex) {
        switch (modeIndex) {
            case 0:
            case 1:
            case 2:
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
    /**
     * True when a hold row has this contract's code in field 63 (compared with ContractID) in the
     * same quote market and field 125 starts with '1'.
     */
    private boolean checkBdInProgress() {
        if (currentStockRecord == null) {
            return false;
        }
        JSONObject bdJson = getHoldStockObject();
        JSONArray bdArray = (JSONArray) bdJson.get("data");
        if (bdArray == null) {
            return false;
        }
        for (int i = 0; i < bdArray.size(); i++) {
            JSONObject arrayObject = (JSONObject) bdArray.get(i);
            String arrayStockCode = arrayObject.getAsString("63");
            String arrayTradeMarket = arrayObject.getAsString("54");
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
        dissmissProgress();
        if (loadingDialog == null) {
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
    
    
    /**
     * Same dialog and timeout for the profit check; when it fires, the timeout message is always
     * sent.
     */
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
                ToastUtils.showToast("委托响应超时，请稍后查看委托");
            }
        }
    }

    /**
     * Requests today's orders and keeps the number, so that only this reply closes the progress in
     * the 6019 handler.
     */
    public void requestDRWT() {
        drwtRequestCode = PbJYDataManager.getInstance().Request_DRWT(-1, countStep, initialPageId);
        PbLog.d("CDLOG", " request drwt");
    }


    private TextView availableText;
    private TextView dtAmountText;

    /**
     * Colours every themed view by id from the theme's colour keys, and runs again on theme
     * change. Some ids are set twice and the later call wins, so both price labels end with c_1_6.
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
        // The money panel takes a separate drawable for the black theme.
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

        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.qq_jy_tv_sellpricetext, "c_1_6");
        themeManager.setTextColorByResIdWithPbColorId(mView, R.id.qq_jy_tv_buypricetext, "c_1_6");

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
     * Buy-open buttons: c_6_1 when enabled, c_1_9 when disabled.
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
     * Sell-open buttons (orderButton3, sell3Open): c_6_2 when enabled, c_1_9 when disabled.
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
     * Buy-close button orderButton4: c_29_5 when enabled, c_4_18 when disabled.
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

    /**
     * Sell-close buttons (orderButton2, sell2Ping): c_29_4 when enabled, c_4_18 when disabled.
     */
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
     * Colour and label of the close button follow the close side. Both sides held under automatic
     * selection, or no side known, give c_29_7 and a general label; side '1' uses the sell-close
     * colour c_29_4 and side '0' the buy-close colour c_29_5. It writes availableText, so it must
     * run after bindViewAliases.
     */
    private StateListDrawable createActionButtonDrawable() {
        PbThemeManager themeManager = PbThemeManager.getInstance();
        StateListDrawable drawable = new StateListDrawable();

        ShapeDrawable enabledDrawable;

        if (autoSetInitPrice && getPositionStatus() == 2) {
            availableText.setText("双向可平"); // 双向可平
            enabledDrawable = themeManager.createBackgroundRoundRectShape("c_29_7", "c_29_7");
        } else if (lastBuyFlagChar == '1') {
            enabledDrawable = themeManager.createBackgroundRoundRectShape("c_29_4", "c_29_4");
            availableText.setText("卖平"); // 卖平
        } else if (lastBuyFlagChar == '0') {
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
        // Does nothing until both views are bound by initView.
        if (availableText != null && bdRowNinth != null) {
            bdRowNinth.setBackground(createActionButtonDrawable());
        }
    }


    /**
     * Bridge getters let pager pages read the current option, the underlying and the neighbour
     * records without doing their own lookups.
     */
    @Override
    public PbStockRecord getCurrentOptiondata() {
        return currentStockRecord;
    }


    @Override
    public PbCodeInfo getCurrentOptionCodeInfo() {
        return currentCodeInfo;
    }

    /**
     * Returns the underlying's record (compareRecord), not the option's.
     */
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
            currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();
            Fragment fragment = tradeViewPager.getCurrentHandler();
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

    @Override
    public void onDataCurStatus(int MsgType, int Market, int Type, long ReqID, int nCurrent, JSONObject obMsgObj) {
    }

    @Override
    public void onOtherMessage(int MsgID, Bundle bundle) {
    }

    @Override
    public boolean isExpanded() {
        if (expandMarkerView != null) {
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
     * A price picked in the depth page becomes a typed limit price; empty input is ignored.
     */
    public void onWudangPriceChosed(String price) {
        if(TextUtils.isEmpty(price)) {
            return;
        }

        selectedPriceIndex = -1;
        setChaoYiIndex(-1);
        setPriceEditContent(price);
        updateOrderPriceBtn();
        requestKMSLDelayed(100L);
    }

    /**
     * Views handed to the over-scroll logic: money panel, scroll frame, expand marker and divider.
     */
    public View[] getOverScrollListViewAssociateViews() {
        return new View[] { moneyView, overScrollFrame, expandMarkerView, dividerView };
    }

    /**
     * Created once on demand; initView gives the same instance to overScrollFrame.
     */
    public PbOverScrollViewHelper getOverScrollHelper() {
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

    /**
     * The parts of this page name the same views differently; each name is bound here to the view
     * initView found.
     */
    private void bindViewAliases() {
        // The covered-mode code uses the bdRow names. First, second, batchButton and fourth are
        // the four slot buttons; fifth to ninth are buy2Open, sell2Ping, buy3Open, sell3Open and
        // the close button.
        bdRowFirst = mOrderBtn1 = orderButton1;
        bdRowSecond = rlBDBTN2 = mOrderBtn2 = orderButton2;
        batchButton = mOrderBtn3 = orderButton3;
        bdRowFourth = rlBDBTN4 = mOrderBtn4 = orderButton4;
        bdRowFifth = mBuy2OpenBtn = buy2OpenButton;
        bdRowSixth = rlBDBTN6 = mSell2PingBtn = sell2PingButton;
        bdRowSeventh = mBuy3OpenBtn = buy3OpenButton;
        bdRowEighth = mSell3OpenBtn = sell3OpenButton;
        bdRowNinth = rlBDBTN9 = mPing3Btn = ping3Button;
        // mBuy1 to mBuy4 are the price texts of actions 1 to 4 (buy-open, sell-close, sell-open,
        // buy-close); mSell4, mSell5 and mLastTxt1 to mLastTxt3 are the 2-key and 3-key texts.
        mBuy1 = orderText1;
        mBuy2 = orderText2;
        mBuy3 = orderText3;
        mBuy4 = orderText4;
        mSell4 = buy2OpenText;
        mSell5 = sell2PingText;
        mLastTxt1 = buy3OpenText;
        mLastTxt2 = sell3OpenText;
        mLastTxt3 = order3PingText;
        availableText = ping3Text;
        priceMinusView = keyBtn1 = reducePriceButton;
        pricePlusView = keyBtn2 = addPriceButton;
        priceTypeLabel = mPriceTypeEtxt = priceTypeText;
        mPriceTypeLayout = priceTypeView;
        mPriceTxt = pb_contract_input_price = priceEdit;
        mCountTxt = pb_contract_input_amount = countEdit;
        mBDStatus = bdCheckBox = bdStatusCheckBox = coveredCheckBox;
        mPrice = downMinText2;
        mAll = upMinText2;
        behindOptionText = upMinText;
        contractNameText = buyPriceText2 = optionChooseText;
        latestPriceText = lastPriceText;
        upDownText = sellPriceText;
        upDownRateText = buyPriceText;
        bidVolumeText = maxBuyAmountText;
        askVolumeText = maxSellAmountText;
        // The closable totals share views with the two placeholders that resetOptionViews writes.
        bidPriceText = buyTotalText = maxBuyPingAmountText;
        askPriceText = sellTotalText = maxSellPingAmountText;
        leftOptionView = mBSFlagBtn = leftBackLayout;
        rightOptionView = mRightNextLayout = rightNextLayout;
        hq_num_left_arrow = mLeftArrowBtn = leftBackImage;
        hq_num_right_arrow = mRightArrowBtn = rightNextImage;
    }

    /**
     * The button-state code reads the key layouts as header (4 keys), root (2 keys) and content
     * (3 keys); only the one made visible in initView counts.
     */
    private void applyKeyLayoutVisibility() {
        headerView = fourKeyLayout;
        rootView = twoKeyLayout;
        contentView = threeKeyLayout;
    }

    /**
     * Money and position replies and pushes: the money rows are redrawn, then the closable totals
     * and the order buttons from the hold list.
     */
    private void refreshPositionList() {
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }
        refreshMoneyViews();
        updateTotals();
    }

    /**
     * Today's orders change the close-frozen quantities, so the closable totals and the buttons
     * are recomputed.
     */
    private void handleTodayOrderReturn() {
        updateTotals();
    }

    /**
     * A send failure concerns this page only when its request number is one the page is waiting
     * for.
     */
    private boolean checkIfNeedDismissProgress(Bundle bundle) {
        int requestNO = bundle.getInt("requestNO");
        if (mWTRequestCodeArray != null && mWTRequestCodeArray.contains(requestNO)) {
            return true;
        }
        if (requestCodeList.contains(requestNO) || requestNO == drwtRequestCode) {
            return true;
        }
        if (countOptions != null) {
            for (int code : countOptions) {
                // Unused slots hold 0, so a request number of 0 never matches them.
                if (code != 0 && code == requestNO) {
                    return true;
                }
            }
        }
        return false;
    }
}
