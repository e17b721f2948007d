/*
 * Hosts the four combined-strategy tabs in a ViewPager and routes incoming data callbacks to
 * whichever tab is current. Fragments are created lazily and cached per position, so the pager and
 * this class work with the same instance for a slot. An overlay frame can cover the pages with an
 * extra view, and the back button and back key close it before finishing the activity. The page id
 * from the intent picks the title and is passed on to child fragments.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;

import org.jetbrains.annotations.NotNull;

/**
 * 组合策略保证金计算
 */

public class PbOptionCombinedStrategyActivity extends PbBaseActivity implements ReferenceHandlerInterface {

    private ViewPager    viewPager;
    private TabLayout    tabLayout;
    private TextView     titleView;
    private FrameLayout  otherViewFrame;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * titles, fragmentClasses and fragments are parallel arrays indexed by page position, so all
     * three must stay the same length.
     */
    private final String[] titles           = {"组合持仓", "构建组合", "组合委托", "策略说明"};
    private final Class[]  fragmentClasses  = {PbOptionCombinedStrategyCCFragment.class, PbOptionCombinedStrategyCreateFragment.class, PbOptionCombinedStrategyWTFragment.class, PbOptionCombinedStrategyExplainFragment.class};
    private final Fragment[] fragments       = {null, null, null, null};
    /**
     * Stays -1 until onPageSelected first runs; while it is -1, isVisiable returns false for every
     * fragment.
     */
    private       int        currentPageIndex = -1;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before resetResourceConfig looks up its views.
        setContentView(R.layout.pb_combined_strategy_activity);
        resetResourceConfig();
    }

    private void resetResourceConfig() {
        otherViewFrame = (FrameLayout) findViewById(R.id.pb_option_combine_other_activity_frame);
        viewPager = (ViewPager) findViewById(R.id.pb_combined_viewpager);
        titleView = (TextView) findViewById(R.id.pb_option_combine_activity_title);
        findViewById(R.id.pb_option_combine_activity_back).setOnClickListener((v) ->
        {
            if (otherViewFrame.getVisibility() == View.VISIBLE) {
                removeOtherView();
            } else {
                finish();
            }
        });
        // With four pages, a limit of three keeps every page's fragment alive while the user
        // swipes.
        viewPager.setOffscreenPageLimit(3);
        // getItem returns the cached instance, so calls to pagerAdapter.getItem elsewhere in this
        // class reach the live fragment rather than creating a new one.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int position)
            {
                return getFragmentAt(position);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tells the previous page it is hidden and the new page it is shown; in
                // PbMyBaseFragment this clears the progress bar and rechecks the theme.
                if (currentPageIndex > -1) {
                    Fragment fragment = pagerAdapter.getItem(currentPageIndex);
                    fragment.onHiddenChanged(true);
                }
                Fragment current = pagerAdapter.getItem(position);
                current.onHiddenChanged(false);
                currentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout = (TabLayout) findViewById(R.id.pb_combine_pagerTitle);
        tabLayout.setupWithViewPager(viewPager);
        // Defaults to 802212 when the intent has no pageId extra; it is set before
        // registerHQBroadCast picks the title from it.
        mPagerId = getIntent().getIntExtra("pageId", 802212);
        registerHQBroadCast();
        mBaseHandler = new ReferencePbHandler(this);
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        registerNetworkChangeReceiver();
    }

    private void registerNetworkChangeReceiver() {
        // Applies theme colors by id to the tabs, header, root view and title.
        tabLayout.setSelectedTabIndicatorColor(getColor("c_1_1"));
        tabLayout.setTabTextColors(getColor("c_1_6"), getColor("c_1_1"));
        tabLayout.setBackgroundColor(getColor("c_3_1"));
        findViewById(R.id.public_head).setBackgroundColor(getColor("c_2_1"));
        findViewById(R.id.pb_combine_root_view).setBackgroundColor(getColor("c_3_1"));
        titleView.setTextColor(getColor("c_1_4"));
    }

    /**
     * Sets the title from the page id, and any other id keeps the current title text;
     * removeOtherView also calls this to replace the overlay's title.
     */
    private void registerHQBroadCast() {
        if (mPagerId == 802212) {
            titleView.setText("上海组合策略保证金");
        } else if (mPagerId == 802213) {
            titleView.setText("深圳组合策略保证金");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDataAllReturn(int market, int type, int msgId, long reqId, int error, JSONObject object) {
        // Callbacks go only to a current tab whose fragment implements ReferenceHandlerInterface;
        // all-return messages with msgId 6406 are dropped here.
        ReferenceHandlerInterface limitReceiver = registerLimitReceiver();
        if (limitReceiver == null) return;
        if (msgId == 6406) return;
        limitReceiver.onDataAllReturn(market, type, msgId, reqId, error, object);
    }

    @Override
    public void onDataPush(int market, int type, int msgId, long reqId, int error, JSONObject object) {
        ReferenceHandlerInterface limitReceiver = registerLimitReceiver();
        if (limitReceiver == null) return;
        limitReceiver.onDataPush(market, type, msgId, reqId, error, object);
    }

    @Override
    public void onDataCurStatus(int market, int type, int msgId, long reqId, int error, JSONObject object) {
        ReferenceHandlerInterface limitReceiver = registerLimitReceiver();
        if (limitReceiver == null) return;
        limitReceiver.onDataCurStatus(market, type, msgId, reqId, error, object);
    }

    @Override
    public void onOtherMessage(int msgType, Bundle bundle) {
        ReferenceHandlerInterface limitReceiver = registerLimitReceiver();
        if (limitReceiver == null) return;
        limitReceiver.onOtherMessage(msgType, bundle);
    }

    @Override
    public void onOriginalMsg(Message msg) {
        ReferenceHandlerInterface limitReceiver = registerLimitReceiver();
        if (limitReceiver == null) return;
        limitReceiver.onOriginalMsg(msg);
    }

    private ReferenceHandlerInterface registerLimitReceiver() {
        // Uses the pager's current item rather than currentPageIndex, so routing works before any
        // page change has been reported.
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof ReferenceHandlerInterface) {
            return (ReferenceHandlerInterface) fragment;
        }
        return null;
    }

    @NotNull
    private Fragment getFragmentAt(int position) {
        if (fragments[position] == null) {
            try {
                fragments[position] = (Fragment) fragmentClasses[position].newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fragments[position];
    }

    /**
     * Matches by class, not by instance: the result is true when the fragment's class equals the
     * class of the current page, e.g. a CC fragment counts as visible only while index 0 is
     * current.
     */
    public boolean isVisiable(Fragment fragment) {
        if (fragment == null)
            return false;
        if (currentPageIndex >= 0 && currentPageIndex <= fragmentClasses.length - 1) {
            return fragmentClasses[currentPageIndex] == fragment.getClass();
        }
        return false;
    }


    /**
     * The page id read from the intent, exposed for child fragments.
     */
    public int getPageIdForChildFragment() {
        return mPagerId;
    }


    public Handler getHandler() {
        return mBaseHandler;
    }

    public View getProgressView() {
        return findViewById(R.id.pb_rb_option_combine_create_progressbar);
    }

    /**
     * A null view is ignored; otherwise the previous overlay content is replaced, and the title
     * shows nameStr until removeOtherView restores it.
     */
    public void addOtherViews(View others, String nameStr) {
        if (others != null) {
            otherViewFrame.setVisibility(View.VISIBLE);
            otherViewFrame.removeAllViews();
            otherViewFrame.addView(others);
            titleView.setText(nameStr);
        }
    }

    public void removeOtherView() {
        try {
            // When an overlay is present and the current tab is the CC fragment, that fragment's
            // dbpcView popup is dismissed before the overlay is cleared.
            if (otherViewFrame.getChildCount() > 0) {
                Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (fragment instanceof PbOptionCombinedStrategyCCFragment && null != ((PbOptionCombinedStrategyCCFragment) fragment).dbpcView) {
                    ((PbOptionCombinedStrategyCCFragment) fragment).dbpcView.setPopWindowDiss();
                }
            }
            otherViewFrame.removeAllViews();
            otherViewFrame.setVisibility(View.GONE);
            registerHQBroadCast();
            // Hides the soft keyboard; if any of these steps throws, the exception is printed and
            // the steps after it are skipped.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open overlay and consumes the key; otherwise normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (otherViewFrame.getVisibility() == View.VISIBLE) {
                removeOtherView();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
