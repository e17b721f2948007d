/*
 * Plain data holder with public fields and no behaviour; callers fill every field after
 * construction.
 */
package com.galrero.pbmobile.customui;

/**
 * One entry of the quick-trade action sheet.
 */
public class PbQuickTradeMenuItem {
    public String menuText;
    public int menuBGId;
    public int menuId;
    public int menuTextColor;
    public int menuTextSize;

    public PbQuickTradeMenuItem() {
    }
}
