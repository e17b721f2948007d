/*
 * Holds two observable strings, both starting empty, which a data-binding layout reads and writes;
 * nothing here checks their content.
 */
package com.galrero.pbmobile.trade.personalinfo.data;

import android.databinding.ObservableField;

/** Name and ID number entered on the personal-info page (two-way bound). */
public class VerifyBean {
    public ObservableField<String> idCardName = new ObservableField<>("");
    public ObservableField<String> idCardNum = new ObservableField<>("");
}
