package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.ManualVideoActivityLogEventModel;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Pairs a manual video event with its thumbnail bytes and converts both to and from PbComm protos.
 */
public class ActivityLogVideoPreview {
    public ManualVideoActivityLogEventModel event;
    public byte[] thumbnail;

    public ActivityLogVideoPreview(@Nonnull ManualVideoActivityLogEventModel manualVideoActivityLogEventModel, @Nonnull byte[] thumbnail) {
        this.event = manualVideoActivityLogEventModel;
        this.thumbnail = thumbnail;
    }

    public static ActivityLogVideoPreview fromProto(PbComm.ActivityLogVideoPreview activityLogVideoPreview) {
        byte[] thumbnail = activityLogVideoPreview.getThumbnailData().C();
        return new ActivityLogVideoPreview(new ManualVideoActivityLogEventModel(activityLogVideoPreview.getEvent()), thumbnail);
    }

    public PbComm.ActivityLogVideoPreview toProto() {
        GeneratedMessageLite.Builder newBuilder = PbComm.ActivityLogVideoPreview.newBuilder();
        PbComm.ActivityLogEvent activityLogEvent = this.event.event;
        newBuilder.m();
        PbComm.ActivityLogVideoPreview.setEvent((PbComm.ActivityLogVideoPreview) newBuilder.d, activityLogEvent);
        byte[] thumbnail = this.thumbnail;
        // The thumbnail is set only when non-null, so toProto tolerates null despite the
        // constructor's annotation.
        if (thumbnail != null) {
            ByteString byteString = ByteString.h(thumbnail);
            newBuilder.m();
            PbComm.ActivityLogVideoPreview.setThumbnailData((PbComm.ActivityLogVideoPreview) newBuilder.d, byteString);
        }
        return (PbComm.ActivityLogVideoPreview) newBuilder.g();
    }
}
