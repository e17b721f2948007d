package com.galrero.pbmobile.utils;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.PbStartTestSupport;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbQiQuanFragment;
import com.galrero.pbmobile.hq.QuotesTestSupport;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbStockRecord;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.*;

/** S10: the order push banner, as a user meets it after a quick order from the option board. */
@RunWith(RobolectricTestRunner.class)
public class PbMessageAlertTest {

    @Test
    public void quickOrderOnBoardShowsItsStatusBanner() throws Exception {
        // log in on the trade tab; the login opens the order page, which the user leaves again
        ActivityController<PbFirstMainActivity> mainCtl = PbStartTestSupport.startMainControlled();
        PbFirstMainActivity main = mainCtl.get();
        clickTab(main, "交易");
        assertTrue(login(loginFragment(main).getView(), ACCOUNT, PASSWORD));
        Intent order = PbStartTestSupport.nextStart(WAIT);
        assertEquals(PbTradeDetailActivity.class.getName(), order.getComponent().getClassName());
        mainCtl.pause().stop();
        ActivityController<PbTradeDetailActivity> orderCtl = PbStartTestSupport.control(order);
        assertTrue(pump(() -> tradeData().GetDRWT() != null && tradeData().GetHoldStock() != null, WAIT));
        orderCtl.get().onBackPressed();
        orderCtl.pause().stop().destroy();
        mainCtl.restart().start().resume();

        // back on the option board: long-press a call, quick buy, confirm
        clickTab(main, "期权");
        PbQiQuanFragment board = (PbQiQuanFragment) main.mHQFragment;
        ListView calls = board.getView().findViewById(R.id.listView_left);
        assertTrue(pump(() -> calls.getAdapter() != null && calls.getChildCount() > 2, WAIT));
        PbStockRecord contract = (PbStockRecord) calls.getAdapter().getItem(1);
        List<JSONObject> before = rowsOf(tradeData().GetDRWT(), contract.ContractID);
        QuotesTestSupport.longPress(calls, 1);
        QuotesTestSupport.clickInPopup("快买");
        Dialog confirm = waitDialog("快捷下单");
        clickInDialog(confirm, "确认买入开仓");

        // the engine books it and pushes its new state (56005): the board shows the banner on the main screen
        assertTrue(pump(() -> banner() != null, WAIT));
        assertTrue(pump(() -> rowsOf(tradeData().GetDRWT(), contract.ContractID).size() == before.size() + 1, WAIT));
        List<JSONObject> orders = rowsOf(tradeData().GetDRWT(), contract.ContractID);
        orders.removeAll(before);
        assertEquals(1, orders.size());
        // status(name,price,side+qty张,委托号:n) of the order as the account's order list has it
        JSONObject o = orders.get(0);
        assertEquals(o.getAsString("157") + "(" + contract.ContractName + "," + o.getAsString("129") + ",买开1张,委托号:"
                + o.getAsString("65") + ")", ((TextView) banner().getContentView().findViewById(R.id.qh_pop_msg)).getText().toString());
    }

    /** The order banner while it shows, else null. */
    private static PopupWindow banner() {
        PopupWindow p = QuotesTestSupport.popup();
        return p != null && p.getContentView().findViewById(R.id.qh_pop_msg) != null ? p : null;
    }

    /** Clicks the main screen's bottom tab of the navigator item with that name. */
    private static void clickTab(PbFirstMainActivity main, String name) {
        int at = 0;
        for (PbMainNavigator nav : PbGlobalData.getInstance().getAppNavigator()) {
            for (PbMainNavigatorItem item : nav.mNavigatorArray) {
                if (item.mLevel == 0) {
                    if (name.equals(item.mName)) {
                        ViewGroup panel = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fl_main_bottom_menu)).getChildAt(0);
                        click(panel.getChildAt(at));
                        return;
                    }
                    at++;
                }
            }
        }
        fail("no tab " + name);
    }
}
