/*
 * Feeds the position list's header grid from the same position config as OptionPositionAdapter,
 * building one OptionPositionHeaderItem per cell. While glodContentShow is false, each cell shows
 * "******" instead of what the base class returns.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters;

import android.content.Context;
import android.widget.GridView;

import com.galrero.pbmobile.trade.optionandstockpages.BasePositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionPositionHeaderItem;

import net.minidev.json.JSONArray;

public class OptionPostionHeaderAdapter extends BasePositionHeaderAdapter<OptionPositionHeaderItem> {
    /**
     * Starts true, unlike OptionPositionAdapter's flag, so header values show until
     * setGlodContentShow(false) is called.
     */
    private boolean glodContentShow = true;
    public OptionPostionHeaderAdapter(Context context, GridView gridView) {
        super(context, gridView);
    }

    @Override protected JSONArray getJSONConfig() {
        return OptionListConfigs.getInstance().getPositionJson();
    }

    @Override protected CharSequence getContentFromField(String idField){
        if (glodContentShow) {
            return super.getContentFromField(idField);
        }
            return "******";
    }
    public void setGlodContentShow(boolean show){
        // The rebind below makes a change to the mask show on the header at once.
        glodContentShow = show;
        notifyDataSetChanged();
    }
    @Override protected OptionPositionHeaderItem getItemViewHolder(Context context) {
        return new OptionPositionHeaderItem(context);
    }
}
