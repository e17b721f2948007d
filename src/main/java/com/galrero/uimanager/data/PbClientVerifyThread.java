/*
 * Runs a task repeatedly on one background HandlerThread. startThread posts message WHAT after
 * delayMillis, and each handled WHAT runs the task and then posts the next WHAT after mills.
 */
package com.galrero.uimanager.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;

public class PbClientVerifyThread {

    public static final int WHAT = 0x3c1;
    private HandlerThread handlerThread = new HandlerThread("aaa");
    private Handler handler;
    private Runnable task;
    private int mills;

    public PbClientVerifyThread(){

    }

    public void startThread(Runnable runnable, int delayMillis){
        task = runnable;
        mills = delayMillis;
        // a HandlerThread can only be started once
        if (handlerThread.getState() == Thread.State.NEW) {
            handlerThread.start();
        }
        if (handler==null){
            // The handler is built only once. It reads task and mills when each message arrives,
            // so a later startThread call swaps in its runnable and delay.
            handler = new Handler(handlerThread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == WHAT) {
                        if (task != null) {
                            task.run();

                            PbLog.d("===> 测试线程");

                            handler.sendMessageDelayed(handler.obtainMessage(WHAT),mills);
                        }
                    }
                }
            } ;
        }
        // Each call posts one more WHAT, so calling again without stopThread starts a second chain
        // beside the first.
        handler.sendMessageDelayed(handler.obtainMessage(WHAT),delayMillis);
    }

    /**
     * Ends the loop but leaves the thread alive. startThread must have run first, since handler is
     * created there.
     */
    public void stopThread(){
        handler.removeMessages(WHAT);
    }
}
