package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The results of stopping several monitorings at once, one per session.
 */
public class StopMonitoringsResults {

    public final Map<ParentToBabySession, StopMonitoringResult> stopResults = new ConcurrentHashMap<>();
}
