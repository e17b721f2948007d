/*
 * Builds a StateListDrawable that shows one drawable when checked, selected or pressed, and
 * another otherwise.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** State lists built from two drawable ids (0 = none). */
public class PbSelectorUtils {
    public static StateListDrawable createCheckSelector(Context context, int normalResId, int checkedResId) {
        StateListDrawable selector = new StateListDrawable();
        Drawable checked = checkedResId != 0 ? context.getResources().getDrawable(checkedResId) : null;
        Drawable normal = normalResId != 0 ? context.getResources().getDrawable(normalResId) : null;
        // The highlight states go in before the empty state because a state list uses the first
        // matching entry, and the empty set matches every state.
        if (checked != null) {
            selector.addState(new int[]{android.R.attr.state_checked}, checked);
            selector.addState(new int[]{android.R.attr.state_selected}, checked);
            selector.addState(new int[]{android.R.attr.state_pressed}, checked);
        }
        // With no normal drawable, nothing shows in the plain state; with both ids 0 the selector
        // is empty.
        if (normal != null) {
            selector.addState(new int[]{}, normal);
        }
        return selector;
    }
}
