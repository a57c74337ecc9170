/*
 * Kinds of media an upload can carry, each mapped to a PbUpload.MediaType.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog.upload;

public enum ActivityLogMediaType {
    AUDIO, VIDEO, PHOTO;

    private ActivityLogMediaType() {}
}
