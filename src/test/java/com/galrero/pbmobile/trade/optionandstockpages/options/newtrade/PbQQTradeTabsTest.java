/*
 * Walks the order page's tabs after login in one scenario, with native graphics so that text
 * measuring and auto-size behave as on a device and the layout checks mean something. Each section
 * switches tab with clickTab, finds the tab's view with tabPage or its fragment with tab(), and
 * checks what is shown against the stub engine's data from tradeData() or PbGlobalData. The
 * sections share the page and the engine, so order matters: the watch-list pick changes the
 * current option, and the quick close adds an order that the orders tab then lists. The last step
 * sends a cancel for a filled order straight through PbJYDataManager, because the page itself
 * offers no cancel there.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeBaseFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeKeCheFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeWeiTuoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeWuDangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeZiXuanFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeZouShiFragment;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbTrendRecord;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * T4-T7: the tabs of the order page after login: positions with their P/L and quick close, the
 * cancellable orders (cancel one, its confirm showing each label beside its value), fills, today's
 * orders (no cancel on a filled one, and the engine refuses it), the five-level book and the trend of
 * the chosen contract, the watch list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device: the cells' auto-size is real
@Config(qualifiers = "w400dp-h1400dp")
public class PbQQTradeTabsTest {

    /**
     * Keeps the row with the largest field 65, parsed as a long so that "1010" beats "999", which
     * a string comparison would get wrong. Starting from row 0 means a one-row list returns that
     * row; an empty list throws from get(0).
     */
    private static JSONObject newest(java.util.List<JSONObject> rows) {
        JSONObject n = rows.get(0);
        for (JSONObject r : rows) {
            n = Long.parseLong(r.getAsString("65")) > Long.parseLong(n.getAsString("65")) ? r : n;
        }
        return n;
    }

    /**
     * Sums the minutes' volumes so they can be checked against the day's total volume reported by
     * the quote.
     */
    private static double volume(java.util.List<PbTrendRecord> minutes) {
        double sum = 0;
        for (PbTrendRecord m : minutes) {
            sum += m.volume;
        }
        return sum;
    }

    /**
     * Searches the order fragment's child fragments for one of class cls. The cast assumes every
     * tab fragment extends PbQQTradeBaseFragment, and a tab with no fragment fails with an
     * AssertionError.
     */
    private static PbQQTradeBaseFragment tab(PbTradeDetailActivity d, Class<?> cls) {
        for (android.support.v4.app.Fragment f : orderFragment(d).getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (PbQQTradeBaseFragment) f;
            }
        }
        throw new AssertionError("no tab " + cls);
    }

    @Test
    public void tabs() {
        PbTradeDetailActivity d = startToOrderPage();

        // positions: two rows; the money eye shows the floating P/L of the account's data
        View positions = tabPage(d, PbQQTradeChiCangFragment.class);
        ListView rows = listWithRows(positions, 2);
        // the column titles read at one size, each on one line within its cell
        android.view.ViewGroup titles = (android.view.ViewGroup) positions.findViewById(R.id.ll_header_container);
        // Every title must have the first title's text size, lie on a single line, and have a
        // laid-out line no wider than the view; a shrunk or wrapped title fails with its text and
        // size.
        for (int i = 0; i < titles.getChildCount(); i++) {
            TextView t = (TextView) titles.getChildAt(i);
            assertTrue(t.getText() + " at " + t.getTextSize(), t.getTextSize() == ((TextView) titles.getChildAt(0)).getTextSize()
                    && t.getLineCount() == 1 && t.getLayout().getLineWidth(0) <= t.getWidth());
        }
        android.widget.CheckBox eye = (android.widget.CheckBox) d.findViewById(R.id.pb_trade_order_cb);
        click(eye);
        // Gives the rows time to redraw after the eye is toggled, before their texts are read.
        pump(500);
        // floating P/L of a long position = (last - average open) x quantity x multiplier, as shown in its row
        java.util.List<String> row = PbAppDriver.visibleTexts(rows.getChildAt(0));
        String[] prices = row.get(2).split("\n");
        // The price cell holds the average open price on line one and the last price on line two.
        // Worked example: open 0.0500 and last 0.0620 give 0.0120 x 10 x 10000 = 1200.00, which
        // must equal the P/L cell.
        double expected = (Double.parseDouble(prices[1]) - Double.parseDouble(prices[0])) * 10 * 10000;
        assertEquals(row.toString(), String.format("%.2f", expected), row.get(3));
        // the two-line cells (持仓/可用, 开仓均价/现价) show both lines at a readable size
        for (int cell = 1; cell <= 2; cell++) {
            String text = row.get(cell);
            // The cell's TextView is found by its trimmed text, because visibleTexts gives only
            // strings.
            TextView two = (TextView) PbAppDriver.first(rows.getChildAt(0), v -> v instanceof TextView
                    && text.equals(((TextView) v).getText().toString().trim()));
            assertTrue(text, two.getLineCount() == 2 && two.getLayout().getLineBottom(1) <= two.getHeight());
            assertTrue(text + " at " + two.getTextSize(), two.getTextSize() >= 12 * d.getResources().getDisplayMetrics().density);
        }

        // a row's buttons show once it is chosen and hold their words; its 详情 gives its own contract's last price
        assertTrue(!rows.getChildAt(1).findViewById(R.id.btn_position_detail).isShown());
        TextView contract = (TextView) d.findViewById(R.id.qq_jy_option_choose);
        // Newlines are removed because the row may break the name across lines while the form
        // shows it on one.
        String name = PbAppDriver.visibleTexts(rows.getChildAt(1)).get(0).replace("\n", "");
        tap(rows.getChildAt(1));
        assertTrue(name + "/" + contract.getText(), pump(() -> rows.getChildAt(1).findViewById(R.id.btn_position_detail).isShown()
                && name.contentEquals(contract.getText()), WAIT));
        TextView detail = (TextView) rows.getChildAt(1).findViewById(R.id.btn_position_detail);
        // The laid-out text must fit in the button's height less its compound padding, so that the
        // words are not clipped.
        assertTrue(detail.getLayout().getHeight() + "/" + detail.getHeight(), detail.getLayout().getHeight()
                <= detail.getHeight() - detail.getCompoundPaddingTop() - detail.getCompoundPaddingBottom());
        // The last price is taken before the tap, from the second line of the price cell.
        String last = PbAppDriver.visibleTexts(rows.getChildAt(1)).get(2).split("\n")[1];
        tap(detail);
        android.app.Dialog info = waitDialog("持仓详情");
        java.util.List<String> lines = PbAppDriver.visibleTexts(info.getWindow().getDecorView());
        assertEquals(lines.toString(), lines.indexOf("合约名称:"), lines.lastIndexOf("合约名称:")); // the name row once
        String price = lines.get(lines.indexOf("最新价:") + 1); // the row's price at the tap (a push may come in between)
        assertTrue(lines + " / " + last, price.equals(last)
                || price.equals(PbAppDriver.visibleTexts(rows.getChildAt(1)).get(2).split("\n")[1]));
        clickInDialog(info, "确认");

        // five-level book of the contract picked from the positions
        tap(rows.getChildAt(0));
        clickTab(d, "五档");
        View book = tabPage(d, PbQQTradeWuDangFragment.class);
        TextView limitUp = (TextView) book.findViewById(R.id.top_price);
        assertTrue(pump(() -> limitUp.getText().length() > 0, WAIT));

        // trend of the same contract: the engine's minutes of the option and of its underlying, up to their last prices
        clickTab(d, "走势");
        PbQQTradeBaseFragment zs = tab(d, PbQQTradeZouShiFragment.class);
        // The lists are fetched once and read again inside the poll, so the check relies on them
        // being the same objects the page keeps filling.
        java.util.ArrayList<PbTrendRecord> opt = PbGlobalData.getInstance().getTrendDataArray();
        java.util.ArrayList<PbTrendRecord> und = PbGlobalData.getInstance().getTrendStockDataArray();
        // Both series must hold more than 100 minutes, and each series' last minute must equal the
        // current last price of its quote.
        assertTrue(opt.size() + "/" + und.size(), pump(() -> opt.size() > 100 && und.size() > 100
                && opt.get(opt.size() - 1).now == zs.getCurrentOptiondata().HQRecord.nLastPrice
                && und.get(und.size() - 1).now == zs.getCurrentStockdata().HQRecord.nLastPrice, WAIT));
        assertEquals("10009102/510050", zs.getCurrentOptiondata().ContractID + "/" + zs.getCurrentStockdata().ContractID);
        // while the quotes of both stream in, each deal is added once: the minutes never hold more than the day's volume
        pump(6000);
        assertTrue(volume(opt) + "/" + volume(und), pump(() -> volume(opt) <= zs.getCurrentOptiondata().HQRecord.volume
                && volume(und) <= zs.getCurrentStockdata().HQRecord.volume, 2000));
        assertTrue(zs.getView().findViewById(R.id.pb_trend_frame_qq_trendLine).isShown());

        // watch list: the options among the self stocks; picking one puts it into the order form
        java.util.ArrayList<PbCodeInfo> mine = new java.util.ArrayList<>();
        // One stock and one option are added; only the option may appear in the watch tab, which
        // is why the count must be 1. A result of 0 or more is taken as success.
        mine.add(new PbCodeInfo((short) 1000, "600000", (short) 1, "浦发银行", (short) 2));
        mine.add(new PbCodeInfo((short) 1020, "10009114", (short) 0, "50ETF购1月3000", (short) 4));
        assertTrue(PbSelfStockManager.getInstance().addSelfStock(0, 0, "3", mine) >= 0);
        clickTab(d, "自选");
        ListView self = listWithRows(tabPage(d, PbQQTradeZiXuanFragment.class), 1);
        assertEquals(1, self.getAdapter().getCount());
        assertNotNull(findText(self, "50ETF购1月3000"));
        // Picking the row must make 10009114 both the form's contract and PbGlobalData's current
        // option.
        self.performItemClick(self.getChildAt(0), 0, 0);
        assertTrue(pump(() -> "50ETF购1月3000".contentEquals(contract.getText()), WAIT));
        assertEquals("10009114", PbGlobalData.getInstance().getCurrentOption().ContractID);

        // quick close of the first position: confirm, then a sell-close order for it
        clickTab(d, "持仓");
        // The count is taken before the close, so the close must add exactly one order on
        // 10009102.
        int before = rowsOf(tradeData().GetDRWT(), "10009102").size();
        tap(rows.getChildAt(0));
        // The row's buttons appear only once the row is chosen, so the close button is polled for
        // after the tap.
        assertTrue(pump(() -> findText(rows.getChildAt(0), "平仓") != null, WAIT));
        click(findText(rows.getChildAt(0), "平仓"));
        android.app.Dialog close = waitDialog("卖出平仓");
        assertNotNull(close);
        clickInDialog(close, "确认全部平仓");
        assertTrue(pump(() -> rowsOf(tradeData().GetDRWT(), "10009102").size() == before + 1, WAIT));
        JSONObject closeOrder = newest(rowsOf(tradeData().GetDRWT(), "10009102"));
        // The newest order by number is the close; joining fields 112, 117 and 130 puts all three
        // into one assertion. The 10 matches the quantity used in the P/L check.
        assertEquals("sell-close of the whole position", "1/1/10", closeOrder.getAsString("112") + "/"
                + closeOrder.getAsString("117") + "/" + closeOrder.getAsString("130"));

        // fills: the account's fills are listed
        clickTab(d, "成交");
        ListView fills = listWithRows(tabPage(d, PbQQTradeChengJiaoFragment.class), 1);
        assertNotNull(findText(fills, "50ETF购"));

        // today's orders: a filled order offers no cancel, a reported one does
        clickTab(d, "委托");
        ListView orders = listWithRows(tabPage(d, PbQQTradeWeiTuoFragment.class), 2);
        java.util.List<String> shown = PbAppDriver.visibleTexts(orders);
        assertTrue(shown.toString(), shown.contains("买开") && shown.contains("已成") && shown.contains("已报"));
        // the close order may rest when the price moved before it was sent; each open order offers 撤单, no other
        assertEquals("only the reported orders offer 撤单", findAllText(orders, "已报").size()
                + findAllText(orders, "部分成交").size(), findAllText(orders, "撤单").size());

        // cancellable: tap the reported order 1002, confirm, it is cancelled
        clickTab(d, "可撤");
        ListView open = listWithRows(tabPage(d, PbQQTradeKeCheFragment.class), 1);
        // The found text view sits inside the row, so the search climbs to the list's direct
        // child; performItemClick and getPositionForView need the row itself.
        View row1002 = findText(open, "50ETF购1月3000");
        while (row1002.getParent() != open) {
            row1002 = (View) row1002.getParent();
        }
        open.performItemClick(row1002, open.getPositionForView(row1002), 0);
        pump(300);
        // the confirm shows every label beside its value, down to the last: 撤单数量
        android.app.Dialog cancel = waitDialog("撤单确认");
        // The first 10009114 order is taken to be 1002. The dialog must show its number and a
        // cancel quantity of field 130 minus field 113; for example, 5 and 2 give "撤单数量: 3".
        JSONObject o1002 = rowsOf(tradeData().GetDRWT(), "10009114").get(0);
        java.util.List<String> confirm = PbAppDriver.visibleTexts(cancel.getWindow().getDecorView());
        assertTrue(confirm.toString(), confirm.contains("委托编号: " + o1002.getAsString("65")) && confirm.contains("撤单数量: "
                + (Integer.parseInt(o1002.getAsString("130")) - Integer.parseInt(o1002.getAsString("113")))));
        clickInDialog(cancel, "确认");
        // After the confirm, that order's field 156 must turn to "4" and the sent toast must
        // appear.
        assertTrue(pump(() -> "4".equals(rowsOf(tradeData().GetDRWT(), "10009114").get(0).getAsString("156")), WAIT));
        assertTrue(pump(() -> "撤单请求已发送成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));

        // the engine refuses to cancel the filled order 1001; the page shows why
        JSONObject filled = null;
        // Keeps the last 10009102 row numbered 1001; the check that follows assumes one exists.
        for (JSONObject r : rowsOf(tradeData().GetDRWT(), "10009102")) {
            filled = "1001".equals(r.getAsString("65")) ? r : filled;
        }
        assertEquals("3", filled.getAsString("156"));
        // The page offers no cancel on a filled order, so the request goes straight to the data
        // manager, using the order's field 52 and the page number 802201, to reach the engine's
        // refusal.
        PbJYDataManager.getInstance().Request_WTCD(-1, 802201, 802201, "1001", "", filled.getAsString("52"),
                "SHQQ-A", "10009102", "", "", "");
        assertTrue(pump(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("不能撤单"), WAIT));
    }
}
