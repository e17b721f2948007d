/*
 * Pull-to-refresh layout that throttles refreshes and themes its spinner. Its own listener is
 * installed at construction. It rejects a pull that comes within 3 s of the last accepted one.
 * Otherwise it calls every listener added through the PbRefreshListener overload and queues a
 * message delayed by 5 s, which setRefreshing(true) removes. Spinner colours come from
 * PbThemeManager and are read again on a theme change, and touch interception leaves mostly
 * horizontal moves to child views.
 */
package com.galrero.pbmobile.hq.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbSwipeRefreshLayout extends SwipeRefreshLayout implements PbOnThemeChangedListener {

    /**
     * Has no members of its own, but passing one picks the more specific overload, which appends
     * it to refreshListeners. A plain OnRefreshListener goes through the other overload to super
     * and replaces the throttling listener that initLayout installs.
     */
    public static abstract class PbRefreshListener implements OnRefreshListener {

    }

    private final int refreshIntervalMillis = 3 * 1000; // 3 seconds
    private final int timeoutMessageId = 912;
    /**
     * Stays at -1 until the first accepted refresh, so the > 0 test in the refresh listener lets
     * the first pull through without throttling.
     */
    private long lastRefreshTime = -1;
    private float downX;
    private float downY;
    private ArrayList<OnRefreshListener> refreshListeners = new ArrayList<>();
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.what == timeoutMessageId) {
                Activity activity = PbActivityStack.getInstance().currentActivity();
                if (activity != null) {
                    Toast.makeText(activity, "请求超时", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public PbSwipeRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public PbSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        initViewsColor();
        setOnRefreshListener(() -> {
            long now = System.currentTimeMillis();
            // The window is inclusive. With the last refresh at 10000 ms, a pull at 13000 gives
            // 3000 <= 3000, so the spinner is stopped and a toast is shown. A pull at 13001 goes
            // ahead and becomes the new lastRefreshTime.
            if (lastRefreshTime > 0 && now - lastRefreshTime <= refreshIntervalMillis) {
                setRefreshing(false);
                Toast.makeText(context, "刷新过快,请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            // refresh now
            lastRefreshTime = now;
            // Listeners run in the order they were added, on the same thread as the refresh
            // callback.
            for (OnRefreshListener listener : refreshListeners) {
                listener.onRefresh();
            }
            // Posts the message to whichever handler timeoutHandler holds when the refresh runs. A
            // later setRefreshing(true) removes it if it is still pending.
            timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(timeoutMessageId), 5 * 1000L);
        });
        setOnDragListener((v, event) -> {
            System.out.println("drag...");
            return false;
        });

        timeoutHandler = new Handler();
    }

    public void setOnRefreshListener(@Nullable PbRefreshListener listener) {
        refreshListeners.add(listener);
    }

    @Override
    public void setOnRefreshListener(@Nullable OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Only turning the spinner on clears a pending timeout message; setRefreshing(false)
        // leaves it queued.
        if (refreshing == true) {
            timeoutHandler.removeMessages(timeoutMessageId);
        }
        super.setRefreshing(refreshing);
    }

    /**
     * Reads both colours from PbThemeManager on every call, so onThemeChanged can reapply the
     * current palette just by calling this again.
     */
    public void initViewsColor() {
        setColorSchemeColors(themeColor("c_1_1"));
        setProgressBackgroundColorSchemeColor(themeColor("c_4_3"));
    }

    private int themeColor(String themeColorString) {
        return PbThemeManager.getInstance().getColorById(themeColorString);
    }

    @Override
    public void onThemeChanged() {
        initViewsColor();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY() - downY;
                int x = (int) (event.getX() - downX);
                // Mostly horizontal moves are left to children. With dx=40 and dy=10 the ratio is
                // 0.25 < 1, so this returns false; with dx=10 and dy=40 the ratio is 4, so super
                // decides. dx is truncated to int, and a zero dx gives Infinity or NaN, neither
                // below 1, so super decides then too.
                if (Math.abs(y) / Math.abs(x) < 1) {
                    return false;
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
