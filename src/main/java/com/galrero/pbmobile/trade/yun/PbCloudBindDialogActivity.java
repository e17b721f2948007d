/*
 * Shows a dialog-only screen that presents up to three alerts, each chosen by intent extras: a
 * bind confirmation, a plain error message, and an authentication error with a reconnect action.
 * Each alert's buttons pass the user's choice to PbBindAccountManager and then finish the
 * activity. While in front, the activity registers a fixed page id as the top page with
 * PbUIManager and attaches its handler to that page's listener, then detaches it in onPause. The
 * BindingProgress callbacks it hands out drive a progress dialog owned by this activity.
 */
package com.galrero.pbmobile.trade.yun;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 * 云交易绑定dialog
 */

public class PbCloudBindDialogActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_cloud_dialog_bind_activity);

        Intent intent = getIntent();
        // Each show method returns at once when its extra is missing, so an intent carrying
        // several extras builds several alerts, with the bind confirmation created first.
        showBindConfirmDialog(intent);
        showErrMsgDialog(intent);
        showAuthErrDialog(intent);

        // These are set after the dialogs are built but before onResume runs, so registration in
        // onResume always sees the page id and handler.
        mPagerId = 802340;
        mBaseHandler = msgHandler;
    }

    protected Handler mBaseHandler = null;
    protected int mPagerId;
    /**
     * Returns early on a message with no data bundle, or when preHandleMessage rejects it;
     * otherwise nothing else acts on the message.
     */
    PbHandler msgHandler = new PbHandler() {
        @Override
        public void handleMessage(Message pbmsg) {
            Bundle data = pbmsg.getData();
            if (data == null) {
                return;
            }
            if (!preHandleMessage(pbmsg)) {
                return;
            }
        }
    };

    private PbUIListener uiListener;

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this page id as the top page, then attaches mBaseHandler to that page's listener;
        // if no listener exists, no handler is attached.
        PbUIManager.getInstance().registerTop(mPagerId);
        uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uiListener != null) {
            uiListener.regHandler(mBaseHandler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Looks the listener up again instead of reusing the field, then detaches the handler so
        // messages stop arriving while the screen is paused.
        uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (uiListener != null) {
            uiListener.unRegHandler();
        }
    }

    /**
     * Does nothing when "errMsg" is null or empty. The alert cannot be cancelled, and back presses
     * are ignored, so the button is the only way to leave it; finish runs from both the button and
     * the dismiss listener.
     */
    private void showErrMsgDialog(Intent intent) {
        String errMsg = intent.getStringExtra("errMsg");
        if (TextUtils.isEmpty(errMsg)) {
            return;
        }

        PbAlertDialog errDialog = new PbAlertDialog(this);
        errDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        errDialog.builder().setMsg(errMsg)
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errDialog.dismiss();
                        finish();
                    }
                }).setCancelable(false).setTitle("提示").show();
    }

    /**
     * The reconnect button hands the app resource version to onUserConfirmRegister with a progress
     * callback that has no title, so the loading layout keeps its own default text.
     */
    private void showAuthErrDialog(Intent intent) {
        String errMsg = intent.getStringExtra("auth_errMsg");
        if (TextUtils.isEmpty(errMsg)) {
            return;
        }

        PbAlertDialog errDialog = new PbAlertDialog(this);
        errDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        errDialog.builder().setMsg(errMsg)
                .setNegativeButton("重新连接", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbBindAccountManager.getInstance()
                                .onUserConfirmRegister(PbRegisterManager.getInstance().getAppResVer(), getBindingProgress(null));
                        errDialog.dismiss();
                        finish();
                    }
                }).setCancelable(false).setTitle("提示").setMsg(errMsg).show();
    }

    /**
     * The callbacks act on this activity's progress dialog even after it has finished; the bind's
     * end closes it.
     */
    public PbBindAccountManager.BindingProgress getBindingProgress(final String message) {
        // Each callback holds a reference to this activity and calls its progress-dialog methods.
        return new PbBindAccountManager.BindingProgress() {
            @Override
            public void showProgress() {
                showProgressDialog(message);
            }

            @Override
            public void dismissProgress() {
                closeProgressDialog();
            }
        };
    }

    private Dialog progressDialog;

    /**
     * A showing dialog is closed and dropped first, so a fresh one with the new title is built. A
     * dialog that exists but is hidden is kept and shown again with its old title.
     */
    protected void showProgressDialog(String title) {
        closeProgressDialog();
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            if (!TextUtils.isEmpty(title)) {
                TextView titleTxt = (TextView) progressDialog.findViewById(R.id.loading_text);
                titleTxt.setText(title);
            }
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    protected void closeProgressDialog() {
        if (this == null) {
            return;
        }
        // The bind buttons finish the activity right after starting the request, so the dialog is
        // still closed while finishing; once destroyed, its window has gone with the activity.
        if (this.isDestroyed()) {
            return;
        }
        // Setting the field to null after dismissing makes the next showProgressDialog build a new
        // dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Requires the parcelable "current_user_info" extra. Without it, nothing is shown. The message
     * and button title fall back to built-in defaults when their extras are empty.
     */
    private void showBindConfirmDialog(Intent intent) {
        final PbBindAccountManager.BasicUserInfo userInfo = (PbBindAccountManager.BasicUserInfo) intent.getParcelableExtra("current_user_info");
        if (userInfo == null) {
            return;
        }

        final PbAlertDialog tipDialog = new PbAlertDialog(this);
        String content = intent.getStringExtra("dialog_content");
        if (TextUtils.isEmpty(content)) {
            content = "是否绑定当前的交易账号";
        }
        String confirmBtnTitle = intent.getStringExtra("positive_btn_content");
        if (TextUtils.isEmpty(confirmBtnTitle)) {
            confirmBtnTitle = "绑定";
        }
        final boolean replace = intent.getBooleanExtra("isReplace", false);
        // The bind id stays "-1" unless isReplace is true; then it comes from the "bindID" extra.
        // For example, isReplace=true with bindID "7" leads to onUserConfirmBind(true, userInfo,
        // "7", progress).
        String replaceBindId = "-1";
        if (replace) {
            replaceBindId = intent.getStringExtra("bindID");
        }
        final String finalBindID = replaceBindId;

        tipDialog.builder().setCancelable(false).setMsg(content)
                .setPositiveButton(confirmBtnTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbBindAccountManager.getInstance().onUserConfirmBind(replace, userInfo, finalBindID,
                                getBindingProgress("交易账号绑定中..."));
                        tipDialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling reports the same user info back to the manager before the
                        // screen closes.
                        PbBindAccountManager.getInstance().onUserCancel(userInfo);
                        tipDialog.dismiss();
                        finish();
                    }
                }).setCanceledOnTouchOutside(false).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so the following getIntent calls read the new extras rather
        // than the ones from onCreate.
        setIntent(intent);
        showErrMsgDialog(getIntent());
        showBindConfirmDialog(getIntent());
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }
}
