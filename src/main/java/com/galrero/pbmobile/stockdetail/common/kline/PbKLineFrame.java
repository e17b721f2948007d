/*
 * Hosts the candlestick chart view in a frame, turns raw touches into scroll, pinch-zoom, tap,
 * long-press and double-tap actions, and forwards each one to that chart view. The bar list comes
 * from the shared global data store, is picked by cycle value in SetCycle, and is handed to the
 * chart view. A long press or move asks the chart to place its crosshair: on success ShowPopTitle
 * sets the pop flag and refreshPopInfo inflates, fills and places a detail pop-up for the selected
 * bar; on failure dismissCrosslineAndPop removes it. The touch mode lives in a static field shared
 * by every instance. reParseHQKLineData merges runs of monthly bars into season or year bars, and
 * a double tap opens a landscape activity whose view type is derived from the cycle.
 */
package com.galrero.pbmobile.stockdetail.common.kline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.Pb_Portrait_KLine_IndexSelectionPanel;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.pbmobile.stockdetail.common.inter.PbHqDetailFragmentInter;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * The frame is the pop-show interface the detail fragment queries through isPopShowing, and it is
 * also the theme listener that recolours the chart and any open pop-up.
 */
public class PbKLineFrame extends FrameLayout implements PbHqDetailFragmentInter.PbHqDetailPopShowInter, PbOnThemeChangedListener {

    public static final String TAG = "PbKLineFrame";
    /**
     * Values for the static touch_mode, which is -1 when no gesture is active; onTouchEvent and
     * GestureListener read and write it to route move and tap events.
     */
    public static final int TOUCH_MODE_ZOOM = 1;
    public static final int TOUCH_MODE_LONG_PRESS = 2;
    public static final int TOUCH_MODE_SCROLL = 3;

    /**
     * When false, kLineRecords stays null until SetCycle assigns it, so getFirstKLine returns null
     * and the pop-up refresh bails out.
     */
    private boolean loadLocalData = true;
    private int defaultPadding;

    private PbGlobalData globalData;
    private ArrayList<PbKLineRecord> kLineRecords;

    protected PbStockRecord mOptionData;

    private PbKlineView klineView;
    private PopupWindow indexPopWindow;
    public ImageButton mIb_screenSwitch;
    private View popInfoView;
    /**
     * Fixed pixel width of the pop-up; refreshPopInfo also uses it to right-align the pop-up
     * against the chart's client rect.
     */
    private int popInfoWidth;
    private PbKLineRecord currentRecord;
    /**
     * Index of the bar shown in the pop-up, copied from klineView.getKIndex() on each fillPopInfo,
     * so ShowPopTitle validates the index stored by the previous fill.
     */
    private int currentSelectIndex;
    private boolean showScreenSwitch = true;
    /**
     * Cycle code set by SetCycle: 1 day, 2 week, 3 month, 13 season, 14 year, and a group of other
     * codes that share the minute array.
     */
    protected int mCycle = 1;
    /**
     * True while the pop-up is considered visible; updateAllData and onThemeChanged use it to
     * decide whether to refill the pop-up.
     */
    public boolean mPopinfoFlag;
    public boolean isBD = false;
    PbLineTradeDataInjector lineTradeData;
    /**
     * Compared with klineView.getmPosition_pop() to choose whether the pop-up hugs the left line
     * edge or the right edge of the chart.
     */
    public static int POSITION_LEFT = 1;
    public static int POSITION_RIGHT = 2;

    private GestureDetector gestureDetector;
    /**
     * Static, so a gesture in one frame changes the mode seen by every other instance in the
     * process.
     */
    public static int touch_mode;
    private PointF touchPointA,touchPointB;
    /**
     * The pinch baseline is taken once on the second finger down, and each move is scaled against
     * that baseline rather than the previous move.
     */
    private float startPinchDistance,currentPinchDistance;

    private onRequestMore requestMoreListener;
    private onDoubleClick doubleClickListener;

    protected Context mContext;
    /**
     * Chooses which bottom row of the pop-up is visible: the amount row when true, the hold row
     * when false.
     */
    private boolean showCje;//显示持仓量或成交额

    public PbKLineFrame(Context context, boolean loadLocalData, boolean showScreenSwitch, boolean isLandscapeFragment) {
        super(context);
        this.mContext = context;
        this.loadLocalData = loadLocalData;
        // initData runs before initViews, so kLineRecords and popInfoWidth are set before the
        // chart view is inflated.
        this.defaultPadding = (int) getResources().getDimension(R.dimen.pb_hq_pixel14);
        this.showScreenSwitch = showScreenSwitch;

        initData(context);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.pb_detail_kline_frame, null);
        addView(view);

        klineView = (PbKlineView) findViewById(R.id.pb_hq_detail_kline_view);
        // Tapping a sub-index name on the chart opens the index selection popup anchored just
        // above the chart bottom.
        klineView.setSubIndexNameClickListener((groupPosition, childPosition) -> showSubIndexPanel());

