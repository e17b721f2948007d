/*
 * Binds rows of the option dealings list using the dealings column config, which
 * OptionDealingExtraInfoAdapter also reads for each row's expanded grid. Fields 114 and 64 become
 * formatted text and an option name, and every other field goes to the base class. The name cell
 * gets a badge on its left when field 125 parses to 1. Every row can expand, and the default
 * unrendered text is "----".
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionDealingsListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionDealingsAdapter extends BaseOptionAndStockAdapter<Object, OptionDealingsListItem<Context>, Context> {
    public OptionDealingsAdapter(Context context) {
        super(context);
    }


    @Override
    protected JSONArray getConfigJson() {
        // This is the same config as OptionDealingExtraInfoAdapter, so the main row and the
        // expanded grid share one column list.
        return OptionListConfigs.getInstance().getDealingsJson();
    }

    @Override
    protected boolean onConfigTraversed(OptionDealingsListItem<Context> listItem, JSONObject configItem, Object itemToRender, int indexOfData) {
        // Only the config item whose subscriptionInfo is "64" gets any work here; all other items
        // pass untouched, and every call returns false.
        String field = configItem.getAsString("subscriptionInfo");

        if ("64".equals(field)) {
            TextView textCell = listItem.getTextCell(field);
            // The cast assumes each data item of this adapter is a JSONObject.
            JSONObject dealingInfo = (JSONObject) itemToRender;

            // The flag holds only when field 125 parses to exactly 1.0 through
            // PbSTD.StringToValue; a value such as "0" leaves the badge off.
            boolean isBdbz = (PbSTD.StringToValue(dealingInfo.getAsString("125")) == 1.0f);

            if (isBdbz) { // 备兑标志为1时，在合约名称的左侧添加备兑角标
                Drawable arrow = mContext.getResources().getDrawable(R.drawable.pb_beidui_chengjiao_qq);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // the intrinsic size first or the badge would not show at its size.
                arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
                textCell.setCompoundDrawables(arrow,null,null,null);
                textCell.setCompoundDrawablePadding((int)mContext.getResources().getDimension(R.dimen.pb_qq_chengjiao_beidui_leftpadding));
            } else {
                // All four drawables are cleared so a badge set on this cell for an earlier row
                // does not stay.
                textCell.setCompoundDrawables(null,null,null,null);
            }
        }
        return false;
    }

    @Override protected OptionDealingsListItem getItemViewHolder(Context context) {
        return new OptionDealingsListItem<>(context);
    }

    @NonNull @Override protected String getDefaultUnrenderedText() {
        return "----";
    }

    /**
     * 得到某个字段的值
     * @param c    输入json对象
     * @param field  字段ID
     * @return  文本内容
     */
    @Override protected CharSequence getStringFromField(JSONObject c, String field) {
        if ("114".equalsIgnoreCase(field)) {
            StringBuffer marketCode = new StringBuffer();
            StringBuffer digitsStrBuf = new StringBuffer();

            // Both buffers go to getMarketInfoFromTradeInfo, and digitsStrBuf is read only after
            // that call, so its content comes from it; the decimal count comes from the call's
            // result together with that text.
            int defaultDigit = PbTradeDetailUtils.getMarketReservedDecimal(
                    PbTradeDetailUtils.getMarketInfoFromTradeInfo(c, digitsStrBuf, marketCode), digitsStrBuf.toString());

            return PbTradeDetailUtils.formatWithDigits(c.getAsString("114"), defaultDigit);
        }
        else if ("64".equals(field)) {
            // The name cell shows the name from PbDataTools.getOptionNameForTrade rather than the
            // raw field value.
            return PbDataTools.getOptionNameForTrade(c);
        }
        return super.getStringFromField(c, field);
    }

    @Override protected @Nullable BaseExtraInfosAdapter getExtraInfosAdapter(OptionDealingsListItem<Context> layout, @NonNull JSONObject itemToRender) {
        // A new grid adapter is built on each call, bound to this row's getGvExtras grid and this
        // row's JSON.
        return new OptionDealingExtraInfoAdapter(mContext, layout.getGvExtras(), itemToRender);
    }

    /**
     * Every index can expand, which matches getExtraInfosAdapter never returning null.
     */
    @Override protected boolean isListItemExpandable(int index) {
        return true;
    }
}
