package com.eldalix.ttm.backend.common.platform;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Abstract class for platform to implement.
 */

public abstract class AbstractBuildInformation {
    /**
     * Called once before the values are read.
     */
    public abstract void initialize();

    /**
     * Must not return null; the value is copied straight into the build proto.
     */
    public abstract @Nonnull
    String getVersionName();

    public abstract @Nonnull
    String getBuildNumber();

    /**
     * Packs version and build number into one proto, calling each getter once.
     */
    public PbComm.DataBuildInformation buildProto() {
        PbComm.DataBuildInformation.Builder builder = PbComm.DataBuildInformation.newBuilder();
        String buildVersion = getVersionName();
        builder.setVersion(buildVersion);
        String buildId = getBuildNumber();
        builder.setBuild(buildId);
        return builder.build();
    }
}
