/*
 * Lets the user pick the trading server address for one trade type, taken from the intent, and
 * optionally add or delete addresses. onPreCreated themes the header, reads the trade type and
 * finds the views in registerLimitReceiver, then builds the list in resetResourceConfig, so that
 * order must hold. A changed tap is kept in selectedAddress and written by onPause through
 * saveTradeSelectNode. Adding or deleting an entry shows the confirm button instead, which writes
 * the whole list with saveTradeServerAddress and exits the app on success.
 */
package com.galrero.pbmobile.settings.address;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Iterator;

import net.minidev.json.JSONObject;

public class PbTradeAddressSelectActivity extends PbBaseActivity {
    /**
     * Intent extra key for the trade type; read in registerLimitReceiver and passed on to the
     * add-address screen.
     */
    public static final String TRADE_TYPE_NUM = "TRADE_TYPE";
    private RecyclerView recyclerView;
    private JSONObject tradeServerInfo;
    private PbAddressAdapter addressAdapter;
    private String tradeType;
    private ArrayList<PbAddressAdapter.AddressBean> addressList;
    private View confirmButton;
    /**
     * Index stored as selected when the screen opened, from addresses[1]; stays 0 when none was
     * stored, and taps are compared against it to tell whether the choice changed.
     */
    private int selectedPosition;
    private String addressMode;
    /**
     * Pending choice written in onPause; null means there is nothing to persist.
     */
    private PbAddressAdapter.AddressBean selectedAddress;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_activity_trade_address);
        // Must run before resetResourceConfig, which needs tradeType, recyclerView and
        // confirmButton set here.
        registerLimitReceiver();
        resetResourceConfig();
    }

    private void resetResourceConfig() {
        PbModuleObject moduleObject = new PbModuleObject();
        // queryModule fills moduleObject with the trade-speed module, which the cast below relies
        // on.
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, moduleObject);
        PbTradeSpeedService moduleTradeSpeed = (PbTradeSpeedService)moduleObject.mModuleObj;
        tradeServerInfo = PbAddressUtils.readTradeServer(moduleTradeSpeed);

        // Falls back to "PBFILE_MODE_ZS" when the preference is unset; the same mode is passed to
        // saveTradeServerAddress when confirming.
        addressMode = PbPreferenceEngine.getInstance().getString("MySettingConfig", "pref_key_app_address_mode", "PBFILE_MODE_ZS");
        PbJYAccountDataManager.getInstance().initHistoryAccountData(getApplicationContext(), addressMode);

        String nodeId = PbAddressUtils.getTradeSelectNodeId(tradeType);
        // Index 0 holds the address list and index 1 the stored selected index, which may be null;
        // when the whole result is null, no adapter or listeners are set up and the header taps
        // below do nothing.
        Object[] addresses = PbAddressUtils.getTradeServerByLoginType(tradeServerInfo, tradeType, nodeId);
        if (addresses != null) {
            LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
            layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutmanager);
            addressList = (ArrayList) addresses[0];
            addressAdapter = new PbAddressAdapter(this, 12, addressList);
            recyclerView.setAdapter(addressAdapter);
            if (addresses[1] != null) {
                selectedPosition = PbSTD.StringToInt(addresses[1].toString());
                // A stored index of 0 skips setSelection and leaves the adapter's own starting
                // selection.
                if (selectedPosition != 0) {
                    addressAdapter.setSelection(selectedPosition);
                }
            }

            addressAdapter.setOnItemClickListener((pos, id, isAdd) -> {
                if (!isAdd) {
                    addressAdapter.setSelection(pos);
                    // The flag is true only when the tapped row differs from selectedPosition;
                    // with a stored index of 2, tapping row 2 passes false and clears any pending
                    // selection.
                    onAddressSelected(addressList.get(pos),pos == selectedPosition?false:true);
                } else {
                    // The add row opens the add screen with request code 102; onActivityResult
                    // checks for result code 102 from it.
                    Intent intent = new Intent(PbMobileApplication.getInstance(), PbAddAddressActivity.class);
                    intent.putExtra("VIEW_TYPE", "VIEW_TYPE2");
                    intent.putExtra(TRADE_TYPE_NUM, tradeType);
                    startActivityForResult(intent, 102);
                }
            });

            addressAdapter.setOnDeleteClickListener((pos, id) -> {
                View v = recyclerView.getLayoutManager().findViewByPosition(pos);
                // The entry is removed only once the delete animation calls back; selection then
                // moves to row 0 and the confirm button appears, so deletions are saved only
                // through that button.
                PbAddressUtils.showDeleteAnimation(v, v1 -> {
                    addressList.remove(pos);
                    addressAdapter.setSelection(0);
                    registerNetworkChangeReceiver();
                });
            });
        }

        View view = findViewById(R.id.pb_add_site_head);
        // eight taps within five seconds switch the list into edit mode
        view.setOnClickListener(new View.OnClickListener() {
            // Sliding window of the last eight tap times, oldest first.
            private long[] mHits = new long[8];
            @Override
            public void onClick(View v) {
                // Shifts out the oldest time and stores the newest last, so the check below passes
                // when the eighth-last tap is at most 5000 ms old.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - mHits[0] <= 5000) {
                    if (addressAdapter != null) {
                        // Clearing the window means re-entering edit mode needs eight fresh taps.
                        for (int i = 0; i < mHits.length; i++) {
                            mHits[i] = 0;
                        }
                        addressAdapter.refreshWithEditable(true);
                        if (addressAdapter.isEditable()) {
                            recyclerView.smoothScrollToPosition(addressAdapter.getItemCount());
                            // The 600 ms delay gives the smooth scroll time to lay out the last
                            // row before its view is looked up and animated.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    View v = recyclerView.getLayoutManager().findViewByPosition(addressAdapter.getItemCount() - 1);
                                    PbAddressUtils.showAnimation(v);
                                }
                            }, 600);


                        }
                    }
                }
            }
        });



    }

    private void onAddressSelected(PbAddressAdapter.AddressBean addressBean,boolean isAddressChanged){
        // In edit mode a tap only moves the highlight; the pending selection is untouched.
        if (addressAdapter.isEditable()) {

        } else {
            if (isAddressChanged){
                setSelectedAddress(addressBean);

                // When accounts of this trade type are online, asks whether to log them out;
                // answering no keeps the new address pending, and it is still saved on pause.
                ArrayList<Integer> onlineCid = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(tradeType);
                if (onlineCid != null && onlineCid.size() > 0) {
                    new PbAlertDialog(PbActivityStack.getInstance().currentActivity())
                            .builder()
                            .setCanceledOnTouchOutside(false)
                            .setMsg("您已改变了交易登陆站点,\n是否退出交易重新登陆新站点？")
                            .setPositiveButton("是", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    logoutAccount(onlineCid);
                                }
                            }).setNegativeButton("否", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).setContentGravity(Gravity.CENTER).show();
                }
            }else{
                setSelectedAddress(null);
            }

        }
    }

    /**
     * Shows the confirm button, vibrating it only when it was hidden, and drops the pending
     * selection so list edits are saved only through confirm.
     */
    private void registerNetworkChangeReceiver() {
        if(confirmButton.getVisibility() == View.GONE){
            confirmButton.setVisibility(View.VISIBLE);
            PbAddressUtils.showVibrateAnimation(confirmButton);
        }

        setSelectedAddress(null);
    }

    /**
     * Hides the confirm button and, if the adapter's selection differs from the opening one, makes
     * that entry the pending selection.
     */
    private void registerHQBroadCast() {
        if(confirmButton.getVisibility() == View.VISIBLE){
            confirmButton.setVisibility(View.GONE);
        }

        if (addressAdapter.getSelection()!=selectedPosition){
            setSelectedAddress(addressList.get(addressAdapter.getSelection()));
        }
    }


    private void setSelectedAddress(PbAddressAdapter.AddressBean addressBean){
        selectedAddress = addressBean;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also runs when the add screen is opened, so a pending choice is saved before leaving.
        if (selectedAddress!=null){
            PbAddressUtils.saveTradeSelectNode(selectedAddress,tradeType);
        }
    }

    protected void logoutAccount(ArrayList<Integer> onlineCid) {

        // Logs out every online account id, then clears the current id, the contract map and the
        // refresh flag before handing page id 802002 to PbUIManager.
        Iterator<Integer> it = onlineCid.iterator();
        while (it.hasNext()) {
            int cid = it.next();
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
        PbJYDataManager.getInstance().clearCurrentCid();
        ProfitCheckManager.getInstance().clearContractMap();
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
        Intent nextIntent = new Intent();
        nextIntent.putExtra("pageId", 802002);
        PbUICommand uiCommand = new PbUICommand(802002, PbTradeAddressSelectActivity.this, nextIntent, true);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 102) {
            PbAddressAdapter.AddressBean addressBean = data.getParcelableExtra("SiteData");
            boolean willSave = data.getBooleanExtra("Selected", false);
            // Accepted only when ip and port1 are set; the entry is appended, so with three
            // entries it lands at index 3, and when "Selected" is true that last index becomes the
            // adapter selection.
            if (addressBean instanceof PbAddressAdapter.AddressBean) {
                if (addressBean.ip != null && addressBean.port1 != null) {
                    registerNetworkChangeReceiver();
                    if (addressList == null) {
                        addressList = new ArrayList<>();
                    }
                    addressList.add(addressBean);
                    // Builds an adapter when the initial load produced none.
                    if (addressAdapter == null) {
                        addressAdapter = new PbAddressAdapter(this, 12, addressList);
                    }
                    addressAdapter.notifyDataSetChanged();
                    if (willSave) {

                        addressAdapter.setSelection(addressList.size() - 1);
                    }
                    if (recyclerView != null) {
                        recyclerView.smoothScrollToPosition(addressAdapter.getItemCount());
                    }
                }

            }
        }
    }

    private void registerLimitReceiver() {

        // Colours come from theme palette ids rather than fixed values.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,
                R.id.pb_add_site_line, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,
                R.id.pb_add_site_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,
                R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,
                R.id.tv_public_head_right, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,
                R.id.pb_add_site_edit_line, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,
                R.id.pb_add_site_edit_tv, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,
                R.id.pb_add_site_restart_bt, "c_28_1");

        TextView titleTv = (TextView) findViewById(R.id.tv_public_head_middle_name);
        // Read here, before resetResourceConfig uses it for the node id and server lookup.
        tradeType = getIntent().getStringExtra(TRADE_TYPE_NUM);
        titleTv.setText("选择".concat(PbAddressUtils.getTradeTypeName(tradeType)).concat("交易服务器"));
        titleTv.setVisibility(View.VISIBLE);
        TextView cancelTv = (TextView) findViewById(R.id.tv_public_head_right);
        cancelTv.setText(R.string.IDS_QuXiao);
        cancelTv.setVisibility(View.VISIBLE);
        cancelTv.setOnClickListener(view ->
        {
            finish();
        });

        recyclerView = (RecyclerView) findViewById(R.id.pb_recyclerView);
        confirmButton = findViewById(R.id.pb_btn_confirm);
        confirmButton.setOnClickListener(view -> {
            // Saves the full list with the adapter's current selection; a positive code counts as
            // success and exits the app, anything else shows the status in a toast.
            int code = PbAddressUtils.saveTradeServerAddress(addressList, addressAdapter.getSelection(), tradeServerInfo, tradeType,addressMode);
            if (code > 0){
                PbActivityStack.getInstance().AppExit(false);
            }else{
                Toast.makeText(this, "保存文件失败! status=" + code, Toast.LENGTH_LONG).show();
            }
        });


    }

}
