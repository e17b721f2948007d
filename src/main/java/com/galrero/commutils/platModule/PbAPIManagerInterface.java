package com.galrero.commutils.platModule;

/**
 * The module platform as the engines see it: modules register their services and look up each other's.
 */
public interface PbAPIManagerInterface {
    int RegModule(String szModuleName, int iModuleId, Object pObject);

    int UnRegModule(String szModuleName, int iModuleId, Object pObject);

    int QueryModule(String szModuleName, int iModuleId, PbModuleObject pModuleObj);
}
