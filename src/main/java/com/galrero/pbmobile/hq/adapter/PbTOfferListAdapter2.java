/*
 * Fills the rows of an option T-shaped quote table. Each row is a LinearLayout of text cells, one
 * cell per column field id from the global title settings, and each cell is filled from that row's
 * record and the shared reference record. The scroll callbacks registered by initListener store
 * the measured widths and scroll offset. computeVisibleRange turns these into a 1-based column
 * span, so getView rebinds only the columns on screen. reverse mirrors the column order.
 * mTPosition marks one row, and that row's strike price colours every row.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.MySimpleTextView;
import com.galrero.pbmobile.hq.views.tlist.PbTListLinearLayout;
import com.galrero.pbmobile.hq.views.tlist.PbTListScrollListener;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * 期权T型表——数据适配器
 */
public class PbTOfferListAdapter2 extends PbBaseHQAdapter {


    /**
     * Passed to every cell binding and refreshed through searchBiaoDi; while it is null, getView
     * shows only "--" placeholders.
     */
    private PbStockRecord referenceRecord;//对应的起权 标的code

    private LayoutInflater inflater;

    private ArrayList<PbMyTitleSetting> titleSettings;
    private ArrayList<Integer> titleIds;
    private int titleCount;

    /**
     * When true, column i is drawn in child count-1-i, so the four wide columns become the last
     * four children.
     */
    private boolean reverse = false;

    public int getmTPosition() {
        return mTPosition;
    }

    /**
     * Caches the strike price of the given row for getView to compare each row against; it does
     * not refresh the list, so callers must notify afterwards.
     */
    public void setmTPosition(int mTPosition) {
        this.mTPosition = mTPosition;

        //更新平值行数据
        if (datas != null && datas.size() > 0) {
            // An out-of-range position (-1: no at-the-money row) leaves the previous
            // pingzhiStrikePrice in place.
            if (mTPosition >= 0 && mTPosition < datas.size()) {
                PbStockRecord stockRecord = datas.get(mTPosition);
                if (stockRecord != null && stockRecord.OptionRecord != null) {
                    pingzhiStrikePrice = stockRecord.OptionRecord.StrikePrice;
                }
            }
        }

    }

    /**
     * getView gives this row 2 px of vertical padding.
     */
    private int mTPosition;


    /**
     * Both widths come from the constructor, e.g. tableWidth 1000 and screenType 5 give
     * firstColumnWidth 200 and otherColumnWidth 250.
     */
    private int otherColumnWidth = 0; /// 除名字之外的列宽
    /**
     * Used by the first four columns (the fixed ones) both in addColumnViews and in the pixel math
     * of computeVisibleRange.
     */
    private int firstColumnWidth = 0; /// 名字列宽
    private float pingzhiStrikePrice;
    /**
     * Written only by the scroll listener and read through isVerticlScrolling; this adapter's own
     * binding never checks it.
     */
    private boolean verticalScrolling = false;  ///上下滑动中

    /**
     * Picks both the title array in updateNewTitle and which data manager getView queries.
     */
    private boolean qqMode = true;  ///是否是期权 true: 普通期权    False: 期货期权

    /**
     * These three stay at -1 until setFiltParames measures a laid-out view; any negative value
     * makes computeVisibleRange return an empty list, so whole rows are bound.
     */
    private int scrollWidth = -1;
    private int childWidth = -1;
    private int groupWidth = -1;
    private Context context;
    private PbTListLinearLayout listLayout;
    private ArrayList<PbStockRecord> datas;
    /**
     * Set by updateBiaodi and cleared by the next getView whose row has an option record, so the
     * underlying is searched once per request.
     */
    boolean biaodiPending = false;

    Handler handler;

    /**
     * With no list layout, initListener does nothing, and the visible range stays unknown unless
     * setFiltParames is called directly.
     */
    public PbTOfferListAdapter2(Context pbContext, int tableWidth, ArrayList<PbStockRecord> datas,
                                boolean reverse, int screenType, boolean isQQ, PbStockRecord record) {
        context = pbContext;
        this.datas = datas;
        this.reverse = reverse;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // screenType must be greater than 1, or the next line divides by zero.
        firstColumnWidth = tableWidth / screenType;
        otherColumnWidth = tableWidth / (screenType - 1);
        this.qqMode = isQQ;
        // Must run after qqMode is assigned, since it reads qqMode to pick the column set.
        updateNewTitle();
        referenceRecord = record;

        handler = new Handler();
    }

