package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

/**
 * How an avatar looks: a customized baby or a pet breed.
 */
public interface AvatarAppearance {
}
