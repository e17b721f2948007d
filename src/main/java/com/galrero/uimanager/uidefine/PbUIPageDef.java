/*
 * Holds integer page IDs as public static fields and nothing else, so callers read them as
 * PbUIPageDef.NAME without creating an instance. The values are grouped by their leading digits,
 * as the block comments show, but declaration order does not follow numeric order. Every field
 * except SEPERATE_JSD_PAGEID is final with a literal value, so the compiler copies the number into
 * each class that reads it. Changing such a value therefore means recompiling those classes too,
 * or they keep the old number.
 */
package com.galrero.uimanager.uidefine;

/**
 * 定义页面编号
 */
public class PbUIPageDef {
	/**
	 * Negative, so it lies below every page ID declared here and cannot equal any of them.
	 */
	public static final int PB_BACK = -1;
    /**
     * This is the only field here that is not final, so any code can reassign it at runtime and
     * readers see the current value rather than a copied literal. For the same reason it cannot be
     * a switch case label, unlike the others. Its starting value, 19999, is below 500001, the
     * lowest page ID in the class.
     */
    public static int SEPERATE_JSD_PAGEID = 19999;

	/**
	 * 600000 系统页面
	 */
	public static final int PBPAGE_ID_EXIT_SDK = 600000;
	/**
	 * The system pages count up from 600000 by one each.
	 */
	public static final int PBPAGE_ID_FIRST_NAVIGATOR = 600001;
	public static final int PBPAGE_ID_SECOND_NAVIGATOR = 600002;

	/**
	 * 700000 - 709999 底部导航
	 */
	// 首页
	public static final int PBPAGE_ID_HOMEPAGE_STATEBAR = 700001;
	// 我的
	public static final int PBPAGE_ID_MINE_STATEBAR = 705001;

	/**
	 * 行情：801000
	 */
	public static final int PBPAGE_ID_HQ = 801000;
	//自选股
	public static final int PBPAGE_ID_SELFSTOCK = 803000;
	/**
	 * The edit page is 803001 and the back page is 803002, the reverse of their declaration order,
	 * so read the values, not the positions, before adding a neighbour.
	 */
	public static final int PBPAGE_ID_SELFSTOCK_BACK = 803002;
	public static final int PBPAGE_ID_SELFSTOCK_EDIT = 803001;
	public static final int PBPAGE_ID_SELFSTOCK_MULTICOLUMN = 803003;
    /**
     * The analysis base is 804000, VIX is 804002, and ring selection takes 804001 between them.
     */
    public static final int PBPAGE_ID_RING_SELECTION = 804001;
    public static final int PBPAGE_ID_ANALYSE = 804000;
    public static final int PBPAGE_ID_ANALYSE_VIX = 804002;

	/**
	 * 交易：802000
	 */
	public static final int PBPAGE_ID_TRADE = 802000;

	/**
	 * The generic detail, landscape detail and search pages take 801001 to 801003, just above the
	 * quote root 801000.
	 */
	public static final int PBPAGE_ID_STOCK_DETAIL = 801001;
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL = 801002;
	public static final int PBPAGE_ID_STOCK_SEARCH = 801003;
	/**
	 * This ID sits in the 805xxx block that the "mine" pages use further down, not in 801xxx.
	 */
	public static final int PBPAGE_ID_HQ_LOGIN = 805024;
	public static final int PBPAGE_ID_NET_MARKET = 820040;
	/**
	 * The MINI_ pages run 820110 to 820112 in the 820xxx block, which they share with the net
	 * market page (820040) and the risk pages.
	 */
	public static final int MINI_HQ = 820110;
	public static final int MINI_TRADE_LOGIN = 820111;
	public static final int MINI_OPTION_PAGE = 820112;

