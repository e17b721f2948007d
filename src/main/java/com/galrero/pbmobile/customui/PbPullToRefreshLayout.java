/*
 * Lays out a header child above a content child and shifts both down by the current pull distance,
 * so dragging the content down reveals the header. dispatchTouchEvent turns vertical moves into
 * pullDownY, damped harder as the pull grows, and switches from INIT to RELEASE_TO_REFRESH once
 * the pull reaches the header's height; lifting the finger then enters REFRESHING and calls the
 * listener. A 2 ms Timer posts to a Handler that slides the offset back each tick and relayouts;
 * refreshFinish sets DONE and restarts that slide. The content child must implement PbPullable.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PbPullToRefreshLayout extends RelativeLayout {

	public static final String TAG = "PullToRefreshLayout";
	// 初始状态
	public static final int INIT = 0;
	// 释放刷新
	public static final int RELEASE_TO_REFRESH = 1;
	// 刷新中
	public static final int REFRESHING = 2;
	// 释放加载
	public static final int RELEASE_TO_LOAD = 3;
	// 加载中
	public static final int LOADING = 4;
	// 完成刷新
	public static final int DONE = 5;
	// 刷新成功
	public static final int SUCCEED = 0;
	// 刷新失败
	public static final int FAIL = 1;
	// 当前状态
	private int state = INIT;
	// 刷新回调接口
	private OnRefreshListener refreshListener;

	// 下拉的距离。注意：pullDownY和pullUpY不可能同时不为0
	public float pullDownY = 0;
	// 上拉的距离
	private float pullUpY = 0;

	// 释放刷新的距离
	private float refreshThreshold = 60;
	// 回滚速度
	public float MOVE_SPEED = 8;
	// 第一次执行布局
	private boolean initialized = false;
	// 刷新过程中是否有触摸移动
	private boolean keepRefreshing = false;

	/**
	 * Divides raw finger travel into pull distance; it is recomputed from the current pull on
	 * every move.
	 */
	private float damping = 2.0f;

	private GestureDetector gestureDetector;
	private View contentView;
	/** 下拉头部 */
	private View headerView;

	/** 刷新时间 */
	private TextView timeText;
	private TextView stateText;
	private boolean pullEnabled = true;
	private boolean pullReady = true;
	/**
	 * Set to -1 when a second pointer goes down or up, so the next move only clears it instead of
	 * applying the jump in Y between pointers.
	 */
	private int pointerState;
	private DateFormat timeFormat;

	public PbPullToRefreshLayout(Context context) {
		super(context);
		setFadingEdgeLength(0);
		init(context);
	}

	public PbPullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
		init(context);
	}

	public PbPullToRefreshLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setFadingEdgeLength(0);
		init(context);
	}

	public interface OnRefreshListener {
		/**
		 * 刷新操作
		 */
		void onRefresh(PbPullToRefreshLayout pullToRefreshLayout);
	}

	private void init(Context context) {
		timeFormat =  DateFormat.getTimeInstance();
		gestureDetector = new GestureDetector(new YScrollDetector());
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	private MyTimer timer;

	/**
	 * Bound to the constructing thread's looper, so ticks from the Timer thread run the animation
	 * on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Speed grows with the pull as a share of the view height: with a height of 1000 and a
			// pull of 100, the angle is π/20, its tan is about 0.158, and each tick moves about
			// 8.8 px.
			MOVE_SPEED = (float) (8 + 5 * Math.tan(Math.PI / 2
					/ getMeasuredHeight() * (pullDownY + Math.abs(pullUpY))));
			// While refreshing with no touch move, the timer stops once the header is back near
			// the threshold height, so it stays visible; a move during the refresh sets
			// keepRefreshing and lets the slide continue.
			if (!keepRefreshing) {
				if (state == REFRESHING && pullDownY <= refreshThreshold) {
					pullDownY = refreshThreshold;
					timer.cancel();
				} else if (state == LOADING) {
					timer.cancel();
				}
			}
			if (pullDownY > 0)
				pullDownY -= MOVE_SPEED;
			else if (pullUpY < 0)
				pullUpY += MOVE_SPEED;
			// An overshoot below zero is clamped and ends the animation; the text returns to INIT
			// unless a refresh or load is still running.
			if (pullDownY < 0) {
				pullDownY = 0;
				if (state != REFRESHING && state != LOADING)
					setState(INIT);

				timer.cancel();
			}
			if (pullUpY > 0) {
				pullUpY = 0;
				if (state != REFRESHING && state != LOADING)
					setState(INIT);
				timer.cancel();
			}

			// 刷新布局
			requestLayout();

		}

	};

	private void startTimer() {
		if (timer == null)
			timer = new MyTimer(handler);
		// Any task already scheduled is replaced, so only one animation ticks at a time.
		timer.schedule(2);
	}

	/**
	 * 完成刷新操作，刷新完成后调用
	 */
	public void refreshFinish(int refreshResult) {
		 // Defers setting DONE and starting the slide-back to the next pass of the calling
		 // thread's message loop.
		 Handler tempHandler = new Handler() {
			        @Override
			        public void handleMessage(Message msg) {
			        	setState(DONE);
			        	startTimer();		 
			        }
			    };
			    tempHandler.sendEmptyMessageDelayed(0, 0);
			
	}

	/**
	 * 更改状态
	 */
	private void setState(int state) {
		this.state = state;

		switch (this.state) {
		case INIT:
			stateText.setText("下拉刷新...");
			break;
		case RELEASE_TO_REFRESH:
			stateText.setText("释放刷新...");
			break;
		case REFRESHING:
			stateText.setText("更新中...");
			timeText.setText("最后更新:" + timeFormat.format(new Date()));
			break;
		// These states change only the state field and leave the header text as it is.
		case RELEASE_TO_LOAD:

			break;
		case LOADING:

			break;
		case DONE:

			
			break;
		}
	}

	/**
	 * 还原view的数值
	 */
	private void resetFlags() {
		pullEnabled = true;
		pullReady = true;
	}

	/**
	 * 分发事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {

		case MotionEvent.ACTION_DOWN:
			// 首先拦截down事件,记录y坐标
			downY = event.getY();
			lastY = downY;
			downX = event.getX();
			// 关闭handler定时器
			if (timer != null)
				timer.cancel();
			pointerState = 0;
			resetFlags();
			break;

		case MotionEvent.ACTION_UP:
			// 超过刷新高度时清除刷新中触摸移动的标记
			if (pullDownY >= refreshThreshold)
				keepRefreshing = false;

			// Releasing at the threshold starts the refresh and animates the header back to
			// threshold height; a shorter pull in INIT snaps back to zero at once.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null)
					refreshListener.onRefresh(this);
				startTimer();
			} else if (pullDownY < refreshThreshold && state == INIT) {
				pullDownY = 0;				
				requestLayout();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			final float tempY = event.getY();
			final float tempX = event.getX();

			// If this step's angle from the horizontal is under 1.31 rad (about 75°), the move
			// counts as sideways: the pull is left unchanged and only the reference point moves.
			if (Math.atan(Math.abs((tempY - lastY) / (tempX - downX))) < 1.31) {
				lastY = tempY;
				downX = tempX;
				break;
			}

			if (pointerState == 0) {
				if (((PbPullable) contentView).canPullDown() && pullEnabled && state != LOADING) {
					// 可以下拉，正在加载时不能下拉
					// 对实际滑动距离做缩小，造成用力拉的感觉
					pullDownY = pullDownY + (event.getY() - lastY) / damping;
					// A pull under 10 px is dropped to zero, so a small drag never shows the
					// header.
					if (pullDownY < 10) {
						pullDownY = 0;
						pullEnabled = false;
						pullReady = true;
					}
					// The pull is capped at the threshold and at the view height, so it can equal
					// the threshold exactly and trigger RELEASE_TO_REFRESH below.
					if (pullDownY > refreshThreshold)
						pullDownY = refreshThreshold;
					if (pullDownY > getMeasuredHeight())
						pullDownY = getMeasuredHeight();
					if (state == REFRESHING) {
						// 正在刷新的时候触摸移动
						keepRefreshing = true;
					}
				} else {
					resetFlags();
				}
			} else {
				pointerState = 0;
			}

			// Damping starts at 2, so a 20 px drag moves the header 10 px, and it rises with the
			// pull along the same tangent curve as MOVE_SPEED.
			lastY = event.getY();
			// 根据下拉距离改变比例
			damping = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight()
					* (pullDownY + Math.abs(pullUpY))));
			requestLayout();

			if (pullDownY <= refreshThreshold && state == RELEASE_TO_REFRESH) {
				// 如果下拉距离没达到刷新的距离且当前状态是释放刷新，改变状态为下拉刷新
				setState(INIT);
				
			}
			if (pullDownY >= refreshThreshold && state == INIT) {
				// 如果下拉距离达到刷新的距离且当前状态是初始状态刷新，改变状态为松开刷新
				setState(RELEASE_TO_REFRESH);
			}

			// Once the pull exceeds 8 px the event is turned into a cancel before dispatch, so
			// children drop pending clicks and long presses.
			if (pullDownY + Math.abs(pullUpY) > 8) {
				// 防止下拉过程中误触发长按事件和点击事件

				event.setAction(MotionEvent.ACTION_CANCEL);
			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			pointerState = -1;
			break;
		}

		return super.dispatchTouchEvent(event);

	}

	private float downY, lastY, downX;

	/**
	 * 根据 id 绑定控件
	 */
	private void findViews() {

		stateText = (TextView) headerView.findViewById(R.id.state_tv);
		timeText = (TextView) headerView.findViewById(R.id.state_zh);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (!initialized) {
			// The first layout takes child 0 as the header and child 1 as the content, and sets
			// the threshold to the measured height of the header's first child.
			headerView = getChildAt(0);
			contentView = getChildAt(1);

			initialized = true;
			findViews();
			refreshThreshold = ((ViewGroup) headerView).getChildAt(0)
					.getMeasuredHeight();

		}

		// The header ends where the content begins: with a 200 px header and a pull of 60, the
		// header spans -140 to 60 and the content starts at 60.
		headerView.layout(0, (int) pullDownY - headerView.getMeasuredHeight(),
				headerView.getMeasuredWidth(), (int) pullDownY);
		contentView.layout(0, (int) pullDownY,
				contentView.getMeasuredWidth(), (int) pullDownY
						+ contentView.getMeasuredHeight());

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	class MyTimer {
		private Handler handler;
		private Timer timer;
		private MyTask task;

		public MyTimer(Handler handler) {
			this.handler = handler;
		}

		/**
		 * The Timer thread is created once and reused; each call cancels the previous task, then
		 * schedules a new one that fires at once and every period ms after that.
		 */
		public void schedule(long period) {
			if (task != null) {
				task.cancel();
				task = null;
			}
			if (timer == null)
				timer = new Timer();

			task = new MyTask(handler);
			timer.schedule(task, 0, period);
		}

		/**
		 * Stops only the task; the Timer thread stays for the next schedule.
		 */
		public void cancel() {
			if (task != null) {
				task.cancel();
				task = null;
			}
		}

		class MyTask extends TimerTask {
			private Handler handler;

			public MyTask(Handler handler) {
				this.handler = handler;
			}

			@Override
			public void run() {
				handler.obtainMessage().sendToTarget();
			}

		}

	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// True when the scroll's angle from the horizontal is under 1.31 rad, the same test
			// used in dispatchTouchEvent.
			return Math.atan(Math.abs(distanceY / distanceX)) < 1.31;
		}
	}

}
