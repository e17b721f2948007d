/*
 * A tab holder whose title row and list the base class builds from the fills config returned here.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;

import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;

import net.minidev.json.JSONArray;

/** The fills tab: title row and list laid out by the "dealings" config. */
public class OptionDealingsViewholder extends BaseOptionStockViewHolder<Context> {
    public OptionDealingsViewholder(Context context) {
        super(context);
    }

    @Override
    protected JSONArray getConfig() {
        // Shared with OptionDealingsListItem, so the title and the rows read one column config.
        return OptionListConfigs.getInstance().getDealingsJson();
    }
}
