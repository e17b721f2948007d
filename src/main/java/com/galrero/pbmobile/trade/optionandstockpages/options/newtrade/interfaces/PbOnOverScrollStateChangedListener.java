/*
 * Four callbacks, one per frame state: settled expanded or collapsed, or moving toward either.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces;

/**
 * States of the order page's over-scroll frame, told to the tab page shown under it.
 */
public interface PbOnOverScrollStateChangedListener {
    void onExpanded();

    void onCollapsed();

    void onExpanding();

    void onCollapsing();
}
