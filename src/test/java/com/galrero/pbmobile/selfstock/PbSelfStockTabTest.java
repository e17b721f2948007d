/*
 * Starts the main screen under an activity controller and seeds the self-stock list with 510050
 * and the option 10009109. It then drives the self-stock tab through pushes, a tap and a long
 * press. Rows are read with QuotesTestSupport.rowTexts, whose "|"-joined cells let the first wait
 * require every row's second cell to be a decimal price before anything else is checked. Later
 * steps find cells by child position inside row 1, the option, so any change to the row layout
 * first shows up as a failed cast here.
 */
package com.galrero.pbmobile.selfstock;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.PbStartTestSupport;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.QuotesTestSupport;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.galrero.pbmobile.hq.QuotesTestSupport.rowTexts;
import static org.junit.Assert.*;

/** Q23: the self-stock tab's rows follow the pushes, show an option's whole name and code, open on a tap, offer the delete on a long press. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PbSelfStockTabTest {

    @Test
    public void selfStockRowsFollowPushesAndAnswerTouches() throws Exception {
        ActivityController<PbFirstMainActivity> mainCtl = PbStartTestSupport.startMainControlled();
        PbFirstMainActivity main = mainCtl.get();
        ArrayList<PbCodeInfo> mine = new ArrayList<>();
        mine.add(new PbCodeInfo((short) 1000, "510050", (short) 0, "50ETF", (short) 3));
        mine.add(new PbCodeInfo((short) 1020, "10009109", (short) 0, "50ETF沽12月3000", (short) 4));
        // The assertion accepts only a non-negative result; the tab must later show exactly these
        // two rows.
        assertTrue(PbSelfStockManager.getInstance().addSelfStock(0, 0, "3", mine) >= 0);
        QuotesTestSupport.clickTab(main, "自选");
        ListView rows = (ListView) PbAppDriver.first(main.findViewById(R.id.fl_main_content), v -> v instanceof ListView && v.isShown());
        // Both rows must match \d+\.\d+ in their second cell, e.g. "2.345" passes while "-" does
        // not, so the wait ends only once real prices have arrived for both.
        assertTrue(PbAppDriver.pump(() -> rowTexts(rows).size() == 2 && rowTexts(rows).stream()
                .allMatch(r -> r.split("\\|")[1].matches("\\d+\\.\\d+")), 10000));

        // the option's name cell shows its name over its code, whole
        TextView name = (TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        // Name and code share one text, split by a newline; a line count of 2 shows that neither
        // part wraps.
        assertEquals("50ETF沽12月3000\n10009109", name.getText().toString());
        assertEquals(2, name.getLineCount());

        // the engine's pushes repaint the rows
        List<String> before = rowTexts(rows);
        // before is a fixed snapshot, compared with fresh row texts on each poll until any cell
        // changes, for up to 20000 ms.
        assertTrue("no push reached the tab", PbAppDriver.pump(() -> !rowTexts(rows).equals(before), 20000));

        // a tap on a row's quote opens the contract's detail
        while (PbAppDriver.nextStarted() != null) {
            // earlier starts
        }
        // The price view is reached by child position, three groups deep under row 1's second
        // child.
        View price = ((ViewGroup) ((ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getChildAt(0)).getChildAt(0);
        // A hold of 0 ms makes a tap.
        touch(price, 0);
        Intent detail = PbStartTestSupport.nextStart(3000);
        assertNotNull(detail);
        assertEquals("10009109", detail.getStringExtra("code"));

        // a long press on a row's name offers to delete the stock
        touch(name, 1000);
        assertTrue(PbStartTestSupport.waitDialogWith("删除自选 50ETF沽12月3000", 3000));
    }

    /** Presses v's middle through the window, held for holdMs. */
    private static void touch(View v, long holdMs) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        View root = v.getRootView();
        // Down and up share the down time t, as one gesture needs; the up's event time is the
        // uptime after the hold, so the hold shows in the events.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        PbAppDriver.pump(holdMs);
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        // The 100 ms pump after the lift lets click and long-click handlers run before the caller
        // checks.
        PbAppDriver.pump(100);
    }
}
