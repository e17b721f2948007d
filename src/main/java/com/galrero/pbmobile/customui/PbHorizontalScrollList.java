/*
 * Shows a two-part table: a fixed left title cell and left ListView, and beside them a
 * PbHorizontalScrollView holding a right title container stacked above a right ListView. initViews
 * builds the whole view tree once in the constructor and converts the dp title sizes to pixels.
 * onMeasure gives every child an exact size, and onLayout places the children at the matching
 * rectangles. Callers fill the table through the getters and setRightTitleContentView. The class
 * registers itself as the scroll view's listener, but its callback body is empty.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.customui.pbytzui.PbHorizontalScrollView;
import com.galrero.uimanager.data.tools.PbViewTools;

// 可横向滚动的表格列表
public class PbHorizontalScrollList extends ViewGroup implements PbHorizontalScrollView.onScrollChangedListener {

    private TextView leftTitleView;
    private FrameLayout rightTitleContainer;
    private ListView leftList;
    private ListView rightList;
    private PbHorizontalScrollView scrollView;

    /**
     * Pixel sizes of the fixed title cell, computed once in initViews. Both onMeasure and onLayout
     * read them, so they must agree with what those methods assume.
     */
    private int titleWidth;
    private int titleHeight;

    /**
     * Values in dp, converted to pixels through PbViewTools.dip2px in initViews.
     */
    public static final int SIZE_TITLE_WIDTH = 50;  // dp
    public static final int SIZE_TITLE_HEIGHT = 30; // dp

    public PbHorizontalScrollList(@NonNull Context context) {
        this(context, null);
    }

    public PbHorizontalScrollList(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PbHorizontalScrollList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        titleWidth = PbViewTools.dip2px(context, SIZE_TITLE_WIDTH);
        titleHeight = PbViewTools.dip2px(context, SIZE_TITLE_HEIGHT);

        leftTitleView = new TextView(context);
        // The FrameLayout params only record the size. onMeasure ignores child params and measures
        // this view exactly at titleWidth × titleHeight.
        this.addView(leftTitleView, new FrameLayout.LayoutParams(titleWidth, titleHeight));

        leftList = new ListView(context);
        this.addView(leftList);


        // Right pane is scrollView → vertical LinearLayout → (title container, rightList). Both
        // children use WRAP_CONTENT width, so the content can be wider than the viewport and
        // scroll sideways.
        scrollView = new PbHorizontalScrollView(context);
        LinearLayout rightContainer = new LinearLayout(context);
        rightContainer.setOrientation(LinearLayout.VERTICAL);

        rightTitleContainer = new FrameLayout(context);
        rightContainer.addView(rightTitleContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight));

        rightList = new ListView(context);
        rightContainer.addView(rightList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        scrollView.addView(rightContainer);
        addView(scrollView);

        // Routes horizontal scroll events to onScrollChanged below.
        scrollView.setOnScrollListener(this);
    }

    /**
     * 设置列表右上角标题部分视图
     *
     * @param view 填充视图
     */
    public void setRightTitleContentView(View view) {
        // Each call adds one more child and removes nothing, so repeated calls stack views on top
        // of each other inside the FrameLayout.
        rightTitleContainer.addView(view);
    }

    public TextView getLeftTitleView() {
        return leftTitleView;
    }

    public ListView getLeftList() {
        return leftList;
    }

    public ListView getRightList() {
        return rightList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child gets the size onLayout gives it.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Example: with a 400×600 px view, titleWidth 100 and titleHeight 60, the left title is
        // 100×60, leftList is 100×540 and scrollView is 300×600. Math.max keeps the specs at 0
        // when the view is smaller than the title cell.
        leftTitleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        leftList.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - titleHeight), MeasureSpec.EXACTLY));
        scrollView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - titleWidth), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int measuredWidth = r - l;
        int measuredHeight = b - t;
        // A zero-size pass lays out nothing, and the children keep their previous positions.
        if (measuredWidth > 0 && measuredHeight > 0) {
            leftTitleView.layout(0, 0, titleWidth, titleHeight);
            // scrollView starts at y=0, so its title row sits beside leftTitleView and rightList
            // begins at titleHeight, level with leftList.
            scrollView.layout(titleWidth, 0, measuredWidth, measuredHeight);
            leftList.layout(0, titleHeight, titleWidth, measuredHeight);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 可在此处添加 scrollView滚动监听
    }
}
