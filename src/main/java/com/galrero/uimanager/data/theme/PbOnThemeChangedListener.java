/*
 * Callback that a PbThemeChangeReceiver invokes when the theme changes.
 */
package com.galrero.uimanager.data.theme;

/**
 * Told when the user switches between the white and the black theme.
 */
public interface PbOnThemeChangedListener {
    void onThemeChanged();
}