	/**
	 * 股票页面ID管理
	 * 801100
	 */
	public static final int PBPAGE_ID_HQ_STOCK = 801100;
	/**
	 * Stock quote sub-pages count up from the root 801100: 801101 for HS through 801113 for ZT,
	 * with the two detail IDs 801109 and 801110 placed between the list pages and HY.
	 */
	public static final int PBPAGE_ID_HQ_STOCK_HS = 801101;
	public static final int PBPAGE_ID_HQ_STOCK_GZ = 801102;
	public static final int PBPAGE_ID_HQ_STOCK_BK = 801103;
	public static final int PBPAGE_ID_HQ_STOCK_MG = 801104;
	public static final int PBPAGE_ID_HQ_STOCK_HK = 801105;
	public static final int PBPAGE_ID_HQ_STOCK_HGT = 801106;
	public static final int PBPAGE_ID_HQ_STOCK_HS_LIST = 801107;
	public static final int PBPAGE_ID_HQ_STOCK_GZ_LIST = 801108;
    /**
     * In every market block the landscape detail ID is the portrait ID plus one: 801109 to 801110
     * here, 801203 to 801204 for options and 801306 to 801307 for futures.
     */
    public static final int PBPAGE_ID_STOCK_DETAIL_GUPIAO = 801109;
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_GUPIAO = 801110;
    public static final int PBPAGE_ID_HQ_STOCK_HY = 801111;
	public static final int PBPAGE_ID_HQ_STOCK_DQ = 801112;
	public static final int PBPAGE_ID_HQ_STOCK_ZT = 801113;
	/**
	 * 股指期权
	 * 801200
	 */
	public static final int PBPAGE_ID_HQ_OPTION = 801200;
	/**
	 * Option sub-pages follow the root 801200 at 801201 to 801204.
	 */
	public static final int PBPAGE_ID_HQ_OPTION_SX = 801201;
	public static final int PBPAGE_ID_HQ_OPTION_RCHY = 801202;
	public static final int PBPAGE_ID_STOCK_DETAIL_QIQUAN = 801203;
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QIQUAN = 801204;


	/**
	 * 期货
	 * 801300
	 */
	public static final int PBPAGE_ID_HQ_QH = 801300;
	/**
	 * Futures sub-pages run 801301 to 801308. The QHQQ group restarts at 801310 and runs to
	 * 801314, so it stays inside the 801300 block with its own sub-range.
	 */
	public static final int PBPAGE_ID_HQ_QH_ZLHY = 801301;
	public static final int PBPAGE_ID_HQ_QH_ZJS = 801302;
	public static final int PBPAGE_ID_HQ_QH_SQS = 801303;
	public static final int PBPAGE_ID_HQ_QH_ZSS = 801304;
	public static final int PBPAGE_ID_HQ_QH_DSS = 801305;
	public static final int PBPAGE_ID_STOCK_DETAIL_QIHUO = 801306;
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QIHUO = 801307;
	public static final int PBPAGE_ID_HQ_QH_NYZX = 801308;
	public static final int PBPAGE_ID_HQ_QHQQ_TX = 801310;
	public static final int PBPAGE_ID_HQ_QHQQ_SX = 801311;
	public static final int PBPAGE_ID_HQ_QHQQ_RCHY = 801312;
	public static final int PBPAGE_ID_STOCK_DETAIL_QHQQ = 801313;
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QHQQ = 801314;

	/**
	 * 贵金属
	 * 801500
	 */
	public static final int PBPAGE_ID_HQ_GJS = 801500;
	/**
	 * The 801500 block is declared before the 801400 block. Java ignores field order, so only the
	 * values matter.
	 */
	public static final int PBPAGE_ID_HQ_GJS_RCHY = 801501;
	public static final int PBPAGE_ID_STOCK_DETAIL_GJS = 801502;
	public static final int PBPAGE_ID_STOCK_DETAIL_LANDSCAPE_DETAIL_GJS = 801503;

	/**
	 * 现货
	 * 801400
	 */
	public static final int PBPAGE_ID_HQ_XH = 801400;
	/**
	 * The spot block repeats the pattern root, RCHY at root + 1, then detail and landscape at root
	 * + 2 and root + 3: 801400, 801401, 801402, 801403.
	 */
	public static final int PBPAGE_ID_HQ_XH_RCHY = 801401;
	public static final int PBPAGE_ID_STOCK_DETAIL_XIANHUO = 801402;
	public static final int PBPAGE_ID_STOCK_DETAIL_LANDSCAPE_DETAIL_XIANHUO = 801403;

	/**
	 * 自选
	 * 801600
	 */
	public static final int PBPAGE_ID_HQ_MINE = 801600;

