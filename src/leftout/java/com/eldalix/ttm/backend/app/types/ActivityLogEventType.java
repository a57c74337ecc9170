package com.eldalix.ttm.backend.app.types;

import pb.PbComm;

public enum ActivityLogEventType {
    /**
     * UNKNOWN has no protobuf value, so toPb returns null for it.
     */
    UNKNOWN(null),
    AWAKE(PbComm.ActivityLogEventType.AWAKE),
    SLEEPING(PbComm.ActivityLogEventType.SLEEPING),
    MANUAL_VIDEO(PbComm.ActivityLogEventType.MANUAL_VIDEO),
    MANUAL_PHOTO(PbComm.ActivityLogEventType.MANUAL_PHOTO)
    ;

    private final pb.PbComm.ActivityLogEventType value;

    ActivityLogEventType(pb.PbComm.ActivityLogEventType value) {
        this.value = value;
    }

    /**
     * The non-null constant's equals is called, so a null or unmatched input gives UNKNOWN instead
     * of throwing. UNKNOWN.value is never dereferenced here, since it is null.
     */
    public static ActivityLogEventType fromPb(pb.PbComm.ActivityLogEventType value){
        if (AWAKE.value.equals(value))
            return AWAKE;
        if (SLEEPING.value.equals(value))
            return SLEEPING;
        if (MANUAL_VIDEO.value.equals(value))
            return MANUAL_VIDEO;
        if (MANUAL_PHOTO.value.equals(value))
            return MANUAL_PHOTO;
        return UNKNOWN;
    }

    /**
     * True for both sleep states, not only for SLEEPING.
     */
    public boolean isSleepState() {
        return this == AWAKE || this == SLEEPING;
    }

    public boolean isManual() {
        return this == MANUAL_PHOTO || this == MANUAL_VIDEO;
    }

    public pb.PbComm.ActivityLogEventType toPb() {
        return value;
    }
}
