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

// Option order-entry screen: price and count keypads, order buttons and the lists below them.
public class PbQQTradeOrderFragment extends PbBaseFragment
        implements View.OnClickListener,View.OnTouchListener,
        ReferenceHandlerInterface,ProfitCheckManager.AfterCheck, PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge, PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {
    public static final String TAG = "PbQQTradeOrderFragment";
    public static final String CC = "持仓";
    public static final String KC = "可撤";
    public static final String CJ = "成交";//成交
    public static final String ZS = "走势";//走势
    public static final String WD = "五档";//五档列表
    public static final String WT = "委托";//委托列表
    public static final String ZX = "自选";//自选列表
    /**
     * This placeholder is shown where no price is available.
     */
    public static final String DEFAULT_PRICE_STR = "----";

    private static final int KEY_STYLE_ONE = 1;

    private static final int CHECK_MODE_QUERY = 3;
    private static final int CHECK_MODE_SUBMIT = 4;

    public static final int MSG_GOLDDATA_SHOW = 64091;
    public static final int PRICE_MODE_DSJ = 0;
    public static final int PRICE_MODE_ZXJ = 1;
    public static final int PRICE_MODE_GDJ = 2;
    public static final int CHAIDAN_INTERVAL = 200;//拆单间隔
    public static final int VIEW_CC =   0;
    public static final int VIEW_KC =   1;
    public static final int VIEW_WD  =  2;
    public static final int VIEW_ZS =   3;
    public static final int VIEW_ZX =   4;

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
     * Each row pairs a tab title with the fragment class shown under it.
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

    public ArrayList<Integer> mWTRequestCodeArray;
    public ArrayList<Integer> mKJFSRequestCodeArray;
    private boolean autoSetInitPrice = true;
    private boolean isAutoRefresh = true;

    private PbCodeInfo currentCodeInfo = null;
    private PbStockRecord currentStockRecord = null;
    private PbStockRecord compareRecord = null;
    public boolean mbFok = false;
    private boolean bdFlag = false;
    /**
     * The default price tick is 0.0001, and decimalPlaces defaults to 2.
     */
    private float priceStep = 0.0001f;
    private int addNumStep = 1;
    ArrayList<Integer> requestCodeList = new ArrayList<Integer>();
    private int decimalPlaces = 2;

    public PbTradeLocalRecord mTradeRecord_PC;
    public PbTradeLocalRecord mTradeRecord_KC;
    public ArrayList<String> mTradeWTBHArray;
    public int mViewSwitcherIndex = VIEW_CC;
    private Timer hqRefreshTimer = null;
    private Timer countdownTimer = null;
    private Timer splitOrderTimer = null;
    private int currentOptionIndex = 0;

    private PbStockRecord firstStockRecord = null;
    private PbStockRecord latestStockRecord = null;

    /**
     * bdCode starts as Btn_WT_All (106), the value the checkbox listener restores when the box is
     * cleared.
     */
    private int bdCode = Btn_WT_All;

    private String activeKeyMode = "3key";
    /**
     * -1 means no preset price mode is active and the field holds a typed limit price. 0 to 2 are
     * the PRICE_MODE_* values.
     */
    private int selectedPriceIndex = -1;
    private boolean chaoYiFlag = false;

    /**
     * orderIdsA and orderIdsB hold the same four ids. orderIdsB swaps the middle two, giving a
     * second arrangement of the order buttons.
     */
    private int[] orderIdsA = new int[]{1, 2, 3, 4};
    private int[] orderIdsB = new int[]{1, 3, 2, 4};
    /**
     * These codes line up by position with the four order buttons: buy open, sell close, sell
     * open, buy close.
     */
    private int[] orderButtonCodes = new int[]{Btn_WT_BuyOpen, Btn_WT_SellClose, Btn_WT_SellOpen, Btn_WT_BuyClose};
    private int[] currentOrderIds = null;
    private int[] countValues = new int[4];
    private boolean isHqPushEnabled = true;
    private String currentTradeTypeStr = "2";
    private boolean isPriceLinked = true;
    /**
     * 100 equals Btn_WT_BuyOpen.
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



    int selectedTabIndex = 0;

    /**
     * The single-thread executor runs submitted tasks one at a time, in submission order.
     */
    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();
    private int[] mKmslValues;
    private ArrayList<PbCodeInfo> codeInfoList;

    /**
     * The order buttons get their backgrounds set again after the other views pick up the new
     * theme.
     */
    @Override
    public void onThemeChanged() {
        applyThemeToViews();
        setOrderButtonBackgrounds();
    }

    /**
     * When checked, bdFlag is set and bdCode becomes 102 (Btn_WT_SellOpen), leaving only the rows
     * that apply to that order type enabled. When unchecked, the full set of rows comes back and
     * bdCode returns to 106 (Btn_WT_All) only if bdCode was 106 or 102. Any other bdCode keeps the
     * current enabled states. Both paths then refresh the option views, ask for a new request in
     * 100 and recompute totals.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked == true) {
                bdFlag = true;
                bdCode = 102;
                // Whether bdRowFourth stays usable depends on isCoveredOpenEnabled(). bdRowNinth
                // is disabled unless covered open is enabled and autoSetInitPrice is false, in
                // which case it is left as it was.
                if (isCoveredOpenEnabled()) {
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
            resetOptionViews();
            scheduleKmslRequest(100);
            updateTotals();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clickId = view.getId();
            if (clickId == R.id.btn_price_0 || clickId == R.id.btn_price_1 || clickId == R.id.btn_price_2
                    || clickId == R.id.btn_price_3 || clickId == R.id.btn_price_4 || clickId == R.id.btn_price_5
                    || clickId == R.id.btn_price_6 || clickId == R.id.btn_price_7 || clickId == R.id.btn_price_8
                    || clickId == R.id.btn_price_9) {
                String $PriceText = ((Button) view).getText().toString();
                // A digit replaces the field when it is empty or when a preset price mode is
                // showing (selectedPriceIndex != -1). Appending in that case would mix digits into
                // the mode's label text. Otherwise the digit is appended.
                if ((priceEdit.getText().length() == 0 || selectedPriceIndex != -1)) {
                    priceEdit.setText($PriceText);
                } else {
                    if ($PriceText != null) {
                        $PriceText = priceEdit.getText().toString() + $PriceText;
                        priceEdit.setText($PriceText);
                    }
                }
                // Typing a price always drops the preset mode and falls back to a limit price. The
                // label, the popup selection and the plus/minus buttons are reset to match.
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
                scheduleKmslRequest(100);
            } else if (clickId == R.id.btn_price_clear) {
                priceEdit.setText("");
                setChaoYiIndex(-1);
                selectedPriceIndex = -1;
                updateOrderPriceBtn();
                scheduleKmslRequest(100);
            } else if (clickId == R.id.btn_price_del) {
                // With a preset mode selected, the field holds a mode label rather than digits, so
                // delete clears it completely instead of removing one character.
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
                scheduleKmslRequest(100);
            } else if (clickId == R.id.btn_price_point) {
                String $PriceText = ((Button) view).getText().toString();
                // The decimal point follows the same replace-or-append rule as the digit keys.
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
                scheduleKmslRequest(100);
            } else if (clickId == R.id.btn_price_wc) {
                priceKeyBoard.dismiss();
            } else if (clickId == R.id.btn_count_wc) {
                countKeyBoard.dismiss();
            } else if (clickId == R.id.btn_count_1 || clickId == R.id.btn_count_2 || clickId == R.id.btn_count_3
                    || clickId == R.id.btn_count_4 || clickId == R.id.btn_count_5 || clickId == R.id.btn_count_6
                    || clickId == R.id.btn_count_7 || clickId == R.id.btn_count_8 || clickId == R.id.btn_count_9
                    || clickId == R.id.btn_count_0 || clickId == R.id.btn_count_00) {
                // Count keys always append, so "00" adds two zeros, for example "3" becomes "300".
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
                // Each quick-count key loads a stored preference. If none is stored, the defaults
                // for the four keys are 5, 10, 15 and 20.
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
                // PRICE_MODE_DSJ, PRICE_MODE_ZXJ and PRICE_MODE_GDJ (0, 1, 2) are used both as the
                // chaoYi index and as the index into PbQqSJPopWindow.sKjbjTypesSH, so those
                // constants must stay in step with that array's order.
                setChaoYiIndex(PRICE_MODE_DSJ);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[PRICE_MODE_DSJ]);
                updateOrderPriceBtn();
                scheduleKmslRequest(100);
            } else if (clickId == R.id.btn_price_zuixinjia) {
                setChaoYiIndex(PRICE_MODE_ZXJ);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[PRICE_MODE_ZXJ]);
                updateOrderPriceBtn();
                scheduleKmslRequest(100);
            } else if (clickId == R.id.btn_price_guadanjia) {
                setChaoYiIndex(PRICE_MODE_GDJ);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[PRICE_MODE_GDJ]);
                updateOrderPriceBtn();
                scheduleKmslRequest(100);
            } else if (clickId == R.id.btn_price_chaojia) {
                // This key does nothing unless the price keyboard reports chaoYi as enabled. It
                // rewrites the field from the mode currently held in selectedPriceIndex.
                if (priceKeyBoard.getChaoYiEnable() == true) {
                    if (chaoYiFlag == false) {
                        chaoYiFlag = true;
                    }
                    String str = PbQqSJPopWindow.sKjbjTypesSH[selectedPriceIndex];
                    setPriceEditContent(str);
                    updateOrderPriceBtn();
                    scheduleKmslRequest(100);
                }
            } else if (clickId == R.id.pb_key_fok) {
                // Each press flips the FOK flag, and its indicator is updated to match.
                if (mbFok == true) {
                    mbFok = false;
                } else {
                    mbFok = true;
                }
                setFokVisible(mbFok);
            }
        }
    };

    @Override
    public void requestHqPush() {
        subscribeHq();
    }


}
