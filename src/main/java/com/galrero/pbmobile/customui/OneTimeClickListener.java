package com.galrero.pbmobile.customui;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a tap on to the wrapped listener, swallowing taps that follow within a second.
 */
public class OneTimeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 1000;
    private final View.OnClickListener listener;
    private long lastClick;

    public OneTimeClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) {
            return;
        }
        lastClick = now;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
