package notifiers;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.SessionInvalidationListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

/**
 * Tells the current user's invalidation listeners that its session is gone (logout).
 */
public final class SessionInvalidationNotifier implements MulticastListener.MulticastListenerCallback<SessionInvalidationListener> {
    public final ParseCurrentUser user;

    public SessionInvalidationNotifier(ParseCurrentUser user) {
        this.user = user;
    }

    @Override
    public void call(SessionInvalidationListener listener) {
        listener.onSessionInvalidated(user);
    }
}
