/*
 * Stock search page that shows search results or saved history in one list, rebuilt from scratch
 * on every text change. An empty field reads the history, a JSON array kept in the app preferences
 * under HISTORY_KEY, and appends a blank item that the adapter draws as the clear-history row.
 * Otherwise up to MAX_RESULT name-table matches are converted to list items. Tapping a row saves
 * it to the history, hands the list to the global current-stock array and opens page 801001 at the
 * tapped index.
 */
package com.galrero.pbmobile.search;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;

/**
 * Stock search page (801003): typing a code or name lists the matching contracts of all name
 * tables; with an empty field the search history shows, ending in a "clear history" row. Rows add
 * or remove self stocks (PbStockSearchAdapter); a tap opens the contract's detail page and puts it
 * first in the history.
 */
public class PbStockSearchActivity extends PbBaseActivity implements View.OnClickListener {

    private static final String HISTORY_KEY = "PbStockSearchHistory";
    /**
     * Entries beyond this count are dropped when the history is written, so the 21st-newest
     * contract is lost on the next save.
     */
    private static final int MAX_HISTORY = 20;
    private static final int MAX_RESULT = 50;

    private EditText searchEdit;
    private ListView listView;
    private final ArrayList<PbStockSearchDataItem> items = new ArrayList<>();
    /**
     * True while the list holds history plus the trailing clear row; onItemClick uses it to tell
     * the clear row and the real row count apart.
     */
    private boolean showingHistory;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = 801003;
        setContentView(R.layout.pb_stock_search_activity);
        ImageView back = (ImageView) findViewById(R.id.img_public_head_left_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.edit_stock_search);
        listView = (ListView) findViewById(R.id.lv_stock_search);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshList();
            }
        });
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // self-stock marks may have changed on other pages
        if (listView.getAdapter() != null) {
            ((PbStockSearchAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds items and sets a new adapter on each call. The adapter's third argument marks the
     * last row as the clear-history row, which holds only when history is shown and is not empty.
     */
    private void refreshList() {
        String key = searchEdit.getText().toString().trim();
        items.clear();
        showingHistory = TextUtils.isEmpty(key);
        if (showingHistory) {
            items.addAll(readHistory());
            if (!items.isEmpty()) {
                // placeholder rendered as the "clear history" row
                items.add(new PbStockSearchDataItem());
            }
        } else {
            for (PbNameTableItem nt : PbNameTableSearch.search(key, null, MAX_RESULT)) {
                PbStockSearchDataItem item = new PbStockSearchDataItem();
                item.market = nt.MarketID;
                item.code = nt.ContractID;
                item.extcode = nt.ExchContractID;
                item.name = nt.ContractName;
                item.groupFlag = nt.GroupFlag;
                item.groupOffset = nt.GroupOffset;
                items.add(item);
            }
        }
        listView.setAdapter(new PbStockSearchAdapter(this, items, showingHistory && !items.isEmpty()));
    }

    private void onItemClick(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        // In history mode the last row is the placeholder. Tapping it writes an empty string under
        // the history key, which readHistory treats as no history.
        if (showingHistory && position == items.size() - 1) {
            PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), HISTORY_KEY, "");
            refreshList();
            return;
        }
        PbStockSearchDataItem item = items.get(position);
        saveHistory(item);
        // The clear row is left out. With 3 history entries plus the placeholder (size 4), only 3
        // contracts go to mCurrentStockArray, and stockindex indexes that array.
        int count = showingHistory ? items.size() - 1 : items.size();
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        for (int i = 0; i < count; i++) {
            PbNameTableItem nt = new PbNameTableItem();
            nt.MarketID = items.get(i).market;
            nt.ContractID = items.get(i).code;
            nt.GroupFlag = items.get(i).groupFlag;
            PbGlobalData.getInstance().mCurrentStockArray.add(nt);
        }
        Intent intent = new Intent();
        intent.putExtra("market", item.market);
        intent.putExtra("code", item.code);
        intent.putExtra("groupflag", item.groupFlag);
        intent.putExtra("stockindex", position);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, this, intent, false));
    }

    /**
     * Returns an empty list when nothing is stored or the stored text does not parse to a JSON
     * array. Numbers were saved as strings, so each is parsed back and narrowed to short.
     */
    private ArrayList<PbStockSearchDataItem> readHistory() {
        ArrayList<PbStockSearchDataItem> list = new ArrayList<>();
        String saved = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), HISTORY_KEY, "");
        Object parsed = TextUtils.isEmpty(saved) ? null : JSONValue.parse(saved);
        if (!(parsed instanceof JSONArray)) {
            return list;
        }
        for (Object o : (JSONArray) parsed) {
            JSONObject json = (JSONObject) o;
            PbStockSearchDataItem item = new PbStockSearchDataItem();
            item.market = (short) Integer.parseInt(json.getAsString("market"));
            item.code = json.getAsString("code");
            item.extcode = json.getAsString("extcode");
            item.name = json.getAsString("name");
            item.groupFlag = (short) Integer.parseInt(json.getAsString("groupFlag"));
            item.groupOffset = (short) Integer.parseInt(json.getAsString("groupOffset"));
            list.add(item);
        }
        return list;
    }

    /**
     * Puts the contract first in the history (once), keeping at most MAX_HISTORY entries.
     */
    private void saveHistory(PbStockSearchDataItem item) {
        // Any earlier entry with the same market and code is removed, walking backwards so a
        // removal does not shift unvisited indices; the item then goes to index 0.
        ArrayList<PbStockSearchDataItem> history = readHistory();
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).market == item.market && history.get(i).code.equals(item.code)) {
                history.remove(i);
            }
        }
        history.add(0, item);
        JSONArray array = new JSONArray();
        // Only the first MAX_HISTORY entries are written, which also trims a longer list read from
        // storage.
        for (int i = 0; i < history.size() && i < MAX_HISTORY; i++) {
            PbStockSearchDataItem h = history.get(i);
            JSONObject json = new JSONObject();
            json.put("market", String.valueOf(h.market));
            json.put("code", h.code);
            json.put("extcode", h.extcode);
            json.put("name", h.name);
            json.put("groupFlag", String.valueOf(h.groupFlag));
            json.put("groupOffset", String.valueOf(h.groupOffset));
            array.add(json);
        }
        PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), HISTORY_KEY, array.toJSONString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        }
    }
}
