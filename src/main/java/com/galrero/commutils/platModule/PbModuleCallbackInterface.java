package com.galrero.commutils.platModule;

/**
 * How an engine answers the app, from its own thread: replies, progress of multi-frame replies, pushes,
 * timeouts and module status. Each call becomes a PbDataCommand on the UI manager's queues.
 */
public interface PbModuleCallbackInterface {
    void DataAllReturn(int moduleId, int reservId, int owner, int recv, int reqNo, int functionNo, long errorCode, int isLastPack, String json);

    void DataProgress(int moduleId, int reservId, int owner, int recv, int reqNo, int functionNo, int allFrame, int curFrame, String json);

    void DataPush(int moduleId, int reservId, int functionNo, long errorCode, String json);

    void DataTimeOut(int moduleId, int reservId, int owner, int recv, int reqNo, int functionNo);

    void ModuleStatus(int moduleId, int reservId, int status, String json);
}
