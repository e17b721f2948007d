/*
 * Runs one long Robolectric scenario over the stock detail page for 600000, opened by command from
 * the main screen. It checks the quote header against base data, then the order book and deal rows
 * across theme switches, then the five-day and one-day trend charts. It ends with day K-line
 * paging by dragging and with 60-minute bars updated by quote pushes. Each step waits on a
 * condition, often over PbGlobalData's trend and K-line lists captured once, so those lists must
 * change in place. The steps build on each other: the page stays in the black theme after the
 * five-day step, and the K-line steps reuse one list for day and 60-minute bars.
 */
package com.galrero.pbmobile.stockdetail.stock;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.common.kline.PbKLineFrame;
import com.galrero.pbmobile.stockdetail.common.kline.PbKlineView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galrero.pbmobile.stockdetail.DetailTestSupport.*;
import static org.junit.Assert.*;

/**
 * D3 stock detail 801109: quote title with base-data ratios, stock book and deals, five days back to one, read in
 * both themes, also after a change on the page; D6 K-line dates and paging, 60-minute bars.
 */
@RunWith(RobolectricTestRunner.class)
public class PbGeGuDetailFragmentTest {

    @Test
    public void stockDetailAndKLinePaging() {
        Activity main = startToMain();
        // The short argument is 2 here and 1 in the index test; only the fragment check below
        // shows which page this opens.
        final PbMarketDetailActivity d = openByCommand(main, SH, "600000", (short) 2);
        // The title is read only after the stock fragment exists, allowing it up to 5000 ms.
        waitFor("stock fragment", () -> fragment(d, PbGeGuDetailFragment.class) != null, 5000);
        assertEquals("浦发银行(600000)", title(d));

        // price and the P/E and P/B from the base data (last profit per share 1.24, net assets 21.35)
        waitFor("P/E", () -> !text(d, R.id.tv_detail_shiyinglv).contains("-"), 10000);
        // The price is read after the P/E has lost its "-", so price and ratios come from one
        // update. For example, a price of 10.00 gives 10.00 / 1.24 = 8.06 as the P/E and 10.00 /
        // 21.35 = 0.47 as the P/B.
        double price = Double.parseDouble(text(d, R.id.tv_detail_qhxh_now_price));
        // The page must round to two places the same way String.format does, or the exact string
        // comparison fails.
        assertEquals(String.format("%.2f", price / 1.24), text(d, R.id.tv_detail_shiyinglv));
        assertEquals(String.format("%.2f", price / 21.35), text(d, R.id.tv_detail_shijinglv));
        // each value carries its caption and reads on the header
        assertTrue(visible(d).containsAll(Arrays.asList("今开", "成交量", "昨收", "市盈率", "市净率", "委比")));
        // Only the now-price and volume values are checked for contrast; the captions are checked
        // only for presence.
        for (int id : new int[] {R.id.tv_detail_qhxh_now_price, R.id.tv_detail_chengjiaoliang}) {
            TextView v = d.findViewById(id);
            // A contrast ratio of at least 3 is required against the view's own background.
            assertTrue(contrast(v.getCurrentTextColor(), background(v)) >= 3);
        }

        // stock book and deals marked buy/sell
        waitFor("book", () -> !"----".equals(text(d, R.id.trend_b1_price)), 10000);
        // Only the best bid was waited for, so a best ask still showing "----" would make
        // parseDouble throw rather than fail the comparison. The best ask must be strictly above
        // the best bid.
        assertTrue(Double.parseDouble(text(d, R.id.trend_s1_price)) > Double.parseDouble(text(d, R.id.trend_b1_price)));
        // Either mark is enough, since the deals streamed in so far may all be on one side.
        waitFor("deals", () -> visible(d).contains("买") || visible(d).contains("卖"), 5000);
        // the page opens on 分时, marked; the title and all deal rows, also those coming in, read in each theme as the
        // theme changes on the page, black and back to white, with rows made before the change that the list keeps
        // aside (as when it shows fewer rows than before)
        assertTrue(((android.widget.RadioButton) d.findViewById(R.id.rb_fenshi)).isChecked());
        assertDealRowReads(d);
        // The deal list is a RecyclerView, so rows created before a theme change can be reused
        // afterwards.
        android.support.v7.widget.RecyclerView dealList = d.findViewById(R.id.wu_dang_detail_list);
        for (int theme : new int[] {1, 0}) {
            for (int i = 0; i < 5; i++) {
                // Five holders created in the current theme are parked in the recycled pool before
                // each switch. The adapter may later rebind them, so deal rows must read in the
                // new theme even when built under the old one.
                dealList.getRecycledViewPool().putRecycledView(dealList.getAdapter().createViewHolder(dealList, 0));
            }
            switchTheme(d, theme);
            assertTitleReads(d);
            assertDealRowReads(d, 1);
        }

        // five days, then back on 分时 the chart holds today alone; the tabs and the chart's labels read on 分时 and
        // five days in both themes
        assertChartReads(d);
        d.findViewById(R.id.rb_fiveday).performClick();
        // The lambdas below hold this reference, so the waits pass only if the page updates this
        // list rather than storing a new one.
        final ArrayList<ArrayList<PbTrendRecord>> trendDays = PbGlobalData.getInstance().getTrendDataArrayFive();
        // Requiring the fifth entry to be non-empty waits for the last day to arrive, not just for
        // five slots to exist.
        waitFor("five days", () -> trendDays.size() == 5 && !trendDays.get(4).isEmpty(), 10000);
        assertChartReads(d);
        // The page is left in the black theme from here on, including for the K-line steps.
        switchTheme(d, 1);
        assertChartReads(d);
        d.findViewById(R.id.rb_fenshi).performClick();
        // The same list shrinks back to one entry, which is the rule that 分时 holds today alone.
        waitFor("one day", () -> trendDays.size() == 1, 10000);
        assertChartReads(d);

        // day K, then a drag to the oldest bar asks the engine for the bars before it
        d.findViewById(R.id.rb_ri_kline).performClick();
        // The same list object is reused for the 60-minute bars below, so the later waits also
        // depend on in-place updates.
        final ArrayList<PbKLineRecord> days = PbGlobalData.getInstance().getKLineDataArray();
        waitFor("day K", () -> days.size() == 31, 10000);
        // find takes the first shown frame, which skips K-line frames built for hidden tabs.
        PbKLineFrame frame = find(d.getWindow().getDecorView(), PbKLineFrame.class);
        // the axis reads the first and last day shown
        PbAppDriver.pump(300);
        List<Drawn> drawn = drawn(find(frame, PbKlineView.class));
        // Dates are integers in yyyymmdd form. For example, 20261211 gives 20261211 / 10000 =
        // 2026, 20261211 / 100 % 100 = 12 and 20261211 % 100 = 11, formatted as "2026-12-11".
        int last = days.get(30).date;
        assertNotNull(drawn.toString(), drawnMatching(drawn, String.format("%d-%02d-%02d", last / 10000, last / 100 % 100, last % 100)));
        // Clearing the log leaves asked() to see only requests made by the drags below.
        ShadowLog.clear();
        // At most three drags of 600 px are made, stopping early once the request for the bars
        // before the oldest one is logged.
        for (int i = 0; i < 3 && !asked(days.get(0).date); i++) {
            drag(frame, 600);
        }
        // On failure the engine's log lines are the assertion message.
        assertTrue(ShadowLog.getLogsForTag("PbHQStubEngine").toString(), asked(days.get(0).date));

        // 60 minutes from the menu: the four days before today from the history, today's four built from the
        // trend, each bar once, also while quotes stream in
        d.findViewById(R.id.rb_one_minute_kline).performClick();
        // The minute button opens a popup menu, taken as the latest popup window shown by the
        // application.
        ListView menu = (ListView) Shadows.shadowOf(PbAppDriver.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_pb_detail_pop_kline);
        // Row 6 is clicked with its adapter view, and 6 is passed as both position and id.
        menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
        // Twenty bars is five days at four bars a day: 4 × 4 from history plus 4 for today. The
        // last bar must be dated today, 20261211.
        waitFor("60-minute bars", () -> days.size() == 20 && days.get(19).date == 20261211, 10000);
        // The last bar's volume is kept so a later quote push can be detected.
        final double volume = days.get(19).volume;
        waitFor("a quote push", () -> days.get(days.size() - 1).volume != volume, 20000);
        // The count stays 20 after the push, so the push changed the last bar instead of adding a
        // duplicate.
        assertEquals(20, days.size());
        // Date and time are combined into one strictly rising key. For example, 20261211 × 1000000
        // + 103000 = 20261211103000. The long multiplier keeps this from overflowing int, and the
        // order only holds while time stays below 1000000.
        for (int i = 1; i < days.size(); i++) {
            assertTrue(days.get(i).date * 1000000L + days.get(i).time > days.get(i - 1).date * 1000000L + days.get(i - 1).time);
        }
    }

