/*
 * Drives a landscape chart screen for an option contract: a trend view or k-line views of the
 * option, or a k-line view of its underlying, shown one at a time in a ViewFlipper. Requests go
 * out through the HQ module's PbHQService and their request numbers are kept in mRequestCode;
 * replies arrive as message 1000 and are matched by request and function number, while message
 * 1002 pulls the newest quotes and folds them into trend, deal and k-line lists shared through
 * PbGlobalData. Minute k-lines are built locally by grouping today's trend points after the
 * history bars, and dataFlags holds back live updates until both have arrived. updateStockData
 * must fill stockRecord before initView, viewType picks the chart and its requests, and touches on
 * the chart pass through onTouch into a GestureDetector.
 */
package com.galrero.pbmobile.stockdetail;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.galrero.pbmobile.customui.IndexDataOutput;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbDetailLineTradeDataInjector;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbLandScapeKLineView;
import com.galrero.pbmobile.customui.PbLandScapeTrendLineView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbOnCallBackListener;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.common.wudang.PbWudangFrame;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQiQuanDetaiLandscapelFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbOnCallBackListener, PbAutoRefreshHqWithNetworkInter {

    private View rootView;
    private ViewGroup chartFrame;

    private static final String TAG = "PbQiQuanDetaiLandscapelFragment";

    /**
     * Set by updateStockData and consumed by the next k-line redraw in the handler, which calls
     * kLineView.resetKLineParam once and clears the flag; later redraws of the same contract skip
     * that reset.
     */
    private boolean needKLineReset = false;

    /**
     * Bits for dataFlags: FLAG_KLINE_READY (1) is set when a history reply arrives,
     * FLAG_TREND_UPDATED (16) when a trend reply has been turned into bars, and FLAG_ALL_READY is
     * their union, 17.
     */
    private static final int FLAG_KLINE_READY = 1;
    private static final int FLAG_TREND_UPDATED = 16;
    private static final int FLAG_ALL_READY = FLAG_TREND_UPDATED | FLAG_KLINE_READY;

    /**
     * Cleared to 0 by requestTrendHistory. Views 6 to 13 and 15 first get history, which sets bit
     * 1 and sends requestTrend; the trend reply sets bit 16. A quote update (message 1002) patches
     * their live bar only once the value equals 17, so live bars are not added before today's
     * built bars exist.
     */
    private int dataFlags = 0;
    /**
     * How many bars the build methods made from today's trend points. setOptionDataForMinKLine and
     * setOptionDataFor1MinKLine compare the bar index of the current quote time with it to choose
     * between patching the last bar and appending new ones, and raise it for each bar they append.
     */
    private int builtKLineCount = 0;

    /**
     * Texts shown on oneMinuteKLineRadio and in the more-periods pop-up; entry i pairs with
     * periodCycles[i].
     */
    String[] periodLabels = {"1分钟", "3分钟", "5分钟", "10分钟", "15分钟", "30分钟", "60分钟", "120分钟"};
    /**
     * viewType picked by pop-up entry i. Example: entry 2 maps to viewType 8, which requests
     * history with period argument 2 and builds five-point bars from the trend. The values are not
     * in order, so the two arrays must be edited together.
     */
    int[] periodCycles = {6, 7, 8, 15, 9, 10, 11, 12};

    /**
     * Both messages change the same shared lists the chart views draw from: message 1000 carries a
     * reply Bundle from the HQ service, message 1002 carries no data and makes the handler read
     * the newest option and underlying quotes from PbHQDataManager.
     */
    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            //预处理消息，若为false则返回
            if (!preHandleMessage(msg)) {
                return;
            }
            JSONObject jData = null;
            Bundle bundle = null;
            switch (msg.what) {
                // A reply is routed by the request number stored in mRequestCode when it was sent
                // together with the function number: the trend branches check 11, the tick branch
                // 12 and the history branches 13. A reply whose number no longer matches any slot,
                // for example from a tab the user has left, falls through every branch and is
                // dropped.
                case 1000: {
                    bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    int moduleId = bundle.getInt("moduleId");
                    int reservId = bundle.getInt("reservId");
                    int requestNo = bundle.getInt("requestNO");
                    int functionNo = bundle.getInt("functionNO");
                    //服务器返回
                    jData = (JSONObject) bundle.getSerializable("jData");
                    // Reply to requestTrend with today's option trend. The points replace
                    // trendRecords wholesale, and a second copy goes to trendBuffer for building
                    // k-lines.
                    if (mRequestCode[0] == requestNo && functionNo == 11) {
                        if (jData == null) {
                            return;
                        }
                        ArrayList<PbTrendRecord> tempArray = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                        if (tempArray != null) {
                            trendRecords.clear();
                            trendRecords.addAll(tempArray);
                            // The reply holds the day's deals so far; a push adds only a deal after them.
                            optionTLineVolume = PbContractDetailUtil.getTrendVolume(tempArray);

                            // trendBuffer starts equal to trendRecords, but its second point is
                            // rewritten below; the build methods read this buffer from index 1, so
                            // point 0's volume and amount survive inside point 1.
                            trendBuffer.clear();
                            trendBuffer.addAll(tempArray);
                            // Example: point 0 has volume 120 and point 1 volume 30, so the
                            // rewritten point 1 carries 150, and amount is summed the same way.
                            // Open, high and low take the first point kept by PbHQDataManager when
                            // those are positive, with high and low widened against point 1; with
                            // one point or none the buffer is left as parsed.
                            if (trendBuffer.size() > 1) {
                                // merge the first trend point into the second one
                                PbTrendRecord trendRecord0 = trendBuffer.get(0);
                                PbTrendRecord trendRecord1 = trendBuffer.get(1);
                                PbTrendRecord trendCombined = new PbTrendRecord();
                                trendCombined.Copy(trendRecord1);

                                PbTrendRecord originalTrendRecord = PbHQDataManager.getInstance().getOriginalFirstTrend();
                                if (originalTrendRecord != null) {
                                    if (originalTrendRecord.open > 0)
                                        trendCombined.open = originalTrendRecord.open;
                                    if (originalTrendRecord.high > 0)
                                        trendCombined.high = Math.max(originalTrendRecord.high, trendRecord1.high);
                                    if (originalTrendRecord.low > 0)
                                        trendCombined.low = Math.min(originalTrendRecord.low, trendRecord1.low);
                                }
                                trendCombined.volume = (long) (trendRecord0.volume + trendCombined.volume);
                                trendCombined.amount = (long) (trendRecord0.amount + trendCombined.amount);

                                trendBuffer.set(1, trendCombined);
                            }
                        }
                        // The three trend types use the same reply differently: 2 only redraws, 20
                        // restarts the multi-day chain, and 21 swaps today's list into slot 0 of
                        // both day lists.
                        if (viewType == 2) {
                            trendLineView.updateData(stockRecord, underlyingRecord);
                            trendLineView.updateAllView(displayMode);
                        } else if (viewType == 20) {
                            // viewType 20: dayTrendLists restarts with a copy of today's points,
                            // then requestOlderTrend asks for the day before the oldest list; each
                            // reply in the mRequestCode[5] branch appends one day and asks again
                            // until five lists are held.
                            dayTrendLists.clear();
                            ArrayList<PbTrendRecord> list = new ArrayList<>(trendRecords.size());
                            list.addAll(trendRecords);
                            dayTrendLists.add(list);
                            requestOlderTrend();
                            trendLineView.updateData(stockRecord, underlyingRecord);
                            trendLineView.updateAllView(displayMode);
                        } else if (viewType == 21) {
                            // viewType 21: slot 0 of dayTrendLists and dayTrendCache is today's
                            // list. Both slots get the same new copy, so a later quote update that
                            // rewrites slot 0 keeps both in step, and older days in slots 1 onward
                            // stay untouched.
                            ArrayList<PbTrendRecord> tlist = new ArrayList<>(trendRecords);
                            if (dayTrendLists.size() > 0) {
                                dayTrendLists.remove(0);
                            }
                            dayTrendLists.add(0, tlist);

                            if (dayTrendCache.size() > 0) {
                                dayTrendCache.remove(0);
                            }
                            dayTrendCache.add(0, tlist);

                            trendLineView.updateTrendlineView();
                        } else {
                            // Other types are k-line views, for which the history branch sends
                            // this trend request. Each branch turns trendBuffer into bars and sets
                            // FLAG_TREND_UPDATED: 6, 8 and 11 append 1-, 5- and 60-point bars
                            // straight to kLineRecords, the rest build groups into minKLineBuffer
                            // and then merge history into minKLineRecords.
                            if (viewType == 6) {
                                buildOneMinuteKLines();
                                dataFlags |= FLAG_TREND_UPDATED;
                            } else if (viewType == 8) {
                                buildFiveMinuteKLines();
                                dataFlags |= FLAG_TREND_UPDATED;
                            } else if (viewType == 11) {
                                buildHourKLines();
                                dataFlags |= FLAG_TREND_UPDATED;
                            } else if (viewType == 7) {
                                // Grouping size and merge type come in pairs: 3 with 8, 10 with
                                // 12, 15 with 6, 30 with 9, 120 with 11, 240 with 10. The first is
                                // how many trend points form one bar in buildMinuteKLines, the
                                // second makes mergeKLinesByTradeDay join 3, 2, 3, 6, 2 and 4
                                // history bars respectively.
                                buildMinuteKLines(3);
                                mergeKLinesByTradeDay(8);
                                dataFlags |= FLAG_TREND_UPDATED;
                            } else if (viewType == 15) {
                                buildMinuteKLines(10);
                                mergeKLinesByTradeDay(12);
                                dataFlags |= FLAG_TREND_UPDATED;
                            } else if (viewType == 9) {
                                buildMinuteKLines(15);
                                mergeKLinesByTradeDay(6);
                                dataFlags |= FLAG_TREND_UPDATED;
                            } else if (viewType == 10) {
                                buildMinuteKLines(30);
                                mergeKLinesByTradeDay(9);
                                dataFlags |= FLAG_TREND_UPDATED;
                            } else if (viewType == 12) {
                                buildMinuteKLines(120);
                                mergeKLinesByTradeDay(11);
                                dataFlags |= FLAG_TREND_UPDATED;
                            } else if (viewType == 13) {
                                buildMinuteKLines(240);
                                mergeKLinesByTradeDay(10);
                                dataFlags |= FLAG_TREND_UPDATED;
                            }

                            if (kLineView != null) {
                                // Only the first redraw after updateStockData resets the k-line
                                // view; the flag is cleared right after.
                                if (needKLineReset) {
                                    kLineView.resetKLineParam();
                                    needKLineReset = false;
                                }
                                kLineView.updateData(stockRecord);
                                kLineView.updateAllData(false);
                            }
                        }
                    } else if (mRequestCode[5] == requestNo && functionNo == 11) {
                        if (jData == null) {
                            return;
                        }
                        // Reply to requestOlderTrend or requestOlderDaysTrend; both store their
                        // number in mRequestCode[5], so viewType decides how the day is used.
                        if (viewType == 20) {
                            ArrayList<PbTrendRecord> tempArray = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                            if (tempArray == null)
                                tempArray = new ArrayList<PbTrendRecord>();
                            dayTrendLists.add(tempArray);

                            // A failed parse still appends an empty list, so the count advances.
                            // The chain ends at five lists, and also when the last list is empty,
                            // because requestOlderTrend then has no date to send.
                            if (dayTrendLists.size() < 5)
                                requestOlderTrend();

                            trendLineView.updateData(stockRecord, underlyingRecord);
                            trendLineView.updateAllView(displayMode);
                        } else if (viewType == 21) {
                            // Set before parsing, so drawing is unblocked again even when this
                            // reply holds no data; requestOlderDaysTrend cleared it when the
                            // request went out.
                            daysDataReady = true;
                            ArrayList<PbTrendRecord> tempArray = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                            if (tempArray == null) {
                                // A null parse that the data manager reports as no older days sets
                                // noMoreHistory, after which pinches show a toast instead of
                                // requesting; any other null parse is just ignored.
                                if (PbHQDataManager.getInstance().bNoMoreDateTrend(jData)) {
                                    noMoreHistory = true;
                                    Toast.makeText(trendLineView.getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            JSONArray jArray = (JSONArray) jData.get("Data");
                            if (jArray == null) {
                                PbLog.e("error! jArray is nil!");
                                return;
                            }
                            // The first entry's field "20" is read as the day value for the cache;
                            // addTrendDaysDataToCache refuses a second or later list when it is 0.
                            JSONObject obj0 = (JSONObject) jArray.get(0);
                            int trendDay = PbSTD.StringToInt(obj0.getAsString("20"));
                            // The new day is added and the cache re-sorted, then setDrawData
                            // redraws with the day count the trend view currently asks for.
                            addTrendDaysDataToCache(dayTrendCache, tempArray, trendDay);
                            PbLog.d("==> option trend returned:" + trendDay);
                            setDrawData(trendLineView.getDaysDraw());
                        }
                    } else if (mRequestCode[2] == requestNo && functionNo == 13) {
                        if (jData == null) {
                            return;
                        }
                        // Reply to requestTrendHistory or requestUnderlyingHistory, which share
                        // mRequestCode[2]. If the user has meanwhile moved to a trend tab the bars
                        // are discarded.
                        if (PbViewTools.isTrendViewType(viewType)) {
                            return;
                        }
                        PbLog.e("PbQiQuanDetaiLandscapelFragment", "mViewType" + viewType);
                        // A null parse keeps the previous kLineRecords, but FLAG_KLINE_READY is
                        // still set, so the trend request and redraw below still run.
                        ArrayList<PbKLineRecord> klineData = PbHQDataManager.getInstance().parseHQKLineData(jData);
                        if (klineData != null) {
                            kLineRecords.clear();
                            kLineRecords.addAll(klineData);
                        }
                        dataFlags |= FLAG_KLINE_READY;
                        // Minute views (6 to 13 and 15) need today's trend to build today's bars,
                        // so they request it and wait. Views 3, 14, 4 and 5 fold the current quote
                        // into the last bar at once; 4 and 5 keep their own lists, so the reply is
                        // copied into weekKLineRecords or monthKLineRecords first.
                        if (viewType == 6) {
                            requestTrend();
                        } else if (viewType == 8) {
                            requestTrend();
                        } else if (viewType == 11) {
                            requestTrend();
                        } else if (viewType == 3) {
                            setOptionDataForKLine(stockRecord, true, kLineRecords);
                        } else if (viewType == 14) {
                            setOptionDataForKLine(underlyingRecord, true, kLineRecords);
                        } else if (viewType == 4) {
                            if (klineData != null) {
                                weekKLineRecords.clear();
                                weekKLineRecords.addAll(klineData);
                            }
                            setOptionDataForWeekKLine(stockRecord, true, weekKLineRecords);
                        } else if (viewType == 5) {
                            if (klineData != null) {
                                monthKLineRecords.clear();
                                monthKLineRecords.addAll(klineData);
                            }
                            setOptionDataForMonthKLine(stockRecord, true, monthKLineRecords);
                        } else if (viewType == 7 || viewType == 15 || viewType == 9
                                || viewType == 10 || viewType == 12 || viewType == 13) {
                            requestTrend();
                        }

                        // First redraw path: views 3, 4 and 5 draw at once, while minute views
                        // draw here only when both data flags are already set.
                        if (((dataFlags & FLAG_ALL_READY) == FLAG_ALL_READY ||
                                viewType == 3 ||
                                viewType == 4 ||
                                viewType == 5) && kLineView != null) {
                            if (needKLineReset) {
                                kLineView.resetKLineParam();
                                needKLineReset = false;
                            }
                            kLineView.updateData(stockRecord);
                            kLineView.updateAllData(false);
                        }
                        // Second redraw path, for both flags set or viewType 14. viewType 14 draws
                        // underlyingRecord and honours needKLineReset; other views reset the
                        // k-line parameters unconditionally and draw the option.
                        if ((dataFlags & FLAG_ALL_READY) == FLAG_ALL_READY || viewType == 14) {
                            kLineView.mbKLineRequesting = false;
                            if (kLineView != null) {
                                if (viewType == 14) {
                                    if (needKLineReset) {
                                        kLineView.resetKLineParam();
                                        needKLineReset = false;
                                    }
                                    kLineView.updateData(underlyingRecord);
                                    kLineView.updateAllData(false);
                                } else {
                                    kLineView.resetKLineParam();
                                    kLineView.updateData(stockRecord);
                                    kLineView.updateAllData(false);
                                }
                            }
                        }
                    } else if (mRequestCode[7] == requestNo && functionNo == 13) {
                        if (jData == null) {
                            return;
                        }
                        // Reply to requestOlderUnderlyingKLine. The requesting flag is cleared
                        // before the trend-tab check, so scroll and fling can ask again even if
                        // the reply is then discarded.
                        kLineView.mbKLineRequesting = false;
                        if (PbViewTools.isTrendViewType(viewType)) {
                            return;
                        }
                        ArrayList<PbKLineRecord> klineData = PbHQDataManager.getInstance().parseHQKLineData(jData);
                        applyKLineHistory(klineData);
                        if (kLineView != null) {
                            kLineView.updateAllData(false);
                        }
                    } else if (mRequestCode[6] == requestNo && functionNo == 13) {
                        if (jData == null) {
                            return;
                        }
                        // Reply to requestOlderKLine: older bars go to the front of whichever list
                        // the current viewType draws, and the view is then updated through
                        // updateWithHistory rather than updateAllData.
                        kLineView.mbKLineRequesting = false;
                        if (PbViewTools.isTrendViewType(viewType)) {
                            return;
                        }
                        ArrayList<PbKLineRecord> klineData = PbHQDataManager.getInstance().parseHQKLineData(jData);
                        applyKLineHistory(klineData);
                        if (kLineView != null) {
                            kLineView.updateWithHistory();
                        }
                    } else if (mRequestCode[3] == requestNo && functionNo == 12) {
                        if (jData == null) {
                            return;
                        }
                        // Tick reply: parsed deals replace dealRecords, then getFilterDealList
                        // derives cjListData, the rows the quote frame shows. A null parse keeps
                        // the old deals but still refilters and redraws.
                        ArrayList<PbDealRecord> tempArray = PbHQDataManager.getInstance().parseHQDetailData(jData);
                        if (tempArray != null) {
                            dealRecords.clear();
                            dealRecords.addAll(tempArray);
                        }
                        ArrayList<PbCJListData> cjList = PbHQDataManager.getInstance().getFilterDealList(stockRecord,
                                dealRecords, 19);
                        if (cjList != null) {
                            cjListData.clear();
                            cjListData.addAll(cjList);
                        }
                        refreshWudangView();
                    } else if (mRequestCode[4] == requestNo && functionNo == 11) {
                        if (jData == null) {
                            return;
                        }
                        // Reply to requestUnderlyingTrend: stockTrendCache becomes one list of the
                        // underlying's points, and stockTLineVolume is resynced so
                        // setStockDataForTLine appends only quotes carrying new volume. Only the
                        // trend views redraw.
                        ArrayList<PbTrendRecord> tempArray = PbHQDataManager.getInstance().parseHQTrendData(jData, underlyingRecord);
                        if (tempArray != null) {
                            stockTrendCache.clear();
                            stockTrendCache.add(tempArray);
                            stockTLineVolume = PbContractDetailUtil.getTrendVolume(tempArray);
                        }
                        if (viewType == 2 || viewType == 21) {
                            trendLineView.updateTrendlineView();
                        }
                    }

                    break;
                }

                // Quote update. In viewType 14 the underlying is refreshed first and, on success,
                // the handler breaks out; if no underlying quote was found it falls through to the
                // option update below.
                case 1002: {

                    // getBiaoDiData comes from the stock-option store or the futures-option store
                    // depending on the option's market; a market matching neither leaves temp
                    // false.
                    if (viewType == 14) {
                        PbStockRecord stockRecord2 = new PbStockRecord();
                        boolean temp = false;
                        if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
                            temp = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(stockRecord2,
                                    underlyingRecord.MarketID,
                                    underlyingRecord.ContractID, false);
                        } else if (PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
                            temp = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiData(stockRecord2,
                                    underlyingRecord.MarketID,
                                    underlyingRecord.ContractID, false);
                        }
                        if (temp) {
                            underlyingRecord.copyData(stockRecord2);
                            updateHeader();
                            setStockDataForTLine(stockRecord2, true);
                            kLineView.updateData(underlyingRecord);
                            kLineView.updateAllData(false);
                            break;
                        }
                    }

                    // The option's newest quote is read into a scratch record and copied into
                    // stockRecord only when the read succeeds, so a failed read leaves stockRecord
                    // as it was.
                    PbStockRecord stockRecord2 = new PbStockRecord();
                    boolean temp = false, updateStockRecord = false, drawGPStock = false;
                    if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
                        temp = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord2, stockRecord.MarketID,
                                stockRecord.ContractID, false);
                    } else if (PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        temp = PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord2, stockRecord.MarketID,
                                stockRecord.ContractID, false);
                    }
                    if (temp) {
                        stockRecord.copyData(stockRecord2);
                        updateHeader();
                        // viewType 2 appends the quote's minute to trendRecords and its deal to
                        // dealRecords, then redraws; updateStockRecord asks for the shared redraw
                        // and deal refilter further down.
                        if (viewType == 2) {
                            if (trendLineView != null) {
                                setOptionDataForTLine(stockRecord2, true);
                                setOptionDataForTDetail(stockRecord2, true);
                                trendLineView.updateData(stockRecord, underlyingRecord);
                                trendLineView.updateAllView();
                                updateStockRecord = true;
                            }
                        } else {
                            // viewType 20 does the same and then replaces slot 0 of dayTrendLists
                            // with a copy of trendRecords; the redraw happens under
                            // updateStockRecord.
                            if (viewType == 20) {
                                if (trendLineView != null) {
                                    setOptionDataForTLine(stockRecord2, true);
                                    setOptionDataForTDetail(stockRecord2, true);
                                    if (dayTrendLists != null && dayTrendLists.size() > 0) {
                                        ArrayList<PbTrendRecord> tlist = new ArrayList<>(trendRecords.size());
                                        tlist.addAll(trendRecords);
                                        dayTrendLists.remove(0);
                                        dayTrendLists.add(0, tlist);
                                    }
                                    updateStockRecord = true;
                                }
                            } else if (viewType == 21) {
                                // viewType 21 updates the minute list but not the deals, and
                                // points slot 0 of dayTrendLists and dayTrendCache at one fresh
                                // copy, as the reply branch does.
                                setOptionDataForTLine(stockRecord2, true);
                                if (trendLineView != null) {
                                    if (dayTrendLists != null) {
                                        ArrayList<PbTrendRecord> tlist = new ArrayList<>(trendRecords);
                                        if (dayTrendLists.size() > 0) {
                                            dayTrendLists.remove(0);
                                        }
                                        dayTrendLists.add(0, tlist);

                                        if (dayTrendCache.size() > 0) {
                                            dayTrendCache.remove(0);
                                        }
                                        dayTrendCache.add(0, tlist);

                                    }
                                    updateStockRecord = true;
                                }
                            } else {
                                // K-line views fold the quote into their last bar or start a new
                                // one. Minute views wait until dataFlags equals FLAG_ALL_READY;
                                // while waiting drawGPStock stays false, so the view gets the new
                                // record but is not redrawn.
                                if (viewType == 3) {
                                    setOptionDataForKLine(stockRecord, true, kLineRecords);
                                    drawGPStock = true;
                                } else if (viewType == 14) {
                                    setOptionDataForKLine(underlyingRecord, true, kLineRecords);
                                    drawGPStock = true;
                                } else if (viewType == 4) {
                                    setOptionDataForWeekKLine(stockRecord, true, weekKLineRecords);
                                    drawGPStock = true;
                                } else if (viewType == 5) {
                                    setOptionDataForMonthKLine(stockRecord, true, monthKLineRecords);
                                    drawGPStock = true;
                                } else if (viewType == 7
                                        || viewType == 15
                                        || viewType == 9
                                        || viewType == 10
                                        || viewType == 12
                                        || viewType == 13) {
                                    if (dataFlags == FLAG_ALL_READY) {
                                        setOptionDataForMinKLine(stockRecord, true, minKLineRecords);
                                        drawGPStock = true;
                                    }
                                } else if (viewType == 6 || viewType == 8 || viewType == 11) {
                                    if (dataFlags == FLAG_ALL_READY) {
                                        setOptionDataFor1MinKLine(stockRecord, true, kLineRecords);
                                        drawGPStock = true;
                                    }
                                } else {
                                    drawGPStock = true;
                                }
                                if (kLineView != null) {
                                    kLineView.updateData(stockRecord);
                                    if (drawGPStock) {
                                        kLineView.updateAllData(true);
                                    }
                                }
                            }
                        }
                    }
                    // In trend views the underlying's quote is also added to stockTrendCache, but
                    // only when the option passes isStockQiQuan; futures options get no underlying
                    // update here.
                    if (viewType == 2 || viewType == 21) {
                        PbStockRecord stockRecord3 = new PbStockRecord();
                        temp = false;
                        if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
                            temp = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(stockRecord3, underlyingRecord.MarketID,
                                    underlyingRecord.ContractID, false);
                        }
                        if (temp && PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
                            underlyingRecord.copyData(stockRecord3);
                            setStockDataForTLine(stockRecord3, true);
                            updateStockRecord = true;
                        }
                    }
                    // One redraw covers option and underlying changes; deals are refiltered and
                    // the quote frame refreshed only while more than one deal is held.
                    if (updateStockRecord) {
                        trendLineView.updateData(stockRecord, underlyingRecord);
                        trendLineView.updateAllView(displayMode);

                        if (dealRecords.size() > 1) {
                            ArrayList<PbCJListData> cjList = PbHQDataManager.getInstance().getFilterDealList(stockRecord,
                                    dealRecords, 19);
                            if (cjList != null) {
                                cjListData.clear();
                                cjListData.addAll(cjList);
                            }
                            refreshWudangView();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Filled by initData through queryModule for the HQ module; requests cast mModuleObj to
     * PbHQService, and most of them skip the call while it is null.
     */
    private PbModuleObject moduleObject;

    private TextView bigViewNameText;
    private TextView bigViewLastPriceText;
    private TextView bigViewChangeAmountText;
    private TextView bigViewChangePctText;
    private TextView bigViewUpdateTimeText;

    private TextView klineTimeText;
    private TextView klineCloseText; // close
    private TextView klineChangeText; // price change
    private TextView klineChangePctText; // % change
    private TextView klineOpenText; // open
    private TextView klineHighText; // high
    private TextView klineVolumeText; // volume
    private TextView klineClearPriceText; // settlement
    private TextView klineLowText; // low
    private TextView klineOpenInterestText; // open interest or turnover rate
    private TextView klineOpenInterestLabel;

    /**
     * Bars built from today's trend points for the merged minute views; mergeKLinesByTradeDay
     * appends them after the merged history bars in minKLineRecords.
     */
    private ArrayList<PbKLineRecord> minKLineBuffer;

    private View trendKLineTitleLayout, trendTitlePopLayout, klineTitlePopLayout;
    private ImageView closeIcon, switchSingleIcon, switchDoubleIcon;

    private ViewFlipper chartFlipper;

    /**
     * One list of the underlying's trend points at index 0, a PbGlobalData list; filled by the
     * underlying trend reply and extended by setStockDataForTLine.
     */
    private ArrayList<ArrayList<PbTrendRecord>> stockTrendCache;

    /**
     * The day lists the trend view draws, with today's list in slot 0. In viewType 20 they grow by
     * one older day per reply up to five; in viewType 21 setDrawData refills them from
     * dayTrendCache.
     */
    private ArrayList<ArrayList<PbTrendRecord>> dayTrendLists;
    /**
     * Every day loaded in viewType 21, kept ordered by addTrendDaysDataToCache; setDrawData copies
     * its first lists into dayTrendLists when the trend view asks for another day count.
     */
    private ArrayList<ArrayList<PbTrendRecord>> dayTrendCache;

    private PbLandScapeTrendLineView trendLineView;
    private PbLandScapeKLineView kLineView;
    private PbWudangFrame wudangFrame;

    /**
     * Today's option trend points, a PbGlobalData list; replaced by each trend reply and extended
     * by setOptionDataForTLine.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    /**
     * Day volume of the last quote turned into a trend point, for the option and for the
     * underlying. Each is resynced from its trend reply and compared with every quote, so a quote
     * with unchanged volume adds no point.
     */
    private double optionTLineVolume, stockTLineVolume;
    /**
     * Copy of trendRecords whose first two points are merged; read by the build methods and
     * mergeKLinesByTradeDay.
     */
    private ArrayList<PbTrendRecord> trendBuffer;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjListData;

    private GestureDetector gestureDetector;

    /**
     * History bars for views 3, 6, 8, 11 and 14, followed for 6, 8 and 11 by bars built from
     * today's trend; for the merged minute views it holds the raw history that
     * mergeKLinesByTradeDay reads.
     */
    private ArrayList<PbKLineRecord> kLineRecords;

    private ArrayList<PbKLineRecord> weekKLineRecords;

    private ArrayList<PbKLineRecord> monthKLineRecords;

    /**
     * Output of mergeKLinesByTradeDay: merged history bars, then bars from today's trend. Also the
     * target of live updates and older-history prepends for views 7, 9, 10, 12, 13 and 15.
     */
    private ArrayList<PbKLineRecord> minKLineRecords;

    private PbGlobalData globalData;

    /**
     * The option being shown; updateStockData must fill it before initView, and quote updates copy
     * into this same object.
     */
    private PbStockRecord stockRecord;
    /**
     * The option's underlying, looked up from OptionRecord's market and code in updateStockData;
     * viewType 14 charts it, and subscribeHq and requestBaseData read its market and contract.
     */
    private PbStockRecord underlyingRecord;

    private boolean isSelfStock;

    private TextView selfStockButton;

    public RadioGroup mRgTrendKline;
    private RadioButton oneMinuteKLineRadio;
    private RadioButton minuteKLineRadio;

    private RadioButton fiveMinuteKLineRadio;
    private TextView bigViewTimeText;
    private TextView bigViewPriceText;
    private TextView bigViewChangeText;
    private TextView bigViewVolumeText;
    private TextView bigViewAverageText;

    /**
     * Request number of the last request of each kind: 0 trend, 1 subscription, 2 option or
     * underlying history, 3 ticks, 4 underlying trend, 5 older day trends, 6 older option bars, 7
     * older underlying bars. A newer request overwrites its slot, so replies to earlier ones are
     * no longer matched.
     */
    public int[] mRequestCode;

    /**
     * Touch state, one of the FLAG_NONE to FLAG_POPWINDOW values; in FLAG_POPWINDOW, the
     * long-press state, drags, pinches, scrolls and flings neither scroll nor zoom the chart.
     */
    private int mode = 0;// 0 none 1 drag

    /**
     * Passed to trendLineView.updateAllView; initView picks 3 for markets matched by isStockGJSXH
     * or isStockQiQuan and 4 for others.
     */
    private int displayMode;

    /**
     * Selects chart and data path: 2, 20 and 21 use trendLineView, 14 charts the underlying, and 3
     * to 13 and 15 are option k-line views. Starts at 21, and setupTabs maps unknown values to 21.
     */
    private int viewType = 21;

    private static final int FLAG_NONE = 0;
    private static final int FLAG_DRAG = 1;
    private static final int FLAG_ZOOM = 2;
    private static final int FLAG_POPWINDOW = 3;
    PbDetailLineTradeDataInjector tradeDataInjector;

    /**
     * Result of isTradeSupport for the option's market group; it decides only whether the trade
     * button gets its click listener.
     */
    private boolean tradeSupported;// for trade business judge
    /**
     * Set by setFromTrade before initView; when true setupSelfStockAndTrade sets the trade button
     * GONE once more.
     */
    private boolean fromTrade;

    private PbMoreKLinePopWindow moreKLinePopWindow;
    private PbKLinePopWindowAdapter kLinePopWindowAdapter;

    /**
     * Call before initView. Copies the source record (a null source keeps stockRecord as it is),
     * looks up the underlying in the stock-option or futures-option store from OptionRecord's
     * market and code, and leaves it empty without an OptionRecord. The mode argument becomes
     * viewType, not the touch mode field, and needKLineReset makes the next k-line draw start
     * afresh.
     */
    public void updateStockData(PbStockRecord srcStockRecord, int mode) {
        if (stockRecord == null)
            stockRecord = new PbStockRecord();
        if (srcStockRecord != null)
            stockRecord.copyData(srcStockRecord);
        if (underlyingRecord == null)
            underlyingRecord = new PbStockRecord();
        if (stockRecord.OptionRecord != null) {
            if (PbDataTools.isStockQiQuan(stockRecord.MarketID))
                PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(underlyingRecord,
                        stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
            else
                PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(underlyingRecord,
                        stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
        }
        viewType = mode;
        needKLineReset = true;
    }

    /**
     * Sends the requests the current viewType needs, shows the quote frame only for 2, 21 and 20,
     * redraws the header and subscribes again. Runs on every visible resume and whenever the
     * fragment is shown again.
     */
    @Override
    public void updateView() {
        boolean update_flag = false;
        // The argument to requestTrendHistory is the period passed to HQQueryHistory; views built
        // from trend share one: 6 and 7 use 1, 8, 9, 10 and 15 use 2, 11, 12 and 13 use 3.
        switch (viewType) {
            case 2:
            case 21:
                update_flag = true;
                requestTrend();
                requestTick();
                requestUnderlyingTrend();
                break;
            case 3:
                requestTrendHistory(0);
                break;
            case 4:
                requestTrendHistory(5);
                break;
            case 5:
                requestTrendHistory(6);
                break;
            case 6:
            case 7:
                requestTrendHistory(1);
                break;
            case 8:
            case 9:
            case 10:
            case 15:
                requestTrendHistory(2);
                break;
            case 11:
            case 12:
            case 13:
                requestTrendHistory(3);
                break;
            case 14:
                requestUnderlyingHistory(0);
                requestTick();
                break;
            case 20:
                update_flag = true;
                requestTrend();
                requestTick();
                break;
            default:
                break;
        }
        // wudangFrame is used without a check, so updateView must not run before setupTabs has
        // found it.
        wudangFrame.setVisibility(update_flag ? View.VISIBLE : View.GONE);
        updateHeader();
        subscribeHq();
    }

    /**
     * Whether the multi-day cache may be drawn: false from an accepted older-days request until
     * its reply, true again after that reply or a successful hasEnoughData.
     */
    boolean daysDataReady = false;
    boolean isEnabled = true;
    /**
     * Set when the server reports no older day trend; pinchGestureCallBack then only shows a
     * toast. clearDetailScreen clears it for trend views.
     */
    private boolean noMoreHistory = false;

    /**
     * Set when request 100 returns result 200; goBack hands it to the caller and clears it.
     */
    private boolean indicatorChanged = false;

    /**
     * Builds the view tree. stockRecord must already be set by updateStockData, because the
     * display mode comes from its market. Order matters: initData creates the module handle and
     * clears the shared lists, initDataInjector creates tradeDataInjector, which setupTabs hands
     * to the chart views, and only then does initViews build the chosen chart.
     */
    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity)
                .inflate(R.layout.pb_hq_detail_fragment_landscape_qiquan, null);
        // mPagerId, and mOwner and mReceiver set in initData, all use 801204; the handler becomes
        // mBaseHandler before any request goes out.
        mPagerId = 801204;
        mBaseHandler = handler;
        if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag) || PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
            displayMode = 3;
        } else {
            displayMode = 4;
        }
        // Colours are applied before initViews binds and fills the same views.
        applyThemeColors();
        initData();
        initDataInjector();
        initViews();
        updateHeader();
        return rootView;
    }

    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.pb_hq_detail_landscape_title,"c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_pb_big_view_name,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_pb_big_view_gxsj,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_pb_big_view_shijianzhi,"c_1_7");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_trend_price,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_trend_zf,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_trend_cj,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_trend_average,"c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_pb_kline_shijianzhi,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_kline_close,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_kline_open,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_kline_high,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_kline_cj,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_kline_clear,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_kline_low,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView,R.id.tv_kline_cc,"c_1_6");

        // All tab buttons share this one ColorStateList from the theme manager.
        ColorStateList colorStateList = PbThemeManager.getInstance().createColorStateList();

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.llayout_hq_detail_bottom,"c_3_1");
        //底部bar按钮颜色
        RadioButton rBFenShi = (RadioButton)rootView.findViewById(R.id.rb_fenshi);
        rBFenShi.setTextColor(colorStateList);
        RadioButton rBFiveDay = (RadioButton)rootView.findViewById(R.id.rb_fiveday);
        rBFiveDay.setTextColor(colorStateList);
        RadioButton rBRiKline = (RadioButton)rootView.findViewById(R.id.rb_ri_kline);
        rBRiKline.setTextColor(colorStateList);
        RadioButton rBMinuteKline = (RadioButton)rootView.findViewById(R.id.rb_minute_kline);
        rBMinuteKline.setTextColor(colorStateList);
        RadioButton rBFiveMinuteKline = (RadioButton)rootView.findViewById(R.id.rb_five_minute_kline);
        rBFiveMinuteKline.setTextColor(colorStateList);
        RadioButton rBOneMinuteKline = (RadioButton)rootView.findViewById(R.id.rb_one_minute_kline);
        rBOneMinuteKline.setTextColor(colorStateList);
        RadioButton rBBiaodi= (RadioButton)rootView.findViewById(R.id.rb_land_biaodi);
        rBBiaodi.setTextColor(colorStateList);
        //整个底部bar的分割线颜色
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_tab_top,"c_3_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_tab_bottom,"c_3_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_1,"c_3_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_2,"c_3_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView,R.id.line_3,"c_3_2");

    }

    /**
     * Only a visible fragment re-requests data and asks the trade injector for its untriggered
     * data, whose callback redraws the chart; requestBaseData runs even while hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            updateView();
            if (tradeDataInjector != null) {
                tradeDataInjector.getUntriggered(data -> refreshAllViews());
            }
        }
        requestBaseData();
    }

    /**
     * Queries base data for the underlying; skipped until updateStockData has created
     * underlyingRecord. The request number returned is not stored.
     */
    private void requestBaseData() {
        if (underlyingRecord == null) {
            return;
        }

        PbJSONArray jsonArray = new PbJSONArray();
        PbJSONObject j1 = new PbJSONObject();
        j1.put("3", String.valueOf(underlyingRecord.MarketID), false);
        j1.put("4", String.valueOf(underlyingRecord.ContractID), false);
        jsonArray.add(j1.getString());

        PbJSONObject j = new PbJSONObject();
        j.put("2", jsonArray.getString(), true);

        final String jsonString = j.toJSONString();

        ((PbHQService) moduleObject.mModuleObj).HQQueryBaseData(mOwner, mReceiver, 2, jsonString);
    }
    /**
     * Request 100 with result 200 marks the indicator setup as changed, and a k-line view reloads
     * its indicators at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 200 && requestCode == 100) {
            indicatorChanged = true;
            if (PbViewTools.isKLineViewType(viewType) && kLineView != null) {
                kLineView.updateKLineIndexs();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateView();
        }
    }

    /**
     * Subscribes the option and its underlying in one request and keeps the number in
     * mRequestCode[1]. underlyingRecord must exist, which updateStockData ensures.
     */
    private void subscribeHq() {
        PbJSONArray array = new PbJSONArray();

        PbJSONObject j1 = new PbJSONObject();
        j1.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
        j1.put("3", stockRecord.ContractID, false);
        array.add(j1.getString());

        PbJSONObject j2 = new PbJSONObject();
        j2.put("2", PbSTD.IntToString(underlyingRecord.MarketID), false);
        j2.put("3", underlyingRecord.ContractID, false);
        array.add(j2.getString());

        PbJSONObject j = new PbJSONObject();
        j.put("1", array.getString(), true);
        final String jsonString = j.toJSONString();
        if (moduleObject.mModuleObj != null)
            mRequestCode[1] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(mOwner, mReceiver, 0, jsonString);
    }

    /**
     * Binds the fragment to PbGlobalData's shared lists and clears them, so a new contract starts
     * empty; trendBuffer, minKLineBuffer and dayTrendCache are new lists owned by this fragment.
     */
    public void initData() {
        mOwner = 801204;
        mReceiver = 801204;
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        globalData = PbGlobalData.getInstance();
        // Eight slots, one per request kind as listed at mRequestCode.
        mRequestCode = new int[8];
        stockTrendCache = globalData.getStockTrendDataArrayFive();
        dayTrendLists = globalData.getTrendDataArrayFive();
        trendRecords = globalData.getLandTrendDataArray();
        kLineRecords = globalData.getLandKLineDataArray();
        weekKLineRecords = globalData.getLandKLineWeekArray();
        monthKLineRecords = globalData.getLandKLineMonthArray();
        minKLineRecords = globalData.getLandKLineMinArray();
        dealRecords = globalData.getLandDealDataArray();
        minKLineBuffer = new ArrayList<>();
        trendBuffer = new ArrayList<PbTrendRecord>();

        stockTrendCache.clear();
        dayTrendLists.clear();
        dealRecords.clear();
        trendRecords.clear();
        kLineRecords.clear();
        weekKLineRecords.clear();
        monthKLineRecords.clear();
        minKLineRecords.clear();
        dayTrendCache = new ArrayList<ArrayList<PbTrendRecord>>();
        isSelfStock = false;
        gestureDetector = new GestureDetector(mActivity, new PbGestureListener());
    }

    /**
     * tradeDataInjector must exist before setupTabs hands it to the charts; cjListData is
     * PbGlobalData's shared deal list and is cleared here.
     */
    private void initDataInjector() {
        tradeDataInjector = new PbDetailLineTradeDataInjector(stockRecord);
        cjListData = PbGlobalData.getInstance().mCJDataArray;
        cjListData.clear();
    }

    /**
     * Redraw without new data, run when the trade injector delivers; the underlying view 14 is
     * left alone, matching setupKLineViewByType, which gives it no trade source.
     */
    private void refreshAllViews() {
        if (PbViewTools.isTrendViewType(viewType)) {
            trendLineView.updateAllView();
        } else if (PbViewTools.isKLineViewType(viewType) && viewType != 14) {
            kLineView.updateAllData(false);
        }
    }
    /**
     * Gestures for the k-line views; trend views consume their touches in onTouch, so this
     * detector never receives them.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A double tap leaves the screen through goBack.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            goBack();
            return super.onDoubleTap(e);
        }

        /**
         * Turns fling velocity into a scroll distance of opposite sign. At 10000 or more the
         * factor is 1, giving velocity / -8; below that the factor is sqrt(10000 / |velocity|).
         * Example: 2500 gives factor 2 and 2500 * 2 / -8 = -625; 20000 gives -2500.
         */
        private float flingDistance(float velocity) {
            float res;
            if (Math.abs(velocity) >= (float) 10000) {
                res = 1;
            } else if (velocity > 0) {
                res = (float) Math.pow(Math.abs(velocity / 10000), -0.5);
            } else {
                res = (float) Math.pow(Math.abs(velocity / 10000), -0.5);
            }

            return velocity * res / (float) -8;

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A fling counts only when the finger moved more than 100 px horizontally in screen
            // coordinates; a shorter one returns false before anything moves.
            boolean res = Math.abs(e1.getRawX() - e2.getRawX()) > (float) 100;
            float scrollX = e1.getRawX() - e2.getRawX();

            float toDistance = flingDistance(velocityX);
            PbLog.d("onflingscroll", "velocityX:" + velocityX + " scrollX:" + scrollX + " toDistance:" + toDistance);
            if (res == false) return false;

            // At the oldest loaded bar with no request pending a fling loads older history instead
            // of scrolling; otherwise it starts the animated scroll over the computed distance.
            if (!isInLongPressMode() && PbViewTools.isKLineViewType(viewType)) {
                kLineView.setKLineTop(chartFrame.getTop());
                if (kLineView.mbKLineInFirst && !kLineView.mbKLineRequesting) {
                    switch (viewType) {
                        case 3:
                            requestOlderKLine(0);
                            break;
                        case 4:
                            requestOlderKLine(5);
                            break;
                        case 5:
                            requestOlderKLine(6);
                            break;
                        case 6:
                        case 7:
                            requestOlderKLine(1);
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 15:
                            requestOlderKLine(2);
                            break;
                        case 11:
                        case 12:
                        case 13:
                            requestOlderKLine(3);
                            break;
                        default:
                            break;
                    }
                } else {
                    startScrollAnimation((int) e2.getY(), (int) (toDistance), 0);
                }
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * Drag on a k-line view: with the crosshair pop-up shown it moves the crosshair; at the
         * oldest bar with no request pending it loads older history, of the underlying for
         * viewType 14; otherwise it scrolls. The header then shows the pop-up panel or the summary
         * line.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isInLongPressMode() && PbViewTools.isKLineViewType(viewType)) {
                kLineView.setKLineTop(chartFrame.getTop());
                // Both signs of distanceX move the crosshair alike; a drag with no horizontal part
                // leaves it where it is.
                if (kLineView.mPopinfoFlag) {
                    if (distanceX > 0)
                        kLineView.onMoveLine(e2);
                    else if (distanceX < 0)
                        kLineView.onMoveLine(e2);
                    return true;
                } else {
                    if (kLineView.mbKLineInFirst && !kLineView.mbKLineRequesting) {
                        switch (viewType) {
                            case 3:
                                requestOlderKLine(0);
                                break;
                            case 4:
                                requestOlderKLine(5);
                                break;
                            case 5:
                                requestOlderKLine(6);
                                break;
                            case 6:
                            case 7:
                                requestOlderKLine(1);
                                break;
                            case 8:
                            case 9:
                            case 10:
                            case 15:
                                requestOlderKLine(2);
                                break;
                            case 11:
                            case 12:
                            case 13:
                                requestOlderKLine(3);
                                break;
                            case 14:
                                requestOlderUnderlyingKLine(0);
                                break;
                            default:
                                break;
                        }
                    } else {
                        kLineView.onScrollLine(e2.getY(), distanceX, distanceY);
                    }
                }
                if (kLineView.mPopinfoFlag) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            }

            return false;
        }

        /**
         * A long press on a k-line view enters FLAG_POPWINDOW and shows the crosshair with its
         * detail panel.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (!isInLongPressMode() && PbViewTools.isKLineViewType(viewType)) {
                enterKLineLongPressMode(e);
            }
        }

        /**
         * A tap in long-press mode with the crosshair shown closes it and ends that mode;
         * otherwise the tap goes to the chart, which may show or hide the crosshair, and the
         * header follows mPopinfoFlag.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (PbViewTools.isKLineViewType(viewType)) {
                if (isInLongPressMode() && kLineView.mPopinfoFlag) {
                    return exitKLineLongPressMode(e);
                } else {
                    kLineView.setKLineTop(chartFrame.getTop());
                    kLineView.onTouchLine(e);
                    if (kLineView.mPopinfoFlag) {
                        updateInfoPanel(true);
                    } else {
                        updateInfoPanel(false);
                    }
                    return false;
                }
            }
            return false;
        }

    }

    /**
     * Sets the long-press mode first, then hands the press to the chart and fills the header panel
     * for the bar it selected.
     */
    protected void enterKLineLongPressMode(MotionEvent event) {
        mode = FLAG_POPWINDOW;
        kLineView.setKLineTop(chartFrame.getTop());
        kLineView.onLongPressLine(event);
        updateInfoPanel(true);
    }

    protected boolean isInLongPressMode() {

        return mode == FLAG_POPWINDOW;
    }

    /**
     * The event is not read, so setupKLineViewByType can pass null; returning true reports the tap
     * as consumed.
     */
    protected boolean exitKLineLongPressMode(MotionEvent event) {
        kLineView.DismissTitle(true);
        updateInfoPanel(false);
        mode = FLAG_NONE;
        return true;
    }

    /**
     * K-line views track raw touches here for pinch zoom and crosshair drags and then fall through
     * to the gesture detector. Trend views return the trend view's own result, and other view
     * types only feed the detector.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (PbViewTools.isKLineViewType(viewType)) {
            kLineView.setKLineTop(chartFrame.getTop());
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (!isInLongPressMode()) {
                        mode = FLAG_DRAG;
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                    }
                    break;

                // Lifting one of two fingers ends a zoom; the last finger's lift, ACTION_UP, is
                // not handled here.
                case MotionEvent.ACTION_POINTER_UP:
                    if (mode == FLAG_ZOOM) {
                        mode = FLAG_NONE;
                        kLineView.onZoomStop();
                    }
                    break;
                // The finger distance when the second finger lands is the zoom base; in long-press
                // mode no zoom starts.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (!isInLongPressMode()) {
                        mode = FLAG_ZOOM;
                        pinchBaseDistance = calcPinchDistance(event);
                    }
                    break;

                // The scale value is the total change since the base, not since the last move: a
                // base of 200 px and 260 px now passes 60, and a later 240 px passes 40.
                case MotionEvent.ACTION_MOVE:
                    if (mode == FLAG_ZOOM) {
                        float distance = calcPinchDistance(event);
                        kLineView.onScaleLine(distance - pinchBaseDistance);
                    } else {
                        kLineView.setKLineTop(chartFrame.getTop());
                        if (kLineView.mPopinfoFlag) {
                            kLineView.onMoveLine(event);
                            updateInfoPanel(true);
                        } else {
                            updateInfoPanel(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (PbViewTools.isTrendViewType(viewType)) {
            // The trend view needs the frame's top to map touch positions before handling the
            // event itself.
            trendLineView.setTrendLineTop(chartFrame.getTop());
            return trendLineView.onTouchEx(v, event);
        }
        // K-line events reach here after the switch above, so taps, scrolls, flings and long
        // presses are detected on the same stream.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returns 0 when the event has no second pointer, since getX(1) then throws
     * IllegalArgumentException.
     */
    private float calcPinchDistance(MotionEvent event) {
        // 计算event的两个触点的距离
        float distance = 0;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            distance = (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return distance;
    }

    /**
     * Three taps within 600 ms ask whether to dump all indicator values of the drawn bars through
     * IndexDataOutput; dialogShowing keeps a second dialog from opening while one is up.
     */
    View.OnClickListener exportClickListener = new View.OnClickListener() {
        long[] clickTimes = new long[3];
        boolean dialogShowing = false;

        @Override
        public void onClick(View v) {
            //arraycopy()方法
            //参数1：要复制的数组
            //参数2：要复制的数组的起始位置
            //参数3：存放复制的数组
            //参数4：存放复制的数组的起始位置
            //参数5：复制的长度
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            // clickTimes holds the last three tap times, oldest first: taps at 1000, 1200 and 1500
            // ms give 1500 - 1000 = 500, within 600, so the dialog opens.
            if (SystemClock.uptimeMillis() - clickTimes[0] <= 600) {
                if (!dialogShowing) {
                    PbAlertDialog dialog = new PbAlertDialog(getContext());
                    dialog.builder().setTitle("提示").setMsg("导出所有指标数据？(路径:SD卡根目录/PbMobile/IndexLog)").setCancelable(false)
                            .setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IndexDataOutput.dumpAll(stockRecord.ContractName, kLineView.getKLineData(),
                                    PbIndexManager.getInstance().getAllCheckInterface());
                            dialogShowing = false;
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogShowing = false;
                        }
                    }).show();
                    dialogShowing = true;
                }
            }
        }
    };

    /**
     * Where the last single-finger touch went down, recorded in onTouch.
     */
    float touchDownX = 0, touchDownY = 0;

    PointF touchDownPoint = new PointF();
    PointF touchLastPoint = new PointF();
    /**
     * Finger distance when the pinch began; 1 until the first pinch.
     */
    float pinchBaseDistance = 1;

    private View rightViewSwitchButton;

    /**
     * bindTitleViews runs before setupTabs, so its updateSwitchIcons call finds no chart yet and
     * only sets the icons; setupSelfStockAndTrade reads stockRecord.
     */
    private void initViews() {
        bindTitleViews();
        setupTabs();
        setupSelfStockAndTrade();
    }

    /**
     * The self-stock button shows add or delete depending on whether the contract is in the
     * self-stock list. The trade button's group code comes from the first matching market test,
     * and tradeSupported decides only whether its click listener is attached; its visibility ends
     * GONE on every path.
     */
    private void setupSelfStockAndTrade() {
        selfStockButton = (TextView) rootView.findViewById(R.id.tv_landscape_add_delete_mystock);
        selfStockButton.setVisibility(View.GONE);
        selfStockButton.setOnClickListener(this);
        if (null != stockRecord) {
            boolean isStockExist = PbSelfStockManager.getInstance().
                    isStockExist(stockRecord.ContractID, stockRecord.MarketID);
            if (isStockExist) {
                isSelfStock = true;
                selfStockButton.setBackgroundResource(PbContractDetailUtil.getLandscapeDeleteSelfBtnResId());
            } else {
                isSelfStock = false;
                selfStockButton.setBackgroundResource(PbContractDetailUtil.getLandscapeAddSelfBtnResId());
            }
        } else {
            isSelfStock = false;
            selfStockButton.setBackgroundResource(PbContractDetailUtil.getLandscapeAddSelfBtnResId());
        }

        View trade_button = rootView.findViewById(R.id.tv_landscape_trade);
        trade_button.setVisibility(View.GONE);
        trade_button.setBackgroundResource(PbContractDetailUtil.getLandscapeTradeBtnResId());
        String contractID = "";
        if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
            contractID = "6";
        } else if (PbDataTools.isStockZQ(stockRecord.MarketID, stockRecord.GroupFlag)) {
            contractID = "0";
        } else if (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            contractID = "10";
        } else if (PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            contractID = "7";
        } else if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            contractID = "8";
        }
        tradeSupported = PbGlobalData.getInstance().isTradeSupport(contractID);
        if (tradeSupported == true) {
            trade_button.setVisibility(View.GONE);
            trade_button.setOnClickListener(this);
        } else {
            trade_button.setVisibility(View.GONE);
        }
        if (fromTrade) {
            trade_button.setVisibility(View.GONE);
        }


    }

    /**
     * Skips while no contract is set; fillHeaderText writes to the header views, so this must run
     * after bindTitleViews.
     */
    private void updateHeader() {
        if (stockRecord == null) return;
        fillHeaderText();
    }

    private void bindTitleViews() {
        trendKLineTitleLayout = rootView.findViewById(R.id.llayout_big_trend_kline_title);
        trendTitlePopLayout = rootView.findViewById(R.id.llayout_big_trend_title_pop);
        klineTitlePopLayout = rootView.findViewById(R.id.llayout_big_kline_title_pop);
        // The rb_fiveday tab is hidden, so viewType 20 cannot be picked from the bar; it still
        // arrives as a start mode.
        rootView.findViewById(R.id.rb_fiveday).setVisibility(View.GONE);
        bigViewNameText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_name);
        bigViewLastPriceText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_xianjia);
        bigViewChangeAmountText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zd);
        bigViewChangePctText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zdf);
        bigViewUpdateTimeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_gxsj);

        switchSingleIcon = (ImageView) rootView.findViewById(R.id.iv_landscape_switch_single);
        switchDoubleIcon = (ImageView) rootView.findViewById(R.id.iv_landscape_switch_double);
        // Each icon toggles PbContractDetailUtil's sub-view state; updateSwitchIcons then shows
        // the other icon and refreshes the chart.
        switchSingleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PbContractDetailUtil.closeLandscapeSubView();
                updateSwitchIcons();
            }
        });
        switchDoubleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PbContractDetailUtil.openLandscapeSubView();
                updateSwitchIcons();
            }
        });
        updateSwitchIcons();

        closeIcon = (ImageView) rootView.findViewById(R.id.img_pb_big_view_close);
        closeIcon.setOnClickListener(this);
        klineTimeText = (TextView) rootView.findViewById(R.id.tv_pb_kline_shijianzhi);
        klineCloseText = (TextView) rootView.findViewById(R.id.tv_pb_kline_close_price);
        klineChangeText = (TextView) rootView.findViewById(R.id.tv_pb_kline_zd);
        klineChangePctText = (TextView) rootView.findViewById(R.id.tv_pb_kline_zdf);
        klineOpenText = (TextView) rootView.findViewById(R.id.tv_pb_kline_kai_zhi);
        klineHighText = (TextView) rootView.findViewById(R.id.tv_pb_kline_gao_zhi);
        klineVolumeText = (TextView) rootView.findViewById(R.id.tv_pb_kline_cjl_zhi);
        klineClearPriceText = (TextView) rootView.findViewById(R.id.tv_pb_kline_jie_zhi);
        klineLowText = (TextView) rootView.findViewById(R.id.tv_pb_kline_di_zhi);
        klineOpenInterestText = (TextView) rootView.findViewById(R.id.tv_pb_kline_ccl_zhi);
        klineOpenInterestLabel = (TextView) rootView.findViewById(R.id.tv_kline_cc);

        bigViewTimeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_shijianzhi);
        bigViewPriceText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_jiage);
        bigViewChangeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zhangdiezhi);
        bigViewVolumeText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_chengjiao);
        bigViewAverageText = (TextView) rootView.findViewById(R.id.tv_pb_big_view_junjia);

        trendKLineTitleLayout.setVisibility(View.VISIBLE);
        trendTitlePopLayout.setVisibility(View.GONE);
        klineTitlePopLayout.setVisibility(View.GONE);

    }

    /**
     * After this one of the two switch icons is visible. The chart refresh that follows is skipped
     * while no chart exists, as during bindTitleViews.
     */
    private void updateSwitchIcons() {
        if (PbContractDetailUtil.isLandscapeSubViewShow()) {
            switchDoubleIcon.setVisibility(View.GONE);
            switchSingleIcon.setVisibility(View.VISIBLE);
        } else {
            switchDoubleIcon.setVisibility(View.VISIBLE);
            switchSingleIcon.setVisibility(View.GONE);
        }
        if (trendLineView != null && PbViewTools.isTrendViewType(viewType)) {
            trendLineView.updateAllView();
        } else if (kLineView != null && PbViewTools.isKLineViewType(viewType)) {
            kLineView.processSubViewDisplaySwitch();
        }
    }

    /**
     * viewType 14 shows the underlying's quote, other views the option's, with the colour of
     * price, change and percent all taken from the last-price field. Only the underlying gets an
     * empty HQRecord when missing, so stockRecord.HQRecord must be set.
     */
    private void fillHeaderText() {
        if (underlyingRecord.HQRecord == null) {
            underlyingRecord.HQRecord = new PbHQRecord();
        }
        if (viewType == 14) {
            bigViewNameText.setText(PbViewTools.getStringByFieldID(underlyingRecord, 22)
                    + "(" + PbViewTools.getStringByFieldID(underlyingRecord, 10) + ")");
            bigViewLastPriceText.setText(PbViewTools.getStringByFieldID(underlyingRecord, 5));
            bigViewLastPriceText.setTextColor(PbViewTools.getColorByFieldID(underlyingRecord, 5));
            bigViewChangeAmountText.setText(PbViewTools.getStringByFieldID(underlyingRecord, 32));
            bigViewChangeAmountText.setTextColor(PbViewTools.getColorByFieldID(underlyingRecord, 5));
            bigViewChangePctText.setText(PbViewTools.getStringByFieldID(underlyingRecord, 24));
            bigViewChangePctText.setTextColor(PbViewTools.getColorByFieldID(underlyingRecord, 5));
            // nUpdateTime / 100000 gives HHMM, then split into hours and minutes: 93015000 gives
            // 930 and shows "9:30"; hours are not zero-padded.
            String uptTime = String.format("%s:%02d", underlyingRecord.HQRecord.nUpdateTime / 100000 / 100,
                    underlyingRecord.HQRecord.nUpdateTime / 100000 % 100);

            bigViewUpdateTimeText.setText(uptTime);
        } else {
            bigViewNameText.setText(PbViewTools.getStringByFieldID(stockRecord, 22)
                    + "(" + PbViewTools.getStringByFieldID(stockRecord, 10) + ")");
            bigViewLastPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
            bigViewLastPriceText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            bigViewChangeAmountText.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
            bigViewChangeAmountText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            bigViewChangePctText.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
            bigViewChangePctText.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            String uptTime = String.format("%s:%02d", stockRecord.HQRecord.nUpdateTime / 100000 / 100,
                    stockRecord.HQRecord.nUpdateTime / 100000 % 100);
            bigViewUpdateTimeText.setText(uptTime);
        }
    }

    /**
     * Builds the first chart for viewType and checks its tab. The group listener is set before the
     * check, so setChecked runs onCheckedChanged: for rb_fenshi, rb_fiveday, rb_ri_kline,
     * rb_week_kline, rb_month_kline and rb_land_biaodi that sends the first requests, while
     * rb_one_minute_kline has no branch there, so views 6 to 13 and 15 wait for updateView.
     */
    private void setupTabs() {
        mRgTrendKline = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        oneMinuteKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        minuteKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_minute_kline);
        minuteKLineRadio.setVisibility(View.GONE);
        fiveMinuteKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_five_minute_kline);
        fiveMinuteKLineRadio.setVisibility(View.GONE);
        chartFrame = (ViewGroup) rootView.findViewById(R.id.pb_hq_detail_landscape_qq_framelayout);
        // Clickable and long-clickable, so the frame keeps receiving the touch stream after
        // ACTION_DOWN even when onTouch returns false.
        chartFrame.setOnTouchListener(this);
        chartFrame.setLongClickable(true);
        chartFrame.setClickable(true);
        oneMinuteKLineRadio.setOnClickListener(this);
        mRgTrendKline.setOnCheckedChangeListener(this);
        chartFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);

        wudangFrame = (PbWudangFrame) rootView.findViewById(R.id.pb_trend_frame_wudang_frame);
        rightViewSwitchButton = rootView.findViewById(R.id.pb_trendline_rightView_switch_button);
        wudangFrame.setMoreDetailVisibility(View.GONE);
        switch (viewType) {
            case 20:
                setupTrendView(false, true);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fiveday)).setChecked(true);
                break;

            // viewType 2 does not last: checking rb_fenshi calls switchViewType(21, false), which
            // sets viewType to 21.
            case 2:
                setupTrendView(!PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag), false);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;

            case 3:
                setupKLineView(stockRecord, 1);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_ri_kline)).setChecked(true);
                break;

            case 4:
                setupKLineView(stockRecord, 2);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_week_kline)).setChecked(true);
                break;

            case 5:
                setupKLineView(stockRecord, 3);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_month_kline)).setChecked(true);
                break;

            case 6:
                setupKLineView(stockRecord, 7);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKLineRadio.setText(periodLabels[0]);
                break;

            case 7:
                setupKLineView(stockRecord, 8);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKLineRadio.setText(periodLabels[1]);
                break;

            case 8:
                setupKLineView(stockRecord, 4);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKLineRadio.setText(periodLabels[2]);
                break;
            case 9:
                setupKLineView(stockRecord, 6);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKLineRadio.setText(periodLabels[4]);
                break;
            case 10:
                setupKLineView(stockRecord, 9);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKLineRadio.setText(periodLabels[5]);
                break;
            case 11:
                setupKLineView(stockRecord, 5);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKLineRadio.setText(periodLabels[6]);
                break;
            case 12:
                setupKLineView(stockRecord, 11);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKLineRadio.setText(periodLabels[7]);
                break;
            case 13:
                setupKLineView(stockRecord, 10);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKLineRadio.setText("240分钟");
                break;
            case 14:
                setupKLineView(underlyingRecord, 1);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_land_biaodi)).setChecked(true);
                break;
            case 15:
                setupKLineView(stockRecord, 12);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteKLineRadio.setText(periodLabels[3]);
                break;
            // Unknown values fall back to viewType 21 with the trend view.
            default:
                this.viewType = 21;
                setupTrendView(!PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag), false);
                ((RadioButton) mRgTrendKline.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
        }
    }

    /**
     * Creates the trend view once and reuses it; showCP is false for futures options and drawDays
     * true only for viewType 20. The view is added to the flipper, which is why this runs from
     * setupTabs, before any other chart is in it.
     */
    private void setupTrendView(boolean showCP, boolean drawDays) {
        if (trendLineView == null) {
            trendLineView = new PbLandScapeTrendLineView(mActivity, false, showCP);
            trendLineView.setOnCallBackListener(this);
            trendLineView.setLineTradeSource(tradeDataInjector);
            trendLineView.setbDaysDraw(true);
        }
        trendLineView.setParams(drawDays, showCP);
        trendLineView.updateData(stockRecord, underlyingRecord);
        chartFlipper.addView(trendLineView);
    }

    /**
     * The parameter hides the field, so viewType 14 charts the underlying. clearDetailScreen runs
     * with the start viewType, a k-line type here, so it resets the shared k-line lists.
     */
    private void setupKLineView(PbStockRecord stockRecord, int cycle) {
        if (kLineView == null)
            kLineView = new PbLandScapeKLineView(mActivity, true, true);
        clearDetailScreen();
        kLineView.updateData(stockRecord);
        kLineView.SetCycle(cycle);
        chartFlipper.addView(kLineView);
        if (viewType != 14) {
            kLineView.setLineTradeSource(tradeDataInjector);
        } else {
            kLineView.setLineTradeSource(null);
        }
    }

    /**
     * Swaps the flipper's child: the new view is added after the current one, shown, and the old
     * one at index 0 removed, leaving one child. An unchanged type returns early, which keeps an
     * already-shown view from being added again.
     */
    private void switchView(int tabViewID, View v) {
        if (tabViewID == viewType) return;
        chartFlipper.addView(v);
        viewType = tabViewID;
        chartFlipper.showNext();
        chartFlipper.removeViewAt(0);
    }

    /**
     * Entry point for tab and pop-up changes: stops any fling animation, rebuilds or reuses the
     * chart for the target type, sends its requests, and shows the quote frame only for trend
     * types. Callers pass needSwitch true when the flipper must move between the trend and k-line
     * views.
     */
    private void switchViewType(int tabViewID, boolean needSwitch) {
        boolean mS = false;
        stopScrollAnimation();

        switch (tabViewID) {
            case 2:
            case 21:
                // 2 and 21 both end as 21, and the underlying's trend is requested too.
                setupTrendViewByType(tabViewID, needSwitch, !PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag), false, 21);
                requestUnderlyingTrend();
                mS = true;
                break;
            case 3:
                setupKLineViewByType(tabViewID, needSwitch, stockRecord, 1, 3);
                requestTrendHistory(0);
                break;
            case 4:
                setupKLineViewByType(tabViewID, needSwitch, stockRecord, 2, 4);
                requestTrendHistory(5);
                break;
            case 5:
                setupKLineViewByType(tabViewID, needSwitch, stockRecord, 3, 5);
                requestTrendHistory(6);
                break;
            case 6:
                setupKLineViewByType(tabViewID, needSwitch, stockRecord, 7, 6);
                requestTrendHistory(1);
                break;
            case 7:
                setupKLineViewByType(tabViewID, needSwitch, stockRecord, 8, 7);
                requestTrendHistory(1);
                break;
            case 8:
                setupKLineViewByType(tabViewID, needSwitch, stockRecord, 4, 8);
                requestTrendHistory(2);
                break;
            case 9:
                setupKLineViewByType(tabViewID, needSwitch, stockRecord, 6, 9);
                requestTrendHistory(2);
                break;
            case 10:
                setupKLineViewByType(tabViewID, needSwitch, stockRecord, 9, 10);
                requestTrendHistory(2);
                break;
            case 11:
                setupKLineViewByType(tabViewID, needSwitch, stockRecord, 5, 11);
                requestTrendHistory(3);
                break;
            case 12:
                setupKLineViewByType(tabViewID, needSwitch, stockRecord, 11, 12);
                requestTrendHistory(3);
                break;
            case 13:
                setupKLineViewByType(tabViewID, needSwitch, stockRecord, 10, 13);
                requestTrendHistory(3);
                break;
            case 14:
                setupKLineViewByType(tabViewID, needSwitch, underlyingRecord, 1, 14);
                requestUnderlyingHistory(0);
                break;
            case 15:
                setupKLineViewByType(tabViewID, needSwitch, stockRecord, 12, 15);
                requestTrendHistory(2);
                break;
            case 20:
                setupTrendViewByType(tabViewID, needSwitch, false, true, 20);
                mS = true;
                break;
            default:
                break;
        }
        wudangFrame.setVisibility(mS ? View.VISIBLE : View.GONE);
    }

    /**
     * Reuses the trend view and leaves its long-press state; only with needSwitch is it moved into
     * the flipper. switchView stores tabViewID, then tdrawType overrides it, so tab 2 ends as 21.
     * Today's trend and ticks are requested last, once viewType is final.
     */
    private void setupTrendViewByType(int tabViewID, boolean needSwitch, boolean tCPadd, boolean tDa, int tdrawType) {
        if (trendLineView == null) {
            trendLineView = new PbLandScapeTrendLineView(mActivity, false, tCPadd);
            trendLineView.setOnCallBackListener(this);
            trendLineView.setLineTradeSource(tradeDataInjector);
            trendLineView.setbDaysDraw(true);
        }
        trendLineView.setParams(tDa, tCPadd);
        trendLineView.updateData(stockRecord, underlyingRecord);
        if (trendLineView.isInLongPressMode())
            trendLineView.exitLongPressMode();

        if (needSwitch) {
            updateInfoPanel(false);
            switchView(tabViewID, trendLineView);
        }
        viewType = tdrawType;

        requestTrend();
        requestTick();
    }

    /**
     * Pushes stockRecord and the filtered deals into the quote frame and redraws it; does nothing
     * before setupTabs has found the frame.
     */
    private void refreshWudangView() {
        if (wudangFrame != null) {
            wudangFrame.setIPChengJiao(stockRecord, cjListData);
            wudangFrame.updateWuDangView();
        }
    }

    /**
     * clearDetailScreen runs while viewType still holds the old type: leaving a trend view clears
     * the day caches, leaving a k-line view resets the shared k-line lists. The new cycle and
     * viewType are set after switchView, and the trade source is attached except for the
     * underlying.
     */
    private void setupKLineViewByType(int tabViewID, boolean needSwitch, PbStockRecord stockRecord2, int kLineCycle, int kType) {
        if (kLineView == null) {
            kLineView = new PbLandScapeKLineView(mActivity, true, true);
        }
        clearDetailScreen();
        if (isInLongPressMode()) {
            exitKLineLongPressMode(null);
        }
        kLineView.updateData(stockRecord2);

        if (needSwitch) {
            updateInfoPanel(false);
            switchView(tabViewID, kLineView);
        }
        kLineView.SetCycle(kLineCycle);
        viewType = kType;
        if (viewType != 14) {
            kLineView.setLineTradeSource(tradeDataInjector);
        } else {
            kLineView.setLineTradeSource(null);
        }
    }

    public void setFromTrade(boolean fromTrade) {
        this.fromTrade = fromTrade;
    }

    /**
     * Asks for history ending at the oldest drawn bar: cycles 1, 2 and 3 send only its date,
     * others date and time, and key "9" carries 300 as in the other history requests.
     * mbKLineRequesting blocks repeat requests from scroll and fling until the mRequestCode[6]
     * reply clears it.
     */
    private void requestOlderKLine(int k) {
        PbKLineRecord obj = kLineView.getFirstKLine();
        if (obj == null) return;
        PbJSONObject j = new PbJSONObject();
        int endDate = obj.date;
        int endTime = obj.time;
        int cycle = kLineView.GetCycle();
        j.put("5", "0", false);
        j.put("6", "0", false);
        if (cycle == 1 || (cycle == 2) || (cycle == 3)) {
            j.put("7", PbSTD.IntToString(endDate), false);
        } else {
            j.put("7", PbSTD.IntToString(endDate), false);
            j.put("8", PbSTD.IntToString(endTime), false);
        }
        j.put("9", PbSTD.IntToString(300), false);
        j.put("10", "0", false);
        final String jsonString = j.toJSONString();

        try {
            if (moduleObject.mModuleObj != null) {
                mRequestCode[6] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(mOwner, mReceiver, stockRecord.MarketID,
                        stockRecord.ContractID, k, jsonString);
                kLineView.mbKLineRequesting = true;
            }
        } catch (NullPointerException e) {
            // A NullPointerException from the call is caught and clears the flag, so scrolling can
            // ask again.
            e.printStackTrace();
            kLineView.mbKLineRequesting = false;
        }
    }

    /**
     * Underlying counterpart of requestOlderKLine, stored in mRequestCode[7]; it is called from
     * onScroll in viewType 14 and not from onFling.
     */
    private void requestOlderUnderlyingKLine(int k) {
        PbKLineRecord obj = kLineView.getFirstKLine();
        if (obj == null) return;
        PbJSONObject j = new PbJSONObject();
        int endDate = obj.date;
        int endTime = obj.time;
        int cycle = kLineView.GetCycle();
        j.put("5", "0", false);
        j.put("6", "0", false);
        if (cycle == 1 || (cycle == 2) || (cycle == 3)) {
            j.put("7", PbSTD.IntToString(endDate), false);
        } else {
            j.put("7", PbSTD.IntToString(endDate), false);
            j.put("8", PbSTD.IntToString(endTime), false);
        }
        j.put("9", PbSTD.IntToString(300), false);
        j.put("10", "0", false);
        final String jsonString = j.toJSONString();

        try {
            if (moduleObject.mModuleObj != null) {
                mRequestCode[7] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(mOwner, mReceiver, underlyingRecord.MarketID,
                        underlyingRecord.ContractID, k, jsonString);
                kLineView.mbKLineRequesting = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            kLineView.mbKLineRequesting = false;
        }
    }

    /**
     * Fresh option history: dataFlags returns to 0 so minute views wait for history and trend
     * again. Date and time keys are "0", the count key carries 300, and the reply is handled in
     * the mRequestCode[2] branch.
     */
    private void requestTrendHistory(int k) {
        dataFlags = 0;
        String jsonString = null;

        PbJSONObject j = new PbJSONObject();
        j.put("5", "0", false);
        j.put("6", "0", false);
        j.put("7", "0", false);
        j.put("8", "0", false);
        j.put("9", PbSTD.IntToString(300), false);
        j.put("10", "0", false);

        jsonString = j.toJSONString();
        if (moduleObject.mModuleObj != null) {
            mRequestCode[2] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(mOwner, mReceiver, stockRecord.MarketID,
                    stockRecord.ContractID, k, jsonString);
        }
    }

    /**
     * Underlying history shares mRequestCode[2] with option history, so whichever was sent last is
     * matched; the reply branch tells them apart by viewType 14. dataFlags is not reset, and
     * viewType 14 does not wait on it.
     */
    private void requestUnderlyingHistory(int k) {
        String jsonString = null;

        PbJSONObject j = new PbJSONObject();
        j.put("5", "0", false);
        j.put("6", "0", false);
        j.put("7", "0", false);
        j.put("8", "0", false);
        j.put("9", PbSTD.IntToString(300), false);
        j.put("10", "0", false);

        jsonString = j.toJSONString();
        if (moduleObject.mModuleObj != null) {
            mRequestCode[2] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(mOwner, mReceiver, underlyingRecord.MarketID,
                    underlyingRecord.ContractID, k, jsonString);
        }
    }

    /**
     * Tick request for the option; its mRequestCode[3] reply refills the deals and the quote
     * frame.
     */
    private void requestTick() {
        PbJSONObject j = new PbJSONObject();
        j.put("4", "-1", false);
        j.put("5", "2000", false);
        j.put("6", "1", false);
        final String jsonString = j.toJSONString();
        if (moduleObject.mModuleObj != null) {
            mRequestCode[3] = ((PbHQService) moduleObject.mModuleObj).HQQueryTick(mOwner, mReceiver, stockRecord.MarketID,
                    stockRecord.ContractID, jsonString);
        }
    }

    /**
     * Today's trend for the option, both keys "0"; in k-line views the reply builds bars, in trend
     * views it replaces the trend.
     */
    private void requestTrend() {
        PbJSONObject j = new PbJSONObject();
        j.put("4", "0", false);
        j.put("5", "0", false);
        final String jsonString = j.toJSONString();
        if (moduleObject.mModuleObj != null) {
            mRequestCode[0] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(mOwner, mReceiver, stockRecord.MarketID,
                    stockRecord.ContractID, jsonString);
        }
    }

    /**
     * Asks for the day before the oldest held list, using the date of that list's first point with
     * "5" set to "1". Sends nothing when dayTrendLists is empty or its last list has no points.
     */
    private void requestOlderTrend() {
        PbJSONObject j = new PbJSONObject();
        int lastIndex = dayTrendLists.size();
        boolean canRequest = false;
        if (lastIndex > 0) {
            ArrayList<PbTrendRecord> lastTrendArray = dayTrendLists.get(lastIndex - 1);
            if (lastTrendArray != null && lastTrendArray.size() > 0) {
                j.put("4", PbSTD.IntToString(lastTrendArray.get(0).date), false);
                j.put("5", "1", false);
                canRequest = true;
            }
        }

        if (canRequest) {
            final String jsonString = j.toJSONString();
            if (moduleObject.mModuleObj != null) {
                mRequestCode[5] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(mOwner, mReceiver, stockRecord.MarketID,
                        stockRecord.ContractID, jsonString);
            }
        }
    }

    /**
     * Needs OptionRecord for the underlying's market and code; without it nothing is sent and
     * stockTrendCache fills only from quote updates.
     */
    private void requestUnderlyingTrend() {

        PbJSONObject j = new PbJSONObject();
        j.put("4", "0", false);
        j.put("5", "0", false);

        final String jsonString = j.toJSONString();
        if (moduleObject.mModuleObj != null && stockRecord.OptionRecord != null) {
            mRequestCode[4] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(mOwner, mReceiver, stockRecord.OptionRecord.StockMarket,
                    stockRecord.OptionRecord.StockCode, jsonString);
        }
    }

    /**
     * Returns result 1 with the current viewType and whether indicators changed, clears that flag,
     * and finishes the activity.
     */
    public void goBack() {
        Intent intent = new Intent();
        intent.putExtra("viewtype", viewType);
        intent.putExtra("indicator", indicatorChanged);
        indicatorChanged = false;
        mActivity.setResult(1, intent);
        mActivity.finish();
    }

    /**
     * The minute tab opens the period pop-up instead of switching, the close icon goes back, the
     * self-stock button toggles membership, and the trade button opens quick trade.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_one_minute_kline) {
            showMoreKLinePopWindow(oneMinuteKLineRadio);
        } else if (id == R.id.img_pb_big_view_close) {
            goBack();
        } else if (id == R.id.tv_landscape_add_delete_mystock) {
            // Deleting finds the list index by market and case-insensitive contract code; index
            // stays -1 when no entry matches.
            if (isSelfStock) {
                int index = -1;
                int nCount = PbSelfStockManager.getInstance().getSelfStockNum();
                for (int i = 0; i < nCount; i++) {
                    PbCodeInfo mCodeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (mCodeInfo != null && stockRecord.ContractID.equalsIgnoreCase(mCodeInfo.ContractID)
                            && stockRecord.MarketID == mCodeInfo.MarketID) {
                        index = i;
                        break;
                    }
                }
                PbCodeInfo Info = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                int res = PbSelfStockManager.getInstance().delSelfStock(mOwner, mReceiver, "3", Info);
                if (res >= 0) {
                    isSelfStock = false;
                    selfStockButton.setBackgroundResource(PbContractDetailUtil.getLandscapeAddSelfBtnResId());
                    Toast.makeText(mActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
            } else {
                PbCodeInfo Info = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
                ArrayList<PbCodeInfo> mListCodeInfo = new ArrayList<>(1);
                mListCodeInfo.add(Info);
                // addSelfStock returns 0 or more on success; -1 and -2 each get their own toast,
                // other negatives show nothing.
                int re = PbSelfStockManager.getInstance().addSelfStock(mOwner, mReceiver, "3", mListCodeInfo);
                if (re >= 0) {
                    isSelfStock = true;
                    selfStockButton.setBackgroundResource(PbContractDetailUtil.getLandscapeDeleteSelfBtnResId());
                    Toast.makeText(mActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
                } else if (re == -1) {
                    Toast.makeText(mActivity, "自选已存在！", Toast.LENGTH_LONG).show();
                } else if (re == -2) {
                    Toast.makeText(mActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                }

            }
        } else if (id == R.id.tv_landscape_trade) {
            // A visitor without a token is sent to registration when isNeedCheckRegLogin requires
            // it; otherwise quick trade opens for this contract.
            if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
                if (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }
            }
            PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802301);
        }
    }

    /**
     * A new pop-up and adapter are created on each tap of the minute tab; the choice arrives in
     * popWindowCallback.
     */
    private void showMoreKLinePopWindow(View view) {
        moreKLinePopWindow = new PbMoreKLinePopWindow(mActivity,view,true);
        kLinePopWindowAdapter = new PbKLinePopWindowAdapter(mActivity,periodLabels);
        moreKLinePopWindow.setContent(kLinePopWindowAdapter);
        moreKLinePopWindow.setPopWindowCallback(popWindowCallback);
    }


    /**
     * The entry index picks both arrays: the tab shows periodLabels[type] and the chart becomes
     * periodCycles[type]. The flipper swap is needed only when leaving a trend view.
     */
    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallback = new PbMoreKLinePopWindow.PopWindowCallBack(){
        @Override
        public void popwindowdo(int type) {
            oneMinuteKLineRadio.setText(periodLabels[type]);
            if (PbViewTools.isTrendViewType(viewType)) {
                switchViewType(periodCycles[type], true);
            } else {
                switchViewType(periodCycles[type], false);
            }
        }
    };
    /**
     * Each tab branch resets the minute tab's text, switches with needSwitch set when the flipper
     * must move between the trend and k-line views, and refreshes the header, which shows the
     * underlying only for 14.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_fenshi) {
            oneMinuteKLineRadio.setText("分钟");
            // From 20 or 2 the trend view is already shown and reused; from 21 switchView returns
            // early because the type is unchanged.
            if (viewType == 20 || viewType == 2) {
                switchViewType(21, false);
            } else {
                switchViewType(21, true);
            }
            fillHeaderText();
        } else if (checkedId == R.id.rb_fiveday) {
            oneMinuteKLineRadio.setText("分钟");
            if (viewType == 2) {
                switchViewType(20, false);
            } else {
                switchViewType(20, true);
            }
            fillHeaderText();
        } else if (checkedId == R.id.rb_ri_kline) {
            oneMinuteKLineRadio.setText("分钟");
            if (PbViewTools.isTrendViewType(viewType)) {
                switchViewType(3, true);
            } else {
                switchViewType(3, false);
            }
            fillHeaderText();
            updateSwitchIcons();
        } else if (checkedId == R.id.rb_week_kline) {
            oneMinuteKLineRadio.setText("分钟");
            if (PbViewTools.isTrendViewType(viewType)) {
                switchViewType(4, true);
            } else {
                switchViewType(4, false);
            }
            fillHeaderText();
        } else if (checkedId == R.id.rb_month_kline) {
            oneMinuteKLineRadio.setText("分钟");
            if (PbViewTools.isTrendViewType(viewType)) {
                switchViewType(5, true);
            } else {
                switchViewType(5, false);
            }
            fillHeaderText();
        } else if (checkedId == R.id.rb_land_biaodi) {
            oneMinuteKLineRadio.setText("分钟");
            // From a trend type the flipper swaps to the k-line view; from another k-line view
            // that view is reused for the underlying.
            if (viewType == 2 || viewType == 21 || viewType == 20) {
                switchViewType(14, true);
            } else {
                switchViewType(14, false);
            }
            fillHeaderText();
            updateSwitchIcons();
        }
    }

    /**
     * Turns each trend point after index 0 into one bar for viewType 6, appended after the
     * history. Returns early when the last history bar is later than the first trend point or at
     * it, for example same day with bar time 150000 against trend time 930 (93000), treating
     * history as already covering today.
     */
    private void buildOneMinuteKLines() {
        int trendCount = trendBuffer.size();
        int kLineCount = 0;
        if (trendCount > 0) {
            kLineCount = kLineRecords.size();
            if (kLineCount > 0) {
                PbTrendRecord trendRecord = trendBuffer.get(0);
                PbKLineRecord kLineRecord = kLineRecords.get(kLineCount - 1);
                if (kLineRecord.date > trendRecord.date)
                    return;
                if (kLineRecord.date == trendRecord.date) {
                    if (kLineRecord.time >= trendRecord.time * 100) {
                        return;
                    }
                }
            }
            builtKLineCount = 0;
            // Starts at 1 because point 0's volume and amount sit in point 1. Points whose low is
            // 0 are skipped, and past 1200 bars the oldest is dropped for each append.
            for (int i = 1; i < trendCount; i++) {
                PbTrendRecord trendRecord = trendBuffer.get(i);
                PbKLineRecord kLineRecord = new PbKLineRecord();
                kLineRecord.open = trendRecord.open;
                kLineRecord.date = trendRecord.date;
                kLineRecord.time = trendRecord.time * 100;
                kLineRecord.high = trendRecord.high;
                kLineRecord.low = trendRecord.low;
                kLineRecord.close = trendRecord.now;
                kLineRecord.ccl = trendRecord.ccl;
                kLineRecord.volume = (long) trendRecord.volume;
                kLineRecord.amount = (long) trendRecord.amount;
                if (kLineRecord.low > 0) {
                    if (kLineRecords.size() >= 1200) {
                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(kLineRecord);
                    ++builtKLineCount;
                }
            }
        }
    }

    /**
     * Same guard as buildOneMinuteKLines, then groups of five points after index 0. Example: 13
     * points give 12 usable, two full bars from points 1-5 and 6-10 timed at their fifth point,
     * and a partial bar from 11-12 timed at PointToTime(15), the end of the third slot.
     */
    private void buildFiveMinuteKLines() {
        int trendCount = trendBuffer.size();
        if (trendCount > 0) {
            int kLineCount = kLineRecords.size();
            if (kLineCount > 0) {
                PbTrendRecord trendRecord = trendBuffer.get(0);
                PbKLineRecord kLineRecord = kLineRecords.get(kLineCount - 1);
                if (kLineRecord.date > trendRecord.date)
                    return;
                if (kLineRecord.date == trendRecord.date) {
                    if (kLineRecord.time >= trendRecord.time * 100) {
                        return;
                    }
                }
            }
            builtKLineCount = 0;
            int fullGroupCount = (trendCount - 1) / 5;
            int remainCount = (trendCount - 1) % 5;
            for (int i = 0; i < fullGroupCount; i++) {
                PbKLineRecord kLineRecord = new PbKLineRecord();
                kLineRecord.open = trendBuffer.get(i * 5 + 1).open;
                kLineRecord.date = trendBuffer.get(i * 5 + 5).date;
                kLineRecord.time = trendBuffer.get(i * 5 + 5).time * 100;
                kLineRecord.high = trendBuffer.get(i * 5 + 1).high;
                kLineRecord.close = trendBuffer.get(i * 5 + 1).now;
                kLineRecord.ccl = trendBuffer.get(i * 5 + 1).ccl;
                kLineRecord.volume = (long) trendBuffer.get(i * 5 + 1).volume;
                kLineRecord.amount = (long) trendBuffer.get(i * 5 + 1).amount;
                kLineRecord.low = trendBuffer.get(i * 5 + 1).low;
                // In a group, open comes from the first point, close and ccl from the last
                // positive value, volume and amount are summed, high is the maximum and low the
                // minimum of the non-zero lows.
                for (int j = 1; j < 5; ++j) {

                    if (trendBuffer.get(i * 5 + 1 + j).now > 0)
                        kLineRecord.close = trendBuffer.get(i * 5 + 1 + j).now;
                    if (trendBuffer.get(i * 5 + 1 + j).ccl > 0)
                        kLineRecord.ccl = trendBuffer.get(i * 5 + 1 + j).ccl;
                    kLineRecord.volume += (long) trendBuffer.get(i * 5 + 1 + j).volume;
                    kLineRecord.amount += (long) trendBuffer.get(i * 5 + 1 + j).amount;
                    kLineRecord.high = Math.max(kLineRecord.high, trendBuffer.get(i * 5 + 1 + j).high);
                    if (trendBuffer.get(i * 5 + 1 + j).low > 0) {
                        if (kLineRecord.low == 0)
                            kLineRecord.low = trendBuffer.get(i * 5 + 1 + j).low;
                        else
                            kLineRecord.low = Math.min(kLineRecord.low, trendBuffer.get(i * 5 + 1 + j).low);
                    }
                }

                if (kLineRecord.low > 0) {
                    if (kLineRecords.size() >= 1200)
                        kLineRecords.remove(0);
                    kLineRecords.add(kLineRecord);
                    ++builtKLineCount;
                }
            }
            // The partial group is timed at the end of its slot, PointToTime((fullGroupCount + 1)
            // * 5), and uses its last point's time only when stockRecord is null.
            if (remainCount > 0) {
                PbKLineRecord kLineRecord = new PbKLineRecord();
                kLineRecord.open = trendBuffer.get(fullGroupCount * 5 + 1).open;
                kLineRecord.date = trendBuffer.get(trendCount - 1).date;
                if (stockRecord != null) {
                    kLineRecord.time = PbKDateTools.PointToTime((fullGroupCount + 1) * 5, stockRecord) * 100;
                } else {
                    kLineRecord.time = trendBuffer.get(trendCount - 1).time * 100;
                }
                kLineRecord.close = trendBuffer.get(fullGroupCount * 5 + 1).now;
                kLineRecord.ccl = trendBuffer.get(fullGroupCount * 5 + 1).ccl;
                kLineRecord.high = trendBuffer.get(fullGroupCount * 5 + 1).high;
                if (trendBuffer.get(fullGroupCount * 5 + 1).low > 0) {
                    kLineRecord.low = trendBuffer.get(fullGroupCount * 5 + 1).low;
                }
                kLineRecord.volume = (long) trendBuffer.get(fullGroupCount * 5 + 1).volume;
                kLineRecord.amount = (long) trendBuffer.get(fullGroupCount * 5 + 1).amount;
                for (int j = 1; j < remainCount; ++j) {
                    if (trendBuffer.get(fullGroupCount * 5 + 1 + j).now > 0)
                        kLineRecord.close = trendBuffer.get(fullGroupCount * 5 + 1 + j).now;
                    if (trendBuffer.get(fullGroupCount * 5 + 1 + j).ccl > 0)
                        kLineRecord.ccl = trendBuffer.get(fullGroupCount * 5 + 1 + j).ccl;

                    kLineRecord.high = Math.max(kLineRecord.high, trendBuffer.get(fullGroupCount * 5 + 1 + j).high);
                    if (kLineRecord.low == 0)
                        kLineRecord.low = trendBuffer.get(fullGroupCount * 5 + 1 + j).low;
                    else if (trendBuffer.get(fullGroupCount * 5 + 1 + j).low > 0)
                        kLineRecord.low = Math.min(kLineRecord.low, trendBuffer.get(fullGroupCount * 5 + 1 + j).low);

                    kLineRecord.volume += trendBuffer.get(fullGroupCount * 5 + 1 + j).volume;
                    kLineRecord.amount += trendBuffer.get(fullGroupCount * 5 + 1 + j).amount;
                }
                if (kLineRecord.low > 0) {
                    if (kLineRecords.size() >= 1200)
                        kLineRecords.remove(0);
                    kLineRecords.add(kLineRecord);
                    ++builtKLineCount;
                }
            }
        }
    }

    /**
     * Same as buildFiveMinuteKLines with groups of 60 points, for viewType 11.
     */
    private void buildHourKLines() {
        int trendCount = trendBuffer.size();
        if (trendCount > 0) {
            int kLineCount = kLineRecords.size();
            if (kLineCount > 0) {
                PbTrendRecord trendRecord = trendBuffer.get(0);
                PbKLineRecord kLineRecord = kLineRecords.get(kLineCount - 1);
                if (kLineRecord.date > trendRecord.date)
                    return;
                if (kLineRecord.date == trendRecord.date) {
                    if (kLineRecord.time >= trendRecord.time * 100) {
                        return;
                    }
                }
            }
            // Example: 131 points give 130 usable, two full bars (1-60 and 61-120) and a partial
            // bar from 121-130 timed at PointToTime(180).
            int fullGroupCount = (trendCount - 1) / 60;
            int remainCount = (trendCount - 1) % 60;
            builtKLineCount = 0;
            for (int i = 0; i < fullGroupCount; i++) {
                PbKLineRecord kLineRecord = new PbKLineRecord();
                kLineRecord.open = trendBuffer.get(i * 60 + 1).open;
                kLineRecord.date = trendBuffer.get(i * 60 + 60).date;
                kLineRecord.time = trendBuffer.get(i * 60 + 60).time * 100;
                kLineRecord.high = trendBuffer.get(i * 60 + 1).high;
                kLineRecord.close = trendBuffer.get(i * 60 + 1).now;
                kLineRecord.ccl = trendBuffer.get(i * 60 + 1).ccl;
                kLineRecord.volume = (long) trendBuffer.get(i * 60 + 1).volume;
                kLineRecord.amount = (long) trendBuffer.get(i * 60 + 1).amount;
                kLineRecord.low = trendBuffer.get(i * 60 + 1).low;

                for (int j = 1; j < 60; ++j) {
                    if (trendBuffer.get(i * 60 + 1 + j).now > 0)
                        kLineRecord.close = trendBuffer.get(i * 60 + 1 + j).now;
                    if (trendBuffer.get(i * 60 + 1 + j).ccl > 0)
                        kLineRecord.ccl = trendBuffer.get(i * 60 + 1 + j).ccl;
                    kLineRecord.volume += (long) trendBuffer.get(i * 60 + 1 + j).volume;
                    kLineRecord.amount += (long) trendBuffer.get(i * 60 + 1 + j).amount;

                    kLineRecord.high = Math.max(kLineRecord.high, trendBuffer.get(i * 60 + 1 + j).high);
                    if (trendBuffer.get(i * 60 + 1 + j).low > 0) {
                        if (kLineRecord.low == 0)
                            kLineRecord.low = trendBuffer.get(i * 60 + 1 + j).low;
                        else
                            kLineRecord.low = Math.min(kLineRecord.low, trendBuffer.get(i * 60 + 1 + j).low);
                    }
                }
                if (kLineRecord.low > 0) {
                    if (kLineRecords.size() >= 1200)
                        kLineRecords.remove(0);
                    kLineRecords.add(kLineRecord);
                    ++builtKLineCount;
                }
            }
            if (remainCount > 0) {
                PbKLineRecord kLineRecord = new PbKLineRecord();
                kLineRecord.open = trendBuffer.get(fullGroupCount * 60 + 1).open;
                kLineRecord.date = trendBuffer.get(trendCount - 1).date;
                if (stockRecord != null) {
                    kLineRecord.time = PbKDateTools.PointToTime((fullGroupCount + 1) * 60, stockRecord) * 100;
                } else {
                    kLineRecord.time = trendBuffer.get(trendCount - 1).time * 100;
                }
                kLineRecord.close = trendBuffer.get(fullGroupCount * 60 + 1).now;
                kLineRecord.ccl = trendBuffer.get(fullGroupCount * 60 + 1).ccl;
                kLineRecord.high = trendBuffer.get(fullGroupCount * 60 + 1).high;
                if (trendBuffer.get(fullGroupCount * 60 + 1).low > 0) {
                    kLineRecord.low = trendBuffer.get(fullGroupCount * 60 + 1).low;
                }
                kLineRecord.volume = (long) trendBuffer.get(fullGroupCount * 60 + 1).volume;
                kLineRecord.amount = (long) trendBuffer.get(fullGroupCount * 60 + 1).amount;
                for (int j = 1; j < remainCount; ++j) {
                    if (trendBuffer.get(fullGroupCount * 60 + 1 + j).now > 0)
                        kLineRecord.close = trendBuffer.get(fullGroupCount * 60 + 1 + j).now;
                    if (trendBuffer.get(fullGroupCount * 60 + 1 + j).ccl > 0)
                        kLineRecord.ccl = trendBuffer.get(fullGroupCount * 60 + 1 + j).ccl;

                    kLineRecord.high = Math.max(kLineRecord.high, trendBuffer.get(fullGroupCount * 60 + 1 + j).high);
                    if (kLineRecord.low == 0)
                        kLineRecord.low = trendBuffer.get(fullGroupCount * 60 + 1 + j).low;
                    else if (trendBuffer.get(fullGroupCount * 60 + 1 + j).low > 0)
                        kLineRecord.low = Math.min(kLineRecord.low, trendBuffer.get(fullGroupCount * 60 + 1 + j).low);

                    kLineRecord.volume += trendBuffer.get(fullGroupCount * 60 + 1 + j).volume;
                    kLineRecord.amount += trendBuffer.get(fullGroupCount * 60 + 1 + j).amount;
                }
                if (kLineRecord.low > 0) {
                    if (kLineRecords.size() >= 1200)
                        kLineRecords.remove(0);
                    kLineRecords.add(kLineRecord);
                    ++builtKLineCount;
                }
            }
        }
    }

    /**
     * Groups trend points after index 0 into bars of minute points for the merged views, writing
     * into minKLineBuffer. Unlike the 1-, 5- and 60-point builders it has no guard against
     * history; mergeKLinesByTradeDay makes that check when joining.
     */
    private void buildMinuteKLines(int minute) {
        int trendCount = trendBuffer.size();
        minKLineBuffer.clear();
        if (trendCount > 0) {
            // Example with minute 30 and 75 points: 74 usable, two full bars (1-30 and 31-60) and
            // a partial bar of 14 points timed at PointToTime(90).
            int fullGroupCount = (trendCount - 1) / minute;
            int remainCount = (trendCount - 1) % minute;
            builtKLineCount = 0;
            for (int i = 0; i < fullGroupCount; i++) {
                PbKLineRecord kLineRecord = new PbKLineRecord();
                kLineRecord.open = trendBuffer.get(i * minute + 1).open;
                kLineRecord.date = trendBuffer.get(i * minute + minute).date;
                kLineRecord.time = trendBuffer.get(i * minute + minute).time * 100;
                kLineRecord.high = trendBuffer.get(i * minute + 1).high;
                kLineRecord.close = trendBuffer.get(i * minute + 1).now;
                kLineRecord.ccl = trendBuffer.get(i * minute + 1).ccl;
                kLineRecord.volume = (long) trendBuffer.get(i * minute + 1).volume;
                kLineRecord.amount = (long) trendBuffer.get(i * minute + 1).amount;
                kLineRecord.low = trendBuffer.get(i * minute + 1).low;

                for (int j = 1; j < minute; ++j) {
                    if (trendBuffer.get(i * minute + 1 + j).now > 0)
                        kLineRecord.close = trendBuffer.get(i * minute + 1 + j).now;
                    if (trendBuffer.get(i * minute + 1 + j).ccl > 0)
                        kLineRecord.ccl = trendBuffer.get(i * minute + 1 + j).ccl;
                    kLineRecord.volume += (long) trendBuffer.get(i * minute + 1 + j).volume;
                    kLineRecord.amount += (long) trendBuffer.get(i * minute + 1 + j).amount;

                    kLineRecord.high = Math.max(kLineRecord.high, trendBuffer.get(i * minute + 1 + j).high);
                    if (trendBuffer.get(i * minute + 1 + j).low > 0) {
                        if (kLineRecord.low == 0)
                            kLineRecord.low = trendBuffer.get(i * minute + 1 + j).low;
                        else
                            kLineRecord.low = Math.min(kLineRecord.low, trendBuffer.get(i * minute + 1 + j).low);
                    }
                }
                if (kLineRecord.low > 0) {
                    if (minKLineBuffer.size() >= 1200)
                        minKLineBuffer.remove(0);
                    minKLineBuffer.add(kLineRecord);
                    ++builtKLineCount;
                }
            }
            if (remainCount > 0) {
                PbKLineRecord kLineRecord = new PbKLineRecord();
                kLineRecord.open = trendBuffer.get(fullGroupCount * minute + 1).open;
                kLineRecord.date = trendBuffer.get(trendCount - 1).date;
                if (stockRecord != null) {
                    kLineRecord.time = PbKDateTools.PointToTime((fullGroupCount + 1) * minute, stockRecord) * 100;
                } else {
                    kLineRecord.time = trendBuffer.get(trendCount - 1).time * 100;
                }
                kLineRecord.close = trendBuffer.get(fullGroupCount * minute + 1).now;
                kLineRecord.ccl = trendBuffer.get(fullGroupCount * minute + 1).ccl;
                kLineRecord.high = trendBuffer.get(fullGroupCount * minute + 1).high;
                if (trendBuffer.get(fullGroupCount * minute + 1).low > 0) {
                    kLineRecord.low = trendBuffer.get(fullGroupCount * minute + 1).low;
                }
                kLineRecord.volume = (long) trendBuffer.get(fullGroupCount * minute + 1).volume;
                kLineRecord.amount = (long) trendBuffer.get(fullGroupCount * minute + 1).amount;
                for (int j = 1; j < remainCount; ++j) {
                    if (trendBuffer.get(fullGroupCount * minute + 1 + j).now > 0)
                        kLineRecord.close = trendBuffer.get(fullGroupCount * minute + 1 + j).now;
                    if (trendBuffer.get(fullGroupCount * minute + 1 + j).ccl > 0)
                        kLineRecord.ccl = trendBuffer.get(fullGroupCount * minute + 1 + j).ccl;

                    kLineRecord.high = Math.max(kLineRecord.high, trendBuffer.get(fullGroupCount * minute + 1 + j).high);
                    if (kLineRecord.low == 0)
                        kLineRecord.low = trendBuffer.get(fullGroupCount * minute + 1 + j).low;
                    else if (trendBuffer.get(fullGroupCount * minute + 1 + j).low > 0)
                        kLineRecord.low = Math.min(kLineRecord.low, trendBuffer.get(fullGroupCount * minute + 1 + j).low);

                    kLineRecord.volume += trendBuffer.get(fullGroupCount * minute + 1 + j).volume;
                    kLineRecord.amount += trendBuffer.get(fullGroupCount * minute + 1 + j).amount;
                }
                if (kLineRecord.low > 0) {
                    if (minKLineBuffer.size() >= 1200)
                        minKLineBuffer.remove(0);
                    minKLineBuffer.add(kLineRecord);
                    ++builtKLineCount;
                }
            }
        }
    }


    /**
     * Builds minKLineRecords from kLineRecords by joining up to templateCount bars in a row of the
     * same trade day, then appends today's bars from minKLineBuffer unless the merged history
     * already reaches today's first trend point.
     */
    private void mergeKLinesByTradeDay(int kLineType) {
        int kLineCount = kLineRecords.size();
        PbKLineRecord record = null;
        minKLineRecords.clear();
        if (kLineCount > 0) {
            // number of source k-lines merged into one per trade day
            int templateCount = 6;
            if (kLineType == 10) {
                templateCount = 4;
            } else if (kLineType == 8) {
                templateCount = 3;
            } else if (kLineType == 12) {
                templateCount = 2;
            } else if (kLineType == 6) {
                templateCount = 3;
            } else if (kLineType == 11) {
                templateCount = 2;
            }
            // The running bar starts as a copy of bar 0 with volume, amount and volSell zeroed,
            // because the loop's first step adds bar 0 into it.
            record = new PbKLineRecord();
            record.Copy(kLineRecords.get(0));

            record.volume = 0;
            record.amount = 0;
            record.volSell = 0;
            int groupCount = 0;
            // Example with templateCount 3 and seven bars of one day: bars 0-2 and 3-5 fill two
            // groups, bar 6 starts a third, and the last step stores it, giving three merged bars.
            // A new trade day also starts a group early. Each merged bar takes date, time, close,
            // clearPrice, ccl, raiseNum and fallNum from its last source bar.
            for (int i = 0; i < kLineCount; i++) {
                if (PbKDateTools.same_trade_day(record, kLineRecords.get(i), stockRecord) && groupCount < templateCount) {
                    groupCount++;
                    record.date = kLineRecords.get(i).date;
                    record.time = kLineRecords.get(i).time;
                    record.close = kLineRecords.get(i).close;

                    record.clearPrice = kLineRecords.get(i).clearPrice;
                    record.ccl = kLineRecords.get(i).ccl;

                    record.high = Math.max(record.high, kLineRecords.get(i).high);
                    record.low = Math.min(record.low, kLineRecords.get(i).low);
                    record.volume += kLineRecords.get(i).volume;
                    record.volSell += kLineRecords.get(i).volSell;
                    record.amount += kLineRecords.get(i).amount;
                    record.raiseNum = kLineRecords.get(i).raiseNum;
                    record.fallNum = kLineRecords.get(i).fallNum;
                } else {
                    // A later group starts as a full copy of its first bar, so that bar's volume
                    // is already counted and not added again.
                    minKLineRecords.add(record);
                    record = new PbKLineRecord();
                    record.Copy(kLineRecords.get(i));
                    groupCount = 1;
                }
                if (i >= kLineCount - 1) {
                    minKLineRecords.add(record);
                }
            }

        }
        // When the last merged bar's date is later than the first trend point, or the same with
        // time at or after trend time times 100, history already holds today and the buffer is not
        // appended; with no trend points nothing is appended. With no history at all the buffer
        // goes in as is.
        int tempCount = minKLineRecords.size();
        if (tempCount > 0) {
            if (trendBuffer != null && trendBuffer.size() > 0) {
                PbTrendRecord trendRecord = trendBuffer.get(0);
                PbKLineRecord kLineRecord = minKLineRecords.get(tempCount - 1);
                if (kLineRecord.date > trendRecord.date)
                    return;
                if (kLineRecord.date == trendRecord.date) {
                    if (kLineRecord.time >= trendRecord.time * 100) {
                        return;
                    }
                }
            } else {
                return;
            }
        }
        // Capped at 1200 bars by dropping the oldest for each append.
        for (int i = 0; i < minKLineBuffer.size(); i++) {
            if (minKLineRecords.size() >= 1200) {
                minKLineRecords.remove(0);
            }
            minKLineRecords.add(minKLineBuffer.get(i));
        }
    }


    /**
     * Folds the quote into a daily-style list: an empty list or a later trade date appends a new
     * bar from the quote, the same date updates the last bar in place, an earlier date changes
     * nothing. Quotes with both last and open price 0 are ignored.
     */
    public void setOptionDataForKLine(PbStockRecord stockRecord2, boolean update_flag, ArrayList<PbKLineRecord> kLineRecordList) {
        if (update_flag) {
            if (stockRecord2 == null) return;
            if (stockRecord2.HQRecord == null) stockRecord2.HQRecord = new PbHQRecord();
            if (stockRecord2.HQRecord.nLastPrice == 0 && stockRecord2.HQRecord.nOpenPrice == 0) {
                return;
            }
            int kLineCount = kLineRecordList.size();

            if (kLineCount == 0 || stockRecord2.HQRecord.nTradeDate > kLineRecordList.get(kLineCount - 1).date) {
                if (kLineCount >= 1200) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    kLineRecordList.remove(0);
                }

                PbKLineRecord kLineData = new PbKLineRecord();
                kLineData.date = stockRecord2.HQRecord.nTradeDate;
                kLineData.volume = (long) stockRecord2.HQRecord.volume;
                kLineData.amount = (long) stockRecord2.HQRecord.amount;
                kLineData.high = stockRecord2.HQRecord.nHighPrice;
                kLineData.low = stockRecord2.HQRecord.nLowPrice;
                kLineData.open = stockRecord2.HQRecord.nOpenPrice;
                kLineData.close = stockRecord2.HQRecord.nLastPrice;
                kLineData.ccl = stockRecord2.HQRecord.dOpenInterest;

                kLineRecordList.add(kLineData);
            } else if (stockRecord2.HQRecord.nTradeDate == kLineRecordList.get(kLineCount - 1).date) {
                // Volume and amount are replaced by the day totals, and high and low only when
                // non-zero.
                PbKLineRecord kLineData = kLineRecordList.get(kLineCount - 1);
                kLineData.volume = (long) stockRecord2.HQRecord.volume;
                kLineData.amount = (long) stockRecord2.HQRecord.amount;
                kLineData.ccl = stockRecord2.HQRecord.dOpenInterest;

                if (stockRecord2.HQRecord.nHighPrice != 0) {
                    kLineData.high = stockRecord2.HQRecord.nHighPrice;
                }
                if (stockRecord2.HQRecord.nLowPrice != 0) {
                    kLineData.low = stockRecord2.HQRecord.nLowPrice;
                }
                kLineData.close = stockRecord2.HQRecord.nLastPrice;
            }
        }
    }

    /**
     * Builds week bars in weekKLineRecords from daily bars in kLineRecords. A week bar is stored
     * when its day's lon_weekday is 5, when the next bar falls in another week, or at the last
     * bar.
     */
    private void buildWeekKLines() {
        PbKLineRecord kKLineData = null;
        PbKLineRecord prevKLineData = null;

        int kLineCount = kLineRecords.size();
        weekKLineRecords.clear();

        for (int i = 0; i < kLineCount; i++) {
            prevKLineData = kLineRecords.get(i);
            // With a full 1200-bar source, the bars sharing a week with bar 0 are skipped.
            // Example: bars 0-2 in one week and bar 3 in the next leave i at 3 with bar 3 current.
            if (i == 0 && kLineCount == 1200) {
                PbKLineRecord kTempKlineData = kLineRecords.get(i + 1);
                while (PbKDateTools.same_week(prevKLineData.date, kTempKlineData.date) && i < kLineCount - 1) {
                    prevKLineData = kLineRecords.get(i);
                    kTempKlineData = kLineRecords.get(i + 1);
                    i++;
                }
                prevKLineData = kTempKlineData;
            }
            if (kKLineData == null || !PbKDateTools.same_week(prevKLineData.date, kKLineData.date)) {
                kKLineData = new PbKLineRecord();
                kKLineData.open = prevKLineData.open;
                kKLineData.date = prevKLineData.date;
                kKLineData.high = prevKLineData.high;
                kKLineData.low = prevKLineData.low;
                kKLineData.close = prevKLineData.close;
                kKLineData.volume = prevKLineData.volume;
                kKLineData.amount = prevKLineData.amount;
            }

            if (PbKDateTools.lon_weekday(prevKLineData.date) == 5) {
                if (PbKDateTools.lon_weekday(kKLineData.date) == 5) {
                    kKLineData.open = prevKLineData.open;
                    kKLineData.date = prevKLineData.date;
                    kKLineData.high = prevKLineData.high;
                    kKLineData.low = prevKLineData.low;
                    kKLineData.volume = prevKLineData.volume;
                    kKLineData.amount = prevKLineData.amount;
                    kKLineData.close = prevKLineData.close;

                    weekKLineRecords.add(kKLineData);
                } else {
                    kKLineData.volume += prevKLineData.volume;
                    kKLineData.amount += prevKLineData.amount;
                    kKLineData.date = prevKLineData.date;
                    kKLineData.close = prevKLineData.close;

                    if (kKLineData.high < prevKLineData.high) {
                        kKLineData.high = prevKLineData.high;
                    }

                    if (kKLineData.low > prevKLineData.low) {
                        kKLineData.low = prevKLineData.low;
                    }

                    weekKLineRecords.add(kKLineData);
                }
            } else {
                if (i != 0) {
                    PbKLineRecord kLVTempKLineData = kLineRecords.get(i - 1);

                    if (PbKDateTools.same_week(prevKLineData.date, kLVTempKLineData.date)) {
                        kKLineData.volume += prevKLineData.volume;
                        kKLineData.amount += prevKLineData.amount;
                    }
                }

                if (kKLineData.high < prevKLineData.high) {
                    kKLineData.high = prevKLineData.high;
                }

                if (kKLineData.low > prevKLineData.low) {
                    kKLineData.low = prevKLineData.low;
                }

                if (i < kLineCount - 1) {
                    PbKLineRecord kTLVTempKLineData = kLineRecords.get(i + 1);

                    if (!PbKDateTools.same_week(prevKLineData.date, kTLVTempKLineData.date)) {
                        kKLineData.date = prevKLineData.date;
                        kKLineData.close = prevKLineData.close;

                        weekKLineRecords.add(kKLineData);
                    }
                } else {
                    kKLineData.date = prevKLineData.date;
                    kKLineData.close = prevKLineData.close;

                    weekKLineRecords.add(kKLineData);
                }
            }
        }
    }

    /**
     * Week counterpart of setOptionDataForKLine: a trade date later than the last bar and outside
     * its week opens a new bar; within the same week the last bar is updated and its date moves to
     * the quote's.
     */
    public void setOptionDataForWeekKLine(PbStockRecord stockRecord2, boolean update_flag, ArrayList<PbKLineRecord> kLineRecordList) {
        if (update_flag) {
            if (stockRecord2 == null) return;

            if (stockRecord2.HQRecord.nLastPrice == 0 && stockRecord2.HQRecord.nOpenPrice == 0) {
                return;
            }

            int kLineNum = kLineRecordList.size();
            if (kLineNum == 0 || (stockRecord2.HQRecord.nTradeDate > kLineRecordList.get(kLineNum - 1).date &&
                    !PbKDateTools.same_week(stockRecord2.HQRecord.nTradeDate, kLineRecordList.get(kLineNum - 1).date))) {
                if (kLineNum >= 1200) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    kLineRecordList.remove(0);
                }

                PbKLineRecord kLineData = new PbKLineRecord();
                kLineData.date = stockRecord2.HQRecord.nTradeDate;
                kLineData.volume = (long) stockRecord2.HQRecord.volume;
                kLineData.amount = (long) stockRecord2.HQRecord.amount;
                kLineData.high = stockRecord2.HQRecord.nHighPrice;
                kLineData.low = stockRecord2.HQRecord.nLowPrice;
                kLineData.open = stockRecord2.HQRecord.nOpenPrice;
                kLineData.close = stockRecord2.HQRecord.nLastPrice;
                kLineData.ccl = stockRecord2.HQRecord.dOpenInterest;

                kLineRecordList.add(kLineData);
            } else if (stockRecord2.HQRecord.nTradeDate >= kLineRecordList.get(kLineNum - 1).date
                    && PbKDateTools.same_week(stockRecord2.HQRecord.nTradeDate, kLineRecordList.get(kLineNum - 1).date)) {
                // Volume grows by currentCJ for each update while amount is set to the day total;
                // low moves only for a positive quote low.
                PbKLineRecord kLineData = kLineRecordList.get(kLineNum - 1);
                kLineData.volume += (long) stockRecord2.HQRecord.currentCJ;
                kLineData.amount = (long) stockRecord2.HQRecord.amount;
                kLineData.ccl = stockRecord2.HQRecord.dOpenInterest;

                if (kLineData.high < stockRecord2.HQRecord.nHighPrice) {
                    kLineData.high = stockRecord2.HQRecord.nHighPrice;
                }

                if (kLineData.low > stockRecord2.HQRecord.nLowPrice && stockRecord2.HQRecord.nLowPrice > 0) {
                    kLineData.low = stockRecord2.HQRecord.nLowPrice;
                }

                kLineData.close = stockRecord2.HQRecord.nLastPrice;
                kLineData.date = stockRecord2.HQRecord.nTradeDate;
            }
        }
    }

    /**
     * Same pattern for months: a month bar is stored on the last calendar day of its month, when
     * the next bar's month differs, or at the last bar; with a full 1200-bar source the bars
     * sharing a month with bar 0 are skipped.
     */
    private void buildMonthKLines() {
        PbKLineRecord kKLineData = null;
        PbKLineRecord prevKLineData = null;

        int kLineCount = kLineRecords.size();
        monthKLineRecords.clear();

        for (int i = 0; i < kLineCount; i++) {
            prevKLineData = kLineRecords.get(i);
            if (i == 0 && kLineCount == 1200) {
                PbKLineRecord kTempKlineData = kLineRecords.get(i + 1);
                while (PbKDateTools.same_month(prevKLineData.date, kTempKlineData.date) && i < kLineCount - 1) {
                    prevKLineData = kLineRecords.get(i);
                    kTempKlineData = kLineRecords.get(i + 1);
                    i++;
                }
                prevKLineData = kTempKlineData;
            }
            if (kKLineData == null || !PbKDateTools.same_month(prevKLineData.date, kKLineData.date)) {
                kKLineData = new PbKLineRecord();
                kKLineData.open = prevKLineData.open;
                kKLineData.date = prevKLineData.date;
                kKLineData.high = prevKLineData.high;
                kKLineData.low = prevKLineData.low;
                kKLineData.close = prevKLineData.close;
                kKLineData.volume = prevKLineData.volume;
                kKLineData.amount = prevKLineData.amount;
            }

            int kLVDate = prevKLineData.date;
            int mm = PbKDateTools.getMM(kLVDate);

            if (PbKDateTools.getDD(kLVDate) == PbKDateTools.lastday_of_month(kLVDate)) {
                if (kKLineData.date == prevKLineData.date) {
                    monthKLineRecords.add(kKLineData);
                } else {
                    kKLineData.volume += prevKLineData.volume;
                    kKLineData.amount += prevKLineData.amount;
                    kKLineData.date = prevKLineData.date;
                    kKLineData.close = prevKLineData.close;

                    if (kKLineData.high < prevKLineData.high) {
                        kKLineData.high = prevKLineData.high;
                    }

                    if (kKLineData.low > prevKLineData.low) {
                        kKLineData.low = prevKLineData.low;
                    }

                    monthKLineRecords.add(kKLineData);
                }
            } else {
                if (i != 0) {
                    PbKLineRecord kLVTempKLineData = kLineRecords.get(i - 1);

                    if (PbKDateTools.getMM(kLVTempKLineData.date) == mm) {
                        kKLineData.volume += prevKLineData.volume;
                        kKLineData.amount += prevKLineData.amount;
                    }
                }

                if (kKLineData.high < prevKLineData.high) {
                    kKLineData.high = prevKLineData.high;
                }

                if (kKLineData.low > prevKLineData.low) {
                    kKLineData.low = prevKLineData.low;
                }

                if (i < kLineCount - 1) {
                    PbKLineRecord kTLVTempKLineData = kLineRecords.get(i + 1);

                    if (PbKDateTools.getMM(kTLVTempKLineData.date) != mm) {
                        kKLineData.date = prevKLineData.date;
                        kKLineData.close = prevKLineData.close;

                        monthKLineRecords.add(kKLineData);
                    } else {
                        kKLineData.volume += prevKLineData.volume;
                        kKLineData.amount += prevKLineData.amount;
                    }
                } else {
                    kKLineData.date = prevKLineData.date;
                    kKLineData.close = prevKLineData.close;

                    monthKLineRecords.add(kKLineData);
                }
            }
        }
    }

    /**
     * Picks the list older history goes to: kLineRecords for 3, 6, 8, 11 and 14, the week or month
     * list for 4 and 5, and minKLineRecords for the merged views, whose bars
     * processHistoryMinutesKLine first regroups.
     */
    private void applyKLineHistory(ArrayList<PbKLineRecord> klineData) {
        if (viewType == 6) {
            prependKLines(klineData, kLineRecords);
        } else if (viewType == 8) {
            prependKLines(klineData, kLineRecords);
        } else if (viewType == 11) {
            prependKLines(klineData, kLineRecords);
        } else if (viewType == 3) {
            prependKLines(klineData, kLineRecords);
        } else if (viewType == 14) {
            prependKLines(klineData, kLineRecords);
        } else if (viewType == 4) {
            prependKLines(klineData, weekKLineRecords);
        } else if (viewType == 5) {
            prependKLines(klineData, monthKLineRecords);
        } else if (viewType == 7 || viewType == 15
                || viewType == 9
                || viewType == 10
                || viewType == 12
                || viewType == 13) {
            klineData = PbContractDetailUtil.processHistoryMinutesKLine(klineData, viewType, stockRecord);
            prependKLines(klineData, minKLineRecords);
        }
    }

    /**
     * Inserts source bars at the front from the last source bar backwards, skipping one equal in
     * date and time to the current front bar, and stops at 1200. Example: 1000 held and 300 sent
     * without a duplicate, so the last 200 of the source are added. The view is told how many bars
     * were inserted.
     */
    private void prependKLines(ArrayList<PbKLineRecord> srcKLines, ArrayList<PbKLineRecord> destKLines) {
        if (srcKLines == null || srcKLines.size() <= 0 || destKLines == null)
            return;
        int oldCount = destKLines.size();
        // A list already holding 1200 takes nothing, and setStartIndexAdd is not called.
        if (oldCount >= 1200)
            return;
        int added = 0;

        for (int i = srcKLines.size() - 1; i >= 0; --i) {
            if (oldCount >= 1200)
                break;
            if (oldCount > 0) {
                PbKLineRecord refRecord = destKLines.get(0);
                if (srcKLines.get(i).date == refRecord.date && srcKLines.get(i).time == refRecord.time)
                    continue;
            }
            destKLines.add(0, srcKLines.get(i));
            oldCount = destKLines.size();
            ++added;
        }
        kLineView.setStartIndexAdd(added);
    }

    /**
     * Month counterpart of setOptionDataForWeekKLine, using same_month instead of same_week.
     */
    public void setOptionDataForMonthKLine(PbStockRecord stockRecord2, boolean update_flag, ArrayList<PbKLineRecord> kLineRecordList) {
        if (update_flag) {
            if (stockRecord2 == null) return;

            if (stockRecord2.HQRecord.nLastPrice == 0 && stockRecord2.HQRecord.nOpenPrice == 0) {
                return;
            }

            int kLineNum = kLineRecordList.size();
            if (kLineNum == 0 || (stockRecord2.HQRecord.nTradeDate > kLineRecordList.get(kLineNum - 1).date &&
                    !PbKDateTools.same_month(stockRecord2.HQRecord.nTradeDate, kLineRecordList.get(kLineNum - 1).date))) {
                if (kLineNum >= 1200) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    kLineRecordList.remove(0);
                }

                PbKLineRecord kLineData = new PbKLineRecord();
                kLineData.date = stockRecord2.HQRecord.nTradeDate;
                kLineData.volume = (long) stockRecord2.HQRecord.volume;
                kLineData.amount = (long) stockRecord2.HQRecord.amount;
                kLineData.high = stockRecord2.HQRecord.nHighPrice;
                kLineData.low = stockRecord2.HQRecord.nLowPrice;
                kLineData.open = stockRecord2.HQRecord.nOpenPrice;
                kLineData.close = stockRecord2.HQRecord.nLastPrice;
                kLineData.ccl = stockRecord2.HQRecord.dOpenInterest;

                kLineRecordList.add(kLineData);
            } else if (stockRecord2.HQRecord.nTradeDate >= kLineRecordList.get(kLineNum - 1).date
                    && PbKDateTools.same_month(stockRecord2.HQRecord.nTradeDate, kLineRecordList.get(kLineNum - 1).date)) {
                PbKLineRecord kLineData = kLineRecordList.get(kLineNum - 1);
                kLineData.volume += (long) stockRecord2.HQRecord.currentCJ;
                kLineData.amount = (long) stockRecord2.HQRecord.amount;
                kLineData.ccl = stockRecord2.HQRecord.dOpenInterest;

                if (kLineData.high < stockRecord2.HQRecord.nHighPrice) {
                    kLineData.high = stockRecord2.HQRecord.nHighPrice;
                }

                if (kLineData.low > stockRecord2.HQRecord.nLowPrice && stockRecord2.HQRecord.nLowPrice > 0) {
                    kLineData.low = stockRecord2.HQRecord.nLowPrice;
                }

                kLineData.close = stockRecord2.HQRecord.nLastPrice;
                kLineData.date = stockRecord2.HQRecord.nTradeDate;
            }
        }
    }


    /**
     * Live update for merged minute views. Acts only on a quote whose price-or-volume flag is set,
     * which it clears, and inside trade time. The quote's minute point gives the bar index nIndex
     * = ceil(nMinute / step) - 1 for the view's cycle, and the method either patches the last bar
     * or appends bars up to that index.
     */
    public void setOptionDataForMinKLine(PbStockRecord stockRecord2, boolean update_flag, ArrayList<PbKLineRecord> kLineRecordList) {

        if (update_flag) {
            if (stockRecord2 == null) return;

            if (stockRecord2.HQRecord.nLastPrice == 0 && stockRecord2.HQRecord.nOpenPrice == 0) {
                return;
            }

            if (stockRecord2.HQRecord == null || !stockRecord2.HQRecord.bPriceOrVolumeUpdated) {
                return;
            }

            // Clearing the flag makes the same quote count once, even when the trade-time check
            // below returns.
            stockRecord2.HQRecord.bPriceOrVolumeUpdated = false;
            if (!PbKDateTools.IsInTradeTime(stockRecord2.HQRecord.nUpdateTime / 100000, stockRecord2)) {
                return;
            }

            int nMinute = PbKDateTools.TimeToPoint(stockRecord2.HQRecord.nUpdateTime / 1000, stockRecord2);
            int kLineCount = kLineRecordList.size();
            int nIndex = 0;
            int nCount = 0;
            int nStep = 3;
            // Cycle to step: 8 gives 3, 12 gives 10, 6 gives 15, 9 gives 30, 11 gives 120 and 10
            // gives 240; another cycle leaves nIndex 0 with step 3. Example: cycle 8 at minute 7
            // gives 7 / 3 = 2 plus 1 for the remainder, so nCount 3 and nIndex 2.
            if (getKLineViewCycle() == 8) {
                nCount = nMinute / 3 + ((nMinute % 3 == 0) ? 0 : 1);
                nIndex = nCount - 1;
            } else if (getKLineViewCycle() == 12) {
                nCount = nMinute / 10 + ((nMinute % 10 == 0) ? 0 : 1);
                nIndex = nCount - 1;
                nStep = 10;
            } else if (getKLineViewCycle() == 6) {
                nCount = nMinute / 15 + ((nMinute % 15 == 0) ? 0 : 1);
                nIndex = nCount - 1;
                nStep = 15;
            } else if (getKLineViewCycle() == 9) {
                nCount = nMinute / 30 + ((nMinute % 30 == 0) ? 0 : 1);
                nIndex = nCount - 1;
                nStep = 30;
            } else if (getKLineViewCycle() == 11) {
                nCount = nMinute / 120 + ((nMinute % 120 == 0) ? 0 : 1);
                nIndex = nCount - 1;
                nStep = 120;
            } else if (getKLineViewCycle() == 10) {
                nCount = nMinute / 240 + ((nMinute % 240 == 0) ? 0 : 1);
                nIndex = nCount - 1;
                nStep = 240;
            } else {
                nIndex = 0;
            }

            // When nIndex is the last built bar the quote's deal goes into it: volume, amount as
            // average deal price times deal volume, high, low, close and ccl; an index below it
            // changes nothing. Example: builtKLineCount 3 and nIndex 2 patch the last bar.
            if (nIndex <= builtKLineCount - 1 && kLineCount > 0) {
                if (nIndex == builtKLineCount - 1 && kLineCount > 0) {
                    PbKLineRecord kLineData = kLineRecordList.get(kLineCount - 1);
                    kLineData.volume += (long) stockRecord2.HQRecord.currentCJ;
                    kLineData.amount += (long) (stockRecord2.HQRecord.currentCJAveragePrice * stockRecord2.HQRecord.currentCJ);
                    if (kLineData.high < stockRecord2.HQRecord.nLastPrice) {
                        kLineData.high = stockRecord2.HQRecord.nLastPrice;
                    }
                    if (kLineData.low > stockRecord2.HQRecord.nLastPrice) {
                        kLineData.low = stockRecord2.HQRecord.nLastPrice;
                    }
                    kLineData.close = stockRecord2.HQRecord.nLastPrice;
                    kLineData.ccl = stockRecord2.HQRecord.dOpenInterest;
                }
            } else {
                // fill the gap with flat k-lines up to the current one
                for (int i = builtKLineCount; i <= nIndex; ++i) {
                    // Example: builtKLineCount 1 and nIndex 2: i=1 adds a flat bar at the last
                    // bar's open with no volume timed at PointToTime(6), i=2 adds a bar at the
                    // last price timed at PointToTime(9), and builtKLineCount ends at 3. Filler
                    // bars are added only to a non-empty list.
                    if (i == nIndex) {
                        PbKLineRecord kLineData = new PbKLineRecord();
                        kLineData.date = stockRecord2.HQRecord.nUpdateDate;
                        kLineData.volume = (long) stockRecord2.HQRecord.currentCJ;
                        kLineData.amount = (long) (stockRecord2.HQRecord.currentCJAveragePrice * stockRecord2.HQRecord.currentCJ);
                        kLineData.high = stockRecord2.HQRecord.nLastPrice;
                        kLineData.low = stockRecord2.HQRecord.nLastPrice;
                        kLineData.open = stockRecord2.HQRecord.nLastPrice;
                        kLineData.close = stockRecord2.HQRecord.nLastPrice;
                        kLineData.time = PbKDateTools.PointToTime((nIndex + 1) * nStep, stockRecord2) * 100;
                        kLineData.ccl = stockRecord2.HQRecord.dOpenInterest;

                        if (kLineRecordList.size() >= 1200)
                            kLineRecordList.remove(0);
                        kLineRecordList.add(kLineData);

                        ++builtKLineCount;
                    } else {
                        if (kLineRecordList.size() > 0) {
                            PbKLineRecord kLineData = new PbKLineRecord();
                            kLineData.date = kLineRecordList.get(kLineRecordList.size() - 1).date;
                            kLineData.volume = 0;
                            kLineData.amount = 0;
                            kLineData.high = kLineRecordList.get(kLineRecordList.size() - 1).open;
                            kLineData.low = kLineRecordList.get(kLineRecordList.size() - 1).open;
                            kLineData.open = kLineRecordList.get(kLineRecordList.size() - 1).open;
                            kLineData.close = kLineRecordList.get(kLineRecordList.size() - 1).open;
                            kLineData.time = PbKDateTools.PointToTime((i + 1) * nStep, stockRecord2) * 100;
                            kLineData.ccl = kLineRecordList.get(kLineRecordList.size() - 1).ccl;

                            if (kLineRecordList.size() >= 1200)
                                kLineRecordList.remove(0);
                            kLineRecordList.add(kLineData);

                            ++builtKLineCount;
                        }
                    }
                }
            }
        }
    }


    /**
     * Same scheme for viewType 6, 8 and 11 on kLineRecords, with the same once-per-quote flag and
     * trade-time checks.
     */
    public void setOptionDataFor1MinKLine(PbStockRecord stockRecord2, boolean update_flag, ArrayList<PbKLineRecord> kLineRecordList) {
        if (update_flag) {
            if (stockRecord2 == null) return;

            if (stockRecord2.HQRecord.nLastPrice == 0 && stockRecord2.HQRecord.nOpenPrice == 0) {
                return;
            }

            if (stockRecord2.HQRecord == null || !stockRecord2.HQRecord.bPriceOrVolumeUpdated) {
                return;
            }

            stockRecord2.HQRecord.bPriceOrVolumeUpdated = false;
            if (!PbKDateTools.IsInTradeTime(stockRecord2.HQRecord.nUpdateTime / 100000, stockRecord2)) {
                return;
            }

            int nMinute = PbKDateTools.TimeToPoint(stockRecord2.HQRecord.nUpdateTime / 1000, stockRecord2);
            int kLineCount = kLineRecordList.size();
            int nIndex = 0;
            int nCount = 0;
            int nStep = 60;
            // Cycle 7 takes one point per bar with nIndex = nMinute - 1; cycle 4 steps by 5, cycle
            // 5 by 60, and any other cycle gives index 0 with step 1. Example: cycle 4 at minute
            // 12 gives 12 / 5 = 2 plus 1, nIndex 2, and a new bar would be timed at
            // PointToTime(15).
            if (getKLineViewCycle() == 7) {
                nCount = nMinute / 1 - 1;
                nIndex = nCount;
                nStep = 1;
            } else if (getKLineViewCycle() == 4) {
                nCount = nMinute / 5 + ((nMinute % 5 == 0) ? 0 : 1);
                nIndex = nCount - 1;
                nStep = 5;
            } else if (getKLineViewCycle() == 5) {
                nCount = nMinute / 60 + ((nMinute % 60 == 0) ? 0 : 1);
                nIndex = nCount - 1;
            } else {
                nIndex = 0;
                nStep = 1;
            }

            if (nIndex <= builtKLineCount - 1 && kLineCount > 0) {
                if (nIndex == builtKLineCount - 1 && kLineCount > 0) {
                    PbKLineRecord kLineData = kLineRecordList.get(kLineCount - 1);
                    kLineData.volume += (long) stockRecord2.HQRecord.currentCJ;
                    kLineData.amount += (long) (stockRecord2.HQRecord.currentCJAveragePrice * stockRecord2.HQRecord.currentCJ);
                    if (kLineData.high < stockRecord2.HQRecord.nLastPrice) {
                        kLineData.high = stockRecord2.HQRecord.nLastPrice;
                    }
                    if (kLineData.low > stockRecord2.HQRecord.nLastPrice) {
                        kLineData.low = stockRecord2.HQRecord.nLastPrice;
                    }
                    kLineData.close = stockRecord2.HQRecord.nLastPrice;
                    kLineData.ccl = stockRecord2.HQRecord.dOpenInterest;
                }
            } else {
                // fill the gap with flat k-lines up to the current one
                for (int i = builtKLineCount; i <= nIndex; ++i) {
                    if (i == nIndex) {
                        PbKLineRecord kLineData = new PbKLineRecord();
                        kLineData.date = stockRecord2.HQRecord.nUpdateDate;
                        kLineData.volume = (long) stockRecord2.HQRecord.currentCJ;
                        kLineData.amount = (long) (stockRecord2.HQRecord.currentCJAveragePrice * stockRecord2.HQRecord.currentCJ);
                        kLineData.high = stockRecord2.HQRecord.nLastPrice;
                        kLineData.low = stockRecord2.HQRecord.nLastPrice;
                        kLineData.open = stockRecord2.HQRecord.nLastPrice;
                        kLineData.close = stockRecord2.HQRecord.nLastPrice;
                        kLineData.time = PbKDateTools.PointToTime((nIndex + 1) * nStep, stockRecord2) * 100;
                        kLineData.ccl = stockRecord2.HQRecord.dOpenInterest;

                        if (kLineRecordList.size() >= 1200)
                            kLineRecordList.remove(0);
                        kLineRecordList.add(kLineData);

                        ++builtKLineCount;
                    } else {
                        if (kLineRecordList.size() > 0) {
                            PbKLineRecord kLineData = new PbKLineRecord();
                            kLineData.date = kLineRecordList.get(kLineRecordList.size() - 1).date;
                            kLineData.volume = 0;
                            kLineData.amount = 0;
                            kLineData.high = kLineRecordList.get(kLineRecordList.size() - 1).open;
                            kLineData.low = kLineRecordList.get(kLineRecordList.size() - 1).open;
                            kLineData.open = kLineRecordList.get(kLineRecordList.size() - 1).open;
                            kLineData.close = kLineRecordList.get(kLineRecordList.size() - 1).open;
                            kLineData.time = PbKDateTools.PointToTime((i + 1) * nStep, stockRecord2) * 100;
                            kLineData.ccl = kLineRecordList.get(kLineRecordList.size() - 1).ccl;

                            if (kLineRecordList.size() >= 1200)
                                kLineRecordList.remove(0);
                            kLineRecordList.add(kLineData);

                            ++builtKLineCount;
                        }
                    }
                }
            }
        }

    }

    /**
     * Cycle of the k-line view, or 1 before one exists.
     */
    public int getKLineViewCycle() {
        if (kLineView != null) {
            return kLineView.GetCycle();
        }
        return 1;
    }

    /**
     * Whether the k-line crosshair pop-up is shown; false before the view exists.
     */
    public boolean getKLineViewPopFlag() {
        if (kLineView != null) {
            return kLineView.mPopinfoFlag;
        }
        return false;
    }

    /**
     * Trend types clear the day lists, the day cache and the underlying trend cache and allow
     * older-day requests again; k-line types reset all four shared k-line lists through
     * PbGlobalData. During a switch it runs with the old viewType.
     */
    public void clearDetailScreen() {
        if (PbViewTools.isTrendViewType(viewType)) {
            noMoreHistory = false;
            dayTrendLists.clear();
            dayTrendCache.clear();
            stockTrendCache.clear();
            trendLineView.updateAllView();
        } else {
            globalData.resetLandKLineDataArray();
            globalData.resetLandKLineMinArray();
            globalData.resetLandKLineMonthArray();
            globalData.resetLandKLineWeekArray();
            if (kLineView != null) {
                kLineView.updateAllData(false);
            }
        }
    }

    public void resetKLineParam() {
        if (kLineView != null)
            kLineView.resetKLineParam();
    }

    /**
     * Appends the quote's deal when its HHMMSS time (nUpdateTime / 1000, so 93015000 gives 93015)
     * is later than the last deal and its volume is positive. The list holds at most 12: the
     * oldest goes before adding to a full list. Time, volume and price come from stockRecord and
     * direction from the argument, which the handler has just copied into stockRecord.
     */
    public void setOptionDataForTDetail(PbStockRecord lastPbStockRecord, boolean have_trade_short) {
        if (have_trade_short) {
            PbDealRecord dealRecord = new PbDealRecord();

            dealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;

            dealRecord.volume = stockRecord.HQRecord.currentCJ;
            int nDealNum = dealRecords.size();
            if ((nDealNum == 0 || dealRecord.time > dealRecords.get(nDealNum - 1).time)
                    && dealRecord.volume > 0) {
                dealRecord.now = stockRecord.HQRecord.nLastPrice;
                dealRecord.inoutflag = (byte) lastPbStockRecord.HQRecord.nTradeDirect;
                if (nDealNum >= 12) {
                    dealRecords.remove(0);
                }
                dealRecords.add(dealRecord);
            }
        }
    }


    /**
     * Appends a point to today's option trend from a quote. Example of the volume check: with 5000
     * stored, a quote with day volume 5000 is skipped, and one with 5030 adds a point whose volume
     * is the last deal's currentCJ.
     */
    public void setOptionDataForTLine(PbStockRecord stockRecord2, boolean update_flag) {
        if (update_flag) {
            // A push with no new deal (the day's volume unchanged) adds nothing to the minutes.
            if (stockRecord2.HQRecord.volume == optionTLineVolume) {
                return;
            }
            optionTLineVolume = stockRecord2.HQRecord.volume;
            PbTrendRecord record = new PbTrendRecord();
            record.time = stockRecord2.HQRecord.nUpdateTime / 100000;
            record.volume = stockRecord2.HQRecord.currentCJ;
            record.now = stockRecord2.HQRecord.nLastPrice;
            record.date = stockRecord2.HQRecord.nTradeDate;
            record.ccl = stockRecord2.HQRecord.dOpenInterest;
            if (PbDataTools.isStockIndex(stockRecord2.MarketID, stockRecord2.GroupFlag)) {
                record.average = stockRecord2.HQRecord.nAveragePrice;
            } else {
                int avgPrice = 0;
                // Average = amount * PriceRate / volume / Multiplier: amount 150000, PriceRate
                // 1000, volume 5000 and Multiplier 10 give 3000. A zero result takes the previous
                // point's average, or the current price while at most one point is held.
                if (stockRecord2.HQRecord.volume != 0 && stockRecord.Multiplier != 0)
                    avgPrice = (int) (stockRecord2.HQRecord.amount * stockRecord.PriceRate / stockRecord2.HQRecord.volume / stockRecord.Multiplier);
                if (avgPrice == 0) {
                    if (trendRecords.size() <= 1) {
                        record.average = record.now;
                    } else {
                        record.average = trendRecords.get(trendRecords.size() - 1).average;
                    }
                } else {
                    record.average = avgPrice;
                }
            }
            int nTrendNum = trendRecords.size();

            // A later minute (HHMM from nUpdateTime / 100000) appends, the same minute merges into
            // the last point, an earlier one is dropped. Appending stops once more than 1500
            // points are held.
            if (nTrendNum == 0 || record.time >= trendRecords.get(trendRecords.size() - 1).time) {//has new trend record
                if (nTrendNum == 0 || record.time > trendRecords.get(trendRecords.size() - 1).time) {
                    if (nTrendNum > 1500) {
                        return;
                    }
                    trendRecords.add(record);
                } else {
                    PbTrendRecord trendRecord = trendRecords.get(trendRecords.size() - 1);
                    trendRecord.volume += record.volume;
                    trendRecord.time = record.time;
                    trendRecord.now = record.now;
                    trendRecord.ccl = record.ccl;
                }
            }
        }
    }

    /**
     * Underlying counterpart filling list 0 of stockTrendCache: the first point starts the list, a
     * later minute appends, any other time merges into the last point, and a list of more than
     * 1500 points is no longer changed.
     */
    public void setStockDataForTLine(PbStockRecord stockRecord2, boolean update_flag) {
        if (update_flag) {
            if (stockRecord2 == null || stockRecord2.HQRecord == null) {
                return;
            }
            // A push with no new deal (the day's volume unchanged) adds nothing to the minutes.
            if (stockRecord2.HQRecord.volume == stockTLineVolume) {
                return;
            }
            stockTLineVolume = stockRecord2.HQRecord.volume;
            PbTrendRecord record = new PbTrendRecord();
            record.time = stockRecord2.HQRecord.nUpdateTime / 100000;
            record.volume = stockRecord2.HQRecord.currentCJ;
            record.now = stockRecord2.HQRecord.nLastPrice;
            if (stockTrendCache.size() == 0 || stockTrendCache.get(0).size() == 0) {
                ArrayList<PbTrendRecord> cacheArray = new ArrayList<>();
                cacheArray.add(record);
                stockTrendCache.add(cacheArray);
            } else {
                ArrayList<PbTrendRecord> cache_0 = stockTrendCache.get(0);
                if (cache_0.size() == 0) {
                    cache_0.add(record);
                } else if (cache_0.size() <= 1500) {
                    PbTrendRecord lastRecord = cache_0.get(cache_0.size() - 1);
                    if (record.time > lastRecord.time) {
                        cache_0.add(record);
                    } else {
                        lastRecord.volume += record.volume;
                        lastRecord.time = record.time;
                        lastRecord.now = record.now;
                    }
                }
            }
        }
    }

    /**
     * Animated scroll after a fling: the value runs from 0 to the distance over |distance| * 4 / 3
     * ms with deceleration, and the chart scrolls in jumps whenever the change since the last jump
     * exceeds 100. Example: -625 runs for 833 ms in steps larger than 100.
     */
    protected void startScrollAnimation(final int touchY, int duration, int offset) {
        stopScrollAnimation();
        scrollAnimator = ValueAnimator.ofInt(0, duration);
        scrollAnimator.setDuration((Math.abs(duration) + 0) * 4 / 3);
        scrollAnimator.setStartDelay(0);
        scrollAnimator.setRepeatCount(0);
        scrollAnimator.setRepeatMode(ValueAnimator.RESTART);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        // A one-element array, so the lambda can change the last applied value.
        final int[] lastValue = new int[1];
        lastValue[0] = 0;
        scrollAnimator.addUpdateListener((ValueAnimator animation) -> {
            int currentValue = (int) animation.getAnimatedValue();
            int deltaX = currentValue - lastValue[0];
            if (Math.abs(deltaX) > 100) {
                lastValue[0] = currentValue;
                kLineView.onScrollLine(touchY, deltaX, 0.f);
            }
        });
        scrollAnimator.start();
    }

    ValueAnimator scrollAnimator;

    /**
     * Cancels a running fling animation, then sleeps 100 ms on the calling thread, which for the
     * tab and pop-up callers is the UI thread.
     */
    protected void stopScrollAnimation() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subscribes both contracts again when the network layer asks for pushes.
     */
    @Override
    public void requestHqPush() {
        subscribeHq();
    }

    /**
     * The trend view asks for index days: sends an older-days request for index - 1 days, unless
     * the server has already said there are none.
     */
    @Override
    public void pinchGestureCallBack(int index, Boolean returndata) {
        PbLog.e("pinchGestureCallBack 调用了!");
        if (noMoreHistory) {
            Toast.makeText(trendLineView.getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
            return;
        }
        requestOlderDaysTrend(index - 1);
    }

    /**
     * Returns 1 and allows drawing when the cache holds at least index days, else -1.
     */
    @Override
    public int hasEnoughData(int index) {
        if (dayTrendCache.size() >= index) {
            daysDataReady = true;
            return 1;
        }
        PbLog.e("warning！还没有days:" + String.valueOf(index) + "日线!");
        return -1;
    }

    /**
     * Copies the first days non-empty lists of dayTrendCache into dayTrendLists and redraws; one
     * day turns setParams' second flag on, more days turn it off. Does nothing while an older-days
     * request is pending or when no list is found.
     */
    @Override
    public void setDrawData(int days) {
        if (daysDataReady) {
            ArrayList<ArrayList<PbTrendRecord>> retArray = getArrayInRange(0, days, dayTrendCache);
            if (retArray == null || retArray.size() <= 0) {
                PbLog.e("error！ arr is null or size is 0!");
                return;
            }
            dayTrendLists.clear();
            dayTrendLists.addAll(retArray);

            if (days != 1) {
                trendLineView.setParams(false, false);
            } else {
                trendLineView.setParams(false, true);
            }

            trendLineView.updateTrendlineView();
        }
    }

    @Override
    public void callbackShowPop(boolean show) {
        updateInfoPanel(show);
    }

    @Override
    public void callbackDoubleClick() {
        goBack();
    }

    /**
     * Fills the header pop-up for the selected trend point or k-line bar when show is true,
     * otherwise restores the summary title. The trend and k-line pop-up layouts are never visible
     * together.
     */
    private void updateInfoPanel(boolean show) {
        if (show) {
            trendKLineTitleLayout.setVisibility(View.GONE);
            if (PbViewTools.isTrendViewType(viewType)) {
                ArrayList<PbTrendRecord> tlist = trendLineView.getCurrentTrendArray();
                if (tlist == null) return;
                int index = trendLineView.getCurrentSelectIndex();
                if (index < 0 || index >= tlist.size()) return;
                PbTrendRecord currentRecord = tlist.get(index);
                ArrayList<PbTrendRecord> warray = trendLineView.getCurrentTrendArray();
                int baseValue = 0;
                // With several days drawn the base price comes from the last point of the array,
                // for one day from the selected point; price, average and change are coloured
                // against it.
                if (trendLineView.bDaysDraw && trendLineView.daysDraw > 1) {
                    baseValue = PbDataTools.getLastBasePriceForTrend(stockRecord, warray.get(warray.size() - 1));
                } else {
                    baseValue = PbDataTools.getLastBasePriceForTrend(stockRecord, currentRecord);
                }
                String str = PbViewTools.getStringByPrice(currentRecord.now, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                bigViewPriceText.setTextColor(PbViewTools.getColor(currentRecord.now, baseValue));
                bigViewPriceText.setText(str);
                if (tlist.get(0).average <= 0 && index == 0) {
                    currentRecord.average = currentRecord.now;
                }
                // A missing average is taken from the nearest earlier point that has one, or set
                // to the price when none has; this writes into the trend record itself.
                if (currentRecord.average <= 0 && index > 0) {
                    for (int j = index - 1; j >= 0; j--) {
                        if (tlist.get(j).average > 0) {
                            currentRecord.average = tlist.get(j).average;
                            break;
                        } else if (j == 0 && tlist.get(0).average <= 0) {
                            currentRecord.average = currentRecord.now;
                        }
                    }
                }
                str = PbViewTools.getStringByPrice(currentRecord.average, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                bigViewAverageText.setTextColor(PbViewTools.getColor(currentRecord.average, baseValue));
                bigViewAverageText.setText(str);
                str = PbViewTools.getZDF(currentRecord.now - baseValue, baseValue, 1, true, true);
                if ((currentRecord.now - baseValue) > 0)
                    str = "+" + str;
                bigViewChangeText.setTextColor(PbViewTools.getColor(currentRecord.now, baseValue));
                bigViewChangeText.setText(str);
                str = PbViewTools.getStringByVolume((long) currentRecord.volume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                bigViewVolumeText.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
                bigViewVolumeText.setText(str);
                // The time label joins the last four characters of the yyyymmdd date string with
                // the hhmm time.
                String dateStr = PbSTD.getDateSringyyyymmdd(currentRecord.date);
                String dateStrLast = "";
                if (dateStr.length() >= 4) {
                    dateStrLast = dateStr.substring(dateStr.length() - 4, dateStr.length());
                } else {
                    dateStrLast = dateStr;
                }
                str = PbSTD.getTimeSringhhmm(currentRecord.time);
                bigViewTimeText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
                bigViewTimeText.setText(dateStrLast + " " + str);
                klineTitlePopLayout.setVisibility(View.GONE);
                trendTitlePopLayout.setVisibility(View.VISIBLE);
            } else {

                ArrayList<PbKLineRecord> klineList = kLineView.getKLineData();
                int index = kLineView.getCurrentSelectIndex();
                if (klineList == null || index < 0 || index >= klineList.size()) return;

                PbKLineRecord kLineRecord = klineList.get(index);
                if (kLineRecord == null) return;
                // Change is measured against the previous bar, or against the bar itself for the
                // first one, through getCustomZDComparePriceForKLine.
                PbKLineRecord kLineRecord2 = klineList.get(index);
                if (index > 0) {
                    kLineRecord2 = klineList.get(index - 1);
                }
                PbStockRecord curStockRecord = stockRecord;
                if (viewType == 14) {
                    curStockRecord = underlyingRecord;
                }
                int closePrice = PbViewTools.getCustomZDComparePriceForKLine(curStockRecord, kLineRecord2, kLineRecord);
                String str = PbViewTools.getStringByPrice(kLineRecord.open, curStockRecord.HQRecord.nLastPrice, curStockRecord.PriceDecimal, curStockRecord.PriceRate);
                klineOpenText.setTextColor(PbViewTools.getColor(kLineRecord.open, closePrice));
                klineOpenText.setText(str);
                str = PbViewTools.getStringByPrice(kLineRecord.high, curStockRecord.HQRecord.nLastPrice, curStockRecord.PriceDecimal, curStockRecord.PriceRate);
                klineHighText.setTextColor(PbViewTools.getColor(kLineRecord.high, closePrice));
                klineHighText.setText(str);
                str = PbViewTools.getStringByVolume(kLineRecord.volume, curStockRecord.MarketID, curStockRecord.VolUnit, 6, false, true);
                klineVolumeText.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
                klineVolumeText.setText(str);
                str = PbViewTools.getStringByPrice(kLineRecord.clearPrice, curStockRecord.HQRecord.nLastPrice, curStockRecord.PriceDecimal, curStockRecord.PriceRate);
                klineClearPriceText.setTextColor(PbViewTools.getColor(kLineRecord.clearPrice, closePrice));
                klineClearPriceText.setText(str);
                str = PbViewTools.getStringByPrice(kLineRecord.low, curStockRecord.HQRecord.nLastPrice, curStockRecord.PriceDecimal, curStockRecord.PriceRate);
                klineLowText.setTextColor(PbViewTools.getColor(kLineRecord.low, closePrice));
                klineLowText.setText(str);
                // viewType 14 shows a turnover value from the bar's volume and the underlying's
                // FlowCapital in the last field; option views show open interest.
                if (viewType == 14) {
                    PbStockBaseInfoRecord stockBaseInfo = new PbStockBaseInfoRecord();
                    PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(stockBaseInfo, curStockRecord.MarketID, curStockRecord.ContractID);
                    str = PbViewTools.getHSL(kLineRecord.volume, stockBaseInfo.FlowCapital, true);
                    klineOpenInterestLabel.setText(getActivity().getResources().getString(R.string.IDS_HuanShouLv) + ":");
                } else {
                    str = PbViewTools.getStringByVolume((long) kLineRecord.ccl, curStockRecord.MarketID, curStockRecord.VolUnit, 6, false, true);
                    klineOpenInterestLabel.setText(getActivity().getResources().getString(R.string.IDS_CCLDian));
                }
                klineOpenInterestText.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
                klineOpenInterestText.setText(str);
                // For the last bar of cycle 1 the change and percent come straight from quote
                // fields 32 and 24, the same fields the header uses; other bars compute them from
                // close and compare price.
                if (kLineView.GetCycle() == 1 && index == klineList.size() - 1) {
                    str = PbViewTools.getStringByFieldID(curStockRecord, 32);
                } else {
                    str = PbViewTools.getStringByPrice(kLineRecord.close - closePrice, curStockRecord.HQRecord.nLastPrice, curStockRecord.PriceDecimal, curStockRecord.PriceRate);
                    if ((kLineRecord.close - closePrice) > 0)
                        str = "+" + str;
                }
                klineChangeText.setTextColor(PbViewTools.getColor(kLineRecord.close, closePrice));
                klineChangeText.setText(str);
                if (kLineView.GetCycle() == 1 && index == klineList.size() - 1) {
                    str = PbViewTools.getStringByFieldID(curStockRecord, 24);
                } else {
                    str = PbViewTools.getZDF(kLineRecord.close - closePrice, closePrice, 1, true, true);
                    if ((kLineRecord.close - closePrice) > 0)
                        str = "+" + str;
                }
                klineChangePctText.setTextColor(PbViewTools.getColor(kLineRecord.close, closePrice));
                klineChangePctText.setText(str);
                str = PbViewTools.getStringByPrice(kLineRecord.close, curStockRecord.HQRecord.nLastPrice, curStockRecord.PriceDecimal, curStockRecord.PriceRate);
                klineCloseText.setTextColor(PbViewTools.getColor(kLineRecord.close, closePrice));
                klineCloseText.setText(str);

                // Cycles 1 to 3 show the date only; others show the last four date characters and
                // hhmm from time / 100, so 93000 becomes 930.
                if (kLineView.GetCycle() == 1 || (kLineView.GetCycle() == 2) || (kLineView.GetCycle() == 3)) {
                    str = PbSTD.getDateSringyyyymmdd(klineList.get(index).date);
                } else {
                    str = PbSTD.getDateSringyyyymmdd(klineList.get(index).date);
                    String dateStrLast = "";
                    if (str.length() >= 4) {
                        dateStrLast = str.substring(str.length() - 4, str.length());
                    } else {
                        dateStrLast = str;
                    }
                    String timeStr = PbSTD.getTimeSringhhmm(klineList.get(index).time / 100);
                    str = dateStrLast + " " + timeStr;
                }
                klineTimeText.setText(str);

                klineTitlePopLayout.setVisibility(View.VISIBLE);
                trendTitlePopLayout.setVisibility(View.GONE);
            }
        } else {
            trendKLineTitleLayout.setVisibility(View.VISIBLE);
            klineTitlePopLayout.setVisibility(View.GONE);
            trendTitlePopLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Adds one day's list to the cache: an empty list is refused, the first list is added as is,
     * and later ones need a non-zero newDays. The cache is then sorted so the list whose first
     * point has the larger time field comes first; empty lists compare as equal.
     */
    public void addTrendDaysDataToCache(ArrayList<ArrayList<PbTrendRecord>> daysTrendCache, ArrayList<PbTrendRecord> array, int newDays) {
        if (array.size() == 0) {
            PbLog.e("error! array.size() is 0!");
            return;
        }
        if (daysTrendCache.size() == 0) {
            daysTrendCache.add(array);
        } else {
            if (newDays == 0) {
                PbLog.e("error! newDate is not right!");
                return;
            }
            daysTrendCache.add(array);
            Collections.sort(daysTrendCache, new Comparator<ArrayList<PbTrendRecord>>() {
                @Override
                public int compare(ArrayList<PbTrendRecord> list1, ArrayList<PbTrendRecord> list2) {
                    if (list1.size() <= 0 || list2.size() <= 0) {
                        return 0;
                    }
                    PbTrendRecord recordInList1 = list1.get(0);
                    PbTrendRecord recordInList2 = list2.get(0);
                    return recordInList2.time - recordInList1.time;
                }
            });
        }
    }

    /**
     * Requests older days for the multi-day view, keyed on the date of the first point of
     * dayTrendLists[0] with the day count in key "8"; the reply lands in the mRequestCode[5]
     * branch. A positive request number blocks drawing until that reply.
     */
    private void requestOlderDaysTrend(int days) {
        PbJSONObject j = new PbJSONObject();
        boolean canRequest = false;
        if (dayTrendLists.size() > 0) {
            ArrayList<PbTrendRecord> curTrendArray = dayTrendLists.get(0);
            if (curTrendArray != null && curTrendArray.size() > 0) {
                j.put("4", PbSTD.IntToString(curTrendArray.get(0).date), false);
                j.put("5", "1", false);
                j.put("8", PbSTD.IntToString(days), false);
                PbLog.d("==>request option trend :" + curTrendArray.get(0).date);
                canRequest = true;
            }
        }

        if (canRequest) {
            final String jsonString = j.toJSONString();
            if (moduleObject.mModuleObj != null) {
                mRequestCode[5] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(mOwner, mReceiver, stockRecord.MarketID,
                        stockRecord.ContractID, jsonString);
                if (mRequestCode[5] > 0)
                    daysDataReady = false;
            }
        }
    }

    /**
     * Returns up to days lists from start, skipping null or empty ones and stopping at the end of
     * the array. Example: start 0, days 3 and a two-list cache give two lists.
     */
    public ArrayList<ArrayList<PbTrendRecord>> getArrayInRange(int start, int days, ArrayList<ArrayList<PbTrendRecord>> array) {
        ArrayList<ArrayList<PbTrendRecord>> retArray = new ArrayList<>(5);
        int nSize = array.size();

        for (int i = start; i < start + days && i < nSize; ++i) {
            ArrayList<PbTrendRecord> trendRecordArray = array.get(i);
            if (trendRecordArray == null || trendRecordArray.size() <= 0)
                continue;
            retArray.add(trendRecordArray);
        }

        PbLog.e("error! getArraynInRange failed! begin:" + String.valueOf(start) + " count:" + String.valueOf(days));

        return retArray;
    }
}
