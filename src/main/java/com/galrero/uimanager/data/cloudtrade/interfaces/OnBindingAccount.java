/*
 * Callback for the three ends of an account binding: success, user cancellation, or an error with
 * a message.
 */
package com.galrero.uimanager.data.cloudtrade.interfaces;

/**
 * Outcome of a cloud-trade account binding started by PbBindAccountManager.
 */
public interface OnBindingAccount {
    void onBindingComplete();

    void onBindingCancel();

    /** result: the message; isContinue: the user may try again. */
    void onBindingError(String result, boolean isContinue);
}
