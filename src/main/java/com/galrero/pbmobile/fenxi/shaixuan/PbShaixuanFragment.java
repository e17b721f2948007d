/*
 * Shows option contracts picked by a saved filter condition, keeps their quotes live through an HQ
 * subscription, and offers a long-press menu for watchlist changes and quick orders.
 * readDetailScreen loads the condition from preferences and updateConditionText renders it.
 * filterOptionCodeList then fetches the matching codes off the main thread, feeds the adapter and
 * calls subscribeHQ. Quote pushes reach onDataPush, which redraws only the visible rows, and order
 * replies reach onDataAllReturn. codeList, filterCondition, selectedCode and moduleObject are
 * shared between the UI thread, the Rx single scheduler and the shared executor; hiding the
 * fragment unsubscribes, and showing it reloads the filter once base data is ready.
 */
package com.galrero.pbmobile.fenxi.shaixuan;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbOptionBaseDataCheck;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuItem;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.adapter.PbSaiXuanQQListAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbMyBaseFragment;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;
import com.galrero.uimanager.data.tools.PbViewTools;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.minidev.json.JSONObject;

/**
 * One instance serves as the listener for quote callbacks (onDataPush, onDataAllReturn), button
 * clicks, horizontal scroll edge events and the quick-trade menu callback.
 */
public class PbShaixuanFragment extends PbMyBaseFragment implements View.OnClickListener, PbObserverCHScrollView.ScrollViewListener, PbQuickTradeMenuWindow.MenuClickCallback, ReferenceHandlerInterface {

    /**
     * Set from the host activity in onActivityCreated and used to register the horizontal scroll
     * view there.
     */
    protected PbOnHQFragmentListener mListener;
    protected static final String TAG = "PbShaixuanFragment";
    /**
     * Ids pair by index with menuTexts and are the values onMenuItemClick switches on: 100 toggles
     * the watchlist entry, 101 is the 快买 action and 102 the 快卖 action.
     */
    private static final int[] menuIds = {100, 101, 102};
    private static final String[] menuTexts = {"删自选", "快买", "快卖"};
    private View rootView;
    /**
     * One instance is reused for every long press: the pressed row's fields are copied into it, so
     * the menu actions always act on the last pressed row.
     */
    private PbCodeInfo selectedCode;
    private ArrayList<PbQuickTradeMenuItem> menuItems;
    private PbQuickTradeMenuWindow quickTradeMenu;
    /**
     * Set from PbSelfStockManager on each long press and flipped after a successful add or delete;
     * it decides whether menu id 100 adds or removes.
     */
    private boolean isSelfStock = false;
    private PbCHScrollView horizontalScrollView;
    private PbTListView listView;
    private View headView;
    private PbSaiXuanQQListAdapter adapter;
    private PbModuleObject moduleObject;
    /**
     * One-slot holder that subscribeHQ writes from the executor thread with the HQSubscribe return
     * code. It is allocated in onCreateViewPrepare, so a subscription started before view creation
     * would hit a null array.
     */
    private int[] subscribeResult;
    private ImageView updateButton;
    /**
     * onActivityResult reloads the filter when the result code returned to it equals this value.
     */
    public static final int REQUEST_CODE = 1234;
    private PbOptionFilterCondition filterCondition;
    private TextView currentText;
    /**
     * Filtered codes in display order. filterOptionCodeList replaces them on the main thread, and
     * subscribeHQ and refreshVisibleItems read them from the executor.
     */
    private ArrayList<PbCodeInfo> codeList;
    private PbOptionBaseDataCheck baseDataCheck;
    private ImageView rightArrow;
    private ImageView leftArrow;
    /**
     * These ids go to PbSelfStockManager for both add and delete; the third value is the source
     * passed to quickTrade.
     */
    private int selfStockGroupId = 804002;
    private int selfStockSubGroupId = 804002;
    private int quickTradeSource = 804002;