	/**
	 * 外盘
	 * 801700
	 */
	public static final int PBPAGE_ID_HQ_WAIPAN = 801700;
	/**
	 * The outer-market pages use root + 1 for the list and root + 2 and root + 3 for the detail
	 * pair: 801701 to 801703.
	 */
	public static final int PBPAGE_ID_HQ_WP_ALL = 801701;
	public static final int PBPAGE_ID_STOCK_DETAIL_WAIPAN = 801702;
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_WAIPAN = 801703;



	/**
	 * Loading and home-auth take 800000 and 800001. The other 800xxx IDs below are declared out of
	 * numeric order (800006 to 800020), so check the whole block before picking a free number.
	 */
	public static final int PBPAGE_ID_LOADING = 800000;
	public static final int PBPAGE_ID_HOME_AUTH = 800001;
	public static final int PBPAGE_ID_RISK_CAP_TEST = 820010;
	public static final int PBPAGE_ID_RISK_CAP_NOTIFY = 820020;
	public static final int PBPAGE_ID_RISK_WARNING_SIGN = 820030;
	/**
	 * This is the base of the 820xxx block; the risk pages sit at 820010, 820020 and 820030.
	 */
	public static final int PBPAGE_ID_PERSONAL_INFO = 820000;


    public static final int PBPAGE_ID_ZQ_OPEN_ACC = 800015;
    public static final int PBPAGE_ID_CALL_PHONE = 800007;
    public static final int PBPAGE_ID_CUSTOM_OPEN_ACC = 800018;
	public static final int PBPAGE_ID_DONGWU_ZT = 800016;
	public static final int PBPAGE_ID_QQ_TJD_SEARCH = 800020;
	public static final int PBPAGE_ID_QH_QHQQ_SEARCH = 800019;
	public static final int PBPAGE_ID_QH_QQ_QUICK_SEARCH = 800017;
	public static final int PBPAGE_ID_SEARCH_ALL = 800013;
    public static final int PBPAGE_ID_OPEN_ACC = 800006;
    public static final int PBPAGE_ID_SET_PESTURES_PWD = 800008;
    public static final int PBPAGE_ID_VER_PESTURES_PWD = 800009;
	public static final int PBPAGE_ID_WD = 800010;
    public static final int PBPAGE_ID_AUTH_RESTART = 800011;
	/**
	 * Alone in the 808xxx range.
	 */
	public static final int PBPAGE_ID_YTZ_MANAGEMENT = 808000;
	/**
	 * 三方应用
	 */
	public static final int PBPAGE_ID_ThirdAPP = 809000;
	/**
	 * The sub-IDs are the 809000 base plus 1 and plus 2.
	 */
	public static final int PBPAGE_ID_ThirdAPP_1 = 809001;
	public static final int PBPAGE_ID_ThirdAPP_2 = 809002;

    /**
     * 首页
     */
    public static final int PBPAGE_ID_HOMEPAGE = 900001;
    /**
     * 系统浏览器
     */
    public static final int PBPAGE_ID_SYSTEM_BROWSER = 900003;
	/**
	 * These continue the 9000xx group that starts with the homepage (900001) and the system
	 * browser (900003).
	 */
	public static final int PBPAGE_ID_H5_NATIVE = 900004;
	public static final int PBPAGE_ID_H5 = 900005;
	public static final int PBPAGE_ID_STATE_H5 = 900014;

    /**
     * 我的
     */
    public static final int PBPAGE_ID_MINE = 805001;
    /**
     * The 805xxx block spans 805001 to 805026 across several places in this class, including HQ
     * login (805024) above and the user agreement and privacy pages (805022, 805021) further down.
     */
    public static final int PBPAGE_ID_ABOUT = 805009;
    public static final int PBPAGE_ID_REGISTER = 805005;
	public static final int PBPAGE_ID_PHONE_MODIFY = 805023;
    public static final int PBPAGE_ID_JY_ACCOUT_BIND = 805004;
    public static final int PBPAGE_ID_SYS_SETTING = 805007;
    public static final int PBPAGE_ID_JY_SETTING = 805006;
	/**
	 * At 500001 this is the lowest positive ID in the class, below every other block.
	 */
	public static final int PBPAGE_ID_HOMEPAGE_SHENWAN = 500001;
	public static final int PBPAGE_ID_TOOL = 909000;
	public static final int PBPAGE_ID_ACCOUNT_MANAGER = 805011;
	/**
	 * At 999001 this is the highest ID in the class.
	 */
	public static final int PBPAGE_ID_HOME_AUTH_MEIERYA = 999001;
	/**
	 * Declared here, but its value follows the futures JSD text page (802312) in the 8023xx range.
	 */
	public static final int PBPAGE_ID_TRADE_QUICK_SEARCH = 802313;
	public static final int PBPAGE_ID_LOG_UPLOAD = 905012;
	public static final int PBPAGE_ID_BOCAI = 805025;
	public static final int PBPAGE_ID_PRIVATE_SETTING = 805026;

