/*
 * Holds a single, lazily created instance that stores the bottom navigator's selected position and
 * the listener for tab picks. Callers share both values by way of getInstance.
 */
package com.galrero.pbmobile.home;

import com.galrero.pbmobile.sdk.OnNavItemClickListener;

/** The bottom navigator's current position, and the SDK host's listener for tab picks. */
public class PbMainNavgatorManager {
    /**
     * Created on the first getInstance call. The synchronized method stops two threads from each
     * creating an instance.
     */
    private static PbMainNavgatorManager instance;
    /**
     * Starts at 0 until setNavigatorPosition is called.
     */
    private int mPosition;
    /**
     * Stays null until a listener is set, so callers of the getter must allow for null.
     */
    private OnNavItemClickListener mListener;

    public static synchronized PbMainNavgatorManager getInstance() {
        if (instance == null) {
            instance = new PbMainNavgatorManager();
        }
        return instance;
    }

    public void setNavigatorPosition(int position) {
        mPosition = position;
    }

    public int getNavigatorPosition() {
        return mPosition;
    }

    public void setOnNavItemClickListener(OnNavItemClickListener listener) {
        mListener = listener;
    }

    public OnNavItemClickListener getOnNavItemClickListener() {
        return mListener;
    }
}
