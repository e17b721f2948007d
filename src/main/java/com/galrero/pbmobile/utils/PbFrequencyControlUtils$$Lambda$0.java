/*
 * Listener bound to one controller and one fragment. A change in the fragment's resume state goes
 * to handleFragmentResume, which drops that fragment's tasks once it stops being resumed. The
 * activity-pause callback forwards to an empty static handler.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;

import com.galrero.pbmobile.PbBaseFragment;

final class PbFrequencyControlUtils$$Lambda$0 implements PbInterfaceFragmentLifeChanged {

  private final PbFrequencyControlUtils controlUtils;
  private final PbBaseFragment fragment;

  PbFrequencyControlUtils$$Lambda$0(PbFrequencyControlUtils controlUtils, PbBaseFragment fragment) {
    this.controlUtils = controlUtils;
    this.fragment = fragment;
  }

  @Override
  public void onActivityPause(Activity activity) {
    PbInterfaceFragmentLifeChanged$$CC.onActivityPause(this, activity);
  }

  @Override
  public void onFragmentResumeChanged(boolean isResumed) {
    controlUtils.handleFragmentResume(fragment, isResumed);
  }
}
