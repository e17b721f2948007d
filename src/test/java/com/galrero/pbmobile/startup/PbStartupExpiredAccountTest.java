/*
 * Starts the app with a saved HQ account and a hand-added HQ site picked, then checks both
 * start-up failures: the failed pick is reported by toast and reset, and the expired-account
 * dialog stops the start. All of the setup is written to storage before the launcher activity is
 * built, since the start reads it at that point.
 */
package com.galrero.pbmobile.startup;

import android.content.Intent;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbStartTestSupport;
import com.galrero.pbmobile.settings.address.PbAddressUtils;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * S2 rules: a picked HQ site that the engine doesn't serve (one added by hand) fails with status 21, so the start
 * says so and goes back to the automatic pick; a saved HQ account that has expired gets ErrID -1103, which stops
 * the start with the expiry dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PbStartupExpiredAccountTest {

    @Test
    public void madeUpSiteFailsAndExpiredAccountStops() {
        PbStartTestSupport.saveHqAccount("pbold", "123456");
        // One hand-added site in the shape the site file stores: an ip, two ports and an empty
        // note.
        JSONObject site = new JSONObject();
        site.put("ip", "127.0.0.9");
        site.put("port1", "17901");
        site.put("port2", "17902");
        site.put("note", "");
        ArrayList<JSONObject> manual = new ArrayList<>();
        manual.add(site);
        PbAddressUtils.saveHqSiteFile(manual);
        // the two configured sites, then the one added by hand
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "HQ_SERVER_ZS", 3);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(PbStartupActivity.class, launcher).setup();
        PbStartTestSupport.answerPrivacy("同意");
        // Waits up to 60 s for the dialog; the toast is checked afterwards because ShadowToast
        // keeps every toast that was shown.
        assertTrue(PbStartTestSupport.waitDialogWith("您当前的行情账号已过期，将切换为普通账号", 60000));
        assertTrue(ShadowToast.showedToast("指定行情服务器连接失败，正在为您选择最快服务器"));
        // Reads with -1 as the default, so a missing key fails here instead of passing as 0.
        assertEquals(0, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "HQ_SERVER_ZS", -1));
    }
}
