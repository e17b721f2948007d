/*
 * A clickable horizontal row built in code rather than from a layout: thumbnail, a title that
 * takes all spare width, and an optional value text on the right that stays hidden while empty.
 * Title, thumbnail and background colour key come from XML attributes. onThemeChanged applies
 * theme colours both at construction and whenever the theme changes.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Drawer menu row that opens something when tapped: thumbnail, title and, on the right, the
 * current value of the setting (setOptionText).
 */
public class PbHqDrawerMenuItemText extends LinearLayout implements PbOnThemeChangedListener {

    /**
     * Theme colour key for the background, read from XML; when it is absent the row keeps whatever
     * background it already has.
     */
    private String bgColorKey;
    private final ImageView thumbView;
    private final TextView titleView;
    private final TextView optionView;

    public PbHqDrawerMenuItemText(Context context) {
        this(context, null);
    }

    public PbHqDrawerMenuItemText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // 12dp converted to pixels, e.g. 36 px at density 3; the title gets half of it as its left
        // spacing.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        thumbView = new ImageView(context);
        addView(thumbView);
        titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setPadding(pad / 2, 0, 0, 0);
        // Width 0 with weight 1 lets the title fill the space between thumbnail and option text,
        // which pushes the option to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        optionView = new TextView(context);
        optionView.setTextSize(13);
        optionView.setVisibility(View.GONE);
        addView(optionView);

        // The attributes are read after the children exist, so their values can be applied to them
        // right away; recycle releases the TypedArray.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PbHqDrawerMenuItemStyle);
        bgColorKey = a.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuBgColor);
        String title = a.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuTitle);
        int resId = a.getResourceId(R.styleable.PbHqDrawerMenuItemStyle_pbMenuThumbId, 0);
        a.recycle();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // A resource id of 0 means the attribute was absent, so the thumbnail stays empty.
        if (resId != 0) {
            thumbView.setImageResource(resId);
        }
        // Colours are applied once here because a new row has not been through a theme change yet.
        onThemeChanged();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOptionText(String text) {
        optionView.setText(text);
        // An empty or null text hides the option view, so the row shows only thumbnail and title.
        optionView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onThemeChanged() {
        PbThemeManager tm = PbThemeManager.getInstance();
        if (!TextUtils.isEmpty(bgColorKey)) {
            tm.setBackgroundColor(this, bgColorKey);
        }
        tm.setTextColor(titleView, "c_1_6");
        tm.setTextColor(optionView, "c_1_7");
    }
}
