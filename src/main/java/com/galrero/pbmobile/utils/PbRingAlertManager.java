/*
 * Plays the sound and vibration for a trade alert banner and stops them all together. Each
 * addPopWindowAlerts call may add one MediaPlayer to the shared mPlaying list.
 * clearAllPopWindowAlerts stops, releases and empties that list and cancels pending replays, so it
 * must be called to end looping or interval rings. setRing picks the audio source, falling back
 * from a bundled asset to a system ring and then to the default notification sound.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.constants.PbAppConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sounds of the trade push banners (alert types 1205, 1206, 1207), as the alert settings pages keep them in
 * MySettingConfig: the ring sounds only while it is switched on ("alert_ring_on_<type>"), with the ring chosen
 * for the type (a system ring by its title or a bundled ring, else the notification ring), and the phone
 * vibrates while vibration is on ("alert_vib_on_<type>"). In continuous mode ("alert_setting_ring_mode",
 * the default) the ring loops; in interval mode it plays again "alert_setting_ring_interval_value" seconds
 * after each play ends. Clearing stops every sound and vibration.
 */
public class PbRingAlertManager {
    private static final String CONFIG = "MySettingConfig";
    private static final long VIBRATE_MS = 1000;
    private static PbRingAlertManager instance;
    /**
     * Players started and not yet cleared. replay checks membership here, so a player that has
     * been cleared and released is never restarted.
     */
    private final ArrayList<MediaPlayer> mPlaying = new ArrayList<MediaPlayer>();
    /**
     * Main-looper handler that schedules interval replays. Removing all its callbacks on clear
     * cancels every pending replay.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The last vibrator obtained, kept so clear can cancel it; it stays null until vibration is on
     * for some alert.
     */
    private Vibrator mVibrator;

    public static synchronized PbRingAlertManager getInstance() {
        if (instance == null) {
            instance = new PbRingAlertManager();
        }
        return instance;
    }

    /**
     * Synchronized with clear and replay so mPlaying is never changed while it is being walked.
     * Vibration is checked before the ring switch, so it runs even when the ring is off.
     */
    public synchronized void addPopWindowAlerts(Activity activity, int alertType) {
        if (activity == null) {
            return;
        }
        PbPreferenceEngine prefs = PbPreferenceEngine.getInstance();
        if (prefs.getBoolean(CONFIG, "alert_vib_on_" + alertType, false)) {
            mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator != null) {
                // A single pulse of VIBRATE_MS, not repeated with the ring.
                mVibrator.vibrate(VIBRATE_MS);
            }
        }
        if (!prefs.getBoolean(CONFIG, "alert_ring_on_" + alertType, false)) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        try {
            if (!setRing(activity, player, alertType)) {
                // With no usable source, the unused player is released so it does not keep native
                // resources.
                player.release();
                return;
            }
            boolean continuous = prefs.getBoolean(CONFIG, "alert_setting_ring_mode", true);
            player.setLooping(continuous);
            if (!continuous) {
                // The setting is stored in seconds and converted to milliseconds: a value of 5
                // gives 5000 ms between the end of one play and the next start.
                final long interval = prefs.getInt(CONFIG, "alert_setting_ring_interval_value", PbAppConstants.DEFAULT_ALERT_INTERVAL) * 1000L;
                // The completion callback only schedules the replay; replay checks the list again
                // on the main thread, so a clear in between wins.
                player.setOnCompletionListener(mp -> mHandler.postDelayed(() -> replay(mp), interval));
            }
            // A synchronous prepare is used because the source is a local asset or a content uri;
            // start follows at once.
            player.prepare();
            player.start();
            // A player is added only after a successful start, so a failing one is released by the
            // catch and never tracked.
            mPlaying.add(player);
        } catch (IOException | RuntimeException e) {
            // Any failure in setting the source, preparing or starting releases the player and
            // leaves the alert silent; a vibration already started keeps going.
            player.release();
        }
    }

    /** Gives the player the ring chosen for the alert type in the ring settings, else the notification ring. */
    private boolean setRing(Activity activity, MediaPlayer player, int alertType) throws IOException {
        // The empty default means no ring choice is stored; the system ring search below is then
        // skipped and the notification default is used.
        String stored = PbPreferenceEngine.getInstance().getString(CONFIG, PbRingUtils.getPrefRingSettingType(alertType), "");
        String name = PbRingUtils.getInstance().getShowName(stored);
        if (PbRingUtils.getInstance().isRingFromLocal(stored)) {
            // Bundled rings are matched by display name, and the asset opened is the one named by
            // the entry's other file field under getRingDir.
            for (PackagePbSound.Arr ring : PbRingUtils.getLocalRingList(activity).getArr()) {
                if (name.equals(ring.getIphoneFileName())) {
                    AssetFileDescriptor fd = activity.getAssets().openFd(PbRingUtils.getRingDir() + ring.getIphoneFileEName());
                    // Bundled rings play on the music stream, while system rings further down play
                    // on the alarm stream.
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    return true;
                }
            }
        }
        Uri uri = null;
        // When nothing is stored, the system ring list is not loaded, which avoids a cursor query.
        List<Ringtone> rings = stored.isEmpty() ? new ArrayList<Ringtone>() : PbRingUtils.getRingtoneList(activity);
        // The loop stops at the first ring whose title equals the stored name.
        for (int i = 0; i < rings.size() && uri == null; i++) {
            if (name.equals(rings.get(i).getTitle(activity))) {
                uri = PbRingUtils.getRingToneUri(activity, i);
            }
        }
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        // The default uri can be null when the device has no notification sound; returning false
        // lets the caller release the player.
        if (uri == null) {
            return false;
        }
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        player.setDataSource(activity, uri);
        return true;
    }

    /**
     * Runs on the main thread after the interval. A player missing from mPlaying was released by
     * clear and must not be started.
     */
    private synchronized void replay(MediaPlayer player) {
        if (mPlaying.contains(player)) {
            player.start();
        }
    }

    public synchronized void clearAllPopWindowAlerts() {
        // Pending replays are cancelled first so that none fires for a player released below.
        mHandler.removeCallbacksAndMessages(null);
        for (MediaPlayer player : mPlaying) {
            // stop is called only while a player is playing; one waiting between intervals only
            // needs release.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        mPlaying.clear();
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }
}
