/*
 * Checks at app start whether the Xposed helper class can be loaded. If so, it writes a log line,
 * shows a non-cancellable dialog offering continue (the caller's listener) or exit, and also shows
 * a toast with the warning. Otherwise it calls the caller's listener at once with a null view, so
 * the caller's next step runs on both paths.
 */
package com.galrero.pbmobile.startup;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

public class PbAppProtector {

    private final String warningMessage;

    public PbAppProtector() {
        warningMessage = "检测到您的手机安装了Xposed框架," +
                "可能会篡改应用数据,进而影响您的财产安全!" +
                "请确认安全后再继续使用," +
                "如有疑问,请及时与您的客户经理联系。";
    }

    /**
     * The listener must accept a null view, since it is invoked with null when no Xposed class is
     * found.
     */
    public void onAppStarted(final Activity activity, View.OnClickListener clickListener) {
        if (isXposedInstalled()) {
            try {
                PbLog.saveLogToFiles("app检测到安装了Xposed框架");
            } catch (IOException e) {
                e.printStackTrace();
            }

            new PbAlertDialog(activity)
                    .builder()
                    .setTitle("提示")
                    .setMsg(warningMessage)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("继续", clickListener)
                    .setNegativeButton("退出", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PbActivityStack.getInstance().AppExit(false);
                        }
                    })
                    .show();

            Toast.makeText(activity, warningMessage, Toast.LENGTH_LONG).show();
        } else {
            clickListener.onClick(null);
        }
    }

    /**
     * loadClass throws instead of returning null when the class is absent; any Throwable during
     * loading is treated as not installed.
     */
    private boolean isXposedInstalled() {
        final String xposedClassName = "de.robv.android.xposed.XposedHelpers";
        try {
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            Class<?> xposedClass = classLoader.loadClass(xposedClassName);

            return xposedClass != null;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Reads a named HashMap field by reflection and prints its keys, skipping empty keys and those
     * whose lower-cased form starts with the listed prefixes; any failure, such as a missing field
     * or a wrong type, prints the stack trace.
     */
    private void printMapKeys(Object obj, String mapFiledName) {
        try {
            Field field = obj.getClass().getDeclaredField(mapFiledName);
            field.setAccessible(true);
            HashMap map = (HashMap<String, String>) field.get(obj);
            Set<String> set = map.keySet();
            if (set == null || set.isEmpty()) {
                return;
            }
            for (String key : set) {
                if (key != null && key.length() > 0
                        && !key.toLowerCase().startsWith("android.support")
                        && !key.toLowerCase().startsWith("javax.")
                        && !key.toLowerCase().startsWith("android.webkit")
                        && !key.toLowerCase().startsWith("java.util")
                        && !key.toLowerCase().startsWith("android.widget")
                        && !key.toLowerCase().startsWith("sun.")) {
                    System.out.println(key);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
