/*
 * Turns one cloud-service condition object into display strings for a chart's line-trade order,
 * and answers simple questions about those strings. fromCondition reads the outer fields first,
 * then parses the nested conditionValue text as a second JSON document to get the price and the
 * first attached order. Every field stays a non-null string, so callers compare codes with equals
 * and never need a null check.
 */
package com.galrero.uimanager.data.cloudtrade;

import android.text.TextUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * A line-trade (draw-line) cloud condition as the charts show it: trigger price (value, "----"
 * when there is none), volume, direction ("0" buy, "1" sell), offset ("0" open, "1" close) and
 * status ("2" paused).
 */
public class PbLineTradeModel {
    public static final String EMPTY_VALUE = "----";

    /**
     * Starts as the placeholder, so a model with no price reports isEmpty.
     */
    public String value = EMPTY_VALUE;
    public String volume = "";
    public String direction = "";
    public String offset = "";
    public String status = "";
    public String conditionId = "";

    /**
     * From a condition of the cloud service: {"conditionID","status","conditionValue":"{\"Price\":..,
     * \"AttachObject\":[{\"Direction\",\"Offset\",\"Volume\",...}]}"}.
     */
    public static PbLineTradeModel fromCondition(JSONObject condition) {
        PbLineTradeModel m = new PbLineTradeModel();
        if (condition == null) {
            return m;
        }
        m.conditionId = nz(condition.getAsString("conditionID"));
        m.status = nz(condition.getAsString("status"));
        // conditionValue holds JSON as text; if it does not parse to an object, the price and
        // order fields keep their defaults.
        Object v = JSONValue.parse(nz(condition.getAsString("conditionValue")));
        if (v instanceof JSONObject) {
            JSONObject cv = (JSONObject) v;
            String price = cv.getAsString("Price");
            // A missing or empty Price becomes "----". For example, Price "3520" stays "3520" and
            // isEmpty is false.
            m.value = TextUtils.isEmpty(price) ? EMPTY_VALUE : price;
            Object attach = cv.get("AttachObject");
            // Only the first attached order is read; any further entries are ignored.
            if (attach instanceof JSONArray && !((JSONArray) attach).isEmpty()) {
                JSONObject a = (JSONObject) ((JSONArray) attach).get(0);
                m.direction = nz(a.getAsString("Direction"));
                m.offset = nz(a.getAsString("Offset"));
                m.volume = nz(a.getAsString("Volume"));
            }
        }
        return m;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(value) || EMPTY_VALUE.equals(value);
    }

    public boolean isBuy() {
        return "0".equals(direction);
    }

    public boolean isSell() {
        return "1".equals(direction);
    }

    public boolean isOpen() {
        return "0".equals(offset);
    }

    public boolean isOffset() {
        return "1".equals(offset);
    }

    public boolean isPaused() {
        return "2".equals(status);
    }
}
