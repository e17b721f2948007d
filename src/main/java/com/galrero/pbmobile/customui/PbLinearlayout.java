/*
 * Themed LinearLayout that reads a colour key and a resource key once from XML. It applies the
 * colour when one is set, otherwise the resource. On every theme change it reapplies that
 * background and then runs PbViewTools.traversalViewTheme on itself.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * LinearLayout whose background comes from the theme keys pbBgColor / pbBgResource; a theme change
 * reaches its themed children too.
 */
public class PbLinearlayout extends LinearLayout implements PbOnThemeChangedListener {

    private String bgColor;
    private String bgResource;

    public PbLinearlayout(Context context) {
        this(context, null);
    }

    public PbLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PbThemeView);
        bgColor = a.getString(R.styleable.PbThemeView_pbBgColor);
        bgResource = a.getString(R.styleable.PbThemeView_pbBgResource);
        a.recycle();
        // Called once at construction so the first theme shows without waiting for a change. No
        // children are attached yet at this point, so the traversal only matters on later changes.
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        if (!TextUtils.isEmpty(bgColor)) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        } else if (!TextUtils.isEmpty(bgResource)) {
            PbThemeManager.getInstance().setBackgroundResource(this, bgResource);
        }
        PbViewTools.traversalViewTheme(this);
    }
}
