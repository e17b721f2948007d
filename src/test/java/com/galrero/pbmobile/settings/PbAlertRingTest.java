package com.galrero.pbmobile.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.SeekBar;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbAppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.utils.PbRingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.galrero.pbmobile.settings.PbSettingsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E1: alert settings from the quote page's settings drawer: ring mode, vibration and ring selection (804001). */
@RunWith(RobolectricTestRunner.class)
public class PbAlertRingTest {
    private static final String[] RINGS = {"Argon", "Beryllium"};

    /** The device's notification sounds, as the media provider lists them. */
    public static class Rings extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] cols = projection != null ? projection : new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
            MatrixCursor c = new MatrixCursor(cols);
            long only = uri.getLastPathSegment().matches("\\d+") ? Long.parseLong(uri.getLastPathSegment()) : -1;
            for (int i = 0; i < RINGS.length && uri.getPath().contains("internal"); i++) {
                if (only >= 0 && only != i + 1) {
                    continue;
                }
                Object[] row = new Object[cols.length];
                for (int k = 0; k < cols.length; k++) {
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

    private static String pref(String key) {
        return PbPreferenceEngine.getInstance().getString("MySettingConfig", key, "");
    }

    @Test
    public void setsRingModeVibrationAndRing() {
        // the device: two notification sounds, the alarm volume up, its player able to play them
        Robolectric.setupContentProvider(Rings.class, MediaStore.AUTHORITY);
        ((AudioManager) PbAppDriver.app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the alert settings row of the quote page's settings drawer
        PbFirstMainActivity main = startToMain();
        click(main.findViewById(R.id.pb_menu_alert_setting));
        PbAlertSettingActivity alerts = PbAppDriver.follow(PbAlertSettingActivity.class, WAIT);

        // ring mode: "interval" enables the interval bar and is kept
        PbAlertRingModeSettingActivity mode = openFromList(alerts, "提醒方式", PbAlertRingModeSettingActivity.class);
        SeekBar bar = mode.findViewById(R.id.seekbar_time);
        assertFalse(bar.isEnabled());
        click(mode.findViewById(R.id.rb_interval_alert));
        assertTrue(bar.isEnabled());
        assertFalse(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_setting_ring_mode", true));

        // price alerts: vibration on, the ring still off
        PbAlertRingVibSettingActivity vib = openFromList(alerts, "预警提醒", PbAlertRingVibSettingActivity.class);
        assertTrue(texts(vib).contains(vib.getString(R.string.IDS_Alert_ring_off)));
        click(vib.findViewById(R.id.pb_alert_vib_setting));
        assertTrue(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "alert_vib_on_1208", false));

        // ring selection: on takes the first system ring; a tap plays and keeps another
        click(vib.findViewById(R.id.alert_ring_vib_rl));
        PbAlertRingSelectionActivity rings = PbAppDriver.follow(PbAlertRingSelectionActivity.class, WAIT);
        assertTrue(texts(rings).toString(), PbAppDriver.pump(() -> findText(rings.findViewById(R.id.alert_system_ring_recycleview), RINGS[1]) != null, WAIT));
        click(rings.findViewById(R.id.pb_alert_ring_toggle));
        String key = PbRingUtils.getPrefRingSettingType(1208);
        assertEquals(RINGS[0], PbRingUtils.getInstance().getShowName(pref(key)));
        clickRow(rings.findViewById(R.id.alert_system_ring_recycleview), RINGS[1]);
        assertEquals(RINGS[1], PbRingUtils.getInstance().getShowName(pref(key)));
        assertEquals("state " + shadowOf(rings.mediaPlayer).getState(), DataSource.toDataSource(rings, PbRingUtils.getRingToneUri(rings, 1)),
                shadowOf(rings.mediaPlayer).getDataSource());

        click(rings.findViewById(R.id.img_public_head_left_back));
        returnResult(rings, vib);
        assertTrue(texts(vib).contains(RINGS[1]));
    }
}
