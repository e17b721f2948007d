/*
 * Deal-detail dialog for stocks that reuses the PbQQMoreDetailDialog frame with a PbGgMxView as
 * its content. It fills the view with the list PbHQDataManager builds from a stock record and its
 * deal records.
 */
package com.galrero.pbmobile.stockdetail.stock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galrero.pbmobile.customui.PbGgMxView;
import com.galrero.pbmobile.stockdetail.option.PbQQMoreDetailDialog;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

public class PbGeGuMoreDetailDialog extends PbQQMoreDetailDialog {
	private PbGgMxView mxView;

	public PbGeGuMoreDetailDialog(@NonNull Context context) {
		super(context);
	}

	@Override
	protected View getContentView() {
		// mxView is assigned only here, so the other methods rely on the base dialog having asked
		// for the content view first.
		mxView = new PbGgMxView(getContext());
		return mxView;
	}

	@Override
	public void onThemeChanged() {
		mxView.initViewColors();
		mxView.notifydatasetchanged();
	}

	@Override
	public void showWithData(PbStockRecord stockRecord, ArrayList<PbDealRecord> cjData, int totalCount){
		ArrayList<PbCJListData> listData = PbHQDataManager.getInstance().getGeguDealList(stockRecord, cjData, totalCount);
		mxView.updateData(listData);
		show();
	}

	@Override
	public ArrayList<PbCJListData> refreshWithHQ(PbStockRecord stockRecord, ArrayList<PbDealRecord> cjData, int totalCount){
		// Returns null and skips building the list while the dialog is hidden; otherwise returns
		// the list it just displayed.
		if(!isShowing()){
			return null;
		}
		ArrayList<PbCJListData> listData = PbHQDataManager.getInstance().getGeguDealList(stockRecord, cjData, totalCount);
		mxView.updateData(listData);
		return listData;
	}
}
