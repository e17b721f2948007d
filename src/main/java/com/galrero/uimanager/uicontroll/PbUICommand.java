/*
 * Mutable value built by callers and consumed by PbUIManager.execUICommand, which copies mIntent
 * before adding the target class and a "pageId" extra.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Intent;

/**
 * A request to open a page: the page id, the activity it is opened from, the intent carrying its
 * extras and whether the calling activity is finished afterwards.
 */
public class PbUICommand {
    public int mPageId;
    /**
     * May be null; the page is then started from the global context in a new task, and mFinishFrom
     * has no effect.
     */
    public Activity mFrom;
    public Intent mIntent;
    public boolean mFinishFrom;

    public PbUICommand(int pageId, Activity from, Intent intent, boolean finishFrom) {
        mPageId = pageId;
        mFrom = from;
        mIntent = intent;
        mFinishFrom = finishFrom;
    }
}
