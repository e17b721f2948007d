/*
 * Holds the multi-column page's data in lists indexed by a stock's position in selfList: records,
 * name-table items, trend points and, per view type, K-line bars. getSelfStock must run first to
 * fill selfList and records. initTrendList or initKLineList then sends one request per stock and
 * remembers each request number's position. The return methods store a reply only if its number is
 * still pending. refreshPush updates the last point or bar of visible stocks from pushed quotes.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.selfstock.multicolumn.PbMultiColumnSettings;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data of the multi-column self-stock page: the self stocks, their quote records, and per stock
 * the trend points or the K-line bars of the chosen view type. Requests go to the quote module
 * (trend: function 11, history: function 13) and replies are matched by request number.
 */
public class SelfStockDataManager {

    private static final int PAGE_ID = 803003;

    /**
     * Source list of stocks; its positions are the indexes used by every other list here.
     */
    public List<BasicInfoBean> selfList = new ArrayList<>();
    public ArrayList<PbNameTableItem> selfStockNametTable = new ArrayList<>();

    private final MultiColumnSelfStockActivity activity;
    private final PbModuleObject moduleObject = new PbModuleObject();
    /**
     * When set, it replaces the saved self stocks in getSelfStock.
     */
    private List<BasicInfoBean> intentList;
    private final ArrayList<PbStockRecord> records = new ArrayList<>();
    private final ArrayList<ArrayList<PbTrendRecord>> trendList = new ArrayList<>();
    /**
     * Bars per view type; each value has one entry per position.
     */
    private final HashMap<Integer, ArrayList<KLineDataBean>> kLineLists = new HashMap<>();
    /**
     * Maps a pending request number to its position. An entry is removed when its reply is
     * handled, so a repeated or unknown reply is ignored.
     */
    private final HashMap<Integer, Integer> trendRequests = new HashMap<>();
    private final HashMap<Integer, Integer> kLineRequests = new HashMap<>();

    public SelfStockDataManager(MultiColumnSelfStockActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public void setSelfListFromIntent(Serializable list) {
        // Anything that is not a List leaves intentList unchanged. The list is copied, so later
        // changes to the caller's list do not reach this one.
        if (list instanceof List) {
            intentList = new ArrayList<>((List<BasicInfoBean>) list);
        }
    }

    private PbHQService service() {
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        // Returns null when the module cannot be found or is not a PbHQService; while mModuleObj
        // stays null, the next call looks it up again.
        return moduleObject.mModuleObj instanceof PbHQService ? (PbHQService) moduleObject.mModuleObj : null;
    }

    /**
     * Reads the self stocks (or the list given by the intent) and their quote records.
     */
    public List<BasicInfoBean> getSelfStock() {
        selfList.clear();
        if (intentList != null) {
            selfList.addAll(intentList);
        } else {
            int num = PbSelfStockManager.getInstance().getSelfStockNum();
            for (int i = 0; i < num; i++) {
                PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                if (code != null) {
                    selfList.add(new BasicInfoBean(code.MarketID, code.ContractID, code.ContractName, code.GroupFlag));
                }
            }
        }
        // records and selfStockNametTable are rebuilt in selfList order, so position i means the
        // same stock in all three.
        records.clear();
        selfStockNametTable.clear();
        for (BasicInfoBean bean : selfList) {
            PbStockRecord record = new PbStockRecord();
            readRecord(record, bean);
            records.add(record);
            PbNameTableItem item = new PbNameTableItem();
            item.MarketID = bean.marketId;
            item.ContractID = bean.contractId;
            item.GroupFlag = bean.GroupFlag;
            selfStockNametTable.add(item);
        }
        return selfList;
    }

    private static boolean readRecord(PbStockRecord record, BasicInfoBean bean) {
        boolean ok;
        if (PbDataTools.isStockQiQuan(bean.marketId)) {
            ok = PbHQDataManager.getInstance().getHQData_QQ().getData(record, bean.marketId, bean.contractId, true);
        } else if (PbDataTools.isStockQHQiQuan(bean.marketId, bean.GroupFlag)) {
            ok = PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, bean.marketId, bean.contractId, true);
        } else {
            ok = PbHQDataManager.getInstance().getHQData_Other().getData(record, bean.marketId, bean.contractId, true);
        }
        // Falls back to the stock's saved name when the quote store gives none, so a stock without
        // quote data still shows a name.
        if (record.ContractName == null || record.ContractName.isEmpty()) {
            record.ContractName = bean.contractName;
        }
        return ok;
    }

    public PbStockRecord getRecord(int position) {
        return position >= 0 && position < records.size() ? records.get(position) : null;
    }

    /**
     * trendList gets one empty list per position even when a request cannot be sent, so later
     * indexing by position stays in range.
     */
    public void initTrendList(int size) {
        trendList.clear();
        trendRequests.clear();
        for (int i = 0; i < size; i++) {
            trendList.add(new ArrayList<PbTrendRecord>());
            requestTrend(i);
        }
    }

