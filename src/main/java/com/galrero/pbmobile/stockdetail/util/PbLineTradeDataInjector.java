/*
 * Implemented by whatever owns the condition: the implementation holds the state, and the charts
 * only read and update it through these calls.
 */
package com.galrero.pbmobile.stockdetail.util;

import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;

/**
 * Source of the line-trade (draw-line order) condition shown on a chart: the charts read the
 * condition and, while the user drags the line, report the edit mode and the price under it.
 */
public interface PbLineTradeDataInjector {
    PbLineTradeModel getLineTradeData();

    /** 1 shown, 2 being edited (the line snaps to rounded prices), 3 being dragged. */
    int getEditMode();

    void setEditMode(int editMode);

    void setLineTradePrice(float price);

    /**
     * Puts the condition held by the implementation back to its reset state.
     */
    void resetLineTradeData();
}
