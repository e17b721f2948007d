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

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.utils.PbInterfaceFragmentLifeChanged;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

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

    /**
     * On a quote push: when the latest price of a contract has reached the price of one of its open
     * orders, that order has probably traded, so the trade data is synchronised again.
     */
    public void predictWtStatusChangedWithHQPush() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONArray orders = tradeData == null ? null : tradeData.GetDRWT_CD();
        if (orders == null) {
            return;
        }
        for (Object o : orders) {
            JSONObject order = (JSONObject) o;
            StringBuffer hqCode = new StringBuffer();
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(order.getAsString("54"), order.getAsString("63"), hqCode, null);
            PbStockRecord record = new PbStockRecord();
            if (!PbHQDataManager.getInstance().getHQData_QQ().getData(record, (short) hqMarket, hqCode.toString(), false)
                    || record.HQRecord.nLastPrice == 0) {
                continue;
            }
            int orderPrice = Math.round(PbSTD.StringToValue(order.getAsString("129")) * record.PriceRate);
            boolean buy = "0".equals(order.getAsString("112"));
            if (buy ? record.HQRecord.nLastPrice <= orderPrice : record.HQRecord.nLastPrice >= orderPrice) {
                PbJYDataManager.getInstance().wtSynFlash();
                return;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            regPageHandler();
        }
    }

    /**
     * A page with a handler of its own takes the replies and pushes of its page id while it shows,
     * as PbBaseActivity does for activities (the detail pages do it again after their dialogs close).
     * A host activity that already takes the replies with this handler keeps its own page id.
     */
    private void regPageHandler() {
        if (mBaseHandler == null
                || (mActivity instanceof PbBaseActivity && ((PbBaseActivity) mActivity).mBaseHandler == mBaseHandler)) {
            return;
        }
        PbUIManager.getInstance().registerTop(mPagerId);
        PbUIListener listener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (listener != null) {
            listener.regHandler(mBaseHandler);
        }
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
        if (!isHidden()) {
            regPageHandler();
        }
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
