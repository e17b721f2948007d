/*
 * Checks the path from PbUIManager.DataAllReturn to a registered PbUIListener's handler. The
 * manager receives a reply addressed to receiver 999001, and its loop thread passes it on. The
 * handler on the main looper must get exactly one message, whose bundle repeats the call's module,
 * receiver, request and function numbers and holds the parsed JSON.
 */
package com.galrero.uimanager.uicontroll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** S14: an engine answer given to the UI manager's callback reaches the receiving page's handler through the loop thread. */
@RunWith(RobolectricTestRunner.class)
public class PbDataLoopDispatchTest {

    @Test
    public void engineReplyReachesTheReceivingPage() throws Exception {
        final List<Message> received = new ArrayList<Message>();
        PbUIListener listener = new PbUIListener() {
        };
        listener.regHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is stored, because the looper recycles the original message once
                // handleMessage returns.
                received.add(Message.obtain(msg));
            }
        });
        PbUIManager manager = PbUIManager.getInstance();
        manager.regUIListener(999001, Activity.class, listener);
        manager.startLoop();

        // The fourth argument, 999001, must equal the receiver registered above for the reply to
        // reach this listener.
        manager.DataAllReturn(90006, 7, 0, 999001, 42, 1001, 0L, 1, "{\"code\":\"0\",\"data\":[{\"ver\":\"1.0\"}]}");

        long deadline = System.currentTimeMillis() + 5000;
        // The sleep gives the loop thread time to work, and idle() then runs whatever it posted to
        // the main looper; after 5 s the size check fails instead of hanging.
        while (received.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, received.size());
        Message msg = received.get(0);
        assertEquals(1000, msg.what);
        Bundle data = msg.getData();
        assertEquals(90006, data.getInt("moduleId"));
        assertEquals(999001, data.getInt("recver"));
        assertEquals(42, data.getInt("requestNO"));
        assertEquals(1001, data.getInt("functionNO"));
        JSONObject json = (JSONObject) data.getSerializable("jData");
        assertEquals("1.0", ((JSONObject) ((JSONArray) json.get("data")).get(0)).getAsString("ver"));
    }
}
