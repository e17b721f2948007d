/*
 * Runs the option board through three theme states in one go: as started, after picking the black
 * theme, and after switching back to white. The self-stock list is seeded once with two option
 * contracts before the loop, so every visit to the self-stock tab must show exactly two rows. In
 * each state a board row is long-pressed and the popup's buttons are checked against the pixels
 * behind them. The self-stock tab is then opened, the window is rendered to a bitmap, and its
 * texts are checked to sit on the theme's list colour with enough contrast.
 */
package com.galrero.pbmobile.hq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.galrero.pbmobile.hq.QuotesTestSupport.*;
import static com.galrero.pbmobile.stockdetail.DetailTestSupport.contrast;
import static org.junit.Assert.*;

/** Q28: the self-stock tab and the board's long-press menu read in both themes, first opened in white and after a change each way. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PbQuotesThemeTest {

    @Test
    public void selfStockTabAndRowMenuFollowTheTheme() {
        // boardFromStart returns only after the board's lists have strike rows, so there is a row
        // to long-press below.
        PbQiQuanFragment board = boardFromStart();
        PbFirstMainActivity main = (PbFirstMainActivity) board.getActivity();
        ArrayList<PbCodeInfo> mine = new ArrayList<>();
        mine.add(new PbCodeInfo((short) 1020, "10009104", (short) 0, "50ETF购12月3000", (short) 4));
        mine.add(new PbCodeInfo((short) 1020, "10009109", (short) 0, "50ETF沽12月3000", (short) 4));
        // The assertion accepts only a non-negative result; the two contracts added here are what
        // the later wait for exactly two list children counts on.
        assertTrue(PbSelfStockManager.getInstance().addSelfStock(0, 0, "3", mine) >= 0);
        View root = board.getView();
        // -1 marks the pass with no switch. The order gives white at start, a change to black,
        // then a change back, so the theme is checked in both directions of change.
        for (int theme : new int[] {-1, R.id.rb_right, R.id.rb_left}) { // as started (white), black, white
            if (theme != -1) {
                // The theme buttons live in the menu this header button opens; settle lets its
                // drawer finish before the buttons are looked up inside it.
                root.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
                settle(root);
                root.findViewById(R.id.pb_menu_theme).findViewById(theme).performClick();
                // The extra pump and settle let the new theme repaint before any pixel is read.
                PbAppDriver.pump(500);
                settle(root);
            }
            // Only the rb_right pass expects black, so the first pass also checks that the app
            // starts in white.
            assertEquals(theme == R.id.rb_right, PbThemeManager.getInstance().isBlackTheme());
            // the long-press menu's buttons: their text reads on them
            longPress(root.findViewById(R.id.listView_left), 1);
            for (String item : new String[] {"加自选", "快买", "快卖"}) {
                // withText sees only shown views, so a missing button is null here and fails on
                // the next line before any contrast is computed.
                TextView button = (TextView) withText(popup().getContentView(), item);
                assertTrue(item, contrast(button.getCurrentTextColor(), drawnUnder(button)) >= 4.5);
            }
            // Dismissing it keeps the next pass's popup() from returning a menu left over from
            // this one.
            popup().dismiss();

            // the self-stock tab: the theme's list background, its controls, heads and names read on it
            clickTab(main, "自选");
            // The list is found again on every pass as the first shown ListView under the main
            // content, because the tab is reached by a click and no reference to it is held.
            ListView rows = (ListView) PbAppDriver.first(main.findViewById(R.id.fl_main_content), v -> v instanceof ListView && v.isShown());
            // Fails unless both seeded contracts are laid out as rows within 5000 ms.
            assertTrue(PbAppDriver.pump(() -> rows.getChildCount() == 2, 5000));
            // Searching from the list's parent limits withText to the tab's own heads and
            // controls.
            View tab = (View) rows.getParent();
            List<View> texts = new ArrayList<>();
            for (String text : new String[] {"编辑", "多栏", "名称", "最新", "涨跌"}) {
                texts.add(withText(tab, text));
            }
            // The first child of each row is taken as its name cell.
            texts.add(((ViewGroup) rows.getChildAt(0)).getChildAt(0));
            texts.add(((ViewGroup) rows.getChildAt(1)).getChildAt(0));
            for (View text : texts) {
                int drawn = drawnUnder(text);
                // The sampled pixel must equal the theme colour c_4_1 exactly, in full ARGB; the
                // view's text serves as the failure message.
                assertEquals(((TextView) text).getText().toString(), PbThemeManager.getInstance().getColorById("c_4_1"), drawn);
                assertTrue(((TextView) text).getText().toString(), contrast(((TextView) text).getCurrentTextColor(), drawn) >= 4.5);
            }
            // Switching back to the board lets the next pass find the header button and the left
            // list again.
            clickTab(main, "期权");
        }
    }

    /** The colour the window draws just inside v's top-left corner (where its text is not). */
    private static int drawnUnder(View v) {
        // The root view is drawn so that the backgrounds of every parent, not only v's own, show
        // up in the shot.
        View root = v.getRootView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Example: a view whose window position is (0, 120) is sampled at (4, 124); this only
        // works if the view is more than 4 px wide and high.
        return shot.getPixel(at[0] + 4, at[1] + 4);
    }
}
