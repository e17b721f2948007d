/*
 * Puts a status-bar-high coloured view at the top of the activity's decor view and pads the
 * content view below it while status tinting is on. On API 21 and later it also sets the window's
 * own status and navigation bar colours. The two enable flags are read by setStatusBarTintColor,
 * so they must be set before a colour is applied. A colour set while a flag is off is not
 * remembered.
 */
package com.galrero.pbmobile.systembartint;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.galrero.pbmobile.notchutils.SizeUtils;

/**
 * Tints the system bars: a coloured view laid under the status bar (for translucent bars), and
 * the window's own bar colours where the system has them.
 */
public class PbSystemBarTintManager {
    /**
     * Held for the life of the manager, since every setter reads the window, resources or content
     * view through it.
     */
    private final Activity mActivity;
    private final View mStatusBarTintView;
    /**
     * Gates both the tint view's background and the window's status bar colour in
     * setStatusBarTintColor.
     */
    private boolean mStatusBarTintEnabled;
    private boolean mNavBarTintEnabled;

    public PbSystemBarTintManager(Activity activity) {
        mActivity = activity;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, SizeUtils.getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        // Added hidden, so the decor view shows nothing until setStatusBarTintEnabled(true).
        mStatusBarTintView.setVisibility(View.GONE);
        decorView.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // the translucent bar lets the window's content run under the tint: it starts below it
        mActivity.findViewById(android.R.id.content).setPadding(0, enabled ? mStatusBarTintView.getLayoutParams().height : 0, 0, 0);
    }

    /**
     * Only stores the flag; nothing changes until the next setStatusBarTintColor call.
     */
    public void setNavigationBarTintEnabled(boolean enabled) {
        mNavBarTintEnabled = enabled;
    }

    public void setStatusBarTintResource(int res) {
        setStatusBarTintColor(mActivity.getResources().getColor(res));
    }

    public void setStatusBarTintColor(int color) {
        // While tinting is off, the colour is dropped rather than stored, so enabling later
        // requires the colour to be set again.
        if (mStatusBarTintEnabled) {
            mStatusBarTintView.setBackgroundColor(color);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = mActivity.getWindow();
            if (mStatusBarTintEnabled) {
                window.setStatusBarColor(color);
            }
            // A colour of 0 is skipped for the navigation bar only; the status bar still takes it.
            if (mNavBarTintEnabled && color != 0) {
                window.setNavigationBarColor(color);
            }
        }
    }
}
