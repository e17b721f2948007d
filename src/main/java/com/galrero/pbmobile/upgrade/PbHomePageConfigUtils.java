/*
 * The shared instance starts an asynchronous GET with a 3-second timeout and, on a non-empty
 * reply, overwrites the config file. Nothing is returned or called back, so readers see the new
 * file only after the reply has arrived.
 */
package com.galrero.pbmobile.upgrade;

import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;

/** Fetches the H5 home page config and keeps it in files (PbH5HomepageConfig.json). */
public class PbHomePageConfigUtils {
    public static final String CONFIG_FILE = "PbH5HomepageConfig.json";
    private static PbHomePageConfigUtils instance;

    public static synchronized PbHomePageConfigUtils getInstance() {
        if (instance == null) {
            instance = new PbHomePageConfigUtils();
        }
        return instance;
    }

    public void requestH5HomepageConfig(final Context context) {
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        client.setTimeout(3000);
        client.get(PbUpgradeSettings.url(context, "H5HomepageUrl", "h5homepage"), new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // An empty reply or a failure keeps the file from the last successful fetch.
                if (content != null && !content.isEmpty()) {
                    new PbFileService(context).saveFileWithPath(CONFIG_FILE, content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                PbLog.d("PbHomePageConfigUtils", "homepage config request failed: " + error);
            }
        });
    }
}
