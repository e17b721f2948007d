package com.galrero.pbmobile;

import android.app.Activity;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.platform.PbPlatMainController;

import java.util.ArrayList;

/** The live activities of the app, newest last; used to find the top page and to leave the app. */
public class PbActivityStack {
    private static PbActivityStack instance;
    private final ArrayList<Activity> mActivities = new ArrayList<Activity>();

    public static synchronized PbActivityStack getInstance() {
        if (instance == null) {
            instance = new PbActivityStack();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    /** Takes a finishing activity off the stack (PbBaseActivity.finish). */
    public synchronized void remove(Activity activity) {
        mActivities.remove(activity);
    }

    /** Takes a destroyed activity off the stack. */
    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /** The activity on top of the stack, or null when none is alive. */
    public synchronized Activity currentActivity() {
        if (mActivities.isEmpty()) {
            return null;
        }
        return mActivities.get(mActivities.size() - 1);
    }

    public synchronized void finishAllActivity() {
        ArrayList<Activity> all = new ArrayList<Activity>(mActivities);
        mActivities.clear();
        for (int i = all.size() - 1; i >= 0; i--) {
            Activity activity = all.get(i);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Closes the market data link of the HQ module. */
    public void closeHQConnection() {
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        if (moduleObject.mModuleObj != null) {
            ((PbHQService) moduleObject.mModuleObj).HQDisconnect(-1);
        }
    }

    /**
     * Leaves the app: every page is finished and the market data link closed. With keepProcess
     * false the process is ended as well.
     */
    public void AppExit(boolean keepProcess) {
        finishAllActivity();
        closeHQConnection();
        if (!keepProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
