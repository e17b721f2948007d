/*
 * Wraps a dialog reporting an option self-deal. The constructor builds the layout, applies theme
 * colours and wires the close button. showWithData fills the code, price and quantity from a
 * SelfDealBean, plus the static total, and then shows it. The dialog and its text views are
 * created once, so one instance can be shown again with new data.
 */
package com.galrero.pbmobile.customui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbOptionSelfDealManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * (期权自成交弹窗)
 */
public class PbOptionSelfDealDialog {

    private Dialog dialog;

    private TextView nameText;
    private TextView priceText;
    private TextView numText;
    private TextView totalNumText;

    private PbOptionSelfDealManager.SelfDealBean selfDealBean;

    public PbOptionSelfDealDialog(Context context) {
        initDialog(context);
    }

    public void showWithData(PbOptionSelfDealManager.SelfDealBean selfDealBean) {
        this.selfDealBean = selfDealBean;
        nameText.setText(selfDealBean.hqCode);
        priceText.setText(selfDealBean.cjPrice);
        numText.setText(selfDealBean.num);
        // TOTALNUM is static on SelfDealBean, so this total does not come from the bean passed in.
        totalNumText.setText(String.valueOf(PbOptionSelfDealManager.SelfDealBean.TOTALNUM));
        dialog.show();
    }

    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.pb_zichengjiao_dialog_back);
        // Back presses and outside taps cannot close it; the button listener below is the only
        // dismiss path here.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);

        nameText = (TextView) dialog.findViewById(R.id.pb_self_deal_name);
        priceText = (TextView) dialog.findViewById(R.id.pb_self_deal_price);
        numText = (TextView) dialog.findViewById(R.id.pb_self_deal_num);
        totalNumText = (TextView) dialog.findViewById(R.id.pb_self_deal_total_num);

        Button button = (Button) dialog.findViewById(R.id.pb_xqzp_dialog_list_btn);

        button.setOnClickListener(view -> dialog.dismiss());

        applyTheme(dialog);
    }

    /**
     * Theme colours are applied once, from initDialog.
     */
    private void applyTheme(Dialog dialog) {
        PbThemeManager.getInstance().setBackgroundColor((View) dialog.findViewById(R.id.pb_xqzp_dia_back), "c_7_1");
        PbThemeManager.getInstance().setTextColor((TextView) dialog.findViewById(R.id.tv), "c_1_6");
        PbThemeManager.getInstance().setTextColor((TextView) dialog.findViewById(R.id.pb_xqzp_dialog_list_btn), "c_1_1");
        PbThemeManager.getInstance().setBackgroundColor(dialog.findViewById(R.id.pb_xqzp_dialog_list_btn), "c_4_2");
    }
}
