/*
 * Builds and refreshes the main page of the trade phone management screen, the page that shows the
 * stored number masked and offers modify and log-off actions. The layout is inflated once on the
 * first getView call and cached in rootView. Later calls only re-run updateView. updateView reads
 * the saved number from preferences and passes it through PbGlobalData.dealPhoneNumber before
 * masking it. Both buttons hand control back to the hosting PbTradePhoneManageActivity through its
 * switchView method. Inflation, dialogs and toasts all use whichever activity PbActivityStack
 * reports as current.
 */
package com.galrero.pbmobile.trade.tradephonemanage;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbTradePhoneMainWrapper {

    /**
     * Body text of the log-off confirmation dialog. lawText below is written into the law TextView
     * once, when the layout is inflated.
     */
    private String logoffMessage = "该手机号码仅用于交易行为交易终端信息记录使用。注销交易关联手机号码后,若您当前有交易登录的账号会强制交易登录退出。下次交易登录前仍需校验关联一个手机号码后才能交易登录，法律依据详见温馨提示。";

    private String lawText = "温馨提示:\n1、根据中国证监会发布的《关于加强证券期货经营机构客户交易终端信息等客户信息管理的规定》[2013]30号，第四条要求证券期货经营机构应当按照技术规范确定的交易终端设备的类型，采集相应的客户交易终端信息。" +
            "客户交易终端信息是客户委托记录、交易记录的重要组成部分，包括但不限于以下内容:电话号码、互联网通讯协议地址(IP地址)、媒介访问控制地址(MAC地址)以及其他能识别客户交易终端的特征代码。" +
            "2、根据《证券公司网上证券信息系统技术指引》第四十四条要求，网上证券敏感数据信息系统服务端应当产生、记录并集中存储必要的日志信息，满足信息技术审计、监管部门现场检查及司法机构调查取证的要求。" +
            "日志信息包括但不限于:网上证券应用软件信息，及服务请求方的身份信息。在可行的技术条件下，服务请求方的身份信息包括但不限于:登录终端的IP地址、计算机终端信息(如MAC地址、硬盘序列号、CPU序列号等)、" +
            "手机号码、移动终端信息(如手机IMEI码、平板电脑序列号等)等。";
    private View rootView;
    private TextView logoffButton;
    private TextView modifyButton;
    private TextView phoneNumText;
    private View noNumView;
    private View contentView;

    /**
     * Returns the cached root on repeat calls, refreshing it first. The first call builds the view
     * but does not call updateView, so the caller must do that, as switchView in the activity
     * does.
     */
    public View getView() {
        if (rootView != null) {
            updateView();
            return rootView;
        }
        // Inflated with a null parent so the activity's FrameLayout can attach it later with
        // addView.
        rootView = View.inflate(PbActivityStack.getInstance().currentActivity(), R.layout.pb_phone_main_layout, null);
        rootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        phoneNumText = rootView.findViewById(R.id.pb_trade_phone_num);
        logoffButton = rootView.findViewById(R.id.pb_trade_phone_btn_logoff);
        // Clicking log-off opens a confirmation dialog that cannot be dismissed by touching
        // outside it. Its negative button leads to the log-off page, but only when the host is
        // PbTradePhoneManageActivity. Its positive button sends VIEW_TYPE_FINISH, which closes the
        // activity.
        logoffButton.setOnClickListener(v -> {

            // 弹框注销提示
            Activity currentActivity = PbActivityStack.getInstance().currentActivity();
            PbAlertDialog pbAlertDialog = new PbAlertDialog(currentActivity);
            pbAlertDialog.builder()
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("确定注销", l -> {
                        // 注销
                        if(currentActivity instanceof PbTradePhoneManageActivity){
                            ((PbTradePhoneManageActivity) currentActivity).switchView(PbTradePhoneManageActivity.VIEW_TYPE_LOGOFF);
                        }
                    })
                    .setNegButtonTextColor(PbThemeManager.getInstance().getColorById("c_1_6"))
                    .setPositiveButton("暂不注销", l -> {
                        // 关闭
                        ((PbTradePhoneManageActivity) currentActivity).switchView(PbTradePhoneManageActivity.VIEW_TYPE_FINISH);
                    })
                    .setPosButonTextColor(currentActivity.getResources().getColor(R.color.pb_color1))
                    .setContentGravity(Gravity.LEFT)
                    .setMsg(logoffMessage)
                    .show();
        });

        modifyButton = rootView.findViewById(R.id.pb_trade_phone_btn_modify);
        // Moves to the modify flow, again only when the current activity is
        // PbTradePhoneManageActivity.
        modifyButton.setOnClickListener(v -> {
            // 修改手机号码
            Activity currentActivity = PbActivityStack.getInstance().currentActivity();
            if(currentActivity instanceof PbTradePhoneManageActivity){
                ((PbTradePhoneManageActivity) currentActivity).switchView(PbTradePhoneManageActivity.VIEW_TYPE_MODIFY);
            }
        });

        noNumView = rootView.findViewById(R.id.pb_trade_phone_no_num);

        TextView lawView = rootView.findViewById(R.id.pb_trade_phone_law);
        contentView = rootView.findViewById(R.id.flayout_content_main);

        lawView.setText(lawText);
        return rootView;
    }

    /**
     * Depends on getView having run, because noNumView, contentView and phoneNumText are assigned
     * there. An empty result shows the no-number view. Any other result, including an unmasked
     * number of the wrong length, is shown in the content view.
     */
    public void updateView() {
        // 获取手机号码
        String maskedPhoneNum = getMaskedPhoneNum();
        if (TextUtils.isEmpty(maskedPhoneNum)) {
            noNumView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            noNumView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            phoneNumText.setText(maskedPhoneNum);
        }

    }

    /**
     * Returns an empty string when nothing is stored. A stored value that is not 11 characters is
     * returned unmasked, after a toast. An 11-character value is masked.
     */
    private String getMaskedPhoneNum() {
        String phoneNum = PbPreferenceEngine.getInstance().getString("tradeLoginConfig",
                "SmsVerifyPhoneNum", "");

        if (!TextUtils.isEmpty(phoneNum)) {
            phoneNum = PbGlobalData.getInstance().dealPhoneNumber(phoneNum,
                                                                    "tradeLoginConfig",
                                                                    "SmsVerifyPhoneNum");
        }
        // The length check runs on the value after dealPhoneNumber has processed it, not on the
        // raw stored string.
        boolean isPhoneNum = (phoneNum.length() == 11);

        if (!isPhoneNum) {
            if (phoneNum.length() > 0) {
                showToast("原先存储的手机号码不是11位!");
                return phoneNum;
            }
            return "";
        }

        // Keeps the first three and last four characters, for example "13812345678" becomes "138"
        // + "****" + "5678" = "138****5678".
        return phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
    }
    private void showToast(String message){
        Activity currentActivity = PbActivityStack.getInstance().currentActivity();
        Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
    }

}
