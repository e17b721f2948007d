/*
 * Base class for the child pages of a PbQQTradeOrderFragment. It takes the parent's overscroll
 * helper, handler and current option and stock records, and returns empty records when the parent
 * or its data is missing. initView builds the subclass's view holder; initData points
 * OptionDataManager at the parent's handler and picks up the host activity's connection-status
 * views. Subclasses supply the holder, the overscroll list and a theme refresh, which onResume
 * triggers when the stored theme id has changed. The class also provides a modal progress dialog
 * with a timeout, and a quote subscription for the contracts of cancellable orders.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollViewHelper;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionDataManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOnOverScrollStateChangedListener;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionFragmentBridgeInter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class PbQQTradeBaseFragment<T extends BaseViewHolder> extends PbBaseFragment implements ReferenceHandlerInterface, PbOnOverScrollStateChangedListener, PbOptionFragmentBridgeInter.PbOptionOrderAndBaseFragmentBridge {
    /**
     * Being single-threaded, tasks submitted here run one at a time in submission order.
     */
    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();
    public PbOptionRequestUtils mRequestUtils;
    /**
     * Read once, when the fragment is constructed. It is used as both owner and receiver for
     * OptionDataManager, and as the owner for the quote subscription and the timeout message.
     */
    public int mOwner = PbUIManager.getInstance().getTopPageId();

    /**
     * Set only when getViewHolder returns non-null in initView; subclasses dereference it without
     * a check.
     */
    public T mViewHolder;

    private Dialog progressDialog;
    private boolean progressIdle = true;
    private Timer progressTimer = null;
    public PbQQTradeOrderFragment mParentFragment;
    private PbModuleObject moduleObject;

    public PbOverScrollViewHelper mPbOverScrollViewHelper;

    protected abstract void onThemeChanged();

    public abstract T getViewHolder();

    /**
     * Theme id captured at initView; checkThemeChanged compares against it to decide whether
     * onThemeChanged must run.
     */
    private String themeId;

    @Override
    public View initView() {
        themeId = PbThemeManager.getInstance().getCurrentThemeId();
        mRequestUtils = PbOptionRequestUtils.createWith(getActivity());
        mParentFragment = (PbQQTradeOrderFragment) getParentFragment();
        mPbOverScrollViewHelper = mParentFragment.getOverScrollHelper();
        if (getViewHolder() != null) {
            mViewHolder = getViewHolder();
            return mViewHolder.rootView;
        } else {
            return getLayoutView();
        }
    }

    /**
     * Fallback root view, used when the subclass returns no view holder.
     */
    public View getLayoutView() {
        TextView tv = new TextView(getActivity());
        tv.setText("view holder not fount");
        return tv;
    }

    @Override
    public void initData() {
        super.initData();
        // Routes OptionDataManager callbacks through the parent's handler, with mOwner as both
        // owner and receiver.
        OptionDataManager.getInstance().setHandler(getBaseHandler()).setOwnerAndReceiver(mOwner, mOwner);
        // The host must be a PbTradeDetailActivity; its status view supplies mConnectStateLayout
        // and mConnectStateText.
        mConnectStateLayout = ((PbTradeDetailActivity) getActivity()).getJYStatusView();
        mConnectStateText = (TextView) mConnectStateLayout.findViewById(R.id.tv_hq_connect_state);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a theme switched while this page was paused is applied when it
        // returns.
        checkThemeChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        PbLog.d("期权下单页面切换", this.getClass().getName() + "..." + hidden);
        // The no-result hint is hidden on every visibility flip, so a stale hint never carries
        // over to the next page.
        setNoResultHintView(View.GONE);
        if (!hidden) {
            // The helper comes from the parent, so it is re-pointed at this fragment's list each
            // time the page is shown.
            setOverScrollMode(this, getOverScrollListView());
        }
    }

    public void runOnUiThread(Runnable runnable) {
        // Null runnables are dropped silently. The runnable runs on the looper of whatever handler
        // getBaseHandler returns.
        if (getBaseHandler() == null || runnable == null) {
            return;
        }
        getBaseHandler().post(runnable);
    }

    public void runOnUiThread(Runnable runnable, long delay) {
        if (getBaseHandler() == null || runnable == null) {
            return;
        }
        getBaseHandler().postDelayed(runnable, delay);
    }

    @Override
    public void onOriginalMsg(Message msg) {
        ReferenceHandlerInterface.super.onOriginalMsg(msg);
    }

    public void requestHqWithCDList() {
        // The HQ module is looked up once and cached in moduleObject for later calls.
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        ArrayList<PbCodeInfo> cdorCjList = new ArrayList<>();
        // Each cancellable order is mapped from trade market and contract to quote market and
        // contract, then de-duplicated.
        JSONArray drwtCD = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (drwtCD != null && drwtCD.size() > 0) {
            PbLog.d("根据行情判断可能成交==>委托页/成交页订阅" + drwtCD.size() + "条可撤委托的合约的行情..");
            for (int i = 0; i < drwtCD.size(); i++) {
                JSONObject obj = (JSONObject) drwtCD.get(i);
                String wt_tradeMarketID = obj.getAsString("54");
                String wt_tradeContractID = obj.getAsString("63");
                StringBuffer wt_baseMarket = new StringBuffer();
                // The call writes the quote contract code into wt_baseMarket and returns the quote
                // market id.
                int wt_baseMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(wt_tradeMarketID, wt_tradeContractID, wt_baseMarket, null);
                boolean needAdd = true;
                // Linear duplicate check on market id plus case-insensitive contract: two orders
                // on the same contract yield one subscription entry.
                for (int j = 0; j < cdorCjList.size(); j++) {
                    if (wt_baseMarketID == cdorCjList.get(j).MarketID && wt_baseMarket.toString().equalsIgnoreCase(cdorCjList.get(j).ContractID)) {
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    // The market id is narrowed to short, so it must fit in 16 bits.
                    cdorCjList.add(new PbCodeInfo((short) wt_baseMarketID, wt_baseMarket.toString()));
                }
            }
        }

        // Each code becomes an object with the market under "2" and the contract under "3"; the
        // array goes under "1". An empty order list still produces a request with an empty array.
        PbJSONArray jsarray = new PbJSONArray();
        for (int i = 0; i < cdorCjList.size(); i++) {
            PbCodeInfo codeInfo = cdorCjList.get(i);
            PbJSONObject json = new PbJSONObject();
            json.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            json.put("3", codeInfo.ContractID, false);
            jsarray.add(json.getString());
        }
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("1", jsarray.getString(), true);
        String jsonOutput = jsonObject.toJSONString();

        // The subscription is sent only if the module lookup filled in an HQ service object.
        if (moduleObject.mModuleObj != null) {
            ((PbHQService) moduleObject.mModuleObj).HQSubscribe(mOwner, mReceiver, 0, jsonOutput);
        }
    }

    public int wtSynFlash() {
        PbLog.d("CDLOG", " request drwt");
        // Returns whatever status code the manager's sync call yields.
        return PbJYDataManager.getInstance().wtSynFlash();
    }


    /**
     * Requires a parent and more than two associated views; indices 0 to 3 are bound as top-below,
     * scroll, switch and bottom-below views.
     */
    public void setOverScrollMode(final PbOnOverScrollStateChangedListener onOverScrollStateChangedListener, PbOverScrollListView overScrollListView) {
        if (mParentFragment == null) {
            return;
        }
        View[] views = mParentFragment.getOverScrollListViewAssociateViews();
        // Re-read from the parent on each call. If the parent has none, a new helper is created
        // and kept only by this fragment.
        mPbOverScrollViewHelper = mParentFragment.getOverScrollHelper();
        if (views == null || views.length <= 2) {
            return;
        }
        if (mPbOverScrollViewHelper == null) {
            mPbOverScrollViewHelper = new PbOverScrollViewHelper();
        }
        if (overScrollListView != null) {
            overScrollListView.setPbOverScrollViewHelper(mPbOverScrollViewHelper);
        }
        mPbOverScrollViewHelper.setOnOverScrollStateChangedListener(onOverScrollStateChangedListener);
        // The helper's list comes from getOverScrollListView, not from the overScrollListView
        // parameter.
        mPbOverScrollViewHelper.setOverScrollListView(getOverScrollListView());
        mPbOverScrollViewHelper.setTopBelowView(views[0]);
        mPbOverScrollViewHelper.setScrollView(views[1]);
        mPbOverScrollViewHelper.setSwitchView(views[2]);
        mPbOverScrollViewHelper.setBottomBelowView(views[3]);
        // The current flag is copied in; a later setSupportScroll reaches the helper only on the
        // next setOverScrollMode call.
        mPbOverScrollViewHelper.setSupportScroll(isSupportScroll);
    }

    public abstract PbOverScrollListView getOverScrollListView();

    public boolean isSupportScroll = false;

    public void setSupportScroll(boolean supportScroll) {
        isSupportScroll = supportScroll;
    }


    /**
     * Overscroll state callbacks do nothing by default; subclasses override the ones they need.
     */
    @Override
    public void onExpanded() {

    }

    @Override
    public void onCollapsed() {

    }

    @Override
    public void onExpanding() {

    }

    @Override
    public void onCollapsing() {

    }

    private void checkThemeChanged() {
        String currentThemeId = PbThemeManager.getInstance().getCurrentThemeId();
        // The current theme id must be non-null here, or equals throws.
        if (!currentThemeId.equals(themeId)) {
            themeId = currentThemeId;
            onThemeChanged();
        }
    }

    protected void showProgress() {
        // Clears any earlier dialog and timer first, so at most one dialog and one timeout are
        // active.
        dissmissProgress();
        // Marks a request as pending; the timeout reads this flag to decide whether to send its
        // message.
        progressIdle = false;
        if (progressDialog == null) {
            // The dialog is attached to the activity on top of the stack and cannot be cancelled
            // by the user.
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_sending_request);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // A cancelled Timer rejects new tasks, so a fresh Timer is needed for each call.
        progressTimer = null;
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on a background thread, so the work is posted to the handler with
                // a further 500 ms delay. With a timeout of 30, it fires after 30000 ms plus 500
                // ms.
                runOnUiThread(() -> {
                    // Touches the dialog only while the activity is still alive.
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        dissmissProgress();
                        // If the request is still marked pending, message -2000 is dispatched for
                        // the current trade data's cid.
                        if (!progressIdle) {
                            ((PbHandler) getBaseHandler()).dispatchNetMsg(-2000, mOwner, mReceiver, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                        }
                    }
                }, 500);
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }


    /**
     * Cancelling the timer keeps a pending timeout from firing after the dialog has already gone.
     */
    protected void dissmissProgress() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            // Dropping the dialog makes the next showProgress build a new one on whichever
            // activity is then on top.
            progressDialog = null;
        }
    }

    public void startWTProgressCircle() {
        FragmentActivity activity = getActivity();
        // Both animation helpers act only when the host is a PbTradeDetailActivity; otherwise they
        // return quietly.
        if (activity == null || !(activity instanceof PbTradeDetailActivity)) {
            return;
        }
        ((PbTradeDetailActivity) activity).startUpdateAnimation(-1);
    }

    public void stopWTProgressCircle() {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof PbTradeDetailActivity)) {
            return;
        }
        ((PbTradeDetailActivity) activity).stopUpdateAnimation();
    }


    @Override
    public void onRefreshBtnClicked() {

    }

    /**
     * Never returns null; callers get an empty PbStockRecord when the parent or its option record
     * is missing.
     */
    @NonNull
    @Override
    public PbStockRecord getCurrentOptiondata() {
        if (mParentFragment != null) {
            PbStockRecord currentOptiondata = mParentFragment.getCurrentOptiondata();
            if (currentOptiondata == null) {
                return new PbStockRecord();
            } else {
                return currentOptiondata;
            }
        }
        return new PbStockRecord();
    }

    @NonNull
    @Override
    public PbStockRecord getCurrentStockdata() {
        if (mParentFragment != null) {
            PbStockRecord currentStockdata = mParentFragment.getCurrentStockdata();
            if (currentStockdata == null || currentStockdata.MarketID <= 0) {
                PbStockRecord currentOptiondata = getCurrentOptiondata();
                if (currentOptiondata.MarketID > 0 && currentOptiondata.OptionRecord != null) {
                    PbStockRecord stockRecord = new PbStockRecord();
                    if (PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(stockRecord, currentOptiondata.OptionRecord.StockMarket, currentOptiondata.OptionRecord.StockCode, false)) {
                        return stockRecord;
                    }
                }
                return new PbStockRecord();
            } else {
                return currentStockdata;
            }
        }
        return new PbStockRecord();
    }

    @NonNull
    @Override
    public PbCodeInfo getCurrentOptionCodeInfo() {
        if (mParentFragment != null) {
            PbCodeInfo currentOptionCodeInfo = mParentFragment.getCurrentOptionCodeInfo();
            if (currentOptionCodeInfo == null) {
                return new PbCodeInfo();
            } else {
                return currentOptionCodeInfo;
            }
        }
        return new PbCodeInfo();
    }

    /**
     * The previous and next option lookups both fall back to an empty record when the parent or
     * its record is missing.
     */
    @Override
    public PbStockRecord getPreOptionData() {
        if (mParentFragment != null) {
            PbStockRecord preOptionData = mParentFragment.getPreOptionData();
            if (preOptionData != null) {
                return preOptionData;
            }
        }
        return new PbStockRecord();
    }

    @Override
    public PbStockRecord getNextOptionData() {
        if (mParentFragment != null) {
            PbStockRecord nextOptionData = mParentFragment.getNextOptionData();
            if (nextOptionData != null) {
                return nextOptionData;
            }
        }
        return new PbStockRecord();
    }

    @Override
    public boolean isExpanded() {
        if (mParentFragment != null) {
            return mParentFragment.isExpanded();
        }
        return false;
    }

    @Override
    public void setProgressBar(int visible) {
        if (mParentFragment != null) {
            mParentFragment.setProgressBar(visible);
        }
    }

    @Override
    public void onCurrentOptionChanged() {

    }

    public void setNoResultHintView(int state) {
        setNoResultHintView(state, this);
    }

    /**
     * When the state is VISIBLE the hint is always tied to this fragment, whatever paramFragment
     * is; for any other state the given fragment is passed on.
     */
    @Override
    public void setNoResultHintView(int state, PbQQTradeBaseFragment paramFragment) {
        if (mParentFragment != null) {
            if (state == View.VISIBLE) {
                mParentFragment.setNoResultHintView(state, this);
            } else {
                mParentFragment.setNoResultHintView(state, paramFragment);
            }
        }
    }

    @Override
    public Handler getBaseHandler() {
        // Assumes mParentFragment is already set, which happens in initView.
        Handler handler = mParentFragment.getBaseHandler();
        if (handler == null) {
            // Without a parent handler, each call returns a new PbHandler, so separate calls do
            // not share one handler.
            return new PbHandler();
        }
        return handler;
    }


    /**
     * Returns true only for a non-null contract id that differs from the global current option's
     * ContractID; null counts as unchanged.
     */
    public boolean checkCurrentOptionChaneged(String optionContractId) {
        if (optionContractId == null || optionContractId.equals(PbGlobalData.getInstance().getCurrentOption().ContractID)) {
            return false;
        }
        return true;
    }
}
