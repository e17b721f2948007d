/*
 * A header cell holder whose layout resource and view binding the base class asks for through
 * getViewResId and assignViews. setTag and setContent then fill the name and value texts.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

/** One cell of the positions money header: its name and its value. */
public class OptionPositionHeaderItem extends BaseViewHolder<Context> {
    private TextView nameText;
    private TextView contentText;

    public OptionPositionHeaderItem(Context context) {
        super(context);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_position_header_item;
    }

    @Override
    protected void assignViews(View view) {
        nameText = (TextView) view.findViewById(R.id.tv_header_name);
        contentText = (TextView) view.findViewById(R.id.tv_header_content);
        // Colors are set once at binding, from the theme in force at that moment. The name uses
        // theme color c_1_7 and the value the general text color.
        nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        contentText.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
    }

    public void setTag(String name) {
        // Needs assignViews to have run first; before that nameText is null.
        nameText.setText(name);
    }

    public void setContent(CharSequence content) {
        contentText.setText(content);
    }
}
