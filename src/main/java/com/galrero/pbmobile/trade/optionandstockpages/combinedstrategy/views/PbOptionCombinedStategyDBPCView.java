/*
 * Provides the order form for closing the obligation legs of a combined option strategy with a
 * buy-to-close order. The caller calls getView, then setViewsWithJData with one strategy record.
 * That record fills the labels and lists the legs the user may pick, subscribes quotes for the
 * picked leg and sets the price from the saved default order mode. A custom keyboard and the
 * plus/minus buttons then change price mode, price, volume, the over-price (chaoYi) flag and FOK.
 * On submit the order is sent whole or split into batches on a worker thread, and 6021 responses
 * in onDataAllReturn close the progress dialog or report errors.
 */
package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces.PbOptionRequestUtils;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOptionRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeDBPCRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONObject;

/**
 * Acts as the click listener for the form's own buttons and as the ReferenceHandlerInterface
 * receiver for trade responses. getView must run before setViewsWithJData or any click, because
 * the views, keyboard and request helper are created there.
 */
public class PbOptionCombinedStategyDBPCView implements View.OnClickListener, ReferenceHandlerInterface {
    /**
     * Pause in milliseconds between split order requests; showProgress also adds it once per batch
     * to the timeout.
     */
    public static final int CHAIDAN_INTERVAL = 200;
    /**
     * Price string that getOrderPrice returns when over-price mode needs a quote that is missing
     * or shown as "----".
     */
    public static final String DEFAULT_PRICE_STR = "0";
    /**
     * The values 0, 1 and 2 are both priceMode values and indices into
     * PbQqSJPopWindow.sKjbjTypesSH, which turns a mode into its label text.
     */
    public static final int PRICE_MODE_DSJ = 0;
    public static final int PRICE_MODE_GDJ = 2;
    public static final int PRICE_MODE_ZXJ = 1;

    private Context context;
    private Activity activity;

    private View rootView;
    private TextView accountView;
    private TextView stockNameView;
    private TextView contractView;
    private TextView ccTypeView;
    private TextView availableVolumeView;
    private EditText priceEdit;
    private EditText volumeEdit;
    private RelativeLayout contractMoreLayout;
    private RelativeLayout priceMoreLayout;
    private Button submitButton;
    private LinearLayout volumeAddLayout;
    private LinearLayout volumeSubtractLayout;
    private LinearLayout priceAddLayout;
    private LinearLayout priceSubtractLayout;
    /**
     * Keeps the split-order loop in sendSplitRequests running; a failed batch response sets it
     * false so no further batches are sent.
     */
    private boolean loopRunning;
    /**
     * Passed to PbOptionCombinedStrategyUtils.getHYName when the leg names are built.
     */
    private ArrayList contractList;
    /**
     * Despite its name this holds leg (contract) display names, one per leg that isContractYW
     * accepts, so it has zero to two entries; its size also gates the volume buttons.
     */
    private ArrayList<String> accountNames;
    /**
     * Strategy record given to setViewsWithJData; getStep reads fields from it, and submit is
     * refused while it is null.
     */
    private JSONObject contractData;
    private ImageView fokImage;

    private PbOptionRequestUtils requestUtils;
    private PopupWindow loginPopWindow;
    private ListView accountListView;
    private PbStockRecord selectedStock;
    /**
     * Volume moves by volumeStep per plus/minus click. Price moves by priceStep, which matches the
     * 4 decimal places that getPriceScale returns.
     */
    private int volumeStep;
    private float priceStep;
    private Handler handler;
    /**
     * -1 means the price field holds a typed number. Values 0 to 4 are the quote-based modes named
     * in getOrderPrice, and 5 to 7 and 15 to 19 are the market modes that getSjType maps to
     * order-type characters.
     */
    private int priceMode;
    /**
     * Value 3 selects the SZ label and mode tables in setPriceEditContent and value 2 selects the
     * SH tables; it is set from the selected stock's market.
     */
    private int priceTableType;
    /**
     * Over-price flag: the order price is the mode's quote moved one priceStep, and the label ends
     * with the IDS_ChaoYi text. It is only meaningful with priceMode 0 to 2.
     */
    private boolean chaoYiFlag;
    /**
     * Display names of leg 0 and leg 1 with newlines removed; the pop-up and setViewsWithJData
     * compare the picked name with them to choose which leg's stock record to load.
     */
    String hyNameFirst;
    String hyNameSecond;
    private int branchId;
    private int clientId;
    /**
     * Order direction, open/close flag and price are captured by submitOrder and read later by
     * requestWT, which may run from the confirmation dialog's button.
     */
    private char mmlbFlag;
    private char kpbzFlag;
    private String wtPrice;

    /**
     * A single-thread executor, so split batches are sent one after another off the UI thread.
     */
    protected ExecutorService workerThread;
    /**
     * Request codes of split batches still waiting for a response. The worker thread adds codes
     * and onDataAllReturn removes them; an empty list with a successful removal means every batch
     * has been answered.
     */
    public ArrayList<Integer> mWTRequestCodeArray;
    /**
     * Request code of an unsplit order, matched in onDataAllReturn; resetView sets it to -1.
     */
    public int mRequestCode;
    /**
     * False between showProgress and a final response; the timeout task reports a timeout only
     * while it is still false.
     */
    private boolean requestDone;
    private Timer timeoutTimer;
    private Dialog loadingDialog;
    private PbAlertDialog confirmDialog;
    /**
     * Fill-or-kill toggle; getSjType turns it into order type 'q' for limit-like prices, and
     * setPriceEditContent clears it for market modes.
     */
    public boolean mbFok;
    private PbAlertDialog msgDialog;

    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbQqSJPopWindow priceTypePopWindow;

    /**
     * Starts in manual price mode (-1) with table type 3 and no selected stock. requestDone starts
     * true so nothing counts as pending before the first order.
     */
    public PbOptionCombinedStategyDBPCView() {
        contractList = new ArrayList();
        accountNames = new ArrayList();
        loopRunning = true;
        selectedStock = null;
        volumeStep = 1;
        priceStep = 0.0001F;
        handler = null;
        priceMode = -1;
        priceTableType = 3;
        chaoYiFlag = false;
        mbFok = false;
        mWTRequestCodeArray = new ArrayList();
        workerThread = Executors.newSingleThreadExecutor();
        timeoutTimer = null;
        requestDone = true;
    }

    @Override
    public void onDataCurStatus(int moduleID, int requestID, int functionID, long errorNo, int isLast, JSONObject jsonObj) {

    }

    @Override
    public void onDataAllReturn(int moduleID, int requestID, int functionID, long errorNo, int isLast, JSONObject jsonObj) {
        // A null body returns at once, so the request code stays listed and the dialog stays up
        // until the timeout fires.
        if (jsonObj == null) {
            return;
        } else if (functionID == 6021 && requestID == mRequestCode) {
            requestDone = true;
            dissmissProgress();
            if (errorNo < 0) {
                String errMsg = jsonObj.getAsString("2");
                showMessageDialog(errMsg);
            }
        } else if (functionID == 6021) {
            // Integer.valueOf makes this remove(Object) by code rather than remove(int) by index;
            // ret is false for a code not in the list. Completion is then handed to
            // PbFrequencyControlUtils as a task with id 16 and value 600, which runs
            // onBatchFinished.
            boolean ret = mWTRequestCodeArray.remove(Integer.valueOf(requestID));
            PbLog.e("!!!", "拆： " + mWTRequestCodeArray.size() + "   " + ret);
            // 请求频率控制
            PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne(new PbFrequencyControlUtils.MyTask(16, () -> onBatchFinished(ret, requestID, errorNo), 300 * 2));
            // A failed batch stops the remaining batches through loopRunning, closes the dialog
            // and shows key "2" or a default failure text.
            if (errorNo < 0) {
                String errMsg = jsonObj.getAsString("2");
                if (errMsg == null || errMsg.isEmpty()) {
                    errMsg = "委托失败";
                }
                requestDone = true;
                loopRunning = false;
                dissmissProgress();
                showMessageDialog(errMsg);
            }

        }
    }

