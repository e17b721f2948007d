/*
 * Checks the alert settings against a fake device. A content provider lists two notification
 * sounds, every MediaPlayer the app creates is recorded, and the alarm volume is raised. The test
 * sets ring mode, vibration and a ring through the settings pages and reads the saved preferences
 * back. It then raises alerts through PbRingAlertManager and checks, on the recorded players and
 * the vibrator, which ring plays, whether it loops or repeats after the interval, and whether it
 * vibrates. The order matters: each alert step relies on the settings left by the steps before it.
 */
package com.galrero.pbmobile.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.utils.PbRingAlertManager;
import com.galrero.pbmobile.utils.PbRingUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import static com.galrero.pbmobile.settings.PbSettingsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E1: alert settings from the quote page's settings drawer: ring mode, vibration and ring selection (804001),
 * and an alert sounding as they say.
 */
@RunWith(RobolectricTestRunner.class)
public class PbAlertRingTest {
    /**
     * Ring titles; the provider gives them ids 1 and 2 in this order, so RINGS[i] has _ID i + 1.
     */
    private static final String[] RINGS = {"Argon", "Beryllium"};

    /** The device's notification sounds, as the media provider lists them. */
    public static class Rings extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Serves the requested columns, or _ID and TITLE when no projection is given, for every
         * ring or only for the id in the URI's last segment.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] cols = projection != null ? projection : new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
            MatrixCursor c = new MatrixCursor(cols);
            // A numeric last segment selects a single ring: a URI ending in 2 returns only
            // Beryllium, with _ID 2; any other ending means no filter (-1).
            long only = uri.getLastPathSegment().matches("\\d+") ? Long.parseLong(uri.getLastPathSegment()) : -1;
            // Only URIs whose path contains "internal" get rows, so every other volume is listed
            // as empty.
            for (int i = 0; i < RINGS.length && uri.getPath().contains("internal"); i++) {
                if (only >= 0 && only != i + 1) {
                    continue;
                }
                Object[] row = new Object[cols.length];
                for (int k = 0; k < cols.length; k++) {
                    // _ID gets the id as a long, a quoted column name gets that name without its
                    // quotes, and any other column gets the ring's title.
                    row[k] = cols[k].equals(MediaStore.Audio.Media._ID) ? (Object) (long) (i + 1)
                            : cols[k].startsWith("\"") ? cols[k].replace("\"", "") : RINGS[i];
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Reads a string from the MySettingConfig preferences, with "" when the key is unset.
     */
    private static String pref(String key) {
        return PbPreferenceEngine.getInstance().getString("MySettingConfig", key, "");
    }

    /** The players among those made that are playing (the device's ring list makes players of its own). */
    private static List<MediaPlayer> sounding(List<MediaPlayer> players) {
        List<MediaPlayer> out = new ArrayList<>();
        for (MediaPlayer p : players) {
            // A player counts as sounding only while its shadow is in the STARTED state; prepared,
            // paused or completed players are left out.
            if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) {
                out.add(p);
            }
        }
        return out;
    }

    @Test
    public void setsRingModeVibrationAndRing() {
        // the device: two notification sounds, the alarm volume up, its player able to play them
        Robolectric.setupContentProvider(Rings.class, MediaStore.AUTHORITY);
        ((AudioManager) PbAppDriver.app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // Every data source reports a 1000 ms duration with no preparation delay, so a ring
        // finishes after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every player as it is created, so the alert steps can look for the ones that are
        // playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the alert settings row of the quote page's settings drawer
        PbFirstMainActivity main = startToMain();
        click(main.findViewById(R.id.pb_menu_alert_setting));
        PbAlertSettingActivity alerts = PbAppDriver.follow(PbAlertSettingActivity.class, WAIT);

        // ring mode: "interval" enables the interval bar and is kept
        PbAlertRingModeSettingActivity mode = openFromList(alerts, "提醒方式", PbAlertRingModeSettingActivity.class);
        SeekBar bar = mode.findViewById(R.id.seekbar_time);
        // The interval bar is disabled until interval mode is chosen.
        assertFalse(bar.isEnabled());
        click(mode.findViewById(R.id.rb_interval_alert));
        assertTrue(bar.isEnabled());
        // Choosing interval mode saves false under alert_setting_ring_mode; the default true is
        // what the key reads when unset.
        assertFalse(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_ring_mode", true));

        // price alerts: vibration on, the ring still off
        PbAlertRingVibSettingActivity vib = openFromList(alerts, "预警提醒", PbAlertRingVibSettingActivity.class);
        // The ring starts off for this alert type, and the page shows the ring-off label.
        assertTrue(texts(vib).contains(vib.getString(R.string.IDS_Alert_ring_off)));
        click(vib.findViewById(R.id.pb_alert_vib_setting));
        assertTrue(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_vib_on_1208", false));

        // ring selection: on takes the first system ring; a tap plays and keeps another
        click(vib.findViewById(R.id.alert_ring_vib_rl));
        PbAlertRingSelectionActivity rings = PbAppDriver.follow(PbAlertRingSelectionActivity.class, WAIT);
        // Waits until the system ring list has loaded from the provider and shows the second ring.
        assertTrue(texts(rings).toString(), PbAppDriver.pump(() -> findText(rings.findViewById(R.id.alert_system_ring_recycleview), RINGS[1]) != null, WAIT));
        click(rings.findViewById(R.id.pb_alert_ring_toggle));
        // The preference key of the saved ring for alert type 1208; the following assertions read
        // it through pref.
        String key = PbRingUtils.getPrefRingSettingType(1208);
        // Switching the ring on saves the first system ring.
        assertEquals(RINGS[0], PbRingUtils.getInstance().getShowName(pref(key)));
        // a bundled ring plays from the app's assets and is kept
        clickRow(rings.findViewById(R.id.alert_local_ring_recycleview), "低音");
        assertEquals(PbRingUtils.getInstance().getSavedRingName(true, "低音"), pref(key));
        // Either state is accepted, because a 1000 ms sound may already have finished playing.
        assertTrue(EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(shadowOf(rings.mediaPlayer).getState()));
        clickRow(rings.findViewById(R.id.alert_system_ring_recycleview), RINGS[1]);
        assertEquals(RINGS[1], PbRingUtils.getInstance().getShowName(pref(key)));
        // The player's data source must match the one built from PbRingUtils.getRingToneUri for
        // the app's argument 1; the message reports the player's state if it does not.
        assertEquals("state " + shadowOf(rings.mediaPlayer).getState(), DataSource.toDataSource(rings, PbRingUtils.getRingToneUri(rings, 1)),
                shadowOf(rings.mediaPlayer).getDataSource());

        click(rings.findViewById(R.id.img_public_head_left_back));
        // Delivers the finished selection page's result to the vibration page, which then shows
        // the chosen ring's name.
        returnResult(rings, vib);
        assertTrue(texts(vib).contains(RINGS[1]));

        // reopened with the ring on: the kept ring is marked and the lists take taps (the row swallows a second tap
        // within a second of the first)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(vib.findViewById(R.id.alert_ring_vib_rl));
        PbAlertRingSelectionActivity again = PbAppDriver.follow(PbAlertRingSelectionActivity.class, WAIT);
        View sys = again.findViewById(R.id.alert_system_ring_recycleview);
        // Theme colour c_1_1 marks the saved ring; the wait checks that the second ring's text
        // shows it.
        int marked = PbThemeManager.getInstance().getColorById("c_1_1");
        assertTrue(PbAppDriver.pump(() -> findText(sys, RINGS[1]) != null && ((TextView) findText(sys, RINGS[1])).getCurrentTextColor() == marked, WAIT));
        clickRow(sys, RINGS[0]);
        assertEquals(RINGS[0], PbRingUtils.getInstance().getShowName(pref(key)));
        // Choosing the first ring and then the second leaves the second saved for the alert steps
        // below.
        clickRow(sys, RINGS[1]);
        click(again.findViewById(R.id.img_public_head_left_back));
        returnResult(again, vib);

        // an alert of the type: the chosen ring, again 30 s (the interval) after it ends, and the vibration
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // Clears the recorded players, so only players created by this alert are counted.
        players.clear();
        PbRingAlertManager.getInstance().addPopWindowAlerts(main, 1208);
        // Exactly one player is sounding, and it plays the saved ring without looping while the
        // vibrator runs.
        assertEquals(1, sounding(players).size());
        MediaPlayer ring = sounding(players).get(0);
        assertEquals(DataSource.toDataSource(main, PbRingUtils.getRingToneUri(main, 1)), shadowOf(ring).getDataSource());
        assertTrue(ring.isPlaying());
        assertFalse(ring.isLooping());
        assertTrue(shadowOf(vibrator).isVibrating());
        // 1100 ms of looper time passes the 1000 ms duration, so the ring has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(ring.isPlaying());
        // Another 30 s of looper time and the ring plays again, repeating after the interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(ring.isPlaying());
        PbRingAlertManager.getInstance().clearAllPopWindowAlerts();
        // Clearing the alerts leaves the player out of the STARTED state.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ring).getState());

        // continuous mode loops; another alert type keeps its own (default: silent) settings
        click(mode.findViewById(R.id.rb_continuous_alert));
        players.clear();
        PbRingAlertManager.getInstance().addPopWindowAlerts(main, 1208);
        // In continuous mode the sounding player loops.
        assertTrue(sounding(players).get(0).isLooping());
        PbRingAlertManager.getInstance().clearAllPopWindowAlerts();
        assertFalse(shadowOf(vibrator).isVibrating());
        players.clear();
        // Alert type 1205 has no settings of its own yet, so its alert neither sounds nor
        // vibrates.
        PbRingAlertManager.getInstance().addPopWindowAlerts(main, 1205);
        assertTrue(sounding(players).isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());

        // the ring switched off keeps its name but no longer sounds; vibration switched off is still
        click(rings.findViewById(R.id.pb_alert_ring_toggle));
        click(vib.findViewById(R.id.pb_alert_vib_setting));
        assertEquals(RINGS[1], PbRingUtils.getInstance().getShowName(pref(key)));
        players.clear();
        PbRingAlertManager.getInstance().addPopWindowAlerts(main, 1208);
        // With both off, the alert creates no sounding player and does not vibrate.
        assertTrue(sounding(players).isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
