/*
 * Feeds a GridView with one TextView per extra-info entry. The constructor scans the subclass's
 * config once for a cell marked isExtra whose extraInfo is an array, and copies that array.
 * getView then looks up each entry's extraField in the row and prints the value after the entry's
 * extraName. The row and the entry list are fixed when the adapter is built, so another row needs
 * a new adapter.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The expanded grid under a list row: each entry of the config's extra section is shown as
 * "name: value" of the row.
 */
public abstract class BaseExtraInfosAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final GridView gridView;
    protected final JSONObject row;
    private final JSONArray extraInfos = new JSONArray();

    /**
     * getConfigJson is called from this constructor, before the subclass's own field initializers
     * run, so it must not depend on subclass fields.
     */
    public BaseExtraInfosAdapter(Context context, GridView gridView, JSONObject row) {
        this.mContext = context;
        this.gridView = gridView;
        this.row = row;
        JSONArray config = getConfigJson();
        if (config != null) {
            for (Object item : config) {
                // Every config element must be a JSON object; the cast is unchecked.
                JSONObject entry = (JSONObject) item;
                if ("true".equalsIgnoreCase(entry.getAsString(ConfigFields.isExtra)) && entry.get(ConfigFields.extraInfo) instanceof JSONArray) {
                    // Cleared on each match, so when several cells are marked extra only the last
                    // one's list is shown.
                    extraInfos.clear();
                    extraInfos.addAll((JSONArray) entry.get(ConfigFields.extraInfo));
                }
            }
        }
    }

    protected abstract JSONArray getConfigJson();

    @Override
    public int getCount() {
        return extraInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return extraInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused but restyled each time, so the size and theme color are
        // always set.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        JSONObject info = (JSONObject) getItem(position);
        // A null row, a missing field or an empty value all show ----, e.g. "Fee: ----".
        String value = row == null ? null : row.getAsString(info.getAsString(ConfigFields.extraField));
        textView.setText(info.getAsString(ConfigFields.extraName) + ": " + (TextUtils.isEmpty(value) ? "----" : value));
        return textView;
    }
}
