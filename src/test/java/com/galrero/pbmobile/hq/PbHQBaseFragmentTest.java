/*
 * Covers the quote board's title bar on a main screen whose controller the test keeps. It checks
 * the filter drawer, the page-switch popup, and the settings drawer's column page, where the last
 * column cannot be removed. It checks the theme switch, which recolours the board and drawers and
 * carries into a detail page's header, and the contract search with its history. The main
 * controller is paused and stopped by hand while the column page is open and restarted afterwards,
 * so the board reloads its columns the way it would on return. Themes, columns and self stocks are
 * shared app state, so the test switches the theme back to white at the end.
 */
package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.PbStartTestSupport;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.settings.PbTitleSettingActivity;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.galrero.pbmobile.hq.QuotesTestSupport.*;
import static com.galrero.pbmobile.stockdetail.DetailTestSupport.contrast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Q3 HQ base page (filter drawer, page switch, settings drawer with the theme switch and column settings, the black detail header)
 * and Q5 stock search from its title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PbHQBaseFragmentTest {

    @Test
    public void titleBarSetsColumnsSwitchesThemeAndSearchesContracts() throws Exception {
        ActivityController<PbFirstMainActivity> mainCtl = PbStartTestSupport.startMainControlled();
        // The main screen's quote fragment is the option board in this build.
        PbQiQuanFragment board = (PbQiQuanFragment) mainCtl.get().mHQFragment;
        View root = board.getView();
        // Waits up to twenty seconds for the engine to fill the heads and the strike list.
        assertTrue(PbAppDriver.pump(() -> heads(root).size() > 0 && rows(board, R.id.listView_center) > 0, 20000));
        assertEquals(Arrays.asList("最新", "涨跌幅", "涨跌", "持仓"), heads(root));

        // the filter button opens the filter drawer with its row laid out as it starts to slide in; the row closes it
        View filter = root.findViewById(R.id.tv_public_head_left);
        assertTrue(filter.isShown());
        filter.performClick();
        ListView groups = root.findViewById(R.id.lv_sliding_menu);
        // Fifty milliseconds into the slide the drawer's list has already laid out its single row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, groups.getChildCount());
        settle(root);
        DrawerLayout filters = root.findViewById(R.id.drawerlayout);
        assertTrue(filters.isDrawerOpen(Gravity.START));
        assertEquals(Arrays.asList("全部"), PbAppDriver.visibleTexts(groups));
        // The row is tapped through the list with position 0 and id 0, as a user tap would.
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        settle(root);
        assertFalse(filters.isDrawerOpen(Gravity.START));

        // the page switcher lists this build's quote pages
        root.findViewById(R.id.tv_public_head_middle_name_withimg).performClick();
        PbAppDriver.pump(100);
        assertNotNull(withText(popup().getContentView(), "股票期权"));
        // Dismissed so the popup does not cover the views used next.
        popup().dismiss();

        // settings drawer: 行情栏目设置 lists the board's columns, all checked
        root.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
        settle(root);
        root.findViewById(R.id.pb_menu_title_setting).performClick();
        settle(root);
        DrawerLayout drawer = root.findViewById(R.id.root_drawer_layout);
        // Choosing the entry closes the settings drawer before the column page opens.
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        // Robolectric does not stop the main activity when another one starts, so this is done by
        // hand.
        mainCtl.pause().stop();
        // The column page is whatever the app starts within five seconds, built with its own
        // controller.
        ActivityController<PbTitleSettingActivity> ctl = PbStartTestSupport.control(PbStartTestSupport.nextStart(5000));
        View page = ctl.get().getWindow().getDecorView();
        ListView list = page.findViewById(R.id.pb_settings_list);
        assertEquals(4, list.getCount());
        for (int i = 0; i < 4; i++) {
            assertTrue(list.isItemChecked(i));
        }
        // taking off every column: the last one stays
        for (String name : new String[] {"涨跌", "持仓", "涨跌幅", "最新"}) {
            PbStartTestSupport.clickText(page, name);
        }
        assertEquals("至少保留一个栏目", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isItemChecked(0));
        // Ticking 涨跌幅 again leaves 最新 and 涨跌幅 kept.
        PbStartTestSupport.clickText(page, "涨跌幅");
        ctl.get().finish();
        ctl.pause().stop().destroy();
        // back on the board: the kept columns
        mainCtl.restart().start().resume();
        assertTrue(heads(root).toString(), PbAppDriver.pump(() -> heads(root).equals(Arrays.asList("最新", "涨跌幅")), 3000));

        // the theme switch turns the pages black
        root.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
        settle(root);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        View title = root.findViewById(R.id.incl_head_titlebar);
        // The title's white-theme colour is kept so the switch can be shown to change it.
        int whiteTitle = ((ColorDrawable) title.getBackground()).getColor();
        root.findViewById(R.id.pb_menu_theme).findViewById(R.id.rb_right).performClick();
        PbAppDriver.pump(500);
        assertEquals("Theme_Black", PbThemeManager.getInstance().getCurrentThemeId());
        int blackTitle = ((ColorDrawable) title.getBackground()).getColor();
        assertNotEquals(whiteTitle, blackTitle);
        // After the switch the title takes the theme's c_2_1 colour.
        assertEquals(PbThemeManager.getInstance().getColorById("c_2_1"), blackTitle);
        assertThemeSwitch(root, R.id.rb_right, R.id.rb_left);

        // search: a code prefix lists the matching contracts; a row opens its detail and goes to the history
        root.findViewById(R.id.img_public_head_right_search).performClick();
        // follow waits up to five seconds for the search page and opens it.
        PbStockSearchActivity search = PbAppDriver.follow(PbStockSearchActivity.class, 5000);
        EditText key = search.findViewById(R.id.edit_stock_search);
        ListView found = search.findViewById(R.id.lv_stock_search);
        // The search runs on the text change; a short pump lets the result list fill.
        key.setText("5100");
        PbAppDriver.pump(200);
        assertTrue(found.getCount() >= 1);
        View etf = withText(found, "510050");
        assertNotNull(found.getCount() + " " + PbAppDriver.visibleTexts(search.getWindow().getDecorView()), etf);
        int pos = found.getPositionForView(etf);
        // The adapter position is used as the child index and the id, which match only while the
        // list is unscrolled.
        found.performItemClick(found.getChildAt(pos), pos, pos);
        Intent detail = PbAppDriver.nextStarted();
        assertEquals("510050", detail.getStringExtra("code"));
        // its header in the black theme: the name and the status line read against the header colour
        Activity d = PbAppDriver.open(new Intent(detail));
        TextView name = d.findViewById(R.id.tv_llayout_middle_up);
        assertTrue(PbAppDriver.pump(() -> name.getText().toString().startsWith("50ETF"), 5000));
        // Gives the header time to take its theme colours before they are read.
        PbAppDriver.pump(500);
        int head = ((ColorDrawable) d.findViewById(R.id.ind_detail_head).getBackground()).getColor();
        // The name must reach a contrast ratio of at least 4.5 against the header's colour.
        assertTrue(contrast(name.getCurrentTextColor(), head) >= 4.5);
        assertTrue(contrast(((TextView) d.findViewById(R.id.tv_llayout_middle_down)).getCurrentTextColor(), head) >= 4.5);
        d.finish();

        // add to the self stocks from the row
        found.getChildAt(pos).findViewById(R.id.img_btn_item_add_minus).performClick();
        // The market is taken from the detail intent, defaulting to 0.
        assertTrue(PbSelfStockManager.getInstance().isStockExist("510050", detail.getShortExtra("market", (short) 0)));

        key.setText("");
        PbAppDriver.pump(200);
        // An empty key shows two rows that include the contract just opened.
        assertEquals(2, found.getCount());
        assertNotNull(withText(found, "510050"));
        // A tap on the second row empties the list.
        found.performItemClick(found.getChildAt(1), 1, 1);
        PbAppDriver.pump(200);
        assertEquals(0, found.getCount());

        // and back to white
        root.findViewById(R.id.img_public_head_right_myhq_setting).performClick();
        settle(root);
        // rb_left chooses the white theme; the check below runs with the two buttons' roles
        // swapped.
        root.findViewById(R.id.pb_menu_theme).findViewById(R.id.rb_left).performClick();
        PbAppDriver.pump(500);
        assertEquals("Theme_White", PbThemeManager.getInstance().getCurrentThemeId());
        assertThemeSwitch(root, R.id.rb_left, R.id.rb_right);
    }

    /**
     * After a theme change: the drawer has closed; the chosen and other theme buttons, the settings drawer and the
     * filter drawer show the new theme's colours, the drawer's titles read on it.
     */
    private static void assertThemeSwitch(View root, int chosen, int other) {
        // Waits for the drawer to finish closing after the switch before its state is read.
        settle(root);
        assertFalse(((DrawerLayout) root.findViewById(R.id.root_drawer_layout)).isDrawerOpen(Gravity.END));
        PbThemeManager theme = PbThemeManager.getInstance();
        View row = root.findViewById(R.id.pb_menu_theme);
        assertEquals(theme.getColorById("c_1_5"), ((TextView) row.findViewById(chosen)).getCurrentTextColor());
        assertEquals(theme.getColorById("c_1_7"), ((TextView) row.findViewById(other)).getCurrentTextColor());
        // Fixed layout path: the menu is the first child of the drawer layout's first child.
        View menu = ((ViewGroup) ((ViewGroup) root.findViewById(R.id.pb_hq_drawer_layout)).getChildAt(0)).getChildAt(0);
        int bg = theme.getColorById("c_4_15");
        assertEquals(bg, ((ColorDrawable) menu.getBackground()).getColor());
        assertEquals(bg, ((ColorDrawable) row.findViewById(R.id.rlayout_zhangdie_compare).getBackground()).getColor());
        assertEquals(bg, ((ColorDrawable) root.findViewById(R.id.lv_sliding_menu).getBackground()).getColor());
        // PbAppDriver.first returns the first view under menu that meets the condition.
        TextView title = (TextView) PbAppDriver.first(menu, v -> v instanceof TextView && "行情栏目设置".equals(((TextView) v).getText().toString()));
        assertTrue(contrast(title.getCurrentTextColor(), bg) >= 4.5);
    }

    /** The column heads of the board's puts side. */
    private static List<String> heads(View root) {
        // hv_head_right holds the column heads above the put side.
        return PbAppDriver.visibleTexts(root.findViewById(R.id.hv_head_right));
    }

}
