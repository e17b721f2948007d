/*
 * Builds a five-row volume keypad on PbKeyBoardBase, reading four quick-volume labels from the app
 * preferences before laying out the rows. The top row holds those quick keys and the rows below
 * hold digits and edit keys, all reporting to the page's listener.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * Volume keypad of orders: digits, 00, delete, clear, done and four quick-volume keys whose labels
 * are the stored quick volumes of the trade type (the page fills the field on a tap).
 */
public class PbQHOrderCountKeyBoard extends PbKeyBoardBase {

    /**
     * @param tradeType trade type of the page ("6" options), chooses the stored quick volumes
     */
    public PbQHOrderCountKeyBoard(String tradeType, Activity activity, View.OnClickListener listener, EditText editText) {
        super(activity, listener, editText);
        // Options pages read keys ending in _qq, such as set_count1_qq, so their quick volumes are
        // stored apart from those of other trade types, which use set_count1.
        String suffix = "6".equals(tradeType) ? "_qq" : "";
        String pref = PbGlobalData.getInstance().getAppPreferenceName();
        int[] defaults = {5, 10, 15, 20};
        String[] labels = new String[4];
        // For i = 0 the key is set_count1 (or set_count1_qq) with default 5; for i = 3 it is
        // set_count4 with default 20, and the stored int becomes the label text.
        for (int i = 0; i < 4; i++) {
            labels[i] = String.valueOf(PbPreferenceEngine.getInstance().getInt(pref, "set_count" + (i + 1) + suffix, defaults[i]));
        }
        addRow(new Object[][]{{labels[0], R.id.btn_count_first}, {labels[1], R.id.btn_count_second},
                {labels[2], R.id.btn_count_third}, {labels[3], R.id.btn_count_fourth}});
        addRow(new Object[][]{{"1", R.id.btn_count_1}, {"2", R.id.btn_count_2}, {"3", R.id.btn_count_3}, {"清空", R.id.btn_count_clear}});
        addRow(new Object[][]{{"4", R.id.btn_count_4}, {"5", R.id.btn_count_5}, {"6", R.id.btn_count_6}, {"删除", R.id.btn_count_del}});
        addRow(new Object[][]{{"7", R.id.btn_count_7}, {"8", R.id.btn_count_8}, {"9", R.id.btn_count_9}, {"完成", R.id.btn_count_wc}});
        // The last row has only two keys, so each takes half the width.
        addRow(new Object[][]{{"00", R.id.btn_count_00}, {"0", R.id.btn_count_0}});
    }
}
