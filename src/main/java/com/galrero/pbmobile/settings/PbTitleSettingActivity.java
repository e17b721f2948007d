/*
 * Edits which quote list columns are shown, using a multi-choice list of all column choices. Rows
 * start checked when their column matches one in the currently shown set. Every tap rebuilds the
 * id list from the checked rows and saves it, and refuses to leave no column checked.
 */
package com.galrero.pbmobile.settings;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * Quote list title setting page (opened from the quote menus): the option board's columns as a check
 * list; each tap keeps the checked ones (PbGlobalData.saveQQTitleSetting_DZ), at least one.
 */
public class PbTitleSettingActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "标题设置");
        // Row i of the list is columns.get(i). Both loops below depend on that order.
        final ArrayList<PbMyTitleSetting> columns = PbGlobalData.getInstance().getQQTitleSettingChoices();
        ArrayList<String> names = new ArrayList<>();
        for (PbMyTitleSetting column : columns) {
            names.add(column.name);
        }
        final ListView list = (ListView) findViewById(R.id.pb_settings_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<PbMyTitleSetting> shown = PbGlobalData.getInstance().getQQTitleSettingArray_DZ();
        // Each row is compared with every shown column using isEQuqla. A shown column that matches
        // no choice simply checks nothing.
        for (int i = 0; i < columns.size(); i++) {
            for (PbMyTitleSetting s : shown) {
                if (s.isEQuqla(columns.get(i))) {
                    list.setItemChecked(i, true);
                }
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> kept = new ArrayList<>();
            for (int i = 0; i < columns.size(); i++) {
                if (list.isItemChecked(i)) {
                    kept.add(columns.get(i).id);
                }
            }
            // By now the tap has already unchecked the last checked row. Checking it again and
            // skipping the save keeps at least one column. For example, with only row 2 checked, a
            // tap on row 2 leaves kept empty, so row 2 is checked again and nothing is saved.
            if (kept.isEmpty()) {
                list.setItemChecked(position, true);
                ToastUtils.showToast("至少保留一个栏目");
                return;
            }
            // The saved ids follow the order of the choices, not the order in which rows were
            // checked.
            PbGlobalData.getInstance().saveQQTitleSetting_DZ(kept);
        });
    }
}
