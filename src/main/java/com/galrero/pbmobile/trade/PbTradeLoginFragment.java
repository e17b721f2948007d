/*
 * Trade login page for login type "6". It reads the chosen node's settings from the speed-test
 * engine's server file and hands account and password to PbTradeLoginDelegate, whose callback
 * either shows the error or finishes the login. Showing the page registers it for login replies
 * and remembers the top page. Hiding it hands that top page back. The form, the enter button and
 * the logout button switch with the current trade login flag.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sdk.PbSDK;
import com.galrero.pbmobile.sdk.option.PbProcResultCallback;
import com.galrero.pbmobile.sdk.option.PbTradeLoginDelegate;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.settings.address.PbAddressUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;

import java.util.HashMap;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Trade login page (802002): account and password of the option account (login type "6"), logged
 * in through the trade engine by PbTradeLoginDelegate. A logged-in account is shown with the way
 * into the order page and a logout.
 */
public class PbTradeLoginFragment extends PbBaseFragment {
    /** Online time choices in minutes; the last is the trade online timeout. */
    public static int[] TRADE_ONLINE_TIME_ARRAY = new int[]{10, 30, 60};

    /**
     * Preference file holding the last account entered, which prefills the account field.
     */
    public static final String PREF_FILE = "tradeLoginConfig";
    private static final String KEY_LAST_ACCOUNT = "LastAccount_6";
    /** The page the login delegate registers while logging in. */
    private static final int TRADE_LOGIN_PAGE_ID = 820111;
    /**
     * Top page id seen before this page showed; 0 means none was recorded, and then hidePage
     * restores nothing.
     */
    private int previousTopPage;

    private View rootView;
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView stateText;
    private Button enterButton;
    private Button logoutButton;
    /**
     * Created in initData, so showPage and hidePage must not run before initData.
     */
    private PbTradeLoginDelegate loginDelegate;

    @Override
    public View initView() {
        rootView = mActivity.getLayoutInflater().inflate(R.layout.pb_trade_login_fragment, null);
        accountEdit = (EditText) rootView.findViewById(R.id.pb_trade_login_account);
        passwordEdit = (EditText) rootView.findViewById(R.id.pb_trade_login_password);
        loginButton = (Button) rootView.findViewById(R.id.pb_trade_login_btn);
        stateText = (TextView) rootView.findViewById(R.id.pb_trade_login_state);
        enterButton = (Button) rootView.findViewById(R.id.pb_trade_login_enter);
        logoutButton = (Button) rootView.findViewById(R.id.pb_trade_login_logout);
        // Prefilled from the value login() saves; an empty string leaves the field blank.
        accountEdit.setText(PbPreferenceEngine.getInstance().getString(PREF_FILE, KEY_LAST_ACCOUNT, ""));
        loginButton.setOnClickListener(v -> login());
        enterButton.setOnClickListener(v -> openTradePage());
        logoutButton.setOnClickListener(v -> logout());
        return rootView;
    }

