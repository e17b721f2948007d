package com.galrero.pbmobile.home;

/** The app's cloud-binding prompt, handed to PbBindAccountManager at startup. */
public class PbBindDialog {
}
