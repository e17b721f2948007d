/*
 * Shows a single checkbox row that starts from the stored flag; every click writes the row's
 * checked state back through PbContractDetailUtil.
 */
package com.galrero.pbmobile.settings;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;

import java.util.Collections;

/**
 * Band high/low price setting page (opened from the quote menus): one checked row turns the band
 * high and low price labels of the K-line on or off (PbContractDetailUtil.isBandHighLowPriceOpen).
 */
public class PbBandHighLowPriceSettingActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "波段高低价设置");
        final ListView list = (ListView) findViewById(R.id.pb_settings_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                Collections.singletonList("显示波段高低价")));
        list.setItemChecked(0, PbContractDetailUtil.isBandHighLowPriceOpen());
        // In multiple-choice mode the ListView toggles the row before calling this listener, so
        // isItemChecked(0) already holds the new value.
        list.setOnItemClickListener((parent, view, position, id) ->
                PbContractDetailUtil.setBandHighLowPriceOpen(list.isItemChecked(0)));
    }
}
