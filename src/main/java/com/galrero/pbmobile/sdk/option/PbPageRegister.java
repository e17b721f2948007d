/*
 * Hooks an SDK page into PbUIManager's message routing by resource id. onPageShow finds or creates
 * the page's PbUIListener, attaches a handler and calls registerTop. onPageHide detaches the
 * handler, so the two calls are made in pairs for the same resId.
 */
package com.galrero.pbmobile.sdk.option;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface$$CC;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

public class PbPageRegister {
    /**
     * 页面创建时调用
     *
     * @param resId     界面资源的唯一ID
     * @param pageClazz 对应页面的Class
     */
    public void onPageShow(int resId, Class pageClazz) {
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(resId);
        if (null == uiListener) {
            // A listener is created and registered with the page class only when PbUIManager has
            // none for this resId; otherwise the existing one is reused.
            uiListener = new PbUIListener() {

            };
            PbUIManager.getInstance().regUIListener(resId, pageClazz, uiListener);
        }

        // The attached handler's data callbacks are all empty; only onOriginalMsg does anything,
        // passing the message to the interface's shared default, so pushed data is not acted on
        // here.
        uiListener.regHandler(new ReferencePbHandler(new ReferenceHandlerInterface() {
            @Override
            public void onOtherMessage(int what, Bundle intent) {

            }

            @Override
            public void onDataPush(int resId, int msgId, int event, long wparam, int lparam, JSONObject data) {

            }

            @Override
            public void onDataCurStatus(int resId, int msgId, int event, long wparam, int lparam, JSONObject data) {

            }

            @Override
            public void onDataAllReturn(int resId, int msgId, int event, long wparam, int lparam, JSONObject data) {

            }

            @Override
            public void onOriginalMsg(Message msg) {
                ReferenceHandlerInterface$$CC.onOriginalMsg(this, msg);
            }
        }) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        });
        // 注册通用消息
        PbUIManager.getInstance().registerTop(resId);
    }

    /**
     * 页面销毁时调用
     */
    public void onPageHide(int resId) {
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(resId);
        // Hiding a page that has no listener does nothing.
        if (null == uiListener) {
            return;
        }
        uiListener.unRegHandler();
    }
}
