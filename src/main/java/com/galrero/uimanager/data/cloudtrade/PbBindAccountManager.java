/*
 * Manages the binding of the logged-in trade account to the cloud-trade service and caches that
 * account's bind state. Each operation queues its HTTP call on one worker thread through async.
 * The reply passes through data, which unwraps it or throws. The result or error is then posted to
 * the main thread, where the cache is updated and listeners, dialogs or broadcasts are fired. The
 * bind flow runs startBindingAccount, then the dialog activity, then onUserConfirmBind. When no
 * cloud token exists, a bind is parked in mBindAfterRegister and resumed after
 * onUserConfirmRegister succeeds. The cached account, bind id and status are shared between
 * threads and are read and written under this instance's lock.
 */
package com.galrero.uimanager.data.cloudtrade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.home.PbBindDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.yun.PbCloudBindDialogActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.CloudTradeInterface;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binding of trade accounts to the cloud-trade service (conditions and stop-loss/take-profit run
 * there): registration for a cloud token, the list of bound accounts, bind (after the user confirms
 * in the 802340 dialog), re-bind, unbind, and the undone conditions of the bound account. Requests
 * go over HTTP through CloudTradeInterface on a worker thread; every reply is
 * {"code":0|error,"msg":text,"data":...}; callbacks run on the main thread.
 */
public class PbBindAccountManager {

    /** Bind status of an account: bound, not bound, bound but waiting for the trade server's check. */
    public static final int BIND_STATUS_BOUND = 0;
    public static final int BIND_STATUS_NONE = -1;
    public static final int BIND_STATUS_CHECKING = -3;

    public static final String ACTION_BIND_COMPLETE = "bind_complete";
    /**
     * Page id passed to the bind dialog activity as "pageId".
     */
    private static final int BIND_DIALOG_PAGE = 802340;

    /** A trade account as the cloud service knows it. */
    public static class BasicUserInfo implements Parcelable {
        public String tradeAccount = "";
        public String loginType = "";
        /** Account type ("0" fund account). */
        public String type = "0";
        public String seatNumber = "";
        public String seatGroupName = "";
        public String pwd = "";
        public String bindID = "";
        /**
         * BIND_STATUS_NONE until a server reply or the cached bind state sets it.
         */
        public int status = BIND_STATUS_NONE;

        public BasicUserInfo() {
        }

        public int getBindStatus() {
            return status;
        }

        /**
         * Reads the fields in the same order that writeToParcel writes them; a field added to one
         * of the two must be added to the other at the same position.
         */
        protected BasicUserInfo(Parcel in) {
            tradeAccount = in.readString();
            loginType = in.readString();
            type = in.readString();
            seatNumber = in.readString();
            seatGroupName = in.readString();
            pwd = in.readString();
            bindID = in.readString();
            status = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tradeAccount);
            dest.writeString(loginType);
            dest.writeString(type);
            dest.writeString(seatNumber);
            dest.writeString(seatGroupName);
            dest.writeString(pwd);
            dest.writeString(bindID);
            dest.writeInt(status);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BasicUserInfo> CREATOR = new Creator<BasicUserInfo>() {
            @Override
            public BasicUserInfo createFromParcel(Parcel in) {
                return new BasicUserInfo(in);
            }

            @Override
            public BasicUserInfo[] newArray(int size) {
                return new BasicUserInfo[size];
            }
        };
    }

    public interface OnQueryInterface {
        void onQueryOver(List<Object> result);

        void onQueryError(Throwable error);
    }

    public interface BindingProgress {
        void showProgress();

        void dismissProgress();
    }

    /**
     * Work run on the worker thread; anything it throws is routed to the failure callback.
     */
    private interface Call {
        Object run() throws Exception;
    }

    /**
     * Success continuation, run on the main thread with the value that Call returned.
     */
    private interface Done {
        void done(Object result);
    }

    private static PbBindAccountManager sInstance;

    /**
     * A single worker thread, so requests run one at a time in the order they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnBindingAccount mBindListener;
    private PbBindDialog mBindPropDialog;
    /**
     * The cached bind state of one account, written together by setBound and always accessed under
     * this instance's lock.
     */
    private int mBindStatus = BIND_STATUS_NONE;
    private String mBindAccount;
    private String mBindID;
    /**
     * Set while a bind waits for registration; onUserConfirmRegister consumes it once.
     */
    private boolean mBindAfterRegister;

