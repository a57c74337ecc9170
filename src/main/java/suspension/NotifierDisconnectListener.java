package suspension;

import com.eldalix.ttm.backend.common.core.system.BackgroundOrNetworkWillSuspendNotifier;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionDisconnectListener;

/**
 * A dropped XMPP connection suspends now, as going to the background does.
 */
public final class NotifierDisconnectListener implements XmppConnectionDisconnectListener {
    public final BackgroundOrNetworkWillSuspendNotifier notifier;

    public NotifierDisconnectListener(BackgroundOrNetworkWillSuspendNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onDisconnect() {
        notifier.suspendNow();
    }
}
