/*
 * Compound view with a privacy-consent checkbox and policy link text that enables or disables a
 * set of caller-supplied views according to the checkbox. setPrivacyPoliciesCheckbox must be
 * called before use: it supplies the views, handler and callback and starts the box unchecked. In
 * guide mode ticking also opens the policy dialog, whose confirm or guide-mode result sets the box
 * and is forwarded to the caller's callback.
 */
package com.galrero.pbmobile.startup;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbPrivacyPoliciesCheckbox extends FrameLayout {
    public PbPrivacyPoliciesCheckbox(Context context) {
        super(context);
    }

    /**
     * Only this constructor stores the context and inflates the content; the other two do neither.
     */
    public PbPrivacyPoliciesCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PbPrivacyPoliciesCheckbox(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    /**
     * Controls that are enabled only while consent is given.
     */
    View[] views;
    private PbPrivacyPoliciesUtils policiesUtils;

    PbHandler handler;
    private CheckBox checkBox;
    private TextView policyText;
    private TextView phoneVerifyHint;

    private void initViews() {
        View contentView = View.inflate(context, R.layout.pb_linear_privacy_btn, null);
        this.addView(contentView);
        checkBox = contentView.findViewById(R.id.cb_confirm_risk);
        phoneVerifyHint = contentView.findViewById(R.id.tv_privacy_hint);
        policyText = contentView.findViewById(R.id.pb_tv_privacy_policy);
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setHintTextColor(getResources().getColor(android.R.color.transparent));
    }

    PbPrivacyPoliciesDialog.PbPrivacyDialogInter callback;

    /**
     * Needs the inflated views from initViews; the handler is passed on to the dialog.
     */
    public void setPrivacyPoliciesCheckbox(PbHandler handler,PbPrivacyPoliciesDialog.PbPrivacyDialogInter callBack,boolean tempGuideMode, View... views) {
        this.handler = handler;
        this.views = views;
        this.callback = callBack;
        policiesUtils = new PbPrivacyPoliciesUtils();
        setupCheckbox(context,tempGuideMode);
    }

    private Context context;


    public void setShowPhoneVerifyHint(){
        phoneVerifyHint.setVisibility(VISIBLE);
    }

    private void setupCheckbox(Context context,boolean tempGuideMode) {
        this.setVisibility(VISIBLE);
        checkBox.setChecked(false);
        // Starts unchecked, so the supplied views begin disabled.
        setEnable(false);

        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) ->{
            // In guide mode ticking opens the dialog and enables the views at once; unticking in
            // guide mode records the local policy version.
            if (isChecked) {
                    if (tempGuideMode) showPrivacyDialog(context);
                    setEnable(true);

            } else {
                if (tempGuideMode) {
                    policiesUtils.setLocalPrivacyPolicyVersion();
                }
                setEnable(false);
            }
        };
        checkBox.setOnCheckedChangeListener(listener);

        policyText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

        // Tapping the policy link in the text opens the same dialog.
        policyText.setText(policiesUtils.getTradeLoginPrivacyBtnName(view -> {
            showPrivacyDialog(context);

        }));
    }

    private PbPrivacyPoliciesDialog dialog;
    private void showPrivacyDialog(Context context) {
        // Allows one dialog at a time; both dialog callbacks clear it.
        if (dialog!=null){
            return;
        }
        dialog = new PbPrivacyPoliciesDialog(context, handler, new PbPrivacyPoliciesDialog.PbPrivacyDialogInter() {
            @Override
            public void onConfirm() {
                setEnable(true);
                // If the box was unticked this fires the listener, whose showPrivacyDialog returns
                // early because dialog is cleared only afterwards.
                checkBox.setChecked(true);
                callback.onConfirm();
                dialog = null;
            }

            @Override
            public void onGuideMode() {
                // Unticking fires the listener, which in guide mode records the local policy
                // version.
                checkBox.setChecked(false);
                setEnable(false);
                callback.onGuideMode();
                dialog = null;
            }

        });

        dialog.show();
    }

    /**
     * Iterates the views from setPrivacyPoliciesCheckbox, so that call must come first.
     */
    private void setEnable(boolean enable) {
        for (View view : views)
            view.setEnabled(enable);
    }


    /**
     * Fires the same change listener as a user tap.
     */
    public void setChecked(boolean isChecked){
        checkBox.setChecked(isChecked);
    }
}
