/*
 * Lists the account's option positions and opens either the 解除组合 form or the 单边平仓 form for a
 * tapped row. On creation it requests 9005, and it requests 9004 only when PbTradeData has no
 * cached strategy list. It shows the shared progress bar, which checkIfReturn hides once both
 * request-id fields hold ISRETURN. onDataAllReturn routes replies by function id and request id.
 * For 9005 replies it filters the rows and copies strategy names in before updating the adapter.
 * Successful form submissions, and pushes 6020 or 56004, lead to a fresh 9005 query.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCallBack;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCombineStrategyCCAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbOptionCombinedStategyDBPCView;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views.PbOptionCombinedStategyJCZHView;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbOptionCombinedStrategyCCFragment extends PbMyBaseFragment implements
        ReferenceHandlerInterface {

    /**
     * Sentinel written into a request-id field once that reply has come back, or when the 9004
     * request is skipped. checkIfReturn compares both fields against it.
     */
    public static final int ISRETURN = -10000;

    private PbCombineStrategyCCAdapter adapter;
    private int position9005RequestId;
    private int position9004RequestId;

    private PbOptionCombinedStategyJCZHView jczhView;
    public PbOptionCombinedStategyDBPCView dbpcView;

    // 是否允许平仓操作
    private boolean unwindEnabled = false;

    @Override
    public View onCreateViewPrepare(Context ctx) {
        View root = View.inflate(getActivity(), R.layout.pb_option_strategy_cc_fragment_layout, null);
        root.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));

        LinearLayout ll_combine_cc_title = (LinearLayout) root.findViewById(R.id.pb_ll_combine_cc_title);
        ll_combine_cc_title.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_4"));

        TextView pb_cc_tv_num = (TextView) root.findViewById(R.id.pb_cc_tv_num);
        pb_cc_tv_num.setText(PbOptionCombinedStrategyUtils.convertStringStyle("持仓/可用", "c_1_1", "c_1_7"));

        ListView pb_combine_cc_lb = (ListView) root.findViewById(R.id.pb_combine_cc_lb);

        // The flag goes to the adapter only at construction, so a later change in unwind
        // permission reaches the list only when this view is built again.
        boolean isChildTypeCorrect = this.isUnwindAllowed();

        unwindEnabled = isChildTypeCorrect;
        adapter = new PbCombineStrategyCCAdapter(unwindEnabled);
        // Both callbacks show a form in the activity's extra-view area, passing the view together
        // with a title, and then fill it from the tapped row's JSON. The 单边平仓 form also gets the
        // activity's handler for its own messages.
        adapter.setCallBack(new PbCallBack.OptionStrategyCCCallback() {
            @Override
            public void onContractRemoved(JSONObject json) {
                ((PbOptionCombinedStrategyActivity) getActivity()).addOtherViews(
                        getJczhView().getView(getActivity()), "解除组合");
                getJczhView().setViewsWithJData(json);
            }

            @Override
            public void onSingleUnwind(JSONObject json) {
                ((PbOptionCombinedStrategyActivity) getActivity()).addOtherViews(getDBPCView().getView(getActivity()), "单边平仓");
                getDBPCView().setViewsWithJData(json);
                getDBPCView().setHandler(((PbOptionCombinedStrategyActivity) getActivity()).getHandler());
            }
        });

        pb_combine_cc_lb.setOnItemClickListener((parent, v, position, id) -> {
            // Tapping the last row also calls setSelection on it so that it stays in view. For
            // example, with 5 rows a tap on index 4 calls setSelection(4).
            adapter.setItemSelected(position);
            if (position == adapter.getCount() - 1) {
                pb_combine_cc_lb.setSelection(adapter.getCount() - 1);
            }
        });

        pb_combine_cc_lb.setAdapter(adapter);

        // 初始化加载框
        mProgressBar = ((PbOptionCombinedStrategyActivity) getActivity()).getProgressView();
        // mProgressBar must be taken from the activity before this call, because this fragment has
        // no progress view of its own.
        showProgressbar();

        // 查询9004,9005
        position9005RequestId = PbOptionCombinedStrategyUtils.requestWT(9005, null);
        // 已有组合策略数据时直接使用，不再请求接口
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // With a non-empty cached list, 9004 is not sent and its field is marked ISRETURN up
        // front. The spinner then waits only for the 9005 reply.
        if (tradeData == null || tradeData.getM_ZHBZJCLQD() == null || tradeData.getM_ZHBZJCLQD().size() == 0) {
            position9004RequestId = PbOptionCombinedStrategyUtils.requestWT(9004, null);
        } else {
            position9004RequestId = ISRETURN;
        }

        return root;
    }

    /**
     * 是否允许平仓
     */
    private boolean isUnwindAllowed() {
        // Unwinding requires page id 802213, and also unwindPermission when trade data exists.
        // With no trade data, the page id alone decides.
        int pageId = ((PbOptionCombinedStrategyActivity)getActivity()).getPageIdForChildFragment();
        boolean childTypeCorrect = pageId == 802213;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null)
            return childTypeCorrect;
        boolean permit = tradeData.unwindPermission;
        return childTypeCorrect && permit;
    }

    /**
     * Created lazily on the first 解除组合 tap. Until then it is null, and onDataAllReturn skips its
     * branch.
     */
    private PbOptionCombinedStategyJCZHView getJczhView() {
        if (jczhView == null) {
            jczhView = new PbOptionCombinedStategyJCZHView();
        }
        return jczhView;
    }

    /**
     * Also lazy, and onDataAllReturn forwards 6021 replies only once this view exists. Before the
     * first 单边平仓 tap, those replies are ignored.
     */
    public PbOptionCombinedStategyDBPCView getDBPCView() {
        if (dbpcView == null) {
            dbpcView = new PbOptionCombinedStategyDBPCView();
        }
        return dbpcView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Overwriting the field with a live request id makes checkIfReturn wait again until
            // this reply arrives.
            position9005RequestId = PbOptionCombinedStrategyUtils.requestWT(9005, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        position9005RequestId = PbOptionCombinedStrategyUtils.requestWT(9005, null);
    }

    @Override
    public void onDataAllReturn(int pageId, int requestId, int funcId, long code, int serialId, JSONObject json) {
        // Branch order matters: 9005 is tested first, then a match on the 解除组合 form's request
        // code, then 6021, then 9004. A negative code marks a failure, and the error text is read
        // from key "2".
        if (funcId == 9005) {
            position9005RequestId = ISRETURN;
            checkIfReturn();

            if (code < 0) {
                String msg = json.getAsString("2");
                PbOptionCombinedStrategyUtils.showErrorDialog(msg);
            } else {
                // 解析数据,更新
                JSONArray tempArray = PbOptionCombinedStrategyUtils
                        .filterCCWithNum(PbOptionCombinedStrategyUtils
                                .filterMarketDatas((JSONArray) json.get("data")));
                JSONArray array = mergeStrategyPrices(tempArray);
                adapter.updateListWithDatas(array);
            }
        } else if (jczhView != null && jczhView.mRequestCode == requestId) {
            ((PbOptionCombinedStrategyActivity) getActivity()).removeOtherView();
            if (code < 0) {
                String msg = json.getAsString("2");
                PbOptionCombinedStrategyUtils.showErrorDialog(msg);
            } else if (code >= 0) {
                Toast.makeText(getActivity(), PbOptionCombinedStrategyUtils.getWtResponseMsg(json),
                        Toast.LENGTH_SHORT).show();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        PbOptionCombinedStrategyUtils.requestWT(9005, null);
                    }
                }, 1000);
            }

        } else if (dbpcView != null && funcId == 6021) {
            // Every 6021 reply is passed to the form so that it can report the result. The form is
            // closed and positions re-queried only when the code is non-negative.
            dbpcView.onDataAllReturn(pageId, requestId, funcId, code, serialId, json);
            if (code >= 0) {
                ((PbOptionCombinedStrategyActivity) getActivity()).removeOtherView();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        PbOptionCombinedStrategyUtils.requestWT(9005, null);
                    }
                }, 1000);
            }
        } else if (funcId == 9004) {
            // This branch only clears the pending flag and reports errors. The strategy list
            // itself is read later from PbTradeData.getM_ZHBZJCLQD in mergeStrategyPrices.
            position9004RequestId = ISRETURN;
            checkIfReturn();

            if (code < 0) {
                String msg = json.getAsString("2");
                PbOptionCombinedStrategyUtils.showErrorDialog(msg);
            }
        }
    }

    /**
     * 将组合策略名称合并到持仓数据中
     */
    private JSONArray mergeStrategyPrices(JSONArray holdPrices) {

        // Writes into the given rows in place and returns the same array. For each row, every
        // strategy entry with the same "757" value copies its "758" value in, so the last match
        // wins. Rows without a match keep their own "758". Example: a row with 757="A" and a list
        // entry {757:"A",758:"X"} ends with 758="X".
        if (holdPrices.size() == 0)
            return holdPrices;

        // With no trade data, or no cached list, the rows are returned unchanged.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject marketPrices = tradeData == null ? null : tradeData.getM_ZHBZJCLQD();
        if (marketPrices != null) {
            JSONArray pricesData = PbOptionCombinedStrategyUtils.filterMarketDatas((JSONArray) marketPrices.get("data"));
            if (pricesData.size() > 0) {
                for (int i = 0; i < holdPrices.size(); i++) {
                    JSONObject storage = (JSONObject) holdPrices.get(i);
                    String strategy = storage.getAsString("757");
                    for (int j = 0; j < pricesData.size(); j++) {
                        JSONObject singleStrategy = (JSONObject) pricesData.get(j);
                        if (TextUtils.equals(strategy, singleStrategy.getAsString("757"))) {
                            storage.put("758", singleStrategy.getAsString("758"));
                        }
                    }
                }
            }
        }
        return holdPrices;
    }

    @Override
    public void onDataPush(int pageId, int requestId, int funcId, long code, int serialId, JSONObject json) {
        super.onDataPush(pageId, requestId, funcId, code, serialId, json);
        // Pushes 6020 and 56004 hand one task to PbFrequencyControlUtils, with 8 and 400 as its
        // arguments. The task clears the row selection, because the rows are about to be replaced,
        // and requests 9005 again.
        if (funcId == 6020
                || funcId == 56004) {
            //需要将合约选中状态重置
            PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(new PbFrequencyControlUtils.MyTask(8, ()->{
                if(adapter!=null){
                    adapter.setItemSelected(-1);
                }
                position9005RequestId = PbOptionCombinedStrategyUtils.requestWT(9005, null);
            }, 400));
        }
    }

    @Override
    public void onOriginalMsg(Message msg) {
        if (msg == null) {
            return;
        }
        msg.getData().getInt("moduleId");
        switch (msg.what) {
            // 504 shows a dialog that cannot be dismissed. Confirming runs a UI command for page
            // 802002, which also carries that id as the "pageId" extra.
            case 504:
                new PbAlertDialog(getActivity()).builder()
                        .setTitle("提示")
                        .setMsg("在线时间超时，请重新登录")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("pageId", 802002);
                                PbUICommand uiCommand = new PbUICommand(802002, getActivity(), intent, true);
                                PbUIManager.getInstance().execUICommand(uiCommand);
                            }
                        }).show();
                break;
            // 100010 is passed to the 单边平仓 form only if it has been created. The method returns
            // straight away.
            case 100010:
                if (dbpcView != null) {
                    dbpcView.updateonOriginalMsg(msg);
                }
                return;
            default:
                break;
        }
    }

    /**
     * The spinner hides only when both replies are in. For example, if 9005 returns while 9004 is
     * still pending, the spinner stays until 9004 arrives.
     */
    public void checkIfReturn() {
        if (ISRETURN == position9005RequestId && ISRETURN == position9004RequestId) {
            dismissProgressBar();
        }
    }

}
