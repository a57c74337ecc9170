package com.eldalix.android.ttmonitor.notification

/**
 * All types of notification displayed in status bar
 */
enum class ForegroundNotificationType {
    /**
     * Switching between any two of these types always makes the holder report a change.
     */
    PARENT_STATION_ONLINE,
    PARENT_STATION_MULTI_BABY,
    PARENT_STATION_OFFLINE,
    BABY_STATION,
    UNKNOWN
}
