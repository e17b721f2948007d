/*
 * Inherits everything from the shared detail fragment and adds only a clear method that takes no
 * argument.
 */
package com.galrero.pbmobile.stockdetail.guijinshu;

import com.galrero.pbmobile.stockdetail.stock.PbGeGuDetailFragment;

/**
 * Detail screen of a precious-metal contract (spot, Shanghai gold spot and T+D): the stock detail
 * screen's title, charts, five-level book and deal list, reading the shared "Other" quote cache.
 */
public class PbGuiJinShuDetailFragment extends PbGeGuDetailFragment {

    /**
     * Clears the title, charts and book before the next contract's data arrives.
     */
    public void clearDetailScreen() {
        // Always passes false; what that flag does is decided by the inherited clearDetailScreen.
        clearDetailScreen(false);
    }
}
