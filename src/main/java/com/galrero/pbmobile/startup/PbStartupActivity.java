/*
 * Runs the app's launch screen: it picks the status-bar look, inflates the splash layout and, once
 * the app protector calls back, shows the privacy dialog whose confirm or guide choice starts the
 * chain. From there the shared PbStartHandler drives a fixed sequence: network check,
 * config-center request (2 s timeout), batch native-data download (10 s timeout), homepage config
 * and update info, then the upgrade-completed message 102. That message leads to initAppData and
 * cloud certification. Certification results (message 200) or the H5 registration page (message
 * 5000) trigger the quotes login and arm a connect timeout. Quotes status messages (1004) advance
 * the progress bar, and status 20 calls onHqLoaded, which opens the main page. The handler is
 * handed to the upgrade and register managers in onResume and withdrawn in onPause, so their
 * replies only arrive while the screen is in front.
 */
package com.galrero.pbmobile.startup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbOptionBaseDataCheck;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.broadcast.PbLimitBroadCastReceiver;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.home.PbBindDialog;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.sdk.PbSDK;
import com.galrero.pbmobile.sdk.PbSDKModular;
import com.galrero.pbmobile.sdk.option.PbBroadCastManager;
import com.galrero.pbmobile.sdk.option.PbResManager;
import com.galrero.pbmobile.sdk.utils.PbSdkData;
import com.galrero.pbmobile.settings.PbHqLoginActivity;
import com.galrero.pbmobile.settings.address.PbAddressUtils;
import com.galrero.pbmobile.startup.newfutures.NewFutresManager;
import com.galrero.pbmobile.startup.startupadv.StartupImgLoader;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.upgrade.PbConfigCenterUtils;
import com.galrero.pbmobile.upgrade.PbHomePageConfigUtils;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbUmengMonitor;
import com.galrero.pbmobile.utils.rxpermissions2.RxPermissions;
import com.galrero.pbmobile.ytz.PbYTZNotificationManager;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbStartupActivity extends FragmentActivity {
    private static final String TAG = "PbStartupActivity";
    /**
     * Message codes that this class posts to its own handler; the other codes in PbStartHandler
     * (102, 103, 200, 201, 1000, 1001, 1004, 5000) come from the managers and the engine that are
     * given mHandler.
     */
    private static final int MSG_START_CHECK = 10;
    private static final int MSG_CLOUD_CERTIFY = 11;
    private static final int MSG_HQ_CONNECT_TIMEOUT = 12;//连接行情服务器超时

    /**
     * Set to true whenever the back key is pressed on this screen; nothing in this class sets it
     * back to false.
     */
    public static boolean mFailToLaunch = false;
    private PbEngine mEngine;
    private PbUIListener mUIListener;
    private Context mContext;
    private PbModuleObject mHQModuleObj;
    private ImageView mStartupImage;
    private RelativeLayout mCertifyLayout;
    private RelativeLayout mProgressLayout;
    private PbWebView mWebView;
    private Dialog mLoadingDialog;
    private Timer mIntroTimer;
    private ProgressBar mProgressBar;
    private PbConfigCenterUtils mConfigCenterUtils;
    private RxPermissions mRxPermissions;
    private Disposable mDisposable;
    /**
     * Static, so it outlives this activity: onCreate clears it on the first full run, and later
     * launches skip straight to the main page. goBackOrExit sets it to true again in integrated
     * (modular) mode so the next launch repeats the whole startup.
     */
    public static boolean isStartupActivityFirstLaunched = true;//是否进入应用的启动页
    protected LocalBroadcastManager mLocalBroadcastManager;
    private TextView mProgressHint;
    private boolean mIsNewVersion;
    /**
     * Holds the relative registration path as written, before mEngine.parseUrl turns it into the
     * URL that is loaded.
     */
    private String mRegUrl;
    /**
     * Quotes connect timeout; non-null only between startConnectTimer and cancelConnectTimer.
     */
    private Timer mTimeoutTimer = null;
    /**
     * Set to 800000 in onCreate and used as the key under which this screen registers its UI
     * listener with PbUIManager.
     */
    int mUIId;
    /**
     * Passed to the PbEngine constructor in showRegisterPage; nothing in this class assigns these
     * two, so they keep their default of 0.
     */
    int mEngineOwner;
    int mEngineReceiver;

    FrameLayout mIntroContainer;
    ViewPager mIntroPager;
    /**
     * Volatile because stopIntroLoading writes it on the main thread while the intro page listener
     * reads it to decide whether to show the wait dialog.
     */
    volatile boolean mLoadingFinished;
    /**
     * Stays null when onCreate leaves early (skip path or old system version), which is why the
     * senders and callbacks check it before use.
     */
    PbStartHandler mHandler;
    /**
     * Non-null exactly while the receiver is registered, from onResume until onPause.
     */
    PbLimitBroadCastReceiver mLimitReceiver;
    /**
     * While these stay empty, initStartup shows no intro pages and startCloudCertify always runs
     * doCloudCertify.
     */
    int[] mIntroImageIds = new int[0];
    String[] mIntroTexts = new String[0];

    /**
     * Called either by PbConfigCenterUtils or by the 2 s timeout in requestConfigCenter, which
     * runs on a Timer thread, so the next step is posted to mHandler and runs on the main thread.
     */
    private PbConfigCenterUtils.OnConfigCenterCallback mConfigCenterCallback = new PbConfigCenterUtils.OnConfigCenterCallback() {
        @Override
        public void onConfigCenterReady() {
            if (mHandler == null) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 如果下载好，走本地化
                    downloadNativeData();
                }
            });
        }
    };

    /**
     * Called by PbConfigCenterUtils or by the 10 s timeout in downloadNativeData; it posts to the
     * main thread, requests the H5 homepage config and starts the update-info load that later
     * produces the upgrade messages.
     */
    private PbConfigCenterUtils.OnBatNativeCallback mBatNativeCallback = new PbConfigCenterUtils.OnBatNativeCallback() {
        @Override
        public void onBatNativeReady() {
            if (mHandler == null) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PbHomePageConfigUtils.getInstance().requestH5HomepageConfig(PbMobileApplication.getInstance());
                    loadAppUpdateInfo();
                }
            });
        }
    };

    /**
     * Runs from onResUpdated, after the resources and config center are final. It loads global
     * data, my-quotes data, the index and user indicators, the theme and the register H5 data,
     * then applies the config-center settings last.
     */
    private void initAppData() {
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        PbMineHQDataManager.getInstance().setContextAndData(PbMobileApplication.getInstance());
        PbIndexManager.getInstance().initIndexFromFile(PbMobileApplication.getInstance());
        PbIndexManager.getInstance().readUserIndicatorsFromLocal(PbMobileApplication.getInstance());
        PbThemeManager.getInstance().checkUpgrade();
        PbRegisterManager.getInstance().initH5Data();
        resetChaidanSetting();
        PbGlobalData.getInstance().initSettingsFromConfigCenter();
    }

    /**
     * When isQhSupportDemolitionOrder() is false, stores 0 under DEFAULT_CHAIDAN_NUM_QH, so a
     * value saved earlier does not carry over.
     */
    private void resetChaidanSetting() {
        if (!PbGlobalData.getInstance().isQhSupportDemolitionOrder()) {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH",
                    0);
        }
    }

    /**
     * Triggered by MSG_CLOUD_CERTIFY. Certification is skipped only for a new version that has
     * intro pages to show; in that case the intro buttons lead on to the register page or
     * onHqLoaded instead.
     */
    private void startCloudCertify() {
        if (mIsNewVersion && mIntroImageIds.length > 0) {
        } else
            PbRegisterManager.getInstance().doCloudCertify(true);
    }

    /**
     * Marks loading as finished so the last intro page stops showing the wait dialog, cancels the
     * intro timer's repeating dismiss tasks and closes a dialog that is still open.
     */
    private void stopIntroLoading() {
        mLoadingFinished = true;
        if (mIntroTimer != null)
            mIntroTimer.cancel();
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
    }

    /***
     * @param zsindex 特定行情地址
     ***/
    private void saveHqServerIndex(int zsindex) {
        //根据处于仿真或正式环境保存相应的行情地址
        String files = PbPreferenceEngine.getInstance().getString("MySettingConfig", "pref_key_app_address_mode", "PBFILE_MODE_ZS");
        // The mode preference defaults to PBFILE_MODE_ZS, so any value other than PBFILE_MODE_FZ
        // saves the index under HQ_SERVER_ZS. Status 21 in the handler calls this with 0.
        if (TextUtils.equals(files, "PBFILE_MODE_FZ")) {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "HQ_SERVER_FZ", zsindex);
        } else {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "HQ_SERVER_ZS", zsindex);
        }
    }

    /**
     * 行情连接失败 重新连接（例如：换地址重新连接）
     *
     */
    private void registerLimitReceiver() {
        // onResume runs on every return to the screen, so this check keeps the receiver from being
        // registered twice.
        if (mLimitReceiver != null) {
            return;
        }
        mLimitReceiver = new PbLimitBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter("hqLimitReConnect");
        mLocalBroadcastManager.registerReceiver(mLimitReceiver, intentFilter);
    }

    /**
     * 解除行情连接失败 重新连接（例如：换地址重新连接）
     *
     */
    private void unregisterLimitReceiver() {
        if (mLimitReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mLimitReceiver);
            // Cleared so the next onResume registers a fresh receiver.
            mLimitReceiver = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext is set and APP_STATUS marked before super.onCreate, so anything that runs
        // during the base class setup already sees them.
        mContext = this;
        PbMobileApplication.APP_STATUS = 1;
        super.onCreate(savedInstanceState);
        // Font settings are reset before any layout is inflated, so the splash views use the
        // default font scale.
        resetFontConfig();
        PbSDKModular.getInstance().saveModularIntent(getIntent());
        PbActivityStack.getInstance().addActivity(this);

        // Skip path: once the startup has run in this process and the intent's extras need no
        // resource copy, the main page opens directly. onCreate returns before any view, handler
        // or module object is created.
        if (!isStartupActivityFirstLaunched && !PbSDK.getResManager().needCopyRes(this.getIntent().getExtras())) {
            //如果启动页已经走过了
            PbLog.d("==>                jumpToMain");
            jumpToMain(true);
            return;
        }
        isStartupActivityFirstLaunched = false;

        // Must be requested before setContentView, otherwise the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (PbSdkData.getInstance().isShowLoading()) {//显示启动页，全屏显示，状态栏、导航栏沉浸
            setStatusBarColor(Color.BLACK);
        } else {//不显示启动页，暗黑和白天皮肤更新状态栏、导航栏背景色
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            setStatusBarColor(PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
        }
        PbThemeManager.getInstance().fitSystemBarBackColor(this);

        setContentView(R.layout.pb_startup_activity);
        // On systems below API 23 a blocking dialog is shown and onCreate stops here, so no
        // handler is created and the startup chain never begins.
        if (checkSystemVersion()) return;
        initViews();

        mHQModuleObj = new PbModuleObject();
        mUIId = 800000;

        mHandler = new PbStartHandler(this);
        // The rest of the startup only begins when the app protector calls back; until then the
        // screen shows just the splash layout.
        new PbAppProtector().onAppStarted(this, view -> {
            initStartup();
        });
    }

    /**
     * Both progress-hint references resolve to the same view. In integrated mode the modular bar
     * and its hint are used, otherwise the standalone bar; without the loading screen, the bar and
     * hint are hidden.
     */
    private void initViews() {
        mCertifyLayout = (RelativeLayout) findViewById(R.id.rlayout_certify);
        mStartupImage = (ImageView) findViewById(R.id.img_startup);
        mProgressHint = (TextView) findViewById(R.id.pb_modular_progress_hint);
        mProgressLayout = (RelativeLayout) findViewById(R.id.rlayout_progressbar);
        TextView moduleProgressHint = (TextView) findViewById(R.id.pb_modular_progress_hint);

        if (PbSDKModular.getInstance().isModularBoolean()) {//集成显示登录等待、资源加载、网络连接的进度条
            moduleProgressHint.setVisibility(View.VISIBLE);
            mProgressBar = (ProgressBar) findViewById(R.id.pb_modular_progressbar);
        } else {//独立App显示网络连接的进度条
            mProgressBar = (ProgressBar) findViewById(R.id.pbprogressbar);
        }
        if (PbSdkData.getInstance().isShowLoading()) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setMax(100);
                mProgressBar.setProgress(0);
            }
        } else {//不显示启动页，不显示加载
            mProgressBar.setVisibility(View.GONE);
            moduleProgressHint.setVisibility(View.GONE);
        }
    }

    /**
     * A new Configuration with setToDefaults carries the default font scale; applying it to this
     * activity's resources overrides a font size chosen elsewhere in the app.
     */
    private void resetFontConfig() {
        //app全局字体大小控制，恢复默认配置
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Intro pages appear only for a standalone app on a new version that has intro images. Both
     * privacy-dialog callbacks post MSG_START_CHECK, so nothing after this step runs until the
     * user answers the dialog.
     */
    private void initStartup() {
        mIsNewVersion = PbGlobalData.getInstance().isNewVersion();
        boolean modularBoolean = PbSDKModular.getInstance().isModularBoolean();

        //集成不支持引导体验
        if (!modularBoolean && mIsNewVersion && mIntroImageIds.length > 0) {
            initIntroPages();
            mIntroContainer.setVisibility(View.VISIBLE);
        }


        if (PbSdkData.getInstance().isShowLoading()) {//显示启动页图片
            StartupImgLoader startupImgLoader = new StartupImgLoader(this, mStartupImage, modularBoolean);
        }
        PbBindAccountManager.getInstance().setBindPropDialog(new PbBindDialog());
        PbPrivacyPoliciesDialog privacyPoliciesDialog = new PbPrivacyPoliciesDialog(this, mHandler, new PbPrivacyPoliciesDialog.PbPrivacyDialogInter() {
            @Override
            public void onConfirm() {
                sendStartCheckMessage();
            }

            @Override
            public void onGuideMode() {
                sendStartCheckMessage();
            }
        });
        privacyPoliciesDialog.showForStartupAct();
    }

    private void setProgressView(int process, String progressHint) {
        if (mProgressBar != null) {
            // Progress never moves backwards: with the bar at 85, a later call with 60 leaves it
            // at 85. The hint text changes only when the global flag allows it and the hint is
            // non-empty.
            if (mProgressBar.getProgress() < process) // 进度只增不减
                mProgressBar.setProgress(process);
        }
        if (PbGlobalData.getInstance().isLoadProgressMsgShow() && !TextUtils.isEmpty(progressHint)) {
            mProgressHint.setText(progressHint);
        }
    }

    /**
     * Broadcasts the value for a host app and updates this screen. Handler messages 201 and 103
     * call setProgressView directly and skip the broadcast.
     */
    public void updateProgress(int process, String progressHint) {
        sendProgressBroadcast(process);
        setProgressView(process, progressHint);
    }

    private void sendProgressBroadcast(int process) {
        //主app组件显示使用
        Intent intent = new Intent();
        intent.putExtra("BROAD_SDK_INIT_PROGRESS", process);
        // At 100 the broadcast also carries this activity's launch extras, so the receiver gets
        // the original intent data along with the completion.
        if (process == 100) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
                intent.putExtras(bundle);
        }
        PbBroadCastManager.sendLocalBroadcast(getApplicationContext(), intent);
    }

    private void showProgressLayout() {
        mCertifyLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Registers this screen as top in PbUIManager, reusing the listener stored under mUIId or
     * creating and registering an empty one. It then binds mHandler and hands it to the upgrade
     * and register managers so their replies reach PbStartHandler.
     */
    @Override
    protected void onResume() {
        super.onResume();

        PbUIManager.getInstance().registerTop(mUIId);
        mUIListener = PbUIManager.getInstance().getUIListener(mUIId);
        if (mUIListener != null)
            mUIListener.regHandler(mHandler);
        else {
            mUIListener = new PbUIListener() {};
            mUIListener.regHandler(mHandler);
            PbUIManager.getInstance().regUIListener(mUIId, PbStartupActivity.class, mUIListener);
        }

        PbUmengMonitor.uMengOnResume();
        PbUpgradeManager.getInstance().setUIHandler(mHandler);
        PbUpgradeManager.getInstance().setCurrentActivity(this);
        PbRegisterManager.getInstance().setUIHandler(mHandler);
        PbUpgradeManager.getInstance().checkWhetherClickUpdate();
        // Created lazily here because registerLimitReceiver, on the next line, needs it.
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
        }
        registerLimitReceiver();
    }

    /**
     * Returns true when the too-old-system dialog is shown; the dialog cannot be cancelled and its
     * only button exits the app.
     */
    private boolean checkSystemVersion() {
        boolean isShow = false;
        if (Build.VERSION.SDK_INT < 23) {
            new AlertDialog.Builder(this)
                    .setMessage("您当前的系统版本太低，请升级至安卓6.0及以上版本，如有疑问，请及时与客户经理联系。")
                    .setCancelable(false)
                    .setNegativeButton("确定", (dialogInterface, i) -> PbActivityStack.getInstance().AppExit(false)).create()
                    .show();
            isShow = true;
        }
        return isShow;
    }


    public void setStatusBarColor(int statusColor) {
        PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
        systemBarEngine.setStatusBarTintColor(this, statusColor);

    }

    /**
     * Undoes onResume: unbinds the handler from the UI listener, clears it from both managers and
     * unregisters the limit receiver, so no manager message is handled while the screen is in the
     * background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mUIListener = PbUIManager.getInstance().getUIListener(mUIId);
        if (mUIListener != null)
            mUIListener.unRegHandler();

        PbUmengMonitor.uMengOnPause();
        PbUpgradeManager.getInstance().setUIHandler(null);
        PbUpgradeManager.getInstance().setCurrentActivity(null);
        PbRegisterManager.getInstance().setUIHandler(null);
        unregisterLimitReceiver();  // 解除注册行情连接失败
    }

    @Override
    protected void onDestroy() {
        if (mDisposable != null && !mDisposable.isDisposed())
            mDisposable.dispose();
        // Cancels any pending connect timeout so it cannot post MSG_HQ_CONNECT_TIMEOUT after the
        // activity is destroyed.
        cancelConnectTimer();
        super.onDestroy();
    }

    private void sendStartCheckMessage() {
        if (mHandler == null) return;
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_START_CHECK;
        // Posted with a 100 ms delay, not run at once, so startCheckUpdate runs after the privacy
        // dialog callback has returned.
        mHandler.sendMessageDelayed(msg, 100);
    }

    private void sendCloudCertifyMessage() {
        if (mHandler == null) return;
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CLOUD_CERTIFY;
        // Sent with no delay.
        msg.sendToTarget();
    }

    /**
     * The back key is always consumed here, so it never reaches the default handling; goBackOrExit
     * decides what happens instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mFailToLaunch = true;
            goBackOrExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks in order: web history in the register page first; in integrated mode it closes the
     * quotes connection, marks the startup to run again and leaves through onBackPressed;
     * otherwise it exits the whole app.
     */
    private void goBackOrExit() {
        if (canGoBack()) {
            goBack();
        } else if (PbSDKModular.getInstance().isModularBoolean()) {
            isStartupActivityFirstLaunched = true;
            PbActivityStack.getInstance().closeHQConnection();
            onBackPressed();
        } else
            PbActivityStack.getInstance().AppExit(false);
    }

    /**
     * The bar is moved to 95 and a 100 is broadcast, but the bar itself is not set to 100 here.
     * The connect timeout is cancelled because quotes are ready.
     */
    private void onHqLoaded() {
        updateProgress(95, "正在加载页面...");
        sendProgressBroadcast(100);
        cancelConnectTimer();
        boolean modularBoolean = PbSDKModular.getInstance().isModularBoolean();
        boolean firstInstalled = PbGlobalData.getInstance().isFirstInstalled();
        boolean isImgExist = PbGlobalData.getInstance().isStartupImgExist();

        // The new-features pages are shown only for a standalone app on first install when the
        // startup image exists; every other case goes straight to the main page. Both new-features
        // callbacks also open the main page.
        if (modularBoolean || !firstInstalled || !isImgExist) {
            Log.d("onTextMessage", " pb start up activity. show main page");
            jumpToMain(true);
        } else {
            NewFutresManager newFutresManager = new NewFutresManager(this, (ViewGroup) findViewById(R.id.fl_intro_container), view -> {
                jumpToMain(true);
            }, view -> {
                jumpToMain(true);
            });

            //至此已经确认好了  isFirstInstalled == true
            PbGlobalData.getInstance().setIgnoringBatteryOptimizations(false);
            return;
        }
    }

    private void jumpToMain(boolean fromResStart) {
        doJumpToMain(fromResStart);
    }

    /**
     * Order matters: the config center is marked ready first, app data is loaded from it, and only
     * then is certification queued on the handler.
     */
    private void onResUpdated() {
        if (mConfigCenterUtils != null) {
            mConfigCenterUtils.onConfigCenterReady();
        }

        initAppData();

        sendCloudCertifyMessage();
    }

    /**
     * A scheme link in the launch intent takes priority over everything else. The bocai branch
     * follows, then notice and pageId routing, and finally the default main page.
     */
    private void doJumpToMain(boolean fromResStart) {
        if (handleSchemeRouter()) return;
        int appStyle = PbGlobalData.getInstance().getAppStyle();
        // When the preference is absent, the value falls back to whether the app style is 1.
        boolean isBocai = PbPreferenceEngine.getInstance().getBoolean(PbGlobalData.getInstance().getAppPreferenceName(), "app_style_bocai", appStyle == 1);
        if (isBocai) {
            jumpSDKActivity(); // 启动 波财intrver
            return;
        }

        Intent intent;
        // A cloud-notice launch forwards the launch intent itself and always opens the main page.
        if (getIntent() != null && getIntent().hasExtra("fromYunNotice")) {
            intent = getIntent();
            fromResStart = true;
        } else {
            intent = new Intent();
            // pageId defaults to Integer.MAX_VALUE when absent, which keeps the caller's
            // fromResStart. A pageId of -1 only finishes this screen. Any other value, such as 5,
            // runs a UI command for page 5 and skips the main page.
            int pageId = getIntent().getIntExtra("pageId", Integer.MAX_VALUE);
            if (-1 == pageId) {
                fromResStart = false;
            } else if (Integer.MAX_VALUE != pageId) {
                PbUICommand uiCommand = new PbUICommand(pageId, this, getIntent(), true);
                PbUIManager.getInstance().execUICommand(uiCommand);
                return;
            }
        }

        // With fromResStart true, UI command 600001 is run with the chosen intent; otherwise this
        // screen finishes without opening anything.
        if (fromResStart) {
            PbUICommand uiCommand = new PbUICommand(600001, this, intent, true);
            PbUIManager.getInstance().execUICommand(uiCommand);
        } else {
            PbLog.d("==> startAct finish..........");
            finish();
        }
    }

    /**
     * Loads the activity class by name at runtime, so this build works whether or not that class
     * is packaged.
     */
    public void jumpSDKActivity() {
        try {
            // 波财版本
            Class activity = Class.forName("com.galrero.pbbocai.PbBoCaiMainActivity");
            Intent _intent = new Intent(this, activity);
            _intent.putExtra("fromInterVer", "1");
            startActivity(_intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever the launch intent carries a URI, and then opens UI command 600001 with
     * an intent built from that URI.
     */
    private boolean handleSchemeRouter() {
        Uri routerUIri = getIntent().getData();
        if (routerUIri != null) {
            // A scheme containing "pobopush" is read as a push notification and turned into the
            // matching notification intent.
            if (routerUIri.getScheme() != null && routerUIri.getScheme().contains("pobopush")) {
                PbNotificationBean bean = PbYTZNotificationManager.getNofiBeanFromUrl(routerUIri);
                PbLog.d("启动页接收通知", "schemeRouter: " + bean);
                Intent msgIntent = PbYTZNotificationManager.getIntent(mContext, bean);
                PbUICommand uiCommand = new PbUICommand(600001, this, msgIntent, true);
                PbUIManager.getInstance().execUICommand(uiCommand);
            } else {
                String scheme = routerUIri.getScheme() + "://";
                String url = routerUIri.toString().replace(scheme, "");
                Intent msgIntent = new Intent();
                msgIntent.putExtra("SHARE_URL", url);
                PbUICommand uiCommand = new PbUICommand(600001, this, msgIntent, true);
                PbUIManager.getInstance().execUICommand(uiCommand);
            }
            return true;
        }
        return false;
    }

    /**
     * Used by the retry button of the reconnect dialog. The quotes module is queried only once and
     * then reused.
     */
    private void reconnectHQAuto() {
        if (mHQModuleObj == null)
            mHQModuleObj = new PbModuleObject();
        if (mHQModuleObj.mModuleObj == null)
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, mHQModuleObj);

        // Setting the specific server to -1 goes back to automatic server choice before
        // reconnecting, and a fresh timeout is armed. When the module cannot be loaded, the timer
        // is stopped and the dialog is shown again.
        if (mHQModuleObj.mModuleObj != null) {
            ((PbHQService) mHQModuleObj.mModuleObj).setSpecficServer(-1);//切换回自动选择行情地址
            ((PbHQService) mHQModuleObj.mModuleObj).HQReConnect(-1);// 重新连接行情
            startConnectTimer();
        } else {
            cancelConnectTimer();
            showReconnectDialog("行情组件加载失败！");
        }
    }

    private void reconnectHQ() {
        if (mHQModuleObj == null)
            mHQModuleObj = new PbModuleObject();
        if (mHQModuleObj.mModuleObj == null)
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, mHQModuleObj);
        // Unlike reconnectHQAuto, this keeps the current server choice and leaves any running
        // connect timer as it is.
        if (mHQModuleObj.mModuleObj != null) {
            ((PbHQService) mHQModuleObj.mModuleObj).HQReConnect(-1);// 重新连接行情
        } else {
            cancelConnectTimer();
            showReconnectDialog("行情组件加载失败！");
        }
    }

    private void startCheckUpdate() {//网络连接
        updateProgress(5, "正在检查资源更新...");
        checkNetwork();
    }

    /**
     * Without a connection, a dialog is shown whose confirm checks again. If the connection is
     * still down, this method runs again and shows a new dialog, and the loop continues until a
     * network appears or the user exits.
     */
    private void checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
        boolean isConnected = netWorkInfo != null && netWorkInfo.isConnectedOrConnecting();
        if (!isConnected) {
            new PbAlertDialog(this).builder().setCancelable(false).
                    setCanceledOnTouchOutside(false)
                    .setTitle("提示")
                    .setPositiveButton("确定", view -> {
                        NetworkInfo netWorkInfo1 = cm.getActiveNetworkInfo();
                        boolean isConnected1 = netWorkInfo1 != null && netWorkInfo1.isConnectedOrConnecting();
                        if (isConnected1) {
                            requestConfigCenter();
                        } else {
                            checkNetwork();
                        }
                    }).setNegativeButton("退出", view -> {
                goBackOrExit();
            }).setMsg("无可用网络,请检查网络!").show();
        } else
            requestConfigCenter();
    }

    private void requestConfigCenter() {
        mConfigCenterUtils = new PbConfigCenterUtils();
        // The static done flags are reset before each request, so the timeout checks that follow
        // refer to this request only.
        PbConfigCenterUtils.isWorkDone = false;
        PbConfigCenterUtils.isNativeDone = false;
        mConfigCenterUtils.requestConfigCenter(getApplicationContext(), mConfigCenterCallback);

        // 超时处理
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Two seconds after the request, if the config center has not finished, the ready
                // callback is forced and the callback registered with the utils is cleared, so
                // startup carries on without it.
                if (!PbConfigCenterUtils.isWorkDone) {
                    PbLog.d("ConfigCenter", "cfg timeout");
                    mConfigCenterCallback.onConfigCenterReady();
                    mConfigCenterUtils.clearConfigCenterCallback();
                }
            }
        }, 2000L);
    }

    private void downloadNativeData() {
        mConfigCenterUtils.batDownloadNativeData(getApplicationContext(), mBatNativeCallback);

        // Same pattern as the config-center timeout, but with 10 s and the native-data flag and
        // callback.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (!PbConfigCenterUtils.isNativeDone) {
                    PbLog.d("ConfigCenter", "native timeout");
                    mBatNativeCallback.onBatNativeReady();
                    mConfigCenterUtils.clearBatNativeCallback();
                }
            }
        }, 10000L);
    }

    private void loadAppUpdateInfo() { //加载应用更新信息
        PbUpgradeManager.getInstance().loadAppUpdateInfo();
    }

    /**
     * Any earlier timer is cancelled first, so at most one timeout is pending. The delay is the
     * configured seconds times 1000, for example 15 s gives 15000 ms.
     */
    private void startConnectTimer() {
        cancelConnectTimer();
        long delay = PbGlobalData.getInstance().getStartUpTimeoutSeconds() * 1000;  //milliseconds
        mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own timer on its first run, so the timeout fires once even
                // though a repeat period is passed to schedule.
                mTimeoutTimer.cancel();
                Message message = new Message();
                message.what = MSG_HQ_CONNECT_TIMEOUT;
                mHandler.sendMessage(message);
            }
        }, delay, delay);//定时器，等待时间
    }

    private void cancelConnectTimer() {
        if (mTimeoutTimer != null)
            mTimeoutTimer.cancel();
        mTimeoutTimer = null;
    }

    /**
     * Does nothing once the activity is finishing. "重新登录" reconnects with automatic server choice,
     * and "退出" uses the same back-or-exit path as the back key.
     */
    private void showReconnectDialog(String msg) {
        if (this == null)
            return;
        if (isFinishing())
            return;

        new PbAlertDialog(mContext).builder().setTitle("提示").setMsg(msg).setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reconnectHQAuto();
                    }
                }).setNegativeButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrExit();
            }
        }).show();
    }

    /**
     * Back cannot close this dialog. With isConfirmUser true, the quotes login screen opens so the
     * account can be entered again; with false, the saved quotes account is cleared and the app
     * exits.
     */
    private void showHqLoginFailDialog(String msg, final boolean isConfirmUser) {
        if (this == null)
            return;
        if (isFinishing())
            return;

        new PbAlertDialog(mContext).builder().setTitle("提示").setMsg(msg).setCancelable(false).setShowBackDialog(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isConfirmUser) {
                            Intent i = new Intent(PbStartupActivity.this, PbHqLoginActivity.class);
                            startActivity(i);
                        } else {
                            clearHqAccountAndExit();
                        }
                    }
                }).show();
    }

    /**
     * Blanks the saved quotes account and password, so the next start uses no quotes account, and
     * then ends every activity and the process.
     */
    private void clearHqAccountAndExit() {
        PbPreferenceEngine fp = PbPreferenceEngine.getInstance();
        fp.saveString("com.galrero.preference.application", "hqaddressaccount", "");
        fp.saveString("com.galrero.preference.application", "hqaddresspassword", "");
        PbActivityStack.getInstance().finishAllActivity();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Switches from the progress view to the certify layout. The engine and web view are created
     * once and reused on each retry. The engine receives mHandler, and case 5000 reads the
     * visitor-login and auth-data keys that come back from the page.
     */
    private void showRegisterPage() {
        mCertifyLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        if (mEngine == null)
            mEngine = new PbEngine(mEngineOwner, mEngineReceiver, mHandler, this);
        if (mWebView == null)
            mWebView = new PbWebView(this);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);

        // The same web view is added again on each call, so it is first taken off any parent it
        // still has.
        if (mWebView.getParent() != null)
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mCertifyLayout.addView(mWebView);
        // Exposes mEngine to the page's JavaScript under the name "pbE".
        mWebView.addJsBridge(mEngine, "pbE");
        mWebView.setWebChromeClient(new MyWebChromeClient(this));
        String reg = "web1/modules/reg/index.html?visitor=1";
        mRegUrl = reg;
        reg = mEngine.parseUrl(reg);
        mWebView.loadUrl(reg);
    }

    /**
     * True only when the register web view exists and has history, which makes back navigate the
     * page instead of leaving the screen.
     */
    public boolean canGoBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            return true;
        } else
            return false;
    }

    public void goBack() {
        if (mWebView != null)
            mWebView.goBack();
    }

    /**
     * A null or empty message falls back to the default failure text. "重新登录" reopens the register
     * page.
     */
    private void showCertifyFailDialog(String msg) {
        if (msg == null || msg.isEmpty())
            msg = "认证失败";
        new PbAlertDialog(mContext).builder().setTitle("提示").setMsg(msg).setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRegisterPage();
                    }
                }).setNegativeButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrExit();
            }
        }).show();
    }

    /**
     * Sets up the intro pager, its page transformer and a shared timer, and wires the adapter's
     * button ids to the next startup steps.
     */
    private void initIntroPages() {
        mIntroContainer = (FrameLayout) findViewById(R.id.fl_intro_container);
        mIntroPager = (ViewPager) findViewById(R.id.vp_intro_pages);
        mLoadingDialog = new Dialog(this, R.style.ProgressDialogStyle);
        mIntroPager.setPageTransformer(true, new PbIntroTrasitionTransformer());
        mIntroTimer = new Timer();
        PbIntroAdapter adapter = new PbIntroAdapter(this, mIntroImageIds, mIntroTexts);
        adapter.setOnBtnClickedListener(new PbIntroAdapter.OnIntroBtnClickedListener() {
            @Override
            public void onClick(int funId) {
                switch (funId) {
                    // Opens the register page first and hides the intro 800 ms later, so the page
                    // is already in place when the intro disappears.
                    case 1: {// 注册页面，稍后隐藏引导页
                        showRegisterPage();
                        mIntroContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIntroContainer.setVisibility(View.GONE);
                            }
                        }, 800);
                        break;
                    }
                    // Treats the intro as done and goes through the same path as a completed
                    // quotes load.
                    case 2:
                        onHqLoaded();
                        break;
                    default:
                        PbLog.e("Intro page btn funId is not defined");
                        break;
                }
            }
        });
        mIntroPager.setAdapter(adapter);
        mLoadingDialog.setContentView(R.layout.pb_list_loading);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mIntroPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page selection adds another repeating task to the same timer, first run
                // after 1 s and then every 3 s, which dismisses the wait dialog if it is open.
                // stopIntroLoading cancels them all.
                mIntroTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }
                }, 1000, 3000);
                // 最后一页且仍在加载时显示等待框
                if (position == 2 && !mLoadingFinished && mLoadingDialog != null) {
                    // On page index 2, the dialog appears while loading is still running.
                    mLoadingDialog.show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    /**
     * Passing 0, 0 removes the exit animation when this screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Shows the page's JavaScript confirm and alert calls in the app's own dialog style.
     */
    class MyWebChromeClient extends WebChromeClient {
        private Context context;

        public MyWebChromeClient(Context context) {
            this.context = context;
        }

        /**
         * Returning true tells the WebView that this client handles the dialog, so the JsResult
         * must be confirmed or cancelled by one of the buttons.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(message).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.cancel();
                }
            }).show();
            // Neither dialog can be cancelled, so the result is always answered through a button.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new PbAlertDialog(context).builder().setTitle("提示").setMsg(message).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }).show();
            return true;
        }

    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive. A few
     * cases call members through PbStartupActivity.this instead of the referenced activity.
     */
    private class PbStartHandler extends PbHandler {
        WeakReference<PbStartupActivity> activityRef;

        public PbStartHandler(PbStartupActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PbStartupActivity activity = activityRef.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (activity == null) return;
            switch (msg.what) {
                case MSG_START_CHECK: // 检查网络及资源更新
                    activity.startCheckUpdate();
                    break;
                case MSG_CLOUD_CERTIFY: // 云认证
                    activity.startCloudCertify();
                    break;
                // Fired by the connect timer: it stops intro loading and offers a retry that uses
                // automatic server choice.
                case MSG_HQ_CONNECT_TIMEOUT: {
                    activity.stopIntroLoading();
                    activity.showReconnectDialog("连接行情服务器失败！");
                    break;
                }
                // Certification result in arg1: -1 shows a failure with the text in obj, -2 opens
                // the register page, -3 logs in without certifying, and 0 or 1 logs in with the
                // existing certification. Any other value shows "未知错误".
                case 200: {
                    int status = msg.arg1;
                    if (status == -1) {//认证失败
                        String msgString = (String) msg.obj;
                        activity.showCertifyFailDialog(msgString);
                    } else if (status == -2) {//登录H5界面
                        activity.showRegisterPage();
                    } else if (status == -3) {// 云认证
                        // Any result other than -1 starts the connect timeout; after this
                        // uncertified login the saved cloud token info and token file are deleted.
                        int res = PbRegisterManager.getInstance().doLogin(false, false);
                        if (res == -1) {//登录参数有问题，行情无法加载
                            activity.showReconnectDialog("行情组件加载失败！");
                        } else {
                            activity.startConnectTimer();
                            PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                            PbGlobalData.getInstance().deleteTokenFile();
                        }
                    } else if (status == 0 || status == 1) {//不要再认证了
                        // Logs in with certification (first argument true); the token info is
                        // kept.
                        int res = PbRegisterManager.getInstance().doLogin(true, false);
                        if (res == -1) {//登录参数有问题，行情无法加载
                            activity.showReconnectDialog("行情组件加载失败！");
                        } else {
                            activity.startConnectTimer();
                        }
                    } else {
                        activity.showCertifyFailDialog("未知错误");
                    }
                    break;
                }
                // Updates only the views, with no broadcast, unlike updateProgress.
                case 201: {
                    activity.setProgressView(msg.arg1, (String) msg.obj);
                    break;
                }
                case 5000: {
                    Bundle data = msg.getData();
                    String visitorLogin = data.getString("PbKey_H5_Home_Visitor_Login");
                    // Visitor login when the key parses to 1, for example "1". The progress view
                    // is shown again, the login runs without certification and the saved token is
                    // removed.
                    if (visitorLogin != null && !visitorLogin.isEmpty() && PbSTD.StringToInt(visitorLogin) == 1) {// 访客注册
                        activity.showProgressLayout();
                        int res = PbRegisterManager.getInstance().doLogin(false, false);
                        if (res == -1) {//登录参数有问题，行情无法加载
                            activity.showReconnectDialog("行情组件加载失败！");
                        } else {
                            activity.startConnectTimer();
                            PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                            PbGlobalData.getInstance().deleteTokenFile();
                        }
                        return;
                    }
                    String authData = data.getString("PbKey_H5_Home_Auth_Data");
                    if (authData != null && !authData.isEmpty()) {// 普通注册
                        // Other registration results arrive as JSON auth data, which becomes the
                        // cloud token before a certified login. If the text does not parse,
                        // nothing happens and the register page stays.
                        net.minidev.json.JSONObject tokenInfoJson = (net.minidev.json.JSONObject) JSONValue.parse(authData);
                        if (tokenInfoJson != null) {
                            PbGlobalData.getInstance().setCloudCertifyTokenInfo(tokenInfoJson);
                            activity.showProgressLayout();
                            int res = PbRegisterManager.getInstance().doLogin(true, false);
                            if (res == -1) {//登录参数有问题，行情无法加载
                                activity.showReconnectDialog("行情组件加载失败！");
                            } else {
                                activity.startConnectTimer();
                            }
                        }
                    }

                    break;
                }
                case 1000: { //统一处理组件回调
                    Bundle bd = msg.getData();
                    // Any component callback ends intro loading, whatever the module.
                    activity.stopIntroLoading();
                    if (bd != null) {
                        int moduleId = bd.getInt("moduleId");
                        // Module 90006 bundles go to the upgrade manager together with the
                        // activity; a missing bundle is reported as a load failure toast.
                        if (90006 == moduleId && activityRef != null) {// 自动更新
                            PbUpgradeManager.getInstance().processModuleData(bd, activityRef.get());
                        }

                    } else {
                        Toast.makeText(activity, "载入失败，请检查网络", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
                case 1001: { //组件返回数据
                    Bundle bd = msg.getData();
                    if (bd != null) {
                        int moduleId = bd.getInt("moduleId");
                        if (90006 == moduleId) {// 自动更新
                            PbUpgradeManager.getInstance().processModuleRepData(bd);
                        }
                    }
                    break;
                }
                case 1004: {
                    Bundle bd = msg.getData();
                    // Stays -1 when no bundle is sent, which matches none of the checks below, so
                    // the message is ignored.
                    int status = -1;
                    if (bd != null)
                        status = bd.getInt("status");
                    // Status 4 and status 5 only advance progress, to 60 and 85.
                    if (status == 4) {// 市场信息就绪 行情加载进度
                        activity.updateProgress(60, "市场信息就绪...");
                        break;
                    }
                    if (status == 5) {// 码表就绪 行情加载进度
                        activity.updateProgress(85, "码表就绪...");
                        break;
                    }
                    // Status 20 loads the data that depends on the quotes connection, then starts
                    // the asynchronous option data query, and only after that calls onHqLoaded.
                    if (status == 20) {// 行情连接成功数据请求开始 行情加载进度
                        if (PbGlobalData.getInstance().isHQSupport("10")) {
                            PbGlobalData.getInstance().initXHTradeHY();
                        }
                        PbSelfStockManager.getInstance().initSelfData();

                        //初始化期权基础数据
                        PbOptionBaseDataCheck optionBaseDataCheck = new PbOptionBaseDataCheck(null);
                        optionBaseDataCheck.startDataQueryAsync();
                        activity.onHqLoaded();
                        break;
                    }

                    // Status 21 resets the saved server index to 0 for the current address mode,
                    // so the next connection uses the default choice.
                    if (status == 21) {// 指定行情服务器连接失败，正在为您选择最快服务器
                        // 连接失败
                        Toast.makeText(PbStartupActivity.this.getApplicationContext(), "指定行情服务器连接失败，正在为您选择最快服务器", Toast.LENGTH_SHORT).show();
                        PbStartupActivity.this.saveHqServerIndex(0);
                        break;
                    }

                    // Status 1 is a connection error. When the module is 90000 and an ErrID is
                    // present, specific codes and texts are handled first; anything left over
                    // falls through to reconnectHQ.
                    if (status == 1) {
                        if (bd != null) {
                            Serializable result = bd.getSerializable("jData");
                            int moduleid = bd.getInt("moduleId");
                            if (result != null) {
                                net.minidev.json.JSONObject mResult = (net.minidev.json.JSONObject) result;
                                String err = mResult.getAsString("Error");
                                String errId = mResult.getAsString("ErrID");
                                int ierrId = PbSTD.StringToInt(errId);
                                if (moduleid == 90000 && !TextUtils.isEmpty(errId)) {
                                    // The checks run in this order, so -1100 and -1101 ask for new
                                    // credentials before the general branch for values of -1000 or
                                    // lower is reached. For example, ErrID "-1050" re-certifies,
                                    // and ErrID "-5" reconnects.
                                    if (ierrId == -1100 || ierrId == -1101) {
                                        // 认证失败：用户名或密码错误
                                        PbStartupActivity.this.cancelConnectTimer();
                                        PbStartupActivity.this.showHqLoginFailDialog("行情登录失败，请重新输入行情账号和密码", true);
                                        return;
                                    } else if (TextUtils.equals(err, "登陆口令非法") || TextUtils.equals(err, "无此用户名")) {
                                        // 登陆口令非法
                                        PbStartupActivity.this.cancelConnectTimer();
                                        PbStartupActivity.this.showHqLoginFailDialog("行情登录失败，请重新输入行情账号和密码", true);
                                        return;
                                    } else if (ierrId == -1103 || TextUtils.equals(err, "用户已到期")) {
                                        // 用户已到期
                                        PbStartupActivity.this.cancelConnectTimer();
                                        PbStartupActivity.this.showHqLoginFailDialog("您当前的行情账号已过期，将切换为普通账号，如需续用，请联系客户经理。", false);
                                        return;
                                    } else if (ierrId <= -1000) {
                                        PbRegisterManager.getInstance().doCertifyWhenStartUpDisconnect();
                                        return;
                                    }
                                }
                            }
                        }

                        // Reached for status 1 without a matching error code, and it retries with
                        // the current server choice.
                        activity.reconnectHQ();
                    }
                    break;
                }
                // Resource update finished: the config mode is corrected first so that the address
                // switch and the config-center comparison use the right mode.
                case 102: {
                    PbLog.e("upgrade", " update completed");

                    PbResManager resManager = PbSDK.getResManager();
                    PbGlobalData.getInstance().correctConfigMode();
                    // When the launch extras ask for a resource copy, the address mode is switched
                    // to PB_RES_TYPE from those extras, and the resource manager is exited only
                    // when the app is in its normal state.
                    if (resManager.needCopyRes(PbStartupActivity.this.getIntent().getExtras())) {
                        PbAddressUtils.switchAddressMode(PbStartupActivity.this.getIntent().getExtras().getString("PB_RES_TYPE"));
                        if (PbMobileApplication.isAppNormal())
                            resManager.exitRes();
                    }

                    // The config center packed with the resources is compared with the one held in
                    // global data and the result is cached, before onResUpdated loads app data
                    // from it.
                    PbConfigCenterUtils.compareAndCacheInGlobalData(PbConfigCenterUtils.readConfigCenterInPbRes(), PbGlobalData.getInstance().getConfigCenterJson());

                    activity.onResUpdated();

                    break;
                }
                // Same view-only progress update as case 201.
                case 103: {
                    activity.setProgressView(msg.arg1, (String) msg.obj);
                    break;
                }
                default:
                    break;
            }
            // Runs after each case that ends with break; the branches that return early (visitor
            // login in 5000 and the error dialogs in 1004) skip it.
            super.handleMessage(msg);
        }
    }
}
