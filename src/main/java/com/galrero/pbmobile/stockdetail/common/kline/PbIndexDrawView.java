/*
 * Renders a K-line chart view with a price panel of candles, main-indicator curves, Y-axis price
 * labels, start and end times, high/low labels and trading overlays, plus an optional
 * sub-indicator panel below it. Subclasses supply the data through the abstract getters and must
 * fill the layout fields (panel edges, line spacing, visible count), which nothing in this class
 * assigns. onDraw paints either directly or through a cached bitmap, and drawIndexView paints the
 * background, the main panel, the sub panel and the rule hook in that order. drawIMainIndex
 * computes the price range and the pixel-per-unit scale (mDivscale, mMinPriceWithAva) that the
 * trade-line, touch-price and close-arrow conversions read, so those give meaningful results only
 * after a main-panel pass. Indicator choices come from PbIndexManager, are saved back to it on
 * each change, and their implementations are cached per indicator id.
 */
package com.galrero.pbmobile.stockdetail.common.kline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.IndexCaculator;
import com.galrero.pbmobile.customui.indexgraph.IndexInterface;
import com.galrero.pbmobile.customui.indexgraph.MAIndex;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.indexgraph.PbYCandle;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The layout fields below (mLineLeft, mKlineTopY, mTechTopY, mLineSpace, m_iShowNum and the rest)
 * start at zero here and are only read by this class, so the drawing and coordinate conversions
 * depend on them being set beforehand.
 */
public abstract class PbIndexDrawView extends View {

    /**
     * Fixed in initView. Together with PbContractDetailUtil.isLandscapeSubViewShow() it decides
     * whether the sub-indicator frame and panel are drawn. On its own it decides whether the MA
     * title is cut to five series and whether the sub title box is painted.
     */
    private boolean showSubIndex;
    /**
     * Read by initShowIndex and updateAllSelectedIndexs. When it is true together with
     * showSubIndex, the MA/VOL defaults are applied and the saved selection is not reloaded.
     */
    private boolean useDefaultIndex;
    /**
     * These lists come from PbIndexManager, and mainIndexPosition and subIndexPosition index into
     * them.
     */
    public ArrayList<PbIndexBean> selectedSubIndexs;
    public ArrayList<PbIndexBean> selectedMainIndexs;
    public static final int WIDTH = 10;
    public static final int LINE_TRADE_LOUPE_ITEM_WIDTH = WIDTH * 3;
    /**
     * Pixel tolerance used by isInLineTradeRange: a touch counts as on a line only when it is
     * strictly closer than 40 px vertically.
     */
    public static final int LINE_TRADE_DISTANCE = 40;
    public static final int MAX_KLINE_WIDTH = 25;
    public static final int DEFAULT_KLINE_WIDTH = 15;
    /**
     * Number of Y-axis price labels drawn by the short drawYPrice overload; the range is split
     * into yPriceLineCount - 1 equal steps.
     */
    final int yPriceLineCount = 5;
    public PbIndexBean mainIndexBean; //主指标
    public PbIndexBean subIndexBean;  //副指标
    /**
     * Pixels per price unit in the main panel, written by drawIMainIndex. getTouchPrice and
     * getTradeLinePrice divide by it and the line-drawing code multiplies by it, so it is zero
     * until the first main pass with data.
     */
    public double mDivscale;

    public IndexInterface mainIndex;
    public IndexInterface subIndex;

    public Rect mClientRect; //显示区域
    public Paint mPaint;
    public Paint linePaint;
    public final RectF mRectF = new RectF();
    private Path arrowPath = new Path();


    public float mFontSize;
    public int mFontH = 0;
    /**
     * Highest high and lowest low of the visible candles only, before indicator values widen the
     * range. drawMaxHighPrice and drawMinLowPrice compare each candle against these to decide
     * where the extreme labels go.
     */
    public int mMaxPrice;
    public int mMinPrice;
    /**
     * Absolute K-line indices of the candles that received the extreme labels in the last
     * drawKCandle pass. drawBandHighLowPrice skips these candles so the same candle does not get a
     * second label.
     */
    public int mMaxPriceKlineIndex;    //最高价K线索引
    public int mMinPriceKlineIndex;    //最低价K线索引

    //K线指标绘制区域
    public final int RULE_TEXT_COLOR = PbThemeManager.getInstance().getColorById("c_1_5");
    public final int RULE_BCG_COLOR = PbThemeManager.getInstance().getColorById("c_5_19");
    public int mStockPanelY = 0;
    public int mLineLeft = 0;
    public int mLineRight = 0;
    public int mKlineTopY = 0;
    public int mKlineBottomY = 0;
    public int mKlineMiddleY = 0;
    public int mTechTopY = 0;
    public int mTechBottomY = 0;
    public double mLineSpace = 0.0;
    public int mKLineNum = 0;

    /**
     * Absolute index of the first visible candle. It is added to slot numbers wherever K-line and
     * indicator arrays are read.
     */
    public int m_iStart;                  //起始k线位置
    /**
     * Number of candle slots drawn. drawKCandle, the curve loops and getCurIndexByX bound their
     * work by it.
     */
    public int m_iShowNum; //显示k线数目
    public int m_iScreenNum;              //指标屏幕区域k线数目
    public int m_iSeparate;
    /**
     * m_iItemWidth plus m_iSeparate is the horizontal pitch of one slot, both in pixels.
     */
    public int m_iItemWidth;              //k线宽度
    public int m_iItemWidth_Base;         //k线基础宽度

    Paint circlePaint = new Paint();
    /**
     * In line-trade edit modes 1 and 2, drawTJDTradeLine overwrites it from the line's price. In
     * other modes the value set by the caller is drawn as is.
     */
    public int mCurrentTouchY; //记录当前touch点的y坐标

    /**
     * A dimension resource id, not a size; each use resolves it through
     * getResources().getDimension.
     */
    public static int TJD_FONT_SIZE = R.dimen.pb_font_17;

    /**
     * 判断是否可以开始移动了
     */
    public boolean m_bScrolling = false;

    public int titlePadding;
    public int subGraphPadding;

    public final float STROKE_WIDTH = 0.5f;

    /**
     * Bitmap cache state. useBitmapCache turns caching on, bitmap holds the rendered frame, and
     * bitmapCached says whether bitmap holds a completed drawIndexView.
     */
    boolean useBitmapCache;
    public Bitmap bitmap;
    boolean bitmapCached;
    public int dotCircleRadius;
    public Paint dotPaint;
    public int mainIndexPosition;
    public int subIndexPosition;
    public AreaClickListener subIndexTitleListener;

    /**
     * Main-panel price range padded by one font height of price units at each end. This is the
     * range mapped onto mKlineTopY..mKlineBottomY and the base for converting between Y and price.
     */
    public int mMinPriceWithAva, mMaxPriceWithAva;
    /**
     * Right edge and top of the sub-indicator title box. drawTechTitle writes them and
     * onTouchEvent uses them for hit testing; both stay 0 until a sub panel has been drawn.
     */
    int techTitleRight, techTitleTop;
    /**
     * Indicator implementations keyed by IndexId and created lazily on first lookup, so the main
     * and sub panels share one instance when they select the same id.
     */
    HashMap<String, IndexInterface> indexImplCache;
    boolean indexPopWindowEnabled = true;
    public final static int MIN_ITEM_WIDTH = 3;
    /**
     * Absolute index of the last candle drawn by drawKCandle; drawCloseArrow reads it to place the
     * arrow at that candle's close.
     */
    private int lastDrawnKIndex;
    int[] mainTitleColors;
    int[] mainCurveColors;
    int[] subTitleColors;
    int[] subCurveColors;

    /**
     * Title colors carry one extra leading entry (c_1_6) that the curve colors lack, so title
     * entry 0 gets its own color and title entry i + 1 uses the color of curve i. The sub arrays
     * point to the same array objects, so changing an entry of one changes the other.
     */
    public void initColors() {
        mainTitleColors = new int[]{
                PbThemeManager.getInstance().getColorById("c_1_6"),
                PbThemeManager.getInstance().getColorById("c_5_12"),
                PbThemeManager.getInstance().getColorById("c_5_13"),
                PbThemeManager.getInstance().getColorById("c_5_14"),
                PbThemeManager.getInstance().getColorById("c_5_15"),
                PbThemeManager.getInstance().getColorById("c_5_16"),
                PbThemeManager.getInstance().getColorById("c_5_17"),
                PbThemeManager.getInstance().getColorById("c_5_32"),
                PbThemeManager.getInstance().getColorById("c_5_33")
        };

        mainCurveColors = new int[]{
                PbThemeManager.getInstance().getColorById("c_5_12"),
                PbThemeManager.getInstance().getColorById("c_5_13"),
                PbThemeManager.getInstance().getColorById("c_5_14"),
                PbThemeManager.getInstance().getColorById("c_5_15"),
                PbThemeManager.getInstance().getColorById("c_5_16"),
                PbThemeManager.getInstance().getColorById("c_5_17"),
                PbThemeManager.getInstance().getColorById("c_5_32"),
                PbThemeManager.getInstance().getColorById("c_5_33")
        };

        subTitleColors = mainTitleColors;
        subCurveColors = mainCurveColors;
    }

    /**
     * 是否覆写了该方法，如果是，说明是浮动窗口
     *
     * @return
     */
    public boolean isPopinfoDisplay() {
        // drawHoldingLine and drawEntrustLines skip all their work when a subclass returns true
        // here.
        return false;
    }

    public PbIndexDrawView(Context context) {
        this(context, null);
    }

    public PbIndexDrawView(Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as defStyleAttr. Like the three-argument form, this path builds the view with
        // the sub-indicator panel enabled.
        this(context, attrs, -1);
    }

