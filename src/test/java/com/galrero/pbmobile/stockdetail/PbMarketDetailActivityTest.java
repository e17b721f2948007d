/*
 * Opens the first T-board row's contract and walks its detail page through one long scenario:
 * header text, the self-stock star, flings between contracts, then the drawer's settings rows and
 * the theme. Each step starts from the state the step before left, such as the current title, the
 * drawer, and the K view that is found once as kv. Settings are checked both where they are
 * stored, through PbPreferenceEngine, and where they show, through the text the K view draws.
 * Sub-pages are followed with PbAppDriver.follow and finished by hand.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbBandHighLowPriceSettingActivity;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.settings.PbSettingsTestSupport;
import com.galrero.pbmobile.stockdetail.common.kline.PbKlineView;
import com.galrero.pbmobile.stockdetail.option.PbQiQuanDetailFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galrero.pbmobile.stockdetail.DetailTestSupport.*;
import java.util.List;

import static org.junit.Assert.*;

/**
 * D1 contract detail 801001 opened by a tap on a T-board row: header, self-stock star, fling to the
 * next contract (wrapping), drawer menu; D7 its settings rows (draw lines, indicators, band prices).
 */
@RunWith(RobolectricTestRunner.class)
public class PbMarketDetailActivityTest {

    @Test
    public void boardRowOpensDetail() {
        Activity main = startToMain();
        // Row 0 is the board's first call, which is why the titles below start at 2850.
        final PbMarketDetailActivity d = openFromBoard(main, 0);
        waitFor("option detail", () -> fragment(d, PbQiQuanDetailFragment.class) != null, 5000);

        // header: name of the tapped call, trade date and time of its quote
        assertEquals("50ETF购12月2850", title(d));
        // The time follows the date after two spaces; only the date is fixed, because the clock
        // part changes with the quote.
        assertTrue(text(d, R.id.tv_llayout_middle_down), text(d, R.id.tv_llayout_middle_down).matches(".*12-11  \\d\\d:\\d\\d:\\d\\d"));

        // star adds to and removes from the self-stock list
        assertFalse(PbSelfStockManager.getInstance().isStockExist("10009101", SHQQ));
        // Two clicks from an absent entry must add it and then remove it, leaving the list as it
        // started.
        d.findViewById(R.id.img_public_head_add_self_par).performClick();
        assertTrue(PbSelfStockManager.getInstance().isStockExist("10009101", SHQQ));
        d.findViewById(R.id.img_public_head_add_self_par).performClick();
        assertFalse(PbSelfStockManager.getInstance().isStockExist("10009101", SHQQ));

        // fling up: the next call of the board; past either end the list wraps
        fling(d, true);
        waitFor("next contract", () -> "50ETF购12月2900".equals(title(d)), 3000);
        fling(d, false);
        waitFor("previous contract", () -> "50ETF购12月2850".equals(title(d)), 3000);
        // From the first contract a downward fling wraps to the last one, 3050, and the upward
        // fling after it wraps back to the first.
        fling(d, false);
        waitFor("wrap to the last", () -> "50ETF购12月3050".equals(title(d)), 3000);
        fling(d, true);
        waitFor("wrap to the first", () -> "50ETF购12月2850".equals(title(d)), 3000);

        // drawer menu of the option page
        final DrawerLayout drawer = (DrawerLayout) d.findViewById(R.id.drawerlayout_hq_detail);
        d.findViewById(R.id.img_public_head_right_menu_par).performClick();
        // settle waits for the drawer to be fully open before its rows are used.
        settle(d, () -> drawer.isDrawerOpen(Gravity.END));
        ViewGroup end = (ViewGroup) d.findViewById(R.id.fl_drawer_end);
        View menu = end.findViewById(R.id.menu_crossline_attach_kline);
        assertNotNull(menu);

        // D7: a toggle row saves its setting and closes the drawer
        boolean follow = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        menu.findViewById(R.id.toggle).performClick();
        assertEquals(!follow, PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false));
        settle(d, () -> !drawer.isDrawerVisible(Gravity.END));

