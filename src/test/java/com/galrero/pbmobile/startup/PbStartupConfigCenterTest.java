/*
 * Checks that the start fetches a newer config center, native data and home-page config from the
 * cloud-trade server that PbTradePagesTestSupport starts, and that a relaunch in the same process
 * keeps version 2. treeVersion reads the version straight from the config file on disk, and the
 * test compares it with the in-memory JSON from PbGlobalData, so both copies must agree. The
 * server runs for the whole test and is stopped in finally even when an assertion fails.
 */
package com.galrero.pbmobile.startup;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.trade.PbTradePagesTestSupport;
import com.galrero.pbmobile.upgrade.PbHomePageConfigUtils;
import com.galrero.stubs.cloudtrade.PbStubCloudTradeServer;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start asks the cloud-trade stand-in for the config center, the native data and the H5 home page config: a
 * config newer than the shipped one (version 2 over 1) is taken and written over the config tree's copy, the
 * native data is unpacked into the config tree and the home page config kept; a restart served the same config
 * again keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class PbStartupConfigCenterTest {

    /**
     * Reads the config-center file under the pbres config path and returns its "version" as a
     * string; the file must hold a JSON object, or the cast fails.
     */
    private static String treeVersion() {
        Object json = JSONValue.parse(new PbFileService(PbAppDriver.app()).readFileWithPath(
                PbGlobalData.getInstance().getPbresConfPathWithFileName(PbGlobalData.CONFIG_CENTER_FILE)));
        return ((JSONObject) json).getAsString("version");
    }

    @Test
    public void takesANewerConfig() throws Exception {
        PbStubCloudTradeServer server = PbTradePagesTestSupport.startCloudServer();
        try {
            // Before the start, the file on disk still holds the shipped version.
            assertEquals("1", treeVersion());
            File files = PbAppDriver.app().getFilesDir();
            File nativeData = new File(files, "pbres/native/PbNativeData.txt");
            File homepage = new File(files, PbHomePageConfigUtils.CONFIG_FILE);
            assertNotNull(PbAppDriver.startToMain());
            // Both files are written only after their download, so their presence marks the
            // start's fetch as done.
            assertTrue(PbAppDriver.pump(() -> nativeData.isFile() && homepage.isFile(), 30000));
            assertEquals("2", PbGlobalData.getInstance().getConfigCenterJson().getAsString("version"));
            assertEquals("2", treeVersion());
            assertEquals("隐私政策与用户协议", PbGlobalData.getInstance().readFieldFromPrivacy("title"));

            // a restart: the config served is unchanged, the app keeps it
            homepage.delete();
            // The flag is static, so the value left by the first launch outlives it in this
            // process; it is set back to true before relaunching.
            PbStartupActivity.isStartupActivityFirstLaunched = true;
            PbAppDriver.launch();
            assertTrue(PbAppDriver.pump(homepage::isFile, 30000));
            assertEquals("2", PbGlobalData.getInstance().getConfigCenterJson().getAsString("version"));
            assertEquals("2", treeVersion());
        } finally {
            server.stop();
        }
    }
}
