/*
 * Self-stock edit page that lists each stock as its name and code in a plain ArrayAdapter. A tap
 * opens a confirm dialog, and a confirmed delete reloads the list from PbSelfStockManager.
 */
package com.galrero.pbmobile.selfstock;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.ArrayList;

/**
 * Self-stock editing page (803001): the self stocks in order; a tap asks to delete the stock.
 */
public class PbSelfStockEditActivity extends PbBaseActivity {

    /**
     * Kept in step with the adapter's strings: load adds to both or to neither, so a row's
     * position indexes this list.
     */
    private final ArrayList<PbCodeInfo> codes = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
        mPagerId = 803001;
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), "自选股编辑");
        ListView listView = findViewById(R.id.pb_settings_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            final PbCodeInfo code = codes.get(position);
            new PbAlertDialog(this).builder().setTitle("提示").setMsg("删除自选 " + code.ContractName + "？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除", v -> {
                        // Deletes with 803001 as both ids, then load rebuilds both lists from the
                        // manager.
                        PbSelfStockManager.getInstance().delSelfStock(803001, 803001, "3", code);
                        load();
                    }).show();
        });
        load();
    }

    /**
     * Both lists are cleared first so a reload after a delete leaves no stale rows; null entries
     * are skipped in both.
     */
    private void load() {
        codes.clear();
        adapter.clear();
        int num = PbSelfStockManager.getInstance().getSelfStockNum();
        for (int i = 0; i < num; i++) {
            PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
            if (code != null) {
                codes.add(code);
                adapter.add(code.ContractName + "  " + code.ContractID);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
