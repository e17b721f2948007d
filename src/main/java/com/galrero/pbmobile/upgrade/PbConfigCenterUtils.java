/*
 * Keeps one config center JSON current. At start, checkConfigInPbresAndFiles compares the shipped
 * copy with the cached one; later, requestConfigCenter fetches a fresh copy, caches it and runs
 * the same comparison. Both network calls, the config request and the native bundle download, end
 * in a done method that sets a static flag and fires its callback once, on success and failure
 * alike, so startup can wait on either. onConfigCenterReady and the clear methods drop pending
 * callbacks, so late replies only set flags.
 */
package com.galrero.pbmobile.upgrade;

import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The config center: a JSON of app settings ("version" plus sections such as privacyPolicy). One
 * copy ships in pbres (PbConfigCenter.json), a newer one may be downloaded and cached in files;
 * the newer version is held by PbGlobalData and written over the pbres copy, which the app reads. Also downloads the native resource bundle (a zip
 * unpacked into files/pbres/native).
 */
public class PbConfigCenterUtils {
    private static final String TAG = "ConfigCenter";
    static final String CACHE_FILE = "PbConfigCenterCache.json";

    /**
     * Set true once the config request ends, whatever its outcome; never reset here.
     */
    public static boolean isWorkDone;
    /**
     * Set true the same way when the native bundle download ends.
     */
    public static boolean isNativeDone;

    private OnConfigCenterCallback mConfigCenterCallback;
    private OnBatNativeCallback mBatNativeCallback;

    public interface OnConfigCenterCallback {
        void onConfigCenterReady();
    }

    public interface OnBatNativeCallback {
        void onBatNativeReady();
    }

    /** The config center shipped in pbres, or null. */
    public static JSONObject readConfigCenterInPbRes() {
        Context context = PbGlobalData.getInstance().getContext();
        // Reads from the pbres config path; parse turns a missing or empty file into null.
        String text = new PbFileService(context).readFileWithPath(
                PbGlobalData.getInstance().getPbresConfPathWithFileName(PbGlobalData.CONFIG_CENTER_FILE));
        return parse(text);
    }

    private static JSONObject readCachedConfigCenter() {
        Context context = PbGlobalData.getInstance().getContext();
        return parse(new PbFileService(context).readFileWithPath(CACHE_FILE));
    }

    private static JSONObject parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        Object obj = JSONValue.parse(text);
        // Text that is not a JSON object, such as an array, also gives null.
        return obj instanceof JSONObject ? (JSONObject) obj : null;
    }

    private static int versionOf(JSONObject json) {
        // A missing copy ranks below any real version, as -1.
        return json == null ? -1 : PbSTD.StringToInt(json.getAsString("version"));
    }

    /** Holds the newer of the two (by "version"; on a tie the second, already held one). */
    public static void compareAndCacheInGlobalData(JSONObject pbresJson, JSONObject currentJson) {
        // Only a strictly higher pbres version wins: pbres 3 against a held 5 keeps 5, and 5
        // against 5 also keeps the held copy.
        JSONObject chosen = versionOf(pbresJson) > versionOf(currentJson) ? pbresJson : currentJson;
        // When both copies are missing, the held config stays as it was.
        if (chosen == null) {
            return;
        }
        PbGlobalData.getInstance().setConfigCenterJson(chosen);
        // A chosen copy that did not come from pbres is written over the pbres file, so the next
        // read of pbres sees it and the two copies agree.
        if (chosen != pbresJson) {
            new PbFileService(PbGlobalData.getInstance().getContext()).saveFileWithPath(
                    PbGlobalData.getInstance().getPbresConfPathWithFileName(PbGlobalData.CONFIG_CENTER_FILE),
                    chosen.toJSONString());
        }
    }

    /** At app start: the shipped copy against the cached download. */
    public static void checkConfigInPbresAndFiles() {
        compareAndCacheInGlobalData(readConfigCenterInPbRes(), readCachedConfigCenter());
    }

    public void requestConfigCenter(final Context context, OnConfigCenterCallback callback) {
        mConfigCenterCallback = callback;
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        // A short timeout keeps startup from waiting long; a timeout ends in onFailure and still
        // marks the work done.
        client.setTimeout(2000);
        client.get(PbUpgradeSettings.url(context, "ConfigCenterUrl", "configcenter"), new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                JSONObject json = parse(content);
                if (json != null) {
                    // The raw reply is cached before the comparison, even when its version is
                    // lower than the shipped one.
                    new PbFileService(context).saveFileWithPath(CACHE_FILE, content);
                    compareAndCacheInGlobalData(readConfigCenterInPbRes(), json);
                }
                configCenterDone();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                PbLog.d(TAG, "config center request failed: " + error);
                configCenterDone();
            }
        });
    }

    private void configCenterDone() {
        isWorkDone = true;
        if (mConfigCenterCallback != null) {
            // The callback is cleared before it is called, so it runs at most once per request.
            OnConfigCenterCallback callback = mConfigCenterCallback;
            mConfigCenterCallback = null;
            callback.onConfigCenterReady();
        }
    }

    public void clearConfigCenterCallback() {
        mConfigCenterCallback = null;
    }

    public void batDownloadNativeData(final Context context, OnBatNativeCallback callback) {
        mBatNativeCallback = callback;
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        // Longer timeout than the config request, because the body is a whole zip.
        client.setTimeout(10000);
        client.get(PbUpgradeSettings.url(context, "NativeDataUrl", "nativedata"),
                new PbBinaryHttpResponseHandler(new String[]{".*"}) {
                    @Override
                    public void onSuccess(int status, byte[] body) {
                        super.onSuccess(status, body);
                        // An empty body unpacks nothing but still counts as done.
                        if (body != null && body.length > 0) {
                            unzipNative(context, body);
                        }
                        nativeDone();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        PbLog.d(TAG, "native data request failed: " + error);
                        nativeDone();
                    }
                });
    }

    private static void unzipNative(Context context, byte[] zip) {
        // Entries go under files/pbres/native, and existing files of the same name are
        // overwritten.
        File dir = new File(context.getFilesDir(), "pbres/native");
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Entries whose canonical path falls outside the native directory are skipped.
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created because a zip may list a file before its directory entry, or
                // without one.
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    int n;
                    // Reads on a ZipInputStream stop at the end of the current entry, so each loop
                    // copies exactly one file.
                    while ((n = in.read(buf)) > 0) {
                        fos.write(buf, 0, n);
                    }
                } finally {
                    fos.close();
                }
            }
        } catch (IOException e) {
            // An IO error ends the unpack; files already written stay in place and nativeDone
            // still runs afterwards.
            PbLog.e(TAG, "native data unzip failed: " + e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void nativeDone() {
        isNativeDone = true;
        if (mBatNativeCallback != null) {
            OnBatNativeCallback callback = mBatNativeCallback;
            mBatNativeCallback = null;
            callback.onBatNativeReady();
        }
    }

    public void clearBatNativeCallback() {
        mBatNativeCallback = null;
    }

    /** Resources are in place: nothing late may call back any more. */
    public void onConfigCenterReady() {
        // Both flags are forced true here, even if the requests are still running.
        isWorkDone = true;
        isNativeDone = true;
        mConfigCenterCallback = null;
        mBatNativeCallback = null;
    }
}
