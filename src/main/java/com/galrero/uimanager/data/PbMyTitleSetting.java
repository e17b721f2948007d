/*
 * Pairs a column id with its title and compares two such pairs by value.
 */
package com.galrero.uimanager.data;

import android.text.TextUtils;

/**
 * One column of a quote list: the field id it shows and its title.
 */
public class PbMyTitleSetting {
    public String id;
    public String name;

    public PbMyTitleSetting(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * True only when other is non-null and both id and name match; TextUtils.equals counts two
     * nulls as equal.
     */
    public boolean isEQuqla(PbMyTitleSetting other) {
        return other != null && TextUtils.equals(id, other.id) && TextUtils.equals(name, other.name);
    }
}
