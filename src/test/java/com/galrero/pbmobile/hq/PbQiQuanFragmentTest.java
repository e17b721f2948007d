/*
 * Drives the option T board on the main screen from the app's start. It checks that calls, strikes
 * and puts line up; that the at-the-money row is the strike nearest the underlying; and that
 * pushes change the quotes. It then covers the quote-type cycle, opening a detail page, the
 * self-stock menu and its limit, pull-to-refresh with its three-second guard, switching the month,
 * sorting the hot list, and the mirrored horizontal and matched vertical scrolling. All of this
 * runs in one test on one board, so each step starts from the state the one before it left. The
 * self-stock list is shared and is filled to its maximum on the way.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbTOfferMiddleListAdapter;
import com.galrero.pbmobile.hq.views.PbSwipeRefreshLayout;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbSelfStockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.galrero.pbmobile.hq.QuotesTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Q1/Q2/Q9: the option T board on the main screen, from the app's start against the stand-in HQ engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h360dp") // a short screen: the five strikes of a month overflow the board, which then scrolls
public class PbQiQuanFragmentTest {

    @Test
    public void optionBoardFromStart() {
        PbQiQuanFragment board = boardFromStart();
        View root = board.getView();
        assertEquals("50ETF", text(root, R.id.tv_biaodiname));

        // calls, strikes and puts line up row by row, every row shown at full height
        int n = rows(board, R.id.listView_center);
        // Needs at least the five strikes of a month.
        assertTrue(n >= 5);
        assertEquals(n, rows(board, R.id.listView_left));
        assertEquals(n, rows(board, R.id.listView_right));
        ListView left = root.findViewById(R.id.listView_left);
        ListView center = root.findViewById(R.id.listView_center);
        ListView right = root.findViewById(R.id.listView_right);
        // All n rows are laid out as children of every column list.
        assertEquals(n, center.getChildCount());
        assertEquals(n, right.getChildCount());
        // The last rows ending at the same bottom shows the rows have the same heights across the
        // columns.
        assertEquals(center.getChildAt(n - 1).getBottom(), right.getChildAt(n - 1).getBottom());

        // the at-the-money row is the strike nearest to the underlying's price
        float price = Float.parseFloat(text(root, R.id.tv_bottom_biaodiprice));
        int nearest = 0;
        for (int i = 0; i < n; i++) {
            // The strict comparison keeps the earlier row on an exact tie. With a price of 2.85
            // between strikes 2.80 and 2.90, the 2.80 row stays.
            if (Math.abs(strike(center, i) - price) < Math.abs(strike(center, nearest) - price)) {
                nearest = i;
            }
        }
        assertEquals(nearest, ((PbTOfferMiddleListAdapter) center.getAdapter()).getPosition());

        // the engine's pushes change the quotes shown
        List<String> before = quotes(left, right);
        assertTrue(before.get(0), before.get(0).matches(".*\\d.*"));
        // Waits up to fifteen seconds for any row text on either side to change.
        assertTrue("no push reached the board", PbAppDriver.pump(() -> !quotes(left, right).equals(before), 15000));

        // tapping the quote type cycles call-only, put-only, T
        View type = root.findViewById(R.id.baojia_layout);
        type.performClick();
        assertEquals("认购期权", text(root, R.id.tv_baojialeixing));
        assertFalse(root.findViewById(R.id.hscrollview_right).isShown());
        type.performClick();
        assertEquals("认沽期权", text(root, R.id.tv_baojialeixing));
        assertFalse(root.findViewById(R.id.hscrollview_left).isShown());
        assertTrue(root.findViewById(R.id.hscrollview_right).isShown());
        type.performClick();
        assertTrue(root.findViewById(R.id.hscrollview_left).isShown() && root.findViewById(R.id.hscrollview_right).isShown());

        // a row opens the contract's detail page, with the side's contracts to page through
        PbAppDriver.pump(1100);
        // Starts left from earlier steps are dropped so the next one read is the tap's.
        while (PbAppDriver.nextStarted() != null) {
            // drop earlier starts
        }
        left.performItemClick(left.getChildAt(1), 1, 1);
        Intent detail = PbAppDriver.nextStarted();
        assertNotNull(detail);
        // stockindex is the tapped position.
        assertEquals(1, detail.getIntExtra("stockindex", -1));
        // The side's n contracts are handed over as the array the detail page steps through.
        assertEquals(n, PbGlobalData.getInstance().mCurrentStockArray.size());
        String code = detail.getStringExtra("code");
        assertEquals(code, PbGlobalData.getInstance().mCurrentStockArray.get(1).ContractID);

        // long-press: add to the self stocks, then the menu offers to remove it
        longPress(left, 1);
        clickInPopup("加自选");
        assertEquals("已添加到自选！", ShadowToast.getTextOfLatestToast());
        // The market comes from the detail intent, defaulting to 0.
        short market = detail.getShortExtra("market", (short) 0);
        assertTrue(PbSelfStockManager.getInstance().isStockExist(code, market));
        // a second contract is offered to add and added as itself; the first stays as it was saved
        String code2 = ((PbStockRecord) left.getAdapter().getItem(2)).ContractID;
        longPress(left, 2);
        assertNotNull(withText(popup().getContentView(), "加自选"));
        clickInPopup("加自选");
        assertTrue(PbSelfStockManager.getInstance().isStockExist(code, market));
        assertTrue(PbSelfStockManager.getInstance().isStockExist(code2, market));
        longPress(left, 1);
        clickInPopup("删自选");
        assertEquals("该自选已删除！", ShadowToast.getTextOfLatestToast());
        assertFalse(PbSelfStockManager.getInstance().isStockExist(code, market));
        // Removing the first contract leaves the second one in the list.
        assertTrue(PbSelfStockManager.getInstance().isStockExist(code2, market));

        // a full list takes no more
        ArrayList<PbCodeInfo> fill = new ArrayList<>();
        // Starting from the current count c, this adds MAX_SELF_STOCK_NUM - c dummy contracts in
        // market 1000 with codes "9"+i, so the list is exactly full.
        for (int i = PbSelfStockManager.getInstance().getSelfStockNum(); i < PbSelfStockManager.MAX_SELF_STOCK_NUM; i++) {
            fill.add(new PbCodeInfo((short) 1000, "9" + i, (short) 0, "x" + i, (short) 2));
        }
        // A negative return from addSelfStock would mean the fill failed.
        assertTrue(PbSelfStockManager.getInstance().addSelfStock(0, 0, "3", fill) >= 0);
        longPress(right, 2);
        clickInPopup("加自选");
        assertEquals("自选超过最大限制！", ShadowToast.getTextOfLatestToast());
        assertEquals(PbSelfStockManager.MAX_SELF_STOCK_NUM, PbSelfStockManager.getInstance().getSelfStockNum());

        // pull to refresh: the board subscribes its contracts at the engine again and the spinner goes off;
        // a second pull within 3 s is refused; no timeout message follows a refresh that was answered
        PbSwipeRefreshLayout refresh = root.findViewById(R.id.refresh_view);
        // The board's last subscription request number, read by reflection.
        int subscribed = subscription(board);
        pullDown(refresh);
        // A new request number within two seconds shows the pull subscribed the board's contracts
        // again.
        assertTrue("the pull re-queried nothing", PbAppDriver.pump(() -> subscription(board) != subscribed, 2000));
        assertFalse(refresh.isRefreshing());
        int again = subscription(board);
        pullDown(refresh);
        // A second pull inside three seconds is refused with this toast.
        assertEquals("刷新过快,请稍后再试", ShadowToast.getTextOfLatestToast());
        PbAppDriver.pump(700);
        // The refused pull sends no new subscription.
        assertEquals(again, subscription(board));
        // Six seconds of looper time pass; the latest toast is still the refusal, so no timeout
        // message was posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("刷新过快,请稍后再试", ShadowToast.getTextOfLatestToast());

        // the month popup lists the expiries with their days left; another month loads its contracts
        String month = text(root, R.id.textview_month);
        String firstCall = ((PbStockRecord) left.getAdapter().getItem(0)).ContractID;
        root.findViewById(R.id.month_layout).performClick();
        PbAppDriver.pump(200);
        ListView months = popup().getContentView().findViewById(R.id.lv_pop_item);
        // The popup lists two expiries.
        assertEquals(2, months.getAdapter().getCount());
        String second = months.getAdapter().getItem(1).toString();
        // The pattern is four digits, 年, two digits, 月, then the days left in brackets.
        assertTrue(second, second.matches("\\d{4}年\\d{2}月\\(\\d+天\\)"));
        clickInPopup(second);
        assertTrue(PbAppDriver.pump(() -> !text(root, R.id.textview_month).equals(month), 3000));
        // Characters 5 to 7 are the month digits after the four-digit year and 年, so "06" shows as
        // "6月".
        assertEquals(Integer.parseInt(second.substring(5, 7)) + "月", text(root, R.id.textview_month));
        assertNotEquals(firstCall, ((PbStockRecord) left.getAdapter().getItem(0)).ContractID);

        // the hot list: a column head cycles ascending, descending, unsorted
        board.switchViewType(PbQiQuanFragment.ViewType.QIQUAN_OFFER_TYPE_RECHAOHEYUE);
        PbAppDriver.pump(300);
        ListView hot = root.findViewById(R.id.hotoption_listView1);
        assertTrue(hot.isShown());
        // The hot list holds twenty data rows, not counting headers and footers.
        assertEquals(20, hot.getCount() - hot.getHeaderViewsCount() - hot.getFooterViewsCount());
        assertNamesWhole(hot, root.findViewById(R.id.item1));
        View latest = root.findViewById(R.id.item2);
        latest.performClick();
        // The first click on the latest-price head sorts ascending, the second descending, and the
        // third restores the engine's order.
        assertTrue(prices(hot, 5).toString(), isSorted(prices(hot, 5), 1));
        latest.performClick();
        assertTrue(prices(hot, 5).toString(), isSorted(prices(hot, 5), -1));
        latest.performClick();
        // back to the engine's hot order: most traded first
        ArrayList<PbStockRecord> hotOrder = PbHQDataManager.getInstance().getHQData_QQ().getHotOptionList(20);
        for (int i = 0; i < hotOrder.size(); i++) {
            assertEquals(hotOrder.get(i).ContractID, row(hot, i).ContractID);
        }
        // 日增仓: today's open interest less the previous close's, on every row, sorted by its head
        root.findViewById(R.id.item9).performClick();
        for (int i = 0; i < hotOrder.size(); i++) {
            // Field 306 must be a whole number on every row, and may be negative.
            assertTrue(PbViewTools.getStringByFieldID(row(hot, i), 306).matches("-?\\d+"));
        }
        assertTrue(isSorted(prices(hot, 306), 1));

        // T board scroll: a drag on one side scrolls both sides and their heads in mirror, the fling after it too
        board.switchViewType(PbQiQuanFragment.ViewType.QIQUAN_OFFER_TYPE_T);
        PbAppDriver.pump(300);
        HorizontalScrollView calls = root.findViewById(R.id.hscrollview_left);
        HorizontalScrollView puts = root.findViewById(R.id.hscrollview_right);
        // Furthest scroll = content width - viewport width. The call side starts scrolled fully to
        // it.
        int max = calls.getChildAt(0).getWidth() - calls.getWidth();
        assertTrue(max > 0);
        assertEquals(max, calls.getScrollX());
        // Dragging the calls 60 px to the right lowers their scroll position below max.
        drag(calls, 60, 0);
        assertTrue(calls.getScrollX() < max);
        assertMirrored(root, max);
        // After the fling settles, the sides must still mirror each other.
        settle(root);
        assertMirrored(root, max);
        int was = calls.getScrollX();
        drag(puts, 60, 0);
        settle(root);
        // Dragging the put side moves the call side the other way, so its scroll position goes up.
        assertTrue(calls.getScrollX() > was);
        assertMirrored(root, max);

        // a vertical fling on the strikes moves every list alike: the same row tops the view in each
        View port = root.findViewById(R.id.scrollLayout);
        // An upward drag of 100 px on the strikes scrolls every column list, including both
        // open-interest lists.
        drag(center, 0, -100);
        settle(root);
        int top = topRow(center, port);
        assertTrue(top > 0);
        for (int id : new int[] {R.id.listView_left, R.id.listView_right, R.id.pb_t_list_chicang_list_left,
                R.id.pb_t_list_chicang_list_right}) {
            assertEquals(top, topRow(root.findViewById(id), port));
        }
        // the scroll's end was reported: the engine's pushes reach the rows again
        List<String> scrolled = quotes(left, right);
        assertTrue("the board froze after the scroll", PbAppDriver.pump(() -> !quotes(left, right).equals(scrolled), 15000));
    }

    /** The puts' scroller and the heads mirror the calls' scroller: calls at x show the puts at max - x. */
    private static void assertMirrored(View root, int max) {
        // With max 300 and the calls at 240, the call head must be at 240 and the put side and its
        // head at 60.
        int x = root.findViewById(R.id.hscrollview_left).getScrollX();
        assertEquals(x, root.findViewById(R.id.hscrollview_left_head).getScrollX());
        assertEquals(max - x, root.findViewById(R.id.hscrollview_right).getScrollX());
        assertEquals(max - x, root.findViewById(R.id.hscrollview_right_head).getScrollX());
    }

    private static List<String> quotes(ListView left, ListView right) {
        List<String> out = rowTexts(left);
        out.addAll(rowTexts(right));
        return out;
    }

    /** The row of a list shown at the top of the view port. */
    private static int topRow(ListView lv, View port) {
        // Returns a child index, not an adapter position: the first child whose bottom lies below
        // the port's top, or -1 when there is none. With the port top at 100 and 80 px rows from
        // 0, child 1 (80 to 160) is returned.
        int[] at = new int[2];
        port.getLocationInWindow(at);
        int portTop = at[1];
        for (int i = 0; i < lv.getChildCount(); i++) {
            lv.getChildAt(i).getLocationInWindow(at);
            if (at[1] + lv.getChildAt(i).getHeight() > portTop) {
                return i;
            }
        }
        return -1;
    }

    /** The request number the engine gave the board's last T-board subscription. */
    private static int subscription(PbQiQuanFragment board) {
        try {
            // Reads the private field subscribeResults by name, so renaming it breaks this helper.
            Field f = PbQiQuanFragment.class.getDeclaredField("subscribeResults");
            f.setAccessible(true);
            return ((int[]) f.get(board))[0];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static PbStockRecord row(ListView hot, int i) {
        // Data row i sits after the header views.
        return (PbStockRecord) hot.getItemAtPosition(i + hot.getHeaderViewsCount());
    }

    /** A field (5 = the latest price) of the hot list's rows, as the engine's cache has them now. */
    private static List<Float> prices(ListView hot, int field) {
        List<Float> out = new ArrayList<>();
        for (int i = 0; i < hot.getCount() - hot.getHeaderViewsCount() - hot.getFooterViewsCount(); i++) {
            PbStockRecord r = row(hot, i);
            PbStockRecord now = new PbStockRecord();
            // A fresh record is filled from the engine's cache, so the values reflect the latest
            // pushes, not what the row was bound with.
            PbHQDataManager.getInstance().getHQData_QQ().getData(now, r.MarketID, r.ContractID, false);
            out.add(PbSTD.StringToValue(PbViewTools.getStringByFieldID(now, field)));
        }
        return out;
    }

    private static boolean isSorted(List<Float> v, int dir) {
        for (int i = 1; i < v.size(); i++) {
            // dir 1 checks ascending, -1 descending. Equal neighbours pass, so 1, 1, 2 counts as
            // ascending.
            if (Float.compare(v.get(i), v.get(i - 1)) * dir < 0) {
                return false;
            }
        }
        return true;
    }

    private static float strike(ListView center, int i) {
        // The strike list's items give the strike through toString.
        return Float.parseFloat(center.getAdapter().getItem(i).toString());
    }
}
