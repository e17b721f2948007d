/*
 * Supplies the entrust column config to the base extra-info adapter, which receives the grid and
 * one row's JSON from the constructor. It reads the same config as OptionEntrustAdapter, so a row
 * and its expanded grid draw on one column list.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters;

import android.content.Context;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionListConfigs;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionEntrustExtraInfoAdapter extends BaseExtraInfosAdapter {
    public OptionEntrustExtraInfoAdapter(Context context, GridView extraInfoGridView, JSONObject fromLeft) {
        super(context, extraInfoGridView, fromLeft);
    }

    @Override protected JSONArray getConfigJson() {
        return OptionListConfigs.getInstance().getEntrustJson();
    }
}
