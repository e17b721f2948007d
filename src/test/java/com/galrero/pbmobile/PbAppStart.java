package com.galrero.pbmobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Starts the app from the manifest's Application and its launcher
 * to the main screen against the stand-in engines, prints the activity shown and its visible texts, and
 * saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PbAppStart {

    @Test
    public void start() throws Exception {
        Activity main = PbAppDriver.startToMain();
        if (main == null) {
            throw new IllegalStateException("the app did not reach its main screen");
        }
        PbAppDriver.pump(3000);
        View root = main.getWindow().getDecorView();
        System.out.println("Activity shown: " + main.getClass().getName());
        System.out.println("Visible texts: " + PbAppDriver.visibleTexts(root));
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/start-screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
