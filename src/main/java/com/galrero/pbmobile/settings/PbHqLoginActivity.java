/*
 * Lets the user swap the market-data login account for a new one by reconnecting through the
 * service object that PbPlatMainController returns for "PbModuleHQ". A tap on the login button
 * checks the input and the network, then either logs in with the new account at once or first
 * disconnects the live session. Results arrive as messages to messageHandler, which logs in again
 * after a successful guest login and shows a dialog for errors or for completion. The canLogin
 * flag and the account and password fields are shared across these steps. The completion dialog's
 * button stores the new credentials encrypted and ends the process.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.encryption.PbEncryption;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

/**
 * 行情登录页面
 */
public class PbHqLoginActivity extends PbBaseActivity implements View.OnClickListener, ReferenceHandlerInterface, PbOnThemeChangedListener {

    private TextView titleView;// title文字
    private ImageView backImageView;// 返回
    private TextView currentAccountView;// 行情当前的账号
    private EditText accountEditText;// 输入新账号
    private EditText passwordEditText;// 输入密码的控件
    private Button loginButton;// 登录
    private PbAlertDialog alertDialog;//提示弹框
    /**
     * False while a change is in progress, from the tap in onClick until showMessageDialog or the
     * unrecognised-error branch sets it back; the handler shows dialogs only while it is false, so
     * results arriving when no change was started from this page show nothing.
     */
    private boolean canLogin = true;//重复登陆登录保护（重复点击）
    /**
     * Set only after input passes the checks in registerHQBroadCast; read later by the handler's
     * guest re-login, the completion dialog and unregisterLimitReceiver.
     */
    private String account = "";//新账号账号
    private String password = "";//新账号密码

