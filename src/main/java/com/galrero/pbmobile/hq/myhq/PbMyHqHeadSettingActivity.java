/*
 * Lists every title of PbHQBaseFragment.sHQitems with a check box, pre-checked from the saved head
 * items. There is no save button: every tap rebuilds the checked set from the ListView's check
 * states and replaces what PbMineHQDataManager holds and stores.
 */
package com.galrero.pbmobile.hq.myhq;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;

import java.util.ArrayList;

/**
 * Head setting of "my quotes": the quote sections as a check list; the checked ones are saved at
 * once through PbMineHQDataManager.
 */
public class PbMyHqHeadSettingActivity extends PbBaseActivity {

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
        setTitle("我的行情设置");
        // Works on a copy of the titles, so the indices stay fixed while the page is open.
        final ArrayList<String> sections = new ArrayList<>(PbHQBaseFragment.sHQitems);
        final ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, sections));
        ArrayList<String> chosen = PbMineHQDataManager.getInstance().getHeadItems();
        for (int i = 0; i < sections.size(); i++) {
            // Titles are matched by text. Saved titles that are no longer in sHQitems are not
            // shown and are dropped by the next save.
            listView.setItemChecked(i, chosen.contains(sections.get(i)));
        }
        // In multiple-choice mode the ListView toggles the check before calling this listener, so
        // isItemChecked already shows the new state.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> checked = new ArrayList<>();
            for (int i = 0; i < sections.size(); i++) {
                if (listView.isItemChecked(i)) {
                    checked.add(sections.get(i));
                }
            }
            // The titles are saved in the order of sections, not in the order they were tapped.
            PbMineHQDataManager.getInstance().saveHeadItems(checked);
        });
        setContentView(listView);
    }
}
