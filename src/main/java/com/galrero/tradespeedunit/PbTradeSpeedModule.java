/*
 * A lazily created, process-wide singleton that owns one PbTradeSpeedService for its whole life.
 * Every caller of getTradeSpeedService therefore shares the same node and server choices.
 */
package com.galrero.tradespeedunit;

/**
 * The trade-speed module ("PbModuleTradeSpeed"): holds the one trade-speed service that the
 * module platform hands out and NativeTradeSpeedModule registers.
 */
public class PbTradeSpeedModule {

    private static PbTradeSpeedModule sInstance;

    private final PbTradeSpeedService mService = new PbTradeSpeedService();

    public static synchronized PbTradeSpeedModule getInstance() {
        if (sInstance == null) {
            sInstance = new PbTradeSpeedModule();
        }
        return sInstance;
    }

    public PbTradeSpeedService getTradeSpeedService() {
        return mService;
    }
}
