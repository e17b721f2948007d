/*
 * Turns a list of detail entries into two-text rows for a RecyclerView: a title in theme colour
 * "c_1_7", then its value coloured by the entry's colour code. setData copies the given list and
 * redraws everything. Each row is built in code, with no layout file, and its holder keeps both
 * text views for binding.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.uimanager.data.PbQQContractDetailInfo;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the position detail dialog: a title and its value, coloured by kind ("1" up, "2" down,
 * else plain).
 */
public class PbQQContractDetailAdapter extends RecyclerView.Adapter<PbQQContractDetailAdapter.DetailHolder> {
    private final Context context;
    /**
     * A private copy, so later changes to the caller's list do not show until setData is called
     * again.
     */
    private final List<PbQQContractDetailInfo> items = new ArrayList<>();

    public PbQQContractDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null clears the list, leaving an empty dialog.
     */
    public void setData(List<PbQQContractDetailInfo> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // Every row is redrawn because the whole list is replaced.
        notifyDataSetChanged();
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        // 6 dp converted to pixels for the current screen density; used on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        cell.setPadding(padding, padding, padding, padding);
        // RecyclerView layout params at full width and content height; without them the row would
        // take the default params.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        TextView value = new TextView(context);
        // Left padding only, to put a gap between the title and the value.
        value.setPadding(padding, 0, 0, 0);
        cell.addView(title);
        cell.addView(value);
        // The holder keeps both text views, so binding never searches the row.
        return new DetailHolder(cell, title, value);
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        PbQQContractDetailInfo info = items.get(position);
        // The title is read from the field as it is named, tittle.
        holder.title.setText(info.tittle);
        holder.title.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        holder.value.setText(info.value);
        int color;
        // Any code other than "1" or "2", including null, gets the general text colour.
        if ("1".equals(info.color)) {
            color = PbThemeManager.getInstance().getUpColor();
        } else if ("2".equals(info.color)) {
            color = PbThemeManager.getInstance().getDownColor();
        } else {
            color = PbThemeManager.getInstance().getGeneralTextColor();
        }
        holder.value.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        // Empty after construction, until setData is called.
        return items.size();
    }

    static class DetailHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;

        DetailHolder(LinearLayout itemView, TextView title, TextView value) {
            super(itemView);
            this.title = title;
            this.value = value;
        }
    }
}
