/*
 * A process-wide singleton through which pages read app configuration and share running state. The
 * main config and the config center are read from JSON files under CONF_PATH on first use and
 * cached in fields, so initAppComm must set the context before any config getter. initAppPrivate
 * drops the main-config caches so the next getters read the updated files. User choices and the
 * cloud token are written to preferences or files at once. The chart lists are final and handed
 * out by reference, so pages fill and clear the same instances, and nothing here synchronizes
 * them.
 */
package com.galrero.uimanager.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide configuration and state. Configuration comes from the config tree unpacked into files/
 * (the main config PbMainConfig.json, the config-center file PbConfigCenter.json and the trade ini
 * PbTradeConfig.ini under CONF_PATH), user choices from preferences, and the rest is the running
 * state the pages share (current contract, chart arrays, cloud token).
 */
public class PbGlobalData {
    private static final String TAG = "PbGlobalData";
    public static final String MAIN_CONFIG_FILE = "PbMainConfig.json";
    public static final String CONFIG_CENTER_FILE = "PbConfigCenter.json";
    public static final String TRADE_CONFIG_FILE = "PbTradeConfig.ini";
    private static final String TOKEN_FILE = "PbCloudCertifyToken.json";
    private static final String PREF_SETTINGS = "MySettingConfig";
    private static final String PREF_APPLICATION = "com.galrero.preference.application";
    /**
     * The cap on the recent-contract list, counting the newest entry.
     */
    private static final int MAX_RECENT_CONTRACTS = 20;

    /** Config directory under files/, chosen by PbGlobal.initPlatform. */
    public static String CONF_PATH = "pbres/native";
    public static boolean neeedReloadqiQuanFragment = false;

    private static PbGlobalData instance;

    public ArrayList<PbNameTableItem> mCurrentStockArray = new ArrayList<PbNameTableItem>();
    public ArrayList<PbCJListData> mCJDataArray = new ArrayList<PbCJListData>();
    public ArrayList<PbMainNavigator> mNavigatorList;
    /**
     * The task id of the last resumed activity, kept by the callback that initAppComm registers;
     * it stays -1 until an activity resumes.
     */
    public int mTopTaskId = -1;

    private Context mContext;
    private String mAppVersion = "";
    private String mInnerVersion = "";
    private boolean mNewVersion;
    private boolean mFirstInstalled;

    /**
     * null means the main config is not read yet or was not found, and mainCfg tries the file
     * again while it stays null.
     */
    private JSONObject mMainCfg;
    private JSONObject mConfigCenterJson;
    /**
     * Built on the first getTradeStatus call, rebuilt on reload, and cleared by initAppPrivate.
     */
    private Map<String, String> mTradeStatusNames;
    /**
     * null means not loaded yet; the empty object set by clearCloudCertifyTokenInfo stops
     * tokenInfo from reading the file again.
     */
    private JSONObject mTokenInfo;
    private String mJGAccount;
    private PbAppInfo mAppInfo;
    /**
     * Stays null until initZLHY finds a saved JSON object.
     */
    private JSONObject mZLHYInfo;
    /**
     * Empty until initXHTradeHY replaces it with a fresh list.
     */
    private ArrayList<String> mXHTradeHYList = new ArrayList<String>();

    private PbCodeInfo mCurrentOption;
    private PbCodeInfo mCurrentCodeInfoForOption;
    private PbCodeInfo mCurrentCodeInfoForStock;
    private boolean mSelectRecordFormKC;
    private boolean mSelectRecordFormListView;

    /**
     * The getters return these very instances, so every page sees the others' changes; the Land
     * lists are a second, separate set.
     */
    private final ArrayList<PbTrendRecord> mTrendDataArray = new ArrayList<PbTrendRecord>();
    private final ArrayList<PbTrendRecord> mTrendStockDataArray = new ArrayList<PbTrendRecord>();
    private final ArrayList<ArrayList<PbTrendRecord>> mTrendDataArrayFive = new ArrayList<ArrayList<PbTrendRecord>>();
    private final ArrayList<ArrayList<PbTrendRecord>> mStockTrendDataArrayFive = new ArrayList<ArrayList<PbTrendRecord>>();
    private final ArrayList<Integer> mTrendDateFive = new ArrayList<Integer>();
    private final ArrayList<PbKLineRecord> mKLineDataArray = new ArrayList<PbKLineRecord>();
    private final ArrayList<PbKLineRecord> mKLineWeekArray = new ArrayList<PbKLineRecord>();
    private final ArrayList<PbKLineRecord> mKLineMonthArray = new ArrayList<PbKLineRecord>();
    private final ArrayList<PbKLineRecord> mKLineMinArray = new ArrayList<PbKLineRecord>();
    private final ArrayList<PbDealRecord> mDealDataArray = new ArrayList<PbDealRecord>();
    private final ArrayList<PbTrendRecord> mLandTrendDataArray = new ArrayList<PbTrendRecord>();
    private final ArrayList<PbKLineRecord> mLandKLineDataArray = new ArrayList<PbKLineRecord>();
    private final ArrayList<PbKLineRecord> mLandKLineWeekArray = new ArrayList<PbKLineRecord>();
    private final ArrayList<PbKLineRecord> mLandKLineMonthArray = new ArrayList<PbKLineRecord>();
    private final ArrayList<PbKLineRecord> mLandKLineMinArray = new ArrayList<PbKLineRecord>();
    private final ArrayList<PbDealRecord> mLandDealDataArray = new ArrayList<PbDealRecord>();

