/*
 * A standalone activity showing the trade login page. onCreate sets the layout, page id and a
 * title whose back action finishes the activity, then adds PbTradeLoginFragment to the frame.
 */
package com.galrero.pbmobile.trade.quick;

import android.os.Bundle;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeLoginFragment;

/**
 * The trade login page on its own (account management, quick trade): hosts the login page; with
 * extra PB_START_FOR_LOGIN_RESULT it returns RESULT_OK once logged in.
 */
public class PbTradeLoginActivity extends PbBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_trade_login_activity);
        mPagerId = 802002;
        processTitle(v -> finish(), "交易登录");
        // The fragment is added only when the frame is empty, because after recreation the
        // fragment manager restores the old one and a second copy would stack on it.
        if (getSupportFragmentManager().findFragmentById(R.id.pb_trade_login_frame) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pb_trade_login_frame, new PbTradeLoginFragment()).commitNow();
        }
    }
}
