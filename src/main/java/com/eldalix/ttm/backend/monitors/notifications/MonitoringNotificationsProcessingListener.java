package com.eldalix.ttm.backend.monitors.notifications;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Handling of the monitoring notifications a baby station sends to this parent station.
 */
public interface MonitoringNotificationsProcessingListener {

    /**
     * Lets the running monitoring take a notification; returns true when it was handled there.
     */
    interface UpdateActiveMonitoring {
        boolean handleParentNotification(@Nonnull Jid senderJid, @Nullable String messageText);
    }
}
