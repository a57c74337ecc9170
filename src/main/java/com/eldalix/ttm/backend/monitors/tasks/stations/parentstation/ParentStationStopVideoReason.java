/*
 * Lists reasons video can stop; here only the freemium limit applies.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

public enum ParentStationStopVideoReason
{
    FREEMIUM_LIMIT,
}
