/*
 * Keeps its target only through a WeakReference and drops messages once that target is collected.
 * It forwards each live message raw to the target, then lets preHandleMessage decide whether to
 * continue. It then unpacks the bundle's standard fields and sends the message to one callback
 * based on what.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.customui.PbHandler;

import net.minidev.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * PbHandler that hands the messages of the data loop to a ReferenceHandlerInterface, held weakly so
 * a closed page is not kept alive by a pending message.
 */
public class ReferencePbHandler extends PbHandler {

    /**
     * Cleared once the target is garbage-collected, after which every message is dropped.
     */
    private final WeakReference<ReferenceHandlerInterface> mReference;

    public ReferencePbHandler(ReferenceHandlerInterface handlerInterface) {
        mReference = new WeakReference<>(handlerInterface);
    }

    @Override
    public void handleMessage(Message msg) {
        ReferenceHandlerInterface target = mReference.get();
        if (target == null) {
            return;
        }
        // Runs before the preHandleMessage filter, so the raw message reaches the target even when
        // it goes no further.
        target.onOriginalMsg(msg);
        if (!preHandleMessage(msg)) {
            return;
        }
        Bundle bundle = msg.getData();
        // Missing bundle keys read as 0, or 0L for the error code, so a message without these
        // fields still dispatches with zeros.
        int moduleId = bundle.getInt("moduleId");
        int requestNO = bundle.getInt("requestNO");
        int functionNO = bundle.getInt("functionNO");
        long errorCode = bundle.getLong("errorCode");
        int reservId = bundle.getInt("reservId");
        // The cast to JSONObject is null when the bundle has no "jData" entry.
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            case 1000:
                target.onDataAllReturn(moduleId, requestNO, functionNO, errorCode, reservId, jData);
                break;
            case 1002:
                target.onDataPush(moduleId, requestNO, functionNO, errorCode, reservId, jData);
                break;
            case 1004:
                // Status messages pass the "status" int in the reservId slot.
                target.onDataCurStatus(moduleId, requestNO, functionNO, errorCode, bundle.getInt("status"), jData);
                break;
            default:
                // Any other what value gets the raw bundle instead of unpacked fields.
                target.onOtherMessage(msg.what, bundle);
                break;
        }
    }
}
