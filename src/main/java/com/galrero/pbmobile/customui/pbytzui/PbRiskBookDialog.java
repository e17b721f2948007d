/*
 * Builds and shows a confirmation dialog in code through a chain of calls; builder() must run
 * first because it creates every view and the Dialog that the setters and show() use. The confirm
 * button starts disabled and is enabled by a scroll listener once the end of the text is visible,
 * by setMsg when the text fits without scrolling, or by setPosBtnEnable. Pressing it runs the
 * caller's listener and then dismisses the dialog.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * Agreement dialog: title, the agreement text in a scroller and a confirm button that becomes
 * usable once the text has been scrolled to its end (or at once after setPosBtnEnable(true)).
 * The button calls its listener, then closes the dialog.
 */
public class PbRiskBookDialog {

    private final Activity activity;
    /**
     * Null until builder() runs; isShowing allows for that, while the setters and show() need
     * builder() to have run.
     */
    private Dialog dialog;
    private TextView titleView;
    private TextView msgView;
    private ScrollView scrollView;
    private Button posButton;

    public PbRiskBookDialog(Activity activity) {
        this.activity = activity;
    }

    public PbRiskBookDialog builder() {
        // 16 dp in pixels, e.g. 32 px at density 2.0.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(activity);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xff333333);
        root.addView(titleView);
        scrollView = new ScrollView(activity);
        msgView = new TextView(activity);
        msgView.setTextColor(0xff333333);
        scrollView.addView(msgView);
        // The scroller's height is fixed at half the screen height, e.g. 960 px on a 1920 px
        // screen, so long text scrolls inside it while the button stays in view.
        int maxHeight = activity.getResources().getDisplayMetrics().heightPixels / 2;
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
        posButton = new Button(activity);
        posButton.setText("确认");
        // Stays disabled until the reader reaches the end of the text or setMsg finds that the
        // text fits.
        posButton.setEnabled(false);
        root.addView(posButton);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            View child = scrollView.getChildAt(0);
            // The end counts as reached when scroll offset plus visible height covers the text's
            // height, e.g. 700 + 960 >= 1660; this listener only ever enables the button, never
            // disables it.
            if (child != null && scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight()) {
                posButton.setEnabled(true);
            }
        });
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(root, new ViewGroup.LayoutParams(
                (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public PbRiskBookDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public PbRiskBookDialog setMsg(String msg) {
        msgView.setText(msg);
        // a text that fits without scrolling can be confirmed at once
        msgView.post(() -> {
            // The post defers this comparison until after layout; run at once, both heights could
            // still be 0 and would compare as fitting.
            if (msgView.getHeight() <= scrollView.getHeight()) {
                posButton.setEnabled(true);
            }
        });
        return this;
    }

    public PbRiskBookDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public PbRiskBookDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public PbRiskBookDialog setPositiveButton(String text, final View.OnClickListener listener) {
        posButton.setText(text);
        // A null listener still closes the dialog, and because the listener runs before dismiss it
        // can still read the dialog's views.
        posButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return this;
    }

    public void setPosBtnEnable(boolean enable) {
        posButton.setEnabled(enable);
    }

    public void show() {
        // Showing is skipped while the activity is finishing, since a dialog cannot be attached to
        // a window that is going away.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
