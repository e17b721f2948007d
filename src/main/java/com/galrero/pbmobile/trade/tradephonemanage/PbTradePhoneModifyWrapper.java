/*
 * A three-step page that builds its own views in code and reuses one hint, one edit box and one
 * button for every step. setViewType chooses the step shown and refreshes the texts from the saved
 * number. The button routes to onAction, which validates input, moves STEP_0 to STEP_1, or writes
 * the preference and hands control back to the hosting activity. newPhone carries the entered
 * number from STEP_0 to STEP_1 and is cleared when the flow finishes.
 */
package com.galrero.pbmobile.trade.tradephonemanage;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;

import net.minidev.json.JSONObject;

/**
 * Modify (STEP_0 enter the new number, STEP_1 confirm it) or log off (STEP_2) the phone number
 * linked to trade login (pref tradeLoginConfig/SmsVerifyPhoneNum), then back to the main page.
 */
public class PbTradePhoneModifyWrapper {
    public enum PAGE_TYPE {STEP_0, STEP_1, STEP_2}

    private static final String PREF_FILE = "tradeLoginConfig";
    private static final String PREF_KEY = "SmsVerifyPhoneNum";

    /**
     * Created on the first getView and reused by every later step.
     */
    private View rootView;
    private TextView hintView;
    private EditText phoneEdit;
    private Button actionButton;
    private PAGE_TYPE pageType = PAGE_TYPE.STEP_0;
    /**
     * Set only by a valid STEP_0 entry and read by STEP_1.
     */
    private String newPhone;

    public PbTradePhoneModifyWrapper() {
    }

    public View getView() {
        // Views are built in the activity on top of the stack. 16 is in density-independent
        // pixels, so at density 2 the padding is 32 px.
        if (rootView == null) {
            Activity activity = PbActivityStack.getInstance().currentActivity();
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            hintView = new TextView(activity);
            layout.addView(hintView);
            phoneEdit = new EditText(activity);
            phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneEdit.setHint("请输入新手机号");
            layout.addView(phoneEdit);
            actionButton = new Button(activity);
            actionButton.setOnClickListener(v -> onAction());
            layout.addView(actionButton);
            rootView = layout;
        }
        return rootView;
    }

    public void setViewType(PAGE_TYPE type) {
        pageType = type;
        // Makes sure the views exist before they are written below.
        getView();
        // Read fresh on each call, so STEP_0 and STEP_2 always show the stored number.
        String current = PbPreferenceEngine.getInstance().getString(PREF_FILE, PREF_KEY, "");
        switch (type) {
            case STEP_0:
                hintView.setText(TextUtils.isEmpty(current) ? "当前未关联手机号" : "当前关联手机号：" + mask(current));
                phoneEdit.setText("");
                phoneEdit.setVisibility(View.VISIBLE);
                actionButton.setText("下一步");
                break;
            case STEP_1:
                // STEP_1 shows newPhone as entered, unmasked.
                hintView.setText("新关联手机号：" + newPhone);
                phoneEdit.setVisibility(View.GONE);
                actionButton.setText("确认修改");
                break;
            case STEP_2:
            default:
                hintView.setText(TextUtils.isEmpty(current) ? "当前未关联手机号" : "注销关联手机号：" + mask(current));
                phoneEdit.setVisibility(View.GONE);
                actionButton.setText("确认注销");
                // With no saved number there is nothing to log off, so the button is disabled.
                actionButton.setEnabled(!TextUtils.isEmpty(current));
                break;
        }
        // The button is shared, so steps other than STEP_2 re-enable it after a STEP_2 may have
        // disabled it.
        if (type != PAGE_TYPE.STEP_2) {
            actionButton.setEnabled(true);
        }
    }

    /**
     * An 11-character number keeps its first 3 and last 4 characters around "****"; any other
     * length is shown unchanged.
     */
    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private void onAction() {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (pageType == PAGE_TYPE.STEP_0) {
            String phone = phoneEdit.getText().toString().trim();
            // After trimming, accepts exactly 11 digits starting with 1; anything else shows a
            // toast and stays on STEP_0.
            if (!phone.matches("1\\d{10}")) {
                Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            newPhone = phone;
            setViewType(PAGE_TYPE.STEP_1);
        } else if (pageType == PAGE_TYPE.STEP_1) {
            // Confirmation writes the number kept from STEP_0 straight to the preference.
            PbPreferenceEngine.getInstance().saveString(PREF_FILE, PREF_KEY, newPhone);
            finish(activity, "修改成功");
        } else {
            // Logging off stores an empty string, which setViewType then reads as no linked
            // number.
            PbPreferenceEngine.getInstance().saveString(PREF_FILE, PREF_KEY, "");
            finish(activity, "注销成功");
        }
    }

    private void finish(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        newPhone = null;
        // Only a PbTradePhoneManageActivity is switched back to its main view; pageType stays as
        // is until onViewHidden resets it.
        if (activity instanceof PbTradePhoneManageActivity) {
            ((PbTradePhoneManageActivity) activity).switchView(PbTradePhoneManageActivity.VIEW_TYPE_MAIN);
        }
    }

    /** Trade replies of the page: a failure's message (field 2) is shown. */
    public void onDataAllReturn(int serviceId, int requestNo, int errorNo, long requestId, int index, JSONObject json) {
        // Only negative error numbers with a non-empty message are shown; successful replies are
        // ignored.
        if (errorNo < 0 && json != null && !TextUtils.isEmpty(json.getAsString("2"))) {
            Toast.makeText(PbActivityStack.getInstance().currentActivity(), json.getAsString("2"), Toast.LENGTH_SHORT).show();
        }
    }

    /** Leaving the page drops an unconfirmed new number. */
    public void onViewHidden() {
        newPhone = null;
        pageType = PAGE_TYPE.STEP_0;
    }
}
