/*
 * Reads the stored indices of display settings and clamps the price indices into the label arrays,
 * so callers can index those arrays directly.
 */
package com.galrero.pbmobile.utils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * Trade and quote display settings kept in the "MySettingConfig" preferences: the price used by
 * quick buy/sell (futures and stock options) and the side of the deal list where the newest deal
 * shows. The settings pages write the same keys.
 */
public class PbSettingDataManager {
    public static final String PREF_FILE = "MySettingConfig";
    public static final String PREF_KEY_KMKM_PRICE_QH = "pref_key_kmkm_price_qh";
    public static final String PREF_KEY_KMKM_PRICE_GPQQ = "pref_key_kmkm_price_gpqq";
    public static final String PREF_KEY_RIGHT_CJ_DETAIL = "pref_key_right_cj_detail";

    /**
     * Label arrays indexed by the stored price setting; futures have one more choice than stock
     * options.
     */
    public static String[] sKmkmPriceTypesQH = {"对手价", "最新价", "排队价", "超价"};
    public static String[] sKmkmPriceTypesGPQQ = {"对手价", "最新价", "排队价"};

    public static int getQhKmkmPriceIndex() {
        return inBounds(PbPreferenceEngine.getInstance().getInt(PREF_FILE, PREF_KEY_KMKM_PRICE_QH, 0), sKmkmPriceTypesQH);
    }

    public static int getGPQQKmkmPriceIndex() {
        // Example: a stored 3 is valid for futures but out of range here, so stock options read 0.
        return inBounds(PbPreferenceEngine.getInstance().getInt(PREF_FILE, PREF_KEY_KMKM_PRICE_GPQQ, 0), sKmkmPriceTypesGPQQ);
    }

    /** 0: the newest deal at the top of the deal list, otherwise at the bottom. */
    public static int getRightCjDetailIndex() {
        // Not clamped: any stored int is returned as it is.
        return PbPreferenceEngine.getInstance().getInt(PREF_FILE, PREF_KEY_RIGHT_CJ_DETAIL, 0);
    }

    private static int inBounds(int index, String[] values) {
        // Negative or too-large values map to the first choice.
        return index >= 0 && index < values.length ? index : 0;
    }
}
