/*
 * Builds the page in code with one checkbox per setting. Each checkbox is read from the preference
 * file and written straight back on every toggle, so there is no save step. Every setting reads as
 * true until it has been saved once.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * Draw-line settings of the detail charts: whether the line-trade line, the holding lines and the
 * open-order lines are drawn ("MySettingConfig" booleans read by the trend and K-line views).
 * The line-trade row shows only when the contract supports cloud trade (extra
 * "cloud_trade_support", true when absent).
 */
public class PbDetailDrawLineSettingActivity extends Activity {
    private static final String PREF_FILE = "MySettingConfig";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("划线设置");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // When the row is left out, the stored value for that key is not touched and keeps
        // whatever it held.
        if (getIntent().getBooleanExtra("cloud_trade_support", true)) {
            root.addView(createRow("显示划线下单线", "PREF_KEY_IS_DRAW_LINE_TRADE_SHOW"));
        }
        root.addView(createRow("显示持仓线", "PREF_KEY_IS_HOLDING_LINE_SHOW"));
        root.addView(createRow("显示委托线", "PREF_KEY_IS_ENTRUST_LINE_SHOW"));
        setContentView(root);
    }

    /**
     * Each listener captures its own key, so a row writes only its own setting.
     */
    private CheckBox createRow(String text, final String key) {
        CheckBox row = new CheckBox(this);
        row.setText(text);
        // Keys that were never saved read as true, so a first visit shows every row checked.
        row.setChecked(PbPreferenceEngine.getInstance().getBoolean(PREF_FILE, key, true));
        row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is saved on each change, so it persists however the activity is left.
                PbPreferenceEngine.getInstance().saveBoolean(PREF_FILE, key, isChecked);
            }
        });
        return row;
    }
}
