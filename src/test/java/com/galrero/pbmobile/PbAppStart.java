/*
 * Runs the app once from launch to its main screen, against the cloud-trade test server, and
 * reports what it shows; it is a JUnit method only to get Robolectric's environment. start owns
 * the server and stops it whatever show does. show launches, keeps following until the main
 * activity opens while answering any update prompt, then prints the update check and visible texts
 * and draws the decor view into a PNG.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.PbTradePagesTestSupport;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.stubs.cloudtrade.PbStubCloudTradeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Starts the cloud-trade stand-in and the app from the manifest's
 * Application and its launcher to the main screen against the stand-in engines (answering an update prompt
 * as a user would: later, or exit when the update is forced), prints the update check, the activity shown and
 * its visible texts, and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PbAppStart {

    @Test
    public void start() throws Exception {
        PbStubCloudTradeServer cloud = PbTradePagesTestSupport.startCloudServer();
        try {
            show(cloud);
        } finally {
            // Stopped in finally so the server's port is freed even when show throws.
            cloud.stop();
        }
    }

    private static void show(PbStubCloudTradeServer cloud) throws Exception {
        System.out.println("Cloud-trade stand-in: " + cloud.baseUrl());
        PbAppDriver.launch();
        Activity main = null;
        // Polls in 500 ms slices for up to 90 s, so between slices an update dialog standing in
        // the way can be answered.
        for (long end = System.currentTimeMillis() + 90000; main == null && System.currentTimeMillis() < end; ) {
            main = PbAppDriver.follow(PbFirstMainActivity.class, 500);
            if (main == null && PbStartTestSupport.join(PbStartTestSupport.dialogTexts()).contains("发现新版本")) {
                System.out.println("Update prompt: " + PbStartTestSupport.dialogTexts());
                // Clicks the dismiss option when the dialog offers it, otherwise the other button,
                // which the class comment names exit for a forced update.
                PbStartTestSupport.clickInDialog(PbStartTestSupport.dialogTexts().contains("以后再说") ? "以后再说" : "退出");
            }
        }
        if (main == null) {
            throw new IllegalStateException("the app did not reach its main screen");
        }
        // Gives the app 3 s more so the update check can answer before it is read; a null result
        // prints as no answer.
        PbAppDriver.pump(3000);
        PbUpgradeManager.PbUpdateInfo update = PbUpgradeManager.getInstance().getAppUpdateInfo();
        System.out.println("Update check: " + (update == null ? "no answer" : "latest " + update.RemoteAppVer + ", this build "
                + PbUpgradeManager.getInstance().getCurrentVersion() + ", update " + (update.bNeedUpdate ? "offered" : "not needed")));
        View root = main.getWindow().getDecorView();
        System.out.println("Activity shown: " + main.getClass().getName());
        System.out.println("Visible texts: " + PbAppDriver.visibleTexts(root));
        // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero size when the
        // decor view was never laid out; NATIVE graphics mode makes draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/start-screen.png");
        // Creates the target folder if missing; the relative path resolves against the working
        // directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
