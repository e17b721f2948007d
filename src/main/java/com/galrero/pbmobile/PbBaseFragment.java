package com.galrero.pbmobile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.utils.PbInterfaceFragmentLifeChanged;

/**
 * Base of the app's pages shown as fragments: the view comes from initView(), then initData()
 * runs; connection banners work like PbBaseActivity's; a life-change listener hears resume/pause.
 */
public abstract class PbBaseFragment extends Fragment {
    protected Activity mActivity;
    protected int mOwner;
    protected int mReceiver;
    protected int mPagerId;
    protected Handler mBaseHandler;
    protected RelativeLayout mConnectStateLayout;
    protected TextView mConnectStateText;

    private PbInterfaceFragmentLifeChanged mLifeChangedListener;
    private Object mListenerOwner;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView();
        initData();
        return view;
    }

    /** The page's view; pages that build their view elsewhere keep this one. */
    public View initView() {
        return null;
    }

    /** Runs once the view is built. */
    public void initData() {
    }

    /** Redraws the page from its data; pages with data override it. */
    public void updateView() {
    }

    public Handler getBaseHandler() {
        return mBaseHandler;
    }

    public void setLifeChangedListenner(PbInterfaceFragmentLifeChanged listener) {
        setLifeChangedListenner(listener, null);
    }

    public void setLifeChangedListenner(PbInterfaceFragmentLifeChanged listener, Object owner) {
        mLifeChangedListener = listener;
        mListenerOwner = owner;
    }

    public Object getOwnerOfListenerObj() {
        return mListenerOwner;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLifeChangedListener != null) {
            mLifeChangedListener.onFragmentResumeChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLifeChangedListener != null) {
            mLifeChangedListener.onFragmentResumeChanged(false);
            mLifeChangedListener.onActivityPause(getActivity());
        }
    }

    public void showConnectionStateTip(boolean isNormal) {
        if (mConnectStateLayout != null) {
            mConnectStateLayout.setVisibility(isNormal ? View.GONE : View.VISIBLE);
        }
    }

    public void onDisConnected() {
        if (mConnectStateText != null && isAdded()) {
            showConnectionStateTip(false);
            mConnectStateText.setText(getResources().getText(R.string.IDS_CONNECT_STATE_DISCONNECTED));
        }
    }

    public void onConnecting() {
        if (mConnectStateText != null && isAdded()) {
            mConnectStateText.setText(getResources().getText(R.string.IDS_CONNECT_STATE_CONNECTING));
        }
    }

    public void onJYConnected() {
        showConnectionStateTip(true);
    }

    public void onJYDisConnected(boolean isLoadInfo) {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            mConnectStateText.setText(isLoadInfo ? R.string.IDS_JY_CONNECT_OFF_NETWORK : R.string.IDS_JY_CONNECT_OFF_TRADE);
        }
    }

    public void onJYConnecting() {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            mConnectStateText.setText(R.string.IDS_JY_CONNECT_STATE_CONNECTING);
        }
    }

    public void onJyReconnectWait() {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            mConnectStateText.setText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT);
        }
    }
}