    /**
     * Scans the engine's logged lines for a history request with this prefix whose JSON body has
     * key "7" equal to the given date.
     */
    private static boolean asked(int beforeDate) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PbHQStubEngine")) {
            if (item.msg.startsWith("history 1000/600000 freq 0") && item.msg.contains("\"7\":\"" + beforeDate + "\"")) {
                return true;
            }
        }
        // Also returns false when the log was just cleared and nothing new was logged.
        return false;
    }

    /** A finger moving right across the chart (towards older bars). */
    private static void drag(View v, int dx) {
        // The gesture is one down, ten moves 20 ms apart and an up at 220 ms, all sharing the down
        // time t.
        long t = SystemClock.uptimeMillis();
        // The touch stays on one row, a third of the way down the view, starting 10 px from its
        // left edge.
        float y = v.getHeight() / 3f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move adds a tenth of dx. With dx 600 the x values run 70, 130, … up to 610.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + dx * i / 10f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 10 + dx, y, 0));
        // The pump gives the page time to request older bars and the engine time to answer.
        com.galrero.pbmobile.PbAppDriver.pump(500);
    }

    /**
     * Returns the first shown view of the type. cls.cast passes a null from first() through
     * unchanged.
     */
    private static <T> T find(View v, Class<T> cls) {
        return cls.cast(PbAppDriver.first(v, x -> cls.isInstance(x) && x.isShown()));
    }
}
