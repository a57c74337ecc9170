/*
 * Lists why a parent station session stops, such as unpairing or purchase.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

public enum ParentStationStopReason
{
    UNPAIRED,
    BABY_STATION_STOP,
    BABY_STATION_SCHEDULED_STOP,
    PURCHASE,
    OFFLINE_MODE,
}
