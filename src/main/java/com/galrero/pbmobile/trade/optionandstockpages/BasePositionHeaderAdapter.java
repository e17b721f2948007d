/*
 * Fills a header grid of account cells from a JSON layout config and a money-info object keyed by
 * field codes, formatting each cell's value. The constructor picks the cell list from the config
 * entry marked isMoneyInfo. setMoneyInfo, setFloatingGain and setFloatingGainAndTotalMoney store
 * values and call notifyDataSetChanged so the base adapter rebinds the cells. Each bound cell gets
 * its text from getContentFromField on a background scheduler, and that text is applied on the
 * main thread. The grid itself is hidden while no cell list was found.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionPositionHeaderItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 类描述 ：  持仓的第一行Adapter
 */
public abstract class BasePositionHeaderAdapter<VIEWHOLDER extends OptionPositionHeaderItem> extends BaseTradeAdapter<Object, VIEWHOLDER, Context> {

    /**
     * The grid this adapter fills; it is hidden or shown as a whole depending on whether
     * headerConfig has entries.
     */
    protected final GridView parent;
    /**
     * Values keyed by field code; while null, bound cells keep whatever content they had and no
     * formatting runs.
     */
    protected JSONObject moneyInfo;
    protected JSONArray headerConfig;
    /**
     * floatingGain is stored already formatted to two decimals; totalShizhi is stored as given,
     * with "----" standing for an unknown value.
     */
    protected String floatingGain, totalShizhi;

    public void setMoneyInfo(JSONObject jsonObject) {
        this.moneyInfo = jsonObject;
        notifyDataSetChanged();
    }

    /**
     * Called from the constructor, so a subclass must be able to return its config at that point.
     */
    protected abstract JSONArray getJSONConfig();

    public BasePositionHeaderAdapter(Context context, GridView listView) {
        super(context);
        this.parent = listView;
        JSONArray config = getJSONConfig();
        // The last config entry is tried first, and only in that case is the cell list also
        // installed as dataSets; otherwise the first entry marked isMoneyInfo supplies
        // headerConfig but dataSets is not assigned here.
        JSONObject jsonObject = (JSONObject) config.get(config.size() - 1);
        if ("true".equalsIgnoreCase(jsonObject.getAsString(ConfigFields.isMoneyInfo))) {
            headerConfig = (JSONArray) jsonObject.get(ConfigFields.moneyInfo);
            dataSets = headerConfig;
        } else {
            for (JSONObject json :
                    (Iterable<JSONObject>) (Iterable) config) {
                if ("true".equalsIgnoreCase(json.getAsString(ConfigFields.isMoneyInfo))) {
                    headerConfig = (JSONArray) json.get(ConfigFields.moneyInfo);
                    return;
                }
            }
        }
    }

