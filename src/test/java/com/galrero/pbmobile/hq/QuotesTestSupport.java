/*
 * Gathers the steps the quote-screen tests share to reach the option board, find views, read list
 * rows and act as a user would. Most actions end by pumping the app through PbAppDriver for a
 * fixed time, so callers can check results straight away; drag is the exception and leaves any
 * pumping to the caller. Views are looked up by the text a user sees, and touches go through the
 * root view's dispatchTouchEvent so the app's own gesture handling runs. popup and clickInPopup
 * both rely on Robolectric's record of the latest popup window.
 */
package com.galrero.pbmobile.hq;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.MySimpleTextView;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the quote-screen tests: the option board from the app's start, views by text, popups. */
public final class QuotesTestSupport {

    /**
     * Only static helpers; no instances.
     */
    private QuotesTestSupport() {
    }

    /** Starts the app to its main screen and waits until the T board shows strikes and the underlying's price. */
    public static PbQiQuanFragment boardFromStart() {
        // A null main screen is reported here with a clear message instead of failing on the cast
        // below.
        PbFirstMainActivity main = PbAppDriver.startToMain();
        if (main == null) {
            throw new IllegalStateException("no main screen");
        }
        PbQiQuanFragment board = (PbQiQuanFragment) main.mHQFragment;
        // Polls up to 20000 ms until the view exists, the centre list's adapter has rows, and the
        // underlying's price text no longer holds a dash.
        PbAppDriver.pump(() -> board.getView() != null && rows(board, R.id.listView_center) > 0
                && !text(board.getView(), R.id.tv_bottom_biaodiprice).contains("-"), 20000);
        return board;
    }

