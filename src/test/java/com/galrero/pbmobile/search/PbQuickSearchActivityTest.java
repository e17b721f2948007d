/*
 * Opens two pages by page id through PbUIManager from the main screen and checks each. The first
 * is the quick search in trade mode, where typing narrows a list of futures contracts and picking
 * one finishes the page with that contract as its result. The second is the board list page, with
 * its header and its back button. PbAppDriver.follow gives back each activity that was started.
 */
package com.galrero.pbmobile.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbHQBanKuaiActivity;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Q6 quick search 802313 (futures, trade mode) and Q8 board list 801103, opened by page id from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PbQuickSearchActivityTest {

    @Test
    public void quickSearchHandsBackAFuturesContractAndBoardListOpens() {
        PbFirstMainActivity main = PbAppDriver.startToMain();
        // The intent is empty, so the search page runs on its own defaults.
        PbUIManager.getInstance().execUICommand(new PbUICommand(802313, main, new Intent(), false));
        PbQuickSearchActivity search = PbAppDriver.follow(PbQuickSearchActivity.class, 5000);

        // this build has no futures options: both tabs hidden, the futures list shows the futures market only
        assertEquals(View.GONE, search.findViewById(R.id.rb_search_qq).getVisibility());
        ViewGroup content = search.findViewById(R.id.flayout_content_main);
        // The content is taken to hold one list and one search field; find returns the first of
        // each.
        ListView list = find(content, ListView.class);
        EditText key = find(content, EditText.class);
        // The shown texts are the failure message, so a wrong count lists what was there.
        assertEquals(PbAppDriver.visibleTexts(list).toString(), 3, list.getCount());
        assertTrue(PbAppDriver.visibleTexts(list).contains("沪铜2701  cu2701"));

        // Counts are checked with no pump in between, so the filter must take effect within
        // setText. Each setText replaces the text: "cu" leaves 2 of the 3 rows, and "铝" leaves 1.
        key.setText("cu");
        assertEquals(2, list.getCount());
        key.setText("铝");
        assertEquals(1, list.getCount());

        // trade mode: the picked contract goes back to the caller
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals("al2701", picked.getStringExtra("code"));
        // The default is 0, so a missing market extra fails the check.
        assertEquals(1100, picked.getShortExtra("market", (short) 0));

        // board list: header with back, list empty as written; back closes it
        PbUIManager.getInstance().execUICommand(new PbUICommand(801103, main, new Intent(), false));
        PbHQBanKuaiActivity board = PbAppDriver.follow(PbHQBanKuaiActivity.class, 5000);
        assertNotNull("801103 opens nothing", board);
        assertTrue(board.findViewById(R.id.incl_head_titlebar).isShown());
        // The list is expected to be empty.
        assertEquals(0, ((ListView) board.findViewById(R.id.listView1)).getCount());
        View back = board.findViewById(R.id.img_public_head_left_back);
        assertTrue(back.isShown());
        back.performClick();
        assertTrue(board.isFinishing());
    }

    /**
     * cls.cast lets null through, so a missing view gives null here instead of a
     * ClassCastException.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        return cls.cast(PbAppDriver.first(v, cls::isInstance));
    }
}
