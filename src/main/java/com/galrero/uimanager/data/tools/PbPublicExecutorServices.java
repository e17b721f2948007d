/*
 * Hands out one lazily created cached thread pool and creates a fresh one if the held pool was
 * shut down. Synchronization makes concurrent first callers share the same pool.
 */
package com.galrero.uimanager.data.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background executor.
 */
public class PbPublicExecutorServices {
    private static ExecutorService sPubService;

    public static synchronized ExecutorService getPubService() {
        if (sPubService == null || sPubService.isShutdown()) {
            sPubService = Executors.newCachedThreadPool();
        }
        return sPubService;
    }
}
