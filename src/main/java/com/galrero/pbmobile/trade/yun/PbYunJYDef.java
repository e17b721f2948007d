/*
 * Holds constants for cloud condition orders: condition-order type codes, JSON key names used to
 * read condition entries, and function numbers kept as strings.
 */
package com.galrero.pbmobile.trade.yun;

/**
 * 功 能: 云及交易相关常量
 */

public class PbYunJYDef {
    /**
     * Type codes passed to queryYunConditions: TJD_TYPE_TJD is sent to the server as "1", every
     * other value as "2".
     */
    public static final int TJD_TYPE_TJD = 1;
    public static final int TJD_TYPE_ZSZY = 2;
    public static final int TJD_TYPE_YJ = 3;

    /**
     * Keys read from each entry's parsed conditionValue JSON. Contract names a nested object that
     * holds ContractCode and ExchangeCode.
     */
    public static final String YunTrade_Contract = "Contract";
    public static final String YunTrade_Code = "ContractCode";
    public static final String YunTrade_Market = "ExchangeCode";
    public static final String YunTrade_FX = "Direction";
    public static final String YunTrade_Volume = "Volume";
    public static final String YunTrade_JZCBZ = "TodayFlag";//开平仓
    public static final String YunTrade_BDBZ = "CoveredOption";//保兑保值
    public static final String YunTrade_TBBZ = "HedgeFlag";//投机套保
    public static final String YunTrade_Flag1 = "flag1";
    public static final String YunTrade_Flag3 = "flag3";
    public static final String YunTrade_ConditionValue = "conditionValue";
    public static final String YunTrade_AttachObject = "AttachObject";
    public static final String YunTrade_ConditionList = "ConditionList";
    public static final String YunTrade_ConditionID = "conditionID";// 条件id
    public static final String YunTrade_JDZYJG = "StopProfitPrice";// 止盈价格
    public static final String YunTrade_JDZSJG = "StopLossPrice";// 止损价格
    public static final String YunTrade_PositionStop = "PositionStop";// 持仓止损



    /**
     * Kept as strings; PbYunJYManager converts PB_YUNJY_FUNC_QUERY_UNIMPL with PbSTD.StringToInt
     * before putting it in a message's "functionNO" field.
     */
    public static final String PB_YUNJY_FUNC_VERIFY = "1001";
    public static final String PB_YUNJY_FUNC_QUERY_HISTORY = "1004";
    public static final String PB_YUNJY_FUNC_QUERY_UNIMPL = "1005";
    public static final String PB_YUNJY_FUNC_UPLOAD_ACCOUNT = "1015";//上传交易帐户
}
