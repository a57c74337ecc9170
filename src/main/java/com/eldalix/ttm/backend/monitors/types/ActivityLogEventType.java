/*
 * Lists activity log events, each tied to its matching protobuf value, with conversions both ways
 * and checks that group events as sleep-state changes, manual captures or media captures. UNKNOWN
 * has no protobuf value and stands for anything not matched.
 */
package com.eldalix.ttm.backend.monitors.types;

import pb.PbComm;

public enum ActivityLogEventType {
    UNKNOWN(null),
    AWAKE(PbComm.ActivityLogEventType.AWAKE),
    SLEEPING(PbComm.ActivityLogEventType.SLEEPING),
    MANUAL_VIDEO(PbComm.ActivityLogEventType.MANUAL_VIDEO),
    MANUAL_PHOTO(PbComm.ActivityLogEventType.MANUAL_PHOTO),
    AWAKE_VIDEO(PbComm.ActivityLogEventType.AWAKE_VIDEO),
    AWAKE_PHOTO(PbComm.ActivityLogEventType.AWAKE_PHOTO),
    MOTION_VIDEO(PbComm.ActivityLogEventType.MOTION_VIDEO),
    MOTION_PHOTO(PbComm.ActivityLogEventType.MOTION_PHOTO)
    ;

    /**
     * Why a photo or video was captured; its order picks the photo type (manual, awake, motion).
     */
    public enum CaptureEventReason {
        MANUAL,
        NOISE,
        MOTION
    }

    private final pb.PbComm.ActivityLogEventType value;

    ActivityLogEventType(pb.PbComm.ActivityLogEventType value) {
        this.value = value;
    }

    public static ActivityLogEventType fromPb(pb.PbComm.ActivityLogEventType value){
        // Each check calls equals on a constant's stored value, never on the argument, so a null
        // or unmatched argument falls through to UNKNOWN. UNKNOWN itself is left out because its
        // value is null.
        if (AWAKE.value.equals(value))
            return AWAKE;
        if (SLEEPING.value.equals(value))
            return SLEEPING;
        if (MANUAL_VIDEO.value.equals(value))
            return MANUAL_VIDEO;
        if (MANUAL_PHOTO.value.equals(value))
            return MANUAL_PHOTO;
        if (AWAKE_VIDEO.value.equals(value))
            return AWAKE_VIDEO;
        if (AWAKE_PHOTO.value.equals(value))
            return AWAKE_PHOTO;
        if (MOTION_VIDEO.value.equals(value))
            return MOTION_VIDEO;
        if (MOTION_PHOTO.value.equals(value))
            return MOTION_PHOTO;
        return UNKNOWN;
    }

    /**
     * The baby woke up or fell asleep (not a capture).
     */
    public boolean isAwakeOrSleeping() {
        return this == AWAKE || this == SLEEPING;
    }

    /**
     * Returns true for the same two constants as isAwakeOrSleeping.
     */
    public boolean isSleepState() {
        return this == AWAKE || this == SLEEPING;
    }

    /**
     * Covers only the manual photo and manual video events, so awake and motion captures are
     * excluded.
     */
    public boolean isManual() {
        return this == MANUAL_PHOTO || this == MANUAL_VIDEO;
    }

    /** isSleepState under the name the in-monitoring activity log uses. */
    public boolean isStateEvent() {
        return isSleepState();
    }

    /** A photo or video, whatever the reason it was taken. */
    public boolean isMediaEvent() {
        // Covers six of the nine constants, every one except UNKNOWN, AWAKE and SLEEPING.
        return this == MANUAL_PHOTO || this == MANUAL_VIDEO || this == AWAKE_PHOTO || this == AWAKE_VIDEO
                || this == MOTION_PHOTO || this == MOTION_VIDEO;
    }

    /**
     * Returns null for UNKNOWN.
     */
    public pb.PbComm.ActivityLogEventType toPb() {
        return value;
    }
}
