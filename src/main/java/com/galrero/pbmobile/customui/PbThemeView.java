/*
 * Applies a theme background to a plain view. The constructor reads the pbBgColor and pbBgResource
 * keys and applies them at once; a theme change reapplies them the same way.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * View (dividers, blocks) whose background comes from the theme keys pbBgColor / pbBgResource.
 */
public class PbThemeView extends View implements PbOnThemeChangedListener {

    private String bgColor;
    private String bgResource;

    public PbThemeView(Context context) {
        this(context, null);
    }

    public PbThemeView(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no default style attribute is looked up.
        this(context, attrs, 0);
    }

    public PbThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PbThemeView);
        bgColor = a.getString(R.styleable.PbThemeView_pbBgColor);
        bgResource = a.getString(R.styleable.PbThemeView_pbBgResource);
        a.recycle();
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        // When both keys are set, the colour wins and the resource is ignored; with neither, the
        // background is left as it is.
        if (!TextUtils.isEmpty(bgColor)) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        } else if (!TextUtils.isEmpty(bgResource)) {
            PbThemeManager.getInstance().setBackgroundResource(this, bgResource);
        }
    }
}
