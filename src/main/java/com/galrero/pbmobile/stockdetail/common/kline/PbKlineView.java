/*
 * Draws a candlestick price panel with an indicator panel beneath it, on top of PbIndexDrawView,
 * and turns touch gestures into crosshair, scroll, zoom and trade-line changes. When the layout
 * changes, the client rect is split into a price panel, a date strip and an indicator panel, and
 * the visible window of bars is computed. Each gesture handler updates the window fields
 * (m_iStart, scrollOffset, m_iItemWidth) or the crosshair state and then calls invalidate. The
 * drawing overrides read those same fields. updateData must supply the quote record before the
 * crosshair is shown, because drawRule dereferences it.
 */
package com.galrero.pbmobile.stockdetail.common.kline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbKlineView extends PbIndexDrawView {
	protected PbStockRecord mOptionData; //合约数据
	protected int mCycle = 1; 		//周期
	public boolean mbKLineDataOver; //已到最左端数据
	public boolean mPopinfoFlag; //信息提示框显示标志
	/**
	 * Bars are indexed so that the last element is the newest, which is the one shown on the
	 * default page. The constructors take this list from PbGlobalData, and setKLineDataArray
	 * replaces it.
	 */
	private ArrayList<PbKLineRecord> kLineRecords;

	/**
	 * Number of bars the window is shifted back from the newest bar, where 0 means the latest
	 * page; getShowNum derives m_iStart from it.
	 */
	int scrollOffset;
	/**
	 * Index into kLineRecords of the bar under the crosshair; drawRule draws nothing when it falls
	 * outside the list.
	 */
	int curIndex; //当前选中的K线item下标

	/**
	 * Set by setCrossLineY to either the raw touch Y or the Y of the selected bar's close;
	 * drawRule clamps it into the price panel.
	 */
	private int crossLineY;    //十字线Y坐标
	private int popPosition;        //指示框位置
	private int touchX;

	private DisplayMetrics screenMetrics;
	/**
	 * With a screen 1080 px wide this is 43, so each 43 units of scale factor change the bar width
	 * by one pixel.
	 */
	int scaleStep;//每缩放或拉伸一个bar所需滑动的距离
	public final int MARGIN_WITH_BORDER = 6;//距离边框的距离
	PbLineTradeDataInjector tradeDataInjector;

	//初始化变量
	public PbKlineView(Context context) {
		super(context, true);
		// All four constructors repeat the same setup after their super call, so a change here
		// must be made in each of them.
		kLineRecords = PbGlobalData.getInstance().getKLineDataArray();
		screenMetrics = PbViewTools.getScreenSize(getContext());
		scaleStep = (screenMetrics.widthPixels / 25) * 1;//每缩放或拉伸一个bar所需滑动的距离
	}

	public PbKlineView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		kLineRecords = PbGlobalData.getInstance().getKLineDataArray();
		screenMetrics = PbViewTools.getScreenSize(getContext());
		scaleStep = (screenMetrics.widthPixels / 25) * 1;//每缩放或拉伸一个bar所需滑动的距离
	}

	public PbKlineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		kLineRecords = PbGlobalData.getInstance().getKLineDataArray();
		screenMetrics = PbViewTools.getScreenSize(getContext());
		scaleStep = (screenMetrics.widthPixels / 25) * 1;//每缩放或拉伸一个bar所需滑动的距离
	}

	public PbKlineView(@NonNull Context context, boolean isNeedSaveStrategy) {
		super(context, isNeedSaveStrategy);
		kLineRecords = PbGlobalData.getInstance().getKLineDataArray();
		screenMetrics = PbViewTools.getScreenSize(getContext());
		scaleStep = (screenMetrics.widthPixels / 25) * 1;//每缩放或拉伸一个bar所需滑动的距离
	}

	//计算各绘图区域的坐标
	private void isLineTradeShow() {
		// Splits mClientRect from top to bottom: the price panel starts one font height down, a
		// date strip two font heights tall follows, and the indicator panel takes a third of the
		// height less a 5 px margin. For a rect 610 px tall, the indicator panel is (610-10)/3 =
		// 200 px, ending 5 px above the bottom. mLineRight sits 15 px inside the right edge.
		mStockPanelY = 0;
		mLineLeft = mClientRect.left + MARGIN_WITH_BORDER;
		mLineRight = mClientRect.right - 25 + 10;

		mKlineTopY = mStockPanelY + mFontH;
		mTechBottomY = mClientRect.bottom - 5;
		mTechTopY = mTechBottomY - (mClientRect.height() - 2 * 5) / 3;
		mKlineBottomY = mTechTopY - mFontH * 2;

		// A quarter of the price panel height; drawBackGroundDivider places its dashed lines at
		// multiples of it, and the middle line is at two quarters.
		mLineSpace = (mKlineBottomY - mKlineTopY) / 4.0;
		mKlineMiddleY = (int) (mKlineTopY + 2.0 * mLineSpace);
	}

	public void resetParam() {
		// Zeroing scrollOffset makes the next getShowNum return the window to the newest page.
		scrollOffset = 0;
		m_iStart = 0;
		curIndex = 0;
	}

	//记录m_iStart变化量
	public void setStartIndexAdd(int data) {
		// Only positive shifts are applied. The result is not clamped here, so a later getShowNum
		// is what brings it back into range.
		if (data > 0)
			m_iStart += data;
	}

	private void refreshData() {
		mKLineNum = kLineRecords.size();
		// While no crosshair is shown, the selection follows the newest bar, so new data moves
		// curIndex to the end.
		if (!mPopinfoFlag && mKLineNum > 0) {
			curIndex = mKLineNum - 1;
			PbLog.d("KLineView", "dataInit--->m_iIndex = " + curIndex + ", mKLineNum = " + mKLineNum);
		}
		//设置显示的item个数
		getShowNum();

	}

	public void updateAllData() {
		// Call this after the bar list changes, so that the count and window are recomputed before
		// the redraw.
		refreshData();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Regions and the window are recomputed only when the bounds actually change.
		if (changed) {
			mClientRect.set(left, top, right, bottom);
			isLineTradeShow();
			refreshData();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The trade line is drawn after the base chart, so it lies on top of the bars.
		drawTJDTradeLine(canvas, tradeDataInjector);
	}

	//KLine画图区域重写父类方法，左侧不画竖线
	@Override
	public void drawBorder(Canvas canvas) {
		// The path effect has to be reset because drawBackGroundDivider leaves a dash effect on
		// the shared linePaint.
		linePaint.setAntiAlias(true);
		linePaint.setPathEffect(null);
		linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);

		//各区域左边没有竖线
		canvas.drawLine(mLineLeft, mKlineBottomY, mClientRect.right, mKlineBottomY, linePaint);
		canvas.drawLine(mLineLeft, mTechTopY, mClientRect.right, mTechTopY, linePaint);
		canvas.drawLine(mLineLeft, mTechBottomY, mClientRect.right, mTechBottomY, linePaint);

		// Only the right edge gets verticals, one for the price panel (starting at the rect top)
		// and one for the indicator panel; the date strip between them has none.
		canvas.drawLine(mClientRect.right, mClientRect.top, mClientRect.right, mKlineBottomY, linePaint);
		canvas.drawLine(mClientRect.right, mTechTopY, mClientRect.right, mTechBottomY, linePaint);
	}

	//K线区域背景线，四等分
	@Override
	public void drawBackGroundDivider(Canvas canvas, float dPriceInterval) {

		//K线区域刻线
		linePaint.setColor(PbThemeManager.getInstance().getColorById("c_5_18"));
		linePaint.setStrokeWidth(0.8f);
		linePaint.setStyle(Paint.Style.STROKE);
		// Dashed lines go at the middle, top, one quarter and three quarters of the price panel,
		// while the bottom edge is the solid line from drawBorder. The same path is extended and
		// redrawn for each line.
		Path linePath = new Path();
		linePath.moveTo(mLineLeft, mKlineMiddleY);
		linePath.lineTo(mClientRect.right, mKlineMiddleY);
		DashPathEffect pathEffectDash = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		linePaint.setPathEffect(pathEffectDash);
		canvas.drawPath(linePath, linePaint);
		linePath.moveTo(mLineLeft, mKlineTopY);
		linePath.lineTo(mClientRect.right, mKlineTopY);
		canvas.drawPath(linePath, linePaint);
		linePath.moveTo(mLineLeft, (int) (mKlineTopY + mLineSpace));
		linePath.lineTo(mClientRect.right, (int) (mKlineTopY + mLineSpace));
		canvas.drawPath(linePath, linePaint);
		linePath.moveTo(mLineLeft, (int) (mKlineTopY + 3 * mLineSpace));
		linePath.lineTo(mClientRect.right, (int) (mKlineTopY + 3 * mLineSpace));
		canvas.drawPath(linePath, linePaint);
	}

	//K线区域刻线价钱文字
	@Override
	public void drawYPrice(Canvas canvas, double currentHeightPrice, double currentMinPrice, int iScale, int priceDecimal) {
		// The caller's iScale and priceDecimal are ignored, and 5 and 4 are always passed to the
		// base implementation.
		super.drawYPrice(canvas, currentHeightPrice, currentMinPrice, 5, 4);
	}

	//显示十字线与时间框，选择信息不画
	@Override
	public void drawRule(Canvas canvas) {
		// Nothing is drawn without bars or a quote record; mOptionData itself must already be set
		// through updateData.
		if (kLineRecords.size() <= 0 || mOptionData.HQRecord == null) {
			return;
		}
		if (curIndex < 0 || curIndex >= kLineRecords.size()) {
			return;
		}
		if (mPopinfoFlag) {
			int i;

			// This is the x of the selected bar's centre. With mLineLeft 6, curIndex 45, m_iStart
			// 41, width 8 and separation 2, it is 6+2+4*10+4 = 52.
			i = mLineLeft + 2 + (curIndex - m_iStart) * (m_iItemWidth + m_iSeparate) + m_iItemWidth / 2;
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(RULE_BCG_COLOR);
			linePaint.setStrokeWidth(1);
			Path path = new Path();
			// 画出shortscreenline
			// 1、纵坐标在k线的线上方
			path.moveTo(i, mKlineTopY);
			path.lineTo(i, mKlineBottomY);
			canvas.drawPath(path, linePaint);

			// 画出shortscreenline
			// 2、纵坐标在指标线的上方，这里是与k线图合并的，所以对指标线的y,h不做调整
			path.moveTo(i, mTechTopY);
			path.lineTo(i, mTechBottomY);
			canvas.drawPath(path, linePaint);
			int y = crossLineY;
			int j = this.mMinPriceWithAva;
			// Clamping y into the price panel keeps the horizontal line and its label inside it,
			// so the range test below always holds.
			if (y >= mKlineBottomY) {
				y = mKlineBottomY;
			}
			if (y <= mKlineTopY) {
				y = mKlineTopY;
			}
			if ((y >= mKlineTopY) && (y <= mKlineBottomY)) {
				path.moveTo(mLineLeft, y);
				path.lineTo(mClientRect.right, y);
				canvas.drawPath(path, linePaint);

				String price;
				mPaint.setColor(PbThemeManager.getInstance().getColorById("c_5_19"));
				mPaint.setAlpha(228);
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				mPaint.setTextSize(mFontSize);
				mPaint.setTextAlign(Paint.Align.CENTER);
				price = "----";
				if (!isCrossLineFollowKLine()) {
					// This inverts the price-to-Y mapping: the panel bottom gives mMinPriceWithAva
					// and each pixel above it adds 1/mDivscale, while the top snaps exactly to
					// mMaxPriceWithAva. In follow mode the bar's close is shown instead.
					j = y == mKlineTopY ? mMaxPriceWithAva : (int) (mMinPriceWithAva + (mKlineBottomY - y) / mDivscale);
					price = PbViewTools.getStringByPrice(j, mOptionData.HQRecord.nLastPrice, mOptionData.PriceDecimal, mOptionData.PriceRate);
				} else {
					PbKLineRecord tempDrawRecord = kLineRecords.get(curIndex);
					if (tempDrawRecord != null) {
						price = PbViewTools.getStringByPrice(tempDrawRecord.close, mOptionData.HQRecord.nLastPrice,
								mOptionData.PriceDecimal, mOptionData.PriceRate);
					}
				}

				String showPrice = price;
				int length = (int) mPaint.measureText(showPrice) + 10;
				int width = mFontH + 10;

				//左右位置不一样，边距不一样
				if (popPosition == PbKLineFrame.POSITION_LEFT) {//rect:right-lenght 和 right
					mRectF.set(mClientRect.right - length, y - width / 2, mClientRect.right, y + width / 2);
				} else {//left 和 length + left
					mRectF.set(mLineLeft, y - width / 2, mLineLeft + length, y + width / 2);
				}
				// Near the top or bottom of the panel the label is shifted so that it stays
				// entirely inside the price panel.
				if (y < (mKlineTopY + width / 2)) {
					mRectF.offsetTo(mRectF.left, mKlineTopY);
				} else if (y > (mKlineBottomY - width / 2)) {
					mRectF.offsetTo(mRectF.left, mKlineBottomY - width);
				}
				mPaint.setColor(RULE_BCG_COLOR);
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				mPaint.setTextSize(mFontSize);
				mPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawRect(mRectF, mPaint);
				mPaint.setColor(RULE_TEXT_COLOR);
				mPaint.setTextSize(mFontSize);
				PbViewTools.DrawText(canvas, showPrice, (int) mRectF.left, (int) mRectF.right, (int) mRectF.top,
						(int) mRectF.bottom, mPaint);
			}

			//画时间框:
			int stringLength = 0;
			if (mPopinfoFlag) {
				mPaint.setColor(RULE_BCG_COLOR);
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				mPaint.setTextSize(mFontSize);
				mPaint.setTextAlign(Paint.Align.CENTER);
				mPaint.measureText("20100101");
				// Cycles 1, 2, 3, 13 and 14 get a full eight-digit date; every other cycle gets
				// month-day plus hour-minute, and the box is sized from the matching sample
				// string.
				if ((mCycle == 1) || (mCycle == 2) || (mCycle == 3) || (mCycle == 13) || (mCycle == 14)) {
					stringLength = (int) mPaint.measureText("20100101") + 10;
				} else {
					stringLength = (int) mPaint.measureText("0101 00:00") + 10;
				}
				RectF timeRect = new RectF();
				// The box is centred on the crosshair unless that would pass mLineRight, in which
				// case it is right-aligned to mLineRight. The offsets below then keep it within
				// mLineLeft to mLineRight.
				if (i + stringLength / 2 < mLineRight) {
					timeRect.set(i - stringLength / 2, mKlineBottomY + 1, i + stringLength / 2, mTechTopY - 1);
				} else {
					timeRect.set(mLineRight - 1 - stringLength, mKlineBottomY + 1, mLineRight - 1, mTechTopY - 1);
				}
				if (i < mLineLeft + stringLength / 2) {
					timeRect.offsetTo(mLineLeft, timeRect.top);
				} else if (i > mLineRight - stringLength / 2) {
					timeRect.offsetTo(mLineRight - stringLength, timeRect.top);
				}

				canvas.drawRect(timeRect, mPaint);
				mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_5"));
				mPaint.setTextSize(mFontSize);
				String dateTime = "----";
				if ((mCycle == 1) || (mCycle == 2) || (mCycle == 3) || (mCycle == 13) || (mCycle == 14)) {
					dateTime = PbSTD.getDateSringyyyymmdd(kLineRecords.get(curIndex).date);
				} else {
					dateTime = PbSTD.getDateSringyyyymmdd(kLineRecords.get(curIndex).date);
					if (dateTime.length() >= 4) {
						// Keeps the last four characters of the yyyymmdd string. The time is
						// divided by 100 before hhmm formatting, dropping its two lowest digits.
						dateTime = dateTime.substring(dateTime.length() - 4, dateTime.length());
					}
					dateTime = dateTime + " " + PbSTD.getTimeSringhhmm(kLineRecords.get(curIndex).time / 100);
				}
				PbViewTools.DrawText(canvas, dateTime, (int) timeRect.left, (int) timeRect.right, (int) timeRect.top, (int) timeRect.bottom, mPaint);
			}
		}
		return;
	}

	@Override
	public boolean isPopinfoDisplay() {
		return mPopinfoFlag;
	}

	@Override
	public ArrayList<PbKLineRecord> getKLineRecords() {
		return kLineRecords;
	}

	@Override
	public PbStockRecord getStockRecord() {
		return mOptionData;
	}

	@Override
	public int getCycle() {
		return mCycle;
	}

	@Override
	public int getKIndex() {
		return curIndex;
	}

	@Override
	public int getXOffset() {
		// This view applies no horizontal offset to its drawing.
		return 0;
	}

	//设置显示的item个数
	private void getShowNum() {
		// Example: a plot width of 502 with item width 8 and separation 2 gives 500/10 - 1 = 49
		// slots. With 100 bars and scrollOffset 10, m_iStart is 100-49-10 = 41 and m_iShowNum is
		// 49. With only 30 bars, the start is 0 and 30 bars are shown.
		mKLineNum = kLineRecords.size();
		if (mKLineNum <= 0)
			return;
		m_iScreenNum = ((mLineRight - mLineLeft - 2) / (m_iItemWidth + m_iSeparate) - 1);

		if (m_iScreenNum <= 0)
			return;

		m_iStart = mKLineNum - m_iScreenNum - scrollOffset;
		if (mKLineNum >= m_iScreenNum) {
			m_iStart = mKLineNum - scrollOffset - m_iScreenNum;//默认显示最新一页数据
		}
		// A negative start, or fewer bars than slots, pins the window to the oldest bar.
		if (!(m_iStart >= 0 && mKLineNum >= m_iScreenNum)) {
			m_iStart = 0;
		}
		m_iShowNum = mKLineNum - m_iStart - scrollOffset;
		if (m_iShowNum > m_iScreenNum) {
			m_iShowNum = m_iScreenNum;
		}
		if (m_iShowNum > mKLineNum) {
			m_iShowNum = mKLineNum;
		}
		// Final guard: a window running past the last bar restarts from 0.
		if (m_iStart + m_iShowNum > mKLineNum) {
			m_iStart = 0;
		}
	}

	//长按K线界面，取十字线与时间框
	public boolean onLongPressLine(MotionEvent event) {
		touchX = (int) event.getX();
		int touchY = (int) event.getY();
		// onScaleLine sets m_bScrolling, so the first long press after a pinch only clears the
		// flag and is otherwise ignored.
		if (m_bScrolling == true) {
			m_bScrolling = false;
			return false;
		}
		boolean response = false;
		if (kLineRecords == null || kLineRecords.size() == 0) {
			return false;
		}
		//计算十字线的横坐标并赋值给KLineView类
		if (touchX > mLineLeft && touchX < mLineRight) {
			// The crosshair is only opened for presses strictly between mLineLeft and mLineRight;
			// a press outside that range closes it.
			curIndex = getCurIndexByX(touchX);
			setCrossLineY(touchY);
			setPopPosition(touchX);
			mPopinfoFlag = true;
			response = true;

		} else {
			mPopinfoFlag = false;
		}


		invalidate();
		return response;

	}

	//点击K线界面，十字线显示时取消十字线，否则切换主图或副图指标
	public boolean onTouchLine(MotionEvent event) {
		int iTouchX = (int) event.getX();
		int iTouchY = (int) event.getY();
		// Action 0 is ACTION_DOWN, and only downs are handled. A tap first dismisses an open
		// crosshair; otherwise it cycles the main indicator in the price panel or the tech
		// indicator in the indicator panel. Taps anywhere else close the crosshair.
		if (event.getAction() == 0) { //按下
			if (m_bScrolling == true) {
				m_bScrolling = false;
				return false;
			}
			if (iTouchX > mLineLeft && iTouchX < mLineRight && iTouchY > mKlineTopY && iTouchY < mKlineBottomY) {
				if (mPopinfoFlag) {
					mPopinfoFlag = false;
				} else {
					setNextMainType();
				}
				invalidate();
			} else if (iTouchX > mLineLeft && iTouchX < mLineRight && iTouchY > mTechTopY
					&& iTouchY < mTechBottomY) {
				if (mPopinfoFlag) {
					mPopinfoFlag = false;
				} else {
					setNextTechType();
				}
				invalidate();
			} else {
				mPopinfoFlag = false;
				invalidate();
			}
		}
		return mPopinfoFlag;
	}

	/**
	 * 拖动交易线修改价格
	 *
	 * @param event
	 * @param editMode 编辑模式
	 */
	public void onMoveTradeLine(MotionEvent event, int editMode) {
		// In edit mode 3 the update is skipped whenever filterRender(30) returns false.
		if (editMode == 3 && !filterRender(30)) {
			return;
		}
		// Touch Y is clamped to the price panel so that the derived price stays within the
		// displayed range.
		mCurrentTouchY = (int) event.getY();
		if (mCurrentTouchY < mKlineTopY) {
			mCurrentTouchY = mKlineTopY;
		}
		if (mCurrentTouchY > mKlineBottomY) {
			mCurrentTouchY = mKlineBottomY;
		}
		tradeDataInjector.setEditMode(editMode);
		float price = getTradeLinePrice(mCurrentTouchY);
		tradeDataInjector.setLineTradePrice(price);
		// In mode 2, Y is snapped to the line position of the computed price, converted back
		// through PriceRate. Only mode 3 calls saveCanvas with true.
		if (editMode == 2) {
			String strPrice = String.valueOf(price / mOptionData.PriceRate);
			mCurrentTouchY = getTradeLineY(strPrice);
			saveCanvas(false);
		} else if (editMode == 3) {
			saveCanvas(true);
		} else {
			saveCanvas(false);
		}
		invalidate();
	}

	public void setLineTradeSource(PbLineTradeDataInjector tradeDataMgr) {
		// The same injector is not reassigned, but the data is refreshed and redrawn either way.
		if (tradeDataInjector != tradeDataMgr) {
			tradeDataInjector = tradeDataMgr;
		}
		updateAllData();
	}

	//拖动十字线
	public boolean onMoveLine(MotionEvent event) {
		touchX = (int) event.getX();
		// X is clamped to the plot before the index lookup. Only ACTION_MOVE moves the crosshair,
		// and it only redraws if a long press has already opened it.
		if (touchX > mLineRight) {
			touchX = mLineRight;

		}
		if (touchX < mLineLeft) {
			touchX = mLineLeft;
		}
		int touchY = (int) event.getY();
		if (kLineRecords == null || kLineRecords.size() == 0) {
			return false;
		}
		int actionMaskVal = event.getAction();
		switch (actionMaskVal) {
		case MotionEvent.ACTION_MOVE:
			if (touchX >= mClientRect.left && touchX <= mClientRect.right) {
				curIndex = getCurIndexByX(touchX);
				setCrossLineY(touchY);
				if (mPopinfoFlag) {
					setPopPosition(touchX);
					invalidate();
				}
			} else {
				mPopinfoFlag = false;
			}
			return mPopinfoFlag;

		default:
			return false;
		}
	}

	//根据touch位置修改十字线Y坐标
	private void setCrossLineY(int touchY) {
		// Without follow mode the raw touch Y is used. With it, the Y of the bar's close is used,
		// rounded and never below the panel bottom; an out-of-range index or a null record leaves
		// the previous Y in place.
		if (!isCrossLineFollowKLine()) {
			crossLineY = touchY;
		} else {
			if (curIndex >= 0 && curIndex < kLineRecords.size()) {
				PbKLineRecord record = kLineRecords.get(curIndex);
				if (record != null) {
					crossLineY = Math.min(mKlineBottomY - (int) ((record.close - mMinPriceWithAva) * mDivscale + 0.5),
							mKlineBottomY);
				}
			}
		}
	}

	//滑动K线界面，需将Y轴指标弹出框隐藏
	public boolean onScrollLine(float downY, float dX, float dY) {
		//不在K线区域时不响应
		if (downY < mKlineTopY || downY > mKlineBottomY) {
			return false;
		}

		// Drag distance is converted to whole bars. With item width 8, separation 2 and dX -35,
		// the window moves 3 bars back (m_iStart -3, scrollOffset +3). Drags of one bar pitch or
		// less do nothing, because the test is strict.
		int temp = m_iItemWidth + m_iSeparate;
		int behine = Math.abs((int) dX);
		if (behine > temp) {
			int value = behine / temp;
			if (mPopinfoFlag) {
				mPopinfoFlag = false;
			}
			if (dX < 0) { //向右滑动
				m_iStart = m_iStart - value;
				scrollOffset += value;
			} else { //向左滑动
				// Dragging toward newer bars is refused when all bars already fit on screen.
				if (m_iScreenNum > kLineRecords.size()) {
					return false;
				}
				m_iStart += value;
				scrollOffset -= value;
			}

			// Both values are clamped to 0..mKLineNum-m_iScreenNum, and a start of 0 marks the
			// oldest data as reached.
			if (m_iStart > (mKLineNum - m_iScreenNum)) {
				m_iStart = (mKLineNum - m_iScreenNum);
			}
			if (m_iStart < 0) {
				m_iStart = 0;
			}
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
			if (scrollOffset > (mKLineNum - m_iScreenNum)) {
				scrollOffset = (mKLineNum - m_iScreenNum);
			}
			if (m_iStart == 0) {
				mbKLineDataOver = true;
			} else {
				mbKLineDataOver = false;
			}

			// getShowNum recomputes m_iStart from scrollOffset, so scrollOffset is the value that
			// finally sets the window.
			getShowNum();

			invalidate();
		}
		return mPopinfoFlag;
	}

	//向外扩或者缩小K线
	public boolean onScaleLine(float scaleFactor) {
		// The crosshair is hidden and m_bScrolling is set until onZoomStop. Width is the base plus
		// scaleFactor/scaleStep, so the factor is cumulative over the gesture. For example, base
		// 8, factor 130 and step 43 give 11, and the result is clamped to 3..25.
		mPopinfoFlag = false;
		m_bScrolling = true;
		if (scaleFactor > 0) { //变大
			m_iItemWidth = m_iItemWidth_Base + ((int) scaleFactor) / scaleStep;
			if (m_iItemWidth > 25) {
				m_iItemWidth = 25;
			}
		} else {
			m_iItemWidth = m_iItemWidth_Base + ((int) scaleFactor) / scaleStep;
			if (m_iItemWidth < 3) {//设置最小宽度
				m_iItemWidth = 3;
			}
			// This uses the slot count from before getShowNum runs: zooming out to more slots than
			// bars marks the oldest data as reached.
			if (m_iScreenNum > kLineRecords.size()) {
				mbKLineDataOver = true;
			}
		}

		getShowNum();
		invalidate();
		return mPopinfoFlag;
	}

	//拉伸松手
	public void onZoomStop() {
		// Commits and saves the zoomed width, so the next pinch starts from it.
		m_iItemWidth_Base = m_iItemWidth;
		m_bScrolling = false;
		PbContractDetailUtil.saveKLineWidthAfterScale(m_iItemWidth_Base);

	}

	public void updateData(PbStockRecord optionData) {
		mOptionData = optionData;
	}

	public void SetCycle(int cycle) {
		mCycle = cycle;
	}

	private boolean isCrossLineFollowKLine() {
		// The preference is read on every call, so a settings change applies at the next touch or
		// draw.
		return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
	}

	// 设置弹出框显示的位置
	private void setPopPosition(int position) {
		// A touch at or left of the centre gives POSITION_RIGHT, which drawRule places at
		// mLineLeft; a touch right of centre gives POSITION_LEFT, placed at the right edge.
		if (mClientRect.centerX() >= position)
			popPosition = PbKLineFrame.POSITION_RIGHT;
		else
			popPosition = PbKLineFrame.POSITION_LEFT;
	}

	//获取信息提示框位置左右
	public int getmPosition_pop() {
		return popPosition;
	}

	public void setKLineDataArray(ArrayList<PbKLineRecord> kLineRecords) {
		// The list is replaced without recounting; call updateAllData afterwards.
		this.kLineRecords = kLineRecords;
	}

}
