/*
 * Landscape K-line chart built on PbKlineView. SetCycle swaps in the shared global bar list for
 * the chosen cycle, and layoutPanes splits the client area between the price pane and an optional
 * indicator pane. The update and scroll methods refresh mbKLineInFirst after each redraw or
 * scroll, so the page can tell when the window has reached the oldest loaded bar. The bar lists
 * belong to PbGlobalData and are only handed to the base view here.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;

import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.stockdetail.common.kline.PbKlineView;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * K-line of the landscape detail page: draws the landscape bar lists (day, week, month or minute,
 * chosen by the cycle), shows or hides the sub chart as the landscape setting says, and tells the
 * page when the oldest loaded bar is on screen (mbKLineInFirst) so it can load older bars.
 */
public class PbLandScapeKLineView extends PbKlineView {

    /** the oldest loaded bar is visible */
    public boolean mbKLineInFirst;
    /** a request for older bars is pending */
    public boolean mbKLineRequesting;
    private int kLineTop;

    public PbLandScapeKLineView(Context context, boolean showSubIndex, boolean showTradeLines) {
        super(context, false);
        // The view starts on the landscape day list until SetCycle chooses another.
        setKLineDataArray(PbGlobalData.getInstance().getLandKLineDataArray());
    }

    @Override
    public void SetCycle(int cycle) {
        super.SetCycle(cycle);
        PbGlobalData data = PbGlobalData.getInstance();
        ArrayList<PbKLineRecord> list;
        // Cycle 2 picks the week list; 3, 13 and 14 the month list; 6 and 8 to 12 the minute list;
        // any other value the day list. The base cycle is set before the list is swapped.
        if (cycle == 2) {
            list = data.getLandKLineWeekArray();
        } else if (cycle == 3 || cycle == 13 || cycle == 14) {
            list = data.getLandKLineMonthArray();
        } else if (cycle == 8 || cycle == 12 || cycle == 6 || cycle == 9 || cycle == 11 || cycle == 10) {
            list = data.getLandKLineMinArray();
        } else {
            list = data.getLandKLineDataArray();
        }
        setKLineDataArray(list);
    }

    public int GetCycle() {
        return getCycle();
    }

    public ArrayList<PbKLineRecord> getKLineData() {
        return getKLineRecords();
    }

    public PbKLineRecord getFirstKLine() {
        ArrayList<PbKLineRecord> list = getKLineRecords();
        // Returns null when no list is set or the list is empty.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public int getCurrentSelectIndex() {
        return getKIndex();
    }

    public void resetKLineParam() {
        resetParam();
        // Only mbKLineInFirst is cleared here; mbKLineRequesting keeps its value.
        mbKLineInFirst = false;
    }

    /**
     * Top of the chart on screen, for placing popups.
     */
    public void setKLineTop(int top) {
        kLineTop = top;
    }

    public int getKLineTop() {
        return kLineTop;
    }

    /**
     * @param keepSelection unused difference: the view always keeps the crosshair bar while it is shown
     */
    public void updateAllData(boolean keepSelection) {
        updateAllData();
        // True only when the window starts at bar 0 and there is at least one bar, so an empty
        // list never reports the oldest bar as visible.
        mbKLineInFirst = m_iStart == 0 && getKLineRecords() != null && !getKLineRecords().isEmpty();
    }

    /**
     * Older bars were put in front of the list (setStartIndexAdd already moved the window).
     */
    public void updateWithHistory() {
        updateAllData();
        // Unlike updateAllData(boolean), this does not check whether the list is empty; a window
        // starting at index 0 is enough.
        mbKLineInFirst = m_iStart == 0;
    }

    /**
     * The indicator settings changed: reload the chosen indicators and redraw.
     */
    public void updateKLineIndexs() {
        PbIndexManager.getInstance().readUserIndicatorsFromLocal(getContext());
        updateAllSelectedIndexs();
        updateAllData();
    }

    /**
     * Hides the crosshair title and popup.
     */
    public void DismissTitle(boolean dismiss) {
        if (dismiss) {
            mPopinfoFlag = false;
            invalidate();
        }
    }

    @Override
    public boolean onScrollLine(float downY, float dX, float dY) {
        boolean ret = super.onScrollLine(downY, dX, dY);
        // After the base scroll has moved the window, its end-of-data flag becomes mbKLineInFirst.
        mbKLineInFirst = mbKLineDataOver;
        return ret;
    }

    /**
     * The landscape sub chart was switched on or off: lay the panes out again.
     */
    public void processSubViewDisplaySwitch() {
        layoutPanes();
        updateAllData();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Panes are recomputed only when the size or position changed, and the data is then
        // redrawn into them.
        if (changed) {
            layoutPanes();
            updateAllData();
        }
    }

    /**
     * With the sub chart shown the indicator pane takes the bottom third; without it the price pane
     * reaches down to the time labels.
     */
    private void layoutPanes() {
        // Worked example with the sub chart shown: mClientRect.bottom 305 and height 305 give
        // mTechBottomY 300 and mTechTopY 300 - 295 / 3 = 202. With mFontH 20, mKlineBottomY is
        // 162. With mKlineTopY 10, the four grid gaps are 38.0 each and mKlineMiddleY is 86.
        mTechBottomY = mClientRect.bottom - 5;
        if (PbContractDetailUtil.isLandscapeSubViewShow()) {
            mTechTopY = mTechBottomY - (mClientRect.height() - 2 * 5) / 3;
            mKlineBottomY = mTechTopY - mFontH * 2;
        } else {
            // The indicator pane gets zero height here, and drawISubIndex also skips drawing in
            // this case.
            mTechTopY = mTechBottomY;
            mKlineBottomY = mTechBottomY - mFontH * 2;
        }
        mLineSpace = (mKlineBottomY - mKlineTopY) / 4.0;
        mKlineMiddleY = (int) (mKlineTopY + 2.0 * mLineSpace);
    }

    @Override
    public void drawISubIndex(Canvas canvas) {
        if (PbContractDetailUtil.isLandscapeSubViewShow()) {
            super.drawISubIndex(canvas);
        }
    }
}
