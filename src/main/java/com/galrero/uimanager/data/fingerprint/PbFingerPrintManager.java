/*
 * Runs one fingerprint check behind a modal dialog and reports the outcome to a caller-supplied
 * Handler. A caller first registers a Handler and Activity through setUIHandler, then calls
 * startFingerprintAuthentication. That checks readiness via canFingerprintAuthentication and, when
 * ready, shows the dialog and starts listening on the UI thread. The callback closes the dialog,
 * cancels the signal and posts an authReply code to the Handler; a failed match only shakes the
 * hint and leaves the dialog open. The singleton keeps the dialog, signal and Activity reference
 * between calls.
 */
package com.galrero.uimanager.data.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

import java.lang.ref.WeakReference;

/**
 * PBFingerPrintManager
 * 指纹识别管理类，
 */

public class PbFingerPrintManager {

    /**
     * Sent as functionNO in every result bundle so the Handler can tell this reply apart.
     */
    public static final int FINGERPRINT_FUNCTION_NO = 104001; //指纹识别
    public static final int FINGERPRINT_MSG_NONE = 0;
    public static final int FINGERPRINT_ERROR_OTHER = -999; //指纹识别，其他错误
    public static final int FINGERPRINT_AUTH_FAIL = -5;
    public static final int FINGERPRINT_AUTH_USER_CANCLE = -7; //用户取消
    public static final int FINGERPRINT_AUTH_SYSTEM_CANCLE = -8; ///指纹识别取消
    public static final int FINGERPRINT_AUTH_MANUAL_INPUT = -6; //手动输入密码
    public static final int FINGERPRINT_ERROR_LOCKED = -4; //指纹识别锁定
    public static final int FINGERPRINT_ERROR_NO_ENROLL = -3; //没有录入指纹
    public static final int FINGERPRINT_NO_SUPPORT = -2; //不支持指纹识别权限
    public static final int FINGERPRINT_ERROR_DEVICE_PASSWORD_CLOSE = -1;///设备没开启屏幕锁定密码
    public static final int FINGERPRINT_SUPPORT = 1;  //支持指纹识别权限
    /**
     * These two are matched against errMsgId in onAuthenticationError, never returned: 7 maps to
     * FINGERPRINT_ERROR_LOCKED and 5 sends no result.
     */
    public static final int AUTH_ERROR_CANCLE = 5;  //取消指纹识别
    public static final int AUTH_ERROR_FIVE_TIMES = 7;  //指纹识别失败次数过多，已锁定
    public static final int FINGERPRINT_AUTH_SUCCESS = 2;
    public Handler mUIHandler;
    /**
     * Read once from PbGlobalData when the singleton is built; used for the fingerprint and
     * keyguard services.
     */
    public Context appContext = PbGlobalData.getInstance().getContext();
    /**
     * Held weakly so the singleton does not keep the Activity alive; showToast and
     * showFingerprintDialog skip their work once it is collected.
     */
    public WeakReference<Activity> mActivity;
    private AlertDialog alertDialog;
    private FingerprintManagerCompat fingerprintManager;
    CancellationSignal cancellationSignal;
    private static PbFingerPrintManager instance = null;
    private View dialogView;

    private static final String TAG = "PbFingerPrintManager";
    private TextView contentText;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls still share one
     * object.
     */
    public static synchronized PbFingerPrintManager getInstance() {
        if (instance == null) {
            instance = new PbFingerPrintManager();
        }
        return instance;
    }


    private PbFingerPrintManager() {

    }

    public void setUIHandler(Handler handler, Activity activity) {
        mUIHandler = handler;
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Checks run in order hardware, screen lock (API 23+ only), enrolled prints; e.g. a sensor
     * with prints but no lock screen on API 23 returns -1, never reaching the enrollment check.
     */
    public int canFingerprintAuthentication() {
        if (fingerprintManager == null) {
            fingerprintManager = FingerprintManagerCompat.from(appContext);
        }
        if (!fingerprintManager.isHardwareDetected()) return FINGERPRINT_NO_SUPPORT; //没有指纹

        KeyguardManager keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !keyguardManager.isDeviceSecure()) //没有屏幕锁屏密码
            return FINGERPRINT_ERROR_DEVICE_PASSWORD_CLOSE;

        if (!fingerprintManager.hasEnrolledFingerprints()) return FINGERPRINT_ERROR_NO_ENROLL;//需要录入指纹信息
        return FINGERPRINT_SUPPORT;
    }


    //指纹登录识别
    public int startFingerprintAuthentication(String title, String content, Activity activity) {
        // Returns FINGERPRINT_ERROR_OTHER until setUIHandler has run; a collected Activity is
        // replaced by the one passed in.
        if(mActivity == null) return FINGERPRINT_ERROR_OTHER;
        if (mActivity.get() == null) {
            mActivity = new WeakReference<>(activity);
        }

        int status = canFingerprintAuthentication();
        if (FINGERPRINT_SUPPORT != status) {
            return status;
        }

        // Dialog and listener start together on the UI thread; the FINGERPRINT_SUPPORT returned
        // below means only that the check began, and the outcome arrives later through the
        // Handler.
        mActivity.get().runOnUiThread(() -> {
            showFingerprintDialog(title, content);
            startAuthListening();
        });
        return FINGERPRINT_SUPPORT;
    }

