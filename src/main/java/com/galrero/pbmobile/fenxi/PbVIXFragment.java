/*
 * Shows the name-table items whose market is a VIX index and keeps their quotes subscribed only
 * while the tab is visible. load refills the shared items list from a name-table search, refreshes
 * the adapter and subscribes those contracts through the HQ module; hiding the fragment sends an
 * empty subscription instead. Data pushed by module 90000 only redraws the list and leaves the
 * items unchanged. A tap copies the whole list into the global current-stock array and opens the
 * detail page with the tapped item's market, code, group flag and position.
 */
package com.galrero.pbmobile.fenxi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.adapter.PbHangQingAdapter;
import com.galrero.pbmobile.search.PbNameTableSearch;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * "VIX指数" tab of the analysis page: the volatility indexes of the name tables with their quotes
 * (subscribed while shown); a tap opens the index detail page.
 */
public class PbVIXFragment extends Fragment implements ReferenceHandlerInterface {

    /**
     * Identifies this page in every HQSubscribe call, including the empty one sent when the tab is
     * hidden.
     */
    private static final int PAGE_ID = 804002;

    /**
     * Shared by the adapter and openDetail, so list positions equal indexes here; it is only
     * refilled in load, followed by notifyDataSetChanged.
     */
    private final ArrayList<PbNameTableItem> items = new ArrayList<>();
    private final PbModuleObject moduleObject = new PbModuleObject();
    private PbHangQingAdapter adapter;

    public PbVIXFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new PbHangQingAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openDetail(position));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab fragment still gets onResume, and skipping load then keeps quotes from
        // being subscribed for a tab nobody sees.
        if (!isHidden()) {
            load();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // An empty list sends a subscription with no contracts for this page.
            subscribe(new ArrayList<PbNameTableItem>());
        } else {
            load();
        }
    }

    private void load() {
        // onHiddenChanged can run before onCreateView has built the adapter, and without it there
        // is no list to fill.
        if (adapter == null) {
            return;
        }
        items.clear();
        // An empty search text with the VIX market filter returns every matching item; the last
        // argument is passed as 0.
        items.addAll(PbNameTableSearch.search("", item -> PbDataTools.isVIXIndex(item.MarketID), 0));
        adapter.notifyDataSetChanged();
        subscribe(items);
    }

    private void subscribe(ArrayList<PbNameTableItem> list) {
        // The HQ module is looked up lazily and kept in moduleObject; if the lookup leaves it
        // null, nothing is sent and the lookup is tried again on the next call.
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            return;
        }
        PbJSONArray array = new PbJSONArray();
        for (PbNameTableItem item : list) {
            PbJSONObject element = new PbJSONObject();
            // Each contract becomes an object holding its market id as text under "2" and its code
            // under "3".
            element.put("2", PbSTD.IntToString(item.MarketID), false);
            element.put("3", item.ContractID, false);
            array.add(element.getString());
        }
        PbJSONObject param = new PbJSONObject();
        param.put("1", array.getString(), true);
        ((PbHQService) moduleObject.mModuleObj).HQSubscribe(PAGE_ID, PAGE_ID, 0, param.toJSONString());
    }

    private void openDetail(int position) {
        PbNameTableItem item = items.get(position);
        // The detail page gets the whole list, and stockindex points at the tapped item, e.g.
        // position 2 is items.get(2).
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        PbGlobalData.getInstance().mCurrentStockArray.addAll(items);
        Intent intent = new Intent();
        intent.putExtra("market", item.MarketID);
        intent.putExtra("code", item.ContractID);
        intent.putExtra("groupflag", item.GroupFlag);
        intent.putExtra("stockindex", position);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, getActivity(), intent, false));
    }

    @Override
    public void onDataAllReturn(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData) {
    }

    @Override
    public void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData) {
        // Only pushes from module 90000 are handled, and they just redraw the rows.
        if (moduleId == 90000 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataCurStatus(int moduleId, int requestNO, int functionNO, long errorCode, int status, JSONObject jData) {
    }

    @Override
    public void onOtherMessage(int what, Bundle bundle) {
    }
}
