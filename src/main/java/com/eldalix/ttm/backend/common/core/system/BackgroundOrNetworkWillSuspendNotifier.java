/*
 * Extends the suspend notifier with a second source: a NotifierDisconnectListener bound to this
 * notifier is added to the disconnect listeners of the XMPP connection held by the app session.
 */
package com.eldalix.ttm.backend.common.core.system;

import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionDisconnectListener;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import suspension.NotifierDisconnectListener;

import java.util.logging.Logger;

public class BackgroundOrNetworkWillSuspendNotifier extends BackgroundWillSuspendNotifier {
    public static final Logger logger = TMLog.getLogger(BackgroundOrNetworkWillSuspendNotifier.class, LogLevel.info.level);
    public XmppConnectionDisconnectListener disconnectListener = new NotifierDisconnectListener(this);

    public BackgroundOrNetworkWillSuspendNotifier(String name) {
        super(name);

        AppSession.getInstance().xmppClient.xmppConnection.disconnectListeners.addListener(disconnectListener);
    }

    @Override
    public void release() {
        // Removed before super.release, so the disconnect listener is detached before the parent
        // releases its listeners and ends the pending task.
        AppSession.getInstance().xmppClient.xmppConnection.disconnectListeners.removeListener(disconnectListener);
        super.release();
    }
}
