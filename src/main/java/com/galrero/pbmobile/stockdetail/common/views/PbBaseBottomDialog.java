/*
 * Builds a bottom-anchored, cancelable dialog that places a subclass's content view inside an
 * inflated frame with a close button. All setup runs from the constructor through
 * initConfiguration, which calls the abstract getContentView before the subclass constructor body
 * has run, so subclass fields assigned there are still unset at that moment. show records the
 * current theme id on the first show; on later shows it compares against that id and, on a change,
 * calls onThemeChanged and recolors the close button.
 */
package com.galrero.pbmobile.stockdetail.common.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public abstract class PbBaseBottomDialog extends Dialog implements PbOnThemeChangedListener {

    /**
     * Close view from the inflated layout, kept so show can restyle it after a theme change.
     */
    private View mClose;

    /**
     * Theme id seen at the last show that changed it; null until the first show, which only
     * records it.
     */
    private String mLastThemeType;

    public PbBaseBottomDialog(@NonNull Context context) {
        this(context, R.style.ActionSheetDialogStyle);
    }

    public PbBaseBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initConfiguration(context);
    }

    private void initConfiguration(Context context) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        LinearLayout linearLayout = getInflatedView(context, R.layout.pb_base_pankou_dialog);
        FrameLayout layout = (FrameLayout) linearLayout.findViewById(R.id.pb_base_pankou_dialog);
        // The subclass view goes into the inner frame before the outer layout becomes the dialog
        // content.
        layout.addView(getContentView());
        setContentView(linearLayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        DisplayMetrics dm = PbViewTools.getScreenSize(context);
        // Frame height is fixed to 80% of screen height, truncated by the int cast: 1920 px gives
        // 1536.
        layoutParams.height = (int) (dm.heightPixels * 0.8);
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layout.setLayoutParams(layoutParams);
        // Window spans the width and wraps its height, so the dialog's height follows the fixed
        // frame.
        setDialogWindowSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mClose = linearLayout.findViewById(R.id.pb_base_kankou_dialog_close);
        mClose.setBackgroundColor(getColor("c_4_3"));
        mClose.setOnClickListener(v -> dismiss());
    }

    /**
     * Unchecked cast: T is chosen by the caller, and a layout whose root is another type fails
     * with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getInflatedView(Context context, @LayoutRes int res) {
        return (T) View.inflate(context, res, null);
    }

    public void setDialogWindowSize(int width, int height) {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = height;
        lp.width = width;
        window.setAttributes(lp);
    }

    public int getColor(String color) {
        return PbThemeManager.getInstance().getColorById(color);
    }

    protected abstract View getContentView();

    @Override
    public void show() {
        super.show();
        // The first show only stores the theme id, so colors set in initConfiguration are kept.
        if (mLastThemeType == null) {
            mLastThemeType = PbThemeManager.getInstance().getCurrentThemeId();
        } else {
            // A theme switched between shows triggers the subclass refresh, then the close button
            // gets a state-list background built from c_4_2 and c_4_8, which replaces the plain
            // color set just before.
            if (mLastThemeType != null && !PbThemeManager.getInstance().getCurrentThemeId().equals(mLastThemeType)) {
                mLastThemeType = PbThemeManager.getInstance().getCurrentThemeId();
                onThemeChanged();
                mClose.setBackgroundColor(getColor("c_4_3"));
                mClose.setBackground(PbThemeManager.getInstance().createStateListDrawable(getColor("c_4_2"), getColor("c_4_8")));
            }
        }
    }
}
