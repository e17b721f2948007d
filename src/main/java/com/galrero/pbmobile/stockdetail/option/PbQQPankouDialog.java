/*
 * getContentView builds the book view, onThemeChanged recolours it, and refreshDatas pushes the
 * option and underlying records into it.
 */
package com.galrero.pbmobile.stockdetail.option;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galrero.pbmobile.customui.PbGgPanKouView;
import com.galrero.pbmobile.stockdetail.common.views.PbBaseBottomDialog;
import com.galrero.uimanager.data.PbStockRecord;

/**
 * Bottom sheet with the option's order book and quote fields, next to its underlying's.
 */
public class PbQQPankouDialog extends PbBaseBottomDialog {
    private PbGgPanKouView panKouView;

    public PbQQPankouDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View getContentView() {
        // Created here, so panKouView stays null until the content is requested.
        panKouView = new PbGgPanKouView(getContext(), true);
        return panKouView;
    }

    @Override
    public void onThemeChanged() {
        panKouView.initViewColors();
    }

    /**
     * Ignored unless showing.
     */
    public void refreshDatas(PbStockRecord optionRecord, PbStockRecord underlyingRecord) {
        // Updates that arrive while hidden are dropped, so the sheet shows current data only after
        // a refresh made once it is visible.
        if (isShowing()) {
            panKouView.updateData(optionRecord, underlyingRecord, null);
        }
    }
}
