/*
 * Horizontal scroll view meant to work in pairs with the instance given to setRelatedScrollView.
 * It takes over a gesture as soon as the finger moves more sideways than vertically. When touched,
 * it marks itself as the touched view and stops any fling still running on its partner. The
 * partner's scroller is read by reflection from a field named mScroller two classes above the
 * runtime class, then cached. The two reset methods jump to the left or right end after a delay,
 * depending on leftToRight.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class PbTHScrollView extends PbHScrollView
{
	
	/**
	 * True on the view the user touched last; onTouchEvent clears it on the partner.
	 */
	public boolean selfTouched = false;
	
	private PbTHScrollView relatedScrollView = null;

	private OverScroller scroller;
	boolean leftToRight = true;

	public enum ScrollType {
		IDLE,
		TOUCH_SCROLL,
		FLING
	}

	private ScrollType scrollType = ScrollType.IDLE;

	public PbTHScrollView(Context context) {
		this(context, null);
	}

	/**
	 * Passes -1 as the style straight to the superclass, so unlike the three-argument form it does
	 * not set the fading edge length to zero.
	 */
	public PbTHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs,-1);
	}

	public PbTHScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
		setFadingEdgeLength(0);
    }
	
	public void setRelatedScrollView(PbTHScrollView hsv)
	{
		relatedScrollView = hsv;
	}
	
	@Override
	public void addOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) 
	{
        scrollViewObserver.addOnScrollChangedListener(onScrollChangedListener);
	}

	public void setLeftToRight(boolean b)
	{
		leftToRight = b;
	}
	/**
	 * Scrolls to the default edge 300 ms later: the left edge while leftToRight is true, otherwise
	 * the right edge.
	 */
	public void resetToDefaultPos()
	{
		if(leftToRight)
		{
			this.postDelayed(() -> fullScroll(View.FOCUS_LEFT), 300);
		}
		else
		{
			this.postDelayed(() -> fullScroll(View.FOCUS_RIGHT), 300);

		}
	}

	public void resetToDefaultPosWithDelay(int delay)
	{
		if(leftToRight)
		{
			this.postDelayed(() -> fullScroll(View.FOCUS_LEFT), delay);
		}
		else
		{
			this.postDelayed(() -> fullScroll(View.FOCUS_RIGHT), delay);

		}
	}


	private float downX;

	private float downY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int action = ev.getActionMasked();

		switch (action) {
			case MotionEvent.ACTION_DOWN:

				downX = ev.getX();
				downY = ev.getY();
				break;
			// There is no slop threshold. A down at (100, 200) then a move to (130, 210) gives
			// deltaX 30 and deltaY 10, so the gesture is taken here; even a one-pixel sideways
			// move qualifies if the vertical change is smaller.
			case MotionEvent.ACTION_MOVE:
				// NOTE 当前x、y坐标与按下时坐标的差值
				float currentX = ev.getX();
				int deltaX = (int) (currentX - downX);
				float deltaY = ev.getY() - downY;
				// NOTE 如果移动的x方向大于y方向就拦截事件，由自己处理
				if (Math.abs(deltaY) < Math.abs(deltaX)) {
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Sends the event straight through the superclass dispatch.
	 */
	public void onTouch(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Starts from the runtime class and looks up the field in the class two levels above it.
	 */
	Field getScrollerField() throws NoSuchFieldException
	{
		Field mScrollerField = null;
		Class<?> c = this.getClass();
		// mScroller 在父类的父类中声明
		c = c.getSuperclass();
		try {
			Class<?> parent = c!=null ? c.getSuperclass() : null;
			mScrollerField = parent != null ? parent.getDeclaredField("mScroller") : null;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			Class<?> parent = c.getSuperclass();
			mScrollerField = parent != null ? parent.getDeclaredField("mScroller") : null;
		}

		return mScrollerField;
	}

	/**
	 * The first call only looks up and caches the scroller. An animation is aborted only on later
	 * calls, and only while it is still running.
	 */
	private void abortScrollerAnimation() {
		if (scroller == null) {
			Field mScrollerField = null;
			try {
				mScrollerField = getScrollerField();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

			if (mScrollerField != null) {
				mScrollerField.setAccessible(true);
				try {
					scroller = (OverScroller) mScrollerField.get(this);

				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

		} else {
			if (scroller != null && !scroller.isFinished()) {
				scroller.abortAnimation();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Claims the gesture for this view and halts the partner, so the two views do not keep
		// moving independently.
		selfTouched = true;
		if (relatedScrollView != null) {
			relatedScrollView.selfTouched = false;
			relatedScrollView.abortScrollerAnimation();
		}

		return super.onTouchEvent(ev);
	}
}
