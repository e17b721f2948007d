/*
 * Drives the server-address settings page end to end under Robolectric, starting from the mine
 * tab. Three pickers are reached in turn, and each one's choice is handed back to the page through
 * returnResult: the HQ site list, the add-address form and the trade server list. Restarts are
 * seen through ShadowProcess, which records the kill instead of ending the run. The killed list is
 * cleared between the two restart checks, so the second wasKilled reflects only the trade confirm.
 * The helpers below wrap the clicks and the HQ module query that the steps repeat.
 */
package com.galrero.pbmobile.settings.address;

import android.view.View;
import android.widget.EditText;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.theme.PbThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import static com.galrero.pbmobile.settings.PbSettingsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * E4 and E5: the server-address page 805008 from the mine tab: the HQ site pick applied to the HQ engine, a
 * site added by hand (add-address form) that survives the restart, and a trade server added to the
 * trade-speed server file.
 */
@RunWith(RobolectricTestRunner.class)
public class PbSystemAddressActivityTest {

    /**
     * Looks up the HQ module by name through the platform controller, then asks the module itself;
     * the test counts a return of 1 as the engine being connected.
     */
    private static int hqActive() {
        PbModuleObject hq = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hq);
        return ((PbHQService) hq.mModuleObj).HQCheckActive(-1);
    }

    /**
     * Focusing first makes the text arrive as it would from a user typing into this field.
     */
    private static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
    }

    /**
     * Returns the site list that PbAppDriver.follow sees started within WAIT after the HQ address
     * row is clicked.
     */
    private static PbHQSiteSelectActivity openHqSites(PbSystemAddressActivity page) {
        click(page.findViewById(R.id.ll_hq_address));
        return PbAppDriver.follow(PbHQSiteSelectActivity.class, WAIT);
    }

    /**
     * The add rows that clickRow looks for later are only reached after eight clicks on the list's
     * title.
     */
    private static void editMode(View title) {
        for (int i = 0; i < 8; i++) {
            click(title);
        }
    }

    @Test
    public void picksAndAddsServers() {
        PbFirstMainActivity main = startToMine();
        PbSystemAddressActivity page = openFromMine(main, "站点设置", PbSystemAddressActivity.class);
        assertTrue(texts(page).contains("自动选择"));

        // HQ: the second configured site is picked and the engine reconnects to it
        PbHQSiteSelectActivity sites = openHqSites(page);
        // Picks the configured site whose row shows port 17711.
        clickRow(sites.findViewById(R.id.pb_add_site_recyclerView), "17711");
        returnResult(sites, page);
        assertTrue(texts(page).contains("127.0.0.1:17711"));
        // pump keeps running the looper until the condition holds or WAIT runs out, and returns
        // whether it held.
        assertTrue(PbAppDriver.pump(() -> hqActive() == 1, WAIT));

        // a site added by hand: the add form colours the IP as typed; the restart keeps it
        sites = openHqSites(page);
        editMode(sites.findViewById(R.id.tv_public_head_middle_name));
        clickRow(sites.findViewById(R.id.pb_add_site_recyclerView), "添加行情站点");
        PbAddAddressActivity form = PbAppDriver.follow(PbAddAddressActivity.class, WAIT);
        EditText ip = form.findViewById(R.id.pb_et_ip);
        int red = PbThemeManager.getInstance().getColorById("c_1_8");
        int green = PbThemeManager.getInstance().getColorById("c_1_6");
        // 300 is above 255 and cannot be an IPv4 octet, so the field turns red; a longer last
        // octet keeps it red, and only a valid address turns it green.
        type(ip, "300.1.2.3");
        assertEquals(red, ip.getCurrentTextColor());
        type(ip, "300.1.2.30");
        assertEquals(red, ip.getCurrentTextColor());
        type(ip, "127.0.0.9");
        assertEquals(green, ip.getCurrentTextColor());
        type(form.findViewById(R.id.pb_et_port1), "17901");
        type(form.findViewById(R.id.pb_et_port2), "17902");
        // turned: the form made again from its saved state keeps the typed text
        android.os.Bundle state = new android.os.Bundle();
        // The saved Bundle feeds a second, separate instance, which is finished at once; the steps
        // that follow keep using the first form.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(form, state);
        PbAddAddressActivity turned = org.robolectric.Robolectric.buildActivity(PbAddAddressActivity.class, form.getIntent())
                .setup(state).get();
        assertEquals("17902", ((EditText) turned.findViewById(R.id.pb_et_port2)).getText().toString());
        turned.finish();
        click(form.findViewById(R.id.pb_cb));
        click(form.findViewById(R.id.pb_btn_confirm));
        returnResult(form, sites);
        assertTrue(texts(sites).contains("127.0.0.9"));
        // Restarting kills the process. Robolectric only records the kill, so the test goes on and
        // reopens the page from its intent to read the saved sites anew.
        click(sites.findViewById(R.id.pb_add_site_restart_bt));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        PbSystemAddressActivity again = PbAppDriver.open(page.getIntent());
        assertTrue(texts(again).contains("127.0.0.9:17901"));
        sites = openHqSites(again);
        assertTrue(texts(sites).contains("17902"));

        // an empty add form adds nothing
        editMode(sites.findViewById(R.id.tv_public_head_middle_name));
        clickRow(sites.findViewById(R.id.pb_add_site_recyclerView), "添加行情站点");
        form = PbAppDriver.follow(PbAddAddressActivity.class, WAIT);
        // With no IP or ports typed, confirm finishes the form without setting a result, so no
        // site is added and no restart is offered.
        click(form.findViewById(R.id.pb_btn_confirm));
        assertTrue(form.isFinishing());
        assertNull(org.robolectric.Shadows.shadowOf(form).getResultIntent());
        assertFalse(sites.findViewById(R.id.pb_add_site_restart_bt).isShown());

        // trade: a server added to the option node is written to the trade-speed server file
        ShadowProcess.clearKilledProcesses();
        clickRow(again.findViewById(R.id.pb_address_view), "期权模拟站点");
        PbTradeAddressSelectActivity trade = PbAppDriver.follow(PbTradeAddressSelectActivity.class, WAIT);
        assertTrue(texts(trade).contains("17709"));
        editMode(trade.findViewById(R.id.pb_add_site_head));
        clickRow(trade.findViewById(R.id.pb_recyclerView), "添加交易站点");
        form = PbAppDriver.follow(PbAddAddressActivity.class, WAIT);
        assertTrue(texts(form).contains("添加股票期权交易站点"));
        type(form.findViewById(R.id.pb_et_ip), "127.0.0.1");
        type(form.findViewById(R.id.pb_et_port1), "17719");
        click(form.findViewById(R.id.pb_cb));
        click(form.findViewById(R.id.pb_btn_confirm));
        returnResult(form, trade);
        // Confirming the trade list writes the server file and kills the process, as the HQ
        // restart did.
        click(trade.findViewById(R.id.pb_btn_confirm));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The reopened list must show both the configured port and the one just added.
        trade = PbAppDriver.open(trade.getIntent());
        assertTrue(texts(trade).contains("17709"));
        assertTrue(texts(trade).contains("17719"));
    }
}
