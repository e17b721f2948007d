/*
 * An activity hosting PbQQTradeOrderFragment under a title bar and a link status bar. onCreate
 * takes the page id from the intent (802201 by default), registers it as the top page, wires the
 * title, refresh and status views, and adds the fragment once with the page id and an optional
 * contract. From onResume on, the fragment's handler serves as the activity's handler. The refresh
 * icon is spun by the refresh click or by pages calling startUpdateAnimation, and stopped by a
 * timer or by stopUpdateAnimation.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbQQTradeOrderFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 * Host of the trade pages (802201 and the other trade page ids): a title bar with back and
 * refresh, the trade link status bar, and the option order page with its tabs.
 */
public class PbTradeDetailActivity extends PbBaseActivity implements View.OnClickListener {

    private RelativeLayout statusView;
    private ImageView refreshView;
    private PbQQTradeOrderFragment orderFragment;
    /**
     * One Runnable is kept so that removeCallbacks can cancel a pending timed stop.
     */
    private final Runnable stopAnimation = this::stopUpdateAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_trade_detail_activity);
        Intent intent = getIntent();
        mPagerId = intent.getIntExtra("pageId", 802201);
        // The order page addresses its requests to the page on top when it is made (PbOptionRequestUtils).
        PbUIManager.getInstance().registerTop(mPagerId);

        findViewById(R.id.public_head).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
        processTitle(this, getString(R.string.IDS_QQ_JiaoYi));
        refreshView = (ImageView) findViewById(R.id.img_public_head_right_refresh);
        refreshView.setVisibility(View.VISIBLE);
        refreshView.setOnClickListener(this);
        statusView = (RelativeLayout) findViewById(R.id.rl_hq_connect_state);
        setJYConnectView(statusView, (TextView) statusView.findViewById(R.id.tv_hq_connect_state));

        // After recreation the fragment manager restores the fragment, so the lookup comes first
        // and a new fragment is made only when none exists; the intent extras are not read again
        // in that case.
        orderFragment = (PbQQTradeOrderFragment) getSupportFragmentManager().findFragmentById(R.id.pb_trade_detail_frame);
        if (orderFragment == null) {
            orderFragment = new PbQQTradeOrderFragment();
            Bundle args = new Bundle();
            args.putInt("PageId", mPagerId);
            if (intent.hasExtra("STOCK_CODE")) {
                args.putString("STOCK_CODE", intent.getStringExtra("STOCK_CODE"));
                // The market is read as a short with a default of 0, so the extra has to have been
                // put as a short to be found.
                args.putShort("STOCK_MARKET", intent.getShortExtra("STOCK_MARKET", (short) 0));
            }
            orderFragment.setArguments(args);
            // commitNow adds the fragment synchronously, so orderFragment is attached by the time
            // onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.pb_trade_detail_frame, orderFragment).commitNow();
        }
    }

    @Override
    protected void onResume() {
        // The order page's handler takes this page's replies and quote pushes.
        if (orderFragment != null && orderFragment.getBaseHandler() != null) {
            // Assigned before super.onResume, so the base class resumes with the fragment's
            // handler already in place; if the fragment has no handler yet, the previous one
            // stays.
            mBaseHandler = orderFragment.getBaseHandler();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.img_public_head_right_refresh) {
            // No stop timer is set, so the icon keeps turning until stopUpdateAnimation is called.
            startUpdateAnimation(-1);
            orderFragment.onRefreshBtnClicked();
        }
    }

    /** The trade link status bar the hosted pages report to. */
    public RelativeLayout getJYStatusView() {
        return statusView;
    }

    /** Turns the refresh icon; a positive duration stops it after that many ms, -1 when stopUpdateAnimation is called. */
    public void startUpdateAnimation(int durationMs) {
        if (refreshView == null) {
            return;
        }
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 800 ms, repeated until the animation is cleared.
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        refreshView.startAnimation(rotate);
        // Any earlier timed stop is dropped, so a new untimed spin is not cut short by an old
        // timer. Example: startUpdateAnimation(2000) followed by startUpdateAnimation(-1) keeps
        // spinning past two seconds.
        refreshView.removeCallbacks(stopAnimation);
        if (durationMs > 0) {
            refreshView.postDelayed(stopAnimation, durationMs);
        }
    }

    public void stopUpdateAnimation() {
        if (refreshView != null) {
            // The pending stop is dropped as well, so it cannot fire during a later spin.
            refreshView.removeCallbacks(stopAnimation);
            refreshView.clearAnimation();
        }
    }

    /** Page 0 is the order page: it takes the contract picked meanwhile (e.g. from a position row). */
    public void setOrderPageChecked(int index) {
        // Any index other than 0 does nothing here.
        if (index == 0 && orderFragment != null) {
            // commitAllowingStateLoss lets the show go through even after the state was saved; the
            // change may then be lost on restore.
            getSupportFragmentManager().beginTransaction().show(orderFragment).commitAllowingStateLoss();
            orderFragment.onCurrentSelectOptionChanged(PbGlobalData.getInstance().getCurrentOption(), true);
        }
    }
}
