/*
 * Stores the last noise and motion timestamps and tells which of them, if either, still counts as
 * recent. Each setter turns null or negative input into null and then pushes the current time and
 * type to the single listener. getActivityType picks the newer timestamp when it is younger than
 * RECENT_ACTIVITY_TIMEOUT, and getLastActivityTime returns that timestamp under the same timeout
 * test.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.utils.DateUtils;
import com.eldalix.ttm.backend.monitors.MonitorsConstants;

import java.util.logging.Logger;

/**
 * Keeps the times of the last noise and motion activity and tells
 * whether some of them is still considered recent.
 */
public class RecentActivityProcessor implements ManualRelease {
    private static final Logger logger = TMLog.getLogger(RecentActivityProcessor.class, LogLevel.DEBUG.level);

    public interface RecentActivityProcessorListener {
        void onActivity(Long date, RecentActivityType type);
    }

    public enum RecentActivityType {
        NONE, NOISE, MOTION
    }

    /**
     * null means no activity of that kind is known.
     */
    public Long noiseTime;
    public Long motionTime;

    /**
     * A single listener, which may be null; notifyActivity then does nothing.
     */
    public RecentActivityProcessorListener listener;

    // ================================================================
    // Public
    // ================================================================

    public RecentActivityProcessor(RecentActivityProcessorListener internalListener) {
        listener = internalListener;
    }

    /** Time of the last noise reported by the session (negative: none). */
    public final void setLastNoiseMillis(Long millis) {
        // Example: -1 or null both store null, so only the motion time can still make activity
        // recent.
        noiseTime = (millis == null || millis < 0) ? null : millis;
        notifyActivity();
    }

    /** Time of the last motion reported by the session (negative: none). */
    public final void setLastMotionMillis(Long millis) {
        motionTime = (millis == null || millis < 0) ? null : millis;
        notifyActivity();
    }

    private void notifyActivity() {
        if (listener != null) {
            // The time is evaluated before the type and each reads the clock again, so right at
            // the timeout the two values may disagree.
            listener.onActivity(getLastActivityTime(), getActivityType());
        }
    }

    public final Long getLastActivityTime() {
        // Re-tests the timeout for the chosen timestamp; NONE falls out of the switch.
        switch (getActivityType()) {
            case NOISE:
                return (noiseTime == null) ? null :
                    (DateUtils.elapsedSince(noiseTime) <
                        MonitorsConstants.MonitoringConstants.RECENT_ACTIVITY_TIMEOUT) ?
                        noiseTime : null;
            case MOTION:
                return (motionTime == null) ? null :
                    (DateUtils.elapsedSince(motionTime) <
                        MonitorsConstants.MonitoringConstants.RECENT_ACTIVITY_TIMEOUT) ?
                        motionTime : null;
        }

        return null;
    }

    public final RecentActivityType getActivityType() {
        if (noiseTime == null && motionTime == null) {
            return RecentActivityType.NONE;
        }

        // Example: noiseTime 2000 and motionTime 1000 give NOISE while elapsedSince(2000) is below
        // the timeout, else NONE, because the older motion time fails the motion test.
        if (noiseTime != null &&
            (
                motionTime == null ||
                    noiseTime > motionTime
            ) &&
            DateUtils.elapsedSince(
                noiseTime
            ) < MonitorsConstants.MonitoringConstants.RECENT_ACTIVITY_TIMEOUT) {
            return RecentActivityType.NOISE;
        }

        // Equal non-null times pass neither comparison, so the method ends at NONE.
        if (motionTime != null &&
            (
                noiseTime == null ||
                    motionTime > noiseTime
            ) &&
            DateUtils.elapsedSince(
                motionTime
            ) < MonitorsConstants.MonitoringConstants.RECENT_ACTIVITY_TIMEOUT) {
            return RecentActivityType.MOTION;
        }

        return RecentActivityType.NONE;
    }

    @Override
    public final void release() {
        throw null;
    }
}
