/*
 * Runs the option order page after login against the trade engine's data: entry from a position
 * row, order caps, a filled buy-open, sliced orders, a resting sell-open and the contract chooser.
 * Each order goes through the page's buttons and dialogs. The test then waits with pump until the
 * engine's order, fill, money and holding tables show the effect. Because money and held quantity
 * are read before each order, the later checks compare against those readings. The private helpers
 * pick rows of those tables by order number or contract, read the money row, and count the
 * fragment's broadcast receivers.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeTestSupport;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * T2: the option order page 802201 after login. A position row fills the form; buy-open goes through the
 * profit check and the confirm dialog to an order number; a filled order changes money and position; the
 * single-order cap stops an order; an order over the split size goes out in slices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PbQQTradeOrderFragmentTest {
    /**
     * Contract code that rowsOf uses to keep only this option's rows in the engine tables.
     */
    private static final String CODE = "10009102";

    @Test
    public void orderEntry() {
        PbTradeDetailActivity d = startToOrderPage();
        View positions = tabPage(d, PbQQTradeChiCangFragment.class);
        // Tapping the first position row fills the form with that contract and its quantity.
        tap(listWithRows(positions, 2).getChildAt(0));
        // the money row is masked on entry, as the positions' margins are, until the eye is checked
        TextView available = (TextView) d.findViewById(R.id.pb_jy_qq_kyzj_amount);
        android.widget.CheckBox eye = (android.widget.CheckBox) d.findViewById(R.id.pb_trade_order_cb);
        // The tag being set is taken as the moment the money row has been filled.
        assertTrue(pump(() -> available.getTag() != null, WAIT));
        assertTrue(available.getText() + "/" + eye.isChecked(), "****".contentEquals(available.getText()) && !eye.isChecked()
                && findText(positions, "保证金 ******") != null);
        click(eye);
        TextView contract = (TextView) d.findViewById(R.id.qq_jy_option_choose);
        assertTrue(pump(() -> "50ETF购12月2900".contentEquals(contract.getText()), WAIT));
        EditText count = (EditText) d.findViewById(R.id.pb_qq_amount);
        assertEquals("the closable quantity is proposed", "10", count.getText().toString());

        // single-order cap (500 by default)
        count.setText("501");
        click(d.findViewById(R.id.order_buy_3open));
        Dialog cap = waitDialog("单笔上限不能超过500张");
        assertNotNull(cap);
        cap.dismiss();

        // buy open 2 at a limit price that fills at once
        double before = money("93");
        int held = qty();
        click(d.findViewById(R.id.qq_addprice));
        ((EditText) d.findViewById(R.id.pb_qq_price)).setText("0.0800");
        count.setText("2");
        click(d.findViewById(R.id.order_buy_3open));
        Dialog confirm = waitDialog("委托确认");
        assertNotNull("no confirm dialog", confirm);
        List<String> shown = com.galrero.pbmobile.PbAppDriver.visibleTexts(confirm.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.toString().contains("0.0800") && shown.toString().contains("买入开仓"));
        clickInDialog(confirm, "确认买入开仓");
        assertTrue(pump(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托编号："), WAIT));
        // The order number follows the fixed prefix of the toast and is used to find the order's
        // rows.
        String orderNo = ShadowToast.getTextOfLatestToast().substring("委托编号：".length());
        assertTrue(pump(() -> qty() == held + 2, WAIT));
        JSONObject order = find(rowsOf(tradeData().GetDRWT(), CODE), orderNo);
        assertEquals("3", order.getAsString("156"));
        // two contracts of 10000 at the market's price, which the order's 0.0800 reaches
        double price = Double.parseDouble(find(rowsOf(tradeData().GetDRCJ_ORIGNAL(), CODE), orderNo).getAsString("114"));
        assertTrue("filled at " + price, price > 0 && price <= 0.08);
        // The cost of two contracts of 10000 at the fill price is 2 × price × 10000, which at
        // 0.0800 would be 1600.00; the money taken must exceed it.
        assertTrue("money not taken: " + money("93"), before - money("93") > 2 * price * 10000);
        assertTrue(pump(() -> available.getText().toString().equals(String.format("%.2f", money("93"))), WAIT));

        // an order over the split size goes out in slices of that size
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ_XJ", 4);
        int orders = rowsOf(tradeData().GetDRWT(), CODE).size();
        ((EditText) d.findViewById(R.id.pb_qq_price)).setText("0.0500");
        count.setText("10");
        click(d.findViewById(R.id.order_buy_3open));
        clickInDialog(waitDialog("委托确认"), "确认买入开仓");
        assertTrue(pump(() -> rowsOf(tradeData().GetDRWT(), CODE).size() == orders + 3, WAIT));
        List<JSONObject> rows = rowsOf(tradeData().GetDRWT(), CODE);
        int total = 0;
        for (JSONObject r : rows) {
            // Only the rows at 0.0500 belong to this order, since earlier orders used 0.0800. Each
            // row's quantity must be at most 4, and together they must make 10.
            if ("0.0500".equals(r.getAsString("129"))) {
                assertTrue(Integer.parseInt(r.getAsString("130")) <= 4);
                total += Integer.parseInt(r.getAsString("130"));
            }
        }
        assertEquals(10, total);

        // sell open 1 at a price the market does not reach: the confirm dialog's margin is what the engine freezes
        double free = money("93");
        ((EditText) d.findViewById(R.id.pb_qq_price)).setText("0.5000");
        count.setText("1");
        click(d.findViewById(R.id.order_sell_3open));
        Dialog sell = waitDialog("占用保证金");
        String margin = ((TextView) findText(sell.getWindow().getDecorView(), "占用保证金")).getText().toString();
        // The dialog line reads label, colon, amount; the number after the colon is parsed.
        double bzj = Double.parseDouble(margin.substring(margin.indexOf(':') + 1).trim());
        assertTrue(margin, bzj > 1000);
        clickInDialog(sell, "确认卖出开仓");
        assertTrue(pump(() -> money("93") < free, WAIT));
        // The drop must equal the dialog's margin plus 2.00, within 0.01.
        assertEquals("margin + fee frozen", bzj + 2.00, free - money("93"), 0.01);

        // T3: the chooser (802207) picks another contract for the form
        click(d.findViewById(R.id.qq_jy_option_choose));
        android.app.Activity chooser = com.galrero.pbmobile.PbAppDriver.follow(
                com.galrero.pbmobile.trade.optionandstockpages.customviews.PbQQTradeOptionSelectActivity.class, WAIT);
        assertNotNull(chooser);
        android.widget.ListView calls = listWithRows(chooser.findViewById(R.id.listView_left), 1);
        // Clicking the first call row sets the global current option and closes the chooser.
        calls.performItemClick(calls.getChildAt(0), 0, 0);
        assertTrue(String.valueOf(com.galrero.pbmobile.PbAppDriver.visibleTexts(calls)), chooser.isFinishing());
        String picked = com.galrero.uimanager.data.PbGlobalData.getInstance().getCurrentOption().ContractName;
        android.app.Instrumentation inst = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming makes the page pick up the chooser's contract, and also tests how
        // it registers its receiver on resume.
        inst.callActivityOnPause(d);
        inst.callActivityOnResume(d);
        assertTrue(picked + " / " + contract.getText(), pump(() -> picked.contentEquals(contract.getText()), WAIT));
        assertTrue(!"50ETF购12月2900".equals(picked));
        // each resume replaces the page's name table receiver rather than adding one more
        assertEquals(1, nameTableReceivers(d));
    }

    /**
     * Uses reflection on the local broadcast manager's action map to list the receivers of
     * HQ_NAME_TABLE_CHANGED. It counts only those whose class is declared inside
     * PbQQTradeOrderFragment, and a reflection failure fails the test.
     */
    private static int nameTableReceivers(android.content.Context context) {
        try {
            java.lang.reflect.Field actions = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mActions");
            actions.setAccessible(true);
            List<?> records = ((java.util.Map<String, List<?>>) actions.get(
                    android.support.v4.content.LocalBroadcastManager.getInstance(context))).get("HQ_NAME_TABLE_CHANGED");
            int count = 0;
            for (Object r : records) {
                java.lang.reflect.Field receiver = r.getClass().getDeclaredField("receiver");
                receiver.setAccessible(true);
                count += receiver.get(r).getClass().getEnclosingClass() == PbQQTradeOrderFragment.class ? 1 : 0;
            }
            return count;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Matches rows on field 65 and fails with the rows listed if no row has the number.
     */
    private static JSONObject find(List<JSONObject> rows, String orderNo) {
        for (JSONObject r : rows) {
            if (orderNo.equals(r.getAsString("65"))) {
                return r;
            }
        }
        throw new AssertionError("no order " + orderNo + " in " + rows);
    }

    /**
     * Reads the named field of the first row in the engine's money data as a double.
     */
    private static double money(String field) {
        return Double.parseDouble(((JSONObject) ((net.minidev.json.JSONArray) tradeData().GetMoney().get("data")).get(0)).getAsString(field));
    }

    /**
     * Returns the quantity of the first row of this contract whose field 112 is 0, or 0 when there
     * is none.
     */
    private static int qty() {
        for (JSONObject r : rowsOf(tradeData().GetHoldStock(), CODE)) {
            if ("0".equals(r.getAsString("112"))) {
                return Integer.parseInt(r.getAsString("135"));
            }
        }
        return 0;
    }
}
