package com.eldalix.ttm.backend.monitors;

import com.eldalix.ttm.backend.common.whatsnew.AppVersion;

/**
 * Features the remote app must be at least a given version for.
 */
public enum MonitorsAppVersionFeatures {
    PICTURE_IN_PICTURE(new AppVersion(6, 0, 0));

    public final AppVersion minVersion;

    MonitorsAppVersionFeatures(AppVersion minVersion) {
        this.minVersion = minVersion;
    }
}
