/*
 * Supplies the dealings column config to the base extra-info adapter, which receives the grid and
 * one row's JSON from the constructor. It reads the same config as OptionDealingsAdapter, so a row
 * and its expanded grid draw on one column list.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters;

import android.content.Context;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionListConfigs;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionDealingExtraInfoAdapter extends BaseExtraInfosAdapter {
    public OptionDealingExtraInfoAdapter(Context context, GridView extraInfoGridView, JSONObject fromLeft) {
        super(context, extraInfoGridView, fromLeft);
    }

    @Override protected JSONArray getConfigJson() {
        return OptionListConfigs.getInstance().getDealingsJson();
    }
}
