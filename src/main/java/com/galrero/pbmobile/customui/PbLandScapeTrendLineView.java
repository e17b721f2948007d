/*
 * Holds the drawn copy of the intraday data. updateTrendlineView refills current and compare from
 * PbGlobalData for one day or several days. onDraw maps those records onto a percent scale around
 * a base price, with volume and open interest in a lower pane. Gestures take three paths: a long
 * press and one-finger moves set selectIndex and report the crosshair through the listener, a
 * confirmed tap clears it, and a finished pinch calls changeDays, which asks the listener for data
 * and then rebuilds the lists. The page must call updateData or updateTrendlineView after the
 * shared lists change, since nothing here watches them.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Intraday chart of the landscape detail page. Draws today's trend (the landscape trend list) or,
 * in five-day mode or after a pinch to several days, the day lists (newest first in the shared
 * list, drawn oldest to newest): price line, average line, underlying overlay (option pages,
 * compared in percent), volume bars and, in display mode 3, the open interest; the line-trade
 * price as a dashed line. Long press shows the crosshair (callbackShowPop), tap leaves it, double
 * tap asks the page to close, pinch changes the number of days.
 */
public class PbLandScapeTrendLineView extends View {

    /**
     * Upper bound both for five-day mode and for the day count that pinching can reach.
     */
    private static final int MAX_DAYS = 5;

    /**
     * Permits pinch day changes and multi-day drawing outside five-day mode. When it is false,
     * onScaleBegin refuses every pinch.
     */
    public boolean bDaysDraw;
    /**
     * The days requested by pinching, or in five-day mode the days actually drawn (at most
     * MAX_DAYS).
     */
    public int daysDraw = 1;

    private boolean drawDays;
    private boolean showCP;
    private int displayMode = 4;
    private PbStockRecord stockRecord;
    private PbStockRecord compareRecord;
    private PbOnCallBackListener callBackListener;
    private PbDetailLineTradeDataInjector lineTradeSource;
    private int trendLineTop;
    private boolean longPressMode;
    /**
     * -1 means no crosshair. Otherwise it is an index into current, clamped whenever current is
     * rebuilt.
     */
    private int selectIndex = -1;
    private final ArrayList<PbTrendRecord> current = new ArrayList<>();
    private final ArrayList<PbTrendRecord> compare = new ArrayList<>();
    /**
     * Number of days held in current; it multiplies minutesPerDay when points are spaced.
     */
    private int dayCount = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float textSize;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Product of all scale steps of one pinch; only its final value is judged.
     */
    private float scaleFactor = 1f;

