/*
 * Extends ScrollView in three ways: it forwards each scroll offset change to an optional listener,
 * applies and reapplies a background colour or resource named in XML through PbThemeManager, and
 * reports when a touch-driven scroll starts and stops. Start is raised from dispatchTouchEvent
 * once the content has moved more than the touch slop. Stop is decided after the finger lifts by
 * ScrollRunnable, which polls the scroll position every 100 ms until it no longer changes.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbScrollView extends ScrollView implements PbOnThemeChangedListener {

    private onScrollchangedListener scrollChangedListener;

    /**
     * The other constructors chain here, so attributes and touchSlop are read for every instance.
     */
    public PbScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }

    public PbScrollView(Context context) {
        this(context,null);
    }

    public PbScrollView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public void setOnScrollchangedListener(onScrollchangedListener scrollchangedListener)
    {
        this.scrollChangedListener = scrollchangedListener;
    }

    /**
     * Runs after the base class updates the offset, so the listener sees the new values; t is the
     * new vertical offset and oldt the previous one.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        if ( this.scrollChangedListener != null )
        {
            this.scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface onScrollchangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }



    /**
     * Colour and resource names kept from XML so onThemeChanged can reapply them; null when the
     * attribute is absent.
     */
    private String bgColor;
    private String bgResource;

    /**
     * Scroll offset at the last finger down or lift; ScrollRunnable compares against the value
     * recorded at the lift.
     */
    int touchScrollY;
    /**
     * Offset seen by the previous poll, used to tell whether a fling is still moving.
     */
    int lastScrollY;
    private int touchSlop;
    /**
     * Used only to post and cancel ScrollRunnable; it handles no messages.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };

    ScrollRunnable scrollRunnable;
    private PbOnScrollStateChanged scrollStateListener;
    boolean isScrolling = false;
    boolean isDragging = false;

    class ScrollRunnable implements Runnable{

        @Override
        public void run() {
            final int scrollY = getScrollY();
            // Still moving when the offset changed since the last poll and differs from the lift
            // position. E.g. lift at 500, a poll sees 620, so lastScrollY becomes 620 and another
            // poll is posted; the next poll sees 620 again and falls through to report stop.
            if(scrollY!=lastScrollY&&scrollY!=touchScrollY){
                //仍在惯性滚动，继续检查
                lastScrollY = scrollY;
                isScrolling = true;
                handler.postDelayed(scrollRunnable, 100);
                return;
            }
            //手指离开时候的位置与当前位置不同
            if(scrollY!=touchScrollY){
                //惯性滚动已停止
                isScrolling = false;
                scrollStateListener.onScrollStop();
            }else{
                //无惯性滚动
                if(isDragging){
                    scrollStateListener.onScrollStop();
                }
            }
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracking runs only while a scroll-state listener is set; the event always goes on to
        // ScrollView afterwards.
        if(scrollStateListener!=null){
            final int action = ev.getActionMasked();
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    isDragging = false;
                    touchScrollY = getScrollY(); //记录按下位置
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Compares scroll offset, not finger travel, with the touch slop; isDragging
                    // makes onScrollStart fire at most once per gesture.
                    float offset = Math.abs(getScrollY()-touchScrollY);
                    if(!isDragging&&offset>touchSlop){	//需要判断滑动了，并且不能重复响应
                        isDragging = true;
                        if(scrollStateListener!=null)
                            scrollStateListener.onScrollStart();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchScrollY = getScrollY();
                    if(scrollRunnable==null){
                        scrollRunnable = new ScrollRunnable();
                    }
                    // Cancels a pending poll from an earlier lift so only one polling chain runs
                    // at a time.
                    handler.removeCallbacks(scrollRunnable);
                    handler.postDelayed(scrollRunnable, 100);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);

    }

    /**
     * 读取自定义属性并设置主题背景
     *
     * @param context      上下文
     * @param attrs        自定义属性
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PbThemeView);
        if (a != null) {
            bgColor = a.getString(R.styleable.PbThemeView_pbBgColor);
            bgResource = a.getString(R.styleable.PbThemeView_pbBgResource);
            if (bgColor != null) {
                PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
            }
            if (bgResource != null) {
                PbThemeManager.getInstance().setBackgroundResource(this, bgResource);
            }
            a.recycle();
        }
        final ViewConfiguration conf = ViewConfiguration.get(context);
        // Platform touch slop scaled for screen density, used as the drag threshold in
        // dispatchTouchEvent.
        touchSlop = conf.getScaledTouchSlop();
    }

    @Override
    public void onThemeChanged() {
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
        if (bgResource != null) {
            PbThemeManager.getInstance().setBackgroundResource(this, bgResource);
        }
        PbLog.d("PbThemeChange", "view:" + this);
    }

    public void setOnScrollStateChangedListener(PbOnScrollStateChanged l){
        this.scrollStateListener = l;
    }

    /**
     * Scrollview滚动的回调接口
     *
     */
    public interface PbOnScrollStateChanged{
        /**
         * 开始滚动
         */
        public void onScrollStart();
        /**
         * 停止滚动
         */
        public void onScrollStop();
    }

}
