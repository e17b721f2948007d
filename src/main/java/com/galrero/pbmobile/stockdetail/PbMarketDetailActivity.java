/*
 * Shows the quote detail screen for one contract and lets the user swipe vertically through the
 * list of contracts that opened it. onPreCreated reads the code, market, group flag and list index
 * from the Intent. initStockRecord then finds or builds mStockRecord and sets the view type.
 * showDetailFragment puts the matching detail fragment into the frame. Title-bar taps, drawer
 * menus, volume and back keys, activity results, connection events and theme changes all go to
 * mCurrentFragment when it implements the matching interface. Switching contracts changes
 * mCurrentIndex, rebuilds the record through initStockRecord and reuses or replaces the fragment
 * through refreshContract.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbQuickTradePopWindow;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.hq.PbQiHuoQiQuanFragment;
import com.galrero.pbmobile.sdk.option.PbTradeAccount;
import com.galrero.pbmobile.sdk.utils.PbSdkData;
import com.galrero.pbmobile.stockdetail.common.PbOptionChangeGestureListener;
import com.galrero.pbmobile.stockdetail.common.inter.PbOnStockDetailFragmentListener;
import com.galrero.pbmobile.stockdetail.common.utils.PbAnimateUtils;
import com.galrero.pbmobile.stockdetail.common.views.PbHqDetailSelfButton;
import com.galrero.pbmobile.stockdetail.guijinshu.PbGuiJinShuDetailFragment;
import com.galrero.pbmobile.stockdetail.option.PbQiQuanDetailFragment;
import com.galrero.pbmobile.stockdetail.qihuo.PbQiHuoDetailFragment;
import com.galrero.pbmobile.stockdetail.stock.PbGeGuDetailFragment;
import com.galrero.pbmobile.stockdetail.vix.PbVIXDetailFragment;
import com.galrero.pbmobile.stockdetail.zhishu.PbZhiShuDetailFragment;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.trade.quick.TradeDataFrom;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Hosts exactly one detail fragment at a time in R.id.framelayout_detail_activity. Each fragment
 * type is created lazily the first time its view type is needed and is kept in its own field, so
 * later switches back to that type reuse the same instance.
 */
