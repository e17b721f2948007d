/*
 * Groups the one nested contract through which a tab page reads the order page's current option
 * and stock records, its previous and next option records and its code info. Through it the tab
 * page also asks for the progress bar or the no-result hint, takes the page's Handler, reports an
 * option change or a refresh click, and checks the expanded state.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.interfaces;

import android.os.Handler;

import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.fragment.PbQQTradeBaseFragment;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbStockRecord;

/**
 * What the option order page and its tab pages offer each other.
 */
public interface PbOptionFragmentBridgeInter {

    interface PbOptionOrderAndBaseFragmentBridge {
        PbStockRecord getCurrentOptiondata();

        PbStockRecord getCurrentStockdata();

        PbStockRecord getPreOptionData();

        PbStockRecord getNextOptionData();

        PbCodeInfo getCurrentOptionCodeInfo();

        boolean isExpanded();

        void setProgressBar(int visibility);

        void onCurrentOptionChanged();

        void setNoResultHintView(int visibility, PbQQTradeBaseFragment fragment);

        Handler getBaseHandler();

        void onRefreshBtnClicked();
    }
}
