/*
 * A list row holder whose cells the base class lays out from the orders config.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;

import net.minidev.json.JSONArray;

/** One order row, cells from the "entrust" config, with its cancel button. */
public class OptionEntrustListItem<C extends Context> extends BaseListItemViewHolder<C> {
    public OptionEntrustListItem(C context) {
        super(context);
    }

    @Override
    protected JSONArray getConfigArray() {
        // Same source as OptionEntrustViewHolder.getConfig, so the title row and each order row
        // stay on one column config.
        return OptionListConfigs.getInstance().getEntrustJson();
    }
}
