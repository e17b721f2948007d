/*
 * Shows a market index's detail page: a title and one chart area. The chart area is either a trend
 * line (single-day view type 21 or multi-day type 20) or a K-line frame for day, week, month and
 * minute cycles. Every query goes through PbHQService, and its request number is kept in
 * mRequestCode. Replies reach messageHandler, which matches request and function numbers, branches
 * on viewType and merges the data into list fields, most of them taken from PbGlobalData. Quote
 * updates (message 1002) reload stockRecord and grow the current chart one point or bar at a time.
 * updateStockData must supply a stock before any request goes out, since each request method
 * returns while stockRecord is null.
 */
package com.galrero.pbmobile.stockdetail.zhishu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbOnCallBackListener;
import com.galrero.pbmobile.customui.hqmenu.PbBaseMenuViewHolder;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderGP;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.common.inter.PbHqDetailFragmentInter;
import com.galrero.pbmobile.stockdetail.common.inter.PbOnStockDetailFragmentListener;
import com.galrero.pbmobile.stockdetail.common.kline.PbKLineFrame;
import com.galrero.pbmobile.stockdetail.common.trendline.PbTrendLineFrame;
import com.galrero.pbmobile.stockdetail.common.utils.PbAnimateUtils;
import com.galrero.pbmobile.stockdetail.common.views.PbBaseTitle;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 指数详情Fragment
 */

