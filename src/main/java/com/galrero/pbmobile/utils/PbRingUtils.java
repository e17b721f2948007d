/*
 * Lists the alert rings the app can offer and converts between a stored ring choice and its
 * display name. System rings come from a fresh RingtoneManager limited to notification sounds on
 * every call. Bundled rings come from a JSON file in the config folder. Stored choices carry a
 * "local:" or "system:" prefix, which getSavedRingName adds and getShowName and isRingFromLocal
 * read.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Alert rings: system rings (RingtoneManager, notification sounds, in its order) and bundled
 * rings (listed in PbLocalRings.json of the config, {"title":..,"arr":[{"iphoneFileName",
 * "iphoneFileEName"}]}, audio under assets getRingDir()). A stored choice is "local:name" or
 * "system:name".
 */
public class PbRingUtils {
    private static final String LOCAL = "local:";
    private static final String SYSTEM = "system:";
    private static PbRingUtils instance;

    public static synchronized PbRingUtils getInstance() {
        if (instance == null) {
            instance = new PbRingUtils();
        }
        return instance;
    }

    /** MySettingConfig key of the ring of an alert type (1205..1210). */
    public static String getPrefRingSettingType(int settingType) {
        // Example: type 1205 gives the key "alert_ring_1205".
        return "alert_ring_" + settingType;
    }

    public static String getRingDir() {
        // A relative asset path with a trailing slash, so a file name can be appended directly.
        return "rings/";
    }

    /**
     * Always returns an object: a missing file, unparsable text or a root that is not an object
     * yields an empty PackagePbSound rather than null.
     */
    public static PackagePbSound getLocalRingList(Context context) {
        PackagePbSound sound = new PackagePbSound();
        String text = new PbFileService(context).readFileWithPath(
                PbGlobalData.getInstance().getPbresConfPathWithFileName("PbLocalRings.json"));
        Object parsed = text == null ? null : JSONValue.parse(text);
        if (!(parsed instanceof JSONObject)) {
            return sound;
        }
        JSONObject json = (JSONObject) parsed;
        // The title is left unset when the key is absent.
        if (json.getAsString("title") != null) {
            sound.setTitle(json.getAsString("title"));
        }
        Object arr = json.get("arr");
        if (arr instanceof JSONArray) {
            for (Object o : (JSONArray) arr) {
                // Array elements that are not objects are skipped; an object missing either name
                // still adds an entry with that field null.
                if (o instanceof JSONObject) {
                    JSONObject item = (JSONObject) o;
                    sound.getArr().add(new PackagePbSound.Arr(item.getAsString("iphoneFileName"),
                            item.getAsString("iphoneFileEName")));
                }
            }
        }
        return sound;
    }

    public static List<Ringtone> getRingtoneList(Context context) {
        List<Ringtone> list = new ArrayList<Ringtone>();
        // Each call builds its own manager and cursor, so nothing is cached between calls.
        RingtoneManager manager = newManager(context);
        Cursor cursor = manager.getCursor();
        // A null cursor counts as no rings and gives an empty list.
        int count = cursor == null ? 0 : cursor.getCount();
        for (int i = 0; i < count; i++) {
            Ringtone ringtone = manager.getRingtone(i);
            // Rings that cannot be loaded are left out of the list.
            if (ringtone != null) {
                list.add(ringtone);
            }
        }
        return list;
    }

    public static Uri getRingToneUri(Context context, int position) {
        RingtoneManager manager = newManager(context);
        Cursor cursor = manager.getCursor();
        // A negative or out-of-range position, or a missing cursor, gives null instead of
        // throwing.
        return cursor != null && position >= 0 && position < cursor.getCount() ? manager.getRingtoneUri(position) : null;
    }

    private static RingtoneManager newManager(Context context) {
        RingtoneManager manager = new RingtoneManager(context);
        // Limited to the notification type, so positions refer to notification sounds in both the
        // list and the uri lookup.
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        return manager;
    }

    public String getSavedRingName(boolean isLocal, String displayName) {
        // Example: (true, "Bell") gives "local:Bell"; a null name gives only the prefix.
        return (isLocal ? LOCAL : SYSTEM) + (displayName == null ? "" : displayName);
    }

    public boolean isRingFromLocal(String stored) {
        // Accepts null; a choice without a prefix counts as not local.
        return stored != null && stored.startsWith(LOCAL);
    }

    public String getShowName(String stored) {
        if (stored == null) {
            return "";
        }
        if (stored.startsWith(LOCAL)) {
            return stored.substring(LOCAL.length());
        }
        if (stored.startsWith(SYSTEM)) {
            return stored.substring(SYSTEM.length());
        }
        // Unprefixed values come back unchanged, while "system:Chime" gives "Chime".
        return stored;
    }
}
