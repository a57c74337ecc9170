package com.eldalix.ttm.backend.common.networking.connection;

import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationTaskRunnable;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.networking.NetworkTestCase;
import com.eldalix.ttm.backend.common.networking.NetworkTestCaseResult;

/**
 * Tells whether the app's XMPP server can be reached: runs an {@link XmppConnectionTest} and
 * finishes on the main thread with a {@link NetworkConnectionStatus}.
 */
public class NetworkConnectionStatusTest extends NetworkTestCase {

    public final XmppConnectionTest xmppConnectionTest = new XmppConnectionTest();

    @Override
    public void run() {
        xmppConnectionTest.start(result -> PlatformThreading.runOnMainThread(new ParentStationTaskRunnable(this, 12,
                result == NetworkTestCaseResult.OK ? NetworkConnectionStatus.AVAILABLE : NetworkConnectionStatus.NOT_AVAILABLE)));
    }

    public void reportResult(NetworkConnectionStatus status) {
        finish(status);
    }
}
