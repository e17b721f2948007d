/*
 * Supplies the column layout for the option trade lists as a singleton BaseConfig: a configuration
 * file name and a built-in default JSON. The default has three sections, dealings, entrust and
 * position, each an array of column entries giving a header text, a width fraction, an alignment
 * and the row keys to show. An entry with isExtra lists further key/label pairs, and the position
 * section ends with an isMoneyInfo entry listing account keys. The position columns name keys that
 * OptionDataManager.refreshPositionData writes, such as "137", "138" and "141".
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers;

import com.galrero.pbmobile.trade.optionandstockpages.BaseConfig;

/**
 * Adds no state beyond the singleton reference; all of its behaviour lies in the two overrides
 * below.
 */
public class OptionListConfigs extends BaseConfig {

    /**
     * volatile for the double-checked locking in getInstance, so a non-null read outside the lock
     * sees a fully built object.
     */
    private static volatile OptionListConfigs instance;

    /**
     * Creates the instance lazily on the first call; the inner null check stops racing threads
     * from creating two.
     */
    public static OptionListConfigs getInstance(){
        if (instance == null){
            synchronized (OptionListConfigs.class){
                if (instance == null){
                    instance = new OptionListConfigs();
                }
            }
        }

        return instance;
    }

    @Override
    protected String getConfFileName() {
        // Name of the configuration file paired with the default JSON below; changing it points
        // this config at a different file.
        return "pbOptionTradeConfig.cfg";
    }

    /**
     * Fallback layout returned as one JSON string. All scalar values are strings, including the
     * widths and the "true" flags, so readers must parse them. The concatenated pieces must
     * together stay valid JSON, because a lost comma or quote in any one piece breaks the whole
     * default.
     */
    @Override
    protected String getDefaultConfJson() {
        // Widths in each section add up to about one: dealings 5 x 0.20 = 1.00, entrust
        // 0.20+0.20+0.25+0.20+0.15 = 1.00, and position 0.250+0.25+0.298+0.20 = 0.998. A
        // subscriptionInfo that names two keys, such as "113,130", comes with a divider: "/" in
        // entrust, while in position the Java text \\r\\n becomes the JSON escape \r\n, a carriage
        // return and line feed. The first position column has no pos key, and the position
        // extraInfo array is empty, unlike dealings and entrust. The tab-indented lines are still
        // valid JSON because whitespace between tokens is ignored.
        return "{\n" +
                "    \"dealings\": [\n" +
                "        {\n" +
                "            \"cellName\": \"名称\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"left\",\n" +
                "            \"subscriptionInfo\": \"64\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"方向\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"112,117\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"成交价\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"114\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"成交量\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"113\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"成交时间\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"right\",\n" +
                "            \"subscriptionInfo\": \"116\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"extraInfo\": [\n" +
                "                {\n" +
                "                    \"field\": \"133\",\n" +
                "                    \"name\": \"成交金额\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"126\",\n" +
                "                    \"name\": \"是否备兑\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"63\",\n" +
                "                    \"name\": \"合约编码\"\n" +
                "                }\n" +
                "            ],\n" +
                "            \"isExtra\": \"true\"\n" +
                "        }\n" +
                "    ],\n" +
                "    \"entrust\": [\n" +
                "        {\n" +
                "            \"cellName\": \"名称\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"left\",\n" +
                "            \"subscriptionInfo\": \"64\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"方向\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"112,117\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"委托价格\",\n" +
                "            \"cellWidth\": \"0.25\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"129\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"已成/挂单\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"divider\": \"/\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"113,130\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"状态\",\n" +
                "            \"cellWidth\": \"0.15\",\n" +
                "            \"pos\": \"right\",\n" +
                "            \"subscriptionInfo\": \"156\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"extraInfo\": [\n" +
                "                {\n" +
                "                    \"field\": \"159\",\n" +
                "                    \"name\": \"委托时间\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"163\",\n" +
                "                    \"name\": \"备注\"\n" +
                "                }\n" +
                "            ],\n" +
                "            \"isExtra\": \"true\"\n" +
                "        }\n" +
                "    ],\n" +
                "    \"position\": [\n" +
                "        {\n" +
                "            \"cellName\": \"合约\",\n" +
                "            \"cellWidth\": \"0.250\",\n" +
                "            \"subscriptionInfo\": \"64\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"持仓/可用\",\n" +
                "            \"cellWidth\": \"0.25\",\n" +
                "            \"divider\": \"\\r\\n\",\n" +
                "\t\t\t\"pos\":\"middle\",\n" +
                "            \"subscriptionInfo\": \"135,137\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"开仓均价/现价\",\n" +
                "            \"cellWidth\": \"0.298\",\n" +
                "            \"divider\": \"\\r\\n\",\n" +
                "\t\t\t\"pos\":\"middle\",\n" +
                "            \"subscriptionInfo\": \"136,138\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"浮动盈亏\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "\t\t\t\"pos\":\"right\",\n" +
                "            \"subscriptionInfo\": \"141\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"extraInfo\": [],\n" +
                "            \"isExtra\": \"true\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"isMoneyInfo\": \"true\",\n" +
                "            \"moneyInfo\": [\n" +
                "                {\n" +
                "                    \"field\": \"97\",\n" +
                "                    \"name\": \"总资产\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"101\",\n" +
                "                    \"name\": \"浮动盈亏\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"111\",\n" +
                "                    \"name\": \"可用资金\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"345\",\n" +
                "                    \"name\": \"风险度\"\n" +
                "                }\n" +
                "            ]\n" +
                "        }\n" +
                "    ]\n" +
                "}";
    }
}