    /**
     * Shared pool from PbPublicExecutorServices; subscription work and visible-row refresh work
     * are queued here.
     */
    private ExecutorService executor = PbPublicExecutorServices.getPubService();

    /**
     * Pull-to-refresh handler. It waits one second on a background thread and queues a new
     * subscription, then on the main thread ends the refresh animation and redraws every row.
     */
    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // An interrupted sleep is only printed; subscribeHQ still runs afterwards.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    subscribeHQ();
                    return null;
                }

                protected void onPostExecute(Void result) {
                    listView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                }
            }.execute();
        }
    };

    public PbShaixuanFragment() {

    }

    @Override
    public void onDataPush(int dwIndex, int errorCode, int serviceId, long subIndex, int count, JSONObject object) {
        // Only push index 90000 triggers a redraw; other push indexes are ignored here.
        switch (dwIndex) {
            case 90000:
                refreshVisibleItems();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataAllReturn(int dwIndex, int requestNo, int serviceId, long errorCode, int count, JSONObject object) {
        // Null or empty reply payloads are dropped before any service id is checked.
        if(object == null || object.isEmpty()){
            return;
        }
        switch (serviceId){
            case 6021:  // 委托回包
                // Only replies to requests that PbQuickTradeManager is tracking are handled.
                // Removing the request before reacting means a later reply with the same requestNo
                // fails containsReq, so the user sees one dialog or toast per order.
                if (PbQuickTradeManager.getInstance().containsReq(requestNo)) {
                    if (PbQuickTradeManager.getInstance().removeReq(requestNo) == null)
                        return;

                    // A negative error code shows the text of reply field "2" in a dialog that
                    // must be confirmed; otherwise a centered long toast says the order was sent.
                    if (errorCode < 0) {
                        String msg = object.getAsString("2");
                        new PbAlertDialog(getActivity())
                                .builder()
                                .setTitle("委托")
                                .setMsg(msg)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    } else {
                        Toast query_notice = Toast.makeText(getActivity(), "委托已发送", Toast.LENGTH_LONG);
                        query_notice.setGravity(Gravity.CENTER, 0, 0);
                        query_notice.show();
                    }
                }
                break;
        }
    }

    @Override
    protected View onCreateViewPrepare(Context context) {
        // Order matters here: rootView must exist before findView works, and initListViews must
        // run before initMenu because initMenu attaches the long-press listener to listView.
        rootView = View.inflate(getContext(),R.layout.pb_qq_saixuan_activity,null);
        subscribeResult = new int[1];
        initViews();
        initListViews();
        initMenu();
        applyThemeColors();

        return rootView;
    }

    /**
     * Colors are looked up by theme key on every call, so calling this again from onThemeChanged
     * and onResume picks up a changed theme.
     */
    private void applyThemeColors() {
        findView(R.id.ll_rechao_view).setBackgroundColor(getColor("c_4_3"));
        findView(R.id.rl_current).setBackgroundColor(getColor("c_4_3"));
        ((TextView) findView(R.id.tv_current)).setTextColor(getColor("c_1_7"));
        ((TextView) findView(R.id.item1)).setTextColor(getColor("c_1_7"));
        findView(R.id.headOfOptionList).setBackgroundColor(getColor("c_4_4"));
    }

    private void initMenu() {
        selectedCode = new PbCodeInfo();
        menuItems = new ArrayList<PbQuickTradeMenuItem>(menuTexts.length);
        // The loop stops at the shorter of menuTexts and menuIds, so a text without a matching id
        // gets no menu item.
        for (int i = 0; i < menuTexts.length;
             i++) {
            if (i >= menuIds.length) {
                break;
            }
            PbQuickTradeMenuItem item = new PbQuickTradeMenuItem();
            item.menuText = menuTexts[i];
            item.menuBGId = PbContractDetailUtil.getKMKMPopItemResId();
            item.menuId = menuIds[i];
            item.menuTextColor = getResources().getColor(R.color.pb_color15);
            // The pixel dimension is converted to dip before being stored on the item.
            item.menuTextSize = PbViewTools.px2dip(getActivity(),getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(item);
        }
        quickTradeMenu = new PbQuickTradeMenuWindow(getActivity(), menuItems);
        quickTradeMenu.setMenuClickCallback(this);

        // A long press fills selectedCode from the pressed row and labels the first entry remove
        // or add, depending on whether the code is already in the watchlist. It then opens the
        // menu next to the row.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (codeList == null || position < 1 || position > codeList.size()) {
                return false;
            }
            position -= 1;
            // The list has a pull-to-refresh header at row 0, so the row position is shifted down
            // by one to index codeList; presses outside the loaded codes are ignored.
            selectedCode.ContractID = codeList.get(position).ContractID;
            selectedCode.ContractName = codeList.get(position).ContractName;
            selectedCode.MarketID = codeList.get(position).MarketID;
            selectedCode.GroupFlag = codeList.get(position).GroupFlag;
            selectedCode.GroupOffset = codeList.get(position).GroupOffset;
            // Recreated only if null; initMenu normally builds the menu before this listener can
            // fire.
            if (quickTradeMenu == null) {
                quickTradeMenu = new PbQuickTradeMenuWindow(getActivity(), menuItems);
                quickTradeMenu.setMenuClickCallback(this);
            }
            quickTradeMenu.setOutsideTouchable(true);
            // Only the text of item 0 changes and its id stays 100; onMenuItemClick reads
            // isSelfStock to pick the action.
            if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
                isSelfStock = true;
                quickTradeMenu.setMenuItemText(0, "删自选");
            } else {
                isSelfStock = false;
                quickTradeMenu.setMenuItemText(0, "加自选");
            }

            int viewLocation[] = new int[2];
            view.getLocationOnScreen(viewLocation);
            int itemY = viewLocation[1];

            // Example: a row whose top is at screen y=800 with height 120 gives an offset of 800 -
            // 120 + 5 = 685. The popup's top therefore sits about one row height above the row,
            // shifted down 5 px.
            quickTradeMenu.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0,
                    itemY - view.getHeight() + 5);
            return true;
        });
    }

    private void initViews() {
        initEmpty();
        currentText = (TextView) findView(R.id.tv_current);
        updateButton = (ImageView) findView(R.id.btn_update);
        updateButton.setOnClickListener(this);
    }



    private View findView(int id) {
        return rootView.findViewById(id);
    }

    private void initListViews() {
        horizontalScrollView = (PbCHScrollView) findView(R.id.horizontalScrollView1);
        headView = findView(R.id.hv_head);
        //设置列宽
        int width = PbViewTools.getScreenSize(getActivity()).widthPixels;
        // the first column half the width, as the rows' name cell: an option's whole name
        int firstColumnWidth = width / 2;
        //其余宽度两列宽
        int columnWidth = width * 2 / 7;
        View item = findView(R.id.item1);
        ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
        layoutParams.width = firstColumnWidth;
        item.setLayoutParams(layoutParams);
        // Header cells item2..item19 are found by resource name; the loop starts at 1 because
        // item1 was sized above. On a 1080 px screen, item1 gets 540 px and each of the other 18
        // gets 2160/7 = 308 px with integer division. That totals 5544 px, so the header scrolls
        // horizontally.
        int cols = 19;
        for (int i = 1; i < cols; i++) {
            String viewId = String.format("item%d", i + 1);
            View tmpColumn = headView.findViewById(getResources().getIdentifier(viewId, "id", getContext().getPackageName()));
            ViewGroup.LayoutParams lp = tmpColumn.getLayoutParams();
            lp.width = columnWidth;
            tmpColumn.setLayoutParams(lp);
        }
        leftArrow = (ImageView) findView(R.id.pb_qq_market_left_arrow);
        rightArrow = (ImageView) findView(R.id.pb_qq_market_right_arrow);
        // The arrows start in the left-edge state, and the scroll edge callbacks below keep them
        // updated.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        // listView is looked up once; a later call from filterOptionCodeList only re-applies the
        // column widths and the refresh listener.
        if (listView == null) {
            listView = (PbTListView) findView(R.id.hotoption_listView1);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
        listView.setonRefreshListener(refreshListener);
        // The contains check keeps the list free of duplicates when initListViews runs more than
        // once.
        if (!mHScrollViews.contains(horizontalScrollView))
            mHScrollViews.add(horizontalScrollView);
    }

    /**
     * Runs getOptionList with the current filterCondition on the Rx single scheduler and delivers
     * the list on the main thread, with errors not delayed and a buffer of 100. filterCondition
     * must already be set, which reloadFilterData ensures by calling readDetailScreen first.
     */
    public void filterOptionCodeList() {
        Observable
                .create((ObservableOnSubscribe<List>) emitter -> {
                    emitter.onNext(PbHQDataManager.getInstance().getHQData_QQ().getOptionList(filterCondition));
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe((Consumer<List>) list -> {
                    FragmentActivity activity = getActivity();
                    // The fragment may have been detached by the time the result arrives; the list
                    // is then discarded.
                    if (activity == null) {
                        return;
                    }
                    // The cast relies on getOptionList returning an ArrayList of PbCodeInfo.
                    codeList = (ArrayList<PbCodeInfo>) list;
                    if (listView == null) {
                        initListViews();
                    }
                    // The adapter is built once, bound to headView, and afterwards only receives
                    // new data.
                    if (adapter == null) {
                        adapter = new PbSaiXuanQQListAdapter(activity, headView);
                        listView.setAdapter(adapter);
                    }
                    adapter.setData(list);

                    // An empty result shows a toast and sends no subscription request. Otherwise
                    // subscribeHQ is queued on the executor, and it queues its own work there
                    // again.
                    if (list.size() <= 0) {
                        Toast.makeText(getContext(), "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
                    } else {
                        executor.execute(() -> {
                            subscribeHQ();
                        });
                    }

                });
    }

    @Override
    public void onThemeChanged() {
        applyThemeColors();
        if (listView != null) {
            listView.initPullViewColors();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyThemeColors();
        if (listView != null) {
            listView.initPullViewColors();
        }
    }

    private void refreshVisibleItems() {
        // Returns early when nothing is loaded. Otherwise it reads quotes on the executor for the
        // rows currently attached, and redraws just the rows whose record is flagged as newly
        // updated by calling adapter.getView on the existing child, without a full
        // notifyDataSetChanged.
        if (listView == null || adapter == null || adapter.getData() == null || adapter.getData().size() < 1) {
            return;
        }
        executor.execute( () -> {
            synchronized (getActivity()) {
                int first = Math.max(listView.getFirstVisiblePosition(), 0);
                ArrayList<PbCodeInfo> codes = codeList;

                // Example: first visible position 10, 8 attached children and 15 codes give
                // positions 10..14; the min keeps the index inside codeList.
                int last = Math.min(first + listView.getChildCount(), codes.size());

                for (int position = first; position < last; position++) {
                    PbCodeInfo pbCodeInfo = codes.get(position);
                    PbStockRecord stockRecord = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, pbCodeInfo.MarketID, pbCodeInfo.ContractID, true);
                    final int position1 = position;
                    getActivity().runOnUiThread( () -> {
                        synchronized (getActivity()) {
                            // Codes with no quote record yet are skipped.
                            if (stockRecord.HQRecord == null) {
                                return;
                            }

                            if(stockRecord.HQRecord.isbNewUpdated()){
                                // The child index adds 1 for the refresh header and subtracts the
                                // first visible position, which turns the code index into an
                                // attached child index. Example: position1 = 12 and first visible
                                // = 10 give child 3.
                                View view = listView.getChildAt(position1 + 1 - listView.getFirstVisiblePosition());
                                adapter.getView(position1, view, listView);
                            }

                        }
                    });
                }

            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement PbOnHQFragmentListener, or this cast throws
        // ClassCastException.
        mListener = (PbOnHQFragmentListener) getActivity();
        mListener.addHScrollView(horizontalScrollView);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown, the base-data checker is built once with reloadFilterData as
        // its callback. If option base data and the snapshot have already returned, a reload is
        // scheduled now. When hidden, the quote subscription is cleared.
        if (!hidden) {
            if (baseDataCheck == null) {
                baseDataCheck = new PbOptionBaseDataCheck(() -> {
                    reloadFilterData();
                });
            }
            if (baseDataCheck.checkOptionBaseDataAndKuaiZhaoReturned()) {
                PbLog.d("==> updateConditionView");
                scheduleFilterRefresh();
            }
        } else {
            unsubscribeHQ();
        }
    }

    private void scheduleFilterRefresh() {
        // The reload is queued as a MyTask through PbFrequencyControlUtils instead of running
        // directly on this call.
        PbFrequencyControlUtils.getInstance().addTaskAtIntervals(new PbFrequencyControlUtils.MyTask(9000, () -> {
            reloadFilterData();
        }, 500));
    }

    private void reloadFilterData() {
        // readDetailScreen must run first so that filterCondition exists for both the text and the
        // query. Exceptions from starting the query are printed, and the list keeps its previous
        // rows.
        readDetailScreen();
        updateConditionText();
        try {
            filterOptionCodeList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateConditionText() {
        // Period values 0–5, lever ids 0–3 and vitality values 0–1 map to label strings. Any other
        // value leaves the label null, and the concatenation below then prints "null".
        String filterTime = null, leverTimes = null, vitality = null;
        if (filterCondition.getFilterPeriod() == 0) {
            filterTime = "短期看涨 看涨幅度";
        } else if (filterCondition.getFilterPeriod() == 1) {
            filterTime = "中期看涨 看涨幅度";
        } else if (filterCondition.getFilterPeriod() == 2) {
            filterTime = "长期看涨 看涨幅度";
        } else if (filterCondition.getFilterPeriod() == 3) {
            filterTime = "短期看跌 看跌幅度";
        } else if (filterCondition.getFilterPeriod() == 4) {
            filterTime = "中期看跌 看跌幅度";
        } else if (filterCondition.getFilterPeriod() == 5) {
            filterTime = "长期看跌 看跌幅度";
        }

        if (filterCondition.getLeverId() == 0) {
            leverTimes = "杠杆倍数<10";
        } else if (filterCondition.getLeverId() == 1) {
            leverTimes = "杠杆倍数10~20";
        } else if (filterCondition.getLeverId() == 2) {
            leverTimes = "杠杆倍数>20";
        } else if (filterCondition.getLeverId() == 3) {
            leverTimes = "杠杆倍数全部";
        }

        if (filterCondition.getVitality() == 0) {
            vitality = "活跃度-全部";
        } else if (filterCondition.getVitality() == 1) {
            vitality = "活跃度-活跃";
        }

        if (currentText == null) {
            initViews();
        }

        // ZDF is stored as a fraction and shown as a truncated percent: 0.05 shows as 5% and 0.123
        // as 12%.
        currentText.setText(((filterCondition) == null ? "获取出错" : (filterCondition.getContractName() + " " + filterTime + " " + (int) (filterCondition.getZDF() * 100) + "%\n" + leverTimes + " " + vitality)));
    }

    private void subscribeHQ() {
        // The HQ module is looked up once through PbPlatMainController and cached in moduleObject.
        // If there is no module or no codes, nothing is sent.
        executor.execute( () -> {
            if (moduleObject == null) {
                moduleObject = new PbModuleObject();
            }
            if (moduleObject.mModuleObj == null) {
                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
            }
            if (moduleObject.mModuleObj == null) {
                return;
            }
            if (codeList == null || codeList.isEmpty()) {
                return;
            }
            // One request covers both the filtered codes and the codes that
            // getStockListByOptionList returns for them.
            ArrayList<PbCodeInfo> subList = new ArrayList<PbCodeInfo>();
            subList.addAll(codeList);
            subList.addAll(PbHQDataManager.getInstance().getHQData_QQ().getStockListByOptionList(subList));
            // Each element is a serialized object holding the market id under key "2" and the
            // contract id under key "3"; the serialized list goes under key "1".
            PbJSONArray pbJsonSubList = new PbJSONArray();
            for (int index = 0; index < subList.size(); index++) {
        PbCodeInfo pbCodeInfo = subList.get(index);
        PbJSONObject pbJsonElement = new PbJSONObject();
        pbJsonElement.put("2", PbSTD.IntToString(pbCodeInfo.MarketID), false);
        pbJsonElement.put("3", pbCodeInfo.ContractID, false);
        pbJsonSubList.add(pbJsonElement.getString());
        }
        PbJSONObject pbJsonObject = new PbJSONObject();
        pbJsonObject.put("1", pbJsonSubList.getString(), true);

            int subscribeFlag = 0;
            String bcpString = pbJsonObject.toJSONString();
            // The return code is kept in subscribeResult. Negative values are only logged, with no
            // retry.
            subscribeResult[0] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801201, 801201, subscribeFlag, bcpString);
            if (subscribeResult[0] < 0) {
                PbLog.e(TAG, "HQSubscribe Errorcode=" + subscribeResult[0]);
            }
        });
    }

    //取消订阅
    private void unsubscribeHQ() {
        // Unlike subscribeHQ, this runs on the calling thread. It does the same module lookup,
        // then sends the same service ids with an empty code list under "1".
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }
        if (moduleObject.mModuleObj == null) {
            return;
        }
        String detailBcp = "{\"1\":[]}";
        ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801201, 801201, 0, detailBcp);

    }

    public void readDetailScreen() {
        // The condition is stored as seven '|' separated fields: contract id, market id, name,
        // period, ZDF, lever id and vitality. PbSTD.GetValue reads them by 1-based index. When
        // nothing is stored, defaults are set and saved in the same format, for example
        // "All|0|全部标的|0|0.05|3|0", so the next call takes the parse branch.
        String hqQueryCondition = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "hq_query_condition", "");
        filterCondition = new PbOptionFilterCondition();
        if (hqQueryCondition.isEmpty()) {
            filterCondition.setContractID("All");
            filterCondition.setMarketID((short) 0);
            filterCondition.setContractName("全部标的");
            filterCondition.setFilterPeriod((short) 0);
            filterCondition.setZDF(0.05f);
            filterCondition.setLeverId((short) 3);
            filterCondition.setVitality((short) 0);

            String filterStr = filterCondition.getContractID()+"|"+ filterCondition.getMarketID()+"|"+filterCondition.getContractName()+"|"
                    +filterCondition.getFilterPeriod()+"|"+filterCondition.getZDF()+"|"+filterCondition.getLeverId()+"|"+filterCondition.getVitality();
            PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "hq_query_condition", filterStr);
        } else {
            filterCondition.setContractID(PbSTD.GetValue(hqQueryCondition, 1, '|'));
            filterCondition.setMarketID((short) PbSTD.StringToInt(PbSTD.GetValue(hqQueryCondition, 2, '|')));
            filterCondition.setContractName(PbSTD.GetValue(hqQueryCondition, 3, '|'));
            filterCondition.setFilterPeriod((short) PbSTD.StringToInt(PbSTD.GetValue(hqQueryCondition, 4, '|')));
            filterCondition.setZDF(PbSTD.StringToValue(PbSTD.GetValue(hqQueryCondition, 5, '|')));
            filterCondition.setLeverId((short) PbSTD.StringToInt(PbSTD.GetValue(hqQueryCondition, 6, '|')));
            filterCondition.setVitality((short) PbSTD.StringToInt(PbSTD.GetValue(hqQueryCondition, 7, '|')));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Only the update button is handled; it opens the filter settings screen for a result.
        switch (v.getId()) {
            case R.id.btn_update:
                intent.setClass(getContext(), PbShaiXuanSettingActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == REQUEST_CODE) {
            reloadFilterData();
        }
    }

    @Override
    public void onMenuItemClick(int menuId) {
        // The popup is dismissed first, so it closes whichever action runs.
        if (quickTradeMenu != null && quickTradeMenu.isShowing()) {
            quickTradeMenu.dismiss();
        }
        switch (menuId) {
            case 100:
                if (isSelfStock) {
                    // Finds the watchlist index of the selected code by contract id (ignoring
                    // case) and market id, then deletes the entry at that index.
                    int position = -1;
                    int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    for (int i = 0; i < selfStockNum; i++) {
                        PbCodeInfo pbCodeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (pbCodeInfo != null && selectedCode.ContractID.equalsIgnoreCase(pbCodeInfo.ContractID) && selectedCode.MarketID == pbCodeInfo.MarketID) {
                            position = i;
                            break;
                        }
                    }
                    PbCodeInfo pbCodeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(position);
                    int delCode = PbSelfStockManager.getInstance().delSelfStock(selfStockGroupId, selfStockSubGroupId, "3", pbCodeInfo);
                    if (delCode >= 0) {
                        isSelfStock = false;
                        Toast.makeText(getActivity(), "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ArrayList<PbCodeInfo> selfStockList = new ArrayList<>(1);
                    selfStockList.add(selectedCode);
                    // Add results: non-negative means added, -1 means already present and -2 means
                    // over the limit; any other negative value shows nothing.
                    int addCode = PbSelfStockManager.getInstance().addSelfStock(selfStockGroupId, selfStockSubGroupId, "3", selfStockList);
                    if (addCode >= 0) {
                        isSelfStock = true;
                        Toast.makeText(getActivity(), "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (addCode == -1) {
                        Toast.makeText(getActivity(), "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (addCode == -2) {
                        Toast.makeText(getActivity(), "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 101:
                // A visitor without a token, when the "802000" registration check applies, is sent
                // to the register page and no order form opens.
                if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)){
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }
                PbStockRecord pbStockRecord = new PbStockRecord();
                // Option markets are looked up in the option quote data and other markets in the
                // general data to fill the record for quickTrade. Case 101 passes true and case
                // 102 passes false, matching the 快买 and 快卖 menu texts.
                if (PbDataTools.isStockQiQuan(selectedCode.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().search(pbStockRecord, selectedCode.MarketID, selectedCode.ContractID);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().search(pbStockRecord, selectedCode.MarketID, selectedCode.ContractID);
                }
                PbQuickTradeManager.getInstance().quickTrade(true, pbStockRecord, quickTradeSource);
                break;
            case 102:
                if (PbRegisterManager.getInstance().isVisitorWithoutToken() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)){
                    PbRegisterManager.getInstance().showRegisterPage(false);
                    return;
                }
                PbStockRecord pbStockRecord1 = new PbStockRecord();
                if (PbDataTools.isStockQiQuan(selectedCode.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().search(pbStockRecord1, selectedCode.MarketID, selectedCode.ContractID);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().search(pbStockRecord1, selectedCode.MarketID, selectedCode.ContractID);
                }
                PbQuickTradeManager.getInstance().quickTrade(false, pbStockRecord1, quickTradeSource);
                break;
        }
    }

    /**
     * Horizontal scroll views of this screen; initListViews adds the header's scroll view to it
     * once.
     */
    protected List<PbCHScrollView> mHScrollViews = new ArrayList<>();

    private void initEmpty() {
    }

    @Override
    public void onScrollToLeftEdge() {
        // The arrows mark which sides still have hidden columns: at the left edge only the right
        // arrow shows, at the right edge only the left one, and in the middle both.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToRightEdge() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
    }

    @Override
    public void onScrollToMiddle() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollStoped() {
    }
}
