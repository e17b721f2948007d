/*
 * Drives a screen that locks or unlocks quantities of a security through the trade module.
 * onPreCreated sets up views and theme colours, binds the PbModuleTrade module into moduleObject
 * and makes handler the base handler. onResume hands handler to PbJYDataManager while a trade
 * login is active, and onPause detaches it. The holdings tab is filled from 6106 replies, and the
 * order tab from the trade data's order rows, refreshed on 1002 pushes. With no holdings the
 * picker offers underlyings from market data and two 6104 queries fill the amounts; otherwise it
 * offers SHQQ-A holding rows whose fields '267' and '268' fill them. Confirming sends a 6105
 * order, and a successful reply clears the form and re-queries holdings and orders.
 */
package com.galrero.pbmobile.trade;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbTradeBDListViewAdapter;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQqBdsdActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Set to this activity in onPreCreated and used for toasts, dialogs and adapters.
     */
    private Context context;
    /**
     * Filled by queryModule in unregisterLimitReceiver. Its mModuleObj is cast to
     * PbTradeRequestService for the 6105 and 6106 requests, so it must be bound before either is
     * sent.
     */
    private PbModuleObject moduleObject;
    /**
     * Five slots allocated in unregisterLimitReceiver. Only indexes 2 and 3 are used: they hold
     * the request numbers of the type '3' and type '4' 6104 queries, so the handler can tell the
     * two replies apart.
     */
    private int[] requestIds;

    /**
     * Tab ids compared with currentView. VIEW_BDCC shows the holdings header and list, and
     * VIEW_BDWT shows the order header and list.
     */
    public static final int VIEW_BDCC = 0;
    public static final int VIEW_BDWT = 1;
    /**
     * Starts on the holdings tab. switchTab changes it only when the target tab differs, and
     * onResume reads it to decide which list to refresh.
     */
    private int currentView = VIEW_BDCC;

    /**
     * Created lazily by showProgress and set back to null by closeProgress once it has been
     * dismissed.
     */
    private Dialog progressDialog;
    /**
     * One dialog shared by the lock and unlock buttons for prompts and confirmations. It is
     * dismissed and cleared before each use.
     */
    private PbAlertDialog alertDialog;

    private TextView titleView;
    private ImageView backImage;

    private FrameLayout addAmountLayout;
    private FrameLayout reduceAmountLayout;

    private TextView optionView;
    private EditText amountEdit;
    private TextView canLockAmountView;
    private TextView canUnlockAmountView;

    private RadioGroup tabGroup;
    private RadioButton bdccRadio;
    private RadioButton bdwtRadio;
    private LinearLayout zqccHeader;
    private LinearLayout sdwtHeader;
    private ListView zqccListView;
    private ListView sdwtListView;

    private Button lockButton;
    private Button unlockButton;

    private PbBottomTargetListDialog targetListDialog;
    private PbBDCCDialogSelectAdapter selectAdapter;

    /**
     * Underlying entries offered by the picker when there are no holdings. Only a non-empty new
     * list replaces them, and indexOfTarget searches them by code.
     */
    private ArrayList<JSONObject> targetList;//for display dialog

    /**
     * Holdings rows from the latest 6106 reply. Whether this list is empty decides whether
     * selectedItem is a holding row or an underlying entry, and which submit method sends the
     * order.
     */
    private ArrayList<JSONObject> zqccDatas = new ArrayList<>();
    private PbTradeBDListViewAdapter zqccAdapter;

    /**
     * Order rows that passed the filter in updateBDSDWTListView, sorted latest first.
     */
    private ArrayList<JSONObject> sdwtDatas = new ArrayList<>();
    private PbTradeBDListViewAdapter sdwtAdapter;
    /**
     * Set in dialogCallback from field '63' of the chosen underlying, and set to an empty string
     * when the entry is null.
     */
    private String selectedCode = null; // 标的list 被选中证券的 代码
    /**
     * The contract the form acts on: a holdings row, or an underlying entry when there are no
     * holdings. While it is null the +/- buttons do nothing and the submit methods return without
     * sending.
     */
    private JSONObject selectedItem;

    /**
     * Read with JSONObject.getAsNumber("market"), so the market is the numeric field narrowed to short;
     * reset to 0 when nothing is picked.
     */
    private short selectedMarket = 0; // 标的list 被选中证券的 市场

    @SuppressLint("HandlerLeak")
    private PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            boolean isHandled = preHandleMessage(msg);
            if (!isHandled) {
                return;
            }

            JSONObject jsonObject = (JSONObject) bundle.get("jData");
            int functionNO = bundle.getInt("functionNO");
            int reservId = bundle.getInt("reservId");
            int moduleID = bundle.getInt("moduleId");

            // 504 shows the online-timeout dialog, 1002 is a pushed trade event and 1000 is the
            // reply to a request sent by this page.
            switch (msg.what) {
                case 504: {
                    unregisterHQBroadCast();
                }
                break;

                case 1002: {
                    if (moduleID == 90002) { // PB_ModuleTrade
                        // A 56004 push refreshes the order list only when its field '223' parses
                        // to 3. A 6103 push always refreshes it.
                        if (functionNO == 56004) {
                            int cjjgFlag = PbSTD.StringToInt(jsonObject.getAsString("223"));
                            if (cjjgFlag == 3) {
                                updateBDSDWTListView();
                            }
                        }
                        if (functionNO == 6103) {
                            updateBDSDWTListView();
                        }
                    }
                }
                break;

                case 1000:
                    // A reply without a body is ignored. Field '1' is the error code, where a
                    // negative value means failure, and field '2' holds the error text.
                    if (jsonObject == null) {
                        break;
                    }
                    int errorCode = PbSTD.StringToInt(jsonObject.getAsString("1"));
                    int requestNO = bundle.getInt("requestNO");
                    // 6106 is the holdings query sent by unregisterNetworkChangeReceiver.
                    if (functionNO == 6106) {
                        closeProgress();
                        if (errorCode < 0) {
                            String errorMsg = (String) jsonObject.get("2");
                            // The confirm button of this error dialog only closes it. The holdings
                            // list is left as it was.
                            PbAlertDialog dialog = new PbAlertDialog(PbQqBdsdActivity.this);
                            dialog.builder().setTitle("提示").setMsg(errorMsg).setCancelable(false)
                                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        } else {
                            // No null check here, unlike the 6105 branch; updateBDZQCCListData
                            // treats a reply without "data" as no holdings.
                            JSONArray arr = (JSONArray) jsonObject.get("data");
                            updateBDZQCCListData(arr);
                            updateBDZQCCListView();
                        }
                    } else if (functionNO == 6105) { //交易请求按钮应答
                        closeProgress();
                        if (errorCode < 0) {
                            String errorMsg = (String) jsonObject.get("2");
                            PbAlertDialog dialog = new PbAlertDialog(PbQqBdsdActivity.this);
                            dialog.builder().setTitle("提示").setMsg(errorMsg).setCancelable(false)
                                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        } else {
                            // Each returned row carries an entrust number in field '65', and each
                            // number gets its own toast.
                            JSONArray arr = (JSONArray) jsonObject.get("data");
                            if(arr!=null) {
                                int size = arr.size();
                                for (int index = 0; index < size; index++) {
                                    JSONObject json = (JSONObject) arr.get(index);
                                    String entrustNo = json.getAsString("65");
                                    String alertStr = String.format("%s%s", "委托编号：", entrustNo);
                                    Toast.makeText(context, alertStr, Toast.LENGTH_SHORT).show();
                                }
                            }
                            unregisterNetworkChangeReceiver();//应答成功之后自动刷新
                            // Holdings are re-queried after 300 ms and orders after 1000 ms. The
                            // form is then cleared, so the next order needs a fresh selection.
                            postDelayed(() -> PbJYDataManager.getInstance().wtSynFlash(), 1000);
                            cleanBDSLCXView();
                        }
                    } else if (functionNO == 6104) {
                        closeProgress();
                        // On failure both slots and both views show 0, and the return skips
                        // updateBDKDJJDSL.
                        if (errorCode < 0) {
                            mKDJJDSL[0] = "0";
                            mKDJJDSL[1] = "0";

                            canLockAmountView.setText("0");
                            canUnlockAmountView.setText("0");
                            return;
                        }
                        JSONArray arr = (JSONArray) jsonObject.get("data");
                        // An empty result keeps the amounts shown before.
                        if (arr == null || arr.size() <= 0) {
                            return;
                        }
                        JSONObject json = (JSONObject) arr.get(0);
                        // requestNO picks the slot. The type '3' request fills index 0 (lockable)
                        // and the type '4' request fills index 1 (unlockable), each from field
                        // '250' of the first row.
                        if (requestIds[2] == requestNO) {
                            mKDJJDSL[0] = json.getAsString("250");
                        } else if (requestIds[3] == requestNO) {
                            mKDJJDSL[1] = json.getAsString("250");
                        }

                        updateBDKDJJDSL();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The order of steps matters. The layout must exist before any findViewById, mBaseHandler
     * routes the base class's messages to handler, and unregisterLimitReceiver must run before any
     * request so that moduleObject, requestIds and mKDJJDSL exist.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_jy_qq_bdsd_activity);
        new PbSystemBarEngine(this);
        // Page id passed as both page arguments of every request this screen sends.
        mPagerId = 802208;
        mBaseHandler = handler;
        context = this;
        alertDialog = new PbAlertDialog(this).builder();
        initViews();
        unregisterLimitReceiver();
        getJYConnectStateText();
        RelativeLayout jyStateEntrance = (RelativeLayout) findViewById(R.id.rl_hq_connect_state);
        TextView jyStateTv = (TextView) jyStateEntrance.findViewById(R.id.tv_hq_connect_state);
        setJYConnectView(jyStateEntrance, jyStateTv);
    }

    /**
     * The holdings tab re-queries holdings, and the order tab asks PbJYDataManager to re-sync
     * orders.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetResourceConfig();
        switch (currentView) {
            case VIEW_BDCC:
                unregisterNetworkChangeReceiver();
                break;
            case VIEW_BDWT:
                PbJYDataManager.getInstance().wtSynFlash();
                break;
            default:
                break;
        }
        // Only reattached when current trade data exists and its login flag is set.
        if ((PbJYDataManager.getInstance().getCurrentTradeData() != null) &&
                (PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag == true)) {
            //恢复上次交易接口注册的handler
            PbJYDataManager.getInstance().setHandler(handler);
        }
    }

    /**
     * Paints the header and status bar with the user's navigation colour when the user asks for
     * it. Without a current user nothing changes.
     */
    private void resetResourceConfig() {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        if (user.needChangeNavColor()) {
            int navColor = user.getNodeNavColor();
            findViewById(R.id.incl_bdsd).setBackgroundColor(navColor);
            setStatusBarColor(navColor);
        }
    }

    /**
     * Detaching the handler means trade replies no longer arrive while the page is paused.
     * onResume restores it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        closeProgress();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        PbJYDataManager.getInstance().setHandler(null);//取消交易接口注册
    }

    /**
     * Dismisses any progress or alert dialog that is still open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeProgress();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Sets up the header first, then the form and tab views. Neither step sends a request.
     */
    private void initViews() {
        registerHQBroadCast();
        registerLimitReceiver();
    }

    /**
     * Creates the empty targetList and shows the back button and the title.
     */
    private void registerHQBroadCast() {
        targetList = new ArrayList<>();
        backImage = findViewById(R.id.img_public_head_left_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText( getString(R.string.IDS_BeiDuiSuoDingJieSuo));
    }

    /**
     * Looks up the form, the buttons, the tab group and both lists. Clicks go to onClick and tab
     * changes go to onCheckedChanged.
     */
    private void registerLimitReceiver() {
        optionView = findViewById(R.id.tv_bdsd_option_choose);
        canLockAmountView = findViewById(R.id.tv_bdsd_can_lock_amount);
        canUnlockAmountView = findViewById(R.id.tv_bdsd_can_unlock_amount);

        amountEdit = findViewById(R.id.et_bdsd_amount);
        reduceAmountLayout = findViewById(R.id.bdsd_reduceamount);
        addAmountLayout = findViewById(R.id.bdsd_addamount);
        optionView.setOnClickListener(this);
        reduceAmountLayout.setOnClickListener(this);
        addAmountLayout.setOnClickListener(this);

        lockButton = findViewById(R.id.btn_suoding);
        unlockButton = findViewById(R.id.btn_jiesuo);
        lockButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);

        tabGroup = findViewById(R.id.rg_bdsd);
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.setFocusable(true);
        bdccRadio = findViewById(R.id.rb_bdcc);
        bdwtRadio = findViewById(R.id.rb_bdwt);

        zqccHeader = findViewById(R.id.llayout_zqcc_header);
        sdwtHeader = findViewById(R.id.llayout_sdwt_header);
        zqccListView = findViewById(R.id.lv_bdzqcc);
        sdwtListView = findViewById(R.id.lv_bdsdwt);
    }

    /**
     * Binds the trade module and allocates requestIds and mKDJJDSL. The handler and the submit
     * paths rely on all three.
     */
    private void unregisterLimitReceiver() {
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);

        requestIds = new int[5];
        mKDJJDSL = new String[2];
    }

    /**
     * Sends the holdings query (function 6106, no body) 300 ms later on the handler, and the reply
     * arrives in the 1000 case. Nothing is sent without current trade data.
     */
    private void unregisterNetworkChangeReceiver() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        int cid = tradeData.cid;
        handler.postDelayed(() ->
                ((PbTradeRequestService) moduleObject.mModuleObj).WTRequest(mPagerId, mPagerId, cid, 6106, null), 300);
    }

    // Index in targetList of the underlying of a holdings row (same code "63"), -1 when absent.
    private int indexOfTarget(JSONObject item) {
        for (int i = 0; targetList != null && item != null && i < targetList.size(); i++) {
            if (android.text.TextUtils.equals(((JSONObject) targetList.get(i)).getAsString("63"), item.getAsString("63"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks for the lockable and unlockable quantities of targetList[position]. An out-of-range
     * position, including -1 from indexOfTarget, only refreshes the form from selectedItem through
     * updateBDSLCXView.
     */
    private void requestLockAmounts(int position) {

        if ( position < 0 || position >= targetList.size()) {
            updateBDSLCXView();
            return;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        JSONObject contract = (JSONObject) targetList.get(position);
        String marketStr = contract.getAsString("market");
        String exch = contract.getAsString("exchcontractID");
        String code = contract.getAsString("63");
        String groupCode = contract.getAsString("groupOffset");

        // Market 1000 maps to SHQQ-A and 1001 maps to SZQQ-A. Any other market leaves sysId as an
        // empty string.
        short market = (short) PbSTD.StringToValue(marketStr);
        String sysId = "";
        if (market == 1000) {
            sysId = "SHQQ-A";
        } else if (market == 1001) {
            sysId = "SZQQ-A";
        }

        String sgdzhStr = tradeData.GetGDZHFromMarket(sysId, "");
        String sxwhStr = tradeData.GetXWHFromMarket(sysId);

        int cid = tradeData.cid;
        // The two calls differ only in type '3' versus '4'. Their request numbers are stored so
        // the handler can match each 6104 reply to its slot.
        requestIds[2] = PbJYDataManager.getInstance().Request_BDSL(cid, mPagerId, mPagerId, sysId, code, null, '3', sgdzhStr, sxwhStr, 6104);
        requestIds[3] = PbJYDataManager.getInstance().Request_BDSL(cid, mPagerId, mPagerId, sysId, code, null, '4', sgdzhStr, sxwhStr, 6104);

    }

    /**
     * Submits a lock ('3') or unlock ('4') for a holdings row, taking the system id straight from
     * the row's field '54'. Returns without sending when nothing is selected or there is no trade
     * data.
     */
    private void submitBdccOrder(char wtlx, String wtsl) {
        if (selectedItem == null) {
            return;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        JSONObject contract = selectedItem;
        String code = contract.getAsString("63");
        String exchcontractID = contract.getAsString("54");

        String sgdh = tradeData.GetGDZHFromMarket(exchcontractID, "");
        String sxwh = tradeData.GetXWHFromMarket(exchcontractID);

        // Body fields: '54' system id, '63' code, '130' quantity, '52' and '161' the two values
        // looked up for the system id, '252' the order type as one character, and '265' empty.
        JSONObject json = new JSONObject();
        json.put("54", exchcontractID);
        json.put("63", code);
        json.put("130", wtsl);//委托数量
        json.put("52", sgdh);
        json.put("161", sxwh);
        json.put("252", String.valueOf(wtlx));
        json.put("265", "");

        String sdata = json.toString();
        // The progress dialog stays open until the handler closes it when the 6105 reply arrives.
        showProgress();
        int cid = tradeData.cid;
        ((PbTradeRequestService) moduleObject.mModuleObj).WTRequest(mPagerId, mPagerId, cid, 6105, sdata);
    }

    /**
     * Builds the same body as submitBdccOrder, but for an underlying entry. The system id comes
     * from field 'market' as in requestLockAmounts, so 1000 gives SHQQ-A and 1001 gives SZQQ-A.
     */
    private void submitHqOrder(char wtlx, String wtsl) {
        if (selectedItem == null) {
            return;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        JSONObject contract = (JSONObject) selectedItem;
        String marketStr = contract.getAsString("market");
        String code = contract.getAsString("63");

        short market = (short) PbSTD.StringToValue(marketStr);
        String sysId = null;
        if (market == 1000) {
            sysId = "SHQQ-A";
        } else if (market == 1001) {
            sysId = "SZQQ-A";
        }

        String sgdh = tradeData.GetGDZHFromMarket(sysId, "");
        String sxwh = tradeData.GetXWHFromMarket(sysId);

        JSONObject json = new JSONObject();
        json.put("54", sysId);
        json.put("63", code);
        json.put("130", wtsl);//委托数量
        json.put("52", sgdh);
        json.put("161", sxwh);
        json.put("252", String.valueOf(wtlx));
        json.put("265", "");

        String sdata = json.toString();
        showProgress();
        int cid = tradeData.cid;
        ((PbTradeRequestService) moduleObject.mModuleObj).WTRequest(mPagerId, mPagerId, cid, 6105, sdata);

    }


    /**
     * Refills the same list object that updateBDZQCCListView hands to its adapter instead of
     * reassigning the field. A null array leaves the list empty.
     */
    protected void updateBDZQCCListData(JSONArray datas) {
        zqccDatas.clear();
        for (int i = 0; datas != null && i < datas.size(); i++) {
            JSONObject json = (JSONObject) datas.get(i);
            zqccDatas.add(json);
        }

    }

    /**
     * Index 0 holds the lockable quantity and index 1 the unlockable quantity from 6104 replies.
     * Allocated in unregisterLimitReceiver, and a slot stays null until its reply arrives.
     */
    public String[] mKDJJDSL;

    /**
     * Turns each filled slot into a whole number through an int cast and clamps negatives to 0
     * before display. For example, if StringToValue parses "-5" to -5, the slot becomes "-5" and
     * then "0". A null slot leaves its view unchanged.
     */
    public void updateBDKDJJDSL() {
        if (mKDJJDSL[0] != null) {
            mKDJJDSL[0] = PbSTD.IntToString((int) PbSTD.StringToValue(mKDJJDSL[0]));
            if (PbSTD.StringToInt(mKDJJDSL[0]) < 0) {
                mKDJJDSL[0] = "0";
            }
            canLockAmountView.setText(mKDJJDSL[0]);
        }
        if (mKDJJDSL[1] != null) {
            mKDJJDSL[1] = PbSTD.IntToString((int) PbSTD.StringToValue(mKDJJDSL[1]));
            if (PbSTD.StringToInt(mKDJJDSL[1]) < 0) {
                mKDJJDSL[1] = "0";
            }
            canUnlockAmountView.setText(mKDJJDSL[1]);
        }
    }

    /**
     * Creates the adapter and the row-click listener only once, and later calls only notify the
     * adapter. Clicking a row makes it the selection and fills the form from it.
     */
    protected void updateBDZQCCListView() {

        if (zqccAdapter == null) {
            zqccAdapter = new PbTradeBDListViewAdapter(context, zqccDatas, true);
            zqccListView.setAdapter(zqccAdapter);
            zqccListView.setOnItemClickListener((parent, view, position, id) -> {
                selectedItem = zqccAdapter.getItem(position);
                updateBDSLCXView();
            });
        }
        zqccAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the order list from the current trade data's GetFJYWT rows, keeping only those
     * whose field '261' passes PbDataTools.isFJYWTSDJS.
     */
    protected void updateBDSDWTListView() {

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONArray datas = tradeData.GetFJYWT();

        sdwtDatas.clear();
        if (datas != null) {
            int size = datas.size();
            for (int index = 0; index < size; index++) {
                JSONObject json = (JSONObject) datas.get(index);
                String wtlb = json.getAsString("261");
                if (PbDataTools.isFJYWTSDJS(wtlb) == true) {
                    sdwtDatas.add(json);
                }
            }
        }
        // Sorted latest first by time field '159' before the adapter is notified.
        Collections.sort(sdwtDatas, new sortBDSDWT());

        if (sdwtAdapter == null) {
            sdwtAdapter = new PbTradeBDListViewAdapter(context, sdwtDatas, false);
            sdwtListView.setAdapter(sdwtAdapter);
        }
        sdwtAdapter.notifyDataSetChanged();
    }


    /**
     * Fills the form from selectedItem: name from '64', lockable from '267' and unlockable from
     * '268', with negative amounts shown as 0. The amount entry is cleared.
     */
    protected void updateBDSLCXView() {
        if(zqccDatas == null) {
            return;
        }
        if (selectedItem != null) {
            // For an SZQQ-A row both buttons are disabled and a notice says these trades need no
            // manual locking or unlocking. Any other row re-enables both buttons.
            if("SZQQ-A".equals(selectedItem.getAsString("54"))){
                PbAlertDialog alertDialog = new PbAlertDialog(this);
                alertDialog.builder().setMsg("深交所期权备兑交易无需对标的手动锁定解锁，实际可锁定解锁数量，以中国结算公司数据为准").setPositiveButton("确定", null).show();
                lockButton.setEnabled(false);
                unlockButton.setEnabled(false);
            }else{
                lockButton.setEnabled(true);
                unlockButton.setEnabled(true);
            }
            String name = selectedItem.getAsString("64");
            String kdjcsl = selectedItem.getAsString("267");
            String kdjjsl = selectedItem.getAsString("268");
            optionView.setText(name);
            optionView.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
            kdjcsl = PbSTD.StringToInt(kdjcsl) < 0 ? "0" : kdjcsl;
            canLockAmountView.setText(kdjcsl);
            kdjjsl = PbSTD.StringToInt(kdjjsl) < 0 ? "0" : kdjjsl;
            canUnlockAmountView.setText(kdjjsl);
            amountEdit.setText("");
        }


    }

    /**
     * Drops the selection and empties the form after a successful order. The buttons keep their
     * enabled state.
     */
    protected void cleanBDSLCXView() {
        selectedItem = null;
        optionView.setText("");
        optionView.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
        canLockAmountView.setText("");
        canUnlockAmountView.setText("");
        amountEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            PbQqBdsdActivity.this.finish();

        } else if (id == R.id.bdsd_reduceamount) {
            // Works only with a selection and a non-empty amount. A negative entry is first reset
            // to "0". Otherwise 100 is subtracted with a floor of 0, so 250 gives 150 and 80 gives
            // 0.
            if (selectedItem == null) {
                return;
            }
            String amountStr = amountEdit.getText().toString().trim();
            if (amountStr.length() <= 0) {
                return;
            }
            if (PbSTD.StringToInt(amountStr) < 0) {
                amountEdit.setText("0");
                return;
            }
            int amountInt = PbSTD.StringToInt(amountStr);
            amountInt = amountInt - 100;
            if (amountInt < 0) {
                amountInt = 0;
            }
            amountEdit.setText(String.valueOf(amountInt));
            amountEdit.setSelection(String.valueOf(amountInt).length());

        } else if (id == R.id.bdsd_addamount) {
            // An empty field counts as 0, so the first tap gives 100. This branch sets no upper
            // limit.
            if (selectedItem == null) {
                return;
            }
            String amountStr = amountEdit.getText().toString().trim();
            int amountInt = 0;
            if (amountStr.length() > 0) {
                amountInt = PbSTD.StringToInt(amountStr);
            }
            amountInt = amountInt + 100;
            amountEdit.setText(String.valueOf(amountInt));
            amountEdit.setSelection(String.valueOf(amountInt).length());

        } else if (id == R.id.btn_suoding) {

            // Both buttons first require a connected trade channel. Without one a toast asks the
            // user to try again later and nothing else happens.
            if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
                Toast.makeText(PbQqBdsdActivity.this, "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The shared dialog is dismissed and cleared so that text and buttons from its last
            // use don't carry over.
            if (alertDialog != null) {
                alertDialog.dismiss();
            } else {
                alertDialog = new PbAlertDialog(context).builder();
            }
            alertDialog.clear();
            if (amountEdit.getText().toString().trim().isEmpty()) {
                alertDialog.setTitle("提示").setMsg("请输入锁定数量").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                return;
            }
            // The amount goes through StringToInt and back to a string, so assuming StringToInt
            // parses decimal text, a typed "0300" is shown and sent as "300".
            String wtsl = String.valueOf(PbSTD.StringToInt(amountEdit.getText().toString().trim()));
            if (selectedItem != null) {
                String msg = String.format("证券名称：%s\n证券代码：%s\n锁定数量：%s",
                        selectedItem.getAsString("64"), selectedItem.getAsString("63"), wtsl);
                alertDialog.setTitle("锁定确认").setMsg(msg).setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认锁定", dialogView -> {
                    // Empty holdings mean selectedItem came from targetList, so the system id is
                    // derived from its market. Otherwise selectedItem is a holdings row and its
                    // own field '54' is used.
                    if (zqccDatas.size() <= 0) {
                        submitHqOrder('3', wtsl);
                    } else {
                        submitBdccOrder('3', wtsl);
                    }
                }).setNegativeButton("取消", dialogView -> {

                }).show();
            } else {
                // Without a selection the user is asked to pick a holding contract, and no order
                // is sent.
                alertDialog.setTitle("提示").setMsg("请选择一支持仓合约").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", dialogView -> {
                }).show();
            }
        } else if (id == R.id.btn_jiesuo) {

            // Same checks and dialogs as the lock branch, with unlock wording and order type '4'.
            if (!PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(false)) {
                Toast.makeText(PbQqBdsdActivity.this, "交易通道断开，请稍后再试!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (alertDialog != null) {
                alertDialog.dismiss();
            } else {
                alertDialog = new PbAlertDialog(context).builder();
            }
            alertDialog.clear();
            if (amountEdit.getText().toString().trim().isEmpty()) {
                alertDialog.setTitle("提示").setMsg("请输入解锁数量").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", dialogView -> {
                }).show();
                return;
            }
            String wtsl = String.valueOf(PbSTD.StringToInt(amountEdit.getText().toString().trim()));
            if (selectedItem != null) {
                String msg = String.format("证券名称：%s\n证券代码：%s\n解锁数量：%s",
                        selectedItem.getAsString("64"), selectedItem.getAsString("63"), wtsl);
                alertDialog.setTitle("解锁确认").setMsg(msg).setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认解锁", dialogView -> {
                    if (zqccDatas.size() <= 0) {
                        submitHqOrder('4', wtsl);

                    } else {
                        submitBdccOrder('4', wtsl);
                    }
                }).setNegativeButton("取消", dialogView -> {

                }).show();
            } else {
                alertDialog.setTitle("提示").setMsg("请选择一支持仓合约").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        } else if (id == R.id.tv_bdsd_option_choose) {
            // A new bottom dialog is built on every tap. The shared dialogCallback reads from
            // whichever selectAdapter was set last.
            targetListDialog = new PbBottomTargetListDialog(PbQqBdsdActivity.this);
            if (zqccDatas.size() <= 0) {
                //如果持仓为空，展示标的列表
                ArrayList<JSONObject> dialogList = unregisterJYBroadCast();
                // targetList is replaced only when the new list is non-empty, so a list loaded
                // earlier stays on offer if market data returns nothing.
                if (dialogList.size() > 0) {
                    targetList.clear();
                    targetList.addAll(dialogList);
                }
                selectAdapter = new PbBDCCDialogSelectAdapter(this, targetList);
                targetListDialog.setContent(selectAdapter);
                targetListDialog.setDialogCallback(dialogCallback);
                targetListDialog.show();
            } else {
                // With holdings only SHQQ-A rows are offered, so the callback's position indexes
                // this filtered list and not zqccDatas.
                selectAdapter = new PbBDCCDialogSelectAdapter(this, filterShanghaiTargets(zqccDatas));
                targetListDialog.setContent(selectAdapter);
                targetListDialog.setDialogCallback(dialogCallback);
                targetListDialog.show();
            }
        }
    }
    /**
     * Returns a new list of the rows whose field '54' is SHQQ-A. Null or empty input gives an
     * empty list.
     */
    private ArrayList<JSONObject> filterShanghaiTargets(ArrayList<JSONObject> datas){
        ArrayList<JSONObject> list = new ArrayList<>();
        if(datas!=null && datas.size() >0){
            for(int i=0;i<datas.size();i++){
                if("SHQQ-A".equals(datas.get(i).getAsString("54"))){
                    list.add(datas.get(i));
                }
            }
        }
        return list;
    }
    /**
     * Runs when the user picks row pos in the bottom dialog.
     */
    PbBottomTargetListDialog.DialogcallbackTarget dialogCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int pos) {
            // Reads from the adapter's list, which is targetList when there are no holdings and
            // the filtered holdings otherwise.
            selectedItem = (JSONObject) selectAdapter.getItem(pos);
            // With holdings the row's underlying is looked up in targetList; otherwise the
            // position indexes targetList directly.
            requestLockAmounts(zqccDatas.size() > 0 ? indexOfTarget(selectedItem) : pos);
            // With no holdings the form shows the entry's name and remembers its code and market.
            // The two 6104 replies sent above fill the amounts.
            if(zqccDatas.size() <=0){
                JSONObject jsonObject = null;
                if(targetList!=null){
                    jsonObject = targetList.get(pos);
                }
                if(jsonObject!=null){
                    if (pos < 0|| pos >= targetList.size()) {
                        return;
                    }
                    String code = jsonObject.getAsString("64");
                    optionView.setText(code);
                    optionView.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
                    selectedCode = jsonObject.getAsString("63");
                    selectedMarket = jsonObject.getAsNumber("market").shortValue();
                    amountEdit.setText("");
                }else{
                    // A null entry shows the all-underlyings label and clears the remembered code
                    // and market.
                    optionView.setText(getResources().getString(R.string.IDS_QuanBuBiaoDi));
                    optionView.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
                    selectedCode = "";
                    selectedMarket = 0;
                }
            }else{
                // pos indexes the filtered list, which is never longer than zqccDatas, so the
                // check accepts every row the dialog offers.
                if (pos < 0|| pos >= zqccDatas.size()) {
                    return;
                }
                // The chosen row is looked up again in zqccDatas by code and field '54'. With no
                // match the empty object makes the getAsString calls return null instead of
                // throwing.
                JSONObject jsonObject = findMatchingTarget(zqccDatas,selectedItem);
                String code = jsonObject.getAsString("64");
                String kdjcsl = jsonObject.getAsString("267");
                String kdjjsl = jsonObject.getAsString("268");
                optionView.setText(code);
                optionView.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
                kdjcsl = PbSTD.StringToInt(kdjcsl) < 0 ? "0" : kdjcsl;
                canLockAmountView.setText(kdjcsl);
                kdjjsl = PbSTD.StringToInt(kdjjsl) < 0 ? "0" : kdjjsl;
                canUnlockAmountView.setText(kdjjsl);
                amountEdit.setText("");
            }
        }
    };

    /**
     * Maps the two radio buttons to switchTab. Any other id is ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_bdcc) {
            switchTab(VIEW_BDCC);
        } else if (checkedId == R.id.rb_bdwt) {
            switchTab(VIEW_BDWT);
        }
    }

    /**
     * Choosing the tab already shown does nothing. Entering holdings re-queries 6106, and entering
     * orders calls wtSynFlash; both then swap which header and list are visible.
     */
    private void switchTab(int index) {
        switch (index) {
            case VIEW_BDCC:
                if (currentView == index) {
                    break;
                }
                unregisterNetworkChangeReceiver();
                currentView = index;

                zqccHeader.setVisibility(View.VISIBLE);
                sdwtHeader.setVisibility(View.GONE);
                zqccListView.setVisibility(View.VISIBLE);
                sdwtListView.setVisibility(View.GONE);
                break;
            case VIEW_BDWT:
                if (currentView == index) {
                    break;
                }
                PbJYDataManager.getInstance().wtSynFlash();
                currentView = index;

                zqccHeader.setVisibility(View.GONE);
                sdwtHeader.setVisibility(View.VISIBLE);
                zqccListView.setVisibility(View.GONE);
                sdwtListView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * closeProgress only drops a dialog that is showing. A dialog that was created but hidden is
     * reused here, while a visible one is replaced with a new one.
     */
    protected void showProgress() {
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_hq_progress_list_loading);
            TextView text_view = (TextView) progressDialog.findViewById(R.id.loading_text);
            text_view.setText("请求中，请稍候......");
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /**
     * Cancels, dismisses and drops the dialog only while it is showing. A hidden dialog is kept.
     */
    protected void closeProgress() {
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }


    /**
     * Handles the 504 message: closes the progress dialog and shows a non-cancelable timeout
     * dialog whose confirm runs UI command 802002 from this page.
     */
    private void unregisterHQBroadCast() {
        closeProgress();
        PbAlertDialog dialog = new PbAlertDialog(context);
        dialog.builder().setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                PbUICommand cmd = new PbUICommand(802002, PbQqBdsdActivity.this, intent, false);
                PbUIManager.getInstance().execUICommand(cmd);
            }
        }).show();
    }

    /**
     * Copies the underlying list that market data returns for SHSE-A, but only while holdings are
     * empty. Otherwise it returns an empty list.
     */
    private ArrayList<JSONObject> unregisterJYBroadCast() {
        ArrayList<JSONObject> bdDatas = new ArrayList<>();
        if (zqccDatas.size() <= 0) {
            ArrayList<JSONObject> biaodiList = PbHQDataManager.getInstance().getHQData_QQ().getJsonObjectQQBiaodiDialogList("SHSE-A");
            for (int i = 0; i < biaodiList.size(); i++) {
                bdDatas.add(biaodiList.get(i));
            }
        }
        return bdDatas;
    }

    /**
     * Raw Comparator that orders JSONObject order rows by time field '159', latest first.
     */
    private class sortBDSDWT implements Comparator {

        public sortBDSDWT() {

        }

        public int compare(Object obj1, Object obj2) {
            return compareTime((JSONObject) obj1, (JSONObject) obj2);
        }

        /**
         * Times use the "hh:mm:ss" pattern. A parse failure leaves both times at 0, and equal
         * times compare as equal.
         */
        public int compareTime(JSONObject j1, JSONObject j2) {
            String wtTimeStr1 = j1.getAsString("159");
            String wtTimeStr2 = j2.getAsString("159");

            // A new format is built for each comparison. Only a time of day is parsed, so rows are
            // ordered within a single day.
            SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
            long time1 = 0;
            long time2 = 0;
            try {
                // If only the second parse fails, time1 keeps its parsed value while time2 stays
                // 0.
                time1 = format.parse(wtTimeStr1).getTime();
                time2 = format.parse(wtTimeStr2).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The arguments are swapped for descending order. Comparing 10:00:00 with 09:30:00
            // gives a negative result, so the 10:00:00 row sorts first.
            return Long.compare(time2, time1);

        }

    }

    /**
     * Backs the bottom picker, showing name '64' and code '63' for each row. It keeps the list it
     * is given as its own items field.
     */
    public class PbBDCCDialogSelectAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<JSONObject> items;

        public PbBDCCDialogSelectAdapter(Context context, ArrayList<JSONObject> items) {
            this.context = context;
            this.items = items;
        }

        public ArrayList<JSONObject> getDatas() {
            return items;
        }

        /**
         * Only replaces the list reference. The view does not change until the adapter is
         * notified.
         */
        public void setDatas(ArrayList<JSONObject> list) {
            this.items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call without using convertView. It then applies theme
         * colours: c_1_6 text and a state-list background from c_4_4 and c_7_1.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.pb_jy_dialog_view_item, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_sheetnamedialdog);
            TextView tv_code = (TextView) view.findViewById(R.id.tv_sheetcodedialog);

            JSONObject itemJson = items.get(position);
            String itemName = itemJson.getAsString("64");
            String itemCode = itemJson.getAsString("63");

            tv_name.setText(itemName);
            tv_code.setText(itemCode);
            tv_name.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            tv_code.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

            view.setBackground(PbThemeManager.getInstance().createStateListDrawable(PbThemeManager.getInstance().getColorById("c_4_4"),
                    PbThemeManager.getInstance().getColorById("c_7_1")));

            return view;
        }
    }

    /**
     * Returns the first row whose '63' and '54' both equal those of filled. It never returns null:
     * missing input or no match gives a new empty JSONObject.
     */
    private JSONObject findMatchingTarget(ArrayList<JSONObject> targets, JSONObject filled) {
        JSONObject json = new JSONObject();
        if (targets == null || targets.size() <= 0 || filled == null) {
            return json;
        }
        for (JSONObject tempJson : targets) {
            String targetCode = tempJson.getAsString("63");
            String filledCode = filled.getAsString("63");

            String targetcontractID = tempJson.getAsString("54");
            String filledcontractID = filled.getAsString("54");
            if(targetCode!=null&&targetCode.equals(filledCode)
                    &&targetcontractID!=null&&targetcontractID.equals(filledcontractID)){
                return tempJson;
            }
        }

        return json;
    }

    /**
     * Applies theme colours and rect-shape backgrounds to the header, form, list headers and
     * divider lines. It only styles views found by id, so it must run after setContentView.
     */
    private void getJYConnectStateText() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ll_qq_bdsd,"c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.incl_bdsd,"c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_public_head_middle_name,"c_1_4");

        // The same drawable instance is set as the background of both tv_biaodi_stock and tv_num.
        ShapeDrawable framesShape = PbThemeManager.getInstance().createBackgroundRectShape();

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_biaodi_stock,"c_1_6");
        findViewById(R.id.tv_biaodi_stock).setBackground(framesShape);
        TextView tvOption = findViewById(R.id.tv_bdsd_option_choose);
        tvOption.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        tvOption.setHintTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));

        findViewById(R.id.ll_qq_bdsd_amount_operate_scope).setBackground(
                PbThemeManager.getInstance().createBackgroundRectShape(3,"c_6_4","c_4_13"));
        findViewById(R.id.bdsd_reduceamount).setBackground(
                PbThemeManager.getInstance().createBackgroundRectShape(3,"c_4_13","c_4_13"));
        findViewById(R.id.bdsd_addamount).setBackground(
                PbThemeManager.getInstance().createBackgroundRectShape(3,"c_4_13","c_4_13"));

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_num,"c_1_6");
        findViewById(R.id.tv_num).setBackground(framesShape);
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.et_bdsd_amount,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_kesuoding,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_bdsd_can_lock_amount,"c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_kejiesuo,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_bdsd_can_unlock_amount,"c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.line_top,"c_3_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.line_bottom,"c_3_2");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.llayout_zqcc_header,"c_4_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_stock_code,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_stock_name,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_can_lock_amount,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_already_lock_amount,"c_1_7");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.llayout_sdwt_header,"c_4_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_wt_time,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_wt_code,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_wt_type,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_wt_num,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.tv_wt_state,"c_1_7");
    }
}