    private PbGlobalData() {
    }

    public static synchronized PbGlobalData getInstance() {
        if (instance == null) {
            instance = new PbGlobalData();
        }
        return instance;
    }

    // ---------------------------------------------------------------- start up

    /**
     * First step of the start, before the config tree is unpacked: keeps the context and the
     * versions, and compares the version with the one of the last start (new version / first
     * install).
     */
    public void initAppComm(Application app, String appVersion, String innerVersion) {
        // The application context is kept rather than an activity, so it lives as long as the
        // process.
        mContext = app.getApplicationContext();
        mAppVersion = appVersion != null ? appVersion : "";
        mInnerVersion = innerVersion != null ? innerVersion : "";
        // The stored value has the form "version/inner": an empty one means first install, and any
        // difference means a new version, e.g. a stored "1.0/5" against 1.0 and 6 is new.
        String lastVersion = PbPreferenceEngine.getInstance().getString(getAppPreferenceName(), "lastAppVersion", "");
        mFirstInstalled = TextUtils.isEmpty(lastVersion);
        mNewVersion = !TextUtils.equals(lastVersion, mAppVersion + "/" + mInnerVersion);
        // The new value is written at once, so a second call in the same run reports no new
        // version.
        PbPreferenceEngine.getInstance().saveString(getAppPreferenceName(), "lastAppVersion", mAppVersion + "/" + mInnerVersion);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume is tracked, so the field follows the most recently resumed activity.
                mTopTaskId = activity.getTaskId();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** After the resources are updated: the config files are read again. */
    public void initAppPrivate(Application app) {
        // A context set earlier is kept; it is filled from app only when initAppComm has not run.
        if (mContext == null) {
            mContext = app.getApplicationContext();
        }
        // Clearing these makes the next getters read the updated main config; the config-center
        // and token caches are left as they are.
        mMainCfg = null;
        mAppInfo = null;
        mTradeStatusNames = null;
        mNavigatorList = null;
        // Rebuilds the navigator list at once, which also makes mainCfg read the file again.
        getAppNavigator();
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppPreferenceName() {
        return "com.galrero.preference.app";
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public boolean isNewVersion() {
        return mNewVersion;
    }

    public boolean isFirstInstalled() {
        return mFirstInstalled;
    }

    public void setIgnoringBatteryOptimizations(boolean ignoring) {
        PbPreferenceEngine.getInstance().saveBoolean(getAppPreferenceName(), "ignoringBatteryOptimizations", ignoring);
    }

    public boolean isStartupImgExist() {
        String name = cfgString("StartupImage", "");
        // True only when StartupImage names a file that exists under files/ at the config path.
        return !TextUtils.isEmpty(name) && mContext != null
                && new File(mContext.getFilesDir(), getPbresConfPathWithFileName(name)).isFile();
    }

    public String getEnvironmentFilesPath() {
        // Returns "" until a context is set.
        return mContext != null ? mContext.getFilesDir().getAbsolutePath() : "";
    }

    // ---------------------------------------------------------------- config files

    public String getPbresConfPathWithFileName(String fileName) {
        // The path is relative to files/, e.g. "pbres/native/PbMainConfig.json" with the default
        // CONF_PATH.
        return CONF_PATH + "/" + fileName;
    }

    private String readConfText(String fileName) {
        return mContext != null ? new PbFileService(mContext).readFileWithPath(getPbresConfPathWithFileName(fileName)) : null;
    }

    private JSONObject readConfJson(String fileName) {
        String text = readConfText(fileName);
        if (text == null) {
            return null;
        }
        Object parsed = JSONValue.parse(text);
        // Text that parses to something other than a JSON object, such as an array, counts as
        // absent.
        return parsed instanceof JSONObject ? (JSONObject) parsed : null;
    }

    /** The main config; read when first needed and kept once it has been found. */
    private JSONObject mainCfg() {
        if (mMainCfg == null) {
            mMainCfg = readConfJson(MAIN_CONFIG_FILE);
        }
        // When the file is missing, each call returns a new, uncached empty object, so getters
        // fall back to their defaults and the next call tries the file again.
        return mMainCfg != null ? mMainCfg : new JSONObject();
    }

    private String cfgString(String key, String def) {
        Object v = mainCfg().get(key);
        return v != null ? v.toString() : def;
    }

    private int cfgInt(String key, int def) {
        Object v = mainCfg().get(key);
        // A JSON number is truncated by intValue, e.g. 2.9 gives 2.
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        // Numeric text is trimmed first, so " 20 " gives 20, while text such as "20s" gives def.
        try {
            return v != null ? Integer.parseInt(v.toString().trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private boolean cfgBool(String key, boolean def) {
        Object v = mainCfg().get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        // Text counts as true only for "1" or "true" in any case; any other present value, such as
        // "yes" or 0, gives false rather than def.
        return v != null ? "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()) : def;
    }

    /** A list of the main config as strings; an empty list when absent. */
    private ArrayList<String> cfgList(String key) {
        ArrayList<String> list = new ArrayList<String>();
        Object v = mainCfg().get(key);
        if (v instanceof JSONArray) {
            for (Object o : (JSONArray) v) {
                // Entries are compared as text, so a JSON number 6 matches "6" in the support
                // checks, and null entries are skipped.
                if (o != null) {
                    list.add(o.toString());
                }
            }
        }
        return list;
    }

    public String getJGID() {
        return cfgString("JGID", "1000");
    }

    public PbIniFile getTradeCfgIni() {
        // A new ini object is made on each call, pointed at the trade ini path; the reading itself
        // is left to PbIniFile.
        PbIniFile ini = new PbIniFile();
        ini.setFilePathAndName(mContext, getPbresConfPathWithFileName(TRADE_CONFIG_FILE));
        return ini;
    }

    public PbAppInfo getPbAppInfo() {
        if (mAppInfo == null) {
            PbAppInfo info = new PbAppInfo();
            Object o = mainCfg().get("AppInfo");
            // A missing or non-object AppInfo leaves the text fields null rather than failing.
            JSONObject cfg = o instanceof JSONObject ? (JSONObject) o : new JSONObject();
            info.appName = cfg.getAsString("appName");
            info.companyName = cfg.getAsString("companyName");
            info.copyRight = cfg.getAsString("copyRight");
            info.helpViewUrl = cfg.getAsString("helpViewUrl");
            info.appPreferenceName = getAppPreferenceName();
            info.appVersion = mAppVersion;
            String icon = cfg.getAsString("icon");
            int iconId = 0;
            if (!TextUtils.isEmpty(icon) && mContext != null) {
                // The icon is looked up as a drawable name in the app's own package; getIdentifier
                // gives 0 when none matches, and that is stored as -1.
                iconId = mContext.getResources().getIdentifier(icon, "drawable", mContext.getPackageName());
            }
            // The result is cached after the first call, so a later config change shows only after
            // initAppPrivate.
            info.setIcon(iconId > 0 ? iconId : -1);
            mAppInfo = info;
        }
        return mAppInfo;
    }

    /** The main screen's navigation bars from the main config ("Navigator"). */
    public ArrayList<PbMainNavigator> getAppNavigator() {
        if (mNavigatorList == null) {
            Object o = mainCfg().get("Navigator");
            if (!(o instanceof JSONArray)) {
                // Without a Navigator array this returns null and caches nothing, so every call
                // reads again and callers must handle null.
                return null;
            }
            ArrayList<PbMainNavigator> list = new ArrayList<PbMainNavigator>();
            for (Object bar : (JSONArray) o) {
                // Bars without an items array are skipped, and non-object items are skipped inside
                // a bar, so a bar can end up with no items.
                if (!(bar instanceof JSONObject) || !(((JSONObject) bar).get("items") instanceof JSONArray)) {
                    continue;
                }
                PbMainNavigator navigator = new PbMainNavigator();
                for (Object it : (JSONArray) ((JSONObject) bar).get("items")) {
                    if (!(it instanceof JSONObject)) {
                        continue;
                    }
                    JSONObject jo = (JSONObject) it;
                    PbMainNavigatorItem item = new PbMainNavigatorItem();
                    item.mPageId = jsonInt(jo, "pageId", 0);
                    item.mLevel = jsonInt(jo, "level", 0);
                    item.mJumpType = jsonInt(jo, "jumpType", 0);
                    item.mName = jo.getAsString("name");
                    item.mImgNormal = jo.getAsString("imgNormal");
                    item.mImgSelected = jo.getAsString("imgSelected");
                    navigator.mNavigatorArray.add(item);
                }
                list.add(navigator);
            }
            mNavigatorList = list;
        }
        return mNavigatorList;
    }

    private static int jsonInt(JSONObject jo, String key, int def) {
        Object v = jo.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v != null ? Integer.parseInt(v.toString().trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean isHQSupport(String type) {
        // The list is rebuilt from the config on each call, so the support checks always see the
        // current cached config.
        return cfgList("HQSupport").contains(type);
    }

    public boolean isTradeSupport(String type) {
        return cfgList("TradeSupport").contains(type);
    }

    public boolean isHQSupportGPQQ() {
        return isHQSupport("6");
    }

    public boolean isHqSupportQHQQ() {
        return isHQSupport("8");
    }

    public ArrayList<String> getJYSupportTypeArray() {
        return cfgList("JYSupportType");
    }

    /** Option markets whose quotes and base data are loaded at start. */
    public ArrayList<String> getQQHQMarketFromMainCfg() {
        return cfgList("QQHQMarket");
    }

    /** Futures-option markets whose quotes and base data are loaded at start. */
    public ArrayList<String> getQHQQHQMarketFromMainCfg() {
        return cfgList("QHQQHQMarket");
    }

    /** The option board's columns: those of the main config the user keeps (PbTitleSettingActivity), in its order. */
    public ArrayList<PbMyTitleSetting> getQQTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> list = getQQTitleSettingChoices();
        String kept = PbPreferenceEngine.getInstance().getString(getAppPreferenceName(), "QQTitleSetting_DZ", null);
        if (kept != null) {
            // The saved ids are a comma-joined string; with nothing saved every configured column
            // is shown.
            List<String> ids = Arrays.asList(kept.split(","));
            // Unsaved columns are removed from the back forward, so a removal never shifts an
            // index not yet visited; the order stays the config's, not the saved one.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (!ids.contains(list.get(i).id)) {
                    list.remove(i);
                }
            }
        }
        return list;
    }

    /** Every column of the option board the main config offers. */
    public ArrayList<PbMyTitleSetting> getQQTitleSettingChoices() {
        return titleSettings("QQTitleSetting_DZ");
    }

    /** Keeps the option board's columns of these field ids. */
    public void saveQQTitleSetting_DZ(List<String> ids) {
        // The ids are saved joined by commas, e.g. ["a","b"] as "a,b", in the form
        // getQQTitleSettingArray_DZ splits back.
        PbPreferenceEngine.getInstance().saveString(getAppPreferenceName(), "QQTitleSetting_DZ", TextUtils.join(",", ids));
    }

    public ArrayList<PbMyTitleSetting> getQHQQTitleSettingArray_DZ() {
        return titleSettings("QHQQTitleSetting_DZ");
    }

    /** A new list on each call: callers clear the list they had before asking again. */
    private ArrayList<PbMyTitleSetting> titleSettings(String key) {
        ArrayList<PbMyTitleSetting> list = new ArrayList<PbMyTitleSetting>();
        Object v = mainCfg().get(key);
        if (v instanceof JSONArray) {
            for (Object o : (JSONArray) v) {
                if (o instanceof JSONObject) {
                    list.add(new PbMyTitleSetting(((JSONObject) o).getAsString("id"), ((JSONObject) o).getAsString("name")));
                }
            }
        }
        return list;
    }

    public boolean isNeedCheckRegLogin(String pageId, boolean def) {
        Object v = mainCfg().get("RegLoginCheckPages");
        // The list decides only when the config has it as an array; when it is absent, def is
        // returned.
        return v instanceof JSONArray ? cfgList("RegLoginCheckPages").contains(pageId) : def;
    }

    public boolean checkCloudTradeSupport(short market, short groupFlag) {
        // Only the market number is compared, as text, and groupFlag takes no part.
        return cfgList("CloudTradeMarkets").contains(String.valueOf(market));
    }

    public boolean checkAlertTradeSupport(short market, short groupFlag) {
        return cfgList("AlertTradeMarkets").contains(String.valueOf(market));
    }

    /** Trade timeout in seconds. */
    public int getWtTimeout() {
        return cfgInt("WTTimeout", 15);
    }

    public int getStartUpTimeoutSeconds() {
        int seconds = cfgInt("StartUpTimeout", 30);
        // Zero or negative values also fall back to 30 seconds.
        return seconds > 0 ? seconds : 30;
    }

    public int getAppStyle() {
        return cfgInt("AppStyle", 0);
    }

    public boolean isLoadProgressMsgShow() {
        return cfgBool("LoadProgressMsgShow", true);
    }

    public boolean isQhSupportDemolitionOrder() {
        return cfgBool("QhSupportDemolitionOrder", false);
    }

    /** -1: no money eye, values shown; else the eye shows them once checked (1: it starts checked). */
    public int getOptionInfoConfig() {
        return cfgInt("OptionInfoConfig", -1);
    }

    public String getCloudTradeUrl() {
        return cfgString("CloudTradeUrl", "");
    }

    public String getCrashLogServer() {
        return cfgString("CrashLogServer", "");
    }

    public String getBoRuiAppId() {
        return cfgString("BoRuiAppId", "");
    }

    public String getBoRuiAddress() {
        return cfgString("BoRuiAddress", "");
    }

    public String getPingAnSDKAppId() {
        return cfgString("PingAnSDKAppId", "");
    }

    public String getPingAnSDKChannel() {
        return cfgString("PingAnSDKChannel", "");
    }

    /**
     * Text of a one-letter trading status from the main config ("TradeStatus"); reload reads the
     * config again.
     */
    public String getTradeStatus(String code, boolean reload) {
        if (mTradeStatusNames == null || reload) {
            HashMap<String, String> names = new HashMap<String, String>();
            Object v = mainCfg().get("TradeStatus");
            if (v instanceof JSONObject) {
                for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) {
                    // Each value is kept as String.valueOf text, so a JSON null becomes "null".
                    names.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            mTradeStatusNames = names;
        }
        // Codes are trimmed before the lookup; unknown or null codes give "".
        String name = code != null ? mTradeStatusNames.get(code.trim()) : null;
        return name != null ? name : "";
    }

    /**
     * Keeps the saved address mode to one the config offers: simulation (FZ) falls back to the
     * real addresses (ZS) when the config has no simulation mode.
     */
    public void correctConfigMode() {
        String mode = PbPreferenceEngine.getInstance().getString(PREF_SETTINGS, "pref_key_app_address_mode", "PBFILE_MODE_ZS");
        // The saved mode is kept only when it is ZS, or FZ with SupportFZMode true; any other
        // mode, FZ without support included, is rewritten as ZS.
        if (!"PBFILE_MODE_ZS".equals(mode) && !("PBFILE_MODE_FZ".equals(mode) && cfgBool("SupportFZMode", false))) {
            PbPreferenceEngine.getInstance().saveString(PREF_SETTINGS, "pref_key_app_address_mode", "PBFILE_MODE_ZS");
        }
    }

    /** Spot-trade contracts ("market,code") named in the main config. */
    public void initXHTradeHY() {
        mXHTradeHYList = cfgList("XHTradeHY");
    }

    /** The futures main-contract file info saved by the start-up queries. */
    public void initZLHY() {
        String saved = PbPreferenceEngine.getInstance().getString(PREF_APPLICATION, "hq_zlhy_preference", "");
        Object parsed = TextUtils.isEmpty(saved) ? null : JSONValue.parse(saved);
        // Saved text that is unparseable or not an object leaves mZLHYInfo null.
        mZLHYInfo = parsed instanceof JSONObject ? (JSONObject) parsed : null;
    }

    // ---------------------------------------------------------------- config center

    public JSONObject getConfigCenterJson() {
        if (mConfigCenterJson == null) {
            // Cached after the first successful read; while the file is absent it is read again on
            // every call.
            mConfigCenterJson = readConfJson(CONFIG_CENTER_FILE);
        }
        return mConfigCenterJson;
    }

    /** Set by the config-center check when a newer config has been taken. */
    public void setConfigCenterJson(JSONObject json) {
        mConfigCenterJson = json;
    }

    /** Reads the config center again (after the start's config check may have replaced it). */
    public void initSettingsFromConfigCenter() {
        JSONObject fromFile = readConfJson(CONFIG_CENTER_FILE);
        // A missing or unreadable file keeps the cached value, so JSON set by setConfigCenterJson
        // survives.
        if (fromFile != null) {
            mConfigCenterJson = fromFile;
        }
    }

    public String readFromConfigCenter(String section, String key) {
        JSONObject json = getConfigCenterJson();
        Object sec = json != null ? json.get(section) : null;
        if (!(sec instanceof JSONObject)) {
            // A missing file, section or key all give ""; values of other types come back through
            // toString.
            return "";
        }
        Object v = ((JSONObject) sec).get(key);
        return v != null ? v.toString() : "";
    }

    public String readFieldFromPrivacy(String key) {
        return readFromConfigCenter("privacyPolicy", key);
    }

    public String getPrivacyPoliciesMarkUrl() {
        return readFieldFromPrivacy("markUrl");
    }

    public String getPrivacyPoliciesVersion() {
        return readFieldFromPrivacy("version");
    }

    public JSONObject getPrivacyPoliciesSteps() {
        JSONObject json = getConfigCenterJson();
        Object sec = json != null ? json.get("privacyPolicy") : null;
        Object steps = sec instanceof JSONObject ? ((JSONObject) sec).get("steps") : null;
        // An empty object is returned rather than null when the steps are absent.
        return steps instanceof JSONObject ? (JSONObject) steps : new JSONObject();
    }

    // ---------------------------------------------------------------- cloud certification

    private JSONObject tokenInfo() {
        // The file is read once it exists; while it is missing or not a JSON object the field
        // stays null and each call tries again.
        if (mTokenInfo == null && mContext != null) {
            String text = new PbFileService(mContext).readFileWithPath(TOKEN_FILE);
            Object parsed = text != null ? JSONValue.parse(text) : null;
            mTokenInfo = parsed instanceof JSONObject ? (JSONObject) parsed : null;
        }
        return mTokenInfo;
    }

    /** Keeps the token the registration page returned ({uid, token, expireTime (ms), mobile}) and saves it. */
    public void setCloudCertifyTokenInfo(JSONObject tokenInfo) {
        // With a null argument the field becomes null and nothing is written, so the next read
        // loads the file again.
        mTokenInfo = tokenInfo;
        if (mContext != null && tokenInfo != null) {
            new PbFileService(mContext).saveFileWithPath(TOKEN_FILE, tokenInfo.toJSONString());
        }
    }

    public void clearCloudCertifyTokenInfo() {
        // An empty object rather than null, so tokenInfo does not reload the file and every token
        // getter returns its default until a new token is set; the file stays until
        // deleteTokenFile.
        mTokenInfo = new JSONObject();
    }

    public void deleteTokenFile() {
        if (mContext != null) {
            new File(mContext.getFilesDir(), TOKEN_FILE).delete();
        }
    }

    public String getCloudCertifyToken() {
        JSONObject info = tokenInfo();
        String token = info != null ? info.getAsString("token") : null;
        return token != null ? token : "";
    }

    public long getCloudCertifyUserId() {
        JSONObject info = tokenInfo();
        // A missing uid, or one that is not a number, gives 0.
        Number uid = info != null ? info.getAsNumber("uid") : null;
        return uid != null ? uid.longValue() : 0L;
    }

    /** True when a token is held whose expiry time has passed. */
    public boolean isCloudCertifyTokenExpired() {
        JSONObject info = tokenInfo();
        Number expire = info != null ? info.getAsNumber("expireTime") : null;
        // Expired needs both an expiry and a non-empty token: with a token and expireTime 1000 it
        // is expired at any later clock, and with no token it is never expired.
        return expire != null && !TextUtils.isEmpty(getCloudCertifyToken()) && expire.longValue() < System.currentTimeMillis();
    }

    public String getPhoneNum() {
        JSONObject info = tokenInfo();
        String phone = info != null ? info.getAsString("mobile") : null;
        return phone != null ? phone : "";
    }

    /**
     * Brings a stored phone number to its 11 digits (spaces, dashes and a +86 prefix dropped) and
     * stores the cleaned number back.
     */
    public String dealPhoneNumber(String phone, String prefFile, String prefKey) {
        if (phone == null) {
            return "";
        }
        // Keeps digits only, then drops a leading 86 from 13 digits, e.g. "+86 100-0000-0000"
        // gives "8610000000000" and then "10000000000".
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        // Written back only when cleaning changed the text, so an already clean number causes no
        // write.
        if (!digits.equals(phone)) {
            PbPreferenceEngine.getInstance().saveString(prefFile, prefKey, digits);
        }
        return digits;
    }

    // ---------------------------------------------------------------- HQ account and connection

    /** The HQ account logged in with; set by the HQ login, else the configured guest account. */
    public String getJGAccount() {
        // An empty login account falls back to the configured HQGuestAccount, and to "" when that
        // is also absent.
        return !TextUtils.isEmpty(mJGAccount) ? mJGAccount : cfgString("HQGuestAccount", "");
    }

    public void setJGAccount(String account) {
        mJGAccount = account;
    }

    public boolean isGuestLogin() {
        // Guest means no account is set, or the set account equals the configured guest account.
        return TextUtils.isEmpty(mJGAccount) || TextUtils.equals(mJGAccount, cfgString("HQGuestAccount", ""));
    }

    public boolean isWPLogin() {
        String wpLoginType = cfgString("WPLoginType", "");
        // True when the configured WP login type is present and PbJYDataManager lists at least one
        // online cid for it.
        return !TextUtils.isEmpty(wpLoginType)
                && !PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(wpLoginType).isEmpty();
    }

    private PbHQService hqService() {
        PbModuleObject module = new PbModuleObject();
        // The registered PbModuleHQ object is cast to PbHQService; when the module fills nothing,
        // the result is null, and callers check for that.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, module);
        return (PbHQService) module.mModuleObj;
    }

    /** Reconnects the HQ engine when it has no live connection. */
    public void hqReconnectCheck() {
        PbHQService service = hqService();
        // A negative HQCheckActive result counts as no live connection.
        if (service != null && service.HQCheckActive(-1) < 0) {
            service.HQReConnect(-1);
        }
    }

    /**
     * Asks the HQ engine for the market statuses (general data 17); the reply goes through the loop
     * as function 17 and name tables of changed markets are loaded again.
     */
    public void requestMarketStatus() {
        PbHQService service = hqService();
        if (service != null) {
            service.HQQueryGeneralData(0, 0, 17, "{\"2\":\"17\"}");
        }
    }

    public boolean getNetWorkStatus() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // False without a context, without a connectivity service, or with no active connected
        // network.
        return info != null && info.isConnected();
    }

    public int getTopTaskId(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am != null ? am.getRunningTasks(1) : null;
        // getRunningTasks(1) yields the front task; when the system gives no list, the activity's
        // own task is used.
        return tasks != null && !tasks.isEmpty() ? tasks.get(0).id : activity.getTaskId();
    }

    // ---------------------------------------------------------------- device

    public String getMacAddr() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only interfaces whose names start with "wlan" and that have a non-empty hardware
                // address count, and the first one found wins.
                if (mac == null || mac.length == 0 || !ni.getName().startsWith("wlan")) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits, joined by colons, e.g. {0x0A,
                    // 0x1B} gives "0A:1B".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            PbLog.e(TAG, "no MAC address: " + e);
        }
        // Any failure, or no matching interface, gives "".
        return "";
    }

    public String getIMEI() {
        if (mContext == null) {
            return "";
        }
        // Returns the ANDROID_ID setting, or "" when that is null.
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** Device description sent with a trade login. */
    public String getDeviceJsonInfo(String loginType, String phone, HashMap<String, String> deviceInfo, String authCode) {
        JSONObject jo = new JSONObject();
        jo.put("LoginType", loginType != null ? loginType : "");
        jo.put("MobilePhone", phone != null ? phone : "");
        jo.put("MAC", getMacAddr());
        jo.put("IMEI", getIMEI());
        jo.put("OS", "Android " + Build.VERSION.RELEASE);
        jo.put("Model", Build.MODEL);
        jo.put("AppVersion", mAppVersion);
        if (!TextUtils.isEmpty(authCode)) {
            jo.put("AuthCode", authCode);
        }
        if (deviceInfo != null) {
            // deviceInfo is applied last, so its keys override the fields above, e.g. a "Model"
            // entry replaces Build.MODEL.
            jo.putAll(deviceInfo);
        }
        return jo.toJSONString();
    }

    // ---------------------------------------------------------------- user settings

    public boolean isShowWuDangFromPrefSetting() {
        // The order book shows when nothing has been saved yet.
        return PbPreferenceEngine.getInstance().getBoolean(PREF_SETTINGS, "pref_key_wudang_open", true);
    }

    public void setWudangOpenToPrefSetting(boolean open) {
        PbPreferenceEngine.getInstance().saveBoolean(PREF_SETTINGS, "pref_key_wudang_open", open);
    }

    /** Keeps the last contracts looked at ("market,code", newest first) in the preferences. */
    public void saveRecentBrowerContract(PbStockRecord record) {
        if (record == null || TextUtils.isEmpty(record.ContractID)) {
            return;
        }
        // The entry has the form "market,code", e.g. market 1 with code A gives "1,A".
        String entry = record.MarketID + "," + record.ContractID;
        String saved = PbPreferenceEngine.getInstance().getString(getAppPreferenceName(), "recentContracts", "");
        ArrayList<String> list = new ArrayList<String>();
        list.add(entry);
        for (String s : saved.split(";")) {
            // The new entry goes first and its older copy is dropped, with at most 20 kept: saved
            // "1,A;2,B" plus record 2,B gives "2,B;1,A".
            if (!s.isEmpty() && !s.equals(entry) && list.size() < MAX_RECENT_CONTRACTS) {
                list.add(s);
            }
        }
        PbPreferenceEngine.getInstance().saveString(getAppPreferenceName(), "recentContracts", TextUtils.join(";", list));
    }

    // ---------------------------------------------------------------- current contract

    public PbCodeInfo getCurrentOption() {
        return mCurrentOption;
    }

    public void setCurrentOption(PbCodeInfo codeInfo) {
        // The object itself is stored, not a copy, so later edits to it are seen by every reader.
        mCurrentOption = codeInfo;
    }

    public PbCodeInfo getCurrentCodeinfoForOption() {
        return mCurrentCodeInfoForOption;
    }

    public void setCurrentCodeinfoForOption(PbCodeInfo codeInfo) {
        mCurrentCodeInfoForOption = codeInfo;
    }

    public void setCurrentCodeInfoForStock(PbCodeInfo codeInfo) {
        mCurrentCodeInfoForStock = codeInfo;
    }

    public boolean getSelectRecordFormKC() {
        return mSelectRecordFormKC;
    }

    public void setSelectRecordFormKC(boolean fromKC) {
        mSelectRecordFormKC = fromKC;
    }

    public boolean getSelectRecordFormLisyView() {
        return mSelectRecordFormListView;
    }

    public void setSelectRecordFormLisyView(boolean fromListView) {
        mSelectRecordFormListView = fromListView;
    }

    // ---------------------------------------------------------------- chart data shared by the detail pages

    public ArrayList<PbTrendRecord> getTrendDataArray() {
        return mTrendDataArray;
    }

    public ArrayList<PbTrendRecord> getTrendStockDataArray() {
        return mTrendStockDataArray;
    }

    public ArrayList<ArrayList<PbTrendRecord>> getTrendDataArrayFive() {
        return mTrendDataArrayFive;
    }

    public ArrayList<ArrayList<PbTrendRecord>> getStockTrendDataArrayFive() {
        return mStockTrendDataArrayFive;
    }

    public ArrayList<Integer> getTrendDateFive() {
        return mTrendDateFive;
    }

    public ArrayList<PbKLineRecord> getKLineDataArray() {
        return mKLineDataArray;
    }

    public ArrayList<PbKLineRecord> getKLineWeekArray() {
        return mKLineWeekArray;
    }

    public ArrayList<PbKLineRecord> getKLineMonthArray() {
        return mKLineMonthArray;
    }

    public ArrayList<PbKLineRecord> getKLineMinArray() {
        return mKLineMinArray;
    }

    public ArrayList<PbDealRecord> getDealDataArray() {
        return mDealDataArray;
    }

    /**
     * Each reset clears only its own list; pages holding the list from the getter see it empty.
     */
    public void resetKLineDataArray() {
        mKLineDataArray.clear();
    }

    public void resetKLineWeekArray() {
        mKLineWeekArray.clear();
    }

    public void resetKLineMonthArray() {
        mKLineMonthArray.clear();
    }

    public void resetKLineMinArray() {
        mKLineMinArray.clear();
    }

    /**
     * The trend and deal lists have no reset here; callers clear them through the list the getter
     * returns.
     */
    public ArrayList<PbTrendRecord> getLandTrendDataArray() {
        return mLandTrendDataArray;
    }

    public ArrayList<PbKLineRecord> getLandKLineDataArray() {
        return mLandKLineDataArray;
    }

    public ArrayList<PbKLineRecord> getLandKLineWeekArray() {
        return mLandKLineWeekArray;
    }

    public ArrayList<PbKLineRecord> getLandKLineMonthArray() {
        return mLandKLineMonthArray;
    }

    public ArrayList<PbKLineRecord> getLandKLineMinArray() {
        return mLandKLineMinArray;
    }

    public ArrayList<PbDealRecord> getLandDealDataArray() {
        return mLandDealDataArray;
    }

    public void resetLandKLineDataArray() {
        mLandKLineDataArray.clear();
    }

    public void resetLandKLineWeekArray() {
        mLandKLineWeekArray.clear();
    }

    public void resetLandKLineMonthArray() {
        mLandKLineMonthArray.clear();
    }

    /**
     * As with the other resets, the list is cleared in place rather than replaced, so references
     * handed out earlier stay valid.
     */
    public void resetLandKLineMinArray() {
        mLandKLineMinArray.clear();
    }
}
