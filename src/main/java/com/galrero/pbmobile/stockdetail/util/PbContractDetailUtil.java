package com.galrero.pbmobile.stockdetail.util;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbKDateTools;

import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * Helpers shared by the contract detail screens: the icons they use, the chart settings kept in
 * the "MySettingConfig" preferences, the holding-line label and the regrouping of minute bars.
 */
public class PbContractDetailUtil {
    private static final String PREF_FILE = "MySettingConfig";
    private static final String PREF_KEY_LANDSCAPE_SUB_VIEW_SHOW = "PREF_KEY_IS_LANDSCAPE_SUB_VIEW_SHOW";
    private static final String PREF_KEY_KLINE_WIDTH = "PREF_KEY_KLINE_WIDTH_AFTER_SCALE";
    private static final String PREF_KEY_BAND_HIGH_LOW_PRICE = "PREF_KEY_IS_BAND_HIGH_LOW_PRICE_OPEN";
    private static final String PREF_KEY_LINE_TRADE_PRICE = "PREF_KEY_LINE_TRADE_PRICE";
    private static final int DEFAULT_KLINE_WIDTH = 9;

    public static int getTradeBtnResId() {
        return R.drawable.pb_detail_trade_btn;
    }

    public static int getLandscapeAddSelfBtnResId() {
        return R.drawable.pb_detail_landscape_add_self;
    }

    public static int getLandscapeDeleteSelfBtnResId() {
        return R.drawable.pb_detail_landscape_delete_self;
    }

    public static int getLandscapeTradeBtnResId() {
        return R.drawable.pb_detail_landscape_trade;
    }

    public static int getKMKMPopItemResId() {
        return R.drawable.pb_detail_kmkm_pop_item;
    }

    /** Badge of a covered position. */
    public static int getBeiIconResId() {
        return R.drawable.pb_detail_icon_bei;
    }

    /** Badge of a plain (margin-held) position. */
    public static int getBaoIconResId() {
        return R.drawable.pb_detail_icon_bao;
    }

    public static int getQiIconResId() {
        return R.drawable.pb_detail_icon_qi;
    }

    /** Landscape K-line: indicator sub-chart shown (double) or hidden (single). */
    public static void openLandscapeSubView() {
        PbPreferenceEngine.getInstance().saveBoolean(PREF_FILE, PREF_KEY_LANDSCAPE_SUB_VIEW_SHOW, true);
    }

    public static void closeLandscapeSubView() {
        PbPreferenceEngine.getInstance().saveBoolean(PREF_FILE, PREF_KEY_LANDSCAPE_SUB_VIEW_SHOW, false);
    }

    public static boolean isLandscapeSubViewShow() {
        return PbPreferenceEngine.getInstance().getBoolean(PREF_FILE, PREF_KEY_LANDSCAPE_SUB_VIEW_SHOW, true);
    }

    /** Bar width (px) the user last zoomed the K-line to. */
    public static int getKLineWidthAfterScale() {
        return PbPreferenceEngine.getInstance().getInt(PREF_FILE, PREF_KEY_KLINE_WIDTH, DEFAULT_KLINE_WIDTH);
    }

    public static void saveKLineWidthAfterScale(int width) {
        PbPreferenceEngine.getInstance().saveInt(PREF_FILE, PREF_KEY_KLINE_WIDTH, width);
    }

    /** Band high/low price labels on the K-line (set on the band-price settings page). */
    public static boolean isBandHighLowPriceOpen() {
        return PbPreferenceEngine.getInstance().getBoolean(PREF_FILE, PREF_KEY_BAND_HIGH_LOW_PRICE, false);
    }

    public static void setBandHighLowPriceOpen(boolean open) {
        PbPreferenceEngine.getInstance().saveBoolean(PREF_FILE, PREF_KEY_BAND_HIGH_LOW_PRICE, open);
    }

    /** Price type the line-trade order uses (set on the choice settings page). */
    public static String getLineTradePrice() {
        return PbPreferenceEngine.getInstance().getString(PREF_FILE, PREF_KEY_LINE_TRADE_PRICE, "对手价");
    }

    /**
     * Label in front of a holding line: long/short for futures options, else right/obligation
     * position, marked when covered (field 125 = "1").
     */
    public static String getJzFlagStr(boolean mmbz, boolean isQHQQ, String tradeMarket, JSONObject holdInfo, PbFutureOption option) {
        if (isQHQQ) {
            return mmbz ? "多" : "空";
        }
        boolean covered = holdInfo != null && "1".equals(holdInfo.getAsString("125"));
        return (mmbz ? "权利仓" : "义务仓") + (covered ? "(备兑)" : "");
    }

    /**
     * Regroups history bars of the base frequency into the bars of viewType: 1-min into 3-min (7),
     * 5-min into 10-min (15), 15-min (9) and 30-min (10), 60-min into 120-min (12) and 240-min
     * (13). Groups never cross a trading day; a day's last group may hold fewer bars.
     */
    public static ArrayList<PbKLineRecord> processHistoryMinutesKLine(ArrayList<PbKLineRecord> kLines, int viewType, PbStockRecord stockRecord) {
        int groupSize;
        switch (viewType) {
            case 7:
                groupSize = 3;
                break;
            case 15:
                groupSize = 2;
                break;
            case 9:
                groupSize = 3;
                break;
            case 10:
                groupSize = 6;
                break;
            case 12:
                groupSize = 2;
                break;
            case 13:
                groupSize = 4;
                break;
            default:
                return kLines;
        }
        ArrayList<PbKLineRecord> result = new ArrayList<>();
        if (kLines == null) {
            return result;
        }
        PbKLineRecord group = null;
        int count = 0;
        for (PbKLineRecord kLine : kLines) {
            if (group != null && count < groupSize && PbKDateTools.same_trade_day(group, kLine, stockRecord)) {
                group.date = kLine.date;
                group.time = kLine.time;
                group.close = kLine.close;
                group.clearPrice = kLine.clearPrice;
                group.ccl = kLine.ccl;
                group.high = Math.max(group.high, kLine.high);
                group.low = Math.min(group.low, kLine.low);
                group.volume += kLine.volume;
                group.volSell += kLine.volSell;
                group.amount += kLine.amount;
                group.raiseNum = kLine.raiseNum;
                group.fallNum = kLine.fallNum;
                count++;
            } else {
                group = new PbKLineRecord();
                group.Copy(kLine);
                result.add(group);
                count = 1;
            }
        }
        return result;
    }

    /** The day's volume a trend holds: its minutes' volumes summed. */
    public static double getTrendVolume(ArrayList<PbTrendRecord> trends) {
        double volume = 0;
        for (PbTrendRecord t : trends) {
            volume += t.volume;
        }
        return volume;
    }
}
