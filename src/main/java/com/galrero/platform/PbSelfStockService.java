/*
 * Keeps one JSON text in a single file and answers each request later, off the caller's thread.
 * load and save take the next request number under the object's lock, queue their work on one
 * worker thread and return that number at once. The worker then reports through DataAllReturn with
 * the same number. The single worker runs tasks in the order they were queued, so a load queued
 * after a save reads what that save wrote.
 */
package com.galrero.platform;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The self-stock module ("PbModuleSelfStock", module 90005): keeps the self-stock list (JSON text) in a
 * local file and answers each load or save with the stored list through the module callback.
 */
public class PbSelfStockService {
    public static final int MODULE_ID = 90005;

    private final PbModuleCallbackInterface mCallback;
    private final File mFile;
    /**
     * One worker runs all file access in submission order, and as a daemon thread it does not keep
     * the process alive on its own.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PbSelfStockService");
        t.setDaemon(true);
        return t;
    });
    /**
     * Request numbers start at 1 and rise by one per call, and they are read and changed only
     * inside the synchronized load and save.
     */
    private int mNextReqNo = 1;

    public PbSelfStockService(PbModuleCallbackInterface callback, File file) {
        mCallback = callback;
        mFile = file;
    }

    /** Reads the list; answered with the stored JSON ({"data":[]} when there is none yet). */
    public synchronized int load(final int owner, final int recv) {
        // The number is taken under the object lock, so concurrent callers get distinct numbers,
        // and it is returned before the read runs so the caller can match it to the later answer.
        final int reqNo = mNextReqNo++;
        mExecutor.execute(() -> answer(owner, recv, reqNo, read()));
        return reqNo;
    }

    /** Stores the list JSON; answered with {"size":bytes stored} (error -1 when the file can't be written). */
    public synchronized int save(final int owner, final int recv, final String json) {
        final int reqNo = mNextReqNo++;
        mExecutor.execute(() -> {
            long err = 0;
            // The text is encoded once before the write, so the reported size counts UTF-8 bytes
            // rather than characters.
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            try (OutputStream os = new FileOutputStream(mFile)) {
                os.write(bytes);
            } catch (Exception e) {
                // Any failure in opening or writing the file sets err to -1, and the answer then
                // reports size 0.
                err = -1;
            }
            // The answer is sent whether or not the write worked; for example, saving {"data":[]}
            // successfully answers {"size":11}.
            mCallback.DataAllReturn(MODULE_ID, 0, owner, recv, reqNo, 2, err, 1,
                    "{\"size\":" + (err < 0 ? 0 : bytes.length) + "}");
        });
        return reqNo;
    }

    private void answer(int owner, int recv, int reqNo, String json) {
        mCallback.DataAllReturn(MODULE_ID, 0, owner, recv, reqNo, 1, 0, 1, json);
    }

    private String read() {
        if (!mFile.exists()) {
            // With no file yet, load answers an empty list, so a first load never reports an
            // error.
            return "{\"data\":[]}";
        }
        try (InputStream in = new FileInputStream(mFile)) {
            // The file length sizes the buffer, and the loop keeps reading because one read may
            // return fewer bytes; if the file gets shorter meanwhile, read returns -1 and only the
            // n bytes read are decoded.
            byte[] bytes = new byte[(int) mFile.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(bytes, 0, n, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A read error is answered the same way as a missing file, so load never reports an
            // error code.
            return "{\"data\":[]}";
        }
    }
}
