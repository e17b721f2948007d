/*
 * Shows the detail page for one option contract: a chart area, a five-level quote and deal panel,
 * and buy, sell and trade buttons. The chart switches, by viewType, between a gain/loss analysis,
 * single-day and multi-day trend lines, option day/week/month and minute K-lines, and the
 * underlying's day K-line. updateView and changeViewType send quote requests through PbHQService
 * and keep each request code in a slot of mRequestCode. onDataAllReturn matches a reply by slot
 * and function id, parses it into lists shared through PbGlobalData, and redraws. onDataPush then
 * folds each live quote into the same lists (trend points, deals, the newest K-line bar) for the
 * current viewType. updateStockData must give the fragment its contract before updateView sends
 * anything, and minute K-lines join history bars with bars built from today's trend, tracked by
 * klineDataFlags.
 */
package com.galrero.pbmobile.stockdetail.option;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbOptionBaseDataCheck;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbGainLossView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbOnCallBackListener;
import com.galrero.pbmobile.customui.hqmenu.PbBaseMenuViewHolder;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderGPQQ;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.common.inter.PbHqDetailFragmentInter;
import com.galrero.pbmobile.stockdetail.common.inter.PbOnStockDetailFragmentListener;
import com.galrero.pbmobile.stockdetail.common.kline.PbKLineFrame;
import com.galrero.pbmobile.stockdetail.common.kline.PbWuDangSwitchButton;
import com.galrero.pbmobile.stockdetail.common.trendline.PbTrendLineFrame;
import com.galrero.pbmobile.stockdetail.common.utils.PbAnimateUtils;
import com.galrero.pbmobile.stockdetail.common.wudang.PbWudangFrame;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权页面
 */
