/*
 * Adds only a public clear method that takes a flag; everything else is the shared detail
 * fragment.
 */
package com.galrero.pbmobile.stockdetail.qihuo;

import com.galrero.pbmobile.stockdetail.stock.PbGeGuDetailFragment;

/**
 * Detail screen of a futures contract (and of any market without its own screen): the stock
 * detail screen's title, charts (with open interest where the market has it), five-level book
 * and deal list, reading the shared "Other" quote cache the host files these contracts in.
 */
public class PbQiHuoDetailFragment extends PbGeGuDetailFragment {

    /**
     * Clears the title, charts and book before the next contract's data arrives.
     */
    public void clearAllDetailScreen(boolean clearParam) {
        // clearParam is passed through unchanged; its meaning lies in the inherited method.
        clearDetailScreen(clearParam);
    }
}
