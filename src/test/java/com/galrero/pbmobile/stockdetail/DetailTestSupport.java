/*
 * Helpers shared by the stock-detail tests. They open page 801001 either from the main screen's
 * option board or by UI command, and wait with timeouts that throw AssertionError with a reason.
 * They also build touch gestures from MotionEvents. The readability checks rest on contrast,
 * luminance and background, which finds the colour a view sits on; assertChartReads,
 * assertDealRowReads and assertTitleReads combine these with drawn, a recording canvas that notes
 * the texts and fill colours a view paints. Everything runs on the Robolectric main looper through
 * PbAppDriver.pump, so each gesture pumps afterwards to let the page react.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the detail tests: open the detail page as the app does, read the header, fling. */
public final class DetailTestSupport {

    public static final short SH = 1000;
    public static final short SHQQ = 1020;

    private DetailTestSupport() {
    }

    /** The app started to its main screen (given more time when the machine is busy). */
    public static Activity startToMain() {
        // If the normal start returns null, a further follow of up to 60 s gives a slow run
        // another chance; callers never get null.
        Activity main = PbAppDriver.startToMain();
        if (main == null) {
            main = PbAppDriver.follow(com.galrero.pbmobile.home.PbFirstMainActivity.class, 60000);
        }
        if (main == null) {
            throw new AssertionError("the app did not reach its main screen");
        }
        return main;
    }

    /** From the main screen's option T board: taps the row of the left (call) list and follows to 801001. */
    public static PbMarketDetailActivity openFromBoard(Activity main, int row) {
        final ListView left = (ListView) main.findViewById(R.id.listView_left);
        // Waits up to 20 s until the adapter holds more than row items, so the index is in range;
        // a null list only makes the wait time out.
        if (!PbAppDriver.pump(() -> left != null && left.getAdapter() != null && left.getAdapter().getCount() > row, 20000)) {
            throw new AssertionError("the T board shows no rows");
        }
        // The row view comes from the adapter's getView with no recycled view, and the row number
        // is passed as both position and id.
        left.performItemClick(left.getAdapter().getView(row, null, left), row, row);
        return follow();
    }

