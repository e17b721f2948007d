/*
 * Builds an option price keypad whose top row holds the price-type, 超一 and FOK keys and whose
 * lower rows hold digits and edit keys. References to the 超一 and FOK buttons are kept so the page
 * can later enable, disable or mark them, and the 超一 state is also mirrored in a field the page
 * can query.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrero.pbmobile.R;

/**
 * Price keypad of option orders: digits, point, delete, clear, done, the quote price types
 * (对手价, 最新价, 挂单价), 超一 (enabled only for those types) and FOK.
 */
public class PbQQCodePriceKeyBoard extends PbKeyBoardBase {

    private final Button chaoYiKey;
    private final Button fokKey;
    /**
     * Starts true to match the key, which is enabled when created; it changes only through
     * setChaoYiEnable.
     */
    private boolean chaoYiEnable = true;

    /**
     * @param simple true: digits only, without the price-type, 超一 and FOK keys
     */
    public PbQQCodePriceKeyBoard(Activity activity, boolean simple, View.OnClickListener listener, EditText editText) {
        super(activity, listener, editText);
        Button[] types = addRow(new Object[][]{{"对手价", R.id.btn_price_duishoujia}, {"最新价", R.id.btn_price_zuixinjia},
                {"挂单价", R.id.btn_price_guadanjia}, {"超一", R.id.btn_price_chaojia}, {"FOK", R.id.pb_key_fok}});
        // Indexes 3 and 4 follow the order of the array above, so reordering that row means
        // updating these indexes.
        chaoYiKey = types[3];
        fokKey = types[4];
        addRow(new Object[][]{{"1", R.id.btn_price_1}, {"2", R.id.btn_price_2}, {"3", R.id.btn_price_3}, {"清空", R.id.btn_price_clear}});
        addRow(new Object[][]{{"4", R.id.btn_price_4}, {"5", R.id.btn_price_5}, {"6", R.id.btn_price_6}, {"删除", R.id.btn_price_del}});
        addRow(new Object[][]{{"7", R.id.btn_price_7}, {"8", R.id.btn_price_8}, {"9", R.id.btn_price_9}, {"完成", R.id.btn_price_wc}});
        addRow(new Object[][]{{".", R.id.btn_price_point}, {"0", R.id.btn_price_0}});
        if (simple) {
            // Child 0 is the type row because it was added first; GONE also frees its space, while
            // the buttons still exist so the setters below keep working.
            mRoot.getChildAt(0).setVisibility(View.GONE);
        }
    }

    public void setChaoYiEnable(boolean enable) {
        chaoYiEnable = enable;
        chaoYiKey.setEnabled(enable);
    }

    public boolean getChaoYiEnable() {
        return chaoYiEnable;
    }

    public void setFoKEnabled(boolean enable) {
        fokKey.setEnabled(enable);
        // Disabling the key also clears any earlier selection.
        if (!enable) {
            setFokSelected(false);
        }
    }

    public void setFokSelected(boolean selected) {
        fokKey.setSelected(selected);
        // The selection is shown by switching between two fixed text colors.
        fokKey.setTextColor(selected ? 0xffd42626 : 0xff333333);
    }
}
