/*
 * Drives the option page from the main screen into its landscape chart page and back, then in
 * again from the portrait K chart. The first pass opens intraday, waits for the landscape header
 * and book, checks the time axis, switches to day K, and closes with a result that is handed back
 * to the portrait page. The second pass double taps the portrait K frame and checks the landscape
 * layout from the drawn text and the view's chart bounds. Both openings go through doubleTap, and
 * each step relies on the page the step before left.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbLandScapeKLineView;
import com.galrero.pbmobile.customui.PbLandScapeTrendLineView;
import com.galrero.pbmobile.settings.PbSettingsTestSupport;
import com.galrero.pbmobile.stockdetail.common.kline.PbKLineFrame;
import com.galrero.pbmobile.stockdetail.common.trendline.PbTrendLineFrame;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.galrero.pbmobile.stockdetail.DetailTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * D5 landscape detail: a double tap on the option's intraday chart opens it; day K; closing returns the chart
 * shown; a double tap on the portrait K chart opens it on its K view.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PbLandscapeDetailActivityTest {

    @Test
    public void doubleTapOpensLandscapeAndCloseReturnsTheChart() {
        Activity main = startToMain();
        final PbMarketDetailActivity d = openByCommand(main, SHQQ, "10009104", (short) 4);
        d.findViewById(R.id.rb_qq_fenshi).performClick();
        // Waits until more than 100 trend points are loaded, so the frame has data when it is
        // tapped.
        waitFor("trend", () -> PbGlobalData.getInstance().getTrendDataArray().size() > 100, 10000);
        PbTrendLineFrame frame = find(d.getWindow().getDecorView(), PbTrendLineFrame.class);
        doubleTap(frame);
        // follow waits up to 5 seconds for the activity the tap starts; a null here means no
        // landscape page came up.
        final PbLandscapeDetailActivity land = PbAppDriver.follow(PbLandscapeDetailActivity.class, 5000);
        assertNotNull("double tap opened no landscape page", land);
        waitFor("landscape header", () -> "50ETF购12月3000(10009104)".equals(text(land, R.id.tv_pb_big_view_name)), 10000);
        waitFor("landscape book", () -> !"----".equals(text(land, R.id.trend_s1_price)), 10000);
        // its time axis reads as the portrait one does
        PbAppDriver.pump(300);
        // The pump lets the landscape view draw; drawn collects the texts it drew, and one of them
        // must read 09:30.
        List<Drawn> axis = drawn(find(land.getWindow().getDecorView(), PbLandScapeTrendLineView.class));
        assertNotNull(axis.toString(), drawnMatching(axis, "09:30"));

        land.findViewById(R.id.rb_ri_kline).performClick();
        final ArrayList<PbKLineRecord> days = PbGlobalData.getInstance().getLandKLineDataArray();
        // The wait polls this same list object, so it passes only if the day K load fills this
        // list in place; 31 bars matches the day count the portrait test expects.
        waitFor("landscape day K", () -> days.size() == 31, 10000);

        land.findViewById(R.id.img_pb_big_view_close).performClick();
        assertTrue(land.isFinishing());
        // Closing must give result code 1 and a viewtype extra of 3; the default 0 in getIntExtra
        // makes a missing extra fail as well.
        assertEquals(1, shadowOf(land).getResultCode());
        assertEquals(3, shadowOf(land).getResultIntent().getIntExtra("viewtype", 0));
        // Passes that result to the portrait activity, so the portrait page shows the chart the
        // landscape page ended on before the next double tap.
        PbSettingsTestSupport.returnResult(land, d);

        // a double tap on the portrait K chart opens the landscape page straight onto day K
        waitFor("portrait day K", () -> find(d.getWindow().getDecorView(), PbKLineFrame.class) != null, 5000);
        doubleTap(find(d.getWindow().getDecorView(), PbKLineFrame.class));
        final PbLandscapeDetailActivity landK = PbAppDriver.follow(PbLandscapeDetailActivity.class, 5000);
        assertNotNull(landK);
        waitFor("landscape K view", () -> find(landK.getWindow().getDecorView(), PbLandScapeKLineView.class) != null, 5000);
        PbAppDriver.pump(500);
        assertTrue(((android.widget.RadioButton) landK.findViewById(R.id.rb_ri_kline)).isChecked());
        // no five-level book beside the K chart, which spans the page and draws its sub-chart under the price chart
        assertFalse(landK.findViewById(R.id.pb_trend_frame_wudang_frame).isShown());
        PbLandScapeKLineView kv = find(landK.getWindow().getDecorView(), PbLandScapeKLineView.class);
        // Equal widths mean the K view fills the landscape frame with no book column beside it.
        assertEquals(landK.findViewById(R.id.pb_hq_detail_landscape_qq_framelayout).getWidth(), kv.getWidth());
        assertTrue(kv.mTechTopY < kv.mTechBottomY);
        Drawn vol = drawnMatching(drawn(kv), "VOL.*");
        assertNotNull(drawn(kv).toString(), vol);
        // A larger y is lower on screen, so the VOL title sits under the price chart's bottom and
        // no lower than the top of the sub-chart area.
        assertTrue(vol.y > kv.mKlineBottomY && vol.y <= kv.mTechTopY);
    }

    /**
     * Sends two down/up pairs 100 ms apart at (100,100), each up 30 ms after its down, straight to
     * the view; the gap is within the platform's default double-tap timeout.
     */
    private static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        }
    }

    /**
     * Returns the first shown view of the class under v; cls.cast passes a null through when
     * nothing matches.
     */
    private static <T> T find(View v, Class<T> cls) {
        return cls.cast(PbAppDriver.first(v, x -> cls.isInstance(x) && x.isShown()));
    }
}