    /** As the search page and the self-stock list do: the list to flip through, then UI command 801001. */
    public static PbMarketDetailActivity openByCommand(Activity from, short market, String code, short groupFlag) {
        // The detail page pages through this shared list; clearing it first leaves the single item
        // at index 0, which matches "stockindex".
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        PbNameTableItem item = new PbNameTableItem();
        item.MarketID = market;
        item.ContractID = code;
        item.GroupFlag = groupFlag;
        PbGlobalData.getInstance().mCurrentStockArray.add(item);
        Intent intent = new Intent();
        intent.putExtra("market", market);
        intent.putExtra("code", code);
        intent.putExtra("groupflag", groupFlag);
        intent.putExtra("stockindex", 0);
        // Command 801001 opens the detail page the way the app's own callers do; follow then waits
        // up to 10 s for it.
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, from, intent, false));
        return follow();
    }

    private static PbMarketDetailActivity follow() {
        PbMarketDetailActivity detail = PbAppDriver.follow(PbMarketDetailActivity.class, 10000);
        if (detail == null) {
            throw new AssertionError("801001 did not open");
        }
        return detail;
    }

    @SuppressWarnings("unchecked")
    public static <T> T fragment(FragmentActivity a, Class<T> cls) {
        // Returns the first fragment of the class in the manager's list, or null when none is
        // added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String title(Activity a) {
        return text(a, R.id.tv_llayout_middle_up);
    }

    public static void waitFor(String what, BooleanSupplier cond, long ms) {
        if (!PbAppDriver.pump(cond, ms)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Lets a sliding view (drawer, flipper) run its animation frames until the condition holds. */
    public static void settle(Activity a, BooleanSupplier cond) {
        View root = a.getWindow().getDecorView();
        // Width and height are at least 1, because a bitmap cannot be made with a zero size before
        // the view is laid out.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bmp);
        // At most 100 rounds of 20 ms of looper time, 2 s in all; drawing each round lets views
        // that advance their slide while drawn move on.
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            root.draw(canvas);
        }
        if (!cond.getAsBoolean()) {
            throw new AssertionError("the view did not settle");
        }
    }

    /** Picks the drawer's 终端皮肤 choice: white (0) or black (1); the drawer closes. */
    public static void switchTheme(Activity a, int choice) {
        // Waits for the drawer to be fully closed first, so the menu click opens it rather than
        // meeting a drawer still sliding.
        final android.support.v4.widget.DrawerLayout drawer = a.findViewById(R.id.drawerlayout_hq_detail);
        settle(a, () -> !drawer.isDrawerVisible(android.view.Gravity.END));
        a.findViewById(R.id.img_public_head_right_menu_par).performClick();
        settle(a, () -> drawer.isDrawerOpen(android.view.Gravity.END));
        a.findViewById(R.id.fl_drawer_end).findViewById(R.id.menu_ui_theme)
                .findViewById(choice == 0 ? R.id.rb_left : R.id.rb_right).performClick();
        PbAppDriver.pump(500);
    }

    /** The colour a view is drawn on: the nearest plain background colour of it or its parents. */
    public static int background(View v) {
        // Some view up the chain must have a ColorDrawable background; views with other drawables,
        // such as shapes or images, are passed over.
        while (!(v.getBackground() instanceof android.graphics.drawable.ColorDrawable)) {
            v = (View) v.getParent();
        }
        return ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor();
    }

    /** Contrast ratio of two colours (WCAG relative luminance). */
    public static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        // The lighter luminance plus 0.05 over the darker plus 0.05: white on black gives 1.05 /
        // 0.05 = 21, and equal colours give 1; the checks here ask for at least 3.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int c) {
        double[] k = {0.2126, 0.7152, 0.0722};
        double l = 0;
        for (int i = 0; i < 3; i++) {
            // i = 0, 1, 2 shift by 16, 8, 0, taking red, green and blue in turn; alpha is ignored.
            double v = ((c >> (16 - 8 * i)) & 0xff) / 255.0;
            // Linearises the channel before weighting: grey 0x80 gives v ≈ 0.502 and ((0.502 +
            // 0.055) / 1.055)^2.4 ≈ 0.216, whose contrast with white is 1.05 / 0.266, about 3.95.
            l += k[i] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /** A vertical drag over the page, as a finger does (up = towards the top of the screen). */
    public static void fling(Activity a, boolean up) {
        long t = SystemClock.uptimeMillis();
        // An upward drag runs from y 700 to y 200 at x 200; a downward one runs the other way.
        float x = 200, y0 = up ? 700 : 200, y1 = up ? 200 : 700;
        dispatch(a, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 10 ms apart in even steps: going up, y is 600, 500, 400, 300, then 200.
            dispatch(a, MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
        }
        // The up comes 60 ms after the down, then 300 ms of pumping lets any fling finish.
        dispatch(a, MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y1, 0));
        PbAppDriver.pump(300);
    }

    /** A finger held on the middle of the view until its long press fires. */
    private static void longPress(View v) {
        // The down is held while the looper runs 800 ms, so the view's pending long-press callback
        // can fire.
        touch(v, MotionEvent.ACTION_DOWN, 800);
    }

    private static void release(View v) {
        touch(v, MotionEvent.ACTION_UP, 100);
    }

    /**
     * Long-presses the chart and reads the popup's text of the given id while it shows, or null. A refresh that
     * lands during the press may take the popup away again, so it presses again, as a user would.
     */
    public static String popupText(Activity a, View chart, int textId) {
        return popup(chart, () -> a.findViewById(textId) == null ? null : text(a, textId));
    }

    /** As popupText: the texts of the popup's row that holds the view of the given id, joined by spaces. */
    public static String popupRow(Activity a, View chart, int id) {
        return popup(chart, () -> a.findViewById(id) == null ? null
                : String.join(" ", PbAppDriver.visibleTexts((View) a.findViewById(id).getParent())));
    }

    private static String popup(View chart, java.util.function.Supplier<String> read) {
        String text = null;
        // Each reading happens between press and release, while the finger is still down; after
        // five tries without the popup the result stays null.
        for (int i = 0; i < 5 && text == null; i++) {
            longPress(chart);
            text = read.get();
            release(chart);
        }
        return text;
    }

    private static void touch(View v, int action, long pumpMs) {
        long t = SystemClock.uptimeMillis();
        // Touches at half the width and a third of the height, with down time and event time both
        // set to now.
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 3f, 0);
        v.dispatchTouchEvent(e);
        // Events are recycled after dispatch, so every gesture step obtains a new one.
        e.recycle();
        PbAppDriver.pump(pumpMs);
    }

    private static void dispatch(Activity a, MotionEvent e) {
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A text a chart drew and where: x, the baseline y and the x its text ends at in the view. */
    public static final class Drawn {
        public final String text;
        public final float x, y, size, end;
        public final int color;

        Drawn(String text, float x, float y, android.graphics.Paint paint) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.size = paint.getTextSize();
            this.color = paint.getColor();
            float w = paint.measureText(text);
            // For a text 40 wide at x = 100, end is 140 when left-aligned, 120 when centred and
            // 100 when right-aligned, since x then marks the end.
            this.end = paint.getTextAlign() == android.graphics.Paint.Align.LEFT ? x + w
                    : paint.getTextAlign() == android.graphics.Paint.Align.CENTER ? x + w / 2 : x;
        }

        @Override
        public String toString() {
            // y is cut to an int to keep assertion messages short.
            return text + "@" + (int) y;
        }
    }

    /** The texts a view draws, in order: the view drawn once onto a canvas that notes them. */
    public static List<Drawn> drawn(View v) {
        return drawn(v, new int[1]);
    }

    /** As drawn(View), noting in fill[0] the colour of the last filled path the view draws. */
    private static List<Drawn> drawn(View v, final int[] fill) {
        final List<Drawn> out = new java.util.ArrayList<>();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                out.add(new Drawn(text, x, y, paint));
            }

            @Override
            public void drawPath(android.graphics.Path path, android.graphics.Paint paint) {
                // Fill and fill-and-stroke paths set fill[0]; each one overwrites the last, so the
                // final filled path wins.
                if (paint.getStyle() != android.graphics.Paint.Style.STROKE) {
                    fill[0] = paint.getColor();
                }
            }
        };
        v.draw(canvas);
        return out;
    }

    /**
     * The trend chart shown and the 五日/分时 tabs read in the current theme: 五日 shows the colours 分时 shows,
     * chosen and not, which differ and read on the tab bar; the price and percentage labels read on the area under
     * the line (its fill laid over the chart's background).
     */
    public static void assertChartReads(Activity a) {
        android.widget.RadioButton fenshi = a.findViewById(R.id.rb_fenshi), five = a.findViewById(R.id.rb_fiveday);
        int[] chosen = {android.R.attr.state_checked}, not = {};
        // Reads the 分时 tab's colours for the checked state and for no state; 五日 must use the same
        // pair.
        int on = fenshi.getTextColors().getColorForState(chosen, 0), off = fenshi.getTextColors().getColorForState(not, 0);
        org.junit.Assert.assertEquals("五日 chosen", on, five.getTextColors().getColorForState(chosen, 0));
        org.junit.Assert.assertEquals("五日 not chosen", off, five.getTextColors().getColorForState(not, 0));
        org.junit.Assert.assertTrue(on != off && contrast(on, background(five)) >= 3 && contrast(off, background(five)) >= 3);

        View trend = PbAppDriver.first(a.getWindow().getDecorView(),
                v -> v instanceof com.galrero.pbmobile.stockdetail.common.trendline.PbTrendLineView && v.isShown());
        int[] fill = {0};
        List<Drawn> labels = new java.util.ArrayList<>();
        // Redraws until a fill is seen and at least ten numeric labels match, such as "3.456",
        // "-1.20" or "+0.50%".
        waitFor("the trend's labels and fill", () -> {
            labels.clear();
            for (Drawn d : drawn(trend, fill)) {
                if (d.text.matches("[-+]?\\d+\\.\\d+%?")) {
                    labels.add(d);
                }
            }
            return fill[0] != 0 && labels.size() >= 10;
        }, 10000);
        int bg = background(trend);
        // Blends the fill over the background channel by channel with the fill's alpha: fill
        // 0x40FF0000 (alpha ≈ 0.251) over white gives red 255, and green and blue 255 × 0.749 ≈
        // 191, so 0xFFFFBFBF.
        float alpha = android.graphics.Color.alpha(fill[0]) / 255f;
        // The result starts fully opaque; the loop adds blue, green and red at shifts 0, 8 and 16.
        int under = 0xff000000;
        for (int shift = 0; shift < 24; shift += 8) {
            under |= Math.round(((fill[0] >> shift) & 0xff) * alpha + ((bg >> shift) & 0xff) * (1 - alpha)) << shift;
        }
        for (Drawn d : labels) {
            org.junit.Assert.assertTrue(d + " on " + Integer.toHexString(under), contrast(d.color, under) >= 3);
        }
    }

    /** The deal rows' time, seconds and 增仓 cells (those shown) read on what they sit on, every row. */
    public static void assertDealRowReads(Activity a) {
        assertDealRowReads(a, 0);
    }

    /** As assertDealRowReads(Activity), now and after each of the given number of new deals (rows kept aside return). */
    public static void assertDealRowReads(Activity a, int newDeals) {
        waitFor("a deal row", () -> a.findViewById(R.id.new_mingxi_item_time) != null, 5000);
        // The list is the grandparent of the first time cell; every child row must hold all three
        // cell ids.
        final android.view.ViewGroup list = (android.view.ViewGroup) a.findViewById(R.id.new_mingxi_item_time).getParent().getParent();
        for (int n = 0; n <= newDeals; n++) {
            if (n > 0) {
                final List<String> rows = PbAppDriver.visibleTexts(list);
                // Snapshots the visible texts and waits up to 15 s for them to change, which marks
                // a new deal.
                waitFor("a new deal", () -> !PbAppDriver.visibleTexts(list).equals(rows), 15000);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                for (int id : new int[] {R.id.new_mingxi_item_time, R.id.new_mingxi_item_time_sec, R.id.new_mingxi_item_zengcang}) {
                    TextView t = list.getChildAt(i).findViewById(id);
                    // Hidden cells pass; shown ones need a contrast of at least 3 against their
                    // own nearest colour background.
                    org.junit.Assert.assertTrue("row " + i + ": " + t.getText() + " " + Integer.toHexString(t.getCurrentTextColor())
                            + " on " + Integer.toHexString(background(t)),
                            !t.isShown() || contrast(t.getCurrentTextColor(), background(t)) >= 3);
                }
            }
        }
    }

    /** The page's title and time line read on the header. */
    public static void assertTitleReads(Activity a) {
        for (int id : new int[] {R.id.tv_llayout_middle_up, R.id.tv_llayout_middle_down}) {
            TextView t = a.findViewById(id);
            org.junit.Assert.assertTrue(t.getText() + " " + Integer.toHexString(t.getCurrentTextColor()) + " on "
                    + Integer.toHexString(background(t)), contrast(t.getCurrentTextColor(), background(t)) >= 3);
        }
    }

    public static Drawn drawnMatching(List<Drawn> drawn, String regex) {
        for (Drawn d : drawn) {
            // matches needs the whole text to fit the pattern; the first match in drawing order is
            // returned, or null if none fits.
            if (d.text.matches(regex)) {
                return d;
            }
        }
        return null;
    }

    public static boolean contains(List<String> texts, String part) {
        for (String s : texts) {
            // A substring test, so any text that holds the part counts.
            if (s.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> visible(Activity a) {
        return PbAppDriver.visibleTexts(a.getWindow().getDecorView());
    }
}
