package com.eldalix.ttm.backend.monitors.notifications;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for user notifications manager platform implementation.
 */

public interface UserNotificationsManagerPlatformInbound {

    /**
     * Add a new unread activity log count and a new unread pictures count to app badge and notification center.
     *
     * @param activityLogCount Number of activities to add to a badge.
     * @param unreadPictures   Number of unread pictures to add to a badge.
     */
    @ObjectiveCName("countsUpdated:unreadPictures:")
    void onCountsUpdated(int activityLogCount, int unreadPictures);

    void onCountsCleared();

    /** Shows a baby station's notification to the user (no parent station takes it). */
    void showNotification(@Nonnull Jid senderJid, @Nullable String messageText);
}
