/*
 * Camera states. CameraAndDisplay.resume() re-sends the running notification only for RUNNING.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

public enum CameraState
{
    RUNNING, SLEEPING, NOT_AVAILABLE;
}
