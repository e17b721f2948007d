/*
 * Starts the main activity, waits until the start-up query manager reports every reply in, and
 * checks the option caches. It then drives PbOptionBaseDataCheck twice, once with the engine link
 * up and once with it closed. The query manager is a shared singleton, so each case first marks
 * base data stale to force a new request. One counter serves both gates, so the second case
 * expects it to stay at 1.
 */
package com.galrero.pbmobile;

import android.os.Looper;

import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbStockRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * S14 startup queries and S6 option base-data gate: after HQ status 20 the start-up sequence fills the
 * option caches from the engine's replies; the gate calls back once base data is back, and shows its
 * timeout dialog when the engine can't answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PbOptionBaseDataCheckTest {

    @Test
    public void startupQueriesFillCachesAndGateCallsBackOrTimesOut() throws Exception {
        PbFirstMainActivity main = PbStartTestSupport.startMainControlled().get();
        assertNotNull(main);
        PbHQStartQueryManager queries = PbHQStartQueryManager.getInstance();
        // Fails if the start-up replies are not all in within 10 s.
        assertTrue(PbAppDriver.pump(queries::checkAllReturn, 10000));

        // the option caches hold what the engine's base data and snapshot replies said
        PbHQData qq = PbHQDataManager.getInstance().getHQData_QQ();
        ArrayList<String> underlyings = new ArrayList<>();
        for (PbStockRecord r : qq.getBiaoDiList()) {
            underlyings.add(r.ContractID);
        }
        assertTrue(underlyings.toString(), underlyings.contains("510050"));
        // The dates for underlying 510050 under market 1000, in the order the cache returns them.
        assertEquals(Arrays.asList("202612", "202701"), qq.getDateArray("510050", (short) 1000));
        // The two lists asked for differ in the month and the final byte argument; each holds five
        // contracts.
        ArrayList<PbCodeInfo> calls = qq.getOptionList("510050", (short) 1000, 202612, (byte) 0);
        assertEquals(5, calls.size());
        assertEquals("10009101", calls.get(0).ContractID);
        assertEquals(5, qq.getOptionList("510050", (short) 1000, 202701, (byte) 1).size());

        // base data marked stale: the gate asks again, shows its loading dialog and calls back on the reply
        final AtomicInteger returned = new AtomicInteger();
        PbOptionBaseDataCheck gate = new PbOptionBaseDataCheck(returned::incrementAndGet);
        queries.setBaseDataNeedRequestAgain();
        // Returns false at once because base data was just marked stale and no reply has come yet.
        assertEquals(false, gate.checkOptionDataReturnWhenReconnect());
        assertTrue(PbStartTestSupport.join(PbStartTestSupport.dialogTexts()).contains("正在加载期权数据"));
        assertTrue(PbAppDriver.pump(() -> returned.get() == 1, 10000));
        assertEquals(PbHQStartQueryManager.REQUEST_STATUS.SUCCESS, queries.getRequestStatus(5));
        // The loading dialog is gone once the callback has run.
        assertTrue(PbStartTestSupport.dialogTexts().isEmpty());

        // the link to the engine is down: nothing answers, and after 1 s + 50 polls the timeout dialog shows
        PbActivityStack.getInstance().closeHQConnection();
        queries.setBaseDataNeedRequestAgain();
        PbOptionBaseDataCheck silent = new PbOptionBaseDataCheck(returned::incrementAndGet);
        silent.checkOptionDataReturnWhenReconnect();
        // Advances the looper clock directly instead of pumping, so 1000 ms plus 50 polls of 200
        // ms, 11000 ms, and a 100 ms margin pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 + 50 * 200 + 100));
        assertTrue(PbStartTestSupport.dialogTexts().toString(),
                PbStartTestSupport.join(PbStartTestSupport.dialogTexts()).contains("期权基础数据请求超时"));
        // Still 1: the silent gate never called back.
        assertEquals(1, returned.get());
        PbStartTestSupport.clickInDialog("确认");
        // Clicking the confirm button closes the timeout dialog.
        assertTrue(PbStartTestSupport.dialogTexts().isEmpty());
    }
}
