/*
 * Shows a small candlestick window that magnifies part of another candlestick view around a given
 * price. setKLineData copies the source view's cycle, stock record, record list and trade-line
 * injector into the outer fields and derives the horizontal and vertical scales. updateTouch then
 * picks which records to show around an index, centres a price window on a given price and
 * redraws. The inner KLine reads the outer fields through its getter overrides, lays itself out
 * with no sub-index area, and replaces most base drawing with a bordered background, dashed
 * middle-price lines, candles, main curves and one price label. Both entry points return early
 * while no source view is set, so setKLineData must come first.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.common.kline.PbIndexDrawView;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

public class PbMiniKLineView extends FrameLayout {

    public static final String TAG = "PbMiniKLineView";
    /**
     * Horizontal inset in pixels, taken off both sides of the client rectangle to get mLineLeft
     * and mLineRight.
     */
    public final int MARGIN_WITH_BORDER = 6;
    public Context mContext;

    public PbIndexDrawView mSourceKLine;//K线主界面

    public PbStockRecord mOptionData;//股票

    /**
     * Copied from the source view in setKLineData and returned by KLine.getCycle; it stays 1 until
     * then.
     */
    public int mCycle = 1;

    /**
     * The list obtained from the source view's getKLineRecords; KLine.getKLineRecords returns this
     * same reference.
     */
    private ArrayList<PbKLineRecord> kLineRecords;

    private KLine kLine;

    PbLineTradeDataInjector tradeDataInjector;

    public PbMiniKLineView(Context context) {
        super(context);
        init(context);
    }

    public PbMiniKLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        kLine = new KLine(mContext);
        addView(kLine);
    }

    /**
     * Returned by KLine.getKIndex; drawIMainIndex skips all drawing while it is negative.
     */
    private int kIndex;

    /**
     * Copies state from the source view, then has the inner view compute its scales and cache the
     * index data; these are computed only at this call, so it must be repeated when the source
     * changes.
     */
    public void setKLineData(PbIndexDrawView kLineView, PbLineTradeDataInjector injector, int klineIndex, MotionEvent event) {
        this.mSourceKLine = kLineView;
        this.mCycle = mSourceKLine.getCycle();
        mOptionData = kLineView.getStockRecord();
        tradeDataInjector = injector;
        kLineRecords = kLineView.getKLineRecords();
        kLine.isLineTradeShow();
    }

    /**
     * Recentres the window on record index start, using yMax as the centre price, and redraws.
     */
    public void updateTouch(int yMax, int start) {
        kLine.isInSubIndexTitleArea(yMax, start);
    }

    /**
     * Drawing view whose getters return the outer view's kIndex, mCycle, mOptionData and
     * kLineRecords, plus the index data cached in setKLineData.
     */
    public class KLine extends PbIndexDrawView {

        public KLine(Context context) {
            super(context, true);
        }

        @Override
        public int getKIndex() {
            return kIndex;
        }

        @Override
        public int getCycle() {
            return mCycle;
        }

        @Override
        public PbStockRecord getStockRecord() {
            return mOptionData;
        }

        /**
         * The candle area fills the whole client height and mKlineMiddleY is its vertical
         * midpoint: for example, top 0 and bottom 200 give a space of 50 and a middle of 100.
         * mTechTopY equals mTechBottomY, so the sub-index area has zero height.
         */
        private void initLayoutBounds() {

            mStockPanelY = mClientRect.top;
            mLineLeft = mClientRect.left + MARGIN_WITH_BORDER;
            mLineRight = mClientRect.right - MARGIN_WITH_BORDER;
            // k top
            mKlineTopY = mClientRect.top;//k线上顶点y坐标
            mKlineBottomY = mClientRect.bottom;//k线下顶点y坐标
            mLineSpace = (mKlineBottomY - mKlineTopY) / 4.0;
            mKlineMiddleY = (int)(mKlineBottomY - 2 * mLineSpace);
            mTechBottomY = mKlineBottomY;
            mTechTopY = mKlineBottomY;

            // Uses the fixed 30-pixel width from the getItemWidth override below.
            m_iItemWidth = getItemWidth();
            PbLog.d("PbLineTrade", " draw init. top y:" + mKlineTopY + " bottomY:" + mKlineBottomY + " width:" + m_iItemWidth);
        }

        @Override
        public void onDraw(Canvas canvas) {

            super.onDraw(canvas);
            // Drawn after the base pass, so the trade line lies on top of the background and
            // candles.
            drawTJDTradeLine(canvas, tradeDataInjector);
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {

            super.onLayout(changed, left, top, right, bottom);
            // Bounds are rebuilt only on a change. initLayoutBounds must run first, because
            // updateScreenNum divides by the item width it sets.
            if (changed) {
                mClientRect.set(left, top, right, bottom);
                PbLog.d("PbLineTrade", "onLayout--->top = " + mClientRect.top + ", bottom = " + mClientRect.bottom + ", left = " + mClientRect.left + ", right = " + mClientRect.right);
                initLayoutBounds();
                updateScreenNum();
            }
        }

        double yScale;
        double xScale;
        float touchPrice;

        private void updateScreenNum() {
            m_iSeparate = 4;
            // Each candle takes its width plus a 4-pixel gap, with 2 pixels held back. For
            // example, 300 px between the line edges gives (300 - 2) / 34 = 8 with integer
            // division.
            m_iScreenNum = (mLineRight - mLineLeft - 2) / (m_iItemWidth + m_iSeparate);
        }

        double priceRange;
        double[][] indexData;
        int[] middleYPrices;

        /**
         * xScale compares this view's slot width with the source's. The source's vertical scale
         * then grows linearly while xScale is at most 2, and by its square root beyond that.
         * Example: a source item width of 10 and a gap of 4 give 34 / 14 ≈ 2.43, so yScale ≈ 1.56
         * × mDivscale. Both slot widths use this view's m_iSeparate, which this class assigns only
         * in updateScreenNum during layout.
         */
        private void isLineTradeShow() {
            if (mSourceKLine == null) return;

            int count = (m_iItemWidth + m_iSeparate);
            int count2 = (mSourceKLine.getItemWidth() + m_iSeparate);
            xScale = count * 1.0F / count2;
            PbLog.d("PbLineTrade", " kline  x scale:" + xScale + " y scale:" + mSourceKLine.mDivscale);
            if (xScale > 2) {
                yScale = (float) (Math.sqrt(xScale) * mSourceKLine.mDivscale);
            } else if (xScale > 1) {
                yScale = (float) xScale * mSourceKLine.mDivscale;
            } else {
                yScale = mSourceKLine.mDivscale;
            }


            // Caches the source's index curves and its middle grid prices, which drawIMainIndex
            // and drawCloseArrow read later.
            indexData = mSourceKLine.getIndexData();

            middleYPrices = mSourceKLine.getMiddleYPrice(5);
        }


        /**
         * Puts start roughly mid-window. It shifts left when the window would run past the last
         * record, but never starts before the source view's own first visible record.
         */
        private void isInSubIndexTitleArea(int yMax, int start) {
            if (mSourceKLine == null) return;

            if (kLineRecords != null) {
                mKLineNum = kLineRecords.size();
            }
            // Example: 8 slots, start 20 and 21 records give m_iStart = 20 - 5 = 15 and extra = 4
            // + 20 - 21 - 2 = 1. When the shift applies it becomes 14, and m_iShowNum is 21 - 14 =
            // 7.
            m_iStart = Math.max(0, start - (m_iScreenNum / 2 + 1));
            int extra = m_iScreenNum / 2 + start - mKLineNum - 2;

            // The left shift applies only when the source has fewer empty slots (its m_iScreenNum
            // minus m_iShowNum) than half of this view's slot count.
            boolean flag = mSourceKLine.m_iScreenNum - mSourceKLine.m_iShowNum >= m_iScreenNum / 2;
            boolean dontscroll = flag ? false : true;

            if (extra > 0 && dontscroll) {
                m_iStart = Math.max(0, m_iStart - extra);
                PbLog.e("PbLineTrade2", " extra:" + extra + " klineNUM:" + mKLineNum + " index:" + start + " screenNUM:" + m_iScreenNum);
            }
            // This clamp runs last, so it overrides the leftward shift when the two conflict.
            if (m_iStart < mSourceKLine.m_iStart) {
                m_iStart = mSourceKLine.m_iStart;
            }

            // The price span that fits the panel height at yScale. For example, 200 px at a yScale
            // of 2 gives 100, split evenly above and below the centre price in setPriceRange.
            priceRange = (mKlineBottomY - mKlineTopY) * 1.0F / yScale;
            PbLog.d("PbLineTrade", " set Scale. xscale" + xScale + " yscale:" + yScale + " price range" + priceRange);

            m_iShowNum = mKLineNum - m_iStart;

            if (m_iShowNum > m_iScreenNum) {
                m_iShowNum = m_iScreenNum;
            }
            PbLog.d("PbLineTrade", " get show num:" + m_iShowNum);

            PbLog.d("PbLineTrade", " update location i start:" + m_iStart + " touch price:" + yMax);
            // yMax is passed as the centre price, not as a pixel coordinate.
            setPriceRange(yMax, yScale);
            invalidate();
        }


        /**
         * Centres a window of priceRange on price and truncates the bounds to int; price 5000 with
         * range 100 gives 4950 to 5050. The with-average bounds are set equal, so candles and
         * curves share one window. getTradeLineY is called only after the bounds and mDivscale
         * have been assigned.
         */
        public void setPriceRange(float price, double scale) {
            touchPrice = price;
            mMaxPrice = (int) (touchPrice + priceRange / 2);
            mMinPrice = (int) (touchPrice - priceRange / 2);
            mMaxPriceWithAva = mMaxPrice;
            mMinPriceWithAva = mMinPrice;
            mDivscale = scale;
            mCurrentTouchY = getTradeLineY((int) touchPrice);

            PbLog.d("PbLineTrade", " mini kline. fixed range. y scale" + mDivscale + "max price value:" + mMaxPrice + " min price value:" + mMinPrice);
        }

        @Override
        public void drawIMainIndex(Canvas canvas) {
            // This local list shadows the outer field, but getKLineRecords returns that same
            // field.
            ArrayList<PbKLineRecord> kLineRecords = getKLineRecords();
            if (kLineRecords == null) return;
            mKLineNum = kLineRecords.size();
            if (mKLineNum == 0 || getStockRecord() == null) return;

            int kIndex = getKIndex();
            if (kIndex < 0) return;

            // Candles are placed from the window minimum and the scale set in setPriceRange, with
            // a zero x offset.
            drawKCandle(canvas, mMinPriceWithAva, getXOffset(), mDivscale, kLineRecords);
            mPaint.setTextSize(mFontSize);
            mPaint.setTextAlign(Paint.Align.LEFT);

            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            // The corner effect stays on the shared linePaint afterwards; drawBackground clears it
            // before drawing the border.
            linePaint.setPathEffect(new CornerPathEffect(3));

            double[][] indexData = getIndexData();
            int[] drawCurveIndex = getStarts(mainIndex, indexData.length, m_iStart);

            drawMainCurve(canvas, mMinPriceWithAva, mDivscale, indexData, drawCurveIndex);

            drawYPrice(canvas, mMaxPriceWithAva, mMinPriceWithAva);
        }

        @Override
        public boolean drawTJDPriceRect() {
            return false;
        }

        @Override
        public void drawYPrice(Canvas canvas, double maxPrice, double mMinPrice) {
            // Ignores the given max and min. Instead it prints the injector's trade-line value,
            // formatted to the stock's decimal places, 10 px inside the top-left corner.
            float textSize = getResources().getDimension(R.dimen.pb_font_10);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(0.5f);
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            mPaint.setTextSize(textSize);
            mPaint.setTextAlign(Paint.Align.LEFT);

            int priceDecimal = getPriceDecimal();
            String priceStr = PbViewTools.getFromatDotlenPrice(tradeDataInjector.getLineTradeData().value, priceDecimal);
            int drawY = mKlineTopY + 10;
            int bottomY = drawY + PbViewTools.getFontHeight(textSize);
            int drawX = mLineLeft + 10;
            int rightX = (int) (drawX + mPaint.measureText(priceStr));

            PbViewTools.DrawText(canvas, priceStr, drawX, rightX, drawY, bottomY, mPaint);

            // mPaint is shared with the other draw steps, so its text size is put back to
            // mFontSize.
            mPaint.setTextSize(mFontSize);
        }

        /**
         * Fills the panel with the theme background and frames it with 2 px lines, the top edge
         * sitting mFontH - 1 pixels above mKlineTopY. The dashed middle-price lines are drawn
         * last.
         */
        @Override
        public void drawBackground(Canvas canvas, float yScale) {


            canvas.drawColor(PbThemeManager.getInstance().getColorById("c_5_9"));
            //绘边框线-----------------------------------------------
            linePaint.setAntiAlias(true);
            // Clears any corner or dash effect left on the shared linePaint so the border is
            // solid.
            linePaint.setPathEffect(null);
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_4_17"));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2f);    //粗细
            int lineWidth = mFontH - 1;
            canvas.drawLine(mClientRect.left, mKlineTopY - lineWidth, mClientRect.right, mKlineTopY - lineWidth, linePaint);
            canvas.drawLine(mClientRect.left, mKlineBottomY, mClientRect.right, mKlineBottomY, linePaint);

            canvas.drawLine(mClientRect.left, mKlineTopY - lineWidth, mClientRect.left, mKlineBottomY, linePaint);
            canvas.drawLine(mClientRect.right, mKlineTopY - lineWidth, mClientRect.right, mKlineBottomY, linePaint);

            drawCloseArrow(canvas);

        }

        // 在中间价位处绘制水平虚线
        private void drawCloseArrow(Canvas canvas) {
            // Draws nothing until setKLineData has cached the source's middle prices.
            if (middleYPrices == null || middleYPrices.length == 0) return;
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
            linePaint.setStrokeWidth(2f);    //粗细
            // All segments go into one Path so they are stroked in a single call with 15 px dashes
            // and 15 px gaps.
            Path path = new Path();
            DashPathEffect pathEffect = new DashPathEffect(new float[]{15, 15, 15, 15}, 0);
            linePaint.setPathEffect(pathEffect);
            for (int price : middleYPrices) {
                int tradeLineY = getTradeLineY(price);
                path.moveTo(mLineLeft, tradeLineY);
                path.lineTo(mLineRight, tradeLineY);
            }

            canvas.drawPath(path, linePaint);
        }

        /**
         * The sub-index, rule, band-price and title hooks draw nothing, and the extreme-price
         * hooks return false, leaving only the main area.
         */
        @Override
        public void drawISubIndex(Canvas canvas) {

        }

        @Override
        public void drawRule(Canvas canvas) {

        }

        @Override
        public boolean drawMaxHighPrice(Canvas canvas, int maxHighIndex, boolean isHavePositionTag, PbKLineRecord maxHighRecord, int maxHighPrice, int interval) {
            return false;
        }

        @Override
        public boolean drawMinLowPrice(Canvas canvas, int minLowIndex, boolean isHavePositionTag, PbKLineRecord minLowRecord, int minLowPrice, int interval) {
            return false;
        }

        @Override
        public void drawBandHighLowPrice(Canvas canvas, ArrayList<PbKLineRecord> kLineRecords, int maxHighPrice, int minLowPrice) {

        }

        @Override
        public void drawMainTitle(Canvas canvas, List<String> indexName, int[] colors, int offset) {

        }

        /**
         * Fixed candle width in pixels, read by initLayoutBounds and by the xScale comparison.
         */
        @Override
        public int getItemWidth() {
            return 30;
        }

        @Override
        public int getXOffset() {
            return 0;
        }

        @Override
        public double[][] getIndexData() {
            return this.indexData;
        }

        @Override
        public ArrayList<PbKLineRecord> getKLineRecords() {
            return kLineRecords;
        }

        @Override
        public int getFontH() {
            return 0;
        }

        @Override
        public boolean supportEntrustLine() {
            return false;
        }

        @Override
        public boolean supportHoldingLine() {
            return false;
        }
    }
}
