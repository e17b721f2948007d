package com.galrero.commutils.fileutils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log: d/e/i go to android.util.Log while logcat output is switched on (setLogCat);
 * saveLogToFiles appends a time-stamped line to a dated file under PbMobile/Log on the external storage.
 */
public class PbLog {
    private static final String DEFAULT_TAG = "PbLog";
    private static boolean sLogCat = true;

    public static void setLogCat(boolean on) {
        sLogCat = on;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sLogCat) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (sLogCat) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (sLogCat) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void saveLogToFiles(String msg) throws IOException {
        Date now = new Date();
        File dir = new File(PbFileService.getSDCardDirectory() + "/PbMobile/Log");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
        FileWriter writer = new FileWriter(file, true);
        try {
            writer.write(new SimpleDateFormat("HH:mm:ss", Locale.US).format(now) + " " + msg + "\n");
        } finally {
            writer.close();
        }
    }
}