    public static int rows(PbQiQuanFragment board, int listId) {
        ListView lv = board.getView().findViewById(listId);
        // Uses the adapter's count, which includes rows not laid out; a list with no adapter yet
        // reads as 0, so the wait in boardFromStart keeps polling.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    public static String text(View root, int id) {
        // The text is trimmed, so surrounding spaces never affect comparisons; the view behind id
        // must be a TextView or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    /** The texts of a list's rows (text views and the board's drawn cells), row by row. */
    public static List<String> rowTexts(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            // The plain text views come first; text from MySimpleTextView cells is appended after
            // them, and only for cells that are direct children of the row.
            List<String> cells = PbAppDriver.visibleTexts(row);
            if (row instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                    if (((ViewGroup) row).getChildAt(c) instanceof MySimpleTextView) {
                        cells.add(((MySimpleTextView) ((ViewGroup) row).getChildAt(c)).getText());
                    }
                }
            }
            // Cells are joined with "|", so a row with cells A and B yields "A|B" and callers
            // split on "|" to read one column.
            out.add(String.join("|", cells));
        }
        return out;
    }

    /** Clicks the main screen's bottom tab of the navigator item with that name. */
    public static void clickTab(PbFirstMainActivity main, String name) {
        // at counts only level-0 items, across all navigators in order, which is taken to match
        // their position in the bottom panel. Example: if 自选 is the third level-0 item, at is 2
        // when it matches and panel child 2 is clicked.
        int at = 0;
        for (PbMainNavigator nav : PbGlobalData.getInstance().getAppNavigator()) {
            for (PbMainNavigatorItem item : nav.mNavigatorArray) {
                if (item.mLevel == 0) {
                    if (name.equals(item.mName)) {
                        // The bottom menu's first child is expected to hold one child per tab.
                        ViewGroup panel = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fl_main_bottom_menu)).getChildAt(0);
                        panel.getChildAt(at).performClick();
                        PbAppDriver.pump(300);
                        return;
                    }
                    at++;
                }
            }
        }
        // Reached only when no level-0 item carries that name.
        throw new AssertionError("no tab " + name);
    }

    /** The first shown view under root whose text is the given one, or null. */
    public static View withText(View root, String text) {
        // Matches on trimmed text among shown TextViews only, returning whichever
        // PbAppDriver.first finds first.
        return PbAppDriver.first(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim()));
    }

    /** Lets a second of main-looper time pass, drawing the screen as it goes, so animations (drawers) settle. */
    public static void settle(View anyView) {
        View root = anyView.getRootView();
        // The bitmap is at least 1x1 because Bitmap.createBitmap rejects a zero width or height,
        // which an unlaid-out root would give.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888));
        // 20 steps of 50 ms make one second; drawing after each step lets animations that advance
        // while drawn move on.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    /** The popup window the app showed last, if it is showing. */
    public static PopupWindow popup() {
        // The latest popup is kept even after it is dismissed, so the isShowing check turns a
        // closed popup into null.
        PopupWindow p = shadowOf(PbAppDriver.app()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** Clicks the view with that text in the showing popup. */
    public static void clickInPopup(String text) {
        // With no popup showing, popup() is null and this line throws.
        View v = withText(popup().getContentView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in the popup");
        }
        // Climbs from the matched text to the nearest ancestor that has a click listener, stopping
        // at the top view if none has one.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        PbAppDriver.pump(200);
    }

    /** Every shown row of an option list (hot list, screener) shows its whole name in its name cell, as wide as the head's 合约. */
    public static void assertNamesWhole(ListView list, View head) {
        int shown = 0;
        // Loops over adapter positions without headers and footers; a position minus the first
        // visible position gives its child index, and rows off screen give null and are skipped.
        for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount(); p++) {
            View row = list.getChildAt(p - list.getFirstVisiblePosition());
            if (row != null) {
                TextView name = (TextView) ((ViewGroup) row).getChildAt(0);
                String text = name.getText().toString();
                // Fails if the name cell's width differs from the head's, or if its text measures
                // wider than the cell's content width. Example: a 200 px cell with 10 px padding
                // each side leaves 180, so a name measuring 181 fails.
                if (name.getWidth() != head.getWidth()
                        || name.getPaint().measureText(text) > name.getWidth() - name.getTotalPaddingLeft() - name.getTotalPaddingRight()) {
                    throw new AssertionError(text + " in a cell " + name.getWidth() + " wide under a head " + head.getWidth() + " wide");
                }
                shown++;
            }
        }
        // Keeps the check from passing when no row is laid out at all.
        if (shown == 0) {
            throw new AssertionError("no row shown");
        }
    }

    /** Long-presses row i of a list as the user does. */
    public static void longPress(ListView lv, int i) {
        // i is an adapter position, turned into a child index by subtracting the first visible
        // position.
        View row = lv.getChildAt(i - lv.getFirstVisiblePosition());
        // The list's long-click listener is called directly, bypassing touch timing; a list
        // without one throws here.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, i, lv.getItemIdAtPosition(i));
        PbAppDriver.pump(200);
    }

    /** A finger put on the middle of the shown part of v, held for ms (a tap or a long press), then lifted. */
    public static void hold(View v, long ms) {
        android.graphics.Rect r = new android.graphics.Rect();
        v.getGlobalVisibleRect(r);
        View root = v.getRootView();
        // Each event takes the current uptime, so the gap between down and up is the time pumped.
        long t = SystemClock.uptimeMillis();
        // getGlobalVisibleRect gives coordinates in the window, which is what the root view's
        // dispatch expects.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        PbAppDriver.pump(ms);
        t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        PbAppDriver.pump(200);
    }

    /** Drags a finger from the middle of the shown part of v by (dx, dy) in ten 10 ms steps, through the window. */
    public static void drag(View v, int dx, int dy) {
        // No pumping happens between events; the moves are stamped 10 ms apart from t and the lift
        // 10 ms after the last move. Example: dy 100 moves the finger 10 px per step.
        android.graphics.Rect r = new android.graphics.Rect();
        v.getGlobalVisibleRect(r);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    r.centerX() + dx * i / 10f, r.centerY() + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, r.centerX() + dx, r.centerY() + dy, 0));
    }

    /**
     * Pulls the layout down as a finger does (the spinner starts); its move-in animation never ends under
     * Robolectric, so the animation's end, which starts the refresh, is called as the animation would call it.
     */
    public static void pullDown(SwipeRefreshLayout layout) {
        // The finger goes down at y 5 and moves in 20 px steps from 25 to 605, a 600 px pull, with
        // each event stamped y ms after t.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 25; y <= 605; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, x, 605, 0));
        // Refreshing after the lift shows that the pull went far enough to start the spinner.
        if (!layout.isRefreshing()) {
            throw new AssertionError("the pull did not start the spinner");
        }
        try {
            // Reads the private mRefreshListener field of SwipeRefreshLayout; if the field is
            // absent, the lookup throws and is turned into an AssertionError.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
            f.setAccessible(true);
            ((Animation.AnimationListener) f.get(layout)).onAnimationEnd(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
