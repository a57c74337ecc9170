package com.eldalix.ttm.backend.app.tasks.activitylog.upload;

/**
 * The kind of media being uploaded. Each value maps to the matching upload message type.
 */
public enum ActivityLogMediaType {
    AUDIO, VIDEO, PHOTO
}
