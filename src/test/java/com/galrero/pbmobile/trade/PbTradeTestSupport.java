/*
 * Drives the app under Robolectric from launch to a logged-in trade order page, and gives the
 * trade tests small helpers for finding, clicking and waiting on views and dialogs.
 * startToOrderPage chains the steps in order: startToTradeTab, login, following the
 * PbTradeDetailActivity the login opens, waiting for money, orders and positions, then confirming
 * the login notice. Each step asserts, so a test stops at the first step that fails. Every wait
 * goes through pump, which hands a condition and a time limit to PbAppDriver, while click and tap
 * idle the main looper so that work a click posts has already run when they return. Account state
 * is read from the PbJYDataManager singleton's current trade data.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbTradeData;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the trade tests: the app started to its main screen, its trade tab, logging in there
 * with the stand-in engine's option account, the order page (802201) it opens, and small view look-ups.
 */
public final class PbTradeTestSupport {
    /** The stand-in engine's option account (stubs/data/trade_account.json). */
    public static final String ACCOUNT = "880001";
    /**
     * Trade password typed together with ACCOUNT; the fingerprint test also enters it on its
     * password check.
     */
    public static final String PASSWORD = "123456";
    /**
     * Time limit in milliseconds for each wait here on the engine or a page.
     */
    public static final long WAIT = 15000;

    private PbTradeTestSupport() {
    }

