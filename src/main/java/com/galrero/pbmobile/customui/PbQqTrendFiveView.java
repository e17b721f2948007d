/*
 * Shows a five-level order book (five sell and five buy rows of price and volume) plus two extra
 * price rows, colours them from the theme, fills them from a PbStockRecord, and reports the price
 * text of a tapped row. Construction inflates the layout, then initCtrls gathers the level views
 * into parallel arrays where index 0 is level 1, then initViewColors finds the two extra price
 * views, applies theme colours and attaches listeners. updateData stores a record and updateCtrls
 * copies its quotes into those arrays. FiveClickListener reads the shown text back out and hands
 * it to the callback given at construction.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.adapter.PbCallBack;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbQqTrendFiveView extends LinearLayout {
    public static final String TAG = "PbQqTrendFiveView";
    protected Context mContext;

    private View rootView;
    private TextView topPriceView, lowPriceView;
    private LinearLayout topPriceLayout, lowPriceLayout;
    /**
     * Each array holds five TextViews built in initCtrls, with index 0 for level 1; sell and buy
     * arrays share the same indexing so updateCtrls and the click handler can address a level by
     * one index.
     */
    private TextView [] sellPriceViews, sellVolumeViews, buyPriceViews, buyVolumeViews;
    /**
     * Last record accepted by updateData; null until then, and updateCtrls does nothing while it
     * is null.
     */
    private PbStockRecord stockRecord;
    private FiveClickListener clickListener;
    private PbCallBack.onObjectCallback callback;

    public PbQqTrendFiveView(Context context, PbCallBack.onObjectCallback callback) {
        super(context);
        mContext = context;
        this.callback = callback;
        clickListener = new FiveClickListener();
        initView();
    }

    /**
     * Inflation-time constructor: no callback is passed and no click listener is created, so
     * clickListener stays null and the rows are wired with a null listener; this instance shows
     * data but reports no taps.
     */
    public PbQqTrendFiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * 当Inflate 结束的时候调用
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 布局时调用
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void initView() {
        // Inflated with a null parent, so the layout root's own params are dropped; the
        // MATCH_PARENT params set next take their place before the view is added.
        rootView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb_jy_qq_five_trend_view, null);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        addView(rootView);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // initCtrls must run before initViewColors, because the latter loops over sellPriceViews
        // and buyPriceViews, which stay null until initCtrls builds them.
        initCtrls();
        initViewColors();

        // Sets this container to fill its parent; a parent that adds it with explicit params
        // overrides these.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void initViewColors() {
        // The two extra price views are looked up here rather than in initCtrls, so updateCtrls
        // relies on this method having run.
        topPriceView = (TextView) findViewById(R.id.top_price);
        lowPriceView = (TextView) findViewById(R.id.low_price);
        topPriceLayout = (LinearLayout) findViewById(R.id.top_price_ll);
        lowPriceLayout = (LinearLayout) findViewById(R.id.low_price_ll);

        // Every tappable row, including the ten level rows below, gets its background from a
        // separate createStateListDrawable call.
        topPriceLayout.setBackground(PbThemeManager.getInstance().createStateListDrawable());
        lowPriceLayout.setBackground(PbThemeManager.getInstance().createStateListDrawable());

        findViewById(R.id.buy1).setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.buy2).setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.buy3).setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.buy4).setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.buy5).setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.sell1).setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.sell2).setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.sell3).setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.sell4).setBackground(PbThemeManager.getInstance().createStateListDrawable());
        findViewById(R.id.sell5).setBackground(PbThemeManager.getInstance().createStateListDrawable());

        findViewById(R.id.layout_fiveprice).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_center, "c_4_12");

        // Labels and volume cells take theme colours by colour id; the level price cells are
        // coloured in the loops further down.
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.top_price_tv, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.top_price, "c_1_2");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij1, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij1_amount, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij2, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij2_amount, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij3, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij3_amount, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij4, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij4_amount, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij5, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maij5_amount, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.low_price_tv, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.low_price, "c_1_2");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maic1, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maic1_amount, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maic2, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maic2_amount, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maic3, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maic3_amount, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maic4, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maic4_amount, "c_1_6");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maic5, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(rootView, R.id.maic5_amount, "c_1_6");

        // Only a starting colour for the price cells; updateCtrls replaces it per price once a
        // record arrives.
        int iTextColor = PbThemeManager.getInstance().getColorById("c_1_6");

        for(int index=0; index < sellPriceViews.length; index++)
            sellPriceViews[index].setTextColor(iTextColor);

        for(int index=0; index < buyPriceViews.length; index++)
            buyPriceViews[index].setTextColor(iTextColor);

        // Uses the listener built by the callback constructor; the ten level rows are wired in
        // initCtrls instead.
        topPriceLayout.setOnClickListener(clickListener);
        lowPriceLayout.setOnClickListener(clickListener);
    }

    public void initCtrls() {
        // Tappable containers for buy levels 1 to 5; bgViews[i] belongs to buyPriceViews[i].
        View[] bgViews = new View[]{
                findViewById(R.id.buy1),
                findViewById(R.id.buy2),
                findViewById(R.id.buy3),
                findViewById(R.id.buy4),
                findViewById(R.id.buy5)
        };
        // Tappable containers for sell levels 1 to 5; sellBackViews[i] belongs to
        // sellPriceViews[i].
        View[] sellBackViews = new View[]{
                findViewById(R.id.sell1),
                findViewById(R.id.sell2),
                findViewById(R.id.sell3),
                findViewById(R.id.sell4),
                findViewById(R.id.sell5)
        };

        sellPriceViews = new TextView[]{
                (TextView) findViewById(R.id.maic1_price),
                (TextView) findViewById(R.id.maic2_price),
                (TextView) findViewById(R.id.maic3_price),
                (TextView) findViewById(R.id.maic4_price),
                (TextView) findViewById(R.id.maic5_price)};

        sellVolumeViews = new TextView[]{
                (TextView) findViewById(R.id.maic1_amount),
                (TextView) findViewById(R.id.maic2_amount),
                (TextView) findViewById(R.id.maic3_amount),
                (TextView) findViewById(R.id.maic4_amount),
                (TextView) findViewById(R.id.maic5_amount)};

        buyPriceViews = new TextView[]{
                (TextView) findViewById(R.id.maij1_price),
                (TextView) findViewById(R.id.maij2_price),
                (TextView) findViewById(R.id.maij3_price),
                (TextView) findViewById(R.id.maij4_price),
                (TextView) findViewById(R.id.maij5_price)};

        buyVolumeViews = new TextView[]{
                (TextView) findViewById(R.id.maij1_amount),
                (TextView) findViewById(R.id.maij2_amount),
                (TextView) findViewById(R.id.maij3_amount),
                (TextView) findViewById(R.id.maij4_amount),
                (TextView) findViewById(R.id.maij5_amount)};

        // Bounded by sellPriceViews.length, which is five like both container arrays, so every
        // index is valid for bgViews and sellBackViews.
        for(int index = 0; index < sellPriceViews.length; index++){
            bgViews[index].setOnClickListener(clickListener);
            sellBackViews[index].setOnClickListener(clickListener);
        }
    }

    /**
     * Records with a MarketID of zero or below are dropped and the previous record stays on
     * screen; a null stock throws here because its field is read first.
     */
    public void updateData(PbStockRecord stock){
        if(stock.MarketID <= 0)
            return;

        stockRecord = stock;
        updateCtrls();
    }

    public void updateCtrls(){
        if(stockRecord == null)
            return;

        // Field ids 3 and 4 are formatted by PbViewTools.getStringByFieldID; their colours below
        // come from comparing nHighPrice and nLowPrice with nLastClear.
        topPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 3));
        lowPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 4));

        topPriceView.setTextColor(PbViewTools.getColor(stockRecord.HQRecord.nHighPrice, stockRecord.HQRecord.nLastClear));
        lowPriceView.setTextColor(PbViewTools.getColor(stockRecord.HQRecord.nLowPrice, stockRecord.HQRecord.nLastClear));

        String szView = new String();
        // At most five levels are shown; with fewer sell prices the remaining rows keep their
        // earlier text, e.g. a sellPrice array of length 3 leaves rows 4 and 5 untouched.
        for(int i =0; i < stockRecord.HQRecord.sellPrice.length && i < 5; i++){
            // Formatted with the record's PriceDecimal and PriceRate; each price is coloured by
            // comparing it with nLastClear, the same rule as the high and low rows.
            szView = PbViewTools.getStringByPrice(stockRecord.HQRecord.sellPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
            sellPriceViews[i].setText(szView);
            sellPriceViews[i].setTextColor(PbViewTools.getColor(stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.nLastClear));
            {
                // Volume for the same level, read from sellVolume with the index used for
                // sellPrice.
                szView = PbViewTools.getStringByVolume(stockRecord.HQRecord.sellVolume[i], stockRecord.MarketID, 1, 6, false, false);
            }
            sellVolumeViews[i].setText(szView);
        }
        // Buy side mirrors the sell loop, with the same five-row limit and the same formatting and
        // colouring.
        for(int i =0; i < stockRecord.HQRecord.buyPrice.length && i < 5; i++){
            szView = PbViewTools.getStringByPrice(stockRecord.HQRecord.buyPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
            buyPriceViews[i].setText(szView);
            buyPriceViews[i].setTextColor(PbViewTools.getColor(stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.nLastClear));
            {
                szView = PbViewTools.getStringByVolume(stockRecord.HQRecord.buyVolume[i], stockRecord.MarketID, 1, 6, false, false);
            }
            buyVolumeViews[i].setText(szView);
        }
    }

    /**
     * Changes only the inflated child's height, not this container's; the float is truncated, e.g.
     * 120.7 becomes 120. Returns early if rootView has not been created yet.
     */
    public void setHeight(float height) {
        if (rootView == null) {
            return;
        }
        // The cast holds because initView gave rootView LinearLayout params, which is what
        // LayoutParams resolves to inside this class.
        LayoutParams params = (LayoutParams) rootView.getLayoutParams();
        params.height = (int) height;
        rootView.setLayoutParams(params);
        requestLayout();
    }

    /**
     * Maps the clicked view's id to the text shown in that row, so the callback receives display
     * text, such as "----" after resetViewsToDefaultValue, not a numeric price.
     */
    class FiveClickListener implements OnClickListener{

        @Override
        public void onClick(View view) {
            String szPrice = "";
            int viewId = view.getId();
            if (viewId == R.id.buy1) {
                szPrice = buyPriceViews[0].getText().toString();
            } else if (viewId == R.id.buy2) {
                szPrice = buyPriceViews[1].getText().toString();
            } else if (viewId == R.id.buy3) {
                szPrice = buyPriceViews[2].getText().toString();
            } else if (viewId == R.id.buy4) {
                szPrice = buyPriceViews[3].getText().toString();
            } else if (viewId == R.id.buy5) {
                szPrice = buyPriceViews[4].getText().toString();
            } else if (viewId == R.id.sell1) {
                szPrice = sellPriceViews[0].getText().toString();
            } else if (viewId == R.id.sell2) {
                szPrice = sellPriceViews[1].getText().toString();
            } else if (viewId == R.id.sell3) {
                szPrice = sellPriceViews[2].getText().toString();
            } else if (viewId == R.id.sell4) {
                szPrice = sellPriceViews[3].getText().toString();
            } else if (viewId == R.id.sell5) {
                szPrice = sellPriceViews[4].getText().toString();
            } else if (viewId == R.id.top_price_ll) {
                szPrice = topPriceView.getText().toString();
            } else if (viewId == R.id.low_price_ll) {
                szPrice = lowPriceView.getText().toString();
            }

            // For an id outside the twelve handled rows szPrice stays empty, and the empty string
            // is still delivered.
            if(callback != null)
                callback.onObjectCallback(szPrice);
        }
    }

    /**
     * Only level price and volume cells are blanked; the two extra price rows, all text colours
     * and stockRecord keep their values, so a later updateCtrls call redraws the stored record.
     * The null checks let this run before initCtrls.
     */
    public void resetViewsToDefaultValue() {
        //买盘
        if (buyPriceViews != null) {
            for (TextView textView : buyPriceViews) {
                textView.setText("----");
            }
        }
        if (buyVolumeViews != null) {
            for (TextView textView : buyVolumeViews) {
                textView.setText("----");
            }
        }
        //卖盘
        if (sellPriceViews != null) {
            for (TextView textView : sellPriceViews) {
                textView.setText("----");
            }
        }
        if (sellVolumeViews != null) {
            for (TextView textView : sellVolumeViews) {
                textView.setText("----");
            }
        }
    }
}
