/*
 * Every onDraw works the whole chart out again from the two records it holds. It reads the last
 * price, or the last close, of the option and of the underlying. It samples the profit at 121
 * evenly spaced underlying prices and scales them into the view, inside a padding of 1.5 text
 * heights. Then it draws the reference lines, the curve and the labels. Nothing is cached between
 * draws, so updateAllData only invalidates, and the redraw picks up any change to the held
 * records.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Gain/loss chart of an option: profit or loss at expiry of buying one contract at the last price,
 * against the underlying's price at expiry (x from 30% below to 30% above the current underlying
 * price, widened to include the strike). Marks the zero line, the strike, the break-even price and
 * the current underlying price, and labels the maximum loss.
 */
public class PbGainLossView extends FrameLayout {

    /**
     * RANGE is the ±30% span around the underlying price; STEPS gives 120 segments, that is 121
     * sample points.
     */
    private static final float RANGE = 0.3f;
    private static final int STEPS = 120;

    private PbStockRecord option;
    private PbStockRecord underlying;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float textSize;

    public PbGainLossView(Activity activity, PbStockRecord option, PbStockRecord underlying, int height) {
        this(activity, option, underlying);
        // A height of 0 or less is ignored, which leaves the layout params as they were.
        updateHeight(height);
    }

    public PbGainLossView(Activity activity, PbStockRecord option, PbStockRecord underlying) {
        super(activity);
        // A ViewGroup skips onDraw by default, so drawing is turned on here.
        setWillNotDraw(false);
        textSize = 12 * activity.getResources().getDisplayMetrics().scaledDensity;
        this.option = option;
        this.underlying = underlying;
        initViewColors();
    }

    public void updateHeight(int height) {
        if (height <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    public void updateData(PbStockRecord option, PbStockRecord underlying) {
        this.option = option;
        this.underlying = underlying;
        invalidate();
    }

    public void updateAllData() {
        invalidate();
    }

    public void initViewColors() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        invalidate();
    }

    private static double price(int raw, PbStockRecord record) {
        // Raw prices are integers scaled by PriceRate, and a rate of 0 or less is treated as 1;
        // e.g. raw 12345 at rate 1000 gives 12.345.
        int rate = record.PriceRate <= 0 ? 1 : record.PriceRate;
        return raw / (double) rate;
    }

    /**
     * Profit of one bought contract when the underlying ends at s.
     */
    private double profit(double s, double strike, double premium, int multiplier, boolean call) {
        // E.g. a call with strike 3.0, premium 0.1 and multiplier 10000 gives (0.5 − 0.1) × 10000
        // = 4000 at s = 3.5, and −1000 at any s at or below the strike.
        double intrinsic = call ? Math.max(s - strike, 0) : Math.max(strike - s, 0);
        return (intrinsic - premium) * multiplier;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until both records and the option data exist, only the background shows.
        if (option == null || option.OptionRecord == null || underlying == null) {
            return;
        }
        double strike = option.OptionRecord.StrikePrice;
        // When there is no last price the previous close is used; a strike, premium or spot of 0
        // or less ends the draw.
        int lastRaw = option.HQRecord.nLastPrice > 0 ? option.HQRecord.nLastPrice : option.HQRecord.getnLastClose();
        int undRaw = underlying.HQRecord.nLastPrice > 0 ? underlying.HQRecord.nLastPrice : underlying.HQRecord.getnLastClose();
        if (strike <= 0 || lastRaw <= 0 || undRaw <= 0) {
            return;
        }
        double premium = price(lastRaw, option);
        double spot = price(undRaw, underlying);
        int multiplier = option.Multiplier > 0 ? option.Multiplier : 10000;
        // OptionCP 0 is taken as a call and any other value as a put.
        boolean call = option.OptionRecord.OptionCP == 0;
        // The x range covers at least ±30% of spot and at least 10% either side of the strike;
        // e.g. spot 3.0 and strike 4.0 give 2.1 to 4.4.
        double minX = Math.min(spot * (1 - RANGE), strike * 0.9);
        double maxX = Math.max(spot * (1 + RANGE), strike * 1.1);
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        double[] ys = new double[STEPS + 1];
        for (int i = 0; i <= STEPS; i++) {
            ys[i] = profit(minX + (maxX - minX) * i / STEPS, strike, premium, multiplier, call);
            minY = Math.min(minY, ys[i]);
            maxY = Math.max(maxY, ys[i]);
        }
        // Zero is forced into the y range, so the zero line always lies between top and bottom.
        minY = Math.min(minY, 0);
        maxY = Math.max(maxY, 0);
        // A flat curve would make the y span 0 and the scale infinite, so a span of 1 is used
        // instead.
        if (maxY - minY < 1e-6) {
            maxY = minY + 1;
        }
        PbThemeManager tm = PbThemeManager.getInstance();
        float pad = textSize * 1.5f;
        float left = pad, right = getWidth() - pad, top = pad, bottom = getHeight() - pad;
        double xScale = (right - left) / (maxX - minX);
        double yScale = (bottom - top) / (maxY - minY);
        // Screen y grows downward, so a value maps to bottom − (value − minY) × yScale; zeroY is
        // where a profit of 0 falls.
        float zeroY = (float) (bottom - (0 - minY) * yScale);

        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(tm.getColorById("c_1_7"));
        canvas.drawLine(left, zeroY, right, zeroY, paint);
        // The dash stays on for both the strike and the spot lines and is cleared before the curve
        // is drawn.
        paint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));
        float strikeX = (float) (left + (strike - minX) * xScale);
        canvas.drawLine(strikeX, top, strikeX, bottom, paint);
        float spotX = (float) (left + (spot - minX) * xScale);
        paint.setColor(tm.getColorById("c_1_2"));
        canvas.drawLine(spotX, top, spotX, bottom, paint);
        paint.setPathEffect(null);

        path.reset();
        for (int i = 0; i <= STEPS; i++) {
            float x = (float) (left + (right - left) * i / STEPS);
            // x steps evenly across the plot in the same order the samples were taken, so the
            // curve needs no xScale.
            float y = (float) (bottom - (ys[i] - minY) * yScale);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStrokeWidth(3);
        paint.setColor(tm.getUpColor());
        canvas.drawPath(path, paint);

        // Break-even at expiry is strike plus premium for a call and strike minus premium for a
        // put; it is marked only when it falls strictly inside the x range.
        double breakEven = call ? strike + premium : strike - premium;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(tm.getColorById("c_1_6"));
        int decimal = Math.max(0, (int) underlying.PriceDecimal);
        String fmt = "%." + decimal + "f";
        // Labels are drawn with their baseline at top, inside the top padding; the spot label sits
        // one line lower, which keeps it apart from the strike label when the two lines are close,
        // and both use the underlying's decimals.
        canvas.drawText("行权价 " + String.format(fmt, strike), strikeX + 4, top, paint);
        canvas.drawText("标的现价 " + String.format(fmt, spot), spotX + 4, top + textSize * 1.2f, paint);
        if (breakEven > minX && breakEven < maxX) {
            float bx = (float) (left + (breakEven - minX) * xScale);
            canvas.drawCircle(bx, zeroY, 5, paint);
            canvas.drawText("盈亏平衡 " + String.format(fmt, breakEven), bx + 4, zeroY - 6, paint);
        }
        // A bought option can lose at most its premium times the multiplier, e.g. 0.1 × 10000 =
        // 1000.00, always shown with two decimals.
        canvas.drawText("最大亏损 " + String.format("%.2f", premium * multiplier), left, bottom + textSize, paint);
    }
}
