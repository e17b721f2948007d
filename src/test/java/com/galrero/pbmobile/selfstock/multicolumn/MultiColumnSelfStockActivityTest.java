/*
 * Drives one self-stock session end to end: it seeds two contracts, checks their quoted rows on
 * the tab, opens the multi-column grid, switches it to day K-lines and opens a detail, then opens
 * the edit page, deletes one stock and returns to the tab. The main activity's controller is
 * paused and stopped before each child page is taken over, and restarted once that page is
 * destroyed, so only one activity is resumed at a time. The self-stock list in PbSelfStockManager
 * is the state shared across all steps; the same ListView found at the start is checked again at
 * the end.
 */
package com.galrero.pbmobile.selfstock.multicolumn;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.PbStartTestSupport;
import com.galrero.pbmobile.hq.QuotesTestSupport;
import com.galrero.pbmobile.selfstock.PbSelfStockEditActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.selfstock.multicolumn.view.KLineViewForMultiColumn;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import static com.galrero.pbmobile.PbStartTestSupport.clickText;
import static com.galrero.pbmobile.hq.QuotesTestSupport.rowTexts;
import static org.junit.Assert.*;

/**
 * S12/Q7: the self-stock tab 803000 quotes the self stocks; its controls open the multi-column page 803003, which
 * charts each one (trend first, then day K-lines), and the edit page 803001 (title bar with its back control).
 */
@RunWith(RobolectricTestRunner.class)
public class MultiColumnSelfStockActivityTest {

