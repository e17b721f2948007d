/*
 * A single query that a content view implements; nothing else is required of it.
 */
package com.galrero.pbmobile.customui;

/**
 * Content of a PbPullToRefreshLayout: tells whether it is at its top, so a pull starts a refresh.
 */
public interface PbPullable {
    boolean canPullDown();
}
