package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

/**
 * Enumeration of errors that may be shown in parent station
 */
public enum ParentStationError {
    /**
     * Our network problem
     */
    MY_NETWORK_ERROR(100, 10000),
    /**
     * BabyStation's network problem
     */
    HIS_NETWORK_ERROR(90, 10000),
    /**
     * Our audio session was interrupted
     */
    MY_AUDIO_INTERRUPTION(20, 0),
    /**
     * Audio session on BabyStation was interrupted
     */
    HIS_AUDIO_INTERRUPTION_DEFAULT(10, 0),
    /**
     * Audio on BabyStation stopped because its built-in microphone is muted
     */
    HIS_AUDIO_INTERRUPTION_BUILT_IN_MIC_MUTED(10, 0),
    /**
     * Our app was interrupted by the background state
     */
    MY_BACKGROUND_INTERRUPTION(60, 0),
    /**
     * BabyStation was interrupted by the background state
     */
    HIS_BACKGROUND_INTERRUPTION(50, 0);


    /**
     * Decides which error is shown when several are active. Network errors (90, 100) outrank
     * background (50, 60), which outrank audio (10, 20); the two kinds of BabyStation audio
     * interruption share 10.
     */
    private final int priority;
    /**
     * Milliseconds before a reported error becomes active. Network errors wait 10000 ms (10 s),
     * and 0 means immediate.
     */
    private final long delay;

    ParentStationError(int priority, long delay) {
        this.priority = priority;
        this.delay = delay;
    }

    /**
     * @return amount of time (in milliseconds) after which the error should be indicated to the user
     * <p>
     * During the time when this delay is active we are waiting for possible resolution of the error
     */
    public long getDelay() {
        return delay;
    }

    /**
     * @return true if error is delayed
     * false if the error is immediatelly active
     */
    public boolean hasDelay() {
        return delay > 0;
    }

    /**
     * @return priority of error - higher priority makes it more important
     */
    public int getPriority() {
        return priority;
    }
}
