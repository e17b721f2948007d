package com.galrero.h5browser.engine.impl.confmanager;

import android.content.Context;

import java.io.File;

/**
 * Where the H5 modules live: relative page urls ("web0/...", "web1/...") are files of the
 * unpacked resource tree, files/pbres/...; http(s) and file urls stay as they are.
 */
public class PbConfManager {
    private static PbConfManager instance;
    private File mWebRoot;

    public static synchronized PbConfManager getInstance() {
        if (instance == null) {
            instance = new PbConfManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            mWebRoot = new File(context.getFilesDir(), "pbres");
        }
    }

    public String getValidUrl(String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
            return url;
        }
        String relative = url.startsWith("/") ? url.substring(1) : url;
        if (mWebRoot == null) {
            return "file:///" + relative;
        }
        return "file://" + mWebRoot.getAbsolutePath() + "/" + relative;
    }
}
