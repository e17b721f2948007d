/*
 * Narrows the futures quick search to futures options by changing only the filter. Search,
 * listing, selection and result handling are all inherited.
 */
package com.galrero.pbmobile.hq;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.tools.PbDataTools;

/**
 * Quick search of futures options (same behaviour as the futures search).
 */
public class PbQHQQSelectAllFragment extends PbQHSelectAllFragment {

    @Override
    protected boolean accept(PbNameTableItem item) {
        // refresh reaches this override through this::accept, so every search uses it.
        return PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag);
    }
}
