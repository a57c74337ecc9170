package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

/**
 * A part of a baby avatar's face that the customization screens list by name.
 */
public interface FaceFeature {
    String getName();
}
