/*
 * Shows a list of order records from the items array as themed rows with time, contract name,
 * count and status, and lets one row at a time be expanded. The base adapter reads the data
 * through getDatasInChildren and builds each row with getViewInChildren. setItemSelected changes
 * selectedPosition and rebinds every row. Only the selected row can show the cancel button, and
 * only when PbDataTools.isCDStatusEnabled accepts its "156" status.
 */
package com.galrero.pbmobile.trade.optionandstockpages.hebingxingquan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCallBack;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCombineStrategyBaseAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbOptionNameCustomView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbSBWTListAdapter extends PbCombineStrategyBaseAdapter {


    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView timeView;
        PbOptionNameCustomView nameView;
        TextView countView;
        TextView statusView;
        TextView cancelView;
    }

    private JSONArray items = new JSONArray();
    /**
     * -1 means no row is selected, because no list position is negative.
     */
    private int selectedPosition = -1;

    /**
     * Passed as is to every row's name view; it starts empty.
     */
    private ArrayList<String> contractCodes = new ArrayList<>();

    @Override
    protected JSONArray getDatasInChildren() {
        return items;
    }

    @Override
    protected View getViewInChildren(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Inflation and theme colours happen only for a new view, because a recycled convertView
        // already carries its holder as its tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.pb_option_strategy_hbxqwt_list_item, null);
            convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.timeView = (TextView) convertView.findViewById(R.id.pb_option_combine_wt_item_time);
            holder.timeView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

            holder.nameView = (PbOptionNameCustomView) convertView.findViewById(R.id.pb_option_combine_wt_item_name);

            holder.countView = (TextView) convertView.findViewById(R.id.pb_option_combine_wt_item_count);
            holder.countView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

            holder.statusView = (TextView) convertView.findViewById(R.id.pb_option_combine_wt_item_status);
            holder.statusView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

            holder.cancelView = (TextView) convertView.findViewById(R.id.btn_chexiao);
        }

        // Reads the holder back from the tag, so new and recycled views share the same binding
        // code below.
        holder = (ViewHolder) convertView.getTag();

        holder.timeView.setText(getStep(position, "159"));

        JSONObject jsonObject = getItem(position);
        // These keys are written before setView, so the name view sees "0" under both of them.
        jsonObject.put("766", "0");
        jsonObject.put("770", "0");

        holder.nameView.setView(jsonObject, contractCodes);

        // Converts the "130" field to an int and back to text before it is shown.
        holder.countView.setText(String.valueOf(PbSTD.StringToInt(getStep(position, "130"))));

        holder.statusView.setText(getStep(position, "157"));

        String status = getStep(position, "156");

        // Every unselected row hides the button, so a recycled view never keeps a button that an
        // earlier row made visible.
        if (position == selectedPosition) {
            if (!PbDataTools.isCDStatusEnabled(status)) {
                holder.cancelView.setVisibility(View.GONE);
            } else {
                holder.cancelView.setVisibility(View.VISIBLE);
                // The listener reads getItem(position) again when clicked, and does nothing unless
                // the callback is an OptionStrategyCreateCallback.
                holder.cancelView.setOnClickListener(v -> {
                    if (mCallBack != null && mCallBack instanceof PbCallBack.OptionStrategyCreateCallback) {
                        ((PbCallBack.OptionStrategyCreateCallback)mCallBack).onStrategyChoosed(getItem(position));
                    }
                });
            }
        } else {
            holder.cancelView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void setItemSelected(int position) {
        // Tapping the selected row again clears the selection, and tapping another row moves it
        // there, so at most one row is selected. The full rebind then hides the button on the row
        // that was selected before.
        if (position == selectedPosition) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }
}
