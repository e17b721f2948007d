/*
 * Renders each row of a contract list as an inflated item with a strategy name, a contract view, a
 * "135"/"137" count pair and the "783" value, and lets one row at a time expand its delete
 * actions. setItemSelected toggles selectedPosition and refreshes the list. getViewInChildren then
 * shows the delete labels only on the row whose position matches it. Taps on those labels pass the
 * row's JSON object to the inherited mCallBack when it implements
 * PbCallBack.OptionStrategyCCCallback. The strategy name is shortened and split into two-character
 * lines by wrapTitle.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbOptionNameCustomView;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;

public class PbCombineStrategyCCAdapter extends PbCombineStrategyBaseAdapter {

    /**
     * Row objects handed to the base adapter through getDatasInChildren; starts empty.
     */
    private JSONArray datas;

    /**
     * Passed unchanged to every PbOptionNameCustomView.setView call; starts empty.
     */
    private ArrayList<String> itemNames;

    /**
     * Position whose delete labels are shown, or -1 when no row is expanded.
     */
    private int selectedPosition;

    /**
     * When false, the selected row gets only the delete label and the single-unwind label is never
     * made visible.
     */
    private boolean singleDeleteAllowed;

    public PbCombineStrategyCCAdapter(boolean singleDeleteAllowed) {
        datas = new JSONArray();
        itemNames = new ArrayList<>();
        selectedPosition = -1;
        this.singleDeleteAllowed = singleDeleteAllowed;
    }

    @Override
    protected JSONArray getDatasInChildren() {
        return datas;
    }

    @Override
    protected View getViewInChildren(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a freshly inflated row gets its background colour here; a recycled convertView
        // keeps the colour it already has.
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.pb_option_strategy_cc_list_item, null);
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_2"));
        }
        TextView nameLabel = (TextView) view.findViewById(R.id.pb_option_combine_cc_item_name);
        String bdStr = getStep(position, "758");
        String CLStr = getStep(position, "757");
        String name = PbOptionCombinedStrategyUtils.mapCLName(CLStr, bdStr);
        // When mapCLName yields nothing for the "757"/"758" pair, the label falls back to
        // getEmptyStepFromQDList with the "758" key and the same "757" value.
        if (TextUtils.isEmpty(name)) {
            name = PbOptionCombinedStrategyUtils.getEmptyStepFromQDList("758", CLStr);
        }
        nameLabel.setText(wrapTitle(name));
        nameLabel.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

        PbOptionNameCustomView nameView = (PbOptionNameCustomView) view.findViewById(R.id.pb_option_combine_cc_item_content);
        nameView.setView(getItem(position), itemNames);

        TextView numLabel = (TextView) view.findViewById(R.id.pb_option_combine_cc_item_num);
        String tempZCZolStr = getStep(position, "135");
        String tempSXZolStr = getStep(position, "137");
        // Both counts are joined with a slash before convertStringStyle colours the text, for
        // example "2" and "5" become "2/5".
        numLabel.setText(PbOptionCombinedStrategyUtils.convertStringStyle(tempZCZolStr.concat("/")
                .concat(tempSXZolStr), "c_1_1", "c_1_7"));
        numLabel.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));

        TextView bzjLabel = (TextView) view.findViewById(R.id.pb_option_combine_cc_item_bzj);
        String tempBZJStr = getStep(position, "783");
        bzjLabel.setText(tempBZJStr);
        bzjLabel.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

        final TextView deleteLabel = (TextView) view.findViewById(R.id.pb_option_combine_cc_item_delete);
        deleteLabel.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_28_1"));
        deleteLabel.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));
        final TextView sigleDeleteLabel = (TextView) view.findViewById(R.id.pb_option_combine_cc_item_sigle_delete);
        sigleDeleteLabel.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_28_1"));
        sigleDeleteLabel.setTextColor(PbThemeManager.getInstance().getColorById("c_1_5"));

        // Visibility is set on every bind because rows are recycled, so a view expanded for one
        // position must be hidden again when reused for another.
        if (selectedPosition == position) {
            deleteLabel.setVisibility(View.VISIBLE);
            if (singleDeleteAllowed) {
                sigleDeleteLabel.setVisibility(View.VISIBLE);
            }
            // The listener captures this call's position, so a tap reports whatever getItem
            // returns for that position.
            deleteLabel.setOnClickListener(v -> {
                if (mCallBack != null && mCallBack instanceof PbCallBack.OptionStrategyCCCallback) {
                    ((PbCallBack.OptionStrategyCCCallback) mCallBack).onContractRemoved(getItem(position));
                }
            });
            sigleDeleteLabel.setOnClickListener(v -> {
                if (mCallBack != null && mCallBack instanceof PbCallBack.OptionStrategyCCCallback) {
                    ((PbCallBack.OptionStrategyCCCallback) mCallBack).onSingleUnwind(getItem(position));
                }
            });
        } else {
            deleteLabel.setVisibility(View.GONE);
            sigleDeleteLabel.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void setItemSelected(int position) {
        // Toggle: with row 3 selected, selecting 3 again clears to -1, while selecting 5 moves the
        // expansion to row 5; notifyDataSetChanged redraws so the old row collapses.
        if (position == selectedPosition) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    private String wrapTitle(String src) {
        // Null or empty input returns "" so the result can be set directly as label text.
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        String tempString = src.replace("策略", "");
        // For example "ABCDE" becomes "AB\nCD\nE", and "ABCD" becomes "AB\nCD" once the trailing
        // newline below is trimmed.
        tempString = tempString.replaceAll("(.{2})", "$1\n");
        // The regex appends a newline after each full pair, so an even-length result ends with a
        // newline that must be removed. The string is empty at this point if src is only
        // "策略", so that case is skipped.
        if (!tempString.isEmpty() && tempString.charAt(tempString.length() - 1) == '\n') {
            tempString = tempString.substring(0, tempString.length() - 1);
        }
        return tempString;
    }
}
