/*
 * Seeds the stored linked phone, opens the phone management page, and steps through modify and
 * log-off by clicking buttons found by their text. After each step it checks the masked number
 * shown and the stored preference. The stored value changes only on the final confirm of each
 * flow, never at 下一步.
 */
package com.galrero.pbmobile.trade.tradephonemanage;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.PbTradePagesTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** T11: trade phone management (805023) shows the linked number masked, modifies it and logs it off. */
@RunWith(RobolectricTestRunner.class)
public class PbTradePhoneManageActivityTest {

    /**
     * Reads the same preference key that the test seeds, so each check sees what the page wrote.
     */
    private static String stored() {
        return PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
    }

    @Test
    public void showsModifiesAndLogsOffTheLinkedNumber() {
        PbFirstMainActivity main = PbAppDriver.startToMain();
        // The seed carries a country code, spaces and dashes; opening the page must reduce it to
        // eleven digits and write that back.
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", "+86 138-1234-5678");
        PbTradePhoneManageActivity page = PbTradePagesTestSupport.openPage(805023, main, null, PbTradePhoneManageActivity.class);
        View root = page.getWindow().getDecorView();
        // The masked form keeps the first three and last four digits and hides the middle four.
        assertTrue(PbAppDriver.visibleTexts(root).contains("138****5678"));
        assertEquals("13812345678", stored());

        PbTradePagesTestSupport.click(root, "修改");
        EditText edit = PbTradePagesTestSupport.views(root, EditText.class).get(0);
        // A seven-digit entry is refused at 下一步 with a toast.
        edit.setText("2391234");
        PbTradePagesTestSupport.click(root, "下一步");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        edit.setText("13900001111");
        PbTradePagesTestSupport.click(root, "下一步");
        assertTrue(PbAppDriver.visibleTexts(root).contains("新关联手机号：13900001111"));
        // At this point the new number is only shown; nothing is stored until 确认修改.
        assertEquals("13812345678", stored());
        PbTradePagesTestSupport.click(root, "确认修改");
        assertEquals("13900001111", stored());
        assertTrue(PbAppDriver.visibleTexts(root).contains("139****1111"));

        PbTradePagesTestSupport.click(root, "注销");
        // Log-off needs both the dialog's 确定注销 and the page's own 确认注销 before the stored number is
        // cleared.
        PbTradePagesTestSupport.clickInDialog("确定注销");
        PbTradePagesTestSupport.click(root, "确认注销");
        assertEquals("", stored());
        assertTrue(PbAppDriver.visibleTexts(root).contains("当前未关联手机号"));
        // Logging off leaves the page open; only the back key finishes it.
        assertFalse(page.isFinishing());

        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
