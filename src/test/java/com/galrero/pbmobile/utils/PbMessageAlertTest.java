/*
 * Walks one user journey through Robolectric controllers. The main screen starts, a long-press on
 * an option contract asks for a quick buy, and the user is sent to the trade login, fails it once
 * and then passes it. The main screen then offers the pending order for confirmation, and the push
 * banner's text is matched against the account's order list. Robolectric does not launch started
 * activities itself, so PbStartTestSupport hands back each started intent and the test moves both
 * screens through pause, stop and restart by hand.
 */
package com.galrero.pbmobile.utils;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.PbStartTestSupport;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbQiQuanFragment;
import com.galrero.pbmobile.hq.QuotesTestSupport;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.uimanager.data.PbStockRecord;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.*;

/** S10: the order push banner, as a user meets it after a quick order from the option board that first asked for the login. */
@RunWith(RobolectricTestRunner.class)
public class PbMessageAlertTest {

    @Test
    public void quickOrderOnBoardAsksLoginThenShowsItsStatusBanner() throws Exception {
        // not logged in: a quick buy on the option board opens the trade login
        ActivityController<PbFirstMainActivity> mainCtl = PbStartTestSupport.startMainControlled();
        PbQiQuanFragment board = (PbQiQuanFragment) mainCtl.get().mHQFragment;
        ListView calls = board.getView().findViewById(R.id.listView_left);
        // Waits until the adapter is set and more than two rows are laid out, so that row 1 exists
        // and can be pressed.
        assertTrue(pump(() -> calls.getAdapter() != null && calls.getChildCount() > 2, WAIT));
        // Row 1's record is kept to check the confirm dialog's contract code and the banner's
        // contract name later.
        PbStockRecord contract = (PbStockRecord) calls.getAdapter().getItem(1);
        QuotesTestSupport.longPress(calls, 1);
        QuotesTestSupport.clickInPopup("快买");
        Intent asked = PbStartTestSupport.nextStart(WAIT);
        assertEquals(PbTradeLoginActivity.class.getName(), asked.getComponent().getClassName());
        // The main screen is paused and stopped, as it would be when the login covers it; it is
        // restarted after the login finishes.
        mainCtl.pause().stop();
        ActivityController<PbTradeLoginActivity> loginCtl = PbStartTestSupport.control(asked);

        // a wrong password keeps the page; the right one logs in and returns to the main screen
        assertFalse(login(loginFragment(loginCtl.get()).getView(), ACCOUNT, "654321"));
        assertFalse(loginCtl.get().isFinishing());
        // The page's state text doubles as the failure message, so a failing run shows what the
        // page actually says.
        assertTrue(stateText(loginCtl.get()), stateText(loginCtl.get()).contains("密码错误"));
        assertTrue(login(loginFragment(loginCtl.get()).getView(), ACCOUNT, PASSWORD));
        assertTrue(pump(() -> loginCtl.get().isFinishing(), WAIT));
        loginCtl.pause().stop().destroy();
        mainCtl.restart().start().resume();

        // the main screen offers the buy it asked the login for; the user confirms it
        Dialog confirm = waitDialog("快捷下单");
        assertTrue(PbStartTestSupport.dialogTexts().contains("合约代码: " + contract.ContractID));
        clickInDialog(confirm, "确认买入开仓");

        // the engine books it and pushes its new state (56005): the board shows the banner on the main screen,
        // status(name,price,side+qty张,委托号:n) of the order as the account's order list has it
        assertTrue(pump(() -> banner() != null, WAIT));
        String shown = ((TextView) banner().getContentView().findViewById(R.id.qh_pop_msg)).getText().toString();
        JSONObject[] order = new JSONObject[1];
        // A one-element array holds the match, because the lambda can only capture effectively
        // final locals. The pump retries because the order list may catch up after the banner
        // appears. For a row whose field 65 is 12, the banner must end with ",委托号:12)".
        assertTrue(shown, pump(() -> (order[0] = rowsOf(tradeData().GetDRWT(), contract.ContractID).stream()
                .filter(o -> shown.endsWith(",委托号:" + o.getAsString("65") + ")")).findFirst().orElse(null)) != null, WAIT));
        JSONObject o = order[0];
        assertEquals(o.getAsString("157") + "(" + contract.ContractName + "," + o.getAsString("129") + ",买开1张,委托号:"
                + o.getAsString("65") + ")", shown);
    }

    /** The order banner while it shows, else null. */
    private static PopupWindow banner() {
        PopupWindow p = QuotesTestSupport.popup();
        // Any other popup, such as the long-press menu, has no qh_pop_msg view and yields null.
        return p != null && p.getContentView().findViewById(R.id.qh_pop_msg) != null ? p : null;
    }
}
