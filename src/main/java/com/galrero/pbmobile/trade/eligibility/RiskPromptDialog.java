/*
 * A dialog that themes its views when it is built and holds observable title, content and agree
 * fields, which its data-bound layout receives through setupBinding. It can also render HTML in an
 * embedded web view before it is shown.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.databinding.ObservableField;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.databinding.PbEligibilityRiskPromptDialogBinding;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class RiskPromptDialog extends BaseEligibilityDialog<PbEligibilityRiskPromptDialogBinding> {

    private PbWebView webView;

    /**
     * Java runs the field initializers below after super(activity) returns and before initViews,
     * so isAgreeChecked already exists when it is reset to false. The lookups in initViews depend
     * on the dialog field being usable once the base constructor finishes.
     */
    public RiskPromptDialog(Activity activity) {
        super(activity);
        initViews();
        isAgreeChecked.set(false);
    }

    /**
     * Reset to false in the constructor, so each new dialog starts with the agreement unchecked.
     */
    public ObservableField<Boolean> isAgreeChecked = new ObservableField<>();

    public ObservableField<CharSequence> dialogContent = new ObservableField<>();
    public ObservableField<String> dialogTitle = new ObservableField<>();

    /**
     * Picks a dark or light root background from the current theme, then colors the title, body,
     * checkbox, both buttons and both dividers by theme color id. The web view is cached so
     * setH5Content can reach it later.
     */
    private void initViews() {
        View view = dialog.findViewById(R.id.pb_risk_dialog);
        if (PbThemeManager.getInstance().isBlackTheme()) {
            view.setBackgroundResource(R.drawable.pb_personal_info_verify_background_black);
        } else {
            view.setBackgroundResource(R.drawable.pb_personal_info_verify_background);
        }
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        tvTitle.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        tvContent.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        CheckBox checkBox = dialog.findViewById(R.id.cb_risk_confirm);
        checkBox.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        TextView tvCancle = dialog.findViewById(R.id.tv_cancle);
        tvCancle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        TextView tvConfirm = dialog.findViewById(R.id.tv_confirm);
        tvConfirm.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        View divider = dialog.findViewById(R.id.divider);
        divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
        View divider_v = dialog.findViewById(R.id.divider_v);
        divider_v.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));

        webView = dialog.findViewById(R.id.tv_content_h5);
    }

    /**
     * Unhides the web view and renders the string as UTF-8 HTML with no base URL. It returns this
     * so the call can be chained before showing.
     */
    public RiskPromptDialog setH5Content(String content) {
        webView.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        return this;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pb_eligibility_risk_prompt_dialog;
    }

    @Override
    public void setupBinding(PbEligibilityRiskPromptDialogBinding binding) {
        // The dialog itself is both presenter and content, so the layout reads isAgreeChecked,
        // dialogTitle and dialogContent straight from this object.
        binding.setPresenter(this);
        binding.setContent(this);
    }

    /**
     * Looks up the confirm and cancel views at call time and passes them to the base class method,
     * together with the timer value and the confirm label.
     */
    public void showWithBtnsEnbaleByTimer(int timer) {
        super.showWithBtnEnbaleByTimer(timer, (TextView) (dialog.findViewById(R.id.pb_tv_dialog_confirm)), "确认", (TextView) (dialog.findViewById(R.id.pb_tv_dialog_cancel)));
    }

}
