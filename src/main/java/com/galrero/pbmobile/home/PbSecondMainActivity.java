/*
 * Pins the shared main-screen base to page 600002 and gives it every navigator level other than 0.
 */
package com.galrero.pbmobile.home;

/** Main screen 600002: the navigator items of the second level. */
public class PbSecondMainActivity extends PbBaseMainActivity {
    @Override
    protected int getMainPageId() {
        return 600002;
    }

    @Override
    protected boolean isMyLevel(int level) {
        // This also matches negative levels, so this screen gets everything the first screen
        // refuses.
        return level != 0;
    }
}
