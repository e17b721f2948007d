/*
 * Bottom-menu item that keeps a checked flag and exposes it as the drawable state state_checked,
 * so a state-list icon changes image when the item is checked. setChecked and toggle refresh the
 * drawable state only when the flag really changes.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Checkable item of the bottom menu: an icon whose state-list drawable follows the checked state.
 */
public class PbImageText extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean checked;
    private final ImageView imageView;

    public PbImageText(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setClickable(true);
        imageView = new ImageView(context);
        // The icon copies this layout's drawable state, which is how the checked state reaches its
        // selector.
        imageView.setDuplicateParentStateEnabled(true);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room to append state_checked.
        // Without it the merge could run past the end of the array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
