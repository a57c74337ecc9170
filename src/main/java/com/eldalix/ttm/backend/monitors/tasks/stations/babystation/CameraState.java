/*
 * Camera states; CameraAndDisplay switches on their ordinals, so the order matters.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

enum CameraState {
    RUNNING,
    SLEEPING,
    NOT_AVAILABLE;

    private CameraState() {
    }
}
