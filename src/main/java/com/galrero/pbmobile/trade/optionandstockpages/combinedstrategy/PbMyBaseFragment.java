/*
 * Base fragment for the combined-strategy pages, with data callbacks that do nothing by default so
 * subclasses override only the ones they need. The host activity calls onHiddenChanged when pages
 * switch. Hiding a page clears the progress bar, and showing it compares the current theme id with
 * the stored one to decide whether to call onThemeChanged. showProgressbar starts a 10-second
 * timeout that hides the bar again and reports a timeout.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;

public abstract class PbMyBaseFragment extends Fragment implements ReferenceHandlerInterface, PbOnThemeChangedListener {

    private TimerTask progressTask;
    private Timer progressTimer;

    private String themeId;

    /**
     * Assigned by subclasses; while it is null, showProgressbar returns at once and
     * dismissProgressBar leaves the view alone.
     */
    public View mProgressBar;

    @Override
    public void onDataAllReturn(int market, int type, int msgId, long reqId, int error, JSONObject object) {

    }

    @Override
    public void onDataPush(int market, int type, int msgId, long reqId, int error, JSONObject object) {

    }

    @Override
    public void onDataCurStatus(int market, int type, int msgId, long reqId, int error, JSONObject object) {

    }

    @Override
    public void onOtherMessage(int msgType, Bundle bundle) {

    }

    @Override
    public void onOriginalMsg(Message msg) {
        ReferenceHandlerInterface.super.onOriginalMsg(msg);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view from the container's context through the subclass; the inflater and
        // saved state are not passed on.
        return onCreateViewPrepare(container.getContext());
    }

    protected abstract View onCreateViewPrepare(Context context);

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            dismissProgressBar();
        } else {
            // The first show only records the theme id, so onThemeChanged fires only when a later
            // show finds a different theme.
            if (themeId == null) {
                themeId = PbThemeManager.getInstance().getCurrentThemeId();
            } else if (!themeId.equals(PbThemeManager.getInstance().getCurrentThemeId())) {
                themeId = PbThemeManager.getInstance().getCurrentThemeId();
                onThemeChanged();
            }

        }

    }

    @Override
    public void onThemeChanged() {

    }

    public void showProgressbar() {
        if (mProgressBar == null) return;
        mProgressBar.setVisibility(View.VISIBLE);
        // Cancels any earlier timer so only the most recent request can time out.
        if (progressTimer != null) progressTimer.cancel();
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null)
                    return;
                // The timeout fires on the timer thread, so the view change is posted to the UI
                // thread; the toast appears only if the host activity, cast to
                // PbOptionCombinedStrategyActivity, reports this fragment's page as current.
                activity.runOnUiThread(() ->
                {
                    mProgressBar.setVisibility(View.GONE);
                    if (((PbOptionCombinedStrategyActivity) getActivity()).isVisiable(PbMyBaseFragment.this)) {
                        Toast.makeText(PbMyBaseFragment.this.getActivity(), "委托超时", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        progressTimer.schedule(progressTask, 10 * 1000);

    }

    public void dismissProgressBar() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);

        // Cancelling both stops a pending timeout from hiding the bar or showing the toast later.
        if (progressTimer != null)
            progressTimer.cancel();

        if (progressTask != null)
            progressTask.cancel();
    }

    @Nullable
    public Handler getTopHandler() {
        // Returns the handler of the page currently on top in PbUIManager, or null when that page
        // has no listener.
        int topId = PbUIManager.getInstance().getTopPageId();
        PbUIListener listener = PbUIManager.getInstance().getUIListener(topId);
        if (listener == null) return null;
        return listener.getHandler();
    }

    public int getColor(String colorId) {
        return PbThemeManager.getInstance().getColorById(colorId);
    }
}
