package com.evvivo.tools.listener;

/**
 * The SDK's global tick, 60 times a second.
 */
public enum GlobalTicker {
    INSTANCE;

    /**
     * Integer division: 1000 / 60 gives 16 ms.
     */
    private static final long TICK_MILLIS = 1000 / 60;

    /**
     * Waits for the next tick, so that what runs on the calling thread keeps to the global tick.
     */
    public void syncOnNextTick() {
        try {
            // Sleeps to the next multiple of 16 ms on the wall clock. At 1000 ms that is 8 ms, and
            // at 1008 ms it is a full 16 ms.
            Thread.sleep(TICK_MILLIS - System.currentTimeMillis() % TICK_MILLIS);
        } catch (final InterruptedException e) {
            // Restores the interrupt flag so that the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
