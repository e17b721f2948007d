/*
 * Adds one public clear method to the shared detail fragment; everything else is inherited.
 */
package com.galrero.pbmobile.stockdetail;

import com.galrero.pbmobile.stockdetail.stock.PbGeGuDetailFragment;

/**
 * Detail screen of a futures option: the stock detail screen's title, charts, five-level book and
 * deal list for the contract.
 */
public class PbQHQiQuanDetailFragment extends PbGeGuDetailFragment {

    /**
     * Clears the title, charts and book before the next contract's data arrives.
     */
    public void clearAllDetailScreen(boolean clearParam) {
        // clearParam is passed through unchanged; its meaning lies in the inherited
        // clearDetailScreen.
        clearDetailScreen(clearParam);
    }
}
