/*
 * Wraps a platform background task so shared code can end it without knowing the platform class.
 * The constructor creates the platform inbound object reflectively from the class registered in
 * CommonPlatformClasses. finish ends the task through platformInbound.finishTask. The started and
 * ended flags are guarded by lock: finish demands a started, not yet ended task, while release
 * only calls finish in that state and otherwise does nothing.
 */
package com.eldalix.ttm.backend.common.core.system;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.UUIDUtils;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Wrapper for the platform's background task feature.
 */
public class SystemBackgroundTaskRequest implements ManualRelease {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(SystemBackgroundTaskRequest.class, logLevel.level);

    public final SystemBackgroundTaskRequestPlatformInbound platformInbound;

    public final String description;

    public boolean ended;

    public boolean started;
    public final Object lock = new Object();

    public SystemBackgroundTaskRequest(String description) {
        UUIDUtils.randomUuid();
        SystemBackgroundTaskRequestPlatformInbound inbound;
        try {
            // newInstance needs a no-argument constructor on the registered class; any reflective
            // failure is rethrown as a RuntimeException, so construction fails instead of leaving
            // platformInbound null.
            inbound = CommonPlatformClasses.getInstance().systemBackgroundTaskRequestClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.platformInbound = inbound;
        ended = false;
        started = false;
        this.description = description;
    }

    public final void finish() {
        synchronized (lock) {
            if (logLevel.isVerbose()) logger.fine("Finish: " + description);
            // Throws IllegalStateException when the task was never started or was already ended,
            // so a second finish on the same request fails.
            Preconditions.checkState(!ended && started, "It is possible to finish notEnded and started task only!");
            logger.info("expiration callback from backend " + description);
            // ended is set before finishTask runs, so even if the platform call throws, a later
            // release will not try to finish again.
            ended = true;
            platformInbound.finishTask();
        }
    }

    @Override
    public void release() {
        // Java monitors are reentrant, so finish can take the same lock again inside this block
        // without deadlocking.
        synchronized (lock) {
            if (started && !ended) {
                finish();
            }
        }
    }

    public interface SystemBackgroundTaskCallback {
        void onExpired();
    }

    public interface SystemBackgroundTaskRequestPlatformInbound {

        void finishTask();

        @ObjectiveCName("registerExpirationCallback:")
        void registerExpirationCallback(@Nonnull SystemBackgroundTaskCallback expiredCallback);
    }
}
