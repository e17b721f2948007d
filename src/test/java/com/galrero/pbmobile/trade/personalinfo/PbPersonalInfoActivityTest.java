/*
 * Opens the personal-info page from the main screen and drives its confirm button three times:
 * with an empty name, with a name and an ID whose check character is wrong, and with the same ID
 * ending in a lower-case x. After each attempt the stored values are read back from
 * PbPreferenceEngine, and reopening the page shows the saved pair loaded into the fields.
 */
package com.galrero.pbmobile.trade.personalinfo;

import android.widget.Button;
import android.widget.EditText;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.PbTradePagesTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** S11: the personal-info page (820000) binds name and ID number both ways and keeps them only when the ID checks. */
@RunWith(RobolectricTestRunner.class)
public class PbPersonalInfoActivityTest {

    /**
     * Fields come in decor-view order, and the test relies on the name coming first and the ID
     * second.
     */
    private static List<EditText> fields(PbPersonalInfoActivity page) {
        return PbTradePagesTestSupport.views(page.getWindow().getDecorView(), EditText.class);
    }

    /**
     * The first Button is taken to be the confirm; the short pump lets the toast and any finish
     * run before checks.
     */
    private static void confirm(PbPersonalInfoActivity page) {
        PbTradePagesTestSupport.views(page.getWindow().getDecorView(), Button.class).get(0).performClick();
        PbAppDriver.pump(100);
    }

    @Test
    public void keepsNameAndIdOnlyWhenTheIdChecksAndShowsThemAgain() {
        PbFirstMainActivity main = PbAppDriver.startToMain();
        PbPersonalInfoActivity page = PbTradePagesTestSupport.openPage(820000, main, null, PbPersonalInfoActivity.class);
        assertNotNull(page);
        List<EditText> f = fields(page);
        // The name field must start empty, so a name left saved from earlier would fail here.
        assertEquals("", f.get(0).getText().toString());

        // With both fields empty, the name is checked first and its toast is the one shown.
        confirm(page);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        f.get(0).setText("张三");
        f.get(1).setText("110105194912310021");   // last character should be X
        confirm(page);
        assertEquals("身份证号码有误", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // A rejected ID leaves nothing stored under idCardNum.
        assertEquals("", PbPreferenceEngine.getInstance().getString(PbPersonalInfoActivity.PREF_FILE, "idCardNum", ""));

        // The same digits with a lower-case check character are accepted and stored upper-cased,
        // as read back below.
        f.get(1).setText("11010519491231002x");
        confirm(page);
        assertEquals("信息已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals("张三", PbPreferenceEngine.getInstance().getString(PbPersonalInfoActivity.PREF_FILE, "idCardName", ""));
        assertEquals("11010519491231002X", PbPreferenceEngine.getInstance().getString(PbPersonalInfoActivity.PREF_FILE, "idCardNum", ""));

        // A second page instance must load both saved values into its fields.
        PbPersonalInfoActivity again = PbTradePagesTestSupport.openPage(820000, main, null, PbPersonalInfoActivity.class);
        PbAppDriver.pump(100);
        assertEquals("张三", fields(again).get(0).getText().toString());
        assertEquals("11010519491231002X", fields(again).get(1).getText().toString());
    }
}
