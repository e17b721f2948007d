/*
 * Drives an option contract's detail page: quote replies arrive in onDataAllReturn and are routed
 * by request-code slot and data type into lists obtained from PbGlobalData, then the trend-line or
 * K-line frame chosen by viewType is redrawn. For minute-period charts, history K lines (slot 2)
 * arrive first and set bit 1 of loadFlags; only then is today's trend requested (slot 0). Today's
 * per-minute trend records are then folded into bars appended after that history, and bit 16 is
 * set. The five-day view chains one history-trend request per reply through slot 5, and slot 4
 * carries either the underlying's trend or an older K-line page that is prepended. Quick-trade
 * order replies are answered with a dialog or toast, and each successful entrust number is handed
 * to the auto-cancel manager.
 */
package com.galrero.pbmobile.stockdetail.option;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbOptionBaseDataCheck;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbGainLossView;
import com.galrero.pbmobile.customui.hqmenu.PbBaseMenuViewHolder;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.stockdetail.common.PbHqDetailBaseFragment;
import com.galrero.pbmobile.stockdetail.common.kline.PbKLineFrame;
import com.galrero.pbmobile.stockdetail.common.trendline.PbTrendLineFrame;
import com.galrero.pbmobile.stockdetail.common.views.PbBaseTitle;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbKDateTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权详情页面
 * viewType: 1--盈亏分析, 2--分时, 3--日线, 4--周线, 5--月线, 14--标的K线, 20--五日分时,
 * 6/8/11--1/5/60分钟, 7/15/9/10/12/13--3/10/15/30/120/240分钟
 */

public class PbNewQiQuanDetailFragment extends PbHqDetailBaseFragment {


	private static final String LOG_TAG = "PbQiQuanDetailFragment";

	/**
	 * Bit set in loadFlags once today's trend has been turned into bars for a minute-period view.
	 */
	private static final int FLAG_AGGREGATED = 16;
	/**
	 * Value 17: bit 1 (history K lines parsed, set in the slot-2 branch) plus FLAG_AGGREGATED; the
	 * slot-2 branch redraws a minute view only when both bits are present.
	 */
	private static final int FLAG_KLINE_READY = 16| 1;

	/**
	 * Its callback re-reads both quote records, clears the K-line data and redraws; onResume
	 * starts the check once.
	 */
	private PbOptionBaseDataCheck optionDataCheck;

	/**
	 * Starts at 1, but initFlipperView sets it to 2 before the first view is built; every reply
	 * branch in onDataAllReturn tests it to decide what to parse and redraw.
	 */
	private int viewType = 1;
	private PbTrendLineFrame trendLineFrame;
	private PbKLineFrame kLineFrame;
	/**
	 * Matches viewType 1, the gain/loss view built by createCurrentView.
	 */
	private static final int TYPE_GAIN_LOSS = 1;
	private RadioButton biaoDiRadio;

	private GestureDetector gestureDetector;
	private PbBaseMenuViewHolder menuViewHolder;

	/**
	 * The option's own quote record; every request here uses its MarketID and ContractID, and
	 * trend parsing for slots 0 and 5 is done against it.
	 */
	private PbStockRecord stockRecord;
	/**
	 * The underlying's quote record, used for slot-4 trend parsing and for the underlying daily
	 * view (14).
	 */
	private PbStockRecord underlyingRecord;
	private PbGainLossView gainLossView;

	private PbGlobalData globalData;
	// HQ
	private ArrayList<PbTrendRecord> trendStockList;
	/**
	 * Today's raw trend for the option, filled by the slot-0 reply and copied as day 0 of the
	 * five-day list.
	 */
	private ArrayList<PbTrendRecord> trendList;
	/**
	 * Page-local copy of today's trend in which index 1 is replaced by a merge with index 0; all
	 * minute-bar aggregation reads from this list.
	 */
	private ArrayList<PbTrendRecord> minuteTrendList;
	/**
	 * Element 0 is today's trend, and each later element is one older day appended by the slot-5
	 * chain.
	 */
	private ArrayList<ArrayList<PbTrendRecord>> trendListsFiveDay;
	/**
	 * Filtered deal list rebuilt from dealRecords on each detail reply.
	 */
	private ArrayList<PbCJListData> cjDataList;
	private ArrayList<PbDealRecord> dealRecords;
	/**
	 * Holds history daily bars, but for views 6, 8 and 11 it also receives history minute bars
	 * plus today's appended bars.
	 */
	private ArrayList<PbKLineRecord> dayKLines;
	private ArrayList<PbKLineRecord> weekKLines;
	private ArrayList<PbKLineRecord> monthKLines;
	/**
	 * Output list for the 3/10/15/30/120/240-minute views, rebuilt by mergeKLinesByTradeDay.
	 */
	private ArrayList<PbKLineRecord> minKLines;
	/**
	 * Today's bars at the chosen minute period, built by aggregateTrendIntoMinKLines and then
	 * appended to minKLines.
	 */
	private ArrayList<PbKLineRecord> minuteKLines;

	/**
	 * Reset to 0 and incremented by each aggregation method for every bar it adds.
	 */
	private int addedKLineCount = 0;
	/**
	 * Bit set holding FLAG_AGGREGATED and bit 1; combined with OR and tested against
	 * FLAG_KLINE_READY.
	 */
	private int loadFlags = 0;
	/**
	 * Size argument passed to getFilterDealList when rebuilding cjDataList.
	 */
	private int dealFilterSize = 20;
	private boolean canRequestMoreKLine = true;
	/**
	 * Set once a deal-detail reply has been parsed.
	 */
	private boolean detailDataReady;
	/**
	 * Set on the first visible onResume, so the option data check runs at most once.
	 */
	boolean optionCheckDone = false;


	/**
	 * Order matters: the lists must be bound before initContent builds frames, and the data check
	 * is created last because its callback redraws through those frames.
	 */
	@Override
	protected void initViewsOnViewCreated() {
		initDataLists();
		initContent();
		refreshTitle();

		// Runs when option base data has returned: fresh records first, then the K-line data is
		// cleared, then the view is redrawn with the new values.
		optionDataCheck = new PbOptionBaseDataCheck(()->{
			refreshStockRecords();
			clearDetailScreen(false);
			updateView();
		});
	}

	@Override
	protected RadioGroup getRadioGroup() {
		return (RadioGroup) getInflatedView(getContext(), R.layout.pb_hq_detail_rg_ykfx_trend_kline);
	}

	@Override
	protected PbBaseTitle getTitleContentView() {
		return new PbQQTitleView(getContext());
	}

	@Override
	protected int getPageId() {
		// Same value that initDataLists assigns to mOwner and mReceiver.
		return 801203;
	}

	@Override
	public void onDataCurStatus(int pageid, int requestCode, int dataType, long errorNo, int updateNo, JSONObject node) {

	}

	@Override
	public void onDataPush(int pageid, int requestCode, int dataType, long errorNo, int updateNo, JSONObject node) {

	}

	@Override
	public void onOtherMessage(int pageid, Bundle msgBundle) {
	}

