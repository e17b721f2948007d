/*
 * A list row holder whose cells the base class lays out from the fills config.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;

import net.minidev.json.JSONArray;

/** One fill row, cells from the "dealings" config. */
public class OptionDealingsListItem<C extends Context> extends BaseListItemViewHolder<C> {
    public OptionDealingsListItem(C context) {
        super(context);
    }

    @Override
    protected JSONArray getConfigArray() {
        // Same source as OptionDealingsViewholder.getConfig, so the title row and each fill row
        // read one column config.
        return OptionListConfigs.getInstance().getDealingsJson();
    }
}
