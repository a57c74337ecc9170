/*
 * Counts monitoring sessions in user defaults and decides whether to ask for a store review.
 * onMonitoringFinished increments the total on every call and the long count as well when the
 * session lasted at least twenty minutes. shouldRequestReview combines these counters with a
 * remote config flag and the time the rating dialog was last shown.
 */
package com.eldalix.ttm.backend.monitors.utils;

import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.helpers.RemoteConfig;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class RatingHelper {

    public static RatingHelper instance = null;
    public static final Logger logger = TMLog.getLogger(RatingHelper.class, LogLevel.info.level);
    public final UserDefaults userDefaults;
    public final RemoteConfig remoteConfig;

    @Nonnull
    public static RatingHelper getInstance() {
        // The instance is created lazily on the first call, with the class lock taken only while
        // it is still null.
        if (instance == null) {
            synchronized (RatingHelper.class) {
                if (instance == null) {
                    instance = new RatingHelper();
                }
            }
        }

        return instance;
    }

    public RatingHelper() {
        CommonApp app = CommonApp.getInstance();
        this.userDefaults = app.userDefaults;
        this.remoteConfig = CommonApp.getInstance().getRemoteConfig();
    }

    /**
     * @return number of monitoring sessions (long and short)
     */
    public final int getAllMonitoringSessions() {
        return userDefaults.getIntOrDefault("all_monitoring_sessions", 0);
    }

    /**
     * @return number of long monitoring sessions
     */
    public final int getLongMonitoringSessions() {
        return userDefaults.getIntOrDefault("long_monitoring_sessions", 0);
    }

    public void onMonitoringFinished(long monitoringSessionStartTime) {
        // Duration is wall-clock milliseconds since the given start time; the log line shows it in
        // seconds.
        long monitoringSessionLen = System.currentTimeMillis() - monitoringSessionStartTime;
        logger.info("Current monitoring len: " + (monitoringSessionLen / 1000.0));
        // 20 min
        if (monitoringSessionLen >= 20 * 60 * 1000) {
            userDefaults.setInteger("all_monitoring_sessions", getAllMonitoringSessions() + 1);
            userDefaults.setInteger("long_monitoring_sessions", getLongMonitoringSessions() + 1);
        } else {
            userDefaults.setInteger("all_monitoring_sessions", getAllMonitoringSessions() + 1);
        }
        logger.info("Monitoring stats - long: " + getLongMonitoringSessions() + ", total: " + getAllMonitoringSessions());
    }

    public boolean shouldRequestReview() {
        // Once the user has interacted with feedback, a review is possible only if the remote flag
        // is on and more than ten days (864,000,000 ms) have passed since the dialog was shown.
        // The default of 0 means a dialog that was never shown passes the time check.
        if (userDefaults.getBoolean("user_made_feedback_interaction")) {
            long lastTimeRatingDialogShowed = userDefaults.getLongOrDefault("store_rating_dialog_displayed_time", 0L);
            long tenDays = 1000L * 60L * 60L * 24L * 10L;
            boolean tenDaysPassed = System.currentTimeMillis() - lastTimeRatingDialogShowed > tenDays;
            if (!(CommonApp.getInstance().getRemoteConfig().getConfigMap().getBoolean("play_store_review_dialog_enabled")
                && tenDaysPassed)) {
                return false;
            }
        }

        // Six sessions of any length, or two long ones, are enough. For example, four short
        // sessions plus two long ones give true, but five short sessions plus one long one give
        // six in total and so also give true.
        return getAllMonitoringSessions() >= 6 || getLongMonitoringSessions() >= 2;

    }

    public enum LikeActionType {
        REQUEST_FOR_REVIEW, SHARE_APP
    }
}
