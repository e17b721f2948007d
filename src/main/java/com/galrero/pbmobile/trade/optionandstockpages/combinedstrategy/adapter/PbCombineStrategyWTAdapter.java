/*
 * Lists combined-strategy orders, each row showing time, a direction text, contract names, a count
 * and a status, with a hidden detail area under the selected row. The direction text is built from
 * the "757", "758" and "784" values. Rows with a non-empty "dbzdy" value (isDB) take a separate
 * path for both the direction and the name view. setItemSelected toggles which row is expanded.
 * The expanded row shows the combination number, price and note, plus a cancel button whose
 * visibility bindCancelButton decides from pageType, isDB and the "156" status, and a tap on it
 * sends the row object to an OptionStrategyWTCallback.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbOptionNameCustomView;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Desc: 组合策略委托查询，撤单列表 Adapter
 */
public class PbCombineStrategyWTAdapter extends PbCombineStrategyBaseAdapter {

    private JSONArray datas;

    /**
     * Raw list handed to PbOptionNameCustomView.setView for non-isDB rows; starts empty.
     */
    private ArrayList itemNames;

    private int selectedPosition;

    /**
     * Set once at construction; bindCancelButton compares it with 802213.
     */
    private int pageType;

    public PbCombineStrategyWTAdapter(int pageType) {
        datas = new JSONArray();
        itemNames = new ArrayList();
        selectedPosition = -1;
        this.pageType = pageType;
    }

    @Override
    protected JSONArray getDatasInChildren() {
        return datas;
    }

    @Override
    protected View getViewInChildren(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag, so recycled rows only
        // rebind data.
        if (view == null) {
            view = View.inflate(parent.getContext(),
                    R.layout.pb_option_strategy_wt_list_item, null);
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_2"));

            holder = new ViewHolder();
            holder.time = (TextView) view.findViewById(R.id.pb_option_combine_wt_item_time);
            holder.time.setTextColor(getColor("c_1_6"));
            holder.direction = (TextView) view.findViewById(R.id.pb_option_combine_wt_item_direct);
            holder.direction.setTextColor(getColor("c_1_6"));
            holder.nameView = (PbOptionNameCustomView) view.findViewById(R.id.pb_option_combine_wt_item_name);
            holder.count = (TextView) view.findViewById(R.id.pb_option_combine_wt_item_count);
            holder.count.setTextColor(getColor("c_1_6"));
            holder.status = (TextView) view.findViewById(R.id.pb_option_combine_wt_item_status);
            holder.status.setTextColor(getColor("c_1_6"));

            holder.extendLayout = (RelativeLayout) view.findViewById(R.id.option_strategy_wt_extend_ll);
            holder.cancelButton = (Button) view.findViewById(R.id.option_strategy_wt_cancel_btn);
            holder.extendLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
            holder.price = (TextView) view.findViewById(R.id.option_strategy_wt_price_tv);
            holder.note = (TextView) view.findViewById(R.id.option_strategy_wt_note_tv);
            holder.number = (TextView) view.findViewById(R.id.option_strategy_wt_number_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.time.setText(getStep(position, "159"));
        String bdstep = getStep(position, "758");
        String clstep = getStep(position, "757");
        // A row counts as isDB whenever its "dbzdy" value is non-empty.
        boolean isDB = !TextUtils.isEmpty(getStep(position, "dbzdy"));
        String tempName = PbOptionCombinedStrategyUtils.mapCLName(clstep, bdstep);
        if(TextUtils.isEmpty(tempName)){
            tempName = PbOptionCombinedStrategyUtils.getEmptyStepFromQDList("758", clstep);
        }
        String actionText = getActionText(getStep(position, "757"), getStep(position, "784"));
        // For example a name "X策略" with a "784" value of "1" becomes "X/解除"; when the action text
        // is empty the result ends with a bare slash.
        String direction = tempName.concat("/").concat(actionText).replace("策略", "");
        // For isDB rows setDirectText ignores this joined direction and builds its own text from
        // the raw "758" value.
        setDirectText(holder.direction, isDB, bdstep, direction);

        if (isDB) {
            holder.nameView.setDBNameView(getItem(position));
        } else {
            holder.nameView.setView(getItem(position), itemNames);
        }
        holder.count.setText(getStep(position, "130"));
        holder.status.setText(getStep(position, "157"));
        holder.number.setText(joinWithPlaceholder(getStep(position, "781"), "组合编号："));
        holder.price.setText(
                joinWithPlaceholder(OptionStockUtils.getPrice(getItem(position)).toString(), "委托价格："));
        holder.note.setText(joinWithPlaceholder(getStep(position, "163"), "备注："));

        // The detail area is hidden on every other row because a recycled view may have been
        // expanded for an earlier position.
        if (position == selectedPosition) {
            holder.extendLayout.setVisibility(View.VISIBLE);
            bindCancelButton(holder.cancelButton, getItem(position), isDB);
        } else {
            holder.extendLayout.setVisibility(View.GONE);
        }

        return view;
    }

    private void bindCancelButton(Button cancelButton, final JSONObject item, boolean isDB) {
        // The cancel button can only become visible when pageType is 802213 and the row is isDB;
        // in all other cases it is INVISIBLE, which keeps its layout space.
        if (pageType == 802213 && isDB) {
            String orderStatus = item.getAsString("156");
            // isTradeSucceed is checked first, so a status it accepts hides the button even if
            // isCDStatusEnabled would also accept it.
            if (PbDataTools.isTradeSucceed(orderStatus)) {
                cancelButton.setVisibility(View.INVISIBLE);
            } else if (PbDataTools.isCDStatusEnabled(orderStatus)) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.INVISIBLE);
            }
        } else {
            cancelButton.setVisibility(View.INVISIBLE);
        }
        // The listener is attached whatever the visibility and captures the row object passed in,
        // not a position.
        cancelButton.setOnClickListener(v -> {
            if (mCallBack != null && mCallBack instanceof PbCallBack.OptionStrategyWTCallback) {
                ((PbCallBack.OptionStrategyWTCallback) mCallBack).onStrategyWTCancelWT(item);
            }
        });
    }