        // The screen switch button is created only when requested, so disableLandascapeSwitch must
        // not be called on a frame built with showScreenSwitch false.
        if (showScreenSwitch) {
            mIb_screenSwitch = new ImageButton(mContext);
        }

        // The detector gets every event that onTouchEvent does not consume on its own; its
        // callbacks are in GestureListener.
        gestureDetector = new GestureDetector(context, new GestureListener());
        // A clickable frame keeps receiving the rest of a gesture after ACTION_DOWN, which
        // onTouchEvent relies on.
        this.setClickable(true);
        this.setFocusable(true);
    }

    private void initData(Context context) {
        globalData = PbGlobalData.getInstance();
        if (loadLocalData) {
            kLineRecords = globalData.getKLineDataArray();
        }
        popInfoWidth = (int) getResources().getDimensionPixelSize(R.dimen.pb_hq_pixel260);
    }

    /**
     * 显示副图指标弹框
     */
    private void showSubIndexPanel() {
        // The panel is built from the chart view itself, so picking an index in it acts on
        // klineView directly.
        Pb_Portrait_KLine_IndexSelectionPanel indexPanel = new Pb_Portrait_KLine_IndexSelectionPanel(mContext, klineView, loadLocalData);
        indexPanel.updateData();
        // A click inside the panel closes the popup, which also fires the dismiss listener set
        // below.
        indexPanel.setViewOnClickListener(view -> {
            disMissSubIndexPopWindow();
        });

        indexPopWindow = new PopupWindow(indexPanel);
        indexPopWindow.setWidth(indexPanel.getTotalWidth());
        indexPopWindow.setHeight(indexPanel.getTotalHeight());
        indexPopWindow.setFocusable(true);
        indexPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        indexPopWindow.setOutsideTouchable(true);
        // The chart is told when the popup has closed; the flag is set back to false right after
        // showing, so it is true only while no index popup is up.
        indexPopWindow.setOnDismissListener(() -> klineView.setIndexPopWindowOnDismiss(true));
        indexPopWindow.setTouchable(true);
        indexPanel.setSelection(klineView.subIndexPosition);

        // Places the popup 8 px right of the chart's left client edge, with its bottom on the
        // chart bottom: with the frame at screen y 300, mKlineBottomY 500 and panel height 200,
        // its top lands at 600.
        indexPopWindow.showAtLocation(PbKLineFrame.this, Gravity.LEFT | Gravity.TOP, klineView.mClientRect.left + 8,
                getPopWindowY() - indexPanel.getTotalHeight());
        klineView.setIndexPopWindowOnDismiss(false);
    }

    /**
     * Adds the chart's bottom offset inside the view to the frame's on-screen top, giving an
     * absolute screen y that suits showAtLocation.
     */
    private int getPopWindowY() {
        int[] location = new int[2];
        PbKLineFrame.this.getLocationOnScreen(location);
        return location[1] + klineView.mKlineBottomY;
    }

    public float[] getPriceRange() {
        return klineView.getPriceRange();
    }

    public int getKIndex(int viewX) {
        return klineView.getCurIndexByX(viewX);
    }

    public int getTouchYPrice(float viewY) {
        return klineView.getTouchPrice(viewY);
    }

    /**
     * Safe to call at any time; it does nothing before the first popup or after it has closed.
     */
    public void disMissSubIndexPopWindow() {
        if (indexPopWindow != null && indexPopWindow.isShowing()) {
            indexPopWindow.dismiss();
        }
    }

    public void updateData(PbStockRecord option) {
        this.mOptionData = option;
        klineView.updateData(mOptionData);
    }

    /**
     * updateAllData runs even when the same injector is passed again, so this also works as a
     * plain refresh.
     */
    public void setLineTradeSource(PbLineTradeDataInjector lineTradeDataInjector) {
        if(lineTradeData!=lineTradeDataInjector){
            lineTradeData = lineTradeDataInjector;
        }
        updateAllData();
    }

    public int getMaxPrice() {
        return klineView.mMaxPriceWithAva;
    }

    public int getMinPrice() {
        return klineView.mMinPriceWithAva;
    }

    public PbIndexDrawView getIndexDrawView() {
        return klineView;
    }

    public void resetKLineParam(boolean markUpdateData) {
        PbLog.i("KLineView", "resetKLineParam");
        klineView.resetParam();
    }

    /**
     * 解析当前周期的日期字符串
     * @param kDateStr
     * @param kCircelType 13(季度),14(年)
     * @return Integer 所在季度或年, -1表示出错
     */
    Integer parseCycleValue(String kDateStr, int kCircelType) {
        if (kCircelType == 13) {
            return PbKDateTools.season(kDateStr);
        } else if (kCircelType == 14) {
            return PbKDateTools.year(kDateStr);
        } else {
            PbLog.e("error! 不支持的类型 kCircelType:" + kCircelType);
            return -1;
        }
    }

    /***
     * 日期为0时的备用解析，目前总是返回-1
     * @param kLineArray
     * @param tempEndPosKLineArray 当前周期的其中一个点
     */
    Integer findFallbackCycleIndex(ArrayList<PbKLineRecord> kLineArray, int tempEndPosKLineArray,
                                          int kCircelType) {
        return -1;
    }

    /**
     * 查找当前周期（季度, 年）连续点的结束位置
     * @param begin
     * @param kLineArray
     * @param interval 一个周期最多包含的记录数
     * @param kCircelType
     * @return -1表示有错
     */
    int findPeriodEnd(int begin, ArrayList<PbKLineRecord> kLineArray, int interval, int kCircelType) {
        // Scans at most interval records from begin and returns the index one past the last record
        // of the run that shares begin's season or year value.
        int startIndex = begin;
        int endIndex = begin + interval;
        int currentCircelValue = -1;
        int end = 0;

        int i = startIndex;
        // Indices at or past the list end are skipped without counting, so near the tail the run
        // is cut short by the list size rather than by interval.
        for (; i < endIndex; i++) {
            if (i < kLineArray.size()) {
                PbKLineRecord kRecord = kLineArray.get(i);
                int kDate = kRecord.date;

                int tempCurrentCircelValue = 0;
                if (kDate == 0) {
                    PbLog.e("error! kDate is 0!");
                    tempCurrentCircelValue = findFallbackCycleIndex(kLineArray, i, kCircelType);
                } else {
                    // The record's int date is turned into its decimal string for parsing; the
                    // Integer result is unboxed into the int.
                    tempCurrentCircelValue = parseCycleValue(Integer.toString(kDate), kCircelType);
                }
                /**
                 * 说明日期是错误的
                 */
                if (tempCurrentCircelValue == -1) {
                    // A bad date is counted into the current run rather than ending it, so it
                    // merges with its neighbours.
                    end++;
                    continue;
                }
                /**
                 * 如果第一次存储季度或年日期
                 */
                if (currentCircelValue == -1) {
                    // The first good date fixes the period value that the later records must
                    // match.
                    currentCircelValue = tempCurrentCircelValue;
                }
                /**
                 * 说明日期不在一个季度或年，结束查找
                 */
                if (currentCircelValue != tempCurrentCircelValue) {
                    // Example with interval 3 and season type: if records 0 and 1 share a season
                    // and record 2 is in the next, end is 2 when the loop breaks and the method
                    // returns begin + 2.
                    break;
                }

                end++;
            }
        }
        // With interval at least 1 and begin inside the list, the first record always adds to end,
        // so -1 comes only from a begin at or past the list end or a non-positive interval.
        if (end == 0) {
            PbLog.e("error! 没有找到下一个季度或年!");
            return -1;
        }
        return begin + end;
    }

    /**
     * 重新解析数据
     * @param kLineArray
     * @param dataInterval 数据的周期 1(日),2(周),3(月),13(季度),14(年)
     * @param targetCircelType
     */
    public ArrayList<PbKLineRecord> reParseHQKLineData(ArrayList<PbKLineRecord> kLineArray, int dataInterval, int targetCircelType) {
        // A new list is built and returned, but an empty input list is returned as the same
        // object.
        ArrayList<PbKLineRecord> newKLineArray = new ArrayList<PbKLineRecord>();

        if (kLineArray.size() == 0) {
            PbLog.e("error! KLineArray.size = 0");
            return kLineArray;
        }

        // Only the month-to-season (3 records) and month-to-year (12 records) pairs merge several
        // records; every other pair uses 1, so each record becomes its own bar.
        int maxDaysPerPeriod = 1;
        if (dataInterval == 3 && targetCircelType == 13) {//月周期->季度周期
            maxDaysPerPeriod = 3;
        } else if (dataInterval == 3 && targetCircelType == 14) {
            maxDaysPerPeriod = 12;
        } else {
            maxDaysPerPeriod = 1;
        }

        /*
         * 从kLineArray中解析合并的
         */
        for (int startIndex = 0; startIndex < kLineArray.size(); startIndex++) {
            // endIndex is exclusive, so the records from startIndex to endIndex - 1 form one
            // merged bar.
            int endIndex = findPeriodEnd(startIndex, kLineArray, maxDaysPerPeriod, targetCircelType);
            // On -1 the loop just moves on by one record.
            if (endIndex <= 0) {
                PbLog.e("error! 一个符合的索引都没有");
                continue;
            }

            PbKLineRecord newRecord = new PbKLineRecord();
            int count = endIndex - startIndex; // 合并多少个记录
            // Walks the group oldest first: i == count is the first record and i == 1 the last.
            for (int i = count; i > 0; i--) {
                PbKLineRecord oldRecord = kLineArray.get(endIndex - i);
                // 第一条记录有 开高低
                if (i == count) {
                    // Open, high and low start from the first record; high and low are then
                    // widened by max and min over the whole group.
                    newRecord.open = oldRecord.open;
                    newRecord.high = oldRecord.high;
                    newRecord.low = oldRecord.low;
                }
                // 每条记录都有的项 量 额
                newRecord.volume += oldRecord.volume;
                newRecord.amount += oldRecord.amount;

                newRecord.volSell += oldRecord.volSell;

                // 每条记录都有的项 最高最低
                newRecord.high = Math.max(newRecord.high, oldRecord.high);
                newRecord.low = Math.min(newRecord.low, oldRecord.low);

                // 最后一条记录的有效项
                if (i == 1) {
                    // Date, time, hold, rise/fall counts, close and settlement come from the last
                    // record, so the merged bar is stamped with the period's final date.
                    newRecord.date = oldRecord.date;
                    newRecord.time = oldRecord.time;
                    newRecord.ccl = oldRecord.ccl;
                    newRecord.raiseNum = oldRecord.raiseNum;
                    newRecord.fallNum = oldRecord.fallNum;

                    newRecord.close = oldRecord.close;
                    newRecord.clearPrice = oldRecord.clearPrice;
                }
            }
            PbLog.e("year:" + String.valueOf(newRecord.date) + " high:" + String.valueOf(newRecord.high) + " low:" + String.valueOf(newRecord.low));
            newKLineArray.add(newRecord);
            // Set to endIndex - 1 so that the loop's increment resumes at endIndex, the first
            // record of the next period.
            startIndex = endIndex - 1;
        }
        return newKLineArray;
    }

    public void setIsBD(boolean value) {
        this.isBD = value;
    }

    /**
     * The chart is told the cycle first, then it gets the array for that cycle from the global
     * store.
     */
    public void SetCycle(int cycle) {
        mCycle = cycle;
        klineView.SetCycle(mCycle);
        if (mCycle == 1) { // 日K线
            kLineRecords = globalData.getKLineDataArray();
        } else if (mCycle == 2) { // 周K线
            kLineRecords = globalData.getKLineWeekArray();
        } else if (mCycle == 3) { // 月K线
            kLineRecords = globalData.getKLineMonthArray();
        } else if (mCycle == 13) { // 季
            kLineRecords = globalData.getKLineMonthArray();
        } else if (mCycle == 14) { // 年
            kLineRecords = globalData.getKLineMonthArray();
        } else if (mCycle == 8
                || mCycle == 12
                || mCycle == 6
                || mCycle == 9
                || mCycle == 11
                || mCycle == 10
        ) {
            // This group of cycle codes all reads the minute array; unlisted codes fall back to
            // the daily array.
            kLineRecords = globalData.getKLineMinArray();
        } else {
            kLineRecords = globalData.getKLineDataArray();
        }
        klineView.setKLineDataArray(kLineRecords);
    }

    public int GetCycle() {
        return mCycle;
    }

    /**
     * Returns null both before any data is loaded and for an empty list.
     */
    public PbKLineRecord getFirstKLine() {
        if (kLineRecords == null || kLineRecords.size() <= 0) {
            return null;
        }
        return kLineRecords.get(0);
    }

    /**
     * A tap the chart does not take as a crosshair hit closes the crosshair and pop-up.
     */
    public void onTouchLine(MotionEvent event) {
        if (!klineView.onTouchLine(event)) {
            dismissCrosslineAndPop(false);
        }
    }

    public void onLongPressLine(MotionEvent event) {
        // When the chart accepts the long press, the pop flag is checked and set first, then the
        // pop-up is created or refreshed for the newly selected bar.
        if (klineView.onLongPressLine(event)) {
            ShowPopTitle();
            refreshPopInfo();
        } else {
            dismissCrosslineAndPop(false);
        }
    }

    public void onMoveLine(MotionEvent event) {
        if (klineView.onMoveLine(event)) {
            ShowPopTitle();
            refreshPopInfo();
        } else {
            dismissCrosslineAndPop(false);
        }
    }

    /**
     * Forwards the drag of a trade line; outofRange is passed through to the chart unchanged.
     */
    public void onMoveTradeLine(MotionEvent event,int outofRange) {
        klineView.onMoveTradeLine(event,outofRange);
    }

    int outOfRangeState = 0;
    /**
     * Resets the line trade data only when the chart returns 54 or 55 for two calls in a row; a
     * different value in between restarts the pairing. lineTradeData must have been set through
     * setLineTradeSource before the reset branch can run.
     */
    public void checkTouchOutOfRange(MotionEvent event) {
        int tmpRange = klineView.outofRange(event.getY(),klineView.mKlineTopY,klineView.mKlineBottomY);
        if (outOfRangeState == tmpRange && (tmpRange == 55||tmpRange == 54)) {
            lineTradeData.resetLineTradeData();
            outOfRangeState = 0;
        } else {
            outOfRangeState = tmpRange;
        }
    }
    /**
     * A scroll the chart rejects closes the crosshair and pop-up without a redraw.
     */
    public void onScrollLine(float endY, float deltaX, float deltaY) {
        if (!klineView.onScrollLine(endY, deltaX, deltaY)) {
            dismissCrosslineAndPop(false);
        }
    }

    /**
     * currentDistance is the change in finger spacing since the pinch began, not since the last
     * move.
     */
    public void onScaleLine(float currentDistance) {
        if (!klineView.onScaleLine(currentDistance)) {
            dismissCrosslineAndPop(false);
        }
    }

    public void onZoomStop() {
        klineView.onZoomStop();
    }

    public void updateAllData() {
        if (klineView != null) {
            klineView.updateAllData();
        }
        // A visible pop-up is checked again and refilled so that it matches the reloaded bars.
        if (mPopinfoFlag) {
            ShowPopTitle();
            refreshPopInfo();
        }
    }

    public void updateKLineIndexs() {
        if (klineView != null) {
            klineView.updateAllSelectedIndexs();
            invalidate();
        }
    }

    public ArrayList<PbKLineRecord> getKLineData() {
        return kLineRecords;
    }

    public int getCurrentSelectIndex() {
        return currentSelectIndex;
    }

    public void ShowPopTitle() {
        // Shows nothing and closes any open pop-up when the stored index is outside the bar list
        // or no quote is set; only a valid index and quote set the flag.
        if (currentSelectIndex < 0 || kLineRecords == null || kLineRecords.size() == 0 || currentSelectIndex >= kLineRecords.size()) {
            dismissCrosslineAndPop(false);
            return;
        }

        if (mOptionData == null) {
            dismissCrosslineAndPop(false);
            return;
        }

        mPopinfoFlag = true;
    }

    /**
     * Also stores the trade line's screen y in klineView.mCurrentTouchY as a side effect before
     * the hit test.
     */
    public boolean isInLineTradeRange(float y) {
        if(lineTradeData == null){
            return false;
        }else if(lineTradeData.getLineTradeData()==null){
            return false;
        }else {
            klineView.mCurrentTouchY = klineView.getTradeLineY(lineTradeData.getLineTradeData().value);
            return klineView.isInLineTradeRange(y,klineView.mCurrentTouchY);
        }
    }

    /**
     * Returns at once when no pop-up view exists, leaving both pop flags as they are; otherwise it
     * detaches the view, drops the reference and clears the frame's and the chart's flags.
     */
    public void dismissCrosslineAndPop(boolean invalidate){
        if (popInfoView==null) return;
        if (popInfoView.getParent()!=null) this.removeView(popInfoView);
        popInfoView = null;
        mPopinfoFlag = false;
        klineView.mPopinfoFlag = false;
        if (invalidate && klineView!=null){
            klineView.invalidate();
        }
    }

    public void invalidateEntrustLine(){
        if (klineView!=null){
            klineView.invalidate();
        }
    }

    public void setStartIndexAdd(int value) {
        klineView.setStartIndexAdd(value);
    }
    @Override
    public void onThemeChanged() {
        if (klineView != null) {
            klineView.initColors();
            klineView.invalidate();
            if (mPopinfoFlag) {
                refreshPopInfo();
            }
        }
    }

    /**
     * Needs bars and a quote with its HQRecord, since fillPopInfo formats prices against them.
     */
    private void refreshPopInfo() {
        if (kLineRecords == null || kLineRecords.size() == 0 || mOptionData == null || mOptionData.HQRecord == null) {
            return ;
        }

        // The pop-up is inflated once, added on top of the chart at fixed width, and reused until
        // dismissCrosslineAndPop drops it.
        if (popInfoView == null) {
            popInfoView = View.inflate(mContext, R.layout.pb_hq_detail_pop_kline_info, null);
            LayoutParams layoutParams = new LayoutParams(popInfoWidth, LayoutParams.WRAP_CONTENT);
            this.addView(popInfoView, layoutParams);
        }

        fillPopInfo();

        // Fills before placing; the right-side case skips setX when the width is 0 and keeps the
        // previous x.
        if(klineView.getmPosition_pop()==POSITION_LEFT){
            popInfoView.setX(klineView.mLineLeft);
        }else {
            if (popInfoWidth != 0) {
                popInfoView.setX(klineView.mClientRect.right - popInfoWidth);
            }
        }
        popInfoView.setY(klineView.mKlineTopY);
    }

    /**
     * Called only after refreshPopInfo has made sure popInfoView exists, since the colour step
     * below reads it.
     */
    private void fillPopInfo() {
        applyPopTextColors();

        // The selected index is taken from the chart, not from the touch, so it follows whatever
        // bar the crosshair snapped to.
        currentSelectIndex = klineView.getKIndex();
        if (currentSelectIndex < 0 || currentSelectIndex >= kLineRecords.size()) {
            return;
        }
        currentRecord = kLineRecords.get(currentSelectIndex);
        if (currentRecord == null) {
            return;
        }
        String kLineTime = "";

        // Day-or-longer cycles show a full date: a YYYYMMDD string becomes YYYY-MM-DD by cutting
        // the last four digits into month and day. Strings shorter than four characters just get
        // "--" appended.
        if (mCycle == 1 || mCycle == 2 || mCycle == 3 || mCycle == 13 || mCycle == 14) {
            // 日K线，周K线等显示日期
            String dateStr = PbSTD.getDateSringyyyymmdd(currentRecord.date);
            if (dateStr.length() >= 4) {
                String yearStr = dateStr.substring(0, dateStr.length() - 4);
                String monthStr = dateStr.substring(dateStr.length() - 4, dateStr.length());
                String dayStr = "";
                if (monthStr.length() >= 2) {
                    dayStr = monthStr.substring(monthStr.length() - 2, monthStr.length());
                    monthStr = monthStr.substring(0, monthStr.length() - 2);
                }
                dateStr = yearStr + "-" + monthStr + "-" + dayStr;
            } else {
                dateStr = dateStr + "--";
            }
            kLineTime = dateStr;
        } else {
            // Minute cycles show only the last four date digits and an hh:mm time; time / 100
            // drops its last two digits, so 93000 becomes 930 before formatting.
            String dateStr = PbSTD.getDateSringyyyymmdd(currentRecord.date);
            if (dateStr.length() >= 4) {
                dateStr = dateStr.substring(dateStr.length() - 4, dateStr.length());
            }
            kLineTime = dateStr + " " + PbSTD.getTimeSringhhmm(currentRecord.time / 100);
        }

        TextView tvKlineTime = (TextView) popInfoView.findViewById(R.id.pop_kline_time);
        tvKlineTime.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        tvKlineTime.setText(kLineTime);

        // 上一根K线
        PbKLineRecord prevKLine = currentSelectIndex > 0 ? kLineRecords.get(currentSelectIndex - 1) : currentRecord;
        // The reference price used both for every price colour below and for the change percent.
        int zdPriceWithJD = PbViewTools.getCustomZDComparePriceForKLine(mOptionData, prevKLine, currentRecord);

        // 开盘
        String openPrice = PbViewTools.getStringByPrice(currentRecord.open, mOptionData.HQRecord.getnLastPrice(), mOptionData.PriceDecimal, mOptionData.PriceRate);
        TextView tvOpenPrice = (TextView) popInfoView.findViewById(R.id.pop_kline_price_origin);
        // Each price is coloured by comparing it with the reference price, not with the bar's own
        // open.
        tvOpenPrice.setTextColor(PbViewTools.getPopColor(currentRecord.open, zdPriceWithJD));
        tvOpenPrice.setText(openPrice);

        // 最高价
        String maxPrice = PbViewTools.getStringByPrice(currentRecord.high, mOptionData.HQRecord.nLastPrice, mOptionData.PriceDecimal, mOptionData.PriceRate);
        TextView tvMaxPrice = (TextView) popInfoView.findViewById(R.id.pop_kline_price_max);
        tvMaxPrice.setTextColor(PbViewTools.getPopColor(currentRecord.high, zdPriceWithJD));
        tvMaxPrice.setText(maxPrice);

        // 最低价
        String minPrice = PbViewTools.getStringByPrice(currentRecord.low, mOptionData.HQRecord.nLastPrice, mOptionData.PriceDecimal, mOptionData.PriceRate);
        TextView tvMinPrice = (TextView) popInfoView.findViewById(R.id.pop_kline_price_min);
        tvMinPrice.setTextColor(PbViewTools.getPopColor(currentRecord.low, zdPriceWithJD));
        tvMinPrice.setText(minPrice);

        // 收盘价
        String finalPrice = PbViewTools.getStringByPrice(currentRecord.close, mOptionData.HQRecord.nLastPrice, mOptionData.PriceDecimal, mOptionData.PriceRate);
        TextView tvFinalPrice = (TextView) popInfoView.findViewById(R.id.pop_kline_price_final);
        tvFinalPrice.setTextColor(PbViewTools.getPopColor(currentRecord.close, zdPriceWithJD));
        tvFinalPrice.setText(finalPrice);

        // 当日日K线显示行情涨幅，否则按收盘价计算涨幅
        String zdf = "";
        // For today's daily bar the change comes from quote field 24; other bars use (close -
        // reference) / reference, and a positive change gets a leading "+".
        if (mCycle == 1 && mOptionData.HQRecord.nTradeDate == currentRecord.date) {
            zdf = PbViewTools.getStringByFieldID(mOptionData, 24);
        } else {
            zdf = PbViewTools.getZDF(currentRecord.close - zdPriceWithJD, zdPriceWithJD, 1, true, true);
            if (currentRecord.close - zdPriceWithJD > 0) {
                zdf = "+" + zdf;
            }
        }
        TextView tvFd = (TextView) popInfoView.findViewById(R.id.pop_kline_price_range);
        tvFd.setTextColor(PbViewTools.getPopColor(currentRecord.close, zdPriceWithJD));
        tvFd.setText(zdf);

        // 成交量
        String cjl = PbViewTools.getStringByVolume(currentRecord.volume, mOptionData.MarketID, mOptionData.VolUnit, 6, false, false);
        TextView tvCjl = (TextView) popInfoView.findViewById(R.id.pop_kline_amount_deal);
        tvCjl.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        tvCjl.setText(cjl);

        // 持仓量
        String cc = PbViewTools.getStringByAmount((long) currentRecord.ccl, mOptionData.MarketID, 1, 6, false, false);
        TextView tvCc = (TextView) popInfoView.findViewById(R.id.pop_kline_amount_hold);
        tvCc.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        tvCc.setText(cc);

        //成交额
        String cje = PbViewTools.getStringByAmount(currentRecord.amount, mOptionData.MarketID, 1, 6, false, true);
        TextView tvCje = (TextView) popInfoView.findViewById(R.id.pop_kline_cje);
        tvCje.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        tvCje.setText(cje);

        View ll_bottom_cc = (View) popInfoView.findViewById(R.id.ll_kline_popinof_cc);
        View ll_bottom_cje = (View) popInfoView.findViewById(R.id.ll_kline_popinof_cje);
        // Exactly one of the hold and amount rows is visible, picked by the showCje flag set
        // through setShowCJE.
        if (showCje){
            ll_bottom_cc.setVisibility(GONE);
            ll_bottom_cje.setVisibility(VISIBLE);
        }else {
            ll_bottom_cc.setVisibility(VISIBLE);
            ll_bottom_cje.setVisibility(GONE);
        }
    }

    /**
     * Re-applies background and label colours on every fill, so a theme change shows up the next
     * time the pop-up refreshes.
     */
    private void applyPopTextColors(){
        PbThemeManager colorDefine = PbThemeManager.getInstance();
        View plyBackground = popInfoView.findViewById(R.id.ll_pop_kline_info);
        plyBackground.setBackground(colorDefine.createBackgroundRectShape());
        colorDefine.setTextColorByResIdWithPbColorId(popInfoView,R.id.tv_time,"c_1_7");
        colorDefine.setTextColorByResIdWithPbColorId(popInfoView,R.id.tv_open,"c_1_7");
        colorDefine.setTextColorByResIdWithPbColorId(popInfoView,R.id.tv_high,"c_1_7");
        colorDefine.setTextColorByResIdWithPbColorId(popInfoView,R.id.tv_low,"c_1_7");
        colorDefine.setTextColorByResIdWithPbColorId(popInfoView,R.id.tv_close,"c_1_7");
        colorDefine.setTextColorByResIdWithPbColorId(popInfoView,R.id.tv_fd,"c_1_7");
        colorDefine.setTextColorByResIdWithPbColorId(popInfoView,R.id.tv_cjl,"c_1_7");
        colorDefine.setTextColorByResIdWithPbColorId(popInfoView,R.id.tv_cc,"c_1_7");
        colorDefine.setTextColorByResIdWithPbColorId(popInfoView,R.id.tv_cje,"c_1_7");
    }

    public void setShowCJE(boolean value) {
        showCje = value;
    }

    public void disableLandascapeSwitch() {
        mIb_screenSwitch.setVisibility(View.GONE);
    }

    /**
     * Returns the chart's mbKLineDataOver flag as stored; scroll and pinch ask the listener for
     * more bars whenever it is true.
     */
    public boolean canRequestMoreKLineData() {
        return klineView.mbKLineDataOver;
    }

    public void setCanRequestMoreKLineData(boolean flag) {
        klineView.mbKLineDataOver = flag;
    }

    @Override
    public boolean isPopShowing() {
        return mPopinfoFlag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Branches are chosen by masked action, so secondary pointer downs and ups reach the pinch
        // cases.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // During a long press a new down is not turned into a scroll; it falls through to
                // the detector at the end.
                if (touch_mode != TOUCH_MODE_LONG_PRESS) {
                    touch_mode = TOUCH_MODE_SCROLL;
                    if (touchPointA == null) touchPointA = new PointF();
                    touchPointA.set(event.getX(0), event.getY(0));
                    gestureDetector.onTouchEvent(event);
                    // Returning true on down keeps the later events of this gesture coming to the
                    // frame.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                gestureDetector.onTouchEvent(event);
                // Any lift ends the gesture mode, after the detector has seen the up for tap
                // detection.
                touch_mode = -1;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN://多指
                // A second finger switches to zoom and fixes the start spacing; the event still
                // goes on to the detector.
                touch_mode = TOUCH_MODE_ZOOM;
                if (touchPointA == null) touchPointA = new PointF();
                touchPointA.set(event.getX(0), event.getY(0));
                if (touchPointB == null) touchPointB = new PointF();
                touchPointB.set(event.getX(1), event.getY(1));
                startPinchDistance = distanceBetween(touchPointA, touchPointB);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touch_mode == TOUCH_MODE_ZOOM) {
                    onPinchMove(event);
                    return true;
                } else if (touch_mode == TOUCH_MODE_LONG_PRESS) {
                    // In long-press mode a move drags the crosshair and pop-up instead of
                    // scrolling.
                    movePopInfo(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch tells the chart the zoom has ended and clears the
                // mode.
                if (touch_mode == TOUCH_MODE_ZOOM) {
                    onZoomStop();
                    touch_mode = -1;
                    return true;
                }
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    private void onPinchMove(MotionEvent event) {
        // The parent is stopped from taking the pinch, and more data may be asked for before the
        // chart rescales. Example: with a start spacing of 200 px and now 260 px, onScaleLine
        // receives 60.
        requestDisallowInterceptTouchEvent(true);
        touchPointA.set(event.getX(0), event.getY(0));
        touchPointB.set(event.getX(1), event.getY(1));
        currentPinchDistance = distanceBetween(touchPointA, touchPointB);
        if (canRequestMoreKLineData() && requestMoreListener != null) {
            requestMoreListener.requestMoreKlineData();
        }

        onScaleLine(currentPinchDistance - startPinchDistance);
    }

    public void setNeedRequestMoreKLineData(onRequestMore listener){
        requestMoreListener = listener;
    }

    public void movePopInfo(MotionEvent event) {
        // Stops the parent from intercepting, so the crosshair drag is not taken over as a page
        // scroll.
        requestDisallowInterceptTouchEvent(true);
        onMoveLine(event);
    }

    /**
     * Plain Euclidean distance between the two touch points.
     */
    private float distanceBetween(final PointF p1, final PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    public interface onRequestMore {
        void requestMoreKlineData();
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A tap while a long press is active ends long-press mode and closes the crosshair and
            // pop-up with a redraw; otherwise it is passed to the chart as a tap.
            if (touch_mode == TOUCH_MODE_LONG_PRESS) {
                touch_mode = -1;
                handleLongPressOrTap(event, false);
            } else {
                onTouchLine(event);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // The mode is set before the crosshair is placed, so later moves go to movePopInfo.
            touch_mode = TOUCH_MODE_LONG_PRESS;
            handleLongPressOrTap(event, true);
            super.onLongPress(event);
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float deltaX, float deltaY) {
            // Runs on every scroll event while the data flag is true, before the chart scrolls.
            if (canRequestMoreKLineData() && requestMoreListener != null) {
                requestMoreListener.requestMoreKlineData();
            }

            onScrollLine(currentEvent.getY(), deltaX, deltaY);
            return true;
        }


        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Without a quote there is nothing to open, and the tap is still consumed.
            if (mOptionData == null) {
                return true;
            }
            if (!showScreenSwitch && showScreenSwitch) {
                return true;
            }
            // 双击打开横屏k线界面
            if (mContext instanceof Activity) {
                // A listener, if set, supplies the record to open in place of the frame's own
                // quote.
                if (doubleClickListener != null) {
                    openLandscapeDetail(doubleClickListener.getCurrentOption());
                } else {
                    openLandscapeDetail(mOptionData);
                }
            }
            return true;
        }
    }

    public interface onDoubleClick {
        PbStockRecord getCurrentOption();
    }

    public void setOnDoubleClickListener(onDoubleClick listener) {
        doubleClickListener = listener;
    }

    /**
     * A long press places the crosshair; a tap closes it and forces a chart redraw.
     */
    private void handleLongPressOrTap(MotionEvent event, boolean isLongPressed) {
        if (isLongPressed) onLongPressLine(event);
        else dismissCrosslineAndPop(true);
    }

    private void openLandscapeDetail(PbStockRecord option) {
        Intent intent = new Intent();
        intent.putExtra("market", option.MarketID);
        intent.putExtra("code", option.ContractID);
        intent.putExtra("groupflag", option.GroupFlag);
        // Records for which any of the three PbDataTools market checks passes always use view type
        // 3; all others map the chart cycle through getLandscapeViewType.
        if (PbDataTools.isStockQH(option.MarketID, option.GroupFlag) || PbDataTools.isStockQHQiQuan(option.MarketID, option.GroupFlag) || PbDataTools.isWPMarket(option.MarketID)) {
            intent.putExtra("viewtype", 3);
        } else {
            intent.putExtra("viewtype", getLandscapeViewType());
        }
        intent.putExtra("daysDraw", true);
        intent.setClass(mContext, PbLandscapeDetailActivity.class);
        ((Activity) mContext).startActivityForResult(intent, 1);
    }

    private int getLandscapeViewType() {
        // Maps the chart's own cycle, not mCycle, to a view type; unlisted cycles keep the default
        // 3. Example: cycle 13 gives 16, and cycle 1 gives 14 only when isBD is set.
        int nLandViewType = 3;
        int nCycle = klineView.getCycle();
        switch (nCycle) {
            case 1: {
                if (isBD) {
                    nLandViewType = 14;
                } else {
                    nLandViewType = 3;
                }
            }
            break;
            case 2: {
                nLandViewType = 4;
            }
            break;
            case 3: {
                nLandViewType = 5;
            }
            break;
            case 4: {
                nLandViewType = 8;
            }
            break;
            case 5: {
                nLandViewType = 11;
            }
            break;
            case 6: {
                nLandViewType = 9;
            }
            break;
            case 7: {
                nLandViewType = 6;
            }
            break;
            case 8: {
                nLandViewType = 7;
            }
            break;
            case 9: {
                nLandViewType = 10;
            }
            break;
            case 10: {
                nLandViewType = 13;
            }
            break;
            case 11: {
                nLandViewType = 12;
            }
            break;
            case 12: {
                nLandViewType = 15;
            }
            break;
            case 13: {
                nLandViewType = 16;
            }
            break;
            case 14: {
                nLandViewType = 17;
            }
            break;
        }
        return nLandViewType;
    }
}
