/*
 * Wraps the ordered list of bottom-bar tabs; the list starts empty and callers fill it.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * One navigation bar of the main screen, as the main config describes it.
 */
public class PbMainNavigator {
    public ArrayList<PbMainNavigatorItem> mNavigatorArray = new ArrayList<PbMainNavigatorItem>();
}
