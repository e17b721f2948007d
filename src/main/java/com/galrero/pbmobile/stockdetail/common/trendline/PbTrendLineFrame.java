/*
 * Wraps a PbTrendLineView, inflated from a layout, in a frame that turns touch input into chart
 * actions. A long press shows a floating info box that follows the finger, and a later single tap
 * closes it. A two-finger pinch changes how many days are drawn (1 to 5) through a
 * PbOnCallBackListener. A double tap either sends a UI command or opens PbLandscapeDetailActivity.
 * The chart, this frame and the popup share the deal and trend lists held by the PbGlobalData
 * singleton, plus the popup fields popView, mPopinfoFlag and popPosition. updateData must supply a
 * stock record first, because the popup and the double tap do nothing while it is null.
 */
package com.galrero.pbmobile.stockdetail.common.trendline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbOnCallBackListener;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.pbmobile.stockdetail.common.inter.PbHqDetailFragmentInter;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PbTrendLineFrame extends FrameLayout implements View.OnTouchListener,
		PbHqDetailFragmentInter.PbHqDetailPopShowInter, PbOnThemeChangedListener {
	public final static String TAG = PbTrendLineFrame.class.getSimpleName();
	public final static int NO_SHOW = 0;
	public final static int HIDE_WUDANG = 1;
	public final static int SHOW_WUDANG = 2;

	public static final int TOUCH_MODE_ZOOM = 1;
	public static final int TOUCH_MODE_LONG_PRESS = 2;
	public static final int TOUCH_MODE_SCROLL = 3;

	/**
	 * Holds one of the TOUCH_MODE_* values, or -1 when idle after a zoom or long press ends;
	 * onTouch and the gesture listener read it to decide how each event is handled.
	 */
	public int touch_mode;

	public PbTrendLineView mTrendLineView;
	public PbGlobalData mMyApp;

	private Context context;
	private ArrayList<PbDealRecord> dealDataArray;
	private ArrayList<PbTrendRecord> trendDataArray;
	/**
	 * Only its size is read here: when fingers pinch together, the day count becomes this size
	 * plus one, capped at 5.
	 */
	private ArrayList<ArrayList<PbTrendRecord>> trendDataArrayFive;
	private PbStockRecord stockRecord;
	private PbStockRecord otherStockRecord;

	private boolean enabledFlag = true;
	/**
	 * When true, updateAllView switches the chart's stock trend drawing on before every redraw.
	 */
	private boolean alwaysShowStockTrend;
	private boolean fiveTrend = false;
	private boolean drawByDays = false;
	private boolean forTrade = false;

	public View layoutTrendText;
	private DisplayMetrics screenSize;

	private GestureDetector gestureDetector;
	private int defaultViewType;

	/**
	 * Clamp bounds for the drag overlay's X position in moveDragView.
	 */
	private int maxX = -1;
	private int minX = -1;

	private FrameLayout touchFrame;
	private ImageView arrowImage, dragImage;
	private FrameLayout.LayoutParams tempLayoutParams, popLayoutParams;
	private AnimationSet fadeAnimation;
	private int dragOffsetX = 28, dragOffsetY = 28;
	private final int pixel14 = (int) getResources().getDimension(R.dimen.pb_hq_pixel14);

	private PbOnCallBackListener callBackListener;

	/**
	 * Finger positions and distances from the current two-finger gesture, reused across events to
	 * avoid allocating a PointF per move.
	 */
	private PointF firstTouchPoint, secondTouchPoint;
	private float startPinchDistance, currentPinchDistance, pinchDelta;
	private final int padding = 16;
	private final float unusedFloat = 0.0f;


	private final long longPressTimeout = 1555;
	private View trendHintView, rightSwitchButton;

	private boolean handleLongClick = false;

	/**
	 * Set by setParams; isBDTrendShow needs it true before the BD trend line and its hint can
	 * appear.
	 */
	private boolean showStockTrendFlag;

	// 弹出区域
	private final int popWidth = getResources().getDimensionPixelSize(R.dimen.pb_hq_pixel260);

	/**
	 * Inflated lazily by PopupInfo and added as a child of this frame; null whenever no popup is
	 * showing.
	 */
	private View popView;
	/**
	 * True while the popup is attached; isPopShowing reports it, and updateAllView and
	 * onThemeChanged use it to rebuild the popup after new data or colours.
	 */
	public Boolean mPopinfoFlag = false;
	/**
	 * Starts at NO_SHOW, which matches neither POP_POSITION value, so PopupInfo leaves the popup's
	 * X unchanged until setPopPosition runs.
	 */
	private int popPosition = NO_SHOW;

	private boolean fromDetailPage = true; // 是否从分时页面进入
	private boolean landscapeSwitchEnabled = true; // 横竖屏切换

	/**
	 * Passed as the "viewtype" extra to the landscape activity for markets that are not forced to
	 * 21.
	 */
	private int viewType = 21;//横屏查看的类型

	/**
	 * Cached result of isBDTrendShow; it also drives the hint view's visibility and the popup's
	 * vertical offset.
	 */
	private boolean showBDTrend = true;

	private boolean enableFlag = true;

	/**
	 * Number of days the chart draws; pinch gestures move it between 1 and 5, and it is one of the
	 * conditions for showing the BD trend.
	 */
	private int daysDraw = 1;

	/**
	 * Constructor
	 *
	 * @param context         context
	 * @param enabledFlag     enabled flag
	 * @param showStockTrend  show stock trend or not
	 * @param forTrade        is used for trade or not
	 * @param fromDetailPage  is in hq detail page
	 */
	public PbTrendLineFrame(Context context, boolean enabledFlag, boolean showStockTrend,
							boolean forTrade, boolean fromDetailPage) {
		// Flags are stored before initViews because initViews pushes forTrade and fromDetailPage
		// into the chart; setTouchEnable(true) then registers this frame as its own touch
		// listener, so onTouch receives every event.
		super(context);

		this.enabledFlag = enabledFlag;
		this.context = context;
		this.fromDetailPage = fromDetailPage;
		this.forTrade = forTrade;
		this.alwaysShowStockTrend = showStockTrend;

		initData(context);
		initViews(context);

		gestureDetector = new GestureDetector(context, new PbGestureListener());

		setTouchEnable(true);
	}

	public void setViewType(int viewTypeInt) {
		viewType = viewTypeInt;
	}

	/**
	 * Disabling removes the listener, so neither onTouch nor the GestureDetector sees any further
	 * events.
	 */
	public void setTouchEnable(boolean enable) {
		if (enable) {
			setClickable(true);
			setOnTouchListener(this);
		} else {
			setClickable(false);
			setOnTouchListener(null);
		}
	}

	public void setDrawByDays(boolean flag) {
		drawByDays = flag;
		mTrendLineView.setDrawByDays(drawByDays);
	}

	/**
	 * With showStockTrend true, visibility still depends on isBDTrendShow. For example, fiveTrend
	 * true or daysDraw 3 hides the BD trend and its hint even though showStockTrend asked for it.
	 */
	public void setParams(boolean fiveTrend, boolean showStockTrend) {
		this.fiveTrend = fiveTrend;

		this.showStockTrendFlag = showStockTrend;
		mTrendLineView.setFiveTrend(fiveTrend);

		if (this.showStockTrendFlag) {
			boolean showTrend = isBDTrendShow();
			mTrendLineView.setDrawStockTrend(showTrend);
			trendHintView.setVisibility(showBDTrend ? View.VISIBLE : View.GONE);
		} else {
			showBDTrend = false;
			mTrendLineView.setDrawStockTrend(false);
			trendHintView.setVisibility(View.GONE);
		}
		if (this.fiveTrend != fiveTrend) {
			dismissPopup(false);
		}
		if (fiveTrend)
			mTrendLineView.updateAllView();
	}

	/**
	 * Keeps the lists returned by the PbGlobalData singleton; PopupInfo checks the single-day
	 * list's size, and pinching reads the five-day list's size.
	 */
	private void initData(Context context) {
		mMyApp = PbGlobalData.getInstance();
		screenSize = PbViewTools.getScreenSize(context);
		dealDataArray = mMyApp.getDealDataArray();
		trendDataArray = mMyApp.getTrendDataArray();
		trendDataArrayFive = mMyApp.getTrendDataArrayFive();
	}

	/**
	 * 恢复为默认的单日分时
	 */
	public void resetInitData() {
		// refreshBDInTrendLine runs after the reset because daysDraw == 1 is one of the BD trend
		// conditions, so the hint can reappear.
		daysDraw = 1;
		refreshBDInTrendLine();
	}

	public void setMultiTrendDays(int days) {
		daysDraw = days;
	}

	private void initViews(Context context) {
		// The inflated layout holds the hint, the switch button and the chart; their ids are
		// looked up only after it is added.
		addView(View.inflate(context, R.layout.pb_detail_trend_frame, null));
		trendHintView = findViewById(R.id.pb_trend_frame_qq_hint);
		layoutTrendText = trendHintView;
		rightSwitchButton = findViewById(R.id.pb_trendline_rightView_switch_button);
		mTrendLineView = (PbTrendLineView) findViewById(R.id.pb_trend_frame_qq_trendLine);

		// At this point fiveTrend and drawByDays still have their defaults; setParams and
		// setDrawByDays push later values.
		mTrendLineView.setFiveTrend(fiveTrend);
		mTrendLineView.setForTrade(forTrade);
		mTrendLineView.setDrawByDays(drawByDays);
		mTrendLineView.setPopInfoFlag(mPopinfoFlag);
		mTrendLineView.setFromTrendDetailPage(fromDetailPage);
	}

	public void initViewColors() {
		setBackgroundColor(PbThemeManager.getInstance().getColorById("c_5_9"));
	}

	/**
	 * Stores both records for popup content and double-tap extras, and forwards them to the chart.
	 */
	public void updateData(PbStockRecord stockRecord, PbStockRecord otherStockRecord) {
		this.stockRecord = stockRecord;
		this.otherStockRecord = otherStockRecord;

		mTrendLineView.updateData(stockRecord, otherStockRecord);
	}

	public void updateAllView(int objectMask) {
		if (alwaysShowStockTrend) {
			mTrendLineView.setDrawStockTrend(true);
		}

		if (mTrendLineView != null) {
			mTrendLineView.updateAllView();
		}

		// Rebuilds the visible popup so its text reflects the refreshed data at the current index.
		if (mPopinfoFlag) {
			PopupInfo();
		}
	}

	public void updateAllView() {
		updateAllView(4);
	}

	/**
	 * The popup is removed whenever the chart reports that it did not handle the touch.
	 */
	public void onTouchLine(MotionEvent event) {
		if (!mTrendLineView.onTouchLine(event))
			dismissPopup(false);
	}

	/**
	 * The chart sets its selected index from the event first, because PopupInfo and
	 * updatePopupContent read that index; the side is then chosen from the finger's X.
	 */
	private void handleLongPress(MotionEvent event) {
		mTrendLineView.onLongPressLine(event);
		setPopPosition((int) event.getX());
		PopupInfo();
		mTrendLineView.invalidateWithPopInfoFlag(true);
	}

	/**
	 * The side is recomputed on every move, so the popup jumps to the other side when the finger
	 * crosses the chart's centre; its content refreshes only when onMoveLine reports a change.
	 */
	private void handleMove(MotionEvent event) {
		setPopPosition((int) event.getX());

		if (mTrendLineView.onMoveLine(event)) {
			PopupInfo();
		}
		mTrendLineView.invalidateWithPopInfoFlag(mPopinfoFlag);
	}

	/**
	 * Index 0 is the price at the chart's bottom line and index 1 the price at its top, each
	 * divided by PriceRate; both stay 0 when no stock record is set.
	 */
	public float[] getPriceRange() {
		float[] priceArray = new float[2];
		if (stockRecord != null) {
			priceArray[0] = mTrendLineView.getTradeLinePrice(mTrendLineView.mTlineBottomY) / stockRecord.PriceRate;
			priceArray[1] = mTrendLineView.getTradeLinePrice(mTrendLineView.mTlineTopY) / stockRecord.PriceRate;
		}

		return priceArray;
	}

	private void moveTradeLine(MotionEvent event, int actionType) {
		mTrendLineView.onMoveTradeLine(event, actionType);
	}

	public void invalidateEntrustLine() {
		if (null != mTrendLineView) {
			mTrendLineView.invalidate();
		}
	}

	@Deprecated
	private void clearTradeLine() {
	}

	@Deprecated
	private boolean isInTradeLineMode() {
		return false;
	}

	@Deprecated
	private boolean isInDragMode() {
		return false;
	}

	@Deprecated
	private int getLineMode() {
		return -1;
	}

	@Deprecated
	public void setLineTradeSource(PbLineTradeDataInjector lineTradeSource) {
	}

	@Deprecated
	public void setInitWudangState(int avoidInitWudangState) {
	}

	public void removeLastestView() {
	}

	public void disableLandscapeSwitch() {
		landscapeSwitchEnabled = false;
	}

	/**
	 * Does nothing when no popup exists; the needRefresh flag lets touch-up and exit paths redraw
	 * the chart immediately.
	 */
	private void dismissPopup(boolean needRefresh) {
		if (popView == null)
			return;
		if (popView.getParent() != null)
			removeView(popView);
		popView = null;
		mPopinfoFlag = false;
		if (needRefresh && mTrendLineView != null) {
			mTrendLineView.invalidate();
		}
	}

	/**
	 * The selected index is checked against the list the chart is drawing: the five-day list in
	 * five-day mode or in non-trade day-based mode, otherwise the single-day list. An out-of-range
	 * index, such as -1 before any selection, removes the popup instead.
	 */
	public void PopupInfo() {
		if (fiveTrend) {
			if (mTrendLineView.m_iIndex < 0
					|| mTrendLineView.m_iIndex >= mTrendLineView.getTrendDataFiveArray().size()) {
				PbLog.d(TAG, "PopupInfo--->DismissInfo");
				dismissPopup(false);
				return;
			}
		} else {
			if (!forTrade && drawByDays) {
				if (mTrendLineView.m_iIndex < 0
						|| mTrendLineView.m_iIndex >= mTrendLineView.getTrendDataFiveArray().size()) {
					PbLog.d(TAG, "PopupInfo--->DismissInfo");
					dismissPopup(false);
					return;
				}
			} else {
				if ((mTrendLineView.m_iIndex < 0 || mTrendLineView.m_iIndex >= trendDataArray.size())) {
					PbLog.d(TAG, "PopupInfo--->DismissInfo");
					dismissPopup(false);
					return;
				}
			}
		}

		// 悬浮窗
		if (popView == null) {
			// Created once and then reused; later calls only refill and reposition it.
			popView = View.inflate(context, R.layout.pb_hq_detail_pop_trendline_info, null);
			FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			addView(popView, vlp);
		}

		updatePopupContent();
		// While the BD hint is visible the popup is pushed down by the hint's measured height so
		// it does not cover it.
		int offsetY = 0;
		if (showBDTrend)
			offsetY = trendHintView.getMeasuredHeight();

		if (popPosition == POP_POSITION_LEFT) {
			popView.setX(mTrendLineView.mLineLeft);
		} else if (popPosition == POP_POSITION_RIGHT) {
			// Right placement aligns the popup's right edge with the chart's right edge.
			if (popWidth != 0)
				popView.setX(mTrendLineView.mLineRight - popWidth);
		}
		popView.setY(mTrendLineView.mTlineTopY + offsetY);
		mPopinfoFlag = true;
	}

	public static final int POP_POSITION_LEFT = 1;
	public static final int POP_POSITION_RIGHT = 2;

	/**
	 * The popup goes on the side opposite the finger so it does not hide the touched point. For
	 * example, with a centre X of 540, a touch at X 300 puts the popup at mLineRight - popWidth.
	 */
	private void setPopPosition(int x) {
		if (x <= mTrendLineView.mClientRect.centerX()) {
			popPosition = POP_POSITION_RIGHT;
		} else {
			popPosition = POP_POSITION_LEFT;
		}
	}

	/**
	 * Returns before theming when no stock record is set, and after theming when the list or the
	 * selected record is missing; popView must already exist.
	 */
	private void updatePopupContent() {
		if (stockRecord == null) {
			return;
		}

		updatePopupTheme();

		if (trendDataArray == null) {
			return;
		}

		PbTrendRecord record = mTrendLineView.getCurrentPopInfoItem();
		int m_iTrendIndex = mTrendLineView.getMIndex();
		boolean isLastItem = mTrendLineView.isLastIndex(m_iTrendIndex);

		if (record == null) {
			return;
		}
		// Keeps only the last four characters of the formatted date and splits them into
		// two-character month and day parts joined by "-". A string shorter than four characters
		// leaves both empty, giving just "-".
		String date = PbSTD.getDateSringyyyymmdd(record.date);
		String month = "";
		String day = "";
		String mStrOldDate = "";
		if (date.length() >= 4) {
			mStrOldDate = date.substring(date.length() - 4, date.length());
		}
		if (mStrOldDate.length() >= 2) {
			month = mStrOldDate.substring(0, mStrOldDate.length() - 2);
			day = mStrOldDate.substring(mStrOldDate.length() - 2, mStrOldDate.length());
		}
		date = month + "-" + day;
		String time = "";
		// For the last point the chart's pre-minute value, when it is not -1, replaces the
		// record's own time.
		if (isLastItem && mTrendLineView.getPreMinute() != -1) {
			time = PbSTD.getTimeSringhhmm(mTrendLineView.getPreMinute());
		} else {
			time = PbSTD.getTimeSringhhmm(record.time);
		}


		dateText = ((TextView) (popView.findViewById(R.id.pop_kline_date)));
		timeText = ((TextView) (popView.findViewById(R.id.pop_kline_time)));
		dateText.setText(date);
		timeText.setText(time);
		dateText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		timeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

		int zdComparePrice = 0;
		// In multi-day drawing every point is coloured against a reference from the newest record
		// in the five-day list; otherwise each record gives its own reference.
		if (drawByDays && daysDraw > 1) {
			ArrayList<PbTrendRecord> fiveTodayDataArray = mTrendLineView.getTrendDataFiveArray();
			if (fiveTodayDataArray.size() > 0) {
				zdComparePrice = PbViewTools.getCustomZDComparePriceForTrend(stockRecord, fiveTodayDataArray.get(fiveTodayDataArray.size() - 1));
			}
		} else {
			zdComparePrice = PbViewTools.getCustomZDComparePriceForTrend(stockRecord , record);
		}
		String str = PbViewTools.getStringByPrice(record.now, -1, stockRecord.PriceDecimal, stockRecord.PriceRate);
		priceText = ((TextView) (popView.findViewById(R.id.pop_trendLine_price)));
		priceText.setTextColor(PbViewTools.getPopColor(record.now, zdComparePrice));
		priceText.setText(str);

		str = PbViewTools.getStringByPrice(record.average, -1, stockRecord.PriceDecimal, stockRecord.PriceRate);
		averageText = ((TextView) (popView.findViewById(R.id.pop_trendLine_average)));
		averageText.setTextColor(PbViewTools.getPopColor(record.now, zdComparePrice));
		averageText.setText(str);

		str = PbViewTools.getZDF(record.now - zdComparePrice, zdComparePrice, 1, true, true);
		// A "+" is prefixed only for a strictly positive change; zero gets no sign.
		str = (record.now - zdComparePrice > 0 ? "+" : "") + str;
		changeText = ((TextView) (popView.findViewById(R.id.pop_trendLine_down)));
		changeText.setTextColor(PbViewTools.getPopColor(record.now, zdComparePrice));
		changeText.setText(str);

		str = PbViewTools.getStringByVolume((long) record.volume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
		volumeText = ((TextView) (popView.findViewById(R.id.pop_trendLine_turnover)));
		volumeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		volumeText.setText(str);

		// Both rows are filled every time; showCJE decides which row is visible, so exactly one of
		// hold or amount is shown.
		holdLayout = popView.findViewById(R.id.ll_popinof_cc);
		amountLayout = popView.findViewById(R.id.ll_popinof_cje);

		str = PbViewTools.getStringByAmount((long) record.ccl, stockRecord.MarketID, 1, 6, false, false);
		holdText = ((TextView) (popView.findViewById(R.id.pop_trendLine_hold)));
		holdText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		holdText.setText(str);

		str = PbViewTools.getStringByAmount((long) record.amount, stockRecord.MarketID, 1, 6, false, true);
		amountText = ((TextView) (popView.findViewById(R.id.pop_trendLine_cje)));
		amountText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
		amountText.setText(str);

		if (showCJE) {
			amountLayout.setVisibility(View.VISIBLE);
			holdLayout.setVisibility(View.GONE);
		} else {
			holdLayout.setVisibility(View.VISIBLE);
			amountLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reapplied on every content update so a theme change is picked up while the popup is open.
	 */
	private void updatePopupTheme() {
		popView.findViewById(R.id.ll_pop_trendline_info)
				.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_time, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_price, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_average, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_zdf, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_fenliang, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_cc, "c_1_7");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(popView, R.id.tv_cje, "c_1_7");
	}

	/**
	 * Views inside popView, looked up again on each update because the popup can be recreated
	 * after dismissPopup.
	 */
	TextView timeText;
	TextView dateText;
	TextView priceText;
	TextView averageText;
	TextView changeText;
	TextView volumeText;
	TextView holdText;
	View holdLayout;
	TextView amountText;
	View amountLayout;
	boolean showCJE;

	/**
	 * Takes effect the next time updatePopupContent runs.
	 */
	public void setShowCJE(boolean showCje) {
		this.showCJE = showCje;
	}

	public static int getColor(int pre, int now) {
		return PbViewTools.getColor(pre, now);
	}

	/**
	 * Current wall-clock time as an HHmm integer, for example 09:35 becomes 935, checked against
	 * the stock's trading sessions.
	 */
	private boolean isInTradeTime() {

		int time = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));
		return PbKDateTools.IsInTradeTime(time, stockRecord);
	}

	/**
	 * Returns early while the drag frame is missing or detached. Showing starts the fade animation
	 * only when the frame was hidden and an animation exists, so repeated calls do not restart it.
	 */
	private void showDragView(final boolean value) {
		if (touchFrame == null || touchFrame.getParent() == null) {
			return;
		}

		if (!value) {
			touchFrame.setVisibility(View.GONE);
		} else if (value && fadeAnimation != null) {
			if (touchFrame.getVisibility() == View.GONE || touchFrame.getVisibility() == View.INVISIBLE) {
				touchFrame.setVisibility(View.VISIBLE);
				dragImage.startAnimation(fadeAnimation);
			}
		}
	}

	@Deprecated
	private void moveDragView(double x, double y) {
		// The frame is centred on the touch by subtracting half its offset (28 / 2 = 14) and then
		// clamped. For example, x = 10 gives tX = -4, which is raised to minX; Y is kept between
		// the chart's top and bottom lines.
		if (touchFrame == null || touchFrame.getParent() == null) {
			return;
		}

		if (!isInTradeTime()) {
			return;
		}

		int tX = (int) (x - dragOffsetX / 2), tY = (int) (y - dragOffsetY / 2);

		if (tX < minX)
			tX = minX;
		if (tX > maxX)
			tX = maxX;

		if (tY < mTrendLineView.mTlineTopY)
			tY = mTrendLineView.mTlineTopY;
		if (tY > mTrendLineView.mTlineBottomY)
			tY = mTrendLineView.mTlineBottomY;

		touchFrame.setX(tX);
		touchFrame.setY(tY);

		showDragView(true);
	}

	public void setOnCallBackListener(PbOnCallBackListener callBackListener) {
		this.callBackListener = callBackListener;
	}

	/**
	 * 计算两点间距离
	 */
	private float distance(PointF start, PointF end) {
		// Euclidean distance; points (0,0) and (3,4) give 5.
		double disX = Math.pow((start.x - end.x), 2D);
		double disY = Math.pow((start.y - end.y), 2D);
		float disteance = (float) Math.sqrt((disX + disY));
		return disteance;
	}

	/**
	 * Receives events only when onTouch falls through to gestureDetector.onTouchEvent; events that
	 * onTouch returns early for never reach it.
	 */
	class PbGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * A long press switches touch_mode to long press and opens the popup at the pressed point.
		 */
		@Override
		public void onLongPress(MotionEvent event) {
			enterLongPressMode(event);
			super.onLongPress(event);
		}

		/**
		 * Returns false so the fling is never reported as consumed; the fling hook below does
		 * nothing in this class.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			fling(e1, e2, velocityX, velocityY);
			PbLog.d("PbLineTrade", " in trend line view on fling");
			return false;
		}

		/**
		 * Without a stock record the tap is consumed and nothing happens. A trade chart inside the
		 * detail page also does nothing. A trade chart elsewhere sends UI command 801001 with the
		 * contract extras. Other charts in the detail page open the landscape view when switching
		 * is enabled.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (null == stockRecord) {
				return true;
			}

			if (forTrade && fromDetailPage) {
				return true;
			} else if (context instanceof Activity) {
				if (forTrade) {
					Intent trade_Entity = new Intent();
					trade_Entity.putExtra("fromTrendLineView", true);
					trade_Entity.putExtra("market", stockRecord.MarketID);
					trade_Entity.putExtra("code", stockRecord.ContractID);
					trade_Entity.putExtra("groupflag", stockRecord.GroupFlag);
					trade_Entity.putExtra("hideflag", "1");
					trade_Entity.putExtra("langflag", "1");
					PbUICommand uiCommand = new PbUICommand(801001, (Activity) context, trade_Entity, false);
					PbUIManager.getInstance().execUICommand(uiCommand);
					return true;
				}
			}

			if (context instanceof Activity && fromDetailPage && landscapeSwitchEnabled) {
				startLandscapeDetail();
			}
			return super.onDoubleTap(e);
		}

		/**
		 * While in long-press mode a single tap closes the popup and clears the mode; otherwise
		 * the default handling applies.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (isLongPressMode()) {
				boolean t = exitLongPressMode();
				mTrendLineView.invalidateWithPopInfoFlag(false);
				return t;
			}

			return super.onSingleTapConfirmed(e);
		}

	}


	/**
	 * Lets each pinch change the day count only once; reset on every second-finger down, so the
	 * fingers must be lifted and placed again for another step.
	 */
	private boolean pinchHandled;

	public int getDaysDraw() {
		return daysDraw;
	}

	/**
	 * Each event is first handled by the mode logic; a break falls through to the GestureDetector,
	 * while an early return keeps the event from it.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				PbLog.e("TrendLineView.ACTION_DOWN");
				PbLog.d("PbLineTrade", " trendline view action down.");
				if (isInTradeLineMode() || isInDragMode()) {
					if (isInTradeLineMode() && isOnTradeLine(event.getY())) {
						moveTradeLine(event, 3);
					}
					return true;
				}

				// A new finger in long-press mode leaves the mode unchanged, so moves keep
				// dragging the popup.
				if (isLongPressMode()) {
					break;
				}
				touch_mode = TOUCH_MODE_SCROLL;
				if (firstTouchPoint == null) {
					firstTouchPoint = new PointF();
				}
				firstTouchPoint.set(event.getX(0), event.getY(0));

				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				PbLog.e("TrendLineView.ACTION_POINTER_DOWN");
				PbLog.d("PbLineTrade", " trendline view action pointer down.");
				if (isInDragMode() || isInTradeLineMode()) {
					PbLog.d("PbLineTrade", " trendline view in mode." + getLineMode() + " return action");
					return true;
				}
				pinchHandled = false;

				if (touch_mode == TOUCH_MODE_LONG_PRESS)
					break;
				// Pinch zoom is skipped for trade charts, when no callback listener is set, and
				// for stocks that PbDataTools.isStockWP matches.
				if (forTrade || null == callBackListener || (stockRecord != null && PbDataTools.isStockWP(stockRecord.MarketID, stockRecord.GroupFlag))) {
					break;
				}
				touch_mode = TOUCH_MODE_ZOOM;
				if (firstTouchPoint == null) {
					firstTouchPoint = new PointF();
				}
				if (secondTouchPoint == null) {
					secondTouchPoint = new PointF();
				}
				firstTouchPoint.set(event.getX(0), event.getY(0));
				secondTouchPoint.set(event.getX(1), event.getY(1));
				// The distance at the moment the second finger lands is the baseline every later
				// move is compared with.
				startPinchDistance = distance(firstTouchPoint, secondTouchPoint);
				PbLog.e("mDis_origin:" + String.valueOf(startPinchDistance));

				break;
			case MotionEvent.ACTION_MOVE:
				PbLog.e("TrendLineView.ACTION_MOVE");
				PbLog.d("PbLineTrade", " trendline view action move.");
				if (isInTradeLineMode()) {
					PbLog.d("PbLineTrade", " trendline  in mode:" + getLineMode() + " . return ");
					return true;
				}

				if (isInDragMode()) {
					requestDisallowInterceptTouchEvent(true);
					moveTradeLine(event, 3);
					return true;
				}
				// Parents are told not to intercept, so a surrounding scroll container cannot take
				// the drag while the popup follows the finger.
				if (isLongPressMode()) {
					PbLog.d("PbLineTrade", " trendline in long press mode ");
					requestDisallowInterceptTouchEvent(true);
					handleMove(event);
					break;
				}

				if (touch_mode == TOUCH_MODE_ZOOM) {
					requestDisallowInterceptTouchEvent(true);
					PbLog.d("PbLineTrade", " trendline in touch mode zoom ");
					if (event.getPointerCount() <= 1) {
						PbLog.e("不是多点控制，返回过滤掉逻辑!");
						break;
					}
					if (firstTouchPoint == null) {
						firstTouchPoint = new PointF();
					}
					if (secondTouchPoint == null) {
						secondTouchPoint = new PointF();
					}
					firstTouchPoint.set(event.getX(0), event.getY(0));
					secondTouchPoint.set(event.getX(1), event.getY(1));
					currentPinchDistance = distance(firstTouchPoint, secondTouchPoint);

					pinchDelta = currentPinchDistance - startPinchDistance;
					PbLog.e("rate:" + String.valueOf(pinchDelta));
					// Spreading more than 20 px beyond the baseline shows one day fewer. For
					// example, a baseline of 200 and a current distance of 225 give a delta of 25,
					// and daysDraw goes from 3 to 2; at 1 it stays 1.
					if (pinchDelta > 20.0f) {
						if (!pinchHandled) {
							pinchHandled = true;
							if (daysDraw > 1) {
								daysDraw--;

								refreshBDInTrendLine();
								PbLog.e("day:" + String.valueOf(daysDraw));
							}
							// A non-negative result means data for that many days is available and
							// is drawn at once; otherwise the listener is asked to fetch it,
							// except at one day, where the event goes to the GestureDetector.
							long hasEnoughData = callBackListener.hasEnoughData(daysDraw);
							if (hasEnoughData >= 0) {//更新界面的逻辑
								callBackListener.setDrawData(daysDraw);
							} else {//没有下载数据的逻辑
								if (daysDraw == 1) {
									return gestureDetector.onTouchEvent(event);
								} else {
									callBackListener.pinchGestureCallBack(daysDraw, false);
								}
							}
						}
					} else if (pinchDelta < -20.0f) {
						// Pinching more than 20 px closer adds days; at 5 a toast reports the
						// limit.
						if (!pinchHandled) {
							pinchHandled = true;

							if (daysDraw >= 5) {
								Toast.makeText(getContext(), "最多显示5日图", Toast.LENGTH_SHORT).show();
								return gestureDetector.onTouchEvent(event);
							}
							if (daysDraw < 5) {
								// The new count comes from the five-day list size rather than
								// adding one. For example, a list of 2 gives 3 days, and a list of
								// 6 gives 7, which is capped to 5.
								daysDraw = trendDataArrayFive.size() + 1;

								if (daysDraw > 5) {
									daysDraw = 5;
								}
								refreshBDInTrendLine();
								PbLog.e("day:" + String.valueOf(daysDraw));
								long hasEnoughData = callBackListener.hasEnoughData(daysDraw);
								if (hasEnoughData >= 0) {
									callBackListener.setDrawData(daysDraw);
								} else {
									callBackListener.pinchGestureCallBack(daysDraw, true);
								}
							}
						}
					}
				}

				break;
			case MotionEvent.ACTION_POINTER_UP:
				PbLog.d("PbLineTrade", " trendline view action pointer up.");
				if (isInDragMode() || isInTradeLineMode()) {
					PbLog.d("PbLineTrade", " trendline view in mode." + getLineMode() + "  return ");
					return true;
				}
				PbLog.e("ACTION_POINTER_UP");
				// Lifting one of two fingers ends zoom mode, so later single-finger moves no
				// longer compare pinch distances.
				if (touch_mode == TOUCH_MODE_ZOOM) {
					touch_mode = -1;
				}

				break;
			case MotionEvent.ACTION_UP:
				PbLog.e("TrendLineView.ACTION_UP");
				PbLog.d("PbLineTrade", " trendline view action up.");
				if (isInDragMode() || isInTradeLineMode()) {
					if (isInDragMode()) {
						PbLog.d("PbLineTrade", " trendline view in mode. in drag mode");
						moveTradeLine(event, 2);
					}
					return true;
				} else {
					// Outside long-press mode, lifting the finger removes the popup; after a long
					// press the popup stays until a single tap.
					if (!isLongPressMode()) {
						dismissPopup(true);
					}
				}

				break;
			default:
				break;
		}
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Does nothing in this class; subclasses can override it to react to flings passed on by the
	 * gesture listener.
	 */
	protected void fling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
	}

	/**
	 * Recolours the background first, then rebuilds an open popup so updatePopupTheme applies the
	 * new colours, then redraws the chart.
	 */
	@Override
	public void onThemeChanged() {
		initViewColors();

		if (mPopinfoFlag) {
			PopupInfo();
		}
		if (mTrendLineView != null) {
			mTrendLineView.updateAllView();
		}
	}

	@Override
	public boolean isPopShowing() {
		return mPopinfoFlag;
	}

	/**
	 * Called whenever daysDraw changes, so the BD trend line and its hint disappear in multi-day
	 * views and return at one day.
	 */
	public void refreshBDInTrendLine() {


		if (mTrendLineView != null) {
			boolean bdShow = isBDTrendShow();
			mTrendLineView.setDrawStockTrend(bdShow);
			mTrendLineView.invalidate();
		}
		trendHintView.setVisibility(showBDTrend ? View.VISIBLE : View.GONE);
	}

	private boolean isBDTrendShow() {
		// All four conditions must hold: not five-day mode, exactly one day drawn,
		// showStockTrendFlag set, and the stored BD-trend preference, which defaults to true when
		// never saved.
		showBDTrend = !fiveTrend && daysDraw == 1 && showStockTrendFlag && PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_BD_TREND_SHOW", true);
		return showBDTrend;
	}

	private void enterLongPressMode(MotionEvent event) {
		touch_mode = TOUCH_MODE_LONG_PRESS;
		handleLongPress(event);
	}

	/**
	 * Always returns true, so the tap that closes the popup is reported as consumed.
	 */
	public boolean exitLongPressMode() {
		dismissPopup(true);
		touch_mode = -1;
		return true;
	}

	private boolean isLongPressMode() {
		return touch_mode == TOUCH_MODE_LONG_PRESS;
	}


	/**
	 * 打开横屏分时
	 */
	private void startLandscapeDetail() {
		// The chart is reset to a single day before the intent is built. Markets matched by
		// isStockQH, isStockQHQiQuan or isWPMarket always send viewtype 21; others send the value
		// from setViewType.
		if (!landscapeSwitchEnabled) {
			return;// 不支持横竖屏切换
		}
		resetInitData();
		Intent extra = new Intent();
		extra.putExtra("market", stockRecord.MarketID);
		extra.putExtra("code", stockRecord.ContractID);
		extra.putExtra("groupflag", stockRecord.GroupFlag);
		if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools.isWPMarket(stockRecord.MarketID)) {
			extra.putExtra("viewtype", 21);
		} else {
			extra.putExtra("viewtype", viewType);
		}
		extra.putExtra("daysDraw", daysDraw);
		extra.setClass(context, PbLandscapeDetailActivity.class);
		((Activity) context).startActivityForResult(extra, 1);

	}

	@Deprecated
	private boolean isOnTradeLine(float y) {
		return false;
	}
}
