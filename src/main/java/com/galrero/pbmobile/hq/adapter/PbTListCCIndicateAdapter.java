/*
 * Draws one narrow TextView per row of one side of the T board, using the same item height as the
 * board so the rows line up. Each bind asks QQHqUtils whether the row's option is held, and
 * compares its strike with the at-the-money price set through setPingZhiPrice. The shading changes
 * only when the caller sets a new price and the list is redrawn.
 */
package com.galrero.pbmobile.hq.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbQiQuanFragment;
import com.galrero.pbmobile.stockdetail.option.QQHqUtils;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Narrow column beside one side of the T board: marks the rows whose contract the trade account
 * holds ("持"), with in-the-money rows (relative to the at-the-money strike) on a shaded background.
 */
public class PbTListCCIndicateAdapter extends BaseAdapter {

    private final ArrayList<PbStockRecord> rows;
    private final boolean left;
    /**
     * This is 0 until set, and while it is 0 or less no row is shaded.
     */
    private float pingZhiPrice;

    /**
     * @param left true for the call side (left), false for the put side
     */
    public PbTListCCIndicateAdapter(ArrayList<PbStockRecord> rows, boolean left) {
        this.rows = rows;
        this.left = left;
    }

    public void setPingZhiPrice(float price) {
        pingZhiPrice = price;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The rows are always plain TextViews built here, so the cast holds for views recycled
        // from this adapter.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(parent.getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(10);
            int height = (int) parent.getContext().getResources().getDimension(R.dimen.pb_hq_t_item_height);
            // The height comes from the same dimension as the T board rows, so each mark sits
            // beside its contract.
            cell.setLayoutParams(new AbsListView.LayoutParams(PbQiQuanFragment.WIDTH_CC_VIEW, height));
        }
        PbStockRecord record = rows.get(position);
        // A null record gets Integer.MAX_VALUE, which, like a result of 0, shows no mark.
        int held = record == null ? Integer.MAX_VALUE : QQHqUtils.checkTradeChicang(record.OptionRecord);
        PbThemeManager tm = PbThemeManager.getInstance();
        if (held != Integer.MAX_VALUE && held != 0) {
            cell.setText("持");
            cell.setTextColor(tm.getColorById("c_1_2"));
        } else {
            // The text is cleared every time, so a recycled cell does not keep the mark of another
            // row.
            cell.setText("");
        }
        boolean inTheMoney = false;
        if (record != null && record.OptionRecord != null && pingZhiPrice > 0) {
            float strike = record.OptionRecord.StrikePrice;
            // On the call side, strikes below the price are in the money; on the put side, strikes
            // above it are. For example, with a price of 3.0 a 2.9 call and a 3.1 put are shaded,
            // and a 3.0 strike is shaded on neither side.
            inTheMoney = left ? strike < pingZhiPrice : strike > pingZhiPrice;
        }
        // Colour 0 is fully transparent, which clears the shade left on a recycled cell.
        cell.setBackgroundColor(inTheMoney ? tm.getColorById("c_4_12") : 0);
        return cell;
    }
}
