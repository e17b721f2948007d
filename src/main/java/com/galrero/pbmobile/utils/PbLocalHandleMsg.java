package com.galrero.pbmobile.utils;

/*******
 * 主页本地消息处理类型
 */
public class PbLocalHandleMsg {
    /**
     * 交易 持仓 界面上方 的 全平 按钮
     */
    public static final int MSG_ADAPTER_CC_QUANPING_BUTTON_CLICK = 100001;
    /**
     * 交易 持仓 界面上方 的 翻手 按钮
     */
    public static final int MSG_ADAPTER_CC_FANSHOU_BUTTON_CLICK = 100002;
    /**
     * 交易 持仓 界面 的 ListView  的  选择 按钮
     */
    public static final int MSG_ADAPTER_CC_CHOOSE_BUTTON_CLICK = 100000;
    /***
     * 交易 持仓 列表 上方的 切换 按钮
     */
    public static final int MSG_ADAPTER_CC_CHANGE_POSITION = 100008;
    //交易 持仓 查看行情 按钮
    public static final int MSG_ADAPTER_CC_HANGQING_BUTTON_CLICK = 100005;
    //交易 持仓 置顶止损止盈
    public static final int MSG_ADAPTER_CC_ZSZY_BUTTON_CLICK = 100006;
    /**
     * 交易  止损 止盈   界面 上方 的 修改 按钮
     */
    public static final int MSG_ADAPTER_ZSZY_BUTTON_MODIFY_CLICK = 100007;
    /**
     * 交易  市价选择按钮
     */
    public static final int MSG_TRADE_ORDER_SJCHOOSE = 100010;
    /**
     * 交易  腿进 选择按钮
     */
    public static final int MSG_ADAPTER_KR_CHOOSE_BUTTON_CLICK = 100004;

    //交易 权证持仓 选择按钮
    public static final int MSG_ADAPTER_KC_CHOOSE_BUTTON_CLICK = 10000011;
    //交易 可撤 选择按钮
    public static final int MSG_ADAPTER_SELF_CHOOSE_BUTTON_CLICK = 100020;
    //交易 券商列表 选择按钮
    public static final int MSG_ADAPTER_FZ_CHOOSE_BUTTON_CLICK = 100003;
    //交易 可撤 全部 撤单按钮
    public static final int MSG_ADAPTER_KC_CD_BUTTON_CLICK = 100011;

    /**
     * 交易可撤列表 详情 撤单 按钮
     */
    public static final int MSG_ADAPTER_CD_BUTTON_CLICK = 100012;
    /**
     * 交易委托列表 详情 撤单 按钮
     */
    public static final int MSG_ADAPTER_WT_CD_BUTTON_CLICK = 1000111;
    //交易可撤列表 详情 改价按钮
    public static final int MSG_ADAPTER_GAIJIA_BUTTON_CLICK = 100013;
    /**
     * 买入 撤单
     */
    public static final int MSG_KC_BUY_ALL_CD_BUTTON_CLICK = 100013;
    /**
     * 卖出 撤单
     */
    public static final int MSG_KC_SELL_ALL_CD_BUTTON_CLICK = 100014;
    /**
     * 全部 撤单
     */
    public static final int MSG_KC_ALL_CD_BUTTON_CLICK = 100015;
    /**
     * Besides the two duplicates noted below, this code sits close to 100004 but is a different
     * value.
     */
    public static final int MSG_ADAPTER_CDLIST_RED_SPOT = 1000040;
    //交易持仓详情 帐号信息更多按钮
    public static final int MSG_ADAPTER_ACCINFO_BUTTON_CLICK = 100031;

    /**
     * 交易 持仓列表 的详情 按钮
     */
    public static final int MSG_ADAPTER_CC_XIANGQING_BUTTON_CLICK = 1000023;
    /**
     * 开市时报单超时
     */
    public static final int MSG_REQ_TIMEOUT_ERRORCODE = -2000;
    /**
     * 只搜出一个结果 并且没有精确的代码
     */
    public static final int MSG_SEARCH_STOCK_ONLY_ONE = 100003;
    /**
     * 获取交易返回的 点击登出消息
     */
    public static final int MSG_ADAPTER_LOGOUT_BUTTON_CLICK = 100030;

    //交易持仓详情 GOLDHY按钮
    public static final int MSG_ADAPTER_GOLDHY_BUTTON_CLICK = 100032;

    //wiki说明列表按钮点击
    public static final int MSG_ADAPTER_ZDXQSZ_BUTTON_CLICK = 100100;

    //wiki 改为全撤
    public static final int MSG_ADAPTER_ZDXQ_CHANGE_BUTTON_CLICK = 100101;

    //wiki 取消
    public static final int MSG_ADAPTER_ZDXQ_CANCLE_BUTTON_CLICK = 100102;

    // 日期选择界面返回码
    public final static int MSG_H5_QQ_TJD_SEARCH_REQUEST_CODE = 9876;

    // 期权行情结果码
    public final static int MSG_H5_QH_QHQQ_SEARCH_RESULT_CODE = 8888;
    // 请求码
    public final static int MSG_H5_QH_QHQQ_SEARCH_REQUEST_CODE = 8889;
    /**
     * Intent extra key for the result of the option quote search, used with request code 8889 and
     * result code 8888.
     */
    public final static String MSG_H5_QH_QHQQ_SEARCH_KEY = "MSG_H5_QH_QHQQ_SEARCH_KEY";
    /**
     * This key string matches MSG_H5_QH_QQ_QUICK_SEARCH_KEY_CODEINFO_CANTRADE, so both searches
     * read the same extra name.
     */
    public final static String MSG_H5_QH_QHQQ_SEARCH_KEY_CODEINFO_CANTRADE = "canTradeKey";
    public final static String MSG_H5_QH_QHQQ_SEARCH_CODEINFO_KEY = "codeInfoKey";

    //登录QQ是否有期权快速选项交易
    public final static int MSG_H5_QH_QQ_QUICK_SEARCH_RESULT_CODE = 8886;
    // 请求码
    public final static int MSG_H5_QH_QQ_QUICK_SEARCH_REQUEST_CODE = 8887;
    /**
     * Keys for the quick option search, used with request code 8887 and result code 8886.
     */
    public final static String MSG_H5_QH_QQ_QUICK_SEARCH_KEY = "MSG_H5_QH_QQ_QUICK_SEARCH_KEY";
    public final static String MSG_H5_QH_QQ_QUICK_SEARCH_KEY_CODEINFO_CANTRADE = "canTradeKey";
    public final static String MSG_H5_QH_QQ_QUICK_SEARCH_CODEINFO_KEY = "codeInfoKey";

}
