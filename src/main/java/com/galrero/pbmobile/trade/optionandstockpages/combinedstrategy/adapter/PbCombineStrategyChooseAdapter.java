/*
 * Lists strategy choices as plain centred TextViews built in code, one title per row taken from
 * the row's "758" value with "策略" removed. Tapping a row reports its JSON object to an
 * OptionStrategyCreateCallback and records it as selectedPosition. getViewInChildren draws that
 * row in colour "c_1_1" and all other rows in "c_1_6".
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

import org.jetbrains.annotations.NotNull;

/**
 * Desc: 构造组合列表 item 适配器
 */
public class PbCombineStrategyChooseAdapter extends PbCombineStrategyBaseAdapter {

    private JSONArray datas;

    private int selectedPosition;

    /**
     * Minimum row height in pixels, computed from 43dp when the first row is created and reused
     * for later rows.
     */
    private int minHeight;

    public PbCombineStrategyChooseAdapter() {
        datas = new JSONArray();
        selectedPosition = -1;
    }

    @Override
    protected JSONArray getDatasInChildren() {
        return datas;
    }

    @Override
    protected View getViewInChildren(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = new TextView(parent.getContext());
            TextView tempTV = (TextView) view;
            tempTV.setGravity(Gravity.CENTER);
            if (minHeight == 0) {
                minHeight = PbViewTools.dip2px(parent.getContext(), 43.0F);
            }
            tempTV.setMinHeight(minHeight);
        }
        // The selection is stored only when the callback matches, and no notifyDataSetChanged
        // follows, so the new highlight appears on the next redraw of the list.
        view.setOnClickListener(v -> {
            if (mCallBack != null && mCallBack instanceof PbCallBack.OptionStrategyCreateCallback) {
                ((PbCallBack.OptionStrategyCreateCallback) mCallBack).onStrategyChoosed(getItem(position));
                selectedPosition = position;
            }
        });

        TextView titleView = (TextView) view;
        String title = buildItemTitle(position);
        titleView.setText(title);

        if (position == selectedPosition) {
            titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        } else {
            titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        }
        return view;
    }

    @NotNull
    private String buildItemTitle(int position) {
        String bdstep = getStep(position, "758");
        String clStep = getStep(position, "757");

        // Rows with an empty "758" value get an empty title even when "757" is "ZBD" or "ZXJ".
        if (TextUtils.isEmpty(bdstep)) {
            return "";
        } else if ("ZBD".equals(clStep)) {
            bdstep = "普通转备兑";
            // Writing the label back into the row means later getStep reads of "758", including
            // those made after a tap, see the replaced text.
            putStep(position, "758", "普通转备兑");
        } else if ("ZXJ".equals(clStep)) {
            bdstep = "备兑转普通";
            putStep(position, "758", "备兑转普通");
        }
        String title = bdstep.replace("策略", "");
        return title;
    }

    @Override
    public void setItemSelected(int position) {
        // Unlike the other adapters, this sets the position without toggling, so selecting the
        // current row again keeps it selected.
        super.setItemSelected(position);
        selectedPosition = position;
    }
}
