/*
 * Turns pushed trade order-status records into a banner PopupWindow at the top of an activity and,
 * when a record's status maps to an alert code, asks PbRingAlertManager to play it. A separate
 * static method shows pushed notices as modal dialogs. processWTHBPopWindow walks the "data"
 * array, builds one text line per record with buildMessageText, picks an alert code with
 * getAlertType and passes both to showPopWindow. Each instance keeps one popup: while it is
 * showing, later messages only replace its text, so a batch leaves the last record visible.
 * isSupportWtMsgNotice decides from the login type and a user setting whether anything is shown.
 * Call disWindow when the owner goes away to dismiss the popup and drop pending delayed
 * dismissals.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbMessageAlert {
    /**
     * 无弹窗声音
     */
    public static final int ALERT_NONE = -1;

    /**
     * Kept only while the banner is in use; reused for later messages while it is showing.
     */
    private PopupWindow popupWindow;
    private Activity activity;
    /**
     * Created only when a timed dismissal is requested.
     */
    private Handler handler;

    public PbMessageAlert(Activity activity) {
        this.activity = activity;
    }

    /**
     * Setting popupWindow to null makes the next showPopWindow build a fresh popup. Removing all
     * callbacks stops a pending 4-second dismissal from touching a popup that is already gone.
     */
    public void disWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Returns early when notices are switched off for this login or valueInfo is null. "data" must
     * hold a JSONArray of JSONObjects, or the casts throw ClassCastException. Records are handled
     * in order, and an alert is requested for each record even though each one overwrites the
     * previous text.
     */
    public void processWTHBPopWindow(JSONObject valueInfo, int callID) {
        boolean isSupport = isSupportWtMsgNotice(callID);
        if (!isSupport) {
            return;
        }
        if (valueInfo == null) {
            return;
        }
        JSONArray jsonArray = (JSONArray) valueInfo.get("data");
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int index = 0; index < jsonArray.size(); index++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(index);
                String msg = buildMessageText(jsonObject);
                showPopWindow(msg, callID, getAlertType(jsonObject), false);
            }
        }
    }

    /**
     * callID is used only for the support check. An empty message, or a missing or destroyed
     * activity, shows nothing.
     */
    private void showPopWindow(String msg, final int callID, int alert, boolean dismissImmediately) {
        boolean isSupport = isSupportWtMsgNotice(callID);
        if (!isSupport) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // Reuse branch: only the text changes, and no new lifecycle fragment or timer is added.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            TextView msgTxt = this.popupWindow.getContentView().findViewById(R.id.qh_pop_msg);
            if (msgTxt != null) {
                msgTxt.setText(msg);
            }
        } else {
            this.popupWindow = new PopupWindow(activity);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.pb_pop_push_msg, null);

            TextView msgTxt = popupView.findViewById(R.id.qh_pop_msg);
            ImageView close = popupView.findViewById(R.id.pop_hb_close);
            if (PbThemeManager.getInstance().isBlackTheme()) {
                close.setImageResource(R.drawable.pb_popclose_black);
            } else {
                close.setImageResource(R.drawable.pb_popclose);
            }
            popupView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_8_16"));
            msgTxt.setTextColor(PbThemeManager.getInstance().getColorById("c_1_24"));

            close.setOnClickListener(view -> popupWindow.dismiss());
            Rect dp = new Rect();
            // The top of the visible display frame is the status bar height, so the banner is
            // placed just below it, 5 dp from the left edge, sized to the screen width and one
            // pixel taller than the standard header.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(dp);
            int statusBarHeight = dp.top;
            int marginSide = PbDisplayUtils.dp2px(activity, 5);
            this.popupWindow.setContentView(popupView);
            float topBarHeight = activity.getResources().getDimension(R.dimen.pb_public_head_height);
            this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.popupWindow.setHeight((int) (topBarHeight + 1));
            msgTxt.setText(msg);
            // Not focusable, so the activity underneath keeps keyboard and touch input while the
            // banner is up.
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.setFocusable(false);
            this.popupWindow.setOnDismissListener(() -> {
                // Closing the banner, by button, timer or disWindow, also clears queued alerts.
                PbRingAlertManager.getInstance().clearAllPopWindowAlerts();
            });
            View rootView = activity.getWindow().getDecorView();
            // A finishing activity cannot host the popup; any exception from showAtLocation is
            // printed instead of crashing.
            if (!activity.isFinishing()) {
                try {
                    this.popupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, marginSide, statusBarHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // processWTHBPopWindow always passes false, so banners from push records stay until
            // they are closed or replaced.
            if (dismissImmediately) {
                if (handler == null) {
                    handler = new Handler();
                }
                handler.postDelayed(() -> {
                    if (!activity.isFinishing()) {
                        popupWindow.dismiss();
                    }
                }, 4 * 1000);
            }

            // Adds a headless PbLifecycleFragment to the activity currently on top of
            // PbActivityStack, so that stopping that activity clears pending alerts.
            // commitAllowingStateLoss lets this run even after the activity's state has been
            // saved.
            Activity currentActivity = PbActivityStack.getInstance().currentActivity();
            if (currentActivity != null) {
                FragmentManager fragmentManager = currentActivity.getFragmentManager();
                PbLifecycleFragment myFragment = new PbLifecycleFragment();
                fragmentManager.beginTransaction().add(myFragment, "empty").commitAllowingStateLoss();
                myFragment.setActivityLifeChangedListener(new PbInterfaceActivityLifeChanged() {
                    @Override
                    public void onActivityResume(Activity activity) {
                        //这里不需要作任何处理
                    }

                    @Override
                    public void onActivityStop(Activity activity) {
                        PbRingAlertManager.getInstance().clearAllPopWindowAlerts();
                    }
                });
            }
        }
        // Runs for both new and reused popups; alerts are requested only while the activity is in
        // the foreground.
        if (alert != ALERT_NONE) {
            boolean isForeground = PbActivityUtils.isForeground(activity);
            if (!isForeground) {
                return;
            }
            PbRingAlertManager.getInstance().addPopWindowAlerts(activity, alert);
        }
    }

    /**
     * Matches field 156 against single characters without regard to case, so "X" behaves like "x".
     * Example: "2" and "3" give 1206, "4" and "5" give 1207, and the other listed characters give
     * 1205. An empty or unlisted value gives ALERT_NONE, so no sound is played.
     */
    private int getAlertType(JSONObject jsonObject) {
        //156 委托状态
        String wtzt = jsonObject.getAsString("156");
        if (TextUtils.isEmpty(wtzt)) {
            //委托状态为空的话，直接拼接该字符串，不播报
            return ALERT_NONE;
        }
        if (wtzt.equalsIgnoreCase(String.valueOf('1'))) {
            return 1205;
        } else if (wtzt.equalsIgnoreCase(String.valueOf('2'))) {
            return 1206;
        } else if (wtzt.equalsIgnoreCase(String.valueOf('3'))) {
            return 1206;
        } else if (wtzt.equalsIgnoreCase(String.valueOf('5'))) {
            return 1207;
        } else if (wtzt.equalsIgnoreCase(String.valueOf('4'))) {
            return 1207;
        } else if (wtzt.equalsIgnoreCase(String.valueOf('0'))) {
            return 1205;
        } else if (wtzt.equalsIgnoreCase(String.valueOf('x'))) {
            return 1205;
        } else if (wtzt.equalsIgnoreCase(String.valueOf('6'))) {
            return 1205;
        } else if (wtzt.equalsIgnoreCase(String.valueOf('8'))) {
            return 1205;
        } else if (wtzt.equalsIgnoreCase(String.valueOf('e'))) {
            return 1205;
        } else if (wtzt.equalsIgnoreCase(String.valueOf('h'))) {
            return 1205;
        } else if (wtzt.equalsIgnoreCase(String.valueOf('p'))) {
            return 1205;
        }
        return ALERT_NONE;
    }

    /**
     * The status text comes from field 157, or from field 156 through PbViewTools.getWtztName when
     * 157 is empty. Option types 3 and 4 below replace it with 157 again even if that is empty.
     */
    private String buildMessageText(JSONObject jsonObject) {
        String wtzt;
        String wtztDesc;
        wtztDesc = jsonObject.getAsString("157");
        if (TextUtils.isEmpty(wtztDesc)) {
            //157 委托状态描述
            wtzt = jsonObject.getAsString("156");
            wtztDesc = PbViewTools.getWtztName(wtzt);
        }

        //63 证券就代码
        String stockName, stockCode = jsonObject.getAsString("63");
        //54 交易市场代码
        String marketCode = jsonObject.getAsString("54");
        StringBuffer pbCode = new StringBuffer();
        StringBuffer pbMarketCode = new StringBuffer();
        // Converts the trade market and code into a quote market ID, filling pbCode and
        // pbMarketCode. When pbMarketCode is non-empty its text replaces field 64 as the displayed
        // name, and field 63 is the last fallback.
        int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode, pbCode, pbMarketCode);
        stockName = jsonObject.getAsString("64");
        if (pbMarketCode != null && !pbMarketCode.toString().isEmpty()) {
            stockName = pbMarketCode.toString();
        }
        if (stockName == null || stockName.isEmpty()) {
            //如果股票名称为空，就执行本语句
            stockName = jsonObject.getAsString("63");
        }

        //129委托价格
        String weiTuoPrice = PbSTD.subZeroAndDot(jsonObject.getAsString("129"));
        //40 委托方式
        String weiTuoMethod = jsonObject.getAsString("40");

        // For instruments that PbDataTools classes as futures, futures options or WP, field 40
        // equal to "1" marks a market order.
        boolean canSwitchMarketTypeByStockType = false;
        //证券市场代码id
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) marketID);
        if (nameTable != null) {
            PbNameTableItem nameTableItem = new PbNameTableItem();
            nameTable.getItemData(nameTableItem, marketID, pbCode.toString());
            if (nameTableItem != null) {
                if (PbDataTools.isStockQH(nameTableItem.MarketID, nameTableItem.GroupFlag) ||
                        PbDataTools.isStockQHQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag) ||
                        PbDataTools.isStockWP(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                    canSwitchMarketTypeByStockType = true;
                }
            }
        }

        if (canSwitchMarketTypeByStockType) {
            if (weiTuoMethod != null && weiTuoMethod.equalsIgnoreCase(String.valueOf('1'))) {
                weiTuoPrice = "市价";
            }
        } else {
            //其他市场按 127 字段判断是否市价
            String price = jsonObject.getAsString("127");
            if (price != null && price.getBytes().length > 0 && price.getBytes()[0] != '0' && price.getBytes()[0] != 0 && price.getBytes()[0] != 'q') {
                weiTuoPrice = "市价";
            }
        }

        //112 买卖标志
        float buySell = PbSTD.StringToValue(jsonObject.getAsString("112"));
        boolean isBuy = false;
        // Field 112 equal to 0 means buy; every other value is treated as sell.
        if (buySell == 0) {
            isBuy = true;
        }
        //117 平仓标志
        float mcFlag = PbSTD.StringToValue(jsonObject.getAsString("117"));
        boolean isMc = false;
        // Field 117 equal to 0 marks an opening order; 2 gives the "平今" wording and other non-zero
        // values give plain "平".
        if (mcFlag == 0) {
            isMc = true;
        }

        //261 期权行权功能
        float optionType = PbSTD.StringToValue(jsonObject.getAsString("261"));

        //130成交数量
        int cjsl = (int) PbSTD.StringToValue(jsonObject.getAsString("130"));
        String cjslStr = String.valueOf(cjsl);
        //做多做空的显示
        String mcStr = "卖平";
        // Option exercise types are checked before buy and sell, so types 3 and 4 win even for
        // opening orders. A WP login then shortens buy and sell wording to "买" or "卖". The (int)
        // cast drops any fraction of the filled quantity.
        if (optionType == 1 && !isMc) {
            if (cjsl == 0) {
                mcStr = "放弃协议行权";
            } else
                mcStr = "行权";
        } else if (optionType == 2 && !isMc) {
            mcStr = "放弃行权";
        } else if (optionType == 3) {
            mcStr = "行权锁定";
            //状态描述直接取 157
            wtztDesc = jsonObject.getAsString("157");
        } else if (optionType == 4) {
            mcStr = "行权解锁";
            //状态描述直接取 157
            wtztDesc = jsonObject.getAsString("157");
        } else if (isBuy) {
            if (isMc) {
                mcStr = "买开";
            } else {
                mcStr = "买平";
                if (mcFlag == 1) {
                    mcStr = "买平";
                } else if (mcFlag == 2) {
                    mcStr = "买入平今";
                }
            }

            if (PbGlobalData.getInstance().isWPLogin()) {//买卖特殊处理
                mcStr = "买";
            }
        } else {
            if (isMc) {
                mcStr = "卖开";
            } else {
                mcStr = "卖平";
                if (mcFlag == 1) {
                    mcStr = "卖平";
                } else if (mcFlag == 2) {
                    mcStr = "卖出平今";
                }
            }
            if (PbGlobalData.getInstance().isWPLogin()) {//买卖特殊处理
                mcStr = "卖";
            }
        }

        String wtNo = jsonObject.getAsString("65");
        // The order number from field 65 is added with a label, so a missing field shows as
        // "委托号:null".
        wtNo = "委托号:" + wtNo;
        String ttsMessage;
        // Option records leave out the price, and "放弃协议行权" also leaves out the quantity. Example
        // of a plain order: status "D", name "N", price "3500", "买开", quantity 2, number 12 gives
        // "D(N,3500,买开2张,委托号:12)". An empty name drops the name and its comma.
        if (optionType != 0) {
            if (mcStr.equals("放弃协议行权")) {
                if (TextUtils.isEmpty(stockName)) {
                    ttsMessage = (wtztDesc + "(" + mcStr + "," + wtNo + ")");
                } else {
                    ttsMessage = (wtztDesc + "(" + stockName + "," + mcStr + "," + wtNo + ")");
                }
            } else {
                if (TextUtils.isEmpty(stockName)) {
                    ttsMessage = (wtztDesc + "(" + mcStr + cjslStr + "张" + "," + wtNo + ")");
                } else {
                    ttsMessage = (wtztDesc + "(" + stockName + "," + mcStr + cjslStr + "张" + "," + wtNo + ")");
                }
            }

        } else {
            if (TextUtils.isEmpty(stockName)) {
                ttsMessage = (wtztDesc + "(" + weiTuoPrice + "," + mcStr + cjslStr + "张" + "," + wtNo + ")");
            } else {
                ttsMessage = (wtztDesc + "(" + stockName + "," + weiTuoPrice + "," + mcStr + cjslStr + "张" + "," + wtNo + ")");
            }
        }

        return ttsMessage;
    }

    /**
     * Only login types "8", "6" and "9" can show notices, each read from its own MySettingConfig
     * switch that defaults to true; any other type, or no login for callID, returns false.
     */
    public boolean isSupportWtMsgNotice(int callID) {
        //根据不同的登录类型 判断是否显示msg
        String loginedType = PbJYDataManager.getInstance().getLoginedTypeByCid(callID);
        if (loginedType == null || loginedType.isEmpty()) {
            return false;
        }

        boolean isSupportMsg = false;
        if (loginedType.equalsIgnoreCase("8")) {//期货客户登录
            isSupportMsg = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
        } else if (loginedType.equalsIgnoreCase("6")) {//期权客户登录
            isSupportMsg = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", true);
        } else if (loginedType.equalsIgnoreCase("9")) {//WP 客户登录
            isSupportMsg = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_WP", true);
        }

        return isSupportMsg;
    }

    /**
     * Static and not gated by isSupportWtMsgNotice. Each record with a non-empty field 190 opens
     * its own dialog on the current top activity, so several records stack several dialogs. Field
     * 7110 becomes the title when it is non-empty. The dialog cannot be cancelled by back or an
     * outside touch, which leaves "确认" as the only way to close it.
     */
    public static void processPushNoticeDialog(JSONObject valueInfo) {
        if (valueInfo != null) {
            JSONArray jsonArray = (JSONArray) valueInfo.get("data");
            if (jsonArray != null && jsonArray.size() > 0) {
                for (Object element : jsonArray) {
                    JSONObject jsonObject = (JSONObject) element;
                    String title = null;
                    if (title == null || title.isEmpty()) {
                        title = jsonObject.getAsString("7110");
                    }

                    String message = jsonObject.getAsString("190");
                    if (TextUtils.isEmpty(message)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(title)) {
                        new PbAlertDialog(PbActivityStack.getInstance().currentActivity())
                                .builder()
                                .setTzxxMsg(message)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setNegativeButton("确认", v -> {
                                })
                                .show();
                    } else {
                        new PbAlertDialog(PbActivityStack.getInstance().currentActivity())
                                .builder()
                                .setTitle(title)
                                .setTzxxMsg(message)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setNegativeButton("确认", v -> {
                                })
                                .show();
                    }
                }
            }
        }
    }
}
