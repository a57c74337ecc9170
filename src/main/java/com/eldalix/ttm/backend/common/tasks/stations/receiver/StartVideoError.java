package com.eldalix.ttm.backend.common.tasks.stations.receiver;

/**
 * Reasons a video start can fail.
 */
public enum StartVideoError {
    CAMERA_NOT_AVAILABLE,

    FAILED,

    /**
     * Daily video usage limit of the free tier was reached
     */
    FREEMIUM_DAILY_USAGE_LIMIT_EXCEEDED
}
