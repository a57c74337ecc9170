/*
 * Wraps one protobuf activity log event. The constructor copies its timing, type, file name, id
 * and optional parent id into final fields, and derives end from start plus duration. Callers read
 * these through getters, request a signed URL for the event's file, build a time-stamped export
 * name, and gather child photos and videos in childEvents. Two models are equal when they have the
 * same id and the same class.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog.detail;

import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogFileUrlTask;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.Cancellable;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.GetUrlCallback;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import pb.PbComm;

public class GeneralActivityLogEventModel {

    public final long start;
    public final long duration;
    public final ActivityLogEventType type;
    /**
     * Holds the same value as type.
     */
    public final ActivityLogEventType eventType;
    public final long fileRelatedLength;
    public final long fileRelatedDuration;
    public final String fileName;
    public final long id;
    public final long end;
    /** The length the in-monitoring finishing rule reads (isFinishingEvent); the same as duration. */
    public final long state;
    /** The awake event this photo or video was taken in; null when it has none. */
    @Nullable
    public final Long parentId;
    /** Photos and videos gathered under this (awake) event while the log is watched. */
    public final ArrayList<GeneralActivityLogEventModel> childEvents = new ArrayList<>();

    public PbComm.ActivityLogEvent event;
    /**
     * event and pbEvent start as the same message; only event can be reassigned later.
     */
    public final PbComm.ActivityLogEvent pbEvent;

    public GeneralActivityLogEventModel(PbComm.ActivityLogEvent event) {
        JSONObject payload = new JSONObject();

        this.event = event;
        this.pbEvent = event;
        this.start = event.getStart();
        this.type = ActivityLogEventType.fromPb(event.getEventType());
        this.eventType = this.type;

        if (event.hasFileName()) {
            this.fileName = event.getFileName().getValue();
        } else {
            this.fileName = null;
        }

        this.fileRelatedLength = event.getFileRelatedLength();
        this.fileRelatedDuration = event.getFileRelatedDuration();
        this.id = event.getId();

        this.duration = event.getDuration();
        // A start of 90,000 and a duration of 30,000 give an end of 120,000.
        this.end = this.start + this.duration;
        this.state = this.duration;
        // Events without a parent get null here rather than 0.
        this.parentId = event.hasParentId() ? event.getParentId().getValue() : null;

        if (event.getPayload() != null && !event.getPayload().isEmpty()) {
            try {
                payload = new JSONObject(event.getPayload());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public long getFileRelatedDuration() {
        return this.fileRelatedDuration;
    }

    public boolean hasChildEvents() {
        return !childEvents.isEmpty();
    }

    public Cancellable getFileUrl(@Nullable String fileSuffix, @Nonnull String deviceId, @Nonnull final GetUrlCallback urlCallback) {

        // With a suffix such as mp4, the requested name becomes fileName + ".mp4"; without one,
        // the bare file name is used.
        String nameWithSuffix = fileName;
        if (fileSuffix != null) {
            nameWithSuffix = fileName + "." + fileSuffix;
        }

        // The task itself is returned as the Cancellable, so the caller holds the same request
        // whose result reaches urlCallback.
        ActivityLogFileUrlTask task = new ActivityLogFileUrlTask(nameWithSuffix, deviceId);

        ActivityLogFileUrlTask.Callback wrapper = new ActivityLogFileUrlTask.Callback() {
            // Failures go to onError, and signed URLs go to onUrlReceived in their string form.
            @Override
            public void onFailure(Exception e) {
                urlCallback.onError(e);
            }

            @Override
            public void onSignedUrl(URL url) {
                urlCallback.onUrlReceived(url.toString());
            }
        };

        // The fetch starts before the caller receives the task.
        task.fetchSignedUrl(wrapper);

        return task;
    }

    public String buildFileName(long offset, String fileSuffix) {

        Date sessionDate = new Date();
        // The named moment is offset plus start. With offset as the session's epoch milliseconds
        // and a start of 90,000, the name shows the time 90 seconds after the session began.
        sessionDate.setTime(offset + start);

        // A new SimpleDateFormat is made on each call, so no instance of that non-thread-safe
        // class is shared. It formats in the default time zone, and the result is the prefix, an
        // underscore, the time, a dot and the suffix.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return MonitorsConfiguration.getInstance().fileNamePrefix + "_" + dateFormat.format(sessionDate) + "." + fileSuffix;
    }


    /** The screens' names: the gathered photos and videos, the length, and the offsets from the session start. */
    public ArrayList<GeneralActivityLogEventModel> getChildren() {
        return childEvents;
    }

    public boolean hasChildren() {
        return hasChildEvents();
    }

    public long duration() {
        return duration;
    }

    public long getStartTime() {
        return start;
    }

    public long getEndTime() {
        return end;
    }

    /** Where a finished log places the row (the start); a running log places it at the end. */
    public long getOffset() {
        return start;
    }

    /**
     * Returns the event's end, the same value as getEndTime.
     */
    public long getRelativeOffset() {
        return end;
    }

    /** The recorded sound's file name; null when the event has none. */
    @Nullable
    public String getAudioRecording() {
        return fileName;
    }

    /** Set by the session on its last kept event. */
    public boolean lastEvent = false;

    public boolean isLastEvent() {
        return lastEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GeneralActivityLogEventModel that = (GeneralActivityLogEventModel) o;
        // Only the id is compared, and only objects of exactly the same class can be equal, so a
        // subclass model never equals a base model with the same id.
        return id == that.id;
    }

    @Override
    public String toString() {
        return "ActivityLogEventModel{" +
                "startRelativeTime=" + start +
                ", duration=" + duration +
                ", eventType=" + type +
                ", fileRelatedLength=" + fileRelatedLength +
                ", fileName='" + fileName + '\'' +
                ", eventId=" + id +
                '}';
    }
}
