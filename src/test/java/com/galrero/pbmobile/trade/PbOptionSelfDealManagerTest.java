/*
 * Places two option orders on one contract from the same account. The first is a buy-open resting
 * at 0.0500; the second is a sell-open at that same price. The helper order() fills in price and
 * amount, presses the given button and confirms the dialog. The test then waits for the self-trade
 * alert and checks that the last two fills for contract 10009102 share a deal number.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * T13 self-trade alert: a buy-open resting below the market, then a sell-open of the same account at
 * its price; the two orders trade with each other (one deal number) and the page warns of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PbOptionSelfDealManagerTest {

    /**
     * Presses the button, then confirms in the confirmation dialog by the given text. The price is
     * set here, after any price change made on the page before the call.
     */
    private static void order(PbTradeDetailActivity d, int button, String confirm) {
        ((EditText) d.findViewById(R.id.pb_qq_price)).setText("0.0500");
        ((EditText) d.findViewById(R.id.pb_qq_amount)).setText("1");
        click(d.findViewById(button));
        clickInDialog(waitDialog("委托确认"), confirm);
    }

    @Test
    public void selfDeal() {
        PbTradeDetailActivity d = startToOrderPage();
        // Picking a holding fills the contract on the order page; the check below waits for it to
        // show.
        tap(listWithRows(tabPage(d, PbQQTradeChiCangFragment.class), 2).getChildAt(0));
        TextView contract = (TextView) d.findViewById(R.id.qq_jy_option_choose);
        // contentEquals compares the CharSequence directly, without turning it into a String
        // first.
        assertTrue(pump(() -> "50ETF购12月2900".contentEquals(contract.getText()), WAIT));
        click(d.findViewById(R.id.qq_addprice));
        // Today's orders for the contract are counted first, so the wait below only needs one
        // more.
        int before = rowsOf(tradeData().GetDRWT(), "10009102").size();

        order(d, R.id.order_buy_3open, "确认买入开仓");
        // The buy must be recorded before the sell is placed, so the sell meets a resting buy.
        assertTrue(pump(() -> rowsOf(tradeData().GetDRWT(), "10009102").size() == before + 1, WAIT));
        order(d, R.id.order_sell_3open, "确认卖出开仓");

        Dialog alert = waitDialog("自成交提示");
        assertNotNull("no self-trade alert", alert);
        List<String> shown = PbAppDriver.visibleTexts(alert.getWindow().getDecorView());
        // The alert must show the shared price, 0.0500, and the amount, 1.
        assertTrue(shown.toString(), shown.contains("0.0500") && shown.contains("1"));
        // both orders filled under one deal number
        List<JSONObject> fills = rowsOf(tradeData().GetDRCJ_ORIGNAL(), "10009102");
        JSONObject last = fills.get(fills.size() - 1);
        JSONObject other = fills.get(fills.size() - 2);
        // The two fills share the value under "650" and must differ under "65".
        assertEquals(last.getAsString("650"), other.getAsString("650"));
        assertTrue(!last.getAsString("65").equals(other.getAsString("65")));
    }
}
