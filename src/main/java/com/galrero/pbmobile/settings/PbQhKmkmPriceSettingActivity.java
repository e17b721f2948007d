/*
 * Shows a single-choice list of price options, saves the tapped position as an int preference, and
 * closes. The three protected getters supply the choices, the stored index and the preference key,
 * so a subclass can reuse the page for another option set.
 */
package com.galrero.pbmobile.settings;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbSettingDataManager;

/** The price quick buy/sell of futures uses: one of PbSettingDataManager's choices, saved on a tap. */
public class PbQhKmkmPriceSettingActivity extends PbBaseActivity {

    protected String[] getChoices() {
        return PbSettingDataManager.sKmkmPriceTypesQH;
    }

    protected int getSavedIndex() {
        return PbSettingDataManager.getQhKmkmPriceIndex();
    }

    protected String getPrefKey() {
        return PbSettingDataManager.PREF_KEY_KMKM_PRICE_QH;
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "快买快卖价格");
        ListView list = findViewById(R.id.pb_settings_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, getChoices()));
        // Checks the stored index, which is a row position, so it only means something while the
        // choices keep their order.
        list.setItemChecked(getSavedIndex(), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The row position is saved, not the text. Reordering the choices would change what a
            // stored index selects.
            PbPreferenceEngine.getInstance().saveInt(PbSettingDataManager.PREF_FILE, getPrefKey(), position);
            finish();
        });
    }
}
