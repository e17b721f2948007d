package com.galrero.pbmobile.constants;

/** Build-wide switches. */
public class PbAppConstants {
    /** Debug build: installs the crash log handler. */
    public static final boolean DEBUG_MODE = false;
    /** Default interval between two ring alerts, in seconds. */
    public static final int DEFAULT_ALERT_INTERVAL = 30;
}
