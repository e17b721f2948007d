/*
 * Activity that hosts the trade phone management flow in a single FrameLayout, swapping between
 * the main wrapper page and the modify wrapper page. onPreCreated works in a fixed order. It sets
 * the layout and handler, builds the header and main page, looks up the trade speed module, reads
 * the SelectServByAcc flag, loads the speed-test server configuration, and finally sets the
 * current node. The node call must come after the flag is read, because it branches on it. Data
 * returns from the handler go to the modify wrapper. Back presses return from the modify page to
 * the main page, or finish the activity.
 */
package com.galrero.pbmobile.trade.tradephonemanage;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface$$CC;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 交易关联手机号管理。
 */
public class PbTradePhoneManageActivity extends PbBaseActivity implements ReferenceHandlerInterface  {

    ////////////////////////////////////// tradeSpeed 选择服务器配置///////////////////
    private String nodeId = "6";
    private JSONObject configJson;
    private String configJsonText;
    private boolean selectServByAcc;
    private PbModuleObject tradeSpeedModule;

    private TextView titleView;
    private FrameLayout contentContainer;

    public static final int VIEW_TYPE_LOGOFF = 0;
    public static final int VIEW_TYPE_MODIFY = 1;
    public static final int VIEW_TYPE_MAIN = 2;
    public static final int VIEW_TYPE_FINISH = 3;

