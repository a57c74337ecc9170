/*
 * Routes runnables to a platform-supplied PlatformThreading stored in the static instance field;
 * execute, runOnMainThread and post all end in the same enqueue call.
 */
package com.eldalix.ttm.backend.common.core.system;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public abstract class PlatformThreading {

    public static PlatformThreading instance;

    @ObjectiveCName("enqueue:")
    public abstract void enqueue(@Nonnull Runnable runnable);

    public static void execute(@Nonnull Runnable runnable) {
        // Throws IllegalStateException with this message if no instance has been set.
        Preconditions.checkState(instance != null, "PlatformThreading is not configured!");

        instance.enqueue(runnable);
    }

    /**
     * Hands the runnable to the platform's main thread.
     */
    public static void runOnMainThread(@Nonnull Runnable runnable) {
        execute(runnable);
    }

    public static void post(@Nonnull Runnable runnable) {
        execute(runnable);
    }



}