    @Test
    public void selfStockTabQuotesChartsAndEditsTheSelfStocks() throws Exception {
        // Keeps the controller, not just the activity, so the test can drive the main screen's
        // lifecycle by hand around each child page.
        ActivityController<PbFirstMainActivity> mainCtl = PbStartTestSupport.startMainControlled();
        PbFirstMainActivity main = mainCtl.get();
        // Two contracts with the same market 1000: the first row on the tab must be the 50ETF, so
        // the list keeps the order in which they were added.
        ArrayList<PbCodeInfo> mine = new ArrayList<>();
        mine.add(new PbCodeInfo((short) 1000, "510050", (short) 0, "50ETF", (short) 3));
        mine.add(new PbCodeInfo((short) 1000, "600000", (short) 0, "浦发银行", (short) 2));
        // A non-negative result means the add was accepted; the second call with the same list
        // returns -1.
        assertTrue(PbSelfStockManager.getInstance().addSelfStock(0, 0, "3", mine) >= 0);
        // once more: the list refuses a contract it holds
        assertEquals(-1, PbSelfStockManager.getInstance().addSelfStock(0, 0, "3", mine));

        // the self-stock tab (803000, page 803002's list): both rows quoted, the underlying 50ETF too
        QuotesTestSupport.clickTab(main, "自选");
        // The first shown ListView inside the main content frame is the self-stock list once its
        // tab is selected.
        ListView rows = (ListView) PbAppDriver.first(main.findViewById(R.id.fl_main_content), v -> v instanceof ListView && v.isShown());
        assertNotNull(rows);
        // Waits up to 10 s until there are exactly two rows and the second "|"-separated field of
        // each row text is a decimal price, meaning quotes have arrived for both.
        assertTrue(PbAppDriver.pump(() -> rowTexts(rows).size() == 2 && rowTexts(rows).stream()
                .allMatch(r -> r.split("\\|")[1].matches("\\d+\\.\\d+")), 10000));
        assertTrue(rowTexts(rows).get(0), rowTexts(rows).get(0).startsWith("50ETF"));
        // the name cell shows the name over the code
        PbAppDriver.pump(300);
        // The brief pump lets the row lay out, so the name cell reports two lines, the name over
        // the code.
        assertEquals(2, ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getLineCount());

        // its 多栏 control opens the multi-column page 803003
        clickText(main.getWindow().getDecorView(), "多栏");
        // Takes the main screen through pause and stop, as the platform would when another page
        // covers it; the multi-column page is then created from the intent the click started.
        mainCtl.pause().stop();
        ActivityController<MultiColumnSelfStockActivity> pageCtl = PbStartTestSupport.control(PbStartTestSupport.nextStart(5000));
        MultiColumnSelfStockActivity page = pageCtl.get();
        View root = page.getWindow().getDecorView();
        RecyclerView grid = findGrid(root);
        // The adapter holds one cell per self stock, so its count matches the two seeded
        // contracts.
        assertEquals(2, grid.getAdapter().getItemCount());
        // every cell shows its contract with its price, the 50ETF's among them
        assertTrue(PbAppDriver.pump(() -> grid.getChildCount() == 2 && IntStream.range(0, 2).allMatch(i -> {
            List<String> cell = PbAppDriver.visibleTexts(grid.getChildAt(i));
            return cell.size() > 1 && cell.get(1).matches("\\d+\\.\\d+ .*");
        }), 10000));
        assertEquals("50ETF", PbAppDriver.visibleTexts(grid.getChildAt(0)).get(0));
        assertEquals("浦发银行", PbAppDriver.visibleTexts(grid.getChildAt(1)).get(0));

        // day K-lines: every cell gets its bars from the engine
        root.findViewById(R.id.mul_rb_ri_kline).performClick();
        // the chosen period reads apart from the others
        assertNotEquals(((TextView) root.findViewById(R.id.mul_rb_fenshi)).getCurrentTextColor(),
                ((TextView) root.findViewById(R.id.mul_rb_ri_kline)).getCurrentTextColor());
        // Collects every K-line chart under the grid and waits until both are shown and hold a
        // first bar, proving each cell received day bars.
        assertTrue(PbAppDriver.pump(() -> {
            List<KLineViewForMultiColumn> charts = new ArrayList<>();
            collect(grid, charts);
            return charts.size() == 2 && charts.stream().allMatch(k -> k.isShown() && k.getFirstKLine() != null);
        }, 10000));

        // a cell opens the contract's detail
        while (PbAppDriver.nextStarted() != null) {
            // earlier starts
        }
        // The loop above empties the queue of started intents, so the intent read next can only
        // come from this cell click; the second cell is the 600000 contract.
        grid.getChildAt(1).performClick();
        Intent detail = PbAppDriver.nextStarted();
        assertNotNull(detail);
        assertEquals("600000", detail.getStringExtra("code"));
        // The page is finished and destroyed before the main screen restarts and resumes, so the
        // tab is in front again for the edit step.
        page.finish();
        pageCtl.pause().stop().destroy();
        mainCtl.restart().start().resume();

        // the tab's 编辑 control opens the edit page 803001: a tap asks to delete, 取消 keeps the stock
        clickText(main.getWindow().getDecorView(), "编辑");
        mainCtl.pause().stop();
        // Same hand-off as for the multi-column page: the edit page is created from the next
        // started intent, waiting up to 5 s.
        ActivityController<PbSelfStockEditActivity> editCtl = PbStartTestSupport.control(PbStartTestSupport.nextStart(5000));
        View edit = editCtl.get().getWindow().getDecorView();
        // its title bar shows the page's name and the back control
        assertTrue(edit.findViewById(R.id.tv_public_head_middle_name).isShown());
        assertEquals("自选股编辑", ((TextView) edit.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        assertTrue(edit.findViewById(R.id.img_public_head_left_back).isShown());
        // Edit rows show the name and code separated by two spaces; tapping one asks whether to
        // delete it.
        clickText(edit, "浦发银行  600000");
        PbStartTestSupport.clickInDialog("取消");
        // Cancel leaves the manager's count at 2; the delete below drops it to 1 and removes the
        // row from the page.
        assertEquals(2, PbSelfStockManager.getInstance().getSelfStockNum());
        clickText(edit, "浦发银行  600000");
        PbStartTestSupport.clickInDialog("删除");
        assertNull(QuotesTestSupport.withText(edit, "浦发银行  600000"));
        assertEquals(1, PbSelfStockManager.getInstance().getSelfStockNum());
        // The title bar's back image finishes the page, which the next assertion checks through
        // isFinishing.
        edit.findViewById(R.id.img_public_head_left_back).performClick(); // back closes the page
        assertTrue(editCtl.get().isFinishing());
        editCtl.pause().stop().destroy();

        // back on the tab, the list is the edited one
        mainCtl.restart().start().resume();
        // The rows reference from the start is reused: after the restart the tab's list must show
        // only the 50ETF row within 3 s.
        assertTrue(PbAppDriver.pump(() -> rowTexts(rows).size() == 1 && rowTexts(rows).get(0).startsWith("50ETF"), 3000));
    }

    /**
     * Depth-first search in child order that returns the first RecyclerView, possibly the root
     * itself, or null when there is none.
     */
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

    /**
     * Gathers every K-line chart under the view in child order; a chart's own children are not
     * searched.
     */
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
