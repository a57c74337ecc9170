/*
 * Wraps one activity-log event for night mode with a freshness bucket and a type. Freshness is
 * either given at construction or worked out on each read from how long ago the event ended, plus
 * a buffer. The type is mapped from the event's type to AWAKE, MOTION or UNSUPPORTED. Equality and
 * hashing look only at the event.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.Objects;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import pb.PbComm;

public class NightModeEventModel {
    public static final int INITIAL_VALUE;
    public final long bufferMillis;
    public final PbComm.ActivityLogEvent event;
    public Freshness freshness;

    /**
     * Each bucket's duration is an upper bound: under 15 minutes is NEW, under 60 minutes is
     * RECENT, and anything later is OLD.
     */
    public enum Freshness {
        NEW(TimeUnit.MINUTES.toMillis(15)),
        RECENT(TimeUnit.MINUTES.toMillis(60)),
        OLD(Long.MAX_VALUE);
        
        public final long durationMillis;

        Freshness(long durationMillis) {
            this.durationMillis = durationMillis;
        }
    }

    public enum Type {
        UNSUPPORTED,
        AWAKE,
        MOTION;

        public static Type fromEventType(PbComm.ActivityLogEventType activityLogEventType) {
            // MOTION_PHOTO and MOTION_VIDEO both become MOTION, and every type other than AWAKE
            // and these two is UNSUPPORTED.
            return activityLogEventType == PbComm.ActivityLogEventType.AWAKE ? AWAKE : (activityLogEventType == PbComm.ActivityLogEventType.MOTION_PHOTO || activityLogEventType == PbComm.ActivityLogEventType.MOTION_VIDEO) ? MOTION : UNSUPPORTED;
        }
    }

    static {
        TMLog.getLogger(NightModeEventModel.class, LogLevel.DEFAULT.level);
        INITIAL_VALUE = 0;
    }

    public NightModeEventModel(PbComm.ActivityLogEvent activityLogEvent, long bufferMillis, Freshness freshness) {
        this.event = activityLogEvent;
        this.bufferMillis = bufferMillis;
        this.freshness = freshness;
    }

    // Uses the explicit freshness if set, otherwise derives it from the time since the event ended.
    @Nonnull
    public final Freshness getFreshness() {
        if (this.freshness != null) {
            return this.freshness;
        }
        // Example: a start of 1,000,000, a duration of 60,000 and a buffer of 30,000 give an end
        // mark of 1,090,000. Read 600,000 ms after that mark the event is NEW, and read 1,200,000
        // ms after it the event is RECENT. A mark in the future gives a negative value and so NEW.
        long millis = System.currentTimeMillis() - ((this.event.getDuration() + this.event.getStart()) + this.bufferMillis);
        return millis < Freshness.NEW.durationMillis ? Freshness.NEW : millis < Freshness.RECENT.durationMillis ? Freshness.RECENT : Freshness.OLD;
    }

    public final Type getType() {
        return Type.fromEventType(this.event.getEventType());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && getClass() == obj.getClass()) {
                // Freshness and buffer are ignored, so two models of the same event with different
                // freshness are equal.
                return Objects.equals(this.event, ((NightModeEventModel) obj).event);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.event);
    }

    @Override
    public final String toString() {
        // Calls getFreshness, so the text for a model without a fixed freshness changes with the
        // clock.
        return "NightModeEventModel{event=" + this.event + "freshness=" + getFreshness() + "}";
    }
}
