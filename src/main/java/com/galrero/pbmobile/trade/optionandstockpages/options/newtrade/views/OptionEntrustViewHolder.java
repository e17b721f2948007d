/*
 * A tab holder, generic over its Context type, whose title row and list the base class builds from
 * the orders config.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;

import net.minidev.json.JSONArray;

/** The orders tab: title row and list laid out by the "entrust" config. */
public class OptionEntrustViewHolder<A extends Context> extends BaseOptionStockViewHolder<A> {
    public OptionEntrustViewHolder(A context) {
        super(context);
    }

    @Override
    protected JSONArray getConfig() {
        // Shared with OptionEntrustListItem, so the title and the rows read one column config.
        return OptionListConfigs.getInstance().getEntrustJson();
    }
}
