/*
 * A singleton that needs the Application from initialize before readVersionConfig or
 * loadAppUpdateInfo, since both use it. Update info arrives either from the HTTP check in
 * loadAppUpdateInfo or from a module reply in processModuleData. Both paths lead to onUpdateInfo,
 * which stores the info and shows the update dialog when the remote version is newer and a live
 * activity exists; otherwise it reports done. Progress is 10 at the start, climbs toward 50 during
 * a module download, and is 50 once the info is in. Nothing is sent while no UI handler is set.
 */
package com.galrero.pbmobile.upgrade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.Serializable;

/**
 * App version and update check. The update server answers
 * {"RemoteAppVer":"x.y.z","Force":"0|1","Info":"download url"}; the UI handler gets message 103
 * (arg1 percent, obj hint) while checking and 102 when the check is over.
 */
public class PbUpgradeManager {
    public static final int MSG_UPGRADE_DONE = 102;
    public static final int MSG_UPGRADE_PROGRESS = 103;
    private static final String TAG = "upgrade";
    private static PbUpgradeManager instance;

    private Application mApp;
    private Handler mUIHandler;
    private Activity mCurrentActivity;
    private String mCurrentVersion = "";
    private String mBeforeVersion = "";
    private PbUpdateInfo mUpdateInfo;
    /**
     * Set once the update button is pressed and never cleared, so checkWhetherClickUpdate asks
     * again on every return.
     */
    private boolean mUpdateClicked;
    private PbAlertDialog mUpdateDialog;

    public static class PbUpdateInfo {
        public String RemoteAppVer;
        public boolean bNeedUpdate;
        public boolean bForce;
        public String Info;
    }

    public static synchronized PbUpgradeManager getInstance() {
        if (instance == null) {
            instance = new PbUpgradeManager();
        }
        return instance;
    }

    public void initialize(Application app) {
        mApp = app;
    }

    /** Current version: the installed app's; before: the resource version of the last unpack. */
    public void readVersionConfig() {
        try {
            mCurrentVersion = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mCurrentVersion = "";
        }
        if (mCurrentVersion == null) {
            mCurrentVersion = "";
        }
        String resVer = getCurrentResVer();
        // Strips one trailing ".0": "5.2.0" becomes "5.2", while "5.0.0" becomes "5.0".
        mBeforeVersion = resVer.endsWith(".0") ? resVer.substring(0, resVer.length() - 2) : resVer;
    }

    public String getCurrentVersion() {
        return mCurrentVersion;
    }

    public String getBeforeVersion() {
        return mBeforeVersion;
    }

    /** Version of the resources in place ("appresver"). */
    public String getCurrentResVer() {
        return PbPreferenceEngine.getInstance().getString(
                PbGlobalData.getInstance().getAppPreferenceName(), "appresver", "");
    }