    /**
     * Null or empty content becomes four dashes after the prefix, for example an empty "781" value
     * gives "组合编号：----".
     */
    private String joinWithPlaceholder(String content, String prefix) {
        if (TextUtils.isEmpty(content)) {
            return prefix + "----";
        } else {
            return prefix + content;
        }
    }

    private void setDirectText(TextView directTextView, boolean isDB, String tempBDStepStr, String tempCLStepStr) {
        if (isDB) {
            // An isDB row with no "758" value gets the fixed text "单边平仓" via setDBStringStyle;
            // otherwise the "758" value is followed by "/平仓".
            if (TextUtils.isEmpty(tempBDStepStr)) {
                directTextView.setText(PbOptionCombinedStrategyUtils.setDBStringStyle("单边平仓", "c_1_1"));
            } else {
                directTextView.setText(PbOptionCombinedStrategyUtils.convertStringStyle(tempBDStepStr + "/平仓", null, "c_1_1"));
            }
        } else {
            directTextView.setText(PbOptionCombinedStrategyUtils.convertStringStyle(tempCLStepStr, null, "c_1_1"));
        }
    }

    @Override
    public void setItemSelected(int position) {
        // Same toggle as the other list adapters: selecting the expanded row collapses it to -1,
        // and any other position expands that row instead.
        if (position == selectedPosition) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    private String getActionText(String clType, String flStr) {
        String actionStr = "";
        // "ZBD" or "ZXJ" in "757" gives "申请" whatever "784" holds; otherwise "784" of "0" gives
        // "构建", "1" gives "解除", and anything else returns "".
        if (TextUtils.equals(clType, "ZBD") || TextUtils.equals(clType, "ZXJ")) {
            actionStr = "申请";
        } else if (TextUtils.equals(flStr, "0")) {
            actionStr = "构建";
        } else if (TextUtils.equals(flStr, "1")) {
            actionStr = "解除";
        }
        return actionStr;
    }

    static class ViewHolder {
        TextView time;
        TextView direction;
        PbOptionNameCustomView nameView;

        TextView count;
        TextView status;

        Button cancelButton;
        RelativeLayout extendLayout;
        TextView price;
        TextView note;
        TextView number;
    }
}
