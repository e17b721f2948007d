package com.galrero.pbmobile.trade;

import android.view.View;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbJYDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * T1: the main screen's trade tab logs the option account in through the trade engine; a wrong password
 * is refused with the engine's message, the right one logs in and opens the order page (802201).
 */
@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginTest {

    @Test
    public void loginFromTradeTab() {
        PbFirstMainActivity main = startToTradeTab();
        View page = loginFragment(main).getView();

        assertFalse(login(page, ACCOUNT, "654321"));
        assertTrue(stateText(main), stateText(main).contains("密码错误"));
        assertTrue(page.findViewById(R.id.pb_trade_login_form).isShown());

        assertTrue(login(page, ACCOUNT, PASSWORD));
        assertEquals(ACCOUNT, PbJYDataManager.getInstance().getCurrentUser().getAccount());
        PbTradeDetailActivity detail = PbAppDriver.follow(PbTradeDetailActivity.class, WAIT);
        assertNotNull("the login did not open the order page", detail);
        assertTrue(pump(() -> texts(detail).contains("可用资金:"), WAIT));
    }
}
