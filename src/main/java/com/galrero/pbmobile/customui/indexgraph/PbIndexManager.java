/*
 * Holds the table of indicator definitions and the user's chosen main and sub chart indicators,
 * read from preferences, and creates the calculator object for a definition. The single instance
 * builds the table first and then reads the choice; the order matters because reading looks ids up
 * in the table. Saving a choice rereads it at once, so the selected lists always match the stored
 * strings. The lists handed out are the live ones and are refilled in place.
 */
package com.galrero.pbmobile.customui.indexgraph;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps the K-line indicator definitions, the user's choice of main and sub indicators (which the
 * indicator settings page stores) and the indicator last shown.
 */
public class PbIndexManager {

    /**
     * Preference file that all of these keys are stored in.
     */
    private static final String PREF_NAME = "MySettingConfig";
    private static final String KEY_MAIN = "PREF_KEY_SELECTED_MAIN_INDEXS";
    private static final String KEY_SUB = "PREF_KEY_SELECTED_SUB_INDEXS";
    private static final String KEY_PREVIOUS_MAIN = "PREF_KEY_PREVIOUS_MAIN_INDICATOR";
    private static final String KEY_PREVIOUS_SUB = "PREF_KEY_PREVIOUS_SUB_INDICATOR";
    /**
     * Fallback choices when nothing usable is stored.
     */
    private static final String DEFAULT_MAIN = "MA,BOLL";
    private static final String DEFAULT_SUB = "VOL,MACD,KDJ,RSI";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static PbIndexManager sInstance;

    /**
     * Keyed by id; insertion order gives the order of getIndexs and getAllCheckInterface.
     */
    private final LinkedHashMap<String, PbIndexBean> allIndexs = new LinkedHashMap<>();
    private final ArrayList<PbIndexBean> selectedMainIndexs = new ArrayList<>();
    private final ArrayList<PbIndexBean> selectedSubIndexs = new ArrayList<>();

