/*
 * A one-method callback from fragment to host: the fragment calls it and the hosting activity
 * implements it.
 */
package com.galrero.pbmobile.stockdetail.common.inter;

import com.galrero.uimanager.data.PbStockRecord;

/**
 * Implemented by the activity hosting a detail fragment: the fragment hands over the record it
 * holds after each quote update (null when it has none) so the host can refresh its header.
 */
public interface PbOnStockDetailFragmentListener {
    /**
     * stockRecord may be null, so implementations check it before reading any of its fields.
     */
    void updateStockData(PbStockRecord stockRecord);
}
