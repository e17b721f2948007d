package com.galrero.hqunit;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;

/**
 * The HQ module: owns the PbHQService that PbPlatMainController hands out as "PbModuleHQ".
 */
public class PbHQModule {
    private static PbHQModule sInstance;
    private PbHQService mService;

    public static synchronized PbHQModule getInstance() {
        if (sInstance == null) {
            sInstance = new PbHQModule();
        }
        return sInstance;
    }

    public synchronized PbHQService start(PbModuleCallbackInterface cb) {
        if (mService == null) {
            mService = new PbHQService(cb);
        }
        return mService;
    }

    public synchronized PbHQService getService() {
        return mService;
    }

    /** Restarts the engine's connection: the status sequence is reported again. */
    public synchronized void reStart() {
        if (mService != null) {
            mService.HQReConnect(-1);
        }
    }
}
