package com.eldalix.ttm.backend.common.networking.connection;

import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationTaskRunnable;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.networking.NetworkTestCase;
import com.eldalix.ttm.backend.common.networking.NetworkTestCaseResult;

import java.net.Socket;

/**
 * Checks that the app's XMPP server (the configured host and port) accepts a connection from
 * this device: OK when a socket connects, ISSUE otherwise.
 */
public class XmppConnectionTest extends NetworkTestCase {

    public Socket testSocket;

    @Override
    public void run() {
        // The socket connects on a thread of its own, not on the caller's.
        new Thread(new ParentStationTaskRunnable(this, 13, CommonConfiguration.getInstance()), "XmppConnectionTest").start();
    }

    public void reportResult(NetworkTestCaseResult result) {
        finish(result);
    }
}
