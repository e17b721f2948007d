/*
 * Gives quote adapters a helper that remembers each cell's last contract and price in the cell's
 * tag. When a later call shows the same contract with a different non-zero price, the helper tints
 * the cell's background in the up or down colour for half a second.
 */
package com.galrero.pbmobile.hq.adapter;

import android.widget.BaseAdapter;

import com.galrero.pbmobile.customui.MySimpleTextView;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Base of quote list adapters: marks a price cell whose value went up or down since it was last
 * shown by flashing its background in the up/down colour.
 */
public abstract class PbBaseHQAdapter extends BaseAdapter {

    /**
     * How long, in milliseconds, the tint stays before the background is cleared.
     */
    private static final int FLASH_MILLIS = 500;
    /**
     * Alpha byte 0x40, which is 64 of 255 or about 25 percent opacity, applied over the theme
     * colour's RGB.
     */
    private static final int FLASH_ALPHA = 0x40000000;

    /**
     * @param fieldId    quote field shown in the cell; only the last price (5) is marked
     * @param cell       the cell
     * @param underlying record the field may be computed against (unused for the last price)
     * @param record     the row's record
     */
    protected void getHQDownUpPrice(int fieldId, final MySimpleTextView cell, PbStockRecord underlying, PbStockRecord record) {
        if (cell == null || record == null || fieldId != 5) {
            return;
        }
        // Market plus contract id identifies the row's contract across calls.
        String key = record.MarketID + record.ContractID;
        float price = PbViewTools.getPriceByFieldNo(fieldId, record);
        Object tag = cell.getTag();
        // The tag is stored before the comparison, so the next call always compares against this
        // price.
        cell.setTag(new Object[]{key, price});
        // A first showing, or a recycled cell now showing another contract, only records the price
        // and does not flash.
        if (!(tag instanceof Object[]) || !key.equals(((Object[]) tag)[0])) {
            return;
        }
        float last = (Float) ((Object[]) tag)[1];
        // Zero on either side is skipped, so a price appearing from or dropping to 0 never
        // flashes.
        if (price == last || price == 0 || last == 0) {
            return;
        }
        // For example, a last price of 10.0 followed by 10.5 picks the up colour, and 9.5 picks
        // the down colour.
        int color = price > last ? PbThemeManager.getInstance().getUpColor() : PbThemeManager.getInstance().getDownColor();
        // Keeps the colour's RGB and replaces its alpha, so the theme colour shows as a faint
        // tint.
        cell.setBackgroundColor((color & 0x00ffffff) | FLASH_ALPHA);
        // Resets the background to 0, which is fully transparent, after 500 ms. A fresh flash
        // within that time is cleared by the earlier callback.
        cell.postDelayed(() -> cell.setBackgroundColor(0), FLASH_MILLIS);
    }
}
