/*
 * Shows fragment pages described by rows of a table: pageData[i][0] is the tab title and
 * pageData[i][1] is the fragment class. Each fragment is created by reflection on first use and
 * cached in fragments. setupWith must be called first with the host fragment, whose child fragment
 * manager owns the pages. It installs the adapter, keeps every page alive offscreen, and on each
 * page change tells the old page it is hidden and the new one it is shown through onHiddenChanged.
 * getCurrentHandler returns the cached fragment of the selected page.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbReferenceHandlerInterfaceOwner;

/**
 * 期权交易页可滑动ViewPager
 */
public class PbOptionTradeViewPager extends ViewPager implements PbReferenceHandlerInterfaceOwner {
    private FragmentPagerAdapter pagerAdapter;
    private Fragment[] fragments;
    /**
     * Starts at 0, so on the first selection change page 0 gets onHiddenChanged(true).
     */
    private int currentPosition;
    /**
     * Rows of a title CharSequence and a Fragment class; its length is the page count.
     */
    private Object[][] pageData;

    public PbOptionTradeViewPager(@NonNull Context context) {
        this(context, null);
    }

    public PbOptionTradeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWith(Fragment fragment, Object[][] data) {
        // Bad input leaves the pager without an adapter, and showFragment then does nothing
        // because pageData stays null.
        if (fragment == null || data == null || data.length == 0) {
            return;
        }
        pageData = data;
        pagerAdapter = new FragmentPagerAdapter(fragment.getChildFragmentManager()) {
            @Override
            public int getCount() {
                return pageData.length;
            }

            @Override
            public Fragment getItem(int position) {
                return getFragment(position);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return (CharSequence) pageData[position][0];
            }
        };

        setAdapter(pagerAdapter);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (currentPosition > -1) {
                    // getItem goes through getFragment, so this returns the cached instance rather
                    // than a new one.
                    pagerAdapter.getItem(currentPosition).onHiddenChanged(true);
                }
                final Fragment fragment = pagerAdapter.getItem(position);
                // A page not yet added to its fragment manager is told it is shown 200 ms later,
                // through a PbHandler post.
                if (fragment.isAdded()) {
                    fragment.onHiddenChanged(false);
                } else {
                    new PbHandler().postDelayed(() -> fragment.onHiddenChanged(false), 200);
                }
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With the limit equal to the page count, pages are not destroyed when swiped away, and
        // only onHiddenChanged marks them as hidden.
        setOffscreenPageLimit(data.length);
    }

    /**
     * Returns the cached fragment, or builds one from the class in pageData[position][1] with its
     * no-argument constructor. For a row {title, SomeFragment.class}, SomeFragment is created once
     * and reused. If creation fails, an empty Fragment is returned and not cached, so the next
     * call tries again.
     */
    private Fragment getFragment(int position) {
        if (null == fragments) {
            fragments = new Fragment[pageData.length];
        }
        // fragments keeps the size pageData had on first use.
        Fragment f = position < fragments.length ? fragments[position] : null;
        if (null == f) {
            try {
                Class tabObj = (Class) pageData[position][1];
                f = (Fragment) tabObj.newInstance();
                fragments[position] = f;
            } catch (Exception e) {
                e.printStackTrace();
                return new Fragment();
            }
        }
        return f;
    }

    @Nullable
    @Override
    public Fragment getCurrentHandler() {
        if (fragments == null) {
            return null;
        }
        // Returns null for a page whose fragment has not been created yet.
        final int index = getCurrentItem();
        return index < fragments.length ? fragments[index] : null;
    }

    public void showFragment(int position) {
        // Positions at or past the page count are ignored; any other value is passed on to
        // setCurrentItem.
        if (pageData == null || pageData.length <= 0 || position >= pageData.length) {
            return;
        }
        setCurrentItem(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