    @Override
    protected void otherInitOptionForView(@NonNull VIEWHOLDER optionPositionHeaderItem) {
        // Visibility is set again at each view init, so an empty or missing cell list hides the
        // whole grid.
        if (OptionStockUtils.isEmpty(headerConfig)) {
            parent.setVisibility(View.GONE);
        } else {
            parent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onGetViewFinishedConvertingView(VIEWHOLDER item, @NonNull Object o, int position, View convertView, ViewGroup parent) {
        JSONObject json = (JSONObject) o;
        // The tag is set before the moneyInfo check, so each cell is tagged even before any data
        // has arrived.
        item.setTag(json.getAsString(ConfigFields.name));
        String field = json.getAsString(ConfigFields.Field);
        if (null == moneyInfo) return;
        // Formatting runs on the single background scheduler; any exception, such as a
        // NumberFormatException from BigDecimal, becomes "----", and setContent then runs on the
        // main thread.
        Observable.just(field)
                .map(this::getContentFromField)
                .onErrorReturnItem("----")
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(item::setContent);

    }

    /**
     * Special field codes are checked in order; any code not matched is looked up directly in
     * moneyInfo, and an empty value is shown as "----".
     */
    protected CharSequence getContentFromField(String field) {
        if (TextUtils.isEmpty(field))
            return new SpannableString("----");
        if ("345".equalsIgnoreCase(field)) {//当日收益率特殊处理
            String str = moneyInfo.getAsString(field);
            if (TextUtils.isEmpty(str))
                return new SpannableString("--.--%");
            else
                return new SpannableString(str);
        } else if ("1106".equalsIgnoreCase(field) && !TextUtils.isEmpty(totalShizhi)) {//总资产计算特殊处理
            if (null == moneyInfo || moneyInfo.size() <= 0)
                return "----";
            String keyongzijin = moneyInfo.getAsString("98");
            if (!TextUtils.isEmpty(keyongzijin)) {
                // "----" marks an unknown market value and counts as zero here, e.g. "----" plus
                // "1500.5" gives "1500.50".
                // A non-numeric totalShizhi or "98" value throws NumberFormatException, and the
                // cell then shows "----".
                String total = new BigDecimal("----".equals(totalShizhi) ? "0" : totalShizhi)
                        .add(new BigDecimal(keyongzijin))
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString();
                PbLog.d("计算总资产为:" + total);
                PbLog.d("直接获取的总资产为:" + moneyInfo.getAsString(field));
                return total;
            }
        }
        // Shows totalShizhi rounded half up to two decimals, e.g. "1234.567" gives "1234.57";
        // "----" is passed through unchanged.
        if ("1003".equalsIgnoreCase(field) && !TextUtils.isEmpty(totalShizhi)) {
            if ("----".equals(totalShizhi)) {
                return "----";
            }
            String total = new BigDecimal(totalShizhi)
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString();
            return total;
        } else if ("101".equalsIgnoreCase(field)) {//持仓盈亏特殊处理
            if (TextUtils.isEmpty(floatingGain)) {
                return "----.--";
            }
            SpannableString str;
            int color;
            // Positive gains get a "+" prefix and the up color, e.g. "12.30" shows "+12.30"; zero
            // shows "0.00" in the no-data color; negative gains keep their own sign and use the
            // down color.
            if (PbSTD.StringToValue(floatingGain) > 0) {
                str = new SpannableString("+" + floatingGain);
                color = PbThemeManager.getInstance().getUpColor();
            } else if (PbSTD.StringToValue(floatingGain) == 0) {
                str = new SpannableString("0.00");
                color = PbThemeManager.getInstance().getNoDataColor();
            } else {
                str = new SpannableString(floatingGain);
                color = PbThemeManager.getInstance().getDownColor();
            }
            str.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return str;
        } else if (field.startsWith("-")) {
            // 获取的是"-"后面字段值的倒数，如：756对应的是1/756
            String str = moneyInfo.getAsString(field.substring(1, field.length()));
            // A missing source value is treated as an empty string so the indexOf calls below do
            // not fail.
            if (str == null) str = "";
            boolean hasPercent = -1 != str.indexOf("%");
            double rate;
            // A percent value is divided by 100 and the result is shown as a percent again: "20%"
            // gives a rate of about 0.2, and 100 / rate renders "500.00%"; a plain "4" gives 1 /
            // 4, shown as "0.25".
            if (hasPercent) {
                rate = PbSTD.StringToDouble(str.substring(0, str.indexOf("%"))) / 100f;
            } else {
                rate = PbSTD.StringToDouble(str);
            }
            // A zero rate shows "--.--%" instead of dividing by zero.
            if (0 != rate)
                if (hasPercent) {
                    return new BigDecimal(100 / rate)
                            .setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toPlainString()
                            .concat("%");
                } else {
                    return new BigDecimal(1 / rate)
                            .setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toPlainString();
                }
            else return new SpannableString("--.--%");
        } else {
            String moneyInfoValue = moneyInfo.getAsString(field);
            return new SpannableString(TextUtils.isEmpty(moneyInfoValue) ? "----" : moneyInfoValue);
        }


    }


    /**
     * Rounds the gain to two digits before storing it, then triggers a rebind.
     */
    public void setFloatingGain(String gain) {
        this.floatingGain = PbTradeDetailUtils.formatWithDigits(gain, 2);
        notifyDataSetChanged();
    }

    /**
     * Sets both values before the single rebind, so cells are formatted with the two values
     * together.
     */
    public void setFloatingGainAndTotalMoney(String gain, String totalMoney) {
        this.floatingGain = PbTradeDetailUtils.formatWithDigits(gain, 2);
        this.totalShizhi = totalMoney;
        notifyDataSetChanged();
    }
}
