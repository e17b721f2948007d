/*
 * Shows a stock-option quote screen inside a host activity in two layouts: a T-shaped board that
 * lines up the two option sides of one underlying and expiry month around a middle strike column,
 * and a hot-contract list with sortable columns. addChildView inflates the layout and wires views,
 * adapters and the quick-trade menu in a fixed order. refreshData then loads rows and subscribes
 * to quotes through the PbHQService module, and mHandler receives the pushes and replies that
 * redraw the rows in view. computeOptionRows builds the T rows by pairing contracts of equal
 * strike and marking the row nearest the underlying price, and refreshPingZhiPosition moves that
 * mark as prices change. Picker pop-ups, long-press quick-trade menus, orientation changes, theme
 * changes and a nametable broadcast receiver all feed back into the same refresh path.
 */
package com.galrero.pbmobile.hq;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbOptionBaseDataCheck;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.PbTXBJTListView;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.hq.adapter.PbCustomOptionListAdapter;
import com.galrero.pbmobile.hq.adapter.PbTListCCIndicateAdapter;
import com.galrero.pbmobile.hq.adapter.PbTOfferListAdapter2;
import com.galrero.pbmobile.hq.adapter.PbTOfferMiddleListAdapter;
import com.galrero.pbmobile.hq.views.PbSwipeRefreshLayout;
import com.galrero.pbmobile.hq.views.tlist.PbNoTouchHorizontalScrollView;
import com.galrero.pbmobile.hq.views.tlist.PbRTLNoTouchHorizontalScrollView;
import com.galrero.pbmobile.hq.views.tlist.PbTListLinearLayout;
import com.galrero.pbmobile.hq.views.tlist.PbTListScrollListener;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.stockdetail.option.QQHqUtils;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbQQTradeOptionSelectActivity;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Serves as click, item-click, long-click, scroll, quick-trade-menu and auto-refresh listener for
 * its own views, so most entry points are callbacks on this one object. mActivity, mListener,
 * mflContent, mPagerId, mBaseHandler and incl_head_titlebar are used without being declared here,
 * so they come from the base class.
 */