    private void startAuthListening() {
        if (fingerprintManager == null) return;
        // A new signal per session lets cancelSignal stop just this listen; the call passes no
        // crypto object, flags 0 and no callback Handler.
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // Every error first stops listening and closes the dialog, so the user is never
                // left with an open dialog and no sensor.
                cancelSignal();
                dismissDialog();

                if (AUTH_ERROR_FIVE_TIMES == errMsgId) {
                    showToast(errString.toString());
                    sendAuthResult(FINGERPRINT_ERROR_LOCKED);
                } else if (AUTH_ERROR_CANCLE != errMsgId) {
                    showToast(errString.toString());
                    sendAuthResult(FINGERPRINT_ERROR_OTHER); //其他错误
                }
            }

            @Override
            public void onAuthenticationFailed() {
                showToast("指纹不匹配");
                updateHintText("指纹不匹配", true);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                if (!TextUtils.isEmpty(helpString)) {
                    showToast(helpString.toString());
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                showToast("指纹识别成功");
                cancelSignal();
                dismissDialog();
                sendAuthResult(FINGERPRINT_AUTH_SUCCESS);
            }
        }, null);
    }

    private void showFingerprintDialog(String title, String message) {
        // Clearing these first means every call inflates a fresh view and builds a new dialog, so
        // the null checks below always pass.
        dialogView = null;
        contentText = null;
        alertDialog = null;

        Activity activity = mActivity.get();
        if(activity == null) return;

        if (dialogView == null) {
            dialogView = LayoutInflater.from(activity).inflate(R.layout.pb_fingerprint_dialog, null);
            contentText = dialogView.findViewById(R.id.tx_finger_content);
            // The title view is shown and filled only for a non-empty title.
            if (!TextUtils.isEmpty(title)) {
                dialogView.findViewById(R.id.tx_finger_title).setVisibility(View.VISIBLE);
                ((TextView) dialogView.findViewById(R.id.tx_finger_title)).setText(title);
            }
        }

        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            builder.setCancelable(false);
            // The cancel button stops listening and reports FINGERPRINT_AUTH_USER_CANCLE to the
            // Handler.
            dialogView.findViewById(R.id.pb_btn_cancle).setOnClickListener(v -> {
                showToast("用户取消");
                cancelSignal();
                sendAuthResult(FINGERPRINT_AUTH_USER_CANCLE);
            });
            alertDialog = builder.create();
            alertDialog.setOnShowListener(alertDialog -> {
                AlertDialog realDialog = (AlertDialog) alertDialog;
                realDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);

            });
        }

        updateHintText(message, false);
        alertDialog.show();
    }

    private void dismissDialog() {
        // The reference is dropped only when the dialog was showing; a hidden one is kept.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    private void cancelSignal() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Nulling after cancel makes later calls no-ops, since both error and success paths
            // call this.
            cancellationSignal = null;
        }
    }

    private void sendAuthResult(int authReply) {
        if (mUIHandler != null) {
            // Message what is 1000; the bundle carries functionNO, errorCode and authReply, and
            // nothing is sent when no Handler was registered.
            Message message = mUIHandler.obtainMessage();
            message.what = 1000;
            Bundle bundle = new Bundle();
            bundle.putInt("functionNO", FINGERPRINT_FUNCTION_NO);
            bundle.putLong("errorCode", 0L); //无意义
            bundle.putInt("authReply", authReply);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    private void showToast(String string) {
        if (mActivity.get() != null) {
            Toast.makeText(mActivity.get(), string, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateHintText(String textString, boolean shake) {
        if (contentText != null) {
            StringBuilder stringBuilder = new StringBuilder();
            // An empty or null hint falls back to the default in-progress text.
            if (TextUtils.isEmpty(textString)) {
                stringBuilder.append("指纹识别进行中");
            } else {
                stringBuilder.append(textString);
            }
            contentText.setText(stringBuilder.toString());
        }

        if (!shake) return;
        if (alertDialog != null && alertDialog.isShowing()) {  //对话框显示， 并且有显示内容
            if (contentText != null) {
                // Slides the hint from -80 to 80 px in 150 ms, repeated twice more, about 450 ms
                // in all, and only while the dialog is showing.
                TranslateAnimation translateAnimation = new TranslateAnimation(-80, 80, 0, 0);
                translateAnimation.setDuration(150);
                translateAnimation.setRepeatCount(2);
                contentText.setAnimation(translateAnimation);
                translateAnimation.start();
            }
        }
    }
}
