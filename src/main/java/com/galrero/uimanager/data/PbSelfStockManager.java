/*
 * Keeps an in-memory copy of the self-selected contracts and mirrors each change to the self-stock
 * module. initSelfData asks the module to load, and parseSelfStock replaces the list with the
 * answer. addSelfStock and delSelfStock edit the list and then write the whole list back through
 * save. All list access is synchronized on the single instance.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.platform.PbSelfStockService;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * The self-selected contracts, stored by the self-stock module ("PbModuleSelfStock") in a local file.
 * Rows of the stored list: "11" market, "10" code, "22" name, "GroupFlag", "GroupOffset".
 */
public class PbSelfStockManager {
    /** Most contracts the list may hold. */
    public static final int MAX_SELF_STOCK_NUM = 100;

    private static PbSelfStockManager sInstance;
    private final ArrayList<PbCodeInfo> mList = new ArrayList<PbCodeInfo>();
    /**
     * Reused output holder: each queryModule call fills its mModuleObj, which service() then
     * reads.
     */
    private final PbModuleObject mModule = new PbModuleObject();

    public static synchronized PbSelfStockManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbSelfStockManager();
        }
        return sInstance;
    }

    private PbSelfStockService service() {
        // Looks the module up on every call; initSelfData and save skip the request when this
        // returns null.
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, mModule);
        return (PbSelfStockService) mModule.mModuleObj;
    }

    /** Asks the module for the stored list; parseSelfStock takes the answer. */
    public void initSelfData() {
        PbSelfStockService service = service();
        if (service != null) {
            service.load(0, 0);
        }
    }

    /** The module's answer (module 90005): the stored list replaces the one held. */
    public synchronized void parseSelfStock(JSONObject json) {
        // An answer without a "data" array leaves the held list unchanged.
        if (json == null || !(json.get("data") instanceof JSONArray)) {
            return;
        }
        mList.clear();
        for (Object o : (JSONArray) json.get("data")) {
            JSONObject row = (JSONObject) o;
            // Numbers arrive as strings, are parsed with PbSTD.StringToInt and are narrowed to
            // short. The argument order is market, code, offset, name, flag.
            mList.add(new PbCodeInfo((short) PbSTD.StringToInt(row.getAsString("11")), row.getAsString("10"),
                    (short) PbSTD.StringToInt(row.getAsString("GroupOffset")), row.getAsString("22"),
                    (short) PbSTD.StringToInt(row.getAsString("GroupFlag"))));
        }
    }

    /**
     * Adds the contracts; the module's request number (>= 0), -1 when one is in the list already, -2 when the
     * list would hold more than MAX_SELF_STOCK_NUM. Nothing is added on a negative result.
     */
    public synchronized int addSelfStock(int owner, int recv, String type, ArrayList<PbCodeInfo> codes) {
        // The whole batch is checked before anything changes, so a rejected call leaves the list
        // untouched.
        for (PbCodeInfo info : codes) {
            if (isStockExist(info.ContractID, info.MarketID)) {
                return -1;
            }
        }
        // Example: with 98 held and 3 to add, 101 > 100 gives -2; with 2 to add, exactly 100 is
        // allowed.
        if (mList.size() + codes.size() > MAX_SELF_STOCK_NUM) {
            return -2;
        }
        for (PbCodeInfo info : codes) {
            // Each contract is copied into a new PbCodeInfo, so later changes to the caller's
            // objects do not alter the list.
            mList.add(new PbCodeInfo(info.MarketID, info.ContractID, info.GroupOffset, info.ContractName, info.GroupFlag));
        }
        return save(owner, recv);
    }

    /** Removes the contract; the module's request number (>= 0), -1 when it is not in the list. */
    public synchronized int delSelfStock(int owner, int recv, String type, PbCodeInfo code) {
        for (int i = 0; i < mList.size(); i++) {
            PbCodeInfo info = mList.get(i);
            // Matches on market and code only. Name and group are ignored, and only the first
            // match is removed.
            if (info.MarketID == code.MarketID && info.ContractID.equals(code.ContractID)) {
                mList.remove(i);
                return save(owner, recv);
            }
        }
        return -1;
    }

    /**
     * Writes the whole list, not just the change, using the row keys that parseSelfStock reads,
     * with every value as a string. Returns 0 when no module is found.
     */
    private int save(int owner, int recv) {
        JSONArray rows = new JSONArray();
        for (PbCodeInfo info : mList) {
            JSONObject row = new JSONObject();
            row.put("11", String.valueOf(info.MarketID));
            row.put("10", info.ContractID);
            row.put("22", info.ContractName);
            row.put("GroupFlag", String.valueOf(info.GroupFlag));
            row.put("GroupOffset", String.valueOf(info.GroupOffset));
            rows.add(row);
        }
        JSONObject json = new JSONObject();
        json.put("data", rows);
        PbSelfStockService service = service();
        return service == null ? 0 : service.save(owner, recv, json.toJSONString());
    }

    public synchronized boolean isStockExist(String code, short market) {
        for (PbCodeInfo info : mList) {
            if (info.MarketID == market && info.ContractID.equals(code)) {
                return true;
            }
        }
        return false;
    }

    public synchronized int getSelfStockNum() {
        return mList.size();
    }

    public synchronized PbCodeInfo getSelfStockByIndex(int index) {
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < mList.size() ? mList.get(index) : null;
    }

    public synchronized ArrayList<PbCodeInfo> getSelfStockList() {
        // Returns a copy, so callers can iterate while other threads change the list; the entries
        // themselves are shared.
        return new ArrayList<PbCodeInfo>(mList);
    }
}
