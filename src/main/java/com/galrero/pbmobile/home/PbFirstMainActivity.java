/*
 * Pins the shared main-screen base to page 600001 and gives it only the level-0 navigator items.
 */
package com.galrero.pbmobile.home;

/** Main screen 600001: the navigator items of level 0. */
public class PbFirstMainActivity extends PbBaseMainActivity {
    @Override
    protected int getMainPageId() {
        return 600001;
    }

    @Override
    protected boolean isMyLevel(int level) {
        // This is the exact complement of the second main screen's test, so every level goes to
        // exactly one of the two screens.
        return level == 0;
    }
}
