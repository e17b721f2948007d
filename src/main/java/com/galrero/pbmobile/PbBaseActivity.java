/*
 * Abstract base activity that gives each screen shared lifecycle plumbing. onCreate fixes the
 * resource configuration, or reinitialises the app and closes itself when the app is not in a
 * normal state, then colours the status bar, joins the activity stack and calls the subclass
 * hooks. onResume and onPause attach and detach mBaseHandler from the UI listener for mPagerId and
 * several manager singletons, while onStart and onStop register and unregister connection
 * receivers. Static flags shared by all instances detect a return from background, which triggers
 * reconnect checks; a move to background posts an ongoing notification.
 */
package com.galrero.pbmobile;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.broadcast.PbLimitBroadCastReceiver;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.sdk.PbSDKConst;
import com.galrero.pbmobile.sdk.PbSDKModular;
import com.galrero.pbmobile.sdk.sdkwrapper.PbPingAnSdkWrapper;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbMessageAlert;
import com.galrero.pbmobile.utils.PbScreenLongLightUtils;
import com.galrero.pbmobile.utils.PbUmengMonitor;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.fingerprint.PbFingerPrintManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

public abstract class PbBaseActivity extends FragmentActivity implements PbBroadCastReceiver.NetworkConnectListener, PbJYConnectStateReceiver.JYConnectListener
{
	private static final String TAG = "BaseActivity";

	protected int mOwner = -1;
	protected int mReceiver = -1;

	// 当前Activity的handler
	protected Handler mBaseHandler = null;
	public PbCHScrollView mTouchView;// 记录当前滑动控件

	/**
	 * Looked up from the UI manager by mPagerId on each resume and pause; regHandler and
	 * unRegHandler act on whichever listener was looked up last.
	 */
	private PbUIListener mUIListener;

	protected List<PbCHScrollView> mHScrollViews = new ArrayList<PbCHScrollView>();
	protected List<PbCHScrollView> mSelfHScollViews = new ArrayList<PbCHScrollView>();

	/**
	 * Fetched from getSupportFragmentManager by turnToFragment or showFragment on first use.
	 */
	private FragmentManager mFragmentManager = null;

	/**
	 * Updated when turnToFragment or showFragment commits a switch; unchanged when turnToFragment
	 * returns early because both fragments share a class.
	 */
	protected Fragment mCurrentFragment = null;

	//是否后台即将切到前台标志
	private static boolean wasInBackground=false;
	//记录app是否处于前台
	private static boolean isAppForeground = true;

	private String mCachedTip;

	/**
	 * Created in onStart from the global context and nulled in onDestroy after every local
	 * receiver is unregistered; the register helpers use it, so they must run after onStart sets
	 * it.
	 */
	protected LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Each receiver field is null while unregistered; the register helpers return early when it is
	 * non-null, so repeated onStart calls never register a receiver twice.
	 */
	PbBroadCastReceiver mNetworkConnectReceiver = null;
	PbNetworkChangeReceiver mNetworkChangeReceiver = null;
	PbJYConnectStateReceiver mJYConnectStateReceiver = null;
	/** 当前页面ID */
	protected int mPagerId;

	//下单连接状态
	protected TextView mConnectStateText;

	//下单连接状态布局
	protected RelativeLayout mConnectStateLayout;

	//状态栏处理
	protected PbSystemBarEngine mSystemBarEngine;

	/**
	 * Registered on the first onStart and kept until onDestroy, like the quote receiver, whereas
	 * onStop releases the network-change and trade receivers.
	 */
	PbLimitBroadCastReceiver mLimitReceiver;

