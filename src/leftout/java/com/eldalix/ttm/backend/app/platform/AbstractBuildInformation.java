package com.eldalix.ttm.backend.app.platform;

import com.google.protobuf.GeneratedMessageLite;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Abstract class for platform to implement.
 */

public abstract class AbstractBuildInformation {
    /**
     * Must not return null; the value is copied straight into the build proto.
     */
    public abstract @Nonnull
    String getBuildId();

    public abstract @Nonnull
    String getBuildVersion();

    public abstract @Nonnull
    String getBuildDate();

    /**
     * Packs version, id and date into one proto, calling each getter once. copyOnWrite runs before
     * every setter so each write lands on the builder's own instance.
     */
    public PbComm.DataBuildInformation buildProto() {
        GeneratedMessageLite.Builder builder = PbComm.DataBuildInformation.newBuilder();
        String buildVersion = getBuildVersion();
        builder.copyOnWrite();
        PbComm.DataBuildInformation.setBuildVersion((PbComm.DataBuildInformation) builder.instance, buildVersion);
        String buildId = getBuildId();
        builder.copyOnWrite();
        PbComm.DataBuildInformation.setBuildId((PbComm.DataBuildInformation) builder.instance, buildId);
        String buildDate = getBuildDate();
        builder.copyOnWrite();
        PbComm.DataBuildInformation.setBuildDate((PbComm.DataBuildInformation) builder.instance, buildDate);
        return (PbComm.DataBuildInformation) builder.g();
    }
}
