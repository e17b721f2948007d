/*
 * Supplies the stock-option price choices, saved index and preference key through the three hooks
 * of PbQhKmkmPriceSettingActivity, replacing that page's own.
 */
package com.galrero.pbmobile.settings;

import com.galrero.pbmobile.utils.PbSettingDataManager;

/** The price quick buy/sell of stock options uses. */
public class PbGPQQKmkmPriceSettingActivity extends PbQhKmkmPriceSettingActivity {

    @Override
    protected String[] getChoices() {
        return PbSettingDataManager.sKmkmPriceTypesGPQQ;
    }

    @Override
    protected int getSavedIndex() {
        return PbSettingDataManager.getGPQQKmkmPriceIndex();
    }

    @Override
    protected String getPrefKey() {
        return PbSettingDataManager.PREF_KEY_KMKM_PRICE_GPQQ;
    }
}
