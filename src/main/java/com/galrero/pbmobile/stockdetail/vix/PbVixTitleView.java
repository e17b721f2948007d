/*
 * Shows the quote fields of one stock record in a header view. initViews looks up the ten value
 * views and applies the theme colors. setViewWithData writes each view from a numbered field of
 * the record. onThemeChanged reapplies the colors and redraws from the record kept in
 * mStockRecord, so a theme change can repaint without new data arriving.
 */
package com.galrero.pbmobile.stockdetail.vix;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.stockdetail.common.views.PbBaseTitle;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbVixTitleView extends PbBaseTitle implements PbOnThemeChangedListener
{
    private TextView nowPrice;
    private TextView changeAmount;
    private TextView changePercent;
    private PbAutoScaleTextView openPrice;
    private PbAutoScaleTextView volume;
    private PbAutoScaleTextView prevClose;
    private PbAutoScaleTextView turnover;
    private TextView highPrice;
    private TextView lowPrice;
    private TextView amplitude;

    /**
     * Holds the last non-null record passed to setViewWithData; onThemeChanged rebinds from it
     * with a null old record.
     */
    private PbStockRecord mStockRecord;

    public PbVixTitleView(@NonNull Context context)
    {
        super(context);
    }

    public PbVixTitleView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PbVixTitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context)
    {
        nowPrice = (TextView) findViewById(R.id.tv_detail_qhxh_now_price);
        changeAmount = (TextView) findViewById(R.id.tv_detail_qhxh_zd);
        changePercent = (TextView) findViewById(R.id.tv_detail_qhxh_zdf);
        openPrice = (PbAutoScaleTextView) findViewById(R.id.tv_detail_jinkai);
        volume = (PbAutoScaleTextView) findViewById(R.id.tv_detail_chengjiaoliang);
        prevClose = (PbAutoScaleTextView) findViewById(R.id.tv_detail_zuoshou);
        turnover = (PbAutoScaleTextView) findViewById(R.id.tv_detail_chengjiaoe);
        highPrice = (TextView) findViewById(R.id.pb_vix_detail_zuigao);
        lowPrice = (TextView) findViewById(R.id.pb_vix_detail_zuidi);
        amplitude = (TextView) findViewById(R.id.pb_vix_detail_zhenfu);

        mSystemBarEngine = new PbSystemBarEngine(context);
        // The colors are applied only after every lookup above, because applyThemeColors writes to
        // prevClose, turnover and volume.
        applyThemeColors();
    }

    @Override
    public int getLayoutViewResId(Context context)
    {
        return R.layout.pb_hq_detail_zhishu_vix_middle_tvs_simplemode;
    }

    @Override
    public void setViewWithData(PbStockRecord aStockRecord, PbStockRecord oldRecord)
    {
        // A null record is ignored rather than clearing the views. mStockRecord keeps the previous
        // record, so a later theme change still has data to redraw.
        if (null == aStockRecord) {
            return;
        }
        mStockRecord = aStockRecord;
        // Now price, change, percent, open, high and low each get text and then a color from the
        // same field id. Volume, previous close, turnover and amplitude get text only.
        bindViewWithStepRecord(mStockRecord, nowPrice, 5);
        bindViewColor(mStockRecord, nowPrice, 5);

        bindViewWithStepRecord(mStockRecord, changeAmount, 17);
        bindViewColor(mStockRecord, changeAmount, 17);

        bindViewWithStepRecord(mStockRecord, changePercent, 23);
        bindViewColor(mStockRecord, changePercent, 23);

        // 今开
        bindViewWithStepRecord(mStockRecord, openPrice, 2);
        bindViewColor(mStockRecord, openPrice, 2);

        // 成交量
        String strDataValue = PbViewTools.getStringByFieldID(mStockRecord, 6, null, true);
        volume.setText(strDataValue);

        // 昨收
        bindViewWithStepRecord(mStockRecord, prevClose, 1);

        // 成交额
        bindViewWithStepRecord(mStockRecord, turnover, 7);

        bindViewWithStepRecord(mStockRecord, highPrice, 3);
        bindViewColor(mStockRecord, highPrice, 3);

        bindViewWithStepRecord(mStockRecord, lowPrice, 4);
        bindViewColor(mStockRecord, lowPrice, 4);

        bindViewWithStepRecord(mStockRecord, amplitude, 25);
    }

    private void applyThemeColors()
    {
        // Only volume, previous close and turnover get this fixed color; views that go through
        // bindViewColor are recolored on every data update.
        setTextViewsColor("c_1_6", prevClose
                , turnover
                , volume);

        View rootView = findViewById(R.id.pb_rl_vix_detail);
        // The root may be absent from the inflated layout, so its background is set only when it
        // is found.
        if (rootView != null) {
            rootView.setBackgroundColor(getColor("c_24_6"));
        }
    }

    @Override
    public void onThemeChanged()
    {
        // Colors are reapplied first, then the stored record is rebound so the per-field colors
        // are recomputed for the new theme; before any record arrives, setViewWithData returns at
        // once.
        applyThemeColors();
        setViewWithData(mStockRecord, null);
    }
}
