/*
 * Mutable list of K-line bars for one stock, filled and updated in place.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import com.galrero.uimanager.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * K-line bars of one self stock.
 */
public class KLineDataBean {
    public ArrayList<PbKLineRecord> kLineRecords = new ArrayList<>();
}
