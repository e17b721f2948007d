/*
 * A view-less fragment that forwards its host activity's resume, pause and stop to one
 * PbInterfaceActivityLifeChanged, passing getActivity(). With no listener set, these callbacks do
 * nothing beyond the superclass. screenSecureForActivity adds it so that FLAG_SECURE and overlay
 * polling follow the activity's visibility without changes to the activity itself.
 */
package com.galrero.pbmobile.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class PbLifecycleFragment extends Fragment {


    private PbInterfaceActivityLifeChanged lifeChangedListener;
    private View view;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStop() {
        super.onStop();
        if(lifeChangedListener!=null){
            lifeChangedListener.onActivityStop(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifeChangedListener != null) {
            lifeChangedListener.onActivityResume(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifeChangedListener != null) {
            lifeChangedListener.onActivityPause(getActivity());
        }
    }

    public void setActivityLifeChangedListener(PbInterfaceActivityLifeChanged callback) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.lifeChangedListener = callback;
    }
}