public class PbQiQuanFragment extends PbHQBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PbObserverCHScrollView.ScrollViewListener, PbQuickTradeMenuWindow.MenuClickCallback,
        PbAutoRefreshHqWithNetworkInter {
    /**
     * Sort directions passed to sortByField. They are separate from the sortState* fields, which
     * track where a header sits in its click cycle.
     */
    private static final int SORT_ASC = 0;
    private static final int SORT_DESC = 1;
    /**
     * Parallel arrays for the long-press menu: text i goes with id i, and onMenuItemClick switches
     * on these ids. The first item's text is replaced each time the menu is shown, according to
     * whether the contract is already a self-selected stock.
     */
    private static final String[] MENU_TEXTS = { "删自选", "快买", "快卖" };
    private static final int[] MENU_IDS = { 100, 101, 102 };
    /**
     * Pixels subtracted from the screen width before any column width is derived; on a 1080 px
     * wide screen the columns share 1050 px.
     */
    public static final int WIDTH_CC_VIEW = 30;
    /**
     * Column slots across the T board. Being static and mutable, it is shared by every instance;
     * each side list is told to show COLUMN_NUM / 2 columns, which is 2 for 5, and the middle
     * column takes one slot.
     */
    public static int COLUMN_NUM = 5;
    private static final String LOG_TAG = "PbQiQuanFragment";

    /**
     * Display modes: two single-side views, the T board and the hot-contract list. cycleViewType
     * rotates only among the first three.
     */
    public enum ViewType {
        QIQUAN_OFFER_TYPE_GOU, QIQUAN_OFFER_TYPE_GU, QIQUAN_OFFER_TYPE_T, QIQUAN_OFFER_TYPE_RECHAOHEYUE;
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType l) {
    }

    @Override
    public void onScrollStoped() {

    }

    /**
     * Modes of the shared pop-up list. SetItemClick and PopContentAdapter switch on them to decide
     * whether a row picks an underlying or an expiry month.
     */
    private static final int POP_TYPE_BIAODI = 10;
    private static final int POP_TYPE_MONTH = 11;

    /**
     * Waits for option base data; the callback given in addChildView either asks the host to
     * rebuild the fragment or refreshes the current mode.
     */
    private PbOptionBaseDataCheck optionDataCheck;

    /**
     * Listens for nametable-change broadcasts. It is registered while the fragment is shown and
     * unregistered in onHiddenChanged or onDestroy.
     */
    private BroadcastReceiver nametableReceiver;

    /**
     * Header sort states, chosen so that a right shift walks the cycle. None (0) is first lifted
     * to Cycle (4), then 4>>1=2 is ascending, 2>>1=1 is descending and 1>>1=0 is back to none.
     */
    private int sortStateNone = 0;
    private int sortStateAsc = 2;
    private int sortStateDesc = 1;
    private int sortStateCycle = 4;

    private View rootView;
    private LinearLayout llHeader;
    private TextView tvMonth;
    private TextView tvBaojiaLeixing;
    private TextView tvBiaodiName;
    private TextView tvBottomBiaodiPrice;
    private TextView tvBottomZhangdieFu;
    private TextView tvBottomZhangdie;
    private TextView tvLandBiaodiName;
    private TextView tvLandBottomBiaodiPrice;
    private TextView tvLandBottomZhangdieFu;
    private TextView tvLandBottomZhangdie;
    private LinearLayout llRedGreenLayout;
    private LinearLayout llBiaodi;
    private LinearLayout llLandBiaodi;
    private RelativeLayout monthLayout;
    private RelativeLayout baojiaLayout;
    private LinearLayout llBiaodiBottom;
    private LinearLayout llBiaodiLandscapeBottom;
    private PbScrollView scrollLayout;
    private PbNoTouchHorizontalScrollView hscrollviewRight;
    private PbRTLNoTouchHorizontalScrollView hscrollviewLeft;
    private PbSwipeRefreshLayout refreshView;
    private ListView lvPopItem;
    private PbTXBJTListView listViewCenter;

    private View tvRengou;

    private RelativeLayout rlTView;

    private PbRTLNoTouchHorizontalScrollView hscrollLeftHead;
    private PbNoTouchHorizontalScrollView hscrollRightHead;
    private LinearLayout llNewHeader;
    private PbCHScrollView headScrollView;

    private ImageView leftArrow;
    private ImageView rightArrow;

    private View headView;
    private PbTListView optionListView;
    /**
     * Rows the hot-contract list shows. The field is assigned only once, in initOptionAdapter, and
     * afterwards only cleared and refilled, because optionAdapter holds this same list object.
     */
    private ArrayList<PbStockRecord> optionList;
    private PbCustomOptionListAdapter optionAdapter;
    private LinearLayout rechaoLayout;
    private View tvXqPrice;

    private View tvRengu;
    private PbTXBJTListView chicangListRight;
    private PbTXBJTListView chicangListLeft;

    private PbQuickTradeMenuWindow quickTradeMenu;
    private ArrayList<PbQuickTradeMenuItem> quickTradeMenuItems;
    /**
     * Contract the long-press menu acts on. Each long press overwrites it and onMenuItemClick
     * reads it, so the menu works on the last row pressed.
     */
    private PbCodeInfo currentCodeInfo;

    private DisplayMetrics screenMetrics;
    /**
     * Screen width minus WIDTH_CC_VIEW, given to both offer adapters as their drawing width.
     */
    private int contentWidth;
    private PbTOfferListAdapter2 offerAdapterLeft;
    private PbTOfferMiddleListAdapter middleAdapter;
    private PbTOfferListAdapter2 offerAdapterRight;
    private PbTListCCIndicateAdapter ccAdapterLeft;
    private PbTListCCIndicateAdapter ccAdapterRight;

    private PbTListLinearLayout tlistLayout;

    /**
     * Width of one column slot, set by buildTitleHeaders for the middle strike column and reused
     * by fitListWidthWhenChangeViewType.
     */
    private int centerWidth;
    private ViewGroup hscrollLeftContainer;
    private ViewGroup hscrollCenterContainer;
    private ViewGroup hscrollRightContainer;

    private PopupWindow popupWindow;
    private PopContentAdapter popAdapter;

    /**
     * Expiry month strings of the current underlying as getDateArray returns them. Index 0 is the
     * default month, and monthIndex points into this list.
     */
    private ArrayList<String> contractMonths;
    private ArrayList<String> popItemTexts;
    /**
     * Labels for the middle column, one per T row, added in step with the leading side's rows by
     * computeOptionRows.
     */
    private ArrayList<String> middleNames;
    private ArrayList<PbCodeInfo> biaodiList;
    private ArrayList<String> biaodiNameList;
    /**
     * Row index last applied as the middle row. refreshPingZhiPosition compares against it to skip
     * updates that would change nothing.
     */
    private int selectedPosition;
    private String currentContractId;
    private short currentMarketId;
    /**
     * Chosen expiry month as an integer. While it is 0 or less, initViewData takes the first month
     * of contractMonths.
     */
    private int monthValue = 0;
    private int monthIndex = 0;
    private int biaodiIndex = 0;
    private PbModuleObject hqModule;
    /**
     * Last HQSubscribe return codes: slot 0 from subscribeQuotes for the T board, slot 1 from
     * subscribeOptionQuotes for the hot list. Negative codes are logged.
     */
    private int[] subscribeResults;
    /**
     * The T board is the starting mode unless setViewType or a reload passes another one.
     */
    private ViewType viewType = ViewType.QIQUAN_OFFER_TYPE_T;
    /**
     * Arrays for the 18 sortable header cells item2..item19: the cell views and each column's
     * current sort state, indexed 0..17.
     */
    private TextView[] sortHeadViews;
    private int fieldSortFlags[];
    private int fieldSortStates[];
    private PbModuleObject moduleObject;
    /**
     * Fetched hot contracts, and the list sortByField reorders in place; optionList is a display
     * copy made from it.
     */
    private ArrayList<PbStockRecord> hotOptionSource;
    private LinearLayout redGreenLayout;
    private LinearLayout hqQqT;
    /**
     * Quote record of the chosen underlying. searchBiaoDi and getBiaoDiData fill this same object,
     * and both offer adapters receive it at construction, so it is updated in place and never
     * replaced after initViewData.
     */
    private PbStockRecord currentRecord = null;
    /**
     * Header columns of the T board as last built; titleSettingsChanged compares them against the
     * global settings.
     */
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Mode to restore on return to portrait, saved when onConfigurationChanged forces the T board
     * for another orientation.
     */
    private ViewType savedViewType;
    private int visibleHeight = 0;
    /**
     * True between the start and stop of a vertical scroll on the T board; refreshOnPush skips row
     * redraws while it is set.
     */
    private boolean isScrolling = false;
    /**
     * Vertical offset of scrollLayout, which scrolls the full-height T lists; computeVisibleRange
     * turns it into row indices.
     */
    private int scrollY = 0;
    /**
     * First and last row indices on screen, written by computeVisibleRange and read by
     * refreshVisibleItems.
     */
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = 0;
    /**
     * Whether the contract under the long-press menu is already a self-selected stock; it decides
     * what menu id 100 does.
     */
    private boolean isSelfStock = false;
    private int[] optionFieldIds = { 29, 61, 62, 40, 42, 47, 41, 43, 35, 39, 63, 33, 26, 27, 28, 24, 23 };

    private View headView00;
    private View headView10;
    private View headView01;
    private View headView11;

    /**
     * Rows of each side of the T board. The *OptionList fields hold the codes returned for each
     * side, and the *Datas fields hold the aligned records the adapters draw, with empty
     * placeholder records where a strike has no contract on that side.
     */
    public ArrayList<PbStockRecord> mDownDatas;
    public ArrayList<PbCodeInfo> mDownOptionList;
    public PbTXBJTListView mListViewLeft;
    public PbTXBJTListView mListViewRight;
    public ArrayList<PbStockRecord> mUpDatas;
    public ArrayList<PbCodeInfo> mUpOptionList;

    /**
     * Orders option records by Multiplier first and then by ascending strike price, so records
     * with the same multiplier stay together and strikes run upward within each group.
     */
    static class PriceComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            PbStockRecord o1 = (PbStockRecord) lhs;
            PbStockRecord o2 = (PbStockRecord) rhs;
            if (o1.Multiplier != o2.Multiplier) {
                return o1.Multiplier - o2.Multiplier;
            } else {
                if (o1.Multiplier == o2.Multiplier) {
                    return (o1.OptionRecord.StrikePrice - o2.OptionRecord.StrikePrice) < 0 ? -1 : 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Builds the view in a fixed order. initViewData comes first because findViews reads
     * biaodiList and monthValue and setupListViews hands currentRecord and the row lists to the
     * adapters; the quick-trade menu and data lists follow, then theme colors, and only then is
     * rootView attached. Setting mBaseHandler to mHandler routes pushes for page id 801200 into
     * this fragment.
     */
    @Override
    public void addChildView() {
        // Cleared on each build; the reload dialog in checkOptionDataMissing sets it so the next
        // resume or show rebuilds the fragment instead of refreshing it.
        PbGlobalData.neeedReloadqiQuanFragment = false;
        rootView = View.inflate(mActivity, R.layout.pb_hq_qiquan_fragment2, null);
        screenMetrics = PbViewTools.getScreenSize(getActivity());
        contentWidth = screenMetrics.widthPixels - WIDTH_CC_VIEW;

        // Module handle for the HQ module, looked up by name at build time; subscriptions use the
        // separate hqModule, which is looked up lazily.
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        mPagerId = 801200;
        mBaseHandler = mHandler;
        initViewData();
        findViews();
        initQuickTradeMenu();
        initDataLists();
        if (fromMyHq) {
            incl_head_titlebar.setVisibility(View.GONE);
        }
        applyThemeColors();
        mflContent.addView(rootView);
        // Runs once base data has arrived. If a reload was requested the host rebuilds the
        // fragment; otherwise the current mode refreshes in place.
        optionDataCheck = new PbOptionBaseDataCheck(() -> {
            PbLog.d("==>基础数据返回,刷新界面..");
            if (PbGlobalData.neeedReloadqiQuanFragment) {
                reloadFragment();
            } else {
                refreshData();
            }
        });
        nametableReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores broadcasts while hidden or detached; onHiddenChanged re-registers the
                // receiver and refreshes when the fragment is shown again.
                if (isHidden() || !isAdded()) return;
                optionDataCheck.checkOptionDataReturn();
            }
        };
        QQHqUtils.registerNametableChangedBroadcastReceiver(getContext(), nametableReceiver);
    }

    /**
     * Asks the host activity to recreate this fragment with the current viewType. A host of any
     * other type does nothing, and the reload flag then stays set.
     */
    private void reloadFragment() {
        if (getActivity() instanceof PbBaseMainActivity) {
            ((PbBaseMainActivity) getActivity()).reloadQiQuanFragment(this, viewType);
        } else if (getActivity() instanceof PbQQTradeOptionSelectActivity) {
            ((PbQQTradeOptionSelectActivity) getActivity()).reloadQQFragment(this, viewType);
        }

    }

    /**
     * Applies theme color ids to the header, both underlying-quote bars and the T board header
     * cells. It runs at build time and again from onThemeChanged.
     */
    private void applyThemeColors() {
        // Header
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ll_header, "c_3_1");
        PbThemeManager.getInstance()
                .setTextColorByResIdWithPbColorId(rootView, R.id.tv_baojialeixing, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_biaodiname, "c_1_6");

        // 竖屏标的行情栏
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_biaodi_bottom,
                "c_4_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zuixin, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zhangdie, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_zhangdiefu, "c_1_6");



        // 横屏标的行情栏
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,
                R.id.llayout_biaodi_landscape_bottom, "c_4_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_land_biaodiname, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_land_zuixin, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_land_zhangdie, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_land_zhangdiefu, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.tv_rengou, "c_4_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_rengou, "c_1_5");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_t_list_head_view00, "c_4_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_t_list_head_view10, "c_4_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.month_layout, "c_4_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.textview_month, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.tv_rengu, "c_4_7");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_rengu, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_t_list_head_view01, "c_4_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_t_list_head_view11, "c_4_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.hv_head_left, "c_4_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.tv_toffer_xq_price, "c_4_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_toffer_xq_price, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.hv_head_right, "c_4_7");

    }


    /**
     * Starts with an empty hot-contract source and clears the horizontal scroll views linked
     * through mListener, so initOptionHeader later registers a fresh header.
     */
    private void initDataLists() {
        hotOptionSource = new ArrayList<>();
        if (null != mListener) {
            mListener.clearHScrollView();
        }
    }

    /**
     * Sizes the hot-list header. The name cell takes half the screen and each sortable cell 2/7,
     * so about 3.5 cells fit and the rest scroll sideways; a 1080 px screen gives 540 px and 308
     * px. The list view and its long-press handler are set up only once, although the method runs
     * on each switch to the hot list.
     */
    private void initOptionHeader() {
        // 热抄合约表头
        headScrollView = (PbCHScrollView) rootView.findViewById(R.id.horizontalScrollView1);
        headView = rootView.findViewById(R.id.hv_head);
        int screenWidth = screenMetrics.widthPixels;

        TextView itemContract = (TextView) rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams params1 = itemContract.getLayoutParams();
        params1.width = screenWidth / 2; // the rows' name cell: an option's whole name
        itemContract.setLayoutParams(params1);
        itemContract.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // The loop below maps cell ids item2..item19 to indices 0..17, the same indices
        // OnNeedSortFieldClickListener and sortByField use.
        sortHeadViews = new TextView[18];
        fieldSortFlags = new int[18];
        fieldSortStates = new int[18];
        // 可排序的字段表头
        for (int i = 1; i < 19; i++) {
            String itemId = String.format("item%d", i + 1);
            int headItemId = getResources().getIdentifier(itemId, "id", mActivity.getPackageName());
            TextView tv = (TextView) headView.findViewById(headItemId);
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.width = screenWidth * 2 / 7;
            tv.setPadding(0, 0, 20, 0);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawable, null);
            tv.setLayoutParams(params);
            fieldSortStates[i - 1] = sortStateNone;
            sortHeadViews[i - 1] = tv;
        }
        for (TextView tv : sortHeadViews) {
            tv.setOnClickListener(new OnNeedSortFieldClickListener());
        }

        // Registers the header with mListener so it scrolls together with the rows linked through
        // addHViews.
        mListener.addHScrollView(headScrollView);
        // 左右箭头
        leftArrow = (ImageView) rootView.findViewById(R.id.pb_qq_market_left_arrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.pb_qq_market_right_arrow);
        // The header starts at its left edge, the same arrow state onScrollToLeftEdge sets.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);

        // 热抄合约列表
        if (optionListView == null) {

            // Looked up only on the first call; later switches to the hot list reuse the same
            // list, handler and adapter.
            optionListView = (PbTListView) rootView.findViewById(R.id.hotoption_listView1);

            // The list position is one ahead of the optionList index whenever rows exist, the same
            // offset refreshOptionVisibleItems uses for child views. A negative index, a null row
            // or a null contract id ends the press without a menu, and the press is consumed in
            // every case.
            optionListView.setOnItemLongClickListener((parent, view, position, id) -> {
                if (optionList != null) {
                    if (optionList.size() >= 1) {
                        position -= 1;
                    }
                    if (position < 0) {
                        return true;
                    }
                    if (optionList.get(position) == null) {
                        return true;
                    }
                    if (optionList.get(position).ContractID == null) {
                        return true;
                    }
                }
                if (currentCodeInfo == null) {
                    return true;
                } else {
                    // Copies the row's identity into the shared currentCodeInfo that
                    // onMenuItemClick acts on later.
                    currentCodeInfo.ContractID = optionList.get(position).ContractID;
                    currentCodeInfo.ContractName = optionList.get(position).ContractName;
                    currentCodeInfo.MarketID = optionList.get(position).MarketID;
                    currentCodeInfo.GroupFlag = optionList.get(position).GroupFlag;
                    currentCodeInfo.GroupOffset = optionList.get(position).GroupOffset;
                    if (quickTradeMenu == null) {
                        quickTradeMenu = new PbQuickTradeMenuWindow(mActivity, quickTradeMenuItems);
                        quickTradeMenu.setMenuClickCallback(this);
                    }
                    quickTradeMenu.setOutsideTouchable(true);
                    // The first menu item's label and isSelfStock follow whether the contract is
                    // already in the self-stock list.
                    if (PbSelfStockManager.getInstance().isStockExist(currentCodeInfo.ContractID,
                            currentCodeInfo.MarketID)) {
                        isSelfStock = true;
                        quickTradeMenu.setMenuItemText(0, "删自选");
                    } else {
                        isSelfStock = false;
                        quickTradeMenu.setMenuItemText(0, "加自选");
                    }

                    // 调整弹出位置
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int y = location[1];
                    // Shows the menu just above the pressed row: the row's screen y minus its
                    // height, plus 5 px.
                    quickTradeMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y - view.getHeight() + 5);
                }
                return true;
            });
            optionListView.setonRefreshListener(refreshListener);
            initOptionAdapter();
        }

        applyOptionHeaderColors();

    }

    /**
     * Keeps an existing optionList object, so a new adapter, as onThemeChanged creates, shows the
     * same rows.
     */
    private void initOptionAdapter() {
        if (optionList == null) {
            optionList = new ArrayList<PbStockRecord>();
        }
        optionAdapter = new PbCustomOptionListAdapter(mActivity, this, optionList, headView);
        optionListView.setAdapter(optionAdapter);
    }

    /**
     * Pull-to-refresh of the hot list waits one second off the UI thread, then redraws from the
     * rows already held and closes the pull header; it fetches no new data itself.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    optionAdapter.notifyDataSetChanged();
                    optionListView.onRefreshComplete();
                }
            }.execute(null, null, null);
        }
    };


    /**
     * Colors the hot-list header only once optionListView exists, because headView is looked up in
     * initOptionHeader.
     */
    private void applyOptionHeaderColors() {
        // 热抄合约表头
        if (optionListView != null) {
            PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.headOfOptionList, "c_4_4");
            PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.divider_item_rechao, "c_4_12");
            PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.item1, "c_1_7");
            for (int i = 1; i < 19; i++) {
                String itemId = String.format("item%d", i + 1);
                int headItemId = getResources().getIdentifier(itemId, "id", mActivity.getPackageName());
                TextView tv = (TextView) headView.findViewById(headItemId);
                tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            }
        }
    }

    /**
     * Calls unRegHandler while a finger drags a list and regHandler once it comes to rest, pausing
     * push handling during touch scrolling. A fling state calls neither.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView scrollView, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                regHandler();
            } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                unRegHandler();
            }
        }

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        }
    };
    /**
     * Set through setFromMyHQ before the view is built; when true, addChildView hides the title
     * bar.
     */
    private boolean fromMyHq = false;

    /**
     * Puts the T board's side lists back to their default horizontal positions.
     */
    public void resetPos() {
        tlistLayout.resetHorizontalScrollViewToDefaultPos();
    }

    /**
     * Links a header scroll view with the hot list through mListener; observer headers also report
     * scroll stops to this fragment.
     */
    @Override
    public void addHViews(PbCHScrollView head) {

        mListener.addHViews(head, optionListView);
        if (head instanceof PbObserverCHScrollView) {
            PbObserverCHScrollView obhead = (PbObserverCHScrollView) head;
            obhead.setOnScrollStopListner(this);
        }

    }

    /*
     * 热抄合约刷新
     */
    private void refreshOptionVisibleItems() {

        // Walks the rows on screen only: from the first visible position to that plus the child
        // count, capped at the list size. Each record is refreshed from the quote cache and only
        // rows flagged as newly updated are redrawn. Child views sit one ahead of the data index,
        // hence i + 1 - first.
        int first = Math.max(optionListView.getFirstVisiblePosition(), 0);
        int last = Math.min(optionListView.getChildCount() + first, optionList.size());
        for (int i = first; i < last; i++) {
            PbStockRecord objdata = optionList.get(i);
            PbHQDataManager.getInstance().getHQData_QQ().getData(objdata, objdata.MarketID, objdata.ContractID, true);
            boolean needRefresh = objdata.HQRecord != null && objdata.HQRecord.isbNewUpdated();
            if (needRefresh) {
                View itemview = optionListView.getChildAt(i + 1 - optionListView.getFirstVisiblePosition());
                optionAdapter.getView(i, itemview, optionListView);
            }
        }
    }

    /**
     * Fetches a fresh hot list with argument 20 into hotOptionSource and shows a copy; any order
     * applied earlier by sortByField is lost.
     */
    private void loadHotOptions() {
        optionList.clear();
        hotOptionSource = PbHQDataManager.getInstance().getHQData_QQ().getHotOptionList(20);
        optionList.addAll(hotOptionSource);
        optionAdapter.notifyDataSetChanged();
    }

    /**
     * Re-shows hotOptionSource without fetching; this is how an order made by sortByField becomes
     * visible.
     */
    private void restoreHotOptions() {
        optionList.clear();
        optionList.addAll(hotOptionSource);
        optionAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the shared lists only on first use, so adapters built later keep pointing at the
     * same objects, then reloads the underlying list and takes the entry at biaodiIndex, falling
     * back to an empty id and market 0 when the index is out of range. The first month is taken
     * only while monthValue is still 0 or less, so a chosen month survives re-entry. Returns -1
     * when no quote record was found for the underlying, 0 otherwise.
     */
    public int initViewData() {
        if (null == subscribeResults) {
            subscribeResults = new int[2];
        }

        if (null == hqModule) {
            hqModule = new PbModuleObject();
        }
        if (null == mUpDatas) {
            mUpDatas = new ArrayList<PbStockRecord>();
        }
        if (null == mDownDatas) {
            mDownDatas = new ArrayList<PbStockRecord>();
        }
        if (null == mUpOptionList) {
            mUpOptionList = new ArrayList<PbCodeInfo>();
        }
        if (null == mDownOptionList) {
            mDownOptionList = new ArrayList<PbCodeInfo>();
        }
        if (null == middleNames) {
            middleNames = new ArrayList<String>();
        }
        if (null == biaodiNameList) {
            biaodiNameList = new ArrayList<String>();
        }

        if (null == currentRecord) {
            currentRecord = new PbStockRecord();
        }

        biaodiList = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal();

        int biaodiSize = biaodiList.size();
        biaodiNameList.clear();
        for (int i = 0; i < biaodiSize; i++) {
            biaodiNameList.add(biaodiList.get(i).ContractName);
        }
        if (biaodiIndex >= 0 && biaodiIndex < biaodiList.size()) {
            currentContractId = biaodiList.get(biaodiIndex).ContractID;
            currentMarketId = biaodiList.get(biaodiIndex).MarketID;
        } else {
            currentContractId = "";
            currentMarketId = 0;
        }
        contractMonths = getContractMonths(currentContractId, currentMarketId);
        if (!contractMonths.isEmpty() && monthValue <= 0) {
            monthValue = PbSTD.StringToInt(contractMonths.get(0));
        }

        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(currentRecord, currentMarketId, currentContractId);

        if (null == currentRecord || null == currentRecord.HQRecord) {
            return -1;
        }
        return 0;
    }

    /**
     * Builds one menu item per text and id pair, stopping at the shorter array, and creates a new
     * menu window. onThemeChanged calls this again, replacing the window. The text size is
     * converted from pixels to dip before it is stored.
     */
    private void initQuickTradeMenu() {
        currentCodeInfo = new PbCodeInfo();
        quickTradeMenuItems = new ArrayList<PbQuickTradeMenuItem>(MENU_TEXTS.length);
        for (int i = 0; i < MENU_TEXTS.length && i < MENU_IDS.length; i++) {
            PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
            item.menuText = MENU_TEXTS[i];
            item.menuBGId = PbContractDetailUtil.getKMKMPopItemResId();
            item.menuId = MENU_IDS[i];
            item.menuTextColor = mActivity.getResources().getColor(R.color.pb_color15);
            item.menuTextSize = PbViewTools
                    .px2dip(mActivity, mActivity.getResources().getDimension(R.dimen.pb_font_13));
            quickTradeMenuItems.add(item);
        }
        quickTradeMenu = new PbQuickTradeMenuWindow(mActivity, quickTradeMenuItems);
        quickTradeMenu.setMenuClickCallback(this);
    }

    /**
     * Looks up and wires the views. It needs initViewData to have run, because updateTitleTexts
     * reads biaodiList and monthValue and setupListViews builds the adapters over the row lists.
     */
    private void findViews() {
        rlTView = (RelativeLayout) rootView.findViewById(R.id.rl_t_view);
        rechaoLayout = (LinearLayout) rootView.findViewById(R.id.linear_rechao);
        tvBiaodiName = (TextView) rootView.findViewById(R.id.tv_biaodiname);
        rootView.findViewById(R.id.tv_shaixuan).setVisibility(View.INVISIBLE);
        tvLandBiaodiName = (TextView) rootView.findViewById(R.id.tv_land_biaodiname);
        hqQqT = (LinearLayout) rootView.findViewById(R.id.hq_qq_t);

        // 期权专有部分
        redGreenLayout = (LinearLayout) rootView.findViewById(R.id.red_green_layout);
        llNewHeader = (LinearLayout) rootView.findViewById(R.id.llayout_new_header);
        scrollLayout = (PbScrollView) rootView.findViewById(R.id.scrollLayout);
        tvMonth = (TextView) rootView.findViewById(R.id.textview_month);

        tvBaojiaLeixing = (TextView) rootView.findViewById(R.id.tv_baojialeixing);

        tvBottomBiaodiPrice = (TextView) rootView.findViewById(R.id.tv_bottom_biaodiprice);
        tvBottomZhangdieFu = (TextView) rootView.findViewById(R.id.tv_bottom_zhangdiefu);
        tvBottomZhangdie = (TextView) rootView.findViewById(R.id.tv_bottom_zhangdie);

        tvLandBottomBiaodiPrice = (TextView) rootView.findViewById(R.id.tv_land_bottom_biaodiprice);
        tvLandBottomZhangdieFu = (TextView) rootView.findViewById(R.id.tv_land_bottom_zhangdiefu);
        tvLandBottomZhangdie = (TextView) rootView.findViewById(R.id.tv_land_bottom_zhangdie);

        llBiaodi = (LinearLayout) rootView.findViewById(R.id.ll_biaodi);
        llLandBiaodi = (LinearLayout) rootView.findViewById(R.id.ll_land_biaodi);
        llBiaodi.setOnClickListener(this);
        llLandBiaodi.setOnClickListener(this);

        monthLayout = (RelativeLayout) rootView.findViewById(R.id.month_layout);
        monthLayout.setOnClickListener(this);
        baojiaLayout = (RelativeLayout) rootView.findViewById(R.id.baojia_layout);
        baojiaLayout.setOnClickListener(this);
        tvXqPrice = rootView.findViewById(R.id.tv_toffer_xq_price);
        tvXqPrice.setOnClickListener(this);

        llBiaodiBottom = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi_bottom);
        llBiaodiLandscapeBottom = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi_landscape_bottom);

        llHeader = (LinearLayout) rootView.findViewById(R.id.ll_header);
        llRedGreenLayout = (LinearLayout) rootView.findViewById(R.id.red_green_layout);
        hscrollLeftHead = (PbRTLNoTouchHorizontalScrollView) rootView.findViewById(R.id.hscrollview_left_head);
        hscrollRightHead = (PbNoTouchHorizontalScrollView) rootView.findViewById(R.id.hscrollview_right_head);

        refreshView = (PbSwipeRefreshLayout) rootView.findViewById(R.id.refresh_view);
        // Refreshes only when months exist, since checkOptionDataMissing otherwise shows the
        // reload dialog, and base data has returned. The spinner stops either way.
        refreshView.setOnRefreshListener(new PbSwipeRefreshLayout.PbRefreshListener() {
            @Override
            public void onRefresh() {
                if (!checkOptionDataMissing() && optionDataCheck.checkOptionDataReturn()) refreshData();
                refreshView.setRefreshing(false);
            }
        });


        tvRengou = rootView.findViewById(R.id.tv_rengou);
        tvRengu = rootView.findViewById(R.id.tv_rengu);
        chicangListLeft = (PbTXBJTListView) rootView.findViewById(R.id.pb_t_list_chicang_list_left);
        chicangListRight = (PbTXBJTListView) rootView.findViewById(R.id.pb_t_list_chicang_list_right);
        headView00 = rootView.findViewById(R.id.pb_t_list_head_view00);
        headView10 = rootView.findViewById(R.id.pb_t_list_head_view10);
        headView01 = rootView.findViewById(R.id.pb_t_list_head_view01);
        headView11 = rootView.findViewById(R.id.pb_t_list_head_view11);

        tlistLayout = (PbTListLinearLayout) rootView.findViewById(R.id.llayout_hlist);
        tlistLayout.setRelateHead(hscrollLeftHead, hscrollRightHead);
        // computeVisibleRange recomputes this value on every call, so the value read here is only
        // a starting one.
        visibleHeight = hqQqT.getHeight() - llBiaodiBottom.getHeight() - llNewHeader.getHeight()
                - redGreenLayout.getHeight();
        updateTitleTexts();
        buildTitleHeaders();
        setupListViews();
    }

    /**
     * Turns scrollLayout's offset into row indices, because setListViewHeight sizes the T lists to
     * hold every row inside scrollLayout. The free space is hqQqT minus the bottom bar, the new
     * header and the red-green bar, and the row count is that space divided by itemHeight, rounded
     * up.
     */
    private void computeVisibleRange(int itemHeight, ListView lv) {
        int firstPosition = lv.getFirstVisiblePosition();
        int lastPosition = lv.getLastVisiblePosition();
        if (null == hqQqT || null == llBiaodiBottom || null == llNewHeader || null == redGreenLayout) {
            firstVisibleIndex = firstPosition;
            lastVisibleIndex = lastPosition;
            return;
        }
        // When any of these views is missing, or a height is not positive, or the offset is
        // negative, the list's own positions are used instead, which also avoids dividing by zero.
        visibleHeight = hqQqT.getHeight() - llBiaodiBottom.getHeight() - llNewHeader.getHeight()
                - redGreenLayout.getHeight();
        // 防止分母出现零的时候
        if (itemHeight <= 0 || visibleHeight <= 0 || scrollY < 0) {
            firstVisibleIndex = firstPosition;
            lastVisibleIndex = lastPosition;
            return;
        }
        // Example: space 500 and itemHeight 60 give 8 with remainder 20, so 9 rows; with scrollY
        // 130 the first index is 2 and the last is min(11, lastPosition).
        int maxEntries = 1;
        if ((visibleHeight % itemHeight) == 0) {
            maxEntries = (visibleHeight / itemHeight);
        } else {
            maxEntries = ((visibleHeight / itemHeight) + 1);
        }
        firstVisibleIndex = (scrollY / itemHeight);
        lastVisibleIndex = (firstVisibleIndex + maxEntries) <= lastPosition ? (firstVisibleIndex + maxEntries)
                : lastPosition;
    }

    /**
     * Shows the underlying name in both header variants, or -- when there is none. The month label
     * is the integer of monthValue's last two digits, so a value ending in 09 shows as 9.
     */
    private void updateTitleTexts() {
        if (biaodiList.isEmpty()) {
            tvBiaodiName.setText("--");
            tvLandBiaodiName.setText("--");
        } else {
            tvBiaodiName.setText(biaodiList.get(biaodiIndex).ContractName);
            tvLandBiaodiName.setText(biaodiList.get(biaodiIndex).ContractName);
        }
        String newStr = PbSTD.IntToString(monthValue);
        if (newStr.length() >= 2) {
            newStr = newStr.substring(newStr.length() - 2);
        }
        tvMonth.setText(String.format("%d月", PbSTD.StringToInt(newStr)));

    }

    /**
     * Makes one header cell for titleSettings[position]. The first four positions are alWidth /
     * COLUMN_NUM wide and later ones alWidth / (COLUMN_NUM - 1); with alWidth 1050 and 5 columns
     * that is 210 px, then 262 px. A null or empty name leaves the cell blank.
     */
    private TextView createTitleCell(int position, int alWidth) {
        TextView tv = new TextView(mActivity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PbViewTools.dip2px(mActivity, 100),
                LinearLayout.LayoutParams.MATCH_PARENT);
        if (position >= 4) {
            params.width = alWidth / (COLUMN_NUM - 1);
        } else {
            params.width = alWidth / COLUMN_NUM;
        }
        tv.setSingleLine(true);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(mActivity.getResources().getColor(R.color.pb_color15));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (mActivity.getResources().getDimension(R.dimen.pb_xxh_font33)));
        tv.setLayoutParams(params);

        String strTitle = titleSettings.get(position).name;
        if (strTitle != null && !strTitle.isEmpty()) {
            tv.setText(strTitle);
        }
        return tv;
    }

    /**
     * Reports a change when no settings were built yet, when the count differs, or when any pair
     * at the same index is not equal by isEQuqla.
     */
    private boolean titleSettingsChanged() {
        ArrayList<PbMyTitleSetting> newTitleSettings = PbGlobalData.getInstance().getQQTitleSettingArray_DZ();
        boolean changed = titleSettings == null || titleSettings.size() != newTitleSettings.size();
        if (!changed) {
            for (int i = 0; i < newTitleSettings.size(); i++) {
                if (!newTitleSettings.get(i).isEQuqla(titleSettings.get(i))) {
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    /**
     * Rebuilds both side headers from the current title settings. The left side adds cells last to
     * first, so its columns mirror the right side outward from the middle.
     */
    private void buildTitleHeaders() {
        if (null != titleSettings) {
            titleSettings.clear();
        }
        titleSettings = PbGlobalData.getInstance().getQQTitleSettingArray_DZ();
        int alWidth = PbViewTools.getScreenSize(mActivity).widthPixels - WIDTH_CC_VIEW;
        int count = titleSettings.size();
        LinearLayout llLeft = (LinearLayout) hscrollLeftHead.findViewById(R.id.hv_head_left);
        llLeft.removeAllViews();
        for (int i = 0; i < count; i++) {
            TextView tvCell = createTitleCell(count - 1 - i, alWidth);
            tvCell.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
            llLeft.addView(tvCell);
        }
        LinearLayout llRight = (LinearLayout) hscrollRightHead.findViewById(R.id.hv_head_right);
        llRight.removeAllViews();
        for (int i = 0; i < count; i++) {
            TextView tvCell = createTitleCell(i, alWidth);
            tvCell.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
            llRight.addView(tvCell);
        }

        // Each side container gets (int)(COLUMN_NUM / 2) slots and the middle one slot; with
        // alWidth 1050 and 5 columns that is 420, 210 and 420 px.
        int singleItemWidth = (alWidth) / COLUMN_NUM;
        int alLeftWeight = singleItemWidth * (int)(((float)COLUMN_NUM) / 2);

        hscrollLeftContainer = (ViewGroup) rootView.findViewById(R.id.hscrollview_left);
        ViewGroup.LayoutParams params = hscrollLeftContainer.getLayoutParams();
        params.width = alLeftWeight;
        hscrollLeftContainer.setLayoutParams(params);

        hscrollCenterContainer = (ViewGroup) rootView.findViewById(R.id.hscrollview_center);
        params = hscrollCenterContainer.getLayoutParams();
        centerWidth = singleItemWidth;
        params.width = centerWidth;
        hscrollCenterContainer.setLayoutParams(params);

        hscrollRightContainer = (ViewGroup) rootView.findViewById(R.id.hscrollview_right);
        params = hscrollRightContainer.getLayoutParams();
        params.width = alLeftWeight;
        hscrollRightContainer.setLayoutParams(params);
    }

    /**
     * Opens the detail page for a T row. Clicks within 1000 ms of the last one are dropped, and
     * placeholder rows, which have market 0 or an empty contract id, do nothing.
     */
    private void onListItemClick(ArrayList<PbStockRecord> dataList, int position) {
        if (filterFastClick(1000)) {
            return;
        }
        PbLog.d("onclick", " on click item. position:" + position);
        PbStockRecord record = dataList.get(position);
        if (record.MarketID == 0 || TextUtils.isEmpty(record.ContractID)) {
            return;
        }

        // Every row of the clicked side, placeholders included, goes into mCurrentStockArray, so
        // stockindex, the clicked position, indexes the same list.
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        ArrayList stockRecordList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            PbStockRecord recordNew = dataList.get(i);
            PbNameTableItem data = new PbNameTableItem();
            data.MarketID = recordNew.MarketID;
            data.ContractID = recordNew.ContractID;
            data.GroupFlag = recordNew.GroupFlag;
            stockRecordList.add(data);
        }
        PbGlobalData.getInstance().mCurrentStockArray.addAll(stockRecordList);

        Intent intent = new Intent();
        intent.putExtra("market", record.MarketID);
        intent.putExtra("code", record.ContractID);
        intent.putExtra("groupflag", record.GroupFlag);
        intent.putExtra("stockindex", position);
        PbUICommand command = new PbUICommand(801001, mActivity, intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    /**
     * Creates new adapters over the shared row lists each time it runs, so it can be rerun after
     * title settings change; the list views are looked up only once. Both sides share
     * contentWidth, COLUMN_NUM and currentRecord and differ in the side flag and direction, with
     * the left list laid out right to left.
     */
    private void setupListViews() {
        if (mListViewLeft == null) {
            mListViewLeft = (PbTXBJTListView) rootView.findViewById(R.id.listView_left);
        }
        mListViewLeft.setOnItemClickListener(this);
        mListViewLeft.setOnItemLongClickListener(this);
        mListViewLeft.setScreenItemNum(COLUMN_NUM / 2);
        mListViewLeft.setLeftToRight(false);

        offerAdapterLeft = new PbTOfferListAdapter2(getActivity().getApplicationContext(), contentWidth, mUpDatas,
                true, COLUMN_NUM, true, currentRecord, tlistLayout);
        mListViewLeft.setAdapter(offerAdapterLeft);

        if (mListViewRight == null) {
            mListViewRight = (PbTXBJTListView) rootView.findViewById(R.id.listView_right);
        }
        mListViewRight.setOnItemClickListener(this);
        mListViewRight.setOnItemLongClickListener(this);
        mListViewRight.setScreenItemNum(COLUMN_NUM / 2);
        mListViewRight.setLeftToRight(true);
        offerAdapterRight = new PbTOfferListAdapter2(getActivity().getApplicationContext(), contentWidth,
                mDownDatas, false, COLUMN_NUM, true, currentRecord, tlistLayout);
        mListViewRight.setAdapter(offerAdapterRight);

        if (listViewCenter == null) {
            listViewCenter = (PbTXBJTListView) rootView.findViewById(R.id.listView_center);
        }
        middleAdapter = new PbTOfferMiddleListAdapter(getActivity().getApplicationContext(), middleNames);
        listViewCenter.setAdapter(middleAdapter);

        if (hscrollviewLeft == null) {
            hscrollviewLeft = (PbRTLNoTouchHorizontalScrollView) rootView.findViewById(R.id.hscrollview_left);
        }
        if (hscrollviewRight == null) {
            hscrollviewRight = (PbNoTouchHorizontalScrollView) rootView.findViewById(R.id.hscrollview_right);
        }

        // 持仓标识
        ccAdapterLeft = new PbTListCCIndicateAdapter(mUpDatas, true);
        chicangListLeft.setAdapter(ccAdapterLeft);
        ccAdapterRight = new PbTListCCIndicateAdapter(mDownDatas, false);
        chicangListRight.setAdapter(ccAdapterRight);

        applyDividers(mListViewLeft, listViewCenter, mListViewRight, chicangListLeft, chicangListRight);
        // Only records the vertical offset; computeVisibleRange reads it when rows are redrawn.
        scrollLayout.setOnScrollchangedListener(new PbScrollView.onScrollchangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                scrollY = y;
            }
        });
        // A vertical scroll sets isScrolling to hold off push redraws and redraws visible rows
        // when it stops. Horizontal stops and layout changes pass the visible side's scroll view
        // to its adapter through setFiltParames.
        tlistLayout.setOnPartRefreshListener(new PbTListScrollListener() {
            @Override
            public void onVerticalStartScroll(ListView headList, ListView leftList, ListView rightList) {
                PbLog.e("scroll    VerticalStartScroll    ");
                isScrolling = true;
            }

            @Override
            public void onVerticalScrollStop(ListView headList, ListView leftList, ListView rightList) {
                PbLog.e("scroll    VerticalStop ");
                isScrolling = false;
                refreshOnScrollStop();
            }

            @Override
            public void onLayoutChanged(HorizontalScrollView left, HorizontalScrollView right) {
                PbLog.e("scroll    onLayoutChanged    ");
                if (left.getVisibility() == View.VISIBLE) {
                    ListAdapter adapterLeft = mListViewLeft.getAdapter();
                    if (adapterLeft != null) {
                        ((PbTOfferListAdapter2) adapterLeft).setFiltParames(left, true);
                    }
                } else if (right.getVisibility() == View.VISIBLE) {
                    ListAdapter adapterRight = mListViewRight.getAdapter();
                    if (adapterRight != null) {
                        ((PbTOfferListAdapter2) adapterRight).setFiltParames(right, false);
                    }
                }
                refreshOnScrollStop();

            }

            @Override
            public void onHorizontalStartScroll(HorizontalScrollView left, HorizontalScrollView right) {
                PbLog.e("scroll    onHorizontalScroll ");

            }

            @Override
            public void onHorizontalScrollStop(HorizontalScrollView left, HorizontalScrollView right) {
                PbLog.e("scroll    onHorizontalStop ");
                if (left.getVisibility() == View.VISIBLE) {
                    ListAdapter adapterLeft = mListViewLeft.getAdapter();
                    if (adapterLeft != null) {
                        ((PbTOfferListAdapter2) adapterLeft).setFiltParames(left, true);
                    }
                } else if (right.getVisibility() == View.VISIBLE) {
                    ListAdapter adapterRight = mListViewRight.getAdapter();
                    if (adapterRight != null) {
                        ((PbTOfferListAdapter2) adapterRight).setFiltParames(right, false);
                    }
                }
            }
        });

    }


    /**
     * Redraws the visible rows of whichever side's scroll container is visible, left first,
     * without forcing; throttled through filterFastPush(refreshRate).
     */
    private void refreshOnScrollStop() {
        if (filterFastPush(refreshRate)) {
            return;
        }
        if (hscrollviewLeft != null && hscrollviewLeft.getVisibility() == View.VISIBLE) {
            refreshVisibleItems(mListViewLeft, mUpDatas, false, false);
        } else if (hscrollviewRight != null && hscrollviewRight.getVisibility() == View.VISIBLE) {
            refreshVisibleItems(mListViewRight, mDownDatas, false, false);
        }

    }

    /**
     * Handles only the two side lists, and only when their data is non-empty and mbNegation is
     * false. The list position is used as the data index directly.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int positionNet = 0;
        if ((parent == mListViewLeft) && (mUpDatas != null) && (mUpDatas.isEmpty() == false)
                && (mListViewLeft.mbNegation == false)) {
            positionNet = position;
            ArrayList<PbStockRecord> datas = (ArrayList<PbStockRecord>) mUpDatas;
            onListItemClick(datas, positionNet);
        } else if ((parent == mListViewRight) && (mDownDatas != null) && (mDownDatas.isEmpty() == false)
                && (mListViewRight.mbNegation == false)) {
            positionNet = position;
            ArrayList<PbStockRecord> datas = (ArrayList<PbStockRecord>) mDownDatas;
            onListItemClick(datas, positionNet);
        }
    }

    /**
     * Opens the quick-trade menu for a T row. When its data is empty or negated, the left list
     * returns false and lets the event go on, while the right list consumes it with true;
     * otherwise both consume the press. The last showAtLocation argument is true for the left list
     * and false for the right.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListViewLeft) {
            if ((mUpDatas != null) && (mUpDatas.isEmpty() == false) && (mListViewLeft.mbNegation == false)) {
                if (position < 0) {
                    return true;
                }
                if (mUpDatas.get(position) == null) {
                    return true;
                }
            } else {
                return false;
            }

            if (currentCodeInfo == null) {
                return true;
            }
            try {
                currentCodeInfo.ContractID = mUpDatas.get(position).ContractID;
                currentCodeInfo.ContractName = mUpDatas.get(position).ContractName;
                currentCodeInfo.MarketID = mUpDatas.get(position).MarketID;
                currentCodeInfo.GroupFlag = mUpDatas.get(position).GroupFlag;
                currentCodeInfo.GroupOffset = mUpDatas.get(position).GroupOffset;
            } catch (NullPointerException E) {
                return true;
            }

            if (quickTradeMenu == null) {
                quickTradeMenu = new PbQuickTradeMenuWindow(mActivity, quickTradeMenuItems);
                quickTradeMenu.setMenuClickCallback(this);
            }
            quickTradeMenu.setOutsideTouchable(true);

            if (PbSelfStockManager.getInstance().isStockExist(currentCodeInfo.ContractID, currentCodeInfo.MarketID)) {
                isSelfStock = true;
                quickTradeMenu.setMenuItemText(0, "删自选");
            } else {
                isSelfStock = false;
                quickTradeMenu.setMenuItemText(0, "加自选");
            }
            // 调整弹出位置
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int y = location[1];
            quickTradeMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y - view.getHeight(), true);
            return true;
        } else if (parent == mListViewRight) {
            if ((mDownDatas != null) && (mDownDatas.isEmpty() == false) && (mListViewRight.mbNegation == false)) {
                if ((mDownDatas != null) && (position < 0 || mDownDatas.get(position) == null)) {
                    return true;
                }
            } else {
                return true;
            }
            if (currentCodeInfo == null) {
                return true;
            }
            try {
                currentCodeInfo.ContractID = mDownDatas.get(position).ContractID;
                currentCodeInfo.ContractName = mDownDatas.get(position).ContractName;
                currentCodeInfo.MarketID = mDownDatas.get(position).MarketID;
                currentCodeInfo.GroupFlag = mDownDatas.get(position).GroupFlag;
                currentCodeInfo.GroupOffset = mDownDatas.get(position).GroupOffset;
            } catch (NullPointerException E) {
                return true;
            }

            if (quickTradeMenu == null) {
                quickTradeMenu = new PbQuickTradeMenuWindow(mActivity, quickTradeMenuItems);
                quickTradeMenu.setMenuClickCallback(this);
            }

            quickTradeMenu.setOutsideTouchable(true);
            if (PbSelfStockManager.getInstance().isStockExist(currentCodeInfo.ContractID, currentCodeInfo.MarketID)) {
                isSelfStock = true;
                quickTradeMenu.setMenuItemText(0, "删自选");
            } else {
                isSelfStock = false;
                quickTradeMenu.setMenuItemText(0, "加自选");
            }

            // 调整弹出位置
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int y = location[1];
            quickTradeMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y - view.getHeight(), false);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Gives each list a 1 px divider in the theme's divider color; onThemeChanged calls it again.
     */
    private void applyDividers(PbTXBJTListView... lists) {
        int dividerColor = PbThemeManager.getInstance().getColorById("c_4_13");
        for (PbTXBJTListView item : lists) {
            item.setDivider(new ColorDrawable(dividerColor));
            item.setDividerHeight(1);
        }
    }

    /**
     * Switches between the two underlying-quote bars: true shows the header and bottom bar, false
     * shows the landscape bar. The title bar stays hidden in both cases, and an open quick-trade
     * menu is closed first.
     */
    public void setWDHQHead(boolean isLandscape) {
        if (quickTradeMenu != null && quickTradeMenu.isShowing()) {
            quickTradeMenu.dismiss();
        }
        if (isLandscape) {
            llHeader.setVisibility(View.VISIBLE);
            incl_head_titlebar.setVisibility(View.GONE);
            llBiaodiBottom.setVisibility(View.VISIBLE);
            llBiaodiLandscapeBottom.setVisibility(View.GONE);
        } else {
            llHeader.setVisibility(View.GONE);
            incl_head_titlebar.setVisibility(View.GONE);
            llBiaodiBottom.setVisibility(View.GONE);
            llBiaodiLandscapeBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like setWDHQHead, except that true also shows the title bar and the picker pop-up is closed
     * as well.
     */
    public void setHeadBarVisbile(boolean isLandscape) {

        if (quickTradeMenu != null && quickTradeMenu.isShowing()) {
            quickTradeMenu.dismiss();
        }
        if (isLandscape) {
            llHeader.setVisibility(View.VISIBLE);
            incl_head_titlebar.setVisibility(View.VISIBLE);
            llBiaodiBottom.setVisibility(View.VISIBLE);
            llBiaodiLandscapeBottom.setVisibility(View.GONE);
        } else {
            llHeader.setVisibility(View.GONE);
            incl_head_titlebar.setVisibility(View.GONE);
            llBiaodiBottom.setVisibility(View.GONE);
            llBiaodiLandscapeBottom.setVisibility(View.VISIBLE);
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }

    /**
     * Subscribes quotes for the hot list: every row that has a quote record, plus the codes
     * getStockListByOptionList returns for them.
     */
    private void subscribeOptionQuotes() {
        ArrayList<PbCodeInfo> lstOptionStock = new ArrayList<>();
        for (int i = 0; i < optionList.size(); i++) {
            if ((optionList.get(i).HQRecord) != null) {
                lstOptionStock.add(new PbCodeInfo(optionList.get(i).HQRecord.MarketID,
                        optionList.get(i).HQRecord.ContractID, optionList.get(i).GroupFlag,
                        optionList.get(i).ContractName));
            }
        }

        ArrayList<PbCodeInfo> optionStocks = PbHQDataManager.getInstance().getHQData_QQ()
                .getStockListByOptionList(lstOptionStock);
        lstOptionStock.addAll(optionStocks);
        PbJSONArray jsonArray = new PbJSONArray();
        for (int i = 0; i < lstOptionStock.size(); i++) {
            PbCodeInfo codeInfo = lstOptionStock.get(i);
            PbJSONObject jsonObj = new PbJSONObject();
            jsonObj.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            jsonObj.put("3", codeInfo.ContractID, false);
            String quoteRequest = jsonObj.getString();
            jsonArray.add(quoteRequest);
        }
        // Each code becomes a JSON string with keys 2 for market and 3 for contract; the array
        // goes under key 1 and the field list under key 5. The HQ module is looked up lazily, and
        // nothing is sent without it.
        PbJSONObject optionParamObj = new PbJSONObject();
        optionParamObj.put("1", jsonArray.getString(), true);
        optionParamObj.put("5", buildSubscribeFields(), true);

        String parameter = optionParamObj.toJSONString();

        if (null == hqModule) {
            hqModule = new PbModuleObject();
        }
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }
        if (null == hqModule.mModuleObj) {
            return;
        }
        subscribeResults[1] = ((PbHQService) hqModule.mModuleObj)
                .HQSubscribe(801200, 801200, 0, parameter);
        if (subscribeResults[1] < 0) {
            PbLog.e(LOG_TAG, "HQSubscribe Errorcode=" + subscribeResults[1]);
        }
    }

    /**
     * Turns title setting ids into the field list of a subscription. If no headers were built yet
     * it falls back to getQHQQTitleSettingArray_DZ, and that list then stays in titleSettings.
     */
    private String buildSubscribeFields() {

        if (null == titleSettings) {
            titleSettings = PbGlobalData.getInstance().getQHQQTitleSettingArray_DZ();
        }
        ArrayList<String> alTitle = new ArrayList<String>();
        for (PbMyTitleSetting title : titleSettings) {
            alTitle.add(title.id);
        }
        return PbViewTools.getHQSubscribeFieldNoArray(alTitle);
    }

    public void setFromMyHQ(boolean b) {
        this.fromMyHq = b;
    }

    public void hideViews() {
        if (incl_head_titlebar != null) {
            incl_head_titlebar.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true and shows a modal dialog when the underlying has no expiry months. The reload
     * button sets the reload flag, queries option info again and re-checks, so the fragment is
     * rebuilt once data returns; the other button only closes the dialog.
     */
    private boolean checkOptionDataMissing(){
        if (contractMonths.size() == 0) {
            PbAlertDialog dialog = new PbAlertDialog(getActivity()).builder().setTitle("期权基础信息请求失败!").setCancelable(false)
                    .setCanceledOnTouchOutside(false);
            dialog.setPositiveButton("重新加载", v -> {
                PbGlobalData.neeedReloadqiQuanFragment = true;
                // 重新请求一次基础数据
                PbHQStartQueryManager.getInstance().queryOptionInfo();
                // 重新获取品种列表后进行刷新
                optionDataCheck.checkOptionDataReturn();
            }).setNegativeButton("取消", v -> {

            }).show();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds instead of refreshing when a reload is pending. Otherwise it refreshes once base
     * data is present and months exist, marks the navigation item for page 801200, and 500 ms
     * later, if still shown, sets up the landscape layout, rebuilds headers on changed title
     * settings, refreshes holding tags and reapplies the current mode.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isHidden()) {
            if (PbGlobalData.neeedReloadqiQuanFragment) {
                reloadFragment();
                return;
            }
            if (optionDataCheck.checkOptionDataReturn() && contractMonths.size() != 0) {
                refreshData();
            }
        }

        // The tab is marked only when some navigator entry has page id 801200 and the text is
        // found in sHQitems.
        int nIndex = sHQitems.indexOf("股票期权");
        ArrayList<PbMainNavigator> mNavigatorList = PbGlobalData.getInstance().mNavigatorList;
        for (int ix = 0; mNavigatorList != null && ix < mNavigatorList.size(); ix++) {
            ArrayList<PbMainNavigatorItem> mNavigatorArray = mNavigatorList.get(ix).mNavigatorArray;
            for (int idx = 0; idx < mNavigatorArray.size(); idx++) {
                if (mNavigatorArray.get(idx).mPageId == 801200 && nIndex >= 0) {
                    setItemChoosed(nIndex);
                }
            }
        }
        FragmentActivity activity = getActivity();
        new Handler().postDelayed(() -> {
            if (isHidden()) {
                return;
            }
            if (getContext() != null && isAdded()) {
                // In landscape the window goes fullscreen with hidden navigation, and the main
                // layout is pulled up by the height of the bottom quote bar.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    activity.getWindow().setAttributes(attrs);
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    View llMain = activity.findViewById(R.id.llayout_main);
                    llMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) llMain.getLayoutParams();
                    int bottomHeight = (int) getResources().getDimension(R.dimen.pb_hq_t_bottom_biaodi_height);
                    rl.setMargins(0, -bottomHeight, 0, 0);
                    llMain.setLayoutParams(rl);
                }
                if (titleSettingsChanged()) {
                    buildTitleHeaders();
                    setupListViews();
                }
                if (activity instanceof PbBaseMainActivity && ((PbBaseMainActivity) activity).mHQFragment instanceof PbQiQuanFragment) {
                    onRotationChanged();
                }
            } else {
                // Detached when the delayed task runs: asks for portrait and stops before touching
                // any views.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
            // Reapplying the mode also refits column widths and informs tlistLayout.
            refreshChicangTags();
            switchViewType(viewType);

        }, 500);

    }

    /**
     * Unregisters only while shown, because onHiddenChanged already unregistered the receiver when
     * the fragment was hidden.
     */
    @Override
    public void onDestroy() {
        if (nametableReceiver != null && !isHidden()) {
            QQHqUtils.unRegisterNametableChangedBroadcastReceiver(nametableReceiver, getContext());
        }
        super.onDestroy();
    }

    /**
     * The hot list re-shows its rows, resubscribes and attaches the scroll listener; the T board
     * rebuilds from fresh option lists and attaches it to all three lists.
     */
    private void refreshData() {
        if (viewType == ViewType.QIQUAN_OFFER_TYPE_RECHAOHEYUE) {
            restoreHotOptions();
            subscribeOptionQuotes();
            setOptionScrollListener();
        } else {
            refreshTQuotes();
            setListScrollListeners();
        }
    }

    /**
     * Hiding drops the nametable receiver. Showing either reloads, or re-registers the receiver
     * and, when base data and months exist, rebuilds headers on changed title settings and
     * refreshes rows and holding tags.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            QQHqUtils.unRegisterNametableChangedBroadcastReceiver(nametableReceiver, getContext());
        } else {
            if (PbGlobalData.neeedReloadqiQuanFragment) {
                reloadFragment();
            } else {
                QQHqUtils.registerNametableChangedBroadcastReceiver(getContext(), nametableReceiver);
                if (optionDataCheck.checkOptionDataReturn() && contractMonths.size() != 0) {
                    if (titleSettingsChanged()) {
                        buildTitleHeaders();
                        setupListViews();
                    }
                    refreshData();
                    refreshChicangTags();
                }
            }
        }
    }

    /**
     * Asks QQHqUtils for holding tags and redraws both indicator lists from its callback.
     */
    private void refreshChicangTags() {
        QQHqUtils.refreshChiCangTag(map -> {
            ccAdapterLeft.notifyDataSetChanged();
            ccAdapterRight.notifyDataSetChanged();
        });
    }

    /**
     * Reloads both sides of the T board for the current underlying and month, then rebuilds rows,
     * the middle row and the layout.
     */
    private void refreshTQuotes() {
        // With no underlying known yet, initViewData runs again, since base data may have arrived
        // since; without months it stops before the rows are touched.
        if (biaodiList.size() == 0 || currentMarketId == 0) {
            initViewData();
            updateTitleTexts();
        }
        if (contractMonths.size() == 0) {
            return;
        }
        // Side 0 fills mUpOptionList and side 1 mDownOptionList; both fields are replaced by the
        // returned lists, which subscribeQuotes reads later.
        mUpOptionList.clear();
        mUpOptionList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(currentContractId, currentMarketId,
                monthValue, (byte) 0);
        mDownOptionList.clear();
        mDownOptionList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(currentContractId, currentMarketId,
                monthValue, (byte) 1);
        int middlePos = computeOptionRows();
        PbLog.d("==>平值位置计算结果为: " + middlePos);
        applyMiddlePosition(middlePos, true);
        resetLayoutAfterSwitch(middlePos);

    }

    //切换模式和平值变化刷新tlist需要重置滚动及表头
    private void resetLayoutAfterSwitch(int middlePos) {

        // Resets horizontal scroll and the underlying bar, then queues the subscription through
        // scheduleRequest.
        tlistLayout.resetHorizontalScrollViewToDefaultPos();
        updateBiaodiQuote();
        scrollListToCenter();
        scheduleRequest();

    }

    /**
     * Handles a quote push on the T board: reloads the underlying record, refreshes its bar and
     * the middle row, then redraws the visible rows of both sides unless throttled or in a
     * vertical scroll.
     */
    private void refreshOnPush(int funcNo, Bundle bundle) {
        boolean refreshUI = false;
        // Function numbers 17 and 25 make every visible row redraw, even without newly updated
        // data.
        if (funcNo == 17 || funcNo == 25) {
            refreshUI = true;
            PbLog.d("===>HQFN_MKSTATUS 清空界面UI funcNo=" + funcNo);
        }
        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(currentRecord, currentMarketId, currentContractId);

        updateBiaodiQuote();
        refreshPingZhiPosition();

        if ((offerAdapterLeft == null) || (offerAdapterRight == null)) {
            return;
        }
        offerAdapterLeft.updateBiaodi();
        offerAdapterRight.updateBiaodi();

        if (filterFastPush(refreshRate)) {
            return;
        }
        if (isScrolling){
            return;
        }
        refreshVisibleItems(mListViewLeft, mUpDatas, refreshUI, true);
        refreshVisibleItems(mListViewRight, mDownDatas, refreshUI, true);
    }

    /**
     * Redraws rows firstVisibleIndex to lastVisibleIndex of the side passed in; the parameter
     * names shadow the fields, so either list and data pair can be given. Each record is refreshed
     * from the cache, and a row is redrawn when its quote is newly updated or, with visibleCheck,
     * when refreshForce is set.
     */
    private void refreshVisibleItems(PbTXBJTListView mListViewLeft, ArrayList<PbStockRecord> mUpDatas,
                                     boolean refreshForce, boolean visibleCheck) {
        if (mListViewLeft == null) {
            return;
        }
        int itemHeight = getListViewItemHeight(mListViewLeft);
        computeVisibleRange(itemHeight, mListViewLeft);
        int m = firstVisibleIndex;
        int n = lastVisibleIndex;
        int k = Math.max(mListViewLeft.getFirstVisiblePosition(), 0) + mListViewLeft.getChildCount();
        int last = Math.min(k, mUpDatas.size());
        // The lists hold every row at full height, so the data index is also the child index in
        // getChildAt.
        for (int i = firstVisibleIndex; (i <= lastVisibleIndex) && (i < mUpDatas.size()); i++) {
            PbStockRecord objdata = mUpDatas.get(i);
            if (objdata == null) {
                continue;
            }
            PbHQDataManager.getInstance().getHQData_QQ()
                    .getData(objdata, objdata.MarketID, objdata.ContractID, true);
            if (visibleCheck) {
                boolean needRefresh = ((objdata.HQRecord != null) && objdata.HQRecord.isbNewUpdated()) || refreshForce;
                if (needRefresh) {
                    View itemview = mListViewLeft.getChildAt(i);
                    mListViewLeft.getAdapter().getView(i, itemview, mListViewLeft);
                }
            } else {
                boolean needRefresh = (objdata.HQRecord != null) && (objdata.HQRecord.isbNewUpdated());
                if (needRefresh) {
                    View itemview = mListViewLeft.getChildAt(i);
                    mListViewLeft.getAdapter().getView(i, itemview, mListViewLeft);
                }
            }
        }
    }

    /**
     * Resubscribes after a reconnect only when base data has returned.
     */
    @Override
    public void requestHqPush() {
        if (optionDataCheck.checkOptionDataReturnWhenReconnect()) {
            requestHq();
        }
    }

    /**
     * Queues the subscription for the current mode as task 8866 with interval 0.
     */
    public void requestHq() {
        PbFrequencyControlUtils.getInstance().addTaskAtIntervals(new PbFrequencyControlUtils.MyTask(8866, () -> {
            if (viewType == ViewType.QIQUAN_OFFER_TYPE_RECHAOHEYUE)
                subscribeOptionQuotes();
            else subscribeQuotes();
        }, 0,false));
    }

    /**
     * Interval given to filterFastPush by both the push and the scroll-stop refresh.
     */
    final static int refreshRate = 300;

    /**
     * Builds the T rows and returns the index of the middle row, or -1 if no leading-side row has
     * Multiplier 10000.
     */
    private int computeOptionRows() {
        mUpDatas.clear();
        mDownDatas.clear();
        middleNames.clear();

        // Distances go through BigDecimal of the decimal strings, so they are exact: underlying
        // 2.75 against strikes 2.70 and 2.80 gives 0.05 both times.
        BigDecimal posPrice = new BigDecimal(String.valueOf(PbViewTools.getPriceByFieldNo(5, currentRecord)));
        float selectedOptionPrice = -1;
        int resultPosition = -1;
        int upCount = mUpOptionList.size();
        int downCount = mDownOptionList.size();
        // The side with more contracts leads: its records are sorted with PriceComparator and set
        // the row order, and the other side is matched to them by equal StrikePrice and
        // StrikeUnit.
        if (upCount >= downCount) {
            for (int i = 0; i < mUpOptionList.size(); i++) {
                PbCodeInfo info = mUpOptionList.get(i);
                PbStockRecord record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QQ()
                        .getData(record, info.MarketID, info.ContractID, false);
                mUpDatas.add(record);
            }
            Collections.sort(mUpDatas, new PriceComparator());
            StringBuilder sbName = new StringBuilder();
            for (int i = 0; i < mUpDatas.size(); i++) {
                PbStockRecord record = mUpDatas.get(i);
                float price = (new BigDecimal(String.valueOf(record.OptionRecord.StrikePrice))).subtract(posPrice)
                        .floatValue();
                price = Math.abs(price);
                if (record.Multiplier == 10000) {
                    if (selectedOptionPrice < 0) {
                        selectedOptionPrice = price;
                        resultPosition = i;
                    } else {
                        // With <= a later row wins a tie, so in the 2.75 example the 2.80 row, the
                        // higher strike, becomes the middle row.
                        if (price <= selectedOptionPrice) {
                            selectedOptionPrice = price;
                            resultPosition = i;
                        }
                    }
                }
                // Middle label of the row: the field 307 text computed against the underlying,
                // then the field 22 name passed through distinguishStockName.
                sbName.delete(0, sbName.length());
                String contractName = PbViewTools.getStringByFieldID(record, 22);
                sbName.append(PbViewTools.getStringByFieldID(record, 307, currentRecord));
                sbName.append(PbDataTools.distinguishStockName(contractName));
                middleNames.add(sbName.toString());
            }
            ArrayList<PbStockRecord> downOptions = new ArrayList<PbStockRecord>();
            for (int i = 0; i < mDownOptionList.size(); i++) {
                PbCodeInfo info = mDownOptionList.get(i);
                PbStockRecord record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QQ()
                        .getData(record, info.MarketID, info.ContractID, false);
                downOptions.add(record);
            }
            // For each leading row, a match appends that record and ends the scan; a placeholder
            // is appended only when the last candidate fails too, keeping both row lists in step.
            for (int i = 0; i < mUpDatas.size(); i++) {
                int j = 0;
                for (j = 0; j < downOptions.size(); j++) {
                    PbStockRecord recordDown = downOptions.get(j);
                    if ((recordDown.OptionRecord.StrikePrice == mUpDatas.get(i).OptionRecord.StrikePrice)
                            && (recordDown.OptionRecord.StrikeUnit == mUpDatas.get(i).OptionRecord.StrikeUnit)) {
                        mDownDatas.add(recordDown);
                        break;
                    } else if (j == downOptions.size() - 1) {
                        PbStockRecord newRecord = new PbStockRecord();
                        mDownDatas.add(newRecord);
                    }
                }
            }
            downOptions.clear();
        } else {
            for (int i = 0; i < mDownOptionList.size(); i++) {
                PbCodeInfo info = mDownOptionList.get(i);
                PbStockRecord record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QQ()
                        .getData(record, info.MarketID, info.ContractID, false);
                mDownDatas.add(record);
            }
            Collections.sort(mDownDatas, new PriceComparator());
            for (int i = 0; i < mDownDatas.size(); i++) {
                PbStockRecord record = mDownDatas.get(i);
                float price = (new BigDecimal(String.valueOf(record.OptionRecord.StrikePrice))).subtract(posPrice)
                        .floatValue();
                price = Math.abs(price);
                if (record.Multiplier == 10000) {
                    if (selectedOptionPrice < 0) {
                        selectedOptionPrice = price;
                        resultPosition = i;
                    } else {
                        if (price <= selectedOptionPrice) {
                            selectedOptionPrice = price;
                            resultPosition = i;
                        }
                    }
                }
                String contractName = PbDataTools.distinguishStockName(PbViewTools
                        .getStringByFieldID(record, 22));
                String invNumberName = PbViewTools.getStringByFieldID(record, 307, currentRecord);
                String totalName = invNumberName + contractName;
                middleNames.add(totalName);
            }
            ArrayList<PbStockRecord> upOptions = new ArrayList<PbStockRecord>();
            for (int i = 0; i < mUpOptionList.size(); i++) {
                PbCodeInfo info = mUpOptionList.get(i);
                PbStockRecord record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QQ()
                        .getData(record, info.MarketID, info.ContractID, false);
                upOptions.add(record);
            }

            for (int i = 0; i < mDownDatas.size(); i++) {
                int j = 0;
                for (j = 0; j < upOptions.size(); j++) {
                    PbStockRecord recordUp = upOptions.get(j);
                    if ((recordUp.OptionRecord.StrikePrice == mDownDatas.get(i).OptionRecord.StrikePrice)
                            && (recordUp.OptionRecord.StrikeUnit == mDownDatas.get(i).OptionRecord.StrikeUnit)) {
                        mUpDatas.add(recordUp);
                        break;
                    } else if (j == upOptions.size() - 1) {
                        PbStockRecord newRecord = new PbStockRecord();
                        mUpDatas.add(newRecord);
                    }
                }
            }
            upOptions.clear();
        }
        return resultPosition;
    }

    /**
     * Writes the underlying's texts for fields 5, 32 and 24 to both bars and colors them; nothing
     * changes until the record has a quote.
     */
    private void updateBiaodiQuote() {
        if ((currentRecord == null) || (currentRecord.HQRecord == null)) {
            return;
        }
        String zuixinjia = PbViewTools.getStringByFieldID(currentRecord, 5);
        String zhangdie = PbViewTools.getStringByFieldID(currentRecord, 32);
        String zhangdiefu = PbViewTools.getStringByFieldID(currentRecord, 24);
        tvBottomBiaodiPrice.setText(zuixinjia);
        tvBottomZhangdie.setText(zhangdie);
        tvBottomZhangdieFu.setText(zhangdiefu);

        tvLandBottomBiaodiPrice.setText(zuixinjia);
        tvLandBottomZhangdie.setText(zhangdie);
        tvLandBottomZhangdieFu.setText(zhangdiefu);
        int dangqianjiaColor = PbViewTools.getColorByFieldID(currentRecord, 5);

        tvBottomBiaodiPrice.setTextColor(dangqianjiaColor);
        tvBottomZhangdie.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 17));
        tvBottomZhangdieFu.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 23));

        tvLandBottomBiaodiPrice.setTextColor(dangqianjiaColor);
        tvLandBottomZhangdie.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 5));
        tvLandBottomZhangdieFu.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 5));

    }

    // 标的价格变化时重新计算平值位置
    private void refreshPingZhiPosition() {

        // Repeats the nearest-strike search over the current rows with fresh quote records,
        // without rebuilding rows. It stops with no change as soon as a row has no quote record,
        // and skips rows without option data.
        if (currentRecord.HQRecord == null) {
            return;
        }
        BigDecimal posPrice = new BigDecimal(String.valueOf(PbViewTools.getPriceByFieldNo(5, currentRecord)));
        float selectedOptionPrice = -1;
        int resultPosition = -1;
        PbStockRecord record_data = null;
        for (int i = 0; i < mUpDatas.size(); i++) {
            PbStockRecord record = mUpDatas.get(i);
            record_data = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_QQ()
                    .getData(record_data, record.MarketID, record.ContractID, false);
            if (null == record_data.HQRecord) {
                return;
            }
            if (record_data.OptionRecord == null) {
                continue;
            }
            float sub = (new BigDecimal(String.valueOf(record_data.OptionRecord.StrikePrice))).subtract(posPrice)
                    .floatValue();
            sub = Math.abs(sub);
            if (record.Multiplier == 10000 && (selectedOptionPrice < 0 || sub <= selectedOptionPrice)) {
                selectedOptionPrice = sub;
                resultPosition = i;
            }
        }
        // Only a different index is applied, and with isNewData false, so list heights stay as
        // they are.
        if (selectedPosition != resultPosition) {
            applyMiddlePosition(resultPosition, false);
        }
    }

    /**
     * Pushes the middle row index to both side adapters and the middle adapter, and the strike the
     * left adapter reports for it to both indicator adapters.
     */
    private void applyMiddlePosition(int resultPosition, boolean isNewData) {
        if (offerAdapterLeft == null) {
            return;
        }
        if (offerAdapterLeft != null) {
            offerAdapterLeft.setmTPosition(resultPosition);
        }
        if (offerAdapterRight != null) {
            offerAdapterRight.setmTPosition(resultPosition);
        }
        if (middleAdapter != null) {
            middleAdapter.setPosition(resultPosition);
        }

        if (ccAdapterLeft != null && offerAdapterLeft != null) {
            ccAdapterLeft.setPingZhiPrice(offerAdapterLeft.getPingzhiStrikePrice());
            ccAdapterLeft.notifyDataSetChanged();
        }
        if (ccAdapterRight != null && offerAdapterLeft != null) {
            ccAdapterRight.setPingZhiPrice(offerAdapterLeft.getPingzhiStrikePrice());
            ccAdapterRight.notifyDataSetChanged();
        }
        if (isNewData){
            setListViewHeight();
        }
        // Stored before the redraw, so the next refreshPingZhiPosition can skip an unchanged
        // result.
        selectedPosition = resultPosition;
        offerAdapterLeft.updateNewTitle();
        offerAdapterLeft.updateBiaodi();
        offerAdapterLeft.notifyDataSetChanged();
        offerAdapterRight.updateNewTitle();
        offerAdapterRight.updateBiaodi();
        offerAdapterRight.notifyDataSetChanged();
        middleAdapter.notifyDataSetChanged();
    }

    /**
     * Receives replies (what 1000) and pushes (what 1002) for this page once preHandleMessage lets
     * them through; the bundle carries functionNO, requestNO, errorCode and reservId.
     */
    @SuppressLint("HandlerLeak")
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if(!preHandleMessage(msg)) {
                return;
            }
            Bundle bundle = msg.getData();
            int funcNo = bundle.getInt("functionNO");
            int request = bundle.getInt("requestNO");
            Long errorCode = bundle.getLong("errorCode");
            int reservId = bundle.getInt("reservId");

            switch (msg.what) {
                case 1000:
                    JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                    if (jData == null || jData.isEmpty())
                    {
                        return;
                    }

                    // Quick-trade order reply: handled only if PbQuickTradeManager still holds the
                    // request, which is removed here so a reply is processed once. An error shows
                    // the text under key 2; success reads key 65 of the first data entry and shows
                    // a toast.
                    if (funcNo == 6021) {
                        // 快速报单委托返回
                        if (!PbQuickTradeManager.getInstance().containsReq(request)) {
                            return;
                        }
                        PbRequestItem pbRequestItem = PbQuickTradeManager.getInstance().removeReq(request);
                        if (pbRequestItem == null) {
                            return;
                        }
                        String mLoginType = pbRequestItem.mLoginType;
                        if (errorCode < 0) {
                            String mErrinfo = jData.getAsString("2");
                            PbAlertDialog dialog = new PbAlertDialog(mActivity).builder().setTitle("委托").setMsg(mErrinfo).setCancelable(false)
                                    .setCanceledOnTouchOutside(false);
                            dialog.setPositiveButton("确认", v -> {

                            });
                            dialog.show();
                        } else {
                            JSONArray array = (JSONArray) jData.get("data");
                            String wtbh = "";
                            if (array != null && array.size() > 0) {
                                JSONObject data = (JSONObject) array.get(0);
                                if (data != null) {
                                    wtbh = data.getAsString("65");
                                }
                            }
                            Toast.makeText(mActivity, "委托已发送", Toast.LENGTH_SHORT).show();

                            PbEntrustNum num = new PbEntrustNum();
                            num.wtbh = wtbh;
                            // 更新委托数量的时间
                            num.time = 0;
                            // 登录类型
                            num.loginType = mLoginType;
                        }
                    }
                    break;
                // Pushes: function 0 is ignored, 56005 goes to the host activity's pop-up
                // handling, and any other number redraws the hot list or the T board, depending on
                // the mode.
                case 1002:
                    if(funcNo==0){
                        return;
                    }

                    if (funcNo == 56005) {
                        JSONObject resultobject = (JSONObject) bundle.get("jData");
                        ((PbBaseActivity) mActivity).processPopWindow(resultobject, reservId);
                    } else {
                        if  (viewType == ViewType.QIQUAN_OFFER_TYPE_RECHAOHEYUE) {
                            refreshOptionVisibleItems();
                        } else {
                            refreshOnPush(funcNo, bundle);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Row height from the offer adapter, or 0 when the list is hidden or has no adapter, which
     * makes computeVisibleRange fall back. It works only on lists backed by PbTOfferListAdapter2.
     */
    public int getListViewItemHeight(ListView listview) {
        if (listview.getVisibility() != View.VISIBLE) {
            return 0;
        }
        ListAdapter adapter = listview.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int height = (((PbTOfferListAdapter2) adapter).getItemHeight());
        return height;
    }

    // 按条目数设置T型报价列表及两侧持仓标识列表的高度
    public void setListViewHeight() {
        // Total height is rows times row height plus one divider between each pair: 40 rows of 60
        // px with 1 px dividers give 2400 + 39 = 2439 px. Both indicator lists get the same
        // height, so they stay level with the rows.
        ListAdapter adapter = mListViewLeft.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = (((PbTOfferListAdapter2) adapter).getItemHeight());
        int totalHeight = 0;
        totalHeight += height * adapter.getCount();
        totalHeight += (mListViewLeft.getDividerHeight() * (adapter.getCount() - 1));

        ViewGroup.LayoutParams params = mListViewLeft.getLayoutParams();
        params.height = totalHeight;
        mListViewLeft.setLayoutParams(params);
        ViewGroup.LayoutParams params2 = chicangListLeft.getLayoutParams();
        params2.height = totalHeight;
        chicangListLeft.setLayoutParams(params2);
        ViewGroup.LayoutParams params3 = chicangListRight.getLayoutParams();
        params3.height = totalHeight;
        chicangListRight.setLayoutParams(params3);
    }

    /**
     * Reports the adapter's vertical-scrolling flag; a hidden list or one without an adapter
     * counts as scrolling.
     */
    public boolean getListViewVerticalScroll(ListView listLeft) {
        if (listLeft.getVisibility() != View.VISIBLE) {
            return true;
        }
        ListAdapter adapter = listLeft.getAdapter();
        if (adapter == null) {
            return true;
        }
        boolean scroll = (((PbTOfferListAdapter2) adapter).isVerticlScrolling());
        return scroll;
    }

    /**
     * Attaches scrollListener so touch scrolling pauses push handling on the hot list; does
     * nothing before that list exists.
     */
    private void setOptionScrollListener() {
        if (optionListView == null) {
            return;
        }
        optionListView.setOnScrollListener(scrollListener);
    }

    /**
     * The T board attaches the same listener to both side lists and the middle list.
     */
    private void setListScrollListeners() {
        mListViewLeft.setOnScrollListener(scrollListener);
        mListViewRight.setOnScrollListener(scrollListener);
        listViewCenter.setOnScrollListener(scrollListener);
    }

    /**
     * Queues subscribeQuotes as task 89890 with a 500 ms interval; used after rows are rebuilt and
     * after a quick trade.
     */
    private void scheduleRequest() {
        Runnable reqHqRun = () -> {
            subscribeQuotes();
        };

        PbFrequencyControlUtils.getInstance()
                .addTaskAtIntervals(new PbFrequencyControlUtils.MyTask(89890, reqHqRun, 500,false));

    }

    /**
     * Subscribes every contract of both sides plus the underlying, in the same JSON form as
     * subscribeOptionQuotes, and keeps the return code in slot 0. It reads the option lists as
     * they are, so it follows refreshTQuotes.
     */
    private void subscribeQuotes() {
        if (null == hqModule) {
            hqModule = new PbModuleObject();
        }

        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }

        if (null == hqModule.mModuleObj) {
            return;
        }

        ArrayList<PbCodeInfo> lstOptionStock = new ArrayList<>();
        lstOptionStock.addAll(mUpOptionList);
        lstOptionStock.addAll(mDownOptionList);
        if (currentRecord != null) {
            PbCodeInfo cur = new PbCodeInfo(currentRecord.MarketID, currentRecord.ContractID);
            lstOptionStock.add(cur);
        }
        PbJSONArray jsonArray = new PbJSONArray();
        for (int i = 0; i < lstOptionStock.size(); i++) {
            PbCodeInfo codeInfo = lstOptionStock.get(i);
            PbJSONObject jsonObj = new PbJSONObject();
            jsonObj.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            jsonObj.put("3", codeInfo.ContractID, false);
            String quoteRequest = jsonObj.getString();
            jsonArray.add(quoteRequest);
        }
        PbJSONObject optionParamObj = new PbJSONObject();
        optionParamObj.put("1", jsonArray.getString(), true);
        optionParamObj.put("5", buildSubscribeFields(), true);

        String parameter = optionParamObj.toJSONString();
        subscribeResults[0] = ((PbHQService) hqModule.mModuleObj)
                .HQSubscribe(801200, 801200, 0, parameter);
        PbLog.d("QiQuanPush", " query push. sender:801200 \n param:" + parameter);
        if (subscribeResults[0] < 0) {
            PbLog.e(LOG_TAG, "HQSubscribe Errorcode=" + subscribeResults[0]);
        }
    }

    // 获取标的的到期月份列表
    private ArrayList<String> getContractMonths(String id, short market) {
        new ArrayList<String>();
        // Returns the month list of the QQ data as given; an empty list means no base data for
        // this underlying, which checkOptionDataMissing reports.
        return PbHQDataManager.getInstance().getHQData_QQ().getDateArray(id, market);
    }

    /**
     * Builds picker labels by index: the day count comes from the dated list and the text from
     * contractMonths, which must be at least as long, so onClick reloads contractMonths first. A
     * string longer than five characters is split after its fourth character; a six-character one
     * gives four characters and two characters inside the format.
     */
    private ArrayList<String> getMonthLabels(String id, short market) {
        ArrayList<String> labels = PbHQDataManager.getInstance().getHQData_QQ().getDateArrayWithDay(id, market);
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < labels.size(); i++) {
            int distance = PbViewTools.getDaysDruationFromToday(PbSTD.StringToInt(labels.get(i)));
            String date = contractMonths.get(i);
            if (date.length() > 5) {
                result.add(String.format("%s年%s月(%d天)", date.substring(0, 4), date.substring(4), distance));
            } else {
                result.add(String.format("%s(%d天)", date, distance));
            }
        }
        return result;
    }

    /**
     * Shows the picker full width just below anchorView. The window is reused and only its content
     * replaced, and an empty list returns before anything is shown.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setPopWindow(int id, ArrayList<String> popText, View anchorView) {
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pb_hq_qq_popwindow, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        } else {
            popupWindow.setContentView(popView);
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(0)); // 设置背景
        popupWindow.setFocusable(true);
        lvPopItem = (ListView) popView.findViewById(R.id.lv_pop_item);
        if (popItemTexts == null) {
            popItemTexts = new ArrayList<String>();
        }
        popItemTexts.clear();

        if (popText.size() <= 0) {
            return;
        }
        popItemTexts.addAll(popText);
        if (popAdapter == null) {
            popAdapter = new PopContentAdapter(id);
        } else {
            popAdapter.setPopMode(id);
        }
        lvPopItem.setAdapter(popAdapter);
        // Six or more items fix the height at six rows measured from row 0: 80 px rows plus a 1 px
        // divider give 81 × 6 = 486 px; fewer items wrap their content.
        if (popItemTexts.size() >= 6) {
            int height = measureItemHeight(popAdapter, lvPopItem);
            popupWindow.setHeight(height * 6);
        } else {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Returns false, so touches reach the window's own handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        int poppady;

        //获取需要在其下方显示的控件的位置信息
        int[] location = new int[2];
        //获取在屏幕上的绝对坐标
        anchorView.getLocationOnScreen(location);
        poppady = location[1];
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, 0, poppady + anchorView.getHeight());
    }

    /**
     * Measures row 0 without constraints and adds one divider height.
     */
    private int measureItemHeight(BaseAdapter adapter, ListView list) {
        View item = adapter.getView(0, null, list);
        item.measure(0, 0);
        int result = item.getMeasuredHeight() + list.getDividerHeight();
        return result;
    }

    /**
     * Applies a picker choice, then rebuilds the T board through refreshTQuotes and closes the
     * picker.
     */
    public void SetItemClick(int position, int popType) {
        switch (popType) {
            case POP_TYPE_BIAODI:
                biaodiIndex = position;
                currentContractId = biaodiList.get(biaodiIndex).ContractID;
                currentMarketId = biaodiList.get(biaodiIndex).MarketID;
                PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(currentRecord, currentMarketId,
                        currentContractId, false);
                tvBiaodiName.setText(biaodiList.get(biaodiIndex).ContractName);
                tvLandBiaodiName.setText(biaodiList.get(biaodiIndex).ContractName);
                updateBiaodiQuote();
                contractMonths = getContractMonths(currentContractId, currentMarketId);
                if (!contractMonths.isEmpty()) {
                    monthValue = PbSTD.StringToInt(contractMonths.get(0));
                    monthIndex = 0;
                    String newStr = PbSTD.IntToString(monthValue);
                    if (newStr.length() >= 2) {
                        newStr = newStr.substring(newStr.length() - 2);
                    }
                    tvMonth.setText(String.format("%d月", PbSTD.StringToInt(newStr)));
                }
                break;
            // A month pick stores both its index and its parsed value; the label uses the string's
            // last two characters, as updateTitleTexts does.
            case POP_TYPE_MONTH:
                monthIndex = position;
                monthValue = PbSTD.StringToInt(contractMonths.get(position));
                String newStr = contractMonths.get(position);
                if (newStr.length() >= 2) {
                    newStr = newStr.substring(newStr.length() - 2);
                }
                tvMonth.setText(String.format("%d月", PbSTD.StringToInt(newStr)));
                break;
            default:
                break;
        }
        refreshTQuotes();

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The quote-type bar cycles the mode. The underlying bars open the underlying picker below the
     * header when it is visible, otherwise below the landscape bar; the month controls open the
     * month picker below the red-green bar.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.baojia_layout) {
            cycleViewType();
            refreshViewType();
        } else if (id == R.id.ll_biaodi || id == R.id.ll_land_biaodi) {
            if (llHeader.getVisibility() == View.VISIBLE) {
                setPopWindow(POP_TYPE_BIAODI, biaodiNameList, llHeader);
            } else {
                setPopWindow(POP_TYPE_BIAODI, biaodiNameList, llBiaodiLandscapeBottom);
            }
        } else if (id == R.id.month_layout || id == R.id.tv_toffer_xq_price) {
            // Reloaded before the labels are built, because getMonthLabels reads contractMonths by
            // index.
            contractMonths = getContractMonths(currentContractId, currentMarketId);
            setPopWindow(POP_TYPE_MONTH, getMonthLabels(currentContractId, currentMarketId),
                    llRedGreenLayout);
        }
    }

    private void refreshViewType() {
        switchViewType(viewType);
    }

    /**
     * Applies a mode to the layout. The hot list forces portrait, hides the T board, builds the
     * sortable header and loads and subscribes hot contracts; the T board shows both sides and
     * resets horizontal scroll; the single-side modes hide the other side's header cells.
     */
    public void switchViewType(ViewType viewType) {
        this.viewType = viewType;
        if (this.viewType == ViewType.QIQUAN_OFFER_TYPE_RECHAOHEYUE) {
            // 热抄合约
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            tvBaojiaLeixing.setText(PbMobileApplication.getInstance().getResources().getString(R.string.IDS_ReChaoHeYue));
            this.viewType = ViewType.QIQUAN_OFFER_TYPE_RECHAOHEYUE;
            llBiaodi.setVisibility(View.INVISIBLE);
            llBiaodiBottom.setVisibility(View.GONE);
            rlTView.setVisibility(View.INVISIBLE);
            initOptionHeader();
            rechaoLayout.setVisibility(View.VISIBLE);
            loadHotOptions();

            subscribeOptionQuotes();
        } else if (this.viewType == ViewType.QIQUAN_OFFER_TYPE_T) {
            tvBaojiaLeixing.setText(PbMobileApplication.getInstance().getResources().getString(R.string.IDS_TXingBaoJia));
            rechaoLayout.setVisibility(View.GONE);
            this.viewType = ViewType.QIQUAN_OFFER_TYPE_T;

            llBiaodi.setVisibility(View.VISIBLE);
            rlTView.setVisibility(View.VISIBLE);
            llBiaodiBottom.setVisibility(View.VISIBLE);

            tvRengou.setVisibility(View.VISIBLE);
            tvRengu.setVisibility(View.VISIBLE);
            headView00.setVisibility(View.VISIBLE);
            headView10.setVisibility(View.VISIBLE);
            headView01.setVisibility(View.VISIBLE);
            headView11.setVisibility(View.VISIBLE);

            tlistLayout.resetHorizontalScrollViewToDefaultPos();
        } else if (this.viewType == ViewType.QIQUAN_OFFER_TYPE_GOU) {
            tvBaojiaLeixing.setText("认购期权");

            tvRengou.setVisibility(View.VISIBLE);
            tvRengu.setVisibility(View.GONE);
            headView00.setVisibility(View.VISIBLE);
            headView10.setVisibility(View.VISIBLE);
            headView01.setVisibility(View.GONE);
            headView11.setVisibility(View.GONE);

        } else if (this.viewType == ViewType.QIQUAN_OFFER_TYPE_GU) {
            tvBaojiaLeixing.setText("认沽期权");

            tvRengou.setVisibility(View.GONE);
            tvRengu.setVisibility(View.VISIBLE);
            headView00.setVisibility(View.GONE);
            headView10.setVisibility(View.GONE);

            headView01.setVisibility(View.VISIBLE);
            headView11.setVisibility(View.VISIBLE);
        }
        // Every mode ends by refitting column widths and passing the mode on to tlistLayout.
        fitListWidthWhenChangeViewType();
        tlistLayout.switchViewType(this.viewType);
    }

    /**
     * Steps QIQUAN_OFFER_TYPE_GOU to QIQUAN_OFFER_TYPE_GU to QIQUAN_OFFER_TYPE_T and back to
     * QIQUAN_OFFER_TYPE_GOU; the hot-list mode is left unchanged.
     */
    private void cycleViewType() {
        if (viewType == ViewType.QIQUAN_OFFER_TYPE_GOU) {
            viewType = ViewType.QIQUAN_OFFER_TYPE_GU;
        } else if (viewType == ViewType.QIQUAN_OFFER_TYPE_GU) {
            viewType = ViewType.QIQUAN_OFFER_TYPE_T;
        } else if (viewType == ViewType.QIQUAN_OFFER_TYPE_T) {
            viewType = ViewType.QIQUAN_OFFER_TYPE_GOU;
        }
    }

    /**
     * Runs the chosen long-press action on currentCodeInfo after closing the menu.
     */
    @Override
    public void onMenuItemClick(int menuId) {

        if (quickTradeMenu != null && quickTradeMenu.isShowing()) {
            quickTradeMenu.dismiss();
        }
        switch (menuId) {
            case 100:
                // Finds the contract in the self-stock list by contract id, ignoring case, and
                // market, then deletes that entry; success clears isSelfStock.
                if (isSelfStock) {
                    int nCount = PbSelfStockManager.getInstance().getSelfStockNum();
                    int nIdx = -1;
                    for (int i = 0; i < nCount; i++) {
                        PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (info != null && currentCodeInfo.ContractID.equalsIgnoreCase(info.ContractID)
                                && currentCodeInfo.MarketID == info.MarketID) {
                            nIdx = i;
                            break;
                        }
                    }
                    PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(nIdx);
                    if (PbSelfStockManager.getInstance().delSelfStock(mPagerId, mPagerId,
                            "3", info) >= 0) {
                        isSelfStock = false;
                        Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ArrayList<PbCodeInfo> lst = new ArrayList<PbCodeInfo>(1);
                    lst.add(currentCodeInfo);
                    // addSelfStock results: 0 or more means added, -1 already present, -2 over the
                    // limit, each with its own toast.
                    int addResult = PbSelfStockManager.getInstance().addSelfStock(mPagerId, mPagerId,
                            "3", lst);
                    if (addResult >= 0) {
                        isSelfStock = true;
                        Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (addResult == -1) {
                        Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (addResult == -2) {
                        Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 101:
                // A visitor without a token who must register sees the register page instead of
                // the trade dialog.
                if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }
                PbStockRecord buyRecord = new PbStockRecord();
                // Stock-option markets are read from the QQ data, other markets from the general
                // data.
                if (PbDataTools.isStockQiQuan(currentCodeInfo.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().search(buyRecord, currentCodeInfo.MarketID,
                            currentCodeInfo.ContractID);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().search(buyRecord,
                            currentCodeInfo.MarketID, currentCodeInfo.ContractID);
                }
                // The dismiss listener re-registers this page's handler, and scheduleRequest
                // resubscribes the quotes.
                PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                PbQuickTradeManager.getInstance().quickTrade(true, buyRecord, mPagerId);
                scheduleRequest();

                break;
            case 102:
                if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }
                PbStockRecord sellRecord = new PbStockRecord();
                if (PbDataTools.isStockQiQuan(currentCodeInfo.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().search(sellRecord, currentCodeInfo.MarketID,
                            currentCodeInfo.ContractID);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().search(sellRecord,
                            currentCodeInfo.MarketID, currentCodeInfo.ContractID);
                }
                PbQuickTradeManager.getInstance().setDialogOnDismissListener(new reOnDismissListener());
                PbQuickTradeManager.getInstance().quickTrade(false, sellRecord, mPagerId);
                scheduleRequest();
                break;

            default:
                break;
        }
    }

    // 快速交易弹窗关闭后重新注册本页面的行情推送
    class reOnDismissListener implements DialogInterface.OnDismissListener {

        /**
         * Restores page id 801200 and mBaseHandler before registering, since regHandler is given
         * mBaseHandler; with no listener for the page, nothing is registered.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            mPagerId = 801200;
            mBaseHandler = mHandler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener listener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (null != listener) {
                listener.regHandler(mBaseHandler);
            }
        }
    }

    /**
     * The arrows show which way the hot-list header can still scroll: only right from the left
     * edge, only left from the right edge, both from the middle.
     */
    @Override
    public void onScrollToLeftEdge() {
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToRightEdge() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToMiddle() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Rows of the picker pop-up over popItemTexts; popMode decides whether biaodiIndex or
     * monthIndex marks the highlighted row.
     */
    class PopContentAdapter extends BaseAdapter {
        private int selectedTextColor;
        private int textColor;
        private int bgColor;
        private int popMode;

        @Override
        public Object getItem(int arg0) {
            return getTextAt(arg0);
        }

        public PopContentAdapter(int mode) {
            this.popMode = mode;
            loadThemeColors();
        }

        /**
         * Reads the theme colors once; onThemeChanged calls it again on the existing adapter.
         */
        public void loadThemeColors() {
            bgColor = PbThemeManager.getInstance().getColorById("c_4_15");
            selectedTextColor = PbThemeManager.getInstance().getColorById("c_1_1");
            textColor = PbThemeManager.getInstance().getColorById("c_1_6");
        }

        public void setPopMode(int popMode) {
            this.popMode = popMode;
        }

        class ViewHolder {
            RelativeLayout container;
            TextView text;
            View divider;
            ImageView checkIcon;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View result;
            if (convertView == null) {
                holder = new ViewHolder();
                result = View.inflate(mActivity, R.layout.pb_hq_popwindow_item, null);
                holder.container = (RelativeLayout) result.findViewById(R.id.rl_item);
                holder.text = (TextView) result.findViewById(R.id.tv_name);
                holder.checkIcon = (ImageView) result.findViewById(R.id.iv_check);
                holder.divider = result.findViewById(R.id.line_item);
                result.setTag(holder);
            } else {
                result = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            final String text = popItemTexts.get(position);
            holder.text.setText(text);
            if (isAdded()) {
                holder.text.setTextColor(textColor);
            }
            holder.checkIcon.setVisibility(View.VISIBLE);

            // The row whose position equals the current index of the mode gets the selected color.
            switch (popMode) {
                case POP_TYPE_BIAODI:
                    if (position == biaodiIndex) {
                        holder.text.setTextColor(selectedTextColor);
                    } else {
                        holder.text.setTextColor(textColor);
                    }
                    break;
                case POP_TYPE_MONTH:
                    if (position == monthIndex) {
                        holder.text.setTextColor(selectedTextColor);
                    } else {
                        holder.text.setTextColor(textColor);
                    }
                    break;
                default:
                    break;
            }

            holder.container.setBackgroundColor(bgColor);
            // The click is posted to mHandler, so SetItemClick runs after the current touch
            // dispatch, with the row position and mode taken now.
            holder.container.setOnClickListener(v -> mHandler.post(() -> SetItemClick(position, popMode)));
            holder.divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));

            return result;
        }

        public String getTextAt(int position) {
            return popItemTexts.get(position);
        }

        @Override
        public int getCount() {
            return popItemTexts.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Finds which of item2..item19 was clicked by comparing ids and passes its index 0..17 to
     * sortFieldById.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        TextView sortHeadTextViews[] = new TextView[18];

        @Override
        public void onClick(View v) {
            for (int i = 0; i < 18; i++) {
                String itemName = String.format("item%d", i + 2);
                int headItemId = mActivity.getResources().getIdentifier(itemName, "id",
                        mActivity.getPackageName());
                sortHeadTextViews[i] = (TextView) rootView.findViewById(headItemId);
                if (v.getId() == sortHeadTextViews[i].getId()) {
                    sortFieldById(i, sortHeadTextViews[i]);
                    break;
                }
            }
        }

    }

    /**
     * Advances the clicked column through ascending, descending and unsorted, and resets every
     * other column's state and icon. From unsorted, 0 becomes 4 and a fresh list is loaded, then
     * 4>>1=2 sorts ascending; the next click gives 2>>1=1 and sorts descending; the next gives
     * 1>>1=0 and reloads unsorted.
     */
    public void sortFieldById(int fieldIndex, TextView tv) {
        // 重置其它列表头的排序图标
        for (int n = 0; n < sortHeadViews.length; n++) {
            if (fieldIndex != n) {
                fieldSortStates[n] = sortStateNone;
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortHeadViews[n].setCompoundDrawables(null, null, drawable, null);
            } else {
                continue;
            }
        }
        if (fieldSortStates[fieldIndex] == sortStateNone) {
            fieldSortStates[fieldIndex] = sortStateCycle;
            setDrawable(R.drawable.pb_zx_img_xiala, tv);
            loadHotOptions();
            PbLog.i("TAG", "-------无序状态----------");

        }
        // 排序状态依次为升序、降序、无序
        fieldSortStates[fieldIndex] = fieldSortStates[fieldIndex] >> 1;
        if (fieldSortStates[fieldIndex] == sortStateAsc) {
            PbLog.i("TAG", "-------升序状态----------");
            setDrawable(R.drawable.pb_zx_img_zdf, tv);
            sortByField(SORT_ASC, fieldIndex);

        }
        else if (fieldSortStates[fieldIndex] == sortStateDesc) {
            PbLog.i("TAG", "-------降序状态----------");
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, tv);
            sortByField(SORT_DESC, fieldIndex);
        }
        else if (fieldSortStates[fieldIndex] == sortStateNone) {
            PbLog.i("TAG", "-------无序状态----------");
            setDrawable(R.drawable.pb_zx_img_xiala, tv);
            loadHotOptions();
        }
        // Shows hotOptionSource in its new order.
        restoreHotOptions();

    }

    /**
     * Puts the drawable at the right of the text at its minimum size.
     */
    public void setDrawable(int resId, TextView tv) {
        Drawable drawable = getActivity().getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Sorts hotOptionSource in place by column fieldIndex. On every comparison both records are
     * re-read from the QQ, QHQQ or Other data, chosen by market, and the first two also load their
     * underlying, which cases 8 to 17 pass to the field lookup. A record without option data on
     * the left compares equal.
     */
    private void sortByField(final int type, final int fieldIndex) {
        Collections.sort(hotOptionSource, (lhs, rhs) -> {
            PbStockRecord left = new PbStockRecord();
            PbStockRecord leftBiaodi = new PbStockRecord();
            if (lhs.OptionRecord == null) {
                return 0;
            }
            if (PbDataTools.isStockQiQuan(lhs.MarketID)) {
                PbHQDataManager.getInstance().getHQData_QQ()
                        .getData(left, lhs.MarketID, lhs.ContractID, false);
                PbHQDataManager.getInstance().getHQData_QQ()
                        .searchBiaoDi(leftBiaodi, lhs.OptionRecord.StockMarket, lhs.OptionRecord.StockCode);
            } else if (PbDataTools.isStockQHQiQuan(lhs.MarketID, lhs.GroupFlag)) {
                PbHQDataManager.getInstance().getHQData_QHQQ()
                        .getData(left, lhs.MarketID, lhs.ContractID, false);
                PbHQDataManager.getInstance().getHQData_QHQQ()
                        .searchBiaoDi(leftBiaodi, lhs.OptionRecord.StockMarket, lhs.OptionRecord.StockCode);
            } else {
                PbHQDataManager.getInstance().getHQData_Other()
                        .getData(left, lhs.MarketID, lhs.ContractID, false);
            }
            PbStockRecord right = new PbStockRecord();
            PbStockRecord rightBiaodi = new PbStockRecord();
            if (PbDataTools.isStockQiQuan(rhs.MarketID)) {
                PbHQDataManager.getInstance().getHQData_QQ()
                        .getData(right, rhs.MarketID, rhs.ContractID, false);
                PbHQDataManager.getInstance().getHQData_QQ()
                        .searchBiaoDi(rightBiaodi, rhs.OptionRecord.StockMarket, rhs.OptionRecord.StockCode);
            } else if (PbDataTools.isStockQHQiQuan(rhs.MarketID, rhs.GroupFlag)) {
                PbHQDataManager.getInstance().getHQData_QHQQ()
                        .getData(right, rhs.MarketID, rhs.ContractID, false);
                PbHQDataManager.getInstance().getHQData_QHQQ()
                        .searchBiaoDi(rightBiaodi, rhs.OptionRecord.StockMarket, rhs.OptionRecord.StockCode);
            } else {
                PbHQDataManager.getInstance().getHQData_Other()
                        .getData(right, rhs.MarketID, rhs.ContractID, false);
            }

            // Each case parses one field's text to a number and compares; the ascending and
            // descending branches return opposite signs, and equal values return 0.
            switch (fieldIndex) {
                case 0:
                    float leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 5));
                    float rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 5));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 1:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 17));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 17));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 2:
                    // The % sign is stripped before parsing.
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 24).replaceAll("%", ""));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 24).replaceAll("%", ""));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 3:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 72));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 72));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 4:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 73));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 73));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 5:
                    // This field is parsed and compared as a long.
                    long leftPrice2 = PbSTD.StringToLong(PbViewTools.getStringByFieldID(left, 6));
                    long rightPrice2 = PbSTD.StringToLong(PbViewTools.getStringByFieldID(right, 6));
                    if (type == SORT_ASC) {
                        return leftPrice2 > rightPrice2 ? 1 : leftPrice2 == rightPrice2 ? 0 : -1;
                    } else {
                        return leftPrice2 > rightPrice2 ? -1 : leftPrice2 == rightPrice2 ? 0 : 1;
                    }
                case 6:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 305));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 305));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 7:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 306));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 306));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 8:
                    // From case 8 on, the field text is computed with the record's underlying.
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 320, leftBiaodi));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 320, rightBiaodi));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 9:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 319, leftBiaodi));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 319, rightBiaodi));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 10:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 300, leftBiaodi));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 300, rightBiaodi));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 11:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 301, leftBiaodi));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 301, rightBiaodi));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 12:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 304, leftBiaodi));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 304, rightBiaodi));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 13:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 314, leftBiaodi));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 314, rightBiaodi));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 14:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 315, leftBiaodi));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 315, rightBiaodi));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 15:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 317, leftBiaodi));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 317, rightBiaodi));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 16:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 316, leftBiaodi));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 316, rightBiaodi));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                case 17:
                    leftPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(left, 318, leftBiaodi));
                    rightPrice = PbSTD.StringToValue(PbViewTools.getStringByFieldID(right, 318, rightBiaodi));
                    if (type == SORT_ASC) {
                        return leftPrice > rightPrice ? 1 : leftPrice == rightPrice ? 0 : -1;
                    } else {
                        return leftPrice > rightPrice ? -1 : leftPrice == rightPrice ? 0 : 1;
                    }
                default:
                    break;
            }
            return 0;
        });

    }

    /**
     * Watches the system auto-rotate setting and calls onRotationChanged on each change. It keeps
     * the resolver taken at construction, which needs the fragment attached at that moment.
     */
    class RotationObserver extends ContentObserver {
        ContentResolver mResolver;

        public RotationObserver(Handler handler) {
            super(handler);
            mResolver = getContext().getContentResolver();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onRotationChanged();

        }

        public void registerObserver() {
            mResolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void unregisterObserver() {
            mResolver.unregisterContentObserver(this);
        }
    }

    @Deprecated
    private void onRotationChanged() {
    }

    @Deprecated
    public void scrollListToCenter() {
    }

    /**
     * Portrait resets the main layout's margin and restores the mode saved when leaving portrait.
     * Any other orientation saves the current mode and forces the T board.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (null != getContext()
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            FragmentActivity activity = getActivity();
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            View llMain = activity.findViewById(R.id.llayout_main);
            llMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) llMain
                    .getLayoutParams();
            rl.setMargins(0, 0, 0, 0);
            llMain.setLayoutParams(rl);
            // Restores only when a saved mode exists and differs from the current one.
            if (savedViewType != viewType && savedViewType != null) {
                viewType = savedViewType;
                refreshViewType();
            }

        } else {
            savedViewType = viewType;
            viewType = ViewType.QIQUAN_OFFER_TYPE_T;
            refreshViewType();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the mode without redrawing; the next switchViewType call, such as the one posted from
     * onResume, applies it.
     */
    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    /**
     * In the T mode the middle column has width 0 and weight 1 against 2 on each side, so free
     * width splits 2:1:2, for example 420/210/420 of 1050 px. In QIQUAN_OFFER_TYPE_GOU the middle
     * header cells lose their weight and get the fixed centerWidth.
     */
    public void fitListWidthWhenChangeViewType() {

        LinearLayout.LayoutParams paramLeftItem = (LinearLayout.LayoutParams) hscrollLeftContainer.getLayoutParams();
        LinearLayout.LayoutParams paramLeftHead = (LinearLayout.LayoutParams) hscrollLeftHead.getLayoutParams();
        LinearLayout.LayoutParams paramLeft = (LinearLayout.LayoutParams) tvRengou.getLayoutParams();

        LinearLayout.LayoutParams paramCenterItem = (LinearLayout.LayoutParams) hscrollCenterContainer.getLayoutParams();
        LinearLayout.LayoutParams paramCenter = (LinearLayout.LayoutParams) tvXqPrice.getLayoutParams();
        LinearLayout.LayoutParams paramCenter2 = (LinearLayout.LayoutParams) monthLayout.getLayoutParams();

        LinearLayout.LayoutParams paramRightItem = (LinearLayout.LayoutParams) hscrollRightContainer.getLayoutParams();
        LinearLayout.LayoutParams paramRightHead = (LinearLayout.LayoutParams) hscrollRightHead.getLayoutParams();
        LinearLayout.LayoutParams paramRight = (LinearLayout.LayoutParams) tvRengu.getLayoutParams();
        if (viewType == ViewType.QIQUAN_OFFER_TYPE_T) {

            paramCenterItem.width = 0;
            paramCenter.width = 0;
            paramCenter2.width = 0;

            paramLeftItem.weight = 2;
            paramLeftHead.weight = 2;
            paramLeft.weight = 2;
            paramCenterItem.weight = 1;
            paramCenter.weight = 1;
            paramCenter2.weight = 1;
            paramRightItem.weight = 2;
            paramRightHead.weight = 2;
            paramRight.weight = 2;

            hscrollLeftContainer.setLayoutParams(paramLeftItem);
            hscrollLeftHead.setLayoutParams(paramLeftHead);
            tvRengou.setLayoutParams(paramLeft);
            hscrollRightContainer.setLayoutParams(paramRightItem);
            hscrollRightHead.setLayoutParams(paramRightHead);
            tvRengu.setLayoutParams(paramRight);
            hscrollCenterContainer.setLayoutParams(paramCenterItem);
            tvXqPrice.setLayoutParams(paramCenter);
            monthLayout.setLayoutParams(paramCenter2);
            tvXqPrice.setLayoutParams(paramCenter);
            monthLayout.setLayoutParams(paramCenter2);
        } else if (viewType == ViewType.QIQUAN_OFFER_TYPE_GOU) {
            paramCenterItem.weight = 0;
            paramCenter.weight = 0;
            paramCenter2.weight = 0;
            paramCenter.width = centerWidth;
            paramCenter2.width = centerWidth;
            tvXqPrice.setLayoutParams(paramCenter);
            monthLayout.setLayoutParams(paramCenter2);
        }
        // In every mode the middle list container ends with width centerWidth.
        paramCenterItem.width = centerWidth;
        hscrollCenterContainer.setLayoutParams(paramCenterItem);
    }

    /**
     * Reapplies every theme color and redraws all adapters.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        initBaseViewColors();
        applyThemeColors();
        applyOptionHeaderColors();
        applyDividers(mListViewLeft, listViewCenter, mListViewRight, chicangListLeft, chicangListRight);
        offerAdapterLeft.notifyDataSetChanged();
        middleAdapter.notifyDataSetChanged();
        offerAdapterRight.notifyDataSetChanged();
        if (ccAdapterLeft != null) {
            ccAdapterLeft.notifyDataSetChanged();
        }
        if (ccAdapterRight != null) {
            ccAdapterRight.notifyDataSetChanged();
        }
        if (refreshView != null) {
            refreshView.onThemeChanged();
        }
        if (null != optionListView) {
            // The hot-list adapter and the quick-trade menu are rebuilt rather than only notified.
            initOptionAdapter();
            optionListView.initPullViewColors();
        }
        initQuickTradeMenu();

        if (popAdapter != null) {
            popAdapter.loadThemeColors();
        }

    }

    /**
     * True only when the auto-rotate setting reads 1; a missing setting counts as 0 and gives
     * false.
     */
    public boolean isScreenAutoRotate(Context context) {
        boolean result = false;
        int retVal = 0;
        try {
            retVal = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (retVal == 1) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