    /**
     * Same setup as the other constructor, but it keeps the layout so that initListener can attach
     * the scroll callbacks.
     */
    public PbTOfferListAdapter2(Context pbContext,int tableWidth, ArrayList<PbStockRecord> datas,
                                boolean reverse, int screenType, boolean isQQ, PbStockRecord record, PbTListLinearLayout pbTListLinearLayout){
        context = pbContext;
        this.datas = datas;
        this.reverse = reverse;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listLayout = pbTListLinearLayout;
        firstColumnWidth = tableWidth / screenType;
        otherColumnWidth = tableWidth / (screenType - 1);
        this.qqMode = isQQ;
        updateNewTitle();
        referenceRecord = record;

        handler = new Handler();
    }

    public float getPingzhiStrikePrice() {
        return pingzhiStrikePrice;
    }

    /**
     * Call after construction; each horizontal layout change or scroll stop re-measures the
     * visible scroll view and refreshes the list.
     */
    public void initListener() {
        if (listLayout != null) {
            listLayout.setOnPartRefreshListener(new PbTListScrollListener() {
                @Override
                public void onLayoutChanged(HorizontalScrollView partHorizontalScrollView, HorizontalScrollView fullHorizontalScrollView) {
                    // 0 is View.VISIBLE: the partial view is measured when it shows, otherwise the
                    // full one.
                    if (partHorizontalScrollView.getVisibility() == 0)
                        setFiltParames(partHorizontalScrollView, true);
                    else
                        setFiltParames(fullHorizontalScrollView, false);
                }

                @Override
                public void onVerticalScrollStop(ListView partRefreshList, ListView centerList, ListView fixedList) {
                    verticalScrolling = false;
                }

                @Override
                public void onVerticalStartScroll(ListView partRefreshList, ListView centerLsit, ListView fixedList) {
                    PbLog.d("==> scroll  VerticalScroll   ");
                    verticalScrolling = true;
                }

                @Override
                public void onHorizontalScrollStop(HorizontalScrollView partHorizontalScrollView, HorizontalScrollView fullHorizontalScrollView) {
                    if (partHorizontalScrollView.getVisibility() == 0)
                        setFiltParames(partHorizontalScrollView, true);
                    else
                        setFiltParames(fullHorizontalScrollView, false);
                }

                @Override
                public void onHorizontalStartScroll(HorizontalScrollView partHorizontalScrollView, HorizontalScrollView fullHorizontalScrollView) {
                }
            });
        }
    }


    /**
     * @param viewGroup
     * @param isPartRefresh 是否是局部刷新，反面计算显示的条目   ==false 非局部刷新
     */
    public void setFiltParames(ViewGroup viewGroup, boolean isPartRefresh) {
        // Returns early until the view is laid out and has a child. Example: with isPartRefresh,
        // childWidth 1500, groupWidth 600 and scrollX 300 store a scroll width of 1500-300-600 =
        // 600, counted from the right edge; otherwise scrollX itself is stored.
        if (viewGroup == null || viewGroup.getWidth() == 0)
            return;
        int groupWidth = viewGroup.getWidth();
        if (viewGroup.getChildCount() == 0)
            return;
        int childWidth = viewGroup.getChildAt(0).getWidth();
        if (childWidth != 0) {
            setWidthchangede(groupWidth, childWidth);
            if (isPartRefresh)
                setScrollWidth(childWidth - viewGroup.getScrollX() - groupWidth);
            else
                setScrollWidth(viewGroup.getScrollX());
            // Makes getView run again with the new visible range.
            notifyDataSetChanged();
        }
    }

    public boolean isVerticlScrolling() {
        return verticalScrolling;
    }

    private View verticalView1;
    private View verticalView2;
    private View verticalView3;
    private View verticalView4;

    public void initVerticalParames(View verticalView1, View verticalView2, View verticalView3, View verticalView4) {
        this.verticalView1 = verticalView1;
        this.verticalView2 = verticalView2;
        this.verticalView3 = verticalView3;
        this.verticalView4 = verticalView4;
    }

