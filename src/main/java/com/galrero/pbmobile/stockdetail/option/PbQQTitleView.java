/*
 * Shows the header of an option detail screen: the option's own quote fields, its Greeks, its
 * expiry, and a bar for its underlying contract. setViewWithData caches the latest pair of
 * records. It writes each field's text and, for some fields, a colour from getColorByFieldId. The
 * two click handlers and onThemeChanged then reuse the cached pair. Tapping the quote area lazily
 * creates a PbQQPankouDialog and feeds it that pair, and each later data push refreshes the dialog
 * while it is open.
 */
package com.galrero.pbmobile.stockdetail.option;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.stockdetail.common.views.PbBaseTitle;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * 期权标题部件
 */

public class PbQQTitleView extends PbBaseTitle {

	/**
	 * Created on the first tap of the quote area and kept for later taps, so it is null until
	 * then.
	 */
	private PbQQPankouDialog pankouDialog;
	private TextView nowPriceText, zdText, zdfText;
	private PbAutoScaleTextView cangchaText, positionCountText, zongshouZhi, xianshouZhi, expiryDateText,
			highText, lowText, deltaText, gammaText, thetaText, impliedVolText,
			underlyingNameText, underlyingNowText,  underlyingZdfText, underlyingZdText;
	private View underlyingBar;
	/**
	 * Last option and underlying records accepted by setViewWithData; both stay null until a pair
	 * with neither side null arrives.
	 */
	private PbStockRecord mainRecord;
	private PbStockRecord underlyingRecord;

	public PbQQTitleView(@NonNull Context context) {
		super(context);
	}

	public PbQQTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public PbQQTitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public int getLayoutViewResId(Context context) {
		// "0".equals tolerates a null style; every value except "0", null included, gets the
		// simple-mode layout.
		if ("0".equals(mMiddleViewStyle))
			return R.layout.pb_hq_detail_qq_middle_tvs;
		else if ("1".equals(mMiddleViewStyle))
			return R.layout.pb_hq_detail_qq_middle_tvs_simplemode;
		else
			return R.layout.pb_hq_detail_qq_middle_tvs_simplemode;
	}

	@Override
	public void initViews(Context context) {
		underlyingBar = findViewById(R.id.llayout_detail_qq_biaodi_tiaomu);
		nowPriceText = (TextView) findViewById(R.id.tv_qq_detail_now_price);
		zdText = (TextView) findViewById(R.id.tv_qq_detail_zd);
		zdfText = (TextView) findViewById(R.id.tv_qq_detail_zdf);
		cangchaText = (PbAutoScaleTextView) findViewById(R.id.tv_detail_qq_cangcha);
		zongshouZhi = (PbAutoScaleTextView) findViewById(R.id.tv_detail_qq_zongshou_zhi);
		xianshouZhi = (PbAutoScaleTextView) findViewById(R.id.tv_detail_qq_xianshou_zhi);
		underlyingNameText = (PbAutoScaleTextView) findViewById(R.id.tv_detail_qq_biaodi_name_zhi);
		underlyingNowText = (PbAutoScaleTextView) findViewById(R.id.tv_detail_qq_biaodi_now);
		underlyingZdfText = (PbAutoScaleTextView) findViewById(R.id.tv_detail_qq_biaodi_zdf);
		underlyingZdText = (PbAutoScaleTextView) findViewById(R.id.tv_detail_qq_biaodi_zd);
		expiryDateText = (PbAutoScaleTextView) findViewById(R.id.tv_detail_qq_daoqiri);
		positionCountText = (PbAutoScaleTextView) findViewById(R.id.tv_detail_qq_ccl);
		highText = (PbAutoScaleTextView) findViewById(R.id.tv_zuigao);
		lowText = (PbAutoScaleTextView) findViewById(R.id.tv_zuidi);
		deltaText = (PbAutoScaleTextView) findViewById(R.id.tv_delta);
		impliedVolText = (PbAutoScaleTextView) findViewById(R.id.tv_yinbolv);
		gammaText = (PbAutoScaleTextView) findViewById(R.id.tv_gamma);
		thetaText = (PbAutoScaleTextView) findViewById(R.id.tv_libolv);
		// The dialog is shown before refreshDatas and is given the cached records, which are null
		// if no data has arrived yet; a tap while it is already open does nothing.
		findViewById(R.id.fl).setOnClickListener(v -> {
			if(pankouDialog == null){
				pankouDialog = new PbQQPankouDialog(context);
			}
			if(!pankouDialog.isShowing()) {
				pankouDialog.show();
				pankouDialog.refreshDatas(mainRecord, underlyingRecord);
			}
		});
		// Opens the underlying's own detail page only once an underlying record has been cached;
		// earlier taps are ignored.
		findViewById(R.id.ll_biaodi).setOnClickListener(v -> {
			if(null != underlyingRecord){
				openDetailPage(underlyingRecord.MarketID, underlyingRecord.ContractID, underlyingRecord.GroupFlag);
			}
		});
		// Runs after the lookups above because it colours those views, which are still null before
		// initViews.
		applyThemeColors();
	}

