package handlers;

import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionWatchDog;

/**
 * The XMPP watchdog's focus listener: back in the foreground, a dropped connection is retried at
 * once.
 */
public final class WatchDogFocusListener implements AppFocus.FocusStateListener {
    public final XmppConnectionWatchDog watchDog;

    public WatchDogFocusListener(XmppConnectionWatchDog watchDog) {
        this.watchDog = watchDog;
    }

    @Override
    public void onFocusStateChanged(AppFocus.State state) {
        if (state.isActive() && watchDog.xmppConnection.state == XmppConnection.XmppConnectionState.DISCONNECTED) {
            watchDog.reconnect(true);
        }
    }
}
