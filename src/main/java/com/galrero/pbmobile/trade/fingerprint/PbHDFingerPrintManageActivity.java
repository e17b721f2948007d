/*
 * A screen for viewing and switching fingerprint login for the current trade account. It shows the
 * account, a label for its login type and whether a fingerprint is bound, and resetResourceConfig
 * rebuilds that state on every resume and after unbinding. The main button's label also acts as
 * its mode: with the open label it starts fingerprint authentication, and with the close label it
 * asks for confirmation and unbinds. Before opening, the user must check the agreement box, and
 * checking it shows the fingerprint protocol. A handler message with functionNO 104001 and
 * authReply 2 opens the password verification screen.
 */
package com.galrero.pbmobile.trade.fingerprint;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.NolineClickSpan;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.pbytzui.PbRiskBookDialog;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbHDFingerPrintManageActivity extends PbBaseActivity {

    public static final String BTN_CLOSE = "关闭指纹登录";
    public static final String BTN_OPEN = "开启指纹登录";

    /**
     * Null messages and bundles are ignored. A missing functionNO reads as 0, so unrelated
     * messages fall through.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            int functionID = bundle.getInt("functionNO");
            if (functionID == 104001) {
                int authReply = bundle.getInt("authReply");
                // Reply 2 opens password verification without finishing this screen, so onResume
                // refreshes its state on return.
                if (authReply == 2) {
                    startActivity(new Intent(PbHDFingerPrintManageActivity.this
                            , PbFingerprintPasswordVerityActivity.class));
                }
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_fingerprint_password_verify_activity_huidian);

        // Any device check result other than 1 shows a toast and asks the activity to finish.
        int fingerprint = PbFingerPrintManager.getInstance().canFingerprintAuthentication();
        if (1 != fingerprint) {
            Toast.makeText(this, "您的设备没有录入指纹信息或是不支持指纹识别功能,请设置好后再使用该功能。", Toast.LENGTH_LONG).show();
            finish();
        }

        mPagerId = 802314;

        // Views must be looked up first, because registerJYBroadCastPlaceholder colors
        // accountText, statusText and loginTypeText.
        registerNetworkChangeReceiver();
        registerJYBroadCastPlaceholder();

        mBaseHandler = handler;
        PbFingerPrintManager.getInstance().setUIHandler(handler, this);
    }

    private void resetResourceConfig() {
        // With no current user, the labels keep whatever they showed before.
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (null == user) {
            return;
        }
        accountText.setText(user.getAccount());
        loginTypeText.setText(isTopActivity(user.getLoginType()));

        // When a fingerprint is bound, the status turns green, the button shows the close label
        // and stays enabled, and the checkbox and hint are hidden. When none is bound, the button
        // shows the open label, the checkbox and hint appear, and the button is enabled only while
        // the box is checked, so a check made earlier survives a resume.
        if (PbUiFingerPrintController.getInstance().hasAlreadyBindFingerPrint()) {
            statusText.setText("已启用");
            statusText.setTextColor(Color.GREEN);
            fingerprintButton.setText(BTN_CLOSE);

            fingerprintCheck.setVisibility(View.GONE);
            updateButtonState(true);
            hintText.setVisibility(View.GONE);

        } else {
            statusText.setText("未开启");
            int color = PbThemeManager.getInstance().getColorById("c_1_6");
            statusText.setTextColor(color);
            fingerprintButton.setText(BTN_OPEN);

            fingerprintCheck.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);

            if (!fingerprintCheck.isChecked()) {
                fingerprintCheck.setChecked(false);
                updateButtonState(false);
            } else {
                updateButtonState(true);
            }
        }

    }

    private TextView accountText;
    private TextView loginTypeText;
    private TextView statusText;
    private TextView hintText;
    private Button fingerprintButton;
    private CheckBox fingerprintCheck;

    /**
     * Looks up the value views and wires the listeners. The checkbox listener is set before
     * fingerprintButton is assigned, and updateButtonState tolerates a null button.
     */
    private void registerNetworkChangeReceiver() {
        accountText = findViewByIdAutoCast(R.id.pb_fingerprint_jyzh_content);
        loginTypeText = findViewByIdAutoCast(R.id.pb_fingerprint_dllb_content);
        statusText = findViewByIdAutoCast(R.id.pb_fingerprint_dlzt_content);

        fingerprintCheck = findViewById(R.id.pb_fingerprint_check);
        // Fires for user and programmatic changes alike. The protocol dialog's confirm calls
        // setChecked(true) on a box that is already checked, which CompoundButton ignores, so the
        // dialog does not reopen.
        fingerprintCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateButtonState(isChecked);
            if (isChecked) {
                unregisterLimitReceiver();
            }
        });

        hintText = findViewById(R.id.pb_fingerprint_hint);
        // LinkMovementMethod is required for the clickable span in the hint to receive taps.
        hintText.setText(registerLimitReceiver());
        hintText.setMovementMethod(LinkMovementMethod.getInstance());

        fingerprintButton = findViewById(R.id.pb_fingerprint_btn);
        fingerprintButton.setOnClickListener(v -> {
            // The label set by resetResourceConfig is the mode, so changing the text of BTN_OPEN
            // or BTN_CLOSE changes both what is displayed and how clicks are dispatched.
            CharSequence text = fingerprintButton.getText();
            if (BTN_OPEN.equals(text)) {
                PbFingerPrintManager.getInstance()
                        .startFingerprintAuthentication(String.format("“%s”的触控ID", getString(R.string.IDS_APP_NAME)), "输入当前手机已有指纹", PbHDFingerPrintManageActivity.this);
            } else if (BTN_CLOSE.equals(text)) {
                registerHQBroadCast();
            }
        });
    }

    /**
     * Enables and recolors together, so a disabled button cannot be clicked at all rather than
     * only looking inactive.
     */
    private void updateButtonState(boolean selected) {
        if (fingerprintButton == null) {
            return;
        }
        if (selected) {
            fingerprintButton.setEnabled(true);
            fingerprintButton.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_28_1"));
        } else {
            fingerprintButton.setEnabled(false);
            fingerprintButton.setBackgroundColor(getResources().getColor(R.color.pb_color17));
        }
    }

    /**
     * On OK, the current account's fingerprint is unbound and resetResourceConfig switches the
     * screen back to the open state. Cancel does nothing.
     */
    private void registerHQBroadCast() {
        PbAlertDialog pbAlertDialog = new PbAlertDialog(PbHDFingerPrintManageActivity.this).builder()
                .setTitle("提示")
                .setMsg("将要关闭指纹快捷登陆")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", v -> {
                    PbUiFingerPrintController.getInstance().unBindCurrentAccountFingerPrint();
                    resetResourceConfig();
                    Toast.makeText(PbHDFingerPrintManageActivity.this, "关闭成功", Toast.LENGTH_SHORT).show();
                }).setNegativeButton("取消", v -> {

                });

        pbAlertDialog.show();
    }

    /**
     * The text has 10 characters. Span 0 to 2 colors the first two (同意), and span 2 to 10 makes
     * the remaining eight, 《指纹登录协议》, clickable. Editing the text means moving these offsets.
     */
    private CharSequence registerLimitReceiver() {
        SpannableStringBuilder builder = new SpannableStringBuilder("同意《指纹登录协议》");
        int color = PbThemeManager.getInstance().getColorById("c_1_6");
        builder.setSpan(new ForegroundColorSpan(color), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new NolineClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Both branches end in the protocol: when the box is unchecked, checking it
                // triggers the protocol through the checkbox listener.
                if (fingerprintCheck.isChecked()) {
                    unregisterLimitReceiver();
                } else {
                    fingerprintCheck.setChecked(true);
                }
            }
        }, 2, 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Type 0 with a non-empty URL opens it in a web activity, and type 0 without a URL or type 1
     * shows the local text dialog. Other types and a missing config show nothing, and this method
     * never changes the checkbox.
     */
    private void unregisterLimitReceiver() {
        PbIniFile gateIni = PbGlobalData.getInstance().getTradeCfgIni();
        if (null == gateIni) {
            return;
        }

        /** 登录使用指纹协议类型 1：内部协议 0：外部网页 */
        int type = gateIni.ReadInt("login", "BiomAuthProtocolType", 1);
        if (0 == type) {
            String url = gateIni.ReadString("login", "TouchIDProtocolUrl", "");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(this, PbWebViewWithNativeTitleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                unregisterNetworkChangeReceiver();
            }
        } else if (1 == type) {
            unregisterNetworkChangeReceiver();
        }
    }

    /**
     * Shows the protocol in a dialog that only its confirm button can close. The protocol file is
     * read again on every call.
     */
    private void unregisterNetworkChangeReceiver() {

        PbRiskBookDialog pbAlertDialog = new PbRiskBookDialog(this)
                .builder()
                .setTitle("指纹登录协议")
                .setMsg(unregisterHQBroadCast())
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", v -> {
                    fingerprintCheck.setChecked(true);
                });
        pbAlertDialog.show();
    }

    private String unregisterHQBroadCast() {
        return new PbFileService(this).readFileWithPath(PbGlobalData.getInstance()
                .getPbresConfPathWithFileName("PbTradeOpenBiomAuthProtocol.txt")).replaceAll("@", "指纹");
    }

    /**
     * Compares strings to choose a label: for example "6" gives 股票期权交易, while "8" and any
     * unmatched code give the default 期货交易.
     */
    private String isTopActivity(String type) {
        String login = "期货交易";
        if (type.equals("8")) {
            login = "期货交易";
        } else if (type.equals("6")) {
            login = "股票期权交易";
        } else if (type.equalsIgnoreCase("0")) {
            login = "普通沪深交易";
        } else if (type.equalsIgnoreCase("5")) {
            login = "融资融券交易(信用交易)";
        } else if (type.equalsIgnoreCase("7")) {
            login = "黄金交易";
        } else if (type.equalsIgnoreCase("10")) {
            login = "现货交易";
        } else if (type.equalsIgnoreCase("9")) {
            login = "外盘交易";
        }
        return login;
    }

    /**
     * Colors the field labels and value views, sets the page and head backgrounds, and gives the
     * title white text.
     */
    private void registerJYBroadCastPlaceholder() {

        TextView jyzh = findViewByIdAutoCast(R.id.pb_fingerprint_jyzh);
        TextView dllb = findViewByIdAutoCast(R.id.pb_fingerprint_dllb);
        TextView dlzh = findViewByIdAutoCast(R.id.pb_fingerprint_dlzt);
        PbThemeManager.getInstance().setTextViewsColor("c_1_6", jyzh
                , accountText, dllb, statusText, dlzh, loginTypeText);

        findViewById(R.id.llayout_my_fingerprint_verify)
                .setBackgroundColor(getColor("c_4_1"));

        findViewById(R.id.public_head)
                .setBackgroundColor(getColor("c_2_1"));

        TextView title = findViewById(R.id.pb_option_combine_activity_title);
        title.setTextColor(Color.WHITE);
        title.setText("指纹登录");
    }

    /**
     * Rebuilds the account and binding state each time the screen returns to the foreground,
     * including after the password verification screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        resetResourceConfig();
    }
}
