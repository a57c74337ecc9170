/*
 * Camera exposure level; LOW marks low light in the camera state message.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

public enum ImageExposureState {
    LOW,
    HIGH;

    private ImageExposureState() {
    }
}
