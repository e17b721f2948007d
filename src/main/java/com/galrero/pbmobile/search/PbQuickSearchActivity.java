/*
 * Quick-search screen whose header radio group swaps one content container between a futures
 * search fragment and a futures-option search fragment. onPreCreated sets the layout, reads the
 * intent's isInTrade flag, and then calls registerNetworkChangeReceiver, which wires the header
 * views, applies the theme colours and shows the futures fragment first. Each fragment is created
 * once and reused. Before each show, it gets the trade flag and, when the launching intent carries
 * the marker extra, a marker entry in its arguments bundle. The option tab is shown only after
 * PbOptionBaseDataCheck reports that option base data has arrived.
 */
package com.galrero.pbmobile.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbOptionBaseDataCheck;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.hq.PbQHQQSelectAllFragment;
import com.galrero.pbmobile.hq.PbQHSelectAllFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

//快速搜索
public class PbQuickSearchActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView backButton;
    private RadioGroup searchTypeGroup;
    private RadioButton qhButton;
    private RadioButton qqButton;
    private PbQHSelectAllFragment qhFragment;
    private PbQHQQSelectAllFragment qhqqFragment;
    /**
     * Read once in onPreCreated and pushed into a fragment through setTrade every time that
     * fragment is shown.
     */
    private boolean inTrade;

    /**
     * Built on the first option-tab selection and reused for later checks.
     */
    private PbOptionBaseDataCheck optionDataCheck;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_quick_search_layout);
        mPagerId = 802313;
        // mHandler is a field initializer, so it already exists when this line hands it to the
        // base class.
        mBaseHandler = mHandler;
        Intent intent = getIntent();
        // A missing extra defaults to true, so both fragments get setTrade(true) unless the caller
        // passes false.
        inTrade = intent.getBooleanExtra("isInTrade", true);//快搜入口
        View v = findViewById(R.id.incl_head_titlebar);
        v.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
        // Must run after setContentView and after inTrade is read, because it looks up header
        // views and passes inTrade to the first fragment.
        registerNetworkChangeReceiver();
    }

    /**
     * Called by the header radio group. The checked id decides which fragment is shown and which
     * button gets the highlight text colour.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.rb_search_qh)
        {
            /** 期货快搜 */
            if(null == qhFragment) {
                qhFragment = new PbQHSelectAllFragment();
            }
            qhFragment.setTrade(inTrade);
            // Only when the extra's value equals the marker string is the fragment tagged. Because
            // put overwrites the same key, repeated selections do not accumulate entries.
            if("MSG_H5_QH_QQ_QUICK_SEARCH_KEY".equals(getIntent().getStringExtra("MSG_H5_QH_QQ_QUICK_SEARCH_KEY"))){
                Bundle hybridParamBundle = qhFragment.getArguments();
                if(null == hybridParamBundle) {
                    hybridParamBundle = new Bundle();
                    //设置标签
                    hybridParamBundle.putString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY", "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
                    // setArguments is used only for a fresh bundle; an existing bundle is changed
                    // in place.
                    qhFragment.setArguments(hybridParamBundle);
                }else{
                    //设置标签
                    hybridParamBundle.putString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY", "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
                }
            }
            turnToFragment(mCurrentFragment, qhFragment, R.id.flayout_content_main, null);
            // In the black theme both buttons use pb_color15; otherwise the futures button, now
            // selected, uses pb_color1.
            if(PbThemeManager.getInstance().isBlackTheme()) {
                qhButton.setTextColor(getResources().getColor(R.color.pb_color15));
                qqButton.setTextColor(getResources().getColor(R.color.pb_color15));
            } else {
                qhButton.setTextColor(getResources().getColor(R.color.pb_color1));
                qqButton.setTextColor(getResources().getColor(R.color.pb_color15));
            }
        }
        else if(checkedId == R.id.rb_search_qq)
        {
            if(optionDataCheck == null)
            {
                // The callback is empty, so the arrival of option data does not by itself show the
                // option fragment.
                optionDataCheck = new PbOptionBaseDataCheck(new PbOptionBaseDataCheck.DataResponseCallback() {
                    @Override
                    public void onOptionDataAllReturn() {

                    }
                });
            }

            // While option data is missing, the method returns before any fragment swap or
            // recolouring, so the previous fragment stays on screen.
            if(!optionDataCheck.checkOptionDataReturn())
            {
                return ;
            }

            /** 期权快搜 */
            if(null == qhqqFragment) {
                qhqqFragment = new PbQHQQSelectAllFragment();
            }
            // 设置交易页面
            qhqqFragment.setTrade(inTrade);
            if("MSG_H5_QH_QQ_QUICK_SEARCH_KEY".equals(getIntent().getStringExtra("MSG_H5_QH_QQ_QUICK_SEARCH_KEY"))){
                Bundle hybridParamBundle = qhqqFragment.getArguments();
                if(null == hybridParamBundle) {
                    hybridParamBundle = new Bundle();
                    //设置标签
                    hybridParamBundle.putString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY", "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
                    qhqqFragment.setArguments(hybridParamBundle);
                }
                else {
                    //设置标签
                    hybridParamBundle.putString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY", "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
                }
            }
            turnToFragment(mCurrentFragment, qhqqFragment, R.id.flayout_content_main, null);
            // Same rule as the futures branch, with the highlight colour pb_color1 moved to the
            // option button.
            if(PbThemeManager.getInstance().isBlackTheme()) {
                qhButton.setTextColor(getResources().getColor(R.color.pb_color15));
                qqButton.setTextColor(getResources().getColor(R.color.pb_color15));
            } else {
                qhButton.setTextColor(getResources().getColor(R.color.pb_color15));
                qqButton.setTextColor(getResources().getColor(R.color.pb_color1));
            }
        }
    }

    /**
     * Handles no message types; it exists so the base activity has a handler to use.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Called once from onPreCreated. Besides wiring the group and the back arrow, it shows the
     * futures fragment as the initial content.
     */
    private void registerNetworkChangeReceiver() {
        searchTypeGroup = (RadioGroup) findViewById(R.id.rgroup_public_head_qh_qq);
        searchTypeGroup.setOnCheckedChangeListener(this);
        searchTypeGroup.setVisibility(View.VISIBLE);

        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        qhButton = (RadioButton) findViewById(R.id.rb_search_qh);
        qqButton = (RadioButton) findViewById(R.id.rb_search_qq);
        if(PbThemeManager.getInstance().isBlackTheme()) {
            qhButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected_black);
            qqButton.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);
            qhButton.setTextColor(getResources().getColor(R.color.pb_color15));
            qqButton.setTextColor(getResources().getColor(R.color.pb_color15));
        } else {
            qhButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected);
            qqButton.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);
            qhButton.setTextColor(getResources().getColor(R.color.pb_color1));
            qqButton.setTextColor(getResources().getColor(R.color.pb_color15));
        }
        // When quotes do not support futures options, both tab buttons are hidden, leaving the
        // futures fragment as the only view.
        if (!PbGlobalData.getInstance().isHqSupportQHQQ()) {
            qqButton.setVisibility(View.GONE);
            qhButton.setVisibility(View.GONE);
        }

        if (qhFragment == null) {
            qhFragment = new PbQHSelectAllFragment();
        }
        // 设置交易页面
        qhFragment.setTrade(inTrade);
        // Unlike the tab handler, this always calls setArguments, whether the bundle is new or
        // existing.
        if ("MSG_H5_QH_QQ_QUICK_SEARCH_KEY".equals(getIntent().getStringExtra(
                "MSG_H5_QH_QQ_QUICK_SEARCH_KEY"))) {
            Bundle hybridParamBundle = qhFragment.getArguments();
            if (null == hybridParamBundle) {
                hybridParamBundle = new Bundle();
            }
            // 设置标签
            hybridParamBundle.putString("MSG_H5_QH_QQ_QUICK_SEARCH_KEY",
                    "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
            qhFragment.setArguments(hybridParamBundle);
        }
        turnToFragment(mCurrentFragment, qhFragment, R.id.flayout_content_main, null);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow registers this listener; tapping it closes the screen.
        if (v.getId() == R.id.img_public_head_left_back) {// 左侧返回按钮
            finish();
        }
    }

}
