/*
 * Self-stock list built entirely in code: a control bar, a header row, and a ListView whose rows
 * each hold a fixed name cell and a horizontal scroller of quote cells. The stock list is read
 * from PbSelfStockManager into codes and subscribed with the quote module under PAGE_ID. Each row
 * reads its quote record afresh in getView, so a push only has to notify the adapter. Showing the
 * page subscribes it and makes it the top page; hiding or pausing it subscribes an empty list.
 */
package com.galrero.pbmobile.selfstock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * Self-stock list of page 803002: name column, then quote columns in horizontal scrollers that
 * the host keeps in step. Quotes are subscribed and pushes repaint the list; a tap opens the
 * detail page, a long press offers to delete the stock. Controls above the list open the edit
 * page 803001 and the multi-column page 803003. It takes the current theme's colours each time it shows.
 */
public class PbSelfBackFragment extends Fragment implements ReferenceHandlerInterface, PbOnThemeChangedListener {

    private static final int PAGE_ID = 803002;
    /**
     * Field ids of the quote columns, paired by index with TITLES. The header is sized by TITLES
     * and the rows by FIELDS, so both arrays must keep the same length.
     */
    private static final int[] FIELDS = {5, 17, 24, 6, 3, 4, 72, 73};
    private static final String[] TITLES = {"最新", "涨跌", "涨幅", "成交量", "最高", "最低", "买价", "卖价"};

