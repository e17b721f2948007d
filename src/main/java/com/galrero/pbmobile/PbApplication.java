package com.galrero.pbmobile;

import android.app.Application;

/** The app's Application (named in the manifest): starts everything through PbMobileApplication. */
public class PbApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new PbMobileApplication(this).init();
    }
}
