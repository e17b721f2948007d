/*
 * Shows candidate combinations, where each row is either one contract or a pair of contracts, with
 * a create button on the selected row. A row object holding MYKEY0 is treated as a pair whose left
 * and right parts sit under MYKEY0 and MYKEY1; otherwise the row's own fields are read through
 * getStep. setItemSelected toggles the selection and refreshes the list, while
 * setItemSelectedNotNotifyDataChanged toggles it and leaves the refresh to the caller. Pressing
 * the visible create button passes the whole row object to an OptionStrategyCreateCallback.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbOptionNameCustomView;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Desc: 组合策略可选组合属性适配器
 */
public class PbCombineStrategyFilterResultAdapter extends PbCombineStrategyBaseAdapter {

    /**
     * Button text for pair rows; single-contract rows use their own "758" value instead.
     */
    public static final String BTN_STR = "构建组合";

    private JSONArray datas;

    /**
     * Position showing the create button, or -1 when none does.
     */
    private int selectedPosition;

    public PbCombineStrategyFilterResultAdapter() {
        datas = new JSONArray();
        selectedPosition = -1;
    }

    @Override
    protected JSONArray getDatasInChildren() {
        return datas;
    }

    @Override
    protected View getViewInChildren(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // Views are looked up once per inflated row and cached in a ViewHolder stored as the tag,
        // so recycled rows skip findViewById; the fixed text and background colours are set only
        // here.
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.pb_option_strategy_filter_resut_list_item, null);
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_2"));
            holder = new ViewHolder();
            holder.nameView = (PbOptionNameCustomView) view.findViewById(R.id.pb_option_combine_result_item_name);
            holder.countView = (TextView) view.findViewById(R.id.pb_option_combine_result_item_count0);
            holder.secondCountView = (TextView) view.findViewById(R.id.pb_option_combine_result_item_count1);
            holder.deposit = (TextView) view.findViewById(R.id.pb_option_combine_result_item_bzj0);
            holder.deposit.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            holder.secondDeposit = (TextView) view.findViewById(R.id.pb_option_combine_result_item_bzj1);
            holder.secondDeposit.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            holder.createButton = (TextView) view.findViewById(R.id.pb_option_combine_result_create_btn);
            holder.createButton.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_28_1"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        JSONObject object = getItem(position);
        JSONObject leftItem = (JSONObject) object.get(PbOptionCombinedStrategyUtils.MYKEY0);
        // Single-contract row: the second count and deposit views are hidden, since a recycled
        // view may have shown them for a pair.
        if (leftItem == null) {
            // The last argument is true only when the row's "125" value is exactly "1".
            holder.nameView.setView(getStep(position, "112"), object.getAsString(PbOptionCombinedStrategyUtils.HQNAME), null, null, "1".equals(getStep(position, "125")));
            String num0 = getStep(position, "135");
            String num1 = getStep(position, "137");
            holder.countView.setText(PbOptionCombinedStrategyUtils.convertStringStyle(num0.concat("/").concat(num1), "c_1_1", "c_1_7"));
            holder.secondCountView.setVisibility(View.GONE);
            holder.deposit.setText(getStep(position, "152"));
            holder.secondDeposit.setVisibility(View.GONE);
        } else {
            JSONObject rightItem = (JSONObject) object.get(PbOptionCombinedStrategyUtils.MYKEY1);
            holder.nameView.setView(leftItem.getAsString("112"),
                    leftItem.getAsString(PbOptionCombinedStrategyUtils.HQNAME),
                    rightItem.getAsString("112"),
                    rightItem.getAsString(PbOptionCombinedStrategyUtils.HQNAME),
                    false);
            String num0 = leftItem.getAsString("135");
            String num1 = leftItem.getAsString("137");
            holder.countView.setText(PbOptionCombinedStrategyUtils.convertStringStyle(num0.concat("/").concat(num1), "c_1_1", "c_1_7"));
            holder.secondCountView.setVisibility(View.VISIBLE);

            String num2 = rightItem.getAsString("135");
            String num3 = rightItem.getAsString("137");
            holder.secondCountView.setText(PbOptionCombinedStrategyUtils.convertStringStyle(num2.concat("/").concat(num3), "c_1_1", "c_1_7"));
            holder.secondDeposit.setVisibility(View.VISIBLE);
            holder.deposit.setText(leftItem.getAsString("152"));
            holder.secondDeposit.setText(rightItem.getAsString("152"));
        }

        if (position == selectedPosition) {
            holder.createButton.setVisibility(View.VISIBLE);
            // leftItem from above decides the label, so a pair row shows BTN_STR while a single
            // row shows its "758" value.
            if (leftItem == null) {
                holder.createButton.setText(getStep(position, "758"));
            } else {
                holder.createButton.setText(BTN_STR);
            }
            holder.createButton.setOnClickListener(v -> {
                if (mCallBack != null && mCallBack instanceof PbCallBack.OptionStrategyCreateCallback) {
                    ((PbCallBack.OptionStrategyCreateCallback) mCallBack).onStrategyChoosed(getItem(position));
                }
            });
        } else {
            // Hidden on every other row because the holder may have belonged to a previously
            // selected position.
            holder.createButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void setItemSelected(int position) {
        // The base implementation runs first; then the same position clears selectedPosition to -1
        // and any other position replaces it.
        super.setItemSelected(position);
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }

        notifyDataSetChanged();
    }

    /**
     * 设置选中，但是不刷新数据。
     * @param position 选中的位置
     */
    public void setItemSelectedNotNotifyDataChanged(int position) {
        // Same toggle as setItemSelected but without notifyDataSetChanged, so rows keep their old
        // create-button state until the caller refreshes the list.
        super.setItemSelected(position);
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
    }

    /**
     * Holds the views of one inflated row; in pair rows the "second" views carry the right-hand
     * contract's values.
     */
    static class ViewHolder {
        PbOptionNameCustomView nameView;

        TextView countView;
        TextView secondCountView;

        TextView deposit;
        TextView secondDeposit;

        TextView createButton;
    }
}