public class PbQiQuanDetailFragment extends PbBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        PbOnCallBackListener, PbOnDrawerListener, ReferenceHandlerInterface, PbHqDetailFragmentInter.PbHqDetailPopShowInter, PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {
    protected static final int REFRESH_UI = -1;
    private static final String LOG_TAG = "PbQiQuanDetailFragment";
    //K线数据加载标志
    private static final int FLAG_KLINE_LOADED = 0x0001;
    /**
     * Two separate bits ORed into klineDataFlags. The K-line bit is set when a history reply
     * arrives, and the trend bit when today's trend reply has been turned into bars.
     * FLAG_ALL_LOADED is 0x0001 + 0x0010 = 0x0011, and because the bits do not overlap the sum
     * equals their OR.
     */
    private static final int FLAG_TREND_LOADED = 0x0010;
    private static final int FLAG_ALL_LOADED = FLAG_KLINE_LOADED + FLAG_TREND_LOADED;
    /**
     * Largest number of deals the more-detail dialog is asked to show or refresh from dealRecords.
     */
    private static final int MAX_DEAL_COUNT = 2000;
    /**
     * Request codes by slot: 0 option trend today, 1 subscription, 2 K-line history (option or
     * underlying), 3 ticks, 4 underlying trend today and also older-K-line paging, 5 option
     * multi-day trend, 6 underlying multi-day trend. Slot 4 replies are told apart by function id,
     * 11 for trend and 13 for history.
     */
    public int[] mRequestCode;
    public RadioGroup mRgTrendKline;
    /**
     * Reset to 0 by requestKLineHistory. A minute view only pushes live quotes into its bars once
     * this equals FLAG_ALL_LOADED, so history and today's bars both exist before any bar is
     * patched.
     */
    private int klineDataFlags = 0;
    /**
     * Number of bars built from today's trend for the current minute view. The push handlers
     * compare a quote's bar index with it: an index of count − 1 updates the last bar, and a
     * larger index appends bars.
     */
    private int klineAddedCount = 0;
    /**
     * Contract shown by the page; callers fill it through updateStockData and each push copies
     * fresh quote data into it.
     */
    private PbStockRecord optionStock;
    /**
     * The option's underlying, looked up from the option's OptionRecord market and code.
     */
    private PbStockRecord underlyingStock;
    private PbGainLossView gainLossView;
    private PbTrendLineFrame trendLineFrame;
    private PbKLineFrame kLineFrame;
    /**
     * Created the first time the deal panel's more-detail link is used, then reused; while it
     * shows, pushes refresh it instead of the short deal list.
     */
    private PbQQMoreDetailDialog moreDetailDialog;
    /**
     * The chart frame's layout; its measured height sizes the gain/loss view.
     */
    private View chartContainer;
    //trend param
    private ArrayList<PbTrendRecord> trendRecords;  //分时走势数据
    /**
     * Day's total volume at the last applied push, for the option and the underlying. A push whose
     * total equals it carries no new deal and is skipped, and the trend replies seed these values.
     */
    private double optionTLineVolume, stockTLineVolume;
    /**
     * Today's trend with the first point folded into the second. The bar builders read it from
     * index 1 onward, so index 0 is never turned into a bar on its own.
     */
    private ArrayList<PbTrendRecord> latestTrendRecords; //用于合成分钟K线的分时数据
    /**
     * Option trend days with today at index 0 and older days after it, as addTrendDaysDataToCache
     * keeps them. setDrawData copies the leading days into optionFiveDaysTrend.
     */
    private ArrayList<ArrayList<PbTrendRecord>> optionDaysTrendCache;
    /**
     * The option days the trend frame is given to draw. The list is shared through PbGlobalData,
     * so clearing it here also clears it for any other reader of that list.
     */
    private ArrayList<ArrayList<PbTrendRecord>> optionFiveDaysTrend;
    /**
     * Underlying days paired one-to-one with optionFiveDaysTrend by getArrayInRange; a missing day
     * is an empty list.
     */
    private ArrayList<ArrayList<PbTrendRecord>> stockFiveDaysTrend;
    /**
     * Underlying trend days, filled by the single-day and multi-day underlying replies and
     * searched by first-record date in getArrayInRange.
     */
    private ArrayList<ArrayList<PbTrendRecord>> stockDaysTrendCache;
    //detail param
    private ArrayList<PbCJListData> dealList;
    /**
     * Raw deal records from the tick reply, extended by pushes; the short list and the dialog are
     * both built from it.
     */
    private ArrayList<PbDealRecord> dealRecords;
    //kline param
    private ArrayList<PbKLineRecord> dayKLines;  //由当日分时合成的K线
    private ArrayList<PbKLineRecord> weekKLines;
    private ArrayList<PbKLineRecord> monthKLines;
    /**
     * History bars from the latest history reply. Day and underlying K-lines draw from it
     * directly, 1/5/60-minute views append today's bars to it, and the custom minute views merge
     * it into customMinKLines.
     */
    private ArrayList<PbKLineRecord> minKLines;
    /**
     * Bars at the custom minute periods (3, 10, 15, 30, 120 and 240 minutes, per mergeMinKLines
     * and aggregateTrendToKLine) that the custom minute views draw.
     */
    private ArrayList<PbKLineRecord> customMinKLines; //自定义k线数据
    private PbGlobalData globalData = null;
    private BroadcastReceiver nameTableReceiver;
    /**
     * Page ids passed with every quote request and the subscription, so replies and pushes come
     * back to this page.
     */
    private int hqPagerId, hqSubPagerId;
    private PbModuleObject hqModule, selfStockModule;
    private View rootView;
    private Button buyButton;
    private Button sellButton;
    private Button tradeButton;
    private ViewFlipper chartFlipper;
    /**
     * oneMinuteRadio's text shows the minute cycle picked in the popup, and is set back to 分钟 when
     * another tab is checked.
     */
    private RadioButton oneMinuteRadio, biaoDiRadio;
    private PbOptionBaseDataCheck baseDataCheck;
    /**
     * False from the moment ticks are requested until the tick reply lands, so a push cannot
     * append deals to a list that is about to be replaced.
     */
    private boolean dealDataReady;
    /**
     * Height of the title text rows, added into computeChartHeight.
     */
    private double textViewsHeight;
    private PbQQTitleView titleView;
    private PbWudangFrame wuDangFrame;
    private PbWuDangSwitchButton wuDangSwitchButton;
    private PbMoreKLinePopWindow klinePopWindow;
    private PbKLinePopWindowAdapter klinePopAdapter;
    private PbBaseMenuViewHolder drawerMenuHolder;
    private PbOnStockDetailFragmentListener stockDetailListener;
    /**
     * Parallel arrays: the popup row index picks a label and the viewType it opens. For example,
     * row 2 shows 5分钟 and opens viewType 8.
     */
    String[] cycleLabels = {"1分钟", "3分钟", "5分钟", "10分钟", "15分钟", "30分钟", "60分钟", "120分钟"};
    int[] cycleCodes = {6, 7, 8, 15, 9, 10, 11, 12};
    //视图类型: 1盈亏分析 2分时 3日K 4周K 5月K 14标的日K 20/21多日分时 6~13、15分钟K线
    private int viewType = 1;
    /**
     * Default deal count. dealFilterCount starts one below it, at 19, and initPageSize then
     * replaces it with a count that fits the screen.
     */
    int dealDisplayCount = 20;
    int dealFilterCount = dealDisplayCount - 1;
    /**
     * Handles a pick in the minute-cycle popup. When the chart shows a trend view or the gain/loss
     * view, forceChange is true so the flipper switches to the K-line frame; from a K-line view
     * the same frame stays and only its cycle and data change.
     */
    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            oneMinuteRadio.setText(cycleLabels[position]);
            if (viewType == 2 ||
                    viewType == 20 ||
                    viewType == 21 ||
                    viewType == 1) {
                changeViewType(cycleCodes[position], true);
            } else {
                changeViewType(cycleCodes[position], false);
            }
        }
    };
    /**
     * False while an older-bars paging request is outstanding; the slot 4 history reply sets it
     * back, so scrolling cannot stack duplicate requests.
     */
    private boolean canRequestMoreKLine = true;
    /**
     * Set when a multi-day reply says no earlier days exist; pinch gestures then only show a
     * toast, until clearDetailScreen resets it.
     */
    private boolean noMoreTrendData = false;//没有更多分时数据
    /**
     * User setting for drawing the underlying's trend. When it is false, setDrawData does not wait
     * for underlying days.
     */
    private boolean showBdTrend;
    /**
     * Days drawn last time; setDrawData compares it with the new count to show or hide the trend
     * text rows only when the count moves between 1 and more.
     */
    private int drawDays = 1;

    /**
     * Ready flags for the multi-day trend requests. Each is cleared when its request is sent with
     * a positive code and set when its reply comes, and setDrawData draws only when both are true.
     */
    boolean optionDaysReady = false;
    boolean stockDaysReady = true;

    /**
     * Dispatches every reply by request code and function id. Function 6021 is an order result, 11
     * a trend, 13 K-line history and 12 ticks. Each branch parses into the shared lists, then
     * redraws whatever view is current, so a reply that lands after the user switched views is
     * shaped by the new viewType.
     */
    @Override
    public void onDataAllReturn(int pagerId, int requestCode, int functionId, long errorcode, int index, JSONObject jsonObjRoot) {
        //FunctionID= 6021 委托
        if (jsonObjRoot != null && !jsonObjRoot.isEmpty() && functionId == 6021) {
            // Only order replies that PbQuickTradeManager registered are handled; removing the
            // entry means a repeated reply with the same code is ignored.
            if (PbQuickTradeManager.getInstance().containsReq(requestCode)) {
                PbRequestItem item = PbQuickTradeManager.getInstance().removeReq(requestCode);
                if (item == null) {
                    return;
                }
                String LoginType = item.mLoginType;
                // A negative error code shows field 2 of the reply as the message in a dialog that
                // can only be closed with its button.
                if (errorcode < 0) {
                    String errormessage = jsonObjRoot.getAsString("2");
                    new PbAlertDialog(mActivity).builder().setTitle("委托").setMsg(errormessage)
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                } else {
                    // On success the entrust number is read from field 65 of the first data row;
                    // with no rows it stays empty. The number goes to the auto-cancel queue with
                    // time 0 and the order's login type.
                    JSONArray jArray = (JSONArray) jsonObjRoot.get("data");
                    JSONObject jsonObj;
                    String weituohao = "";
                    if (jArray != null && jArray.size() > 0) {
                        jsonObj = (JSONObject) jArray.get(0);
                        if (jsonObj != null) {
                            weituohao = jsonObj.getAsString("65");
                        }
                    }
                    Toast toast = Toast.makeText(mActivity, "委托已发送", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    PbEntrustNum entity = new PbEntrustNum();
                    entity.wtbh = weituohao;
                    entity.time = 0;
                    entity.loginType = LoginType;
                    PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId).emmitToCancelQueue(entity);
                }
            }
        }

        // Reply to requestTrendData: today's full option trend, which replaces trendRecords and
        // feeds the bar builders.
        if (mRequestCode[0] == requestCode && functionId == 11) {
            if (jsonObjRoot == null) {
                return;
            }
            ArrayList<PbTrendRecord> array = PbHQDataManager.getInstance().parseHQTrendData(jsonObjRoot, optionStock);
            if (array != null) {
                trendRecords.clear();
                trendRecords.addAll(array);
                // The reply holds the day's deals so far; a push adds only a deal after them.
                optionTLineVolume = PbContractDetailUtil.getTrendVolume(array);

                // latestTrendRecords gets the same record objects as trendRecords, so the second
                // point is copied before it is changed. Without the copy, merging would also alter
                // the drawn trend.
                latestTrendRecords.clear();
                latestTrendRecords.addAll(array);
                //将首个分时点并入第二个点
                if (latestTrendRecords.size() > 1) {
                    // Builders skip index 0, so its volume and amount are added into the second
                    // point rather than lost. For example, first-point volume 30 and second-point
                    // volume 10 give a second point of 40; open, high and low come from the
                    // original first trend only when they are positive.
                    PbTrendRecord iTrend0 = latestTrendRecords.get(0);
                    PbTrendRecord iTrend1 = new PbTrendRecord();
                    iTrend1.Copy(latestTrendRecords.get(1));
                    PbTrendRecord originalTrend = PbHQDataManager.getInstance().getOriginalFirstTrend();
                    if (originalTrend != null) {
                        if (originalTrend.open > 0)
                            iTrend1.open = originalTrend.open;
                        if (originalTrend.high > 0)
                            iTrend1.high = Math.max(originalTrend.high, latestTrendRecords.get(1).high);
                        if (originalTrend.low > 0)
                            iTrend1.low = Math.min(originalTrend.low, latestTrendRecords.get(1).low);
                    }
                    iTrend1.volume = (long) (iTrend0.volume + iTrend1.volume);
                    iTrend1.amount = (long) (iTrend0.amount + iTrend1.amount);

                    latestTrendRecords.set(1, iTrend1);
                }
            }

            // The trend views differ in what today's reply replaces. View 2 just redraws. View 20
            // restarts its day list with today and asks for four earlier days. View 21 swaps a
            // fresh copy of today into index 0 of both the draw list and the cache.
            if (viewType == 2) {
                trendLineFrame.updateData(optionStock, underlyingStock);
                trendLineFrame.updateAllView();
            } else if (viewType == 20) {
                // Today goes in as a separate list, so later pushes that change trendRecords do
                // not silently change the drawn day until the next swap.
                optionFiveDaysTrend.clear();
                ArrayList<PbTrendRecord> todayTrend = new ArrayList<PbTrendRecord>(trendRecords.size());
                todayTrend.addAll(trendRecords);

                optionFiveDaysTrend.add(todayTrend);
                //请求后4天的分时数据
                requestOptionTrendDays(4);

                trendLineFrame.updateData(optionStock, underlyingStock);
                trendLineFrame.updateAllView();
            } else if (viewType == 21) {
                // A snapshot of today replaces index 0, or fills the list if it is empty, so older
                // cached days keep their positions.
                ArrayList<PbTrendRecord> todayTrend = new ArrayList<PbTrendRecord>(trendRecords);
                if (optionFiveDaysTrend.size() > 0) {
                    optionFiveDaysTrend.remove(0);
                }
                optionFiveDaysTrend.add(0, todayTrend);
                if (optionDaysTrendCache.size() > 0) {
                    optionDaysTrendCache.remove(0);
                }
                optionDaysTrendCache.add(0, todayTrend);

                trendLineFrame.updateAllView();
            } else {
                /*********************** K线切换 ***********************/
                if (viewType == 6) {
                    // Minute K-lines: the 1, 5 and 60-minute views append bars built from today's
                    // trend straight onto the history bars. The other minute views build today's
                    // bars at their own period, then regroup history in mergeMinKLines. Views 7,
                    // 15, 9, 10, 12 and 13 use 3, 10, 15, 30, 120 and 240 trend points per bar,
                    // and regroup history bars 3, 2, 3, 6, 2 and 4 at a time.
                    buildOneMinKLines();
                    klineDataFlags |= FLAG_TREND_LOADED;
                } else if (viewType == 8) {
                    build5MinKLines();
                    klineDataFlags |= FLAG_TREND_LOADED;
                } else if (viewType == 11) {
                    build60MinKLines();
                    klineDataFlags |= FLAG_TREND_LOADED;
                } else if (viewType == 7) {
                    aggregateTrendToKLine(3);
                    mergeMinKLines(8);
                    klineDataFlags |= FLAG_TREND_LOADED;
                } else if (viewType == 15) {
                    aggregateTrendToKLine(10);
                    mergeMinKLines(12);
                    klineDataFlags |= FLAG_TREND_LOADED;
                } else if (viewType == 9) {
                    aggregateTrendToKLine(15);
                    mergeMinKLines(6);
                    klineDataFlags |= FLAG_TREND_LOADED;
                } else if (viewType == 10) {
                    aggregateTrendToKLine(30);
                    mergeMinKLines(9);
                    klineDataFlags |= FLAG_TREND_LOADED;
                } else if (viewType == 12) {
                    aggregateTrendToKLine(120);
                    mergeMinKLines(11);
                    klineDataFlags |= FLAG_TREND_LOADED;
                } else if (viewType == 13) {
                    aggregateTrendToKLine(240);
                    mergeMinKLines(10);
                    klineDataFlags |= FLAG_TREND_LOADED;
                }
                // The frame's paging parameters are reset without clearing, then it is given the
                // contract and all data is redrawn once today's bars exist.
                if (kLineFrame != null) {
                    kLineFrame.resetKLineParam(false);
                    kLineFrame.updateData(optionStock);
                    kLineFrame.updateAllData();
                }
            }
            /*********************** K线切换 ***********************/
        } else if (mRequestCode[5] == requestCode && functionId == 11) {
            if (jsonObjRoot == null) {
                return;
            }
            // View 20 appends each returned day in order and keeps asking until it holds 5 days.
            // An empty reply still adds an empty day, so the count moves forward and the loop
            // ends.
            if (viewType == 20) {
                ArrayList<PbTrendRecord> array = null;
                array = PbHQDataManager.getInstance().parseHQTrendData(jsonObjRoot, optionStock);
                ArrayList<PbTrendRecord> trendDay;
                if (array == null) {
                    trendDay = new ArrayList<>();
                } else {
                    trendDay = array;
                }
                optionFiveDaysTrend.add(trendDay);
                //请求第5天
                if (optionFiveDaysTrend.size() < 5) {
                    requestOptionTrendDays(5);
                }
                trendLineFrame.updateData(optionStock, underlyingStock);
                trendLineFrame.updateAllView();
            } else if (viewType == 21) {
                // View 21 marks the option side ready even when the reply is empty. The toast
                // shows only when the server reports that no earlier days exist.
                optionDaysReady = true;
                ArrayList<PbTrendRecord> array = PbHQDataManager.getInstance().parseHQTrendData(jsonObjRoot, optionStock);
                if (array == null) {
                    if (PbHQDataManager.getInstance().bNoMoreDateTrend(jsonObjRoot)) {
                        noMoreTrendData = true;
                        Toast.makeText(trendLineFrame.getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // The day's date is field 20 of the first Data row; addTrendDaysDataToCache
                // rejects a 0 date when the cache already holds days.
                JSONArray arr = (JSONArray) jsonObjRoot.get("Data");
                if (arr == null) {
                    PbLog.e("error! jArray is nil!");
                    return;
                }
                JSONObject jsonObj = (JSONObject) arr.get(0);
                int date = PbSTD.StringToInt(jsonObj.getAsString("20"));
                addTrendDaysDataToCache(optionDaysTrendCache, array, date);
                PbLog.d("==> option trend returned:" + date);
                // Redraws with as many days as the frame currently wants; drawing waits inside
                // setDrawData until both sides are ready.
                setDrawData(trendLineFrame.getDaysDraw());
            }
        }
        //以下是k线调用的请求
        else if (mRequestCode[2] == requestCode && functionId == 13) {
            if (jsonObjRoot == null) {
                return;
            }
            // A reply that arrives after the user moved to a trend or gain/loss view is ignored.
            if (viewType == 2 || viewType == 1 || viewType == 20) {
                return;
            }
            PbLog.e("PbQiQuanDetailFragment", "mViewType" + viewType);
            // Every history reply refills minKLines, week and month views included; week and month
            // then also copy it into their own lists.
            ArrayList<PbKLineRecord> kArray = PbHQDataManager.getInstance().parseHQKLineData(jsonObjRoot);
            if (kArray != null) {
                minKLines.clear();
                minKLines.addAll(kArray);
            }
            klineDataFlags |= FLAG_KLINE_LOADED;
            // Views 6, 8 and 11 and the custom minute views now request today's trend; its reply
            // builds today's bars, sets the trend bit and redraws. Day, week, month and underlying
            // views instead add today's bar from the current quote.
            if (viewType == 6) {
                requestTrendData();
            } else if (viewType == 8) {
                requestTrendData();
            } else if (viewType == 11) {
                requestTrendData();
            } else if (viewType == 14) {
                setOptionDataForKLine(underlyingStock, true, minKLines);
            } else if (viewType == 3) {
                setOptionDataForKLine(optionStock, true, minKLines);
            } else if (viewType == 4) {
                if (kArray != null) {
                    weekKLines.clear();
                    weekKLines.addAll(kArray);
                }
                setOptionDataForWeekKLine(optionStock, true, weekKLines);
            } else if (viewType == 5) {
                if (kArray != null) {
                    monthKLines.clear();
                    monthKLines.addAll(kArray);
                }
                setOptionDataForMonthKLine(optionStock, true, monthKLines);
            } else if (viewType == 7 ||
                    viewType == 15 ||
                    viewType == 9 ||
                    viewType == 10 ||
                    viewType == 12 ||
                    viewType == 13) {
                requestTrendData();
            }
            // The K-line frame is drawn here only once history and trend are both in, or for views
            // that need no trend. The flags were zeroed when history was requested, so a minute
            // view's first draw comes from the trend reply instead.
            if (((klineDataFlags & FLAG_ALL_LOADED) == FLAG_ALL_LOADED) ||
                    viewType == 3 ||
                    viewType == 4 ||
                    viewType == 5 ||
                    viewType == 14) {
                if (kLineFrame != null) {
                    if (viewType == 14) {
                        kLineFrame.resetKLineParam(false);
                        kLineFrame.updateData(underlyingStock);
                        kLineFrame.updateAllData();
                    } else {
                        kLineFrame.resetKLineParam(false);
                        kLineFrame.updateData(optionStock);
                        kLineFrame.updateAllData();
                    }
                }
            }
        } else if (mRequestCode[3] == requestCode && functionId == 12) {
            if (jsonObjRoot == null) {
                return;
            }
            dealDataReady = true;
            ArrayList<PbDealRecord> kArray = PbHQDataManager.getInstance().parseHQDetailData(jsonObjRoot);
            dealRecords.clear();
            dealRecords.addAll(kArray);
            ArrayList<PbCJListData> deals = PbHQDataManager.getInstance().getFilterDealList(optionStock, dealRecords, dealFilterCount);
            if (deals != null) {
                dealList.clear();
                dealList.addAll(deals);
            }
            //更新五档成交明细
            updateWuDang();
        } else if (mRequestCode[4] == requestCode && functionId == 11) {
            ArrayList<PbTrendRecord> array = PbHQDataManager.getInstance().parseHQTrendData(jsonObjRoot, underlyingStock);
            if (viewType == 2 || viewType == 21) {
                if (array != null) {
                    stockDaysTrendCache.clear();
                    stockDaysTrendCache.add(array);
                    stockTLineVolume = PbContractDetailUtil.getTrendVolume(array);

                    stockFiveDaysTrend.clear();
                    stockFiveDaysTrend.add(array);
                }
                trendLineFrame.updateAllView();
            }
        } else if (mRequestCode[6] == requestCode && functionId == 11) {
            // Marked ready before the null check, so an empty reply does not leave setDrawData
            // waiting on the underlying side.
            stockDaysReady = true;
            if (jsonObjRoot == null) {
                return;
            }
            ArrayList<PbTrendRecord> array = null;
            array = PbHQDataManager.getInstance().parseHQTrendData(jsonObjRoot, underlyingStock);
            JSONArray arr = (JSONArray) jsonObjRoot.get("Data");
            if (arr == null) {
                PbLog.e("error! jArray is nil!");
                return;
            }
            JSONObject jsonObj = (JSONObject) arr.get(0);
            // Field 20 of the first Data row dates the day; the day is then inserted in order into
            // the underlying cache.
            int date = PbSTD.StringToInt(jsonObj.getAsString("20"));//获取当前数据的时间
            PbLog.d("==> stock trend returned:" + date);
            addTrendDaysDataToCache(stockDaysTrendCache, array, date);
            setDrawData(trendLineFrame.getDaysDraw());

        } else if (mRequestCode[4] == requestCode && functionId == 13) {
            if (jsonObjRoot == null) {
                return;
            }
            if (viewType == 2) {
                return;
            }
            ArrayList<PbKLineRecord> kArray = null;
            kArray = PbHQDataManager.getInstance().parseHQKLineData(jsonObjRoot);
            mergeHistoryKLine(kArray);  //合并数据,更新K线图

            if (kLineFrame != null) {
                kLineFrame.updateAllData();
                kLineFrame.setCanRequestMoreKLineData(false);
                canRequestMoreKLine = true;
            }
        }
    }

    /**
     * Applies a live push. Id 17 reloads everything through updateView, id 56005 is handed to the
     * activity as a popup, and only page 90000 goes further. The option's quote is read from the
     * option cache; if it changed, the deal, trend or bar lists of the current view are patched.
     * The underlying is handled the same way after that.
     */
    @Override
    public void onDataPush(int pagerId, int subPagerId, int receiveId, long errorCode, int index, JSONObject jsonObjRoot) {
        if (receiveId == 17) {
            updateView();
            return;
        }
        if (receiveId == 56005) {
            ((PbBaseActivity) mActivity).processPopWindow(jsonObjRoot, index);
            return;
        }
        if (pagerId != 90000)
            return;
        //update Options
        PbStockRecord iOptionStock = new PbStockRecord();
        boolean updateOptionData = false;
        boolean modified = PbHQDataManager.getInstance().getHQData_QQ()
                .getData(iOptionStock, optionStock.MarketID, optionStock.ContractID, false);

        if (modified) {
            updateOptionData = true;
            optionStock.copyData(iOptionStock);
            if (stockDetailListener != null) {
                stockDetailListener.updateStockData(optionStock);
            }

            // Deals are extended before the views redraw, so the panel and dialog below see the
            // new deal.
            setOptionDataForDeal(iOptionStock, true);

            // The gain/loss view is resized to the chart's current measured height before new data
            // goes in, since the height can differ from when it was built.
            if (viewType == 1) {
                if (gainLossView != null) {
                    gainLossView.updateHeight(chartContainer.getMeasuredHeight());
                    gainLossView.updateData(optionStock, underlyingStock);
                }
            } else if (viewType == 2) {
                if (trendLineFrame != null) {
                    setOptionDataForTLine(iOptionStock, true);
                    setOptionDataForTDetail(iOptionStock, true);
                    trendLineFrame.updateData(optionStock, underlyingStock);
                    trendLineFrame.updateAllView();
                }
            } else if (viewType == 21) {
                // View 21 adds the push to today's points, then puts a snapshot of today at index
                // 0 of both the draw list and the cache, as the trend reply does.
                setOptionDataForTLine(iOptionStock, true);
                if (trendLineFrame != null) {
                    if (optionFiveDaysTrend != null) {
                        ArrayList<PbTrendRecord> todayTrend = new ArrayList<>(trendRecords);
                        if (optionFiveDaysTrend.size() > 0) {
                            optionFiveDaysTrend.remove(0);
                        }
                        optionFiveDaysTrend.add(0, todayTrend);
                        if (optionDaysTrendCache.size() > 0) {
                            optionDaysTrendCache.remove(0);
                        }
                        optionDaysTrendCache.add(0, todayTrend);
                    }
                    trendLineFrame.updateData(optionStock, underlyingStock);
                    trendLineFrame.updateAllView();
                }
            } else if (viewType == 20) {
                if (trendLineFrame != null) {
                    setOptionDataForTLine(iOptionStock, true);
                    setOptionDataForTDetail(iOptionStock, true);
                    if (optionFiveDaysTrend != null && optionFiveDaysTrend.size() > 0) {//刷新当天分时
                        ArrayList<PbTrendRecord> todayTrend = new ArrayList<>(trendRecords.size());
                        todayTrend.addAll(trendRecords);
                        optionFiveDaysTrend.remove(0);
                        optionFiveDaysTrend.add(0, todayTrend);
                    }
                    trendLineFrame.updateData(optionStock, underlyingStock);
                    trendLineFrame.updateAllView();
                }
            } else {
                // Starts true; a minute view clears it while its history or trend is still
                // missing, so the frame gets the new quote but its bars are not redrawn yet.
                boolean updateKLineData = true;
                if (viewType == 3) {
                    setOptionDataForKLine(optionStock, true, minKLines);
                } else if (viewType == 14) {
                    setOptionDataForKLine(underlyingStock, true, minKLines);
                } else if (viewType == 3) {
                    setStockDataForTLine(underlyingStock, true);
                } else if (viewType == 4) {
                    setOptionDataForWeekKLine(optionStock, true, weekKLines);
                } else if (viewType == 5) {
                    setOptionDataForMonthKLine(optionStock, true, monthKLines);
                } else if (viewType == 6
                        || viewType == 8
                        || viewType == 11) {
                    // Patches the last 1, 5 or 60-minute bar or appends new ones, but only after
                    // both history and today's bars are in, because the bar index math counts on
                    // klineAddedCount from the trend reply.
                    if (klineDataFlags == FLAG_ALL_LOADED) {
                        setOptionDataFor1MinKLine(optionStock, true, minKLines);
                    } else {
                        updateKLineData = false;
                    }
                } else if (viewType == 7 ||
                        viewType == 15 ||
                        viewType == 9 ||
                        viewType == 10 ||
                        viewType == 12 ||
                        viewType == 13) {
                    if (klineDataFlags == FLAG_ALL_LOADED) {
                        setOptionDataForMinKLine(optionStock, true, customMinKLines);
                    } else {
                        updateKLineData = false;
                    }
                }
                //更新界面
                if (kLineFrame != null) {
                    kLineFrame.updateData(optionStock);
                    if (updateKLineData) {
                        kLineFrame.updateAllData();
                    }
                }
            }
            //更新成交明细对话框或者五档明细
            if (dealRecords.size() > 0) {
                ArrayList<PbCJListData> deals;
                if (moreDetailDialog != null && moreDetailDialog.isShowing()) {
                    deals = moreDetailDialog.refreshWithHQ(optionStock, dealRecords, MAX_DEAL_COUNT);
                } else {
                    deals = PbHQDataManager.getInstance().getFilterDealList(optionStock, dealRecords, dealFilterCount);
                }
                if (deals != null) {
                    dealList.clear();
                    dealList.addAll(deals);
                }
            }
            updateWuDang();
        }
        //update underlying stock
        PbStockRecord iStockDataAll = new PbStockRecord();
        // Underlying changes are looked up only when the option has an OptionRecord, since that
        // holds the underlying's market and code.
        boolean updateStockData = optionStock.OptionRecord != null && PbHQDataManager.getInstance().getHQData_QQ()
                .getBiaoDiData(iStockDataAll, optionStock.OptionRecord.StockMarket, optionStock.OptionRecord.StockCode, false);

        if (updateStockData) {
            underlyingStock.copyData(iStockDataAll);
            if (viewType == 1) {
                if (gainLossView != null) {
                    gainLossView.updateHeight(chartContainer.getMeasuredHeight());
                    gainLossView.updateData(optionStock, underlyingStock);
                }
            } else if (viewType == 2) {
                setStockDataForTLine(underlyingStock, true);
                trendLineFrame.updateData(optionStock, underlyingStock);
                trendLineFrame.updateAllView();
            } else if (viewType == 21) {
                setStockDataForTLine(underlyingStock, true);
            } else if (viewType == 14) {
                setStockDataForTLine(underlyingStock, true);
                kLineFrame.updateData(underlyingStock);
                kLineFrame.updateAllData();
            }
        }
        // The title shows both contracts, so it refreshes when either changed.
        if (updateOptionData || updateStockData) {
            refreshTitle();
        }
    }

    /**
     * Routes a page of older bars to the list the current view draws. The custom minute views
     * first regroup the raw history bars to their own period with processHistoryMinutesKLine, then
     * prepend the result.
     */
    private void mergeHistoryKLine(ArrayList<PbKLineRecord> kArray) {
        if (viewType == 6) {
            prependKLineRecords(kArray, minKLines);
        } else if (viewType == 8) {
            prependKLineRecords(kArray, minKLines);
        } else if (viewType == 11) {
            prependKLineRecords(kArray, minKLines);
        } else if (viewType == 3 || viewType == 14) {
            prependKLineRecords(kArray, minKLines);
        } else if (viewType == 4) {
            prependKLineRecords(kArray, weekKLines);
        } else if (viewType == 5) {
            prependKLineRecords(kArray, monthKLines);
        } else if (viewType == 7 ||
                viewType == 15 ||
                viewType == 9 ||
                viewType == 10 ||
                viewType == 12 ||
                viewType == 13) {
            ArrayList<PbKLineRecord> records = PbContractDetailUtil.processHistoryMinutesKLine(kArray, viewType, optionStock);
            prependKLineRecords(records, customMinKLines);
        }
    }

    /**
     * Inserts older bars at the head, walking kArray from its newest bar back. A bar whose date
     * and time equal the current head is skipped, so the page's boundary bar is not duplicated.
     * The list stops growing at 1200 bars, and the inserted count goes to the frame so the view
     * can keep its place. For example, with 1100 bars held and 300 returned, only the newest 100
     * are inserted.
     */
    private void prependKLineRecords(ArrayList<PbKLineRecord> kArray, ArrayList<PbKLineRecord> destArray) {
        if (kArray == null || kArray.size() <= 0 || destArray == null) {
            return;
        }
        int count = destArray.size();
        if (count >= 1200) {
            return;
        }
        int add = 0;
        for (int i = kArray.size() - 1; i >= 0 && count < 1200; i--) {
            if (count > 0) {
                PbKLineRecord exist = destArray.get(0);
                if (kArray.get(i).date == exist.date && kArray.get(i).time == exist.time) {
                    continue;
                }
            }
            destArray.add(0, kArray.get(i)); //插入到数组头
            count = destArray.size();
            add++;
        }
        kLineFrame.setStartIndexAdd(add);
    }

    /**
     * Turns a pushed quote into one deal record. It is skipped until ticks are ready, and whenever
     * open interest or day volume is 0. The first deal takes the quote's currentCJ. Later deals
     * are added only when not older than the last deal and when the day's volume grew or the price
     * moved, with volume equal to the growth in total. For example, totals of 5000 then 5030 give
     * a deal of 30.
     */
    public void setOptionDataForDeal(PbStockRecord stockRecord, boolean updateZone) {
        if (updateZone) {
            if (stockRecord == null || stockRecord.HQRecord == null || !dealDataReady) {
                return;
            }
            //如果持仓或成交量为0，则认为该时段没有实时数据，不更新
            if (stockRecord.HQRecord.dOpenInterest == 0 || stockRecord.HQRecord.volume == 0) {
                return;
            }
            PbDealRecord deal = new PbDealRecord();

            // The update time with its last three digits dropped serves as the deal time; deals
            // are ordered and compared by it.
            deal.time = stockRecord.HQRecord.nUpdateTime / 1000;
            deal.now = stockRecord.HQRecord.nLastPrice;
            deal.totalVolume = stockRecord.HQRecord.volume;
            deal.ccl = stockRecord.HQRecord.dOpenInterest;
            deal.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;

            if (dealRecords.size() == 0) {
                if (stockRecord.HQRecord.volume != 0) {
                    deal.volume = stockRecord.HQRecord.currentCJ;
                    dealRecords.add(deal);
                }
            } else {
                if (deal.time >= dealRecords.get(dealRecords.size() - 1).time) {
                    if (deal.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume || deal.now != dealRecords.get(dealRecords.size() - 1).now) {
                        deal.volume = deal.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                        dealRecords.add(deal);
                    }
                }
            }
        }
    }

    //切换动画
    public void animateWhenSwitchOption(PbAnimateUtils animateUtils, PbAnimateUtils.AnimateDirect direct) {
        // Runs the given switch animation on the chart frame when the page moves to another
        // option.
        animateUtils.animateUitls(chartContainer, direct);
    }

    /**
     * Sets the contract for the page, creating the records on first use and copying the given
     * record into optionStock. The underlying is then looked up from the option's OptionRecord.
     * updateView sends nothing until an option with an OptionRecord has been set here.
     */
    public void updateStockData(PbStockRecord record) {
        if (optionStock == null)
            optionStock = new PbStockRecord();

        if (record != null)
            optionStock.copyData(record);

        if (underlyingStock == null)
            underlyingStock = new PbStockRecord();

        if (optionStock.OptionRecord != null)
            PbHQDataManager.getInstance().getHQData_QQ()
                    .searchBiaoDi(underlyingStock, optionStock.OptionRecord.StockMarket, optionStock.OptionRecord.StockCode);
    }

    /**
     * Drops the deal list and marks deals not ready, so pushes add nothing until a new tick reply.
     */
    public void clearDetailData() {
        dealDataReady = false;
        if (dealRecords != null) {
            dealRecords.clear();
        }
    }

    @Override
    public void updateView() {
        if (optionStock == null || optionStock.OptionRecord == null)
            return;
        switch (this.viewType) {
            case 2:
            case 21:
                requestTrendData();
                requestUnderlyingTrendData();
                break;
            case 20:
                requestTrendData();
                break;
            case 3:
                requestKLineHistory(0);
                break;
            case 4:
                requestKLineHistory(5);
                break;
            case 5:
                requestKLineHistory(6);
                break;
            case 6:
            case 7:
                requestKLineHistory(1);
                break;
            case 8:
            case 9:
            case 10:
            case 15:
                requestKLineHistory(2);
                break;
            case 11:
            case 12:
            case 13:
                requestKLineHistory(3);
                break;
            case 14: //标的k线
                requestUnderlyingHistory(0);
                break;
            default:
                break;
        }
        requestTickData();
        refreshTitle();
        isNeedShowFastTrade();
        subscribeHq();
    }

    /**
     * Maps the option's market kind to a product code string: 6 option, 0, 10, 7 or 8 for the
     * other kinds, and empty when none match. Buy, sell and trade are shown only if PbGlobalData
     * says that product can be traded.
     */
    public void isNeedShowFastTrade() {
        if (optionStock == null) {
            return;
        }
        String strProdCode = "";
        if (PbDataTools.isStockQiQuan(optionStock.MarketID)) {
            strProdCode = "6";
        } else if (PbDataTools.isStockZQ(optionStock.MarketID, optionStock.GroupFlag)) {
            strProdCode = "0";
        } else if (PbDataTools.isStockXH(optionStock.MarketID, optionStock.GroupFlag)) {
            strProdCode = "10";
        } else if (PbDataTools.isStockGJSXH(optionStock.MarketID, optionStock.GroupFlag)) {
            strProdCode = "7";
        } else if (PbDataTools.isStockQH(optionStock.MarketID, optionStock.GroupFlag)) {
            strProdCode = "8";
        }
        if (PbGlobalData.getInstance().isTradeSupport(strProdCode)) {
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.VISIBLE);
            tradeButton.setVisibility(View.VISIBLE);
        } else {
            tradeButton.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            sellButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_hq_detail_fragment_qiquan, null);
        mPagerId = 801203;
        mBaseHandler = new ReferencePbHandler(this);
        loadDataSources();
        setupViews();
        refreshTitle();
        initPageSize();
        baseDataCheck = new PbOptionBaseDataCheck(() -> {
            PbLog.d("==>基础数据返回,刷新界面..");
            refreshStockRecords();
            clearDetailScreen(false);
            updateView();
        });
        nameTableReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<Integer> names = intent.getIntegerArrayListExtra("HQ_NAME_TABLE_CHANGED_MARKETS");
                if (optionStock != null) {
                    // Stops at the first changed market that matches the option. A null
                    // optionStock also resets the page, since there is no contract to keep.
                    for (Integer marketID : names) {
                        if (optionStock.MarketID == marketID) {
                            if (PbHQDataManager.getInstance().getNameTableItem(optionStock.MarketID, optionStock.ContractID) != null) {
                                baseDataCheck.checkOptionDataReturn();
                            } else {
                                resetPage();
                            }
                            return;
                        }
                    }
                }
                else{
                    resetPage();
                }
            }
        };
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onResume, so the receiver is active only while the page
        // is started.
        QQHqUtils.unRegisterNametableChangedBroadcastReceiver(nameTableReceiver,getContext());
    }

    private void initPageSize() {
        // The deal panel is cut to as many rows as fit below the chart, replacing the initial 19.
        dealFilterCount = computeDisplayPageSize();
    }

    @Override
    public void onResume() {
        // A hidden fragment does nothing here; onHiddenChanged reloads it when shown. Otherwise
        // the receiver is registered, the chart is cleared and everything is reloaded.
        super.onResume();
        if (isHidden())
            return;
        QQHqUtils.registerNametableChangedBroadcastReceiver(getContext(),nameTableReceiver);
        clearDetailScreen(true);
        updateView();
        refreshBDInTrendLine();

        // Intent extras: langflag 1 turns off the landscape switches, and hideflag 1 hides the
        // trade buttons. This runs after updateView, so it overrides the visibility set by
        // isNeedShowFastTrade.
        if (mActivity != null) {
            Intent intent = mActivity.getIntent();
            String languageFlag = intent.getStringExtra("langflag");
            String langFlagHide = intent.getStringExtra("hideflag");
            if ("1".equals(languageFlag)) {
                if (kLineFrame != null) {
                    kLineFrame.disableLandascapeSwitch();
                }
                if (trendLineFrame != null) {
                    trendLineFrame.disableLandscapeSwitch();
                }
            }
            if ("1".equals(langFlagHide))//隐藏交易按钮
            {
                tradeButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
            } else {
                tradeButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                sellButton.setVisibility(View.VISIBLE);
            }
        }
        if (drawerMenuHolder != null) {
            drawerMenuHolder.updateMenuData();
        }

        // Asks the base data check to confirm option base data; when it arrives, the callback set
        // in initView reloads the page.
        if (baseDataCheck.checkOptionDataReturn())
            return;
    }

    //重新赋值stockRecord
    private void refreshStockRecords() {
        // Copies the latest cached quotes into both records without redrawing; used before the
        // page reloads after base data arrives.
        PbStockRecord iOptionStock = new PbStockRecord();
        if (optionStock != null && PbHQDataManager.getInstance().getHQData_QQ()
                .getData(iOptionStock, optionStock.MarketID, optionStock.ContractID, false)) {
            optionStock.copyData(iOptionStock);
        }
        PbStockRecord iStockDataAll = new PbStockRecord();
        boolean updateStockData;
        if (optionStock == null || optionStock.OptionRecord == null) {
            updateStockData = false;
        } else {
            updateStockData = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(iStockDataAll,
                    optionStock.OptionRecord.StockMarket, optionStock.OptionRecord.StockCode, false);
        }
        if (updateStockData) {
            underlyingStock.copyData(iStockDataAll);
        }
    }

    /**
     * Subscribes to pushes for the option and its underlying. Each is an object with market in
     * field 2 and code in field 3, wrapped as a string array under field 1, and the subscription
     * code is kept in slot 1.
     */
    private void subscribeHq() {
        if (optionStock == null) {
            return;
        }
        PbJSONArray jArray = new PbJSONArray();
        PbJSONObject jsonObj = new PbJSONObject();
        jsonObj.put("2", PbSTD.IntToString(optionStock.MarketID), false);
        jsonObj.put("3", optionStock.ContractID, false);
        jArray.add(jsonObj.getString()); //期权

        jsonObj = new PbJSONObject();
        jsonObj.put("2", PbSTD.IntToString(underlyingStock.MarketID), false);
        jsonObj.put("3", underlyingStock.ContractID, false);
        jArray.add(jsonObj.getString()); //标的

        jsonObj = new PbJSONObject();
        jsonObj.put("1", jArray.getString(), true);
        String jsonString = jsonObj.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(hqPagerId, hqSubPagerId, 0, jsonString);
        }
    }

    /**
     * Looks up the quote and own-stock modules and takes the shared lists from PbGlobalData. They
     * are cleared so data from a contract shown earlier cannot appear. mRequestCode has one slot
     * for each of the 7 request kinds.
     */
    private void loadDataSources() {
        hqPagerId = 801203;
        hqSubPagerId = 801203;
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        selfStockModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, selfStockModule);
        globalData = PbGlobalData.getInstance();
        mRequestCode = new int[7];

        optionFiveDaysTrend = globalData.getTrendDataArrayFive();
        stockFiveDaysTrend = globalData.getStockTrendDataArrayFive();
        stockDaysTrendCache = new ArrayList<>();
        stockFiveDaysTrend.clear();

        trendRecords = globalData.getTrendDataArray();
        minKLines = globalData.getKLineDataArray();
        weekKLines = globalData.getKLineWeekArray();
        monthKLines = globalData.getKLineMonthArray();
        customMinKLines = globalData.getKLineMinArray();
        dealRecords = globalData.getDealDataArray();
        dayKLines = new ArrayList<>();
        latestTrendRecords = new ArrayList<>();

        optionFiveDaysTrend.clear();
        dealRecords.clear();
        trendRecords.clear();
        minKLines.clear();
        weekKLines.clear();
        monthKLines.clear();
        customMinKLines.clear();

        optionDaysTrendCache = new ArrayList<>();
        dealList = PbGlobalData.getInstance().mCJDataArray;
        dealList.clear();

        // Reads whether the underlying's trend is drawn; refreshBDInTrendLine reads it again when
        // the page resumes.
        showBdTrend = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_BD_TREND_SHOW", true);
    }

    /**
     * After building the views, a radio is checked 100 ms later through the handler. With no
     * arguments, view 21 maps to the trend tab; with goToKLine true, the day K tab is checked.
     * Because viewType is already 21, checking the trend tab keeps the flipper's view and only
     * reloads it.
     */
    private void setupViews() {
        initTitleView();
        initTabViews();
        initTradeButtons();
        applyThemeColors();
        Bundle args = getArguments();
        if (args == null) {
            mBaseHandler.postDelayed(() -> checkRadioForViewType(21), 100);
        } else {
            if (args.getBoolean("goToKLine", false)) {
                mBaseHandler.postDelayed(() -> checkRadioForViewType(3), 100);
            }
        }
    }

    /**
     * Applies theme colours to the page's backgrounds, dividers, texts and tab radios;
     * onThemeChanged calls it again.
     */
    private void applyThemeColors() {
        PbThemeManager themeMgr = PbThemeManager.getInstance();
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qq_detail, "c_5_9");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_scrollhint_top, "c_4_12");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_scrollhint_bottom, "c_4_12");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_scrollhint, "c_1_10");

        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_hq_connect_state, "c_8_2");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_hq_connect_state_top, "c_4_12");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_hq_connect_state_bottom, "c_4_12");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_hq_connect_state, "c_1_5");

        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.llayout_gain_loss_bottom, "c_6_5");

        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_average_gain_top, "c_3_2");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_average_gain_bottom, "c_3_2");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.tv_average_gain, "c_1_7");

        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.gain_loss_anilysis_pjsyl, "c_1_6");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.gain_loss_anilysis_pjsy, "c_1_6");
        themeMgr.setTextColorByResIdWithPbColorId(rootView, R.id.gain_loss_anilysis_pjrate, "c_1_6");

        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_detail_trend_kline_framelayout, "c_5_9");

        ColorStateList colorStateList = PbThemeManager.getInstance().createColorStateList();
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_detail_qhxh_ll_fenshi, "c_2_8");
        ((RadioButton) rootView.findViewById(R.id.rb_qq_ykfx)).setTextColor(colorStateList);
        ((RadioButton) rootView.findViewById(R.id.rb_qq_fenshi)).setTextColor(colorStateList);
        ((RadioButton) rootView.findViewById(R.id.rb_qq_rixian)).setTextColor(colorStateList);
        ((RadioButton) rootView.findViewById(R.id.rb_qq_biaodi)).setTextColor(colorStateList);
        ((RadioButton) rootView.findViewById(R.id.rb_qq_one_minute)).setTextColor(colorStateList);

        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_tab_top, "c_3_2");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_tab_bottom, "c_3_2");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_detail_qq_buttom_relayout, "c_3_4");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_menu_1, "c_3_2");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_menu_2, "c_3_2");
        themeMgr.setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_divider_target, "c_1_9");
    }

    /**
     * Skipped before a contract is set or once the fragment has no activity.
     */
    private void refreshTitle() {
        if (optionStock == null || getActivity() == null)
            return;
        updateTitleView();
    }

    private void initTitleView() {
        textViewsHeight = mActivity.getResources().getDimension(R.dimen.pb_detail_textviews_height);
        titleView = (PbQQTitleView) rootView.findViewById(R.id.pb_qq_middle_title);
    }

    private void initTabViews() {
        // viewType is set to 21 before createChartView, so the flipper starts with the multi-day
        // trend frame and the trend tab is the default.
        viewType = 21;
        //连接中
        mConnectStateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) rootView.findViewById(R.id.tv_hq_connect_state);

        //tab 切换初始化
        mRgTrendKline = (RadioGroup) rootView.findViewById(R.id.rg_qq_trend_kline);
        mRgTrendKline.setOnCheckedChangeListener(this);

        oneMinuteRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_one_minute);
        oneMinuteRadio.setOnClickListener(this);
        biaoDiRadio = (RadioButton) rootView.findViewById(R.id.rb_qq_biaodi);
        biaoDiRadio.setOnClickListener(this);

        chartContainer = rootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        wuDangFrame = (PbWudangFrame) rootView.findViewById(R.id.pb_trend_frame_wudang_frame);
        wuDangFrame.setCallbackListener(new PbWudangFrame.PbWuDangCallbackListener() {
            @Override
            public void onViewAdded() {

            }

            @Override
            public void onMoreDetailClick() {
                // The more-detail dialog is created once and then shown with the current deals,
                // capped at MAX_DEAL_COUNT.
                if (moreDetailDialog == null) {
                    moreDetailDialog = new PbQQMoreDetailDialog(getContext());
                }
                moreDetailDialog.showWithData(optionStock, dealRecords, MAX_DEAL_COUNT);
            }

            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {

            }
        });

        // The five-level switch button and panel are shown or hidden together by showWuDang and
        // hideWuDang.
        wuDangSwitchButton = (PbWuDangSwitchButton) rootView.findViewById(R.id.pb_trendline_rightView_switch_button);
        chartFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
        initChartPlaceholder();
        // The flipper starts with exactly one child; showFlipperView keeps it at one.
        chartFlipper.addView(createChartView());
    }

    private void initChartPlaceholder() {
    }

    @Override
    public void callbackShowPop(boolean show) {

    }

    @Override
    public void callbackDoubleClick() {

    }

    /**
     * Used by the gain/loss and underlying K-line views, which have no option deal panel.
     */
    private void hideWuDang() {
        wuDangSwitchButton.setVisibility(View.GONE);
        wuDangFrame.setVisibility(View.GONE);
    }

    /**
     * The switch button is always visible here, but the panel itself follows the stored setting.
     */
    private void showWuDang() {
        wuDangSwitchButton.setVisibility(View.VISIBLE);
        boolean showing = globalData.isShowWuDangFromPrefSetting();
        wuDangFrame.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    /**
     * Hands the panel the option and the short deal list, then redraws it; called after tick
     * replies and pushes.
     */
    private void updateWuDang() {
        if (wuDangFrame != null) {
            wuDangFrame.setIPChengJiao(optionStock, dealList);
            wuDangFrame.updateWuDangView();
        }
    }

    /**
     * Builds the first chart view for the current viewType. Views 21 and 3 create their frame if
     * needed; 21 also clears trend data and draws by days. A viewType not handled here returns
     * null.
     */
    private View createChartView() {
        View view = null;
        if (viewType == 1) {
            gainLossView = new PbGainLossView(mActivity, optionStock, underlyingStock, chartContainer.getMeasuredHeight());
            view = gainLossView;
        } else if (viewType == 2) {
            if (trendLineFrame == null) {
                trendLineFrame = new PbTrendLineFrame(mActivity, true, true, false,true);
                trendLineFrame.setOnCallBackListener(this);
            }
            trendLineFrame.setParams(false, true);
            trendLineFrame.updateData(optionStock, underlyingStock);
            view = trendLineFrame;
        } else if (viewType == 21) {
            if (trendLineFrame == null) {
                trendLineFrame = new PbTrendLineFrame(mActivity, false, false, false,true);
                trendLineFrame.setOnCallBackListener(this);
            }
            clearDetailScreen(true);
            trendLineFrame.setParams(false, true);
            trendLineFrame.setDrawByDays(true);
            trendLineFrame.updateData(optionStock, underlyingStock);
            view = trendLineFrame;
        } else if (viewType == 3) {
            if (kLineFrame == null) {
                createKLineFrame(true);
            }
            kLineFrame.updateData(optionStock);
            kLineFrame.SetCycle(1);
            view = kLineFrame;
        }
        return view;
    }

    private void updateTitleView() {
        titleView.setViewWithData(optionStock, underlyingStock);
    }

    /**
     * Moves the chart to another view. The view is detached from any old parent, because Android
     * does not let a view be added while it has one. It is added, shown, and the old first child
     * removed, so the flipper holds one child. An unchanged viewType does nothing.
     */
    private void showFlipperView(int index, View view) {
        if (index == viewType)
            return;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        chartFlipper.addView(view);
        int preType = viewType;
        viewType = index;
        chartFlipper.showNext();
        chartFlipper.removeViewAt(0);
    }

    /**
     * Switches the chart to view index. The needed frame is created or reused, the flipper moves
     * only when forceChange is set, viewType is updated and the view's data is requested. K-line
     * views set the frame's cycle code, which getKLineViewCycle reads back in the minute push
     * handlers: 7 for view 6, 8 for 7, 4 for 8, 12 for 15, 6 for 9, 9 for 10, 5 for 11, 11 for 12
     * and 10 for 13.
     */
    private void changeViewType(int index, boolean forceChange) {
        boolean showWuDang = true;
        switch (index) {
            case 1:
                if (gainLossView == null) {
                    gainLossView = new PbGainLossView(mActivity, optionStock, underlyingStock, chartContainer.getMeasuredHeight());
                } else {
                    gainLossView.updateHeight(chartContainer.getMeasuredHeight());
                    gainLossView.updateData(optionStock, underlyingStock);
                }
                if (forceChange) {
                    showFlipperView(index, gainLossView);
                }
                viewType = 1;
                showWuDang = false;
                break;
            case 2:
                if (trendLineFrame == null) {
                    trendLineFrame = new PbTrendLineFrame(mActivity, true, true, false,true);
                }
                trendLineFrame.setParams(false, true);
                trendLineFrame.setViewType(index);
                trendLineFrame.updateData(optionStock, underlyingStock);
                if (forceChange) {
                    showFlipperView(index, trendLineFrame);
                }
                viewType = 2;
                requestTrendData();
                requestUnderlyingTrendData();
                break;
            case 20://四合一分时

                if (trendLineFrame == null) {
                    trendLineFrame = new PbTrendLineFrame(mActivity, true, false, false,true);
                }
                trendLineFrame.setParams(true, false);
                trendLineFrame.setViewType(index);
                trendLineFrame.updateData(optionStock, underlyingStock);
                if (forceChange) {
                    showFlipperView(index, trendLineFrame);
                }
                viewType = 20;
                requestTrendData();
                break;
            case 21://五日分时，五日成交量
                if (trendLineFrame == null) {
                    trendLineFrame = new PbTrendLineFrame(mActivity, false, false, false,true);
                    trendLineFrame.setOnCallBackListener(this);
                }
                trendLineFrame.setParams(false, true);
                trendLineFrame.setDrawByDays(true);
                trendLineFrame.updateData(optionStock, underlyingStock);
                if (forceChange) {
                    showFlipperView(index, trendLineFrame);
                }
                viewType = 21;
                //分时和底图一起加载
                requestTrendData();
                requestUnderlyingTrendData();
                break;
            case 3:
                if (kLineFrame == null) {
                    createKLineFrame(true);
                }
                // clearDetailScreen works on viewType as it stands, and here viewType still holds
                // the view being left, so the data cleared is the previous view's.
                clearDetailScreen(true);
                kLineFrame.updateData(optionStock);
                if (forceChange) {
                    showFlipperView(index, kLineFrame);
                }
                kLineFrame.SetCycle(1);
                kLineFrame.setIsBD(false);
                viewType = 3;
                requestKLineHistory(0);
                break;
            case 4:
                if (kLineFrame == null) {
                    createKLineFrame(true);
                }
                clearDetailScreen(true);
                kLineFrame.updateData(optionStock);

                if (forceChange) {
                    showFlipperView(index, kLineFrame);
                }
                kLineFrame.SetCycle(2);
                viewType = 4;
                requestKLineHistory(5);
                break;
            case 6:
                if (kLineFrame == null) {
                    createKLineFrame(true);
                }
                clearDetailScreen(true);
                kLineFrame.updateData(optionStock);
                if (forceChange) {
                    showFlipperView(index, kLineFrame);
                }
                kLineFrame.SetCycle(7);
                viewType = 6;
                requestKLineHistory(1);
                break;
            case 7:
                if (kLineFrame == null) {
                    createKLineFrame(true);
                }
                clearDetailScreen(true);
                kLineFrame.updateData(optionStock);
                if (forceChange) {
                    showFlipperView(index, kLineFrame);
                }
                kLineFrame.SetCycle(8);
                viewType = 7;
                requestKLineHistory(1);
                break;
            case 8:
                if (kLineFrame == null) {
                    createKLineFrame(true);
                }
                clearDetailScreen(true);
                kLineFrame.updateData(optionStock);
                if (forceChange) {
                    showFlipperView(index, kLineFrame);
                }
                clearDetailScreen(true);
                kLineFrame.SetCycle(4);
                viewType = 8;
                requestKLineHistory(2);
                break;
            case 15:
                if (kLineFrame == null) {
                    createKLineFrame(true);
                }
                clearDetailScreen(true);
                kLineFrame.updateData(optionStock);
                if (forceChange) {
                    showFlipperView(index, kLineFrame);
                }
                kLineFrame.SetCycle(12);
                viewType = 15;
                requestKLineHistory(2);
                break;
            case 9:
                if (kLineFrame == null) {
                    createKLineFrame(true);
                }
                clearDetailScreen(true);
                kLineFrame.updateData(optionStock);
                if (forceChange) {
                    showFlipperView(index, kLineFrame);
                }
                kLineFrame.SetCycle(6);
                viewType = 9;
                requestKLineHistory(2);
                break;
            case 10:
                if (kLineFrame == null) {
                    createKLineFrame(true);
                }
                clearDetailScreen(true);
                kLineFrame.updateData(optionStock);
                if (forceChange) {
                    showFlipperView(index, kLineFrame);
                }
                kLineFrame.SetCycle(9);
                viewType = 10;
                requestKLineHistory(2);
                break;
            case 11:
                if (kLineFrame == null) {
                    createKLineFrame(true);
                }
                clearDetailScreen(true);
                kLineFrame.updateData(optionStock);
                if (forceChange) {
                    showFlipperView(index, kLineFrame);
                }
                kLineFrame.SetCycle(5);
                viewType = 11;
                requestKLineHistory(3);
                break;
            case 12:
                if (kLineFrame == null) {
                    createKLineFrame(false);
                }
                clearDetailScreen(true);
                kLineFrame.updateData(optionStock);
                if (forceChange) {
                    showFlipperView(index, kLineFrame);
                }
                kLineFrame.SetCycle(11);
                viewType = 12;
                requestKLineHistory(3);
                break;
            case 13:
                if (kLineFrame == null) {
                    createKLineFrame(true);
                }
                clearDetailScreen(true);
                kLineFrame.updateData(optionStock);
                if (forceChange) {
                    showFlipperView(index, kLineFrame);
                }
                kLineFrame.SetCycle(10);
                viewType = 13;
                requestKLineHistory(3);
                break;
            case 14:
                if (kLineFrame == null) {
                    createKLineFrame(true);
                }
                clearDetailScreen(true);
                kLineFrame.updateData(underlyingStock);
                if (forceChange) {
                    showFlipperView(index, kLineFrame);
                }
                kLineFrame.SetCycle(1);
                // View 14 loads the underlying's own history, shows it in the K-line frame marked
                // as the underlying, and hides the option deal panel.
                kLineFrame.setIsBD(true);
                viewType = 14;
                requestUnderlyingHistory(0);
                showWuDang = false;
                break;

            default:
                break;
        }
        // Amount is shown under the K-line only for the underlying view.
        if (kLineFrame != null) {
            if (viewType == 14) {
                kLineFrame.setShowCJE(true);
            } else {
                kLineFrame.setShowCJE(false);
            }
        }
        if (showWuDang) {
            showWuDang();
        } else {
            hideWuDang();
        }
    }

    /**
     * The frame calls back for older bars when the user scrolls to its left edge, its screen
     * switch opens landscape through onClick, and a double click is given the option record.
     */
    private void createKLineFrame(boolean show) {
        kLineFrame = new PbKLineFrame(mActivity, true, show,true);
        kLineFrame.setNeedRequestMoreKLineData(() -> requestMoreKLines());
        if (kLineFrame.mIb_screenSwitch != null) {
            kLineFrame.mIb_screenSwitch.setOnClickListener(this);
        }
        kLineFrame.setOnDoubleClickListener(() -> optionStock);
    }

    /**
     * Requests option K-line history of the given type into slot 2 with fixed paging fields. The
     * load flags are zeroed, so a minute view waits for both this reply and the trend reply before
     * pushes touch its bars.
     */
    private void requestKLineHistory(int type) {
        if (optionStock == null) {
            return;
        }
        klineDataFlags = 0;
        PbJSONObject jsonGet = new PbJSONObject();
        jsonGet.put("5", "0", false);
        jsonGet.put("6", "0", false);
        jsonGet.put("7", "0", false);
        jsonGet.put("8", "0", false);
        jsonGet.put("9", PbSTD.IntToString(300), false);
        jsonGet.put("10", "0", false);

        String jsonString = jsonGet.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqPagerId, hqSubPagerId,
                    optionStock.MarketID, optionStock.ContractID, type, jsonString);
        }
    }

    /**
     * Requests the option's ticks into slot 3. Deals are marked not ready only when the module
     * exists, since otherwise no reply would set them ready again.
     */
    private void requestTickData() {
        if (optionStock == null) {
            return;
        }
        PbJSONObject jsonGet = new PbJSONObject();
        jsonGet.put("4", "-1", false);
        jsonGet.put("5", "2000", false);
        jsonGet.put("6", "1", false);
        String jsonString = jsonGet.toJSONString();
        if (hqModule.mModuleObj != null) {
            dealDataReady = false;
            mRequestCode[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(hqPagerId, hqSubPagerId, optionStock.MarketID,
                    optionStock.ContractID, jsonString);
        }
    }

    /**
     * Requests today's option trend into slot 0; its reply also drives every minute-view bar
     * build.
     */
    private void requestTrendData() {
        if (optionStock == null) {
            return;
        }
        PbJSONObject jsonGet = new PbJSONObject();
        jsonGet.put("4", "0", false);
        jsonGet.put("5", "0", false);
        String jsonString = jsonGet.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqPagerId, hqSubPagerId, optionStock.MarketID,
                    optionStock.ContractID, jsonString);
        }
    }

    /**
     * Requests one day of underlying trend into slot 4. The start is the first date in the
     * underlying cache, or 0 when the cache is empty.
     */
    private void requestUnderlyingTrendData() {
        if (optionStock == null || optionStock.OptionRecord == null) {
            return;
        }
        if (stockDaysTrendCache == null) {
            return;
        }
        PbJSONObject jsonGet = new PbJSONObject();
        String strStartTime = "0";
        if (stockDaysTrendCache.size() > 0) {
            ArrayList<PbTrendRecord> trendDay;
            trendDay = stockDaysTrendCache.get(0);
            if (trendDay != null && trendDay.size() > 0) {
                strStartTime = PbSTD.IntToString(trendDay.get(0).date);
            }
        }
        jsonGet.put("4", strStartTime, false);
        jsonGet.put("5", "1", false);
        jsonGet.put("8", PbSTD.IntToString(0), false);
        String jsonString = jsonGet.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[4] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqPagerId, hqSubPagerId,
                    optionStock.OptionRecord.StockMarket, optionStock.OptionRecord.StockCode, jsonString);
        }
    }

    /**
     * Requests days of underlying trend before the first cached date into slot 6. The ready flag
     * drops only when a positive request code came back, so a failed send does not block drawing.
     */
    private void requestStockTrendDays(int days) {
        if (optionStock.OptionRecord == null)
            return;
        if (stockDaysTrendCache == null) {
            return;
        }
        PbJSONObject jsonGet = new PbJSONObject();
        String strStartTime = "0";
        if (stockDaysTrendCache.size() > 0) {
            ArrayList<PbTrendRecord> trendDay;
            trendDay = stockDaysTrendCache.get(0);
            if (trendDay != null && trendDay.size() > 0) {
                strStartTime = PbSTD.IntToString(trendDay.get(0).date);
                PbLog.d("==>request stock trend :" + trendDay.get(0).date);
            }
        }
        jsonGet.put("4", strStartTime, false);
        jsonGet.put("5", "1", false);
        jsonGet.put("8", PbSTD.IntToString(days), false);
        String jsonString = jsonGet.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[6] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqPagerId, hqSubPagerId,
                    optionStock.OptionRecord.StockMarket, optionStock.OptionRecord.StockCode, jsonString);
            if (mRequestCode[6] > 0) {
                stockDaysReady = false;
            }
        }
    }

    /**
     * Sends the underlying's history request into slot 2, the same slot as the option's. The reply
     * branch uses viewType 14 to draw it as the underlying.
     */
    private void requestUnderlyingHistory(int type) {
        if (optionStock.OptionRecord == null)
            return;

        PbJSONObject jsonGet = new PbJSONObject();
        jsonGet.put("5", "0", false);
        jsonGet.put("6", "0", false);
        jsonGet.put("7", "0", false);
        jsonGet.put("8", "0", false);
        jsonGet.put("9", PbSTD.IntToString(300), false);
        jsonGet.put("10", "0", false);

        String jsonString = jsonGet.toJSONString();
        if (hqModule.mModuleObj != null) {
            mRequestCode[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqPagerId, hqSubPagerId,
                    optionStock.OptionRecord.StockMarket, optionStock.OptionRecord.StockCode, type, jsonString);
        }
    }

    /**
     * Colours the three trade buttons, makes them visible and wires them to onClick;
     * onThemeChanged calls it again to recolour them.
     */
    private void initTradeButtons() {
        //交易按钮
        buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_sell);
        tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);
        tradeButton.setTextColor(PbThemeManager.getInstance().getColorById("c_29_1"));
        buyButton.setTextColor(PbThemeManager.getInstance().getColorById("c_29_2"));
        sellButton.setTextColor(PbThemeManager.getInstance().getColorById("c_29_3"));
        buyButton.setVisibility(View.VISIBLE);
        sellButton.setVisibility(View.VISIBLE);
        tradeButton.setVisibility(View.VISIBLE);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        tradeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_detail_buttom_buy) {
            mBaseHandler.postDelayed(() -> {
                if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                } else {
                    PbQuickTradeManager.getInstance().quickTrade(true, optionStock, mPagerId);
                }
            }, 250);
        } else if (id == R.id.btn_detail_buttom_sell) {
            mBaseHandler.postDelayed(() -> {
                if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                } else {
                    PbQuickTradeManager.getInstance().quickTrade(false, optionStock, mPagerId);
                }
            }, 250);
        } else if (id == R.id.btn_detail_buttom_trade) {
            if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                    && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
            } else {
                PbCodeInfo codeInfo = new PbCodeInfo();
                codeInfo.ContractID = optionStock.ContractID;
                codeInfo.MarketID = optionStock.MarketID;
                codeInfo.ContractName = optionStock.ContractName;
                PbGlobalData.getInstance().setCurrentCodeinfoForOption(codeInfo);
                PbQuickTradeManager.getInstance().quickJumpTrade(true, optionStock, 802201);
            }
        } else if (id == R.id.kLine_switch_btn) {
            openLandscape();
        } else if (id == R.id.trend_switch_btn) {
            openLandscape();
        } else if (id == R.id.rb_qq_one_minute) {
            showKLinePopWindow(oneMinuteRadio);
        }
    }

    /**
     * Builds a new cycle popup each time, anchored on the minute radio, and keeps it so
     * checkRadioForViewType can select a row in it.
     */
    private void showKLinePopWindow(View anchor) {
        klinePopWindow = new PbMoreKLinePopWindow(mActivity, anchor, false);
        klinePopAdapter = new PbKLinePopWindowAdapter(mActivity, cycleLabels);
        klinePopWindow.setContent(klinePopAdapter);
        klinePopWindow.setPopWindowCallback(popWindowCallBack);
    }

    /**
     * Opens landscape with the contract and current viewType under request code 1;
     * onActivityResult mirrors any view change made there.
     */
    private void openLandscape() {
        Intent intent = new Intent();
        intent.putExtra("market", optionStock.MarketID);
        intent.putExtra("code", optionStock.ContractID);
        intent.putExtra("groupflag", optionStock.GroupFlag);
        intent.putExtra("viewtype", viewType);
        intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
         if (checkId == R.id.rb_qq_ykfx) {
            oneMinuteRadio.setText("分钟");
            changeViewType(1, true);
        } else if (checkId == R.id.rb_qq_fenshi) {
             oneMinuteRadio.setText("分钟");
             if (viewType != 21)
                 changeViewType(21, true);
             else {
                 changeViewType(21, false);
             }
        } else if (checkId == R.id.rb_qq_rixian) {
            oneMinuteRadio.setText("分钟");
            if (viewType != 1 && viewType != 2
                    && viewType != 21 && viewType != 20) {
                changeViewType(3, false);
            } else {
                changeViewType(3, true);
            }
        } else if (checkId == R.id.rb_qq_biaodi) {
            oneMinuteRadio.setText("分钟");
            if (viewType != 1 && viewType != 2
                    && viewType != 21 && viewType != 20) {
                changeViewType(14, false);
            } else {
                changeViewType(14, true);
            }
        }
    }

    /**
     * Rows that fit below the chart, minus one. For example, a 1920 px screen, a 1000 px chart
     * area and 92 px rows give 920 / 92 − 1 = 9 rows.
     */
    private int computeDisplayPageSize() {
        DisplayMetrics dMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        int totalHeight = dMetrics.heightPixels;
        int viewHeight = computeChartHeight();
        float itemHeight = getActivity().getResources().getDimension(R.dimen.pb_hq_pixel92);
        int avaiCounts = totalHeight - viewHeight;
        return (avaiCounts / ((int) itemHeight)) - 1;
    }

    /**
     * Chart area height is a fixed dimension, plus the title rows, plus the flipper's layout
     * height; this needs setupViews to have run.
     */
    private int computeChartHeight() {
        int viewHeight = (int) getActivity().getResources().getDimension(R.dimen.pb_hq_pixel101);
        int pixel20 = (int) textViewsHeight;
        viewHeight += pixel20;
        viewHeight += chartFlipper.getLayoutParams().height;
        return viewHeight;
    }

    /**
     * Appends one 1-minute bar per trend point from index 1 onward, onto the history bars. Nothing
     * is added when the last history bar's date, or same-day time, is at or past the first trend
     * point's. Trend times are scaled by 100 to compare with bar times. A point with no positive
     * low makes no bar, and at 1200 bars the oldest is dropped.
     */
    private void buildOneMinKLines() {
        int size = latestTrendRecords.size();
        PbTrendRecord iTrend;
        PbKLineRecord kLine;
        if (size > 0) {
            int count = minKLines.size();
            if (count > 0) {
                iTrend = latestTrendRecords.get(0);
                kLine = minKLines.get(count - 1);
                if (kLine.date > iTrend.date) {
                    return; //k线数据比较新
                } else if (kLine.date == iTrend.date) {
                    if (kLine.time >= iTrend.time * 100) {
                        return;
                    }
                }
            }
            klineAddedCount = 0;
            for (int i = 1; i < size; i++) {
                iTrend = latestTrendRecords.get(i);
                kLine = new PbKLineRecord();
                kLine.open = iTrend.open;
                kLine.date = iTrend.date;
                kLine.time = iTrend.time * 100;
                kLine.high = iTrend.high;
                kLine.low = iTrend.low;
                kLine.close = iTrend.now;
                kLine.ccl = iTrend.ccl;
                kLine.volume = (long) iTrend.volume;
                kLine.amount = (long) iTrend.amount;
                double iLow = kLine.low;
                if (iLow > 0) {
                    if (minKLines.size() >= 1200) {
                        minKLines.remove(0);
                    }
                    minKLines.add(kLine);
                    klineAddedCount += 1;
                }
            }
        }
    }

    /**
     * Groups trend points 1..size−1 into 5-point bars: dot points, j full groups and yu left over.
     * Full group i covers points i*5+1 to i*5+5 and is dated by its last point. The partial group
     * is timed at the end of its period through PointToTime. For example, size 13 gives dot 12, j
     * 2 and yu 2: points 1–5 and 6–10 make full bars, and 11–12 make a bar timed at point 15.
     */
    private void build5MinKLines() {
        int size = latestTrendRecords.size();
        PbTrendRecord iTrend;
        PbKLineRecord kLine;
        if (size > 0) {
            int count = minKLines.size();
            if (count > 0) {
                iTrend = latestTrendRecords.get(0);
                kLine = minKLines.get(count - 1);
                if (kLine.date > iTrend.date)
                    return;//k线数据比较新
                else if (kLine.date == iTrend.date) {
                    if (kLine.time >= iTrend.time * 100) {
                        return;
                    }
                }
            }
            klineAddedCount = 0;
            int dot = size - 1;
            int j = dot / 5;
            int yu = dot % 5;
            for (int i = 0; i < j; i++) {
                kLine = new PbKLineRecord();
                kLine.open = latestTrendRecords.get(i * 5 + 1).open;
                kLine.date = latestTrendRecords.get(i * 5 + 5).date;
                kLine.time = latestTrendRecords.get(i * 5 + 5).time * 100;
                kLine.high = latestTrendRecords.get(i * 5 + 1).high;
                kLine.close = latestTrendRecords.get(i * 5 + 1).now;
                kLine.ccl = latestTrendRecords.get(i * 5 + 1).ccl;
                kLine.volume = (long) latestTrendRecords.get(i * 5 + 1).volume;
                kLine.amount = (long) latestTrendRecords.get(i * 5 + 1).amount;
                kLine.low = latestTrendRecords.get(i * 5 + 1).low;
                // Close and open interest follow the last positive value in the group. Volume and
                // amount add up, high is the maximum, and low is the smallest positive low, filled
                // in when the first point's low is 0.
                for (int k = 1; k < 5; k++) {
                    if (latestTrendRecords.get(i * 5 + 1 + k).now > 0) {
                        kLine.close = latestTrendRecords.get(i * 5 + 1 + k).now;
                    }
                    if (latestTrendRecords.get(i * 5 + 1 + k).ccl > 0) {
                        kLine.ccl = latestTrendRecords.get(i * 5 + 1 + k).ccl;
                    }
                    kLine.volume += (long) latestTrendRecords.get(i * 5 + 1 + k).volume;
                    kLine.amount += (long) latestTrendRecords.get(i * 5 + 1 + k).amount;
                    kLine.high = Math.max(kLine.high, latestTrendRecords.get(i * 5 + 1 + k).high);
                    if (latestTrendRecords.get(i * 5 + 1 + k).low > 0) {
                        if (kLine.low == 0) {
                            kLine.low = latestTrendRecords.get(i * 5 + 1 + k).low;
                        } else {
                            kLine.low = Math.min(kLine.low, latestTrendRecords.get(i * 5 + 1 + k).low);
                        }
                    }
                }
                double iLow = kLine.low;
                if (iLow > 0) {
                    if (minKLines.size() >= 1200) {
                        minKLines.remove(0);
                    }
                    minKLines.add(kLine);
                    klineAddedCount++;
                }
            }

            if (yu > 0) {
                kLine = new PbKLineRecord();
                kLine.open = latestTrendRecords.get(j * 5 + 1).open;
                kLine.date = latestTrendRecords.get(dot).date;
                if (optionStock != null) {
                    kLine.time = PbKDateTools.PointToTime((j + 1) * 5, optionStock) * 100;
                } else {
                    kLine.time = latestTrendRecords.get(dot).time * 100;
                }
                kLine.close = latestTrendRecords.get(j * 5 + 1).now;
                kLine.ccl = latestTrendRecords.get(j * 5 + 1).ccl;
                kLine.high = latestTrendRecords.get(j * 5 + 1).high;
                if (latestTrendRecords.get(j * 5 + 1).low > 0) {
                    kLine.low = latestTrendRecords.get(j * 5 + 1).low;
                }
                kLine.volume = (long) latestTrendRecords.get(j * 5 + 1).volume;
                kLine.amount = (long) latestTrendRecords.get(j * 5 + 1).amount;
                for (int k = 1; k < yu; k++) {
                    if (latestTrendRecords.get(j * 5 + 1 + k).now > 0) {
                        kLine.close = latestTrendRecords.get(j * 5 + 1 + k).now;
                    }
                    if (latestTrendRecords.get(j * 5 + 1 + k).ccl > 0) {
                        kLine.ccl = latestTrendRecords.get(j * 5 + 1 + k).ccl;
                    }
                    kLine.high = Math.max(kLine.high, latestTrendRecords.get(j * 5 + 1 + k).high);

                    if (kLine.low == 0) {
                        kLine.low = latestTrendRecords.get(j * 5 + 1 + k).low;
                    } else if (latestTrendRecords.get(j * 5 + 1 + k).low > 0) {
                        kLine.low = Math.min(kLine.low, latestTrendRecords.get(j * 5 + 1 + k).low);
                    }
                    kLine.volume += latestTrendRecords.get(j * 5 + 1 + k).volume;
                    kLine.amount += latestTrendRecords.get(j * 5 + 1 + k).amount;
                }
                double iLow = kLine.low;
                if (iLow > 0) {
                    if (minKLines.size() >= 1200) {
                        minKLines.remove(0);
                    }
                    minKLines.add(kLine);
                    klineAddedCount++;
                }
            }
        }
    }

    /**
     * Same grouping as build5MinKLines with 60 points per bar. For example, size 150 gives dot
     * 149, j 2 and yu 29: points 1–60 and 61–120 make full bars, and 121–149 make a bar timed at
     * point 180.
     */
    private void build60MinKLines() {
        int size = latestTrendRecords.size();
        PbTrendRecord iTrend;
        PbKLineRecord kLine;
        if (size > 0) {
            int count = minKLines.size();
            if (count > 0) {
                iTrend = latestTrendRecords.get(0);
                kLine = minKLines.get(count - 1);
                if (kLine.date > iTrend.date)
                    return;	//k线数据比较新
                else if (kLine.date == iTrend.date) {
                    if (kLine.time >= iTrend.time * 100) {
                        return;
                    }
                }
            }
            int dot = size - 1;
            int j = dot / 60;
            int yu = dot % 60;
            klineAddedCount = 0;
            for (int i = 0; i < j; i++) //满足60周期的部分
            {
                kLine = new PbKLineRecord();
                kLine.open = latestTrendRecords.get(i * 60 + 1).open;
                kLine.date = latestTrendRecords.get(i * 60 + 59 + 1).date;
                kLine.time = latestTrendRecords.get(i * 60 + 59 + 1).time * 100;
                kLine.high = latestTrendRecords.get(i * 60 + 1).high;
                kLine.close = latestTrendRecords.get(i * 60 + 1).now;
                kLine.ccl = latestTrendRecords.get(i * 60 + 1).ccl;
                kLine.volume = (long) latestTrendRecords.get(i * 60 + 1).volume;
                kLine.amount = (long) latestTrendRecords.get(i * 60 + 1).amount;
                kLine.low = latestTrendRecords.get(i * 60 + 1).low;
                for (int k = 1; k < 60; k++) //取剩余59个点的其他数据
                {
                    if (latestTrendRecords.get(i * 60 + 1 + k).now > 0) {
                        kLine.close = latestTrendRecords.get(i * 60 + 1 + k).now;
                    }
                    if (latestTrendRecords.get(i * 60 + 1 + k).ccl > 0) {
                        kLine.ccl = latestTrendRecords.get(i * 60 + 1 + k).ccl;
                    }
                    kLine.volume += (long) latestTrendRecords.get(i * 60 + 1 + k).volume;
                    kLine.amount += (long) latestTrendRecords.get(i * 60 + 1 + k).amount;
                    kLine.high = Math.max(kLine.high, latestTrendRecords.get(i * 60 + 1 + k).high);
                    if (latestTrendRecords.get(i * 60 + 1 + k).low > 0) {
                        if (kLine.low == 0) {
                            kLine.low = latestTrendRecords.get(i * 60 + 1 + k).low;
                        } else {
                            kLine.low = Math.min(kLine.low, latestTrendRecords.get(i * 60 + 1 + k).low);
                        }
                    }
                }
                double iLow = kLine.low;
                if (iLow > 0) {
                    if (minKLines.size() >= 1200) {
                        minKLines.remove(0);
                    }
                    minKLines.add(kLine);
                    klineAddedCount++;
                }
            }

            if (yu > 0) {
                kLine = new PbKLineRecord();
                kLine.open = latestTrendRecords.get(j * 60 + 1).open;
                kLine.date = latestTrendRecords.get(dot).date;
                if (optionStock != null) {
                    kLine.time = PbKDateTools.PointToTime((j + 1) * 60, optionStock) * 100;
                } else {
                    kLine.time = latestTrendRecords.get(dot).time * 100;
                }
                kLine.close = latestTrendRecords.get(j * 60 + 1).now;
                kLine.ccl = latestTrendRecords.get(j * 60 + 1).ccl;
                kLine.high = latestTrendRecords.get(j * 60 + 1).high;
                if (latestTrendRecords.get(j * 60 + 1).low > 0) {
                    kLine.low = latestTrendRecords.get(j * 60 + 1).low;
                }
                kLine.volume = (long) latestTrendRecords.get(j * 60 + 1).volume;
                kLine.amount = (long) latestTrendRecords.get(j * 60 + 1).amount;
                for (int k = 1; k < yu; k++) //取剩余yu个点的其他数据
                {
                    if (latestTrendRecords.get(j * 60 + 1 + k).now > 0) {
                        kLine.close = latestTrendRecords.get(j * 60 + 1 + k).now;
                    }
                    if (latestTrendRecords.get(j * 60 + 1 + k).ccl > 0) {
                        kLine.ccl = latestTrendRecords.get(j * 60 + 1 + k).ccl;
                    }
                    kLine.high = Math.max(kLine.high, latestTrendRecords.get(j * 60 + 1 + k).high);

                    if (kLine.low == 0) {
                        kLine.low = latestTrendRecords.get(j * 60 + 1 + k).low;
                    } else if (latestTrendRecords.get(j * 60 + 1 + k).low > 0) {
                        kLine.low = Math.min(kLine.low, latestTrendRecords.get(j * 60 + 1 + k).low);
                    }
                    kLine.volume += latestTrendRecords.get(j * 60 + 1 + k).volume;
                    kLine.amount += latestTrendRecords.get(j * 60 + 1 + k).amount;
                }
                double iLow = kLine.low;
                if (iLow > 0) {
                    if (minKLines.size() >= 1200) {
                        minKLines.remove(0);
                    }
                    minKLines.add(kLine);
                    klineAddedCount++;
                }
            }
        }
    }

    /**
     * Groups today's trend into bars of num points in dayKLines, cleared first, and counts them in
     * klineAddedCount. Grouping and low handling match build5MinKLines. There is no freshness
     * check here; mergeMinKLines applies it before appending. For example, num 15 with 40 points
     * gives dot 39, j 2 and yu 9: points 1–15 and 16–30 make full bars, and 31–39 make a bar timed
     * at point 45.
     */
    private void aggregateTrendToKLine(int num) {
        int size = latestTrendRecords.size();
        PbKLineRecord kLine;
        dayKLines.clear();
        if (size > 0) {
            int dot = size - 1;
            int j = dot / num;
            int yu = dot % num;
            klineAddedCount = 0;
            for (int i = 0; i < j; i++) {
                kLine = new PbKLineRecord();
                kLine.open = latestTrendRecords.get(i * num + 1).open;
                kLine.date = latestTrendRecords.get(i * num + num).date;
                kLine.time = latestTrendRecords.get(i * num + num).time * 100;
                kLine.high = latestTrendRecords.get(i * num + 1).high;
                kLine.close = latestTrendRecords.get(i * num + 1).now;
                kLine.ccl = latestTrendRecords.get(i * num + 1).ccl;
                kLine.volume = (long) latestTrendRecords.get(i * num + 1).volume;
                kLine.amount = (long) latestTrendRecords.get(i * num + 1).amount;
                kLine.low = latestTrendRecords.get(i * num + 1).low;
                for (int k = 1; k < num; k++) {
                    if (latestTrendRecords.get(i * num + 1 + k).now > 0) {
                        kLine.close = latestTrendRecords.get(i * num + 1 + k).now;
                    }
                    if (latestTrendRecords.get(i * num + 1 + k).ccl > 0) {
                        kLine.ccl = latestTrendRecords.get(i * num + 1 + k).ccl;
                    }
                    kLine.volume += (long) latestTrendRecords.get(i * num + 1 + k).volume;
                    kLine.amount += (long) latestTrendRecords.get(i * num + 1 + k).amount;
                    kLine.high = Math.max(kLine.high, latestTrendRecords.get(i * num + 1 + k).high);
                    if (latestTrendRecords.get(i * num + 1 + k).low > 0) {
                        if (kLine.low == 0) {
                            kLine.low = latestTrendRecords.get(i * num + 1 + k).low;
                        } else {
                            kLine.low = Math.min(kLine.low, latestTrendRecords.get(i * num + 1 + k).low);
                        }
                    }
                }
                double iLow = kLine.low;
                if (iLow > 0) {
                    if (dayKLines.size() >= 1200) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kLine);
                    klineAddedCount++;
                }
            }

            if (yu > 0) {
                kLine = new PbKLineRecord();
                kLine.open = latestTrendRecords.get(j * num + 1).open;
                kLine.date = latestTrendRecords.get(dot).date;
                if (optionStock != null) {
                    kLine.time = PbKDateTools.PointToTime((j + 1) * num, optionStock) * 100;
                } else {
                    kLine.time = latestTrendRecords.get(dot).time * 100;
                }
                kLine.close = latestTrendRecords.get(j * num + 1).now;
                kLine.ccl = latestTrendRecords.get(j * num + 1).ccl;
                kLine.high = latestTrendRecords.get(j * num + 1).high;
                if (latestTrendRecords.get(j * num + 1).low > 0) {
                    kLine.low = latestTrendRecords.get(j * num + 1).low;
                }
                kLine.volume = (long) latestTrendRecords.get(j * num + 1).volume;
                kLine.amount = (long) latestTrendRecords.get(j * num + 1).amount;
                for (int k = 1; k < yu; k++) {
                    if (latestTrendRecords.get(j * num + 1 + k).now > 0) {
                        kLine.close = latestTrendRecords.get(j * num + 1 + k).now;
                    }
                    if (latestTrendRecords.get(j * num + 1 + k).ccl > 0) {
                        kLine.ccl = latestTrendRecords.get(j * num + 1 + k).ccl;
                    }
                    kLine.high = Math.max(kLine.high, latestTrendRecords.get(j * num + 1 + k).high);

                    if (kLine.low == 0) {
                        kLine.low = latestTrendRecords.get(j * num + 1 + k).low;
                    } else if (latestTrendRecords.get(j * num + 1 + k).low > 0) {
                        kLine.low = Math.min(kLine.low, latestTrendRecords.get(j * num + 1 + k).low);
                    }
                    kLine.volume += latestTrendRecords.get(j * num + 1 + k).volume;
                    kLine.amount += latestTrendRecords.get(j * num + 1 + k).amount;
                }
                double iLow = kLine.low;
                if (iLow > 0) {
                    if (dayKLines.size() >= 1200) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(kLine);
                    klineAddedCount++;
                }
            }
        }
    }

    /**
     * Regroups history bars into customMinKLines, with numPerDay source bars per output bar and a
     * fresh bar at every new trade day. Period 10 takes 4 bars, 8 and 6 take 3, 12 and 11 take 2,
     * and any other period takes 6. Today's dayKLines are then appended unless the last merged bar
     * is already at or past today's first trend point. With no history, all of today's bars are
     * appended.
     */
    private void mergeMinKLines(int period) {
        int count = minKLines.size();
        customMinKLines.clear();
        int numPerDay;//每天合并的数量
        if (count > 0) {
            int dayKLineCount = 0;
            switch (period) {
                case 10:
                    numPerDay = 4;
                    break;
                case 8:
                    numPerDay = 3;
                    break;
                case 12:
                    numPerDay = 2;
                    break;
                case 6:
                    numPerDay = 3;
                    break;
                case 11:
                    numPerDay = 2;
                    break;
                default:
                    numPerDay = 6;
                    break;
            }
            PbKLineRecord dayKLine = new PbKLineRecord();
            // The running bar starts as a copy of the first bar with volume, amount and sell
            // volume zeroed. The first loop pass then adds that bar into it, so its totals are not
            // counted twice. For example, with 3 per bar, same-day bars a, b, c, d give [a+b+c,
            // d].
            dayKLine.Copy(minKLines.get(0)); //复制日期，开盘价
            dayKLine.volume = 0;
            dayKLine.amount = 0;
            dayKLine.volSell = 0;
            for (int i = 0; i < count; i++) {
                if (PbKDateTools.same_trade_day(dayKLine, minKLines.get(i), optionStock)) { //同一交易日
                    if (dayKLineCount < numPerDay) {
                        dayKLine.date = minKLines.get(i).date;
                        dayKLine.time = minKLines.get(i).time;
                        dayKLine.close = minKLines.get(i).close;
                        dayKLine.clearPrice = minKLines.get(i).clearPrice;
                        dayKLine.ccl = minKLines.get(i).ccl;
                        dayKLine.high = Math.max(dayKLine.high, minKLines.get(i).high);
                        dayKLine.low = Math.min(dayKLine.low, minKLines.get(i).low);
                        dayKLine.volume += minKLines.get(i).volume;
                        dayKLine.volSell += minKLines.get(i).volSell;
                        dayKLine.amount += minKLines.get(i).amount;
                        dayKLine.raiseNum = minKLines.get(i).raiseNum;
                        dayKLine.fallNum = minKLines.get(i).fallNum;
                        dayKLineCount++;
                    } else {
                        customMinKLines.add(dayKLine);
                        dayKLine = new PbKLineRecord();
                        dayKLine.Copy(minKLines.get(i));
                        dayKLineCount = 1;
                    }
                } else {
                    customMinKLines.add(dayKLine);
                    dayKLine = new PbKLineRecord();
                    dayKLine.Copy(minKLines.get(i));
                    dayKLineCount = 1;
                }
                // The last source bar closes the running bar, so a group that is not full still
                // appears.
                if (i >= count - 1)
                    customMinKLines.add(dayKLine);
            }
        }

        //追加
        int size = customMinKLines.size();
        if (size > 0) {
            if (latestTrendRecords == null || latestTrendRecords.size() <= 0) {
                return;
            }
            PbTrendRecord iTrend = latestTrendRecords.get(0);
            PbKLineRecord kLine = customMinKLines.get(size - 1);
            if (kLine.date > iTrend.date) {
                return; //k线数据比较新
            } else if (kLine.date == iTrend.date) {
                if (kLine.time >= iTrend.time * 100) {
                    return;
                }
            }
        }
        for (int i = 0; i < dayKLines.size(); i++) {
            if (customMinKLines.size() >= 1200) {
                customMinKLines.remove(0);
            }
            customMinKLines.add(dayKLines.get(i));
        }
    }

    /**
     * Keeps the newest daily bar in step with the quote. Nothing happens when both last and open
     * price are 0. A newer trade date, or an empty list, starts a bar from the day's values and
     * drops the oldest at 1200 bars. The same date overwrites volume, amount, open interest and
     * close, and high and low only when they are nonzero. An older date changes nothing.
     */
    public void setOptionDataForKLine(PbStockRecord stockRecord, boolean updateZone, ArrayList<PbKLineRecord> kLine) {
        if (stockRecord == null || stockRecord.HQRecord == null) {
            return;
        }
        if (updateZone) {
            if (stockRecord.HQRecord.nLastPrice == 0 &&
                    stockRecord.HQRecord.nOpenPrice == 0)
                return;
            int count = kLine.size();
            if (count == 0 || stockRecord.HQRecord.nTradeDate > kLine.get(count - 1).date) { //当天新建一根kline
                PbKLineRecord kLineData = new PbKLineRecord();
                if (count >= 1200) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    kLine.remove(0); //删除最旧的一个点
                }
                kLineData.date = stockRecord.HQRecord.nTradeDate;
                kLineData.volume = (long) stockRecord.HQRecord.volume;
                kLineData.amount = (long) stockRecord.HQRecord.amount;
                kLineData.high = stockRecord.HQRecord.nHighPrice;
                kLineData.low = stockRecord.HQRecord.nLowPrice;
                kLineData.open = stockRecord.HQRecord.nOpenPrice;
                kLineData.close = stockRecord.HQRecord.nLastPrice;
                kLineData.ccl = stockRecord.HQRecord.dOpenInterest;
                kLine.add(kLineData);
            } else {
                if (stockRecord.HQRecord.nTradeDate == kLine.get(count - 1).date) {
                    PbKLineRecord kLineData = kLine.get(count - 1);
                    kLineData.volume = (long) stockRecord.HQRecord.volume;
                    kLineData.amount = (long) stockRecord.HQRecord.amount;
                    kLineData.ccl = stockRecord.HQRecord.dOpenInterest;
                    if (stockRecord.HQRecord.nHighPrice != 0)
                        kLineData.high = stockRecord.HQRecord.nHighPrice;
                    if (stockRecord.HQRecord.nLowPrice != 0)
                        kLineData.low = stockRecord.HQRecord.nLowPrice;
                    kLineData.close = stockRecord.HQRecord.nLastPrice;
                }
            }
        }
    }

    /**
     * Weekly form of setOptionDataForKLine. A newer trade date in the same week as the last bar is
     * folded into that bar instead of starting one: the latest deal's currentCJ is added to
     * volume, amount takes the day's total, high and low widen, and the bar's date moves to the
     * trade date. A new week starts a bar from the day's values.
     */
    public void setOptionDataForWeekKLine(PbStockRecord stockRecord, boolean updateZone, ArrayList<PbKLineRecord> kLine) {
        if (updateZone) {
            if (stockRecord == null || (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0)) {
                return;
            }
            int count = kLine.size();
            if (count == 0 || stockRecord.HQRecord.nTradeDate > kLine.get(count - 1).date) { //当天新建一根kline
                if (count != 0 && stockRecord.HQRecord.nTradeDate > kLine.get(count - 1).date &&
                        PbKDateTools.same_week(stockRecord.HQRecord.nTradeDate, kLine.get(count - 1).date)) {
                    PbKLineRecord kLineData = kLine.get(count - 1);
                    kLineData.volume += (long) stockRecord.HQRecord.currentCJ;
                    kLineData.amount = (long) stockRecord.HQRecord.amount;
                    kLineData.ccl = stockRecord.HQRecord.dOpenInterest;
                    if (kLineData.high < stockRecord.HQRecord.nHighPrice)
                        kLineData.high = stockRecord.HQRecord.nHighPrice;
                    if (kLineData.low > stockRecord.HQRecord.nLowPrice &&
                            stockRecord.HQRecord.nLowPrice > 0)
                        kLineData.low = stockRecord.HQRecord.nLowPrice;
                    kLineData.close = stockRecord.HQRecord.nLastPrice;
                    kLineData.date = stockRecord.HQRecord.nTradeDate;
                    return;
                }
                PbKLineRecord kLineData = new PbKLineRecord();
                if (count >= 1200) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    kLine.remove(0); //删除最旧的一个点
                }
                kLineData.date = stockRecord.HQRecord.nTradeDate;
                kLineData.volume = (long) stockRecord.HQRecord.volume;
                kLineData.amount = (long) stockRecord.HQRecord.amount;
                kLineData.high = stockRecord.HQRecord.nHighPrice;
                kLineData.low = stockRecord.HQRecord.nLowPrice;
                kLineData.open = stockRecord.HQRecord.nOpenPrice;
                kLineData.close = stockRecord.HQRecord.nLastPrice;
                kLineData.ccl = stockRecord.HQRecord.dOpenInterest;
                kLine.add(kLineData);
            } else {
                if (stockRecord.HQRecord.nTradeDate >= kLine.get(count - 1).date &&
                        PbKDateTools.same_week(stockRecord.HQRecord.nTradeDate, kLine.get(count - 1).date)) {
                    PbKLineRecord kLineData = kLine.get(count - 1);
                    kLineData.volume += (long) stockRecord.HQRecord.currentCJ;
                    kLineData.amount = (long) stockRecord.HQRecord.amount;
                    kLineData.ccl = stockRecord.HQRecord.dOpenInterest;
                    if (kLineData.high < stockRecord.HQRecord.nHighPrice)
                        kLineData.high = stockRecord.HQRecord.nHighPrice;
                    if (kLineData.low > stockRecord.HQRecord.nLowPrice &&
                            stockRecord.HQRecord.nLowPrice > 0)
                        kLineData.low = stockRecord.HQRecord.nLowPrice;
                    kLineData.close = stockRecord.HQRecord.nLastPrice;
                    kLineData.date = stockRecord.HQRecord.nTradeDate;
                }
            }
        }
    }

    /**
     * Monthly form of setOptionDataForWeekKLine, with same_month deciding whether a trade date
     * joins the last bar or starts a new one.
     */
    public void setOptionDataForMonthKLine(PbStockRecord stockRecord, boolean updateZone, ArrayList<PbKLineRecord> kLine) {
        if (updateZone) {
            if (stockRecord == null || (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0)) {
                return;
            }
            int count = kLine.size();
            if (count == 0 || stockRecord.HQRecord.nTradeDate > kLine.get(count - 1).date) { //当天新建一根kline
                if (count != 0 && stockRecord.HQRecord.nTradeDate > kLine.get(count - 1).date &&
                        PbKDateTools.same_month(stockRecord.HQRecord.nTradeDate, kLine.get(count - 1).date)) {
                    PbKLineRecord kLineData = kLine.get(count - 1);
                    kLineData.volume += (long) stockRecord.HQRecord.currentCJ;
                    kLineData.amount = (long) stockRecord.HQRecord.amount;
                    kLineData.ccl = stockRecord.HQRecord.dOpenInterest;
                    if (kLineData.high < stockRecord.HQRecord.nHighPrice)
                        kLineData.high = stockRecord.HQRecord.nHighPrice;
                    if (kLineData.low > stockRecord.HQRecord.nLowPrice &&
                            stockRecord.HQRecord.nLowPrice > 0)
                        kLineData.low = stockRecord.HQRecord.nLowPrice;
                    kLineData.close = stockRecord.HQRecord.nLastPrice;
                    kLineData.date = stockRecord.HQRecord.nTradeDate;
                    return;
                }
                PbKLineRecord kLineData = new PbKLineRecord();
                if (count >= 1200) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    kLine.remove(0); //删除最旧的一个点
                }
                kLineData.date = stockRecord.HQRecord.nTradeDate;
                kLineData.volume = (long) stockRecord.HQRecord.volume;
                kLineData.amount = (long) stockRecord.HQRecord.amount;
                kLineData.high = stockRecord.HQRecord.nHighPrice;
                kLineData.low = stockRecord.HQRecord.nLowPrice;
                kLineData.open = stockRecord.HQRecord.nOpenPrice;
                kLineData.close = stockRecord.HQRecord.nLastPrice;
                kLineData.ccl = stockRecord.HQRecord.dOpenInterest;
                kLine.add(kLineData);
            } else {
                if (stockRecord.HQRecord.nTradeDate >= kLine.get(count - 1).date &&
                        PbKDateTools.same_month(stockRecord.HQRecord.nTradeDate, kLine.get(count - 1).date)) {
                    PbKLineRecord kLineData = kLine.get(count - 1);
                    kLineData.volume += (long) stockRecord.HQRecord.currentCJ;
                    kLineData.amount = (long) stockRecord.HQRecord.amount;
                    kLineData.ccl = stockRecord.HQRecord.dOpenInterest;
                    if (kLineData.high < stockRecord.HQRecord.nHighPrice)
                        kLineData.high = stockRecord.HQRecord.nHighPrice;
                    if (kLineData.low > stockRecord.HQRecord.nLowPrice &&
                            stockRecord.HQRecord.nLowPrice > 0)
                        kLineData.low = stockRecord.HQRecord.nLowPrice;
                    kLineData.close = stockRecord.HQRecord.nLastPrice;
                    kLineData.date = stockRecord.HQRecord.nTradeDate;
                }
            }
        }
    }

    /**
     * Applies one push to the custom minute bars. It runs only when the quote reports a price or
     * volume update, and it clears that mark so the same update is not applied twice. The quote's
     * minute index becomes a 0-based bar index, k = ceil(point / period) − 1. For example, period
     * 15 and point 31 give 2 + 1 − 1 = 2, the third bar of the day.
     */
    public void setOptionDataForMinKLine(PbStockRecord stockRecord, boolean updateZone, ArrayList<PbKLineRecord> kLine) {
        if (updateZone) {
            if (stockRecord == null || (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0)) {
                return;
            }
            if (stockRecord.HQRecord == null)
                return;
            if (!stockRecord.HQRecord.bPriceOrVolumeUpdated) {
                return;
            } else {
                stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
            }
            if (PbKDateTools.IsInTradeTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord)) {
                int point = PbKDateTools.TimeToPoint(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);
                int count = kLine.size();
                int k = 0;
                int n = 0;
                int period = 3;
                // Cycle codes are the ones changeViewType sets: 8 is 3 minutes, 12 is 10, 6 is 15,
                // 9 is 30, 11 is 120 and 10 is 240.
                if (getKLineViewCycle() == 8) {
                    period = 3;
                    k = point / 3 + (point % 3 == 0 ? 0 : 1) - 1;			//当前点需要更新第几个点，从0开始计数
                } else if (getKLineViewCycle() == 12) {
                    period = 10;
                    k = point / 10 + (point % 10 == 0 ? 0 : 1) - 1;			//当前点需要更新第几个点，从0开始计数
                } else if (getKLineViewCycle() == 6) {
                    period = 15;
                    k = point / 15 + (point % 15 == 0 ? 0 : 1) - 1;			//当前点需要更新第几个点，从0开始计数
                } else if (getKLineViewCycle() == 9) {
                    period = 30;
                    k = point / 30 + (point % 30 == 0 ? 0 : 1) - 1;			//当前点需要更新第几个点，从0开始计数
                } else if (getKLineViewCycle() == 11) {
                    period = 120;
                    k = point / 120 + (point % 120 == 0 ? 0 : 1) - 1;
                } else if (getKLineViewCycle() == 10) {
                    period = 240;
                    k = point / 240 + (point % 240 == 0 ? 0 : 1) - 1;			//当前点需要更新第几个点，从0开始计数
                }
                // A quote in the newest built bar updates it: the deal's volume and volume times
                // average price are added, high and low widen, and close and open interest follow.
                // A quote that maps to an older bar is dropped.
                if (k <= klineAddedCount - 1 && count > 0) { //更新K线
                    if (k == klineAddedCount - 1 && count > 0) {
                        PbKLineRecord kLineData = kLine.get(count - 1);
                        kLineData.volume += (long) stockRecord.HQRecord.currentCJ;	//累加方式
                        kLineData.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                        if (kLineData.high < stockRecord.HQRecord.nLastPrice)
                            kLineData.high = stockRecord.HQRecord.nLastPrice;
                        if (kLineData.low > stockRecord.HQRecord.nLastPrice)
                            kLineData.low = stockRecord.HQRecord.nLastPrice;
                        kLineData.close = stockRecord.HQRecord.nLastPrice;
                        kLineData.ccl = stockRecord.HQRecord.dOpenInterest;
                    }
                } else {									//补K线后新建K线
                    // For a later bar, the bars missing in between are filled with flat bars at
                    // the previous bar's open and zero volume, then a bar opens at the last price.
                    // For example, klineAddedCount 2 and k 4 add fillers for bars 2 and 3 and a
                    // new bar 4, leaving the count at 5.
                    for (n = klineAddedCount; n <= k; n++) {
                        if (n == k) {
                            PbKLineRecord kLineData = new PbKLineRecord();
                            kLineData.date = stockRecord.HQRecord.nUpdateDate;
                            kLineData.volume = (long) stockRecord.HQRecord.currentCJ;
                            kLineData.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                            kLineData.high = stockRecord.HQRecord.nLastPrice;
                            kLineData.low = stockRecord.HQRecord.nLastPrice;
                            kLineData.open = stockRecord.HQRecord.nLastPrice;
                            kLineData.close = stockRecord.HQRecord.nLastPrice;
                            kLineData.time = PbKDateTools.PointToTime((k + 1) * period, stockRecord) * 100;
                            kLineData.ccl = stockRecord.HQRecord.dOpenInterest;
                            if (kLine.size() >= 1200) {
                                kLine.remove(0); //删除最旧的一个点
                            }
                            kLine.add(kLineData);
                            klineAddedCount++;
                        } else {
                            if (kLine.size() > 0) {
                                PbKLineRecord kLineData = new PbKLineRecord();
                                kLineData.date = kLine.get(kLine.size() - 1).date;
                                kLineData.volume = 0;
                                kLineData.amount = 0;
                                kLineData.high = kLine.get(kLine.size() - 1).open;
                                kLineData.low = kLine.get(kLine.size() - 1).open;
                                kLineData.open = kLine.get(kLine.size() - 1).open;
                                kLineData.close = kLine.get(kLine.size() - 1).open;
                                kLineData.time = PbKDateTools.PointToTime((n + 1) * period, stockRecord) * 100;
                                kLineData.ccl = kLine.get(kLine.size() - 1).ccl;
                                if (kLine.size() >= 1200) {
                                    kLine.remove(0); //删除最旧的一个点
                                }
                                kLine.add(kLineData);
                                klineAddedCount++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same push logic as setOptionDataForMinKLine, for the 1, 5 and 60-minute views on minKLines.
     * Cycle 7 uses period 1, cycle 4 period 5 and cycle 5 period 60. For example, period 5 and
     * point 12 give k = 2 + 1 − 1 = 2.
     */
    public void setOptionDataFor1MinKLine(PbStockRecord stockRecord, boolean updateZone, ArrayList<PbKLineRecord> kLine) {
        if (updateZone) {
            if (stockRecord == null || (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0)) {
                return;
            }
            if (stockRecord.HQRecord == null)
                return;
            if (!stockRecord.HQRecord.bPriceOrVolumeUpdated) {
                return;
            } else {
                stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
            }
            if (PbKDateTools.IsInTradeTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord)) {
                int point = PbKDateTools.TimeToPoint(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);
                int count = kLine.size();
                int k = 0;
                int n = 0;
                int period = 1;
                if (getKLineViewCycle() == 7) {
                    period = 1;
                    k = point / 1 - 1;			//当前点需要更新第几个点，从0开始计数
                } else if (getKLineViewCycle() == 4) {
                    period = 5;
                    k = point / 5 + (point % 5 == 0 ? 0 : 1) - 1;			//当前点需要更新第几个点，从0开始计数
                } else if (getKLineViewCycle() == 5) {
                    period = 60;
                    k = point / 60 + (point % 60 == 0 ? 0 : 1) - 1;			//当前点需要更新第几个点，从0开始计数
                }
                if (k <= klineAddedCount - 1 && count > 0) { //更新K线
                    if (k == klineAddedCount - 1 && count > 0) {
                        PbKLineRecord kLineData = kLine.get(count - 1);
                        kLineData.volume += (long) stockRecord.HQRecord.currentCJ;	//累加方式
                        kLineData.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                        if (kLineData.high < stockRecord.HQRecord.nLastPrice)
                            kLineData.high = stockRecord.HQRecord.nLastPrice;
                        if (kLineData.low > stockRecord.HQRecord.nLastPrice)
                            kLineData.low = stockRecord.HQRecord.nLastPrice;
                        kLineData.close = stockRecord.HQRecord.nLastPrice;
                        kLineData.ccl = stockRecord.HQRecord.dOpenInterest;
                    }
                } else								//补K线后新建K线
                {
                    for (n = klineAddedCount; n <= k; n++) {
                        if (n == k) {
                            PbKLineRecord kLineData = new PbKLineRecord();
                            kLineData.date = stockRecord.HQRecord.nUpdateDate;

                            kLineData.volume = (long) stockRecord.HQRecord.currentCJ;
                            kLineData.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                            kLineData.high = stockRecord.HQRecord.nLastPrice;
                            kLineData.low = stockRecord.HQRecord.nLastPrice;
                            kLineData.open = stockRecord.HQRecord.nLastPrice;
                            kLineData.close = stockRecord.HQRecord.nLastPrice;
                            kLineData.time = PbKDateTools.PointToTime((k + 1) * period, stockRecord) * 100;
                            kLineData.ccl = stockRecord.HQRecord.dOpenInterest;
                            if (kLine.size() >= 1200) {
                                kLine.remove(0); 	//删除最旧的一个点
                            }
                            kLine.add(kLineData);	//添加到末尾
                            klineAddedCount++;
                        } else {
                            if (kLine.size() > 0) {
                                PbKLineRecord kLineData = new PbKLineRecord();
                                kLineData.date = kLine.get(kLine.size() - 1).date;
                                kLineData.volume = 0;
                                kLineData.amount = 0;
                                kLineData.high = kLine.get(kLine.size() - 1).open;
                                kLineData.low = kLine.get(kLine.size() - 1).open;
                                kLineData.open = kLine.get(kLine.size() - 1).open;
                                kLineData.close = kLine.get(kLine.size() - 1).open;
                                kLineData.time = PbKDateTools.PointToTime((n + 1) * period, stockRecord) * 100;
                                kLineData.ccl = kLine.get(kLine.size() - 1).ccl;
                                if (kLine.size() >= 1200) {
                                    kLine.remove(0); 	//删除最旧的一个点
                                }
                                kLine.add(kLineData);	//拷贝上一个的值
                                klineAddedCount++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With no K-line frame yet, 1 is returned, so the minute push handlers keep their default
     * period and compute k from it.
     */
    public int getKLineViewCycle() {
        if (kLineFrame != null) {
            return kLineFrame.GetCycle();
        }
        return 1;
    }

    /**
     * Clears the current view's data. Trend views 2 and 21 empty every day list, reset the trend
     * frame, and clear the no-more-days mark; this runs only when PbViewTools also counts the view
     * as a trend view. Every other view resets the shared K-line lists and the frame's paging
     * state, then redraws.
     */
    public void clearDetailScreen(boolean clearParam) {
        if (viewType == 2
                || viewType == 21) {
            if (!PbViewTools.isTrendViewType(viewType)) {
                return;
            }
            noMoreTrendData = false;
            optionFiveDaysTrend.clear();
            optionDaysTrendCache.clear();
            stockFiveDaysTrend.clear();
            stockDaysTrendCache.clear();
            trendLineFrame.resetInitData();
            trendLineFrame.setParams(false, true);
            trendLineFrame.updateAllView();
        } else {
            globalData.resetKLineDataArray();
            globalData.resetKLineMinArray();
            globalData.resetKLineMonthArray();
            globalData.resetKLineWeekArray();

            resetKLineParam(clearParam);

            if (kLineFrame != null) {
                kLineFrame.updateAllData();
            }
        }
    }

    /**
     * Forwarded to the K-line frame when one exists; the flag decides how much of the frame's
     * state is cleared.
     */
    public void resetKLineParam(boolean clearParam) {
        if (kLineFrame != null) {
            kLineFrame.resetKLineParam(clearParam);
        }
    }

    /**
     * Appends a deal for the trend view's detail list when ticks are ready, the quote is newer
     * than the last deal and carries volume. At 12 or more deals the oldest is dropped first.
     * Time, volume and price come from optionStock, which onDataPush has just filled from the same
     * quote as stockRecord.
     */
    public void setOptionDataForTDetail(PbStockRecord stockRecord, boolean updateZone) {
        if (updateZone) {
            if (!dealDataReady) {
                return;
            }
            PbDealRecord deal = new PbDealRecord();
            deal.time = optionStock.HQRecord.nUpdateTime / 1000;
            deal.volume = optionStock.HQRecord.currentCJ;
            int count = dealRecords.size();
            if ((count == 0 || deal.time > dealRecords.get(count - 1).time) && deal.volume > 0) {
                deal.now = optionStock.HQRecord.nLastPrice;
                deal.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;
                if (count >= 12) {
                    dealRecords.remove(0);
                }
                dealRecords.add(deal);
            }
        }
    }

    /**
     * Folds a push into today's option trend. The update time with its last five digits dropped
     * keys the minute. A push in the last point's minute adds its deal volume and moves time,
     * price and open interest. A later minute appends a point unless over 1500 points are already
     * held, and an earlier one is ignored. For example, pushes of 3 then 4 in one minute leave
     * that point's volume 7 higher.
     */
    public void setOptionDataForTLine(PbStockRecord stockRecord, boolean updateZone) {
        if (stockRecord == null || stockRecord.HQRecord == null)
            return;
        if (updateZone) {
            // A push with no new deal (the day's volume unchanged) adds nothing to the minutes.
            if (stockRecord.HQRecord.volume == optionTLineVolume) {
                return;
            }
            optionTLineVolume = stockRecord.HQRecord.volume;
            PbTrendRecord trendRecord = new PbTrendRecord();
            trendRecord.time = stockRecord.HQRecord.nUpdateTime / 100000;
            trendRecord.volume = stockRecord.HQRecord.currentCJ;
            trendRecord.now = stockRecord.HQRecord.nLastPrice;
            trendRecord.date = stockRecord.HQRecord.nTradeDate;
            trendRecord.ccl = stockRecord.HQRecord.dOpenInterest;
            trendRecord.average = stockRecord.HQRecord.nAveragePrice;
            int count = trendRecords.size();
            if (count == 0 || trendRecord.time >= trendRecords.get(trendRecords.size() - 1).time) { //新一分的数据，添加到数组
                if (count != 0 && trendRecord.time <= trendRecords.get(trendRecords.size() - 1).time) {
                    PbTrendRecord exist = trendRecords.get(trendRecords.size() - 1);
                    exist.volume += trendRecord.volume;
                    exist.time = trendRecord.time;
                    exist.now = trendRecord.now;
                    exist.ccl = trendRecord.ccl;
                } else {
                    if (count > 1500) {
                        return;
                    }
                    trendRecords.add(trendRecord);
                }
            }
        }
    }

    //update底图现价，成交量
    public void setStockDataForTLine(PbStockRecord stockRecord, boolean updateZone) {
        // Folds an underlying push into today's underlying trend at index 0 of the cache, using
        // the same minute key and 1500-point limit as setOptionDataForTLine. An empty cache or
        // empty first day starts with this point. The same or an older minute is merged into the
        // last point, and only a later minute appends.
        if (updateZone) {
            if (stockRecord == null || stockRecord.HQRecord == null)
                return;
            // A push with no new deal (the day's volume unchanged) adds nothing to the minutes.
            if (stockRecord.HQRecord.volume == stockTLineVolume) {
                return;
            }
            stockTLineVolume = stockRecord.HQRecord.volume;
            PbTrendRecord trendRecord = new PbTrendRecord();
            trendRecord.time = stockRecord.HQRecord.nUpdateTime / 100000;
            trendRecord.volume = stockRecord.HQRecord.currentCJ;
            trendRecord.now = stockRecord.HQRecord.nLastPrice;
            if (stockDaysTrendCache.size() == 0 || stockDaysTrendCache.get(0).size() == 0) {
                ArrayList<PbTrendRecord> trendRecords = new ArrayList<>();
                trendRecords.add(trendRecord);
                stockDaysTrendCache.add(trendRecords);
            } else {
                ArrayList<PbTrendRecord> day = stockDaysTrendCache.get(0);
                if (day.size() == 0) {
                    day.add(trendRecord);
                } else if (day.size() > 1500) {
                    return;
                } else {
                    PbTrendRecord exist = day.get(day.size() - 1);
                    if (trendRecord.time > exist.time) {
                        day.add(trendRecord);
                    } else {
                        exist.volume += trendRecord.volume;
                        exist.time = trendRecord.time;
                        exist.now = trendRecord.now;
                    }
                }
            }
        }
    }

    /**
     * The host activity must implement PbOnStockDetailFragmentListener, because quote updates and
     * page resets are reported to it; any other host fails with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            stockDetailListener = (PbOnStockDetailFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    /**
     * Reloads the page when it is shown again after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateView();
        }
    }

    /**
     * Requests bars older than the frame's first bar into slot 4. Intraday cycles send that bar's
     * date and time, while cycles 1, 2 and 3 send only its date. The history type follows viewType
     * as in updateView, and view 14 asks for the underlying's history. Paging is blocked until the
     * reply, or reopened at once if the send throws a NullPointerException.
     */
    private void requestMoreKLines() {
        if (!canRequestMoreKLine)
            return;
        PbKLineRecord kLine = kLineFrame.getFirstKLine();
        if (kLine == null) {
            return;
        }
        PbJSONObject jsonGet = new PbJSONObject();
        int cycle = kLineFrame.GetCycle();
        jsonGet.put("5", "0", false);
        jsonGet.put("6", "0", false);
        //发送请求K线历史数据请求
        if (cycle != 1 && cycle != 2 && cycle != 3) {
            jsonGet.put("7", PbSTD.IntToString(kLine.date), false);
            jsonGet.put("8", PbSTD.IntToString(kLine.time), false);
        } else {
            jsonGet.put("7", PbSTD.IntToString(kLine.date), false);
        }

        jsonGet.put("9", PbSTD.IntToString(300), false);
        jsonGet.put("10", "0", false);
        int req_type;
        switch (viewType) {
            case 4:
                req_type = 5;
                break;
            case 5:
                req_type = 6;
                break;
            case 6:
            case 7:
                req_type = 1;
                break;
            case 8:
            case 9:
            case 10:
            case 15:
                req_type = 2;
                break;
            case 11:
            case 12:
            case 13:
                req_type = 3;
                break;
            default:
                req_type = 0;
                break;
        }
        String jsonString = jsonGet.toJSONString();
        try {
            if (hqModule.mModuleObj != null) {
                // The 标的 view (14) pages back through the underlying's history.
                short market = viewType == 14 ? optionStock.OptionRecord.StockMarket : optionStock.MarketID;
                String code = viewType == 14 ? optionStock.OptionRecord.StockCode : optionStock.ContractID;
                mRequestCode[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqPagerId, hqSubPagerId, market,
                        code, req_type, jsonString);
                canRequestMoreKLine = false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            canRequestMoreKLine = true;
        }
    }

    /**
     * Long press draws the crosshair on K-line views only; ending it dismisses the crosshair and
     * its popup.
     */
    private void handleLongPress(MotionEvent e, boolean show) {
        if (viewType == 2 ||
                viewType == 20 ||
                viewType == 21) {
            return;
        }
        if (show) {
            kLineFrame.onLongPressLine(e);
        } else {
            kLineFrame.dismissCrosslineAndPop(true);
        }
    }

    /**
     * Moves the K-line crosshair with the finger and stops parent views from taking the touch
     * while it moves.
     */
    public void movePopInfo(MotionEvent e) {
        if (viewType == 2 ||
                viewType == 20 ||
                viewType == 21) {
            return;
        }
        if (kLineFrame == null) return;
        kLineFrame.requestDisallowInterceptTouchEvent(true);
        kLineFrame.onMoveLine(e);
    }

    @Override
    public void onDataCurStatus(int pagerId, int requestCode, int functionId, long errorCode, int index, JSONObject jsonObjRoot) {

    }

    @Override
    public void onOriginalMsg(Message msg) {
        // Passes raw messages to the interface's default handling.
        ReferenceHandlerInterface.super.onOriginalMsg(msg);
    }

    @Override
    public void onOtherMessage(int message, Bundle params) {

    }

    /**
     * Called when quotes need refreshing after the connection returns.
     */
    @Override
    public void requestHqPush() {
        reconnectRefresh();
    }

    /**
     * Waits until the base data check confirms option data after reconnecting. It then re-requests
     * the current view's history or today's trend, the ticks and the subscription. Views 1 and 14
     * re-request only ticks and the subscription.
     */
    private void reconnectRefresh() {
        if (!baseDataCheck.checkOptionDataReturnWhenReconnect())
            return;

        switch (viewType) {
            case 8:
            case 9:
            case 10:
            case 15:
                requestKLineHistory(2);
                break;
            case 3:
                requestKLineHistory(0);
                break;
            case 4:
                requestKLineHistory(5);
                break;
            case 5:
                requestKLineHistory(6);
                break;
            case 6:
            case 7:
                requestKLineHistory(1);
                break;
            case 11:
            case 12:
            case 13:
                requestKLineHistory(3);
                break;
            case 2:
            case 20:
            case 21:
                requestTrendData();
                break;
            default:
                break;
        }
        requestTickData();
        subscribeHq();
    }

    /**
     * Reapplies theme colours to the page, every built chart, the title, the host activity, the
     * drawer menu and the five-level panel. initTradeButtons makes the buttons visible again, so
     * the hideflag extra is checked again afterwards.
     */
    @Override
    public void onThemeChanged() {

        applyThemeColors();
        if (gainLossView != null) {
            gainLossView.initViewColors();
            gainLossView.updateAllData();
        }
        if (trendLineFrame != null) {
            trendLineFrame.onThemeChanged();
        }
        if (kLineFrame != null) {
            kLineFrame.onThemeChanged();
        }
        if (gainLossView != null) {
            gainLossView.initViewColors();
        }
        titleView.onThemeChanged();
        ((PbMarketDetailActivity) mActivity).updateViewColors();
        if (drawerMenuHolder != null) {
            drawerMenuHolder.onThemeChanged();
        }
        initTradeButtons();

        if (mActivity != null) {
            Intent intent = mActivity.getIntent();
            String langFlagHide = intent.getStringExtra("hideflag");
            if ("1".equals(langFlagHide))//隐藏交易按钮
            {
                tradeButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
            } else {
                tradeButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                sellButton.setVisibility(View.VISIBLE);
            }
        }
        wuDangFrame.onThemeChanged();
        wuDangSwitchButton.onThemeChanged();
    }

    /**
     * The trend frame's popup state is reported whenever that frame exists, even when the K-line
     * frame is the one on screen.
     */
    @Override
    public boolean isPopShowing() {
        if (trendLineFrame != null) {
            return trendLineFrame.isPopShowing();
        } else if (kLineFrame != null) {
            return kLineFrame.isPopShowing();
        }
        return false;
    }

    /**
     * Refreshes the underlying layer in the trend frame and reads the setting again, since it may
     * have changed on another page.
     */
    public void refreshBDInTrendLine() {
        if (trendLineFrame != null) {
            trendLineFrame.refreshBDInTrendLine();
        }
        showBdTrend = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_BD_TREND_SHOW", true);
    }

    /**
     * A pinch that asks for days loads the days − 1 earlier days for both the option and the
     * underlying; the replies redraw through setDrawData.
     */
    @Override
    public void pinchGestureCallBack(int days, Boolean bIsPinch) {
        PbLog.e("pinchGestureCallBack 调用了!");
        if (noMoreTrendData) {
            Toast.makeText(trendLineFrame.getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
            return;
        }
        requestOptionTrendDays(days - 1);
        requestStockTrendDays(days - 1);
    }

    /**
     * Returns 1 only when both caches hold at least days days, otherwise −1; the frame uses this
     * to decide whether it can draw now.
     */
    @Override
    public int hasEnoughData(int days) {
        if (optionDaysTrendCache.size() >= days &&
                stockDaysTrendCache.size() >= days) {
            return 1;
        } else {
            PbLog.e("warning！还没有days:" + days + "日线!");
            return -1;
        }
    }

    /**
     * Draws the newest days days once both multi-day replies are in, or at once when the
     * underlying layer is off. The trend text rows and frame settings change only when the count
     * moves between 1 and more than 1; drawDays remembers the count for that check.
     */
    @Override
    public void setDrawData(int days) {
        if ((optionDaysReady && stockDaysReady) || !showBdTrend) {//如果底图未请求到就不进行绘制
            ArrayList<ArrayList<PbTrendRecord>> arr = getArrayInRange(0, days, optionDaysTrendCache);
            if (arr == null || arr.size() <= 0) {
                PbLog.e("error！ arr is null or size is 0!");
                return;
            }
            optionFiveDaysTrend.clear();
            optionFiveDaysTrend.addAll(arr);
            trendLineFrame.updateAllView();
        }

        if (drawDays != 1 && days == 1) {
            trendLineFrame.layoutTrendText.setVisibility(View.VISIBLE);
            trendLineFrame.setParams(false, true);
        } else if (drawDays == 1 && days != 1) {
            trendLineFrame.layoutTrendText.setVisibility(View.GONE);
            trendLineFrame.setParams(false, false);
        }
        drawDays = days;
    }

    /**
     * Requests days of option trend before the first date of the first drawn day into slot 5.
     * Without a loaded today at index 0 nothing is sent, and the option side keeps its ready
     * state.
     */
    private void requestOptionTrendDays(int days) {
        PbJSONObject jsonGet = new PbJSONObject();
        boolean canRequest = false;
        String strStartTime;
        if (optionFiveDaysTrend.size() > 0) {
            ArrayList<PbTrendRecord> trendDay;
            trendDay = optionFiveDaysTrend.get(0);
            if (trendDay != null && trendDay.size() > 0) {
                strStartTime = PbSTD.IntToString(trendDay.get(0).date);
                jsonGet.put("4", strStartTime, false);
                jsonGet.put("5", "1", false);
                jsonGet.put("8", PbSTD.IntToString(days), false);
                canRequest = true;
                PbLog.d("==>request option trend :" + trendDay.get(0).date);
            }
        }
        if (canRequest) {
            String jsonString = jsonGet.toJSONString();
            if (hqModule.mModuleObj != null) {
                mRequestCode[5] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqPagerId, hqSubPagerId, optionStock.MarketID,
                        optionStock.ContractID, jsonString);
                if (mRequestCode[5] > 0) {
                    optionDaysReady = false;
                }
            }
        }
    }

    /**
     * 取从 begin 开始 count 天的期权分时数据，并同步对应日期的标的分时
     */
    public ArrayList<ArrayList<PbTrendRecord>> getArrayInRange(int begin, int count, ArrayList<ArrayList<PbTrendRecord>> trendData) {

        // Days with no records are skipped, so fewer than count days can come back. Each kept
        // option day is paired with the underlying day that has the same first date, or with an
        // empty list, so both lists keep the same length and order.
        ArrayList<ArrayList<PbTrendRecord>> ret = new ArrayList<>(5);//期权数组
        ArrayList<ArrayList<PbTrendRecord>> optionArr = new ArrayList<>(5);//底图数组

        int sz = trendData.size();
        int i = begin;
        while (i < begin + count && i < sz) {
            ArrayList<PbTrendRecord> data = trendData.get(i);
            if (data == null || data.size() == 0) {
                i++;
                continue;
            }
            ret.add(data);
            boolean hasFound = false;
            int date = data.get(0).date;
            for (int j = 0; j < stockDaysTrendCache.size(); j++) {
                ArrayList<PbTrendRecord> stockDay = stockDaysTrendCache.get(j);
                if (stockDay.size() > 0 && stockDay.get(0).date == date) {
                    optionArr.add(stockDay);
                    hasFound = true;
                    break;
                }
            }
            if (!hasFound) {
                optionArr.add(new ArrayList<PbTrendRecord>());
            }
            i++;
        }
        // The underlying list is replaced only when at least one option day was found; otherwise
        // null tells setDrawData to keep what it draws.
        if (ret.size() > 0) {
            stockFiveDaysTrend.clear();
            stockFiveDaysTrend.addAll(optionArr);
        } else {
            PbLog.e("error! getArraynInRange failed! begin:" + String.valueOf(begin)
                    + " count:" + String.valueOf(count));
            return null;
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            boolean bShowIndicator = data.getBooleanExtra("indicator", false);
            int viewTypeLast = data.getIntExtra("viewtype", 0);
            if (bShowIndicator && PbViewTools.isKLineViewType(viewType) && kLineFrame != null) {
                kLineFrame.updateKLineIndexs();
            }
            if (resultCode == 1 && kLineFrame != null) {
                kLineFrame.updateKLineIndexs();
            }
            if (viewTypeLast == viewType) {
                return;
            }
            if (requestCode == 1 && resultCode == 1) {
                checkRadioForViewType(viewTypeLast);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the radio for a view; the radio listener then switches the chart. Minute views make
     * sure the cycle popup exists, check the minute radio and select the row whose code matches.
     * Any view not listed falls back to the trend tab.
     */
    private void checkRadioForViewType(int viewTypeLast) {
        switch (viewTypeLast) {
            case 2:
                RadioButton btn1 = (RadioButton) mRgTrendKline.findViewById(R.id.rb_qq_fenshi);
                btn1.setChecked(true);
                break;
            case 3:
                RadioButton btnDay = (RadioButton) mRgTrendKline.findViewById(R.id.rb_qq_rixian);
                btnDay.setChecked(true);
                break;
            case 14:
                RadioButton btnBD = (RadioButton) mRgTrendKline.findViewById(R.id.rb_qq_biaodi);
                btnBD.setChecked(true);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
                if (klinePopWindow == null) {
                    showKLinePopWindow(oneMinuteRadio);
                }
                if (oneMinuteRadio != null) {
                    oneMinuteRadio.setChecked(true);
                }
                for (int i = 0; i < cycleCodes.length; i++) {
                    if (cycleCodes[i] == viewTypeLast) {
                        klinePopWindow.setSelect(i);
                        break;
                    }
                }
                break;
            default:
                RadioButton btnDay1 = (RadioButton) mRgTrendKline.findViewById(R.id.rb_qq_fenshi);
                btnDay1.setChecked(true);
                break;
        }
    }

    @Override
    public View getDrawerMenuView() {
        if (drawerMenuHolder == null) {
            drawerMenuHolder = new PbMenuViewHolderGPQQ(mActivity, optionStock, this);
        }
        return drawerMenuHolder.getRootView();
    }

    /**
     * Adds one day of trend to a cache. Empty days are ignored, and a day with date 0 is refused
     * once the cache holds any day. After adding, days are ordered by their first record's time
     * field, larger first.
     */
    public void addTrendDaysDataToCache(ArrayList<ArrayList<PbTrendRecord>> cache, ArrayList<PbTrendRecord> jArray, int date) {
        ArrayList<PbTrendRecord> trend = jArray;
        if (trend == null || trend.size() == 0) {
            PbLog.e("error! array.size() is 0!");
            return;
        }
        if (cache.size() == 0) {
            cache.add(trend);
        } else {
            if (date == 0) {
                PbLog.e("error! newDate is not right!");
                return;
            }
            cache.add(trend);
            //按首条记录时间从新到旧排序
            Collections.sort(cache, (left, right) -> {
                if (left.size() > 0 && right.size() > 0) {
                    return right.get(0).time - left.get(0).time;
                }
                return 0;
            });
        }
    }

    /**
     * Runs when the contract is no longer in the name table. A market detail host reloads this
     * fragment, then the listener is told the contract is gone with a null record.
     */
    public void resetPage() {
        PbLog.d("==>码表更新后不存在该合约.........");
        if(stockDetailListener!=null){
            if (getActivity() instanceof PbMarketDetailActivity) {
                ((PbMarketDetailActivity) getActivity()).reLoadQQDetailFragment(this);
            }
            stockDetailListener.updateStockData(null);
        }
    }
}
