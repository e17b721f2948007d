/*
 * Checks the mine tab's rows, the about page's texts, and the about page's hidden debug tool.
 * Writing a test upgrade server there saves it to UpdServerTest.cfg, and after a relaunch the
 * update check asks that server and offers the newer build. The tool's "addr" entry opens the
 * address test page instead. The local server is stopped in a finally block before the address
 * step, which reuses the about page opened earlier.
 */
package com.galrero.pbmobile.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.stubs.cloudtrade.PbStubCloudTradeServer;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galrero.pbmobile.settings.PbSettingsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * E6: the mine tab's rows; the about page (805009) from it and its debug tool: the test upgrade server, which the
 * update check asks after a restart, and the address test page.
 */
@RunWith(RobolectricTestRunner.class)
public class PbSettingAboutActivityTest {

    /**
     * Ten taps on the version date open the dialog titled DebugTool; the dialog is returned once
     * it shows that title.
     */
    private static Dialog openDebugTool(PbSettingAboutActivity about) {
        View date = about.findViewById(R.id.tv_my_about_version_date);
        for (int i = 0; i < 10; i++) {
            click(date);
        }
        return waitDialog("DebugTool");
    }

    @Test
    public void showsAboutAndDebugTool() throws Exception {
        PbFirstMainActivity main = startToMine();
        // the mine tab lists the pages that have content
        ListView rows = (ListView) PbAppDriver.first(main.getWindow().getDecorView(), v -> v instanceof ListView && v.isShown());
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(rows.getItemAtPosition(i));
        }
        // The rows must be exactly these four, in this order.
        assertEquals(Arrays.asList("账户管理", "行情账号", "站点设置", "关于"), names);
        PbSettingAboutActivity about = openFromMine(main, "关于", PbSettingAboutActivity.class);
        List<String> shown = texts(about);
        assertTrue(shown.toString(), shown.contains(PbGlobalData.getInstance().getAppVersion()));
        assertTrue(shown.contains("2019-09-27"));
        assertTrue(shown.contains("使用帮助"));
        assertTrue(shown.contains("Galrero"));

        // the debug tool: no test upgrade server yet; a test server (offering a newer build) is written
        PbStubCloudTradeServer testServer = PbStubCloudTradeServer.start(0, "stubs/app_update_test.json");
        try {
            // The port is read back from the server's base URL, so the test uses whichever port
            // the server took.
            String port = String.valueOf(new URL(testServer.baseUrl()).getPort());
            Dialog tool = openDebugTool(about);
            List<EditText> fields = edits(tool.getWindow().getDecorView());
            // Both fields start empty, meaning no test server has been set yet.
            assertEquals("", fields.get(0).getText().toString());
            assertEquals("", fields.get(1).getText().toString());
            fields.get(0).setText("127.0.0.1");
            fields.get(1).setText(port);
            clickInDialog(tool, "确定测试");
            // Confirming writes the host and port to UpdServerTest.cfg; the check looks for its
            // Port1 entry holding the port as a quoted string.
            String cfg = new PbFileService(about).readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("UpdServerTest.cfg"));
            assertTrue(cfg, cfg.contains("\"Port1\":\"" + port + "\""));
            assertFalse(tool.isShowing());

            tool = openDebugTool(about);
            fields = edits(tool.getWindow().getDecorView());
            // Reopening the tool shows the saved port, and confirming again keeps it.
            assertEquals(port, fields.get(1).getText().toString());
            clickInDialog(tool, "确定测试");

            // after a restart (a new process runs the launcher's full start) the update check asks the test
            // server, and the app finds its build newer
            PbStartupActivity.isStartupActivityFirstLaunched = true;
            // The relaunch runs the launcher's full start, since the flag above is set back to
            // true; the wait for the update dialog allows up to 60 s.
            PbAppDriver.launch();
            PbAppDriver.pump(() -> dialog() != null && findText(dialog().getWindow().getDecorView(), "发现新版本") != null, 60000);
            clickInDialog(waitDialog("发现新版本 1.0.1"), "以后再说");
            // Declining the update lets the start continue to the main screen, waited for up to 90
            // s.
            assertNotNull(PbAppDriver.follow(PbFirstMainActivity.class, 90000));
        } finally {
            testServer.stop();
        }
        Dialog tool = openDebugTool(about);
        List<EditText> fields = edits(tool.getWindow().getDecorView());

        // "addr" opens the address test page: the trade block only
        fields.get(0).setText("addr");
        // Entering "addr" instead of a host opens the address test page.
        clickInDialog(tool, "确定测试");
        PbSystemAddressTestActivity test = PbAppDriver.follow(PbSystemAddressTestActivity.class, WAIT);
        // The address page shows only the trade address block.
        assertFalse(test.findViewById(R.id.ll_hq_address).isShown());
        assertTrue(test.findViewById(R.id.ll_trade_address).isShown());
        assertTrue(texts(test).contains("期权模拟站点"));
    }
}
