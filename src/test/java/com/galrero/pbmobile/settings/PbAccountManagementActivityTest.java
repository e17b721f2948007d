/*
 * Binds the logged-in option account to the cloud account from the mine tab, then unbinds it
 * again, against a local cloud-trade server. The flow is strictly ordered: a trade login (failed
 * first, then successful), a cloud reconnect so the app holds a token, a two-step bind
 * confirmation, and the unbind. The server is stopped in a finally block whatever the outcome.
 */
package com.galrero.pbmobile.settings;

import android.app.Dialog;
import android.widget.ListView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.yun.PbCloudBindDialogActivity;
import com.galrero.stubs.cloudtrade.PbStubCloudTradeServer;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galrero.pbmobile.settings.PbSettingsTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E2: cloud account binding (805011) from the mine tab against the cloud-trade stand-in on port 18080. */
@RunWith(RobolectricTestRunner.class)
public class PbAccountManagementActivityTest {

    @Test
    public void bindsAndUnbindsTheOptionAccount() throws Exception {
        // the port is shared with the other test process's cloud tests: wait until it is free
        PbStubCloudTradeServer server = com.galrero.pbmobile.trade.PbTradePagesTestSupport.startCloudServer();
        try {
            PbFirstMainActivity main = startToMine();
            PbAccountManagementActivity page = openFromMine(main, "账户管理", PbAccountManagementActivity.class);
            // With nothing bound yet, the page shows its empty-account layout.
            assertTrue(PbAppDriver.pump(() -> page.findViewById(R.id.no_account_layout).isShown(), WAIT));

            // not logged in to trade: binding asks for the option account's login first
            click(page.findViewById(R.id.account_bind_account));
            // Binding without a trade login starts the trade login page first.
            PbTradeLoginActivity login = PbAppDriver.follow(PbTradeLoginActivity.class, WAIT);
            // a wrong password first: the engine's refusal shows as on the trade tab
            assertFalse(com.galrero.pbmobile.trade.PbTradeTestSupport.login(login.findViewById(R.id.pb_trade_login_frame), "880001", "654321"));
            assertTrue(texts(login).toString(), texts(login).contains("交易密码错误"));
            assertTrue(com.galrero.pbmobile.trade.PbTradeTestSupport.login(login.findViewById(R.id.pb_trade_login_frame), "880001", "123456"));
            com.galrero.pbmobile.trade.PbTradeTestSupport.confirmLoginNotice();

            // the cloud sign-in of the app (its "reconnect" answer to an expired sign-in)
            page.showAuthExpireDialog();
            // Choosing reconnect in the expired-login dialog signs in again; the wait ends once
            // the manager no longer reports a visitor without a token.
            clickInDialog(waitDialog("登录过期"), "重新连接");
            assertTrue(PbAppDriver.pump(() -> !PbBindAccountManager.getInstance().isVisitorWithoutToken(), WAIT));

            // bind the logged-in account: confirmed on the page, then in the bind dialog (802340)
            click(page.findViewById(R.id.account_bind_account));
            // The first confirmation appears on the management page; the second one comes from the
            // bind dialog activity that follows.
            clickInDialog(waitDialog("绑定当前登录的交易账号吗"), "绑定");
            PbCloudBindDialogActivity confirm = PbAppDriver.follow(PbCloudBindDialogActivity.class, WAIT);
            Dialog bind = waitDialog("是否绑定当前的交易账号");
            clickInDialog(bind, "绑定");
            ListView list = page.findViewById(R.id.account_list);
            // The list must show both the account number and its unbind control before the unbind
            // step.
            assertTrue(texts(page).toString(), PbAppDriver.pump(() -> findText(list, "880001") != null && findText(list, "解绑") != null, WAIT));

            // unbind it again
            clickRow(list, "解绑");
            clickInDialog(waitDialog("解绑后无法使用条件单"), "继续");
            // After the unbind, the account row is gone and the empty layout is shown again.
            assertTrue(PbAppDriver.pump(() -> findText(list, "880001") == null && page.findViewById(R.id.no_account_layout).isShown(), WAIT));
            // The bind dialog activity has finished by the end of the flow.
            assertTrue(confirm.isFinishing());
        } finally {
            server.stop();
        }
    }
}
