/*
 * Hosts an option picker. The header is styled and wired to close the screen. One of two selection
 * fragments goes into the list container, chosen by the intent's PageType extra. reloadQQFragment
 * swaps in a fresh list fragment with a given view type.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.pbmobile.hq.PbQiQuanFragment;

/**
 * The PbOnHQFragmentListener callbacks below do nothing, and getHQPage reports 0.
 */
public class PbQQTradeOptionSelectActivity  extends PbBaseActivity implements PbOnHQFragmentListener {
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_qq_option_select_activity);
        resetResourceConfig();
    }

    private void resetResourceConfig() {
        // Binds the connection-state views before the rest of the header is styled.
        mConnectStateLayout = (RelativeLayout)findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView)findViewById(R.id.tv_hq_connect_state);
        TextView tv_head_title = (TextView)findViewById(R.id.pb_option_combine_activity_title);
        tv_head_title.setTextColor(getColor("c_1_4"));
        tv_head_title.setText("股票期权");
        findViewById(R.id.public_head).setBackgroundColor(getColor("c_2_1"));
        findViewById(R.id.pb_option_combine_activity_back).setOnClickListener(v->{
            finish();
        });
        findViewById(R.id.trade_option_list_framelayout).setBackgroundColor(getColor("c_4_1"));

        String pagetype = getIntent().getStringExtra("PageType");
        // PageType "1" adds the searchable all-options fragment; any other value, including a
        // missing extra, adds PbQQTradeTSelectFragment.
        if("1".equals(pagetype)){
            //显示搜索框的期权列表
            getSupportFragmentManager().beginTransaction().add(R.id.trade_option_list_framelayout, new PbQQTradeSelectAllFragment()).commit();
        }else{
            getSupportFragmentManager().beginTransaction().add(R.id.trade_option_list_framelayout, new PbQQTradeTSelectFragment()).commit();
        }
    }


    /**
     * Acts only on a PbQQTradeTSelectFragment: the old one is removed and a new one with the
     * requested view type is added in its place. commitAllowingStateLoss lets both transactions
     * run even after the activity's state has been saved.
     */
    public void reloadQQFragment(Fragment fragment, PbQiQuanFragment.ViewType type) {
        if (fragment instanceof PbQQTradeTSelectFragment){
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            PbQQTradeTSelectFragment optionFragment = new PbQQTradeTSelectFragment();
            optionFragment.setViewType(type);
            getSupportFragmentManager().beginTransaction().add(R.id.trade_option_list_framelayout, optionFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void addHScrollView(PbCHScrollView bhsv) {

    }

    @Override
    public void clearHScrollView() {

    }

    @Override
    public void resetToPos() {

    }

    @Override
    public void switchHQFragment(int pageId) {

    }

    @Override
    public int getHQPage() {
        return 0;
    }

    @Override
    public void addHViews(PbCHScrollView ivHScrollView, ListView mListView) {

    }
}