    public PbIndexDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, true);
    }

    /**
     * Lets the caller choose whether the sub-indicator panel is shown; no AttributeSet is read.
     */
    public PbIndexDrawView(@NonNull Context context, boolean showSubIndex) {
        super(context);
        initView(context, showSubIndex);
    }

    /**
     * The steps depend on their order. initColors runs first so the color arrays exist before any
     * draw. mFontSize must be set before getFontH. Both selected lists and showSubIndex must be in
     * place before initShowIndex looks up positions in them.
     */
    private void initView(@NonNull Context context, boolean showSubIndex) {
        initColors();
        mClientRect = new Rect();
        mPaint = new Paint();
        linePaint = new Paint();

        mPaint.setAntiAlias(true);

        mTitleNamePaint = new Paint();

        dotCircleRadius = PbViewTools.dip2px(context, 2);

        mFontSize = getResources().getDimension(R.dimen.pb_font_14);
        mFontH = getFontH();
        m_iStart = 0;
        m_iSeparate = 2;
        // The base and current item widths both start from the scaled width held by
        // PbContractDetailUtil; nothing in this class changes either afterwards.
        m_iItemWidth = getItemWidth();
        m_iItemWidth_Base = getItemWidth();

        titlePadding = PbViewTools.dip2px(context, 5);
        subGraphPadding = PbViewTools.dip2px(context, 4);

        selectedSubIndexs = PbIndexManager.getInstance().getSelectedSubIndex();
        selectedMainIndexs = PbIndexManager.getInstance().getSelectedMainIndexs();
        this.showSubIndex = showSubIndex;
        initShowIndex();
    }

    public int getItemWidth() {
        return PbContractDetailUtil.getKLineWidthAfterScale();
    }

    public int getFontH() {
        return PbViewTools.getFontHeight(mFontSize);
    }

    public Rect getRect() {
        return mClientRect;
    }

    /**
     * Outside the default case, the last saved sub and main indicator ids are looked up in the
     * selected lists and applied. An id that is missing or not found falls back to position 0, the
     * first listed indicator.
     */
    public void initShowIndex() {
        if (showSubIndex && useDefaultIndex) { //首次全局加载指标
            setMainIndex(PbIndexManager.getInstance().getIndexByID("MA"));
            setSubIndex(PbIndexManager.getInstance().getIndexByID("VOL"));
        } else {
            //上次副指标Id
            String subPreviousDefault = PbIndexManager.getInstance().getPreviousSubIndicatorId();
            //上次主指标Id
            String mainPreviousDefault = PbIndexManager.getInstance().getPreviousMainIndicatorId();
            setSelectedSubIndexPosition(findIndexPosition(selectedSubIndexs, subPreviousDefault));
            setSelectedMainIndexPosition(findIndexPosition(selectedMainIndexs, mainPreviousDefault));
        }
    }

    /**
     * Case-insensitive search for the first bean whose IndexId equals the saved id. It returns 0
     * for a null list, a null id or no match, so "not found" looks the same as "found at 0".
     * Example: with ids MA and BOLL, a saved "boll" gives 1.
     */
    private int findIndexPosition(ArrayList<PbIndexBean> indexBeans, final String previousDefault) {
        int position = 0;
        if (indexBeans == null || previousDefault == null) {
            return position;
        }
        for (int i = 0; i < indexBeans.size(); i++) {
            PbIndexBean temp = indexBeans.get(i);
            if (previousDefault.equalsIgnoreCase(temp.IndexId)) {
                position = i;
                return position;
            }
        }
        return position;
    }

    public ArrayList<PbIndexBean> getSelectedSubIndexs() {
        return selectedSubIndexs;
    }

    /**
     * Reloads both lists from PbIndexManager and re-applies the saved ids, so indicators added or
     * removed elsewhere are picked up. It does nothing in the default-index mode.
     */
    public void updateAllSelectedIndexs() {
        if (showSubIndex && useDefaultIndex) {
            return;
        }
        selectedSubIndexs = PbIndexManager.getInstance().getSelectedSubIndex();
        selectedMainIndexs = PbIndexManager.getInstance().getSelectedMainIndexs();
        String subPreviousDefault = PbIndexManager.getInstance().getPreviousSubIndicatorId();
        String mainPreviousDefault = PbIndexManager.getInstance().getPreviousMainIndicatorId();
        subIndexPosition = findIndexPosition(selectedSubIndexs, subPreviousDefault);
        mainIndexPosition = findIndexPosition(selectedMainIndexs, mainPreviousDefault);
        setSelectedSubIndexPosition(subIndexPosition);
        setSelectedMainIndexPosition(mainIndexPosition);
    }

    /**
     * Advances the sub indicator one step and wraps around. Example: with three selected sub
     * indicators, position 2 becomes 3, which equals the size, so it resets to 0. The step is
     * skipped when the single-tap-change preference is off. selectedSubIndexs must be non-null
     * because its size is read before any check.
     */
    public void setNextTechType() {
        boolean isSingleTapChangeIndicator = PbPreferenceEngine
                .getInstance().getBoolean("MySettingConfig",
                        "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", true);
        if (!isSingleTapChangeIndicator) {
            return;
        }
        subIndexPosition++;
        if (subIndexPosition == selectedSubIndexs.size()) {
            subIndexPosition = 0;
        }
        setSelectedSubIndexPosition(subIndexPosition);
    }

    /**
     * A null list, or a position at or past the end, is ignored and leaves the current indicator
     * as it was. Otherwise the bean becomes the sub indicator and its id is saved; initShowIndex
     * and updateAllSelectedIndexs later restore that saved id.
     */
    public void setSelectedSubIndexPosition(int subIndexPosition) {
        if (selectedSubIndexs == null || subIndexPosition >= selectedSubIndexs.size()) {
            return;
        }
        this.subIndexPosition = subIndexPosition;
        PbIndexBean indexBean = selectedSubIndexs.get(subIndexPosition);
        setSubIndex(indexBean);
        //重新赋值记录上次设置选中的副指标Id
        PbIndexManager.getInstance().savePreviousSubIndicatorId(indexBean.IndexId);
    }


    /**
     * Same rotation as setNextTechType, applied to the main indicator list.
     */
    public void setNextMainType() {
        boolean isSingleTapChangeIndicator = PbPreferenceEngine
                .getInstance().getBoolean("MySettingConfig",
                        "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", true);
        if (!isSingleTapChangeIndicator) {
            return;
        }
        mainIndexPosition++;
        if (mainIndexPosition == selectedMainIndexs.size()) {
            mainIndexPosition = 0;
        }
        setSelectedMainIndexPosition(mainIndexPosition);
    }

    /**
     * Mirrors setSelectedSubIndexPosition for the main panel, including saving the chosen id.
     */
    public void setSelectedMainIndexPosition(int mainIndexPosition) {
        if (selectedMainIndexs == null || mainIndexPosition >= selectedMainIndexs.size()) {
            return;
        }
        this.mainIndexPosition = mainIndexPosition;
        PbIndexBean indexBean = selectedMainIndexs.get(mainIndexPosition);
        setMainIndex(indexBean);
        PbIndexManager.getInstance().savePreviousMainIndicatorId(indexBean.IndexId);
    }

    /**
     * Turning the cache on only sets the flag, and the next onDraw renders into a new bitmap.
     * Turning it off recycles and drops the bitmap, so the next time it is enabled the frame is
     * rendered again. While the cache stays on, later draws reuse the stored frame, so data
     * changes do not appear until the cache is turned off.
     */
    public void saveCanvas(boolean saveCanvas) {
        this.useBitmapCache = saveCanvas;
        if (!useBitmapCache) {
            bitmapCached = false;
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    /**
     * With caching on, the first draw renders drawIndexView into an ARGB_8888 bitmap sized to
     * mClientRect, and later draws only blit it at 0,0. The old bitmap is recycled before a new
     * one is made. Bitmap.createBitmap rejects zero or negative sizes, so mClientRect must be
     * non-empty before the first cached draw.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (useBitmapCache) {
            if (!bitmapCached) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = Bitmap.createBitmap(mClientRect.width(), mClientRect.height(),
                        Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas();
                bitmapCanvas.setBitmap(bitmap);
                drawIndexView(bitmapCanvas);
                bitmapCached = true;
                PbLog.d("PbLineTrade", " *BITMAP* create bitmap");
            }
            canvas.drawBitmap(bitmap, 0, 0, null);
            PbLog.d("PbLineTrade", "  *BITMAP* use save bitmap");
        } else {
            drawIndexView(canvas);
        }
    }

    /**
     * The order matters. The background goes down first so everything else paints over it.
     * drawIMainIndex sets mKLineNum, mDivscale and the padded range that drawISubIndex and the
     * overlays read. drawRule runs last, so anything it draws lies on top.
     */
    public void drawIndexView(Canvas canvas) {
        drawBackground(canvas);
        drawIMainIndex(canvas);
        if (showSubIndex || PbContractDetailUtil.isLandscapeSubViewShow()) {
            drawISubIndex(canvas);
        }
        drawRule(canvas);
    }

    /**
     * Empty hook for subclasses; what they draw here lies above every other layer because
     * drawIndexView calls it last.
     */
    public void drawRule(Canvas canvas) {

    }

    /**
     * Multiplier applied to mLineSpace when placing the two extra dashed divider lines; subclasses
     * can override it. With 1.5 and mLineSpace 40, the lines sit 60 and 180 px below mKlineTopY.
     */
    public float getScopeWeightUnit() {
        return 1.5f;
    }

    /**
     * A touch inside the sub-indicator title area is reported to the listener with the view X and
     * the raw screen Y, for each motion event regardless of its action. The event is still passed
     * to View's own handling, so this code does not consume it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        if (isInSubIndexTitleArea(touchX, touchY)) {
            if (subIndexTitleListener != null) {
                subIndexTitleListener.onClick(touchX, (int) event.getRawY());
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores the flag and invalidates so the next frame reflects it.
     */
    public void setIndexPopWindowOnDismiss(boolean dismiss) {
        indexPopWindowEnabled = dismiss;
        invalidate();
    }

    /**
     * The hit area runs horizontally from the client's left edge to the title box's right edge
     * plus 10 dp. Vertically it runs from 10 dp above the title top to 10 dp below mTechTopY.
     * Example: with 10 dp = 30 px, techTitleRight 120, techTitleTop 560 and mTechTopY 600, a touch
     * at (100, 620) hits and one at (160, 620) does not.
     */
    private boolean isInSubIndexTitleArea(int touchX, int touchY) {
        boolean xSpan = false;
        int dot10 = PbDisplayUtils.dp2px(getContext(), 10);
        if (touchX >= mClientRect.left && touchX <= techTitleRight + dot10) {
            xSpan = true;
        }

        boolean ySpan = false;
        if (touchY >= techTitleTop - dot10 && touchY <= mTechTopY + dot10) {
            ySpan = true;
        }
        return xSpan && ySpan;
    }

    /**
     * Draws one line-trade level across the K panel with a label box. Nothing is drawn without a
     * stock record, an injector and a model. In edit mode 1, an empty model or the show preference
     * turned off also stops it. A level whose Y falls outside the K panel is skipped after the
     * text size is restored.
     */
    public void drawTJDTradeLine(Canvas canvas, PbLineTradeDataInjector injector) {
        PbStockRecord stockRecord = getStockRecord();
        if (stockRecord == null) {
            return;
        }
        if (injector == null) {
            return;
        }

        PbLineTradeModel lineTradeData = injector.getLineTradeData();
        if (lineTradeData == null) {
            return;
        }
        //线段显示
        int editMode = injector.getEditMode();
        //该模式下数据为空或设置为不显示时不画线
        if (editMode == 1) {
            if (lineTradeData.isEmpty()
                    || !isLineTradeShow()) {
                return;
            }
        }

        // Modes 1 and 2 place the line at the model's price through getTradeLineY, which clamps it
        // to the panel. Other modes keep mCurrentTouchY as the caller left it, so the line follows
        // that value.
        if (editMode == 2 || editMode == 1) {
            // 拖住时的实时位置用于更新UI
            mCurrentTouchY = getTradeLineY(lineTradeData.value);
        }

        int touchedY = mCurrentTouchY;

        if (lineTradeData.value.equals("----")) {
            PbLog.e("PbLineTrade", " ************ line trade mode:" + lineTradeData);
        }

        if (touchedY < mKlineTopY || touchedY > mKlineBottomY) {
            mPaint.setTextSize(mFontSize);
            return;
        }

        // An open buy, an open sell and any other state each get their own box color. A paused
        // model later switches the box to the third color.
        int color = 0;
        if (lineTradeData.isOpen() && lineTradeData.isBuy()) {
            color = PbThemeManager.getInstance().getColorById("c_5_26");
        } else if (lineTradeData.isOpen() && lineTradeData.isSell()) {
            color = PbThemeManager.getInstance().getColorById("c_5_25");
        } else {
            color = PbThemeManager.getInstance().getColorById("c_5_27");
        }
        int lightColor = PbThemeManager.getInstance().getColorById("c_5_28");

        // Modes 2 and 3 draw a solid 3 px line in the c_5_19 color. The other modes draw a 2 px
        // dashed line with 12 px dashes and 12 px gaps.
        if (editMode == 2 || editMode == 3) {
            lightColor = PbThemeManager.getInstance().getColorById("c_5_19");
            linePaint.setColor(lightColor);
            linePaint.setStrokeWidth(3);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setPathEffect(null);
        } else {
            linePaint.setColor(lightColor);
            linePaint.setStrokeWidth(2);
            linePaint.setStyle(Paint.Style.STROKE);
            DashPathEffect effects = new DashPathEffect(new float[]{12, 12},
                    1);
            linePaint.setPathEffect(effects);
        }
        // 画线段
        Path path = new Path();
        path.moveTo(mLineLeft, touchedY);
        path.lineTo(mLineRight, touchedY);
        canvas.drawPath(path, linePaint);

        // 画中心位左右浮标
        if (editMode == 2) {
            // Mode 2 adds a handle at the panel's horizontal center: three filled circles of
            // radius 13, 10 and 7. The middle one is in the background color, so a ring surrounds
            // the inner dot.
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(lightColor);
            canvas.drawCircle((mLineLeft + mLineRight) / 2, touchedY, 13, circlePaint);

            circlePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_9"));
            canvas.drawCircle((mLineLeft + mLineRight) / 2, touchedY, 10, circlePaint);

            circlePaint.setColor(lightColor);
            canvas.drawCircle((mLineLeft + mLineRight) / 2, touchedY, 7, circlePaint);
        }

        if (drawTJDPriceRect()) {
            mPaint.setTextSize(getResources().getDimension(TJD_FONT_SIZE));
            // The label text is built from up to three parts joined by ", ": a pause marker, the
            // formatted price (modes 2 and 3 only), and the side with the lot count. Example in
            // mode 2, for a paused open buy of 5 lots at 35.2 with 1 decimal: "暂停 35.2, 买5手".
            StringBuilder sbText = new StringBuilder();

            if (lineTradeData.isPaused()) {
                color = PbThemeManager.getInstance().getColorById("c_5_27");
                sbText.append("暂停 ");
            }

            if (editMode == 2 || editMode == 3) {
                //价格
                String formatPrice = PbViewTools.getFromatDotlenPrice(lineTradeData.value, stockRecord.PriceDecimal);
                sbText.append(formatPrice == null ? "" : formatPrice);

                sbText.toString();
            }

            if (lineTradeData.isOpen()) {
                if (sbText.length() > 0) {
                    sbText.append(", ");
                }

                // 买卖
                sbText.append(lineTradeData.isBuy() ? "买" : "");
                sbText.append(lineTradeData.isSell() ? "卖" : "");

                //手数
                sbText.append(lineTradeData.volume);
                sbText.append("手");

                sbText.toString();

            } else if (lineTradeData.isOffset()) {
                // For a closing order the text reads 平, then 多 when the model is a sell and 空
                // otherwise, followed by the lot count and 手.
                if (sbText.length() > 0) {
                    sbText.append(", ");
                }

                // 平仓
                sbText.append("平");
                sbText.append(lineTradeData.isSell() ? "多" : "空");

                //手数
                sbText.append(lineTradeData.volume);
                sbText.append("手");

                sbText.toString();
            }

            String strText = sbText.toString();

            // The box is 20 px wider than the text, leaving 10 px on each side, and 16 px taller
            // than the font size. It hangs down from the line's Y.
            int textWidth = ((int) mPaint.measureText(strText)) + 20;

            int height = (int) getResources().getDimension(TJD_FONT_SIZE) + 16;

            // The box goes to the right edge only in mode 1, and only while bHoldLineShowOnRight
            // is true. Otherwise it is anchored at mLineLeft.
            if (bHoldLineShowOnRight && editMode == 1) {
                mRectF.set(mLineRight - 10 - textWidth, touchedY,
                        mLineRight - 10, mCurrentTouchY + height);
            } else {
                // 右边显示不开了；画左边
                mRectF.set(mLineLeft, touchedY, mLineLeft + textWidth,
                        mCurrentTouchY + height);
            }

            // 调校mRectf在y轴中的位置
            if (mCurrentTouchY < mKlineTopY) {
                mRectF.offsetTo(mRectF.left, mKlineTopY);
            } else if (mCurrentTouchY > mKlineBottomY) {
                mRectF.offsetTo(mRectF.left, mKlineBottomY);
            }
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(mRectF, mPaint);

            mPaint.setStrokeWidth(0);
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_4"));
            mPaint.setTextSize(getResources().getDimension(TJD_FONT_SIZE));
            PbViewTools.DrawText(canvas, strText, (int) mRectF.left + 10,
                    (int) mRectF.right - 10,
                    (int) mRectF.top,
                    (int) mRectF.bottom, mPaint);
        }
        // Restores the shared paint's text size, because later drawing expects mPaint at
        // mFontSize.
        mPaint.setTextSize(mFontSize);
    }

    /**
     * Line-trade levels are shown by default when the preference has never been stored.
     */
    private boolean isLineTradeShow() {
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "PREF_KEY_IS_DRAW_LINE_TRADE_SHOW", true);
    }

    /**
     * Classifies a Y against the K panel with a 20 px margin. It returns 54 when y + 20 is still
     * above the top, 55 when y is more than 20 px below the bottom, and 0 otherwise. Example with
     * top 100 and bottom 500: y 70 gives 54, y 530 gives 55, and y 515 gives 0.
     */
    public static int outofRange(float y, int mKlineTopY2, int mKlineBottomY2) {
        int tradeMode;
        int rectHeigth = 20;
        if ((y + rectHeigth) < mKlineTopY2) {
            tradeMode = 54;
        } else if (y > (mKlineBottomY2 + rectHeigth)) {
            tradeMode = 55;
        } else {
            tradeMode = 0;
        }
        return tradeMode;
    }

    public void drawBackground(Canvas canvas) {
        drawBackground(canvas, getScopeWeightUnit());
    }

    public void drawBackground(Canvas canvas, float weightUnit) {
        drawBorder(canvas);
        drawBackGroundDivider(canvas, weightUnit);
    }

    /**
     * Fills the whole canvas with the background color first, which clears the previous frame. The
     * K frame's top line sits mFontH - 1 above mKlineTopY, so the main title row lies inside the
     * frame. The frame's right side uses mClientRect.right rather than mLineRight. The path drawn
     * at mKlineTopY separates the title row from the candles.
     */
    public void drawBorder(Canvas canvas) {
        canvas.drawColor(PbThemeManager.getInstance().getColorById("c_5_9"));
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(null);
        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
        linePaint.setStyle(Paint.Style.STROKE);

        linePaint.setStrokeWidth(2);
        canvas.drawLine(mLineLeft, mKlineTopY - (mFontH - 1), mClientRect.right, mKlineTopY - (mFontH - 1), linePaint);
        canvas.drawLine(mLineLeft, mKlineBottomY, mClientRect.right, mKlineBottomY, linePaint);
        canvas.drawLine(mLineLeft, mKlineTopY - (mFontH - 1), mLineLeft, mKlineBottomY, linePaint);
        canvas.drawLine(mClientRect.right, mKlineTopY - (mFontH - 1), mClientRect.right, mKlineBottomY, linePaint);
        if (showSubIndex || PbContractDetailUtil.isLandscapeSubViewShow()) {
            canvas.drawLine(mLineLeft, mTechTopY, mClientRect.right, mTechTopY, linePaint);
            canvas.drawLine(mLineLeft, mTechBottomY, mClientRect.right, mTechBottomY, linePaint);
            canvas.drawLine(mLineLeft, mTechTopY, mLineLeft, mTechBottomY, linePaint);
            canvas.drawLine(mClientRect.right, mTechTopY, mClientRect.right, mTechBottomY, linePaint);
        }
        Path path = new Path();
        path.moveTo(mLineLeft, mKlineTopY);
        path.lineTo(mClientRect.right, mKlineTopY);
        canvas.drawPath(path, linePaint);
    }

    /**
     * Draws a dashed middle line, plus two dashed lines at 1 and 3 weight units of mLineSpace
     * below mKlineTopY. The Path keeps its earlier segments, so each drawPath repeats the previous
     * lines; the visible result is still three lines. The dash effect stays on linePaint until a
     * later method resets it.
     */
    public void drawBackGroundDivider(Canvas canvas, float weightUnit) {
        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
        linePaint.setStrokeWidth(0.8f);
        Path path = new Path();
        path.moveTo(mLineLeft, mKlineMiddleY);
        path.lineTo(mLineRight, mKlineMiddleY);
        DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        linePaint.setPathEffect(effects);
        canvas.drawPath(path, linePaint);

        path.moveTo(mLineLeft, (int) (mKlineTopY + mLineSpace * 1 * weightUnit));
        path.lineTo(mLineRight, (int) (mKlineTopY + mLineSpace * 1 * weightUnit));
        canvas.drawPath(path, linePaint);

        path.moveTo(mLineLeft, (int) (mKlineTopY + mLineSpace * 3 * weightUnit));
        path.lineTo(mLineRight, (int) (mKlineTopY + mLineSpace * 3 * weightUnit));
        canvas.drawPath(path, linePaint);
    }

    /**
     * Quote for the displayed contract. Most drawing paths return early when it is null, and its
     * PriceRate and PriceDecimal scale the price conversions and labels.
     */
    public abstract PbStockRecord getStockRecord();

    /**
     * The full K-line list. Drawing reads it by absolute index from m_iStart, and drawKCandle and
     * drawBandHighLowPrice write corrected open, high and low values back into its records.
     */
    public abstract ArrayList<PbKLineRecord> getKLineRecords();

    /**
     * Index of the candle whose values the titles show; a negative value stops both main and sub
     * drawing.
     */
    public abstract int getKIndex();

    /**
     * K-line cycle code. getTimeText shows only the date for codes 1, 2, 3, 13 and 14, and the
     * short date plus time for the others.
     */
    public abstract int getCycle();

    /**
     * Number of empty slots before the first candle. drawKCandle, drawVolStick and
     * drawBandHighLowPrice shift their first x by that many pitches.
     */
    public abstract int getXOffset();

    /**
     * Clamps Y into the K panel, then inverts the price-to-Y mapping, returning a price in integer
     * units scaled by PriceRate. Example: mKlineBottomY 500, mDivscale 0.5, mMinPriceWithAva 3400
     * and Y 440 give 60 / 0.5 + 3400 = 3520.
     */
    public int getTouchPrice(float actionY) {
        if (actionY > mKlineBottomY) {
            actionY = mKlineBottomY;
        }
        if (actionY < mKlineTopY) {
            actionY = mKlineTopY;
        }
        return (int) ((mKlineBottomY - actionY) / mDivscale + this.mMinPriceWithAva);
    }

    /**
     * Overridable switches; drawHoldingLine and drawEntrustLines return at once when the matching
     * one is false.
     */
    public boolean supportHoldingLine() {
        return true;
    }

    public boolean supportEntrustLine() {
        return true;
    }

    /**
     * Parses a decimal price, scales it by PriceRate to integer units and maps it into the K
     * panel, clamping it to the panel's edges. Example: "35.20" with PriceRate 100 becomes 3520;
     * with mMinPriceWithAva 3400, mDivscale 0.5 and mKlineBottomY 500, the line sits at 500 - 60 =
     * 440. getStockRecord() must be non-null here because it is dereferenced directly.
     */
    public int getTradeLineY(final String strValue) {
        PbStockRecord stockRecord = getStockRecord();
        double d64Value = PbSTD.StringToDouble(strValue);
        int value = (int) (mKlineBottomY - ((d64Value * stockRecord.PriceRate - this.mMinPriceWithAva) * this.mDivscale));
        int upPrice = Math.max(value, mKlineTopY);
        int downPrice = Math.min(upPrice, mKlineBottomY);
        int lineY = downPrice;
        return lineY;
    }

    /**
     * Same mapping for a price already in PriceRate-scaled units. Values beyond the padded range
     * are pinned to mKlineTopY or mKlineBottomY.
     */
    public int getTradeLineY(final int nValue) {
        int value = (int) (mKlineBottomY - ((nValue - this.mMinPriceWithAva) * this.mDivscale));
        int upPrice = Math.max(value, mKlineTopY);
        int downPrice = Math.min(upPrice, mKlineBottomY);
        int lineY = downPrice;
        return lineY;
    }

    /**
     * Returns the padded visible range in real price units as [min, max]; both values are 0 when
     * there is no stock record.
     */
    public float[] getPriceRange() {
        float[] priceRange = new float[2];
        if (getStockRecord() != null) {
            priceRange[0] = (float) this.mMinPriceWithAva / getStockRecord().PriceRate;
            priceRange[1] = (float) this.mMaxPriceWithAva / getStockRecord().PriceRate;
        }
        return priceRange;
    }

    public boolean drawTJDPriceRect() {
        return true;
    }

    /**
     * Time in milliseconds of the last render that filterRender let through.
     */
    public long pushInterval;

    /**
     * 过滤掉太过饱和的渲染，只能以一个固定的速度进入绘图逻辑.
     * div 时间间隔毫秒
     *
     * @return true表示此处需要加入绘图逻辑，false表示此处无需绘图
     */
    public boolean filterRender(int div) {
        // Example with div 50: a call 30 ms after the last accepted one is rejected and leaves
        // pushInterval unchanged. The next call at 55 ms then passes and restarts the interval.
        long interval = System.currentTimeMillis() - pushInterval;
        if (interval < div) {
            PbLog.d("PbLineTrade", "filer :" + interval);
            return false;
        }
        pushInterval = System.currentTimeMillis();
        return true;
    }

    /**
     * 获得Y坐标对应的价格
     *
     * @param y
     * @return float
     */
    public float getTradeLinePrice(float y) {
        // Same clamping and conversion as getTouchPrice, but without truncation, so the result
        // keeps the fraction of a scaled price, for example 3520.6 rather than 3520.
        if (y > mKlineBottomY) {
            y = mKlineBottomY;
        }
        if (y < mKlineTopY) {
            y = mKlineTopY;
        }
        double dValue = (mKlineBottomY - y) / mDivscale + this.mMinPriceWithAva;
        return (float) dValue;
    }

    /**
     * 计算当前触点y值距离series的距离
     */
    public boolean isInLineTradeRange(float currentY, int seriesY) {
        // The comparison is strict, so a distance of exactly 40 px is out of range.
        return Math.abs(currentY - seriesY) < LINE_TRADE_DISTANCE;
    }


    /**
     * Recomputed by each drawKCandle pass. It is true only when no candle in that pass started at
     * or past the panel's horizontal middle; in that case line labels go at the right edge, where
     * no candles are drawn.
     */
    public boolean bHoldLineShowOnRight;
    /**
     * Caches the step-option record found for the current contract. It is reused while the trade
     * code and market still match, and rebuilt when the contract changes.
     */
    PbFutureOption holdingFutureOption = null;

    /**
     * 显示持仓线.
     *
     * @param canvas
     */
    public void drawHoldingLine(Canvas canvas) {
        // Draws one dashed line per matching position at its average cost, with a box showing the
        // position text and floating gain. It needs the feature switch, the show preference, a
        // non-popup view, a stock record, an online trading client for the contract's login type,
        // and position data. The first online client id is the one used.
        boolean holdingLineShow = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "PREF_KEY_IS_HOLDING_LINE_SHOW", true);
        boolean holdingLineShowConfig = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "QQ_Contract_Filter", true);
        if (!supportHoldingLine() || !holdingLineShow || isPopinfoDisplay()) {
            return;
        }
        PbStockRecord stockRecord = getStockRecord();
        if (stockRecord == null) {
            return;
        }

        String tradeType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);

        ArrayList<Integer> onlineJyClientIds = PbJYDataManager.getInstance()
                .getOnlineCidArrayFromLoginType(tradeType);
        if (onlineJyClientIds == null || onlineJyClientIds.isEmpty()) {
            return;
        }

        int cid = onlineJyClientIds.get(0);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null) {
            return;
        }

        JSONObject jsonObject = tradeData.GetHoldStock();
        if (jsonObject == null) {
            return;
        }
        JSONArray dataArray = (JSONArray) jsonObject.get("data");
        if (dataArray == null) {
            return;
        }
        short marketID = stockRecord.MarketID;
        String hqCode = stockRecord.ContractID;
        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(marketID, stockRecord.GroupFlag);
        String contractID = tradeData.GetTradeCodeFromHQCode(hqCode, marketID);

        ArrayList<PbFutureOption> futureOptions = new ArrayList<>();
        boolean isQq = PbDataTools.isStockQHQiQuan(marketID, stockRecord.GroupFlag);
        boolean isHoldExisted = false;
        // Builds one PbFutureOption per position row of this contract. Rows for other contracts
        // are skipped by comparing the "63" and "54" fields, case-insensitively, with the
        // converted trade code and market.
        for (int i = 0; i < dataArray.size(); i++) {
            PbFutureOption option = new PbFutureOption();

            JSONObject stockObj = (JSONObject) dataArray.get(i);

            String objCode = stockObj.getAsString("63");
            String objMarketCode = stockObj.getAsString("54");
            if (!objCode.equalsIgnoreCase(contractID) || !objMarketCode.equalsIgnoreCase(marketCode)) {
                continue;
            }

            option.setTradeCode(objCode);
            option.setTradeMarket(objMarketCode);
            option.setHqMarket(marketID);
            option.setHqCode(hqCode);
            option.setGroupFlag(stockRecord.GroupFlag);

            option.setQHQQ(isQq);
            // 买卖
            boolean flag = true;
            // The direction flag is true only when field "112" parses to 0. It later picks the
            // line color and is passed to the gain calculation.
            if (PbSTD.StringToValue(stockObj.getAsString("112")) == 0.0f) {
                flag = true;
            } else {
                flag = false;
            }

            option.setMMBZ(flag);
            int iCCNum = (int) PbSTD.StringToValue(stockObj.getAsString("135"));
            option.setCcNum(PbSTD.IntToString(iCCNum));

            int iKYNum = (int) PbSTD.StringToValue(stockObj.getAsString("137"));
            option.setKyNum(PbSTD.IntToString(iKYNum));

            //增加一个配置，是否只隐藏持仓为0的持仓线
            if (holdingLineShowConfig && TextUtils.equals(option.getCcNum(), "0")) {
                //不添加任何持仓线
            } else {
                // Only rows kept here set isHoldExisted. With the filter setting on, a row whose
                // count formats to "0" falls into the empty branch above and gets no line.
                isHoldExisted = true;
                String strAveragePrice = stockObj.getAsString("136");
                String strTradePrice = "";
                short priceDecimal = stockRecord.PriceDecimal;
                try {
                    float strPrice = PbSTD.StringToValue(strAveragePrice);
                    // Formats the average price with one more decimal than the quote. Example:
                    // PriceDecimal 2 builds "%.3f", which turns 35.2 into "35.200". A failure is
                    // printed and leaves the display string empty, while the raw text is still
                    // stored as the original average price.
                    String strFormat = String.format("%%.%df", priceDecimal + 1);
                    strTradePrice = String.format(strFormat, strPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                option.setAveragePrice(strTradePrice);
                option.setOriginalAveragePrice(strAveragePrice);
                option.jzStr = PbContractDetailUtil.getJzFlagStr(flag, isQq, objMarketCode, stockObj, option);
                futureOptions.add(option);
            }
        }
        // 没有需要显示的持仓线
        if (!isHoldExisted) {
            return;
        }
        // The cached record is dropped when the trade code or market no longer matches, so a
        // contract switch triggers a fresh search.
        if (holdingFutureOption != null) {//根据商品的合约代未判断是否已经算过止损平仓线了
            //判断切换的合约和之前算的的合约是不是一直，不一致重新算
            if (!(holdingFutureOption.getTradeCode().toString().equalsIgnoreCase(contractID) && (holdingFutureOption.getTradeMarket().toString().equalsIgnoreCase(marketCode)))) {
                holdingFutureOption = null;
            }
        }
        // Searches the step-option list for the first row of this contract and keeps its "244"
        // value as MSSL. Without a matching row, no holding line is drawn.
        if (holdingFutureOption == null) {
            JSONObject objStepOptionDealed = tradeData.GetStepOptionDealedList();
            JSONArray objHold = (JSONArray) objStepOptionDealed.get("data");
            if (objHold == null) {
                return;
            }
            for (int i = 0; i < objHold.size(); i++) {
                JSONObject stockObj = (JSONObject) objHold.get(i);
                String objCode = stockObj.getAsString("63");
                String objMarketCode = stockObj.getAsString("54");
                if (!objCode.equalsIgnoreCase(contractID) || !objMarketCode.equalsIgnoreCase(marketCode)) {
                    continue;
                }
                int mMSSL = PbSTD.StringToInt(stockObj.getAsString("244"));
                holdingFutureOption = new PbFutureOption();
                holdingFutureOption.setHqMarket(marketID);
                holdingFutureOption.setHqCode(hqCode);
                holdingFutureOption.setTradeMarket(marketCode);
                holdingFutureOption.setTradeCode(contractID);
                holdingFutureOption.setMSSL(mMSSL);
                break;
            }
        }
        if (holdingFutureOption == null) {
            return;
        }
        //计算浮动盈亏
        for (PbFutureOption futureOption : futureOptions) {
            // Each gain uses the quote price from field 5. If that price shows the default empty
            // marker, the method returns and no holding line is drawn at all. A non-numeric value
            // is replaced by the last base price, formatted with the quote's decimals. The gain is
            // rounded to two digits.
            futureOption.setMSSL(holdingFutureOption.getMSSL());
            String selPrice = PbViewTools.getStrPriceByFieldNo(5, stockRecord);

            if (selPrice.equals(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE)) {
                return;
            }
            if (!PbTradeDetailUtils.isNumeric(selPrice)) {
                int nBasePrice = PbDataTools.getLastBasePrice(stockRecord);
                selPrice = PbViewTools.getStringByPrice(nBasePrice, nBasePrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
            }
            double doubleFDYK = PbSTD.StringToDouble(PbTradeDetailUtils.calFloatingGain(futureOption.getMMBZ(), selPrice, futureOption.getOriginalAveragePrice().toString(), futureOption.getMSSL(), futureOption.getCcNum().toString()));
            String fDYK = PbTradeDetailUtils.formatWithDigits(doubleFDYK, 2);
            futureOption.setFDYK(fDYK);
        }
        //画线工作
        for (PbFutureOption option : futureOptions) {
            double doublePrice = PbSTD.StringToDouble(option.getOriginalAveragePrice().toString());
            // Maps the raw average price to Y the same way getTradeLineY does, then pins it inside
            // the K panel, so an average outside the visible range still shows at the top or
            // bottom edge.
            int y = (int) (mKlineBottomY - (doublePrice * stockRecord.PriceRate - this.mMinPriceWithAva) * mDivscale);

            y = Math.min(y, mKlineBottomY);
            y = Math.max(y, mKlineTopY);

            if (y < mKlineTopY || y > mKlineBottomY) {
                continue;
            }
            //根据买卖方向设置线的颜色
            int lineColor;
            // A true flag uses one line color and a false flag the other; the same color outlines
            // the label box.
            if (option.getMMBZ()) {
                lineColor = PbThemeManager.getInstance().getColorById("c_5_22");
            } else {
                lineColor = PbThemeManager.getInstance().getColorById("c_5_21");
            }
            // 画线段
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(2);
            linePaint.setStyle(Paint.Style.STROKE);
            Path path = new Path();
            path.moveTo(mLineLeft, y);
            path.lineTo(mLineRight, y);
            DashPathEffect effects = new DashPathEffect(new float[]{36, 12},
                    1);
            linePaint.setPathEffect(effects);
            canvas.drawPath(path, linePaint);

            // 画举例说明的矩形
            mPaint.setTextSize(getResources().getDimension(TJD_FONT_SIZE));
            // Label text: the position marker, the count and 张, three spaces, then 盈 with the
            // gain, or 亏 with the loss stripped of its minus sign. Example: a count of 3 and a
            // gain of "-12.50" give jzStr + "3张   亏12.50".
            String hcljStr = option.jzStr + option.getCcNum() + "张" + "   ";
            String ylljStr;
            boolean isGreateZero = PbSTD.StringToDouble(option.getFDYK().toString()) >= 0 ? true : false;
            if (isGreateZero) {
                ylljStr = "盈" + option.getFDYK();
            } else {
                ylljStr = "亏" + option.getFDYK().toString().replace("-", "");
            }
            String strText = hcljStr + ylljStr;

            // The box is 10 px wider than the text. mRectFly is the width of the gain part alone,
            // used below to right-align that part in its own color.
            int mRectWidth = ((int) mPaint.measureText(strText)) + 10;
            int mRectFly = (int) mPaint.measureText(ylljStr);

            //获取字体的高度
            int height = (int) getResources().getDimension(TJD_FONT_SIZE) + 10;
            // The box sits just above the line and ends at y. It is anchored at the right edge
            // minus m_iSeparate when the candles leave room there, and at mLineLeft otherwise.
            // Near the top edge it is moved down to start at mKlineTopY; near the bottom it is
            // lifted to end at mKlineBottomY.
            if (bHoldLineShowOnRight) {
                mRectF.set(mLineRight - this.m_iSeparate - mRectWidth, y
                                - height,
                        mLineRight - this.m_iSeparate, y);
            } else {
                // 右边显示不开了；画左边
                mRectF.set(mLineLeft, y - height, mLineLeft
                        + mRectWidth, y);
            }

            // 调校mRectf在y轴中的位置
            if (y < mKlineTopY + height) {
                mRectF.offsetTo(mRectF.left, mKlineTopY);
            } else if (y > mKlineBottomY - height) {
                mRectF.offsetTo(mRectF.left, mKlineBottomY - height);
            }

            //设置矩形内线的颜色
            mPaint.setColor(lineColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            canvas.drawRect(mRectF, mPaint);
            //描述文字
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_20"));
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Shrinks the rect by 2 px so the fill covers the inside without hiding the 2 px
            // outline. It then grows the rect back so the text uses the full box.
            mRectF.set(mRectF.left + 2, mRectF.top + 2, mRectF.right - 2, mRectF.bottom - 2);
            canvas.drawRect(mRectF, mPaint);
            mRectF.set(mRectF.left - 2, mRectF.top - 2, mRectF.right + 2, mRectF.bottom + 2);
            mPaint.setStrokeWidth(0);
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            mPaint.setTextSize(getResources().getDimension(TJD_FONT_SIZE));
            // The count text is confined to the area left of the gain part. The gain is then drawn
            // from there to the right edge, in the up color when it is zero or more and the down
            // color otherwise.
            PbViewTools.DrawText(canvas, hcljStr, (int) mRectF.left + 5, (int) mRectF.right - mRectFly - 5, (int) mRectF.top, (int) mRectF.bottom, mPaint);
            if (isGreateZero) {
                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_2"));
            } else {
                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_3"));
            }
            mPaint.setTextSize(getResources().getDimension(TJD_FONT_SIZE));
            PbViewTools.DrawText(canvas, ylljStr, (int) mRectF.right - mRectFly - 5, (int) mRectF.right, (int) mRectF.top, (int) mRectF.bottom, mPaint);
        }
        mPaint.setTextSize(mFontSize);
    }

    /**
     * 绘制委托线
     */
    private void drawEntrustLines(Canvas canvas) {
        // Draws one solid line per open order of this contract at its order price, with a filled
        // box holding the side and quantity. Gating and contract matching follow drawHoldingLine:
        // feature switch, show preference, non-popup view, stock record, online client, and
        // converted code and market.
        boolean entrustLineShow = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig",
                        "PREF_KEY_IS_ENTRUST_LINE_SHOW", true);

        if (!supportEntrustLine() || !entrustLineShow || isPopinfoDisplay()) {
            return;
        }

        PbStockRecord stockRecord = getStockRecord();
        if (stockRecord == null) {
            return;
        }

        String tradeType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);

        ArrayList<Integer> onlineJyClientIds = PbJYDataManager.getInstance()
                .getOnlineCidArrayFromLoginType(tradeType);
        if (onlineJyClientIds == null || onlineJyClientIds.isEmpty()) {
            return;
        }

        int cid = onlineJyClientIds.get(0);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null) {
            return;
        }

        JSONArray objDRWT_CD = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (objDRWT_CD == null) {
            return;
        }

        short marketID = stockRecord.MarketID;
        String hqCode = stockRecord.ContractID;
        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(marketID, stockRecord.GroupFlag);
        String contractID = tradeData.GetTradeCodeFromHQCode(hqCode, marketID);
        boolean isStock = PbDataTools.isStockZQ(marketID);

        for (int i = 0; i < objDRWT_CD.size(); i++) {
            JSONObject stockObj = (JSONObject) objDRWT_CD.get(i);

            String objCode = stockObj.getAsString("63");
            String objMarketCode = stockObj.getAsString("54");
            if (!objCode.equalsIgnoreCase(contractID) || !objMarketCode.equalsIgnoreCase(marketCode)) {
                continue;
            }

            // Field "112" equal to 0 marks a buy. On securities markets the text is just 买 or 卖;
            // other markets get their direction text from PbTradeDetailUtils.getTradeDirection.
            float iMMBZ = PbSTD.StringToValue(stockObj.getAsString("112"));
            boolean isBuy = false;
            if (iMMBZ == 0.0f) {
                isBuy = true;
            }

            String mMMBZ = "";
            if (isStock) {
                mMMBZ = isBuy ? "买" : "卖";
            } else {
                mMMBZ = PbTradeDetailUtils.getTradeDirection(stockObj);
            }
            String addPrice = stockObj.getAsString("129");//委托价格
            float dealPrice = 0.0f;
            // If parsing throws, the exception is printed and the price stays 0.
            try {
                dealPrice = PbSTD.StringToValue(addPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A price-type field of "1" marks a market order. The text then gets a 市价 prefix, and
            // the line is placed at quote field 70 for buys or field 71 for sells instead of at
            // the order's own price.
            String strPriceType = stockObj.getAsString("40");
            // 判断是否为市价委托
            if (String.valueOf('1').equalsIgnoreCase(strPriceType)) {
                mMMBZ = "市价 " + mMMBZ;
                dealPrice = isBuy ? PbViewTools.getPriceByFieldNo(70, stockRecord) : PbViewTools.getPriceByFieldNo(71, stockRecord);
            }
            int iWTSL = PbSTD.StringToInt(stockObj.getAsString("130"));
            String mWTSL = String.valueOf(iWTSL);

            // Example: a buy of 10 on a securities market gives "买10张".
            String strText = mMMBZ + mWTSL + "张";

            int y = (int) (mKlineBottomY - (dealPrice * stockRecord.PriceRate - this.mMinPriceWithAva)
                    * mDivscale);
            y = Math.min(y, mKlineBottomY);
            y = Math.max(y, mKlineTopY);

            if (y < mKlineTopY || y > mKlineBottomY) {
                continue;
            }
            //设置线的颜色
            int color = PbThemeManager.getInstance().getColorById("c_5_30");
            linePaint.setColor(color);
            linePaint.setStrokeWidth(2);

            // 画线段
            canvas.drawLine(mLineLeft, y, mLineRight, y, linePaint);

            // 画举例说明的矩形
            mPaint.setTextSize(getResources().getDimension(TJD_FONT_SIZE));
            int mRectWidth = ((int) mPaint.measureText(strText))
                    + 10;
            // Vertical text padding inside the fixed 40 px box, clamped at 0. Example: a 30 px
            // font gives (40 - 30) / 2 = 5 px above and below.
            int padding = (40
                    - (int) getResources().getDimension(TJD_FONT_SIZE)) / 2;

            if (padding < 0) {
                padding = 0;
            }

            int height = 40;
            // Unlike the holding label, this box hangs below the line, from y to y + 40. The same
            // edge correction keeps it inside the K panel.
            if (bHoldLineShowOnRight) {
                mRectF.set(mLineRight - this.m_iSeparate - mRectWidth, y,
                        mLineRight - this.m_iSeparate, y + height);
            } else {
                // 右边显示不开了；画左边
                mRectF.set(mLineLeft, y, mLineLeft + mRectWidth, y + height);
            }

            // 调校mRectf在y轴中的位置
            if (y < mKlineTopY + height) {
                mRectF.offsetTo(mRectF.left, mKlineTopY);
            } else if (y > mKlineBottomY - height) {
                mRectF.offsetTo(mRectF.left, mKlineBottomY - height);
            }

            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_29"));
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(mRectF, mPaint);

            mPaint.setStrokeWidth(0);
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_4"));
            mPaint.setTextSize(getResources().getDimension(TJD_FONT_SIZE));
            PbViewTools.DrawText(canvas, strText, (int) mRectF.left
                            + 5,
                    (int) mRectF.right - 5, (int) mRectF.top
                            + padding, (int) mRectF.bottom - padding, mPaint);
        }
        mPaint.setTextSize(mFontSize);
    }

    public void setSubIndexNameClickListener(AreaClickListener listener) {
        subIndexTitleListener = listener;
    }

    /**
     * Paint used only for the sub-indicator title box; it is created in initView.
     */
    public Paint mTitleNamePaint;


    /**
     * @param indexBean 主图内，当前显示的指标
     */
    public void setMainIndex(PbIndexBean indexBean) {
        // A null bean clears mainIndexBean but leaves mainIndex at its previous implementation.
        mainIndexBean = indexBean;
        if (mainIndexBean != null) {
            mainIndex = getOrCreateIndex(mainIndexBean);
        }
    }

    /**
     * @param indexBean 副图内，当前显示的指标
     */
    public void setSubIndex(PbIndexBean indexBean) {
        subIndexBean = indexBean;
        if (subIndexBean != null) {
            subIndex = getOrCreateIndex(subIndexBean);
        }
    }

    /**
     * Returns the cached implementation for the bean's IndexId, or asks PbIndexManager to create
     * one. A null result is not cached, so creation is retried on the next call with that id.
     */
    private IndexInterface getOrCreateIndex(PbIndexBean mainIndexBean) {
        if (indexImplCache == null) {
            indexImplCache = new HashMap<>();
        }
        if (indexImplCache.get(mainIndexBean.IndexId) != null) {
            return indexImplCache.get(mainIndexBean.IndexId);
        }
        IndexInterface mainIndex = PbIndexManager.getInstance().createIndexImpl(mainIndexBean);
        if (mainIndex != null) {
            indexImplCache.put(mainIndexBean.IndexId, mainIndex);
        }
        return mainIndex;

    }

    /**
     * 绘制主指标
     *
     * @param iCanvas
     * @return
     */
    public void drawIMainIndex(Canvas iCanvas) {
        ArrayList<PbKLineRecord> mKLine = getKLineRecords();
        if (mKLine == null) {
            return;
        }
        mKLineNum = mKLine.size();
        if (mKLineNum == 0) {
            return;
        }
        if (getStockRecord() == null)
            return;

        int cycleType = getCycle();
        int num = getXOffset();
        int m_iPos = getKIndex();
        if (m_iPos < 0) {
            return;
        }
        // Number of visible candles, capped by what remains after m_iStart. Example: 300 records,
        // m_iStart 280 and m_iShowNum 60 give 20.
        int m_iItemNum = Math.min(m_iShowNum, mKLine.size() - m_iStart);
        Pair<Integer, Integer> ceilKValue = getCeilKValue(mKLine, m_iStart, m_iItemNum);
        this.mMaxPrice = ceilKValue.first;
        this.mMinPrice = ceilKValue.second;
        double[][] data = getIndexData();
        // The range starts from the candle highs and lows and is widened by each non-zero, non-NaN
        // indicator value in the same window, so the curves stay inside the panel.
        Pair<Integer, Integer> ceilValue = getCeilValue(new Pair<>(ceilKValue.first, ceilKValue.second), data, m_iStart, m_iItemNum);
        // These locals shadow the fields. The fields keep the candle-only extremes used for the
        // high and low labels, while the locals include indicator values and drive the scale.
        int mMaxPrice = ceilValue.first;
        int mMinPrice = ceilValue.second;

        // The pixels per unit leave one font height free at the top and bottom. Example: a panel
        // from 100 to 500 with mFontH 20 leaves 360 px; a range of 3420..3600 then gives 2.0 px
        // per unit, and the padded range becomes 3410..3610.
        double mDvi = (mKlineBottomY - mKlineTopY - 2 * mFontH)
                * 1.0 / (mMaxPrice - mMinPrice);

        this.mMaxPriceWithAva = mMaxPrice + (int) ((mFontH) / mDvi);
        this.mMinPriceWithAva = mMinPrice - (int) ((mFontH) / mDvi);
        this.mDivscale = mDvi;

        drawKCandle(iCanvas, mMinPrice, num, mDvi, mKLine);
        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        if (mainIndex != null) {
            //MA指标只显示前5个值
            if (showSubIndex && mainIndex instanceof MAIndex) {
                // In the layout with a sub panel, MA titles are built from the first five series
                // only.
                int length = Math.min(5, data.length);
                double[][] dest = new double[length][];
                for (int i = 0; i < length; i++) {
                    dest[i] = data[i];
                }
                drawMainTitle(iCanvas, mainIndex.getTitles(dest, m_iPos, getStockRecord()), mainTitleColors, titlePadding);
            } else
            drawMainTitle(iCanvas, mainIndex.getTitles(data, m_iPos, getStockRecord()), mainTitleColors, titlePadding);
        }


        // The curves share linePaint with 3 px corner rounding; drawCurve sets the same effect
        // again for each curve.
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        CornerPathEffect pathEffect = new CornerPathEffect(3);
        linePaint.setPathEffect(pathEffect);

        // getStarts tells each series how many slots to skip until its period has enough history.
        drawMainCurve(iCanvas, mMinPrice, mDvi, data, getStarts(mainIndex, data.length, m_iStart));
        drawLeftTimeText(iCanvas, cycleType, mKLine);
        drawRightTimeText(iCanvas, cycleType, mKLine);

        // The Y labels use the padded range, so the top and bottom labels match the panel edges.
        drawYPrice(iCanvas, mMaxPriceWithAva, mMinPriceWithAva);
        // These overlays come after the scale is set because they convert prices to Y with
        // mDivscale and mMinPriceWithAva.
        drawHoldingLine(iCanvas);
        drawEntrustLines(iCanvas);
        drawBandHighLowPrice(iCanvas, mKLine, num, mMinPrice);
        drawCloseArrow(iCanvas);
    }

    /**
     * Draws a filled triangle pointing left at the close of the last drawn candle, clamped into
     * the K panel. Its tip is WIDTH px left of mLineRight, its base is WIDTH_ARROW px further
     * right, and it is 28 px tall. Example: mLineRight 1000 puts the base at x 1015 and the tip at
     * x 990. Any exception is printed and the arrow is skipped.
     */
    private void drawCloseArrow(Canvas iCanvas) {
        ArrayList<PbKLineRecord> mKLine = getKLineRecords();
        if (lastDrawnKIndex < 0 && lastDrawnKIndex >= (mKLine.size())) {
            return;
        }
        if (mKLine != null && mKLine.size() <= 0) {
            return;
        }
        try {
            double close = mKLine.get(lastDrawnKIndex).close;
            // Uses the padded minimum without a font offset, which lands about where getYCandle
            // puts the close: the padding is mFontH / mDivscale units, the same font height that
            // getYCandle subtracts.
            int i = (int) (mKlineBottomY - (close - mMinPriceWithAva) * mDivscale);
            if (i >= mKlineBottomY) {
                i = (int) mKlineBottomY;
            }
            if (i <= mKlineTopY) {
                i = (int) mKlineTopY;
            }
            arrowPath.reset();
            int startX = (mLineRight + WIDTH_ARROW - WIDTH);
            arrowPath.moveTo(startX, i - 14);
            arrowPath.lineTo(startX, i + 14);
            arrowPath.lineTo(startX - WIDTH_ARROW, i);
            mPaint.setStrokeWidth(4);
            arrowPath.close();
            int yellow_arrow = Color.parseColor("#F6C709");
            mPaint.setColor(yellow_arrow);
            mPaint.setStyle(Paint.Style.FILL);
            iCanvas.drawPath(arrowPath, mPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static final int WIDTH_ARROW = 25;

    /**
     * 获取指标的数据
     *
     * @return
     */
    public double[][] getIndexData() {
        // Depends on mKLineNum from the current drawIMainIndex pass. It returns an empty array
        // when no main indicator is set; then no curves are drawn and the range comes from the
        // candles alone.
        double[][] data = new double[0][];
        return mainIndex != null ? mainIndex.getIndexData(m_iStart, mKLineNum, getKLineRecords(), m_iShowNum) : data;
    }

    /**
     * 绘制副指标
     *
     * @param iCanvas
     * @return
     */
    public void drawISubIndex(Canvas iCanvas) {
        // The sub panel needs an indicator, a non-negative K index, records, and mKLineNum from
        // the main pass. An indicator that returns no series stops the drawing here.
        if (subIndex == null || subIndexBean == null) {
            return;
        }
        if (getKIndex() < 0)
            return;
        ArrayList<PbKLineRecord> mKLine = getKLineRecords();
        if (mKLine == null) {
            return;
        }
        if (mKLineNum == 0 || mKLine.size() <= 0) {
            return;
        }

        if (getStockRecord() == null)
            return;

        double[][] data = subIndex.getIndexData(m_iStart, mKLineNum, mKLine, m_iShowNum);

        if (data.length == 0)
            return;

        // An indicator may supply a fixed line range and a minimum span. The range forces max and
        // min to include it; the span is used when the values give no spread.
        Pair<Double, Double> lineValue = null;
        double d = 0;
        if (subIndex.getRangeValue() != null) {
            lineValue = subIndex.getRangeValue().first;
            d = subIndex.getRangeValue().second;
        }

        Pair<Double, Double> value = getCeilTechValue(data, lineValue, d);

        double dTechMaxPrice = value.first;
        double dTechMinPrice = value.second;

        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_6"));

        drawTechTitle(iCanvas, subIndex.getTitles(data, getKIndex(), getStockRecord()), subTitleColors);

        //可以在指标注释画横坐标刻度
        String[] scaleStr = subIndex.getYCoordinates(dTechMaxPrice, dTechMinPrice, getStockRecord());
        // Labels come from the indicator for the computed range. scaleStr[0] is drawn at the panel
        // top and scaleStr[1] at the bottom, and configured horizontal lines are placed by
        // reparsing those two labels.
        double[] array = subIndexBean.getHorizontalLinesArray();

        if (array.length > 0) {
            //有配置横线
            drawTechDashPath2(iCanvas, array, scaleStr);
        }
        int divscale_tech_base = mTechBottomY - mTechTopY;
        PbLog.d("maxmin", "PbIndex max:" + dTechMaxPrice + " min:" + dTechMinPrice + " showNum:" + m_iShowNum);

        // 每单位数值对应的像素比例
        double zeroLinePercent = (divscale_tech_base - this.subGraphPadding) / (dTechMaxPrice - dTechMinPrice);

        // zeroY值越小，位置越靠上
        int zeroY = mTechBottomY - (subGraphPadding / 2) - (int) ((0 - dTechMinPrice) * zeroLinePercent + 0.5);

        // Zero maps to the panel bottom minus half the padding, offset by the range minimum.
        // Example: a panel from 600 to 800, padding 8 and range -30..50 give (200 - 8) / 80 = 2.4
        // px per unit, so zeroY = 800 - 4 - 72 = 724. The gray zero line is drawn only when the
        // indicator asks for it and zero lies strictly inside the panel.
        if (subIndex.drawZeroLine() && zeroY > this.mTechTopY && zeroY < this.mTechBottomY) {
            linePaint.setAntiAlias(false);
            linePaint.setColor(Color.GRAY);
            DashPathEffect dash = new DashPathEffect(new float[]{1, 1}, 0);
            linePaint.setPathEffect(dash);

            Path path = new Path();
            path.moveTo(mLineLeft, zeroY);
            path.lineTo(mLineRight, zeroY);
            iCanvas.drawPath(path, linePaint);
        }

        drawTechGraph(iCanvas, dTechMinPrice, zeroLinePercent, zeroY, data, getStarts(subIndex, data.length, m_iStart));

        //当有两个刻度的时候画刻度
        if (scaleStr == null || scaleStr.length < 2) {
            return;
        }

        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        int fontH = PbViewTools.getFontHeight(mFontSize);

        //真实y轴刻度绘制
        int y = mTechTopY;
        int max_width = (int) mPaint.measureText(scaleStr[0]);
        PbViewTools.DrawText(iCanvas, scaleStr[0], (int) (
                mLineLeft + 2), (
                mLineLeft + 2) + max_width, (int) (y), 0, mPaint);

        // For VOL the bottom label is skipped, leaving only the maximum at the top.
        if ("VOL".equalsIgnoreCase(subIndexBean.getIndexId())) {
            return;
        }

        //y轴刻度显示
        y = mTechBottomY - fontH;
        int min_width = (int) mPaint.measureText(scaleStr[1]);
        PbViewTools.DrawText(iCanvas, scaleStr[1], (int) (
                mLineLeft + 2), (
                mLineLeft + 2) + min_width, (int) (y), 0, mPaint);
    }


    /**
     * 根据x坐标获取当前手指所在种的k线位置
     *
     * @param x 手指x坐标
     * @return 返回k线位置
     */
    public int getCurIndexByX(int x) {
        // Converts x to an absolute candle index by slot pitch and clamps it to the visible
        // window. Example: mLineLeft 10, a pitch of 15 + 2, m_iStart 50 and x 100 give (100 - 10 -
        // 1) / 17 = 5, so the index is 55.
        int index = (x - mLineLeft - 1) / (m_iItemWidth + m_iSeparate) + m_iStart;
        if (index < m_iStart) {
            index = m_iStart;
        } else if (index >= m_iStart + m_iShowNum) {
            index = m_iStart + m_iShowNum - 1;
        }
        return index;
    }

    /**
     * 绘制副图指标曲线
     *
     * @param canvas
     * @return void
     */
    public void drawTechGraph(Canvas canvas, double dMinPrice, double divscale,
                              int zeroY, double[][] data, int[] starts) {
        // Each series is drawn by its output type: "L" as a curve, "COLORSTICK" as bars from the
        // zero line, and "VOLSTICK" as volume bars; unknown types draw nothing. Series beyond the
        // length of the color array are not drawn.
        int length = data.length;
        for (int i = 0; i < length && i < subCurveColors.length; i++) {
            int offset = Math.max(starts[i], 0);
            String outputType = getOutputType(subIndexBean, i);
            if (outputType.equals("L")) {
                drawTechCurve(canvas, offset, data[i], m_iStart + offset, dMinPrice, divscale, subCurveColors[i]);
            } else if (outputType.equals("COLORSTICK")) {
                drawTechColorStick(canvas, offset, data[i], m_iStart + offset, dMinPrice, divscale, zeroY);
            }else if (outputType.equals("VOLSTICK")){//绘制成交量
                drawVolStick(canvas, data[i], getKLineRecords(), divscale);
            }
        }
    }
    /**
     * Draws one bar per visible candle, from the panel bottom up to volume × divscale, colored by
     * close against open. The volume is read from data at the absolute candle index. Missing
     * candles and NaN values are skipped.
     */
    public void drawVolStick(Canvas canvas, double[] data, ArrayList<PbKLineRecord> mKLine, double divscale){
        int num = getXOffset();
        mPaint.setStyle(Paint.Style.FILL);
        int left = mLineLeft + num * (m_iItemWidth + m_iSeparate) + 1;
        int itemColor = PbThemeManager.getInstance().getColorById("c_5_10");
        for (int j = 0; j < m_iShowNum; j++, left += m_iItemWidth + m_iSeparate) {
            int index = m_iStart + j;
            PbKLineRecord curKData = null;
            if (index >= 0 &&index <mKLine.size()) {
                curKData = mKLine.get(index);
            }
            if (curKData == null) {
                continue;
            }
            double volume = data[index];
            if(ignoreNullValue(volume)){
                continue;
            }
            //0.5是为了确保四舍五入等。
            int top = mTechBottomY -1- (int) (volume * divscale + 0.5);
            // Bars grow from the panel bottom, not from the range minimum. The extra 1 px keeps a
            // zero volume visible as a 1 px bar. A bar whose top would fall outside the panel is
            // skipped entirely rather than cut.
            if (top < mTechTopY || top > mTechBottomY) {
                continue;
            }

            if (curKData.close >= curKData.open) {
                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_10"));
                // Up bars become 2 px outlines when the theme uses hollow candles; down bars stay
                // filled.
                if (PbThemeManager.getInstance().isKlineHollow()) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(2);
                } else {
        			mPaint.setStyle(Paint.Style.FILL);
                }
                itemColor = PbThemeManager.getInstance().getColorById("c_5_10");
            } else if (curKData.close < curKData.open) {
                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_11"));
        		mPaint.setStyle(Paint.Style.FILL);
                itemColor = PbThemeManager.getInstance().getColorById("c_5_11");
            }
            Rect rect = new Rect();
            rect.set(left, top, left + m_iItemWidth, mTechBottomY);
            canvas.drawRect(rect, mPaint);
        }
    }

    /**
     * A missing bean, a missing type list or an index past the list's end falls back to "L", a
     * plain curve.
     */
    private String getOutputType(PbIndexBean bean, int i) {
        if (bean == null || bean.OutputType == null) {
            return "L";
        }
        if (i <= bean.OutputType.size() - 1) {
            return bean.OutputType.get(i);
        } else {//默认情况下画曲线
            return "L";
        }
    }

    /**
     * Scans the visible window of each series for the max and min, ignoring zeros and NaN. If
     * nothing was found or all values are equal, max becomes min plus the larger of 100 and the
     * span d. A supplied line range then widens the result. Example: all zeros give 0..100, and
     * with line range (80, 20) a range of 30..60 becomes 20..80.
     */
    public Pair<Double, Double> getCeilTechValue(double[][] data, Pair<Double, Double> lineValue, double d) {
        double max = 0, min = 0;

        boolean isInited = false;

        for (int i = 0; i < data.length; i++) {
            int num = Math.min(m_iShowNum, data[i].length - m_iStart);
            for (int j = 0; j < num; j++) {
                int index = m_iStart + j;
                double value = data[i][index];
                //排除掉0值
                if (value == 0 || ignoreNullValue(value)) {
                    continue;
                }

                if (!isInited) {
                    //第一个元素
                    isInited = true;
                    min = value;
                    max = value;
                } else {
                    //防止初始为0
                    max = Math.max(max, value);
                    min = Math.min(min, value);
                }
            }
        }

        //为了防止是空数据，做最小值的控制
        double dMin = Math.max(100, d);

        if (max <= min) {
            max = min + dMin;
        }

        if (lineValue != null) {
            max = Math.max(max, lineValue.first);
            min = Math.min(min, lineValue.second);
        }
        return new Pair<>(max, min);
    }


    /**
     * Seeds max and min from the start candle, then scans length candles, stopping at the end of
     * the list. A flat range is spread out: max becomes 1.5 × max and min becomes half of min.
     * Example: every candle at 2000 gives 3000 and 1000. A start outside the records leaves both
     * at 0.
     */
    public Pair<Integer, Integer> getCeilKValue(ArrayList<PbKLineRecord> mKLine, int start, int length) {
        int max = 0, min = 0;
        if (start >= 0 && start < mKLineNum) {
            max = mKLine.get(start).high;
            min = mKLine.get(start).low;
            for (int i = 0; i < length; i++) {
                int index = start + i;
                if (index >= mKLine.size()) {
                    break;
                }
                max = Math.max(mKLine.get(index).high, max);
                min = Math.min(mKLine.get(index).low, min);
            }
        }
        //主指标对max最小值的操作
        if (max <= min) {
            max = max * 3 / 2;
            min = min / 2;
        }
        return new Pair<>(max, min);
    }
    /**
     * Widens the candle range by the indicator values in the same window, skipping zeros and NaN.
     * The results are truncated to int, so a maximum of 3605.7 becomes 3605.
     */
    public Pair<Integer, Integer> getCeilValue(Pair<Integer, Integer> value, double[][] data, int start, int length) {
        int max=value.first;
        int min=value.second;
        if (start >= 0 && start < mKLineNum) {
            for (int i = 0; i < data.length; i++) {
                for (int j = 0; j < length; j++) {
                    int index = start + j;
                    if (index>=data[i].length) {
                        break;
                    }
                    double val = data[i][index];
                    if (val == 0 || ignoreNullValue(val)) {
                        continue;
                    }
                    //防止初始为0
                    max = (int) Math.max(val, max);
                    min = (int) Math.min(val, min);
                }
            }
        }

        return new Pair<>(max, min);
    }

    /**
     * 获取小数点保留位数
     *
     * @return
     */
    public int getPriceDecimal() {
        PbStockRecord stockRecord = getStockRecord();
        if (stockRecord != null) {
            return stockRecord.PriceDecimal;
        }
        return 0;
    }

    /**
     * 获取价格分度值
     *
     * @return
     */
    public int getPriceRate() {
        PbStockRecord stockRecord = getStockRecord();
        if (stockRecord != null) {
            return stockRecord.PriceRate;
        }
        return 0;
    }

    /**
     * For each series, finds the first visible slot with enough history: period - 1 - start,
     * floored at 0. Example: period 20 with start 5 gives 14, and start 30 gives 0. Without an
     * indicator each start is 0. getPeriodParams must return at least length entries.
     */
    public int[] getStarts(IndexInterface indexInterface, int length, int mStart2) {
        int[] starts = new int[length];
        if (indexInterface == null) {
            return starts;
        }
        final int[] periodParams = indexInterface.getPeriodParams(length);
        for (int i = 0; i < length; i++) {
            starts[i] = Math.max(periodParams[i] - 1 - mStart2, 0);
        }
        return starts;
    }


    /**
     * Main curves follow the series order of mainCurveColors. "L" draws a curve, "CIRCLEDOT" draws
     * dots, and any other type draws nothing.
     */
    public void drawMainCurve(Canvas iCanvas, final double dMinPrice, double mDvi, final
    double data[][], int[] starts) {
        int length = data.length;
        for (int i = 0; i < length && i < mainCurveColors.length; i++) {
            int offset = Math.max(starts[i], 0);
            String outputType = getOutputType(mainIndexBean, i);
            if (outputType.equals("L")) {
                drawCurve(iCanvas, dMinPrice, offset, data[i], offset + m_iStart, mDvi, mainCurveColors[i]);
            } else if (outputType.equals("CIRCLEDOT")) {
                drawDotCurve(iCanvas, dMinPrice, offset, data[i], offset + m_iStart, mDvi, mainCurveColors[i]);
            }
        }
    }

    /**
     * The box spans from x 0 to the width of the IndexId plus two spaces, in the row just above
     * mTechTopY. Its right edge and top are stored for the touch hit test even when the box is not
     * painted; it is painted only when showSubIndex is true.
     */
    public void drawTechTitle(Canvas iCanvas, List<String> pairs, int[] mColors) {
        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        float measureText = mPaint.measureText(subIndexBean.IndexId);
        techTitleRight = mClientRect.left + (int) measureText + (int) mPaint.measureText("  ");
        techTitleTop = mTechTopY - mFontH -4;
        int techTitleBottom = mTechTopY;
        int y = mTechTopY - mFontH;

        if (showSubIndex) {
            Rect indexNameRect = new Rect();
            indexNameRect.set(0, techTitleTop, techTitleRight, techTitleBottom);
            mTitleNamePaint.setColor(PbThemeManager.getInstance().getColorById("c_4_13"));
            mTitleNamePaint.setStyle(Paint.Style.FILL);
            iCanvas.drawRect(indexNameRect, mTitleNamePaint);
            mTitleNamePaint.setColor(PbThemeManager.getInstance().getColorById("c_4_13"));
            mTitleNamePaint.setStyle(Paint.Style.STROKE);
            iCanvas.drawRect(indexNameRect, mTitleNamePaint);
        }
        drawTitleString(iCanvas, pairs, mColors, y, titlePadding);
    }

    public void drawMainTitle(Canvas iCanvas, List<String> pairs, int[] mColors, int padding) {
        final int y = mStockPanelY;
        drawTitleString(iCanvas, pairs, mColors, y, padding);
    }

    /**
     * Draws the titles left to right from mLineLeft, at a size fitted to the line width, each in
     * the color with the same list index. Empty entries are skipped but still use up their color
     * index, and drawing stops once the colors run out.
     */
    public void drawTitleString(Canvas iCanvas, List<String> pairs, int[] mColors, int y, int padding) {
        float titleTextSize = fitTitleTextSize(pairs, mColors, padding);
        //字体自适应
        mPaint.setTextSize(titleTextSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        int x = mLineLeft;
        for (int i = 0; i < pairs.size(); i++) {
            String e = pairs.get(i);
            if (TextUtils.isEmpty(e)) {
                continue;
            }
            if (i >= mColors.length) {
                break;
            }
            mPaint.setColor(mColors[i]);
            PbViewTools.DrawText(iCanvas, e, x, mLineRight, y, 0, mPaint);
            float value = mPaint.measureText(e);
            x += (int) value + padding;
        }
    }

    /**
     * 字体自适应
     *
     * @param pairs
     * @param mColors
     * @param padding
     * @return
     */
    private float fitTitleTextSize(List<String> pairs, int[] mColors, int padding) {
        float sourceSize = mFontSize;
        if (pairs == null || pairs.isEmpty() || mColors == null || mColors.length == 0) {
            return sourceSize;
        }
        Paint newPaint = new Paint();
        float width = mLineRight - mLineLeft;
        float defaultSize = sourceSize / 0.9f;
        float textWidth = -1;
        // Shrinks the title font by 10% per pass until all visible titles plus the padding between
        // them fit within mLineLeft..mLineRight. Starting at size/0.9 makes the first pass test
        // the original size. For example, 14 → 12.6 → 11.34. If the padding alone fills the
        // line, the original size is kept.
        for (; textWidth < 0 || textWidth > width; ) {
            defaultSize *= 0.9f;
            newPaint.setTextSize(defaultSize);
            float titleWidth = 0;
            int size = 0;
            for (int i = 0; i < pairs.size(); i++) {
                String e = pairs.get(i);
                if (TextUtils.isEmpty(e)) {
                    continue;
                }
                if (i >= mColors.length) {
                    break;
                }
                size++;
                float value = newPaint.measureText(e);
                titleWidth += value;
            }
            // Padding sits only between visible titles, so n titles add n - 1 paddings; three
            // titles with padding 5 add 10 px. With no visible titles the width is 0, and the
            // first pass keeps the original size.
            if (size > 0) {
                size -= 1;
                titleWidth += size * padding;
            }
            if (size * padding >= width) {
                return sourceSize;
            }
            textWidth = titleWidth;
        }
        return defaultSize;
    }

    /**
     * IndexCaculator's NaN check marks slots where an indicator has no value; the callers skip
     * those values.
     */
    public boolean ignoreNullValue(double val) {
        return IndexCaculator.isNaN(val);
    }

    /**
     * 绘制折线
     *
     * @param iCanvas
     * @param dMinPrice 最小值
     * @param iStart    也就是偏移k线数
     * @param data      指标描述的数据
     * @param CR        数据的起始下标
     * @param divscale  比例
     * @param color
     */
    public void drawCurve(Canvas iCanvas, final double dMinPrice, int
            iStart, final double data[], int CR, final double divscale, int
                                  color) {
        // X starts at the center of slot iStart. The loop advances one pitch before each point, so
        // the points start at slot iStart + 1 with data[CR + 1]. NaN values are skipped but do not
        // break the path, so the line bridges across them.
        int LineX = mLineLeft + 1 + iStart * (m_iItemWidth + m_iSeparate) + m_iItemWidth / 2;


        Path curvePath = new Path();
        boolean moveTo = true;
        for (int i = 1; i < m_iShowNum - iStart; i++) {
            if (CR + (i) >= data.length) {
                break;
            }
            LineX += m_iItemWidth + m_iSeparate;
            if (ignoreNullValue(data[CR + i])) {
                continue;
            }

            // The unpadded minimum minus mFontH gives about the same Y as the padded-range
            // mapping. Example: mKlineBottomY 500, mFontH 20, dMinPrice 3420, divscale 2.0 and a
            // value of 3500 give 500 - 20 - 160 = 320.
            int divStopY = mKlineBottomY - mFontH
                    - (int) ((data[CR + i] - dMinPrice) * divscale + 0.5);
            if (moveTo) {
                curvePath.moveTo(LineX, divStopY);
                moveTo = false;
            }
            curvePath.lineTo(LineX, divStopY);
        }
        linePaint.setColor(color);
        CornerPathEffect pathEffect = new CornerPathEffect(3);
        linePaint.setPathEffect(pathEffect);
        linePaint.setStrokeWidth(2);

        iCanvas.drawPath(curvePath, linePaint);
    }

    /**
     * 绘制dot型的点线
     */
    private void drawDotCurve(Canvas iCanvas, final double dMinPrice, int
            iStart, final double data[], int CR, final double divscale, int color) {
        // Uses the same x and y mapping as drawCurve but draws 2 px outlined circles of radius
        // dotCircleRadius. Dots outside the K panel are skipped, and dotPaint is created on first
        // use.
        int LineX = mLineLeft + 1 + iStart * (m_iItemWidth + m_iSeparate) + m_iItemWidth / 2;
        if (dotPaint == null) {
            dotPaint = new Paint();
        }
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(color);
        dotPaint.setStrokeWidth(2);
        dotPaint.setStyle(Paint.Style.STROKE);

        for (int i = 1; i < m_iShowNum - iStart; i++) {
            if (CR + (i) >= data.length) {
                break;
            }
            LineX += m_iItemWidth + m_iSeparate;
            if (ignoreNullValue(data[CR + i])) {
                continue;
            }

            int dotY = mKlineBottomY - mFontH
                    - (int) ((data[CR + i] - dMinPrice) * divscale + 0.5);
            if (dotY < mKlineTopY || dotY > mKlineBottomY) {
                continue;
            }
            iCanvas.drawCircle(LineX, dotY, this.dotCircleRadius, dotPaint);
        }
    }

    /**
     * 绘制折线
     *
     * @param iCanvas
     * @param iStart    也就是偏移k线数
     * @param data      指标描述的数据
     * @param CR        数据的起始下标
     * @param dMinPrice 最小值
     * @param divscale  比例
     * @param color
     */
    public void drawTechCurve(Canvas iCanvas, int iStart, final double data[], int CR, final
    double dMinPrice, final double divscale, int color) {
        // Sub-panel points are measured from the panel bottom minus half the padding. Points
        // outside the panel are skipped while the path continues, so the curve joins the next
        // point that lies inside.
        int LineX = mLineLeft + 1 + iStart * (m_iItemWidth + m_iSeparate) + m_iItemWidth / 2;

        Path curvePath = new Path();
        boolean moveTo = true;
        for (int i = 1; i < m_iShowNum - iStart; i++) {
            if (CR + (i) >= data.length) {
                break;
            }
            LineX += m_iItemWidth + m_iSeparate;

            if (ignoreNullValue(data[CR + i])) {
                continue;
            }

            int divStopY = mTechBottomY - subGraphPadding / 2
                    - (int) ((data[CR + i] - dMinPrice) * divscale + 0.5);
            if (divStopY < mTechTopY || divStopY > mTechBottomY) {
                continue;
            }
            if (moveTo) {
            curvePath.moveTo(LineX, divStopY);
            moveTo = false;
            }
            curvePath.lineTo(LineX, divStopY);
        }

        linePaint.setAntiAlias(true);
        linePaint.setColor(color);
        CornerPathEffect pathEffect = new CornerPathEffect(3);
        linePaint.setPathEffect(pathEffect);
        linePaint.setStrokeWidth(2);
        iCanvas.drawPath(curvePath, linePaint);
    }

    /**
     * 绘制副图柱线
     *
     * @param iCanvas
     * @param iStart
     * @param data
     * @param CR
     * @param divscale
     * @param zeroY
     * @return void
     */
    public void drawTechColorStick(Canvas iCanvas, int iStart, final double data[], int CR, double dMinPrice, final
    double divscale, int zeroY) {
        // Each value becomes a vertical line from zeroY to its Y, in the up color when positive
        // and the down color otherwise. Nothing is drawn for a value when its Y or the zero line
        // falls outside the panel.
        linePaint.setAntiAlias(false);

        int LineX = mLineLeft + 1 + (m_iItemWidth + m_iSeparate) * iStart + m_iItemWidth / 2;


        for (int i = 1; i < m_iShowNum - iStart; i++) {
            if (CR + (i) >= data.length) {
                break;
            }
            LineX += m_iItemWidth + m_iSeparate;

            if (ignoreNullValue(data[CR + i])) {
                continue;
            }

            int divStopY = mTechBottomY - subGraphPadding / 2
                    - (int) ((data[CR + i] - dMinPrice) * divscale + 0.5);
            if (divStopY < mTechTopY || divStopY > mTechBottomY || zeroY < mTechTopY || zeroY > mTechBottomY) {
                continue;
            }
            if (data[CR + i] > 0) {
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_10"));
            } else {
                linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_11"));
            }
            iCanvas.drawLine(LineX, zeroY, LineX, divStopY, linePaint);
        }
    }

    /**
     * Rebuilds the scale from the numeric top and bottom labels instead of the computed range,
     * then draws a dashed line for each configured value that lands strictly inside the panel.
     * Example: labels "100" and "0", a panel from 600 to 800 and padding 8 give 0.96 px per unit,
     * so the value 80 sits at 800 - 4 - 76.8, truncated to 719.
     */
    public void drawTechDashPath2(Canvas canvas, double[] values, String[] scaleStr) {
        if (scaleStr == null || scaleStr.length < 2) {
            return;
        }
        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
        linePaint.setStrokeWidth(0.8f);
        DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        linePaint.setPathEffect(effects);
        Path path = new Path();
        Double maxValue = PbSTD.StringToDouble(scaleStr[0]);
        Double minValue = PbSTD.StringToDouble(scaleStr[1]);
        Double divscale = (mTechBottomY - mTechTopY - subGraphPadding) / (maxValue - minValue);
        for (int i = 0; i < values.length; i++) {
            int y = (int) (mTechBottomY - subGraphPadding / 2 - (values[i] - minValue) * divscale);
            if (y > mTechTopY && y < mTechBottomY) {
                path.moveTo(mLineLeft, y);
                path.lineTo(mLineRight, y);
                canvas.drawPath(path, linePaint);
            }
        }
    }

    /**
     * 绘制副图上下区间虚线
     *
     * @param iCanvas
     * @param percents
     * @return void
     */
    public void drawTechDashPath(Canvas iCanvas, int[] percents) {
        linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
        linePaint.setStrokeWidth(0.8f);

        Path path = new Path();
        int techRange = mTechBottomY - mTechTopY;

        DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        linePaint.setPathEffect(effects);

        // Percents that all share one sign are mapped over 0..100 of the panel height, with a
        // negative p treated as p + 100. Mixed signs map -100..100 over the whole height. Values 0
        // and ±100 are skipped. Example: in a panel from 600 to 800 with mixed values, 50 lands at
        // 800 - 200 × 150 / 200 = 650.
        boolean isSupportedUnsigned = false;

        int posCount = 0, negCount = 0;
        for (int i = 0; i < percents.length; i++) {
            if (percents[i] >= 0)
                posCount++;
            else
                negCount++;
        }
        if (posCount == percents.length || negCount == percents.length)
            isSupportedUnsigned = true;


        for (int i = 0; i < percents.length; i++) {
            int absValue = Math.abs(percents[i]);
            if (absValue == 0 || absValue == 100)
                continue;

            double y;
            if (isSupportedUnsigned) {
                if (percents[i] >= 0)
                    y = mTechBottomY - (techRange * percents[i] / 100.0);
                else
                    y = mTechBottomY - (techRange * (percents[i] + 100) / 100.0);
            } else
                y = mTechBottomY - (techRange * (100 + percents[i]) / 200.0);

            //超出区域的不画
            if (y >= mTechBottomY || y <= mTechTopY) {
                continue;
            }

            // 画线段
            path.moveTo(mLineLeft, (int) y);
            path.lineTo(mLineRight, (int) y);
            iCanvas.drawPath(path, linePaint);
        }
    }

    /**
     * 根据k线值获取Y坐标
     */
    public PbYCandle getYCandle(int minValue, PbKLineRecord data, double mDvi) {
        // Maps each price to Y using the unpadded minimum and an mFontH offset, which matches
        // (price - mMinPriceWithAva) × mDvi up to truncation. Only open and high are clamped at
        // the top, and only low and close at the bottom. A low below minValue is logged.
        if (data.low - minValue < 0) {
            PbLog.e("error! data.low: " + Double.toString(data.low) +
                    "minValue:" + Double.toString(minValue));
        }
        PbYCandle candle = new PbYCandle();
        candle.open = mKlineBottomY - mFontH - (int) ((data.open - minValue)
                * mDvi + 0.5);
        candle.high = mKlineBottomY - mFontH - (int) ((data.high - minValue)
                * mDvi + 0.5);
        candle.low = mKlineBottomY - mFontH - (int) ((data.low - minValue)
                * mDvi + 0.5);
        candle.close = mKlineBottomY - mFontH - (int) ((data.close - minValue)
                * mDvi + 0.5);

        candle.open = Math.max(candle.open, mKlineTopY);
        candle.high = Math.max(candle.high, mKlineTopY);

        candle.low = Math.min(candle.low, mKlineBottomY);
        candle.close = Math.min(candle.close, mKlineBottomY);
        return candle;
    }

    /**
     * 画价格区域的K线值
     *
     * @param iCanvas
     * @param minValue
     * @param num
     * @param mDvi
     * @param mKLine
     * @return void
     */
    public void drawKCandle(Canvas iCanvas, final int minValue, int num,
                            final double mDvi, ArrayList<PbKLineRecord> mKLine) {
        // Walks the visible candles from m_iStart, one pitch apart, drawing the extreme labels,
        // the body and the wicks. An open, high or low at or below zero is replaced by the close
        // in the record itself, so later readers see the patched value. Each extreme label is
        // drawn once per pass, on the first candle that matches it.
        linePaint.setAntiAlias(false);
        linePaint.setPathEffect(null);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.FILL);
        float middleX = mLineLeft + (mLineRight - mLineLeft) / 2.0f;
        bHoldLineShowOnRight = true;

        int left = mLineLeft + num * (m_iItemWidth + m_iSeparate) + 1;

        PbYCandle mYCandle;
        int itemColor = PbThemeManager.getInstance().getColorById("c_5_10");
        boolean hasDrawnMax=false,hasDrawnMin=false;
        for (int j = m_iStart; j < m_iStart + m_iShowNum && j < mKLine.size(); j++) {
            PbKLineRecord data = mKLine.get(j);
            if (data.open<=0) {
                data.open=data.close;
            }
            if (data.high<=0) {
                data.high=data.close;
            }
            if (data.low<=0) {
                data.low=data.close;
            }
            mYCandle = getYCandle(minValue, data, mDvi);
            int curKLineMiddleX = left + (m_iItemWidth - 1) / 2;
            hasDrawnMax = drawMaxHighPrice(iCanvas, curKLineMiddleX, hasDrawnMax, data, mYCandle.high, j);
            hasDrawnMin = drawMinLowPrice(iCanvas, curKLineMiddleX, hasDrawnMin, data, mYCandle.low, j);
            itemColor = drawKRect(iCanvas, left, curKLineMiddleX, itemColor, data, mYCandle);
            // Once any candle starts at or past the panel's middle, the line labels switch to the
            // left side.
            if (left >= middleX) {
                bHoldLineShowOnRight = false;
            }
            lastDrawnKIndex = j;
            left += m_iItemWidth + m_iSeparate;
        }
    }

    /**
     * 画单根K线
     * @return
     */
    public int drawKRect(Canvas iCanvas, int left, int curKLineMiddleX,
                         int color, PbKLineRecord data, PbYCandle mYCandle) {
        // Up candles fill from close to open and down candles from open to close, with wicks from
        // the body edges to high and low. When rounding puts open and close on the same Y, the
        // body is 1 px tall. A candle whose close equals its open is drawn as a cross in a third
        // color, and the passed color is returned unchanged for it.
        int dY_open = mYCandle.open;
        int dY_high = mYCandle.high;
        int dY_low = mYCandle.low;
        int dY_close = mYCandle.close;

        if ((data.close) > data.open) {
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_10"));
            // Hollow up candles are drawn as 2 px outlines; down candles stay filled.
            if (PbThemeManager.getInstance().isKlineHollow()) {
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2);
            } else {
				linePaint.setStyle(Paint.Style.FILL);
            }
            color = PbThemeManager.getInstance().getColorById("c_5_10");


            Rect rect = new Rect();
            if (dY_open == dY_close)
                rect.set(left, dY_close - 1, left + m_iItemWidth, dY_open);
            else
                rect.set(left, dY_close, left + m_iItemWidth, dY_open);
            iCanvas.drawRect(rect, linePaint);
            int maxY = dY_close;
            int minY = dY_open;
            iCanvas.drawLine(curKLineMiddleX, maxY, curKLineMiddleX, (float) (dY_high), linePaint);
            iCanvas.drawLine(curKLineMiddleX, minY, curKLineMiddleX, (float) (dY_low), linePaint);
        } else if ((data.close) < data.open) {
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_11"));

			linePaint.setStyle(Paint.Style.FILL);
            color = PbThemeManager.getInstance().getColorById("c_5_11");


            Rect rect = new Rect();
            if (dY_open == dY_close)
                rect.set(left, dY_open - 1, left + m_iItemWidth, dY_close);
            else
                rect.set(left, dY_open, left + m_iItemWidth, dY_close);
            iCanvas.drawRect(rect, linePaint);
            int maxY = dY_open;
            int minY = dY_close;
            iCanvas.drawLine(curKLineMiddleX, maxY, curKLineMiddleX, (float) (dY_high), linePaint);
            iCanvas.drawLine(curKLineMiddleX, minY, curKLineMiddleX, (float) (dY_low), linePaint);
        } else {
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_23"));
            iCanvas.drawLine(left, (float) (dY_open), left + m_iItemWidth, (float) (dY_open), linePaint);
            iCanvas.drawLine(curKLineMiddleX, (float) (dY_high), curKLineMiddleX, (float) (dY_low), linePaint);
        }
        return color;
    }

    /**
     *  画出最低价的k线索引值
     */
    public boolean drawMinLowPrice(Canvas iCanvas, int curKLineMiddleX, boolean hasDrawnMin, PbKLineRecord data, int low, int m_iStart) {
        // The last parameter, named m_iStart here, receives the candle index j from drawKCandle,
        // not the field. The first candle whose low equals the field mMinPrice gets the label, and
        // its index is kept for drawBandHighLowPrice.
        if (!hasDrawnMin) {
            //绘制最低价的k线索引值
            if (data.low == this.mMinPrice) {
                mMinPriceKlineIndex = m_iStart;
                drawMinPriceLabel(iCanvas, curKLineMiddleX, low, this.mMinPrice);
                hasDrawnMin = true;
            }
        }
        return hasDrawnMin;
    }

    /**
     * 绘制最高价的k线索引值
     */
    public boolean drawMaxHighPrice(Canvas iCanvas, int curKLineMiddleX, boolean hasDrawnMax, PbKLineRecord data, int high, int m_iStart) {
        // Mirror of drawMinLowPrice for the highest high; it records the index in
        // mMaxPriceKlineIndex.
        if (!hasDrawnMax) {
            //绘制最高价的k线索引值
            if (data.high == this.mMaxPrice) {
                mMaxPriceKlineIndex = m_iStart;
                drawMaxPriceLabel(iCanvas, curKLineMiddleX, high, this.mMaxPrice);
                hasDrawnMax = true;
            }
        }
        return hasDrawnMax;
    }


    /**
     * 画价格区域内部的所有Y坐标标注；传递的指标进行绘制
     *
     */
    public void drawYPrice(Canvas iCanvas, double mMaxPrice_Panel, double mMinPrice_Panel) {
        // Draws yPriceLineCount labels, with 6 as the spacing multiplier for mLineSpace.
        drawYPrice(iCanvas, mMaxPrice_Panel, mMinPrice_Panel, yPriceLineCount, 6);
    }

    /**
     * The labels step through the range in yPriceLineCount - 1 parts, starting from the minimum.
     * The first sits one font height above the bottom, and the others are divwidth pixels apart.
     * Example: range 3410..3610, five labels and mLineSpace 40 give steps of 50 units and 60 px,
     * so 3460 is drawn at bottom - 60. The spacing follows mLineSpace, not the price scale.
     */
    public void drawYPrice(Canvas iCanvas, double mMaxPrice_Panel, double mMinPrice_Panel, int yPriceLineCount, int middleYPriceWidthMinInterval) {
        int dPrice = (int) ((mMaxPrice_Panel - mMinPrice_Panel)                / (yPriceLineCount - 1));
        int divwidth = (int) ((mLineSpace * middleYPriceWidthMinInterval) / (yPriceLineCount - 1));

        //真是价格应该保留的小数位
        int PriceDecimal = getPriceDecimal();
        int PriceRate = getPriceRate();

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        mPaint.setTextSize(mFontSize);
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < yPriceLineCount; i++) {
            int data = (int) (mMinPrice_Panel + (dPrice * i));
            int y_end;

            if (i == 0) {
                y_end = mKlineBottomY - mFontH;
            } else {
                y_end = (int) (mKlineBottomY - (divwidth * i));
            }

            PbViewTools.DrawPrice_ZQ(iCanvas, mLineLeft + 2, y_end, data, 1, data, PriceDecimal, PriceRate,
                    mPaint, true);
        }
    }

    /**
     * 根据最小值和最大值，计算y轴中间绘制的点
     *
     * @param yPriceLineCount 要计算点的个数
     * @return
     */
    public int[] getMiddleYPrice(int yPriceLineCount) {
        // Only the interior entries 1..count-2 are filled; the first and last stay 0. Example:
        // 3410..3610 with count 5 gives [0, 3460, 3510, 3560, 0].
        double topY = mMaxPriceWithAva;
        double bottomY = mMinPriceWithAva;
        // 要计算点的个数，至少为3个；如果为2个，则回到最大最小点
        int number = yPriceLineCount - 1;
        int dPrice = (int) ((topY - bottomY) / number);

        int[] yPrices = new int[yPriceLineCount];
        for (int i = 1; i < number; i++) {
            yPrices[i] = (int) (bottomY + (dPrice * i));
        }
        return yPrices;
    }

    /**
     * 绘制波段高低价
     */
    public void drawBandHighLowPrice(Canvas iCanvas, ArrayList<PbKLineRecord> mKLine, int num, int minValue) {
        // Runs only when the band-price setting is on. Band arrays from IndexCaculator are read by
        // absolute candle index, and each non-zero band high or low is labeled at its candle like
        // the extremes, except on the candles already carrying the overall extreme labels. Missing
        // open, high or low values are patched with the close, as in drawKCandle.
        if (!PbContractDetailUtil.isBandHighLowPriceOpen()) {
            return;
        }
        double[][] bandPrices = IndexCaculator.getBandPrices(this.m_iStart, mKLineNum, getKLineRecords(),
                m_iScreenNum);
        int left = mLineLeft + (m_iItemWidth + m_iSeparate) * num + 1;
        for (int j = m_iStart; j < m_iStart + m_iShowNum && j < mKLine.size(); j++) {
            double bandHigh = bandPrices[0][j];
            double bandLow = bandPrices[1][j];
            if (bandHigh != 0 || bandLow != 0) {
                PbKLineRecord data = mKLine.get(j);
                if (data.open <= 0) {
                    data.open = data.close;
                }
                if (data.high <= 0) {
                    data.high = data.close;
                }
                if (data.low <= 0) {
                    data.low = data.close;
                }
                PbYCandle yCandle = getYCandle(minValue, data, mDivscale);
                int curKLineMiddleX = (m_iItemWidth - 1) / 2 + left;
                // 与最高价、最低价同一根k线时不重复绘制
                if (bandHigh != 0 && j != mMaxPriceKlineIndex) {
                    drawMaxPriceLabel(iCanvas, curKLineMiddleX, yCandle.high, (int) bandHigh);
                }
                if (bandLow != 0 && j != mMinPriceKlineIndex) {
                    drawMinPriceLabel(iCanvas, curKLineMiddleX, yCandle.low, (int) bandLow);
                }
            }
            left += m_iItemWidth + m_iSeparate;
        }
    }


    /**
     * 画出最高价的k线索引值，需要考虑在画布外
     *
     * @param curKLineMiddleX
     * @param high
     */
    private void drawMaxPriceLabel(Canvas iCanvas, int curKLineMiddleX, int high, int maxPrice) {
        mPaint.setColor(PbThemeManager.getInstance().getUpColor());
        mPaint.setTextSize(mFontSize);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        int PriceDecimal = getPriceDecimal();
        int PriceRate = getPriceRate();

        String strMaxPrice = PbViewTools.getStringByPrice(maxPrice, 1, PriceDecimal, PriceRate);
        int textWidth = (int) mPaint.measureText(strMaxPrice);
        int width = 3 + textWidth;

        int widthOffset = (textWidth - 1) / 2;
        if (curKLineMiddleX + widthOffset > mLineRight) {
            //超过右边界，靠左对齐
            strMaxPrice += "<----";
            int strW = (int) mPaint.measureText(strMaxPrice);
            PbViewTools.DrawText(iCanvas, strMaxPrice, curKLineMiddleX - strW, curKLineMiddleX,
                    high - mFontH / 2, high + mFontH / 2, mPaint);
        } else if (curKLineMiddleX - widthOffset < mLineLeft + width) {
            //超过左边界，靠右边对齐
            strMaxPrice = "---->" + strMaxPrice;
            int strW = (int) mPaint.measureText(strMaxPrice);
            PbViewTools.DrawText(iCanvas, strMaxPrice, curKLineMiddleX, curKLineMiddleX + strW,
                    high - mFontH / 2, high + mFontH / 2, mPaint);
        } else {
            PbViewTools.DrawText(iCanvas, strMaxPrice, curKLineMiddleX - widthOffset,
                    curKLineMiddleX + widthOffset, high - mFontH, high, mPaint);
        }
    }

    /**
     * 画出最低价的k线索引值，需要考虑在画布外
     *
     * @param curKLineMiddleX
     * @param low
     */
    private void drawMinPriceLabel(Canvas iCanvas, int curKLineMiddleX, int low, int minPrice) {
        mPaint.setColor(PbThemeManager.getInstance().getDownColor());
        mPaint.setTextSize(mFontSize);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        int PriceDecimal = getPriceDecimal();
        int PriceRate = getPriceRate();

        String strMinPrice = PbViewTools.getStringByPrice(minPrice, 1, PriceDecimal, PriceRate);
        int textWidth = (int) mPaint.measureText(strMinPrice);
        int width = 3 + textWidth;

        int widthOffset = (textWidth - 1) / 2;

        if (curKLineMiddleX + widthOffset > mLineRight) {
            //超过右边界，靠左对齐
            strMinPrice += "<----";
            int strW = (int) mPaint.measureText(strMinPrice);
            PbViewTools.DrawText(iCanvas, strMinPrice, curKLineMiddleX - strW, curKLineMiddleX,
                    low - mFontH / 2, low - mFontH * 3 / 2, mPaint);
        } else if (curKLineMiddleX - widthOffset < mLineLeft + width) {
            //超过左边界，靠右边对齐
            strMinPrice = "---->" + strMinPrice;
            int strW = (int) mPaint.measureText(strMinPrice);
            PbViewTools.DrawText(iCanvas, strMinPrice, curKLineMiddleX, curKLineMiddleX + strW,
                    low - mFontH / 2, low - mFontH * 3 / 2, mPaint);
        } else {
            PbViewTools.DrawText(iCanvas, strMinPrice, curKLineMiddleX - widthOffset,
                    curKLineMiddleX + widthOffset, low, low - mFontH, mPaint);
        }
    }


    /**
     * 画出左下角的时间
     *
     * @param cycleType
     * @param mKLine
     * @return void
     */
    public void drawLeftTimeText(Canvas iCanvas, int cycleType, ArrayList<PbKLineRecord> mKLine) {
        // Shows the first visible candle's time, or "----" when m_iStart is outside the list. The
        // text sits in the row just below the K panel at a fixed font size.
        String strLeftTime = "----";
        if (m_iStart >= 0 && m_iStart < mKLine.size()) {
            strLeftTime = getTimeText(cycleType, mKLine.get(m_iStart));
        }

        //画左下角的时间文字
        int y = mKlineBottomY;
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        float dimension = getResources().getDimension(R.dimen.pb_font_17);
        mPaint.setTextSize(dimension);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        int timeTextWidth = (int) mPaint.measureText(strLeftTime);
        PbViewTools.DrawText(iCanvas, strLeftTime, (int) (
                mLineLeft + 2), (
                mLineLeft + 2) + timeTextWidth, y, y + mFontH, mPaint);
    }

    /**
     * 画出右下角的时间
     *
     * @param cycleType
     * @param mKLine
     * @return void
     */
    public void drawRightTimeText(Canvas iCanvas, int cycleType, ArrayList<PbKLineRecord> mKLine) {
        String strRightTime = "----";
        // Uses the candle in the last visible slot; when that slot lies past the data, "----" is
        // shown.
        final int rightIndex = m_iStart + m_iShowNum - 1;
        if (rightIndex >= 0 && rightIndex < mKLine.size()) {
            strRightTime = getTimeText(cycleType, mKLine.get(rightIndex));
        }

        //画右下角的时间文字
        int y = mKlineBottomY;
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        float dimension = getResources().getDimension(R.dimen.pb_font_17);
        mPaint.setTextSize(dimension);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        int timeTextWidth = (int) mPaint.measureText(strRightTime);
        PbViewTools.DrawText(iCanvas, strRightTime, (int) (
                mLineRight - 2 - timeTextWidth), mLineRight - 2, y, y + mFontH, mPaint);
    }

    /**
     * 根据K线周期获取时间文本
     *
     * @param cycleType
     * @param data
     * @return
     */
    private String getTimeText(int cycleType, PbKLineRecord data) {
        // Cycle codes 1, 2, 3, 13 and 14 show the date as four digits, dash, two, dash, two, so an
        // eight-digit string ABCDEFGH becomes ABCD-EF-GH; a string too short to split is shown
        // raw. Other cycles show the last four digits of the date, a space, and
        // getTimeSringhhmm(time / 100).
        String strTime = "----";
        switch (cycleType) {
            // 这些周期只显示日期
            case 1:
            case 2:
            case 3:
            case 13:
            case 14:
                String dateString = PbSTD.getDateSringyyyymmdd(data.date);
                try {
                    strTime = String.format("%s-%s-%s", dateString.substring(0, 4),
                            dateString.substring(4, 6),
                            dateString.substring(6, 8));
                } catch (Exception e) {
                    strTime = PbSTD.getDateSringyyyymmdd(data.date);
                }
                break;
            default:
                strTime = PbSTD.getDateSringyyyymmdd(data.date);
                int length = strTime.length();
                if (length >= 4) {
                    strTime = strTime.substring(length - 4, length);
                    strTime += " " + PbSTD.getTimeSringhhmm(data.time / 100);
                } else {
                    strTime += " " + PbSTD.getTimeSringhhmm(data.time / 100);
                }
                break;
        }
        return strTime;
    }


    /**
     * x is in view coordinates and y in raw screen coordinates, as onTouchEvent passes them.
     */
    public abstract static interface AreaClickListener {
        void onClick(int x, int y);
    }
}
