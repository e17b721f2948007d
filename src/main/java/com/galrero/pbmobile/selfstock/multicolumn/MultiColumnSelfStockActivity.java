/*
 * Shows the user's self-selected stocks as a grid of one or two columns, with each cell drawing
 * either a trend chart or a K-line chart. SelfStockDataManager holds the stock list and chart
 * buffers. refreshData pulls the list, sizes the buffer that matches viewType and hands both to
 * the adapter on the UI thread. Replies in onDataAllReturn and quote pushes in onDataPush go
 * through the manager, which returns the adapter positions to redraw. viewType is the shared
 * switch that decides which buffer every path reads, and the static column count is loaded from
 * and saved to PbMultiColumnSettings.
 */
package com.galrero.pbmobile.selfstock.multicolumn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.SelfStockDataManager;
import com.galrero.pbmobile.selfstock.multicolumn.view.MultiColumnActivityViewHolder;
import com.galrero.pbmobile.selfstock.multicolumn.widgets.BaseActivity;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.List;

import net.minidev.json.JSONObject;

public class MultiColumnSelfStockActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener{
    public static final String INTENT_SELF_LIST = "intent_self_list";
    protected RelativeLayout mConnectStateLayout;
    protected TextView mConnectStateText;

    private MultiColumnActivityViewHolder viewHolder;
    private SelfStockDataManager dataManager;

    private List<BasicInfoBean> basicInfoList;
    private int viewType;

