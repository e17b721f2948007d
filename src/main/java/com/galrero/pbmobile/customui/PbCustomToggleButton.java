/*
 * The switch keeps its whole state in checked. Clicks go through the view's own OnClickListener to
 * setChecked, which redraws the view and may notify the listener. onDraw paints the track and the
 * thumb from that flag alone.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap flips it; a tap or setChecked
 * that changes the state tells the listener.
 */
public class PbCustomToggleButton extends View implements View.OnClickListener {

    public interface OnToggleChangeListener {
        void onToggle(View v, boolean on);
    }

    private static final int COLOR_ON = 0xff3a8ee6;
    private static final int COLOR_OFF = 0xffcccccc;

    private boolean checked;
    private OnToggleChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PbCustomToggleButton(Context context) {
        this(context, null);
    }

    public PbCustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnToggleChanged(OnToggleChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        // The change is worked out before the field is written, so setting the same value again
        // redraws the view but does not call the listener.
        boolean changed = this.checked != checked;
        this.checked = checked;
        invalidate();
        if (changed && listener != null) {
            listener.onToggle(this, checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // The view asks for 50 by 28 dp, and resolveSize lets an exact or smaller size from the
        // parent override it; e.g. at density 2 it asks for 100 by 56 px.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The corner radius is half the height, so the track ends are semicircles; the thumb, of
        // radius r minus 3 px, sits centred in one end, at x = w − r when checked and x = r when
        // not.
        float r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        float cx = checked ? w - r : r;
        canvas.drawCircle(cx, r, r - 3, paint);
    }
}
