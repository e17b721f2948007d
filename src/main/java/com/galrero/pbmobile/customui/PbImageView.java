/*
 * Image view whose picture is chosen by resource name through PbThemeManager. The name comes
 * either from the pbImgResource XML attribute or from setImageResource(String), and onThemeChanged
 * reapplies it so the image follows the current theme.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbImageView extends AppCompatImageView implements PbOnThemeChangedListener {

    /**
     * Last requested image name. When it is null, onThemeChanged does nothing.
     */
    String resourceName;

    public PbImageView(Context context) {
        this(context, null);
    }

    public PbImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readStyledAttributes(context, attrs);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbImageView);
        if (typedArray != null) {
            resourceName = typedArray.getString(R.styleable.PbImageView_pbImgResource);
            if (resourceName != null) {
                // Applies the image as soon as the view is built from XML when the attribute is
                // present.
                PbThemeManager.getInstance().setImageResource(this, resourceName);
            }

            // The TypedArray is recycled only after the string has been read out of it.
            typedArray.recycle();
        }
    }

    /**
     * String overload, separate from the inherited int setImageResource. This one stores the name
     * so that theme changes can reapply it.
     */
    public void setImageResource(String name) {
        resourceName = name;
        PbThemeManager.getInstance().setImageResource(this, name);
    }

    @Override
    public void onThemeChanged() {
        if (resourceName != null) {
            PbThemeManager.getInstance().setImageResource(this, resourceName);
        }
    }
}
