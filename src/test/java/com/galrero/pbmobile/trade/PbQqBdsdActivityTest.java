/*
 * Tests the covered lock and unlock page, 802208, opened from the order page. It checks the
 * underlying's lockable and unlockable amounts, the amount steppers, refusals of amounts one over
 * the limit, and accepted orders that move 1000 and 3000 shares. It ends with the page's list of
 * the two orders. The helpers share the page field: waitAmounts polls the holdings list until both
 * amounts match and then picks the underlying, while order() enters an amount, confirms, and
 * reports either the error text or success.
 */
package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * T9: covered lock/unlock (802208) lists the underlying held, locks and unlocks shares within what the
 * account can lock or unlock, and lists the lock/unlock orders.
 */
@RunWith(RobolectricTestRunner.class)
public class PbQqBdsdActivityTest {

    /**
     * Set by the test before any helper runs; every helper reads its views through it.
     */
    private PbQqBdsdActivity page;

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The chooser must offer exactly one underlying; picking it fills the page's amount labels.
     */
    private void pickUnderlying() {
        PbTradeTestSupport.click(page.findViewById(R.id.tv_bdsd_option_choose));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.device_list);
        ListAdapter a = list.getAdapter();
        assertEquals(1, a.getCount());
        list.performItemClick(a.getView(0, null, list), 0, 0);
        PbAppDriver.pump(50);
    }

    /** Enters an amount, clicks the button and confirms; returns the error dialog's texts or null. */
    private String order(int button, String confirm, String amount) {
        ((EditText) page.findViewById(R.id.et_bdsd_amount)).setText(amount);
        // After the button, the confirmation dialog is answered, and then the main clock is
        // pumped. The pump stops at either an order toast starting with 委托编号 or a shown dialog
        // containing 不足.
        PbTradeTestSupport.click(page.findViewById(button));
        PbTradePagesTestSupport.clickInDialog(confirm);
        PbTradePagesTestSupport.pumpClock(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("委托编号")
                || PbTradeTestSupport.shownDialog() != null && PbTradeTestSupport.findText(PbTradeTestSupport.shownDialog().getWindow().getDecorView(), "不足") != null, PbTradeTestSupport.WAIT);
        // On a refusal, the dialog's texts are returned and the dialog is dismissed with 确认, so
        // the next order starts with no dialog showing.
        if (PbTradeTestSupport.shownDialog() != null && PbTradeTestSupport.findText(PbTradeTestSupport.shownDialog().getWindow().getDecorView(), "不足") != null) {
            String err = PbAppDriver.visibleTexts(PbTradeTestSupport.shownDialog().getWindow().getDecorView()).toString();
            PbTradePagesTestSupport.clickInDialog("确认");
            return err;
        }
        // The toast is reset so the next order's wait cannot end on this order's toast.
        ShadowToast.reset();
        return null;
    }

    private void waitAmounts(String lockable, String unlockable) {
        PbTradePagesTestSupport.pumpClock(() -> {
            // The holdings list must have one row whose "267" and "268" values match, before the
            // labels are compared.
            ListAdapter a = ((ListView) page.findViewById(R.id.lv_bdzqcc)).getAdapter();
            return a != null && a.getCount() == 1
                    && lockable.equals(((JSONObject) a.getItem(0)).getAsString("267"))
                    && unlockable.equals(((JSONObject) a.getItem(0)).getAsString("268"));
        }, PbTradeTestSupport.WAIT);
        // The underlying is picked again each time, so the labels show the refreshed amounts.
        pickUnderlying();
        assertEquals(lockable, text(R.id.tv_bdsd_can_lock_amount));
        assertEquals(unlockable, text(R.id.tv_bdsd_can_unlock_amount));
    }

    @Test
    public void locksAndUnlocksTheUnderlyingWithinWhatIsFree() {
        PbTradeDetailActivity order = PbTradeTestSupport.startToOrderPage();
        page = PbTradePagesTestSupport.openPage(802208, order, null, PbQqBdsdActivity.class);
        assertNotNull(page);
        // the account holds 50000 50ETF shares, 10000 of them locked
        waitAmounts("40000", "10000");
        assertEquals("50ETF", text(R.id.tv_bdsd_option_choose));

        // Two steps up and one down leave one step above the start value, which must read 100.
        PbTradeTestSupport.click(page.findViewById(R.id.bdsd_addamount));
        PbTradeTestSupport.click(page.findViewById(R.id.bdsd_addamount));
        PbTradeTestSupport.click(page.findViewById(R.id.bdsd_reduceamount));
        assertEquals("100", text(R.id.et_bdsd_amount));

        // 40001 is one over the lockable 40000, so the order is refused.
        String err = order(R.id.btn_suoding, "确认锁定", "40001");
        assertTrue(String.valueOf(err), err != null && err.contains("可锁定数量不足"));
        assertEquals(null, order(R.id.btn_suoding, "确认锁定", "1000"));
        // Locking 1000 moves it from lockable to unlockable: 40000 − 1000 = 39000 and 10000 + 1000
        // = 11000.
        waitAmounts("39000", "11000");

        // 11001 is one over the unlockable 11000.
        err = order(R.id.btn_jiesuo, "确认解锁", "11001");
        assertTrue(String.valueOf(err), err != null && err.contains("可解锁数量不足"));
        assertEquals(null, order(R.id.btn_jiesuo, "确认解锁", "3000"));
        // Unlocking 3000 moves it back: 39000 + 3000 = 42000 and 11000 − 3000 = 8000.
        waitAmounts("42000", "8000");

        // the second tab lists the two orders
        PbTradeTestSupport.click(page.findViewById(R.id.rb_bdwt));
        ListView orders = (ListView) page.findViewById(R.id.lv_bdsdwt);
        // Both orders must be listed on the second tab.
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2, PbTradeTestSupport.WAIT));
        java.util.Set<String> kinds = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            JSONObject row = (JSONObject) orders.getAdapter().getItem(i);
            // Each row is keyed by its "261" and "130" values. A set makes the check independent
            // of row order.
            kinds.add(row.getAsString("261") + ":" + row.getAsString("130"));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("3:1000", "4:3000")), kinds);
    }
}
