/*
 * Lets the user pick a market-data (HQ) server site, remembering the choice per address mode under
 * "HQ_SERVER_FZ" or "HQ_SERVER_ZS". Startup reads the saved index, loads sites from
 * `PbAddressUtils.getHqServerSite()`, and selects that index in the adapter. Tapping the title
 * eight times within five seconds switches the adapter to editable mode, where sites can be added
 * through `PbAddAddressActivity` or deleted. Any add or delete reveals the restart button. While
 * that button is hidden, picking a site saves it and finishes with result code 22; once it is
 * visible, restart writes only manually added sites to file and exits the app.
 */
package com.galrero.pbmobile.settings.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.address.PbAddressAdapter.AddressBean;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbHQSiteSelectActivity extends PbBaseActivity implements View.OnClickListener, PbAddressAdapter.OnDeleteClickListener, PbAddressAdapter.OnItemClickListener {
    private TextView cancelView,titleView,editTextView;
    private RecyclerView recyclerView;
    private Button restartButton;
    private PbAddressAdapter adapter;
    private ArrayList<PbAddressAdapter.AddressBean> addressList;
    private ArrayList<String> serverList;
    private int siteType;
    /**
     * This is an adapter position, persisted under a key chosen by the current address mode.
     */
    private 	int selectedIndex;

    /**
     * Holds the last eight title-tap times, oldest first, compared against a 5000 ms window.
     */
    private long[] clickTimestamps = new long[8];
    private int clickWindowMs = 5 * 1000;

    public static final String SELECTOR_HQ_SITE = "selector_hq_site";
    public static final String SELECTOR_TRADE_SITE = "selector_trade_site";

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The order matters: `initViews` supplies `recyclerView`, and `initData` creates the
        // adapter that `bindListeners` registers on.
        this.setContentView(R.layout.activity_pb_add_site);
        initViews();
        setThemeColors();
        initData();
        bindListeners();
    }

    private void initViews() {
        addressList = new ArrayList<>();
        serverList = new ArrayList<>();
        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_ChooseHQServer);
        titleView.setVisibility(View.VISIBLE);

        cancelView = findViewById(R.id.tv_public_head_right);
        cancelView.setText(R.string.IDS_QuXiao);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);
        editTextView = findViewById(R.id.pb_add_site_edit_tv);
        restartButton = findViewById(R.id.pb_add_site_restart_bt);
        restartButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.pb_add_site_recyclerView);
    }

    private void setThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_add_site_line, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.pb_add_site_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_public_head_middle_name,"c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_public_head_right,"c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.pb_add_site_edit_line,"c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.pb_add_site_edit_tv,"c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.pb_add_site_restart_bt,"c_28_1");
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) return;

        // The saved index is read before the list is filled, and it is applied to the adapter
        // further down.
        selectedIndex = getSavedHqIndex();

        serverList = (ArrayList<String>) intent.getSerializableExtra("ServerList");
        // A "siteType" extra equal to `SELECTOR_TRADE_SITE` gives 12; any other value, or none,
        // gives 11.
        siteType = TextUtils.equals(intent.getStringExtra("siteType"), SELECTOR_TRADE_SITE) ? 12 : 11;
        addressList.addAll(PbAddressUtils.getHqServerSite());
        adapter = new PbAddressAdapter(this,11,addressList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        if (selectedIndex <= addressList.size() && adapter != null){
            adapter.setSelection(selectedIndex);
            recyclerView.scrollToPosition(selectedIndex);
        }
    }

    private void bindListeners() {
        adapter.setOnItemClickListener(this);
        adapter.setOnDeleteClickListener(this);
        titleView.setOnClickListener(this);
    }

    public void openHideSetting(){
        // Shifts every stamp one slot left and writes the newest tap into the last slot. With taps
        // at t, t+500 … t+3500, the oldest stamp t exceeds t+3500−5000, so editing opens.
        System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
        //实例化数组从SystemClock.uptimeMillis()开机到现在的毫秒数（手机睡眠的时间不包括在内）
        clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
        if (clickTimestamps[0] > (SystemClock.uptimeMillis() - clickWindowMs) && adapter != null){
            for (int i =0;i < clickTimestamps.length;i++){
                // Zeroing the stamps means eight fresh taps are needed before this can trigger
                // again.
                clickTimestamps[i] = 0L;
            }
            adapter.refreshWithEditable(true);
            recyclerView.smoothScrollToPosition(adapter.getItemCount());
            // The 600 ms delay gives the smooth scroll time to lay out the last row, which
            // `findViewByPosition` returns only once attached.
            new Handler().postDelayed(() -> {
                View addView = recyclerView.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
                PbAddressUtils.showAnimation(addView);
            },600L);
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null){
            return;
        }

        if (v.getId() == titleView.getId()){
            openHideSetting();

        }else if (v.getId() == restartButton.getId()){
            saveAndExit();

        }else if (v.getId() == cancelView.getId()){
            // Cancel finishes without setting any result.
            finish();
        }
    }

    @Override
    public void onItemListener(int position, boolean isEdit, boolean isAdd) {
        if (adapter == null) return;

        if (isAdd){
            Intent intent = new Intent(this,PbAddAddressActivity.class);
            intent.putExtra("VIEW_TYPE","VIEW_TYPE1");
            startActivityForResult(intent,101);
        }else{
            adapter.setSelection(position);
            selectedIndex = position;
            if (restartButton.getVisibility() != View.VISIBLE){
                finishWithResult();
            }
        }
    }

    @Override
    public void onDeleteListener(int position, boolean delete) {
        // `addressBeans` serves only to skip deletion when the adapter has no data.
        ArrayList<AddressBean> addressBeans = new ArrayList<>();
        if (adapter == null) return;
        addressBeans = adapter.getData();
        if (addressBeans == null || addressBeans.size() == 0) return;

        View deleteView =  recyclerView.getLayoutManager().findViewByPosition(position);
        PbAddressUtils.showDeleteAnimation(deleteView,goBack -> {
            // Only index `position - 1` of `addressList` is removed; the loop touches no other
            // element.
            for (int i = addressList.size() - 1;i >= 0; i--){
                if (i == position - 1){
                    addressList.remove(i);
                }
            }

            // When sites remain, the selection resets to position 0 and is saved at once; an
            // emptied list leaves the adapter unchanged.
            if (addressList.size() > 0){
                adapter.updateData(addressList);
                selectedIndex = 0;
                adapter.setSelection(selectedIndex);
                saveSelectedIndex(selectedIndex);
            }

            //删除之后更新重启按钮状态
            getJYConnectStateText();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add screen signals success with result 102, carrying the new site in "SiteData" and
        // a "Selected" flag.
        if (requestCode == 101 && resultCode == 102){
            AddressBean addressBean = data.getParcelableExtra("SiteData");
            boolean isSelect = data.getBooleanExtra("Selected", false);
            if (addressBean != null && adapter != null){
                //新增地址之后更新重启按钮状态
                getJYConnectStateText();

                addressList.add(addressBean);
                adapter.updateData(addressList);
                if (isSelect){
                    // With three sites before the add, the list size becomes four, and position 4
                    // is selected.
                    selectedIndex = addressList.size();
                    adapter.setSelection(selectedIndex);
                }
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    //显示重启按钮并播放抖动动画
    private void getJYConnectStateText() {
        // Only the first call shows and shakes the button; later calls find it visible and do
        // nothing.
        if (restartButton == null) return;
        if (restartButton.getVisibility() != View.VISIBLE){
            restartButton.setVisibility(View.VISIBLE);
            PbAddressUtils.showVibrateAnimation(restartButton);
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The index is persisted, then also returned to the caller under "hq_server_index".
        saveSelectedIndex(selectedIndex);
        bundle.putInt("hq_server_index", selectedIndex);
        intent.putExtras(bundle);
        this.setResult(22, intent);
        finish();
    }

    private void saveAndExit() {
        // Only sites whose source is "ManualAdd" are serialized and passed to `saveHqSiteFile`;
        // sites with any other source are left out.
        ArrayList<JSONObject> addressTradeJsons = new ArrayList<>();

        //添加完重启只筛选出为手动添加类型的数据集保存到文件中
        for (int i = 0; i < addressList.size(); i++){
            AddressBean addressBean = addressList.get(i);
            if (TextUtils.equals(addressBean.source, "ManualAdd")){
                addressTradeJsons.add(PbAddressUtils.getJsonObject(addressBean));
            }
        }
        saveSelectedIndex(selectedIndex);

        PbAddressUtils.saveHqSiteFile(addressTradeJsons);

        // 退出当前程序
        PbActivityStack.getInstance().AppExit(false);
    }

    /**
     * "PBFILE_MODE_FZ" writes "HQ_SERVER_FZ"; every other mode, including the default
     * "PBFILE_MODE_ZS", writes "HQ_SERVER_ZS".
     */
    private void saveSelectedIndex(int selectedId) {
        String defaultPosition = "PBFILE_MODE_ZS";
        String currentMode = PbPreferenceEngine.getInstance().getString("MySettingConfig","pref_key_app_address_mode", defaultPosition);
        if (TextUtils.equals(currentMode,"PBFILE_MODE_FZ")){
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig","HQ_SERVER_FZ",selectedId);
        }else {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig","HQ_SERVER_ZS",selectedId);
        }
    }

    private int getSavedHqIndex() {
        String defaultPosition = "PBFILE_MODE_ZS";
        String currentMode = PbPreferenceEngine.getInstance().getString("MySettingConfig","pref_key_app_address_mode", defaultPosition);
        // Uses the same key choice as `saveSelectedIndex`, returning 0 when nothing has been
        // stored.
        int selectedId = 0;
        if (TextUtils.equals(currentMode,"PBFILE_MODE_FZ")){
            selectedId = PbPreferenceEngine.getInstance().getInt("MySettingConfig","HQ_SERVER_FZ",0);
        }else {
            selectedId = PbPreferenceEngine.getInstance().getInt("MySettingConfig","HQ_SERVER_ZS",0);
        }
        return selectedId;
    }

}