    public void setUIHandler(Handler handler) {
        mUIHandler = handler;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public PbUpdateInfo getAppUpdateInfo() {
        return mUpdateInfo;
    }

    /** Back from the download page of a forced update: the update is still due, ask again. */
    public void checkWhetherClickUpdate() {
        if (mUpdateClicked && mUpdateInfo != null && mUpdateInfo.bNeedUpdate && mUpdateInfo.bForce) {
            showUpdateDialog();
        }
    }

    public void loadAppUpdateInfo() {
        sendProgress(10, "正在检查版本更新...");
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        client.setTimeout(3000);
        client.get(PbUpgradeSettings.appUpdateUrl(mApp), new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Object obj = content == null ? null : JSONValue.parse(content);
                onUpdateInfo(obj instanceof JSONObject ? (JSONObject) obj : null);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                PbLog.d(TAG, "update check failed: " + error);
                onUpdateInfo(null);
            }
        });
    }

    /** A module reply (moduleId 90006) with the update info in jData. */
    public void processModuleData(Bundle bundle, Activity activity) {
        if (activity != null) {
            mCurrentActivity = activity;
        }
        Serializable data = bundle == null ? null : bundle.getSerializable("jData");
        onUpdateInfo(data instanceof JSONObject ? (JSONObject) data : null);
    }

    /** A module progress (moduleId 90006): frames done of all frames. */
    public void processModuleRepData(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int all = bundle.getInt("allFrame");
        int cur = bundle.getInt("currentFrame");
        if (all > 0) {
            // Download progress maps onto 10 to 50 with integer division: frame 3 of 4 gives 10 +
            // 120 / 4 = 40.
            sendProgress(10 + cur * 40 / all, "正在下载更新...");
        }
    }

    private void onUpdateInfo(JSONObject json) {
        sendProgress(50, "版本检查完成");
        // A failure, an unparsable reply or missing data ends the check at once and leaves
        // mUpdateInfo as it was.
        if (json == null) {
            sendDone();
            return;
        }
        PbUpdateInfo info = new PbUpdateInfo();
        info.RemoteAppVer = json.getAsString("RemoteAppVer");
        info.Info = json.getAsString("Info");
        // Only 1 forces the update; a missing or other value makes it optional.
        info.bForce = PbSTD.StringToInt(json.getAsString("Force")) == 1;
        // compareVersion returns -1 for an empty remote version, so a reply without RemoteAppVer
        // never asks for an update.
        info.bNeedUpdate = compareVersion(info.RemoteAppVer, mCurrentVersion) > 0;
        mUpdateInfo = info;
        Activity activity = dialogActivity();
        if (info.bNeedUpdate && activity != null && !activity.isFinishing()) {
            showUpdateDialog();
        } else {
            sendDone();
        }
    }

    private void showUpdateDialog() {
        final Activity activity = dialogActivity();
        // Skipped when no live activity exists or a dialog is already showing, so repeated checks
        // do not stack dialogs.
        if (activity == null || activity.isFinishing() || (mUpdateDialog != null && mUpdateDialog.isShowing())) {
            return;
        }
        final PbUpdateInfo info = mUpdateInfo;
        mUpdateDialog = new PbAlertDialog(activity).builder().setTitle("发现新版本 " + info.RemoteAppVer)
                .setMsg("请更新到最新版本").setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("立即更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUpdateClicked = true;
                        // An empty download link still marks the click but opens nothing.
                        if (info.Info != null && !info.Info.isEmpty()) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.Info)));
                        }
                        // A forced update never sends the done message from here; the user either
                        // exits or returns and is asked again.
                        if (!info.bForce) {
                            sendDone();
                        }
                    }
                });
        // A forced update offers only exit as the alternative; an optional one lets the user go
        // on, which reports done.
        if (info.bForce) {
            mUpdateDialog.setNegativeButton("退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PbActivityStack.getInstance().AppExit(false);
                }
            });
        } else {
            mUpdateDialog.setNegativeButton("以后再说", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDone();
                }
            });
        }
        mUpdateDialog.show();
    }

    /** The page that asked (the startup page), else the page on top. */
    private Activity dialogActivity() {
        // mCurrentActivity is kept until replaced, so it may point at a finished activity; callers
        // check isFinishing.
        return mCurrentActivity != null ? mCurrentActivity : PbActivityStack.getInstance().currentActivity();
    }

    /** Compares dotted versions number by number: >0 when a is newer than b. */
    static int compareVersion(String a, String b) {
        if (a == null || a.isEmpty()) {
            return -1;
        }
        // Parts are compared as numbers, so "1.10" is newer than "1.9" (10 - 9 = 1). Missing parts
        // count as 0, so "2" equals "2.0".
        String[] pa = a.split("\\.");
        // A null current version compares like an empty one, with every part 0.
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? PbSTD.StringToInt(pa[i]) : 0;
            int vb = i < pb.length ? PbSTD.StringToInt(pb[i]) : 0;
            if (va != vb) {
                return va - vb;
            }
        }
        return 0;
    }

    private void sendProgress(int percent, String hint) {
        if (mUIHandler != null) {
            // arg1 carries the percent and obj the hint text.
            Message msg = mUIHandler.obtainMessage(MSG_UPGRADE_PROGRESS, percent, 0, hint);
            mUIHandler.sendMessage(msg);
        }
    }

    private void sendDone() {
        if (mUIHandler != null) {
            mUIHandler.sendEmptyMessage(MSG_UPGRADE_DONE);
        }
    }
}
