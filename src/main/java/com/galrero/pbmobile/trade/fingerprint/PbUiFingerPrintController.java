/*
 * Keeps two boolean flags per trade account in one preference file: whether fingerprint login is
 * bound, and whether the binding offer was already shown. Every method builds the account key from
 * whichever user PbJYDataManager reports as current. So calls act on that account, and with no one
 * logged in they do nothing or report false. The password page sets the bound flag.
 * noticeFingerPrintBinding checks both flags and device support before it shows a one-time dialog
 * whose confirm button opens the binding page.
 */
package com.galrero.pbmobile.trade.fingerprint;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import android.app.Activity;
import android.content.Intent;

/**
 * Whether the logged-in trade account logs in by fingerprint; kept per account in the
 * preferences. An account that is not bound is offered the binding once, on a device that can
 * read fingerprints.
 */
public class PbUiFingerPrintController {
    /**
     * Flag keys are a prefix plus the account key, e.g. login type 1 and account 123456 give
     * bound_1_123456 and noticed_1_123456.
     */
    private static final String PREF_FILE = "fingerprintConfig";
    private static final String KEY_BOUND = "bound_";
    private static final String KEY_NOTICED = "noticed_";

    private static PbUiFingerPrintController sInstance;

    /**
     * Lazily created; synchronized so two threads cannot each create an instance.
     */
    public static synchronized PbUiFingerPrintController getInstance() {
        if (sInstance == null) {
            sInstance = new PbUiFingerPrintController();
        }
        return sInstance;
    }

    private String currentAccountKey() {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        // The login type is part of the key, so the same account number under two login types
        // keeps separate flags.
        return user.getLoginType() + "_" + user.getAccount();
    }

    public boolean hasAlreadyBindFingerPrint() {
        String key = currentAccountKey();
        // False with no user, or when the flag was never written.
        return key != null && PbPreferenceEngine.getInstance().getBoolean(PREF_FILE, KEY_BOUND + key, false);
    }

    public void bindCurrentAccountFingerPrint() {
        String key = currentAccountKey();
        if (key != null) {
            PbPreferenceEngine.getInstance().saveBoolean(PREF_FILE, KEY_BOUND + key, true);
        }
    }

    /**
     * Stores false rather than removing the key; reads treat a missing key and false alike.
     */
    public void unBindCurrentAccountFingerPrint() {
        String key = currentAccountKey();
        if (key != null) {
            PbPreferenceEngine.getInstance().saveBoolean(PREF_FILE, KEY_BOUND + key, false);
        }
    }

    /** Offers fingerprint login (page 802315) once per account that is not bound yet. */
    public void noticeFingerPrintBinding() {
        String key = currentAccountKey();
        if (key == null || hasAlreadyBindFingerPrint()
                || PbPreferenceEngine.getInstance().getBoolean(PREF_FILE, KEY_NOTICED + key, false)) {
            return;
        }
        // Any result other than full support returns before the noticed flag is written, so the
        // offer can come on a later call.
        if (PbFingerPrintManager.getInstance().canFingerprintAuthentication() != PbFingerPrintManager.FINGERPRINT_SUPPORT) {
            return;
        }
        Activity activity = PbActivityStack.getInstance().currentActivity();
        // With no foreground activity it also returns unmarked, so the offer is tried again next
        // time.
        if (activity == null) {
            return;
        }
        // Marked before the dialog shows, so the offer counts as given whether the user opens it
        // or cancels, and this account never sees it again.
        PbPreferenceEngine.getInstance().saveBoolean(PREF_FILE, KEY_NOTICED + key, true);
        new PbAlertDialog(activity).builder()
                .setMsg("是否开启指纹登录？")
                .setCancelable(false)
                .setPositiveButton("开启", v -> {
                    // The activity that showed the dialog launches the page, with an empty intent.
                    PbUICommand command = new PbUICommand(802315, activity, new Intent(), false);
                    PbUIManager.getInstance().execUICommand(command);
                })
                .setNegativeButton("取消", v -> {
                })
                .show();
    }
}