    @Override
    public void initData() {
        mPagerId = 802002;
        // The callback re-enables the login button on both outcomes; on failure an empty message
        // becomes "登录失败".
        loginDelegate = PbSDK.getTradeLoginDelegate(mActivity).setLoginCallback(new PbProcResultCallback() {
            @Override
            public void onSuccess() {
                onLoginSucceeded();
            }

            @Override
            public void onFailure(String msg) {
                loginButton.setEnabled(true);
                stateText.setText(TextUtils.isEmpty(msg) ? "登录失败" : msg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page that resumes while hidden as a tab is shown later through onHiddenChanged
        // instead.
        if (!isHidden()) {
            showPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs even if the page was hidden, so onPageHide may be called twice in a row.
        hidePage();
    }

    /** The login replies come to this page while it shows; the page on top before it gets the top back after. */
    private void showPage() {
        int top = PbUIManager.getInstance().getTopPageId();
        // If the delegate's own page is already on top, the earlier value is kept, so repeated
        // shows do not record the delegate's page as the one to go back to.
        if (top != TRADE_LOGIN_PAGE_ID) {
            previousTopPage = top;
        }
        loginDelegate.onPageShow();
        refreshLoginState();
    }

    private void hidePage() {
        loginDelegate.onPageHide();
        // The top is handed back only while the delegate's page is still on top; if another page
        // took the top since, it is left alone.
        if (previousTopPage != 0 && PbUIManager.getInstance().getTopPageId() == TRADE_LOGIN_PAGE_ID) {
            PbUIManager.getInstance().registerTop(previousTopPage);
        }
    }

    /** As a tab of the main screen the page takes the login replies only while it is shown. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hidePage();
        } else {
            showPage();
        }
    }

    private static boolean isLoggedIn() {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        // No current trade data counts as logged out.
        return data != null && data.mTradeLoginFlag;
    }

    private void refreshLoginState() {
        boolean loggedIn = isLoggedIn();
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        // Logged in shows only the enter and logout buttons; logged out shows only the form.
        rootView.findViewById(R.id.pb_trade_login_form).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        enterButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        logoutButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        stateText.setText(loggedIn && user != null ? "已登录：" + user.getAccount() : "");
    }

    private void login() {
        // The account is trimmed but the password is used exactly as typed.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            stateText.setText("请输入账号和密码");
            return;
        }
        // Saved before the attempt, so a failed login still leaves this account as the prefill.
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, KEY_LAST_ACCOUNT, account);
        // Disabled to block a second submit until the callback or a config error re-enables it.
        loginButton.setEnabled(false);
        stateText.setText("正在登录…");
        // The selected node id counts from 1, while the delegate takes an index from 0: node "3"
        // gives index 2 and loads "Node3". Any value that parses to 0 or less gives index 0 and
        // "Node1".
        int nodeAt = Math.max(PbSTD.StringToInt(PbAddressUtils.getTradeSelectNodeId("6")) - 1, 0);
        JSONObject nodeConfig = loadNodeConfig(nodeAt + 1);
        if (nodeConfig == null) {
            loginButton.setEnabled(true);
            stateText.setText("交易服务器配置有误");
            return;
        }
        // The result arrives through the callback set in initData, not as a return value.
        loginDelegate.loginTrade("6", nodeAt, nodeConfig, new HashMap<>(), null, account, password, password, false, "");
    }

    /** Node n (from 1) of the option login type in the trade server file of the speed-test engine. */
    private static JSONObject loadNodeConfig(int node) {
        PbModuleObject speedModule = new PbModuleObject();
        // Without the speed-test module, or with a module of another type, there is no config and
        // login shows the server-config error.
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, speedModule);
        if (!(speedModule.mModuleObj instanceof PbTradeSpeedService)) {
            return null;
        }
        PbTradeSpeedService speedService = (PbTradeSpeedService) speedModule.mModuleObj;
        // A first call with an empty buffer only returns the length needed.
        int length = speedService.TSP_GetServerFromFile(0, new byte[0]);
        if (length <= 0) {
            return null;
        }
        // One byte is added so the data can be followed by a terminating zero.
        byte[] buffer = new byte[length + 1];
        speedService.TSP_GetServerFromFile(buffer.length, buffer);
        int end = 0;
        // The text ends at the first zero byte, or at the buffer's end if there is none.
        while (end < buffer.length && buffer[end] != 0) {
            end++;
        }
        Object json = JSONValue.parse(new String(buffer, 0, end, java.nio.charset.StandardCharsets.UTF_8));
        // Each level must be a JSON object; if the root, "LoginType_6" or "Node" + node is missing
        // or of another type, the method returns null.
        Object loginType = json instanceof JSONObject ? ((JSONObject) json).get("LoginType_6") : null;
        Object config = loginType instanceof JSONObject ? ((JSONObject) loginType).get("Node" + node) : null;
        return config instanceof JSONObject ? (JSONObject) config : null;
    }

    private void onLoginSucceeded() {
        loginButton.setEnabled(true);
        // The password is cleared so it is not left in the field after a successful login.
        passwordEdit.setText("");
        refreshLoginState();
        // the node's login notice (its LoginInfo in the trade server file) on the page shown next
        PbLoginInfoDisplayManager.getInstance().startLoginInfoDisplay();
        Activity activity = getActivity();
        // The page may already be detached when the callback fires; the login state is refreshed
        // even then.
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        // When the activity was opened only to obtain a login, it returns RESULT_OK and closes
        // instead of opening the order page.
        if (intent != null && intent.getBooleanExtra("PB_START_FOR_LOGIN_RESULT", false)) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            openTradePage();
        }
    }

    private void openTradePage() {
        Intent intent = new Intent();
        // The same id 802201 goes both into the intent's "PageId" extra and into the command.
        intent.putExtra("PageId", 802201);
        PbUIManager.getInstance().execUICommand(new PbUICommand(802201, mActivity, intent, false));
    }

    private void logout() {
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        // The cid is read before clearCurrentCid, so logoutAccount receives the account that was
        // active.
        PbJYDataManager.getInstance().logoutAccount(cid);
        PbJYDataManager.getInstance().clearCurrentCid();
        // Pending profit-check numbers belong to the old account, so they are dropped with it.
        ProfitCheckManager.getInstance().clearContractMap();
        refreshLoginState();
    }
}
