/*
 * Holds the key strings read from the JSON layout configs, such as cell names, field codes,
 * widths, alignment and sort flags; the private constructor prevents instances.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

/**
 * 类描述 ：  配置当中的字段
 */

public final class ConfigFields {
    private ConfigFields() {
    }

    public static final String
            name = "name",
            Field = "field",
            width = "cellWidth",
            gravity = "pos",
            GRAVITY_LEFT = "left",
            GRAVITY_MIDDLE = "middle",
            GRAVITY_RIGHT = "right",
            isExtra = "isExtra";

    public static final String
            cellName = "cellName",
            divider = "divider",
            position = "position",
            sort = "sort",
            subscriptionField = "subscriptionInfo";

    //“买入报单”、“卖出报单”、“交易记录”的列表布局
    public static final String
            dealings = "dealings",
            entrust = "entrust";

    /**
     * extraName and extraField hold the same strings as name and Field, so both kinds of entry are
     * read with the same keys.
     */
    public static final String
            extraInfo = "extraInfo",
            extraName = "name",
            extraField = "field";

    public static final String moneyInfo = "moneyInfo";
    public static final String isMoneyInfo = "isMoneyInfo";
}
