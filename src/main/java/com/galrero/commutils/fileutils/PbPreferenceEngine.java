package com.galrero.commutils.fileutils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the app: one SharedPreferences file per name given (e.g. "MySettingConfig").
 * init(Application) must run first.
 */
public class PbPreferenceEngine {
    private static PbPreferenceEngine sInstance;
    private Context mContext;

    public static synchronized PbPreferenceEngine getInstance() {
        if (sInstance == null) {
            sInstance = new PbPreferenceEngine();
        }
        return sInstance;
    }

    public void init(Application app) {
        mContext = app.getApplicationContext();
    }

    private SharedPreferences prefs(String file) {
        return mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String file, String key, boolean def) {
        return prefs(file).getBoolean(key, def);
    }

    public int getInt(String file, String key, int def) {
        return prefs(file).getInt(key, def);
    }

    public String getString(String file, String key, String def) {
        return prefs(file).getString(key, def);
    }

    public void saveBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public void saveInt(String file, String key, int value) {
        prefs(file).edit().putInt(key, value).apply();
    }

    public void saveString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }
}
