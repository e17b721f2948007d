/*
 * Binds rows of the option order list, using the entrust column config that
 * OptionEntrustExtraInfoAdapter also reads for the expanded grid. For each config item,
 * onConfigTraversed sets the row's cancel button from the status in field 156 and puts a badge
 * left of the name cell when field 125 parses to 1. getStringFromField replaces fields 129 and 64
 * with derived text. A click on the cancel button sends message 1000111 with the row's item to the
 * Handler given to the constructor.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionEntrustListItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionEntrustAdapter extends BaseOptionAndStockAdapter<Object, OptionEntrustListItem<Context>, Context> {
    /**
     * May be null; the cancel click then sends nothing.
     */
    private final Handler messageHandler;

    public OptionEntrustAdapter(Context context, Handler messageHandler) {
        super(context);
        this.messageHandler = messageHandler;
    }

    @Override protected JSONArray getConfigJson() {
        return OptionListConfigs.getInstance().getEntrustJson();
    }

    @Override protected OptionEntrustListItem<Context> getItemViewHolder(Context context) {
        return new OptionEntrustListItem<>(context);
    }

    @NonNull @Override protected String getDefaultUnrenderedText() {
        // This text is what the base class receives as the unrendered default for this list.
        return "----";
    }

    @Override protected boolean isListItemExpandable(int index) {
        return true;
    }

    /**
     * 得到某个字段的值
     * @param c    输入json对象
     * @param field  字段ID
     * @return  文本内容
     */
    @Override protected CharSequence getStringFromField(JSONObject c, String field) {
        if ("129".equalsIgnoreCase(field)) {
            // Field 129's own value is not read; the cell shows OptionStockUtils.getPrice(c)
            // turned into text with String.valueOf.
            return String.valueOf(OptionStockUtils.getPrice(c));
        }
        else if ("64".equals(field)) {
            // The name cell shows the option name from PbDataTools.getOptionNameForTrade, not the
            // raw field.
            return PbDataTools.getOptionNameForTrade(c);
        }
        return super.getStringFromField(c, field);
    }

    @Override protected @Nullable BaseExtraInfosAdapter getExtraInfosAdapter(OptionEntrustListItem<Context> layout, @NonNull JSONObject itemToRender) {
        // Builds a new grid adapter on each call, bound to the row's getGvExtras grid and this
        // row's JSON.
        return new OptionEntrustExtraInfoAdapter(mContext, layout.getGvExtras(), itemToRender);
    }

    /**
     * Called once per config item for a row; the cast assumes every data item is a JSONObject.
     * Returns false in every case.
     */
    @Override protected boolean onConfigTraversed(OptionEntrustListItem<Context> listItem, JSONObject configItem, Object itemToRender, int indexOfData) {
        JSONObject entrustInfo = (JSONObject) itemToRender;

        String field = configItem.getAsString("subscriptionInfo");

        // The 156 and 157 columns both trigger the same check on field 156, so a config with both
        // runs it twice with the same result. INVISIBLE rather than GONE keeps the button's space
        // in the row.
        if ("156".equalsIgnoreCase(field) || "157".equalsIgnoreCase(field)) {
            String systemID = entrustInfo.getAsString("156");
            if (PbDataTools.isTradeSucceed(systemID)) {
                listItem.getCancelBtn().setVisibility(View.INVISIBLE);
            }
            else if (PbDataTools.isCDStatusEnabled(systemID)) {
                listItem.getCancelBtn().setVisibility(View.VISIBLE);
                // The listener is replaced on each bind, and the item is looked up by indexOfData
                // when the click happens, not when the row is bound.
                listItem.getCancelBtn().setOnClickListener(v -> {
                    if (messageHandler != null) {
                        Message msg = Message.obtain(messageHandler, 1000111, getItem(indexOfData));
                        messageHandler.sendMessage(msg);
                    }
                });
            }
            else {
                // Any other status hides the button, so a button made visible for an earlier row
                // on this view does not stay shown.
                listItem.getCancelBtn().setVisibility(View.INVISIBLE);
            }
        }

        if ("64".equals(field)) {
            TextView textCell = listItem.getTextCell(field);

            // The badge needs field 125 to parse to exactly 1.0.
            boolean isBdbz = (PbSTD.StringToValue(entrustInfo.getAsString("125")) == 1.0f);

            if (isBdbz) { // 备兑标志为1时，在合约名称的左侧添加备兑角标
                Drawable arrow = mContext.getResources().getDrawable(R.drawable.pb_beidui_chengjiao_qq);
                // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                // intrinsic size first.
                arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
                textCell.setCompoundDrawables(arrow,null,null,null);
                textCell.setCompoundDrawablePadding((int)mContext.getResources().getDimension(R.dimen.pb_qq_chengjiao_beidui_leftpadding));
            } else {
                // Clearing all four slots removes a badge left on this cell by an earlier row.
                textCell.setCompoundDrawables(null,null,null,null);
            }
        }

        return false;
    }
}
