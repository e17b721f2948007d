/*
 * The positions tab holder. Besides the config-driven title row and list from the base class, it
 * binds a header grid whose adapter is set through its own setAdapter overload.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BasePositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;

import net.minidev.json.JSONArray;

/** The positions tab: money header grid above the list laid out by the "position" config. */
public class OptionPositionViewHolder extends BaseOptionStockViewHolder<Context> {
    private GridView headerGridView;

    public OptionPositionViewHolder(Context context) {
        super(context);
    }

    @Override
    protected void assignViews(View view) {
        // The grid is looked up from the same inflated view before the base binding runs.
        headerGridView = (GridView) view.findViewById(R.id.gv_position_header);
        super.assignViews(view);
    }

    public GridView getHeaderGridView() {
        return headerGridView;
    }

    /** The money header adapter goes on the header grid; list adapters on the list. */
    public void setAdapter(BasePositionHeaderAdapter adapter) {
        // Only the grid receives this adapter. Before assignViews the grid is null.
        headerGridView.setAdapter(adapter);
    }

    @Override
    protected JSONArray getConfig() {
        // The same position config that OptionPositionListItem rows read.
        return OptionListConfigs.getInstance().getPositionJson();
    }
}
