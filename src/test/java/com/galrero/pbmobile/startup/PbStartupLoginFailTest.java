/*
 * Launches with a saved HQ account whose password the engine rejects, refuses the privacy policy,
 * then checks what the refusal stores and what the failed login does. The refusal checks run right
 * after answering and the login-failure dialog is awaited afterwards, so both happen within one
 * start.
 */
package com.galrero.pbmobile.startup;

import android.content.Intent;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.PbStartTestSupport;
import com.galrero.pbmobile.settings.PbHqLoginActivity;
import com.galrero.pbmobile.utils.PbActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * S2 rules: refusing the privacy policy stores the version as refused and the start goes on in guide mode
 * (trade login will ask again, the device id stays unread); a saved HQ account with a wrong password gets status 1 with ErrID -1101
 * from the engine, which stops the start with its dialog, whose button opens the HQ login page.
 */
@RunWith(RobolectricTestRunner.class)
public class PbStartupLoginFailTest {

    @Test
    public void refusedPrivacyGoesOnAndBadHqPasswordShowsItsDialog() {
        PbStartTestSupport.saveHqAccount("pbtest", "654321");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class, launcher).setup().get();
        PbStartTestSupport.answerPrivacy("不同意");
        PbPrivacyPoliciesUtils privacy = new PbPrivacyPoliciesUtils();
        // A refusal is stored as version "-1": the start-up check no longer asks, while the trade
        // check still does.
        assertEquals("-1", privacy.getLocalPrivacyPolicyVersion());
        assertFalse(privacy.needReadPrivacyPolicyForStartUp());
        assertTrue(privacy.needReadPrivacyPolicyForTrade());
        // refused: the device id is not read for the app's own use
        assertFalse(PbActivityUtils.isPrivacyConfirmed());
        // With privacy not confirmed, the hardware info comes back as an empty string.
        assertEquals("", PbActivityUtils.getHardInfo(startup, false));

        assertTrue(PbStartTestSupport.waitDialogWith("行情登录失败，请重新输入行情账号和密码", 60000));
        // Drains every start recorded so far; none may be the main screen, since the failed login
        // must hold the start.
        Intent started;
        while ((started = PbAppDriver.nextStarted()) != null) {
            assertFalse(started.toString(), started.getComponent().getClassName().endsWith("PbFirstMainActivity"));
        }
        PbStartTestSupport.clickInDialog("确定");
        // The dialog's button must lead to the HQ login page within 5 s.
        assertNotNull(PbStartTestSupport.follow(PbHqLoginActivity.class, 5000));
    }
}
