package com.eldalix.ttm.backend.common.core.analytics;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.HashMap;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Forwards analytics events to a platform implementation created from CommonPlatformClasses.
 */
public class AnalyticsEventLogger {
    /**
     * volatile is needed for the double-checked locking in getInstance. Without it, another thread
     * could see a partly constructed instance.
     */
    public static volatile AnalyticsEventLogger instance;

    static {
        TMLog.getLogger(AnalyticsEventLogger.class, LogLevel.info.level);
    }

    public final PlatformInbound inbound;

    @Nonnull
    public static AnalyticsEventLogger getInstance() {
        // The second check inside the lock stops two threads that both saw null from each creating
        // an instance.
        if (instance == null) {
            synchronized (AnalyticsEventLogger.class) {
                if (instance == null) {
                    instance = new AnalyticsEventLogger();
                }
            }
        }
        return instance;
    }

    public AnalyticsEventLogger() {
        CommonPlatformClasses classes = CommonPlatformClasses.getInstance();
        Objects.requireNonNull(classes);
        PlatformInbound platformInbound;
        try {
            // Created through the configured class's no-arg constructor. Any failure surfaces as a
            // RuntimeException, both here and from getInstance.
            platformInbound = classes.analyticsEventLoggerClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        inbound = platformInbound;
    }

    @ObjectiveCName("logBannerClicked:")
    public void logBannerClicked(@Nonnull String bannerID) {
        HashMap<String, Object> params = new HashMap<>();
        // Reported as event "banner_clicked", with the banner id under the parameter
        // "premium_banner".
        params.put("premium_banner", bannerID);

        inbound.logEvent("banner_clicked", params);
    }

    /**
     * Reported as event "premium_opened", with the place it was opened from under the parameter
     * "premium_banner".
     */
    public void logPremiumOpened(@Nonnull String source) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("premium_banner", source);

        inbound.logEvent("premium_opened", params);
    }

    /** Logs the event with its parameters. */
    public void logEventWithParams(@Nonnull String name, @Nullable HashMap<String, Object> parameters) {
        inbound.logEvent(name, parameters);
    }

    /** Logs the event without parameters. */
    /** An event with its properties, under the name the screens call it by. */
    public void logEvent(@Nonnull String name, @Nullable HashMap<String, Object> parameters) {
        logEventWithParams(name, parameters);
    }

    public void logEvent(@Nonnull String name) {
        inbound.logEvent(name, null);
    }

    // region logEvent Protocol helpers

    public static class Event {
    }

    public static class Parameter {
    }

    public static class ParamValues {

    }

    // endregion

    // region PlatformInbound

    public interface PlatformInbound {

        /**
         * Log an event.
         *
         * @param name        Event name.
         * @param parameters Key-value pairs passed along with the event.
         */
        @ObjectiveCName("logEvent:params:")
        void logEvent(@Nonnull String name, @Nullable HashMap<String, Object> parameters);
    }

    // endregion

} // end AnalyticsEventLogger class
