/*
 * Lists six fixed rows. Row 0 opens the ring mode page, and row n opens the ring and vibration
 * page for TYPES[n-1]. That page receives the row's title, preference keys built from the type,
 * and the type itself.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

/**
 * Alert settings: the ring mode row opens the ring mode page; each alert kind opens its vibration
 * and ring page with the title, the preference keys of its ring and vibration flags
 * ("alert_ring_on_<type>", "alert_vib_on_<type>") and its setting type.
 */
public class PbAlertSettingActivity extends PbBaseActivity {
    public static final String PB_ALERT_VIB_TITLE = "PB_ALERT_VIB_TITLE";
    public static final String PB_ALERT_RING_FROM = "PB_ALERT_RING_FROM";
    public static final String PB_ALERT_VIB_FROM = "PB_ALERT_VIB_FROM";
    public static final String PB_ALERT_SETTING_TYPE = "PB_ALERT_SETTING_TYPE";

    /**
     * TYPES[i] belongs to ROWS[i + 1], so TYPES holds one entry fewer than ROWS and both arrays
     * must change together.
     */
    private static final int[] TYPES = {1205, 1206, 1207, 1208, 1210};
    private static final String[] ROWS = {"提醒方式", "委托提醒", "成交提醒", "撤单提醒", "预警提醒", "消息提醒"};

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_settings_list_activity);
        processTitle(v -> finish(), getString(R.string.IDS_Alert_Setting));
        ListView list = findViewById(R.id.pb_settings_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ROWS));
        list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            if (position == 0) {
                startActivity(new Intent(this, PbAlertRingModeSettingActivity.class));
                return;
            }
            // For example, position 2 gives type 1206, the title ROWS[2], and the keys
            // "alert_ring_on_1206" and "alert_vib_on_1206".
            int type = TYPES[position - 1];
            Intent intent = new Intent(this, PbAlertRingVibSettingActivity.class);
            intent.putExtra(PB_ALERT_VIB_TITLE, ROWS[position]);
            intent.putExtra(PB_ALERT_RING_FROM, "alert_ring_on_" + type);
            intent.putExtra(PB_ALERT_VIB_FROM, "alert_vib_on_" + type);
            intent.putExtra(PB_ALERT_SETTING_TYPE, type);
            startActivity(intent);
        });
    }
}
