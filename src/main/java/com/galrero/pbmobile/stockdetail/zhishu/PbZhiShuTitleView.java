/*
 * Shows the quote fields of one stock record in a header view and opens the ranking dialog from
 * its more button. setViewWithData stores the record and writes each field into its view. The
 * first tap on the button creates the dialog with the record held at that moment, and later taps
 * call reShow on the same dialog. Quote replies pass through onDataReturned to the dialog, which
 * checks whether each reply matches its own request.
 */
package com.galrero.pbmobile.stockdetail.zhishu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.common.views.PbBaseTitle;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONObject;

public class PbZhiShuTitleView extends PbBaseTitle
{
    private PbStockRecord mStockRecord;
    private TextView nowPrice;
    private TextView changeAmount;
    private TextView changePercent;
    private TextView openPrice;
    private TextView prevClose;
    private TextView volume;
    private TextView turnover;
    private TextView upLimitPrice;
    private TextView settlePrice;
    private TextView downLimitPrice;
    private ImageView moreButton;

    /**
     * Created on the first tap and kept afterwards; it is null until then, so onDataReturned
     * returns false before any tap.
     */
    private PbZhiShuLingZhangDialog lingZhangDialog;

    public PbZhiShuTitleView(@NonNull Context context)
    {
        super(context);
    }

    public PbZhiShuTitleView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PbZhiShuTitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context)
    {
        nowPrice = (TextView) findViewById(R.id.tv_detail_qhxh_now_price);
        changeAmount = (TextView) findViewById(R.id.tv_detail_qhxh_zd);
        changePercent = (TextView) findViewById(R.id.tv_detail_qhxh_zdf);
        openPrice = (TextView) findViewById(R.id.tv_detail_jinkai);
        prevClose = (TextView) findViewById(R.id.tv_detail_zuoshou);
        volume = (TextView) findViewById(R.id.tv_detail_chengjiaoliang);
        turnover = (TextView) findViewById(R.id.tv_detail_chengjiaoe);
        upLimitPrice = (TextView) findViewById(R.id.tv_detail_xh_shangzhang_zhi);
        settlePrice = (TextView) findViewById(R.id.tv_detail_xh_pingpan_zhi);
        downLimitPrice = (TextView) findViewById(R.id.tv_detail_xh_xd_zhi);

        moreButton = (ImageView) findViewById(R.id.pb_zhishu_detail_more);
        moreButton.setOnClickListener(v -> {
            if (lingZhangDialog == null) {
                // The dialog keeps the record passed here; records set later through
                // setViewWithData do not reach it, since reShow takes no record.
                lingZhangDialog = new PbZhiShuLingZhangDialog(context, mStockRecord, 801306);
                lingZhangDialog.show();
            } else {
                lingZhangDialog.reShow();
            }
        });
        applyThemeColors();
    }

    @Override
    public int getLayoutViewResId(Context context)
    {
        return R.layout.pb_hq_detail_zhishu_middle_tvs_simplemode;
    }

    @Override
    public void setViewWithData(PbStockRecord aStockRecord, PbStockRecord oldRecord)
    {
        // A null record is stored before the check. A later onThemeChanged then rebinds nothing,
        // and a first tap after it creates the dialog with no record, which sends no requests.
        mStockRecord = aStockRecord;
        if (null == mStockRecord) {
            return;
        }
        // Now price, change, percent and open get both text and a per-field color; the other views
        // are bound as text only.
        bindViewWithStepRecord(mStockRecord, nowPrice, 5);
        bindViewColor(mStockRecord, nowPrice, 5);

        bindViewWithStepRecord(mStockRecord, changeAmount, 32);
        bindViewColor(mStockRecord, changeAmount, 32);

        bindViewWithStepRecord(mStockRecord, changePercent, 24);
        bindViewColor(mStockRecord, changePercent, 24);

        bindViewWithStepRecord(mStockRecord, openPrice, 2);
        bindViewColor(mStockRecord, openPrice, 2);

        // 昨收
        bindViewWithStepRecord(mStockRecord, prevClose, 1);

        // 成交量
        String strDataValue = PbViewTools.getStringByFieldID(mStockRecord, 6, null, false);
        volume.setText(strDataValue);

        // 成交额
        bindViewWithStepRecord(mStockRecord, turnover, 7);

        bindViewWithStepRecord(mStockRecord, upLimitPrice, 42);

        bindViewWithStepRecord(mStockRecord, settlePrice, 43);

        bindViewWithStepRecord(mStockRecord, downLimitPrice, 44);
    }

    private void applyThemeColors()
    {
        // Only volume, previous close and turnover get this fixed color; the upper, settle and
        // lower views get none here.
        setTextViewsColor("c_1_6", volume
                , prevClose
                , turnover);

        View rootView = findViewById(R.id.pb_zhishu_title_root_view);
        if (rootView != null) {
            rootView.setBackgroundColor(getColor("c_24_6"));
        }
    }

    @Override
    public void onThemeChanged()
    {
        // The fixed colors and the view traversal run first, then the record is rebound so the
        // per-field colors are applied after them, and the more button's drawable is swapped last.
        applyThemeColors();
        PbViewTools.traversalViewTheme(this);
        setViewWithData(mStockRecord, null);
        moreButton.setBackground(PbThemeManager.getInstance().getDrawableByResourceId("pb_detail_pankou_zhishu_more_black"));
    }

    @Override
    public boolean onDataReturned(int requestID, JSONObject aResultObject)
    {
        // With no dialog there is no pending rank request, so false is returned and the reply is
        // not treated as handled here.
        if (lingZhangDialog != null)
        {
            return lingZhangDialog.onDataReturned(requestID, aResultObject);
        }
        return false;
    }
}
