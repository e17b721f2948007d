/*
 * Lets a detail fragment that has a drawer menu hand that menu's view to its host.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.view.View;

/**
 * A detail fragment that has a drawer menu hands its view to the host.
 */
public interface PbOnDrawerListener {
    View getDrawerMenuView();
}