    public static synchronized PbIndexManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbIndexManager();
        }
        return sInstance;
    }

    private PbIndexManager() {
        // Neither call uses its context argument, so null is passed.
        initIndexFromFile(null);
        readUserIndicatorsFromLocal(null);
    }

    private void add(PbIndexBean bean) {
        allIndexs.put(bean.IndexId, bean);
    }

    /**
     * Builds the table of indicator definitions (id, name, parameters, output types, lines).
     */
    public void initIndexFromFile(Context context) {
        // Clearing first lets a rebuild replace every definition. Ids here must be upper case,
        // since lookups upper-case the id.
        allIndexs.clear();
        add(new PbIndexBean("MA", "均线", true, new int[]{5, 10, 20, 30, 60}, new String[]{"L", "L", "L", "L", "L"}, null));
        add(new PbIndexBean("BOLL", "布林线", true, new int[]{20, 2}, new String[]{"L", "L", "L"}, null));
        // EMPTY is a main indicator, but it is left out of the lists and the selections.
        add(new PbIndexBean("EMPTY", "无", true, new int[0], new String[0], null));
        add(new PbIndexBean("VOL", "成交量", false, new int[]{5, 10}, new String[]{"VOLSTICK", "L", "L"}, null));
        add(new PbIndexBean("MACD", "平滑异同平均", false, new int[]{12, 26, 9}, new String[]{"L", "L", "COLORSTICK"}, null));
        // KDJ and RSI draw reference lines at 20, 50 and 80.
        add(new PbIndexBean("KDJ", "随机指标", false, new int[]{9, 3, 3}, new String[]{"L", "L", "L"}, new double[]{20, 50, 80}));
        add(new PbIndexBean("RSI", "相对强弱指标", false, new int[]{6, 12, 24}, new String[]{"L", "L", "L"}, new double[]{20, 50, 80}));
    }

    /**
     * Reads the chosen main and sub indicators (comma-separated ids); unknown ids are skipped and
     * an empty choice falls back to the defaults.
     */
    public void readUserIndicatorsFromLocal(Context context) {
        fill(selectedMainIndexs, read(KEY_MAIN, DEFAULT_MAIN), true, DEFAULT_MAIN);
        fill(selectedSubIndexs, read(KEY_SUB, DEFAULT_SUB), false, DEFAULT_SUB);
    }

    /** Every indicator of the main (true) or the sub chart, EMPTY aside, in table order. */
    public ArrayList<PbIndexBean> getIndexs(boolean main) {
        ArrayList<PbIndexBean> list = new ArrayList<>();
        for (PbIndexBean bean : allIndexs.values()) {
            if (bean.IsMain == main && !"EMPTY".equals(bean.IndexId)) {
                list.add(bean);
            }
        }
        return list;
    }

    /** Stores the user's main and sub indicators (comma-separated ids) and reads them back. */
    public void saveUserIndicators(String mainIds, String subIds) {
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, KEY_MAIN, mainIds);
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, KEY_SUB, subIds);
        readUserIndicatorsFromLocal(null);
    }

    private String read(String key, String def) {
        // A stored empty string also falls back to the default.
        String value = PbPreferenceEngine.getInstance().getString(PREF_NAME, key, def);
        return TextUtils.isEmpty(value) ? def : value;
    }

    private void fill(ArrayList<PbIndexBean> target, String ids, boolean main, String def) {
        target.clear();
        // E.g. " macd , kdj,XYZ" gives MACD and KDJ: ids are trimmed and upper-cased, and XYZ or
        // an id of the other chart is dropped. Duplicates are kept.
        for (String id : ids.split(",")) {
            PbIndexBean bean = allIndexs.get(id.trim().toUpperCase());
            if (bean != null && bean.IsMain == main && !"EMPTY".equals(bean.IndexId)) {
                target.add(bean);
            }
        }
        // When nothing usable remains, the default list is read once; the equals check stops the
        // recursion when the default itself yields nothing.
        if (target.isEmpty() && !ids.equals(def)) {
            fill(target, def, main, def);
        }
    }

    public PbIndexBean getIndexByID(String id) {
        // Null gives null; the lookup ignores case.
        return id == null ? null : allIndexs.get(id.toUpperCase());
    }

    public IndexInterface createIndexImpl(PbIndexBean bean) {
        if (bean == null || bean.IndexId == null) {
            return null;
        }
        // Ids without a case here give null, so a new definition also needs a case in this switch.
        switch (bean.IndexId) {
            case "MA":
                return new MAIndex(bean);
            case "BOLL":
                return new BOLLIndex(bean);
            case "EMPTY":
                return new EmptyIndex(bean);
            case "VOL":
                return new VOLIndex(bean);
            case "MACD":
                return new MACDIndex(bean);
            case "KDJ":
                return new KDJIndex(bean);
            case "RSI":
                return new RSIIndex(bean);
            default:
                return null;
        }
    }

    public ArrayList<PbIndexBean> getSelectedMainIndexs() {
        return selectedMainIndexs;
    }

    public ArrayList<PbIndexBean> getSelectedSubIndex() {
        return selectedSubIndexs;
    }

    public String getPreviousMainIndicatorId() {
        // With nothing saved, the main chart starts with MA and the sub chart with VOL.
        return PbPreferenceEngine.getInstance().getString(PREF_NAME, KEY_PREVIOUS_MAIN, "MA");
    }

    public String getPreviousSubIndicatorId() {
        return PbPreferenceEngine.getInstance().getString(PREF_NAME, KEY_PREVIOUS_SUB, "VOL");
    }

    public void savePreviousMainIndicatorId(String id) {
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, KEY_PREVIOUS_MAIN, id);
    }

    public void savePreviousSubIndicatorId(String id) {
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, KEY_PREVIOUS_SUB, id);
    }

    /**
     * Every indicator (except EMPTY) with its calculator, for exporting all values.
     */
    public LinkedHashMap<String, IndexInterface> getAllCheckInterface() {
        LinkedHashMap<String, IndexInterface> map = new LinkedHashMap<>();
        for (PbIndexBean bean : allIndexs.values()) {
            if (!"EMPTY".equals(bean.IndexId)) {
                // An id without a calculator class maps to null.
                map.put(bean.IndexId, createIndexImpl(bean));
            }
        }
        return map;
    }
}