public class PbZhiShuDetailFragment extends PbBaseFragment implements
        DialogInterface.OnDismissListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, PbOnCallBackListener,
        PbOnDrawerListener, PbHqDetailFragmentInter.PbHqDetailPopShowInter,
        PbOnThemeChangedListener {

    private static final String logTag = "PbZhiShuDetailFragment";
    /**
     * Bits of dataReadyFlags: 1 is set when a history K-line reply has been read, and 16 when
     * today's trend has been turned into bars, so 17 means both replies for the current request
     * are in. requestKLineHistory resets the flags to 0, and the quote-update path leaves minute
     * bars alone until the value equals 17.
     */
    private final static int klineReadyFlag = 1;
    private final static int trendReadyFlag = 16;
    private final static int bothReadyFlag = 17;
    /**
     * Handled by messageHandler exactly like message 1000, as a query reply.
     */
    protected static final int REFRESH_UI = -1;
    /**
     * Request numbers returned by PbHQService, by slot: 0 today's trend, 1 the quote subscription,
     * 2 history K-lines, 4 an older page of K-lines, 5 earlier trend days. A reply is handled only
     * when its request number equals the one in the matching slot, so a newer request of the same
     * kind makes replies to the older one fall through.
     */
    public int[] mRequestCode;
    public View mView;
    /**
     * Holds the fenshi, multi-day, day, week and month tabs; its checked-change events drive
     * onCheckedChanged.
     */
    public RadioGroup mRgTrendKline;
    private int dataReadyFlags = 0;
    private PbGlobalData globalData;
    private PbStockRecord stockRecord;
    /**
     * Deal list from PbGlobalData; cleared when the fragment initialises and appended to by
     * setOptionDataForDeal on each quote update.
     */
    private ArrayList<PbDealRecord> dealRecords;
    /**
     * fiveDayTrendList holds the days refilled before each trendLineFrame.updateAllView call, with
     * index 0 for today. dayTrendCache, used by the single-day view, holds every day fetched so
     * far, newest first, and setDrawData copies its leading entries into fiveDayTrendList.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendList, dayTrendCache;
    /**
     * kLineRecords holds the day bars and also the bars of view types 6, 8 and 11.
     * weekKLineRecords and monthKLineRecords hold week and month bars. minKLineRecords holds the
     * other minute cycles after regrouping, and compressedKLines holds only today's bars built
     * from the minute trend for those cycles.
     */
    private ArrayList<PbKLineRecord> kLineRecords, weekKLineRecords, monthKLineRecords, minKLineRecords, compressedKLines;
    private PbTrendLineFrame trendLineFrame;
    private PbKLineFrame kLineFrame;
    private PbBaseTitle titleView;
    private PbBaseMenuViewHolder drawerMenuHolder;
    private PbSystemBarEngine systemBarEngine;
    private RadioButton fenshiRadio, dayKLineRadio, weekKLineRadio, monthKLineRadio,
            oneMinuteRadio;
    private ViewFlipper trendKLineFlipper;

    private PbMoreKLinePopWindow moreKLinePopWindow;
    private PbKLinePopWindowAdapter popWindowAdapter;

    /**
     * Pager and sub ids passed as the first two arguments of every PbHQService call; both are set
     * in initModulesAndData.
     */
    private int hqRequestPagerId;
    private int hqRequestSubId;
    /**
     * Module handles filled by PbPlatMainController.queryModule. Every request checks
     * hqModule.mModuleObj before casting it to PbHQService, so nothing is sent when the HQ module
     * was not found.
     */
    private PbModuleObject hqModule, selfStockModule;
    /**
     * trendRecords is today's minute trend as received, then grown by setOptionDataForTLine.
     * currentTrends is a copy made at each trend reply, with slot 0 folded into slot 1, and all
     * bar builders read only currentTrends.
     */
    private ArrayList<PbTrendRecord> trendRecords, currentTrends;
    /**
     * The day's cumulative volume last taken into trendRecords; set from the trend reply and by
     * each update that adds a point.
     */
    private double trendRecordsVolume;
    private PbOnStockDetailFragmentListener listener;
    /**
     * Number of bars the builders made from today's minute trend. The minute quote-update methods
     * treat it as the count of today's bars, so index generatedKLineCount - 1 is the bar being
     * filled.
     */
    private int generatedKLineCount = 0;

    /**
     * Parallel arrays for the minute popup: row i shows minuteLabels[i] and selects view type
     * minuteCycles[i]. Picking "15分钟" (index 4) selects view type 9, which selectChartType gives
     * frame cycle 6 and history request type 2.
     */
    String[] minuteLabels = {"1分钟", "3分钟", "5分钟", "10分钟", "15分钟", "30分钟", "60分钟", "120分钟"};
    int[] minuteCycles = {6, 7, 8, 15, 9, 10, 11, 12};
    /**
     * Chooses the branch in the handler and the request methods. 21 is the single-day trend, 20
     * the multi-day trend, 3, 4 and 5 are day, week and month K-lines, and the rest are the types
     * listed in minuteCycles. Starts at 21 because bindViews puts the trend frame in the flipper.
     */
    private int viewType = 21;

    /**
     * Every branch checks viewType, so a reply that arrives after a view switch is applied to the
     * view now showing, or dropped by that branch's own guard.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }
            // Message what: -1 and 1000 are query replies, 1002 a quote update read back from the
            // data manager, and 1004 a module status change that can trigger a full re-request.
            switch (msg.what) {
                case REFRESH_UI:
                case 1000:
                    Bundle oBundle = msg.getData();
                    if (oBundle == null) {
                        return;
                    }
                    int reservId = oBundle.getInt("reservId");
                    int requestNo = oBundle.getInt("requestNO");
                    int functionNo = oBundle.getInt("functionNO");
                    Long errorCode = oBundle.getLong("errorCode");
                    JSONObject jData = (JSONObject) oBundle.getSerializable("jData");
                    // The title gets the first chance at every reply; when it claims the request
                    // number, the chart branches below are skipped.
                    if (titleView != null && titleView.onDataReturned(requestNo, jData)) {
                        break;
                    }
                    // Reply to requestTrend, matched for every view type: the trend views draw it,
                    // and the minute K-line views turn it into today's bars after their history
                    // reply.
                    if (mRequestCode[0] == requestNo && functionNo == 11) {
                        ArrayList<PbTrendRecord> trendArray = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                        if (trendArray != null) {
                            // Cleared and refilled in place, so the list object taken from
                            // PbGlobalData keeps its identity.
                            trendRecords.clear();
                            trendRecords.addAll(trendArray);
                            // The reply holds the day's deals so far; a push adds only a deal after them.
                            trendRecordsVolume = PbContractDetailUtil.getTrendVolume(trendArray);

                            currentTrends.clear();
                            currentTrends.addAll(trendArray);

                            // With two or more points, slot 0 is folded into slot 1 of
                            // currentTrends only. Slot 1 becomes a new copy whose volume and
                            // amount include slot 0's: slot 0 volume 300 and slot 1 volume 120
                            // give 420. The bar builders start from index 1 yet still count slot
                            // 0's volume, while trendRecords keeps the original objects.
                            if (currentTrends.size() > 1) {

                                PbTrendRecord lastTrend = currentTrends.get(0);

                                PbTrendRecord secondTrend = currentTrends.get(1);
                                PbTrendRecord newKlinedata = new PbTrendRecord();
                                newKlinedata.Copy(secondTrend);
                                // The data manager's first trend point supplies the open and
                                // widens high and low. Each field is used only when positive, so a
                                // zero field leaves the copy of slot 1 as it was.
                                PbTrendRecord firstTrend = PbHQDataManager.getInstance().getOriginalFirstTrend();
                                if (firstTrend != null) {
                                    if (firstTrend.open > 0) {
                                        newKlinedata.open = firstTrend.open;
                                    }
                                    if (firstTrend.high > 0) {
                                        newKlinedata.high = Math.max(firstTrend.high, secondTrend.high);
                                    }
                                    if (firstTrend.low > 0) {
                                        newKlinedata.low = Math.min(firstTrend.low, secondTrend.low);
                                    }
                                }
                                newKlinedata.volume = (long) (lastTrend.volume + newKlinedata.volume);
                                newKlinedata.amount = (long) (lastTrend.amount + newKlinedata.amount);
                                currentTrends.set(1, newKlinedata);
                            }
                        }
                        // In the single-day view, slot 0 of both day lists is replaced with a
                        // fresh copy of today's trend, and the days drawn are taken from the cache.
                        if (viewType == 21) {
                            // Both day lists share this one snapshot list; the quote-update branch
                            // stores a newer snapshot in both after each new point.
                            ArrayList<PbTrendRecord> array = new ArrayList<>(trendRecords);
                            if (fiveDayTrendList.size() > 0) {
                                fiveDayTrendList.remove(0);
                            }
                            fiveDayTrendList.add(0, array);
                            if (dayTrendCache.size() > 0) {
                                dayTrendCache.remove(0);
                            }
                            dayTrendCache.add(0, array);
                            // Redraws with as many days as the frame currently shows, taken from
                            // the cache that now starts with today.
                            setDrawData(trendLineFrame.getDaysDraw());
                        } else if (viewType == 20) {
                            // The multi-day view restarts from today alone and asks for one
                            // earlier day. Each reply through slot 5 adds one day and asks for the
                            // next, up to five days in all.
                            fiveDayTrendList.clear();
                            ArrayList<PbTrendRecord> trendDay0 = new ArrayList<>(trendRecords.size());
                            trendDay0.addAll(trendRecords);
                            fiveDayTrendList.add(trendDay0);
                            requestTrendDays(1);
                            trendLineFrame.updateAllView();
                        } else {
                            // K-line views get here after their history reply, which calls
                            // requestTrend for the minute types. Types 6, 8 and 11 append today's
                            // bars to kLineRecords. The other minute types group today's minutes
                            // into compressedKLines with buildTrendKLines, then regroup the
                            // history into minKLineRecords with buildCompressedMinKLines, which
                            // appends compressedKLines after it. Each pair matches the frame cycle
                            // set in selectChartType: view 7 uses 3-point groups and frame cycle
                            // 8.
                            if (viewType == 6) {
                                appendOneMinKLines();
                                dataReadyFlags |= trendReadyFlag;
                            } else if (viewType == 8) {
                                appendKLinesEvery5();
                                dataReadyFlags |= trendReadyFlag;
                            } else if (viewType == 11) {
                                appendKLinesEvery60();
                                dataReadyFlags |= trendReadyFlag;
                            } else if (viewType == 7) {
                                buildTrendKLines(3);
                                buildCompressedMinKLines(8);
                                dataReadyFlags |= trendReadyFlag;
                            } else if (viewType == 15) {
                                buildTrendKLines(10);
                                buildCompressedMinKLines(12);
                                dataReadyFlags |= trendReadyFlag;
                            } else if (viewType == 9) {
                                buildTrendKLines(15);
                                buildCompressedMinKLines(6);
                                dataReadyFlags |= trendReadyFlag;
                            } else if (viewType == 10) {
                                buildTrendKLines(30);
                                buildCompressedMinKLines(9);
                                dataReadyFlags |= trendReadyFlag;
                            } else if (viewType == 12) {
                                buildTrendKLines(120);
                                buildCompressedMinKLines(11);
                                dataReadyFlags |= trendReadyFlag;
                            } else if (viewType == 13) {
                                buildTrendKLines(240);
                                buildCompressedMinKLines(10);
                                dataReadyFlags |= trendReadyFlag;
                            }
                            // Resets and redraws the frame once today's bars are merged; minute
                            // views are first drawn here.
                            if (kLineFrame != null) {
                                kLineFrame.resetKLineParam(false);
                                kLineFrame.updateData(stockRecord);
                                kLineFrame.updateAllData();
                            }
                        }
                    } else if (mRequestCode[5] == requestNo && functionNo == 11) {
                        if (viewType == 20) {
                            if (jData == null) {
                                break;
                            }
                            ArrayList<PbTrendRecord> trendArray = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                            // A failed parse still adds an empty day, so the list grows.
                            // requestTrendDays then sends nothing, because the last day is empty,
                            // and the chain ends.
                            if (trendArray == null) {
                                trendArray = new ArrayList<>();
                            }
                            fiveDayTrendList.add(trendArray);
                            int size = fiveDayTrendList.size();
                            // With today and one earlier day held, size is 2, so the next request
                            // passes 2; once the fifth day is in, no request follows.
                            if (size < 5) {
                                requestTrendDays(fiveDayTrendList.size());
                            }
                            trendLineFrame.updateAllView();
                        } else if (viewType == 21) {
                            PbLog.e("==>逐日画线 返回");
                            if (jData == null) {
                                break;
                            }
                            ArrayList<PbTrendRecord> trendArray = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                            if (trendArray == null) {
                                // Once the server reports no earlier days, noMoreData blocks
                                // further pinch requests until clearDetailScreen resets it.
                                boolean noData = PbHQDataManager.getInstance().bNoMoreDateTrend(jData);
                                if (noData) {
                                    noMoreData = true;
                                    Toast.makeText(trendLineFrame.getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                            JSONArray jArray = (JSONArray) jData.get("Data");
                            if (jArray == null) {
                                PbLog.e("error! jArray is nil!");
                                break;
                            }
                            // The day's date comes from field "20" of the first data record and
                            // decides where addTrendDaysDataToCache places the day.
                            JSONObject jObject = (JSONObject) jArray.get(0);
                            String dateStr = jObject.getAsString("20");
                            int neededDate = PbSTD.StringToInt(dateStr);

                            addTrendDaysDataToCache(trendArray, neededDate);

                            int num = trendLineFrame.getDaysDraw();
                            setDrawData(num);
                        }

                    } else if (mRequestCode[2] == requestNo && functionNo == 13) {
                        // A history reply arriving after a switch to the single-day trend view is
                        // ignored.
                        if (viewType == 21) {
                            break;
                        }
                        ArrayList<PbKLineRecord> pKLineArray = PbHQDataManager.getInstance().parseHQKLineData(
                                jData);
                        if (pKLineArray != null) {
                            // Parsed bars replace kLineRecords for every K-line type; the week and
                            // month views also copy them into their own lists below.
                            kLineRecords.clear();
                            kLineRecords.addAll(pKLineArray);
                        }
                        // Set even when parsing gave null, so the later steps still run with the
                        // lists as they are.
                        dataReadyFlags |= klineReadyFlag;
                        // Minute views next request today's trend so it can be appended. Day, week
                        // and month views add the current quote as the latest bar straight away.
                        if (viewType == 6) {
                            requestTrend();
                        } else if (viewType == 8) {
                            requestTrend();
                        } else if (viewType == 11) {
                            requestTrend();
                        } else if (viewType == 3) {
                            setOptionDataForKLine(stockRecord, true,
                                    kLineRecords);
                        } else if (viewType == 4) {
                            if (pKLineArray != null) {
                                weekKLineRecords.clear();
                                weekKLineRecords.addAll(pKLineArray);
                            }
                            setOptionDataForWeekKLine(stockRecord, true,
                                    weekKLineRecords);
                        } else if (viewType == 5) {
                            if (pKLineArray != null) {
                                monthKLineRecords.clear();
                                monthKLineRecords.addAll(pKLineArray);
                            }
                            setOptionDataForMonthKLine(stockRecord, true,
                                    monthKLineRecords);
                        } else if (viewType == 7
                                || viewType == 13
                                || viewType == 9
                                || viewType == 10
                                || viewType == 12
                                || viewType == 15) {
                            requestTrend();
                        }

                        // Day, week and month views redraw here. Minute views redraw here only
                        // when both bits are set; otherwise the trend branch redraws them.
                        if ((dataReadyFlags & bothReadyFlag) == bothReadyFlag
                                || viewType == 3 || viewType == 4
                                || viewType == 5) {
                            if (kLineFrame != null) {
                                kLineFrame.resetKLineParam(false);
                                kLineFrame.updateData(stockRecord);
                                kLineFrame.updateAllData();
                            }
                        }
                    } else if (mRequestCode[4] == requestNo && functionNo == 13) {
                        // Older bars asked for by requestMoreKLines go in front of the array the
                        // view draws. Custom cycles are first regrouped from the server cycle.
                        if (viewType == 21) {
                            break;
                        }
                        ArrayList<PbKLineRecord> olderKLines = PbHQDataManager.getInstance().parseHQKLineData(jData);
                        if (viewType == 4) {
                            prependKLineRecords(olderKLines, weekKLineRecords);
                        } else if (viewType == 5) {
                            prependKLineRecords(olderKLines, monthKLineRecords);
                        } else if (viewType == 7 || viewType == 15 || viewType == 9
                                || viewType == 10 || viewType == 12 || viewType == 13) {
                            // Older bars for the custom minute types arrive at the server cycle of
                            // their request type. processHistoryMinutesKLine regroups them by view
                            // type before they are prepended to minKLineRecords.
                            prependKLineRecords(PbContractDetailUtil.processHistoryMinutesKLine(olderKLines, viewType, stockRecord), minKLineRecords);
                        } else {
                            prependKLineRecords(olderKLines, kLineRecords);
                        }
                        if (kLineFrame != null) {
                            kLineFrame.updateAllData();
                            // Clears the frame's more-data flag and sets the fragment's flag
                            // again, so a later callback from the frame can request another page.
                            kLineFrame.setCanRequestMoreKLineData(false);
                            canRequestMoreKLine = true;
                        }
                    }
                    break;
                // Quote update: functionNO decides which extra step runs before the stock is
                // reloaded.
                case 1002:
                    oBundle = msg.getData();
                    if (oBundle == null) {
                        return;
                    }
                    functionNo = oBundle.getInt("functionNO");
                    reservId = oBundle.getInt("reservId");
                    // Function 56005 only refreshes the quick-trade record status and ends there.
                    // 56006 refreshes it and then carries on with the quote update.
                    if (functionNo == 56005) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                        return;
                    }
                    if (functionNo == 56006) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                    }
                    // Reads the latest quote into a new record. On success it replaces
                    // stockRecord, so the object filled by updateStockData is dropped, and the
                    // activity listener is given the new one.
                    PbStockRecord newStock = new PbStockRecord();
                    if (PbHQDataManager.getInstance().getHQData_Other().getData(newStock,
                            stockRecord.MarketID, stockRecord.ContractID, false)) {
                        stockRecord = newStock;
                        setFragmentData();
                        if (listener != null) {
                            listener.updateStockData(stockRecord);
                        }
                        // Every successful update is offered to the deal list first, whatever the
                        // view type.
                        setOptionDataForDeal(newStock, true);
                        // Single-day view: the update becomes a trend point, and both day lists
                        // get a new snapshot of today in slot 0. The method then returns, so no
                        // K-line code runs.
                        if (viewType == 21) {
                            setOptionDataForTLine(newStock, true);
                            if (trendLineFrame != null) {
                                if (fiveDayTrendList != null) {
                                    ArrayList<PbTrendRecord> todayTrend = new ArrayList<>(trendRecords);
                                    if (fiveDayTrendList.size() > 0) {
                                        fiveDayTrendList.remove(0);
                                    }
                                    fiveDayTrendList.add(0, todayTrend);
                                    if (dayTrendCache.size() > 0) {
                                        dayTrendCache.remove(0);
                                    }
                                    dayTrendCache.add(0, todayTrend);
                                }
                                trendLineFrame.updateData(stockRecord, null);
                                trendLineFrame.updateAllView();
                            }
                            return;
                        }
                        // Multi-day view: only fiveDayTrendList slot 0 is replaced; dayTrendCache
                        // stays as it is.
                        if (viewType == 20) {
                            setOptionDataForTLine(newStock, true);
                            if (trendLineFrame != null) {
                                if (fiveDayTrendList != null && fiveDayTrendList.size() > 0) {
                                    ArrayList<PbTrendRecord> todayTrend = new ArrayList<>(trendRecords.size());
                                    todayTrend.addAll(trendRecords);
                                    fiveDayTrendList.remove(0);
                                    fiveDayTrendList.add(0, todayTrend);
                                }
                                trendLineFrame.updateData(stockRecord, null);
                                trendLineFrame.updateAllView();
                            }
                            return;
                        }
                        // Minute views change their bars only once both replies are merged; until
                        // then the frame gets the new stock but no full redraw.
                        boolean needUpdateAll = true;
                        if (viewType == 3) {
                            setOptionDataForKLine(stockRecord, true, kLineRecords);
                        } else if (viewType == 4) {
                            setOptionDataForWeekKLine(stockRecord, true, weekKLineRecords);
                        } else if (viewType == 5) {
                            setOptionDataForMonthKLine(stockRecord, true, monthKLineRecords);
                        } else if (viewType == 7 || viewType == 15 || viewType == 9
                                || viewType == 10 || viewType == 12 || viewType == 13) {
                            // Equality with 17 works because the only bits ever set in the flags
                            // are the two ready bits.
                            if (dataReadyFlags == bothReadyFlag) {
                                setOptionDataForMinKLine(stockRecord, true, minKLineRecords);
                            } else {
                                needUpdateAll = false;
                            }
                        } else if (viewType == 6 || viewType == 8 || viewType == 11) {
                            if (dataReadyFlags == bothReadyFlag) {
                                setOptionDataFor1MinKLine(stockRecord, true, kLineRecords);
                            } else {
                                needUpdateAll = false;
                            }
                        }
                        if (kLineFrame != null) {
                            kLineFrame.updateData(stockRecord);
                            if (needUpdateAll) {
                                kLineFrame.updateAllData();
                            }
                        }
                    }
                    break;
                case 1004:
                    oBundle = msg.getData();
                    if (oBundle == null) {
                        return;
                    }
                    int nMsgMainId = oBundle.getInt("moduleId");
                    int nPDataType = oBundle.getInt("status");
                    // Module 90000 with status 20 repeats the current view's requests, the same
                    // ones updateView sends, and subscribes again.
                    if (nMsgMainId == 90000) {
                        if (nPDataType == 20) {
                            switch (viewType) {
                                case 3:
                                    requestKLineHistory(0);
                                    break;
                                case 4:
                                    requestKLineHistory(5);
                                    break;
                                case 5:
                                    requestKLineHistory(6);
                                    break;
                                case 20:
                                    requestTrend();
                                    break;
                                case 21:
                                    requestTrend();
                                    break;
                                case 7:
                                    // 3分线
                                case 6:
                                    // 1分线
                                    requestKLineHistory(1);
                                    break;
                                case 8:
                                    // 5分线
                                case 9:
                                    // 15分线
                                case 10:
                                    // 30分线
                                    requestKLineHistory(2);
                                    break;
                                case 11:
                                    // 60分线
                                case 12:
                                    // 120分线
                                case 13:
                                    // 240分线
                                    requestKLineHistory(3);
                                    break;
                                case 15:
                                    // 10分线
                                    requestKLineHistory(2);
                                    break;
                            }
                            subscribeHQ();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Sends the history or trend request for the current view type, refreshes the title and renews
     * the subscription. Runs on resume and whenever the fragment is shown again.
     */
    @Override
    public void updateView() {
        switch (viewType) {
            case 3:
                requestKLineHistory(0);
                break;
            case 4:
                requestKLineHistory(5);
                break;
            case 5:
                requestKLineHistory(6);
                break;
            case 20:
                requestTrend();
                break;
            case 21:
                requestTrend();
                break;
            case 7:
                // 3分线
            case 6:
                // 1分线
                requestKLineHistory(1);
                break;
            case 8:
                // 5分线
            case 9:
                // 15分线
            case 10:
                // 30分线
                requestKLineHistory(2);
                break;
            case 11:
                // 60分线
            case 12:
                // 120分线
            case 13:
                // 240分线
                requestKLineHistory(3);
                break;
            case 15:
                // 10分线
                requestKLineHistory(2);
                break;
        }
        setFragmentData();
        subscribeHQ();

    }

    @Override
    public View initView() {
        // Order matters. The handler is set first. Lists and modules come before the views,
        // because bindViews passes stockRecord to the trend frame. setFragmentData comes last,
        // because it needs titleView.
        mView = getContentView();
        mPagerId = 801306;
        mBaseHandler = messageHandler;
        initModulesAndData();
        initFragmentView();
        setFragmentData();
        return mView;
    }

    public View getContentView() {
        return View.inflate(mActivity, R.layout.pb_hq_detail_fragment_zhishu, null);
    }


    /**
     * Skips the title refresh until a stock is set and the fragment is attached to an activity.
     */
    protected void setFragmentData() {
        if (stockRecord == null || getActivity() == null) {
            return;
        }
        refreshTitleView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment sends no requests here; onHiddenChanged runs updateView once it is
        // shown.
        if (!isHidden()) {
            updateView();
        }
    }

    /**
     * Builds a content string whose field "1" is a one-element array holding this stock's market
     * id (field "2") and contract id (field "3"), then subscribes. The request number goes to slot
     * 1.
     */
    private void subscribeHQ() {
        if (stockRecord == null) {
            return;
        }
        PbJSONArray jArray = new PbJSONArray();
        PbJSONObject jsonStockInfo = new PbJSONObject();
        jsonStockInfo.put("2",
                PbSTD.IntToString(stockRecord.MarketID), false);
        jsonStockInfo.put("3", stockRecord.ContractID, false);
        jArray.add(jsonStockInfo.getString());
        PbJSONObject jsonDataContent = new PbJSONObject();
        jsonDataContent.put("1", jArray.getString(), true);
        String contentStr = jsonDataContent.toJSONString();

        if (hqModule.mModuleObj != null) {
            this.mRequestCode[1] = ((PbHQService) hqModule.mModuleObj)
                    .HQSubscribe(hqRequestPagerId, hqRequestSubId, 0, contentStr);
        }
    }

    /**
     * Lists taken from PbGlobalData are cleared so a new fragment starts empty. compressedKLines,
     * currentTrends and dayTrendCache are created here and belong to this fragment alone.
     */
    private void initModulesAndData() {
        hqRequestPagerId = 801306;
        hqRequestSubId = 801306;
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(
                "PbModuleHQ", 0, hqModule);

        selfStockModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(
                "PbModuleSelfStock", 0,
                selfStockModule);

        globalData = PbGlobalData.getInstance();
        mRequestCode = new int[7];
        trendRecords = globalData.getTrendDataArray();
        fiveDayTrendList = globalData.getTrendDataArrayFive();
        kLineRecords = globalData.getKLineDataArray();
        weekKLineRecords = globalData.getKLineWeekArray();
        monthKLineRecords = globalData.getKLineMonthArray();
        minKLineRecords = globalData.getKLineMinArray();
        dealRecords = globalData.getDealDataArray();
        compressedKLines = new ArrayList<>();
        // Starts at 21, matching the trend frame that bindViews puts first in the flipper.
        viewType = 21;
        currentTrends = new ArrayList<>();
        dealRecords.clear();
        fiveDayTrendList.clear();
        trendRecords.clear();

        kLineRecords.clear();
        weekKLineRecords.clear();
        monthKLineRecords.clear();
        minKLineRecords.clear();
        dayTrendCache = new ArrayList<>();

        systemBarEngine = new PbSystemBarEngine(mActivity);
    }

    /**
     * Title first, then views, then colours, since applyThemeColors looks up views inside mView.
     */
    public void initFragmentView() {
        titleView = initTitleView();
        bindViews();
        applyThemeColors();
    }

    public PbBaseTitle initTitleView() {
        return (PbBaseTitle) mView.findViewById(R.id.pb_hq_detaila_zhishu_title);
    }

    /**
     * Applies theme colours by colour id to the layout, the connection-state bar, the chart
     * background and the tab buttons. Runs at start and again from onThemeChanged.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_qh_detail, "c_5_9");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.rl_hq_connect_state, "c_8_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_hq_connect_state_top, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_hq_connect_state_bottom, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(mView, R.id.tv_hq_connect_state, "c_1_5");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.pb_detail_trend_kline_framelayout, "c_5_9");

        ColorStateList colorStateList = PbThemeManager.getInstance().createColorStateList();

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.ind_detail_qhxh_ll_fenshi, "c_3_1");

        ((RadioButton) mView.findViewById(R.id.rb_fenshi)).setTextColor(colorStateList);
        ((RadioButton) mView.findViewById(R.id.rb_fiveday)).setTextColor(colorStateList);

        ((RadioButton) mView.findViewById(R.id.rb_ri_kline)).setTextColor(colorStateList);
        ((RadioButton) mView.findViewById(R.id.rb_week_kline)).setTextColor(colorStateList);
        ((RadioButton) mView.findViewById(R.id.rb_month_kline)).setTextColor(colorStateList);
        ((RadioButton) mView.findViewById(R.id.rb_one_minute_kline)).setTextColor(colorStateList);

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_tab_top, "c_3_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(mView, R.id.line_tab_bottom, "c_3_2");
    }

    /**
     * Needs titleView already set by initFragmentView; setFragmentData is the only caller.
     */
    private void refreshTitleView() {
        titleView.setViewWithData(stockRecord, null);
    }

    /**
     * Only the minute radio gets a click listener, so tapping it opens the minute popup even when
     * it is already checked. The other tabs act through the group's checked-change events. The
     * trend frame becomes the flipper's only child, in single-day mode.
     */
    private void bindViews() {

        mConnectStateLayout = (RelativeLayout) mView.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) mView.findViewById(R.id.tv_hq_connect_state);

        mRgTrendKline = (RadioGroup) mView.findViewById(R.id.rg_trend_kline);
        mRgTrendKline.setOnCheckedChangeListener(this);
        fenshiRadio = (RadioButton) mView.findViewById(R.id.rb_fenshi);
        dayKLineRadio = (RadioButton) mView.findViewById(R.id.rb_ri_kline);
        weekKLineRadio = (RadioButton) mView.findViewById(R.id.rb_week_kline);
        monthKLineRadio = (RadioButton) mView.findViewById(R.id.rb_month_kline);
        oneMinuteRadio = (RadioButton) mView.findViewById(R.id.rb_one_minute_kline);
        oneMinuteRadio.setOnClickListener(this);
        trendKLineFlipper = (ViewFlipper) mView
                .findViewById(R.id.pb_detail_trend_kline_flipper);

        trendLineFrame = new PbTrendLineFrame(mActivity, isOverlayEnabled(), false, false, true);
        trendLineFrame.layoutTrendText.setVisibility(View.GONE);
        trendLineFrame.setOnCallBackListener(this);
        trendLineFrame.setDrawByDays(true);
        trendLineFrame.updateData(stockRecord,
                null);
        trendKLineFlipper.addView(trendLineFrame);
    }

    /**
     * Adds the next frame, shows it and removes the old child at index 0, so the flipper keeps one
     * child. Returns when the type is unchanged, so a frame is not added a second time.
     */
    private void switchView(int newKlineViewType, View nextView) {
        if (newKlineViewType == viewType) {
            return;
        }
        trendKLineFlipper.addView(nextView);
        viewType = newKlineViewType;
        trendKLineFlipper.showNext();
        trendKLineFlipper.removeViewAt(0);
    }

    private boolean isOverlayEnabled() {
        return false;
    }

    /**
     * Every K-line case calls clearDetailScreen before viewType changes, so the data cleared is
     * that of the view being left: the trend day caches when leaving the single-day view, the
     * K-line lists otherwise. viewType is set before the request so the reply is routed by the new
     * type.
     */
    private void selectChartType(int klineViewType, boolean animateSwitch) {
        switch (klineViewType) {
            case 20:
                if (trendLineFrame == null) {
                    trendLineFrame = new PbTrendLineFrame(mActivity,
                            isOverlayEnabled(), false, false, true);
                    trendLineFrame.setDrawByDays(true);
                    trendLineFrame.setOnCallBackListener(this);
                }
                // Both trend views share one frame and differ only in setParams and setViewType.
                // The frame is created here only if bindViews has not run.
                trendLineFrame.setParams(true, false);
                trendLineFrame.setViewType(klineViewType);
                trendLineFrame.layoutTrendText.setVisibility(View.GONE);
                trendLineFrame.updateData(stockRecord, null);
                // The flipper swap runs only when the caller asks. Between two K-line types, or
                // between the two trend types, the same frame stays on screen and only its
                // settings change.
                if (animateSwitch)
                    switchView(klineViewType, trendLineFrame);
                viewType = 20;
                requestTrend();
                break;
            case 21:
                if (trendLineFrame == null) {
                    trendLineFrame = new PbTrendLineFrame(mActivity,
                            isOverlayEnabled(), isOverlayEnabled(), false, true);
                    trendLineFrame.setOnCallBackListener(this);
                    trendLineFrame.setDrawByDays(true);
                }
                trendLineFrame.setParams(false, false);
                trendLineFrame.setViewType(klineViewType);
                trendLineFrame.layoutTrendText.setVisibility(View.GONE);
                trendLineFrame.updateData(stockRecord, null);
                if (animateSwitch)
                    switchView(klineViewType, trendLineFrame);
                viewType = 21;
                requestTrend();
                break;
            case 3:
                if (kLineFrame == null) {
                    createKLineFrame();
                }
                clearDetailScreen();
                kLineFrame.updateData(stockRecord);
                if (animateSwitch)
                    switchView(klineViewType, kLineFrame);
                // Each K-line case pairs a frame cycle with a history request type: day 1 with 0,
                // week 2 with 5, month 3 with 6, and view 8 with 4 and 2. Minute types that share
                // a request type are told apart only by later regrouping.
                kLineFrame.SetCycle(1);
                viewType = 3;
                requestKLineHistory(0);
                break;
            case 4:
                if (kLineFrame == null) {
                    createKLineFrame();
                }
                clearDetailScreen();
                kLineFrame.updateData(stockRecord);
                if (animateSwitch)
                    switchView(klineViewType, kLineFrame);
                kLineFrame.SetCycle(2);
                viewType = 4;
                requestKLineHistory(5);
                break;
            case 5:
                if (kLineFrame == null) {
                    createKLineFrame();
                }
                clearDetailScreen();
                kLineFrame.updateData(stockRecord);
                if (animateSwitch)
                    switchView(klineViewType, kLineFrame);
                kLineFrame.SetCycle(3);
                viewType = 5;
                requestKLineHistory(6);
                break;
            case 6:
                if (kLineFrame == null) {
                    createKLineFrame();
                }
                clearDetailScreen();
                kLineFrame.updateData(stockRecord);
                if (animateSwitch)
                    switchView(klineViewType, kLineFrame);
                kLineFrame.SetCycle(7);
                viewType = 6;
                requestKLineHistory(1);
                break;
            case 7:
                if (kLineFrame == null) {
                    createKLineFrame();
                }
                clearDetailScreen();
                kLineFrame.updateData(stockRecord);
                if (animateSwitch)
                    switchView(klineViewType, kLineFrame);
                kLineFrame.SetCycle(8);
                viewType = 7;
                requestKLineHistory(1);
                break;
            case 8:
                if (kLineFrame == null) {
                    createKLineFrame();
                }
                clearDetailScreen();
                kLineFrame.updateData(stockRecord);
                if (animateSwitch)
                    switchView(klineViewType, kLineFrame);
                clearDetailScreen();
                kLineFrame.SetCycle(4);
                viewType = 8;
                requestKLineHistory(2);
                break;
            case 9:
                if (kLineFrame == null) {
                    createKLineFrame();
                }
                clearDetailScreen();
                kLineFrame.updateData(stockRecord);
                if (animateSwitch)
                    switchView(klineViewType, kLineFrame);
                kLineFrame.SetCycle(6);
                viewType = 9;
                requestKLineHistory(2);
                break;
            case 10:
                if (kLineFrame == null) {
                    createKLineFrame();
                }
                clearDetailScreen();
                kLineFrame.updateData(stockRecord);
                if (animateSwitch)
                    switchView(klineViewType, kLineFrame);
                kLineFrame.SetCycle(9);
                viewType = 10;
                requestKLineHistory(2);
                break;
            case 11:
                if (kLineFrame == null) {
                    createKLineFrame();
                }
                clearDetailScreen();
                kLineFrame.updateData(stockRecord);
                if (animateSwitch)
                    switchView(klineViewType, kLineFrame);
                kLineFrame.SetCycle(5);
                viewType = 11;
                requestKLineHistory(3);
                break;
            case 12:
                if (kLineFrame == null) {
                    createKLineFrame();
                }
                clearDetailScreen();
                kLineFrame.updateData(stockRecord);
                if (animateSwitch)
                    switchView(klineViewType, kLineFrame);
                kLineFrame.SetCycle(11);
                viewType = 12;
                requestKLineHistory(3);
                break;
            case 13:
                if (kLineFrame == null) {
                    createKLineFrame();
                }
                clearDetailScreen();
                kLineFrame.updateData(stockRecord);
                if (animateSwitch)
                    switchView(klineViewType, kLineFrame);
                kLineFrame.SetCycle(10);
                viewType = 13;
                requestKLineHistory(3);
                break;
            case 15:
                if (kLineFrame == null) {
                    createKLineFrame();
                }
                clearDetailScreen();
                kLineFrame.updateData(stockRecord);
                if (animateSwitch)
                    switchView(klineViewType, kLineFrame);
                kLineFrame.SetCycle(12);
                viewType = 15;
                requestKLineHistory(2);
                break;
        }
    }

    /**
     * Creates the K-line frame, registers the fragment as click listener for its screen-switch
     * button when present, and hands it requestMoreKLines as the callback for loading older bars.
     */
    private void createKLineFrame() {
        kLineFrame = new PbKLineFrame(mActivity, true, true, false);
        if (kLineFrame.mIb_screenSwitch != null) {
            kLineFrame.mIb_screenSwitch.setOnClickListener(this);
        }
        kLineFrame.setNeedRequestMoreKLineData(() -> requestMoreKLines());
    }

    /**
     * Asks for the current stock's history with the given request type. dataReadyFlags is cleared
     * so minute views wait for this reply and the trend reply that follows it. The request number
     * goes to slot 2, so replies to earlier history requests no longer match.
     */
    private void requestKLineHistory(int requestType) {
        if (stockRecord == null) {
            return;
        }
        dataReadyFlags = 0;
        PbJSONObject jsonDataContent = new PbJSONObject();

        jsonDataContent.put("5", "0", false);
        jsonDataContent.put("6", "0", false);
        jsonDataContent.put("7", "0", false);
        jsonDataContent.put("8", "0", false);
        jsonDataContent.put("9", PbSTD.IntToString(300) , false);
        jsonDataContent.put("10", "0", false);

        String packageData = jsonDataContent.toJSONString();

        if (hqModule.mModuleObj != null) {
            this.mRequestCode[2] = ((PbHQService) hqModule.mModuleObj)
                    .HQQueryHistory(hqRequestPagerId, hqRequestSubId,
                            stockRecord.MarketID, stockRecord.ContractID, requestType,
                            packageData);
        }
    }

    /**
     * Asks for today's trend; the reply is matched through slot 0 and used by both trend views and
     * the minute K-line views. A NullPointerException from the call is printed and the request
     * dropped.
     */
    private void requestTrend() {
        if (stockRecord == null) {
            return;
        }
        PbJSONObject jsonDataContent = new PbJSONObject();
        jsonDataContent.put("4", "0", false);
        jsonDataContent.put("5", "0", false);
        String contentStr = jsonDataContent.toJSONString();
        try {
            if (hqModule.mModuleObj != null) {
                this.mRequestCode[0] = ((PbHQService) hqModule.mModuleObj)
                        .HQQueryTrend(hqRequestPagerId, hqRequestSubId,
                                stockRecord.MarketID, stockRecord.ContractID,
                                contentStr);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for one earlier trend day, sending the trade date and the date argument. It sends only
     * when fiveDayTrendList ends with a non-empty day, so an empty or missing day stops the chain.
     * The request number goes to slot 5.
     */
    private void requestTrendDays(int date) {
        if (stockRecord == null) {
            return;
        }
        boolean emptyArrayFlag = true;

        PbJSONObject jsonDataContent = new PbJSONObject();
        int size = fiveDayTrendList.size();
        if (size > 0) {
            ArrayList<PbTrendRecord> lastArray = fiveDayTrendList.get(size - 1);
            if (lastArray != null) {
                int lastArraySize = lastArray.size();
                if (lastArraySize > 0) {
                    emptyArrayFlag = false;
                    jsonDataContent.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);
                    jsonDataContent.put("5", "1", false);
                    jsonDataContent.put("8", PbSTD.IntToString(date), false);
                }
            }
        }

        if (!emptyArrayFlag) {
            String contentStr = jsonDataContent.toJSONString();
            if (hqModule.mModuleObj != null) {
                this.mRequestCode[5] = ((PbHQService) hqModule.mModuleObj)
                        .HQQueryTrend(hqRequestPagerId, hqRequestSubId,
                                stockRecord.MarketID, stockRecord.ContractID,
                                contentStr);
            }
        }
    }

    /**
     * Only the minute radio is handled; each tap builds a new popup.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rb_one_minute_kline) {
            showKLinePopup(oneMinuteRadio);
        }
    }

    /**
     * A new popup and adapter replace the previous ones each time; checkRadioForType reuses the
     * stored window when one exists.
     */
    private void showKLinePopup(View parentView) {
        moreKLinePopWindow = new PbMoreKLinePopWindow(mActivity, parentView, false);
        popWindowAdapter = new PbKLinePopWindowAdapter(mActivity, minuteLabels);
        moreKLinePopWindow.setContent(popWindowAdapter);
        moreKLinePopWindow.setPopWindowCallback(popWindowCallback);
    }

    /**
     * Sets the minute label and selects the matching view type. The flipper swap is requested only
     * when coming from a trend view, since a K-line view already shows the K-line frame.
     */
    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int selectIndex) {
            //分钟按钮
            oneMinuteRadio.setText(minuteLabels[selectIndex]);
            if (viewType == 21 || viewType == 20) {
                selectChartType(minuteCycles[selectIndex], true);
            } else {
                selectChartType(minuteCycles[selectIndex], false);
            }
        }
    };

    /**
     * Each tab resets the minute label and selects its view; a swap is requested only when the
     * frame type changes. Moving between fenshi and multi-day keeps the same trend frame, so no
     * swap is asked for.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.rb_fenshi) {
            oneMinuteRadio.setText("分钟");
            if (viewType != 20) {
                selectChartType(21, true);
            } else {
                selectChartType(21, false);
            }
        } else if (checkedId == R.id.rb_fiveday) {
            oneMinuteRadio.setText("分钟");
            if (viewType != 21) {
                selectChartType(20, true);
            } else {
                selectChartType(20, false);
            }
        } else if (checkedId == R.id.rb_ri_kline) {
            oneMinuteRadio.setText("分钟");
            if (viewType == 21 || viewType == 20) {
                selectChartType(3, true);
            } else {
                selectChartType(3, false);
            }
        } else if (checkedId == R.id.rb_week_kline) {
            oneMinuteRadio.setText("分钟");
            if (viewType == 21 || viewType == 20) {
                selectChartType(4, true);
            } else {
                selectChartType(4, false);
            }
        } else if (checkedId == R.id.rb_month_kline) {
            oneMinuteRadio.setText("分钟");
            if (viewType == 21 || viewType == 20) {
                selectChartType(5, true);
            } else {
                selectChartType(5, false);
            }
        }
    }

    /**
     * Copies the given stock into the fragment's own record, creating it on first use; a null
     * stock leaves the record unchanged. Must run before any request, since they all return on a
     * null record.
     */
    public void updateStockData(PbStockRecord stock) {
        if (stockRecord == null) {
            stockRecord = new PbStockRecord();
        }
        if (stock != null) {
            stockRecord.copyData(stock);
        }
    }

    /**
     * Reapplies colours to this layout and asks the host activity to do the same. Then passes the
     * change to the title, both chart frames and the drawer menu when they exist. The host must be
     * a PbMarketDetailActivity for the cast to succeed.
     */
    @Override
    public void onThemeChanged() {
        applyThemeColors();
        ((PbMarketDetailActivity) mActivity).updateViewColors();
        titleView.onThemeChanged();
        if (trendLineFrame != null) {
            trendLineFrame.initViewColors();
            trendLineFrame.updateAllView();
        }
        if (kLineFrame != null) {
            kLineFrame.onThemeChanged();
        }
        if (drawerMenuHolder != null) {
            drawerMenuHolder.onThemeChanged();
        }
    }

    /**
     * The drawer menu is built once, with the stock held at the first call.
     */
    @Override
    public View getDrawerMenuView() {
        if (drawerMenuHolder == null)
            drawerMenuHolder = new PbMenuViewHolderGP(mActivity, stockRecord);
        return drawerMenuHolder.getRootView();
    }

    @Override
    public boolean isPopShowing() {
        if (trendLineFrame != null) {
            return trendLineFrame.isPopShowing();
        } else if (kLineFrame != null) {
            return kLineFrame.isPopShowing();
        } else {
            return false;
        }
    }

    /**
     * Animates the flipper in the given direction with the caller's PbAnimateUtils.
     */
    public void animateWhenSwitchOption(PbAnimateUtils animateUtils,
                                            PbAnimateUtils.AnimateDirect direct) {
        animateUtils.animateUitls(trendKLineFlipper, direct);
    }


    /**
     * Appends today's bars to kLineRecords, one per trend point from index 1, since slot 0 is
     * already folded into slot 1. Nothing is added when the last history bar has a later date, or
     * the same date and a time at or after the first trend point. Trend time is multiplied by 100
     * to match bar time, so 1030 compares as 103000.
     */
    private void appendOneMinKLines() {
        int count = currentTrends.size();
        if (count <= 0) {
            return;
        }
        int klineCount = kLineRecords.size();
        if (klineCount > 0) {
            PbTrendRecord firstTrend = currentTrends.get(0);
            PbKLineRecord lastKDate = kLineRecords.get(klineCount - 1);
            if (lastKDate.date > firstTrend.date) {
                return;
            } else if (lastKDate.date == firstTrend.date && lastKDate.time >= (firstTrend.time * 100)) {
                return;
            }
        }
        // Reset so the count covers only today's bars built in this pass.
        generatedKLineCount = 0;
        for (int ii = 1; ii < count; ii++) {
            PbTrendRecord td = currentTrends.get(ii);
            PbKLineRecord newKDate = new PbKLineRecord();
            newKDate.open = td.open;
            newKDate.date = td.date;
            newKDate.time = (td.time * 100);
            newKDate.high = td.high;
            newKDate.low = td.low;
            newKDate.close = td.now;
            newKDate.ccl = td.ccl;
            newKDate.volume = (long) td.volume;
            newKDate.amount = (long) td.amount;
            // Points whose low is not positive make no bar. The list is capped at 1200 by dropping
            // the oldest bar before an add.
            if (newKDate.low > 0) {
                if (kLineRecords.size() >= 1200) { // 原始数据超过上限，只显示最后1200根
                    kLineRecords.remove(0);
                }
                kLineRecords.add(newKDate);
                generatedKLineCount++;
            }
        }
    }

    /**
     * Runs the same history check as appendOneMinKLines, then groups trend points from index 1
     * into runs of five. Example: 13 points leave 12 after slot 0, so iCount is 2 and iRest is 2.
     * That gives bars from points 1-5 and 6-10, plus a partial bar from points 11-12.
     */
    private void appendKLinesEvery5() {
        int count = currentTrends.size();
        if (count <= 0)
            return;
        int klineCount = kLineRecords.size();
        if (klineCount > 0) {
            PbTrendRecord firstTrend = currentTrends.get(0);
            PbKLineRecord lastKDate = kLineRecords.get(klineCount - 1);
            if (lastKDate.date > firstTrend.date) {
                return;
            } else if (lastKDate.date == firstTrend.date && lastKDate.time >= (firstTrend.time * 100)) {
                return;
            }
        }
        generatedKLineCount = 0;
        int iCount = (count - 1) / 5;
        int iRest = (count - 1) % 5;

        // A full bar opens at its first point and is timed at its fifth. Volume and amount are
        // summed, high is the maximum, low the smallest positive low, and close and ccl are the
        // last positive values.
        for (int ii = 0; ii < iCount; ii++) {
            PbKLineRecord newKDate = new PbKLineRecord();
            newKDate.open = currentTrends.get(ii * 5 + 1).open;
            newKDate.date = currentTrends.get(ii * 5 + 5).date;
            newKDate.time = (currentTrends.get(ii * 5 + 5).time * 100);
            newKDate.high = currentTrends.get(ii * 5 + 1).high;
            newKDate.close = currentTrends.get(ii * 5 + 1).now;
            newKDate.ccl = currentTrends.get(ii * 5 + 1).ccl;
            newKDate.volume = (long) currentTrends.get(ii * 5 + 1).volume;
            newKDate.amount = (long) currentTrends.get(ii * 5 + 1).amount;
            newKDate.low = currentTrends.get(ii * 5 + 1).low;
            for (int jj = 1; jj < 5; jj++) {
                if (currentTrends.get(ii * 5 + 1 + jj).now > 0) {
                    newKDate.close = currentTrends.get(ii * 5 + 1 + jj).now;
                }
                if (currentTrends.get(ii * 5 + 1 + jj).ccl > 0) {
                    newKDate.ccl = currentTrends.get(ii * 5 + 1 + jj).ccl;
                }
                newKDate.volume += (long) currentTrends.get(ii * 5 + 1 + jj).volume;
                newKDate.amount += (long) currentTrends.get(ii * 5 + 1 + jj).amount;
                newKDate.high = Math.max(newKDate.high, currentTrends.get(ii * 5 + 1 + jj).high);
                if (currentTrends.get(ii * 5 + 1 + jj).low > 0) {
                    if (newKDate.low == 0) {
                        newKDate.low = currentTrends.get(ii * 5 + 1 + jj).low;
                    } else {
                        newKDate.low = Math.min(newKDate.low, currentTrends.get(ii * 5 + 1 + jj).low);
                    }
                }
            }
            if (newKDate.low > 0) {
                if (kLineRecords.size() >= 1200) { // 原始数据超过上限，只显示最后1200根
                    kLineRecords.remove(0);
                }
                kLineRecords.add(newKDate);
                generatedKLineCount++;
            }
        }

        // The partial bar is timed at the end of its slot, not at its last point: with iCount 2
        // that is PointToTime(15) times 100.
        if (iRest > 0) {
            PbKLineRecord newKDate = new PbKLineRecord();
            newKDate.open = currentTrends.get(iCount * 5 + 1).open;
            newKDate.date = currentTrends.get(count - 1).date;
            if (stockRecord != null) {
                newKDate.time = PbKDateTools.PointToTime((iCount + 1) * 5, (PbStockRecord) stockRecord) * 100;
            } else {
                newKDate.time = (currentTrends.get(count - 1).time * 100);
            }
            newKDate.close = currentTrends.get(iCount * 5 + 1).now;
            newKDate.ccl = currentTrends.get(iCount * 5 + 1).ccl;
            newKDate.high = currentTrends.get(iCount * 5 + 1).high;
            if (currentTrends.get(iCount * 5 + 1).low > 0) {
                newKDate.low = currentTrends.get(iCount * 5 + 1).low;
            }
            newKDate.volume = (long) currentTrends.get(iCount * 5 + 1).volume;
            newKDate.amount = (long) currentTrends.get(iCount * 5 + 1).amount;
            for (int jj = 1; jj < iRest; jj++) {
                if (currentTrends.get(iCount * 5 + 1 + jj).now > 0) {
                    newKDate.close = currentTrends.get(iCount * 5 + 1 + jj).now;
                }
                if (currentTrends.get(iCount * 5 + 1 + jj).ccl > 0) {
                    newKDate.ccl = currentTrends.get(iCount * 5 + 1 + jj).ccl;
                }
                newKDate.high = Math.max(newKDate.high, currentTrends.get(iCount * 5 + 1 + jj).high);
                if (newKDate.low == 0) {
                    newKDate.low = currentTrends.get(iCount * 5 + 1 + jj).low;
                } else if (currentTrends.get(iCount * 5 + 1 + jj).low > 0) {
                    newKDate.low = Math.min(newKDate.low, currentTrends.get(iCount * 5 + 1 + jj).low);
                }
                newKDate.volume = (long) (newKDate.volume + currentTrends.get(iCount * 5 + 1 + jj).volume);
                newKDate.amount = (long) (newKDate.amount + currentTrends.get(iCount * 5 + 1 + jj).amount);
            }
            if (newKDate.low > 0) {
                if (kLineRecords.size() >= 1200) { // 原始数据超过上限，只显示最后1200根
                    kLineRecords.remove(0);
                }
                kLineRecords.add(newKDate);
                generatedKLineCount++;
            }
        }
    }

    /**
     * Same scheme with runs of 60 points. Example: 100 points leave 99 after slot 0, so iCount is
     * 1 and iRest is 39. That gives one full bar from points 1-60 and a partial bar from points
     * 61-99, timed at PointToTime(120) times 100.
     */
    private void appendKLinesEvery60() {
        int count = currentTrends.size();
        if (count <= 0)
            return;
        int klineCount = kLineRecords.size();
        if (klineCount > 0) {
            PbTrendRecord firstTrend = currentTrends.get(0);
            PbKLineRecord lastKDate = kLineRecords.get(klineCount - 1);
            if (lastKDate.date > firstTrend.date) {
                return;
            } else if (lastKDate.date == firstTrend.date && lastKDate.time >= (firstTrend.time * 100)) {
                return;
            }
        }
        int iCount = (count - 1) / 60;
        int iRest = (count - 1) % 60;
        generatedKLineCount = 0;
        for (int ii = 0; ii < iCount; ii++) {
            PbKLineRecord newKDate = new PbKLineRecord();
            newKDate.open = currentTrends.get(ii * 60 + 1).open;
            newKDate.date = currentTrends.get(ii * 60 + 60).date;
            newKDate.time = (currentTrends.get(ii * 60 + 60).time * 100);
            newKDate.high = currentTrends.get(ii * 60 + 1).high;
            newKDate.close = currentTrends.get(ii * 60 + 1).now;
            newKDate.ccl = currentTrends.get(ii * 60 + 1).ccl;
            newKDate.volume = (long) currentTrends.get(ii * 60 + 1).volume;
            newKDate.amount = (long) currentTrends.get(ii * 60 + 1).amount;
            newKDate.low = currentTrends.get(ii * 60 + 1).low;
            for (int jj = 1; jj < 60; jj++) {
                if (currentTrends.get(ii * 60 + 1 + jj).now > 0) {
                    newKDate.close = currentTrends.get(ii * 60 + 1 + jj).now;
                }
                if (currentTrends.get(ii * 60 + 1 + jj).ccl > 0) {
                    newKDate.ccl = currentTrends.get(ii * 60 + 1 + jj).ccl;
                }
                newKDate.volume += (long) currentTrends.get(ii * 60 + 1 + jj).volume;
                newKDate.amount += (long) currentTrends.get(ii * 60 + 1 + jj).amount;
                newKDate.high = Math.max(newKDate.high, currentTrends.get(ii * 60 + 1 + jj).high);
                if (currentTrends.get(ii * 60 + 1 + jj).low > 0) {
                    if (newKDate.low == 0) {
                        newKDate.low = currentTrends.get(ii * 60 + 1 + jj).low;
                    } else {
                        newKDate.low = Math.min(newKDate.low, currentTrends.get(ii * 60 + 1 + jj).low);
                    }
                }
            }
            if (newKDate.low > 0) {
                if (kLineRecords.size() >= 1200) { // 原始数据超过上限，只显示最后1200根
                    kLineRecords.remove(0);
                }
                kLineRecords.add(newKDate);
                generatedKLineCount++;
            }
        }
        if (iRest > 0) {
            PbKLineRecord newKDate = new PbKLineRecord();
            newKDate.open = currentTrends.get(iCount * 60 + 1).open;
            newKDate.date = currentTrends.get(count - 1).date;
            if (stockRecord != null) {
                newKDate.time = PbKDateTools.PointToTime((iCount + 1) * 60, (PbStockRecord) stockRecord) * 100;
            } else {
                newKDate.time = (currentTrends.get(count - 1).time * 100);
            }
            newKDate.close = currentTrends.get(iCount * 60 + 1).now;
            newKDate.ccl = currentTrends.get(iCount * 60 + 1).ccl;
            newKDate.high = currentTrends.get(iCount * 60 + 1).high;
            if (currentTrends.get(iCount * 60 + 1).low > 0) {
                newKDate.low = currentTrends.get(iCount * 60 + 1).low;
            }
            newKDate.volume = (long) currentTrends.get(iCount * 60 + 1).volume;
            newKDate.amount = (long) currentTrends.get(iCount * 60 + 1).amount;
            for (int jj = 1; jj < iRest; jj++) {
                if (currentTrends.get(iCount * 60 + 1 + jj).now > 0) {
                    newKDate.close = currentTrends.get(iCount * 60 + 1 + jj).now;
                }
                if (currentTrends.get(iCount * 60 + 1 + jj).ccl > 0) {
                    newKDate.ccl = currentTrends.get(iCount * 60 + 1 + jj).ccl;
                }
                newKDate.high = Math.max(newKDate.high, currentTrends.get(iCount * 60 + 1 + jj).high);
                if (newKDate.low == 0) {
                    newKDate.low = currentTrends.get(iCount * 60 + 1 + jj).low;
                } else if (currentTrends.get(iCount * 60 + 1 + jj).low > 0) {
                    newKDate.low = Math.min(newKDate.low, currentTrends.get(iCount * 60 + 1 + jj).low);
                }
                newKDate.volume = (long) (newKDate.volume + currentTrends.get(iCount * 60 + 1 + jj).volume);
                newKDate.amount = (long) (newKDate.amount + currentTrends.get(iCount * 60 + 1 + jj).amount);
            }
            if (newKDate.low > 0) {
                if (kLineRecords.size() >= 1200) { // 原始数据超过上限，只显示最后1200根
                    kLineRecords.remove(0);
                }
                kLineRecords.add(newKDate);
                generatedKLineCount++;
            }
        }
    }

    /**
     * Groups today's points from index 1 into bars of minCycle points, like the 5 and 60 point
     * builders, but writes into compressedKLines. That list is cleared first, so each trend reply
     * rebuilds today's bars. No history check is done here; buildCompressedMinKLines does it.
     * Example: minCycle 30 and 121 points give iCount 4 and iRest 0, so four bars.
     */
    private void buildTrendKLines(int minCycle) {
        int count = currentTrends.size();
        compressedKLines.clear();
        if (count <= 0) {
            return;
        }
        int iCount = (count - 1) / minCycle;
        int iRest = (count - 1) % minCycle;
        generatedKLineCount = 0;
        for (int ii = 0; ii < iCount; ii++) {
            PbKLineRecord newKDate = new PbKLineRecord();
            newKDate.open = currentTrends.get(ii * minCycle + 1).open;
            newKDate.date = currentTrends.get(ii * minCycle + minCycle).date;
            newKDate.time = (currentTrends.get(ii * minCycle + minCycle).time * 100);
            newKDate.high = currentTrends.get(ii * minCycle + 1).high;
            newKDate.close = currentTrends.get(ii * minCycle + 1).now;
            newKDate.ccl = currentTrends.get(ii * minCycle + 1).ccl;
            newKDate.volume = (long) currentTrends.get(ii * minCycle + 1).volume;
            newKDate.amount = (long) currentTrends.get(ii * minCycle + 1).amount;
            newKDate.low = currentTrends.get(ii * minCycle + 1).low;
            for (int jj = 1; jj < minCycle; jj++) {
                if (currentTrends.get(ii * minCycle + 1 + jj).now > 0) {
                    newKDate.close = currentTrends.get(ii * minCycle + 1 + jj).now;
                }
                if (currentTrends.get(ii * minCycle + 1 + jj).ccl > 0) {
                    newKDate.ccl = currentTrends.get(ii * minCycle + 1 + jj).ccl;
                }
                newKDate.volume += (long) currentTrends.get(ii * minCycle + 1 + jj).volume;
                newKDate.amount += (long) currentTrends.get(ii * minCycle + 1 + jj).amount;
                newKDate.high = Math.max(newKDate.high, currentTrends.get(ii * minCycle + 1 + jj).high);
                if (currentTrends.get(ii * minCycle + 1 + jj).low > 0) {
                    if (newKDate.low == 0) {
                        newKDate.low = currentTrends.get(ii * minCycle + 1 + jj).low;
                    } else {
                        newKDate.low = Math.min(newKDate.low, currentTrends.get(ii * minCycle + 1 + jj).low);
                    }
                }
            }
            if (newKDate.low > 0) {
                if (compressedKLines.size() >= 1200) { // 原始数据超过上限，只显示最后1200根
                    compressedKLines.remove(0);
                }
                compressedKLines.add(newKDate);
                generatedKLineCount++;
            }
        }
        if (iRest > 0) {
            PbKLineRecord newKDate = new PbKLineRecord();
            newKDate.open = currentTrends.get(iCount * minCycle + 1).open;
            newKDate.date = currentTrends.get(count - 1).date;
            if (stockRecord != null) {
                newKDate.time = PbKDateTools.PointToTime((iCount + 1) * minCycle, (PbStockRecord) stockRecord) * 100;
            } else {
                newKDate.time = (currentTrends.get(count - 1).time * 100);
            }
            newKDate.close = currentTrends.get(iCount * minCycle + 1).now;
            newKDate.ccl = currentTrends.get(iCount * minCycle + 1).ccl;
            newKDate.high = currentTrends.get(iCount * minCycle + 1).high;
            if (currentTrends.get(iCount * minCycle + 1).low > 0) {
                newKDate.low = currentTrends.get(iCount * minCycle + 1).low;
            }
            newKDate.volume = (long) currentTrends.get(iCount * minCycle + 1).volume;
            newKDate.amount = (long) currentTrends.get(iCount * minCycle + 1).amount;
            for (int jj = 1; jj < iRest; jj++) {
                if (currentTrends.get(iCount * minCycle + 1 + jj).now > 0) {
                    newKDate.close = currentTrends.get(iCount * minCycle + 1 + jj).now;
                }
                if (currentTrends.get(iCount * minCycle + 1 + jj).ccl > 0) {
                    newKDate.ccl = currentTrends.get(iCount * minCycle + 1 + jj).ccl;
                }
                newKDate.high = Math.max(newKDate.high, currentTrends.get(iCount * minCycle + 1 + jj).high);
                if (newKDate.low == 0) {
                    newKDate.low = currentTrends.get(iCount * minCycle + 1 + jj).low;
                } else if (currentTrends.get(iCount * minCycle + 1 + jj).low > 0) {
                    newKDate.low = Math.min(newKDate.low, currentTrends.get(iCount * minCycle + 1 + jj).low);
                }
                newKDate.volume = (long) (newKDate.volume + currentTrends.get(iCount * minCycle + 1 + jj).volume);
                newKDate.amount = (long) (newKDate.amount + currentTrends.get(iCount * minCycle + 1 + jj).amount);
            }
            if (newKDate.low > 0) {
                if (compressedKLines.size() >= 1200) { // 原始数据超过上限，只显示最后1200根
                    compressedKLines.remove(0);
                }
                compressedKLines.add(newKDate);
                generatedKLineCount++;
            }
        }
    }

    /**
     * Regroups the history bars in kLineRecords into minKLineRecords by merging consecutive bars
     * that same_trade_day puts on one day, up to maxCount per group. Example: compressCycle 6
     * (view 9, fetched with view 8's request type) merges 3 bars, and 10 (view 13, fetched with
     * view 11's type) merges 4. Today's bars from compressedKLines are then appended.
     */
    private void buildCompressedMinKLines(int compressCycle) {
        int count = kLineRecords.size();
        minKLineRecords.clear();

        if (count > 0) {

            int maxCount = 6;
            if (compressCycle == 10) {
                maxCount = 4;
            } else if (compressCycle == 12) {
                maxCount = 2;
            } else if (compressCycle == 6) {
                maxCount = 3;
            } else if (compressCycle == 11) {
                maxCount = 2;
            } else if (compressCycle == 8) {
                maxCount = 3;
            }
            // The first group starts as a copy of bar 0 with volume, amount and volSell zeroed.
            // The loop merges bar 0 into it again at jj 0, so its totals would otherwise count
            // twice.
            PbKLineRecord newKDate = new PbKLineRecord();
            newKDate.Copy(kLineRecords.get(0));
            newKDate.volume = 0;
            newKDate.amount = 0;
            newKDate.volSell = 0;
            int num = 0;
            for (int jj = 0; jj < count; jj++) {
                // A bar joins the group only on the same trade day and while fewer than maxCount
                // bars are in it. Example with maxCount 3 and bars a to e on one day: a, b and c
                // form a group, d starts the next one with num 1, and e joins it.
                if (PbKDateTools.same_trade_day(newKDate,
                        kLineRecords.get(jj), stockRecord) && (num < maxCount)) {
                    num++;
                    newKDate.date = (kLineRecords.get(jj).date);
                    newKDate.time = kLineRecords.get(jj).time;
                    newKDate.close = kLineRecords.get(jj).close;
                    newKDate.high = Math.max(newKDate.high, kLineRecords.get(jj).high);
                    newKDate.clearPrice = kLineRecords.get(jj).clearPrice;
                    newKDate.ccl = kLineRecords.get(jj).ccl;
                    newKDate.low = Math.min(newKDate.low, kLineRecords.get(jj).low);
                    newKDate.volume += kLineRecords.get(jj).volume;
                    newKDate.volSell += kLineRecords.get(jj).volSell;
                    newKDate.amount += kLineRecords.get(jj).amount;
                    newKDate.raiseNum = kLineRecords.get(jj).raiseNum;
                    newKDate.fallNum = kLineRecords.get(jj).fallNum;
                } else {
                    minKLineRecords.add(newKDate);
                    num = 1;
                    // Later groups start from a copy of the history record.
                    newKDate = new PbKLineRecord();
                    newKDate.Copy(kLineRecords.get(jj));
                }
                // The group being built is added after the last bar, whichever branch that bar
                // took.
                if (jj >= count - 1) {
                    minKLineRecords.add(newKDate);
                }
            }
        }

        // Today's bars are appended only when the last regrouped bar lies before the first trend
        // point, the same test the other builders use. With no trend points nothing is appended.
        int date = minKLineRecords.size();
        if (date > 0) {
            if (currentTrends == null || currentTrends.size() <= 0) {
                return;
            }
            PbTrendRecord firstTrend = currentTrends.get(0);
            PbKLineRecord lastKDate = minKLineRecords.get(date - 1);
            if (lastKDate.date > firstTrend.date) {
                return;
            } else if (lastKDate.date == firstTrend.date && lastKDate.time >= (firstTrend.time * 100)) {
                return;
            }
        }

        // Each of today's bars is appended under the same 1200 cap, dropping the oldest first.
        for (int ii = 0; ii < compressedKLines.size(); ii++) {
            if (minKLineRecords.size() >= 1200) { // 原始数据超过上限，只显示最后1200根
                minKLineRecords.remove(0);
            }
            minKLineRecords.add(compressedKLines.get(ii));
        }

    }

    /**
     * Applies the latest quote to the day bars. It adds a new bar when the list is empty or the
     * trade date is after the last bar's date, updates the last bar on the same date, and does
     * nothing for an older date. Quotes with both last and open price at zero are ignored. Volume
     * and amount are set from the quote, not added, and high and low change only when non-zero.
     */
    public void setOptionDataForKLine(PbStockRecord stockRecord, boolean klineFlag,
                                      ArrayList<PbKLineRecord> kLineRecords) {
        if (klineFlag) {
            if (stockRecord == null)
                return;
            if (stockRecord.HQRecord.nLastPrice == 0
                    && stockRecord.HQRecord.nOpenPrice == 0) {

                return;
            }
            int nKLineNum = kLineRecords.size();
            if (nKLineNum == 0
                    || stockRecord.HQRecord.nTradeDate > kLineRecords.get(nKLineNum - 1).date) {
                if (nKLineNum >= 1200) { // 原始数据超过上限，只显示最后1200根
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    kLineRecords.remove(0);
                }
                PbKLineRecord newKDate = new PbKLineRecord();
                newKDate.date = stockRecord.HQRecord.nTradeDate;
                newKDate.volume = (long) stockRecord.HQRecord.volume;
                newKDate.amount = (long) stockRecord.HQRecord.amount;
                newKDate.high = stockRecord.HQRecord.nHighPrice;
                newKDate.low = stockRecord.HQRecord.nLowPrice;
                newKDate.open = stockRecord.HQRecord.nOpenPrice;
                newKDate.close = stockRecord.HQRecord.nLastPrice;
                newKDate.ccl = stockRecord.HQRecord.dOpenInterest;
                kLineRecords.add(newKDate);
            } else if (stockRecord.HQRecord.nTradeDate == kLineRecords.get(
                    nKLineNum - 1).date) {

                PbKLineRecord kLineRecord = kLineRecords.get(nKLineNum - 1);
                kLineRecord.volume = (long) stockRecord.HQRecord.volume;
                kLineRecord.amount = (long) stockRecord.HQRecord.amount;
                kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
                if (stockRecord.HQRecord.nHighPrice != 0)
                    kLineRecord.high = stockRecord.HQRecord.nHighPrice;
                if (stockRecord.HQRecord.nLowPrice != 0)
                    kLineRecord.low = stockRecord.HQRecord.nLowPrice;
                kLineRecord.close = stockRecord.HQRecord.nLastPrice;
            }
        }
    }

    private void buildWeekKLines() {
        int totalKNum = kLineRecords.size();
        weekKLineRecords.clear();
        PbKLineRecord weekKLineRecord = null;
        for (int ii = 0; ii < totalKNum; ii++) {
            PbKLineRecord kLineRecord = kLineRecords.get(ii);
            if (ii == 0 && totalKNum == 1200) {
                PbKLineRecord tempKDate = kLineRecords.get(ii + 1);
                while (PbKDateTools.same_week(kLineRecord.date, tempKDate.date)
                        && (ii < totalKNum - 1)) {
                    ii++;
                    kLineRecord = kLineRecords.get(ii - 1);
                    tempKDate = kLineRecords.get(ii);

                }
                kLineRecord = tempKDate;
            }
            if ((weekKLineRecord == null)
                    || !PbKDateTools.same_week(kLineRecord.date,
                    weekKLineRecord.date)) {
                weekKLineRecord = new PbKLineRecord();
                weekKLineRecord.open = kLineRecord.open;
                weekKLineRecord.date = kLineRecord.date;
                weekKLineRecord.high = kLineRecord.high;
                weekKLineRecord.low = kLineRecord.low;
                weekKLineRecord.close = kLineRecord.close;
                weekKLineRecord.volume = kLineRecord.volume;
                weekKLineRecord.amount = kLineRecord.amount;
            }
            if (PbKDateTools.lon_weekday(kLineRecord.date) == 5) {
                if (PbKDateTools.lon_weekday(weekKLineRecord.date) == 5) {
                    weekKLineRecord.open = kLineRecord.open;
                    weekKLineRecord.date = kLineRecord.date;
                    weekKLineRecord.high = kLineRecord.high;
                    weekKLineRecord.low = kLineRecord.low;
                    weekKLineRecord.volume = kLineRecord.volume;
                    weekKLineRecord.amount = kLineRecord.amount;
                    weekKLineRecord.close = kLineRecord.close;

                    weekKLineRecords.add(weekKLineRecord);
                } else {
                    weekKLineRecord.volume += kLineRecord.volume;
                    weekKLineRecord.amount += kLineRecord.amount;
                    weekKLineRecord.date = kLineRecord.date;
                    weekKLineRecord.close = kLineRecord.close;
                    if (weekKLineRecord.high < kLineRecord.high)
                        weekKLineRecord.high = kLineRecord.high;
                    if (weekKLineRecord.low > kLineRecord.low)
                        weekKLineRecord.low = kLineRecord.low;

                    weekKLineRecords.add(weekKLineRecord);
                }
            } else {
                if (ii != 0) {
                    PbKLineRecord tempKLineRecord = kLineRecords.get(ii - 1);
                    if (PbKDateTools.same_week(kLineRecord.date,
                            tempKLineRecord.date)) {
                        weekKLineRecord.volume += kLineRecord.volume;
                        weekKLineRecord.amount += kLineRecord.amount;
                    }
                }
                if (weekKLineRecord.high < kLineRecord.high)
                    weekKLineRecord.high = kLineRecord.high;
                if (weekKLineRecord.low > kLineRecord.low)
                    weekKLineRecord.low = kLineRecord.low;
                if (ii < totalKNum - 1) {
                    PbKLineRecord tempKLineRecord = kLineRecords.get(ii + 1);
                    if (!PbKDateTools.same_week(kLineRecord.date,
                            tempKLineRecord.date)) {
                        weekKLineRecord.date = kLineRecord.date;
                        weekKLineRecord.close = kLineRecord.close;

                        weekKLineRecords.add(weekKLineRecord);
                    }
                } else {
                    weekKLineRecord.date = kLineRecord.date;
                    weekKLineRecord.close = kLineRecord.close;

                    weekKLineRecords.add(weekKLineRecord);
                }
            }
        }
    }

    /**
     * Week bars: a later trade date in another week adds a bar, and a later date in the same week
     * merges into the last bar and moves its date forward. An equal or earlier date changes
     * nothing.
     */
    public void setOptionDataForWeekKLine(PbStockRecord stockRecord,
                                          boolean klineFlag, ArrayList<PbKLineRecord> kLineRecords) {
        if (klineFlag) {
            if (stockRecord == null)
                return;
            if (stockRecord.HQRecord.nLastPrice == 0
                    && stockRecord.HQRecord.nOpenPrice == 0) {
                return;
            }
            int nKLineNum = kLineRecords.size();
            if ((nKLineNum == 0)
                    || (stockRecord.HQRecord.nTradeDate > kLineRecords.get(
                    nKLineNum - 1).date)
                    && !PbKDateTools.same_week(stockRecord.HQRecord.nTradeDate,
                    kLineRecords.get(nKLineNum - 1).date)) {
                if (nKLineNum >= 1200) { // 原始数据超过上限，只显示最后1200根
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    kLineRecords.remove(0);
                }
                PbKLineRecord newKDate = new PbKLineRecord();
                newKDate.date = stockRecord.HQRecord.nTradeDate;
                newKDate.volume = (long) stockRecord.HQRecord.volume;
                newKDate.amount = (long) stockRecord.HQRecord.amount;
                newKDate.high = stockRecord.HQRecord.nHighPrice;
                newKDate.low = stockRecord.HQRecord.nLowPrice;
                newKDate.open = stockRecord.HQRecord.nOpenPrice;
                newKDate.close = stockRecord.HQRecord.nLastPrice;
                newKDate.ccl = stockRecord.HQRecord.dOpenInterest;
                kLineRecords.add(newKDate);
            } else if (stockRecord.HQRecord.nTradeDate > kLineRecords.get(
                    nKLineNum - 1).date
                    && PbKDateTools.same_week(stockRecord.HQRecord.nTradeDate,
                    kLineRecords.get(nKLineNum - 1).date)) {
                PbKLineRecord kLineRecord = kLineRecords.get(nKLineNum - 1);
                kLineRecord.volume += (long) stockRecord.HQRecord.volume;
                kLineRecord.amount = (long) stockRecord.HQRecord.amount;
                kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
                if (kLineRecord.high < stockRecord.HQRecord.nHighPrice)
                    kLineRecord.high = stockRecord.HQRecord.nHighPrice;
                if (kLineRecord.low > stockRecord.HQRecord.nLowPrice
                        && stockRecord.HQRecord.nLowPrice > 0)
                    kLineRecord.low = stockRecord.HQRecord.nLowPrice;
                kLineRecord.close = stockRecord.HQRecord.nLastPrice;
                kLineRecord.date = stockRecord.HQRecord.nTradeDate;
            }
        }
    }

    private void buildMonthKLines() {
        int totalKNum = kLineRecords.size();
        monthKLineRecords.clear();
        PbKLineRecord monthKLineRecord = null;
        for (int ii = 0; ii < totalKNum; ii++) {
            PbKLineRecord kLineRecord = kLineRecords.get(ii);
            if (ii == 0 && totalKNum == 1200) {
                PbKLineRecord tempKDate = kLineRecords.get(ii + 1);
                while (PbKDateTools.same_month(kLineRecord.date, tempKDate.date)
                        && (ii < totalKNum - 1)) {
                    ii++;
                    kLineRecord = kLineRecords.get(ii - 1);
                    tempKDate = kLineRecords.get(ii);
                }
                kLineRecord = tempKDate;
            }
            if ((monthKLineRecord == null)
                    || !PbKDateTools.same_month(kLineRecord.date,
                    monthKLineRecord.date)) {
                monthKLineRecord = new PbKLineRecord();
                monthKLineRecord.open = kLineRecord.open;
                monthKLineRecord.date = kLineRecord.date;
                monthKLineRecord.high = kLineRecord.high;
                monthKLineRecord.low = kLineRecord.low;
                monthKLineRecord.close = kLineRecord.close;
                monthKLineRecord.volume = kLineRecord.volume;
                monthKLineRecord.amount = kLineRecord.amount;

            }
            int tmpDate = kLineRecord.date;
            int currentMonth = PbKDateTools.getMM(tmpDate);
            if (PbKDateTools.getDD(tmpDate) == PbKDateTools.lastday_of_month(tmpDate)) {
                if (monthKLineRecord.date == kLineRecord.date) {
                    monthKLineRecords.add(monthKLineRecord);
                } else {
                    monthKLineRecord.volume += kLineRecord.volume;
                    monthKLineRecord.amount += kLineRecord.amount;
                    monthKLineRecord.date = kLineRecord.date;
                    monthKLineRecord.close = kLineRecord.close;
                    if (monthKLineRecord.high < kLineRecord.high)
                        monthKLineRecord.high = kLineRecord.high;
                    if (monthKLineRecord.low > kLineRecord.low)
                        monthKLineRecord.low = kLineRecord.low;

                    monthKLineRecords.add(monthKLineRecord);
                }
            } else {
                if (ii != 0) {
                    PbKLineRecord tempKLineRecord = kLineRecords.get(ii - 1);
                    int tmpCurrentMonth = PbKDateTools.getMM(tempKLineRecord.date);
                    if (tmpCurrentMonth == currentMonth) {
                        monthKLineRecord.volume += kLineRecord.volume;
                        monthKLineRecord.amount += kLineRecord.amount;
                    }
                }
                if (monthKLineRecord.high < kLineRecord.high)
                    monthKLineRecord.high = kLineRecord.high;
                if (monthKLineRecord.low > kLineRecord.low)
                    monthKLineRecord.low = kLineRecord.low;
                if (ii < totalKNum - 1) {
                    PbKLineRecord tempKLineRecord = kLineRecords.get(ii + 1);
                    int tmpCurrentMonth = PbKDateTools.getMM(tempKLineRecord.date);
                    if (tmpCurrentMonth != currentMonth) {
                        monthKLineRecord.date = kLineRecord.date;
                        monthKLineRecord.close = kLineRecord.close;

                        monthKLineRecords.add(monthKLineRecord);
                    } else {
                        monthKLineRecord.volume += kLineRecord.volume;
                        monthKLineRecord.amount += kLineRecord.amount;
                    }
                } else {
                    monthKLineRecord.date = kLineRecord.date;
                    monthKLineRecord.close = kLineRecord.close;

                    monthKLineRecords.add(monthKLineRecord);
                }
            }
        }
    }

    /**
     * Month bars follow the week rules, with same_month in place of same_week.
     */
    public void setOptionDataForMonthKLine(PbStockRecord stockRecord,
                                           boolean klineFlag, ArrayList<PbKLineRecord> kLineRecords) {
        if (klineFlag) {
            if (stockRecord == null)
                return;
            if (stockRecord.HQRecord.nLastPrice == 0
                    && stockRecord.HQRecord.nOpenPrice == 0) {
                return;
            }
            int nKLineNum = kLineRecords.size();
            if ((nKLineNum == 0)
                    || (stockRecord.HQRecord.nTradeDate > kLineRecords.get(
                    nKLineNum - 1).date)
                    && !PbKDateTools.same_month(stockRecord.HQRecord.nTradeDate,
                    kLineRecords.get(nKLineNum - 1).date)) {
                if (nKLineNum >= 1200) { // 原始数据超过上限，只显示最后1200根
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    kLineRecords.remove(0);
                }
                PbKLineRecord newKDate = new PbKLineRecord();
                newKDate.date = stockRecord.HQRecord.nTradeDate;
                newKDate.volume = (long) stockRecord.HQRecord.volume;
                newKDate.amount = (long) stockRecord.HQRecord.amount;
                newKDate.high = stockRecord.HQRecord.nHighPrice;
                newKDate.low = stockRecord.HQRecord.nLowPrice;
                newKDate.open = stockRecord.HQRecord.nOpenPrice;
                newKDate.close = stockRecord.HQRecord.nLastPrice;
                newKDate.ccl = stockRecord.HQRecord.dOpenInterest;
                kLineRecords.add(newKDate);
            } else if (stockRecord.HQRecord.nTradeDate > kLineRecords.get(
                    nKLineNum - 1).date
                    && PbKDateTools.same_month(stockRecord.HQRecord.nTradeDate,
                    kLineRecords.get(nKLineNum - 1).date)) {
                PbKLineRecord kLineRecord = kLineRecords.get(nKLineNum - 1);
                kLineRecord.volume += (long) stockRecord.HQRecord.volume;
                kLineRecord.amount = (long) stockRecord.HQRecord.amount;
                kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
                if (kLineRecord.high < stockRecord.HQRecord.nHighPrice)
                    kLineRecord.high = stockRecord.HQRecord.nHighPrice;
                if (kLineRecord.low > stockRecord.HQRecord.nLowPrice
                        && stockRecord.HQRecord.nLowPrice > 0)
                    kLineRecord.low = stockRecord.HQRecord.nLowPrice;
                kLineRecord.close = stockRecord.HQRecord.nLastPrice;
                kLineRecord.date = stockRecord.HQRecord.nTradeDate;
            }
        }
    }

    /**
     * Grows the custom-minute bars from a quote update. bPriceOrVolumeUpdated is cleared first so
     * the same update is not counted twice, and updates outside trade time are ignored. The update
     * time becomes a trend point, which is divided by the cycle and rounded up to find today's bar
     * it falls in.
     */
    public void setOptionDataForMinKLine(PbStockRecord stockRecord,
                                         boolean klineFlag, ArrayList<PbKLineRecord> kLineRecords) {
        if (klineFlag) {
            if (stockRecord == null) {
                return;
            }
            if (stockRecord.HQRecord.nLastPrice == 0
                    && stockRecord.HQRecord.nOpenPrice == 0) {
                return;
            }
            if (stockRecord.HQRecord == null || !stockRecord.HQRecord.bPriceOrVolumeUpdated) {
                return;
            }
            stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
            int tempTime = stockRecord.HQRecord.nUpdateTime / 100000;
            boolean isInTradeTime = PbKDateTools.IsInTradeTime(tempTime, (PbStockRecord) stockRecord);
            if (!isInTradeTime) {
                return;
            }
            int curTimePoint = PbKDateTools.TimeToPoint(stockRecord.HQRecord.nUpdateTime / 1000,
                    (PbStockRecord) stockRecord);

            int nKLineNum = kLineRecords.size();
            int thisKPointMS = 0;
            int cycle = 3;
            // Frame cycles map to point counts as set in selectChartType: 8 is 3, 12 is 10, 6 is
            // 15, 9 is 30, 10 is 240 and 11 is 120. Example with cycle 15: point 31 gives 2 + 1 -
            // 1 = 2, the third bar, and point 30 gives 2 + 0 - 1 = 1.
            if (getKLineViewCycle() == 8) {
                cycle = 3;
                thisKPointMS = curTimePoint / cycle
                        + (curTimePoint % cycle == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 12) {
                cycle = 10;
                thisKPointMS = curTimePoint / cycle
                        + (curTimePoint % cycle == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 6) {
                cycle = 15;
                thisKPointMS = curTimePoint / cycle
                        + (curTimePoint % cycle == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 9) {
                cycle = 30;
                thisKPointMS = curTimePoint / cycle
                        + (curTimePoint % cycle == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 10) {
                cycle = 240;
                thisKPointMS = curTimePoint / cycle
                        + (curTimePoint % cycle == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 11) {
                cycle = 120;
                thisKPointMS = curTimePoint / cycle
                        + (curTimePoint % cycle == 0 ? 0 : 1) - 1;
            }

            // If the point's bar lies beyond today's last bar, missing bars are filled with flat
            // zero-volume bars at the previous bar's open, then a new bar opens at the last price.
            // An update in today's last bar is merged into it, and an earlier bar is ignored.
            // Example: 3 bars built and index 5 make bars 3 and 4 flat and bar 5 new.
            if (thisKPointMS > generatedKLineCount - 1 || nKLineNum <= 0) {
                for (int ii = generatedKLineCount; ii <= thisKPointMS; ii++) {
                    if (ii == thisKPointMS) {
                        PbKLineRecord newKDate = new PbKLineRecord();
                        newKDate.date = stockRecord.HQRecord.nUpdateDate;
                        newKDate.volume = (long) stockRecord.HQRecord.currentCJ;
                        newKDate.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                        newKDate.high = stockRecord.HQRecord.nLastPrice;
                        newKDate.low = stockRecord.HQRecord.nLastPrice;
                        newKDate.open = stockRecord.HQRecord.nLastPrice;
                        newKDate.close = stockRecord.HQRecord.nLastPrice;
                        newKDate.time = PbKDateTools.PointToTime((thisKPointMS + 1) * cycle, (PbStockRecord) stockRecord) * 100;
                        newKDate.ccl = stockRecord.HQRecord.dOpenInterest;
                        if (kLineRecords.size() >= 1200) {
                            kLineRecords.remove(0);
                        }
                        kLineRecords.add(newKDate);
                        generatedKLineCount++;
                    } else if (kLineRecords.size() > 0) {
                        PbKLineRecord newKDate = new PbKLineRecord();
                        newKDate.date = kLineRecords.get(kLineRecords.size() - 1).date;
                        newKDate.volume = 0;
                        newKDate.amount = 0;
                        newKDate.high = kLineRecords.get(kLineRecords.size() - 1).open;
                        newKDate.low = kLineRecords.get(kLineRecords.size() - 1).open;
                        newKDate.open = kLineRecords.get(kLineRecords.size() - 1).open;
                        newKDate.close = kLineRecords.get(kLineRecords.size() - 1).open;
                        newKDate.time = PbKDateTools.PointToTime((ii + 1) * cycle, (PbStockRecord) stockRecord) * 100;
                        newKDate.ccl = kLineRecords.get(kLineRecords.size() - 1).ccl;
                        if (kLineRecords.size() >= 1200) {
                            kLineRecords.remove(0);
                        }
                        kLineRecords.add(newKDate);
                        generatedKLineCount++;
                    }
                }
            } else if (thisKPointMS == generatedKLineCount - 1 && nKLineNum > 0) {
                PbKLineRecord kLineRecord = kLineRecords.get(nKLineNum - 1);
                kLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
                kLineRecord.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                if (kLineRecord.high < stockRecord.HQRecord.nLastPrice) {
                    kLineRecord.high = stockRecord.HQRecord.nLastPrice;
                }
                if (kLineRecord.low > stockRecord.HQRecord.nLastPrice) {
                    kLineRecord.low = stockRecord.HQRecord.nLastPrice;
                }
                kLineRecord.close = stockRecord.HQRecord.nLastPrice;
                kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
            }
        }
    }

    /**
     * Same scheme as setOptionDataForMinKLine for the views kept in kLineRecords, with frame cycle
     * 7 as 1 point, 4 as 5 and 5 as 60. With cycle 1 the index is the point minus one, so point 45
     * is bar 44; with cycle 5, point 45 gives 9 + 0 - 1 = 8.
     */
    public void setOptionDataFor1MinKLine(PbStockRecord stockRecord, boolean klineFlag, ArrayList<PbKLineRecord> kLineRecords) {
        if (klineFlag) {
            if (stockRecord == null) {
                return;
            }
            if (stockRecord.HQRecord.nLastPrice == 0
                    && stockRecord.HQRecord.nOpenPrice == 0) {
                return;
            }
            if (stockRecord.HQRecord == null || !stockRecord.HQRecord.bPriceOrVolumeUpdated) {
                return;
            }
            stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
            boolean isInTradeTime = PbKDateTools.IsInTradeTime(stockRecord.HQRecord.nUpdateTime / 100000, (PbStockRecord) stockRecord);
            if (!isInTradeTime) {
                return;
            }
            int curTimePoint = PbKDateTools.TimeToPoint(stockRecord.HQRecord.nUpdateTime / 1000,
                    (PbStockRecord) stockRecord);

            int nKLineNum = kLineRecords.size();
            int thisKPointMS = 0;
            int cycle = 1;
            if (getKLineViewCycle() == 7) {
                cycle = 1;
                thisKPointMS = curTimePoint / cycle - 1;
            } else if (getKLineViewCycle() == 4) {
                cycle = 5;
                thisKPointMS = curTimePoint / cycle
                        + (curTimePoint % cycle == 0 ? 0 : 1) - 1;
            } else if (getKLineViewCycle() == 5) {
                cycle = 60;
                thisKPointMS = curTimePoint / cycle
                        + (curTimePoint % cycle == 0 ? 0 : 1) - 1;
            }

            if (thisKPointMS > generatedKLineCount - 1 || nKLineNum <= 0) {
                for (int ii = generatedKLineCount; ii <= thisKPointMS; ii++) {
                    if (ii == thisKPointMS) {
                        PbKLineRecord newKDate = new PbKLineRecord();
                        newKDate.date = stockRecord.HQRecord.nUpdateDate;
                        newKDate.volume = (long) stockRecord.HQRecord.currentCJ;
                        newKDate.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                        newKDate.high = stockRecord.HQRecord.nLastPrice;
                        newKDate.low = stockRecord.HQRecord.nLastPrice;
                        newKDate.open = stockRecord.HQRecord.nLastPrice;
                        newKDate.close = stockRecord.HQRecord.nLastPrice;
                        newKDate.time = PbKDateTools.PointToTime((thisKPointMS + 1) * cycle, (PbStockRecord) stockRecord) * 100;
                        newKDate.ccl = stockRecord.HQRecord.dOpenInterest;
                        if (kLineRecords.size() >= 1200) {
                            kLineRecords.remove(0);
                        }
                        kLineRecords.add(newKDate);
                        generatedKLineCount++;
                    } else if (kLineRecords.size() > 0) {
                        PbKLineRecord newKDate = new PbKLineRecord();
                        newKDate.date = kLineRecords.get(kLineRecords.size() - 1).date;
                        newKDate.volume = 0;
                        newKDate.amount = 0;
                        newKDate.high = kLineRecords.get(kLineRecords.size() - 1).open;
                        newKDate.low = kLineRecords.get(kLineRecords.size() - 1).open;
                        newKDate.open = kLineRecords.get(kLineRecords.size() - 1).open;
                        newKDate.close = kLineRecords.get(kLineRecords.size() - 1).open;
                        newKDate.time = PbKDateTools.PointToTime((ii + 1) * cycle, (PbStockRecord) stockRecord) * 100;
                        newKDate.ccl = kLineRecords.get(kLineRecords.size() - 1).ccl;
                        if (kLineRecords.size() >= 1200) {
                            kLineRecords.remove(0);
                        }
                        kLineRecords.add(newKDate);
                        generatedKLineCount++;
                    }
                }
            } else if (thisKPointMS == generatedKLineCount - 1 && nKLineNum > 0) {
                PbKLineRecord kLineRecord = kLineRecords.get(nKLineNum - 1);
                kLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
                kLineRecord.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                if (kLineRecord.high < stockRecord.HQRecord.nLastPrice) {
                    kLineRecord.high = stockRecord.HQRecord.nLastPrice;
                }
                if (kLineRecord.low > stockRecord.HQRecord.nLastPrice) {
                    kLineRecord.low = stockRecord.HQRecord.nLastPrice;
                }
                kLineRecord.close = stockRecord.HQRecord.nLastPrice;
                kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
            }
        }
    }

    /**
     * The frame's cycle, or 1 while no K-line frame exists.
     */
    public int getKLineViewCycle() {
        if (kLineFrame != null) {
            return kLineFrame.GetCycle();
        } else {
            return 1;
        }
    }

    public boolean getKLineViewPopFlag() {
        if (kLineFrame != null) {
            return kLineFrame.mPopinfoFlag;
        } else {
            return false;
        }
    }

    /**
     * Clears the data of the current view type, so callers run it before changing viewType. K-line
     * views reset the K-line arrays and the frame's parameters. The single-day view empties both
     * day lists, resets the trend frame and clears noMoreData so earlier days can be fetched
     * again.
     */
    public void clearDetailScreen() {
        if (viewType != 21) {
            globalData.resetKLineDataArray();
            globalData.resetKLineMinArray();
            globalData.resetKLineMonthArray();
            globalData.resetKLineWeekArray();
            resetKLineParam();
            if (kLineFrame != null) {
                kLineFrame.updateAllData();
            }
        } else if (viewType == 21) {
            dayTrendCache.clear();
            fiveDayTrendList.clear();
            trendLineFrame.resetInitData();
            trendLineFrame.updateAllView();
            noMoreData = false;
        }
    }

    public void resetKLineParam() {
        if (kLineFrame != null) {
            kLineFrame.resetKLineParam(false);
        }
    }

    /**
     * Adds a quote update to today's minute trend; the point time is nUpdateTime / 100000. A later
     * time adds a point, unless the list already holds more than 1500. The same time adds its
     * volume to the last point and moves its price, and an earlier time is ignored.
     */
    public void setOptionDataForTLine(PbStockRecord stockRecord,
                                      boolean trendFlag) {
        if (trendFlag) {
            // A push with no new deal (the day's volume unchanged) adds nothing to the minutes.
            if (stockRecord.HQRecord.volume == trendRecordsVolume) {
                return;
            }
            // Stored so that the next update carrying the same day volume is skipped.
            trendRecordsVolume = stockRecord.HQRecord.volume;
            PbTrendRecord newTrend = new PbTrendRecord();
            newTrend.time = stockRecord.HQRecord.nUpdateTime / 100000;
            newTrend.volume = stockRecord.HQRecord.currentCJ;
            newTrend.now = stockRecord.HQRecord.nLastPrice;
            newTrend.date = stockRecord.HQRecord.nTradeDate;
            newTrend.average = stockRecord.HQRecord.nAveragePrice;
            int count = trendRecords.size();
            if ((count == 0)
                    || (newTrend.time >= trendRecords.get(trendRecords.size() - 1).time)) {
                if (count == 0
                        || (newTrend.time > trendRecords.get(trendRecords
                        .size() - 1).time)) {
                    if (count > 1500)
                        return;
                    trendRecords.add(newTrend);
                } else if (count != 0
                        && (newTrend.time <= trendRecords.get(
                        trendRecords.size() - 1).time)) {
                    PbTrendRecord l_td = trendRecords.get(trendRecords.size() - 1);
                    l_td.volume += newTrend.volume;
                    l_td.time = newTrend.time;
                    l_td.now = newTrend.now;
                }
            }
        }
    }

    /**
     * Adds a deal from the quote. The first deal needs a non-zero day volume. Later deals need a
     * time not before the last deal's and either a larger total volume or a changed price. Their
     * volume is the rise in total, so totals of 5000 then 5200 give 200.
     */
    public void setOptionDataForDeal(PbStockRecord stockRecord,
                                     boolean dealFlag) {
        if (dealFlag) {
            PbDealRecord newDeal = new PbDealRecord();
            newDeal.time = stockRecord.HQRecord.nUpdateTime / 1000;
            newDeal.now = stockRecord.HQRecord.nLastPrice;
            newDeal.totalVolume = stockRecord.HQRecord.volume;
            newDeal.ccl = stockRecord.HQRecord.dOpenInterest;
            newDeal.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;

            if (dealRecords.size() == 0) {
                if (stockRecord.HQRecord.volume != 0) {
                    newDeal.volume = stockRecord.HQRecord.currentCJ;
                    dealRecords.add(newDeal);
                }
            } else if (newDeal.time >= dealRecords.get(dealRecords.size() - 1).time) {
                if ((newDeal.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume)
                        || newDeal.now != dealRecords.get(dealRecords.size() - 1).now) {
                    newDeal.volume = newDeal.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                    dealRecords.add(newDeal);
                }
            }
        }
    }

    @Override
    public void callbackDoubleClick() {

    }

    @Override
    public void callbackShowPop(boolean show) {

    }

    /**
     * The host activity must implement PbOnStockDetailFragmentListener; it is told of every stock
     * reloaded by a quote update. Any other activity fails here with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PbOnStockDetailFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Showing the fragment again re-requests the current view's data, title and subscription.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateView();
        }
    }


    /**
     * After a dialog closes, the page id is registered with PbUIManager as top, and messageHandler
     * is handed to its UI listener when one exists.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        this.mPagerId = 801306;
        this.mBaseHandler = messageHandler;
        PbUIManager.getInstance().registerTop(mPagerId);
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(
                this.mPagerId);
        if (uiListener != null) {
            uiListener.regHandler(this.mBaseHandler);
        }
    }

    private float pointDistance(PointF startPoint, PointF endPoint) {
        return (float) Math.sqrt(Math.pow(startPoint.x - endPoint.x, 2)
                + Math.pow(startPoint.y - endPoint.y, 2));
    }

    /**
     * Set back to true when the request throws or its reply is applied; nothing here sets it to
     * false.
     */
    private boolean canRequestMoreKLine = true;

    /**
     * Prepends older bars, newest first, so the array stays in time order. A bar equal in date and
     * time to the current head is skipped, the array is capped at 1200, and the frame is told how
     * many bars were added so it stays on the same bar.
     */
    private void prependKLineRecords(ArrayList<PbKLineRecord> olderKLines, ArrayList<PbKLineRecord> destArray) {
        if (olderKLines == null || destArray == null) {
            return;
        }
        int added = 0;
        // Walks the older bars from newest to oldest, inserting each at index 0, and stops once
        // the array holds 1200. Example: a head at time T with older bars T-2, T-1 and T skips T,
        // then inserts T-1 and T-2, giving added 2.
        for (int i = olderKLines.size() - 1; i >= 0 && destArray.size() < 1200; i--) {
            if (destArray.size() > 0 && olderKLines.get(i).date == destArray.get(0).date
                    && olderKLines.get(i).time == destArray.get(0).time) {
                continue;
            }
            destArray.add(0, olderKLines.get(i));
            added++;
        }
        kLineFrame.setStartIndexAdd(added);
    }

    /**
     * Loads an older page of bars ending at the frame's first bar. Day, week and month cycles (1,
     * 2, 3) send only the date; minute cycles also send the time. The request type follows
     * viewType as in selectChartType, with the day view keeping 0, and the reply returns through
     * slot 4.
     */
    private void requestMoreKLines() {
        if (stockRecord == null) {
            return;
        }

        if (!canRequestMoreKLine) {
            return;
        }

        // Nothing is requested until the frame has a first bar to start from.
        PbKLineRecord startDate = kLineFrame.getFirstKLine();
        if (startDate == null) {
            return;
        }

        PbJSONObject jsonDataContent = new PbJSONObject();
        int cycle = kLineFrame.GetCycle();
        int requestType = 0;
        jsonDataContent.put("5", "0", false);
        jsonDataContent.put("6", "0", false);
        if (cycle == 1 || cycle == 2 || cycle == 3) {
            jsonDataContent.put("7", PbSTD.IntToString(startDate.date), false);
        } else {
            jsonDataContent.put("7", PbSTD.IntToString(startDate.date), false);
            jsonDataContent.put("8", PbSTD.IntToString(startDate.time), false);
        }
        jsonDataContent.put("9", PbSTD.IntToString(300), false);
        jsonDataContent.put("10", "0", false);
        String packageData = jsonDataContent.toJSONString();
        switch (viewType) {
            case 4:
                requestType = 5;
                break;
            case 5:
                requestType = 6;
                break;
            case 6:
                requestType = 1;
                break;
            case 7:
                requestType = 1;
                break;
            case 8:
                requestType = 2;
                break;
            case 9:
                requestType = 2;
                break;
            case 10:
                requestType = 2;
                break;
            case 11:
                requestType = 3;
                break;
            case 12:
                requestType = 3;
                break;
            case 13:
                requestType = 3;
                break;
            case 15:
                requestType = 2;
                break;
        }

        try {
            if (hqModule.mModuleObj != null) {
                mRequestCode[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(
                        hqRequestPagerId, hqRequestSubId,
                        stockRecord.MarketID, stockRecord.ContractID,
                        requestType, packageData);
            }

        } catch (NullPointerException ex) {
            ex.printStackTrace();
            canRequestMoreKLine = true;
        }
    }

    //webview 相关响应操作
    private class WebViewCliented extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

    }


    /**
     * Returning with the "indicator" flag on a K-line view, or with result code 1, refreshes the
     * frame's indicators. When request and result code are both 1 and a different view type comes
     * back, the matching tab is checked, which switches the chart through the usual handlers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            boolean showIndicator = data.getBooleanExtra("indicator", false);
            int backType = data.getIntExtra("viewtype", 0);
            if (showIndicator && PbViewTools.isKLineViewType(viewType)) {
                if (kLineFrame != null) {
                    kLineFrame.updateKLineIndexs();
                }
            }
            if (resultCode == 1) {
                if (kLineFrame != null)
                    kLineFrame.updateKLineIndexs();
            }

            if (backType == viewType) {
                return;
            }
            if (requestCode == 1 && resultCode == 1) {
                checkRadioForType(backType);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the tab for the given view type; checking a radio fires onCheckedChanged. For minute
     * types a popup is created if none exists, the minute radio is checked, and the popup row
     * whose minuteCycles entry equals the type is selected. Unknown types fall back to fenshi.
     */
    private void checkRadioForType(int backType) {
        switch (backType) {
            case 20: {
                RadioButton rbFiveday = (RadioButton) mRgTrendKline.findViewById(R.id.rb_fiveday);
                rbFiveday.setChecked(true);
                break;
            }
            case 21: {
                RadioButton rbFenshi = (RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi);
                rbFenshi.setChecked(true);
                break;
            }
            case 3: {
                RadioButton rbDay = (RadioButton) mRgTrendKline.findViewById(R.id.rb_ri_kline);
                rbDay.setChecked(true);
                break;
            }
            case 4: {
                RadioButton rbWeek = (RadioButton) mRgTrendKline.findViewById(R.id.rb_week_kline);
                rbWeek.setChecked(true);
                break;
            }
            case 5: {
                RadioButton rbMonth = (RadioButton) mRgTrendKline.findViewById(R.id.rb_month_kline);
                rbMonth.setChecked(true);
                break;
            }
            case 15:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                if (moreKLinePopWindow == null) {
                    showKLinePopup(oneMinuteRadio);
                }
                if (oneMinuteRadio != null) {
                    oneMinuteRadio.setChecked(true);
                }
                for (int ii = 0; ii < minuteCycles.length; ii++) {
                    if (minuteCycles[ii] == backType) {
                        moreKLinePopWindow.setSelect(ii);
                        return;
                    }
                }
                break;
            default:
                RadioButton rbFenshi = (RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi);
                rbFenshi.setChecked(true);
                break;
        }
    }

    /**
     * A pinch passes displayDays - 1 to requestTrendDays, unless the server has already reported
     * that no earlier days exist.
     */
    @Override
    public void pinchGestureCallBack(int displayDays, Boolean end) {
        PbLog.e("pinchGestureCallBack 调用了!");
        if (noMoreData) {
            Toast.makeText(trendLineFrame.getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
            return;
        }
        int daysDisplay = displayDays - 1;
        requestTrendDays(daysDisplay);
    }

    /**
     * Tells the trend frame the cache index of the last of calDate days, or -1 while too few are
     * cached. Example: 4 cached days and calDate 3 give 2; calDate 5 gives -1.
     */
    @Override
    public int hasEnoughData(int calDate) {
        if (dayTrendCache.size() >= calDate) {
            return calDate - 1;
        } else {
            PbLog.e("warning！还没有days:" + calDate + "日线!");
            return -1;
        }
    }

    /**
     * Copies up to numberOfDays non-empty days from the front of the cache into fiveDayTrendList
     * and redraws; when there are none, the list keeps its old days.
     */
    @Override
    public void setDrawData(int numberOfDays) {
        ArrayList<ArrayList<PbTrendRecord>> arr = getArrayInRange(0, numberOfDays);
        if (arr == null || arr.size() <= 0) {
            PbLog.e("error！ arr is null or size is 0!");
            return;
        }
        fiveDayTrendList.clear();
        fiveDayTrendList.addAll(arr);
        trendLineFrame.updateAllView();
    }

    // set once the server reports that no earlier trend days exist
    private boolean noMoreData = false;

    /**
     * Keeps dayTrendCache ordered newest first by the date of each day's last record. The first
     * day always goes in; after that, an empty day or a date of 0 is refused. Walking from the
     * newest, an equal date replaces that day, a later date is inserted before it, and a date
     * older than all is appended. Example: with two cached days, a date between theirs goes in at
     * index 1.
     */
    public Boolean addTrendDaysDataToCache(ArrayList<PbTrendRecord> array, int neededDate) {
        if (array.size() == 0) {
            PbLog.e("error! array.size() is 0!");
            return false;
        }
        if (dayTrendCache.size() == 0) {
            dayTrendCache.add(array);
            return true;
        }

        if (neededDate == 0) {
            PbLog.e("error! newDate is not right!");
            return false;
        }
        for (int i = 0; i < dayTrendCache.size(); i++) {
            ArrayList<PbTrendRecord> aar = dayTrendCache.get(i);
            PbTrendRecord pb = aar.get(aar.size() - 1);
            if (neededDate == pb.date) {
                PbLog.e("相同的趋势，替换!");
                dayTrendCache.remove(i);
                dayTrendCache.add(i, array);
                return true;
            }

            if (neededDate > pb.date) {
                PbLog.e("早一些时候的趋势，插入在位置" + String.valueOf(i));
                dayTrendCache.add(i, array);
                return true;
            }

            if (i == (dayTrendCache.size() - 1)) {
                dayTrendCache.add(array);
                return true;
            }
        }
        return false;
    }


    /**
     * Returns up to length non-empty days from index onward, stopping at the end of the cache, or
     * null when none are found. Index 0 and length 5 with 3 cached days give 3.
     */
    public ArrayList<ArrayList<PbTrendRecord>> getArrayInRange(int index, int length) {

        ArrayList<ArrayList<PbTrendRecord>> arr = new ArrayList<>(5);
        int size = dayTrendCache.size();

        for (int i = index; i < index + length; i++) {
            if (i < size) {
                ArrayList<PbTrendRecord> aar = dayTrendCache.get(i);
                if (aar != null && aar.size() > 0) {
                    arr.add(aar);
                }
            } else {
                break;
            }
        }
        if (arr.size() > 0) {
            return arr;
        } else {
            PbLog.e("error! getArraynInRange failed! begin:" + String.valueOf(index) + " count:" + String.valueOf(length));
            return null;
        }
    }


}