    public PbLandScapeTrendLineView(Context context, boolean fromTrade, boolean showCP) {
        super(context);
        this.showCP = showCP;
        // 11 scaled pixels. The same size also sets the side margins (four text sizes each) and
        // the gaps between panes.
        textSize = 11 * context.getResources().getDisplayMetrics().scaledDensity;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report long presses, taps and
                // double taps.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressMode = true;
                select(e.getX());
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only once a double tap is ruled out, so a double tap does not also
                // leave the crosshair.
                if (longPressMode) {
                    exitLongPressMode();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (callBackListener != null) {
                    callBackListener.callbackDoubleClick();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaleFactor = 1f;
                // Returning false drops the pinch, so no day change happens unless bDaysDraw is
                // set and five-day mode is off.
                return bDaysDraw && !drawDays;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // One day changes per gesture, whatever its size. Fingers pinched together to a
                // factor of 0.7 add a day, fingers spread to 1.3 remove one, and anything from 0.8
                // to 1.25 keeps the count.
                if (scaleFactor < 0.8f) {
                    changeDays(daysDraw + 1);
                } else if (scaleFactor > 1.25f) {
                    changeDays(daysDraw - 1);
                }
            }
        });
    }

    public void setOnCallBackListener(PbOnCallBackListener listener) {
        callBackListener = listener;
    }

    public void setLineTradeSource(PbDetailLineTradeDataInjector source) {
        lineTradeSource = source;
    }

    public void setbDaysDraw(boolean b) {
        bDaysDraw = b;
    }

    public int getDaysDraw() {
        return daysDraw;
    }

    /**
     * @param drawDays true: five-day chart
     * @param showCP   true: draw the underlying over the option
     */
    public void setParams(boolean drawDays, boolean showCP) {
        boolean wasDrawDays = this.drawDays;
        this.drawDays = drawDays;
        this.showCP = showCP;
        // Leaving five-day mode always returns to one day, and a pinched count survives in one-day
        // mode only while bDaysDraw is set. For example, drawDays going from true to false resets
        // daysDraw to 1, while false to false with bDaysDraw set keeps 3.
        if (!drawDays && (wasDrawDays || !bDaysDraw)) {
            daysDraw = 1;
        }
    }

    public void updateData(PbStockRecord stock, PbStockRecord compareStock) {
        stockRecord = stock;
        // compareStock may be null; onDraw then finds no base for it and draws no overlay.
        compareRecord = compareStock;
        updateTrendlineView();
    }

    public void updateAllView() {
        updateTrendlineView();
    }

    /**
     * @param mode 3 options and precious metals (open interest drawn), 4 others
     */
    public void updateAllView(int mode) {
        displayMode = mode;
        updateTrendlineView();
    }

    public void setTrendLineTop(int top) {
        trendLineTop = top;
    }

    public boolean isInLongPressMode() {
        return longPressMode;
    }

    public void exitLongPressMode() {
        longPressMode = false;
        selectIndex = -1;
        if (callBackListener != null) {
            callBackListener.callbackShowPop(false);
        }
        invalidate();
    }

    public int getCurrentSelectIndex() {
        return selectIndex;
    }

    public ArrayList<PbTrendRecord> getCurrentTrendArray() {
        return current;
    }

    /**
     * Rebuilds the drawn points from the shared lists and redraws.
     */
    public void updateTrendlineView() {
        PbGlobalData data = PbGlobalData.getInstance();
        ArrayList<ArrayList<PbTrendRecord>> days = data.getTrendDataArrayFive();
        ArrayList<ArrayList<PbTrendRecord>> compareDays = data.getStockTrendDataArrayFive();
        current.clear();
        compare.clear();
        // Several days are drawn in five-day mode or after a pinch to more than one day, and only
        // when the shared day lists are not empty. Otherwise the single landscape day list is
        // used.
        boolean multi = (drawDays || (bDaysDraw && daysDraw > 1)) && days != null && !days.isEmpty();
        if (multi) {
            // With 3 days stored, five-day mode draws 3 and sets daysDraw to 3. A pinch to 5 also
            // draws 3 but leaves daysDraw at 5.
            int count = drawDays ? Math.min(days.size(), MAX_DAYS) : Math.min(days.size(), daysDraw);
            if (drawDays) {
                daysDraw = count;
            }
            // Day lists are stored newest first. Walking from count - 1 down to 0 appends the
            // oldest day first, so the x axis runs forward in time.
            for (int i = count - 1; i >= 0; i--) {
                current.addAll(days.get(i));
            }
            dayCount = count;
        } else {
            current.addAll(data.getLandTrendDataArray());
            dayCount = 1;
            // The overlay is filled only in one-day mode, from the newest day of the underlying's
            // list.
            if (compareDays != null && !compareDays.isEmpty()) {
                compare.addAll(compareDays.get(0));
            }
        }
        // Keeps the crosshair inside the new list; an empty list sets selectIndex to -1.
        if (selectIndex >= current.size()) {
            selectIndex = current.size() - 1;
        }
        invalidate();
    }

    private void changeDays(int days) {
        // The count is clamped to 1..MAX_DAYS, so pinching beyond either end does nothing further.
        days = Math.max(1, Math.min(MAX_DAYS, days));
        if (days == daysDraw || callBackListener == null) {
            return;
        }
        daysDraw = days;
        // One day, or a listener reporting enough stored data, goes to setDrawData; otherwise
        // pinchGestureCallBack receives the new count. daysDraw is set before either call, and
        // right after it the view is rebuilt from whatever the shared lists hold at that moment.
        if (days == 1 || callBackListener.hasEnoughData(days) > 0) {
            callBackListener.setDrawData(days);
        } else {
            callBackListener.pinchGestureCallBack(days, true);
        }
        updateTrendlineView();
    }

    private int minutesPerDay() {
        int total = 0;
        if (stockRecord != null) {
            for (int i = 0; i < stockRecord.TradeFields && i < stockRecord.Start.length; i++) {
                total += PbSTD.getMinutes(stockRecord.Start[i], stockRecord.End[i]);
            }
        }
        // Sums the session lengths and adds one point for the closing minute, so two 120-minute
        // sessions give 241. With no stock, or no positive total, 241 is used.
        return total <= 0 ? 241 : total + 1;
    }

    private float left() {
        return textSize * 4;
    }

    private float right() {
        return getWidth() - textSize * 4;
    }

    private float step() {
        // Uses the larger of the expected and actual point counts, so a partial day leaves room on
        // the right and extra records still fit. For example, width 500 and textSize 20 give a
        // 340-wide plot, and 241 points make a step of 340 / 240 ≈ 1.417. A single point gives
        // step 0.
        int points = Math.max(minutesPerDay() * dayCount, current.size());
        return points > 1 ? (right() - left()) / (points - 1) : 0;
    }

    private void select(float x) {
        if (current.isEmpty()) {
            return;
        }
        float step = step();
        // Rounds to the nearest point. With the example above, x = 222 gives (222 - 80) / 1.417 ≈
        // 100.2, so index 100, which is then clamped to the list.
        int index = step > 0 ? Math.round((x - left()) / step) : 0;
        selectIndex = Math.max(0, Math.min(current.size() - 1, index));
        if (callBackListener != null) {
            callBackListener.callbackShowPop(true);
        }
        invalidate();
    }

    /**
     * Touch handling of the page's chart frame; moves of a long press move the crosshair.
     */
    public boolean onTouchEx(View v, MotionEvent event) {
        // Every event goes to the scale detector first. During a long press, one-finger moves
        // steer the crosshair and bypass the gesture detector, while two-finger moves still reach
        // it.
        scaleDetector.onTouchEvent(event);
        if (longPressMode && event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            select(event.getX());
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onTouchEx(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PbThemeManager tm = PbThemeManager.getInstance();
        canvas.drawColor(tm.getColorById("c_4_1"));
        // The price pane takes the top 70% of the space between the top and bottom margins, and
        // the volume pane starts 1.5 text sizes below it. The frames and the dashed middle line
        // are drawn even when there is no data.
        float left = left(), right = right(), top = textSize, bottom = getHeight() - textSize * 1.5f;
        float priceBottom = top + (bottom - top) * 0.7f;
        float volTop = priceBottom + textSize * 1.5f;
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(tm.getColorById("c_5_18"));
        canvas.drawRect(left, top, right, priceBottom, paint);
        canvas.drawRect(left, volTop, right, bottom, paint);
        float midY = (top + priceBottom) / 2;
        paint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        canvas.drawLine(left, midY, right, midY, paint);
        paint.setPathEffect(null);
        if (stockRecord == null || current.isEmpty()) {
            return;
        }
        // The base price comes from PbViewTools.getCustomZDPrice, falling back to the first
        // record's price when that is not positive. When neither is positive, only the empty
        // frames remain.
        int base = PbViewTools.getCustomZDPrice(stockRecord);
        if (base <= 0) {
            base = current.get(0).now;
        }
        if (base <= 0) {
            return;
        }
        // The scale is symmetric around the base: maxPct is the largest deviation in either
        // direction, skipping zero prices, and it starts at 0.1% so a flat day never divides by
        // zero. For example, base 1000 with extremes 1030 and 980 gives 0.03, so the pane spans
        // 970 to 1030.
        double maxPct = 0.001;
        // Starting at 1 keeps the bar-height division defined when every volume is zero.
        double maxVol = 1;
        double minCcl = Double.MAX_VALUE, maxCcl = -Double.MAX_VALUE;
        for (PbTrendRecord r : current) {
            if (r.now > 0) {
                maxPct = Math.max(maxPct, Math.abs(r.now - base) / (double) base);
            }
            maxVol = Math.max(maxVol, r.volume);
            if (r.ccl > 0) {
                minCcl = Math.min(minCcl, r.ccl);
                maxCcl = Math.max(maxCcl, r.ccl);
            }
        }
        int compareBase = compareRecord == null ? 0 : PbViewTools.getCustomZDPrice(compareRecord);
        // The overlay is measured against its own base but can widen the shared maxPct, so both
        // lines fit one percent scale.
        boolean drawCompare = showCP && compareBase > 0 && !compare.isEmpty();
        if (drawCompare) {
            for (PbTrendRecord r : compare) {
                if (r.now > 0) {
                    maxPct = Math.max(maxPct, Math.abs(r.now - compareBase) / (double) compareBase);
                }
            }
        }
        float half = (priceBottom - top) / 2;
        float step = step();
        // underlying
        if (drawCompare) {
            drawLine(canvas, compare, compareBase, maxPct, midY, half, step, true, tm.getColorById("c_1_7"));
        }
        // The price line is drawn, then the average line. For the compare list, drawLine always
        // plots now.
        drawLine(canvas, current, base, maxPct, midY, half, step, false, tm.getColorById("c_1_2"));
        drawLine(canvas, current, base, maxPct, midY, half, step, true, 0xffe0a000);
        // volume bars and open interest
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < current.size(); i++) {
            PbTrendRecord r = current.get(i);
            // Each bar's colour compares it with the previous record's price, and the first bar
            // with the base. Bars are 60% of the step wide, and at least 1.
            int prev = i > 0 ? current.get(i - 1).now : base;
            paint.setColor(r.now >= prev ? tm.getUpColor() : tm.getDownColor());
            float x = left + i * step;
            float h = (float) (r.volume / maxVol * (bottom - volTop));
            canvas.drawRect(x, bottom - h, x + Math.max(1, step * 0.6f), bottom, paint);
        }
        // Open interest is scaled between its own minimum and maximum inside the volume pane, so
        // it is drawn only when those differ. Non-positive values are skipped.
        if (displayMode == 3 && maxCcl > minCcl) {
            path.reset();
            boolean started = false;
            for (int i = 0; i < current.size(); i++) {
                double ccl = current.get(i).ccl;
                if (ccl <= 0) {
                    continue;
                }
                float y = (float) (bottom - (ccl - minCcl) / (maxCcl - minCcl) * (bottom - volTop));
                if (started) {
                    path.lineTo(left + i * step, y);
                } else {
                    path.moveTo(left + i * step, y);
                    started = true;
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xff7e57c2);
            canvas.drawPath(path, paint);
        }
        // line-trade price
        if (lineTradeSource != null) {
            PbLineTradeModel model = lineTradeSource.getLineTradeData();
            if (model != null && !model.isEmpty()) {
                // Multiplying by PriceRate puts the text price in the same scaled units as base,
                // so it can use the price pane's mapping. The line is drawn only when it falls
                // inside that pane.
                double price = PbSTD.StringToValue(model.value) * stockRecord.PriceRate;
                float y = (float) (midY - (price - base) / base / maxPct * half);
                if (y >= top && y <= priceBottom) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(0xff1e88e5);
                    paint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
                    canvas.drawLine(left, y, right, y, paint);
                    paint.setPathEffect(null);
                }
            }
        }
        // axis labels
        paint.setStyle(Paint.Style.FILL);
        // Prices are stored multiplied by PriceRate, and the labels divide it back out, using 1
        // when the rate is not positive. For example, base 123450 with rate 100 and PriceDecimal 2
        // prints 1234.50.
        int rate = stockRecord.PriceRate <= 0 ? 1 : stockRecord.PriceRate;
        String fmt = "%." + Math.max(0, (int) stockRecord.PriceDecimal) + "f";
        double maxPrice = base * (1 + maxPct) / rate, minPrice = base * (1 - maxPct) / rate;
        paint.setColor(tm.getUpColor());
        canvas.drawText(String.format(fmt, maxPrice), 2, top + textSize, paint);
        canvas.drawText(String.format("%.2f%%", maxPct * 100), right + 2, top + textSize, paint);
        paint.setColor(tm.getColorById("c_1_6"));
        canvas.drawText(String.format(fmt, base / (double) rate), 2, midY + textSize / 2, paint);
        paint.setColor(tm.getDownColor());
        canvas.drawText(String.format(fmt, minPrice), 2, priceBottom, paint);
        canvas.drawText(String.format("-%.2f%%", maxPct * 100), right + 2, priceBottom, paint);
        paint.setColor(tm.getColorById("c_1_7"));
        PbTrendRecord first = current.get(0), last = current.get(current.size() - 1);
        canvas.drawText(PbSTD.getTimeSringhhmm(first.time), left, getHeight() - 2, paint);
        // Multi-day charts end with the last record's date. A one-day chart ends with the close of
        // the last session, or with the last record's time when there are no sessions.
        String end = dayCount > 1 ? String.valueOf(last.date) : PbSTD.getTimeSringhhmm(stockRecord.TradeFields > 0
                ? stockRecord.End[stockRecord.TradeFields - 1] : last.time);
        canvas.drawText(end, right - paint.measureText(end), getHeight() - 2, paint);
        // crosshair
        if (longPressMode && selectIndex >= 0 && selectIndex < current.size()) {
            PbTrendRecord r = current.get(selectIndex);
            float x = left + selectIndex * step;
            // Uses the same price mapping as drawLine, so the horizontal hair meets the price line
            // at the selected point.
            float y = (float) (midY - (r.now - base) / (double) base / maxPct * half);
            paint.setColor(tm.getColorById("c_1_6"));
            paint.setStrokeWidth(1);
            canvas.drawLine(x, top, x, bottom, paint);
            canvas.drawLine(left, y, right, y, paint);
        }
    }

    private void drawLine(Canvas canvas, ArrayList<PbTrendRecord> list, int base, double maxPct, float midY, float half,
                          float step, boolean average, int color) {
        path.reset();
        boolean started = false;
        // Identity with the compare field marks the overlay, which always plots now and uses a
        // thinner stroke.
        boolean isCompare = list == compare;
        for (int i = 0; i < list.size(); i++) {
            PbTrendRecord r = list.get(i);
            int v = average && !isCompare ? r.average : r.now;
            // Non-positive values are skipped, and the next valid point is joined straight to the
            // last one, so gaps show as straight segments.
            if (v <= 0) {
                continue;
            }
            float x = left() + i * step;
            float y = (float) (midY - (v - base) / (double) base / maxPct * half);
            if (started) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                started = true;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(isCompare ? 1.5f : 2);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
