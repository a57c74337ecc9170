package com.eldalix.ttm.backend.common.tasks.applifestyle;

import com.eldalix.ttm.backend.common.core.system.BackgroundWillSuspendNotifier;

/**
 * AppSession's listener for the app being suspended in the background: the connection goes down
 * first.
 */
final class BackgroundSuspendListener implements BackgroundWillSuspendNotifier.Listener {

    public final AppSession session;

    public BackgroundSuspendListener(AppSession session) {
        this.session = session;
    }

    @Override
    public final void onWillSuspend() {
        session.disconnect();
    }
}
