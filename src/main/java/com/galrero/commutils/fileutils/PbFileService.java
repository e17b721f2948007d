package com.galrero.commutils.fileutils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Text files of the app. Instance paths are relative to the app's files dir unless absolute.
 */
public class PbFileService {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final Context mContext;

    public PbFileService(Context context) {
        mContext = context;
    }

    private File resolve(String path) {
        File file = new File(path);
        if (file.isAbsolute()) {
            return file;
        }
        return new File(mContext.getFilesDir(), path);
    }

    /** The file's text, or null when it is missing or unreadable. */
    public String readFileWithPath(String path) {
        if (path == null) {
            return null;
        }
        File file = resolve(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), UTF8);
        } catch (IOException e) {
            PbLog.e("PbFileService", "read " + file + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    public void saveFileWithPath(String path, String content) {
        File file = resolve(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            saveDataToFile(file, content);
        } catch (IOException e) {
            PbLog.e("PbFileService", "save " + file + ": " + e);
        }
    }

    public static String getSDCardDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void makeDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /** Writes content to file (replacing it) as UTF-8. */
    public static void saveDataToFile(File file, String content) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes(UTF8));
        } finally {
            close(out);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                PbLog.e("PbFileService", "close: " + e);
            }
        }
    }
}
