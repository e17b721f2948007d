/*
 * Static settings for the multi-column page: a stored column count and a fixed set of chart view
 * types. Lookups turn a view type into bar minutes, K-line cycle and history frequency.
 */
package com.galrero.pbmobile.selfstock.multicolumn;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * Settings of the multi-column self-stock page: the column count (saved) and the chart kinds of
 * its five tabs, as detail view types: 2 trend, 3 day K, 6 one-minute, 8 five-minute, 9
 * fifteen-minute K.
 */
public class PbMultiColumnSettings {

    private static final String PREF_NAME = "MySettingConfig";
    private static final String KEY_COLUMNS = "PREF_KEY_MULTI_COLUMN_COUNT";
    private static final int[] VIEW_TYPES = {2, 3, 6, 8, 9};

    public static int getDefaultColumns() {
        // A stored 1 gives one column; anything else, including an unset value or 3, gives 2.
        int columns = PbPreferenceEngine.getInstance().getInt(PREF_NAME, KEY_COLUMNS, 2);
        return columns == 1 ? 1 : 2;
    }

    public static void saveColumns(int columns) {
        // The value is stored as given; getDefaultColumns narrows it when read.
        PbPreferenceEngine.getInstance().saveInt(PREF_NAME, KEY_COLUMNS, columns);
    }

    public static int[] getColumns() {
        // A copy is returned, so callers may change their array without altering VIEW_TYPES.
        return VIEW_TYPES.clone();
    }

    public static boolean isTrendView(int viewType) {
        return viewType == 2;
    }

    public static boolean isKLineView(int viewType) {
        return viewType == 3 || viewType == 6 || viewType == 8 || viewType == 9;
    }

    /**
     * Minutes per bar of a minute K-line view type (0 for day K).
     */
    public static int getMinutes(int viewType) {
        switch (viewType) {
            case 6:
                return 1;
            case 8:
                return 5;
            case 9:
                return 15;
            default:
                return 0;
        }
    }

    /**
     * K-line frame cycle of a view type (1 day, 7 one-minute, 4 five-minute, 6 fifteen-minute).
     */
    public static int getCycle(int viewType) {
        switch (viewType) {
            case 6:
                return 7;
            case 8:
                return 4;
            case 9:
                return 6;
            default:
                return 1;
        }
    }

    /**
     * History frequency of the quote server (0 day, 1 one-minute, 2 five-minute).
     */
    public static int getFrequency(int viewType) {
        // The fifteen-minute view asks for five-minute history (2), which SelfStockDataManager
        // then folds into 15-minute bars.
        switch (viewType) {
            case 6:
                return 1;
            case 8:
            case 9:
                return 2;
            default:
                return 0;
        }
    }
}