    /**
     * Runs once the last pending batch has been answered: it marks the request done, toasts that
     * the order was sent and, if this response had no error, refreshes orders according to the
     * current user's increment-query flag.
     */
    final void onBatchFinished(boolean ret, int requestID, long errorNo) {
        if (mWTRequestCodeArray.size() == 0 && ret) {
            PbLog.d("CDLOG", " cd request return. nReqNO:" + requestID);
            if (mWTRequestCodeArray.size() == 0) {
                requestDone = true;
                ToastUtils.showToast("委托已发送");
                dissmissProgress();
                // With a negative errorNo the error was already shown by onDataAllReturn, so no
                // refresh is started.
                if (errorNo < 0) {
                    return;
                } else {
                    // Flag "1" sends an incremental query at once. Flag "2" runs a full sync 600
                    // ms later through handler. Any other value, or no current user, skips the
                    // refresh.
                    PbUser activeUser = PbJYDataManager.getInstance().getCurrentUser();
                    if(activeUser!=null){
                        String loginStatus=activeUser.getIncreQueryFlag();
                        if("1".equals(loginStatus)){
                            wtIncreQuery();
                        }else if("2".equals(loginStatus)){
                            if (handler != null) {
                                handler.postDelayed(() -> PbJYDataManager.getInstance().wtSynFlash(), 600);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDataPush(int moduleID, int requestID, int functionID, long errorNo, int isLast, JSONObject jsonObj) {

    }

    @Override
    public void onOriginalMsg(Message msg) {
        ReferenceHandlerInterface.super.onOriginalMsg(msg);
    }

    @Override
    public void onOtherMessage(int moduleID, Bundle msg) {

    }

    /**
     * The context must be an Activity because it is cast to one. The first call inflates and wires
     * the layout; later calls return the same view after resetView.
     */
    public View getView(Context context) {
        activity = (Activity) context;
        this.context = context;
        // Reuse returns before the keyboard and listeners are set up again, so each is attached
        // only once.
        if (rootView != null) {
            resetView();
            return rootView;
        }
        rootView = View.inflate(context, R.layout.pb_option_strategy_dbpc_view, null);

        accountView = (TextView) rootView.findViewById(R.id.pb_option_combine_dbpc_zhbh);
        stockNameView = (TextView) rootView.findViewById(R.id.pb_option_combine_dbpc_clmc);
        contractView = (TextView) rootView.findViewById(R.id.pb_option_combine_dbpc_contract);
        ccTypeView = (TextView) rootView.findViewById(R.id.pb_option_combine_dbpc_cclb);
        availableVolumeView = (TextView) rootView.findViewById(R.id.pb_option_combine_dbpc_kysl);
        priceEdit = (EditText) rootView.findViewById(R.id.pb_option_combine_dbpc_price);
        volumeEdit = (EditText) rootView.findViewById(R.id.pb_option_combine_dbpc_num);
        contractMoreLayout = (RelativeLayout) rootView.findViewById(R.id.pb_option_combine_dbpc_contract_more);
        priceMoreLayout = (RelativeLayout) rootView.findViewById(R.id.pb_option_combine_dbpc_price_more);
        submitButton = (Button) rootView.findViewById(R.id.pb_option_combine_dbpc_btn);
        submitButton.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_28_1"));
        volumeAddLayout = (LinearLayout) rootView.findViewById(R.id.number_add);
        volumeSubtractLayout = (LinearLayout) rootView.findViewById(R.id.number_subtract);
        priceAddLayout = (LinearLayout) rootView.findViewById(R.id.price_add);
        priceSubtractLayout = (LinearLayout) rootView.findViewById(R.id.price_subtract);
        fokImage = (ImageView) rootView.findViewById(R.id.pb_dbpc_order_fok);
        // requestUtils is created here, and requestHqPush uses it to subscribe quotes for the
        // chosen leg.
        requestUtils = PbOptionRequestUtils.createWith(activity);
        applyTheme();
        bindClickListeners();
        initPriceKeyboard();
        return rootView;
    }

    private void bindClickListeners() {
        contractMoreLayout.setOnClickListener(this);
        priceMoreLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        volumeAddLayout.setOnClickListener(this);
        volumeSubtractLayout.setOnClickListener(this);
        priceAddLayout.setOnClickListener(this);
        priceSubtractLayout.setOnClickListener(this);
    }

    /**
     * Ties the price field to the custom price keyboard. The text watcher keeps the cursor at the
     * end; the touch handler blocks the system keyboard and shows the custom one.
     */
    private void initPriceKeyboard() {
        priceEdit.addTextChangedListener(
                new TradeTextWatcher(priceEdit, null));
        if (priceKeyBoard == null) {
            priceKeyBoard = new PbQQCodePriceKeyBoard(
                    activity, false, tradeKeyListener, priceEdit);
        }
        priceEdit.setOnTouchListener((view, event) -> {
            // Action 1 is MotionEvent.ACTION_UP, so the keyboard opens when the finger is lifted.
            if (event.getAction() == 1) {
                // Input type 0 (TYPE_NULL) together with hiding the input method keeps the system
                // keyboard from appearing over the custom one.
                priceEdit.setInputType(0);
                hideSoftInputMethod(priceEdit);
                priceKeyBoard.ResetKeyboard(priceEdit);
                // setPriceMode resets chaoYiFlag, so the flag is saved and restored; the call is
                // made only to update the keyboard's over-price key for modes 0 to 2.
                if (priceMode >= 0 && priceMode <= 2) {
                    boolean tempChaoYiFlag = chaoYiFlag;
                    setPriceMode(priceMode);
                    chaoYiFlag = tempChaoYiFlag;
                }
                priceKeyBoard.setOutsideTouchable(true);
                priceKeyBoard.setFocusable(false);
                // Gravity 81 is BOTTOM | CENTER_HORIZONTAL, which shows the keyboard centred at
                // the bottom of the root layout.
                priceKeyBoard.showAtLocation(
                        rootView.findViewById(R.id.pb_option_combine_dbpc_root),
                        81, 0, 0);
            }
            // Returning false leaves the touch to the EditText's own handling, such as focus and
            // cursor.
            return false;
        });
    }

    private void applyTheme() {
        rootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        setTextColors(accountView, stockNameView, contractView, availableVolumeView);
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.pb_option_combine_dbpc_cclb, "c_1_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.pb_option_combine_dbpc_num, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.pb_option_combine_dbpc_price, "c_1_6");
        volumeAddLayout.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3, "c_4_13", "c_4_13"));
        volumeSubtractLayout.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3, "c_4_13", "c_4_13"));
        priceAddLayout.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3, "c_4_13", "c_4_13"));
        priceSubtractLayout.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(3, "c_4_13", "c_4_13"));
    }

