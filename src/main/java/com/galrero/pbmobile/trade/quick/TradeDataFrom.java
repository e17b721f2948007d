package com.galrero.pbmobile.trade.quick;

/**
 * Marks a page that quick trade orders come from (handed to the quick trade pop-up).
 */
public interface TradeDataFrom {
}
