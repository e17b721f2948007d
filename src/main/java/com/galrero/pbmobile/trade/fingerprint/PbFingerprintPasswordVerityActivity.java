/*
 * Builds a plain vertical form in code that shows the current trade account, a numeric password
 * field and a confirm button. A tap compares the typed text with the logged-in user's stored
 * password. On a match it sets the bound flag through the fingerprint controller singleton,
 * reports it and closes the page, so later checks for that account see it as bound.
 */
package com.galrero.pbmobile.trade.fingerprint;

import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

/**
 * After the fingerprint was read: the trade password of the logged-in account confirms the
 * binding, which turns fingerprint login on for that account.
 */
public class PbFingerprintPasswordVerityActivity extends PbBaseActivity {
    private EditText passwordEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the base class's own onCreate runs before this page id is
        // assigned.
        mPagerId = 802316;
        // 16dp in pixels, e.g. 32 px at density 2.0, used on all four sides.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        TextView accountView = new TextView(this);
        // With nobody logged in the page still opens and shows --; verify refuses later.
        accountView.setText("交易账号：" + (user == null ? "--" : user.getAccount()));
        layout.addView(accountView);
        passwordEdit = new EditText(this);
        passwordEdit.setHint("请输入交易密码");
        // Digits only, with the input masked.
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        layout.addView(passwordEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button confirm = new Button(this);
        confirm.setText("确认开启指纹登录");
        confirm.setOnClickListener(v -> verify());
        layout.addView(confirm);
        setContentView(layout);
    }

    private void verify() {
        // Read again on tap, since the account may have logged out or changed while the page was
        // open.
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            Toast.makeText(this, "请先登录交易账号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Exact string match with no trimming, so a trailing space fails.
        if (!passwordEdit.getText().toString().equals(user.getPassword())) {
            Toast.makeText(this, "交易密码错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The controller reads the current user again itself and keys the flag by that user's
        // login type and account.
        PbUiFingerPrintController.getInstance().bindCurrentAccountFingerPrint();
        Toast.makeText(this, "指纹登录已开启", Toast.LENGTH_SHORT).show();
        finish();
    }
}
