/*
 * Keeps several lists of one board in vertical step by replaying every touch event on the related
 * lists. Each dispatch marks this list as the one touched and the others as receivers of forwarded
 * events. Measuring at full content height lets an outer scroller move all lists together. The
 * column count and direction are only stored here for callers.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * List of one part of the T quote board. Touches on one list are forwarded to its related lists,
 * so all parts scroll vertically together; mbNegation is true on a list while it only receives a
 * forwarded touch (item clicks then come from the list the user touched).
 */
public class PbTXBJTListView extends ListView {

    public boolean mbNegation = false;
    /**
     * Lists that receive copies of this list's touches; links are one-way, so each list must
     * register the others.
     */
    private final ArrayList<PbTXBJTListView> relatedListViews = new ArrayList<>();
    private int screenItemNum;
    private boolean leftToRight = true;

    public PbTXBJTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRelatedListView(PbTXBJTListView v) {
        // Null, self and duplicate links are refused; a duplicate would replay each event twice on
        // the same list.
        if (v != null && v != this && !relatedListViews.contains(v)) {
            relatedListViews.add(v);
        }
    }

    /**
     * Number of columns of this part that fit on the screen.
     */
    public void setScreenItemNum(int num) {
        screenItemNum = num;
    }

    public int getScreenItemNum() {
        return screenItemNum;
    }

    public void setLeftToRight(boolean b) {
        leftToRight = b;
    }

    public boolean isLeftToRight() {
        return leftToRight;
    }

    /**
     * The parts of the board scroll together inside an outer vertical scroller, so each list is
     * laid out at the full height of all its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST bound this large lets the list measure every row, giving its full height. The
        // shift keeps the size clear of the MeasureSpec mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    private void onRelatedTouch(MotionEvent ev) {
        // Calls the ListView dispatch, not the override, so a receiving list does not forward the
        // event again and two linked lists cannot bounce it back and forth.
        super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mbNegation = false;
        for (PbTXBJTListView v : relatedListViews) {
            v.mbNegation = true;
            // Each receiver gets its own copy, which is recycled after use, because dispatch may
            // change event coordinates while the original still goes to this list.
            MotionEvent copy = MotionEvent.obtain(ev);
            v.onRelatedTouch(copy);
            copy.recycle();
        }
        return super.dispatchTouchEvent(ev);
    }
}