    /**
     * Holder filled by queryModule; its mModuleObj is cast to PbHQService, and the lookup is
     * repeated on each login attempt while it is still null.
     */
    private PbModuleObject hqModuleObject;


    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_login_activity);
        mPagerId = 805024;
        // Routes this page's incoming messages to messageHandler below.
        mBaseHandler = messageHandler;
        if (hqModuleObject == null) {
            hqModuleObject = new PbModuleObject();
        }
        if (hqModuleObject.mModuleObj == null) {
            PbPlatMainController.getInstance()
                    .queryModule("PbModuleHQ", 0, hqModuleObject);
        }
        // Views must be bound before the colour step below, which sets colours on titleView and on
        // views looked up by id.
        resetResourceConfig();
        registerNetworkChangeReceiver();
    }

    private void resetResourceConfig() {
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_ChangeHQAccount);
        titleView.setVisibility(View.VISIBLE);
        backImageView = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);
        currentAccountView = (TextView) findViewById(R.id.hq_login_current_account_tv);
        // Shows the account held in PbGlobalData; showMessageDialog replaces it with the new
        // account after a successful switch.
        String account = PbGlobalData.getInstance().getJGAccount();
        currentAccountView.setText(account);
        accountEditText = (EditText) findViewById(R.id.pb_et_account);
        passwordEditText = (EditText) findViewById(R.id.pb_et_pwd);
        loginButton = (Button) findViewById(R.id.pb_hq_change_login);
        loginButton.setOnClickListener(this);
    }

    /**
     * Applies theme colours to the title, header, input rows and button by colour id; it registers
     * nothing and is called again from onThemeChanged so the colours follow a theme switch.
     */
    private void registerNetworkChangeReceiver() {
        PbThemeManager.getInstance().setTextColor(titleView, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_hq_login_setting_rl, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_hq_login_setting_head, "c_2_1");

        PbThemeManager.getInstance().setTextColor(titleView, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_hq_login_setting_rl, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_hq_login_setting_head, "c_2_1");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.hq_login_current_account_rl, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.hq_login_current_account_hint, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.hq_login_current_account_tv, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_login_current_account, "c_4_12");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rlayout_zhanghu, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_zhanghu, "c_1_7");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this, R.id.pb_et_account, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.pb_et_account, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.line_login_jyzh_bottom, "c_4_12");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rlayout_mima, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_mima, "c_1_7");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this, R.id.pb_et_pwd, "c_1_8");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.pb_et_pwd, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_hq_change_login, "c_28_1");
    }

    @Override
    public void onThemeChanged() {
        setStatusBarColor(PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
        registerNetworkChangeReceiver();
    }


    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages without a data bundle are dropped, since moduleId is read from the bundle
            // before any branch.
            if (bundle == null) {
                return;
            }
            // 获取传递参数
            int nModuleId = bundle.getInt("moduleId");
            int what = msg.what;
            if (what == 2000) {
                PbLog.d(" what " + msg.what);
            } else {
                // Only message 1004 from module 90000 carries the login status handled here; any
                // other message is passed to preHandleMessage.
                if (what == 1004 && nModuleId == 90000) {
                    int status = bundle.getInt("status");
                    switch (status) {
                        case 1:
                            JSONObject dataJson = (JSONObject) bundle.getSerializable("jData");
                            if (dataJson == null) {
                                return;
                            }
                            // ErrID may be absent; when ErrIDStr is empty the whole result is
                            // skipped and canLogin keeps its current value.
                            String ErrIDStr = dataJson.getAsString("ErrID"); // ErrID不一定有
                            String errorStr = dataJson.getAsString("Error");
                            int errorID = PbSTD.StringToInt(ErrIDStr);
                            PbLog.e("hqlog", "  " + ErrIDStr + "  " + errorStr);
                            if (!TextUtils.isEmpty(ErrIDStr)) {
                                // Result 0 while the app is still in guest mode starts a second
                                // login with the new account and password, provided both are set.
                                if (errorID == 0) { //登陆成功
                                    boolean isGuestLogin = PbGlobalData.getInstance().isGuestLogin();
                                    if (isGuestLogin && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {//游客登录成功且新账号密码不为空时，用新账号登录
                                        PbRegisterManager.getInstance().doLogin(false, false, account, password);
                                    }
                                } else if (errorID == -1100 || errorID == -1101) {//密码不正确
                                    if (!canLogin) {
                                        showMessageDialog("登录失败，请检查账号密码是否正确", false);
                                    }
                                } else if (errorID == -1103 || TextUtils.equals(errorStr, "用户已到期")) {//用户已到期
                                    if (!canLogin) {
                                        showMessageDialog("您登录的行情账号已过期，请联系客户经理。", false);
                                    }
                                } else {
                                    // For other codes the error text decides: the two credential
                                    // messages get the wrong-password dialog, and anything else
                                    // only re-enables the button, with no dialog.
                                    if (!canLogin) {
                                        if (TextUtils.equals(errorStr, "登陆口令非法") || TextUtils.equals(errorStr, "无此用户名")) {
                                            showMessageDialog("登录失败，请检查账号密码是否正确", false);
                                        } else {
                                            canLogin = true;
                                        }
                                    }
                                }
                            }
                            break;
                        case 21:
                            PbLog.d("==>HQS_COM_RECONNECT 切换为默认连接方式");
                            break;
                        // Status 20 marks the switch as done; with showFlag true the dialog shows
                        // the new account, and its button saves that account and exits the app.
                        case 20://切换完毕
                            if (!canLogin) {
                                showMessageDialog("切换行情账号成功，重启app后生效，请手动重启", true);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (preHandleMessage(msg)) {
                    return;
                }
            }

        }
    };

    /**
     * The data callbacks of ReferenceHandlerInterface are left empty; this page acts only on
     * messages reaching messageHandler.
     */
    @Override
    public void onDataAllReturn(int nRequestID, int nModuleID, int nTypeID, long pszSymbol, int nDataType, JSONObject jsonData) {

    }

    @Override
    public void onDataPush(int nRequestID, int nModuleID, int nTypeID, long pszSymbol, int nDataType, JSONObject jsonData) {

    }

    @Override
    public void onDataCurStatus(int nRequestID, int nModuleID, int nTypeID, long userParam, int nDataMask, JSONObject jsonData) {

    }

    @Override
    public void onOriginalMsg(Message msg) {

    }

    @Override
    public void onOtherMessage(int msgID, Bundle bundle) {

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.img_public_head_left_back) {
            finish();
        } else if (viewId == R.id.pb_hq_change_login) { //登录
            // Guards against repeated taps: while canLogin is false a tap does nothing, until a
            // result or a failed check resets it.
            if (canLogin) {
                canLogin = false;
                registerHQBroadCast();
            }
        }
    }

    /**
     * 校验输入的账号密码和网络，然后发起行情登录
     */
    private void registerHQBroadCast() {
        String newaccount = accountEditText.getText().toString();
        String newpassword = passwordEditText.getText().toString();
        // Each early return resets canLogin so the button works again; example: account "abc" with
        // an empty password shows the toast and sends no login.
        if (TextUtils.isEmpty(newaccount) || TextUtils.isEmpty(newpassword)) {
            canLogin = true;
            Toast.makeText(getApplicationContext(), "账号或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!messageHandler.checNetWorkActive()) {
            canLogin = true;
            Toast.makeText(getApplicationContext(), "网络未连接，请连接网络重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Copied to the fields only after both checks pass, so a rejected attempt keeps the
        // previous values.
        account = newaccount;
        password = newpassword;
        registerLimitReceiver();
    }

    /**
     * 行情未连接时用新账号登录，已连接时先断开
     */
    private void registerLimitReceiver() {
        // Repeats the module lookup from onPreCreated in case it failed then; if the module still
        // cannot be found, nothing is sent and canLogin stays false.
        if (hqModuleObject == null) {
            hqModuleObject = new PbModuleObject();
        }
        if (hqModuleObject.mModuleObj == null) {
            PbPlatMainController.getInstance()
                    .queryModule("PbModuleHQ", 0, hqModuleObject);
        }
        if (hqModuleObject.mModuleObj != null) {
            int nRegisterId = ((PbHQService) hqModuleObject.mModuleObj).HQCheckActive(-1);
            // A negative result from HQCheckActive(-1) is taken as no active session, so the new
            // account logs in directly; otherwise only HQDisconnect(-1) is called here.
            if(nRegisterId < 0){
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    PbRegisterManager.getInstance().doLogin(false, false, account, password);
                }
            }else {
                ((PbHQService) hqModuleObject.mModuleObj).HQDisconnect(-1);
            }
        }
    }


    /**
     * 显示弹窗
     *
     * @param msgContent 弹窗信息
     * @param showFlag   true 更新当前账号显示，点击确定后保存新账号并退出应用
     *                   false 点击确定只关闭弹窗
     */
    private void showMessageDialog(final String msgContent, final boolean showFlag) {
        // Every dialog ends the attempt in progress, so the login button is re-enabled before
        // anything else.
        canLogin = true;
        if (showFlag) {
            if (currentAccountView != null) {
                currentAccountView.setText(account);
            }
        }
        // An open dialog is dismissed first, so only one is shown at a time.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // The dialog is built on the top activity from PbActivityStack and only while that
        // activity is in the foreground; otherwise no dialog appears, though canLogin has still
        // been reset.
        if (PbActivityUtils.isForeground(PbActivityStack.getInstance().currentActivity())) {
            alertDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity())
                    .builder().setTitle("提示")
                    .setMsg(msgContent)
                    .setShowBackDialog(false)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With showFlag false the button only closes the dialog; with true the
                            // credentials are saved before all activities are finished and the
                            // process ends, so they are written before the exit.
                            if (showFlag) {
                                unregisterLimitReceiver();
                                PbActivityStack.getInstance().finishAllActivity();
                                System.exit(0);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * 加密保存新的行情账号和密码
     */
    private void unregisterLimitReceiver() {
        // Nothing is saved unless both values are non-empty; each is passed through encryptAES and
        // written to the application preference file under separate keys for account and password.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            Context mContext = PbGlobalData.getInstance().getContext();
            PbEncryption mEncryption = new PbEncryption(mContext);
            String newaccount = mEncryption.encryptAES(account);
            String newpassword = mEncryption.encryptAES(password);
            PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "hqaddressaccount", newaccount);
            PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "hqaddresspassword", newpassword);
        }
    }
}
