/*
 * On a broadcast, clears the stored quote account and password, then shows a notice on the top
 * activity that can't be dismissed, whose confirm button finishes every activity and ends the
 * process. Nothing happens while no activity is current, so the credentials then stay stored.
 */
package com.galrero.pbmobile.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;

public class PbLimitBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Activity currentAct = PbActivityStack.getInstance().currentActivity();
        if (currentAct == null) {
            return;
        }

        //清除行情账号和密码
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "hqaddressaccount", "");
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "hqaddresspassword", "");

        PbAlertDialog builder = new PbAlertDialog(currentAct)
                .builder()
                .setTitle("提示")
                .setMsg("您的行情账号在另一地点登录，您被迫下线。如有疑问，请联系客户经理。")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setShowBackDialog(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitApp();
                    }
                });
        builder.show();
    }

    private void exitApp() {
        // Activities are finished first, before System.exit(0) ends the process.
        PbActivityStack.getInstance().finishAllActivity();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
