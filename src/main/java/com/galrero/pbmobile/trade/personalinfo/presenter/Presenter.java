/*
 * Declares the single callback a view invokes when the entered details are confirmed.
 */
package com.galrero.pbmobile.trade.personalinfo.presenter;

/** Actions of the personal-info page. */
public interface Presenter {
    void onPersonalInfoConfirmedClicked();
}