    private void requestTrend(int position) {
        PbHQService service = service();
        if (service == null || position >= selfList.size()) {
            return;
        }
        BasicInfoBean bean = selfList.get(position);
        int req = service.HQQueryTrend(PAGE_ID, PAGE_ID, bean.marketId, bean.contractId, "{\"4\":\"0\",\"5\":\"0\"}");
        // A negative request number is not recorded, so that stock's points stay empty.
        if (req >= 0) {
            trendRequests.put(req, position);
        }
    }

    /**
     * Empties the bars of the view type and requests them for every stock (minute views also ask
     * for today's trend, from which today's bars are built).
     */
    public void initKLineList(int size, int viewType) {
        ArrayList<KLineDataBean> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(new KLineDataBean());
        }
        // Only this view type's bars are replaced; other view types' lists are kept.
        kLineLists.put(viewType, list);
        // Pending requests of both kinds are dropped, so replies to requests sent before this call
        // return -1.
        kLineRequests.clear();
        trendRequests.clear();
        trendList.clear();
        PbHQService service = service();
        for (int i = 0; i < size; i++) {
            trendList.add(new ArrayList<PbTrendRecord>());
            if (service == null || i >= selfList.size()) {
                continue;
            }
            BasicInfoBean bean = selfList.get(i);
            // The frequency comes from the view type; view type 9, for example, asks for
            // five-minute history.
            int req = service.HQQueryHistory(PAGE_ID, PAGE_ID, bean.marketId, bean.contractId,
                    PbMultiColumnSettings.getFrequency(viewType), "{\"5\":\"0\",\"6\":\"0\",\"7\":\"0\",\"8\":\"0\",\"9\":\"300\",\"10\":\"0\"}");
            if (req >= 0) {
                kLineRequests.put(req, i);
            }
            // Day K (0 minutes) needs no trend.
            if (PbMultiColumnSettings.getMinutes(viewType) > 0) {
                requestTrend(i);
            }
        }
    }

    public List<ArrayList<PbTrendRecord>> getTrendList() {
        return trendList;
    }

    public List<KLineDataBean> getKLineList(int viewType) {
        ArrayList<KLineDataBean> list = kLineLists.get(viewType);
        return list == null ? new ArrayList<KLineDataBean>() : list;
    }

    /**
     * Stores a trend reply; returns the stock's position or -1 if the reply is not ours.
     */
    public int onTrendReturn(JSONObject data, int reqNo) {
        // Removing the entry first means a second reply with the same number returns -1.
        Integer position = trendRequests.remove(reqNo);
        if (position == null || position >= trendList.size() || position >= records.size()) {
            return -1;
        }
        // Parsing uses the stock's quote record; a null result leaves the stock with no points.
        ArrayList<PbTrendRecord> trends = PbHQDataManager.getInstance().parseHQTrendData(data, records.get(position));
        trendList.get(position).clear();
        if (trends != null) {
            trendList.get(position).addAll(trends);
        }
        return position;
    }

    /**
     * Stores a history reply (15-minute bars are built from 5-minute ones); returns the position
     * or -1.
     */
    public int onKLineReturn(JSONObject data, int reqNo, int viewType) {
        Integer position = kLineRequests.remove(reqNo);
        ArrayList<KLineDataBean> list = kLineLists.get(viewType);
        if (position == null || list == null || position >= list.size() || position >= records.size()) {
            return -1;
        }
        ArrayList<PbKLineRecord> bars = PbHQDataManager.getInstance().parseHQKLineData(data);
        if (bars == null) {
            bars = new ArrayList<>();
        }
        // Only the 15-minute view is converted here; one- and five-minute views use the bars as
        // returned.
        if (viewType == 9) {
            bars = PbContractDetailUtil.processHistoryMinutesKLine(bars, viewType, records.get(position));
        }
        list.get(position).kLineRecords.clear();
        list.get(position).kLineRecords.addAll(bars);
        // If the trend reply came first, today's bars are rebuilt from it now. If it comes later,
        // updateKLineFromTrend has to be called with the position onTrendReturn returns.
        if (!trendList.get(position).isEmpty()) {
            updateKLineFromTrend(viewType, position);
        }
        return position;
    }

    /**
     * Replaces the bars of the trend's day with bars built from the trend points (N points per
     * bar, the opening point folded into the first bar).
     */
    public void updateKLineFromTrend(int viewType, int position) {
        // Day views (0 minutes) and fewer than two trend points leave the bars untouched.
        int minutes = PbMultiColumnSettings.getMinutes(viewType);
        ArrayList<KLineDataBean> list = kLineLists.get(viewType);
        if (minutes <= 0 || list == null || position >= list.size() || position >= trendList.size()) {
            return;
        }
        ArrayList<PbTrendRecord> trends = trendList.get(position);
        if (trends.size() < 2) {
            return;
        }
        // Bars dated the same day as the last trend point are removed before the rebuilt ones are
        // appended.
        int date = trends.get(trends.size() - 1).date;
        ArrayList<PbKLineRecord> bars = list.get(position).kLineRecords;
        for (int i = bars.size() - 1; i >= 0; i--) {
            if (bars.get(i).date == date) {
                bars.remove(i);
            }
        }
        PbKLineRecord bar = null;
        // Point 0 is the opening point, and a new bar starts at points 1, 1+N, 1+2N and so on.
        // With N = 5, points 1 to 5 make the first bar, and points 6 to 10 make the second. The
        // first bar also takes point 0's volume and amount, and its price as open when that price
        // is positive.
        for (int i = 1; i < trends.size(); i++) {
            PbTrendRecord t = trends.get(i);
            // Points without a price are skipped but still count toward the index, so bar
            // boundaries stay on fixed slots.
            if (t.now <= 0) {
                continue;
            }
            if (bar == null || (i - 1) % minutes == 0) {
                bar = new PbKLineRecord();
                bar.date = t.date;
                bar.open = i == 1 && trends.get(0).now > 0 ? trends.get(0).now : t.now;
                bar.high = bar.open;
                bar.low = bar.open;
                if (i == 1) {
                    bar.volume += trends.get(0).volume;
                    bar.amount += trends.get(0).amount;
                }
                bars.add(bar);
            }
            // Each point sets the bar's time, close and open interest to its own, so the bar ends
            // with its last priced point; the time is scaled by 100.
            bar.time = t.time * 100;
            bar.close = t.now;
            bar.high = Math.max(bar.high, Math.max(t.now, t.high));
            // A non-positive point low is ignored, and only the price counts.
            bar.low = Math.min(bar.low, t.low > 0 ? Math.min(t.low, t.now) : t.now);
            bar.volume += t.volume;
            bar.amount += t.amount;
            bar.ccl = t.ccl;
        }
    }

    /**
     * Re-reads the quotes of the visible stocks; the ones that changed get their last trend point
     * or last bar updated, and their positions are returned.
     */
    public List<Integer> refreshPush(int[] visiblePositions, int viewType) {
        List<Integer> changed = new ArrayList<>();
        if (visiblePositions == null) {
            return changed;
        }
        for (int position : visiblePositions) {
            if (position < 0 || position >= selfList.size() || position >= records.size()) {
                continue;
            }
            PbStockRecord record = records.get(position);
            readRecord(record, selfList.get(position));
            // Only records flagged as newly updated count; the others are skipped.
            if (record.HQRecord == null || !record.HQRecord.isbNewUpdated()) {
                continue;
            }
            int price = record.HQRecord.nLastPrice;
            // A non-positive last price leaves the chart data as it is, but the position is still
            // reported as changed.
            if (price > 0) {
                if (PbMultiColumnSettings.isTrendView(viewType)) {
                    if (position < trendList.size() && !trendList.get(position).isEmpty()) {
                        ArrayList<PbTrendRecord> trends = trendList.get(position);
                        trends.get(trends.size() - 1).now = price;
                    }
                } else {
                    List<KLineDataBean> list = getKLineList(viewType);
                    if (position < list.size() && !list.get(position).kLineRecords.isEmpty()) {
                        ArrayList<PbKLineRecord> bars = list.get(position).kLineRecords;
                        // For example, a last bar with high 105 and low 98 and a new price of 107
                        // ends with close 107, high 107 and low 98.
                        PbKLineRecord last = bars.get(bars.size() - 1);
                        last.close = price;
                        last.high = Math.max(last.high, price);
                        last.low = Math.min(last.low, price);
                    }
                }
            }
            changed.add(position);
        }
        return changed;
    }

    /**
     * Subscribes the quotes of all self stocks for this page.
     */
    public void requestHQPush() {
        subscribe(selfList);
    }

    /**
     * Builds the same parameter format as the self-stock list page, under this page's id.
     */
    private void subscribe(List<BasicInfoBean> list) {
        PbHQService service = service();
        if (service == null) {
            return;
        }
        PbJSONArray array = new PbJSONArray();
        for (BasicInfoBean bean : list) {
            PbJSONObject element = new PbJSONObject();
            element.put("2", PbSTD.IntToString(bean.marketId), false);
            element.put("3", bean.contractId, false);
            array.add(element.getString());
        }
        PbJSONObject param = new PbJSONObject();
        param.put("1", array.getString(), true);
        service.HQSubscribe(PAGE_ID, PAGE_ID, 0, param.toJSONString());
    }

    /**
     * Drops the subscription and all data.
     */
    public void clear() {
        // selfList and selfStockNametTable are kept; only getSelfStock refills records.
        subscribe(new ArrayList<BasicInfoBean>());
        trendRequests.clear();
        kLineRequests.clear();
        trendList.clear();
        kLineLists.clear();
        records.clear();
    }
}