    /**
     * Self stocks in list order; adapter positions, the long-press delete and openDetail all index
     * this list.
     */
    private final ArrayList<PbCodeInfo> codes = new ArrayList<>();
    private final ReferencePbHandler handler = new ReferencePbHandler(this);
    private final PbModuleObject moduleObject = new PbModuleObject();
    private PbOnSelfFragmentListener listener;
    private ListView listView;
    private SelfAdapter adapter;
    /**
     * A quarter of the screen width, set in onCreateView. On a 1080-pixel screen each cell is 270
     * px, the name cell 540 px, and the eight quote columns take 2160 px inside the scroller.
     */
    private int cellWidth;
    /**
     * Page id that was on top when this page became top, restored when the page is hidden; zero
     * means none was recorded.
     */
    private int previousTopPage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host is used only if the activity implements the listener; otherwise scrollers are
        // not registered with anything.
        listener = getActivity() instanceof PbOnSelfFragmentListener ? (PbOnSelfFragmentListener) getActivity() : null;
        cellWidth = PbViewTools.getScreenSize(getActivity()).widthPixels / 4;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // Old scroller registrations are cleared before the header and rows below register new
        // ones.
        if (listener != null) {
            listener.clearSelfHScrollView();
        }
        // the page's own controls: edit the list (803001), charts of all self stocks (803003)
        LinearLayout bar = new LinearLayout(getActivity());
        bar.setGravity(Gravity.RIGHT);
        // Declaring page final lets each click lambda capture its own page id.
        for (final int page : new int[]{803001, 803003}) {
            TextView control = cell(Gravity.CENTER);
            control.setText(page == 803001 ? "编辑" : "多栏");
            control.setOnClickListener(v -> PbUIManager.getInstance().execUICommand(
                    new PbUICommand(page, getActivity(), new Intent(), false)));
            bar.addView(control, new LinearLayout.LayoutParams(cellWidth, (int) (36 * getResources().getDisplayMetrics().density)));
        }
        root.addView(bar);
        TextView[] head = new TextView[TITLES.length];
        // newRow fills head with the header's cells; child 0 of the row is the name cell, which
        // the next line labels.
        View header = newRow(head, true);
        ((TextView) ((ViewGroup) header).getChildAt(0)).setText("名称");
        for (int i = 0; i < TITLES.length; i++) {
            head[i].setText(TITLES[i]);
        }
        root.addView(header);
        listView = new ListView(getActivity());
        adapter = new SelfAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openDetail(position));
        // Returning true consumes the long press. After a delete the list is reloaded, which also
        // sends a new subscription.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            final PbCodeInfo code = codes.get(position);
            new PbAlertDialog(getActivity()).builder().setTitle("提示").setMsg("删除自选 " + code.ContractName + "？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("删除", v -> {
                        PbSelfStockManager.getInstance().delSelfStock(PAGE_ID, PAGE_ID, "3", code);
                        loadSelfStocks();
                    }).show();
            return true;
        });
        // Zero height with weight 1 makes the list take all the space left under the bar and the
        // header.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Row: name cell and a scroller holding one cell per column; the scroller is registered with
     * the host (the header's directly, the rows' with the list).
     */
    private View newRow(TextView[] cells, boolean header) {
        LinearLayout row = new LinearLayout(getActivity());
        // 44 dp converted with the display density, giving 132 px at density 3.
        int height = (int) (44 * getResources().getDisplayMetrics().density);
        TextView name = cell(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        name.setSingleLine(false); // rows show name and code on two lines
        name.setMaxLines(2);
        row.addView(name, new LinearLayout.LayoutParams(cellWidth * 2, height)); // wide enough for an option's name
        PbCHScrollView scrollView = new PbCHScrollView(getActivity());
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout line = new LinearLayout(getActivity());
        for (int i = 0; i < cells.length; i++) {
            cells[i] = cell(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            line.addView(cells[i], new LinearLayout.LayoutParams(cellWidth, height));
        }
        scrollView.addView(line);
        if (!header) { // the scroller keeps the touches from the list: name and cells pass taps to it; a long press
            for (View part : new View[]{name, line}) { // goes up to the list's item long click (as the board's cells)
                // The row's position is looked up at tap time, so a recycled row reports its
                // current position.
                part.setOnClickListener(v -> listView.performItemClick(row, listView.getPositionForView(row), 0));
                part.setLongClickable(true);
            }
        }
        row.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Registration happens only when newRow runs, that is, for a new row view; recycled rows
        // keep their earlier registration. The header's scroller is registered alone, and the row
        // scrollers together with the list.
        if (listener != null) {
            if (header) {
                listener.addSelfHScrollView(scrollView);
            } else {
                listener.addSelfHViews(scrollView, listView);
            }
        }
        return row;
    }

    private TextView cell(int gravity) {
        TextView tv = new TextView(getActivity());
        tv.setGravity(gravity);
        tv.setSingleLine(true);
        tv.setPadding(10, 0, 10, 0);
        PbThemeManager.getInstance().setTextColor(tv, "c_1_6");
        return tv;
    }

    /**
     * Picks the quote store by market kind: stock options by market, futures options by market and
     * group flag, otherwise the general store.
     */
    private static PbStockRecord record(PbCodeInfo code) {
        PbStockRecord record = new PbStockRecord();
        if (PbDataTools.isStockQiQuan(code.MarketID)) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(record, code.MarketID, code.ContractID, false);
        } else if (PbDataTools.isStockQHQiQuan(code.MarketID, code.GroupFlag)) {
            PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, code.MarketID, code.ContractID, false);
        } else {
            PbHQDataManager.getInstance().getHQData_Other().getData(record, code.MarketID, code.ContractID, false);
        }
        return record;
    }

    private class SelfAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return codes.size();
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView[] cells;
            // A new row stores its cell array as the view tag, so a recycled row gets its cells
            // back without searching the view tree.
            if (convertView == null) {
                cells = new TextView[FIELDS.length];
                convertView = newRow(cells, false);
                convertView.setTag(cells);
            } else {
                cells = (TextView[]) convertView.getTag();
            }
            PbCodeInfo code = codes.get(position);
            // The record is read from the quote store on every getView call, so
            // notifyDataSetChanged after a push is enough to show new prices.
            PbStockRecord record = record(code);
            ((TextView) ((ViewGroup) convertView).getChildAt(0)).setText(code.ContractName + "\n" + code.ContractID);
            PbViewTools.traversalViewTheme(convertView); // a row kept by the list from before a theme change
            for (int i = 0; i < FIELDS.length; i++) {
                cells[i].setText(PbViewTools.getStringByFieldID(record, FIELDS[i]));
                cells[i].setTextColor(PbViewTools.getColorByFieldID(record, FIELDS[i]));
            }
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The push handler is registered only when a UI listener exists for this page id.
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(PAGE_ID);
        if (uiListener != null) {
            uiListener.regHandler(handler);
        }
        // A hidden tab fragment is still resumed, so it claims the top page only when visible; the
        // stock list is reloaded and subscribed either way.
        if (!isHidden()) {
            showPage();
        }
        loadSelfStocks();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replaces this page's subscription list with an empty one while the page is not in front.
        subscribe(new ArrayList<PbCodeInfo>());
    }

    /** As a tab of the main screen the page is hidden and shown again rather than paused and resumed. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            subscribe(new ArrayList<PbCodeInfo>());
            // The earlier top page is restored only if this page is still on top, so a page that
            // took over in the meantime keeps its place.
            if (previousTopPage != 0 && PbUIManager.getInstance().getTopPageId() == PAGE_ID) {
                PbUIManager.getInstance().registerTop(previousTopPage);
            }
        } else {
            showPage();
            loadSelfStocks();
        }
    }

    /** Pushes go to the top page: the page is it while it shows; the page on top before it gets the top back after. */
    private void showPage() {
        // previousTopPage is not overwritten when this page is already on top, so showing it twice
        // in a row keeps the page that was there before.
        int top = PbUIManager.getInstance().getTopPageId();
        if (top != PAGE_ID) {
            previousTopPage = top;
        }
        PbUIManager.getInstance().registerTop(PAGE_ID);
        // The theme is applied on every show, so a change made while the page was hidden is picked
        // up.
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        PbThemeManager.getInstance().setBackgroundColor(getView(), "c_4_1");
        PbViewTools.traversalViewTheme(getView());
    }

    private void loadSelfStocks() {
        codes.clear();
        // Null entries are skipped, so codes can be shorter than getSelfStockNum.
        int num = PbSelfStockManager.getInstance().getSelfStockNum();
        for (int i = 0; i < num; i++) {
            PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
            if (code != null) {
                codes.add(code);
            }
        }
        adapter.notifyDataSetChanged();
        subscribe(codes);
    }

    private void subscribe(ArrayList<PbCodeInfo> list) {
        // The quote module is looked up once and cached in moduleObject. While it cannot be found
        // nothing is sent, and the next call tries again.
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            return;
        }
        // Each stock becomes an object with its market under "2" and its contract under "3"; the
        // array's string goes under "1" of the parameter.
        PbJSONArray array = new PbJSONArray();
        for (PbCodeInfo code : list) {
            PbJSONObject element = new PbJSONObject();
            element.put("2", PbSTD.IntToString(code.MarketID), false);
            element.put("3", code.ContractID, false);
            array.add(element.getString());
        }
        PbJSONObject param = new PbJSONObject();
        param.put("1", array.getString(), true);
        ((PbHQService) moduleObject.mModuleObj).HQSubscribe(PAGE_ID, PAGE_ID, 0, param.toJSONString());
    }

    /**
     * mCurrentStockArray gets all self stocks in list order and the tapped stock's position goes
     * as stockindex, the same hand-over the search page uses.
     */
    private void openDetail(int position) {
        PbCodeInfo code = codes.get(position);
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        for (PbCodeInfo c : codes) {
            PbNameTableItem item = new PbNameTableItem();
            item.MarketID = c.MarketID;
            item.ContractID = c.ContractID;
            item.GroupFlag = c.GroupFlag;
            PbGlobalData.getInstance().mCurrentStockArray.add(item);
        }
        Intent intent = new Intent();
        intent.putExtra("market", code.MarketID);
        intent.putExtra("code", code.ContractID);
        intent.putExtra("groupflag", code.GroupFlag);
        intent.putExtra("stockindex", position);
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, getActivity(), intent, false));
    }

    @Override
    public void onDataAllReturn(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData) {
    }

    @Override
    public void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData) {
        // Only pushes from module 90000 repaint the list; getView then rereads the records.
        if (moduleId == 90000 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataCurStatus(int moduleId, int requestNO, int functionNO, long errorCode, int status, JSONObject jData) {
        // quote server ready again: subscribe anew
        if (moduleId == 90000 && status == 20) {
            // Subscribes the codes from the last load again.
            subscribe(codes);
        }
    }

    @Override
    public void onOtherMessage(int what, Bundle bundle) {
    }
}
