/*
 * Shows the header of a stock detail screen: price, change, open, volume, high, low and further
 * figures. setViewWithData caches the stock record and writes each field, adding a colour for some
 * fields. It also fetches a fresh base-info record for the fields that need one. Tapping the
 * pankou area lazily creates a PbStockPanKouDialog and feeds it the cached pair, and later data
 * pushes refresh it while it is open.
 */
package com.galrero.pbmobile.stockdetail.stock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.stockdetail.common.views.PbBaseTitle;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * 个股标题部件
 */

public class PbStockTitleView extends PbBaseTitle {

	/**
	 * Created on the first tap and reused; null until then.
	 */
	private PbStockPanKouDialog pankouDialog;
	private TextView nowPriceText, zdText, zdfText;
	private TextView openText, volumeText, prevCloseText, turnoverText, highText, lowText,
			turnoverRateText, peText, volumeRatioText, pbText;
	private PbStockRecord stockRecord;
	/**
	 * Replaced by a new instance on every setViewWithData call, so the dialog receives the latest
	 * base info.
	 */
	private PbStockBaseInfoRecord baseInfoRecord;

	public PbStockTitleView(@NonNull Context context) {
		super(context);
	}

	public PbStockTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public PbStockTitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initViews(Context context) {
		nowPriceText = (TextView)findViewById(R.id.tv_detail_qhxh_now_price);
		zdText = (TextView)findViewById(R.id.tv_detail_qhxh_zd);
		zdfText = (TextView)findViewById(R.id.tv_detail_qhxh_zdf);
		openText = (PbAutoScaleTextView)findViewById(R.id.tv_detail_jinkai);
		volumeText = (PbAutoScaleTextView)findViewById(R.id.tv_detail_chengjiaoliang);
		prevCloseText = (PbAutoScaleTextView)findViewById(R.id.tv_detail_zuoshou);
		turnoverText = (PbAutoScaleTextView)findViewById(R.id.tv_detail_cje);
		highText = (PbAutoScaleTextView)findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
		turnoverRateText = (PbAutoScaleTextView)findViewById(R.id.tv_detail_huanshoulv);
		peText = (PbAutoScaleTextView)findViewById(R.id.tv_detail_shiyinglv);
		lowText = (PbAutoScaleTextView)findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
		volumeRatioText = (PbAutoScaleTextView)findViewById(R.id.pb_hq_detail_gegu_weiBi);
		pbText = (PbAutoScaleTextView) findViewById(R.id.tv_detail_shijinglv);
		// Shows the dialog before refreshDatas because PbStockPanKouDialog.refreshDatas does
		// nothing while hidden; the cached records are null if no data has arrived yet.
		findViewById(R.id.pb_stock_title_pankou).setOnClickListener(v -> {
			if(pankouDialog == null){
				pankouDialog = new PbStockPanKouDialog(getContext());
			}
			if(!pankouDialog.isShowing()) {
				pankouDialog.show();
				pankouDialog.refreshDatas(stockRecord, baseInfoRecord);
			}
		});
		applyThemeColors();
	}
	@Override
	public int getLayoutViewResId(Context context) {
		// The same simple-mode layout is used whatever the middle-view style is.
		return R.layout.pb_hq_detail_gegu_middle_tvs_simplemode;
	}
	@Override
	public void setViewWithData(PbStockRecord stockRecord, PbStockRecord subRecord) {
		// subRecord is never read; a null stockRecord returns before anything, including the open
		// dialog's refresh.
		if (stockRecord == null)
			return;
		this.stockRecord = stockRecord;
		// Only fields given a bindViewColor call change colour with the data; volume, previous
		// close, turnover and the base-info fields keep the fixed colour from applyThemeColors.
		bindViewWithStepRecord(stockRecord, nowPriceText, 5);
		bindViewColor(stockRecord, nowPriceText, 5);
		bindViewWithStepRecord(stockRecord, zdText, 32);
		bindViewColor(stockRecord, zdText, 32);
		bindViewWithStepRecord(stockRecord, zdfText, 24);
		bindViewColor(stockRecord, zdfText, 24);

		bindViewWithStepRecord(stockRecord, openText, 2);
		bindViewColor(stockRecord, openText, 2);
		bindViewWithStepRecord(stockRecord, volumeText, 6);
		bindViewWithStepRecord(stockRecord, prevCloseText, 1);
		bindViewWithStepRecord(stockRecord, turnoverText, 7);
		bindViewWithStepRecord(stockRecord, highText, 3);
		bindViewColor(stockRecord, highText, 3);

		// The record goes to getStockBaseInfo before the three bindings below that read it.
		baseInfoRecord = new PbStockBaseInfoRecord();
		PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(baseInfoRecord, stockRecord.MarketID,
				stockRecord.ContractID);
		bindViewWithStepRecord(stockRecord, baseInfoRecord, turnoverRateText, 15);
		bindViewWithStepRecord(stockRecord, baseInfoRecord, peText, 16);
		bindViewWithStepRecord(stockRecord, lowText, 4);
		bindViewColor(stockRecord, lowText, 4);
		bindViewWithStepRecord(stockRecord, volumeRatioText, 40);
		bindViewColor(stockRecord, volumeRatioText, 40);
		bindViewWithStepRecord(stockRecord, baseInfoRecord, pbText, 26);
		if(pankouDialog != null && pankouDialog.isShowing()){
			pankouDialog.refreshDatas(this.stockRecord, baseInfoRecord);
		}
	}
	private void applyThemeColors() {
		setTextViewsColor("c_1_6", volumeText, prevCloseText, turnoverText, turnoverRateText, peText, pbText);
		View view = findViewById(R.id.pb_gegu_title_root_view);
		if(view != null){
			view.setBackgroundColor(getColor("c_24_6"));
		}
	}

	@Override
	public void onThemeChanged() {
		applyThemeColors();
		PbViewTools.traversalViewTheme(this);
		// Redraws with the cached record to reapply per-field colours under the new theme; before
		// any data it returns at once through the null check.
		setViewWithData(stockRecord, null);
	}
}
