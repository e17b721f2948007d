/*
 * Sends a push type's ring choice to the cloud alert server as a JSON POST and only logs the
 * outcome. The url is built from the cloud trade url and the JGID held by PbGlobalData. The
 * request is asynchronous, so the call returns before the server answers.
 */
package com.galrero.pbmobile.ytz;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

/** Tells the cloud alert server which ring a push type uses (cloud trade server, push/ring). */
public class PbYTZDataPushManager {
    private static PbYTZDataPushManager instance;

    public static synchronized PbYTZDataPushManager getInstance() {
        if (instance == null) {
            instance = new PbYTZDataPushManager();
        }
        return instance;
    }

    public void sendRingTypeToServer(int owner, int receiver, int pushType, String ring) {
        PbGlobalData globalData = PbGlobalData.getInstance();
        // No slash is added before "android/": a cloud url "U/" with JGID 7 gives
        // "U/android/7/push/ring", so the cloud url must end with a slash for a well-formed path.
        String url = globalData.getCloudTradeUrl() + "android/" + globalData.getJGID() + "/push/ring";
        JSONObject body = new JSONObject();
        // pushType is sent as a string, and a null ring as an empty string, so the body always has
        // both keys.
        body.put("pushType", String.valueOf(pushType));
        body.put("ring", ring == null ? "" : ring);
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        // A three-second timeout keeps a slow server from holding the request for long.
        client.setTimeout(3000);
        client.post(globalData.getContext(), url,
                new StringEntity(body.toJSONString(), ContentType.APPLICATION_JSON), "application/json",
                new PbBinaryHttpResponseHandler(new String[]{".*"}) {
                    @Override
                    public void onSuccess(int status, byte[] data) {
                        // super runs first so the handler's own processing still happens; success
                        // is only logged.
                        super.onSuccess(status, data);
                        PbLog.d("PbYTZDataPushManager", "ring type sent, status " + status);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A failure is only logged, with no retry and nothing reported to the
                        // caller.
                        super.onFailure(error, content);
                        PbLog.d("PbYTZDataPushManager", "ring type not sent: " + error);
                    }
                });
    }
}
