/*
 * Makes sure the startup quote requests with status codes 5 and, in one mode, 10 have succeeded
 * before a caller goes on, and re-sends the base-data query when a missing reply is more than 10
 * seconds old. Each check method asks needsRefresh. When something is missing it shows a progress
 * dialog and starts a polling chain on a main-thread handler, which re-checks every 200 ms for up
 * to 50 retries. On success the handler closes the dialogs, records the base-data request code in
 * the static lastRequestCode and calls the callback. When the retries run out it shows a timeout
 * dialog instead.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class PbOptionBaseDataCheck {
    public static final int WHAT_CHECK_BASEDATA = 1234; // 只查基础数据的flag
    public static final int WHAT_CHECK_BASEDATA_KUAI_ZHAO = 12345; // 基础数据 + 快照都查的flag
    private static final int RETRY_DELAY_MS = 200;  // 每次延迟

    /**
     * The first poll comes 1 s after scheduling and each retry 200 ms later, so a round gives up
     * at about 1000 + 50 × 200 = 11000 ms.
     */
    private static final int MAX_RETRY_COUNT = 50;
    /**
     * Both polling modes share this counter; it is set back to zero by showProgressWithTimer and
     * when a round times out.
     */
    private int retryCount = 0;

    private Dialog progressDialog;
    private PbAlertDialog timeoutDialog;
    private PbAlertDialog queryDialog;
    private DataResponseCallback callback;
    private PbModuleObject moduleObject;
    /**
     * Static, so every instance shares it. -1 means no code has been recorded yet; after that,
     * needsRefresh treats any different code from the query manager as a change in base data.
     */
    private static int lastRequestCode = -1;

    public interface DataResponseCallback {
        void onOptionDataAllReturn();
    }

    public PbOptionBaseDataCheck(DataResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates the module holder on first use and asks the platform controller to fill it with
     * PbModuleHQ while it is empty. Returns true at once when all startup queries have returned;
     * otherwise it binds the query manager to the top page and returns what startQuery reports.
     */
    public boolean startDataQueryAsync() {
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        }

        if (PbHQStartQueryManager.getInstance().checkAllReturn()) {
            return true;
        } else {
            // 以当前顶部页面启动查询
            int pageId = PbUIManager.getInstance().getTopPageId();

            PbHQStartQueryManager.getInstance().setModule(PbMobileApplication.getInstance(), moduleObject, pageId);
            return PbHQStartQueryManager.getInstance().startQuery();
        }
    }

    /**
     * 请求基础数据
     */
    public void requestOptionBaseData() {
        PbHQStartQueryManager optionBaseQuery = PbHQStartQueryManager.getInstance();
        optionBaseQuery.resetQueryStatus();
        optionBaseQuery.queryOptionInfo();
    }

    /**
     * 如果查询没有成功返回，弹出超时提示框
     *
     * @param requestType 需要检查的请求类型
     */
    private void showQueryTimeoutDialog(int... requestType) {
        /**
         * 查詢失敗 彈框
         */
        boolean isTimeout = false;
        // One request that is not at SUCCESS is enough to show the dialog, so with (5, 10) a
        // success on 5 and a pending 10 still shows it.
        for (int requestCode : requestType) {
            PbHQStartQueryManager.REQUEST_STATUS status = PbHQStartQueryManager.getInstance().getRequestStatus(requestCode);
            if (status != PbHQStartQueryManager.REQUEST_STATUS.SUCCESS) {
                isTimeout = true;
                break;
            }
        }
        if (isTimeout) {
            final Activity currentAct = PbActivityStack.getInstance().currentActivity();
            if (currentAct == null) {
                return;
            }
            // 移除已有的超时提示对话框
            if (timeoutDialog != null && timeoutDialog.isShowing()) {
                timeoutDialog.dismiss();
                timeoutDialog = null;
            }
            timeoutDialog = new PbAlertDialog(currentAct)
                    .builder()
                    .setTitle(currentAct.getResources().getString(R.string.start_up_query_timeout))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    });
            timeoutDialog.show();
        }
    }

    /////////////////Start处理/////////////////////////////////////////

    public boolean checkOptionDataReturn() {

        PbLog.d("==>checkOptionDataReturn()");

        // Returns false with no network, which is the same value given after a stale request is
        // re-sent.
        if (!PbGlobalData.getInstance().getNetWorkStatus()) {
            // 没有网络时不处理
            return false;
        }
        boolean refreshing = false;

        if (needsRefresh(5)) {

            // Elapsed time since the manager's last request, in milliseconds. Sent 12 s ago gives
            // 12000 > 10000, so the query is re-sent; sent 3 s ago, the method only polls and
            // still returns true.
            if ((System.currentTimeMillis() - PbHQStartQueryManager.getInstance().mRequestTime) > 10000L) {
                // 一直收不到返回，再次请求
                requestOptionBaseData();
                refreshing = true;
                PbLog.d("==>requestOptionBaseData()");
            }

            // 显示加载菊花
            showProgressWithTimer(WHAT_CHECK_BASEDATA);
            PbLog.d("==>showProgressWithTimer()");
        }

        return !refreshing;
    }

    /**
     * Returns true only when requests 5 and 10 have both succeeded and the base-data code is
     * unchanged. Otherwise it returns false, either offline or after starting to poll; a stale
     * request is re-sent even when only request 10 is missing.
     */
    public boolean checkOptionBaseDataAndKuaiZhaoReturned() {
        boolean refreshing = false;
        PbLog.d("==>checkOptionBaseDataAndKuaiZhaoReturned()");

        if (!PbGlobalData.getInstance().getNetWorkStatus()) {
            // 没有网络时不处理
            return false;
        }
        if (needsRefresh(5, 10)) {
            if ((System.currentTimeMillis() - PbHQStartQueryManager.getInstance().mRequestTime) > 10000L) {
                // 一直收不到返回，再次请求
                requestOptionBaseData();
                PbLog.d("==>requestOptionBaseData()");
            }

            // 显示加载菊花
            showProgressWithTimer(WHAT_CHECK_BASEDATA_KUAI_ZHAO);
            PbLog.d("==>showProgressWithTimer()");
            refreshing = false;
            return refreshing;
        } else {
            refreshing = true;
            return refreshing;
        }
    }

    /**
     * Unlike the other checks it ignores network status and the 10 s age, and re-sends at once
     * whenever a refresh is needed. It returns true only when nothing needs refreshing.
     */
    public boolean checkOptionDataReturnWhenReconnect() {
        boolean refreshing = false;

        if (needsRefresh(5)) {

            requestOptionBaseData();

            // 显示加载菊花
            showProgressWithTimer(WHAT_CHECK_BASEDATA);
            refreshing = false;
        } else {
            refreshing = true;
        }
        return refreshing;
    }

    /**
     * Shows no dialog and starts no polling. It only re-sends the query when a refresh is needed
     * and the last request is over 10 s old, and it does nothing while no activity is current.
     */
    public void checkOptionDataReturnForTradeLogin() {
        if (PbActivityStack.getInstance().currentActivity() == null) {
            return;
        }
        boolean refreshing = false;

        if (needsRefresh(5)) {
            if ((System.currentTimeMillis() - PbHQStartQueryManager.getInstance().mRequestTime) > 10000L) {
                // 一直收不到返回，再次请求
                refreshing = true;
            }
        }

        if (refreshing) {
            requestOptionBaseData();
        }
    }


    /**
     * 计算一下是否需要刷新
     *
     * @param requestTypes 需要检查的请求类型
     * @return 有请求未成功或基础数据已变更时返回true
     */
    private boolean needsRefresh(int... requestTypes) {
        /**
         * 如果请求失败，返回true;
         */
        boolean needsQuery = false;
        // Any status other than SUCCESS returns true before the request code is read.
        for (int type : requestTypes) {
            PbHQStartQueryManager.REQUEST_STATUS requestStatus = PbHQStartQueryManager.getInstance().getRequestStatus(type);
            if (requestStatus != PbHQStartQueryManager.REQUEST_STATUS.SUCCESS) {
                needsQuery = true;
                break;
            }
        }
        if (needsQuery) {
            return true;
        }
        // 判断基础数据是否变更了
        int currentRequestCode = PbHQStartQueryManager.getInstance().getOptionBaseDataRequestCode();

        // The first call only records the code and reports no refresh; later calls compare against
        // it, so recorded 3 and now 4 gives true. Only the handler's success path updates the code
        // after that, so a changed code keeps reporting true until a polling round succeeds.
        if (lastRequestCode == -1) {
            lastRequestCode = currentRequestCode;
        } else if(lastRequestCode != currentRequestCode){
            return true;
        }
        return false;
    }

    /**
     * 轮询查询状态
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CHECK_BASEDATA: { // 轮询基础数据的阶段

                    // The count is checked before the status, so the 50th reschedule ends in the
                    // timeout dialog even if request 5 has just succeeded.
                    if (retryCount == MAX_RETRY_COUNT) {
                        retryCount = 0;
                        dismissDialogs();
                        showQueryTimeoutDialog(5);
                        return;
                    } else {
                        PbHQStartQueryManager.REQUEST_STATUS optionDataStatus = PbHQStartQueryManager.getInstance().getRequestStatus(5);

                        // Each miss queues the same message again after 200 ms, which keeps one
                        // chain running until success or timeout.
                        if (optionDataStatus != PbHQStartQueryManager.REQUEST_STATUS.SUCCESS) {
                            retryCount++;
                            Message msgnew = handler.obtainMessage();
                            msgnew.what = WHAT_CHECK_BASEDATA;
                            handler.sendMessageDelayed(msgnew, RETRY_DELAY_MS);
                            return;
                        } else { //基础数据已经得到, 取消掉原先的dialog
                            if (queryDialog != null && queryDialog.isShowing()) {
                                queryDialog.dismiss();
                            }
                            dismissDialogs();

                            // Recording the current code here is what stops needsRefresh from
                            // reporting a change on later checks.
                            lastRequestCode = PbHQStartQueryManager.getInstance().getOptionBaseDataRequestCode();

                            // 通知外部基础数据已经准备好了
                            if (callback != null) {
                                callback.onOptionDataAllReturn();
                            }
                            return;
                        }
                    }
                }
                case WHAT_CHECK_BASEDATA_KUAI_ZHAO: { // 轮询基础数据 和 快照 的阶段

                    // Same flow as the base-data case, but requests 5 and 10 must both be SUCCESS,
                    // and the timeout dialog checks both.
                    if (retryCount == MAX_RETRY_COUNT) {
                        retryCount = 0;
                        dismissDialogs();
                        showQueryTimeoutDialog(5, 10);
                        return;
                    } else {
                        PbHQStartQueryManager.REQUEST_STATUS optionDataStatus = PbHQStartQueryManager.getInstance().getRequestStatus(5);
                        PbHQStartQueryManager.REQUEST_STATUS kuaiZhaoRequestStatus = PbHQStartQueryManager.getInstance().getRequestStatus(10);

                        if (optionDataStatus != PbHQStartQueryManager.REQUEST_STATUS.SUCCESS || kuaiZhaoRequestStatus != PbHQStartQueryManager.REQUEST_STATUS.SUCCESS) {
                            //基础数据 & 快照 没有返回，一直轮询
                            retryCount++;
                            Message msgnew = handler.obtainMessage();
                            msgnew.what = WHAT_CHECK_BASEDATA_KUAI_ZHAO;
                            handler.sendMessageDelayed(msgnew, RETRY_DELAY_MS);
                            return;
                        } else { //基础数据 & 快照都已经得到, 取消掉原先的dialog
                            if (queryDialog != null && queryDialog.isShowing()) {
                                queryDialog.dismiss();
                            }
                            dismissDialogs();

                            lastRequestCode = PbHQStartQueryManager.getInstance().getOptionBaseDataRequestCode();

                            // 通知外部基础数据和快照已经准备好了
                            if (callback != null) {
                                PbLog.d("==>回调基础数据&快照均已返回...");
                                callback.onOptionDataAllReturn();
                            }
                            return;
                        }
                    }
                }
                default:
                    break;
            }
        }
    };

    public void showProgressWithTimer(int messageWhat) {
        // If no usable activity exists the dialog is skipped, but polling is still scheduled
        // below.
        showProgressDialog();

        Message msgnew = handler.obtainMessage();
        msgnew.what = messageWhat;
        // Resets the counter, so a new round always gets the full 50 retries. Messages already
        // queued are removed, so only one polling chain runs at a time.
        handler.removeMessages(WHAT_CHECK_BASEDATA);
        handler.removeMessages(WHAT_CHECK_BASEDATA_KUAI_ZHAO);
        retryCount = 0;
        // The first check waits 1 s rather than the 200 ms retry gap.
        handler.sendMessageDelayed(msgnew, 1000);
    }

    private void showProgressDialog() {
        PbLog.d("==1234141");
        Activity currentAct = PbActivityStack.getInstance().currentActivity();
        // No dialog is created for a missing or finishing activity.
        if (currentAct == null || currentAct.isFinishing()) {
            return;
        }
        // 暂时取消掉所有的tips和dialog
        dismissDialogs();

        // dismissDialogs has just set progressDialog to null, so a new dialog is built each time,
        // tied to the current activity.
        if (progressDialog == null) {
            progressDialog = new Dialog(currentAct, R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_qiquan_loading);
            // Cancelling the dialog does not remove the queued poll messages, so polling and the
            // callback still go on.
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /**
     * 关闭加载框和超时提示框
     */
    private void dismissDialogs() {
        // progressDialog is dropped even when hidden, whereas timeoutDialog is kept while it
        // exists but isn't showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
            timeoutDialog = null;
        }
    }
}