public class PbMarketDetailActivity extends PbBaseActivity implements View.OnClickListener,
        PbOnStockDetailFragmentListener, PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {

    private static final String TAG = "PbMarketDetailActivity";
    /**
     * Request codes for startActivityForResult flows. onActivityResult handles these five itself
     * and returns before the super call, so any new code in this range must also get a branch
     * there or it falls through to the fragment routing.
     */
    public static final int GO_QUICK_TRADE_LOGIN_FROM_DETAIL = 1217;
    public static final int GO_LINE_TRADE_LOGIN_FROM_DETAIL = 1218;
    public static final int GO_CONDITION_LOGIN_FROM_DETAIL = 1219;
    public static final int GO_ZSZY_LOGIN_FROM_DETAIL = 1220;
    public static final int GO_CYCLE_SETTING = 1221;

    /**
     * Selected by initStockRecord from the market and group flags. onActivityResult compares it
     * with the literal numbers 0, 1, 2, 3, 4, 5, 10 and 10010 rather than the VIEW_ constants, so
     * renumbering a constant also needs those literals changed.
     */
    private int mViewType = 0;
    private boolean mIsQiHuo = false;
    private boolean mIsQHQiQuan = false;
    private boolean mIsQiQuan = false;
    private boolean mIsStockZQ = false;
    private boolean mIsIndex = false;
    private boolean mIsGlobalIndex = false;
    private boolean mIsGJSXH = false;

    private boolean mIsSHGoldXH = false;
    private boolean mIsSHGoldTD = false;
    private boolean mIsXH = false;
    private boolean mIsCashQH = false;
    private boolean mIsCashGuPiao = false;
    boolean mSupportTrade = true;
    private String mContractId;
    private short mMarketId;
    private short mGroupFlag;
    private PbStockRecord mStockRecord;
    private PbQiQuanDetailFragment mQiQuanFragment;
    private PbQHQiQuanDetailFragment mQHQiQuanFragment;
    private PbQiHuoDetailFragment mQiHuoFragment;
    private PbGeGuDetailFragment mGeGuFragment;
    private PbZhiShuDetailFragment mZhiShuFragment;
    private PbGuiJinShuDetailFragment mGuiJinShuFragment;
    private PbXianHuoDetailFragment mXianHuoFragment;
    private PbVIXDetailFragment mVIXFragment;

    /**
     * View type keys used by mViewType, showDetailFragment, refreshDetailFragment and
     * mFragmentClassMap. VIEW_QHQIQUAN is 10 and VIEW_VIX is 10010, so the values are not a dense
     * range.
     */
    public static final int VIEW_QIHUO = 0;
    public static final int VIEW_QIQUAN = 1;
    public static final int VIEW_GEGU = 2;
    public static final int VIEW_ZHISHU = 3;
    public static final int VIEW_GUIJINSHU = 4;
    public static final int VIEW_XIANHUO = 5;
    public static final int VIEW_QHQIQUAN = 10;
    public static final int VIEW_VIX = 10010;

    private int mCurrentIndex;//当前option在list中的位置
    /**
     * Private copy of PbGlobalData.mCurrentStockArray, taken once in initStockList; swiping
     * indexes into this copy, so later changes to the global array do not shift the current
     * position.
     */
    private ArrayList<PbNameTableItem> mStockList;
    private PbThemeChangeReceiver mThemeReceiver;
    /**
     * Intent extra keys read in onPreCreated: code is required, while market, groupflag and
     * stockindex default to 0 when absent.
     */
    public static final String INTENT_KEY_CODE = "code";
    public static final String INTENT_KEY_MARKET = "market";
    public static final String INTENT_KEY_STOCKINDEX = "stockindex";
    public static final String INTENT_KEY_GROUPFLAG = "groupflag";
    /**
     * When false, switchToNextContract and switchToPreviousContract return at once, so swipes
     * change nothing; the extra defaults to true.
     */
    public static final String INTENT_KEY_SWITCH_CONTRACT="intent_key_switch_contract";
    /**
     * Title bar style from preferences, "0" or "1" with "1" as the default; "0" and the black
     * theme both make the header and status bar follow the record's color instead of the fixed
     * theme color.
     */
    private String mDetailStyle;
    private PbHqDetailSelfButton mSelfButton;
    /**
     * Copied from INTENT_KEY_SWITCH_CONTRACT in onPreCreated.
     */
    private boolean mSwitchContract;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerEndLayout;
    private View mDrawerMenuView;
    private SparseArray<Object> mObjectMap = new SparseArray<Object>();
    /**
     * Filled by initFragmentClassMap with one class per view type key.
     */
    private SparseArray<Class> mFragmentClassMap = new SparseArray<Class>();

    /**
     * The color argument is not used. The status bar takes the theme color c_24_6 (API 21 on).
     */
    @Override
    public void setStatusBarColor(int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(PbThemeManager.getInstance().getColorById("c_24_6"));
        }

        PbThemeManager.getInstance().fitSystemBarBackColor(this);
    }

    /**
     * The order of these steps matters. initStockList builds mStockRecord and mViewType, which
     * showDetailFragment reads. initViews creates mQuickTradePopWindow and mDrawerLayout, which
     * showDetailFragment and setFlingListener use. A missing Intent or code returns early, so no
     * views are wired, no receiver is registered and mStockList stays null.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_detail_market_activity);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        } else {
            // Stored as a Boolean and read in showDetailFragment, where true adds a goToKLine
            // bundle for the VIEW_QIQUAN and VIEW_GEGU fragments.
            mFromTrendLineView = intent.getBooleanExtra("fromTrendLineView",false);
        }

        mContractId = intent.getStringExtra(INTENT_KEY_CODE);
        if (mContractId == null) {
            return;
        } else {
            mMarketId = intent.getShortExtra(INTENT_KEY_MARKET, (short) 0);
            mGroupFlag = intent.getShortExtra(INTENT_KEY_GROUPFLAG, (short) 0);
            mCurrentIndex = intent.getIntExtra(INTENT_KEY_STOCKINDEX, 0);
            // The stock index is taken as given and is not checked against the list size here; the
            // switch methods check it.
            mSwitchContract = intent.getBooleanExtra(INTENT_KEY_SWITCH_CONTRACT,true);

            initStockList();
            initViews();
            initFragmentClassMap();
            showDetailFragment();

            // The receiver calls back onThemeChanged when the CHANGE_THEME action is broadcast
            // locally; onDestroy unregisters it.
            mThemeReceiver = new PbThemeChangeReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
            LocalBroadcastManager.getInstance(this).registerReceiver(mThemeReceiver, filter);

            setFlingListener();
        }
    }

    /**
     * Connection callbacks below are only forwarded; when the current fragment is not a
     * PbBaseFragment the event is dropped and this activity shows nothing itself.
     */
    @Override
    public void getNewConnectState(boolean bConnectState) {
        if (mCurrentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) mCurrentFragment).showConnectionStateTip(bConnectState);
        }
    }

    @Override
    public void onDisConnected() {
        if (mCurrentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) mCurrentFragment).onDisConnected();
        }
    }

    @Override
    public void onConnecting() {
        if (mCurrentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) mCurrentFragment).onConnecting();
        }
    }

    /**
     * The trade-link callbacks log under the JyReconnect tag before forwarding, so the log shows
     * whether the activity received the event even when no fragment reacts.
     */
    @Override
    public void onJYConnected() {
        PbLog.d("JyReconnect", "PbMarketDetailActivity onJYConnected");
        if (mCurrentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) mCurrentFragment).onJYConnected();
        }
    }

    @Override
    public void onJYDisConnected(boolean flag) {
        PbLog.d("JyReconnect", "PbMarketDetailActivity onJYDisConnected");
        if (mCurrentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) mCurrentFragment).onJYDisConnected(flag);
        }
    }

    @Override
    public void onJYConnecting() {
        PbLog.d("JyReconnect", "PbMarketDetailActivity onJYConnecting");
        if (mCurrentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) mCurrentFragment).onJYConnecting();
        }
    }

    @Override
    public void onJyReconnectWait() {
        PbLog.d("JyReconnect", "PbMarketDetailActivity onJyReconnectWait");
        if (mCurrentFragment instanceof PbBaseFragment) {
            ((PbBaseFragment) mCurrentFragment).onJyReconnectWait();
        }
    }

    /**
     * Login results with RESULT_OK are passed to the fragment as onTradeLoginCallback with the
     * same request code, so it can resume the action that needed the login; a cancelled login is
     * consumed silently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GO_QUICK_TRADE_LOGIN_FROM_DETAIL) {
            if (resultCode == RESULT_OK) {
                onQuickTradeLoginSuccess();
                if (mCurrentFragment instanceof TitleBarIconClick) {
                    ((TitleBarIconClick) mCurrentFragment).onTradeLoginCallback(GO_QUICK_TRADE_LOGIN_FROM_DETAIL);
                }
            }
            return;
        }
        if (requestCode == GO_LINE_TRADE_LOGIN_FROM_DETAIL) {
            if (resultCode == RESULT_OK) {
                if (mCurrentFragment instanceof TitleBarIconClick) {
                    ((TitleBarIconClick) mCurrentFragment).onTradeLoginCallback(GO_LINE_TRADE_LOGIN_FROM_DETAIL);
                }
            }
            return;
        }
        if (requestCode == GO_CONDITION_LOGIN_FROM_DETAIL) {
            if (resultCode == RESULT_OK) {
                if (mCurrentFragment instanceof TitleBarIconClick) {
                    ((TitleBarIconClick) mCurrentFragment).onTradeLoginCallback(GO_CONDITION_LOGIN_FROM_DETAIL);
                }
            }
            return;
        }
        // The ZSZY login result is consumed without any action; onClickZSZYList relies on the bind
        // listener instead.
        if (requestCode == GO_ZSZY_LOGIN_FROM_DETAIL) {
            return;
        }

        // Cycle setting results reach only fragments that implement OnCycleSettingListener, and
        // only on RESULT_OK.
        if (requestCode == GO_CYCLE_SETTING) {
            if (resultCode == RESULT_OK) {
                if (mCurrentFragment instanceof OnCycleSettingListener) {
                    ((OnCycleSettingListener) mCurrentFragment).onCycleSetting();
                }
            }
            return;
        }

        // Any other request code goes to the fragment field matching mViewType, provided it has
        // been created, and then to super as well, so both the fragment and the base activity see
        // it.
        if (mViewType == 1 && mQiQuanFragment != null) {
            mQiQuanFragment.onActivityResult(requestCode, resultCode, data);
        } else if (mViewType == 0 && mQiHuoFragment != null) {
            mQiHuoFragment.onActivityResult(requestCode, resultCode, data);
        } else if (mViewType == 10 && mQHQiQuanFragment != null) {
            mQHQiQuanFragment.onActivityResult(requestCode, resultCode, data);
        } else if (mViewType == 2 && mGeGuFragment != null) {
            mGeGuFragment.onActivityResult(requestCode, resultCode, data);
        } else if (mViewType == 3 && mZhiShuFragment != null) {
            mZhiShuFragment.onActivityResult(requestCode, resultCode, data);
        } else if (mViewType == 10010 && mVIXFragment != null) {
            mVIXFragment.onActivityResult(requestCode, resultCode, data);
        } else if (mViewType == 4 && mGuiJinShuFragment != null) {
            mGuiJinShuFragment.onActivityResult(requestCode, resultCode, data);
        } else if (mViewType == 5 && mXianHuoFragment != null) {
            mXianHuoFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sized to the global array first so addAll does not grow the list; initStockRecord runs
     * afterwards because it needs mContractId and mMarketId, which onPreCreated has already set.
     */
    private void initStockList() {
        mStockList = new ArrayList<PbNameTableItem>(PbGlobalData.getInstance().mCurrentStockArray.size());
        mStockList.addAll(PbGlobalData.getInstance().mCurrentStockArray);
        initStockRecord();
    }

    /**
     * Finds the header views, wires the back, menu and add-to-favourites taps, applies the title
     * colors and creates the quick-trade pop window anchored on the fragment frame.
     */
    private void initViews() {
        mIvBack = (ImageView) findViewById(R.id.img_public_head_left_back);
        mIvBack.setVisibility(View.VISIBLE);
        findViewById(R.id.img_public_head_left_back_par).setOnClickListener(this);
        mSelfButton = (PbHqDetailSelfButton) findViewById(R.id.img_public_head_add_self);
        mHeadView = findViewById(R.id.ind_detail_head);

        // Read once here; later calls to setTitleViewColors and updateTitleBar use this cached
        // value, so a changed preference takes effect only when the activity is created again.
        mDetailStyle = PbPreferenceEngine.getInstance().getString(
                "com.galrero.preference.application", "APP_CONFIG_PREFERENCE_OPTION_DETAIL_STYLE", "1");
        mTvTitle = (TextView) findViewById(R.id.tv_llayout_middle_up);
        mTvSubTitle = (TextView) findViewById(R.id.tv_llayout_middle_down);
        mIvMenu = (ImageView) findViewById(R.id.img_public_head_right_menu);
        findViewById(R.id.img_public_head_right_menu_par).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingMenu();
            }
        });

        // The tap area around the favourites icon is larger than the icon, so it forwards the
        // click to mSelfButton itself.
        findViewById(R.id.img_public_head_add_self_par).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelfButton.onClick(v);
            }
        });

        setTitleViewColors(mDetailStyle);

        // Anchored on the same frame that holds the detail fragment; showDetailFragment and
        // refreshDetailFragment later give it the fragment as its data source.
        mQuickTradePopWindow = new PbQuickTradePopWindow(this, findViewById(R.id.framelayout_detail_activity));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_hq_detail);
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            // newState 1 is DrawerLayout.STATE_DRAGGING. Loading the menu at drag start makes an
            // edge swipe show the current fragment's menu, not one left from a previous fragment
            // or an empty frame; openSettingMenu does the same before opening in code.
            @Override
            public void onDrawerStateChanged(int newState) {
                PbLog.d("Drawer", "onDrawerStateChanged, newState=" + newState);
                //开始拖动且抽屉未打开时，先装入当前页面的菜单
                if (newState == 1 && !mDrawerLayout.isDrawerOpen(Gravity.END)) {
                    attachDrawerMenuView();
                    PbLog.d("Drawer", "onDrawerStateChanged, open");
                }
            }
        });
        initLineTradeView();
        mDrawerEndLayout = (FrameLayout) findViewById(R.id.fl_drawer_end);
    }

    /**
     * Style "0" gives dark-on-light title colors and the simple-mode back drawable. The second
     * branch tests the field mDetailStyle rather than the argument, and only then also sets the
     * header background to c_24_6. Any other value leaves the views unchanged.
     */
    public void setTitleViewColors(String style) {
        if ("0".equals(style)) {
            mTvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_25"));
            mTvSubTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_26"));
            mIvBack.setBackgroundResource(R.drawable.pb_public_head_left_back_simple_mode);
            setThemeBackground(mIvMenu, "pb_title_right_menu");
        } else if ("1".equals(mDetailStyle)) {
            mHeadView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_6"));
            mTvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_18"));
            mTvSubTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_19"));
            updateBackIcon();
            setThemeBackground(mIvMenu, "pb_title_right_menu");
        }
    }

    /**
     * The drawable comes from the theme manager by resource name, so it follows the current theme
     * instead of a fixed R.drawable.
     */
    private void setThemeBackground(ImageView imageView, String id) {
        Drawable drawable = PbThemeManager.getInstance().getDrawableByResourceId(id);
        imageView.setBackground(drawable);
    }

    /**
     * Created in setFlingListener and fed every touch by mOnTouchListener from dispatchTouchEvent.
     */
    protected GestureDetector mGestureDetector;
    ImageView mIvMenu;
    Boolean mFromTrendLineView;
    /**
     * Created in initViews, so it is null if onPreCreated returned early; getQuickTradePopWindow
     * hands it to fragments.
     */
    PbQuickTradePopWindow mQuickTradePopWindow;

    private void updateBackIcon() {
        setThemeBackground(mIvBack, "pb_public_head_left_back_simple_mode");
    }

    /**
     * Does nothing when the drawer is already open, so repeated menu taps do not re-attach or
     * reopen it.
     */
    public void openSettingMenu() {
        if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(Gravity.END)) {
            PbLog.d("Drawer", "openSettingMenu");
            attachDrawerMenuView();
            mDrawerLayout.openDrawer(Gravity.END);
        }
    }

    public void closeSettingMenu() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        }
    }

    /**
     * The frame is emptied and refilled only when the fragment returns a different view object.
     * Opening the drawer again for the same fragment keeps the existing menu view and its state. A
     * fragment that is not a PbOnDrawerListener leaves the last menu in place.
     */
    private void attachDrawerMenuView() {
        if (mCurrentFragment != null && mCurrentFragment instanceof PbOnDrawerListener) {
            View drawerMenuView = ((PbOnDrawerListener) mCurrentFragment).getDrawerMenuView();
            if (mDrawerMenuView != drawerMenuView) {
                mDrawerMenuView = drawerMenuView;
                mDrawerEndLayout.removeAllViews();
                mDrawerEndLayout.addView(mDrawerMenuView);
            }
        }
    }

    @Deprecated
    public void changeSubTitle(boolean isBlack, PbStockRecord stock) {
        changeSubTitle(isBlack, stock, -1);
    }

    @Deprecated
    public void changeSubTitle(boolean isBlack, PbStockRecord stock, double ratio) {
    }

    /**
     * Title texts both take c_21_7, and the header background is computed from mStockRecord with
     * field 5 through mSystemBarEngine; updateSubTile then applies the same computation again.
     */
    public void updateViewColors() {
        mTvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_21_7"));
        mTvSubTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_21_7"));

        mHeadView.setBackgroundColor(mSystemBarEngine.getColorByFieldBcgMiddle(mStockRecord, 5));

        updateSubTile(mStockRecord);
    }

    public void updateQuickTradeUiStyle() {
        if (mQuickTradePopWindow != null) {
            mQuickTradePopWindow.onUIStyleChanged();
        }
    }

    public void showSupportTrade(boolean b) {
        mSupportTrade = b;
    }

    /**
     * Implemented by detail fragments that want title-bar taps, login results and volume keys.
     * onClick and onKeyDown pass the back icon's view id, so the fragment can tell a back request
     * apart from other icons.
     */
    public interface TitleBarIconClick {
        void onIconClick(int resId, boolean bShuaXin);

        void onTradeLoginCallback(int request_code);

        boolean onVolumeKeyDown(boolean volUp);
    }

    /**
     * Receives every touch event from dispatchTouchEvent before normal dispatch; its return value
     * is ignored there.
     */
    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    public interface OnCycleSettingListener {
        void onCycleSetting();
    }

    /**
     * The fragment is updated first, then the header, status bar, back and menu icons and title
     * colors are re-read from the theme manager. The header background is set to c_24_6 here even
     * though updateTitle may later recolor it from the record.
     */
    @Override
    public void onThemeChanged() {
        if (mCurrentFragment instanceof PbOnThemeChangedListener) {
            ((PbOnThemeChangedListener) mCurrentFragment).onThemeChanged();
        }
        mHeadView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_6"));

        updateSystemBarColor();
        updateBackIcon();
        setThemeBackground(mIvMenu, "pb_title_right_menu");
        setTitleViewColors(mDetailStyle);

        if (mSelfButton != null) {
            mSelfButton.onThemeChanged();
        }
    }

    /**
     * Skipped when mSystemBarEngine is null; otherwise both the system bar background and the
     * detail status bar tint are reset to the theme color c_24_6.
     */
    private void updateSystemBarColor() {
        if (mSystemBarEngine != null) {
            PbThemeManager.getInstance().fitSystemBarBackColor(this);
            mSystemBarEngine.setDetailStatusBarTint(
                    PbThemeManager.getInstance().getColorById("c_24_6"));
        }
    }

    @Override
    public void requestHqPush() {
        if (mCurrentFragment != null && mCurrentFragment instanceof PbAutoRefreshHqWithNetworkInter) {
            ((PbAutoRefreshHqWithNetworkInter) mCurrentFragment).requestHqPush();
        }
    }

    /**
     * 音量键和返回键交给当前页面处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are taken over only when the fragment implements TitleBarIconClick, and its
        // boolean result decides whether the key is consumed, so returning false still lets the
        // system change the volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                && mCurrentFragment instanceof TitleBarIconClick) {
            return ((TitleBarIconClick) mCurrentFragment).onVolumeKeyDown(false);
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                && mCurrentFragment instanceof TitleBarIconClick) {
            return ((TitleBarIconClick) mCurrentFragment).onVolumeKeyDown(true);
        }

        // Back is always consumed when the fragment implements TitleBarIconClick; the fragment
        // then decides whether to finish, so the activity itself closes on back only for other
        // fragments.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentFragment instanceof TitleBarIconClick) {
                ((TitleBarIconClick) mCurrentFragment).onIconClick(mIvBack.getId(), false);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by fragments for the line-trade icon. When not logged in, it registers a bind
     * listener and returns. Once binding completes, that listener resends the icon click with
     * bShuaXin true, so the fragment reopens line trading.
     */
    public void onClickLineTrade(final int iconId) {
        // The same request code is the one onActivityResult matches to call onTradeLoginCallback,
        // so a login finished through an activity result also reaches the fragment.
        boolean hasLogin = PbYTZUtils.checkTradeLogin(this, mStockRecord, GO_LINE_TRADE_LOGIN_FROM_DETAIL);
        if (!hasLogin) {
            // The listener is set on the shared bind manager and replaces whatever listener was
            // there; cancel and error are ignored, so nothing is retried.
            PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                @Override
                public void onBindingComplete() {
                    if (mCurrentFragment instanceof TitleBarIconClick) {
                        ((TitleBarIconClick) mCurrentFragment).onIconClick(iconId, true);
                    }
                }

                @Override
                public void onBindingCancel() {

                }

                @Override
                public void onBindingError(String ret, boolean retry) {

                }
            });
            return;
        }

        // When already logged in, the callback passed here resends the click to the fragment with
        // bShuaXin true.
        PbYTZUtils.onClickLineTrade(() -> {
            if (mCurrentFragment instanceof TitleBarIconClick) {
                ((TitleBarIconClick) mCurrentFragment).onIconClick(iconId, true);
            }
        });

    }

    /**
     * Unlike the other click handlers, this one does no login check. It notifies the fragment
     * first and then hands the record and GO_CONDITION_LOGIN_FROM_DETAIL to
     * onLoginConditionDetail.
     */
    public void onClickCondition(final int iconId) {
        if (mCurrentFragment instanceof TitleBarIconClick) {
            ((TitleBarIconClick) mCurrentFragment).onIconClick(iconId, true);
        }
        PbYTZUtils.onLoginConditionDetail(this, mStockRecord, GO_CONDITION_LOGIN_FROM_DETAIL);
    }

    /**
     * The condition list opens straight away when logged in, or after binding completes otherwise;
     * binding cancel or error leaves the screen as it is.
     */
    public void onClickConditionList() {
        boolean hasLogin = PbYTZUtils.checkTradeLogin(this, mStockRecord, GO_CONDITION_LOGIN_FROM_DETAIL);
        if (!hasLogin) {
            PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                @Override
                public void onBindingComplete() {
                    PbYTZUtils.onClickCondition();
                }

                @Override
                public void onBindingCancel() {

                }

                @Override
                public void onBindingError(String ret, boolean retry) {

                }
            });
            return;
        }

        PbYTZUtils.onClickCondition();
    }

    /**
     * Same flow as onClickConditionList but for the ZSZY list; its login request code is consumed
     * without action in onActivityResult.
     */
    public void onClickZSZYList() {
        boolean hasLogin = PbYTZUtils.checkTradeLogin(this, mStockRecord, GO_ZSZY_LOGIN_FROM_DETAIL);
        if (!hasLogin) {
            PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                @Override
                public void onBindingComplete() {
                    PbYTZUtils.onClickZSZY();
                }

                @Override
                public void onBindingCancel() {

                }

                @Override
                public void onBindingError(String ret, boolean retry) {

                }
            });
            return;
        }

        PbYTZUtils.onClickZSZY();
    }

    @Deprecated
    public void setLineTradeMode(boolean status) {
    }

    public PbQuickTradePopWindow getQuickTradePopWindow() {
        return mQuickTradePopWindow;
    }

    /**
     * Each call replaces mStockRecord with a fresh object, so fields copied from an earlier
     * contract never leak into the next one. It runs once at start and again on every contract
     * switch.
     */
    private void initStockRecord() {
        mStockRecord = new PbStockRecord();
        mStockRecord.ContractID = mContractId;
        mStockRecord.MarketID = mMarketId;
        mStockRecord.GroupFlag = mGroupFlag;
        // All type flags are recomputed from mMarketId and mGroupFlag before the view type is
        // chosen, because updateTitle and showContractTitle also read these flags.
        mIsQiHuo = PbDataTools.isStockQH(mMarketId, mGroupFlag);
        mIsQiQuan = PbDataTools.isStockQiQuan(mMarketId);
        mIsQHQiQuan = PbDataTools.isStockQHQiQuan(mMarketId, mGroupFlag);
        mIsStockZQ = PbDataTools.isStockZQ(mMarketId, mGroupFlag);
        mIsIndex = PbDataTools.isStockIndex(mMarketId, mGroupFlag);
        mIsGlobalIndex = PbDataTools.isGlobalIndex(mMarketId);
        mIsGJSXH = PbDataTools.isStockGJSXH(mMarketId, mGroupFlag);
        mIsSHGoldXH = PbDataTools.isStockSHGoldXH(mMarketId,mGroupFlag);
        mIsSHGoldTD = PbDataTools.isStockSHGoldTD(mMarketId,mGroupFlag);
        mIsCashQH = PbDataTools.isStockCash_QH(mMarketId,mGroupFlag);
        mIsCashGuPiao = PbDataTools.isStockCash_GuPiao(mMarketId);
        mIsXH = PbDataTools.isStockXH(mMarketId,mGroupFlag);
        // The first matching check wins, so a contract that is both a QiQuan market and an index
        // gets VIEW_QIQUAN. Global indexes are checked before mIsStockZQ, and both they and plain
        // indexes map to VIEW_ZHISHU. The three gold-related checks all give VIEW_GUIJINSHU.
        if (mIsQiQuan) {
            mViewType = VIEW_QIQUAN;
        } else if (mIsQHQiQuan) {
            mViewType = VIEW_QHQIQUAN;
        } else if (mIsGlobalIndex) {
            mViewType = VIEW_ZHISHU;
        } else if (mIsStockZQ) {
            mViewType = VIEW_GEGU;
        } else if (mIsIndex) {
            mViewType = VIEW_ZHISHU;
        } else if (mIsGJSXH && !mIsSHGoldXH) {
            mViewType = VIEW_GUIJINSHU;
        } else if (mIsSHGoldXH) {
            mViewType = VIEW_GUIJINSHU;
        } else if (mIsSHGoldTD) {
            mViewType = VIEW_GUIJINSHU;
        } else if (mIsXH) {
            if (mIsCashQH || mIsCashGuPiao) {
                mViewType = VIEW_XIANHUO;
            }
        } else if (PbDataTools.isVIXIndex(mMarketId)) {
            mViewType = VIEW_VIX;
        } else {
            mViewType = VIEW_QIHUO;
        }
        // The two QiQuan kinds are looked up in their own data stores, and every other type in
        // getHQData_Other. The fallback below is the same for both except for the store it adds
        // the record to.
        if (mIsQiQuan || mIsQHQiQuan) {
            boolean isFind = false;
            if (mIsQiQuan) {
                isFind = PbHQDataManager.getInstance().getHQData_QQ().getData(
                        mStockRecord, mMarketId, mContractId, false);
            } else {
                isFind = PbHQDataManager.getInstance().getHQData_QHQQ().getData(
                        mStockRecord, mMarketId, mContractId, false);
            }
            // On a cache miss the record is built from static tables. The name table supplies
            // price, volume and naming fields. The market info supplies the market code, trade
            // fields and session times. The record is then added to the store so the next lookup
            // finds it.
            if (!isFind) {
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(mMarketId);
                if (nameTable != null) {
                    PbNameTableItem nameTableItem = new PbNameTableItem();
                    nameTable.getItemData(nameTableItem, mMarketId, mContractId);
                    if (nameTableItem != null) {
                        // PriceDecimal, PriceRate and VolUnit are copied because the title and
                        // detail views format prices and volumes from these record fields.
                        mStockRecord.PriceDecimal = nameTableItem.PriceDecimal;
                        mStockRecord.PriceRate = nameTableItem.PriceRate;
                        mStockRecord.VolUnit = nameTableItem.VolUnit;
                        mStockRecord.ContractName = nameTableItem.ContractName;
                        mStockRecord.GroupCode = nameTableItem.GroupCode;
                        mStockRecord.GroupFlag = nameTableItem.GroupFlag;
                        mStockRecord.GroupOffset = nameTableItem.GroupOffset;
                        mStockRecord.ExchContractID = nameTableItem.ExchContractID;
                        mStockRecord.Multiplier = nameTableItem.Multiplier;
                    }
                }
                // The group lookup uses GroupOffset from the name table copy above, so it must
                // come after that copy; if the name table is missing, GroupOffset stays at its
                // default.
                PbMarketBasicInfo.PbMarketGroupInfo groupInfo = PbHQDataManager
                        .getInstance().getMarketInfo().searchMarketGroupInfo(
                                mStockRecord.MarketID, null, mStockRecord.GroupOffset);
                PbMarketBasicInfo marketItem = PbHQDataManager.getInstance()
                        .getMarketInfo().getItemByMarket(mStockRecord.MarketID);
                if (marketItem != null) {
                    mStockRecord.MarketCode = marketItem.Code;
                }
                if (groupInfo != null) {
                    mStockRecord.TradeFields = groupInfo.TradeFields;
                    // Exactly four entries of the group's Start and End arrays are copied into the
                    // record's own arrays.
                    PbSTD.memcpy(mStockRecord.Start, groupInfo.Start, 4);
                    PbSTD.memcpy(mStockRecord.End, groupInfo.End, 4);

                    // GroupFlag is set three times in the end: from the Intent, from the name
                    // table, then from the market group. The market group value wins when the
                    // group is found.
                    mStockRecord.GroupFlag = groupInfo.Flag;
                } else {
                    PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId="
                            + mStockRecord.MarketID + ",code=" + mStockRecord.ContractID);
                }
                // addRecord is given the record built here; when getData had found the contract,
                // the store already held it and mStockRecord was filled from it instead.
                if (mIsQiQuan) {
                    PbHQDataManager.getInstance().getHQData_QQ().addRecord(mStockRecord, false);
                } else {
                    PbHQDataManager.getInstance().getHQData_QHQQ().addRecord(mStockRecord, false);
                }
            }
        } else {
            boolean isFind = PbHQDataManager.getInstance().getHQData_Other()
                    .getData(mStockRecord, mMarketId, mContractId, false);
            if (!isFind) {
                PbNameTable nameTable = PbHQDataManager.getInstance()
                        .getNameTable(mMarketId);
                if (nameTable != null) {
                    PbNameTableItem nameTableItem = new PbNameTableItem();
                    nameTable.getItemData(nameTableItem, mMarketId, mContractId);
                    if (nameTableItem != null) {
                        mStockRecord.PriceDecimal = nameTableItem.PriceDecimal;
                        mStockRecord.PriceRate = nameTableItem.PriceRate;
                        mStockRecord.VolUnit = nameTableItem.VolUnit;
                        mStockRecord.ContractName = nameTableItem.ContractName;
                        mStockRecord.GroupCode = nameTableItem.GroupCode;
                        mStockRecord.GroupFlag = nameTableItem.GroupFlag;
                        mStockRecord.GroupOffset = nameTableItem.GroupOffset;
                        mStockRecord.ExchContractID = nameTableItem.ExchContractID;
                        mStockRecord.Multiplier = nameTableItem.Multiplier;
                    }
                }
                PbMarketBasicInfo.PbMarketGroupInfo groupInfo = PbHQDataManager
                        .getInstance().getMarketInfo().searchMarketGroupInfo(
                                mStockRecord.MarketID, null, mStockRecord.GroupOffset);
                PbMarketBasicInfo marketItem = PbHQDataManager.getInstance()
                        .getMarketInfo().getItemByMarket(mStockRecord.MarketID);
                if (marketItem != null) {
                    mStockRecord.MarketCode = marketItem.Code;
                }
                if (groupInfo != null) {
                    mStockRecord.TradeFields = groupInfo.TradeFields;
                    PbSTD.memcpy(mStockRecord.Start, groupInfo.Start, 4);
                    PbSTD.memcpy(mStockRecord.End, groupInfo.End, 4);
                    mStockRecord.GroupFlag = groupInfo.Flag;
                } else {
                    PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId="
                            + mStockRecord.MarketID + ",code=" + mStockRecord.ContractID);
                }

                PbHQDataManager.getInstance().getHQData_Other().addRecord(mStockRecord, false);
            }
        }
        // Every record built here, including each one reached by swiping, is saved as recently
        // browsed.
        PbGlobalData.getInstance().saveRecentBrowerContract(mStockRecord);
    }

    /**
     * Returns at once after updateStockData has cleared mStockRecord. switchContract always calls
     * initStockRecord first, so a switch never hits that case.
     */
    private void refreshContract() {
        if (mStockRecord == null) {
            return;
        }
        updateTitleBar();
        refreshDetailFragment();
    }

    /**
     * Finishes a quick-trade login that was started from this screen. The flag is cleared before
     * loginSuccess so the step runs once per login. With a custom login page, loginSuccess also
     * needs an online trade account.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PbSdkData.getInstance().isUseCustomLoginPage()) {
            if (PbQuickTradeManager.getInstance().getQuickTradeLogin()) {
                PbQuickTradeManager.getInstance().setQuickTradeLogin(false);
                if (PbTradeAccount.isAccountOnline()) {
                    PbQuickTradeManager.getInstance().loginSuccess(PbQuickTradeManager.getInstance().getLoginType());
                }
            }
        } else {
            if (PbQuickTradeManager.getInstance().getQuickTradeLogin()) {
                PbQuickTradeManager.getInstance().setQuickTradeLogin(false);
                PbQuickTradeManager.getInstance().loginSuccess(PbQuickTradeManager.getInstance().getLoginType());
            }
        }

        // String.format with %c turns TradingStatus into a one-character key for getTradeStatus;
        // an empty key is passed when there is no quote record yet.
        if (null != mStockRecord && null != mStockRecord.HQRecord) {
            PbGlobalData.getInstance().getTradeStatus(String.format("%c", mStockRecord.HQRecord.TradingStatus), true);
        } else {
            PbGlobalData.getInstance().getTradeStatus("", true);
        }
        // Runs on every resume, so the title and subtitle pick up quote data that arrived while
        // the screen was paused.
        updateTitleBar();
    }

    @Deprecated
    private void loadLineTradeVisibility() {
    }

    /**
     * The theme receiver is unregistered through the application context's LocalBroadcastManager,
     * which is the same instance as the activity-context one used in onPreCreated.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStockList != null) {
            mStockList.clear();
            // Clears the global array as well as the local copy, so the list that opened this
            // screen is emptied once it closes; it happens only when onPreCreated got as far as
            // initStockList.
            PbGlobalData.getInstance().mCurrentStockArray.clear();
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mThemeReceiver);
        mThemeReceiver = null;
    }

    private void onQuickTradeLoginSuccess() {
    }

    private void releaseReceivers() {

    }

    /**
     * With style "0" or the black theme, the status bar takes its tint from the record and field
     * 5; otherwise it keeps the theme color set in setStatusBarColor.
     */
    private void updateTitleBar() {

        if ("0".equals(mDetailStyle) || PbThemeManager.getInstance().isBlackTheme()) {
            mSystemBarEngine.setDetailStatusBarTint(mStockRecord, 5);
        }
        updateTitle();
    }

    /**
     * Always goes through turnToFragment, even when the fragment already exists, so it is meant
     * for the first display. refreshDetailFragment reuses a fragment that is already showing.
     */
    private void showDetailFragment() {
        if (mViewType == VIEW_QIQUAN) {
            if (mQiQuanFragment == null) {
                mQiQuanFragment = new PbQiQuanDetailFragment();
            }
            // Only the VIEW_QIQUAN and VIEW_GEGU fragments get the goToKLine argument; the others
            // ignore mFromTrendLineView.
            Bundle bundle = null;
            if (mFromTrendLineView) {
                bundle = new Bundle();
                bundle.putBoolean("goToKLine", true);
            }
            // The record is handed over before the transition so the fragment has data when its
            // views are created.
            mQiQuanFragment.updateStockData(mStockRecord);
            turnToFragment(mCurrentFragment, mQiQuanFragment, R.id.framelayout_detail_activity, bundle);
        } else if (mViewType == VIEW_QHQIQUAN) {
            if (mQHQiQuanFragment == null) {
                mQHQiQuanFragment = new PbQHQiQuanDetailFragment();
            }
            mQHQiQuanFragment.updateStockData(mStockRecord);
            turnToFragment(mCurrentFragment, mQHQiQuanFragment, R.id.framelayout_detail_activity, null);
        } else if (mViewType == VIEW_QIHUO) {
            if (mQiHuoFragment == null) {
                mQiHuoFragment = new PbQiHuoDetailFragment();
            }
            mQiHuoFragment.updateStockData(mStockRecord);
            turnToFragment(mCurrentFragment, mQiHuoFragment, R.id.framelayout_detail_activity, null);
        } else if (mViewType == VIEW_GEGU) {
            if (mGeGuFragment == null) {
                mGeGuFragment = new PbGeGuDetailFragment();
            }
            Bundle bundle = null;
            if (mFromTrendLineView) {
                bundle = new Bundle();
                bundle.putBoolean("goToKLine", true);
            }
            mGeGuFragment.updateStockData(mStockRecord);
            turnToFragment(mCurrentFragment, mGeGuFragment, R.id.framelayout_detail_activity, bundle);
        } else if (mViewType == VIEW_ZHISHU) {
            if (mZhiShuFragment == null) {
                mZhiShuFragment = new PbZhiShuDetailFragment();
            }
            mZhiShuFragment.updateStockData(mStockRecord);
            turnToFragment(mCurrentFragment, mZhiShuFragment, R.id.framelayout_detail_activity, null);
        } else if (mViewType == VIEW_GUIJINSHU) {
            if (mGuiJinShuFragment == null) {
                mGuiJinShuFragment = new PbGuiJinShuDetailFragment();
            }
            mGuiJinShuFragment.updateStockData(mStockRecord);
            turnToFragment(mCurrentFragment, mGuiJinShuFragment, R.id.framelayout_detail_activity, null);
        } else if (mViewType == VIEW_XIANHUO) {
            if (mXianHuoFragment == null) {
                mXianHuoFragment = new PbXianHuoDetailFragment();
            }
            mXianHuoFragment.updateStockData(mStockRecord);
            turnToFragment(mCurrentFragment, mXianHuoFragment, R.id.framelayout_detail_activity, null);
        } else if (mViewType == VIEW_VIX) {
            if (mVIXFragment == null) {
                mVIXFragment = new PbVIXDetailFragment();
            }
            mVIXFragment.updateStockData(mStockRecord);
            turnToFragment(mCurrentFragment, mVIXFragment, R.id.framelayout_detail_activity, null);
        }
        // The quick-trade pop window reads its data from the visible fragment, so its source is
        // reset after every fragment change.
        if (mCurrentFragment instanceof TradeDataFrom) {
            mQuickTradePopWindow.setDataFrom((TradeDataFrom) mCurrentFragment);
        }
    }

    @Deprecated
    public void setQuickTradeIconVisibility() {
    }

    /**
     * Used after a contract switch. If the fragment for the new view type is already showing, it
     * gets the new record, its screen is cleared and it redraws in place. Otherwise the activity
     * moves to that fragment. The clear calls differ by fragment type, so a new type needs its own
     * reset sequence here.
     */
    private void refreshDetailFragment() {

        if (mViewType == VIEW_QIQUAN) {
            if (mQiQuanFragment == null) {
                mQiQuanFragment = new PbQiQuanDetailFragment();
            }
            mQiQuanFragment.updateStockData(mStockRecord);
            // The screen and data are cleared before updateView so the old contract's lines and
            // figures are not drawn together with the new one.
            if (mCurrentFragment == mQiQuanFragment) {
                mQiQuanFragment.clearDetailScreen(false);
                mQiQuanFragment.clearDetailData();
                mQiQuanFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, mQiQuanFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (mViewType == VIEW_QHQIQUAN) {
            if (mQHQiQuanFragment == null) {
                mQHQiQuanFragment = new PbQHQiQuanDetailFragment();
            }
            mQHQiQuanFragment.updateStockData(mStockRecord);
            if (mCurrentFragment == mQHQiQuanFragment) {
                mQHQiQuanFragment.clearAllDetailScreen(false);
                mQHQiQuanFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, mQHQiQuanFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (mViewType == VIEW_QIHUO) {
            if (mQiHuoFragment == null) {
                mQiHuoFragment = new PbQiHuoDetailFragment();
            }
            mQiHuoFragment.updateStockData(mStockRecord);
            if (mCurrentFragment == mQiHuoFragment) {
                mQiHuoFragment.clearAllDetailScreen(false);
                mQiHuoFragment.resetBottomViewsData();
                mQiHuoFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, mQiHuoFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (mViewType == VIEW_GEGU) {
            if (mGeGuFragment == null) {
                mGeGuFragment = new PbGeGuDetailFragment();
            }
            mGeGuFragment.updateStockData(mStockRecord);
            if (mCurrentFragment == mGeGuFragment) {
                mGeGuFragment.clearDetailScreen(false);
                mGeGuFragment.resetBottomViewsData();
                mGeGuFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, mGeGuFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (mViewType == VIEW_ZHISHU) {
            if (mZhiShuFragment == null) {
                mZhiShuFragment = new PbZhiShuDetailFragment();
            }
            mZhiShuFragment.updateStockData(mStockRecord);
            if (mCurrentFragment == mZhiShuFragment) {
                mZhiShuFragment.clearDetailScreen();
                mZhiShuFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, mZhiShuFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (mViewType == VIEW_GUIJINSHU) {
            if (mGuiJinShuFragment == null) {
                mGuiJinShuFragment = new PbGuiJinShuDetailFragment();
            }
            mGuiJinShuFragment.updateStockData(mStockRecord);
            if (mCurrentFragment == mGuiJinShuFragment) {
                mGuiJinShuFragment.clearDetailScreen();
                mGuiJinShuFragment.resetBottomViewsData();
                mGuiJinShuFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, mGuiJinShuFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (mViewType == VIEW_XIANHUO) {
            if (mXianHuoFragment == null) {
                mXianHuoFragment = new PbXianHuoDetailFragment();
            }
            mXianHuoFragment.updateStockData(mStockRecord);
            if (mCurrentFragment == mXianHuoFragment) {
                mXianHuoFragment.clearDetailScreen();
                mXianHuoFragment.resetBottomViewsData();
                mXianHuoFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, mXianHuoFragment, R.id.framelayout_detail_activity, null);
            }
        } else if (mViewType == VIEW_VIX) {
            if (mVIXFragment == null) {
                mVIXFragment = new PbVIXDetailFragment();
            }
            mVIXFragment.updateStockData(mStockRecord);
            if (mCurrentFragment == mVIXFragment) {
                mVIXFragment.clearDetailScreen();
                mVIXFragment.updateView();
            } else {
                turnToFragment(mCurrentFragment, mVIXFragment, R.id.framelayout_detail_activity, null);
            }
        }
        // Repeated after a refresh because a view-type change may have replaced the current
        // fragment.
        if (mCurrentFragment instanceof TradeDataFrom) {
            mQuickTradePopWindow.setDataFrom((TradeDataFrom) mCurrentFragment);
        }
    }

    /**
     * 重新加载 QQFragment
     */
    public void reLoadQQDetailFragment(Fragment fragment) {
        // Only VIEW_QIQUAN fragments are reloaded; for any other fragment the call does nothing.
        // The old instance is removed in its own transaction and a new one is shown with no
        // from-fragment. The new instance does not get updateStockData here.
        if (fragment instanceof PbQiQuanDetailFragment) {
            mQiQuanFragment = new PbQiQuanDetailFragment();
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            turnToFragment(null, mQiQuanFragment, R.id.framelayout_detail_activity, null);
        }
    }

    private ImageView mIvBack;
    private View mHeadView;
    private TextView mTvTitle;
    private TextView mTvSubTitle;

    /**
     * Only mIsQHQiQuan gets showContractTitle(false), which hides the subtitle; the other flagged
     * types show the update time. Unflagged types, such as VIEW_QIHUO, show the trading status
     * alone.
     */
    private void updateTitle() {

        setQuickTradeIconVisibility();

        if (mIsQiQuan) {
            showContractTitle(true);
        } else if (mIsQHQiQuan) {
            showContractTitle(false);
        } else if (mIsStockZQ) {
            showContractTitle(true);
        } else if (mIsIndex) {
            showContractTitle(true);
        } else if (mIsGJSXH && !mIsSHGoldXH) {
            showContractTitle(true);
        } else if (mIsSHGoldXH) {
            showContractTitle(true);
        } else if (mIsSHGoldTD) {
            showContractTitle(true);
        } else if (mIsXH) {
            showContractTitle(true);
        } else if(mViewType == VIEW_VIX){
            showContractTitle(true);
        } else {
            // The title is the name from field 22 followed by the exchange contract ID in
            // brackets. The subtitle is hidden when getTradeStatus gives null or empty, so no
            // blank line is left under the title.
            mTvTitle.setText(PbViewTools.getStringByFieldID(mStockRecord, 22) + "("
                    + mStockRecord.ExchContractID + ")");
            String tradingStatusStr = null;
            if(null != mStockRecord && null != mStockRecord.HQRecord) {
                tradingStatusStr = PbGlobalData.getInstance().getTradeStatus(String.format("%c", mStockRecord.HQRecord.TradingStatus), false);
            }
            if (null == tradingStatusStr || tradingStatusStr.isEmpty()) {
                tradingStatusStr = "";
            }
            if(tradingStatusStr.isEmpty()){
                mTvSubTitle.setVisibility(View.GONE);
            }else{
                mTvSubTitle.setVisibility(View.VISIBLE);
            }
            mTvSubTitle.setText(tradingStatusStr);
        }

        // This uses the same condition as updateTitleBar, so the header and status bar change
        // color together whenever the record changes.
        if ("0".equals(mDetailStyle) || PbThemeManager.getInstance().isBlackTheme()) {
            mHeadView.setBackgroundColor(mSystemBarEngine.getColorByFieldBcgMiddle(mStockRecord, 5));
        }
        if (mSelfButton != null) {
            mSelfButton.refreshData(mStockRecord);
        }
    }

    /**
     * Only the back area is handled here. The fragment decides what back means when it implements
     * TitleBarIconClick; otherwise the activity finishes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back_par) {
            if (mCurrentFragment instanceof TitleBarIconClick) {
                ((TitleBarIconClick) mCurrentFragment).onIconClick(mIvBack.getId(), false);
            } else {
                finish();
            }
        }
    }

    /**
     * Called back by fragments with fresh quote data. A null record, or no existing record, sets
     * mStockRecord to null and leaves the title bar as it is. After that, refreshContract does
     * nothing until initStockRecord runs again.
     */
    @Override
    public void updateStockData(PbStockRecord record) {
        if (mStockRecord != null && record != null) {
            mStockRecord.copyData(record);
            updateTitleBar();
        } else {
            mStockRecord = null;
        }
    }

    /**
     * Recolors only the header background, from the given record rather than mStockRecord; it does
     * nothing if the header view has not been found yet.
     */
    public void updateSubTile(PbStockRecord record) {

        if (null != mHeadView) {
            mHeadView.setBackgroundColor(mSystemBarEngine.getColorByFieldBcgMiddle(record, 5));
        }
    }

    /**
     * mIsQiQuan, mIsXH and VIX contracts show only the name from field 22; the rest also show the
     * exchange contract ID in brackets.
     */
    private void showContractTitle(boolean show) {
        if (mIsQiQuan || mIsXH) {
            mTvTitle.setText(PbViewTools.getStringByFieldID(mStockRecord, 22));
        } else if (PbDataTools.isVIXIndex(mMarketId)) {
            mTvTitle.setText(PbViewTools.getStringByFieldID(mStockRecord, 22));
        } else {
            mTvTitle.setText(PbViewTools.getStringByFieldID(mStockRecord, 22) + "("
                    + mStockRecord.ExchContractID + ")");
        }

        // The subtitle is the trading status followed by "MM-DD  HH:MM:SS" built from the quote's
        // update date and time. With no quote record yet, the title shows "----" instead.
        if (show) {
            if (mStockRecord != null && mStockRecord.HQRecord != null) {
                // The day comes from the last two digits of nUpdateDate, and the month from the
                // two digits before them. A value ending in 0705 gives month 7 and day 5, shown as
                // "07-05".
                int tempDate = mStockRecord.HQRecord.nUpdateDate % 1000;
                int month = (mStockRecord.HQRecord.nUpdateDate / 100) % 100;
                int day = (tempDate) % 100;
                tempDate = mStockRecord.HQRecord.nUpdateTime;
                // nUpdateTime is read as HHMMSS followed by three more digits. For 93015250, hour
                // = 93015250 / 10000000 = 9, minute = 930 % 100 = 30 and second = 93015 % 100 =
                // 15, shown as "09:30:15".
                int hour = tempDate / 10000000;
                int minute = (tempDate / 100000) % 100;
                int second = (tempDate / 1000) % 100;
                String monthStr = null;
                // Each part below is padded to two digits only when it is under 10.
                if (month >= 10) {
                    monthStr = month + "";
                } else {
                    monthStr = "0" + month;
                }
                String dayStr = null;
                if (day >= 10) {
                    dayStr = day + "";
                } else {
                    dayStr = "0" + day;
                }
                String hourStr = null;
                if (hour >= 10) {
                    hourStr = hour + "";
                } else {
                    hourStr = "0" + hour;
                }
                String minuteStr = null;
                if (minute >= 10) {
                    minuteStr = minute + "";
                } else {
                    minuteStr = "0" + minute;
                }
                String secondStr = null;
                if (second >= 10) {
                    secondStr = second + "";
                } else {
                    secondStr = "0" + second;
                }
                // A null or empty status still leaves the date and time, so the subtitle is made
                // visible here in every case.
                String tradingStatusStr = PbGlobalData.getInstance().getTradeStatus(String.format("%c", mStockRecord.HQRecord.TradingStatus), false);
                if (null == tradingStatusStr || tradingStatusStr.isEmpty()) {
                    tradingStatusStr = "";
                }
                mTvSubTitle.setVisibility(View.VISIBLE);
                mTvSubTitle.setText(tradingStatusStr + monthStr + "-" + dayStr + "  " + hourStr + ":" + minuteStr + ":" + secondStr);
            } else {
                mTvTitle.setText("----");
                mTvSubTitle.setVisibility(View.GONE);
            }
        } else {
            // Clearing the text as well as hiding it means a later switch to VISIBLE never shows
            // the previous contract's time.
            mTvSubTitle.setVisibility(View.GONE);
            mTvSubTitle.setText("");
        }
    }

    /**
     * The gesture detector sees each touch before the views do, and its result is ignored, so
     * fragments still get every event and swipes do not block scrolling or taps.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Null until setFlingListener runs, so no gestures are detected if onPreCreated returned
     * early.
     */
    MyOnTouchListener mOnTouchListener;

    /**
     * An upward fling moves to the next contract and a downward fling to the previous one. Flings
     * are ignored while a switch animation is running, so one animation finishes before the index
     * moves again.
     */
    public void setFlingListener() {
        PbOptionChangeGestureListener listener = new PbOptionChangeGestureListener();
        listener.setVerticalChangeListener(new PbOptionChangeGestureListener.VerticalChange() {
            @Override
            public void onUp() {
                PbLog.d("PbGesture", " fragment fling up");
                if (!PbAnimateUtils.getInstance(mDrawerLayout).mIsAnimating) {
                    switchToNextContract();
                }
            }

            @Override
            public void onDown() {
                PbLog.d("PbGesture", " fragment fling down ");
                if (!PbAnimateUtils.getInstance(mDrawerLayout).mIsAnimating) {
                    switchToPreviousContract();
                }
            }

            // Vertical switching is allowed only with at least two contracts and the end drawer
            // closed, so flings inside the open menu do not change the contract.
            @Override
            public boolean enableVerticalChange() {
                if (mStockList != null && mStockList.size() > 1 && !mDrawerLayout.isDrawerOpen(Gravity.END)) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public Rect[] getDisableVerticalChangeRect() {
                return null;
            }
        });
        // The listener also applies when the touch lands inside a fragment, because
        // getDisableVerticalChangeRect returns no excluded areas.
        mGestureDetector = new GestureDetector(this, listener);
        mOnTouchListener = new MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                return mGestureDetector.onTouchEvent(ev);
            }
        };
    }

    /**
     * The index moves forward by one and wraps from the last item to the first. With three items,
     * index 2 goes to 0. An index outside 0 to size - 1 matches neither branch, so nothing
     * happens.
     */
    private void switchToNextContract() {
        if (mStockList == null || mStockList.isEmpty() || !mSwitchContract) {
            return;
        }
        final int size = mStockList.size();

        //到列表末尾时回到第一个
        if (mCurrentIndex >= 0 && mCurrentIndex < size - 1) {
            ++mCurrentIndex;
            switchContract(PbAnimateUtils.AnimateDirect.UPWARDS);
        } else if (mCurrentIndex == size - 1) {
            mCurrentIndex = 0;
            switchContract(PbAnimateUtils.AnimateDirect.UPWARDS);
        }
    }

    /**
     * The index moves back by one and wraps from the first item to the last. With three items,
     * index 0 goes to 2 and index 2 goes to 1. A negative index or one at or past the size is
     * ignored.
     */
    private void switchToPreviousContract() {
        if (mStockList == null || mStockList.isEmpty() || !mSwitchContract) {
            return;
        }
        int size = mStockList.size();
        if (mCurrentIndex == 0) {
            mCurrentIndex = size - 1;
            switchContract(PbAnimateUtils.AnimateDirect.DOWNWARDS);
        } else if (mCurrentIndex > 0 && mCurrentIndex < size) {
            --mCurrentIndex;
            switchContract(PbAnimateUtils.AnimateDirect.DOWNWARDS);
        }
    }

    /**
     * The callers keep mCurrentIndex within the list size before calling, so the get below cannot
     * go out of range.
     */
    private void switchContract(PbAnimateUtils.AnimateDirect direciton) {
        PbNameTableItem item = mStockList.get(mCurrentIndex);
        mContractId = item.ContractID;
        mMarketId = item.MarketID;
        mGroupFlag = item.GroupFlag;
        // Rebuilds the record and all type flags for the new item, so mViewType may change and
        // refreshContract may then show a different fragment type.
        initStockRecord();
        // The animation runs on the fragment that still shows the old contract, before
        // refreshContract swaps in the new data. Only these three fragment types animate; the
        // others switch without animation.
        if (mCurrentFragment instanceof PbQiQuanDetailFragment) {
            ((PbQiQuanDetailFragment) mCurrentFragment).animateWhenSwitchOption(
                    PbAnimateUtils.getInstance(mDrawerLayout), direciton);
        } else if (mCurrentFragment instanceof PbZhiShuDetailFragment) {
            ((PbZhiShuDetailFragment) mCurrentFragment).animateWhenSwitchOption(
                    PbAnimateUtils.getInstance(mDrawerLayout), direciton);
        } else if (mCurrentFragment instanceof PbGeGuDetailFragment) {
            ((PbGeGuDetailFragment) mCurrentFragment).animateWhenSwitchOption(
                    PbAnimateUtils.getInstance(mDrawerLayout), direciton);
        }
        // mStockRecord was just rebuilt, so refreshContract always goes on to update the title and
        // the fragment.
        refreshContract();
    }

    /**
     * Registers one class under each VIEW_ key, including VIEW_VIX; it is filled once in
     * onPreCreated and not changed afterwards.
     */
    private void initFragmentClassMap() {
        mFragmentClassMap.put(VIEW_QIHUO, PbQiHuoDetailFragment.class);
        mFragmentClassMap.put(VIEW_QIQUAN, PbQHQiQuanDetailFragment.class);
        mFragmentClassMap.put(VIEW_XIANHUO, PbXianHuoDetailFragment.class);
        mFragmentClassMap.put(VIEW_GEGU, PbGeGuDetailFragment.class);
        mFragmentClassMap.put(VIEW_ZHISHU, PbZhiShuDetailFragment.class);
        mFragmentClassMap.put(VIEW_GUIJINSHU, PbGuiJinShuDetailFragment.class);
        mFragmentClassMap.put(VIEW_QHQIQUAN,
                PbQiHuoQiQuanFragment.class);
        mFragmentClassMap.put(VIEW_VIX,PbVIXDetailFragment.class);
    }

    @Deprecated
    private void initLineTradeView() {
    }

}
