/*
 * Reuses PbQiQuanFragment as a picker. The title bar is hidden. Tapping a row on the left or right
 * list turns its record into the current option in global data, sets result code 9876 and closes
 * the host activity.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galrero.pbmobile.hq.PbQiQuanFragment;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

public class PbQQTradeTSelectFragment extends PbQiQuanFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v =  super.onCreateView(inflater, container, savedInstanceState);

        // Hidden after the parent builds the view, so only the lists stay visible.
        incl_head_titlebar.setVisibility(View.GONE);


        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //选中合约并返回
        if (parent == mListViewLeft) {    //看涨
            // Taps are ignored when the backing list is empty or the list view's mbNegation flag
            // is set.
            if (mUpOptionList == null || mUpOptionList.isEmpty()) {
                return;
            }
            if (mListViewLeft.mbNegation) { // 中立区域
                return;
            }
            // position indexes mUpDatas directly, so it must line up with the rows of the left
            // list.
            selectRecord(mUpDatas, position);

        } else if (parent == mListViewRight) {   //看跌
            if (mDownOptionList == null || mDownOptionList.isEmpty()) {
                return;
            }
            if (mListViewRight.mbNegation) { // 中立
                return;
            }
            selectRecord(mDownDatas, position);
        }
    }

    /**
     * Returning true consumes every long press, so no click follows it and nothing is selected.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListViewLeft) {    // 看涨

        } else if (parent == mListViewRight) {   // 看跌

        } else { // 中间
        }
        return true;
    }

    /**
     * Copies market, contract, group flag and name into a new PbCodeInfo, stores it as the current
     * option with the from-list flag, and finishes the activity.
     */
    private void selectRecord(ArrayList<PbStockRecord> datas,
                                                   int position) {
        PbStockRecord record = datas.get(position);
        PbCodeInfo selectedOption = new PbCodeInfo(record.MarketID, record.ContractID, record.GroupFlag);
        selectedOption.ContractName = record.ContractName;
        PbGlobalData.getInstance().setCurrentOption(selectedOption);
        PbGlobalData.getInstance().setSelectRecordFormLisyView(true);
        //返回选择结果
        if (mActivity != null) {
            mActivity.setResult(9876);
        }
        mActivity.finish();

    }

}