    /** Starts the app to its main screen and clicks the bottom menu's trade tab (交易). */
    public static PbFirstMainActivity startToTradeTab() {
        PbFirstMainActivity main = PbAppDriver.startToMain();
        assertNotNull("the app did not reach its main screen", main);
        // The bottom menu shows one icon per navigator item of the main level, in the navigator's order.
        int at = -1;
        // Counts main-level items across all navigators, so the index runs on from one navigator
        // into the next rather than restarting at zero.
        int level0 = 0;
        for (PbMainNavigator nav : PbGlobalData.getInstance().getAppNavigator()) {
            for (PbMainNavigatorItem item : nav.mNavigatorArray) {
                if (item.mLevel == 0) {
                    // The at < 0 test keeps the first 交易 item if there are several, while level0
                    // still counts every main-level item. For example, main-level items 首页, 行情, 交易
                    // with a level-1 item between them give at = 2.
                    if (at < 0 && "交易".equals(item.mName)) {
                        at = level0;
                    }
                    level0++;
                }
            }
        }
        assertTrue("no trade item in the navigator", at >= 0);
        // The menu's first child is taken as the icon panel, with one child per main-level item in
        // the same order as counted above.
        ViewGroup panel = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fl_main_bottom_menu)).getChildAt(0);
        View tab = panel.getChildAt(at);
        click(tab);
        assertNotNull("the trade tab shows no login page", loginFragment(main));
        return main;
    }

    /** The trade login page shown in an activity (the main screen's trade tab or PbTradeLoginActivity). */
    public static PbTradeLoginFragment loginFragment(FragmentActivity activity) {
        // Only a visible fragment counts, so a login fragment kept but hidden behind another tab
        // is skipped; null when none is shown.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PbTradeLoginFragment && f.isVisible()) {
                return (PbTradeLoginFragment) f;
            }
        }
        return null;
    }

    /**
     * Types account and password into the login page, clicks 登录 and waits until the engine has logged
     * the account in or the page shows a failure. Returns whether the account is logged in.
     */
    public static boolean login(View loginPage, String account, String password) {
        ((EditText) loginPage.findViewById(R.id.pb_trade_login_account)).setText(account);
        ((EditText) loginPage.findViewById(R.id.pb_trade_login_password)).setText(password);
        View button = loginPage.findViewById(R.id.pb_trade_login_btn);
        click(button);
        // The wait ends when the trade data reports a login, or when the login button is enabled,
        // which the page is taken to do once an attempt has ended without a login. The flag is
        // read again afterwards, so a timeout also yields false.
        pump(() -> isLoggedIn() || button.isEnabled(), WAIT);
        return isLoggedIn();
    }

    /**
     * Returns whether the condition became true before the time limit ran out.
     */
    public static boolean pump(java.util.function.BooleanSupplier until, long timeoutMs) {
        return PbAppDriver.pump(until, timeoutMs);
    }

    /**
     * The condition is never true, so this always runs the clock for the whole ms.
     */
    public static void pump(long ms) {
        pump(() -> false, ms);
    }

    /**
     * False while no trade data exists, as before any login.
     */
    public static boolean isLoggedIn() {
        PbTradeData data = tradeData();
        return data != null && data.mTradeLoginFlag;
    }

    public static PbTradeData tradeData() {
        // Whatever account PbJYDataManager currently holds as its trade data; null before any
        // login.
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }

    /**
     * From the app's start: trade tab, login with the stand-in account, then the order page (802201) that
     * the login opens, with the account's money, positions and orders loaded.
     */
    public static PbTradeDetailActivity startToOrderPage() {
        PbFirstMainActivity main = startToTradeTab();
        // On failure the message carries the login page's status text, or null if the page has no
        // such view.
        assertTrue("login failed: " + stateText(main), login(loginFragment(main).getView(), ACCOUNT, PASSWORD));
        // Waits for the activity that the successful login starts; null if none starts within
        // WAIT.
        PbTradeDetailActivity detail = PbAppDriver.follow(PbTradeDetailActivity.class, WAIT);
        assertNotNull("the login did not open the order page", detail);
        // All three sets must be present, because the tests built on this page read the money, the
        // orders (GetDRWT) and the positions straight away.
        assertTrue("the account's data did not load", pump(() -> {
            PbTradeData td = tradeData();
            return td != null && td.GetMoney() != null && td.GetDRWT() != null && td.GetHoldStock() != null;
        }, WAIT));
        // The notice is confirmed last, after the data has loaded; waitDialog gives up after WAIT,
        // and clickInDialog then fails on a null dialog.
        confirmLoginNotice();
        return detail;
    }

    /** The notice of the trade node (LoginInfo "1|欢迎使用期权模拟交易" of PbTradeServer.cfg) that a login shows: confirmed. */
    public static void confirmLoginNotice() {
        clickInDialog(waitDialog("欢迎使用期权模拟交易"), "确认");
    }

    /** The order page (PbQQTradeOrderFragment) shown by the trade host. */
    public static Fragment orderFragment(PbTradeDetailActivity detail) {
        // Whatever fragment fills the detail frame; callers cast it to the order page type they
        // expect.
        return detail.getSupportFragmentManager().findFragmentById(R.id.pb_trade_detail_frame);
    }

    /** The view of one tab of the order page (持仓, 可撤, 成交, 走势, 五档, 委托, 自选), by its fragment class. */
    public static View tabPage(PbTradeDetailActivity detail, Class<? extends Fragment> tab) {
        // Searches the order fragment's child fragments and returns the view of the first one of
        // the given class; null if none is added.
        for (Fragment f : orderFragment(detail).getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** Clicks a tab of the order page by its title. */
    public static void clickTab(PbTradeDetailActivity detail, String title) {
        // The title is searched only inside the radio group, and its parent is clicked, since the
        // parent takes the click. The 500 ms pump lets the tab switch finish.
        View t = findText(detail.findViewById(R.id.pb_option_trade_radio_btn), title);
        assertNotNull("no tab " + title, t);
        click((View) t.getParent());
        pump(500);
    }

    /** The first list under a view, with at least n rows shown once the engine has answered. */
    public static android.widget.ListView listWithRows(View page, int n) {
        android.widget.ListView list = firstList(page);
        assertNotNull("no list", list);
        // The child count must reach n as well, so rows are laid out and not just held by the
        // adapter. The list is returned even on a timeout, so callers check its rows themselves.
        pump(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n && list.getChildCount() >= n, WAIT);
        return list;
    }

    /**
     * Depth-first search in child order; the view itself wins if it is a ListView.
     */
    private static android.widget.ListView firstList(View v) {
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = firstList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The account's rows of a trade data set (orders, fills, positions) for a contract code. */
    public static List<net.minidev.json.JSONObject> rowsOf(net.minidev.json.JSONObject set, String code) {
        List<net.minidev.json.JSONObject> out = new ArrayList<>();
        // A null set gives an empty list; each element of "data" is cast to JSONObject, and code
        // must not be null. Rows without a "63" value never match.
        net.minidev.json.JSONArray data = set == null ? null : (net.minidev.json.JSONArray) set.get("data");
        if (data != null) {
            for (Object o : data) {
                if (code.equals(((net.minidev.json.JSONObject) o).getAsString("63"))) {
                    out.add((net.minidev.json.JSONObject) o);
                }
            }
        }
        return out;
    }

    public static String stateText(FragmentActivity activity) {
        // Null when the activity has no login status view.
        TextView state = (TextView) activity.findViewById(R.id.pb_trade_login_state);
        return state == null ? null : state.getText().toString();
    }

    /** Clicks a view and runs what the click posts. */
    public static void click(View v) {
        assertNotNull("nothing to click", v);
        // performClick runs the listener at once; idling the main looper then runs whatever the
        // listener posted.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on a view: down and up at its centre, as the touch listeners of list rows want. */
    public static void tap(View v) {
        assertNotNull("nothing to tap", v);
        // The up event comes 50 ms after the down event. Coordinates are relative to the view, so
        // a 200 by 80 view is touched at (100, 40).
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        // The events are recycled only after both have been dispatched.
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view under root whose text contains the given text, or null. */
    public static View findText(View root, String text) {
        // First in depth-first order from root; null when nothing matches.
        List<View> found = findAllText(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every shown view under root whose text contains the given text. */
    public static List<View> findAllText(View root, String text) {
        List<View> out = new ArrayList<>();
        collect(root, text, out);
        return out;
    }

    private static void collect(View v, String text, List<View> out) {
        // A view that is not shown is skipped together with its whole subtree.
        if (v == null || !v.isShown()) {
            return;
        }
        // Matching is by substring, so a search for 确认 also finds 确认开启指纹登录.
        if (v instanceof TextView && ((TextView) v).getText() != null
                && ((TextView) v).getText().toString().contains(text)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    /** The dialog showing last, or null. */
    public static Dialog shownDialog() {
        // Only the newest dialog is checked: if it is dismissed this returns null, even while an
        // older dialog is still showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for a shown dialog (the newest first, also one under another) whose texts contain the given text. */
    public static Dialog waitDialog(String text) {
        // A one-slot array lets the lambda hand the matched dialog back out.
        final Dialog[] found = new Dialog[1];
        pump(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Runs from newest to oldest, so the newest matching dialog wins even when it sits
            // over an older match.
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && d.getWindow() != null && findText(d.getWindow().getDecorView(), text) != null) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        }, WAIT);
        // Null when no dialog matched within WAIT.
        return found[0];
    }

    /** Clicks the view of a dialog with the given text (exactly, else the first containing it), e.g. 确认. */
    public static void clickInDialog(Dialog dialog, String text) {
        assertNotNull("no dialog", dialog);
        View root = dialog.getWindow().getDecorView();
        View v = null;
        // The first match is kept unless a later view's text equals text exactly; the last exact
        // match wins. For example, 确认开启 followed by 确认 picks 确认. The cast is sound because collect
        // adds only TextViews.
        for (View c : findAllText(root, text)) {
            if (v == null || text.contentEquals(((TextView) c).getText())) {
                v = c;
            }
        }
        // On failure the message lists every visible text of the dialog.
        assertNotNull("no '" + text + "' in " + PbAppDriver.visibleTexts(root), v);
        click(v);
    }

    /** All the texts shown by an activity's window. */
    public static List<String> texts(Activity activity) {
        return PbAppDriver.visibleTexts(activity.getWindow().getDecorView());
    }
}
