/*
 * Lists every main indicator, then every sub indicator, from PbIndexManager and checks those
 * currently selected. Each click rebuilds comma-separated id strings for main and sub from the
 * checked rows and saves them. It also sets result 200 with "indicator", and the last result set
 * stands when the page closes.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;

import java.util.ArrayList;

/**
 * Chart indicator setting page (opened from the quote menus for request 100): the main and sub
 * indicators the K-line charts cycle through, checked rows kept by PbIndexManager. A change
 * returns 200 with "indicator" set, on which the charts reload their indicators.
 */
public class PbIndicatorSettingActivity extends PbBaseActivity {
    /**
     * Main indicators come first, then sub indicators; index i always matches list row i, which
     * save relies on.
     */
    private final ArrayList<PbIndexBean> mIndexs = new ArrayList<>();
    private ListView mList;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "指标设置");
        PbIndexManager manager = PbIndexManager.getInstance();
        mIndexs.addAll(manager.getIndexs(true));
        mIndexs.addAll(manager.getIndexs(false));
        ArrayList<String> rows = new ArrayList<>();
        for (PbIndexBean bean : mIndexs) {
            rows.add((bean.IsMain ? "主图 " : "副图 ") + bean.IndexId + " " + bean.IndexName);
        }
        mList = (ListView) findViewById(R.id.pb_settings_list);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        for (int i = 0; i < mIndexs.size(); i++) {
            PbIndexBean bean = mIndexs.get(i);
            // Looks in the selected main list or the selected sub list, depending on the bean's
            // IsMain.
            mList.setItemChecked(i, (bean.IsMain ? manager.getSelectedMainIndexs() : manager.getSelectedSubIndex()).contains(bean));
        }
        mList.setOnItemClickListener((parent, view, position, id) -> save());
    }

    /**
     * For example, checked main ids a and b with no checked sub row save "a,b" and an empty sub
     * string.
     */
    private void save() {
        StringBuilder main = new StringBuilder();
        StringBuilder sub = new StringBuilder();
        for (int i = 0; i < mIndexs.size(); i++) {
            if (mList.isItemChecked(i)) {
                StringBuilder ids = mIndexs.get(i).IsMain ? main : sub;
                // A comma is added only before the second and later ids of each string.
                ids.append(ids.length() > 0 ? "," : "").append(mIndexs.get(i).IndexId);
            }
        }
        PbIndexManager.getInstance().saveUserIndicators(main.toString(), sub.toString());
        // The page is not finished here, so the user can keep toggling rows.
        setResult(200, new Intent().putExtra("indicator", true));
    }
}
