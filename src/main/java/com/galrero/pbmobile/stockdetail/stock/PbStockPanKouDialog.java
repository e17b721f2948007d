/*
 * Bottom dialog holding a PbGgPanKouView for one stock, redrawn from a stock record and its
 * base-info record.
 */
package com.galrero.pbmobile.stockdetail.stock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galrero.pbmobile.customui.PbGgPanKouView;
import com.galrero.pbmobile.stockdetail.common.views.PbBaseBottomDialog;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;

public class PbStockPanKouDialog extends PbBaseBottomDialog {
	private PbGgPanKouView panKouView;

	public PbStockPanKouDialog(@NonNull Context context) {
		super(context);
	}

	@Override
	protected View getContentView() {
		panKouView = new PbGgPanKouView(getContext(), false);
		return panKouView;
	}

	@Override
	public void onThemeChanged() {
		panKouView.initViewColors();
	}

	public void refreshDatas(PbStockRecord stockRecord, PbStockBaseInfoRecord stockBaseInfoRecord){
		// Updates only while showing, so callers must call show() first, as PbStockTitleView does;
		// the middle argument is always null here.
		if(isShowing()) {
			panKouView.updateData(stockRecord, null, stockBaseInfoRecord);
		}
	}
}
