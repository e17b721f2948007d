/*
 * Tests the combined-strategy margin pages against the trade engine: building and unwinding a
 * Shanghai bull put spread, converting a short call to covered, and closing one leg of a Shenzhen
 * bull call spread. Each test starts from a logged-in order page and opens the page through
 * FunctionNavigator.jumpTo. It then works the page as a user does: the tabs, the strategy pop-up,
 * row clicks, and the action panel shown in pb_option_combine_other_activity_frame. Orders sent
 * straight through PbJYDataManager set up the engine state each case needs. Every check waits with
 * pumpClock on the shared trade data, because the engine answers asynchronously.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.PbTradePagesTestSupport;
import com.galrero.pbmobile.trade.PbTradeTestSupport;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * T8: combined-strategy margin (802212). The account holds a long put 2900 (3) and a short put 3000
 * (5) of December: they build a bull put spread whose margin is the strike gap; unwinding it gives the
 * legs back; both requests are listed as combination orders. The page offers only pairs that fit the
 * strategy's legs; the engine refuses legs held back by a pending close order, and the page shows its
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class PbOptionCombinedStrategyActivityTest {

    /**
     * Set by each test once the page has opened; every helper below reads it, so they work only
     * after that.
     */
    private PbOptionCombinedStrategyActivity page;

    /**
     * Tab order as the tests use it: 0 the combinations held, 1 building from holdings, 2 the
     * combination orders, 3 the strategy explanation.
     */
    private void tab(int index) {
        ((TabLayout) page.findViewById(R.id.pb_combine_pagerTitle)).getTabAt(index).select();
        PbAppDriver.pump(100);
    }

    private ListView list(int id, int rows) {
        ListView l = (ListView) page.findViewById(id);
        // Waits for the adapter and the laid-out rows to both equal rows exactly, so rows 0 waits
        // for an emptied list. The assert turns a timeout into a failure that shows the count.
        PbTradePagesTestSupport.pumpClock(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows && l.getChildCount() == rows, WAIT);
        assertEquals(rows, l.getAdapter().getCount());
        return l;
    }

    private double margin() {
        // Parsed afresh on each call from field "111" of the first money row, so it follows the
        // engine's latest answer.
        return Double.parseDouble(((JSONObject) ((JSONArray) PbTradeTestSupport.tradeData().GetMoney().get("data")).get(0)).getAsString("111"));
    }

    /** Picks a strategy in the bottom list; the list of the rows (holdings or pairs) it offers, rows long. */
    private ListView pick(String strategy, int rows) {
        PbTradeTestSupport.click(page.findViewById(R.id.pb_rb_option_combine_create_choose));
        // The strategy chooser opens as a pop-up window; the newest one is taken.
        PopupWindow pop = Shadows.shadowOf(PbAppDriver.app()).getLatestPopupWindow();
        ListView strategies = PbTradePagesTestSupport.views(pop.getContentView(), ListView.class).get(0);
        ListAdapter a = strategies.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Rows are matched on their "757" value. A row view is built with getView and clicked,
            // so the choice goes through the row's own click listener; every matching row is
            // clicked.
            if (strategy.equals(((JSONObject) a.getItem(i)).getAsString("757"))) {
                a.getView(i, null, strategies).performClick();
            }
        }
        PbAppDriver.pump(100);
        // Then waits until exactly rows candidates are offered.
        return list(R.id.pb_lv_option_combine_create, rows);
    }

    /** Picks a strategy offering rows rows, then opens the panel of the row whose (first) leg is code. */
    private void openBuild(String strategy, int rows, String code, String button) {
        ListView pairs = pick(strategy, rows);
        for (int i = 0; i < rows; i++) {
            JSONObject row = (JSONObject) pairs.getAdapter().getItem(i);
            // A pair row holds its legs under MYKEY0 and MYKEY1 and is matched on the first leg's
            // code. A row without MYKEY0, as the covered conversion offers, is matched on its own
            // "63".
            Object leg = row.get(PbOptionCombinedStrategyUtils.MYKEY0);
            if (code.equals((leg == null ? row : (JSONObject) leg).getAsString("63"))) {
                pairs.performItemClick(pairs.getChildAt(i), i, i);
            }
        }
        PbAppDriver.pump(100);
        PbTradePagesTestSupport.click(pairs, button);
    }

    /** Clicks the action button of the panel shown over the page; returns the error dialog's texts, or null. */
    private String confirm(String action) {
        // The panel is taken to hide once the engine has answered; a dialog still shown then is
        // read as the error.
        PbTradePagesTestSupport.click(page.findViewById(R.id.pb_option_combine_other_activity_frame), action);
        PbTradePagesTestSupport.pumpClock(() -> page.findViewById(R.id.pb_option_combine_other_activity_frame).getVisibility() != View.VISIBLE, WAIT);
        if (PbTradeTestSupport.shownDialog() == null) {
            return null;
        }
        String shown = PbAppDriver.visibleTexts(PbTradeTestSupport.shownDialog().getWindow().getDecorView()).toString();
        // The error dialog is dismissed, so the next step starts with no dialog over the page.
        PbTradePagesTestSupport.clickInDialog("确定");
        return shown;
    }

    @Test
    public void buildsAndUnwindsABullPutSpread() {
        // as a trade web page's button opens it through the pbE bridge's jumpTo
        new FunctionNavigator(PbTradeTestSupport.startToOrderPage()).jumpTo("pageId=802212");
        page = PbAppDriver.follow(PbOptionCombinedStrategyActivity.class, WAIT);
        assertNotNull(page);
        // Waits until the trade data holds getM_ZHBZJCLQD, which the page requests on opening.
        // before is read only after this, so it is the margin with no combination built.
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> PbTradeTestSupport.tradeData().getM_ZHBZJCLQD() != null, WAIT));
        double before = margin();

        tab(1);
        // a bear put spread wants its long put at the higher strike: the account's puts make no pair for it
        pick("PXSJC", 0);
        assertTrue(PbTradeTestSupport.texts(page).contains("当前无符合该组合构建规则的合约"));
        // a bull put spread pairs the two puts only, not the long call with the short put
        JSONObject pair = (JSONObject) pick("PNSJC", 1).getAdapter().getItem(0);
        assertEquals("10009107/10009109", ((JSONObject) pair.get(PbOptionCombinedStrategyUtils.MYKEY0)).getAsString("63")
                + "/" + ((JSONObject) pair.get(PbOptionCombinedStrategyUtils.MYKEY1)).getAsString("63"));

        // a pending close order holds back 2 of the 3 long puts: too few legs for 3 combinations
        PbJYDataManager.getInstance().Request_WT(-1, 802212, 802212, "SHQQ-A", "10009107", '1', '1', "2",
                "0.5000", "", "", 0, '0', "");
        // Waits until the order is listed, so the engine already counts the puts as held back when
        // the build is tried.
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> !PbTradeTestSupport.rowsOf(PbTradeTestSupport.tradeData().GetDRWT(), "10009107").isEmpty(), WAIT));
        openBuild("PNSJC", 1, "10009107", "构建组合");
        String err = confirm("构建组合");
        assertTrue(err, err != null && err.contains("成分合约可用数量不足"));
        JSONObject order = PbTradeTestSupport.rowsOf(PbTradeTestSupport.tradeData().GetDRWT(), "10009107").get(0);
        // Cancels by the order's "65" value.
        PbJYDataManager.getInstance().Request_WTCD(-1, 802212, 802212, order.getAsString("65"), "", "", "SHQQ-A", "10009107", "", "", "");
        // The retry waits until the order's "156" value reads "4", so the build is tried only
        // after the engine has handled the cancel.
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> "4".equals(PbTradeTestSupport.rowsOf(PbTradeTestSupport.tradeData().GetDRWT(), "10009107").get(0).getAsString("156")), WAIT));

        // bull put spread 2900/3000 x3: its margin is the strike gap, 0.1 x 10000 x 3, in place of the
        // margin of 3 of the 5 short puts
        openBuild("PNSJC", 1, "10009107", "构建组合");
        // Null means no error dialog appeared.
        assertEquals(null, confirm("构建组合"));
        tab(0);
        ListView combos = list(R.id.pb_combine_cc_lb, 1);
        List<String> shown = PbAppDriver.visibleTexts(combos.getChildAt(0));
        assertTrue(shown.toString(), shown.contains("3000.00") && shown.contains("3/3"));
        // the row's cells stand side by side: strategy, legs, quantity, margin; each under its title
        View row = combos.getChildAt(0);
        int[] cells = {R.id.pb_option_combine_cc_item_name, R.id.pb_option_combine_cc_item_content,
                R.id.pb_option_combine_cc_item_num, R.id.pb_option_combine_cc_item_bzj};
        // For each neighbouring pair of cells: same parent, the right cell starts at or after the
        // left cell's end, and its width is not zero.
        for (int i = 1; i < cells.length; i++) {
            View left = row.findViewById(cells[i - 1]);
            View right = row.findViewById(cells[i]);
            assertTrue("cells in columns", left.getParent() == right.getParent() && right.getLeft() >= left.getRight() && right.getWidth() > 0);
        }
        String[] titles = {"策略", "合约", "持仓/可用", "保证金"};
        ViewGroup titleRow = (ViewGroup) page.findViewById(R.id.pb_ll_combine_cc_title);
        // Each title must sit at the same screen x and have the same width as the cell under it.
        for (int i = 0; i < cells.length; i++) {
            TextView title = (TextView) titleRow.getChildAt(i);
            int[] at = new int[2], cellAt = new int[2];
            title.getLocationOnScreen(at);
            row.findViewById(cells[i]).getLocationOnScreen(cellAt);
            assertTrue(titles[i] + " over its column", titles[i].equals(title.getText().toString()) && title.isShown()
                    && at[0] == cellAt[0] && title.getWidth() == row.findViewById(cells[i]).getWidth());
        }
        // The check treats before as the margin of the five short puts alone: two of them stay
        // uncombined, keeping 2/5 of it, and the spread adds its strike gap of 3000. For example,
        // before = 20000 gives 8000 + 3000 = 11000. The 0.01 tolerance allows for floating-point
        // error.
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> Math.abs(margin() - (before * 2 / 5 + 3000)) < 0.01, WAIT));

        // unwind: the combination is gone and the short put's margin is charged again
        chooseFirstRow(combos, "解除组合");
        assertEquals(null, confirm("解除组合"));
        // Waits until the combination list is empty.
        list(R.id.pb_combine_cc_lb, 0);
        // Compared exactly: unwinding must bring the margin back to its starting value.
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> margin() == before, WAIT));

        // the combination orders: the build and the unwind
        tab(2);
        List<String> orders = PbAppDriver.visibleTexts(list(R.id.pb_option_combine_wt_lv, 2));
        assertTrue(orders.toString(), orders.contains("认沽牛市价差/构建") && orders.contains("认沽牛市价差/解除"));

        // ordinary to covered: a short call sold now is covered by the locked 50ETF shares
        PbJYDataManager.getInstance().Request_WT(-1, 802212, 802212, "SHQQ-A", "10009104", '1', '0', "1", "0.0200", "", "", 0, '0', "");
        // Waits until the sold call appears as a position before converting it.
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> !PbTradeTestSupport.rowsOf(PbTradeTestSupport.tradeData().GetHoldStock(), "10009104").isEmpty(), WAIT));
        tab(1);
        // This strategy offers 2 single rows, matched on the row's own code.
        openBuild("ZBD", 2, "10009104", "普通转备兑");
        assertEquals(null, confirm("确定"));
        // Waits until the call's position row shows "1" in its "125" field after the conversion.
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> "1".equals(PbTradeTestSupport.rowsOf(PbTradeTestSupport.tradeData().GetHoldStock(), "10009104").get(0).getAsString("125")), WAIT));

        // the strategy explanation: the page of the app's config tree
        tab(3);
        String url = Shadows.shadowOf((WebView) page.findViewById(R.id.pb_zhcl_webview)).getLastLoadedUrl();
        // The last URL the web view loaded must point to a file that exists on disk.
        assertTrue(url, new File(Uri.parse(url).getPath()).isFile());
    }

    /**
     * T8 Shenzhen (802213): a bull call spread 3900/4000 x2 of the 300ETF options; closing one of
     * its short 4000 calls (单边平仓) takes it out of the combination and lists the order.
     */
    @Test
    public void closesOneLegOfAShenzhenSpread() {
        PbTradeDetailActivity detail = PbTradeTestSupport.startToOrderPage();
        // Two orders of 2 contracts each, in two different contracts; the wait below needs the
        // 90000102 position row to be present exactly once.
        PbJYDataManager.getInstance().Request_WT(-1, 802213, 802213, "SZQQ-A", "90000101", '0', '0', "2", "1.0000", "", "", 0, '0', "");
        PbJYDataManager.getInstance().Request_WT(-1, 802213, 802213, "SZQQ-A", "90000102", '1', '0', "2", "0.0001", "", "", 0, '0', "");
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> PbTradeTestSupport.rowsOf(PbTradeTestSupport.tradeData().GetHoldStock(), "90000102").size() == 1, WAIT));
        // The build request is sent straight to the engine, bypassing the page: the strategy code
        // goes under "757", as in the strategy list's items, the two leg codes under "786" and
        // "787", and "2" under "130", matching the size of both orders.
        JSONObject build = new JSONObject();
        build.put("757", "CNSJC");
        build.put("786", "90000101");
        build.put("787", "90000102");
        build.put("130", "2");
        PbOptionCombinedStrategyUtils.requestWT(PbOptionCombinedStrategyUtils.FUNC_BUILD, build);

        // the close is offered once the strategy list (9004) is known when the page opens: a second visit
        for (int visit = 0; visit < 2; visit++) {
            // page is null on the first pass, so only the second pass finishes the page left open
            // by the first before opening it again.
            if (page != null) {
                page.finish();
                PbAppDriver.pump(100);
            }
            new FunctionNavigator(detail).jumpTo("pageId=802213");
            page = PbAppDriver.follow(PbOptionCombinedStrategyActivity.class, WAIT);
            assertTrue(PbTradePagesTestSupport.pumpClock(() -> PbTradeTestSupport.tradeData().getM_ZHBZJCLQD() != null, WAIT));
        }
        tab(2);
        tab(0);
        ListView combos = list(R.id.pb_combine_cc_lb, 1);
        chooseFirstRow(combos, "单边平仓");
        View panel = page.findViewById(R.id.pb_option_combine_other_activity_frame);
        ((EditText) panel.findViewById(R.id.pb_option_combine_dbpc_num)).setText("1");
        PbTradeTestSupport.click(panel.findViewById(R.id.pb_option_combine_dbpc_btn));
        PbTradePagesTestSupport.clickInDialog("确认买入平仓");
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> panel.getVisibility() != View.VISIBLE, WAIT));
        // After the close, the combination row reads 1/1.
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> PbAppDriver.visibleTexts(combos).contains("1/1"), WAIT));

        tab(2);
        List<String> orders = PbAppDriver.visibleTexts(list(R.id.pb_option_combine_wt_lv, 2));
        assertTrue(orders.toString(), orders.contains("认购牛市价差/构建") && orders.contains("认购牛市价差策略/平仓"));
    }

    /** Chooses the first combination and taps its action; a trade push (6020/56004) collapses the chosen row 400 ms
     * later from a pool thread, so the row is chosen again while the action is not shown. */
    private static void chooseFirstRow(ListView combos, String action) {
        // Tries at most five times, 2.5 s of pumping in all. The action is clicked after the loop
        // even if it never showed.
        for (int i = 0; i < 5 && !PbAppDriver.visibleTexts(combos).contains(action); i++) {
            combos.performItemClick(combos.getChildAt(0), 0, 0);
            PbAppDriver.pump(500);
        }
        PbTradePagesTestSupport.click(combos, action);
    }
}
