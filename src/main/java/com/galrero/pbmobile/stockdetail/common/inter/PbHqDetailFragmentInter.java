/*
 * Holds only a nested interface; the outer type declares no methods of its own.
 */
package com.galrero.pbmobile.stockdetail.common.inter;

/**
 * Interfaces shared by the detail fragments and their chart frames.
 */
public interface PbHqDetailFragmentInter {

    /**
     * Implemented by whatever can show a popup over the charts (crosshair info, cycle list), so
     * the page can tell whether one is showing.
     */
    interface PbHqDetailPopShowInter {
        /**
         * Called on demand, so an implementation reports its popup state as it is at that moment.
         */
        boolean isPopShowing();
    }
}
