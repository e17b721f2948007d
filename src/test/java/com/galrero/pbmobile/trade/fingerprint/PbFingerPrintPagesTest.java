/*
 * Runs the fingerprint-login flow end to end against a simulated fingerprint reader. The flow is:
 * log in, accept the offer, agree to the protocol, read a finger, confirm with the trade password,
 * then close fingerprint login and enrol again from the manage page. fingerprintReader runs before
 * startToOrderPage, so the device already reports fingerprint hardware, a secure lock screen and
 * an enrolled finger when the login finishes. The reader shadow is kept so the test decides when
 * each read fails or succeeds, and enterPassword serves both enrolments. Whether a fingerprint is
 * bound is read from the PbUiFingerPrintController singleton.
 */
package com.galrero.pbmobile.trade.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradePagesTestSupport;
import com.galrero.pbmobile.trade.PbTradeTestSupport;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * T10: after the first trade login the app offers fingerprint login; the enrol page (802315) takes the
 * protocol, a read fingerprint and the trade password; the manage page (802314) shows and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PbFingerPrintPagesTest {

    /**
     * Sets up every device condition the app is given here: the fingerprint feature, a secure
     * keyguard, detected hardware and one enrolled fingerprint.
     */
    private static ShadowFingerprintManager fingerprintReader() {
        Context app = PbAppDriver.app();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        // Shadow.extract returns the shadow behind the app's FingerprintManager, so the reads
        // triggered later go to this object.
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        return reader;
    }

    private static void enterPassword(String password) {
        // Waits up to 3000 ms for the password check that a successful read opens.
        PbFingerprintPasswordVerityActivity verify = PbAppDriver.follow(PbFingerprintPasswordVerityActivity.class, 3000);
        assertNotNull("no password check after the fingerprint", verify);
        View root = verify.getWindow().getDecorView();
        // A wrong password goes first and must differ from PASSWORD for the first toast check. The
        // page stays open after it, so the same field is filled again.
        PbTradePagesTestSupport.views(root, EditText.class).get(0).setText("000000");
        PbTradePagesTestSupport.click(root, "确认开启指纹登录");
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
        PbTradePagesTestSupport.views(root, EditText.class).get(0).setText(password);
        PbTradePagesTestSupport.click(root, "确认开启指纹登录");
        assertEquals("指纹登录已开启", ShadowToast.getTextOfLatestToast());
        // Only the right password finishes the check page.
        assertTrue(verify.isFinishing());
    }

    @Test
    public void offersEnrolsShowsAndClosesFingerprintLogin() {
        ShadowFingerprintManager reader = fingerprintReader();
        PbTradeDetailActivity order = PbTradeTestSupport.startToOrderPage();
        // The flow starts unbound, and the offer below appears only in that case.
        assertFalse(PbUiFingerPrintController.getInstance().hasAlreadyBindFingerPrint());

        // offered once after the login, on the order page
        PbTradeTestSupport.clickInDialog(PbTradeTestSupport.waitDialog("是否开启指纹登录"), "开启");
        PbFingerPrintOpenupActivity openup = PbAppDriver.follow(PbFingerPrintOpenupActivity.class, 3000);
        assertNotNull(openup);
        Button open = (Button) openup.findViewById(R.id.btn_fingerprint_openup);
        PbTradeTestSupport.click(open);
        // Passes when no dialog shows, or when the shown dialog is not the reading dialog (触控ID):
        // the open button does nothing until the protocol is agreed.
        assertTrue("no reading without the protocol agreed", PbTradeTestSupport.shownDialog() == null
                || PbTradeTestSupport.findText(PbTradeTestSupport.shownDialog().getWindow().getDecorView(), "触控ID") == null);
        // The protocol link opens the protocol dialog; confirming it ticks the agreement box,
        // which is checked next.
        PbTradeTestSupport.click(openup.findViewById(R.id.tv_read_file_word2));
        PbTradeTestSupport.clickInDialog(PbTradeTestSupport.waitDialog("指纹登录协议"), "确认");
        assertTrue(((CheckBox) openup.findViewById(R.id.cb_fingerprint_login_confirm)).isChecked());
        PbTradeTestSupport.click(open);
        assertNotNull(PbTradeTestSupport.waitDialog("输入当前手机已有指纹"));
        // A failed read shows a toast and leaves the page open; the later success finishes the
        // page. Each 100 ms pump runs the callbacks the shadow posts.
        reader.authenticationFails();
        PbAppDriver.pump(100);
        assertEquals("指纹不匹配", ShadowToast.getTextOfLatestToast());
        reader.authenticationSucceeds();
        PbAppDriver.pump(100);
        assertTrue(openup.isFinishing());
        enterPassword(PbTradeTestSupport.PASSWORD);
        assertTrue(PbUiFingerPrintController.getInstance().hasAlreadyBindFingerPrint());

        // the manage page shows it for the account and closes it
        PbHDFingerPrintManageActivity manage = PbTradePagesTestSupport.openPage(802314, order, null, PbHDFingerPrintManageActivity.class);
        java.util.List<String> texts = PbTradeTestSupport.texts(manage);
        // The account row must show the account, the trade type and the enabled state together.
        assertTrue(texts.toString(), texts.contains(PbTradeTestSupport.ACCOUNT) && texts.contains("股票期权交易") && texts.contains("已启用"));
        PbTradePagesTestSupport.click(manage.getWindow().getDecorView(), PbHDFingerPrintManageActivity.BTN_CLOSE);
        PbTradeTestSupport.clickInDialog(PbTradeTestSupport.waitDialog("将要关闭指纹快捷登陆"), "确定");
        assertFalse(PbUiFingerPrintController.getInstance().hasAlreadyBindFingerPrint());
        assertTrue(PbTradeTestSupport.texts(manage).contains("未开启"));
        Button button = (Button) manage.findViewById(R.id.pb_fingerprint_btn);
        // After closing, the open button stays disabled until the protocol is agreed again.
        assertFalse("opening needs the protocol agreed", button.isEnabled());

        // and enrols again from there
        ((CheckBox) manage.findViewById(R.id.pb_fingerprint_check)).setChecked(true);
        PbTradeTestSupport.clickInDialog(PbTradeTestSupport.waitDialog("指纹登录协议"), "确认");
        PbTradeTestSupport.click(button);
        // No wait for the reading dialog this time; the success is delivered straight after the
        // click.
        reader.authenticationSucceeds();
        PbAppDriver.pump(100);
        enterPassword(PbTradeTestSupport.PASSWORD);
        assertTrue(PbUiFingerPrintController.getInstance().hasAlreadyBindFingerPrint());
    }
}
