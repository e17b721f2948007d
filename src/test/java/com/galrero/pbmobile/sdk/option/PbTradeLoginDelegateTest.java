/*
 * Drives the SDK's trade-login delegate on the started app through a refused login, an accepted
 * one, the pending trade notice, and a logout. Both callback methods append to one list, which
 * each step clears and then waits on. The steps depend on their order: the notice is expected only
 * after the accepted login, and exitLogin is expected to return 1 with the account online.
 */
package com.galrero.pbmobile.sdk.option;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.PbStartTestSupport;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.sdk.PbSDK;
import com.galrero.uimanager.data.PbJYDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * S9, S10: an SDK host logs the option account (stubs/data/trade_account.json) in without the app's login
 * page; a wrong password fails with the engine's message and leaves no account online; after the login the
 * notice the trade server holds for the account pops up.
 */
@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginDelegateTest {

    @Test
    public void headlessOptionLoginAndPendingNotice() {
        PbFirstMainActivity main = PbAppDriver.startToMain();
        assertNotNull("the app did not reach its main screen", main);
        List<String> results = new ArrayList<>();
        // Success and failure both land in results, so each wait below ends on whichever answer
        // comes first.
        PbTradeLoginDelegate delegate = PbSDK.getTradeLoginDelegate(main).setLoginCallback(new PbProcResultCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure(String msg) {
                results.add(msg);
            }
        });
        // The page is reported as shown before any login; the next check confirms no account
        // starts online.
        delegate.onPageShow();
        assertFalse("online before any login", PbTradeAccount.isAccountOnline());

        // Both calls pass the same account and last two arguments, so only the password differs
        // between the refused and the accepted login.
        delegate.loginOptionTrade("880001", "654321", "", null);
        assertTrue(PbAppDriver.pump(() -> !results.isEmpty(), 15000));
        // The failure message is expected exactly as the callback receives it.
        assertEquals("交易密码错误", results.get(0));
        assertNull(PbJYDataManager.getInstance().getCurrentTradeData());
        assertFalse("online after a refused login", PbTradeAccount.isAccountOnline());

        // Cleared so the next wait cannot end on the earlier failure message.
        results.clear();
        delegate.loginOptionTrade("880001", "123456", "", null);
        assertTrue(PbAppDriver.pump(() -> !results.isEmpty(), 15000));
        assertEquals("success", results.get(0));
        assertTrue(PbTradeAccount.isAccountOnline());
        assertEquals("880001", PbJYDataManager.getInstance().getCurrentUser().getAccount());

        // S10: the server's pending notice for the account (push 56003) shows as a dialog
        assertTrue(PbStartTestSupport.waitDialogWith("12月23日为50ETF期权12月合约到期日", 5000));
        assertTrue(PbStartTestSupport.dialogTexts().contains("交易公告"));

        // exitLogin is expected to return 1 here.
        assertEquals(1, PbTradeAccount.exitLogin());
        assertFalse("online after exitLogin", PbTradeAccount.isAccountOnline());
    }
}
