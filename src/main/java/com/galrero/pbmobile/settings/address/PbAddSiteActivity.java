/*
 * Site picker that lists HQ server sites from PbAddressUtils in a RecyclerView and lets the user
 * pick one. onPreCreated wires it in order: views, theme colours, the adapter and list, then
 * listeners on the adapter and title. Tapping the title eight times within five seconds switches
 * the adapter into an editable mode. Tapping a row, unless it came from a menu, marks it selected
 * in the adapter, and cancel closes the page.
 */
package com.galrero.pbmobile.settings.address;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选点页面
 */
public class PbAddSiteActivity extends PbBaseActivity implements View.OnClickListener, PbAddressAdapter.OnDeleteClickListener , PbAddressAdapter.OnItemClickListener {
    
    public static final String SELECTOR_HQ_SITE = "selector_hq_site";
    
    public static final String SELECTOR_TRADE_SITE = "selector_trade_site";
    
    /**
     * 记录标题最近几次的点击时间，连续点击时打开隐藏的编辑功能
     */
    private long[] clickTimes = new long[8];
    
    private PbAddressAdapter adapter;
    
    //标题
    private TextView titleView;
    
    //取消
    private TextView cancelView;
    
    //编辑
    private TextView editView;
    
    private Button restartButton;
    
    private RecyclerView recyclerView;
    
    /**
     * Window for the hidden editing gesture: the eight most recent title taps must all fall within
     * this many milliseconds.
     */
    private int clickWindowMs = 5000;
    
    private int siteType ;
    
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.activity_pb_add_site);
        resetResourceConfig();
        registerNetworkChangeReceiver();
        registerHQBroadCast();
        // Calls methods on the adapter, so it has to follow registerHQBroadCast, which creates it.
        registerLimitReceiver();
    }
    
    private void resetResourceConfig() {
        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_ChooseHQServer);
        titleView.setVisibility(View.VISIBLE);
        
        cancelView = findViewById(R.id.tv_public_head_right);
        cancelView.setText(R.string.IDS_QuXiao);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);
        
        editView = findViewById(R.id.pb_add_site_edit_tv);
        
        restartButton = findViewById(R.id.pb_add_site_restart_bt);
        restartButton.setOnClickListener(this);
        
        recyclerView = findViewById(R.id.pb_add_site_recyclerView);
    }
    
    private void registerNetworkChangeReceiver() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_add_site_line, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_add_site_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_right, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_add_site_edit_line, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.pb_add_site_edit_tv, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_add_site_restart_bt, "c_28_1");
    }
    
    /**
     * 读取站点类型并加载行情站点列表
     */
    private void registerHQBroadCast() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String siteTypeString = intent.getStringExtra("siteType");
    
        // siteType becomes 12 when the siteType extra equals SELECTOR_TRADE_SITE and 11 otherwise,
        // including when the extra is missing.
        if (TextUtils.equals(siteTypeString, SELECTOR_TRADE_SITE)) {
    
            siteType = 12;
            
        } else {
            siteType = 11;
        }
        ArrayList<PbAddressAdapter.AddressBean> addressBeans = new ArrayList<>();
        // The sites from getHqServerSite are added into a new ArrayList, which the adapter
        // receives together with the type 11.
        addressBeans.addAll(PbAddressUtils.getHqServerSite());
       
        
        adapter = new PbAddressAdapter(this, 11, addressBeans);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
    
    /**
     * 设置监听
     */
    private void registerLimitReceiver() {
        adapter.setOnItemClickListener(this);
        adapter.setOnDeleteClickListener(this);
        titleView.setOnClickListener(this);
    }
    
    public void openHideSetting() {
        // Shifts the tap history one slot left, dropping the oldest entry, and stores the newest
        // uptime at the end, so slot 0 holds the tap made seven taps earlier.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        // Editing opens when that older tap lies within clickWindowMs of now: taps at t, t+500 up
        // to t+3500 leave slot 0 at t, and t > t+3500-5000 holds. Each later tap still inside the
        // window calls refreshWithEditable(true) again.
        if (clickTimes[0] > SystemClock.uptimeMillis() - clickWindowMs) {
            if (adapter != null) {
                adapter.refreshWithEditable(true);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int srcId = v.getId();
        if (srcId == titleView.getId()) {
            openHideSetting();
        } else if (srcId == cancelView.getId()) {
            finish();
        }
    }
    
    @Override
    public void onItemListener(int position, boolean selected, boolean menuSelected) {//点击某一行的时候调用的
        if (this.adapter == null) {
            return;
        }
        
        // Rows reported with menuSelected true leave the selection alone; only plain row taps move
        // it.
        if (!menuSelected) {
            adapter.setSelection(position);
        }
    }
    
    @Override
    public void onDeleteListener(int position, boolean defaultSelected) {
        
    }
    
}
