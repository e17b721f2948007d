/*
 * Static handler for activity pause that takes the listener explicitly and does nothing.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;

public abstract class PbInterfaceActivityLifeChanged$$CC {

  public static void onActivityPause(PbInterfaceActivityLifeChanged changed, Activity activity) {
  }
}
