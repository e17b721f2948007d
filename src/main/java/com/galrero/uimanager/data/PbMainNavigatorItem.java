/*
 * Plain holder of one tab's settings; every field keeps Java's default of 0 or null until a caller
 * sets it.
 */
package com.galrero.uimanager.data;

/**
 * One tab of the main screen's bottom bar: its page id, the screen level hosting it (0 = first
 * main screen), how it is opened, its title and the drawable names of its icon.
 */
public class PbMainNavigatorItem {
    public int mPageId;
    public int mLevel;
    public int mJumpType;
    public String mName;
    public String mImgNormal;
    public String mImgSelected;
}
