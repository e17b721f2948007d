/*
 * Runs the cloud-trade binding flow against a stub cloud server started after login, and records
 * the bind manager's callbacks into events in the order they arrive. Each step starts a bind,
 * answers the dialog activity that comes up, and checks the events and the bind status. The steps
 * must run in order: reconnect gets a token, the first bind is cancelled, a binding posted
 * straight to the server in the checking state is bound again, and a later bind completes with no
 * dialog. Finally a stop-loss condition is posted for that binding, queried through PbYunJYManager
 * with a main-looper Handler, and matched against the held positions.
 */
package com.galrero.pbmobile.trade.yun;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.trade.PbTradePagesTestSupport;
import com.galrero.pbmobile.trade.PbTradeTestSupport;
import com.galrero.stubs.cloudtrade.PbStubCloudTradeServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * T12: binding the logged-in option account to the cloud-trade service through the bind dialog (802340):
 * reconnect for a token, bind or cancel, re-bind an account the service still checks; then the cloud
 * stop-loss conditions of a held position.
 */
@RunWith(RobolectricTestRunner.class)
public class PbCloudBindDialogActivityTest {

    /**
     * Kept as a field so that stopServer can stop it even when an assertion fails partway; it
     * stays null if the server was never started.
     */
    private PbStubCloudTradeServer server;
    /**
     * The callbacks append here in arrival order; event(n) reads the nth entry.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts binding as the account pages do, and answers the dialog that comes up with a button. */
    private void bindAndAnswer(String dialogText, String button) {
        PbBindAccountManager.getInstance().startBindingAccount(null);
        PbCloudBindDialogActivity dialog = PbAppDriver.follow(PbCloudBindDialogActivity.class, PbTradeTestSupport.WAIT);
        assertNotNull("no bind dialog for " + dialogText, dialog);
        assertNotNull(PbTradeTestSupport.waitDialog(dialogText));
        PbTradePagesTestSupport.clickInDialog(button);
        // Answering with a button must finish the dialog activity.
        assertTrue(dialog.isFinishing());
    }

    /**
     * Waits on the clock until at least count events exist, then returns the nth (1-based), or
     * null if they never came, so a missing callback fails as a plain mismatch rather than an
     * index error.
     */
    private String event(int count) {
        PbTradePagesTestSupport.pumpClock(() -> events.size() >= count, PbTradeTestSupport.WAIT);
        return events.size() >= count ? events.get(count - 1) : null;
    }

    @Test
    public void bindsTheAccountAndReadsItsConditions() throws Exception {
        PbTradeTestSupport.startToOrderPage();
        server = PbTradePagesTestSupport.startCloudServer();
        PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
            @Override
            public void onBindingComplete() {
                events.add("complete");
            }

            @Override
            public void onBindingError(String result, boolean isContinue) {
                events.add("error " + result);
            }

            @Override
            public void onBindingCancel() {
                events.add("cancel");
            }
        });
        assertTrue(PbBindAccountManager.getInstance().isVisitorWithoutToken());

        // no cloud token yet: reconnect registers, then the bind is offered; cancelled
        bindAndAnswer("云服务认证失效，请重新连接", "重新连接");
        // Reconnect registers with the service, and the poll waits until the token is held. The
        // bind then goes on by itself to the dialog checked next.
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> !PbBindAccountManager.getInstance().isVisitorWithoutToken(), PbTradeTestSupport.WAIT));
        PbCloudBindDialogActivity dialog = PbAppDriver.follow(PbCloudBindDialogActivity.class, PbTradeTestSupport.WAIT);
        assertNotNull(dialog);
        assertNotNull(PbTradeTestSupport.waitDialog("是否绑定当前的交易账号"));
        PbTradePagesTestSupport.clickInDialog("取消");
        // The cancel must be the very first callback, and it must leave the status at none.
        assertEquals("cancel", event(1));
        assertEquals(PbBindAccountManager.BIND_STATUS_NONE, PbBindAccountManager.getInstance().getBindStatus());

        // a binding someone made without a trade token waits for the check: the dialog offers to re-bind it
        JSONObject stale = new JSONObject();
        // This posts a binding straight to the server, bypassing the manager; the server's reply
        // must put it in the checking state.
        stale.put("account", PbTradeTestSupport.ACCOUNT);
        stale.put("accountType", "0");
        stale.put("loginType", "6");
        stale.put("pwd", PbTradeTestSupport.PASSWORD);
        JSONObject made = PbTradePagesTestSupport.cloudCall("POST", "binding/detail", stale);
        assertEquals(PbBindAccountManager.BIND_STATUS_CHECKING, ((Number) made.get("status")).intValue());
        // Because the service still checks this binding, the dialog offers to bind it again, and
        // doing so gives the second event.
        bindAndAnswer("该账号云服务校验未通过，是否重新绑定", "绑定");
        assertEquals("complete", event(2));
        assertNull("the bind's progress stays up", PbTradeTestSupport.shownDialog());
        assertEquals(PbBindAccountManager.BIND_STATUS_BOUND, PbBindAccountManager.getInstance().getBindStatus());

        // bound: binding again completes without a dialog
        PbBindAccountManager.getInstance().startBindingAccount(null);
        assertEquals("complete", event(3));

        // a stop-loss condition set on the held call 10009102 (long, not covered) is found for that position
        JSONObject contract = new JSONObject();
        contract.put("ExchangeCode", "SHQQ-A");
        contract.put("ContractCode", "10009102");
        JSONObject attach = new JSONObject();
        attach.put("Contract", contract);
        attach.put("Direction", "0");
        attach.put("CoveredOption", "0");
        attach.put("Volume", "5");
        JSONArray attachments = new JSONArray();
        attachments.add(attach);
        JSONObject value = new JSONObject();
        value.put("AttachObject", attachments);
        JSONObject condition = new JSONObject();
        // The bindID from the binding made above ties this condition to that binding.
        condition.put("bindID", made.getAsString("bindID"));
        condition.put("type", "2");
        condition.put("conditionValue", value.toJSONString());
        PbTradePagesTestSupport.cloudCall("POST", "condition/detail", condition);

        // A one-element array lets the anonymous Handler store the message. Message.obtain(msg)
        // copies it, because the looper recycles the original once handleMessage returns.
        final Message[] told = new Message[1];
        Handler page = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told[0] = Message.obtain(msg);
            }
        };
        PbYunJYManager.getInstance(page).queryYunConditions(PbYunJYDef.TJD_TYPE_ZSZY);
        assertTrue(PbTradePagesTestSupport.pumpClock(() -> told[0] != null, PbTradeTestSupport.WAIT));
        assertEquals(5001, told[0].what);
        // arg1 must carry back the condition type that was queried.
        assertEquals(PbYunJYDef.TJD_TYPE_ZSZY, told[0].arg1);
        assertEquals(1, PbYunJYManager.getInstance(null).getYunTradeZszyNum());
        JSONArray holds = (JSONArray) PbTradeTestSupport.tradeData().GetHoldStock().get("data");
        int matched = 0;
        // Every holding is checked; any holding with matches must be 10009102 by field 63, and
        // exactly one condition must match across all of them.
        for (Object o : holds) {
            JSONArray found = PbYunJYManager.getInstance(null).getOptionPositionZSZY((JSONObject) o);
            matched += found == null ? 0 : found.size();
            if (found != null && found.size() > 0) {
                assertEquals("10009102", ((JSONObject) o).getAsString("63"));
            }
        }
        assertEquals(1, matched);
        assertFalse(PbGlobalData.getInstance().getCloudCertifyToken().isEmpty());
    }
}
