/*
 * Runs one long scenario on a single main activity built by startMainControlled: navigation by URL
 * and SDK id, the connection banner, the background notification, an expired cloud token with
 * reconnect, then a forced offline. Later steps rely on earlier state. The self stock added first
 * feeds the opened page, the banner found in the banner step is watched again after reconnect, and
 * the lifecycle calls leave main resumed for the rest. Started activities are only read from the
 * queue with nextStart, except the self-back page, which is built to check its fragment and texts.
 */
package com.galrero.pbmobile;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.pbmobile.selfstock.PbSelfBackFragment;
import com.galrero.pbmobile.settings.PbSettingAboutActivity;
import com.galrero.pbmobile.trade.PbTradePagesTestSupport;
import com.galrero.platform.PbPlatMainController;
import com.galrero.stubs.cloudtrade.PbStubCloudTradeServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * S3 navigation by page id and the hybrid base's processUrl, S8 FunctionNavigator.jumpTo, S12 the
 * self-stock back page 803002, S5 base page services: HQ connection banner, background notification,
 * login expired (cloud token), forced offline.
 */
@RunWith(RobolectricTestRunner.class)
public class PbPageServicesTest {

    @Test
    public void pagesOpenByIdAndBasePageServicesWork() throws Exception {
        ActivityController<PbFirstMainActivity> ctl = PbStartTestSupport.startMainControlled();
        PbFirstMainActivity main = ctl.get();

        // a self stock held, then processUrl: an app link opens its page id, a web address the plain web page, a bad id nothing
        ArrayList<PbCodeInfo> stock = new ArrayList<>();
        stock.add(new PbCodeInfo((short) 1000, "600000", (short) 0, "浦发银行", (short) 1));
        // The self stock is added before the page opens so it has a row to show; any non-negative
        // result passes.
        assertTrue(PbSelfStockManager.getInstance().addSelfStock(803002, 803002, "3", stock) >= 0);
        PbHybridBaseActivity.processUrl(main, "pobo:pageId=803002&closeBefore=0");
        // nextStart waits up to 3 s for the next started intent.
        Intent selfBack = PbStartTestSupport.nextStart(3000);
        assertEquals(PbPublicNoTitleActivity.class.getName(), selfBack.getComponent().getClassName());
        ActivityController<PbPublicNoTitleActivity> pageCtl = PbStartTestSupport.control(selfBack);
        PbPublicNoTitleActivity page = pageCtl.get();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.frame_public_notitle_activity) instanceof PbSelfBackFragment);
        // Polled for up to 5 s because the row's texts arrive after the page is shown.
        assertTrue(PbAppDriver.pump(() -> PbStartTestSupport.join(PbAppDriver.visibleTexts(page.getWindow().getDecorView())).contains("浦发银行\n600000"), 5000));
        PbHybridBaseActivity.processUrl(main, "http://localhost/help.html");
        Intent web = PbStartTestSupport.nextStart(3000);
        assertEquals(PbWebViewNoNativeTitleActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost/help.html", web.getStringExtra("url"));
        PbHybridBaseActivity.processUrl(main, "pobo:pageId=x1");
        // A page id that is not a number starts nothing within 500 ms.
        assertNull(PbStartTestSupport.nextStart(500));

        // SDK jumpTo: a page of the SDK set opens natively, another id through its H5 url from the config
        FunctionNavigator navigator = new FunctionNavigator(main);
        navigator.jumpTo("pageId=805009");
        assertEquals(PbSettingAboutActivity.class.getName(), PbStartTestSupport.nextStart(3000).getComponent().getClassName());
        navigator.jumpTo("pageId=904000&from=sdk");
        Intent news = PbStartTestSupport.nextStart(3000);
        assertEquals(PbWebViewNoNativeTitleActivity.class.getName(), news.getComponent().getClassName());
        // The H5 address comes from configuration for this id and points at the local port the
        // cloud-trade server listens on.
        assertEquals("http://127.0.0.1:18080/h5/news/index.html", news.getStringExtra("url"));
        // Here the from parameter of the jump string arrives as an intent extra.
        assertEquals("sdk", news.getStringExtra("from"));

        // connection banner follows the HQ status broadcasts
        View banner = main.findViewById(R.id.rl_hq_connect_state);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(PbAppDriver.app());
        lbm.sendBroadcast(new Intent("hqConnectStatusChange").putExtra("hqConnectStatus", 1));
        // pump(0) runs one idle pass so the posted broadcast and its banner update take effect.
        PbAppDriver.pump(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(PbAppDriver.visibleTexts(banner).contains("行情连接已断开"));
        lbm.sendBroadcast(new Intent("hqConnectStatusChange").putExtra("hqConnectStatus", 20));
        PbAppDriver.pump(0);
        assertEquals(View.GONE, banner.getVisibility());

        // to the background: the running notification; back to the foreground: it goes away
        NotificationManager nm = (NotificationManager) PbAppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The self-back page is closed first, so with main also stopped no page of the app is
        // started when notification id 10000 is checked.
        pageCtl.pause().stop().destroy();
        ctl.pause().stop();
        assertNotNull(shadowOf(nm).getNotification(10000));
        // restart, start and resume bring main back to the front, and the same id must then be
        // cleared.
        ctl.restart().start().resume();
        assertNull(shadowOf(nm).getNotification(10000));

        // the link drops while the cloud token has expired: the page asks to log in again, 重新连接 registers anew
        // and the market data logs in again with the new token: the link is back and the banner goes
        net.minidev.json.JSONObject token = new net.minidev.json.JSONObject();
        token.put("token", "t0");
        // An expiry of 1 makes the token already expired when the link drops.
        token.put("expireTime", 1L);
        PbGlobalData.getInstance().setCloudCertifyTokenInfo(token);
        PbModuleObject hq = new PbModuleObject();
        // queryModule fills hq.mModuleObj with the HQ service whose link is dropped next.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hq);
        ((PbHQService) hq.mModuleObj).HQDisconnect(-1);
        assertTrue(PbStartTestSupport.waitDialogWith("登录过期，请重新登录", 5000));
        assertTrue(PbAppDriver.pump(() -> banner.getVisibility() == View.VISIBLE, 5000));
        // The cloud server starts only after the expired dialog shows, so the new registration on
        // the button click has a server to reach.
        PbStubCloudTradeServer server = PbTradePagesTestSupport.startCloudServer();
        PbStartTestSupport.clickInDialog("重新连接");
        assertTrue(PbAppDriver.pump(() -> !PbGlobalData.getInstance().isCloudCertifyTokenExpired(), 5000));
        // Waits for the service to report active and the banner to hide together.
        assertTrue(PbAppDriver.pump(() -> ((PbHQService) hq.mModuleObj).HQCheckActive(-1) >= 0 && banner.getVisibility() == View.GONE, 5000));
        server.stop();

        // the engine reports the account logged in elsewhere (-1112): forced-offline dialog, account cleared
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "hqaddressaccount", "x");
        // The status carries a JSON body with ErrID -1112, in the form the engine sends it.
        PbUIManager.getInstance().ModuleStatus(90000, 0, 1, "{\"ErrID\":\"-1112\",\"Error\":\"重复登录\"}");
        assertTrue(PbStartTestSupport.waitDialogWith("您的行情账号在另一地点登录", 5000));
        assertEquals("", PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "hqaddressaccount", "?"));
    }
}
