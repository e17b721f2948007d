/*
 * Holds only the login type, which stays null until set.
 */
package com.galrero.uimanager.data;

/**
 * A pending request kept until its reply comes back (quick trade: the login type it was sent for).
 */
public class PbRequestItem {
    public String mLoginType;
}
