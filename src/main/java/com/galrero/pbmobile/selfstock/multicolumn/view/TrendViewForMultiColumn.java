/*
 * Draws a dashed middle line on every pass. Once a record and trend points are set, it also draws
 * the price path, with one x step per trading minute and y scaled so the largest move from the
 * base price almost reaches the top or bottom edge. setData stores the inputs and invalidates, and
 * onDraw recomputes the scale from them each time. The path colour follows whether the last point
 * is at or above the base.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Compact intraday chart of one grid cell: the price line of the day's trend points, scaled
 * symmetrically around the last close (dashed middle line), one x step per trading minute.
 */
public class TrendViewForMultiColumn extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private PbStockRecord record;
    private ArrayList<PbTrendRecord> trends;
    private int minutes = 241;

    public TrendViewForMultiColumn(Context context) {
        super(context);
    }

    /**
     * @param totalMinutes trading minutes of the day (points on the x axis)
     */
    public void setData(PbStockRecord record, ArrayList<PbTrendRecord> trends, int totalMinutes) {
        this.record = record;
        this.trends = trends;
        // Never fewer than the number of points, so late points still fit in the width; for
        // example, 241 minutes with 250 points gives 250.
        this.minutes = Math.max(totalMinutes, trends == null ? 1 : trends.size());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        PbThemeManager tm = PbThemeManager.getInstance();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(tm.getColorById("c_5_18"));
        paint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        canvas.drawLine(0, h / 2f, w, h / 2f, paint);
        // The dash effect is cleared right after the middle line, so the price path is drawn
        // solid.
        paint.setPathEffect(null);
        if (record == null || trends == null || trends.isEmpty()) {
            return;
        }
        // The last close is the base; when it is absent or not positive, the first point's price
        // is used instead.
        int base = record.HQRecord != null ? record.HQRecord.getnLastClose() : 0;
        if (base <= 0) {
            base = trends.get(0).now;
        }
        // Starting at 1 keeps the divisor non-zero when every price equals the base.
        int maxDiff = 1;
        for (PbTrendRecord t : trends) {
            if (t.now > 0) {
                maxDiff = Math.max(maxDiff, Math.abs(t.now - base));
            }
        }
        path.reset();
        boolean started = false;
        // For example, w = 480 and minutes = 241 give a step of 2, which puts point 240 at x =
        // 480.
        float step = minutes > 1 ? w / (float) (minutes - 1) : w;
        for (int i = 0; i < trends.size(); i++) {
            int now = trends.get(i).now;
            // Points that are not positive are skipped, and the path joins the neighbours on
            // either side with a straight line.
            if (now <= 0) {
                continue;
            }
            float x = i * step;
            // For example, h = 100, base 1000, maxDiff 20 and now 1020 give y = 50 - 20 * 48 / 20
            // = 2, just inside the top edge.
            float y = h / 2f - (now - base) * (h / 2f - 2) / maxDiff;
            if (started) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                started = true;
            }
        }
        int last = trends.get(trends.size() - 1).now;
        paint.setColor(last >= base ? tm.getUpColor() : tm.getDownColor());
        paint.setStrokeWidth(2);
        canvas.drawPath(path, paint);
    }
}
