/*
 * Shows a plain list of four titled entries. Tapping an entry asks PbUIManager to open the page id
 * at the same index.
 */
package com.galrero.pbmobile.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

/** Page 805001 ("mine"): the account and settings pages, each opened by its page id. */
public class PbMineFragment extends Fragment {
    /**
     * Must stay index-aligned with PAGE_NAMES and have the same length. The list shows the names,
     * and a tap uses the same position to pick the id; for example, position 2 opens 805008.
     */
    static final int[] PAGE_IDS = {805011, 805024, 805008, 805009};
    static final String[] PAGE_NAMES = {"账户管理", "行情账号", "站点设置", "关于"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, PAGE_NAMES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the command with a null intent, so the opened page receives no extras.
                PbUIManager.getInstance().execUICommand(new PbUICommand(PAGE_IDS[position], getActivity(), null, false));
            }
        });
        return listView;
    }
}
