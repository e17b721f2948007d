/*
 * Holds one centred TextView with the no-records hint. The hint is hidden by default and is
 * stretched to fill the whole group on every layout pass. Callers show or hide it with
 * setNoResultHintView and reapply its c_1_6 colour with resetTextColor.
 */
package com.galrero.pbmobile.trade.optionandstockpages.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;

/**
 * 无数据记录提示框
 */
public class PbOptionTradeDataStusBar extends ViewGroup {

    private final String noResultText = "无数据记录";
    private int hintState;

    private TextView noResultView;
    private Context context;

    public PbOptionTradeDataStusBar(Context context) {
        this(context, null);
    }

    public PbOptionTradeDataStusBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PbOptionTradeDataStusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        getLayoutParams();
    }

    private void initView() {
        noResultView = new TextView(context);
        noResultView.setText(noResultText);
        // resetTextColor needs noResultView to exist, which is why the TextView is created before
        // it is called.
        resetTextColor();
        noResultView.setGravity(Gravity.CENTER);
        addView(noResultView);
        // Starts hidden, so the hint appears only after setNoResultHintView(VISIBLE) is called.
        noResultView.setVisibility(GONE);
    }

    public void resetTextColor() {
        noResultView.setTextColor(PbOptionTradeUtils.getColor("c_1_6"));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child is placed at 0,0 in the group's own coordinates, so only the size matters. For
        // example, bounds 10,20,110,70 give a 100 by 50 text area.
        int width = r - l;
        int height = b - t;
        if (noResultView != null) {
            noResultView.layout(0, 0, width, height);
        }
    }

    /**
     * View.GONE
     * View.VISIBLE
     * View.INVISIBLE
     *
     * @param state
     */
    public void setNoResultHintView(int state) {
        // state goes straight to setVisibility, so it must be one of the three values listed
        // above.
        if (noResultView != null) {
            noResultView.setVisibility(state);
        }
    }
}
