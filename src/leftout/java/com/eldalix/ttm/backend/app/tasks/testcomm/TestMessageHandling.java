package com.eldalix.ttm.backend.app.tasks.testcomm;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Logger;

/**
 * Subscribes to MonitorComm.eventBus on construction, so the Guava event bus keeps a reference to
 * this instance from then on.
 */
public class TestMessageHandling {
    public final static Logger logger = TMLog.getLogger(TestMessageHandling.class, LogLevel.info.level);
    public TestMessageHandling() {
        MonitorComm.eventBus.register(this);
    }

    /**
     * Called when some another monitor-like client send a Message.
     */
    @Subscribe
    public void handleMessage(Messages.TestMessage message) {
        // Guava picks this handler by its parameter type, so it receives only Messages.TestMessage
        // events.
        logger.finest("Handling message: " + message);
        logger.finest("From: " + message.getFrom());
    }
}
