/*
 * Lets the user pick a combination strategy from a bottom popup and lists the held contracts that
 * fit it. Holdings come from PbTradeData's hold-stock "data". The strategy list is loaded into the
 * popup the first time the fragment is shown, and its first entry is applied. applyStrategy
 * filters the holdings by the chosen strategy and switches between the result list and the
 * empty-state text. Tapping a result opens a build form. After a successful submission a sync is
 * requested, and the 56004 push with "223" equal to 5 refreshes holdings, re-filters them and
 * hides the progress bar.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCallBack;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCombineStrategyChooseAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCombineStrategyFilterResultAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbAutoShowTextView;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbOptionCombinedStategyBDZHView;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbOptionCombinedStategyGJZHView;
import com.galrero.pbmobile.trade.threev.Pb3vBottomListPop;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbOptionCombinedStrategyCreateFragment extends PbMyBaseFragment implements View.OnClickListener,
        ReferenceHandlerInterface {

    private View rootView;

    private Pb3vBottomListPop bottomListPop;
    private Button chooseButton;
    private PbCombineStrategyChooseAdapter chooseAdapter;
    private PbCombineStrategyFilterResultAdapter filterResultAdapter;

    private PbOptionCombinedStategyGJZHView gjzhView;
    private PbOptionCombinedStategyBDZHView bdzhView;

    // 当前选中的组合策略
    private JSONObject selectedStrategy;
    // 持仓信息
    private JSONArray holdStocks = PbJYDataManager.getInstance().getCurrentTradeData() == null ? null
            : (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock().get("data");

    private PbAutoShowTextView noResultView;
    private ListView resultListView;


    @Override
    public View onCreateViewPrepare(Context ctx) {
        rootView = View.inflate(getActivity(), R.layout.pb_option_strategy_create_fragment_layout, null);
        rootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        noResultView = (PbAutoShowTextView) rootView.findViewById(R.id.pb_combine_no_result);

        //设置背景色
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.pb_ll_option_combine_create);
        ll.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));

        //组合策略
        chooseButton = (Button) rootView.findViewById(R.id.pb_rb_option_combine_create_choose);
        chooseButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        chooseButton.setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        // The arrow icon is scaled to 1.5 times its minimum size, because setCompoundDrawables
        // uses the bounds as given. For example, a 20x12 drawable gets bounds of 30x18.
        Drawable drawable = getResources().getDrawable(R.drawable.pb_hq_detail_kline_time_normal);
        drawable.setBounds(0, 0, (int) (drawable.getMinimumWidth() * 1.5),
                (int) (drawable.getMinimumHeight() * 1.5));
        chooseButton.setCompoundDrawablePadding(10);
        chooseButton.setCompoundDrawables(null, null, drawable, null);

        View topRoot = rootView.findViewById(R.id.pb_rb_option_combine_create_choose_rl);
        topRoot.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));
        // Both the surrounding row and the button open the popup, through the same onClick.
        topRoot.setOnClickListener(this);
        chooseButton.setOnClickListener(this);

        TextView tvKy = (TextView) rootView.findViewById(R.id.tv_cc_ky);
        tvKy.setText(PbOptionCombinedStrategyUtils.convertStringStyle("持仓/可用", "c_1_1", "c_1_7"));

        //创建界面
        mProgressBar = rootView.findViewById(R.id.pb_rb_option_combine_create_progressbar);
        resultListView = (ListView) rootView.findViewById(R.id.pb_lv_option_combine_create);
        filterResultAdapter = new PbCombineStrategyFilterResultAdapter();
        resultListView.setAdapter(filterResultAdapter);
        // Tapping the last row also scrolls it into view with setSelection.
        resultListView.setOnItemClickListener((parent, v, position, id) -> {
            filterResultAdapter.setItemSelected(position);
            if (position == filterResultAdapter.getCount() - 1) {
                // ListView拉到最底部了
                resultListView.setSelection(filterResultAdapter.getCount() - 1); // 跳到最后一位
            }
        });
        // Rows without MYKEY0 open the BDZH form titled with the row's "758" value. Rows that have
        // it open the GJZH form titled 构建组合.
        filterResultAdapter.setCallBack((PbCallBack.OptionStrategyCreateCallback) json -> {
            if (json.get(PbOptionCombinedStrategyUtils.MYKEY0) == null) {
                ((PbOptionCombinedStrategyActivity) getActivity()).addOtherViews(
                        getBdzhView().getView(getActivity()), json.getAsString("758"));
                getBdzhView().setViewsWithJData(json);
            } else {
                ((PbOptionCombinedStrategyActivity) getActivity()).addOtherViews(getGjzhView().getView(getActivity()), "构建组合");
                getGjzhView().setViewsWithJData(json);
            }
        });

        bottomListPop = new Pb3vBottomListPop(getActivity());
        // Whichever way the popup closes, the arrow resets to its closed state.
        bottomListPop.setOnDismissListener(() -> {
            updateChooseIcon(false);
        });
        chooseAdapter = new PbCombineStrategyChooseAdapter();
        bottomListPop.setContent(chooseAdapter, null);
        // A null choice is ignored, so the current strategy and its list stay as they are.
        chooseAdapter.setCallBack((PbCallBack.OptionStrategyCreateCallback) json -> {
            if (json != null) {
                applyStrategy(json);
            }
        });

        return rootView;
    }

    private void applyStrategy(JSONObject strategy) {
        // The strategy is stored so that the 56004 push can re-filter with it later.
        this.selectedStrategy = strategy;
        //更换选中的策略
        bottomListPop.dismiss();
        // The label drops every "策略" and then trims. For example, "X策略" shows as "X".
        chooseButton.setText(strategy.getAsString("758").replace("策略", "").trim());
        JSONArray holdStocksTemp = PbOptionCombinedStrategyUtils.filterMarketDatas(holdStocks);
        //添加合约过滤
        JSONArray tmpResultJSONArray = PbOptionCombinedStrategyUtils.filterOptionsWithStrategy(strategy, holdStocksTemp);
        //设置结果界面
        filterResultAdapter.setItemSelectedNotNotifyDataChanged(-1);
        filterResultAdapter.updateListWithDatas(tmpResultJSONArray);

        //空界面处理
        if (tmpResultJSONArray != null && tmpResultJSONArray.size() > 0) {
            if (noResultView.getVisibility() != View.GONE) {
                noResultView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (resultListView.getVisibility() != View.GONE) {
                resultListView.setVisibility(View.GONE);
                noResultView.showWithText("当前无符合该组合构建规则的合约");
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A sync refresh is requested and the spinner shown on every reveal. The spinner is
            // hidden by the matching 56004 push, not by any early return below.
            PbJYDataManager.getInstance().wtSynFlash();
            showProgressbar();

            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData == null) return;
            if (holdStocks == null) holdStocks = (JSONArray) tradeData.GetHoldStock().get("data");

            // The strategy list is loaded only once, so a user's later choice survives hiding and
            // showing. If the list was still null, the next reveal tries again.
            if (chooseAdapter.getCount() > 0) return;

            JSONObject strategies = tradeData.getM_ZHBZJCLQD();
            if (strategies == null) return;

            JSONArray tempArray = PbOptionCombinedStrategyUtils
                    .filterMarketDatas((JSONArray) strategies.get("data"));
            chooseAdapter.updateListWithDatas(tempArray);
            if (tempArray.size() > 0) {
                JSONObject firstStrategy = (JSONObject) tempArray.get(0);
                // The first strategy is applied, and then also marked in the popup's list.
                applyStrategy(firstStrategy);
                chooseAdapter.setItemSelected(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike onHiddenChanged, this shows no spinner and does not touch the strategy list.
        PbJYDataManager.getInstance().wtSynFlash();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pb_rb_option_combine_create_choose
                || v.getId() == R.id.pb_rb_option_combine_create_choose_rl) {
            // The open arrow is set before the popup appears, and the popup's dismiss listener
            // restores it.
            updateChooseIcon(true);
            bottomListPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onDataAllReturn(int pageId, int requestId, int funcId, long code, int serialId, JSONObject json) {
        // Handles replies to either build form's request. The form closes on any outcome. On
        // success the spinner shows, and a sync refresh runs after 1000 ms on a Timer thread.
        if ((gjzhView != null && gjzhView.mRequestCode == requestId)
                || bdzhView != null && bdzhView.mRequestCode == requestId) {
            ((PbOptionCombinedStrategyActivity) getActivity()).removeOtherView();
            if (code < 0) {
                String msg = json.getAsString("2");
                PbOptionCombinedStrategyUtils.showErrorDialog(msg);
            } else if (code >= 0) {
                Toast.makeText(getActivity(), PbOptionCombinedStrategyUtils.getWtResponseMsg(json),
                        Toast.LENGTH_SHORT).show();
                showProgressbar();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        PbJYDataManager.getInstance().wtSynFlash();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onDataPush(int pageId, int requestId, int funcId, long code, int serialId, JSONObject json) {

        // Only page 90002, push 56004, with "223" parsed to 5 counts as a completed refresh.
        if (pageId == 90002) {
            if (funcId == 56004) {
                if (PbSTD.StringToInt(json.getAsString("223")) == 5) {
                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    if (tradeData == null) return;
                    holdStocks = (JSONArray) tradeData.GetHoldStock().get("data");
                    // Without a chosen strategy, only the holdings are refreshed. Unlike
                    // applyStrategy, the result list's selected index is not cleared here.
                    if (selectedStrategy != null) {
                        JSONArray holdStocksTemp = PbOptionCombinedStrategyUtils.filterMarketDatas(holdStocks);
                        JSONArray tmpResultJSONArray = PbOptionCombinedStrategyUtils
                                .filterOptionsWithStrategy(selectedStrategy, holdStocksTemp);
                        filterResultAdapter.updateListWithDatas(tmpResultJSONArray);
                        if (tmpResultJSONArray != null && tmpResultJSONArray.size() > 0) {
                            if (noResultView.getVisibility() != View.GONE) {
                                noResultView.setVisibility(View.GONE);
                                resultListView.setVisibility(View.VISIBLE);
                            }
                        } else if (resultListView.getVisibility() != View.GONE) {
                            resultListView.setVisibility(View.GONE);
                            noResultView.showWithText("当前无符合该组合构建规则的合约");
                        }
                    }
                    // The spinner hides even when no strategy has been chosen yet.
                    dismissProgressBar();
                }
            }

        }
    }

    private PbOptionCombinedStategyGJZHView getGjzhView() {
        if (gjzhView == null) {
            gjzhView = new PbOptionCombinedStategyGJZHView();
        }
        return gjzhView;
    }

    private PbOptionCombinedStategyBDZHView getBdzhView() {
        if (bdzhView == null) {
            bdzhView = new PbOptionCombinedStategyBDZHView();
        }
        return bdzhView;
    }

    private void updateChooseIcon(boolean open) {
        // The view may not be built yet, for example if the popup is dismissed before
        // onCreateViewPrepare.
        if(chooseButton == null) return;

        Drawable drawable;
        if (open) {
            drawable = getResources().getDrawable(R.drawable.pb_hq_detail_kline_time_open);
            drawable.setBounds(0, 0, (int) (drawable.getMinimumWidth() * 1.5),
                    (int) (drawable.getMinimumHeight() * 1.5));
            chooseButton.setCompoundDrawablePadding(10);
            chooseButton.setCompoundDrawables(null, null, drawable, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.pb_hq_detail_kline_time_normal);
            drawable.setBounds(0, 0, (int) (drawable.getMinimumWidth() * 1.5),
                    (int) (drawable.getMinimumHeight() * 1.5));
            chooseButton.setCompoundDrawablePadding(10);
            chooseButton.setCompoundDrawables(null, null, drawable, null);
        }
    }

}
