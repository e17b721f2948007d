/*
 * Searches the name tables of every market in the quote data for contracts that match a key, and
 * applies an optional caller filter first. Markets are walked in list order and items in table
 * order, so results keep that order. The walk stops as soon as maxCount is reached.
 */
package com.galrero.pbmobile.search;

import android.text.TextUtils;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;

import java.util.ArrayList;

/**
 * Search over the name tables of all markets the quote server announced: a contract matches when
 * its code (or exchange code) starts with the key or its name contains it (case-insensitive).
 */
public class PbNameTableSearch {

    public interface Filter {
        boolean accept(PbNameTableItem item);
    }

    /**
     * With no market info the result is empty. A null or blank key matches every item the filter
     * accepts, and a maxCount of zero or less means no limit.
     */
    public static ArrayList<PbNameTableItem> search(String key, Filter filter, int maxCount) {
        ArrayList<PbNameTableItem> result = new ArrayList<>();
        PbMarketBasicInfo info = PbHQDataManager.getInstance().getMarketInfo();
        if (info == null) {
            return result;
        }
        // The key is upper-cased once here and each field is upper-cased in matches, so the key
        // "ag" finds the code "ag2406" as well as "AG2406".
        String k = key == null ? "" : key.trim().toUpperCase();
        for (PbMarketBasicInfo market : info.mMarketList) {
            PbNameTable table = PbHQDataManager.getInstance().getNameTable(market.MarketID);
            if (table == null) {
                continue;
            }
            for (PbNameTableItem item : table.getItems()) {
                if (filter != null && !filter.accept(item)) {
                    continue;
                }
                if (TextUtils.isEmpty(k) || matches(item, k)) {
                    result.add(item);
                    if (maxCount > 0 && result.size() >= maxCount) {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    private static boolean matches(PbNameTableItem item, String key) {
        return (item.ContractID != null && item.ContractID.toUpperCase().startsWith(key))
                || (item.ExchContractID != null && item.ExchContractID.toUpperCase().startsWith(key))
                || (item.ContractName != null && item.ContractName.toUpperCase().contains(key));
    }
}
