/*
 * Shows the quote detail of one contract: a title, an intraday, five-day or K-line chart in a view
 * flipper, a five-level quote and deal panel, and buy and sell buttons. Queries for trend, history
 * bars, ticks and base data go out through the HQ service, and each request number is stored in
 * mRequestCode so that replies reaching messageHandler can be matched by request number and
 * function number. Pushes refresh stockRecord and fold the latest price into whichever series the
 * current viewType draws: today's minutes, daily, weekly or monthly bars, or minute bars built
 * from today's trend. viewType is the shared state that picks both the query and how replies and
 * pushes are applied, and loadStatus holds back minute-bar updates until both history bars and
 * today's trend have arrived. Five-day and day-by-day drawing read trendListFive and
 * trendDaysCache, which the trend frame's callbacks fill through hasEnoughData, getArrayInRange
 * and setDrawData.
 */
package com.galrero.pbmobile.stockdetail.stock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbOnCallBackListener;
import com.galrero.pbmobile.customui.hqmenu.PbBaseMenuViewHolder;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderGP;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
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
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as the listener for its own buttons, the chart tab radio group, the trend frame's
 * callbacks, the drawer menu and theme changes, so most UI events end up in methods of this class.
 */
public class PbGeGuDetailFragment extends PbBaseFragment implements
	DialogInterface.OnDismissListener, View.OnClickListener,
	RadioGroup.OnCheckedChangeListener, PbOnCallBackListener,
	PbOnDrawerListener, PbHqDetailFragmentInter.PbHqDetailPopShowInter,
	PbOnThemeChangedListener {

    protected static final int REFRESH_UI = -1;
    /**
     * Request numbers of the last queries sent. Slot 0 is today's trend, 1 the subscription, 2 the
     * history bars, 3 the ticks, 5 the past-day trend. Slot 4 is written both by queryBaseData and
     * by requestMoreKLines, so a reply is matched against whichever of the two was sent last. The
     * array is created in initModules, so it is null until initView has run.
     */
    public int[] mRequestCode;

    private static final String TAG = "PbGeGuDetailFragment";

    /**
     * Suffix of every label in cycleLabels and the plain text the minute radio button is reset to
     * when another tab is picked.
     */
    public static final String KLINE_UNIT = "分钟";

    /**
     * Extra pixels that calcTopBarHeight adds on top of the three dimension resources.
     */
    private static final int TOP_BAR_EXTRA = 10;

    // 逐笔成交请求条数
    private static final int TICK_REQUEST_COUNT = 2000;

    private View rootView;

    private PbGlobalData globalData;
    /**
     * Number of deal rows that fit on screen, set once by initScreenParams and passed as the row
     * count whenever the deal list is rebuilt for the quote panel.
     */
    int visibleRowCount;

    /**
     * 成交明细
     */
    private ArrayList<PbCJListData> cjListData; // 成交列表Model
    /**
     * Global deal array from PbGlobalData, cleared in initModules, filled by the tick reply and
     * extended by setOptionDataForDeal on each push.
     */
    private ArrayList<PbDealRecord> dealList;

    /**
     * 行情组件
     */
    private PbTrendLineFrame trendLineFrame;

    private PbWudangFrame wudangFrame;

    private PbWuDangSwitchButton wudangSwitchButton;

    /**
     * K线
     */
    private PbKLineFrame kLineFrame;

    /**
     * Daily bars, and also the history minute bars for the minute views; the 1, 5 and 60 minute
     * views append today's built bars to this same list.
     */
    private ArrayList<PbKLineRecord> kLineList;
    /**
     * Weekly bars, replaced by a history reply in view 4 and updated by setOptionDataForWeekKLine
     * on pushes.
     */
    private ArrayList<PbKLineRecord> weekKLineList;
    private ArrayList<PbKLineRecord> monthKLineList;
    /**
     * Minute bars for the merged cycles (views 7, 15, 9, 10, 12 and 13), rebuilt by
     * mergeKLinesByCycle and extended on pushes by setOptionDataForMinKLine.
     */
    private ArrayList<PbKLineRecord> minKLineList;
    private ArrayList<PbKLineRecord> periodKLineList; // 由当日分时合成的周期K线

    private PbKLinePopWindowAdapter klinePopAdapter;

    /**
     * 数据：
     */
    private PbModuleObject hqModule; // 行情组
    private PbModuleObject selfStockModule;
    private ArrayList<PbTrendRecord> trendList;
    /**
     * Day's total volume as of the last trend reply or push; setOptionDataForTLine compares it
     * with each push and drops a push whose total has not moved.
     */
    private double trendListVolume;
    /**
     * One list of trend points per day with today at index 0; in the intraday view index 0 is the
     * trendList object itself, not a copy.
     */
    private ArrayList<ArrayList<PbTrendRecord>> trendListFive;
    /**
     * Trade date of each entry in trendListFive, in the order the five-day replies arrived.
     */
    private ArrayList<Integer> trendDateFive;
    private PbStockRecord stockRecord;
    private PbStockBaseInfoRecord stockBaseInfo;

    /**
     * Bit set of kLineLoadedFlag and trendLoadedFlag. queryHistoryKLine resets it to 0, the
     * history reply sets the first bit and the trend reply the second, and minute-bar pushes are
     * applied only once both bits are set.
     */
    private int loadStatus = 0;
    private final static int kLineLoadedFlag = 0x01;
    private final static int trendLoadedFlag = 0x10;
    /**
     * Both flags together; 0x01 | 0x10 gives 0x11, so a check against this value passes only when
     * both replies have been handled since the last history query.
     */
    private final static int bothLoadedFlag = 0x11;
    /**
     * 当日已构建的分钟K线数量
     */
    private int builtKLineCount = 0;
    private PbSystemBarEngine systemBarEngine;

    /**
     * 当日分时（首两帧合并后）
     */
    private ArrayList<PbTrendRecord> todayTrendList;
    /**
     * Day-by-day trend cache kept in descending date order, newest day first;
     * addTrendDaysDataToCache inserts by date and setDrawData copies its head into trendListFive
     * for drawing.
     */
    private ArrayList<ArrayList<PbTrendRecord>> trendDaysCache; // 日线

    private View qhDetailLayout;
    /**
     * Height of qhDetailLayout seen on the last layout pass; the layout listener resizes the
     * flipper only when this changes.
     */
    private int lastLayoutHeight;
    private RelativeLayout fenshiLayout;
    private int spareHeight;
    private View trendKlineFrameLayout;
    private View bottomLayout;
    private PbMoreKLinePopWindow morePopWindow;
    private RadioButton oneMinRadio;
    private ViewFlipper trendKlineFlipper;
    private ViewFlipper spareFlipper;

    private PbStockTitleView titleView;

    private Button buyButton;

    private Button sellButton;

    private Button tradeButton;


    private PbGeGuMoreDetailDialog moreDetailDialog;

    // 当前显示的界面

    private int viewType = 21;

    /**
     * Module and pager numbers sent with every HQ query; initModules sets both to 801109, the same
     * number used as mPagerId.
     */
    private int moduleId;

    private int pagerId;

    /**
     * Set from the "langflag" intent extra; when true both chart frames have their landscape
     * switch disabled.
     */
    private boolean langFlag;// 语言标志

    // 抽屉式菜单
    private PbBaseMenuViewHolder drawerMenuHolder;

    /**
     * Cleared when the "hideflag" extra is "1"; initBottomButtons and isNeedShowFastTrade keep the
     * bottom bar hidden while it is false.
     */
    private boolean showBottomBar = true;

    /**
     * 分钟K线周期的名称与对应的视图类型
     */
    String[] cycleLabels = {"1" + KLINE_UNIT,
	    "3" + KLINE_UNIT, "5" + KLINE_UNIT, "10" + KLINE_UNIT,
	    "15" + KLINE_UNIT, "30" + KLINE_UNIT, "60" + KLINE_UNIT,
	    "120" + KLINE_UNIT};
    /**
     * Parallel to cycleLabels: the pop-up window returns an index, and the value at that index is
     * the view type passed to switchKLineType, so both arrays must keep the same length and order.
     */
    int[] cycleValues = {6, // 1分钟
	    7, // 3分钟
	    8, // 5分钟
	    15, // 10分钟
	    9, // 15分钟
	    10, // 30分钟
	    11, // 60分钟
	    12}; // 120分钟

    private PbOnStockDetailFragmentListener detailListener;
    /**
     * Receives HQ messages for pager 801109 once initView has made it mBaseHandler: what 1000 is a
     * query reply, 1002 a push and 1004 a module status change.
     */
    PbHandler messageHandler = new PbHandler() {

	@Override
	public void handleMessage(Message msg) {
	    // A false result from the base class pre-check drops the message before any handling.
	    if (!preHandleMessage(msg)) return;
	    switch (msg.what) {
		case 1000: // 请求应答
		    tradeReply(msg);
		    break;
		case 1002: // 行情推送
		    messageReply(msg);
		    break;
		case 1004: // 模块状态变化
		    onStatusSocketChanged(msg);
		    break;
		default:
		    break;

	    }
	}

	// When module 90000 reports status 20, the load-complete case per the comment below, the
	// queries for the current view are sent again, followed by ticks and the subscription, so the
	// screen reloads after the quote module comes back.
	private void onStatusSocketChanged(Message msg) {

	    Bundle bundle = msg.getData();
	    if (bundle == null) return;
	    int moduleId = bundle.getInt("moduleId");
	    int status = bundle.getInt("status");
	    if (moduleId == 90000 && status == 20) {// 行情加载完成更新表格
		switch (viewType) {
		    case 21: // 分时
		    case 20: // 五日
			queryTrendData(); // 查询分时
			break;
		    case 3:
			queryHistoryKLine(0); // 查询日线
			break;
		    case 4:
			queryHistoryKLine(5); // 查询周线
			break;
		    case 5:
			queryHistoryKLine(6); // 查询月线
			break;
		    case 6:
		    case 7:
			queryHistoryKLine(1);//查询1分钟线，获取今日分钟线数据
			break;
		    case 8:
		    case 9:
		    case 10:
		    case 15:
			queryHistoryKLine(2);//查询5分钟线，获取今日分钟线数据
			break;
		    case 11:
		    case 12:
		    case 13:
			queryHistoryKLine(3);//查询30分钟线，获取今日分钟线数据
			break;
		}

		queryTickData(); // 查询逐笔数据

		subscribeHQ(); // 订阅数据
	    }
	}

	// Handles a push: function 56005 only refreshes quick-trade status and stops, 56006 refreshes
	// it and goes on. The fresh record is then read from the HQ cache; if found, it replaces
	// stockRecord and is folded into the deal list and the series for the current view, otherwise
	// updateView sends the full set of queries again. Base info is then taken from the cache or,
	// when absent, queried.
	private void messageReply(Message msg) {
	    Bundle bundle = msg.getData();
	    if (bundle == null) return;
	    int functionNo = bundle.getInt("functionNO");

	    int reservedCode = bundle.getInt("reservId");

	    if (functionNo == 56005) {
		PbQuickTradeManager.getInstance().refreshPCRecordStatus();
		return;
	    }
	    if (functionNo == 56006) {
		PbQuickTradeManager.getInstance().refreshPCRecordStatus();
	    }

	    PbStockRecord record = new PbStockRecord();
	    PbStockBaseInfoRecord baseInfo = new PbStockBaseInfoRecord();
	    // Uses the current stockRecord's market and contract as the key, so stockRecord must
	    // already be set when a push arrives.
	    if (PbHQDataManager.getInstance().getHQData_Other().getData(record, stockRecord.MarketID,
		    stockRecord.ContractID, false)) {
		stockRecord = record;
		setFragmentData();
		if (detailListener != null) {
		    detailListener.updateStockData(stockRecord);
		}
		setOptionDataForDeal(record, true);
		// Intraday view: the push is merged into trendList, and that same list is put at index 0
		// of both day caches so that the five-day and day-by-day drawings include today's latest
		// minute.
		if (viewType == 21) {
		    setOptionDataForTLine(record, true);
		    if (trendListFive.size() > 0) {
			trendListFive.remove(0);
		    }
		    trendListFive.add(0, trendList);
		    if (trendDaysCache.size() > 0) {
			trendDaysCache.remove(0);
		    }
		    trendDaysCache.add(0, trendList);
		    if (trendLineFrame != null) {
			trendLineFrame.updateData(stockRecord, null);
			trendLineFrame.updateAllView(3);
		    }
		} else if (viewType == 20) {
		    setOptionDataForTLine(record, true);
		    if (trendLineFrame != null) {
			if (trendListFive != null && trendListFive.size() > 0) {
			    ArrayList<PbTrendRecord> todayList = new ArrayList<PbTrendRecord>(trendList.size());
			    todayList.addAll(trendList);
			    trendListFive.remove(0);
			    trendListFive.add(0, todayList);
			}
			trendLineFrame.updateData(stockRecord, null);
			trendLineFrame.updateAllView(3);
		    }
		} else {
		    // Chart views: daily, weekly and monthly lists take the push directly; the 1, 5 and 60
		    // minute views and the merged minute views change their bars only after both loads are
		    // done, so a push never lands on a list that is still being rebuilt.
		    boolean needUpdateAll = false;
		    if (viewType == 3) {
			setOptionDataForKLine(stockRecord, true, kLineList);
			needUpdateAll = true;
		    } else if (viewType == 4) {
			setOptionDataForWeekKLine(stockRecord, true, weekKLineList);
			needUpdateAll = true;
		    } else if (viewType == 5) {
			setOptionDataForMonthKLine(stockRecord, true, monthKLineList);
			needUpdateAll = true;
		    } else if (viewType != 7 && viewType != 15 && viewType != 9 && viewType != 10
			    && viewType != 12 && viewType != 13) {
			// Views 6, 8 and 11 keep today's bars in kLineList; any other type that reaches this
			// branch just redraws.
			if (viewType == 6 || viewType == 8 || viewType == 11) {
			    if (loadStatus == bothLoadedFlag) {
				setOptionDataFor1MinKLine(stockRecord, true, kLineList);
				needUpdateAll = true;
			    }
			} else {
			    needUpdateAll = true;
			}
		    } else if (loadStatus == bothLoadedFlag) {
			setOptionDataForMinKLine(stockRecord, true, minKLineList);
			needUpdateAll = true;
		    }
		    if (kLineFrame != null) {
			kLineFrame.updateData(stockRecord);
			if (needUpdateAll) {
			    kLineFrame.updateAllData();
			}
		    }
		}
		// With more than one deal the visible deal rows are rebuilt; when the more-detail dialog
		// is open, it rebuilds its own list with TICK_REQUEST_COUNT rows and returns the rows used
		// for the panel.
		if (dealList.size() > 1) {
		    ArrayList<PbCJListData> dealCJList;
		    if (moreDetailDialog != null && moreDetailDialog.isShowing()) {
			dealCJList = moreDetailDialog.refreshWithHQ(stockRecord, dealList, TICK_REQUEST_COUNT);
		    } else {
			dealCJList = PbHQDataManager.getInstance().getGeguDealList(stockRecord, dealList, visibleRowCount);
		    }
		    if (dealCJList != null) {
			cjListData.clear();
			cjListData.addAll(dealCJList);
		    }
		}
		refreshDealWuDang();
	    } else {
		updateView();
	    }
	    // Base info found in the cache ends the method; only when it is missing is a base data
	    // query sent.
	    if (PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(baseInfo, stockRecord.MarketID,
		    stockRecord.ContractID)) {
		stockBaseInfo = baseInfo;
		return;
	    }
	    queryBaseData();
	}

	// Handles query replies by comparing the reply's request number with the saved slots and its
	// function number: 11 with slot 0 is today's trend, 11 with slot 5 a past day's trend, 13 with
	// slot 2 history bars, 12 with slot 3 ticks and 13 with slot 4 older history bars. Function
	// 6021 is an order reply, and any reply numbered as slot 4 is also parsed as base info.
	private void tradeReply(Message msg) {
	    Bundle bundle = msg.getData();
	    if (bundle == null) return;
	    int moduleId = bundle.getInt("moduleId");
	    int reservid = bundle.getInt("reservId");
	    int requestNO = bundle.getInt("requestNO");
	    int functionNO = bundle.getInt("functionNO");
	    Long errorNo = bundle.getLong("errorCode");
	    int isLastPack = bundle.getInt("isLastPack");
	    int size = bundle.getInt("size");
	    JSONObject jData = (JSONObject) bundle.getSerializable("jData");
	    // Today's trend replaces trendList and is also copied into todayTrendList, which the bar
	    // builders read.
	    if (mRequestCode[0] == requestNO && functionNO == 11) {

		ArrayList<PbTrendRecord> arrayList = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
		if (arrayList != null) {
		    trendList.clear();
		    trendList.addAll(arrayList);
		    // The reply holds the day's deals so far; a push adds only a deal after them.
		    trendListVolume = PbContractDetailUtil.getTrendVolume(arrayList);
		    // 备份当日分时
		    todayTrendList.clear();
		    // todayTrendList is a separate copy, so later pushes merged into trendList do not
		    // change the points the bar builders read.
		    todayTrendList.addAll(arrayList);
		    // 将第一帧与第二帧合并后替换第二帧
		    if (todayTrendList.size() > 1) {
			// The first point is folded into the second: for example, a first point with volume
			// 100 and a second with 50 give a merged second point with 150, and amount is summed
			// the same way. The original first trend record from the data manager supplies the
			// open, and widens high and low, but only for its fields that are above 0.
			PbTrendRecord firstTrendRecord = todayTrendList.get(0);
			PbTrendRecord secondTrendRecord = todayTrendList.get(1);
			PbTrendRecord mergeTrendRecord = new PbTrendRecord();
			mergeTrendRecord.Copy(secondTrendRecord);
			PbTrendRecord originalFirstTrendRecord = PbHQDataManager.getInstance().getOriginalFirstTrend();
			if (originalFirstTrendRecord != null) {
			    if (originalFirstTrendRecord.open > 0) {
				mergeTrendRecord.open = originalFirstTrendRecord.open;
			    }
			    if (originalFirstTrendRecord.high > 0) {
				mergeTrendRecord.high = Math.max(originalFirstTrendRecord.high, secondTrendRecord.high);
			    }
			    if (originalFirstTrendRecord.low > 0) {
				mergeTrendRecord.low = Math.min(originalFirstTrendRecord.low, secondTrendRecord.low);
			    }
			}
			mergeTrendRecord.volume = (long) (firstTrendRecord.volume + mergeTrendRecord.volume);
			mergeTrendRecord.amount = (long) (firstTrendRecord.amount + mergeTrendRecord.amount);
			todayTrendList.set(1, mergeTrendRecord);
		    }
		}
		// Intraday view: same cache replacement as for a push, then setDrawData refills
		// trendListFive with as many cached days as the trend frame currently draws.
		if (viewType == 21) {
		    // 5日的缓存，用新数据替换[0]位置的旧数据
		    if (trendListFive.size() > 0) {
			trendListFive.remove(0);
		    }
		    trendListFive.add(0, trendList);

		    // 日线的缓存，用新数据替换旧数据
		    if (trendDaysCache.size() > 0) {
			trendDaysCache.remove(0);
		    }
		    trendDaysCache.add(0, trendList);
		    setDrawData(trendLineFrame.getDaysDraw());
		} else if (viewType == 20) {
		    // Five-day view: both five-day lists are reset, today's date comes from the last
		    // element of the reply's Data array, and a copy of today's points becomes the first
		    // entry.
		    trendListFive.clear();
		    // 清除上一次请求的trendDate
		    trendDateFive.clear();

		    // 取返回数据中最后一条的交易日期
		    int tradeDate = 0;
		    JSONArray jArray = (JSONArray) jData.get("Data");
		    if (jArray != null) {
			int count = jArray.size();
			for (int i = 0; i < count; i++) {
			    JSONObject object = (JSONObject) jArray.get(i);
			    tradeDate = PbSTD.StringToInt(object.getAsString("20"));
			}
		    }
		    // After today's entry is stored, queryTrendDays(1) starts a chain: each past-day reply
		    // adds one entry and asks for the next index until five entries exist.
		    trendDateFive.add(tradeDate);

		    ArrayList<PbTrendRecord> traArrayList2 = new ArrayList<PbTrendRecord>(trendList.size());
		    traArrayList2.addAll(trendList);
		    trendListFive.add(traArrayList2);
		    // 向服务端请求其他的五日分时
		    queryTrendDays(1);
		    trendLineFrame.updateAllView(3);
		} else {
		    // Chart views: today's bars are built from todayTrendList and the trend bit of
		    // loadStatus is set. This reply comes after the history reply, which sends the trend
		    // query, so kLineList already holds history when the builders check for overlap.
		    if (viewType == 6) {
			//以分时模拟行情绘制1分钟K线
			buildOneMinKLines();
			loadStatus = loadStatus | trendLoadedFlag;
		    } else if (viewType == 8) {
			//以分时模拟行情绘制5分钟K线
			build5MinKLines();
			loadStatus = loadStatus | trendLoadedFlag;
		    } else if (viewType == 11) {
			//以分时模拟行情绘制60分钟K线
			build60MinKLines();
			loadStatus = loadStatus | trendLoadedFlag;
		    } else if (viewType == 7) {
			//以分时模拟行情绘制3分钟K线
			buildPeriodKLines(3);
			// View 7 builds 3-minute bars from today's points, then groups the one-minute history
			// bars three at a time (cycle 8 gives a group size of 3) and appends today's bars. The
			// pairs below follow the same pattern with group sizes of 2, 3, 6, 2 and 4 from
			// mergeKLinesByCycle.
			mergeKLinesByCycle(8);
			loadStatus = loadStatus | trendLoadedFlag;
		    } else if (viewType == 15) {
			//以分时模拟行情绘制10分钟K线
			buildPeriodKLines(10);
			mergeKLinesByCycle(12);
			loadStatus = loadStatus | trendLoadedFlag;
		    } else if (viewType == 9) {
			//以分时模拟行情绘制15分钟K线
			buildPeriodKLines(15);
			mergeKLinesByCycle(6);
			loadStatus = loadStatus | trendLoadedFlag;
		    } else if (viewType == 10) {
			//以分时模拟行情绘制30分钟K线
			buildPeriodKLines(30);
			mergeKLinesByCycle(9);
			loadStatus = loadStatus | trendLoadedFlag;
		    } else if (viewType == 12) {
			//以分时模拟行情绘制120分钟K线
			buildPeriodKLines(120);
			mergeKLinesByCycle(11);
			loadStatus = loadStatus | trendLoadedFlag;
		    } else if (viewType == 13) {
			//以分时模拟行情绘制240分钟K线
			buildPeriodKLines(240);
			mergeKLinesByCycle(10);
			loadStatus = loadStatus | trendLoadedFlag;
		    }
		    // resetKLineParam(false) runs before the data update so the frame draws the rebuilt
		    // list from a fresh state.
		    if (kLineFrame != null) {
			kLineFrame.resetKLineParam(false);
			kLineFrame.updateData(stockRecord);//更新kline数据
			kLineFrame.updateAllData();
		    }
		}
	    } else if (mRequestCode[5] == requestNO && functionNO == 11) {
		// 往日分时线回报
		if (viewType == 20) {
		    // 获取tradeDate
		    int tradeDate = 0;
		    // The trade date is again taken from the last element of the Data array; a null reply
		    // leaves it at 0.
		    if (jData != null) {
			JSONArray jArray = (JSONArray) jData.get("Data");
			if (jArray != null) {
			    int count = jArray.size();
			    for (int i = 0; i < count; i++) {
				JSONObject object = (JSONObject) jArray.get(i);
				tradeDate = PbSTD.StringToInt(object.getAsString("20"));
			    }
			}
		    }
		    trendDateFive.add(tradeDate);

		    // A day that fails to parse is stored as an empty list, so trendListFive still grows
		    // by one and the request chain below does not stall.
		    ArrayList<PbTrendRecord> arrayList = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
		    if (arrayList == null) {
			arrayList = new ArrayList<PbTrendRecord>();
		    }
		    trendListFive.add(arrayList);
		    // The next day index equals the current number of entries; once five are stored no
		    // further request is sent.
		    if (trendListFive.size() < 5) {
			queryTrendDays(trendListFive.size());
		    }
		    trendLineFrame.updateAllView(3);
		} else if (viewType == 21) {
		    PbLog.e("==>逐日画线 返回");
		    // Day-by-day drawing: a reply that parses to nothing only matters when the data
		    // manager says there is no older day, which sets noMoreData so that later pinch
		    // gestures stop requesting.
		    ArrayList<PbTrendRecord> arrayList = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
		    if (jData == null) return;
		    if (arrayList == null) {
			if (PbHQDataManager.getInstance().bNoMoreDateTrend(jData)) {
			    noMoreData = true;
			    Toast.makeText(trendLineFrame.getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
			}
			return;
		    }
		    JSONArray jArray = (JSONArray) jData.get("Data");
		    if (jArray == null) {
			PbLog.e("error! jArray is nil!");
			return;
		    }
		    // The day's date comes from the first element here, and addTrendDaysDataToCache uses
		    // it to place the list in date order.
		    JSONObject object = (JSONObject) jArray.get(0);
		    int newDate = PbSTD.StringToInt(object.getAsString("20"));
		    addTrendDaysDataToCache(arrayList, newDate);
		    setDrawData(trendLineFrame.getDaysDraw());

		}
	    } else if (mRequestCode[2] == requestNO && functionNO == 13) {

		// History bar replies are ignored while the intraday view is shown.
		if (viewType == 21) {
		    return;
		}

		//历史K线
		ArrayList<PbKLineRecord> arrayList = PbHQDataManager.getInstance().parseHQKLineData(jData);
		if (arrayList != null) {
		    kLineList.clear();
		    kLineList.addAll(arrayList);
		}
		// History arrived, so the kline bit is set. For the minute views (6, 8, 11 and the merged
		// cycles below) today's trend is queried next, and its reply builds today's bars on top of
		// this history.
		loadStatus = loadStatus | kLineLoadedFlag;
		//以历史K线为基础，生成其他K线
		if (viewType == 6) {
		    queryTrendData();
		} else if (viewType == 8) {
		    queryTrendData();
		} else if (viewType == 11) {
		    queryTrendData();
		} else if (viewType == 3) {
		    setOptionDataForKLine(stockRecord, true, kLineList);
		} else if (viewType == 4) {
		    if (arrayList != null) {
			weekKLineList.clear();
			weekKLineList.addAll(arrayList);
		    }
		    setOptionDataForWeekKLine(stockRecord, true, weekKLineList);
		} else if (viewType == 5) {
		    if (arrayList != null) {
			monthKLineList.clear();
			monthKLineList.addAll(arrayList);
		    }
		    setOptionDataForMonthKLine(stockRecord, true, monthKLineList);
		} else if (viewType == 7
			|| viewType == 15
			|| viewType == 9
			|| viewType == 10
			|| viewType == 12
			|| viewType == 13) {
		    queryTrendData();
		}

		// The chart is redrawn here only once both loads are done, or at once for daily, weekly
		// and monthly bars, which need no trend data.
		if ((loadStatus & bothLoadedFlag) == bothLoadedFlag || viewType == 3
			|| viewType == 4 || viewType == 5) {
		    if (kLineFrame != null) {
			kLineFrame.resetKLineParam(false);
			kLineFrame.updateData(stockRecord);
			kLineFrame.updateAllData();
		    }
		}
	    } else if (mRequestCode[3] == requestNO && functionNO == 12) // 逐笔数据
	    {
		// The tick reply replaces dealList, the visible deal rows are derived from it and the
		// quote panel is redrawn.
		ArrayList<PbDealRecord> arrayList = PbHQDataManager.getInstance().parseHQDetailData(jData);
		if (arrayList != null) {
		    dealList.clear();
		    dealList.addAll(arrayList);
		    // 转换成成交明细数据
		    ArrayList<PbCJListData> dealCJList = PbHQDataManager.getInstance().getGeguDealList(stockRecord, dealList, visibleRowCount);

		    if (dealCJList != null) {
			cjListData.clear();
			cjListData.addAll(dealCJList);
		    }

		    refreshDealWuDang();
		}

		if (viewType == 21) {
		    trendLineFrame.updateAllView(3);
		}
	    } else if (mRequestCode[4] == requestNO && functionNO == 13) {

		if (viewType == 21) {
		    return;
		}

		// Older history bars from requestMoreKLines are put in front of the current list;
		// canRequestMore is set again so the frame's next request is allowed.
		ArrayList<PbKLineRecord> arrays = PbHQDataManager.getInstance().parseHQKLineData(jData);
		applyHistoryKLines(arrays);

		if (kLineFrame != null) {
		    kLineFrame.updateAllData();
		    kLineFrame.setCanRequestMoreKLineData(false);
		    canRequestMore = true;
		}
	    }

	    // Order reply for a request the quick-trade manager is tracking: the tracked item is
	    // removed first, so a second reply with the same number finds nothing and is ignored.
	    if (functionNO == 6021) {
		if (PbQuickTradeManager.getInstance().containsReq(requestNO)) {
		    PbRequestItem item = PbQuickTradeManager.getInstance().removeReq(requestNO);
		    if (item == null) return;
		    String loginType = item.mLoginType;
		    // A negative error code shows a dialog with the server's message; otherwise the
		    // entrust number from the first data element is shown in a toast and queued with the
		    // auto-cancel manager under this pager.
		    if (errorNo < 0) {
			String errorMsg = jData.getAsString("2");
			new PbAlertDialog(mActivity).builder().setTitle("委托").setMsg(errorMsg).setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setPositiveButton("确认", new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    }
				}).show();
		    } else {
			JSONArray responseData = (JSONArray) jData.get("data");
			String wtbh = "";
			if (responseData != null && responseData.size() > 0) {
			    JSONObject infoJson = (JSONObject) responseData.get(0);
			    if (infoJson != null) {
				wtbh = infoJson.getAsString("65");
			    }
			}

			String tipsStr = String.format("委托编号：%s", wtbh);
			Toast.makeText(mActivity, tipsStr, Toast.LENGTH_SHORT).show();

			PbEntrustNum tInfo = new PbEntrustNum();
			tInfo.wtbh = wtbh;
			tInfo.time = 0;
			tInfo.loginType = loginType;
			PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId).emmitToCancelQueue(tInfo);
		    }
		}
	    }

	    // Runs after the branches above, so a reply numbered as slot 4 is also read as base info.
	    if (mRequestCode[4] == requestNO) {//获取本地基础数据
		parseStockBaseInfo(jData);
	    }
	}

	// Each element of the Data array builds a fresh stockBaseInfo, so with several elements the
	// last one wins. Missing fields are converted by the PbSTD helpers and are not checked here.
	private void parseStockBaseInfo(JSONObject jData) {
	    if (jData == null) {
		PbLog.e(TAG, "Start parseSortStockData no data recieved");
		return;
	    }

	    JSONArray jDataArray = (JSONArray) jData.get("Data");
	    if (jDataArray == null) {
		return;
	    }

	    int dataCount = jDataArray.size();
	    for (int i = 0; i < dataCount; i++) {
		stockBaseInfo = new PbStockBaseInfoRecord();
		JSONObject object = (JSONObject) jDataArray.get(i);
		stockBaseInfo.ContractID = object.getAsString("10");
		stockBaseInfo.MarketID = (short) PbSTD.StringToInt(object.getAsString("11"));
		stockBaseInfo.StopFlag = (byte) PbSTD.StringToInt(object.getAsString("1002"));
		stockBaseInfo.Avg5Volume = PbSTD.StringToDouble(object.getAsString("1003"));
		stockBaseInfo.TotalCapital = PbSTD.StringToDouble(object.getAsString("1010"));
		stockBaseInfo.FlowCapital = PbSTD.StringToDouble(object.getAsString("1011"));
		stockBaseInfo.AvgNetAssets = PbSTD.StringToDouble(object.getAsString("1012"));
		stockBaseInfo.LastAvgProfit = PbSTD.StringToDouble(object.getAsString("1013"));
		stockBaseInfo.ForecastAvgProfit = PbSTD.StringToDouble(object.getAsString("1014"));
		stockBaseInfo.NetProfit = PbSTD.StringToDouble(object.getAsString("1015"));
		stockBaseInfo.TotalAssets = PbSTD.StringToDouble(object.getAsString("1016"));
		stockBaseInfo.TotalDebt = PbSTD.StringToDouble(object.getAsString("1017"));
	    }
	}

	// Routes older history bars to the list of the current view; the merged minute cycles first
	// pass through PbContractDetailUtil so the stored bars match the shown cycle.
	private void applyHistoryKLines(ArrayList<PbKLineRecord> arrays) {
	    if (viewType == 6) {
		appendKLines(arrays, kLineList);
	    } else if (viewType == 8) {

		appendKLines(arrays, kLineList);
	    } else if (viewType == 11) {
		appendKLines(arrays, kLineList);
	    } else if (viewType == 3) {
		appendKLines(arrays, kLineList);
	    } else if (viewType == 4) {
		appendKLines(arrays, weekKLineList);
	    } else if (viewType == 5) {
		appendKLines(arrays, monthKLineList);
	    } else if (viewType == 7
		    || viewType == 15
		    || viewType == 9
		    || viewType == 10
		    || viewType == 12
		    || viewType == 13) {
		ArrayList<PbKLineRecord> processedKLineArrayList = PbContractDetailUtil.processHistoryMinutesKLine(arrays, viewType, stockRecord);
		appendKLines(processedKLineArrayList, minKLineList);
	    }
	}

	// Puts older bars in front of the list, walking the new array from its end and inserting each
	// at index 0, which keeps the new bars in their own order. A bar with the same date and time
	// as the current first bar is skipped, since the request starts at that bar. Nothing is added
	// once the list holds 1200 bars. For example, 300 new bars whose last matches the current
	// first bar add 299, and 299 is passed to setStartIndexAdd so the frame keeps its visible
	// window in place.
	private void appendKLines(ArrayList<PbKLineRecord> newArrays, ArrayList<PbKLineRecord> originalArrays) {
	    if (newArrays != null && newArrays.size() > 0 && originalArrays != null) {
		int iTotalCount = originalArrays.size();
		int iLastIndex = 0;
		if (iTotalCount >= 1200) {
		    return;
		}
		for (int i = newArrays.size() - 1; i >= 0; i--) {
		    if (iTotalCount >= 1200) {
			break;
		    }
		    if (iTotalCount > 0) {
			PbKLineRecord lastKLine = originalArrays.get(0);
			if (newArrays.get(i).date == lastKLine.date && newArrays.get(i).time == lastKLine.time) {
			    continue;
			} else {
			    originalArrays.add(0, newArrays.get(i));
			}
		    } else {
			originalArrays.add(0, newArrays.get(i));
		    }
		    iTotalCount = originalArrays.size();
		    iLastIndex++;
		}

		kLineFrame.setStartIndexAdd(iLastIndex);
	    }
	}

    };

    /**
     * 更新明细报价数据
     */
    private void refreshDealWuDang() {
	// Hands the current record and deal rows to the quote panel and redraws it; does nothing
	// before the panel is found in initTrendKlineViews.
	if (wudangFrame == null) return;

	wudangFrame.setIPChengJiao(stockRecord, cjListData);
	wudangFrame.updateWuDangView();
    }

    private void initScreenParams() {
	// Needs the activity's window and resources, so it runs at the end of initView.
	visibleRowCount = calcVisibleRowCount();
    }

    /**
     * Copies into the fragment's own record rather than keeping the caller's; the first call
     * creates an empty record, and a null argument leaves the current data as it is.
     */
    public void updateStockData(PbStockRecord stockRecord) {
	if (this.stockRecord == null) {
	    this.stockRecord = new PbStockRecord();
	}

	if (stockRecord != null) {
	    this.stockRecord.copyData(stockRecord);
	}
    }

    /**
     * Sends the queries for the current view with the same view type to frequency table as the
     * status handler, then ticks, redraws the title, updates the trade buttons and subscribes.
     * Runs on resume, when the fragment is shown again, and when a push finds no cached record.
     */
    @Override
    public void updateView() {
	switch (viewType) {
	    case 21: // 分时
	    case 20: // 五日
		queryTrendData(); // 查询分时
		break;
	    case 3:
		queryHistoryKLine(0); // 查询日线
		break;
	    case 4:
		queryHistoryKLine(5); // 查询周线
		break;
	    case 5:
		queryHistoryKLine(6); // 查询月线
		break;
	    case 6:
	    case 7:
		queryHistoryKLine(1);//查询1分钟线，获取今日分钟线数据，由1分钟线合成3分钟线
		break;
	    case 8:
	    case 9:
	    case 10:
	    case 15:
		queryHistoryKLine(2);//查询5分钟线，获取今日分钟线数据
		break;
	    case 11:
	    case 12:
	    case 13:
		queryHistoryKLine(3);//查询30分钟线，获取今日分钟线数据
		break;
	}

	queryTickData();

	setFragmentData(); // 刷新视图

	isNeedShowFastTrade();// 根据交易权限，显示调整底部按钮显示状态

	subscribeHQ(); // 订阅数据

    }

    /**
     * Order matters: the pager number and handler are set first so replies reach messageHandler,
     * initModules must run before initViews because the frames read the lists it prepares, and
     * setFragmentData needs the title view found in initViews.
     */
    @Override
    public View initView() {
	rootView = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_gegu, null);

	// mPagerId and mBaseHandler tie pager 801109 to messageHandler; onDismiss sets the same pair
	// again.
	mPagerId = 801109;
	mBaseHandler = messageHandler;

	initModules();
	initViews();
	setFragmentData();

	initScreenParams();

	return rootView;
    }

    /**
     * Does nothing until a record has been given and the fragment is attached to an activity.
     */
    protected void setFragmentData() {
	if (stockRecord == null || getActivity() == null) {
	    return;
	}
	updateTitleView();

    }

    /**
     * Queries for the visible view are sent only when the fragment is not hidden, while base data
     * is queried in both cases.
     */
    @Override
    public void onResume() {
	super.onResume();
	if (isHidden() == false) {
	    updateView();
	}
	queryBaseData();
    }

    /**
     * Called from initTrendKlineViews, before initBottomButtons runs, so showBottomBar is already
     * set when the buttons are set up.
     */
    private void readIntentFlags() {
	Intent intent = mActivity.getIntent();
	String hideflag = intent.getStringExtra("hideflag");
	if (!TextUtils.isEmpty(hideflag) && "1".equals(hideflag)) {
	    bottomLayout.setVisibility(View.GONE);
	    showBottomBar = false;
	}

	String langflag = intent.getStringExtra("langflag"); // 语言标志
	if (!TextUtils.isEmpty(langflag) && "1".equals(langflag)) {
	    langFlag = true;
	}
    }

    /**
     * Wraps one market and contract pair in an array inside an outer object and sends it as a base
     * data query; the request number goes to slot 4.
     */
    private void queryBaseData() {
	if (stockRecord == null) return;
	PbJSONArray paramArray = new PbJSONArray();
	PbJSONObject paramObject = new PbJSONObject();
	paramObject.put("3", String.valueOf(stockRecord.MarketID), false);
	paramObject.put("4", String.valueOf(stockRecord.ContractID), false);
	paramArray.add(paramObject.getString());

	PbJSONObject paramObject2 = new PbJSONObject();
	paramObject2.put("2", paramArray.getString(), true);
	String jsonString = paramObject2.toJSONString();
	mRequestCode[4] = ((PbHQService) hqModule.mModuleObj).HQQueryBaseData(moduleId, pagerId, 2, jsonString);
    }

    /**
     * Subscribes to pushes for the current contract; pushes then arrive as what 1002 on
     * messageHandler.
     */
    private void subscribeHQ() {
	if (stockRecord == null) return;
	PbJSONArray paramArray = new PbJSONArray();
	PbJSONObject paramObject = new PbJSONObject();
	paramObject.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
	paramObject.put("3", stockRecord.ContractID, false);
	paramArray.add(paramObject.getString());

	PbJSONObject paramObject2 = new PbJSONObject();
	paramObject2.put("1", paramArray.getString(), true);
	String jsonString = paramObject2.toJSONString();
	if (hqModule.mModuleObj != null) {
	    mRequestCode[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(moduleId, pagerId, 0, jsonString);
	}
    }

    /**
     * Finds the HQ and self-stock modules, then takes the trend, bar and deal lists from the
     * PbGlobalData singleton and clears them, dropping any data left in these global arrays before
     * this screen fills them.
     */
    private void initModules() {
	moduleId = 801109;
	pagerId = 801109;

	hqModule = new PbModuleObject();
	PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);

	selfStockModule = new PbModuleObject();
	PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, selfStockModule);

	globalData = PbGlobalData.getInstance();
	// Ten slots, of which indices 0 to 5 are used for request numbers.
	mRequestCode = new int[10];
	trendList = globalData.getTrendDataArray();
	trendListFive = globalData.getTrendDataArrayFive();
	trendDateFive = globalData.getTrendDateFive();
	kLineList = globalData.getKLineDataArray();
	weekKLineList = globalData.getKLineWeekArray();
	monthKLineList = globalData.getKLineMonthArray();
	minKLineList = globalData.getKLineMinArray();
	dealList = globalData.getDealDataArray();

	// periodKLineList, todayTrendList and trendDaysCache are owned by this fragment, unlike the
	// lists taken from PbGlobalData above.
	periodKLineList = new ArrayList<>();

	viewType = 21;

	todayTrendList = new ArrayList<>();
	trendDaysCache = new ArrayList<>();

	dealList.clear();
	trendListFive.clear();
	trendDateFive.clear();
	trendList.clear();
	kLineList.clear();
	weekKLineList.clear();
	monthKLineList.clear();
	minKLineList.clear();

	systemBarEngine = new PbSystemBarEngine(mActivity);
	cjListData = new ArrayList<PbCJListData>();
    }

    /**
     * Finds the title view, builds the chart area and buttons, and applies theme colors.
     */
    private void initViews() {
	titleView = (PbStockTitleView) rootView.findViewById(R.id.pb_stock_title_view);
	initTrendKlineViews();
	initBottomButtons();// 底部按钮
	applyThemeColors();
	// 处理路由传参
	Bundle bundle = getArguments();
	// With the "goToKLine" argument the daily tab is checked 100 ms later through messageHandler;
	// checking the radio button leads to onCheckedChanged and from there to the daily view.
	if (bundle != null && bundle.getBoolean("goToKLine", false)) {
	    messageHandler.postDelayed(() -> {
		selectTabByViewType(3);
	    }, 100);
	}
    }

    /**
     * Sets background and text colors from theme color ids on the container, connection bar, tabs
     * and bottom buttons; onThemeChanged calls it again so the colors follow a theme switch.
     */
    private void applyThemeColors() {
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_qh_detail, "c_5_9");
	// 连接状态栏
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.rl_hq_connect_state, "c_8_2");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_hq_connect_state_top, "c_4_12");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_hq_connect_state_bottom, "c_4_12");
	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_hq_connect_state, "c_1_4");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_detail_trend_kline_framelayout, "c_5_9");
	// 标签页背景颜色
	ColorStateList csl = PbThemeManager.getInstance().createColorStateList();

	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_detail_qhxh_ll_fenshi, "c_3_1");
	((RadioButton) rootView.findViewById(R.id.rb_fenshi)).setTextColor(csl);
	((RadioButton) rootView.findViewById(R.id.rb_fiveday)).setTextColor(csl);
	((RadioButton) rootView.findViewById(R.id.rb_ri_kline)).setTextColor(csl);
	((RadioButton) rootView.findViewById(R.id.rb_week_kline)).setTextColor(csl);
	((RadioButton) rootView.findViewById(R.id.rb_month_kline)).setTextColor(csl);
	((RadioButton) rootView.findViewById(R.id.rb_one_minute_kline)).setTextColor(csl);
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_tab_top, "c_3_2");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_tab_bottom, "c_3_2");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_hq_detail_qhxh_news, "c_3_1");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_bottom_tab_top, "c_3_2");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_bottom_tab_bottom, "c_3_2");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.ind_detail_qhxh_buttom_relayout, "c_3_4");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_menu_1, "c_3_2");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_menu_2, "c_3_2");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.btn_detail_buttom_buy, "c_6_1");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.btn_detail_buttom_sell, "c_6_2");
	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.btn_detail_buttom_buy, "c_1_5");
	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.btn_detail_buttom_sell, "c_1_5");
    }

    /**
     * Buy and sell buttons get listeners only while showBottomBar is true; the trade button gets
     * its background but is hidden here and in isNeedShowFastTrade.
     */
    private void initBottomButtons() {
	bottomLayout = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
	buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
	sellButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_sell);
	tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);

	int resId = PbContractDetailUtil.getTradeBtnResId();
	tradeButton.setBackgroundResource(resId);

	if (showBottomBar) {
	    bottomLayout.setVisibility(View.VISIBLE);
	    buyButton.setVisibility(View.VISIBLE);
	    sellButton.setVisibility(View.VISIBLE);

	    buyButton.setOnClickListener(this);
	    sellButton.setOnClickListener(this);
	    tradeButton.setOnClickListener(this);

	    buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
	    sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
	} else {
	    bottomLayout.setVisibility(View.GONE);
	}

	tradeButton.setVisibility(View.GONE);
    }

    /**
     * Maps the contract's market to a group type string ("6", "0", "10", "7" or "8", in the order
     * checked) and asks PbGlobalData whether trading is supported for it. With no match the group
     * type stays empty. Buy and sell are shown only when trading is supported and the bottom bar
     * is allowed.
     */
    public void isNeedShowFastTrade() {
	if (stockRecord == null) return;
	String groupType = "";

	if (stockRecord != null) {
	    if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
		groupType = "6";
	    } else if (PbDataTools.isStockZQ(stockRecord.MarketID, stockRecord.GroupFlag)) {
		groupType = "0";
	    } else if (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
		groupType = "10";
	    } else if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
		groupType = "7";
	    } else if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)) {
		groupType = "8";
	    }
	}
	boolean isRegister = PbGlobalData.getInstance().isTradeSupport(groupType);

	if (showBottomBar) {
	    bottomLayout.setVisibility(View.VISIBLE);
	}

	tradeButton.setVisibility(View.GONE);
	if (isRegister && showBottomBar) {
	    buyButton.setVisibility(View.VISIBLE);
	    sellButton.setVisibility(View.VISIBLE);
	} else {
	    buyButton.setVisibility(View.GONE);
	    sellButton.setVisibility(View.GONE);
	}
    }

    private void updateTitleView() {

	titleView.setViewWithData(stockRecord, null);

    }

    /**
     * Finds the chart area views, hooks the tab radio group, sets up the quote panel, and creates
     * the trend frame as the first child of the flipper; switchToView later replaces that child
     * when the view changes.
     */
    private void initTrendKlineViews() {
	qhDetailLayout = rootView.findViewById(R.id.rl_qh_detail);
	trendKlineFrameLayout = (View) rootView.findViewById(R.id.pb_detail_trend_kline_framelayout);

	mConnectStateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hq_connect_state);
	mConnectStateText = (TextView) rootView.findViewById(R.id.tv_hq_connect_state);
	applyScrollHintTheme();
	fenshiLayout = (RelativeLayout) rootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
	mRgTrendKline = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
	mRgTrendKline.setOnCheckedChangeListener(this);

	bottomLayout = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);

	fenshiRadio = (RadioButton) rootView.findViewById(R.id.rb_fenshi);
	dayKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_ri_kline);
	weekKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_week_kline);
	monthKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_month_kline);
	oneMinRadio = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
	oneMinRadio.setOnClickListener(this);
	trendKlineFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);

	wudangFrame = (PbWudangFrame) rootView.findViewById(R.id.pb_trend_frame_wudang_frame);
	wudangFrame.setForStock(true);
	// Only the more-detail callback does anything: the dialog is created on the first tap and
	// reused afterwards, and it is filled with the current deal list.
	wudangFrame.setCallbackListener(new PbWudangFrame.PbWuDangCallbackListener() {
	    @Override
	    public void onClose() {
	    }

	    @Override
	    public void onOpen() {
	    }

	    @Override
	    public void onViewAdded() {
	    }

	    @Override
	    public void onMoreDetailClick() {
		if (moreDetailDialog == null) {
		    moreDetailDialog = new PbGeGuMoreDetailDialog(getContext());
		}
		moreDetailDialog.showWithData(stockRecord, dealList, TICK_REQUEST_COUNT);
	    }
	});

	wudangSwitchButton = (PbWuDangSwitchButton) rootView.findViewById(R.id.pb_trendline_rightView_switch_button);

	// The layout listener needs fenshiLayout and bottomLayout, found above.
	setupLayoutListener();

	readIntentFlags();

	trendLineFrame = new PbTrendLineFrame(mActivity, true, false, false, true);
	trendLineFrame.setShowCJE(true);
	trendLineFrame.layoutTrendText.setVisibility(View.GONE);

	// 设置回调接口
	trendLineFrame.setOnCallBackListener(this);

	trendLineFrame.setDrawByDays(true);

	if (langFlag) {
	    trendLineFrame.disableLandscapeSwitch();
	}

	trendLineFrame.updateData(stockRecord, null);
	trendKlineFlipper.addView(trendLineFrame);
    }

    /**
     * 设置滚动提示的主题颜色
     */
    private void applyScrollHintTheme() {
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_scrollhint_top, "c_4_12");
	PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_scrollhint_bottom, "c_4_12");
	PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.tv_scrollhint, "c_1_10");
    }

    /**
     * Keeps the flipper's height equal to the container height minus the tab strip and, when
     * visible, the bottom bar. For example, a 1600 px container with a 120 px tab strip and a 140
     * px bar gives a 1340 px flipper. The height check stops setLayoutParams, which requests
     * another layout, from resizing the flipper again on each pass.
     */
    private void setupLayoutListener() {
	lastLayoutHeight = qhDetailLayout.getHeight();
	qhDetailLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
	    @Override
	    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Check if the height has actually changed
		int currentHeight = qhDetailLayout.getHeight();
		if (currentHeight != lastLayoutHeight) {
		    lastLayoutHeight = currentHeight;

		    // Recalculate height for trendKlineFlipper
		    ViewGroup.LayoutParams params = trendKlineFlipper.getLayoutParams();
		    int fenshiHeight = fenshiLayout.getHeight();
		    int bottomHeight = bottomLayout.getVisibility() == View.VISIBLE ? bottomLayout.getHeight() : 0;
		    int tipsHeight = 0;
		    params.height = lastLayoutHeight - fenshiHeight - bottomHeight - tipsHeight;

		    trendKlineFlipper.setLayoutParams(params);
		}
	    }
	});
    }

    /**
     * 切换时播放动画
     *
     * @param animateDirect
     */
    public void animateWhenSwitchOption(PbAnimateUtils aniUtils, PbAnimateUtils.AnimateDirect animateDirect) {
	aniUtils.animateUitls(trendKlineFrameLayout, animateDirect);
    }

    /**
     * Shows a new chart frame by adding it, flipping to it and removing the old first child, so
     * the flipper holds one frame once the swap is done. A call with the current view type does
     * nothing.
     */
    private void switchToView(int viewType, View view) {
	if (viewType == this.viewType) {
	    return;
	}

	trendKlineFlipper.addView(view);

	this.viewType = viewType;

	trendKlineFlipper.showNext();

	trendKlineFlipper.removeViewAt(0);
    }

    /**
     * 切换K线，选中radio按钮之后的处理
     *
     * @param type 视图类型
     * @param isRadionBtn 是否需要切换显示的视图
     */
    private void switchKLineType(int type, boolean isRadionBtn) {
	// Each view type picks a chart cycle and a history frequency. The minute views map to cycles
	// 7, 4 and 5 for views 6, 8 and 11, which are the cycles setOptionDataFor1MinKLine checks, and
	// to 8, 12, 6, 9, 11 and 10 for the merged views, which setOptionDataForMinKLine checks;
	// changing one table means changing the other.
	switch (type) {
	    case 6: // 1分钟
		showKLineFrame(type, isRadionBtn, 7);
		queryHistoryKLine(1);
		break;
	    case 7: // 3分钟
		showKLineFrame(type, isRadionBtn, 8);
		queryHistoryKLine(1);
		break;
	    case 8: // 5分钟
		showKLineFrame(type, isRadionBtn, 4);
		queryHistoryKLine(2);
		break;
	    case 15: // 10分钟
		showKLineFrame(type, isRadionBtn, 12);
		queryHistoryKLine(2);
		break;
	    case 9: // 15分钟
		showKLineFrame(type, isRadionBtn, 6);
		queryHistoryKLine(2);
		break;
	    case 10: // 30分钟
		showKLineFrame(type, isRadionBtn, 9);
		queryHistoryKLine(2);
		break;
	    case 11: // 60分钟
		showKLineFrame(type, isRadionBtn, 5);
		queryHistoryKLine(3);
		break;
	    case 12: // 120分钟
		showKLineFrame(type, isRadionBtn, 11);
		queryHistoryKLine(3);
		break;
	    case 13: // 240分钟
		showKLineFrame(type, isRadionBtn, 10);
		queryHistoryKLine(3);
		break;
	    case 3:
		showKLineFrame(type, isRadionBtn, 1);
		queryHistoryKLine(0); // 查询日线
		break;
	    case 4:
		showKLineFrame(type, isRadionBtn, 2);
		queryHistoryKLine(5); // 查询周线
		break;
	    case 5:
		showKLineFrame(type, isRadionBtn, 3);
		queryHistoryKLine(6); // 查询月线
		break;
	    case 21:
		showTrendFrame(type, isRadionBtn, false);
		queryTrendData(); // 查询分时
		break;
	    case 20:
		showTrendFrame(type, isRadionBtn, true);
		queryTrendData(); // 查询分时
		break;
	}
    }

    /**
     * 显示分时，五日线
     *
     * @param isRadionBtn 是否需要切换显示的视图
     */
    private void showTrendFrame(int showViewType, boolean isRadionBtn, boolean isDrawByDays) {
	// Creates the trend frame only when missing, then sets by-days drawing for the five-day view
	// and the view type before showing it.
	if (trendLineFrame == null) {
	    trendLineFrame = new PbTrendLineFrame(mActivity, true, false, false, true);
	    trendLineFrame.setShowCJE(true);

	    // 是否按日画线
	    trendLineFrame.setDrawByDays(true);
	}
	if (langFlag) {
	    trendLineFrame.disableLandscapeSwitch();
	}
	trendLineFrame.setParams(isDrawByDays, false);

	trendLineFrame.setViewType(showViewType);

	trendLineFrame.layoutTrendText.setVisibility(View.GONE);

	trendLineFrame.updateData(stockRecord, null);
	if (isRadionBtn) {
	    switchToView(showViewType, trendLineFrame);
	}
	viewType = showViewType;
    }

    /**
     * 显示K线
     *
     * @param isRadioBtn
     */
    private void showKLineFrame(int showViewType, boolean isRadioBtn, int cycle) {
	// The K-line frame is created on first use; its request-more hook calls requestMoreKLines when
	// the user scrolls back past the oldest bar.
	if (kLineFrame == null) {
	    kLineFrame = new PbKLineFrame(mActivity, true, true, true);
	    kLineFrame.setShowCJE(true);

	    kLineFrame.setNeedRequestMoreKLineData(() -> requestMoreKLines());

	    if (!langFlag) {
		if (kLineFrame.mIb_screenSwitch != null) {
		    kLineFrame.mIb_screenSwitch.setOnClickListener(this);
		}
	    } else {
		kLineFrame.disableLandascapeSwitch(); // 禁止横屏
	    }

	}

	// Runs while viewType still holds the previous view, since viewType is updated at the end of
	// this method.
	clearDetailScreen(true);
	kLineFrame.updateData(stockRecord);

	if (isRadioBtn) {
	    switchToView(showViewType, kLineFrame);
	}
	// The cycle is set after the frame is shown; getKLineViewCycle reads it back for push
	// handling.
	kLineFrame.SetCycle(cycle);

	viewType = showViewType;
    }

    /**
     * 发送历史K线请求
     *
     * @param frequency 频率
     */
    private void queryHistoryKLine(int frequency) {
	// Resetting loadStatus means a minute view is not updated by pushes until both the new history
	// reply and the trend reply that follows it are handled.
	loadStatus = 0;

	PbJSONObject paramObject = new PbJSONObject();
	// Same parameter layout as requestMoreKLines, with zeros where that method puts the first
	// bar's date and time.
	paramObject.put("5", "0", false);
	paramObject.put("6", "0", false);
	paramObject.put("7", "0", false);
	paramObject.put("8", "0", false);
	paramObject.put("9", PbSTD.IntToString(300), false);
	paramObject.put("10", "0", false);

	String jsonString = paramObject.toJSONString();
	if (hqModule.mModuleObj != null) {
	    mRequestCode[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(moduleId, pagerId, stockRecord.MarketID, stockRecord.ContractID,
		    frequency, jsonString);
	}
    }

    /**
     * 查询逐笔成交
     */
    private void queryTickData() {
	// Requests the latest ticks for the contract; the reply is handled under slot 3.
	if (stockRecord == null) return;
	PbJSONObject paramObject = new PbJSONObject();

	paramObject.put("4", "-1", false);
	paramObject.put("5", "2000", false);
	paramObject.put("6", "1", false);

	String jsonString = paramObject.getString();

	if (hqModule.mModuleObj != null) {
	    mRequestCode[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(moduleId, pagerId, stockRecord.MarketID, stockRecord.ContractID, jsonString);
	}
    }

    /**
     * 查询分时数据
     */
    private void queryTrendData() {
	// Asks for today's trend with zeros where queryTrendDays puts a trade date and count; the
	// reply is matched under slot 0.
	if (stockRecord == null) return;
	PbJSONObject paramObject = new PbJSONObject();
	paramObject.put("4", "0", false);
	paramObject.put("5", "0", false);
	String jsonString = paramObject.toJSONString();
	try {
	    if (hqModule.mModuleObj != null) {
		mRequestCode[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(moduleId, pagerId, stockRecord.MarketID, stockRecord.ContractID,
			jsonString);
	    }
	} catch (NullPointerException e) {
	    e.printStackTrace();
	}
    }

    /**
     * 查询往日数据
     *
     * @param Index
     */
    private void queryTrendDays(int Index) {
	// Sent only when trendListFive already holds at least today's entry; the request carries the
	// record's trade date and the day index, and its reply is matched under slot 5.
	if (stockRecord == null) return;
	PbJSONObject paramObject = new PbJSONObject();
	if (trendListFive.size() > 0) {

	    ArrayList<PbTrendRecord> trendDatas = trendListFive.get(trendListFive.size() - 1);
	    if (trendDatas != null && trendDatas.size() >= 0) {
		paramObject.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);
		paramObject.put("5", "1", false);
		paramObject.put("8", PbSTD.IntToString(Index), false);
	    } else {
		return;
	    }
	} else
	    return;

	String jsonString = paramObject.toJSONString();
	if (hqModule.mModuleObj != null) {
	    mRequestCode[5] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(moduleId, pagerId, stockRecord.MarketID, stockRecord.ContractID,
		    jsonString);
	    PbLog.d("mPbOptionRecord.MarketID =" + stockRecord.MarketID + "\n" + "mPbOptionRecord.ContractID ="
		    + stockRecord.ContractID + "\n" + "jParam =" + jsonString);
	}
    }

    /**
     * Landscape buttons open the landscape activity; the minute radio opens the cycle pop-up; buy
     * and sell either show the register page for a visitor who must log in, or store the contract
     * as the current code and jump to the trade page with the buy or sell flag.
     */
    @Override
    public void onClick(View v) {
	int id = v.getId();
	if (id == R.id.kLine_switch_btn || id == R.id.trend_switch_btn) {
	    launchLandscapeDetail();

	} else if (id == R.id.rb_one_minute_kline) {
	    showMinKLinePopWindow(oneMinRadio);

	} else if (id == R.id.btn_detail_buttom_buy) {

	    if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
		PbRegisterManager.getInstance().showRegisterPage(false);
	    } else {
		if (stockRecord == null) return;
		PbCodeInfo codeInfo = new PbCodeInfo();
		codeInfo.MarketID = stockRecord.MarketID;
		codeInfo.GroupFlag = stockRecord.GroupFlag;
		codeInfo.ContractID = stockRecord.ContractID;
		PbGlobalData.getInstance().setCurrentCodeInfoForStock(codeInfo);
		PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802101);
	    }


	} else if (id == R.id.btn_detail_buttom_sell) {
	    if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
		PbRegisterManager.getInstance().showRegisterPage(false);
	    } else {
		PbCodeInfo codeInfo = new PbCodeInfo();
		codeInfo.MarketID = stockRecord.MarketID;
		codeInfo.GroupFlag = stockRecord.GroupFlag;
		codeInfo.ContractID = stockRecord.ContractID;
		PbGlobalData.getInstance().setCurrentCodeInfoForStock(codeInfo);
		PbQuickTradeManager.getInstance().quickJumpTrade(false, stockRecord, 802102);
	    }
	} else if (id == R.id.btn_detail_buttom_trade) {
	    // 交易按钮不做处理
	}
    }

    /**
     * Passes market, code, group flag and current view type; request code 1 is what
     * onActivityResult checks before switching tabs.
     */
    private void launchLandscapeDetail() {
	if (stockRecord != null) {
	    Intent intent = new Intent();
	    intent.putExtra("market", stockRecord.MarketID);
	    intent.putExtra("code", stockRecord.ContractID);
	    intent.putExtra("groupflag", stockRecord.GroupFlag);
	    intent.putExtra("viewtype", viewType);
	    intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
	    startActivityForResult(intent, 1);
	}
    }

    /**
     * 分钟KLINE下拉选择框的PopWindow
     */
    private void showMinKLinePopWindow(View view) {
	// A new pop-up and adapter are made on each call; the chosen index comes back through
	// popCallback.
	morePopWindow = new PbMoreKLinePopWindow(mActivity, view, false);
	klinePopAdapter = new PbKLinePopWindowAdapter(mActivity, cycleLabels);
	morePopWindow.setContent(klinePopAdapter);
	morePopWindow.setPopWindowCallback(popCallback);
    }

    /**
     * Tab group for intraday, five-day, daily, weekly, monthly and minute charts;
     * selectTabByViewType checks its buttons to change view from code.
     */
    public RadioGroup mRgTrendKline;

    private RadioButton fenshiRadio;

    private RadioButton dayKLineRadio;
    private RadioButton weekKLineRadio;
    private RadioButton monthKLineRadio;

    /**
     * The second argument tells switchKLineType whether the flipper must swap frames. Moving
     * between intraday and five-day keeps the trend frame, and moving among daily, weekly and
     * monthly keeps the K-line frame; for example, from five-day to daily swaps, but from daily to
     * weekly does not.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
	int i = checkedId;
	if (i == R.id.rb_fenshi) {
	    oneMinRadio.setText(KLINE_UNIT);
	    if (viewType != 20) {
		switchKLineType(21, true);
	    } else {
		switchKLineType(21, false);
	    }

	} else if (i == R.id.rb_fiveday) {
	    oneMinRadio.setText(KLINE_UNIT);
	    if (viewType != 21) {
		switchKLineType(20, true);
	    } else {
		switchKLineType(20, false);
	    }

	} else if (i == R.id.rb_ri_kline) {
	    oneMinRadio.setText(KLINE_UNIT);
	    if (viewType == 21 || viewType == 20) {
		switchKLineType(3, true);
	    } else {
		switchKLineType(3, false);
	    }

	} else if (i == R.id.rb_week_kline) {
	    oneMinRadio.setText(KLINE_UNIT);
	    if (viewType == 21 || viewType == 20) {
		switchKLineType(4, true);
	    } else {

		switchKLineType(4, false);
	    }

	} else if (i == R.id.rb_month_kline) {
	    oneMinRadio.setText(KLINE_UNIT);
	    if (viewType == 21 || viewType == 20) {
		switchKLineType(5, true);
	    } else {
		switchKLineType(5, false);
	    }

	}
    }

    /**
     * Passes the theme change to both frames, the drawer menu, the title, the quote panel and the
     * switch button, and asks the host activity to recolor; the host is cast to
     * PbMarketDetailActivity.
     */
    @Override
    public void onThemeChanged() {
	applyThemeColors();
	if (trendLineFrame != null) {
	    trendLineFrame.onThemeChanged();
	}
	if (kLineFrame != null) {
	    kLineFrame.onThemeChanged();
	}
	if (drawerMenuHolder != null) {
	    drawerMenuHolder.onThemeChanged();
	}

	titleView.onThemeChanged();
	((PbMarketDetailActivity) mActivity).updateViewColors();
	applyScrollHintTheme();
	wudangFrame.onThemeChanged();
	wudangSwitchButton.onThemeChanged();

    }

    /**
     * The trend frame is asked first whenever it exists; the K-line frame is asked only when it
     * does not.
     */
    @Override
    public boolean isPopShowing() {
	if (trendLineFrame != null) {
	    return trendLineFrame.isPopShowing();
	} else if (kLineFrame != null) {
	    return kLineFrame.isPopShowing();
	} else
	    return false;

    }

    @Override
    public void callbackShowPop(boolean isShow) {
    }

    @Override
    public void callbackDoubleClick() {

    }

    private int spareFlagA, spareFlagB, spareFlagC, spareFlagD, spareFlagE, spareFlagF;

    // 通过屏幕的尺寸，计算明细列表可显示的行数
    private int calcVisibleRowCount() {
	// Rows fit in the screen height less the top bars and one row. For example, 1920 px with a 400
	// px top and 92 px rows gives (1920 - 400 - 92) / 92 = 15 after integer division.
	DisplayMetrics dm = new DisplayMetrics();
	getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	int itemHeight = (int) getActivity().getResources().getDimension(R.dimen.pb_hq_pixel92);
	// 计算当前屏幕可以显示的行数
	int visibleRowCount = (dm.heightPixels - calcTopBarHeight() - itemHeight) / itemHeight;
	return visibleRowCount;
    }

    /**
     * Sum of the head, two detail dimension resources and TOP_BAR_EXTRA, each resource truncated
     * to int before adding.
     */
    private int calcTopBarHeight() {
	return (int) getActivity().getResources().getDimension(R.dimen.pb_public_head_height)
		+ (int) getActivity().getResources().getDimension(R.dimen.pb_hq_pixel141)
		+ (int) getActivity().getResources().getDimension(R.dimen.pb_detail_rg_trend_kline)
		+ TOP_BAR_EXTRA;
    }

    /**
     * Turns each of today's trend points after the first into a one-minute bar appended to
     * kLineList, with close taken from the point's now and trend times multiplied by 100 to match
     * bar times.
     */
    private void buildOneMinKLines() {
	int iTrendTotalCount = todayTrendList.size();
	if (iTrendTotalCount > 0) {
	    int iKLineTotalCount = kLineList.size();
	    if (iKLineTotalCount > 0) {
		PbTrendRecord firstTrendRecord = todayTrendList.get(0);
		PbKLineRecord lastKLineRecord = kLineList.get(iKLineTotalCount - 1);

		int iFlag = 0;
		// When history already reaches today's first trend point, by a later date or the same date
		// with a time at or past it, nothing is built, so today's bars are not added twice.
		if (lastKLineRecord.date > firstTrendRecord.date) {
		    iFlag = 1;
		} else if (lastKLineRecord.date == firstTrendRecord.date) {
		    if (lastKLineRecord.time >= firstTrendRecord.time * 100) {
			iFlag = 1;
		    }
		}

		if (iFlag == 1) {
		    return;
		}
	    }

	    // 拿到分时数据后开始模拟构造1分钟K线
	    builtKLineCount = 0;
	    // Starts at index 1 because point 0 was folded into point 1 when the trend reply arrived.
	    for (int i = 1; i < iTrendTotalCount; i++) {
		PbTrendRecord trendRecord = todayTrendList.get(i);
		PbKLineRecord kLineRecord = new PbKLineRecord();
		kLineRecord.open = trendRecord.open;
		kLineRecord.date = trendRecord.date;
		kLineRecord.time = trendRecord.time * 100;
		kLineRecord.high = trendRecord.high;
		kLineRecord.low = trendRecord.low;
		kLineRecord.close = trendRecord.now;
		kLineRecord.ccl = trendRecord.ccl;
		kLineRecord.volume = (long) trendRecord.volume;
		kLineRecord.amount = (long) trendRecord.amount;
		// Points with a zero low are skipped; when the list is full at 1200 bars the oldest is
		// dropped before each add.
		if (kLineRecord.low > 0) {
		    if (kLineList.size() >= 1200) kLineList.remove(0);

		    kLineList.add(kLineRecord);
		    builtKLineCount++;
		}
	    }
	}
    }

    /**
     * Builds 5-minute bars from today's points after the first, with the same overlap check as
     * buildOneMinKLines.
     */
    private void build5MinKLines() {
	int iTrendTotalCount = todayTrendList.size();
	if (iTrendTotalCount > 0) {
	    int iKLineTotalCount = kLineList.size();
	    if (iKLineTotalCount > 0) {
		PbTrendRecord firstTrendRecord = todayTrendList.get(0);
		PbKLineRecord lastKLineRecord = kLineList.get(iKLineTotalCount - 1);

		int iFlag = 0;
		if (lastKLineRecord.date > firstTrendRecord.date) {
		    iFlag = 1;
		} else if (lastKLineRecord.date == firstTrendRecord.date) {
		    if (lastKLineRecord.time >= firstTrendRecord.time * 100) {
			iFlag = 1;
		    }
		}

		if (iFlag == 1) {
		    return;
		}
	    }

	    // 拿到分时数据后开始模拟构造5分钟K线
	    builtKLineCount = 0;

	    int iTrendTotalCount2 = iTrendTotalCount - 1; // 第一个点不计算在内
	    // For example, 13 points leave 12 usable ones: two full bars from points 1 to 5 and 6 to
	    // 10, and a remainder of 2 for points 11 and 12.
	    int iKLineTotalCount2 = iTrendTotalCount2 / 5;
	    int iReminder = iTrendTotalCount2 % 5;
	    for (int i = 0; i < iKLineTotalCount2; i++) {
		PbKLineRecord kLineRecord = new PbKLineRecord();
		kLineRecord.open = todayTrendList.get(i * 5 + 1).open;

		// A full bar takes its date and time from its last point, and its open, starting close and
		// starting high, low and volume from its first.
		kLineRecord.date = todayTrendList.get(i * 5 + 5).date;
		kLineRecord.time = todayTrendList.get(i * 5 + 5).time * 100;

		kLineRecord.high = todayTrendList.get(i * 5 + 1).high;
		kLineRecord.close = todayTrendList.get(i * 5 + 1).now;
		kLineRecord.ccl = todayTrendList.get(i * 5 + 1).ccl;
		kLineRecord.volume = (long) todayTrendList.get(i * 5 + 1).volume;
		kLineRecord.amount = (long) todayTrendList.get(i * 5 + 1).amount;

		kLineRecord.low = todayTrendList.get(i * 5 + 1).low;

		// Close and open interest follow the last positive value, high is the maximum, low the
		// smallest positive one, and volume and amount are summed.
		for (int j = 1; j < 5; j++) {
		    if (todayTrendList.get(i * 5 + 1 + j).now > 0) {
			kLineRecord.close = todayTrendList.get(i * 5 + 1 + j).now;
		    }

		    if (todayTrendList.get(i * 5 + 1 + j).ccl > 0) {
			kLineRecord.ccl = todayTrendList.get(i * 5 + 1 + j).ccl;
		    }

		    kLineRecord.volume += (long) todayTrendList.get(i * 5 + 1 + j).volume;
		    kLineRecord.amount += (long) todayTrendList.get(i * 5 + 1 + j).amount;

		    kLineRecord.high = Math.max(kLineRecord.high, todayTrendList.get(i * 5 + 1 + j).high);

		    if (todayTrendList.get(i * 5 + 1 + j).low > 0) {
			if (kLineRecord.low == 0) {
			    kLineRecord.low = todayTrendList.get(i * 5 + 1 + j).low;
			} else {
			    kLineRecord.low = Math.min(kLineRecord.low, todayTrendList.get(i * 5 + 1 + j).low);
			}
		    }
		}

		if (kLineRecord.low > 0) {
		    if (kLineList.size() >= 1200) kLineList.remove(0);
		    kLineList.add(kLineRecord);
		    builtKLineCount++;
		}
	    }

	    // The partial last bar is stamped with the time of its full period end from PointToTime;
	    // in the 13 point example that is point (2 + 1) * 5 = 15, rather than the time of point
	    // 12.
	    if (iReminder > 0) {
		PbKLineRecord kLineRecord = new PbKLineRecord();
		kLineRecord.open = todayTrendList.get(iKLineTotalCount2 * 5 + 1).open;

		kLineRecord.date = todayTrendList.get(iTrendTotalCount2).date;
		if (stockRecord != null) {
		    kLineRecord.time = PbKDateTools.PointToTime((iKLineTotalCount2 + 1) * 5, stockRecord)
			    * 100;
		} else {
		    kLineRecord.time = todayTrendList.get(iTrendTotalCount2).time * 100;
		}

		kLineRecord.close = todayTrendList.get(iKLineTotalCount2 * 5 + 1).now;
		kLineRecord.ccl = todayTrendList.get(iKLineTotalCount2 * 5 + 1).ccl;
		kLineRecord.high = todayTrendList.get(iKLineTotalCount2 * 5 + 1).high;
		if (todayTrendList.get(iKLineTotalCount2 * 5 + 1).low > 0) {
		    kLineRecord.low = todayTrendList.get(iKLineTotalCount2 * 5 + 1).low;
		}
		kLineRecord.volume = (long) todayTrendList.get(iKLineTotalCount2 * 5 + 1).volume;
		kLineRecord.amount = (long) todayTrendList.get(iKLineTotalCount2 * 5 + 1).amount;

		for (int j = 1; j < iReminder; j++) {
		    if (todayTrendList.get(iKLineTotalCount2 * 5 + 1 + j).now > 0) {
			kLineRecord.close = todayTrendList.get(iKLineTotalCount2 * 5 + 1 + j).now;
		    }

		    if (todayTrendList.get(iKLineTotalCount2 * 5 + 1 + j).ccl > 0) {
			kLineRecord.ccl = todayTrendList.get(iKLineTotalCount2 * 5 + 1 + j).ccl;
		    }

		    kLineRecord.high = Math.max(kLineRecord.high, todayTrendList.get(iKLineTotalCount2 * 5 + 1 + j).high);
		    if (kLineRecord.low == 0) {
			kLineRecord.low = todayTrendList.get(iKLineTotalCount2 * 5 + 1 + j).low;
		    } else if (todayTrendList.get(iKLineTotalCount2 * 5 + 1 + j).low > 0) {
			kLineRecord.low = Math.min(kLineRecord.low, todayTrendList.get(iKLineTotalCount2 * 5 + 1 + j).low);
		    }

		    kLineRecord.volume += todayTrendList.get(iKLineTotalCount2 * 5 + 1 + j).volume;
		    kLineRecord.amount += todayTrendList.get(iKLineTotalCount2 * 5 + 1 + j).amount;
		}

		if (kLineRecord.low > 0) {
		    if (kLineList.size() >= 1200) kLineList.remove(0);
		    kLineList.add(kLineRecord);
		    builtKLineCount++;
		}
	    }
	}
    }

    /**
     * Same as build5MinKLines with 60 points per bar, appending to kLineList.
     */
    private void build60MinKLines() {
	int iTrendTotalCount = todayTrendList.size();
	if (iTrendTotalCount > 0) {
	    int iKLineTotalCount = kLineList.size();
	    if (iKLineTotalCount > 0) {
		PbTrendRecord firstTrendRecord = todayTrendList.get(0);
		PbKLineRecord lastKLineRecord = kLineList.get(iKLineTotalCount - 1);

		int iFlag = 0;
		if (lastKLineRecord.date > firstTrendRecord.date) {
		    iFlag = 1;
		} else if (lastKLineRecord.date == firstTrendRecord.date) {
		    if (lastKLineRecord.time >= firstTrendRecord.time * 100) {
			iFlag = 1;
		    }
		}

		if (iFlag == 1) {
		    return;
		}
	    }

	    // 拿到分时数据后开始模拟构造60分钟K线
	    int iTrendTotalCount2 = iTrendTotalCount - 1; // 第一个点不计算在内
	    // For example, 131 points leave 130 usable ones: two full bars from points 1 to 60 and 61
	    // to 120, then a partial bar from points 121 to 130 stamped at point 180.
	    int iKLineTotalCount2 = iTrendTotalCount2 / 60;
	    int iReminder = iTrendTotalCount2 % 60;
	    builtKLineCount = 0;
	    for (int i = 0; i < iKLineTotalCount2; i++) {
		PbKLineRecord kLineRecord = new PbKLineRecord();
		kLineRecord.open = todayTrendList.get(i * 60 + 1).open;

		kLineRecord.date = todayTrendList.get(i * 60 + 59 + 1).date;
		kLineRecord.time = todayTrendList.get(i * 60 + 59 + 1).time * 100;

		kLineRecord.high = todayTrendList.get(i * 60 + 1).high;
		kLineRecord.close = todayTrendList.get(i * 60 + 1).now;
		kLineRecord.ccl = todayTrendList.get(i * 60 + 1).ccl;
		kLineRecord.volume = (long) todayTrendList.get(i * 60 + 1).volume;
		kLineRecord.amount = (long) todayTrendList.get(i * 60 + 1).amount;

		kLineRecord.low = todayTrendList.get(i * 60 + 1).low;

		for (int j = 1; j < 60; j++) {
		    if (todayTrendList.get(i * 60 + 1 + j).now > 0) {
			kLineRecord.close = todayTrendList.get(i * 60 + 1 + j).now;
		    }

		    if (todayTrendList.get(i * 60 + 1 + j).ccl > 0) {
			kLineRecord.ccl = todayTrendList.get(i * 60 + 1 + j).ccl;
		    }

		    kLineRecord.volume += (long) todayTrendList.get(i * 60 + 1 + j).volume;
		    kLineRecord.amount += (long) todayTrendList.get(i * 60 + 1 + j).amount;

		    kLineRecord.high = Math.max(kLineRecord.high, todayTrendList.get(i * 60 + 1 + j).high);
		    if (todayTrendList.get(i * 60 + 1 + j).low > 0) {
			if (kLineRecord.low == 0) {
			    kLineRecord.low = todayTrendList.get(i * 60 + 1 + j).low;
			} else {
			    kLineRecord.low = Math.min(kLineRecord.low, todayTrendList.get(i * 60 + 1 + j).low);
			}
		    }
		}

		if (kLineRecord.low > 0) {
		    if (kLineList.size() >= 1200) kLineList.remove(0);
		    kLineList.add(kLineRecord);
		    builtKLineCount++;
		}
	    }
	    if (iReminder > 0) {
		PbKLineRecord kLineRecord = new PbKLineRecord();
		kLineRecord.open = todayTrendList.get(iKLineTotalCount2 * 60 + 1).open;

		kLineRecord.date = todayTrendList.get(iTrendTotalCount2).date;
		if (stockRecord != null) {
		    kLineRecord.time = PbKDateTools.PointToTime((iKLineTotalCount2 + 1) * 60, stockRecord)
			    * 100;
		} else {
		    kLineRecord.time = todayTrendList.get(iTrendTotalCount2).time * 100;
		}
		kLineRecord.close = todayTrendList.get(iKLineTotalCount2 * 60 + 1).now;
		kLineRecord.ccl = todayTrendList.get(iKLineTotalCount2 * 60 + 1).ccl;
		kLineRecord.high = todayTrendList.get(iKLineTotalCount2 * 60 + 1).high;
		if (todayTrendList.get(iKLineTotalCount2 * 60 + 1).low > 0) {
		    kLineRecord.low = todayTrendList.get(iKLineTotalCount2 * 60 + 1).low;
		}
		kLineRecord.volume = (long) todayTrendList.get(iKLineTotalCount2 * 60 + 1).volume;
		kLineRecord.amount = (long) todayTrendList.get(iKLineTotalCount2 * 60 + 1).amount;

		for (int j = 1; j < iReminder; j++) {
		    if (todayTrendList.get(iKLineTotalCount2 * 60 + 1 + j).now > 0) {
			kLineRecord.close = todayTrendList.get(iKLineTotalCount2 * 60 + 1 + j).now;
		    }

		    if (todayTrendList.get(iKLineTotalCount2 * 60 + 1 + j).ccl > 0) {
			kLineRecord.ccl = todayTrendList.get(iKLineTotalCount2 * 60 + 1 + j).ccl;
		    }

		    kLineRecord.high = Math.max(kLineRecord.high, todayTrendList.get(iKLineTotalCount2 * 60 + 1 + j).high);
		    if (kLineRecord.low == 0) {
			kLineRecord.low = todayTrendList.get(iKLineTotalCount2 * 60 + 1 + j).low;
		    } else if (todayTrendList.get(iKLineTotalCount2 * 60 + 1 + j).low > 0) {
			kLineRecord.low = Math.min(kLineRecord.low, todayTrendList.get(iKLineTotalCount2 * 60 + 1 + j).low);
		    }

		    kLineRecord.volume += todayTrendList.get(iKLineTotalCount2 * 60 + 1 + j).volume;
		    kLineRecord.amount += todayTrendList.get(iKLineTotalCount2 * 60 + 1 + j).amount;
		}

		if (kLineRecord.low > 0) {
		    if (kLineList.size() >= 1200) kLineList.remove(0);
		    kLineList.add(kLineRecord);
		    builtKLineCount++;
		}
	    }
	}
    }

    /**
     * Same grouping as build5MinKLines for any period, but into periodKLineList, which is cleared
     * first, and with no overlap check; mergeKLinesByCycle later decides whether these bars are
     * appended.
     */
    private void buildPeriodKLines(int period) {
	int iTrendTotalCount = todayTrendList.size();
	periodKLineList.clear();
	if (iTrendTotalCount > 0) {
	    // 拿到分时数据后开始模拟构造period分钟K线
	    int iTrendTotalCount2 = iTrendTotalCount - 1; // 第一个点不计算在内
	    int iKLineTotalCount2 = iTrendTotalCount2 / period;
	    int iReminder = iTrendTotalCount2 % period;
	    //每次构造前清空 builtKLineCount，否则会在上一次的数量上叠加
	    builtKLineCount = 0;
	    for (int i = 0; i < iKLineTotalCount2; i++) {
		PbKLineRecord kLineRecord = new PbKLineRecord();
		kLineRecord.open = todayTrendList.get(i * period + 1).open;

		kLineRecord.date = todayTrendList.get(i * period + period).date;
		kLineRecord.time = todayTrendList.get(i * period + period).time * 100;

		kLineRecord.high = todayTrendList.get(i * period + 1).high;
		kLineRecord.close = todayTrendList.get(i * period + 1).now;
		kLineRecord.ccl = todayTrendList.get(i * period + 1).ccl;
		kLineRecord.volume = (long) todayTrendList.get(i * period + 1).volume;
		kLineRecord.amount = (long) todayTrendList.get(i * period + 1).amount;

		kLineRecord.low = todayTrendList.get(i * period + 1).low;

		for (int j = 1; j < period; j++) {
		    if (todayTrendList.get(i * period + 1 + j).now > 0) {
			kLineRecord.close = todayTrendList.get(i * period + 1 + j).now;
		    }

		    if (todayTrendList.get(i * period + 1 + j).ccl > 0) {
			kLineRecord.ccl = todayTrendList.get(i * period + 1 + j).ccl;
		    }

		    kLineRecord.volume += (long) todayTrendList.get(i * period + 1 + j).volume;
		    kLineRecord.amount += (long) todayTrendList.get(i * period + 1 + j).amount;

		    kLineRecord.high = Math.max(kLineRecord.high, todayTrendList.get(i * period + 1 + j).high);
		    if (todayTrendList.get(i * period + 1 + j).low > 0) {
			if (kLineRecord.low == 0) {
			    kLineRecord.low = todayTrendList.get(i * period + 1 + j).low;
			} else {
			    kLineRecord.low = Math.min(kLineRecord.low, todayTrendList.get(i * period + 1 + j).low);
			}
		    }
		}

		if (kLineRecord.low > 0) {
		    if (periodKLineList.size() >= 1200) periodKLineList.remove(0);
		    periodKLineList.add(kLineRecord);
		    builtKLineCount++;
		}
	    }
	    if (iReminder > 0) {
		PbKLineRecord kLineRecord = new PbKLineRecord();
		kLineRecord.open = todayTrendList.get(iKLineTotalCount2 * period + 1).open;

		kLineRecord.date = todayTrendList.get(iTrendTotalCount2).date;
		if (stockRecord != null) {
		    kLineRecord.time = PbKDateTools.PointToTime((iKLineTotalCount2 + 1) * period, stockRecord)
			    * 100;
		} else {
		    kLineRecord.time = todayTrendList.get(iTrendTotalCount2).time * 100;
		}
		kLineRecord.close = todayTrendList.get(iKLineTotalCount2 * period + 1).now;
		kLineRecord.ccl = todayTrendList.get(iKLineTotalCount2 * period + 1).ccl;
		kLineRecord.high = todayTrendList.get(iKLineTotalCount2 * period + 1).high;
		if (todayTrendList.get(iKLineTotalCount2 * period + 1).low > 0) {
		    kLineRecord.low = todayTrendList.get(iKLineTotalCount2 * period + 1).low;
		}
		kLineRecord.volume = (long) todayTrendList.get(iKLineTotalCount2 * period + 1).volume;
		kLineRecord.amount = (long) todayTrendList.get(iKLineTotalCount2 * period + 1).amount;

		for (int j = 1; j < iReminder; j++) {
		    if (todayTrendList.get(iKLineTotalCount2 * period + 1 + j).now > 0) {
			kLineRecord.close = todayTrendList.get(iKLineTotalCount2 * period + 1 + j).now;
		    }

		    if (todayTrendList.get(iKLineTotalCount2 * period + 1 + j).ccl > 0) {
			kLineRecord.ccl = todayTrendList.get(iKLineTotalCount2 * period + 1 + j).ccl;
		    }

		    kLineRecord.high = Math.max(kLineRecord.high,
			    todayTrendList.get(iKLineTotalCount2 * period + 1 + j).high);
		    if (kLineRecord.low == 0) {
			kLineRecord.low = todayTrendList.get(iKLineTotalCount2 * period + 1 + j).low;
		    } else if (todayTrendList.get(iKLineTotalCount2 * period + 1 + j).low > 0) {
			kLineRecord.low = Math.min(kLineRecord.low,
				todayTrendList.get(iKLineTotalCount2 * period + 1 + j).low);
		    }

		    kLineRecord.volume += todayTrendList.get(iKLineTotalCount2 * period + 1 + j).volume;
		    kLineRecord.amount += todayTrendList.get(iKLineTotalCount2 * period + 1 + j).amount;
		}

		if (kLineRecord.low > 0) {
		    if (periodKLineList.size() >= 1200) periodKLineList.remove(0);
		    periodKLineList.add(kLineRecord);

		    builtKLineCount++;
		}
	    }
	}
    }

    /**
     * Groups history bars into longer bars: up to nSTS consecutive bars of one trade day form one
     * bar, and a day change or a full group starts a new one. Today's bars from periodKLineList
     * are then appended, unless the merged history already reaches today's first trend point.
     */
    private void mergeKLinesByCycle(int peroid) {
	int count = kLineList.size();

	minKLineList.clear();

	if (count > 0) {
	    // Group size by chart cycle: 10 gives 4, 8 and 6 give 3, 12 and 11 give 2, and any other
	    // cycle, such as 9, gives 6.
	    int nSTS = 6; // 每根合成K线包含的基础K线数
	    if (peroid == 10) {
		nSTS = 4;
	    } else if (peroid == 8) {
		nSTS = 3;
	    } else if (peroid == 12) {
		nSTS = 2;
	    } else if (peroid == 6) {
		nSTS = 3;
	    } else if (peroid == 11) {
		nSTS = 2;
	    }

	    // The first group starts as a copy of bar 0 with volume, amount and sell volume zeroed,
	    // because the loop then adds bar 0 into it; without the reset bar 0 would be counted
	    // twice.
	    PbKLineRecord periodKLine = new PbKLineRecord();
	    periodKLine.Copy(kLineList.get(0));
	    periodKLine.volume = 0;
	    periodKLine.amount = 0;
	    periodKLine.volSell = 0;

	    int nCellCount = 0;

	    // For example, with a group size of 3 and bars a, b, c, d of one day: a, b and c fill the
	    // group, d finds it full, so the group is stored and a new one starts as a copy of d with
	    // a count of 1, and the last group is stored when the loop ends.
	    for (int i = 0; i < count; i++) {
		if (PbKDateTools.same_trade_day(periodKLine, kLineList.get(i), stockRecord)) {
		    // Merged bars take the date, time, close and open interest of their last bar, the
		    // highest high, the lowest low and summed volumes.
		    if (nCellCount < nSTS) {
			nCellCount++;
			periodKLine.date = kLineList.get(i).date;
			periodKLine.time = kLineList.get(i).time;
			periodKLine.close = kLineList.get(i).close;
			periodKLine.clearPrice = kLineList.get(i).clearPrice;
			periodKLine.ccl = kLineList.get(i).ccl;
			periodKLine.high = Math.max(periodKLine.high, kLineList.get(i).high);
			periodKLine.low = Math.min(periodKLine.low, kLineList.get(i).low);
			periodKLine.volume += kLineList.get(i).volume;
			periodKLine.volSell += kLineList.get(i).volSell;
			periodKLine.amount += kLineList.get(i).amount;

			periodKLine.raiseNum = kLineList.get(i).raiseNum;
			periodKLine.fallNum = kLineList.get(i).fallNum;
		    } else {
			// A new group starts from a full copy of the current bar, so its volume is counted
			// once without the reset used for the first group.
			minKLineList.add(periodKLine);

			// A new group starts from a copy of the history record.
			periodKLine = new PbKLineRecord();
			periodKLine.Copy(kLineList.get(i));
			nCellCount = 1;
		    }
		} else {
		    minKLineList.add(periodKLine);

		    periodKLine = new PbKLineRecord();
		    periodKLine.Copy(kLineList.get(i));
		    nCellCount = 1;
		}

		if (i >= count - 1) {
		    minKLineList.add(periodKLine);
		}
	    }
	}

	int count2 = minKLineList.size();
	if (count2 > 0) {
	    // With no trend points for today there is nothing to compare against, and today's built
	    // bars are not appended.
	    if (todayTrendList == null || todayTrendList.size() <= 0) {
		return;
	    }
	    PbTrendRecord firstTrendRecord = todayTrendList.get(0);
	    PbKLineRecord lastKLineRecord = minKLineList.get(count2 - 1);

	    int iFlag = 0;
	    if (lastKLineRecord.date > firstTrendRecord.date) {
		iFlag = 1;
	    } else if (lastKLineRecord.date == firstTrendRecord.date) {
		if (lastKLineRecord.time >= firstTrendRecord.time * 100) {
		    iFlag = 1;
		}
	    }

	    if (iFlag == 1) {
		return;
	    }
	}
	// Today's bars go after the merged history, dropping the oldest bar whenever the list holds
	// 1200.
	for (int i = 0; i < periodKLineList.size(); i++) {
	    if (minKLineList.size() >= 1200) minKLineList.remove(0);
	    minKLineList.add(periodKLineList.get(i));
	}
    }

    /**
     * 用逐笔实时推送的情况下，修改日K线相关的数据
     *
     * @param stockRecord
     * @param isUpdateScreen 是否要更新屏幕
     */
    public void setOptionDataForKLine(PbStockRecord stockRecord, boolean isUpdateScreen, ArrayList<PbKLineRecord> kLineList) {
	// Applies a push to the last daily bar. A push with both last and open price at 0 is skipped
	// as carrying no trade yet.
	if (isUpdateScreen == false) {
	    return;
	}

	if (stockRecord == null) {
	    return;
	}

	if (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
	    return;
	}

	int nTradeDate = stockRecord.HQRecord.nTradeDate;
	int nKLineNum = kLineList.size();
	// A trade date later than the last bar, or an empty list, adds a new bar from the day's
	// totals, dropping the oldest at 1200 bars; the same date overwrites the last bar; an earlier
	// date changes nothing.
	if (nKLineNum == 0 || nTradeDate > kLineList.get(nKLineNum - 1).date) // 添加K线记录
	{
	    PbKLineRecord newKLineRecord = new PbKLineRecord();
	    if (nKLineNum >= 1200) {
		PbLog.e("nKLineNum > MAX_KLINE_NUM");
		kLineList.remove(0);
	    }

	    newKLineRecord.date = nTradeDate;
	    newKLineRecord.volume = (long) stockRecord.HQRecord.volume;
	    newKLineRecord.amount = (long) stockRecord.HQRecord.amount;
	    newKLineRecord.high = stockRecord.HQRecord.nHighPrice;
	    newKLineRecord.low = stockRecord.HQRecord.nLowPrice;

	    newKLineRecord.open = stockRecord.HQRecord.nOpenPrice;
	    newKLineRecord.close = stockRecord.HQRecord.nLastPrice;
	    newKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

	    kLineList.add(newKLineRecord);
	} else {
	    if (nTradeDate == kLineList.get(nKLineNum - 1).date) {
		// 按逐笔实时推送的时候使用此操作
		PbKLineRecord lastKLineRecord = kLineList.get(nKLineNum - 1);
		lastKLineRecord.volume = (long) stockRecord.HQRecord.volume;
		lastKLineRecord.amount = (long) stockRecord.HQRecord.amount;
		lastKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

		// Zero high or low values in the push leave the bar's values as they are.
		if (stockRecord.HQRecord.nHighPrice != 0) {
		    lastKLineRecord.high = stockRecord.HQRecord.nHighPrice;
		}

		if (stockRecord.HQRecord.nLowPrice != 0) {
		    lastKLineRecord.low = stockRecord.HQRecord.nLowPrice;
		}

		lastKLineRecord.close = stockRecord.HQRecord.nLastPrice;
	    }
	}
    }

    /**
     * Applies a push to the weekly list. A date later than the last bar and in the same week
     * updates that bar and moves its date forward; a date at or before the last bar changes
     * nothing; a later date in another week, or an empty list, starts a new bar.
     */
    public void setOptionDataForWeekKLine(PbStockRecord stockRecord, boolean isUpdateScreen,
	    ArrayList<PbKLineRecord> weekKLineList) {
	if (isUpdateScreen == false) {
	    return;
	}

	if (stockRecord == null) {
	    return;
	}

	if (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
	    return;
	}

	int nTradeDate = stockRecord.HQRecord.nTradeDate;
	int weekKLineNum = weekKLineList.size();

	if (weekKLineNum != 0 && (nTradeDate <= weekKLineList.get(weekKLineNum - 1).date
		|| PbKDateTools.same_week(nTradeDate, weekKLineList.get(weekKLineNum - 1).date))) {
	    if (nTradeDate > weekKLineList.get(weekKLineNum - 1).date
		    && PbKDateTools.same_week(nTradeDate, weekKLineList.get(weekKLineNum - 1).date)) {
		PbKLineRecord lastKLineRecord = weekKLineList.get(weekKLineNum - 1);
		lastKLineRecord.volume += (long) stockRecord.HQRecord.volume;
		lastKLineRecord.amount = (long) stockRecord.HQRecord.amount;
		lastKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

		if (lastKLineRecord.high < stockRecord.HQRecord.nHighPrice) {
		    lastKLineRecord.high = stockRecord.HQRecord.nHighPrice;
		}
		if (lastKLineRecord.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice > 0) {
		    lastKLineRecord.low = stockRecord.HQRecord.nLowPrice;
		}
		lastKLineRecord.close = stockRecord.HQRecord.nLastPrice;
		lastKLineRecord.date = nTradeDate;
	    }
	    return;
	}

	PbKLineRecord newKLineRecord = new PbKLineRecord();

	if (weekKLineNum >= 1200) {
	    PbLog.e("nKLineNum > MAX_KLINE_NUM");
	    weekKLineList.remove(0);
	}

	newKLineRecord.date = nTradeDate;
	newKLineRecord.volume = (long) stockRecord.HQRecord.volume;
	newKLineRecord.amount = (long) stockRecord.HQRecord.amount;
	newKLineRecord.high = stockRecord.HQRecord.nHighPrice;
	newKLineRecord.low = stockRecord.HQRecord.nLowPrice;

	newKLineRecord.open = stockRecord.HQRecord.nOpenPrice;
	newKLineRecord.close = stockRecord.HQRecord.nLastPrice;
	newKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

	weekKLineList.add(newKLineRecord);
    }

    /**
     * Same rules as setOptionDataForWeekKLine, with same_month in place of same_week.
     */
    public void setOptionDataForMonthKLine(PbStockRecord stockRecord, boolean isUpdateScreen,
	    ArrayList<PbKLineRecord> monthKLineList) {
	if (isUpdateScreen == false) {
	    return;
	}

	if (stockRecord == null) {
	    return;
	}

	if (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
	    return;
	}

	int nTradeDate = stockRecord.HQRecord.nTradeDate;
	int monthKLineNum = monthKLineList.size();

	if (monthKLineNum != 0 && (nTradeDate <= monthKLineList.get(monthKLineNum - 1).date
		|| PbKDateTools.same_month(nTradeDate, monthKLineList.get(monthKLineNum - 1).date))) {
	    if (nTradeDate > monthKLineList.get(monthKLineNum - 1).date
		    && PbKDateTools.same_month(nTradeDate, monthKLineList.get(monthKLineNum - 1).date)) {
		PbKLineRecord lastKLineRecord = monthKLineList.get(monthKLineNum - 1);
		lastKLineRecord.volume += (long) stockRecord.HQRecord.volume;
		lastKLineRecord.amount = (long) stockRecord.HQRecord.amount;
		lastKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

		if (lastKLineRecord.high < stockRecord.HQRecord.nHighPrice) {
		    lastKLineRecord.high = stockRecord.HQRecord.nHighPrice;
		}
		if (lastKLineRecord.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice > 0) {
		    lastKLineRecord.low = stockRecord.HQRecord.nLowPrice;
		}
		lastKLineRecord.close = stockRecord.HQRecord.nLastPrice;
		lastKLineRecord.date = nTradeDate;
	    }
	    return;
	}

	PbKLineRecord newKLineRecord = new PbKLineRecord();

	if (monthKLineNum >= 1200) {
	    PbLog.e("nKLineNum > MAX_KLINE_NUM");
	    monthKLineList.remove(0);
	}

	newKLineRecord.date = nTradeDate;
	newKLineRecord.volume = (long) stockRecord.HQRecord.volume;
	newKLineRecord.amount = (long) stockRecord.HQRecord.amount;
	newKLineRecord.high = stockRecord.HQRecord.nHighPrice;
	newKLineRecord.low = stockRecord.HQRecord.nLowPrice;

	newKLineRecord.open = stockRecord.HQRecord.nOpenPrice;
	newKLineRecord.close = stockRecord.HQRecord.nLastPrice;
	newKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

	monthKLineList.add(newKLineRecord);
    }

    /**
     * Applies a push to the merged minute bars. The target bar index is the push's point number
     * divided by points per bar, rounded up, less 1: for example, with cycle 6 (15 points) point
     * 31 gives 2 + 1 - 1 = 2, the third bar of the day.
     */
    public void setOptionDataForMinKLine(PbStockRecord stockRecord, boolean isUpdateScreen,
	    ArrayList<PbKLineRecord> minKLineList) {
	if (isUpdateScreen == false) {
	    return;
	}

	if (stockRecord == null) {
	    return;
	}

	if (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
	    return;
	}

	if (stockRecord.HQRecord == null || stockRecord.HQRecord.bPriceOrVolumeUpdated == false) {
	    return;
	}

	// The update flag is cleared before the trade time check, so one push is applied at most once
	// even when this method is reached again with the same record.
	stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
	if (!PbKDateTools.IsInTradeTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord)) {
	    return;
	}

	// The trade time check and the point lookup divide nUpdateTime differently; TimeToPoint turns
	// the result into the day's point number.
	int secs = stockRecord.HQRecord.nUpdateTime / 1000;
	int nPoint = PbKDateTools.TimeToPoint(secs, stockRecord);
	int nKLineNum = minKLineList.size();

	// Cycle 8 keeps the default of 3 points per bar.
	int nTPC = 3; // 每根K线包含的分时点数

	int nDestKlineCount = 0;

	if (getKLineViewCycle() == 8) {
	    nDestKlineCount = (nPoint / 3) + ((nPoint % 3) == 0 ? 0 : 1) - 1;
	} else if (getKLineViewCycle() == 12) {
	    nDestKlineCount = (nPoint / 10) + ((nPoint % 10) == 0 ? 0 : 1) - 1;
	    nTPC = 10;
	} else if (getKLineViewCycle() == 6) {
	    nTPC = 15;
	    nDestKlineCount = (nPoint / 15) + ((nPoint % 15) == 0 ? 0 : 1) - 1;
	} else if (getKLineViewCycle() == 9) {
	    nTPC = 30;
	    nDestKlineCount = (nPoint / 30) + ((nPoint % 30) == 0 ? 0 : 1) - 1;
	} else if (getKLineViewCycle() == 10) {
	    nTPC = 240;
	    nDestKlineCount = (nPoint / 240) + ((nPoint % 240) == 0 ? 0 : 1) - 1;
	} else if (getKLineViewCycle() == 11) {
	    nTPC = 120;
	    nDestKlineCount = (nPoint / 120) + ((nPoint % 120) == 0 ? 0 : 1) - 1;
	}

	// builtKLineCount is the number of today's bars so far. A target equal to the last of them
	// updates that bar with the push's deal volume and price; a smaller target is a late push and
	// is ignored.
	if (nDestKlineCount <= builtKLineCount - 1 && nKLineNum > 0) // 更新minKLine
	{
	    if (nDestKlineCount == builtKLineCount - 1 && nKLineNum > 0) // 更新minKLine
	    {
		PbKLineRecord lastKLineRecord = minKLineList.get(nKLineNum - 1);
		lastKLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
		lastKLineRecord.amount +=
			(long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);

		if (lastKLineRecord.high < stockRecord.HQRecord.nLastPrice) {
		    lastKLineRecord.high = stockRecord.HQRecord.nLastPrice;
		}
		if (lastKLineRecord.low > stockRecord.HQRecord.nLastPrice) {
		    lastKLineRecord.low = stockRecord.HQRecord.nLastPrice;
		}
		lastKLineRecord.close = stockRecord.HQRecord.nLastPrice;
		lastKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
	    }
	    return;
	}

	// A target past the last bar first adds flat bars at the previous bar's open with zero volume
	// for any skipped periods, then a new bar at the last price; each new bar is stamped with the
	// end of its period and raises builtKLineCount.
	for (int i = builtKLineCount; i <= nDestKlineCount; i++) {
	    if (i == nDestKlineCount) {
		PbKLineRecord newKLineRecord = new PbKLineRecord();
		newKLineRecord.date = stockRecord.HQRecord.nUpdateDate;
		newKLineRecord.volume = (long) stockRecord.HQRecord.currentCJ;
		newKLineRecord.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice
			* stockRecord.HQRecord.currentCJ * stockRecord.Multiplier);
		newKLineRecord.high = stockRecord.HQRecord.nLastPrice;
		newKLineRecord.low = stockRecord.HQRecord.nLastPrice;
		newKLineRecord.open = stockRecord.HQRecord.nLastPrice;
		newKLineRecord.close = stockRecord.HQRecord.nLastPrice;

		newKLineRecord.time =
			PbKDateTools.PointToTime(
				(nDestKlineCount + 1) * nTPC,
				stockRecord)
				* 100;

		newKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
		if (minKLineList.size() >= 1200) {
		    minKLineList.remove(0);
		}
		minKLineList.add(newKLineRecord);
		builtKLineCount++;
	    } else {
		if (minKLineList.size() > 0) {
		    PbKLineRecord preKLineRecord = new PbKLineRecord();
		    preKLineRecord.date = minKLineList.get(minKLineList.size() - 1).date;
		    preKLineRecord.volume = 0;
		    preKLineRecord.amount = 0;
		    preKLineRecord.high = minKLineList.get(minKLineList.size() - 1).open;
		    preKLineRecord.low = minKLineList.get(minKLineList.size() - 1).open;
		    preKLineRecord.open = minKLineList.get(minKLineList.size() - 1).open;
		    preKLineRecord.close = minKLineList.get(minKLineList.size() - 1).open;

		    preKLineRecord.time =
			    PbKDateTools.PointToTime(
				    (i + 1) * nTPC,
				    stockRecord)
				    * 100;
		    preKLineRecord.ccl = minKLineList.get(minKLineList.size() - 1).ccl;

		    if (minKLineList.size() >= 1200) {
			minKLineList.remove(0);
		    }

		    minKLineList.add(preKLineRecord);
		    builtKLineCount++;
		}
	    }
	}
    }

    /**
     * Same steps as setOptionDataForMinKLine for bars kept in kLineList: cycle 7 gives one bar per
     * point (target nPoint - 1), cycle 4 five points per bar, cycle 5 sixty, and any other cycle
     * targets bar 0.
     */
    public void setOptionDataFor1MinKLine(PbStockRecord stockRecord, boolean isUpdateScreen,
	    ArrayList<PbKLineRecord> minKLineList) {
	if (isUpdateScreen == false) {
	    return;
	}

	if (stockRecord == null) {
	    return;
	}

	if (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
	    return;
	}

	if (stockRecord.HQRecord == null || stockRecord.HQRecord.bPriceOrVolumeUpdated == false) {
	    return;
	}

	stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
	if (!PbKDateTools.IsInTradeTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord)) {
	    return;
	}

	int secs = stockRecord.HQRecord.nUpdateTime / 1000;
	int nPoint = PbKDateTools.TimeToPoint(secs, stockRecord);
	int nKLineNum = minKLineList.size();

	int nTPC = 60; // 每根K线包含的分时点数

	int nDestKlineCount;

	if (getKLineViewCycle() == 7) {
	    nDestKlineCount = nPoint - 1;
	    nTPC = 1;
	} else if (getKLineViewCycle() == 4) {
	    nDestKlineCount = (nPoint / 5) + ((nPoint % 5) == 0 ? 0 : 1) - 1;
	    nTPC = 5;
	} else if (getKLineViewCycle() == 5) {
	    nDestKlineCount = (nPoint / 60) + ((nPoint % 60) == 0 ? 0 : 1) - 1;
	} else {
	    nDestKlineCount = 0;
	    nTPC = 1;
	}

	if (nDestKlineCount <= builtKLineCount - 1 && nKLineNum > 0) // 更新minKLine
	{
	    if (nDestKlineCount == builtKLineCount - 1 && nKLineNum > 0) // 更新minKLine
	    {
		PbKLineRecord lastKLineRecord = minKLineList.get(nKLineNum - 1);
		lastKLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
		lastKLineRecord.amount +=
			(long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);

		if (lastKLineRecord.high < stockRecord.HQRecord.nLastPrice) {
		    lastKLineRecord.high = stockRecord.HQRecord.nLastPrice;
		}
		if (lastKLineRecord.low > stockRecord.HQRecord.nLastPrice) {
		    lastKLineRecord.low = stockRecord.HQRecord.nLastPrice;
		}
		lastKLineRecord.close = stockRecord.HQRecord.nLastPrice;
		lastKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
	    }
	    return;
	}

	for (int i = builtKLineCount; i <= nDestKlineCount; i++) {
	    if (i == nDestKlineCount) {
		PbKLineRecord newKLineRecord = new PbKLineRecord();
		newKLineRecord.date = stockRecord.HQRecord.nUpdateDate;
		newKLineRecord.volume = (long) stockRecord.HQRecord.currentCJ;
		newKLineRecord.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice
			* stockRecord.HQRecord.currentCJ * stockRecord.Multiplier);
		newKLineRecord.high = stockRecord.HQRecord.nLastPrice;
		newKLineRecord.low = stockRecord.HQRecord.nLastPrice;
		newKLineRecord.open = stockRecord.HQRecord.nLastPrice;
		newKLineRecord.close = stockRecord.HQRecord.nLastPrice;

		newKLineRecord.time =
			PbKDateTools.PointToTime(
				(nDestKlineCount + 1) * nTPC,
				stockRecord)
				* 100;

		newKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
		if (minKLineList.size() >= 1200) {
		    minKLineList.remove(0);
		}
		minKLineList.add(newKLineRecord);
		builtKLineCount++;
	    } else {
		if (minKLineList.size() > 0) {
		    PbKLineRecord preKLineRecord = new PbKLineRecord();
		    preKLineRecord.date = minKLineList.get(minKLineList.size() - 1).date;
		    preKLineRecord.volume = 0;
		    preKLineRecord.amount = 0;
		    preKLineRecord.high = minKLineList.get(minKLineList.size() - 1).open;
		    preKLineRecord.low = minKLineList.get(minKLineList.size() - 1).open;
		    preKLineRecord.open = minKLineList.get(minKLineList.size() - 1).open;
		    preKLineRecord.close = minKLineList.get(minKLineList.size() - 1).open;

		    preKLineRecord.time =
			    PbKDateTools.PointToTime(
				    (i + 1) * nTPC,
				    stockRecord)
				    * 100;
		    preKLineRecord.ccl = minKLineList.get(minKLineList.size() - 1).ccl;

		    if (minKLineList.size() >= 1200) {
			minKLineList.remove(0);
		    }

		    minKLineList.add(preKLineRecord);
		    builtKLineCount++;
		}
	    }
	}
    }

    /**
     * @return 当前K线周期
     */
    public int getKLineViewCycle() {
	// Falls back to 1 before the K-line frame exists.
	if (kLineFrame != null) {
	    return kLineFrame.GetCycle();
	}
	return 1;
    }

    /**
     * Outside intraday, the global bar lists are reset and the chart redrawn; the day caches are
     * cleared and the trend frame reset in every case, so trendLineFrame must exist when this
     * runs.
     */
    public void clearDetailScreen(boolean setPer) {
	// 如果当前不是分时，就清除K线数据
	if (viewType != 21) {
	    // 清除历史K线数据
	    globalData.resetKLineDataArray();
	    // 清除分钟图
	    globalData.resetKLineMinArray();
	    // 清除月线图
	    globalData.resetKLineMonthArray();
	    // 清除周线图
	    globalData.resetKLineWeekArray();
	    resetKLineParam(setPer);

	    if (kLineFrame != null) {
		kLineFrame.updateAllData();
	    }
	}
	this.trendDaysCache.clear();
	this.trendListFive.clear();
	this.trendLineFrame.resetInitData();

    }

    public void resetKLineParam(boolean setPer) {
	if (kLineFrame != null) {
	    kLineFrame.resetKLineParam(false);
	}
    }

    /**
     * Clears the tick list and the visible deal rows.
     */
    public void resetBottomViewsData() {
	// 逐笔数据
	if (dealList != null) {
	    dealList.clear();
	}

	if (cjListData != null) {
	    cjListData.clear();
	}
    }

    /**
     * 用逐笔实时推送的情况下，修改分时相关的数据
     *
     * @param stockRecord
     * @param isUpdateScreen 是否要更新屏幕
     */
    public void setOptionDataForTLine(PbStockRecord stockRecord, boolean isUpdateScreen) {
	// Merges a push into today's minutes: the minute key is the update time's hours and minutes
	// plus 1, and minute 60 rolls to the next hour, so 1059 becomes 1060 and then (10 + 1) * 100 =
	// 1100.
	if (isUpdateScreen == false) {
	    return;
	}
	// A push with no new deal (the day's volume unchanged) adds nothing to the minutes.
	if (stockRecord.HQRecord.volume == trendListVolume) {
	    return;
	}
	trendListVolume = stockRecord.HQRecord.volume;
	PbTrendRecord trendRecord = new PbTrendRecord();
	trendRecord.time = stockRecord.HQRecord.nUpdateTime / 100000 + 1;
	if (trendRecord.time % 100 == 60) {
	    trendRecord.time = (trendRecord.time / 100 + 1) * 100;
	}
	trendRecord.volume = stockRecord.HQRecord.currentCJ;
	trendRecord.now = stockRecord.HQRecord.nLastPrice;
	trendRecord.date = stockRecord.HQRecord.nTradeDate;
	trendRecord.amount = stockRecord.HQRecord.currentCJAveragePrice
		* stockRecord.HQRecord.currentCJ * stockRecord.Multiplier;
	trendRecord.average = stockRecord.HQRecord.nAveragePrice;

	// An empty list takes the point, an earlier minute is ignored, a later minute is appended
	// while the list holds no more than 1500 points, and the same minute adds volume and amount
	// and takes the new price.
	int count = trendList.size();

	if (count == 0) {
	    trendList.add(trendRecord);
	} else if (count != 0 && trendRecord.time < trendList.get(trendList.size() - 1).time) {
	} else if (count != 0 && trendRecord.time > trendList.get(trendList.size() - 1).time) {
	    if (trendList.size() > 1500) {
		return;
	    }
	    trendList.add(trendRecord);
	} else if (count != 0 && trendRecord.time == trendList.get(trendList.size() - 1).time) {
	    PbTrendRecord lastTrendRecord = trendList.get(trendList.size() - 1);
	    lastTrendRecord.volume += trendRecord.volume;
	    lastTrendRecord.amount += trendRecord.amount;
	    lastTrendRecord.time = trendRecord.time;
	    lastTrendRecord.now = trendRecord.now;
	}
    }

    /**
     * 用逐笔实时推送的情况下，修改成交明细相关的数据
     *
     * @param stockRecord
     * @param isUpdateScreen 是否要更新屏幕
     */
    public void setOptionDataForDeal(PbStockRecord stockRecord, boolean isUpdateScreen) {
	// Adds a push to dealList as one deal. The first deal is added only when the day's volume is
	// not 0; later ones need a time not before the last deal and either a higher day volume or a
	// different price.
	if (isUpdateScreen == false) {
	    return;
	}

	PbDealRecord rcd = new PbDealRecord();
	rcd.time = stockRecord.HQRecord.nUpdateTime / 1000;
	rcd.now = stockRecord.HQRecord.nLastPrice;
	rcd.totalVolume = stockRecord.HQRecord.volume;
	rcd.ccl = stockRecord.HQRecord.dOpenInterest;
	rcd.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;

	if (dealList.size() == 0) {
	    if (stockRecord.HQRecord.volume != 0) {
		rcd.volume = stockRecord.HQRecord.currentCJ;
		dealList.add(rcd);
	    }
	} else if (rcd.time >= dealList.get(dealList.size() - 1).time
		&& (rcd.totalVolume > dealList.get(dealList.size() - 1).totalVolume || rcd.now != dealList.get(
			dealList.size() - 1).now)) {
	    // Deal volume is the change in day volume: a last total of 5000 and a new total of 5030
	    // give 30.
	    rcd.volume = rcd.totalVolume - dealList.get(dealList.size() - 1).totalVolume;

	    dealList.add(rcd);
	}

    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	try {
	    detailListener = (PbOnStockDetailFragmentListener) activity;
	} catch (ClassCastException e) {
	    throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
	}
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
	// Becoming visible again sends the full set of queries for the current view.
	super.onHiddenChanged(hidden);
	if (hidden == false) {
	    updateView();
	}
    }

    /**
     * After a dialog closes, pager 801109 is registered as the top pager again and messageHandler
     * is bound to its listener, so replies and pushes reach this fragment again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
	mPagerId = 801109;
	mBaseHandler = messageHandler;

	PbUIManager.getInstance().registerTop(mPagerId);
	PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
	if (uiListener != null) {
	    uiListener.regHandler(mBaseHandler);
	}
    }

    /**
     * A pick from the cycle pop-up relabels the minute radio and switches view; the flipper swaps
     * frames only when a trend view is showing, since any chart view already has the K-line frame.
     */
    PbMoreKLinePopWindow.PopWindowCallBack popCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
	@Override
	public void popwindowdo(int index) {
	    oneMinRadio.setText(cycleLabels[index]);
	    if (viewType != 21 && viewType != 20) {
		switchKLineType(cycleValues[index], false);
	    } else {
		switchKLineType(cycleValues[index], true);
	    }
	}
    };

    boolean pendingFlag = false;

    /**
     * Set again after each older history reply and when sending fails, so requestMoreKLines goes
     * ahead.
     */
    private boolean canRequestMore = true;

    /**
     * Set once a day-by-day reply reports no older day; pinch gestures then show a toast instead
     * of requesting.
     */
    private boolean noMoreData = false;

    /**
     * Asks for bars older than the first one shown. Daily, weekly and monthly cycles (1, 2 and 3)
     * send only its date, other cycles its date and time. The frequency follows viewType, with the
     * default of 0 for the daily view, and the request number goes to slot 4, which the reply
     * branch for older bars checks.
     */
    private void requestMoreKLines() {
	if (!canRequestMore) {
	    return;
	}
	// 以当前第一根K线的时间为起点，向前请求更多历史数据
	PbKLineRecord minKLine = kLineFrame.getFirstKLine();
	if (minKLine == null) {
	    return;
	}

	PbJSONObject paramObject = new PbJSONObject();
	int cycle = kLineFrame.GetCycle();
	int frequency = 0;
	paramObject.put("5", "0", false);
	paramObject.put("6", "0", false);
	if (cycle == 1 || cycle == 2 || cycle == 3) {
	    // 日、周、月线只需起始日期
	    paramObject.put("7", PbSTD.IntToString(minKLine.date), false);

	} else {
	    paramObject.put("7", PbSTD.IntToString(minKLine.date), false);
	    paramObject.put("8", PbSTD.IntToString(minKLine.time), false);
	}

	paramObject.put("9", PbSTD.IntToString(300), false);
	paramObject.put("10", "0", false);

	String jsonString = paramObject.toJSONString();

	// 根据不同的周期，发送不同的历史请求

	switch (viewType) {
	    // Same view type to frequency table as updateView, except that the daily view falls to the
	    // default.
	    case 4:
		frequency = 5;
		break;
	    case 5:
		frequency = 6;
		break;
	    case 6:
	    case 7:
		frequency = 1;
		break;
	    case 8:
	    case 9:
	    case 10:
	    case 15:
		frequency = 2;
		break;
	    case 11:
	    case 12:
	    case 13:
		frequency = 3;
		break;
	    default:
		break;
	}
	try {
	    if (hqModule.mModuleObj != null && stockRecord != null) {
		mRequestCode[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(moduleId, pagerId,
			stockRecord.MarketID, stockRecord.ContractID, frequency, jsonString);
	    }
	} catch (NullPointerException e) {
	    e.printStackTrace();
	    canRequestMore = true;
	}

    }

    // 处理长按或者点击之后的显示
    private void handleLongPressOrTap(MotionEvent e, boolean pressOrTap) {
	// Trend views ignore the gesture; in chart views a long press shows the cross line and a tap
	// hides it along with its pop-up.
	if (viewType == 21 || viewType == 20) {
	} else {
	    if (pressOrTap) { // 处理长按
		kLineFrame.onLongPressLine(e);
	    } else {
		kLineFrame.dismissCrosslineAndPop(true);
	    }
	}
    }

    /**
     * Only chart views with an existing K-line frame react: the parent is stopped from taking the
     * touch and the cross line follows the finger.
     */
    public void movePopInfo(MotionEvent e) {
	if (viewType == 21 || viewType == 20) {
	} else {
	    if (viewType == 20 || kLineFrame == null) {
		return;
	    }
	    if (viewType == 21) {
	    } else {
		kLineFrame.requestDisallowInterceptTouchEvent(true);
		kLineFrame.onMoveLine(e);
	    }
	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

	// A changed indicator in a chart view, or a result code of 1, refreshes the chart's
	// indicators. A returned view type equal to the current one stops there; otherwise, for
	// request 1 with result 1, the matching tab is checked.
	if (data != null) {
	    boolean changeIndicator = data.getBooleanExtra("indicator", false);
	    int vType = data.getIntExtra("viewtype", 0);
	    if (changeIndicator && PbViewTools.isKLineViewType(viewType)) {
		// 更新技术指标
		if (kLineFrame != null) {
		    kLineFrame.updateKLineIndexs();
		}

	    }
	    if (resultCode == 1) {
		if (kLineFrame != null) {
		    kLineFrame.updateKLineIndexs();
		}

	    }

	    // 返回的视图类型与当前一致时不再处理
	    if (vType == viewType) {
		return;
	    }
	    if (requestCode == 1 && resultCode == 1) {
		selectTabByViewType(vType);
	    }
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据viewType选择对应的Radio Button
     *
     * @param viewType 当前视图类型
     */
    private void selectTabByViewType(int viewType) {

	// Checks the radio button for a view type, which switches view through onCheckedChanged.
	// Minute views also create the cycle pop-up when missing, check the minute radio and select
	// the matching cycle index; unknown types fall back to intraday.
	switch (viewType) {
	    case 21:
		RadioButton fscb = (RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi);
		fscb.setChecked(true);
		break;
	    case 20:
		RadioButton wrcb = (RadioButton) mRgTrendKline.findViewById(R.id.rb_fiveday);
		wrcb.setChecked(true);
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
		if (morePopWindow == null) {
		    showMinKLinePopWindow(oneMinRadio);
		}
		if (oneMinRadio != null) {
		    oneMinRadio.setChecked(true);
		}
		for (int i = 0; i < cycleValues.length; i++) {
		    if (cycleValues[i] == viewType) {
			morePopWindow.setSelect(i);
			break;
		    }
		}
		break;
	    case 3:
		RadioButton rikcb = (RadioButton) mRgTrendKline.findViewById(R.id.rb_ri_kline);
		rikcb.setChecked(true);
		break;
	    case 4:
		RadioButton weekcb = (RadioButton) mRgTrendKline.findViewById(R.id.rb_week_kline);
		weekcb.setChecked(true);
		break;
	    case 5:
		RadioButton moncb = (RadioButton) mRgTrendKline.findViewById(R.id.rb_month_kline);
		moncb.setChecked(true);
		break;
	    default:
		RadioButton defaultCb = (RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi);
		defaultCb.setChecked(true);
		break;

	}
    }

    /**
     * Matches a cycle number against the labels, so 3 returns "3分钟"; a number with no label
     * returns an empty string.
     */
    private String findMinuteCycleLabel(int cycleValue) {
	String cycleStr = String.valueOf(cycleValue);
	for (String label : cycleLabels) {
	    if (cycleStr.concat(KLINE_UNIT).equals(label)) {
		return label;
	    }
	}
	return "";
    }

    @Override
    public View getDrawerMenuView() {
	if (drawerMenuHolder == null) {
	    drawerMenuHolder = new PbMenuViewHolderGP(mActivity, stockRecord);
	}

	return drawerMenuHolder.getRootView();
    }

    /*************************************************************
     * *******************逐日画线的缓存********************************
     *************************************************************/

    public Boolean addTrendDaysDataToCache(ArrayList<PbTrendRecord> array, int newDate) {
	// Keeps the cache in descending date order, comparing the new date with the date of each
	// cached day's last point. The same date replaces that day, a later date is inserted before
	// it, and a date older than all is appended. For example, cached days 15, 14 and 12 with a new
	// day 13 pass 15 and 14 and are inserted before 12.
	if (array.size() == 0) {
	    PbLog.e("error! array.size() is 0!");
	    return false;
	}

	// An empty cache takes the list with no date check; once it holds a day, a date of 0 is
	// refused.
	if (this.trendDaysCache.size() == 0) {
	    /*
	     * 当缓存中是空的，直接添加进去
	     */
	    this.trendDaysCache.add(array);
	    return true;
	} else {
	    /*
	     * 插入到trendDaysCache中
	     */

	    if (newDate == 0) {
		PbLog.e("error! newDate is not right!");
		return false;
	    }

	    for (int i = 0; i < this.trendDaysCache.size(); i++) {
		// 检查是否重复
		ArrayList<PbTrendRecord> arrTR = this.trendDaysCache.get(i);
		PbTrendRecord trA = arrTR.get(arrTR.size() - 1); // 降序
		// 日期相同就替换
		if (newDate == trA.date) {
		    PbLog.e("相同的趋势，替换!");
		    this.trendDaysCache.remove(i);
		    this.trendDaysCache.add(i, array);
		    return true;
		} else {
		    // 新数据的日期大于当前位置的日期，就插入到此位置
		    if (newDate > trA.date) {
			PbLog.e("早一些时候的趋势，插入在位置" + String.valueOf(i));
			this.trendDaysCache.add(i, array);
			return true;
		    } else {
			// 已是缓存中的最后位置，把新数据放在最后
			if (i == this.trendDaysCache.size() - 1) {
			    this.trendDaysCache.add(array);
			    return true;
			} else
			    continue;
		    }
		}
	    }
	}
	return false;
    }

    @Override
    public void pinchGestureCallBack(int dayCount, Boolean isExpand) {
	PbLog.e("pinchGestureCallBack 调用了!");
	if (noMoreData) {
	    Toast.makeText(trendLineFrame.getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
	    return;
	}
	queryTrendDays(dayCount - 1);
    }

    // 传入调用方需要返回多少条日线
    @Override
    public int hasEnoughData(int num) {
	// Returns -1 while fewer than num days are cached, otherwise the index of the num-th day.
	if (this.trendDaysCache.size() < num) {
	    PbLog.e("warning！还没有days:" + num + "日线!");
	    return -1;
	} else
	    return num - 1;
    }

    // num1为起始位置，num2为个数
    public ArrayList<ArrayList<PbTrendRecord>> getArrayInRange(int num1, int num2) {
	// Returns up to num2 cached days starting at num1, leaving out empty days; an empty result is
	// returned as null.
	ArrayList<ArrayList<PbTrendRecord>> al = new ArrayList<ArrayList<PbTrendRecord>>(5);
	int len = this.trendDaysCache.size();
	for (int k = num1; k < num1 + num2 && k < len; k++) {
	    ArrayList<PbTrendRecord> tmp = this.trendDaysCache.get(k);
	    if (tmp != null && tmp.size() > 0) {
		al.add(tmp);
	    }
	}
	if (al.size() > 0) {
	    return al;
	} else {
	    PbLog.e("error! getArraynInRange failed! begin:" + String.valueOf(num1) + " count:"
		    + String.valueOf(num2));
	    return null;
	}

    }

    @Override
    public void setDrawData(int num) {

	// Copies the first num cached days into trendListFive and redraws the trend frame; when no day
	// is cached the five-day list is left as it is.
	ArrayList<ArrayList<PbTrendRecord>> arr = this.getArrayInRange(0, num);
	if (arr != null && arr.size() > 0) {
	    this.trendListFive.clear();
	    this.trendListFive.addAll(arr);
	    trendLineFrame.updateAllView();
	} else {
	    PbLog.e("error！ arr is null or size is 0!");
	}
    }
}
