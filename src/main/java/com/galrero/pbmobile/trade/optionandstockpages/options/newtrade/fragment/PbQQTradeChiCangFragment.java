/*
 * Shows the option positions list with a header for money and floating gain, and keeps both in
 * step with trade and quote data. selfUpdate sends a money request and a holdings request, and
 * onDataAllReturn matches the answers by request id. For holdings it reloads the list, recomputes
 * the floating gain and then subscribes quote push for the positions. Pushes go through a
 * throttled refresh task, and list reloads and gain sums share a single-thread executor so they
 * run in the order they were issued. The adapter's selection key is cleared whenever the current
 * option, a flag set elsewhere or the latest holdings show the highlighted row is stale.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters.OptionPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters.OptionPostionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.datamanagers.OptionDataManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionPositionViewHolder;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeChiCangFragment
        extends PbQQTradeBaseFragment<OptionPositionViewHolder>
        implements AdapterView.OnItemClickListener, PbAutoRefreshHqWithNetworkInter, PbOnThemeChangedListener {
    private OptionPositionAdapter positionAdapter;
    private OptionPositionViewHolder  positionViewHolder;
    private OptionPostionHeaderAdapter headerAdapter;
    private JSONArray positionData;
    /**
     * Sort order handed to refreshPositionData; it is replaced whenever the view holder reports a
     * new comparator.
     */
    private Comparator comparator;
    /**
     * Ids of the pending money and holdings requests; each is reset to -1 once its answer arrives,
     * so a repeated answer with the same id is not handled twice.
     */
    private int moneyRequestId;
    private int holdStockRequestId;

    /**
     * One thread, so a loadPositionData task queued before a calcFloatingGainThen task has written
     * positionData before the gain is computed from it.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    @Override
    public OptionPositionViewHolder getViewHolder() {
        positionViewHolder = new OptionPositionViewHolder(PbQQTradeChiCangFragment.this.getContext());

        comparator = positionViewHolder.getComparator();
        // A new sort only reorders the rows, so the reload skips the local-query follow-ups.
        positionViewHolder.setComparatorChangedListener(o -> {
            comparator = (Comparator) o;
            loadPositionData(false);
        });
        return positionViewHolder;
    }

    // 初始化数据
    @Override
    public void initData() {
        super.initData();
        headerAdapter = new OptionPostionHeaderAdapter(getActivity(), mViewHolder.getHeaderGridView());
        mViewHolder.setAdapter(headerAdapter);
        positionAdapter = new OptionPositionAdapter(getActivity(), getBaseHandler(), mViewHolder.getContentList());
        mViewHolder.setAdapter(positionAdapter);

        // Must run after both adapters exist, since the non-null branch writes to each of them.
        setGoldViewShow(null);
        mViewHolder.getHeaderGridView().setVisibility(mPbOverScrollViewHelper.isExpanded() ? View.VISIBLE : View.GONE);
    }

    @Override
    public PbOverScrollListView getOverScrollListView() {
        return mViewHolder.getContentList();
    }

    @Override
    public void onExpanded() {
        super.onExpanded();
        mViewHolder.getHeaderGridView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onCollapsed() {
        super.onCollapsed();
        mViewHolder.getHeaderGridView().setVisibility(View.GONE);
    }

    @Override
    public void onDataAllReturn(int dataType, int nRequestID, int nRet, long nSerID, int nErrNo, JSONObject jsonObject) {
        if (nRequestID == moneyRequestId) {
            updateMoneyInfo();
            moneyRequestId = -1;
        } else if (nRequestID == holdStockRequestId) {
            // Load and gain tasks are queued in this order on the same executor, so the push
            // subscription below uses the freshly loaded positionData.
            loadPositionData(true);
            calcFloatingGainThen(() -> OptionDataManager.getInstance().requestPositionHQPushData(true, positionData));
            holdStockRequestId = -1;
        }
        // Progress is hidden only when neither request is pending; if money returns first, the
        // holdings id still holds its value and the dialog stays up.
        if (-1 == holdStockRequestId && -1 == moneyRequestId) {
            dissmissProgress();
        }
    }

    @Override
    public void onDataPush(int dataType, int nRequestID, int nRet, long nSerID, int nErrNo, JSONObject jsonObject) {
        if (dataType == 90000) {
            loadPositionData(false);
            calcFloatingGainThen(null);
            predictWtStatusChangedWithHQPush();
        } else if (dataType == 90002) {
            // Decides whether the throttled refresh runs; for result 56004 it runs only when field
            // "223" parses to 5, while result 6012 refreshes just the money header.
            boolean bStart = false;
            if (nRet == 56004) {
                JSONObject object = jsonObject;
                if (object != null) {
                    String ordStatus = object.getAsString("223");
                    if (5 == PbSTD.StringToInt(ordStatus)) {
                        bStart = true;
                    }
                }
            } else if (nRet == 56005 || nRet == 56006 || nRet == 56019 || nRet == 56014) {
                bStart = true;
            } else if (nRet == 6012) {
                updateMoneyInfo();
            } else if (nRet == 6016 || nRet == 6020) {
                bStart = true;
            }
            if (bStart) {
                scheduleRefreshTask();
            }
        } else if (dataType == 90007) {
            PbLog.d("==>cloud trade push" + jsonObject);
            // This push asks for the ZSZY data again.
            mRequestUtils.requestZSZY();
        }
    }

    @Override
    public void onDataCurStatus(int dataType, int nRequestID, int nRet, long nSerID, int nErrNo, JSONObject jsonObject) {
        // Any negative error number ends the wait, even with requests still pending.
        if (nErrNo < 0)
            dissmissProgress();
    }

    @Override
    public void onOtherMessage(int what, Bundle bundle) {

    }

    @Override
    public void onOriginalMsg(Message msg) {
        int functionNO = msg.getData().getInt("functionNO");
        switch (msg.what) {
            case 5001:
                // For function "1005" with arg1 2, it later counts ZSZY entries per position, then
                // posts the list invalidation through the top handler.
                if (functionNO == PbSTD.StringToInt("1005")) {
                    if (msg.arg1 == 2) {
                        int delayToRequest = 12340;
                        PbOptionRequestUtils.postTaskAtInterval(delayToRequest, () -> {
                            PbLog.d("==>cloud trade request return");
                            PbLog.d("==>zszy num=" + detailZSZYWithHoldData());
                            PbOptionTradeUtils.getTopHandler().post(() -> {
                                positionAdapter.notifyDataSetInvalidated();
                                PbLog.d("==>refresh list");
                            });
                        }, 500, false);
                    }
                }
                break;
            case 64091://获取gold展示 更新界面
                // The message object is cast to Boolean; a null object takes the preference-based
                // path in setGoldViewShow.
                setGoldViewShow((Boolean) msg.obj);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (positionAdapter != null) {
                positionAdapter.scrollFlag = false;
            }
            refreshPage();
            resetSelectionFromKc();
            // A stored preference of -1 means none was saved, so the global config (1 means show)
            // decides instead.
            int config = PbGlobalData.getInstance().getOptionInfoConfig();
            if (config != -1) {
                int show = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "pref_key_option_money_show", -1);
                if (show != -1) {
                    setGoldViewShow(show == 1);
                } else {
                    setGoldViewShow(config == 1);
                }
            }
            // Recomputes through the null path, which reads the same preference with a default of
            // 0 when config is not -1 and otherwise shows the gold view.
            setGoldViewShow(null);
        }
    }

    @Override
    public void onCurrentOptionChanged() {
        super.onCurrentOptionChanged();
        // When the selection came from a list view, the highlight is cleared outright; otherwise
        // only when it no longer matches the current option.
        if (PbGlobalData.getInstance().getSelectRecordFormLisyView()) {
            if (positionAdapter != null && positionAdapter.mLastSelectOptionHqCodeAndMmlbAndBD != null) {
                positionAdapter.mLastSelectOptionHqCodeAndMmlbAndBD = "";
                positionAdapter.notifyDataSetChanged();
            }
        } else {
            checkIfCurrentSelectOptionChanged();
        }
    }

    public void checkIfCurrentSelectOptionChanged() {
        if (positionAdapter == null || positionAdapter.mLastSelectOptionHqCodeAndMmlbAndBD == null) {
            return;
        }
        PbCodeInfo codeInfo = PbGlobalData.getInstance().getCurrentOption();
        // The key is the quote code followed by direction and field "125", so a substring test
        // against ContractID is used; a null current option counts as different.
        boolean areDifferentWithCurrentCodeInfo = codeInfo == null || !(positionAdapter.mLastSelectOptionHqCodeAndMmlbAndBD.contains(codeInfo.ContractID));
        if (areDifferentWithCurrentCodeInfo) {
            positionAdapter.mLastSelectOptionHqCodeAndMmlbAndBD = "";
            positionAdapter.notifyDataSetChanged();
        }
    }

    private void refreshPage() {
        mViewHolder.getHeaderGridView().setVisibility(mPbOverScrollViewHelper.isExpanded() ? View.VISIBLE : View.GONE);
        // Points the trade data manager at this fragment's handler, since another page may have
        // set it while this one was hidden.
        PbJYDataManager.getInstance().setHandler(getBaseHandler());
        checkIfCurrentSelectOptionChanged();

        scheduleRefreshTask();

        mRequestUtils.wtSynFlashAtDelay();
    }

    private void resetSelectionFromKc() {
        if (positionAdapter != null && positionAdapter.mLastSelectOptionHqCodeAndMmlbAndBD != null) {
            // The flag is consumed here, so a selection coming from the KC page clears the
            // highlight only once.
            if (PbGlobalData.getInstance().getSelectRecordFormKC()) {
                PbGlobalData.getInstance().setSelectRecordFormKC(false);
                positionAdapter.mLastSelectOptionHqCodeAndMmlbAndBD = "";
                positionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            setSupportScroll(false);
            setOverScrollMode(this, getOverScrollListView());
        }
        if (getBaseHandler() != null) {
            // A zero delay still defers refreshPage until after onResume returns; a fresh
            // PbHandler stands in when the base handler is null.
            getBaseHandler().postDelayed(() -> refreshPage(), 0);
        } else {
            new PbHandler().postDelayed(() -> refreshPage(), 0);
        }
        mRequestUtils.requestZSZY();
    }

    public void selfUpdate() {
        // With the trade channel down, a toast is shown and no request id is replaced.
        boolean connectedStatus = PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false);
        if (!connectedStatus) {
            Toast.makeText(getActivity(), "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both ids are kept so onDataAllReturn can tell the two answers apart.
        moneyRequestId = PbJYDataManager.getInstance().Request_Money(-1, mOwner, mReceiver);

        holdStockRequestId = PbJYDataManager.getInstance().Request_HoldStock(-1, mOwner, mReceiver, "", "");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds the code info on the single scheduler and sets it as the current option, then
        // switches the detail activity to order page 0 on the main thread; a null row completes
        // without switching.
        Observable.create((ObservableOnSubscribe<PbCodeInfo>) emitter -> {
            Object item = parent.getItemAtPosition(position);
            if (item == null) {
                emitter.onComplete();
                return;
            }
            JSONObject jsonObject = (JSONObject) item;
            String tradeCode = jsonObject.getAsString("63");
            String tradeMarket = jsonObject.getAsString("54");
            // Trade market and code ("54", "63") are mapped to the quote market used by
            // PbCodeInfo.
            int hqMarket = PbTradeData.GetHQMarketFromTradeMarket(tradeMarket, tradeCode);
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.MarketID = (short) hqMarket;
            codeInfo.ContractID = tradeCode;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            //持仓切换合约 成功后
            emitter.onNext(codeInfo);
            emitter.onComplete();
        }).subscribeOn(Schedulers.single())//subscribeOn
                .observeOn(AndroidSchedulers.mainThread(), false, 100)//observeOn
                .subscribe((Consumer<PbCodeInfo>) codeInfo -> {
                    ((PbTradeDetailActivity) getActivity()).setOrderPageChecked(0);
                });
    }

    @Override
    public void requestHqPush() {
        if (mRequestUtils != null) {
            PbUser user = PbJYDataManager.getInstance().getCurrentUser();
            // Falls back to flag "2" when no user is logged in.
            String increQueryFlag = user != null ? user.getIncreQueryFlag() : "2";
            mRequestUtils.hqSubscribe(getCurrentOptionCodeInfo(), getPreOptionData(), getNextOptionData(), getCurrentStockdata(), increQueryFlag);
        }
    }

    @Override
    public void onThemeChanged() {
        // Colors are reset first, then both adapters are rebuilt and bound again.
        mViewHolder.initViewColors();
        headerAdapter = new OptionPostionHeaderAdapter(getActivity(), mViewHolder.getHeaderGridView());
        mViewHolder.setAdapter(headerAdapter);
        positionAdapter = new OptionPositionAdapter(getActivity(), getBaseHandler(), mViewHolder.getContentList());
        mViewHolder.setAdapter(positionAdapter);
    }

    private void scheduleRefreshTask() {
        // Task id 8 and interval 400 are handed to PbFrequencyControlUtils together with this
        // fragment, so bursts of pushes collapse into fewer reloads.
        int interval = 400;
        int what = 8;
        PbFrequencyControlUtils.getInstance().addSingleTaskInSpecificIntervalWithFragmentLifecycle(new PbFrequencyControlUtils.MyTask(what, () -> {
            loadPositionData(true);
            calcFloatingGainThen(null);
            updateMoneyInfo();
            PbLog.d("刷新持仓....");
        }, interval), this);
    }

    //计算利润和资产
    private void calcFloatingGainThen(Runnable runnable) {
        // calFloatingGain returns two strings, used as floating gain then total money; errors are
        // dropped and leave the header as it was.
        Observable.create((ObservableOnSubscribe<String[]>) emitter -> {
            emitter.onNext(OptionDataManager.getInstance().calFloatingGain(positionData, true));
            emitter.onComplete();
        })
                .observeOn(AndroidSchedulers.mainThread(), false, 100)//observeOn
                .subscribeOn(Schedulers.from(singleThreadExecutor))//subscribeOn
                .subscribe((Consumer<String[]>) result -> {
                    headerAdapter.setFloatingGainAndTotalMoney(result[0], result[1]);
                }, (Consumer<Throwable>) throwable -> {
                }, () -> {
                    if (runnable == null) {
                        return;
                    }
                    // The follow-up runs only after the header was updated, on the base fragment's
                    // workerThread.
                    workerThread.execute(runnable);
                });
    }

    //重新加载持仓列表，可以指定加载后的本地查询。（加载完成持仓数据，然后检查当前选中的具体那条数据。）
    private void loadPositionData(boolean localQuery) {
        Observable.create((ObservableOnSubscribe<JSONArray>) emitter -> {
            // positionData is written on the executor thread and read later by
            // calcFloatingGainThen and detailZSZYWithHoldData.
            positionData = OptionDataManager.getInstance().refreshPositionData(comparator, true);
            if (positionData == null) {
                // A null result ends in onError, which the empty error consumer drops, so the
                // adapter keeps its previous rows.
                emitter.onError(new Throwable("持仓数据获取失败"));
                return;
            }
            emitter.onNext(positionData);
            emitter.onComplete();
        }).observeOn(AndroidSchedulers.mainThread(), false, 100)//observeOn
                .subscribeOn(Schedulers.from(singleThreadExecutor))//subscribeOn
                .subscribe((Consumer<JSONArray>) jsonArray -> {
                    positionAdapter.setResultData(jsonArray);
                    // Only after a fresh holdings answer or a throttled refresh: a stale selection
                    // is cleared, quotes are subscribed again and ZSZY is requested.
                    if (localQuery) {
                        clearStaleSelection();
                        requestHqPush();
                        mRequestUtils.requestZSZY();
                    }
                }, (Consumer<Throwable>) throwable -> {
                });
    }

    private void clearStaleSelection() {
        if (positionAdapter == null) return;
        if (!isSelectedPositionHeld()) {
            positionAdapter.mLastSelectOptionHqCodeAndMmlbAndBD = "";
        }
    }

    /**
     * Rebuilds each nonzero holding's key as quote code + direction ("112") + field "125", with
     * nulls as empty text; for example "10001234" + "0" + "1" gives "1000123401", which must equal
     * the adapter's key.
     */
    private boolean isSelectedPositionHeld() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) return false;
        JSONArray holdStockData = (JSONArray) tradeData.getHoldStock_Original().get("data");
        if (holdStockData == null) return false;
        for(int i = 0; i < holdStockData.size(); i++){
            JSONObject item = (JSONObject) holdStockData.get(i);
            String holdTotal = item.getAsString("135");
            // Rows whose field "135" is "0" are skipped, so an emptied position never keeps the
            // highlight.
            if (TextUtils.equals(holdTotal, "0")) continue;
            // Compute mHqCodeAndMmlb for this position
            String marketStr = item.getAsString("54");
            String tradeCodeStr = item.getAsString("63");
            StringBuffer contractId = new StringBuffer();
            short hqMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketStr, tradeCodeStr, contractId,null);
            String hqCode = contractId.toString();
            // When mapping gives market 0 or an empty code, the raw trade code is used in the key.
            if(hqMarket == 0 || hqCode.isEmpty()){
                hqCode = tradeCodeStr;
            }
            String direction = item.getAsString("112");
            String contrace_Bd = item.getAsString("125");
            if(direction== null)
            {direction = "";}
            if(contrace_Bd== null)
            {contrace_Bd = "";}
            String mHqCodeAndMmlbAndBD = hqCode.concat(direction).concat(contrace_Bd);
            // Compare with current selection
            if (positionAdapter != null && TextUtils.equals(positionAdapter.mLastSelectOptionHqCodeAndMmlbAndBD, mHqCodeAndMmlbAndBD)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes rows whose field "135" is "0", in place and only while the "QQ_Contract_Filter"
     * setting is on (default true); going from the end keeps indices not yet visited in place.
     */
    private JSONArray filterZeroHoldings(JSONArray data) {
        if(data== null || data.size() == 0)
        {return data;}
        if (!PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig",
                "QQ_Contract_Filter",
                true)) return data;
        for (int i = data.size() - 1; i >= 0; i--) {
            JSONObject item = (JSONObject) data.get(i);
            if (TextUtils.equals(item.getAsString("135"), "0")) {
                data.remove(i);
            }
        }
        return data;
    }

    /**
     * 收集各持仓的ZSZY数据并返回总条数
     */
    public int detailZSZYWithHoldData() {
        // Rebuilds the shared ZSZY map from scratch and returns the entry count; positions with 2,
        // 0 and 3 entries give 5 and only two keys.
        if(positionData == null)
        {
            return  0;
        }
        int total = 0;
        HashMap<String, JSONArray> zyzsMap = PbJYDataManager.getInstance().getCurrentTradeData().mZSZYMap;
        if (zyzsMap == null) {
            PbJYDataManager.getInstance().getCurrentTradeData().mZSZYMap = new HashMap<>();
            zyzsMap = PbJYDataManager.getInstance().getCurrentTradeData().mZSZYMap;
        } else {
            zyzsMap.clear();
        }
        for (int i = 0; i < positionData.size(); i++) {
            JSONObject object = (JSONObject) positionData.get(i);
            JSONArray array = PbYunJYManager.getInstance(PbOptionTradeUtils.getTopHandler()).getOptionPositionZSZY(object);
            if (array == null || array.size() == 0) {
                continue;
            }
            total += array.size();
            zyzsMap.put(PbOptionTradeUtils.getOptionMapKey(object), array);
        }

        return total;
    }

    // 更新资金信息
    private void updateMoneyInfo() {
        // Only the first money row is shown; an empty or missing array leaves the header
        // unchanged.
        JSONArray jsonArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetMoney().get("data");
        if (jsonArray != null && jsonArray.size() > 0) {
            headerAdapter.setMoneyInfo((JSONObject) jsonArray.get(0));
        }
    }

    public void setGoldViewShow(Boolean show) {
        // With no explicit value, the saved preference (default 0) decides when a config is
        // present; without one, the gold view is shown.
        if (show == null) {
            int config = PbGlobalData.getInstance().getOptionInfoConfig();
            if (config != -1) {
                int isShowGold = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "pref_key_option_money_show", 0);
                setGoldViewShow(isShowGold == 1);
            } else {
                setGoldViewShow(true);
            }
        } else {
            headerAdapter.setGlodContentShow(show);
            positionAdapter.setGlodContentShow(show);
        }
    }

}
