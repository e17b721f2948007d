/*
 * Builds the main screen around a bottom menu whose items come from the global app navigator
 * filtered by isMyLevel, or from a fixed fallback list when none match. Each tab's fragment is
 * made on first use by createTabFragment, cached by page id and swapped in through turnToFragment,
 * with mCurrentTabPage tracking the tab shown. Launch and new intents go through
 * handleLaunchIntent, which maps the requested page to a tab with findTabPage. The activity also
 * keeps the horizontally scrolling rows of the quote and self-stock lists so they scroll together,
 * and offers a pending quick trade again on return from login.
 */
package com.galrero.pbmobile.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomMenuPanel;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.fenxi.PbFenxiParentFragment;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbQiQuanFragment;
import com.galrero.pbmobile.sdk.OnNavItemClickListener;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.pbmobile.sdk.option.PbTradeAccount;
import com.galrero.pbmobile.sdk.utils.PbSdkData;
import com.galrero.pbmobile.selfstock.PbOnSelfFragmentListener;
import com.galrero.pbmobile.selfstock.PbSelfBackFragment;
import com.galrero.pbmobile.trade.PbTradeLoginFragment;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: a bottom menu built from the navigator items of this screen's level, each tab
 * hosting its page as a fragment (quotes: the option T board 801200; screener 804002; self stocks
 * 803000; trade login 802000/902000; mine 805001; pages with an H5 module: that module). The page asked for in the launch extra "pageId" picks the tab.
 */
