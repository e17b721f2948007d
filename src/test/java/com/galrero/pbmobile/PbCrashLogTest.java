/*
 * Checks the crash handler end to end: it is installed, an uncaught exception is passed to it by
 * hand, and the log files and preference it leaves are inspected. Then the launcher is created and
 * the log-upload page opened. A first upload runs while holdServerPort keeps the crash-log port
 * and drops each connection; a second runs with the cloud-trade server up. The order matters: the
 * retry reuses the list and the files that the failed attempt kept.
 */
package com.galrero.pbmobile;

import android.content.Intent;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.settings.PbLogUploadActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.trade.PbTradePagesTestSupport;
import com.galrero.stubs.cloudtrade.PbStubCloudTradeServer;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * S7: an uncaught exception (debug build: the handler installed) writes its log under
 * PbMobile/CrashLog/yyyyMMdd/ and marks the preference; the log page lists the day and uploads it: a
 * failed upload (the server's port closes the connection) keeps the log for a retry, a successful one removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PbCrashLogTest {

    /** Holds the crash-log server's port (waiting while another test has it), closing each connection unanswered. */
    private static ServerSocket holdServerPort() throws Exception {
        // Binding to 18080 is retried every 200 ms for up to 60 s, since another test's server may
        // still hold the port; after that the BindException is thrown on.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                ServerSocket s = new ServerSocket(18080, 50, InetAddress.getLoopbackAddress());
                Thread t = new Thread(() -> {
                    try {
                        while (true) {
                            // Accepts and closes at once, so a client sees its connection dropped
                            // without a reply; the loop ends when closing the server socket makes
                            // accept throw.
                            s.accept().close();
                        }
                    } catch (IOException closed) {
                        // the port is given back
                    }
                });
                // Daemon, so the accept thread never keeps the JVM alive.
                t.setDaemon(true);
                t.start();
                return s;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void crashWritesLogAndFailedUploadKeepsIt() throws Exception {
        // The default uncaught-exception handler is read and called directly below, so the one in
        // place after init is the one under test.
        PbCrashHandler.getInstance().init(PbAppDriver.app());
        SecurityManager old = System.getSecurityManager();
        // Allows every permission but turns System.exit into a SecurityException carrying the
        // status, so a handler that exits leaves the JVM running and its status can be asserted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("board row out of range"));
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so later tests see the earlier manager, or none if it was null.
            System.setSecurityManager(old);
        }

        // Exactly one day folder is expected, so the crash-log root must hold no other day folders
        // before this test.
        File[] days = new File(PbGlobalData.getInstance().getEnvironmentFilesPath() + "/PbMobile/CrashLog/").listFiles(File::isDirectory);
        assertEquals(1, days.length);
        assertTrue(days[0].getName().matches("\\d{8}"));
        File[] logs = days[0].listFiles();
        assertEquals(1, logs.length);
        // The file name is the crash time as year, month, day, hour, minute and second joined by
        // dashes, with a .txt suffix.
        assertTrue(logs[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.txt"));
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("IllegalStateException: board row out of range"));
        assertTrue(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_HAS_CRASH_LOG", false));

        // the app is launched again (its pages open only once the launcher has run), then the log page
        Robolectric.buildActivity(PbStartupActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        PbLogUploadActivity page = PbAppDriver.open(new Intent(PbAppDriver.app(), PbLogUploadActivity.class));
        ListView list = page.findViewById(R.id.pb_settings_list);
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's items are the day-folder names, so the first item equals the folder found
        // above.
        assertEquals(days[0].getName(), list.getAdapter().getItem(0));
        // try-with-resources closes the dropping socket before the retry, freeing the port for the
        // cloud-trade server started next.
        try (ServerSocket down = holdServerPort()) {
            // A null view at position 0 is enough to run the list's click handling for the first
            // day.
            list.performItemClick(null, 0, 0);
            assertTrue(PbAppDriver.pump(() -> "日志上传失败".equals(ShadowToast.getTextOfLatestToast()), 15000));
        }
        assertTrue(logs[0].exists());
        // A zip named after the day folder sits beside it; the failed attempt keeps both for the
        // retry.
        assertTrue(new File(days[0].getParentFile(), days[0].getName() + ".zip").exists());

        // with the crash-log server (the cloud-trade stand-in) up, the retry uploads it and the log goes
        PbStubCloudTradeServer server = PbTradePagesTestSupport.startCloudServer();
        try {
            list.performItemClick(null, 0, 0);
            assertTrue(PbAppDriver.pump(() -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
            // A successful upload deletes both the day folder and its zip.
            assertFalse(days[0].exists());
            assertFalse(new File(days[0].getParentFile(), days[0].getName() + ".zip").exists());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop();
        }
    }
}