	/**
	 * Routes each reply by data type and by which mRequestCode slot issued it: 6021 quick trade,
	 * slot 0 today's trend, slot 5 one history day, slot 2 history K lines, slot 3 deal detail,
	 * and slot 4 underlying trend or an older K-line page.
	 */
	@Override
	public void onDataAllReturn(int pageid, int requestCode, int dataType, long errorNo, int request_type, JSONObject node) {
		// The node check only guards the quick-trade branch; a non-empty 6021 reply always returns
		// inside it and never reaches the quote routing below.
		if (node != null && !node.isEmpty()) {
			// 快捷交易委托回报
			if (dataType == 6021) {
				// Only requests registered with PbQuickTradeManager are handled; removeReq
				// consumes the registration, so a repeated reply with the same code fails
				// containsReq and just returns.
				if (PbQuickTradeManager.getInstance().containsReq(requestCode)) {
					PbRequestItem requestItem = PbQuickTradeManager.getInstance().removeReq(requestCode);
					if(null == requestItem){
						return;
					}
					String loginType  = requestItem.mLoginType;
					// A negative errorNo is a rejection, and the message under key "2" is shown in
					// a non-cancelable dialog whose button handler is empty.
					if(errorNo < 0){
						String errMsg = node.getAsString("2");
						new PbAlertDialog(mActivity).builder().setTitle("委托").setMsg(errMsg)
								.setCancelable(false).setCanceledOnTouchOutside(false)
								.setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
					}else{
						JSONArray a1 = (JSONArray) node.get("data");
						// Stays empty when "data" is missing or empty, and the empty number is
						// still queued below.
						String wtbh = "";
						if (a1 != null && a1.size() > 0) {
							JSONObject o1 = (JSONObject) a1.get(0);
							if (o1 != null) {
								wtbh = o1.getAsString("65");// 委托编号
							}
						}
						Toast toast = Toast.makeText(mActivity, "委托已发送", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						//检测到委托成功后监听此条委托
						PbEntrustNum entrustNum = new PbEntrustNum();
						entrustNum.wtbh = wtbh;
						entrustNum.time = 0;
						entrustNum.loginType = loginType;
						// The entrust number, a time of 0 and the original login type go to the
						// auto-cancel manager, with this page as both owner and receiver.
						PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId,mPagerId).emmitToCancelQueue(entrustNum);
						return;
					}
					return;
				}
				return;
			}
		}

		// 11--分时数据, 12--明细数据, 13--K线数据
		if (mRequestCode[0] == requestCode && dataType == 11){
			// Slot-0 reply: today's trend for the option, parsed against stockRecord.
			ArrayList<PbTrendRecord> trendRecords = PbHQDataManager.getInstance()
					.parseHQTrendData(node, stockRecord);
			if (trendRecords != null){
				// Both lists receive the same record objects; only minuteTrendList is changed by
				// the merge below.
				this.trendList.clear();
				this.trendList.addAll(trendRecords);
				this.minuteTrendList.clear();
				this.minuteTrendList.addAll(trendRecords);

				// Index 0 is treated as the record before the first minute, and aggregation starts
				// at index 1, so index 0 is folded into index 1 here. For example, volumes 30 and
				// 50 give 80. If the original first trend has high 12.5 and index 1 has 12.3, the
				// merged high is 12.5.
				if (minuteTrendList.size() > 1){
					PbTrendRecord firstTrend = minuteTrendList.get(0);
					PbTrendRecord trendInFirkMin = minuteTrendList.get(1);
					// A new record is needed because trendList holds the same object as index 1;
					// writing into trendInFirkMin would change trendList as well.
					PbTrendRecord mergedFirstMinuteTrend = new PbTrendRecord();
					mergedFirstMinuteTrend.Copy(trendInFirkMin);

					// Open, high and low from this record are used only when positive, so a
					// missing value keeps index 1's own figure.
					PbTrendRecord originalFirstTrend = PbHQDataManager.getInstance().getOriginalFirstTrend();
					if (originalFirstTrend != null){
						if (originalFirstTrend.open > 0){
							mergedFirstMinuteTrend.open = originalFirstTrend.open;
						}
						if (originalFirstTrend.high > 0){
							mergedFirstMinuteTrend.high = Math.max(originalFirstTrend.high,
									trendInFirkMin.high);
						}
						if (originalFirstTrend.low > 0){
							mergedFirstMinuteTrend.low = Math.min(originalFirstTrend.low,
									trendInFirkMin.low);
						}
					}

					mergedFirstMinuteTrend.volume = (long) (firstTrend.volume + mergedFirstMinuteTrend.volume);
					mergedFirstMinuteTrend.amount = (long) (firstTrend.amount + mergedFirstMinuteTrend.amount);

					minuteTrendList.set(1, mergedFirstMinuteTrend);
				}
			}

			// Intraday view: no bars are built, and the frame is given both records and redrawn.
			if (viewType == 2){
				trendLineFrame.updateData(stockRecord,underlyingRecord);
				trendLineFrame.updateAllView();
			}else if (viewType == 20){
				// Today becomes element 0 as a separate list because trendList is cleared on the
				// next slot-0 reply. requestHistoryTrend then starts the chain of older days.
				trendListsFiveDay.clear();
				ArrayList<PbTrendRecord> trendForHistoryDay = new ArrayList<PbTrendRecord>(trendList.size());
				trendForHistoryDay.addAll(trendList);
				trendListsFiveDay.add(trendForHistoryDay);
				requestHistoryTrend();
				trendLineFrame.updateData(stockRecord,underlyingRecord);
				trendLineFrame.updateAllView();

			}else{
				// Minute views: 6 appends one bar per minute, 8 five-minute bars and 11
				// sixty-minute bars into dayKLines. The other six build bars at their period and
				// then rebuild minKLines from history; the number passed to mergeKLinesByTradeDay
				// selects a group size there and is not itself a minute count.
				if (viewType == 6){
					appendTrendAsKLine();
					this.loadFlags |= FLAG_AGGREGATED;
				}else if (viewType == 8){
					appendFiveMinKLines();
					this.loadFlags |= FLAG_AGGREGATED;
				}else if (viewType == 11){
					appendHourKLines();
					this.loadFlags |= FLAG_AGGREGATED;
				}else if ((viewType == 7)){
					aggregateTrendIntoMinKLines(3);
					mergeKLinesByTradeDay(8);
					this.loadFlags |= FLAG_AGGREGATED;
				}else if ((viewType == 15)){
					aggregateTrendIntoMinKLines(10);
					mergeKLinesByTradeDay(12);
					this.loadFlags |= FLAG_AGGREGATED;
				}else if ((viewType == 9)){
					aggregateTrendIntoMinKLines(15);
					mergeKLinesByTradeDay(6);
					this.loadFlags |= FLAG_AGGREGATED;
				}else if ((viewType == 10)){
					aggregateTrendIntoMinKLines(30);
					mergeKLinesByTradeDay(9);
					this.loadFlags |= FLAG_AGGREGATED;
				}else if ((viewType == 12)){
					aggregateTrendIntoMinKLines(120);
					mergeKLinesByTradeDay(11);
					this.loadFlags |= FLAG_AGGREGATED;
				}else if ((viewType == 13)){
					aggregateTrendIntoMinKLines(240);
					mergeKLinesByTradeDay(10);
					this.loadFlags |= FLAG_AGGREGATED;
				}

				// Redraws whatever the current K-line view holds; this is the first full draw for
				// a minute view whose history arrived before this trend.
				if (kLineFrame != null) {
					kLineFrame.resetKLineParam(false);
					kLineFrame.updateData(stockRecord);
					kLineFrame.updateAllData();
				}
			}
		}else if (mRequestCode[5] == requestCode && dataType == 11){
			// Slot-5 reply: one older day for the five-day view, ignored in any other view.
			if (viewType == 20) {
				ArrayList<PbTrendRecord> trendRecords = PbHQDataManager.getInstance()
						.parseHQTrendData(node, stockRecord);
				if (trendRecords == null) {
					// A failed parse still adds an empty day, so the count moves on;
					// requestHistoryTrend then finds no date and the chain stops.
					trendRecords = new ArrayList<>();
				}
				trendListsFiveDay.add(trendRecords);

				// Each reply asks for the next older day until five lists are held, for example
				// today plus four history days.
				if (trendListsFiveDay.size() < 5) {
					requestHistoryTrend();
				}
				trendLineFrame.updateData(stockRecord,underlyingRecord);
				trendLineFrame.updateAllView();
			}
		}else if (mRequestCode[2] == requestCode && dataType == 13){
			// History K lines are not used by the gain/loss, intraday or five-day views.
			if ((viewType == 2) || (viewType == 1) || viewType == 20){
				return;
			}
			PbLog.e(LOG_TAG ,"mViewType" + viewType);
			ArrayList<PbKLineRecord>  dayKLineRecords = PbHQDataManager.getInstance()
					.parseHQKLineData(node);
			// Parsed records always replace dayKLines, even for week and month views, which also
			// copy them into their own lists below.
			if (dayKLineRecords != null){
				this.dayKLines.clear();
				this.dayKLines.addAll(dayKLineRecords);
			}

			// Bit 1: history bars are in place.
			this.loadFlags |= 1;

			// Minute views request today's trend only now, so the slot-0 reply can compare against
			// and append to this history. Requesting it earlier could let today's bars be added
			// before history replaced dayKLines.
			if (viewType == 6){
				requestTrendData();
			}else if (viewType == 8){
				requestTrendData();
			}else if (viewType == 11){
				requestTrendData();
			} else if (viewType == 14){
				// The underlying view patches its last daily bar from underlyingRecord's live
				// quote; view 3 uses the option's quote.
				setOptionDataForKLine(underlyingRecord, true, dayKLines);
			}else if (viewType == 3){
				setOptionDataForKLine(stockRecord, true, dayKLines);
			}else if (viewType == 4){
				if (dayKLineRecords != null){
					this.weekKLines.clear();
					this.weekKLines.addAll(dayKLineRecords);
				}
				setOptionDataForWeekKLine(stockRecord, true, weekKLines);
			}else if (viewType == 5){
				if (dayKLineRecords != null){
					this.monthKLines.clear();
					this.monthKLines.addAll(dayKLineRecords);
				}
				setOptionDataForMonthKLine(stockRecord, true, monthKLines);
			}else if ((viewType == 7) ||
					(viewType == 15) ||
					(viewType == 9) ||
					(viewType == 10) ||
					(viewType == 12) ||
					(viewType == 13)){

				requestTrendData();
			}

			// Day, week, month and underlying views redraw at once. A minute view redraws here
			// only when its aggregation bit is already set; otherwise the slot-0 branch draws it.
			if (((this.loadFlags & FLAG_KLINE_READY) == FLAG_KLINE_READY) ||
					(viewType == 3) ||
					(viewType == 4) ||
					(viewType == 5) ||
					(viewType == 14)
					){
				if (kLineFrame != null) {
					if (viewType == 14){
						kLineFrame.resetKLineParam(false);
						kLineFrame.updateData(underlyingRecord);
						kLineFrame.updateAllData();
					}else{
						kLineFrame.resetKLineParam(false);
						kLineFrame.updateData(stockRecord);
						kLineFrame.updateAllData();
					}
				}
			}
		}else if (mRequestCode[3] == requestCode && dataType == 12){
			// Slot-3 reply: deal detail. It is parsed into dealRecords, filtered into cjDataList,
			// and redrawn only in the intraday view.
			detailDataReady = true;
			ArrayList<PbDealRecord> dealData = PbHQDataManager.getInstance().parseHQDetailData(node);

			dealRecords.clear();
			dealRecords.addAll(dealData);

			ArrayList<PbCJListData> cjListDatas = PbHQDataManager.getInstance().getFilterDealList(
					stockRecord, this.dealRecords, dealFilterSize);
			if (cjListDatas != null) {
				cjDataList.clear();
				cjDataList.addAll(cjListDatas);
			}

			if (viewType == 2){
				trendLineFrame.updateAllView();
			}
		}else if (mRequestCode[4] == requestCode && dataType == 11){
			// Slot-4 trend reply: the underlying's trend, parsed against underlyingRecord into its
			// own list.
			ArrayList<PbTrendRecord> trendRecords = PbHQDataManager.getInstance()
					.parseHQTrendData(node, underlyingRecord);
			if (trendRecords != null){
				this.trendStockList.clear();
				this.trendStockList.addAll(trendRecords);
			}

			if (viewType == 2){
				trendLineFrame.updateAllView();
			}
		}else if (mRequestCode[4] == requestCode && dataType == 13){
			if (viewType == 2){
				return;
			}
			// Slot-4 K-line reply: an older page of bars, prepended to the list that matches the
			// current view.
			ArrayList<PbKLineRecord>  dayKLineRecords = PbHQDataManager.getInstance()
					.parseHQKLineData(node);
			applyKLineData(dayKLineRecords);
			if (kLineFrame != null){
				kLineFrame.updateAllData();
				kLineFrame.setCanRequestMoreKLineData(false);
				canRequestMoreKLine = true;
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Only a visible page refreshes, reads its launch flags and runs the one-time option
		// check.
		if (!isHidden()) {
			updateView();
			// 获取页面传过来的intent
			if (mActivity != null) {
				String landscape = mActivity.getIntent().getStringExtra("langflag");
				String hideTradeBar = mActivity.getIntent().getStringExtra("hideflag");

				// Launch extra "langflag" equal to "1" turns off the landscape switch on whichever
				// frames exist.
				if ("1".equals(landscape)) {
					if (kLineFrame != null){
						kLineFrame.disableLandascapeSwitch();
					}
					if (trendLineFrame != null){
						trendLineFrame.disableLandscapeSwitch();
					}
				}
				// Launch extra "hideflag" equal to "1" hides the bottom trade bar; any other
				// value, or none, shows it.
				if ("1".equals(hideTradeBar)) {
					mView_bottomTrade.setVisibility(View.GONE);
				} else {
					mView_bottomTrade.setVisibility(View.VISIBLE);
				}
			}
			if (menuViewHolder != null){
				menuViewHolder.updateMenuData();
			}

			// The flag is set before checking, so later resumes skip the check whatever it
			// returned.
			if (!optionCheckDone){
				optionCheckDone = true;

				//需要检测期权数据是否加载完成，完成会重新刷新一次页面
				if (optionDataCheck.checkOptionDataReturn()){
					return;
				}
			}
		}
	}

	/**
	 * Binds the quote lists from PbGlobalData and empties them so the page starts with no data.
	 * The two minute working lists are created fresh for this page.
	 */
	private void initDataLists(){
		// Used as owner and receiver on every quote request this page sends.
		mOwner = 801203;
		mReceiver = 801203;

		globalData = PbGlobalData.getInstance();
		trendStockList = globalData.getTrendStockDataArray();
		trendListsFiveDay = globalData.getTrendDataArrayFive();
		trendList = globalData.getTrendDataArray();
		dayKLines = globalData.getKLineDataArray();
		weekKLines = globalData.getKLineWeekArray();
		monthKLines = globalData.getKLineMonthArray();
		minKLines = globalData.getKLineMinArray();
		dealRecords = globalData.getDealDataArray();
		minuteKLines = new ArrayList<PbKLineRecord>();
		minuteTrendList = new ArrayList<>();

		trendStockList.clear();
		trendListsFiveDay.clear();
		dealRecords.clear();
		trendList.clear();
		dayKLines.clear();
		weekKLines.clear();
		monthKLines.clear();
		minKLines.clear();

		// The field itself is taken, so clearing it empties the list held by PbGlobalData.
		cjDataList = PbGlobalData.getInstance().mCJDataArray;
		cjDataList.clear();
	}


	/**
	 * After 100 ms a radio is checked: daily when the arguments carry goToKLine set to true,
	 * intraday when there are no arguments at all, and none when arguments exist without the flag.
	 */
	private void initContent() {
		initFlipperView();

		initTradeButtons();
		initEvents();

		// 获取页面传过来的intent
		Bundle bundle = getArguments();
		if (bundle != null){
			boolean needJumpToKLine = bundle.getBoolean("goToKLine", false);
			if (needJumpToKLine){
				mBaseHandler.postDelayed(()-> checkRadioForType(3),100L);
			}
		}else{
			mBaseHandler.postDelayed(()-> checkRadioForType(2),100L);
		}
	}

	/**
	 * viewType is forced to 2 here, so the first page built is always the trend frame.
	 */
	private void initFlipperView() {
		viewType = 2;

		biaoDiRadio = (RadioButton) mRadioGroup.findViewById(R.id.rb_qq_biaodi);
		biaoDiRadio.setOnClickListener(this);

		mViewFlipper.addView(createCurrentView());
	}

	/**
	 * Builds the page for viewType 1, 2 or 3 only; any other type returns null.
	 */
	private View createCurrentView() {
		FrameLayout layout = null;
		if (viewType == TYPE_GAIN_LOSS) {
			gainLossView = new PbGainLossView(mActivity, stockRecord, underlyingRecord);
			layout = gainLossView;
		} else if(viewType == 2){
			// The trend frame is created once and reused, with fresh data and settings applied on
			// each call.
			if (trendLineFrame == null) {
				trendLineFrame = new PbTrendLineFrame(mActivity, true,true,false,true);
			}
			trendLineFrame.updateData(stockRecord,underlyingRecord);
			trendLineFrame.setParams(false, true);
			trendLineFrame.setViewType(2);
			layout = trendLineFrame;
		}else if(viewType == 3){
			if (kLineFrame == null) {
				createKLineFrame(true);
			}
			kLineFrame.updateData(stockRecord);
			kLineFrame.SetCycle(1);
			layout = kLineFrame;
		}

		return layout;
	}

	/**
	 * 创建KLineFrame
	 */
	private void createKLineFrame(boolean isInCombineMode) {

		// The frame's screen-switch button, when present, reports clicks to this fragment.
		kLineFrame = new PbKLineFrame(mActivity, true, isInCombineMode, true);
		if (kLineFrame.mIb_screenSwitch != null) {
			kLineFrame.mIb_screenSwitch.setOnClickListener(this);
		}

	}

	private void initTradeButtons() {
		mTradeBtn.setBackgroundResource(PbContractDetailUtil.getTradeBtnResId());
		mFastBuy.setVisibility(View.VISIBLE);
		mFastSell.setVisibility(View.VISIBLE);
		mTradeBtn.setVisibility(View.VISIBLE);

		mFastBuy.setOnClickListener(this);
		mFastSell.setOnClickListener(this);
		mTradeBtn.setOnClickListener(this);
	}

	/**
	 * Types without their own radio fall back to the intraday radio.
	 */
	private void checkRadioForType(int mViewType) {
		switch (mViewType) {
			case 2:
				((RadioButton) (mRadioGroup.findViewById(R.id.rb_qq_fenshi))).setChecked(true);
				break;
			case 3:
				((RadioButton) (mRadioGroup.findViewById(R.id.rb_qq_rixian))).setChecked(true);
				break;
			case 14:
				((RadioButton) (mRadioGroup.findViewById(R.id.rb_qq_biaodi))).setChecked(true);
				break;
			default:
				((RadioButton) (mRadioGroup.findViewById(R.id.rb_qq_fenshi))).setChecked(true);
				break;

		}
	}

	private void refreshTitle() {
		// Does nothing until a record exists and the fragment is attached.
		if (stockRecord == null || getActivity() == null) {
			return;
		}

		setTitleData();
	}

	private void setTitleData(){
		mTitleContentView.setViewWithData(stockRecord, underlyingRecord);
	}

	/**
	 * Reads fresh quotes into temporary records and copies each into the existing object only when
	 * the lookup succeeds, so a failed lookup keeps the old values.
	 */
	private void refreshStockRecords(){
		PbStockRecord newRecord = new PbStockRecord();
		boolean updateSucceed = PbHQDataManager.getInstance().getHQData_QQ().getData(newRecord, stockRecord.MarketID, stockRecord.ContractID, false);
		if (updateSucceed){
			stockRecord.copyData(newRecord);
		}

		newRecord = new PbStockRecord();
		// The underlying is looked up by the option's underlying market and code, and only when
		// OptionRecord is present.
		if (stockRecord.OptionRecord != null){
			updateSucceed = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(newRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode, false);
			if (updateSucceed){
				underlyingRecord.copyData(newRecord);
			}
		}
	}

	/**
	 * No-op in the intraday view. Otherwise the four global K-line lists and the frame's
	 * parameters are reset and the frame redrawn; clearIndexView is passed through to the frame.
	 */
	public void clearDetailScreen(boolean clearIndexView){
		if (viewType != 2) {
			globalData.resetKLineDataArray();
			globalData.resetKLineMinArray();
			globalData.resetKLineMonthArray();
			globalData.resetKLineWeekArray();

			resetKLineParam(clearIndexView);

			if (kLineFrame != null) {
				kLineFrame.updateAllData();
			}
		}
	}

	public void resetKLineParam(boolean clearIndexView){
		if (kLineFrame != null) {
			kLineFrame.resetKLineParam(clearIndexView);
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onCheckedChanged(RadioGroup buttonView, int isChecked) {

	}

	private void initEvents() {

	}


	/**
	 * One bar per trend minute for view 6, appended to dayKLines. Trend time is multiplied by 100
	 * to compare with K-line time, so trend 931 becomes 93100.
	 */
	private void appendTrendAsKLine(){
		int trendSize = minuteTrendList.size();
		if (trendSize > 0){
			int klineSize = dayKLines.size();
			if (klineSize > 0){
				PbTrendRecord trend = minuteTrendList.get(0);
				PbKLineRecord kLine = dayKLines.get(klineSize - 1);
				// If the last history bar is at or after today's first trend record, today is
				// treated as already included and nothing is appended.
				if ((kLine.date > trend.date) || ((kLine.date == trend.date) && (kLine.time >= (trend.time*100)))){
					return;
				}
			}
			addedKLineCount = 0;
			// Starts at 1 because index 0 was merged into index 1.
			for (int i=1;i<trendSize;i++){
				PbTrendRecord trend = minuteTrendList.get(i);

				PbKLineRecord kLine = new PbKLineRecord();
				kLine.open = trend.open;
				kLine.date = trend.date;
				kLine.time = trend.time*100;

				kLine.high = trend.high;
				kLine.low = trend.low;
				kLine.close = trend.now;
				kLine.ccl = trend.ccl;
				kLine.volume = (long)trend.volume;
				kLine.amount = (long)trend.amount;

				// Minutes whose low is zero are dropped. The list is capped at 1200 by removing
				// the oldest bar before each add.
				if (kLine.low > 0){
					if (dayKLines.size() >= 1200) {
						dayKLines.remove(0);
					}
					dayKLines.add(kLine);

					addedKLineCount++;
				}
			}
		}
	}

	/**
	 * Five-minute bars for view 8, appended to dayKLines after the same overlap guard as
	 * appendTrendAsKLine.
	 */
	private void appendFiveMinKLines(){
		int trendSize = minuteTrendList.size();
		if (trendSize > 0){
			int klineSize = dayKLines.size();
			if (klineSize > 0){
				PbTrendRecord trend = minuteTrendList.get(0);
				PbKLineRecord kLine = dayKLines.get(klineSize - 1);
				if ((kLine.date > trend.date) || ((kLine.date == trend.date) && (kLine.time >= (trend.time*100)))){
					return;
				}
			}
			addedKLineCount = 0;
			// Example: 13 trend records leave 12 minutes (indices 1–12), giving two full bars (1–5
			// and 6–10) and a 2-minute partial bar (11–12).
			int validTrendSize = trendSize - 1;
			int klineCount = validTrendSize / 5;
			int leftCount = validTrendSize % 5;
			for (int i=0;i<klineCount;i++){
				PbKLineRecord kLine = new PbKLineRecord();
				// A full bar takes open from its first minute and date/time from its fifth. Close
				// and ccl come from the last positive value, volume and amount are summed, high is
				// the maximum, and low is the minimum of positive lows.
				kLine.open = minuteTrendList.get(i * 5 + 1).open;
				kLine.date = minuteTrendList.get((i + 1) * 5).date;
				kLine.time = minuteTrendList.get((i + 1) * 5).time *100;
				kLine.high = minuteTrendList.get(i * 5 + 1).high;
				kLine.close = minuteTrendList.get(i * 5 + 1).now;
				kLine.ccl = minuteTrendList.get(i * 5 + 1).ccl;
				kLine.volume = (long)minuteTrendList.get(i * 5 + 1).volume;
				kLine.amount = (long)minuteTrendList.get(i * 5 + 1).amount;
				kLine.low = minuteTrendList.get(i * 5 + 1).low;

				for (int j=1;j<5;j++){
					if (minuteTrendList.get( i * 5 + 1 + j).now > 0){
						kLine.close = minuteTrendList.get( i * 5 + 1 + j).now;
					}
					if (minuteTrendList.get( i * 5 + 1 + j).ccl > 0){
						kLine.ccl = minuteTrendList.get( i * 5 + 1 + j).ccl;
					}
					kLine.volume += (long)minuteTrendList.get( i * 5 + 1 + j).volume;
					kLine.amount += (long)minuteTrendList.get( i * 5 + 1 + j).amount;

					kLine.high = Math.max(kLine.high, minuteTrendList.get(i * 5 + 1 + j).high);
					if (minuteTrendList.get(i * 5 + 1 + j).low > 0){
						if (kLine.low == 0){
							kLine.low = minuteTrendList.get(i * 5 + 1 + j).low;
						}else{
							kLine.low = Math.min(kLine.low, minuteTrendList.get(i * 5 + 1 + j).low);
						}
					}
				}

				if (kLine.low > 0){
					if (dayKLines.size() >= 1200) {
						dayKLines.remove(0);
					}
					dayKLines.add(kLine);

					addedKLineCount++;
				}
			}

			// The partial bar is dated by the last trend record but stamped with the end time of
			// the slot it will fill: point (klineCount+1)*5, or 15 in the example. When
			// stockRecord is null, it uses the last record's time instead.
			if (leftCount > 0) {
				PbKLineRecord kLine = new PbKLineRecord();
				kLine.open = minuteTrendList.get(klineCount * 5 + 1).open;
				kLine.date = minuteTrendList.get(validTrendSize).date;
				if (stockRecord != null){
					kLine.time = PbKDateTools.PointToTime((klineCount + 1) * 5, stockRecord) * 100;
				}else{
					kLine.time = minuteTrendList.get(validTrendSize).time * 100;
				}
				kLine.close = minuteTrendList.get(klineCount * 5 + 1).now;
				kLine.ccl = minuteTrendList.get(klineCount * 5 + 1).ccl;
				kLine.high = minuteTrendList.get(klineCount * 5 + 1).high;
				if (minuteTrendList.get(klineCount * 5 + 1).low > 0){
					kLine.low = minuteTrendList.get(klineCount * 5 + 1).low;
				}
				kLine.volume = (long)minuteTrendList.get(klineCount * 5 + 1).volume;
				kLine.amount = (long)minuteTrendList.get(klineCount * 5 + 1).amount;

				for (int j=1;j<leftCount;j++){
					if (minuteTrendList.get( klineCount * 5 + 1 + j).now > 0){
						kLine.close = minuteTrendList.get( klineCount * 5 + 1 + j).now;
					}
					if (minuteTrendList.get( klineCount * 5 + 1 + j).ccl > 0){
						kLine.ccl = minuteTrendList.get( klineCount * 5 + 1 + j).ccl;
					}
					kLine.high = Math.max(kLine.high, minuteTrendList.get(klineCount * 5 + 1 + j).high);
					if (kLine.low == 0){
						kLine.low = minuteTrendList.get(klineCount * 5 + 1 + j).low;
					}else if (minuteTrendList.get(klineCount * 5 + 1 + j).low > 0){
						kLine.low = Math.min(kLine.low, minuteTrendList.get(klineCount * 5 + 1 + j).low);
					}
					kLine.volume += minuteTrendList.get( klineCount * 5 + 1 + j).volume;
					kLine.amount += minuteTrendList.get( klineCount * 5 + 1 + j).amount;
				}

				if (kLine.low > 0){
					if (dayKLines.size() >= 1200) {
						dayKLines.remove(0);
					}
					dayKLines.add(kLine);

					addedKLineCount++;
				}
			}
		}
	}

	/**
	 * Sixty-minute bars for view 11, built like the five-minute ones. Example: 130 records give
	 * 129 minutes, so two full bars (1–60 and 61–120) plus a 9-minute partial bar stamped at point
	 * 180.
	 */
	private void appendHourKLines(){
		int trendSize = minuteTrendList.size();
		if (trendSize > 0){
			int klineSize = dayKLines.size();
			if (klineSize > 0){
				PbTrendRecord trend = minuteTrendList.get(0);
				PbKLineRecord kLine = dayKLines.get(klineSize - 1);
				if ((kLine.date > trend.date) || ((kLine.date == trend.date) && (kLine.time >= (trend.time*100)))){
					return;
				}
			}

			int validTrendSize = trendSize - 1;
			int klineCount = validTrendSize / 60;
			int leftCount = validTrendSize % 60;

			addedKLineCount = 0;
			for (int i=0;i<klineCount;i++){
				PbKLineRecord kLine = new PbKLineRecord();
				kLine.open = minuteTrendList.get(i * 60 + 1).open;
				kLine.date = minuteTrendList.get((i + 1) * 60).date;
				kLine.time = minuteTrendList.get((i + 1) * 60).time *100;
				kLine.high = minuteTrendList.get(i * 60 + 1).high;
				kLine.close = minuteTrendList.get(i * 60 + 1).now;
				kLine.ccl = minuteTrendList.get(i * 60 + 1).ccl;
				kLine.volume = (long)minuteTrendList.get(i * 60 + 1).volume;
				kLine.amount = (long)minuteTrendList.get(i * 60 + 1).amount;
				kLine.low = minuteTrendList.get(i * 60 + 1).low;

				for (int j=1;j<60;j++){
					if (minuteTrendList.get( i * 60 + 1 + j).now > 0){
						kLine.close = minuteTrendList.get( i * 60 + 1 + j).now;
					}
					if (minuteTrendList.get( i * 60 + 1 + j).ccl > 0){
						kLine.ccl = minuteTrendList.get( i * 60 + 1 + j).ccl;
					}
					kLine.volume += (long)minuteTrendList.get( i * 60 + 1 + j).volume;
					kLine.amount += (long)minuteTrendList.get( i * 60 + 1 + j).amount;

					kLine.high = Math.max(kLine.high, minuteTrendList.get(i * 60 + 1 + j).high);
					if (minuteTrendList.get(i * 60 + 1 + j).low > 0){
						if (kLine.low == 0){
							kLine.low = minuteTrendList.get(i * 60 + 1 + j).low;
						}else{
							kLine.low = Math.min(kLine.low, minuteTrendList.get(i * 60 + 1 + j).low);
						}
					}
				}

				if (kLine.low > 0){
					if (dayKLines.size() >= 1200) {
						dayKLines.remove(0);
					}
					dayKLines.add(kLine);

					addedKLineCount++;
				}
			}

			if (leftCount > 0) {
				PbKLineRecord kLine = new PbKLineRecord();
				kLine.open = minuteTrendList.get(klineCount * 60 + 1).open;
				kLine.date = minuteTrendList.get(validTrendSize).date;
				if (stockRecord != null){
					kLine.time = PbKDateTools.PointToTime((klineCount + 1) * 60, stockRecord) * 100;
				}else{
					kLine.time = minuteTrendList.get(validTrendSize).time * 100;
				}
				kLine.close = minuteTrendList.get(klineCount * 60 + 1).now;
				kLine.ccl = minuteTrendList.get(klineCount * 60 + 1).ccl;
				kLine.high = minuteTrendList.get(klineCount * 60 + 1).high;
				if (minuteTrendList.get(klineCount * 60 + 1).low > 0){
					kLine.low = minuteTrendList.get(klineCount * 60 + 1).low;
				}
				kLine.volume = (long)minuteTrendList.get(klineCount * 60 + 1).volume;
				kLine.amount = (long)minuteTrendList.get(klineCount * 60 + 1).amount;

				for (int j=1;j<leftCount;j++){
					if (minuteTrendList.get( klineCount * 60 + 1 + j).now > 0){
						kLine.close = minuteTrendList.get( klineCount * 60 + 1 + j).now;
					}
					if (minuteTrendList.get( klineCount * 60 + 1 + j).ccl > 0){
						kLine.ccl = minuteTrendList.get( klineCount * 60 + 1 + j).ccl;
					}
					kLine.high = Math.max(kLine.high, minuteTrendList.get(klineCount * 60 + 1 + j).high);
					if (kLine.low == 0){
						kLine.low = minuteTrendList.get(klineCount * 60 + 1 + j).low;
					}else if (minuteTrendList.get(klineCount * 60 + 1 + j).low > 0){
						kLine.low = Math.min(kLine.low, minuteTrendList.get(klineCount * 60 + 1 + j).low);
					}
					kLine.volume += minuteTrendList.get( klineCount * 60 + 1 + j).volume;
					kLine.amount += minuteTrendList.get( klineCount * 60 + 1 + j).amount;
				}
				if (kLine.low > 0){
					if (dayKLines.size() >= 1200) {
						dayKLines.remove(0);
					}
					dayKLines.add(kLine);

					addedKLineCount++;
				}
			}
		}
	}

	/**
	 * Builds today's bars of the given period into minuteKLines, which is cleared first; minutes
	 * must be positive. Unlike the append methods, there is no overlap guard here, because
	 * mergeKLinesByTradeDay applies it. Example: 15 minutes with 50 records gives 49 minutes,
	 * three full bars and a 4-minute partial bar stamped at point 60.
	 */
	private void aggregateTrendIntoMinKLines(int minutes){
		int trendSize = minuteTrendList.size();
		minuteKLines.clear();
		if (trendSize > 0){
			int validTrendSize = trendSize - 1;
			int klineCount = validTrendSize / minutes;
			int leftCount = validTrendSize % minutes;

			addedKLineCount = 0;
			for (int i=0;i<klineCount;i++){
				PbKLineRecord kLine = new PbKLineRecord();
				kLine.open = minuteTrendList.get(i * minutes + 1).open;
				kLine.date = minuteTrendList.get((i + 1) * minutes).date;
				kLine.time = minuteTrendList.get((i + 1) * minutes).time *100;
				kLine.high = minuteTrendList.get(i * minutes + 1).high;
				kLine.close = minuteTrendList.get(i * minutes + 1).now;
				kLine.ccl = minuteTrendList.get(i * minutes + 1).ccl;
				kLine.volume = (long)minuteTrendList.get(i * minutes + 1).volume;
				kLine.amount = (long)minuteTrendList.get(i * minutes + 1).amount;
				kLine.low = minuteTrendList.get(i * minutes + 1).low;

				for (int j=1;j<minutes;j++){
					if (minuteTrendList.get( i * minutes + 1 + j).now > 0){
						kLine.close = minuteTrendList.get( i * minutes + 1 + j).now;
					}
					if (minuteTrendList.get( i * minutes + 1 + j).ccl > 0){
						kLine.ccl = minuteTrendList.get( i * minutes + 1 + j).ccl;
					}
					kLine.volume += (long)minuteTrendList.get( i * minutes + 1 + j).volume;
					kLine.amount += (long)minuteTrendList.get( i * minutes + 1 + j).amount;

					kLine.high = Math.max(kLine.high, minuteTrendList.get(i * minutes + 1 + j).high);
					if (minuteTrendList.get(i * minutes + 1 + j).low > 0){
						if (kLine.low == 0){
							kLine.low = minuteTrendList.get(i * minutes + 1 + j).low;
						}else{
							kLine.low = Math.min(kLine.low, minuteTrendList.get(i * minutes + 1 + j).low);
						}
					}
				}
				// Only bars with a positive low are kept, with the same 1200 cap as the other
				// lists.
				if (kLine.low > 0){
					if (minuteKLines.size() >= 1200) {
						minuteKLines.remove(0);
					}
					minuteKLines.add(kLine);

					addedKLineCount++;
				}
			}

			if (leftCount > 0) {
				PbKLineRecord kLine = new PbKLineRecord();
				kLine.open = minuteTrendList.get(klineCount * minutes + 1).open;
				kLine.date = minuteTrendList.get(validTrendSize).date;
				if (stockRecord != null){
					kLine.time = PbKDateTools.PointToTime((klineCount + 1) * minutes, stockRecord) * 100;
				}else{
					kLine.time = minuteTrendList.get(validTrendSize).time * 100;
				}
				kLine.close = minuteTrendList.get(klineCount * minutes + 1).now;
				kLine.ccl = minuteTrendList.get(klineCount * minutes + 1).ccl;
				kLine.high = minuteTrendList.get(klineCount * minutes + 1).high;
				if (minuteTrendList.get(klineCount * minutes + 1).low > 0){
					kLine.low = minuteTrendList.get(klineCount * minutes + 1).low;
				}
				kLine.volume = (long)minuteTrendList.get(klineCount * minutes + 1).volume;
				kLine.amount = (long)minuteTrendList.get(klineCount * minutes + 1).amount;

				for (int j=1;j<leftCount;j++){
					if (minuteTrendList.get( klineCount * minutes + 1 + j).now > 0){
						kLine.close = minuteTrendList.get( klineCount * minutes + 1 + j).now;
					}
					if (minuteTrendList.get( klineCount * minutes + 1 + j).ccl > 0){
						kLine.ccl = minuteTrendList.get( klineCount * minutes + 1 + j).ccl;
					}
					kLine.high = Math.max(kLine.high, minuteTrendList.get(klineCount * minutes + 1 + j).high);
					if (kLine.low == 0){
						kLine.low = minuteTrendList.get(klineCount * minutes + 1 + j).low;
					}else if (minuteTrendList.get(klineCount * minutes + 1 + j).low > 0){
						kLine.low = Math.min(kLine.low, minuteTrendList.get(klineCount * minutes + 1 + j).low);
					}
					kLine.volume += minuteTrendList.get( klineCount * minutes + 1 + j).volume;
					kLine.amount += minuteTrendList.get( klineCount * minutes + 1 + j).amount;
				}

				if (kLine.low > 0){
					if (minuteKLines.size() >= 1200) {
						minuteKLines.remove(0);
					}
					minuteKLines.add(kLine);

					addedKLineCount++;
				}
			}
		}
	}

	/**
	 * Rebuilds minKLines from the history bars in dayKLines by joining runs of consecutive bars on
	 * the same trade day. It then appends today's bars from minuteKLines. The argument picks the
	 * run length: 8→3, 12→2, 6→3, 11→2, 10→4, anything else→6.
	 */
	private void mergeKLinesByTradeDay(int minutes){
		int klineSize = dayKLines.size();
		minKLines.clear();
		if (klineSize > 0){
			int klineCount = 0;
			int klineCountMax = 0;
			if (minutes == 8){//3分钟
				klineCountMax = 3;
			}else if (minutes == 12){//10分钟
				klineCountMax = 2;
			}else if (minutes == 6){//15分钟
				klineCountMax = 3;
			}else if (minutes == 11){//2小时
				klineCountMax = 2;
			}else if (minutes == 10){//4小时
				klineCountMax = 4;
			}else{
				klineCountMax = 6;
			}

			// The first group copies bar 0 with volume, amount and volSell zeroed, because the
			// loop's first step adds bar 0 again; without zeroing, its volume would be counted
			// twice.
			PbKLineRecord kLineInSameDay = new PbKLineRecord();
			kLineInSameDay.Copy(dayKLines.get(0));

			kLineInSameDay.volume = 0;
			kLineInSameDay.amount = 0;
			kLineInSameDay.volSell = 0;

			for (int i=0;i<klineSize;i++){
				// Example with a maximum of 3 and bars A, B, C, D on one day: A, B and C join one
				// group, and D fails the count test. ABC is emitted and D starts a new group,
				// which the last-index check then emits, giving [ABC, D].
				if (PbKDateTools.same_trade_day(kLineInSameDay, dayKLines.get(i), stockRecord)  && (klineCount < klineCountMax)){
					klineCount ++;

					// Date, time, close, clearPrice, ccl and the raise/fall counts come from the
					// latest bar, so a merged bar carries its last member's stamp.
					kLineInSameDay.date = dayKLines.get(i).date;
					kLineInSameDay.time = dayKLines.get(i).time;
					kLineInSameDay.close = dayKLines.get(i).close;
					kLineInSameDay.clearPrice = dayKLines.get(i).clearPrice;
					kLineInSameDay.ccl = dayKLines.get(i).ccl;

					kLineInSameDay.high = Math.max(kLineInSameDay.high, dayKLines.get(i).high);
					kLineInSameDay.low = Math.min(kLineInSameDay.low, dayKLines.get(i).low);
					kLineInSameDay.volume += dayKLines.get(i).volume;
					kLineInSameDay.volSell += dayKLines.get(i).volSell;
					kLineInSameDay.amount += dayKLines.get(i).amount;
					kLineInSameDay.raiseNum = dayKLines.get(i).raiseNum;
					kLineInSameDay.fallNum = dayKLines.get(i).fallNum;

				}else{
					// When a group ends, the finished bar is emitted and a copy of the next
					// fetched bar starts a new group.
					klineCount = 1;
					minKLines.add(kLineInSameDay);
					kLineInSameDay = new PbKLineRecord();
					kLineInSameDay.Copy(dayKLines.get(i));
				}

				// On the last index, the open group is emitted whether it was just extended or
				// just started.
				if (i >= klineSize - 1){
					minKLines.add(kLineInSameDay);
				}
			}
		}

		klineSize = minKLines.size();
		if (klineSize > 0){
			// With merged history present but no trend records, today's bars are not appended.
			if ((minuteTrendList == null) || (minuteTrendList.size() <= 0)) {
				return;
			}
			PbTrendRecord trend = minuteTrendList.get(0);
			PbKLineRecord kLine = minKLines.get(klineSize - 1);
			// If the last merged history bar is at or after today's first trend record, today is
			// already covered and nothing is appended.
			if ((kLine.date > trend.date) || ((kLine.date == trend.date) && (kLine.time >= (trend.time*100)))){
				return;
			}
		}

		// Appends today's bars, removing the oldest merged bar whenever 1200 are held.
		for (int i=0;i<minuteKLines.size();i++){
			if (minKLines.size() >= 1200) {
				minKLines.remove(0);
			}
			minKLines.add(minuteKLines.get(i));
		}
	}

	/**
	 * Requests today's trend with "4" and "5" set to "0". The returned code is stored in slot 0 so
	 * the reply matches the slot-0 branch; no request is sent while the module object is null.
	 */
	private void requestTrendData(){
		PbJSONObject jsonObject=new PbJSONObject();
		jsonObject.put("4","0",false);
		jsonObject.put("5","0",false);
		String reqJson=jsonObject.toJSONString();
		if (mHQModule.mModuleObj != null) {
			mRequestCode[0] = ((PbHQService) mHQModule.mModuleObj).HQQueryTrend(
					mOwner, mReceiver, stockRecord.MarketID, stockRecord.ContractID, reqJson);
		}
	}

	/**
	 * Asks for the day before the oldest one held: the date of the first record of the last list
	 * goes under "4", with "5" set to "1". The code is stored in slot 5.
	 */
	private void requestHistoryTrend(){
		boolean needRequest = false;
		PbJSONObject jsonObject=new PbJSONObject();
		int size = trendListsFiveDay.size();
		if (size > 0){
			ArrayList<PbTrendRecord> oldestTrends = trendListsFiveDay.get(size - 1);
			if ((oldestTrends != null) && (oldestTrends.size() > 0)){
				jsonObject.put("4", PbSTD.IntToString(oldestTrends.get(0).date), false);
				jsonObject.put("5","1",false);
				needRequest = true;
			}
		}
		// Nothing is sent when the five-day list is empty or its last list has no records, which
		// ends the chain.
		if (needRequest) {
			String reqJson = jsonObject.toJSONString();
			if (mHQModule.mModuleObj != null) {
				mRequestCode[5] = ((PbHQService) mHQModule.mModuleObj).HQQueryTrend(
						mOwner, mReceiver, stockRecord.MarketID, stockRecord.ContractID, reqJson);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 填充KLine数据
	 *
	 * @param stockRecord
	 *            行情数据
	 * @param isPrice
	 *            为false时不处理
	 * @param kLineRecords
	 *            保存K线数据
	 */
	public void setOptionDataForKLine(PbStockRecord stockRecord, boolean isPrice, ArrayList<PbKLineRecord> kLineRecords) {
		// The parameter shadows the field, so view 14 can pass underlyingRecord. A later trade
		// date appends a bar built from the quote's daily fields, and the same date overwrites the
		// last bar. An earlier date leaves the list unchanged.
		if (isPrice) {
			// 没有最新价和开盘价时不填充
			if (stockRecord == null || ((stockRecord.HQRecord.nLastPrice == 0) && (stockRecord.HQRecord.nOpenPrice == 0))) {
				return;
			}
			int nKLineNum = kLineRecords.size();
			// 没有历史K线数据的话，需要添加
			if ((nKLineNum == 0)
					|| stockRecord.HQRecord.nTradeDate > kLineRecords.get(nKLineNum - 1).date) {
				// 超出上限时移除最早的一根
				if (nKLineNum >= 1200) {
					PbLog.e("nKLineNum > MAX_KLINE_NUM");
					kLineRecords.remove(0);
				}
				// 需要添加一根new K线数据
				PbKLineRecord klineData = new PbKLineRecord();
				klineData.date = stockRecord.HQRecord.nTradeDate;
				klineData.volume = (long)stockRecord.HQRecord.volume;
				klineData.amount = (long)stockRecord.HQRecord.amount;
				klineData.high = stockRecord.HQRecord.nHighPrice;// 当天最高价
				klineData.low = stockRecord.HQRecord.nLowPrice;// 当天最低价
				klineData.open = stockRecord.HQRecord.nOpenPrice;// 当天开盘价
				klineData.close = stockRecord.HQRecord.nLastPrice;
				klineData.ccl = stockRecord.HQRecord.dOpenInterest;
				kLineRecords.add(klineData);
			} else if (stockRecord.HQRecord.nTradeDate == kLineRecords.get(nKLineNum - 1).date) {
				// 最后一条K线是当前交易日数据
				// 需要更新现在最后一条数据
				PbKLineRecord klineData = kLineRecords.get(nKLineNum - 1);
				klineData.volume = (long)stockRecord.HQRecord.volume;
				klineData.amount = (long)stockRecord.HQRecord.amount;
				klineData.ccl = stockRecord.HQRecord.dOpenInterest;
				// High and low are replaced only by nonzero quote values; volume, amount, ccl and
				// close are always replaced.
				if (stockRecord.HQRecord.nHighPrice != 0) {
					klineData.high = stockRecord.HQRecord.nHighPrice;
				}
				if (stockRecord.HQRecord.nLowPrice != 0) {
					klineData.low = stockRecord.HQRecord.nLowPrice;
				}
				klineData.close = stockRecord.HQRecord.nLastPrice;
			} else {
				// 异常情况，时间乱了
				return ;
			}
		}
	}

	/**
	 * 填充KLine周数据
	 */
	public void setOptionDataForWeekKLine(PbStockRecord stockRecord, boolean isPrice, ArrayList<PbKLineRecord> kLineRecords) {
		// A new bar starts only when the quote date is later and falls in another week. Otherwise,
		// a same-week quote updates the last bar and moves its date to the quote's trade date.
		if (isPrice) {
			// 没有最新价和开盘价时不填充
			if (stockRecord == null || ((stockRecord.HQRecord.nLastPrice == 0) && (stockRecord.HQRecord.nOpenPrice == 0))) {
				return;
			}
			int nKLineNum = kLineRecords.size();
			// 没有历史K线数据或进入新的一周的话，需要添加
			if ((nKLineNum == 0)
					|| ((stockRecord.HQRecord.nTradeDate > kLineRecords.get(nKLineNum - 1).date)
					&& !PbKDateTools.same_week(stockRecord.HQRecord.nTradeDate, kLineRecords.get(nKLineNum - 1).date))) {
				// 超出上限时移除最早的一根
				if (nKLineNum >= 1200) {
					PbLog.e("nKLineNum > MAX_KLINE_NUM");
					kLineRecords.remove(0);
				}
				// 需要添加一根new K线数据
				PbKLineRecord klineData = new PbKLineRecord();
				klineData.date = stockRecord.HQRecord.nTradeDate;
				klineData.volume = (long)stockRecord.HQRecord.volume;
				klineData.amount = (long)stockRecord.HQRecord.amount;
				klineData.high = stockRecord.HQRecord.nHighPrice;// 当天最高价
				klineData.low = stockRecord.HQRecord.nLowPrice;// 当天最低价
				klineData.open = stockRecord.HQRecord.nOpenPrice;// 当天开盘价
				klineData.close = stockRecord.HQRecord.nLastPrice;
				klineData.ccl = stockRecord.HQRecord.dOpenInterest;
				kLineRecords.add(klineData);
			} else if ((stockRecord.HQRecord.nTradeDate >= kLineRecords.get(nKLineNum - 1).date)
					&& PbKDateTools.same_week(stockRecord.HQRecord.nTradeDate, kLineRecords.get(nKLineNum - 1).date)) {
				// 最后一条K线与当前交易日同一个周
				// 需要更新现在最后一条数据
				PbKLineRecord klineData = kLineRecords.get(nKLineNum - 1);
				// Volume grows by the quote's currentCJ, for example 500 + 20 = 520, while amount
				// is overwritten with the quote's amount rather than added to.
				klineData.volume += (long)stockRecord.HQRecord.currentCJ;
				klineData.amount = (long)stockRecord.HQRecord.amount;
				klineData.ccl = stockRecord.HQRecord.dOpenInterest;
				if (klineData.high < stockRecord.HQRecord.nHighPrice) {
					klineData.high = stockRecord.HQRecord.nHighPrice;
				}
				// High only rises and low only falls, and a zero quote low is ignored.
				if (klineData.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice > 0) {
					klineData.low = stockRecord.HQRecord.nLowPrice;
				}
				klineData.close = stockRecord.HQRecord.nLastPrice;
				klineData.date = stockRecord.HQRecord.nTradeDate;
			} else {
				// 异常情况，时间乱了
				return;
			}
		}
	}

	/**
	 * 填充KLine月数据
	 */
	public void setOptionDataForMonthKLine(PbStockRecord stockRecord, boolean isPrice, ArrayList<PbKLineRecord> kLineRecords) {
		// Same rules as the weekly version, using same_month to decide between a new bar and
		// updating the last one.
		if (isPrice) {
			// 没有最新价和开盘价时不填充
			if (stockRecord == null || ((stockRecord.HQRecord.nLastPrice == 0) && (stockRecord.HQRecord.nOpenPrice == 0))) {
				return;
			}
			int nKLineNum = kLineRecords.size();
			// 没有历史K线数据或进入新的一月的话，需要添加
			if ((nKLineNum == 0)
					|| ((stockRecord.HQRecord.nTradeDate > kLineRecords.get(nKLineNum - 1).date)
					&& !PbKDateTools.same_month(stockRecord.HQRecord.nTradeDate, kLineRecords.get(nKLineNum - 1).date))) {
				// 超出上限时移除最早的一根
				if (nKLineNum >= 1200) {
					PbLog.e("nKLineNum > MAX_KLINE_NUM");
					kLineRecords.remove(0);
				}
				// 需要添加一根new K线数据
				PbKLineRecord klineData = new PbKLineRecord();
				klineData.date = stockRecord.HQRecord.nTradeDate;
				klineData.volume = (long)stockRecord.HQRecord.volume;
				klineData.amount = (long)stockRecord.HQRecord.amount;
				klineData.high = stockRecord.HQRecord.nHighPrice;// 当天最高价
				klineData.low = stockRecord.HQRecord.nLowPrice;// 当天最低价
				klineData.open = stockRecord.HQRecord.nOpenPrice;// 当天开盘价
				klineData.close = stockRecord.HQRecord.nLastPrice;
				klineData.ccl = stockRecord.HQRecord.dOpenInterest;
				kLineRecords.add(klineData);
			} else if ((stockRecord.HQRecord.nTradeDate >= kLineRecords.get(nKLineNum - 1).date)
					&& PbKDateTools.same_month(stockRecord.HQRecord.nTradeDate, kLineRecords.get(nKLineNum - 1).date)) {
				// 最后一条K线与当前交易日同一个月
				// 需要更新现在最后一条数据
				PbKLineRecord klineData = kLineRecords.get(nKLineNum - 1);
				klineData.volume += (long)stockRecord.HQRecord.currentCJ;
				klineData.amount = (long)stockRecord.HQRecord.amount;
				klineData.ccl = stockRecord.HQRecord.dOpenInterest;
				if (klineData.high < stockRecord.HQRecord.nHighPrice) {
					klineData.high = stockRecord.HQRecord.nHighPrice;
				}
				if (klineData.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice > 0) {
					klineData.low = stockRecord.HQRecord.nLowPrice;
				}
				klineData.close = stockRecord.HQRecord.nLastPrice;
				klineData.date = stockRecord.HQRecord.nTradeDate;
			} else {
				// 异常情况，时间乱了
				return ;
			}
		}
	}

	/**
	 * Selects the list that matches the view: daily and 1/5/60-minute views use dayKLines, 4 uses
	 * weekKLines and 5 uses monthKLines. The six other minute periods use minKLines after
	 * processHistoryMinutesKLine. Other views, including 14, ignore the page.
	 */
	private void applyKLineData(ArrayList<PbKLineRecord> newKLines){
		if (viewType == 6) {
			prependKLines(newKLines,dayKLines);
		} else if (viewType == 8) {
			prependKLines(newKLines,dayKLines);
		} else if (viewType == 11) {
			prependKLines(newKLines,dayKLines);
		}else if (viewType == 3){
			prependKLines(newKLines,dayKLines);
		}else if (viewType == 4){
			prependKLines(newKLines,weekKLines);
		}else if (viewType == 5){
			prependKLines(newKLines,monthKLines);
		}else if ((viewType == 7) ||
				(viewType == 15) ||
				(viewType == 9) ||
				(viewType == 10) ||
				(viewType == 12) ||
				(viewType == 13)){
			newKLines = PbContractDetailUtil.processHistoryMinutesKLine(newKLines,viewType,stockRecord);
			prependKLines(newKLines,minKLines);
		}
	}

	/**
	 * 历史数据追加到现有数据前面
	 * @param historyKLines 历史数据
	 * @param kLines 最新数据
	 */
	private void prependKLines(ArrayList<PbKLineRecord> historyKLines, ArrayList<PbKLineRecord> kLines){
		// Nothing happens for an empty page or a null target, or when the target already holds
		// 1200 bars.
		if ((historyKLines == null) || (historyKLines.size() <= 0) || (kLines == null)){
			return;
		}
		int oldDataCount = kLines.size();
		if (oldDataCount >= 1200){
			return;
		}
		// Walks the page from its newest bar to its oldest and inserts each at index 0, so the
		// result stays oldest-first. Example: 1195 held bars and a 10-bar page leave room for only
		// 5 bars.
		int historyDataIndex = historyKLines.size() - 1;
		int newDataCount = oldDataCount;
		while ((historyDataIndex >= 0) && (newDataCount < 1200)){
			// A bar whose date and time equal the current first bar is skipped, so only a match
			// with whatever is first at that moment counts as an overlap.
			if ((newDataCount > 0) && (historyKLines.get(historyDataIndex).date == kLines.get(0).date) && (historyKLines.get(historyDataIndex).time == kLines.get(0).time)){
				// 重叠的数据不进行重复添加
			}else{
				kLines.add(0, historyKLines.get(historyDataIndex));
				newDataCount++;
			}
			historyDataIndex--;
		}
		// Tells the frame how many bars were inserted ahead of the old data; kLineFrame must exist
		// when this runs.
		kLineFrame.setStartIndexAdd(newDataCount - oldDataCount);
	}

	@Override
	public View getDrawerMenuView() {
		return menuViewHolder.getRootView();
	}
}
