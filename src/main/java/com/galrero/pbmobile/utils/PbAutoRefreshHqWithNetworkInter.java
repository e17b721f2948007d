/*
 * Callback contract that lets a page renew its quote subscriptions when asked.
 */
package com.galrero.pbmobile.utils;

/** Pages that subscribe quotes again when the market data link comes back. */
public interface PbAutoRefreshHqWithNetworkInter {
    void requestHqPush();
}
