/*
 * Shows a bottom sheet listing a contract ranking in rising or falling order, requested through
 * the quote service module for one stock record. setupLayout builds the window, the two tabs and
 * the list, then sends the first rising request; selecting a tab sends a request for that tab's
 * flag. Each request stores its id in requestId, and onDataReturned accepts only a reply with that
 * id, parses it with parseRankList and refills the adapter's list in place. reShow reuses the
 * dialog: it empties the list, selects the rising tab, re-requests when no reply is pending and
 * reapplies colors if the theme id changed.
 */
package com.galrero.pbmobile.stockdetail.zhishu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbGPListViewAdapter;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZhiShuLingZhangDialog extends Dialog
{
    /**
     * These are the tab tags and requestRankData arguments; only "0" selects the rising order, and
     * any other tag, including null, selects the other one.
     */
    private static final String RANK_UP_FLAG = "0";
    private static final String RANK_DOWN_FLAG = "1";

    private PbStockRecord mStockRecord;
    /**
     * Id of the last rank request sent; -1000 marks that no reply is pending. It starts at 0, so
     * reShow re-requests only after onDataReturned has consumed a reply.
     */
    private int requestId;

    private View closeButton;
    private TabLayout mTabLayout;
    private ListView mListView;
    private PbGPListViewAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; it is cleared and refilled in place, never replaced, so
     * notifyDataSetChanged sees the new rows.
     */
    private ArrayList<PbTopRankData> rankList = new ArrayList<>();
    private TabLayout.Tab risingTab;

    private String themeId;
    private View contentView;

    /**
     * Quote module looked up on the first request and reused afterwards.
     */
    private PbModuleObject module;
    private int rankMarketType;

    public PbZhiShuLingZhangDialog(@NonNull Context context)
    {
        super(context);
        setupLayout(context);
    }

    public PbZhiShuLingZhangDialog(@NonNull Context context, int themeResId)
    {
        super(context, themeResId);
        setupLayout(context);
    }

    protected PbZhiShuLingZhangDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        setupLayout(context);
    }

    public PbZhiShuLingZhangDialog(@NonNull Context context, PbStockRecord stockRecord, int rankMarketId)
    {
        this(context, R.style.ActionSheetDialogStyle);
        this.mStockRecord = stockRecord;
        this.rankMarketType = rankMarketId;
        // this(...) already ran setupLayout while mStockRecord was null, so that request returned
        // early. With the record and market type now set, this second call inflates the layout
        // again and sends the rising request.
        setupLayout(context);
    }

    public void reShow()
    {
        // The old rows are cleared first so the previous ranking is not shown while the new one
        // loads.
        rankList.clear();
        mAdapter.notifyDataSetChanged();

        // If the falling tab was selected, this fires onTabSelected and sends a rising request,
        // which gives requestId a new id, so the check below sends no second one. If the rising
        // tab was already selected, only the check below can send a request.
        risingTab.select();
        if (requestId == -1000)
        {
            requestRankData(RANK_UP_FLAG);
        }
        String themeId = PbThemeManager.getInstance().getCurrentThemeId();
        // Colors are reapplied only when the theme id differs from the one applied last; a null
        // current id leaves them as they are.
        if (themeId != null && !themeId.equals(this.themeId)) {
            this.themeId = themeId;
            applyThemeColors();
        }
        show();
    }

    private void setupLayout(Context context)
    {
        contentView = View.inflate(context, R.layout.pb_zhishu_lingzhang, null);
        setContentView(contentView);
        closeButton = findViewById(R.id.pb_zhishu_more_close);
        closeButton.setOnClickListener(view -> dismiss());

        // Height is the screen height minus 109dp, the status bar and the public header height,
        // truncated to int. For example, 1920 px minus 327, 72 and 144 px gives 1377 px, with the
        // sheet pinned to the bottom.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (PbViewTools.getScreenSize(context).heightPixels
                - PbViewTools.dip2px(context, 109f)
                - SizeUtils.getStatusBarHeight(context)
                - context.getResources().getDimension(R.dimen.pb_public_head_height)));
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        mTabLayout = (TabLayout) findViewById(R.id.pb_zhishu_more_tab);
        // 设置颜色
        themeId = PbThemeManager.getInstance().getCurrentThemeId();
        applyThemeColors();

        risingTab = mTabLayout.newTab();
        risingTab.setText("领涨");
        risingTab.setTag((Object) RANK_UP_FLAG);
        TabLayout.Tab falling = mTabLayout.newTab();
        falling.setText("领跌");
        falling.setTag((Object) RANK_DOWN_FLAG);
        // Both tabs are added selected; the later call to risingTab.select() leaves the rising tab as
        // the initial one.
        mTabLayout.addTab(risingTab, true);
        mTabLayout.addTab(falling, true);

        // The listener is attached only after this select, so building the tabs sends no request;
        // the initial rising request is sent explicitly at the end.
        risingTab.select();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                Object tag = tab.getTag();
                // Each selection sends a request with the tab's tag; reselecting the current tab
                // does nothing.
                requestRankData(tag);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });

        mListView = (ListView) findViewById(R.id.pb_zs_more_list);

        mAdapter = new PbGPListViewAdapter(context, rankList);
        mListView.setAdapter(mAdapter);

        requestRankData(RANK_UP_FLAG);
    }

    /**
     * Returns false for replies to other requests so the caller can offer them elsewhere; replies
     * received while hidden are consumed but dropped, and requestId is reset so reShow sends a fresh one.
     */
    public boolean onDataReturned(int requestID, JSONObject aResultObject)
    {
        if (requestId != requestID)
        {
            return false;
        }
        if (!isShowing())
        {
            requestId = -1000;
            return true;
        }
        // requestId is reset before parsing, so reShow can send a new request even when the reply
        // holds no usable rows.
        requestId = -1000;
        ArrayList<PbTopRankData> data = parseRankList(aResultObject);
        // A null result, from a null reply, no Data, an empty Data or no RankSize, leaves the
        // shown rows untouched; an empty RankSize yields an empty list and clears them.
        if (null != data)
        {
            rankList.clear();
            rankList.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
        return true;
    }

    private void applyThemeColors()
    {
        mTabLayout.setSelectedTabIndicatorColor(getThemeColor("c_1_1"));
        mTabLayout.setTabTextColors(getThemeColor("c_1_6"), getThemeColor("c_1_1"));
        mTabLayout.setBackgroundColor(getThemeColor("c_3_1"));

        if (PbThemeManager.getInstance().isBlackTheme()) {
            closeButton.setBackgroundResource(R.drawable.pb_hq_close_more_dialog_arrow_black);
        } else {
            closeButton.setBackgroundResource(R.drawable.pb_hq_close_more_dialog_arrow);
        }
        closeButton.setBackgroundColor(getThemeColor("c_3_1"));
        contentView.setBackgroundColor(getThemeColor("c_3_1"));
    }

    private int getThemeColor(String key)
    {
        PbThemeManager manager = PbThemeManager.getInstance();
        return manager.getColorById(key);
    }

    private void requestRankData(Object tag)
    {
        // Without a record, no request is sent and requestId keeps its previous value.
        if (null == mStockRecord) {
            return;
        }

        String contractId = mStockRecord.ContractID;
        // Only four contract ids map to a market id, for example "399006" gives 90; any other
        // contract returns without a request.
        int marketId = 0;
        if (contractId.equals("399001"))
        {
            marketId = 83;
        }
        else if (contractId.equals("399006"))
        {
            marketId = 90;
        }
        else if (contractId.equals("399007"))
        {
            marketId = 87;
        }
        else if (contractId.equals("000001"))
        {
            marketId = 81;
        }
        else
        {
            return;
        }
        int isDown = 0;
        if (RANK_UP_FLAG.equals(tag))
        {
            isDown = 0;
        }
        else
        {
            isDown = 0x65;
        }
        PbJSONObject reqJson = new PbJSONObject();
        reqJson.put("5", String.valueOf(10), false);
        String strParams = reqJson.toJSONString();
        if (module == null)
        {
            module = new PbModuleObject();
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, module);
        }
        PbHQService mMarket = (PbHQService) module.mModuleObj;
        // rankMarketType is passed as both of the first two arguments, and the returned id
        // replaces requestId, so onDataReturned accepts only this request's reply.
        requestId = mMarket.HQQueryContractRank(rankMarketType, rankMarketType, marketId, isDown, strParams);

        PbLog.d("==>", "请求领涨跌数据");
    }

    private ArrayList<PbTopRankData> parseRankList(JSONObject aResultObject)
    {
        if (null == aResultObject)
        {
            return null;
        }
        ArrayList<PbTopRankData> listRankData = null;
        // Only the first element of Data is read. Its "801" and "800" values are parsed once and
        // copied into every row as sort field and range.
        JSONArray dataArray = (JSONArray) aResultObject.get("Data");
        if (null != dataArray)
        {
            if (dataArray.size() > 0)
            {
                JSONObject dataObj = (JSONObject) dataArray.get(0);
                JSONArray rankSizeArr = (JSONArray) dataObj.get("RankSize");
                if (null != rankSizeArr)
                {
                    // Each RankSize element becomes one row, in the order received, with its
                    // string values converted through PbSTD.
                    listRankData = new ArrayList<PbTopRankData>(rankSizeArr.size());

                    short sortFieldID = (short) PbSTD.StringToInt(dataObj.getAsString("801"));
                    short nDataRangeID = (short) PbSTD.StringToInt(dataObj.getAsString("800"));
                    for (int i = 0; i < rankSizeArr.size(); i++)
                    {
                        PbTopRankData rank = new PbTopRankData();
                        JSONObject dataObjTmp = (JSONObject) rankSizeArr.get(i);
                        rank.sortField = sortFieldID;
                        rank.range = nDataRangeID;
                        rank.code = dataObjTmp.getAsString("10");
                        rank.market = (short) PbSTD.StringToInt(dataObjTmp.getAsString("11"));
                        rank.fSortValue = PbSTD.StringToValue(dataObjTmp.getAsString("802"));
                        rank.nLastClear = PbSTD.StringToInt(dataObjTmp.getAsString("24"));
                        rank.nLastClose = PbSTD.StringToInt(dataObjTmp.getAsString("23"));
                        rank.nLastPrice = PbSTD.StringToInt(dataObjTmp.getAsString("29"));
                        listRankData.add(rank);
                    }
                }
            }
        }
        return listRankData;
    }
}
