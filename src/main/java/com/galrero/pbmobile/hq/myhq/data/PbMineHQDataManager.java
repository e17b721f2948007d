/*
 * Holds the head titles of the "my quotes" page in a process-wide singleton and mirrors them to
 * the app preferences as one string joined with '|'. setContextAndData must run before
 * getHeadItems returns the saved titles. saveHeadItems updates memory and preferences together.
 */
package com.galrero.pbmobile.hq.myhq.data;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Data of the "my quotes" page: the quote sections (titles) the user chose to show in its head,
 * kept in the app preferences.
 */
public class PbMineHQDataManager {

    private static final String KEY_HEAD_ITEMS = "PbMineHQHeadItems";
    private static PbMineHQDataManager sInstance;

    private Context mContext;
    private final ArrayList<String> mHeadItems = new ArrayList<>();

    /**
     * The instance is created lazily, and the method is synchronized so only one instance is ever
     * made.
     */
    public static synchronized PbMineHQDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbMineHQDataManager();
        }
        return sInstance;
    }

    /**
     * Keeps the application context and loads the saved head sections.
     */
    public void setContextAndData(Context context) {
        // The application context is kept, so the singleton does not hold on to a short-lived
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mHeadItems.clear();
        String saved = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), KEY_HEAD_ITEMS, "");
        if (!TextUtils.isEmpty(saved)) {
            // Titles are split on '|', so 'A|B' gives [A, B]; titles must therefore not contain
            // '|'. An empty saved string loads as no titles.
            mHeadItems.addAll(Arrays.asList(saved.split("\\|")));
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it alter the items without
     * saving them.
     */
    public ArrayList<String> getHeadItems() {
        return mHeadItems;
    }

    public void saveHeadItems(ArrayList<String> items) {
        mHeadItems.clear();
        mHeadItems.addAll(items);
        // An empty list is saved as an empty string, which loads back as no titles.
        PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), KEY_HEAD_ITEMS,
                TextUtils.join("|", items));
    }
}
