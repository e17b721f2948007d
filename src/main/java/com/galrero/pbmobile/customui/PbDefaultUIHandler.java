/*
 * Fallback messages first pass through preHandleMessage, which can stop them. Only a message whose
 * what is 1002 and whose bundle has functionNO 56005 goes on, to the popup of whatever activity is
 * on top of PbActivityStack.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbActivityStack;

import net.minidev.json.JSONObject;

/**
 * Handler of the default UI listener: gets the messages no page handler is bound for. It runs the
 * common pre-handling and shows trade popups (push 56005) on the current page.
 */
public class PbDefaultUIHandler extends PbHandler {

    @Override
    public void handleMessage(Message msg) {
        // A false return from the shared pre-handling ends processing here.
        if (!preHandleMessage(msg)) {
            return;
        }
        Bundle bundle = msg.getData();
        if (msg.what == 1002 && bundle.getInt("functionNO") == 56005) {
            // The popup goes to the activity on top when the message arrives; if that activity is
            // not a PbBaseActivity, the message is dropped.
            Activity activity = PbActivityStack.getInstance().currentActivity();
            if (activity instanceof PbBaseActivity) {
                JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                ((PbBaseActivity) activity).processPopWindow(jData, bundle.getInt("reservId"));
            }
        }
    }
}
