package callbacks;

import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionWatchDog;

/**
 * The XMPP watchdog's network listener: a network that came back retries the dropped connection
 * at once.
 */
public final class WatchDogNetworkListener implements AbstractNetworkStatusMonitor.NetworkStatusListener {
    public final XmppConnectionWatchDog watchDog;
    public final XmppConnection xmppConnection;

    public WatchDogNetworkListener(XmppConnectionWatchDog watchDog, XmppConnection xmppConnection) {
        this.watchDog = watchDog;
        this.xmppConnection = xmppConnection;
    }

    @Override
    public void onNetworkStatusChanged(NetworkStatus status) {
        if (status.isConnected() && xmppConnection.state == XmppConnection.XmppConnectionState.DISCONNECTED) {
            watchDog.reconnect(true);
        }
    }
}
