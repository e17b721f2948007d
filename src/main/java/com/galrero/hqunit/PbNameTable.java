package com.galrero.hqunit;

import java.util.ArrayList;

/**
 * A market's name table (all its contracts), filled by PbHQService.HQGetNameTableBinary.
 */
public class PbNameTable {
    public short MarketID;
    private final ArrayList<PbNameTableItem> mItems = new ArrayList<PbNameTableItem>();

    public void addItem(PbNameTableItem item) {
        mItems.add(item);
    }

    public void clear() {
        mItems.clear();
    }

    public int size() {
        return mItems.size();
    }

    public ArrayList<PbNameTableItem> getItems() {
        return mItems;
    }

    /** Copies the contract (market, code) into out; false when the table has no such contract. */
    public boolean getItemData(PbNameTableItem out, short market, String code) {
        for (PbNameTableItem item : mItems) {
            if (item.MarketID == market && item.ContractID.equals(code)) {
                out.copyData(item);
                return true;
            }
        }
        return false;
    }

    public boolean getItemData(PbNameTableItem out, int market, String code) {
        return getItemData(out, (short) market, code);
    }
}
