/*
 * One-method callback that receives both address families in a single call.
 */
package com.galrero.pbmobile.utils;

/** Result of the public IP lookup of PbLoginUtils (ipv4, ipv6; "EMPTY_CONFIG" when not set up). */
public interface PbLoginListener {
    void onGetIPResult(String ipV4, String ipV6);
}
