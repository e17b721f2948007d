/*
 * Opens option 10009104 by command and checks its detail page tab by tab: the five-level book and
 * deals, then intraday, then day K. Values come from PbGlobalData lists, which the waits poll, and
 * from the texts the chart views draw, read with drawn and drawnMatching. The intraday and K
 * checks use find to reach the shown chart view, and long-press popups to read the time of one
 * point.
 */
package com.galrero.pbmobile.stockdetail.option;

import android.app.Activity;

import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.common.kline.PbKLineFrame;
import com.galrero.pbmobile.stockdetail.common.kline.PbKlineView;
import com.galrero.pbmobile.stockdetail.common.trendline.PbTrendLineFrame;
import com.galrero.pbmobile.stockdetail.common.trendline.PbTrendLineView;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.galrero.pbmobile.stockdetail.DetailTestSupport.*;
import static org.junit.Assert.*;

/**
 * D2 option detail with D6 charts: five-level book and deals, trend of one point per session minute over the
 * underlying's trend, day K.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PbQiQuanDetailFragmentTest {

    @Test
    public void optionDetailShowsBookDealsTrendAndKLine() {
        Activity main = startToMain();
        final PbMarketDetailActivity d = openByCommand(main, SHQQ, "10009104", (short) 4);
        assertEquals("50ETF购12月3000", title(d));

        // five-level book: the ask above the bid, and the latest deals under it
        waitFor("book", () -> !"----".equals(text(d, R.id.trend_s1_price)), 10000);
        double ask = Double.parseDouble(text(d, R.id.trend_s1_price));
        double bid = Double.parseDouble(text(d, R.id.trend_b1_price));
        // The first ask must be above the first bid, and the fifth ask above the first.
        assertTrue(ask > bid);
        assertTrue(Double.parseDouble(text(d, R.id.trend_s5_price)) > ask);
        // white theme: the header's price and the book's prices read on the header/book colour (c_24_6)
        int bg = com.galrero.uimanager.data.theme.PbThemeManager.getInstance().getColorById("c_24_6");
        for (int id : new int[] {R.id.tv_qq_detail_now_price, R.id.trend_s1_price}) {
            assertTrue(contrast(((TextView) d.findViewById(id)).getCurrentTextColor(), bg) >= 3);
        }
        // Either deal kind in the visible text shows that at least one deal row has been filled
        // in.
        waitFor("deals", () -> contains(visible(d), "多开") || contains(visible(d), "空开"), 5000);
        assertDealRowReads(d);
        // a deal row reads time, seconds, price, then the volume group, side by side; the header cells keep one line
        PbAppDriver.pump(300);
        View time = d.findViewById(R.id.new_mingxi_item_time), sec = d.findViewById(R.id.new_mingxi_item_time_sec);
        View price = d.findViewById(R.id.new_mingxi_item_price), amount = d.findViewById(R.id.new_mingxi_item_amount);
        // Each cell's right edge must not pass the next cell's left edge, so the four sit in one
        // row without overlap; the volume is compared through its parent group.
        assertTrue(time.getRight() <= sec.getLeft() && sec.getRight() <= price.getLeft()
                && price.getRight() <= ((View) amount.getParent()).getLeft());
        TextView expiry = (TextView) d.findViewById(R.id.tv_detail_qq_daoqiri);
        // One line of text ending in 天) means the expiry cell did not wrap.
        assertTrue(expiry.getText() + " on " + expiry.getLineCount() + " lines", expiry.getLineCount() == 1
                && expiry.getText().toString().endsWith("天)"));
        assertTrue(contains(visible(d), "总手") && contains(visible(d), "Delta"));

        // intraday: one point per trading minute from the open, 11:30 followed by 13:01
        d.findViewById(R.id.rb_qq_fenshi).performClick();
        final ArrayList<PbTrendRecord> trend = PbGlobalData.getInstance().getTrendDataArray();
        // More than 121 points means the morning is complete and at least one afternoon minute
        // exists.
        waitFor("trend", () -> trend.size() > 121, 10000);
        for (int i = 0; i < trend.size(); i++) {
            // Index i maps to minutes since midnight and then to HHMM: i 0 gives 570, so 930; i
            // 120 gives 690, so 1130; i 121 gives 781, so 1301. This is why 11:30 is followed by
            // 13:01.
            int m = i <= 120 ? 9 * 60 + 30 + i : 13 * 60 + i - 120;
            assertEquals("point " + i, m / 60 * 100 + m % 60, trend.get(i).time);
            assertEquals(20261211, trend.get(i).date);
        }
        // under it the underlying's trend of today (the 50ETF's prices)
        final ArrayList<ArrayList<PbTrendRecord>> under = PbGlobalData.getInstance().getStockTrendDataArrayFive();
        // The underlying needs one day of trend with more than 121 points; its first point must be
        // from the same trade day and carry a now value of 2952.
        waitFor("underlying trend", () -> under.size() == 1 && under.get(0).size() > 121, 10000);
        assertEquals(20261211, under.get(0).get(0).date);
        assertEquals(2952, under.get(0).get(0).now);
        // the legend row of the underlying's trend carries no "no data" hint; a long press shows the point's day and
        // minute on its 时间 row
        assertFalse(contains(visible(d), "暂无数据"));
        // pb_trend_frame_qq_hint must be shown while no 暂无数据 text is visible.
        assertTrue(d.findViewById(R.id.pb_trend_frame_qq_hint).isShown());
        View trendFrame = find(d, PbTrendLineFrame.class);
        waitFor("days of trend", () -> !PbGlobalData.getInstance().getTrendDataArrayFive().isEmpty(), 10000);
        PbAppDriver.pump(300);
        // popupRow long-presses the frame and reads the popup's time row, which must hold the
        // 12-11 date and an HH:MM minute.
        String when = popupRow(d, trendFrame, R.id.tv_time);
        assertTrue(when, when.matches("时间 12-11 \\d\\d:\\d\\d"));
        // the right axis's percentages end inside the chart
        View trendView = find(d, PbTrendLineView.class);
        List<Drawn> percents = new ArrayList<>();
        for (Drawn t : drawn(trendView)) {
            // Only texts shaped like percentages with two decimals, signed or not, are checked,
            // and each must end within the view's width.
            if (t.text.matches("-?\\d+\\.\\d\\d%")) {
                percents.add(t);
                assertTrue(t.text + " ends at " + t.end, t.end <= trendView.getWidth());
            }
        }
        assertFalse(percents.isEmpty());

        // day K: the contract's days up to today, oldest first
        d.findViewById(R.id.rb_qq_rixian).performClick();
        final ArrayList<PbKLineRecord> days = PbGlobalData.getInstance().getKLineDataArray();
        // There must be 31 days, with the trade date at index 30; the loop then checks that dates
        // rise strictly and that each bar's high is not under its low.
        waitFor("day K", () -> days.size() == 31, 10000);
        assertEquals(20261211, days.get(30).date);
        for (int i = 1; i < days.size(); i++) {
            assertTrue(days.get(i).date > days.get(i - 1).date);
            assertTrue(days.get(i).high >= days.get(i).low);
        }

        // the axis reads the first and last day shown; the sub-chart's title sits under the axis, over its own area
        PbAppDriver.pump(300);
        PbKlineView kv = find(d, PbKlineView.class);
        List<Drawn> drawn = drawn(kv);
        Drawn last = drawnMatching(drawn, "2026-12-11");
        assertNotNull(drawn.toString(), last);
        // The other end of the axis must read a date in October or November.
        assertNotNull(drawn.toString(), drawnMatching(drawn, "2026-1[01]-\\d\\d"));
        // the dates are drawn at the size of the chart's price labels
        assertEquals(drawnMatching(drawn, "0\\.\\d{4}").size, last.size, 0.01f);
        Drawn vol = drawnMatching(drawn, "VOL.*");
        // A larger y is lower on screen, so the VOL title lies under the date axis and no lower
        // than the sub-chart's top.
        assertTrue(drawn.toString(), vol.y > last.y && vol.y <= kv.mTechTopY);
        // a long press shows the bar's day in its popup
        View kFrame = find(d, PbKLineFrame.class);
        // The popup date may fall from October to December, since the long-pressed bar need not be
        // the last one.
        String barDate = popupText(d, kFrame, R.id.pop_kline_time);
        assertTrue(barDate, barDate.matches("2026-1[012]-\\d\\d"));
    }

    /**
     * Returns the first shown view of the class in the activity's window, or a null passed through
     * cls.cast when none is found.
     */
    private static <T> T find(Activity a, Class<T> cls) {
        return cls.cast(PbAppDriver.first(a.getWindow().getDecorView(), x -> cls.isInstance(x) && x.isShown()));
    }
}