    private PbTradePhoneMainWrapper mainWrapper;
    private PbTradePhoneModifyWrapper modifyWrapper;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_phone_manage_activity);
        mBaseHandler = new ReferencePbHandler(this);

        mPagerId = 805023;
        registerLimitReceiver();

        // The module must be queried before registerHQBroadCast and registerNetworkChangeReceiver,
        // which both cast its mModuleObj to PbTradeSpeedService.
        tradeSpeedModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeSpeedModule);
        resetResourceConfig();
        registerHQBroadCast();
        registerNetworkChangeReceiver();
    }

    /**
     * Reads SelectServByAcc from PbCommConfig.ini, resolved through PbGlobalData. Any value above
     * 0 sets the flag, and a missing entry defaults to 0, which clears it.
     */
    private void resetResourceConfig() {
        PbIniFile iniFile = new PbIniFile();
        String pbresConfPathWithFileName = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini");
        iniFile.setFilePathAndName(getApplicationContext(), pbresConfPathWithFileName);
        if (iniFile != null) {
            int selectServByAcc = iniFile.ReadInt("SelectServByAcc", "SelectServByAcc", 0);
            if (selectServByAcc > 0) {
                this.selectServByAcc = true;
            } else {
                this.selectServByAcc = false;
            }
        }
    }

    /**
     * Sets the current node to nodeId with argument 1. When selectServByAcc is set, it calls the
     * overload with an extra true flag.
     */
    private void registerNetworkChangeReceiver() {
        if (this.selectServByAcc) {
            ((PbTradeSpeedService)tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(nodeId, 1, true);// 按账号配置
        } else {
            ((PbTradeSpeedService)tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(nodeId, 1);
        }
    }

    /**
     * Loads the speed-test server configuration into configJsonText and configJson, logging and
     * returning early on read or parse failures.
     */
    private void registerHQBroadCast() {

        // 读取交易测速服务器配置
        byte[] buf = new byte[1024];
        int retSize = ((PbTradeSpeedService)tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(1024, buf);
        // A positive return is taken as the required size, and the read is repeated into a buffer
        // one byte larger. For example, a return of 2000 reallocates to 2001 bytes and reads
        // again.
        if (retSize > 0)//buf长度不够
        {
            buf = new byte[retSize + 1];
            retSize = ((PbTradeSpeedService)tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(retSize + 1, buf);
        }
        // After the possible second read, -1 and -3 abort. Any other value falls through to
        // decoding the buffer as it stands.
        if (retSize == -1)//读取文件失败
        {
            PbLog.e("PbTradeLoginFragment", "tradespeed file error!");
            return;
        } else if (retSize == -3)//解析失败
        {
            PbLog.e("PbTradeLoginFragment", "tradespeed file parse error!");
            return;
        }

        if ((buf != null) && (buf.length != 0)) {
            // Scans backwards for the last non-zero byte, so trailing zero padding is not decoded.
            // Ten text bytes followed by zeros give validLength 10. The bytes are decoded with the
            // platform default charset.
            int validLength = 1;
            for (int i = buf.length - 1; i >= 0; i--) {
                if (buf[i] != (byte) 0) {
                    validLength = i + 1;
                    break;
                }
            }
            String fs = new String(buf, 0, validLength);

            configJsonText = fs;


            if (configJsonText == null || configJsonText.isEmpty()) {
                PbLog.e("PbTradeLoginFragment", "tradespeed test error!");
                return;
            }

            // JSONValue.parse returns a non-object or null for malformed text. Null is reported
            // with a toast.
            configJson = (JSONObject) JSONValue.parse(configJsonText);
            if (configJson == null) {
                Toast.makeText(this, "配置文件有误", Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }

    /**
     * Styles the header, wires the back arrow to the same handling as the back key, locates the
     * content container and shows the main page. contentContainer must be set here before any
     * switchView call, or switchView returns without doing anything.
     */
    private void registerLimitReceiver() {
        View viewTitle = findViewById(R.id.public_head);
        viewTitle.setBackgroundColor(getColor("c_2_1"));

        View ivBack = findViewById(R.id.pb_option_combine_activity_back);
        ivBack.setOnClickListener(v -> {
            unregisterLimitReceiver();
        });

        titleView = (TextView) findViewById(R.id.pb_option_combine_activity_title);
        titleView.setTextColor(getColor("c_1_4"));
        contentContainer = (FrameLayout) findViewById(R.id.pb_frame_phone_manage);

        switchView(VIEW_TYPE_MAIN);

    }

    /**
     * 显示不同界面
     * @param viewType
     */
    public void switchView(int viewType) {
        // Ignores requests made before the container is found.
        if (contentContainer == null) {
            return;
        }

        // Log-off and modify share one lazily created modifyWrapper and differ only in the title
        // and page step, STEP_2 versus STEP_0. removeAllViews first detaches the previous page,
        // since Android refuses to add a view that already has a parent.
        if (viewType == VIEW_TYPE_LOGOFF) {
            if (modifyWrapper == null) {
                modifyWrapper = new PbTradePhoneModifyWrapper();
            }
            titleView.setText("注销交易关联手机号");
            contentContainer.removeAllViews();
            contentContainer.addView(modifyWrapper.getView());
            modifyWrapper.setViewType(PbTradePhoneModifyWrapper.PAGE_TYPE.STEP_2);

        } else if (viewType == VIEW_TYPE_MODIFY) {

            if (modifyWrapper == null) {
                modifyWrapper = new PbTradePhoneModifyWrapper();
            }
            titleView.setText("修改交易关联手机号");
            contentContainer.removeAllViews();
            contentContainer.addView(modifyWrapper.getView());
            modifyWrapper.setViewType(PbTradePhoneModifyWrapper.PAGE_TYPE.STEP_0);

        } else if (viewType == VIEW_TYPE_MAIN) {

            if (mainWrapper == null) {
                mainWrapper = new PbTradePhoneMainWrapper();
            }
            titleView.setText("修改注销交易关联手机号");
            contentContainer.removeAllViews();

            contentContainer.addView(mainWrapper.getView());
            // Called after getView, so the masked number is refreshed on the first inflation as
            // well as on returns.
            mainWrapper.updateView();
        } else if (viewType == VIEW_TYPE_FINISH) {
            finish();
        }
    }

    @Override
    public void onDataAllReturn(int serviceId, int nRequestID, int errorNo,
                                long requestID, int deviceIndex, JSONObject jsonObj) {

        // A negative requestID is treated as an error and shown in a dialog using field "2" of the
        // response. Other results go only to modifyWrapper, and are dropped if it has not been
        // created.
        if (requestID < 0) {
            PbOptionCombinedStrategyUtils.showErrorDialog(jsonObj.getAsString("2"));
            return;
        }

        if (modifyWrapper != null) {
            modifyWrapper.onDataAllReturn(serviceId, nRequestID, errorNo, requestID, deviceIndex, jsonObj);
        }
    }

    @Override
    public void onDataCurStatus(int serviceId, int nRequestID, int errorNo,
                                long requestID, int deviceIndex, JSONObject jsonObj) {

    }

    @Override
    public void onDataPush(int serviceId, int nRequestID, int errorNo,
                           long requestID, int deviceIndex, JSONObject jsonObj) {

    }

    @Override
    public void onOriginalMsg(Message msg) {
        // Delegates to the interface's shared helper.
        ReferenceHandlerInterface$$CC.onOriginalMsg(this, msg);
    }

    @Override
    public void onOtherMessage(int msgId, Bundle bundle) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default back behaviour never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return unregisterLimitReceiver();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns to the main page when the modify page is showing, and otherwise finishes. The check
     * compares the first child by reference with modifyWrapper.getView(). onViewHidden is called
     * before switching so the modify wrapper can react. An empty container does nothing but still
     * reports the key as handled.
     */
    private boolean unregisterLimitReceiver() {

        if (modifyWrapper == null) {
            finish();
            return true;
        }

        if (contentContainer.getChildCount() > 0) {

            if (contentContainer.getChildAt(0) == modifyWrapper.getView()) {
                modifyWrapper.onViewHidden();
                switchView(VIEW_TYPE_MAIN);
            } else {
                finish();
            }
        }
        return true;
    }
}
