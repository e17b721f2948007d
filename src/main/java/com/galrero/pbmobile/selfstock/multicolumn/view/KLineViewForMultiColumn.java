/*
 * Draws a compact K-line chart for one grid cell. It is a FrameLayout wrapping an inner KLine that
 * extends PbIndexDrawView. KLine feeds the base class its records, stock record, cycle and bar
 * index from the outer fields, and overrides sub-index, rule, high/low markers, entrust and
 * holding lines to draw nothing. On layout, the whole client rect becomes the price area, split
 * into four equal bands. Callers call setKLineData, then updateData or updateAllView to recount
 * the bars and invalidate.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.FrameLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.selfstock.multicolumn.data.KLineDataBean;
import com.galrero.pbmobile.stockdetail.common.kline.PbIndexDrawView;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class KLineViewForMultiColumn extends FrameLayout {
    public static final String TAG = KLineViewForMultiColumn.class.getSimpleName();
    public PbStockRecord mOptionData;
    public Context mContext;
    /**
     * Stays 1 until setKLineData supplies a cycle; the base view reads it through KLine.getCycle.
     */
    public int mCycle = 1;
    private KLine kLineView;
    private KLineDataBean klineData;
    /**
     * Set by dataInit to the last record's index; it is both the chart's K index and the selected
     * index reported to callers.
     */
    private int currentIndex;

    /**
     * 左，右边的边距
     */
    public final int MARGIN_WITH_BORDER = 6;

    public KLineViewForMultiColumn(Context context) {
        super(context);
        mContext = context;
        createKLineView(context);
    }

    /**
     * Stores the data only; nothing is recounted or redrawn until updateData or updateAllView is
     * called.
     */
    public void setKLineData(int cycle, KLineDataBean kLineData) {
        this.mCycle = cycle;
        this.klineData = kLineData;
    }

    private void createKLineView(Context context) {
        kLineView = new KLine(context);
        addView(kLineView);
    }

    public void updateData(PbStockRecord optionData) {
        this.mOptionData = optionData;
        updateAllView();
    }

    public int getCycle() {
        return mCycle;
    }

    /**
     * Returns null when no data is set or the record list is empty.
     */
    public PbKLineRecord getFirstKLine() {
        if (klineData != null) {
            if (klineData.kLineRecords != null && klineData.kLineRecords.size() > 0) {
                return klineData.kLineRecords.get(0);
            }
        }
        return null;
    }

    public void updateAllView() {
        if (kLineView != null) {
            kLineView.updateAllView();
        }
    }

    public int getCurrentSelectIndex() {
        return this.currentIndex;
    }

    public class KLine extends PbIndexDrawView {
        public KLine(Context context) {
            super(context, true);
        }

        @Override
        public void initShowIndex() {
            setMainIndex(PbIndexManager.getInstance().getIndexByID("EMPTY"));
        }

        @Override
        public boolean supportEntrustLine() {
            return false;
        }

        @Override
        public boolean supportHoldingLine() {
            return false;
        }

        /**
         * 设置排版数据
         */
        private void isLineTradeShow() {
            // Insets the lines by MARGIN_WITH_BORDER on each side and splits the height into
            // quarters. For example, top 0 and bottom 200 give mLineSpace 50 and a middle of 100.
            // Setting tech top equal to tech bottom gives the indicator pane zero height.
            mStockPanelY = mClientRect.top;

            mLineLeft = mClientRect.left + MARGIN_WITH_BORDER;
            mLineRight = mClientRect.right - MARGIN_WITH_BORDER;

            mKlineTopY = mClientRect.top;
            mKlineBottomY = mClientRect.bottom;

            mLineSpace = (mKlineBottomY - mKlineTopY) / 4.0;
            mKlineMiddleY = (int) (mKlineBottomY - mLineSpace * 2);
            mTechBottomY = mKlineBottomY;
            mTechTopY = mKlineBottomY;
        }

        /**
         * If the records are null, mKLineNum keeps its previous value. The price extremes are
         * zeroed and the bar range is recomputed through getShowNum.
         */
        private void dataInit() {
            if (getKLineRecords() != null) {
                mKLineNum = getKLineRecords().size();
            }
            {
                if (mKLineNum > 0) {
                    currentIndex = mKLineNum - 1;
                    PbLog.d("KLineView", "dataInit--->m_iIndex = " + currentIndex + ", mKLineNum = " + mKLineNum);
                }
                mMaxPrice = 0;
                mMinPrice = 0;
                mMaxPriceWithAva = 0;
                mMinPriceWithAva = 0;
                getShowNum();
            }
        }

        public void updateAllView() {
            dataInit();
            invalidate();
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Geometry is recomputed only when the bounds change, and the first layout always
            // counts as a change.
            if (changed) {
                mClientRect.set(left, top, right, bottom);
                PbLog.d(TAG, "onLayout--->top = " + mClientRect.top + ", bottom = " + mClientRect.bottom
                        + ", left = " + mClientRect.left + ", right = " + mClientRect.right);
                isLineTradeShow();
                dataInit();
            }
        }

        @Override
        public void drawYPrice(Canvas canvas, double maxPrice, double minPrice) {
            // Draws three labels: the minimum one font height above the bottom, the integer
            // midpoint on the middle line, and the maximum at the top. For example, min 1000 and
            // max 1205 give a midpoint of 1000 + 102 = 1102. Prices are cast to int before being
            // formatted with the base view's decimal and rate.
            int space = (int) (mLineSpace * 2.0);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(0.5f);
            mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            mPaint.setTextSize(mFontSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
            int decimal = getPriceDecimal();
            int rate = getPriceRate();
            int y = mKlineBottomY - mFontH;
            int price = (int) minPrice;
            PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, y, price,
                    1, price, decimal,
                    rate, mPaint, true);
            price = (int) (minPrice + (int) ((maxPrice - minPrice) / 2));
            y = mKlineBottomY - space;
            PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, y, price,
                    1, price, decimal,
                    rate, mPaint, true);
            price = (int) maxPrice;
            y = mKlineBottomY - space * 2;
            PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, y, price,
                    1, price, decimal,
                    rate, mPaint, true);
        }

        @Override
        public void drawISubIndex(Canvas canvas) {
        }

        /**
         * Returning false and drawing nothing turns off the highest-price marker in this compact
         * cell, and the lowest-price override does the same.
         */
        @Override
        public boolean drawMaxHighPrice(Canvas canvas, int startX, boolean isLeft, PbKLineRecord obj, int m_iKStep, int count) {
            return false;
        }

        @Override
        public boolean drawMinLowPrice(Canvas canvas, int startX, boolean isLeft, PbKLineRecord obj, int m_iKStep, int count) {
            return false;
        }

        @Override
        public void drawBandHighLowPrice(Canvas canvas, ArrayList<PbKLineRecord> mainobj, int iOffset, int count) {
        }

        @Override
        public void drawRule(Canvas canvas) {
        }

        @Override
        public int getXOffset() {
            return 0;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        @Override
        public ArrayList<PbKLineRecord> getKLineRecords() {
            if (klineData == null || klineData.kLineRecords == null) {
                return null;
            }
            return klineData.kLineRecords;
        }

        @Override
        public PbStockRecord getStockRecord() {
            return KLineViewForMultiColumn.this.mOptionData;
        }

        @Override
        public int getCycle() {
            return KLineViewForMultiColumn.this.mCycle;
        }

        @Override
        public int getKIndex() {
            return currentIndex;
        }

        /**
         * 画固定背景
         */
        @Override
        public void drawBackground(Canvas canvas) {
            // The path effect and shader are cleared first because linePaint is reused, and the
            // dash set below would otherwise carry into the next frame's border. Dashed lines are
            // then drawn at one, two and three quarters of the height.
            linePaint.setAntiAlias(true);
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2.0f);
            linePaint.setPathEffect(null);
            linePaint.setShader(null);
            canvas.drawRect(mClientRect, linePaint);
            // K线 走势图 线
            linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
            linePaint.setStrokeWidth(0.8f);
            linePaint.setStyle(Paint.Style.STROKE);
            Path path = new Path();
            path.moveTo(mLineLeft, mKlineMiddleY);
            path.lineTo(mLineRight, mKlineMiddleY);
            float[] pts = {5, 5, 5, 5};
            DashPathEffect effects = new DashPathEffect(pts, 1);
            linePaint.setPathEffect(effects);
            canvas.drawPath(path, linePaint);

            path.moveTo(mLineLeft, (int) (mKlineTopY + mLineSpace));
            path.lineTo(mLineRight, (int) (mKlineTopY + mLineSpace));
            canvas.drawPath(path, linePaint);

            path.moveTo(mLineLeft, (int) (mKlineTopY + mLineSpace * 3));
            path.lineTo(mLineRight, (int) (mKlineTopY + mLineSpace * 3));
            canvas.drawPath(path, linePaint);
        }

        /**
         * 计算当前控件能显示的k线根数
         */
        private void getShowNum() {
            if (getKLineRecords() != null) {
                mKLineNum = getKLineRecords().size();
            }
            if (mKLineNum <= 0) {
                return;
            }
            // Counts the bars that fit, less one. For example, a width of 300 with item width 6
            // and separator 2 gives 298 / 8 = 37, minus 1, which is 36.
            m_iScreenNum = (mLineRight - mLineLeft - 2) / (m_iItemWidth + m_iSeparate) - 1;
            if (m_iScreenNum <= 0)
                return;

            // Shows the newest screenful: 100 records with 36 fitting gives start 64 and shows 36,
            // while 20 records gives start 0 and shows 20.
            m_iStart = mKLineNum - m_iScreenNum;
            if (mKLineNum >= m_iScreenNum) {
                m_iStart = mKLineNum - m_iScreenNum;
            }
            if (m_iStart < 0 || mKLineNum < m_iScreenNum) {
                m_iStart = 0;
            }
            m_iShowNum = mKLineNum - m_iStart;
            if (m_iShowNum > m_iScreenNum) {
                m_iShowNum = m_iScreenNum;
            }
            if (m_iShowNum > mKLineNum) {
                m_iShowNum = mKLineNum;
            }
            if (m_iStart + m_iShowNum > mKLineNum) {
                m_iStart = 0;
            }
        }

    }
}
