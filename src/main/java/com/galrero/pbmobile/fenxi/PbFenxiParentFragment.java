/*
 * Hosts two tabs in a ViewPager whose child fragments are created lazily by reflection and cached
 * in the fragments array. initView builds the views, adapter and tab listeners and must run before
 * setInitPage, which uses tabLayout. Tab selection, this fragment's hidden and resumed states,
 * theme changes and data callbacks are forwarded to the child of the selected tab, so only that
 * child acts as visible and receives responses. currentPage tracks the selected index and is read
 * by onResume.
 */
package com.galrero.pbmobile.fenxi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.fenxi.shaixuan.PbShaixuanFragment;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.sdk.utils.PbSdkData;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbMyViewpager;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

import org.jetbrains.annotations.NotNull;

public class PbFenxiParentFragment extends PbBaseFragment implements View.OnClickListener, ReferenceHandlerInterface, PbOnThemeChangedListener {
    public static final String 期权筛选 = "期权筛选";
    /**
     * Tab titles, indexed in parallel with fragmentClasses and fragments; setInitPage matches the
     * pageId argument against these strings.
     */
    public static final String[] titles = {"VIX指数", "期权筛选"};
    public static final String pageId = "PageId";
    public PbOptionRequestUtils mRequestUtils;
    private final Class[] fragmentClasses = {PbVIXFragment.class, PbShaixuanFragment.class};
    /**
     * Filled either by getFragment or by the adapter's instantiateItem; a slot stays null until
     * its position is first needed.
     */
    private final Fragment[] fragments = new Fragment[titles.length];
    private int currentPage = 0;
    private View rootView;
    private LinearLayout headLayout;
    private TextView titleView;
    private ImageView backButton;
    private FragmentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private String themeId;

