/*
 * Shows screener results, a list of PbCodeInfo set through setData, using the row layout and
 * binding of PbCustomOptionListAdapter. Each bind builds a PbStockRecord from the option quote
 * cache for that code. A tap rebuilds records for the whole list, so openDetail gets the same
 * flip-through order as the rows.
 */
package com.galrero.pbmobile.hq.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the option screener result: same columns as the hot-option list, read from the quote
 * cache for each contract code; a tap opens the detail page.
 */
public class PbSaiXuanQQListAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    /**
     * This is null until setData is called; until then getCount gives 0 and getView binds nothing.
     */
    private List<PbCodeInfo> data;

    public PbSaiXuanQQListAdapter(FragmentActivity activity, View headView) {
        this.activity = activity;
    }

    /**
     * Keeps the given list reference without copying it, then asks the list view to redraw.
     */
    public void setData(List<PbCodeInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<PbCodeInfo> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private PbStockRecord record(PbCodeInfo code) {
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_QQ().getData(record, code.MarketID, code.ContractID, false);
        // When the cache has no name for the contract, the name carried by the screener result is
        // used instead.
        if (record.ContractName == null || record.ContractName.isEmpty()) {
            record.ContractName = code.ContractName;
        }
        return record;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null || !(convertView.getTag() instanceof PbCustomOptionListAdapter.Holder)) {
            convertView = PbCustomOptionListAdapter.newRow(activity);
            // Horizontal scrolling is shared only when the host activity implements
            // PbOnHQFragmentListener; otherwise the row's scroller is never registered.
            if (activity instanceof PbOnHQFragmentListener) {
                ((PbOnHQFragmentListener) activity).addHScrollView(((PbCustomOptionListAdapter.Holder) convertView.getTag()).scrollView);
            }
        }
        if (data == null || position < 0 || position >= data.size()) {
            return convertView;
        }
        // Records for every row are built at tap time, not at bind time, so the detail list
        // carries the cache values of that moment. position indexes both data and rows because
        // rows is built in the same order.
        PbCustomOptionListAdapter.bindRow((PbCustomOptionListAdapter.Holder) convertView.getTag(), record(data.get(position)), v -> {
            ArrayList<PbStockRecord> rows = new ArrayList<>();
            for (PbCodeInfo code : data) {
                rows.add(record(code));
            }
            PbCustomOptionListAdapter.openDetail(activity, rows, position);
        });
        return convertView;
    }
}
