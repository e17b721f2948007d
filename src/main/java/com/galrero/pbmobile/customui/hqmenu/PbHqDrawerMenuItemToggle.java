/*
 * An on/off drawer-menu row: thumbnail, title and a custom toggle button, optionally tied to a
 * boolean preference. setPrefAttrs stores the preference file and key and moves the toggle to the
 * saved flag, or to the given default. The toggle's change callback writes the new state under
 * that key when both names are set, then passes it to the registered listener. onThemeChanged
 * repaints the background key read from XML and re-themes the children.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCustomToggleButton;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqDrawerMenuItemToggle extends RelativeLayout implements PbOnThemeChangedListener {
    /**
     * Theme color key from the pbMenuBgColor attribute. It stays null without XML attributes, in
     * which case onThemeChanged skips the root background.
     */
    private String bgColorKey;
    private ImageView thumbView;
    private PbTextView titleView;
    private PbThemeView divider;

    String prefName;
    String prefKey;
    /**
     * Used only as the fallback value when setPrefAttrs reads the preference.
     */
    boolean defaultChecked;

    private PbCustomToggleButton toggleButton;

    public interface OnToggleCheckedListener{
        void onCheck(boolean checked);
    }

    private OnToggleCheckedListener checkedListener;

    public PbHqDrawerMenuItemToggle(Context context) {
        super(context);
        initViews();
    }

    /**
     * Views are inflated before attributes are applied because applyAttributes writes into
     * titleView and thumbView.
     */
    public PbHqDrawerMenuItemToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        applyAttributes(context, attrs);
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_drawer_menu_item_toggle, this);

        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        titleView = (PbTextView) findViewById(R.id.tv_title);
        toggleButton = (PbCustomToggleButton) findViewById(R.id.toggle);
        divider = (PbThemeView) findViewById(R.id.divider);

        // Saving happens here rather than in the caller's listener, so callers only react to the
        // new state. Until setPrefAttrs has supplied both names, toggling only notifies the
        // listener.
        toggleButton.setOnToggleChanged(new PbCustomToggleButton.OnToggleChangeListener() {
            @Override
            public void onToggle(View v, boolean on) {
                if (prefName != null && prefKey != null) {
                    PbPreferenceEngine.getInstance().saveBoolean(prefName,prefKey,on);
                }
                if (checkedListener != null) {
                    checkedListener.onCheck(on);
                }
            }
        });

    }

    private void applyAttributes(Context context, AttributeSet attributes){
        TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.PbHqDrawerMenuItemStyle);
        if (a != null) {
            String bgColor = a.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuBgColor);
            String title = a.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuTitle);
            // Integer.MIN_VALUE marks the thumbnail attribute as absent, so the layout's image is
            // kept.
            int resId = a.getResourceId(R.styleable.PbHqDrawerMenuItemStyle_pbMenuThumbId, Integer.MIN_VALUE);


            if (!TextUtils.isEmpty(bgColor)) {
                this.bgColorKey = bgColor;
                PbThemeManager.getInstance().setBackgroundColor(this, this.bgColorKey);
            }

            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            if (resId != Integer.MIN_VALUE) {
                thumbView.setImageResource(resId);
            }

            a.recycle();
        }
    }

    public void setPrefAttrs(String pName, String key, boolean defaultChecked){
        this.prefName = pName;
        this.prefKey = key;
        this.defaultChecked = defaultChecked;

        // Example: the crossline row passes default false. With no saved value, getBoolean returns
        // false and the toggle starts off.
        boolean isOn = PbPreferenceEngine.getInstance().getBoolean(pName,prefKey,defaultChecked);
        toggleButton.setChecked(isOn);
    }

    public void setOnCheckedListener(OnToggleCheckedListener listener) {
        this.checkedListener = listener;
    }

    /**
     * Sets the toggle directly without reading the preference file, unlike setPrefAttrs.
     */
    public void setCheck(boolean isChecked) {
        if (this.toggleButton != null)
            this.toggleButton.setChecked(isChecked);
    }

    @Override
    public void onThemeChanged() {
        // Skipped when no background key came from XML.
        if (bgColorKey != null)
            PbThemeManager.getInstance().setBackgroundColor(this, bgColorKey);
        PbViewTools.traversalViewTheme(this);
    }

}
