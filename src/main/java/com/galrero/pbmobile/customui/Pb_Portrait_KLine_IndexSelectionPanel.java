/*
 * Builds one clickable row per sub indicator the K-line has selected and keeps one row
 * highlighted. updateData rebuilds the rows and reapplies the stored selection. A row tap changes
 * the K-line first, redraws it, moves the highlight and only then notifies the outside listener.
 * The size getters let a caller place the panel before it is laid out.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.stockdetail.common.kline.PbKlineView;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Sub-indicator picker shown over the portrait K-line: one row per selected sub indicator; a tap
 * switches the K-line's sub chart to it and then calls the panel's click listener.
 */
public class Pb_Portrait_KLine_IndexSelectionPanel extends LinearLayout {

    private final PbKlineView klineView;
    private final boolean loadLocalData;
    /**
     * Fixed row size in pixels: 100 by 36 dp, scaled by the screen density.
     */
    private final int rowWidth;
    private final int rowHeight;
    private View.OnClickListener clickListener;
    /**
     * Highlighted row index; -1 highlights none.
     */
    private int selection = -1;

    public Pb_Portrait_KLine_IndexSelectionPanel(Context context, PbKlineView klineView, boolean loadLocalData) {
        super(context);
        this.klineView = klineView;
        this.loadLocalData = loadLocalData;
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        rowWidth = (int) (100 * density);
        rowHeight = (int) (36 * density);
    }

    public void setViewOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Rebuilds the rows from the K-line's selected sub indicators.
     */
    public void updateData() {
        removeAllViews();
        // Rows are removed before this check, so a null list leaves an empty panel with its
        // earlier background.
        ArrayList<PbIndexBean> indexes = klineView.getSelectedSubIndexs();
        if (indexes == null) {
            return;
        }
        PbThemeManager tm = PbThemeManager.getInstance();
        setBackgroundColor(tm.getColorById("c_4_1"));
        for (int i = 0; i < indexes.size(); i++) {
            final int position = i;
            TextView row = new TextView(getContext());
            PbIndexBean bean = indexes.get(i);
            // A missing name shows only the id.
            row.setText(bean.IndexName != null ? bean.IndexId + " " + bean.IndexName : bean.IndexId);
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(v -> {
                // The K-line is switched and redrawn before the listener runs, so the listener
                // sees the new sub chart.
                klineView.setSelectedSubIndexPosition(position);
                klineView.updateAllData();
                setSelection(position);
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            });
            addView(row, new LayoutParams(rowWidth, rowHeight));
        }
        // The earlier selection is reapplied after the rebuild. An index past the new rows
        // highlights nothing.
        setSelection(selection);
    }

    public void setSelection(int position) {
        selection = position;
        PbThemeManager tm = PbThemeManager.getInstance();
        // Colours every row, so the previous highlight is cleared without tracking it.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(tm.getColorById(i == position ? "c_1_2" : "c_1_6"));
        }
    }

    public boolean isLoadLocalData() {
        return loadLocalData;
    }

    public int getTotalWidth() {
        // The panel is one column, so its width is one row's width.
        return rowWidth;
    }

    public int getTotalHeight() {
        // At least one row high even when empty. Example: 36 dp at density 2 gives 72 px per row,
        // and 3 rows give 216 px.
        return Math.max(1, getChildCount()) * rowHeight;
    }
}
