/*
 * Checks the trade login notice and the trade-environment switch offered by
 * PbLoginInfoDisplayManager. After logging in and reaching the order page, the test feeds the
 * manager a message carrying systemInfo "6,2" directly. Confirming the offered switch must change
 * the current cid, finish the order page, and start an activity whose systemType extra is "2".
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbJYDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * T13: after a trade login the node's login notice (trade-server file LoginInfo "1|text") is shown; a
 * message asking for another trade environment offers the switch, which logs the account out and opens the
 * trade switch for the asked system.
 */
@RunWith(RobolectricTestRunner.class)
public class PbLoginInfoDisplayManagerTest {

    @Test
    public void showsTheNodeNoticeAndSwitchesTradeEnvironment() {
        // the login on the trade tab shows the notice on the order page it opens; confirmed, it closes
        PbTradeDetailActivity order = PbTradeTestSupport.startToOrderPage();
        // Reaching the order page leaves no dialog shown, so the switch dialog looked for below is
        // new.
        assertTrue(PbTradeTestSupport.shownDialog() == null);

        // a page message carrying systemInfo "6,2" (option trade, simulated system) while logged in to another system
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putString("systemInfo", "6,2");
        msg.setData(data);
        // The message goes straight to preHandleMessage, not through a Handler, so the dialog
        // comes only from the manager's own handling.
        PbLoginInfoDisplayManager.getInstance().preHandleMessage(msg);
        assertNotNull(PbTradeTestSupport.waitDialog("切换模拟交易"));
        // The current cid is kept so the switch can be seen to change it. A positive value means
        // an account is logged in.
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        assertTrue(cid > 0);
        // Already-recorded activity starts are drained, so the wait below sees only the starts the
        // switch causes.
        while (PbAppDriver.nextStarted() != null) {
        }
        PbTradePagesTestSupport.clickInDialog("确认");
        // A different cid after confirming shows the account was logged out.
        assertTrue(PbJYDataManager.getInstance().getCurrentCid() != cid);
        assertTrue(order.isFinishing());
        // The wait looks for a start whose systemType matches the second part of "6,2", giving up
        // after 5000 ms.
        assertTrue(PbAppDriver.pump(() -> {
            Intent started = PbAppDriver.nextStarted();
            return started != null && "2".equals(started.getStringExtra("systemType"));
        }, 5000));
    }
}
