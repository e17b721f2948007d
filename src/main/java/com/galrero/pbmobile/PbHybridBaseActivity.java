/*
 * Base activity for screens that host an H5 web view. Its static H5Handler becomes the base
 * handler in onPreCreated and routes messages: it passes callback data to the page's JavaScript,
 * handles reconnect results and shows a reconnect alert when the home auth state changes. It then
 * hands each routed message to the subclass's handleMessage. The alert's button gives this handler
 * to the register manager, starts recertification and shows a progress dialog, which a later
 * message 200 closes. Static helpers open http links in a web view activity and turn "pobo:" links
 * into UI commands by page id.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

public abstract class PbHybridBaseActivity extends PbBaseActivity {
  protected PbEngine mPbEngine;
  protected PbWebView mPbWebView;
  public PbHandler mHandler = new H5Handler(this);
  private Dialog progressDialog;

  public PbWebView getPbWebView() {
    return mPbWebView;
  }

  @Override
  public void onPreCreated() {
    super.onPreCreated();
    // Makes H5Handler the base handler, so messages sent through the base reach the routing below.
    mBaseHandler = mHandler;
  }

  // 针对H5某项业务过程中需要的处理，需要子界面处理该函数
  public abstract void handleMessage(Message msg);

  /**
   * Shows a non-cancelable alert with msg on the current top activity, or does nothing if there is
   * none. Its button registers mHandler with the register manager, starts recertification and
   * shows the progress dialog, which message 200 later closes.
   */
  private void isTopActivity(String msg)
  {
    Activity topActivity = PbActivityStack.getInstance().currentActivity();
    if(topActivity == null)
    {
      return;
    }
    PbAlertDialog mPbAlertDialog = new PbAlertDialog(topActivity).builder().setTitle("提示").setMsg(msg).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("重新连接", new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        PbRegisterManager.getInstance().setUIHandler(mHandler);
        PbRegisterManager.getInstance().doCertifyWhenH5AuthTokenExpired();
        showProgress();
      }
    });
    mPbAlertDialog.show();
  }

  private static class H5Handler extends PbHandler {
    PbHybridBaseActivity activity;
    public H5Handler(PbHybridBaseActivity hybridBaseActivity) {
      activity = hybridBaseActivity;
    }
    @Override
    public void handleMessage(Message msg) {
      Bundle bundle = msg.getData();
      if (bundle == null) {
        return;
      }

      // preHandleMessage comes from PbHandler. A false result stops the message here, before the
      // subclass sees it.
      if (!preHandleMessage(msg)) {
        return;
      }

      int moduleID = bundle.getInt("moduleId");
      int reserv1 = bundle.getInt("reservId");
      int functionNo = bundle.getInt("functionNO");
      int jDataSize = bundle.getInt("size");
      JSONObject JData = (JSONObject) bundle.getSerializable("jData");
      // Under 1002, module 90007 sends the bundle to JS and returns early, so the subclass never
      // receives it. Module 90002 packs the bundle fields into JSON and calls the page's
      // "callback" function on the UI thread.
      switch (msg.what) {
        case 1002: {
          if (moduleID == 90007) {
            if(activity != null && activity.getPbWebView() != null)
            {
              PbJSUtils.setCallbackDataToJs(bundle, activity.getPbWebView());
            }
            return;
          } else if (moduleID == 90002) {
            JSONObject pbjson_object = new JSONObject();
            pbjson_object.put("moduleId", moduleID);
            pbjson_object.put("reservId", reserv1);
            pbjson_object.put("functionNO", functionNo);
            pbjson_object.put("size", jDataSize);
            pbjson_object.put("jData", JData);
            String ret = pbjson_object.toJSONString();
            String callback = "callback";
            PbJSUtils.callJsOnUiThread(activity.getPbWebView(), callback, ret);
          }
          break;
        }
        case 200:
        {
          // arg1 carries the reconnect result. The progress dialog always closes, and -1
          // additionally opens the login page.
          int errorCode = msg.arg1;
          if(activity != null)
          {
            activity.closeProgress();
          }
          //当重新连接失败时，跳转到账户登陆界面
          if (errorCode == -1)
          {
            PbRegisterManager.getInstance().showRegisterPage(false);
          }
          break;
        }
        case 5000:
        {
          // H5 首页认证状态更新
          String message = bundle.getString("PbKey_H5_Home_Auth_Update");
          if(activity != null)
          {
            if(!TextUtils.isEmpty(message)){
              activity.isTopActivity(message);
            }
          }

          break;
        }
      }
      // Reached by every message that passed preHandleMessage, except module 90007 under 1002.
      if(activity != null){
        activity.handleMessage(msg);
      }
    }
  }
  /**
   * A dialog that is already showing is dismissed, and a new one is built on the current top
   * activity. A dialog that exists but is not showing is reused as it is.
   */
  protected void showProgress() {//显示加载
    Activity topActivity = PbActivityStack.getInstance().currentActivity();
    if(topActivity == null)
    {
      return;
    }
    closeProgress();
    if (progressDialog == null) {
      progressDialog = new Dialog(topActivity, R.style.ProgressDialogStyle);
      View view = View.inflate(topActivity, R.layout.pb_qhqq_loading, null);
      TextView text = (TextView)view.findViewById(R.id.loading_text);
      text.setText("正在重新登录!");
      progressDialog.setContentView(view);
      progressDialog.setCancelable(false);
    }
    progressDialog.show();
  }
  protected void closeProgress() {//关闭加载
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      // Clearing the field makes the next showProgress build a fresh dialog.
      progressDialog = null;
    }
  }
  /**
   * 处理http，或者pobo协议链接。
   */
  public static void processUrl(Activity activity, String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    if (url.startsWith("http")) {
      jumpToUrlPage( activity, url);
    } else{
      if(url.startsWith("pobo:")){
        Bundle bd = new Bundle();
        PbH5Utils.putIntoBundle(url, bd);
        // Only a pageId of -1 stops here; Bundle.getInt yields 0 for a missing key.
        int pageid = bd.getInt("pageId");
        //如果pageid不正确，则直接返回即可，不需要再给界面了
        if (pageid == -1)
          return;
        String s = bd.getString("closeBefore");
        boolean finishFlag = false;
        if(s != null){
          // finishFlag is true only when closeBefore is "1" (any case); an absent or different
          // value leaves it false.
          finishFlag = "1".equalsIgnoreCase(s);
        }
        // 根据pageid跳转到对应的界面
        // 装载bundle
        Intent intent = new Intent();
        intent.putExtras(bd);
        // The whole parsed bundle travels as intent extras to the page chosen by pageid.
        PbUICommand uiCommand = new PbUICommand(pageid,activity,intent,finishFlag);
        PbUIManager.getInstance().execUICommand(uiCommand);
      }
    }
  }

  public static void jumpToUrlPage(Activity activity, String url){
    if (TextUtils.isEmpty(url))
    {
      return;
    }
    Intent intent = new Intent(activity,PbWebViewNoNativeTitleActivity.class);
    // Starts the activity with FLAG_ACTIVITY_NEW_TASK and the target URL in the "url" extra.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("url", url);
    activity.startActivity(intent);
  }
}
