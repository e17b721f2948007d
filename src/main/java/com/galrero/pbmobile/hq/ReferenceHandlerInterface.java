/*
 * Receives a handler's messages already split by type, with the fields unpacked into parameters.
 * Every message is also offered raw to onOriginalMsg before any filtering.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;

import net.minidev.json.JSONObject;

/**
 * Callbacks of a ReferencePbHandler: replies (what 1000), pushes (1002), module status (1004) and
 * all other messages.
 */
public interface ReferenceHandlerInterface {

    void onDataAllReturn(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData);

    void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData);

    void onDataCurStatus(int moduleId, int requestNO, int functionNO, long errorCode, int status, JSONObject jData);

    void onOtherMessage(int what, Bundle bundle);

    /**
     * Does nothing by default. Implementors override it to see every message, including ones that
     * are later filtered out.
     */
    default void onOriginalMsg(Message msg) {
    }
}
