/*
 * Handles the outcome of the XMPP connect at the end of the session start flow. On success it
 * clears the session's in-progress flag and notifies the start listeners. It also schedules a
 * pairing reminder once if no pairing was ever done, then calls startCallback. On failure it wraps
 * the XMPP error as XMPP_SERVER_FAILED and reports it through AppSession.notifyConnectionError.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

import callbacks.AutoReconnectReason;

import com.eldalix.ttm.backend.app.notifications.UserNotificationsManager;

public class SessionConnectCallback implements XmppConnection.XmppConnectCallback {
    public final SessionLoginCallback loginCallback;

    public SessionConnectCallback(SessionLoginCallback loginHandler) {
        this.loginCallback = loginHandler;
    }

    @Override
    public void onSuccess() {
        AppSession appSession = loginCallback.session;
        appSession.initialConnectionInProgress = false;
        appSession.connectionStartListeners.dispatch(AutoReconnectReason.CONNECTION_STARTED);
        // The reminder is considered only while the roster has no record of any pairing; a missing
        // setting counts as not paired.
        if (!appSession.getRoster().settings.getBoolean("Roster.anyPairingDone", false)) {
            UserNotificationsManager notificationsManager = UserNotificationsManager.getInstance();
            // This settings flag makes the reminder one-shot: once it is true, later successful
            // connects skip scheduling even if pairing is still missing.
            if (!notificationsManager.settings.getBoolean("DID_SCHEDULE_PAIRING_REMINDER_NOTIFICATION", false)) {
                notificationsManager.platformInbound.scheduleNotification(20, 0);
                notificationsManager.settings.put("DID_SCHEDULE_PAIRING_REMINDER_NOTIFICATION", Boolean.TRUE);
            }
        }
        if (appSession.startCallback != null) {
            appSession.startCallback.onConnectionStarted();
        }
    }

    @Override
    public void onError(XmppConnection.XmppConnectionError error) {
        AppSession.notifyConnectionError(loginCallback.session,
                new AppSession.ConnectionError(AppSession.ConnectionError.ErrorType.XMPP_SERVER_FAILED, error));
    }
}
