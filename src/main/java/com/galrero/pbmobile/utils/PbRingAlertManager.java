package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import java.util.ArrayList;

/**
 * Sounds of the trade push banners (alert types 1205, 1206, 1207): each alert plays the system
 * ring chosen for its type in the ring settings, else the notification ring; clearing stops every
 * sound still playing.
 */
public class PbRingAlertManager {
    private static PbRingAlertManager instance;
    private final ArrayList<Ringtone> mPlaying = new ArrayList<Ringtone>();

    public static synchronized PbRingAlertManager getInstance() {
        if (instance == null) {
            instance = new PbRingAlertManager();
        }
        return instance;
    }

    public synchronized void addPopWindowAlerts(Activity activity, int alertType) {
        if (activity == null) {
            return;
        }
        Ringtone ringtone = chosenRing(activity, alertType);
        if (ringtone == null) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ringtone = uri == null ? null : RingtoneManager.getRingtone(activity.getApplicationContext(), uri);
        }
        if (ringtone == null) {
            return;
        }
        mPlaying.add(ringtone);
        ringtone.play();
    }

    /** The system ring chosen for the alert type in the ring settings, or null. */
    private Ringtone chosenRing(Activity activity, int alertType) {
        String stored = PbPreferenceEngine.getInstance().getString("MySettingConfig",
                PbRingUtils.getPrefRingSettingType(alertType), "");
        if (stored == null || stored.isEmpty() || PbRingUtils.getInstance().isRingFromLocal(stored)) {
            return null;
        }
        String name = PbRingUtils.getInstance().getShowName(stored);
        for (Ringtone ringtone : PbRingUtils.getRingtoneList(activity)) {
            if (name.equals(ringtone.getTitle(activity))) {
                return ringtone;
            }
        }
        return null;
    }

    public synchronized void clearAllPopWindowAlerts() {
        for (Ringtone ringtone : mPlaying) {
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
        }
        mPlaying.clear();
    }
}
