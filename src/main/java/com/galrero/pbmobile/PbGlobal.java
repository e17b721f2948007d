/*
 * Runs the app's one-time start-up from a single lazily created PbGlobal object. init prepares
 * preferences, global app data, statistics, the UI manager loop and the upgrade manager, then
 * calls initPlatform, registerUiListeners, the config-location check and the theme manager, in
 * that order. initPlatform reads version data, copies the packaged pbres.zip resources when the
 * platform controller decides to, records the resource version, writes the chosen configuration
 * folder into the static PbGlobalData.CONF_PATH and starts the platform modules.
 * registerUiListeners binds integer page IDs to activity classes in PbUIManager, with tab pages
 * following the navigator configuration. A lifecycle callback keeps a started-activity count that
 * isForeground reads.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbDefaultUIHandler;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbPrivacyPolicyActivity;
import com.galrero.pbmobile.home.PbSecondMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.hq.PbBondsReverseRepoActivity;
import com.galrero.pbmobile.hq.PbHQBanKuaiActivity;
import com.galrero.pbmobile.hq.PbHQPaiXuActivity;
import com.galrero.pbmobile.hq.PbQHQQSaiXuanActivity;
import com.galrero.pbmobile.news.PbNewsActivity;
import com.galrero.pbmobile.news.PbNewsDetailActivity;
import com.galrero.pbmobile.sdk.PbSDKConst;
import com.galrero.pbmobile.sdk.PbSDKModular;
import com.galrero.pbmobile.sdk.minihq.PbHQandTrade;
import com.galrero.pbmobile.sdk.utils.PbSdkData;
import com.galrero.pbmobile.search.PbQuickSearchActivity;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.PbSelfStockEditActivity;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.settings.PbAccountManagementActivity;
import com.galrero.pbmobile.settings.PbAlertRingSelectionActivity;
import com.galrero.pbmobile.settings.PbHqLoginActivity;
import com.galrero.pbmobile.settings.PbLogUploadActivity;
import com.galrero.pbmobile.settings.PbMimaModifyActivity;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;
import com.galrero.pbmobile.settings.PbMyTradeSettingActivity;
import com.galrero.pbmobile.settings.PbPrivacySettingActivity;
import com.galrero.pbmobile.settings.PbSettingAboutActivity;
import com.galrero.pbmobile.settings.PbSystemSettingActivity;
import com.galrero.pbmobile.settings.PbUserCenterActivity;
import com.galrero.pbmobile.settings.address.PbSystemAddressActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.stockdetail.PbLandscapeDetailActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.PbQqBdsdActivity;
import com.galrero.pbmobile.trade.PbRZRQTradeXQHQActivity;
import com.galrero.pbmobile.trade.PbTradeJSDActivity;
import com.galrero.pbmobile.trade.PbTradeJSDWebActivity;
import com.galrero.pbmobile.trade.PbTradeLoginOtherActivity;
import com.galrero.pbmobile.trade.PbTradeMoreActivity;
import com.galrero.pbmobile.trade.PbTradeOtherActivity;
import com.galrero.pbmobile.trade.PbTradePwdChangeActivity;
import com.galrero.pbmobile.trade.PbTradeSgsgActivity;
import com.galrero.pbmobile.trade.PbTradeSmsVerificationActivity;
import com.galrero.pbmobile.trade.PbTradeXgsgActivity;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityNotifyActivity;
import com.galrero.pbmobile.trade.eligibility.PbMyEligibilityActivity;
import com.galrero.pbmobile.trade.fingerprint.PbFingerPrintOpenupActivity;
import com.galrero.pbmobile.trade.fingerprint.PbHDFingerPrintManageActivity;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyActivity;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbQQTradeOptionSelectActivity;
import com.galrero.pbmobile.trade.optionandstockpages.hebingxingquan.PbOptionHBXQActivity;
import com.galrero.pbmobile.trade.personalinfo.PbPersonalInfoActivity;
import com.galrero.pbmobile.trade.threev.Pb3vFenxiActivity;
import com.galrero.pbmobile.trade.threev.ThreeVWuDangActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradephonemanage.PbTradePhoneManageActivity;
import com.galrero.pbmobile.trade.yun.PbCloudBindDialogActivity;
import com.galrero.pbmobile.upgrade.PbConfigCenterUtils;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbUmengMonitor;
import com.galrero.pbmobile.ytz.pbytzui.PbCloudBindProgressActivity;
import com.galrero.pbmobile.ytz.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.util.ArrayList;

public class PbGlobal {
    public static final String APP_ORIGINAL_PACKAGENAME = "com.galrero.pbmobile";

    /**
     * Handed to PbGlobalData.initAppComm in init as the inner version string, next to the
     * IDS_APP_VERSION_INFO string resource, so changing it changes what the global app data
     * reports.
     */
    public static final String POBO_INNER_VERSION = "5.3.19.0";
    public static final String POBO_INNER_VERSION_DATE = "2019-09-27";
    public static final String POBO_SDK_VERSION = "6.3.0.0";

    /**
     * Package-private holder for the single object. getInstance fills it on first use, and every
     * other shown path reaches the object only through getInstance.
     */
    static PbGlobal instance;
    /**
     * Becomes true only after every synchronous set-up step in init has finished. A second call
     * then returns at once. If any step throws first, the flag stays false and the next call runs
     * the whole sequence again, including the steps that had already succeeded.
     */
    private boolean initialized = false;

    /**
     * Creates the object on the first call and returns that same object on every later call. No
     * constructor is declared, so the default one runs and activityCount and initialized start at
     * 0 and false.
     */
    public static PbGlobal getInstance() {
        if (instance == null) {
            instance = new PbGlobal();
        }
        return instance;
    }

    /**
     * Must be given the Application. The order of the calls below matters: later steps read
     * preference and global data that the earlier steps set up. The lifecycle callback is added
     * last, so only activity starts and stops after that point are counted.
     */
    public void init(Application app) {
        // Repeated calls, for example from both the Application and an SDK entry point, do nothing
        // after the first complete run. This keeps the activity count and the page registrations
        // from being built twice.
        if (initialized) {
            return;
        }
        // When the SDK reports modular mode (the string PbSDKConst.VALUE_TRUE) or a non-empty SDK
        // type, the count starts at 1 instead of 0. Trace: start at 1, one activity starts (2),
        // then stops (1). The count never reaches 0 from starts and stops alone, so isForeground
        // keeps returning true and the back-to-background log line is not written in that mode.
        if (TextUtils.equals(PbSDKModular.getInstance().isModular(), PbSDKConst.VALUE_TRUE) || !TextUtils.isEmpty(PbSdkData.getInstance().getSdkType())) {
            activityCount++;
        }
        // Must run before initPlatform, which reads and writes booleans and strings through
        // PbPreferenceEngine under the preference name that PbGlobalData supplies.
        PbPreferenceEngine.getInstance().init(app);
        // Seeds the shared PbGlobalData with the app version resource and the inner version. Later
        // steps ask that object for the preference file name, the JGID and the navigator list, so
        // this call has to come before them.
        PbGlobalData.getInstance().initAppComm(app, app.getResources().getString(R.string.IDS_APP_VERSION_INFO), POBO_INNER_VERSION);

        // Statistics come up before the UI loop starts, the upgrade manager initialises and the
        // platform runs. The upgrade manager has to be initialised before initPlatform, because
        // initPlatform calls readVersionConfig on it.
        PbUmengMonitor.initUMmengStatistic(app);
        //初始化UI管理
        PbUIManager.getInstance().startLoop();

        //初始化升级工具
        PbUpgradeManager.getInstance().initialize(app);

        // Copies resources, fixes the configuration path and starts the platform modules. It runs
        // after the UI loop has started and before any page IDs are registered.
        initPlatform(app);

        // Runs after initPlatform, so it reads PbGlobalData.getAppNavigator() only once the
        // platform has been initialised and started. Moving it earlier changes which navigator
        // data the tab registrations are built from.
        registerUiListeners();

        //检测是使用的是pbres里面的新老配置文件，还是files下的新老配置文件
        PbConfigCenterUtils.checkConfigInPbresAndFiles();

        //初始化主题管理
        PbThemeManager.getInstance().init(app);

        // Set before the lifecycle callback is added. A later init call therefore never adds a
        // second callback, which would double-count every activity start and stop.
        initialized = true;

        // Anonymous callback. Only started and stopped are used, and together they track how many
        // activities are currently started. The other callbacks are left empty.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counts up on every activity start. Trace with two screens: A starts (count 1,
                // the to-foreground line is logged), B starts (2), A stops (1), B stops (0, the
                // to-background line is logged).
                activityCount++;
                // Equal to 1 only when moving up from 0, which marks the moment the app becomes
                // visible again. In the modular start case the count begins at 1, so the first
                // start gives 2 and this branch is skipped.
                if (activityCount == 1) {
                    PbLog.d("==> back to font");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Balances the increment in onActivityStarted. The count can be off only if an
                // activity started before this callback was registered and then stops; that would
                // take it below what the starts account for.
                activityCount--;
                // Reaching exactly 0 means no counted activity is still started, which is the
                // background transition this log line records.
                if (activityCount == 0) {
                    PbLog.d("==> font to back");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    //activityCount不为0，整个app在前台，=0，app在后台
    private int activityCount = 0;

    /**
     * Treats any non-zero count as foreground, so a negative count would also report true. Callers
     * get the state as last updated by the lifecycle callbacks, or the modular start value before
     * any activity has started.
     */
    public boolean isForeground() {
        return activityCount != 0;
    }

    /**
     * Start-up of the platform layer. It initialises the main controller, reads the current and
     * previous versions, unpacks pbres.zip when needed, stores the resource version string, and
     * chooses the module configuration folder before startModule runs. Each step depends on the
     * one before it.
     */
    private void initPlatform(Application app) {
        // The controller is initialised first because copyPbresConf, setModuleConfPath and
        // startModule are all called on it later in this method.
        PbPlatMainController.getInstance().initialize(app);

        //读取版本信息
        PbUpgradeManager.getInstance().readVersionConfig();
        // getCurrentVersion and getBeforeVersion are read right after readVersionConfig, so they
        // reflect the freshly loaded version configuration rather than any earlier state.
        String currentVer = PbUpgradeManager.getInstance().getCurrentVersion();
        // The previous version is passed to copyPbresConf in the normal path, presumably so the
        // controller can compare versions. How the comparison decides whether to copy happens
        // inside copyPbresConf.
        String beforeVer = PbUpgradeManager.getInstance().getBeforeVersion();
        // Stays false unless the copy call reports success; only a true result records the
        // resource version below.
        boolean bRet = false;
        //拷贝资源文件
        boolean isReset = PbPreferenceEngine.getInstance().getBoolean(
                PbGlobalData.getInstance().getAppPreferenceName(), "testreset", false);
        // The testreset preference, false by default, forces the copy path. It passes no previous
        // version and true as the last argument.
        if (isReset) {
            // A forced copy passes null for the previous version, so the copy does not depend on
            // what was installed before.
            bRet = PbPlatMainController.getInstance().copyPbresConf(currentVer, null, "pbres.zip", true);
            //之后再把测试项取消
            PbPreferenceEngine.getInstance().saveBoolean(
                    PbGlobalData.getInstance().getAppPreferenceName(), "testreset", false);
        } else {
            // Normal start: the controller receives both versions and false, and returns whether
            // it copied the archive. The result alone decides whether appresver is rewritten.
            bRet = PbPlatMainController.getInstance().copyPbresConf(currentVer, beforeVer, "pbres.zip", false);
        }
        //记录资源版本
        if (bRet) {
            // Defaults to an empty string. A null or empty current version therefore stores ""
            // rather than ".0".
            String resVersion = "";
            // The null check comes first, so isEmpty is never called on null. Only a non-empty
            // version gets the suffix.
            if (!(currentVer == null || currentVer.isEmpty())) {
                resVersion = currentVer + ".0";
            }
            // Written only after a successful copy, so appresver keeps its old value when
            // copyPbresConf returns false.
            PbPreferenceEngine.getInstance().saveString(
                    PbGlobalData.getInstance().getAppPreferenceName(), "appresver", resVersion);
        }

        //记录配置文件
        String resCfg = PbGlobalData.getInstance().getJGID();
        // The JGID string is turned into an int only to test for the special value. resCfg keeps
        // the original text in every other case.
        int nResCfg = PbSTD.StringToInt(resCfg);
        // A JGID of 1000 maps to the shared "public" folder. Trace: JGID "1000" gives resCfg
        // "public" and CONF_PATH "pbres/public/conf"; JGID "25" keeps "25" and gives
        // "pbres/25/conf".
        if (nResCfg == 1000) {
            resCfg = "public";
        }

        //files下的native目录非空时优先使用
        String photoNightSpecialPath = app.getFilesDir().getAbsolutePath() + "/pbres/native";
        // Points at the native folder under the app's internal files directory. The path stored in
        // CONF_PATH below is relative, without this files-directory prefix.
        File directorySpecial = new File(photoNightSpecialPath);
        // listFiles is called before the existence check. By the standard File contract it returns
        // null when the folder is missing or is not a directory, and the null test below covers
        // both cases.
        File[] filesSpecial = directorySpecial.listFiles();
        // A missing native folder takes the per-JGID path. An existing one overrides that path
        // only if it holds at least one entry.
        if (directorySpecial.exists()) {
            // Any entry counts, including a subfolder or a hidden file. An existing but empty
            // native folder falls back to the JGID-based path.
            if (filesSpecial != null && filesSpecial.length > 0) {
                // The static CONF_PATH is shared through PbGlobalData, so everything that later
                // reads it uses the native folder instead of the JGID folder.
                PbGlobalData.CONF_PATH = "pbres/native";
            } else {
                // Same value as the missing-folder branch. Both cases end in "pbres/" plus resCfg
                // plus "/conf".
                PbGlobalData.CONF_PATH = "pbres/" + resCfg + "/conf";
            }
        } else {
            // Reached when the native folder does not exist at all; it has the same result as the
            // empty-folder case.
            PbGlobalData.CONF_PATH = "pbres/" + resCfg + "/conf";
        }
        // The module path is copied from the static field just set, so the controller and any
        // other readers of CONF_PATH agree on one folder.
        String fileName = PbGlobalData.CONF_PATH;
        // Must come before startModule, because the path is handed to the controller ahead of
        // starting the modules it configures.
        PbPlatMainController.getInstance().setModuleConfPath(fileName);

        //启动模块
        PbPlatMainController.getInstance().startModule();
    }

    //注册UI监听
    private void registerUiListeners() {

        // Page IDs handed to regUIListener below map to activity classes through PbUIManager. Each
        // registration passes a new empty PbUIListener, so the class and the ID carry all the
        // information. The start-up, first main and second main pages are registered before any
        // navigator-driven pages.
        PbUIManager.getInstance().regUIListener(800000, PbStartupActivity.class, new PbUIListener() {
        });

        //初始化主页面
        PbUIManager.getInstance().regUIListener(600001, PbFirstMainActivity.class,
                new PbUIListener() {
                });
        //初始化导航布局
        PbUIManager.getInstance().regUIListener(600002, PbSecondMainActivity.class,
                new PbUIListener() {
                });

        // The navigator list, if present, decides which main activity hosts each tab page. A null
        // or empty list falls through to the fixed set in the else branch.
        ArrayList<PbMainNavigator> mainNvaAry = PbGlobalData.getInstance().getAppNavigator();
        // The null test comes first, so isEmpty is never called on null.
        if (null != mainNvaAry && !mainNvaAry.isEmpty()) {
            // Every navigator in the list is walked in order. If two navigators list the same
            // page, regUIListener is called once for each, and the later call is the one made
            // last.
            for (int m = 0; m < mainNvaAry.size(); m++) {
                PbMainNavigator mainNva = mainNvaAry.get(m);
                // Null navigators are skipped. Their items are not read.
                if (null != mainNva) {
                    // Size is taken once before the loop, and items are read by index from
                    // mNavigatorArray.
                    int nLen = mainNva.mNavigatorArray.size();
                    // Each item is routed by its mPageId. Pages grouped under 801000, 802000 and
                    // 902000 register a whole family of IDs, while other pages register only their
                    // own ID.
                    for (int i = 0; i < nLen; i++) {
                        PbMainNavigatorItem item = mainNva.mNavigatorArray.get(i);
                        // One navigator item with this ID registers its whole group of related IDs
                        // on the same host, so all of them open in whichever main activity the
                        // item's level selects.
                        if (item.mPageId == 801000) {
                            // Level 0 sends the page to PbFirstMainActivity; any other level,
                            // including negative values, sends it to PbSecondMainActivity. The
                            // same rule holds in every branch of this loop.
                            if (item.mLevel == 0) {

                                // This block and the matching else block list the same IDs in the
                                // same order; only the class differs. A new ID added to one list
                                // has to be added to the other as well.
                                PbUIManager.getInstance().regUIListener(801000,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });

                                PbUIManager.getInstance().regUIListener(801100,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801200,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801300,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801400,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801500,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801700,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });

                                //期权指标
                                PbUIManager.getInstance().regUIListener(801310,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                //HGT
                                PbUIManager.getInstance().regUIListener(801600,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });

                                //原油指标
                                PbUIManager.getInstance().regUIListener(801301,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });

                                //op1
                                PbUIManager.getInstance().regUIListener(801302,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801303,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801304,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801305,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801308,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801101,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801111,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801112,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801113,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                            } else {
                                // Mirror of the level 0 block with PbSecondMainActivity as the
                                // host. It also has to match the fallback list in the outer else
                                // branch.
                                PbUIManager.getInstance().regUIListener(801000,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });

                                PbUIManager.getInstance().regUIListener(801100,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801200,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801300,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801400,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801500,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801700,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });

                                //期权指标
                                PbUIManager.getInstance().regUIListener(801310,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                //HGT
                                PbUIManager.getInstance().regUIListener(801600,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });

                                //原油指标
                                PbUIManager.getInstance().regUIListener(801301,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });

                                //op1
                                PbUIManager.getInstance().regUIListener(801302,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801303,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801304,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801305,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801308,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801101,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801111,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801112,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(801113,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                            }
                        } else if (item.mPageId == 803000) {

                        } else if (item.mPageId == 802000) {
                            // The 802000 and 902000 items register the same nine IDs, in a
                            // different order. Either item alone is enough to route all nine pages
                            // to the chosen host.
                            if (item.mLevel == 0) {
                                PbUIManager.getInstance().regUIListener(802002,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(902000,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802300,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802200,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802100,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802500,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802600,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802700,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802800,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                            } else {
                                PbUIManager.getInstance().regUIListener(802002,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(902000,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802300,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802200,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802100,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802500,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802600,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802700,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802800,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                            }
                        } else if (item.mPageId == 902000) {
                            // Same nine IDs as the 802000 branch, starting with 902000 itself. If
                            // both items appear, each ID is registered twice, and the class
                            // follows the item handled later.
                            if (item.mLevel == 0) {
                                PbUIManager.getInstance().regUIListener(902000,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802002,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802300,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802200,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802100,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802500,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802600,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802700,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802800,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                            } else {
                                PbUIManager.getInstance().regUIListener(902000,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802002,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802300,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802200,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802100,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802500,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802600,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802700,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                                PbUIManager.getInstance().regUIListener(802800,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                            }
                        } else if (item.mPageId == 805001) {
                            // Single-ID branch: the page is routed by level like the generic case
                            // at the end of this chain.
                            if (item.mLevel == 0) {
                                PbUIManager.getInstance().regUIListener(805001,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                            } else {
                                PbUIManager.getInstance().regUIListener(805001,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                            }
                        } else if (item.mPageId == 906000) {
                            // Also a single-ID branch, handled like the generic case.
                            if (item.mLevel == 0) {
                                PbUIManager.getInstance().regUIListener(906000,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                            } else {
                                PbUIManager.getInstance().regUIListener(906000,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                            }
                        } else if (item.mPageId != 600001 && item.mPageId != 600002) {
                            // Any other ID is registered directly on the host chosen by its level.
                            // 600001 and 600002 are excluded by the condition above because they
                            // were already bound to their own activities before the loop, and
                            // 803000 has its own empty branch, so it gets nothing here.
                            if (item.mLevel == 0) {
                                PbUIManager.getInstance().regUIListener(item.mPageId,
                                        PbFirstMainActivity.class, new PbUIListener() {
                                        });
                            } else {
                                PbUIManager.getInstance().regUIListener(item.mPageId,
                                        PbSecondMainActivity.class, new PbUIListener() {
                                        });
                            }
                        }

                    }
                }

            }
        } else {
            //初始化主页面
            PbUIManager.getInstance().regUIListener(900001, PbFirstMainActivity.class,
                    new PbUIListener() {
                    });
            // No navigator data: every tab ID goes to PbFirstMainActivity. This list includes
            // 900001 and 803000, which the navigator path does not register here, and it combines
            // the 801000 group with the 802000/902000 group.
            PbUIManager.getInstance().regUIListener(801000,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });

            PbUIManager.getInstance().regUIListener(801100,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801200,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801300,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801400,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801500,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801700,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });

            //期权指标
            PbUIManager.getInstance().regUIListener(801310,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });

            //港股通
            PbUIManager.getInstance().regUIListener(801600,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });

            //原油指标
            PbUIManager.getInstance().regUIListener(801301,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801302,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801303,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801304,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801305,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801308,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801101,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801111,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801112,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(801113,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            // In this branch 803000 ends up bound to PbFirstMainActivity twice, here and again in
            // the unconditional list below.
            PbUIManager.getInstance().regUIListener(803000,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            //交易页面
            PbUIManager.getInstance().regUIListener(802002,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            // Same nine IDs as the 802000/902000 branches, in the 802000 order.
            PbUIManager.getInstance().regUIListener(902000,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(802300,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(802200,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(802100,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(802500,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(802600,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(802700,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(802800,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(805001,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });
            PbUIManager.getInstance().regUIListener(906000,
                    PbFirstMainActivity.class, new PbUIListener() {
                    });

        }

        // The registrations from here on run whatever the navigator data holds, and always after
        // the tab registrations above. PbPublicNoTitleActivity has no import, so it comes from
        // this class's own package.
        PbUIManager.getInstance().regUIListener(803002, PbPublicNoTitleActivity.class,
                new PbUIListener() {
                }); //系统消息页面
        PbUIManager.getInstance().regUIListener(803003, MultiColumnSelfStockActivity.class,
                new PbUIListener() {
                });//自选股多栏
        PbUIManager.getInstance().regUIListener(803001, PbSelfStockEditActivity.class,
                new PbUIListener() {
                }); //自选股编辑
        PbUIManager.getInstance().regUIListener(802006, PbTradeSmsVerificationActivity.class,
                new PbUIListener() {
                }); //短信验证

        PbUIManager.getInstance().regUIListener(801003, PbStockSearchActivity.class,
                new PbUIListener() {
                }); //股票搜索

        PbUIManager.getInstance().regUIListener(802004, PbTradePwdChangeActivity.class,
                new PbUIListener() {
                }); //修改密码

        // Many trade actions share PbTradeDetailActivity or PbTradeMoreActivity. The class alone
        // does not tell these pages apart, so whatever tells them apart has to use the page ID
        // itself.
        PbUIManager.getInstance().regUIListener(802101, PbTradeDetailActivity.class,
                new PbUIListener() {
                }); //买入
        PbUIManager.getInstance().regUIListener(802102, PbTradeDetailActivity.class,
                new PbUIListener() {
                }); //卖出
        PbUIManager.getInstance().regUIListener(902103, PbTradeDetailActivity.class,
                new PbUIListener() {
                }); //撤销
        PbUIManager.getInstance().regUIListener(902104, PbTradeDetailActivity.class,
                new PbUIListener() {
                }); //一键撤单
        PbUIManager.getInstance().regUIListener(902106, PbTradeDetailActivity.class,
                new PbUIListener() {
                }); //买卖
        PbUIManager.getInstance().regUIListener(902105, PbTradeMoreActivity.class,
                new PbUIListener() {
                }); //更多下单卖出
        PbUIManager.getInstance().regUIListener(902107, PbTradeMoreActivity.class,
                new PbUIListener() {
                }); //更多下单买入

        // A second set of buy, sell and cancel IDs on the same detail activity, next to 802507 on
        // its own activity and the 9025xx IDs split between the detail and more activities.
        PbUIManager.getInstance().regUIListener(802501, PbTradeDetailActivity.class,
                new PbUIListener() {
                }); //买入
        PbUIManager.getInstance().regUIListener(802502, PbTradeDetailActivity.class,
                new PbUIListener() {
                }); //卖出
        PbUIManager.getInstance().regUIListener(802503, PbTradeDetailActivity.class,
                new PbUIListener() {
                }); //撤销
        PbUIManager.getInstance().regUIListener(802504, PbTradeDetailActivity.class,
                new PbUIListener() {
                }); //一键撤单
        PbUIManager.getInstance().regUIListener(802505, PbTradeDetailActivity.class,
                new PbUIListener() {
                }); //买卖买入
        PbUIManager.getInstance().regUIListener(802506, PbTradeDetailActivity.class,
                new PbUIListener() {
                }); //买卖卖出
        // Of the 8025xx group, this is the only ID that uses PbRZRQTradeXQHQActivity instead of
        // the shared detail activity.
        PbUIManager.getInstance().regUIListener(802507, PbRZRQTradeXQHQActivity.class,
                new PbUIListener() {
                }); //融资买入
        PbUIManager.getInstance().regUIListener(902508, PbTradeMoreActivity.class,
                new PbUIListener() {
                }); //更多融资
        PbUIManager.getInstance().regUIListener(902509, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902510, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902512, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902511, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902513, PbTradeMoreActivity.class,
                new PbUIListener() {
                });

        //新股申购
        PbUIManager.getInstance().regUIListener(802150, PbTradeXgsgActivity.class,
                new PbUIListener() {
                });    //新股申购
        // Both subscription IDs have their own activity classes, unlike the shared trade pages.
        PbUIManager.getInstance().regUIListener(802151, PbTradeSgsgActivity.class,
                new PbUIListener() {
                });//报价转范围申购

        // The 8022xx and 9022xx IDs below are split among the detail, other, more, option-select
        // and strategy activities, so check this list for the ID before moving a page.
        PbUIManager.getInstance().regUIListener(802201, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902203, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902202, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902206, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902007, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        // Registered whatever the navigator data says, so 803000 always ends up with
        // PbFirstMainActivity as the last class passed for it here, even when the navigator routes
        // tab pages to the second main activity.
        PbUIManager.getInstance().regUIListener(803000, PbFirstMainActivity.class,
                new PbUIListener() {
                });
        // 804002 shares PbMarketDetailActivity with the quote-detail IDs registered further down.
        PbUIManager.getInstance().regUIListener(804002, PbMarketDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802210, Pb3vFenxiActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802211, ThreeVWuDangActivity.class,
                new PbUIListener() {
                });
        // Both 802212 and 802213 open PbOptionCombinedStrategyActivity.
        PbUIManager.getInstance().regUIListener(802212, PbOptionCombinedStrategyActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802213, PbOptionCombinedStrategyActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802214, PbOptionHBXQActivity.class,
                new PbUIListener() {
                });
        // 802204 and 802209 share PbTradeOtherActivity, as do 802310 and 802311 below.
        PbUIManager.getInstance().regUIListener(802204, PbTradeOtherActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802209, PbTradeOtherActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902205, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802207, PbQQTradeOptionSelectActivity.class,
                new PbUIListener() {
                });// 期权选择界面
        PbUIManager.getInstance().regUIListener(802208, PbQqBdsdActivity.class,
                new PbUIListener() {
                });
        // The 80502x IDs here and the 8050xx settings IDs further down are each bound to their own
        // settings activities.
        PbUIManager.getInstance().regUIListener(805023, PbTradePhoneManageActivity.class,
                new PbUIListener() {
                });//设备管理
        PbUIManager.getInstance().regUIListener(805024, PbHqLoginActivity.class,
                new PbUIListener() {
                });//行情账号管理
        PbUIManager.getInstance().regUIListener(805026, PbPrivacySettingActivity.class,
                new PbUIListener() {
                });//隐私设置

        // The 8023xx/9023xx set follows the same pattern: detail activity for the first four IDs,
        // more activity for 902306 to 902308.
        PbUIManager.getInstance().regUIListener(802301, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902302, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902303, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902305, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902306, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902307, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902308, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        // Search, other-trade and fingerprint pages sit inside the 8023xx range but use their own
        // activity classes.
        PbUIManager.getInstance().regUIListener(802313, PbQuickSearchActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802310, PbTradeOtherActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802311, PbTradeOtherActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802314, PbHDFingerPrintManageActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802315, PbFingerPrintOpenupActivity.class,
                new PbUIListener() {
                });

        // Four detail IDs, then two more-activity IDs, in the 8028xx/9028xx range.
        PbUIManager.getInstance().regUIListener(802801, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802802, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802803, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(802804, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902805, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902806, PbTradeMoreActivity.class,
                new PbUIListener() {
                });

        // The 8026xx/9026xx range has the longest more-activity list. 902613 is registered out of
        // numeric order, which makes no difference to the result.
        PbUIManager.getInstance().regUIListener(802601, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902602, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902603, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902604, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902605, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902606, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902607, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902608, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902609, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902613, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902610, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902611, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902612, PbTradeMoreActivity.class,
                new PbUIListener() {
                });

        // The 8027xx/9027xx range: detail activity for the first four IDs, more activity for the
        // last three.
        PbUIManager.getInstance().regUIListener(802701, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902702, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902703, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902704, PbTradeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902705, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902706, PbTradeMoreActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(902707, PbTradeMoreActivity.class,
                new PbUIListener() {
                });

        //快速交易
        PbUIManager.getInstance().regUIListener(802400, PbQuickTradeDialog.class,
                new PbUIListener() {
                });

        //资讯
        PbUIManager.getInstance().regUIListener(904000, PbNewsActivity.class,
                new PbUIListener() {
                });
        // Both 904000 and 904001 open the same news list activity.
        PbUIManager.getInstance().regUIListener(904001, PbNewsActivity.class,
                new PbUIListener() {
                });
        // The news detail page has its own class, apart from the list.
        PbUIManager.getInstance().regUIListener(904002, PbNewsDetailActivity.class,
                new PbUIListener() {
                });

        //行情详情
        PbUIManager.getInstance().regUIListener(801001, PbMarketDetailActivity.class,
                new PbUIListener() {
                });
        // Every ID in this run shares PbMarketDetailActivity, and each has a landscape counterpart
        // in the next run.
        PbUIManager.getInstance().regUIListener(801203, PbMarketDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801306, PbMarketDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801702, PbMarketDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801402, PbMarketDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801109, PbMarketDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801502, PbMarketDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801313, PbMarketDetailActivity.class,
                new PbUIListener() {
                });

        //横屏详情
        PbUIManager.getInstance().regUIListener(801002, PbLandscapeDetailActivity.class,
                new PbUIListener() {
                });
        // Landscape pages pair with the detail IDs above. 801313 has no landscape entry in this
        // list.
        PbUIManager.getInstance().regUIListener(801204, PbLandscapeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801307, PbLandscapeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801703, PbLandscapeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801403, PbLandscapeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801110, PbLandscapeDetailActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801503, PbLandscapeDetailActivity.class,
                new PbUIListener() {
                });

        // Ranking, sector and filter pages each have a dedicated activity.
        PbUIManager.getInstance().regUIListener(801107, PbHQPaiXuActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801103, PbHQBanKuaiActivity.class,
                new PbUIListener() {
                });
        // Bound to PbFirstMainActivity unconditionally, like 803000, so it does not follow
        // navigator levels.
        PbUIManager.getInstance().regUIListener(801201, PbFirstMainActivity.class,
                new PbUIListener() {
                });
        PbUIManager.getInstance().regUIListener(801311, PbQHQQSaiXuanActivity.class,
                new PbUIListener() {
                });
        //用户中心
        PbUIManager.getInstance().regUIListener(905002, PbUserCenterActivity.class,
                new PbUIListener() {
                });

        // The user-centre IDs 905002, 905010, 905003 and 905012 are spread through this list, each
        // bound to its own activity.
        PbUIManager.getInstance().regUIListener(905010, PbMimaModifyActivity.class,
                new PbUIListener() {
                });
        //消息中心
        PbUIManager.getInstance().regUIListener(905003, PbMsgCenterActivity.class,
                new PbUIListener() {
                });
        //设置界面
        PbUIManager.getInstance().regUIListener(805006, PbMyTradeSettingActivity.class,
                new PbUIListener() {
                });

        // System settings and server-address settings use separate activities under neighbouring
        // IDs.
        PbUIManager.getInstance().regUIListener(805007, PbSystemSettingActivity.class,
                new PbUIListener() {
                });//系统设置页面

        PbUIManager.getInstance().regUIListener(805008, PbSystemAddressActivity.class,
                new PbUIListener() {
                });//服务器地址设置

        // 805021 and 805022 share PbPrivacyPolicyActivity, so the activity has to use the page ID
        // to show the right content.
        PbUIManager.getInstance().regUIListener(805021, PbPrivacyPolicyActivity.class,
                new PbUIListener() {
                }); //用户协议界面

        PbUIManager.getInstance().regUIListener(805022, PbPrivacyPolicyActivity.class,
                new PbUIListener() {
                }); //隐私条例界面

        PbUIManager.getInstance().regUIListener(805009, PbSettingAboutActivity.class,
                new PbUIListener() {
                }); //关于

        PbUIManager.getInstance().regUIListener(805011, PbAccountManagementActivity.class,
                new PbUIListener() {
                }); //账号管理

        // The web pages come in two classes, with and without a native title bar. 800001 below
        // reuses the no-title class.
        PbUIManager.getInstance().regUIListener(900004, PbWebViewWithNativeTitleActivity.class,
                new PbUIListener() {
                });//有标题栏的页面

        PbUIManager.getInstance().regUIListener(900005, PbWebViewNoNativeTitleActivity.class,
                new PbUIListener() {
                });//无标题栏的页面

        // Bound to the same class as 900005.
        PbUIManager.getInstance().regUIListener(800001, PbWebViewNoNativeTitleActivity.class,
                new PbUIListener() {
                });//自定义页面

        //交割单
        PbUIManager.getInstance().regUIListener(802312, PbTradeJSDActivity.class,
                new PbUIListener() {
                });
        //交割单网络连接界面
        PbUIManager.getInstance().regUIListener(802309, PbTradeJSDWebActivity.class,
                new PbUIListener() {
                });

        //云绑定
        PbUIManager.getInstance().regUIListener(802340, PbCloudBindDialogActivity.class,
                new PbUIListener() {
                });

        // The cloud-binding dialog (802340) and the progress page use different activity classes.
        PbUIManager.getInstance().regUIListener(802341, PbCloudBindProgressActivity.class,
                new PbUIListener() {
                });

        // 808000 maps to a dialog-management activity in the same package as the cloud-bind
        // progress page.
        PbUIManager.getInstance().regUIListener(808000, PbYTZDialogManagementActivity.class,
                new PbUIListener() {
                });

        PbUIManager.getInstance().regUIListener(802005, PbTradeLoginOtherActivity.class,
                new PbUIListener() {
                });    //他地登录

        PbUIManager.getInstance().regUIListener(804001, PbAlertRingSelectionActivity.class,
                new PbUIListener() {
                });    //预警提醒铃声选择界面

        PbUIManager.getInstance().regUIListener(802152, PbBondsReverseRepoActivity.class,
                new PbUIListener() {
                });//正逆回购

        PbUIManager.getInstance().regUIListener(902210, PbTradeMoreActivity.class,
                new PbUIListener() {
                });

        PbUIManager.getInstance().regUIListener(902211, PbTradeMoreActivity.class,
                new PbUIListener() {
                });

        // The personal-info and eligibility pages use the 8200xx range.
        PbUIManager.getInstance().regUIListener(820000,
                PbPersonalInfoActivity.class,
                new PbUIListener() {
                }); //个人信息

        PbUIManager.getInstance().regUIListener(820010,
                PbMyEligibilityActivity.class,
                new PbUIListener() {
                }); //我的准入

        PbUIManager.getInstance().regUIListener(820020,
                PbEligibilityNotifyActivity.class,
                new PbUIListener() {
                }); //准入提示

        PbUIManager.getInstance().regUIListener(905012,
                PbLogUploadActivity.class,
                new PbUIListener() {
                }); //日志上传界面

        // The only ID here that maps to a class from the SDK mini-quote package.
        PbUIManager.getInstance().regUIListener(820110,
                PbHQandTrade.class,
                new PbUIListener() {
                    });

        // Runs only after every per-ID registration above. The default listener obtained from
        // PbUIManager receives a new PbDefaultUIHandler, and what that handler does is defined in
        // that class.
        PbUIManager.getInstance().getDefaultListner().regHandler(new PbDefaultUIHandler());
    }

}
