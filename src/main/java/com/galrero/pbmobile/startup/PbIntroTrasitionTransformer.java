/*
 * Scales and fades each page of a ViewPager by its distance from the centre, where position 0 is
 * the page in view and ±1 is one page away.
 */
package com.galrero.pbmobile.startup;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Intro pages fade and shrink a little as they slide away. */
public class PbIntroTrasitionTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // Pages farther than one page away are simply made invisible.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        // For example, position 0.1 gives scale 0.9 and alpha 0.9, while position 0.5 gives scale
        // 0.85 (the floor) and alpha 0.5.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - Math.abs(position));
    }
}
