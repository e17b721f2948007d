/*
 * Adapts a subclass-owned JSONArray of row objects to an Android list. The subclass supplies the
 * array and the row views, and this class counts, fetches, replaces and edits rows. Every read
 * goes through getDatasInChildren, so the subclass must return the same live array each time for
 * updateListWithDatas to take effect. mCallBack is stored untyped for the subclass to use.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * List adapter of the combined-strategy pages over the JSON rows its subclass holds.
 */
public abstract class PbCombineStrategyBaseAdapter extends BaseAdapter {
    /**
     * Typed as Object so one base can carry any callback; whatever reads it must cast it.
     */
    protected Object mCallBack;

    protected abstract JSONArray getDatasInChildren();

    protected abstract View getViewInChildren(int position, View convertView, ViewGroup parent);

    public void setCallBack(Object callBack) {
        mCallBack = callBack;
    }

    /** Marks a row as the selected one; subclasses that highlight rows override it. */
    public void setItemSelected(int position) {
        notifyDataSetChanged();
    }

    public void updateListWithDatas(JSONArray datas) {
        JSONArray children = getDatasInChildren();
        // The array is cleared in place rather than replaced, so a null datas leaves the list
        // empty.
        children.clear();
        if (datas != null) {
            children.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /** The trimmed field key of row position, "" when absent. */
    public String getStep(int position, String key) {
        JSONObject item = getItem(position);
        String value = item == null ? null : item.getAsString(key);
        return value == null ? "" : value.trim();
    }

    public void putStep(int position, String key, String value) {
        JSONObject item = getItem(position);
        // An out-of-range position is ignored, and nothing is refreshed here, so callers notify
        // the list themselves.
        if (item != null) {
            item.put(key, value);
        }
    }

    public int getColor(String colorId) {
        return PbThemeManager.getInstance().getColorById(colorId);
    }

    @Override
    public int getCount() {
        return getDatasInChildren().size();
    }

    @Override
    public JSONObject getItem(int position) {
        JSONArray datas = getDatasInChildren();
        // Out-of-range positions give null, which getStep turns into "". Rows must be JSONObject
        // or the cast fails.
        if (position < 0 || position >= datas.size()) {
            return null;
        }
        return (JSONObject) datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewInChildren(position, convertView, parent);
    }
}
