/*
 * A full-size panel that inflates a list layout and shows PbTopRankData rows through
 * PbGPListViewAdapter. The constructor reads the screen size, inflates the layout, wires the
 * adapter to a list it owns and sets the themed background. updateData then replaces that list's
 * contents and tells the adapter to redraw. It has only a Context constructor, so it is created in
 * code rather than from XML.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbGPListViewAdapter;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;

public class PbLdCCView extends LinearLayout implements AdapterView.OnItemClickListener {
    private PbGPListViewAdapter adapter;
    private View contentView;
    protected Context mContext;
    private ListView listView;
    private DisplayMetrics screenMetrics;
    private JSONArray jsonData;
    /**
     * The same instance is handed to the adapter in initView. It must be changed in place, with
     * clear and addAll, because assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<PbTopRankData> rankDataList;
    private Handler handler;

    public PbLdCCView(Context context) {
        super(context);

        mContext = context;

        initScreenSize();
        initView(context);
    }


    private void initScreenSize() {
        screenMetrics = PbViewTools.getScreenSize(mContext);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the XML root's layout params are dropped. That is why
        // params are set explicitly on the next lines.
        contentView = inflater.inflate(R.layout.pb_hq_detail_zhishu_listview, null);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_cc_listview);

            rankDataList = new ArrayList<PbTopRankData>();
            adapter = new PbGPListViewAdapter(mContext, rankDataList);
            listView.setAdapter(adapter);
        }

        // The background colour is looked up once, at construction.
        contentView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        addView(contentView);
        LinearLayout.LayoutParams viewParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The view sets its own params. A parent that adds it with explicit params replaces these.
        this.setLayoutParams(viewParams);
    }

    private void updateList(ArrayList<PbTopRankData> dataList) {
        fillRankList(dataList);
        notifyDataSet();
    }

    public void notifyDataSet() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty, and nothing in this class registers it on listView.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }


    private void fillRankList(ArrayList<PbTopRankData> dataList) {
        // Replaces rather than appends: for example, 3 old rows followed by 2 new ones leaves 2
        // rows.
        rankDataList.clear();
        rankDataList.addAll(dataList);
    }

    public void updateData(ArrayList<PbTopRankData> dataList) {
        // A null list is ignored and the current rows stay. An empty list clears the rows.
        if (dataList != null) {
            updateList(dataList);
        }
    }

}
