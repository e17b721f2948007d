/*
 * Logs the option account in from the main screen's trade tab. A wrong password must be refused
 * with the engine's message while the form stays, and the right one must open the order page. On
 * that page the test then drives the connection banner through three cases: a trade link closed
 * through the trade module, a disconnected network, and no active network at all. The network
 * cases restore the saved network info, after which the banner must go and the reconnect manager
 * must report the link.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbJYDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * T1: the main screen's trade tab logs the option account in through the trade engine; a wrong password
 * is refused with the engine's message, the right one logs in and opens the order page (802201). S5: the
 * order page's trade-link banner follows the link going down, the network going (disconnected or none)
 * and both coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginTest {

    @Test
    public void loginFromTradeTab() {
        PbFirstMainActivity main = startToTradeTab();
        View page = loginFragment(main).getView();

        // login() returns false here because the engine refuses the password.
        assertFalse(login(page, ACCOUNT, "654321"));
        assertTrue(stateText(main), stateText(main).contains("密码错误"));
        // After the refusal the form stays shown, so the user can retry.
        assertTrue(page.findViewById(R.id.pb_trade_login_form).isShown());

        assertTrue(login(page, ACCOUNT, PASSWORD));
        assertEquals(ACCOUNT, PbJYDataManager.getInstance().getCurrentUser().getAccount());
        // follow picks up the activity the login started, waiting up to WAIT.
        PbTradeDetailActivity detail = PbAppDriver.follow(PbTradeDetailActivity.class, WAIT);
        assertNotNull("the login did not open the order page", detail);
        // The page counts as loaded once its funds label is shown.
        assertTrue(pump(() -> texts(detail).contains("可用资金:"), WAIT));

        // the trade link closes: the page shows the banner; when the network is back the app reconnects and it goes
        View banner = detail.findViewById(R.id.rl_hq_connect_state);
        assertFalse(banner.isShown());
        PbModuleObject module = new PbModuleObject();
        // The trade module is looked up by name through the platform controller, and the closed
        // link is for the current cid.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, module);
        ((PbTradeRequestService) module.mModuleObj).WTDisconnect(PbJYDataManager.getInstance().getCurrentCid());
        assertTrue(pump(() -> banner.isShown() && texts(detail).contains("交易连接已断开"), WAIT));
        // the network goes: the banner says so (1706); when it is back the app reconnects and it goes
        ConnectivityManager cm = PbAppDriver.app().getSystemService(ConnectivityManager.class);
        // The network info in use is kept so it can be restored after each offline case.
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The broadcast is what tells the app's receivers that the network changed.
        PbAppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(pump(() -> texts(detail).contains("网络已断开，交易连接中断"), WAIT));
        shadowOf(cm).setActiveNetworkInfo(up);
        PbAppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once the network is back, the banner must hide again.
        assertTrue(pump(() -> !banner.isShown(), WAIT));
        // Android's other offline report, no active network at all, shows it too
        shadowOf(cm).setActiveNetworkInfo(null);
        // A null active network is the second offline report; it must give the same banner text.
        PbAppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(pump(() -> banner.isShown() && texts(detail).contains("网络已断开，交易连接中断"), WAIT));
        shadowOf(cm).setActiveNetworkInfo(up);
        PbAppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(pump(() -> !banner.isShown(), WAIT));
        // After both outages, wtPrehandleTradeConnected(false) must return true.
        assertTrue(PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false));
    }
}
