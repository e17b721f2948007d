/*
 * Static helpers around activities and windows: foreground and top-task checks, a device
 * identifier and description, window sizing, and screen-capture protection. The screenSecure
 * methods tie FLAG_SECURE to lifecycle callbacks. Activities get them through a view-less
 * PbLifecycleFragment; fragments get them through their own listener. On API 22 and below, after a
 * pause they poll checkIfAppIsTop every two seconds and show an overlay warning once another app
 * covers this one. Each protected screen keeps its Timer in a one-element array that its callbacks
 * share, so cancelTimer can stop and clear it from any of them. Privacy consent, read from
 * preferences, gates getHardInfo.
 */
package com.galrero.pbmobile.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbGlobal;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PbActivityUtils {

    /**
     * Entry point for the polling callbacks, which reach it through runOnUiThread; it must run on
     * the UI thread because it shows a toast and a dialog.
     */
    static void showOverlayWarning(Activity activity) {
        showOverlayAlert(activity);
    }

    /**
     * Only static members; no instances.
     */
    private PbActivityUtils() {
    }

    /**
     * 判断是否在前台运行
     */
    public static boolean isRunningForeground(Context context) {
        // Asks for a single running task and compares its top activity's package with a fixed
        // package name; get(0) expects the returned list to hold at least one task.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String packageName = cn.getPackageName();
        if (!TextUtils.isEmpty(packageName) && packageName.equals("com.galrero.pbmobile")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isForeground(Context context) {
        // The context is not read; the answer is the foreground flag that PbGlobal keeps.
        return PbGlobal.getInstance().isForeground();
    }

    /**
     * 判断是否是顶层Activity
     */
    public static boolean isTopActivity(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runList = am.getRunningTasks(1);
        // Compares against the activity's own package and guards the list with size() > 0. True
        // means the top task belongs to this package, not that this particular activity is on top.
        if (runList.size() > 0 && activity.getPackageName().equals(runList.get(0).topActivity.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    public static String getHardInfo(Context context, boolean refuse) {

        // Without privacy consent this returns "" unless refuse is true, which skips the consent
        // check.
        if (!isPrivacyConfirmed() && !refuse) {
            PbLog.d("==> refuse get android id");
            return "";
        }
        String deviceid = "";
        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The telephony device id is read only when READ_PHONE_STATE is granted; otherwise
            // deviceid stays "" and the fallback below is used.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                deviceid = tm.getDeviceId();
            }
            if (TextUtils.isEmpty(deviceid)) {
                // Fallback identifier: ANDROID_ID with Build.SERIAL appended when the serial is
                // non-empty.
                String serialId = android.os.Build.SERIAL;
                String binder = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceid = binder;
                if (serialId != null && !serialId.isEmpty()) {
                    deviceid += serialId;
                }
            }
        } catch (Exception e) {
            // Any failure during lookup gives "" rather than a partial identifier.
            deviceid = "";
            e.printStackTrace();
            return deviceid;
        }
        // Reached when ANDROID_ID is null and no serial was appended; callers then get a fixed
        // default string instead of null.
        if (deviceid == null) {
            deviceid = "pobodefault";
        }
        return deviceid;
    }

    /**
     * Builds one comma-separated line of "Label: value" pairs from Build constants, in the order
     * written here, e.g. "Product: x, CPU_ABI: y, ...".
     */
    public static String getPhoneInfo() {
        String phoneInfo = "";

        phoneInfo += "Product: " + Build.PRODUCT;
        phoneInfo += ", CPU_ABI: " + Build.CPU_ABI;
        phoneInfo += ", TAGS: " + Build.TAGS;
        phoneInfo += ", VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
        phoneInfo += ", MODEL: " + Build.MODEL;
        phoneInfo += ", SDK: " + Build.VERSION.SDK;
        phoneInfo += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
        phoneInfo += ", DEVICE: " + Build.DEVICE;
        phoneInfo += ", DISPLAY: " + Build.DISPLAY;
        phoneInfo += ", BRAND: " + Build.BRAND;
        phoneInfo += ", BOARD: " + Build.BOARD;
        phoneInfo += ", FINGERPRINT: " + Build.FINGERPRINT;
        phoneInfo += ", ID: " + Build.ID;
        phoneInfo += ", MANUFACTURER: " + Build.MANUFACTURER;
        phoneInfo += ", USER: " + Build.USER;

        return phoneInfo;
    }

    /* 判断app是否启动 */
    public static boolean isAppLaunched(Context context) {
        // True if any running task, of up to 1000 asked for, has one of this package's declared
        // activities as its base activity.
        HashSet<String> activityNames = getActivityClassNames(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1000);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            if (activityNames.contains(taskInfo.baseActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /* 获取程序清单文件中所有的activity */
    private static HashSet<String> getActivityClassNames(Context context) {
        // Returns an empty set when package info can't be read or declares no activities, so
        // isAppLaunched then returns false.
        HashSet<String> activityNames = new HashSet<String>();
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null && info.activities != null) {
            for (ActivityInfo activity : info.activities) {
                activityNames.add(activity.name);
            }
        }
        return activityNames;
    }


    public static void setupWindowSize(Context context, Window window, float widthRatio, float heightRatio) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            Point size = new Point();
            display.getSize(size);
            // A negative ratio keeps the current size on that axis. Example: a 1080-pixel-wide
            // display with widthRatio 0.8 gives width 864, and the int cast truncates any
            // fraction. A null window changes nothing.
            params.width = widthRatio < 0 ? params.width : (int) (size.x * widthRatio);
            params.height = heightRatio < 0 ? params.height : (int) (size.y * heightRatio);
            window.setAttributes(params);
        }
    }

    /**
     * 屏幕录制功能针对一些验证类敏感交易界面
     */
    public static void screenSecureForActivity(@NonNull PbBaseActivity activity, boolean preventScreenCapture) {
        // Turning protection off only clears the flag now; no listener is attached in this branch.
        if (!preventScreenCapture) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            // The view-less fragment, added under the tag "empty", relays this activity's resume,
            // pause and stop to the listener below, so the flag follows the activity's visibility.
            PbLifecycleFragment fragment = new PbLifecycleFragment();
            activity.getFragmentManager().beginTransaction().add(fragment, "empty").commit();
            // A one-element array lets the anonymous classes and the UI-thread lambda replace and
            // clear the same Timer reference.
            final Timer[] timer = {null};
            fragment.setActivityLifeChangedListener(new PbInterfaceActivityLifeChanged() {

                @Override
                public void onActivityResume(Activity activity) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }

                @Override
                public void onActivityPause(Activity activity) {
                    // API 22 and below only: after a pause, wait 1 s and then check every 2 s
                    // whether this app is still on top. The first check that finds it covered
                    // shows the warning on the UI thread and cancels the timer.
                    if (Build.VERSION.SDK_INT <= 22) {
                        if (timer[0] == null) {
                            timer[0] = new Timer();
                        }
                        timer[0].schedule(new TimerTask() {

                            @Override
                            public void run() {
                                if (!checkIfAppIsTop(activity)) {
                                    activity.runOnUiThread(() -> {
                                        showOverlayWarning(activity);
                                        cancelTimer(timer);
                                    });
                                }
                            }
                        }, 1000, 2000);
                    }
                }

                @Override
                public void onActivityStop(Activity activity) {
                    // On stop, the flag is dropped and polling ends because the screen is no
                    // longer visible.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    cancelTimer(timer);
                }
            });

        }
    }

    public static boolean checkIfAppIsTop(Activity activity) {
        // An app that is not in the foreground counts as "top", so no warning is raised while the
        // user is simply away.
        if (!isForeground(activity)) {
            return true;
        }
        if (activity != null) {
            // Covered or not is decided by comparing the activity's current top task id with the
            // id stored in PbGlobalData.mTopTaskId; a null activity in the foreground gives false.
            if (PbGlobalData.getInstance().getTopTaskId(activity) == PbGlobalData.getInstance().mTopTaskId)
                return true;
        }
        return false;
    }

    private static void showOverlayAlert(final Activity activity) {
        // The warning text starts with the app name from resources and is shown twice: as a long
        // toast and as a dialog that can't be cancelled by back or by touching outside. The
        // confirm button's handler is empty.
        String message = activity.getResources().getString(R.string.IDS_APP_NAME)
                + ":检测到软件界面被其他程序覆盖!请检查环境安全,谨慎操作!如有疑问,请及时与您的客户经理联系。";
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

        new PbAlertDialog(activity).builder().setTitle("提示").setMsg(message)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", view -> {
                }).show();
    }

    /**
     * Fragment variant: FLAG_SECURE follows the resume state that the fragment reports, and the
     * pause callback uses the same polling rule as screenSecureForActivity.
     */
    public static void screenSecureForFragment(@NonNull PbBaseFragment f) {
        final Timer[] timer = {null};
        f.setLifeChangedListenner(new PbInterfaceFragmentLifeChanged() {
            @Override
            public void onFragmentResumeChanged(boolean isResumed) {
                FragmentActivity activity = f.getActivity();
                // A fragment no longer attached to an activity has no window to flag.
                if (activity == null) {
                    return;
                }
                if (isResumed) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {

                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    cancelTimer(timer);
                }
            }

            @Override
            public void onActivityPause(Activity activity) {
                if (Build.VERSION.SDK_INT <= 22) {
                    if (timer[0] == null) {
                        timer[0] = new Timer();
                    }
                    timer[0].schedule(new TimerTask() {

                        @Override
                        public void run() {
                            if (!checkIfAppIsTop(activity)) {
                                activity.runOnUiThread(() -> {
                                    showOverlayWarning(activity);
                                    cancelTimer(timer);
                                });
                            }
                        }
                    }, 1000, 2000);
                }
            }
        });
    }

    /**
     * Clearing the slot makes the next pause create a fresh Timer, since a cancelled
     * java.util.Timer rejects new tasks with IllegalStateException.
     */
    private static void cancelTimer(Timer[] timer) {
        if (timer[0] != null) {
            timer[0].cancel();
            timer[0] = null;
        }
    }

    public static boolean isPrivacyConfirmed() {
        // Consent counts as given only when the stored PrivacyPolicyVersion parses to a number
        // above zero; an absent setting defaults to "0" and gives false.
        String privateVersion = PbPreferenceEngine.getInstance().getString(
                "MySettingConfig", "PrivacyPolicyVersion",
                "0");
        double privateVersionCode = PbSTD.StringToDouble(privateVersion);
        if (privateVersionCode > 0) {
            return true;
        }
        return false;
    }
}
