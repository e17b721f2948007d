/*
 * A screen where the user accepts the fingerprint login protocol and then starts fingerprint
 * authentication. Tapping the checkbox or either protocol text shows the protocol, either as a web
 * page or as a local text dialog depending on the trade config, and marks the agreement confirmed.
 * The open button acts only while the box is checked: it asks the fingerprint manager to
 * authenticate, or explains why the device cannot. A handler message with authReply 2 moves on to
 * the password verification screen and closes this one. The confirmed flag mirrors the checkbox
 * and decides the button color.
 */
package com.galrero.pbmobile.trade.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.pbytzui.PbRiskBookDialog;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbFingerPrintOpenupActivity extends PbBaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    View
    layoutContent;

    View
    headDivider;

    TextView
    headLeftText,
    headTitle,
    textMiddle,
    tvReadFileWord,
    tvReadFileWord2;
    Button
    btnOpenup;

    CheckBox
    cbLoginConfirm;


    private PbRiskBookDialog riskDialog;
    private String protocolText;

    /**
     * The handler field is already set here because field initializers run at construction, before
     * this callback. Views must be looked up before they are themed and before the checkbox is
     * read for the initial button color.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_fingerprint_openup_activity);

        mBaseHandler = handler;
        mPagerId = 802315;

        resetResourceConfig();
        registerNetworkChangeReceiver();

        setBtnColor(cbLoginConfirm.isChecked());
    }

    /**
     * Binds the views, labels the head, and routes clicks and check changes to this activity.
     */
    private void resetResourceConfig() {
        layoutContent = findViewById(R.id.llayout_my_fingerprint_openup);

        headDivider = findViewById(R.id.ind_fingerprint_openup_head);

        headLeftText = (TextView) findViewById(R.id.tv_public_head_left);
        headLeftText.setText(R.string.cacel);
        headLeftText.setVisibility(View.VISIBLE);
        headLeftText.setOnClickListener(this);

        headTitle = (TextView) findViewById(R.id.tv_public_head_middle_name);
        headTitle.setText("开通指纹识别");
        headTitle.setVisibility(View.VISIBLE);

        textMiddle = (TextView) findViewById(R.id.text_middle);
        btnOpenup = (Button) findViewById(R.id.btn_fingerprint_openup);
        btnOpenup.setOnClickListener(this);

        cbLoginConfirm = (CheckBox) findViewById(R.id.cb_fingerprint_login_confirm);

        cbLoginConfirm.setOnCheckedChangeListener(this);
        tvReadFileWord = (TextView) findViewById(R.id.tv_read_file_word);
        tvReadFileWord2 = (TextView) findViewById(R.id.tv_read_file_word2);
        tvReadFileWord.setOnClickListener(this);
        tvReadFileWord2.setOnClickListener(this);
    }

    /**
     * Applies theme colors to the views found in resetResourceConfig, so it has to run after that
     * method.
     */
    private void registerNetworkChangeReceiver() {
        PbThemeManager.getInstance().setBackgroundColor(layoutContent, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColor(headDivider, "c_2_1");
        PbThemeManager.getInstance().setTextColor(headLeftText, "c_1_4");
        PbThemeManager.getInstance().setTextColor(headTitle, "c_1_4");
        PbThemeManager.getInstance().setTextColor(textMiddle, "c_1_6");
        PbThemeManager.getInstance().setTextColor(btnOpenup, "c_1_5");
        PbThemeManager.getInstance().setTextColor(tvReadFileWord, "c_1_6");
        PbThemeManager.getInstance().setTextColor(tvReadFileWord2, "c_1_1");
    }

    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages rejected by the base pre-check are dropped. A missing authReply reads as 0
            // and is ignored.
            if (!preHandleMessage(msg)) {
                return;
            }
            int authReply = bundle.getInt("authReply", 0);
            if (authReply != 0) {
                handleAuthReply(authReply);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == headLeftText.getId()) {
            finish();

        } else if (id == btnOpenup.getId()) {
            // The button stays clickable while unchecked; this check is what blocks
            // authentication. Only the results 1, -2, -1 and -3 are handled, and any other result
            // does nothing.
            if (cbLoginConfirm.isChecked()) {
                int fingerprint = PbFingerPrintManager.getInstance().canFingerprintAuthentication();
                if (1 == fingerprint) {
                    PbFingerPrintManager.getInstance()
                            .startFingerprintAuthentication(String.format("“%s”的触控ID", getString(R.string.IDS_APP_NAME)), "输入当前手机已有指纹", this);
                } else if (-2 == fingerprint) {
                    isTopActivity("您的手机不支持指纹识别");
                } else if (-1 == fingerprint) {
                    isTopActivity("您的手机设备密码未开启");
                } else if (-3 == fingerprint) {
                    isTopActivity("您的手机未录入指纹");
                }
            }
        } else if (id == tvReadFileWord.getId() || id == tvReadFileWord2.getId()) {
            // Both protocol texts lead to the same protocol flow, which also marks the box
            // checked.
            registerHQBroadCast();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user taps get through. setCheckedState and the protocol dialog's confirm button
        // change the box in code, when isPressed is false, so they do not re-enter this logic.
        if (!(buttonView.isPressed()))
            return;
        // Tests the confirmed flag rather than isChecked, which already holds the new state. A tap
        // on a confirmed box clears it; a tap on an unconfirmed box shows the protocol and
        // confirms it.
        if (confirmed) {
            setCheckedState(false);
        } else {
            registerHQBroadCast();
        }
    }

    /**
     * Keeps the checkbox, the confirmed flag and the button color in step, so change the agreement
     * state only through here.
     */
    private void setCheckedState(boolean bSelected) {
        cbLoginConfirm.setChecked(bSelected);
        confirmed = bSelected;
        setBtnColor(bSelected);
    }

    boolean confirmed = false;

    public void setBtnColor(boolean isSelected) {
        if (isSelected) {
            PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbFingerPrintOpenupActivity.this
                    , R.id.btn_fingerprint_openup, "c_6_3");
        } else {
            PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbFingerPrintOpenupActivity.this
                    , R.id.btn_fingerprint_openup, "c_4_18");
        }
    }

    private void registerHQBroadCast() {

        // With no trade config, nothing is shown and the box state is left unchanged.
        PbIniFile gateIni = PbGlobalData.getInstance().getTradeCfgIni();
        if (null == gateIni) {
            return;
        }

        /** 登录使用指纹协议类型 1：内部协议 0：外部网页 */
        int type = gateIni.ReadInt("login", "BiomAuthProtocolType", 1);
        // Example: type 0 with a URL opens the web page, while type 0 with an empty URL, or type
        // 1, shows the local dialog. Any other type shows nothing but still reaches
        // setCheckedState(true) below.
        if (0 == type) {
            String url = gateIni.ReadString("login", "TouchIDProtocolUrl", "");
            if (!TextUtils.isEmpty(url)) {
                startActivityWithUrl(this, url);
            } else {
                registerLimitReceiver();
            }
        } else if (1 == type) {
            registerLimitReceiver();
        }

        // The box is confirmed as soon as the protocol is offered, not when its dialog is
        // accepted.
        setCheckedState(true);

    }

    public void startActivityWithUrl(Context context, String url) {
        Intent intent = new Intent(context, PbWebViewWithNativeTitleActivity.class);
        // NEW_TASK lets this start the web activity from any Context passed in, not only from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private void registerLimitReceiver() {
        // Prevents a second protocol dialog from stacking on one that is still open.
        if (riskDialog != null && riskDialog.isShowing()) {
            return;
        }
        String text;
        // The protocol file is read only on first need; later calls reuse the cached protocolText.
        if (TextUtils.isEmpty(protocolText)) {
            text = unregisterLimitReceiver();
        } else {
            text = protocolText;
        }
        // The dialog can only be closed with its confirm button, which checks the box in code;
        // onCheckedChanged ignores that change.
        riskDialog = new PbRiskBookDialog(this).builder().setTitle("指纹登录协议")
                .setMsg(text)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", v -> cbLoginConfirm.setChecked(true));
        riskDialog.setPosBtnEnable(true);
        riskDialog.show();

    }

    private String unregisterLimitReceiver() {
        // Reads the protocol text from the config resource file, replaces every @ with 指纹, caches
        // the result in protocolText and returns it.
        protocolText = new PbFileService(this).readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeOpenBiomAuthProtocol.txt"));
        protocolText = protocolText.replaceAll("@", "指纹");
        return protocolText;
    }

    private void handleAuthReply(int authReply) {
        // Only reply 2 is acted on; any other reply leaves the user on this screen.
        if (2 == authReply) {
            startActivity(new Intent(PbFingerPrintOpenupActivity.this, PbFingerprintPasswordVerityActivity.class));
            finish();
        }
    }

    /**
     * Shows the message in a non-cancelable alert whose OK listener adds no action of its own.
     */
    private void isTopActivity(String prompt) {
        PbAlertDialog pbAlertDialog = new PbAlertDialog(PbFingerPrintOpenupActivity.this).builder()
                .setTitle("提示")
                .setMsg(prompt)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        pbAlertDialog.show();
    }
}
