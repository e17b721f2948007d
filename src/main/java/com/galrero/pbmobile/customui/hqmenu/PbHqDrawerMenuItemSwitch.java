/*
 * A two-choice drawer-menu row with a thumbnail, a title and a radio group of two buttons. It can
 * be tied to an int preference. setPrefAttrs records the preference file, key and the int for each
 * side, then checks the button whose int matches the saved value. From then on the group's change
 * listener recolors both buttons, writes the chosen side's int back and reports index 0 or 1 to
 * the registered listener. setSelection checks buttons through the same group, so a change made in
 * code also saves and notifies. onThemeChanged repaints the background key read from XML and
 * re-themes the children.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqDrawerMenuItemSwitch extends RelativeLayout implements PbOnThemeChangedListener {
    /**
     * Theme color key from the pbMenuBgColor attribute. It stays null when the view is built in
     * code or the attribute is empty, and onThemeChanged then leaves the root background alone.
     */
    private String bgColorKey;
    private ImageView thumbView;
    private PbTextView titleView;
    private PbThemeView divider;

    private RadioGroup radioGroup;
    private RadioButton leftButton;
    private RadioButton rightButton;

    /**
     * Both must be non-null before any preference is read or written. While either is null, a
     * selection only recolors the buttons and notifies checkedListener.
     */
    String prefName;
    String prefKey;
    /**
     * Ints stored for the left and right buttons. defaultValue is only the fallback passed to
     * getInt when the key has no saved value.
     */
    int leftValue;
    int rightValue;
    int defaultValue;

    public interface OnRadioButtonCheckedListener{
        void onCheckChangeNotify(int checkedIndex);
    }

    /**
     * Receives 0 for the left button and 1 for the right one. When null, selections are saved but
     * nobody is told.
     */
    private OnRadioButtonCheckedListener checkedListener;

    public PbHqDrawerMenuItemSwitch(Context context) {
        super(context);
        initViews();
    }

    /**
     * Views are inflated before attributes are applied because applyAttributes writes into
     * titleView and thumbView.
     */
    public PbHqDrawerMenuItemSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        applyAttributes(context, attrs);
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.pb_hq_drawer_menu_item_switch, this);

        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        titleView = (PbTextView) findViewById(R.id.tv_title);
        divider = (PbThemeView) findViewById(R.id.divider);

        radioGroup = (RadioGroup) findViewById(R.id.rg_switch);
        leftButton = (RadioButton) findViewById(R.id.rb_left);
        rightButton = (RadioButton) findViewById(R.id.rb_right);

        applyThemeColors();

        // Fires only when the checked button actually changes; re-checking the current one does
        // nothing. The checked button gets text key c_1_5 and the other c_1_7. A cleared group
        // (checkedId -1) matches neither branch, so nothing is saved or reported.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_left) {
                PbLog.d("left");
                PbThemeManager.getInstance().setTextColor(leftButton,"c_1_5");
                PbThemeManager.getInstance().setTextColor(rightButton,"c_1_7");
                if (prefName != null && prefKey != null)
                    PbPreferenceEngine.getInstance().saveInt(prefName,prefKey,leftValue);
                if (checkedListener != null)
                    checkedListener.onCheckChangeNotify(0);
            } else if (checkedId == R.id.rb_right) {
                PbLog.d("right");
                PbThemeManager.getInstance().setTextColor(rightButton,"c_1_5");
                PbThemeManager.getInstance().setTextColor(leftButton,"c_1_7");
                if (prefName != null && prefKey != null)
                    PbPreferenceEngine.getInstance().saveInt(prefName,prefKey,rightValue);
                if (checkedListener != null)
                    checkedListener.onCheckChangeNotify(1);
            }
        });

    }

    private void applyThemeColors(){
        PbThemeManager.getInstance().setBackgroundColor(findViewById(R.id.rlayout_zhangdie_compare),"c_4_15");
        PbThemeManager.getInstance().setBackgroundColor(findViewById(R.id.rb_rg_three_line),"c_4_14");
    }

    private void applyAttributes(Context context, AttributeSet attributes){
        // The TypedArray is recycled once all three attributes are read.
        TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.PbHqDrawerMenuItemStyle);
        if (a != null) {
            String bgColor = a.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuBgColor);
            String title = a.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuTitle);
            // Integer.MIN_VALUE marks the thumbnail attribute as absent, so the image from the
            // layout is kept.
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

    public void setPrefAttrs(String pName, String key, int left, int right, int def){
        prefName = pName;
        prefKey = key;
        leftValue = left;
        rightValue = right;
        defaultValue = def;

        // Example: left=1, right=0, def=1 and nothing saved. getInt returns 1, the left button is
        // checked, and the change listener then writes 1 back and reports 0. If the listener is
        // registered only after this call, the restore is not reported. A saved value matching
        // neither side leaves the current selection as it is.
        if (prefName != null && prefKey != null){
            int savedValue = PbPreferenceEngine.getInstance().getInt(pName,key,defaultValue);
            if (savedValue == leftValue) {
                setSelection(0);
            } else if (savedValue == rightValue) {
                setSelection(1);
            }
        }
    }

    /**
     * Indices other than 0 and 1 are ignored. Checking one button inside the group already
     * unchecks the other, so the second setChecked call does not change the outcome.
     */
    public void setSelection(int index) {
        if (index == 0) {
            leftButton.setChecked(true);
            rightButton.setChecked(false);
        } else if (index == 1) {
            rightButton.setChecked(true);
            leftButton.setChecked(false);
        }
    }

    /**
     * A null text leaves that button's current label in place.
     */
    public void setButtonText(String leftText, String rightText) {
        if (leftText != null && leftButton != null)
            leftButton.setText(leftText);
        if (rightText != null && rightButton != null)
            rightButton.setText(rightText);

    }

    public void setOnRadioButtonCheckedListener(OnRadioButtonCheckedListener listener) {
        checkedListener = listener;
    }

    @Override
    public void onThemeChanged() {
        // Skipped when no background key came from XML, so the background set by the layout is
        // kept.
        if (bgColorKey != null)
            PbThemeManager.getInstance().setBackgroundColor(this, bgColorKey);
        PbViewTools.traversalViewTheme(this);
    }

}
