/*
 * Static handler for activity pause; the frequency-control listener forwards to it, and it does
 * nothing.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;

public abstract class PbInterfaceFragmentLifeChanged$$CC {

  public static void onActivityPause(PbInterfaceFragmentLifeChanged changed, Activity activity) {
  }
}
