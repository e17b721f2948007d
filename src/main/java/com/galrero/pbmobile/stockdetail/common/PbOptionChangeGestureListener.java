/*
 * Recognises vertical swipes on a view and turns them into onUp or onDown callbacks on a
 * VerticalChange listener. onDown re-arms the canVerticalChange flag. onScroll fires on travelled
 * distance alone and then disarms the flag, while onFling needs both distance and speed and only
 * acts while the flag is still armed. Both paths ignore gestures when the listener is missing or
 * reports itself disabled, and they swallow without firing any gesture whose start or current
 * point lies inside a rectangle the listener reports. Thresholds are static and are recomputed
 * from dp by each constructor, so all instances share them.
 */
package com.galrero.pbmobile.stockdetail.common;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbOptionChangeGestureListener extends GestureDetector.SimpleOnGestureListener {


    /**
     * Fling speed thresholds in pixels per second, as GestureDetector reports velocity. A fling
     * beyond VerticalMiniFlingDistance needs more than 500, and the shorter VerticalMiniDis2 tier
     * needs more than 3000.
     */
    public static int MinVelocity = 500;
    public static int MinVelocity2 = 3000;
    /**
     * Pixel distances that keep their initial values until a constructor runs; each new instance
     * rewrites them from 80dp, 70dp and 50dp at the current display density.
     */
    public static int VerticalMinScrollDistance = 0;
    public static int VerticalMiniFlingDistance = 0;
    public static int VerticalMiniDis2 = 200;

    /**
     * A movement counts as vertical only if its vertical part strictly exceeds the horizontal part
     * times this ratio, so at 1.0 an exact 45-degree move is not vertical.
     */
    static float verticalRatio = 1.0f;
    private static final String TAG = "PbOptionChangeGestureListener";
    public static double degrees = 60 ;

    /**
     * Armed by onDown and disarmed after a scroll-triggered switch or once the finger drifts too
     * far sideways. One gesture therefore triggers at most one scroll switch, and no fling switch
     * after it.
     */
    boolean canVerticalChange;


    VerticalChange verticalChangeListener;

    public interface VerticalChange {

        void onDown();

        void onUp();

        /**
         * 是否可用上下滑手势
         *
         * @return true 表示 手势可用
         */
        boolean enableVerticalChange();

        /**
         * Rectangles in the same coordinates as MotionEvent getX/getY; the array may be null. A
         * gesture touching any of them is consumed without a switch.
         */
        Rect[] getDisableVerticalChangeRect();
    }

    /**
     * Example at density 2: the scroll threshold is about 160 px, the fling threshold about 140 px
     * and the short-fling threshold about 100 px.
     */
    public PbOptionChangeGestureListener() {
        VerticalMiniFlingDistance = PbViewTools.dip2px(PbGlobalData.getInstance().getContext(), 70);
        VerticalMinScrollDistance = PbViewTools.dip2px(PbGlobalData.getInstance().getContext(), 80);
        VerticalMiniDis2 = PbViewTools.dip2px(PbGlobalData.getInstance().getContext(), 50);
    }

    public void setVerticalChangeListener(VerticalChange verticalChangeListener) {
        this.verticalChangeListener = verticalChangeListener;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);

    }

    /**
     * These static checks measure total travel with raw screen coordinates, unlike onScroll and
     * onFling, which use view-local getY.
     */
    public static boolean isVerticalScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return Math.abs(distanceY)>Math.abs(distanceX) * verticalRatio && Math.abs(e1.getRawY()-e2.getRawY()) > VerticalMinScrollDistance;
    }

    public static boolean isVerticalFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return Math.abs(velocityY)>Math.abs(velocityX) * verticalRatio && Math.abs(e1.getRawY()-e2.getRawY()) > VerticalMiniFlingDistance;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A missing event or a multi-finger move is not handled, so a two-finger move never causes
        // a switch.
        if (e1 == null || e2 == null || e2.getPointerCount() != 1) {
            return false;
        }
        PbLog.d("PbGesture", " on onScroll. e1:" + e1.getY()+ " e2:" + e2.getY()+" \n distanceX:" +distanceX+ " distanceY:" +distanceY);
        if (verticalChangeListener == null || !verticalChangeListener.enableVerticalChange()) {
            return false;
        }
        if (!canVerticalChange){
            return false;
        }
        if (verticalChangeListener != null) {
            Rect[] disableVerticalChangeRect = verticalChangeListener.getDisableVerticalChangeRect();
            if ((disableVerticalChangeRect != null)) {
                // Both the start point and the current point are tested. Returning true consumes
                // the scroll, but no switch fires.
                for (Rect rect :
                        disableVerticalChangeRect) {
                    if (rect.contains((int) e1.getX(), (int) e1.getY())
                            || (rect.contains((int) e2.getX(), (int) e2.getY()))) {
                        return true;
                    }
                }
            }
        }

        //避免横向和纵向手势 相互影响。
        int longDistanceY = (int) Math.abs(e1.getY()-e2.getY());
        // Total travel since the down event, whereas distanceX and distanceY are only the latest
        // increment.
        int longDistanceX = (int) Math.abs(e1.getX()-e2.getX());

        PbLog.d("PbGesture", " long distanceY:" + longDistanceY + "  longDistanceX:" + longDistanceX);
        // Once total sideways travel passes the scroll threshold, vertical switching stays off
        // until the next onDown, so a horizontal drag cannot turn into a switch.
        if ( longDistanceX > VerticalMinScrollDistance) {
            canVerticalChange = false;
            return false;
        }

        // Direction is judged on the latest increment and distance on the whole gesture. Example
        // at density 2: a finger moving from y=500 to y=320 travels 180 px up, which is over 160,
        // so onUp fires and the flag is cleared. A vertical scroll is consumed even before either
        // threshold is met.
        if (Math.abs(distanceY) > Math.abs(distanceX) * verticalRatio) {
            if (e1.getY() - e2.getY() > VerticalMinScrollDistance) {
                if ( verticalChangeListener != null) {
                    canVerticalChange = false;
                    verticalChangeListener.onUp();
                    PbLog.d("PbGesture", " on scroll. up");
                }
            } else if (e2.getY() - e1.getY() > VerticalMinScrollDistance) {
                if ( verticalChangeListener != null) {
                    canVerticalChange = false;
                    verticalChangeListener.onDown();
                    PbLog.d("PbGesture", " on scroll. down");
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null ) {
            return false;
        }
        PbLog.d("PbGesture", " on fling. e1:" + e1.getY()+ " e2:" + e2.getY());
        if (verticalChangeListener == null || !verticalChangeListener.enableVerticalChange()) {
            return false;
        }
        if (!canVerticalChange){
            return false;
        }

        if (verticalChangeListener != null) {
            Rect[] disableVerticalChangeRect = verticalChangeListener.getDisableVerticalChangeRect();
            if ((disableVerticalChangeRect != null)) {
                for (Rect rect :
                        disableVerticalChangeRect) {
                    if (rect.contains((int) e1.getX(), (int) e1.getY())
                            || (rect.contains((int) e2.getX(), (int) e2.getY()))) {
                        return true;
                    }
                }
            }
        }

        PbLog.d("PbGesture", " on fling. velocityX:" + velocityX+ " velocityY:" + velocityY +" distance Y:"+ (e1.getY() - e2.getY()));
        // There are two tiers: over 70dp at more than 500 px/s, or over 50dp at more than 3000
        // px/s. At density 2, a 120 px upward fling at 4000 px/s fails the first tier (120 < 140)
        // and passes the second (120 > 100 and 4000 > 3000), so onUp fires.
        if (Math.abs(velocityY) > Math.abs(velocityX) * verticalRatio) {
            if (((e1.getY() - e2.getY() > VerticalMiniFlingDistance && Math.abs(velocityY) > MinVelocity) ||
                    (e1.getY() - e2.getY() > VerticalMiniDis2 && Math.abs(velocityY) > MinVelocity2))) {

                if ( verticalChangeListener != null) {
                    verticalChangeListener.onUp();
                    PbLog.d("PbGesture", " on fling. up");
                }

                return true;
            }
            // Same test as the upward case, with the finger moving down the view.
            if (((e2.getY() - e1.getY() > VerticalMiniFlingDistance && Math.abs(velocityY) > MinVelocity) ||
                    (e2.getY() - e1.getY() > VerticalMiniDis2 && Math.abs(velocityY) > MinVelocity2))) {

                if ( verticalChangeListener != null) {
                    verticalChangeListener.onDown();
                    PbLog.d("PbGesture", " on fling. down");
                }

                return true;
            }
        }
        // A fling that is mostly horizontal or too short is left unconsumed.
        return false;
    }


    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        PbLog.d("PbGesture", " ************ on down *************");
        // Re-arms switching for each new gesture; returning false reports the down event as not
        // consumed by this listener.
        canVerticalChange = true;
        return false;
    }



    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
