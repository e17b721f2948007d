/*
 * One getter for the Fragment currently taking replies, read afresh each time because the shown
 * tab can change.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces;

import android.support.v4.app.Fragment;

/**
 * Holder of the page that currently takes the replies (the trade view pager's shown tab).
 */
public interface PbReferenceHandlerInterfaceOwner {
    Fragment getCurrentHandler();
}
