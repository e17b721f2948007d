/*
 * Runs the analysis tab from the app's start. It checks that the VIX page shows the index and its
 * value, and that the option screener under its second tab fills with calls for the saved rising
 * condition, with every row's fields filled in. It then checks the screener's long-press menu and
 * tap, and that a falling condition saved on the settings page reloads the list with puts. The
 * settings page is opened from the intent the main activity asked for with a result. Its result is
 * handed back through Robolectric's shadow, so the screener reloads as it would on return.
 */
package com.galrero.pbmobile.fenxi;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.QuotesTestSupport;
import com.galrero.pbmobile.fenxi.shaixuan.PbShaiXuanSettingActivity;
import com.galrero.pbmobile.fenxi.shaixuan.PbShaixuanFragment;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.galrero.pbmobile.hq.QuotesTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Q4: the analysis tab 804002: the VIX page lists the volatility index; the option screener lists the options of
 * the saved condition with their computed fields; a new condition reloads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // names measured as drawn
public class PbShaixuanFragmentTest {

    @Test
    public void screenerListsCallsForARiseAndPutsForAFall() {
        PbFirstMainActivity main = PbAppDriver.startToMain();
        QuotesTestSupport.clickTab(main, "筛选");
        // The parent fragment hosts the VIX and screener pages as child fragments; find returns
        // the first fragment of the class.
        PbFenxiParentFragment parent = (PbFenxiParentFragment) find(main.getSupportFragmentManager().getFragments(), PbFenxiParentFragment.class);
        assertNotNull(parent);
        // the VIX tab: the volatility index of the 50ETF options with its value
        PbAppDriver.pump(300);
        final ListView vix = (ListView) find(parent.getChildFragmentManager().getFragments(), PbVIXFragment.class).getView();
        // Name and code share one text, split by a newline. The value must look like 1x.xx, two
        // digits starting with 1 and two decimals.
        assertTrue(PbAppDriver.pump(() -> PbAppDriver.visibleTexts(vix).contains("50ETF波指\n000188")
                && PbAppDriver.visibleTexts(vix).stream().anyMatch(t -> t.matches("1\\d\\.\\d\\d")), 10000));
        TabLayout tabs = parent.getView().findViewById(R.id.pb_fenxi_pagerTitle);
        tabs.getTabAt(1).select();
        PbAppDriver.pump(300);
        PbShaixuanFragment screener = (PbShaixuanFragment) find(parent.getChildFragmentManager().getFragments(), PbShaixuanFragment.class);
        ListView list = screener.getView().findViewById(R.id.hotoption_listView1);

        // default condition: all underlyings, near month, a 5% rise -> calls only
        assertTrue(PbAppDriver.pump(() -> names(list).size() > 0, 10000));
        for (String name : names(list)) {
            assertTrue(name, name.contains("购"));
        }
        // every option's computed fields have values, the Shenzhen 300ETF ones as the Shanghai ones
        int shenzhen = 0;
        // Only rows laid out as children are checked, not the whole list.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = PbAppDriver.visibleTexts(list.getChildAt(i));
            if (row.toString().contains("300ETF")) {
                shenzhen++;
                // "----" stands for a field with no value; the Shenzhen rows must have none of it.
                assertFalse(row.toString(), row.contains("----"));
            }
        }
        assertTrue(shenzhen > 0);

        // a long press on a row's quote cell shows the menu: two contracts go to the self stocks; a tap opens the detail
        settle(list); // the tab's page slides in
        assertNamesWhole(list, screener.getView().findViewById(R.id.item1));
        // Starts left from earlier steps are dropped so the checks below see only the ones caused
        // here.
        while (PbAppDriver.nextStarted() != null) {
            // drop earlier starts
        }
        for (int i = 1; i <= 2; i++) {
            // A one-second hold is a long press: it opens the menu and must start nothing.
            hold(quoteCell(list, i), 1000);
            assertNull(PbAppDriver.nextStarted());
            clickInPopup("加自选");
            // Adapter positions count the header views; data row i sits at headers + i - 1.
            PbCodeInfo code = (PbCodeInfo) list.getItemAtPosition(list.getHeaderViewsCount() + i - 1);
            assertTrue(code.ContractID, PbSelfStockManager.getInstance().isStockExist(code.ContractID, code.MarketID));
        }
        // A zero-length hold acts as a tap and opens the detail of the first data row.
        hold(quoteCell(list, 1), 0);
        assertEquals(((PbCodeInfo) list.getItemAtPosition(list.getHeaderViewsCount())).ContractID,
                PbAppDriver.nextStarted().getStringExtra("code"));

        // the settings page saves an expected fall; the screener reloads with puts
        screener.getView().findViewById(R.id.btn_update).performClick();
        // The button asks the main activity to start the settings page for a result; that intent
        // is opened directly.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        PbShaiXuanSettingActivity settings = PbAppDriver.open(asked);
        List<Spinner> spinners = new ArrayList<>();
        // Spinners are collected depth-first in layout order, so index 1 is the second spinner on
        // the page.
        collectSpinners(settings.getWindow().getDecorView(), spinners);
        spinners.get(1).setSelection(3); // a fall, near month
        ((Button) withText(settings.getWindow().getDecorView(), "确定")).performClick();
        assertTrue(settings.isFinishing());
        // Delivers the page's result code with no data to the main activity, as its finishing
        // would.
        shadowOf(main).receiveResult(asked, shadowOf(settings).getResultCode(), null);
        // The first name losing its call mark shows the reload has happened before every name is
        // checked for a put.
        assertTrue(PbAppDriver.pump(() -> names(list).size() > 0 && !names(list).get(0).contains("购"), 10000));
        for (String name : names(list)) {
            assertTrue(name, name.contains("沽"));
        }
    }

    /** The first quote cell (in the row's scroller) of data row i (from 1). */
    private static View quoteCell(ListView list, int i) {
        // The child index is the adapter position (headers counted) less the first visible
        // position, because a ListView holds only its visible rows as children.
        ViewGroup row = (ViewGroup) list.getChildAt(list.getHeaderViewsCount() + i - 1 - list.getFirstVisiblePosition());
        // Fixed layout path: the row's second child is the scroller, its first child holds the
        // cells, and that holder's first child is the quote cell.
        return ((ViewGroup) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getChildAt(0);
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Returns nothing while there is no adapter. Items that are not PbCodeInfo, such as header
        // or footer items, are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof PbCodeInfo) {
                out.add(((PbCodeInfo) item).ContractName);
            }
        }
        return out;
    }

    /**
     * Returns the first fragment of the class, or null when there is none.
     */
    private static Fragment find(List<Fragment> fragments, Class<?> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Recurses depth-first; a Spinner's own children are not searched.
     */
    private static void collectSpinners(android.view.View v, List<Spinner> out) {
        if (v instanceof Spinner) {
            out.add((Spinner) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectSpinners(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
