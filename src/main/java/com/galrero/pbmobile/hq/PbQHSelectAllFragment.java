/*
 * Builds a vertical layout with a search field above a result list. Each text change reruns the
 * name-table search through accept and fills the parallel result and adapter lists. onSelect reads
 * the tapped item from result. It either returns the contract to the calling activity, or copies
 * the results into the shared current-stock list and opens page 801001 with the item's index.
 * Subclasses change which contracts appear only by overriding accept.
 */
package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.search.PbNameTableSearch;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * Quick search of futures contracts: a search field over the futures name tables and the list of
 * matches. In trade mode (or when started from H5) a tap hands the contract back to the caller as
 * the activity result (extras market, code, groupflag, name); otherwise it opens the detail page.
 */
public class PbQHSelectAllFragment extends Fragment {

    /**
     * Caps each search at 200 items, so the list never holds more than that.
     */
    private static final int MAX_RESULT = 200;

    /**
     * Must be set before a tap to take effect, because onSelect reads it at tap time.
     */
    private boolean isTrade;
    private EditText searchEdit;
    /**
     * Stays in the same order as the adapter rows, so a row's position is also its index here.
     */
    private final ArrayList<PbNameTableItem> result = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public void setTrade(boolean trade) {
        isTrade = trade;
    }

    /**
     * Contracts this search lists.
     */
    protected boolean accept(PbNameTableItem item) {
        return PbDataTools.isStockQH(item.MarketID, item.GroupFlag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        searchEdit = new EditText(getActivity());
        searchEdit.setHint("输入代码或名称");
        searchEdit.setSingleLine(true);
        root.addView(searchEdit);
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // Uses the row position directly as an index into result. This is correct because refresh
        // fills both lists in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> onSelect(result.get(position)));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit runs a new search; there is no debounce.
                refresh();
            }
        });
        // Runs one search with the empty field, so the list shows whatever an empty query returns
        // before any typing.
        refresh();
        return root;
    }

    private void refresh() {
        // Cleared before refilling, so a search that finds nothing leaves an empty list instead of
        // stale rows.
        result.clear();
        result.addAll(PbNameTableSearch.search(searchEdit.getText().toString(), this::accept, MAX_RESULT));
        adapter.clear();
        for (PbNameTableItem item : result) {
            adapter.add(item.ContractName + "  " + item.ContractID);
        }
        adapter.notifyDataSetChanged();
    }

    private boolean fromH5() {
        Bundle args = getArguments();
        // The argument key must hold its own name as its value. Any other value, or no arguments
        // at all, counts as not coming from H5.
        return args != null && "MSG_H5_QH_QQ_QUICK_SEARCH_KEY".equals(args.getString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY"));
    }

    private void onSelect(PbNameTableItem item) {
        Activity activity = getActivity();
        // A fragment that is no longer attached ignores the tap.
        if (activity == null) {
            return;
        }
        if (isTrade || fromH5()) {
            Intent data = new Intent();
            data.putExtra("market", item.MarketID);
            data.putExtra("code", item.ContractID);
            data.putExtra("groupflag", item.GroupFlag);
            data.putExtra("name", item.ContractName);
            // Returns RESULT_OK with the contract's market, code, group flag and name, then closes
            // the search.
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            return;
        }
        // Replaces the shared current-stock list with the whole result set. The "stockindex" extra
        // is then an index into that copy, as indexOf looks up the same item.
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        PbGlobalData.getInstance().mCurrentStockArray.addAll(result);
        Intent intent = new Intent();
        intent.putExtra("market", item.MarketID);
        intent.putExtra("code", item.ContractID);
        intent.putExtra("groupflag", item.GroupFlag);
        intent.putExtra("stockindex", result.indexOf(item));
        // Opens page 801001 with the contract's market, code, group flag and index as extras.
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, activity, intent, false));
    }
}
