/*
 * Defines what the parent side gets back when monitoring starts: the reasons a start fails, a
 * per-station StartResult and two callbacks. StartMonitoringCallback reports one station at a
 * time, with the new session or the failed station and its error. StartMonitoringsCallback reports
 * a whole batch with all sessions, the main session, the display type and the per-station results,
 * or says the batch could not start.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.collect.ImmutableList;
import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

import pb.PbAppState;

/**
 * Callbacks used when starting monitoring
 */
public class StartCallbacks {
    public enum StartMonitoringError {
        NO_AUDIO_AVAILABLE,
        NO_FREE_TIME,
        TIMEOUT,
        BS_ON_BACKGROUND,
        REMOTE_ERROR,
        UNKNOWN
    }

    /**
     * Plain public fields with no constructor, so nothing here ties station, session and error
     * together.
     */
    public static class StartResult {
        public BabyStationToConnect station;
        public ParentToBabySession session;
        public StartMonitoringError error;
    }

    public interface StartMonitoringCallback {
        /**
         * Called when the parent to baby session is created.
         */
        @ObjectiveCName("onMonitoringStarted:")
        void onMonitoringStarted(@Nonnull ParentToBabySession session);

        /**
         * Called when monitoring start wasn't successful
         */
        @ObjectiveCName("onMonitoringFailed:WithError:")
        void onMonitoringFailed(@Nonnull BabyStationToConnect failed,
                                @Nonnull StartMonitoringError error);
    }

    public interface StartMonitoringsCallback {
        @ObjectiveCName("onMonitoringsSucceeded::::")
        void finished(@Nonnull ImmutableList<ParentToBabySession> parent_to_baby_sessions,
                                    ParentToBabySession mainSession,
                                    @Nonnull PbAppState.ParentStationState.ParentStationDisplayType display_type,
                                    @Nonnull ImmutableList<StartResult> results);

        @ObjectiveCName("onMonitoringsFailed")
        void unableToStart();

        /**
         * unableToStart takes no arguments, so this reason is not passed through that call.
         */
        public enum CannotStartReason {
            TOO_MANY_CONNECTED_STATIONS
        }
    }
}
