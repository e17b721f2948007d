/*
 * Lists options filtered by underlying, expiry date and option type, and hands the tapped one back
 * through global data. The full list is loaded on a background thread in onResume and passed to
 * the handler, which copies it into displayList, the list the adapter is bound to. Choosing an
 * underlying or date in a bottom sheet, or toggling the radio group, updates the filter fields and
 * reloads the list on the main thread. The filters start at no contract, market 0 and date 0, the
 * same values the "all" entries in the sheets set.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.trade.adapter.PbQQTradeSearchOptionListAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;

import java.util.ArrayList;

public class PbQQTradeSelectAllFragment extends PbBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Message code the handler treats as a fresh option list carried in obj.
     */
    protected static final int UPDATE_UI = 1;
    private View rootView;
    private Context context;
    private LinearLayout targetLayout, dateLayout;
    private TextView targetNameText, dateText;
    private ListView listView;
    private PbBottomTargetListDialog targetDialog;
    private PbSheetDialogSelectAdapter sheetAdapter;
    private RadioGroup radioGroup;
    private PbQQTradeSearchOptionListAdapter optionListAdapter;

    private ArrayList<String> targetNames;
    private ArrayList<PbCodeInfo> optionList;
    /**
     * Backing list of the adapter; it is only cleared and refilled, never replaced, so
     * notifyDataSetChanged shows the new contents.
     */
    private ArrayList<PbCodeInfo> displayList;

    //ContractID
    private String contractId = null;
    //MarketID
    private short marketId = 0;

    /**
     * Expiry filter: 0 for all dates, otherwise the integer parsed from the chosen date string.
     */
    private int expireDate = 0;
    /**
     * Set to 0 or 1 by the radio group.
     */
    private byte optionType = 0;


    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_qq_select_all_fragment, null);

        context = mActivity;
        // initRadioGroup creates the name list that the underlying sheet fills, and initListView
        // creates displayList and binds it to the adapter.
        initRadioGroup();
        initTargetView();
        initDateView();
        initListView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched off the main thread, and the display list update and adapter refresh
        // are posted back through the handler.
        new Thread(){
            @Override
            public void run() {
                // Uses the filter values current when the thread starts; a null result leaves
                // displayList as it was, but the handler still refreshes the adapter.
                ArrayList<PbCodeInfo> list = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(contractId, marketId, expireDate, optionType);
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_UI, list));
            }
        }.start();
    }

    public class OnCheckedChangeListeners implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each button sets the type and reloads synchronously; other ids are ignored.
            if(checkedId == R.id.rb_rengou){
                optionType = 0;
                refreshOptionList();
                optionListAdapter.notifyDataSetChanged();
            }else if(checkedId == R.id.rb_rengu){
                optionType = 1;
                refreshOptionList();
                optionListAdapter.notifyDataSetChanged();
            }

        }
    }

    private void initRadioGroup(){
        targetNames = new ArrayList<>();
        optionList = new ArrayList<>();
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_gougu);
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListeners());
    }

    private void initListView(){
        // Guarded so the view lookup and the adapter are set up only once.
        if(listView == null){
            listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setOnItemClickListener(this);
            displayList = new ArrayList<>();
            optionListAdapter = new PbQQTradeSearchOptionListAdapter(context, displayList, false, true);
            listView.setAdapter(optionListAdapter);
        }
    }

    // 初始化合约标的view
    private void initTargetView() {
        targetNameText = (TextView) rootView.findViewById(R.id.tv_biaodiname);
        targetLayout = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi);
        targetLayout.setOnClickListener(this);
    }

    private void initDateView() {
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.llayout_date);
        dateLayout.setOnClickListener(this);
    }

    /**
     * Position 0 is an all-underlyings entry with a null ContractID and market 0, so dialog
     * position n maps to underlying n-1. The underlyings are fetched anew on each call.
     */
    private ArrayList<PbCodeInfo> getTargetList() {
        ArrayList<PbCodeInfo> list = new ArrayList<>();
        ArrayList<PbCodeInfo> biaoDiList = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal();
        PbCodeInfo quanbu = new PbCodeInfo();
        quanbu.ContractName = context.getResources().getString(R.string.IDS_QuanBuBiaoDi);
        quanbu.ContractID = null;
        quanbu.GroupOffset = 0;
        quanbu.MarketID = 0;
        list.add(quanbu);
        for (int i = 0; i < biaoDiList.size(); i++) {
            list.add(biaoDiList.get(i));
        }
        return list;
    }

    /**
     * Prepends the all-dates label, which dateCallback recognises by its text.
     */
    private ArrayList<String> getDateList(String contractID, short marketID) {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> dateList = PbHQDataManager.getInstance().getHQData_QQ().getDateArray(contractID, marketID);
        list.add(context.getResources().getString(R.string.IDS_QuanBuRiQi));
        for(int i = 0; i < dateList.size(); i++){
            list.add(dateList.get(i));
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The names come from getTargetList, which targetCallback calls again, so dialog positions
        // match while the underlying list is unchanged; the current label is passed along to the
        // sheet.
        if (id == R.id.llayout_biaodi) {
            targetDialog = new PbBottomTargetListDialog(context);
            ArrayList<PbCodeInfo> targetList = getTargetList();
            if (targetList != null) {
                targetNames.clear();
                for (int i = 0; i < targetList.size(); i++) {
                    targetNames.add(targetList.get(i).ContractName);
                }
            }
            sheetAdapter = new PbSheetDialogSelectAdapter(context, targetNames, targetNameText.getText());
            targetDialog.setContent(sheetAdapter);
            targetDialog.setDialogCallback(targetCallback);
            targetDialog.show();
        } else if (id == R.id.llayout_date) {
            targetDialog = new PbBottomTargetListDialog(context);
            sheetAdapter = new PbSheetDialogSelectAdapter(context, getDateList(contractId, marketId), dateText.getText());
            targetDialog.setContent(sheetAdapter);
            targetDialog.setDialogCallback(dateCallback);
            targetDialog.show();
        }
    }

    /**
     * Re-fetches the underlying list and takes the entry at the tapped position; position 0 sets
     * the contract to null and the market to 0. The else branch runs only when no entry is found,
     * and it resets the label to all underlyings.
     */
    PbBottomTargetListDialog.DialogcallbackTarget targetCallback
            = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int position) {
            PbCodeInfo result = null;
            ArrayList<PbCodeInfo> list = getTargetList();
            if(list != null){
                result = list.get(position);
            }
            if(result!=null){
                targetNameText.setText(result.ContractName);
                contractId = result.ContractID;
                marketId = result.MarketID;
            }else{
                targetNameText.setText(context.getResources().getString(R.string.IDS_QuanBuBiaoDi));
                contractId = "";
                marketId = 0;
            }
            refreshOptionList();
            optionListAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Rebuilds the date list for the current underlying on each lookup. The all-dates label sets
     * expireDate to 0; any other entry is parsed with PbSTD.StringToInt.
     */
    PbBottomTargetListDialog.DialogcallbackTarget dateCallback
            = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int position) {
            dateText.setText(getDateList(contractId, marketId).get(position));
            if(getDateList(contractId, marketId).get(position).equals(context.getResources().getString(R.string.IDS_QuanBuRiQi))){
                expireDate = 0;
            }else{
                expireDate = PbSTD.StringToInt(getDateList(contractId, marketId).get(position));
            }
            refreshOptionList();
            optionListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index displayList, the adapter's own list.
        PbCodeInfo selectedOption = displayList.get(position);

        PbGlobalData.getInstance().setCurrentOption(selectedOption);
        PbGlobalData.getInstance().setSelectRecordFormLisyView(true);

        // Closes the host activity right after the choice is stored.
        mActivity.finish();
    }

    private void refreshOptionList(){
        // Runs on the main thread; a null result keeps the previous rows.
        optionList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(contractId, marketId, expireDate, optionType);
        if(optionList!=null){
            displayList.clear();
            displayList.addAll(optionList);
        }
    }

    /**
     * handler用来发送消息 ，更新ui
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // preHandleMessage can drop the message before it is applied.
            if (!preHandleMessage(msg))
                return;
            if (msg.what == UPDATE_UI) {
                // A null list still triggers the adapter refresh, with the rows unchanged.
                if (msg.obj != null) {
                    optionList = (ArrayList<PbCodeInfo>) msg.obj;
                    displayList.clear();
                    displayList.addAll(optionList);
                }
                optionListAdapter.notifyDataSetChanged();
            }
        }

    };


}
