/*
 * getInstance keeps one object per root view in a weak map, so a page always gets the same object
 * and the same mIsAnimating flag, yet a discarded view can still be collected. animateUitls slides
 * the target back into place from one root-view height away over 300 ms. The listener sets the
 * flag when the slide starts and clears it when it ends.
 */
package com.galrero.pbmobile.stockdetail.common.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Slides the chart area in when the detail page switches to the next or previous contract. One
 * instance per page root view, so a fling arriving while the slide runs can be told apart
 * (mIsAnimating).
 */
public class PbAnimateUtils {
    private static final long DURATION = 300;
    /**
     * Both keys and values are weak, so the map alone keeps neither alive; a collected value is
     * simply recreated on the next getInstance.
     */
    private static final WeakHashMap<View, WeakReference<PbAnimateUtils>> sInstances = new WeakHashMap<>();

    /**
     * Written only by the listener below, and true from the animation's start to its end.
     */
    public boolean mIsAnimating = false;
    private final View mRootView;

    public enum AnimateDirect {
        UPWARDS, DOWNWARDS
    }

    private PbAnimateUtils(View rootView) {
        mRootView = rootView;
    }

    /**
     * Synchronized because the static WeakHashMap is not thread-safe.
     */
    public static synchronized PbAnimateUtils getInstance(View rootView) {
        WeakReference<PbAnimateUtils> ref = sInstances.get(rootView);
        PbAnimateUtils utils = ref != null ? ref.get() : null;
        if (utils == null) {
            utils = new PbAnimateUtils(rootView);
            sInstances.put(rootView, new WeakReference<>(utils));
        }
        return utils;
    }

    /**
     * Upwards (next contract): the new content comes in from below; downwards from above.
     */
    public void animateUitls(View target, AnimateDirect direct) {
        if (target == null) {
            return;
        }
        // Uses the root height once laid out, else the target's own height. For example, with a
        // root of 800 px, upwards starts at +800 (below) and downwards at -800.
        int distance = mRootView != null && mRootView.getHeight() > 0 ? mRootView.getHeight() : target.getHeight();
        float fromY = direct == AnimateDirect.UPWARDS ? distance : -distance;
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, 0);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(animation);
    }
}
