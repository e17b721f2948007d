/*
 * Sets the page id and handler before creation and turns the handler's bundles into callback
 * arguments. Message 1000 becomes onDataAllReturn and 1002 becomes onDataPush; any other message
 * is ignored. Subclasses override the empty callbacks.
 */
package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.customui.PbHandler;

import net.minidev.json.JSONObject;

/**
 * Base of the multi-column self-stock page (803003): registers a handler for the page and turns
 * its messages into onDataAllReturn (replies) and onDataPush (pushes).
 */
public class BaseActivity extends PbBaseActivity {

    private final PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages rejected by preHandleMessage are dropped before their bundle is read.
            if (!preHandleMessage(msg)) {
                return;
            }
            Bundle bundle = msg.getData();
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            int moduleId = bundle.getInt("moduleId");
            int functionNO = bundle.getInt("functionNO");
            int requestNO = bundle.getInt("requestNO");
            int reservId = bundle.getInt("reservId");
            int size = bundle.getInt("size");
            if (msg.what == 1000) {
                // The error code is stored as a long and narrowed to int here.
                onDataAllReturn(jData, moduleId, (int) bundle.getLong("errorCode"), functionNO, reservId, requestNO, size);
            } else if (msg.what == 1002) {
                // The change mask is always passed as 0.
                onDataPush(jData, moduleId, reservId, functionNO, requestNO, size, 0);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate runs, so they are already in place for
        // whatever the base class does during creation.
        mPagerId = 803003;
        mBaseHandler = mHandler;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reply: errID is the function number, xh the request number.
     */
    public void onDataAllReturn(JSONObject data, int opRet, int errCode, int errID, int reserved, int xh, int record) {
    }

    /**
     * Push: type is the module id, code the reserved id, option the function number.
     */
    public void onDataPush(JSONObject data, int type, int code, int option, int xh, int record, int chgmask) {
    }
}