    /**
     * Triggers a refresh only when one of the four views is missing; when all are set, no
     * rebinding happens.
     */
    public void updataVerticalVisibleList() {
        if (verticalView1 == null || verticalView2 == null || verticalView3 == null || verticalView4 == null) {
            notifyDataSetChanged();
        } else {
            if(getCount() == 0)
                return;
            getCount();
        }
    }

    /**
     * Swaps the list reference without re-checking mTPosition, so pingzhiStrikePrice keeps its old
     * value until setmTPosition is called again.
     */
    public void setDatas(ArrayList<PbStockRecord> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public ArrayList<PbStockRecord> getDatas() {
        return datas;
    }

    /**
     * 更新T型表列配置
     */
    public void updateNewTitle() {
        if (qqMode) {
            titleSettings = PbGlobalData.getInstance().getQQTitleSettingArray_DZ();////普通期权T形表配置项{field,name}
        } else {
            titleSettings = PbGlobalData.getInstance().getQHQQTitleSettingArray_DZ();////期货期权T形表配置项{field,name}
        }

        // Rebuilt from scratch, so repeated calls do not append duplicates.
        titleIds = new ArrayList<Integer>();
        if (titleSettings != null && titleSettings.size() > 0) {
            for (PbMyTitleSetting titleSetting : titleSettings) {
                // Each id must be a decimal integer string; any other value makes parseInt throw
                // NumberFormatException.
                titleIds.add(Integer.parseInt(titleSetting.id));
            }
        }
        // 0 when the settings are null or empty, which makes getView show placeholders for every
        // row.
        titleCount = titleIds.size();

    }

    public void updateBiaodi() {
        biaodiPending = true;
    }

    public void setScrollWidth(int scrollWidth) {
        this.scrollWidth = scrollWidth;
    }

    public void setWidthchangede(int groupWidth, int childWidth) {
        this.groupWidth = groupWidth;
        this.childWidth = childWidth;
    }

    @Override
    public int getCount() {
        if (datas == null)
            return 0;
        else
            return datas.size();
    }

    @Override
    public Object getItem(int position) {
        if (datas == null)
            return null;
        else
            return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Cells are created only when a row is inflated, so a recycled row keeps the cell count
        // titleCount had at that time.
        if (convertView == null) {
            synchronized (this) {
                holder = new ViewHolder();


                convertView = inflater.inflate(R.layout.pb_hq_qq_t_hv_item_data2, null);

                holder.rowLayout = (LinearLayout) convertView;
                addColumnViews(titleCount, holder);  ///添加将要显示的列数，  不显示的需要后期添加，暂时认为不存在

                // 初始化ViewHolder结束
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The next three checks each end with a row of "--": no reference record, an empty
        // contract id, or no columns.
        if (referenceRecord == null) {
            resetRowText(holder);
            return convertView;
        }

        PbStockRecord stockRecord = datas.get(position);
        if (stockRecord.ContractID.isEmpty()) {
            resetRowText(holder);
            return convertView;
        }

        if (titleCount <= 0) {
            resetRowText(holder);
            return convertView;
        }

        if (qqMode){
            // The data manager is chosen by the same qqMode as the title array, so the records and
            // the field ids match.
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, stockRecord.MarketID, stockRecord.ContractID, false);
        }else {
            PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, stockRecord.MarketID, stockRecord.ContractID, false);
        }
        if (stockRecord.OptionRecord != null) {
            // The underlying is looked up when the reference still has no quote data or after
            // updateBiaodi; clearing the flag stops later rows from repeating the search.
            if (referenceRecord.HQRecord == null || biaodiPending) {  //如果是刚进来获取标的数据， 等待拉刷新
                if (qqMode){
                    PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(referenceRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
                }else {
                    PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(referenceRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
                }
                biaodiPending = false;
            }
        }

        if (holder.rowLayout == null || holder.rowLayout.getChildCount() == 0) {
            resetRowText(holder);
            return convertView;
        }

        int count = holder.rowLayout.getChildCount();
        // ints holds either the 1-based [start, end] column span or nothing. A missing or
        // one-element result falls back to binding every column.
        ArrayList<Integer> ints = computeVisibleRange(titleIds, titleCount);
        if (ints == null || ints.size() <= 1) {
            for (int i = 0; i < titleCount; i++) {
                if (reverse) {
                    // Mirrored index: with count 10, column 0 goes into child 9.
                    View childAt = holder.rowLayout.getChildAt(count - 1 - i);
                    if (childAt instanceof MySimpleTextView) {
                        bindCellText((MySimpleTextView) childAt, titleIds.get(i), stockRecord, referenceRecord);
                    }
                } else {
                    View childAt = holder.rowLayout.getChildAt(i);
                    if (childAt instanceof MySimpleTextView) {
                        bindCellText((MySimpleTextView) childAt, titleIds.get(i), stockRecord, referenceRecord);
                    }
                }
            }
        } else {
            // Converts the 1-based span to 0-based indexes, e.g. [3, 6] binds i = 2 through 5.
            for (int i = ints.get(0) - 1; i < ints.get(1); i++) {
                if (reverse) {
                    View childAt = holder.rowLayout.getChildAt(count - 1 - i);
                    if (childAt instanceof MySimpleTextView) {
                        bindCellText((MySimpleTextView) childAt, titleIds.get(i), stockRecord, referenceRecord);
                    }
                } else {
                    View childAt = holder.rowLayout.getChildAt(i);
                    if (childAt instanceof MySimpleTextView) {
                        bindCellText((MySimpleTextView) childAt, titleIds.get(i), stockRecord, referenceRecord);
                    }
                }
            }
        }
        if (stockRecord.OptionRecord != null) {
            // Colours the row by comparing its strike price with the at-the-money strike; -1f is
            // passed for rows without option data.
            PbViewTools.setColoView(stockRecord.OptionRecord.StrikePrice, pingzhiStrikePrice, convertView, reverse);
        } else {
            PbViewTools.setColoView(-1f, pingzhiStrikePrice, convertView, reverse);
        }



        // Padding is reset on every other row because recycled views may still carry the padding
        // of the at-the-money row.
        if (position == mTPosition){
            convertView.setPadding(0,2,0,2);
        }else{
            convertView.setPadding(0,0,0,0);

        }
        return convertView;
    }


    class ViewHolder {   // 正常的行
        LinearLayout rowLayout;

    }

    /**
     * 功能 添加列数
     */
    private void addColumnViews(int viewCount, ViewHolder viewHolder) {
        // The four fixed columns get firstColumnWidth and the rest get otherColumnWidth. In
        // reverse with viewCount 10, the children at i 6–9 (viewCount-1-i 3–0) are the wide ones.
        // Every cell starts as "--" in pb_color_t3.
        for (int i = 0; i < viewCount; i++) {
            LinearLayout.LayoutParams layoutParams = null;
            if (reverse) { //反向显示
                if (viewCount - 1 - i < 4) { //扣除四列
                    layoutParams = new LinearLayout.LayoutParams(firstColumnWidth,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                } else {
                    layoutParams = new LinearLayout.LayoutParams(otherColumnWidth,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                }
            } else {
                if (i < 4) { //扣除四列
                    layoutParams = new LinearLayout.LayoutParams(firstColumnWidth,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                } else {
                    layoutParams = new LinearLayout.LayoutParams(otherColumnWidth,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                }
            }
            int font = R.dimen.pb_xxh_font24;
            MySimpleTextView textView = new MySimpleTextView(context, Gravity.CENTER, font);
            textView.updateText("--");
            textView.updateTextColorAndInvalidateNow(context.getResources().getColor(R.color.pb_color_t3));
            viewHolder.rowLayout.addView(textView, layoutParams);
        }
    }


    /**
     * 根据横向滚动位置计算可见列的起止序号（从1开始），无法计算时返回空列表
     */
    private ArrayList<Integer> computeVisibleRange(ArrayList<Integer> ids, int count) {
        // Example: firstColumnWidth 200, otherColumnWidth 250, count 10, groupWidth 600,
        // scrollWidth 500. Then start 500 and end 1100 straddle the 800-pixel fixed boundary.
        // start falls in column 3 (400–600) and end in column 6 (1050–1300), so [3, 6] is
        // returned.
        ArrayList<Integer> results = new ArrayList<Integer>();

        // Fewer than four columns cannot hold the fixed block, so no range is computed.
        if (scrollWidth < 0 || childWidth < 0 || groupWidth < 0 || count < 4)
            return results;

        int start = scrollWidth;
        int end = scrollWidth + groupWidth;

        int every = firstColumnWidth;
        int fixedColumns = 4;
        int scarollColums = count - 4;

        int startIndex = 0;
        int endIndex = 0;
        int fistColumnEndX = firstColumnWidth * fixedColumns;
        // Pixel edges of fixed column i are (i-1)*firstColumnWidth and i*firstColumnWidth;
        // scrollable columns start at fistColumnEndX.
        if (end <= fistColumnEndX) { // 全在固定列
            for (int i = 1; i < fixedColumns + 1; i++) {
                if (index_LLessX((i - 1) * every, (i) * every, start)) {
                    startIndex = i;
                }
                if (index_LLessEqualR((i - 1) * every, (i) * every, end)) {
                    endIndex = i;
                }
            }
        } else if (start >= fistColumnEndX) { // 全在滚动列
            int every2 = otherColumnWidth;
            for (int i = 1; i < scarollColums + 1; i++) {
                if (index_LLessX(fistColumnEndX + (i - 1) * every2,
                        fistColumnEndX + (i) * every2, start)) {
                    startIndex = fixedColumns + i;
                }
                if (index_LLessEqualR(fistColumnEndX + (i - 1) * every2,
                        fistColumnEndX + (i) * every2, end)) {
                    endIndex = fixedColumns + i;
                }
            }
        } else if ((start < fistColumnEndX) && (fistColumnEndX < end)) { // 两者兼有
            int every2 = otherColumnWidth;
            for (int i = 1; i < fixedColumns + 1; i++) {
                if (index_LLessX((i - 1) * every, (i) * every, start)) {
                    startIndex = i;
                }
            }

            for (int i = 1; i < scarollColums + 1; i++) {
                if (index_LLessEqualR(fistColumnEndX + (i - 1) * every2, fistColumnEndX
                        + (i) * every2, end)) {
                    endIndex = fixedColumns + i;
                }
            }
        }

        // An edge that lands in no column, such as end beyond the last column's right edge, leaves
        // its index at 0. The empty result that follows means the whole row is bound.
        if (startIndex <= 0 || endIndex <= 0 || startIndex > endIndex || endIndex > count) {
        } else {
            results.add(startIndex);
            results.add(endIndex);
        }
        return results;
    }

    /**
     * A start on a boundary counts toward the column to its right, because the interval is closed
     * on the left.
     */
    private boolean index_LLessX(int L, int R, int x) {
        return (L <= x) && (x < R);
    }

    // 结束位置落在 (L, R] 区间内
    private boolean index_LLessEqualR(int L, int R, int x) {
        return (L < x) && (x <= R);
    }

    /**
     * Text and colour for the field id come from PbViewTools. The cell is updated only when its
     * current text is non-null, while getHQDownUpPrice is called in every case.
     */
    private void bindCellText(MySimpleTextView cellView, int id,
                              PbStockRecord stockRecord,
                              PbStockRecord referenceRecord) {
        String str = PbViewTools.getStringByFieldID(stockRecord, id, referenceRecord);
        if (cellView != null && cellView.getText() != null) {
            cellView.updateText(str);
            cellView.updateTextColorAndInvalidateNow(PbViewTools
                    .getColorByFieldID(stockRecord, id));
        }

        getHQDownUpPrice(id, cellView, this.referenceRecord, stockRecord);
    }

    /**
     * Reads the row height dimension in pixels from the application resources and truncates it to
     * int.
     */
    public int getItemHeight() {
        return (int) PbMobileApplication.getInstance().getResources()
                .getDimension(R.dimen.pb_hq_t_item_height);
    }

    /**
     * Puts "--" back into every text cell; the text colour is left as it was.
     */
    private void resetRowText(ViewHolder holder) {
        LinearLayout rowLayout = holder.rowLayout;
        for (int i = 0; i < rowLayout.getChildCount(); i++) {
            if (rowLayout.getChildAt(i) instanceof MySimpleTextView) {
                ((MySimpleTextView) rowLayout.getChildAt(i)).updateTextAndInvalidateNow("--");
            }
        }
    }
}
