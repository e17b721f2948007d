/*
 * Runs the first and second launches of the app from the launcher intent in one test, so the
 * stored privacy answer and the started main screen carry from step to step. It registers a
 * listener for start-up progress broadcasts, then launches, answers the privacy dialog, waits for
 * the main screen, checks the navigator tabs and a mine-tab row, and launches again to see the
 * splash skipped. Each wait is bounded by its own timeout, and the exact progress list needs the
 * receiver in place before the first activity is built.
 */
package com.galrero.pbmobile.startup;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.PbStartTestSupport;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.sdk.option.PbBroadCastManager;
import com.galrero.pbmobile.settings.PbSettingAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * S1, S2, S4: the launcher shows the privacy dialog on the first start, agreeing stores its version, the HQ
 * login moves the progress on and the app jumps to the main screen 600001, whose navigator tabs switch pages;
 * a second launch goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PbStartupActivityTest {

    @Test
    public void firstStartAgreesPrivacyLogsInAndOpensMainScreen() {
        // S8: a host app hears the start-up progress through PbBroadCastManager
        List<Integer> progress = new ArrayList<>();
        // Registered before the launch so no progress broadcast is missed; a broadcast without the
        // extra adds -1, which would break the exact list checked later.
        PbBroadCastManager.getLocalReceiver(PbAppDriver.app(),
                (c, i) -> progress.add(i.getIntExtra("BROAD_SDK_INIT_PROGRESS", -1)));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, which sets the start-up
        // sequence going.
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class, launcher).setup().get();
        assertTrue(PbStartTestSupport.waitDialogWith("隐私政策与用户协议", 5000));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PbPrivacyPoliciesDialog);

        // pages forward until the buttons show, then agrees: the version is stored (no mark server is
        // configured) and the next start does not ask again
        PbStartTestSupport.answerPrivacy("同意");
        assertFalse(new PbPrivacyPoliciesUtils().needReadPrivacyPolicyForStartUp());

        // statuses 4/5 move the bar to 85, 20 opens 600001 and closes the splash
        PbFirstMainActivity main = PbStartTestSupport.follow(PbFirstMainActivity.class, 60000);
        assertNotNull(main);
        assertTrue(((ProgressBar) startup.findViewById(R.id.pbprogressbar)).getProgress() >= 85);
        assertTrue(startup.isFinishing());
        // The broadcast values must arrive in exactly this order, with none missing or repeated.
        assertEquals(Arrays.asList(5, 60, 85, 95, 100), progress);

        // the main screen: the option board filled from the engine, one tab per navigator item
        assertTrue(PbAppDriver.pump(() -> PbAppDriver.visibleTexts(main.getWindow().getDecorView()).contains("50ETF"), 10000));
        PbBottomMenuPanel panel = (PbBottomMenuPanel) ((ViewGroup) main.findViewById(R.id.fl_main_bottom_menu)).getChildAt(0);
        // One child per navigator item; index 4, the last, is the mine tab.
        assertEquals(5, panel.getChildCount());
        panel.getChildAt(4).performClick();
        // Pumping with zero runs only the tasks already due, which is enough for the tab switch to
        // take effect.
        PbAppDriver.pump(0);
        List<String> mine = PbAppDriver.visibleTexts(main.getWindow().getDecorView());
        // The failure message carries the visible texts; "50ETF" must be gone, proving the board
        // page was switched away and not merely covered.
        assertTrue(mine.toString(), mine.contains("关于") && !mine.contains("50ETF"));

        // S3: a row of the "mine" tab opens its page by page id (805009 → the about page)
        PbStartTestSupport.clickText(main.getWindow().getDecorView(), "关于");
        assertNotNull(PbStartTestSupport.follow(PbSettingAboutActivity.class, 5000));

        // a second launch skips the splash and goes straight to the main screen
        PbStartupActivity again = Robolectric.buildActivity(PbStartupActivity.class, launcher).setup().get();
        assertNotNull(PbStartTestSupport.follow(PbFirstMainActivity.class, 5000));
        assertTrue(again.isFinishing());
    }
}
