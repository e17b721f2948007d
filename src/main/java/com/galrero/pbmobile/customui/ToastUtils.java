/*
 * Shows a short toast from any thread. It takes the shared global context and does nothing when
 * there is none, then shows the toast at once on the main thread or posts it there through a
 * main-looper handler.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * Short toast on the main thread with the application context.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(final String msg) {
        final Context context = PbGlobalData.getInstance().getContext();
        if (context == null) {
            return;
        }
        Runnable r = () -> Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        // Already on the main thread, so show the toast now instead of waiting for a posted
        // message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
