/*
 * Inherits all behaviour from the shared detail fragment and only adds a clear method that takes
 * no argument.
 */
package com.galrero.pbmobile.stockdetail;

import com.galrero.pbmobile.stockdetail.stock.PbGeGuDetailFragment;

/**
 * Detail screen of a spot contract (cash futures, cash stock): the stock detail screen's title,
 * charts, five-level book and deal list, reading the shared "Other" quote cache.
 */
public class PbXianHuoDetailFragment extends PbGeGuDetailFragment {

    /**
     * Clears the title, charts and book before the next contract's data arrives.
     */
    public void clearDetailScreen() {
        // Always passes false, so callers of this method cannot ask for the other variant of the
        // inherited clear.
        clearDetailScreen(false);
    }
}
