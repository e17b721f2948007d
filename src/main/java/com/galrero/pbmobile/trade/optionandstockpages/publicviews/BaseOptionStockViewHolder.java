/*
 * Builds a page with a header row of column titles and a scrolling list, both driven by a JSON
 * config array that the subclass supplies. Titles whose config has a "sort" value become
 * clickable. Each click clears every sortable title and advances the clicked one through the cycle
 * none, 1, 2, none. getComparator then turns the current title state into a Comparator over row
 * JSON objects, and that comparator goes to the registered callback. Codes 116 and 159 are sorted
 * by date and other codes by numeric value, with fixed tie-breaks.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCallBack;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.Comparator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public  abstract class BaseOptionStockViewHolder<T extends Context> extends BaseViewHolder<T> {

    JSONArray configArray;
    protected PbOverScrollListView lvContent;
    private BaseTradeAdapter adapter;

    private LinearLayout headerContainer;
    /**
     * Holds only the sortable titles and is created on first use; it stays null when no entry has
     * "sort", and getComparator then returns null.
     */
    private ArrayList<PbAutoScaleTextView> titleViews;

    /**
     * Must be set before onFinishInstantiate for a preset sort in the config to publish its
     * comparator, because addToTitle fires only when this is non-null.
     */
    private PbCallBack.onObjectCallback comparatorChangedCallback;

    protected BaseOptionStockViewHolder(T t) {
        super(t);
    }

    @Override
    protected void assignViews(View view) {
        lvContent = (PbOverScrollListView) findViewById(R.id.lv_content);
        headerContainer = (LinearLayout) findViewById(R.id.ll_header_container);
        initViewColors();
    }

    /**
     * Public so that colours can be reapplied later; notifying the adapter makes existing rows
     * redraw with the current theme. headerContainer must already be assigned.
     */
    public void initViewColors(){
        findViewById(R.id.ll_background).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        headerContainer.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
        findViewById(R.id.divider).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public PbOverScrollListView getContentList() {
        return lvContent;
    }

    @Override
    protected void onFinishInstantiate() {
        configArray = getConfig();
        initTitles();
    }

    /**
     * Skips entries flagged isExtra or isMoneyInfo, as the list rows do, so header columns line up
     * with row cells; an empty cellWidth counts as weight 1.
     */
    private void initTitles(){
        for (int i = 0; i < configArray.size(); i++) {
            JSONObject object = (JSONObject) configArray.get(i);
            if (!"true".equalsIgnoreCase(object.getAsString("isExtra")) && !"true".equalsIgnoreCase(object.getAsString("isMoneyInfo"))) {
                CharSequence cellName = filterCellName(object.getAsString("cellName"));// 标题，可能经过加工（比如涨跌幅）
                String width = object.getAsString("cellWidth");
                if (TextUtils.isEmpty(width)) width = "1";
                addToTitle(cellName, OptionStockUtils.getGravity(object.getAsString("pos")), PbSTD.StringToValue(width), object.getAsString("sort"));
            }
        }
    }

    public void setAdapter(BaseTradeAdapter adapter){
        this.adapter = adapter;
        lvContent.setAdapter(adapter);
    }

    protected CharSequence filterCellName(String cellName) {
        if (TextUtils.isEmpty(cellName) ) return "";
        return cellName;
    }

    /**
     * sortInfo has the form "code|type": "113|2" gives code 113 with type 2, and "113" alone gives
     * type 0.
     */
    protected void addToTitle(CharSequence titleName, int gravity, float weight, String sortInfo) {
        PbAutoScaleTextView cellTitle = new PbAutoScaleTextView(mActivity);
        if (!TextUtils.isEmpty(sortInfo)) {
            if (titleViews == null) titleViews = new ArrayList<>();
            titleViews.add(cellTitle);
            SortBean sortBean = new SortBean(sortInfo);
            cellTitle.setTag(sortBean);
            updateSortIcon(cellTitle, sortBean.getSortType());
            if (sortBean.getSortType() != 0 && comparatorChangedCallback != null) {
                comparatorChangedCallback.onObjectCallback(getComparator());
            }
            // Reads the clicked title's state before resetting all titles, then advances it modulo
            // 3. A title at type 2 returns to 0 and shows the unsorted icon, and a fresh SortBean
            // replaces its tag.
            cellTitle.setOnClickListener(v -> {
                SortBean bean = (SortBean) cellTitle.getTag();
                int curSortType = bean != null ? bean.getSortType() : 0;
                for (PbAutoScaleTextView title :
                        titleViews) {
                    SortBean tmpBean = (SortBean) title.getTag();
                    if (tmpBean != null) {
                        tmpBean.sortType = 0;
                    }
                    updateSortIcon(title, tmpBean.getSortType());
                }

                curSortType++;
                curSortType = curSortType % 3;
                cellTitle.setTag(new SortBean(bean.sortCode, curSortType));
                updateSortIcon(cellTitle, curSortType);
                if (comparatorChangedCallback != null)
                    comparatorChangedCallback.onObjectCallback(getComparator());
            });
        }
        // The title is added first so that the container supplies default LinearLayout params,
        // which are then read, cast and adjusted.
        headerContainer.addView(cellTitle);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cellTitle.getLayoutParams();
        cellTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        // The dimension resource is already in pixels, hence COMPLEX_UNIT_PX.
        cellTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.pb_xxh_font33));
        params.width = 0;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.weight = weight;
        cellTitle.setGravity(gravity);
        cellTitle.setText(titleName);
        cellTitle.setLayoutParams(params);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_pulic_layout;
    }

    private class SortBean {
        public String sortCode;

        public SortBean(String sortInfo) {
            if (!TextUtils.isEmpty(sortInfo)) {
                String[] infos = sortInfo.split("\\|");
                if (infos.length > 1) {
                    sortCode = infos[0];
                    // Integer.valueOf throws if the part after "|" is not an integer.
                    sortType = Integer.valueOf(infos[1]);
                } else {
                    sortCode = infos[0];
                    sortType = SORT_NONE;
                }
            }
        }

        public SortBean(String sortCode, int i) {
            this.sortCode = sortCode;
            sortType = i;
        }

        /**
         * The field initializer runs before the constructor body, so an empty sortInfo leaves type
         * SORT_NONE and sortCode null.
         */
        private int sortType = SORT_NONE;

        public int getSortType() {
            return sortType;
        }

        public static final int SORT_NONE = 0;
        public static final int SORT_ASC = 1;
        public static final int SORT_DESC = 2;
    }

    /**
     * Types 0, 1 and 2 each map to a right-hand drawable 23 px wide at its natural height; any
     * other type leaves the current icon unchanged.
     */
    private void updateSortIcon(PbAutoScaleTextView cellTitle, int curSortType) {
        SortBean bean = (SortBean) cellTitle.getTag();
        if (bean != null && !(bean.sortCode instanceof String)) return;
        int drawableRes = 0;
        if (curSortType == SortBean.SORT_NONE) {
            drawableRes = R.drawable.pb_self_xiala;
        } else if (curSortType == SortBean.SORT_DESC) {
            drawableRes = R.drawable.pb_zx_img_zdf;
        } else if (curSortType == SortBean.SORT_ASC) {
            drawableRes = R.drawable.pb_zx_img_zdf_jiangxu;
        }
        if (drawableRes == 0) {
            return;
        }
        Drawable drawable = getActivity().getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, 23, drawable.getMinimumHeight());
        cellTitle.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * @return comparator
     */
    public Comparator<? super JSONObject> getComparator() {
        if (titleViews != null && titleViews.size() > 0) {
            for (PbAutoScaleTextView textView :
                    titleViews) {
                SortBean bean = (SortBean) textView.getTag();
                if (bean != null) {
                    int sortType = bean.getSortType();
                    String sortCode = bean.sortCode;
                    if (sortType != SortBean.SORT_NONE) {
                        if ("116".equals(sortCode) || "159".equals(sortCode)) {
                            PbLog.d("sort", sortCode);
                            return createDateComparator(sortType, sortCode);
                        }
                        PbLog.d("sort", sortCode);
                        return createSortComparator(sortType, sortCode);
                    }
                }
            }
            return PbOptionTradeUtils.getDefaultComparator();
        }
        return null;
    }

    private Comparator<? super JSONObject> createDateComparator(int sortType, String sortCode) {

        // Code "159" passes "65" as a second key to the date comparator; "116" passes null.
        Comparator comparator = PbDataTools.getDateComparator(sortCode + "", "159".equals(sortCode) ? "65" : null);
        return (o1, o2) -> {
            int retResult = comparator.compare(o1, o2);
            // Ties on 116 are settled by field 113, larger first, and then by trade code. This
            // result returns before the direction step below, so it does not flip: values 5 and 8
            // return 3, putting o2 first.
            if (retResult == 0 && "116".equals(sortCode)){
                int leftValue = PbSTD.StringToInt(((JSONObject) o1).getAsString("113"));
                int rightValue = PbSTD.StringToInt(((JSONObject) o2).getAsString("113"));
                if (rightValue - leftValue != 0) return rightValue - leftValue;
                return PbOptionTradeUtils.compareTradeCode((JSONObject) o1, (JSONObject) o2);
            }
            // SORT_NONE and SORT_ASC keep the date comparator's sign; SORT_DESC negates it.
            if (sortType == SortBean.SORT_NONE) {
                return retResult;
            } else if (sortType == SortBean.SORT_ASC) {
                return retResult;
            } else if (sortType == SortBean.SORT_DESC) {
                return -retResult;
            }
            return 0;
        };
    }

    private Comparator<JSONObject> createSortComparator(int sortType, String sortCode) {
        return new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareValues((JSONObject) o1, (JSONObject) o2);
            }

            public int compareValues(JSONObject left, JSONObject right) {
                if (TextUtils.isEmpty(sortCode)) {
                    return -1;
                }
                // A missing or non-numeric value under sortCode makes parseDouble throw. The
                // difference is reduced to -1, 0 or 1.
                double diff = Double.parseDouble(left.getAsString(sortCode)) - Double.parseDouble(right.getAsString(sortCode));
                if (diff < 0) {
                    diff = -1;
                } else if (diff == 0) {
                    // Ties on 135 or 141 are ordered by string field 1001, with a null value
                    // before a non-null one, and then by same-code comparison. Ties on 113 fall
                    // back to key 116 and then to trade code. These tie results skip the direction
                    // step.
                    if ("135".equals(sortCode) || "141".equals(sortCode)) {
                        String leftCode = left.getAsString("1001");
                        String rightCode = right.getAsString("1001");
                        if (leftCode != null && rightCode != null) {
                            int strDiff = leftCode.compareTo(rightCode);
                            if (strDiff == 0) return PbOptionTradeUtils.getSameCodeComparedRet(left, right);
                            return strDiff;
                        }
                        return leftCode == null ? (rightCode == null ? 0 : -1) : 1;
                    } else if ("113".equals(sortCode)){
                        int strDiff = PbDataTools.comparedToWithKey("116", null, left, right);
                        if (strDiff == 0) return PbOptionTradeUtils.compareTradeCode(left, right);
                        return strDiff;
                    } else diff = 0;
                } else if (diff > 0) {
                    diff = 1;
                }

                // For left 3.5 and right 2.0, diff is 1: SORT_DESC returns 1 and SORT_ASC returns
                // -1.
                if (sortType == SortBean.SORT_DESC) {
                    return (int) diff;
                }
                if (sortType == SortBean.SORT_ASC) {
                    return -(int) diff;
                }
                return -1;
            }

            @Override
            public boolean equals(Object o) {
                return false;
            }
        };
    }

    public void setComparatorChangedListener(PbCallBack.onObjectCallback onObjectCallback) {
        comparatorChangedCallback = onObjectCallback;
    }

    public void setMoniCCView() {
        View view = findViewById(R.id.pb_option_moni);
        if (view == null) return;
        // Reads the app address mode setting, whose default is "PBFILE_MODE_ZS"; the view is shown
        // only when the mode is "PBFILE_MODE_FZ".
        String address = PbPreferenceEngine.getInstance().getString("MySettingConfig", "pref_key_app_address_mode", "PBFILE_MODE_ZS");
        if (address.equals("PBFILE_MODE_FZ")) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Called once from onFinishInstantiate; entries are read for cellName, cellWidth, pos, sort,
     * isExtra and isMoneyInfo.
     */
    protected abstract JSONArray getConfig();

}