    /**
     * 发现
     */
    public static final int PBPAGE_ID_FAXIAN = 907000;
	/**
	 * 理财
	 */
    public static final int PBPAGE_ID_LICAI = 906000;

    /**
     * 交易页面ID管理
     */
     public static final int PBPAGE_ID_TRADE_SETTINGS = 802001;
     /**
      * Trade account pages count up from settings at 802001 to the service-type page at 802007.
      */
     public static final int PBPAGE_ID_TRADE_LOGIN = 802002;
     public static final int PBPAGE_ID_TRADE_AUTOLOGIN = 802003;
     public static final int PBPAGE_ID_TRADE_CHANGE_PWD = 802004;
     public static final int PBPAGE_ID_TRADE_LOGIN_SUB = 802005;
    /**
     * 手机验证码注册账号界面
     */
     public static final int PBPAGE_ID_TRADE_SMS_REGIS = 802006;
    /**
     * 具体业务类型
     */
     public static final int PBPAGE_ID_TRADE_SERVER_TYPE = 802007;
     /**
      * The fingerprint pages continue the 8023xx numbers after 802313, and the YJY bind pages jump
      * to 802340 and 802341.
      */
     public static final int PBPAGE_ID_TRADE_FINGERPRING_BIND=802314;
     public static final int PBPAGE_ID_TRADE_FINGER_OPEN = 802315;
     public static final int PBPAGE_ID_TRADE_BIND_YJY_DIALOG = 802340;
     public static final int PBPAGE_ID_TRADE_BIND_YJY_PROGRESS = 802341;

    //////////////////////股票///////////////////////////////
     public static final int PBPAGE_ID_TRADE_STOCK = 802100;
     /**
      * Buy and sell are the stock root + 1 and + 2. The XGSG group starts at 802150, with SGSG at
      * 802151 and GZNHG at 802152.
      */
     public static final int PBPAGE_ID_TRADE_STOCK_BUY = 802101;
     public static final int PBPAGE_ID_TRADE_STOCK_SELL = 802102;
     public static final int PBPAGE_ID_TRADE_STOCK_XGSG = 802150;
     public static final int PBPAGE_ID_TRADE_STOCK_GZNHG = 802152;
     public static final int PBPAGE_ID_TRADE_STOCK_XGSG_SGSG = 802151;

    //期权
    public static final int PBPAGE_ID_TRADE_OPTION = 802200;
    /**
     * Option trade sub-pages use 802201 to 802214 with gaps and out of declaration order, so
     * search the group before choosing a new value.
     */
    public static final int PBPAGE_ID_TRADE_OPTION_XD = 802201;
    public static final int PBPAGE_ID_TRADE_OPTION_XQ = 802204;
    public static final int PBPAGE_ID_TRADE_OPTION_SELECT = 802207;
    public static final int PBPAGE_ID_TRADE_OPTION_ZDXQ = 802209;
    public static final int PBPAGE_ID_TRADE_OPTION_HBXQ = 802214;
    public static final int PBPAGE_ID_TRADE_OPTION_BDSD = 802208;
    public static final int PBPAGE_ID_TRADE_OPTION_ZHCLBZJ_SH = 802212;
    public static final int PBPAGE_ID_TRADE_OPTION_ZHCLBZJ_SZ = 802213;
    public static final int PBPAGE_ID_TRADE_OPTION_THREE_V_WuDang = 802211;
    public static final int PBPAGE_ID_TRADE_OPTION_THREE_V_Fenxi = 802210;

