/*
 * The dialog is built in code, and the entered code is sent to the trade data manager. builder()
 * must run before show, dismiss or setCanceledOnTouchOutside, because they use the dialog that
 * builder() creates. The constructor's cid, owner, receiver and describe are passed unchanged to
 * Request_CheckVerifyCode.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;

/**
 * Verify-code dialog of the trade login: shows the server's description, takes the code and sends
 * it with Request_CheckVerifyCode for the account cid; the reply goes to owner/receiver.
 */
public class PbEditDialog {

    private final Context context;
    private final int cid;
    private final int owner;
    private final int receiver;
    private final String describe;
    private Dialog dialog;
    private EditText codeEdit;

    public PbEditDialog(Context context, int cid, int owner, int receiver, String describe) {
        this.context = context;
        this.cid = cid;
        this.owner = owner;
        this.receiver = receiver;
        this.describe = describe;
    }

    /**
     * The content is a white vertical panel with 16dp padding holding the title, the description,
     * the input and two equal-width buttons; the dialog is 85% of the screen width, e.g. 918 px on
     * a 1080 px screen.
     */
    public PbEditDialog builder() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText("验证码");
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xff333333);
        root.addView(title);
        TextView msg = new TextView(context);
        msg.setText(describe);
        msg.setTextColor(0xff333333);
        root.addView(msg);
        codeEdit = new EditText(context);
        codeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        codeEdit.setHint("请输入验证码");
        root.addView(codeEdit);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dialog.dismiss());
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            String code = codeEdit.getText().toString().trim();
            // An empty or all-blank code shows a toast and leaves the dialog open; nothing is
            // sent.
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            PbJYDataManager.getInstance().Request_CheckVerifyCode(cid, owner, receiver, describe, code);
            // The dialog closes as soon as the request is issued, before any reply arrives.
            dialog.dismiss();
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(root, new ViewGroup.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
        // The back key does not close the dialog; an outside-tap setting can be applied only after
        // builder, through setCanceledOnTouchOutside.
        dialog.setCancelable(false);
        return this;
    }

    public PbEditDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        // For an activity that is finishing, the call returns without showing the dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        // The null check lets this be asked before builder has run.
        return dialog != null && dialog.isShowing();
    }
}
