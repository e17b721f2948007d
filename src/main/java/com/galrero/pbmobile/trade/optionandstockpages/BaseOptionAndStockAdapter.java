/*
 * Extends the shared trade adapter for rows that are JSON objects. After the base class converts a
 * row view, every config cell that is neither extra nor money info gets its text from the row
 * fields listed in subscriptionInfo, and the subclass hook is called for it. At most one row is
 * expanded at a time. Its position is kept here, reset whenever new data is set, and toggled by
 * taps on the row's public container, which redraws the whole list. When a comparator is given,
 * sorting happens on a copy before the data replaces dataSets.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Rows of an option/stock trade list drawn from its column config: each text cell shows the row
 * fields its "subscriptionInfo" names; a tap on an expandable row opens its extra grid.
 */
public abstract class BaseOptionAndStockAdapter<T, L extends BaseListItemViewHolder<C>, C extends Context> extends BaseTradeAdapter<T, L, C> {
    /**
     * Position of the expanded row, or -1 when none is expanded.
     */
    private int expandedPosition = -1;

    public BaseOptionAndStockAdapter(Context context) {
        super(context);
    }

    protected abstract JSONArray getConfigJson();

    /** Text of a cell whose fields the row lacks. */
    @NonNull
    protected String getDefaultUnrenderedText() {
        return "----";
    }

    /** Per config cell after its text is set; true stops the walk over the cells. */
    protected abstract boolean onConfigTraversed(L listItem, JSONObject configItem, Object itemToRender, int indexOfData);

    @Nullable
    protected abstract BaseExtraInfosAdapter getExtraInfosAdapter(L layout, @NonNull JSONObject itemToRender);

    protected abstract boolean isListItemExpandable(int index);

    /**
     * Text of one field of a row. Coded fields read as words: buy/sell "112" (0 买, 1 卖) and open/close
     * "117" (0 开, 1 平), so the direction cell "112,117" reads 买开; the status code "156" shows the
     * row's status name "157".
     */
    protected CharSequence getStringFromField(JSONObject row, String field) {
        if (row == null || TextUtils.isEmpty(field)) {
            return getDefaultUnrenderedText();
        }
        // Trimmed so config lists such as "112, 117" still match the codes.
        String id = field.trim();
        String value = row.getAsString(id);
        // Only exactly 0 or 1 are turned into words; other values fall through and show as raw
        // text.
        if ("112".equals(id) && ("0".equals(value) || "1".equals(value))) {
            return "0".equals(value) ? "买" : "卖";
        }
        if ("117".equals(id) && ("0".equals(value) || "1".equals(value))) {
            return "0".equals(value) ? "开" : "平";
        }
        // The name in 157 wins whenever it is present, whatever the code value is; if it is empty,
        // the raw 156 value is shown.
        if ("156".equals(id) && !TextUtils.isEmpty(row.getAsString("157"))) {
            return row.getAsString("157");
        }
        return TextUtils.isEmpty(value) ? getDefaultUnrenderedText() : value;
    }

    private CharSequence getCellText(JSONObject row, JSONObject cell) {
        String fields = cell.getAsString(ConfigFields.subscriptionField);
        if (TextUtils.isEmpty(fields)) {
            return getDefaultUnrenderedText();
        }
        // Each id becomes its own part, so every part gets the coded-field handling above.
        String[] ids = fields.split(",");
        // A single field returns plain text without building a span.
        if (ids.length == 1) {
            return getStringFromField(row, ids[0].trim());
        }
        // A missing divider joins the parts directly: fields "112,117" with 112=1 and 117=0 give
        // 卖开, and with divider "/" they give 卖/开.
        String divider = cell.getAsString(ConfigFields.divider);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0 && divider != null) {
                builder.append(divider);
            }
            builder.append(getStringFromField(row, ids[i].trim()));
        }
        return builder;
    }

    /** Called when the list stops scrolling with the fields shown before and after. */
    protected void onListStopScrolling(L listItem, @NonNull JSONObject dataItemObj, List<String> listBeingRendered, List<String> listWillBeRendered) {
    }

    public void setResultData(JSONArray data) {
        dataSets = data;
        // Any expanded row is collapsed, since old positions no longer point at the same rows.
        expandedPosition = -1;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void setResultData(JSONArray data, Comparator comparator) {
        if (data != null && comparator != null) {
            // Sorted on a copy, so the caller's array keeps its order; null data or a null
            // comparator skips sorting.
            List<Object> sorted = new ArrayList<>(data);
            Collections.sort(sorted, comparator);
            JSONArray result = new JSONArray();
            result.addAll(sorted);
            data = result;
        }
        setResultData(data);
    }

    @Override
    public JSONObject getItem(int position) {
        return (JSONObject) super.getItem(position);
    }

    @Override
    protected void onGetViewFinishedConvertingView(L listItem, Object row, int position, View convertView, ViewGroup parent) {
        // Base conversion runs first so the holder's views exist before their text is set.
        super.onGetViewFinishedConvertingView(listItem, row, position, convertView, parent);
        JSONObject json = (JSONObject) row;
        JSONArray config = getConfigJson();
        if (config != null && json != null) {
            for (Object item : config) {
                JSONObject cell = (JSONObject) item;
                // Extra and money-info cells are skipped entirely: no text is set and the hook is
                // not called for them.
                if ("true".equalsIgnoreCase(cell.getAsString(ConfigFields.isExtra))
                        || "true".equalsIgnoreCase(cell.getAsString(ConfigFields.isMoneyInfo))) {
                    continue;
                }
                // The holder finds the TextView by the same subscriptionInfo string, so that
                // string acts as the cell's id; a cell with no matching view is left alone but
                // still reaches the hook.
                TextView textCell = listItem.getTextCell(cell.getAsString(ConfigFields.subscriptionField));
                if (textCell != null) {
                    textCell.setText(getCellText(json, cell));
                }
                // Returning true stops the walk, so later cells are neither filled nor reported.
                if (onConfigTraversed(listItem, cell, row, position)) {
                    break;
                }
            }
        }
        // A row is expanded only when it holds the stored position and the subclass still allows
        // expansion there.
        boolean expanded = position == expandedPosition && isListItemExpandable(position);
        if (expanded && json != null && listItem.getGvExtras() != null) {
            // A fresh grid adapter is built on every bind of the expanded row.
            listItem.getGvExtras().setAdapter(getExtraInfosAdapter(listItem, json));
        }
        listItem.setExtraInfoShown(expanded);
        // The listener captures this bind's position; every notifyDataSetChanged rebinds the view,
        // so the captured position stays current.
        listItem.getPublicContainer().setOnClickListener(v -> {
            if (!isListItemExpandable(position)) {
                return;
            }
            // A tap on the expanded row collapses it to -1; a tap on another row moves the
            // expansion there and collapses the previous one.
            expandedPosition = expandedPosition == position ? -1 : position;
            notifyDataSetChanged();
        });
        // a row that never expands leaves taps on its cells to the row (positions: choosing it)
        listItem.getPublicContainer().setClickable(isListItemExpandable(position));
    }
}
