/*
 * Shared helpers for the settings tests. They start the app from its launcher to the main screen
 * or its mine tab, open a page by clicking a list row and waiting for the started activity, click
 * views and run what the clicks post, hand a finished page's result back to its parent, and find
 * views and dialogs by their shown text. Every lookup searches shown views in layout order and
 * returns the first match, and every click idles the main looper before returning.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigatorItem;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the settings tests: the app started to its main screen, its "mine" tab (我的) and the
 * settings rows there, clicks, the dialog shown and view look-ups by text.
 */
public final class PbSettingsTestSupport {
    /**
     * Default wait, in milliseconds, for pages and dialogs.
     */
    public static final long WAIT = 15000;

    private PbSettingsTestSupport() {
    }

    /** Starts the app from its launcher to the main screen (with time to spare on a busy machine). */
    public static PbFirstMainActivity startToMain() {
        PbAppDriver.launch();
        // The launcher's full start may take long, so the main screen is given up to 90 s.
        PbFirstMainActivity main = PbAppDriver.follow(PbFirstMainActivity.class, 90000);
        assertNotNull("the app did not reach its main screen", main);
        return main;
    }

    /** Starts the app to its main screen and clicks the bottom menu's "mine" tab. */
    public static PbFirstMainActivity startToMine() {
        PbFirstMainActivity main = startToMain();
        // the bottom menu shows one icon per navigator item; "mine" is the item of page 805001
        ArrayList<PbMainNavigatorItem> items = PbGlobalData.getInstance().getAppNavigator().get(0).mNavigatorArray;
        // Stays -1 when no item has page 805001; getChildAt(-1) then returns null and click fails
        // with "nothing to click". If several items match, the last one wins.
        int mine = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).mPageId == 805001) {
                mine = i;
            }
        }
        PbBottomMenuPanel menu = findPanel(main.getWindow().getDecorView());
        assertNotNull("no bottom menu", menu);
        click(menu.getChildAt(mine));
        return main;
    }

    /** Clicks the row of the mine tab with that name and opens the page the app starts for it. */
    public static <T extends Activity> T openFromMine(PbFirstMainActivity main, String row, Class<T> page) {
        return openFromList(main, row, page);
    }

    /** Clicks the row of the list on a page and opens the page the app starts for it. */
    public static <T extends Activity> T openFromList(Activity from, String row, Class<T> page) {
        // Takes the first shown ListView under the page's window.
        ListView list = findList(from.getWindow().getDecorView());
        assertNotNull("no list on " + from, list);
        for (int i = 0; i < list.getCount(); i++) {
            // The row name is compared with the adapter's item itself, so this only matches lists
            // whose items equal the row name.
            if (row.equals(list.getItemAtPosition(i))) {
                // The child view's index is the adapter position minus the first visible position,
                // because the list only keeps views for laid-out rows.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                T shown = PbAppDriver.follow(page, WAIT);
                assertNotNull(row + " did not open " + page.getSimpleName(), shown);
                return shown;
            }
        }
        // Fails the test when no item matches, whichever page the list was on.
        throw new AssertionError("no row " + row + " on the mine tab");
    }

    private static PbBottomMenuPanel findPanel(View v) {
        return (PbBottomMenuPanel) PbAppDriver.first(v, x -> x instanceof PbBottomMenuPanel);
    }

    private static ListView findList(View v) {
        return (ListView) PbAppDriver.first(v, x -> x instanceof ListView && x.isShown());
    }

    /** Clicks a view and runs what the click posts. */
    public static void click(View v) {
        assertNotNull("nothing to click", v);
        v.performClick();
        // Idling the main looper runs the tasks the click posted, so their effects are visible
        // when the call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view under root whose text equals or contains the text, or null. */
    public static View findText(View root, String text) {
        // Matches by contains, so "解绑" also finds a longer text that includes it; the first match
        // in layout order wins.
        return PbAppDriver.first(root, v -> v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    /** Clicks the row (the nearest clickable parent) of the view showing that text. */
    public static void clickRow(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no " + text + " in " + PbAppDriver.visibleTexts(root), v);
        // Climbs the parents until one has a click listener, so a tap on a cell's text reaches the
        // row that handles it.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        click(v);
    }

    /** Hands the result a page finished with back to the page that started it. */
    public static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // Delivers the child's result code and intent to the parent, as when the child returns,
        // then runs what the parent posts.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown edit fields under root, in layout order. */
    public static List<EditText> edits(View root) {
        List<EditText> out = new ArrayList<>();
        // A hidden view and its whole subtree are skipped, so only fields the user could see are
        // returned.
        if (root.isShown() && root instanceof EditText) {
            out.add((EditText) root);
        } else if (root.isShown() && root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(edits(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity a) {
        return PbAppDriver.visibleTexts(a.getWindow().getDecorView());
    }

    /** The dialog showing now, or null. */
    public static Dialog dialog() {
        // Only the most recent dialog is considered, and only while it is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for a shown dialog with that text and returns it. */
    public static Dialog waitDialog(String text) {
        // The wait's outcome is ignored here; the assertion below reports what the current dialog
        // shows when the text never appeared.
        PbAppDriver.pump(() -> dialog() != null && findText(dialog().getWindow().getDecorView(), text) != null, WAIT);
        Dialog d = dialog();
        assertNotNull("no dialog with " + text + (d == null ? "" : ": " + PbAppDriver.visibleTexts(d.getWindow().getDecorView())),
                d == null ? null : findText(d.getWindow().getDecorView(), text));
        return d;
    }

    /** Clicks the dialog's button with exactly that text. */
    public static void clickInDialog(Dialog d, String button) {
        // Exact matching, unlike findText, keeps a button from matching a longer message that
        // contains its label.
        click(findExact(d.getWindow().getDecorView(), button));
    }

    private static View findExact(View root, String text) {
        return PbAppDriver.first(root, v -> v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }
}