public abstract class PbBaseMainActivity extends PbBaseActivity
        implements PbOnHQFragmentListener, PbOnSelfFragmentListener, PbBottomMenuPanel.BottomPanelCallback {
    /** HQ sub-page of the option quote board in the HQ page switcher (PbHQBaseFragment.sHQIds). */
    public static final int HQ_PAGE_QIQUAN = 10;
    /**
     * Quote page ids: any of them maps to the quote tab in findTabPage and builds the option board
     * in createTabFragment.
     */
    static final List<Integer> HQ_PAGES = Arrays.asList(801000, 801100, 801200, 801300, 801400, 801500, 801700,
            801310, 801600, 801301, 801302, 801303, 801304, 801305, 801308, 801101, 801111, 801112, 801113, 801201);
    /**
     * Trade page ids, mapped the same way to the trade tab and the trade login fragment.
     */
    static final List<Integer> TRADE_PAGES = Arrays.asList(802000, 802002, 902000, 802300, 802200, 802100, 802500,
            802600, 802700, 802800);

    /**
     * The latest option board built; reloadQiQuanFragment replaces it.
     */
    public Fragment mHQFragment;
    protected PbBottomMenuPanel mBottomPanel;
    protected final ArrayList<PbMainNavigatorItem> mNavItems = new ArrayList<PbMainNavigatorItem>();
    /**
     * Keyed by navigator page id; a cached fragment is reused, so switching back keeps its state.
     */
    private final SparseArray<Fragment> mTabFragments = new SparseArray<Fragment>();
    /**
     * Only HQ_PAGE_QIQUAN is ever stored here; see switchHQFragment.
     */
    private int mHQPage = HQ_PAGE_QIQUAN;
    /**
     * -1 means no tab is shown yet, so the first showTab never returns early.
     */
    private int mCurrentTabPage = -1;

    /** Page id of this screen (600001 or 600002). */
    protected abstract int getMainPageId();

    /** Whether navigator items of this level belong to this screen. */
    protected abstract boolean isMyLevel(int level);

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The page, owner and receiver ids all take this screen's page id.
        mPagerId = getMainPageId();
        mOwner = mPagerId;
        mReceiver = mPagerId;
        setContentView(R.layout.pb_main_activity);
        mConnectStateLayout = (RelativeLayout) findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) findViewById(R.id.tv_hq_connect_state);
        // Order matters: the static HQ lists are set before any fragment exists, and initNavigator
        // must build mBottomPanel before handleLaunchIntent uses it.
        initHQPages();
        initNavigator();
        handleLaunchIntent(getIntent());
    }

    /** Back from the login a quick trade of the board asked for: the trade is offered again, as on the detail page. */
    @Override
    protected void onResume() {
        super.onResume();
        PbQuickTradeManager quick = PbQuickTradeManager.getInstance();
        // The flag is cleared first so the trade is offered only once per return.
        if (quick.getQuickTradeLogin()) {
            quick.setQuickTradeLogin(false);
            // With the built-in login page the trade is always offered again; with a custom login
            // page, only if the account is online.
            if (!PbSdkData.getInstance().isUseCustomLoginPage() || PbTradeAccount.isAccountOnline()) {
                quick.loginSuccess(quick.getLoginType());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest launch.
        setIntent(intent);
        handleLaunchIntent(intent);
    }

    private void initHQPages() {
        // Replaces the static HQ lists so the page switcher knows a single page, the option board.
        PbHQBaseFragment.sHQIds = new ArrayList<Integer>();
        PbHQBaseFragment.sHQIds.add(HQ_PAGE_QIQUAN);
        PbHQBaseFragment.sHQitems.clear();
        PbHQBaseFragment.sHQitems.add("股票期权");
    }

    private void initNavigator() {
        mNavItems.clear();
        ArrayList<PbMainNavigator> navigators = PbGlobalData.getInstance().getAppNavigator();
        if (navigators != null) {
            for (PbMainNavigator navigator : navigators) {
                if (navigator == null || navigator.mNavigatorArray == null) {
                    continue;
                }
                for (PbMainNavigatorItem item : navigator.mNavigatorArray) {
                    if (isMyLevel(item.mLevel)) {
                        mNavItems.add(item);
                    }
                }
            }
        }
        mBottomPanel = new PbBottomMenuPanel(this, null, mNavItems);
        mBottomPanel.setBottomCallback(this);
        FrameLayout bottom = (FrameLayout) findViewById(R.id.fl_main_bottom_menu);
        bottom.addView(mBottomPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mNavItems.isEmpty()) {
            // the panel fell back to its default items; keep the same list here
            mNavItems.addAll(getPanelItems());
        }
    }

    private ArrayList<PbMainNavigatorItem> getPanelItems() {
        ArrayList<PbMainNavigatorItem> items = new ArrayList<PbMainNavigatorItem>();
        // Fallback tabs in menu order; only their page ids are set.
        for (int pageId : new int[]{900001, 803000, 801000, 902000, 805001}) {
            PbMainNavigatorItem item = new PbMainNavigatorItem();
            item.mPageId = pageId;
            items.add(item);
        }
        return items;
    }

    /** Picks the tab for the launch extras and opens what they ask for on top of it. */
    private void handleLaunchIntent(Intent intent) {
        // A missing intent or extra gives 0, which findTabPage maps to the first tab unless some
        // tab has that id.
        int pageId = intent == null ? 0 : intent.getIntExtra("pageId", 0);
        int tabPage = findTabPage(pageId);
        showTab(tabPage);
        // The menu button is checked here because a launch does not pass through a menu click.
        mBottomPanel.setBtnChecked(tabPage);
        if (intent == null) {
            return;
        }
        String shareUrl = intent.getStringExtra("SHARE_URL");
        if (!TextUtils.isEmpty(shareUrl)) {
            // Removed before the web page opens, so handling the same intent again does not open
            // it twice.
            intent.removeExtra("SHARE_URL");
            Intent web = new Intent();
            web.putExtra("url", shareUrl);
            PbUIManager.getInstance().execUICommand(new PbUICommand(900005, this, web, false));
        }
        if (intent.hasExtra("fromYunNotice")) {
            // The copy is taken before the extra is removed, so the notice page still gets every
            // extra, fromYunNotice included.
            Intent notice = new Intent(intent);
            intent.removeExtra("fromYunNotice");
            PbUIManager.getInstance().execUICommand(new PbUICommand(808000, this, notice, false));
        }
    }

    /** The navigator page whose tab hosts pageId: itself, its group's tab, or the first tab. */
    private int findTabPage(int pageId) {
        // An exact match wins first, e.g. a request for 803000 with an 803000 tab.
        for (PbMainNavigatorItem item : mNavItems) {
            if (item.mPageId == pageId) {
                return pageId;
            }
        }
        // Then the first tab of the same group: a request for 801300 lands on whichever quote tab,
        // e.g. 801000, is in the menu.
        for (PbMainNavigatorItem item : mNavItems) {
            if ((HQ_PAGES.contains(pageId) && HQ_PAGES.contains(item.mPageId))
                    || (TRADE_PAGES.contains(pageId) && TRADE_PAGES.contains(item.mPageId))
                    || (pageId == 803000 && item.mPageId == 803000)) {
                return item.mPageId;
            }
        }
        // No match gives the first tab, or 0 when the menu is empty.
        return mNavItems.isEmpty() ? 0 : mNavItems.get(0).mPageId;
    }

    @Override
    public void onBottomPanelClick(PbMainNavigatorItem item) {
        OnNavItemClickListener listener = PbMainNavgatorManager.getInstance().getOnNavItemClickListener();
        if (listener != null) {
            // The outside listener is told first, and the tab switch happens whether or not one is
            // set.
            listener.onNavItemClick(item.mPageId);
        }
        showTab(item.mPageId);
    }

    /** Shows the fragment of the tab; a page that can't be hosted here keeps the current tab. */
    protected void showTab(int tabPage) {
        // Reselecting the tab already shown does nothing.
        if (tabPage == mCurrentTabPage) {
            return;
        }
        Fragment fragment = mTabFragments.get(tabPage);
        if (fragment == null) {
            fragment = createTabFragment(tabPage);
            if (fragment == null) {
                ToastUtils.showToast("该功能暂未开放");
                // The menu goes back to the tab still shown; with no tab shown yet, no button is
                // checked back.
                if (mCurrentTabPage > 0) {
                    mBottomPanel.setBtnChecked(mCurrentTabPage);
                }
                return;
            }
            mTabFragments.put(tabPage, fragment);
        }
        // The new fragment takes the place of mCurrentFragment in the main content container.
        turnToFragment(mCurrentFragment, fragment, R.id.fl_main_content, null);
        mCurrentTabPage = tabPage;
    }

    /** The fragment of a navigator page, or null when this build has none for it. */
    protected Fragment createTabFragment(int tabPage) {
        // Every quote page builds the option board, the only HQ page here.
        if (HQ_PAGES.contains(tabPage)) {
            mHQFragment = new PbQiQuanFragment();
            return mHQFragment;
        }
        if (tabPage == 803000) {
            return new PbSelfBackFragment();
        }
        if (tabPage == 804002) {
            return new PbFenxiParentFragment();
        }
        if (TRADE_PAGES.contains(tabPage)) {
            return new PbTradeLoginFragment();
        }
        if (tabPage == 805001) {
            return new PbMineFragment();
        }
        // Any other page becomes a web page when the function navigator has a URL for its id.
        String url = new FunctionNavigator(this).getUrlbyPageid(String.valueOf(tabPage));
        if (!TextUtils.isEmpty(url)) {
            return PbMainWebFragment.newInstance(url);
        }
        return null;
    }

    /** The board asks to be built again (e.g. after new option base data), in the given view. */
    public void reloadQiQuanFragment(Fragment fragment, PbQiQuanFragment.ViewType viewType) {
        // Finds the tab by the fragment itself; a fragment not cached here is ignored.
        int index = mTabFragments.indexOfValue(fragment);
        if (index < 0) {
            return;
        }
        int tabPage = mTabFragments.keyAt(index);
        PbQiQuanFragment board = new PbQiQuanFragment();
        board.setViewType(viewType);
        // The new board takes the old one's place in the same container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().remove(fragment)
                .add(R.id.fl_main_content, board, PbQiQuanFragment.class.getName());
        // If the old board was not the one shown, the new one is hidden so it does not cover the
        // current tab.
        if (mCurrentFragment != fragment) {
            ft.hide(board);
        }
        // Allowing state loss lets the reload commit even after the activity's state has been
        // saved.
        ft.commitAllowingStateLoss();
        mTabFragments.put(tabPage, board);
        mHQFragment = board;
        // Updated so the next tab switch hides the new board instead of the removed one.
        if (mCurrentFragment == fragment) {
            mCurrentFragment = board;
        }
    }

    // ---- PbOnHQFragmentListener ----

    @Override
    public void addHScrollView(PbCHScrollView hScrollView) {
        mHScrollViews.add(hScrollView);
    }

    @Override
    public void clearHScrollView() {
        mHScrollViews.clear();
    }

    @Override
    public void resetToPos() {
        // Scrolls every registered quote row back to its start.
        for (PbCHScrollView view : mHScrollViews) {
            view.smoothScrollTo(0, 0);
        }
    }

    /** Only the option board is an HQ page of this build; it is the HQ tab's fragment. */
    @Override
    public void switchHQFragment(int hqPage) {
        // Any other page id is ignored, so getHQPage keeps returning HQ_PAGE_QIQUAN.
        if (hqPage == HQ_PAGE_QIQUAN) {
            mHQPage = hqPage;
        }
    }

    @Override
    public int getHQPage() {
        return mHQPage;
    }

    @Override
    public void addHViews(final PbCHScrollView hScrollView, ListView listView) {
        // A new row copies the offset of the first registered row, so a row added while the list
        // is scrolled sideways lines up with the others.
        if (!mHScrollViews.isEmpty()) {
            final int scrollX = mHScrollViews.get(0).getScrollX();
            if (scrollX != 0 && listView != null) {
                // Posted so the scroll applies after the row is laid out; a zero offset or a
                // missing list skips it.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        // The row is registered whether or not it was scrolled.
        mHScrollViews.add(hScrollView);
    }

    // ---- PbOnSelfFragmentListener ----

    @Override
    public void clearSelfHScrollView() {
        mSelfHScollViews.clear();
    }

    @Override
    public void addSelfHScrollView(PbCHScrollView view) {
        mSelfHScollViews.add(view);
    }

    @Override
    public void addSelfHViews(final PbCHScrollView view, ListView listView) {
        // Same alignment as addHViews, for the self-stock rows.
        if (!mSelfHScollViews.isEmpty()) {
            final int scrollX = mSelfHScollViews.get(0).getScrollX();
            if (scrollX != 0 && listView != null) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        view.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        mSelfHScollViews.add(view);
    }

    @Override
    public void resetToPosSelf() {
        for (PbCHScrollView view : mSelfHScollViews) {
            view.smoothScrollTo(0, 0);
        }
    }

    /** Rows of the current tab's list scroll together with the one being touched. */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The self-stock tab uses its own rows; every other tab uses the quote rows.
        List<PbCHScrollView> views = mCurrentTabPage == 803000 ? mSelfHScollViews : mHScrollViews;
        for (PbCHScrollView view : views) {
            // The touched row is skipped because it is the one driving the scroll.
            if (mTouchView != view) {
                view.smoothScrollTo(l, t);
            }
        }
    }
}
