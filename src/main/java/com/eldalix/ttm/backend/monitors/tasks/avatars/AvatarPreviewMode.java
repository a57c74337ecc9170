package com.eldalix.ttm.backend.monitors.tasks.avatars;

/**
 * How an avatar is shown: its illustration (customized look) or its profile image.
 */
public enum AvatarPreviewMode {
    ILLUSTRATION,
    PROFILE_IMAGE
}
