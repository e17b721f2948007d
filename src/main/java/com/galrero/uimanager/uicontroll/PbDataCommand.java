/*
 * Plain holder filled by PbUIManager's engine callbacks and carried through PbDataLoopQueue; which
 * fields are set depends on mCommandType, and the rest keep their zero or null defaults.
 */
package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONObject;

/**
 * One engine answer on its way to the pages. mCommandType: 0 reply, 1 progress, 2 push, 3 timeout,
 * 4 module status.
 */
public class PbDataCommand {
    public int mCommandType;
    public int mModuleID;
    public int mReservid;
    public int mhOwner;
    public int mhRecv;
    public int mReqNo;
    public int mFunctionNo;
    public long mErrorcode;
    public int mIsLastPack;
    public int mAllFrame;
    public int mCurFrame;
    public int mStatus;
    public JSONObject mJsonData;
    /**
     * Character count of the raw text, set even when parsing gives no JSONObject and mJsonData
     * stays null.
     */
    public int mJsonDataSize;
}