	/**
	 * Single progress dialog, built by showProgressDialog and nulled by closeProgressDialog once
	 * dismissed.
	 */
	private Dialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the app-state check, so even an activity that is about to close loads
		// resources with the default configuration.
		resetResourceConfig();
		PbLog.i("ClassName-->>  " + getClass().getName());
		// When the app is not in a normal state, it is reinitialised and this activity closes
		// without running the hooks, joining the stack or creating the system bar engine;
		// onDestroy's unregister calls then find null receivers and skip them.
		if (PbMobileApplication.isAppNormal() == false) {
			PbLog.i("liunianprint:", "reInitApp");
			PbMobileApplication.reInitApp();
			finish();
			return;
		}
		PbScreenLongLightUtils.keepScreenLongLight(this);
		mSystemBarEngine = new PbSystemBarEngine(this);

		initStatusBarColors();

		// onPreCreated runs before the activity joins PbActivityStack and onSuccessfulCreate runs
		// after it, both after the status bar colour is set.
		onPreCreated();
		PbActivityStack.getInstance().addActivity(this);
		onSuccessfulCreate(savedInstanceState);
	}

	/**
	 * 设置界面标题和状态栏颜色
	 */
	protected void initStatusBarColors(){
		// Subclasses can override this to use another colour; setStatusBarColor ignores the call
		// while mSystemBarEngine is null.
		int colorId = PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor();

		this.setStatusBarColor(colorId);
	}

	/**
	 * 为apk配置固定的资源加载机制，避免系统的屏幕适配对资源加载机制产生影响
	 */
	private void resetResourceConfig() {
		//apk固定使用一套资源加载机制，一种屏幕适配机制
		Resources res = super.getResources();
		// A fresh Configuration reset to defaults replaces the current one on the base resources,
		// keeping the display metrics, so user settings such as font scale no longer affect how
		// resources load.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		
		// From Android O the whole window, including every child view, is excluded from autofill.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.getWindow().getDecorView()
					.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
		}
	}

	/**
	 * Quote connection callbacks: reconnect hides the banner, disconnect shows it with the
	 * disconnected text, and connecting only updates the text without changing visibility.
	 */
	@Override
	public void onReConnected(){
		showConnectionStateTip(true);
	}

	@Override
	public void onDisConnected(){
		if(mConnectStateText != null){
			showConnectionStateTip(false);
			mConnectStateText.setText(getResources().getText(R.string.IDS_CONNECT_STATE_DISCONNECTED));
		}
	}

	@Override
	public void onConnecting(){
		if(mConnectStateText != null){
			mConnectStateText.setText(getResources().getText(R.string.IDS_CONNECT_STATE_CONNECTING));
		}
	}

	/**
	 * Left empty; subclasses may override it to react to the reported state.
	 */
	@Override
	public void getNewConnectState(boolean connected){
		
	}
	// onCreate中创建前回调
	public void onPreCreated() {

	}

	// Activity 成功创建
	public void onSuccessfulCreate(Bundle savedInstanceState) {

	}

	/**
	 * Declared final so subclasses cannot add their own saved state; it only delegates to the
	 * framework.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 标题栏处理
	 * 
	 * @param listener
	 * @param title
	 */
	protected void processTitle(View.OnClickListener listener, String title) {
		// Needs the shared header with these ids in the content view; otherwise findViewById
		// returns null and the setVisibility call throws.
		ImageView backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(listener);

		TextView middleName = (TextView) findViewById(R.id.tv_public_head_middle_name);
		middleName.setText(title);
		middleName.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭所有界面并回到启动界面重启
	 */
	public void onAppRestore() {
		// 关闭所有activity，只保留一个StartupActivity
		PbActivityStack.getInstance().finishAllActivity();
		// 重启
		Intent intent = new Intent(this, PbStartupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The startup activity is launched after all stacked activities are told to finish, then
		// this one finishes, which also removes it from the stack through the finish override.
		startActivity(intent);
		finish();
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt) {

	}

	public void addHViews(PbCHScrollView hScrollView) {
	}

	private PbMessageAlert mMessageAlert;

	/** Order push (56005) of trade connection pageID: shown in this activity's top banner. */
	public void processPopWindow(JSONObject json, int pageID) {
		// The alert helper is created on the first push and reused; onDestroy closes its window if
		// it exists.
		if (mMessageAlert == null) {
			mMessageAlert = new PbMessageAlert(this);
		}
		mMessageAlert.processWTHBPopWindow(json, pageID);
	}

	@SuppressWarnings("unchecked")
	public <T> T findViewByIdAutoCast(int viewId) {
		return (T) findViewById(viewId);
	}

	@Override
	public void finish() {
		PbActivityStack.getInstance().remove(this);
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A long press on the menu key is consumed after logging; every other key goes to the
		// framework.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (event.isLongPress()) {
				PbLog.i(TAG, "menu long press");

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() 
	{	
		super.onResume();
		PbUmengMonitor.uMengOnResume();
		PbPingAnSdkWrapper.onActivityResume(this);
		
		// Marks mPagerId as the top page before fetching its listener; the field stays 0 unless a
		// subclass sets it before resume.
		PbUIManager.getInstance().registerTop(mPagerId);

		mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
		if (mUIListener != null) {
			mUIListener.regHandler(mBaseHandler);
		}
		
		// The same handler goes to the upgrade, register, trade data and fingerprint managers, so
		// their messages reach whichever activity resumed last.
		PbUpgradeManager.getInstance().setUIHandler(mBaseHandler);
		PbRegisterManager.getInstance().setUIHandler(mBaseHandler);
		PbJYDataManager.getInstance().setHandler(mBaseHandler);
		PbFingerPrintManager.getInstance().setUIHandler(mBaseHandler,this);
		// Coming back into view removes the notification posted by showAppRunningNotification,
		// then the banner is refreshed from the trade reconnect status.
		cancelAppBackgroundNotification();
		readJYConnectState();
	}
	/**
	 * Attaches mBaseHandler to the cached listener outside the lifecycle; unRegHandler passes null
	 * through regHandler instead of calling the listener's unRegHandler.
	 */
	public void regHandler(){
		if (mUIListener != null) {
			mUIListener.regHandler(mBaseHandler);
		}
	}

	public void unRegHandler(){
		if (mUIListener != null) {
			mUIListener.regHandler(null);
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		PbUmengMonitor.uMengOnPause();
		PbPingAnSdkWrapper.onActivityPause(this);

		// Looked up again by mPagerId and detached. The upgrade, register and fingerprint managers
		// lose the handler here, while the trade data manager keeps it until another activity
		// resumes.
		mUIListener = PbUIManager.getInstance().getUIListener(mPagerId);
		if (mUIListener != null) {
			mUIListener.unRegHandler();
		}
		
		
		PbUpgradeManager.getInstance().setUIHandler(null);
		PbRegisterManager.getInstance().setUIHandler(null);
		PbFingerPrintManager.getInstance().setUIHandler(null,null);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only when an activity returns from stopped; if the last onStop found the
		// app in background, both flags are set so that the following onStart runs the reconnect
		// checks.
		if (!isAppForeground){
			//APP即将切到前台，作标识
			isAppForeground = true;
			wasInBackground = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Created once per activity from the global context; onDestroy resets it to null.
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
		}
		
		// The manager must exist before the three local receivers register below; each register
		// helper does nothing when its receiver is already held.
		registerNetworkChangeReceiver();

		registerHQBroadCast();
		registerJYBroadCast();
		registerLimitReceiver();

		// wasInBackground is static, so only the first activity that starts after the restart
		// clears it and triggers the quote and trade reconnect checks.
		if (wasInBackground) {
			//APP已经切到前台，去除标识
			wasInBackground = false;
			PbLog.d("Foreground","backgroud to foreground");
			PbGlobalData.getInstance().hqReconnectCheck();
			PbTradeReconnectManager.getInstance().jyCheck();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// Network-change and trade receivers are released on every stop, and the quote and limit
		// receivers stay until onDestroy. isAppForeground is then computed from the app context,
		// and a false result posts the running notification.
		unregisterNetworkChangeReceiver();
		unregisterJYBroadCast();
		isAppForeground = PbActivityUtils.isForeground(getApplicationContext());
		PbLog.d("Foreground",!isAppForeground ? "foreground to backgroud" :"remain foreground");
		if (!isAppForeground) {
			//APP切到后台，显示任务栏
			this.showAppRunningNotification();
		}
	}

	private void registerNetworkChangeReceiver() {
		if (mNetworkChangeReceiver != null) {
			return;
		}
		
		mNetworkChangeReceiver = new PbNetworkChangeReceiver();
		// Registered on the activity for the system connectivity broadcast, so it must be
		// unregistered from the same activity, which onStop and onDestroy do.
		IntentFilter connectionINtent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(mNetworkChangeReceiver, connectionINtent);
	}

	private void registerHQBroadCast(){
		if (mNetworkConnectReceiver != null) {
			return;
		}
		
		mNetworkConnectReceiver = new PbBroadCastReceiver();
		mNetworkConnectReceiver.setNetworkConnectListener(this);
		// Listens on the local action hqConnectStatusChange and forwards its callbacks to this
		// activity through NetworkConnectListener.
		IntentFilter hqConnectintent = new IntentFilter("hqConnectStatusChange");
		mLocalBroadcastManager.registerReceiver(mNetworkConnectReceiver, hqConnectintent);

	}

	protected void registerJYBroadCast(){
		if (mJYConnectStateReceiver != null) {
			return;
		}
		mJYConnectStateReceiver = new PbJYConnectStateReceiver();
		mJYConnectStateReceiver.setJYConnectListener(this);
		// Listens on the local action jyConnectStatusChange and forwards its callbacks to this
		// activity through JYConnectListener.
		IntentFilter jyConnectintent = new IntentFilter("jyConnectStatusChange");
		mLocalBroadcastManager.registerReceiver(mJYConnectStateReceiver, jyConnectintent);
	}

	//行情重复登陆推送
	private void registerLimitReceiver(){
		if (mLimitReceiver != null) {
			return;
		}
		mLimitReceiver = new PbLimitBroadCastReceiver();
		// The receiver handles hqLimitReConnect by itself; no listener is attached to this
		// activity.
		IntentFilter limitIntentFilter = new IntentFilter("hqLimitReConnect");
		mLocalBroadcastManager.registerReceiver(mLimitReceiver, limitIntentFilter);
	}
	/**
	 * Each unregister helper nulls its field after unregistering, so a second call does nothing
	 * and a later register creates a new receiver.
	 */
	private void unregisterLimitReceiver(){
		if (mLimitReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mLimitReceiver);
			mLimitReceiver = null;
		}
	}

	private void unregisterNetworkChangeReceiver(){
		if (mNetworkChangeReceiver != null) {
			this.unregisterReceiver(mNetworkChangeReceiver);
			mNetworkChangeReceiver = null;
		}
	}

	private void unregisterHQBroadCast(){
		if (mNetworkConnectReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mNetworkConnectReceiver);
			mNetworkConnectReceiver = null;
		}
	}

	private void unregisterJYBroadCast(){
		if (mJYConnectStateReceiver != null) {
			mLocalBroadcastManager.unregisterReceiver(mJYConnectStateReceiver);
			mJYConnectStateReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {

		// Every receiver is unregistered before mLocalBroadcastManager is nulled, because the
		// local unregister calls go through it.
		unregisterHQBroadCast();
		unregisterNetworkChangeReceiver();
		unregisterJYBroadCast();
		unregisterLimitReceiver();

		mLocalBroadcastManager = null;

		PbActivityStack.getInstance().removeActivity(this);
		if (mMessageAlert != null) {
			mMessageAlert.disWindow();
		}

		// Only the trade detail screen clears the cloud trade manager's UI handler on destroy.
		if(this instanceof PbTradeDetailActivity){
			PbYunJYManager.getInstance(null).setUIHandler(null);
		}
		super.onDestroy();
	}

	/**
	 *  暂停对应的行情订阅
	 */
	protected int pauseHQSubscribe(int wQsId, int nDyFlag, int nSubType, String sCodes) {
		
		PbModuleObject moduleObject = new PbModuleObject();  
		
		if (moduleObject.mModuleObj == null)
	    {
			// The HQ module is queried by name into the holder; if the holder is still empty, -1
			// is returned, otherwise HQUnSubscribe's result is returned as is.
			PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
	    }
		
		if (moduleObject.mModuleObj == null)
	    {
			return -1;
	    }
		
		PbHQService  hqService = (PbHQService)(moduleObject.mModuleObj );

		return hqService.HQUnSubscribe(wQsId, nDyFlag, nSubType, sCodes);
	}

	protected void turnToFragment(Fragment from,Fragment to,int container,Bundle bundle){
		if (bundle != null && !bundle.isEmpty()) {
			to.setArguments(bundle);
		}
		// With no current fragment, the target is added or shown without animation.
		if (from == null) {
			showFragment(container, to);
			mCurrentFragment = to;
			return;
		}

		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		String fromTag = from.getClass().getName();
		String toTag = to.getClass().getName();
		
		// Fragments are compared by class name, ignoring case, so switching between two instances
		// of one class does nothing and mCurrentFragment stays the same.
		if (fromTag.equalsIgnoreCase(toTag)){
			return;
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		// Pending transactions run first so that isAdded reflects earlier commits.
		mFragmentManager.executePendingTransactions();
		if (!to.isAdded()) {    // 先判断是否被add过
			ft.hide(from).add(container, to, toTag); // 隐藏当前的fragment，add下一个到Activity中
		} else {
			ft.hide(from).show(to);      // 隐藏当前的fragment，显示下一个
		}
		mCurrentFragment = to;
		// Allows committing after the state is saved; in that case the switch may be lost when the
		// state is restored.
		ft.commitAllowingStateLoss();   // 提交
	}


	private void showFragment(int container, Fragment fragment) {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		// The class name serves as the fragment tag, matching the tags that turnToFragment uses.
		String fromTag = fragment.getClass().getName();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (!fragment.isAdded()) {    // 先判断是否被add过
			ft.add(container, fragment, fromTag); // add到Activity中
		} else {
			ft.show(fragment);      // 显示
		}
		mCurrentFragment = fragment;
		ft.commitAllowingStateLoss();   // 提交
	}



	/**
	 * 处理推送公告弹窗
	 */
	public void processPushNoticeDialog(JSONObject jsonObject) {
		// Delegates to a static helper, so this activity's mMessageAlert is not involved.
		PbMessageAlert.processPushNoticeDialog(jsonObject);
	}

	/**
	 * Resolves a theme colour id string through the theme manager instead of resources.
	 */
	public int getColor(String sColorId) {
		return PbThemeManager.getInstance().getColorById(sColorId);
	}



	/**
	 * colorId goes straight to the system bar engine; the call does nothing before onCreate
	 * creates the engine, or when onCreate returned early.
	 */
	public void setStatusBarColor(int colorId) {
		if (mSystemBarEngine != null ) {
			mSystemBarEngine.setStatusBarTintColor(this, colorId);
		}
	}

	public void setTranslucentStatusBar() {
		// Below Lollipop the window is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			//		设置透明状态栏,这样才能让 ContentView 向上
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			window.getDecorView().setSystemUiVisibility(option);
			//		需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			//		设置状态栏颜色
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}


	/**
	 * Wraps the shared progress dialog as a binding callback; a null or empty tip keeps the
	 * layout's default loading text.
	 */
	public PbBindAccountManager.BindingProgress getBindingProgress(final String tip){
		return new PbBindAccountManager.BindingProgress() {
            @Override
            public void showProgress() {
 				showProgressDialog(tip);
            }

            @Override
            public void dismissProgress() {
 				closeProgressDialog();
            }
        };
	}

	protected void showProgressDialog(String text){
		// A dialog that is showing is closed and dropped first, so a new one is built with the new
		// text; a dialog that exists but is not showing is reused as is.
		closeProgressDialog();
 		if (mProgressDialog == null){
			mProgressDialog = new Dialog(this, R.style.AlertDialogStyle);
			mProgressDialog.setContentView(R.layout.pb_list_loading);
			if (!TextUtils.isEmpty(text)){
				TextView textView = (TextView)mProgressDialog.findViewById(R.id.loading_text);
				textView.setText(text);
			}
			// Not cancelable, so back press cannot dismiss it and only closeProgressDialog removes
			// it.
			mProgressDialog.setCancelable(false);
 		}
		mProgressDialog.show();
	}

	protected void closeProgressDialog(){
		// 界面已销毁或正在关闭时不处理
		if (this == null || this.isDestroyed() || this.isFinishing()) {
 			return;
		}
		// Only a showing dialog is dismissed and dropped; when the activity is destroyed or
		// finishing, the method returns earlier and the field keeps its dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 *	用户登录过期通知 ，重新登录
	 */
	public void showAuthExpireDialog() {

		new PbAlertDialog(this)
				.builder()
				.setTitle("提示")
				.setMsg("登录过期，请重新登录")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setPositiveButton("重新连接", v -> {
					// Reruns account binding with the current app resource version and a progress
					// callback built with a null tip.
					PbBindAccountManager.getInstance().onUserConfirmRegister(
							PbRegisterManager.getInstance().getAppResVer(),
							getBindingProgress(null));
				}).show();
	}

	/**
	 * Subclasses hand over their banner views here; until then each connection callback skips its
	 * text and visibility updates.
	 */
	public void setJYConnectView(RelativeLayout viewGroup,TextView mStateText){
		mConnectStateLayout = viewGroup;
		mConnectStateText = mStateText;
	}

	@Override
	public void onJYConnected() {
		PbLog.d("JyReconnect","onJYConnected");
		showConnectionStateTip(true);
	}

	@Override
	public void onJYDisConnected(boolean isLoadInfo) {
		PbLog.d("JyReconnect","onJYDisConnected");
		showConnectionStateTip(false);
		if(mConnectStateText != null){
			if (isLoadInfo){
				mConnectStateText.setText(R.string.IDS_JY_CONNECT_OFF_NETWORK);
			}else {
				mConnectStateText.setText(R.string.IDS_JY_CONNECT_OFF_TRADE);
			}
		}
	}

	@Override
	public void onJYConnecting() {
		PbLog.d("JyReconnect","onJYConnecting");
		showConnectionStateTip(false);
		if(mConnectStateText != null){
			mConnectStateText.setText(R.string.IDS_JY_CONNECT_STATE_CONNECTING);
		}
	}

	@Override
	public void onJyReconnectWait() {
		PbLog.d("JyReconnect","onJyReconnectWait");
		showConnectionStateTip(false);
		if(mConnectStateText != null){
			mConnectStateText.setText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT);
		}
	}

	/**
	 * true hides the banner with GONE, so it takes no space, and false shows it; nothing happens
	 * without a layout.
	 */
	public void showConnectionStateTip(boolean isNormal){
		if (mConnectStateLayout != null) {
			if (isNormal){
				mConnectStateLayout.setVisibility(View.GONE);
			}else {
				mConnectStateLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置重连状态显示
	 */
	public void readJYConnectState() {
		if(mConnectStateText == null){
			return;
		}
		// Nothing changes unless a trade account is selected (cid above 0) and logged in;
		// otherwise the banner keeps its current state.
		if (PbJYDataManager.getInstance().getCurrentCid() <= 0
				|| PbJYDataManager.getInstance().getCurrentTradeData() == null
				|| !PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
			return;
		}
		String state = getJYConnectStateText();
		PbLog.d("JyReconnect", "readJYConnectState status" + state);
		// An empty string means the status matched none of the handled codes, and the banner is
		// treated as connected and hidden.
		if (TextUtils.isEmpty(state)) {
			showConnectionStateTip(true);
		} else {
			mConnectStateText.setText(state);
			showConnectionStateTip(false);
		}
	}

	private String getJYConnectStateText(){
		String state ="";
		int connectstate = PbTradeReconnectManager.getInstance().getCurrentStatus(PbJYDataManager.getInstance().getCurrentCid());
		// Each handled status code maps to one banner string; any other code leaves the result
		// empty.
		switch (connectstate) {
			case 1708:
				state = getResources().getText(R.string.IDS_JY_CONNECT_STATE_CONNECTING).toString();
				break;
			case 1706:
				state = getResources().getText(R.string.IDS_JY_CONNECT_OFF_NETWORK).toString();
				break;
			case 1707:
				state = getResources().getText(R.string.IDS_JY_CONNECT_OFF_TRADE).toString();
				break;
			case 1710:
				state = getResources().getText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT).toString();
				break;
		}
		return state;
	}

	/**
	 * app切换到后台时显示任务栏
	 */
	private void showAppRunningNotification(){
		Context context = PbMobileApplication.getInstance().getApplicationContext();
		if (context == null )
			return;
		
		String appName = context.getString(R.string.IDS_APP_NAME);
		String tickerText = appName + "软件正在运行";
		String contentTitle = tickerText;
		String contentText = "点击返回程序";
		Intent activeIntent = new Intent();
		// Tapping relaunches the startup activity as a launcher entry in a new task and passes the
		// modular flag; the PendingIntent uses request code 0 and is immutable.
		activeIntent.setClass(context, PbStartupActivity.class);
		activeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		activeIntent.setAction(Intent.ACTION_MAIN);
		activeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activeIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		activeIntent.putExtra(PbSDKConst.KEY_MODULAR,PbSDKModular.getInstance().isModular());
		PendingIntent startIntent = PendingIntent.getActivity(context, 0, activeIntent, PendingIntent.FLAG_IMMUTABLE);
		Notification notification = null;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null )
			return;
		
		int appIcon = PbGlobalData.getInstance().getPbAppInfo().getIcon();
		// -1 from the app info means no icon is configured, so the bundled icon is used.
		if (-1 == appIcon) {
			appIcon=R.drawable.pb_icon;
		}
		
//		适配 android8
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channel id is derived from the package name; creating a channel with an existing id
			// does not add a second one, so repeated calls keep a single channel.
			String NOTIFICATION_CHANNEL_ID = context.getPackageName()+".id";
			// Falls back to a package-based channel name when the app name string is empty.
			String channelName = TextUtils.isEmpty(appName) ? context.getPackageName()+".name" : appName;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
						NotificationManager.IMPORTANCE_LOW));
			// setOngoing keeps the notification from being swiped away;
			// cancelAppBackgroundNotification removes it on the next resume.
			notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
					.setAutoCancel(true)
					.setOngoing(true)
					.setChannelId(NOTIFICATION_CHANNEL_ID)
					.setSmallIcon(appIcon)
					.setContentIntent(startIntent)
					.setTicker(tickerText)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setShowWhen(true)
					.build();
		} else {
			notification = new Notification.Builder(context)
					.setAutoCancel(true)
					.setOngoing(true)
					.setSmallIcon(appIcon)
					.setContentIntent(startIntent)
					.setTicker(tickerText)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setShowWhen(true)
					.build();
		}

		// Fixed id 10000, so a later notify replaces the earlier notification and
		// cancelAppBackgroundNotification can remove it by the same id.
		if (notification != null)
			notificationManager.notify(10000, notification);
	}

	/**
	 * 取消app后台运行通知
	 */
	public void cancelAppBackgroundNotification() {
		Context context = PbMobileApplication.getInstance().getApplicationContext();
		if (context == null )
			return;
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null )
			return;
		
		// Same id that showAppRunningNotification posts with; cancelling when nothing is posted
		// has no effect.
		notificationManager.cancel(10000);
	}

	private boolean isTopActivity(String activityName) {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
		ComponentName topActivity = runningTaskInfo.get(0).topActivity;
		String topActivityName = topActivity.getClassName();
		Log.i(TAG, "topActivityName:" + topActivityName);
		boolean isTopActivity = topActivityName.equals(activityName);
		return isTopActivity;
	}

}
