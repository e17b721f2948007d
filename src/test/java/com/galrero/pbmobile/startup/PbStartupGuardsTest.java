/*
 * Sets up device and deploy conditions through files and a loaded class, then walks one first
 * start through the StrandHogg page, the Xposed warning, the privacy dialog and the install guide.
 * The order matters: the early StrandHogg page must come before any start and the later one only
 * after the main screen opened, since the same page behaves differently on each side of the start.
 * Each stage waits with its own timeout through PbStartTestSupport and PbAppDriver.
 */
package com.galrero.pbmobile.startup;

import android.content.Intent;
import android.view.View;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.PbStartTestSupport;
import com.galrero.pbmobile.PbStrandHoggActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * S15 from one first start: the StrandHogg page opened from outside before the app's start sends it back to
 * the start; on a device with Xposed the start waits on the warning until the user goes on; with a startup
 * image deployed (pbres/native/PbMainConfig.json "StartupImage", off in the shipped config) the first
 * install shows the guide, whose button opens the main screen; once started the StrandHogg page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PbStartupGuardsTest {

    @Test
    public void strandHoggXposedWarningAndFirstInstallGuide() throws Exception {
        // deployer: the config tree unpacked in filesDir names a startup image that is there
        File conf = new File(PbAppDriver.app().getFilesDir(), "pbres/native");
        File main = new File(conf, "PbMainConfig.json");
        String cfg = new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8);
        // The replace matches only this exact spacing; if the shipped file differs, it is written
        // back unchanged and the guide check later times out.
        Files.write(main.toPath(), cfg.replace("\"StartupImage\": \"\"", "\"StartupImage\": \"pb_startup.png\"").getBytes(StandardCharsets.UTF_8));
        // A one-byte file: only its presence under the configured name is needed.
        Files.write(new File(conf, "pb_startup.png").toPath(), new byte[]{1});
        // device: the Xposed framework can be loaded
        Class.forName("de.robv.android.xposed.PbXposedPresence", true, ClassLoader.getSystemClassLoader())
                .getMethod("install").invoke(null);

        // StrandHogg page before the start: it closes and the app starts over from its launcher
        PbStrandHoggActivity early = Robolectric.buildActivity(PbStrandHoggActivity.class,
                new Intent(PbAppDriver.app(), PbStrandHoggActivity.class)).setup().get();
        assertTrue(early.isFinishing());
        // The early page must have asked for a restart within 1000 ms, aimed at the start activity
        // with CLEAR_TASK set.
        Intent restart = PbStartTestSupport.nextStart(1000);
        assertEquals(PbStartupActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Xposed: the start waits on the warning; going on brings the privacy dialog
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class, restart).setup().get();
        assertTrue(PbStartTestSupport.waitDialogWith("检测到您的手机安装了Xposed框架", 3000));
        // A second of pumping with no privacy button shows that the warning holds the start, not
        // that the start is merely slow.
        PbAppDriver.pump(1000);
        assertFalse(PbStartTestSupport.dialogTexts().toString(), PbStartTestSupport.dialogTexts().contains("同意"));
        PbStartTestSupport.clickInDialog("继续");
        PbStartTestSupport.answerPrivacy("同意");

        // first install with the image: the guide shows over the start and waits for the user
        View guide = startup.findViewById(R.id.fl_intro_container);
        assertTrue(PbAppDriver.pump(() -> guide.isShown()
                && PbAppDriver.visibleTexts(guide).contains("随便看看"), 60000));
        // Nothing has been started yet: the guide waits on its button.
        assertNull(PbAppDriver.nextStarted());
        PbStartTestSupport.clickText(guide, "随便看看");
        assertNotNull(PbStartTestSupport.follow(PbFirstMainActivity.class, 5000));

        // after the start the StrandHogg page shows its cover over the app
        PbStrandHoggActivity later = Robolectric.buildActivity(PbStrandHoggActivity.class,
                new Intent(PbAppDriver.app(), PbStrandHoggActivity.class)).setup().get();
        assertFalse(later.isFinishing());
        // The page stays open and is the top of the app's own activity stack.
        assertEquals(later, PbActivityStack.getInstance().currentActivity());
    }
}