    /**
     * "input_method" is Context.INPUT_METHOD_SERVICE and flag 2 is HIDE_NOT_ALWAYS; nothing is
     * hidden when the input method is not active.
     */
    public void hideSoftInputMethod(EditText ed) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService("input_method");
        boolean isOpen = imm.isActive();
        if (isOpen)
            imm.hideSoftInputFromWindow(ed.getWindowToken(), 2);
    }

    /**
     * Builds a one-field JSON with function number 6020 under key "3" and passes it to the trade
     * data manager as an incremental order query.
     */
    public void wtIncreQuery() {
        JSONObject jyData = new JSONObject();
        jyData.put("3", 6020);//功能号
        PbJYDataManager.getInstance().tradeIncreaseQuery(jyData.toJSONString());
        PbLog.d("调用增量查询==");
    }

    /**
     * Does nothing until a leg has been selected; otherwise it subscribes live quotes for
     * selectedStock, which the price modes read.
     */
    public void requestHqPush() {
        if (selectedStock == null) {
            return;
        }
        requestUtils.hqSubscribe(selectedStock, 0);
    }

    /**
     * Builds a new leg pop-up on each call, as wide as the display. Picking a row switches
     * selectedStock to that leg and subscribes its quotes; showing it is left to the caller.
     */
    private void showAccountPopWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.pb_trade_login_popwindow, null);
        WindowManager wm = (WindowManager) activity.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        loginPopWindow = new PopupWindow(view, size.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        loginPopWindow.setBackgroundDrawable(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_7_1")));
        loginPopWindow.setFocusable(true);
        accountListView = view.findViewById(R.id.lv_trade_login_popwindow);
        // With no legs the list gets no adapter, so the pop-up opens empty.
        if (accountNames != null && accountNames.size() > 0) {
            AccountNameAdapter adapter = new AccountNameAdapter(activity, accountNames);
            accountListView.setAdapter(adapter);
        }
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reloading the default price mode resets any typed price or over-price flag,
                // because the new leg has different quotes.
                String selectedContract = accountNames.get(position);
                contractView.setText(selectedContract);
                initPriceAndVolume();
                // A name matching neither leg name keeps the previous stock record, but quotes are
                // still subscribed for it.
                if (contractData != null) {
                    if (TextUtils.equals(selectedContract, hyNameFirst)) {
                        selectedStock = PbOptionCombinedStrategyUtils.getHYStockRecord(contractData, 0);
                    } else if (TextUtils.equals(selectedContract, hyNameSecond)) {
                        selectedStock = PbOptionCombinedStrategyUtils.getHYStockRecord(contractData, 1);
                    }
                    requestHqPush();
                }
                if (loginPopWindow != null)
                    loginPopWindow.dismiss();
            }
        });
    }

    /**
     * Sends the order captured by submitOrder. The volume is one request when getCdNum gives no
     * limit (0 or less) or the limit is at least the total; otherwise the volume is split into
     * batches of at most that limit. Needs selectedStock and contractData to be non-null.
     */
    public void requestWT() {
        // The quote market of the selected leg is turned into a trade market, which picks the
        // shareholder account and seat used in every request.
        String market = PbTradeData.GetTradeMarketFromHQMarket(selectedStock.MarketID, selectedStock.GroupFlag);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(market, "");
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market);
        // The trimmed strategy field "781", the same value shown in accountView, is sent as the
        // last request argument.
        String buctype = getStep("781");
        String strVol = volumeEdit.getText().toString();
        int nTotalVol = PbSTD.StringToInt(strVol);
        char ch = getSjType();
        // The batch limit depends on the order type, so the same volume can split under one price
        // mode and not under another.
        int nMaxBatchVol = PbOptionTradeUtils.getCdNum(ch);
        // Example: a total of 8 with a limit of 10 sends one request of "8" and keeps its code in
        // mRequestCode for onDataAllReturn.
        if ((nMaxBatchVol <= 0) || (nMaxBatchVol >= nTotalVol)) {
            int nReqCode = PbJYDataManager.getInstance().Request_WTDBPC(-1, branchId, clientId, market, selectedStock.ContractID, mmlbFlag, kpbzFlag, strVol, wtPrice, gdzh, xwh, 0, getSjType(), "", "1", buctype);
            mRequestCode = nReqCode;
            showProgress(0, false);
        } else {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            // Old codes are cleared before the new batches start adding theirs, so only this
            // order's responses count toward completion.
            mWTRequestCodeArray.clear();

            // One template record carries every field shared by the batches; only the volume
            // changes per request.
            PbTradeDBPCRecord recRequest = new PbTradeDBPCRecord();
            recRequest.mMarketCode = market;
            recRequest.mStockCode = selectedStock.ContractID;
            recRequest.mMMLB = mmlbFlag;
            recRequest.mKPBZ = kpbzFlag;
            recRequest.mWTPrice = wtPrice;
            recRequest.mGDZH = gdzh;
            recRequest.mXWH = xwh;
            recRequest.mBDFlag = 0;
            recRequest.mSJType = ch;
            recRequest.mTBBZ = "1";
            recRequest.ZHBH = buctype;

            // Integer division: a total of 25 with a limit of 10 gives 2, which showProgress uses
            // only to lengthen the timeout.
            int nBatchNO = nTotalVol / nMaxBatchVol;
            showProgress(nBatchNO, false);
            sendSplitRequests(mWTRequestCodeArray, nTotalVol, nMaxBatchVol, recRequest);
        }
    }

    /**
     * Sends batches on workerThread until the volume is used up or loopRunning is cleared by a
     * failed response. Each request code goes into requestList so onDataAllReturn can match the
     * replies.
     */
    private void sendSplitRequests(ArrayList<Integer> requestList, int totalVol, int maxBatchVol, PbTradeDBPCRecord recRequest) {
        loopRunning = true;
        workerThread.execute(() -> {
            int nRemainVol = totalVol;
            // loopRunning is reset to true just before the task is queued, so an error from an
            // earlier order does not stop this one.
            while (nRemainVol > 0 && loopRunning) {
                // Each batch is the limit or what remains: 25 with a limit of 10 sends 10, 10 and
                // then 5.
                int nBatch = (nRemainVol > maxBatchVol ? maxBatchVol : nRemainVol);
                nRemainVol = nRemainVol - nBatch;
                String sBatchVol = PbSTD.IntToString(nBatch);
                int nReqCode = PbJYDataManager.getInstance().Request_WTDBPC(-1, branchId, clientId, recRequest.mMarketCode, recRequest.mStockCode, recRequest.mMMLB, recRequest.mKPBZ, sBatchVol, recRequest.mWTPrice, recRequest.mGDZH, recRequest.mXWH, recRequest.mBDFlag, recRequest.mSJType, "", recRequest.mTBBZ, recRequest.ZHBH);
                // The code is added only after the request call returns, so a reply can arrive
                // before its code is listed; remove then returns false and that reply does not
                // count toward completion.
                requestList.add(nReqCode);
                try {
                    // Sleeps CHAIDAN_INTERVAL between requests, which spaces them 200 ms apart; an
                    // interrupt is only printed and the loop continues.
                    Thread.sleep(CHAIDAN_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable loading dialog and arms a timeout. If no final response arrives in
     * time, the dialog closes and a timeout message is sent. showOnly picks between two layouts.
     */
    protected void showProgress(int nBatchNum, boolean showOnly) {
        // Closing any earlier dialog and timer first means only one wait is tracked at a time.
        dissmissProgress();
        requestDone = false;
        if (loadingDialog == null) {
            // The dialog is created on the activity at the top of PbActivityStack rather than on
            // the stored activity.
            loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            if (showOnly) {
                loadingDialog.setContentView(R.layout.pb_sending_request);
            } else {
                loadingDialog.setContentView(R.layout.pb_send_loading);
            }
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = null;
        timeoutTimer = new Timer();
        // The delay is the global order timeout in seconds, plus 200 ms per batch, plus the 500 ms
        // post delay: a 10 s timeout with 2 batches fires after 10400 ms, and its check runs 500
        // ms later.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the work is posted to handler to reach the
                // UI thread; with no handler set, a timeout does nothing.
                if (handler != null) {
                    handler.postDelayed(() -> {
                        // A finished or destroyed activity skips the dialog work, since the dialog
                        // belongs to a window that may be gone.
                        if (activity == null || (activity.isFinishing() || activity.isDestroyed())) {
                            return;
                        } else {
                            dissmissProgress();
                            // A response that arrived in the meantime has set requestDone, so no
                            // timeout message is sent for it.
                            if (requestDone == false) {
                                PbOptionTradeUtils.sendWTTimeoutMsg();
                            }
                        }
                    }, 500);
                }
            }
        },PbGlobalData.getInstance().getWtTimeout()*1000 + nBatchNum*CHAIDAN_INTERVAL);
    }

    /**
     * Cancels the pending timeout and drops the dialog. The next showProgress builds a fresh
     * dialog, and the cancelled Timer is replaced there because a cancelled Timer cannot be
     * scheduled again.
     */
    protected void dissmissProgress() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Puts placeholder text back for a reused view; the price field shows the opponent-price label
     * until new data arrives.
     */
    private void resetView() {
        ccTypeView.setText("--");
        accountView.setText("--");
        stockNameView.setText("--");
        contractView.setText("--");
        availableVolumeView.setText("--");
        volumeEdit.setText("--");
        priceEdit.setText("对手价");
        // Setting the code to -1 keeps a late reply to an earlier single order from matching the
        // next one.
        mRequestCode = -1;
    }

    /**
     * Reads a strategy field as trimmed text and returns "" when the field is missing;
     * contractData must already be set.
     */
    public String getStep(String key) {
        String step = contractData.getAsString(key);
        if (null != step) {
            step = step.trim();
        } else {
            step = "";
        }
        return step;
    }

    private void setTextColors(TextView... views) {
        for (TextView view : views) {
            view.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        }
    }

    /**
     * Fills the form from one strategy record. It lists the obligation legs, selects and
     * subscribes the first, rebuilds the leg pop-up and sets the volume and the default price
     * mode. A null record is stored and then returns at once, so submit refuses it.
     */
    public void setViewsWithJData(JSONObject contractData) {
        this.contractData = contractData;
        if (contractData == null) {
            return;
        }
        String tradeMarket = contractData.getAsString("54");
        String accountId = contractData.getAsString("786");
        StringBuffer outHQCode = new StringBuffer();
        int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, accountId, outHQCode, new StringBuffer());
        PbStockRecord stockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, (short) hqMarketID, String.valueOf(outHQCode), false);
        PbOptionRecord contractRecord = stockRecord.OptionRecord;
        // Leg names are built once here and compared later with the text of the picked row.
        hyNameFirst = PbOptionCombinedStrategyUtils.getHYName(this.contractData, 0, contractList).replace("\n", "");
        hyNameSecond = PbOptionCombinedStrategyUtils.getHYName(this.contractData, 1, contractList).replace("\n", "");
        accountView.setText(getStep("781"));
        stockNameView.setText(getStep("758"));
        // The list is cleared before rebuilding so a reused view does not keep legs from an
        // earlier strategy.
        accountNames.clear();

        // Only legs that isContractYW accepts are offered. A covered strategy, or any leg whose
        // type is not "0", is accepted for both legs.
        if (isContractYW(this.contractData, true)) {
            accountNames.add(hyNameFirst);
        }
        if (isContractYW(this.contractData, false)) {
            accountNames.add(hyNameSecond);
        }

        // The first offered leg becomes the selection, and its quotes are subscribed at once so
        // quote-based prices can be computed.
        if (accountNames != null && accountNames.size() > 0) {
            contractView.setText(accountNames.get(0));
            if (TextUtils.equals(accountNames.get(0), hyNameFirst)) {
                selectedStock = PbOptionCombinedStrategyUtils.getHYStockRecord(this.contractData, 0);
            } else if (TextUtils.equals(accountNames.get(0), hyNameSecond)) {
                selectedStock = PbOptionCombinedStrategyUtils.getHYStockRecord(this.contractData, 1);
            }
            // 进入页面后直接开始推送第一笔的行情
            requestHqPush();
        }
        // The pop-up is built now so its adapter holds the fresh leg list; it is only shown by a
        // click.
        showAccountPopWindow();
        if (accountNames != null && accountNames.size() > 0) {
            ccTypeView.setText("义务仓");
        }
        // Field "137" fills both the available-volume label and the order volume, so the default
        // order is for the whole amount shown.
        String kysl = getStep("137");
        availableVolumeView.setText(kysl);
        volumeEdit.setText(kysl);
        // Runs after selectedStock is set, so setPriceEditContent can choose the label table from
        // the leg's market.
        initPriceAndVolume();
    }

    /**
     * The handler is needed for the delayed sync after a batch order and for timeout handling;
     * without it those steps are skipped.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Closes the custom price keyboard and the price-type pop-up if either is showing.
     */
    public void setPopWindowDiss() {
        if (priceKeyBoard != null && priceKeyBoard.isShowing()) {
            priceKeyBoard.dismiss();
        }
        if (priceTypePopWindow != null && priceTypePopWindow.isShowing()) {
            priceTypePopWindow.dismiss();
        }

    }

    /**
     * Loads the saved default mode and over-price flag. The mode is used as an index into
     * sKjbjTypesSH, so the saved value must be a valid index; the label is then mapped back to a
     * mode for the current market.
     */
    public void initPriceAndVolume() {
        // get default sjlx from preference
        priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
        // get default chaoyi flag from preference
        chaoYiFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
        setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[priceMode]);
        updateOrderPriceBtn();
    }

    /**
     * Applies a price-type label carried in the message's "sjlx" entry. With no label it falls
     * back to the saved defaults the same way initPriceAndVolume does.
     */
    public void updateonOriginalMsg(Message msg) {
        if (msg == null)
            return;
        int viewId = msg.getData().getInt("moduleId");
        int updateValue = msg.what;
        // Clearing the mode first also clears the over-price flag before the new label is applied.
        setPriceMode(-1);
        String sjlx = msg.getData().getString("sjlx");
        if (sjlx != null && !sjlx.isEmpty()) {
            setPriceEditContent(sjlx);
        } else {
            priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
            chaoYiFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig","DefaultOrderMode_CHAOYI_QQ", false);
            setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[priceMode]);
        }
        updateOrderPriceBtn();
    }

    /**
     * Modes 0 to 2 enable the keyboard's over-price key and every other mode disables it. The flag
     * itself is always cleared, so callers that must keep it save and restore it.
     */
    private void setPriceMode(int newValue) {
        priceMode = newValue;
        if ((priceMode > -1) && (priceMode < 3)) {
            if (priceKeyBoard != null)
                priceKeyBoard.setChaoYiEnable(true);
        } else {
            if (priceKeyBoard != null)
                priceKeyBoard.setChaoYiEnable(false);
        }
        chaoYiFlag = false;
    }

    /**
     * Resets the price-type pop-up to its first entry when the price is typed, empty or one of
     * modes 0 to 2 without over-price. It does nothing before a leg is selected.
     */
    public void updateOrderPriceBtn() {
        if (selectedStock == null)
            return;

        if (chaoYiFlag == false && (priceMode == 0 || priceMode == 1 || priceMode == 2
                || priceMode == -1 || (TextUtils.isEmpty(priceEdit.getText())))) {
            if (priceTypePopWindow != null) {
                priceTypePopWindow.setCurrentSelected(0);
            }
        }

    }

    /**
     * Turns a mode label into priceMode and shows it. Market IDs 1021 and 1091 use the SZ tables
     * and other markets the SH tables; with no selected stock the last table type is kept. A label
     * that is empty or not in the table makes the mode -1, a typed price.
     */
    public void setPriceEditContent(String mode) {
        if (selectedStock != null) {
            if (selectedStock.MarketID == 1021
                    || selectedStock.MarketID == 1091) {
                priceTableType = 3;
            } else {
                priceTableType = 2;
            }
        }

        String tempSjlx_display = mode;
        if (priceTableType == 3) {
            int position = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, tempSjlx_display);
            if ((tempSjlx_display.isEmpty()) || (position < 0)) {
                priceMode = -1;
            } else {
                priceMode = PbQqSJPopWindow.sKjbjModeSZ[position];
            }
        } else {
            int position = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, tempSjlx_display);
            if ((tempSjlx_display.isEmpty()) || (position < 0)) {
                priceMode = -1;
            } else {
                priceMode = PbQqSJPopWindow.sKjbjModeSH[position];
            }
        }
        // With over-price the shown text is the SH label of the mode with its last character
        // replaced by the IDS_ChaoYi string; this needs priceMode to be a valid index into that
        // table.
        if (chaoYiFlag) {
            String kjlxEdit = PbQqSJPopWindow.sKjbjTypesSH[priceMode];
            tempSjlx_display = kjlxEdit.substring(0, kjlxEdit.length() - 1) + activity.getResources().getString(R.string.IDS_ChaoYi);
        }

        priceEdit.setText(tempSjlx_display);

        // Limit-like modes keep FOK available and enable the price step buttons.
        if (priceMode == -1
                || priceMode == 0
                || priceMode == 1
                || priceMode == 2
                || chaoYiFlag == true) {
            if (priceTypePopWindow != null) {
                priceTypePopWindow.setCurrentSelected(0);
                if (priceTypePopWindow.isShowing()) {
                    priceTypePopWindow.dismiss();
                }
            }
            if (priceKeyBoard != null) {
                priceKeyBoard.setFoKEnabled(true);
            }
            priceAddLayout.setEnabled(true);
            priceSubtractLayout.setEnabled(true);
        } else {
            mbFok = false;
            setFokVisible(mbFok);
            if (priceKeyBoard != null)
                priceKeyBoard.setFoKEnabled(false);
            priceAddLayout.setEnabled(false);
            priceSubtractLayout.setEnabled(false);
        }
    }

    /**
     * Shows or hides the FOK marker and keeps the keyboard's FOK key state in step with it.
     */
    private void setFokVisible(boolean isVisible) {
        if (fokImage != null) {
            if (isVisible) {
                fokImage.setVisibility(View.VISIBLE);
            } else {
                fokImage.setVisibility(View.GONE);
            }
        }
        if (priceKeyBoard != null) {
            priceKeyBoard.setFokSelected(isVisible);
        }
    }

    /**
     * True for a typed price, modes 0 to 2 or over-price, the same set setPriceEditContent treats
     * as limit-like.
     */
    private boolean isLimitLikePrice() {
        return ((priceMode == -1 || priceMode == 0 || priceMode == 1 || priceMode == 2 || chaoYiFlag == true));
    }

    /**
     * Handles every key of the custom keyboard. Price keys switch the form to a typed price,
     * volume keys edit the volume text, and the mode, over-price and FOK keys change how the price
     * is taken.
     */
    private View.OnClickListener tradeKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if ((viewId == R.id.btn_price_0) ||
                    (viewId == R.id.btn_price_1) ||
                    (viewId == R.id.btn_price_2) ||
                    (viewId == R.id.btn_price_3) ||
                    (viewId == R.id.btn_price_4) ||
                    (viewId == R.id.btn_price_5) ||
                    (viewId == R.id.btn_price_6) ||
                    (viewId == R.id.btn_price_7) ||
                    (viewId == R.id.btn_price_8) ||
                    (viewId == R.id.btn_price_9)) {
                String nowStr = ((Button) v).getText().toString();
                // While a mode label is shown (priceMode is not -1) the first digit replaces the
                // label; after that digits are appended: with "1.2" typed, pressing 5 gives
                // "1.25".
                if ((priceEdit.getText().length() == 0) || (priceMode != -1)) {
                    priceEdit.setText(nowStr);
                } else {
                    if (nowStr != null) {
                        String sOldStr = priceEdit.getText().toString();
                        String sNewStr = sOldStr + nowStr;
                        priceEdit.setText(sNewStr);
                    }
                }
                // Any typed digit turns the price into a manual limit price, so the pop-up goes
                // back to its first entry and the step buttons are enabled again.
                setPriceMode(-1);
                priceMode = -1;
                if (priceTypePopWindow != null) {
                    priceTypePopWindow.setCurrentSelected(0);
                    if (priceTypePopWindow.isShowing()) {
                        priceTypePopWindow.dismiss();
                    }
                }

                priceAddLayout.setEnabled(true);
                priceSubtractLayout.setEnabled(true);
                updateOrderPriceBtn();
            } else if ((viewId == R.id.btn_count_1) ||
                    (viewId == R.id.btn_count_2) ||
                    (viewId == R.id.btn_count_3) ||
                    (viewId == R.id.btn_count_4) ||
                    (viewId == R.id.btn_count_5) ||
                    (viewId == R.id.btn_count_6) ||
                    (viewId == R.id.btn_count_7) ||
                    (viewId == R.id.btn_count_8) ||
                    (viewId == R.id.btn_count_9) ||
                    (viewId == R.id.btn_count_0) ||
                    (viewId == R.id.btn_count_00)
                    ) {
                // Volume digits are always appended to the current text, including the "00" key.
                String nowStr = ((Button) v).getText().toString();
                if (nowStr != null) {
                    String sOldStr = volumeEdit.getText().toString();
                    String sNewStr = sOldStr + nowStr;
                    volumeEdit.setText(sNewStr);
                }
            } else if (viewId == R.id.btn_price_point) {
                String nowStr = ((Button) v).getText().toString();
                if ((priceEdit.getText().length() == 0) || (priceMode != -1)) {
                    priceEdit.setText(nowStr);
                } else {
                    if (nowStr != null) {
                        String sOldStr = priceEdit.getText().toString();
                        String sNewStr = sOldStr + nowStr;
                        priceEdit.setText(sNewStr);
                    }
                }
                setPriceMode(-1);
                priceMode = -1;
                updateOrderPriceBtn();
            } else if (viewId == R.id.btn_price_clear) {
                priceEdit.setText("");
                setPriceMode(-1);
                priceMode = -1;
                updateOrderPriceBtn();
            } else if (viewId == R.id.btn_count_clear) {
                volumeEdit.setText("");
            } else if (viewId == R.id.btn_price_del) {
                // Delete clears a whole mode label but removes only the last character of a typed
                // number.
                if (priceMode != -1) {
                    priceEdit.setText("");
                } else {
                    if (priceEdit.getText().length() > 0) {
                        String sOldStr = priceEdit.getText().toString();
                        String sNewStr = sOldStr.substring(0, sOldStr.length() - 1);
                        priceEdit.setText(sNewStr);
                    }
                }
                setPriceMode(-1);
                priceMode = -1;
                updateOrderPriceBtn();
            } else if (viewId == R.id.btn_count_del) {
                if (volumeEdit.getText().length() > 0) {
                    String sOldStr = volumeEdit.getText().toString();
                    String sNewStr = sOldStr.substring(0, sOldStr.length() - 1);
                    volumeEdit.setText(sNewStr);
                }
            } else if (viewId == R.id.btn_price_wc) {
                priceKeyBoard.dismiss();
            } else if (viewId == R.id.btn_count_wc) {
                // nothing to do for the volume keyboard's done key
            } else if (viewId == R.id.btn_count_first) {
                // The four preset keys put a saved quantity in the volume field, with defaults 5,
                // 10, 15 and 20 when nothing is saved.
                String setValue = String.valueOf(PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1_qq", 5));
                if (setValue != null) {
                    volumeEdit.setText(setValue);
                }
            } else if (viewId == R.id.btn_count_second) {
                String setValue = String.valueOf(PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2_qq", 10));
                if (setValue != null) {
                    volumeEdit.setText(setValue);
                }
            } else if (viewId == R.id.btn_count_third) {
                String setValue = String.valueOf(PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3_qq", 15));
                if (setValue != null) {
                    volumeEdit.setText(setValue);
                }
            } else if (viewId == R.id.btn_count_fourth) {
                String setValue = String.valueOf(PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4_qq", 20));
                if (setValue != null) {
                    volumeEdit.setText(setValue);
                }
            } else if (viewId == R.id.btn_price_duishoujia) {
                // The opponent, latest and pending-price keys set their mode and show the matching
                // label; over-price is cleared by setPriceMode.
                setPriceMode(0);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[PRICE_MODE_DSJ]);
                updateOrderPriceBtn();
            } else if (viewId == R.id.btn_price_zuixinjia) {
                setPriceMode(PRICE_MODE_ZXJ);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[PRICE_MODE_ZXJ]);
                updateOrderPriceBtn();
            } else if (viewId == R.id.btn_price_guadanjia) {
                setPriceMode(PRICE_MODE_GDJ);
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[PRICE_MODE_GDJ]);
                updateOrderPriceBtn();
            } else if (viewId == R.id.btn_price_chaojia) {
                // The over-price key works only while the keyboard allows it, which setPriceMode
                // permits for modes 0 to 2; the label for the current mode is then rebuilt with
                // the over-price suffix.
                if (priceKeyBoard.getChaoYiEnable() != true)
                    return;
                if (chaoYiFlag != true)
                    chaoYiFlag = true;

                String tempString = PbQqSJPopWindow.sKjbjTypesSH[priceMode];
                setPriceEditContent(tempString);
                updateOrderPriceBtn();
            } else if (viewId == R.id.pb_key_fok) {
                // FOK toggles on each press and its marker is updated right away.
                if (mbFok) {
                    mbFok = false;
                } else {
                    mbFok = true;
                }
                setFokVisible(mbFok);
            }
        }
    };

    /**
     * Maps the price mode to the order-type character sent with the order: modes 5, 6, 7 and 15 to
     * 19 map to 'o', 'p', 'r' and 's' to 'w'. Every other mode gives '0', or 'q' when FOK is on;
     * for example mode 6 gives 'p' and mode 1 with FOK gives 'q'.
     */
    private char getSjType() {
        char sjType = '0';
        if (priceMode == 5) {
            sjType = 'o';
        } else if (priceMode == 6) {
            sjType = 'p';
        } else if (priceMode == 7) {
            sjType = 'r';
        } else if (priceMode == 15) {
            sjType = 's';
        } else if (priceMode == 16) {
            sjType = 't';
        } else if (priceMode == 17) {
            sjType = 'u';
        } else if (priceMode == 18) {
            sjType = 'v';
        } else if (priceMode == 19) {
            sjType = 'w';
        } else {
            if (mbFok) {
                sjType = 'q';
            }
        }

        return sjType;
    }

    /**
     * Returns the position label of one leg: covered when field "125" is "1", otherwise from the
     * leg field ("766" for leg 1, "770" for leg 2). "0" and "1" map to their labels and any other
     * value gives "".
     */
    public String getCCType(JSONObject sdl, boolean leg1) {
        String typeName = "";
        // 是否是备兑仓
        boolean trade_cczh_bd = "1".equals(sdl.getAsString("125"));
        String value = "";
        if (leg1) {
            value = sdl.getAsString("766");
        } else {
            value = sdl.getAsString("770");
        }
        // 字段为空时从清单中补取
        if (TextUtils.isEmpty(value)) {
            // An empty leg field is filled in from the list data, looked up with field "757".
            if (leg1) {
                value = PbOptionCombinedStrategyUtils.getEmptyStepFromQDList("766",sdl.getAsString("757"));
            } else {
                value = PbOptionCombinedStrategyUtils.getEmptyStepFromQDList("770",sdl.getAsString("757"));
            }
        }

        if (trade_cczh_bd) {
            typeName = "备兑仓";
        } else if (TextUtils.equals(value, "0")) {
            // 权利仓
            typeName = "权利仓";
        } else if (TextUtils.equals(value, "1")) {
            // 义务仓
            typeName = "义务仓";
        }
        return typeName;
    }

    /**
     * Same lookup as getCCType, but it answers whether the leg counts as an obligation. Covered
     * gives true, "0" gives false, and every other value, including empty or missing, gives true.
     */
    public boolean isContractYW(JSONObject sdl, boolean leg1) {
        boolean isTrue = false;
        // 是否是备兑仓
        boolean trade_cczh_bd = "1".equals(sdl.getAsString("125"));
        String value = "";
        if (leg1) {
            value = sdl.getAsString("766");
        } else {
            value = sdl.getAsString("770");
        }
        if (TextUtils.isEmpty(value)) {
            if (leg1) {
                value = PbOptionCombinedStrategyUtils.getEmptyStepFromQDList("766", sdl.getAsString("757"));
            } else {
                value = PbOptionCombinedStrategyUtils.getEmptyStepFromQDList("770", sdl.getAsString("757"));
            }
        }

        if (trade_cczh_bd) {
            isTrue = true;
        } else if (TextUtils.equals(value, "0")) {
            // 权利仓
            isTrue = false;
        } else {
            // 义务仓
            isTrue = true;
        }
        return isTrue;
    }

    /**
     * Routes the form's buttons: the leg pop-up, the price-type pop-up, submit, volume plus/minus
     * and price plus/minus.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pb_option_combine_dbpc_contract_more) {
            // The leg pop-up is rebuilt each time it opens, unless it is already showing.
            if (loginPopWindow != null && loginPopWindow.isShowing()) {
                return;
            }
            showAccountPopWindow();
            loginPopWindow.showAsDropDown(contractView);
        } else if (id == R.id.pb_option_combine_dbpc_price_more) {
            // The price-type pop-up is created once, with this view as its listener, and is reset
            // to market 1021 on each open.
            if (priceTypePopWindow == null) {
                priceTypePopWindow = new PbQqSJPopWindow(activity, this, 1021, handler, true);
            }
            priceTypePopWindow.setOutsideTouchable(true);
            priceTypePopWindow.setFocusable(false);
            priceTypePopWindow.resetMarket(1021);
            priceTypePopWindow.showAsDropDown(priceMoreLayout, 0, 0);
        } else if (id == R.id.pb_option_combine_dbpc_btn) {
            // Submit needs strategy data; without it only a short message is shown.
            if (contractData != null) {
                submitOrder();
            } else {
                Toast.makeText(context, "参数有误", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.number_add) {
            // Volume changes are ignored until at least one leg is listed.
            if (accountNames.size() == 0) {
                return;
            }
            String numberEditContent = volumeEdit.getText().toString();
            if (numberEditContent.length() > 0) {
                int nNumberEditContent = 0;
                // A decimal volume is cut to an integer before stepping: "12.7" becomes 12 and
                // then 13.
                try {
                    nNumberEditContent = Integer.parseInt(numberEditContent);
                } catch (Exception e) {
                    double dPrice = Double.parseDouble(numberEditContent);
                    nNumberEditContent = (int) dPrice;
                }
                // Near Integer.MAX_VALUE the value wraps to 0 instead of overflowing.
                int nLimitNum = Integer.MAX_VALUE - volumeStep;
                if (nLimitNum > nNumberEditContent) {
                    nNumberEditContent = nNumberEditContent + volumeStep;
                } else {
                    nNumberEditContent = 0;
                }
                volumeEdit.setText(String.valueOf(nNumberEditContent));
            }
        } else if (id == R.id.number_subtract) {
            if (accountNames.size() == 0)
                return;
            String numberEditContent = volumeEdit.getText().toString();
            if (numberEditContent.length() > 0) {
                int nNumberEditContent = 0;
                try {
                    nNumberEditContent = Integer.parseInt(numberEditContent);
                } catch (Exception e) {
                    double dPrice = Double.parseDouble(numberEditContent);
                    nNumberEditContent = (int) dPrice;
                }
                // A negative volume is reset to "0", and stepping down stops at 0, so "0" stays
                // "0".
                if (nNumberEditContent < 0) {
                    volumeEdit.setText("0");
                } else {
                    nNumberEditContent = nNumberEditContent - volumeStep;
                    if (nNumberEditContent < 0) {
                        nNumberEditContent = 0;
                    }
                    volumeEdit.setText(String.valueOf(nNumberEditContent));
                }

            }
        } else if (id == R.id.price_subtract) {
            if (selectedStock == null)
                return;

            String prePriceStr;
            // A typed price steps from its own text. A mode price first gets its base from the
            // quotes, and market modes have none, so the click ends with a message.
            if (priceMode == -1 && !chaoYiFlag) {
                prePriceStr = priceEdit.getText().toString();
            } else {
                prePriceStr = getAdjustedPrice('0', false);
                if (prePriceStr.isEmpty()) {
                    Toast.makeText(activity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The price moves one priceStep at 4 decimal places, and the field then becomes a
            // typed price with over-price cleared.
            priceEdit.setText(PbViewTools.getPriceByStep(prePriceStr, priceStep, false, getPriceScale()));
            priceMode = -1;
            setPriceMode(-1);
            updateOrderPriceBtn();
        } else if (id == R.id.price_add) {
            if (selectedStock == null)
                return;

            // Price plus works like price minus, taking its base with the add flag so the quote
            // fields are tried in the other order.
            String prePriceStr;
            if (priceMode == -1 && !chaoYiFlag) {
                prePriceStr = priceEdit.getText().toString();
            } else {
                prePriceStr = getAdjustedPrice('1', true);
                if (prePriceStr.isEmpty()) {
                    Toast.makeText(activity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            priceEdit.setText(PbViewTools.getPriceByStep(prePriceStr, priceStep, true, getPriceScale()));
            priceMode = -1;
            setPriceMode(-1);
        }
    }

    /**
     * Checks the leg and the trade connection and fixes the order as a buy to close ('0' and '1').
     * It then works out the price and either sends at once or first asks for confirmation,
     * depending on the saved setting.
     */
    private void submitOrder() {
        if (selectedStock == null || selectedStock.OptionRecord == null) {
            return;
        }
        // 交易通道未连接时提示
        if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
            // A closed trade channel stops the order with a message before anything is captured.
            Toast.makeText(activity, "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String strVol = volumeEdit.getText().toString();
        String strPrice = priceEdit.getText().toString();
        // These values go into the fields requestWT reads, so both the direct path and the dialog
        // path send the same order.
        char mmlx = '0';
        char kplx = '1';
        mmlbFlag = mmlx;
        kpbzFlag = kplx;
        // The price is read once here; if quotes move before the user confirms, the captured price
        // is still the one sent.
        String strWtPrice = getOrderPrice(mmlx);
        wtPrice = strWtPrice;
        // Despite its name this is the price description shown in the dialog: a market mode label,
        // or the price with a limit suffix and FOK when set.
        String ccType = "";
        if (priceMode == 5) {
            ccType = "市价剩余转限价(市价)";
        } else if (priceMode == 6) {
            ccType = "市价剩余撤销(市价)";
        } else if (priceMode == 7) {
            ccType = "全额成交或撤销(市价)";
        } else if (priceMode == 15) {
            ccType = "对手方最优(市价)";
        } else if (priceMode == 16) {
            ccType = "本方最优(市价)";
        } else if (priceMode == 17) {
            ccType = "即时成交剩余撤销(市价)";
        } else if (priceMode == 18) {
            ccType = "最优五档即时成交剩余撤销(市价)";
        } else if (priceMode == 19) {
            ccType = "全额成交或撤销(市价)";
        } else {
            if (mbFok) {
                ccType = String.format("%s FOK(限价)", strWtPrice);
            } else {
                ccType = strWtPrice + "(限价)";
            }
        }
        // When the confirm-before-order setting is off (it is on by default), the order is sent
        // without a dialog.
        boolean isTzzMsgRemind = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ",
                true);
        if (isTzzMsgRemind == false) {
            requestWT();
            return;
        }
        // One confirmation dialog is reused; clear drops the previous contents before the new ones
        // are set.
        if (confirmDialog == null) {
            confirmDialog = new PbAlertDialog(activity).builder();
        }
        confirmDialog.clear();
        confirmDialog.setTitle("委托确认")
                .setOptionInfo(selectedStock.ContractName, selectedStock.OptionRecord.ContractID, ccType, strVol, "买入平仓")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认买入平仓", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestWT();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * Reuses one message dialog. When it is already showing, only the text is replaced, so
     * repeated errors do not stack dialogs.
     */
    private void showMessageDialog(String msg) {
        if (msgDialog == null) {
            msgDialog = new PbAlertDialog(activity).builder().setShowBackDialog(false).setCanceledOnTouchOutside(false);
        }
        if (msgDialog.isShowing()) {
            msgDialog.setMsg(msg);
        } else {
            msgDialog.setMsg(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    /**
     * Four decimal places, matching priceStep of 0.0001.
     */
    private short getPriceScale() {
        return 4;
    }

    /**
     * Works out the price string to send for direction mmlx. Quote modes read the selected stock's
     * quote fields, market modes return the market-price text, over-price moves the quote one
     * step, and a typed price is returned as typed. Returns "" with no selected stock.
     */
    private String getOrderPrice(char mmlx) {
        String strPrice = "";
        if (selectedStock == null) {
            return strPrice;
        }
        // submitOrder passes '0', so opponent price reads field 73 and pending price reads field
        // 72; direction '1' swaps them.
        if (priceMode != -1 && chaoYiFlag != true) {
            switch (priceMode) {
                case 0://对手价
                    if (mmlx == '1') {
                        strPrice = PbViewTools.getStringByFieldID(selectedStock, 72);
                    } else {
                        strPrice = PbViewTools.getStringByFieldID(selectedStock, 73);
                    }
                    break;
                case 1://最新价
                    strPrice = PbViewTools.getStringByFieldID(selectedStock, 5);
                    break;
                case 2://挂单价
                    if (mmlx == '1') {
                        strPrice = PbViewTools.getStringByFieldID(selectedStock, 73);
                    } else {
                        strPrice = PbViewTools.getStringByFieldID(selectedStock, 72);
                    }
                    break;
                case 3://涨停价
                    strPrice = PbViewTools.getStringByFieldID(selectedStock, 70);
                    break;
                case 4://跌停价
                    strPrice = PbViewTools.getStringByFieldID(selectedStock, 71);
                    break;
                // Modes above 4 return the market-price text from resources instead of a number.
                default:
                    strPrice = activity.getApplicationContext().getResources().getString(R.string.IDS_QQ_ShiJia);
                    break;
            }
        } else {
            // In over-price mode direction '0' moves the quote up one step and '1' moves it down;
            // modes other than 0 to 2 leave the result "".
            if (chaoYiFlag == true) {
                if (priceMode == 0) {
                    if (mmlx == '1') {
                        String strPricePre = PbViewTools.getStringByFieldID(selectedStock, 72);
                        // A missing quote or "----" returns DEFAULT_PRICE_STR rather than stepping
                        // an empty value.
                        if (strPricePre == null || strPricePre.isEmpty() || strPricePre.equalsIgnoreCase("----")) {
                            return DEFAULT_PRICE_STR;
                        } else {
                            strPrice = PbViewTools.getPriceByStep(strPricePre, priceStep, false, getPriceScale());
                        }
                    } else {
                        String strPricePre = PbViewTools.getStringByFieldID(selectedStock, 73);
                        if (strPricePre == null || strPricePre.isEmpty() || strPricePre.equalsIgnoreCase("----")) {
                            return DEFAULT_PRICE_STR;
                        } else {
                            strPrice = PbViewTools.getPriceByStep(strPricePre, priceStep, true, getPriceScale());
                        }
                    }
                } else if (priceMode == 1) {
                    if (mmlx == '1') {
                        String strPricePre = PbViewTools.getStringByFieldID(selectedStock, 5);
                        if (strPricePre == null || strPricePre.isEmpty() || strPricePre.equalsIgnoreCase("----")) {
                            return DEFAULT_PRICE_STR;
                        } else {
                            strPrice = PbViewTools.getPriceByStep(strPricePre, priceStep, false, getPriceScale());
                        }
                    } else {
                        String strPricePre = PbViewTools.getStringByFieldID(selectedStock, 5);
                        if (strPricePre == null || strPricePre.isEmpty() || strPricePre.equalsIgnoreCase("----")) {
                            return DEFAULT_PRICE_STR;
                        } else {
                            strPrice = PbViewTools.getPriceByStep(strPricePre, priceStep, true, getPriceScale());
                        }
                    }
                } else if (priceMode == 2) {
                    if (mmlx == '1') {
                        String strPricePre = PbViewTools.getStringByFieldID(selectedStock, 73);
                        if (strPricePre == null || strPricePre.isEmpty() || strPricePre.equalsIgnoreCase("----")) {
                            return DEFAULT_PRICE_STR;
                        } else {
                            strPrice = PbViewTools.getPriceByStep(strPricePre, priceStep, false, getPriceScale());
                        }
                    } else {
                        String strPricePre = PbViewTools.getStringByFieldID(selectedStock, 72);
                        if (strPricePre == null || strPricePre.isEmpty() || strPricePre.equalsIgnoreCase("----")) {
                            return DEFAULT_PRICE_STR;
                        } else {
                            strPrice = PbViewTools.getPriceByStep(strPricePre, priceStep, true, getPriceScale());
                        }
                    }
                }
            } else
                strPrice = priceEdit.getText().toString();
        }

        return strPrice;
    }

    /**
     * Gives the base price for the plus/minus buttons. add chooses which quote field is tried
     * first, with the other as fallback. The mmlx argument is not read. Market modes give "",
     * which the caller reports.
     */
    private String getAdjustedPrice(char mmlx, Boolean add) {
        String strPrice = "";
        if (selectedStock == null) {
            return strPrice;
        }
        if (priceMode != -1 && chaoYiFlag != true) {
            String tempString = "";
            switch (priceMode) {
                case 0://对手价
                case 2://挂单价
                    String strPricePre = priceEdit.getText().toString();
                    // Plus tries field 73 first and minus field 72, each falling back to the other
                    // when empty.
                    if (add) {
                        tempString = PbViewTools.getStringByFieldID(selectedStock, 73);
                        if (tempString.isEmpty())
                            tempString = PbViewTools.getStringByFieldID(selectedStock, 72);
                        strPrice = tempString;
                    } else {
                        tempString = PbViewTools.getStringByFieldID(selectedStock, 72);
                        if (tempString.isEmpty())
                            tempString = PbViewTools.getStringByFieldID(selectedStock, 73);
                        strPrice = tempString;
                    }
                    break;
                // Latest price falls back to field 73 when field 5 is empty.
                case 1://最新价
                    tempString = PbViewTools.getStringByFieldID(selectedStock, 5);
                    if (tempString.isEmpty())
                        tempString = PbViewTools.getStringByFieldID(selectedStock, 73);
                    strPrice = tempString;
                    break;
                case 3://涨停价
                    strPrice = PbViewTools.getStringByFieldID(selectedStock, 70);
                    break;
                case 4://跌停价
                    strPrice = PbViewTools.getStringByFieldID(selectedStock, 71);
                    break;
                default:
                    break;
            }
        } else {
            // In over-price mode the base is already one step past the quote, and the caller adds
            // another step, so one click moves two steps from the quote.
            if (chaoYiFlag == true) {
                if (priceMode == 0
                        || priceMode == 2) {
                    if (add) {
                        String tempString = PbViewTools.getStringByFieldID(selectedStock, 73);
                        if (tempString.isEmpty())
                            tempString = PbViewTools.getStringByFieldID(selectedStock, 72);
                        strPrice = PbViewTools.getPriceByStep(tempString, priceStep, true, getPriceScale());
                    } else {
                        String tempString = PbViewTools.getStringByFieldID(selectedStock, 72);
                        if (tempString.isEmpty())
                            tempString = PbViewTools.getStringByFieldID(selectedStock, 73);
                        strPrice = PbViewTools.getPriceByStep(tempString, priceStep, false, getPriceScale());
                    }
                } else if (priceMode == 1) {
                    String tempString = PbViewTools.getStringByFieldID(selectedStock, 5);
                    if (tempString.isEmpty())
                        tempString = PbViewTools.getStringByFieldID(selectedStock, 73);
                    if (add) {
                        strPrice = PbViewTools.getPriceByStep(tempString, priceStep, true, getPriceScale());
                    } else {
                        strPrice = PbViewTools.getPriceByStep(tempString, priceStep, false, getPriceScale());
                    }
                }
            } else
                strPrice = priceEdit.getText().toString();
        }

        return strPrice;
    }

    /**
     * Lists the leg names in the leg pop-up; it shares the list passed in, so clearing that list
     * empties the adapter too.
     */
    class AccountNameAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> names;
        private TextView nameView;

        public AccountNameAdapter(Context context, ArrayList<String> names) {
            this.context = context;
            this.names = names;
        }

        @Override
        public int getCount() {
            if (names == null)
                return 0;
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            if (names == null)
                return null;
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertVIew, ViewGroup parent) {
            // Each row is inflated anew without reusing convertView; the list holds at most two
            // legs.
            View itemView = View.inflate(context, R.layout.pb_option_dbpc_popwindow_item, null);
            nameView = itemView.findViewById(R.id.tv_login_pop_item_name);
            nameView.setText(names.get(position));
            nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            itemView.findViewById(R.id.line_pop_bottom).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_12"));
            itemView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
            return itemView;
        }
    }

    /**
     * Keeps the cursor at the end of the field after every change and clears the tip view, if one
     * is given, when the field is empty.
     */
    class TradeTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView tipTextView;

        public TradeTextWatcher(EditText editText, TextView tipTextView) {
            this.editText = editText;
            this.tipTextView = tipTextView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Editable editable = editText.getText();
            int len = editable.length();
            // Moving the cursor to the end means appended keyboard digits and deletes act on the
            // end of the text.
            editText.setSelection(len);
            if (len == 0) {
                if (tipTextView != null) {
                    tipTextView.setText("");
                }
            }
        }
    }

}
