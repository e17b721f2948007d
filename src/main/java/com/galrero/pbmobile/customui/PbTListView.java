/*
 * List view with a pull-to-refresh header and touch mirroring to other list views. Every touch
 * event it dispatches is also fed to each view added with addRelatedListView, so lists kept side
 * by side move together. The header is hidden by a negative top padding equal to its measured
 * height. While the first visible position is 0, dragging down reveals the header at a third of
 * the finger distance and moves a state machine from done to pull to release. Lifting the finger
 * in release moves it to refreshing, which calls the refresh listener and lasts until
 * onRefreshComplete returns the state to done.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PbTListView extends ListView
{
	// 内部类的滚动侦测 左右不侦测
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if (Math.abs(distanceY) < Math.abs(distanceX))
			{ // 如果X方向的移动大于Y方向的移动 就不消费 这样左右的效果就能传递下去
				// 反之自己消费掉这个Events
				return false;
			}
			return true;
		}
	}

	/**
	 * Header states; STATE_DONE is the resting state, with the header hidden above the list.
	 */
	private static final int STATE_RELEASE_TO_REFRESH = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_DISABLED = 4;
	private static final int RATIO = 3;
	private LinearLayout headerView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;

	private int state;

	private LayoutInflater inflater;

	/**
	 * Measured header height, used both as the hiding padding and as the base of the pull
	 * threshold.
	 */
	private int headerHeight;

	private int scrollOffset;// 偏移量
	private boolean isBack;
	/** * 下拉刷新监听器 */
	private OnRefreshListener refreshListener;
	/**
	 * Whether startY is set for the current gesture; it is cleared on every ACTION_UP.
	 */
	private boolean touchStarted;
	private int startY;
	private DateFormat dateFormat = DateFormat
			.getTimeInstance();
	private boolean loaded = false;
	boolean pullEnabled = true;
	private int defaultState = STATE_REFRESHING;

	public LinearLayout mListHead;
	public boolean sleftouched = false;
	public boolean mbNegation = false;

	private final int touchSlop = 25;

	private boolean touchDown = false;
	private ArrayList<PbTListView> relatedListViews;
	private GestureDetector gestureDetector;
	Handler handler;
	View.OnTouchListener touchListener;
	private int width;
    private PbUIListener uiListener;

    public interface OnRefreshListener
	{
		public void onRefresh();

	}

	public PbTListView(Context context)
	{
		super(context);
		initView(context);
	}

	/**
	 * 方法功能：listview初始化
	 */
	public PbTListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (Integer.parseInt(Build.VERSION.SDK) >= 9)
		{
			this.setOverScrollMode(PbTListView.OVER_SCROLL_NEVER);
		}
		this.setVerticalScrollBarEnabled(false);

		initView(context);
		relatedListViews = new ArrayList<PbTListView>();
		gestureDetector = new GestureDetector(context, new YScrollDetector());
	}

	/**
	 * 方法功能：是否处于顶部
	 */
	private boolean isAtTop()
	{
		// The header counts as position 0, so this is true while the header or the first data row
		// is the first visible row.
		return getFirstVisiblePosition() == 0;
	}

	/**
	 * method_describe: 下拉刷新取消
	 */
	public void disablePullRefresh()
	{
		removeHeaderView(headerView);
	}

	/**
	 * method_describe: 下拉刷新初始化界面
	 */
	private void initView(Context context)
	{
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(
				R.layout.pb_hq_listview_head, null);

		tipsTextView = (TextView) headerView
				.findViewById(R.id.lvHeaderTipsTv);
		lastUpdatedTextView = (TextView) headerView
				.findViewById(R.id.lvHeaderLastUpdatedTv);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.lvHeaderProgressBar);

		measureView(headerView);
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = wm.getDefaultDisplay().getHeight();
		scrollOffset = screenHeight * 0;
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		addHeaderView(headerView, null, false);
		state = STATE_DONE;

		initPullViewColors();
	}

	public void initPullViewColors()
	{
		headerView
		.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
		tipsTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
		lastUpdatedTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
	}

	/** * 测量 */
	private void measureView(View view)
	{
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null)
		{
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0)
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		}
		else
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return super.onInterceptTouchEvent(ev);
	}

	public void addRelatedListView(PbTListView v)
	{
		if (relatedListViews == null)
		{
			relatedListViews = new ArrayList<PbTListView>();
		}

		relatedListViews.add(v);
	}

    public void setPbUIListener(PbUIListener listener)
    {
        uiListener = listener;
    }

	public void removeAllRelatedListView()
	{
		if (relatedListViews != null)
		{
			relatedListViews.clear();
		}
	}

	/**
	 * Calls ListView's own dispatch rather than the override below, so a mirrored event is not
	 * forwarded again and two lists related to each other do not loop.
	 */
	public void onTouch(MotionEvent ev)
	{
		super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// mbNegation is false on the view under the finger and true on every view receiving the
		// mirrored event.
		this.mbNegation = false;
		if (relatedListViews != null)
		{
			for (int i = 0; i < relatedListViews.size(); i++)
			{
				relatedListViews.get(i).mbNegation = true;
				relatedListViews.get(i).onTouch(ev);
			}
		}

		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP)
		{
            PbUIListener listener = uiListener;
		}

		return super.dispatchTouchEvent(ev);
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	/** * 设置下拉刷新监听器 */
	public void setonRefreshListener(OnRefreshListener refreshListener)
	{
		this.refreshListener = refreshListener;
	}

	/** * 刷新完成 */
	public void onRefreshComplete()
	{
		state = STATE_DONE;
		lastUpdatedTextView.setText("最后更新:"
				+ dateFormat.format(new Date()));
		updateHeaderState();
	}

	/** * 判断下拉回调 */
	private void callOnRefresh()
	{
		if (refreshListener != null)
		{
			refreshListener.onRefresh();
		}
	}

	/**
	 * Writes the current time into the header's last-updated text before handing the adapter to
	 * the list.
	 */
	@Override
	public void setAdapter(ListAdapter adapter)
	{
		lastUpdatedTextView.setText("最后更新:"
				+ dateFormat.format(new Date()));
		super.setAdapter(adapter);
	}

	/** * 下拉刷新状态更新 */
	private void updateHeaderState()
	{
		switch (state)
		{
		case STATE_RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			tipsTextView.setText("释放刷新...");
			break;
		case STATE_PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			if (isBack)
			{
				isBack = false;

				tipsTextView.setText("下拉刷新...");
			}
			else
			{
				tipsTextView.setText("下拉刷新...");
			}
			break;

		// Zero padding shows the whole header while the refresh runs.
		case STATE_REFRESHING:
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("更新中...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case STATE_DONE:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (isAtTop())
		{

			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				touchDown = true;

				if (!touchStarted)
				{
					touchStarted = true;
					startY = (int) ev.getY();
				}
				break;
			// Lifting in pull means the threshold was not reached, so the header hides; lifting in
			// release starts the refresh and calls the listener once.
			case MotionEvent.ACTION_UP:
				touchDown = false;

				if (state != STATE_REFRESHING && state != STATE_DISABLED)
				{
					if (state == STATE_PULL_TO_REFRESH)
					{
						state = STATE_DONE;
						updateHeaderState();
					}
					if (state == STATE_RELEASE_TO_REFRESH)
					{
						state = STATE_REFRESHING;
						updateHeaderState();
						callOnRefresh();
					}
				}
				touchStarted = false;
				isBack = false;
				break;

			case MotionEvent.ACTION_MOVE:
        {
          // If the list only reached the top during the gesture, no ACTION_DOWN was seen here, so
          // the first move becomes the start point.
          int tempY = (int) ev.getY();

          if (!touchStarted)
          {
            touchStarted = true;
            startY = tempY;
          }
          if (state != STATE_REFRESHING && touchStarted
              && state != STATE_DISABLED)
          {
            // 松开刷新状态中
            if (state == STATE_RELEASE_TO_REFRESH)
            {
              // Integer division, with headerHeight 150: a 300 px drag gives 100, which is under
              // 150, so the state falls back to pull; a 450 px drag gives 150 and stays in
              // release.
              if (((tempY - startY) / 3 < headerHeight)
                  && (tempY - startY) > 0)
              {
                state = STATE_PULL_TO_REFRESH;
                updateHeaderState();
              }
              // 高度不够
              else if (tempY - startY <= 0)
              {
                state = STATE_DONE;
                updateHeaderState();
              }
            }
            // 下拉刷新状态中
            if (state == STATE_PULL_TO_REFRESH)
            {
              // The threshold is three times the header height in finger distance, for example 450
              // px for a 150 px header. Dragging back to or above the start point hides the
              // header.
              if ((tempY - startY) / 3 >= headerHeight)
              {
                state = STATE_RELEASE_TO_REFRESH;
                isBack = true;
                updateHeaderState();
              }
              else if (tempY - startY <= 0)
              {
                state = STATE_DONE;
                updateHeaderState();
              }
            }
            // 已经完成状态
            if (state == STATE_DONE)
            {
              if (tempY - startY > 0)
              {
                state = STATE_PULL_TO_REFRESH;
                updateHeaderState();
              }
            }
            // 向上展现刷新部分
            if (state == STATE_PULL_TO_REFRESH)
            {
              // The header slides in at a third of the drag: with headerHeight 150 and a 300 px
              // drag, the top padding is -150 + 100 = -50, leaving 100 px visible.
              headerView.setPadding(0, -1 * headerHeight
                  + (tempY - startY) / 3, 0, 0);
            }
            // 松开刷新状态
            if (state == STATE_RELEASE_TO_REFRESH)
            {
              // In release the padding is zero or more, so the header is pushed past its own
              // height: a 600 px drag gives 200 - 150 = 50.
              headerView.setPadding(0, (tempY - startY) / 3
                  - headerHeight, 0, 0);
            }
          }
        }
					break;
			default:
				break;
			}
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			touchDown = false;
			touchStarted = false;
			isBack = false;
		}

		// Clears touchDown on every related view after each event this view handles.
		if (relatedListViews != null)
		{
			for (int i = 0; i < relatedListViews.size(); i++)
			{
				relatedListViews.get(i).touchDown = false;
			}
		}

		return super.onTouchEvent(ev);
	}

}
