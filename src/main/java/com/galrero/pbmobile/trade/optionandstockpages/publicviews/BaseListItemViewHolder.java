/*
 * Builds one list row whose top cells come from a JSON config array that the subclass supplies.
 * assignViews looks up the row's container, extras grid, cancel button and extra-info area, then
 * applies theme colours. onFinishInstantiate reads the config and adds one auto-sizing text cell
 * to the public container for each entry that is not flagged isMoneyInfo or isExtra. It also
 * chooses the grid's column count. Callers reach the cells by child index or by subscription code,
 * and toggle the extra-info area and cancel button.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 公共item， 上面固定部分
 */

public  abstract class BaseListItemViewHolder<T extends Context> extends BaseViewHolder<T> {

    protected LinearLayout llPublicContainer;
    private GridView gvExtras;
    private View cancelBtn;
    /**
     * Keyed by each cell's subscriptionInfo with spaces removed; getTextCell(String) strips spaces
     * from its key too, so "6 4" and "64" find the same cell.
     */
    protected Map<String, TextView> textViews;

    private ViewGroup extraInfoContainer;
    protected JSONArray configMgr;

    protected BaseListItemViewHolder(T t) {
        super(t);
    }

    public View getCancelBtn() {
        return cancelBtn;
    }

    public LinearLayout getPublicContainer() {
        return llPublicContainer;
    }

    /**
     * Does nothing when the layout lookup found no extra-info container; otherwise GONE removes
     * the area from layout rather than just hiding it.
     */
    public void setExtraInfoShown(boolean shown){
        if (extraInfoContainer == null) return;
        extraInfoContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    protected abstract JSONArray getConfigArray();

    public void setCancelBtnShown(boolean shown){
        if (cancelBtn == null) return;
        cancelBtn.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public GridView getGvExtras() {
        return gvExtras;
    }

    public void setCancelTransListener(View.OnClickListener cancelTransListener){
        setViewOnClickListener(cancelBtn, cancelTransListener);
    }

    public Map<String, TextView> getTextCells(){
        return textViews;
    }

    private JSONArray extraInfoArray;
    @Override
    protected void onFinishInstantiate() {
        configMgr = getConfigArray();
        // The last config entry is treated as the extra-info entry, so the config array needs at
        // least one element.
        JSONObject extraMgr = (JSONObject) configMgr.get(configMgr.size() - 1);
        //约定 只有一个段要拆分移动下面部分
        if ("true".equalsIgnoreCase(extraMgr.getAsString("isExtra"))) {
            extraInfoArray = (JSONArray) extraMgr.get("extraInfo");
        } else {
            //循环找个段
            for (JSONObject json :
                    (Iterable<JSONObject>) (Iterable) configMgr) {
                if (!"true".equalsIgnoreCase(json.getAsString("isExtra"))) continue;
                extraInfoArray = (JSONArray) json.get("extraInfo");
            }
        }
        textViews = new HashMap<>();
        // getConfigArray is called again here; cells are added in config order, so a child index
        // in llPublicContainer counts only the entries kept.
        for (JSONObject cell :
                (Iterable<JSONObject>) (Iterable) getConfigArray()) {
            if ("true".equalsIgnoreCase(cell.getAsString("isMoneyInfo"))
                    || "true".equalsIgnoreCase(cell.getAsString("isExtra"))) continue;
            addCells(llPublicContainer, cell);
        }
        if (getGvExtras() != null) {
            getGvExtras().setSelector(new ColorDrawable(Color.TRANSPARENT));
            // The column rule checks the last config entry even when the loop above found the
            // extra entry elsewhere. For example, two extraInfo items give one column, three give
            // two, and a missing extraInfo gives one.
            if (OptionStockUtils.isEmpty(extraMgr)||
                    (OptionStockUtils.isEmpty(extraMgr.get("extraInfo")))
                    || ((JSONArray) extraMgr.get("extraInfo")).size() < 3) {
                getGvExtras().setNumColumns(1);
            } else {
                getGvExtras().setNumColumns(2);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    protected void addCells(LinearLayout layoutCells, JSONObject cell) {
        float weight = PbSTD.StringToValue(cell.getAsString("cellWidth"));
        String subscriptionInfo = cell.getAsString("subscriptionInfo");
        PbAutoScaleTextView textView;
        textView = (PbAutoScaleTextView) filterTextViewCell(mActivity, subscriptionInfo);
        String cellCode = cell.getAsString("subscriptionInfo");
        // Code "64" may wrap to two lines and "116" is kept to one; text then auto-sizes between 6
        // and 15 dip in 1 dip steps.
        if (cellCode.equals("64")) {
            textView.setMaxLines(2);
        } else if (cellCode.equals("116")){
            textView.setMaxLines(1);
        }
        textView.setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        textView.setAutoSizeTextTypeUniformWithConfiguration(6,15,1, TypedValue.COMPLEX_UNIT_DIP);
        subscriptionInfo = subscriptionInfo.replace(" ","");
        textViews.put(subscriptionInfo, textView);
        // Text gravity comes from the "pos" key, while the layout gravity below comes from the
        // separate "position" key.
        textView.setGravity(Gravity.CENTER_VERTICAL | OptionStockUtils.getGravity(cell.getAsString("pos")));
        textView.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = weight;
        params.gravity = OptionStockUtils.getGravity(cell.getAsString("position"));
        textView.setLayoutParams(params);
        layoutCells.addView(textView);
    }

    /**
     * 对cell进行后续筛选和过滤
     */
    protected TextView filterTextViewCell(T context, String cellInfo) {
        PbAutoScaleTextView pbAutoScaleTextView = new PbAutoScaleTextView(context);
        pbAutoScaleTextView.setText("----");
        return pbAutoScaleTextView;
    }

    @Nullable
    public PbAutoScaleTextView getTextCell(int pos) {
        return (PbAutoScaleTextView) llPublicContainer.getChildAt(pos);
    }

    @Nullable
    public TextView getTextCell(String key){
        // Returns null before any cells exist or for an empty key.
        if (textViews.size() < 1 || TextUtils.isEmpty(key)) return null;
        key = key.replace(" ","");
        return textViews.get(key);
    }

    @Override
    protected void assignViews(View view) {
        llPublicContainer = (LinearLayout) findViewById(R.id.ll_public_container);
        gvExtras = (GridView) findViewById(R.id.gv_extrainfos);
        cancelBtn = findViewById(R.id.tv_public_cancel_trans);
        extraInfoContainer = (ViewGroup) findViewById(R.id.rl_extrainfo_container);
        initViewColors();
    }

    protected void initViewColors(){
        findViewById(R.id.ll_background).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        findViewById(R.id.rl_extrainfo_container).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
        findViewById(R.id.line_bottom).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_public_listitem_layout;
    }

    /**
     * Only the row whose position equals firstPos shows its extra info; with firstPos 3, row 3
     * expands and every other row collapses.
     */
    public void changeDropMenuState(int firstPos, int position) {
        if (firstPos == position) {
            setExtraInfoShown(true);
        } else {
            setExtraInfoShown(false);
        }
    }
}
