/*
 * Serves both as one market record and as the container of all markets. Lookups and updates go
 * through mMarketList and match on MarketID. Group lookups first find the market, then scan that
 * market's groups.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * Market info from the HQ engine. The instance PbHQDataManager holds is the list of all markets; each item of
 * the list is one market (id, code, name) with its groups (offset, flag, code, trading sessions hhmm).
 */
public class PbMarketBasicInfo {
    public short MarketID;
    public String Code = "";
    public String Name = "";
    public ArrayList<PbMarketGroupInfo> mGroupList = new ArrayList<PbMarketGroupInfo>();
    public ArrayList<PbMarketBasicInfo> mMarketList = new ArrayList<PbMarketBasicInfo>();

    public static class PbMarketGroupInfo {
        public short Offset;
        public short Flag;
        public String Code = "";
        public String Name = "";
        public byte TradeFields;
        public int[] Start = new int[4];
        public int[] End = new int[4];
    }

    /**
     * Linear search that returns the first item with this MarketID, or null when none matches.
     */
    public PbMarketBasicInfo getItemByMarket(short market) {
        for (PbMarketBasicInfo item : mMarketList) {
            if (item.MarketID == market) {
                return item;
            }
        }
        return null;
    }

    /** Replaces (or adds) the item of its market. */
    public void setItem(PbMarketBasicInfo item) {
        // A matching item is replaced at its position, so list order stays the same; an unknown
        // market is appended at the end.
        for (int i = 0; i < mMarketList.size(); i++) {
            if (mMarketList.get(i).MarketID == item.MarketID) {
                mMarketList.set(i, item);
                return;
            }
        }
        mMarketList.add(item);
    }

    /** The group of the market with the given group code, or, when the code is null, with the given offset. */
    public PbMarketGroupInfo searchMarketGroupInfo(short market, String groupCode, short groupOffset) {
        PbMarketBasicInfo item = getItemByMarket(market);
        if (item == null) {
            return null;
        }
        for (PbMarketGroupInfo group : item.mGroupList) {
            // A non-null groupCode decides alone and groupOffset is then ignored. For example,
            // searching with a null code and offset 2 returns the first group whose Offset is 2.
            if (groupCode != null ? groupCode.equals(group.Code) : group.Offset == groupOffset) {
                return group;
            }
        }
        return null;
    }
}
