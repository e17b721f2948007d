/*
 * A themed list panel with the same structure as PbLdCCView. It inflates the list layout, shows
 * PbTopRankData rows through PbGPListViewAdapter, and refreshes them through updateData, which
 * copies the data into the adapter's list and then notifies it.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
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

public class PbLzCCView extends LinearLayout implements AdapterView.OnItemClickListener {
    private PbGPListViewAdapter adapter;
    private View contentView;
    protected Context mContext;
    private ListView listView;
    private DisplayMetrics screenMetrics;
    /**
     * Shared with the adapter, so it must be cleared and refilled in place, never reassigned.
     */
    private ArrayList<PbTopRankData> rankDataList;

    public PbLzCCView(Context context) {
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
        // Inflated with no parent, so the root's XML layout params are lost and are set explicitly
        // afterwards.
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

        // Colour key c_4_1 is read from the theme manager only once, here.
        contentView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        addView(contentView);
        LinearLayout.LayoutParams viewParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // These params apply until a parent adds the view with params of its own.
        this.setLayoutParams(viewParams);
    }

    private void updateList(ArrayList<PbTopRankData> dataList) {
        fillRankList(dataList);
        notifyDataSet();
    }

    public void notifyDataSet() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }


    private void fillRankList(ArrayList<PbTopRankData> dataList) {
        // The old rows are dropped before the new ones are copied in, so the list ends up with
        // exactly the given rows.
        rankDataList.clear();
        rankDataList.addAll(dataList);
    }

    public void updateData(ArrayList<PbTopRankData> dataList) {
        // Null input is skipped and the previous rows stay visible. An empty list clears them.
        if (dataList != null) {
            updateList(dataList);
        }
    }

}