    public static synchronized PbBindAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbBindAccountManager();
        }
        return sInstance;
    }

    public void setOnBindListener(OnBindingAccount listener) {
        mBindListener = listener;
    }

    /** The app's bind prompt (kept for the pages that show it). */
    public void setBindPropDialog(PbBindDialog dialog) {
        mBindPropDialog = dialog;
    }

    /** No cloud token yet: the user has to register first. */
    public boolean isVisitorWithoutToken() {
        // An empty or missing token counts as no token.
        return TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken());
    }

    /** Bind status of the logged-in option account as last seen. */
    public synchronized int getBindStatus() {
        // The cached status applies only while the current account is the one last recorded; any
        // other account reads as not bound.
        BasicUserInfo current = currentUserInfo();
        if (current == null || !TextUtils.equals(current.tradeAccount, mBindAccount)) {
            return BIND_STATUS_NONE;
        }
        return mBindStatus;
    }

    private synchronized void setBound(String account, String bindID, int status) {
        mBindAccount = account;
        mBindID = bindID;
        mBindStatus = status;
    }

    /** The logged-in accounts of a login type, as the cloud service would bind them. */
    public LinkedHashSet<BasicUserInfo> getUsersOfLoginType(String loginType) {
        LinkedHashSet<BasicUserInfo> set = new LinkedHashSet<>();
        PbJYDataManager jy = PbJYDataManager.getInstance();
        // The set keeps the order of the online cids.
        for (Integer cid : jy.getOnlineCidArrayFromLoginType(loginType)) {
            set.add(userInfo(jy.getUserByCid(cid), jy.getCurrentTradeData(cid)));
        }
        return set;
    }

    private BasicUserInfo userInfo(PbUser user, PbTradeData data) {
        BasicUserInfo info = new BasicUserInfo();
        info.tradeAccount = user.getAccount();
        info.loginType = user.getLoginType();
        info.pwd = user.getPassword();
        info.seatGroupName = user.getTradeServerName();
        if (data != null) {
            // The seat comes from the shareholder account of the Shanghai option trade market;
            // without trade data it stays "".
            info.seatNumber = data.GetXWHFromMarket(PbTradeData.TRADE_MARKET_SH);
        }
        // The cached status and bind id are copied only when this is the account last recorded.
        synchronized (this) {
            if (TextUtils.equals(info.tradeAccount, mBindAccount)) {
                info.status = mBindStatus;
                info.bindID = mBindID;
            }
        }
        return info;
    }

    private BasicUserInfo currentUserInfo() {
        PbJYDataManager jy = PbJYDataManager.getInstance();
        // Uses the first online cid of login type "6"; returns null when none is online.
        ArrayList<Integer> cids = jy.getOnlineCidArrayFromLoginType("6");
        if (cids.isEmpty()) {
            return null;
        }
        return userInfo(jy.getUserByCid(cids.get(0)), jy.getCurrentTradeData(cids.get(0)));
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** Runs call on the worker thread; done or fail on the main thread, progress shown meanwhile. */
    private void async(final BindingProgress progress, final Call call, final Done done, final OnQueryInterface fail) {
        // Progress is shown on the calling thread before the work is queued, and dismissed on the
        // main thread before either callback runs.
        if (progress != null) {
            progress.showProgress();
        }
        mExecutor.execute(() -> {
            Object result;
            Throwable error = null;
            try {
                result = call.run();
            } catch (Throwable t) {
                result = null;
                error = t;
            }
            final Object r = result;
            final Throwable e = error;
            mMainHandler.post(() -> {
                if (progress != null) {
                    progress.dismissProgress();
                }
                if (e != null) {
                    PbLog.e("PbBindAccountManager", "cloud request failed: " + e.getMessage());
                    // Without a fail callback the error is only logged.
                    if (fail != null) {
                        fail.onQueryError(e);
                    }
                } else {
                    // done runs only on success, and receives null when call returned null.
                    done.done(r);
                }
            });
        });
    }

    /** The reply's data, or an exception carrying the reply's message. */
    private static Object data(String body) throws Exception {
        // Parses the body. A body that is not an object throws; a missing or nonzero code throws
        // with the reply's msg when it has one. Example: {"code":0,"data":[...]} yields the array,
        // and {"code":5,"msg":"m"} throws "m".
        Object parsed = JSONValue.parse(body);
        if (!(parsed instanceof JSONObject)) {
            throw new Exception("云服务应答格式错误");
        }
        JSONObject jo = (JSONObject) parsed;
        Number code = jo.getAsNumber("code");
        if (code == null || code.intValue() != 0) {
            String msg = jo.getAsString("msg");
            throw new Exception(TextUtils.isEmpty(msg) ? "云服务请求失败" : msg);
        }
        return jo.get("data");
    }

    private static BaseHttpBuilder check(BaseHttpBuilder builder) throws Exception {
        // A null builder from CloudTradeInterface is turned into an exception, so the failure path
        // reports it.
        if (builder == null) {
            throw new Exception("当前不支持云交易");
        }
        return builder;
    }

    private static BasicUserInfo fromServer(JSONObject jo) {
        BasicUserInfo info = new BasicUserInfo();
        info.tradeAccount = jo.getAsString("account");
        info.type = jo.getAsString("accountType");
        info.loginType = jo.getAsString("loginType");
        info.seatNumber = jo.getAsString("seatNum");
        info.seatGroupName = jo.getAsString("seatGroupName");
        info.bindID = jo.getAsString("bindID");
        Number status = jo.getAsNumber("status");
        // A missing status reads as not bound.
        info.status = status == null ? BIND_STATUS_NONE : status.intValue();
        return info;
    }

    private static List<Object> bindList(Object data) {
        List<Object> list = new ArrayList<>();
        // Any data other than an array gives an empty list.
        if (data instanceof JSONArray) {
            for (Object o : (JSONArray) data) {
                list.add(fromServer((JSONObject) o));
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ operations

    /** Registers with the cloud service for a token, with which the market data logs in again; a bind waiting for it then goes on. */
    public void onUserConfirmRegister(String appResVer, final BindingProgress progress) {
        async(progress, () -> {
            BaseHttpBuilder b = check(CloudTradeInterface.postRegistration());
            // appResVer is sent as a request header.
            b.setRequestProperty("appResVer", appResVer);
            return data(b.post(CloudTradeInterface.getRegistrationParam()));
        }, result -> {
            // Data that is not an object leaves the token unchanged, but a waiting bind still goes
            // on.
            if (result instanceof JSONObject) {
                PbGlobalData.getInstance().setCloudCertifyTokenInfo((JSONObject) result);
                PbRegisterManager.getInstance().doCertifyWhenH5AuthTokenExpired();
            }
            boolean bind;
            // The flag is read and cleared under the lock, so a waiting bind is resumed only once.
            synchronized (PbBindAccountManager.this) {
                bind = mBindAfterRegister;
                mBindAfterRegister = false;
            }
            if (bind) {
                // Resumes with the same progress object; if the token is still missing,
                // startBindingAccount parks the bind and asks for registration again.
                startBindingAccount(progress);
            }
        }, new OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> result) {
            }

            @Override
            public void onQueryError(Throwable error) {
                // On failure, shows the bind dialog with the message under "errMsg" and without
                // account extras.
                showBindDialog(null, "errMsg", error.getMessage(), false, null);
            }
        });
    }

    /** The bound accounts of an account type and login type (a list of BasicUserInfo). */
    public void getBindAccounts(String accountType, String loginType, final OnQueryInterface callback, BindingProgress progress) {
        async(progress, () -> bindList(data(check(CloudTradeInterface.getBindingQuery(accountType, loginType)).get())),
                result -> {
                    @SuppressWarnings("unchecked")
                    List<Object> list = (List<Object>) result;
                    BasicUserInfo current = currentUserInfo();
                    for (Object o : list) {
                        BasicUserInfo info = (BasicUserInfo) o;
                        // Only the current account's entry refreshes the cached bind state; the
                        // callback still gets the full list.
                        if (current != null && TextUtils.equals(info.tradeAccount, current.tradeAccount)) {
                            setBound(info.tradeAccount, info.bindID, info.status);
                        }
                    }
                    callback.onQueryOver(list);
                }, callback);
    }

    /**
     * Binds the logged-in option account: without a token the user registers first; an account
     * already bound completes at once; otherwise the user confirms in the bind dialog (re-bind
     * when the service holds the account in another state).
     */
    public void startBindingAccount(final BindingProgress progress) {
        final BasicUserInfo current = currentUserInfo();
        if (current == null) {
            // Stops with an error that cannot be continued when no account of login type "6" is
            // online.
            bindingError("请先登录期权交易账号", false);
            return;
        }
        if (isVisitorWithoutToken()) {
            synchronized (this) {
                // Remembered so that a successful registration resumes this bind.
                mBindAfterRegister = true;
            }
            showBindDialog(null, "auth_errMsg", "云服务认证失效，请重新连接", false, null);
            return;
        }
        async(progress, () -> bindList(data(check(CloudTradeInterface.getBindingQuery(current)).get())), result -> {
            BasicUserInfo found = null;
            for (Object o : (List<?>) result) {
                BasicUserInfo info = (BasicUserInfo) o;
                // When several entries carry the account, the last one wins.
                if (TextUtils.equals(info.tradeAccount, current.tradeAccount)) {
                    found = info;
                }
            }
            // An account that is already bound is cached and reported complete without showing a
            // dialog.
            if (found != null && found.status == BIND_STATUS_BOUND) {
                setBound(found.tradeAccount, found.bindID, found.status);
                bindingComplete();
            } else if (found != null) {
                // An account the service knows but does not hold as bound gets a dialog that
                // offers a re-bind of its existing bindID.
                showBindDialog(current, "dialog_content", "该账号云服务校验未通过，是否重新绑定", true, found.bindID);
            } else {
                // An account unknown to the service gets a dialog that offers a fresh bind.
                showBindDialog(current, "dialog_content", "是否绑定当前的交易账号", false, null);
            }
        }, new OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> result) {
            }

            @Override
            public void onQueryError(Throwable error) {
                bindingError(error.getMessage(), true);
            }
        });
    }

    /**
     * Starts the dialog activity from the app context, which is why FLAG_ACTIVITY_NEW_TASK is set;
     * nothing happens without a context. key names the extra that carries text, and the account
     * extras are added only when info is given.
     */
    private void showBindDialog(BasicUserInfo info, String key, String text, boolean replace, String bindID) {
        Context ctx = PbGlobalData.getInstance().getContext();
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(ctx, PbCloudBindDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pageId", BIND_DIALOG_PAGE);
        intent.putExtra(key, text);
        if (info != null) {
            intent.putExtra("current_user_info", info);
            intent.putExtra("isReplace", replace);
            intent.putExtra("bindID", bindID);
        }
        ctx.startActivity(intent);
    }

    /** The user confirmed the bind dialog: bind (or re-bind bindID when replace). */
    public void onUserConfirmBind(boolean replace, final BasicUserInfo info, final String bindID, BindingProgress progress) {
        async(progress, () -> {
            // replace modifies the existing binding with the password and seat; otherwise a new
            // binding is posted.
            if (replace) {
                return data(check(CloudTradeInterface.putBindingModification(bindID))
                        .put(CloudTradeInterface.getBindingModificationParam(info.pwd, info.seatNumber)));
            }
            return data(check(CloudTradeInterface.postBinding()).post(CloudTradeInterface.getBindingParam(info)));
        }, result -> {
            // Without object data, the request's own info supplies the bindID and status.
            BasicUserInfo bound = result instanceof JSONObject ? fromServer((JSONObject) result) : info;
            // Cached under info's account, whichever account the reply names.
            setBound(info.tradeAccount, bound.bindID, bound.status);
            Context ctx = PbGlobalData.getInstance().getContext();
            if (ctx != null) {
                // Broadcast locally before the listener is told, so registered receivers see
                // ACTION_BIND_COMPLETE.
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(ACTION_BIND_COMPLETE));
            }
            bindingComplete();
        }, new OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> result) {
            }

            @Override
            public void onQueryError(Throwable error) {
                bindingError(error.getMessage(), true);
            }
        });
    }

    /**
     * Only notifies the listener; the cached bind state is unchanged.
     */
    public void onUserCancel(BasicUserInfo info) {
        if (mBindListener != null) {
            mBindListener.onBindingCancel();
        }
    }

    private void bindingComplete() {
        if (mBindListener != null) {
            mBindListener.onBindingComplete();
        }
    }

    /**
     * isContinue is passed through as given: false when no account is logged in, true when a
     * request failed.
     */
    private void bindingError(String msg, boolean isContinue) {
        if (mBindListener != null) {
            mBindListener.onBindingError(msg, isContinue);
        }
    }

    public void unbindAccount(final BasicUserInfo info, final OnQueryInterface callback, BindingProgress progress) {
        async(progress, () -> {
            // Success yields an empty list. The cached bind state is cleared only by
            // onSuccessfulUnbound, which this method does not call.
            data(check(CloudTradeInterface.deleteBinding(info.bindID)).delete());
            return new ArrayList<Object>();
        }, result -> {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) result;
            callback.onQueryOver(list);
        }, callback);
    }

    /** After an unbind: the account no longer counts as bound. */
    public synchronized void onSuccessfulUnbound(String loginType, String type, String tradeAccount) {
        // Only the recorded account is reset. mBindAccount stays, so getBindStatus still matches
        // that account and reports BIND_STATUS_NONE.
        if (TextUtils.equals(tradeAccount, mBindAccount)) {
            mBindStatus = BIND_STATUS_NONE;
            mBindID = null;
        }
    }

    /** Undone conditions of a type ("1" conditions, "2" stop-loss/take-profit) of the bound account, as a JSONArray. */
    public void queryUnDoneZSZY(final OnQueryInterface callback, final String type) {
        final String bindID;
        // bindID is read once under the lock; it is null when no bind was recorded or after an
        // unbind.
        synchronized (this) {
            bindID = mBindID;
        }
        async(null, () -> {
            Object d = data(check(CloudTradeInterface.getAllUnDoneList(type, bindID)).get());
            // Data that is not an array gives an empty array, so the callback always receives a
            // JSONArray.
            return d instanceof JSONArray ? d : new JSONArray();
        }, result -> callback.onQueryOver((JSONArray) result), callback);
    }
}
