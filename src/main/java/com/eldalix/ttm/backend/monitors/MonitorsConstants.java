package com.eldalix.ttm.backend.monitors;

/**
 * Fixed values of the monitors.
 */
public final class MonitorsConstants {

    public static final class MonitoringConstants {
        /**
         * How long a noise or motion counts as recent activity: five minutes.
         */
        public static final long RECENT_ACTIVITY_TIMEOUT = 300000L;
    }

    public static final class LullabyPlayer {
        /**
         * Playback limit used until the user stores one: ten minutes.
         */
        public static final long DEFAULT_TIMER_DURATION = 600000L;
    }

    public static final class VideoRecording {
        /**
         * Longest manual recording the baby station announces to the parent: one minute.
         */
        public static final long MAX_DURATION = 60000L;
    }
}
