/*
 * Runs cloud certification and the HQ login from one process-wide singleton. doCloudCertify
 * contacts no server: it decides from the stored token and reports a status through the UI
 * handler, and the screen that set the handler acts on it. doLogin finds the HQ module through the
 * platform controller, picks the credentials and hands them to the engine. The recovery paths
 * clear the token and its file before certifying or logging in again.
 */
package com.galrero.pbmobile.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.settings.address.PbAddressUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.encryption.PbEncryption;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 * Cloud certification and the market data (HQ) login. Results go to the UI handler: message 200
 * (arg1 status: 1 certified, 0 certified before, -1 failed with obj text, -2 registration page
 * needed, -3 log in as visitor) and 201 (arg1 percent, obj hint).
 */
public class PbRegisterManager {
    public static final int MSG_CERTIFY_RESULT = 200;
    public static final int MSG_CERTIFY_PROGRESS = 201;
    /** The registration page of the H5 modules. */
    public static final String REGISTER_URL = "web1/modules/reg/index.html";
    private static final String TAG = "PbRegisterManager";
    private static PbRegisterManager instance;

    /**
     * This is null until setUIHandler is called; messages sent before then are dropped, not
     * queued.
     */
    private Handler mUIHandler;

    public static synchronized PbRegisterManager getInstance() {
        if (instance == null) {
            instance = new PbRegisterManager();
        }
        return instance;
    }

    public void setUIHandler(Handler handler) {
        mUIHandler = handler;
    }

    /** Web module roots for the H5 pages (registration and others). */
    public void initH5Data() {
        PbConfManager.getInstance().init(PbGlobalData.getInstance().getContext());
    }

    public String getAppResVer() {
        return PbUpgradeManager.getInstance().getCurrentResVer();
    }

    /**
     * True only when no token is stored at all; a stored but expired token does not count as
     * visitor here.
     */
    public boolean isVisitorWithoutToken() {
        return TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken());
    }

    /**
     * Startup certification: a live token is used as it is (1); an expired one is dropped and the
     * user goes on as visitor (-3); without a token, the registration page comes first when the
     * start page asks for registration (-2), otherwise visitor (-3).
     */
    public void doCloudCertify(boolean startup) {
        // The 20 percent progress message always goes out first, before any result.
        sendMessage(MSG_CERTIFY_PROGRESS, 20, "正在认证...");
        PbGlobalData globalData = PbGlobalData.getInstance();
        if (!isVisitorWithoutToken()) {
            if (globalData.isCloudCertifyTokenExpired()) {
                sendMessage(MSG_CERTIFY_RESULT, -3, null);
            } else {
                sendMessage(MSG_CERTIFY_RESULT, 1, null);
            }
        } else if (startup && globalData.isNeedCheckRegLogin("800000", false)) {
            sendMessage(MSG_CERTIFY_RESULT, -2, null);
        } else {
            sendMessage(MSG_CERTIFY_RESULT, -3, null);
        }
    }

    public int doLogin(boolean byToken, boolean reLogin) {
        return doLogin(byToken, reLogin, null, null);
    }

    /**
     * Starts the HQ login through the HQ engine with the given account, else the saved HQ account
     * (com.galrero.preference.application hqaddressaccount/hqaddresspassword, encrypted), else the
     * engine's guest (empty) account; byToken needs a cloud token. -1: no HQ module, no token where one is
     * needed, or the engine refused the parameters; the statuses of the login come as message 1004.
     */
    public int doLogin(boolean byToken, boolean reLogin, String account, String password) {
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        // Without the HQ module no login is attempted and nothing in the global data changes.
        if (moduleObject.mModuleObj == null) {
            return -1;
        }
        PbGlobalData globalData = PbGlobalData.getInstance();
        String token = "";
        if (byToken) {
            token = globalData.getCloudCertifyToken();
            // With byToken set and no token stored, the call fails before any credentials are
            // read.
            if (TextUtils.isEmpty(token)) {
                return -1;
            }
        }
        // An empty account switches to the saved pair even when a password was given, so a given
        // password is used only together with a given account.
        if (TextUtils.isEmpty(account)) {
            Context context = globalData.getContext();
            PbEncryption encryption = new PbEncryption(context);
            String savedAcc = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "hqaddressaccount", "");
            String savedPwd = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "hqaddresspassword", "");
            // Saved values are AES-decrypted with PbEncryption; an empty preference becomes an
            // empty string without being decrypted.
            account = TextUtils.isEmpty(savedAcc) ? "" : encryption.decryptAES(savedAcc);
            password = TextUtils.isEmpty(savedPwd) ? "" : encryption.decryptAES(savedPwd);
        }
        // The HQ site picked in the settings (0 = automatic) goes to the engine before it connects.
        PbHQService hqService = (PbHQService) moduleObject.mModuleObj;
        // The saved index is lowered by one, so 0 (automatic) reaches the engine as -1 and site 1
        // reaches it as 0.
        hqService.setSpecficServer(PbPreferenceEngine.getInstance().getInt("MySettingConfig", PbAddressUtils.getHqServerIndexKey(), 0) - 1);
        // The account is stored globally before the engine answers, so it is set even when the
        // login is refused.
        globalData.setJGAccount(account);
        int ret = hqService.HQLogin(account == null ? "" : account, password == null ? "" : password);
        PbLog.d(TAG, "HQLogin ret " + ret);
        // Any negative engine result maps to -1 and anything else to 0, so 0 means only that the
        // login request was accepted.
        return ret < 0 ? -1 : 0;
    }

    /** The HQ server refused the login (ErrID <= -1000): the token is dropped and certify runs again. */
    public void doCertifyWhenStartUpDisconnect() {
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        PbGlobalData.getInstance().deleteTokenFile();
        doCloudCertify(true);
    }

    /** An H5 page reported the token expired: log in again with a live token, else register again. */
    public void doCertifyWhenH5AuthTokenExpired() {
        // Because of short-circuiting, doLogin runs only with a stored, unexpired token, and only
        // its success reports status 1.
        if (!isVisitorWithoutToken() && !PbGlobalData.getInstance().isCloudCertifyTokenExpired()
                && doLogin(true, true) == 0) {
            sendMessage(MSG_CERTIFY_RESULT, 1, null);
            return;
        }
        // Every other case, a failed login included, clears the token and the token file and
        // reports -1 with the text.
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        PbGlobalData.getInstance().deleteTokenFile();
        sendMessage(MSG_CERTIFY_RESULT, -1, "认证已过期，请重新登录");
    }

    /** Opens the registration page (web page 900005); visitor adds the visitor entry. */
    public void showRegisterPage(boolean visitor) {
        Activity top = PbActivityStack.getInstance().currentActivity();
        Intent intent = new Intent();
        // The visitor flag is added to the page address as the query parameter visitor=1.
        intent.putExtra("url", visitor ? REGISTER_URL + "?visitor=1" : REGISTER_URL);
        PbUIManager.getInstance().execUICommand(new PbUICommand(900005, top, intent, false));
    }

    /** Signs out of the cloud account and goes on as visitor. */
    public void logoutRegister() {
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        PbGlobalData.getInstance().deleteTokenFile();
        // After the token is cleared, this logs in without one, using the saved or guest account.
        doLogin(false, true);
    }

    private void sendMessage(int what, int arg1, Object obj) {
        if (mUIHandler != null) {
            // arg2 is always 0; the status goes in arg1 and the text, if any, in obj.
            mUIHandler.sendMessage(mUIHandler.obtainMessage(what, arg1, 0, obj));
        }
    }
}
