/*
 * Checks that streamed deals of option 10009101 are not counted twice, first in the trend's
 * minutes against the quote's day volume, then in the last 60-minute bar. Before the page opens,
 * the expected bar volumes are built as running sums of the stub market file's ticks after 14:00.
 * The bar's volume must then equal one of those sums and, as pushes arrive, move forward through
 * them. The seen and used arrays are one-slot cells that the lambdas write.
 */
package com.galrero.pbmobile.stockdetail.option;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.galrero.pbmobile.stockdetail.DetailTestSupport.*;
import static org.junit.Assert.*;

/**
 * Option 50ETF购12月2850 while quotes stream in (its underlying's pushes in between): each pushed deal is counted
 * once, in the trend's minutes and on 60-minute bars, whose last bar (14:00 to 15:00) holds the volume of its ticks
 * so far.
 */
@RunWith(RobolectricTestRunner.class)
public class PbQiQuanMinuteBarVolumeTest {

    @Test
    public void lastMinuteBarCountsEachDealOnce() {
        // the volumes the bar may read: its ticks (after 14:00) summed up to each of them
        List<Double> sums = new ArrayList<>();
        double sum = 0;
        sums.add(sum);
        // f[0] is the tick time as HHMMSS and f[2] its volume; ticks with volumes 5 and 3 after
        // 14:00 give sums of 0, 5 and 8.
        for (Object t : ticks("10009101")) {
            String[] f = t.toString().split(",");
            if (Integer.parseInt(f[0]) > 140000) {
                sums.add(sum += Integer.parseInt(f[2]));
            }
        }

        Activity main = startToMain();
        final PbMarketDetailActivity d = openByCommand(main, SHQQ, "10009101", (short) 4);
        // the page opens on 分时 (checked shortly after it shows), then 60 minutes from the menu
        waitFor("分时", () -> ((RadioButton) d.findViewById(R.id.rb_qq_fenshi)).isChecked(), 10000);
        // the trend's minutes never hold more than the day's volume
        final ArrayList<PbTrendRecord> minutes = PbGlobalData.getInstance().getTrendDataArray();
        waitFor("trend", () -> minutes.size() > 121, 10000);
        // Six seconds of pushes are let in before the minutes are summed.
        PbAppDriver.pump(6000);
        final PbStockRecord option = new PbStockRecord();
        assertTrue(PbAppDriver.pump(() -> {
            double held = 0;
            for (PbTrendRecord m : minutes) {
                held += m.volume;
            }
            // search fills option from the quote cache; the poll passes once the contract is found
            // and the minutes' total does not exceed its day volume.
            return PbHQDataManager.getInstance().getHQData_QQ().search(option, SHQQ, "10009101") && held <= option.HQRecord.volume;
        }, 2000));
        d.findViewById(R.id.rb_qq_one_minute).performClick();
        ListView menu = (ListView) Shadows.shadowOf(PbAppDriver.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_pb_detail_pop_kline);
        // Position 6 of the popup list is taken as the 60-minute item, and its view is built from
        // the adapter for the click.
        menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
        final ArrayList<PbKLineRecord> bars = PbGlobalData.getInstance().getKLineDataArray();
        final double[] seen = {-1};
        // lastBar succeeds only when the last bar is today's 15:00 one, and stores its volume in
        // seen[0].
        waitFor("today's 60-minute bars", () -> lastBar(bars, seen), 10000);
        final double built = seen[0];
        // The built bar must equal one of the running sums, meaning every tick up to some point
        // was counted once.
        assertTrue(built + " of " + sums, sums.contains(built));

        // two more deals of the contract pushed: each change of the bar adds one later deal (a push carries only its
        // last deal, so one may be skipped on a slow machine, none counted twice) or is a rebuild (exact)
        final int[] used = {sums.indexOf(built)};
        final int start = used[0];
        final double[] prev = {built};
        PbAppDriver.pump(() -> {
            // k first takes the exact position of the new volume in sums, or -1 if it is absent.
            // If that is not past used, the loop looks from used for a later step whose one-tick
            // increment equals the change. With sums 0, 5, 8, 10, used 1 and a change from 5 to 7,
            // the step from 8 to 10 matches and k becomes 3.
            if (lastBar(bars, seen) && seen[0] != prev[0]) {
                int k = sums.indexOf(seen[0]);
                for (int j = used[0]; k <= used[0] && j + 1 < sums.size(); j++) {
                    k = sums.get(j + 1) - sums.get(j) == seen[0] - prev[0] ? j + 1 : k;
                }
                // Any change must move past the last accepted sum; staying put or going back would
                // mean a deal counted twice.
                assertTrue(prev[0] + " to " + seen[0] + " of " + sums, k > used[0]);
                used[0] = k;
                prev[0] = seen[0];
            }
            // Stops after two accepted moves, or at the last sum when fewer ticks remain, within
            // 40 seconds.
            return used[0] >= Math.min(start + 2, sums.size() - 1);
        }, 40000);
        // At least one further move must have been seen.
        assertTrue(seen[0] + " of " + sums, used[0] > start);
    }

    /** Whether the last bar is today's 14:00 to 15:00 one; its volume goes to seen[0]. */
    private static boolean lastBar(ArrayList<PbKLineRecord> bars, double[] seen) {
        PbKLineRecord bar = bars.isEmpty() ? null : bars.get(bars.size() - 1);
        // Any other last bar, or none, leaves seen[0] as it was.
        if (bar == null || bar.date != 20261211 || bar.time != 150000) {
            return false;
        }
        seen[0] = bar.volume;
        return true;
    }

    private static JSONArray ticks(String code) {
        // Reads the stub market file from the test class path and returns the tick list of the
        // first contract with this code; try-with-resources closes the reader on every path.
        try (InputStreamReader in = new InputStreamReader(PbQiQuanMinuteBarVolumeTest.class.getClassLoader()
                .getResourceAsStream("stubs/hq_market.json"), StandardCharsets.UTF_8)) {
            for (Object c : (JSONArray) ((JSONObject) JSONValue.parse(in)).get("contracts")) {
                if (code.equals(((JSONObject) c).get("code"))) {
                    return (JSONArray) ((JSONObject) c).get("ticks");
                }
            }
        } catch (java.io.IOException e) {
            // A read failure fails the test instead of escaping as a checked exception.
            throw new AssertionError(e);
        }
        throw new AssertionError(code + " not in the market data");
    }
}