    /**
     * Static, so it is shared across instances; it is read by viewHolder.init and initViews, and
     * written by initColumn and setColumnCount.
     */
    public static int column;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before viewHolder.init and initViews, which both read column to build the
        // layout and choose which toggle button is visible.
        initColumn();
        //init view
        viewHolder = new MultiColumnActivityViewHolder(this);
        dataManager = new SelfStockDataManager(this);
        viewHolder.init(this, column);
        setContentView(viewHolder.rootView);
        initViews();
        // The list handed in by the intent reaches the manager before onResume makes the first
        // refreshData call.
        if(getIntent() != null && getIntent().getSerializableExtra(INTENT_SELF_LIST) != null){
            dataManager.setSelfListFromIntent(getIntent().getSerializableExtra(INTENT_SELF_LIST));
        }
        viewHolder.swipeRefreshLayout.setOnRefreshListener(this);
        // Declines the tap (returns false) when the list is empty, the entry is null, the market
        // is a stock option the quote server does not support, or marketId is 0. Otherwise it
        // publishes this list's names globally and opens the detail command with the market, code,
        // group flag and index.
        viewHolder.setonTapClickListener(this, (position) -> {
            if(dataManager.selfList == null || dataManager.selfList.size() < 1){
                return false;
            }
            BasicInfoBean basicInfoBean = dataManager.selfList.get(position);
            if(basicInfoBean == null){
                return false;
            }
            if (PbDataTools.isStockQiQuan(basicInfoBean.marketId)){
                if(!PbGlobalData.getInstance().isHQSupportGPQQ()){
                    return false;
                }
            }
            if (basicInfoBean.marketId == 0){
                return false;
            }
            // Clearing before addAll leaves the global array holding exactly this list, so the
            // stock index sent below matches it.
            PbGlobalData.getInstance().mCurrentStockArray.clear();
            PbGlobalData.getInstance().mCurrentStockArray.addAll(dataManager.selfStockNametTable);
            Intent intent = new Intent();
            intent.putExtra("market", basicInfoBean.marketId);
            intent.putExtra("code", basicInfoBean.contractId);
            intent.putExtra("groupflag", basicInfoBean.GroupFlag);
            intent.putExtra("stockindex", position);
            PbUICommand cmd = new PbUICommand(801001, this, intent, false);
            PbUIManager.getInstance().execUICommand(cmd);
            return true;
        });
        // Starts in the trend view (type 2) without a refresh, because onResume does the first
        // load.
        setViewType(2, false);
        viewHolder.multiColumnAdapter.setSelfStockDataManager(dataManager);
    }

    private void initColumn(){
        column = PbMultiColumnSettings.getDefaultColumns();
    }

    /**
     * Maps radio buttons to view types; onCheckedChanged reads indices 0 to 4, so this array needs
     * at least five entries.
     */
    private int[] columns;
    private void initViews(){
        columns = PbMultiColumnSettings.getColumns();
        viewHolder.mRgTrendKline.setOnCheckedChangeListener(this);
        // With one column showing, only the button that switches to two columns is visible, and
        // the reverse with two.
        viewHolder.multiButton.setVisibility(column == 1 ? View.VISIBLE : View.GONE);
        viewHolder.singleButton.setVisibility(column == 1 ? View.GONE : View.VISIBLE);
        viewHolder.multiButton.setOnClickListener(v -> {
            viewHolder.multiButton.setVisibility(View.GONE);
            viewHolder.singleButton.setVisibility(View.VISIBLE);
            setColumnCount(2);
        });
        viewHolder.singleButton.setOnClickListener(v -> {
            viewHolder.multiButton.setVisibility(View.VISIBLE);
            viewHolder.singleButton.setVisibility(View.GONE);
            setColumnCount(1);
        });
        mConnectStateLayout = (RelativeLayout) viewHolder.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) viewHolder.findViewById(R.id.tv_hq_connect_state);
    }

    private void setViewType(int viewType, boolean needRefresh){
        this.viewType = viewType;
        viewHolder.multiColumnAdapter.setViewType(viewType);
        if(needRefresh){
            refreshData();
        }
    }

    /**
     * Saves the count so the next screen opens with it, then swaps in a new layout manager so the
     * grid reflows at once.
     */
    private void setColumnCount(int columnCount){
        column = columnCount;
        PbMultiColumnSettings.saveColumns(column);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        viewHolder.rvMultiColumn.setLayoutManager(staggeredGridLayoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
        viewHolder.initViewColors();
        dataManager.requestHQPush();
    }

    public boolean isTrendViewType(){
        return viewType == 2;
    }

    /**
     * Both list sizing and adapter updates follow viewType. For example, a K-line type sizes the
     * K-line buffer, and setKlineData is then fed that same buffer. hasSelfStock receives true
     * when the list is null or empty.
     */
    private void refreshData(){
        basicInfoList = dataManager.getSelfStock();
        if(viewType == 2){
            dataManager.initTrendList(basicInfoList.size());
        }else{
            // Every non-trend type is a K-line period, so viewType is also passed as the key for
            // the buffer.
            dataManager.initKLineList(basicInfoList.size(), viewType);
        }
        runOnUiThread(() -> {
            viewHolder.setRefreshing(false);
            viewHolder.multiColumnAdapter.setBasicData(basicInfoList);
            viewHolder.hasSelfStock(basicInfoList == null || basicInfoList.size() < 1);
            if(isTrendViewType()){
                viewHolder.multiColumnAdapter.setTrendData(dataManager.getTrendList());
            }else{
                viewHolder.multiColumnAdapter.setKlineData(dataManager.getKLineList(viewType));
            }
        });
    }

    @Override
    public void onDataAllReturn(JSONObject data, int opRet, int errCode, int errID, int reserved, int xh, int record) {
        super.onDataAllReturn(data, opRet, errCode, errID, reserved, xh, record);
        // 11: trend data, 13: k-line data
        if(errID == 11){
            // The manager matches the reply serial xh to an item and returns its position, or -1
            // when nothing matches.
            int position = dataManager.onTrendReturn(data, xh);
            if(position == -1){
                return;
            }
            PbMultiColumnSettings.isTrendView(viewType);
            // In K-line views the trend reply also updates that item's K-line entry, so the cell
            // stays current between K-line replies.
            if(PbMultiColumnSettings.isKLineView(viewType)){
                dataManager.updateKLineFromTrend(viewType, position);
            }
            runOnUiThread(() -> viewHolder.multiColumnAdapter.notifyItemChanged(position));
        }else if(errID == 13){
            // K-line replies are dropped while the trend view is showing, because the adapter is
            // not reading that buffer.
            if(viewType == 2){
                return;
            }
            int position = dataManager.onKLineReturn(data, xh, viewType);
            if(position == -1){
                return;
            }
            runOnUiThread(() -> viewHolder.multiColumnAdapter.notifyItemChanged(position));
        }
    }

    @Override
    public void onDataPush(JSONObject data, int type, int code, int option, int xh, int record, int chgmask) {
        super.onDataPush(data, type, code, option, xh, record, chgmask);
        // Both 56005 and 56006 refresh the quick-trade record status and return before quote
        // handling; only 56005 also processes a pop-up from the payload.
        if (option == 56005){
            PbQuickTradeManager.getInstance().refreshPCRecordStatus();
            processPopWindow(data, code);
            return;
        }
        if (option == 56006){
            PbQuickTradeManager.getInstance().refreshPCRecordStatus();
            return;
        }
        // quote push: refresh the visible items
        if(type == 90000){
            refreshPushedItems();
        }
    }

    /**
     * Only the positions on screen go to the manager, which returns the indices whose data
     * changed; null or empty means nothing is redrawn.
     */
    private void refreshPushedItems(){
        int position[] = viewHolder.getVisibleItemsPositons();
        List<Integer> indexList = dataManager.refreshPush(position, viewType);
        if(indexList == null || indexList.isEmpty()){
            return;
        }
        runOnUiThread(() -> {
            for(Integer index : indexList){
                PbLog.d("SelfStockDataManager", " refresh hq. position:" + index);
                viewHolder.multiColumnAdapter.notifyItemChanged(index);
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dataManager != null){
            dataManager.clear();
        }
    }

    /**
     * Starts as true so the banner stays hidden until a state change arrives.
     */
    boolean connected = true;
    @Override
    public void getNewConnectState(boolean state) {
        connected = state;
        if (mConnectStateLayout != null) {
            if (!connected) {
                mConnectStateLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the banner's space, so the grid does not jump
                // when the connection drops.
                mConnectStateLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDisConnected() {
        // Only the banner text changes here; getNewConnectState controls whether the banner is
        // visible.
        if (mConnectStateText != null) {
            mConnectStateText.setText(getResources().getText(R.string.IDS_CONNECT_STATE_DISCONNECTED));
        }
    }

    @Override
    public void onConnecting() {
        if (mConnectStateText != null) {
            mConnectStateText.setText(getResources().getText(R.string.IDS_CONNECT_STATE_CONNECTING));
        }
    }

    @Override
    public void onReConnected() {
        // After a reconnect the whole list is reloaded, the same as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button selects one entry of columns, and setViewType reloads the data with it. An
        // unknown id leaves the view type as it was.
        if (checkedId == R.id.mul_rb_fenshi) {
            //分时
            setViewType(columns[0], true);
        } else if (checkedId == R.id.mul_rb_ri_kline) {
            //日K
            setViewType(columns[1], true);
        } else if (checkedId == R.id.mul_rb_minute_kline) {
            //1分钟
            setViewType(columns[2], true);
        } else if (checkedId == R.id.mul_rb_five_minute_kline) {
            //5分钟
            setViewType(columns[3], true);
        }else if (checkedId == R.id.mul_rb_fifteen_minute_kline) {
            //15分钟
            setViewType(columns[4], true);
        }
    }

}
