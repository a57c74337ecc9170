package com.eldalix.ttm.backend.common.tasks.stations;

// Rethrows the given throwable wrapped in an IllegalStateException when run.
public final class ThrowingRunnable implements Runnable {
    public final Throwable cause;

    public ThrowingRunnable(Throwable cause) { this.cause = cause; }

    @Override
    public void run() {
        // Every call throws. The stored cause stays attached, so its stack trace survives.
        throw new IllegalStateException(cause);
    }
}
