/*
 * Builds and fills the rows of an option quote list from a shared list of PbStockRecord. getView
 * reuses a recycled row only when its tag holds a Holder; otherwise newRow builds a row and its
 * horizontal scroller is handed to the fragment so all rows scroll together. bindRow then writes
 * the name and one text per FIELDS entry, and puts one click action on every cell. newRow, bindRow
 * and openDetail are package-level statics, so PbSaiXuanQQListAdapter reuses the same row layout
 * and detail navigation with its own data.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.hq.PbQiQuanFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * Rows of the hot-option list: the contract name, then the 18 quote columns of the header
 * (item2..item19) in a horizontal scroller that moves with the header. A tap opens the detail page; a long
 * press is the list's item long click.
 */
public class PbCustomOptionListAdapter extends BaseAdapter {

    /** Quote field of each column; the fields from 300 on are computed against the underlying. */
    private static final int[] FIELDS = {5, 17, 24, 72, 73, 6, 305, 306, 320, 319, 300, 301, 304, 314, 315, 317, 316, 318};

    private final Activity activity;
    private final PbQiQuanFragment fragment;
    /**
     * The adapter reads this list directly, with no copy of its own, so getCount, getView and the
     * click action all see later changes to it, and openDetail receives the whole list as the
     * flip-through order.
     */
    private final ArrayList<PbStockRecord> rows;

    public PbCustomOptionListAdapter(Activity activity, PbQiQuanFragment fragment, ArrayList<PbStockRecord> rows, View headView) {
        this.activity = activity;
        this.fragment = fragment;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the views of one row in the row's tag, so rebinding needs no view lookups. cells[i]
     * always shows FIELDS[i], so the array and FIELDS must keep the same length and order.
     */
    static class Holder {
        TextView name;
        PbCHScrollView scrollView;
        TextView[] cells = new TextView[FIELDS.length];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if its tag is a Holder; any other view is replaced, so
        // the casts to Holder below cannot fail.
        if (convertView == null || !(convertView.getTag() instanceof Holder)) {
            convertView = newRow(activity);
            // Only newly built rows are registered with the fragment, so each scroller is added
            // once and recycled rows are not registered again.
            fragment.addHViews(((Holder) convertView.getTag()).scrollView);
        }
        // An out-of-range position returns the row unbound, still showing whatever it showed
        // before, instead of throwing.
        if (position < 0 || position >= rows.size()) {
            return convertView;
        }
        // The click lambda captures this position and the rows list itself, and reads the list
        // only when tapped.
        bindRow((Holder) convertView.getTag(), rows.get(position), v -> openDetail(activity, rows, position));
        return convertView;
    }

    /**
     * Row: name cell, then the quote cells in a horizontal scroller (holder in the row's tag).
     */
    static View newRow(Activity activity) {
        int screenWidth = PbViewTools.getScreenSize(activity).widthPixels;
        // Each quote cell is two sevenths of the screen width. For example, 1080 px gives 1080*2/7
        // = 308 px with integer division, so the 18 cells make a strip of 5544 px that the
        // scroller pans.
        int width = screenWidth * 2 / 7;
        int height = (int) activity.getResources().getDimension(R.dimen.pb_hq_t_item_height);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        Holder holder = new Holder();
        holder.name = newCell(activity, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        holder.name.setPadding(PbViewTools.dip2px(activity, 12), 0, 0, 0); // as the head's 合约
        // half the width (as the head's 合约 column) so an option's whole name shows, as on the self-stock tab
        row.addView(holder.name, new LinearLayout.LayoutParams(screenWidth / 2, height));
        holder.scrollView = new PbCHScrollView(activity);
        holder.scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout cells = new LinearLayout(activity);
        for (int i = 0; i < FIELDS.length; i++) {
            holder.cells[i] = newCell(activity, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            // setPadding takes pixels, so this right gap is 20 px whatever the screen density.
            holder.cells[i].setPadding(0, 0, 20, 0);
            cells.addView(holder.cells[i], new LinearLayout.LayoutParams(width, height));
        }
        holder.scrollView.addView(cells);
        // The scroller fills what the name cell (screenWidth/2) leaves. On a 1080 px screen that
        // is 540 px, so fewer than two 308 px cells show at a time.
        row.addView(holder.scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // getView and PbSaiXuanQQListAdapter cast getTag() to Holder, so the tag must be set
        // before the row is returned.
        row.setTag(holder);
        return row;
    }

    /**
     * Fills a row from the record (fields from 300 on computed against its underlying).
     */
    static void bindRow(Holder holder, PbStockRecord record, View.OnClickListener open) {
        // The underlying starts as an empty record. searchBiaoDi fills it only when the record
        // carries an OptionRecord, looked up with OptionRecord.StockMarket and StockCode.
        PbStockRecord underlying = new PbStockRecord();
        if (record.OptionRecord != null) {
            PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(underlying, record.OptionRecord.StockMarket, record.OptionRecord.StockCode);
        }
        holder.name.setText(record.ContractName);
        PbThemeManager.getInstance().setTextColor(holder.name, "c_1_6");
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            holder.cells[i].setText(field >= 300 ? PbViewTools.getStringByFieldID(record, field, underlying)
                    : PbViewTools.getStringByFieldID(record, field));
            // The colour is always taken from the record alone, even for the fields computed
            // against the underlying.
            holder.cells[i].setTextColor(PbViewTools.getColorByFieldID(record, field));
        }
        // The same listener goes on the name and on every quote cell, so a tap anywhere in the row
        // opens the detail page. It is replaced on each bind, so a recycled row opens its new
        // position.
        holder.name.setOnClickListener(open);
        for (TextView cell : holder.cells) {
            cell.setOnClickListener(open);
        }
    }

    private static TextView newCell(Activity activity, int gravity) {
        TextView tv = new TextView(activity);
        tv.setGravity(gravity);
        tv.setSingleLine(true);
        // setTextSize(float) is in sp, so these cells follow the user's font scale.
        tv.setTextSize(15);
        // a long press goes up to the list's item long-click listener (the row menu)
        tv.setLongClickable(true);
        return tv;
    }

    /**
     * Opens the detail page (801001) of the row, with the list as the contracts to flip through.
     */
    static void openDetail(Activity activity, ArrayList<PbStockRecord> rows, int position) {
        PbStockRecord record = rows.get(position);
        // A row with MarketID 0 or no ContractID makes the tap do nothing, and the global list is
        // left untouched.
        if (record.MarketID == 0 || record.ContractID == null || record.ContractID.isEmpty()) {
            return;
        }
        // mCurrentStockArray is global state shared with the detail page. It is cleared and
        // refilled with every row, including rows that would fail the check above, so stockindex =
        // position points at the same contract in it. For example, tapping row 3 of 10 gives a
        // 10-item array and index 3.
        PbGlobalData.getInstance().mCurrentStockArray.clear();
        for (PbStockRecord r : rows) {
            PbNameTableItem item = new PbNameTableItem();
            item.MarketID = r.MarketID;
            item.ContractID = r.ContractID;
            item.GroupFlag = r.GroupFlag;
            PbGlobalData.getInstance().mCurrentStockArray.add(item);
        }
        Intent intent = new Intent();
        intent.putExtra("market", record.MarketID);
        intent.putExtra("code", record.ContractID);
        intent.putExtra("groupflag", record.GroupFlag);
        intent.putExtra("stockindex", position);
        // The command is started from the given activity, and the intent carries market, code,
        // groupflag and the index into mCurrentStockArray.
        PbUIManager.getInstance().execUICommand(new PbUICommand(801001, activity, intent, false));
    }
}