    /**
     * Quick trade and its login page take 802400 and 802401.
     */
    public static final int PBPAGE_ID_TRADE_QUICK_TRADE = 802400;
    public static final int PBPAGE_ID_TRADE_QUICK_TRADE_LOGIN = 802401;

    //融资融券
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ = 802500;
    /**
     * The margin sub-pages run 802501 to 802507 with no gap.
     */
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_BUY = 802501;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_SELL = 802502;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_RZMR = 802503;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MQHQ = 802504;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_RQMC = 802505;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MQHK = 802506;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_XQHQ = 802507;

    /**
     * Gold order entry is root + 1, 802601.
     */
    public static final int PBPAGE_ID_TRADE_GOLD = 802600;
    public static final int PBPAGE_ID_TRADE_GOLD_XD = 802601;

    /**
     * The futures group spans 802300 to 802312: order entry at 802301, then the JSD and
     * futures-option pages at 802309 to 802312.
     */
    public static final int PBPAGE_ID_TRADE_FUTURE = 802300;
    public static final int PBPAGE_ID_TRADE_FUTURE_XD = 802301;
    public static final int PBPAGE_ID_TRADE_FUTURE_JSDWEB = 802309;
    public static final int PBPAGE_ID_TRADE_FUTOPTN_XQ = 802310;
    public static final int PBPAGE_ID_TRADE_FUTOPTN_ZDC = 802311;
    public static final int PBPAGE_ID_TRADE_FUTURE_JSDTXT = 802312;

    /**
     * The 902xxx IDs pair with the 802xxx trade roots: adding 100000 to a root gives the base of
     * its 902xxx group. For example 802600 + 100000 = 902600, and gold WT is 902602.
     */
    public static final int PBPAGE_ID_TRADE_HOMEPAGE = 902000;

    //外盘
    public static final int PBPAGE_ID_TRADE_WAIPAN= 802800;
    /**
     * Outer-market order, entrust, deal and position pages are 802801 to 802804. Its MORE and ZJXZ
     * pages sit at 902805 and 902806.
     */
    public static final int PBPAGE_ID_TRADE_WAIPAN_XD = 802801;
    public static final int PBPAGE_ID_TRADE_WAIPAN_WT = 802802;
    public static final int PBPAGE_ID_TRADE_WAIPAN_CJ = 802803;
    public static final int PBPAGE_ID_TRADE_WAIPAN_CC = 802804;

    /**
     * The option group's 902xxx pages are 902202 to 902212, except 3V at 902007, which lies
     * outside the 9022xx range.
     */
    public static final int PBPAGE_ID_TRADE_OPTION_CC = 902206;
    public static final int PBPAGE_ID_TRADE_OPTION_MNKH = 902212;
    public static final int PBPAGE_ID_TRADE_OPTION_YYZZ = 902210;
    public static final int PBPAGE_ID_TRADE_OPTION_3V = 902007;
    public static final int PBPAGE_ID_TRADE_OPTION_MORE = 902205;
    public static final int PBPAGE_ID_TRADE_OPTION_ZSZY = 902208;
    public static final int PBPAGE_ID_TRADE_OPTION_TJD = 902207;
    public static final int PBPAGE_ID_TRADE_OPTION_WT = 902203;
    public static final int PBPAGE_ID_TRADE_OPTION_ZJLS = 902211;
    public static final int PBPAGE_ID_TRADE_OPTION_CJ = 902202;

    /**
     * 用户中心
     */
	public static final int PBPAGE_ID_USER_CENTER = 905002;

    /**
     * 消息中心
     */
    public static final int PBPAGE_ID_MSG_CENTER = 905003;


	// 新闻板块
	public static final int PBPAGE_ID_NEWS_LIST = 904000;

	/**
	 * The news pages count up from the list root 904000 to 904003.
	 */
	public static final int PBPAGE_ID_NEWS_CJRL = 904001;
	public static final int PBPAGE_ID_NEWS_DETAIL = 904002;
	public static final int PBPAGE_ID_NEWS_HOME = 904003;
	/**
	 * The agreement, privacy, cloud room and address pages belong to the 805xxx block. Change
	 * password (905010) shares 905xxx with the user center, the message center and log upload.
	 */
	public static final int PBPAGE_ID_USER_AGREEMENT = 805022;
	public static final int PBPAGE_ID_PRIVACY_POLICY = 805021;
	public static final int PBPAGE_ID_CLOUDROOM_VEDIO = 805010;
	public static final int PBPAGE_ID_CHANGE_PWD = 905010;
	public static final int PBPAGE_ID_SYS_ADDRESS = 805008;

