/*
 * Switches the HQ account from the mine tab's page and checks three outcomes in order: an empty
 * password rejected locally with a toast, a wrong password refused with a dialog while the page
 * keeps showing the guest account, and the right password completing the switch.
 */
package com.galrero.pbmobile.settings;

import android.app.Dialog;
import android.widget.EditText;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.galrero.pbmobile.settings.PbSettingsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** E3: the HQ account switch (805024) from the mine tab, against the stand-in HQ engine (account pbtest / 123456). */
@RunWith(RobolectricTestRunner.class)
public class PbHqLoginActivityTest {

    /**
     * Fills both fields and taps the change-login control; click runs what the tap posts before
     * returning.
     */
    private static void login(PbHqLoginActivity page, String account, String password) {
        ((EditText) page.findViewById(R.id.pb_et_account)).setText(account);
        ((EditText) page.findViewById(R.id.pb_et_pwd)).setText(password);
        click(page.findViewById(R.id.pb_hq_change_login));
    }

    @Test
    public void switchesHqAccount() {
        PbFirstMainActivity main = startToMine();
        PbHqLoginActivity page = openFromMine(main, "行情账号", PbHqLoginActivity.class);
        // Before any switch the page shows the guest account.
        assertTrue(texts(page).contains("guest"));

        // an empty password is refused at once, nothing reaches the engine
        login(page, "pbtest", "");
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        // The empty-field check shows only a toast, so no dialog is open.
        assertNull(dialog());

        // the connected engine is left, then the new account is refused: its dialog
        login(page, "pbtest", "654321");
        Dialog refused = waitDialog("登录失败，请检查账号密码是否正确");
        clickInDialog(refused, "确定");
        // After the refusal is dismissed, the page still shows the guest account.
        assertTrue(texts(page).contains("guest"));

        // the right password: the switch completes and the page shows the new account
        login(page, "pbtest", "123456");
        waitDialog("切换行情账号成功");
        // The success dialog appears first; the page then shows the new account name within the
        // wait.
        assertTrue(PbAppDriver.pump(() -> texts(page).contains("pbtest"), WAIT));
    }
}
