/*
 * Checks the index detail screen for a Shanghai and a Shenzhen index against the app's test data.
 * It reads the header quote and the stock counts, then moves through the time-share, five-day, day
 * K and 1-minute views. For each view it waits on the shared PbGlobalData arrays the charts fill,
 * and it presses or drags the chart views to read popups and trigger loading. It ends with the
 * top-ten dialog's two tabs and a black-theme pass. The helpers at the bottom build touch gestures
 * and read counts, colours and dialog texts.
 */
package com.galrero.pbmobile.stockdetail.zhishu;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.common.kline.PbKLineFrame;
import com.galrero.pbmobile.stockdetail.common.kline.PbKlineView;
import com.galrero.pbmobile.stockdetail.common.trendline.PbTrendLineFrame;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galrero.pbmobile.stockdetail.DetailTestSupport.*;
import static org.junit.Assert.*;

/**
 * D4 index detail 801306: the header's rising/flat/falling stock counts, the five-day trend (today and the four
 * trade days before it), its day K dates, the 1-minute chart's earlier bars (loaded when it is dragged to its
 * oldest bar), and the top-10 dialog: the index's market's stocks by change, rising then falling.
 */
@RunWith(RobolectricTestRunner.class)
public class PbZhiShuDetailFragmentTest {

    @Test
    public void indexDetailAndTopTen() {
        Activity main = startToMain();
        // Market SH, code 000001 and type 1 open the index screen; waiting for the fragment comes
        // before any view lookup.
        final PbMarketDetailActivity d = openByCommand(main, SH, "000001", (short) 1);
        waitFor("index fragment", () -> fragment(d, PbZhiShuDetailFragment.class) != null, 5000);
        assertEquals("上证指数(000001)", title(d));
        assertTrue(((android.widget.RadioButton) d.findViewById(R.id.rb_fenshi)).isChecked());
        // The price row is filled once it shows two decimals, so the fixed previous close below
        // can be compared.
        waitFor("index quote", () -> text(d, R.id.tv_detail_qhxh_now_price).matches("\\d+\\.\\d\\d"), 10000);
        assertEquals("3350.12", text(d, R.id.tv_detail_zuoshou));
        // third row: the Shanghai stocks rising, flat and falling
        waitFor("counts", () -> text(d, R.id.tv_detail_xh_shangzhang_zhi).matches("\\d+"), 5000);
        // The test data's Shanghai market holds two stocks, so rising, flat and falling must sum
        // to 2.
        assertEquals(2, count(d, R.id.tv_detail_xh_shangzhang_zhi) + count(d, R.id.tv_detail_xh_pingpan_zhi)
                + count(d, R.id.tv_detail_xh_xd_zhi));
        // the counts carry their captions and read on the header
        assertTrue(visible(d).containsAll(Arrays.asList("上涨", "平盘", "下跌")));
        assertTrue(readable(d));

        d.findViewById(R.id.rb_fiveday).performClick();
        // This is the live list the chart fills, so the lambdas below see it grow to five days and
        // later shrink to one.
        final ArrayList<ArrayList<PbTrendRecord>> days = PbGlobalData.getInstance().getTrendDataArrayFive();
        waitFor("five days", () -> days.size() == 5 && !days.get(4).isEmpty(), 10000);
        // Days run newest first: index 0 is today, and index 4 is the oldest of the five.
        int[] dates = {20261211, 20261210, 20261209, 20261208, 20261207};
        for (int i = 0; i < 5; i++) {
            assertEquals(dates[i], days.get(i).get(0).date);
        }
        // A full day holds 241 minute records, which is why index 240 below is the last minute.
        assertEquals(241, days.get(1).size());
        assertChartReads(d);
        // a press on the middle day (12-09) shows its change from its previous close, 12-08's last price
        View trend = PbAppDriver.first(d.getWindow().getDecorView(), v -> v instanceof PbTrendLineFrame && v.isShown());
        assertEquals("12-09", popupText(d, trend, R.id.pop_kline_date));
        // days.get(3) is 12-08, and its record 240 is that day's close; the raw value is divided
        // by 100 to match the popup's price. For example, a previous close of 3340.00 and a price
        // of 3350.12 give +0.30%.
        double prev = days.get(3).get(240).now / 100.0, now = Double.parseDouble(popupText(d, trend, R.id.pop_trendLine_price));
        // %+ always prints the sign, so a rise reads +0.30% and a fall reads -0.30%.
        assertEquals(String.format("%+.2f%%", (now - prev) / prev * 100), popupText(d, trend, R.id.pop_trendLine_down));

        // back on 分时 the chart holds today alone
        d.findViewById(R.id.rb_fenshi).performClick();
        waitFor("one day", () -> days.size() == 1, 10000);
        assertChartReads(d);

        // day K: the axis reads the days shown, a long press shows the bar's day
        d.findViewById(R.id.rb_ri_kline).performClick();
        waitFor("day K", () -> PbGlobalData.getInstance().getKLineDataArray().size() > 0, 10000);
        // Gives the K-line view time to draw before its drawn texts are read.
        PbAppDriver.pump(300);
        View kv = PbAppDriver.first(d.getWindow().getDecorView(), v -> v instanceof PbKlineView && v.isShown());
        // drawn records the text the view painted; the axis must show the newest day, and on
        // failure the message lists everything drawn.
        assertNotNull(drawn(kv).toString(), drawnMatching(drawn(kv), "2026-12-11"));
        View frame = PbAppDriver.first(d.getWindow().getDecorView(), v -> v instanceof PbKLineFrame && v.isShown());
        String barDate = popupText(d, frame, R.id.pop_kline_time);
        // Which bar the press lands on depends on the layout, so only the year and a month from 10
        // to 12 are fixed.
        assertTrue(barDate, barDate.matches("2026-1[012]-\\d\\d"));

        // 1 minute: 300 bars of the earlier days and today's; dragging the chart to its oldest bar loads the 300 before
        d.findViewById(R.id.rb_one_minute_kline).performClick();
        // The 1-minute choice sits in the popup menu that the K-line button opens; item 0 of its
        // list is taken.
        ListView menu = (ListView) Shadows.shadowOf(PbAppDriver.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_pb_detail_pop_kline);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        final ArrayList<PbKLineRecord> bars = PbGlobalData.getInstance().getKLineDataArray();
        waitFor("1-minute bars", () -> bars.size() > 300 && bars.get(bars.size() - 1).date == 20261211, 10000);
        PbAppDriver.pump(300);
        // The record is kept by reference, so the == checks below notice new bars being put in
        // front of it.
        final PbKLineRecord oldest = bars.get(0);
        View minuteFrame = PbAppDriver.first(d.getWindow().getDecorView(), v -> v instanceof PbKLineFrame && v.isShown());
        // Each drag moves 280 px to the right. Up to 40 drags stop as soon as older bars have been
        // loaded.
        for (int i = 0; i < 40 && bars.get(0) == oldest; i++) {
            dragRight(minuteFrame);
        }
        waitFor("earlier bars", () -> bars.get(0) != oldest, 10000);
        // The old first bar now sits at index 300, so exactly 300 bars were added in front of it.
        assertEquals(300, bars.indexOf(oldest));
        assertTrue(bars.get(299).date < oldest.date || bars.get(299).time < oldest.time);

        // The dialog opens on its rising tab, which orders the two Shanghai stocks one way; the
        // falling tab must reverse them.
        d.findViewById(R.id.pb_zhishu_detail_more).performClick();
        final Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof PbZhiShuLingZhangDialog && dlg.isShowing());
        waitFor("rising list", () -> contains(texts(dlg), "贵州茅台"), 10000);
        List<String> up = texts(dlg);
        assertTrue(up.toString(), indexOf(up, "浦发银行") < indexOf(up, "贵州茅台"));

