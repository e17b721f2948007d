/*
 * Shows the cloud trade accounts bound under login type "6" and lets the user bind or unbind them.
 * Every refresh goes through queryBindAccounts, which waits 300 ms on a shared Handler, asks
 * PbBindAccountManager for the bound list and swaps in a fresh AccountAdapter. The first query
 * runs with a progress indicator and later ones run without it. The bind button checks cloud-trade
 * support, trade login and bind status, then opens a dialog or starts PbTradeLoginActivity for a
 * result. List rows with status 0 lead to confirmUnbind. A "bind_complete" broadcast, the bind
 * listener callbacks and a successful unbind all trigger a refresh, and onDestroy unregisters the
 * receiver and drops pending posts.
 */
package com.galrero.pbmobile.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.settings.broadcast.PbBroadcast;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class PbAccountManagementActivity extends PbBaseActivity {
    ListView accountList;
    TextView bindAccountButton;
    /**
     * These request codes tell apart two logins: a plain trade login when none is active, and a
     * login with another account in order to bind it.
     */
    private static final int REQUEST_CODE_LOGIN = 2028;
    private static final int REQUEST_CODE_BIND_OTHER_ACCOUNT = 2030;
    /**
     * Kept so that onDestroy can unregister the same receiver instance that onPreCreated
     * registered for "bind_complete".
     */
    BroadcastReceiver bindCompleteReceiver;
    /**
     * queryBindAccounts creates this on first use and onDestroy clears it. The delayed query
     * runnable treats null as a sign that the activity has been torn down.
     */
    Handler handler;
    @Override
    public void onPreCreated() {
        // The content view must be set before initViews looks up the list and button. The first
        // query then shows progress, while broadcast-triggered refreshes pass false and show none.
        super.onPreCreated();
        setContentView(R.layout.pb_my_account_setting_activity);
        initViews();
        resetResourceConfig();
        bindCompleteReceiver = PbBroadcast.getInstance().register(this, "bind_complete", (context, intent) -> queryBindAccounts(false));
    }

    @Override
    protected void onDestroy() {
        PbBroadcast.getInstance().unRegisterBroadcast(this,bindCompleteReceiver);
        // Pending delayed queries are removed and the handler is nulled, so a query posted just
        // before destruction does nothing.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    private void resetResourceConfig() {
        // Used only for the initial load, so only this query passes true and shows a progress
        // indicator.
        queryBindAccounts(true);
    }

    private void initViews() {
        processTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getString(R.string.IDS_Account_management));

        accountList = findViewByIdAutoCast(R.id.account_list);

        bindAccountButton = findViewByIdAutoCast(R.id.account_bind_account);
        bindAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindAccountClick();
            }
        });
        PbThemeManager.getInstance().setBackgroundResource(bindAccountButton, "pb_layout_corner_3dp_bg");
    }

    private void onBindAccountClick() {
        // An empty cloud trade URL ends the flow with a single-button dialog saying cloud trading
        // is not supported.
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
            new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                    .setMsg("当前不支持云交易")
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }
        PbTradeData data = null;
        // Only the first connection id for login type "6" is used. If there are no ids, no trade
        // data or no active trade login, the final branch sends the user to the login screen.
        ArrayList<Integer> cids = PbJYDataManager.getInstance().getCidArrayFromLoginType("6");
        if (cids != null && cids.size() > 0) {
            data = PbJYDataManager.getInstance().getCurrentTradeData(cids.get(0));
        }
        if (data != null && data.mTradeLoginFlag) {
            // A trade login with no current user ends silently, with no dialog.
            if ((PbJYDataManager.getInstance().getCurrentUser() == null)) {
                return;
            }
            // A visitor without a token is sent to registration instead of binding.
            if (PbBindAccountManager.getInstance().isVisitorWithoutToken()) {
                //未登录，跳转注册界面
                PbRegisterManager.getInstance().showRegisterPage(false);
                return;
            }
            final String account = PbJYDataManager.getInstance().getCurrentUser().getAccount();
            // A true result, meaning the manager's bind status is 0, is read here as the current
            // account already being bound, so the dialog only offers to bind another account.
            if (registerLimitReceiver()) {
                new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                        .setMsg("当前交易账号已绑定")
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(false)
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setPositiveButton("绑定其他账号", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startLoginForResult(REQUEST_CODE_BIND_OTHER_ACCOUNT);
                            }
                        }).show();
            } else {
                new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                        .setMsg("绑定当前登录的交易账号吗？")
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(false)
                        .setButton1("绑定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener is set before startBindingAccount so that
                                // completion, error and cancel each re-query the list without
                                // progress. An error is also logged.
                                PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                                    @Override
                                    public void onBindingComplete() {
                                        queryBindAccounts(false);
                                    }

                                    @Override
                                    public void onBindingError(String result, boolean isContinue) {
                                        PbLog.d("bind error" + result);
                                        queryBindAccounts(false);
                                    }

                                    @Override
                                    public void onBindingCancel() {
                                        queryBindAccounts(false);
                                    }
                                });

                                PbBindAccountManager.getInstance().startBindingAccount(getBindingProgress("交易账号绑定中..."));
                                // Right after the bind starts, isTopActivity puts the local entry
                                // for this account at the head of the list, so it appears before
                                // the completion callback re-queries.
                                isTopActivity(account);
                            }
                        })
                        .setButton2("绑定其他账号", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startLoginForResult(REQUEST_CODE_BIND_OTHER_ACCOUNT);
                            }
                        })
                        .setButton3("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        } else {
            // Without an active trade login, the user must log in first under REQUEST_CODE_LOGIN.
            startLoginForResult(REQUEST_CODE_LOGIN);
        }
    }

    /**
     * Starts PbTradeLoginActivity fixed to login type "6" and flagged to return a result instead
     * of continuing elsewhere. The request code records which path started it.
     */
    private void startLoginForResult(int request) {
        Intent intent = new Intent();
        intent.putExtra("USE_LOGINTYPE", true);
        intent.putExtra("LOGINTYPE", "6");  //开启交易登录
        intent.putExtra("PB_START_FOR_LOGIN_RESULT", true);
        intent.setClass(this, PbTradeLoginActivity.class);
        startActivityForResult(intent, request);
    }

    /**
     * Builds a merged list. Local login-type "6" users whose tradeAccount equals the given account
     * come first, then the entries of the current AccountAdapter. For example, a local match A1
     * plus queried entries [B2, C3] gives [A1, B2, C3]. The adapter is replaced rather than
     * updated.
     */
    private void isTopActivity(String tradeAccount) {
        LinkedHashSet<PbBindAccountManager.BasicUserInfo> userInfos =
                PbBindAccountManager.getInstance().getUsersOfLoginType("6");
        List<Object> items = new ArrayList<>();
        if (userInfos != null) {
            Iterator<PbBindAccountManager.BasicUserInfo> basicUserInfoIterator = userInfos.iterator();
            for (; basicUserInfoIterator.hasNext(); ) {
                PbBindAccountManager.BasicUserInfo info = basicUserInfoIterator.next();
                if (info.tradeAccount.equals(tradeAccount)) {       //本地登录时判断存在
                    items.add(info);
                }
            }
        }
        // Until a query has completed there is no AccountAdapter, so only the local entries
        // are shown.
        List<Object> data = accountList.getAdapter() instanceof AccountAdapter
                ? ((AccountAdapter) accountList.getAdapter()).getData() : null;
        if (data != null && !data.isEmpty()) {
            items.addAll(data);
        }
        accountList.setAdapter(new AccountAdapter(this, items));
        // items is never null at this point, so only its size decides whether the empty view
        // shows.
        setEmptyViewVisible(items == null || items.size() == 0);
    }

    /**
     * Returns true only when PbBindAccountManager reports bind status 0.
     */
    private boolean registerLimitReceiver() {
        int status = PbBindAccountManager.getInstance().getBindStatus();
        return status == 0;
    }


    /**
     * Set when an unbind request is sent and cleared by either callback. While a request is in
     * flight, taps on any row open no further dialog.
     */
    boolean unbinding = false;

    private void confirmUnbind(final PbBindAccountManager.BasicUserInfo userInfo) {
        if (unbinding) {
            return;
        }
        // Back and outside touches cannot dismiss this dialog. Only the continue or cancel button
        // closes it.
        new PbAlertDialog(this).builder()
                .setMsg("解绑后无法使用条件单/止损止盈，是否继续？")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("继续", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbinding = true;
                        PbBindAccountManager.getInstance().unbindAccount(userInfo, new PbBindAccountManager.OnQueryInterface() {
                            @Override
                            public void onQueryOver(List<Object> result) {
                                unbinding = false;
                                // The manager is told the unbound account's login type, type and
                                // trade account before the list is re-queried.
                                PbBindAccountManager.getInstance().onSuccessfulUnbound(userInfo.loginType, userInfo.type, userInfo.tradeAccount);
                                queryBindAccounts(false);
                            }

                            @Override
                            public void onQueryError(Throwable error) {
                                // On error only the flag is reset, and the list keeps its current
                                // rows.
                                unbinding = false;
                            }
                        }, getBindingProgress("解绑中..."));
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * 查询交易账号绑定
     */
    private void queryBindAccounts(boolean needProgress) {
        // The handler is created once and reused, so every delayed query shares it and onDestroy
        // can cancel them all together.
        if(handler==null){
            handler=new Handler();
        }
        // Each call posts its own query 300 ms later. Calls are not merged, so three quick calls
        // send three queries.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the query when the activity is finishing or onDestroy has already cleared
                // the handler.
                if(PbAccountManagementActivity.this == null || isFinishing() || handler == null){
                    return;
                }
                PbBindAccountManager.BindingProgress progress = needProgress ?
                        getBindingProgress("云服务查询中...")
                        :
                        null;
                // The "6" matches the login type used for trade login throughout this activity.
                PbBindAccountManager.getInstance().getBindAccounts("0", "6", new PbBindAccountManager.OnQueryInterface() {
                    @Override
                    public void onQueryOver(List<Object> accounts) {
                        // Success replaces the adapter outright. A null or empty result shows the
                        // empty view, and AccountAdapter counts null as zero rows.
                        accountList.setAdapter(new AccountAdapter(PbAccountManagementActivity.this, accounts));
                        setEmptyViewVisible(accounts == null || accounts.size() == 0);
                    }

                    @Override
                    public void onQueryError(Throwable error) {
                        Toast.makeText(PbAccountManagementActivity.this, "查询绑定失败", Toast.LENGTH_SHORT).show();
                        // Failure shows a toast and clears the list to an empty adapter rather
                        // than keeping the previous rows.
                        accountList.setAdapter(new AccountAdapter(PbAccountManagementActivity.this, new ArrayList<Object>()));
                        setEmptyViewVisible(true);
                    }
                }, progress);
            }
        },300);
    }

    private void showMessage(String msg) {
        if (this != null) {
            new PbAlertDialog(this)
                    .builder().setTitle("提示").setMsg(msg).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setNegativeButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
    }

    private void setEmptyViewVisible(boolean visible) {
        // Only the no-account layout is toggled; the list view's own visibility is left unchanged.
        View emptyView = findViewById(R.id.no_account_layout);
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    /**
     * Adapter over a list of PbBindAccountManager.BasicUserInfo held as Object. getView casts
     * every entry, so the list may hold only that type or null. getItem returns null, so the
     * activity reads entries through getData.
     */
    class AccountAdapter extends BaseAdapter {

        List<Object> data;

        public void setData(List<Object> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        AccountAdapter(Context ctx, List<Object> data) {
            this.data = data;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // Null data counts as zero rows, which covers a query that returns a null list.
            if (data == null) {
                return 0;
            }
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public List<Object> getData() {
            return data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a ViewHolder stored as the tag, but the holder's views are
            // looked up again on every bind.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_account_list_item, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PbBindAccountManager.BasicUserInfo item = (PbBindAccountManager.BasicUserInfo) data.get(position);
            // A null item, or one with an empty trade account, is returned without text or a click
            // listener being set.
            if (item == null) {
                return convertView;
            }

            if (TextUtils.isEmpty(item.tradeAccount)) {
                return convertView;
            }
            holder.nameText = convertView.findViewById(R.id.account_name);
            holder.stateText = convertView.findViewById(R.id.account_bind_state);
            holder.clickArea = convertView.findViewById(R.id.account_clik_area);
            setAccountText(item, holder.nameText);
            setBindStatusText(item.getBindStatus(), holder.stateText);
            // The status is read at click time. Status -3 (binding in progress) does nothing, 0
            // opens the unbind confirmation, and any other status also does nothing.
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getBindStatus() == -3) {
                        return;
                    }
                    if (item.getBindStatus() == 0) {
                        confirmUnbind(item);
                    }
                }
            });
            return convertView;
        }

        private LayoutInflater inflater;

        class ViewHolder {
            TextView nameText;
            TextView stateText;
            RelativeLayout clickArea;
        }

        /**
         * Shows tradeAccount, with seatGroupName in brackets when present. For example, A1 with
         * group G gives "A1(G)". A null tradeAccount leaves the text blank.
         */
        private void setAccountText(PbBindAccountManager.BasicUserInfo accountIndo, TextView textView) {
            textView.setText("");
            if (accountIndo != null) {
                if (accountIndo.tradeAccount != null) {
                    textView.setText(accountIndo.tradeAccount);
                    if (!TextUtils.isEmpty(accountIndo.seatGroupName)) {
                        textView.setText(accountIndo.tradeAccount + "(" + accountIndo.seatGroupName + ")");
                    }
                }
            }
        }

        /**
         * The text is cleared first because rows are recycled. Status 0 shows the unbind label, -3
         * shows the binding label, and any other status stays blank.
         */
        private void setBindStatusText(int status, TextView textView) {
            textView.setText("");
            if (status == 0) {
                textView.setText("解绑");
            } else if (status == -3) {
                textView.setText("绑定中");
            }
        }
    }
}