        // D7: the draw-line row opens its settings page, whose rows save the chart-line switches
        d.findViewById(R.id.img_public_head_right_menu_par).performClick();
        settle(d, () -> drawer.isDrawerOpen(Gravity.END));
        end.findViewById(R.id.menu_figure_draw_line_setting).performClick();
        Activity lines = PbAppDriver.follow(PbDetailDrawLineSettingActivity.class, 3000);
        assertNotNull(lines);
        CheckBox holding = null;
        // Scans the touchable views for the checkbox captioned 显示持仓线; if several match, the last
        // one is kept.
        for (View v : lines.getWindow().getDecorView().getTouchables()) {
            if (v instanceof CheckBox && "显示持仓线".contentEquals(((CheckBox) v).getText())) {
                holding = (CheckBox) v;
            }
        }
        assertNotNull(holding);
        assertTrue(holding.isChecked());
        holding.performClick();
        // The read default is true, so false here means the click wrote false rather than the key
        // being missing.
        assertFalse(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_HOLDING_LINE_SHOW", true));
        lines.finish();

        // D7: the indicator page chooses the sub-charts of the K view: without VOL it draws the next one
        d.findViewById(R.id.rb_qq_rixian).performClick();
        waitFor("day K", () -> PbGlobalData.getInstance().getKLineDataArray().size() > 0, 10000);
        PbAppDriver.pump(300);
        // kv is found once here and reused below, so the checks after the indicator and band pages
        // see the same view redrawn.
        View kv = PbAppDriver.first(d.getWindow().getDecorView(), v -> v instanceof PbKlineView && v.isShown());
        assertNotNull(drawnMatching(drawn(kv), "VOL.*"));
        d.findViewById(R.id.img_public_head_right_menu_par).performClick();
        settle(d, () -> drawer.isDrawerOpen(Gravity.END));
        end.findViewById(R.id.menu_indicator_setting).performClick();
        Activity indicators = PbAppDriver.follow(PbIndicatorSettingActivity.class, 3000);
        ListView rows = indicators.findViewById(R.id.pb_settings_list);
        // Every row whose text names VOL must start checked and is clicked once to clear it.
        for (int i = 0; i < rows.getCount(); i++) {
            if (String.valueOf(rows.getItemAtPosition(i)).contains("VOL")) {
                assertTrue(rows.isItemChecked(i));
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        indicators.finish();
        // The indicator page's result goes back to the detail page, which then redraws the K view
        // without VOL.
        PbSettingsTestSupport.returnResult(indicators, d);
        PbAppDriver.pump(300);
        assertNull(drawnMatching(drawn(kv), "VOL.*"));

        // D7: the band page turns the band high/low price labels of the K view on
        List<Drawn> before = drawn(kv);
        // The drawer must be fully shut before the menu button is clicked again, since the wait
        // after that click checks that it opens.
        settle(d, () -> !drawer.isDrawerVisible(Gravity.END));
        d.findViewById(R.id.img_public_head_right_menu_par).performClick();
        settle(d, () -> drawer.isDrawerOpen(Gravity.END));
        end.findViewById(R.id.menu_band_price).performClick();
        Activity band = PbAppDriver.follow(PbBandHighLowPriceSettingActivity.class, 3000);
        ListView bandRows = band.findViewById(R.id.pb_settings_list);
        // Row 0 starts unchecked, and one click turns it on before the page is closed.
        assertFalse(bandRows.isItemChecked(0));
        bandRows.performItemClick(bandRows.getChildAt(0), 0, 0);
        band.finish();
        PbAppDriver.pump(300);
        List<Drawn> after = drawn(kv);
        // More drawn texts after the change stand for the added band high and low labels; both
        // lists go into the message on failure.
        assertTrue(before + " / " + after, after.size() > before.size());

        // the black theme: the title shows below the status bar's tint; the header's captions, the book's labels and
        // the deal rows read
        switchTheme(d, 1);
        assertEquals(PbThemeManager.getInstance().getColorById("c_4_15"),
                ((android.graphics.drawable.ColorDrawable) end.getChildAt(0).getBackground()).getColor());
        View decor = d.getWindow().getDecorView();
        // The tint is taken to be a plain View that is a direct, shown child of the decor view.
        View tint = PbAppDriver.first(decor, v -> v.getParent() == decor && v.getClass() == View.class && v.isShown());
        int[] at = new int[2];
        d.findViewById(R.id.tv_llayout_middle_up).getLocationInWindow(at);
        // The title's top edge in window coordinates must not lie above the tint's bottom.
        assertTrue(at[1] + " < " + tint.getBottom(), at[1] >= tint.getBottom());
        for (String label : new String[] {"总手", "卖5", "明细"}) {
            View t = PbAppDriver.first(decor, v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
            // Each caption's text colour needs a contrast of at least 3 against c_24_6, the header
            // and book colour.
            assertTrue(label, contrast(((TextView) t).getCurrentTextColor(), PbThemeManager.getInstance().getColorById("c_24_6")) >= 3);
        }
        assertDealRowReads(d);
    }
}
