/*
 * Shows a five-level order book (five sell and five buy price/volume rows) above a scrolling list
 * of recent trades, inside a themed RelativeLayout. Callers pass a stock record and a trade list
 * to updateData: updateWuDangPrices fills the ten price rows, and updateMingXi hands the trades to
 * the inner DetailAdapter, which either rebuilds its rows or inserts only the newly arrived ones.
 * relayoutDetail derives how many trade rows fit from the view height. It runs on height changes
 * and on each tap that toggles between collapsed (best sell and best buy row only) and expanded.
 * The collapsed flag, detailRowCount and forStock are shared by the layout code, the adapter and
 * the default row counts.
 */
package com.galrero.pbmobile.stockdetail.common.wudang;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;

public class PbFFWuDangView extends RelativeLayout implements PbOnThemeChangedListener
{
    public static final String TAG = PbFFWuDangView.class.getSimpleName();
    /**
     * Fallback trade-row counts used by getDefaultDetailNum until a height-based count exists. The
     * collapsed counts are larger than the expanded ones, matching the room freed when eight price
     * rows are hidden.
     */
    private static final int ROWS_COLLAPSED_FOR_STOCK = 17;
    private static final int ROWS_EXPANDED_FOR_STOCK = 11;
    private static final int ROWS_COLLAPSED = 12;
    private static final int ROWS_EXPANDED = 7;

    /**
     * Last trade list passed in by the caller. It is only read here; the adapter keeps its own
     * trimmed copy in dealRecords.
     */
    ArrayList<PbCJListData> dealList;

    PbStockRecord stockRecord;
    /**
     * Set to true on every fold toggle and never reset in this class, so a caller can tell that
     * the fold state was chosen by a tap.
     */
    public boolean userChangeState;
    /**
     * Direction icons drawn beside trade prices; applyThemeResources reloads them from the theme.
     */
    Drawable priceUpIcon;
    Drawable priceDownIcon;
    LinearLayout detailListContainer;
    RecyclerView detailList;
    TextView moreDetailView;
    TextView detailTipView;
    LinearLayout spareLinearLayout;
    LinearLayout fivePriceLayout;
    TextView spareTextViewV;
    TextView spareTextViewW;
    FrameLayout spareFrameLayout;
    /**
     * Stored by setHaveFiveDang; in the shown code only a false value has an effect, which is
     * forcing the collapsed layout.
     */
    boolean showFiveDang = true;
    boolean forStock = false;
    DetailAdapter detailAdapter;
    PbAutoScaleTextView[] sellPriceViews;
    TextView[] sellAmountViews;
    PbAutoScaleTextView[] buyPriceViews;
    TextView[] buyAmountViews;
    LinearLayout[] buyRows;
    LinearLayout[] sellRows;
    /**
     * Recomputed only by the landscape layout routine, from the view height; it starts at 17.
     */
    int maxDetailRows = 17;
    /**
     * True shows only the best sell and buy rows and gives the freed height to the trade list;
     * toggled by taps through toggleFoldState.
     */
    boolean collapsed = false;
    /**
     * Chooses the layout routine in relayoutDetail: true reserves room for the more-detail link,
     * false hides that link.
     */
    boolean portrait = true;
    /**
     * Number of trade rows that fit the list. It is seeded with getDefaultDetailNum, set from the
     * height by the layout routines, and used by the adapter to cap how many records it keeps.
     */
    int detailRowCount;
    /**
     * Height the layout was last fitted to; while it is zero or negative, relayoutDetail does
     * nothing.
     */
    int viewHeight;
    boolean inflated;
    /**
     * Position of the last ACTION_DOWN, the origin for the drag distance measured on each move.
     */
    PointF touchDownPoint;
    boolean touchMoved;
    onViewClicker viewClicker;
    /**
     * Trade-order setting, re-read from PbSettingDataManager before each use. With 0 the incoming
     * order is kept and new trades go to the top; with 1 the rows are reversed and new trades go
     * to the bottom.
     */
    int cjDetailIndex = 0;
    /**
     * Visibility last requested through setMoreDetailVisibility, kept so updateMingXi can restore
     * it after hiding the link for an empty trade list.
     */
    private int moreDetailVisibility = View.VISIBLE;


    /**
     * Shared by the price block and the trade list, so a drag over either one is not taken as a
     * tap.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            boolean valid = false;
            int action = (event.getActionMasked()) & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN)
            {
                PbLog.d("PbGesture", " wu_dang_detail_list action down");
                PointF p = new PointF(event.getX(), event.getY());
                touchDownPoint = p;
                touchMoved = false;
                valid = false;
            }
            else if (action == MotionEvent.ACTION_MOVE)
            {
                PointF p = new PointF(event.getX(), event.getY());
                float distance = PbViewTools.getDistanceOf2p(touchDownPoint, p);
                PbLog.d("PbGesture", " wu_dang_detail_list action move. distance:" + distance);
                // A 30 px threshold separates a drag from a tap; once passed, touchMoved stays
                // true until the next DOWN.
                if (distance > 30)
                {
                    touchMoved = true;
                }
                // Every MOVE is consumed, so the view's own onTouchEvent never receives moves.
                valid = true;
            }
            else if (action == MotionEvent.ACTION_UP)
            {
                // Consuming the UP that ends a drag keeps the view's own touch handling from
                // turning it into a click, so dragging over the price block does not toggle the
                // fold state. DOWN is not consumed, which lets a clickable view keep receiving the
                // gesture.
                if (touchMoved)
                {
                    PbLog.d("PbGesture", " wu_dang_detail_list action up");
                    valid = true;
                }
            }
            return valid;
        }
    };

    /**
     * Code-created instances default to portrait, which uses the layout with the more-detail link.
     */
    public PbFFWuDangView(Context context)
    {
        this(context, true);
    }

