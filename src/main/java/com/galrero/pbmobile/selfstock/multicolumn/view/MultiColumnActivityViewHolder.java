/*
 * Inflates the multi-column page once in the constructor. init then binds its widgets and installs
 * a vertical staggered grid with the given column count, backed by an inner adapter. The caller
 * feeds that adapter basic rows, an optional SelfStockDataManager for live records, and
 * per-position trend or K-line data. viewType picks which chart every cell shows. Cell taps reach
 * the listener kept on this holder, which the non-static inner adapter reads directly. Every field
 * except rootView stays null until init runs, so init must come before any other call.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.multicolumn.PbMultiColumnSettings;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.KLineDataBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.SelfStockDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Views of the multi-column self-stock page (layout pb_multi_column_self_stock): chart-kind tabs,
 * one/two-column buttons, connection banner, pull-to-refresh grid of chart cells and the empty
 * hint.
 */
public class MultiColumnActivityViewHolder {

    /**
     * Receives the adapter position of the tapped cell; the cell click handler does not read the
     * returned boolean.
     */
    public interface OnTapClickListener {
        boolean onTap(int position);
    }

    public View rootView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView rvMultiColumn;
    public RadioGroup mRgTrendKline;
    public View multiButton;
    public View singleButton;
    /**
     * Created by init; its cells read tapClickListener from the enclosing holder.
     */
    public MultiColumnAdapter multiColumnAdapter;
    private TextView emptyView;
    /**
     * Read when a click happens, not when a cell is bound, so a listener set after the cells exist
     * still receives taps.
     */
    private OnTapClickListener tapClickListener;

