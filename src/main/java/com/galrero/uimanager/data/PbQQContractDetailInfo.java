/*
 * Plain holder of one dialog row; every field, including the colour kind, is a string and starts
 * as null.
 */
package com.galrero.uimanager.data;

/**
 * One row of the position detail dialog: title, value, colour kind ("0" plain, "1" up, "2" down) and the row tag.
 */
public class PbQQContractDetailInfo {
    public String tittle;
    public String value;
    public String color;
    public String tag;
}
