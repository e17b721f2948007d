package com.galrero.pbmobile.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.galrero.pbmobile.settings.PbSettingsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E6: the about page (805009) from the mine tab and its debug tool: the test upgrade server and the address test page. */
@RunWith(RobolectricTestRunner.class)
public class PbSettingAboutActivityTest {

    private static Dialog openDebugTool(PbSettingAboutActivity about) {
        View date = about.findViewById(R.id.tv_my_about_version_date);
        for (int i = 0; i < 10; i++) {
            click(date);
        }
        return waitDialog("DebugTool");
    }

    @Test
    public void showsAboutAndDebugTool() {
        PbFirstMainActivity main = startToMine();
        PbSettingAboutActivity about = openFromMine(main, "关于", PbSettingAboutActivity.class);
        List<String> shown = texts(about);
        assertTrue(shown.toString(), shown.contains(PbGlobalData.getInstance().getAppVersion()));
        assertTrue(shown.contains("2019-09-27"));
        assertTrue(shown.contains("使用帮助"));
        assertTrue(shown.contains("Galrero"));

        // the debug tool shows the test upgrade server of UpdServerTest.cfg and writes a new one
        Dialog tool = openDebugTool(about);
        List<EditText> fields = edits(tool.getWindow().getDecorView());
        assertEquals("127.0.0.1", fields.get(0).getText().toString());
        assertEquals("18080", fields.get(1).getText().toString());
        fields.get(1).setText("18081");
        clickInDialog(tool, "确定测试");
        String cfg = new PbFileService(about).readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("UpdServerTest.cfg"));
        assertTrue(cfg, cfg.contains("\"Port1\":\"18081\""));
        assertFalse(tool.isShowing());

        tool = openDebugTool(about);
        fields = edits(tool.getWindow().getDecorView());
        assertEquals("18081", fields.get(1).getText().toString());

        // "addr" opens the address test page: the trade block only
        fields.get(0).setText("addr");
        clickInDialog(tool, "确定测试");
        PbSystemAddressTestActivity test = PbAppDriver.follow(PbSystemAddressTestActivity.class, WAIT);
        assertFalse(test.findViewById(R.id.ll_hq_address).isShown());
        assertTrue(test.findViewById(R.id.ll_trade_address).isShown());
        assertTrue(texts(test).contains("期权模拟站点"));
    }
}
