/*
 * Pairs a numeric id with the path of one day's crash log folder. Both fields are public and can
 * be changed.
 */
package com.galrero.pbmobile.settings.bean;

/**
 * One day's crash logs: the folder <envir>/PbMobile/CrashLog/<yyyyMMdd> (dateDirPath) is zipped
 * as <id>.zip and uploaded by PbCrashHandler.uploadRequest.
 */
public class PbCrashLogBean {
    public long id;
    public String dateDirPath;

    public PbCrashLogBean(long id, String dateDirPath) {
        this.id = id;
        this.dateDirPath = dateDirPath;
    }
}
