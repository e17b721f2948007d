/*
 * Draws a minute-by-minute price chart for one instrument as an Android View. The upper pane holds
 * the price line, average line, grid and side labels; the lower pane holds volume bars and, for
 * some market types, an open-interest line. Three modes choose the data: a five-day chart
 * (fiveTrend), a multi-day chart (drawByDays when forTrade is off), and a single-day chart built
 * from trendData. updateData sets the instrument and session length, computeLayout (run from
 * onLayout or updateAllView) turns them into pixel geometry and price scales, and onDraw runs
 * updateTrend, which paints each layer and then holding and order lines taken from the trade data
 * manager. Touch helpers map an x position to a record index and move a crosshair that drawRule
 * paints on the next frame.
 */
package com.galrero.pbmobile.stockdetail.common.trendline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.common.kline.PbIndexDrawView;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTrendLineView extends View {
    public static final String TAG = PbTrendLineFrame.class.getSimpleName();

    /**
     * This field is shadowed by local variables of the same name in drawTrendLine and drawVolume,
     * which hold day counts taken from fiveDayLists.
     */
    private final int dayCount = 6;
    /**
     * Number of minute slots in one trading day, the horizontal unit in every mode. It is 241
     * until updateData sums the instrument's sessions. One day takes totalMinutes * mXScales
     * pixels, so five-day and multi-day slot positions are multiples of that width.
     */
    private int totalMinutes = 241;
    /**
     * Price step between neighbouring horizontal grid lines, in raw integer price units, about
     * half the largest deviation from basePrice. computeLayout sets it to 0 first and leaves it at
     * 0 when trendData is empty.
     */
    public int mPriceOffset = 0;
    public Rect mClientRect;
    Paint mainPaint;
    Paint linePaint;

    /**
     * Set again by drawTrendLine on every frame. It stays true while the price line stays left of
     * the horizontal middle, and then holding and order labels go to the right edge; once any
     * point passes the middle they go to the left edge.
     */
    protected boolean bHoldLineShowOnRight;

    Paint fillPaint;
    Paint auxPaint;

    RectF tipRect;

    private PbStockRecord stockRecord;
    private PbStockRecord compareRecord;    // 对照的股票

    /**
     * Record count of the first comparison day list, refreshed by drawTrendLine before it draws
     * the comparison line.
     */
    public int mStockDataNum;
    /**
     * Set by updateData from PbViewTools.getCustomZDPrice. Every y mapping in the price pane
     * measures the distance from this value, so basePrice always sits on mTlineMidY.
     */
    private int basePrice;// 计算涨跌的基准价

    /**
     * Text height for textSize, measured once in initView. computeLayout leaves this much space
     * between the price pane and the volume pane for the time and date labels.
     */
    private int fontHeight = 0;
    private final int textSize = (int) getResources().getDimension(R.dimen.pb_font_15);
    private final int popupBgColor = PbThemeManager.getInstance().getColorById("c_5_19");
    private final int popupTextColor = PbThemeManager.getInstance().getColorById("c_1_5");

    /**
     * 绘图区域的左边
     */
    private int plotLeft = 0;
    /**
     * 绘图区域的右边
     */
    private int plotRight = 0;
    /**
     * Top of the drawing area. Nothing in this class changes it from 0, so the price pane starts 5
     * px below the top of the view.
     */
    private int plotTop = 0;
    /**
     * True while the long-press crosshair is shown. drawRule paints only when it is set, and
     * holding and order lines are hidden while it is set. It is assigned by setPopInfoFlag, by
     * invalidateWithPopInfoFlag, and by setFiveTrend when the mode changes.
     */
    public Boolean mPopinfoFlag;

    /**
     * 分时图的左边界
     */
    public int mLineLeft = 0;
    /**
     * 分时图的右边界
     */
    public int mLineRight = 0;
    /**
     * 分时图的顶边线
     */
    public int mTlineTopY = 0;
    /**
     * 分时图的中间线
     */
    public int mTlineMidY = 0;
    /**
     * 分时图的底边线
     */
    public int mTlineBottomY = 0;
    /**
     * 分时图横向分割线的间距
     */
    public double mLineSpace = 0;

    /**
     * 时间刻度的分钟间隔
     */
    public int mMinStep = 0;
    /**
     * 技术指标的顶边
     */
    public int mTechTopY = 0;
    /**
     * 技术指标的底边
     */
    public int mTechBottomY = 0;
    /**
     * 分时图X轴像素一个数据占据的宽度
     */
    public double mXScales = 0;
    /**
     * 分时图Y轴每单位价格占据的像素
     */
    public double mYScales = 0;

    /**
     * 对照品种分时图Y轴每单位价格占据的像素
     */
    public double mYScales_Stock = 0;
    /**
     * 对照品种价格刻度间距
     */
    public int mPriceOffset_Stock = 0;
    /**
     * This flag alone does not draw the comparison line: computeLayout also needs a compareRecord
     * with an HQRecord before it builds the comparison scale, and drawTrendLine checks the same
     * conditions.
     */
    private boolean drawStockTrend; // 是否绘制对照分时

    /**
     * Time in milliseconds of the last render that filterRender let through. It starts at 0, so
     * the first call always passes.
     */
    protected long pushInterval;

    private boolean fiveTrend; // 是否是五日分时
    private boolean forTrade;  // 是否是为了交易界面
    private boolean fromDetailPage; //是否是详情页进入
    /**
     * Multi-day mode. It is used only when forTrade is false and fiveTrend is off; the chart width
     * is then split into getDayGroupCount() day slots instead of five.
     */
    private boolean drawByDays;
    /**
     * Single-day minute records from PbGlobalData. computeLayout writes filled-in averages back
     * into these record objects, so the fills are kept between layouts.
     */
    private ArrayList<PbTrendRecord> trendData;
    public int mDataNum;
    /**
     * Flat list built by computeLayout from fiveDayLists in left-to-right screen order, with blank
     * records padding any day whose list is empty. In five-day and multi-day modes the crosshair
     * index, the price line, the average line and the open-interest line all read this list.
     */
    private ArrayList<PbTrendRecord> fiveDayData;
    /**
     * Per-day record lists. Index 0 is drawn in the rightmost slot, and higher indexes move one
     * slot to the left each.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayLists;

    /**
     * Single-day records of the comparison instrument. computeLayout copies them into
     * stockFiveDayLists as the only day when not in multi-day mode.
     */
    private ArrayList<PbTrendRecord> stockTrendData;
    /**
     * Per-day records of the comparison instrument, read from the highest index down when the
     * comparison line is drawn.
     */
    private ArrayList<ArrayList<PbTrendRecord>> stockFiveDayLists;
    /**
     * Dates used to label five-day and multi-day slots whose record list is empty.
     */
    private ArrayList<Integer> fiveDayDates;

    public ImageButton mIb_screenSwitch;
    /**
     * Colour of the history band, read from resources on first use. The value 0 means it has not
     * been loaded yet.
     */
    private int historyColor;
    /**
     * Bitmap cache state. When saveCanvasEnabled is true, onDraw renders once into cacheBitmap,
     * sets bitmapCached, and then only copies that bitmap; only saveCanvas(false) clears the flag
     * and releases the bitmap.
     */
    Bitmap cacheBitmap;
    boolean saveCanvasEnabled;
    boolean bitmapCached;
    private Context context;
    private Rect historyRect;
    private Rect labelRect;
    /**
     * Y position of the crosshair's horizontal line. It starts as the raw touch y and is then
     * snapped to the selected record's price by recordToY.
     */
    private int crossY;
    /**
     * Subtracted from the touch y in onTouchLine. The constructor sets it to 0 and nothing else in
     * this class changes it.
     */
    private int touchOffset;

    /**
     * Option found in the step-dealt list that supplies the MSSL value for holding lines. It is
     * reused across frames while its trade code and market still match the current instrument.
     */
    PbFutureOption holdingOption = null;

    /**
     * Crosshair record index set by updateIndex. It indexes fiveDayData in five-day and multi-day
     * modes and trendData otherwise.
     */
    public int m_iIndex;

    public PbTrendLineView(Context context) {
        this(context, null);
    }

    public PbTrendLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The shared record lists come from the PbGlobalData singleton, while fiveDayData is owned by
     * this view and rebuilt by computeLayout. fromDetailPage starts as true, which keeps
     * drawDoubleClickTip hidden until setFromTrendDetailPage(false) is called.
     */
    public PbTrendLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fromDetailPage = true;
        trendData = PbGlobalData.getInstance().getTrendDataArray();
        fiveDayData = new ArrayList<>();
        fiveDayLists = PbGlobalData.getInstance().getTrendDataArrayFive();
        stockTrendData = PbGlobalData.getInstance().getTrendStockDataArray();
        stockFiveDayLists = PbGlobalData.getInstance().getStockTrendDataArrayFive();
        fiveDayDates = PbGlobalData.getInstance().getTrendDateFive();
        touchOffset = 0;
        initView(context);
    }

    /**
     * Creates the paints reused on every frame and measures fontHeight once, so computeLayout can
     * reserve the label strip before anything is drawn.
     */
    private void initView(Context context) {
        this.context = context;
        mClientRect = new Rect();
        mainPaint = new Paint();
        linePaint = new Paint();
        fillPaint = new Paint();
        auxPaint = new Paint();

        tipRect = new RectF();
        fontHeight = PbViewTools.getFontHeight(textSize);
    }

    public void setDrawStockTrend(boolean ifDraw) {
        drawStockTrend = ifDraw;
    }

    /**
     * Hides the crosshair when switching between five-day and other modes, because m_iIndex points
     * into a different list in each mode.
     */
    public void setFiveTrend(boolean isFiveTrend) {
        if (fiveTrend != isFiveTrend) {
            mPopinfoFlag = false;
        }
        fiveTrend = isFiveTrend;
    }

    public void setForTrade(boolean forTrade) {
        this.forTrade = forTrade;
    }

    public void setFromTrendDetailPage(boolean from) {
        fromDetailPage = from;
    }

    public void setDrawByDays(boolean ifDraw) {
        drawByDays = ifDraw;
    }

    public void setPopInfoFlag(boolean isOpen) {
        mPopinfoFlag = isOpen;
    }

    public int getMIndex() {
        return m_iIndex;
    }

    /**
     * Tells whether an index is the newest record of the list the current mode uses: fiveDayData
     * for five-day and multi-day charts, trendData otherwise. On an empty list only -1 matches,
     * because size - 1 is then -1.
     */
    public boolean isLastIndex(int m_iIndex) {
        if (fiveTrend) {
            return m_iIndex == getTrendDataFiveArray().size() - 1;
        } else {
            if (!forTrade && drawByDays) {
                return m_iIndex == getTrendDataFiveArray().size() - 1;
            } else {
                return m_iIndex == trendData.size() - 1;
            }
        }
    }

    /**
     * Derives pane geometry and price scales from mClientRect and the current mode. The price pane
     * runs from 5 px below the top down to fontHeight above the volume pane, and the volume pane
     * takes a third of the height less 10 px. Example: height 610 with fontHeight 30 gives
     * mTlineTopY 5, mTechTopY 405, mTlineBottomY 375, mLineSpace 92.5 and mTlineMidY 191. It also
     * rebuilds fiveDayData and fills zero averages in the shared records, so it must run again
     * after new data arrives and before drawing.
     */
    private void computeLayout() {
        plotLeft = mClientRect.left;
        plotRight = mClientRect.right;
        mTlineTopY = plotTop + 5;// 上部文字的高度
        mTechBottomY = mClientRect.bottom - 5;

        // The volume pane is a third of the height without the two 5 px margins, using integer
        // division: (610 - 10) / 3 = 200.
        mTechTopY = mTechBottomY - (mClientRect.height() - 10) / 3;
        mTlineBottomY = mTechTopY - fontHeight;
        // Four equal bands, two above and two below the middle line. The side price and percentage
        // labels sit on the band boundaries.
        mLineSpace = (mTlineBottomY - mTlineTopY) / 4.0;

        // Middle line where basePrice is drawn. The +1 puts it one pixel below the centre after
        // truncation: (375 - 5) / 2.0 + 5 = 190, so the line is at 191.
        mTlineMidY = (int) ((mTlineBottomY - mTlineTopY) / 2.0 + mTlineTopY) + 1;// 中间那条线
        mainPaint.setTextSize(textSize);
        // 分时图的左边间距
        mLineLeft = plotLeft + 6;
        mainPaint.setTextSize(textSize);
        // 分时图的右边间距
        mLineRight = plotRight - 6;
        // 一个数据占据的宽度，totalMinutes是一天分时图的总分钟数
        int l_totalMinutes = totalMinutes;

        // Width of one minute slot. Example: a 1080 px view gives mLineLeft 6 and mLineRight 1074,
        // so a 241-minute day gives 1068 / 241 ≈ 4.43 px. Five-day mode divides by 1205 instead
        // (about 0.886 px), and multi-day mode divides by totalMinutes times the day count.
        if (fiveTrend) {
            mXScales = (mLineRight - mLineLeft) / (double) (totalMinutes * 5);
        } else if (!forTrade && drawByDays) {
            int groupCount = getDayGroupCount();
            mXScales = (mLineRight - mLineLeft) / (double) (totalMinutes * groupCount);
        } else {
            mXScales = (mLineRight - mLineLeft) / (double) totalMinutes;
        }
        mPriceOffset = 0;
        mDataNum = trendData.size();
        // An empty trendData returns here in every mode. mXScales is already updated, but
        // fiveDayData is not rebuilt and mYScales keeps its previous value.
        if (mDataNum <= 0) {
            return;
        }
        // The price range starts from the quote's high and low, or from getnLastClear when either
        // is 0, so the scale covers the session extremes even before minute records fill in.
        if (stockRecord != null && stockRecord.HQRecord != null) {
            int nMaxV = 0;
            if (stockRecord.HQRecord.nHighPrice != 0) {
                nMaxV = stockRecord.HQRecord.nHighPrice;
            } else {
                nMaxV = stockRecord.HQRecord.getnLastClear();
            }
            int nMinV = 0;
            if (stockRecord.HQRecord.nLowPrice != 0) {
                nMinV = stockRecord.HQRecord.nLowPrice;
            } else {
                nMinV = stockRecord.HQRecord.getnLastClear();
            }

            if (fiveTrend) {
                fiveDayData.clear();
                // Walks days from the highest index down, because drawTrendLine places index 0 in
                // the rightmost slot. Appending in this order makes fiveDayData run in screen
                // order from left to right.
                for (int dayIndex = fiveDayLists.size() - 1; dayIndex >= 0; dayIndex--) {
                    ArrayList<PbTrendRecord> dayDataList = fiveDayLists.get(dayIndex);
                    if (dayDataList != null && dayDataList.size() > 0) {
                        fiveDayData.addAll(dayDataList);
                        for (int itemIndex = 0; itemIndex < dayDataList.size(); itemIndex++) {
                            PbTrendRecord trendRecord = dayDataList.get(itemIndex);
                            if (trendRecord.now != 0) {
                                nMaxV = Math.max(trendRecord.now, nMaxV);
                                nMinV = Math.min(trendRecord.now, nMinV);
                            }
                            // An average enters the range only when it lies strictly between a
                            // fifth of and five times the last price. Example: a last price of
                            // 1000 accepts averages from 201 to 4999, so one bad average cannot
                            // flatten the scale.
                            if ((trendRecord.average != 0) && (trendRecord.average * 5 > stockRecord.HQRecord.nLastPrice) && (trendRecord.average < stockRecord.HQRecord.nLastPrice * 5)) {
                                nMaxV = Math.max(trendRecord.average, nMaxV);
                                nMinV = Math.min(trendRecord.average, nMinV);
                            }

                            // Zero averages are replaced in the shared record itself: the first
                            // minute of a day gets basePrice, and later minutes copy the previous
                            // minute. The average line then has no drops to zero. Because this
                            // runs after the range check, a filled value does not widen the range
                            // on this pass.
                            if (trendRecord.average == 0) {
                                if (itemIndex == 0) {
                                    trendRecord.average = basePrice;
                                } else {
                                    trendRecord.average = dayDataList.get(itemIndex - 1).average;
                                }
                            }
                        }
                    } else if (dayDataList != null) {
                        // A day whose list exists but is empty is padded with totalMinutes blank
                        // records, so later days keep their slot positions. A null day adds
                        // nothing to fiveDayData.
                        for (int i = 0; i < l_totalMinutes; i++) {
                            PbTrendRecord item = new PbTrendRecord();
                            fiveDayData.add(item);
                        }
                    }
                }
            } else if (!forTrade && drawByDays) {
                // Multi-day mode repeats the five-day flattening, so fiveDayData lines up with the
                // slot layout drawTrendLine uses for getDayGroupCount() days.
                fiveDayData.clear();
                for (int dayIndex = fiveDayLists.size() - 1; dayIndex >= 0; dayIndex--) {
                    ArrayList<PbTrendRecord> dayDataList = fiveDayLists.get(dayIndex);
                    if (dayDataList != null && dayDataList.size() > 0) {
                        fiveDayData.addAll(dayDataList);
                        for (int itemIndex = 0; itemIndex < dayDataList.size(); itemIndex++) {
                            PbTrendRecord trendRecord = dayDataList.get(itemIndex);
                            if (trendRecord.now != 0) {
                                nMaxV = Math.max(trendRecord.now, nMaxV);
                                nMinV = Math.min(trendRecord.now, nMinV);
                            }
                            if ((trendRecord.average != 0) && (trendRecord.average * 5 > stockRecord.HQRecord.nLastPrice) && (trendRecord.average < stockRecord.HQRecord.nLastPrice * 5)) {
                                nMaxV = Math.max(trendRecord.average, nMaxV);
                                nMinV = Math.min(trendRecord.average, nMinV);
                            }

                            if (trendRecord.average == 0) {
                                if (itemIndex == 0) {
                                    trendRecord.average = basePrice;
                                } else {
                                    trendRecord.average = dayDataList.get(itemIndex - 1).average;
                                }
                            }
                        }
                    } else if (dayDataList != null) {
                        for (int i = 0; i < l_totalMinutes; i++) {
                            PbTrendRecord item = new PbTrendRecord();
                            fiveDayData.add(item);
                        }
                    }
                }
            } else {
                // Single-day mode scans trendData in place and leaves fiveDayData as it was.
                for (int i = 0; i < mDataNum; i++) {
                    PbTrendRecord trendRecord = trendData.get(i);

                    if (trendRecord.now != 0) {
                        nMaxV = Math.max(trendRecord.now, nMaxV);
                        nMinV = Math.min(trendRecord.now, nMinV);
                    }
                    // 均价偏离最新价过大时不参与最高价、最低价的计算
                    if ((trendRecord.average != 0) && (trendRecord.average * 5 > stockRecord.HQRecord.nLastPrice) && (trendRecord.average < stockRecord.HQRecord.nLastPrice * 5)) {
                        nMaxV = Math.max(trendRecord.average, nMaxV);
                        nMinV = Math.min(trendRecord.average, nMinV);
                    }

                    if (trendRecord.average == 0) {
                        if (i == 0) {
                            trendRecord.average = basePrice;
                        } else {
                            trendRecord.average = trendData.get(i - 1).average;
                        }
                    }
                }
            }

            // Turns the extremes into absolute distances from basePrice. Example: basePrice 10000,
            // high 10300 and low 9900 give 300 and 100, so iMaxPrice becomes 300. An extreme that
            // is still 0 stays 0 and does not count.
            if (nMaxV > 0) {
                nMaxV = nMaxV - basePrice;
                if (nMaxV < 0) {
                    nMaxV = -nMaxV;
                }
            }

            if (nMinV > 0) {
                nMinV = basePrice - nMinV;
                if (nMinV < 0) {
                    nMinV = -nMinV;
                }
            }

            int iMaxPrice = Math.max(nMinV, nMaxV);
            // 如果找不到最高价和最低价，则给一个最小的数量级
            if (iMaxPrice == 0) {
                // Fallback range of four units at the level picked by PriceDecimal, for example 4
                // * 100 = 400 when PriceDecimal is 2. A PriceDecimal outside 0 to 4 leaves the
                // range at 0, and the floor of 2 below then applies.
                int priceLevel[] = {10000, 1000, 100, 10, 1};
                if (stockRecord.PriceDecimal >= 0 && stockRecord.PriceDecimal < priceLevel.length) {
                    iMaxPrice = 4 * priceLevel[stockRecord.PriceDecimal];
                }
            }
            // A range of at least 2 keeps the divisor below non-zero and makes mPriceOffset at
            // least 1 (2 / 2.0 + 0.5 = 1.5, truncated to 1).
            if (iMaxPrice < 2) {
                iMaxPrice = 2;
            }
            if (iMaxPrice > 0) {
                // Pixels per price unit, chosen so that the largest deviation just reaches the top
                // or bottom of the pane. Continuing the example: (375 - 191) / 300 ≈ 0.613.
                mYScales = (mTlineBottomY - mTlineMidY) / (double) iMaxPrice;
            }

            // Half the range, rounded, so two grid steps cover the whole deviation: a range of 300
            // gives 150, and 301 gives 151.
            mPriceOffset = (int) (iMaxPrice / 2.0 + 0.5);

            // The comparison scale is built only when the comparison line will be drawn. Otherwise
            // mYScales_Stock and mPriceOffset_Stock keep their earlier values.
            if (!drawStockTrend || compareRecord == null || compareRecord.HQRecord == null) {
                return;
            }

            if (compareRecord == null || compareRecord.HQRecord == null) {
                return;
            }
            // The comparison instrument is measured from its own getnLastClose rather than from
            // basePrice, and its quote high and low seed the range.
            nMaxV = 0;
            if (compareRecord.HQRecord.nHighPrice != 0) {
                nMaxV = compareRecord.HQRecord.nHighPrice;
            } else {
                nMaxV = compareRecord.HQRecord.getnLastClose();
            }
            nMinV = 0;
            if (compareRecord.HQRecord.nLowPrice != 0) {
                nMinV = compareRecord.HQRecord.nLowPrice;
            } else {
                nMinV = compareRecord.HQRecord.getnLastClose();
            }

            // Outside multi-day mode, the shared comparison day list is cleared and given the
            // single-day comparison list as its only entry, so drawTrendLine's comparison loop
            // sees exactly one day.
            if (!drawByDays) {
                stockFiveDayLists.clear();
                stockFiveDayLists.add(stockTrendData);
            }

            int listSize = stockFiveDayLists.size();
            for (int j = 0; j < listSize; j++) {
                ArrayList<PbTrendRecord> list = stockFiveDayLists.get(j);
                if (list == null || list.size() <= 0) {
                    continue;
                }
                for (int i = 0; i < list.size(); i++) {
                    PbTrendRecord trendRecord = list.get(i);

                    if (trendRecord.now != 0) {
                        nMaxV = Math.max(trendRecord.now, nMaxV);
                        nMinV = Math.min(trendRecord.now, nMinV);
                    }
                }
            }

            if (nMaxV > 0) {
                nMaxV = nMaxV - compareRecord.HQRecord.getnLastClose();
                if (nMaxV < 0) {
                    nMaxV = -nMaxV;
                }
            }

            if (nMinV > 0) {
                nMinV = compareRecord.HQRecord.getnLastClose() - nMinV;
                if (nMinV < 0) {
                    nMinV = -nMinV;
                }
            }

            iMaxPrice = Math.max(nMinV, nMaxV);
            // 如果找不到最高价和最低价，则给一个最小的数量级
            if (iMaxPrice == 0) {
                int priceLevel[] = {10000, 1000, 100, 10, 1};
                if (compareRecord.PriceDecimal >= 0 && compareRecord.PriceDecimal < priceLevel.length) {
                    iMaxPrice = 4 * priceLevel[compareRecord.PriceDecimal];
                }
            }
            if (iMaxPrice < 2) {
                iMaxPrice = 2;
            }
            // Same scaling rules as the main instrument, which gives the comparison line its own
            // vertical scale around the same middle line.
            if (iMaxPrice > 0) {
                mYScales_Stock = (mTlineBottomY - mTlineMidY) / (double) iMaxPrice;
            }

            mPriceOffset_Stock = (int) (iMaxPrice / 2.0 + 0.5);
        }
    }

    /**
     * Stores the instrument and comparison records, recomputes the session length and basePrice,
     * and requests a redraw. Geometry is not recomputed here, so callers need updateAllView (or a
     * layout change) before the new totalMinutes and price range are used.
     */
    public void updateData(PbStockRecord stock, PbStockRecord compare) {
        this.stockRecord = stock;
        this.compareRecord = compare;

        if (this.stockRecord != null) {
            this.totalMinutes = 0;
            // Sums the minutes of each trading session; the +1 below gives the closing minute its
            // own slot. Example: sessions 09:30–11:30 and 13:00–15:00 give 120 + 120, so
            // totalMinutes becomes 241.
            for (int i = 0; i < this.stockRecord.TradeFields; i++) {
                int g_totalMinutes = PbSTD.getMinutes(this.stockRecord.Start[i], this.stockRecord.End[i]);
                this.totalMinutes += g_totalMinutes;
            }
        }
        if (totalMinutes <= 0)// 没有交易时段时使用默认分钟数
        {
            totalMinutes = 241;
        } else {
            totalMinutes++;
        }
        this.basePrice = PbViewTools.getCustomZDPrice(stockRecord);
        invalidate();
    }

    /**
     * Entry point after data changes: recomputes layout and scales from the current lists, then
     * redraws.
     */
    public void updateAllView() {
        computeLayout();
        invalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    private void drawTrend(Canvas canvas) {
        updateTrend(canvas);
    }

    /**
     * mClientRect takes the view's own size, and computeLayout runs, only when the bounds change.
     * A relayout at the same size keeps the previous scales.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mClientRect.set(0, 0, right - left, bottom - top);
            computeLayout();
        }
    }

    /**
     * With caching on, the chart is drawn once into an ARGB_8888 bitmap the size of mClientRect,
     * and that bitmap is copied on every later frame. New data is therefore not shown until
     * caching is turned off with saveCanvas(false).
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 开启缓存时复用已绘制的bitmap
        if (saveCanvasEnabled) {
            if (!bitmapCached) {
                if (cacheBitmap != null) {
                    // The previous bitmap is recycled before a new one is created in its place.
                    cacheBitmap.recycle();
                }
                cacheBitmap = Bitmap.createBitmap(mClientRect.width(), mClientRect.height(), Bitmap.Config.ARGB_8888);
                Canvas newCanvas = new Canvas();
                newCanvas.setBitmap(cacheBitmap);
                drawTrend(newCanvas);

                // 标记缓存已生成
                bitmapCached = true;
                PbLog.d("PbLineTrade", " *BITMAP* create save bitmap");
            }

            // 复用bitmap
            canvas.drawBitmap(cacheBitmap, 0, 0, null);

            PbLog.d("PbLineTrade", "  *BITMAP* use save bitmap");
        } else {
            drawTrend(canvas);
        }
    }

    /**
     * 是否开启bitmap重用
     */
    public void saveCanvas(boolean enable) {
        // Turning caching off clears the cached flag and recycles the bitmap, so the next onDraw
        // paints directly. Turning it on takes effect at the next onDraw.
        saveCanvasEnabled = enable;
        if (!saveCanvasEnabled) {
            bitmapCached = false;
            if (cacheBitmap != null) {
                cacheBitmap.recycle();
                cacheBitmap = null;
            }
        }
    }

    /**
     * 更新分时线显示
     */
    public void updateTrend(Canvas mCanvas) {
        // The draw order sets what lies on top: the history band covers the price line, volume and
        // open interest fill the lower pane, and then the crosshair, holding lines, order lines
        // and the tip box are painted over everything. Nothing is drawn without a stockRecord.
        if (stockRecord == null) {
            return;
        }

        // 分时走势
        drawBackground(mCanvas); //底
        drawTrendLine(mCanvas);//线
        drawHistoryBand(mCanvas);
        drawVolume(mCanvas);//量
        // Open interest is drawn only for the market kinds tested here; other instruments show
        // volume alone in the lower pane.
        if (PbDataTools.isStockQiQuan(stockRecord.MarketID)
                || PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockCash_QH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            drawCCL(mCanvas);// 持仓量
        }
        drawRule(mCanvas);

        drawHoldingLine(mCanvas);
        drawEntrustLine(mCanvas);
        drawDoubleClickTip(mCanvas);
    }

    /**
     * Shades every day slot except the last with a translucent band and labels both sides of the
     * split. It runs whenever drawByDays is set and more than one day is loaded, without checking
     * forTrade or fiveTrend.
     */
    private void drawHistoryBand(Canvas mCanvas) {
        // 大于一天的分时才需要绘制历史
        if (drawByDays && fiveDayLists.size() > 1) {
            if (historyColor == 0) {
                historyColor = context.getResources().getColor(R.color.pb_color16);
            }
            mainPaint.setColor(historyColor);
            mainPaint.setAlpha(50);
            mainPaint.setStyle(Paint.Style.FILL);

            // The integer division happens before the multiplication. Example: 1068 px of chart
            // and three days give (1068 / 3) * 2 = 712 px of band.
            float historyWidth = (float) ((mLineRight - mLineLeft) / fiveDayLists.size()) * (fiveDayLists.size() - 1);

            if (historyRect == null) {
                historyRect = new Rect();
            }

            int splitX = (int) (mLineLeft + historyWidth);
            historyRect.set(mLineLeft, mTlineTopY, splitX, mTechBottomY);
            mCanvas.drawRect(historyRect, mainPaint);

            if (labelRect == null) {
                labelRect = new Rect();
            }

            mainPaint.setColor(historyColor);
            mainPaint.setAlpha(60);
            // Two 80 px label boxes, 50 px tall and resting on the price pane's bottom line, sit
            // to the left and right of splitX. labelRect is reused for both.
            labelRect.set(splitX - 80, mTlineBottomY - 50, splitX, mTlineBottomY);
            mCanvas.drawRect(labelRect, mainPaint);

            // 绘制文字：历史
            mainPaint.setColor(Color.GRAY);
            mainPaint.setStrokeWidth(0);
            mainPaint.setTextSize(PbViewTools.dip2px(context, 12));
            PbViewTools.DrawText(mCanvas, "历史", labelRect.left, labelRect.right, labelRect.top, labelRect.bottom, mainPaint);

            mainPaint.setColor(historyColor);
            mainPaint.setAlpha(60);
            labelRect.set(splitX, labelRect.top, splitX + 80, labelRect.bottom);
            mCanvas.drawRect(labelRect, mainPaint);

            // 绘制文字：当日
            mainPaint.setColor(Color.GRAY);
            PbViewTools.DrawText(mCanvas, "当日", labelRect.left, labelRect.right, labelRect.top, labelRect.bottom, mainPaint);
        }
    }

    /**
     * Draws a centred hint box 118 dp wide and 20 dp tall, 5 dp below the price pane top. It
     * appears only on trade screens that were not opened from the detail page.
     */
    protected void drawDoubleClickTip(Canvas mCanvas) {
        if (!forTrade || fromDetailPage) {
            return;
        }

        float gridPlotWidth = plotRight - plotLeft;

        float indicatorWidth = PbViewTools.dip2px(context, 118);
        float indicatorHeight = PbViewTools.dip2px(context, 20);
        float padding = PbViewTools.dip2px(context, 5);
        float left = plotLeft + (float) ((gridPlotWidth - indicatorWidth) / 2.0);
        float top = mTlineTopY + padding;
        float right = left + indicatorWidth;
        float bottom = top + indicatorHeight;

        mainPaint.setStrokeWidth(2);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_8_17"));
        mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        tipRect.set(left, top, right, bottom);
        mCanvas.drawRect(tipRect, mainPaint);

        mainPaint.setStrokeWidth(0);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_14"));
        mainPaint.setTextSize(PbViewTools.dip2px(context, 12));
        String tip = "双击走势进入K线";
        // The horizontal padding centres the measured text inside the box; DrawText also gets 8 dp
        // insets at top and bottom.
        int hPadding = (int) ((indicatorWidth - (int) mainPaint.measureText(tip)) / 2);
        PbViewTools.DrawText(mCanvas, tip, (int) left + hPadding, (int) right - hPadding, (int) top + PbViewTools.dip2px(context, 8), (int) bottom - PbViewTools.dip2px(context, 8), mainPaint);
    }

    /**
     * Draws the long-press crosshair: vertical lines through both panes at the selected record, a
     * horizontal line at crossY, a price box at the left edge, a change box at the right edge, and
     * a date-time box in the label strip. Example: mLineLeft 6, mXScales 4.43 and m_iIndex 100 put
     * the vertical line at x = 6 + 1 + 443 = 450.
     */
    protected void drawRule(Canvas mCanvas) {
        if (trendData.size() <= 0) {
            return;
        }
        if (mPopinfoFlag) {
            int iRuleX = (int) (mLineLeft + 1 + mXScales * m_iIndex);

            PbTrendRecord trendRecord = getCurrentPopInfoItem();
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_19"));
            linePaint.setStrokeWidth(1);
            // One Path collects every segment, so each drawPath call also repaints the earlier
            // segments with the same paint.
            Path path = new Path();
            path.moveTo(iRuleX, mTlineTopY);
            path.lineTo(iRuleX, mTlineBottomY);
            mCanvas.drawPath(path, linePaint);
            path.moveTo(iRuleX, mTechTopY);
            path.lineTo(iRuleX, mTechBottomY);
            mCanvas.drawPath(path, linePaint);
            // 绘制分价线
            path.moveTo(mLineLeft, crossY);
            path.lineTo(mLineRight, crossY);
            mCanvas.drawPath(path, linePaint);

            mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mainPaint.setTextSize(textSize);

            mainPaint.setTextAlign(Paint.Align.CENTER);
            // Placeholder text shown when no record is selected.
            String priceStr = "----";
            // The three branches differ in the list they index and in how they build the change
            // text. Each branch returns early when m_iIndex is past its list, after the crosshair
            // lines have already been drawn.
            if (fiveTrend) {
                if (m_iIndex >= fiveDayData.size()) {
                    return;
                }

                if (trendRecord != null) {
                    priceStr = PbViewTools.getStringByPrice(trendRecord.now, this.stockRecord.HQRecord.nLastPrice, this.stockRecord.PriceDecimal, this.stockRecord.PriceRate);
                }

                int wid = (int) mainPaint.measureText(priceStr) + 10;

                int priceHeight = fontHeight + 10;

                RectF pRc = new RectF();
                // The price box is centred on crossY and shifted to stay inside the price pane: if
                // it would cross the top it starts at mTlineTopY, and if it would cross the bottom
                // it ends at mTlineBottomY.
                pRc.set(mLineLeft, crossY - priceHeight / 2, mLineLeft + wid, crossY + priceHeight / 2);
                if (crossY - priceHeight / 2 < mTlineTopY) {
                    pRc.offsetTo(mLineLeft, mTlineTopY);
                } else if (crossY + priceHeight / 2 > mTlineBottomY) {
                    pRc.offsetTo(mLineLeft, mTlineBottomY - priceHeight);
                }
                mainPaint.setColor(popupBgColor);
                mCanvas.drawRect(pRc, mainPaint);
                mainPaint.setColor(popupTextColor);
                PbViewTools.DrawText(mCanvas, priceStr, (int) pRc.left, (int) pRc.right, (int) pRc.top, (int) pRc.bottom, mainPaint);

                // The change is measured from getLastBasePrice rather than basePrice, and a
                // leading plus sign is added for gains.
                int value = PbDataTools.getLastBasePrice(stockRecord);
                String zdfStr = PbViewTools.getZDF(trendRecord.now - value, value, 1, true, true);
                zdfStr = (trendRecord.now - value > 0 ? "+" : "") + zdfStr;
                wid = (int) mainPaint.measureText(zdfStr) + 10;

                pRc.set(mLineRight - wid, crossY - priceHeight / 2, mLineRight, crossY + priceHeight / 2);

                if (crossY - priceHeight / 2 < mTlineTopY) {
                    pRc.offsetTo(mLineRight - wid, mTlineTopY);
                } else if (crossY - priceHeight / 2 > mTlineBottomY) {
                    pRc.offsetTo(mLineRight - wid, mTlineBottomY - priceHeight);
                }

                mainPaint.setColor(popupBgColor);
                mCanvas.drawRect(pRc, mainPaint);
                mainPaint.setColor(popupTextColor);
                PbViewTools.DrawText(mCanvas, zdfStr, (int) pRc.left, (int) pRc.right, (int) pRc.top, (int) pRc.bottom, mainPaint);

                // The sample text only sets the box width for a four-digit date, a space and
                // hh:mm. The box is centred on the crosshair and pushed inside the chart near
                // either edge.
                wid = (int) mainPaint.measureText("0101 00:23") + 10;
                int iDistance = wid / 2;
                pRc.set(iRuleX - iDistance, mTlineBottomY + 1, iRuleX + iDistance, mTechTopY - 1);
                if ((iRuleX - wid) < mLineLeft) {
                    pRc.offsetTo(mLineLeft, mTlineBottomY + 1);
                } else if ((iRuleX + wid) > mLineRight) {
                    pRc.offsetTo(mLineRight - wid, mTlineBottomY + 1);
                }

                mainPaint.setColor(popupBgColor);
                mCanvas.drawRect(pRc, mainPaint);
                String dataStr = PbSTD.getDateSringyyyymmdd(fiveDayData.get(m_iIndex).date);
                // Keeps the last four characters of the yyyymmdd string, which are the month and
                // day.
                dataStr = dataStr.length() >= 4 ? dataStr.substring(dataStr.length() - 4, dataStr.length()) : dataStr;
                String timeStr = PbSTD.getTimeSringhhmm(fiveDayData.get(m_iIndex).time);
                mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_5"));
                PbViewTools.DrawText(mCanvas, dataStr + " " + timeStr, (int) pRc.left, (int) pRc.right, (int) pRc.top, (int) pRc.bottom, mainPaint);

            } else {
                if (!forTrade && drawByDays) {
                    if (m_iIndex >= fiveDayData.size()) {
                        return;
                    }

                    if (trendRecord != null) {
                        priceStr = PbViewTools.getStringByPrice(trendRecord.now, this.stockRecord.HQRecord.nLastPrice, this.stockRecord.PriceDecimal, this.stockRecord.PriceRate);
                    }

                    int wid = (int) mainPaint.measureText(priceStr) + 10;

                    int priceHeight = fontHeight + 10;

                    RectF pRc = new RectF();
                    pRc.set(mLineLeft, crossY - priceHeight / 2, mLineLeft + wid, crossY + priceHeight / 2);
                    if (crossY - priceHeight / 2 < mTlineTopY) {
                        pRc.offsetTo(mLineLeft, mTlineTopY);
                    } else if (crossY + priceHeight / 2 > mTlineBottomY) {
                        pRc.offsetTo(mLineLeft, mTlineBottomY - priceHeight);
                    }
                    mainPaint.setColor(popupBgColor);
                    mCanvas.drawRect(pRc, mainPaint);
                    mainPaint.setColor(popupTextColor);
                    PbViewTools.DrawText(mCanvas, priceStr, (int) pRc.left, (int) pRc.right, (int) pRc.top, (int) pRc.bottom, mainPaint);
                    if (trendRecord != null) {
                        // In multi-day mode the change is taken from basePrice, the last price is
                        // passed to getZDF, and no plus sign is added here.
                        String zdfStr = PbViewTools.getZDF(trendRecord.now - basePrice, basePrice, stockRecord.HQRecord.getnLastPrice(), true, true);
                        wid = (int) mainPaint.measureText(zdfStr) + 10;

                        pRc.set(mLineRight - wid, crossY - priceHeight / 2, mLineRight, crossY + priceHeight / 2);

                        if (crossY - priceHeight / 2 < mTlineTopY) {
                            pRc.offsetTo(mLineRight - wid, mTlineTopY);
                        } else if (crossY - priceHeight / 2 > mTlineBottomY) {
                            pRc.offsetTo(mLineRight - wid, mTlineBottomY - priceHeight);
                        }

                        mainPaint.setColor(popupBgColor);
                        mCanvas.drawRect(pRc, mainPaint);
                        mainPaint.setColor(popupTextColor);
                        PbViewTools.DrawText(mCanvas, zdfStr, (int) pRc.left, (int) pRc.right, (int) pRc.top, (int) pRc.bottom, mainPaint);
                    }

                    wid = (int) mainPaint.measureText("0101 00:23") + 10;
                    int iDistance = wid / 2;
                    pRc.set(iRuleX - iDistance, mTlineBottomY + 1, iRuleX + iDistance, mTechTopY - 1);
                    if ((iRuleX - wid) < mLineLeft) {
                        pRc.offsetTo(mLineLeft, mTlineBottomY + 1);
                    } else if ((iRuleX + wid) > mLineRight) {
                        pRc.offsetTo(mLineRight - wid, mTlineBottomY + 1);
                    }

                    mainPaint.setColor(popupBgColor);
                    mCanvas.drawRect(pRc, mainPaint);
                    String dataStr = PbSTD.getDateSringyyyymmdd(fiveDayData.get(m_iIndex).date);
                    dataStr = dataStr.length() >= 4 ? dataStr.substring(dataStr.length() - 4, dataStr.length()) : dataStr;
                    String timeStr = PbSTD.getTimeSringhhmm(fiveDayData.get(m_iIndex).time);
                    mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_5"));
                    PbViewTools.DrawText(mCanvas, dataStr + " " + timeStr, (int) pRc.left, (int) pRc.right, (int) pRc.top, (int) pRc.bottom, mainPaint);
                } else {
                    // The single-day branch reads trendData. Here the edge test for the date box
                    // uses half its width, which matches the centred box.
                    if (m_iIndex >= trendData.size()) {
                        return;
                    }

                    if (trendRecord != null) {
                        priceStr = PbViewTools.getStringByPrice(trendRecord.now, this.stockRecord.HQRecord.nLastPrice, this.stockRecord.PriceDecimal, this.stockRecord.PriceRate);
                    }
                    int wid = (int) mainPaint.measureText(priceStr) + 10;
                    int priceHeight = fontHeight + 10;

                    RectF pRc = new RectF();
                    pRc.set(mLineLeft, crossY - priceHeight / 2, mLineLeft + wid, crossY + priceHeight / 2);
                    if (crossY - priceHeight / 2 < mTlineTopY) {
                        pRc.offsetTo(mLineLeft, mTlineTopY);
                    } else if (crossY + priceHeight / 2 > mTlineBottomY) {
                        pRc.offsetTo(mLineLeft, mTlineBottomY - priceHeight);
                    }
                    mainPaint.setColor(popupBgColor);
                    mCanvas.drawRect(pRc, mainPaint);
                    mainPaint.setColor(popupTextColor);
                    PbViewTools.DrawText(mCanvas, priceStr, (int) pRc.left, (int) pRc.right, (int) pRc.top, (int) pRc.bottom, mainPaint);
                    if (trendRecord != null) {
                        int value = PbDataTools.getLastBasePrice(stockRecord);
                        String zdfStr = PbViewTools.getZDF(trendRecord.now - value, value, 1, true, true);
                        zdfStr = (trendRecord.now - value > 0 ? "+" : "") + zdfStr;
                        wid = (int) mainPaint.measureText(zdfStr) + 10;

                        pRc.set(mLineRight - wid, crossY - priceHeight / 2, mLineRight, crossY + priceHeight / 2);

                        if (crossY - priceHeight / 2 < mTlineTopY) {
                            pRc.offsetTo(mLineRight - wid, mTlineTopY);
                        } else if (crossY + priceHeight / 2 > mTlineBottomY) {
                            pRc.offsetTo(mLineRight - wid, mTlineBottomY - priceHeight);
                        }

                        mainPaint.setColor(popupBgColor);
                        mCanvas.drawRect(pRc, mainPaint);
                        mainPaint.setColor(popupTextColor);
                        PbViewTools.DrawText(mCanvas, zdfStr, (int) pRc.left, (int) pRc.right, (int) pRc.top, (int) pRc.bottom, mainPaint);
                    }

                    wid = (int) mainPaint.measureText("0101 00:23") + 10;
                    int iDistance = wid / 2;
                    pRc.set(iRuleX - iDistance, mTlineBottomY + 1, iRuleX + iDistance, mTechTopY - 1);
                    if ((iRuleX + wid / 2) > mLineRight) {
                        pRc.offsetTo(mLineRight - wid, mTlineBottomY + 1);
                    } else if ((iRuleX - wid / 2) < mLineLeft) {
                        pRc.offsetTo(mLineLeft, mTlineBottomY + 1);
                    }

                    mainPaint.setColor(popupBgColor);
                    mCanvas.drawRect(pRc, mainPaint);
                    String dataStr = PbSTD.getDateSringyyyymmdd(trendData.get(m_iIndex).date);
                    dataStr = dataStr.length() >= 4 ? dataStr.substring(dataStr.length() - 4, dataStr.length()) : dataStr;
                    String timeStr = PbSTD.getTimeSringhhmm(trendData.get(m_iIndex).time);
                    mainPaint.setColor(popupTextColor);
                    PbViewTools.DrawText(mCanvas, dataStr + " " + timeStr, (int) pRc.left, (int) pRc.right, (int) pRc.top, (int) pRc.bottom, mainPaint);
                }
            }
        }
    }

    /**
     * Reads the MySettingConfig flag PREF_KEY_IS_DRAW_LINE_TRADE_SHOW and treats a missing value
     * as true.
     */
    private boolean isDrawLineTradeShow() {
        boolean isDrawLineTradeShow = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_DRAW_LINE_TRADE_SHOW", true);
        return isDrawLineTradeShow;
    }

    /**
     * Maps a displayed price string to a y position. The string is scaled by PriceRate into raw
     * units, and each mPriceOffset of distance from basePrice is one mLineSpace band. Example:
     * basePrice 10000, PriceRate 100, mPriceOffset 150, mLineSpace 92.5 and mTlineMidY 191 map
     * "101.50" to 191 - 92.5 = 98 after truncation. Results are clamped to the price pane.
     */
    private int priceToY(String price) {
        double tmpPrice = PbSTD.StringToDouble(price);
        int pricePx = (int) (mTlineMidY - (tmpPrice * this.stockRecord.PriceRate - basePrice) * mLineSpace / mPriceOffset);
        pricePx = Math.min(Math.max(pricePx, mTlineTopY), mTlineBottomY);
        return pricePx;
    }

    /**
     * Inverse of priceToY, except that the result stays in raw units and is not divided by
     * PriceRate. Continuing the example, y = 98 gives (191 - 98) * 150 / 92.5 + 10000 ≈ 10150.8.
     * The y value is clamped to the pane first, so the result lies within about two grid steps of
     * basePrice.
     */
    public float getTradeLinePrice(float y) {
        // 将Y坐标限制在分时区域内后换算成价格
        y = Math.min(Math.max(y, mTlineTopY), mTlineBottomY);
        float cachePrice = (float) ((mTlineMidY - y) * mPriceOffset / mLineSpace + basePrice);
        return cachePrice;
    }

    /**
     * Draws a dashed line at each matching position's average price, with a label showing quantity
     * and floating profit or loss. Data comes from the trade account of the first online cid for
     * this market's login type, and positions must match the instrument's trade code and market.
     * Nothing is drawn while the crosshair is shown, when the preference is off, when no position
     * matches, or when no step-dealt record supplies the MSSL value.
     */
    protected void drawHoldingLine(Canvas mCanvas) {
        // Both preferences default to true. QQ_Contract_Filter drops positions whose quantity is
        // 0.
        boolean buyLineShowFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_HOLDING_LINE_SHOW", true);
        boolean isQQFilter = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "QQ_Contract_Filter", true);
        String valueStr = "";
        if (!supportHoldingLine()) {
            return;
        }
        if (buyLineShowFlag && !isPopInfoShown()) {
            PbStockRecord stockRecord = getStockRecord();
            if (stockRecord == null) {
                return;
            }

            String tradeLoginType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
            ArrayList<Integer> onlineCidArray = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(tradeLoginType);
            if (onlineCidArray == null || onlineCidArray.isEmpty()) {
                return;
            }
            int cid = onlineCidArray.get(0);
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);

            // Positions arrive as a JSON object whose "data" array holds one object per position,
            // keyed by numeric field strings.
            JSONObject holdStockInfo = tradeData.GetHoldStock();
            if (holdStockInfo == null) {
                return;
            }

            JSONArray holdList = (JSONArray) (holdStockInfo.get("data"));
            if (holdList == null) {
                return;
            }

            short currentHQMarket = stockRecord.MarketID;
            String currentHQCode = stockRecord.ContractID;
            String currentTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentHQMarket, stockRecord.GroupFlag);
            String currentTradeCode = tradeData.GetTradeCodeFromHQCode(currentHQCode, currentHQMarket);

            ArrayList<PbFutureOption> holdOptions = new ArrayList<PbFutureOption>();
            boolean isStockQHQiQuan = PbDataTools.isStockQHQiQuan(currentHQMarket, stockRecord.GroupFlag);
            boolean needDisplay = false;
            for (int i = 0; i < holdList.size(); i++) {
                PbFutureOption option = new PbFutureOption();
                JSONObject holdInfo = (JSONObject) (holdList.get(i));
                String tradeCode = holdInfo.getAsString("63");// 交易代码
                String tradeMarket = holdInfo.getAsString("54");
                // 如果持仓与当前分时合约不同，则跳过
                if (!tradeCode.equalsIgnoreCase(currentTradeCode) || !tradeMarket.equalsIgnoreCase(currentTradeMarket)) {
                    continue;
                }
                option.setTradeCode(tradeCode);
                option.setTradeMarket(tradeMarket);
                option.setHqMarket(currentHQMarket);
                option.setHqCode(currentHQCode);
                option.setGroupFlag(stockRecord.GroupFlag);
                option.setQHQQ(isStockQHQiQuan);
                boolean mmbz = (PbSTD.StringToValue(holdInfo.getAsString("112"))) == 0;// 买卖标志，0表示买
                option.setMMBZ(mmbz);
                // BeiDui is true only when field 125 is exactly "1". It picks the line colour
                // below for positions that are not buys.
                option.setBeiDui("1".equals(holdInfo.getAsString("125")));

                int tmpCcNum = (int) PbSTD.StringToValue(holdInfo.getAsString("135"));// 持仓数量
                int tmpKyNum = (int) PbSTD.StringToValue(holdInfo.getAsString("137"));// 可用
                // Quantities go through int and back to strings, so the zero filter below compares
                // against the exact text "0".
                option.setCcNum(PbSTD.IntToString(tmpCcNum));
                option.setKyNum(PbSTD.IntToString(tmpKyNum));

                if (TextUtils.equals(option.getCcNum(), "0") && isQQFilter) {
                    continue;
                }

                // The average price is kept as received for the profit calculation and also
                // formatted with one more decimal than the instrument uses, for example "%.3f"
                // when PriceDecimal is 2. A parse failure leaves the formatted text empty.
                String originalAveragePrice = holdInfo.getAsString("136");
                int priceDecimal = stockRecord.PriceDecimal;
                float averagePriceFlt;
                String averagePrice = "";
                try {
                    averagePriceFlt = PbSTD.StringToValue(originalAveragePrice);
                    String format = "%." + (priceDecimal + 1) + "f";
                    averagePrice = String.format(format, averagePriceFlt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                option.setAveragePrice(averagePrice);
                option.setOriginalAveragePrice(originalAveragePrice);
                // getJzFlagStr builds the text stored in jzStr, which starts the label drawn next
                // to the line.
                valueStr = PbContractDetailUtil.getJzFlagStr(mmbz, isStockQHQiQuan, tradeMarket, holdInfo, option);
                option.jzStr = valueStr;

                holdOptions.add(option);
                needDisplay = true;// 有一个或一个以上的持仓合约匹配就绘制持仓指示线
            }

            if (!needDisplay) {
                return;
            }

            // 已缓存的合约不是当前分时所在品种的合约时需要重新获取
            if (holdingOption != null) {
                // The cached option is dropped when the chart is on another trade code or market,
                // which forces a new lookup in the step-dealt list.
                if (!holdingOption.getTradeCode().toString().equalsIgnoreCase(currentTradeCode) || !holdingOption.getTradeMarket().toString().equalsIgnoreCase(currentTradeMarket)) {
                    holdingOption = null;
                }
            }
            if (holdingOption == null) {
                // Step-dealt records come from getCurrentTradeData() without a cid. The first
                // record matching code and market supplies field 244 as MSSL, and the search stops
                // there.
                JSONObject dealedStepInfo = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();// 分步已成交
                JSONArray dealedStepList = (JSONArray) (dealedStepInfo.get("data"));
                if (dealedStepList == null) {
                    return;
                }

                for (int i = 0; i < dealedStepList.size(); i++) {
                    JSONObject dealedInfo = (JSONObject) (dealedStepList.get(i));
                    String tradeMarket = dealedInfo.getAsString("54");
                    String tradeCode = dealedInfo.getAsString("63");
                    if (!tradeCode.equalsIgnoreCase(currentTradeCode) || !tradeMarket.equalsIgnoreCase(currentTradeMarket)) {
                        continue;
                    }
                    int mssl = PbSTD.StringToInt(dealedInfo.getAsString("244"));
                    holdingOption = new PbFutureOption();
                    holdingOption.setHqMarket(currentHQMarket);
                    holdingOption.setHqCode(currentHQCode);
                    holdingOption.setTradeMarket(currentTradeMarket);
                    holdingOption.setTradeCode(currentTradeCode);
                    holdingOption.setMSSL(mssl);
                    break;
                }
            }

            // 需要在分步已成交中获取合约乘数
            if (holdingOption == null) {
                return;
            }
            // Each position gets the cached MSSL and a floating result computed from the current
            // price string, formatted to two digits. An empty price string stops the whole method;
            // a non-numeric one is replaced by the last base price formatted for display.
            for (PbFutureOption option : holdOptions) {
                option.setMSSL(holdingOption.getMSSL());
                String lastPriceStr = PbViewTools.getStrPriceByFieldNo(5, stockRecord);
                if (lastPriceStr.equals(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE)) {
                    return;
                }
                if (!PbTradeDetailUtils.isNumeric(lastPriceStr)) {
                    // 非数字时用基准价替换进行展示
                    int lastClosePrice = PbDataTools.getLastBasePrice(stockRecord);
                    lastPriceStr = PbViewTools.getStringByPrice(lastClosePrice, lastClosePrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                }
                String flDYKStr = PbTradeDetailUtils.calFloatingGain(option.getMMBZ(),
                        lastPriceStr, option.getOriginalAveragePrice().toString(),
                        option.getMSSL(), option.getCcNum().toString());
                flDYKStr = PbTradeDetailUtils.formatWithDigits(flDYKStr, 2);
                option.setFDYK(flDYKStr);
            }

            // 开始绘制
            for (PbFutureOption holdInfo : holdOptions) {
                double yValue = PbSTD.StringToDouble(holdInfo.getOriginalAveragePrice().toString());
                // Same mapping as priceToY, then clamped to the pane, so an average price far from
                // basePrice is drawn on the top or bottom edge.
                int iY = (int) (mTlineMidY - (yValue * stockRecord.PriceRate - basePrice) * mLineSpace / mPriceOffset);

                if (iY >= mTlineBottomY) {
                    iY = mTlineBottomY;
                }
                if (iY <= mTlineTopY) {
                    iY = mTlineTopY;
                }
                if (iY >= mTlineTopY && iY <= mTlineBottomY) {
                    int lineColor;
                    // Colour by direction: buy positions first, then positions flagged BeiDui,
                    // then all others.
                    if (holdInfo.getMMBZ()) {
                        // 多头持仓
                        lineColor = PbThemeManager.getInstance().getColorById("c_5_22");
                    } else if (holdInfo.isBeiDui()) {
                        lineColor = PbThemeManager.getInstance().getColorById("c_1_7");
                    } else {
                        lineColor = PbThemeManager.getInstance().getColorById("c_5_21");
                    }
                    linePaint.setColor(lineColor);
                    linePaint.setStrokeWidth(2);
                    linePaint.setStyle(Paint.Style.STROKE);
                    Path path = new Path();
                    path.moveTo(mLineLeft, iY);
                    path.lineTo(mLineRight, iY);
                    int interat = 1;
                    // Dashes of 36 px on and 12 px off, with phase 1.
                    DashPathEffect dashPathEffect = new DashPathEffect(new float[]{36, 12}, interat);
                    linePaint.setPathEffect(dashPathEffect);
                    mCanvas.drawPath(path, linePaint);

                    mainPaint.setTextSize(getResources().getDimension(PbIndexDrawView.TJD_FONT_SIZE));
                    // The label is the prefix, the quantity and 张, followed by 盈 and the value for
                    // a non-negative result, or 亏 with the minus sign removed for a loss.
                    String msg = holdInfo.jzStr + holdInfo.getCcNum() + "张" + "   ";
                    int isProfit = PbSTD.StringToDouble(holdInfo.getFDYK().toString()) >= 0 ? 1 : 0;
                    String fdParam;
                    if (isProfit != 0) {
                        fdParam = "盈" + holdInfo.getFDYK();
                    } else {
                        fdParam = "亏" + holdInfo.getFDYK().toString().replace("-", "");
                    }
                    int wid = (int) mainPaint.measureText(msg + fdParam) + 10;
                    int fdYkWid = (int) mainPaint.measureText(fdParam);
                    int hid = (int) getResources().getDimension(PbIndexDrawView.TJD_FONT_SIZE) + 10;
                    // The label box sits just above the line, on the side chosen by
                    // bHoldLineShowOnRight. Near the top or bottom of the pane it is shifted so it
                    // stays inside.
                    if (bHoldLineShowOnRight) {
                        tipRect.set(mLineRight - 10 - wid, iY - hid, mLineRight - 10, iY);
                    } else {
                        tipRect.set(mLineLeft, iY - hid, mLineLeft + wid, iY);
                    }
                    if (iY < mTlineTopY + hid) {
                        tipRect.offsetTo(tipRect.left, (int) mTlineTopY);
                    } else if (iY > mTlineBottomY - hid) {
                        tipRect.offsetTo(tipRect.left, (int) (mTlineBottomY - hid));
                    }

                    mainPaint.setColor(lineColor);
                    mainPaint.setStyle(Paint.Style.STROKE);
                    mainPaint.setStrokeWidth(2);
                    mCanvas.drawRect(tipRect, mainPaint);
                    mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_20"));
                    mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    // The fill is inset by 2 px to leave the coloured border visible, and tipRect
                    // is then restored so the text uses the outer bounds.
                    tipRect.set(tipRect.left + 2, tipRect.top + 2, tipRect.right - 2, tipRect.bottom - 2);
                    mCanvas.drawRect(tipRect, mainPaint);

                    tipRect.set(tipRect.left - 2, tipRect.top - 2, tipRect.right + 2, tipRect.bottom + 2);

                    mainPaint.setStrokeWidth(0);
                    mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                    mainPaint.setTextSize(getResources().getDimension(PbIndexDrawView.TJD_FONT_SIZE));
                    // The description text fills the box up to the width of the profit text; the
                    // profit text gets its own span at the right and a colour chosen by its sign.
                    PbViewTools.DrawText(mCanvas, msg, (int) tipRect.left + 5, (int) tipRect.right - fdYkWid - 5, (int) tipRect.top,
                            (int) tipRect.bottom, mainPaint);
                    if (isProfit != 0) {
                        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_2"));
                    } else {
                        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_3"));
                    }
                    mainPaint.setTextSize(getResources().getDimension(PbIndexDrawView.TJD_FONT_SIZE));
                    PbViewTools.DrawText(mCanvas, fdParam, (int) tipRect.right - fdYkWid - 5, (int) tipRect.right, (int) tipRect.top,
                            (int) tipRect.bottom, mainPaint);
                }
            }
            mainPaint.setTextSize(textSize);
        }
    }

    private boolean isPopInfoShown() {
        // 如果长按下十字线在，则不绘制持仓指示线
        return mPopinfoFlag ? true : false;
    }

    protected PbStockRecord getStockRecord() {
        return stockRecord;
    }

    /**
     * Draws a solid line and a label for each working order of the current instrument. The order
     * list is GetDRWT_CD from getCurrentTradeData() with no cid, while the cid-specific tradeData
     * only converts the quote code into a trade code for matching.
     */
    private void drawEntrustLine(Canvas mCanvas) {
        boolean entrustLineShowFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_ENTRUST_LINE_SHOW", true);
        if (!supportEntrustLine()) {
            return;
        }
        if (entrustLineShowFlag && !isPopInfoShown()) {
            PbStockRecord stockRecord = getStockRecord();
            if (stockRecord == null) {
                return;
            }

            String tradeLoginType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);
            ArrayList<Integer> onlineCidArray = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(tradeLoginType);
            if (onlineCidArray == null || onlineCidArray.isEmpty()) {
                return;
            }
            int cid = onlineCidArray.get(0);
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);

            JSONArray entrustList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
            if (entrustList == null) {
                return;
            }

            short currentHQMarket = stockRecord.MarketID;
            String currentHQCode = stockRecord.ContractID;
            String currentTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentHQMarket, stockRecord.GroupFlag);
            String currentTradeCode = tradeData.GetTradeCodeFromHQCode(currentHQCode, currentHQMarket);

            boolean isZQ = PbDataTools.isStockZQ(currentHQMarket);

            for (int i = 0; i < entrustList.size(); i++) {
                JSONObject entrustInfo = (JSONObject) (entrustList.get(i));

                String tradeCode = entrustInfo.getAsString("63");// 交易代码
                String tradeMarket = entrustInfo.getAsString("54");

                // 如果委托与当前分时合约不同，则跳过
                if (!tradeCode.equalsIgnoreCase(currentTradeCode) || !tradeMarket.equalsIgnoreCase(currentTradeMarket)) {
                    continue;
                }

                // 绘制当前匹配合约
                boolean isBuy = (PbSTD.StringToValue(entrustInfo.getAsString("112"))) == 0;// 买卖标志，0表示买
                String buySellStr;
                // Bond markets get a plain 买 or 卖; other markets use getTradeDirection.
                if (isZQ) {
                    buySellStr = isBuy ? "买" : "卖";
                } else {
                    buySellStr = PbTradeDetailUtils.getTradeDirection(entrustInfo);
                }
                float price;
                String priceStr = entrustInfo.getAsString("129");// 委托价格
                // A price that fails to parse falls back to 0. With a positive basePrice that maps
                // below the pane and is clamped to its bottom edge.
                try {
                    price = PbSTD.StringToValue(priceStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    price = 0;
                }
                String originalPriceType = entrustInfo.getAsString("40");// 委托价格类型

                // For price type "1" (the market-order case), the label gets a 市价 prefix and the
                // line is drawn at quote field 70 for buys and field 71 for sells instead of at
                // the order price.
                if (String.valueOf('1').equalsIgnoreCase(originalPriceType)) {
                    // 市价
                    buySellStr = "市价 " + buySellStr;
                    if (isBuy) {
                        price = PbViewTools.getPriceByFieldNo(70, stockRecord);
                    } else {
                        price = PbViewTools.getPriceByFieldNo(71, stockRecord);
                    }
                }

                int entrustNum = PbSTD.StringToInt(entrustInfo.getAsString("130"));
                String value = buySellStr + entrustNum + "张";

                // 按基准价换算纵坐标
                int iY = (int) (mTlineMidY - (price * this.stockRecord.PriceRate - basePrice) * mLineSpace / mPriceOffset);

                if (iY >= mTlineBottomY) {
                    iY = mTlineBottomY;
                }
                if (iY <= mTlineTopY) {
                    iY = mTlineTopY;
                }
                if (iY >= mTlineTopY && iY <= mTlineBottomY) {
                    int lineColor = PbThemeManager.getInstance().getColorById("c_5_30");
                    linePaint.setColor(lineColor);
                    linePaint.setStrokeWidth(2);
                    mCanvas.drawLine(mLineLeft, iY, mLineRight, iY, linePaint);

                    mainPaint.setTextSize(getResources().getDimension(PbIndexDrawView.TJD_FONT_SIZE));
                    int wid = (int) mainPaint.measureText(value) + 10;

                    // The label box is 40 px tall. paddingY centres the text's nominal height
                    // vertically, or is 0 if the font is taller than the box.
                    int paddingY = (40 - (int) getResources().getDimension(PbIndexDrawView.TJD_FONT_SIZE)) / 2;
                    if (paddingY < 0) {
                        paddingY = 0;
                    }

                    int hid = 40;

                    // Unlike the holding label, this box hangs below the line, from iY to iY + 40,
                    // and it is clamped inside the pane.
                    if (bHoldLineShowOnRight) {
                        tipRect.set(mLineRight - 10 - wid, iY, mLineRight - 10, iY + hid);
                    } else {
                        tipRect.set(mLineLeft, iY, mLineLeft + wid, iY + hid);
                    }

                    if (iY < mTlineTopY + hid) {
                        tipRect.offsetTo(tipRect.left, mTlineTopY);
                    } else if (iY > mTlineBottomY - hid) {
                        tipRect.offsetTo(tipRect.left, mTlineBottomY - hid);
                    }

                    mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_29"));
                    mainPaint.setStyle(Paint.Style.FILL);
                    mCanvas.drawRect(tipRect, mainPaint);
                    mainPaint.setStrokeWidth(0);
                    mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_4"));
                    mainPaint.setTextSize(getResources().getDimension(PbIndexDrawView.TJD_FONT_SIZE));
                    PbViewTools.DrawText(mCanvas, value, (int) tipRect.left + 5, (int) tipRect.right - 5, (int) tipRect.top + paddingY, (int) tipRect.bottom - paddingY, mainPaint);
                }
            }
            mainPaint.setTextSize(textSize);
        }
    }

    /**
     * Draws the price pane's bottom edge and the volume pane's top and bottom edges. It also
     * clears any path effect and shader left on mainPaint from earlier drawing.
     */
    protected void drawBackground(Canvas mCanvas) {
        mainPaint.setAntiAlias(true);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setStrokeWidth(2);
        mainPaint.setPathEffect(null);
        mainPaint.setShader(null);
        // 分时图的底下一条边
        mCanvas.drawLine(mLineLeft, mTlineBottomY, mLineRight, mTlineBottomY, mainPaint);
        // 技术指标的顶边
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
        mCanvas.drawLine(mLineLeft, mTechTopY, mLineRight, mTechTopY, mainPaint);
        mCanvas.drawLine(mLineLeft, mTechBottomY, mLineRight, mTechBottomY, mainPaint);

    }

    /**
     * Number of day slots in multi-day mode, at least 1, so width divisions and slot offsets never
     * use zero.
     */
    int getDayGroupCount() {
        int dayGroupCount = fiveDayLists.size();
        return Math.max(dayGroupCount, 1);
    }

    /**
     * 画分时线
     */
    protected void drawTrendLine(Canvas mCanvas) {
        // Draws, in order: day or session labels under the price pane, the price line with its
        // shaded area, the optional comparison line, the grid, the average line, and the side
        // price and percentage labels. Each mode computes its own starting x so that the loaded
        // days are right-aligned within the fixed slots.
        if (this.stockRecord == null) {
            PbLog.e(TAG, "mOptionData == null");
            return;
        }
        PbTrendRecord trendRecord = null;

        mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        int count = 0;
        if (fiveTrend) {
            count = fiveDayLists.size();
            int startX = mLineLeft;
            // Day i is labelled at slot 4 - i, so index 0 is the rightmost day. The label is the
            // last record's date without its first four characters. For an empty day the label
            // comes from fiveDayDates, and only when i < fiveDayDates.size() - 1.
            for (int i = 0; i < count; i++) {
                ArrayList<PbTrendRecord> fiveDayItem = fiveDayLists.get(i);
                mainPaint.setTextSize(textSize);
                mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));// 底部日期的颜色
                mainPaint.setStrokeWidth(1);
                mainPaint.setTextAlign(Paint.Align.CENTER);

                if (fiveDayItem != null && fiveDayItem.size() > 0) {
                    String date = PbSTD.IntToString(fiveDayItem.get(fiveDayItem.size() - 1).date);
                    // Strips the four-digit year from a yyyymmdd value and keeps the month and
                    // day.
                    date = date.length() > 4 ? date.substring(4) : date;
                    float wid = mainPaint.measureText(date);
                    float startPos = mLineLeft + (float) (totalMinutes * mXScales) * (4 - i) + 2;
                    PbViewTools.DrawText(mCanvas, date, (int) startPos, (int) (startPos + wid), mTlineBottomY, 0, mainPaint);
                } else if ((fiveDayItem != null) && (fiveDayDates != null) && (i < fiveDayDates.size() - 1)) {
                    String date = PbSTD.IntToString(fiveDayDates.get(i));
                    date = date.length() > 4 ? date.substring(4) : date;
                    float wid = mainPaint.measureText(date);
                    float startPos = mLineLeft + (float) (totalMinutes * mXScales) * (4 - i) + 2;
                    PbViewTools.DrawText(mCanvas, date, (int) startPos, (int) (startPos + wid), mTlineBottomY, 0, mainPaint);
                }
            }
        } else if (!forTrade && drawByDays) {
            count = fiveDayLists.size();
            int startX = mLineLeft;

            mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));// 底部日期的颜色
            mainPaint.setTextSize(textSize);
            mainPaint.setStrokeWidth(1);
            mainPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                // With a single day the date label loop stops at once, and session times are drawn
                // instead by drawDayLabels below.
                if (count <= 1) {
                    break;
                }

                ArrayList<PbTrendRecord> fiveDayItem = fiveDayLists.get(i);

                if (fiveDayItem != null && fiveDayItem.size() > 0) {
                    String date = PbSTD.IntToString(fiveDayItem.get(fiveDayItem.size() - 1).date);
                    date = date.length() > 4 ? date.substring(4) : date;
                    float wid = mainPaint.measureText(date);
                    // The slot for day i counts from the right. With three days, index 0 starts 2
                    // * totalMinutes * mXScales from the left edge, and index 2 starts at the left
                    // edge.
                    float startPos = mLineLeft + (float) (totalMinutes * mXScales) * (getDayGroupCount() - 1 - i) + 2;
                    PbViewTools.DrawText(mCanvas, date, (int) startPos, (int) (startPos + wid), mTlineBottomY, 0, mainPaint);
                } else if ((fiveDayItem != null) && (fiveDayDates != null) && (i < fiveDayDates.size() - 1)) {
                    String date = PbSTD.IntToString(fiveDayDates.get(i));
                    date = date.length() > 4 ? date.substring(4) : date;
                    float wid = mainPaint.measureText(date);
                    float startPos = mLineLeft + (float) (totalMinutes * mXScales) * (getDayGroupCount() - 1 - i) + 2;
                    PbViewTools.DrawText(mCanvas, date, (int) startPos, (int) (startPos + wid), mTlineBottomY, 0, mainPaint);
                }
            }

            // 为1表示为当前一天
            if (count == 1 && totalMinutes >= 1) {
                drawDayLabels(mCanvas);
            }
        } else if (totalMinutes > 1) {
            drawDayLabels(mCanvas);
        }

        mDataNum = trendData.size();
        if (mDataNum <= 0) {
            PbLog.e(TAG, "mDataNum <= 0");
            return;
        }

        // Defaults for the first point: the left edge and the middle line.
        double prex = mLineLeft;
        double preY = mTlineMidY;

        int last = 0;
        int basePrice = this.basePrice;
        double middle = 0;
        middle = mLineLeft + (mLineRight - mLineLeft) / 2.0;

        bHoldLineShowOnRight = true;
        // Each branch builds a stroke path for the price and a fill path that starts and ends on
        // the pane bottom, so filling it shades the area under the line.
        if (fiveTrend) {
            int daySize = fiveDayLists.size();
            if (daySize > 0) {
                // Fewer than five loaded days are pushed right. With three days the line starts 2
                // * totalMinutes slots in, so the newest day ends near the right edge.
                prex = mLineLeft + mXScales * totalMinutes * (5 - daySize);
                int c = fiveDayData.size();
                Path path = new Path();
                Path linePath = new Path();
                for (int i = 0; i < c; i++) {
                    trendRecord = fiveDayData.get(i);
                    if (trendRecord == null) {
                        continue;
                    }

                    // In five-day data a zero price, such as a padding record, plots on the pane
                    // bottom.
                    if (trendRecord.now == 0) {
                        preY = mTlineBottomY;
                    } else {
                        preY = mTlineMidY - (trendRecord.now - basePrice) * mYScales;
                    }
                    if (i == 0) {
                        path.moveTo((float) prex, (float) preY);
                        linePath.moveTo((float) prex, mTlineBottomY);
                    } else {
                        prex += mXScales;
                        path.lineTo((float) prex, (float) preY);
                        linePath.lineTo((float) prex, (float) preY);
                    }

                    // Once any point passes the middle, the holding and order labels move to the
                    // left side.
                    if (prex >= middle) {
                        bHoldLineShowOnRight = false;
                    }
                }

                linePath.lineTo((float) prex, mTlineBottomY);

                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);

                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2.5f);
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_5"));
                mCanvas.drawPath(path, linePaint);

                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setStrokeWidth(2.5f);
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_7"));
                mCanvas.drawPath(linePath, linePaint);
            }
        } else {
            if (!forTrade && drawByDays) {
                count = fiveDayLists.size();
                if (count > 0) {
                    // Same right alignment as five-day mode, using getDayGroupCount() slots
                    // instead of five.
                    prex = mLineLeft + mXScales * totalMinutes * (getDayGroupCount() - count);
                    int c = fiveDayData.size();
                    int date = 0;
                    Path path = new Path();
                    Path linePath = new Path();
                    for (int i = 0; i < c; i++) {
                        PbTrendRecord item = fiveDayData.get(i);

                        if (item == null) {
                            continue;
                        }

                        if (item.now == 0) {
                            preY = mTlineBottomY;
                        } else {
                            preY = mTlineMidY - (item.now - basePrice) * mYScales;
                        }
                        if (i == 0) {
                            path.moveTo((float) prex, (float) preY);
                            linePath.moveTo((float) prex, (float) mTlineBottomY);
                        } else if (item.date != date) {
                            // The first record of a new date starts a new stroke subpath at the
                            // current x without advancing, so days are not joined. The fill path
                            // gets no point here, and the next point continues it.
                            path.moveTo((float) prex, (float) preY);
                        } else {
                            prex += mXScales;
                            path.lineTo((float) prex, (float) preY);
                            linePath.lineTo((float) prex, (float) preY);
                        }

                        date = item.date;

                        if (prex >= middle) {
                            bHoldLineShowOnRight = false;
                        }
                    }

                    linePath.lineTo((float) prex, mTlineBottomY);

                    linePaint.setAntiAlias(true);
                    linePaint.setPathEffect(null);

                    // Here the fill is painted first and the stroke on top of it, with thicker 3.8
                    // px lines.
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    linePaint.setStrokeWidth(3.8f);
                    linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_7"));
                    mCanvas.drawPath(linePath, linePaint);

                    linePaint.setAntiAlias(true);
                    linePaint.setPathEffect(null);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setStrokeWidth(3.8f);
                    linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_5"));
                    mCanvas.drawPath(path, linePaint);
                }
            } else {
                prex = mLineLeft;
                // The single-day line carries the last non-zero price forward, starting from
                // basePrice, so minutes without a price stay flat instead of dropping to the
                // bottom.
                last = basePrice;
                Path path = new Path();
                Path linePath = new Path();
                for (int i = 0; i < mDataNum; i++) {
                    trendRecord = trendData.get(i);
                    if (trendRecord == null) {
                        continue;
                    }

                    if (trendRecord.now != 0) {
                        last = trendRecord.now;
                    }
                    preY = mTlineMidY - (last - basePrice) * mYScales;
                    if (i == 0) {
                        path.moveTo((float) prex, (float) preY);
                        linePath.moveTo(mLineLeft, mTlineBottomY);
                    } else {
                        prex += mXScales;
                        path.lineTo((float) prex, (float) preY);
                        linePath.lineTo((float) prex, (float) preY);
                    }

                    if (prex >= middle) {
                        bHoldLineShowOnRight = false;
                    }
                }

                linePath.lineTo((float) prex, mTlineBottomY);

                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);

                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2.5f);
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_5"));
                mCanvas.drawPath(path, linePaint);

                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);

                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setStrokeWidth(2.5f);
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_7"));
                mCanvas.drawPath(linePath, linePaint);


                if (fromDetailPage) {
                    int dataNum = mDataNum;
                }
            }
        }

        // The comparison line runs over stockFiveDayLists from the highest index down, with x
        // advancing across days. It uses mYScales_Stock around the comparison's last close, and
        // the growing path is stroked once per day.
        if (drawStockTrend && compareRecord != null && compareRecord.HQRecord != null && stockFiveDayLists.size() > 0) {
            mStockDataNum = stockFiveDayLists.get(0).size();

            // An empty first comparison list returns from the whole method, which also skips the
            // grid, the average line and the side labels drawn below.
            if (mStockDataNum <= 0) {
                PbLog.e(TAG, "mStockDataNum <= 0");
                return;
            }
            if (compareRecord == null) {
                return;
            }
            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);

            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2);
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));

            prex = mLineLeft;
            Path path = new Path();
            int lastClose = compareRecord.HQRecord.getnLastClose();
            last = lastClose;
            for (int k = stockFiveDayLists.size() - 1; k >= 0; k--) {
                ArrayList<PbTrendRecord> fiveDayItem = stockFiveDayLists.get(k);
                for (int i = 0; i < fiveDayItem.size(); i++) {
                    PbTrendRecord item = fiveDayItem.get(i);
                    if (item == null) {
                        continue;
                    }

                    if (item.now != 0) {
                        last = item.now;
                    }
                    preY = mTlineMidY - (last - lastClose) * mYScales_Stock;
                    if (i == 0) {
                        path.moveTo((float) prex, (float) preY);
                    } else {
                        prex += mXScales;
                        path.lineTo((float) prex, (float) preY);
                    }
                }

                mCanvas.drawPath(path, linePaint);
            }
        }

        // 画中间的虚线和分割线
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_24"));
        mainPaint.setStrokeWidth(0.8f);
        mainPaint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(mLineLeft, mTlineMidY);
        path.lineTo(mLineRight, mTlineMidY);
        int interat = 1;
        // The middle line is dashed 5 on, 5 off. The dash stays on mainPaint until the reset near
        // the end of the method, so the quarter lines and vertical separators drawn next are
        // dashed as well.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, interat);
        mainPaint.setPathEffect(dashPathEffect);
        mCanvas.drawPath(path, mainPaint);

        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));// 分割线的颜色
        // slideY is halfway between the middle and bottom lines, and then halfway between the top
        // and middle lines. With mTlineTopY 5, mTlineMidY 191 and mTlineBottomY 375 these are 283
        // and 98.
        int slideY = (mTlineMidY - mTlineBottomY) / 2 + mTlineBottomY;
        path.moveTo(mLineLeft, slideY);
        path.lineTo(mLineRight, slideY);
        mCanvas.drawPath(path, mainPaint);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));// 分割线的颜色
        slideY = (mTlineTopY - mTlineMidY) / 2 + mTlineMidY;
        path.moveTo(mLineLeft, slideY);
        path.lineTo(mLineRight, slideY);
        mCanvas.drawPath(path, mainPaint);

        if (fiveTrend) {
            int halfDay = 0;
            // Four separators at whole-day widths split the five-day chart into five slots,
            // through both panes.
            for (int i = 1; i < 5; i++) {
                halfDay += (int) (totalMinutes * mXScales);
                path.moveTo(mLineLeft + halfDay, mTlineTopY);
                path.lineTo(mLineLeft + halfDay, mTlineBottomY);
                mCanvas.drawPath(path, mainPaint);
                path.moveTo(mLineLeft + halfDay, mTechTopY);
                path.lineTo(mLineLeft + halfDay, mTechBottomY);
                mCanvas.drawPath(path, mainPaint);
            }

            int daySize = fiveDayLists.size();
            if (daySize > 0) {
                int c = fiveDayData.size();
                boolean hasLine = false;
                for (int i = 0; i < c; i++) {
                    trendRecord = fiveDayData.get(i);
                    // When no record has a positive average, the method returns here, so the side
                    // price and percentage labels at the end are not drawn either.
                    if (trendRecord.average > 0) {
                        hasLine = true;
                        break;
                    }
                }
                if (!hasLine) {
                    return;
                }

                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);

                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2);
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_4"));

                prex = mLineLeft + mXScales * totalMinutes * (5 - daySize);
                Path linePath = new Path();
                for (int i = 0; i < c; i++) {
                    trendRecord = fiveDayData.get(i);

                    if (trendRecord == null) {
                        continue;
                    }

                    if (trendRecord.average == 0) {
                        preY = mTlineBottomY;
                    } else {
                        preY = mTlineMidY - (trendRecord.average - basePrice) * mYScales;
                    }
                    if (i == 0) {
                        linePath.moveTo((float) prex, (float) preY);
                    } else {
                        prex += mXScales;
                        linePath.lineTo((float) prex, (float) preY);
                    }
                }
                mCanvas.drawPath(linePath, linePaint);
            }
        } else {
            // 画交易时段的分割线
            if (forTrade || !drawByDays) {
                mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));// 分割线的颜色
                byte tf = this.stockRecord.TradeFields;
                if (tf <= 0) {
                    tf = 1;
                }
                int temp = 0;
                for (int i = 1; i < tf; i++) {
                    int g_totalMinutes = PbSTD.getMinutes(this.stockRecord.Start[i - 1], this.stockRecord.End[i - 1]);
                    temp += (int) (g_totalMinutes * mXScales);
                    path.moveTo(mLineLeft + temp, mTlineTopY);
                    path.lineTo(mLineLeft + temp, mTlineBottomY);
                    mCanvas.drawPath(path, mainPaint);
                    path.moveTo(mLineLeft + temp, mTechTopY);
                    path.lineTo(mLineLeft + temp, mTechBottomY);
                    mCanvas.drawPath(path, mainPaint);
                }

                // 只有一个交易时段时按时间刻度画分割线
                if (tf == 1) {
                    // With one session there are two extra lines at mMinStep intervals, where
                    // mMinStep is a third of the session rounded down to a multiple of 30 minutes.
                    // Example: 240 minutes gives 80, rounded to 60, so lines fall at 60 and 120
                    // minutes. drawDayLabels ran earlier in this method, so its tick labels use
                    // the mMinStep from the previous frame.
                    int g_totalMinutes = PbSTD.getMinutes(this.stockRecord.Start[0], this.stockRecord.End[0]);
                    mMinStep = g_totalMinutes / 3;
                    // 取整到30分钟的倍数
                    if ((mMinStep % 30) != 0) {
                        mMinStep -= (mMinStep % 30);
                    }
                    temp = 0;
                    for (int i = 0; i < 2; i++) {
                        temp += (int) (mMinStep * mXScales);
                        path.moveTo(mLineLeft + temp, mTlineTopY);
                        path.lineTo(mLineLeft + temp, mTlineBottomY);
                        mCanvas.drawPath(path, mainPaint);
                        path.moveTo(mLineLeft + temp, mTechTopY);
                        path.lineTo(mLineLeft + temp, mTechBottomY);
                        mCanvas.drawPath(path, mainPaint);
                    }
                }

                mDataNum = trendData.size();
                if (mDataNum <= 0) {
                    return;
                }
                boolean hasLine = false;
                // Only records before the last one are checked for a positive average.
                for (int i = 0; i < mDataNum - 1; i++) {
                    if (trendData.get(i).average > 0) {
                        hasLine = true;
                        break;
                    }
                }
                if (!hasLine) {
                    return;
                }
                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);

                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2);
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_4"));
                prex = mLineLeft;

                // The average carries forward like the single-day price line, starting at
                // basePrice, so zero averages stay flat.
                last = basePrice;
                Path linePath = new Path();
                for (int i = 0; i < this.mDataNum; i++) {
                    trendRecord = trendData.get(i);
                    if (trendRecord == null) {
                        continue;
                    }

                    if (trendRecord.average != 0) {
                        last = trendRecord.average;
                    }
                    preY = mTlineMidY - (last - basePrice) * mYScales;

                    if (i == 0) {
                        linePath.moveTo((float) prex, (float) preY);
                    } else {
                        prex += mXScales;
                        linePath.lineTo((float) prex, (float) preY);
                    }
                }
                mCanvas.drawPath(linePath, linePaint);
            } else {
                // 画每日的分割线
                mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));// 分割线的颜色
                // Multi-day mode with one day draws session separators like the single-day chart.
                // With more days it draws one separator at the end of each day slot, the last one
                // on the right edge.
                int dayCount = getDayGroupCount();
                if (dayCount == 1) {
                    byte tf = this.stockRecord.TradeFields;
                    if (tf <= 0) {
                        tf = 1;
                    }
                    int temp = 0;
                    for (int i = 1; i < tf; i++) {
                        int g_totalMinutes = PbSTD.getMinutes(this.stockRecord.Start[i - 1], this.stockRecord.End[i - 1]);
                        temp += (int) (g_totalMinutes * mXScales);
                        path.moveTo(mLineLeft + temp, mTlineTopY);
                        path.lineTo(mLineLeft + temp, mTlineBottomY);
                        mCanvas.drawPath(path, mainPaint);
                        path.moveTo(mLineLeft + temp, mTechTopY);
                        path.lineTo(mLineLeft + temp, mTechBottomY);
                        mCanvas.drawPath(path, mainPaint);
                    }

                } else {
                    dayCount = getDayGroupCount();
                    int temp = 0;
                    for (int i = 0; i < getDayGroupCount(); i++) {
                        temp += (int) (totalMinutes * mXScales);
                        path.moveTo(mLineLeft + temp, mTlineTopY);
                        path.lineTo(mLineLeft + temp, mTlineBottomY);
                        mCanvas.drawPath(path, mainPaint);
                        path.moveTo(mLineLeft + temp, mTechTopY);
                        path.lineTo(mLineLeft + temp, mTechBottomY);
                        mCanvas.drawPath(path, mainPaint);
                    }
                }

                int daySize = fiveDayLists.size();
                if (daySize > 0) {
                    int c = fiveDayData.size();
                    boolean hasLine = false;
                    for (int i = 0; i < c; i++) {
                        trendRecord = fiveDayData.get(i);
                        if (trendRecord.average > 0) {
                            hasLine = true;
                            break;
                        }
                    }
                    if (!hasLine) {
                        return;
                    }

                    linePaint.setAntiAlias(true);
                    linePaint.setPathEffect(null);

                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setStrokeWidth(2);
                    linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_4"));

                    // The average line uses the same right-aligned start as the multi-day price
                    // line.
                    prex = mLineLeft + mXScales * totalMinutes * (getDayGroupCount() - daySize);
                    int date = 0;
                    Path linePath = new Path();
                    for (int i = 0; i < c; i++) {
                        trendRecord = fiveDayData.get(i);

                        if (trendRecord == null) {
                            continue;
                        }

                        if (trendRecord.average == 0) {
                            preY = mTlineBottomY;
                        } else {
                            preY = mTlineMidY - (trendRecord.average - basePrice) * mYScales;
                        }
                        if (i == 0) {
                            linePath.moveTo((float) prex, (float) preY);
                        } else if (date != trendRecord.date) {
                            // A new date starts a new subpath at the current x without advancing,
                            // keeping each day's average line separate.
                            linePath.moveTo((float) prex, (float) preY);
                        } else {
                            prex += mXScales;
                            linePath.lineTo((float) prex, (float) preY);
                        }

                        date = trendRecord.date;
                    }
                    mCanvas.drawPath(linePath, linePaint);
                }
            }
        }
        mainPaint.setTextSize(textSize);
        mainPaint.setAntiAlias(true);
        mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mainPaint.setPathEffect(null);
        mainPaint.setShader(null);

        // 画左右两边的价格和涨跌幅
        mainPaint.setTextAlign(Paint.Align.LEFT);
        mainPaint.setStrokeWidth(0.5f);
        int kline_avg_y = mTlineMidY;
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_23"));

        // Left labels: basePrice on the middle line, basePrice plus one and two mPriceOffset on
        // the boundaries above, and minus one and two on the boundaries below. The lowest label is
        // lifted by fontHeight so it stays above the pane bottom.
        PbViewTools.DrawPrice_ZQ(mCanvas, mLineLeft + 2, kline_avg_y, this.basePrice, 1, this.basePrice, this.stockRecord.PriceDecimal, this.stockRecord.PriceRate, mainPaint, false);
        kline_avg_y = (int) (kline_avg_y - mLineSpace);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_21"));
        PbViewTools.DrawPrice_ZQ(mCanvas, mLineLeft + 2, kline_avg_y, this.basePrice + mPriceOffset, 1, this.basePrice, this.stockRecord.PriceDecimal, this.stockRecord.PriceRate, mainPaint, false);
        kline_avg_y = (int) (kline_avg_y - mLineSpace);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_21"));
        PbViewTools.DrawPrice_ZQ(mCanvas, mLineLeft + 2, kline_avg_y, this.basePrice + mPriceOffset * 2, 1, this.basePrice, this.stockRecord.PriceDecimal, this.stockRecord.PriceRate, mainPaint, false);
        kline_avg_y = (int) (mTlineMidY + mLineSpace);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_22"));
        PbViewTools.DrawPrice_ZQ(mCanvas, mLineLeft + 2, kline_avg_y, this.basePrice - mPriceOffset, 1, this.basePrice, this.stockRecord.PriceDecimal, this.stockRecord.PriceRate, mainPaint, false);
        kline_avg_y = (int) (mTlineMidY + (int) mLineSpace - fontHeight + mLineSpace);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_22"));
        PbViewTools.DrawPrice_ZQ(mCanvas, mLineLeft + 2, kline_avg_y, this.basePrice - mPriceOffset * 2, 1, this.basePrice, this.stockRecord.PriceDecimal, this.stockRecord.PriceRate, mainPaint, false);

        mainPaint.setTextSize(textSize);
        kline_avg_y = mTlineMidY;
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_23"));
        // Right labels show the same five levels as percentage changes from basePrice, in the same
        // colours as the left labels.
        PbViewTools.DrawZDF_ZQ(mCanvas, mLineRight - 2, kline_avg_y, 0, 1, this.basePrice, true, true, mainPaint, false);
        kline_avg_y = (int) (kline_avg_y - mLineSpace);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_21"));
        PbViewTools.DrawZDF_ZQ(mCanvas, mLineRight - 2, kline_avg_y, mPriceOffset, 1, this.basePrice, true, true, mainPaint, false);

        kline_avg_y = (int) (kline_avg_y - mLineSpace);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_21"));
        PbViewTools.DrawZDF_ZQ(mCanvas, mLineRight - 2, kline_avg_y, 2 * mPriceOffset, 1, this.basePrice, true, true, mainPaint, false);

        kline_avg_y = (int) (mTlineMidY - fontHeight + (int) mLineSpace + mLineSpace);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_22"));
        PbViewTools.DrawZDF_ZQ(mCanvas, mLineRight - 2, kline_avg_y, -2 * mPriceOffset, 1, this.basePrice, true, true, mainPaint, false);

        kline_avg_y = (int) (mTlineMidY + mLineSpace);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_22"));
        PbViewTools.DrawZDF_ZQ(mCanvas, mLineRight - 2, kline_avg_y, -mPriceOffset, 1, this.basePrice, true, true, mainPaint, false);
    }

    /**
     * Writes session start and end times under the price pane. Each session's start follows the
     * previous end label, and its end is right-aligned within the session width, gg_totalMinutes *
     * mXScales. With more than two sessions only the last session's end time is drawn, and end
     * times of non-last sessions get a trailing slash. For a single session, tick times at
     * mMinStep and 2 * mMinStep after the start follow.
     */
    private void drawDayLabels(Canvas mCanvas) {
        int i;
        mainPaint.setTextSize(textSize);
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));// 底部日期的颜色
        mainPaint.setStrokeWidth(1);
        mainPaint.setTextAlign(Paint.Align.CENTER);
        float noteX = mLineLeft;
        byte tf = stockRecord.TradeFields;
        for (i = 0; i < tf; i++) {
            String date = PbSTD.getTimeSringhhmm(stockRecord.Start[i]);

            //交易结束时间减去交易开始时间，返回分钟数
            int gg_totalMinutes = PbSTD.getMinutes(stockRecord.Start[i], stockRecord.End[i]);

            float wid = mainPaint.measureText(date);
            float startPos = 0;
            if (i == 0) {
                startPos = noteX + mainPaint.measureText("/");
            } else {
                // Later sessions shift right by the width of a slash plus the width of their own
                // start label.
                startPos = noteX + mainPaint.measureText("/") + wid;
            }
            PbViewTools.DrawText(mCanvas, date, (int) startPos, (int) (startPos + wid), mTlineBottomY, 0, mainPaint);
            PbLog.e("trend date0: " + date);
            date = PbSTD.getTimeSringhhmm(stockRecord.End[i]);
            if (i != (tf - 1)) {
                date += "/";
            }
            wid = mainPaint.measureText(date);
            noteX = startPos + (float) (gg_totalMinutes * mXScales) - wid - 1;
            if (tf > 2) {
                if (i == (tf - 1)) {
                    PbLog.e("trend date1: " + date);
                    PbViewTools.DrawText(mCanvas, date, (int) noteX, (int) (noteX + wid), mTlineBottomY, 0, mainPaint);
                }
            } else {
                PbLog.e("trend date2: " + date);
                PbViewTools.DrawText(mCanvas, date, (int) noteX, (int) (noteX + wid), mTlineBottomY, 0, mainPaint);
            }
        }
        if (tf == 1 && mMinStep > 0) {
            noteX = mLineLeft;
            for (i = 1; i <= 2; i++) {
                String date = PbSTD.getTimeSringhhmm(PbSTD.getTimeWithAdd(stockRecord.Start[0], mMinStep * i));
                int g_totalMinutes = mMinStep;
                float wid = mainPaint.measureText(date);
                float startPos = noteX + (float) (g_totalMinutes * mXScales) - 1;
                // Each tick label starts one slot width further right, mMinStep * mXScales after
                // the previous one.
                PbViewTools.DrawText(mCanvas, date, (int) startPos, (int) (startPos + wid), mTlineBottomY, 0, mainPaint);
                noteX = startPos;
                PbLog.e("trend date3: " + date);
            }
        }

    }

    /**
     * 画成交量
     */
    protected void drawVolume(Canvas mCanvas) {
        // Draws one volume bar per record, scaled so the largest volume among the shown records
        // fills the volume pane, and writes that maximum at the pane's top left. The entry check
        // uses mDataNum from trendData even in five-day and multi-day modes.
        if (mDataNum <= 0 || this.stockRecord == null) {
            PbLog.e(TAG, "mDataNum <= 0");
            return;
        }

        long max = 0;
        PbTrendRecord item;
        // 求最大值
        if (fiveTrend) {
            int dayCount = fiveDayLists.size();
            for (int i = 0; i < dayCount; i++) {
                ArrayList<PbTrendRecord> fiveDayItem = fiveDayLists.get(i);
                if (fiveDayItem == null) {
                    continue;
                }

                int c = fiveDayItem.size();
                for (int j = 0; j < c; j++) {
                    item = fiveDayItem.get(j);
                    if (item == null) {
                        continue;
                    }

                    max = (long) Math.max(item.volume, max);
                }
            }
        } else if (!forTrade && drawByDays) {
            int dayCount = fiveDayLists.size();
            for (int i = 0; i < dayCount; i++) {
                ArrayList<PbTrendRecord> fiveDayItem = fiveDayLists.get(i);
                if (fiveDayItem == null) {
                    continue;
                }

                int c = fiveDayItem.size();
                for (int j = 0; j < c; j++) {
                    item = fiveDayItem.get(j);
                    if (item == null) {
                        continue;
                    }

                    max = (long) Math.max(item.volume, max);
                }
            }
        } else {
            for (int i = 0; i < mDataNum; i++) {
                item = trendData.get(i);
                if (item == null) {
                    continue;
                }

                max = (long) Math.max(item.volume, max);
            }
        }

        double che = 0;
        if (max > 0) {
            // Pixels per volume unit. Example: a 200 px pane and a largest volume of 50000 give
            // 198 / 50000 = 0.00396 px, so a volume of 25000 draws a bar about 99 px tall. A
            // maximum of 0 leaves the factor at 0 and all bars flat.
            che = (mTechBottomY - 2 - mTechTopY) / (double) max;
        }

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(null);
        // Bars are half a minute slot wide.
        linePaint.setStrokeWidth((float) (mXScales / 2.0));

        PbTrendRecord trendRecord;
        if (fiveTrend) {
            int dayCount = fiveDayLists.size();
            for (int j = 0; j < dayCount; j++) {
                // Five-day bars use slot 4 - j for day j, matching the date labels, starting one
                // pixel right of the slot's left edge.
                double prex = mLineLeft + mXScales * totalMinutes * (4 - j) + 1;
                ArrayList<PbTrendRecord> fiveDayItem = fiveDayLists.get(j);
                if (fiveDayItem == null) {
                    continue;
                }

                int c = fiveDayItem.size();
                for (int i = 0; i < c; i++) {
                    // The colour compares each minute's price with the previous minute's, and the
                    // first minute of a day with the instrument's open price: up, down or
                    // unchanged each get their own theme colour.
                    if (i == 0) {
                        if ((fiveDayItem.get(0).now > this.stockRecord.HQRecord.nOpenPrice)) {
                            // 流入
                            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
                        } else if ((fiveDayItem.get(0).now < this.stockRecord.HQRecord.nOpenPrice)) {
                            // 流出
                            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_2"));
                        } else {
                            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_3"));
                        }
                    } else {
                        if ((fiveDayItem.get(i).now > fiveDayItem.get(i - 1).now)) {
                            // 流入
                            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
                        } else if ((fiveDayItem.get(i).now < fiveDayItem.get(i - 1).now)) {
                            // 流出
                            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_2"));
                        } else {
                            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_3"));
                        }
                    }
                    float fstartX = (float) prex;
                    trendRecord = fiveDayItem.get(i);
                    if (trendRecord == null) {
                        continue;
                    }

                    float fstartY = (float) (mTechBottomY - 1 - trendRecord.volume * che);
                    if (fstartY < mTechTopY) {
                        fstartY = mTechTopY;
                    }
                    if (fstartY >= mTechTopY && fstartY < mTechBottomY) {
                        mCanvas.drawLine(fstartX, fstartY, fstartX, mTechBottomY - 1, linePaint);
                    }
                    prex += mXScales;
                }
            }
        } else if (!forTrade && drawByDays) {
            int dayCount = fiveDayLists.size();

            for (int j = 0; j < dayCount; j++) {
                double prex = mLineLeft + mXScales * totalMinutes * (getDayGroupCount() - 1 - j) + 1;
                ArrayList<PbTrendRecord> fiveDayItem = fiveDayLists.get(j);
                if (fiveDayItem == null) {
                    continue;
                }

                int c = fiveDayItem.size();
                for (int i = 0; i < c; i++) {
                    if (i == 0) {
                        if ((fiveDayItem.get(0).now > this.stockRecord.HQRecord.nOpenPrice)) {
                            // 流入
                            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
                        } else if ((fiveDayItem.get(0).now < this.stockRecord.HQRecord.nOpenPrice)) {
                            // 流出
                            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_2"));
                        } else {
                            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_3"));
                        }
                    } else {
                        if ((fiveDayItem.get(i).now > fiveDayItem.get(i - 1).now)) {
                            // 流入
                            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
                        } else if ((fiveDayItem.get(i).now < fiveDayItem.get(i - 1).now)) {
                            // 流出
                            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_2"));
                        } else {
                            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_3"));
                        }
                    }
                    float fstartX = (float) prex;
                    trendRecord = fiveDayItem.get(i);
                    if (trendRecord == null) {
                        continue;
                    }

                    // Multi-day bars sit on a baseline 2 px above the pane bottom, with +0.5
                    // rounding on the top end.
                    float fstartY = (float) (mTechBottomY - 2 - trendRecord.volume * che + 0.5);
                    if (fstartY < mTechTopY) {
                        fstartY = mTechTopY;
                    }
                    if (fstartY >= mTechTopY && fstartY < mTechBottomY) {
                        mCanvas.drawLine(fstartX, fstartY, fstartX, mTechBottomY - 2, linePaint);
                    }
                    prex += mXScales;
                }
            }
        } else {
            double prex = mLineLeft + 1;

            for (int i = 0; i < mDataNum; i++) {
                if (i == 0) {
                    if ((trendData.get(0).now > this.stockRecord.HQRecord.nOpenPrice)) {
                        // 流入
                        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
                    } else if ((trendData.get(0).now < this.stockRecord.HQRecord.nOpenPrice)) {
                        // 流出
                        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_2"));
                    } else {
                        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_3"));
                    }
                } else {
                    if ((trendData.get(i).now > trendData.get(i - 1).now)) {
                        // 流入
                        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_1"));
                    } else if ((trendData.get(i).now < trendData.get(i - 1).now)) {
                        // 流出
                        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_2"));
                    } else {
                        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_3"));
                    }
                }
                float fstartX = (float) prex;
                trendRecord = trendData.get(i);
                if (trendRecord == null) {
                    continue;
                }

                float fstartY = (float) (mTechBottomY - 1 - trendRecord.volume * che);
                if (fstartY < mTechTopY) {
                    fstartY = mTechTopY;
                }
                if (fstartY >= mTechTopY && fstartY < mTechBottomY) {
                    mCanvas.drawLine(fstartX, fstartY, fstartX, mTechBottomY - 1, linePaint);
                }
                prex += mXScales;
            }
        }

        mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 显示最大值
        mainPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        mainPaint.setTextSize(textSize);
        mainPaint.setTextAlign(Paint.Align.LEFT);
        mainPaint.setAntiAlias(true);
        mainPaint.setPathEffect(null);
        mainPaint.setShader(null);
        mainPaint.setStrokeWidth(0.5f);
        String maxStr = PbViewTools.getStringByVolume(max, this.stockRecord.MarketID, this.stockRecord.VolUnit, 6, false, false);
        int maxWid = (int) mainPaint.measureText(maxStr);
        PbViewTools.DrawText(mCanvas, maxStr, mLineLeft + 2, mLineLeft + maxWid + 4, mTechTopY, 0, mainPaint);

    }

    /**
     * 画持仓量
     */
    protected void drawCCL(Canvas mCanvas) {
        // Draws open interest as a line in the upper half of the volume pane: the smallest
        // positive value sits on the pane's midline and the largest at the top. Example: min 5000,
        // max 5400 and a 200 px pane give 100 / 400 = 0.25 px per unit, so 5200 plots 150 px above
        // the bottom.
        if (mDataNum <= 0 || this.stockRecord == null) {
            PbLog.e(TAG, "mDataNum <= 0");
            return;
        }
        PbTrendRecord trendRecord;
        double halfHeight = (mTechBottomY - mTechTopY) / 2.0;
        if (fiveTrend) {
            int daySize = fiveDayLists.size();
            long min1 = 0;
            long max1 = 0;
            for (int i = 0; i < daySize; i++) {
                ArrayList<PbTrendRecord> fiveDayItem = fiveDayLists.get(i);
                if (fiveDayItem == null) {
                    continue;
                }
                for (int j = 0; j < fiveDayItem.size(); j++) {
                    trendRecord = fiveDayItem.get(j);
                    if (trendRecord == null) {
                        continue;
                    }
                    max1 = (long) Math.max(trendRecord.ccl, max1);
                    // 最小值只统计大于0的持仓量
                    if (trendRecord.ccl > 0) {
                        min1 = min1 > 0 ? (long) Math.min(trendRecord.ccl, min1) : (long) trendRecord.ccl;
                    }
                }
            }
            // Equal or missing extremes widen the range by 100 so the divisor is never zero. With
            // no positive value at all, min and max end up as 0 and 100.
            if (max1 <= min1) {
                max1 = min1 + 100;
            }
            double bb1 = max1 > 0 ? halfHeight / (max1 - min1) : 0;

            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(null);
            linePaint.setStrokeWidth(2);
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_6"));

            double prex2 = mLineLeft + mXScales * totalMinutes * (5 - daySize) + 1;
            Path path = new Path();
            double ltempH = 0;
            for (int i = 0; i < fiveDayData.size(); i++) {
                trendRecord = fiveDayData.get(i);
                if (trendRecord == null) {
                    continue;
                }

                // 持仓量无效时沿用上一个有效值
                if (!(trendRecord.ccl <= 0)) {
                    ltempH = trendRecord.ccl;
                }
                // Until the first positive value, points sit on the pane's midline.
                float fstartY = (float) (mTechBottomY - halfHeight);
                if (ltempH > 0) {
                    fstartY = (float) (mTechBottomY - halfHeight - (ltempH - min1) * bb1);
                }
                float fstartX = (float) prex2;
                if (i == 0) {
                    path.moveTo(fstartX, fstartY);
                } else {
                    path.lineTo(fstartX, fstartY);
                }
                prex2 += mXScales;
            }
            mCanvas.drawPath(path, linePaint);
        } else if (!forTrade && drawByDays) {
            int daySize = fiveDayLists.size();
            long max1 = 0;
            long min1 = 0;
            for (int i = 0; i < daySize; i++) {
                ArrayList<PbTrendRecord> fiveDayItem = fiveDayLists.get(i);
                if (fiveDayItem == null) {
                    continue;
                }
                for (int j = 0; j < fiveDayItem.size(); j++) {
                    trendRecord = fiveDayItem.get(j);
                    if (trendRecord == null) {
                        continue;
                    }
                    max1 = (long) Math.max(trendRecord.ccl, max1);
                    // 最小值只统计大于0的持仓量
                    if (trendRecord.ccl > 0) {
                        if (min1 > 0) {
                            min1 = (long) Math.min(trendRecord.ccl, min1);
                        } else {
                            min1 = (long) trendRecord.ccl;
                        }
                    }
                }
            }
            if (max1 <= min1) {
                max1 = min1 + 100;
            }
            double bb1 = max1 > 0 ? halfHeight / (max1 - min1) : 0;

            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(null);
            linePaint.setStrokeWidth(2);
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_6"));

            double prex2 = mLineLeft + mXScales * totalMinutes * (getDayGroupCount() - daySize) + 1;
            Path path = new Path();
            double ltempH = 0;
            int date = 0;
            for (int i = 0; i < fiveDayData.size(); i++) {
                trendRecord = fiveDayData.get(i);
                if (trendRecord == null) {
                    continue;
                }

                // 持仓量无效时沿用上一个有效值
                if (!(trendRecord.ccl <= 0)) {
                    ltempH = trendRecord.ccl;
                }
                float fstartY = (float) (mTechBottomY - halfHeight);
                if (ltempH > 0) {
                    fstartY = (float) (mTechBottomY - halfHeight - (ltempH - min1) * bb1);
                }
                float fstartX = (float) prex2;
                if (i == 0) {
                    path.moveTo(fstartX, fstartY);
                } else if (date != trendRecord.date) {
                    // A new date starts a new subpath, so days are not joined; unlike the price
                    // line, x still advances by one slot here.
                    path.moveTo(fstartX, fstartY);
                } else {
                    path.lineTo(fstartX, fstartY);
                }
                date = trendRecord.date;
                prex2 += mXScales;
            }
            mCanvas.drawPath(path, linePaint);
        } else {
            long max1 = 0;
            long min1 = 0;
            for (int i = 0; i < mDataNum; i++) {
                trendRecord = trendData.get(i);
                if (trendRecord == null) {
                    continue;
                }

                max1 = (long) Math.max(trendRecord.ccl, max1);
                // 最小值只统计大于0的持仓量
                if (trendRecord.ccl > 0) {
                    if (min1 > 0) {
                        min1 = (long) Math.min(trendRecord.ccl, min1);
                    } else {
                        min1 = (long) trendRecord.ccl;
                    }
                }
            }
            if (max1 <= min1) {
                max1 = min1 + 100;
            }
            double bb1 = max1 > 0 ? halfHeight / (max1 - min1) : 0;

            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(null);
            linePaint.setStrokeWidth(2);
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_6"));

            double prex2 = mLineLeft + 1;
            Path path = new Path();
            double ltempH = 0;
            for (int i = 0; i < mDataNum; i++) {
                trendRecord = trendData.get(i);
                if (trendRecord == null) {
                    continue;
                }

                // 持仓量无效时沿用上一个有效值
                if (!(trendRecord.ccl <= 0)) {
                    ltempH = trendRecord.ccl;
                }
                float fstartY = (float) (mTechBottomY - halfHeight);
                if (ltempH > 0) {
                    fstartY = (float) (mTechBottomY - halfHeight - (ltempH - min1) * bb1);
                }
                float fstartX = (float) prex2;
                if (i == 0) {
                    path.moveTo(fstartX, fstartY);
                } else {
                    path.lineTo(fstartX, fstartY);
                }
                prex2 += mXScales;
            }
            mCanvas.drawPath(path, linePaint);
        }
    }

    /**
     * Y position of a record's price, treating 0 as basePrice so an empty minute maps to the
     * middle line.
     */
    private int recordToY(PbTrendRecord item){
        int price = item.now == 0 ? basePrice: item.now;
        return (int) (mTlineMidY - (price - basePrice) * mYScales);

    }

    /**
     * Starts the crosshair. Inside the chart width, the touch x picks m_iIndex and crossY snaps to
     * that record's price; outside it, crossY stays at the touch y and the index is kept. It
     * neither sets mPopinfoFlag nor redraws, so callers do both.
     */
    public void onLongPressLine(MotionEvent event) {
        int iX = (int) event.getX();
        int iY = (int) event.getY();
        crossY = iY;
        if (iX > mLineLeft && iX < mLineRight) {
            updateIndex(iX);
            if (fiveTrend) {
                if (fiveDayData != null && m_iIndex >= 0 && m_iIndex < fiveDayData.size()) {
                    PbTrendRecord item = fiveDayData.get(m_iIndex);
                    if (item != null) {
                        crossY = recordToY(item);
                    }
                }
            } else if (!forTrade && drawByDays) {
                if (fiveDayData != null && m_iIndex >= 0 && m_iIndex < fiveDayData.size()) {
                    PbTrendRecord item = fiveDayData.get(m_iIndex);

                    if (item != null) {
                        crossY = recordToY(item);
                    }
                }
            } else {
                if (trendData != null && m_iIndex >= 0 && m_iIndex < trendData.size()) {
                    PbTrendRecord item = trendData.get(m_iIndex);

                    if (item != null) {
                        crossY = recordToY(item);
                    }
                }
            }
        }
    }

    /** 判断渲染频率 */
    protected boolean filterRender(int limit) {
        // Throttles redraws: returns false while fewer than limit ms have passed since the last
        // accepted call, and only accepted calls reset the clock. Example with limit 100: accepted
        // at 1000 ms, rejected at 1050, accepted at 1120.
        long t = System.currentTimeMillis();
        long i = t - pushInterval;
        if (i < limit) {
            PbLog.d("PbLineTrade","filer :" + i);
            return false;
        } else {
            pushInterval = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * Moves the crosshair on ACTION_MOVE within plotLeft and plotRight, which are 6 px wider than
     * the line bounds onLongPressLine uses, and returns true only when it moved. crossY is set to
     * the raw y before any check, even when the method then returns false for missing data or
     * another action.
     */
    public boolean onMoveLine(MotionEvent event) {
        int iX = (int) event.getX();
        int iY = (int) event.getY();
        crossY = iY;
        if (trendData == null || trendData.size() == 0) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (iX > plotLeft && iX < plotRight) {
                updateIndex(iX);
                if (fiveTrend) {
                    if (fiveDayData != null && m_iIndex >= 0 && m_iIndex < fiveDayData.size()) {
                        PbTrendRecord item = fiveDayData.get(m_iIndex);
                        if (item != null) {
                            crossY = recordToY(item);
                        }
                    }
                } else if (!forTrade && drawByDays) {
                    if (fiveDayData != null && m_iIndex >= 0 && m_iIndex < fiveDayData.size()) {
                        PbTrendRecord item = fiveDayData.get(m_iIndex);
                        if (item != null) {
                            crossY = recordToY(item);
                        }
                    }
                } else {
                    if (trendData != null && m_iIndex >= 0 && m_iIndex < trendData.size()) {
                        PbTrendRecord item = trendData.get(m_iIndex);
                        if (item != null) {
                            crossY = recordToY(item);
                        }
                    }
                }
                return true;
            }
        }

        return false;
    }

    public void invalidateWithPopInfoFlag(boolean popInfoFlag) {
        mPopinfoFlag = popInfoFlag;
        invalidate();
    }

    // 响应点击事件
    public boolean onTouchLine(MotionEvent event) {
        // On ACTION_UP, a touch in the price pane, the volume pane or anywhere else only requests
        // a redraw. It returns false, so the event is left to the caller.
        PbLog.d(TAG,"------------------onTouchLine------------------" + event.getAction());
        int iX = (int) event.getX();
        // Y坐标减去偏移量
        int iY = (int) event.getY() - touchOffset;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (iX > mLineLeft && iX < mLineRight && iY > mTlineTopY && iY < mTlineBottomY) {
                if (mPopinfoFlag) {
                    invalidate();
                } else {
                    invalidate();
                }
            } else if (iX > mLineLeft && iX < mLineRight && iY > mTechTopY && iY < mTechBottomY) {
                if (mPopinfoFlag) {
                    invalidate();
                } else {
                    invalidate();
                }
            } else {
                invalidate();
            }
        }

        return false;
    }

    /**
     * Top of the price pane raised by half a text height.
     */
    public int getLineTop() {
        return mTlineTopY - fontHeight / 2;
    }

    public int getClientHalfWidth() {
        return ((mClientRect.right - mClientRect.left) / 2);
    }

    /**
     * Converts x to a record index by dividing the distance from mLineLeft by mXScales and
     * truncating. Example: x 500, mLineLeft 6 and mXScales 4.43 give 111.5, so the index is 111.
     * Positions left of the line or past the end of the list select the last record.
     */
    private void updateIndex(int iX) {

        double curPos = ((iX - mLineLeft) / mXScales);
        if (fiveTrend) {
            if (curPos >= 0 && curPos < fiveDayData.size()) {
                m_iIndex = (int) curPos;
            } else {
                m_iIndex = fiveDayData.size() - 1;
            }
        } else {
            if (!forTrade && drawByDays) {
                if (curPos >= 0 && curPos < fiveDayData.size()) {
                    m_iIndex = (int) curPos;
                } else {
                    m_iIndex = fiveDayData.size() - 1;
                }
            } else {
                if (curPos >= 0 && curPos < trendData.size()) {
                    m_iIndex = (int) curPos;

                } else {
                    m_iIndex = trendData.size() - 1;
                }
            }
        }
    }

    /**
     * Returns fiveDayData itself, or a new empty list if the field is null.
     */
    public ArrayList<PbTrendRecord> getTrendDataFiveArray() {
        if (fiveDayData == null) {
            return new ArrayList<PbTrendRecord>();
        }
        return fiveDayData;
    }

    /**
     * Returns the record under the crosshair from the list the current mode uses, or null when
     * m_iIndex is outside that list.
     */
    public PbTrendRecord getCurrentPopInfoItem() {

        if (fiveTrend) {
            if (m_iIndex < 0 || m_iIndex >= getTrendDataFiveArray().size()) {
                return null;
            }
            return getTrendDataFiveArray().get(m_iIndex);
        } else {
            if (!forTrade && drawByDays) {
                if (m_iIndex < 0 || m_iIndex >= getTrendDataFiveArray().size()) {
                    return null;
                }
                return getTrendDataFiveArray().get(m_iIndex);
            } else {
                if (m_iIndex < 0 || m_iIndex >= trendData.size()) {
                    return null;
                }
                return trendData.get(m_iIndex);
            }
        }
    }

    // 根据行情更新时间计算HHmm格式的分钟值，不在交易时段时返回-1
    public int getPreMinute() {
        // Reads nUpdateTime as HHmmss followed by three more digits, as the divisions show:
        // 93015500 gives hour 9, HHmm 930, minute 30 and second 15. It returns -1 outside every
        // session, and for hours before 9, hour 12 or hours after 15. In hours 9–11 and 13–14 any
        // non-zero second rounds up to the next minute, and hour 15 becomes 1500. Example:
        // 93015500 returns 931, and 115930000 returns 1200 when 11:59 lies inside a session.
        if (stockRecord == null || stockRecord.HQRecord == null) {
            return -1;
        }
        int HHmmssInt = stockRecord.HQRecord.nUpdateTime;

        int hhValue = HHmmssInt / 10000000;
        int HHmmInt = HHmmssInt / 100000;
        int mmValue = HHmmInt % 100;
        int ssValue = (HHmmssInt / 1000) % 100;

        int tf = stockRecord.TradeFields;
        if (tf < 1) {
            return -1;
        }
        boolean isInTradeTime = false;
        for (int i = 0; i < tf; i++) {
            if (stockRecord.Start[i] <= HHmmInt && HHmmInt <= stockRecord.End[i]) {
                isInTradeTime = true;
            }
        }
        if (!isInTradeTime) {
            return -1;
        }
        if (9 <= hhValue && hhValue <= 11) {
            if (ssValue >= 1) {// 有秒数时进到下一分钟
                if (mmValue < 59) {
                    mmValue++;
                } else {
                    mmValue = 0;
                    hhValue++;
                }
            }
        } else if (13 <= hhValue && hhValue < 15) {
            if (ssValue >= 1) {// 有秒数时进到下一分钟
                if (mmValue < 59) {
                    mmValue++;
                } else {
                    mmValue = 0;
                    hhValue++;
                }
            }
        } else if (hhValue == 15) {
            mmValue = 0;
            hhValue = 15;
        } else {
            return -1;
        }

        if (mmValue == 0) {
            return PbSTD.StringToInt(hhValue + "00");
        } else if (mmValue > 0 && mmValue < 10) {
            return PbSTD.StringToInt(hhValue + "0" + mmValue);
        } else {
            return PbSTD.StringToInt("" + hhValue + mmValue);
        }
    }

    @Deprecated
    public void onMoveTradeLine(MotionEvent event, int lineTop) {
    }

    /**
     * Hooks a subclass can override to turn off order lines or holding lines; both return true
     * here.
     */
    protected boolean supportEntrustLine() {
        return true;
    }

    protected boolean supportHoldingLine() {
        return true;
    }
}
