/*
 * Shows a notice from its intent extras in a modal dialog whose only button closes the page.
 */
package com.galrero.pbmobile.ytz.pbytzui.pbdialogmanagement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.customui.PbAlertDialog;

/** Page 808000: shows a cloud notice (extras msgTitle, msgContent) and closes with it. */
public class PbYTZDialogManagementActivity extends PbBaseActivity {
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // Set after super.onPreCreated, so the id written here is the one that stays.
        mPagerId = 808000;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Built in onPostCreate, once the page is set up; a missing title falls back to a fixed
        // label and missing content to empty text.
        String title = getIntent().getStringExtra("msgTitle");
        String content = getIntent().getStringExtra("msgContent");
        // Neither cancelable nor dismissed by an outside touch, so the button is the only way out
        // and the page always finishes through it.
        new PbAlertDialog(this).builder().setTitle(TextUtils.isEmpty(title) ? "通知" : title)
                .setMsg(content == null ? "" : content).setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show();
    }
}
