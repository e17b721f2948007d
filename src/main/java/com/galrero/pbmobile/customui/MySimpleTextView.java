package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

/**
 * Light text cell of quote rows: draws one line of text with the given gravity and font size
 * (a dimen), shrinking the font when the text is wider than the cell.
 */
public class MySimpleTextView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int gravity;
    private final float textSize;
    private String text = "";

    public MySimpleTextView(Context context, int gravity, int dimenResId) {
        super(context);
        this.gravity = gravity;
        this.textSize = context.getResources().getDimension(dimenResId);
        paint.setTextSize(textSize);
        paint.setColor(0xff333333);
    }

    public void updateText(String text) {
        this.text = text == null ? "" : text;
    }

    public void updateTextAndInvalidateNow(String text) {
        updateText(text);
        invalidate();
    }

    public void updateTextColorAndInvalidateNow(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int w = (int) paint.measureText(text) + getPaddingLeft() + getPaddingRight();
        int h = (int) (fm.bottom - fm.top) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int avail = getWidth() - getPaddingLeft() - getPaddingRight();
        paint.setTextSize(textSize);
        float tw = paint.measureText(text);
        if (tw > avail && avail > 0) {
            paint.setTextSize(textSize * avail / tw);
            tw = paint.measureText(text);
        }
        float x;
        int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (hg == Gravity.LEFT || hg == Gravity.START) {
            x = getPaddingLeft();
        } else if (hg == Gravity.RIGHT || hg == Gravity.END) {
            x = getWidth() - getPaddingRight() - tw;
        } else {
            x = (getWidth() - tw) / 2;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = (getHeight() - fm.bottom - fm.top) / 2;
        canvas.drawText(text, x, y, paint);
    }
}
