package com.galrero.pbmobile.sdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.tianfengzq.mhdcx";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tianfengzhengquan";
    public static final int VERSION_CODE = 630100;
    public static final String VERSION_NAME = "6.3.1.0";
}
