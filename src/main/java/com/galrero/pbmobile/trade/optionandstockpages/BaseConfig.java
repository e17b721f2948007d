/*
 * Loads one column config lazily and keeps it for the life of the instance. The first call to any
 * section getter reads the file the subclass names from the pbres path and parses it. If that
 * fails, it falls back to the subclass's default JSON. Later changes to the file are not seen by
 * the same instance.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Column layouts of the trade lists: the JSON of the config file in the pbres tree, or the
 * subclass's default JSON when the file is absent or unreadable. Sections "dealings", "entrust"
 * and "position".
 */
public abstract class BaseConfig {
    private JSONObject config;

    protected abstract String getConfFileName();

    protected abstract String getDefaultConfJson();

    /**
     * Synchronized so concurrent first reads parse only once. A missing context, empty text, a
     * parse failure or a top-level array all lead to the default, which must parse to an object
     * because it is cast without a check.
     */
    private synchronized JSONObject getConfig() {
        if (config == null) {
            Context context = PbGlobalData.getInstance().getContext();
            String text = null;
            if (context != null) {
                text = new PbFileService(context).readFileWithPath(
                        PbGlobalData.getInstance().getPbresConfPathWithFileName(getConfFileName()));
            }
            Object parsed = TextUtils.isEmpty(text) ? null : JSONValue.parse(text);
            if (!(parsed instanceof JSONObject)) {
                parsed = JSONValue.parse(getDefaultConfJson());
            }
            config = (JSONObject) parsed;
        }
        return config;
    }

    private JSONArray getSection(String key) {
        Object section = getConfig().get(key);
        // A missing section, or one that is not an array, yields a fresh empty array, so callers
        // never get null.
        return section instanceof JSONArray ? (JSONArray) section : new JSONArray();
    }

    public JSONArray getDealingsJson() {
        return getSection(ConfigFields.dealings);
    }

    public JSONArray getEntrustJson() {
        return getSection(ConfigFields.entrust);
    }

    public JSONArray getPositionJson() {
        return getSection("position");
    }
}