    public MultiColumnActivityViewHolder(Activity activity) {
        // Inflated with a null parent, so the layout_ attributes of the XML root are not applied
        // until the caller attaches rootView.
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_multi_column_self_stock, null);
    }

    /**
     * columns becomes the span count; for example, 2 lays cells out two per row, and cells in a
     * row may differ in height.
     */
    public void init(Activity activity, int columns) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mul_swipe_refresh);
        rvMultiColumn = (RecyclerView) rootView.findViewById(R.id.mul_rv_self_stock);
        mRgTrendKline = (RadioGroup) rootView.findViewById(R.id.mul_rg_trend_kline);
        multiButton = rootView.findViewById(R.id.mul_btn_multi);
        singleButton = rootView.findViewById(R.id.mul_btn_single);
        emptyView = (TextView) rootView.findViewById(R.id.mul_tv_empty);
        rvMultiColumn.setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
        multiColumnAdapter = new MultiColumnAdapter(activity);
        rvMultiColumn.setAdapter(multiColumnAdapter);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Only the listener is kept; the context argument is not used.
     */
    public void setonTapClickListener(Context context, OnTapClickListener listener) {
        tapClickListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * @param empty true shows the "no self stock" hint instead of the grid
     */
    public void hasSelfStock(boolean empty) {
        // After this call exactly one of the hint and the refresh layout is visible.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        swipeRefreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public void initViewColors() {
        PbThemeManager tm = PbThemeManager.getInstance();
        rootView.setBackgroundColor(tm.getColorById("c_4_1"));
        emptyView.setTextColor(tm.getColorById("c_1_7"));
        // Rebinding every cell makes onBindViewHolder fetch the theme colours again.
        multiColumnAdapter.notifyDataSetChanged();
    }

    /**
     * Returns adapter positions of the currently attached children in child order; an entry is
     * RecyclerView.NO_POSITION when the grid cannot map that child to an adapter position.
     */
    public int[] getVisibleItemsPositons() {
        int count = rvMultiColumn.getChildCount();
        int[] positions = new int[count];
        for (int i = 0; i < count; i++) {
            positions[i] = rvMultiColumn.getChildAdapterPosition(rvMultiColumn.getChildAt(i));
        }
        return positions;
    }

    /**
     * Grid cells: name, last price and change percent over a trend or K-line chart.
     */
    public class MultiColumnAdapter extends RecyclerView.Adapter<MultiColumnAdapter.CellHolder> {

        private final Activity activity;
        private SelfStockDataManager dataManager;
        /**
         * Holds the value used until setViewType is called; PbMultiColumnSettings decides from it
         * whether cells show trend or K-line and which cycle.
         */
        private int viewType = 2;
        /**
         * Never null, because setBasicData replaces null with an empty list; its size alone sets
         * the item count.
         */
        private List<BasicInfoBean> basicData = new ArrayList<>();
        /**
         * May be null or shorter than basicData; bind checks the size before indexing and passes
         * null for missing positions.
         */
        private List<ArrayList<PbTrendRecord>> trendData;
        private List<KLineDataBean> kLineData;

        MultiColumnAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Without a manager, cells show the basic name, an empty price line and charts that have
         * no record.
         */
        public void setSelfStockDataManager(SelfStockDataManager dataManager) {
            this.dataManager = dataManager;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
            notifyDataSetChanged();
        }

        public void setBasicData(List<BasicInfoBean> data) {
            // The list is kept by reference, so later changes made by the caller show up only
            // after another notify.
            basicData = data == null ? new ArrayList<BasicInfoBean>() : data;
            notifyDataSetChanged();
        }

        public void setTrendData(List<ArrayList<PbTrendRecord>> data) {
            trendData = data;
            notifyDataSetChanged();
        }

        public void setKlineData(List<KLineDataBean> data) {
            kLineData = data;
            notifyDataSetChanged();
        }

        class CellHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView price;
            final TrendViewForMultiColumn trendView;
            final KLineViewForMultiColumn kLineView;

            CellHolder(LinearLayout cell, TextView title, TextView price, TrendViewForMultiColumn trendView, KLineViewForMultiColumn kLineView) {
                super(cell);
                this.title = title;
                this.price = price;
                this.trendView = trendView;
                this.kLineView = kLineView;
            }
        }

        @Override
        public CellHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Padding and chart height are given in dp and converted to pixels for this screen.
            int pad = PbViewTools.dip2px(activity, 6);
            int chartHeight = PbViewTools.dip2px(activity, 120);
            LinearLayout cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setPadding(pad, pad, pad, pad);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(activity);
            TextView price = new TextView(activity);
            cell.addView(title);
            cell.addView(price);
            // Both charts are built into every cell and bind only toggles their visibility.
            // Because all cells share one view type, a recycled holder can switch between trend
            // and K-line without being rebuilt.
            TrendViewForMultiColumn trendView = new TrendViewForMultiColumn(activity);
            KLineViewForMultiColumn kLineView = new KLineViewForMultiColumn(activity);
            cell.addView(trendView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, chartHeight));
            cell.addView(kLineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, chartHeight));
            final CellHolder holder = new CellHolder(cell, title, price, trendView, kLineView);
            // The position is read at click time because the holder may have been rebound since
            // creation; NO_POSITION during removal or relayout suppresses the callback.
            cell.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (tapClickListener != null && position != RecyclerView.NO_POSITION) {
                    tapClickListener.onTap(position);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(CellHolder holder, int position) {
            // This index is always in range because basicData sets the item count; the record and
            // chart sources are looked up separately and may be missing.
            BasicInfoBean bean = basicData.get(position);
            PbStockRecord record = dataManager == null ? null : dataManager.getRecord(position);
            PbThemeManager tm = PbThemeManager.getInstance();
            // Uses the record's name when it is present and non-empty; otherwise it falls back to
            // the basic row's contractName.
            holder.title.setText(record != null && record.ContractName != null && !record.ContractName.isEmpty()
                    ? record.ContractName : bean.contractName);
            holder.title.setTextColor(tm.getColorById("c_1_6"));
            if (record != null) {
                // Shows two field values of the record separated by two spaces, coloured by the
                // first field.
                holder.price.setText(PbViewTools.getStringByFieldID(record, 5) + "  " + PbViewTools.getStringByFieldID(record, 24));
                holder.price.setTextColor(PbViewTools.getColorByFieldID(record, 5));
            } else {
                // Cleared explicitly because holders are recycled; without this, a cell with no
                // record would keep the previous stock's price text and colour.
                holder.price.setText("");
                holder.price.setTextColor(tm.getColorById("c_1_6"));
            }
            boolean trend = PbMultiColumnSettings.isTrendView(viewType);
            holder.trendView.setVisibility(trend ? View.VISIBLE : View.GONE);
            holder.kLineView.setVisibility(trend ? View.GONE : View.VISIBLE);
            if (trend) {
                // A missing trend list is passed on as null, so the chart draws only its middle
                // line.
                ArrayList<PbTrendRecord> trends = trendData != null && position < trendData.size() ? trendData.get(position) : null;
                holder.trendView.setData(record, trends, totalMinutes(record));
            } else {
                KLineDataBean bars = kLineData != null && position < kLineData.size() ? kLineData.get(position) : null;
                // The cycle and bars are set before the record is handed over.
                holder.kLineView.setKLineData(PbMultiColumnSettings.getCycle(viewType), bars);
                holder.kLineView.updateData(record);
            }
        }

        /**
         * Trading minutes of the record's sessions (points of a full-day trend).
         */
        private int totalMinutes(PbStockRecord record) {
            // Without a record or with no sessions, the method returns the fixed 241.
            if (record == null || record.TradeFields <= 0) {
                return 241;
            }
            // Sums the minutes of each session and adds one, because N minutes span N+1 points.
            // For example, sessions of 60 and 90 minutes give 60 + 90 + 1 = 151 points.
            int total = 0;
            // The loop also stops at Start.length, so a TradeFields count larger than the array
            // does not index past Start.
            for (int i = 0; i < record.TradeFields && i < record.Start.length; i++) {
                total += PbSTD.getMinutes(record.Start[i], record.End[i]);
            }
            return total + 1;
        }

        @Override
        public int getItemCount() {
            // Driven by basicData only; trend and K-line lists shorter than it leave the later
            // cells without a chart.
            return basicData.size();
        }
    }
}
