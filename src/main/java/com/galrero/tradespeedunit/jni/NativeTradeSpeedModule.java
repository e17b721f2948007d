/*
 * Bridges the trade-speed module between native code and the platform API manager: Init, Start,
 * Stop, ReStart and ModifyParam are implemented natively, while RegModule, UnRegModule and
 * QueryModule forward to the manager handed to setAPIManagerListener. That setter must run before
 * any forwarding call, because apiManager is dereferenced without a check.
 */
package com.galrero.tradespeedunit.jni;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.tradespeedunit.PbTradeSpeedModule;

public class NativeTradeSpeedModule {
    private PbAPIManagerInterface apiManager;
    private PbTradeSpeedModule tradeSpeedModule;

    public native int Init(String szWorkPath, int iSvrType, PbAPIManagerInterface pAPIManagerObj, PbModuleCallbackInterface pMainCBClass, String szAppVersion);
    public native int Start();
    public native int Stop();
    public native int ReStart();
    public native int ModifyParam(String szParam);


    public void setAPIManagerListener(PbTradeSpeedModule tradeSpeedModuleObj, PbAPIManagerInterface mgr) {
        apiManager = mgr;
        tradeSpeedModule = tradeSpeedModuleObj;
    }

    /**
     * Ignores pObject and registers the service taken from tradeSpeedModule. When no module was
     * set, it falls back to the PbTradeSpeedModule singleton and stores it, so later calls reuse
     * it.
     */
    public int RegModule(String szModuleName, int iModuleId, Object pObject){
        if (tradeSpeedModule == null)
        {
            tradeSpeedModule = PbTradeSpeedModule.getInstance();
        }
        return apiManager.RegModule(szModuleName,iModuleId, tradeSpeedModule.getTradeSpeedService());
    }

    public int UnRegModule(String szModuleName, int iModuleId,Object pObject){
        if (tradeSpeedModule == null)
        {
            tradeSpeedModule = PbTradeSpeedModule.getInstance();
        }
        return apiManager.UnRegModule(szModuleName, iModuleId, tradeSpeedModule.getTradeSpeedService());
    }

    /**
     * Passes a fresh PbModuleObject as an out-parameter for the manager to fill, then returns its
     * mModuleObj. The manager's int result is not passed back.
     */
    public Object QueryModule(String szModuleName, int iModuleId){
        PbModuleObject pbModuleObjectObj = new PbModuleObject();
        apiManager.QueryModule(szModuleName,iModuleId,pbModuleObjectObj);

        return pbModuleObjectObj.mModuleObj;
    }

}
