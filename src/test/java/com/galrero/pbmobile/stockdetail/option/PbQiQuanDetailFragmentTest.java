package com.galrero.pbmobile.stockdetail.option;

import android.app.Activity;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.galrero.pbmobile.stockdetail.DetailTestSupport.*;
import static org.junit.Assert.*;

/**
 * D2 option detail with D6 charts: five-level book and deals, trend of one point per session minute over the
 * underlying's trend, day K.
 */
@RunWith(RobolectricTestRunner.class)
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
        assertTrue(ask > bid);
        assertTrue(Double.parseDouble(text(d, R.id.trend_s5_price)) > ask);
        waitFor("deals", () -> contains(visible(d), "多开") || contains(visible(d), "空开"), 5000);

        // intraday: one point per trading minute from the open, 11:30 followed by 13:01
        d.findViewById(R.id.rb_qq_fenshi).performClick();
        final ArrayList<PbTrendRecord> trend = PbGlobalData.getInstance().getTrendDataArray();
        waitFor("trend", () -> trend.size() > 121, 10000);
        for (int i = 0; i < trend.size(); i++) {
            int m = i <= 120 ? 9 * 60 + 30 + i : 13 * 60 + i - 120;
            assertEquals("point " + i, m / 60 * 100 + m % 60, trend.get(i).time);
            assertEquals(20261211, trend.get(i).date);
        }
        // under it the underlying's trend of today (the 50ETF's prices)
        final ArrayList<ArrayList<PbTrendRecord>> under = PbGlobalData.getInstance().getStockTrendDataArrayFive();
        waitFor("underlying trend", () -> under.size() == 1 && under.get(0).size() > 121, 10000);
        assertEquals(20261211, under.get(0).get(0).date);
        assertEquals(2952, under.get(0).get(0).now);

        // day K: the contract's days up to today, oldest first
        d.findViewById(R.id.rb_qq_rixian).performClick();
        final ArrayList<PbKLineRecord> days = PbGlobalData.getInstance().getKLineDataArray();
        waitFor("day K", () -> days.size() == 31, 10000);
        assertEquals(20261211, days.get(30).date);
        for (int i = 1; i < days.size(); i++) {
            assertTrue(days.get(i).date > days.get(i - 1).date);
            assertTrue(days.get(i).high >= days.get(i).low);
        }
    }
}