        ((TabLayout) dlg.findViewById(R.id.pb_zhishu_more_tab)).getTabAt(1).select();
        waitFor("falling list", () -> indexOf(texts(dlg), "贵州茅台") >= 0
                && indexOf(texts(dlg), "贵州茅台") < indexOf(texts(dlg), "浦发银行"), 10000);
        dlg.dismiss();

        // a Shenzhen index: its header counts and its top-10 are of the Shenzhen stocks
        final PbMarketDetailActivity sz = openByCommand(main, (short) 1001, "399001", (short) 1);
        waitFor("Shenzhen counts", () -> text(sz, R.id.tv_detail_xh_shangzhang_zhi).matches("\\d+"), 10000);
        assertEquals("1", text(sz, R.id.tv_detail_xh_shangzhang_zhi));
        assertEquals("0", text(sz, R.id.tv_detail_xh_pingpan_zhi));
        assertEquals("1", text(sz, R.id.tv_detail_xh_xd_zhi));
        sz.findViewById(R.id.pb_zhishu_detail_more).performClick();
        final Dialog szTop = ShadowDialog.getLatestDialog();
        waitFor("Shenzhen rising list", () -> contains(texts(szTop), "五粮液"), 10000);
        assertTrue(indexOf(texts(szTop), "万科A") < indexOf(texts(szTop), "五粮液"));
        // A Shanghai stock must not leak into the Shenzhen list.
        assertFalse(contains(texts(szTop), "贵州茅台"));
        // and in the black theme, with its chart on 分时 and five days
        szTop.dismiss();
        switchTheme(sz, 1);
        assertTrue(readable(sz));
        assertChartReads(sz);
        sz.findViewById(R.id.rb_fiveday).performClick();
        waitFor("Shenzhen five days", () -> days.size() == 5 && !days.get(4).isEmpty(), 10000);
        assertChartReads(sz);
    }

    /**
     * Sends a down, ten moves of 28 px and an up along one row at a third of the view's height,
     * from x 10 to 290 over 110 ms. It then pumps 100 ms so the chart can act on the gesture.
     */
    private static void dragRight(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 3f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 28, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 290, y, 0));
        PbAppDriver.pump(100);
    }

    /**
     * Takes the rising count as the sample: its text colour against its background must reach a
     * contrast ratio of at least 3.
     */
    private static boolean readable(Activity a) {
        TextView rising = a.findViewById(R.id.tv_detail_xh_shangzhang_zhi);
        return contrast(rising.getCurrentTextColor(), background(rising)) >= 3;
    }

    /**
     * Throws if the text is not a number, which is why the counts are waited on first.
     */
    private static int count(Activity a, int id) {
        return Integer.parseInt(text(a, id));
    }

    private static List<String> texts(Dialog dlg) {
        return PbAppDriver.visibleTexts(dlg.getWindow().getDecorView());
    }

    /**
     * Matches by substring, because a row's text can hold more than the name; returns -1 when
     * nothing matches.
     */
    private static int indexOf(List<String> texts, String part) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }
}
