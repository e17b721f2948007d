/*
 * Applies the theme keys given as XML attributes. The constructor reads the pbTextColor and
 * pbBgColor strings, then applies them at once. The same method runs again on each theme change.
 * An attribute left out is skipped, so the colour from ordinary XML stays.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * TextView whose text colour (pbTextColor) and background (pbBgColor) are theme keys, re-read on
 * a theme change.
 */
public class PbTextView extends TextView implements PbOnThemeChangedListener {

    private String textColor;
    private String bgColor;

    public PbTextView(Context context) {
        this(context, null);
    }

    public PbTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the platform's default TextView styling for views inflated
        // or built without a style.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public PbTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PbTextView);
        textColor = a.getString(R.styleable.PbTextView_pbTextColor);
        bgColor = a.getString(R.styleable.PbTextView_pbBgColor);
        a.recycle();
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        // Missing or empty keys leave the current colour unchanged.
        if (!TextUtils.isEmpty(textColor)) {
            PbThemeManager.getInstance().setTextColor(this, textColor);
        }
        if (!TextUtils.isEmpty(bgColor)) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }
}