    @Override
    public View initView() {
        rootView = View.inflate(mActivity, R.layout.pb_fenxi_fragement, null);
        titleView = rootView.findViewById(R.id.pb_option_combine_activity_title);
        tabLayout = rootView.findViewById(R.id.pb_fenxi_pagerTitle);
        PbMyViewpager viewPager = rootView.findViewById(R.id.pb_fenxi_viewpager);
        headLayout = rootView.findViewById(R.id.pb_fenxi_fragment_head);
        backButton = rootView.findViewById(R.id.img_public_head_left_back);
        // The back button shows only when getVixBack is true and the SDK type is not "1".
        if (PbSdkData.getInstance().getVixBack() && !TextUtils.equals(PbSdkData.getInstance().getSdkType(), "1")) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(this);
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getFragment(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The base method may return a fragment restored by the FragmentManager without
                // calling getItem, so recording it here keeps the cache pointing at the instance
                // actually shown.
                Object item = super.instantiateItem(container, position);
                fragments[position] = (Fragment) item;
                return item;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Finds the selected tab's index by identity; the selected child is then told it
                // is shown, and onTabUnselected tells the previous one it is hidden.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (tabLayout.getTabAt(i) == tab) {
                        currentPage = i;
                    }
                }
                dispatchHiddenChanged(tab.getPosition(), false, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                dispatchHiddenChanged(tab.getPosition(), true, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab t) {

            }
        });
        themeId = PbThemeManager.getInstance().getCurrentThemeId();
        mPagerId = 804002;
        // The handler receives this fragment as its ReferenceHandlerInterface, whose callbacks
        // below forward to the selected child.
        mBaseHandler = new ReferencePbHandler(this);
        mRequestUtils = PbOptionRequestUtils.createWith(getActivity());
        applyTheme();
        return rootView;
    }

    /**
     * Selects the tab whose title equals the pageId argument, e.g. "期权筛选" selects index 1, then
     * blanks the argument, so a later call falls into the empty case and selects tab 0. An empty
     * value selects tab 0 and returns before blanking; a value matching no title changes nothing
     * but is still blanked.
     */
    public void setInitPage() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String pageId = bundle.getString(PbFenxiParentFragment.pageId);
        if (TextUtils.isEmpty(pageId)) {
            currentPage = 0;
            tabLayout.getTabAt(0).select();
            return;
        } else {
            for (int i = 0; i < titles.length; i++) {
                if (titles[i].equals(pageId)) {
                    tabLayout.getTabAt(i).select();
                    currentPage = i;
                }
            }
        }
        bundle.putString(PbFenxiParentFragment.pageId, "");
    }

    private void applyTheme() {
        titleView.setTextColor(getThemeColor("c_1_4"));
        titleView.setBackgroundColor(getThemeColor("c_2_1"));
        tabLayout.setBackgroundColor(getThemeColor("c_3_1"));
        tabLayout.setTabTextColors(getThemeColor("c_1_6"), getThemeColor("c_1_1"));
        headLayout.setBackgroundColor(getThemeColor("c_2_1"));
    }

    private int getThemeColor(String id) {
        return PbThemeManager.getInstance().getColorById(id);
    }

    @NotNull
    private Fragment getFragment(int position) {
        // Instantiates the class at the same index through its no-argument constructor; if that
        // throws, the trace is printed and null is returned, leaving the slot empty for a later
        // attempt.
        if (fragments[position] == null) {
            try {
                fragments[position] = (Fragment) fragmentClasses[position].newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fragments[position];
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, theme colors are checked first and then the selected child is told
        // it is shown; being hidden forwards nothing.
        if (!hidden) {
            checkThemeChanged();
            dispatchHiddenChanged(tabLayout.getSelectedTabPosition(), false, false);
        }
    }

    private void checkThemeChanged() {
        String ThemeId = PbThemeManager.getInstance().getCurrentThemeId();
        // Only the selected child hears of the theme change here, and only if it implements
        // PbOnThemeChangedListener; themeId is stored first so repeated checks do nothing until
        // the theme changes again.
        if (!ThemeId.equals(themeId)) {
            themeId = PbThemeManager.getInstance().getCurrentThemeId();
            Fragment f = getFragment(tabLayout.getSelectedTabPosition());
            if (f != null && f instanceof PbOnThemeChangedListener) {
                ((PbOnThemeChangedListener) f).onThemeChanged();
            }
            onThemeChanged();
        }
    }

    private void dispatchHiddenChanged(int fragmentId, boolean hidden, boolean force) {
        // Without force the child is told directly; with force the call is queued through
        // PbFrequencyControlUtils, and the lambda looks the fragment up only when it runs.
        if (!force) {
            getFragment(fragmentId).onHiddenChanged(hidden);
        } else {
            PbFrequencyControlUtils.getInstance().addTaskAtIntervals(new PbFrequencyControlUtils.MyTask(123, () -> getFragment(fragmentId).onHiddenChanged(hidden), 500));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkThemeChanged();
        Fragment f = fragments[currentPage];
        // Skips the forced dispatch while the cached child at currentPage does not exist yet or
        // this fragment is hidden, e.g. on a resume before the adapter has instantiated page 0.
        if (f != null && !isHidden()) {
            dispatchHiddenChanged(tabLayout.getSelectedTabPosition(), false, true);
        }
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    @Override
    public void onDataAllReturn(int totalNum, int curNum, int Serial, long nChainID, int nReqID, JSONObject responseObj) {
        // Each data callback reaches the selected child only if it implements
        // ReferenceHandlerInterface; other tabs never see it, and getFragment may create the child
        // at this point.
        Fragment fragment = getFragment(tabLayout.getSelectedTabPosition());
        if (fragment instanceof ReferenceHandlerInterface) {
            ((ReferenceHandlerInterface) fragment).onDataAllReturn(totalNum, curNum, Serial, nChainID, nReqID, responseObj);
        }
    }

    @Override
    public void onDataPush(int subTag, int datatype, int count, long nChainID, int nReqID, JSONObject obj) {
        Fragment fragment = getFragment(tabLayout.getSelectedTabPosition());
        if (fragment instanceof ReferenceHandlerInterface) {
            ((ReferenceHandlerInterface) fragment).onDataPush(subTag, datatype, count, nChainID, nReqID, obj);
        }
    }

    @Override
    public void onDataCurStatus(int status, int datatype, int Serial, long nChainID, int nIndex, JSONObject json) {
        Fragment fragment = getFragment(tabLayout.getSelectedTabPosition());
        if (fragment instanceof ReferenceHandlerInterface) {
            ((ReferenceHandlerInterface) fragment).onDataCurStatus(status, datatype, Serial, nChainID, nIndex, json);
        }
    }

    @Override
    public void onOtherMessage(int what, Bundle bundle) {
        Fragment fragment = getFragment(tabLayout.getSelectedTabPosition());
        if (fragment instanceof ReferenceHandlerInterface) {
            ((ReferenceHandlerInterface) fragment).onOtherMessage(what, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Only the back button is handled, and it closes the hosting activity.
        if (v.getId() == backButton.getId()) {
            getActivity().finish();
        }
    }

}
