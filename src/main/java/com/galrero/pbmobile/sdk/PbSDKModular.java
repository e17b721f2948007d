/*
 * Process-wide singleton that records whether the app was opened as an embedded module.
 * saveModularIntent takes this from the launch intent, and the exit hint and a page header's close
 * button are chosen from it.
 */
package com.galrero.pbmobile.sdk;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

public class PbSDKModular {

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PbSDKModular instance;

    /**
     * Holds the text "true" or "false" that isModular returns, and starts as "false".
     */
    private String modularFlag = String.valueOf(false);

    private PbSDKModular() {

    }

    public static PbSDKModular getInstance() {
        PbSDKModular localInstance = instance;
        if (null == localInstance) {
            synchronized (PbSDKModular.class) {
                localInstance = instance;
                if (null == localInstance) {
                    instance = localInstance = new PbSDKModular();
                }
            }
        }
        return localInstance;
    }

    public void saveModularIntent(Intent intent) {
        // A missing extra gives false, because equalsIgnoreCase on null returns false.
        this.modularFlag = String.valueOf(PbSDKConst.VALUE_TRUE.equalsIgnoreCase(intent.getStringExtra(
                PbSDKConst.KEY_MODULAR)));
    }

    public String isModular() {
        return modularFlag;
    }

    public boolean isModularBoolean() {
        return PbSDKConst.VALUE_TRUE.equalsIgnoreCase(modularFlag);
    }

    public String getHint() {
        return isModularBoolean() ? "再按一次退出功能" : "再按一次退出程序";
    }

    public void setupHeader(final Fragment fragment, View parent) {
        if (fragment == null || parent == null) {
            return;
        }

        View closeView = parent.findViewById(com.galrero.pbmobile.R.id.pb_modular_close);
        if (closeView == null) {
            return;
        }

        // Outside modular mode the close button is hidden; in modular mode, clicking it sends a
        // back press to the fragment's activity.
        if (!isModularBoolean()) {
            closeView.setVisibility(View.GONE);
            return;
        }

        closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener((v) -> {
            fragment.getActivity().onBackPressed();
        });
    }

}
