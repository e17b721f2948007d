/*
 * Gives a data-bound Dialog: the constructor inflates the subclass's layout, sets it as content
 * and hands the binding to the subclass. showWithBtnEnbaleByTimer shows the dialog with both
 * buttons locked. It then counts down once a second on the main thread until they are enabled, and
 * either button dismisses the dialog.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * A dialog whose layout is data-bound: the subclass names the layout and binds itself to it.
 */
public abstract class BaseEligibilityDialog<B extends ViewDataBinding> {
    protected Dialog dialog;
    protected B binding;
    /**
     * Bound to the main looper, so the countdown updates views on the UI thread whichever thread
     * shows the dialog.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * getLayoutRes and setupBinding run inside this constructor, before any subclass constructor,
     * so they must not rely on the subclass's own fields.
     */
    public BaseEligibilityDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        binding = DataBindingUtil.inflate(activity.getLayoutInflater(), getLayoutRes(), null, false);
        dialog.setContentView(binding.getRoot());
        setupBinding(binding);
    }

    protected abstract int getLayoutRes();

    public abstract void setupBinding(B binding);

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Shows the dialog with confirm and cancel disabled for seconds; confirm counts down
     * ("确认(5)") and both close the dialog once enabled.
     */
    public void showWithBtnEnbaleByTimer(int seconds, TextView confirm, String confirmText, TextView cancel) {
        confirm.setEnabled(false);
        cancel.setEnabled(false);
        // Listeners are set now, but taps do nothing until the countdown enables the buttons.
        confirm.setOnClickListener(v -> dismiss());
        cancel.setOnClickListener(v -> dismiss());
        dialog.show();
        countDown(seconds, confirm, confirmText, cancel);
    }

    private void countDown(int left, TextView confirm, String confirmText, TextView cancel) {
        // Zero or a negative count enables both buttons at once and restores the plain confirm
        // text.
        if (left <= 0) {
            confirm.setText(confirmText);
            confirm.setEnabled(true);
            cancel.setEnabled(true);
            return;
        }
        // For example, 3 seconds shows "确认(3)", "确认(2)", "确认(1)", then "确认" with both buttons
        // enabled after about 3 seconds.
        confirm.setText(String.format("%s(%d)", confirmText, left));
        handler.postDelayed(() -> countDown(left - 1, confirm, confirmText, cancel), 1000);
    }
}
