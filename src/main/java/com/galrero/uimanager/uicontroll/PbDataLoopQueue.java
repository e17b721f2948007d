/*
 * Unbounded hand-off between any number of producer threads and one consumer: addCommand never
 * blocks and drops nulls, while getCommand blocks for at most WAIT_MILLIS.
 */
package com.galrero.uimanager.uicontroll;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Thread-safe FIFO of engine answers. The engines' threads add, one PbDataLoopThread worker takes.
 */
public class PbDataLoopQueue {
    private static final long WAIT_MILLIS = 1000;
    private final LinkedBlockingQueue<PbDataCommand> mQueue = new LinkedBlockingQueue<>();

    public void addCommand(PbDataCommand command) {
        if (command != null) {
            // Offering to an unbounded LinkedBlockingQueue always succeeds, so the boolean result
            // is not needed.
            mQueue.offer(command);
        }
    }

    /**
     * Waits up to a second for the next command; null when none came, so the worker can look at its
     * running flag again.
     */
    public PbDataCommand getCommand() {
        try {
            return mQueue.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt is reported like an empty wait, as null.
            return null;
        }
    }
}
