/*
 * Shows or hides a sibling view tagged "WuDangFrame" and saves the choice through PbGlobalData.
 * The icon is added at construction. On each layout change the sibling is looked up, the click
 * listener is attached and the saved preference is applied, and theme changes re-apply it. A click
 * flips the stored value, swaps the icon and changes the sibling's visibility.
 */
package com.galrero.pbmobile.stockdetail.common.kline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbWuDangSwitchButton extends RelativeLayout
        implements View.OnClickListener,
        PbOnThemeChangedListener {
    private ImageView switchIcon;
    private View wuDangFrame;

    public PbWuDangSwitchButton(Context context) {
        this(context, null);
    }

    public PbWuDangSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PbWuDangSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        switchIcon = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 equals RelativeLayout.TRUE, so the icon is vertically centred and pinned to the end
        // edge.
        params.addRule(CENTER_VERTICAL, -1);
        params.addRule(ALIGN_PARENT_END, -1);
        addView(switchIcon, params);
    }

    private void bindWuDangFrame() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            // The lookup needs a parent. If no sibling carries the tag, only the icon and the
            // preference change.
            View frame = ((ViewGroup) parent).findViewWithTag("WuDangFrame");
            if (frame != null) {
                wuDangFrame = frame;
            }
        }
        setOnClickListener(this);
        refreshState();
    }

    private void refreshState() {
        if (PbGlobalData.getInstance().isShowWuDangFromPrefSetting()) {
            showWuDang();
        } else {
            hideWuDang();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            bindWuDangFrame();
        }
    }

    @Override
    public void onClick(View v) {
        // The toggle decides from the stored preference, not from the sibling's visibility; the
        // two stay in step because show and hide both write it.
        if (PbGlobalData.getInstance().isShowWuDangFromPrefSetting()) {
            hideWuDang();
        } else {
            showWuDang();
        }

    }

    private void showWuDang() {
        // Each call fetches the drawable from the theme manager, which is why onThemeChanged
        // re-applies the state to pick up the new theme's icon.
        switchIcon.setBackground(PbThemeManager.getInstance().getDrawableByResourceId("pb_close_wudang"));
        if (wuDangFrame != null) {
            wuDangFrame.setVisibility(VISIBLE);
        }
        PbGlobalData.getInstance().setWudangOpenToPrefSetting(true);
    }

    private void hideWuDang() {
        if (wuDangFrame != null) {
            wuDangFrame.setVisibility(GONE);
        }
        switchIcon.setBackground(PbThemeManager.getInstance().getDrawableByResourceId("pb_open_wudang"));
        PbGlobalData.getInstance().setWudangOpenToPrefSetting(false);
    }

    @Override
    public void onThemeChanged() {
        refreshState();
    }

}