    public PbFFWuDangView(Context context, boolean portrait)
    {
        this(context, null, portrait);
    }

    public PbFFWuDangView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (attrs != null)
        {
            // The pbPortrait attribute defaults to true when absent, the same default as the
            // code-only constructors.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbOrientation);
            if (ta != null)
            {
                portrait = ta.getBoolean(R.styleable.PbOrientation_pbPortrait, true);
            }
            ta.recycle();
        }
        initViews();
    }

    /**
     * Takes the orientation directly and ignores any attribute, for callers that know the screen
     * mode.
     */
    public PbFFWuDangView(Context context, AttributeSet attrs, boolean portrait)
    {
        super(context, attrs);
        this.portrait = portrait;
        initViews();
    }

    /**
     * Only stores the inputs without redrawing; updateData(record, list) stores and refreshes in
     * one call.
     */
    public void setIPChengjiao(PbStockRecord record, ArrayList<PbCJListData> list)
    {
        stockRecord = record;
        dealList = list;
    }

    public void setMoreDetailVisibility(int visibility)
    {
        // Hidden at once, and remembered so a later non-empty trade list shows or hides the link
        // to match.
        moreDetailView.setVisibility(visibility);
        moreDetailVisibility = visibility;
    }

    public void setViewClickListener(onViewClicker lis)
    {
        viewClicker = lis;
    }

    /**
     * The adapter is notified so bound rows redraw in the chosen mode (hidden zengcang column,
     * side-based colors, volume-unit scaling). detailRowCount is not recomputed here, so the
     * stock-specific defaults apply only where getDefaultDetailNum is next used.
     */
    public void setForStock(boolean forStock)
    {
        this.forStock = forStock;
        requestLayout();
        if (detailAdapter != null)
        {
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires the view to already have RelativeLayout.LayoutParams, because of the cast below.
     * Width is always forced to -1, which is MATCH_PARENT.
     */
    public void setHeight(int height)
    {
        int width = -1;
        ViewGroup.LayoutParams lp = getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
        params.width = width;
        if (height != 0)
        {
            // A height of 0 means MATCH_PARENT. viewHeight is still stored as 0 below, so
            // relayoutDetail skips work until the global layout listener records the real height.
            params.height = height;
        }
        else
        {
            params.height = -1;
        }
        setLayoutParams(params);
        viewHeight = height;
        relayoutDetail();
    }

    /**
     * Only false has an effect: it forces collapsed mode and refits the list. Passing true leaves
     * the fold state unchanged.
     */
    public void setHaveFiveDang(boolean showFiveDang)
    {
        this.showFiveDang = showFiveDang;
        if (!showFiveDang)
        {
            collapsed = true;
            relayoutDetail();
        }
    }

    /**
     * Vertical padding in pixels, subtracted from the list height once per price block edge and
     * once more for the list.
     */
    private int getPaddingHeight()
    {
        return getContext().getResources().getDimensionPixelSize(R.dimen.pb_detail_wudang_padding_height);
    }

    /**
     * Runs only when the view is inflated from XML; initViews has already run by then in every
     * constructor.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        inflated = true;
    }

    /**
     * Every constructor calls this once. The layout must be inflated before the findViewById
     * calls, and the row arrays must be bound before any relayoutDetail call iterates them.
     */
    private void initViews()
    {
        View.inflate(getContext(), R.layout.pb_detail_trend_new_wudang, this);
        fivePriceLayout = (LinearLayout) findViewById(R.id.wu_dang_five_price_ll);
        detailList = (RecyclerView) findViewById(R.id.wu_dang_detail_list);
        moreDetailView = (TextView) findViewById(R.id.wu_dang_check_more_detail);
        detailTipView = (TextView) findViewById(R.id.wu_dang_detail_tip);

        fivePriceLayout.setOnTouchListener(touchListener);
        detailList.setOnTouchListener(touchListener);

        detailListContainer = (LinearLayout) findViewById(R.id.wu_dang_detail_list_ll);
        // Built through an overridable hook, so a subclass can supply its own adapter type.
        detailAdapter = createDetailAdapter();
        detailList.setLayoutManager(new LinearLayoutManager(getContext()));
        detailList.setAdapter(detailAdapter);
        ((DefaultItemAnimator) detailList.getItemAnimator()).setSupportsChangeAnimations(false);

        bindPriceViews();
        moreDetailView.setOnClickListener(v ->
        {
            if (viewClicker != null)
            {
                viewClicker.onClick();
            }
        });

        // This listener runs on every layout pass, not only the first, so the detail list is
        // re-fitted whenever the view's height changes (only then: relayoutDetail sets layout
        // params, which asks for another layout pass).
        getViewTreeObserver().addOnGlobalLayoutListener(() ->
        {
            // Skips identical heights, so the layout work below runs only when the measured height
            // actually changes.
            if (viewHeight == getHeight())
            {
                return;
            }
            viewHeight = getHeight();
            relayoutDetail();
        });

        // A tap on the price block toggles the fold state, unless touchListener consumed the UP
        // because the touch was a drag.
        fivePriceLayout.setOnClickListener(view -> {
            PbLog.d("PbGesture", " wu_dang_five_price_ll on click.");
            toggleFoldState();
        });
        // Detects taps on individual trade rows with a GestureDetector and toggles the fold state
        // for them; the detector is fed events from both the intercept and the touch callbacks.
        detailList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener()
        {

            final GestureDetector gestureDetector = new GestureDetector(detailList.getContext(),
                    new GestureDetector.SimpleOnGestureListener()
                    {

                        // Maps the tap point to an adapter position, or returns NO_POSITION when
                        // no row lies under it (for example in empty space below the last row).
                        private int getTappedPosition(MotionEvent event)
                        {
                            View child = detailList.findChildViewUnder(event.getX(), event.getY());
                            if (child == null)
                            {
                                return RecyclerView.NO_POSITION;
                            }
                            return detailList.getChildAdapterPosition(child);
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent event)
                        {
                            try
                            {
                                int position = getTappedPosition(event);
                                // Taps outside any row are ignored, so they do not fold or unfold
                                // the view.
                                if (position < 0)
                                {
                                    return false;
                                }
                                toggleFoldState();
                                return true;
                            }
                            catch (Exception e)
                            {
                                // Any failure while resolving the tapped row is printed and the
                                // tap is reported as unhandled.
                                e.printStackTrace();
                            }
                            return false;
                        }

                    });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
            {
                return gestureDetector.onTouchEvent(e);
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e)
            {
                gestureDetector.onTouchEvent(e);
            }
        });
        detailTipView.setOnClickListener(view -> toggleFoldState());
        detailListContainer.setOnClickListener(view -> toggleFoldState());

        // collapsed and forStock are still false here, so the seed is ROWS_EXPANDED, 7, until a
        // layout pass computes the real count.
        detailRowCount = getDefaultDetailNum();

        applyThemeResources();
        // Read once here so the first bind uses the stored order; later code re-reads it before
        // each reorder.
        cjDetailIndex = PbSettingDataManager.getRightCjDetailIndex();
        updateFoldArrow();
    }

    /**
     * Overridable factory for the trade-list adapter.
     */
    protected DetailAdapter createDetailAdapter()
    {
        return new DetailAdapter();
    }

    /**
     * Reloads the direction icons and rebuilds the rounded background from theme colors, so
     * onThemeChanged can call it again after a theme switch.
     */
    private void applyThemeResources()
    {
        priceUpIcon = PbThemeManager.getInstance().getDrawableByResourceId("pb_price_up_icon");
        priceDownIcon = PbThemeManager.getInstance().getDrawableByResourceId("pb_price_down_icon");
        setBackground(PbThemeManager.getInstance().createBackgroundRectShape(2, "c_24_6", "c_24_9"));
    }

    /**
     * Landscape fit: hides the more-detail link, shows one or five rows per side, and gives the
     * rest of the height to the trade list without trimming the list to whole rows.
     */
    private void layoutDetailListSimple()
    {
        int rowPriceHeight = getPriceItemHeight();
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowPriceHeight);
        int listHeight;
        if (moreDetailView != null)
        {
            moreDetailView.setVisibility(GONE);
        }
        if (collapsed)
        {
            if (sellRows != null)
            {
                for (LinearLayout row : sellRows)
                {
                    // In collapsed mode only the best-level rows (s1 and b1) stay; they get the
                    // price-row height, and every other row is hidden.
                    if (row.getId() == R.id.trend_s1_rl)
                    {
                        row.setLayoutParams(rowLp);
                    }
                    else
                    {
                        row.setVisibility(View.GONE);
                    }
                }
            }
            if (buyRows != null)
            {
                for (LinearLayout row : buyRows)
                {
                    if (row.getId() == R.id.trend_b1_rl)
                    {
                        row.setLayoutParams(rowLp);
                    }
                    else
                    {
                        row.setVisibility(View.GONE);
                    }
                }
            }
            // Collapsed: two price rows plus padding above and below the price block. Example:
            // viewHeight 1000, row 60, padding 10 gives 1000 - 120 - 20 = 860.
            listHeight = viewHeight - 2 * rowPriceHeight - getPaddingHeight() * 2;
        }
        else
        {
            if (sellRows != null)
            {
                for (LinearLayout row : sellRows)
                {
                    // Rows hidden while collapsed must be made visible again when expanding.
                    row.setVisibility(View.VISIBLE);
                    row.setLayoutParams(rowLp);
                }
            }
            if (buyRows != null)
            {
                for (LinearLayout row : buyRows)
                {
                    row.setVisibility(View.VISIBLE);
                    row.setLayoutParams(rowLp);
                }
            }
            // Expanded: five sell plus five buy rows. With the same numbers, 1000 - 600 - 20 =
            // 380.
            listHeight = viewHeight - 5 * 2 * rowPriceHeight - getPaddingHeight() * 2;
        }
        int itemHeight = getDetailItemHeight();
        listHeight = listHeight - getPaddingHeight() - getFenShiTipItemHeight();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
        detailListContainer.setLayoutParams(lp);

        // Whole rows that fit at the nominal 28 dp height. When none fit, the item height and
        // maxDetailRows keep their old values.
        detailRowCount = listHeight / itemHeight;
        if (detailRowCount <= 0)
        {
            return;
        }
        // Spreads the leftover pixels across rows. Example: a 326 px list gives 326 / 28 = 11
        // rows, each 326 / 11 = 29 px tall.
        itemHeight = listHeight / detailRowCount;
        setListItemHeight(itemHeight);
        // Ignores the fold state and the padding and counts one extra row, so it is an upper bound
        // for the whole view height.
        maxDetailRows = (viewHeight - 2 * getPriceItemHeight() - getFenShiTipItemHeight()) / getDetailItemHeight() + 1;

    }

    /**
     * Portrait fit: same row hiding as the landscape routine, but it also reserves the more-detail
     * link height and shrinks the list to a whole number of rows.
     */
    private void layoutDetailListWithGoMore()
    {
        int rowPriceHeight = getPriceItemHeight();
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowPriceHeight);
        int listHeight;
        if (collapsed)
        {
            if (sellRows != null)
            {
                for (LinearLayout row : sellRows)
                {
                    if (row.getId() == R.id.trend_s1_rl)
                    {
                        row.setLayoutParams(rowLp);
                    }
                    else
                    {
                        row.setVisibility(View.GONE);
                    }
                }
            }
            if (buyRows != null)
            {
                for (LinearLayout row : buyRows)
                {
                    if (row.getId() == R.id.trend_b1_rl)
                    {
                        row.setLayoutParams(rowLp);
                    }
                    else
                    {
                        row.setVisibility(View.GONE);
                    }
                }
            }
            listHeight = viewHeight - 2 * rowPriceHeight - getPaddingHeight() * 2;
        }
        else
        {
            if (sellRows != null)
            {
                for (LinearLayout row : sellRows)
                {
                    row.setVisibility(View.VISIBLE);
                    row.setLayoutParams(rowLp);
                }
            }
            if (buyRows != null)
            {
                for (LinearLayout row : buyRows)
                {
                    row.setVisibility(View.VISIBLE);
                    row.setLayoutParams(rowLp);
                }
            }
            listHeight = viewHeight - 5 * 2 * rowPriceHeight - getPaddingHeight() * 2;
        }
        int itemHeight = getDetailItemHeight();
        // Also subtracts the 24 dp link height and the 20 dp tip height. At density 1, an expanded
        // 380 px leaves 380 - 10 - 44 = 326.
        listHeight = listHeight - getPaddingHeight() - (getGoMingXiItemHeight() + getFenShiTipItemHeight());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
        detailListContainer.setLayoutParams(lp);

        detailRowCount = listHeight / itemHeight;
        if (detailRowCount <= 0)
        {
            return;
        }
        // Example: 326 / 28 = 11 rows, stretched to 326 / 11 = 29 px each. The container then
        // shrinks to 29 * 11 = 319 px, so no partial row shows; collapsed, 806 px gives 28 rows of
        // 28 px in 784 px.
        itemHeight = listHeight / detailRowCount;
        setListItemHeight(itemHeight);
        listHeight = itemHeight * detailRowCount;
        detailListContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
    }

    /**
     * Central refit entry, called by setHeight, setHaveFiveDang, the layout listener and
     * toggleFoldState. It updates detailRowCount and the adapter's item height, and does nothing
     * before a positive height is known.
     */
    private void relayoutDetail()
    {
        if (viewHeight <= 0)
        {
            return;
        }
        if (!portrait)
        {
            layoutDetailListSimple();
        }
        else
        {
            layoutDetailListWithGoMore();
        }
    }

    /**
     * Takes effect on the next bind, since onBindViewHolder applies the stored height to each row.
     */
    private void setListItemHeight(int listItemHeight)
    {
        if (detailAdapter != null)
        {
            detailAdapter.setListItemHeight(listItemHeight);
        }
    }

    /**
     * Caches the five views per side in level order, so index 0 is level 1. updateWuDangPrices
     * relies on that order, and the layout routines find the level-1 rows by id.
     */
    private void bindPriceViews()
    {
        PbAutoScaleTextView[] sp = new PbAutoScaleTextView[]{
                (PbAutoScaleTextView) findViewById(R.id.trend_s1_price),
                (PbAutoScaleTextView) findViewById(R.id.trend_s2_price),
                (PbAutoScaleTextView) findViewById(R.id.trend_s3_price),
                (PbAutoScaleTextView) findViewById(R.id.trend_s4_price),
                (PbAutoScaleTextView) findViewById(R.id.trend_s5_price)};

        TextView[] sa = new TextView[]{
                (TextView) findViewById(R.id.trend_s1_amount),
                (TextView) findViewById(R.id.trend_s2_amount),
                (TextView) findViewById(R.id.trend_s3_amount),
                (TextView) findViewById(R.id.trend_s4_amount),
                (TextView) findViewById(R.id.trend_s5_amount)};

        PbAutoScaleTextView[] bp = new PbAutoScaleTextView[]{
                (PbAutoScaleTextView) findViewById(R.id.trend_b1_price),
                (PbAutoScaleTextView) findViewById(R.id.trend_b2_price),
                (PbAutoScaleTextView) findViewById(R.id.trend_b3_price),
                (PbAutoScaleTextView) findViewById(R.id.trend_b4_price),
                (PbAutoScaleTextView) findViewById(R.id.trend_b5_price)};

        TextView[] ba = new TextView[]{
                (TextView) findViewById(R.id.trend_b1_amount),
                (TextView) findViewById(R.id.trend_b2_amount),
                (TextView) findViewById(R.id.trend_b3_amount),
                (TextView) findViewById(R.id.trend_b4_amount),
                (TextView) findViewById(R.id.trend_b5_amount)};

        LinearLayout[] sr = new LinearLayout[]{
                (LinearLayout) findViewById(R.id.trend_s1_rl),
                (LinearLayout) findViewById(R.id.trend_s2_rl),
                (LinearLayout) findViewById(R.id.trend_s3_rl),
                (LinearLayout) findViewById(R.id.trend_s4_rl),
                (LinearLayout) findViewById(R.id.trend_s5_rl)};

        LinearLayout[] br = new LinearLayout[]{
                (LinearLayout) findViewById(R.id.trend_b1_rl),
                (LinearLayout) findViewById(R.id.trend_b2_rl),
                (LinearLayout) findViewById(R.id.trend_b3_rl),
                (LinearLayout) findViewById(R.id.trend_b4_rl),
                (LinearLayout) findViewById(R.id.trend_b5_rl)};

        sellPriceViews = sp;
        sellAmountViews = sa;
        buyPriceViews = bp;
        buyAmountViews = ba;
        buyRows = br;
        sellRows = sr;
    }

    /**
     * Fallback trade-row count when no height-based count exists; for example, expanded and not
     * for a stock gives 7.
     */
    public int getDefaultDetailNum()
    {
        if (collapsed)
        {
            return forStock ? ROWS_COLLAPSED_FOR_STOCK : ROWS_COLLAPSED;
        }
        else
        {
            return forStock ? ROWS_EXPANDED_FOR_STOCK : ROWS_EXPANDED;
        }
    }

    /**
     * Nominal trade-row height, 28 dp in both modes, used as the divisor when counting rows that
     * fit.
     */
    public int getDetailItemHeight()
    {
        if (forStock)
        {
            return PbViewTools.dip2px(getContext(), 28);
        }
        return PbViewTools.dip2px(getContext(), 28);
    }

    /**
     * Height of one order-book row, taken from a dimension resource rather than a fixed dp value.
     */
    private int getPriceItemHeight()
    {
        return getContext().getResources().getDimensionPixelSize(R.dimen.pb_detail_wudang_item_height);
    }

    /**
     * Height reserved for the more-detail link in the portrait layout.
     */
    public int getGoMingXiItemHeight()
    {
        return PbViewTools.dip2px(getContext(), 24);
    }

    /**
     * Height reserved for the tip line above the list in both layouts.
     */
    public int getFenShiTipItemHeight()
    {
        return PbViewTools.dip2px(getContext(), 20);
    }

    /**
     * The background set on the next line is then replaced by the shape from applyThemeResources.
     * Rows are rebound so they pick up the new icons and colors, and the price and trade data are
     * redrawn.
     */
    @Override
    public void onThemeChanged()
    {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_6"));
        applyThemeResources();
        PbViewTools.traversalViewTheme(PbFFWuDangView.this);
        if (detailAdapter != null)
        {
            detailAdapter.notifyDataSetChanged();
        }
        updateData();
        updateFoldArrow();
    }

    /**
     * Store-and-refresh entry used by callers that receive new quotes and trades together.
     */
    public void updateData(PbStockRecord record, ArrayList<PbCJListData> list)
    {
        setIPChengjiao(record, list);
        updateData();
    }

    /**
     * Without a stock record there is nothing to format, so neither the prices nor the trades are
     * touched.
     */
    public void updateData()
    {
        if (stockRecord == null)
        {
            return;
        }
        updateWuDangPrices();
        updateMingXi();
    }

    /**
     * Chooses how to feed the adapter: a full reset when the new list is not longer than what is
     * shown, or while the list is still filling up, and otherwise an incremental insert followed
     * by a scroll to the newest end.
     */
    public void updateMingXi()
    {
        if (stockRecord == null)
        {
            return;
        }
        //查看明细，设置detailAdapter list
        if (dealList != null && dealList.size() <= detailAdapter.getItemCount())
        {
            //新数据小于等于已有数据，则需要重置
            detailAdapter.setDealRecordsAndNotifychange(dealList, true);
        }
        else
        {
            // Once at least a screenful of rows is shown, only the new trades are inserted. The
            // scroll then follows the order setting: the top for order 0, the last row for order
            // 1. A null list reaches this branch, but the adapter ignores it.
            if (detailAdapter.getItemCount() >= detailRowCount)
            {
                detailAdapter.setDealRecordsAndNotifychange(dealList, false);

                // 正序时
                cjDetailIndex = PbSettingDataManager.getRightCjDetailIndex();
                if (cjDetailIndex == 0)
                {
                    detailList.scrollToPosition(0);
                }
                else
                {
                    detailList.scrollToPosition(detailAdapter.getItemCount() - 1);
                }
            }
            else
            {
                //初始化时，需要展示全部数据
                detailAdapter.setDealRecordsAndNotifychange(dealList, true);
            }
        }
        // An empty list always hides the more-detail link; a non-empty list shows it only if the
        // caller has not hidden it.
        if (dealList != null)
        {
            if (dealList.size() == 0)
            {
                moreDetailView.setVisibility(GONE);
            }
            else
            {
                moreDetailView.setVisibility(moreDetailVisibility == View.VISIBLE ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Refits first so detailRowCount already matches the new mode before the adapter trims the
     * records to it. The record check comes after the flag flip, so the fold state changes even
     * without data.
     */
    private void toggleFoldState()
    {
        collapsed = !collapsed;
        relayoutDetail();
        userChangeState = true;
        if (stockRecord == null)
        {
            return;
        }
        detailAdapter.setDealRecordsAndNotifychange(dealList, true);
        updateFoldArrow();
    }

    /**
     * Arrow down means collapsed (tap to expand); arrow up means expanded.
     */
    private void updateFoldArrow()
    {
        if (detailTipView == null)
        {
            return;
        }
        if (collapsed)
        {
            detailTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_fenshi, 0);
        }
        else
        {
            detailTipView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_fenshi, 0);
        }
    }

    /**
     * Writes the same placeholder into every view of one level array; used when the quote has no
     * depth data.
     */
    private void clearPriceTexts(TextView[] views)
    {
        if (views == null)
        {
            return;
        }
        for (TextView v : views)
        {
            v.setText("----");
        }
    }

    /**
     * Fills up to five levels per side from the quote. A missing record or price array blanks all
     * four columns.
     */
    public void updateWuDangPrices()
    {
        PbStockRecord record = stockRecord;
        if (record == null || record.HQRecord == null
                || record.HQRecord.sellPrice == null
                || record.HQRecord.buyPrice == null)
        {
            PbLog.e(TAG, "updateCtrls--->mOptionData == null");
            clearPriceTexts(sellPriceViews);
            clearPriceTexts(sellAmountViews);
            clearPriceTexts(buyAmountViews);
            clearPriceTexts(buyPriceViews);
            return;
        }
        String allPrice = "";
        //记录当前涨跌价
        int currentPrice = PbViewTools.getCustomZDPrice(record);
        // Stops at five even when the quote holds more levels, since only five views exist per
        // side.
        for (int i = 0; i < record.HQRecord.sellPrice.length && i < 5; i++)
        {
            if (record.HQRecord.sellPrice[i] < 0)
            {
                sellPriceViews[i].setText("----");
            }
            else
            {
                allPrice = PbViewTools.getStringByPrice(record.HQRecord.sellPrice[i], 0, record.PriceDecimal, record.PriceRate);
                sellPriceViews[i].setText(allPrice);
            }
            // Color is computed from the raw price even when a negative price was shown as the
            // placeholder.
            sellPriceViews[i].setTextColor(PbViewTools.getColor(record.HQRecord.sellPrice[i], currentPrice));

            // Missing or negative volumes show the placeholder, checked per level, independently
            // of the price.
            if (record.HQRecord.sellVolume == null ||
                    record.HQRecord.sellVolume[i] < 0)
            {
                sellAmountViews[i].setText("----");
            }
            else
            {
                allPrice = formatVolume(record.HQRecord.sellVolume[i], record, forStock, false);
                sellAmountViews[i].setText(allPrice);
            }
            sellAmountViews[i].setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        }

        for (int i = 0; i < record.HQRecord.buyPrice.length && i < 5; i++)
        {
            if (record.HQRecord.buyPrice[i] < 0)
            {
                buyPriceViews[i].setText("----");
            }
            else
            {
                allPrice = PbViewTools.getStringByPrice(record.HQRecord.buyPrice[i], 0, record.PriceDecimal, record.PriceRate);
                buyPriceViews[i].setText(allPrice);
            }
            buyPriceViews[i].setTextColor(PbViewTools.getColor(record.HQRecord.buyPrice[i], currentPrice));
            if (record.HQRecord.buyVolume == null ||
                    record.HQRecord.buyVolume[i] < 0)
            {
                buyAmountViews[i].setText("----");
            }
            else
            {
                allPrice = formatVolume(record.HQRecord.buyVolume[i], record, forStock, false);
                buyAmountViews[i].setText(allPrice);
            }
            buyAmountViews[i].setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        }
    }


    /**
     * Overridable volume formatter; forAdapter is true for trade rows and false for order-book
     * levels.
     */
    protected String formatVolume(int vol, PbStockRecord record, boolean forStock, boolean forAdapter)
    {
        return PbViewTools.getStringByVolume(
                vol,
                record.MarketID,
                record.VolUnit,
                6,
                forAdapter,
                forStock
        );
    }

    /**
     * Holds at most a screenful of trades plus a few incrementally inserted ones, and binds each
     * to a row showing time, kaiping, price, volume and zengcang.
     */
    public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.VH>
    {
        protected String defaultString;
        protected String defaultShortString;
        protected ArrayList<PbCJListData> dealRecords;
        protected LayoutInflater mInflater;
        protected int listItemHeight;

        public DetailAdapter()
        {
            // Placeholder texts are loaded once, when the adapter is created, for use with missing
            // fields.
            mInflater = LayoutInflater.from(getContext());
            defaultString = getContext().getString(R.string.IDS_Null);
            defaultShortString = getContext().getString(R.string.IDS_short_Null);
            dealRecords = new ArrayList<>();
        }

        /**
         * Inserts one record and notifies the insertion. Rows after it are also refreshed unless
         * it went at the end.
         */
        public void addData(int position, PbCJListData data)
        {
            dealRecords.add(position, data);
            notifyItemInserted(position);
            if (position != getItemCount())
            {
                notifyItemRangeChanged(position, getItemCount());
            }
        }

        public void addData(int position, int itemCount, ArrayList<PbCJListData> data)
        {
            dealRecords.addAll(position, data);
            // The range after the inserted rows is then refreshed as well.
            notifyItemRangeInserted(position, itemCount);
            if (position != getItemCount())
            {
                notifyItemRangeChanged(position, getItemCount());
            }
        }

        /**
         * Removes one record and refreshes the rows after it. Removing the last row needs no range
         * refresh.
         */
        public void removeData(int position)
        {
            dealRecords.remove(position);
            notifyItemRemoved(position);
            if (position != getItemCount())
            {//如果移除的是最后一个，忽略
                notifyItemRangeChanged(position, getItemCount());
            }
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View v = mInflater.inflate(R.layout.pb_detail_mingxi_item, parent, false);
            VH h = new VH(v);
            return h;
        }

        /**
         * Rebinds the whole row each time: the height, the direction icon, the texts and the
         * colors for both display modes.
         */
        @Override
        public void onBindViewHolder(@NonNull VH holder, int position)
        {
            if (forStock)
            {
                holder.zengcangView.setVisibility(View.GONE);
            }
            // Before the first fit the stored height is 0, and the row keeps its inflated height.
            if (getItemHeight() > 0)
            {
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight());
                holder.itemView.setLayoutParams(lp);
            }
            if (dealRecords == null)
            {
                holder.reset();
                return;
            }
            // A position past the list leaves the row showing whatever it was last bound to.
            if (position >= dealRecords.size())
            {
                //已经被删除
                return;
            }
            PbCJListData data = dealRecords.get(position);
            if (data == null)
            {
                holder.reset();
                return;
            }
            PbCJListData prevData = null;
            // Both calls use the same time. The first call gets hh:mm from time / 100; the second
            // passes the record as its own predecessor, so the difference is 0 and the seconds
            // part is shown.
            holder.timeView.setText(getTime(data, prevData, true));
            holder.timeSecView.setText(getTime(data, data, false));

            // Direction 0 shows no icon, 1 the up icon, and any other value the down icon.
            if (data.priceDirection == 0)
            {
                holder.priceView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.priceView.setCompoundDrawablePadding(PbViewTools.dip2px(getContext(), 2.0f));
            }
            else if (data.priceDirection == 1)
            {
                holder.priceView.setCompoundDrawablesWithIntrinsicBounds(null, null, priceUpIcon, null);
                holder.priceView.setCompoundDrawablePadding(PbViewTools.dip2px(getContext(), 2.0f));
            }
            else
            {
                holder.priceView.setCompoundDrawablesWithIntrinsicBounds(null, null, priceDownIcon, null);
                holder.priceView.setCompoundDrawablePadding(PbViewTools.dip2px(getContext(), 2.0f));
            }
            holder.kaipingView.setText(getKaiping(data));
            holder.priceView.setText(getPrice(data));
            holder.amountView.setText(getXianShou(data));
            holder.zengcangView.setText(getZengcang(data));

            if (data != null)
            {
                // A nonzero per-record color wins; 0 falls back to the theme color.
                if (data.color != 0)
                {
                    holder.priceView.setTextColor(data.color);
                }
                else
                {
                    holder.priceView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
                }
            }
            else
            {
                holder.priceView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
            }
            // In stock mode, the side text is matched against two literal markers, and the side
            // and volume get the down, up or equal theme color. Otherwise the per-record
            // tradeDirectColor is used when nonzero.
            if (forStock)
            {
                if (data.kaiping.equals("卖"))
                {
                    holder.kaipingView.setTextColor(PbThemeManager.getInstance().getDownColor());
                    holder.amountView.setTextColor(PbThemeManager.getInstance().getDownColor());
                }
                else if (data.kaiping.equals("买"))
                {
                    holder.kaipingView.setTextColor(PbThemeManager.getInstance().getUpColor());
                    holder.amountView.setTextColor(PbThemeManager.getInstance().getUpColor());
                }
                else
                {
                    holder.kaipingView.setTextColor(PbThemeManager.getInstance().getEqualColor());
                    holder.amountView.setTextColor(PbThemeManager.getInstance().getEqualColor());
                }
            }
            else
            {
                if (data != null
                        && data.tradeDirectColor != 0)
                {
                    holder.amountView.setTextColor(data.tradeDirectColor);
                    holder.kaipingView.setTextColor(data.tradeDirectColor);
                }
                else
                {
                    holder.amountView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
                    holder.kaipingView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
                }
            }
            // Theme styling is applied last, so it runs after all the colors set above.
            PbThemeManager.getInstance().setBackgroundColor(holder.zengcangLayout, "c_24_7");
            PbViewTools.traversalViewTheme(holder.itemView);
            return;
        }

        /**
         * With reSet, rebuilds from the first detailRowCount records, reversing them for order 1.
         * Without it, only the trades missing from the top are inserted, falling back to a rebuild
         * when the lists diverge.
         */
        public void setDealRecordsAndNotifychange(ArrayList<PbCJListData> dealRecords, boolean reSet)
        {
            if (reSet)
            {
                this.dealRecords.clear();
                if (dealRecords != null)
                {
                    // A non-positive row count falls back to the default, so a list is never
                    // trimmed to zero rows before the first fit.
                    if (detailRowCount <= 0)
                    {
                        detailRowCount = getDefaultDetailNum();
                    }
                    int maxItemCount = Math.min(dealRecords.size(), detailRowCount);
                    // addAll copies the sub-list's elements, so later changes to the caller's list
                    // do not alter the rows.
                    this.dealRecords.addAll(dealRecords.subList(0, maxItemCount));

                    // 正序时
                    cjDetailIndex = PbSettingDataManager.getRightCjDetailIndex();
                    if (cjDetailIndex == 1)
                    {
                        Collections.reverse(this.dealRecords);
                    }
                }
                notifyDataSetChanged();
            }
            else
            {
                if (dealRecords != null)
                {
                    if (detailRowCount <= 0)
                    {
                        detailRowCount = getDefaultDetailNum();
                    }
                    int maxItemCount = Math.min(dealRecords.size(), detailRowCount);
                    ArrayList<PbCJListData> newDealRecords = new ArrayList<>(maxItemCount);
                    newDealRecords.addAll(dealRecords.subList(0, maxItemCount));

                    ArrayList<PbCJListData> myDealRecords = new ArrayList<>();
                    myDealRecords.addAll(this.dealRecords);


                    // An incoming list shorter than the rows shown cannot be merged, so everything
                    // is rebuilt.
                    if (dealRecords.size() < this.dealRecords.size())
                    {
                        //新数据条数比已有的数据条数少，则全部重置为新数据
                        setDealRecordsAndNotifychange(dealRecords, true);
                        return;
                    }

                    // 正序时
                    cjDetailIndex = PbSettingDataManager.getRightCjDetailIndex();
                    if (cjDetailIndex == 1)
                    {
                        // The copy is put back into incoming order for order 1, so its first
                        // element lines up with the first incoming record.
                        Collections.reverse(myDealRecords);
                    }

                    ArrayList<PbCJListData> newItems = filterNewRecords(newDealRecords, myDealRecords);
                    if (newItems != null)
                    {
                        // More than two new trades, or more than ten rows above the fitted count,
                        // triggers a rebuild. Example: rows [C,B,A], incoming [E,D,C,B,A] gives
                        // new [E,D]; for order 0 they are inserted at the top as [E,D,C,B,A].
                        if (newItems.size() > 2 || getItemCount() > detailRowCount + 10)
                        {
                            //差距过大，或者新数据多出现两条，就重置数据源
                            setDealRecordsAndNotifychange(dealRecords, true);
                            return;
                        }
                        else
                        {
                            int count = newItems.size();
                            int index;
                            // For order 1 the shown rows run oldest first, so new trades are
                            // reversed and appended. With the example, [A,B,C] becomes
                            // [A,B,C,D,E].
                            if (cjDetailIndex == 1)
                            {
                                if (count > 1)
                                {
                                    Collections.reverse(newItems);
                                    addData(getItemCount(), count, newItems);
                                }
                                else
                                {
                                    for (index = newItems.size() - 1; index >= 0; index--)
                                    {
                                        PbCJListData entry = newItems.get(index);
                                        addData(getItemCount(), entry);
                                    }
                                }
                            }
                            else
                            {
                                if (count > 1)
                                {
                                    addData(0, count, newItems);
                                }
                                else
                                {
                                    for (index = count - 1; index >= 0; index--)
                                    {
                                        addData(0, newItems.get(index));
                                    }
                                }
                            }
                        }

                    }
                    else
                    {
                        // Null from filterNewRecords covers no shown rows, no incoming rows, or no
                        // new trade at the top; each case rebuilds.
                        setDealRecordsAndNotifychange(dealRecords, true);
                    }
                }
            }
        }

        public void setListItemHeight(int listItemHeight)
        {
            this.listItemHeight = listItemHeight;
        }

        public int getItemHeight()
        {
            return listItemHeight;
        }


        @Override
        public int getItemCount()
        {
            return dealRecords != null ? dealRecords.size() : 0;
        }

        /**
         * A record with time 0 and a price that parses to 0 counts as empty and shows the
         * placeholder.
         */
        protected String getTime(PbCJListData data, PbCJListData prevData, boolean omit)
        {
            return data == null || (data.time == 0 && PbSTD.StringToValue(data.now) == 0.0f) ? defaultString : getOmitTime(data, prevData, omit);
        }

        /**
         * -1 marks an unknown volume. In stock mode the count is multiplied by the record's
         * VolUnit before formatting; without a record the raw number is shown.
         */
        protected String getXianShou(PbCJListData data)
        {
            if (data == null)
            {
                return defaultShortString;
            }
            if (data.xianshou == -1)
            {
                return defaultShortString;
            }
            //如果是个股还要转换成相应的vol
            if (forStock)
            {
                PbStockRecord record = stockRecord;
                return record != null ? formatVolume(data.xianshou * record.VolUnit, record, forStock, true) : String.valueOf(data.xianshou);
            }
            return String.valueOf(data.xianshou);
        }

        /**
         * time / 100 drops the last two digits before formatting hh:mm; for example 93015 gives
         * 930. The seconds form applies only when the predecessor falls in the same minute.
         */
        protected String getOmitTime(PbCJListData data, PbCJListData prevData, boolean omit)
        {
            if (prevData == null || omit)
            {
                return PbSTD.getTimeSringhhmm(data.time / 100);
            }
            else
            {
                int cha = (data.time / 100) - (prevData.time / 100);
                if (cha == 0)
                {
                    return "   " + PbSTD.getTimeSringss(data.time);
                }
                return PbSTD.getTimeSringhhmm(data.time / 100);
            }
        }

        /**
         * Prefixed with two spaces, like the kaiping text below.
         */
        protected String getPrice(PbCJListData data)
        {
            String space = "  ";
            return data == null || TextUtils.isEmpty(data.now) ? space + defaultString : space + data.now;
        }

        protected String getKaiping(PbCJListData data)
        {
            String space = "  ";
            return data == null || TextUtils.isEmpty(data.kaiping) ? space + defaultString : space + data.kaiping;
        }

        /**
         * zengcang is printed as a plain number, with no unit formatting.
         */
        protected String getZengcang(PbCJListData data)
        {
            return data == null ? defaultString : String.valueOf(data.zengcang);
        }

        /**
         * Uses the position itself as the item id.
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Collects incoming records up to the first one that matches the first shown record on
         * time, price and volume. If the first incoming record matches, or any list is empty, it
         * returns null.
         */
        private ArrayList<PbCJListData> filterNewRecords(ArrayList<PbCJListData> from, ArrayList<PbCJListData> to)
        {
            if (to == null || to.size() == 0)
            {
                return null;
            }
            if (from == null || from.size() == 0)
            {
                return null;
            }
            ArrayList<PbCJListData> newEntrys = new ArrayList<>();
            for (int i = 0; i < from.size(); i++)
            {
                PbCJListData ptz = from.get(i);
                PbCJListData toZero = to.get(0);
                // All three fields must match; when no record matches, every incoming record is
                // counted as new.
                if (ptz.time == toZero.time && TextUtils.equals(ptz.now, toZero.now) && ptz.xianshou == toZero.xianshou)
                {
                    break;
                }
                {
                    newEntrys.add(ptz);
                }
            }
            if (newEntrys.size() > 0)
            {
                return newEntrys;
            }
            return null;
        }


        /**
         * Caches the row's child views once per holder, so binding does no view lookups.
         */
        public class VH extends RecyclerView.ViewHolder
        {

            TextView amountView;
            TextView priceView;
            TextView timeView;
            TextView timeSecView;
            RelativeLayout itemLayout;
            TextView kaipingView;
            TextView zengcangView;
            RelativeLayout zengcangLayout;

            public VH(View itemView)
            {
                super(itemView);
                amountView = itemView.findViewById(R.id.new_mingxi_item_amount);
                priceView = itemView.findViewById(R.id.new_mingxi_item_price);
                timeView = itemView.findViewById(R.id.new_mingxi_item_time);
                timeSecView = itemView.findViewById(R.id.new_mingxi_item_time_sec);
                itemLayout = itemView.findViewById(R.id.pb_new_mingxi_item_rl);
                kaipingView = itemView.findViewById(R.id.new_mingxi_item_kaiping);
                zengcangView = itemView.findViewById(R.id.new_mingxi_item_zengcang);
                zengcangLayout = itemView.findViewById(R.id.new_mingxi_item_zengcanglayout);
            }

            /**
             * Shows the placeholder in every text field; used for rows whose record is missing.
             */
            public void reset()
            {
                if (timeView != null)
                {
                    timeView.setText("----");
                }
                if (timeSecView != null)
                {
                    timeSecView.setText("----");
                }
                if (priceView != null)
                {
                    priceView.setText("----");
                }
                if (amountView != null)
                {
                    amountView.setText("----");
                }
                if (kaipingView != null)
                {
                    kaipingView.setText("----");
                }
                if (zengcangView != null)
                {
                    zengcangView.setText("----");
                }
            }
        }

    }


    /**
     * Callback fired when the more-detail link is tapped; set through setViewClickListener.
     */
    interface onViewClicker
    {
        void onClick();
    }

}
