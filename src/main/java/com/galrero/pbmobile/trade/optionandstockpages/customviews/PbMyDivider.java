/*
 * Draws a thin horizontal separator: a view that sets its own full-width, one-pixel-high layout
 * params and a half-transparent grey background.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Description: 自定义分隔线
 */

public class PbMyDivider extends View {
    public PbMyDivider(Context context) {
        this(context, null);
    }

    public PbMyDivider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PbMyDivider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These params are set before the view has a parent, so a parent that adds the view with
        // params of its own replaces them.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        setAlpha(0.5f);
        setBackground(new ColorDrawable(Color.parseColor("#808086")));
    }
}
