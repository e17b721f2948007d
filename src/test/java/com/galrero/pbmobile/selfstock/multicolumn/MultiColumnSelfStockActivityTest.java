package com.galrero.pbmobile.selfstock.multicolumn;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.selfstock.multicolumn.view.KLineViewForMultiColumn;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.galrero.pbmobile.hq.QuotesTestSupport.withText;
import static org.junit.Assert.*;

/** Q7: the multi-column self-stock page 803003 charts each self stock, trend first, then day K-lines. */
@RunWith(RobolectricTestRunner.class)
public class MultiColumnSelfStockActivityTest {

    @Test
    public void chartsEverySelfStockAndOpensItsDetail() {
        PbFirstMainActivity main = PbAppDriver.startToMain();
        ArrayList<PbCodeInfo> mine = new ArrayList<>();
        mine.add(new PbCodeInfo((short) 1000, "510050", (short) 0, "50ETF", (short) 3));
        mine.add(new PbCodeInfo((short) 1000, "600000", (short) 0, "浦发银行", (short) 2));
        assertTrue(PbSelfStockManager.getInstance().addSelfStock(0, 0, "3", mine) >= 0);

        PbUIManager.getInstance().execUICommand(new PbUICommand(803003, main, new Intent(), false));
        MultiColumnSelfStockActivity page = PbAppDriver.follow(MultiColumnSelfStockActivity.class, 5000);
        View root = page.getWindow().getDecorView();
        RecyclerView grid = findGrid(root);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(PbAppDriver.pump(() -> withText(root, "50ETF") != null && withText(root, "浦发银行") != null
                && PbAppDriver.visibleTexts(grid).stream().anyMatch(t -> t.matches("\\d+\\.\\d+ .*")), 10000));

        // day K-lines: every cell gets its bars from the engine
        root.findViewById(R.id.mul_rb_ri_kline).performClick();
        assertTrue(PbAppDriver.pump(() -> {
            List<KLineViewForMultiColumn> charts = new ArrayList<>();
            collect(grid, charts);
            return charts.size() == 2 && charts.stream().allMatch(k -> k.isShown() && k.getFirstKLine() != null);
        }, 10000));

        // a cell opens the contract's detail
        while (PbAppDriver.nextStarted() != null) {
            // earlier starts
        }
        grid.getChildAt(1).performClick();
        Intent detail = PbAppDriver.nextStarted();
        assertNotNull(detail);
        assertEquals("600000", detail.getStringExtra("code"));
    }

    private static RecyclerView findGrid(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findGrid(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<KLineViewForMultiColumn> out) {
        if (v instanceof KLineViewForMultiColumn) {
            out.add((KLineViewForMultiColumn) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
