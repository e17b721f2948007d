/*
 * A single callback that receives the page id of the navigator item chosen on the main screen.
 */
package com.galrero.pbmobile.sdk;

/** Told by the main screen which navigator page the user picked (SDK hosts may listen). */
public interface OnNavItemClickListener {
    void onNavItemClick(int pageId);
}