	/**
	 * The stock trade list pages take 902103 to 902107, matching root 802100 + 100000.
	 */
	public static final int PBPAGE_ID_TRADE_STOCK_CC = 902104;
	public static final int PBPAGE_ID_TRADE_STOCK_CJ = 902106;
	public static final int PBPAGE_ID_TRADE_STOCK_YZZZ = 902107;
	public static final int PBPAGE_ID_TRADE_STOCK_MORE = 902105;
	public static final int PBPAGE_ID_TRADE_STOCK_WT = 902103;

	/**
	 * The futures 902xxx pages run 902302 to 902308, while 802309 to 802312 stay on the 802xxx
	 * side of the same group.
	 */
	public static final int PBPAGE_ID_TRADE_FUTURE_WT = 902302;
	public static final int PBPAGE_ID_TRADE_FUTURE_CJ = 902303;
	public static final int PBPAGE_ID_TRADE_FUTURE_CC = 902305;
	public static final int PBPAGE_ID_TRADE_FUTURE_TJD = 902304;
	public static final int PBPAGE_ID_TRADE_FUTURE_MORE = 902306;//更多
	public static final int PBPAGE_ID_TRADE_FUTURE_ZJXZ = 902307;
    public static final int PBPAGE_ID_TRADE_FUTURE_YQZZ = 902308;//转账

	/**
	 * The gold 902xxx pages run 902602 to 902613 with no gap.
	 */
	public static final int PBPAGE_ID_TRADE_GOLD_WT = 902602;
	public static final int PBPAGE_ID_TRADE_GOLD_CJ = 902603;
	public static final int PBPAGE_ID_TRADE_GOLD_CC = 902604;
	public static final int PBPAGE_ID_TRADE_GOLD_MORE = 902605;
	public static final int PBPAGE_ID_TRADE_GOLD_KCCX = 902606;
	public static final int PBPAGE_ID_TRADE_GOLD_THSQ = 902607;
	public static final int PBPAGE_ID_TRADE_GOLD_THCX = 902608;
	public static final int PBPAGE_ID_TRADE_GOLD_LSCJ = 902609;
	public static final int PBPAGE_ID_TRADE_GOLD_JGSB = 902610;
	public static final int PBPAGE_ID_TRADE_GOLD_YGZZ = 902611;
	public static final int PBPAGE_ID_TRADE_GOLD_YYZZ = 902612;
	public static final int PBPAGE_ID_TRADE_GOLD_LSWT = 902613;

	//外盘
    public static final int PBPAGE_ID_TRADE_WAIPAN_MORE = 902805;
    /**
     * This is the outer-market root 802800 + 100000 + 6, right after MORE at 902805.
     */
    public static final int PBPAGE_ID_TRADE_WAIPAN_ZJXZ = 902806;

    //现金
    public static final int PBPAGE_ID_TRADE_CASH = 802700;
    /**
     * The cash group follows the same pairing: order entry 802701, list pages 902702 to 902707.
     */
    public static final int PBPAGE_ID_TRADE_CASH_XD = 802701;
	public static final int PBPAGE_ID_TRADE_CASH_WT = 902702;
	public static final int PBPAGE_ID_TRADE_CASH_CJ = 902703;
	public static final int PBPAGE_ID_TRADE_CASH_CC = 902704;
	public static final int PBPAGE_ID_TRADE_CASH_MORE = 902705;
	public static final int PBPAGE_ID_TRADE_CASH_ZJXZ = 902706;
	public static final int PBPAGE_ID_TRADE_CASH_CRJ = 902707;

    /**
     * These pick up the margin numbering where 802507 ended, starting at 902508 and ending at
     * 902513.
     */
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_XJHK = 902508;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_WT = 902509;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_CC = 902510;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MORE = 902511;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_CJ = 902512;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_DBPHZ = 902513;


}
