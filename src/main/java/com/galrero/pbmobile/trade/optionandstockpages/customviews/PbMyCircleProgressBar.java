/*
 * Shows a spinning busy indicator: a view whose background is a progress drawable and which runs
 * an endlessly repeating rotation about its centre. The animation set is built once in the
 * constructor. It is started when the view gets a non-zero size and whenever it is made visible,
 * and it is cleared when the view is hidden.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

import com.galrero.pbmobile.R;

/**
 * Description: 自定义圆圈旋转进度条
 */

public class PbMyCircleProgressBar extends View {
    private Context context;
    /**
     * Built once by initAnimations and reused by every startAnimation call. Passing true shares
     * the set's interpolator with the rotation inside it.
     */
    private AnimationSet animationSet;

    public PbMyCircleProgressBar(Context context) {
        this(context, null);
    }

    public PbMyCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PbMyCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        Drawable drawable = context.getResources().getDrawable(R.drawable.pb_progress_drawable);
        setBackground(drawable);
        initAnimations();
    }

    private void initAnimations() {
        animationSet = new AnimationSet(true);
        // Turns from 0 to 90 degrees around the view's centre, with both pivots at 0.5 of its own
        // size. A repeat count of -1 restarts it every second without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 90f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(-1);
        animationSet.addAnimation(rotateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.7f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(-1);
        alphaAnimation.setFillAfter(true);

        // A factor of 3 makes each one-second turn start fast and slow down sharply toward its
        // end.
        DecelerateInterpolator interpolator = new DecelerateInterpolator(3);
        animationSet.setInterpolator(interpolator);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height means the view has no size yet, so the animation is started only
        // once it has a real area.
        if (w != 0 && h != 0) {
            startAnimation(animationSet);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // GONE and INVISIBLE both take this branch and stop the spin, so no animation runs while
        // the view is hidden.
        if (visibility == View.VISIBLE) {
            startAnimation(animationSet);
        } else {
            clearAnimation();
        }
    }

}
