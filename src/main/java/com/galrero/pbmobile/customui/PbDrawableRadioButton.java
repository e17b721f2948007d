/*
 * The right-hand compound drawable can be replaced from code while the left, top and bottom ones
 * are kept.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button (chart tab) with a right-hand arrow icon that can be swapped.
 */
public class PbDrawableRadioButton extends RadioButton {

    public PbDrawableRadioButton(Context context) {
        super(context);
    }

    public PbDrawableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbDrawableRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void changeDrawableRight(int drawableRes) {
        Drawable right = getResources().getDrawable(drawableRes);
        if (right != null) {
            // setCompoundDrawables needs bounds already set on a drawable, so the new one is sized
            // to its minimum width and height.
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        }
        Drawable[] ds = getCompoundDrawables();
        // getCompoundDrawables returns the drawables in the order left, top, right, bottom, so
        // only index 2 is replaced.
        setCompoundDrawables(ds[0], ds[1], right, ds[3]);
    }
}
