/*
 * Reuses the system-address screen in test mode: setAddressVisibility sets isForTest, hides
 * ll_hq_address and shows ll_trade_address, each only if that view exists. The about screen's
 * debug dialog opens it.
 */
package com.galrero.pbmobile.settings;

import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.address.PbSystemAddressActivity;

public class PbSystemAddressTestActivity extends PbSystemAddressActivity {

    @Override
    protected void setAddressVisibility() {
        isForTest = true;
        View hqAddr = findViewById(R.id.ll_hq_address);
        if (hqAddr != null) {
            hqAddr.setVisibility(View.GONE);
        }
        View tradeAddr = findViewById(R.id.ll_trade_address);
        if (tradeAddr != null) {
            tradeAddr.setVisibility(View.VISIBLE);
        }
    }
}
