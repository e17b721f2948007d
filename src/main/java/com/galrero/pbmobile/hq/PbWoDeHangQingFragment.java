/*
 * Adds a list to the base page's content area that shows the self-stock list. It rebuilds its rows
 * from PbSelfStockManager when the view is created and on every resume, so the list stays current
 * after changes made elsewhere.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbHangQingAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.ArrayList;

/**
 * "My quotes" page: the HQ base page (title bar, drawers) over the quotes of the self stocks.
 */
public class PbWoDeHangQingFragment extends PbHQBaseFragment {

    /**
     * Shared with the adapter, so loadSelfStocks refills this same list and then only needs to
     * notify the adapter.
     */
    private final ArrayList<PbNameTableItem> items = new ArrayList<>();
    private PbHangQingAdapter adapter;

    @Override
    public void addChildView() {
        ListView listView = new ListView(getActivity());
        adapter = new PbHangQingAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        View content = mView.findViewById(R.id.fl_content);
        // If the base layout's content view is not a ViewGroup, the list is never attached, but
        // its rows are still loaded.
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).addView(listView);
        }
        loadSelfStocks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the page, picking up self stocks added or removed elsewhere.
        loadSelfStocks();
    }

    private void loadSelfStocks() {
        if (adapter == null) {
            // Does nothing until addChildView has created the adapter.
            return;
        }
        items.clear();
        int num = PbSelfStockManager.getInstance().getSelfStockNum();
        for (int i = 0; i < num; i++) {
            PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
            // Skips null entries, so row positions can drift from self-stock indices. For example,
            // with entries A, null and C, C becomes row 1 instead of index 2.
            if (code == null) {
                continue;
            }
            PbNameTableItem item = new PbNameTableItem();
            item.MarketID = code.MarketID;
            item.ContractID = code.ContractID;
            item.ContractName = code.ContractName;
            item.GroupFlag = code.GroupFlag;
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }
}
