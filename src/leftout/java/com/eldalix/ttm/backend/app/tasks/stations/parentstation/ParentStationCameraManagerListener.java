package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

/**
 * Implemented by code that follows the camera selected on the baby station. The id passed may be
 * null.
 */
public interface ParentStationCameraManagerListener {
    /**
     * Notification that selected camera was changed
     * @param id identifier of new camera
     */
    @ObjectiveCName("onCameraChanged:")
    void onCameraChanged(@Nullable String id);
}
