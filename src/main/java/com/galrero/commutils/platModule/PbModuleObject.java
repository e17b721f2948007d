package com.galrero.commutils.platModule;

/**
 * Holder that the module platform fills with a module's service (PbHQService, PbTradeRequestService, ...).
 */
public class PbModuleObject {
    public Object mModuleObj;
}