	@Override
	public void setViewWithData(PbStockRecord mainRecord, PbStockRecord underlyingRecord) {
		// When either record is null nothing is cached or written, so the views keep their
		// previous text.
		if (mainRecord == null || underlyingRecord == null) {
		} else {
			this.mainRecord = mainRecord;
			this.underlyingRecord = underlyingRecord;
			// Option fields go through the inherited two-record getStringByFieldID, which also
			// receives the underlying; only fields given a getColorByFieldId colour here change
			// colour with the data.
			nowPriceText.setText(getStringByFieldID(mainRecord, underlyingRecord, 5));
			nowPriceText.setTextColor(getColorByFieldId(mainRecord, 5));
			highText.setText(getStringByFieldID(mainRecord, underlyingRecord, 3));
			highText.setTextColor(getColorByFieldId(mainRecord, 3));
			lowText.setText(getStringByFieldID(mainRecord, underlyingRecord, 4));
			lowText.setTextColor(getColorByFieldId(mainRecord, 4));
			deltaText.setText(getStringByFieldID(mainRecord, underlyingRecord, 314));
			gammaText.setText(getStringByFieldID(mainRecord, underlyingRecord, 315));
			impliedVolText.setText(getStringByFieldID(mainRecord, underlyingRecord, 320));
			thetaText.setText(getStringByFieldID(mainRecord, underlyingRecord, 3201));
			zdText.setText(getStringByFieldID(mainRecord, underlyingRecord, 32));
			zdText.setTextColor(getColorByFieldId(mainRecord, 32));
			zdfText.setText(getStringByFieldID(mainRecord, underlyingRecord, 24));
			zdfText.setTextColor(getColorByFieldId(mainRecord, 24));
			cangchaText.setText(getStringByFieldID(mainRecord, underlyingRecord, 306));
			zongshouZhi.setText(getStringByFieldID(mainRecord, underlyingRecord, 6));
			xianshouZhi.setText(getStringByFieldID(mainRecord, underlyingRecord, 8));
			// Joins the underlying's field 22 text with its contract ID in brackets, e.g. "ABC"
			// and "123" give "ABC(123)".
			underlyingNameText.setText(PbViewTools.getStringByFieldID(underlyingRecord, 22).concat("(")
					.concat(underlyingRecord.ContractID).concat(")"));
			underlyingNowText.setText(PbViewTools.getStringByFieldID(underlyingRecord, 5));
			underlyingNowText.setTextColor(getColorByFieldId(underlyingRecord, 5));
			String underlyingZd = PbViewTools.getStringByFieldID(underlyingRecord, 32);
			String underlyingZdf = PbViewTools.getStringByFieldID(underlyingRecord, 24);
			underlyingZdfText.setText(underlyingZdf);
			underlyingZdfText.setTextColor(getColorByFieldId(underlyingRecord, 24));
			underlyingZdText.setText(underlyingZd);
			underlyingZdText.setTextColor(getColorByFieldId(underlyingRecord, 32));
			if (mainRecord.OptionRecord != null) {
				// Days from today to StrikeDate; with field 308 reading "D" and 12 days left, the
				// text is "D到期(剩余12天)". Without an OptionRecord the previous expiry text stays.
				int ys = PbViewTools.getDaysDruationFromToday(mainRecord.OptionRecord.StrikeDate);
				String daoqi = String.format("%s到期(剩余%d天)", getStringByFieldID(mainRecord, underlyingRecord, 308), ys);
				expiryDateText.setText(daoqi);
			}
			positionCountText.setText(getStringByFieldID(mainRecord, underlyingRecord, 305));
		}
		// Runs whether or not the records above were applied, and passes the arguments as given
		// rather than the cached fields.
		if(pankouDialog != null && pankouDialog.isShowing()){
			pankouDialog.refreshDatas(mainRecord, underlyingRecord);
		}
	}

	/**
	 * Gives the listed views one fixed theme colour and the root its background; the root lookup
	 * is null-checked in case the chosen layout lacks it.
	 */
	private void applyThemeColors(){
		setTextViewsColor("c_1_6", zongshouZhi, positionCountText, xianshouZhi,
				cangchaText, expiryDateText, deltaText, impliedVolText, gammaText,
				thetaText, underlyingNameText);
		View root = findViewById(R.id.pb_qq_title_root_view);
		if(root != null){
			root.setBackgroundColor(getColor("c_24_6"));
		}
	}

	@Override
	public void onThemeChanged() {
		// Fixed colours first, then the theme pass over the subtree, then a redraw with the cached
		// records so per-field colours are recomputed under the new theme; before any data the
		// redraw writes no text.
		applyThemeColors();
		PbViewTools.traversalViewTheme(this);
		setViewWithData(mainRecord, underlyingRecord);
	}
}
