/*
 * The base dialog gets its content from getContentView, which creates the deal view. showWithData
 * then fills that view and shows the sheet, and refreshWithHQ refills it only while it is showing.
 * Both paths run the raw deals through the manager's filter with the same three arguments, so the
 * list is built the same way either time.
 */
package com.galrero.pbmobile.stockdetail.option;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galrero.pbmobile.customui.PbGgMxView;
import com.galrero.pbmobile.stockdetail.common.views.PbBaseBottomDialog;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

/**
 * Bottom sheet with the option's full deal list ("more deals"), refreshed with each quote while
 * it shows.
 */
public class PbQQMoreDetailDialog extends PbBaseBottomDialog {
    private PbGgMxView mxView;

    public PbQQMoreDetailDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View getContentView() {
        // The other methods use mxView, so this must have run before any of them.
        mxView = new PbGgMxView(getContext());
        return mxView;
    }

    @Override
    public void onThemeChanged() {
        mxView.initViewColors();
        // Colours are reset and the list is redrawn, so existing rows take on the new theme.
        mxView.notifydatasetchanged();
    }

    public void showWithData(PbStockRecord stockRecord, ArrayList<PbDealRecord> cjData, int totalCount) {
        mxView.updateData(PbHQDataManager.getInstance().getFilterDealList(stockRecord, cjData, totalCount));
        show();
    }

    /**
     * Returns the list shown, or null when the dialog is not showing.
     */
    public ArrayList<PbCJListData> refreshWithHQ(PbStockRecord stockRecord, ArrayList<PbDealRecord> cjData, int totalCount) {
        // While hidden no filtering happens, and null tells the caller that nothing was shown.
        if (!isShowing()) {
            return null;
        }
        ArrayList<PbCJListData> listData = PbHQDataManager.getInstance().getFilterDealList(stockRecord, cjData, totalCount);
        mxView.updateData(listData);
        return listData;
    }
}
